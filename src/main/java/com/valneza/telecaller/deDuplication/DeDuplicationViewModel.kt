/*
 * Checks form input for duplicate records and shows what it finds. callAPI handles name and other
 * single text fields and callPhoneEmailAPI handles phone or email lists; both must pass
 * checkDeduplicationModule, read the field's duplicate settings from the local layout definition,
 * and go through callDeduplicationAPI to getDeDuplicationData, which launches the repository
 * request on the IO dispatcher. Responses arrive through the repository's LiveData; the show
 * methods put a clickable message on the field and record a prevention entry keyed by field name
 * plus view id, which removePreventionValueFromHash clears. Tapping the message opens a dialog of
 * records parsed from "name_value_list".
 */
package com.valneza.telecaller.deDuplication

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.getColorOrThrow
import androidx.core.content.res.getDrawableOrThrow
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valneza.telecaller.R
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsTextView

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds an Activity because it inflates dialogs, creates views and opens the database with it.
 * Module_name selects which module's configuration and layout definition are read, and the values
 * "Lead" and "Contact" switch on combined first-name and last-name handling.
 */
class DeDuplicationViewModel(private val context: Activity, private var Module_name: String = "") : ViewModel() {

    /**
     * Keeps the latest TextInputLayout seen for each field that has analysis enabled. A call for
     * "last_name" can then read what "first_name" holds, and the reverse. A later call for the
     * same field replaces the earlier entry.
     */
    private val firstLastNameHashMap: MutableMap<String, TextInputLayout> = LinkedHashMap()
    /**
     * Record id sent with every request. It is only overwritten when create_duplicate is false, so
     * while a duplicate is being created the id from the earlier call is kept and sent.
     */
    private var currentRecordId = ""
    private var dialog: AlertDialog? = null
    /**
     * Key is the field name joined directly to the edit text's view id, so field "email" with id
     * 42 gives "email42". The value is that field's duplicate_prevention setting, stored when a
     * duplicate message is shown.
     */
    lateinit var duplicatePreventionHash: MutableMap<String, String>
    /**
     * Maps a field name to a map keyed by view id. Within this class, entries are only ever
     * removed from it, in removePreventionValueFromHash.
     */
    lateinit var liveDataMutableHashMap: MutableMap<String, Any>
    /**
     * Shared DBDynamicForm instance that supplies both the layout field definitions and the
     * per-module list of deduplication fields.
     */
    private val db: DBDynamicForm = DBDynamicForm.getInstance(context)
    internal val deDuplicationRepository: DeDuplicationRepository = DeDuplicationRepository(context)
    /**
     * Replaced by every getDeDuplicationData call. Because it is lateinit, reading it before the
     * first lookup throws.
     */
    lateinit var job: Job

    /**
     * Carries a map from a field id to true. callPhoneEmailAPI emits it just before a phone or
     * email request is sent.
     */
    var showProgressBarLiveData: MutableLiveData<HashMap<String, Boolean>> = MutableLiveData()

    fun setShowProgressbar(hashMap: HashMap<String, Boolean>) {
        // Assigns value directly, so this must be called on the main thread.
        showProgressBarLiveData.value = hashMap
    }

    /**
     * Runs after the property initializers above and starts both maps empty.
     */
    init {
        duplicatePreventionHash = LinkedHashMap()
        liveDataMutableHashMap = LinkedHashMap()
    }

    /**
     * Returns the repository's LiveData, through which lookup responses are delivered.
     */
    fun getMutableLiveData(): MutableLiveData<Any> {
        return deDuplicationRepository.deDuplicationLiveData
    }

