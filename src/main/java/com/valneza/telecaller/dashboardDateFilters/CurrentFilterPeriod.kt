/*
 * Turns a named date filter key into start and end date strings, and maps filter and tab keys to
 * localized labels. getDate reads the date pattern from MySharedPreference and starts a Calendar
 * at the current time. It moves the Calendar to the period's first and last day and formats both
 * with that pattern. The title it stores uses the keys keyBasedTitle accepts, so that title can go
 * straight to keyBasedTitle for a label. Nothing is kept between calls.
 */
package com.valneza.telecaller.dashboardDateFilters

import android.app.Activity

import com.valneza.telecaller.R
import com.valneza.telecaller.singleton.MySharedPreference

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

object CurrentFilterPeriod {
    // get date
    @JvmStatic
    fun getDate(activity: Activity, filter: String?, dashboardType: String?): HashMap<String, String> {
        // The returned map always has title, start_date and end_date; a null or unrecognised
        // filter leaves today in both ends with title DATE_TODAY.
        val myPreference = MySharedPreference.getInstance(activity)
        // The !! throws if DATE_FORMAT was never stored; Locale.ENGLISH keeps month names and
        // digits fixed whatever the device language.
        val sdf = SimpleDateFormat(myPreference.getData("DATE_FORMAT")!!, Locale.ENGLISH)
        val cal = Calendar.getInstance()
        var startDate = sdf.format(cal.time)
        var endDate = sdf.format(cal.time)
        val dates = HashMap<String,String>()
        dates["title"] = "DATE_TODAY"

        if (filter != null) {
            when (filter) {
                "DATE_TODAY" -> {
                    dates["title"] = "DATE_TODAY"
                    //day
                    startDate = sdf.format(cal.time).toString() //start date of day
                    endDate = sdf.format(cal.time).toString() //end date of day
                }

                "DATE_THIS_WEEK" -> {
                    // Setting DAY_OF_WEEK to firstDayOfWeek moves to the start of the current week
                    // as the default locale defines it, and six more days give its end: on
                    // Wednesday the 10th with Sunday first, the range is the 7th to the 13th.
                    dates["title"] = "DATE_THIS_WEEK"
                    //week
                    cal[Calendar.DAY_OF_WEEK] = cal.firstDayOfWeek
                    startDate = sdf.format(cal.time).toString()
                    cal.add(Calendar.DATE, 6)
                    endDate = sdf.format(cal.time).toString()
                }
                "DATE_NEXT_WEEK" -> {
                    dates["title"] = "DATE_NEXT_WEEK"
                    //week
                    cal[Calendar.DAY_OF_WEEK] = cal.firstDayOfWeek
                    // The same week start moved seven days ahead, then six more for the end: if
                    // this week is the 7th to the 13th, next week is the 14th to the 20th.
                    cal.add(Calendar.DAY_OF_MONTH, 7)
                    startDate = sdf.format(cal.time)
                    cal.add(Calendar.DAY_OF_MONTH, 6)
                    endDate = sdf.format(cal.time)
                }
                "DATE_LAST_WEEK" -> {
                    dates["title"] = "DATE_LAST_WEEK"
                    //week
                    cal[Calendar.DAY_OF_WEEK] = cal.firstDayOfWeek
                    // Seven days back from this week's start: if this week begins on the 14th,
                    // last week is the 7th to the 13th.
                    cal.add(Calendar.DAY_OF_MONTH, -7)
                    startDate = sdf.format(cal.time)
                    cal.add(Calendar.DAY_OF_MONTH, 6)
                    endDate = sdf.format(cal.time)
                }

                "DATE_THIS_MONTH" -> {
                    // getActualMaximum gives the month's real last day, so February ends on the
                    // 28th or 29th and April on the 30th.
                    dates["title"] = "DATE_THIS_MONTH"
                    //month
                    cal[Calendar.DAY_OF_MONTH] = cal.getActualMinimum(Calendar.DAY_OF_MONTH)
                    startDate = sdf.format(cal.time)
                    cal[Calendar.DAY_OF_MONTH] = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
                    endDate = sdf.format(cal.time)
                }
                "DATE_NEXT_MONTH" -> {
                    // The month moves before the day is pinned, so Calendar.add clamping 31
                    // January to February's last day does no harm once the day is set to 1.
                    dates["title"] = "DATE_NEXT_MONTH"
                    //month
                    cal.add(Calendar.MONTH, 1)
                    cal[Calendar.DAY_OF_MONTH] = cal.getActualMinimum(Calendar.DAY_OF_MONTH)
                    startDate = sdf.format(cal.time)
                    cal[Calendar.DAY_OF_MONTH] = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
                    endDate = sdf.format(cal.time)
                }
                "DATE_LAST_MONTH" -> {
                    dates["title"] = "DATE_LAST_MONTH"
                    cal.add(Calendar.MONTH, -1)
                    cal[Calendar.DAY_OF_MONTH] = cal.getActualMinimum(Calendar.DAY_OF_MONTH)
                    startDate = sdf.format(cal.time)
                    cal[Calendar.DAY_OF_MONTH] = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
                    endDate = sdf.format(cal.time)
                }

                "DATE_THIS_QUARTER" -> {
                    dates["title"] = "DATE_THIS_QUARTER"
                    //Quarter
                    val currentMonth = cal[Calendar.MONTH]
                    // Months count from 0, so dividing by 3 and multiplying back gives the
                    // quarter's first month: August (7) gives 6, July, and two months on gives 1
                    // July to 30 September.
                    cal[Calendar.MONTH] = currentMonth / 3 * 3
                    cal[Calendar.DAY_OF_MONTH] = cal.getActualMinimum(Calendar.DAY_OF_MONTH)
                    startDate = sdf.format(cal.time)
                    cal.add(Calendar.MONTH, 2) //add 2 months to the first month of quarter
                    cal[Calendar.DAY_OF_MONTH] = cal.getActualMaximum(Calendar.DAY_OF_MONTH) //last day of month
                    endDate = sdf.format(cal.time)
                }
                "DATE_NEXT_QUARTER" ->{
                    dates["title"] = "DATE_NEXT_QUARTER"
                    //Quarter
                    val currentMonth2 = cal[Calendar.MONTH]
                    // From October to December this gives 12, which the default lenient Calendar
                    // rolls into January of the next year, so November yields 1 January to 31
                    // March of the following year.
                    cal[Calendar.MONTH] = currentMonth2 / 3 * 3 + 3
                    cal[Calendar.DAY_OF_MONTH] = cal.getActualMinimum(Calendar.DAY_OF_MONTH)
                    startDate = sdf.format(cal.time)
                    cal.add(Calendar.MONTH, 2) //add 2 months to the first month of quarter
                    cal[Calendar.DAY_OF_MONTH] = cal.getActualMaximum(Calendar.DAY_OF_MONTH) //last day of month
                    endDate = sdf.format(cal.time)
                }
                "DATE_LAST_QUARTER" -> {
                    dates["title"] = "DATE_LAST_QUARTER"
                    //Quarter
                    val currentMonth3 = cal[Calendar.MONTH]
                    // From January to March this gives -3, which the lenient Calendar treats as
                    // October of the previous year, so the range is 1 October to 31 December.
                    cal[Calendar.MONTH] = currentMonth3 / 3 * 3 - 3
                    cal[Calendar.DAY_OF_MONTH] = cal.getActualMinimum(Calendar.DAY_OF_MONTH)
                    startDate = sdf.format(cal.time)
                    cal.add(Calendar.MONTH, 2) //add 2 months to the first month of quarter
                    cal[Calendar.DAY_OF_MONTH] = cal.getActualMaximum(Calendar.DAY_OF_MONTH) //last day of month
                    endDate = sdf.format(cal.time)
                }

                "DATE_THIS_YEAR" -> {
                    // DAY_OF_YEAR runs from 1 to 365, or 366 in a leap year, so the two settings
                    // give 1 January and 31 December.
                    dates["title"] = "DATE_THIS_YEAR"
                    //Years
                    cal[Calendar.DAY_OF_YEAR] = cal.getActualMinimum(Calendar.DAY_OF_YEAR)
                    startDate = sdf.format(cal.time)
                    cal[Calendar.DAY_OF_YEAR] = cal.getActualMaximum(Calendar.DAY_OF_YEAR)
                    endDate = sdf.format(cal.time)
                }
                "DATE_NEXT_YEAR" -> {
                    dates["title"] = "DATE_NEXT_YEAR"
                    //Years
                    cal.add(Calendar.YEAR, 1)
                    cal[Calendar.DAY_OF_YEAR] = cal.getActualMinimum(Calendar.DAY_OF_YEAR)
                    startDate = sdf.format(cal.time)
                    cal[Calendar.DAY_OF_YEAR] = cal.getActualMaximum(Calendar.DAY_OF_YEAR)
                    endDate = sdf.format(cal.time)
                }
                "DATE_LAST_YEAR" -> {
                    dates["title"] = "DATE_LAST_YEAR"
                    //Years
                    cal.add(Calendar.YEAR, -1)
                    cal[Calendar.DAY_OF_YEAR] = cal.getActualMinimum(Calendar.DAY_OF_YEAR)
                    startDate = sdf.format(cal.time)
                    cal[Calendar.DAY_OF_YEAR] = cal.getActualMaximum(Calendar.DAY_OF_YEAR)
                    endDate = sdf.format(cal.time)
                }

                "DATE_CURRENT_FINANCIAL_YEAR" -> {
                    dates["title"] = "DATE_CURRENT_FINANCIAL_YEAR"
                    // The financial year runs April to March, so from January to March the current
                    // one began the April before. For 15 February 2024 the range is 1 April 2023
                    // to 31 March 2024; eleven months after April is March.
                    if (cal[Calendar.MONTH] <= Calendar.MARCH) {
                        cal.add(Calendar.YEAR, -1)
                    }
                    cal[Calendar.MONTH] = Calendar.APRIL
                    cal[Calendar.DAY_OF_MONTH] = cal.getActualMinimum(Calendar.DAY_OF_MONTH)
                    startDate = sdf.format(cal.time)
                    cal.add(Calendar.MONTH, 11)
                    cal[Calendar.DAY_OF_MONTH] = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
                    endDate = sdf.format(cal.time)
                }
                "DATE_NEXT_FINANCIAL_YEAR" -> {
                    dates["title"] = "DATE_NEXT_FINANCIAL_YEAR"
                    // From April on, the next financial year starts next April; before April it
                    // starts this April. 15 February 2024 gives 1 April 2024 to 31 March 2025, and
                    // 10 May 2024 gives 1 April 2025 to 31 March 2026.
                    if (cal[Calendar.MONTH] >= Calendar.APRIL) {
                        cal.add(Calendar.YEAR, 1)
                    }
                    cal[Calendar.MONTH] = Calendar.APRIL
                    cal[Calendar.DAY_OF_MONTH] = cal.getActualMinimum(Calendar.DAY_OF_MONTH)
                    startDate = sdf.format(cal.time)
                    cal.add(Calendar.MONTH, 11)
                    cal[Calendar.DAY_OF_MONTH] = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
                    endDate = sdf.format(cal.time)
                }
                "DATE_PREVIOUS_FINANCIAL_YEAR" -> {
                    dates["title"] = "DATE_PREVIOUS_FINANCIAL_YEAR"
                    if (cal[Calendar.MONTH] <= Calendar.MARCH) {
                        cal.add(Calendar.YEAR, -1)
                    }
                    // After finding the current financial year's start year, one more year back
                    // gives the previous one: 15 February 2024 yields 1 April 2022 to 31 March
                    // 2023.
                    cal.add(Calendar.YEAR, -1)
                    cal[Calendar.MONTH] = Calendar.APRIL
                    cal[Calendar.DAY_OF_MONTH] = cal.getActualMinimum(Calendar.DAY_OF_MONTH)
                    startDate = sdf.format(cal.time)
                    cal.add(Calendar.MONTH, 11)
                    cal[Calendar.DAY_OF_MONTH] = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
                    endDate = sdf.format(cal.time)
                }
                "DATE_YESTERDAY" -> {
                    dates["title"] = "DATE_YESTERDAY"
                    // Both ends are the same day, and add carries across month and year
                    // boundaries, so 1 March gives the last day of February.
                    cal.add(Calendar.DAY_OF_MONTH, -1)
                    startDate = sdf.format(cal.time).toString() //start date of day
                    endDate = sdf.format(cal.time).toString() //end date of day
                }
                "DATE_TOMORROW" -> {
                    dates["title"] = "DATE_TOMORROW"
                    cal.add(Calendar.DAY_OF_MONTH, 1)
                    startDate = sdf.format(cal.time).toString() //start date of day
                    endDate = sdf.format(cal.time).toString() //end date of day
                }

                "DATE_NEXT_7_DAYS" -> {
                    dates["title"] = "DATE_NEXT_7_DAYS"
                    cal.add(Calendar.DAY_OF_MONTH, 0) //start date is current date then end date forward;
                    startDate = sdf.format(cal.time).toString() //start date of day
                    // The end is seven days after today and today is included, so from the 10th
                    // the range is the 10th to the 17th.
                    cal.add(Calendar.DAY_OF_MONTH, 7)
                    endDate = sdf.format(cal.time).toString() //end date of day
                }
                "DATE_LAST_7_DAYS" -> {
                    dates["title"] = "DATE_LAST_7_DAYS"
                    cal.add(Calendar.DAY_OF_MONTH, 0) //end date is current date then first start date back;
                    endDate = sdf.format(cal.time).toString() //end date of day
                    // The end is today and the start six days earlier, so the 10th gives the 4th
                    // to the 10th, seven dates.
                    cal.add(Calendar.DAY_OF_MONTH, -6)
                    startDate = sdf.format(cal.time).toString() //start date of day
                }

                "DATE_NEXT_30_DAYS" -> {
                    dates["title"] = "DATE_NEXT_30_DAYS"
                    cal.add(Calendar.DAY_OF_MONTH, 0) //start date is current date then end date forward;
                    startDate = sdf.format(cal.time).toString() //start date of day
                    // Thirty days ahead of today: from the 1st of a 31-day month, the 1st to the
                    // 31st.
                    cal.add(Calendar.DAY_OF_MONTH, 30)
                    endDate = sdf.format(cal.time).toString() //end date of day
                }
                "DATE_LAST_30_DAYS" -> {
                    dates["title"] = "DATE_LAST_30_DAYS"
                    cal.add(Calendar.DAY_OF_MONTH, 0) //end date is current date then first start date back;
                    endDate = sdf.format(cal.time).toString() //end date of day
                    // Twenty-nine days back with today included gives thirty dates: on 30 April, 1
                    // April to 30 April.
                    cal.add(Calendar.DAY_OF_MONTH, -29)
                    startDate = sdf.format(cal.time).toString() //start date of day
                }

                "DATE_CUSTOM" -> {
                    dates["title"] = "DATE_CUSTOM"
                    val dateSp = MySharedPreference.getInstance(activity)
                    // Custom ranges are read from values saved per dashboard type and returned as
                    // stored, not formatted with sdf. A missing value throws through !!. A null or
                    // other dashboardType keeps today's dates under the DATE_CUSTOM title.
                    if (dashboardType != null) {
                        when (dashboardType) {
                            "Periodic" -> {
                                startDate = dateSp.getData("DATE_CUSTOM_START_DATE_PERIODIC")!!
                                endDate = dateSp.getData("DATE_CUSTOM_END_DATE_PERIODIC")!!
                            }
                            "Result" -> {
                                startDate = dateSp.getData("DATE_CUSTOM_START_DATE_RESULT")!!
                                endDate = dateSp.getData("DATE_CUSTOM_END_DATE_RESULT")!!
                            }
                            "Report" -> {
                                startDate = dateSp.getData("DATE_CUSTOM_START_DATE_ATTENDANCE_REPORT")!!
                                endDate = dateSp.getData("DATE_CUSTOM_END_DATE_ATTENDANCE_REPORT")!!
                            }
                        }
                    }
                }
            }
        }


        dates["start_date"] = startDate
        dates["end_date"] = endDate
        return dates
    }


