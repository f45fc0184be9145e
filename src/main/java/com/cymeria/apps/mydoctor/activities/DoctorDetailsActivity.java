/*
 * Shows one doctor's profile, taken from the saved state or the launching intent's "doctor" extra,
 * and lets the user call the clinic and rate the doctor. onCreate resolves the doctor, then
 * loadLookupData fills the arrays that bindViews uses to turn stored index strings into display
 * text, then setupFacebookLogin registers handlers on callbackManager. Rating runs as a chain: the
 * rate button needs a stored Facebook id, loadUserRating fetches the user's current rating,
 * showRatingDialog lets it be edited, and the submit request updates the bar. Both requests share
 * ratingCallback, which tells the two replies apart by class, and each shows progressBar until a
 * callback hides it.
 */
package com.cymeria.apps.mydoctor.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeria.apps.mydoctor.R;
import com.cymeria.apps.mydoctor.listeners.ApiCallback;
import com.cymeria.apps.mydoctor.network.ApiConfig;
import com.cymeria.apps.mydoctor.network.ApiRequest;
import com.cymeria.apps.mydoctor.utils.AppUtils;
import com.cymeria.apps.mydoctor.utils.DoctorStorage;
import com.cymeria.apps.mydoctor.models.Doctor;
import com.cymeria.apps.mydoctor.models.RateDoctorResponse;
import com.cymeria.apps.mydoctor.models.UserRatingResponse;
import com.bumptech.glide.Glide;
import com.facebook.c.k;
import com.facebook.e;
import com.facebook.f;
import com.facebook.g;
import com.facebook.i;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DoctorDetailsActivity extends BaseActivity {

    /**
     * Set once in onCreate and written back in onSaveInstanceState under the same key, so a
     * recreated activity shows the same doctor without needing the intent again.
     */
    Doctor doctor;

    RatingBar ratingBar;
    ImageView photoView, largePhotoView;

    TextView specialtyView, provinceView, cityView, nameView, priceView, clinicNameView;
    TextView clinicAddressView, workHoursView, scientificDegreeView, medicalFoundationsView;
    TextView experienceYearsView, insuranceCompanyView, additionalInfoView, ratingCountView;

    ProgressBar progressBar;
    Button reservationButton;

    /**
     * Lookup tables indexed by the numeric strings stored on the doctor; cities is indexed first
     * by province and then by city within that province.
     */
    String specialties[], provinces[], cities[][];

    /**
     * Assigned in setupFacebookLogin and read in onActivityResult; it stays null when onCreate
     * finishes early because no doctor was found.
     */
    private e callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_details);

        // The saved state is checked first, so a recreated activity keeps the doctor it already
        // had instead of rereading the intent extra.
        if (savedInstanceState != null)
            doctor = savedInstanceState.getParcelable("doctor");
        else
            doctor = getIntent().getParcelableExtra("doctor");

        // Without a doctor there is nothing to show, so the activity closes before any lookup data
        // is read or any view is bound.
        if (doctor == null) {
            finish();
        } else {
            if (getActionBar() != null) {
                getActionBar().setDisplayHomeAsUpEnabled(true);
                getActionBar().setTitle(String.format(new Locale("ar"), "دكتور: %s", doctor.getName()));
            }

            // Order matters here: bindViews indexes into the arrays that loadLookupData fills, so
            // swapping these calls would index null arrays.
            loadLookupData();
            bindViews();
            setupFacebookLogin();
        }
    }

    private void loadLookupData() {
        specialties = getResources().getStringArray(R.array.specialties);
        provinces = getResources().getStringArray(R.array.provinces);
        cities = DoctorStorage.getCitiesByProvince(getApplicationContext());
    }

    private void bindViews() {

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        photoView = (ImageView) findViewById(R.id.iv_image);
        largePhotoView = (ImageView) findViewById(R.id.iv_image_large);
        specialtyView = (TextView) findViewById(R.id.tv_specialty);
        provinceView = (TextView) findViewById(R.id.tv_province);
        cityView = (TextView) findViewById(R.id.tv_city);
        nameView = (TextView) findViewById(R.id.tv_name);
        priceView = (TextView) findViewById(R.id.tv_price);
        clinicNameView = (TextView) findViewById(R.id.tv_clinic_name);
        clinicAddressView = (TextView) findViewById(R.id.tv_clinic_address);
        workHoursView = (TextView) findViewById(R.id.tv_work_hours);
        scientificDegreeView = (TextView) findViewById(R.id.tv_scientific_degree);
        medicalFoundationsView = (TextView) findViewById(R.id.tv_medical_foundations);
        experienceYearsView = (TextView) findViewById(R.id.tv_experience_years);
        insuranceCompanyView = (TextView) findViewById(R.id.tv_insurance_company);
        additionalInfoView = (TextView) findViewById(R.id.tv_additional_info);
        ratingCountView = (TextView) findViewById(R.id.tv_rating_count);
        reservationButton = (Button) findViewById(R.id.btn_reservation);

        // The same photo URL is loaded twice, once into the thumbnail and once into the full-size
        // view that onClick toggles; both show person_icon until the image arrives.
        Glide.with(this)
                .load(doctor.getPhotoUrl())
                .centerCrop()
                .placeholder(R.drawable.person_icon)
                .into(photoView);

        Glide.with(this)
                .load(doctor.getPhotoUrl())
                .centerCrop()
                .placeholder(R.drawable.person_icon)
                .into(largePhotoView);

        // Specialty, province and city arrive as numeric strings and are used directly as array
        // indexes; for province "2" and city "5" the city text is cities[2][5], so a city index
        // only has meaning within its province.
        specialtyView.setText(specialties[Integer.parseInt(doctor.getSpecialty())]);
        provinceView.setText(provinces[Integer.parseInt(doctor.getProvince())]);
        cityView.setText(cities[Integer.parseInt(doctor.getProvince())][Integer.parseInt(doctor.getCity())]);
        nameView.setText(doctor.getName());
        priceView.setText(String.format("%s جنيه", doctor.getPrice()));
        clinicNameView.setText(doctor.getClinicName());
        clinicAddressView.setText(doctor.getClinicAddress());
        workHoursView.setText(doctor.getWorkHours());
        scientificDegreeView.setText(doctor.getScientificDegree());
        medicalFoundationsView.setText(doctor.getMedicalFoundations());
        experienceYearsView.setText(doctor.getExperienceYears());
        insuranceCompanyView.setText(doctor.getInsuranceCompany());
        additionalInfoView.setText(doctor.getAdditionalInfo());
        ratingBar.setRating(doctor.getRating());
        // The %d format needs an integral count; the same format is reused when ratingCallback
        // receives a new count from the server.
        ratingCountView.setText(String.format("%d تقييمات", doctor.getRatingCount()));

        // The call button is only wired when the clinic has a telephone number; otherwise it is
        // removed from the layout with GONE rather than left inert.
        if (!AppUtils.isEmpty(doctor.getClinicTelephone())) {
            reservationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DoctorDetailsActivity.this);
                    builder
                            .setMessage("الاتصال بـ : " + doctor.getClinicTelephone())
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The permission is checked each time the call is confirmed,
                                    // since it can change between visits; when it is missing, the
                                    // request uses code 3 and the call is placed later from
                                    // onRequestPermissionsResult.
                                    int checkCallPermission = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE);

                                    if (checkCallPermission != PackageManager.PERMISSION_GRANTED) {
                                        // Prompt for permission first (request code 3)
                                        ActivityCompat.requestPermissions(DoctorDetailsActivity.this, new String[] {Manifest.permission.CALL_PHONE}, 3);
                                    } else {
                                        // Make the call directly
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + doctor.getClinicTelephone()));
                                        startActivity(intent);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.no, null);

                    builder.show();
                }
            });
        } else {
            reservationButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 3 is the one sent by the call confirmation dialog; the permission is checked again
        // instead of reading grantResults, so a denial simply places no call.
        if (requestCode == 3) {

            // Check if request code is for making phone call
            int checkCallPermission
                    = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE);

            if (checkCallPermission == PackageManager.PERMISSION_GRANTED) {
                // Make the phone call
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + doctor.getClinicTelephone()));
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("doctor", doctor);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar up arrow closes this screen the same way back does.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupFacebookLogin() {
        // callbackManager is created here and then passed, together with a g<k> handler object, to
        // com.facebook.c.i.a().a; onActivityResult later hands every activity result to it.
        callbackManager = e.a_2.a();
        com.facebook.c.i.a().a(callbackManager, new g<k>() {

                    @Override
                    public void a(k loginResult) {
                        // The id read from loginResult.a().i() is stored through DoctorStorage, so
                        // later rate clicks skip the consent dialog, and the user's rating is then
                        // fetched at once.
                        String facebookId = loginResult.a().i();
                        DoctorStorage.saveFacebookId(getApplicationContext(), facebookId);
                        loadUserRating();
                    }

                    @Override
                    public void a(i exception) {
                        // For an f exception while com.facebook.a_2.a() is non-null,
                        // com.facebook.c.i.a().b() runs and logInWithFacebook is retried after
                        // 2000 ms; an f exception with a null a_2.a() shows nothing, and any other
                        // exception shows its message.
                        if (exception instanceof f) {
                            if (com.facebook.a_2.a() != null) {
                                // Log out the existing session and retry the login shortly after
                                com.facebook.c.i.a().b();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        logInWithFacebook();
                                    }
                                }, 2000);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void a() {
                        Toast.makeText(getApplicationContext(), R.string.cancelled, Toast.LENGTH_LONG)
                                .show();
                    }
                }
        );
    }

    private void logInWithFacebook() {
        // The list holds only public_profile; this method is reached from the rate consent dialog
        // and from the delayed retry in setupFacebookLogin.
        com.facebook.c.i.a().a(this, Collections.singletonList("public_profile"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded through callbackManager's a method so the handlers registered
        // in setupFacebookLogin can run.
        callbackManager.a(requestCode, resultCode, data);
    }

    /**
     * Handles taps on the thumbnail, the enlarged photo and the rate button by view id; any other
     * id is ignored.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_image:
                // The large view sits over the profile until it is tapped again or back is
                // pressed.
                largePhotoView.setVisibility(View.VISIBLE);
                break;

            case R.id.iv_image_large:
                largePhotoView.setVisibility(View.GONE);
                break;

            case R.id.btn_rate:
                // A stored Facebook id means the user is already known, so the rating flow starts
                // directly; otherwise the user must agree in a dialog before logInWithFacebook
                // runs.
                String facebookId = DoctorStorage.getFacebookId(getApplicationContext());
                if (facebookId != null) {
                    loadUserRating();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder
                            .setMessage("للتمتع بميزة التقييم لابد من معرفة هويتك عن طريق الدخول بواسطة الفيسبوك، هل توافق؟")
                            .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    logInWithFacebook();
                                }
                            })
                            .setNegativeButton("لا", null);
                    builder.show();

                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the enlarged photo and only leaves the screen when the photo is
        // already hidden.
        if (largePhotoView.getVisibility() == View.VISIBLE) {
            largePhotoView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shared by the fetch and the submit request; it hides progressBar on every outcome, and the
     * response class chosen in each ApiRequest decides which branch runs, while bodies of any
     * other class are ignored.
     */
    ApiCallback<Object> ratingCallback = new ApiCallback<Object>() {
        @Override
        public void onSuccess(Object body, String requestUrl) {
            progressBar.setVisibility(View.GONE);
            if (body instanceof RateDoctorResponse) {
                RateDoctorResponse response = (RateDoctorResponse) body;
                if (response.isSuccess()) {
                    AppUtils.showMessage(getApplicationContext(), response.getMessage());
                    // The server's new average and count replace what was shown from the doctor
                    // object, but the doctor itself is not changed, so state saved later still
                    // holds the earlier values.
                    ratingBar.setRating(response.getRating());
                    ratingCountView.setText(String.format("%d تقييمات", response.getRatingCount()));
                } else {
                    Toast.makeText(getApplicationContext(), response.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else if (body instanceof UserRatingResponse) {
                UserRatingResponse response = (UserRatingResponse) body;
                if (response.isSuccess()) {
                    // The user's current rating seeds the dialog, so editing starts from the
                    // previously given value.
                    int rating = response.getRating();
                    showRatingDialog(rating);
                } else {
                    Toast.makeText(getApplicationContext(), response.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onError(String msg) {
            progressBar.setVisibility(View.GONE);
            AppUtils.showMessage(getApplicationContext(), msg);
        }

        @Override
        public void onCancelled() {
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Shows progressBar before sending; ratingCallback hides it. The reply is parsed as
     * UserRatingResponse, which routes to showRatingDialog.
     */
    private void loadUserRating() {
        progressBar.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<>();
        // Callers reach this only after an id was stored, either via the rate button check or
        // right after saving it in the handler in setupFacebookLogin.
        params.put("user_facebook_id", DoctorStorage.getFacebookId(getApplicationContext()));
        params.put("doctor_id", String.valueOf(doctor.getId()));

        ApiRequest<Object> request = new ApiRequest<>(
                ApiConfig.BASE_URL,
                ApiConfig.USER_RATING_PATH,
                UserRatingResponse.class,
                ratingCallback,
                params
        );
        request.execute();
    }

    private void showRatingDialog(int rating) {
        // The dialog layout has its own RatingBar, separate from the activity's ratingBar, and it
        // holds the value that gets submitted.
        final View view = LayoutInflater.from(this).inflate(R.layout.rate_doctor, null);
        final RatingBar dialogRatingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        dialogRatingBar.setRating(rating);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder
                .setTitle("تقييم الدكتور")
                .setView(view)
                .setPositiveButton("تقييم", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressBar.setVisibility(View.VISIBLE);
                        Map<String, String> params = new HashMap<>();
                        params.put("user_facebook_id", DoctorStorage.getFacebookId(getApplicationContext()));
                        params.put("doctor_id", String.valueOf(doctor.getId()));
                        // The float rating is sent as text, so 4 stars becomes "4.0" and 3.5 stars
                        // becomes "3.5".
                        params.put("rating", String.valueOf(dialogRatingBar.getRating()));

                        // Parsed as RateDoctorResponse, so ratingCallback takes its update branch
                        // and refreshes the activity's rating bar and count.
                        ApiRequest<Object> request = new ApiRequest<>(
                                ApiConfig.BASE_URL,
                                ApiConfig.RATE_DOCTOR_PATH,
                                RateDoctorResponse.class,
                                ratingCallback,
                                params
                        );
                        request.execute();
                    }
                })
                .setNegativeButton("إلغاء", null);

        builder.show();
    }
}
