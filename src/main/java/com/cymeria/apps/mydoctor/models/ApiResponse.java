/*
 * Base of every response class that ApiRequest fills through Gson; success stays false and message
 * null when the JSON lacks those keys.
 */
package com.cymeria.apps.mydoctor.models;

/**
 * What every answer of the server holds: whether it succeeded, and a message.
 */
public class ApiResponse {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
