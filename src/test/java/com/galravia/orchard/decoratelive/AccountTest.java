/*
 * Drives the account screens from the 我 tab on Robolectric, with the backend that AppHost starts.
 * Each test launches the app and moves between screens by starting the activity the previous one
 * asked for. returnResult then hands results back and resumes the caller, because Robolectric does
 * not run that return on its own. Checks cover form rules by toast text, the tab's views after
 * login or logout, and the login read back as a new app start would. The avatar test feeds the
 * camera, gallery and crop results by hand.
 */
package com.galravia.orchard.decoratelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.galravia.orchard.decoratelive.auth.LoginActivity;
import com.galravia.orchard.decoratelive.auth.LoginService;
import com.galravia.orchard.decoratelive.auth.RegisterActivity;
import com.galravia.orchard.decoratelive.auth.User;
import com.galravia.orchard.decoratelive.setting.PersonalMessageListActivity;
import com.galravia.orchard.decoratelive.setting.SettingActivity;
import com.galravia.orchard.decoratelive.setting.UserFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/** Jobs 4 to 7 from the 我 tab: register, log in, settings and log out, avatar. */
public class AccountTest extends AppHost {

    /** The 我 tab, shown by a tap on its tab. */
    static UserFragment meTab(MainActivity main) {
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(3).performClick();
        // Tab index 3 is the fourth tab; the wait runs the main looper until the tab change has
        // put the fragment under its tag.
        waitFor("the 我 tab", () -> main.getSupportFragmentManager().findFragmentByTag("我") != null);
        return (UserFragment) main.getSupportFragmentManager().findFragmentByTag("我");
    }

    /** A new app start reads the login back as DecorateSiteApplication.onCreate does. */
    static User restartedUser() {
        // Uses a new LoginService, not the app's current user, so the check covers what was
        // stored; null means logged out.
        return new LoginService(RuntimeEnvironment.getApplication()).resetLogin();
    }

