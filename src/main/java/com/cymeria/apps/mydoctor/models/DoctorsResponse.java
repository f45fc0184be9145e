/*
 * Adds the doctors array; it is null, not empty, when the key is missing.
 */
package com.cymeria.apps.mydoctor.models;

import java.util.ArrayList;

public class DoctorsResponse extends ApiResponse {
    private ArrayList<Doctor> doctors;

    public ArrayList<Doctor> getDoctors() {
        return doctors;
    }
}
