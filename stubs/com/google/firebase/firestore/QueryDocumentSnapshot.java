/*
 * Stand-in for a document in a query's answer (see FirebaseFirestore in this folder); it always
 * exists.
 */
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(Map<String, Object> data) {
        super(data);
    }
}
