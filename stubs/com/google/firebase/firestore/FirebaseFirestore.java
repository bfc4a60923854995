// Stand-in for Firebase Cloud Firestore (not served here): a small in-memory document store shared by the whole
// process (one store per Application object, so each Robolectric test starts with an empty one). Writes copy their
// values at call time; every write and read runs on the main looper and answers through a play-services Task, and
// snapshot listeners hear of each change there, as with the real client.
package com.google.firebase.firestore;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public class FirebaseFirestore {

    private static FirebaseFirestore sInstance;

    private final Object mApp;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** collection -> document id -> fields; a stored map is replaced on each write, never changed in place */
    private final Map<String, TreeMap<String, Map<String, Object>>> mCollections = new HashMap<>();
    final List<Query.Registration> mRegistrations = new ArrayList<>();

    private FirebaseFirestore(Object app) {
        mApp = app;
    }

    public static synchronized FirebaseFirestore getInstance() {
        Object app = ActivityThread.currentApplication();
        if (sInstance == null || sInstance.mApp != app)
            sInstance = new FirebaseFirestore(app);
        return sInstance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /** The documents of a collection, ordered by id (main looper only). */
    TreeMap<String, Map<String, Object>> documents(String collection) {
        TreeMap<String, Map<String, Object>> docs = mCollections.get(collection);
        if (docs == null) {
            docs = new TreeMap<>();
            mCollections.put(collection, docs);
        }
        return docs;
    }

    /** Runs the work on the main looper and completes the returned Task with its result or exception. */
    <T> Task<T> run(final Callable<T> work) {
        return run(work, false);
    }

    /**
     * As run; after a write (notify) the snapshot listeners then hear of it outside the catch, so an exception that
     * one of them throws is not caught, as on the real client's main thread.
     */
    <T> Task<T> run(final Callable<T> work, final boolean notify) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(work.call());
                } catch (Exception e) {
                    source.setException(e);
                    return;
                }
                if (notify)
                    notifyListeners();
            }
        });
        return source.getTask();
    }

    /** Tells every snapshot listener what changed for its query. */
    void notifyListeners() {
        for (Query.Registration registration : new ArrayList<>(mRegistrations))
            registration.refresh();
    }
}
