package com.valneza.telecaller.activity.create;

import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Same values as FirstAddressRowRunnable, with index moved to the front to match
 * addNextAddressRow.
 */
public final class NextAddressRowRunnable implements Runnable {
    public final DynamicCreateActivity activity;
    public final int index;
    public final String name;
    public final String value;
    public final boolean enabled;
    public final LinearLayout layout;
    public final HashMap flags;
    public final String viewType;
    public final String editId;
    public final HashMap address;
    public final String from;
    public final HashMap editRes;
    public final String display_label;

    /**
     * This constructor takes index second, unlike FirstAddressRowRunnable where it comes last.
     */
    public NextAddressRowRunnable(final DynamicCreateActivity activity, final int index, final String name, final String value, final boolean enabled, final LinearLayout layout, final HashMap flags, final String viewType, final String editId, final HashMap address, final String from, final HashMap editRes, final String display_label) {
        this.activity = activity;
        this.index = index;
        this.name = name;
        this.value = value;
        this.enabled = enabled;
        this.layout = layout;
        this.flags = flags;
        this.viewType = viewType;
        this.editId = editId;
        this.address = address;
        this.from = from;
        this.editRes = editRes;
        this.display_label = display_label;
    }

    @Override
    public final void run() {
        // Index comes first here. The rest follows FirstAddressRowRunnable's order, so keep the
        // two calls in step when editing.
        activity.addNextAddressRow(index, name, value, enabled, layout, flags, viewType, editId, address, from, editRes, display_label);
    }
}
