// Stand-in for Firestore's DocumentChange (see FirebaseFirestore).
package com.google.firebase.firestore;

public class DocumentChange {

    public enum Type { ADDED, MODIFIED, REMOVED }

    /**
     * Unlike the SDK, keeps no position indexes.
     */
    private final Type mType;
    private final QueryDocumentSnapshot mDocument;

    DocumentChange(Type type, QueryDocumentSnapshot document) {
        mType = type;
        mDocument = document;
    }

    public Type getType() {
        return mType;
    }

    public QueryDocumentSnapshot getDocument() {
        return mDocument;
    }
}
