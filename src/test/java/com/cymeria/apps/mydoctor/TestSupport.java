/*
 * Helpers shared by the tests: one MyDoctorServer at a time on ApiConfig's port, a loop that moves
 * Robolectric's main looper and real time together until a condition holds, and a blocking wrapper
 * around ApiRequest on which doctor registration is built. Requests run on a background thread
 * while their callbacks wait on the paused main looper, so every wait must go through waitFor.
 */
package com.cymeria.apps.mydoctor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cymeria.apps.mydoctor.listeners.ApiCallback;
import com.cymeria.apps.mydoctor.models.Doctor;
import com.cymeria.apps.mydoctor.models.DoctorResponse;
import com.cymeria.apps.mydoctor.network.ApiConfig;
import com.cymeria.apps.mydoctor.network.ApiRequest;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import server.MyDoctorServer;

/** The server stand-in on ApiConfig's port, and waiting for requests under Robolectric. */
public class TestSupport {
    /**
     * The running server, or null; only one exists at a time.
     */
    private static HttpServer server;

    public static void startServer(int minVersion) throws Exception {
        // Any server left from a previous start is stopped first, so the port is free.
        stopServer();
        server = MyDoctorServer.start(8089, minVersion);
    }

    public static void stopServer() {
        if (server != null) {
            // A delay of 0 closes it at once without waiting for open exchanges.
            server.stop(0);
            server = null;
        }
    }

    /** Runs the main looper, a few milliseconds at a time, until done holds (5 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round moves the paused looper clock 10 ms, running posted work such as
        // onPostExecute, then sleeps 10 ms of real time so the request thread can progress.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition that never held fails the test.
        assertTrue(done.getAsBoolean());
    }

    public static Intent nextStarted(Activity activity) {
        // Each call takes the next recorded intent off Robolectric's list, or null when none
        // remains, so two calls in a row see two different starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Sends a request through the app's ApiRequest: the parsed answer, or "error: ..." or "cancelled". */
    public static Object call(String path, Map<String, String> images, Map<String, String> fields,
                              Class<?> responseClass) throws Exception {
        // An array, since the anonymous callback can't assign a local; it is written on the main
        // looper during waitFor.
        final Object[] result = new Object[1];
        new ApiRequest<Object>(ApiConfig.BASE_URL, path, responseClass, new ApiCallback<Object>() {
            public void onSuccess(Object response, String url) {
                result[0] = response;
            }

            public void onError(String message) {
                result[0] = "error: " + message;
            }

            public void onCancelled() {
                result[0] = "cancelled";
            }
        }, images, fields).execute();
        // Every one of the three callbacks stores a non-null value, so the wait ends on success,
        // error or cancel alike.
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** A real JPEG image of that size. */
    public static File image(int width, int height) throws Exception {
        File file = File.createTempFile("image", ".jpg");
        // ImageIO encodes the new, blank RGB image as real JPEG data, so the server gets a
        // decodable file.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Registers a doctor with the server; fields alternate key and value. */
    public static Doctor register(String... fields) throws Exception {
        Map<String, String> images = new HashMap<>(), form = new HashMap<>();
        // Part names image and card with two small sizes; register always sends both.
        images.put("image", image(40, 40).getPath());
        images.put("card", image(40, 30).getPath());
        // Pairs are read two at a time, so an odd count throws at its last key.
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        // An error answer comes back as a String, so this cast throws and the calling test fails.
        return ((DoctorResponse) call(ApiConfig.DOCTOR_REGISTRATION_PATH, images, form, DoctorResponse.class)).getDoctor();
    }
}
