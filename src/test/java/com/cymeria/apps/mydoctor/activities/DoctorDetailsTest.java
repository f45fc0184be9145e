/*
 * Drives the doctor details screen under Robolectric against a server started through TestSupport,
 * with one doctor registered before each test and the server stopped after it. The first test
 * checks how every stored field is shown, the enlarged photo and how it closes, and the phone call
 * that follows a confirmation dialog and a granted permission. The other two tests cover rating,
 * which first needs a Facebook log-in result, and the messages shown when that log-in is cancelled
 * or fails. Each test opens the screen with the doctor as the "doctor" Intent extra and confirms
 * dialogs through the shared helper.
 */
package com.cymeria.apps.mydoctor.activities;

import static com.cymeria.apps.mydoctor.TestSupport.register;
import static com.cymeria.apps.mydoctor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cymeria.apps.mydoctor.R;
import com.cymeria.apps.mydoctor.TestSupport;
import com.cymeria.apps.mydoctor.models.Doctor;
import com.cymeria.apps.mydoctor.utils.DoctorStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoctorDetailsTest {
    Doctor doctor;

    @Before
    public void registerDoctor() throws Exception {
        TestSupport.startServer(1);
        // Specialty, province and city are sent as indexes, which the screen turns back into
        // names. The clinic telephone given here is the number the call check dials.
        doctor = register("name", "سارة", "mobile_number", "01033333333", "specialty", "1", "province", "1",
                "city", "2", "price", "200", "clinic_name", "عيادة سارة", "clinic_telephone", "0223456789",
                "clinic_address", "شارع الهرم", "work_hours", "5-9", "scientific_degree", "دكتوراه",
                "medical_foundations", "قصر العيني", "experience_years", "12", "insurance_company", "اكسا",
                "additional_info", "لا شيء");
    }

    @After
    public void stopServer() {
        TestSupport.stopServer();
    }

    private DoctorDetailsActivity open(Doctor doctor) {
        // setup() carries the activity through create, start and resume, so its views are filled
        // before any assertion reads them.
        return Robolectric.buildActivity(DoctorDetailsActivity.class, new Intent().putExtra("doctor", doctor)).setup().get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void answerLatestDialog() {
        // Presses the positive button of the newest dialog and then runs the main looper's pending
        // tasks. Anything the click posted, such as a permission request or a started activity,
        // has therefore happened before the caller checks it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsEveryFieldThePhotoLargeOnTapAndCallsAfterAsking() throws Exception {
        DoctorDetailsActivity details = open(doctor);
        assertEquals(details.getResources().getStringArray(R.array.specialties)[1], text(details, R.id.tv_specialty));
        assertEquals(details.getResources().getStringArray(R.array.provinces)[1], text(details, R.id.tv_province));
        // The city name comes from the per-province table: province index 1, then city index 2,
        // matching the values registered above.
        assertEquals(DoctorStorage.getCitiesByProvince(details)[1][2], text(details, R.id.tv_city));
        assertEquals("200 جنيه", text(details, R.id.tv_price));
        // A newly registered doctor has no ratings yet, so the count reads zero.
        assertEquals("عيادة سارة|شارع الهرم|5-9|دكتوراه|قصر العيني|12|اكسا|لا شيء|0 تقييمات", String.join("|",
                text(details, R.id.tv_clinic_name), text(details, R.id.tv_clinic_address), text(details, R.id.tv_work_hours),
                text(details, R.id.tv_scientific_degree), text(details, R.id.tv_medical_foundations),
                text(details, R.id.tv_experience_years), text(details, R.id.tv_insurance_company),
                text(details, R.id.tv_additional_info), text(details, R.id.tv_rating_count)));
        // The placeholder (a BitmapDrawable) gives way to the photo that Glide loaded from the server.
        waitFor(() -> details.photoView.getDrawable() != null && !(details.photoView.getDrawable() instanceof BitmapDrawable));

        details.photoView.performClick();
        assertEquals(View.VISIBLE, details.largePhotoView.getVisibility());
        details.largePhotoView.performClick();
        assertEquals(View.GONE, details.largePhotoView.getVisibility());
        details.photoView.performClick();
        // While the large photo is open, back only hides it and the activity keeps running.
        details.onBackPressed();
        assertEquals(View.GONE, details.largePhotoView.getVisibility());
        assertFalse(details.isFinishing());

        details.reservationButton.performClick();
        answerLatestDialog();
        // Confirming the dialog asks for CALL_PHONE with request code 3. The grant is then fed
        // back by hand through onRequestPermissionsResult, because Robolectric does not answer the
        // request itself.
        assertEquals(3, shadowOf(details).getLastRequestedPermission().requestCode);
        shadowOf(details.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.onRequestPermissionsResult(3, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0223456789", call.getDataString());

        // A doctor registered without clinic_telephone has nothing to dial, so the reservation
        // button is hidden.
        Doctor withoutTelephone = register("name", "بلا هاتف", "specialty", "0", "province", "0", "city", "0");
        assertEquals(View.GONE, open(withoutTelephone).reservationButton.getVisibility());
    }

    @Test
    public void ratingLogsInWithFacebookThenSendsTheUsersRating() throws Exception {
        DoctorDetailsActivity details = open(doctor);
        details.findViewById(R.id.btn_rate).performClick();
        // Confirming the first dialog starts a log-in screen for a result. The user_id in that
        // result is what gets stored as the Facebook id.
        answerLatestDialog();
        ShadowActivity.IntentForResult logIn = shadowOf(details).getNextStartedActivityForResult();
        shadowOf(details).receiveResult(logIn.intent, Activity.RESULT_OK, new Intent().putExtra("user_id", "fb-7"));
        assertEquals("fb-7", DoctorStorage.getFacebookId(details));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ratingBar) != null);
        AlertDialog ratingDialog = ShadowAlertDialog.getLatestAlertDialog();
        // A user who has not rated yet sees an empty bar.
        assertEquals(0f, ((RatingBar) ratingDialog.findViewById(R.id.ratingBar)).getRating(), 0f);
        ((RatingBar) ratingDialog.findViewById(R.id.ratingBar)).setRating(4);
        answerLatestDialog();
        // The count text changes only after the rating has gone through, so the test waits for it
        // before reading the screen's own bar.
        waitFor(() -> text(details, R.id.tv_rating_count).equals("1 تقييمات"));
        assertEquals(4f, details.ratingBar.getRating(), 0f);

        // The Facebook id is already stored, so the next dialog is the rating dialog itself, with
        // no log-in step, preset to the rating sent before.
        details.findViewById(R.id.btn_rate).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ratingDialog);
        assertEquals(4f, ((RatingBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ratingBar)).getRating(), 0f);
    }

    @Test
    public void cancelledOrFailedLogInSaysSo() {
        DoctorDetailsActivity details = open(doctor);
        details.findViewById(R.id.btn_rate).performClick();
        answerLatestDialog();
        Intent logIn = shadowOf(details).getNextStartedActivityForResult().intent;
        // The same log-in Intent is answered twice. RESULT_CANCELED shows the cancelled string,
        // while RESULT_OK carrying an error extra shows that extra's text as given.
        shadowOf(details).receiveResult(logIn, Activity.RESULT_CANCELED, null);
        assertEquals(details.getString(R.string.cancelled), ShadowToast.getTextOfLatestToast());
        shadowOf(details).receiveResult(logIn, Activity.RESULT_OK, new Intent().putExtra("error", "no network"));
        assertEquals("no network", ShadowToast.getTextOfLatestToast());
    }
}
