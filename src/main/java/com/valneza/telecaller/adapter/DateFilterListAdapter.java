/*
 * Shows a list of date-filter keys as selectable rows and stores the chosen filter in shared
 * preferences. Each preset row shows a radio button, a title and a range taken from
 * CurrentFilterPeriod.getDate. Each custom start or end row instead shows its stored date, and
 * tapping it opens a DatePickerFragment. The dashboardType value decides which preference key
 * holds the selection. A preset pick or a picker callback calls notifyDataSetChanged, so every row
 * binds again and reads its radio state from preferences afresh.
 */
package com.valneza.telecaller.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valneza.telecaller.R;
import com.valneza.telecaller.dashboardDateFilters.CurrentFilterPeriod;
import com.valneza.telecaller.fragment.DatePickerFragment;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.util.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class DateFilterListAdapter extends BaseAdapter implements DatePickerFragment.Listener {

    private final Activity activity;
    private final List<String> dateFilterList;
    private final MySharedPreference myPreference;
    /**
     * Shared across rows: each custom start or end row bind overwrites them, so the values handed
     * to the date picker are those from the last such row bound, not necessarily the row tapped.
     */
    private String selectedStartDate, selectedEndDate;
    /**
     * Compared with "Periodic" and "Report" through Objects.equals, so any other value, null
     * included, falls through to the "SELECTED_DATE_FILTER_RESULT" key family.
     */
    private final String dashboardType;

    public DateFilterListAdapter(Activity activity, List<String> dateFilterList, String dashboardType) {
        this.activity = activity;
        this.dateFilterList = dateFilterList;
        this.myPreference = MySharedPreference.getInstance(activity);
        this.dashboardType = dashboardType;
    }

    @Override
    public int getCount() {
        return dateFilterList.size();
    }

    @Override
    public String getItem(int position) {
        return dateFilterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list order changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // A layout is inflated only when no recycled view is offered; a recycled row keeps the
            // text and visibility its last bind set.
            rowView = LayoutInflater.from(activity).inflate(R.layout.date_filter_row, parent, false);
        }
        // This sets FLAG_SECURE on the whole host window, not on the row, and repeats on each bind
        // while the preference is true; nothing here clears it.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        TextView headerDate = rowView.findViewById(R.id.headerDate);
        TextView subHeaderDate = rowView.findViewById(R.id.subHeaderDate);
        RelativeLayout rlFilter = rowView.findViewById(R.id.rlFilter);
        final RadioButton radioDate = rowView.findViewById(R.id.radioDate);

        // The returned map supplies the "title", "start_date" and "end_date" entries that only the
        // default branch reads.
        HashMap<String, String> date = CurrentFilterPeriod.getDate(activity, getItem(position), dashboardType);

        // The six custom keys come in start/end pairs, one pair per dashboard kind; each hides the
        // radio and reformats its stored yyyy-MM-dd value through Utility.getDate with
        // "CRM_DATE_FORMAT", leaving the subheader untouched when nothing is stored.
        switch (getItem(position)) {
            case "DATE_CUSTOM_START_DATE_RESULT":
                radioDate.setVisibility(View.GONE);
                headerDate.setText("Start Date");
                selectedStartDate = myPreference.getData("DATE_CUSTOM_START_DATE_RESULT");
                if (selectedStartDate != null && !selectedStartDate.isEmpty()) {
                    subHeaderDate.setText(Utility.getDate(activity, selectedStartDate, "yyyy-MM-dd", "CRM_DATE_FORMAT"));
                }
                break;
            case "DATE_CUSTOM_END_DATE_RESULT":
                radioDate.setVisibility(View.GONE);
                headerDate.setText("End Date");
                selectedEndDate = myPreference.getData("DATE_CUSTOM_END_DATE_RESULT");
                if (selectedEndDate != null && !selectedEndDate.isEmpty()) {
                    subHeaderDate.setText(Utility.getDate(activity, selectedEndDate, "yyyy-MM-dd", "CRM_DATE_FORMAT"));
                }
                break;
            case "DATE_CUSTOM_START_DATE_PERIODIC":
                radioDate.setVisibility(View.GONE);
                headerDate.setText("Start Date");
                selectedStartDate = myPreference.getData("DATE_CUSTOM_START_DATE_PERIODIC");
                if (selectedStartDate != null && !selectedStartDate.isEmpty()) {
                    subHeaderDate.setText(Utility.getDate(activity, selectedStartDate, "yyyy-MM-dd", "CRM_DATE_FORMAT"));
                }
                break;
            case "DATE_CUSTOM_END_DATE_PERIODIC":
                radioDate.setVisibility(View.GONE);
                headerDate.setText("End Date");
                selectedEndDate = myPreference.getData("DATE_CUSTOM_END_DATE_PERIODIC");
                if (selectedEndDate != null && !selectedEndDate.isEmpty()) {
                    subHeaderDate.setText(Utility.getDate(activity, selectedEndDate, "yyyy-MM-dd", "CRM_DATE_FORMAT"));
                }
                break;
            case "DATE_CUSTOM_START_DATE_ATTENDANCE_REPORT":
                radioDate.setVisibility(View.GONE);
                headerDate.setText("Start Date");
                selectedStartDate = myPreference.getData("DATE_CUSTOM_START_DATE_ATTENDANCE_REPORT");
                if (selectedStartDate != null && !selectedStartDate.isEmpty()) {
                    subHeaderDate.setText(Utility.getDate(activity, selectedStartDate, "yyyy-MM-dd", "CRM_DATE_FORMAT"));
                }
                break;
            case "DATE_CUSTOM_END_DATE_ATTENDANCE_REPORT":
                radioDate.setVisibility(View.GONE);
                headerDate.setText("End Date");
                selectedEndDate = myPreference.getData("DATE_CUSTOM_END_DATE_ATTENDANCE_REPORT");
                if (selectedEndDate != null && !selectedEndDate.isEmpty()) {
                    subHeaderDate.setText(Utility.getDate(activity, selectedEndDate, "yyyy-MM-dd", "CRM_DATE_FORMAT"));
                }
                break;
            // Any key not listed above is treated as a preset period and gets a visible radio
            // button.
            default:
                radioDate.setVisibility(View.VISIBLE);
                String title = CurrentFilterPeriod.INSTANCE.keyBasedTitle(activity, date.getOrDefault("title", ""));
                headerDate.setText(title);

                String rangeText;
                // Today and yesterday show one date; every other preset joins the two dates, so a
                // start of A and an end of B display as "A  to  B", and a missing end_date prints
                // as "null".
                switch (getItem(position)) {
                    case "DATE_TODAY":
                    case "DATE_YESTERDAY":
                        rangeText = date.get("start_date");
                        break;
                    default:
                        rangeText = date.get("start_date") + "  to  " + date.get("end_date");
                        break;
                }
                subHeaderDate.setText(rangeText);
                break;
        }

        // Both fields become empty only when both are null; if just one was assigned by a custom
        // row, the other stays null when handed to the picker.
        if (selectedStartDate == null && selectedEndDate == null) {
            selectedStartDate = "";
            selectedEndDate = "";
        }

        String selectedFilter;

        // When nothing is stored for the dashboard kind, "DATE_TODAY" counts as selected, so that
        // row starts checked on first use.
        if (Objects.equals("Periodic", dashboardType)) {
            selectedFilter = (myPreference.getData("SELECTED_DATE_FILTER_PERIODIC") != null) ? myPreference.getData("SELECTED_DATE_FILTER_PERIODIC") : "DATE_TODAY";
        } else if (Objects.equals("Report", dashboardType)) {
            selectedFilter = (myPreference.getData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT") != null) ? myPreference.getData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT") : "DATE_TODAY";
        } else {
            selectedFilter = (myPreference.getData("SELECTED_DATE_FILTER_RESULT") != null) ? myPreference.getData("SELECTED_DATE_FILTER_RESULT") : "DATE_TODAY";
        }
        // The check compares the stored key with this row's key; after a custom pick the stored
        // value is "DATE_CUSTOM", which matches no preset, so no radio is checked.
        radioDate.setChecked(selectedFilter != null && selectedFilter.equals(getItem(position)));

        // The listener is reassigned on every bind so that a recycled row captures its current
        // position rather than a stale one.
        rlFilter.setOnClickListener(v -> {
            switch (getItem(position)) {
                // Each custom row saves "DATE_CUSTOM" right after showing the picker, because
                // show() returns at once; the mark is saved whatever the picker later does.
                case "DATE_CUSTOM_START_DATE_RESULT":
                    getCustomDate("start_date");
                    myPreference.saveData("SELECTED_DATE_FILTER_RESULT", "DATE_CUSTOM");
                    break;
                case "DATE_CUSTOM_END_DATE_RESULT":
                    getCustomDate("end_date");
                    myPreference.saveData("SELECTED_DATE_FILTER_RESULT", "DATE_CUSTOM");
                    break;
                case "DATE_CUSTOM_START_DATE_PERIODIC":
                    getCustomDate("start_date");
                    myPreference.saveData("SELECTED_DATE_FILTER_PERIODIC", "DATE_CUSTOM");

                    break;
                case "DATE_CUSTOM_END_DATE_PERIODIC":
                    getCustomDate("end_date");
                    myPreference.saveData("SELECTED_DATE_FILTER_PERIODIC", "DATE_CUSTOM");
                    break;
                case "DATE_CUSTOM_START_DATE_ATTENDANCE_REPORT":
                    getCustomDate("start_date");
                    myPreference.saveData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT", "DATE_CUSTOM");
                    break;
                case "DATE_CUSTOM_END_DATE_ATTENDANCE_REPORT":
                    getCustomDate("end_date");
                    myPreference.saveData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT", "DATE_CUSTOM");
                    break;
                default:
                    // Tapping the preset that is already checked does nothing; otherwise the new
                    // key is saved and the list rebinds, which unchecks the row checked before.
                    if (!radioDate.isChecked()) {
                        radioDate.setChecked(true);

                        if (Objects.equals("Periodic", dashboardType)) {
                            myPreference.saveData("SELECTED_DATE_FILTER_PERIODIC", getItem(position));
                        } else if (Objects.equals("Report", dashboardType)) {
                            myPreference.saveData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT", getItem(position));
                        } else {
                            myPreference.saveData("SELECTED_DATE_FILTER_RESULT", getItem(position));
                        }

                        notifyDataSetChanged();
                    }
                    break;
            }
        });

        return rowView;
    }

    /**
     * The picker receives the shared start and end fields as they stand after the last bind. It
     * needs the activity to be an AppCompatActivity, or the cast throws ClassCastException.
     */
    private void getCustomDate(final String date_type) {
        DatePickerFragment dateFragment = new DatePickerFragment(activity, date_type, dashboardType, selectedStartDate, selectedEndDate);
        dateFragment.setListener(this);
        dateFragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), "Date Picker");
    }

    @Override
    public void returnData() {
        notifyDataSetChanged();
    }
}
