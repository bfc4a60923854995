// Stand-in for Firestore's WriteBatch (see FirebaseFirestore): the writes are applied together in one step on the
// main looper, so listeners and readers see all of them or none.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class WriteBatch {

    private final FirebaseFirestore mFirestore;
    private final List<Write> mWrites = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        mFirestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        return set(documentRef, data, null);
    }

    /** The values are copied now; with SetOptions.merge() the document's other fields are kept. */
    public WriteBatch set(DocumentReference documentRef, Object data, SetOptions options) {
        mWrites.add(new Write(documentRef, Mapper.toMap(data), options != null && options.mMerge));
        return this;
    }

    public WriteBatch delete(DocumentReference documentRef) {
        mWrites.add(new Write(documentRef, null, false));
        return this;
    }

    /**
     * A batch can be committed again here, but the real client throws after the first commit().
     */
    public Task<Void> commit() {
        return commit(null);
    }

    <T> Task<T> commit(final T result) {
        return mFirestore.run(new Callable<T>() {
            @Override
            public T call() {
                for (Write write : mWrites) {
                    Map<String, Map<String, Object>> docs = mFirestore.documents(write.mRef.mCollection);
                    String id = write.mRef.getId();
                    if (write.mData == null) {
                        docs.remove(id);
                    } else if (write.mMerge && docs.containsKey(id)) {
                        Map<String, Object> merged = new HashMap<>(docs.get(id));
                        // Only top-level fields are merged here, so a nested map replaces the
                        // stored one whole, but the real client's merge would merge its fields
                        // too.
                        merged.putAll(write.mData);
                        docs.put(id, merged);
                    } else {
                        docs.put(id, write.mData);
                    }
                }
                return result;
            }
        }, true);
    }

    private static class Write {
        final DocumentReference mRef;
        final Map<String, Object> mData;
        final boolean mMerge;

        Write(DocumentReference ref, Map<String, Object> data, boolean merge) {
            mRef = ref;
            mData = data;
            mMerge = merge;
        }
    }
}
