/*
 * createImageFile makes a uniquely named jpg file for the camera or crop screen to fill, and
 * resizeImage rewrites such a file at bounded dimensions before upload.
 */
package com.cymeria.apps.mydoctor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image files that the camera and the crop screen write, and their resizing before upload.
 */
public class ImageFileHelper {

    /** A new, empty image file, or null when it can't be made. */
    public static File createImageFile(Context context, String prefix) {
        try {
            // createTempFile adds a unique part between prefix and suffix and needs at least three
            // prefix characters, underscore included; if getExternalFilesDir gives null, the
            // system temp directory is used.
            return File.createTempFile(prefix + "_", ".jpg",
                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        } catch (IOException e) {
            return null;
        }
    }

    /** Scales the image at path in place to fit width x height, keeping its proportions. */
    public static void resizeImage(String path, int width, int height) {
        // The whole bitmap is decoded at full size first; null means the file isn't a readable
        // image, and it is left untouched.
        Bitmap image = BitmapFactory.decodeFile(path);
        if (image == null) {
            return;
        }
        // The smaller ratio wins so both sides fit: 4000x3000 into 1000x1000 gives 0.25 and
        // 1000x750. A smaller image gets a ratio above 1 and is enlarged.
        float scale = Math.min((float) width / image.getWidth(), (float) height / image.getHeight());
        Bitmap resized = Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale),
                Math.round(image.getHeight() * scale), true);
        // Opening the stream empties the file; the decoded bitmap is already in memory, so writing
        // over the same path works.
        try (FileOutputStream out = new FileOutputStream(path)) {
            resized.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException ignored) {
            // The image stays as it was.
        }
    }
}
