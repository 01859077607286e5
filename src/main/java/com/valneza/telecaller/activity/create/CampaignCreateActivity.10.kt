package com.valneza.telecaller.activity.create

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import com.google.android.material.textfield.TextInputLayout
import com.mikepenz.iconics.view.IconicsTextView
import java.text.SimpleDateFormat
import java.util.Calendar

class CampaignCreateActivity : AppCompatActivity() {

    lateinit var llAddTemplateSelection : LinearLayout
    lateinit var myPreference : MySharedPreference
    private lateinit var rl_select_tag: RelativeLayout
    private lateinit var sub_title1 : TextView
    private lateinit var txtUser : TextInputLayout
    private lateinit var txt_msg_owner : TextInputLayout
    private var moduleName = "Campaign"
    private val selected: String = ""
    val intervalText = "Text"
    val intervalDatetime = "Datetime"
    val intervalDate = "Date"

    @SuppressLint("SimpleDateFormat")
    private fun intervalDateTime(llCount: LinearLayout, intervalValue : String, interval : Any?){

        val edtDate : EditText = llCount.findViewById(R.id.edt_date)
        val edtTime : EditText = llCount.findViewById(R.id.edt_time)
        val cancelDateTime : IconicsTextView = llCount.findViewById(R.id.cancel_Datetime)

        // Each interval row must carry its sequence position as an Int tag; the sequence updates
        // below are keyed by it.
        val id  : Int = llCount.getTag(R.id.position_id) as Int


        // The stored value is applied only when this row's interval type is Datetime; otherwise
        // the fields stay empty and only the listeners are attached.
        if (interval == intervalDatetime && intervalValue.isNotEmpty()) {

            try {
                // The sequence entry is written before parsing, so the raw value is kept even if
                // the display conversion below fails and is swallowed.
                updateSequenceArray(id, "interval", interval.toString(), 0)
                updateSequenceArray(id, "interval-value", intervalValue, 0)

                val fmt = SimpleDateFormat(myPreference.getData("DATE_FORMAT"))
                val fmtTime = SimpleDateFormat(myPreference.getData("TIME_FORMAT"))
                val fmtcrm = SimpleDateFormat("${myPreference.getData("DATE_FORMAT")} ${myPreference.getData("TIME_FORMAT")}")
                val fmtDateTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

                // The stored value must be in yyyy-MM-dd HH:mm:ss, for example 2024-03-05
                // 14:30:00; anything else throws and leaves the date field blank.
                val date = fmtDateTime.parse(intervalValue)
                val c = Calendar.getInstance()

                if (date != null) {
                    c.time = date
                    // Convert the stored value to the CRM date-time format of the login timezone
                    val formatedDateTime = Utility.getDateTime(this@CampaignCreateActivity, fmtDateTime.format(c.time), "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "HH:mm:ss", "LOGIN_TIMEZONE", "")
                    // The converted text is parsed back with the user's date and time patterns
                    // joined by a space, so it only succeeds when CRM_DATETIME_FORMAT matches
                    // DATE_FORMAT plus TIME_FORMAT.
                    val fmtcrmDateTime = fmtcrm.parse(formatedDateTime)

                    if (fmtcrmDateTime != null){
                        c.time = fmtcrmDateTime

                        // Date and time are both shown in the date field, split as DATE_FORMAT
                        // then TIME_FORMAT with one space.
                        val formattedDateTime = "${fmt.format(c.time)} ${fmtTime.format(c.time)}"
                        edtDate.setText(formattedDateTime)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


        edtDate.setOnClickListener{
            val fragment = Utils.SelectDateFragment(this@CampaignCreateActivity, edtDate, edtTime,llCount, "Datetime", moduleName, "datetime","1",  "", "",  )
            fragment.show(supportFragmentManager, "DatePicker")
        }

        // The time field's watcher is attached after the initial value is set, so filling the
        // field here does not fire it.
        edtTime.addTextChangedListener(
            IntervalDateTimeWatcher(
                edtDate,
                edtTime,
                cancelDateTime,
                this@CampaignCreateActivity,
                llCount,
                id
            )
        )
    }

    private fun intervalDate(llCount: LinearLayout, intervalValue : String, interval : Any?){


        val edtDate1 : EditText = llCount.findViewById(R.id.edt_date1)
        val cancelDate : IconicsTextView = llCount.findViewById(R.id.cancel_date)

        val id  : Int = llCount.getTag(R.id.position_id) as Int

        if (interval == intervalDate && intervalValue.isNotEmpty()) {

            updateSequenceArray(id, "interval", interval.toString(), 0)
            updateSequenceArray(id, "interval-value", intervalValue, 0)

            // Stored dates are yyyy-MM-dd and shown in CRM_DATE_FORMAT; the watcher below converts
            // back the other way.
            val formattedDate = Utility.getDate(this@CampaignCreateActivity, intervalValue, "yyyy-MM-dd", "CRM_DATE_FORMAT" )
            edtDate1.setText(formattedDate)
        }


        edtDate1.setOnClickListener{

            val fragment = Utils.SelectDateFragment(this@CampaignCreateActivity, edtDate1, edtDate1,llCount, "",moduleName, "date", "1",  "", "" )
            fragment.show(supportFragmentManager, "DatePicker")

        }

        // This watcher is added after setText above, so showing the stored value does not rewrite
        // the sequence entry.
        edtDate1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {

                val getDate =
                    Utility.getDate(this@CampaignCreateActivity, edtDate1.text.toString(), "CRM_DATE_FORMAT", "yyyy-MM-dd")

                if (edtDate1.text.isNotEmpty()) {
                    edtDate1.error = null
                }

                updateSequenceArray(id, "interval", intervalDate, 0)
                // getDate is forced non-null; if the text cannot be converted back from
                // CRM_DATE_FORMAT, including when the field is cleared, this throws.
                updateSequenceArray(id, "interval-value", getDate!!, 0)
            }
        })

        cancelDate.setOnClickListener {

            if (edtDate1.text.toString() == ""){
                ToastMsgCustom.ShowWarningMsg(this@CampaignCreateActivity, "No Date Selected.")
            }else{
                val listener = ClearDateClickListener(edtDate1, this@CampaignCreateActivity, id)
                AlertDialogCustom.showQuestionDialog(
                    this@CampaignCreateActivity,
                    getString(R.string.yes),
                    getString(R.string.no),
                    "Confirmation",
                    "Do you want to clear the selected date ?",
                    listener
                )
            }
        }
    }

    private fun intervalCountEvent(llCount: LinearLayout, intervalValue : String, interval : Any?) {
        var info_minus: IconicsTextView = llCount.findViewById(R.id.info_minus)
        var info_plus: IconicsTextView = llCount.findViewById(R.id.info_plus)
        var edtCount: EditText = llCount.findViewById(R.id.txt_interval)

        val id  : Int = llCount.getTag(R.id.position_id) as Int

        // The stored count is written into the field before the sequence entry is updated; the
        // IntervalCountWatcher is attached only at the end, so this setText does not trigger it.
        if (interval == intervalText && intervalValue.isNotEmpty()) {
            edtCount.setText(intervalValue)
            updateSequenceArray(id, "interval", interval.toString(), 0)
            updateSequenceArray(id, "interval-value", intervalValue, 0)
        }

        info_minus.setOnClickListener {
            // Decrementing stops at 0, and an empty field also becomes 0; text that is not a whole
            // number throws.
            var counter =
                if (edtCount.text.toString().isNotEmpty() && edtCount.text.toString()
                        .toInt() > 0
                ) edtCount.text.toString().toInt() - 1 else 0
            edtCount.setText(counter.toString())

        }

        info_plus.setOnClickListener {
            var counter =
                if (edtCount.text.toString().isNotEmpty()) edtCount.text.toString()
                    .toInt() + 1 else 0
            edtCount.setText(counter.toString())

        }

        edtCount.addTextChangedListener(IntervalCountWatcher(edtCount, this@CampaignCreateActivity, id))
    }

    private fun update2ndHeader() {
        var name = txt_msg_owner.editText?.text.toString()
        // When the owner type is User, the chosen user's name is appended, for example "User -
        // Jane".
        if (name == "User") {
            name = "${name} - ${txtUser.editText?.text}"
        }
        val owner = name

        var names = ArrayList<String>()
        var selectedRecord = ArrayList<HashMap<String, String?>>()
        // The tag holds the selected tag records; without it the header shows only the owner.
        if (rl_select_tag.getTag(R.id.record_id) != null) {
            selectedRecord = rl_select_tag.getTag(R.id.record_id) as ArrayList<HashMap<String, String?>>
        }

        val size = selectedRecord.size
        if (size > 0) {

            // Only the first five tag names are listed, the rest is shown as a count
            selectedRecord.forEachIndexed { index, record ->
                if (index < 5)
                    names.add(record["name"].toString())
            }

            // With 7 selected tags the header lists five names followed by " +2".
            val count: String = if (size > 5) " +" + (size - 5) else ""

            if(owner.isNotEmpty())      sub_title1.text = "$owner | ${names.joinToString(", ")} $count"
            else                        sub_title1.text = "${names.joinToString(", ")}  $count"

        } else {
            sub_title1.text = "$owner"

        }


    }

    private fun  checkValidationForSequence(isErrorShown: Boolean): Boolean {
        val errorFlag = ArrayList<Boolean>()

        // Each child is expected to be a RelativeLayout whose first child is also a
        // RelativeLayout; any other view type makes the cast throw.
        for (i in 0 until llAddTemplateSelection.childCount) {
            val parentLayout : RelativeLayout = llAddTemplateSelection.getChildAt(i) as RelativeLayout
            val childLayout : RelativeLayout = parentLayout.getChildAt(0) as RelativeLayout


            // Rows whose inner layout has no children are skipped and add nothing to errorFlag.
            if (childLayout.childCount > 0) {
                // Field Validation
                val layout1: TextInputLayout =
                    childLayout.findViewById<View>(R.id.txt_Type) as TextInputLayout
                val editText: EditText = layout1.editText!!
                var flag = false
                if (editText.text.toString().isEmpty()) {
                    flag = true
                    if (isErrorShown) {
                        editText.isFocusable = true
                        editText.requestFocus()
                        editText.error = getString(R.string.err_required)
                    }
                } else {
                    editText.error = null
                }

                errorFlag.add(flag)

                // Interval Validation
                val ll_count : LinearLayout = childLayout.findViewById(R.id.ll_count)
                val ll_datetime : LinearLayout = childLayout.findViewById(R.id.ll_dateTime)
                val ll_Date : LinearLayout = childLayout.findViewById(R.id.ll_date)

                var intervalFlag = false
                if(ll_count.visibility == View.VISIBLE){
                    val layout1: TextInputLayout =
                        childLayout.findViewById<View>(R.id.interval) as TextInputLayout
                    val editText: EditText = layout1.editText!!
                    if (editText.text.toString().isEmpty()) {
                        editText.isFocusable = true
                        intervalFlag = true
                        if (isErrorShown) {
                            editText.requestFocus()
                            editText.error =
                                getString(R.string.err_required)
                        }
                    } else {
                        editText.error = null
                        intervalFlag = false
                    }
                    errorFlag.add(intervalFlag)
                }

                if(ll_Date.visibility == View.VISIBLE){
                    val layout1: TextInputLayout =
                        childLayout.findViewById<View>(R.id.txt_date) as TextInputLayout
                    val editText: EditText = layout1.editText!!
                    if (editText.text.toString().isEmpty()) {
                        editText.isFocusable = true
                        intervalFlag = true
                        if (isErrorShown) {
                            editText.requestFocus()
                            editText.error =
                                getString(R.string.err_required)
                        }
                    } else {
                        editText.error = null
                        intervalFlag = false
                    }
                    errorFlag.add(intervalFlag)
                }

                if(ll_datetime.visibility == View.VISIBLE){
                    val layout1: TextInputLayout =
                        childLayout.findViewById<View>(R.id.txt_edt_date) as TextInputLayout
                    val layout2: TextInputLayout =
                        childLayout.findViewById<View>(R.id.txt_edt_time) as TextInputLayout
                    val editText: EditText = layout1.editText!!
                    val editText1: EditText = layout2.editText!!

                    // Only the date field decides the flag; the time field's error is cleared
                    // alongside it but it is never checked for emptiness.
                    if (editText.text.toString().isEmpty()) {
                        editText.isFocusable = true
                        intervalFlag = true
                        if (isErrorShown) {
                            editText.requestFocus()
                            editText.error = getString(R.string.err_required)
                        }
                    } else {
                        editText.error = null
                        editText1.error = null
                        intervalFlag = false
                    }
                    errorFlag.add(intervalFlag)
                }

                // Channel Validation
                var ic_email: IconicsTextView = childLayout.findViewById(R.id.info_email)
                var ic_msg: IconicsTextView = childLayout.findViewById(R.id.info_sms)
                var ic_wa: IconicsTextView = childLayout.findViewById(R.id.info_wa)

                val channelFlag: Boolean
                // The channel check fails only when none of the three icons carries a record_id
                // tag differing from selected; a missing tag counts the same as a tag equal to
                // selected.
                if ((ic_wa.getTag(R.id.record_id) == null || ic_wa.getTag(R.id.record_id) != selected) &&
                    (ic_msg.getTag(R.id.record_id) == null || ic_msg.getTag(R.id.record_id) != selected) &&
                    (ic_email.getTag(R.id.record_id) == null || ic_email.getTag(R.id.record_id) != selected)
                ) {
                    channelFlag = true
                } else {
                    channelFlag = false
                }
                errorFlag.add(channelFlag)

                val txtError: TextView = childLayout.findViewById(R.id.txt_error)
                txtError.visibility = View.GONE
                // Error message of this row
                val errorMsg: CharSequence = if (intervalFlag && channelFlag && flag) {
                    "All the fields are required ..."
                } else if (flag) {
                    "Template name and Channels are not selected."
                } else if (intervalFlag) {
                    "Interval is not selected."
                } else if (channelFlag) {
                    "Template Channel is not selected."
                } else {
                    ""
                }

                if (errorMsg.isNotEmpty()) {
                    if (isErrorShown) {
                        txtError.text = errorMsg
                        txtError.visibility = View.VISIBLE
                    }
                }
            }

        }
        // Returns true when any check in any row failed, and false when no row had a template
        // layout to check; an empty sequence is therefore reported as valid.
        return if (errorFlag.isNotEmpty())
            errorFlag.contains(true)
        else
            false

    }


}
