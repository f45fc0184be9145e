// Stand-in for the support library's activity base (shrunk name android.support.v7.a.d):
// the framework Activity, with the framework action bar behind g() and getSupportActionBar().
package android.support.v7.a;

import android.app.ActionBar;
import android.app.Activity;

public class d extends Activity {

    /** The action bar, or null when the screen has none. */
    public a g() {
        return getActionBar() == null ? null : new a(getActionBar());
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
