/*
 * Forwards a click on a date/time field to the activity's onDateTimePickerClick. It passes the
 * date and time EditTexts, the layout and the field's metadata strings captured at construction,
 * then the clicked view. The listener computes nothing and only carries the arguments fixed for
 * one field.
 */
package com.valneza.telecaller.activity.create;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public final class DateTimePickerClickListener implements View.OnClickListener {
    public final DynamicCreateActivity activity;
    public final EditText dateField;
    public final EditText timeField;
    public final LinearLayout layout;
    /**
     * Every field is public and final, so each click passes the same values that were given when
     * the listener was built.
     */
    public final String view_id;
    public final String view_type;
    public final String date_back;
    public final String max_date;
    public final String max_date_range;

    /**
     * view_type, date_back, max_date and max_date_range are all Strings. Keep the caller's order
     * matched to this signature.
     */
    public DateTimePickerClickListener(final DynamicCreateActivity activity, final EditText dateField, final EditText timeField, final LinearLayout layout, final String view_id, final String view_type, final String date_back, final String max_date, final String max_date_range) {
        this.activity = activity;
        this.dateField = dateField;
        this.timeField = timeField;
        this.layout = layout;
        this.view_id = view_id;
        this.view_type = view_type;
        this.date_back = date_back;
        this.max_date = max_date;
        this.max_date_range = max_date_range;
    }

    @Override
    public final void onClick(View v) {
        // The clicked view goes last, after the captured values, so the activity can tell which
        // widget fired.
        activity.onDateTimePickerClick(dateField, timeField, layout, view_id, view_type, date_back, max_date, max_date_range, v);
    }
}
