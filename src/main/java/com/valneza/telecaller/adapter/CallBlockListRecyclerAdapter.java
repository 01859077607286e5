/*
 * Shows phone numbers from a list of maps in a RecyclerView, each with a checkbox, and supports
 * filtering by substring. Each map needs "number" and "selected" ("true" or "false"), and ticking
 * the box or tapping the number writes the new state back into that map. Filtering builds a new
 * list from linkedHashMapsAll and swaps it in, but the maps themselves are shared, so selections
 * made while filtered stay in the full list.
 */
package com.valneza.telecaller.adapter;

import android.app.Activity;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valneza.telecaller.R;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.util.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.regex.Pattern;

public class CallBlockListRecyclerAdapter extends RecyclerView.Adapter<CallBlockListRecyclerAdapter.ViewHolder> implements Filterable {
    private final Activity activity;
    /**
     * Unfiltered source for the filter, the same object as the caller's list.
     */
    private final ArrayList<LinkedHashMap<String, String>> linkedHashMapsAll;
    /**
     * The list currently shown; publishResults replaces it, and the source list itself is never
     * changed.
     */
    private ArrayList<LinkedHashMap<String, String>> linkedHashMaps;
    private final MySharedPreference myPreference;

    public CallBlockListRecyclerAdapter(Activity activity, ArrayList<LinkedHashMap<String, String>> linkedHashMaps) {
        this.activity = activity;
        this.linkedHashMaps = linkedHashMaps;
        this.linkedHashMapsAll = linkedHashMaps;
        myPreference = MySharedPreference.getInstance(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The secure flag is set on the activity window for each holder created.
        View view = LayoutInflater.from(activity).inflate(R.layout.call_log_pop_list_items, parent, false);
       if(myPreference.getBooleanData("APP_SCREEN_SECURED")){
           activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                   WindowManager.LayoutParams.FLAG_SECURE);
       }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A row without "number" makes requireNonNull throw a NullPointerException.
        String number = linkedHashMaps.get(position).get("number");
        // String.valueOf(Patterns.PHONE) gives the pattern's regex text, and String.matches needs
        // the whole number to match. If the contact lookup returns text that itself matches the
        // pattern, only the number is shown; otherwise the row reads "number (name)".
        if(Objects.requireNonNull(number).matches(String.valueOf(Patterns.PHONE))) {
        String name = Utility.getContactName(number, activity);
        Pattern pattern = Patterns.PHONE;
            if (name.matches(String.valueOf(pattern))) {
                holder.tvNumber.setText(number);
            } else {
                holder.tvNumber.setText(number + " (" + name + ")");
            }
        }else{
            holder.tvNumber.setText(number);
        }
        // "selected" must be present; only "true" checks the box, and unchecking is not needed
        // because holders are never recycled.
        if (Objects.requireNonNull(linkedHashMaps.get(position).get("selected")).equals("true")) {
            holder.checkNumber.setChecked(true);
        }
        // Tapping the number toggles both the box and the map entry at the index captured at bind
        // time, which is an index into the currently shown list.
        holder.tvNumber.setOnClickListener(v -> {
            if (holder.checkNumber.isChecked()) {
                holder.checkNumber.setChecked(false);
                linkedHashMaps.get(position).put("selected", "false");
            } else {
                holder.checkNumber.setChecked(true);
                linkedHashMaps.get(position).put("selected", "true");
            }
        });
        holder.checkNumber.setOnClickListener(v -> {
            // The checkbox has already flipped its own state by the time the click fires, so the
            // map just copies it.
            if (holder.checkNumber.isChecked()) {
                linkedHashMaps.get(position).put("selected", "true");
            } else {
                linkedHashMaps.get(position).put("selected", "false");
            }
        });
    }

    @Override
    public int getItemCount() {
        return linkedHashMaps.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty constraint restores the full list.
                if(constraint == null || constraint.length()==0){
                    results.values=linkedHashMapsAll;
                    results.count=linkedHashMapsAll.size();
                }else {
                    ArrayList<LinkedHashMap<String, String>> filterdNames = new ArrayList<LinkedHashMap<String, String>>();
                    for(int i=0;i<linkedHashMapsAll.size();i++){
                        LinkedHashMap<String, String> item = linkedHashMapsAll.get(i);
                        String name = item.containsKey("number") ? item.get("number"): "";
                        // Case-sensitive substring match, e.g. "98" matches "+919876"; rows
                        // without "number" use "" and so never match a non-empty constraint.
                        if(name.contains(constraint.toString())){
                            filterdNames.add(item);
                        }
                    }
                    results.values=filterdNames;
                    results.count=filterdNames.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                linkedHashMaps=(ArrayList<LinkedHashMap<String, String>>)results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvNumber;
        final CheckBox checkNumber;

        ViewHolder(View v) {
            super(v);
            tvNumber = v.findViewById(R.id.txtnumber);
            checkNumber = v.findViewById(R.id.checkNumber);
            // Turning off recycling means each row keeps its own holder, so a checkbox never
            // carries over another row's state.
            setIsRecyclable(false);
        }
    }
}
