/*
 * Dialog callbacks for clearing an interval date. Confirming empties the date field and stores the
 * date interval type and the field's current text for row id. Cancelling only dismisses the
 * dialog.
 */
package com.valneza.telecaller.activity.create

import android.widget.EditText
import com.valneza.telecaller.custom.AlertDialogCustom

internal class IntervalDateDialogListener(
    private val edtDate1: EditText,
    private val activity: CampaignCreateActivity,
    private val id: Int
) : AlertDialogCustom.AlertDialogClickListener {
    override fun positiveClickListener() {
        edtDate1.setText("")
        activity.updateSequenceArray(id,"interval",activity.intervalDate,0)
        activity.updateSequenceArray(id,"interval-value",edtDate1.text.toString(),0)
        AlertDialogCustom.dismissDialog(activity)

    }


    override fun negativeClickListener() {
        AlertDialogCustom.dismissDialog(activity)
    }
}
