/*
 * Stand-in for Cloud Firestore, a server that can't be had here: a small in-process document
 * store. It keeps collections of documents (field maps keyed by document id), answers through
 * play-services-tasks Tasks, and keeps answering from what it holds when its network is switched
 * off, as Firestore's persisted cache does.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** Collection path -> document id -> fields; ids kept in order, as Firestore lists them. */
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();
    private boolean networkEnabled = true;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public synchronized void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    public synchronized Task<Void> disableNetwork() {
        networkEnabled = false;
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> enableNetwork() {
        networkEnabled = true;
        return Tasks.forResult(null);
    }

    synchronized Map<String, Object> read(String collection, String id) {
        Map<String, Object> data = documents(collection).get(id);
        return data == null ? null : new HashMap<>(data);
    }

    synchronized void write(String collection, String id, Map<String, Object> data) {
        documents(collection).put(id, new HashMap<>(data));
    }

    /** Merges fields into an existing document; false when there is none. */
    synchronized boolean merge(String collection, String id, Map<String, Object> fields) {
        Map<String, Object> data = documents(collection).get(id);
        if (data == null) {
            return false;
        }
        data.putAll(fields);
        return true;
    }

    synchronized List<QueryDocumentSnapshot> query(String collection, Map<String, Object> equalTo) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map<String, Object> document : documents(collection).values()) {
            boolean matches = true;
            for (Map.Entry<String, Object> filter : equalTo.entrySet()) {
                Object value = document.get(filter.getKey());
                matches &= value != null && value.equals(filter.getValue());
            }
            if (matches) {
                result.add(new QueryDocumentSnapshot(new HashMap<>(document)));
            }
        }
        return result;
    }

    private TreeMap<String, Map<String, Object>> documents(String collection) {
        TreeMap<String, Map<String, Object>> documents = collections.get(collection);
        if (documents == null) {
            documents = new TreeMap<>();
            collections.put(collection, documents);
        }
        return documents;
    }
}
