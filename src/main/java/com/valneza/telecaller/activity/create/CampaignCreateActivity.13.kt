package com.valneza.telecaller.activity.create

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.valneza.telecaller.R
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utility
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import com.mikepenz.iconics.view.IconicsTextView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CampaignCreateActivity : AppCompatActivity() {
    private lateinit var sub_title2: TextView
    lateinit var myPreference: MySharedPreference

    internal lateinit var test_camp: ExtendedFloatingActionButton
    internal val intervalText: String
    internal val intervalDatetime: String
    internal val intervalDate: String
    private val domIntervalNoOfDay: String
    private val domIntervalDatetime: String
    private val domIntervalDate: String

    private var allTemplateData: List<Map<String, String>> = emptyList()
    private fun intervalDataSet(
        intervalData: List<String>,
        relativeLayout: RelativeLayout
    ) {
        // Element 0 is the interval type and element 1 its value; a missing type or value falls
        // back to an empty string, so no branch below matches an empty type unless one of the type
        // strings is itself empty.
        val intervalType: String = if (intervalData.isEmpty()) {
            ""
        } else {
            intervalData[0]
        }
        var intervalDay = ""
        if (intervalData.size > 1) {
            intervalDay = intervalData[1]
        }

        //1 Text Interval Type
        if (intervalType == domIntervalNoOfDay || intervalType == intervalText) {
            val domainInterval = relativeLayout.findViewById<TextInputLayout>(R.id.interval)
            val edt_interval = domainInterval.editText
            edt_interval!!.setText(intervalDay)

        } else if (intervalType == domIntervalDate || intervalType == intervalDate) {
            val fullDate = intervalDay
            val txt_Date = relativeLayout.findViewById<TextInputLayout>(R.id.txt_date)
            val edt_Date = txt_Date.editText
            var more_date = fullDate
            // Stored dates are "yyyy-MM-dd" and are shown in the CRM date format.
            more_date =
                Utility.getDate(this, more_date, "yyyy-MM-dd", "CRM_DATE_FORMAT")
            edt_Date!!.setText(more_date)

        } else if (intervalType == domIntervalDatetime || intervalType == intervalDatetime) {

            val txt_Date = relativeLayout.findViewById<TextInputLayout>(R.id.txt_edt_date)
            val txt_Time = relativeLayout.findViewById<TextInputLayout>(R.id.txt_edt_time)
            val edt_Date = txt_Date.editText!!
            val edt_Time = txt_Time.editText!!

            try {
                val more_DateSFD =
                    SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH)
                val more_TimeSFD =
                    SimpleDateFormat(myPreference.getData("TIME_FORMAT"), Locale.ENGLISH)

                val crmDateTime = myPreference.getData("DATE_FORMAT") +
                        " " + myPreference.getData("TIME_FORMAT")
                val sdf = SimpleDateFormat(crmDateTime, Locale.ENGLISH)

                // Parses the stored value as "yyyy-MM-dd HH:mm:ss", e.g. "2024-03-05 14:30:00";
                // any other shape throws ParseException and both fields are left unchanged.
                val sdfOri = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val cal = Calendar.getInstance()
                val date = sdfOri.parse(intervalDay)
                cal.time = date
                // Converts the stored time from UTC to the login timezone in the CRM date-time
                // format, then parses it back with the same date and time preference pattern so
                // the parts can be formatted separately.
                cal.time = sdf.parse(
                    Utility.getDateTime(
                        this,
                        sdfOri.format(cal.time),
                        "yyyy-MM-dd HH:mm:ss",
                        "CRM_DATETIME_FORMAT",
                        "UTC",
                        "LOGIN_TIMEZONE",
                        ""
                    )
                )
                val formatted_more_date = more_DateSFD.format(cal.time)
                val formatted_more_time = more_TimeSFD.format(cal.time)
                // The date field gets both date and time joined by a space, while the time field
                // gets only the time.
                edt_Date.setText("$formatted_more_date $formatted_more_time")
                edt_Time.setText(formatted_more_time)

            } catch (e: ParseException){
                e.printStackTrace()
            }
        }
    }
    /**
     * Returns the first entry whose "id" equals template_id, and an empty map when nothing
     * matches, so callers never get null in practice despite the nullable return type.
     */
    private fun getReturnTemplateName(template_id: String): Map<String, String>? {
        if (!allTemplateData.isEmpty()) {
            val dataList = allTemplateData.size
            for (i in 0 until dataList) {
                val data = allTemplateData[i]
                if (template_id == data["id"]) {
                    return data
                }
            }
        }
        return emptyMap()
    }

    private fun selectSpinnerValue(
        edt: EditText?,
        myString: String
    ) {
        edt?.setText(myString)
    }
    /**
     * With more than one row, every row whose id equals id is removed; with a single row, that row
     * is kept and only cleared, so the list never becomes empty through this call.
     */
    internal fun removeSpecificView(linearLayout: LinearLayout, id: Int) {
        val size = linearLayout.childCount
        if (size > 1) {
            // Iterates from the last index down so removing a child does not shift the indices
            // still to be visited.
            for (i in size - 1 downTo 0) {
                // Every child of linearLayout must be a RelativeLayout, or this cast throws.
                val rl = linearLayout.getChildAt(i) as RelativeLayout
                if (rl.id == id) {
                    for (j in rl.childCount - 1 downTo 0) {
                        val rl2 = linearLayout.getChildAt(i) as RelativeLayout
                        rl2.removeViewAt(j)
                    }
                    linearLayout.removeViewAt(i)
                }
            }
            // In this branch the header is updated twice, once here and once after the if.
            updateThirdHeader()

        } else {
            // Resets the only row to its initial state: empty template and interval fields, date
            // and date-time sections hidden, interval section shown, and all four channel icons
            // unselected.
            val rl = linearLayout.getChildAt(0) as RelativeLayout
            val spinner = rl.findViewById<EditText>(R.id.edt_template)
            spinner.setText("")
            //Interval
            val oldInterval =
                rl.findViewById<TextInputLayout>(R.id.interval)
            val editInterval = oldInterval.editText
            editInterval!!.setText("")
            //txt_edt_date
            val txtDate = rl.findViewById<TextInputLayout>(R.id.txt_edt_date)
            var edt_txtDate = txtDate.editText
            edt_txtDate!!.setText("")
            //txt_edt_time
            val txtTime = rl.findViewById<TextInputLayout>(R.id.txt_edt_time)
            val edt_txtTime = txtTime.editText
            edt_txtTime!!.setText("")
            //txt_date
            val speTxtDate = rl.findViewById<TextInputLayout>(R.id.txt_date)
            val edt_speTxtDate = speTxtDate.editText
            edt_speTxtDate!!.setText("")

            val dateLin = rl.findViewById<LinearLayout>(R.id.ll_date)
            dateLin.visibility = View.GONE
            val dateTimeLin = rl.findViewById<LinearLayout>(R.id.ll_dateTime)
            dateTimeLin.visibility = View.GONE
            //Interval Relative
            val rl_interval = rl.findViewById<RelativeLayout>(R.id.rl_interval)
            rl_interval.visibility = View.VISIBLE
            val wa_tv = rl.findViewById<IconicsTextView>(R.id.info_wa)
            val em_tv = rl.findViewById<IconicsTextView>(R.id.info_email)
            val sms_tv = rl.findViewById<IconicsTextView>(R.id.info_sms)
            val all_tv = rl.findViewById<IconicsTextView>(R.id.info_all)
            // The row id is passed as the index here, unlike removeAllView, which passes the child
            // position.
            setSelectedOrUnSelected(wa_tv, false, "whatsapp", id, false, "")
            setSelectedOrUnSelected(em_tv, false, "email", id, false, "")
            setSelectedOrUnSelected(sms_tv, false, "sms", id, false, "")
            setSelectedOrUnSelected(all_tv, false, "all", id, false, "")
        }
        updateThirdHeader()
    }
    /**
     * Removes every row except the first, which is cleared in place, leaving exactly one empty
     * row.
     */
    internal fun removeAllView(linearLayout: LinearLayout) {
        for (i in linearLayout.childCount - 1 downTo 0) {
            val rl = linearLayout.getChildAt(i) as RelativeLayout
            // The loop runs downward, so index 0 is handled last, after all other rows are gone.
            if (i == 0) {
                val spinner = rl.findViewById<EditText>(R.id.edt_template)
                spinner.setText("")
                //Interval
                val oldInterval =
                    rl.findViewById<TextInputLayout>(R.id.interval)
                val editInterval = oldInterval.editText
                editInterval!!.setText("")
                //txt_edt_date
                val txtDate = rl.findViewById<TextInputLayout>(R.id.txt_edt_date)
                val edt_txtDate = txtDate.editText
                edt_txtDate!!.setText("")
                //txt_edt_time
                val txtTime = rl.findViewById<TextInputLayout>(R.id.txt_edt_time)
                val edt_txtTime = txtTime.editText
                edt_txtTime!!.setText("")
                //txt_date
                val speTxtDate = rl.findViewById<TextInputLayout>(R.id.txt_date)
                val edt_speTxtDate = speTxtDate.editText
                edt_speTxtDate!!.setText("")

                val dateLin = rl.findViewById<LinearLayout>(R.id.ll_date)
                dateLin.visibility = View.GONE
                val dateTimeLin = rl.findViewById<LinearLayout>(R.id.ll_dateTime)
                dateTimeLin.visibility = View.GONE
                //Interval Relative
                val rl_interval = rl.findViewById<RelativeLayout>(R.id.rl_interval)
                rl_interval.visibility = View.VISIBLE
                val wa_tv = rl.findViewById<IconicsTextView>(R.id.info_wa)
                val em_tv = rl.findViewById<IconicsTextView>(R.id.info_email)
                val sms_tv = rl.findViewById<IconicsTextView>(R.id.info_sms)
                val all_tv = rl.findViewById<IconicsTextView>(R.id.info_all)
                setSelectedOrUnSelected(wa_tv, false, "whatsapp", i, false, "")
                setSelectedOrUnSelected(em_tv, false, "email", i, false, "")
                setSelectedOrUnSelected(sms_tv, false, "sms", i, false, "")
                setSelectedOrUnSelected(all_tv, false, "all", i, false, "")
            } else {
                val rl2 = linearLayout.getChildAt(i) as RelativeLayout
                for (j in rl2.childCount - 1 downTo 0) {
                    val rl1 = linearLayout.getChildAt(i) as RelativeLayout
                    rl1.removeViewAt(j)
                }
                linearLayout.removeViewAt(i)
            }
            // These run on every pass of the loop, and the header count text is fixed at zero
            // because no template stays selected.
            test_camp.visibility = View.GONE
            sub_title2.setText("0 Template Selected")
        }
    }
}
