/*
 * Carries the signed-in account's identity, tokens, profiles and actions, travels between
 * components as a Parcelable, and performs account side effects. __init registers the user with
 * the blog REST API and then with ServerOperations.SERVER_HOST_API. Each step returns early when
 * its stored ID is non-empty, and it updates state only when its asynchronous Volley response
 * arrives. saveProfilePicture downloads picture, swaps it for a local path, stores the user
 * through Data and opens LoginAddFirstProfileActivity. After confirmation, logout wipes
 * preferences, database, cache and files and returns to LoginActivity.
 */
package com.raltenex.rouge.Objects;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.login.LoginManager;
import com.raltenex.rouge.DatabaseHandler.Config;
import com.raltenex.rouge.DatabaseHandler.DBHelper;
import com.raltenex.rouge.DatabaseHandler.Data;
import com.raltenex.rouge.LoginActivity;
import com.raltenex.rouge.LoginAddFirstProfileActivity;
import com.raltenex.rouge.Objects.Profile.Profile;
import com.raltenex.rouge.Objects.Profile.ProfileAction.ProfileAction;
import com.raltenex.rouge.R;
import com.raltenex.rouge.RemoteOperations.ServerOperations;
import com.raltenex.rouge.Utils.MediaImageHandler;
import com.raltenex.rouge.Utils.VolleySingleton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Parcelable {

    public String id;
    public String rouge_id;
    public String i_care_id;
    public String first_name;
    public String last_name;
    public boolean gender = false;
    public String phone;
    public String email;
    public String facebook_id;
    public String facebook_token;
    public String i_care_token;
    /**
     * Holds a remote address until saveProfilePicture replaces it with the local path from
     * storeImage; displayPicture reads it as a file path.
     */
    public String picture;
    public ArrayList<Profile> profiles;
    public String onlinePicture;
    public String birthday;
    public String OAuth_token;
    public String token;

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Required by Parcelable: createFromParcel delegates to the Parcel constructor, and newArray
     * sizes the array for bulk reads.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
    public List<Profile> getProfiles() {
        return profiles;
    }
    public void setProfiles(ArrayList<Profile> profiles) {
        this.profiles = profiles;
    }
    /**
     * Reads fields in exactly the order writeToParcel writes them, which differs from declaration
     * order (facebook_id comes before the names, and last_name before first_name). Changing one
     * side without the other shifts every later value.
     */
    protected User(Parcel in) {
        id = in.readString();
        rouge_id = in.readString();
        i_care_id = in.readString();
        facebook_id = in.readString();
        last_name = in.readString();
        first_name = in.readString();
        picture = in.readString();
        onlinePicture = in.readString();
        birthday = in.readString();
        email = in.readString();
        phone = in.readString();
        facebook_token = in.readString();
        i_care_token = in.readString();
        OAuth_token = in.readString();
        // gender travels as a byte, 1 for true and 0 for false.
        gender = in.readByte() != 0;
        token = in.readString();
        profiles = in.createTypedArrayList(Profile.CREATOR);
        // Replaces the empty list the actions field initializer already assigned, since field
        // initializers run before this constructor body.
        actions = in.createTypedArrayList(ProfileAction.CREATOR);
    }

    public User() {
    }

    public String getToken() {
        return null;
    }

    public String getOAuthToken() { return null; }

    /**
     * Shows a cancelable confirmation dialog. Only the positive button acts; the negative button
     * and cancelling leave everything untouched.
     */
    public void logout(Context context){
        new AlertDialog.Builder(context)
                .setTitle(R.string.deconnexion)
                .setMessage(R.string.confirmez_la_deconnexion)
                .setPositiveButton(R.string.ok, (dialogInterface, i)
                        -> {
                    // Clears both preference files, the database and the Facebook session before
                    // deleting directories, so LoginActivity starts with nothing stored.
                    context.getSharedPreferences(
                            "APP_PREFERENCES",
                            Context.MODE_PRIVATE)
                            .edit()
                            .clear()
                            .apply();
                    context.getSharedPreferences(
                            "APP_CONFIG",
                            Context.MODE_PRIVATE)
                            .edit()
                            .clear()
                            .apply();
                    context.deleteDatabase("rouge_db.db");
                    LoginManager.getInstance().logOut();
                    deleteRecursive(context.getCacheDir());
                    deleteRecursive(context.getFilesDir());
                    deleteRecursive(context.getDatabasePath("rouge_db.db"));
                    // context must be an Activity here, because it is cast in order to finish it
                    // after LoginActivity starts.
                    context.startActivity(new Intent(context, LoginActivity.class));
                    if(context != null)
                        ((Activity)context).finish();
                })
                .setNegativeButton(R.string.annuler, (dialogInterface, i)
                        -> {

                }).setCancelable(true).show();
    }

    private void clearAppData(Context context) {
        try {
            // clearing app data
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works depth-first: children go before their directory because File.delete does not remove a
     * non-empty directory. Delete results are ignored.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
    /**
     * context must be an Activity because it is cast for the scene transition, and logo is the
     * shared element named imageMain.
     */
    public void saveProfilePicture(Context context, ImageView logo, ProgressBar loader){
        com.squareup.picasso.Target target = new com.squareup.picasso.Target(){
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // storeImage yields the local path or null. When it is null nothing further
                // happens, so the loader stays visible and no activity starts.
                String picture_link = new MediaImageHandler(context).storeImage(bitmap);
                if(picture_link != null){
                    picture = picture_link;
                    // Saves the user with picture already set to the local path, then marks the
                    // login and stores facebook_token.
                    Data.getInstance(context).__set("MAIN_USER", User.this);
                    Data.getInstance(context).__set("IS_USER_LOGGED_IN", true);
                    Data.getInstance(context).__set("FACEBOOK_ACCESS_TOKEN", facebook_token);
                    loader.setVisibility(View.INVISIBLE);
                    ActivityOptionsCompat options = ActivityOptionsCompat
                            .makeSceneTransitionAnimation(
                                    (Activity)context,
                                    logo,
                                    "imageMain"
                            );
                    Intent intent = new Intent(context, LoginAddFirstProfileActivity.class);
                    context.startActivity(intent, options.toBundle());
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // On download failure the same login state is saved with picture unchanged, so the
                // flow still reaches LoginAddFirstProfileActivity.
                Data.getInstance(context).__set("MAIN_USER", User.this);
                Data.getInstance(context).__set("IS_USER_LOGGED_IN", true);
                Data.getInstance(context).__set("FACEBOOK_ACCESS_TOKEN", facebook_token);
                loader.setVisibility(View.INVISIBLE);
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(
                                (Activity)context,
                                logo,
                                "imageMain"
                        );
                Intent intent = new Intent(context, LoginAddFirstProfileActivity.class);
                context.startActivity(intent, options.toBundle());
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // Picasso keeps only a weak reference to its target: the logo holds it until it answers.
        logo.setTag(target);
        Picasso.get().load(picture).into(target);
    }
    public void saveProfilePicture(Context context){
        // Passes picture and the label PP to MediaImageHandler.saveFromUrl, without waiting for or
        // using any result.
        new MediaImageHandler(context).saveFromUrl(picture, "PP");
    }
    public void registerToICare(Context context) throws JSONException {
        // A non-empty stored I_CARE_ID means registration already happened, so no request is sent.
        if(!Data.getInstance(context).__get("I_CARE_ID", "STRING_TYPE").equals(""))
        {
            // Main user is already registered to I Care
            return;
        }
        // Throws JSONException to the caller when the Config JSON lacks blog or rest_api.
        String I_CARE_API = Config.getInstance(context).__get().getJSONObject("blog").getString("rest_api");
        JSONObject data = new JSONObject();
        data.put("login", facebook_id);
        data.put("email",email);
        data.put("first_name",first_name);
        data.put("last_name",last_name);
        data.put("picture",picture);
        data.put("_facebook_token",facebook_token);
        // The POST body carries facebook_id as login, plus the name, email, picture and Facebook
        // token.
        String url = I_CARE_API+"/user/new";
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url,
                data,
                response -> {
                    try {
                        Log.i("I Care response", response.toString());
                        // A false status shows the server's message; a true status reads
                        // user.data.ID.
                        boolean result = response.getBoolean("status");
                        if(!result)
                            Toast.makeText(context, response.getString("message"), Toast.LENGTH_LONG).show();
                        else{
                            JSONObject userLoggedInfos = response.getJSONObject("user");
                            userLoggedInfos = userLoggedInfos.getJSONObject("data");
                            i_care_id = userLoggedInfos.getString("ID");
                            // Inside this lambda, this is the enclosing User, so the updated
                            // object is saved together with the ID.
                            Data.getInstance(context).__set("MAIN_USER", this);
                            Data.getInstance(context).__set("I_CARE_ID", i_care_id);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {

                });

        // The request is asynchronous, so i_care_id is set only after this method has returned.
        VolleySingleton.getInstance(context).addToRequestQueue(request);

    }
    /**
     * Skips when a non-empty ROUGE_ID is already stored. Otherwise it posts facebook_id and
     * facebook_token to SERVER_HOST_API + "/user" and, on status true, stores the returned
     * profiles in the local database.
     */
    public void registerToRouge(Context context) throws JSONException {
        if(!Data.getInstance(context).__get("ROUGE_ID", "STRING_TYPE").equals(""))
        {
            // Main user is already registered to Rouge
            return;
        }
        String url = ServerOperations.SERVER_HOST_API+"/user";
        JSONObject data = new JSONObject();
        data.put("facebook_id",facebook_id);
        data.put("facebook_token",facebook_token);
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url,
                data,
                response -> {
                    try {
                        boolean result = response.getBoolean("status");
                        if(result){
                            JSONObject datas = response.getJSONObject("datas");
                            // One DBHelper serves the whole loop, and each element becomes a
                            // Profile that is inserted immediately.
                            DBHelper db = new DBHelper(context);
                            JSONArray jsonProfiles = datas.getJSONArray("profiles");
                            for(int i=0;i<jsonProfiles.length(); i++){
                                Profile profile = new Profile();
                                JSONObject jsonProfile = jsonProfiles.getJSONObject(i);
                                // A missing key or wrong type throws JSONException, caught below.
                                // That stops the loop, while profiles inserted earlier remain.
                                profile.name = jsonProfile.getString("name");
                                profile.phone = jsonProfile.getString("phone");
                                profile.age = jsonProfile.getInt("age");
                                profile.period = jsonProfile.getInt("period");
                                profile.picture = jsonProfile.getString("picture");
                                profile.last_menses = jsonProfile.getString("last_menses");
                                db.insertProfile(profile);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {

                });

        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }
    public void displayPicture(ImageView imageView){
        // A null picture leaves the view as it is. Otherwise picture is decoded as a file path,
        // and decodeFile returns null for a missing or undecodable file.
        if(picture!=null){
            Bitmap curThumb = BitmapFactory.decodeFile(picture);
            imageView.setImageBitmap(curThumb);
        }
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor field for field, including the gender
        // byte and the two typed lists at the end.
        dest.writeString(id);
        dest.writeString(rouge_id);
        dest.writeString(i_care_id);
        dest.writeString(facebook_id);
        dest.writeString(last_name);
        dest.writeString(first_name);
        dest.writeString(picture);
        dest.writeString(onlinePicture);
        dest.writeString(birthday);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(facebook_token);
        dest.writeString(i_care_token);
        dest.writeString(OAuth_token);
        dest.writeByte((byte) (gender ? 1 : 0));
        dest.writeString(token);
        dest.writeTypedList(profiles);
        dest.writeTypedList(actions);
    }

    /**
     * Runs I Care registration before Rouge. If the first throws JSONException while building its
     * request, the second never runs.
     */
    public void __init(Context context) throws JSONException {
        registerToICare(context);
        registerToRouge(context);
    }

    /**
     * Starts empty so writeTypedList has a list for users built with the no-argument constructor.
     */
    public ArrayList<ProfileAction> actions = new ArrayList<>();
}
