package com.valneza.telecaller.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Click handler for an add-tag chip. It captures its arguments when created and passes them,
 * together with the clicked view, to the fragment's handler.
 */
public final class AddTagClickListener implements View.OnClickListener {
    public final ContactInformationFragment fragment;
    public final Chip chip;
    public final String text;
    public final ArrayList list;
    public final HashMap map;
    public final ChipGroup chipGroup;
    public final LinearLayout layout;
    public final String otherText;
    public final boolean flag;

    public AddTagClickListener(ContactInformationFragment fragment, Chip chip, String text, ArrayList list,
            HashMap map, ChipGroup chipGroup, LinearLayout layout, String otherText, boolean flag) {
        this.fragment = fragment;
        this.chip = chip;
        this.text = text;
        this.list = list;
        this.map = map;
        this.chipGroup = chipGroup;
        this.layout = layout;
        this.otherText = otherText;
        this.flag = flag;
    }

    @Override
    public final void onClick(View view) {
        // Every captured value is forwarded unchanged. The handler sees the state as it was when
        // this listener was built.
        fragment._lambda$CreateAddTag$0$com_valneza_telecaller_fragment_ContactInformationFragment(chip, text, list,
                map, chipGroup, layout, otherText, flag, view);
    }
}
