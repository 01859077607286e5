package com.valneza.telecaller.quotation;

import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

/**
 * Deferred task that fills a phone row once detail data has arrived. It passes the field's name
 * and value, the enabled flag, the container, the flag and record maps, the row list and index to
 * the fragment when run. The maps and list are the caller's own objects, so any changes made
 * before run() executes are visible to the fragment.
 */
final class FirstPhoneRowRunnable implements Runnable {
    final BasicDetailsFragment bdf;
    final String name;
    final String value;
    final boolean enable;
    final LinearLayout container;
    final HashMap flags;
    final String viewType;
    final String editId;
    final String from;
    final String label;
    final HashMap editRes;
    final List list;
    final int index;

    FirstPhoneRowRunnable(BasicDetailsFragment basicDetailsFragment, String name, String value, boolean enable, LinearLayout container, HashMap flags, String viewType, String editId, String from, String label, HashMap editRes, List list, int index) {
        this.bdf = basicDetailsFragment;
        this.name = name;
        this.value = value;
        this.enable = enable;
        this.container = container;
        this.flags = flags;
        this.viewType = viewType;
        this.editId = editId;
        this.from = from;
        this.label = label;
        this.editRes = editRes;
        this.list = list;
        this.index = index;
    }

    @Override
    public void run() {
        bdf.addFirstPhoneRow(name, value, enable, container, flags, viewType, editId, from, label, editRes, list, index);
    }
}
