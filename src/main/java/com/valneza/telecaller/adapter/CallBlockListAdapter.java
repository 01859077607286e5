/*
 * Backs a plain list with one row per map in linkedHashMaps, inflating date_filter_row and putting
 * only the row's position index into subHeaderDate, without reading the map contents. The filter
 * string is stored and used only in getCount, where both branches return the full list size.
 */
package com.valneza.telecaller.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valneza.telecaller.R;
import com.valneza.telecaller.singleton.MySharedPreference;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CallBlockListAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<LinkedHashMap<String, String>> linkedHashMaps;
    private final String filter;
    private final MySharedPreference myPreference;

    public CallBlockListAdapter(Activity activity, String filter, ArrayList<LinkedHashMap<String, String>> linkedHashMaps) {
        this.activity = activity;
        this.filter = filter;
        this.linkedHashMaps = linkedHashMaps;
        myPreference = MySharedPreference.getInstance(activity);
    }

    @Override
    public int getCount() {
        if (filter.equals("WHITE")) {
            return linkedHashMaps.size();
        } else {
            return  linkedHashMaps.size();
        }
    }

    @Override
    public LinkedHashMap<String, String> getItem(int position) {
        return linkedHashMaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled convertView is reused as it is, since the only text is rewritten below.
            convertView = LayoutInflater.from(activity).inflate(R.layout.date_filter_row, parent, false);
        }
        //check is screen shot of app is enable or disable
        if(myPreference.getBooleanData("APP_SCREEN_SECURED")){
            // Applies to the whole activity window and is set again for each row drawn.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        final TextView subHeaderDate = convertView.findViewById(R.id.subHeaderDate);
        // Shows the zero-based index, e.g. the third row reads "2".
        subHeaderDate.setText(String.valueOf(position));

        return convertView;
    }
}
