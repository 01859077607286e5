package com.valneza.telecaller.quotation;

import android.view.View;
import android.widget.LinearLayout;

import com.mikepenz.iconics.view.IconicsTextView;

import java.util.List;

/**
 * Click handler for a repeatable text field. It holds the add and remove icons, the field name and
 * label, the custom-field flag, the dynamic and main containers, and the list of field entries.
 * All of these go to the fragment with the clicked view. The entry list is shared with the caller,
 * so changes the fragment makes to it stay in place.
 */
class MultipleEditTextClickListener implements View.OnClickListener {
    final BasicDetailsFragment bdf;
    final IconicsTextView finalImg_add;
    final String val$field_name;
    final String val$label;
    final boolean val$cf_custom_field;
    final LinearLayout finalLlDynamicText;
    final LinearLayout val$ll_multi_edit_txt_main;
    final List val$multiple_field;
    final IconicsTextView finalImg_remove;

    MultipleEditTextClickListener(BasicDetailsFragment basicDetailsFragment, IconicsTextView finalImg_add, String val$field_name, String val$label, boolean val$cf_custom_field, LinearLayout finalLlDynamicText, LinearLayout val$ll_multi_edit_txt_main, List val$multiple_field, IconicsTextView finalImg_remove) {
        this.bdf = basicDetailsFragment;
        this.finalImg_add = finalImg_add;
        this.val$field_name = val$field_name;
        this.val$label = val$label;
        this.val$cf_custom_field = val$cf_custom_field;
        this.finalLlDynamicText = finalLlDynamicText;
        this.val$ll_multi_edit_txt_main = val$ll_multi_edit_txt_main;
        this.val$multiple_field = val$multiple_field;
        this.finalImg_remove = finalImg_remove;
    }

    @Override
    public void onClick(View view) {
        bdf._lambda$createMultipleEdittextField$31$com_valneza_telecaller_quotation_BasicDetailsFragment(finalImg_add, val$field_name, val$label, val$cf_custom_field, finalLlDynamicText, val$ll_multi_edit_txt_main, val$multiple_field, finalImg_remove, view);
    }
}
