/*
 * Stand-in for Firebase Remote Config (not served by any registry here): the values are read
 * from the properties file that the system property "firebase.remoteconfig.file" names.
 */
package com.google.firebase.remoteconfig;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Properties values = new Properties();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
            String file = System.getProperty("firebase.remoteconfig.file");
            if (file != null) {
                try (InputStream in = new FileInputStream(file)) {
                    instance.values.load(in);
                } catch (IOException e) {
                    Log.e("FirebaseRemoteConfig", "values not read from " + file, e);
                }
            }
        }
        return instance;
    }

    /** "" for a key that has no value, as the real one gives. */
    public String getString(String key) {
        return values.getProperty(key, "");
    }
}
