package com.raltenex.rouge;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.raltenex.rouge.Fragments.BottomSheets.BottomSheetPolicy;

/**
 * After sign-in: the policy to accept, whose launch button leads to the first profile.
 */
public class LoginAddFirstProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_add_first_profile);
        BottomSheetPolicy.newInstance().show(getSupportFragmentManager(), "policy");
    }
}
