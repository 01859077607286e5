/*
 * Confirmation-dialog callbacks for changing the campaign type. Confirming dismisses the dialog,
 * applies the type through handleClickCampaignType, then removes every view from
 * llAddTemplateSelection. Cancelling only dismisses the dialog.
 */
package com.valneza.telecaller.activity.create

import android.widget.EditText
import com.valneza.telecaller.custom.AlertDialogCustom

internal class CampaignTypeDialogListener(
    private val activity: CampaignCreateActivity,
    private val from: String,
    private val txtType: EditText,
    private val arrayList: HashMap<String, String>
) : AlertDialogCustom.AlertDialogClickListener {

    override fun positiveClickListener() {
        AlertDialogCustom.dismissDialog(activity)
        activity.handleClickCampaignType(from, txtType, arrayList)
        activity.removeAllView(activity.llAddTemplateSelection)
    }

    override fun negativeClickListener() {
        AlertDialogCustom.dismissDialog(activity)
    }
}
