/*
 * Puts the label that spinnerList maps to the first picked key into the text box and stores that
 * key as the box's plain tag; an empty pick changes nothing.
 */
package com.valneza.telecaller.massAction

import android.widget.EditText
import com.valneza.telecaller.util.Utils

class SpinnerKeyCallback(
    private val spinnerList: LinkedHashMap<String, String>,
    private val editTxtValue: EditText
) : MassActionUpdate.ReturnSelectedValuesFomPop {
    override fun returnSelectedValuesList(returnRecordIds: ArrayList<String>, exceptionIds: ArrayList<String>) {
        if (returnRecordIds!!.isNotEmpty()) {
            val returnRecId = returnRecordIds[0]
            val values = Utils.GetValueBasedOnDomKey(returnRecId, spinnerList)
            editTxtValue.setText(values)
            editTxtValue.tag = returnRecId
        }
    }
}
