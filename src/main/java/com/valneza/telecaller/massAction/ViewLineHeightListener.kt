/*
 * Once llSelectFields has been laid out, sizes viewLine to 2 pixels wide and 10 pixels shorter
 * than the layout's measured height, for example 190 for 200.
 */
package com.valneza.telecaller.massAction

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout

class ViewLineHeightListener(
    private val llSelectFields: LinearLayout,
    private val layoutParams: ViewGroup.LayoutParams,
    private val viewLine: View
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // The listener removes itself first so it runs only once.
        llSelectFields.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val layheight = llSelectFields.measuredHeight - 10
        layoutParams.height = layheight
        layoutParams.width = 2
        viewLine.layoutParams = layoutParams
    }
}
