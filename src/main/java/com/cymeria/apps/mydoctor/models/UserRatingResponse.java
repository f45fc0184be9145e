/*
 * Gson reads rating from the key rating; a missing key also leaves 0.
 */
package com.cymeria.apps.mydoctor.models;

/**
 * The rating that the user gave the doctor, 0 when none.
 */
public class UserRatingResponse extends ApiResponse {
    private int rating;

    public int getRating() {
        return rating;
    }
}
