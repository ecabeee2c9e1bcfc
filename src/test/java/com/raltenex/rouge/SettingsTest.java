/*
 * Opens the settings sheet on a signed-in main screen and checks what it shows, each grid item's
 * action, switching language with a restart, and signing out. setUp clears the stored language and
 * opens the sheet; openSettings must run again whenever the activity is replaced, because main and
 * sheet point at the current screen. item finds a grid entry by its visible label, so labels must
 * be given in the language being shown; with no choice stored they are the French ones.
 */
package com.raltenex.rouge;

import static com.raltenex.rouge.AppTestSupport.follow;
import static com.raltenex.rouge.AppTestSupport.startFromRoute;
import static com.raltenex.rouge.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.raltenex.rouge.Adapters.SettingsGridAdapter;
import com.raltenex.rouge.DatabaseHandler.DBHelper;
import com.raltenex.rouge.DatabaseHandler.Data;
import com.raltenex.rouge.DatabaseHandler.SharedPreferencesHelper;
import com.raltenex.rouge.Objects.SettingObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The settings sheet, its items, the language and signing out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    /**
     * main and sheet are always replaced together by openSettings; after a restart the old pair no
     * longer shows anything.
     */
    private MainActivity main;
    private View sheet;

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.signIn();
        // An empty language means no saved choice, so each test starts the same and the codes
        // checked later come only from the dialog.
        Data.getInstance(app).__set("SELECTED_LANGUAGE", "");
        openSettings((MainActivity) startFromRoute());
    }

    private void openSettings(MainActivity activity) {
        main = activity;
        main.findViewById(R.id.settings).performClick();
        // Waits for the fragment under the settings tag before reading its view.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("settings") != null);
        sheet = main.getSupportFragmentManager().findFragmentByTag("settings").getView();
    }

    /**
     * Waits until the grid has exactly four children, then matches each child's label text; a
     * missing label fails with that label as message.
     */
    private View item(String name) {
        RecyclerView grid = sheet.findViewById(R.id.settings_recycleView);
        waitFor(() -> grid.getChildCount() == 4);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i).findViewById(R.id.setting_name)).getText().toString().equals(name)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Collects tab titles in order, so the language is checked through what the screen shows.
     */
    private static List<String> tabs(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /**
     * Checks the header, each item's action and, at the end, the action history row recorded by
     * the clicks.
     */
    @Test
    public void theSheetShowsTheUserAndItsItemsActAndItsCodeIsSaved() {
        waitFor(() -> true);
        // The user name is empty and the picture shows the person drawable.
        assertEquals("", ((TextView) sheet.findViewById(R.id.user_name)).getText().toString());
        waitFor(() -> shadowOf(((android.widget.ImageView) sheet.findViewById(R.id.pp)).getDrawable()).getCreatedFromResId() == R.drawable.ic_baseline_person_24);
        assertEquals("Version: 1.0.11", ((TextView) sheet.findViewById(R.id.version)).getText().toString());
        ArrayList<SettingObject> three = new ArrayList<>(List.of(new SettingObject("share", "a", 0),
                new SettingObject("about", "b", 0), new SettingObject("policy", "c", 0)));
        // The adapter counts only the list it is given: three items give three, against four on
        // the sheet.
        assertEquals(3, new SettingsGridAdapter(main, three, null).getItemCount());
        // Expected links come from Remote Config values, so the test follows whatever values are
        // loaded.
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

        item("Inviter des amis").performClick();
        Intent invite = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, invite.getAction());
        // The chooser wraps a share intent whose text is the description, a newline, then the
        // download label followed directly by the store URL.
        assertEquals(app.getString(R.string.rouge_short_description) + "\n" + app.getString(R.string.telechargez_ici) + config.getString("playstore_app_url"),
                ((Intent) invite.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        item("À propos").performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals(Uri.parse(config.getString("about")), about.getData());

        item("Politique de confidentialité").performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment") != null);
        View policy = main.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment").getView();
        // The policy opens under the shared sheet tag, with its container hidden.
        assertEquals(View.GONE, policy.findViewById(R.id.container).getVisibility());

        sheet.findViewById(R.id.gift_button).performClick();
        Intent contribute = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse(config.getString("contribution_page")), contribute.getData());
        waitFor(() -> true);
        // The clicks are recorded in action_history with object type settings; the code is checked
        // only against its pattern.
        try (Cursor cursor = new DBHelper(app).getReadableDatabase().rawQuery("SELECT object_type, code FROM action_history", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("settings", cursor.getString(0));
            assertTrue(cursor.getString(1).matches("0+Cx?S"));
        }
    }

    /** Picks the language in the dialog, or with null leaves the stored one checked, then OK. */
    private void chooseLanguage(String language) {
        // The label is read from resources so it matches whichever language is current.
        item(app.getString(R.string.langue)).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (language != null) {
            ArrayList<View> choice = new ArrayList<>();
            // Finds the radio button by its visible text and checks the first match.
            dialog.getWindow().getDecorView().findViewsWithText(choice, language, View.FIND_VIEWS_WITH_TEXT);
            ((RadioButton) choice.get(0)).setChecked(true);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // OK restarts through Route, which then starts MainActivity; settings are reopened on that
        // new screen so the next call sees it.
        Intent route = shadowOf(main).getNextStartedActivity();
        assertEquals(Route.class.getName(), route.getComponent().getClassName());
        Route restarted = (Route) follow(route);
        openSettings((MainActivity) follow(shadowOf(restarted).getNextStartedActivity()));
    }

    /**
     * After English, both the stored code and the tab titles change; OK with the choice left alone
     * keeps en, and French switches back. The first tab reads Blog in both languages.
     */
    @Test
    public void choosingALanguageRestartsInIt() {
        chooseLanguage("English");
        assertEquals("en", Data.getInstance(app).__get("SELECTED_LANGUAGE", Data.dataStringType));
        assertEquals(List.of("Blog", "Today", "Tomorrow", "After tomorrow", "Choose a date"), tabs(main));
        chooseLanguage(null);
        assertEquals("en", Data.getInstance(app).__get("SELECTED_LANGUAGE", Data.dataStringType));

        chooseLanguage("Français");
        assertEquals("fr", Data.getInstance(app).__get("SELECTED_LANGUAGE", Data.dataStringType));
        assertEquals(List.of("Blog", "Aujourd'hui", "Demain", "Après-demain", "Choisir une date"), tabs(main));
    }

    /**
     * A profile is stored first, so the empty list afterwards shows sign-out cleared it; sign-out
     * also ends the Firebase session and opens LoginActivity.
     */
    @Test
    public void signingOutClearsTheProfilesAndOpensTheSignIn() {
        new SharedPreferencesHelper(app).addProfile(MainScreenTest.profile("p-ada", "Ada", "0600000001", 3));
        sheet.findViewById(R.id.signOut).performClick();
        waitFor(() -> true);
        assertTrue(new SharedPreferencesHelper(app).getProfiles().isEmpty());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
