/*
 * Builds single-choice list rows from the platform layout and enlarges each row's text to 16sp,
 * while the parent ArrayAdapter inflates or reuses the row.
 */
package com.valneza.telecaller.activity.details

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

internal class RadioButtonAdapter(activity: CampaignDetailActivity, items: Array<String>) : ArrayAdapter<String>(
    activity,
    android.R.layout.simple_list_item_single_choice,
    android.R.id.text1,
    items
) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view =
            super.getView(position, convertView, parent)
        val textView = view.findViewById<View>(android.R.id.text1) as TextView
        // This is set on every call because recycled rows come back through here too.
        textView.setTextSize(16f)
        return view
    }
}
