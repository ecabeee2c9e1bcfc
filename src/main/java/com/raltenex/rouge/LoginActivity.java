/*
 * A Facebook login, started by the button or by a saved token that is still valid, hands its
 * access token to signIn, which exchanges it for a Firebase credential. On success a User is
 * filled from both accounts, FirebaseHelper.fetchAndSaveProfiles is called, and
 * user.saveProfilePicture receives the logo and loader. The Facebook SDK reports its result
 * through onActivityResult, which must pass it on to callbackManager.
 */
package com.raltenex.rouge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.raltenex.rouge.Adapters.LoginFragmentAdapter;
import com.raltenex.rouge.DatabaseHandler.FirebaseHelper;
import com.raltenex.rouge.Objects.User;

import java.util.Arrays;

/**
 * Signs in with Facebook, then with Firebase on the Facebook token. A returning user whose
 * Facebook token is still valid goes on at once.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Receives the Facebook login result from onActivityResult; it is created in onCreate before
     * any login can start.
     */
    CallbackManager callbackManager;
    ImageView logo;
    ProgressBar loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        logo = findViewById(R.id.logo);
        loader = findViewById(R.id.loader);
        ViewPager viewPager = findViewById(R.id.login_pager);
        viewPager.setAdapter(new LoginFragmentAdapter(getSupportFragmentManager()));

        callbackManager = CallbackManager.Factory.create();
        // A cancelled login does nothing and leaves the loader hidden; an error shows its message
        // as a long toast.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                signIn(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(LoginActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        findViewById(R.id.facebook_login).setOnClickListener(v ->
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email")));

        // Checked only after the callback is registered; an expired or absent token waits for the
        // button instead.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            signIn(accessToken);
        }
    }

    private void signIn(AccessToken accessToken) {
        // Shown before the async call; in this method only the failure path hides it, and the
        // success path hands it to saveProfilePicture.
        loader.setVisibility(View.VISIBLE);
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential(accessToken.getToken()))
                .addOnSuccessListener(this, authResult -> {
                    FirebaseUser firebaseUser = authResult.getUser();
                    User user = new User();
                    user.id = firebaseUser.getUid();
                    user.facebook_id = accessToken.getUserId();
                    user.facebook_token = accessToken.getToken();
                    user.first_name = firebaseUser.getDisplayName();
                    // String.valueOf turns a null photo URL into the text "null" rather than
                    // throwing.
                    user.picture = String.valueOf(firebaseUser.getPhotoUrl());
                    new FirebaseHelper(this).fetchAndSaveProfiles();
                    user.saveProfilePicture(this, logo, loader);
                })
                .addOnFailureListener(this, e -> {
                    loader.setVisibility(View.INVISIBLE);
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward the Facebook callback never fires and the login button appears to
        // do nothing.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
