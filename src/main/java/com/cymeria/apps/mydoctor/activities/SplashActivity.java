/*
 * Shows a splash screen and, after a one second delay, asks the server for the minimum supported
 * app version. If the installed version code is lower, a dialog that cannot be dismissed offers to
 * open the store page or to close. Otherwise the entrance screen opens. The success paths and the
 * error path all end by finishing the splash, the outdated case only once a dialog button is
 * pressed.
 */
package com.cymeria.apps.mydoctor.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.cymeria.apps.mydoctor.R;
import com.cymeria.apps.mydoctor.listeners.ApiCallback;
import com.cymeria.apps.mydoctor.network.ApiConfig;
import com.cymeria.apps.mydoctor.network.ApiRequest;
import com.cymeria.apps.mydoctor.utils.AppUtils;
import com.cymeria.apps.mydoctor.models.AppVersionsResponse;

public class SplashActivity extends BaseActivity implements ApiCallback<AppVersionsResponse> {
    Handler handler = new Handler();
    ApiRequest<AppVersionsResponse> request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AppUtils.init(this);
        // Built now but only executed by the delayed runnable below, 1000 ms later.
        request = new ApiRequest<>(ApiConfig.BASE_URL, ApiConfig.APP_VERSIONS, AppVersionsResponse.class, this);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                request.execute();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash closed early (Back) neither starts the check nor hears its answer.
        handler.removeCallbacksAndMessages(null);
        request.cancel();
    }

    @Override
    public void onSuccess(AppVersionsResponse appVersionsResponse, String requestUrl) {
        int minVersion = appVersionsResponse.getMinVersion();
        // Example: with version code 5 and a minimum of 6 the dialog appears; with 6 or higher the
        // user goes straight on.
        if(AppUtils.getVersionCode(getApplicationContext()) < minVersion){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("لابد من تحديث نسخة التطبيق");
            // Not cancelable, so Back or a touch outside the dialog cannot skip the choice.
            builder.setCancelable(false);
            builder.setPositiveButton("تحديث", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // A market: URI built from this app's own package name opens its store
                    // listing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + getPackageName())));
                    finish();
                }
            });
            builder.setNegativeButton("غلق التطبيق", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            builder.show();
        }else {
            startActivity(new Intent(getApplicationContext(), EntranceActivity.class));
            finish();
        }
    }

    @Override
    public void onError(String errorMessage) {
        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onCancelled() {
    }
}
