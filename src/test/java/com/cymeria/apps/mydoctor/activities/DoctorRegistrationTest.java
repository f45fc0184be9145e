/*
 * Tests the doctor registration form in three parts: opening it from the log-in screen once the
 * storage permission is granted, taking a photo from the albums and a card from the camera through
 * the crop screen, and the order in which the form rejects fields before it registers. Native
 * graphics mode decodes, crops and scales the images for real, so their output sizes can be read
 * back with ImageIO. Each test runs against a server started through TestSupport. The crop helper
 * plays both sides of the crop round trip: it runs CropImageActivity on the form's own Intent and
 * then returns that screen's result.
 */
package com.cymeria.apps.mydoctor.activities;

import static com.cymeria.apps.mydoctor.TestSupport.image;
import static com.cymeria.apps.mydoctor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.cymeria.apps.mydoctor.R;
import com.cymeria.apps.mydoctor.TestSupport;
import com.cymeria.apps.mydoctor.models.Doctor;
import com.cymeria.apps.mydoctor.models.DoctorsResponse;
import com.cymeria.apps.mydoctor.network.ApiConfig;
import com.cymeria.apps.mydoctor.utils.DoctorStorage;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoctorRegistrationTest {
    DoctorRegistrationActivity form;

    @Before
    public void openForm() throws Exception {
        TestSupport.startServer(1);
        form = Robolectric.buildActivity(DoctorRegistrationActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer();
    }

    /** Runs the crop screen on the Intent that the form started, presses done and hands its answer back. */
    private void cropOnTheCropScreen(int requestCode) throws Exception {
        // Takes the crop Intent the form started; its request code tells which image is being
        // cropped.
        ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(requestCode, crop.requestCode);
        CropImageActivity screen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // Done is pressed until the screen, which loads the image in the background, takes it.
        waitFor(() -> screen.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick() && screen.isFinishing());
        // Hands back the crop screen's own result code and Intent, so the form handles exactly
        // what the screen produced.
        shadowOf(form).receiveResult(crop.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** A device's media provider turns the camera's file Uri into its own; Robolectric has none. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Treats path as a file path and answers with a file Uri for it under EXTRA_STREAM. Every
         * other method of this provider is an empty stub.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String size(File file) throws Exception {
        BufferedImage image = ImageIO.read(file);
        // Gives the image's size as width, "x" and height, for example "500x500".
        return image.getWidth() + "x" + image.getHeight();
    }

    @Test
    public void opensFromLoginOnceTheStoragePermissionIsGranted() {
        DoctorLoginActivity login = Robolectric.buildActivity(DoctorLoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        // Pressing register asks for WRITE_EXTERNAL_STORAGE with request code 3. Robolectric
        // records that request as a started activity with ACTION_REQUEST_PERMISSIONS, and it has
        // to be taken off before the registration Intent can be seen.
        assertEquals(3, shadowOf(login).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(login).getNextStartedActivity().getAction());
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(login.getApplication()).grantPermissions(storage);
        login.onRequestPermissionsResult(3, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(DoctorRegistrationActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoFromTheAlbumsAndCardFromTheCameraAreCroppedAndResized() throws Exception {
        // Item 1000 opens the album picker with request code 1002. Returning an 800x600 image from
        // it leads to a crop Intent with aspect_x 1 and request code 1003, and the cropped photo
        // comes out 500x500.
        form.onContextItemSelected(new RoboMenuItem(1000));
        ShadowActivity.IntentForResult albums = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(1002, albums.requestCode);
        shadowOf(form).receiveResult(albums.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image(800, 600))));
        assertEquals(1, shadowOf(form).peekNextStartedActivityForResult().intent.getIntExtra("aspect_x", 0));
        cropOnTheCropScreen(1003);
        assertEquals("500x500", size(form.doctorPicCroppedFile));
        assertNotNull(form.doctorImageView.getDrawable());

        // A resolver registered for ACTION_IMAGE_CAPTURE, together with MediaProvider under the
        // media authority, lets item 1003 start the capture with request code 1004.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(form.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        form.onContextItemSelected(new RoboMenuItem(1003));
        ShadowActivity.IntentForResult capture = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(1004, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's 1000x600 JPEG is written to the path in EXTRA_OUTPUT. The result that
        // follows carries no data Intent, so the form has to read that file.
        ImageIO.write(new BufferedImage(1000, 600, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        shadowOf(form).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Unlike the photo crop, the card crop carries no aspect_x. With request code 1006 the
        // card still comes out 500x500.
        assertFalse(shadowOf(form).peekNextStartedActivityForResult().intent.hasExtra("aspect_x"));
        cropOnTheCropScreen(1006);
        assertEquals("500x500", size(form.cardPicCroppedFile));
        assertNotNull(form.cardImageView.getDrawable());

        // A crop cancelled later keeps the photo and the card cropped before.
        for (int item : new int[] {1000, 1002}) {
            form.onContextItemSelected(new RoboMenuItem(item));
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(image(800, 600))));
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        }
        assertEquals("500x500", size(form.doctorPicCroppedFile));
        assertEquals("500x500", size(form.cardPicCroppedFile));
    }

    @Test
    public void refusesEachMissingOrBadFieldInOrderThenRegistersAndStoresTheDoctor() throws Exception {
        File photo = image(500, 500), card = image(500, 300);
        // Each pair holds the toast expected on the next press of register and the change that
        // clears it, so the list fixes the order of the checks: the photo first and the card last.
        // A value that fails again repeats the same message: "karim@x" is still not a valid email,
        // seven characters are under the password minimum, and a number starting 013 is refused
        // before one starting 015 passes.
        List<Object[]> steps = List.of(
                new Object[] {"من فضلك اختر صورة شخصية", (Runnable) () -> form.doctorPicCroppedFile = photo},
                new Object[] {"من فضلك أدخل الاسم", (Runnable) () -> form.nameEdit.setText("كريم سالم")},
                new Object[] {"من فضلك أدخل بريد الكتروني صالح", (Runnable) () -> form.emailEdit.setText("karim@x")},
                new Object[] {"من فضلك أدخل بريد الكتروني صالح", (Runnable) () -> form.emailEdit.setText("karim@x.com")},
                new Object[] {"كلمةالمرور أقل من ٨ حروف", (Runnable) () -> form.passwordEdit.setText("1234567")},
                new Object[] {"كلمةالمرور أقل من ٨ حروف", (Runnable) () -> form.passwordEdit.setText("12345678")},
                new Object[] {"من فضلك أدخل رقم موبايل صالح", (Runnable) () -> form.mobileNumberEdit.setText("01312345678")},
                new Object[] {"من فضلك أدخل رقم موبايل صالح", (Runnable) () -> form.mobileNumberEdit.setText("01512345678")},
                new Object[] {"من فضلك اختر التخصص", (Runnable) () -> form.specialtySpinner.setSelection(3)},
                new Object[] {"من فضلك اختر المحافظة", (Runnable) () -> form.provinceSpinner.setSelection(2)},
                new Object[] {"من فضلك اختر المركز أو المدينة", (Runnable) () -> form.citySpinner.setSelection(1)},
                new Object[] {"من فضلك أدخل سعر الكشف", (Runnable) () -> form.priceEdit.setText("150")},
                new Object[] {"من فضلك أدخل عنوان العيادة", (Runnable) () -> form.clinicAddressEdit.setText("شارع البحر")},
                new Object[] {"من فضلك اختر صورة كارنيه النقابة", (Runnable) () -> form.cardPicCroppedFile = card});
        for (Object[] step : steps) {
            form.findViewById(R.id.btn_register).performClick();
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
            ((Runnable) step[1]).run();
            // Idling lets the spinners' selection handlers run, so a chosen province can fill the
            // city list before the next press.
            shadowOf(Looper.getMainLooper()).idle();
        }
        form.findViewById(R.id.btn_register).performClick();
        waitFor(form::isFinishing);
        assertEquals(DoctorAccountActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // A stored doctor shows that the server accepted the form.
        assertEquals("karim@x.com", DoctorStorage.getDoctor(form).getEmail());

        // Searching the server by name confirms what was sent. Spinner positions 3, 2 and 1 come
        // back as specialty "3", province "2" and city "1", next to the mobile number that passed.
        DoctorsResponse found = (DoctorsResponse) TestSupport.call(ApiConfig.DOCTORS_SEARCH, null,
                Collections.singletonMap("clinic_address_or_doctor_name", "كريم"), DoctorsResponse.class);
        Doctor doctor = found.getDoctors().get(0);
        assertEquals("3 2 1 01512345678", String.join(" ", doctor.getSpecialty(), doctor.getProvince(),
                doctor.getCity(), doctor.getMobileNumber()));
    }
}
