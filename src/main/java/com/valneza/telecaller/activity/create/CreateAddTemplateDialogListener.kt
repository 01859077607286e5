/*
 * Confirmation callbacks for removing one template row. On confirm, the row's layout id is used to
 * clear its entry in the sequence array and to update existing data with its sequence number. The
 * view is then removed, the template field's record-id tag is emptied and test_camp is hidden.
 */
package com.valneza.telecaller.activity.create

import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom

internal class CreateAddTemplateDialogListener(
    private val activity: CampaignCreateActivity,
    private val ll: RelativeLayout,
    private val txtSequenceNum: TextView,
    private val edtTemplate: EditText
) : AlertDialogCustom.AlertDialogClickListener {

    override fun positiveClickListener() {
        AlertDialogCustom.dismissDialog(activity)
        activity.updateSequenceArray(ll.id, "", "", 1)
        activity.updateExistingData(ll.id, txtSequenceNum.text.toString())
        activity.removeSpecificView(activity.llAddTemplateSelection, ll.id)
        edtTemplate.setTag(R.id.record_id, "")
        activity.test_camp.visibility = View.GONE
    }

    override fun negativeClickListener() {
        AlertDialogCustom.dismissDialog(activity)
    }
}
