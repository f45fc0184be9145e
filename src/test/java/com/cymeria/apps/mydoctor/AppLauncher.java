/*
 * The launch intent carries MAIN and LAUNCHER with the app's package and the splash class, so the
 * splash receives what a home-screen start would send. Control runs from starting the server,
 * through a wait on the main looper, to building the next activity by hand from the recorded
 * intent, and ends by drawing one window into a PNG. The server is stopped in finally, whatever
 * fails.
 */
package com.cymeria.apps.mydoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cymeria.apps.mydoctor.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * Starts the app in its host here, Robolectric, as the launcher would: the server stand-in, then
 * SplashActivity, then the screen (or the dialog) that the splash hands over to, saved to
 * target/screen.png.
 * Not a test: run it with -Dtest=AppLauncher (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // -DminVersion picks the server's minimum; it is 1 when unset.
        TestSupport.startServer(Integer.getInteger("minVersion", 1));
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.cymeria.apps.mydoctor", SplashActivity.class.getName());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            // The splash either finishes after handing over or stays open behind a dialog; waitFor
            // gives up after about 5 seconds and fails the run.
            TestSupport.waitFor(() -> splash.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
            Intent next = shadowOf(splash).getNextStartedActivity();
            // Robolectric records the started intent without starting it, so the next screen is
            // built here from the intent's class name; with no intent the splash itself is
            // pictured.
            Activity screen = next == null ? splash : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("Screen reached: " + screen.getClass().getSimpleName() + (dialog != null ? " with its dialog" : ""));
            // A dialog has its own window, so its decor view is drawn rather than the screen
            // behind it.
            View root = (dialog != null ? dialog.getWindow() : screen.getWindow()).getDecorView();
            // The decor view's laid-out size sets the picture size; native graphics mode makes
            // draw produce real pixels.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            // The target directory must already exist, since FileOutputStream doesn't create it.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            TestSupport.stopServer();
        }
    }
}
