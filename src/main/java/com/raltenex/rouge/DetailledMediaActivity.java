/*
 * Shows one picture from Firebase Storage at full size: the path joins the signed-in user's uid
 * with the "profilePicture" extra, Storage turns that path into a download URL, and Glide loads
 * the URL into the view.
 */
package com.raltenex.rouge;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;

/**
 * A profile's picture at full size; the extra "profilePicture" names the profile.
 */
public class DetailledMediaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailled_media);
        ImageView picture = findViewById(R.id.picture);
        // Needs a signed-in user; for uid "u1" and extra "a.jpg" the path is "images/u1/a.jpg".
        String path = "images/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + getIntent().getStringExtra("profilePicture");
        FirebaseStorage.getInstance().getReference().child(path).getDownloadUrl()
                .addOnSuccessListener(this, uri -> Glide.with(this).load(uri.toString()).into(picture));
    }
}
