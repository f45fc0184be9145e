// Stand-in for the UltimateRecyclerView library's list view: a framework ListView (field a) in a
// FrameLayout, with a load-more row at the end that asks its listener for the next page.
package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

public class UltimateRecyclerView extends FrameLayout {

    /** Told when the last row comes into view while load-more is on. */
    public interface c {
        void a(int itemsBeforeLoadingMore, int maxLastVisiblePosition);
    }

    /** The inner list view. */
    public final ListView a;
    private UltimateViewAdapter adapter;
    private c loadMoreListener;
    private boolean asked;

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        a = new ListView(context);
        addView(a, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        a.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                if (adapter != null && adapter.loadMore && loadMoreListener != null && !asked
                        && visibleCount > 0 && first + visibleCount >= totalCount) {
                    // Once until new rows arrive.
                    asked = true;
                    loadMoreListener.a(adapter.getAdapterItemCount(), first + visibleCount - 1);
                }
            }
        });
    }

    /**
     * Does nothing here; on a RecyclerView a fixed size lets adapter changes skip a full relayout,
     * which a ListView has no way to do.
     */
    public void setHasFixedSize(boolean fixedSize) {
    }

    /** A ListView lays its rows out vertically only. */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
    }

    public void setAdapter(UltimateViewAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                asked = false;
            }
        });
        a.setAdapter(adapter);
    }

    public void setOnLoadMoreListener(c listener) {
        loadMoreListener = listener;
    }

    /** Turns load-more on: the adapter's load-more row shows at the end. */
    public void d() {
        adapter.loadMore = true;
        adapter.notifyDataSetChanged();
    }

    /** Turns load-more off and drops the load-more row. */
    public void e() {
        adapter.loadMore = false;
    }
}
