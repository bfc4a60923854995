// Stand-in for Firestore's DocumentReference (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

public class DocumentReference {

    final FirebaseFirestore mFirestore;
    final String mCollection;
    private final String mId;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        mFirestore = firestore;
        mCollection = collection;
        mId = id;
    }

    public String getId() {
        return mId;
    }

    /** A missing document still succeeds, with a snapshot whose exists() is false. */
    public Task<DocumentSnapshot> get() {
        return mFirestore.run(new Callable<DocumentSnapshot>() {
            @Override
            public DocumentSnapshot call() {
                return new DocumentSnapshot(mId, mFirestore.documents(mCollection).get(mId));
            }
        });
    }

    public Task<Void> set(Object data) {
        return mFirestore.batch().set(this, data).commit();
    }

    public Task<Void> set(Object data, SetOptions options) {
        return mFirestore.batch().set(this, data, options).commit();
    }

    public Task<Void> delete() {
        return mFirestore.batch().delete(this).commit();
    }
}
