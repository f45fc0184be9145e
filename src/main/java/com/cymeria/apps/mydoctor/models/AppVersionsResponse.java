/*
 * Adds min_version as an int; a missing key leaves 0.
 */
package com.cymeria.apps.mydoctor.models;

public class AppVersionsResponse extends ApiResponse {
    private int minVersion;

    public int getMinVersion() {
        return minVersion;
    }
}
