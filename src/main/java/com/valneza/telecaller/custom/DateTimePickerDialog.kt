/*
 * Shows a dialog for picking a date and a 12-hour time, then writes the chosen value into the
 * EditText it was given. onCreate inflates the layout and calls configurePickers, which must run
 * before any picker value is set. It then seeds the pickers from the EditText's current text, or
 * from the current time if the text is empty or fails to parse. The AM/PM text views update
 * selectedPeriod, and the OK handler reads the pickers and that field to build the text.
 */
package com.valneza.telecaller.custom

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valneza.telecaller.R
import com.valneza.telecaller.singleton.MySharedPreference
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DateTimePickerDialog(
    private val context: Context,
    private val back_date: String,
    private val editText: EditText
) :
    Dialog(context) {
    /**
     * Starting minute that configurePickers puts on the minute picker before onCreate replaces it
     * with the parsed value; the OK handler uses a local of the same name instead.
     */
    private var minute = 0
    /**
     * Holds "AM" or "PM" and is appended to the time in the OK handler; both branches in onCreate
     * overwrite this default from the parsed time.
     */
    private var selectedPeriod = "PM"
    private lateinit var amTextView: TextView
    private lateinit var pmTextView: TextView
    private lateinit var myPreference: MySharedPreference

    private lateinit var containerDateTime: LinearLayout
    private lateinit var datePicker: DatePicker
    private lateinit var amPmPicker: NumberPicker
    private lateinit var hourPicker: NumberPicker
    private lateinit var minutePicker: NumberPicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_date_time_picker)

        containerDateTime = findViewById(R.id.containerDateTime)
        datePicker = findViewById(R.id.datePicker)
        amPmPicker = findViewById(R.id.amPmPicker)
        hourPicker = findViewById(R.id.tv_hour)
        minutePicker = findViewById(R.id.tv_minute)
        amTextView = findViewById(R.id.tv_am)
        pmTextView = findViewById(R.id.tv_pm)
        // Used only by the OK handler, to read the DATE_FORMAT pattern for the date part.
        myPreference = MySharedPreference.getInstance(context)

        // NumberPicker keeps its value inside minValue..maxValue, so the hour and minute ranges
        // must exist before values are assigned below.
        configurePickers()

        // Parse current value from EditText
        val calendar = Calendar.getInstance()
        val currentDateTime = editText.text.toString()
        // With empty text, or text that fails to parse below, the calendar keeps the current date
        // and time.
        if (currentDateTime.isNotEmpty()) {
            // This must match the text this field is expected to hold, "dd/MM/yyyy hh:mm a", with
            // the English AM/PM that OK writes.
            val dateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH)
            try {
                calendar.time = dateFormat.parse(currentDateTime)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        // No change listener is passed; the OK handler reads year, month and dayOfMonth straight
        // from the picker.
        datePicker.init(
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH],
            null
        )


        // When back_date is "1", dates before now cannot be picked
        if (back_date == "1") {
            datePicker.minDate = System.currentTimeMillis()
        }


        // Set the initial hour on the 12-hour picker, where midnight and noon are 12
        var initialHour = calendar[Calendar.HOUR].let { if (it == 0) 12 else it }
        // Check if the hour is in AM or PM
        if (calendar[Calendar.AM_PM] == Calendar.PM) {
            // The selected period gets black text on the shape drawable and the other gets white
            // text on button_shape; the click handlers below rely on this colour pairing.
            selectedPeriod = "PM"
            pmTextView.setTextColor(Color.BLACK)
            pmTextView.background = ContextCompat.getDrawable(context, R.drawable.shape)
            amTextView.setTextColor(Color.WHITE)
            amTextView.background =
                ContextCompat.getDrawable(context, R.drawable.button_shape)
        } else {
            selectedPeriod = "AM"
            pmTextView.setTextColor(Color.WHITE)
            pmTextView.background =
                ContextCompat.getDrawable(context, R.drawable.button_shape)
            amTextView.setTextColor(Color.BLACK)
            amTextView.background = ContextCompat.getDrawable(context, R.drawable.shape)
        }
        amTextView.setOnClickListener(View.OnClickListener {
            val amColor = amTextView.currentTextColor
            selectedPeriod = "AM"
            // White text means AM is not the highlighted option, so only then are the two views
            // swapped; selectedPeriod is set on every tap.
            if (amColor == Color.WHITE) {
                pmTextView.setTextColor(Color.WHITE)
                pmTextView.background =
                    ContextCompat.getDrawable(context, R.drawable.button_shape)
                amTextView.setTextColor(Color.BLACK)
                amTextView.background = ContextCompat.getDrawable(context, R.drawable.shape)
            }
        })
        pmTextView.setOnClickListener(View.OnClickListener {
            val pmColor = pmTextView.currentTextColor
            selectedPeriod = "PM"
            // Same rule as the AM handler, mirrored: a white PM label means it must become
            // highlighted.
            if (pmColor == Color.WHITE) {
                pmTextView.setTextColor(Color.BLACK)
                pmTextView.background = ContextCompat.getDrawable(context, R.drawable.shape)
                amTextView.setTextColor(Color.WHITE)
                amTextView.background =
                    ContextCompat.getDrawable(context, R.drawable.button_shape)
            }
        })

        // Example: a parsed 00:30 gives HOUR 0, shown as 12 with AM; a parsed 14:05 gives HOUR 2
        // with PM.
        hourPicker.value = initialHour
        minutePicker.value = calendar[Calendar.MINUTE]
        // AM maps to 0 and PM to 1; the OK handler takes the period from selectedPeriod, not from
        // this picker.
        amPmPicker.value = if (calendar[Calendar.AM_PM] == 0) 0 else 1

        val ok = findViewById<TextView>(R.id.ok)
        ok.setOnClickListener(View.OnClickListener {
            // Stays empty if the date fails to parse, leaving only the time in the EditText.
            var strChooseDate = ""
            val year = datePicker.year
            val month = datePicker.month
            val day = datePicker.dayOfMonth
            val hour = hourPicker.value
            val minute = minutePicker.value
            var formattedTime = ""

            val originalFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            val targetDateFormat = myPreference.getData("DATE_FORMAT")
            val targetFormat = SimpleDateFormat(targetDateFormat, Locale.ENGLISH)
            // DatePicker months start at 0, so month index 2 becomes "3"; single-digit parts such
            // as "3" or "7" still parse under yyyy-MM-dd.
            val date = "$year-${month + 1}-$day"
            try {
                val dateFormat = originalFormat.parse(date)
                strChooseDate = targetFormat.format(dateFormat)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // Example: hour 9, minute 5 and PM give "9:5:00 PM", which the hh:mm:ss a parse and
            // hh:mm a format turn into "09:05 PM".
            val time = "$hour:$minute:00 $selectedPeriod"
            try {
                val inputFormat = SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH) // Input time format
                val date = inputFormat.parse(time)
                val outputFormat = SimpleDateFormat("hh:mm a", Locale.ENGLISH) // Desired output format
                formattedTime = outputFormat.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // Update the EditText with the selected date and time
            editText.setText("$strChooseDate $formattedTime")
            // Closes the dialog only after the EditText has been updated.
            dismiss()
        })
        val cancel = findViewById<TextView>(R.id.cancel)
        // Cancel closes the dialog and leaves the EditText text as it was.
        cancel.setOnClickListener(View.OnClickListener { dismiss() })
    }

    /**
     * Sets the picker ranges to hours 1–12 and minutes 0–59, and gives the minutes two-digit
     * labels.
     */
    private fun configurePickers() {
        // Hour Picker
        hourPicker.minValue = 1
        hourPicker.maxValue = 12
        hourPicker.setFormatter { i -> String.format("%02d", i) } // Format as 2 digits

        // Minute Picker
        minutePicker.minValue = 0
        minutePicker.maxValue = 59
        // Holds exactly 60 labels, "00" to "59", one for each value from minValue 0 to maxValue
        // 59; NumberPicker shows these labels in place of the formatter output.
        var minuteValues = Array(60){
            DecimalFormat("00").format(it)
        }
        minutePicker.setDisplayedValues(minuteValues)
        minutePicker.value = minute
        minutePicker.setFormatter { i -> String.format("%02d", i) } // Format as 2 digits

    }

}
