package com.valneza.telecaller.activity.create

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ItemsSelectedListPOP
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.util.Utils
import com.google.android.material.textfield.TextInputLayout
import com.mikepenz.iconics.view.IconicsTextView

// This file is one part of the CampaignCreateActivity class and shows only a slice of it:
// the template-sequence rows, their interval pickers, the owner selector and the header text.
// Members used here but declared in the other parts of the class:
//   private fun intervalDateTime(llCount: LinearLayout, intervalValue: String, interval: Any?)
//   private fun intervalDate(llCount: LinearLayout, intervalValue: String, interval: Any?)
//   private fun intervalCountEvent(llCount: LinearLayout, intervalValue: String, interval: Any?)
//   private fun update2ndHeader()
//   private fun checkValidationForSequence(isErrorShown: Boolean): Boolean
//   internal fun removeSpecificView(linearLayout: LinearLayout, id: Int)
//   private fun showBottomSheet(selectedTemplate: String)
//   private fun doSelectOrUnselect(id: Int, relativeLayout: RelativeLayout, hashMap1: HashMap<String, Any?>)
//   private fun showTemplateSelectionPOP(edtTemplate: EditText, relativeLayout: RelativeLayout, id: Int)
//   internal fun updateSequenceArray(id: Int, field_name: String, field_value: Any, deleted: Int)
//   private fun getShowHideTemplateInterval(selectedOption: String, relativeLayout: RelativeLayout)
@SuppressLint("DefaultLocale", "SimpleDateFormat", "InflateParams", "SetTextI18n")
class CampaignCreateActivity : AppCompatActivity(){

    private lateinit var etBegin : EditText
    private lateinit var etEnd : EditText
    private lateinit var sub_title2 : TextView

    internal val intervalText = "0"
    internal val intervalDatetime = "1"
    internal val intervalDate = "2"

    private val validateMap = HashMap<String, Boolean>()

    //region Template Sequence Selection Variable

    private lateinit var templateSequenceData : ArrayList<HashMap<String, Any?>>
    internal lateinit var llAddTemplateSelection : LinearLayout
    private var count = 0

    //endregion

    private lateinit var typeListMsgOwner : HashMap<String, String>

    private lateinit var txtSubject : TextInputLayout

    private lateinit var txt_msg_owner : TextInputLayout


    private lateinit var txtUser : TextInputLayout


    private fun messageOwnerListener() {
        val lablePos = txt_msg_owner.getTag(R.id.display_label).toString()
        ItemsSelectedListPOP.Items_Selected_List_POP(
            this, "single-choice", lablePos,
            Utils.GetListFromMap(typeListMsgOwner), ArrayList(), HashMap()
        ) {
            txt_msg_owner.requestFocus()
            // An empty result means nothing was chosen, so the field and header stay unchanged.
            if (it.size > 0) {
                // The list is single-choice, so at most one entry is expected. If more arrive, the
                // last one wins.
                for ((key, value1) in it) {
                    val user_account_id: String = key
                    val GetValueStr = value1
                    txt_msg_owner.editText!!.setText(GetValueStr)
                    txt_msg_owner.setTag(R.id.record_id, user_account_id)
                    // Choosing "User" reveals the extra user field, and any other owner hides it.
                    if (GetValueStr == "User") {
                        txtUser.setVisibility(View.VISIBLE)
                    }  else {
                        txtUser.setVisibility(View.GONE)
                    }
                }
                update2ndHeader()
            }
        }
    }

    private fun isValidate(): Boolean {
        validateMap["End"] = !TextUtils.isEmpty(etEnd.text.toString())
        validateMap["Begin"] = !TextUtils.isEmpty(etBegin.text.toString())
        validateMap["subject"] = !TextUtils.isEmpty(txtSubject.editText!!.text.toString())
        val isSequenceError = checkValidationForSequence(false)

        // The form is valid only when end, begin and subject are all non-empty and the sequence
        // check reports no error.
        return !(validateMap.containsValue(false) || isSequenceError)
    }


