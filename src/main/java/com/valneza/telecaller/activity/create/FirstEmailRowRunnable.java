package com.valneza.telecaller.activity.create;

import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Replays one step of Get_MultiField_Value_From_Detail_API with the values captured here. index is
 * passed last here but first in NextEmailRowRunnable.
 */
public final class FirstEmailRowRunnable implements Runnable {
    public final DynamicCreateActivity activity;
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
    public final int index;

    /**
     * The maps are held by reference. Any change made to them before run() executes is seen by the
     * activity.
     */
    public FirstEmailRowRunnable(final DynamicCreateActivity activity, final String name, final String value, final boolean enabled, final LinearLayout layout, final HashMap flags, final String viewType, final String editId, final String from, final String display_label, final String status, final HashMap editRes, final String verifiedAt, final int index) {
        this.activity = activity;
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
        this.index = index;
    }

    @Override
    public final void run() {
        // Eleven Strings and two HashMaps share this call. The order must follow addFirstEmailRow's
        // parameters; the compiler won't catch a swap.
        activity.addFirstEmailRow(name, value, enabled, layout, flags, viewType, editId, from, display_label, status, editRes, verifiedAt, index);
    }
}
