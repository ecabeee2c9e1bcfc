/*
 * Stand-in for Cloud Firestore's document: update() changes only the given fields, and fails,
 * as the real one does, when the document does not exist.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

public class DocumentReference {
    private final Map<String, Map<String, Object>> documents;
    private final String collectionPath;
    private final String id;

    DocumentReference(Map<String, Map<String, Object>> documents, String collectionPath, String id) {
        this.documents = documents;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Task<Void> update(Map<String, Object> data) {
        synchronized (documents) {
            Map<String, Object> document = documents.get(id);
            if (document == null) {
                return Tasks.forException(new IllegalStateException(
                        "NOT_FOUND: No document to update: " + collectionPath + "/" + id));
            }
            // Keys stay literal top-level names: "a.b" becomes one field, while Firestore's
            // update() reads it as field b nested in a.
            document.putAll(data);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value) {
        return update(Collections.singletonMap(field, value));
    }
}
