/*
 * STAND-IN, not the real Firebase Firestore library (no registry serves it): one collection of the
 * JSON document store (see FirebaseFirestore).
 */
package com.google.firebase.firestore;

public final class CollectionReference {

    private final String collection;

    CollectionReference(String collection) {
        this.collection = collection;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(collection, documentPath);
    }
}
