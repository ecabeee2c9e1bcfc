/*
 * Talks to the app's remote API and config endpoint through the shared Volley queue, and fetches
 * the Facebook profile picture of the main user. One lazily created instance holds the context, a
 * DBHelper and the main user read from the Data store, and its constructor sets the static
 * SERVER_HOST_API from the stored config's "api.url". Picture upload posts a multipart request
 * and, when the reply's "status" is true, writes the returned URL into the profile and the
 * database. Config download stores the fetched JSON under "CONFIG_JSON", and falls back to the
 * bundled raw config when the request fails and nothing is stored yet.
 */
package com.raltenex.rouge.RemoteOperations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.raltenex.rouge.DatabaseHandler.Config;
import com.raltenex.rouge.DatabaseHandler.DBHelper;
import com.raltenex.rouge.DatabaseHandler.Data;
import com.raltenex.rouge.Objects.Profile.Profile;
import com.raltenex.rouge.Objects.User;
import com.raltenex.rouge.R;
import com.raltenex.rouge.Utils.JSONResourceReader;
import com.raltenex.rouge.Utils.MediaImageHandler;
import com.raltenex.rouge.Utils.VolleyMultipartRequest;
import com.raltenex.rouge.Utils.VolleySingleton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerOperations {
    private static ServerOperations singleton;
    private Context context;
    private DBHelper dbHelper;
    private User user;
    /**
     * Static and shared by every instance: each constructor overwrites it, so the most recently
     * built instance decides the host that all later requests use.
     */
    public static String SERVER_HOST_API = "https://api.example/api";
    public Profile profile;
    /**
     * The context given on the first call is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static ServerOperations getInstance(Context context) {
        if(singleton == null) {
            singleton = new ServerOperations(context);
        }
        return singleton;
    }
    public ServerOperations(Context context) {
        this.context = context;
        dbHelper = new DBHelper(context);
        // The main user is read once here, and uploadPictures and getProfilePicture work on this
        // copy.
        user = (User) Data.getInstance(context).__get("MAIN_USER", User.class);
        try {
            // A stored config without "api" or "url" throws JSONException, and the default host is
            // used instead.
            SERVER_HOST_API = Config.getInstance(context).__get().getJSONObject("api").getString("url");
        } catch (JSONException e) {
            SERVER_HOST_API = "https://api.example/api";
            e.printStackTrace();
        }
    }
    /**
     * The boolean is not read: this constructor skips the stored config and always sets the
     * default host.
     */
    public ServerOperations(Context context, boolean debug) {
        this.context = context;
        dbHelper = new DBHelper(context);
        user = (User) Data.getInstance(context).__get("MAIN_USER", User.class);
        SERVER_HOST_API = "https://api.example/api";
    }
    public boolean getUserData () {
        String server_id = profile.serverId;
        return false;
    }
    public void uploadProfilesMetas () {
    }
    public void uploadPictures (final Profile profile) {
        // The local picture file is decoded now, and getByteData compresses this bitmap later,
        // when the queue builds the request body.
        final Bitmap bitmap = BitmapFactory.decodeFile(profile.picture);
        String url = SERVER_HOST_API + "/media";
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, response -> {
            try {
                Log.d("Media return", response.toString());
                // The body is parsed as JSON of the form {"status": true, "datas": {"url": ...}}.
                // Only a true status updates online_picture and the database row, and a parse
                // error is only printed.
                JSONObject jsonObject = new JSONObject(new String(response.data));
                Log.d("image response", jsonObject.toString());
                if(jsonObject.getBoolean("status")) {
                    profile.online_picture = jsonObject.getJSONObject("datas").getString("url");
                    dbHelper.updateProfile(profile);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, e -> Log.e("GotError", ""+e.getMessage())){
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The part's file name comes from the current time in milliseconds, so a time of
                // 1234 gives "1234.png".
                long imagename = System.currentTimeMillis();
                params.put("image", new DataPart(imagename + ".png", getFileDataFromDrawable(bitmap)));
                return params;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                // The main user's token and the profile's serverId are sent as form fields next to
                // the image part.
                params.put("token", user.token);
                params.put("id", profile.serverId);
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(multipartRequest);
    }
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality value 80.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }
    public void downloadConfigFile(ProgressBar progressBar, View view) {
        // The file name is the package name with dots turned into dashes, so a package "a.b.c"
        // asks for ".../a-b-c.json". The Facebook SDK must be initialized for its application
        // context.
        final String config_url = "https://config.example/configs/json/"+ FacebookSdk.getApplicationContext().getPackageName().replace(".", "-") +".json";
        Log.d("config url", config_url);
        // Both the success and the error handler hide the progress bar and show the view, so the
        // view appears whether or not the download works.
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, config_url, null, response -> {
            // Unlike the no-argument variant, this overwrites the stored config without comparing
            // versions.
            Config.getInstance(context).__set("CONFIG_JSON", response.toString());
            Log.d("config online", response.toString());
            Toast.makeText(context, context.getString(R.string.initialisation_de_l_application), Toast.LENGTH_LONG).show();
            view.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }, e -> {
            // On a network error the bundled raw config is stored when none is stored yet, and
            // the view shows as on success.
            JSONResourceReader jsonResourceReader = new JSONResourceReader(context.getResources(), R.raw.config);
            if (Config.getInstance(context).__get("CONFIG_JSON", Config.dataStringType).isEmpty())
                Config.getInstance(context).__set("CONFIG_JSON", jsonResourceReader.getJsonString());
            Log.d("config local", jsonResourceReader.getJsonString());
            view.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        });
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }
    public void downloadConfigFile() {
        final String config_url = "https://config.example/configs/json/"+ FacebookSdk.getApplicationContext().getPackageName().replace(".", "-") +".json";
        Log.d("config url", config_url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, config_url, null, response -> {
            try {
                // The remote config replaces the stored one only when its "version" is strictly
                // greater: stored 3 and remote 4 stores it, remote 3 keeps the old one. A missing
                // "version" on either side throws JSONException, and nothing is stored.
                if (response.getInt("version") > Config.getInstance(context).__get().getInt("version")) {
                    Config.getInstance(context).__set("CONFIG_JSON", response.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("config online", response.toString());
        }, e -> {
            // On a network error the bundled config is stored when none is stored yet; a config
            // downloaded earlier stays.
            JSONResourceReader jsonResourceReader = new JSONResourceReader(context.getResources(), R.raw.config);
            if (Config.getInstance(context).__get("CONFIG_JSON", Config.dataStringType).isEmpty())
                Config.getInstance(context).__set("CONFIG_JSON", jsonResourceReader.getJsonString());
            Log.d("config local", jsonResourceReader.getJsonString());
        });
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }
    public void getProfilePicture () {
        // This flag is set before any check, even when no picture gets fetched.
        Data.getInstance(context).__set("HAS_AT_LEAST_ONE_PROFILE", true);
        // A user whose picture is already a non-empty path skips the Graph request entirely.
        if(user.picture.equals("")) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) -> {
                    try {
                        // With the "picture" field requested, the Graph reply carries the image
                        // URL under picture.data.url.
                        final String imageUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");
                        Target target = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                // Picasso keeps only a weak reference to a Target, so this one
                                // goes through MediaImageHandler.hold before loading, and both
                                // callbacks remove it from pendingTargets.
                                MediaImageHandler.pendingTargets.remove(this);
                                MediaImageHandler handler = new MediaImageHandler(FacebookSdk.getApplicationContext());
                                String image_path = handler.storeImage(bitmap);
                                // When storeImage returns null the user keeps its empty picture;
                                // otherwise the new path is saved back under "MAIN_USER".
                                if (image_path != null) {
                                    user.picture = image_path;
                                    Data.getInstance(FacebookSdk.getApplicationContext()).__set("MAIN_USER", user);
                                }
                            }
                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                MediaImageHandler.pendingTargets.remove(this);
                            }
                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }
                        };
                        Picasso.get().load(imageUrl).into(MediaImageHandler.hold(target));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
                Bundle parameters = new Bundle();
                // Only the picture field is asked for, which is all the callback reads.
                parameters.putString("fields", "picture");
                request.setParameters(parameters);
                request.executeAsync();
            }
        }
    }
}
