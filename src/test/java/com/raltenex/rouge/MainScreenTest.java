/*
 * Drives the main screen under Robolectric: the day tabs, a profile's detail sheet, the date
 * preview, a full-size picture from Firebase Storage and the fingerprint lock. setUp resets the
 * app, signs in and stores two profiles, Ada three days and Bea sixteen days into a 28-day cycle.
 * Expected texts and icons come from calling Profile.statusDescription and StatusDescription on
 * the stored profiles for the same day, so the screens are checked against the model rather than
 * against fixed strings. The page, rows and row helpers wait for the pager fragment and every list
 * row to be bound before reading them.
 */
package com.raltenex.rouge;

import static com.raltenex.rouge.AppTestSupport.follow;
import static com.raltenex.rouge.AppTestSupport.startFromRoute;
import static com.raltenex.rouge.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.storage.FirebaseStorage;
import com.raltenex.rouge.DatabaseHandler.DBHelper;
import com.raltenex.rouge.DatabaseHandler.SharedPreferencesHelper;
import com.raltenex.rouge.Fragments.BottomSheets.BottomSheetFragmentProfileDetail;
import com.raltenex.rouge.Fragments.FragmentActivity;
import com.raltenex.rouge.Objects.Profile.Profile;
import com.raltenex.rouge.Objects.StatusDescription;
import com.raltenex.rouge.Utils.FingerprintHandler;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** The day tabs, a profile's detail, the date preview, the picture, the lock. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;
    /**
     * The signed-in user's id, which places stored pictures under images/<uid>/.
     */
    private String uid;

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        uid = AppTestSupport.signIn();
        SharedPreferencesHelper profiles = new SharedPreferencesHelper(app);
        // Ada is stored first, which the detail test relies on when it reads index 0.
        profiles.addProfile(profile("p-ada", "Ada", "0600000001", 3));
        profiles.addProfile(profile("p-bea", "Bea", "0600000002", 16));
    }

    /**
     * Builds a profile with a 28-day cycle whose last menses began the given number of days before
     * today, formatted dd-MM-yyyy; on 10 June, 3 gives 07-06 of that year. The id may be null, as
     * CallsTest passes it.
     */
    static Profile profile(String id, String name, String phone, int daysSinceLastMenses) {
        Profile profile = new Profile();
        profile.id = id;
        profile.name = name;
        profile.phone = phone;
        profile.period = 28;
        profile.age = 30;
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -daysSinceLastMenses);
        profile.last_menses = new SimpleDateFormat("dd-MM-yyyy").format(start.getTime());
        return profile;
    }

    /** What Profile.statusDescription and StatusDescription give for a profile on a day. */
    private String[] expected(String id, int daysFromToday) throws Exception {
        // Finds the stored profile by id and dates it today plus the offset. It returns the status
        // text and the mode icon resource id as text, the same pair that rows reads off a row. An
        // unknown id fails the test.
        for (Profile profile : new SharedPreferencesHelper(app).getProfiles()) {
            if (profile.id.equals(id)) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DATE, daysFromToday);
                profile.date = day.getTimeInMillis();
                HashMap<String, String> status = profile.statusDescription(app);
                return new String[]{new StatusDescription(app, status).getText(), status.get("mode_icon")};
            }
        }
        throw new AssertionError(id);
    }

    static Fragment page(MainActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        // The page's fragment may not exist until after the switch, so this waits for it under the
        // tag the pager adapter gives it: android:switcher:, then the pager id and the position.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position) != null);
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** The rows of a profile list, by name: {status text, mode icon resource}. */
    private static HashMap<String, String[]> rows(View root) {
        RecyclerView list = root.findViewById(R.id.list_item);
        // Rows are read only once every adapter item has a child view, so a partly bound list is
        // never read. Because rows are keyed by name, a repeated name would keep only the last
        // row.
        waitFor(() -> list.getChildCount() == list.getAdapter().getItemCount());
        HashMap<String, String[]> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ImageView mode = row.findViewById(R.id.imageView3);
            rows.put(((TextView) row.findViewById(R.id.name)).getText().toString(), new String[]{
                    ((TextView) row.findViewById(R.id.description)).getText().toString(),
                    String.valueOf(shadowOf(mode.getDrawable()).getCreatedFromResId())});
        }
        return rows;
    }

    static View row(View root, String name) {
        RecyclerView list = root.findViewById(R.id.list_item);
        waitFor(() -> list.getChildCount() == list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        // If no visible row has that name, the test fails.
        throw new AssertionError(name);
    }

    @Test
    public void dayTabsListTheProfilesWithTheirStatusForThatDay() throws Exception {
        MainActivity main = (MainActivity) startFromRoute();
        TabLayout tabs = main.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // The tab order fixes the page positions used below: 1 is today, 2 is tomorrow and 4 is
        // choose a date.
        assertEquals(List.of("Blog", "Aujourd'hui", "Demain", "Après-demain", "Choisir une date"), titles);

        View today = page(main, 1).getView();
        HashMap<String, String[]> rows = rows(today);
        assertEquals(2, rows.size());
        // Arrays lack value equality, so each pair is wrapped in a list to compare the contents.
        assertEquals(List.of(expected("p-ada", 0)), List.of(rows.get("Ada")));
        assertEquals(List.of(expected("p-bea", 0)), List.of(rows.get("Bea")));
        // Both are recommended today (Ada's menses ended, Bea's fertile window is over): the card shows one.
        assertEquals(View.VISIBLE, today.findViewById(R.id.cardView).getVisibility());
        // The card names one recommended profile, and its text must equal that profile's row text.
        String recommended = ((TextView) today.findViewById(R.id.textView)).getText().toString();
        assertEquals(rows.get(recommended)[0], ((TextView) today.findViewById(R.id.textViewddvqd)).getText().toString());

        HashMap<String, String[]> tomorrow = rows(page(main, 2).getView());
        assertEquals(List.of(expected("p-ada", 1)), List.of(tomorrow.get("Ada")));
        assertEquals(List.of(expected("p-bea", 1)), List.of(tomorrow.get("Bea")));

        // The by-date fragment parses its argument into date once commitNow has attached it.
        FragmentActivity byDate = FragmentActivity.newInstance("24-12-2026");
        main.getSupportFragmentManager().beginTransaction().add(byDate, null).commitNow();
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").parse("24-12-2026"), byDate.date);
    }

    @Test
    public void aDayWithNoRecommendedProfileSaysSo() {
        // The only profile is one day into its cycle and is not recommended today, so the card
        // hides and the no-recommendation view shows.
        new SharedPreferencesHelper(app).saveProfiles(List.of(profile("p-cleo", "Cleo", "0600000003", 1)));
        MainActivity main = (MainActivity) startFromRoute();
        View today = page(main, 1).getView();
        assertEquals(View.GONE, today.findViewById(R.id.cardView).getVisibility());
        assertEquals(View.VISIBLE, today.findViewById(R.id.no_recommendation).getVisibility());
    }

    @Test
    public void aProfileOpensItsDetailWhoseCardsCallAndMessage() throws Exception {
        MainActivity main = (MainActivity) startFromRoute();
        // Clicking the row's container opens the detail sheet under the tag
        // add_photo_dialog_fragment.
        row(page(main, 1).getView(), "Ada").findViewById(R.id.container).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment") != null);
        View detail = ((BottomSheetFragmentProfileDetail) main.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment")).getView();

        assertEquals("Ada", ((TextView) detail.findViewById(R.id.upText)).getText().toString());
        assertEquals(expected("p-ada", 0)[0], ((TextView) detail.findViewById(R.id.bottomText)).getText().toString());
        // The message starts with the probable-period phrase; what follows it is not checked.
        assertTrue(((TextView) detail.findViewById(R.id.message)).getText().toString().startsWith(app.getString(R.string.probablement_en_periode_des_le)));
        Profile ada = new SharedPreferencesHelper(app).getProfiles().get(0);
        // Ada is dated now, so her fertile window is the one the sheet's calendar shows today. Its
        // first day must be the first selected date.
        ada.date = System.currentTimeMillis();
        CalendarPickerView calendar = detail.findViewById(R.id.calendar);
        assertEquals(day(ada.fecundityPeriod().get(0)), day(calendar.getSelectedDates().get(0)));
        // A short cycle's fertile window begins before its last period.
        Profile shortCycle = profile("p-cleo", "Cleo", "0600000003", 3);
        shortCycle.period = 15;
        shortCycle.date = System.currentTimeMillis();
        shortCycle.statusDescription(app);
        BottomSheetFragmentProfileDetail.newInstance(shortCycle).show(main.getSupportFragmentManager(), "short cycle");
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("short cycle") != null);
        CalendarPickerView shortCalendar = main.getSupportFragmentManager().findFragmentByTag("short cycle").getView().findViewById(R.id.calendar);
        // Dates are compared as dd-MM-yyyy, so the time of day is ignored.
        assertEquals(day(shortCycle.fecundityPeriod().get(0)), day(shortCalendar.getSelectedDates().get(0)));

        // The period card opens a date picker and toasts the add-period text followed by the name.
        detail.findViewById(R.id.cardView2).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        assertEquals(app.getString(R.string.ajouter_une_periode_au_calendrier) + "Ada", ShadowToast.getTextOfLatestToast());

        // With the call permission granted, the call card starts ACTION_CALL on Ada's number.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.cardView).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:0600000001"), call.getData());

        // The message card starts ACTION_SEND with the number in the address extra.
        detail.findViewById(R.id.cardView3).performClick();
        Intent message = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, message.getAction());
        assertEquals("0600000001", message.getStringExtra("address"));
    }

    private static String day(Date date) {
        return new SimpleDateFormat("dd-MM-yyyy").format(date);
    }

    @Test
    public void choosingADatePreviewsItAndRecordsTheViewWhenClosed() throws Exception {
        MainActivity main = (MainActivity) startFromRoute();
        // Setting the picker five days ahead opens a preview dialog, tagged previsualization, that
        // lists both profiles for that day.
        DatePicker picker = page(main, 4).getView().findViewById(R.id.date_picker);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 5);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("previsualization") != null);
        DialogFragment preview = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("previsualization");

        HashMap<String, String[]> rows = rows(preview.getView());
        assertEquals(List.of(expected("p-ada", 5)), List.of(rows.get("Ada")));
        assertEquals(List.of(expected("p-bea", 5)), List.of(rows.get("Bea")));

        // Dismissing records an action_history row. Its code ends in V, and its metas hold the
        // first ten characters of the chosen day's Date.toString text: weekday, month and day of
        // month.
        preview.dismiss();
        waitFor(() -> true);
        try (Cursor cursor = new DBHelper(app).getReadableDatabase().rawQuery("SELECT code, metas FROM action_history", null)) {
            assertTrue(cursor.moveToFirst());
            assertTrue(cursor.getString(0).endsWith("V"));
            assertTrue(cursor.getString(1).contains(day.getTime().toString().substring(0, 10)));
        }
    }

    /** A picture three times as wide as high, stored as the profile's in Storage. */
    private void storePicture(String id) throws Exception {
        // A 60-by-20 PNG is written to the cache and uploaded; the upload is not awaited here.
        File png = new File(app.getCacheDir(), id + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FirebaseStorage.getInstance().getReference().child("images/" + uid + "/" + id).putFile(Uri.fromFile(png));
    }

    @Test
    public void leavingBeforeThePicturesAnswerIsQuiet() throws Exception {
        storePicture("p-ada");
        storePicture("p-bea");
        // Route is started, and the intent it sends is used to build MainActivity, so the
        // controller can later pause, stop and destroy it.
        Intent intent = shadowOf(Robolectric.buildActivity(Route.class).setup().get()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(3);
        // One layout pass binds the new page's rows; their lookups answer after the screen is gone.
        View screen = main.get().getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        // The screen is torn down before the picture lookups answer. The test asserts nothing and
        // passes when their late answers raise nothing.
        main.pause().stop().destroy();
        waitFor(() -> true);
    }

    @Test
    public void aProfilePictureOpensFullSizeFromStorage() throws Exception {
        storePicture("p-bea");
        MainActivity main = (MainActivity) startFromRoute();
        // Clicking Bea's picture starts an intent carrying her id as profilePicture, and follow
        // starts that activity.
        row(page(main, 1).getView(), "Bea").findViewById(R.id.imageView2).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("p-bea", open.getStringExtra("profilePicture"));
        DetailledMediaActivity media = (DetailledMediaActivity) follow(open);
        ImageView picture = media.findViewById(R.id.picture);
        assertEquals("imageProfilePicture", picture.getTransitionName());
        // The stored picture is three times as wide as high, the placeholder square.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && picture.getDrawable().getIntrinsicWidth() > 2 * picture.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void anEnrolledFingerprintUnlocksTheMainScreen() {
        // Detected hardware, one enrolled fingerprint and the granted permission make the main
        // screen start locked.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        MainActivity main = (MainActivity) startFromRoute();
        ViewGroup lock = main.findViewById(R.id.locking_layout);
        assertEquals(View.VISIBLE, lock.getVisibility());
        View add = main.findViewById(R.id.add_profile);
        // A tap sent through the window reaches whatever is on top, so while the lock shows, no
        // add-profile sheet opens.
        tap(main, add);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment"));

        // A failed attempt toasts and keeps the lock. A successful one toasts and sets the lock
        // INVISIBLE, and the same tap then opens the sheet.
        fingerprints.authenticationFails();
        assertEquals(app.getString(R.string.authentication_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, lock.getVisibility());

        fingerprints.authenticationSucceeds();
        assertEquals(app.getString(R.string.deverrouiller), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, lock.getVisibility());
        tap(main, add);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment"));
    }

    /** A finger down and up at the middle of the view's place on the screen. */
    private static void tap(MainActivity main, View view) {
        // Uses the view's position in the window plus half its size as the point. It sends down
        // and up with the same time to the decor view, so hit-testing picks the topmost view at
        // that point rather than calling the view directly.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> true);
    }

    @Test
    public void fingerprintHelpAndErrorsToastTheirHint() {
        // The handler is given a bare layout, and each help or error code is checked only by the
        // toast it shows.
        FingerprintHandler handler = new FingerprintHandler(app, new RelativeLayout(app));
        handler.onAuthenticationHelp(1, "");
        assertEquals(app.getString(R.string.doigt_couvrir_capteur), ShadowToast.getTextOfLatestToast());
        handler.onAuthenticationHelp(5, "");
        assertEquals(app.getString(R.string.placez_votre_doigt_plus_longtemps), ShadowToast.getTextOfLatestToast());
        handler.onAuthenticationError(7, "");
        assertEquals(app.getString(R.string.trop_de_tentatives), ShadowToast.getTextOfLatestToast());
    }
}
