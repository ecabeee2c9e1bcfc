package com.raltenex.rouge.DatabaseHandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltenex.rouge.Objects.Profile.Profile;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All profiles live as one JSON array under "profiles" in "ROUGE_APP_PREFERENCES". Every change
 * reads, edits and rewrites the whole array.
 */
public class SharedPreferencesHelper {
    public static final String APP_PREFERENCES = "ROUGE_APP_PREFERENCES";
    private SharedPreferences sharedPreferences;
    private Gson gson;
    public static final String KEY_PROFILES = "profiles"; // Define a constant for the key

    public SharedPreferencesHelper(Context context) {
        sharedPreferences = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    /**
     * Clears every key in this file, not just profiles.
     */
    public void deleteData(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear(); // This will remove all preferences data
        editor.apply(); // Apply the changes to SharedPreferences
    }

    /**
     * Uses commit(), unlike the other writers here, so the array is on disk when this returns.
     * saveProfiles(null) stores the text "null".
     */
    public void saveProfiles(List<Profile> profiles) {
        String json = gson.toJson(profiles);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_PROFILES, json);
        editor.commit();
    }
    /**
     * No duplicate check: adding the same profile twice gives two entries.
     */
    public void addProfile(Profile newProfile) {
        // Retrieve existing profiles from SharedPreferences
        String json = sharedPreferences.getString(KEY_PROFILES, "[]"); // Default to empty JSON array
        Type type = new TypeToken<List<Profile>>(){}.getType();

        // Convert JSON string back to List<Profile>
        List<Profile> profiles = gson.fromJson(json, type);
        // Happens when the stored text is "null". The "[]" default never parses to null.
        if (profiles == null) {
            profiles = new ArrayList<>(); // Initialize if null
        }

        // Add the new profile
        profiles.add(newProfile);

        // Convert the updated list back to JSON string
        String updatedJson = gson.toJson(profiles);

        // Save the updated JSON string back to SharedPreferences
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_PROFILES, updatedJson);
        editor.apply();
    }

    /**
     * Reads the same array as generic maps, so Profile-shaped and map-shaped entries share one
     * key.
     */
    public void addProfile(Map<String, Object> profileMap) {
        // Retrieve existing profiles from SharedPreferences
        String json = sharedPreferences.getString(KEY_PROFILES, "[]"); // Default to empty JSON array
        Type type = new TypeToken<List<Map<String, Object>>>(){}.getType();

        // Convert JSON string back to List<Map<String, Object>>
        List<Map<String, Object>> profiles = gson.fromJson(json, type);
        if (profiles == null) {
            profiles = new ArrayList<>(); // Initialize if null
        }

        // Add the new profile
        profiles.add(profileMap);

        // Convert the updated list back to JSON string
        String updatedJson = gson.toJson(profiles);

        // Save the updated JSON string back to SharedPreferences
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_PROFILES, updatedJson);
        editor.apply();
    }


    /**
     * Only the first entry with a matching id is replaced, and the whole entry is swapped rather
     * than merged.
     */
    public void updateProfile(String id, Map<String, Object> updatedProfileMap) {
        // Retrieve existing profiles from SharedPreferences
        String json = sharedPreferences.getString(KEY_PROFILES, "[]"); // Default to empty JSON array
        Type type = new TypeToken<List<Map<String, Object>>>(){}.getType();

        // Convert JSON string back to List<Map<String, Object>>
        List<Map<String, Object>> profiles = gson.fromJson(json, type);
        // The stored text "null" ends here. An empty array falls through to "not found".
        if (profiles == null) {
            Log.e("SharedPreferences", "No profiles found to update.");
            return; // No profiles to update
        }

        // Find and update the profile
        boolean profileFound = false;
        for (int i = 0; i < profiles.size(); i++) {
            Map<String, Object> profile = profiles.get(i);
            // Gson reads JSON numbers in a Map<String, Object> as Double. An id stored as 5
            // becomes 5.0 and never equals the String "5", so only ids stored as JSON strings
            // match.
            if (profile.get("id") != null && profile.get("id").equals(id)) {
                profiles.set(i, updatedProfileMap); // Replace the old profile with the updated one
                profileFound = true;
                break;
            }
        }

        if (!profileFound) {
            Log.e("SharedPreferences", "Profile with ID " + id + " not found.");
            return; // Profile not found
        }

        // Convert the updated list back to JSON string
        String updatedJson = gson.toJson(profiles);

        // Save the updated JSON string back to SharedPreferences
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_PROFILES, updatedJson);
        editor.apply();
        Log.d("SharedPreferences", "Profile with ID " + id + " updated successfully.");
    }


    /**
     * The null default separates an absent key, which gives an empty list, from stored text.
     * Stored "null" returns null.
     */
    public List<Profile> getProfiles() {
        String json = sharedPreferences.getString(KEY_PROFILES, null);
        if (json != null) {
            Type type = new TypeToken<List<Profile>>(){}.getType();
            return gson.fromJson(json, type);
        }
        return new ArrayList<>();
    }

    /**
     * Matches ids the same way as updateProfile: only String ids match, and only the first match
     * is removed.
     */
    public void deleteProfile(String id) {
        // Retrieve existing profiles from SharedPreferences
        String json = sharedPreferences.getString(KEY_PROFILES, "[]"); // Default to empty JSON array
        Type type = new TypeToken<List<Map<String, Object>>>(){}.getType();

        // Convert JSON string back to List<Map<String, Object>>
        List<Map<String, Object>> profiles = gson.fromJson(json, type);
        if (profiles == null || profiles.isEmpty()) {
            Log.e("SharedPreferences", "No profiles found to delete.");
            return; // No profiles to delete
        }

        // Find and remove the profile
        boolean profileFound = false;
        for (int i = 0; i < profiles.size(); i++) {
            Map<String, Object> profile = profiles.get(i);
            if (profile.get("id") != null && profile.get("id").equals(id)) {
                // The loop breaks right after the removal, so the shifted indexes are never read.
                profiles.remove(i);
                profileFound = true;
                break;
            }
        }

        if (!profileFound) {
            Log.e("SharedPreferences", "Profile with ID " + id + " not found.");
            return; // Profile not found
        }

        // Convert the updated list back to JSON string
        String updatedJson = gson.toJson(profiles);

        // Save the updated JSON string back to SharedPreferences
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_PROFILES, updatedJson);
        editor.apply();
        Log.d("SharedPreferences", "Profile with ID " + id + " deleted successfully.");
    }

}
