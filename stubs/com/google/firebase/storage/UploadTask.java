/*
 * Stand-in for Cloud Storage's upload: the snapshot of a finished upload.
 */
package com.google.firebase.storage;

public class UploadTask {
    public static class TaskSnapshot {
        private final StorageMetadata metadata;

        TaskSnapshot(StorageMetadata metadata) {
            this.metadata = metadata;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }
    }
}