    /**
     * Entry point for single text fields. Nothing is sent unless checkDeduplicationModule accepts
     * the field and its duplicate_analysis setting is "1". Any exception is printed and swallowed,
     * so a failed lookup leaves the field unchanged.
     */
    fun callAPI(fieldName: String, isPrimary: Boolean = false, currentRecordId: String, titleWrapper: TextInputLayout, create_duplicate: Boolean) {
        if (checkDeduplicationModule(fieldName)) {
            try {
                if (!create_duplicate) {
                    this.currentRecordId = currentRecordId
                }
                // Reads the field's definition, matched on "name". Each setting stays an empty
                // string when its key is absent. A key that is present with a null value becomes
                // the text "null".
                val layoutFieldDefForSpecificField: MutableMap<String?, Any?> = db.getLayoutFieldDefForSpecificField(Module_name, fieldName, "name")
                var allowDuplicateOn = ""
                var duplicateAnalysis = ""
                var duplicatePrevention = ""
                var fieldsFilterType = ""

                if (layoutFieldDefForSpecificField.containsKey("allow_duplicate_on")) {
                    allowDuplicateOn = layoutFieldDefForSpecificField.get("allow_duplicate_on").toString()
                }
                if (layoutFieldDefForSpecificField.containsKey("duplicate_analysis")) {
                    duplicateAnalysis = layoutFieldDefForSpecificField.get("duplicate_analysis").toString()
                }
                if (layoutFieldDefForSpecificField.containsKey("duplicate_prevention")) {
                    duplicatePrevention = layoutFieldDefForSpecificField.get("duplicate_prevention").toString()
                }
                if (layoutFieldDefForSpecificField.containsKey("fields_filter_type")) {
                    fieldsFilterType = layoutFieldDefForSpecificField.get("fields_filter_type").toString()
                }

                // The string "1" is the only value that enables a lookup; any other value,
                // including an empty one, skips the request.
                if (duplicateAnalysis == "1") {
                    val fieldValue: String = titleWrapper.editText!!.text.toString().trim()
                    // Stored before the name check so that a later call for the other half of the
                    // name can read this field's text.
                    firstLastNameHashMap[fieldName] = titleWrapper

                    // For Lead and Contact, every field whose name contains "name" enters this
                    // branch. Only first_name and last_name can send a request here, so any other
                    // name-like field sends nothing.
                    if ((Module_name == "Contact" || Module_name == "Lead") && fieldName.contains("name")) {
                        var firstName = ""
                        var lastName = ""

                        if (firstLastNameHashMap.containsKey("first_name")) {
                            firstName = firstLastNameHashMap["first_name"]?.editText?.text.toString()
                        }
                        if (firstLastNameHashMap.containsKey("last_name")) {
                            lastName = firstLastNameHashMap["last_name"]?.editText?.text.toString()
                        }

                        // Both halves must be non-empty and their trimmed concatenation longer
                        // than two characters. For example, "Al" and "B" give "AlB", length 3, and
                        // a request is sent; "A" and "B" give length 2 and nothing is sent.
                        if (firstName.isNotEmpty() && lastName.isNotEmpty() && (fieldName == "first_name" || fieldName == "last_name") &&
                            (firstName + lastName).trim().length > 2 && (fieldName == "first_name" || fieldName == "last_name")
                        ) {
                            // Within this branch lastName is non-empty, so the last_name entry
                            // exists and is the layout that receives the result.
                            val textInputLayout = if (firstLastNameHashMap.containsKey("last_name")) {
                                firstLastNameHashMap["last_name"]
                            } else {
                                TextInputLayout(context)
                            }
                            // Shows the end icon on the target layout before the request is sent.
                            textInputLayout?.isEndIconVisible = true
                            // The request goes out under the field name "name" and carries "first
                            // last" as its data. fieldValue still holds only the text of the field
                            // that triggered the call.
                            val elementData = "$firstName ${lastName}"
                            val fieldId = textInputLayout!!.editText?.id
                            callDeduplicationAPI("name",
                                elementData, fieldValue, isPrimary, allowDuplicateOn, duplicateAnalysis, duplicatePrevention, fieldsFilterType, this.currentRecordId, textInputLayout,
                                null, fieldId)
                        }
                    } else if (fieldValue.length > 2) {
                        // Other fields need more than two characters after trimming: "ab" is
                        // skipped and "abc" is sent. The same text is passed as both the data and
                        // the value.
                        titleWrapper.isEndIconVisible = true
                        val fieldId = titleWrapper.editText?.id
                        callDeduplicationAPI(fieldName, fieldValue, fieldValue, isPrimary, allowDuplicateOn, duplicateAnalysis, duplicatePrevention, fieldsFilterType,
                            this.currentRecordId,  titleWrapper, null, fieldId
                        )
                    }
                }
            } catch (ex: Exception) {
                // Printed and swallowed, so callers never see a failure from this method.
                ex.printStackTrace()
            }
        }
    }

