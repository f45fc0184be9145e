// Stand-in for the Facebook SDK's exception (shrunk name com.facebook.i); Facebook log-in is a
// sign-in service that is not rebuilt here.
package com.facebook;

/**
 * Only a message constructor here, while the SDK's exception can also take a cause.
 */
public class i extends RuntimeException {
    public i(String message) {
        super(message);
    }
}
