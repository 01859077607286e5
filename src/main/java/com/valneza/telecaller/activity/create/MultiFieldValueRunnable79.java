package com.valneza.telecaller.activity.create;

import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Replays one step of Get_MultiField_Value_From_Detail_API with the values captured here. index is
 * passed last here but first in the 80 variant.
 */
public final class MultiFieldValueRunnable79 implements Runnable {
    public final DynamicCreateActivity activity;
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
    public final int index;

    /**
     * The maps are held by reference. Any change made to them before run() executes is seen by the
     * activity.
     */
    public MultiFieldValueRunnable79(final DynamicCreateActivity activity, final String fieldId, final String fieldValue, final boolean enabled, final LinearLayout layout, final HashMap valueMap, final String label, final String type, final String key, final String text, final String hint, final HashMap optionMap, final String name, final int index) {
        this.activity = activity;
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
        this.index = index;
    }

    @Override
    public final void run() {
        // Eleven Strings and two HashMaps share this call. The order must follow the 79 method's
        // parameters; the compiler won't catch a swap.
        activity._lambda$Get_MultiField_Value_From_Detail_API$79$com_valneza_telecaller_activity_create_DynamicCreateActivity(fieldId, fieldValue, enabled, layout, valueMap, label, type, key, text, hint, optionMap, name, index);
    }
}
