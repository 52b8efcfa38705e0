/*
 * Exercises the site list on MainActivity's first tab against the backend: row contents, loading
 * more at the end, pull-to-refresh, the retry view and opening a site. The expected counts follow
 * from pages of 20 sites, newest first, plus one header row and one footer. For example, 41 sites
 * load as 22, then 42, then 43 rows. pullDown and scrollToEnd feed real touch events and scrolls
 * to the ListView, so the list's own listeners decide when to load.
 */
package com.galravia.orchard.decoratelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.galravia.orchard.decoratelive.auth.User;
import com.galravia.orchard.decoratelive.backend.StubBackend;
import com.galravia.orchard.decoratelive.homepage.DecorateLiveActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

/** Job 3: the site list's rows, refresh, load more, the retry view and a tap on a row. */
public class SiteListTest extends AppHost {

    /**
     * A drag from y 50 to y 450 with the list at its top. It only triggers a refresh while the
     * first row is shown, which is why the first test selects row 0 before calling it.
     */
    private static void pullDown(ListView list) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 250, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 450, 0));
    }

    private static void scrollToEnd(ListView list) {
        // Scrolls one list height at a time until the last adapter position is visible. The cap of
        // 10 tries ends the loop even if the list keeps growing or never reaches its end.
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
        }
    }

    @Test
    public void listsRowsLoadsMoreRefreshesAndOpensASite() throws Exception {
        User owner = loginAs("owner1");
        // Indexed by site number 1 to 41; ids[0] stays unused.
        long[] ids = new long[42];
        for (int i = 1; i <= 41; i++) {
            ids[i] = createSite(owner, "工地" + i);
        }
        MainActivity main = launch();
        ListView handed = main.findViewById(android.R.id.list);
        // One header row, 20 handed sites newest first, one footer.
        assertEquals(22, handed.getAdapter().getCount());
        View row = handed.getAdapter().getView(1, null, handed);
        assertEquals("工地41", ((TextView) row.findViewById(R.id.ItemTitle)).getText().toString());
        assertEquals("0", ((TextView) row.findViewById(R.id.ItemReplyCount)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.icon_new).getVisibility());
        scrollToEnd(handed);
        // Reaching the footer loads page 2: 1 header, 40 sites and the footer make 42.
        waitFor("the second page", () -> handed.getAdapter().getCount() == 42);

        // Back from another tab, the rebuilt list goes on with the third page.
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        tabs.getChildAt(3).performClick();
        tabs.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(android.R.id.list);
        // After leaving and coming back to the tab, the rebuilt list still holds both pages.
        assertEquals(42, list.getAdapter().getCount());
        scrollToEnd(list);
        // Page 3 holds only the 41st site, giving 43 rows. "工地1", the oldest, sits at position 41.
        waitFor("the third page", () -> list.getAdapter().getCount() == 43);
        assertEquals("工地1", titleAt(list, 41));

        createSite(owner, "工地42");
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        pullDown(list);
        waitFor("the refreshed first page", () -> "工地42".equals(titleAt(list, 1)));
        // A refresh goes back to the first page only: 20 sites with "工地42" on top, which makes 22
        // rows again.
        assertEquals(22, list.getAdapter().getCount());

        // After the refresh, position 2 is the second newest site, "工地41", so the started intent
        // must carry ids[41].
        list.performItemClick(list.getChildAt(0), 2, list.getAdapter().getItemId(2));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DecorateLiveActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ids[41], opened.getLongExtra("siteId", 0));
    }

    @Test
    public void refreshToAShortPageStopsLoadingMore() throws Exception {
        User owner = loginAs("owner1");
        long first = createSite(owner, "工地1");
        for (int i = 2; i <= 20; i++) {
            createSite(owner, "工地" + i);
        }
        MainActivity main = launch();
        ListView list = main.findViewById(android.R.id.list);
        // Removing one site on the backend leaves 19, fewer than a full page of 20.
        post("/site/remove", "siteId", "" + first);
        pullDown(list);
        // 21 rows is the header, the 19 sites and the footer.
        waitFor("the refreshed short page", () -> list.getAdapter().getCount() == 21);
        scrollToEnd(list);
        shadowOf(Looper.getMainLooper()).idle();
        // No footer asks for more, and no row comes twice.
        assertFalse(screenText(list).contains("加载"));
        // Scrolling to the end of the short page must not load again, so the count stays 21.
        assertEquals(21, list.getAdapter().getCount());
    }

    @Test
    public void failedLoadShowsRetryViewThatLoadsAgain() throws Exception {
        // The port is saved before stopping so that the backend can come back on the address the
        // app already uses.
        int port = new URL(backend.url()).getPort();
        backend.stop();
        MainActivity main = start(MainActivity.class, new Intent());
        View retry = main.findViewById(R.id.retry_view);
        waitFor("the retry view", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals("您的网络状况不大好，请稍后重试", ShadowToast.getTextOfLatestToast());

        // The restarted backend begins empty, so the site is created only after it is running.
        backend = StubBackend.start(port);
        createSite(loginAs("owner1"), "阳光花园");
        retry.performClick();
        ListView list = main.findViewById(android.R.id.list);
        waitFor("the loaded list", () -> retry.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Position 1 is the first site after the header.
        assertEquals("阳光花园", titleAt(list, 1));
    }

    private static String titleAt(ListView list, int position) {
        // Builds a fresh row from the adapter, so rows scrolled out of view can be read as well.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.ItemTitle)).getText().toString();
    }
}
