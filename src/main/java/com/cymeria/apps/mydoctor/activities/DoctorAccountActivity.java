/*
 * Shows the doctor kept by DoctorStorage: the photo through Glide, the name, and a detail block
 * that turns the stored specialty, province and city positions into labels from the app's arrays
 * and adds the clinic and contact fields. With no stored doctor the screen closes at once.
 */
package com.cymeria.apps.mydoctor.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cymeria.apps.mydoctor.R;
import com.cymeria.apps.mydoctor.models.Doctor;
import com.cymeria.apps.mydoctor.utils.DoctorStorage;

/**
 * The logged-in doctor's account page: shows the stored doctor.
 */
public class DoctorAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_account);
        Doctor doctor = DoctorStorage.getDoctor(this);
        // The layout is already set, but nothing reads the doctor before this check; finishing and
        // returning keeps the null away from the lookups below.
        if (doctor == null) {
            finish();
            return;
        }
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String[] specialties = getResources().getStringArray(R.array.specialties);
        String[] provinces = getResources().getStringArray(R.array.provinces);
        // One province index serves both provinces and these per-province city arrays, so both
        // resources must keep the same order: province "2" and city "5" give provinces[2] and
        // cities[2][5].
        String[][] cities = DoctorStorage.getCitiesByProvince(this);
        // Specialty, province and city hold decimal positions as strings; each must parse and fall
        // inside its array. The details read specialty, then province - city, then address,
        // telephone, email and mobile, one per line.
        int province = Integer.parseInt(doctor.getProvince());
        // The person icon shows while the photo loads.
        Glide.with(this).load(doctor.getPhotoUrl()).centerCrop().placeholder(R.drawable.person_icon).into((ImageView) findViewById(R.id.iv_image));
        ((TextView) findViewById(R.id.tv_name)).setText(doctor.getName());
        ((TextView) findViewById(R.id.tv_details)).setText(String.format("%s\n%s - %s\n%s\n%s\n%s\n%s",
                specialties[Integer.parseInt(doctor.getSpecialty())], provinces[province],
                cities[province][Integer.parseInt(doctor.getCity())], doctor.getClinicAddress(),
                doctor.getClinicTelephone(), doctor.getEmail(), doctor.getMobileNumber()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes this screen; super's result is still returned, so the event is not
        // reported as handled here.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
