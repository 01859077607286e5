/*
 * Forwards a chip close-icon click to ContactInformationFragment.onRemoveTagClick, using final
 * fields fixed at construction.
 */
package com.valneza.telecaller.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Click handler for a tag chip's close icon. It captures its arguments when created and passes
 * them, together with the clicked view, to the fragment's handler.
 */
public final class AddTagClickListener implements View.OnClickListener {
    public final ContactInformationFragment fragment;
    public final Chip chip;
    public final String id;
    /**
     * The list and map are raw types and are passed on unchanged, so the fragment's handler
     * decides what their elements are.
     */
    public final ArrayList includedTagList;
    public final HashMap map;
    public final ChipGroup chipGroup;
    public final LinearLayout l_layout_child1;
    public final String display_label;
    public final boolean moreORLess;

    public AddTagClickListener(ContactInformationFragment fragment, Chip chip, String id, ArrayList includedTagList,
            HashMap map, ChipGroup chipGroup, LinearLayout l_layout_child1, String display_label, boolean moreORLess) {
        this.fragment = fragment;
        this.chip = chip;
        this.id = id;
        this.includedTagList = includedTagList;
        this.map = map;
        this.chipGroup = chipGroup;
        this.l_layout_child1 = l_layout_child1;
        this.display_label = display_label;
        this.moreORLess = moreORLess;
    }

    @Override
    public final void onClick(View view) {
        // The arguments follow the constructor's order, with the clicked view added last. No state
        // changes here, so one instance can serve repeated clicks.
        fragment.onRemoveTagClick(chip, id, includedTagList,
                map, chipGroup, l_layout_child1, display_label, moreORLess, view);
    }
}
