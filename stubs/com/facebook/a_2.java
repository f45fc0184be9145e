// Stand-in for the Facebook SDK's access token (shrunk name com.facebook.a_2): the user id that
// the log-in answer held.
package com.facebook;

/**
 * The current token lives only in a static field, while the SDK also saves it to persistent
 * storage.
 */
public class a_2 {
    private static a_2 current;
    private final String userId;

    public a_2(String userId) {
        this.userId = userId;
    }

    /** The current token, or null. */
    public static a_2 a() {
        return current;
    }

    public static void a(a_2 token) {
        current = token;
    }

    /** The user id. */
    public String i() {
        return userId;
    }
}
