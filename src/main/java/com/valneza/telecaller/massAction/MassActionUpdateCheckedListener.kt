/*
 * Adapts CompoundButton.OnCheckedChangeListener to the static
 * MassActionUpdate.handleCheckedChanged, binding two check boxes, three table rows, the screen, a
 * view and a layout when it is constructed.
 */
package com.valneza.telecaller.massAction

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TableRow

class MassActionUpdateCheckedListener(
    private val firstCheckBox: CheckBox,
    private val secondCheckBox: CheckBox,
    private val firstRow: TableRow,
    private val secondRow: TableRow,
    private val thirdRow: TableRow,
    private val update: MassActionUpdate,
    private val view: View,
    private val layout: LinearLayout
) : CompoundButton.OnCheckedChangeListener {
    /**
     * Each toggle passes the captured views, the toggled button and its new state on unchanged, so
     * all behaviour lives in handleCheckedChanged.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        MassActionUpdate.handleCheckedChanged(
            firstCheckBox,
            secondCheckBox,
            firstRow,
            secondRow,
            thirdRow,
            update,
            view,
            layout,
            buttonView,
            isChecked
        )
    }
}
