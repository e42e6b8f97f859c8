/*
 * Narrows the adapter's rows to members whose name contains the query, ignoring case, and always
 * searches the adapter's full tempList. Android's Filter runs the matching off the UI thread, then
 * hands the matches back to the adapter as its displayed list.
 */
package com.dordazo.classroom.adapter;

import android.widget.Filter;

import com.dordazo.classroom.model.MemberData;

import java.util.ArrayList;

class SearchFilter extends Filter {

    MemberListAdapterRecycle adapter;

    SearchFilter(MemberListAdapterRecycle adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults result = new FilterResults();
        // An empty query matches every name, because any string contains "", so it brings back the
        // full list.
        String filterSeq = constraint.toString().toLowerCase();
        ArrayList<MemberData> filterList = new ArrayList<>();
        for (MemberData object : adapter.tempList) {
            if (object.getStrMemberName().toString().toLowerCase().contains(filterSeq)) {
                filterList.add(object);
            }
        }
        result.count = filterList.size();
        result.values = filterList;
        return result;
    }

    /**
     * Runs on the UI thread. It swaps the adapter's displayed list and redraws all rows.
     */
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        if (results != null) {
            ArrayList<MemberData> memberList = (ArrayList<MemberData>) results.values;
            adapter.collegeStatuses = memberList;
            adapter.notifyDataSetChanged();
        }
    }
}
