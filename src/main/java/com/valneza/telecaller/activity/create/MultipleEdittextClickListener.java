package com.valneza.telecaller.activity.create;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.iconics.view.IconicsTextView;

/**
 * Click listener for one multiple-edittext field. Both icon views, both values and the enabled
 * flag are fixed when the listener is built.
 */
public final class MultipleEdittextClickListener implements View.OnClickListener {

    public final DynamicCreateActivity activity;
    public final IconicsTextView iconView;
    public final String firstValue;
    public final String secondValue;
    public final boolean enabled;
    public final LinearLayout layout;
    public final String label;
    public final IconicsTextView secondIconView;
    public final EditText editText;
    public final TextView valueView;

    /**
     * Later changes to the enabled state are not seen here, so the listener must be rebuilt for
     * them to take effect.
     */
    public MultipleEdittextClickListener(final DynamicCreateActivity activity, final IconicsTextView iconView, final String firstValue, final String secondValue, final boolean enabled, final LinearLayout layout, final String label, final IconicsTextView secondIconView, final EditText editText, final TextView valueView) {
        this.activity = activity;
        this.iconView = iconView;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.enabled = enabled;
        this.layout = layout;
        this.label = label;
        this.secondIconView = secondIconView;
        this.editText = editText;
        this.valueView = valueView;
    }

    @Override
    public final void onClick(View v) {
        // firstValue and secondValue are both Strings, so swapping them still compiles. Keep this
        // order in line with the activity method.
        activity._lambda$createMultipleEdittextField$31$com_valneza_telecaller_activity_create_DynamicCreateActivity(iconView, firstValue, secondValue, enabled, layout, label, secondIconView, editText, valueView, v);
    }
}
