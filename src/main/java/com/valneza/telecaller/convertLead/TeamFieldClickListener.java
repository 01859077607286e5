/*
 * Captures one team field's settings, its icon and its input layout when created. On click it
 * hands them, together with the clicked view, to the fragment's onTeamFieldClick. This lets each
 * generated field keep its own parameters without state in the fragment.
 */
package com.valneza.telecaller.convertLead;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

public final class TeamFieldClickListener implements View.OnClickListener {
    private final ConvertLeadFragment fragment;
    private final boolean is_team_set_id;
    private final LinearLayout container;
    private final String table_name, heading_name, view_type, relate_module, dom_name, relate, edit_access, mapping;
    /**
     * required is the only boolean among the trailing strings, so strings cannot move across it
     * without a compile error, while swapping two neighbouring strings still compiles.
     */
    private final boolean required;
    private final ImageView iconView;
    private final TextInputLayout inputLayout;

    /**
     * Argument order here differs from the forwarding call: required comes before relate,
     * edit_access and mapping, so swapping positional strings compiles but mislabels fields.
     */
    public TeamFieldClickListener(ConvertLeadFragment fragment, boolean is_team_set_id,
                                  LinearLayout container, String table_name, String heading_name,
                                  String view_type, String relate_module, String dom_name,
                                  boolean required, String relate,
                                  String edit_access, String mapping,
                                  ImageView iconView, TextInputLayout inputLayout) {
        this.fragment = fragment;
        this.is_team_set_id = is_team_set_id;
        this.container = container;
        this.table_name = table_name;
        this.heading_name = heading_name;
        this.view_type = view_type;
        this.relate_module = relate_module;
        this.dom_name = dom_name;
        this.required = required;
        this.relate = relate;
        this.edit_access = edit_access;
        this.mapping = mapping;
        this.iconView = iconView;
        this.inputLayout = inputLayout;
    }

    @Override
    public void onClick(View view) {
        // Values are forwarded in the same order the constructor takes them, with the clicked view
        // appended last.
        fragment.onTeamFieldClick(is_team_set_id, container, table_name, heading_name, view_type, relate_module,
            dom_name, required, relate, edit_access, mapping, iconView, inputLayout, view);
    }
}
