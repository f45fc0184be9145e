// Stand-in for the support library's action bar (shrunk name android.support.v7.a.a),
// handing on to the framework ActionBar.
package android.support.v7.a;

import android.app.ActionBar;

public class a {
    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** Shows the home button as up. */
    public void a(boolean homeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    public void a(CharSequence title) {
        actionBar.setTitle(title);
    }
}
