/*
 * Drives the 我 tab's screens end to end: private messages and one conversation, my comments, and
 * my marks. Data is first created through backend posts, and then the screens are opened either
 * from the main screen or started directly. Each check waits for the asynchronous load, then reads
 * a list's data rows as one text through rows, where every row ends in '|'. The offline starts
 * check that a list still shows its data when onRefresh follows a failed first load. The mark
 * tests drive the long-press dialog through longPress, which checks an item's label before
 * clicking it.
 */
package com.galravia.orchard.decoratelive;

import static com.galravia.orchard.decoratelive.AccountTest.meTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galravia.orchard.decoratelive.auth.User;
import com.galravia.orchard.decoratelive.domain.message.PrivateMessage;
import com.galravia.orchard.decoratelive.domain.message.PrivateMessageUser;
import com.galravia.orchard.decoratelive.homepage.DecorateLiveActivity;
import com.galravia.orchard.decoratelive.setting.MyMarkActivity;
import com.galravia.orchard.decoratelive.setting.MyReplyActivity;
import com.galravia.orchard.decoratelive.setting.PersonalMessageDetailActivity;
import com.galravia.orchard.decoratelive.setting.PersonalMessageListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18 to 20 from the 我 tab: my messages and a conversation, my comments, my marks. */
public class MeTabTest extends AppHost {

    /** Opens a screen of the 我 tab by its button. */
    static <T extends Activity> T open(int button) {
        // Launches the main screen, clicks the button inside the 我 tab's fragment view, and
        // returns whichever activity that click started, typed by the caller's assignment.
        MainActivity main = launch();
        meTab(main).getView().findViewById(button).performClick();
        return next(main);
    }

    /** The data rows of a screen's list (between the list's own header and footer), one text each. */
    static String rows(ListActivity screen) {
        ListView list = screen.getListView();
        StringBuilder text = new StringBuilder();
        // Child 0 is the list's header and the last child is its footer, so only the children
        // between them are read. With header, one row and footer, the count is 3 and only i = 1
        // runs. An empty list gives "". Only views currently laid out as children are counted.
        for (int i = 1; i < list.getChildCount() - 1; i++) {
            text.append(screenText(list.getChildAt(i)).replace('\n', ' ')).append('|');
        }
        return text.toString();
    }

    /** Whether the list's footer offers 加载更多. */
    static boolean loadMoreShown(ListActivity screen) {
        ListView list = screen.getListView();
        // The adapter's last position is the footer. A fresh view is built for it with no
        // convertView, so the check reads the footer's current text even if it is not laid out.
        return screenText(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).contains("加载更多");
    }

