/*
 * Entry screen that routes by button: the patient button opens search, the doctor button opens the
 * account screen when a doctor is already stored and login otherwise, and the about button opens
 * the app information screen.
 */
package com.cymeria.apps.mydoctor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cymeria.apps.mydoctor.R;
import com.cymeria.apps.mydoctor.utils.DoctorStorage;
import com.cymeria.apps.mydoctor.models.Doctor;

public class EntranceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrance);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_enter_as_patient:
                startActivity(new Intent(getApplicationContext(), SearchActivity.class));
                break;
            case R.id.ib_enter_as_doctor:
                // A stored doctor, such as the one saved after a successful registration, skips
                // the login screen.
                Doctor doctor = DoctorStorage.getDoctor(this);
                if (doctor != null) {
                    startActivity(new Intent(getApplicationContext(), DoctorAccountActivity.class));
                }
                else {
                    startActivity(new Intent(getApplicationContext(), DoctorLoginActivity.class));
                }
                break;
            case R.id.btn_about:
                startActivity(new Intent(getApplicationContext(), AboutAppActivity.class));
                break;
        }
    }
}
