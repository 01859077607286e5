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
public final class RelationFieldClickListener
        implements View.OnClickListener {
    public final AdvanceSearchActivity activity;
    public final EditText editTextRelation;
    public final ArrayList spinner_list;
    public final LinkedHashMap returningOpr;
    public final String SelectedFieldBackEndKey;
    public final RelativeLayout relMain;
    public final LinearLayout lvFieldValueStart;
    public final LinearLayout lvFieldValueEnd;
    public final LinearLayout lv_FieldValueflex;

    public RelationFieldClickListener(AdvanceSearchActivity activity, EditText editTextRelation, ArrayList spinner_list, LinkedHashMap returningOpr, String SelectedFieldBackEndKey, RelativeLayout relMain, LinearLayout lvFieldValueStart, LinearLayout lvFieldValueEnd, LinearLayout lv_FieldValueflex) {
        this.activity = activity;
        this.editTextRelation = editTextRelation;
        this.spinner_list = spinner_list;
        this.returningOpr = returningOpr;
        this.SelectedFieldBackEndKey = SelectedFieldBackEndKey;
        this.relMain = relMain;
        this.lvFieldValueStart = lvFieldValueStart;
        this.lvFieldValueEnd = lvFieldValueEnd;
        this.lv_FieldValueflex = lv_FieldValueflex;
    }

    @Override
    public final void onClick(View view) {
        // Keep this order in step with the handler's parameters. The three LinearLayouts share a
        // type, so a reordering compiles but passes the wrong layouts.
        activity.onRelationFieldClick(editTextRelation, spinner_list, returningOpr, SelectedFieldBackEndKey, relMain, lvFieldValueStart, lvFieldValueEnd, lv_FieldValueflex, view);
    }
}
