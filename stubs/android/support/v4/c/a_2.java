// Stand-in for the support library's ContextCompat (shrunk name android.support.v4.c.a_2),
// handing on to support-compat's ContextCompat.
package android.support.v4.c;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class a_2 {

    /** Permission check. */
    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
