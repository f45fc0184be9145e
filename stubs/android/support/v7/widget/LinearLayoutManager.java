// Stand-in for the recycler view's LinearLayoutManager. The list stand-in (UltimateRecyclerView)
// is a framework ListView, which lays its rows out vertically only.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * b discards the orientation, while the library's manager stores it and can lay rows out
 * horizontally.
 */
public class LinearLayoutManager {
    public static final int VERTICAL = LinearLayout.VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    /** Sets the orientation: vertical, the only one that a ListView has. */
    public void b(int orientation) {
    }
}
