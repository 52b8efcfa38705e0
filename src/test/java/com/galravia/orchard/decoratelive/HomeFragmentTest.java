/*
 * Puts a HomeFragment in place of the main screen's tab content, after the main screen's own site
 * list has loaded, and checks its pager. The pager must have four pages, each tab button must
 * select its page, and the underline must slide to that tab's slot. After each click the main
 * looper is idled and a frame is drawn, so the pager's scroll ends before the current page and the
 * underline's offset are read.
 */
package com.galravia.orchard.decoratelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galravia.orchard.decoratelive.homepage.FragmentAdapter;
import com.galravia.orchard.decoratelive.homepage.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** HomeFragment, which no screen opens, hosted in the main screen's content: four pages, tabs and underline. */
public class HomeFragmentTest extends AppHost {

    @Test
    public void tabsSwitchPagesAndTheUnderlineFollows() throws Exception {
        createSite(loginAs("owner1"), "阳光花园");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // The main screen's own site list has loaded before HomeFragment takes its place.
        waitFor("the site list tab", () -> screenText(main.findViewById(R.id.realtabcontent)).contains("阳光花园"));
        HomeFragment home = new HomeFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, home).commit();
        // executePendingTransactions applies the commit now, so home.getView() is not null on the
        // next line.
        main.getSupportFragmentManager().executePendingTransactions();
        ViewPager pager = (ViewPager) home.getView().findViewById(R.id.viewpager);
        View underline = home.getView().findViewById(R.id.underline);
        FragmentAdapter adapter = (FragmentAdapter) pager.getAdapter();
        assertEquals(4, adapter.getCount());
        waitFor("the first page's sites", () -> screenText(pager).contains("阳光花园"));

        Canvas frame = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        int[] tabs = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
        // Pages are visited in the order 2, 3, 1, 0, so the underline moves both forward and back,
        // and page 0 is checked only after moving away from it.
        for (int page : new int[]{2, 3, 1, 0}) {
            home.getView().findViewById(tabs[page]).performClick();
            // The pager scrolls as frames are drawn; one frame after the scroll's time ends it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            home.getView().draw(frame);
            assertEquals(page, pager.getCurrentItem());
            assertTrue(adapter.getItem(page).getView().isShown());
            // The underline sits at the page number times its own width, for example 3 × width for
            // tab4, within half a pixel.
            assertEquals(page * underline.getWidth(), underline.getTranslationX(), 0.5f);
        }
        // A width above zero keeps the offset check from passing trivially with every offset at 0.
        assertTrue(underline.getWidth() > 0);
    }
}
