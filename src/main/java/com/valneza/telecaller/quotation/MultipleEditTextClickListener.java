package com.valneza.telecaller.quotation;

import android.view.View;
import android.widget.LinearLayout;

import com.mikepenz.iconics.view.IconicsTextView;

import java.util.List;

/**
 * Click handler for a repeatable text field. It holds the add/remove and status icons, the field
 * name and view type, the enabled flag, the row and its container, and the list of field entries.
 * All of these go to the fragment with the clicked view. The entry list is shared with the caller,
 * so changes the fragment makes to it stay in place.
 */
class MultipleEditTextClickListener implements View.OnClickListener {
    final BasicDetailsFragment bdf;
    final IconicsTextView addRemove;
    final String name;
    final String viewType;
    final boolean enable;
    final LinearLayout row;
    final LinearLayout container;
    final List list;
    final IconicsTextView statusIcon;

    MultipleEditTextClickListener(BasicDetailsFragment basicDetailsFragment, IconicsTextView addRemove, String name, String viewType, boolean enable, LinearLayout row, LinearLayout container, List list, IconicsTextView statusIcon) {
        this.bdf = basicDetailsFragment;
        this.addRemove = addRemove;
        this.name = name;
        this.viewType = viewType;
        this.enable = enable;
        this.row = row;
        this.container = container;
        this.list = list;
        this.statusIcon = statusIcon;
    }

    @Override
    public void onClick(View view) {
        bdf.onMultipleEditTextClick(addRemove, name, viewType, enable, row, container, list, statusIcon, view);
    }
}
