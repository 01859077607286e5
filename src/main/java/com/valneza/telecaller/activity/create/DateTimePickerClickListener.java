package com.valneza.telecaller.activity.create;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Click listener for a date-time picker. It keeps both picker fields and the field's metadata so
 * the activity can handle the click in context.
 */
public final class DateTimePickerClickListener implements View.OnClickListener {
    public final DynamicCreateActivity activity;
    public final EditText startPicker;
    public final EditText endPicker;
    public final LinearLayout layout;
    public final String fieldId;
    public final String label;
    public final String type;
    public final String hint;
    public final String key;

    /**
     * label, type, hint and key are all Strings. Keep the caller's order matched to this
     * signature.
     */
    public DateTimePickerClickListener(final DynamicCreateActivity activity, final EditText startPicker, final EditText endPicker, final LinearLayout layout, final String fieldId, final String label, final String type, final String hint, final String key) {
        this.activity = activity;
        this.startPicker = startPicker;
        this.endPicker = endPicker;
        this.layout = layout;
        this.fieldId = fieldId;
        this.label = label;
        this.type = type;
        this.hint = hint;
        this.key = key;
    }

    @Override
    public final void onClick(View v) {
        // Both pickers go along with the clicked view, so the activity can work on both fields
        // from one click.
        activity._lambda$createDateTimePicker$50$com_valneza_telecaller_activity_create_DynamicCreateActivity(startPicker, endPicker, layout, fieldId, label, type, hint, key, v);
    }
}
