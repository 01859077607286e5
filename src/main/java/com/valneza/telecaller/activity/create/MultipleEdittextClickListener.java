package com.valneza.telecaller.activity.create;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.iconics.view.IconicsTextView;

/**
 * Click listener for one multiple-edittext field. Both icon views, the name, the view type and
 * the enabled flag are fixed when the listener is built.
 */
public final class MultipleEdittextClickListener implements View.OnClickListener {

    public final DynamicCreateActivity activity;
    public final IconicsTextView iconView;
    public final String name;
    public final String View_type;
    public final boolean enabled;
    public final LinearLayout layout;
    public final String label;
    public final IconicsTextView pop_menu;
    public final EditText editText;
    public final TextView statusIcon;

    /**
     * Later changes to the enabled state are not seen here, so the listener must be rebuilt for
     * them to take effect.
     */
    public MultipleEdittextClickListener(final DynamicCreateActivity activity, final IconicsTextView iconView, final String name, final String View_type, final boolean enabled, final LinearLayout layout, final String label, final IconicsTextView pop_menu, final EditText editText, final TextView statusIcon) {
        this.activity = activity;
        this.iconView = iconView;
        this.name = name;
        this.View_type = View_type;
        this.enabled = enabled;
        this.layout = layout;
        this.label = label;
        this.pop_menu = pop_menu;
        this.editText = editText;
        this.statusIcon = statusIcon;
    }

    @Override
    public final void onClick(View v) {
        // name and View_type are both Strings, so swapping them still compiles. Keep this
        // order in line with the activity method.
        activity.onMultipleEdittextClick(iconView, name, View_type, enabled, layout, label, pop_menu, editText, statusIcon, v);
    }
}
