/*
 * Shows how many records a popup returned on a chip, for example "3 Selected" for three ids, and
 * keeps the id list on the table row under R.id.record_id; an empty result changes neither.
 */
package com.valneza.telecaller.massAction

import android.widget.TableRow
import com.valneza.telecaller.R
import com.google.android.material.chip.Chip

class ChipSelectionCallback(
    private val chip: Chip, private val tableRow: TableRow
) : MassActionUpdate.ReturnSelectedValuesFomPop {
    override fun returnSelectedValuesList(returnRecordIds: ArrayList<String>, exceptionIds: ArrayList<String>) {
        if (returnRecordIds!!.isNotEmpty()) {
            chip.text = returnRecordIds.size.toString() + " Selected"
            tableRow.setTag(R.id.record_id, returnRecordIds)
        }
    }
}
