/*
 * Serves the suggestion rows of a text field as a filtered view of the caller's list. getCount and
 * getItem read shownObjects, which each published filter result replaces, while originalObjects
 * always holds the full list. Subclasses decide what matches through keepObject; one AppFilter
 * instance does the work.
 */
package com.dordazo.common.tokenautocomplete;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter whose filter keeps the items for which keepObject(item, typed text) is true. The
 * list passed in is only read, so items the caller adds to it later are filtered too; an empty
 * constraint shows every item.
 */
public abstract class FilteredArrayAdapter<T> extends ArrayAdapter<T> {

    private List<T> originalObjects;
    private List<T> shownObjects;
    private Filter filter;

    public FilteredArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        originalObjects = objects;
        shownObjects = objects;
    }

    @Override
    public int getCount() {
        // Positions refer to the last published filter result, not to the list the super adapter
        // was given.
        return shownObjects.size();
    }

    @Override
    public T getItem(int position) {
        return shownObjects.get(position);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // Built on the first request and reused by every later call.
            filter = new AppFilter();
        }
        return filter;
    }

    protected abstract boolean keepObject(T obj, String mask);

    private class AppFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence chars) {
            List<T> kept = new ArrayList<T>();
            // Loops over a copy because performFiltering runs on a worker thread while the
            // caller's list may still change.
            for (T object : new ArrayList<T>(originalObjects)) {
                if (chars == null || chars.length() == 0 || keepObject(object, chars.toString())) {
                    kept.add(object);
                }
            }
            FilterResults results = new FilterResults();
            results.values = kept;
            results.count = kept.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            shownObjects = (List<T>) results.values;
            // A result with no matches, such as "zz" matching nothing, invalidates the data set;
            // otherwise the list is told it changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
