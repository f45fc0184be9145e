// Stand-in for the Facebook SDK's log-in result (shrunk name com.facebook.c.k).
package com.facebook.c;

import com.facebook.a_2;

/**
 * Holds only the token, while the SDK's result also holds granted and declined permissions.
 */
public class k {
    private final a_2 token;

    public k(a_2 token) {
        this.token = token;
    }

    /** The access token. */
    public a_2 a() {
        return token;
    }
}
