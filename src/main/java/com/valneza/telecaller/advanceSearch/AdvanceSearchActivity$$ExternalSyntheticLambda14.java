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
public final /* synthetic */ class AdvanceSearchActivity$$ExternalSyntheticLambda14
        implements View.OnClickListener {
    public final /* synthetic */ AdvanceSearchActivity f$0;
    public final /* synthetic */ String f$1;
    public final /* synthetic */ String f$2;
    public final /* synthetic */ ArrayList f$3;
    public final /* synthetic */ Chip f$4;
    public final /* synthetic */ ChipGroup f$5;
    public final /* synthetic */ EditText f$6;
    public final /* synthetic */ LinearLayout f$7;
    public final /* synthetic */ RelativeLayout f$8;

    public /* synthetic */ AdvanceSearchActivity$$ExternalSyntheticLambda14(AdvanceSearchActivity advanceSearchActivity, String str, String str2, ArrayList arrayList, Chip chip, ChipGroup chipGroup, EditText editText, LinearLayout linearLayout, RelativeLayout relativeLayout) {
        this.f$0 = advanceSearchActivity;
        this.f$1 = str;
        this.f$2 = str2;
        this.f$3 = arrayList;
        this.f$4 = chip;
        this.f$5 = chipGroup;
        this.f$6 = editText;
        this.f$7 = linearLayout;
        this.f$8 = relativeLayout;
    }

    @Override
    public final void onClick(View view) {
        // The argument order must match the handler's parameters exactly. f$1 and f$2 are both
        // Strings, so swapping them still compiles but silently swaps their meanings.
        this.f$0._lambda$CreateAddTag$27$com_valneza_telecaller_advanceSearch_AdvanceSearchActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, view);
    }
}
