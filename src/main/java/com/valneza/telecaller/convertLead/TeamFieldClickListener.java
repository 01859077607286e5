package com.valneza.telecaller.convertLead;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Captures every argument the fragment's team-field handler needs so each field gets its own
 * listener; the values are taken once at build time and never refreshed.
 */
public final class TeamFieldClickListener implements View.OnClickListener {
    private final ConvertLeadFragment fragment;
    private final boolean required;
    private final LinearLayout container;
    private final String label, hint, value, key, errorMessage, tag, description, extra;
    private final boolean editable;
    private final ImageView iconView;
    private final TextInputLayout inputLayout;

    /**
     * Argument order here differs from the forwarding call: editable comes before tag, description
     * and extra, so swapping positional strings compiles but mislabels fields.
     */
    public TeamFieldClickListener(ConvertLeadFragment fragment, boolean required,
                                  LinearLayout container, String label, String hint,
                                  String value, String key, String errorMessage,
                                  boolean editable, String tag,
                                  String description, String extra,
                                  ImageView iconView, TextInputLayout inputLayout) {
        this.fragment = fragment;
        this.required = required;
        this.container = container;
        this.label = label;
        this.hint = hint;
        this.value = value;
        this.key = key;
        this.errorMessage = errorMessage;
        this.editable = editable;
        this.tag = tag;
        this.description = description;
        this.extra = extra;
        this.iconView = iconView;
        this.inputLayout = inputLayout;
    }

    @Override
    public void onClick(View view) {
        // The clicked view goes last; the other fourteen values are forwarded unchanged in the
        // fragment method's order.
        fragment.onTeamFieldClick(required, container, label, hint, value, key,
            errorMessage, editable, tag, description, extra, iconView, inputLayout, view);
    }
}
