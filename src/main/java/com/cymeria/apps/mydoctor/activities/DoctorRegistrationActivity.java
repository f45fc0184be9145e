/*
 * Runs the doctor sign-up form: it fills the specialty, province and city pickers, lets the user
 * set a profile photo and a membership card photo from the gallery or the camera, then validates
 * the form and sends it with both images in one request. Each photo passes through a chain of
 * activity results: it is picked or captured, then cropped into a new file, then resized in place
 * and previewed. The last cropped files are what submitRegistration uploads. Photo paths survive
 * recreation through the saved-instance bundle. The response callback hides the progress bar, then
 * either stores the returned doctor and opens the account screen, or shows the server's message.
 */
package com.cymeria.apps.mydoctor.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cymeria.apps.mydoctor.R;
import com.cymeria.apps.mydoctor.adapters.StringSpinnerAdapter;
import com.cymeria.apps.mydoctor.listeners.ApiCallback;
import com.cymeria.apps.mydoctor.listeners.SpinnerSelectionListener;
import com.cymeria.apps.mydoctor.network.ApiConfig;
import com.cymeria.apps.mydoctor.network.ApiRequest;
import com.cymeria.apps.mydoctor.custom_views.CustomSpinner;
import com.cymeria.apps.mydoctor.utils.AppUtils;
import com.cymeria.apps.mydoctor.utils.DoctorStorage;
import com.cymeria.apps.mydoctor.utils.ImageFileHelper;
import com.cymeria.apps.mydoctor.models.Doctor;
import com.cymeria.apps.mydoctor.models.DoctorResponse;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DoctorRegistrationActivity extends BaseActivity {
    EditText nameEdit, emailEdit, passwordEdit, mobileNumberEdit, priceEdit,
            clinicNameEdit, clinicPhoneEdit, clinicAddressEdit, workHoursEdit, scientificDegreeEdit,
            medicalFoundationsEdit, experienceYearsEdit, insuranceCompanyEdit, additionalInfoEdit;
    CustomSpinner specialtySpinner, provinceSpinner, citySpinner;
    String[] specialties, provinces;
    String[][] cities;
    /**
     * Backing list of the city adapter. It is refilled in place rather than replaced, so the
     * adapter built in initSpinners always sees the current province's cities.
     */
    ArrayList<String> cityNames = new ArrayList<>();
    ProgressBar progressBar;
    ImageView doctorImageView, cardImageView;
    /**
     * Raw camera captures and the cropped, resized results. The cropped pair stays null until a
     * crop finishes and gates submission, and all four are written to and read from the
     * instance-state bundle.
     */
    File doctorPicFile, doctorPicCroppedFile, cardPicFile, cardPicCroppedFile;

    /**
     * Receives the registration outcome. Every path hides the progress bar shown by
     * submitRegistration, and a result that is not a DoctorResponse does nothing more than that.
     */
    ApiCallback<Object> responseCallback = new ApiCallback<Object>() {

        @Override
        public void onSuccess(Object result, String requestUrl) {
            progressBar.setVisibility(View.GONE);
            if (result instanceof DoctorResponse) {
                DoctorResponse doctorResponse = (DoctorResponse) result;
                if (doctorResponse.isSuccess()) {
                    Doctor doctor = doctorResponse.getDoctor();
                    //Save doctor object
                    DoctorStorage.saveDoctor(getApplicationContext(), doctor);
                    //go to doctor account page
                    Intent intent = new Intent(getApplicationContext(), DoctorAccountActivity.class);
                    // Finishing after starting the account screen drops the form from the back
                    // stack, so Back does not return to registration.
                    startActivity(intent);
                    finish();
                }
                else {
                    Toast.makeText(DoctorRegistrationActivity.this,
                            doctorResponse.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onError(String errorMessage) {
            progressBar.setVisibility(View.GONE);
            AppUtils.showMessage(getApplicationContext(), errorMessage);
            Log.e("My Doctor", errorMessage);

        }

        @Override
        public void onCancelled() {
            progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_registration);
        //Enabling action bar activity home button
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // initSpinners runs after setContentView because it looks up the spinner views in the
        // inflated layout.
        initSpinners();

        //Initialize views
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        doctorImageView = (ImageView) findViewById(R.id.iv_image);
        // Registering both images for context menus lets a long press, or onClick's
        // showContextMenu call, offer the gallery and camera choices.
        registerForContextMenu(doctorImageView);
        cardImageView = (ImageView) findViewById(R.id.iv_card_image);
        registerForContextMenu(cardImageView);
        nameEdit = (EditText) findViewById(R.id.et_name);
        emailEdit = (EditText) findViewById(R.id.et_email);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        mobileNumberEdit = (EditText) findViewById(R.id.et_mobile_number);
        priceEdit = (EditText) findViewById(R.id.et_price);
        clinicNameEdit = (EditText) findViewById(R.id.et_clinic_name);
        clinicPhoneEdit = (EditText) findViewById(R.id.et_clinic_phone);
        clinicAddressEdit = (EditText) findViewById(R.id.et_clinic_address);
        workHoursEdit = (EditText) findViewById(R.id.et_work_hours);
        scientificDegreeEdit = (EditText) findViewById(R.id.et_scientific_degree);
        medicalFoundationsEdit = (EditText) findViewById(R.id.et_medical_foundations);
        experienceYearsEdit = (EditText) findViewById(R.id.et_experience_years);
        insuranceCompanyEdit = (EditText) findViewById(R.id.et_insurance_company);
        additionalInfoEdit = (EditText) findViewById(R.id.et_additional_info);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Menu item ids 1000-1001 belong to the profile photo and 1002-1003 to the card. These ids
        // are separate from the activity request codes with the same numbers that onActivityResult
        // checks.
        if (v.getId() == R.id.iv_image) {
            menu.add(Menu.NONE, 1000, Menu.NONE, R.string.choose_image_from_albums);
            menu.add(Menu.NONE, 1001, Menu.NONE, R.string.capture_image_by_camera);
        }
        else if (v.getId() == R.id.iv_card_image){
            menu.add(Menu.NONE, 1002, Menu.NONE, R.string.choose_image_from_albums);
            menu.add(Menu.NONE, 1003, Menu.NONE, R.string.capture_image_by_camera);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == 1000) {
            //Select from albums for doctor image
            Crop.pickImage(this, 1002);
        }
        else if (item.getItemId() == 1001) {
            //Capture image by camera for doctor image
            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The capture runs only when some app can handle the intent; otherwise the item does
            // nothing. The target file is kept in doctorPicFile because the camera result carries
            // no path, and onActivityResult crops from that field.
            if (imageCaptureIntent.resolveActivity(getPackageManager()) != null) {
                doctorPicFile = ImageFileHelper.createImageFile(this,"doctor_pic");
                // If no file could be created, the capture is skipped without any message.
                if (doctorPicFile != null) {
                    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(doctorPicFile));
                    startActivityForResult(imageCaptureIntent, 1001);
                }
            }
        }
        else if (item.getItemId() == 1002) {
            //Select from albums for card image
            Crop.pickImage(this, 1005);
        }
        else if (item.getItemId() == 1003) {
            //Capture image by the camera for card image
            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Same capture steps as the profile photo, but into cardPicFile with request code
            // 1004.
            if (imageCaptureIntent.resolveActivity(getPackageManager()) != null) {
                cardPicFile = ImageFileHelper.createImageFile(this,"card_pic");
                if (cardPicFile != null) {
                    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cardPicFile));
                    startActivityForResult(imageCaptureIntent, 1004);
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes form two chains: the profile photo goes from 1002 (gallery) or 1001
        // (camera) to crop 1003, and the card goes from 1005 (gallery) or 1004 (camera) to crop
        // 1006. A result other than RESULT_OK matches no branch and leaves all state unchanged.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            File croppedFile = ImageFileHelper.createImageFile(this, "doctor_pic_cropped");
            if (croppedFile != null) {
                // Gallery results carry the chosen image's Uri in the intent data. The crop writes
                // to a fresh file and is forced square.
                Crop.of(data.getData(), Uri.fromFile(croppedFile))
                        .asSquare().start(this, 1003);
            }
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            File croppedFile = ImageFileHelper.createImageFile(this, "doctor_pic_cropped");
            if (croppedFile != null) {
                // Camera results are read from the file named before capture, which is why
                // doctorPicFile must survive recreation.
                Crop.of(Uri.fromFile(doctorPicFile), Uri.fromFile(croppedFile))
                        .asSquare().start(this, 1003);
            }
        } else if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            // Only a finished crop replaces the photo, so a cancelled one keeps the earlier photo.
            // The cropped file is resized at its own path before it is shown, so the file uploaded
            // later is the resized one.
            doctorPicCroppedFile = new File(Crop.getOutput(data).getPath());
            ImageFileHelper.resizeImage(doctorPicCroppedFile.getAbsolutePath(), 500, 500);
            doctorImageView.setImageURI(Uri.fromFile(doctorPicCroppedFile));
        }
        else if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            File croppedFile = ImageFileHelper.createImageFile(this, "card_pic_cropped");
            if (croppedFile != null) {
                // Unlike the profile photo, the card crop has no asSquare call, so its crop box is
                // not fixed to a square.
                Crop.of(data.getData(), Uri.fromFile(croppedFile))
                        .start(this, 1006);
            }
        } else if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
            File croppedFile = ImageFileHelper.createImageFile(this, "card_pic_cropped");
            if (croppedFile != null) {
                Crop.of(Uri.fromFile(cardPicFile), Uri.fromFile(croppedFile))
                        .start(this, 1006);
            }
        } else if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            // Same final step as the profile photo: keep the crop's output file, resize it to
            // 500x500 at its own path, then preview it.
            cardPicCroppedFile = new File(Crop.getOutput(data).getPath());
            ImageFileHelper.resizeImage(cardPicCroppedFile.getAbsolutePath(), 500, 500);
            cardImageView.setImageURI(Uri.fromFile(cardPicCroppedFile));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only file paths are saved, each under its own key and only when set, so a capture
        // started before the activity is destroyed can still be cropped on return.
        if (doctorPicFile != null) {
            outState.putString("photo_path", doctorPicFile.getAbsolutePath());
        }
        if (doctorPicCroppedFile != null) {
            outState.putString("photo_path_cropped", doctorPicCroppedFile.getAbsolutePath());
        }
        if (cardPicFile != null) {
            outState.putString("card_path", cardPicFile.getAbsolutePath());
        }
        if (cardPicCroppedFile != null) {
            outState.putString("card_path_cropped", cardPicCroppedFile.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Missing keys read as null, which leaves the matching field unchanged.
        String photoPath = savedInstanceState.getString("photo_path");
        String photoPathCropped = savedInstanceState.getString("photo_path_cropped");
        if (photoPath != null) {
            doctorPicFile = new File(photoPath);
        }
        if (photoPathCropped != null) {
            doctorPicCroppedFile = new File(photoPathCropped);
        }
        String cardPath = savedInstanceState.getString("card_path");
        String cardPathCropped = savedInstanceState.getString("card_path_cropped");
        if (cardPath != null) {
            cardPicFile = new File(cardPath);
        }
        if (cardPathCropped != null) {
            cardPicCroppedFile = new File(cardPathCropped);
        }
    }

    private void initSpinners() {
        // cities holds one row per province, in the same order as the provinces array, so a
        // province position indexes its row of cities.
        specialties = getResources().getStringArray(R.array.specialties);
        provinces = getResources().getStringArray(R.array.provinces);
        cities = DoctorStorage.getCitiesByProvince(getApplicationContext());
        // Before any province is picked, the city list is seeded with the first row while the city
        // spinner stays disabled.
        cityNames.addAll(Arrays.asList(cities[0]));
        specialtySpinner = (CustomSpinner) findViewById(R.id.sp_specialty);
        provinceSpinner = (CustomSpinner) findViewById(R.id.sp_province);
        citySpinner = (CustomSpinner) findViewById(R.id.sp_city);
        citySpinner.setEnabled(false);

        final StringSpinnerAdapter specialtyAdapter = new StringSpinnerAdapter(this,
                android.R.layout.simple_spinner_item, specialties);
        specialtySpinner.setAdapter(specialtyAdapter);

        final StringSpinnerAdapter provinceAdapter = new StringSpinnerAdapter(this,
                android.R.layout.simple_spinner_item, provinces);
        provinceSpinner.setAdapter(provinceAdapter);
        provinceSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(provinceSpinner) {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                super.onItemSelected(parent, view, position, id);
                // Positions at or past the province adapter's item count are ignored, so cities is
                // indexed only for a province item. A real pick enables the city spinner and swaps
                // its list in place; for example, position 3 loads cities[3].
                if (position < provinceAdapter.getCount()) {
                    citySpinner.setEnabled(true);
                    cityNames.clear();
                    cityNames.addAll(Arrays.asList(cities[position]));
                    // Refresh is called only once the backing list holds the new province's
                    // cities.
                    citySpinner.refresh();
                }
            }
        });

        StringSpinnerAdapter cityAdapter = new StringSpinnerAdapter(this, android.R.layout.simple_spinner_item, cityNames);
        citySpinner.setAdapter(cityAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up button finishes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handler for the views wired to it, dispatched by id: the two image views open their
     * context menus and the register button submits the form.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_image:
                doctorImageView.showContextMenu();
                break;
            case R.id.btn_register:
                submitRegistration();
                break;
            case R.id.iv_card_image:
                cardImageView.showContextMenu();
                break;
        }
    }

    private void submitRegistration() {
        String name, email, password, mobileNumber, price,
        clinicName, clinicPhone, clinicAddress, workHours,
        scientificDegree, medicalFoundations, experienceYears,
                insuranceCompany, additionalInfo;

        name = nameEdit.getText().toString();
        email = emailEdit.getText().toString();
        password = passwordEdit.getText().toString();
        mobileNumber = mobileNumberEdit.getText().toString();
        price = priceEdit.getText().toString();
        clinicName = clinicNameEdit.getText().toString();
        clinicPhone = clinicPhoneEdit.getText().toString();
        clinicAddress = clinicAddressEdit.getText().toString();
        workHours = workHoursEdit.getText().toString();
        scientificDegree = scientificDegreeEdit.getText().toString();
        medicalFoundations = medicalFoundationsEdit.getText().toString();
        experienceYears = experienceYearsEdit.getText().toString();
        insuranceCompany = insuranceCompanyEdit.getText().toString();
        additionalInfo = additionalInfoEdit.getText().toString();

        // The checks run in this order and only the first failing one shows its message, so the
        // user sees one problem at a time. Clinic name, clinic phone, work hours, degree,
        // foundations, experience, insurance and additional info are never checked and may be sent
        // empty.
        if (doctorPicCroppedFile == null){
            Toast.makeText(this, "من فضلك اختر صورة شخصية", Toast.LENGTH_SHORT).show();
        }
        else if (name.length() < 1) {
            Toast.makeText(this, "من فضلك أدخل الاسم", Toast.LENGTH_SHORT).show();
        }
        else if (!AppUtils.isValidEmail(email)) {
            Toast.makeText(this, "من فضلك أدخل بريد الكتروني صالح", Toast.LENGTH_SHORT).show();
        }
        else if (password.length() < 8) {
            Toast.makeText(this, "كلمةالمرور أقل من ٨ حروف", Toast.LENGTH_SHORT).show();
        }
        else if (!AppUtils.isValidMobileNumber(mobileNumber)) {
            Toast.makeText(this, "من فضلك أدخل رقم موبايل صالح", Toast.LENGTH_SHORT).show();
        }
        else if (!specialtySpinner.hasSelection()) {
            Toast.makeText(this, "من فضلك اختر التخصص", Toast.LENGTH_SHORT).show();
        }
        else if (!provinceSpinner.hasSelection()) {
            Toast.makeText(this, "من فضلك اختر المحافظة", Toast.LENGTH_SHORT).show();
        }
        else if (!citySpinner.hasSelection()) {
            Toast.makeText(this, "من فضلك اختر المركز أو المدينة", Toast.LENGTH_SHORT).show();
        }
        else if (price.length() < 1) {
            Toast.makeText(this, "من فضلك أدخل سعر الكشف", Toast.LENGTH_SHORT).show();
        }
        else if (clinicAddress.length() < 1) {
            Toast.makeText(this, "من فضلك أدخل عنوان العيادة", Toast.LENGTH_SHORT).show();
        }
        else if (cardPicCroppedFile == null) {
            Toast.makeText(this, "من فضلك اختر صورة كارنيه النقابة", Toast.LENGTH_SHORT).show();
        }
        else {
            // The two image paths go in their own map, apart from the text fields, keyed by the
            // part names the request sends.
            Map<String, String> images = new HashMap<>();
            images.put("image", doctorPicCroppedFile.getAbsolutePath());
            images.put("card", cardPicCroppedFile.getAbsolutePath());

            Map<String, String> fields = new HashMap<>();
            fields.put("name", name);
            fields.put("email", email);
            fields.put("password", password);
            fields.put("mobile_number", mobileNumber);
            // Pickers are sent as selected positions rather than text; for example, choosing the
            // third specialty sends "2".
            fields.put("specialty", String.valueOf(specialtySpinner.getSelectedItemPosition()));
            fields.put("province", String.valueOf(provinceSpinner.getSelectedItemPosition()));
            fields.put("city", String.valueOf(citySpinner.getSelectedItemPosition()));
            fields.put("scientific_degree", scientificDegree);
            fields.put("price", price);
            fields.put("work_hours", workHours);
            fields.put("clinic_name", clinicName);
            fields.put("clinic_telephone", clinicPhone);
            fields.put("clinic_address", clinicAddress);
            fields.put("insurance_company", insuranceCompany);
            fields.put("experience_years", experienceYears);
            fields.put("medical_foundations", medicalFoundations);
            fields.put("additional_info", additionalInfo);
            // subscribed is sent as "1" on every registration.
            fields.put("subscribed", String.valueOf(1));

            // The bar stays visible until one of the callback methods hides it.
            progressBar.setVisibility(View.VISIBLE);
            ApiRequest<DoctorResponse> apiRequest = new ApiRequest<>(ApiConfig.BASE_URL,
                    ApiConfig.DOCTOR_REGISTRATION_PATH,
                    DoctorResponse.class, responseCallback, images, fields);
            apiRequest.execute();
        }
    }
}
