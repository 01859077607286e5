/*
 * Text watcher that, after every edit of the watched field, passes that field and its name tag to
 * the fragment's SelectTypeFieldDependency; the before and during hooks do nothing.
 */
package com.valneza.telecaller.quotation;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.valneza.telecaller.R;

class SelectTypeTextWatcher implements TextWatcher {
    final BasicDetailsFragment bdf;
    final EditText finalEditText;

    SelectTypeTextWatcher(BasicDetailsFragment basicDetailsFragment, EditText finalEditText) {
        this.bdf = basicDetailsFragment;
        this.finalEditText = finalEditText;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void afterTextChanged(Editable s) {
        // The field must carry an R.id.name tag before any text change, or calling toString() on
        // the missing tag throws.
        bdf.SelectTypeFieldDependency(finalEditText, finalEditText.getTag(R.id.name).toString());
    }
}
