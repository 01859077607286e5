/*
 * Formats chart values by flooring to a whole number, so 3.9 shows as "3" and -0.5 as "-1".
 */
package com.valneza.telecaller.attendance

import com.github.mikephil.charting.formatter.ValueFormatter
import kotlin.math.floor

class AttendanceDashboardSpinnerFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float) : String {
        return floor((value)).toInt().toString()
    }
}
