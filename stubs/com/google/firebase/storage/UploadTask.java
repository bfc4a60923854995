// Stand-in for Firebase Storage's UploadTask (see FirebaseStorage): the Task of one putBytes; it hands every call on
// to the play-services Task that the upload completes.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * Unlike Firebase's UploadTask, which extends StorageTask with pause, resume, cancel and progress
 * listeners, this stub only passes listener and result calls to the wrapped task.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    /** The finished upload; the callers use none of its members. */
    public static class TaskSnapshot {
        /**
         * Unlike Firebase's snapshot, which reports bytes transferred and storage metadata, this
         * one carries no data.
         */
        TaskSnapshot() {
        }
    }

    private final Task<TaskSnapshot> mTask;

    UploadTask(Task<TaskSnapshot> task) {
        mTask = task;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        mTask.addOnFailureListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        mTask.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        mTask.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        mTask.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        mTask.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        mTask.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public Exception getException() {
        return mTask.getException();
    }

    @Override
    public TaskSnapshot getResult() {
        return mTask.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return mTask.getResult(exceptionType);
    }

    @Override
    public boolean isCanceled() {
        return mTask.isCanceled();
    }

    @Override
    public boolean isComplete() {
        return mTask.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return mTask.isSuccessful();
    }
}
