/*
 * Autocomplete field that filters at any text length and re-runs filtering with its current text
 * each time it gains focus.
 */
package com.valneza.telecaller.activity.others

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatAutoCompleteTextView

class InstantAutoCompleteDomain : AppCompatAutoCompleteTextView {
    constructor(context: Context?) : super(context!!) {}
    constructor(arg0: Context?, arg1: AttributeSet?) : super(arg0!!, arg1) {}
    constructor(arg0: Context?, arg1: AttributeSet?, arg2: Int) : super(arg0!!, arg1, arg2) {}

    override fun enoughToFilter(): Boolean {
        return true
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // No length check here, so empty text also triggers filtering on focus.
        if (text != null && focused) {
            performFiltering(text, 0)
        }
    }
}
