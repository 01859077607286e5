/*
 * Lists recent records from a list of maps, showing each entry's record_name as the heading and
 * its module_label below it, with an initials badge coloured by Utils from the heading text. A
 * missing key shows as empty text.
 */
package com.valneza.telecaller.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valneza.telecaller.R;
import com.valneza.telecaller.util.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class RecentListAdpter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<LinkedHashMap> linkedHashMapsData;

    public RecentListAdpter(Activity activity, ArrayList<LinkedHashMap> linkedHashMapsData) {
        this.activity = activity;
        this.linkedHashMapsData = linkedHashMapsData;
    }

    @Override
    public int getCount() {
        return linkedHashMapsData.size();
    }

    @Override
    public Object getItem(int i) {
        return linkedHashMapsData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused, and only its texts are bound again.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.recent_list_row_ui, viewGroup, false);
        }
        TextView txt_Initials = view.findViewById(R.id.txt_Initials);
        TextView headerView = view.findViewById(R.id.headerView);
        TextView subHeaderView = view.findViewById(R.id.subHeader);
        // containsKey only guards against missing keys; a key that is present with a null value
        // becomes the text "null" through String.valueOf.
        String recordName = String.valueOf(linkedHashMapsData.get(i).containsKey("record_name") ? linkedHashMapsData.get(i).get("record_name") : "");
        String moduleLabel = String.valueOf(linkedHashMapsData.get(i).containsKey("module_label") ? linkedHashMapsData.get(i).get("module_label") : "");
        headerView.setText(recordName);
        subHeaderView.setText(moduleLabel);
        // The heading is read back from the view, so the badge follows exactly the text that was
        // displayed.
        Utils.SetBackgroundColorOnInitials(activity, txt_Initials, headerView.getText().toString(), false);
        return view;
    }
}
