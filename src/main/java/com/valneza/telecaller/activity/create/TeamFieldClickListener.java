package com.valneza.telecaller.activity.create;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Click listener for one option of a team field. It captures the field's metadata, one option's
 * key, label and value, and that option's widgets.
 */
public final class TeamFieldClickListener implements View.OnClickListener {
    public final DynamicCreateActivity activity;
    public final boolean required;
    public final String fieldId;
    public final LinearLayout layout;
    public final String label;
    public final String fieldValue;
    public final String hint;
    public final String type;
    public final String value;
    public final String key;
    public final String optionKey;
    public final String optionLabel;
    public final String optionValue;
    public final boolean checked;
    public final ImageView icon;
    public final TextInputLayout inputLayout;
    public final RadioButton button;
    /**
     * In this signature checked comes before key, but in the field list it comes after. Go by the
     * constructor when building one.
     */
    public TeamFieldClickListener(final DynamicCreateActivity activity, final boolean required, final String fieldId, final LinearLayout layout, final String label, final String fieldValue, final String hint, final String type, final String value, final boolean checked, final String key, final String optionKey, final String optionLabel, final String optionValue, final ImageView icon, final TextInputLayout inputLayout, final RadioButton button) {
        this.activity = activity;
        this.required = required;
        this.fieldId = fieldId;
        this.layout = layout;
        this.label = label;
        this.fieldValue = fieldValue;
        this.hint = hint;
        this.type = type;
        this.value = value;
        this.checked = checked;
        this.key = key;
        this.optionKey = optionKey;
        this.optionLabel = optionLabel;
        this.optionValue = optionValue;
        this.icon = icon;
        this.inputLayout = inputLayout;
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        // Twelve Strings and two booleans are passed in the constructor's order, not the field
        // order. checked and the required flag are fixed for this listener's lifetime and do not
        // follow later changes to the RadioButton.
        activity._lambda$createTeamField$39$com_valneza_telecaller_activity_create_DynamicCreateActivity(required, fieldId, layout, label, fieldValue, hint, type, value, checked, key, optionKey, optionLabel, optionValue, icon, inputLayout, button, v);
    }
}
