package com.raltenex.rouge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.raltenex.rouge.DatabaseHandler.Config;
import com.raltenex.rouge.DatabaseHandler.Data;
import com.raltenex.rouge.RemoteOperations.ServerOperations;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: a clean start, the app's start through Route, waiting, screenshots. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** The app keeps singletons in statics, which outlive Robolectric's application between tests. */
    public static void resetApp() {
        Data.singleton = null;
        Config.singleton = null;
        setStatic(ServerOperations.class, "singleton", null);
        setStatic(FirebaseFirestore.class, "instance", null);
        FirebaseAuth.getInstance().signOut();
        if (FacebookSdk.isInitialized()) {
            AccessToken.setCurrentAccessToken(null);
        }
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs Route, then the activity it opens, as a user's start does. */
    public static Activity startFromRoute() {
        Route route = Robolectric.buildActivity(Route.class).setup().get();
        Intent next = shadowOf(route).getNextStartedActivity();
        return follow(next);
    }

    public static Activity follow(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in as LoginActivity does for a returning Facebook user, without the screens. */
    public static String signIn() {
        Data.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential(token().getToken()));
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    public static AccessToken token() {
        return new AccessToken("facebook-token-of-awa", "100000000000000", "4242", null, null, null, null,
                new Date(System.currentTimeMillis() + 3_600_000L), null, null);
    }

    /**
     * Runs the main looper, with the clock, until the condition holds: network and disk answers
     * come from other threads, some after a delay (Picasso batches its results).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A server on 127.0.0.1 that gives every request the answer and records it as
     * "METHOD path", its content type and its body, one line each.
     */
    public static HttpServer server(String answer, List<String> requests) throws IOException {
        return server(answer.getBytes(StandardCharsets.UTF_8), requests);
    }

    public static HttpServer server(byte[] answer, List<String> requests) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + "\n"
                        + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                        + new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
            }
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Draws a window's views into target/screens/NAME.png (needs GraphicsMode NATIVE). */
    public static void screenshot(View root, String name) throws IOException {
        File folder = new File("target/screens");
        folder.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
