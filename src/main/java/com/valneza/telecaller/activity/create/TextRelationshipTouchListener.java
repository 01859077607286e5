/*
 * Sends every touch event on a text relationship field to the activity's onTextRelationshipTouch.
 * It passes the two EditTexts, the checkbox and the relation's label and key captured at
 * construction. The activity's boolean result is returned unchanged.
 */
package com.valneza.telecaller.activity.create;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

public final class TextRelationshipTouchListener implements View.OnTouchListener {

    public final DynamicCreateActivity activity;
    public final EditText startField;
    public final EditText endField;
    public final CheckBox checkBox;
    public final String relationLabel;
    public final String relationKey;

    public TextRelationshipTouchListener(final DynamicCreateActivity activity, final EditText startField, final EditText endField, final CheckBox checkBox, final String relationLabel, final String relationKey) {
        this.activity = activity;
        this.startField = startField;
        this.endField = endField;
        this.checkBox = checkBox;
        this.relationLabel = relationLabel;
        this.relationKey = relationKey;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returning true marks the event as consumed, so the view's own default touch handling is
        // skipped; false lets it run.
        return activity.onTextRelationshipTouch(startField, endField, checkBox, relationLabel, relationKey, v, event);
    }
}
