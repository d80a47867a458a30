/*
 * Stand-in for a Firestore query (see FirebaseFirestore in this folder): the documents of one
 * collection whose fields equal the given values.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class Query {

    final FirebaseFirestore firestore;
    final String collection;
    private final Map<String, Object> equalTo;

    Query(FirebaseFirestore firestore, String collection, Map<String, Object> equalTo) {
        this.firestore = firestore;
        this.collection = collection;
        this.equalTo = equalTo;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> filters = new LinkedHashMap<>(equalTo);
        filters.put(field, Fields.normalize(value));
        return new Query(firestore, collection, filters);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(firestore.query(collection, equalTo)));
    }
}
