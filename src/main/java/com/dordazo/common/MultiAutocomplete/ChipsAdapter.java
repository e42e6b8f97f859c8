package com.dordazo.common.MultiAutocomplete;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Suggestion adapter for a chips (multi-value) autocomplete field: one text row per chip
 * suggestion, starting empty.
 */
public class ChipsAdapter extends ArrayAdapter<String> {

    public ChipsAdapter(Context context) {
        super(context, android.R.layout.simple_dropdown_item_1line);
    }
}
