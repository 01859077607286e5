package com.valneza.telecaller.quotation;

import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

/**
 * Deferred task for filling an e-mail row from detail data, with the record map and the row
 * list. The index is fixed when the task is built. The maps and list are the caller's live
 * objects, so the fragment reads their contents as they stand when run() executes.
 */
final class EmailRowRunnable implements Runnable {
    final BasicDetailsFragment bdf;
    final String name;
    final String value;
    final boolean enable;
    final LinearLayout container;
    final HashMap flags;
    final String editId;
    final String from;
    final HashMap editRes;
    final List list;
    final int index;

    EmailRowRunnable(BasicDetailsFragment basicDetailsFragment, String name, String value, boolean enable, LinearLayout container, HashMap flags, String editId, String from, HashMap editRes, List list, int index) {
        this.bdf = basicDetailsFragment;
        this.name = name;
        this.value = value;
        this.enable = enable;
        this.container = container;
        this.flags = flags;
        this.editId = editId;
        this.from = from;
        this.editRes = editRes;
        this.list = list;
        this.index = index;
    }

    @Override
    public void run() {
        bdf.addEmailRow(name, value, enable, container, flags, editId, from, editRes, list, index);
    }
}
