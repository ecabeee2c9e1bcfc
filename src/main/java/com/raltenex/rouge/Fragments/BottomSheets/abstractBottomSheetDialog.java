package com.raltenex.rouge.Fragments.BottomSheets;

import android.os.Bundle;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.raltenex.rouge.DatabaseHandler.SharedPreferencesHelper;

/**
 * Base of the bottom sheets: Remote Config, the local profile store and the signed-in user are
 * set in onCreate, before the sheet's view is made.
 */
public abstract class abstractBottomSheetDialog extends BottomSheetDialogFragment {

    public FirebaseRemoteConfig mFirebaseRemoteConfig;
    public SharedPreferencesHelper sharedPreferencesHelper;
    public FirebaseUser firebaseUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        sharedPreferencesHelper = new SharedPreferencesHelper(getContext());
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
    }
}
