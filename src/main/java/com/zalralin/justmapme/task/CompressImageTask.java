/*
 * Decodes an image URI on a background thread into a PNG byte array that is rotated upright,
 * scaled down and center-cropped, then hands the bytes to a listener. doInBackground reads the
 * EXIF rotation for content URIs, lets Picasso load, rotate, scale and crop the image, and keeps
 * the PNG bytes in imageData. onPostExecute passes those bytes to the listener, or null on any
 * failure. Only the first URI given to execute is used.
 */
package com.zalralin.justmapme.task;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class CompressImageTask extends AsyncTask<Uri, Long, Boolean> {

    /**
     * Held weakly so the task does not keep the context alive; if it has been cleared before
     * loading, doInBackground returns false and the listener gets null.
     */
    private WeakReference<Context> contextRef;
    private OnCompressImageListener callback;

    public interface OnCompressImageListener {
        /**
         * Receives the PNG bytes, or null when the image could not be loaded or compressed.
         */
        void onImageCompressed(byte[] imageData);
    }

    /**
     * Written in doInBackground and read in onPostExecute; stays null unless compression finishes.
     */
    private byte[] imageData;

    public CompressImageTask(Context context, OnCompressImageListener onCompressImageListener) {
        this.contextRef = new WeakReference<>(context);
        this.callback = onCompressImageListener;
    }

    @Override
    protected Boolean doInBackground(Uri... uris) {

        Bitmap bitmap;
        ByteArrayOutputStream os = null;
        try {
            // Since we are using Picasso for image view presentation, we have to set correct orientation
            // When the image is got as Bitmap and then converted to bytes before sending the server
            int exifOrientation = checkExifOrientation(uris[0].toString());

            Context context = contextRef.get();
            if (context != null) {

                // Same transformation as the profile upload: at most 640x640, center-cropped and
                // never enlarged.
                bitmap = Picasso.get().load(uris[0].toString()).resize(640, 640).onlyScaleDown().rotate(exifOrientation).centerCrop().get();

                os = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

                imageData = os.toByteArray();

                return true;
            }
        } catch (IllegalStateException e) {
            Log.e("CompressImageTask", "IllegalStateException", e);
        } catch (Exception e) {
            Log.e("CompressImageTask", "Exception", e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.e("CompressImageTask", "Exception", e);
                }
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // success is never null here, since doInBackground only returns true or false.
        if (success) {
            callback.onImageCompressed(imageData);
        } else {
            callback.onImageCompressed(null);
        }
    }

    /**
     * Parses the string back into a Uri; returns 0 for non-content URIs, missing tags and read
     * errors.
     */
    private int checkExifOrientation(String uri) {
        ExifInterface exifInterface = null;
        int rotationInDegrees = 0;

        // Picasso turns file URIs by their EXIF tag itself. A picked document's content URI is read
        // here, through the content resolver.
        final Uri imageUri = Uri.parse(uri);
        if (!ContentResolver.SCHEME_CONTENT.equals(imageUri.getScheme())) {
            return rotationInDegrees;
        }
        try (InputStream in = contextRef.get().getContentResolver().openInputStream(imageUri)) {
            exifInterface = new ExifInterface(in);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.d("EXIF", "Exif: " + orientation);
            rotationInDegrees = exifToDegrees(orientation);
            Log.d("rotationInDegrees", "rotationInDegrees: " + rotationInDegrees);
        } catch (Exception noExif) {
            rotationInDegrees = 0;
        }

        return rotationInDegrees;
    }

    /**
     * Only the pure 90, 180 and 270 degree orientations map to a rotation; all other values give
     * 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        }
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        }
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
