/*
 * Gives a record screen inline editing for a single field: it decides whether the field's edit
 * icon shows, wires taps on the text and the icon, and opens a dialog to change the value. A tap
 * goes through handlingViewClicks, which re-checks timestamp fields, approval status, readonly,
 * comment type, owner access and field dependencies. It then opens the comment dialog, one of two
 * two-spinner dependency dialogs, or the single-field dialog built by handleClicks. Every path
 * that saves calls saveData, and saveDataListener passes "success" to the one listener registered
 * through setCallbackListener. The companion also holds startDate and endDate, tied to one module
 * and record by resetDatesFor, so a start/end datetime pair can be compared across separate edits.
 */
package com.valneza.telecaller.inLineEdit

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.valneza.telecaller.APIServices.SetEntry
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.DateTimePickerDialog
import com.valneza.telecaller.custom.ItemsSelectedListPOP
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.sqlitedb.userList.UserEntity
import com.valneza.telecaller.sqlitedb.userList.UserViewModel
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import com.valneza.telecaller.util.ValidateDependentFields
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsTextView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Has no instance members; every call goes through the companion, so its fields are shared by all
 * screens in the process.
 */
class InLineEdit {
    companion object {
        /**
         * Text of the start_date field as last shown or entered for the record named in
         * dateRecordKey; it is compared with endDate when either end is saved as a datetime.
         */
        var startDate = ""
        var endDate = ""
        /**
         * Key of the form "module:record" that startDate and endDate belong to; a null module or
         * record id is written as the text "null" inside the key.
         */
        private var dateRecordKey = ""

        /**
         * Clears both range dates only when the key changes. For example, after "Calls:1" a call
         * for "Calls:1" keeps the stored dates, and a call for "Calls:2" empties them, so a date
         * from one record is never compared with another record's date.
         */
        private fun resetDatesFor(moduleName: String?, recordId: String?) {
            val key = "$moduleName:$recordId"
            if (dateRecordKey != key) {
                dateRecordKey = key
                startDate = ""
                endDate = ""
            }
        }
        /**
         * Only one listener is held at a time; a newer non-null registration replaces the older
         * one.
         */
        private var callbackListener: CallbackListener? = null

        /**
         * onCallback receives "success" through performCallback once a save response has status
         * 200 and no error_message.
         */
        interface CallbackListener {
            fun onCallback(message: String?)
        }

        /**
         * Must be called with an Activity that is also a ViewModelStoreOwner, with a non-null
         * moduleName, and, unless the field is updated_at or created_at, with a non-null
         * approvalJobStatus, because each of these is cast or forced with !! below.
         */
        fun handleInlineEdit(
            context: Activity, iconicsTextView: IconicsTextView, txtViewName: TextView, hashMap: HashMap<String, Any>,
            moduleName: String?, recordId: String?, assignedUserID: String, approvalJobStatus: String?
        ) {
            val sharePref = MySharedPreference.getInstance(context)

            // Inline editing is available when the module allows it or in tele CRM mode
            if (CheckConfig.ifModuleConfigApplied(
                    context,
                    moduleName!!,
                    "inline_edit_modules"
                ) || sharePref.getBooleanData("tele_crm")) {


                // The view model is taken from the activity's store, so repeated calls for several
                // fields get the same instance.
                val userViewModel =
                    ViewModelProvider(context as ViewModelStoreOwner)[UserViewModel::class.java]
                userViewModel.getInstance(context.applicationContext as Application)
                val loginUserId = sharePref.getData("LOGIN_USER_ID")
                val isUserAdmin = sharePref.getData("IS_USER_ADMIN")
                Utils.setTextIsSelectable(txtViewName, false, null)
                var name = ""
                if (hashMap.containsKey("name")) {
                    name = hashMap["name"].toString()
                }
                var type = ""
                if (hashMap.containsKey("type")) {
                    type = hashMap["type"].toString()
                }
                var access = ""
                if (hashMap.containsKey("access")) {
                    access = hashMap["access"].toString()
                }
                // Defaults to "1", so a field definition with no "readonly" entry is treated as
                // read-only: its icon is hidden here and a tap only shows the read-only warning.
                var readOnly = "1"
                if (hashMap.containsKey("readonly")) {
                    readOnly = hashMap["readonly"].toString()
                }
                // Only the two range fields refresh the stored dates, and the refresh happens
                // before they are written, so a value from a different record is dropped first.
                if (name == "start_date" || name == "end_date") {
                    resetDatesFor(moduleName, recordId)
                }
                // The value shown on screen is stored so that a later datetime edit of the other
                // end can check start before end without reloading the record.
                if (name == "start_date") {
                    startDate = txtViewName.text.toString()
                } else if (name == "end_date") {
                    endDate = txtViewName.text.toString()
                }

                // This first pass picks the icon from the field type alone; the checks below can
                // only hide it again, never show it.
                when (type) {
                    "select", "date", "time", "comment", "datetime" -> {
                        iconicsTextView.visibility = View.VISIBLE
                    }
                    "relate" -> {
                        // Among relate fields only assigned_user_id gets the icon.
                        if ("assigned_user_id" == name) {
                            iconicsTextView.visibility = View.VISIBLE
                        } else {
                            iconicsTextView.visibility = View.GONE
                        }
                    }
                    else -> {
                        iconicsTextView.visibility = View.GONE
                    }
                }

                // Hide order: timestamps first, then a pending approval, then readonly "1", then,
                // for non-admins, the read_owner_write rule when the logged-in user is not the
                // assigned one. An admin ("1") skips only the owner rule.
                if (name == "updated_at" || name == "created_at") {
                    iconicsTextView.visibility = View.GONE
                } else {
                    if (CheckConfig.ifApprovalStatusIsPending(
                            context,
                            moduleName,
                            approvalJobStatus!!,
                            ""
                        )
                    ) {
                        iconicsTextView.visibility = View.GONE
                    } else if (readOnly == "1") {
                        iconicsTextView.visibility = View.GONE
                    } else if (isUserAdmin != "1") {
                        if (access.isNotEmpty()) {
                            if (access == "read_owner_write" && loginUserId != assignedUserID) {
                                iconicsTextView.visibility = View.GONE
                            }
                        }
                    }
                }

                // A relate field's text is clickable only when its name is exactly
                // "assign_user_id"; every other relate field can be opened only through its icon.
                if (type == "relate") {
                    if ("assign_user_id" == name) {
                        txtViewName.setOnClickListener {
                            handlingViewClicks(
                                context,
                                moduleName,
                                assignedUserID, hashMap, approvalJobStatus, recordId, txtViewName
                            )
                        }
                    }
                } else {
                    // Every non-relate field's text opens the same flow as its icon, whether or
                    // not the icon is visible, so handlingViewClicks must repeat the permission
                    // checks.
                    txtViewName.setOnClickListener {
                        handlingViewClicks(
                            context,
                            moduleName,
                            assignedUserID, hashMap, approvalJobStatus, recordId, txtViewName
                        )
                    }
                }
                // The listener is set even when the icon is GONE; a gone view takes no taps, so it
                // only matters once the icon shows.
                iconicsTextView.setOnClickListener {
                    handlingViewClicks(
                        context, moduleName, assignedUserID, hashMap, approvalJobStatus, recordId, txtViewName
                    )
                }
            }
        }

        /**
         * Runs on each tap and re-reads every field attribute from hashMap. The edit path follows
         * the same precedence as the icon visibility: timestamps, then approval, then readonly,
         * then comment, then owner access, then dependency.
         */
        private fun handlingViewClicks(
            context: Activity, moduleName: String, assignedUserID: String, hashMap: HashMap<String, Any>,
            approvalJobStatus: String?, recordId: String?, txtViewName: TextView
        ) {
            // Login id and admin flag are read again on every tap, so a change in preferences
            // after the screen was built is taken into account.
            val sharePref = MySharedPreference.getInstance(context)
            val loginUserId = sharePref.getData("LOGIN_USER_ID")
            val isUserAdmin = sharePref.getData("IS_USER_ADMIN")
            // The view model is only needed by handleClicks, where relate fields load the user
            // list from it.
            val userViewModel =
                ViewModelProvider(context as ViewModelStoreOwner)[UserViewModel::class.java]
            userViewModel.getInstance(context.applicationContext as Application)

            var name = ""
            if (hashMap.containsKey("name")) {
                name = hashMap["name"].toString()
            }
            var displayLabel = ""
            if (hashMap.containsKey("display_label")) {
                displayLabel = hashMap["display_label"].toString()
            }
            var access = ""
            if (hashMap.containsKey("access")) {
                access = hashMap["access"].toString()
            }
            // Same default as in handleInlineEdit: a missing "readonly" entry counts as read-only.
            var readOnly = "1"
            if (hashMap.containsKey("readonly")) {
                readOnly = hashMap["readonly"].toString()
            }

            var options = ""
            if (hashMap.containsKey("options")) {
                options = hashMap["options"].toString()
            }

            var function = ""
            if (hashMap.containsKey("function")) {
                function = hashMap["function"].toString()
            }

            var type = ""
            if (hashMap.containsKey("type")) {
                type = hashMap["type"].toString()
            }

            // back_date defaults to an empty string, so the datetime picker in handleClicks never
            // receives null from this path.
            var backDate = ""
            if (hashMap.containsKey("back_date")) {
                backDate = hashMap["back_date"].toString()
            }

            var maxDate = ""
            if (hashMap.containsKey("max_date")) {
                maxDate = hashMap["max_date"].toString()
            }

            var maxDateRange = ""
            if (hashMap.containsKey("max_date_range")) {
                maxDateRange = hashMap["max_date_range"].toString()
            }

            // Unlike handleInlineEdit, a null approval status becomes "" here instead of failing.
            val approvalStatus = approvalJobStatus ?: ""

            val resources = context.resources

            if (name == "updated_at" || name == "created_at") {
                // No action required
            } else {
                // A pending approval blocks every edit, including comments, and shows only a
                // warning.
                if (CheckConfig.ifApprovalStatusIsPending(context, moduleName, approvalStatus, "")) {
                    ToastMsgCustom.ShowWarningMsg(context, resources.getString(R.string.aproval_inprocess_error))
                } else if (readOnly == "1") {
                    ToastMsgCustom.ShowWarningMsg(context, "$displayLabel ${resources.getString(R.string.read_only_field)}")
                } else if (type == "comment") {
                    // Comment fields skip the owner and dependency checks and save straight from
                    // the comment dialog, without the progress dialog used by the other save
                    // paths.
                    Utils.CommentTypeFieldMethod(
                        context, displayLabel, "Create", "", name,
                        "Add $displayLabel", ArrayList(), moduleName, recordId, HashMap(),
                        { comment, _, _, _ ->
                            val nameValueList = LinkedHashMap<String, Any?>()
                            val list: MutableList<Any?> = java.util.ArrayList()
                            val hashMap: HashMap<String, Any> = HashMap()
                            hashMap["description"] = comment
                            list.add(hashMap)
                            nameValueList[name] = list
                            saveData(context, moduleName, recordId, nameValueList)
                        })
                } else {
                    // Fields that take part in a dependency go to the two-spinner dialog, once
                    // the read_owner_write check allows the edit.
                    if (isUserAdmin != "1" && access == "read_owner_write" && loginUserId != assignedUserID) {
                        ToastMsgCustom.ShowWarningMsg(
                            context,
                            "$displayLabel field ${resources.getString(R.string.access_denied)}"
                        )
                    } else if (ValidateDependentFields.checkDependency(context, moduleName, name)) {
                        // Dependency fields never reach handleClicks; dependencyOnInLineEdit
                        // either opens a two-spinner dialog or shows the field_dependency warning.
                        dependencyOnInLineEdit(
                            context, moduleName, recordId, options, function, name,
                            displayLabel, txtViewName
                        )
                    } else {
                        // The read_owner_write check above has already stopped a non-admin who is
                        // not the assigned user.
                        handleClicks(
                            context, type, moduleName, recordId, userViewModel, options, function,
                            name, displayLabel, backDate, maxDate, maxDateRange, txtViewName
                        )
                    }
                }
            }
        }

        /**
         * Looks up the field first as having dependent fields, then as a parent of dependent
         * drop-downs; each path opens a dialog only when exactly one related field is found, and
         * every other count shows the same access_denied and field_dependency warning.
         */
        fun dependencyOnInLineEdit(
            context: Context, moduleName: String?, recordId: String?, options: String?,
            function: String?, name: String?, displayLabel: String, tvName: TextView
        ) {
            val db = DBDynamicForm.getInstance(context)
            // The name is trimmed of spaces and any character up to ' ', so " status " and
            // "status" find the same dependencies.
            val mName = name ?: ""
            val parentFields = db.GetAllDependentFields(moduleName, mName.trim { it <= ' ' })
            if (parentFields.size > 0) {
                if (parentFields.size == 1) {
                    // The !! throws if no layout definition is returned for the related field; an
                    // empty definition instead makes the method return with no dialog and no
                    // warning.
                    val dependentFieldDef = db.getLayoutFieldDefForSpecificField(
                        moduleName, parentFields[0], "name"
                    )!!
                    if (dependentFieldDef.isNotEmpty()) {
                        val type = if (dependentFieldDef.containsKey("type")) {
                            dependentFieldDef["type"].toString()
                        } else {
                            ""
                        }
                        // Only a select-type child can be shown as the second spinner; any other
                        // type is refused.
                        if (type == "select") {
                            handleDependentFieldsOnInlineEdit(
                                context, moduleName, recordId, options, function, mName,
                                displayLabel, tvName, dependentFieldDef
                            )
                        } else {
                            AlertDialogCustom.showDialog(
                                context, context.resources.getString(R.string.access_denied),
                                context.resources.getString(R.string.field_dependency),
                                "MESSAGE_WARNING_TYPE"
                            )
                        }
                    }
                } else {
                    AlertDialogCustom.showDialog(
                        context, context.resources.getString(R.string.access_denied),
                        context.resources.getString(R.string.field_dependency),
                        "MESSAGE_WARNING_TYPE"
                    )
                }
            } else {
                // This lookup uses ValidateDependentFields.db, while the one above uses the
                // instance from DBDynamicForm.getInstance.
                val parentDropDowns = ValidateDependentFields.db.GetParentDropDowns(moduleName, mName.trim { it <= ' ' })
                if (parentDropDowns.size > 0) {
                    if (parentDropDowns.size == 1) {
                        // The size check above means this loop body runs exactly once.
                        for (dropDownValues in parentDropDowns) {
                            val dependentFieldName = dropDownValues["dependent_field_name"]
                            // dependent_values is the JSON text that checkDropDownValues later
                            // reads to find which child keys each parent key allows.
                            val dependentValues = dropDownValues["dependent_values"]
                            val dependentFieldDef = db.getLayoutFieldDefForSpecificField(
                                moduleName, dependentFieldName, "name"
                            )!!
                            handleDropDownDependentFieldsOnInlineEdit(
                                context, moduleName, recordId, options, function, mName,
                                displayLabel, tvName, dependentFieldDef, dependentValues
                            )
                        }
                    } else {
                        AlertDialogCustom.showDialog(
                            context, context.resources.getString(R.string.access_denied),
                            context.resources.getString(R.string.field_dependency),
                            "MESSAGE_WARNING_TYPE"
                        )
                    }
                } else {
                    AlertDialogCustom.showDialog(
                        context, context.resources.getString(R.string.access_denied),
                        context.resources.getString(R.string.field_dependency),
                        "MESSAGE_WARNING_TYPE"
                    )
                }
            }
        }

        /**
         * Reads jObj as a JSON object from parent key to an array of child keys and returns the
         * array under the trimmed spinnerValue. For example, with {"hot":["a","b"],"cold":[""]}:
         * "hot " gives [a, b], "cold" gives [], a missing key gives []. A null or empty object
         * also gives [].
         */
        internal fun checkDropDownValues(jObj: String?, spinnerValue: String): ArrayList<String> {
            val list = ArrayList<String>()
            try {
                if (jObj != null) {
                    val jsonObject = JSONObject(jObj)
                    if (jsonObject.length() > 0) {
                        val jArray: JSONArray = if (jsonObject.has(spinnerValue.trim { it <= ' ' })) {
                            jsonObject.getJSONArray(spinnerValue.trim { it <= ' ' })
                        } else {
                            JSONArray()
                        }
                        if (jArray.length() > 0) {
                            // A single blank entry is dropped, so the child stays hidden; with two
                            // or more entries every string is kept, blank ones included.
                            if (jArray.length() == 1) {
                                val name = jArray.getString(0)
                                if (name.trim { it <= ' ' }.isNotEmpty()) {
                                    list.add(name)
                                }
                            } else {
                                for (i in 0 until jArray.length()) {
                                    list.add(jArray.getString(i))
                                }
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return list
        }

        /**
         * Two-spinner dialog for a field with exactly one select-type dependent child.
         * nameValueList is shared by the pickers, the text watcher and the Update button: the
         * watcher stores the parent key, the child picker stores the child key, and Update sends
         * whatever the map holds.
         */
        private fun handleDependentFieldsOnInlineEdit(
            context: Context, moduleName: String?, recordId: String?, options: String?,
            function: String?, name: String, displayLabel: String, txtViewName: TextView,
            dependentFieldDef: HashMap<String, Any>
        ) {
            val nameValueList = LinkedHashMap<String, Any?>()
            val inflater = LayoutInflater.from(context)
            val promptView: View = inflater.inflate(R.layout.custom_inline_edit_layout, null)

            var childFieldName = ""
            if (dependentFieldDef.containsKey("name")) {
                childFieldName = dependentFieldDef["name"].toString()
            }
            var dependentOptions = ""
            if (dependentFieldDef.containsKey("options")) {
                dependentOptions = dependentFieldDef["options"].toString()
            }
            var childFieldFunction = ""
            if (dependentFieldDef.containsKey("function")) {
                childFieldFunction = dependentFieldDef["function"].toString()
            }
            var childFieldLabel = ""
            if (dependentFieldDef.containsKey("display_label")) {
                childFieldLabel = dependentFieldDef["display_label"].toString()
            }

            val inputSpinner: TextInputLayout = promptView.findViewById(R.id.txt_spinner)
            inputSpinner.hint = displayLabel
            inputSpinner.placeholderText = "Select $displayLabel"
            val inputDependentSpinner: TextInputLayout = promptView.findViewById(R.id.txt_dependent_spinner)
            // The child spinner is enabled exactly when GetFieldIsReadonlyOrNot returns true.
            val isReadOnly = ValidateDependentFields.GetFieldIsReadonlyOrNot(context, childFieldName, moduleName)
            inputDependentSpinner.isEnabled = isReadOnly
            inputDependentSpinner.hint = childFieldLabel
            inputDependentSpinner.placeholderText = "Select $childFieldLabel"

            val etSpinner: EditText = promptView.findViewById(R.id.et_spinner)
            val etDependentSpinner: EditText = promptView.findViewById(R.id.et_dependent_spinner)
            // Preloads the parent with the value shown on screen. The watcher is added only after
            // show, so this preload does not run it, and the parent key enters nameValueList only
            // after a new pick.
            etSpinner.setText(txtViewName.text.toString())
            val icon = IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_menu_down)
                .colorRes(R.color.colorPrimary).sizeDp(14)
            etSpinner.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)
            etDependentSpinner.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)
            val tvTitle: TextView = promptView.findViewById(R.id.txt_title)
            tvTitle.text = "Update $displayLabel"

            // Picking a parent only changes its text; the key is then worked out from that text by
            // handleDependentTextWatcher.
            etSpinner.setOnClickListener {
                val result = Utils.GetDataFromDatabase(context, "select", options, function)
                val keys = ArrayList(result.keys)
                val map = Utils.Retrieved_DomValue(context, keys, options, function)
                val domEnableValues = ValidateDependentFields.db.GetDomEnable(moduleName, name, options)
                ItemsSelectedListPOP.Items_Selected_List_POP(
                    context, "single-choice", displayLabel, Utils.GetListFromMap(map), keys, domEnableValues,
                    { selectedItems ->
                        if (selectedItems.size > 0) {
                            // Single-choice mode, so there is at most one entry; if more came, the
                            // last would win.
                            for ((_, value) in selectedItems) {
                                etSpinner.error = null
                                etSpinner.setText(value)
                            }
                        }
                    }
                )
            }

            // The child picker always lists the child's full option set; here visibility, not the
            // list, depends on the parent.
            etDependentSpinner.setOnClickListener {
                val result = Utils.GetDataFromDatabase(context, "select", dependentOptions, childFieldFunction)
                val keys = ArrayList(result.keys)
                val map = Utils.Retrieved_DomValue(context, keys, dependentOptions, childFieldFunction)
                val domEnableValues = ValidateDependentFields.db.GetDomEnable(moduleName, childFieldName, dependentOptions)
                ItemsSelectedListPOP.Items_Selected_List_POP(
                    context, "single-choice", childFieldLabel, Utils.GetListFromMap(map), keys, domEnableValues,
                    { selectedItems ->
                        if (selectedItems.size > 0) {
                            for ((key, value) in selectedItems) {
                                etDependentSpinner.error = null
                                etDependentSpinner.setText(value)
                                // The child's key is stored directly, unlike the parent's, which
                                // comes from the watcher.
                                nameValueList[childFieldName] = key
                            }
                        }
                    }
                )
            }

            val builder = MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialog_rounded)
            // Back and outside taps are off, so the dialog closes only through Cancel or a
            // successful Update.
            builder.setCancelable(false)
            builder.setView(promptView)
            // A null handler here and a listener set in onShowListener keep the dialog open when
            // validateRequiredFields finds an empty required field; the default button handler
            // would close it first.
            builder.setPositiveButton(" Update ", null)
            builder.setNegativeButton(" Cancel ") { dialog, which -> dialog.dismiss() }
            val alertDialog = builder.create()
            alertDialog.setOnShowListener { dialog ->
                val button1 = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                button1.setOnClickListener {
                    validateRequiredFields(
                        context, alertDialog, moduleName, name, childFieldName,
                        etSpinner, etDependentSpinner, recordId, nameValueList
                    )
                }
            }
            alertDialog.show()
            // Added after show; see the note on the preload above.
            etSpinner.addTextChangedListener(
                handleDependentTextWatcher(
                    context, options, etSpinner, moduleName, name, inputDependentSpinner,
                    etDependentSpinner, nameValueList, childFieldName
                )
            )
        }

        /**
         * Two-spinner dialog for a parent drop-down whose child keys are limited by
         * dropDownValues. childDropKeys starts empty and is filled by the parent's watcher, so the
         * child picker offers nothing until the parent value changes.
         */
        private fun handleDropDownDependentFieldsOnInlineEdit(
            context: Context, moduleName: String?, recordId: String?, options: String?,
            function: String?, name: String, displayLabel: String, txtViewName: TextView,
            dependentFieldDef: HashMap<String, Any>, dropDownValues: String?
        ) {
            val nameValueList = LinkedHashMap<String, Any?>()
            val inflater = LayoutInflater.from(context)
            val promptView: View = inflater.inflate(R.layout.custom_inline_edit_layout, null)

            var childFieldName = ""
            if (dependentFieldDef.containsKey("name")) {
                childFieldName = dependentFieldDef["name"].toString()
            }
            var childFieldOptions = ""
            if (dependentFieldDef.containsKey("options")) {
                childFieldOptions = dependentFieldDef["options"].toString()
            }
            var childFieldFunction = ""
            if (dependentFieldDef.containsKey("function")) {
                childFieldFunction = dependentFieldDef["function"].toString()
            }
            var childFieldLabel = ""
            if (dependentFieldDef.containsKey("display_label")) {
                childFieldLabel = dependentFieldDef["display_label"].toString()
            }

            val inputSpinner: TextInputLayout = promptView.findViewById(R.id.txt_spinner)
            inputSpinner.hint = displayLabel
            inputSpinner.placeholderText = "Select $displayLabel"

            val inputDependentSpinner: TextInputLayout = promptView.findViewById(R.id.txt_dependent_spinner)
            val isReadOnly = ValidateDependentFields.GetFieldIsReadonlyOrNot(context, childFieldName, moduleName)
            inputDependentSpinner.isEnabled = isReadOnly
            inputDependentSpinner.hint = childFieldLabel
            inputDependentSpinner.placeholderText = "Select $childFieldLabel"

            val etSpinner: EditText = promptView.findViewById(R.id.et_spinner)
            val etDependentSpinner: EditText = promptView.findViewById(R.id.et_dependent_spinner)
            // The preload runs before the watcher is attached below, so it neither fills
            // childDropKeys nor stores the parent key.
            etSpinner.setText(txtViewName.text.toString())

            val icon = IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_menu_down)
                .colorRes(R.color.colorPrimary).sizeDp(14)
            etSpinner.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)
            etDependentSpinner.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)

