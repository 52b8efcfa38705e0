/*
 * Checks that a private message written in PrivateMessageDialog reaches the receiver's message
 * list, whether the dialog was opened from a live row or from a comment row. Each test seeds data
 * through the LiveHost helpers and logs in as the sender. It then sends through send() and finally
 * logs in as the receiver and reads PersonalMessageListActivity through inbox(). send() works on
 * whichever dialog Robolectric saw last, so the message button must be clicked right before
 * calling it.
 */
package com.galravia.orchard.decoratelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galravia.orchard.decoratelive.auth.User;
import com.galravia.orchard.decoratelive.owner.PrivateMessageDialog;
import com.galravia.orchard.decoratelive.setting.PersonalMessageListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 17: a private message from a live or a comment, through PrivateMessageDialog. */
public class PrivateMessageTest extends LiveHost {

    /** Types the text in the open dialog and sends it. */
    private static Dialog send(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the click opened no dialog or some other kind of dialog, instead of
        // typing into a stale one.
        assertTrue(dialog instanceof PrivateMessageDialog && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.private_message_content)).setText(text);
        dialog.findViewById(R.id.send_private_message).performClick();
        return dialog;
    }

    private String inbox(User user) {
        logIn(user);
        Activity list = start(PersonalMessageListActivity.class, new Intent());
        // waitFor polls until the list has at least one row, so the screen text read next is never
        // taken from an empty list.
        waitFor("the messages", () -> rows(list) > 0);
        return screenText(list.getWindow().getDecorView());
    }

    @Test
    public void messageFromALiveReachesItsAuthorsMessagesButNeverOneself() throws Exception {
        User owner = user("owner1"), guest = user("guest1");
        live(owner, createSite(owner, "阳光花园"), "开工了", 0);
        logIn(guest);
        Activity page = openSite();
        View message = row(page, 1).findViewById(R.id.message);
        message.performClick();
        // An empty text is refused with a toast and the dialog stays open, so the next send()
        // finds the same dialog again.
        Dialog dialog = send("");
        assertEquals("请输入私信内容", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        send("什么时候完工？");
        // The dialog closing is the sign that the send finished; the success toast is read only
        // after that.
        waitFor("the sent message", () -> !dialog.isShowing());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        // The author, logged in on the same screen, can't write to himself.
        logIn(owner);
        // Clicked again as the owner, the same view gives the refusal toast. The latest dialog is
        // still the guest's, which shows that no new dialog opened.
        message.performClick();
        assertEquals("不能给自己发信息", ShadowToast.getTextOfLatestToast());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        String inbox = inbox(owner);
        assertTrue(inbox, inbox.contains("guest1") && inbox.contains("什么时候完工？"));
    }

    @Test
    public void messageFromACommentReachesTheCommenter() throws Exception {
        User owner = user("owner1"), visitor = user("visitor9"), guest = user("guest1");
        long live = live(owner, createSite(owner, "阳光花园"), "开工了", 0);
        reply(owner, live, "下周贴砖");
        reply(visitor, live, "好看");
        logIn(guest);
        Activity page = openSite();
        row(page, 1).findViewById(R.id.reply_button).performClick();
        Activity comments = next(page);
        waitFor("the comments", () -> rows(comments) == 2);
        // Row 1 is expected to show no message button at all.
        assertEquals(View.GONE, row(comments, 1).findViewById(R.id.message).getVisibility());

        // The message sent from row 0 must land in the owner's inbox, so row 0 is the owner's
        // comment.
        row(comments, 0).findViewById(R.id.message).performClick();
        Dialog dialog = send("贴什么砖？");
        waitFor("the sent message", () -> !dialog.isShowing());
        String inbox = inbox(owner);
        assertTrue(inbox, inbox.contains("guest1") && inbox.contains("贴什么砖？"));
    }
}
