package com.valneza.telecaller.activity.create;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;

/**
 * Focus listener for one multiple-edittext field. It stores the activity and that field's views at
 * construction and passes them, with the view and focus flag, to the activity on every focus
 * change.
 */
public final class MultipleEdittextFocusListener implements View.OnFocusChangeListener {

    public final DynamicCreateActivity activity;
    public final ArrayList list;
    public final EditText editText;
    public final String text;
    public final ProgressBar progressBar;
    public final IconicsTextView iconView;
    public final String label;
    public final TextView valueView;

    /**
     * Nothing is checked for null. The activity is held for as long as the listener is attached to
     * a view.
     */
    public MultipleEdittextFocusListener(final DynamicCreateActivity activity, final ArrayList list, final EditText editText, final String text, final ProgressBar progressBar, final IconicsTextView iconView, final String label, final TextView valueView) {
        this.activity = activity;
        this.list = list;
        this.editText = editText;
        this.text = text;
        this.progressBar = progressBar;
        this.iconView = iconView;
        this.label = label;
        this.valueView = valueView;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // The argument order must match the activity method's parameters exactly. Several are
        // Strings, so a swap would still compile.
        activity._lambda$createMultipleEdittextField$30$com_valneza_telecaller_activity_create_DynamicCreateActivity(list, editText, text, progressBar, iconView, label, valueView, v, hasFocus);
    }
}
