/*
 * Click handler that forwards the input layout, the related module, the field name, the type and
 * the text view, all fixed at construction, with the clicked view to the fragment's
 * onRelateClearClick.
 */
package com.valneza.telecaller.quotation;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

class SetRecordDetailsClickListener implements View.OnClickListener {
    final BasicDetailsFragment bdf;
    final TextInputLayout til;
    final String relateModule;
    final String name;
    final String type;
    final TextView editText;

    SetRecordDetailsClickListener(BasicDetailsFragment basicDetailsFragment, TextInputLayout til, String relateModule, String name, String type, TextView editText) {
        this.bdf = basicDetailsFragment;
        this.til = til;
        this.relateModule = relateModule;
        this.name = name;
        this.type = type;
        this.editText = editText;
    }

    @Override
    public void onClick(View view) {
        // Each click repeats the same call with the same captured values; only the clicked view
        // differs.
        bdf.onRelateClearClick(til, relateModule, name, type, editText, view);
    }
}
