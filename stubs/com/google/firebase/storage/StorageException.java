// Stand-in for Firebase Storage's StorageException (see FirebaseStorage).
package com.google.firebase.storage;

public class StorageException extends Exception {

    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;

    private final int mErrorCode;

    StorageException(int errorCode, String detail) {
        super((errorCode == ERROR_OBJECT_NOT_FOUND ? "Object does not exist at location: " : "Storage error: ")
                + detail);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
