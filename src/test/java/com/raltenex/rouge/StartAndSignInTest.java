/*
 * Covers the start path: with no user Route opens LoginActivity, and with a signed-in one
 * MainActivity. The sign-in test runs in steps: the Facebook button launches the Facebook login
 * activity and the config gets stored; with a token set, Route is started again and signs in to
 * Firebase, stores the user and the logged-in flag, then opens the first-profile activity. There
 * the policy must be accepted before its launch button shows, and launching opens the new-profile
 * sheet.
 */
package com.raltenex.rouge;

import static com.raltenex.rouge.AppTestSupport.follow;
import static com.raltenex.rouge.AppTestSupport.startFromRoute;
import static com.raltenex.rouge.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.raltenex.rouge.DatabaseHandler.Config;
import com.raltenex.rouge.DatabaseHandler.Data;
import com.raltenex.rouge.Fragments.BottomSheets.BottomSheetNewProfileFragment;
import com.raltenex.rouge.Fragments.BottomSheets.BottomSheetPolicy;
import com.raltenex.rouge.Objects.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, the sign-in and the first screen after it. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {
    private Application app;

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aNewUserSignsInWithFacebookAndAcceptsThePolicy() throws Exception {
        Activity login = startFromRoute();
        assertTrue(login instanceof LoginActivity);
        login.findViewById(R.id.facebook_login).performClick();
        assertEquals("com.facebook.FacebookActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Waits until the config JSON is stored, then reads the API url from it.
        waitFor(() -> !Config.getInstance(app).__get(Config.CONFIG_JSON, Config.dataStringType).isEmpty());
        assertEquals("https://api.example/api", Config.getInstance(app).__get().getJSONObject("api").getString("url"));

        // With a current token set, the second start goes down the sign-in path instead of
        // stopping at the login screen.
        AccessToken.setCurrentAccessToken(AppTestSupport.token());
        Activity signingIn = startFromRoute();
        waitFor(() -> shadowOf(signingIn).peekNextStartedActivity() != null);

        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // The stored main user carries the Facebook id from the token.
        assertEquals("4242", ((User) Data.getInstance(app).__get(Data.MAIN_USER, User.class)).facebook_id);
        assertTrue(Data.getInstance(app).__get(Data.IS_USER_LOGGED_IN, true));

        AppCompatActivity first = (AppCompatActivity) follow(shadowOf(signingIn).getNextStartedActivity());
        assertTrue(first instanceof LoginAddFirstProfileActivity);
        waitFor(() -> true);
        BottomSheetPolicy policy = (BottomSheetPolicy) first.getSupportFragmentManager().findFragmentByTag("policy");
        View launch = policy.getView().findViewById(R.id.launchApp);
        // Launch stays hidden until the read-and-approved box is checked.
        assertNotEquals(View.VISIBLE, launch.getVisibility());

        ((CheckBox) policy.getView().findViewById(R.id.readAndApproved)).performClick();
        waitFor(() -> launch.getVisibility() == View.VISIBLE);
        launch.performClick();
        waitFor(() -> true);

        assertTrue(first.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment") instanceof BottomSheetNewProfileFragment);
    }

    @Test
    public void routeOpensTheMainScreenForASignedInUser() {
        AppTestSupport.signIn();
        assertTrue(startFromRoute() instanceof MainActivity);
    }
}
