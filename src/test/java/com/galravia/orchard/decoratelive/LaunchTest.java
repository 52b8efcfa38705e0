/*
 * Launches the app as a logged-in owner with one site. It then checks the main screen's four tab
 * labels, its title, and the site list handed over in the sites extra. Next it starts
 * HelloActivity again and waits until that activity's sites load and three seconds of the main
 * looper pass. It expects exactly one started activity, the main screen, so the guide does not
 * return.
 */
package com.galravia.orchard.decoratelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TabWidget;
import android.widget.TextView;

import com.galravia.orchard.decoratelive.auth.User;
import com.galravia.orchard.decoratelive.domain.site.DecorateSite;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

/** Job 1 and 2: the splash hands the loaded sites to the main screen and its four tabs. */
public class LaunchTest extends AppHost {

    @Test
    public void launchShowsGuideOnceThenMainWithTabsAndSites() throws Exception {
        User owner = loginAs("owner1");
        createSite(owner, "阳光花园");
        MainActivity main = launch();

        TabWidget tabs = main.findViewById(android.R.id.tabs);
        assertEquals(4, tabs.getChildCount());
        String[] labels = {"工地直播", "业主", "施工方", "我"};
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.textview)).getText().toString());
        }
        assertEquals("工地直播", ((TextView) main.findViewById(R.id.custom_title_mid)).getText().toString());
        // The sites reach the main screen as a serialized list in its intent, so the first entry
        // is the site created above.
        @SuppressWarnings("unchecked")
        List<DecorateSite> handed = (List<DecorateSite>) main.getIntent().getSerializableExtra("sites");
        assertEquals("阳光花园", handed.get(0).getName());

        // A second start of the same version goes straight to the main screen.
        HelloActivity hello = start(HelloActivity.class, new Intent());
        waitFor("the sites", () -> hello.sites != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(hello).getNextStartedActivity().getComponent().getClassName());
        // No second start follows the main screen, so nothing else opens on a repeat start.
        assertNull(shadowOf(hello).getNextStartedActivity());
    }
}
