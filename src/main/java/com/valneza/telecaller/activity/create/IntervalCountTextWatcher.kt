/*
 * After each edit, clears the count field's error once it has text, and stores the interval type
 * and raw text for row id in the sequence array.
 */
package com.valneza.telecaller.activity.create

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

internal class IntervalCountTextWatcher(
    private val txtInterval: EditText,
    private val activity: CampaignCreateActivity,
    private val id: Int
) : TextWatcher
{
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
    {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
    {
    }

    override fun afterTextChanged(s: Editable?)
    {

        if(txtInterval.text.isNotEmpty())
        {
            txtInterval.error=null
        }


        // This runs on every edit, including when the field becomes empty.
        activity.updateSequenceArray(id,"interval",activity.intervalText,0)
        activity.updateSequenceArray(id,"interval-value",txtInterval.text.toString(),0)




    }
}
