package com.valneza.telecaller.activity.create;

import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Variant with no extraMap. In this call key comes before optionMap, which is the reverse of the
 * 81 and 82 variants.
 */
public final class MultiFieldValueRunnable83 implements Runnable {
    public final DynamicCreateActivity activity;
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
    public final int index;

    /**
     * index is last. valueMap and optionMap are kept by reference.
     */
    public MultiFieldValueRunnable83(final DynamicCreateActivity activity, final String fieldId, final String fieldValue, final boolean enabled, final LinearLayout layout, final HashMap valueMap, final String label, final String type, final String key, final HashMap optionMap, final String text, final int index) {
        this.activity = activity;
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
        this.index = index;
    }

    @Override
    public final void run() {
        // The key and optionMap order must follow the 83 method, not the 81 variant.
        activity._lambda$Get_MultiField_Value_From_Detail_API$83$com_valneza_telecaller_activity_create_DynamicCreateActivity(fieldId, fieldValue, enabled, layout, valueMap, label, type, key, optionMap, text, index);
    }
}
