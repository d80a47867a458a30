/*
 * Stand-in for a reference to one Firestore document (see FirebaseFirestore in this folder).
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(firestore.read(collection, id)));
    }

    /** Replaces the whole document with a map's entries or a bean's properties. */
    public Task<Void> set(Object data) {
        firestore.write(collection, id, Fields.fromObject(data));
        return Tasks.forResult(null);
    }

    /** Changes the given fields of an existing document; fails when there is no document. */
    public Task<Void> update(Map<String, Object> data) {
        if (!firestore.merge(collection, id, Fields.fromObject(data))) {
            return Tasks.forException(new IllegalStateException(
                    "NOT_FOUND: No document to update: " + collection + "/" + id));
        }
        return Tasks.forResult(null);
    }
}
