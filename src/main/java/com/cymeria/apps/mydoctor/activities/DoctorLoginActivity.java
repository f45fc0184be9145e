/*
 * Signs a doctor in with an email or mobile number plus a password, and leads to registration.
 * attemptLogin validates both fields locally, then sends them to LOGIN_PATH with loginCallback,
 * which stores the returned doctor through DoctorStorage and moves on to DoctorAccountActivity.
 * Registration opens only once WRITE_EXTERNAL_STORAGE is granted, either already or through the
 * request that onRequestPermissionsResult answers under code 3.
 */
package com.cymeria.apps.mydoctor.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cymeria.apps.mydoctor.R;
import com.cymeria.apps.mydoctor.listeners.ApiCallback;
import com.cymeria.apps.mydoctor.network.ApiConfig;
import com.cymeria.apps.mydoctor.network.ApiRequest;
import com.cymeria.apps.mydoctor.utils.AppUtils;
import com.cymeria.apps.mydoctor.utils.DoctorStorage;
import com.cymeria.apps.mydoctor.models.Doctor;
import com.cymeria.apps.mydoctor.models.DoctorResponse;

import java.util.HashMap;
import java.util.Map;

public class DoctorLoginActivity extends BaseActivity {

    EditText emailOrMobileField, passwordField;
    /**
     * Shown while the login request runs and hidden again by every loginCallback outcome.
     */
    View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_login);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        emailOrMobileField = (EditText) findViewById(R.id.et_email_or_mobileNumber);
        passwordField = (EditText) findViewById(R.id.et_password);
        progressView = findViewById(R.id.progressBar);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar up arrow closes this screen.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches by view id; any other id falls through unhandled.
     */
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_logIn:
                attemptLogin();
                break;

            case R.id.btn_register:
                // Registration waits for storage write access; when it is already granted, the
                // registration screen opens directly.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 3 is handled in onRequestPermissionsResult
                    ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                } else {
                    startActivity(new Intent(this, DoctorRegistrationActivity.class));
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as after a cancelled prompt, or a denial leaves the user on this
        // screen with no message.
        if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, DoctorRegistrationActivity.class));
        }
    }

    private void attemptLogin() {
        String emailOrMobileNumber = emailOrMobileField.getText().toString();
        String password = passwordField.getText().toString();

        // Input passes if it is either a valid email or a valid mobile number, and the password is
        // checked only after that, so at most one toast appears; a 5-character password such as
        // abc12 is rejected, while 6 or more is sent.
        if (!AppUtils.isValidEmail(emailOrMobileNumber) && !AppUtils.isValidMobileNumber(emailOrMobileNumber)) {
            Toast.makeText(this, "من فضلك أدخل إيميل أو رقم موبايل صالح", Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6) {
            Toast.makeText(this, "كلمة المرور اقل من ٦ حروف", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> loginParams = new HashMap<>();
            loginParams.put("email_or_mobile_number", emailOrMobileNumber);
            loginParams.put("password", password);

            // The progress view is shown just before the request, matching the hides in each
            // loginCallback method.
            progressView.setVisibility(View.VISIBLE);
            ApiRequest<Object> loginRequest = new ApiRequest<>(
                    ApiConfig.BASE_URL,
                    ApiConfig.LOGIN_PATH,
                    DoctorResponse.class,
                    loginCallback,
                    loginParams
            );
            loginRequest.execute();
        }
    }

    ApiCallback<Object> loginCallback = new ApiCallback<Object>() {
        @Override
        public void onSuccess(Object body, String requestUrl) {
            progressView.setVisibility(View.GONE);
            // A body of any other class is ignored once the progress view is hidden.
            if (body instanceof DoctorResponse) {
                DoctorResponse response = (DoctorResponse) body;
                if (response.isSuccess()) {
                    Doctor doctor = response.getDoctor();
                    // The doctor is persisted before the account screen opens, and finish removes
                    // the login screen so back does not return to it.
                    DoctorStorage.saveDoctor(getApplicationContext(), doctor);
                    Intent intent = new Intent(getApplicationContext(), DoctorAccountActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), response.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onError(String msg) {
            progressView.setVisibility(View.GONE);
            // On error the message is both shown to the user and logged under the My Doctor tag.
            Toast.makeText(DoctorLoginActivity.this, msg, Toast.LENGTH_LONG).show();
            Log.e("My Doctor", msg);
        }

        @Override
        public void onCancelled() {
            progressView.setVisibility(View.GONE);
        }
    };
}
