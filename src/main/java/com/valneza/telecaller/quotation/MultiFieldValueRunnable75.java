package com.valneza.telecaller.quotation;

import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

/**
 * Deferred task that fills a multi-value field once detail data has arrived. It passes the field
 * keys, custom-field flag, target layout, value and id maps, option list and index to the fragment
 * when run. The maps and list are the caller's own objects, so any changes made before run()
 * executes are visible to the fragment.
 */
final class MultiFieldValueRunnable75 implements Runnable {
    final BasicDetailsFragment bdf;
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
    final int index;

    MultiFieldValueRunnable75(BasicDetailsFragment basicDetailsFragment, String val$field_name, String val$formatted_key, boolean val$cf_custom_field, LinearLayout val$ll_field_layout, HashMap valueMap, String val$field_type, String val$label, String val$hint, String val$field_name1, HashMap idMap, List val$list_of_options, int index) {
        this.bdf = basicDetailsFragment;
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
        this.index = index;
    }

    @Override
    public void run() {
        bdf._lambda$Get_MultiField_Value_From_Detail_API$75$com_valneza_telecaller_quotation_BasicDetailsFragment(val$field_name, val$formatted_key, val$cf_custom_field, val$ll_field_layout, valueMap, val$field_type, val$label, val$hint, val$field_name1, idMap, val$list_of_options, index);
    }
}
