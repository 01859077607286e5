package com.valneza.telecaller.activity.create;

import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Same values as FirstEmailRowRunnable, but it calls addNextEmailRow, which takes index as its
 * first argument.
 */
public final class NextEmailRowRunnable implements Runnable {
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
    public final String display_label;
    public final String status;
    public final HashMap editRes;
    public final String verifiedAt;

    /**
     * The constructor takes index second. Callers moving between FirstEmailRowRunnable and
     * NextEmailRowRunnable must reorder their arguments.
     */
    public NextEmailRowRunnable(final DynamicCreateActivity activity, final int index, final String name, final String value, final boolean enabled, final LinearLayout layout, final HashMap flags, final String viewType, final String editId, final String from, final String display_label, final String status, final HashMap editRes, final String verifiedAt) {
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
        this.display_label = display_label;
        this.status = status;
        this.editRes = editRes;
        this.verifiedAt = verifiedAt;
    }

    @Override
    public final void run() {
        // Keep index in front. The other arguments follow the same order as in
        // FirstEmailRowRunnable's call.
        activity.addNextEmailRow(index, name, value, enabled, layout, flags, viewType, editId, from, display_label, status, editRes, verifiedAt);
    }
}
