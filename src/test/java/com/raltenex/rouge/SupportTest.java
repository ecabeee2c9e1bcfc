/*
 * Exercises ServerOperations and the Profile parcel code directly, without screens. The upload
 * test points the stored config at a local HTTP server that records each request, stores a user
 * token and a profile row, then checks that exactly one multipart POST was made and that the
 * answered url is written to the profiles table. The config test checks that the config with the
 * expected API url gets stored and that the progress bar and content view swap visibility. The
 * parcel test round-trips a profile with two actions.
 */
package com.raltenex.rouge;

import static com.raltenex.rouge.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.view.View;
import android.widget.ProgressBar;

import com.facebook.FacebookSdk;
import com.raltenex.rouge.DatabaseHandler.Config;
import com.raltenex.rouge.DatabaseHandler.DBHelper;
import com.raltenex.rouge.DatabaseHandler.Data;
import com.raltenex.rouge.Objects.Profile.Profile;
import com.raltenex.rouge.Objects.Profile.ProfileAction.ProfileAction;
import com.raltenex.rouge.Objects.User;
import com.raltenex.rouge.RemoteOperations.ServerOperations;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The support classes, through the app's own callers. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    private Application app;

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void uploadPicturesSendsOneMultipartPostAndStoresTheAnsweredUrl() throws Exception {
        List<String> requests = new ArrayList<>();
        // The answer carries the url the test then expects in the profile row; requests collects
        // each received request as text.
        HttpServer server = AppTestSupport.server("{\"status\":true,\"datas\":{\"url\":\"https://media.example/ada.png\"}}", requests);
        try {
            // Points the api url at the local server's port, so the upload goes to /api/media
            // there.
            Config.getInstance(app).__set(Config.CONFIG_JSON,
                    "{\"version\":1,\"api\":{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/api\"}}");
            User user = new User();
            user.token = "user-token";
            // The token on the main user is sent as the token form field.
            Data.getInstance(app).__set(Data.MAIN_USER, user);

            File picture = new File(app.getFilesDir(), "ada.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                // A real 4×4 PNG is written, so the uploaded bytes begin with the PNG signature
                // matched below.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Profile profile = new Profile();
            profile.name = "Ada";
            profile.phone = "0600000001";
            profile.last_menses = "01-12-2026";
            // serverId is sent as the id form field.
            profile.serverId = "server-7";
            profile.picture = picture.getPath();
            DBHelper dbHelper = new DBHelper(app);
            // The row id from insertProfile becomes profile.id, the key onlinePicture queries.
            profile.id = String.valueOf(dbHelper.insertProfile(profile));

            ServerOperations.getInstance(app).uploadPictures(profile);
            // Polls the row until the answered url is stored.
            waitFor(() -> "https://media.example/ada.png".equals(onlinePicture(dbHelper, profile.id)));

            assertEquals(1, requests.size());
            String request = requests.get(0);
            // The recorded text starts with method and path, then the content type with its
            // boundary; the image part's filename must be digits followed by .png.
            assertTrue(request.startsWith("POST /api/media\nmultipart/form-data;boundary="));
            assertTrue(request.contains("name=\"token\"\r\n\r\nuser-token\r\n"));
            assertTrue(request.contains("name=\"id\"\r\n\r\nserver-7\r\n"));
            assertTrue(request.matches("(?s).*name=\"image\"; filename=\"\\d+\\.png\"\r\nContent-Type: image/png\r\n\r\n\u0089PNG.*"));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Returns null when the row is missing, so a waitFor on it keeps polling.
     */
    private static String onlinePicture(DBHelper dbHelper, String id) {
        try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT online_picture FROM profiles WHERE id = ?", new String[]{id})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void downloadConfigFileOfflineStoresTheBundledConfigAndShowsTheView() throws Exception {
        // downloadConfigFile runs with the Facebook SDK initialised; the check avoids initialising
        // it twice.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(app);
        }
        ProgressBar progressBar = new ProgressBar(app);
        View content = new View(app);
        // Content starts invisible, so seeing it visible afterwards shows the call changed it.
        content.setVisibility(View.INVISIBLE);

        ServerOperations.getInstance(app).downloadConfigFile(progressBar, content);
        waitFor(() -> !Config.getInstance(app).__get(Config.CONFIG_JSON, Config.dataStringType).isEmpty());

        assertEquals("https://api.example/api", Config.getInstance(app).__get().getJSONObject("api").getString("url"));
        // The progress bar ends invisible once the config is stored.
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    @Test
    public void profileWithActionsSurvivesAParcel() {
        Profile profile = new Profile();
        profile.name = "Ada";
        // date is a boxed Long, so the copy is compared with a Long.
        profile.date = 1_700_000_000_000L;
        profile.profileActions = new ArrayList<>();
        // Two actions with different codes; checking the second confirms their order survives.
        for (String code : new String[]{"0000000xV", "000000CxS"}) {
            ProfileAction action = new ProfileAction();
            action.setCode(code);
            action.setObject_type("profile");
            profile.profileActions.add(action);
        }
        Parcel parcel = Parcel.obtain();
        profile.writeToParcel(parcel, 0);
        // Rewinds before reading, since writing leaves the position at the end of the data.
        parcel.setDataPosition(0);

        Profile copy = Profile.CREATOR.createFromParcel(parcel);

        assertEquals("Ada", copy.name);
        assertEquals(Long.valueOf(1_700_000_000_000L), copy.date);
        assertEquals(2, copy.profileActions.size());
        assertEquals("000000CxS", copy.profileActions.get(1).getCode());
        assertEquals("profile", copy.profileActions.get(1).getObject_type());
        // profileMetas was never set and stays null in the copy.
        assertNull(copy.profileMetas);
    }
}
