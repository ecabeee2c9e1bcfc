/*
 * Stand-in for Firebase Authentication's Facebook provider: wraps a Facebook access token.
 */
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(accessToken);
    }
}
