// Stand-in for Firestore's QuerySnapshot (see FirebaseFirestore): the matching documents and what changed since the
// listener's previous event.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {

    private final List<QueryDocumentSnapshot> mDocuments = new ArrayList<>();
    private final List<DocumentChange> mChanges = new ArrayList<>();

    /** Documents that left the match come as REMOVED with their last data; with no previous state all are ADDED. */
    static QuerySnapshot diff(Map<String, Map<String, Object>> before, Map<String, Map<String, Object>> now) {
        QuerySnapshot snapshot = new QuerySnapshot();
        if (before != null)
            for (Map.Entry<String, Map<String, Object>> doc : before.entrySet())
                if (!now.containsKey(doc.getKey()))
                    snapshot.mChanges.add(new DocumentChange(DocumentChange.Type.REMOVED,
                            new QueryDocumentSnapshot(doc.getKey(), doc.getValue())));
        for (Map.Entry<String, Map<String, Object>> doc : now.entrySet()) {
            QueryDocumentSnapshot document = new QueryDocumentSnapshot(doc.getKey(), doc.getValue());
            snapshot.mDocuments.add(document);
            Map<String, Object> old = before == null ? null : before.get(doc.getKey());
            if (old == null)
                snapshot.mChanges.add(new DocumentChange(DocumentChange.Type.ADDED, document));
            else if (!old.equals(doc.getValue()))
                snapshot.mChanges.add(new DocumentChange(DocumentChange.Type.MODIFIED, document));
        }
        return snapshot;
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return mDocuments.iterator();
    }

    public List<DocumentChange> getDocumentChanges() {
        return mChanges;
    }
}
