/*
 * Stand-in for Cloud Firestore's document snapshot: toObject() fills the class's fields from the
 * document's fields of the same name (through Gson) and leaves the others as the class sets them.
 */
package com.google.firebase.firestore;

import com.google.gson.Gson;

import java.util.Map;

public class QueryDocumentSnapshot {
    private final Map<String, Object> data;

    QueryDocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public <T> T toObject(Class<T> valueType) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(data), valueType);
    }
}
