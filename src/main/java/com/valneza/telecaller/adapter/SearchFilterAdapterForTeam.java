/*
 * Shows a filterable, checkable list of people, each a string map read through its "name" and "id"
 * keys, and tracks which rows are ticked. Rows become selected either by the user ticking a box or
 * by ids passed to setSelction. Those ids are kept in mVlaues and turned into selected rows both
 * in setSelction and later in getView, as rows are drawn. The filter narrows items by a
 * case-insensitive substring match on "name" against itemsAll. selectedValues is never rebuilt by
 * filtering, so a ticked row is still ticked when it is filtered back into view. getSelectedValues
 * hands the live list to callers, and clear empties all three selection lists.
 */
package com.valneza.telecaller.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valneza.telecaller.R;
import com.valneza.telecaller.singleton.MySharedPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SearchFilterAdapterForTeam extends BaseAdapter implements Filterable {


    final Activity context;
    final MySharedPreference myPreference;
    private CheckBox chk_user;
    List<Map<String, String>> items;
    /**
     * Positions are stored as strings so that remove(String.valueOf(position)) deletes the
     * matching value rather than the element at that index.
     */
    ArrayList<String> selectedPostion;
    /**
     * Starts as the same list as items; filtering always searches this full list while items is
     * replaced by each filter result.
     */
    private final List<Map<String, String>> itemsAll;
    ArrayList<Map<String, String>> selectedValues;
    private TextView tvTitle;
    /**
     * Ids requested through setSelction; getView selects any row whose id is here when it is
     * drawn, so ids for rows not currently in items still apply once those rows appear.
     */
    private ArrayList<String> mVlaues = new ArrayList<>();

    public SearchFilterAdapterForTeam(@NonNull Activity context, List<Map<String, String>> items) {

        this.context = context;
        this.items = items;
        this.itemsAll = items;
        myPreference = MySharedPreference.getInstance(context);
        selectedPostion = new ArrayList<>();
        selectedValues = new ArrayList<>();


    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {


        if (view == null) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.call_log_pop_list_items, parent, false);
        }
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        tvTitle = view.findViewById(R.id.txtnumber);
        chk_user = view.findViewById(R.id.checkNumber);
        chk_user.setVisibility(View.VISIBLE);
        // The listener is detached before setChecked so that restoring a recycled row's state does
        // not fire the previous row's listener and add or remove the wrong entry.
        chk_user.setOnCheckedChangeListener(null);
        tvTitle.setText(getItem(position).get("name"));
        // The row's id is kept as a tag under R.id.name and compared against mVlaues on the next
        // line.
        tvTitle.setTag(R.id.name, getItem(position).get("id"));

        if (mVlaues.contains(tvTitle.getTag(R.id.name)) && !selectedValues.contains(getItem(position))) {
            selectedValues.add(getItem(position));
        }
        if (selectedValues.contains(getItem(position))) {
            chk_user.setChecked(true);
        } else {
            chk_user.setChecked(false);
        }

        chk_user.setOnCheckedChangeListener((compoundButton, isChecked) -> {

            // A tick adds the row map and its position; any other change removes both, matching
            // the map by equals and the position by string value.
            if (isChecked && !selectedValues.contains(getItem(position))) {

                selectedValues.add(getItem(position));
                selectedPostion.add(String.valueOf(position));
            } else {
                selectedValues.remove(getItem(position));
                selectedPostion.remove(String.valueOf(position));
            }

        });

        return view;
    }

    @Override
    public Filter getFilter() {
        return new ValueFilter();
    }

    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // A null or empty constraint restores the full list.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Map<String, String>> filteredItems = new ArrayList<Map<String, String>>();

                for (int i = 0, l = itemsAll.size(); i < l; i++) {
                    Map<String, String> user = itemsAll.get(i);
                    // Both sides are upper-cased, so "ann" matches "Joanna"; a map without "name"
                    // makes requireNonNull throw NullPointerException.
                    if (Objects.requireNonNull(user.get("name")).toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredItems.add(user);
                    }
                }

                results.count = filteredItems.size();
                results.values = filteredItems;
            } else {
                results.count = itemsAll.size();
                results.values = itemsAll;
            }
            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // From here getCount and getItem follow the filtered list, so a position now refers to
            // the filtered order.
            items = (List<Map<String, String>>) results.values;
            notifyDataSetChanged();
        }
    }

    public ArrayList<Map<String, String>> getSelectedValues() {
        return selectedValues;
    }

    /**
     * No notifyDataSetChanged here, so rows already drawn keep their checkbox state until they are
     * redrawn.
     */
    public void clear() {

        selectedValues.clear();
        selectedPostion.clear();
        mVlaues.clear();
    }

    /**
     * Ids repeated across calls are kept once in mVlaues, and rows already in selectedValues are
     * not added again by the second loop.
     */
    public void setSelction(ArrayList<String> record_id) {

        for (int i = 0; i < record_id.size(); i++) {

            if (!mVlaues.contains(record_id.get(i))) {
                mVlaues.add(record_id.get(i));
            }
        }
        // Only rows currently in items are selected here; the rest are picked up by getView when a
        // later filter shows them.
        for (int i = 0; i < items.size(); i++) {
            Map<String, String> user_study = getItem(i);

            if (mVlaues.contains(user_study.get("id")) && !selectedValues.contains(user_study)) {
                selectedValues.add(getItem(i));
            }
        }
    }
}
