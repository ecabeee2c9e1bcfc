package com.raltenex.rouge;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.raltenex.rouge.DatabaseHandler.Data;
import com.raltenex.rouge.RemoteOperations.ServerOperations;
import com.squareup.picasso.Picasso;

import java.util.Locale;

/**
 * The launcher: applies the chosen language, starts the libraries, loads the configuration and
 * opens the sign-in screen, or the main screen when a user is signed in.
 */
public class Route extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Data data = Data.getInstance(getApplicationContext());
        // "" (Franc-Anglais, and a first start) keeps the default French text.
        String language = data.__get("SELECTED_LANGUAGE", Data.dataStringType);
        Locale locale = new Locale(language.isEmpty() ? "fr" : language);
        Locale.setDefault(locale);
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(locale);
        getApplicationContext().getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        try {
            Picasso.get();
        } catch (IllegalStateException e) {
            Picasso.setSingletonInstance(new Picasso.Builder(getApplicationContext()).build());
        }
        ServerOperations.getInstance(getApplicationContext()).downloadConfigFile();

        Class<?> next = FirebaseAuth.getInstance().getCurrentUser() == null ? LoginActivity.class : MainActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
