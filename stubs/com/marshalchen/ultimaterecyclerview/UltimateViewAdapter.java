// Stand-in for the UltimateRecyclerView library's adapter base, over a framework BaseAdapter:
// the subclass's rows, then the load-more row while load-more is on.
package com.marshalchen.ultimaterecyclerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * a and c ignore their positions and refresh the whole list, whereas RecyclerView's ranged notices
 * rebind only the rows named.
 */
public abstract class UltimateViewAdapter extends BaseAdapter {

    boolean loadMore;
    private View loadMoreView;

    public abstract int getAdapterItemCount();

    public abstract View getRowView(int position, View convertView, ViewGroup parent);

    /** Sets the load-more row. */
    public void c(View view) {
        loadMoreView = view;
    }

    /** Rows added. */
    public void a(int start, int count) {
        notifyDataSetChanged();
    }

    /** Row removed. */
    public void c(int position) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getAdapterItemCount() + (loadMore && loadMoreView != null ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position < getAdapterItemCount() ? 0 : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return position < getAdapterItemCount() ? getRowView(position, convertView, parent) : loadMoreView;
    }
}
