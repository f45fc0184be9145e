/*
 * Keeps the doctor as its GSON text and the Facebook id as a plain string in one private
 * preferences file, read back on demand. Nothing is cached between calls, so each getDoctor parses
 * a new Doctor. Cities come from the cities array, split into one array per province.
 */
package com.cymeria.apps.mydoctor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cymeria.apps.mydoctor.R;
import com.cymeria.apps.mydoctor.models.Doctor;
import com.cymeria.apps.mydoctor.network.ApiRequest;

/**
 * What the app keeps across starts (the logged-in doctor and the user's Facebook id), and the
 * cities of each province.
 */
public class DoctorStorage {
    private static final String DOCTOR = "doctor";
    private static final String FACEBOOK_ID = "facebook_id";

    /**
     * Every method opens the same file by name, so values written by one are seen by the others.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("my_doctor", Context.MODE_PRIVATE);
    }

    public static void saveDoctor(Context context, Doctor doctor) {
        // apply() updates the in-memory values at once and writes to disk later, so a getDoctor
        // right after already sees the new doctor.
        preferences(context).edit().putString(DOCTOR, ApiRequest.GSON.toJson(doctor)).apply();
    }

    /** The stored doctor, or null when none. */
    public static Doctor getDoctor(Context context) {
        String json = preferences(context).getString(DOCTOR, null);
        // Parsed with the same GSON that wrote it, so the keys match.
        return json == null ? null : ApiRequest.GSON.fromJson(json, Doctor.class);
    }

    public static void saveFacebookId(Context context, String facebookId) {
        preferences(context).edit().putString(FACEBOOK_ID, facebookId).apply();
    }

    /** The stored Facebook id, or null when none. */
    public static String getFacebookId(Context context) {
        return preferences(context).getString(FACEBOOK_ID, null);
    }

    /** Each province's cities, in the order of R.array.provinces. */
    public static String[][] getCitiesByProvince(Context context) {
        // Each entry holds one province's cities in a single string; entry i lines up with
        // province i.
        String[] provinces = context.getResources().getStringArray(R.array.cities);
        String[][] cities = new String[provinces.length][];
        for (int i = 0; i < provinces.length; i++) {
            // An entry A،B،C gives {A, B, C}; split drops trailing empty pieces, so a separator at
            // the end adds no city.
            cities[i] = provinces[i].split("،");
        }
        return cities;
    }
}
