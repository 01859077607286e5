/*
 * Shows a multi-select popup's result inside a field's value layout, swapping between the drawn
 * selections and the plain text box.
 */
package com.valneza.telecaller.massAction

import android.text.TextUtils
import android.widget.EditText
import android.widget.LinearLayout
import com.valneza.telecaller.R

class MultiSelectCallback(
    private val lvFieldValue: LinearLayout,
    private val editTxtValue: EditText,
    private val update: MassActionUpdate
) : MassActionUpdate.ReturnSelectedValuesFomPop {
    override fun returnSelectedValuesList(returnRecordIds: ArrayList<String>, exceptionIds: ArrayList<String>) {
        // Remove previously shown selections, keeping the first child and any input field
        val size = lvFieldValue.childCount - 1
        // Counting down from the last child keeps removals from shifting indexes not yet visited;
        // index 0 is never removed.
        var i = size
        while (i >= 1) {
            if (lvFieldValue.getChildAt(i) !is EditText) {
                lvFieldValue.removeViewAt(i)
            }
            i--
        }
        // Ids are joined with commas, for example "a,b", into the R.id.record_id tag and drawn by
        // MassActionUpdate in place of the text box; no ids clears the tag and shows the box
        // again.
        if (returnRecordIds!!.isNotEmpty()) {
            val selectedValues = TextUtils.join(",", returnRecordIds)
            lvFieldValue.setTag(R.id.record_id, selectedValues)
            editTxtValue.visibility = LinearLayout.GONE
            update.displayMultiSelectField(lvFieldValue, returnRecordIds, exceptionIds)
        } else {
            editTxtValue.visibility = LinearLayout.VISIBLE
            lvFieldValue.setTag(R.id.record_id, "")
        }
    }
}
