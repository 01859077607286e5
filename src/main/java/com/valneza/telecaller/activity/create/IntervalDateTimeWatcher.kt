/*
 * Watches an interval row's date and time fields and shows the cancel icon on every edit. Once
 * both fields are filled, it joins them with a space and converts the result through
 * Utility.getDateTime. That datetime is tagged on llCount and written to the sequence array as the
 * interval value. The date field is then rewritten with a display form and the time field is
 * emptied.
 */
package com.valneza.telecaller.activity.create

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.valneza.telecaller.R
import com.valneza.telecaller.util.Utility
import com.mikepenz.iconics.view.IconicsTextView

internal class IntervalDateTimeWatcher(
    private val edtDate: EditText,
    private val edtTime: EditText,
    private val cancelDatetime: IconicsTextView,
    private val activity: CampaignCreateActivity,
    private val llCount: LinearLayout,
    private val id: Int
) : TextWatcher
{
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int)
    {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
    {
        edtDate.error = null
        edtTime.error = null
    }

    override fun afterTextChanged(s: Editable)
    {
        cancelDatetime.visibility = View.VISIBLE


        if (edtDate.text.toString().isNotEmpty() && edtTime.text.toString().isNotEmpty())
        {
            edtDate.error = null
            edtTime.error = null
            val date = edtDate.text.toString() + " " + edtTime.text
            val nuiFormattedDateTime = Utility.getDateTime(activity, date,
                "CRM_DATETIME_FORMAT", "yyyy-MM-dd HH:mm:ss",
                "LOGIN_TIMEZONE", "HH:mm:ss", "Create")
            llCount.setTag(R.id.record_id,activity.intervalDatetime+","+nuiFormattedDateTime)
            // Converts the stored datetime back, with the format and timezone arguments in reverse
            // order, to get the text shown in edtDate.
            val nuiFormattedTime = Utility.getDateTime(activity, nuiFormattedDateTime,
                "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT",
                "HH:mm:ss", "LOGIN_TIMEZONE", "")
            edtDate.setText(nuiFormattedTime)
            llCount.setTag(R.id.record_id,nuiFormattedDateTime)
            activity.updateSequenceArray(id,"interval",activity.intervalDatetime,0)
            activity.updateSequenceArray(id,"interval-value",nuiFormattedDateTime!!,0)

            // Emptying edtTime means a later edit to the date alone fails the both-filled check.
            edtTime.setText("")
        }
    }
}