            val tvTitle: TextView = promptView.findViewById(R.id.txt_title)
            tvTitle.text = "Update $displayLabel"

            // The same list object is captured by the watcher and by the child picker; the watcher
            // refills it in place so the picker sees the current keys.
            val childDropKeys = ArrayList<String>()
            etSpinner.addTextChangedListener(
                handleDropDownTextWatcher(
                    context, options, etSpinner, childDropKeys, dropDownValues,
                    inputDependentSpinner, etDependentSpinner, nameValueList, childFieldName, name
                )
            )

            // As in the other dependency dialog, a parent pick only sets the text, and the watcher
            // turns it into a key.
            etSpinner.setOnClickListener {
                val result = Utils.GetDataFromDatabase(context, "select", options, function)
                val keys = ArrayList(result.keys)
                val map = Utils.Retrieved_DomValue(context, keys, options, function)
                val domEnableValues = ValidateDependentFields.db.GetDomEnable(moduleName, name, options)
                ItemsSelectedListPOP.Items_Selected_List_POP(
                    context, "single-choice", displayLabel, Utils.GetListFromMap(map), keys, domEnableValues,
                    { selectedItems ->
                        if (selectedItems.size > 0) {
                            for ((_, value) in selectedItems) {
                                etSpinner.setText(value)
                                etSpinner.error = null
                            }
                        }
                    }
                )
            }

