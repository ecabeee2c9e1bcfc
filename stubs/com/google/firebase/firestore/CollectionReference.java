/*
 * Stand-in for Cloud Firestore's collection: add() stores a copy under a generated id, get()
 * returns every document.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CollectionReference {
    private final Map<String, Map<String, Object>> documents;
    private final String path;

    CollectionReference(Map<String, Map<String, Object>> documents, String path) {
        this.documents = documents;
        this.path = path;
    }

    public Task<DocumentReference> add(Map<String, Object> data) {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        synchronized (documents) {
            documents.put(id, new HashMap<>(data));
        }
        return Tasks.forResult(document(id));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(documents, path, documentPath);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> snapshots = new ArrayList<>();
        synchronized (documents) {
            // Iterates a HashMap, so documents come in no fixed order, unlike Firestore's get(),
            // which orders them by document id.
            for (Map<String, Object> data : documents.values()) {
                snapshots.add(new QueryDocumentSnapshot(new HashMap<>(data)));
            }
        }
        return Tasks.forResult(new QuerySnapshot(snapshots));
    }
}
