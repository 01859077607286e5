package com.valneza.telecaller.activity.create;

import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Variant with an extra map, extraMap, and no hint or name. optionMap comes before key in this
 * call.
 */
public final class MultiFieldValueRunnable81 implements Runnable {
    public final DynamicCreateActivity activity;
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
    public final int index;

    /**
     * The three HashMaps are stored by reference and are not copied. Whatever they hold when run()
     * executes is what gets used.
     */
    public MultiFieldValueRunnable81(final DynamicCreateActivity activity, final String fieldId, final String fieldValue, final boolean enabled, final LinearLayout layout, final HashMap valueMap, final String label, final String type, final HashMap optionMap, final String key, final HashMap extraMap, final String text, final int index) {
        this.activity = activity;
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
        this.index = index;
    }

    @Override
    public final void run() {
        // optionMap, key and extraMap alternate between map and String, so their order here must
        // match the 81 method exactly.
        activity._lambda$Get_MultiField_Value_From_Detail_API$81$com_valneza_telecaller_activity_create_DynamicCreateActivity(fieldId, fieldValue, enabled, layout, valueMap, label, type, optionMap, key, extraMap, text, index);
    }
}
