/*
 * Lists files paired with their size in megabytes, one numbered row per map entry. The entries are
 * copied into a list once at construction, so later changes to the map are not shown.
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
import java.util.Map;

public class FileNotAttachAdapter extends BaseAdapter {
  final MySharedPreference myPreference;
  private final ArrayList mData;
  private final Activity activity;

  public FileNotAttachAdapter(Activity activity, Map<String, Double> map) {
    this.activity = activity;
    mData = new ArrayList();
    // Rows follow the map's own iteration order, which fixes the numbering.
    mData.addAll(map.entrySet());
    myPreference = MySharedPreference.getInstance(activity);
  }

  @Override
  public int getCount() {
    return mData.size();
  }

  @Override
  public Map.Entry<String, Double> getItem(int position) {
    return (Map.Entry) mData.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final View result;
    if (convertView == null) {
      result = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_not_attched_list_items, parent, false);
    } else {
      result = convertView;
    }

    // When the secure-screen preference is on, FLAG_SECURE is set on the whole activity window.
    if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
      activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    Map.Entry<String, Double> item = getItem(position);

    // At position 0, an entry ("a.pdf", 2.5) shows " 1. a.pdf" and "2.5 MB".
    String size = item.getValue().toString() + " MB";
    String fileName = " " + (position + 1) + ". " + item.getKey();

    ((TextView) result.findViewById(R.id.txt_fileNAme)).setText(fileName);
    ((TextView) result.findViewById(R.id.txt_filesize)).setText(size);

    return result;
  }

}
