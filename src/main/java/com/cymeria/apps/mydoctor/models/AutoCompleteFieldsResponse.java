/*
 * Adds two string lists, read from the keys insurance_companies and doctor_names_clinic_addresses;
 * either is null, not empty, when its key is missing.
 */
package com.cymeria.apps.mydoctor.models;

import java.util.ArrayList;

public class AutoCompleteFieldsResponse extends ApiResponse {
    private ArrayList<String> insuranceCompanies;
    private ArrayList<String> doctorNamesClinicAddresses;

    public ArrayList<String> getInsuranceCompanies() {
        return insuranceCompanies;
    }

    public ArrayList<String> getDoctorNamesClinicAddresses() {
        return doctorNamesClinicAddresses;
    }
}
