package com.valneza.telecaller.quotation;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Click handler for a date-time range field. It holds the from and to inputs, their container, the
 * field metadata and the label. Note that restricted_edit is held here as a String, not a boolean.
 * All of these are forwarded with the clicked view to the fragment's picker handler.
 */
class DateTimePickerClickListener implements View.OnClickListener {
    final BasicDetailsFragment bdf;
    final EditText finalFrom_date;
    final EditText finalTo_date;
    final LinearLayout finalLlDatetime;
    final String finalFormatted_field;
    final String finalField_name;
    final String finalField_type;
    final String val$restricted_edit;
    final String finalLabel;

    DateTimePickerClickListener(BasicDetailsFragment basicDetailsFragment, EditText editText, EditText editText1, LinearLayout finalLlDatetime, String finalFormatted_field, String finalField_name, String finalField_type, String val$restricted_edit, String finalLabel) {
        this.bdf = basicDetailsFragment;
        this.finalFrom_date = editText;
        this.finalTo_date = editText1;
        this.finalLlDatetime = finalLlDatetime;
        this.finalFormatted_field = finalFormatted_field;
        this.finalField_name = finalField_name;
        this.finalField_type = finalField_type;
        this.val$restricted_edit = val$restricted_edit;
        this.finalLabel = finalLabel;
    }

    @Override
    public void onClick(View view) {
        bdf._lambda$createDateTimePicker$49$com_valneza_telecaller_quotation_BasicDetailsFragment(finalFrom_date, finalTo_date, finalLlDatetime, finalFormatted_field, finalField_name, finalField_type, val$restricted_edit, finalLabel, view);
    }
}
