// Stand-in for Firestore's DocumentSnapshot (see FirebaseFirestore): a document's fields at one moment.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {

    private final String mId;
    private final Map<String, Object> mData;

    DocumentSnapshot(String id, Map<String, Object> data) {
        mId = id;
        mData = data;
    }

    public boolean exists() {
        return mData != null;
    }

    public String getId() {
        return mId;
    }

    public Map<String, Object> getData() {
        return mData == null ? null : new HashMap<>(mData);
    }

    /** Builds the bean through its no-argument constructor and setters; null when the document is missing. */
    public <T> T toObject(Class<T> valueType) {
        return mData == null ? null : Mapper.toBean(mData, valueType);
    }
}
