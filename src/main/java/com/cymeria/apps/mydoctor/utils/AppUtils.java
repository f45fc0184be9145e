/*
 * Small helpers shared by the screens: one-time font set-up, the installed version code, blank and
 * format checks for form input, and long toasts.
 */
package com.cymeria.apps.mydoctor.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Patterns;
import android.widget.Toast;

import com.cymeria.apps.mydoctor.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class AppUtils {

    /** The set-up that the app needs once at start: Calligraphy's default font. */
    public static void init(Context context) {
        // Calligraphy uses this font from the app's assets unless a view's fontPath attribute,
        // registered through setFontAttrId, names another.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/DejaVuSans.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    /** The installed version code, 0 when it can't be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isEmpty(String text) {
        // Whitespace counts as empty: a string of spaces gives true.
        return text == null || text.trim().isEmpty();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static boolean isValidEmail(String email) {
        // The blank check runs first so null never reaches the pattern; matches() needs the whole
        // string to fit.
        return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** An Egyptian mobile number: 11 digits beginning 010, 011, 012 or 015. */
    public static boolean isValidMobileNumber(String number) {
        // String.matches anchors at both ends: 01, then one of 0, 1, 2 or 5, then 8 digits, 11 in
        // all; spaces or a leading plus sign fail.
        return number != null && number.matches("01[0125][0-9]{8}");
    }
}
