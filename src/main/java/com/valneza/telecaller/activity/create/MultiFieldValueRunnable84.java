package com.valneza.telecaller.activity.create;

import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Same values as the 83 variant, with index as the first argument to match the 84 method.
 */
public final class MultiFieldValueRunnable84 implements Runnable {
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
    public final HashMap optionMap;
    public final String text;

    /**
     * index is the second constructor argument. The remaining ones follow the 83 order.
     */
    public MultiFieldValueRunnable84(final DynamicCreateActivity activity, final int index, final String fieldId, final String fieldValue, final boolean enabled, final LinearLayout layout, final HashMap valueMap, final String label, final String type, final String key, final HashMap optionMap, final String text) {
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
        this.optionMap = optionMap;
        this.text = text;
    }

    @Override
    public final void run() {
        // Keep index first and key before optionMap, as in the 83 call.
        activity._lambda$Get_MultiField_Value_From_Detail_API$84$com_valneza_telecaller_activity_create_DynamicCreateActivity(index, fieldId, fieldValue, enabled, layout, valueMap, label, type, key, optionMap, text);
    }
}
