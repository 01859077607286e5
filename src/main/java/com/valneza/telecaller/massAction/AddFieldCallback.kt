/*
 * Handles the field picked in a popup for one row of the mass update screen. Unless
 * MassActionUpdate reports the key as already chosen, it fills the name box with the field's
 * label, clears the value box and tags the row with the key. It then asks MassActionUpdate to
 * build the value input and resize the divider line.
 */
package com.valneza.telecaller.massAction

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.util.Utils

class AddFieldCallback(
    private val update: MassActionUpdate,
    private val view: View,
    private val editFieldName: EditText,
    private val edtFieldValue: EditText,
    private val relMain: RelativeLayout,
    private val lvFieldValue: LinearLayout,
    private val viewLine: View,
    private val llSelectFields: LinearLayout
) : MassActionUpdate.ReturnSelectedValuesFomPop {
    override fun returnSelectedValuesList(returnRecordIds: ArrayList<String>, exceptionIds: ArrayList<String>) {
        if (returnRecordIds!!.isNotEmpty()) {
            val field_key = returnRecordIds[0]
            val field_Name = Utils.GetValueBasedOnDomKey(field_key, update.fieldsMap)
            val checkfieldId = view.getTag(R.id.name) as Int
            // The row id comes from the R.id.name tag on view; a duplicate key only shows a
            // warning toast and leaves the row as it was.
            val isAlreadyExist = update.checkAllReadyExistNot(field_key, checkfieldId)
            if (!isAlreadyExist) {
                editFieldName.setText(field_Name)
                edtFieldValue.setText("")
                relMain.setTag(R.id.field_type, field_key)
                val viewType = view.getTag(R.id.name).toString().toInt()
                update.generateFieldBasedOnViewType(field_key, viewType, lvFieldValue)
                update.viewLineHeight(viewLine, llSelectFields)
            } else {
                ToastMsgCustom.ShowWarningMsg(update, "This Field is already Selected")
            }
        }
    }
}
