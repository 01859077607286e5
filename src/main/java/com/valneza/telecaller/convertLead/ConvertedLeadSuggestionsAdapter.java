/*
 * Backs a list inside a dialog where each row is one suggested record, read as a map with "id" and
 * "name" keys. Each row shows an initials badge, the underlined name and a link button. Tapping
 * the name reports "detail" through the callback. Tapping the link button first dismisses the
 * dialog and then reports "link". Both callbacks carry the module name, the record id and name,
 * and the header views given to the constructor. Filtering is a case-insensitive substring match
 * on "name" over the full list, and its result replaces the displayed list.
 */
package com.valneza.telecaller.convertLead;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valneza.telecaller.R;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.util.Utils;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ConvertedLeadSuggestionsAdapter extends BaseAdapter implements Filterable {
    private final Activity activity;
    /**
     * Holds the rows currently shown; getCount, getItem and getView read this list, and
     * publishResults swaps it.
     */
    private ArrayList<LinkedHashMap<String, Object>> mapArrayList;
    /**
     * The constructor stores the caller's list in both fields, so until the first filter both
     * point at the same object; filtering reads this one and never changes it.
     */
    private final ArrayList<LinkedHashMap<String, Object>> mapArrayListAll;
    private final String module_name;
    private final List<View> allview_header;
    private final AlertDialog alertDialog;
    private final CL_suggestion_AdapterEvent cl_suggestion_adapterEvent;

    final MySharedPreference myPreference;

    /**
     * The adapter sends only the types "detail" and "link".
     */
    public interface CL_suggestion_AdapterEvent {
        void onclick(String type, String module_name,
                     String module_id, String name, List<View> allActionTab_header);
    }

    public ConvertedLeadSuggestionsAdapter(Activity activity, ArrayList<LinkedHashMap<String, Object>> mapArrayList, String module_name, List<View> allview_header, AlertDialog alertDialog, CL_suggestion_AdapterEvent cl_suggestion_adapterEvent) {
        this.activity = activity;
        this.mapArrayList = mapArrayList;
        this.mapArrayListAll = mapArrayList;
        this.module_name = module_name;
        this.allview_header = allview_header;
        this.alertDialog = alertDialog;
        this.cl_suggestion_adapterEvent = cl_suggestion_adapterEvent;
        myPreference = MySharedPreference.getInstance(activity);
    }

    @Override
    public int getCount() {
        return mapArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mapArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it refers to a different record after filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.converted_lead_suggestions_list_item, parent, false);
        } else {
            view = convertView;
        }

        // The secure flag is set on the whole activity window each time a row is bound while the
        // preference is on; nothing here clears it when the preference is off.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        TextView initials = view.findViewById(R.id.txt_Initials);
        TextView header = view.findViewById(R.id.txt_header);
        IconicsTextView link_btn = view.findViewById(R.id.link_btn);

        LinkedHashMap<String, Object> map = mapArrayList.get(position);

        // A missing key gives an empty string, but a key present with a null value becomes "null"
        // through String.valueOf.
        String record_id = map.containsKey("id") ? String.valueOf(map.get("id")) : "";
        String record_name = map.containsKey("name") ? String.valueOf(map.get("name")) : "";

        Utils.SetBackgroundColorOnInitials(activity, initials, record_name, false);

        header.setTag(R.id.record_id, record_id);
        header.setTag(R.id.relate_module, record_name);

        header.setTextColor(Color.BLACK);
        header.setText(FromHtml.getHtmlBoldUnderLine(record_name, false, true));
        // The listener is replaced on every bind and captures this position's map, so a recycled
        // row reports the record it currently shows.
        header.setOnClickListener(v -> {
            String recordId = map.containsKey("id") ? String.valueOf(map.get("id")) : "";
            String recordName = map.containsKey("name") ? String.valueOf(map.get("name")) : "";
            cl_suggestion_adapterEvent.onclick("detail", module_name, recordId, recordName, allview_header);
        });

        link_btn.setOnClickListener(v -> {
            // The dialog is dismissed before the callback runs, so the link handler starts with
            // the dialog already closed.
            alertDialog.dismiss();
            String recordId = map.containsKey("id") ? String.valueOf(map.get("id")) : "";
            String recordName = map.containsKey("name") ? String.valueOf(map.get("name")) : "";
            cl_suggestion_adapterEvent.onclick("link", module_name, recordId, recordName, allview_header);
        });

        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                // A null or empty query restores the full list.
                if (charSequence == null || charSequence.length() == 0) {
                    results.values = mapArrayListAll;
                    results.count = mapArrayListAll.size();
                } else {
                    List<LinkedHashMap<String, Object>> results_data = new ArrayList<>();
                    for (int i = 0; i < mapArrayListAll.size(); i++) {
                        // For example, the query "ann" matches "Joanna" because "JOANNA" contains
                        // "ANN". A row with no "name" is compared as "NULL".
                        if (String.valueOf(mapArrayListAll.get(i).get("name")).toUpperCase().contains(charSequence.toString().toUpperCase())) {
                            results_data.add(mapArrayListAll.get(i));
                        }
                    }
                    results.values = results_data;
                    results.count = results_data.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds in both branches, because each one produces an ArrayList.
                mapArrayList = (ArrayList<LinkedHashMap<String, Object>>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
