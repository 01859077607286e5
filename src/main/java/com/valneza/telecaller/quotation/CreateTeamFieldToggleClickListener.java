/*
 * Click handler that passes a team field's state to the fragment's onTeamIconClick. It captures
 * whether the field is a team field, the row, the field metadata and access, the team id and its
 * container, the list of teams, and the icon, input layout and radio button. It forwards all of
 * them with the clicked view. The values are fixed when the listener is built, but the teams list
 * and the views are the caller's own objects, so changes made to them are seen.
 */
package com.valneza.telecaller.quotation;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

class CreateTeamFieldToggleClickListener implements View.OnClickListener {
    final BasicDetailsFragment bdf;
    final boolean is_team;
    final LinearLayout row;
    final String relTable;
    final String heading;
    final String type;
    final String module;
    final String dom_name;
    final boolean enable;
    final String relate;
    final String access;
    final String name;
    final String teamId;
    final LinearLayout teamLayout;
    final List teams;
    final ImageView icon;
    final TextInputLayout til;
    final RadioButton radioButton;

    /**
     * Each argument is stored as given, with no null checks, so the fragment receives exactly what
     * the builder passed.
     */
    CreateTeamFieldToggleClickListener(BasicDetailsFragment basicDetailsFragment, boolean is_team, LinearLayout row, String relTable, String heading, String type, String module, String dom_name, boolean enable, String relate, String access, String name, String teamId, LinearLayout teamLayout, List teams, ImageView icon, TextInputLayout til, RadioButton radioButton) {
        this.bdf = basicDetailsFragment;
        this.is_team = is_team;
        this.row = row;
        this.relTable = relTable;
        this.heading = heading;
        this.type = type;
        this.module = module;
        this.dom_name = dom_name;
        this.enable = enable;
        this.relate = relate;
        this.access = access;
        this.name = name;
        this.teamId = teamId;
        this.teamLayout = teamLayout;
        this.teams = teams;
        this.icon = icon;
        this.til = til;
        this.radioButton = radioButton;
    }

    @Override
    public void onClick(View view) {
        // No state is kept between clicks; every click repeats the same call with the same
        // captured values and only the clicked view differs.
        bdf.onTeamIconClick(is_team, row, relTable, heading, type, module, dom_name, enable, relate, access, name, teamId, teamLayout, teams, icon, til, radioButton, view);
    }
}
