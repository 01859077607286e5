package com.valneza.telecaller.quotation;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

/**
 * Toggle click handler for a team field. It carries the same captured field data as the plain team
 * click handler, plus the is_team flag, the icon, the input layout and the radio button, so the
 * fragment can update those views when the toggle is clicked. Every value is fixed at construction
 * and passed on unchanged with the clicked view.
 */
class CreateTeamFieldToggleClickListener implements View.OnClickListener {
    final BasicDetailsFragment bdf;
    final boolean val$is_team;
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
    final ImageView finalIcon_layout;
    final TextInputLayout finalCustomLayout;
    final RadioButton finalRadioButton;

    CreateTeamFieldToggleClickListener(BasicDetailsFragment basicDetailsFragment, boolean val$is_team, LinearLayout val$rl_team_main, String val$label, String val$field_name, String val$field_type, String val$formatted_field, String val$field_value, boolean val$restricted_edit, String innerFormatted_field, String val$role_id, String val$reg_admin_id, String val$selected_id, LinearLayout val$ll_team_main, List val$listType, ImageView val$icon_layout, TextInputLayout val$textInputLayout, RadioButton val$radioButton) {
        this.bdf = basicDetailsFragment;
        this.val$is_team = val$is_team;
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
        this.finalIcon_layout = val$icon_layout;
        this.finalCustomLayout = val$textInputLayout;
        this.finalRadioButton = val$radioButton;
    }

    @Override
    public void onClick(View view) {
        bdf._lambda$createTeamField$39$com_valneza_telecaller_quotation_BasicDetailsFragment(val$is_team, val$rl_team_main, val$label, val$field_name, val$field_type, val$formatted_field, val$field_value, val$restricted_edit, innerFormatted_field, val$role_id, val$reg_admin_id, val$selected_id, val$ll_team_main, val$listType, finalIcon_layout, finalCustomLayout, finalRadioButton, view);
    }
}
