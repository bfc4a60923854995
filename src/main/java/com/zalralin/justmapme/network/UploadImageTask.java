/*
 * Uploads a picked profile image to the MapMe backend on a background thread and reports the
 * outcome to a listener. The caller sets the image URI, then calls execute with a listener.
 * doInBackground reads the EXIF rotation for content URIs and has Picasso decode, rotate, scale
 * and crop the image. It then encodes the image as PNG and Base64 and sends it, adding the
 * Firebase token as the authorization header for that login type. A returned image URL is stored
 * through SettingsFragment, and the outcome is left in mSuccess, resultStatus and imageUrl for the
 * listener to read once onPostExecute calls it.
 */
package com.zalralin.justmapme.network;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.google.api.client.http.HttpHeaders;
import com.zalralin.justmapme.SettingsFragment;
import com.zalralin.justmapme.common.Constants;
import com.zalralin.justmapme.endpoints.MapMe;
import com.zalralin.justmapme.endpoints.model.ProfileImageTO;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class UploadImageTask extends AbstractGPSTracksLiveAsyncTask{

    /**
     * Server reply from the last upload call; stays null until a call returns.
     */
    private ProfileImageTO result;
    private Uri imageUri;
    private String imageUrl;
    /**
     * Outcome code the caller reads after the callback; it starts as success and is overwritten on
     * every failure path and on a successful upload.
     */
    private int resultStatus = Constants.STATUS_SUCCESS;

    /**
     * Set true only after the server returned a non-empty image URL; onPostExecute sets it again
     * from the Boolean that doInBackground returned.
     */
    private boolean mSuccess = false;

    public boolean isSuccess() {
        return mSuccess;
    }

    public UploadImageTask(final Context context, final MapMe service, final String loginType, final String firebaseToken) {
        super(context, service, loginType, firebaseToken);
    }

    @Override
    public void execute(final AbstractGPSTracksLiveAsyncTask.OnTaskExecutedListener callback) {
        // The listener must be stored before the task starts, because onPostExecute calls it
        // directly.
        this.mCallback = callback;
        this.execute();
    }

    @Override
    protected Boolean doInBackground(String... params) {

        try {

            MapMe apiClient = getMapMeService();

            ProfileImageTO profileImageTO = new ProfileImageTO();

            if (imageUri != null) {
                Bitmap bitmap;

                // Since we are using Picasso for image view presentation, we have to set correct orientation
                // When the image is got as Bitmap and then converted to bytes before sending the server
                int exifOrientation = checkExifOrientation(imageUri);

                // get() blocks until the bitmap is ready, which is why this runs in
                // doInBackground. For example, a 3000x2000 photo is scaled to 960x640 and its
                // center cropped to 640x640, while onlyScaleDown leaves a smaller image at its own
                // size.
                bitmap = Picasso.get().load(imageUri).resize(640, 640).onlyScaleDown().rotate(exifOrientation).centerCrop().get();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                byte[] imageData = baos.toByteArray();
                baos.close();
                // An encoded PNG over 1,000,000 bytes is rejected before Base64 grows it by about
                // a third, and the caller sees STATUS_IMAGE_SIZE_TOO_BIG.
                if (imageData.length > (1 * 1000000)) {
                    setResultStatus(Constants.STATUS_IMAGE_SIZE_TOO_BIG);
                    return false;
                }

                // Base64.DEFAULT wraps the encoded text with line breaks.
                profileImageTO.setData(Base64.encodeToString(imageData, Base64.DEFAULT));
            } else {
                // Without a URI there is nothing to upload, so this counts as a plain error.
                setResultStatus(Constants.STATUS_ERROR);
                return false;
            }

            if (apiClient == null) {
                return false;
            }

            if (isFireBaseLoginType()) {

                MapMe.MapMeUser.UploadProfileImage remoteCall = apiClient.mapMeUser().uploadProfileImage(profileImageTO);
                HttpHeaders headers = remoteCall.getRequestHeaders();
                // With a null token the request keeps its default headers.
                if (getFirebaseToken() != null) {
                    headers.setAuthorization(getFirebaseToken());
                    remoteCall.setRequestHeaders(headers);
                }

                result = remoteCall.execute();

            } else {
                result = apiClient.mapMeUser().uploadProfileImage(profileImageTO).execute();
            }
            // Cleared first so that a failed call does not leave an earlier URL readable through
            // getImageUrl.
            imageUrl = null;
            if (result != null) {
                imageUrl = result.getImageUrl();
                // A reply without a URL counts as a failure even though the call itself returned.
                if (imageUrl == null || imageUrl.isEmpty()) {
                    mSuccess = false;
                    resultStatus = Constants.STATUS_ERROR;
                    return false;
                }
                // Image uploaded successfully
                resultStatus = Constants.STATUS_SUCCESS;
                mSuccess = true;
                // The URL is persisted only on success; an exception thrown here still reaches the
                // catch below and turns the result into a failure.
                SettingsFragment.persistImageUrl(getContext(), imageUrl, false);
            } else {
                resultStatus = Constants.STATUS_ERROR;
                return false;
            }
        } catch (IllegalStateException e) {
            Log.d("UploadImageTask", "IllegalStateException", e);
            mSuccess = false;
            resultStatus = Constants.STATUS_ERROR;
        } catch (Exception e) {
            Log.d("UploadImageTask", "Exception", e);
            mSuccess = false;
            resultStatus = Constants.STATUS_ERROR;
        }
        return mSuccess;
    }

    @Override
    protected void onPostExecute(Boolean success) {

        // A null result counts as failure; the flag is synced before the listener reads it.
        if (success != null && success) {
            mSuccess = true;
        } else {
            mSuccess = false;
        }
        mCallback.onTaskExecutedUploadImageTask();
    }

    public ProfileImageTO getResult() {
        return result;
    }

    public void setResult(ProfileImageTO result) {
        this.result = result;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(int resultStatus) {
        this.resultStatus = resultStatus;
    }

    /**
     * Gives the rotation for Picasso: 0 for non-content URIs, for a missing tag and for any read
     * error.
     */
    private int checkExifOrientation(Uri uri) {
        ExifInterface exifInterface = null;
        int rotationInDegrees = 0;

        // Picasso turns file URIs by their EXIF tag itself. A picked document's content URI is read
        // here, through the content resolver.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return rotationInDegrees;
        }
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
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
     * Only the three pure rotations map to degrees; mirrored, transposed and unknown orientations
     * give 0.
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
