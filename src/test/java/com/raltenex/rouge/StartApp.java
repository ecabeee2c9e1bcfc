package com.raltenex.rouge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Paths;

import blog.BlogServer;

/**
 * Starts the app in its host, Robolectric, as a launcher does: Route, then each activity that one
 * opens, each screen drawn to target/screens/. Not a test (Surefire does not pick it by name):
 *   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        int port = Uri.parse(FirebaseRemoteConfig.getInstance().getString("blog_rest_api")).getPort();
        HttpServer blog = BlogServer.start(port, Paths.get("stubs/blog/posts.jsonl"));
        try {
            Activity activity = Robolectric.buildActivity(Route.class).setup().get();
            Intent next = shadowOf(activity).getNextStartedActivity();
            for (int screen = 1; next != null && screen <= 5; screen++) {
                activity = AppTestSupport.follow(next);
                AppTestSupport.waitFor(() -> true);
                AppTestSupport.screenshot(activity.getWindow().getDecorView(), screen + "-" + activity.getClass().getSimpleName());
                System.out.println("Screen " + screen + ": " + activity.getClass().getSimpleName());
                next = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            blog.stop(0);
        }
    }
}
