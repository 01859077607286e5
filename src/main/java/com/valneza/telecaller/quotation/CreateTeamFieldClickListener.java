package com.valneza.telecaller.quotation;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Click handler for a team field. It captures the field metadata, the role and admin ids, the
 * selected id, both container layouts and the list of options, then forwards all of them with the
 * clicked view to the fragment. The values are fixed when the listener is built, so later changes
 * to the originals are not seen unless they are the same mutable objects.
 */
class CreateTeamFieldClickListener implements View.OnClickListener {
    final BasicDetailsFragment bdf;
    final EditText finalEditText1;
    final LinearLayout val$rl_team_main;
    final String val$label;
    final String val$field_name;
    final String val$field_type;
    final String val$formatted_field;
    final String val$field_value;
    final boolean val$restricted_edit;
    final String innerFormatted_field;
    final String val$role_id;
    final String val$reg_admin_id;
    final String val$selected_id;
    final LinearLayout val$ll_team_main;
    final List val$listType;

    CreateTeamFieldClickListener(BasicDetailsFragment basicDetailsFragment, EditText val$editText, LinearLayout val$rl_team_main, String val$label, String val$field_name, String val$field_type, String val$formatted_field, String val$field_value, boolean val$restricted_edit, String innerFormatted_field, String val$role_id, String val$reg_admin_id, String val$selected_id, LinearLayout val$ll_team_main, List val$listType) {
        this.bdf = basicDetailsFragment;
        this.finalEditText1 = val$editText;
        this.val$rl_team_main = val$rl_team_main;
        this.val$label = val$label;
        this.val$field_name = val$field_name;
        this.val$field_type = val$field_type;
        this.val$formatted_field = val$formatted_field;
        this.val$field_value = val$field_value;
        this.val$restricted_edit = val$restricted_edit;
        this.innerFormatted_field = innerFormatted_field;
        this.val$role_id = val$role_id;
        this.val$reg_admin_id = val$reg_admin_id;
        this.val$selected_id = val$selected_id;
        this.val$ll_team_main = val$ll_team_main;
        this.val$listType = val$listType;
    }

    @Override
    public void onClick(View view) {
        bdf._lambda$createTeamField$38$com_valneza_telecaller_quotation_BasicDetailsFragment(finalEditText1, val$rl_team_main, val$label, val$field_name, val$field_type, val$formatted_field, val$field_value, val$restricted_edit, innerFormatted_field, val$role_id, val$reg_admin_id, val$selected_id, val$ll_team_main, val$listType, view);
    }
}
