/*
 * Gives owner and decorator tests static helpers that drive the main screen's tabs, lists and
 * long-press menus through Robolectric, plus apply(), which seeds an application over the
 * backend's HTTP endpoints. Robolectric records started activities instead of running them, so
 * started() takes the next recorded intent, and handBack() or receiveResult() delivers results by
 * hand. Row helpers assume a single header row in front of the data. Most tests use started() or
 * next() right after a click, because each recorded intent can be taken only once.
 */
package com.galravia.orchard.decoratelive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;

import com.galravia.orchard.decoratelive.auth.LoginActivity;
import com.galravia.orchard.decoratelive.auth.LoginService;
import com.galravia.orchard.decoratelive.auth.User;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** What the owner and decorator tests share: tabs, list rows, long presses, seed data. */
public abstract class SitesHost extends AppHost {

    /** Opens tab i of the main screen as a tap on it does, and returns its fragment. */
    static Fragment tab(MainActivity main, int i) {
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(i).performClick();
        // Runs pending main-looper work so the tab's fragment has been attached before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** The activity that `from` asked for last, of the given type. */
    static Intent started(Activity from, Class<?> type) {
        // Consumes the intent, so a second call sees the next started activity and not this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Hands the result of a finished activity back to the one that asked for it, as the host does. */
    static void handBack(Activity from, Activity done) {
        // The finished activity's own starting intent serves as the request. receiveResult matches
        // it with what `from` started for a result in order to find the request code.
        shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logged out, each button opens the login first; once logged in, its screen follows. */
    static void loginFirst(MainActivity main, View tab, User me, int[] buttons, Class<?>... then) {
        // For each button the user is logged out first, so the click must open LoginActivity.
        for (int i = 0; i < buttons.length; i++) {
            new LoginService(main).logout();
            tab.findViewById(buttons[i]).performClick();
            Intent login = started(main, LoginActivity.class);
            // Saving the user through LoginService stands in for a login, before the login
            // screen's OK result is delivered.
            new LoginService(main).rememberMe(me.getId(), me.getUsername(), null);
            shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
            Intent next = shadowOf(main).getNextStartedActivity();
            // A null in `then` means no further screen may open after the login.
            assertEquals(then[i] == null ? null : then[i].getName(), next == null ? null : next.getComponent().getClassName());
        }
    }

    /** Row i of a list (after its header) as its adapter draws it. */
    static String row(ListView list, int i) {
        // i + 1 skips exactly one header, so row 0 is the first data row.
        return screenText(list.getAdapter().getView(i + 1, null, list));
    }

    /** The number of rows, headers and footers left out. */
    static int rows(ListView list) {
        // -1 before an adapter is set, so a waitFor on rows == 0 can't pass early. For example, 22
        // items with one header and one footer gives 20.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static void longPress(ListView list, int position, int item) {
        // Calls the listener directly with a null view and uses the position as the id, then picks
        // menu item `item` from the dialog it opens.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** The user applies to the site with the memo; answers the application's id. */
    String apply(long owner, long siteId, long user, String memo) throws Exception {
        // The userName is sent empty. The owner's application list comes newest first, so element
        // 0 is the application just made.
        post("/site/apply", "siteId", "" + siteId, "applyMemo", memo, "userId", "" + user, "userName", "");
        return get("/owner/" + owner + "/site/apply/list").getJSONArray("result")
                .getJSONObject(0).getString("siteApplyId");
    }
}
