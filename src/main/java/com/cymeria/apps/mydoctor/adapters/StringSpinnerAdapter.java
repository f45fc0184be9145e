/*
 * Lets a CustomSpinner show a hint at the position one past the real items: getCount stays the
 * item count, while getItem answers the hint string for that extra position.
 */
package com.cymeria.apps.mydoctor.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.cymeria.apps.mydoctor.R;

import java.util.Arrays;
import java.util.List;

/**
 * Strings for a CustomSpinner, at their arrays' indexes. The position just past them shows the
 * hint; the drop-down lists the strings only. A List that its caller refills in place is shown
 * as it is.
 */
public class StringSpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Arrays.asList gives a fixed-size list backed by the array, so adding or removing through
     * this adapter would throw.
     */
    public StringSpinnerAdapter(Context context, int resource, String[] items) {
        this(context, resource, Arrays.asList(items));
    }

    public StringSpinnerAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public String getItem(int position) {
        // With 3 items, getItem(3) gives the spinner_hint string, and positions 0 to 2 give the
        // items.
        return position < getCount() ? super.getItem(position) : getContext().getString(R.string.spinner_hint);
    }
}