    /** Clicks the button and returns the toast it shows at once. */
    static String toastOf(View button) {
        // Reset first so an earlier toast can't be returned; a click that shows no toast then
        // gives null.
        ShadowToast.reset();
        button.performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Back on the caller, as the system returns to it: the result it asked for (if any), then onResume. */
    static void returnResult(Activity caller, Intent request, Activity finished) {
        // The screen being returned from must really have finished, or the return would be faked
        // for a screen still open.
        assertTrue(finished.isFinishing());
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pause, result, then resume follows the system's order, so the caller's onActivityResult
        // runs before its onResume.
        host.callActivityOnPause(caller);
        // Null means the caller started the screen without asking for a result.
        if (request != null) {
            shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        host.callActivityOnResume(caller);
        // Runs work that onResume posted, such as view refreshes, before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerChecksNameAndPasswordThenLogsTheNewUserIn() {
        MainActivity main = launch();
        UserFragment me = meTab(main);
        me.getView().findViewById(R.id.login_hint).performClick();
        // Peek, not get, so next() can still take the same intent; this copy routes login's result
        // back to main.
        Intent toLogin = shadowOf(main).peekNextStartedActivity();
        LoginActivity login = next(main);
        ((ViewGroup) login.findViewById(R.id.custom_title_right)).getChildAt(0).performClick();
        // The register button is the first child of the login title's right area.
        Intent toRegister = shadowOf(login).peekNextStartedActivity();
        RegisterActivity register = next(login);

        View button = register.findViewById(R.id.register);
        EditText name = register.findViewById(R.id.username);
        EditText password = register.findViewById(R.id.password);
        // Rules are checked in order: empty name, then empty password, then length. 5 and 13
        // characters both fail while 12 passes, so accepted lengths run from 6 to 12.
        assertEquals("必须填写帐号", toastOf(button));
        name.setText("小王");
        assertEquals("必须填写密码", toastOf(button));
        String lengthRule = "至少6个字符，可以包含数字、字符和下划线";
        password.setText("12345");
        assertEquals(lengthRule, toastOf(button));
        password.setText("1234567890123");
        assertEquals(lengthRule, toastOf(button));
        password.setText("123456789012");
        // The register click runs with the password field focused, as after typing.
        shadowOf(register).setCurrentFocus(password);
        button.performClick();
        // Registration goes over HTTP, so the looper runs until the screen finishes on success.
        waitFor("the registration", register::isFinishing);

        // Results return innermost first, register to login and then login to main, as the back
        // stack unwinds.
        returnResult(login, toRegister, register);
        returnResult(main, toLogin, login);
        // The hint hides and the new name shows without a restart, and the stored login survives
        // one.
        assertEquals(View.GONE, me.getView().findViewById(R.id.login_hint).getVisibility());
        assertEquals("小王", ((TextView) me.getView().findViewById(R.id.user_name)).getText().toString());
        assertEquals("小王", restartedUser().getUsername());
    }

    @Test
    public void loginChecksFieldsShowsTheMemoAndReturnsToTheJobThatAsked() throws Exception {
        // The user exists at the backend before launch, so only the app's login is under test.
        post("/register", "name", "老李", "password", "secret1");
        MainActivity main = launch();
        // Personal messages need a login, so this tap leads to login, and afterwards the app
        // should continue to messages.
        meTab(main).getView().findViewById(R.id.personal_message_button).performClick();
        Intent toLogin = shadowOf(main).peekNextStartedActivity();
        LoginActivity login = next(main);

        View button = login.findViewById(R.id.login);
        EditText name = login.findViewById(R.id.username);
        EditText password = login.findViewById(R.id.password);
        // The login screen checks the same fields as registration, with its own wording: account
        // first, then password.
        assertEquals("请输入账号", toastOf(button));
        name.setText("老李");
        assertEquals("请输入密码", toastOf(button));
        shadowOf(login).setCurrentFocus(password);
        password.setText("secret2");
        button.performClick();
        // A wrong password comes back as the backend's message in a toast and leaves the screen
        // open.
        waitFor("the backend's memo", () -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // The stand-in keeps the MD5 of the password, so only its MD5 logs in.
        password.setText("secret1");
        button.performClick();
        waitFor("the login", login::isFinishing);

        returnResult(main, toLogin, login);
        // Once the result arrives, main goes on to the messages list that first asked for the
        // login.
        assertEquals(PersonalMessageListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("老李", restartedUser().getUsername());
    }

    @Test
    public void settingsShowTheVersionAndExitLogsOut() throws Exception {
        // Starts logged in through the stored login and with the new-message flag on, so that
        // logout has both to clear.
        loginAs("老张");
        DecorateSiteApplication.getInstance().setupNewMessageNotification(true);
        MainActivity main = launch();
        UserFragment me = meTab(main);
        me.getView().findViewById(R.id.setting_button).performClick();
        SettingActivity setting = next(main);
        // The settings screen shows the app's version name.
        assertEquals("1.0", ((TextView) setting.findViewById(R.id.version_name)).getText().toString());

        setting.findViewById(R.id.exit_button).performClick();
        // Null because settings was started without asking for a result.
        returnResult(main, null, setting);
        // Logout shows the hint again, hides the user block, clears the flag and removes the
        // stored login.
        assertEquals(View.VISIBLE, me.getView().findViewById(R.id.login_hint).getVisibility());
        assertEquals(View.GONE, me.getView().findViewById(R.id.user_info).getVisibility());
        assertFalse(DecorateSiteApplication.getInstance().hasNewMessageNotification());
        assertNull(restartedUser());
    }

    @Test
    public void avatarFromCameraOrGalleryIsCroppedUploadedAndShown() throws Exception {
        loginAs("小赵");
        MainActivity main = launch();
        ImageView avatar = meTab(main).getView().findViewById(R.id.user_avatar);

        // Registers MediaRows under the media authority, so the app can turn a path into a content
        // row and read the path back.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        avatar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 of the chooser is the camera and item 1 is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera answers with no data, so the app must already know where it told the camera
        // to write.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop is given that file: the last path added to MediaRows.
        assertEquals(MediaRows.paths.get(MediaRows.paths.size() - 1), crop.getData().getPath());

        avatar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The gallery's content uri goes to the crop unchanged.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        crop = shadowOf(main).getNextStartedActivity();
        assertEquals(picked, crop.getData());

        // A 150x150 bitmap plays the crop's output, returned in the "data" extra.
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitFor("the upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The very bitmap from the crop is shown, and the stored logo address serves a file that
        // starts with the JPEG start-of-image bytes.
        assertSame(cropped, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
        try (InputStream image = new URL(restartedUser().getLogo()).openStream()) {
            assertEquals(0xFF, image.read());
            assertEquals(0xD8, image.read());
        }

        // Another photo, and the user leaves for another tab before the upload's answer: it still counts.
        String first = restartedUser().getLogo();
        avatar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // Back dismisses the dialog shown during the upload while the request is still running.
        ShadowDialog.getLatestDialog().onBackPressed();
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(0).performClick();
        // Applies the tab change at once, so it has taken effect before the answer arrives.
        main.getSupportFragmentManager().executePendingTransactions();
        // Reset so the wait can only see the toast from the second upload.
        ShadowToast.reset();
        waitFor("the second upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stored logo changed, so the answer was applied even with the 我 tab away.
        assertFalse(first.equals(restartedUser().getLogo()));
    }
}
