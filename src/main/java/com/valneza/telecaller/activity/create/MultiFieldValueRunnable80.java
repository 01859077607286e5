package com.valneza.telecaller.activity.create;

import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Same values as the 79 variant, but it calls the 80 method, which takes index as its first
 * argument.
 */
public final class MultiFieldValueRunnable80 implements Runnable {
    public final DynamicCreateActivity activity;
    public final int index;
    public final String fieldId;
    public final String fieldValue;
    public final boolean enabled;
    public final LinearLayout layout;
    public final HashMap valueMap;
    public final String label;
    public final String type;
    public final String key;
    public final String text;
    public final String hint;
    public final HashMap optionMap;
    public final String name;

    /**
     * The constructor takes index second. Callers moving between 79 and 80 must reorder their
     * arguments.
     */
    public MultiFieldValueRunnable80(final DynamicCreateActivity activity, final int index, final String fieldId, final String fieldValue, final boolean enabled, final LinearLayout layout, final HashMap valueMap, final String label, final String type, final String key, final String text, final String hint, final HashMap optionMap, final String name) {
        this.activity = activity;
        this.index = index;
        this.fieldId = fieldId;
        this.fieldValue = fieldValue;
        this.enabled = enabled;
        this.layout = layout;
        this.valueMap = valueMap;
        this.label = label;
        this.type = type;
        this.key = key;
        this.text = text;
        this.hint = hint;
        this.optionMap = optionMap;
        this.name = name;
    }

    @Override
    public final void run() {
        // Keep index in front. The other arguments follow the same order as in the 79 call.
        activity._lambda$Get_MultiField_Value_From_Detail_API$80$com_valneza_telecaller_activity_create_DynamicCreateActivity(index, fieldId, fieldValue, enabled, layout, valueMap, label, type, key, text, hint, optionMap, name);
    }
}
