/*
 * Autocomplete adapter that offers completions once the typed text contains "@". Each stored entry
 * that starts, ignoring case, with the text after the first "@" is offered with the text before
 * that "@" in front of it. performFiltering builds the matches from a private snapshot of the
 * original list. publishResults then swaps the adapter's shown items for those matches.
 */
package com.valneza.telecaller.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valneza.telecaller.R;
import com.valneza.telecaller.singleton.MySharedPreference;

import java.util.ArrayList;

public class DynamicDomainSelectionAdapter extends ArrayAdapter<String> {

    final Activity context;
    final ArrayList<String> users;
    /**
     * ArrayAdapter is built on the caller's users list itself, so clear() and add() change that
     * list; tempUsers is a separate copy that keeps the full candidate set for later filtering.
     */
    final ArrayList<String> tempUsers, suggestions;
    private MySharedPreference myPreference;

    final Filter myFilter = new Filter() {

        public CharSequence convertResultToString(Object resultValue) {
            return (String) resultValue;
        }

        protected FilterResults performFiltering(CharSequence constraint) {

            if (constraint != null) {

                // suggestions is one reused list returned as the result values, so each filtering
                // pass starts by emptying it.
                suggestions.clear();
                if (constraint.toString().contains("@")) {
                    for (String candidate : tempUsers) {
                        // For "ann@gm" and a candidate "gmail.com", the part after "@" is "gm",
                        // which matches, and the suggestion becomes "ann" joined directly to
                        // "gmail.com"; the "@" appears only if the candidate itself holds it.
                        if (candidate.toLowerCase().startsWith(constraint.toString().substring(constraint.toString().indexOf("@") + 1).toLowerCase())) {
                            suggestions.add(constraint.toString().substring(0, constraint.toString().indexOf("@")) + candidate);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @SuppressLint("MismatchedReadAndWriteOfArray")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<String> filterList = (ArrayList<String>) results.values;
            // Zero matches, including any text without "@" or a null constraint, leave the current
            // items on screen unchanged.
            if (results.count > 0) {
                clear();
                try {
                    for (String c : filterList) {
                        add(c);
                        // notifyDataSetChanged runs once per added item rather than once after the
                        // loop.
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public DynamicDomainSelectionAdapter(Activity context, ArrayList<String> users) {
        super(context, android.R.layout.simple_list_item_1, users);
        this.context = context;
        this.users = users;
        tempUsers = new ArrayList<>(users);
        suggestions = new ArrayList<>(users);
        myPreference = MySharedPreference.getInstance(context);
    }

    @SuppressLint({"InflateParams", "Recycle"})
    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View v = convertView;
        final String currentUserResponseModel = getItem(position);

        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(R.layout.users_row, parent, false);
        }
        // Sets FLAG_SECURE on the host window on each bind while the preference is true; it is
        // never cleared here.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        TextView tvUsers = v.findViewById(R.id.tvUsers);

        if (tvUsers != null) {
            tvUsers.setText(currentUserResponseModel);
        }
        return v;
    }

    @Override
    public @NonNull
    Filter getFilter() {
        return myFilter;
    }
}
