/*
 * Tests the live page reached from the site list, as each kind of viewer sees it. A manager sees
 * the site header, the lives and their photos, plus the write and delete controls. A member may
 * mark the site but can neither write nor delete, and a logged-out viewer gets no title buttons
 * and a login prompt. Other tests follow a tapped photo into the viewer, and page through 21 lives
 * with load-more and pull-to-refresh. Row 0 from LiveHost's row is always the site header.
 */
package com.galravia.orchard.decoratelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galravia.orchard.decoratelive.auth.LoginActivity;
import com.galravia.orchard.decoratelive.auth.User;
import com.galravia.orchard.decoratelive.owner.ReleaseDecorateLiveActivity;
import com.galravia.orchard.decoratelive.setting.MyMarkActivity;
import com.markmao.pulltorefresh.widget.XListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 15: the live page of a site tapped in the site list. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePageTest extends LiveHost {

    @Test
    public void managerSeesSiteLivesAndPhotosWritesAndDeletesALive() throws Exception {
        User owner = user("owner1"), decorator = user("decor1"), guest = user("guest1");
        // The site is created with every attribute so the header row can show them in brackets and
        // the owner's live can show the company.
        long site = post("/site/create", "siteName", "阳光花园", "companyName", "好家装饰", "decorateRoom", "两室一厅",
                "decorateType", "现代", "decorateWay", "半包", "userId", "" + owner.getId(), "userName", "owner1").getLong("siteId");
        long first = live(owner, site, "开工了", 2);
        agree(owner, site, decorator);
        live(decorator, site, "水电改造", 1);
        reply(guest, first, "好");
        logIn(owner);
        Activity page = openSite();

        // Three rows: the site header plus the two lives.
        assertEquals(3, rows(page));
        assertEquals("阳光花园[两室一厅][现代][半包]", text(row(page, 0), R.id.live_title) + text(row(page, 0), R.id.ItemAttr1)
                + text(row(page, 0), R.id.ItemAttr2) + text(row(page, 0), R.id.ItemAttr3));
        View one = row(page, 1), two = row(page, 2);
        // 评论 1 counts the guest's reply to the owner's live. The owner's live shows the company,
        // while the decorator's live hides the company layout.
        assertEquals("owner1(业主)开工了评论 1好家装饰", text(one, R.id.username) + text(one, R.id.role)
                + text(one, R.id.live_content) + text(one, R.id.reply_button) + text(one, R.id.companyName));
        assertEquals("decor1(施工方)水电改造评论 0", text(two, R.id.username) + text(two, R.id.role)
                + text(two, R.id.live_content) + text(two, R.id.reply_button));
        assertEquals(View.GONE, two.findViewById(R.id.company_layout).getVisibility());
        // Image views beyond a live's photo count are hidden: two photos hide image3, and one
        // photo hides image2.
        assertEquals(View.GONE, one.findViewById(R.id.image3).getVisibility());
        assertEquals(View.GONE, two.findViewById(R.id.image2).getVisibility());
        ImageView photo = two.findViewById(R.id.image1);
        // A bitmap 3 pixels wide matches PHOTO, which shows the image was fetched from the backend
        // and decoded.
        waitFor("the photo from the backend", () -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 3);

        // The write button opens the release of a live for this site.
        View write = ((ViewGroup) page.findViewById(R.id.custom_title_right)).getChildAt(0);
        assertEquals(View.VISIBLE, write.getVisibility());
        write.performClick();
        ShadowActivity.IntentForResult release = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ReleaseDecorateLiveActivity.class.getName(), release.intent.getComponent().getClassName());
        assertEquals(site, release.intent.getLongExtra("siteId", 0));

        // Every live but the first can be deleted; it stays, marked deleted.
        assertEquals(View.GONE, one.findViewById(R.id.live_delete).getVisibility());
        two.findViewById(R.id.live_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deleted live keeps its row with a deleted sign, while the backend's list drops to
        // one live.
        waitFor("the deleted sign", () -> row(page, 2).findViewById(R.id.delete_sign).getVisibility() == View.VISIBLE);
        assertEquals(1, get("/site/" + site + "/live/list").getJSONArray("siteLiveItemList").length());
    }

    @Test
    public void tappedPhotoOpensViewerOnItAmongAllPhotos() throws Exception {
        User owner = loginAs("owner1");
        long site = createSite(owner, "阳光花园");
        live(owner, site, "开工了", 2);
        live(owner, site, "水电改造", 1);
        Activity page = openSite();

        // Row 2's single photo comes after row 1's two, so it is images[2] of the three and the
        // viewer opens on page 2.
        row(page, 2).findViewById(R.id.image1).performClick();
        Intent intent = shadowOf(page).peekNextStartedActivity();
        String[] images = intent.getStringArrayExtra("images");
        assertEquals(3, images.length);
        assertEquals(images[2], intent.getStringExtra("current"));
        assertTrue(images[2].startsWith(backend.url() + "/image/"));
        Activity viewer = next(page);
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        // Every page the pager has created must show a decoded photo 3 pixels wide.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView shown = (ImageView) pager.getChildAt(i);
            waitFor("the photos", () -> shown.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 3);
        }
    }

    @Test
    public void fullPageOfTwentyLoadsMoreAndPullRefreshes() throws Exception {
        User owner = user("owner1");
        long site = createSite(owner, "阳光花园");
        long first = live(owner, site, "第1天", 0);
        // Lives 2 to 21 are posted as plain forms, making 21 in all, one more than a page of 20.
        // With the header row, the first page gives 21 rows.
        for (int i = 2; i <= 21; i++) {
            post("/site/live/create", "siteId", "" + site, "userId", "" + owner.getId(), "description", "第" + i + "天");
        }
        Activity page = openSite();
        assertEquals(21, rows(page));
        XListView list = page.findViewById(android.R.id.list);

        // Selecting the last position scrolls to the end of the list, which loads page 2.
        list.setSelection(list.getCount() - 1);
        waitFor("page 2", () -> rows(page) == 22);
        // Adapter position headers + 21 is the 21st live, 第21天, and the only live on page 2.
        assertEquals("第21天", text(list.getAdapter().getView(list.getHeaderViewsCount() + 21, null, list), R.id.live_content));

        // The reply is added so that the refreshed first page differs from the one already shown.
        reply(owner, first, "好");
        list.setSelection(0);
        waitFor("the top", () -> list.getFirstVisiblePosition() == 0);
        long down = SystemClock.uptimeMillis();
        // The down and up events, 300 pixels apart at the top of the list, act as a pull-down. The
        // refresh shows when the list is back to one page and the first live reads 评论 1.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 100, 400, 0));
        waitFor("the refreshed first page", () -> rows(page) == 21 && text(row(page, 1), R.id.reply_button).equals("评论 1"));
    }

    @Test
    public void memberMarksTheSiteButNeitherWritesNorDeletes() throws Exception {
        User owner = user("owner1");
        long site = createSite(owner, "阳光花园");
        live(owner, site, "开工了", 0);
        live(owner, site, "水电改造", 0);
        loginAs("guest1");
        Activity page = openSite();
        // In custom_title_right, child 0 is the write button and child 1 is the mark button.
        ViewGroup title = page.findViewById(R.id.custom_title_right);
        assertEquals(View.GONE, title.getChildAt(0).getVisibility());
        assertEquals(View.GONE, row(page, 2).findViewById(R.id.live_delete).getVisibility());

        title.getChildAt(1).performClick();
        waitFor("the mark", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // A second mark of the same site is refused with 已经收藏过该工地.
        title.getChildAt(1).performClick();
        waitFor("the refusal", () -> "已经收藏过该工地".equals(ShadowToast.getTextOfLatestToast()));
        // MyMarkActivity then lists the marked site.
        Activity marks = start(MyMarkActivity.class, new Intent());
        waitFor("my marks", () -> screenText(marks.getWindow().getDecorView()).contains("阳光花园"));
    }

    @Test
    public void loggedOutGetsNoTitleButtonsAndMessageAsksLoginFirst() throws Exception {
        User owner = user("owner1");
        live(owner, createSite(owner, "阳光花园"), "开工了", 0);
        Activity page = openSite();
        // A logged-out viewer gets no title children at all, not merely hidden ones.
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.custom_title_right)).getChildCount());

        row(page, 1).findViewById(R.id.message).performClick();
        Intent login = shadowOf(page).peekNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        logIn(owner);
        shadowOf(page).receiveResult(login, Activity.RESULT_OK, new Intent());
        // After logging in as the live's author, the message button on the author's own live is
        // hidden.
        waitFor("the page of the logged-in author", () -> row(page, 1).findViewById(R.id.message).getVisibility() == View.GONE);
    }
}
