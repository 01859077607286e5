package com.valneza.telecaller.activity.create;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Click listener for one row of a team field. It captures the field's metadata, its value and
 * team id, and that row's widgets.
 */
public final class TeamFieldClickListener implements View.OnClickListener {
    public final DynamicCreateActivity activity;
    public final boolean is_team_set_id;
    public final String name;
    public final LinearLayout layout;
    public final String relTable;
    public final String heading_name;
    public final String view_type;
    public final String relate_module;
    public final String dom_name;
    public final String relate;
    public final String edit_access;
    public final String value;
    public final String teamId;
    public final boolean required;
    public final ImageView icon;
    public final TextInputLayout inputLayout;
    public final RadioButton button;
    /**
     * In this signature required comes before relate, but in the field list it comes after. Go by
     * the constructor when building one.
     */
    public TeamFieldClickListener(final DynamicCreateActivity activity, final boolean is_team_set_id, final String name, final LinearLayout layout, final String relTable, final String heading_name, final String view_type, final String relate_module, final String dom_name, final boolean required, final String relate, final String edit_access, final String value, final String teamId, final ImageView icon, final TextInputLayout inputLayout, final RadioButton button) {
        this.activity = activity;
        this.is_team_set_id = is_team_set_id;
        this.name = name;
        this.layout = layout;
        this.relTable = relTable;
        this.heading_name = heading_name;
        this.view_type = view_type;
        this.relate_module = relate_module;
        this.dom_name = dom_name;
        this.required = required;
        this.relate = relate;
        this.edit_access = edit_access;
        this.value = value;
        this.teamId = teamId;
        this.icon = icon;
        this.inputLayout = inputLayout;
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        // Twelve Strings and two booleans are passed in the constructor's order, not the field
        // order. required and the is_team_set_id flag are fixed for this listener's lifetime and do
        // not follow later changes to the RadioButton.
        activity.onTeamFieldClick(is_team_set_id, name, layout, relTable, heading_name, view_type, relate_module, dom_name, required, relate, edit_access, value, teamId, icon, inputLayout, button, v);
    }
}
