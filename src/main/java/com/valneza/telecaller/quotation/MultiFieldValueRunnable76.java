package com.valneza.telecaller.quotation;

import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

/**
 * Deferred task for filling a multi-value field. It carries the same data as the index-last
 * variant but passes the loop index first. The value and id maps and the option list are shared
 * with the caller, not copied. The fragment receives them exactly as they are when run() executes,
 * including any changes made in between.
 */
final class MultiFieldValueRunnable76 implements Runnable {
    final BasicDetailsFragment bdf;
    final int finalI1;
    final String val$field_name;
    final String val$formatted_key;
    final boolean val$cf_custom_field;
    final LinearLayout val$ll_field_layout;
    final HashMap valueMap;
    final String val$field_type;
    final String val$label;
    final String val$hint;
    final String val$field_name1;
    final HashMap idMap;
    final List val$list_of_options;

    MultiFieldValueRunnable76(BasicDetailsFragment basicDetailsFragment, int finalI, String val$field_name, String val$formatted_key, boolean val$cf_custom_field, LinearLayout val$ll_field_layout, HashMap valueMap, String val$field_type, String val$label, String val$hint, String val$field_name1, HashMap idMap, List val$list_of_options) {
        this.bdf = basicDetailsFragment;
        this.finalI1 = finalI;
        this.val$field_name = val$field_name;
        this.val$formatted_key = val$formatted_key;
        this.val$cf_custom_field = val$cf_custom_field;
        this.val$ll_field_layout = val$ll_field_layout;
        this.valueMap = valueMap;
        this.val$field_type = val$field_type;
        this.val$label = val$label;
        this.val$hint = val$hint;
        this.val$field_name1 = val$field_name1;
        this.idMap = idMap;
        this.val$list_of_options = val$list_of_options;
    }

    @Override
    public void run() {
        bdf._lambda$Get_MultiField_Value_From_Detail_API$76$com_valneza_telecaller_quotation_BasicDetailsFragment(finalI1, val$field_name, val$formatted_key, val$cf_custom_field, val$ll_field_layout, valueMap, val$field_type, val$label, val$hint, val$field_name1, idMap, val$list_of_options);
    }
}
