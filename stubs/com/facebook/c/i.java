// Stand-in for the Facebook SDK's log-in manager (shrunk name com.facebook.c.i). Facebook log-in
// is a sign-in service that is not rebuilt here: log-in starts an Intent (action LOGIN_ACTION) for
// a result, and whatever answers it hands the user id back to the callback manager.
package com.facebook.c;

import android.app.Activity;
import android.content.Intent;

import com.facebook.a_2;
import com.facebook.e;
import com.facebook.g;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Log-out here clears only the token, while the SDK's log-out also clears the current profile.
 */
public class i {
    public static final int REQUEST_CODE = 64206;
    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    private static final i instance = new i();

    /** The instance. */
    public static i a() {
        return instance;
    }

    /** Registers the callback with the callback manager. */
    public void a(e callbackManager, g<k> callback) {
        callbackManager.register(callback);
    }

    /** Log-in. */
    public void a(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Log-out: forgets the current token. */
    public void b() {
        a_2.a(null);
    }
}
