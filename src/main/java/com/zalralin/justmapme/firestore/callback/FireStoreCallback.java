/*
 * Receives each FirestoreAdapter result: a SERVICE_ code, a result object whose type depends on
 * that code, and SUCCESS or ERROR_CODE1.
 */
package com.zalralin.justmapme.firestore.callback;

public interface FireStoreCallback {

    int SUCCESS = 0;
    int ERROR_CODE1 = 1;

    void onCompleteService(int serviceCode, Object responseObject, int errorCode);

}
