/*
 * Plain data that Gson fills from the server's JSON with underscore keys, so clinicTelephone comes
 * from clinic_telephone; there are no setters. To cross a Parcel the whole object is written as
 * one JSON string by ApiRequest.GSON and parsed back the same way, and DoctorStorage keeps it as
 * that same text, so one naming rule covers all three.
 */
package com.cymeria.apps.mydoctor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.cymeria.apps.mydoctor.network.ApiRequest;

/**
 * A doctor as the server gives it. Specialty, province and city are positions in the app's arrays.
 * It travels in intents, saved state and lists as its JSON.
 */
public class Doctor implements Parcelable {
    private int id;
    /**
     * Values such as price and experience years stay strings as sent; specialty, province and city
     * are decimal strings such as "3" that the screens parse into array positions.
     */
    private String name, email, mobileNumber, specialty, province, city, price, clinicName,
            clinicTelephone, clinicAddress, workHours, scientificDegree, medicalFoundations,
            experienceYears, insuranceCompany, additionalInfo, photoUrl;
    /**
     * The rating and ratingCount both stay 0 when the JSON lacks them.
     */
    private float rating;
    private int ratingCount;

    /**
     * Reads back the single string that writeToParcel wrote, so any change to the parcel form must
     * be made on both sides.
     */
    public static final Creator<Doctor> CREATOR = new Creator<Doctor>() {
        @Override
        public Doctor createFromParcel(Parcel in) {
            return ApiRequest.GSON.fromJson(in.readString(), Doctor.class);
        }

        @Override
        public Doctor[] newArray(int size) {
            return new Doctor[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson leaves null fields out of the text by default, and they come back null on reading.
        dest.writeString(ApiRequest.GSON.toJson(this));
    }

    @Override
    public int describeContents() {
        // Only a string is written, no file descriptors.
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getSpecialty() {
        return specialty;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getPrice() {
        return price;
    }

    public String getClinicName() {
        return clinicName;
    }

    public String getClinicTelephone() {
        return clinicTelephone;
    }

    public String getClinicAddress() {
        return clinicAddress;
    }

    public String getWorkHours() {
        return workHours;
    }

    public String getScientificDegree() {
        return scientificDegree;
    }

    public String getMedicalFoundations() {
        return medicalFoundations;
    }

    public String getExperienceYears() {
        return experienceYears;
    }

    public String getInsuranceCompany() {
        return insuranceCompany;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public float getRating() {
        return rating;
    }

    public int getRatingCount() {
        return ratingCount;
    }
}