    /**
     * Returns true only when the module has the "de_duplication_modules" configuration applied and
     * its deduplication field list is non-empty. The field must then either appear in that list or
     * be a name-like field of Lead or Contact. An empty list gives false even for name fields, and
     * any exception also gives false.
     */
    private fun checkDeduplicationModule(fieldName: String): Boolean {
        try {
            if (CheckConfig.ifModuleConfigApplied(context, Module_name, "de_duplication_modules")) {
                val deDuplicationModulesArray: JSONArray = db.getDeduplicationFields(Module_name)
                if (deDuplicationModulesArray.length() > 0) {
                    for (i in 0 until deDuplicationModulesArray.length()) {
                        // This test does not depend on i, so for Lead or Contact name fields it
                        // returns on the very first iteration.
                        if (fieldName.contains("name") && (Module_name == "Lead" || Module_name == "Contact")) {
                            return true
                        }
                        if (fieldName == deDuplicationModulesArray.optString(i)) {
                            return true
                        }
                    }
                }
            } else {
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Adds Module_name and forwards every argument unchanged, so both entry points reach the
     * repository through one path.
     */
    private fun callDeduplicationAPI(
        fieldName: String,
        elementData: Any,
        elementValue: String,
        isPrimary: Boolean,
        allowDuplicateOn: String,
        duplicateAnalysis: String,
        duplicatePrevention: String,
        fieldsFilterType: String,
        currentRecordId: String,
        editTextOrTextInputLayout: Any,
        deduplicationErrorText: TextView?,
        currentViewId: Int?
    ) {
        getDeDuplicationData(Module_name, fieldName, elementData, elementValue, isPrimary, allowDuplicateOn,
            duplicateAnalysis, duplicatePrevention, fieldsFilterType, currentRecordId, editTextOrTextInputLayout,
            deduplicationErrorText, currentViewId)
    }

    /**
     * Entry point for phone and email fields. elementData holds one map per entry, each carrying a
     * "primary" flag. Field_id serves as the field name for the configuration lookup and as the
     * progress map key. Unlike callAPI, this method has no try block, so database or cast
     * exceptions reach the caller.
     */
    fun callPhoneEmailAPI(Field_id: String, currentRecordId: String, elementData: ArrayList<HashMap<String, Any>>, deduplicationErrorText: TextView,
                          editText: EditText, edt_value_original: String, create_duplicate: Boolean) {
        if (checkDeduplicationModule(Field_id)) {
            if (!create_duplicate) {
                this.currentRecordId = currentRecordId
            }

            val layoutFieldDefForSpecificField: MutableMap<String?, Any?> = db.getLayoutFieldDefForSpecificField(Module_name, Field_id, "name")
            var allowDuplicateOn: String = ""
            var duplicateAnalysis: String = ""
            var duplicatePrevention: String = ""
            var fieldsFilterType: String = ""

            if (layoutFieldDefForSpecificField.containsKey("allow_duplicate_on")) {
                allowDuplicateOn = layoutFieldDefForSpecificField["allow_duplicate_on"].toString()
            }
            if (layoutFieldDefForSpecificField.containsKey("duplicate_analysis")) {
                duplicateAnalysis = layoutFieldDefForSpecificField["duplicate_analysis"].toString()
            }
            if (layoutFieldDefForSpecificField.containsKey("duplicate_prevention")) {
                duplicatePrevention = layoutFieldDefForSpecificField["duplicate_prevention"].toString()
            }
            if (layoutFieldDefForSpecificField.containsKey("fields_filter_type")) {
                fieldsFilterType = layoutFieldDefForSpecificField["fields_filter_type"].toString()
            }
            // Analysis must be enabled with "1", just as in callAPI.
            if (duplicateAnalysis == "1") {
                val id = editText.id
                val showProgress = HashMap<String, Boolean>()
                showProgress[Field_id] = true
                // Finds the "primary" flag of the entry whose value equals the typed text; no
                // match gives false.
                val isPrimary: Boolean = getPrimaryFromEmailPhone(elementData, edt_value_original)
                // With "primary", a request is sent only for the primary entry, carrying the
                // single value and isPrimary true. With "all", the whole entry list is sent. Any
                // other setting shows no progress and sends nothing.
                if (allowDuplicateOn == "primary" && isPrimary) {
                    setShowProgressbar(showProgress)
                    callDeduplicationAPI(Field_id, edt_value_original, edt_value_original, true, allowDuplicateOn, duplicateAnalysis, duplicatePrevention, fieldsFilterType,
                        this.currentRecordId, editText, deduplicationErrorText, id)
                } else if (allowDuplicateOn == "all") {
                    setShowProgressbar(showProgress)
                    callDeduplicationAPI(Field_id, elementData, edt_value_original, isPrimary, allowDuplicateOn, duplicateAnalysis, duplicatePrevention, fieldsFilterType,
                        this.currentRecordId, editText, deduplicationErrorText, id)
                }
            }
        }
    }

    /**
     * Scans the maps in order, checking only those that contain "primary". The first map with any
     * value equal to `value` decides the result, and its "primary" entry is cast to Boolean, so a
     * non-Boolean flag throws. When nothing matches, the result is false.
     */
    private fun getPrimaryFromEmailPhone(elementLayoutValue: ArrayList<HashMap<String, Any>>, value: String): Boolean {
        for (i in elementLayoutValue.indices) {
            val hashMap = elementLayoutValue[i]
            for (key: String? in hashMap.keys) {
                if (elementLayoutValue[i].containsKey("primary")) {
                    if (value == elementLayoutValue[i][key]) {
                        return elementLayoutValue[i]["primary"] as Boolean
                    }
                }

            }
        }
        return false
    }

    /**
     * Hides the error display first: a TextInputLayout has its error disabled, a TextView is set
     * to GONE, and any other object is left alone. It then drops the field's prevention and
     * LiveData entries for this view id.
     */
    fun removePreventionValueFromHash(fieldName: String, editTextId: Int, deduplicationErrorText: Any?) {
        var fieldName = fieldName
        if (deduplicationErrorText != null) {
            if (deduplicationErrorText is TextInputLayout) {
                deduplicationErrorText.isErrorEnabled = false
            } else if (deduplicationErrorText is TextView) {
                deduplicationErrorText.visibility = View.GONE
            }
        }
        try {
            // Name requests go out under the field name "name", so their stored keys begin with
            // "name" rather than with "first_name" or "last_name".
            if (fieldName.contains("name") && (Module_name == "Lead" || Module_name == "Contact")) {
                fieldName = "name"
            }
            if (duplicatePreventionHash.isNotEmpty()) {
                if (duplicatePreventionHash.containsKey(fieldName + editTextId)) {
                    duplicatePreventionHash.remove(fieldName + editTextId)
                }
            }
            if (liveDataMutableHashMap.isNotEmpty()) {
                if (liveDataMutableHashMap.containsKey(fieldName)) {
                    // Unchecked cast. If the stored value has another type, the exception is
                    // caught below and the entry stays.
                    var valueHashMap = liveDataMutableHashMap[fieldName] as MutableMap<Int, Any>
                    if (valueHashMap.containsKey(editTextId)) {
                        valueHashMap.remove(editTextId)
                        liveDataMutableHashMap[fieldName] = valueHashMap
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Acts only on a non-empty response whose "status" equals the integer 200; a status held as
     * the string "200" does not match. A response with "error_message" means no duplicate was
     * found and clears the field. Otherwise the message is shown only when the current text
     * matches a returned record.
     */
    fun showDuplicateDataErrorMsgForEditText(fieldName: String, jsonObject: JSONObject?, editText: EditText,
                                             deduplicationErrorText: TextView, duplicatePrevention: String) {
        if (jsonObject != null) {
            try {
                if (jsonObject.length() > 0 && jsonObject["status"] == 200) {
                    if (jsonObject.has("error_message")) {
                        removePreventionValueFromHash(fieldName, editText.id, deduplicationErrorText)
                    } else {
                        val message = jsonObject.optString("message")
                        // The icon is set before the record check, so it is attached even when the
                        // message stays hidden.
                        val iconDrawable = IconicsDrawable(context).icon(FontAwesome.Icon.faw_info_circle).colorRes(R.color.red_app).sizeDp(14)
                        deduplicationErrorText.setCompoundDrawablesWithIntrinsicBounds(null, null, iconDrawable, null)

                        // Filters the returned records against the text as it is when the response
                        // arrives.
                        val dataList = getPhoneEmailDataFromResponse(jsonObject, editText.text.toString())
                        if (dataList.size > 0) {
                            duplicatePreventionHash[fieldName + editText.id] = duplicatePrevention
                            deduplicationErrorText.visibility = View.VISIBLE
                            deduplicationErrorText.text = message
                            // The listener keeps the list computed now, but it re-reads the edit
                            // text when tapped for the value shown in the dialog.
                            deduplicationErrorText.setOnClickListener(View.OnClickListener {
                                showDuplicatedRecords(jsonObject, editText.text.toString(), dataList)
                            })
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Works like the EditText version, but records the prevention entry and shows the message
     * without first filtering records; the filtering runs only when the message is tapped.
     * Exceptions here are swallowed without being printed.
     */
    fun showDuplicateDataErrorMsgForTextInputLayout(fieldName: String, jsonObject: JSONObject?, titleWrapper: TextInputLayout, duplicatePrevention: String) {
        if (jsonObject != null) {
            try {
                if (jsonObject.length() > 0 && jsonObject["status"] == 200) {
                    if (jsonObject.has("error_message")) {
                        titleWrapper.isErrorEnabled = false
                        removePreventionValueFromHash(fieldName, titleWrapper.editText!!.id, null)
                    } else {
                        titleWrapper.isErrorEnabled = true
                        val message = jsonObject.optString("message")
                        duplicatePreventionHash[fieldName + titleWrapper.editText?.id] = duplicatePrevention
                        // The span covers the whole message, so a tap anywhere on the error text
                        // opens the dialog.
                        val clickableSpan = object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                widget.invalidate();
                                // Clears the view's background after the tap, removing any
                                // highlight left behind.
                                widget.background = null;
                                val dataList = getPhoneEmailDataFromResponse(jsonObject, titleWrapper.editText!!.text.toString())
                                showDuplicatedRecords(jsonObject, titleWrapper.editText!!.text.toString(), dataList)
                            }

                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                ds.isUnderlineText = false // set to false to remove underline
                                ds.isFakeBoldText = true // set to true to make the link bold
                                ds.color = context.resources.getColor(R.color.red_app) // set the text color
                            }
                        }
                        val spannableString = SpannableStringBuilder(message)
                        spannableString.setSpan(clickableSpan, 0, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // Reaches into TextInputLayout's own child views: the second child, then
                        // its first child, then that child's first child, cast to the error
                        // TextView. If that structure differs, a cast throws and the silent catch
                        // below leaves the error unset.
                        val errorText =
                            ((titleWrapper.getChildAt(1) as LinearLayout).getChildAt(0) as FrameLayout).getChildAt(0) as TextView
                        val iconDrawable = IconicsDrawable(context).icon(FontAwesome.Icon.faw_info_circle).colorRes(R.color.red_app).sizeDp(14)
                        // With WRAP_CONTENT, the right compound drawable sits just after the text
                        // instead of at the far edge of the row.
                        errorText.layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        )
                        errorText.compoundDrawablePadding = 8
                        errorText.setCompoundDrawablesWithIntrinsicBounds(null, null, iconDrawable, null)
                        // Without LinkMovementMethod, taps on this TextView would not reach the
                        // ClickableSpan.
                        errorText.movementMethod = LinkMovementMethod.getInstance()
                        titleWrapper.error = spannableString
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Returns at once if a dialog is already showing, so repeated taps do not stack dialogs. The
     * title counts the entries in mapArrayList. Only JSONException is caught here, so other
     * failures reach the caller.
     */
    fun showDuplicatedRecords(jsonObject: JSONObject, inputValue: String, mapArrayList: List<Map<String, Any>>) {
        try {
            if (dialog != null && dialog!!.isShowing) {
                return
            }
            val view = LayoutInflater.from(context).inflate(R.layout.duplicate_records_found, null, false)
            val txtTagTitle: TextView = view.findViewById(R.id.txt_tag_title)
            val txtClose: IconicsTextView = view.findViewById(R.id.txt_close)
            val btnSaveTag: Button = view.findViewById(R.id.btn_save_tag)
            val recyclerMain: RecyclerView = view.findViewById(R.id.recyclerMain)
            txtTagTitle.text = "Total Duplicate Entries (" + mapArrayList.size + ")"

            val builder = MaterialAlertDialogBuilder(context,R.style.MaterialAlertDialog_rounded)
            // Not cancelable, so only the close icon or the save button dismisses the dialog.
            builder.setView(view).setCancelable(false)

            dialog = builder.create()
            dialog?.show()

            txtClose.setOnClickListener {
                if (dialog != null) {
                    dialog!!.dismiss()
                }
            }
            btnSaveTag.setOnClickListener {
                if (dialog != null) {
                    dialog!!.dismiss()
                }
            }
            recyclerMain.layoutManager = (LinearLayoutManager(context))
            recyclerMain.addItemDecoration(DividerItemDecoration(recyclerMain.context, DividerItemDecoration.VERTICAL))

            // The module name is passed to the adapter; a response without "module_name" gives an
            // empty string.
            val moduleName = if (jsonObject.has("module_name")) {
                jsonObject.getString("module_name")
            } else {
                ""
            }

            recyclerMain.adapter = DuplicateRecordsAdapter(context, mapArrayList, moduleName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    // Picks the records whose fields contain the entered value; a match on a field other than
    // phone or email makes the whole response list the result.
    private fun getPhoneEmailDataFromResponse(jsonObject: JSONObject, inputValue: String): List<Map<String, Any>> {
        // Parses the response first; a null result or an empty list leaves the result empty.
        val recordResponseList = getDataFromResponse(jsonObject)
        var listData: MutableList<Map<String, Any>> = ArrayList()
        try {
            if (recordResponseList != null) {
                if (recordResponseList.size > 0) {
                    for (i in recordResponseList.indices) {
                        // Keys are checked in the map's insertion order, and the first key that
                        // produces a decision ends the loop for that record. For example, with
                        // input "ann" and a record whose name is "Ann Lee", the name key matches
                        // regardless of case and the whole list becomes the result.
                        for (key in recordResponseList[i].keys) {
                            if (key.contains("phone") || key.contains("email")) {
                                val jsonArray: JSONArray
                                try {
                                    // Phone and email values are read as JSON arrays. An element
                                    // containing the input adds the record; text that cannot be
                                    // parsed as an array adds the record without any comparison.
                                    jsonArray = JSONArray(recordResponseList[i][key].toString())
                                    var matched = false
                                    for (j in 0 until jsonArray.length()) {
                                        if (jsonArray.getString(j).toString().contains(inputValue)) {
                                            listData.add(recordResponseList[i])
                                            matched = true
                                            break
                                        }
                                    }
                                    // No element matched, so the next key of the same record is
                                    // tried.
                                    if (!matched) {
                                        continue
                                    }
                                } catch (e: Exception) {
                                    listData.add(recordResponseList[i])
                                }
                            } else {
                                if (!recordResponseList[i][key].toString().lowercase(Locale.getDefault())
                                        .contains(inputValue.lowercase(Locale.getDefault()))
                                ) {
                                    continue
                                }
                                // After this assignment, records added by later matches are
                                // appended to that full list, so they appear in it a second time.
                                listData = recordResponseList
                            }
                            // Reached after a match or a parse failure, so each record is added at
                            // most once by its own keys.
                            break
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // The exception message is read and discarded, and whatever was collected so far is
            // returned.
            ex.message
        }
        return listData
    }

    // Flattens "name_value_list" into one map per record, keeping each field's "value" entry.
    private fun getDataFromResponse(jsonObject: JSONObject): MutableList<Map<String, Any>>? {
        // For example, an element {"email":{"name":"email","value":"a@b"}} becomes {email=a@b}.
        // The plain inner entries are read in key order, and every entry other than "value" writes
        // an empty string, so a plain entry that comes after "value" overwrites its text with "".
        val listMap: MutableList<Map<String, Any>> = ArrayList()
        try {
            if (jsonObject.length() <= 0) {
                return ArrayList()
            }
            val nameValueListArray: JSONArray = if (jsonObject.has("name_value_list")) {
                jsonObject.getJSONArray("name_value_list")
            } else {
                JSONArray()
            }
            if (nameValueListArray.length() <= 0) {
                return listMap
            }
            for (i in 0 until nameValueListArray.length()) {
                // An element that is not a JSONObject throws here; the outer catch then returns an
                // empty list.
                val nestedJsonObject = nameValueListArray[i] as JSONObject
                val jsonKeys = nestedJsonObject.keys()
                val map: MutableMap<String, Any> = LinkedHashMap()
                while (jsonKeys.hasNext()) {
                    val key = jsonKeys.next()
                    try {
                        // A field whose value is not itself a JSON object fails here and is left
                        // out of the map.
                        val innerJsonObject = JSONObject(nestedJsonObject.getString(key))
                        val innerKeys: Iterator<String> = innerJsonObject.keys()
                        while (innerKeys.hasNext()) {
                            val innerKey = innerKeys.next()
                            try {
                                // Nested objects are skipped; only plain entries are read
                                JSONObject(innerJsonObject.getString(innerKey))
                            } catch (ex: Exception) {
                                // Reached only for inner values that are not JSON objects.
                                if (innerKey == "value") {
                                    map[key] = innerJsonObject.getString(innerKey)
                                } else {
                                    map[key] = ""
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // The map is added even when no field produced an entry, so the record count
                // matches the array length.
                listMap.add(map)
            }
        } catch (ex: Exception) {
            ex.message
            // Any failure at this level discards every record gathered so far.
            return ArrayList()
        }
        return listMap
    }

    /**
     * Delegates to the repository, passing the given context.
     */
    private fun cancelRequest(context: Context) {
        deDuplicationRepository.cancelRequest(context)
    }

    /**
     * Reads colorPrimary from the current theme. It throws when the attribute is unset; otherwise
     * the typed array is recycled after the color is read.
     */
    fun Context.fetchPrimaryColor(): Int {
        val typedArr = obtainStyledAttributes(intArrayOf(android.R.attr.colorPrimary))
        return typedArr.getColorOrThrow(0).also {
            typedArr.recycle()
        }
    }

    /**
     * Resolves the theme's small progress bar style, reads that style's indeterminate drawable,
     * tints it with the given color, and starts its animation. With resolveRefs false,
     * typedValue.data holds the style reference used for the lookup. The cast throws if the
     * drawable is not Animatable.
     */
    fun Context.getProgressBarDrawable(progressColor: Int = fetchPrimaryColor()): Drawable {
        val typedValue = TypedValue()
        theme.resolveAttribute(android.R.attr.progressBarStyleSmall, typedValue, false)
        val typedArr = obtainStyledAttributes(typedValue.data,
            intArrayOf(android.R.attr.indeterminateDrawable))
        val drawableArr = typedArr.getDrawableOrThrow(0).apply {
            setTint(progressColor)
        }
        typedArr.recycle()
        (drawableArr as Animatable).start()
        return drawableArr
    }

    /**
     * Every lookup ends here. The coroutine runs on the IO dispatcher and calls the repository
     * only when the target is a View that is still VISIBLE. A target that is not a View, or one
     * that is hidden or gone, sends nothing.
     */
    fun getDeDuplicationData(
        moduleName: String,
        fieldName: String,
        elementData: Any,
        elementValue: String,
        isPrimary: Boolean = false,
        allowDuplicateOn: String,
        duplicateAnalysis: String,
        duplicatePrevention: String,
        fieldsFilterType: String,
        currentRecordId: String = "",
        editTextOrTextInputLayout: Any,
        deduplicationErrorText: TextView?,
        currentViewId: Int?
    ) {
        // Runs before each new launch. Only the repository's cancelRequest is called here; the job
        // from the previous call is not cancelled.
        cancelRequest(context)
        job = viewModelScope.launch(Dispatchers.IO) {
            // Skips the request if the coroutine was cancelled before it started running.
            if (isActive) {
                if (editTextOrTextInputLayout is View && editTextOrTextInputLayout.visibility == View.VISIBLE) {
                    deDuplicationRepository.getDeDuplicationData(
                        moduleName,
                        fieldName,
                        elementData,
                        elementValue,
                        isPrimary,
                        allowDuplicateOn,
                        duplicateAnalysis,
                        duplicatePrevention,
                        fieldsFilterType,
                        currentRecordId,
                        editTextOrTextInputLayout,
                        deduplicationErrorText,
                        currentViewId
                    )
                }
            }
        }
    }
}
