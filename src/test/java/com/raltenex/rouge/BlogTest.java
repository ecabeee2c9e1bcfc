/*
 * Tests the blog tab under Robolectric. Each test resets the app's singletons, signs in, and
 * starts a local blog server fed from stubs/blog/posts.jsonl, then starts the app through Route
 * and finds the list in the first pager fragment. The tests cover paging and pull to refresh, the
 * offline text when the server is down, and an article sheet with its author dialog, its share
 * chooser and the action_history row written for the reading.
 */
package com.raltenex.rouge;

import static com.raltenex.rouge.AppTestSupport.startFromRoute;
import static com.raltenex.rouge.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.raltenex.rouge.DatabaseHandler.DBHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import blog.BlogServer;

/** The blog tab on the blog server stand-in, and an article's sheet. */
@RunWith(RobolectricTestRunner.class)
public class BlogTest {
    private Application app;
    private HttpServer server;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.signIn();
        // The port is read from the blog_rest_api Remote Config URL, so the server listens where
        // that URL points.
        int port = Uri.parse(FirebaseRemoteConfig.getInstance().getString("blog_rest_api")).getPort();
        server = BlogServer.start(port, Paths.get("stubs/blog/posts.jsonl"));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private MainActivity openBlog() {
        MainActivity main = (MainActivity) startFromRoute();
        // The pager adds its fragments after the activity is set up, so the fragment lookup is
        // polled rather than done once.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0") != null);
        list = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.list_item);
        return main;
    }

    private List<String> titles() {
        // Only rows that are attached as children can be read, so this waits until every adapter
        // item has a view, and it fails at the wait limit if some never get one.
        waitFor(() -> list.getChildCount() == list.getAdapter().getItemCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return titles;
    }

    private void scrollToTheEnd() {
        // A 10,000-pixel scroll reaches the bottom of whatever is loaded, which is what makes the
        // app ask for the next page.
        list.smoothScrollBy(0, 10_000);
    }

    private static void pull(View root) throws Exception {
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly,
        // without simulating a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(root.findViewById(R.id.swipeToRefresh))).onRefresh();
    }

    @Test
    public void theBlogTabPagesThroughThePostsAndRefreshesOnPull() throws Exception {
        openBlog();
        // The first page brings 4 posts and the second brings 2, for 6 in all; a third scroll
        // finds nothing more and shows the toast.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(List.of("Comprendre son cycle", "La période fertile", "Le préservatif", "Parler des règles"), titles());
        assertEquals("Les quatre phases du cycle, jour après jour.",
                ((TextView) list.getChildAt(0).findViewById(R.id.description)).getText().toString().trim());

        scrollToTheEnd();
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        scrollToTheEnd();
        waitFor(() -> "Plus d'articles trouvés".equals(ShadowToast.getTextOfLatestToast()));
        // Past the last page, a new scroll asks for that page again, not for page 2.
        ShadowToast.reset();
        scrollToTheEnd();
        // The toast was cleared just before, so a match here can only come from this new scroll.
        waitFor(() -> "Plus d'articles trouvés".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, list.getAdapter().getItemCount());

        // findViewById also matches the view itself, so the list's parent may be the
        // swipeToRefresh layout or may contain it.
        pull((View) list.getParent());
        // A refresh goes back to the first page's 4 posts, and the set check shows that none of
        // them is listed twice; the next scroll loads page 2 again and reaches 6.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(4, new HashSet<>(titles()).size());
        scrollToTheEnd();
        waitFor(() -> list.getAdapter().getItemCount() == 6);
    }

    @Test
    public void withTheServerDownTheOfflineTextShows() {
        // The server is stopped before the app starts, so the first blog request already fails.
        server.stop(0);
        openBlog();
        View offline = ((View) list.getParent().getParent()).findViewById(R.id.no_connexion);
        waitFor(() -> offline.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aPostOpensItsSheetWithAuthorAndShareAndRecordsTheReading() {
        MainActivity main = openBlog();
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        titles();
        list.getChildAt(0).findViewById(R.id.container).performClick();
        // The article sheet is found by the "add_photo_dialog_fragment" tag, the same tag
        // MainActivity gives the new-profile sheet.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment") != null);
        DialogFragment article = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment");
        View sheet = article.getView();
        TextView author = sheet.findViewById(R.id.author);
        assertEquals("par Awa Ndiaye", author.getText().toString());
        assertTrue(((TextView) sheet.findViewById(R.id.htmlTextView)).getText().toString().startsWith("Un cycle dure en moyenne 28 jours."));

        author.performClick();
        // The author dialog is read as the latest Dialog that Robolectric has seen shown.
        Dialog authorDialog = ShadowDialog.getLatestDialog();
        assertEquals("Awa Ndiaye", ((TextView) authorDialog.findViewById(R.id.author_name)).getText().toString());
        assertEquals("Sage-femme", ((TextView) authorDialog.findViewById(R.id.author_description)).getText().toString());
        assertEquals("awa@blog.example", ((TextView) authorDialog.findViewById(R.id.author_email)).getText().toString());
        authorDialog.dismiss();

        sheet.findViewById(R.id.share).performClick();
        // Sharing starts an ACTION_CHOOSER intent; the post link is the EXTRA_TEXT of the intent
        // wrapped in its EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://blog.example/?p=101", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // A condition that already holds still runs the main looper once, so work that was queued
        // for the reading finishes before the query.
        waitFor(() -> true);
        // Only the first row is checked: object_id 101 is the id seen in the share link, the type
        // is "blog", and the code ends in "B".
        try (Cursor cursor = new DBHelper(app).getReadableDatabase().rawQuery("SELECT object_id, object_type, code FROM action_history", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(101, cursor.getInt(0));
            assertEquals("blog", cursor.getString(1));
            assertTrue(cursor.getString(2).endsWith("B"));
        }
    }
}
