// Stand-in for the recycler view's LinearLayoutManager: the orientation that the list stand-in
// (UltimateRecyclerView) lays its rows out in.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager {
    public static final int VERTICAL = LinearLayout.VERTICAL;

    int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    /** Sets the orientation. */
    public void b(int orientation) {
        this.orientation = orientation;
    }
}
