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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.MyDoctorServer;

/** The server stand-in on ApiConfig's port, and waiting for requests under Robolectric. */
public class TestSupport {
    private static HttpServer server;

    public static void startServer(int minVersion) throws Exception {
        stopServer();
        server = MyDoctorServer.start(8089, minVersion);
    }

    public static void stopServer() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Runs the main looper, a few milliseconds at a time, until done holds (5 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Registers a doctor with the server through the app's request; fields alternate key, value. */
    public static Doctor register(String... fields) throws Exception {
        File image = File.createTempFile("photo", ".jpg");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        Map<String, String> images = new HashMap<>(), form = new HashMap<>();
        images.put("image", image.getPath());
        images.put("card", image.getPath());
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        final Doctor[] registered = new Doctor[1];
        new ApiRequest<>(ApiConfig.BASE_URL, ApiConfig.DOCTOR_REGISTRATION_PATH, DoctorResponse.class,
                new ApiCallback<DoctorResponse>() {
                    public void onSuccess(DoctorResponse response, String url) {
                        registered[0] = response.getDoctor();
                    }

                    public void onError(String message) {
                    }

                    public void onCancelled() {
                    }
                }, images, form).execute();
        waitFor(() -> registered[0] != null);
        return registered[0];
    }
}
