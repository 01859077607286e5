package com.valneza.telecaller.activity.create;

import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Variant with no address map. In this call from comes before editRes.
 */
public final class FirstPhoneRowRunnable implements Runnable {
    public final DynamicCreateActivity activity;
    public final String name;
    public final String value;
    public final boolean enabled;
    public final LinearLayout layout;
    public final HashMap flags;
    public final String viewType;
    public final String editId;
    public final String from;
    public final HashMap editRes;
    public final String display_label;
    public final int index;

    /**
     * index is last. flags and editRes are kept by reference.
     */
    public FirstPhoneRowRunnable(final DynamicCreateActivity activity, final String name, final String value, final boolean enabled, final LinearLayout layout, final HashMap flags, final String viewType, final String editId, final String from, final HashMap editRes, final String display_label, final int index) {
        this.activity = activity;
        this.name = name;
        this.value = value;
        this.enabled = enabled;
        this.layout = layout;
        this.flags = flags;
        this.viewType = viewType;
        this.editId = editId;
        this.from = from;
        this.editRes = editRes;
        this.display_label = display_label;
        this.index = index;
    }

    @Override
    public final void run() {
        // The from and editRes order must follow addFirstPhoneRow.
        activity.addFirstPhoneRow(name, value, enabled, layout, flags, viewType, editId, from, editRes, display_label, index);
    }
}
