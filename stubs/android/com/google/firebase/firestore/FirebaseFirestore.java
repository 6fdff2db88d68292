/*
 * STAND-IN, not the real Firebase Firestore library (no registry serves it): reads documents from a
 * plain JSON document store on this machine instead of the cloud. The store's path is the system
 * property "firestore.store": a JSON file {"collection": {"docId": {"field": value}}}. A missing
 * store, collection or document gives a snapshot that does not exist. Nothing is ever written.
 */
package com.google.firebase.firestore;

public final class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