    @Test
    public void messagesListThePeopleIOpenAConversationAndReply() throws Exception {
        User me = loginAs("小王");
        String other = post("/register", "name", "老李", "password", "secret1").getString("registerUserId");
        // The message goes from 老李 to 小王, so it arrives in 小王's list as an unread conversation
        // with 老李.
        post("/send/message", "sendUserId", other, "sendUserName", "老李", "acceptUserId", me.getId().toString(),
                "acceptUserName", "小王", "message", "明天验收");
        PersonalMessageListActivity list = open(R.id.personal_message_button);
        waitFor("the people I talk with", () -> rows(list).contains("明天验收"));
        View row = list.getListView().getChildAt(1);
        // The row shows the other person, a two-digit date, the last message and a trailing space,
        // because the row text's final newline is turned into a space.
        assertTrue(rows(list).matches("老李 \\d\\d-\\d\\d-\\d\\d 明天验收 \\|"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.message_badge).getVisibility());

        list.getListView().performItemClick(row, 1, 0);
        // The badge is hidden on the click itself, before the conversation screen has loaded
        // anything.
        assertEquals(View.GONE, row.findViewById(R.id.message_badge).getVisibility());
        PersonalMessageDetailActivity detail = next(list);
        waitFor("the conversation", () -> rows(detail).contains("明天验收"));
        ((EditText) detail.findViewById(R.id.send_private_message)).setText("好的");
        detail.findViewById(R.id.send).performClick();
        waitFor("the reply", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Newest first: the reply just sent by 小王 comes before 老李's earlier message.
        assertTrue(rows(detail).matches("小王 [\\d: -]+ 好的 \\|老李 [\\d: -]+ 明天验收 \\|"));

        // Opening the conversation marked it read: back on the list, a pull to refresh shows no badge.
        ((ViewGroup) detail.findViewById(R.id.custom_title_left)).getChildAt(0).performClick();
        // The left title button finishes the conversation screen rather than starting a new one.
        assertTrue(detail.isFinishing());
        list.onRefresh();
        waitFor("the list again", () -> rows(list).contains("好的"));
        assertTrue(rows(list).startsWith("老李 "));
        assertEquals(View.GONE, list.getListView().getChildAt(1).findViewById(R.id.message_badge).getVisibility());

        PrivateMessage nobody = new PrivateMessage();
        nobody.setSendUserId(post("/register", "name", "小刘", "password", "secret1").getString("registerUserId"));
        nobody.setSendUserName("小刘");
        // 小刘 is registered but has sent nothing, so this conversation has no messages at the
        // backend.
        Intent empty = new Intent().putExtra("user", PrivateMessageUser.valueOf(me, nobody));
        PersonalMessageDetailActivity emptyDetail = start(PersonalMessageDetailActivity.class, empty);
        waitFor("the empty conversation", () -> emptyDetail.getListAdapter() != null);
        // Only the header and footer are present, so no data row is read.
        assertEquals("", rows(emptyDetail));
    }

    @Test
    public void messagesAndAConversationShowAfterAFailedFirstLoad() throws Exception {
        User me = loginAs("小王");
        String other = post("/register", "name", "老李", "password", "secret1").getString("registerUserId");
        post("/send/message", "sendUserId", other, "sendUserName", "老李", "acceptUserId", me.getId().toString(),
                "acceptUserName", "小王", "message", "明天验收");
        // The list is started through startOffline; the explicit onRefresh then has to bring the
        // conversations in.
        PersonalMessageListActivity list = startOffline(PersonalMessageListActivity.class, new Intent());
        list.onRefresh();
        waitFor("the people I talk with", () -> rows(list).contains("明天验收"));
        list.getListView().performItemClick(list.getListView().getChildAt(1), 1, 0);
        Intent conversation = shadowOf(list).getNextStartedActivity();
        PersonalMessageDetailActivity detail = startOffline(PersonalMessageDetailActivity.class, conversation);
        detail.onRefresh();
        waitFor("the conversation", () -> rows(detail).contains("明天验收"));

        // A reply sent while the retry view shows is sent once, and the retry then shows it.
        PersonalMessageDetailActivity again = startOffline(PersonalMessageDetailActivity.class, conversation);
        EditText text = again.findViewById(R.id.send_private_message);
        text.setText("好的");
        again.findViewById(R.id.send).performClick();
        waitFor("the reply", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful send empties the input field.
        assertEquals("", text.getText().toString());
        again.findViewById(R.id.retry_view).performClick();
        waitFor("the conversation", () -> rows(again).contains("明天验收"));
        // The list adapter counts only data rows, so 2 is the original message plus a reply that
        // was sent exactly once.
        assertEquals(2, again.getListAdapter().getCount());
    }

    @Test
    public void myCommentsShowSiteAndTimeAndOpenTheLivePage() throws Exception {
        User me = loginAs("小王");
        long site = createSite(me, "阳光花园");
        String live = post("/site/live/create", "siteId", String.valueOf(site), "userId", me.getId().toString(),
                "description", "水电改造").getString("siteLiveId");
        post("/site/live/reply/create", "siteLiveId", live, "userId", me.getId().toString(), "userName", "小王",
                "replyContent", "做得不错");
        MyReplyActivity replies = open(R.id.my_reply_button);
        waitFor("my comments", () -> rows(replies).contains("做得不错"));
        // Unlike the message list, this row carries a full four-digit year with the time down to
        // seconds.
        assertTrue(rows(replies).matches("做得不错 阳光花园 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\|"));

        replies.getListView().performItemClick(replies.getListView().getChildAt(1), 1, 0);
        DecorateLiveActivity page = next(replies);
        // The comment's row carries its site's id into the live page.
        assertEquals(site, page.getIntent().getLongExtra("siteId", 0));
        waitFor("the live page", () -> screenText(page.getWindow().getDecorView()).contains("水电改造"));

        // The same comment list must also appear when the first load of a freshly started screen
        // fails and a refresh follows.
        MyReplyActivity offline = startOffline(MyReplyActivity.class, new Intent());
        offline.onRefresh();
        waitFor("my comments after a failed first load", () -> rows(offline).contains("做得不错"));
    }

    @Test
    public void myMarksPinUnpinRemoveAndOpenTheLivePage() throws Exception {
        User me = loginAs("小王");
        long garden = createSite(me, "阳光花园");
        post("/site/mark", "userId", me.getId().toString(), "siteId", String.valueOf(garden));
        post("/site/mark", "userId", me.getId().toString(), "siteId", String.valueOf(createSite(me, "碧水湾")));
        MyMarkActivity marks = open(R.id.my_mark_button);
        waitFor("my marks", () -> rows(marks).contains("阳光花园"));
        // The mark made last comes first: 碧水湾 was marked after 阳光花园.
        assertTrue(rows(marks).startsWith("碧水湾 "));

        // Position 2 is 阳光花园, the second data row; pinning it moves it above 碧水湾.
        longPress(marks, 2, 0, "置顶");
        waitFor("the pinned list", () -> rows(marks).startsWith("阳光花园 "));
        assertEquals(View.VISIBLE, marks.getListView().getChildAt(1).findViewById(R.id.icon_top).getVisibility());
        longPress(marks, 1, 0, "取消置顶");
        waitFor("the unpinned list", () -> rows(marks).startsWith("碧水湾 "));
        // Once unpinned, 阳光花园 returns to child 2 and loses its pin icon.
        assertEquals(View.GONE, marks.getListView().getChildAt(2).findViewById(R.id.icon_top).getVisibility());
        // Item 1 of the dialog removes the mark on the first row, 碧水湾.
        longPress(marks, 1, 1, "取消收藏");
        waitFor("the list without 碧水湾", () -> !rows(marks).contains("碧水湾"));

        marks.getListView().performItemClick(marks.getListView().getChildAt(1), 1, 0);
        DecorateLiveActivity page = next(marks);
        assertEquals(garden, page.getIntent().getLongExtra("siteId", 0));
    }

    @Test
    public void myMarksShowAfterAFailedFirstLoadAndLoadMoreOnlyAfterAFullPage() throws Exception {
        User me = loginAs("小王");
        for (int i = 1; i <= 20; i++) {
            post("/site/mark", "userId", me.getId().toString(), "siteId", String.valueOf(createSite(me, "工地" + i)));
        }
        MyMarkActivity marks = startOffline(MyMarkActivity.class, new Intent());
        marks.onRefresh();
        // The newest mark, 工地20, leads the list.
        waitFor("my marks", () -> rows(marks).startsWith("工地20 "));
        // With 20 marks the first load is full, so the footer offers more.
        assertTrue(loadMoreShown(marks));

        // One removed and another pinned: the reload has 19, so there is no more to load.
        longPress(marks, 1, 1, "取消收藏");
        // Removing the first row, 工地20, leaves 工地19 at the top.
        waitFor("the list without 工地20", () -> rows(marks).startsWith("工地19 "));
        longPress(marks, 2, 0, "置顶");
        // Row 2 is now 工地18, so pinning lifts it above 工地19.
        waitFor("the pinned list", () -> rows(marks).startsWith("工地18 "));
        // 20 minus the removed mark leaves 19, short of the 20 that showed 加载更多, so the footer
        // offers nothing more.
        assertEquals(19, marks.getListAdapter().getCount());
        assertFalse(loadMoreShown(marks));
    }

    /** A long press on a list row, then the dialog's item (checked by its label). */
    static void longPress(MyMarkActivity marks, int position, int item, String label) {
        ListView list = marks.getListView();
        // The long-click listener is called directly with the row's child view. Position doubles
        // as the child index because child 0 is the header and the list is not scrolled.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The label check fails first if the dialog offers a different action at that index, for
        // example 取消置顶 on a pinned row.
        assertEquals(label, dialog.getItems()[item].toString());
        dialog.clickOnItem(item);
    }
}
