/*
 * Stand-in for a Firestore collection (see FirebaseFirestore in this folder): a query over all of
 * its documents, and the way to name one of them.
 */
package com.google.firebase.firestore;

import java.security.SecureRandom;
import java.util.LinkedHashMap;

public class CollectionReference extends Query {

    private static final String ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(FirebaseFirestore firestore, String collection) {
        super(firestore, collection, new LinkedHashMap<String, Object>());
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, collection, documentPath);
    }

    /** A new document under a generated 20-character id, as Firestore makes them. */
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARACTERS.charAt(RANDOM.nextInt(ID_CHARACTERS.length())));
        }
        return document(id.toString());
    }
}
