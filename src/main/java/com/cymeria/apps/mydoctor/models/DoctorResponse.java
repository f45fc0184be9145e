/*
 * Adds the single doctor under the key doctor; it is null when the key is missing.
 */
package com.cymeria.apps.mydoctor.models;

public class DoctorResponse extends ApiResponse {
    private Doctor doctor;

    public Doctor getDoctor() {
        return doctor;
    }
}
