package com.valneza.telecaller.quotation;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Click handler that forwards the field layout, field metadata and target text view it holds to
 * the fragment's record-details handler, together with the clicked view. It keeps no state of its
 * own beyond these references.
 */
class SetRecordDetailsClickListener implements View.OnClickListener {
    final BasicDetailsFragment bdf;
    final TextInputLayout finalCustomLayout1;
    final String val$formatted_field;
    final String val$field_name;
    final String val$field_type;
    final TextView finalEditText;

    SetRecordDetailsClickListener(BasicDetailsFragment basicDetailsFragment, TextInputLayout val$customLayout1, String val$formatted_field, String val$field_name, String val$field_type, TextView val$editText) {
        this.bdf = basicDetailsFragment;
        this.finalCustomLayout1 = val$customLayout1;
        this.val$formatted_field = val$formatted_field;
        this.val$field_name = val$field_name;
        this.val$field_type = val$field_type;
        this.finalEditText = val$editText;
    }

    @Override
    public void onClick(View view) {
        bdf._lambda$setRecordDetails$72$com_valneza_telecaller_quotation_BasicDetailsFragment(finalCustomLayout1, val$formatted_field, val$field_name, val$field_type, finalEditText, view);
    }
}
