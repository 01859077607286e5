package com.valneza.telecaller.quotation;

import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

/**
 * Deferred task for filling a multi-value field that uses two id maps and a list of options. It
 * has no field type and no second field name. The maps and list are shared references, and the
 * index is fixed when the task is created. Everything is forwarded unchanged to the fragment when
 * run() executes.
 */
final class MultiFieldValueRunnable77 implements Runnable {
    final BasicDetailsFragment bdf;
    final String val$field_name;
    final String val$formatted_key;
    final boolean val$cf_custom_field;
    final LinearLayout finalLlFieldLayout1;
    final HashMap valueMap;
    final String val$label;
    final String val$hint;
    final HashMap idMap;
    final HashMap idMap2;
    final List val$list;
    final int finalI2;

    MultiFieldValueRunnable77(BasicDetailsFragment basicDetailsFragment, String val$field_name, String val$formatted_key, boolean val$cf_custom_field, LinearLayout finalLlFieldLayout1, HashMap valueMap, String val$label, String val$hint, HashMap idMap, HashMap idMap2, List val$list, int finalI2) {
        this.bdf = basicDetailsFragment;
        this.val$field_name = val$field_name;
        this.val$formatted_key = val$formatted_key;
        this.val$cf_custom_field = val$cf_custom_field;
        this.finalLlFieldLayout1 = finalLlFieldLayout1;
        this.valueMap = valueMap;
        this.val$label = val$label;
        this.val$hint = val$hint;
        this.idMap = idMap;
        this.idMap2 = idMap2;
        this.val$list = val$list;
        this.finalI2 = finalI2;
    }

    @Override
    public void run() {
        bdf._lambda$Get_MultiField_Value_From_Detail_API$77$com_valneza_telecaller_quotation_BasicDetailsFragment(val$field_name, val$formatted_key, val$cf_custom_field, finalLlFieldLayout1, valueMap, val$label, val$hint, idMap, idMap2, val$list, finalI2);
    }
}
