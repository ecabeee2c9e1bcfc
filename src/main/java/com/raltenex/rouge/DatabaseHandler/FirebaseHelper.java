/*
 * Copies the Firestore "profiles" collection into the local SharedPreferencesHelper store in the
 * ROUGE_APP_PREFERENCES file, mapping each document to a Profile with toObject. The fetch is
 * asynchronous: fetchAndSaveProfiles starts the query, and the success listener later writes the
 * list with saveProfiles, so reads made right after the call still see the old data.
 */
package com.raltenex.rouge.DatabaseHandler;

import android.content.Context;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.raltenex.rouge.Objects.Profile.Profile;

import java.util.ArrayList;
import java.util.List;

public class FirebaseHelper {

    private FirebaseFirestore db;
    private Context context;

    private SharedPreferencesHelper sharedPreferencesHelper;

    public FirebaseHelper(Context context) {
        this.context = context;
        db = FirebaseFirestore.getInstance();
        sharedPreferencesHelper = new SharedPreferencesHelper(context);
    }

    /**
     * Returns before the fetch completes. On success, the stored list is replaced wholesale by the
     * fetched documents. On failure, the stored list is left as it was.
     */
    public void fetchAndSaveProfiles() {
        // Created on each call and filled only inside the success listener.
        List<Profile> profileList = new ArrayList<>();

        db.collection("profiles")
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                        // toObject maps document fields onto Profile by name, which needs Profile
                        // to have a no-argument constructor.
                        Profile profile = document.toObject(Profile.class);
                        profileList.add(profile);
                    }

                    // Save to SharedPreferences
                    sharedPreferencesHelper.saveProfiles(profileList);
                    System.out.println("Profiles saved to SharedPreferences!");
                })
                .addOnFailureListener(e -> {
                    System.err.println("Error fetching profiles: " + e.getMessage());
                });
    }

    /**
     * Logs the stored profiles; getProfiles gives an empty list when nothing has been saved yet.
     */
    private void readProfilesFromPreferences() {
        List<Profile> profiles = sharedPreferencesHelper.getProfiles();
        if (!profiles.isEmpty()) {
            System.out.println("Retrieved profiles: " + profiles);
        } else {
            System.out.println("No profiles found in SharedPreferences!");
        }
    }
}
