/*
 * Drives profile creation, editing, deletion and the restore after a new sign-in through the real
 * activities under Robolectric, then checks the outcome in both the Firestore profiles collection
 * and the local list kept by SharedPreferencesHelper. Each test starts from a reset, signed-in app
 * with a contacts provider registered and the contacts permission granted, so the new-profile
 * sheet can pick a contact. The helpers document and local look a profile up by id in each store,
 * and existing seeds both stores with a matching pair so edits and deletes have something to act
 * on. Tests act by clicks and dialog buttons, then wait with waitFor before asserting.
 */
package com.raltenex.rouge;

import static com.raltenex.rouge.AppTestSupport.follow;
import static com.raltenex.rouge.AppTestSupport.startFromRoute;
import static com.raltenex.rouge.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;


import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.raltenex.rouge.DatabaseHandler.SharedPreferencesHelper;
import com.raltenex.rouge.Fragments.BottomSheets.BottomSheetNewProfileFragment;
import com.raltenex.rouge.Objects.Profile.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A profile created, edited and deleted on the Firestore and Storage stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    private Application app;
    /**
     * Firebase user id returned by signIn; it is written into seeded documents and expected on
     * created ones.
     */
    private String uid;

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        // Sign-in comes after the reset, so the uid belongs to this test's session.
        uid = AppTestSupport.signIn();
        // Registers ContactsStub under the contacts authority, so the contact Uris handed back by
        // pickContact resolve to its rows when the sheet reads them.
        Robolectric.setupContentProvider(ContactsStub.class, "com.android.contacts");
        // Granted up front so picking a contact is not held back by a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /**
     * Reads the whole profiles collection and returns the first document whose id field matches,
     * or fails with the id as message. It matches the stored id field, not the document key, which
     * is why existing writes the key into that field.
     */
    private static Profile document(String id) {
        for (QueryDocumentSnapshot document : FirebaseFirestore.getInstance().collection("profiles").get().getResult()) {
            Profile profile = document.toObject(Profile.class);
            if (profile.id.equals(id)) {
                return profile;
            }
        }
        throw new AssertionError(id);
    }

    /**
     * Unlike document, returns null when nothing matches, so waitFor conditions can poll for an
     * entry to appear or disappear; calling equals on the argument keeps a stored null id from
     * throwing.
     */
    private Profile local(String id) {
        for (Profile profile : new SharedPreferencesHelper(app).getProfiles()) {
            if (id.equals(profile.id)) {
                return profile;
            }
        }
        return null;
    }

    /**
     * The same tag also holds other sheets, such as the profile detail sheet opened in edit, so
     * this waits until it holds the new-profile sheet before casting.
     */
    private static BottomSheetNewProfileFragment sheet(MainActivity main) {
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment") instanceof BottomSheetNewProfileFragment);
        return (BottomSheetNewProfileFragment) main.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment");
    }

    /**
     * Clicks save and compares the latest toast with the given string resource, which tells which
     * missing or invalid field the sheet reported.
     */
    private static void save(View sheet, int toast) {
        sheet.findViewById(R.id.save_profile).performClick();
        // With an always-true condition, waitFor only lets queued work run before the toast is
        // read.
        waitFor(() -> true);
        assertEquals(RuntimeEnvironment.getApplication().getString(toast), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the contact button, checks that an ACTION_PICK intent was started for a result, and
     * answers it with RESULT_OK and the contact Uri as data.
     */
    private static void pickContact(MainActivity main, View sheet, Uri contact) {
        sheet.findViewById(R.id.get_contact).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        waitFor(() -> true);
    }

    /** An existing profile, as the new-profile sheet leaves it: a document and a local entry. */
    private String existing(String name, String phone) {
        // Period 28 and status 2 are the values the edit test later changes or expects to keep.
        Map<String, Object> fields = new HashMap<>();
        fields.put("name", name);
        fields.put("phone", phone);
        fields.put("period", 28);
        fields.put("age", 30);
        fields.put("last_menses", "01-12-2026");
        fields.put("uid", uid);
        fields.put("status", 2);
        // add returns a generated key; the follow-up update stores that key in the id field, which
        // document and the app look profiles up by.
        String id = FirebaseFirestore.getInstance().collection("profiles").add(fields).getResult().getId();
        FirebaseFirestore.getInstance().collection("profiles").document(id).update("id", id);
        // The local entry is built from the document read back after the update, so it carries the
        // id and matches the stored fields.
        new SharedPreferencesHelper(app).addProfile(document(id));
        return id;
    }

    /**
     * Walks the order in which save rejects the sheet: contact first, then age, cycle, last menses
     * date and finally a number already in use. Each field is filled only after its message shows.
     */
    @Test
    public void theNewProfileSheetAsksForEachFieldThenSavesEverywhere() {
        // This profile owns the first contact's number, so saving with that contact is refused as
        // a duplicate.
        existing("Ada", "0600000001");
        MainActivity main = (MainActivity) startFromRoute();
        main.findViewById(R.id.add_profile).performClick();
        View sheet = sheet(main).getView();

        save(sheet, R.string.selectionner_le_contact);
        pickContact(main, sheet, ContactsStub.ADA);
        save(sheet, R.string.entrez_l_age);
        // Accepting the age dialog without a change gives the age later stored as 21.
        sheet.findViewById(R.id.pick_age).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        ((SeekBar) sheet.findViewById(R.id.seekBar)).setProgress(0);
        // Progress 0 counts as no cycle; progress 30 then passes and is later stored as period 30.
        save(sheet, R.string.entrez_la_periode_du_cycle);
        ((SeekBar) sheet.findViewById(R.id.seekBar)).setProgress(30);
        save(sheet, R.string.selectionnez_la_derniere_date_des_regles);
        sheet.findViewById(R.id.pick_last_menses_date).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 11 is December and the stored date is expected as
        // 3-12-2026, with no leading zero on the day.
        datePicker.updateDate(2026, 11, 3);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // Every field is now set, so only the number clash with the seeded profile blocks the
        // save.
        save(sheet, R.string.un_dossier_existe_deja_avec_ce_numero);

        // A second pick replaces the first contact; the label shows the name, a colon and the
        // number, while the document later lists the contact's numbers in phones.
        pickContact(main, sheet, ContactsStub.BEA);
        assertEquals("Bea: 0700000002", ((TextView) sheet.findViewById(R.id.contact)).getText().toString());
        // Clicking cat before saving is followed by status 3 on the new document, against 2 on the
        // seeded one.
        sheet.findViewById(R.id.cat).performClick();
        sheet.findViewById(R.id.save_profile).performClick();
        // The main screen opens (after the contact picks, which have no component) once the new
        // profile is in the local list.
        for (int i = 0; i < 100 && shadowOf(main).peekNextStartedActivity().getComponent() == null; i++) {
            // One task per pass, at most 100, so a start that never comes ends at the count check
            // instead of looping forever.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Two entries: the seeded one at index 0 and the new one, read below at index 1.
        assertEquals(2, new SharedPreferencesHelper(app).getProfiles().size());
        waitFor(() -> true);

        Profile saved = new SharedPreferencesHelper(app).getProfiles().get(1);
        Profile document = document(saved.id);
        // Age and period are turned into strings to fit one list, and the document's id field must
        // equal the local entry's id.
        assertEquals(List.of("Bea", "0700000002", "21", "30", "3-12-2026", uid, saved.id),
                List.of(document.name, document.phone, "" + document.age, "" + document.period, document.last_menses, document.uid, document.id));
        assertEquals(3, document.status);
        assertEquals(2, document.phones.size());
        assertTrue(document.phones.containsAll(List.of("0600000002", "0700000002")));
        assertEquals("Bea", saved.name);
        // The picture lands at images/<uid>/<profile id> under the directory named by the
        // firebase.storage.dir property, and online_picture holds that id.
        assertTrue(new File(System.getProperty("firebase.storage.dir"), "images/" + uid + "/" + saved.id).isFile());
        assertEquals(saved.id, document.online_picture);

        // Following the started MainActivity shows the new profile as a row on page 1.
        MainActivity next = (MainActivity) follow(shadowOf(main).getNextStartedActivity());
        MainScreenTest.row(MainScreenTest.page(next, 1).getView(), "Bea");
    }

    /**
     * Same flow without a seeded profile, but the cached contact picture is deleted before save:
     * the profile is still stored, with an empty online_picture.
     */
    @Test
    public void aProfileIsSavedThoughItsPictureFailsToUpload() {
        MainActivity main = (MainActivity) startFromRoute();
        main.findViewById(R.id.add_profile).performClick();
        View sheet = sheet(main).getView();
        pickContact(main, sheet, ContactsStub.BEA);
        sheet.findViewById(R.id.pick_age).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // Accepting the picker without changing it keeps its preset date, which is enough to pass
        // validation.
        sheet.findViewById(R.id.pick_last_menses_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // The contact's photo is gone by the time it is uploaded.
        assertTrue(new File(app.getCacheDir(), "tempPicture.jpg").delete());
        sheet.findViewById(R.id.save_profile).performClick();
        // A started screen marks the save as finished.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        // No seeded profile here, so the new one is at index 0.
        Profile saved = new SharedPreferencesHelper(app).getProfiles().get(0);
        assertEquals("Bea", document(saved.id).name);
        assertEquals("", document(saved.id).online_picture);
    }

    /**
     * Opens the profile's detail sheet from its row, then the edit button, and checks the
     * new-profile sheet is in edit mode: edit title, last menses date from the local entry,
     * panther tinted as selected. Only the cycle is changed; returns the MainActivity started
     * after saving, so another edit can run on it.
     */
    private MainActivity edit(MainActivity main, String name, int cycle) {
        MainScreenTest.row(MainScreenTest.page(main, 1).getView(), name).findViewById(R.id.container).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment") != null);
        main.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment").getView().findViewById(R.id.imageView4).performClick();
        View sheet = sheet(main).getView();
        assertEquals(app.getString(R.string.modification_du_profil), ((TextView) sheet.findViewById(R.id.title)).getText().toString());
        // local(idOf(name)) fails first if the name is unknown.
        assertEquals(local(idOf(name)).last_menses, ((TextView) sheet.findViewById(R.id.text3)).getText().toString());
        assertEquals(app.getColor(R.color.colorPrimary), sheet.findViewById(R.id.panther).getBackgroundTintList().getDefaultColor());
        ((SeekBar) sheet.findViewById(R.id.seekBar)).setProgress(cycle);
        sheet.findViewById(R.id.save_profile).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return (MainActivity) follow(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Linear search by name; the first match wins, so with duplicate names the earliest entry is
     * used.
     */
    private String idOf(String name) {
        for (Profile profile : new SharedPreferencesHelper(app).getProfiles()) {
            if (name.equals(profile.name)) {
                return profile.id;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * The second edit runs on the activity returned by the first, checking that each save reaches
     * both stores across restarts.
     */
    @Test
    public void editingTwiceUpdatesTheDocumentAndTheLocalEntry() {
        String id = existing("Ada", "0600000001");
        MainActivity main = edit((MainActivity) startFromRoute(), "Ada", 31);
        // Polls the local list until its period changes; the document is then read directly.
        waitFor(() -> local(id) != null && local(id).period == 31);
        assertEquals(31, document(id).period);
        // The edit leaves the seeded status 2 untouched.
        assertEquals(2, local(id).status);

        edit(main, "Ada", 26);
        waitFor(() -> local(id) != null && local(id).period == 26);
        assertEquals(26, document(id).period);
    }

    /**
     * Deleting marks the document as trash instead of removing it, drops the local entry and
     * restarts MainActivity.
     */
    @Test
    public void deletingTrashesTheDocumentAndRemovesTheLocalCopy() {
        String id = existing("Ada", "0600000001");
        MainActivity main = (MainActivity) startFromRoute();
        MainScreenTest.row(MainScreenTest.page(main, 1).getView(), "Ada").findViewById(R.id.container).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment") != null);
        // imageView3 on the detail sheet asks for confirmation; its positive button carries out
        // the delete.
        main.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment").getView().findViewById(R.id.imageView3).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        // document still finds it, since the document is kept with trash set.
        assertTrue(document(id).trash);
        waitFor(() -> local(id) == null);
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * Clears local data and signs out, then starts twice: first without a token, then with a
     * Facebook token, after which the local list fills again from the stored documents.
     */
    @Test
    public void signingInAgainBringsTheProfilesBack() {
        String id = existing("Ada", "0600000001");
        // Only the local copy is wiped; the Firestore document made by existing remains.
        new SharedPreferencesHelper(app).deleteData();
        FirebaseAuth.getInstance().signOut();
        startFromRoute();
        AccessToken.setCurrentAccessToken(AppTestSupport.token());
        startFromRoute();
        waitFor(() -> local(id) != null);
        assertEquals("Ada", local(id).name);
        // The restored entry is not trashed.
        assertFalse(local(id).trash);
    }
}
