/*
 * Exercises app code directly rather than through screens: the database helper, the image handler,
 * user registration, the preferences files and logout, each under Robolectric. Every test begins
 * from AppTestSupport.resetApp in setUp. The count helper checks database effects by running raw
 * SQL and counting the rows. Tests that reach the network point the app at a local HttpServer from
 * AppTestSupport.server, which records each request into a list the test reads. They stop that
 * server in a finally block, so a failed assertion does not leave the port open.
 */
package com.raltenex.rouge;

import static com.raltenex.rouge.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.raltenex.rouge.DatabaseHandler.Config;
import com.raltenex.rouge.DatabaseHandler.DBHelper;
import com.raltenex.rouge.DatabaseHandler.Data;
import com.raltenex.rouge.Fragments.BottomSheets.NotificationChannelFactory;
import com.raltenex.rouge.Objects.Profile.Profile;
import com.raltenex.rouge.Objects.User;
import com.raltenex.rouge.RemoteOperations.ServerOperations;
import com.raltenex.rouge.Utils.MediaImageHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The calls that no screen makes, which work when called. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    private Application app;

    @Before
    public void setUp() {
        // The reset runs before anything else touches the app, so each test starts from the state
        // resetApp leaves.
        AppTestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns how many rows the query yields. The SQL runs as given with no bound arguments, and
     * the try block closes the cursor even when counting throws.
     */
    private static int count(DBHelper db, String sql) {
        try (Cursor cursor = db.getReadableDatabase().rawQuery(sql, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void theDatabaseKeepsProfilesTheirOtherPhonesAndSettings() {
        DBHelper db = new DBHelper(app);
        // Borrows MainScreenTest's builder: a null id and a 28-day cycle whose menses began three
        // days ago.
        Profile profile = MainScreenTest.profile(null, "Ada", "0600000001", 3);
        // Three numbers, the first of which is also the profile's own phone.
        profile.phones = new ArrayList<>(List.of("0600000001", "0700000001", "0800000001"));
        long id = db.insertProfile(profile);
        // A second insert of the same profile is refused with -1.
        assertEquals(-1, db.insertProfile(profile));
        assertEquals(1, count(db, "SELECT * FROM profiles_meta WHERE meta_value = '0700000001' AND profile_id = " + id));
        // Two phone rows are expected for the three listed numbers, one of which repeats the
        // profile's own phone.
        assertEquals(2, count(db, "SELECT * FROM profiles_meta WHERE meta_name = 'phone' AND profile_id = " + id));

        // Deleting only marks the row as trash. The later permanent delete removes the profile and
        // every meta row, so the two counts sum to zero.
        assertTrue(db.deleteProfile((int) id));
        assertEquals(1, count(db, "SELECT * FROM profiles WHERE trash = 1"));
        db.deleteProfilePermanently((int) id);
        assertEquals(0, count(db, "SELECT * FROM profiles") + count(db, "SELECT * FROM profiles_meta"));

        // Saving the same setting name twice is expected to leave two rows rather than one updated
        // row.
        db.saveSetting("lang", "fr");
        db.saveSetting("lang", "en");
        assertEquals(2, count(db, "SELECT * FROM settings WHERE setting_name = 'lang'"));
    }

    @Test
    public void picturesAreStoredAsFilesAndShown() {
        MediaImageHandler images = new MediaImageHandler(app);
        // A 6-by-3 bitmap is stored under a PP- name. decodeFile then writes a separate IMG- file,
        // and gives null for a file that does not exist.
        String stored = images.storeImage(Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888));
        assertTrue(new File(stored).getName().startsWith("PP-"));
        String decoded = images.decodeFile(new File(stored));
        assertTrue(new File(decoded).getName().startsWith("IMG-") && new File(decoded).isFile());
        assertNull(images.decodeFile(new File(app.getCacheDir(), "none.jpg")));

        User user = new User();
        user.picture = stored;
        ImageView view = new ImageView(app);
        // A width of 6 shows that the stored bitmap itself was put in the view.
        user.displayPicture(view);
        assertEquals(6, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        // The channel's id is the first argument passed to create.
        assertEquals("rouge", NotificationChannelFactory.create("rouge", "Rouge", NotificationManager.IMPORTANCE_DEFAULT).getId());
    }

    @Test
    public void downloadedPicturesAreStoredThoughACollectionRunsAtOnce() throws Exception {
        AppTestSupport.startFromRoute();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real PNG of the same 6-by-3 size is the body the local server answers with.
        Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = AppTestSupport.server(png.toByteArray(), new ArrayList<>());
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ada.png";
            DBHelper db = new DBHelper(app);
            Profile profile = MainScreenTest.profile(null, "Ada", "0600000001", 3);
            // The database id is put on the profile so the download can update that row.
            profile.id = String.valueOf(db.insertProfile(profile));

            // Two downloads are started and their handlers are not kept anywhere. The collection
            // requested next runs while both are in flight. The wait below checks that both still
            // finish: the profile row gains the URL as online_picture, and exactly one PP- user
            // image appears in files/Images.
            new MediaImageHandler(app).saveFromUrl(profile, url);
            new MediaImageHandler(app).saveFromUrl(url + "?user", MediaImageHandler.USER_IMAGE_PREFIX);
            System.gc();
            File folder = new File(app.getFilesDir(), "Images");
            waitFor(() -> count(db, "SELECT * FROM profiles WHERE online_picture = '" + url + "'") == 1
                    && folder.list((dir, name) -> name.startsWith("PP-")).length == 1);
            // The profile's picture column names an existing file whose name begins with the
            // profile's name.
            try (Cursor row = db.getReadableDatabase().rawQuery("SELECT picture FROM profiles", null)) {
                row.moveToFirst();
                assertTrue(new File(row.getString(0)).getName().startsWith("Ada-") && new File(row.getString(0)).isFile());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aUserRegistersOnceToBothServers() throws Exception {
        List<String> requests = new ArrayList<>();
        // Every request gets this body: a true status, a user whose ID is 77, and one profile,
        // Ada.
        HttpServer server = AppTestSupport.server("{\"status\":true,\"user\":{\"data\":{\"ID\":\"77\"}},\"datas\":{\"profiles\":[{\"name\":\"Ada\","
                + "\"phone\":\"0600000001\",\"age\":30,\"period\":28,\"picture\":\"\",\"last_menses\":\"01-12-2026\"}]}}", requests);
        try {
            String host = "http://127.0.0.1:" + server.getAddress().getPort();
            // Both the API and the blog REST base URLs point at the local server, under /api and
            // /icare.
            Config.getInstance(app).__set(Config.CONFIG_JSON, "{\"version\":1,\"api\":{\"url\":\"" + host + "/api\"},\"blog\":{\"rest_api\":\"" + host + "/icare\"}}");
            // The operations object is created only after the config above is in place.
            ServerOperations.getInstance(app);
            User user = new User();
            user.facebook_id = "4242";
            user.facebook_token = "facebook-token";

            // Initialising the user sends two requests: the Facebook id and token to /api/user,
            // and a new-user request to /icare/user/new with the Facebook id as login. The wait
            // holds until both arrive and the ID 77 from the reply is saved, both on its own and
            // on the stored main user.
            user.__init(app);
            waitFor(() -> requests.size() == 2 && "77".equals(Data.getInstance(app).__get("I_CARE_ID", Data.dataStringType)));
            assertEquals("77", ((User) Data.getInstance(app).__get(Data.MAIN_USER, User.class)).i_care_id);
            // The profile in the reply's datas is written to the local database.
            waitFor(() -> count(new DBHelper(app), "SELECT * FROM profiles WHERE name = 'Ada' AND phone = '0600000001'") == 1);
            assertTrue(requests.stream().anyMatch(request -> request.startsWith("POST /api/user\n")
                    && request.endsWith("\n{\"facebook_id\":\"4242\",\"facebook_token\":\"facebook-token\"}")));
            assertTrue(requests.stream().anyMatch(request -> request.startsWith("POST /icare/user/new\n") && request.contains("\"login\":\"4242\"")));

            // Registering again sends nothing more, so the recorded requests stay at two.
            user.registerToICare(app);
            waitFor(() -> true);
            assertEquals(2, requests.size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void eachPreferencesObjectKeepsToItsOwnFile() {
        // A Data object with its own preferences name is written next to a fresh Config. Neither
        // write may change what the shared Data and Config instances read.
        Data other = new Data(app, "OTHER_PREFERENCES");
        other.__set(Data.TOKEN, "other");
        new Config(app).__set(Config.CONFIG_JSON, "{}");
        assertEquals("other", other.__get(Data.TOKEN, Data.dataStringType));
        // The default Data instance still reads an empty token, so the other file's write did not
        // reach it.
        assertEquals("", Data.getInstance(app).__get(Data.TOKEN, Data.dataStringType));
        // getInstance reads what a separately built Config wrote, so both use one file.
        assertEquals("{}", Config.getInstance(app).__get(Config.CONFIG_JSON, Config.dataStringType));
    }

    @Test
    public void loggingOutClearsTheLocalDataAfterConfirmation() {
        AppTestSupport.startFromRoute();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A logged-in flag, a database file created by saving a setting, and a stored main user
        // with an empty picture give logout something to clear.
        Data.getInstance(app).__set(Data.IS_USER_LOGGED_IN, true);
        new DBHelper(app).saveSetting("lang", "fr");
        User user = new User();
        user.picture = "";
        Data.getInstance(app).__set(Data.MAIN_USER, user);
        // With the user's picture empty, the profile-picture call is expected to leave
        // HAS_AT_LEAST_ONE_PROFILE reading true.
        new ServerOperations(app).getProfilePicture();
        assertTrue(Data.getInstance(app).__get(Data.HAS_AT_LEAST_ONE_PROFILE, true));

        // Logout only asks first. Pressing the positive button of the dialog it shows is what
        // clears the data.
        user.logout(screen);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);

        // The flag is read with true as the default, so false here means it was written false, not
        // just removed.
        assertFalse(Data.getInstance(app).__get(Data.IS_USER_LOGGED_IN, true));
        // The database file itself is deleted, and the login screen is started again while this
        // one finishes.
        assertFalse(app.getDatabasePath(DBHelper.DATABASE_NAME).exists());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
