/*
 * Works with StringSpinnerAdapter: every adapter it is given starts selected at its count, the
 * hint position, and hasSelection tells a real pick from that hint.
 */
package com.cymeria.apps.mydoctor.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * A Spinner that starts with nothing chosen: the position just past the adapter's items shows
 * the adapter's hint and means nothing chosen.
 */
public class CustomSpinner extends Spinner {

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter must not be null. With 4 items this selects position 4, whose getItem is the
        // hint.
        setSelection(adapter.getCount());
    }

    /** True once a real item is chosen. */
    public boolean hasSelection() {
        int position = getSelectedItemPosition();
        // Position 4 of 4 items is the hint and gives false; -1, meaning no position at all, also
        // gives false.
        return position >= 0 && position < getAdapter().getCount();
    }

    /**
     * Shows the refilled list with nothing chosen. The adapter is set again: a data change would
     * move a selection past the items back onto the last one.
     */
    public void refresh() {
        setAdapter(getAdapter());
    }
}