    private fun createAddTemplateNew(
        hashMap: HashMap<String, Any?>,  from: String
    ) {


        // The empty map is appended before anything is written, because updateSequenceArray and
        // updateExistingData look rows up by view id in templateSequenceData. The row's id must
        // equal this map's index.
        val hashMapSequence: HashMap<String, Any?> = HashMap()
        templateSequenceData.add(hashMapSequence)


        var layout = layoutInflater.inflate(R.layout.squence_template_ui, null)

        val llNew = RelativeLayout(this)

        llNew.addView(layout)
        llNew.id = count

        val txtSequenceNumber = llNew.findViewById<TextView>(R.id.txt_sequence_num)

        // This runs while the new map has no "sequence" key, so the new row does not count itself.
        var sequenceNum = checkSequenceNumber(templateSequenceData)

        if (hashMap.isNotEmpty()) {
            if (hashMap.containsKey("sequence")) {
                // A sequence passed in from saved data replaces the computed one. It must parse as
                // an Int, because checkSequenceNumber later casts it with "as Int".
                sequenceNum = hashMap["sequence"].toString().toInt()

            }
        }

        txtSequenceNumber.text = sequenceNum.toString()

        // Defaults are written first so every row has all six keys. The template and interval
        // values from hashMap then override them.
        updateSequenceArray(llNew.id, "from", from, 0)
        updateSequenceArray(llNew.id, "sequence", sequenceNum, 0)
        updateSequenceArray(llNew.id, "template", "", 0)
        updateSequenceArray(llNew.id, "template_name", "", 0)
        updateSequenceArray(llNew.id, "interval", intervalText, 0)
        updateSequenceArray(llNew.id, "interval-value", "0", 0)

        val edtTemplate = llNew.findViewById<EditText>(R.id.edt_template)
        edtTemplate.setTag(R.id.position_id, count)
        edtTemplate.setTag(R.id.record_id, "")

        var templateName = ""
        if (hashMap.containsKey("template_name")) {
            templateName = hashMap["template_name"].toString()
        }

        var templateId = ""
        if (hashMap.containsKey("template")) {
            templateId = hashMap["template"].toString()
        }

        if(templateName.isNotEmpty() && templateId.isNotEmpty()){
            updateSequenceArray(llNew.id, "template", templateId, 0)
            updateSequenceArray(llNew.id, "template_name", templateName, 0)

            edtTemplate.setText(templateName)
            edtTemplate.setTag(R.id.record_id, templateId)
            edtTemplate.error = null
        }

        val infoIntervals = layout.findViewById<EditText>(R.id.info_menu)
        infoIntervals.setTag(R.id.position_id, count)

        val llCount = llNew.findViewById<LinearLayout>(R.id.ll_count)
        llCount.setTag(R.id.position_id, count)

        val llDateTime = llNew.findViewById<LinearLayout>(R.id.ll_dateTime)
        llDateTime.setTag(R.id.position_id, count)

        val llDate = llNew.findViewById<LinearLayout>(R.id.ll_date)
        llDate.setTag(R.id.position_id, count)

        var selectedInterval: Any = ""

        if(hashMap.containsKey("interval")){
            selectedInterval = hashMap["interval"]!!
        }

        // Matching is against the string codes "0", "1" and "2". A non-string or unknown value
        // falls back to the count layout, like intervalText.
        when (selectedInterval) {

            intervalText -> {
                interval(infoIntervals, llNew, 0)
                llCount.visibility = View.VISIBLE
                llDateTime.visibility = View.GONE
                llDate.visibility = View.GONE
            }
            intervalDate -> {
                llCount.visibility = View.GONE
                llDateTime.visibility = View.GONE
                llDate.visibility = View.VISIBLE
                // The menu index is not the interval code. Date is menu item 1 while its code is
                // "2", and Date Time is item 2 while its code is "1".
                interval(infoIntervals, llNew, 1)
            }
            intervalDatetime -> {
                llCount.visibility = View.GONE
                llDateTime.visibility = View.VISIBLE
                llDate.visibility = View.GONE
                interval(infoIntervals, llNew, 2)
            }
            else -> {
                interval(infoIntervals, llNew, 0)
                llCount.visibility = View.VISIBLE
                llDateTime.visibility = View.GONE
                llDate.visibility = View.GONE
            }

        }

        var intervalValue = ""
        if(hashMap.containsKey("interval-value")){
            intervalValue = hashMap["interval-value"].toString()
        }


        intervalCountEvent(llCount, intervalValue,  selectedInterval)
        intervalDate(llDate, intervalValue,  selectedInterval)
        intervalDateTime(llDateTime, intervalValue,  selectedInterval)

        val llAction = llNew.findViewById<LinearLayout>(R.id.ll_action)
        llAction.setTag(R.id.position_id, count)

        doSelectOrUnselect(llNew.id, llNew, hashMap)

        edtTemplate.setOnClickListener {
            showTemplateSelectionPOP(edtTemplate, llNew, llNew.id)
        }

        val txtPreview= layout.findViewById<IconicsTextView>(R.id.info_preview)
        val txtDelete = layout.findViewById<IconicsTextView>(R.id.info_delete)

        txtPreview.setTag(R.id.position_id, count)

        txtPreview.setOnClickListener {

            var templateID = ""
            if (edtTemplate.getTag(R.id.record_id) != null) {
                templateID = edtTemplate.getTag(R.id.record_id).toString()
            }

            // A row with no template chosen has an empty or null record tag, so a warning is shown
            // instead of the preview.
            if (templateID.isNotEmpty()) {

                showBottomSheet(templateID)

            } else {

                ToastMsgCustom.ShowWarningMsg(this, "No Template Selected.")

            }

        }

        txtDelete.setTag(R.id.position_id, count)

        txtDelete.setOnClickListener{

            // The delete dialog gets the row, its number label and its template field so the
            // listener can renumber and clean up after confirmation.
            AlertDialogCustom.showQuestionDialog(this, getString(R.string.yes), getString(R.string.no),"Confirmation", "Do you want to Delete this Template Selection ?", TemplateDeleteListener(this, llNew, txtSequenceNumber, edtTemplate))

        }

        // The view is attached before the "action" check so that removeSpecificView can find it in
        // the container.
        llAddTemplateSelection.addView(llNew)
        if (hashMap.containsKey("action")) {

            // Rows saved as deleted are still built and then removed. Their map stays in
            // templateSequenceData, flagged deleted, so later row ids still line up with list
            // indexes.
            if (hashMap["action"] == "true") {
                updateSequenceArray(llNew.id, "", "", 1)
                removeSpecificView(llAddTemplateSelection, llNew.id)
            }
        }

        // This runs after a possible removal, so the header reflects the real child count.
        updateThirdHeader()

    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updateThirdHeader() {

        try{
            val templateSelectionCount = llAddTemplateSelection.childCount


            // Only more than one row produces a count text. A single row or an empty list clears
            // the header.
            if (templateSelectionCount == 1 && !checkValidationForSequence(false)) {

                sub_title2.text = ""

            } else if (templateSelectionCount > 1) {
                sub_title2.text = "$templateSelectionCount Templates Selected"
            } else {
                sub_title2.text = ""
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    private fun interval(infoMenu: TextView, ll: RelativeLayout, position: Int) {

        val menu = PopupMenu(this, infoMenu)
        menu.menu.add(0, 1, 1, "Interval")
        menu.menu.add(0, 2, 2, "Date")
        menu.menu.add(0, 3, 3, "Date Time")
        // position must be 0 to 2. It picks both the checked item and the label shown on infoMenu.
        menu.menu.getItem(position).isChecked = true
        infoMenu.text = menu.menu.getItem(position).title

        menu.setOnMenuItemClickListener { item ->

            var selectedInterval = intervalText
            when (item.title.toString()) {
                "Interval" -> selectedInterval = intervalText

                "Date" -> selectedInterval = intervalDate
                "Date Time" -> selectedInterval = intervalDatetime

            }

            infoMenu.text = item.title.toString()

            // The chosen code is kept as a tag on the view. getShowHideTemplateInterval then
            // switches which interval layout is visible.
            infoMenu.setTag(R.id.record_id, selectedInterval)

            getShowHideTemplateInterval(selectedInterval, ll)

            // Returning false leaves the menu click unconsumed.
            false
        }

        infoMenu.setOnClickListener {
            menu.show()
        }
    }

    internal fun updateExistingData(id: Int, deletedId: String) {

        // Numbering restarts from the deleted row's sequence. For example, if the row with
        // sequence 2 is removed, the next live CREATE_RECORD rows become 2, 3 and so on.
        // EDIT_RECORD rows keep their numbers.
        var increaseSequenceCount = deletedId.toInt()

        for ((index,data) in templateSequenceData.withIndex()) {

            if (index > id) {

                if (data["Deleted"] == 0 && data["from"] != "EDIT_RECORD" && data.containsKey("sequence")) {
                    updateSequenceArray(index, "sequence", increaseSequenceCount, 0)
                    increaseSequenceCount++
                }

            }
        }

        val itemCount = llAddTemplateSelection.childCount

        // Every row label is refreshed from the data. Each child must be a RelativeLayout wrapping
        // the inflated layout, whose root is itself a RelativeLayout.
        for (values in 0 until itemCount) {
            val view = llAddTemplateSelection.getChildAt(values)
            val llNew: RelativeLayout = view as RelativeLayout

            val subView = llNew.getChildAt(0)
            val exOptionTask: RelativeLayout = subView as RelativeLayout

            val txtNumber: TextView = exOptionTask.findViewById(R.id.txt_sequence_num)

            val data = templateSequenceData[llNew.id]

            val sequenceNumber = data["sequence"]
            txtNumber.text = sequenceNumber.toString()
        }
    }

    /**
     * Picks the next sequence number as the highest one already in use plus one. Only live
     * CREATE_RECORD rows and every EDIT_RECORD row count. For example, sequences 1, 2 and 4 give
     * 5, and no numbered rows give 1. Stored sequences must be Int, or the cast fails.
     */
    private fun checkSequenceNumber(templateSequenceData: ArrayList<HashMap<String, Any?>>): Int {

        val sequenceNum = ArrayList<Int>()

        for (values in templateSequenceData) {

            if ((values["Deleted"] == 0 && values["from"] == "CREATE_RECORD") || (values["from"] == "EDIT_RECORD")) {

                if(values.containsKey("sequence")) {
                    val sequence = values["sequence"]
                    sequenceNum.add(sequence as Int)
                }
            }

        }

        var maxSequenceNum = sequenceNum.maxOrNull()

        if (maxSequenceNum == null) {
            maxSequenceNum = 0
        }

        return maxSequenceNum + 1

    }


}
