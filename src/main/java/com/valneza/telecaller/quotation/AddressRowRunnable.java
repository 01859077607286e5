package com.valneza.telecaller.quotation;

import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

/**
 * Deferred task for filling an address row, with the address and record maps and the row list.
 * It has no view type and no label. The maps and list are shared references, and the
 * index is fixed when the task is created. Everything is forwarded unchanged to the fragment when
 * run() executes.
 */
final class AddressRowRunnable implements Runnable {
    final BasicDetailsFragment bdf;
    final String name;
    final String value;
    final boolean enable;
    final LinearLayout container;
    final HashMap flags;
    final String editId;
    final String from;
    final HashMap address;
    final HashMap editRes;
    final List list;
    final int index;

    AddressRowRunnable(BasicDetailsFragment basicDetailsFragment, String name, String value, boolean enable, LinearLayout container, HashMap flags, String editId, String from, HashMap address, HashMap editRes, List list, int index) {
        this.bdf = basicDetailsFragment;
        this.name = name;
        this.value = value;
        this.enable = enable;
        this.container = container;
        this.flags = flags;
        this.editId = editId;
        this.from = from;
        this.address = address;
        this.editRes = editRes;
        this.list = list;
        this.index = index;
    }

    @Override
    public void run() {
        bdf.addAddressRow(name, value, enable, container, flags, editId, from, address, editRes, list, index);
    }
}
