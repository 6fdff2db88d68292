/*
 * STAND-IN, not the real Firebase Firestore library (no registry serves it): one document of the
 * JSON document store named by the system property "firestore.store" (see FirebaseFirestore).
 * get() reads the store file at each call; an unreadable or malformed store fails the Task.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.json.JSONObject;

public final class DocumentReference {

    private final String collection;
    private final String id;

    DocumentReference(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        String storePath = System.getProperty("firestore.store");
        if (storePath == null || !new File(storePath).isFile()) {
            return Tasks.forResult(new DocumentSnapshot(null));
        }
        try {
            String json = new String(Files.readAllBytes(new File(storePath).toPath()), StandardCharsets.UTF_8);
            JSONObject documents = new JSONObject(json).optJSONObject(collection);
            JSONObject fields = documents == null ? null : documents.optJSONObject(id);
            return Tasks.forResult(new DocumentSnapshot(fields));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
