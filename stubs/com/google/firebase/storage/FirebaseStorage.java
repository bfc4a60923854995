// Stand-in for Firebase Cloud Storage (not served here): each object is a file under the app's cache dir
// (firebase-storage/<path>) and its download URL is that file's file:// Uri with the upload's token as query parameter
// "token", which Picasso can load. Every call runs on the main looper and answers through a play-services Task;
// failures are StorageExceptions.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.util.concurrent.Callable;

public class FirebaseStorage {

    private final File mRoot;

    private FirebaseStorage(File root) {
        mRoot = root;
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(new File(ActivityThread.currentApplication().getCacheDir(), "firebase-storage"));
    }

    public StorageReference getReference() {
        return new StorageReference(mRoot, "");
    }

    static <T> Task<T> run(final Callable<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(work.call());
                } catch (StorageException e) {
                    source.setException(e);
                } catch (Exception e) {
                    source.setException(new StorageException(StorageException.ERROR_UNKNOWN, e.toString()));
                }
            }
        });
        return source.getTask();
    }
}