    /**
     * Gives the localized label for a title key from getDate; DATE_TODAY has no branch of its own
     * and, like any unknown key, gets the today string.
     */
    fun keyBasedTitle(activity: Activity, key: String): String {
        return when (key) {
            "DATE_NEXT_QUARTER" -> {
                activity.resources.getString(R.string.next_quarter)
            }
            "DATE_THIS_QUARTER" -> {
                activity.resources.getString(R.string.this_quarter)
            }
            "DATE_CURRENT_FINANCIAL_YEAR" -> {
                activity.resources.getString(R.string.Financial_year)
            }
            "DATE_LAST_MONTH" -> {
                activity.resources.getString(R.string.last_month)
            }
            "DATE_NEXT_WEEK" -> {
                activity.resources.getString(R.string.next_week)
            }
            "DATE_NEXT_YEAR" -> {
                activity.resources.getString(R.string.next_year)
            }
            "DATE_NEXT_MONTH" -> {
                activity.resources.getString(R.string.next_month)
            }
            "DATE_LAST_30_DAYS" -> {
                activity.resources.getString(R.string.last_30_days)
            }
            "DATE_TOMORROW" -> {
                activity.resources.getString(R.string.tomorrow)
            }
            "DATE_LAST_WEEK" -> {
                activity.resources.getString(R.string.last_week)
            }
            "DATE_LAST_YEAR" -> {
                activity.resources.getString(R.string.last_year)
            }
            "DATE_PREVIOUS_FINANCIAL_YEAR" -> {
                activity.resources.getString(R.string.previous_financial_year)
            }
            "DATE_NEXT_FINANCIAL_YEAR" -> {
                activity.resources.getString(R.string.next_financial_year)
            }
            "DATE_THIS_MONTH" -> {
                activity.resources.getString(R.string.this_month)
            }
            "DATE_NEXT_30_DAYS" -> {
                activity.resources.getString(R.string.next_30_days)
            }
            "DATE_YESTERDAY" -> {
                activity.resources.getString(R.string.yesterday)
            }
            "DATE_NEXT_7_DAYS" -> {
                activity.resources.getString(R.string.next_7_days)
            }
            "DATE_CUSTOM" -> {
                activity.resources.getString(R.string.custom)
            }
            "DATE_LAST_QUARTER" -> {
                activity.resources.getString(R.string.last_quarter)
            }
            "DATE_LAST_7_DAYS" -> {
                activity.resources.getString(R.string.last_7_days)
            }
            "DATE_THIS_WEEK" -> {
                activity.resources.getString(R.string.this_week)
            }
            "DATE_THIS_YEAR" -> {
                activity.resources.getString(R.string.this_year)
            }
            else -> {
                activity.resources.getString(R.string.today)
            }
        }
    }

    /**
     * Gives the localized label for a tab key; an unknown key gets the same label as DAY.
     */
    fun keyBasedTitleTabBar(activity: Activity, key: String): String {
        return when (key) {
            "DAY" -> {
                activity.resources.getString(R.string.DAY)
            }
            "WEEK" -> {
                activity.resources.getString(R.string.WEEK)
            }
            "YEAR" -> {
                activity.resources.getString(R.string.YEAR)
            }
            "MONTH" -> {
                activity.resources.getString(R.string.MONTH)
            }
            "QUARTER" -> {
                activity.resources.getString(R.string.QUARTER)
            }
            "CUSTOM" -> {
                activity.resources.getString(R.string.CUSTOM)
            }
            else -> {
                activity.resources.getString(R.string.DAY)
            }
        }
    }
}
