/*
 * Launches the app to its main screen and records what it shows, printing the window's text and
 * saving a drawing of it as a PNG. startBackend points both the request domain and the image
 * domain at the URL in the domain system property, or runs the inherited backend start when that
 * property is absent. stopBackend stops a backend only when one is set.
 */
package com.galravia.orchard.decoratelive;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galravia.orchard.decoratelive.auth.User;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric as its host (see README): launches HelloActivity as the
 * launcher would, passes the splash and the guide, prints what MainActivity shows and saves it as
 * target/screen-main.png. Set -Ddomain=URL to use a backend already running, else a new stand-in
 * is started.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHost {

    @Override
    public void startBackend() throws Exception {
        String domain = System.getProperty("domain");
        // Without -Ddomain the inherited start runs; with it, both domains take the given URL, so
        // photos come from the same host as the data.
        if (domain == null) {
            super.startBackend();
        } else {
            DecorateSiteApplication.DOMAIN = domain;
            User.IMAGE_DOMAIN = domain;
        }
    }

    @Override
    public void stopBackend() {
        // The null check covers a run where the inherited start never ran because -Ddomain was
        // given.
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        View screen = main.getWindow().getDecorView();
        System.out.println("---- " + main.getClass().getSimpleName() + " ----\n" + screenText(screen));
        // The bitmap takes the decor view's laid-out size, so it holds the whole window; PNG is
        // lossless, so the quality of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen-main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
