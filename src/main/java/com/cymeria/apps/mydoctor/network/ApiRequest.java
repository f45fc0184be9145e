/*
 * An instance runs once, as AsyncTask allows: doInBackground sends an optional body and parses a
 * 200 answer with the shared GSON, returning either the parsed object or an error String.
 * onPostExecute tells the two apart by type and calls onSuccess or onError; once cancelled,
 * onCancelled runs instead. The constructor picks the body: no fields gives a GET, fields alone a
 * URL-encoded form, and fields with images a multipart body.
 */
package com.cymeria.apps.mydoctor.network;

import android.os.AsyncTask;

import com.cymeria.apps.mydoctor.listeners.ApiCallback;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One request to the server: a GET, a form POST or a multipart POST with image files. It runs off
 * the main thread, parses the JSON answer into the given class and calls back on the main thread.
 */
public class ApiRequest<T> extends AsyncTask<Void, Void, Object> {

    /**
     * Shared with Doctor's parcel form and DoctorStorage, so one naming rule covers all JSON in
     * the app: field ratingCount maps to key rating_count.
     */
    public static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    /**
     * Marks the edges between parts, so it must not occur inside any field value or image bytes.
     */
    private static final String BOUNDARY = "----MyDoctorBoundary";

    /**
     * Base and path joined once; it is also what onSuccess receives.
     */
    private final String url;
    private final Class<? extends T> responseClass;
    private final ApiCallback<? super T> callback;
    /**
     * Part name to file path; null for GET and form requests.
     */
    private final Map<String, String> images;
    /**
     * Field names to values. When this is null no body is sent at all, even if images is set, so
     * an upload of images alone needs an empty map here.
     */
    private final Map<String, String> fields;

    public ApiRequest(String baseUrl, String path, Class<? extends T> responseClass, ApiCallback<? super T> callback) {
        this(baseUrl, path, responseClass, callback, null, null);
    }

    public ApiRequest(String baseUrl, String path, Class<? extends T> responseClass, ApiCallback<? super T> callback,
                      Map<String, String> fields) {
        this(baseUrl, path, responseClass, callback, null, fields);
    }

    /** A multipart request: images maps each part's name to the path of its file. */
    public ApiRequest(String baseUrl, String path, Class<? extends T> responseClass, ApiCallback<? super T> callback,
                      Map<String, String> images, Map<String, String> fields) {
        this.url = baseUrl + path;
        this.responseClass = responseClass;
        this.callback = callback;
        this.images = images;
        this.fields = fields;
    }

    /**
     * cancel(true) also interrupts the worker thread if it is running; AsyncTask then calls
     * onCancelled instead of onPostExecute.
     */
    public void cancel() {
        cancel(true);
    }

    /** Returns the parsed answer, or the error message as a String. */
    @Override
    protected Object doInBackground(Void... nothing) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Writing a body makes HttpURLConnection send a POST; without one the request stays a
            // GET.
            if (fields != null) {
                // The whole body is built in memory before any output, so a missing image file
                // fails here and comes back as the exception's text.
                byte[] body = images != null ? multipartBody() : formBody();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", images != null
                        ? "multipart/form-data; boundary=" + BOUNDARY
                        : "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // getResponseCode sends the request if nothing has yet; any status but 200 becomes an
            // error text such as HTTP 404: Not Found.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return "HTTP " + status + ": " + connection.getResponseMessage();
            }
            try (InputStream in = connection.getInputStream()) {
                // Gson returns null for an empty body, which becomes an error text below.
                T response = GSON.fromJson(new InputStreamReader(in, "UTF-8"), responseClass);
                return response != null ? response : "Empty response";
            }
        } catch (Exception e) {
            // Every failure, from a refused connection to malformed JSON, is returned as the
            // exception's text, its class name and message.
            return e.toString();
        }
    }

    /**
     * Joins key=value pairs with & in the map's iteration order, each side URL-encoded in UTF-8:
     * name a b and x c&d give name=a+b&x=c%26d. A null key or value throws, and doInBackground
     * reports it as the error.
     */
    private byte[] formBody() throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        return body.toString().getBytes("UTF-8");
    }

    /**
     * Writes each field as a text part, then each image as a file part named by its map key, with
     * the file's last path segment as filename and image/jpeg as type whatever the file holds; the
     * boundary with two trailing dashes ends the body.
     */
    private byte[] multipartBody() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // Values go in raw as UTF-8, with no escaping.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                    + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, String> image : images.entrySet()) {
            File file = new File(image.getValue());
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + image.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the file, which stops the copy.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(Object result) {
        // doInBackground returns a String only for failures, so a responseClass of String would
        // send every success to onError.
        if (result instanceof String) {
            callback.onError((String) result);
        } else {
            // The cast is unchecked but holds, since the object came from fromJson with
            // responseClass.
            callback.onSuccess((T) result, url);
        }
    }

    @Override
    protected void onCancelled(Object result) {
        // Whatever the cancelled task returned is dropped; the callback hears only that it was
        // cancelled.
        callback.onCancelled();
    }
}
