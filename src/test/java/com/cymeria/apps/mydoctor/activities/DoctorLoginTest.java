/*
 * Exercises the doctor log-in screen against a TestSupport server holding one registered doctor.
 * It covers the local checks on the identifier and password, a successful log-in by email and then
 * by mobile number that opens the account page, and a refused password. The logIn helper fills
 * both fields and then presses the log-in button, so each press reads the fields exactly as the
 * helper set them.
 */
package com.cymeria.apps.mydoctor.activities;

import static com.cymeria.apps.mydoctor.TestSupport.register;
import static com.cymeria.apps.mydoctor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.cymeria.apps.mydoctor.R;
import com.cymeria.apps.mydoctor.TestSupport;
import com.cymeria.apps.mydoctor.utils.DoctorStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoctorLoginTest {
    DoctorLoginActivity login;

    @Before
    public void openLogin() throws Exception {
        TestSupport.startServer(1);
        register("name", "سامي", "email", "sami@x.com", "mobile_number", "01234567890", "password", "secret1",
                "specialty", "0", "province", "0", "city", "0");
        login = Robolectric.buildActivity(DoctorLoginActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer();
    }

    private void logIn(String emailOrMobileNumber, String password) {
        login.emailOrMobileField.setText(emailOrMobileNumber);
        login.passwordField.setText(password);
        login.findViewById(R.id.btn_logIn).performClick();
    }

    @Test
    public void refusesABadEmailOrMobileNumberAndAShortPassword() {
        // "sami@x" is refused as neither a valid email nor a mobile number. The password "12345"
        // that follows has five characters, one short of the minimum the message names.
        logIn("sami@x", "secret1");
        assertEquals("من فضلك أدخل إيميل أو رقم موبايل صالح", ShadowToast.getTextOfLatestToast());
        logIn("sami@x.com", "12345");
        assertEquals("كلمة المرور اقل من ٦ حروف", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logsInByEmailOrMobileNumberAndOpensTheAccountPage() throws Exception {
        logIn("sami@x.com", "secret1");
        waitFor(login::isFinishing);
        // The account screen is built from the Intent that the log-in screen started, which shows
        // that the logged-in doctor's name travels with it.
        Intent account = TestSupport.nextStarted(login);
        TextView name = Robolectric.buildActivity(DoctorAccountActivity.class, account).setup().get().findViewById(R.id.tv_name);
        assertEquals("سامي", name.getText().toString());
        // A fresh log-in screen is needed because the first one has finished.
        login = Robolectric.buildActivity(DoctorLoginActivity.class).setup().get();
        logIn("01234567890", "secret1");
        waitFor(login::isFinishing);
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() throws Exception {
        logIn("sami@x.com", "secret2");
        // Any toast shows that the server's answer has arrived. The screen must then still be open
        // and must have stored no doctor.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertFalse(login.isFinishing());
        assertNull(DoctorStorage.getDoctor(login));
    }
}
