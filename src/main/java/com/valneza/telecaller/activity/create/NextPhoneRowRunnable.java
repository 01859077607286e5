package com.valneza.telecaller.activity.create;

import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Same values as FirstPhoneRowRunnable, with index as the first argument to match
 * addNextPhoneRow.
 */
public final class NextPhoneRowRunnable implements Runnable {
    public final DynamicCreateActivity activity;
    public final int index;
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

    /**
     * index is the second constructor argument. The remaining ones follow FirstPhoneRowRunnable's
     * order.
     */
    public NextPhoneRowRunnable(final DynamicCreateActivity activity, final int index, final String name, final String value, final boolean enabled, final LinearLayout layout, final HashMap flags, final String viewType, final String editId, final String from, final HashMap editRes, final String display_label) {
        this.activity = activity;
        this.index = index;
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
    }

    @Override
    public final void run() {
        // Keep index first and from before editRes, as in FirstPhoneRowRunnable's call.
        activity.addNextPhoneRow(index, name, value, enabled, layout, flags, viewType, editId, from, editRes, display_label);
    }
}
