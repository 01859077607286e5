package com.valneza.telecaller.advanceSearch;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;

/**
 * Click listener that holds the values captured when a tag chip was set up and passes them, with
 * the clicked view, to the activity's CreateAddTag handler.
 */
public final class AddTagChipClickListener
        implements View.OnClickListener {
    public final AdvanceSearchActivity activity;
    public final String SelectionType;
    public final String display_label;
    public final ArrayList hashMapsList;
    public final Chip chip;
    public final ChipGroup group;
    public final EditText editValueStart;
    public final LinearLayout lvFieldValueStart;
    public final RelativeLayout relMain;

    public AddTagChipClickListener(AdvanceSearchActivity activity, String SelectionType, String display_label, ArrayList hashMapsList, Chip chip, ChipGroup group, EditText editValueStart, LinearLayout lvFieldValueStart, RelativeLayout relMain) {
        this.activity = activity;
        this.SelectionType = SelectionType;
        this.display_label = display_label;
        this.hashMapsList = hashMapsList;
        this.chip = chip;
        this.group = group;
        this.editValueStart = editValueStart;
        this.lvFieldValueStart = lvFieldValueStart;
        this.relMain = relMain;
    }

    @Override
    public final void onClick(View view) {
        // The argument order must match the handler's parameters exactly. SelectionType and
        // display_label are both Strings, so swapping them still compiles but silently swaps
        // their meanings.
        activity.onAddTagChipClick(SelectionType, display_label, hashMapsList, chip, group, editValueStart, lvFieldValueStart, relMain, view);
    }
}
