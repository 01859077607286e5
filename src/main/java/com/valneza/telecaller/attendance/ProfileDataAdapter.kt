/*
 * Binds a list of attendance records, each a map of field names to values, to the rows of a
 * RecyclerView table. For each row, onBindViewHolder derives date labels from created_at, passes
 * in_time and out_time through Utility.getTimeWithTimeZone, and turns working_hours into hours and
 * minutes. It then switches on attendance_status to choose which cells are shown, their weights
 * and their colours. The route picks how the date is laid out. inDateTime carries the in time from
 * the time section to the status switch within one bind.
 */
package com.valneza.telecaller.attendance

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valneza.telecaller.R
import com.valneza.telecaller.singleton.FromHtml
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Holds the record list and the route for its whole life; the adapter itself never changes the
 * list, so getItemCount and onBindViewHolder see whatever the caller's list holds at the time.
 */
class ProfileDataAdapter(var context: Context, linkedHashMapsData: ArrayList<LinkedHashMap<*, *>>, route: String) :
    RecyclerView.Adapter<ProfileDataAdapter.ViewHolder>() {

    private val linkedHashMapsData = linkedHashMapsData
    var inDateTime: String? = null
    /**
     * Compared with "profile" on each bind; any other value selects the date, month and year
     * layout.
     */
    private val route = route
    private val mInflater = LayoutInflater.from(context)

    /**
     * Every row inflates the same table_list_item layout, and the ViewHolder looks up its views
     * once here, not on each bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = mInflater.inflate(R.layout.table_list_item, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("SimpleDateFormat")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // If created_at does not parse as "yyyy-MM-dd HH:mm:ss" (an empty or missing value
        // included), ParseException skips the date, time and hours cells, and inDateTime stays
        // null. An "Absent" row then takes the layout for an absence with no in time.
        if (linkedHashMapsData.size > 0) {
            val maps = linkedHashMapsData[position]
            val created_at = getDataMap(maps, "created_at")
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            inDateTime = null
            try {
                val date: Date = simpleDateFormat.parse(created_at)
                val simpleDateFormat_day = SimpleDateFormat("EEE")
                val day = simpleDateFormat_day.format(date)
                val simpleDateFormat_date = SimpleDateFormat("dd")
                val date_day = simpleDateFormat_date.format(date)
                val simpleDateFormat_month = SimpleDateFormat("MMM")
                val month_day = simpleDateFormat_month.format(date)
                val simpleDateFormat_year = SimpleDateFormat("y")
                val year_day = simpleDateFormat_year.format(date)

                // Fetched inside the try so the date cells share the status colour; the status
                // section below fetches it again because it runs even after a parse failure.
                val attendanceViewColor = Utils.getAttendanceViewColor(getDataMap(maps, "attendance_status"))

                // With "profile", the Date and day cells show the day of month and weekday and the
                // sub layout is hidden. Any other route hides Date and fills the sub layout
                // instead.
                if (route.equals("profile")) {
                    setTextWithCustomColor(attendanceViewColor, date_day, holder.Date)
                    setTextWithCustomColor(attendanceViewColor, day, holder.day)
                    holder.subll.visibility = View.GONE
                } else {
                    holder.Date.visibility = View.GONE
                    holder.subll.visibility = View.VISIBLE
                    setTextWithCustomColor(attendanceViewColor, date_day, holder.dateinsubll)
                    // On this route the day cell carries the year, not the weekday.
                    setTextWithCustomColor(attendanceViewColor, year_day, holder.day)
                    setTextWithCustomColor(attendanceViewColor, month_day, holder.moninsubll)
                }

                val crm_in_time = Utility.getTimeWithTimeZone(
                    context, getDataMap(maps, "in_time"),
                    "yyyy-MM-dd HH:mm:ss", "CRM_TIME_FORMAT", "UTC", "LOGIN_TIMEZONE"
                )
                // This is kept in a property, not a local, so that the Absent branch below can
                // tell an absence with a recorded in time from one without. It is cleared at the
                // start of each bind, so it only holds the in time of the row being bound.
                inDateTime = crm_in_time
                holder.`in`.text = crm_in_time

                var crm_out_time = getDataMap(maps, "out_time")
                // An empty out time is shown as empty and never reaches the converter, so a record
                // with no recorded out time leaves that cell blank.
                if (crm_out_time.isNotEmpty()) {
                    crm_out_time = Utility.getTimeWithTimeZone(
                        context, crm_out_time,
                        "yyyy-MM-dd HH:mm:ss", "CRM_TIME_FORMAT", "UTC", "LOGIN_TIMEZONE"
                    )
                }
                holder.out.text = crm_out_time

                var working_hours = getDataMap(maps, "working_hours")
                // Non-empty values are reformatted as whole hours and minutes; an empty value is
                // shown as empty. formattedDuration throws if the value has fewer than three
                // characters or is not an integer once they are dropped; such values show as empty.
                if (working_hours != "")
                    working_hours = try {
                        formattedDuration(working_hours)
                    } catch (e: NumberFormatException) {
                        ""
                    } catch (e: IndexOutOfBoundsException) {
                        ""
                    }
                holder.hour.text = working_hours
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // Computed outside the try so the status cell and the status branches work even when
            // the date section was skipped.
            val attendance_status = getDataMap(maps, "attendance_status")
            // The status key is mapped to its display text, which the Absent, HO, Leave and
            // Week_Off branches put into the out cell; the status cell gets its initials.
            val dom_value = Utils.GetValueBasedOnDomKeyWithOption(context, "attendance_status", attendance_status)
            val statusInitial = Utils.getInitials(dom_value, context)

            val attendanceViewColor = Utils.getAttendanceViewColor(attendance_status)
            setTextWithCustomColor(attendanceViewColor, statusInitial, holder.status)
            val params: LinearLayout.LayoutParams
            val params1: LinearLayout.LayoutParams
            // Matching is by exact string, so a status such as "absent" with different case falls
            // to the full row in the else branch.
            when (attendance_status) {
                "Absent" -> if (!inDateTime.isNullOrEmpty()) {
                    holder.`in`.visibility = View.VISIBLE
                    holder.out.visibility = View.VISIBLE
                    holder.status.visibility = View.VISIBLE
                    holder.hour.visibility = View.VISIBLE

                    params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1.0f
                    )
                    params1 = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1.0f
                    )
                    // setMargins takes pixels, so these margins do not scale with screen density.
                    params1.setMargins(6, 0, 12, 0)
                    holder.DateView.layoutParams = params1
                    holder.`in`.layoutParams = params
                    holder.out.layoutParams = params
                    holder.hour.layoutParams = params
                    holder.status.layoutParams = params

                    holder.out.textSize = 12.0f
                    holder.out.setBackgroundColor(
                        ContextCompat.getColor(context, R.color.default_fill_color)
                    )
                } else {
                    // An absence with no in time hides the in, hours and status cells and widens
                    // the out cell to show the status text.
                    holder.out.gravity = Gravity.CENTER
                    holder.`in`.visibility = View.GONE
                    holder.hour.visibility = View.GONE
                    holder.status.visibility = View.GONE
                    holder.DateView.visibility = View.VISIBLE
                    holder.linearLayout.visibility = View.VISIBLE

                    holder.out.textSize = 14.0f

                    params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1.0f
                    )
                    // The date block gets weight 4 against 1 for the out cell, unlike the 1 and 1
                    // of the full row, which changes how the row is split between them.
                    params1 = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 4.0f
                    )
                    params1.setMargins(6, 0, 12, 0)
                    holder.out.layoutParams = params
                    holder.DateView.layoutParams = params1

                    holder.out.setBackgroundColor(
                        ContextCompat.getColor(context, R.color.quantum_cyan50)
                    )
                    // The out cell now shows the status display text in place of an out time,
                    // coloured like the rest of the row.
                    setTextWithCustomColor(attendanceViewColor, dom_value, holder.out)
                }
                "HO", "Leave" -> {
                    // Holiday and leave rows share the single wide status cell layout of an
                    // absence with no in time.
                    holder.DateView.visibility = View.VISIBLE
                    holder.out.gravity = Gravity.CENTER
                    holder.`in`.visibility = View.GONE
                    holder.hour.visibility = View.GONE
                    holder.status.visibility = View.GONE
                    holder.linearLayout.visibility = View.VISIBLE

                    params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1.0f
                    )
                    params1 = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 4.0f
                    )
                    params1.setMargins(6, 0, 12, 0)
                    holder.out.layoutParams = params
                    holder.DateView.layoutParams = params1

                    holder.out.textSize = 14.0f
                    holder.out.setBackgroundColor(
                        ContextCompat.getColor(context, R.color.quantum_cyan50)
                    )
                    setTextWithCustomColor(attendanceViewColor, dom_value, holder.out)
                }
                "Week_Off" -> {
                    holder.DateView.visibility = View.VISIBLE
                    holder.out.gravity = Gravity.CENTER
                    holder.`in`.visibility = View.GONE
                    holder.hour.visibility = View.GONE
                    holder.status.visibility = View.GONE

                    params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1.0f
                    )
                    params1 = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 4.0f
                    )
                    params1.setMargins(6, 0, 12, 0)
                    holder.out.layoutParams = params
                    holder.DateView.layoutParams = params1

                    // Week off rows differ from HO and Leave only in using the holiday colour for
                    // the out cell.
                    holder.out
                        .setBackgroundColor(ContextCompat.getColor(context, R.color.holiday))
                    holder.out.textSize = 14.0f
                    setTextWithCustomColor(attendanceViewColor, dom_value, holder.out)

                }
                // "Present" and any other status show the full row
                else -> {
                    // Restores all cells that the narrow branches may have hidden on a reused
                    // holder, and resets both backgrounds to the default fill colour.
                    params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1.0f
                    )
                    params1 = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1.0f
                    )
                    params1.setMargins(6, 0, 12, 0)

                    holder.out.textSize = 12.0f
                    holder.DateView.layoutParams = params1
                    holder.`in`.layoutParams = params
                    holder.out.layoutParams = params
                    holder.hour.layoutParams = params
                    holder.status.layoutParams = params
                    holder.`in`.visibility = View.VISIBLE
                    holder.hour.visibility = View.VISIBLE
                    holder.status.visibility = View.VISIBLE
                    holder.out.textSize = 12.0f
                    holder.DateView.visibility = View.VISIBLE
                    holder.out.setBackgroundColor(
                        ContextCompat.getColor(context, R.color.default_fill_color)
                    )
                    holder.linearLayout
                        .setBackgroundColor(
                            ContextCompat.getColor(context, R.color.default_fill_color)
                        )
                    // Repeats the earlier status call, so the status cell holds the initials
                    // whichever branch ran.
                    setTextWithCustomColor(attendanceViewColor, statusInitial, holder.status)
                }
            }
        }
    }

    /**
     * The text is wrapped by FromHtml.getTextColoredSpanned with the colour string, so both the
     * text and the colour pass through that helper, not TextView's own text colour.
     */
    private fun setTextWithCustomColor(color: String?, txt: String?, textView: TextView) {
        textView.text = FromHtml.getTextColoredSpanned(txt, color)
    }

    /**
     * Returns "" for a null or empty map or a missing key. A key mapped to null gives the string
     * "null" through Kotlin's nullable toString, which is not empty and so passes the emptiness
     * checks in onBindViewHolder.
     */
    private fun getDataMap(hashMap: LinkedHashMap<*, *>?, key: String): String {
        var attendanceStatus = ""
        if (hashMap != null && hashMap.size > 0) {
            if (hashMap.containsKey(key)) {
                attendanceStatus = hashMap[key].toString()
            }
        }
        return attendanceStatus
    }


    // Drops the last three characters and formats the remaining minutes as "h m"
    private fun formattedDuration(durationSeconds: String): String {
        // For "150000", dropping three characters leaves "150", which gives 150 / 60 = 2 and 150 %
        // 60 = 30, so "2 h 30 m". A string of fewer than three characters makes the end index
        // negative and substring throws.
        val originalString = durationSeconds.substring(0, durationSeconds.length - 3)
        return ((originalString.toInt() / 60).toString() +
                " h " + (originalString.toInt() % 60)) +
                " m"
    }


    override fun getItemCount(): Int {
        // Zero records give zero rows, so onBindViewHolder is never called with an empty list.
        return linkedHashMapsData.size
    }

    /**
     * Holds direct references to every cell so onBindViewHolder can change text, visibility and
     * layout params without looking views up again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var Date: TextView = itemView.findViewById(R.id.Date)
        var day: TextView = itemView.findViewById(R.id.day)
        /**
         * Backticks are needed because in is a Kotlin keyword, both for the property and for the
         * generated id.
         */
        var `in`: TextView = itemView.findViewById(R.id.`in`)
        var out: TextView = itemView.findViewById(R.id.out)
        var hour: TextView = itemView.findViewById(R.id.hour)
        var status: TextView = itemView.findViewById(R.id.status)
        var linearLayout: LinearLayout = itemView.findViewById(R.id.linearLayout1)
        var linearLayoutMain: LinearLayout = itemView.findViewById(R.id.linearLayout)
        var DateView: LinearLayout = itemView.findViewById(R.id.DateView)
        var subll: LinearLayout = itemView.findViewById(R.id.subll)
        var dateinsubll: TextView = itemView.findViewById(R.id.dateinsubll)
        var moninsubll: TextView = itemView.findViewById(R.id.moninsubll)
    }
}
