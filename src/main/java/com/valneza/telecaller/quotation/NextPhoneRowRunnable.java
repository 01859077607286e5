package com.valneza.telecaller.quotation;

import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

/**
 * Deferred task for filling a phone row. It carries the same data as FirstPhoneRowRunnable but
 * passes the loop index first. The flag and record maps and the row list are shared with the
 * caller, not copied. The fragment receives them exactly as they are when run() executes,
 * including any changes made in between.
 */
final class NextPhoneRowRunnable implements Runnable {
    final BasicDetailsFragment bdf;
    final int index;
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

    NextPhoneRowRunnable(BasicDetailsFragment basicDetailsFragment, int index, String name, String value, boolean enable, LinearLayout container, HashMap flags, String viewType, String editId, String from, String label, HashMap editRes, List list) {
        this.bdf = basicDetailsFragment;
        this.index = index;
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
    }

    @Override
    public void run() {
        bdf.addNextPhoneRow(index, name, value, enable, container, flags, viewType, editId, from, label, editRes, list);
    }
}
