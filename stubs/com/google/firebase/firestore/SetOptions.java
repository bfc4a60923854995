// Stand-in for Firestore's SetOptions (see FirebaseFirestore): merge() keeps the fields the written object lacks.
package com.google.firebase.firestore;

public final class SetOptions {

    final boolean mMerge;

    private SetOptions(boolean merge) {
        mMerge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
