/*
 * Checks the start path under Robolectric: how the splash reacts to a current version, an early
 * close, an older version and a missing server, and where the entrance buttons and the about
 * screen lead. Tests that need a server start it with a chosen minimum version, and the After
 * method stops it, so each test begins with none running. Started screens are never really opened;
 * each test reads the intents that Robolectric records.
 */
package com.cymeria.apps.mydoctor;

import static com.cymeria.apps.mydoctor.TestSupport.nextStarted;
import static com.cymeria.apps.mydoctor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.cymeria.apps.mydoctor.activities.AboutAppActivity;
import com.cymeria.apps.mydoctor.activities.DoctorAccountActivity;
import com.cymeria.apps.mydoctor.activities.DoctorLoginActivity;
import com.cymeria.apps.mydoctor.activities.EntranceActivity;
import com.cymeria.apps.mydoctor.activities.SearchActivity;
import com.cymeria.apps.mydoctor.activities.SplashActivity;
import com.cymeria.apps.mydoctor.models.Doctor;
import com.cymeria.apps.mydoctor.network.ApiRequest;
import com.cymeria.apps.mydoctor.utils.DoctorStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void stopServer() {
        // Runs after every test, failed ones included, so the port is free for the next.
        TestSupport.stopServer();
    }

    @Test
    public void splashOpensTheEntranceAfterASecondWhenTheVersionIsCurrent() throws Exception {
        // A minimum of 1 counts as current here: the test expects the entrance, not the update
        // dialog.
        TestSupport.startServer(1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After 900 ms of looper time, plus 200 ms of real time for the version answer to arrive
        // and be delivered, nothing may be started yet; the entrance comes only once the second
        // has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted(splash));
        // waitFor keeps the clock moving until the splash finishes, after which its recorded
        // intent must be the entrance.
        waitFor(splash::isFinishing);
        assertEquals(EntranceActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void splashClosedWithinTheSecondOpensNothing() throws Exception {
        TestSupport.startServer(1);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back is pressed and the activity destroyed before the second passes; the clock then runs
        // past it with real time for the request, and nothing may be started.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted(controller.get()));
    }

    @Test
    public void olderVersionGetsADialogThatOnlyItsButtonsClose() throws Exception {
        // A minimum of 2 is above the installed code, so the splash must show a dialog that can't
        // be cancelled and stay open.
        TestSupport.startServer(2);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(splash.isFinishing());
        // The positive button must start an intent for the app's store page and finish the splash.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.cymeria.apps.mydoctor", nextStarted(splash).getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void serverDownShowsTheErrorAndCloses() throws Exception {
        // No server is started, so the version request fails; the splash must show a toast with
        // the error and finish without starting anything.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(splash));
    }

    @Test
    public void entranceOpensSearchLoginOrAccountAndAbout() {
        // Each button is clicked in turn and the intent it started is read back from Robolectric's
        // record.
        EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        entrance.findViewById(R.id.ib_enter_as_patient).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted(entrance).getComponent().getClassName());
        entrance.findViewById(R.id.ib_enter_as_doctor).performClick();
        assertEquals(DoctorLoginActivity.class.getName(), nextStarted(entrance).getComponent().getClassName());
        // With a stored doctor, even one with only a name, the doctor button leads to the account
        // screen instead of the login screen.
        DoctorStorage.saveDoctor(entrance, ApiRequest.GSON.fromJson("{\"name\":\"x\"}", Doctor.class));
        entrance.findViewById(R.id.ib_enter_as_doctor).performClick();
        assertEquals(DoctorAccountActivity.class.getName(), nextStarted(entrance).getComponent().getClassName());
        entrance.findViewById(R.id.btn_about).performClick();
        assertEquals(AboutAppActivity.class.getName(), nextStarted(entrance).getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        // The version name of the test build's package has to appear in the about text.
        assertTrue(((TextView) about.findViewById(R.id.tv_about)).getText().toString().contains("1.0"));
    }
}