            etDependentSpinner.setOnClickListener {
                // Only the allowed keys in childDropKeys are turned into labels and offered.
                val map = Utils.Retrieved_DomValue(context, childDropKeys, childFieldOptions, childFieldFunction)
                val domEnableValues = ValidateDependentFields.db.GetDomEnable(moduleName, childFieldName, childFieldOptions)
                ItemsSelectedListPOP.Items_Selected_List_POP(
                    context, "single-choice", childFieldLabel, Utils.GetListFromMap(map),
                    childDropKeys, domEnableValues, { selectedItems ->
                        if (selectedItems.size > 0) {
                            for ((key, value) in selectedItems) {
                                etDependentSpinner.setText(value)
                                nameValueList[childFieldName] = key
                                etDependentSpinner.error = null
                            }
                        }
                    }
                )
            }

            val builder = MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialog_rounded)
            builder.setCancelable(false)
            builder.setView(promptView)
            // Null handler, then an override in onShowListener, so a failed check leaves the
            // dialog open.
            builder.setPositiveButton(" Update ", null)
            builder.setNegativeButton(" Cancel ") { dialog, which -> dialog.dismiss() }
            val alertDialog = builder.create()
            alertDialog.setOnShowListener { dialog ->
                val button1 = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                button1.setOnClickListener {
                    validateRequiredFields(
                        context, alertDialog, moduleName, name, childFieldName,
                        etSpinner, etDependentSpinner, recordId, nameValueList
                    )
                }
            }
            alertDialog.show()
        }

        /**
         * Blocks the save with a "Required!" error on the first empty required spinner, parent
         * first; otherwise shows the progress dialog, saves nameValueList and closes the dialog.
         * saveDataListener later dismisses the progress dialog.
         */
        private fun validateRequiredFields(
            context: Context, alertDialog: AlertDialog, moduleName: String?, name: String,
            childFieldName: String?, etSpinner: EditText, etDependentSpinner: EditText?,
            recordId: String?, nameValueList: Map<String, Any?>
        ) {

            val isFieldRequiredOrNot = ValidateDependentFields.isFieldRequiredOrNot(context, name, moduleName)
            val isDependentFieldRequiredOrNot = ValidateDependentFields.isFieldRequiredOrNot(context, childFieldName, moduleName)
            val etSpinnerValue = etSpinner.text.toString().trim { it <= ' ' }
            // With a null child spinner the safe call gives the text "null", never blank, and the
            // branch below also checks for null before using it.
            val etDependentSpinnerValue = etDependentSpinner?.text.toString().trim { it <= ' ' }

            if (isFieldRequiredOrNot && etSpinnerValue.isEmpty()) {
                etSpinner.error = "Required!"
                etSpinner.requestFocus()
            } else if (isDependentFieldRequiredOrNot && etDependentSpinner != null && etDependentSpinner.visibility == View.VISIBLE && etDependentSpinnerValue.isEmpty()) {
                etDependentSpinner.error = "Required!"
                etDependentSpinner.requestFocus()
            } else {
                // The dialog is dismissed right after the request starts, so a failed save is
                // reported only through saveDataListener's dialogs.
                AlertDialogCustom.showProgressDialog(context, "Updating..")
                saveData(context, moduleName, recordId, nameValueList)
                alertDialog.dismiss()
            }
        }

        /**
         * Single-field dialog for select, relate, date, time and datetime fields. finalValue is
         * captured by the pickers, the text watcher and the Update handler: pickers and the
         * watcher write it, and Update converts and sends it. The context must be an
         * AppCompatActivity, because of the cast below.
         */
        private fun handleClicks(
            context: Context, viewType: String, moduleName: String?, recordId: String?, userViewModel: UserViewModel,
            options: String?, function: String?, name: String, displayLabel: String, backDate: String?,
            maxDate: String?, maxDateRange: String?, tvName: TextView
        ) {
            // Stays empty until something is picked, which makes handleApi close the dialog
            // without saving when the field already shows a value.
            var finalValue = ""
            val db = DBDynamicForm.getInstance(context)
            val sharePref = MySharedPreference.getInstance(context)

            val builder = MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialog_rounded)
            val inflater = LayoutInflater.from(context)
            val promptView: View = inflater.inflate(R.layout.custom_inline_edit_layout, null)
            val main = promptView.findViewById<LinearLayout>(R.id.ll_main)
            val inputSpinner: TextInputLayout = promptView.findViewById(R.id.txt_spinner)
            val tvSpinnerName: EditText = promptView.findViewById(R.id.et_spinner)
            val tvTitle: TextView = promptView.findViewById(R.id.txt_title)

            tvTitle.text = "Update $displayLabel"
            inputSpinner.isHintEnabled = true
            inputSpinner.isExpandedHintEnabled = false
            inputSpinner.setPlaceholderTextAppearance(R.style.TextAppearance_AppCompat_Small)
            inputSpinner.placeholderTextColor = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.border_grey))
            inputSpinner.hint = displayLabel
            inputSpinner.placeholderText = "Select $displayLabel"
            inputSpinner.hint = displayLabel

            try {
                // A shown "-" means no value, so it is not copied into the editable field.
                if (tvName.text.toString().trim { it <= ' ' } != "-") {
                    tvSpinnerName.setText(tvName.text.toString())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            builder.setCancelable(false)

            when (viewType) {
                "relate" -> {
                    tvSpinnerName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null, null,
                        IconicsDrawable(context).icon(FontAwesome.Icon.faw_user)
                            .colorRes(R.color.colorPrimary).sizeDp(16), null
                    )
                }
                "select" -> {
                    tvSpinnerName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null, null,
                        IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_menu_down)
                            .colorRes(R.color.colorPrimary).sizeDp(14), null
                    )
                }
                "date", "time", "datetime" -> {
                    tvSpinnerName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null, null,
                        IconicsDrawable(context).icon(FontAwesome.Icon.faw_calendar)
                            .colorRes(R.color.colorPrimary).sizeDp(16), null
                    )
                }
            }

            // The date and time pickers are fragments and need the activity's support fragment
            // manager.
            val activity = context as AppCompatActivity
            if (tvSpinnerName.text.toString() == "-") {
                tvSpinnerName.setText("")
            }

            tvSpinnerName.setOnClickListener {
                // Each tap clears an earlier error such as the start/end message.
                inputSpinner.error = null
                when (viewType) {
                    "relate" -> {
                        // Each tap adds a new observer on the user list; userSelectHandler stores
                        // the chosen user id in finalValue.
                        userViewModel.getAllUser().observe(context as LifecycleOwner, userSelectHandler(sharePref, context, tvSpinnerName) { finalValue = it })
                    }
                    "select" -> {
                        val result = Utils.GetDataFromDatabase(context, viewType, options, function)
                        val keys = ArrayList(result.keys)
                        val map = Utils.Retrieved_DomValue(context, keys, options, function)
                        val domEnableValues = db.GetDomEnable(moduleName, name, options)
                        ItemsSelectedListPOP.Items_Selected_List_POP(
                            context, "single-choice", displayLabel, Utils.GetListFromMap(map),
                            keys, domEnableValues, { selectedItems ->
                                if (selectedItems.size > 0) {
                                    // finalValue gets the stored key and the field shows the
                                    // label, so what is sent is the key, not the text on screen.
                                    for ((key, value) in selectedItems) {
                                        finalValue = key
                                        tvSpinnerName.setText(value)
                                        tvSpinnerName.error = null
                                    }
                                }
                            }
                        )
                    }
                    "date" -> {
                        // The date and time pickers write into tvSpinnerName; finalValue follows
                        // through the text watcher added below.
                        val dFragment = Utils.SelectDateFragment(
                            context, tvSpinnerName, tvSpinnerName, main, name, moduleName,
                            viewType, backDate, maxDate, maxDateRange
                        )
                        dFragment.show(activity.supportFragmentManager, "DatePicker")
                    }
                    "time" -> {
                        val timeFragment = Utils.SelectTimeFragment(
                            context, tvSpinnerName, main, name, backDate, maxDate, maxDateRange
                        )
                        timeFragment.show(activity.supportFragmentManager, "TimePicker")
                    }
                    "comment" -> {
                        Utils.CommentTypeFieldMethod(
                            context as Activity, displayLabel, "Create", tvSpinnerName.text.toString(),
                            name, "Add $displayLabel", ArrayList(), moduleName, recordId, HashMap(),
                            { comment, _, _, _ ->
                                tvSpinnerName.setText(comment)
                                tvSpinnerName.isFocusable = true
                                tvSpinnerName.requestFocus()
                            })
                    }
                    "datetime" -> {
                        // backDate must be non-null; handlingViewClicks passes "" when back_date
                        // is missing.
                        val dateTimePickerDialog = DateTimePickerDialog(context, backDate!!, tvSpinnerName)
                        dateTimePickerDialog.show()
                    }
                }
            }

            // Only the picker types copy the field text into finalValue, so for them finalValue is
            // whatever the picker last wrote.
            if (viewType == "date" || viewType == "time" || viewType == "datetime") {
                tvSpinnerName.addTextChangedListener(handleClicksTextWatcher(tvSpinnerName) { finalValue = it })
            }

            builder.setPositiveButton("Update", null)
            builder.setView(promptView)
            builder.setNegativeButton("Cancel") { dialog, which -> dialog.dismiss() }
            val alertDialog = builder.create()

            alertDialog.setOnShowListener { dialog ->
                val button1 = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                button1.setOnClickListener {
                    // Converts finalValue into the format sent to the server; for date and time
                    // the result is sent right after this block.
                    when (viewType) {
                        "date" -> finalValue = Utility.getDate(context, finalValue, "CRM_DATE_FORMAT", "yyyy-MM-dd")
                        "time" -> finalValue = Utility.getTime(context, finalValue, "CRM_TIME_FORMAT", "HH:mm:ss")
                        "datetime" -> {
                            val mSimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                            // The range dates are refreshed from the dialog before the check, so
                            // the new value is compared with the other end still stored from the
                            // screen or an earlier edit.
                            if (name == "start_date" || name == "end_date") {
                                resetDatesFor(moduleName, recordId)
                            }
                            if (name == "start_date") {
                                startDate = tvSpinnerName.text.toString()
                            } else if (name == "end_date") {
                                endDate = tvSpinnerName.text.toString()
                            }

                            // Unless this is a range field and both ends of the range are known, the
                            // value is converted from the login timezone to UTC and saved unchecked.
                            if ((name != "start_date" && name != "end_date") || startDate.isEmpty() || endDate.isEmpty()) {
                                finalValue = Utility.getDateTime(context, finalValue, "CRM_DATETIME_FORMAT", "yyyy-MM-dd HH:mm:ss",
                                    "LOGIN_TIMEZONE", "UTC", "Create")
                                handleApi(alertDialog, tvSpinnerName, context, finalValue, name, moduleName, recordId)
                            } else {
                                // Both ends go through the same conversion before parsing, so they
                                // are compared in one timezone and one pattern.
                                val endDateStr = Utility.getDateTime(context, endDate, "CRM_DATETIME_FORMAT", "yyyy-MM-dd HH:mm:ss",
                                    "LOGIN_TIMEZONE", "UTC", "Create")
                                val startDateStr = Utility.getDateTime(context, startDate, "CRM_DATETIME_FORMAT", "yyyy-MM-dd HH:mm:ss",
                                    "LOGIN_TIMEZONE", "UTC", "Create")
                                try {
                                    val endDateObj = mSimpleDateFormat.parse(endDateStr)
                                    val startDateObj = mSimpleDateFormat.parse(startDateStr)

                                    if (startDateObj != null) {
                                        // The check is strict: equal start and end show the error,
                                        // as does an end before the start. The dialog stays open,
                                        // and nothing is sent.
                                        if (startDateObj.before(endDateObj)) {
                                            tvSpinnerName.error = null
                                            finalValue = Utility.getDateTime(context, finalValue, "CRM_DATETIME_FORMAT", "yyyy-MM-dd HH:mm:ss",
                                                "LOGIN_TIMEZONE", "UTC", "Create")
                                            handleApi(alertDialog, tvSpinnerName, context, finalValue, name, moduleName, recordId)
                                        } else {
                                            inputSpinner.error = context.getString(R.string.CustomDate_StartEnd_Date)
                                        }
                                    }
                                } catch (e: ParseException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }

                    // datetime has already called handleApi inside its branch, or has stopped at
                    // the error, so this guard prevents a second send.
                    if (viewType != "datetime") {
                        handleApi(alertDialog, tvSpinnerName, context, finalValue, name, moduleName, recordId)
                    }
                }
            }
            alertDialog.show()
        }

        /**
         * Turns the single picked value into a one-entry map and passes it through the same
         * required check as the dependency dialogs, with no child spinner.
         */
        private fun handleApi(
            alertDialog: AlertDialog, tvSpinnerName: EditText, context: Context,
            finalValue: String, name: String, moduleName: String?, recordId: String?
        ) {
            // Nothing picked: the field keeps the value it shows, and nothing is sent
            if (finalValue.isEmpty() && tvSpinnerName.text.toString().isNotEmpty()) return alertDialog.dismiss()
            // When both finalValue and the field are empty, the map holds an empty value: a
            // required field shows "Required!", and any other field is saved as empty.
            val nameValueList = LinkedHashMap<String, Any?>()
            nameValueList[name] = finalValue
            validateRequiredFields(
                context, alertDialog, moduleName, name, null,
                tvSpinnerName, null, recordId, nameValueList
            )
        }

        /**
         * Sends the changed fields of one record with the "setentry-update" action; moduleName and
         * recordId must be non-null. The map is passed on as a mutable map of non-null values, and
         * every caller here builds a LinkedHashMap.
         */
        fun saveData(
            context: Context, moduleName: String?, recordId: String?, nameValueList: Map<String, Any?>
        ) {
            val api = SetEntry().getInstance(context)
            api.setEntry(
                context, "setentry-update", recordId!!, "", moduleName!!, nameValueList as MutableMap<String, Any>,
                java.util.ArrayList(), false, saveDataListener(context)
            )
        }

        /**
         * Puts the key of the trigger field's value into nameValueList and shows the lower spinner
         * only when that value makes it visible. Hiding it clears its value.
         */
        private fun handleDependentTextWatcher(
            context: Context, options: String?, etSpinner: EditText, moduleName: String?, name: String,
            inputDependentSpinner: TextInputLayout, etDependentSpinner: EditText,
            nameValueList: LinkedHashMap<String, Any?>, childFieldName: String
        ): TextWatcher = object : TextWatcher {
            // Only the final text is used, so the other two callbacks do nothing.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Turns the label shown in the parent into its stored key through the options
                // list, and that key also selects which dependency rows apply.
                val key = Utils.GetkeyBasedOnDomValueWithOption(context, options, etSpinner.text.toString().trim())
                nameValueList[name] = key
                var visible = false
                // Each row's validate_fields is a JSON array of field_name and visibility objects.
                // For example, [{"field_name":"sub_status","visibility":true}] with child
                // sub_status shows the spinner. When several entries name the child, the last one
                // read wins, and with none it stays hidden.
                for (dependency in DBDynamicForm.getInstance(context).GetFieldDependencies(moduleName, name, key)) {
                    try {
                        // A missing validate_fields counts as an empty array, and optBoolean gives
                        // false when visibility is absent.
                        val fields = JSONArray(dependency["validate_fields"] ?: "[]")
                        for (i in 0 until fields.length()) {
                            val field = fields.getJSONObject(i)
                            if (field.optString("field_name") == childFieldName) {
                                visible = field.optBoolean("visibility")
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                showDependentSpinner(visible, inputDependentSpinner, etDependentSpinner, nameValueList, childFieldName)
            }
        }

        /**
         * Fills childDropKeys with the child keys allowed for the parent's value, puts the parent's
         * key into nameValueList and clears the child, which is shown only when keys are allowed.
         */
        private fun handleDropDownTextWatcher(
            context: Context, options: String?, etSpinner: EditText, childDropKeys: ArrayList<String>,
            dropDownValues: String?, inputDependentSpinner: TextInputLayout, etDependentSpinner: EditText,
            nameValueList: LinkedHashMap<String, Any?>, childFieldName: String, name: String
        ): TextWatcher = object : TextWatcher {
            // Only afterTextChanged does anything here.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val key = Utils.GetkeyBasedOnDomValueWithOption(context, options, etSpinner.text.toString().trim())
                nameValueList[name] = key
                // The parent value may have changed, so the old child key and the old list of
                // allowed keys are dropped before the new ones are set.
                childDropKeys.clear()
                childDropKeys.addAll(checkDropDownValues(dropDownValues, key))
                // Clearing the child text and key on every parent change keeps a child chosen for
                // an earlier parent from being sent.
                etDependentSpinner.setText("")
                nameValueList.remove(childFieldName)
                showDependentSpinner(childDropKeys.isNotEmpty(), inputDependentSpinner, etDependentSpinner, nameValueList, childFieldName)
            }
        }

        /**
         * Shows or hides the child layout and its text field together; hiding also removes the
         * child key, so validateRequiredFields skips it and saveData never sends it.
         */
        private fun showDependentSpinner(
            visible: Boolean, inputDependentSpinner: TextInputLayout, etDependentSpinner: EditText,
            nameValueList: LinkedHashMap<String, Any?>, childFieldName: String
        ) {
            val visibility = if (visible) View.VISIBLE else View.GONE
            inputDependentSpinner.visibility = visibility
            etDependentSpinner.visibility = visibility
            if (!visible) {
                etDependentSpinner.setText("")
                nameValueList.remove(childFieldName)
            }
        }

        /**
         * Opens the single-choice user picker, as QuickEdit does. The chosen name is shown and the
         * chosen user id goes to onSelected.
         */
        private fun userSelectHandler(
            sharePref: MySharedPreference, context: Context, tvSpinnerName: EditText,
            onSelected: (String) -> Unit
        ): Observer<List<UserEntity>> = Observer { userEntities ->
            val keydata = LinkedHashMap<String, String>()
            // Maps each user id to "first last"; a repeated id keeps the last name read.
            for (user in userEntities) {
                keydata[user.user_id] = user.user_first_name + " " + user.user_last_name
            }
            var dashboardUserList = ArrayList<String>()
            // A comma-separated id list from preferences, passed where the other pickers here pass
            // their option keys; it stays empty when the preference is null or empty.
            val dropDownValues = sharePref.getData("SPECIFIC_DASHBOARD_USER_LIST")
            if (!dropDownValues.isNullOrEmpty()) {
                dashboardUserList = Utils.ConvertStringToList(dropDownValues, ",") as ArrayList<String>
            }
            ItemsSelectedListPOP.Items_Selected_List_POP(
                context, "single-choice", "User", Utils.GetListFromMap(keydata), dashboardUserList, HashMap()
            ) { selectedItems ->
                if (selectedItems.size > 0) {
                    // Single-choice, so each join normally holds one entry: for example, {"42" →
                    // "A B"} shows "A B" and passes "42" to onSelected.
                    tvSpinnerName.setText(TextUtils.join(",", selectedItems.values))
                    tvSpinnerName.error = null
                    onSelected(TextUtils.join(",", selectedItems.keys))
                }
            }
        }

        /** Copies every text change of the field into onChange. */
        private fun handleClicksTextWatcher(tvSpinnerName: EditText, onChange: (String) -> Unit): TextWatcher =
            object : TextWatcher {
                // Only afterTextChanged forwards the text.
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    onChange(tvSpinnerName.text.toString())
                }
            }

        /**
         * Closes the progress dialog, shows an error or error_message, and on success asks the
         * registered listener to reload the record.
         */
        private fun saveDataListener(context: Context): SetEntry.VolleyResponseListener =
            object : SetEntry.VolleyResponseListener {
                // Runs on the UI thread, because it dismisses dialogs and shows new ones; the
                // context must be an Activity.
                override fun onResponse(response: String) {
                    (context as Activity).runOnUiThread {
                        AlertDialogCustom.dismissDialog(context)
                        // An empty body or the text "null" is reported as an empty response, not
                        // parsed.
                        if (response.isNotEmpty() && response != "null") {
                            try {
                                val obj = JSONObject(response)
                                // The comparison uses equals with the Int 200, so a status sent as
                                // the string "200" goes to the non-200 handler. A missing status
                                // throws and shows the catch_error dialog.
                                if (obj.get("status") == 200) {
                                    // A status of 200 with error_message still counts as a failure
                                    // and does not notify the listener.
                                    if (obj.has("error_message")) {
                                        AlertDialogCustom.showDialog(
                                            context, context.resources.getString(R.string.error),
                                            obj.getString("error_message"), "MESSAGE_WARNING_TYPE"
                                        )
                                    } else {
                                        performCallback("success")
                                    }
                                } else {
                                    APIErrorHandling.handleAPIResponseWithout200StatusCode(context, obj)
                                }
                            } catch (e: JSONException) {
                                AlertDialogCustom.showDialog(
                                    context, context.getString(R.string.error),
                                    context.getString(R.string.catch_error), "MESSAGE_ERROR_TYPE"
                                )
                            }
                        } else {
                            AlertDialogCustom.showDialog(
                                context, context.resources.getString(R.string.error),
                                context.resources.getString(R.string.empty_response), "MESSAGE_ERROR_TYPE"
                            )
                        }
                    }
                }

                // Network errors also close the progress dialog opened by validateRequiredFields
                // before the HTTP error is shown.
                override fun onError(message: String) {
                    (context as Activity).runOnUiThread {
                        AlertDialogCustom.dismissDialog(context)
                        APIErrorHandling.displayHttpErrorHandling(context, message)
                    }
                }
            }

        /**
         * Null is ignored, so a registered listener cannot be cleared through this method; it can
         * only be replaced.
         */
        fun setCallbackListener(listener: CallbackListener?) {
            if (listener != null) {
                callbackListener = listener
            }
        }

        /**
         * When no listener has been registered, the message is silently dropped.
         */
        fun performCallback(message: String?) {
            if (callbackListener != null) {
                callbackListener?.onCallback(message)
            }
        }
    }
}
