/*
 * Stand-in for Cloud Storage's object metadata: the object's name, the last part of its path.
 */
package com.google.firebase.storage;

public class StorageMetadata {
    private final String name;

    StorageMetadata(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
