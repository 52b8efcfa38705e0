/*
 * Covers the 业主 tab: the login hint and the login-first flow, the list of my sites with its
 * new-live marker, releasing a site, and the long-press dialog to add a live, rename or delete. It
 * also checks the authorize screen, where an application is agreed. Sites and applications are
 * created at the backend first, then the main screen is launched and its 业主 fragment view is used.
 * Local notification flags are set directly on the application instead of polled, and the backend
 * flags are checked after the screens clear them.
 */
package com.galravia.orchard.decoratelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galravia.orchard.decoratelive.auth.User;
import com.galravia.orchard.decoratelive.homepage.DecorateLiveActivity;
import com.galravia.orchard.decoratelive.owner.AuthorizeDecoratorActivity;
import com.galravia.orchard.decoratelive.owner.EditSiteNameActivity;
import com.galravia.orchard.decoratelive.owner.ReleaseDecorateLiveActivity;
import com.galravia.orchard.decoratelive.owner.ReleaseDecorateSiteActivity;

import org.junit.Test;

/** Jobs 8 to 11: the 业主 tab, its sites, releasing, renaming and deleting a site, authorizing, logging in first. */
public class OwnerTest extends SitesHost {

    @Test
    public void loggedOutTabAsksForLoginFirst() throws Exception {
        MainActivity main = launch();
        View owner = tab(main, 1).getView();
        View hint = owner.findViewById(R.id.login_hint);
        // Logged out, the tab shows a login hint; it is launched before loginAs.
        assertEquals(View.VISIBLE, hint.getVisibility());
        User me = loginAs("owner1");
        createSite(me, "甲");
        // Each button is given with the screen expected after it; the hint is paired with null.
        loginFirst(main, owner, me, new int[] {R.id.release, R.id.authorize, R.id.login_hint},
                ReleaseDecorateSiteActivity.class, AuthorizeDecoratorActivity.class, null);
        ListView sites = owner.findViewById(R.id.owner_sites);
        waitFor("my sites", () -> rows(sites) == 1);
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void mySitesShowNewLiveBadgeAndTapClearsIt() throws Exception {
        User me = loginAs("owner1");
        long siteId = createSite(me, "甲");
        long worker = register("worker1");
        // The worker's application is agreed at once, so the worker may post a live on this site.
        post("/site/apply/agree", "siteApplyId", apply(me.getId(), siteId, worker, ""), "agreeUserId", "" + me.getId());
        post("/site/live/create", "siteId", "" + siteId, "userId", "" + worker, "userName", "worker1", "description", "开工");
        // The owner's new-live flag is set directly, standing for what the polling service would
        // set.
        DecorateSiteApplication.getInstance().setupNewLiveByOwnerNotification(true);
        MainActivity main = launch();
        ListView sites = tab(main, 1).getView().findViewById(R.id.owner_sites);
        waitFor("my sites", () -> rows(sites) == 1);
        // A site with an unread live shows an extra 新直播 line between its name and its number.
        assertEquals("甲\n新直播\n工地编号： " + siteId + "\n", row(sites, 0));

        // Position 1 is the first site, as position 0 is the list's header.
        sites.performItemClick(null, 1, 1);
        assertEquals(siteId, started(main, DecorateLiveActivity.class).getLongExtra("siteId", 0));
        // The tap drops the 新直播 line at once and clears the local flag; the backend's own flag is
        // cleared later, so it is waited for.
        assertEquals("甲\n工地编号： " + siteId + "\n", row(sites, 0));
        assertFalse(DecorateSiteApplication.getInstance().hasNewLiveByOwnerNotification());
        waitFor("the backend's flag", () -> get("/user/" + me.getId() + "/isexist/newlive").toString().contains("\"ownerExistNewLive\":0"));
    }

    @Test
    public void releaseSiteChecksNameThenCompanyThenGoesToItsFirstLive() throws Exception {
        loginAs("owner1");
        MainActivity main = launch();
        View owner = tab(main, 1).getView();
        owner.findViewById(R.id.release).performClick();
        ReleaseDecorateSiteActivity release = next(main);
        View button = release.findViewById(R.id.releaseButton);
        button.performClick();
        // The name is checked before the company, so an empty form reports only the missing name.
        assertEquals("请填写装修项目名称", toast());
        type(release, R.id.site_name, "甲");
        button.performClick();
        assertEquals("请填写装修公司", toast());
        type(release, R.id.site_company, "好家装饰");
        button.performClick();
        waitFor("the site", release::isFinishing);

        // The release screen's result goes back to the main screen, which then starts the
        // first-live screen for the new site.
        handBack(main, release);
        Intent live = started(main, ReleaseDecorateLiveActivity.class);
        assertEquals("甲", live.getStringExtra("siteName"));
        ListView sites = owner.findViewById(R.id.owner_sites);
        waitFor("the new site", () -> rows(sites) == 1);
        assertEquals("甲\n工地编号： " + live.getLongExtra("siteId", 0) + "\n", row(sites, 0));
    }

    @Test
    public void longPressAddsLiveRenamesAndDeletes() throws Exception {
        User me = loginAs("owner1");
        long siteId = createSite(me, "甲");
        MainActivity main = launch();
        ListView sites = tab(main, 1).getView().findViewById(R.id.owner_sites);
        waitFor("my sites", () -> rows(sites) == 1);

        // Dialog item 0 starts a new live for the pressed site, item 1 renames it, and item 2
        // deletes it.
        longPress(sites, 1, 0);
        assertEquals(siteId, started(main, ReleaseDecorateLiveActivity.class).getLongExtra("siteId", 0));

        longPress(sites, 1, 1);
        EditSiteNameActivity edit = next(main);
        EditText name = edit.findViewById(R.id.edit_site_name);
        assertEquals("甲", name.getText().toString());
        name.setText("");
        edit.findViewById(R.id.save).performClick();
        // An empty name is refused with a toast, and the screen stays open.
        assertEquals("工地备注不能为空", toast());
        name.setText("乙");
        edit.findViewById(R.id.save).performClick();
        waitFor("the rename", edit::isFinishing);
        assertEquals("保存成功", toast());
        handBack(main, edit);
        waitFor("the new name", () -> row(sites, 0).startsWith("乙"));

        longPress(sites, 1, 2);
        waitFor("the list without it", () -> rows(sites) == 0);
        assertEquals("删除工地成功", toast());
    }

    @Test
    public void authorizeListsAppliesAgreesOneAndClearsTheBadge() throws Exception {
        User me = loginAs("owner1");
        long siteId = createSite(me, "甲");
        long worker = register("worker1");
        apply(me.getId(), siteId, worker, "我是木工");
        DecorateSiteApplication.getInstance().setupApplySiteNotification(true);
        MainActivity main = launch();
        View owner = tab(main, 1).getView();
        assertEquals(View.VISIBLE, owner.findViewById(R.id.apply_badge).getVisibility());

        owner.findViewById(R.id.authorize).performClick();
        AuthorizeDecoratorActivity authorize = next(main);
        // Opening the authorize screen clears the local application flag at once, before its list
        // has loaded.
        assertFalse(DecorateSiteApplication.getInstance().hasApplySiteNotification());
        ListView applies = authorize.getListView();
        waitFor("the applies", () -> rows(applies) == 1);
        // A fresh view for position 1, the first application after the header, shows the
        // applicant, the memo and the 同意 button.
        View row = applies.getAdapter().getView(1, null, applies);
        assertEquals("worker1\n我是木工\n同意\n", screenText(row));
        row.findViewById(R.id.agree_button).performClick();
        waitFor("the agreement", () -> row(applies, 0).endsWith("已同意\n"));
        assertEquals("批准申请成功", toast());
        // The agreement also clears the backend's new-application flag and puts the site in the
        // worker's joined list.
        assertTrue(get("/owner/" + me.getId() + "/isexist/new/apply").toString().contains("\"existNewApply\":0"));
        assertTrue(get("/construction/" + worker + "/join/site/list").toString().contains("\"siteId\":" + siteId));
    }
}
