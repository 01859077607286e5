package com.valneza.telecaller.quotation;

import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

/**
 * Deferred task for filling a multi-value field from detail data using a single id map and a list
 * of options. The index is fixed when the task is built. The maps and list are the caller's live
 * objects, so the fragment reads their contents as they stand when run() executes.
 */
final class MultiFieldValueRunnable79 implements Runnable {
    final BasicDetailsFragment bdf;
    final String val$field_name;
    final String val$formatted_key;
    final boolean val$cf_custom_field;
    final LinearLayout finalLlFieldLayout;
    final HashMap valueMap;
    final String val$label;
    final String val$hint;
    final HashMap idMap;
    final List finalListOfOptions1;
    final int finalI1;

    MultiFieldValueRunnable79(BasicDetailsFragment basicDetailsFragment, String val$field_name, String val$formatted_key, boolean val$cf_custom_field, LinearLayout finalLlFieldLayout, HashMap valueMap, String val$label, String val$hint, HashMap idMap, List finalListOfOptions1, int finalI1) {
        this.bdf = basicDetailsFragment;
        this.val$field_name = val$field_name;
        this.val$formatted_key = val$formatted_key;
        this.val$cf_custom_field = val$cf_custom_field;
        this.finalLlFieldLayout = finalLlFieldLayout;
        this.valueMap = valueMap;
        this.val$label = val$label;
        this.val$hint = val$hint;
        this.idMap = idMap;
        this.finalListOfOptions1 = finalListOfOptions1;
        this.finalI1 = finalI1;
    }

    @Override
    public void run() {
        bdf._lambda$Get_MultiField_Value_From_Detail_API$79$com_valneza_telecaller_quotation_BasicDetailsFragment(val$field_name, val$formatted_key, val$cf_custom_field, finalLlFieldLayout, valueMap, val$label, val$hint, idMap, finalListOfOptions1, finalI1);
    }
}
