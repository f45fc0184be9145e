// Stand-in for Glide's request chain under its shrunk name e_2, handing on to Glide 3.7.0:
// a(Context), then a(url), a() centre crop, a(placeholder), a(ImageView) into.
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

public class e_2 {
    private final RequestManager manager;
    private DrawableRequestBuilder<String> request;

    private e_2(RequestManager manager) {
        this.manager = manager;
    }

    public static e_2 a(Context context) {
        return new e_2(Glide.with(context));
    }

    public e_2 a(String url) {
        request = manager.load(url);
        return this;
    }

    /** Centre crop. */
    public e_2 a() {
        request = request.centerCrop();
        return this;
    }

    /** Shown until the image arrives. */
    public e_2 a(int placeholder) {
        request = request.placeholder(placeholder);
        return this;
    }

    public void a(ImageView view) {
        request.into(view);
    }
}
