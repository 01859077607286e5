package com.valneza.telecaller.quotation;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Click handler for a date-time field. It holds the date and time inputs, their container, the
 * field's name and type and its date limits. All of these are forwarded with the clicked view to
 * the fragment's picker handler.
 */
class DateTimePickerClickListener implements View.OnClickListener {
    final BasicDetailsFragment bdf;
    final EditText date;
    final EditText time;
    final LinearLayout layout;
    final String name;
    final String type;
    final String backDate;
    final String maxDate;
    final String maxDateRange;

    DateTimePickerClickListener(BasicDetailsFragment basicDetailsFragment, EditText date, EditText time, LinearLayout layout, String name, String type, String backDate, String maxDate, String maxDateRange) {
        this.bdf = basicDetailsFragment;
        this.date = date;
        this.time = time;
        this.layout = layout;
        this.name = name;
        this.type = type;
        this.backDate = backDate;
        this.maxDate = maxDate;
        this.maxDateRange = maxDateRange;
    }

    @Override
    public void onClick(View view) {
        bdf.onDateTimePickerClick(date, time, layout, name, type, backDate, maxDate, maxDateRange, view);
    }
}
