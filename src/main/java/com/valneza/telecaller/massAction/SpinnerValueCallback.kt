/*
 * Shows the label that spinnerList maps to the first picked key in the text box and stores the key
 * under the R.id.record_id tag rather than the plain tag, so readers must look it up by that id.
 */
package com.valneza.telecaller.massAction

import android.widget.EditText
import com.valneza.telecaller.R
import com.valneza.telecaller.util.Utils

class SpinnerValueCallback(
    private val spinnerList: LinkedHashMap<String, String>,
    private val editTxtValue: EditText
) : MassActionUpdate.ReturnSelectedValuesFomPop {
    override fun returnSelectedValuesList(returnRecordIds: ArrayList<String>, exceptionIds: ArrayList<String>) {
        if (returnRecordIds!!.isNotEmpty()) {
            val returnRecId = returnRecordIds[0]
            val values = Utils.GetValueBasedOnDomKey(returnRecId, spinnerList)
            editTxtValue.setText(values)
            editTxtValue.setTag(R.id.record_id, returnRecId)
        }
    }
}
