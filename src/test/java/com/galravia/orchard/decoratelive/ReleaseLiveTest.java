/*
 * Drives ReleaseDecorateLiveActivity through picking photos and uploading them, with native
 * graphics so that real JPEG files are written and decoded. Each photo is one flat colour, so
 * colorOf can tell which picture sits in which slot from a single pixel, and slots() turns the
 * three image views into a string such as "RG-". addPhoto plays the other app: it answers the
 * intent the activity started, using a file it writes itself and the MediaRows content rows. One
 * test ends on the live page; the other checks that photos survive the activity being recreated
 * while the camera is open.
 */
package com.galravia.orchard.decoratelive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galravia.orchard.decoratelive.homepage.DecorateLiveActivity;
import com.galravia.orchard.decoratelive.owner.PreviewImageActivity;
import com.galravia.orchard.decoratelive.owner.ReleaseDecorateLiveActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Job 12: release a live with photos from the camera and the gallery, from a site's long press. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReleaseLiveTest extends SitesHost {

    /** A photo of one colour, written as the camera or the gallery would hold it. */
    static void photo(File file, int color) throws Exception {
        // The parent folder, such as the DCIM folder, may not exist yet in a fresh test
        // environment.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 is lossy, so channel values can drift a little; colorOf compares
            // against 200 instead of testing for exact values.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** R, G or B for the photo an image view shows, - for anything else. */
    static char colorOf(ImageView view) {
        // A missing drawable also fails this instanceof test and reads as an empty slot.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return '-';
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Samples the centre pixel, for example (30, 20) of an unscaled 60×40 photo.
        int p = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Red is tested first, so a colour with several strong channels reads as the first of
        // them; white, with red at 255, gives 'R'.
        return Color.red(p) > 200 ? 'R' : Color.green(p) > 200 ? 'G' : Color.blue(p) > 200 ? 'B' : '-';
    }

    static String slots(Activity release) {
        return "" + colorOf(release.findViewById(R.id.imageview1)) + colorOf(release.findViewById(R.id.imageview2))
                + colorOf(release.findViewById(R.id.imageview3));
    }

    /** Taps a slot, picks 拍照 (0) or 相册 (1) and hands back what that other app gives. */
    static void addPhoto(Activity release, int slot, int item, int color) throws Exception {
        release.findViewById(slot).performClick();
        // Runs pending main-looper work so the chooser dialog is showing before the latest alert
        // dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Takes the intent off Robolectric's queue of started activities, so each call sees the
        // next new request.
        Intent asked = shadowOf(release).getNextStartedActivity();
        if (item == 0) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
            Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The output uri's last segment is a one-based index into MediaRows.paths; for example
            // "3" selects paths.get(2). The photo is written there before the result comes back.
            photo(new File(MediaRows.paths.get(Integer.parseInt(output.getLastPathSegment()) - 1)), color);
            // The result carries no data intent, so the activity must read the photo from the
            // output uri it asked for.
            shadowOf(release).receiveResult(asked, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, asked.getAction());
            // The file is named after the colour int; Color.GREEN gives "-16711936.jpg", so
            // different colours never overwrite each other.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), color + ".jpg");
            photo(file, color);
            shadowOf(release).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(MediaRows.add(file.getPath())));
        }
    }

    static View titleButton(Activity activity) {
        // The first child of custom_title_right is the title bar's action button, on both the
        // release screen and the preview screen.
        return ((ViewGroup) activity.findViewById(R.id.custom_title_right)).getChildAt(0);
    }

    @Test
    public void releaseLiveWithPhotosShowsOnTheLivePage() throws Exception {
        // Registers MediaRows under the MediaStore authority, so the media uris used by addPhoto
        // resolve inside the test.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        createSite(loginAs("owner1"), "甲");
        MainActivity main = launch();
        ListView sites = tab(main, 1).getView().findViewById(R.id.owner_sites);
        waitFor("my sites", () -> rows(sites) == 1);
        // Long-presses position 1, the first site after the header, and picks the first menu item,
        // which must open the release screen.
        longPress(sites, 1, 0);
        ReleaseDecorateLiveActivity release = next(main);

        titleButton(release).performClick();
        // With no text and no photo, pressing release gives a refusal toast and no upload.
        assertEquals("请填写直播内容", toast());

        addPhoto(release, R.id.imageview1, 0, Color.RED);
        assertEquals("R--", slots(release));
        addPhoto(release, R.id.imageview3, 1, Color.GREEN);
        addPhoto(release, R.id.imageview3, 1, Color.BLUE);
        // Tapping slot 3 twice still gives "RGB". Green went to slot 2, the first free one, and
        // blue then went to slot 3.
        assertEquals("RGB", slots(release));

        // Tapping a filled slot opens its preview; the title button there takes the photo out.
        release.findViewById(R.id.imageview1).performClick();
        PreviewImageActivity previewer = next(release);
        waitFor("the preview", () -> colorOf(previewer.findViewById(R.id.image_preview)) == 'R');
        titleButton(previewer).performClick();
        // Robolectric does not pass results back by itself, so the preview's result is handed to
        // the release screen here. The remaining photos move left, giving "GB-".
        handBack(release, previewer);
        assertEquals("GB-", slots(release));

        type(release, R.id.live_decription, "铺地砖");
        titleButton(release).performClick();
        // The release screen finishes itself once the upload is done.
        waitFor("the upload", release::isFinishing);

        sites.performItemClick(null, 1, 1);
        DecorateLiveActivity page = next(main);
        ListView lives = page.getListView();
        // The backend lists lives oldest first, so the live just released is the last of the two
        // rows, at header count + 1.
        waitFor("the lives", () -> rows(lives) == 2);
        View row = lives.getAdapter().getView(lives.getHeaderViewsCount() + 1, null, lives);
        assertEquals("铺地砖", ((TextView) row.findViewById(R.id.live_content)).getText().toString());
        // Only two photos were left, so the third image view is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.image3).getVisibility());
        // The images load from the backend's image URLs after the row is built, so this polls
        // instead of asserting once.
        waitFor("the photos", () -> colorOf(row.findViewById(R.id.image1)) == 'G' && colorOf(row.findViewById(R.id.image2)) == 'B');
    }

    @Test
    public void photosOutliveTheScreenBeingRecreatedWhileTheCameraIsOpen() throws Exception {
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        loginAs("owner1");
        // Starts the release screen directly for site 1, without the site list.
        ActivityController<ReleaseDecorateLiveActivity> controller = Robolectric.buildActivity(ReleaseDecorateLiveActivity.class,
                new Intent().putExtra("siteId", 1L).putExtra("siteName", "甲")).setup();
        ReleaseDecorateLiveActivity release = controller.get();
        addPhoto(release, R.id.imageview1, 1, Color.GREEN);
        release.findViewById(R.id.imageview2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(release).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's photo is written before the recreate, as it would be by the camera app
        // while the screen is in the background.
        photo(new File(MediaRows.paths.get(Integer.parseInt(output.getLastPathSegment()) - 1)), Color.RED);
        controller.recreate();
        // The result goes to the new instance with the request code the old one used.
        shadowOf(controller.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        // "GR-" requires both the photo already picked and the pending camera output uri to be
        // kept across the recreate.
        assertEquals("GR-", slots(controller.get()));
    }
}
