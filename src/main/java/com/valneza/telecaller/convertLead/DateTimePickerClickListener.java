/*
 * Captures a date field, a time field, a container and picker settings when created. On click it
 * passes them, together with the clicked view, to the fragment's onDateTimePickerClick. This lets
 * each date-time field get its own listener without keeping that state in the fragment.
 */
package com.valneza.telecaller.convertLead;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public final class DateTimePickerClickListener implements View.OnClickListener {
    private final ConvertLeadFragment fragment;
    private final EditText dateField, timeField;
    private final LinearLayout container;
    private final String view_id, view_type, date_back, max_date, max_date_range;

    public DateTimePickerClickListener(ConvertLeadFragment fragment, EditText dateField, EditText timeField,
                                      LinearLayout container, String view_id, String view_type, String date_back,
                                      String max_date, String max_date_range) {
        this.fragment = fragment;
        this.dateField = dateField;
        this.timeField = timeField;
        this.container = container;
        this.view_id = view_id;
        this.view_type = view_type;
        this.date_back = date_back;
        this.max_date = max_date;
        this.max_date_range = max_date_range;
    }

    @Override
    public void onClick(View view) {
        // Arguments go in constructor order, with the clicked view added last.
        fragment.onDateTimePickerClick(dateField, timeField, container, 
            view_id, view_type, date_back, max_date, max_date_range, view);
    }
}
