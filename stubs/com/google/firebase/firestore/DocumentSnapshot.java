/*
 * Stand-in for a read Firestore document (see FirebaseFirestore in this folder).
 */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getString(String field) {
        return data == null ? null : (String) data.get(field);
    }

    /** The document as a bean, each field handed to its setter; null when there is no document. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : Fields.toObject(data, valueType);
    }
}
