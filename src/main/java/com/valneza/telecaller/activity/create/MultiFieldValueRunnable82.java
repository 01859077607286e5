package com.valneza.telecaller.activity.create;

import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Same values as the 81 variant, with index moved to the front to match the 82 method.
 */
public final class MultiFieldValueRunnable82 implements Runnable {
    public final DynamicCreateActivity activity;
    public final int index;
    public final String fieldId;
    public final String fieldValue;
    public final boolean enabled;
    public final LinearLayout layout;
    public final HashMap valueMap;
    public final String label;
    public final String type;
    public final HashMap optionMap;
    public final String key;
    public final HashMap extraMap;
    public final String text;

    /**
     * This constructor takes index second, unlike the 81 variant where it comes last.
     */
    public MultiFieldValueRunnable82(final DynamicCreateActivity activity, final int index, final String fieldId, final String fieldValue, final boolean enabled, final LinearLayout layout, final HashMap valueMap, final String label, final String type, final HashMap optionMap, final String key, final HashMap extraMap, final String text) {
        this.activity = activity;
        this.index = index;
        this.fieldId = fieldId;
        this.fieldValue = fieldValue;
        this.enabled = enabled;
        this.layout = layout;
        this.valueMap = valueMap;
        this.label = label;
        this.type = type;
        this.optionMap = optionMap;
        this.key = key;
        this.extraMap = extraMap;
        this.text = text;
    }

    @Override
    public final void run() {
        // Index comes first here. The rest follows the 81 order, so keep the two calls in step
        // when editing.
        activity._lambda$Get_MultiField_Value_From_Detail_API$82$com_valneza_telecaller_activity_create_DynamicCreateActivity(index, fieldId, fieldValue, enabled, layout, valueMap, label, type, optionMap, key, extraMap, text);
    }
}
