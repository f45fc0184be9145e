// Stand-in for the support library's ActivityCompat (shrunk name android.support.v4.b.a_2),
// handing on to support-compat's ActivityCompat.
package android.support.v4.b;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class a_2 extends android.support.v4.c.a_2 {

    /** Permission request; the answer comes to the activity's onRequestPermissionsResult. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
