// Stand-in for Firestore's Query (see FirebaseFirestore): equality, array-contains and greater-than filters and one
// orderBy, evaluated over the in-memory store; documents come in id order unless ordered by a field.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore mFirestore;
    final String mCollection;
    /** each filter is {field, operator, value} */
    private final List<Object[]> mFilters;
    private final String mOrderField;
    private final Direction mDirection;

    Query(FirebaseFirestore firestore, String collection, List<Object[]> filters, String orderField,
          Direction direction) {
        mFirestore = firestore;
        mCollection = collection;
        mFilters = filters;
        mOrderField = orderField;
        mDirection = direction;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, "==", value);
    }

    public Query whereArrayContains(String field, Object value) {
        return where(field, "array-contains", value);
    }

    public Query whereGreaterThan(String field, Object value) {
        return where(field, ">", value);
    }

    /**
     * Nothing here checks that a greater-than field is the first orderBy field, but the real
     * client rejects such a query.
     */
    public Query orderBy(String field, Direction direction) {
        return new Query(mFirestore, mCollection, mFilters, field, direction);
    }

    private Query where(String field, String operator, Object value) {
        List<Object[]> filters = new ArrayList<>(mFilters);
        filters.add(new Object[]{field, operator, Mapper.toValue(value)});
        return new Query(mFirestore, mCollection, filters, mOrderField, mDirection);
    }

    public Task<QuerySnapshot> get() {
        return mFirestore.run(new Callable<QuerySnapshot>() {
            @Override
            public QuerySnapshot call() {
                return QuerySnapshot.diff(null, matches());
            }
        });
    }

    /** The first event lists every match as ADDED; later ones carry only what changed. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        final Registration registration = new Registration(listener);
        mFirestore.run(new Callable<Void>() {
            @Override
            public Void call() {
                if (!registration.mRemoved) {
                    mFirestore.mRegistrations.add(registration);
                    registration.refresh();
                }
                return null;
            }
        });
        return registration;
    }

    /** The documents that match now, in query order. */
    private LinkedHashMap<String, Map<String, Object>> matches() {
        List<Map.Entry<String, Map<String, Object>>> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> doc : mFirestore.documents(mCollection).entrySet()) {
            boolean match = mOrderField == null || doc.getValue().get(mOrderField) != null;
            for (Object[] filter : mFilters)
                match = match && matches(doc.getValue().get((String) filter[0]), (String) filter[1], filter[2]);
            if (match)
                found.add(doc);
        }
        if (mOrderField != null) {
            Collections.sort(found, new Comparator<Map.Entry<String, Map<String, Object>>>() {
                @Override
                public int compare(Map.Entry<String, Map<String, Object>> a, Map.Entry<String, Map<String, Object>> b) {
                    int c = compareValues(a.getValue().get(mOrderField), b.getValue().get(mOrderField));
                    // Here, ties keep ascending id order in both directions, but the real client
                    // orders ties by id in the direction of the last orderBy.
                    return mDirection == Direction.DESCENDING ? -c : c;
                }
            });
        }
        LinkedHashMap<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> doc : found)
            result.put(doc.getKey(), doc.getValue());
        return result;
    }

    private static boolean matches(Object fieldValue, String operator, Object value) {
        // Here, a missing field counts as null, so whereEqualTo(field, null) also finds documents
        // without the field, which the real client leaves out.
        if (fieldValue == null)
            return value == null && operator.equals("==");
        switch (operator) {
            case "==":
                return sameValue(fieldValue, value);
            case "array-contains":
                if (fieldValue instanceof List)
                    for (Object element : (List<?>) fieldValue)
                        if (sameValue(element, value))
                            return true;
                return false;
            default:
                boolean comparable = (fieldValue instanceof Number && value instanceof Number)
                        || (fieldValue instanceof String && value instanceof String);
                return comparable && compareValues(fieldValue, value) > 0;
        }
    }

    private static boolean sameValue(Object a, Object b) {
        if (a instanceof Number && b instanceof Number)
            return compareValues(a, b) == 0;
        return a == null ? b == null : a.equals(b);
    }

    /** Numbers by value, strings alphabetically; anything else counts as equal. */
    private static int compareValues(Object a, Object b) {
        if (a instanceof Long && b instanceof Long)
            return Long.compare((Long) a, (Long) b);
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String && b instanceof String)
            return ((String) a).compareTo((String) b);
        // Here, values of different types tie, and so do booleans, but the real client orders them
        // by type and puts false before true.
        return 0;
    }

    /** A live snapshot listener; it remembers the matches it last reported to tell what changed. */
    class Registration implements ListenerRegistration {
        private final EventListener<QuerySnapshot> mListener;
        private LinkedHashMap<String, Map<String, Object>> mLast;
        boolean mRemoved;

        Registration(EventListener<QuerySnapshot> listener) {
            mListener = listener;
        }

        void refresh() {
            if (mRemoved)
                return;
            LinkedHashMap<String, Map<String, Object>> now = matches();
            QuerySnapshot snapshot = QuerySnapshot.diff(mLast, now);
            boolean first = mLast == null;
            mLast = now;
            if (first || !snapshot.getDocumentChanges().isEmpty())
                mListener.onEvent(snapshot, null);
        }

        @Override
        public void remove() {
            mRemoved = true;
            mFirestore.mRegistrations.remove(this);
        }
    }
}
