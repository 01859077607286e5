/*
 * Draws a six-week month grid in which each cell shows a day number and, where a record falls on
 * that day, a coloured attendance code, and reports the chosen day's record to a listener. A
 * caller passes updateCalendar the month's records, a zero-based month and a year. It fills 42
 * dates starting on a Sunday and installs a fresh CalendarAdapter in a seven-column grid. The
 * adapter matches cells to records by the day of month parsed from created_at, styles today,
 * selects the last record's day once and answers taps. State shared across binds lives in
 * currentSelectedCalendar, todayCalendar, monthFirstDateDataDisplayed and the adapter's
 * previousView.
 */
package com.valneza.telecaller.attendance

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valneza.telecaller.R
import com.valneza.telecaller.singleton.FromHtml
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class CalendarView : LinearLayout {

    /**
     * Grid of day cells, looked up once after inflation; updateCalendar dereferences it with !!,
     * so it relies on a constructor having run initControl first.
     */
    private var recyclerCalendarView: RecyclerView? = null

    /**
     * First day of the month last passed to updateCalendar; every bind reads its month, year and
     * month length to decide which cells belong to the shown month.
     */
    private val currentSelectedCalendar: Calendar = Calendar.getInstance()
    /**
     * Reset to the current time at every bind, then read by refreshGrid to keep the selection
     * border off today's cell.
     */
    private val todayCalendar: Calendar = Calendar.getInstance()
    /**
     * Becomes true once the last record's day has been sent to the listener. It is only ever set
     * to true, so this automatic selection happens at most once per CalendarView instance, even
     * across later updateCalendar calls.
     */
    private var monthFirstDateDataDisplayed: Boolean =false

    /**
     * Callback for the chosen day; it receives a list that wraps the single record found for that
     * day.
     */
    interface GetSelectedDay {
        fun getSelectedDayData(linkedHashMap: ArrayList<LinkedHashMap<*, *>>)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initControl(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initControl(context)
    }

    constructor(context: Context, dateFormat: String) : super(context) {
        initControl(context)
    }

    private fun initControl(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.calendar_view, this)
        assignUiElements()
    }

    private fun assignUiElements() {
        recyclerCalendarView = findViewById(R.id.calendar_grid)
    }

    /**
     * Rebuilds the grid for selectedMonth of selectedYear, where selectedMonth is zero-based as
     * Calendar expects. The records go to a new adapter unchanged. With a null listener, neither
     * the initial selection nor taps do anything.
     */
    fun updateCalendar(linkedHashMapsData: ArrayList<LinkedHashMap<*, *>>?, selectedMonth: Int, selectedYear: Int, selectedDayInterface: GetSelectedDay?) {
        var currentDate: Calendar
        val cells = ArrayList<Date>()
        currentSelectedCalendar.set(selectedYear, selectedMonth, 1)
        currentDate = Calendar.getInstance()
        currentDate.set(Calendar.MONTH, selectedMonth)
        currentDate.set(Calendar.YEAR, selectedYear)
        currentDate.set(Calendar.DAY_OF_MONTH, 1)
        var number: Int
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. For example, a 1st that falls on a
        // Wednesday gives 4, so the next step goes back 3 days to the Sunday before it.
        number = currentDate.get(Calendar.DAY_OF_WEEK)
        // start the grid on the first day of the week containing the 1st of the month
        currentDate.add(Calendar.DAY_OF_MONTH, -(number - 1))
        // 42 cells are six full weeks, which always fits at most 6 leading days plus 31 days; the
        // remaining cells come from the next month.
        while (cells.size < DAYS_COUNT) {
            cells.add(currentDate.time)
            currentDate.add(Calendar.DAY_OF_MONTH, 1)
        }

        recyclerCalendarView!!.setHasFixedSize(true)
        // Seven columns match the Sunday-first dates, so each row is one week.
        val mLayoutManager = GridLayoutManager(context, 7)
        recyclerCalendarView!!.layoutManager = mLayoutManager
        val adapter = CalendarAdapter(context, cells, linkedHashMapsData, selectedDayInterface)
        recyclerCalendarView!!.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * Greys the day number when no record matches the day and otherwise leaves the black set
     * earlier in the bind. getHashMap returns an empty map rather than null when nothing matches,
     * so the size check is what decides.
     */
    private fun setDayColor(linkedHashMapsData: ArrayList<LinkedHashMap<*, *>>?, txtSelectedDay: TextView, currentDay: Int) {
        var hashmap: LinkedHashMap<*, *>?
        hashmap = if (linkedHashMapsData == null) null else getHashMap(linkedHashMapsData, currentDay)
        if (hashmap == null || hashmap.size == 0) {
            txtSelectedDay.setTextColor(resources.getColor(R.color.grey_500))
        }
    }

    /**
     * Writes the coloured attendance code for the day's record into txtAttendance; a day without a
     * record keeps whatever text the cell layout holds. Today uses white so it stands out on
     * month_bg, while other days take their colour from the stored status. Any exception is
     * printed and the cell is left as it is.
     */
    private fun setAttendanceColor(linkedHashMapsData: ArrayList<LinkedHashMap<*, *>>?, currentDay: Int, txtAttendance: TextView, isToday: Boolean) {
        try {
            var hashmap: LinkedHashMap<*, *>?
            var colorCode: String

            if (linkedHashMapsData != null) {
                hashmap = getHashMap(linkedHashMapsData, currentDay)
                if (hashmap != null && hashmap.size > 0) {
                    val attendanceStatus = Utils.getInitials(Utils.GetValueBasedOnDomKeyWithOption(context, "attendance_status", hashmap["attendance_status"].toString()), context)
                    colorCode = "#ffffff"
                    if (!isToday) {
                        colorCode = Utils.getAttendanceViewColor(hashmap["attendance_status"].toString())
                    }
                    txtAttendance.text = FromHtml.getTextColoredSpanned(attendanceStatus, colorCode)
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Adapter to render date cells for the calendar.
     */
    private inner class CalendarAdapter internal constructor(
            context: Context,
            private val days: ArrayList<Date>,
            private val linkedHashMapsData: ArrayList<LinkedHashMap<*, *>>?,
            private val getSelectedDay: GetSelectedDay?) : RecyclerView.Adapter<CalendarAdapter.viewHolder>() {
        /**
         * Last non-today cell given the selection border, kept so refreshGrid can clear it when
         * another day is picked.
         */
        private var previousView: View? = null
        val myPreference: MySharedPreference

        init {
            myPreference = MySharedPreference.getInstance(context)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): viewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.control_calendar_day, parent, false)
            return viewHolder(view)
        }

        /**
         * Sorts each cell into one of three cases: today (only when the shown month is the current
         * month), another day of the shown month, or a padding day from a neighbouring month.
         */
        override fun onBindViewHolder(holder: viewHolder, position: Int) {
            val date = days[position]
            if (position < DAYS_COUNT) {

                val gridCal: Calendar = Calendar.getInstance()
                gridCal.time = date
                val currentDate = Date()
                // Refreshed on each bind, so cells bound later compare against the clock at that
                // moment.
                todayCalendar.time = currentDate
                val gridCalDay = gridCal.get(Calendar.DAY_OF_MONTH)
                val gridCalMonth = gridCal.get(Calendar.MONTH) + 1
                val gridCalYear = gridCal.get(Calendar.YEAR)
                var gridCalMaxDay = gridCal.getActualMaximum(Calendar.DAY_OF_MONTH)
                val currentCalDay = todayCalendar.get(Calendar.DAY_OF_MONTH)
                val currentCalMonth = todayCalendar.get(Calendar.MONTH) + 1
                val currentCalYear = todayCalendar.get(Calendar.YEAR)
                var currentCalMaxDay = todayCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                val selectedCalMonth = currentSelectedCalendar.get(Calendar.MONTH) + 1
                val selectedCalYear = currentSelectedCalendar.get(Calendar.YEAR)
                val selectedCalDay = currentSelectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                holder.txtCalendarDay.setTextColor(Color.BLACK)

                // Beyond day, month and year matching the clock, the shown month must also be the
                // current one. Otherwise today would be styled when it appears as padding in a
                // neighbouring month's grid.
                if (gridCalDay == currentCalDay && gridCalMonth == currentCalMonth && selectedCalMonth == currentCalMonth && gridCalYear == currentCalYear
                    && selectedCalYear == currentCalYear && gridCalMaxDay == currentCalMaxDay) {
                    holder.txtCalendarDay.text = FromHtml.getHtmlBoldUnderLine(gridCalDay.toString(), true, false)
                    setAttendanceColor(linkedHashMapsData, gridCalDay, holder.txtAttendance, true)
                    holder.txtCalendarDay.setTextColor(resources.getColor(R.color.white))
                    holder.txtAttendance.setTextColor(resources.getColor(R.color.white))
                    holder.selectedDayLayout.setBackgroundResource(R.drawable.month_bg)
                    holder.selectedDayLayout.isEnabled = true
                    // Today's record, if there is one, goes to the listener as soon as its cell
                    // binds.
                    setDateAndRefreshCalendarView(gridCalDay, position, gridCalDay, gridCalMonth, gridCalYear, holder.selectedDayLayout)

                } else if (gridCalMonth == selectedCalMonth && gridCalYear == selectedCalYear) {
                    setAttendanceColor(linkedHashMapsData, gridCalDay, holder.txtAttendance, false)
                    setDayColor(linkedHashMapsData, holder.txtCalendarDay, gridCalDay)
                    holder.txtCalendarDay.text = gridCalDay.toString()
                    holder.selectedDayLayout.isEnabled = true
                    // Day of month of the last record in list order, or 0 when the list is null or
                    // empty; 0 never equals a grid day, so nothing is selected automatically then.
                    val lastDay = getCurrentDateInHashmap(linkedHashMapsData, (linkedHashMapsData?.size ?: 0) - 1)
                    if (monthFirstDateDataDisplayed == false) {
                        if (lastDay == gridCalDay) {
                            setDateAndRefreshCalendarView(lastDay, position, gridCalDay, gridCalMonth, gridCalYear, holder.selectedDayLayout)
                            monthFirstDateDataDisplayed = true
                        }
                    }
                } else {
                    // Padding days are disabled and get neither a day number nor an attendance
                    // code in this branch.
                    holder.selectedDayLayout.isEnabled = false
                    holder.txtCalendarDay.isEnabled = false
                }

                // The tapped day is read back from the cell text and must lie between 1 and the
                // shown month's length. Text that fails to parse throws inside the try and is
                // caught, so nothing is selected.
                holder.selectedDayLayout.setOnClickListener {
                    try {
                        val clickedDateString = holder.txtCalendarDay.text.toString().trim { it <= ' ' }
                        val clickedDateInInt = Integer.parseInt(clickedDateString)
                        if (clickedDateInInt >= 1 && clickedDateInInt <= selectedCalDay) {
                            setDateAndRefreshCalendarView(clickedDateInInt, position, clickedDateInInt, gridCalMonth, gridCalYear, holder.selectedDayLayout)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return days.size
        }

        /**
         * Sends the record for currentDay to the listener and then moves the highlight. Nothing
         * happens when the list is empty, no record has that day, the listener is null or position
         * is -1. currentDay picks the record; the other date values only decide how refreshGrid
         * highlights the cell.
         */
        private fun setDateAndRefreshCalendarView(currentDay: Int, position: Int, gridCalDay: Int, gridCalMonth: Int, gridCalYear: Int, selectedDayLayout: LinearLayout) {

            if (linkedHashMapsData != null && linkedHashMapsData.size > 0) {
                val hashmap = getHashMap(linkedHashMapsData, currentDay)
                if (hashmap != null && hashmap.size > 0) {
                    if (this.getSelectedDay != null && position != -1) {
                        val linkedHashMap: ArrayList<LinkedHashMap<*, *>> = ProfileCalendarViewFragment.addLinkHashToArrayList(hashmap)
                        this.getSelectedDay.getSelectedDayData(linkedHashMap)
                        refreshGrid(gridCalDay, gridCalMonth, gridCalYear, selectedDayLayout)
                    }

                }
            }
        }

        /**
         * Clears the border from the previously highlighted cell, then borders the new one unless
         * it is today. Today keeps its month_bg background and is never stored in previousView.
         * Alpha 130 out of 255 makes the border roughly half opaque.
         */
        private fun refreshGrid(gridCalDay: Int, gridCalMonth: Int, gridCalYear: Int, selectedDayLayout: LinearLayout) {
            if (previousView != null) {
                previousView!!.background = null
            }
            if (gridCalDay != todayCalendar.get(Calendar.DAY_OF_MONTH) || gridCalMonth != todayCalendar.get(Calendar.MONTH) + 1 || gridCalYear != todayCalendar.get(Calendar.YEAR)) {
                previousView = selectedDayLayout
                selectedDayLayout.setBackgroundResource(R.drawable.calendar_day_border)
                selectedDayLayout.background.alpha = 130
            }
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Each position gets its own view type, so a holder is never reused for a different date,
         * and text or enabled state set for one cell cannot carry over to another.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        inner class viewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtCalendarDay: TextView
            var txtAttendance: TextView
            var selectedDayLayout: LinearLayout

            init {
                txtCalendarDay = itemView.findViewById(R.id.txt_calendar_day)
                txtAttendance = itemView.findViewById(R.id.txt_attendance)
                selectedDayLayout = itemView.findViewById(R.id.calendar_day_layout)
            }
        }
    }

    companion object {
        /**
         * Six weeks of seven days, filling the seven-column grid exactly.
         */
        private const val DAYS_COUNT = 42

        /**
         * Linear scan that returns the first record whose created_at falls on day-of-month
         * currentDay, or a new empty map when none does. Only the day is compared, so records from
         * the 5th of two different months both match 5, and the earlier one in the list wins. The
         * list must not be null; the callers check this before calling.
         */
        fun getHashMap(linkedHashMapsData: ArrayList<LinkedHashMap<*, *>>?, currentDay: Int): LinkedHashMap<*, *> {
            val emptyHashMap = LinkedHashMap<Any, Any>()
            val size = linkedHashMapsData!!.size
            for (i in 0 until size) {
                try {
                    val day = getCurrentDateInHashmap(linkedHashMapsData, i)
                    if (day == currentDay) {
                        return linkedHashMapsData[i]
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return emptyHashMap
        }

        /**
         * Parses created_at at index with the pattern yyyy-MM-dd HH:mm:ss and returns its day as
         * an int; for example, a value ending in -07 09:30:00 yields 7. It returns 0 for a null or
         * empty list, an empty record, or text that fails to parse. Parsing and formatting both
         * use the default time zone, so the day is not shifted.
         */
        private fun getCurrentDateInHashmap(linkedHashMapsData: ArrayList<LinkedHashMap<*, *>>?, index: Int): Int {
            var day = 0
            var dateString: String?
            var date: Date
            var formatter: SimpleDateFormat
            try {
                // The size check runs before indexing, so an index of -1 from an empty list is
                // never used.
                if (linkedHashMapsData != null && linkedHashMapsData.size > 0 && !linkedHashMapsData[index].isEmpty()) {
                    dateString = linkedHashMapsData[index]["created_at"].toString()
                    formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    date = formatter.parse(dateString)
                    day = Integer.parseInt(SimpleDateFormat("dd").format(date))
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return day
        }
    }
}
