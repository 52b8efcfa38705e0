/*
 * Base for the app's Robolectric tests. Before each test it starts a local HTTP backend on a free
 * port and points the app's API and image domains at it, and it stops the backend afterwards.
 * Helpers seed data with direct requests, start activities the way the system would, and run the
 * main looper until an asynchronous answer shows up. launch follows the real start path through
 * the splash and the guide, and startOffline forces a failed first load. MediaRows answers as the
 * media content provider for the avatar test.
 */
package com.galravia.orchard.decoratelive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import java.util.List;
import java.util.ArrayList;
import android.provider.MediaStore;
import android.os.Bundle;
import android.net.Uri;
import android.database.MatrixCursor;
import android.database.Cursor;
import android.content.ContentValues;
import android.content.ContentProvider;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galravia.orchard.decoratelive.auth.LoginService;
import com.galravia.orchard.decoratelive.auth.User;
import com.galravia.orchard.decoratelive.backend.StubBackend;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * Robolectric as the app's host: starts the backend stand-in, points the app at it, and launches
 * screens the way the system would, waiting for the app's HTTP answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppHost {

    protected StubBackend backend;

    @Before
    public void startBackend() throws Exception {
        // Port 0 takes any free port, so url() is read back rather than assumed.
        backend = StubBackend.start(0);
        // Both domains are static fields, set here before any activity starts and kept for the
        // whole test.
        DecorateSiteApplication.DOMAIN = backend.url();
        User.IMAGE_DOMAIN = backend.url();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** A form POST straight to the backend, for data a test starts from. */
    public JSONObject post(String path, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments alternate key and value; values are URL-encoded and pairs joined with &.
        // Example: "k", "a b" sends k=a+b. An odd count throws on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        // setDoOutput makes the connection send a POST.
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // Reading the answer completes the request; a non-2xx status makes getInputStream throw.
        return read(connection);
    }

    /** A GET straight to the backend. */
    public JSONObject get(String path) {
        try {
            return read((HttpURLConnection) new URL(backend.url() + path).openConnection());
        } catch (Exception e) {
            // Rethrown as AssertionError, so callers need not declare Exception and a failure
            // still fails the test.
            throw new AssertionError(e);
        }
    }

    static JSONObject read(HttpURLConnection connection) throws Exception {
        try (Scanner answer = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body throws.
            return new JSONObject(answer.useDelimiter("\\A").next());
        }
    }

    /** Registers a user at the backend; returns its id. */
    public long register(String name) throws Exception {
        // Every seeded user gets the same password, and the answer must carry registerUserId.
        return post("/register", "name", name, "password", "secret1").getLong("registerUserId");
    }

    /** Registers a user at the backend and logs it in as LoginService remembers a login. */
    public User loginAs(String name) throws Exception {
        long id = register(name);
        // No login screen is involved, and the id comes from the backend, so later requests for
        // this user match its records.
        new LoginService(RuntimeEnvironment.getApplication()).rememberMe(id, name, null);
        return DecorateSiteApplication.getInstance().getCurrentUser();
    }

    /** A site of the given owner, created at the backend; returns its id. */
    public long createSite(User owner, String siteName) throws Exception {
        // The owner's id and name tie the site to that user, and the answer must carry siteId.
        return post("/site/create", "siteName", siteName, "companyName", "好家装饰",
                "userId", owner.getId().toString(), "userName", owner.getUsername()).getLong("siteId");
    }

    /** Runs the main looper until the condition holds, or fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Uses a wall-clock deadline because the backend answers on other threads, which idling
        // the looper doesn't advance.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the first idle, so one that already holds costs only the
        // final idle.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Runs posted main-thread work, then sleeps briefly so the network threads can
            // progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle, so work queued by the same answer after the condition turned true has also
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create, resume and makes the window visible, bringing
        // the screen to the foreground.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity consumes the intent, so each call takes the next request; an
        // empty queue gives null and the lookup below throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class named in the intent is started with that same intent, so its extras reach
            // the new screen.
            return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts a screen while the backend can't be reached, so its first load fails and shows the retry view.
     * The list hides behind that view, so where no other step refreshes it, tests call onRefresh()
     * for the widget's pull.
     */
    public <T extends Activity> T startOffline(Class<T> type, Intent intent) throws Exception {
        // A backend started and stopped at once leaves a port with no listener, so the first load
        // fails quickly.
        StubBackend down = StubBackend.start(0);
        DecorateSiteApplication.DOMAIN = down.url();
        down.stop();
        T screen = start(type, intent);
        // The domain is restored only after the retry view is up, so no request from the first
        // load reaches the running backend.
        waitFor("the retry view", () -> screen.findViewById(R.id.retry_view).getVisibility() == View.VISIBLE);
        DecorateSiteApplication.DOMAIN = backend.url();
        return screen;
    }

    /** HelloActivity as the launcher starts it, past the 3 s splash and, on a first run, the guide. */
    public static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher intent, so HelloActivity takes its normal start path.
        HelloActivity hello = start(HelloActivity.class, launcher);
        // Waits until the splash holds the first page of sites before its timer is run.
        waitFor("the first page of sites", () -> hello.sites != null);
        // Advances the looper clock 3 s, running the delayed step that opens the next screen
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Kept before next() consumes it, so the guide's result can go back under the same
        // request.
        Intent intent = shadowOf(hello).peekNextStartedActivity();
        Activity next = next(hello);
        // The guide comes only on a first run; otherwise the main screen follows the splash
        // directly.
        if (next instanceof GuideActivity) {
            next.findViewById(R.id.guide_start).performClick();
            // The guide sets no data, so null is sent; the splash then starts the main screen.
            shadowOf(hello).receiveResult(intent, shadowOf(next).getResultCode(), null);
            next = next(hello);
        }
        return (MainActivity) next;
    }

    /** The visible text of a screen, one view a line. */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        // Only VISIBLE counts, so INVISIBLE and GONE views add nothing, and neither do their
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Empty texts are skipped so that blank views add no empty lines; buttons and edit fields
        // are TextViews and are included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(screenText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The system's media provider: image rows with their paths; the camera's intent has one added (scanned). */
    public static class MediaRows extends ContentProvider {
        /**
         * Static, so rows persist across tests in the same JVM; the last element is always the
         * latest row added.
         */
        static final List<String> paths = new ArrayList<>();

        static Uri add(String path) {
            paths.add(path);
            // Row ids are 1-based list positions: the first path added becomes .../media/1, which
            // query reads back as paths.get(0).
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + paths.size());
        }

        /**
         * Answers any provider call by adding its argument as a new path and returning that path's
         * uri in EXTRA_STREAM.
         */
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(path));
            return out;
        }

        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            // Returns one row with only the DATA column, whatever columns, selection or order were
            // asked; an id beyond the list throws.
            cursor.addRow(new Object[] {paths.get(Integer.parseInt(uri.getLastPathSegment()) - 1)});
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
