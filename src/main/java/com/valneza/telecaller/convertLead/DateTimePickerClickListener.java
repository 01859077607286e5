package com.valneza.telecaller.convertLead;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Binds one date/time field's views and strings at build time so a single click handler can hand
 * them all back to the fragment; every value is fixed once set.
 */
public final class DateTimePickerClickListener implements View.OnClickListener {
    private final ConvertLeadFragment fragment;
    private final EditText dateField, timeField;
    private final LinearLayout container;
    private final String title, prefix, suffix, fieldName, value;

    public DateTimePickerClickListener(ConvertLeadFragment fragment, EditText dateField, EditText timeField,
                                      LinearLayout container, String title, String prefix, String suffix,
                                      String fieldName, String value) {
        this.fragment = fragment;
        this.dateField = dateField;
        this.timeField = timeField;
        this.container = container;
        this.title = title;
        this.prefix = prefix;
        this.suffix = suffix;
        this.fieldName = fieldName;
        this.value = value;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is passed last, after the stored values, matching the fragment method's
        // parameter order.
        fragment.onDateTimePickerClick(dateField, timeField, container, 
            title, prefix, suffix, fieldName, value, view);
    }
}
