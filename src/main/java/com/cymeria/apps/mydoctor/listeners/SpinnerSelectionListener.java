/*
 * Base for CustomSpinner selection listeners: it only keeps the spinner so subclasses can query
 * it, for example with hasSelection, and both callbacks are empty here.
 */
package com.cymeria.apps.mydoctor.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.cymeria.apps.mydoctor.custom_views.CustomSpinner;

/**
 * A selection listener made with its spinner; subclasses override onItemSelected and call super.
 * A position at or past the adapter's count means nothing chosen.
 */
public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    /**
     * Set once in the constructor and shared with subclasses.
     */
    protected final CustomSpinner spinner;

    public SpinnerSelectionListener(CustomSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
