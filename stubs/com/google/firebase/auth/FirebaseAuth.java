/*
 * Stand-in for Firebase Authentication (not served by any registry here). A sign-in service is
 * not rebuilt: a Facebook credential signs in a local user at once, with a uid made from the
 * token, and signOut() forgets that user. Nothing leaves the device.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Null until a sign-in succeeds, and again after signOut(). */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** The photo is the Facebook picture of the token's owner, as a Facebook sign-in gives. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String uid = UUID.nameUUIDFromBytes(credential.token.getBytes(StandardCharsets.UTF_8)).toString();
        currentUser = new FirebaseUser(uid, null,
                Uri.parse("https://graph.facebook.com/me/picture?access_token=" + credential.token));
        return Tasks.forResult(new AuthResult(currentUser));
    }
}
