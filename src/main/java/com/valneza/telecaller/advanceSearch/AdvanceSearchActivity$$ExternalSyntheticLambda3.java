package com.valneza.telecaller.advanceSearch;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Click listener that holds the field editor, lists and layouts captured for one field and hands
 * them, with the clicked view, to the activity's ValidateBelowFields handler.
 */
public final /* synthetic */ class AdvanceSearchActivity$$ExternalSyntheticLambda3
        implements View.OnClickListener {
    public final /* synthetic */ AdvanceSearchActivity f$0;
    public final /* synthetic */ EditText f$1;
    public final /* synthetic */ ArrayList f$2;
    public final /* synthetic */ LinkedHashMap f$3;
    public final /* synthetic */ String f$4;
    public final /* synthetic */ RelativeLayout f$5;
    public final /* synthetic */ LinearLayout f$6;
    public final /* synthetic */ LinearLayout f$7;
    public final /* synthetic */ LinearLayout f$8;

    public /* synthetic */ AdvanceSearchActivity$$ExternalSyntheticLambda3(AdvanceSearchActivity advanceSearchActivity, EditText editText, ArrayList arrayList, LinkedHashMap linkedHashMap, String str, RelativeLayout relativeLayout, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3) {
        this.f$0 = advanceSearchActivity;
        this.f$1 = editText;
        this.f$2 = arrayList;
        this.f$3 = linkedHashMap;
        this.f$4 = str;
        this.f$5 = relativeLayout;
        this.f$6 = linearLayout;
        this.f$7 = linearLayout2;
        this.f$8 = linearLayout3;
    }

    @Override
    public final void onClick(View view) {
        // Keep this order in step with the handler's parameters. The three LinearLayouts share a
        // type, so a reordering compiles but passes the wrong layouts.
        this.f$0._lambda$ValidateBelowFields$18$com_valneza_telecaller_advanceSearch_AdvanceSearchActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, view);
    }
}
