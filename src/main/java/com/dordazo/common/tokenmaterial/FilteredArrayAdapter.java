package com.dordazo.common.tokenmaterial;

import android.content.Context;

import java.util.List;

/**
 * The material form's suggestion adapter: the same filtering adapter as
 * common.tokenautocomplete.FilteredArrayAdapter.
 */
public abstract class FilteredArrayAdapter<T> extends com.dordazo.common.tokenautocomplete.FilteredArrayAdapter<T> {

    public FilteredArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
}
