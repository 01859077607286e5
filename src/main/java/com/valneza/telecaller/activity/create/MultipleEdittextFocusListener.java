/*
 * Relays focus changes on a multiple-edittext field to the activity's
 * onMultipleEdittextFocusChange. It passes the list, EditText, progress bar, popup icon, label and
 * status icon captured at construction, plus the view and the focus flag. Both gaining and losing
 * focus are forwarded, and hasFocus tells the activity which one happened.
 */
package com.valneza.telecaller.activity.create;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;

public final class MultipleEdittextFocusListener implements View.OnFocusChangeListener {

    public final DynamicCreateActivity activity;
    /**
     * Raw ArrayList, so its element type is unchecked here. The same reference is passed on every
     * call, so changes made to the list show up in later calls.
     */
    public final ArrayList list;
    public final EditText editText;
    public final String View_type;
    public final ProgressBar progressBar;
    public final IconicsTextView pop_menu;
    public final String label;
    public final TextView statusIcon;

    public MultipleEdittextFocusListener(final DynamicCreateActivity activity, final ArrayList list, final EditText editText, final String View_type, final ProgressBar progressBar, final IconicsTextView pop_menu, final String label, final TextView statusIcon) {
        this.activity = activity;
        this.list = list;
        this.editText = editText;
        this.View_type = View_type;
        this.progressBar = progressBar;
        this.pop_menu = pop_menu;
        this.label = label;
        this.statusIcon = statusIcon;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // No filtering on hasFocus; every change, in either direction, reaches the activity.
        activity.onMultipleEdittextFocusChange(list, editText, View_type, progressBar, pop_menu, label, statusIcon, v, hasFocus);
    }
}
