/*
 * Gson fills rating and ratingCount from the keys rating and rating_count through
 * ApiRequest.GSON's underscore naming.
 */
package com.cymeria.apps.mydoctor.models;

/**
 * The doctor's new average rating and count after a rating.
 */
public class RateDoctorResponse extends ApiResponse {
    private float rating;
    private int ratingCount;

    public float getRating() {
        return rating;
    }

    public int getRatingCount() {
        return ratingCount;
    }
}
