package com.valneza.telecaller.quotation;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Click handler for a team field. It captures the field metadata, the access and name, the team
 * id, both container layouts and the list of teams, then forwards all of them with the
 * clicked view to the fragment. The values are fixed when the listener is built, so later changes
 * to the originals are not seen unless they are the same mutable objects.
 */
class CreateTeamFieldClickListener implements View.OnClickListener {
    final BasicDetailsFragment bdf;
    final EditText editText;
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

    CreateTeamFieldClickListener(BasicDetailsFragment basicDetailsFragment, EditText editText, LinearLayout row, String relTable, String heading, String type, String module, String dom_name, boolean enable, String relate, String access, String name, String teamId, LinearLayout teamLayout, List teams) {
        this.bdf = basicDetailsFragment;
        this.editText = editText;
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
    }

    @Override
    public void onClick(View view) {
        bdf.onTeamFieldClick(editText, row, relTable, heading, type, module, dom_name, enable, relate, access, name, teamId, teamLayout, teams, view);
    }
}
