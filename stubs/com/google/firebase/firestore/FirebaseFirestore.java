/*
 * Stand-in for Cloud Firestore (not served by any registry here): collections of documents kept
 * in this process's memory, with the calls the app makes. Results come as play-services Tasks,
 * whose listeners run on the main thread as the real client's do.
 */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        synchronized (collections) {
            if (!collections.containsKey(collectionPath)) {
                collections.put(collectionPath, new HashMap<>());
            }
            return new CollectionReference(collections.get(collectionPath), collectionPath);
        }
    }
}
