/*
 * Checks the four polling services and the badges they raise on the main screen's tabs: tab 1 for
 * 业主, tab 2 for 施工方 and tab 3 for 我. Each test sets up backend state, shows the main screen, then
 * runs a service through poll. poll fires the matching scheduled alarm and then creates the
 * service that the alarm started. The checks then cover local flags on the application and badge
 * views, and clearing them by opening the screen concerned. flag reads the backend's own view,
 * which is compared after reading.
 */
package com.galravia.orchard.decoratelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;

import com.galravia.orchard.decoratelive.auth.User;
import com.galravia.orchard.decoratelive.notification.AgreeApplySiteNotificationService;
import com.galravia.orchard.decoratelive.notification.ApplySiteNotificationService;
import com.galravia.orchard.decoratelive.notification.NewLiveNotificationService;
import com.galravia.orchard.decoratelive.notification.NewMessageNotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;


/** Job 21: the polling services the alarms start, their broadcasts, the badges, and clearing them. */
public class NotificationTest extends AppHost {

    /**
     * The controller is kept so that backToMain can pause and resume the same main screen, as when
     * returning from another screen.
     */
    ActivityController<MainActivity> controller;
    MainActivity main;

    /** Fires the alarm DecorateSiteApplication set for the service and runs the service the host starts. */
    @SuppressWarnings("unchecked")
    static void poll(Class<? extends Service> service) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only alarms whose pending intent targets the requested service are fired, and each
            // of them must repeat every 10000 ms.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) {
                assertEquals(10000, alarm.interval);
                alarms.fireAlarm(alarm);
            }
        }
        // Firing the alarm only records a service start; the started intent is taken here and that
        // service is then built, created and given one start command.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The manifest declares the service, so the system can start it.
        assertNotNull(app.getPackageManager().resolveService(started, 0));
        Robolectric.buildService((Class<Service>) Class.forName(started.getComponent().getClassName()), started).create().startCommand(0, 1);
    }

    static void pollAll() throws Exception {
        poll(ApplySiteNotificationService.class);
        poll(AgreeApplySiteNotificationService.class);
        poll(NewLiveNotificationService.class);
        poll(NewMessageNotificationService.class);
    }

    /** A flag as the backend answers it to the polling service. */
    int flag(String path, String key) {
        try {
            // A failed request or a missing key becomes an AssertionError, so the method needs no
            // throws clause and a wrong answer fails the test.
            return get(path).getInt(key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** userId applies to the site, and when agreed, the owner agrees. Returns the application id. */
    long join(long site, long userId, long ownerId, boolean agreed) throws Exception {
        post("/site/apply", "siteId", "" + site, "applyMemo", "水电", "userId", "" + userId, "userName", "u" + userId);
        // The application id is taken from the first entry of the owner's apply list.
        long apply = get("/owner/" + ownerId + "/site/apply/list").getJSONArray("result").getJSONObject(0).getLong("siteApplyId");
        if (agreed) {
            post("/site/apply/agree", "siteApplyId", "" + apply, "agreeUserId", "" + ownerId);
        }
        return apply;
    }

    void live(long site, long userId) throws Exception {
        post("/site/live/create", "siteId", "" + site, "userId", "" + userId, "description", "水电完工");
    }

    MainActivity showMain() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        return main = controller.get();
    }

    void backToMain() {
        // Pausing and resuming runs the main screen's resume logic, and idling the main looper
        // lets any resulting view updates post before the badges are read.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    View tab(int i) {
        return ((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(i);
    }

    void showTab(int i) {
        tab(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(ListView list, int position) {
        // The child index is the adapter position minus the first visible position, so a scrolled
        // list still clicks the right row.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    boolean badge(int i) {
        return shown(tab(i).findViewById(R.id.tab_badge));
    }

    @Test
    public void newApplicationShowsOnOwnerTab() throws Exception {
        User owner = loginAs("owner1");
        join(createSite(owner, "阳光花园"), register("worker1"), owner.getId(), false);
        showMain();
        showTab(1);
        // Before any poll, neither the tab badge nor the apply badge shows, although the
        // application already exists at the backend.
        assertFalse(badge(1) || shown(main.findViewById(R.id.apply_badge)));
        poll(ApplySiteNotificationService.class);
        waitFor("the 业主 badges", () -> badge(1) && shown(main.findViewById(R.id.apply_badge)));
        // An application to my site raises only the 业主 badges.
        assertFalse(badge(2) || badge(3));
    }

    @Test
    public void agreedApplicationShowsOnDecoratorTab() throws Exception {
        long owner = register("owner1");
        User worker = loginAs("worker1");
        long site = createSite(new User(owner, "owner1", null), "阳光花园");
        // The decorator looked at 施工方 and went on to 我 before the owner agreed.
        showMain();
        showTab(2);
        showTab(3);
        // The agreement happens while 我 is showing, so the 施工方 badge must appear on a tab that is
        // not current.
        join(site, worker.getId(), owner, true);
        poll(AgreeApplySiteNotificationService.class);
        waitFor("the 施工方 badge", () -> badge(2));
        showTab(2);
        // Returning to 施工方 shows the agreement marker on its screen as well.
        assertEquals(View.VISIBLE, main.findViewById(R.id.agree_new).getVisibility());
        assertFalse(badge(1) || badge(3));
    }

    @Test
    public void newLivesShowOnOwnerAndDecoratorTabs() throws Exception {
        User me = loginAs("owner1");
        long mySite = createSite(me, "阳光花园"), worker = register("worker1");
        join(mySite, worker, me.getId(), true);
        live(mySite, worker);
        long other = register("owner2");
        long otherSite = createSite(new User(other, "owner2", null), "翠苑");
        long apply = join(otherSite, me.getId(), other, true);
        // The agreement on 翠苑 is marked read first, so any 施工方 badge here comes from the new live
        // alone.
        post("/setup/newagree/toread", "applyUserId", "" + me.getId(), "siteApplyId", "" + apply);
        live(otherSite, other);
        showMain();
        showTab(2);
        poll(NewLiveNotificationService.class);
        // One poll raises both tabs: a worker's live on my own site for 业主, and owner2's live on
        // 翠苑 for 施工方, which also shows agree_new.
        waitFor("the 业主 and 施工方 badges", () -> badge(1) && badge(2) && shown(main.findViewById(R.id.agree_new)));
        assertFalse(badge(3));
    }

    @Test
    public void newMessageShowsOnMeTabUntilTheConversationIsRead() throws Exception {
        User me = loginAs("owner1");
        long friend = register("friend1");
        post("/send/message", "sendUserId", "" + friend, "sendUserName", "friend1", "acceptUserId", "" + me.getId(),
                "acceptUserName", "owner1", "message", "你好");
        showMain();
        showTab(3);
        poll(NewMessageNotificationService.class);
        waitFor("the 我 badges", () -> badge(3) && shown(main.findViewById(R.id.personal_message_new)));
        assertFalse(badge(1) || badge(2));

        main.findViewById(R.id.personal_message_button).performClick();
        // next consumes the message list the button started, and later next(list) consumes the
        // conversation the row click started.
        android.app.ListActivity list = next(main);
        waitFor("the conversations", () -> list.getListView().getCount() > 1);
        click(list.getListView(), 1);
        next(list);
        backToMain();
        // Opening the conversation cleared both 我 badges locally as soon as the main screen
        // resumed.
        assertFalse(badge(3) || shown(main.findViewById(R.id.personal_message_new)));
        // The backend clears its unread flag asynchronously, so its code is polled until it
        // reaches 0.
        waitFor("the message read at the backend", () -> flag("/my/" + me.getId() + "/exist/new/private", "code") == 0);
    }

    @Test
    public void readingClearsEachBadgeAndLogoutClearsAll() throws Exception {
        // Every flag at once: an application and a live on my site, an agreed application and a
        // live on a site I joined, a message.
        User me = loginAs("owner1");
        long mySite = createSite(me, "阳光花园"), worker = register("worker1"), other = register("owner2");
        join(mySite, worker, me.getId(), true);
        live(mySite, worker);
        join(mySite, register("worker2"), me.getId(), false);
        long otherSite = createSite(new User(other, "owner2", null), "翠苑");
        join(otherSite, me.getId(), other, true);
        live(otherSite, other);
        post("/send/message", "sendUserId", "" + worker, "sendUserName", "worker1", "acceptUserId", "" + me.getId(),
                "acceptUserName", "owner1", "message", "你好");
        showMain();
        // Each tab's screen was shown and left again before the alarms fire.
        for (int i = 3; i >= 0; i--) {
            // Counting down leaves tab 0 current, so every other tab was shown and then left
            // before the alarms fire.
            showTab(i);
        }
        pollAll();
        DecorateSiteApplication app = DecorateSiteApplication.getInstance();
        waitFor("all five flags", () -> app.hasApplySiteNotification() && app.hasNewLiveByOwnerNotification()
                && app.hasAgreeApplySiteNotification() && app.hasNewLiveByDecoratorNotification() && app.hasNewMessageNotification());
        assertTrue(badge(1) && badge(2) && badge(3));

        // 业主: 批准申请 clears the application, opening my site clears its live.
        showTab(1);
        main.findViewById(R.id.authorize).performClick();
        next(main);
        backToMain();
        // 批准申请 clears only the application badge; the 业主 tab badge stays, because the live on my
        // site is still unread.
        assertFalse(shown(main.findViewById(R.id.apply_badge)));
        assertTrue(badge(1));
        ListView mySites = main.findViewById(R.id.owner_sites);
        waitFor("my sites", () -> mySites.getCount() > 1);
        click(mySites, 1);
        backToMain();
        // Opening the site with the unread live clears the last 业主 flag, and with it the tab
        // badge.
        assertFalse(badge(1));

        // 施工方: opening the joined site clears its agreement and its live.
        showTab(2);
        main.findViewById(R.id.join_sites).performClick();
        android.app.ListActivity joined = next(main);
        waitFor("joined sites", () -> joined.getListView().getCount() > 1);
        click(joined.getListView(), 1);
        backToMain();
        assertFalse(badge(2) || shown(main.findViewById(R.id.agree_new)));
        String live = "/user/" + me.getId() + "/isexist/newlive";
        // The live flag is read twice, and the owner and construction counts must sum to 0, so
        // both are cleared.
        waitFor("all read at the backend", () -> flag("/owner/" + me.getId() + "/isexist/new/apply", "existNewApply") == 0
                && flag("/construction/" + me.getId() + "/isexist/newagree/apply", "code") == 0
                && flag(live, "ownerExistNewLive") + flag(live, "constructionNewLive") == 0);

        // 我 → 设置 → 退出 clears the message badge too; logged out, the services ask nothing.
        showTab(3);
        main.findViewById(R.id.setting_button).performClick();
        next(main).findViewById(R.id.exit_button).performClick();
        backToMain();
        assertFalse(badge(1) || badge(2) || badge(3) || app.isLogin());
        ShadowLog.clear();
        pollAll();
        // All four services log the same refusal once each, so exactly 4 such lines show that none
        // polled while logged out.
        assertEquals(4, ShadowLog.getLogs().stream().filter(log -> log.msg.equals("不符合条件，不进行轮询")).count());
        // The message flag stays cleared, as no service ran a request.
        assertFalse(app.hasNewMessageNotification());
    }
}
