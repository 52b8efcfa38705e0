/*
 * Tests the decorator's side of the app: applying to a site by its number, and the list of sites
 * the decorator has joined. Owners, sites, applications and agreements are seeded at the backend,
 * and the decorator is logged in through LoginService.rememberMe before ApplyActivity or
 * DecoratorSiteActivity is driven. joined renders each list row as a string carrying its pin and
 * grey marks, so a whole list state can be compared in one assertion. The list tests point
 * DecorateSiteApplication.DOMAIN at a failing path while the screen starts, then restore it, so
 * that the retry path and the resume path both run.
 */
package com.galravia.orchard.decoratelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galravia.orchard.decoratelive.auth.LoginService;
import com.galravia.orchard.decoratelive.auth.User;
import com.galravia.orchard.decoratelive.decorator.ApplyActivity;
import com.galravia.orchard.decoratelive.decorator.DecoratorSiteActivity;
import com.galravia.orchard.decoratelive.decorator.EditSiteMemoActivity;
import com.galravia.orchard.decoratelive.homepage.DecorateLiveActivity;
import com.galravia.orchard.decoratelive.owner.ReleaseDecorateLiveActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 13 and 14: the 施工方 tab, applying to a site and the joined sites. */
public class DecoratorTest extends SitesHost {

    @Test
    public void applyChecksTheSiteNumber() throws Exception {
        User owner = loginAs("owner1");
        long siteId = createSite(owner, "甲");
        loginAs("worker1");
        MainActivity main = launch();
        tab(main, 2).getView().findViewById(R.id.applyButton).performClick();
        ApplyActivity apply = next(main);
        EditText number = apply.findViewById(R.id.site_id);
        View button = apply.findViewById(R.id.apply_button);
        // Empty input and non-numeric input are answered with a toast at once, with no wait. An
        // unknown number goes to the backend, so only that message is awaited.
        button.performClick();
        assertEquals("必须输入工地编号", toast());
        number.setText("abc");
        button.performClick();
        assertEquals("工地编号错误", toast());
        number.setText("99999");
        button.performClick();
        waitFor("the backend's memo", () -> "工地不存在".equals(toast()));
        // A refused application keeps the screen open so the number can be corrected.
        assertFalse(apply.isFinishing());

        number.setText("" + siteId);
        type(apply, R.id.apply_memo, "我是木工");
        button.performClick();
        waitFor("the application", apply::isFinishing);
        // The success toast is read only after handBack(main, apply), and the owner's application
        // list must then hold the memo.
        handBack(main, apply);
        assertEquals("申请工地成功", toast());
        assertTrue(get("/owner/" + owner.getId() + "/site/apply/list").toString().contains("我是木工"));
    }

