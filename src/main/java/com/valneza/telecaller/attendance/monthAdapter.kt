/*
 * Shows one row per month label, where the label at position p stands for month p+1, and marks the
 * chosen month with a rounded background and white text. Months after today's month are greyed
 * when the stored attendance year is the current year. The first chosen month comes from the
 * constructor and the year from the attendance-year preference, which is read again on each bind.
 * Tapping an allowed month stores it, redraws every row and passes the 1-based month number to the
 * registered OnItemClickListener.
 */
package com.valneza.telecaller.attendance

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valneza.telecaller.R
import com.valneza.telecaller.activity.MainActivity
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import java.util.Calendar
import java.util.TimeZone

class monthAdapter(private val context: Context, private val arraySpinner: ArrayList<String>, currentMonth: Int) : RecyclerView.Adapter<monthAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var listener: OnItemClickListener? = null
    /**
     * Holds the selected month number as it stood at the last bind, so a refused tap can put it
     * back.
     */
    private var highlightedPosition: Int = 0
    /**
     * This is a 1-based month (1 = January), compared against position + 1.
     */
    private var selectedMonth: Int = 0
    private var selectedYear: Int = 0
    private var myPreference: MySharedPreference

    init {
        this.selectedMonth = currentMonth
        this.myPreference = MySharedPreference.getInstance(context)
        this.selectedYear = myPreference.getDataInt(Constant.KEY_ATTENDANCE_YEAR);

    }
    interface OnItemClickListener {
        fun onItemClick(item: Int)
    }

    fun monthClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.month_adapter_cell, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = arraySpinner[position]

        val month = position + 1 // Position starts from 0, so adding 1

        if (month == selectedMonth) {
            holder.textView.setBackgroundResource(R.drawable.button_round) // Background for the selected item
        } else {
            holder.textView.setBackgroundResource(R.drawable.shape) // Default background
        }



        // Set text color based on current month and year
        val calendar = Calendar.getInstance(TimeZone.getDefault())
        val currentYear = calendar[Calendar.YEAR]
        val currentMonth = calendar[Calendar.MONTH] + 1 // January is represented by 0

         // The future-month test runs before the selected test, so a future month that is also
         // selected keeps grey text on the highlighted background.
         if (month > currentMonth && currentYear == selectedYear) {
            // Future month of the current year, show in grey
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.grey_500))
        }
        else if (month == selectedMonth) {
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.white))
        }
        else{
             // Default color
             holder.textView.setTextColor(ContextCompat.getColor(context, R.color.black))

        }

        // The year is read again from the preference on every bind, so the year checks in the
        // click handler below use the latest stored year.
        selectedYear= MainActivity.myPreference.getDataInt(Constant.KEY_ATTENDANCE_YEAR);

        highlightedPosition = selectedMonth
        holder.linearLayout.setOnClickListener {
            val selectedMonthPosition = position + 1

            // Example: today is May (5) and the stored year is this year; tapping month 3 selects
            // it and reports 3, while tapping month 7 falls through to the last branch and nothing
            // changes.
            if (selectedMonthPosition <= currentMonth && currentYear == selectedYear) {
                // Allow clicking only up to the current month
                selectedMonth = selectedMonthPosition
                notifyDataSetChanged() // Update RecyclerView to reflect highlight change
                holder.bind(selectedMonth, listener)
            }
            else if(currentYear != selectedYear){
                selectedMonth = selectedMonthPosition
                notifyDataSetChanged() // Update RecyclerView to reflect highlight change
                holder.bind(selectedMonth, listener)
            }


            else{
                selectedMonth = highlightedPosition
            }
        }
    }

    override fun getItemCount(): Int {
        return arraySpinner.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: TextView = itemView.findViewById(R.id.monthView)
        var linearLayout: CardView = itemView.findViewById(R.id.linearmain)

        fun bind(item: Int, listener: OnItemClickListener?) {
            // A listener must be registered through monthClickListener before an allowed month is
            // tapped, because this call asserts it is non-null.
            listener!!.onItemClick(item)
        }
    }
}
