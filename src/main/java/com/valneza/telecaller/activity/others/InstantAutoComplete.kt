/*
 * Autocomplete field whose suggestions can filter at any text length, and which re-runs filtering
 * on gaining focus when it already holds text.
 */
package com.valneza.telecaller.activity.others

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatAutoCompleteTextView

class InstantAutoComplete : AppCompatAutoCompleteTextView {
    constructor(context: Context?) : super(context!!) {}
    constructor(arg0: Context?, arg1: AttributeSet?) : super(arg0!!, arg1) {}
    constructor(arg0: Context?, arg1: AttributeSet?, arg2: Int) : super(arg0!!, arg1, arg2) {}

    /**
     * Returning true removes the minimum-character threshold, so even zero typed characters
     * qualify for filtering.
     */
    override fun enoughToFilter(): Boolean {
        return true
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (focused && text != null) {
            if (text.toString().length>0)
            performFiltering(text, 0)
        }
    }
}
