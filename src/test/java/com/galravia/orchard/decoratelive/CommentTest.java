/*
 * Tests the comment screen of a live, reached through the site list and the live page, after
 * seeding users, lives and replies at the backend. openComments taps the 评论 button on the first
 * live and waits for rows. line flattens a row into one string so a whole row can be compared at
 * once. The tests cover comment order and masked names, the login gate and the empty-text check on
 * posting, a manager's confirmed delete, and a screen started through startOffline that recovers
 * after a login.
 */
package com.galravia.orchard.decoratelive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galravia.orchard.decoratelive.auth.LoginActivity;
import com.galravia.orchard.decoratelive.auth.User;
import com.galravia.orchard.decoratelive.homepage.DecorateLiveReplyActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 16: a live's comments, opened from its 评论 button on the live page. */
public class CommentTest extends LiveHost {

    /**
     * Row 1 is the first live because row 0 of the live page is the site's header row. next takes
     * the activity that the tap started.
     */
    private static Activity openComments() {
        Activity page = openSite();
        row(page, 1).findViewById(R.id.reply_button).performClick();
        Activity comments = next(page);
        waitFor("the comments", () -> rows(comments) > 0);
        return comments;
    }

    /**
     * The role is appended only while its view is visible. The owner's row gives
     * "owner1(业主):下周贴砖", and a visitor's row gives "visit***:好看" with no role.
     */
    private static String line(Activity comments, int i) {
        View row = row(comments, i);
        return text(row, R.id.user_name) + (row.findViewById(R.id.role).getVisibility() == View.VISIBLE ? text(row, R.id.role) : "")
                + ":" + text(row, R.id.reply_content);
    }

    @Test
    public void commentsInOrderWithMaskedNamesAndPostingNeedsLoginAndText() throws Exception {
        User owner = user("owner1"), visitor = user("visitor9"), guest = user("guest1");
        long live = live(owner, createSite(owner, "阳光花园"), "开工了", 0);
        reply(owner, live, "下周贴砖");
        reply(visitor, live, "好看");
        // Comments come in the order they were posted: the owner's reply is row 0 with its full
        // name and role, and other names are masked, so visitor9 shows as visit***.
        Activity comments = openComments();
        assertEquals(2, rows(comments));
        assertEquals("owner1(业主):下周贴砖", line(comments, 0));
        assertEquals("visit***:好看", line(comments, 1));

        View send = comments.findViewById(R.id.release_reply);
        // Tapping send while logged out starts LoginActivity for a result instead of posting.
        send.performClick();
        Intent login = shadowOf(comments).peekNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        logIn(guest);
        // A RESULT_OK delivered after logIn counts as a finished login, so the next tap reaches
        // the empty-text check and gets a toast.
        shadowOf(comments).receiveResult(login, Activity.RESULT_OK, new Intent());
        send.performClick();
        assertEquals("请填写评论", ShadowToast.getTextOfLatestToast());

        EditText box = comments.findViewById(R.id.reply_content);
        box.setText("加油");
        // The posted comment is appended as the last row, the box is emptied, and the backend then
        // lists all three replies.
        send.performClick();
        waitFor("the posted comment", () -> rows(comments) == 3);
        assertEquals("gue***:加油", line(comments, 2));
        assertEquals("", box.getText().toString());
        assertEquals(3, get("/site/live/" + live + "/reply/list").getJSONArray("siteLiveReplyItemVOList").length());
    }

    @Test
    public void managerDeletesACommentAfterConfirming() throws Exception {
        User owner = user("owner1"), decorator = user("decor1"), visitor = user("visitor9");
        long site = createSite(owner, "阳光花园");
        long live = live(owner, site, "开工了", 0);
        agree(owner, site, decorator);
        reply(decorator, live, "明天进场");
        reply(visitor, live, "广告");
        logIn(owner);
        Activity comments = openComments();
        // For the logged-in owner, the decorator's comment in row 0 hides its delete button, while
        // the visitor's comment in row 1 shows one.
        assertEquals(View.GONE, row(comments, 0).findViewById(R.id.delete).getVisibility());

        row(comments, 1).findViewById(R.id.delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确认删除吗？", shadowOf(confirm).getMessage().toString());
        // The delete goes through only on the dialog's positive button. Afterwards the decorator's
        // comment is the only row, both on screen and at the backend.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the comment to leave", () -> rows(comments) == 1);
        assertEquals("decor1(施工方):明天进场", line(comments, 0));
        assertEquals(1, get("/site/live/" + live + "/reply/list").getJSONArray("siteLiveReplyItemVOList").length());
    }

    /**
     * Opens the comment screen directly, with the live's id in the liveId extra, skipping the site
     * list and the live page.
     */
    private static Intent commentsIntent(long live) {
        return new Intent(RuntimeEnvironment.getApplication(), DecorateLiveReplyActivity.class).putExtra("liveId", live);
    }

    /** The comments' first load fails; the list comes after a login, and a comment can still be posted. */
    @Test
    public void afterAFailedLoadLoginShowsTheCommentsAndPostingStillWorks() throws Exception {
        User owner = user("owner1"), guest = user("guest1");
        long live = live(owner, createSite(owner, "阳光花园"), "开工了", 0);
        reply(owner, live, "下周贴砖");
        // The retry view hides once the list arrives, which happens after the login result is
        // delivered.
        Activity comments = startOffline(DecorateLiveReplyActivity.class, commentsIntent(live));
        comments.findViewById(R.id.release_reply).performClick();
        Intent login = shadowOf(comments).peekNextStartedActivityForResult().intent;
        logIn(guest);
        shadowOf(comments).receiveResult(login, Activity.RESULT_OK, new Intent());
        waitFor("the comments", () -> comments.findViewById(R.id.retry_view).getVisibility() == View.GONE);
        assertEquals("owner1(业主):下周贴砖", line(comments, 0));

        // guest is already logged in, so send posts without a login step. The 评论成功 toast marks
        // success, and the screen then holds one row.
        Activity again = startOffline(DecorateLiveReplyActivity.class, commentsIntent(live));
        ((EditText) again.findViewById(R.id.reply_content)).setText("加油");
        again.findViewById(R.id.release_reply).performClick();
        waitFor("the posted comment", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(again));
    }
}
