/*
 * Stand-in for Cloud Storage for Firebase (not served by any registry here): objects are files
 * under the folder that the system property "firebase.storage.dir" names (by default
 * firebase-storage in the temporary folder).
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage(new File(System.getProperty("firebase.storage.dir",
                    System.getProperty("java.io.tmpdir") + "/firebase-storage")));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(root);
    }
}
