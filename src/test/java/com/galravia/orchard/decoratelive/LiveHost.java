/*
 * Helpers shared by the live page, comment and private message tests. Users are registered at the
 * backend and logged in by remembering them, decorators are admitted to sites, and lives with
 * photos and replies are created. Seeding goes straight to the backend over HTTP, while openSite
 * reaches the live page the way a user does, from the first tab of the launched main screen. row
 * and rows measure past the list's header views, so index 0 is the first item of the app's
 * adapter.
 */
package com.galravia.orchard.decoratelive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.galravia.orchard.decoratelive.auth.LoginService;
import com.galravia.orchard.decoratelive.auth.User;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Seed data for the live page, comment and private message tests, and the way in from the site list. */
public abstract class LiveHost extends AppHost {

    /** A 3 x 2 PNG. */
    static final byte[] PHOTO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGNQaHCAIAY4CwAz1AVBh3zDkQAAAABJRU5ErkJggg==");

    /** A user registered at the backend, not logged in. */
    public User user(String name) throws Exception {
        // Only the backend knows this user. Nothing is stored on the device, so the app sees no
        // login until logIn.
        return new User(register(name), name, null);
    }

    public static void logIn(User user) {
        // Logging in means storing the user through LoginService.rememberMe, which skips the login
        // screen.
        new LoginService(RuntimeEnvironment.getApplication()).rememberMe(user.getId(), user.getUsername(), null);
    }

    /** The decorator applies to the site and its owner agrees. */
    public void agree(User owner, long siteId, User decorator) throws Exception {
        post("/site/apply", "siteId", "" + siteId, "userId", "" + decorator.getId(), "userName", decorator.getUsername(), "applyMemo", "");
        // The application is taken from the first entry of the owner's list. This relies on no
        // other application coming ahead of it there.
        long applyId = get("/owner/" + owner.getId() + "/site/apply/list").getJSONArray("result").getJSONObject(0).getLong("siteApplyId");
        post("/site/apply/agree", "siteApplyId", "" + applyId, "agreeUserId", "" + owner.getId());
    }

    /** A live released at the backend (multipart, as the app sends it) with the given number of photos. */
    public long live(User author, long siteId, String text, int photos) throws Exception {
        // nanoTime makes the boundary differ from call to call. The boundary must not appear
        // inside any field value or in the photo bytes.
        String boundary = "live" + System.nanoTime();
        String[] fields = {"siteId", "" + siteId, "userId", "" + author.getId(), "userName", author.getUsername(), "description", text};
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // fields holds pairs of name and value, read two at a time. Each pair becomes a plain form
        // part.
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
                    + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // Photos go out as image1, image2 and so on, each with the same bytes. For example, photos
        // = 2 sends image1 and image2, and photos = 0 sends none.
        for (int i = 1; i <= photos; i++) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image" + i + "\"; filename=\"" + i
                    + ".png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(PHOTO);
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // Multipart requires the closing delimiter, the boundary followed by "--", after the last
        // part.
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + "/site/live/create").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // setDoOutput makes this a POST. The response is read afterwards to return the new live's
        // siteLiveId.
        connection.getOutputStream().write(body.toByteArray());
        return read(connection).getLong("siteLiveId");
    }

    public long reply(User author, long liveId, String text) throws Exception {
        // Returns the new reply's id, taken from replyItemVO in the backend's answer.
        return post("/site/live/reply/create", "siteLiveId", "" + liveId, "userId", "" + author.getId(),
                "userName", author.getUsername(), "replyContent", text).getJSONObject("replyItemVO").getLong("siteLiveReplyId");
    }

    /** Launches the app and taps the first (newest) site in the first tab's list; waits for its lives. */
    public static Activity openSite() {
        MainActivity main = launch();
        // Position 1 is the newest site because position 0 is the list's header row.
        shadowOf((ListView) main.findViewById(android.R.id.list)).performItemClick(1);
        Activity page = next(main);
        // A non-null adapter marks the lives as loaded, even when the page holds none.
        waitFor("the lives", () -> ((ListView) page.findViewById(android.R.id.list)).getAdapter() != null);
        return page;
    }

    /** Row i of the app's adapter (past the XListView's own header row) as laid out on screen. */
    public static View row(Activity activity, int i) {
        ListView list = activity.findViewById(android.R.id.list);
        // getChildAt counts only laid-out children, so the header offset is added and the first
        // visible position subtracted. A row scrolled off screen gives null.
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    /** Rows the app's adapter holds. */
    public static int rows(Activity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        // Before an adapter is set the count is 0. After that, header and footer views are left
        // out of the adapter's count.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    public static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }
}
