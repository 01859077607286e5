/*
 * Shows the first entry of exceptionIds as the text box's text and keeps the first returned id as
 * its tag, so both lists need at least one entry.
 */
package com.valneza.telecaller.massAction

import android.widget.EditText

class ValueCallback(
    private val editTxtValue: EditText
) : MassActionUpdate.ReturnSelectedValuesFomPop {
    override fun returnSelectedValuesList(returnRecordIds: ArrayList<String>, exceptionIds: ArrayList<String>) {
        if (returnRecordIds!!.isNotEmpty()) {
            val returnRecId = returnRecordIds[0]
            val values = exceptionIds?.get(0).toString()
            editTxtValue.setText(values)
            editTxtValue.tag = returnRecId
        }
    }
}