    /** Each row: 顶 when pinned, 灰 when greyed, then its text. */
    static String joined(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < rows(list); i++) {
            // getView(i + 1) skips adapter position 0, which is the list's header, and builds a
            // fresh row view, so rows that are off screen are read too.
            View row = list.getAdapter().getView(i + 1, null, list);
            // Grey is detected only by the exact background colour 0xFFDDDDDD. Any other colour
            // gives no 灰 mark, and a background that is not a ColorDrawable would throw.
            rows.append(row.findViewById(R.id.icon_top).getVisibility() == View.VISIBLE ? "顶 " : "")
                    .append(((ColorDrawable) row.getBackground()).getColor() == 0xFFDDDDDD ? "灰 " : "")
                    .append(screenText(row).replace('\n', ' ')).append("| ");
        }
        return rows.toString();
    }

    @Test
    public void joinedSitesShowMarksAndTakeLongPressActions() throws Exception {
        User owner = loginAs("owner1");
        String[] applies = new String[3];
        long[] ids = new long[3];
        long me = register("worker1");
        // All three sites, 甲, 乙 and 丙, are applied to by the decorator and agreed by the owner.
        // Each agreement starts out with the 新 mark.
        for (int i = 0; i < 3; i++) {
            ids[i] = createSite(owner, "甲乙丙".substring(i, i + 1));
            applies[i] = apply(owner.getId(), ids[i], me, "");
            post("/site/apply/agree", "siteApplyId", applies[i], "agreeUserId", "" + owner.getId());
        }
        // Marking B's agreement as read leaves only A and C with 新. B is then pinned.
        post("/setup/newagree/toread", "siteApplyId", applies[1], "applyUserId", "" + me);
        post("/apply/site/top", "siteApplyId", applies[1], "applyUserId", "" + me);
        // A live on A adds the 新直播 mark to A, and removing C greys it out.
        post("/site/live/create", "siteId", "" + ids[0], "userId", "" + owner.getId(), "userName", "owner1", "description", "开工");
        new LoginService(RuntimeEnvironment.getApplication()).rememberMe(me, "worker1", null);
        post("/site/remove", "siteId", "" + ids[2]);

        MainActivity main = launch();
        tab(main, 2).getView().findViewById(R.id.join_sites).performClick();
        // A path under the backend makes the first load fail. Restoring DOMAIN before the retry
        // tap lets the retry succeed.
        DecorateSiteApplication.DOMAIN = backend.url() + "/down";
        ActivityController<DecoratorSiteActivity> controller =
                Robolectric.buildActivity(DecoratorSiteActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        DecoratorSiteActivity joinedSites = controller.get();
        View retry = joinedSites.findViewById(R.id.retry_view);
        waitFor("the failed load", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals("您的网络状况不大好，请稍后重试", toast());
        DecorateSiteApplication.DOMAIN = backend.url();
        retry.performClick();
        ListView list = joinedSites.getListView();
        waitFor("the joined sites", () -> rows(list) == 3);
        assertEquals(View.GONE, retry.getVisibility());
        String newA = "甲 新 新直播 工地编号： " + ids[0] + " | ";
        String pinnedB = "顶 乙 工地编号： " + ids[1] + " | ";
        String greyC = "灰 丙 新 工地编号： " + ids[2] + " | ";
        // The list runs pinned B, then deleted C, then A. B has no 新 because its agreement was
        // read, and A carries both 新 and 新直播.
        assertEquals(pinnedB + greyC + newA, joined(list));

        // Positions count the header as 0, so 2 is C and 3 is A. Tapping deleted C only shows a
        // toast and starts nothing, while tapping A opens its live page and clears A's marks.
        list.performItemClick(null, 2, 2);
        assertEquals("该工地已删除", toast());
        assertNull(shadowOf(joinedSites).getNextStartedActivity());
        list.performItemClick(null, 3, 3);
        assertEquals(ids[0], started(joinedSites, DecorateLiveActivity.class).getLongExtra("siteId", 0));
        String a = "甲 工地编号： " + ids[0] + " | ";
        assertEquals(pinnedB + greyC + a, joined(list));

        // As used here, longPress(list, 3, n) picks menu item n on row A. Item 0 releases a live
        // for its site, 1 pins or unpins it, and 2 edits its memo.
        longPress(list, 3, 0);
        assertEquals(ids[0], started(joinedSites, ReleaseDecorateLiveActivity.class).getLongExtra("siteId", 0));

        longPress(list, 3, 1);
        String pinnedA = "顶 " + a;
        // Reloaded from the backend: the taps above cleared the marks of A and of the deleted C.
        String readC = "灰 丙 工地编号： " + ids[2] + " | ";
        waitFor("the pin", () -> joined(list).equals(pinnedB + pinnedA + readC));
        assertEquals("置顶成功", toast());
        // Position 2 now holds pinned A, so the same action unpins it and A drops back to the end.
        longPress(list, 2, 1);
        waitFor("the unpin", () -> joined(list).equals(pinnedB + readC + a));

        longPress(list, 3, 2);
        EditSiteMemoActivity memo = next(joinedSites);
        EditText text = memo.findViewById(R.id.edit_site_name);
        assertEquals("甲", text.getText().toString());
        text.setText("");
        memo.findViewById(R.id.save).performClick();
        assertEquals("工地备注不能为空", toast());
        text.setText("老王家");
        memo.findViewById(R.id.save).performClick();
        waitFor("the memo", memo::isFinishing);
        // Pausing and resuming the screen makes the list show the new memo in place of A's name.
        controller.pause().resume();
        waitFor("the list with the memo", () -> joined(list).endsWith("老王家 工地编号： " + ids[0] + " | "));
    }

    @Test
    public void joinedSitesComeAfterAFailedFirstLoadAndLoadMoreGoesOnFromPageTwo() throws Exception {
        User owner = loginAs("owner1");
        long me = register("worker1");
        // 21 sites are one more than a page of 20, so page two holds exactly one site.
        for (int i = 1; i <= 21; i++) {
            String apply = apply(owner.getId(), createSite(owner, "工地" + i), me, "");
            post("/site/apply/agree", "siteApplyId", apply, "agreeUserId", "" + owner.getId());
        }
        new LoginService(RuntimeEnvironment.getApplication()).rememberMe(me, "worker1", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DecoratorSiteActivity.class);
        // DOMAIN fails only while the screen is set up. Restoring it right after lets the reload
        // on resume succeed.
        DecorateSiteApplication.DOMAIN = backend.url() + "/down";
        ActivityController<DecoratorSiteActivity> failed = Robolectric.buildActivity(DecoratorSiteActivity.class, intent).setup();
        DecorateSiteApplication.DOMAIN = backend.url();
        View retry = failed.get().findViewById(R.id.retry_view);
        waitFor("the failed load", () -> retry.getVisibility() == View.VISIBLE);
        failed.pause().resume();
        waitFor("the sites on return", () -> rows(failed.get().getListView()) == 20 && retry.getVisibility() == View.GONE);

        // On first start the first load and the refresh on resume both bring a full page.
        ListView list = Robolectric.buildActivity(DecoratorSiteActivity.class, intent).setup().get().getListView();
        // The sleep lets both the first load and the refresh on resume finish, so the 20 rows seen
        // next are not left over from only one of them.
        Thread.sleep(500);
        waitFor("both loads", () -> rows(list) == 20);
        for (int i = 0; i < 5; i++) {
            // Five scrolls of a full list height reach the end of the list, which loads page two.
            list.scrollListBy(list.getHeight());
        }
        waitFor("the second page", () -> rows(list) == 21);
        // The only row on page two is 工地1, the first site created, so older sites come later in
        // the list.
        assertTrue(row(list, 20).startsWith("工地1\n"));
    }
}
