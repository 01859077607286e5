/*
 * Adapter that shows one cell per attendance status, with its count in the status colour and a
 * short label, and opens a detail screen for statuses that have a nonzero count. Each map supplies
 * default_count, color, label and default_count_query, and name is passed unchanged to the detail
 * screen.
 */
package com.valneza.telecaller.attendance

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.ToastMsgCustom

class CountCellViewForReport(private val mContext: Context, private val attendance_status: ArrayList<HashMap<String, String>>, private val name: String) : RecyclerView.Adapter<CountCellViewForReport.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)

    // inflates the cell layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.count_cell_view, parent, false)
        return ViewHolder(view)
    }

    // binds the data to the TextView in each cell
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A missing default_count counts as 0 and is shown blank. A present value must parse as an
        // integer, or parseInt throws during the bind.
        val count = if (attendance_status[position].containsKey("default_count")) attendance_status[position]["default_count"] else "0"
        val countValue = if (count != null) Integer.parseInt(count) else 0
        holder.count.text = if (attendance_status[position].containsKey("default_count")) attendance_status[position]["default_count"] else ""
        // color must be present and in a form Color.parseColor accepts, such as #RRGGBB; otherwise
        // the bind throws.
        holder.count.setTextColor(Color.parseColor(attendance_status[position]["color"]))
        val label = if (attendance_status[position].containsKey("label")) attendance_status[position]["label"] else ""
        if (label != null) {
            // Only the exact label Work From Home is shortened; any other label, including an
            // empty one, is shown as given.
            if (label == "Work From Home")
                holder.status.text = "WFH"
            else
                holder.status.text = label
        }
        // A zero or missing count shows a warning instead of opening a screen with nothing to
        // list. Otherwise the detail activity receives the status's query (empty if absent), name
        // and label.
        holder.mainLayout.setOnClickListener {
            if (countValue > 0) {
                val intent = Intent(mContext, AttendanceReportDetailView::class.java)
                intent.putExtra("default_count_query", if (attendance_status[position].containsKey("default_count_query")) attendance_status[position]["default_count_query"] else "")
                intent.putExtra("name", name)
                intent.putExtra("label", label)
                mContext.startActivity(intent)
            } else {
                ToastMsgCustom.ShowWarningMsg(mContext, mContext.getString(R.string.No_data_found))
            }
        }
    }

    // total number of cells
    override fun getItemCount(): Int {
        return attendance_status.size
    }


    // stores and recycles views as they are scrolled off screen
    class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mainLayout: LinearLayout = itemView.findViewById(R.id.mainLayout)
        var count: TextView = itemView.findViewById(R.id.count)
        var status: TextView = itemView.findViewById(R.id.status)

    }

}
