/*
 * ApiRequest calls exactly one of these per request; onSuccess also gets the full URL that was
 * asked.
 */
package com.cymeria.apps.mydoctor.listeners;

/**
 * Receives the outcome of an ApiRequest on the main thread.
 */
public interface ApiCallback<T> {

    void onSuccess(T response, String requestUrl);

    void onError(String errorMessage);

    void onCancelled();
}
