package com.valneza.telecaller.activity.create;

import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Variant with the address map and no status or verifiedAt. address comes before from in this
 * call.
 */
public final class FirstAddressRowRunnable implements Runnable {
    public final DynamicCreateActivity activity;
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
    public final int index;

    /**
     * The three HashMaps are stored by reference and are not copied. Whatever they hold when run()
     * executes is what gets used.
     */
    public FirstAddressRowRunnable(final DynamicCreateActivity activity, final String name, final String value, final boolean enabled, final LinearLayout layout, final HashMap flags, final String viewType, final String editId, final HashMap address, final String from, final HashMap editRes, final String display_label, final int index) {
        this.activity = activity;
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
        this.index = index;
    }

    @Override
    public final void run() {
        // address, from and editRes alternate between map and String, so their order here must
        // match addFirstAddressRow exactly.
        activity.addFirstAddressRow(name, value, enabled, layout, flags, viewType, editId, address, from, editRes, display_label, index);
    }
}
