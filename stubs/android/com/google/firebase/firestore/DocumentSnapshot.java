/*
 * STAND-IN, not the real Firebase Firestore library (no registry serves it): the fields of one
 * document read from the JSON document store (see FirebaseFirestore), or a document that does not
 * exist. A field that is missing or JSON null reads as null.
 */
package com.google.firebase.firestore;

import org.json.JSONObject;

public final class DocumentSnapshot {

    /** The document's fields; null when the document does not exist. */
    private final JSONObject fields;

    DocumentSnapshot(JSONObject fields) {
        this.fields = fields;
    }

    public boolean exists() {
        return fields != null;
    }

    public Long getLong(String field) {
        Object value = value(field);
        return value == null ? null : ((Number) value).longValue();
    }

    public String getString(String field) {
        return (String) value(field);
    }

    private Object value(String field) {
        if (fields == null) {
            return null;
        }
        Object value = fields.opt(field);
        return value == JSONObject.NULL ? null : value;
    }
}
