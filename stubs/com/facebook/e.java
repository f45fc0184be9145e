// Stand-in for the Facebook SDK's callback manager (shrunk name com.facebook.e): turns the answer
// to the log-in Intent into the registered callback's call. Facebook log-in is a sign-in service
// that is not rebuilt here: the answer's extras carry "user_id", or "error" (with "authorization"
// true when the authorization failed).
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.c.k;

public class e {
    private g<k> callback;

    public static class a_2 {
        /** Makes a callback manager. */
        public static e a() {
            return new e();
        }
    }

    public void register(g<k> callback) {
        this.callback = callback;
    }

    /** From onActivityResult; true when the answer was the log-in's. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        if (requestCode != com.facebook.c.i.REQUEST_CODE || callback == null) {
            return false;
        }
        Intent answer = data == null ? new Intent() : data;
        String userId = answer.getStringExtra("user_id");
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.a();
        } else if (resultCode == Activity.RESULT_OK && userId != null) {
            com.facebook.a_2 token = new com.facebook.a_2(userId);
            com.facebook.a_2.a(token);
            callback.a(new k(token));
        } else {
            String error = answer.getStringExtra("error");
            callback.a(answer.getBooleanExtra("authorization", false) ? new f(error) : new i(error));
        }
        return true;
    }
}
