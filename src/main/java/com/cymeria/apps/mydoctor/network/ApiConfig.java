/*
 * Constants that screens pass to ApiRequest, which joins BASE_URL and a path by plain string
 * concatenation.
 */
package com.cymeria.apps.mydoctor.network;

/**
 * The server's address and paths. The server stand-in (stubs/server) listens on this port.
 */
public class ApiConfig {
    /**
     * Must end with a slash, since paths have none at their start; its port must match the one
     * TestSupport starts its server on.
     */
    public static final String BASE_URL = "http://localhost:8089/";
    /** Doctors asked for in one page of search results. */
    public static final int PAGE_SIZE = 20;

    /**
     * Each path is appended to BASE_URL as is: DOCTORS_SEARCH gives BASE_URL followed by
     * doctors_search.
     */
    public static final String APP_VERSIONS = "app_versions";
    public static final String AUTO_COMPLETE_FIELDS = "auto_complete_fields";
    public static final String DOCTORS_SEARCH = "doctors_search";
    public static final String LOGIN_PATH = "login";
    public static final String DOCTOR_REGISTRATION_PATH = "register";
    public static final String USER_RATING_PATH = "user_rating";
    public static final String RATE_DOCTOR_PATH = "rate_doctor";
}
