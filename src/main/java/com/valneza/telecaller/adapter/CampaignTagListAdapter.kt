/*
 * Shows a list of tag IDs as rows, each row displaying the tag's name and a coloured initials
 * badge. The adapter holds only the IDs and reads each tag's record from
 * DBEmailList.getEmailTagBasedID while building the row in getView.
 */
package com.valneza.telecaller.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valneza.telecaller.R
import com.valneza.telecaller.singleton.FromHtml
import com.valneza.telecaller.sqlitedb.DBEmailList
import com.valneza.telecaller.util.Utils

class CampaignTagListAdapter(
    private val context: Context,
    private val dataList: MutableList<String>
) : BaseAdapter() {


    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItem(position: Int): Any {
        return dataList[position]
    }

    override fun getItemId(position: Int): Long {
        // The row ID is the position, so IDs move whenever dataList is changed.
        return position.toLong()
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View? {
        // convertView is never used, so every call inflates a new row from tag_list_item_layout.
        val view: View = LayoutInflater.from(context).inflate(R.layout.tag_list_item_layout, parent, false)
        val tagName = view.findViewById<TextView>(R.id.txt_tag)
        val Initials_tag = view.findViewById<TextView>(R.id.txt_Initials_tag)
        val dbEmailList = DBEmailList.getInstance(context)
        // Each item is a tag ID rather than a display name; the name comes from the database
        // record looked up next.
        val tagId = getItem(position) as String
        val tagData: HashMap<String, String>? = dbEmailList.getEmailTagBasedID(tagId)
        // The row is filled only when the lookup returns a non-null, non-empty map; otherwise the
        // row keeps the text, colour and visibility set in the layout.
        if (tagData != null && tagData.size > 0) {
            tagName.text = FromHtml.getHtmlBoldUnderLine(
                tagData["name"], false,
                false
            )
            tagName.setTextColor(ContextCompat.getColor(context, R.color.Black))
            tagName.textSize = 14f
            Initials_tag.visibility = View.VISIBLE
            // The initials badge is built from the same "name" value shown as the row text.
            Utils.SetBackgroundColorOnInitials(context,Initials_tag, tagData["name"],false)

        }

        return view
    }

    private class ViewHolder(view: View) {
        val txtTag = view.findViewById<TextView>(R.id.txt_tag)
    }

}
