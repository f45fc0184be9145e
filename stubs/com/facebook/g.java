// Stand-in for the Facebook SDK's callback (shrunk name com.facebook.g).
package com.facebook;

public interface g<T> {
    /** Success. */
    void a(T result);

    /** Error. */
    void a(i error);

    /** Cancel. */
    void a();
}
