/*
 * Builds and shows a modal edit dialog for one record of a module, limited to its select, date,
 * time, comment and datetime fields plus an assigned_user_id relate field, then sends the edited
 * values as an update request. inLineEditLayout loads the module's list layout in its background
 * step (from the shared cache, else the database) and passes it to showInLineEditDialog in its
 * main-thread step. That method calls createField once per qualifying field, and createField fills
 * each input through setRecordDetails. The Update button runs getInputData, which validates and
 * converts the inputs before saveData sends them; some failed sends are stored in cachedApiDAO.
 * Companion state (the trimmer value, its listener and the save callback) is shared by every
 * dialog, and each new dialog replaces the trimmer listener.
 */
package com.valneza.telecaller.inLineEdit

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.valneza.telecaller.APIServices.SetEntry
import com.valneza.telecaller.R
import com.valneza.telecaller.autoDialer.data.CachedApiDAO
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.CustomValidation
import com.valneza.telecaller.custom.DateTimePickerDialog
import com.valneza.telecaller.custom.ItemsSelectedListPOP
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.singleton.Cache
import com.valneza.telecaller.singleton.FromHtml
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.singleton.TaskExecutor
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.sqlitedb.userList.UserEntity
import com.valneza.telecaller.sqlitedb.userList.UserViewModel
import com.valneza.telecaller.util.Utility
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable

import kotlin.properties.Delegates

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Has no instance state; every member lives in the companion object, so callers use
 * QuickEdit.inLineEditLayout, saveData and the listener setters directly without creating an
 * instance.
 */
class QuickEdit{

    /**
     * Receives each new trimmer value. The companion keeps at most one such listener at a time.
     */
    interface TrimmerChangeListener {
        fun onTrimmerChanged(newValue: Long)
    }

    /**
     * State here is shared by all dialogs for the life of the process: the trimmer value, its
     * single listener and the single save callback are not tied to any one dialog.
     */
    companion object {
        /**
         * Suffix added to the module name to form the scratch table name. inLineEditLayout creates
         * that table, getInputData passes the name to CustomValidation, and both Cancel and
         * saveData drop it.
         */
        private const val InLineEditRequired: String = "InLineEdit"
        /**
         * Observable delegate: every assignment calls the registered listener with the new value,
         * even when it equals the old one. With no listener set, the value is only stored.
         */
        private var _trimmer: Long by Delegates.observable(0L) { _, _, newValue ->
            listener?.onTrimmerChanged(newValue)
        }

        /**
         * Public view of _trimmer. Writing it goes through the observer above, so while an edit
         * dialog is registered, each new value is passed to CheckConfig.startTimerForNextCall
         * together with that dialog's red status text.
         */
        var trimmer: Long
            get() = _trimmer
            set(value) {
                _trimmer = value
            }

        /**
         * Only one listener is held. showInLineEditDialog overwrites it each time a dialog opens,
         * so trimmer changes reach only the most recently opened dialog.
         */
        private var listener: TrimmerChangeListener? = null

        /**
         * Replaces any earlier listener; listeners are not accumulated.
         */
        fun setTrimmerChangeListener(listener: TrimmerChangeListener) {
            this.listener = listener
        }



        /**
         * Entry point for the dialog. The Activity must also be an AppCompatActivity, a
         * ViewModelStoreOwner and a LifecycleOwner, because createField and setRecordDetails cast
         * it to each of these. listRecordData is read by key: "id", "name", "comment", each field
         * name, and "<field>_name" for relate labels.
         */
        fun inLineEditLayout(
            context: Activity,
            moduleName: String,
            isProgressRequired: Boolean,
            listRecordData: LinkedHashMap<Any, Any>,
            cachedApiDAO: CachedApiDAO
        ) {
            // Creates the scratch table before any layout is read. The same name is later handed
            // to CustomValidation and is dropped on Cancel or by saveData.
            val dbDynamicForm = DBDynamicForm.getInstance(context)
            dbDynamicForm.createTable(moduleName + InLineEditRequired)

            // Shared by both lambdas: assigned in the background step and read in the main step.
            // It is nullable because the cached value is cast to a nullable list.
            var list: ArrayList<HashMap<String, Any>>? = ArrayList()

            // The cache and database lookup is passed as doInBackGround, and the dialog-building
            // step as onMain, which receives whatever list the background step last assigned.
            TaskExecutor.executeInCoroutineScope(doInBackGround = {
                if (Cache.getInstance().lru[moduleName + "list"] != null) {
                    list =
                        Cache.getInstance().lru[moduleName + "list"] as ArrayList<HashMap<String, Any>>?
                } else {
                    // Prefers the module's dynamic list. When that list is empty, it falls back to
                    // the stored "list" layout, and caches whichever one was chosen, even if it is
                    // empty.
                    val layout: ArrayList<HashMap<String, Any>> = dbDynamicForm.GetDynamicList(moduleName)
                    // Wrapped in a new ArrayList so the cached object is a separate list from the
                    // one GetDynamicList returned.
                    list = if (layout.size > 0) {
                        ArrayList(layout)
                    } else {
                        dbDynamicForm.getLayout(moduleName, "list")
                    }
                    Cache.getInstance().lru.put(moduleName + "list", list)
                }
                if (list.isNullOrEmpty()) {
                    list = dbDynamicForm.getLayout(moduleName, "list")
                    Cache.getInstance().lru.put(
                        (moduleName + "list"),
                        list
                    )
                }
            }, onMain =  {
                showInLineEditDialog(
                    context, list,
                    moduleName, listRecordData, isProgressRequired, cachedApiDAO
                )

            })
        }


        /**
         * Builds the dialog content in order: a status TextView first, then one input per
         * qualifying layout field, in layout order. It then wires Update so the dialog stays open
         * until validation passes.
         */
        private fun showInLineEditDialog(
            context: Activity,
            listLayout: ArrayList<HashMap<String, Any>>?,
            module_name: String,
            listRecordData: LinkedHashMap<Any, Any>,
            isProgressRequired: Boolean,
            cachedApiDAO: CachedApiDAO
        ) {
            // Inflated with no parent; the view's root is handed to the dialog builder as its
            // content below.
            val dialogContent: View? = LayoutInflater.from(context).inflate(R.layout.inline_edit_dialog, null)
            val lvInLineMain = dialogContent!!.findViewById<LinearLayout>(R.id.lvInLineMain)
            val txtTitle = dialogContent.findViewById<TextView>(R.id.txt_title)
            // Status line that the trimmer listener passes to CheckConfig as its timer display. It
            // is the first child, so it sits above every field, and getInputData skips it because
            // it is not a TextInputLayout.
            val text = TextView(context)
            text.textSize = 14f
            text.setTextColor(ContextCompat.getColor(context, R.color.red_app))
            text.setTypeface(text.typeface, Typeface.BOLD)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Converts 5 dp to pixels, rounding to nearest. At density 2.0, 5*2+0.5 = 10.5
            // truncates to 10 px; at density 1.5, 7.5+0.5 = 8.0 gives 8 px.
            val margin = (5 * context.resources.displayMetrics.density + 0.5f).toInt()
            params.setMargins(margin, margin, margin, margin)
            text.layoutParams = params
            lvInLineMain.addView(text)
            val dbDynamicForm = DBDynamicForm.getInstance(
                context
            )
            // A null layout leaves a dialog with only the title, the status text and the two
            // buttons.
            if (listLayout != null) {
                for (map in listLayout) {
                    // A missing name or type becomes an empty string. An empty type matches none
                    // of the cases below, so that field gets no input.
                    val name = if (map.containsKey("name")) map["name"].toString() else ""
                    val viewType = if (map.containsKey("type")) map["type"].toString() else ""
                    // Record timestamps are always excluded from inline editing, whatever their
                    // type.
                    if (name == "updated_at" || name == "created_at") {
                        continue
                    }
                    // Only these five types are edited inline. Among all other types, the only
                    // field that gets an input is a relate field named assigned_user_id.
                    when (viewType) {
                        "select", "date", "time", "comment", "datetime" -> {
                            createField(
                                context, lvInLineMain, map, module_name, listRecordData
                            )
                        }
                        else -> {
                            if ("assigned_user_id" == name && viewType == "relate") {
                                createField(
                                    context,
                                    lvInLineMain,
                                    map,
                                    module_name,
                                    listRecordData
                                )
                            }
                        }
                    }
                }
            }

            val alertDialog = MaterialAlertDialogBuilder(
                context,
                R.style.MaterialAlertDialog_rounded
            )
            // The title falls back to "Update data" when the record has no name. A stored name
            // must be a String, because the cast below throws for any other type.
            val value = listRecordData.getOrDefault("name", "Update data")
            txtTitle.text ="Update ${value as String}"

            // Points the shared trimmer listener at this dialog, so later trimmer assignments
            // restart the timer shown in this dialog's status text.
            setTrimmerChangeListener(object : TrimmerChangeListener {
                override fun onTrimmerChanged(newValue: Long) {
                    CheckConfig.startTimerForNextCall(context, newValue, text)
                }
            })

            // Not cancelable by back press or outside touch. The dialog closes only through
            // Cancel, or through Update once validation passes.
            alertDialog.setCancelable(false)
            alertDialog.setView(dialogContent)
            // Registered with a null listener; the real handler is attached in the show listener.
            // A builder button listener would dismiss the dialog on click, before validation could
            // keep it open.
            alertDialog.setPositiveButton(" Update ", null)
            // Cancel drops the scratch table if it exists, the same cleanup that saveData performs
            // on a successful Update.
            alertDialog.setNegativeButton(" Cancel ") { dialog: DialogInterface, _ ->
                dialog.dismiss()
                if (dbDynamicForm.TableExists(module_name + InLineEditRequired)) {
                    dbDynamicForm.deleteTable(module_name + InLineEditRequired)
                }
            }

            val dialog = alertDialog.create()

            // getButton returns the button only after the dialog has been created and shown, which
            // is why the click handler is attached here.
            dialog.setOnShowListener { dialogInterface: DialogInterface? ->
                val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                button.setOnClickListener {
                    // A record without an "id" entry sends an empty string as its record id.
                    val recordID = listRecordData.getOrDefault("id", "").toString()
                    getInputData(
                        context, dialog, module_name, recordID, lvInLineMain, isProgressRequired,  cachedApiDAO
                    )
                }
            }
            dialog.show()
        }


        /**
         * Walks the dialog's inputs in order. It validates each visible input and converts its
         * text to the stored format, keyed by field name. Only when no validation returned false
         * does it close the dialog and pass the collected map to saveData.
         */
        private fun getInputData(
            context: Activity,
            alertDialog: AlertDialog,
            ModuleName: String,
            recordID: String,
            lvInLineMain: LinearLayout,
            isProgressRequired: Boolean,
            cachedApiDAO: CachedApiDAO
        ) {
            // Keyed by field name. A later input with the same name overwrites the earlier result,
            // and so does its value in nameValueList.
            val validationList: MutableMap<String?, Boolean?> = HashMap()
            val nameValueList: LinkedHashMap<String, Any> = LinkedHashMap()
            // Scans every child, including inputs added later by dropdown dependency handling. The
            // status TextView and any other non-TextInputLayout child fail the type check and are
            // skipped.
            for (i in 0 until lvInLineMain.childCount) {
                val view: View = lvInLineMain.getChildAt(i)
                if (view is TextInputLayout) {
                    val view1 = view
                    val textInputEditText = view1.editText as TextInputEditText?
                    val name = view.getTag(R.id.name).toString()
                    val viewType = view.getTag(R.id.view_type).toString()
                    // Trimming with it <= ' ' removes spaces and control characters from both
                    // ends. The !! requires every TextInputLayout child to hold an EditText.
                    val value = textInputEditText!!.text.toString().trim { it <= ' ' }
                    // Only visible inputs are validated, but the value of every input, visible or
                    // not, is still collected below.
                    if (view1.visibility
                        == View.VISIBLE
                    ) {
                        val status = CustomValidation.validationView(
                            context,
                            textInputEditText,
                            viewType,
                            name,
                            ModuleName,
                            ModuleName + InLineEditRequired
                        )
                        validationList[name] = status
                    }
                    // Relate and select send the key kept in the record_id tag, not the label
                    // shown. If the tag was never set, the field is left out of the update
                    // entirely.
                    when (viewType) {
                        "relate", "select" -> {
                            if (textInputEditText.getTag(R.id.record_id) != null) {
                                val recordId =
                                    textInputEditText.getTag(R.id.record_id).toString()
                                nameValueList[name] = recordId
                            }
                        }
                        "date" -> {
                            // Converts from the user's display format to yyyy-MM-dd. The !!
                            // requires getDate to return a value for whatever text is in the
                            // input, including empty text.
                            val date: String? = Utility.getDate(
                                context,
                                value,
                                "CRM_DATE_FORMAT",
                                "yyyy-MM-dd"
                            )
                            nameValueList[name] = date!!
                        }
                        "time" -> {
                            // Converts from the user's display format to HH:mm:ss, in the same
                            // order as the date and datetime calls.
                            val time = Utility.getTime(
                                context,
                                value,
                                "CRM_TIME_FORMAT",
                                "HH:mm:ss"
                            )
                            nameValueList[name] = time
                        }
                        "comment" -> {
                            // A comment is sent as a one-element list of maps with a "description"
                            // key. For example, the text "Call back" becomes [{description=Call
                            // back}].
                            val list = ArrayList<HashMap<String, Any?>>()
                            val map: MutableMap<String, Any?> = HashMap()
                            map["description"] = value
                            list.add(HashMap(map))
                            nameValueList[name] = list
                        }
                        "datetime" -> {
                            // Converts the user's display format, read in the login timezone, to
                            // yyyy-MM-dd HH:mm:ss in UTC, with the fixed "Create" argument. This
                            // is the reverse of the datetime case in setRecordDetails.
                            val dateTime = Utility.getDateTime(
                                context,
                                value,
                                "CRM_DATETIME_FORMAT",
                                "yyyy-MM-dd HH:mm:ss",
                                "LOGIN_TIMEZONE",
                                "UTC",
                                "Create"
                            )
                            nameValueList[name] = dateTime
                        }

                    }
                }
            }
            // A single false result keeps the dialog open and shows the required-fields warning. A
            // null status does not match false, so it does not block saving.
            if (validationList.containsValue(false)) {
                AlertDialogCustom.showDialog(
                    context,
                    context.resources.getString(R.string.Required_Fields_alert),
                    context.resources.getString(R.string.missing_required_fields),
                    "MESSAGE_WARNING_TYPE"
                )
            } else {
                // Dismissed before the request is sent, so progress and result dialogs appear over
                // the underlying Activity.
                alertDialog.dismiss()

                saveData(
                    context, ModuleName, recordID, nameValueList as Map<String, Any>, isProgressRequired,
                    cachedApiDAO
                )

            }
        }

        /**
         * Builds one TextInputLayout from a layout field definition, styles it by type, appends it
         * to the container, wires the picker that fills it, and fills it from the record.
         * checkParentDropDownDependency also calls it for fields revealed by a dropdown choice;
         * there, dependent_dropdown_values narrows a select field's options.
         */
        private fun createField(
            context: Activity,
            lvInLineMain: LinearLayout,
            map: HashMap<String, Any>,
            ModuleName: String,
            listRecordData: LinkedHashMap<Any, Any>,
            dependent_dropdown_values: ArrayList<String>? = null
        ) {
            val dbDynamicForm = DBDynamicForm.getInstance(context)
            val name = if (map.containsKey("name")) map["name"].toString() else ""
            val viewType = if (map.containsKey("type")) map["type"].toString() else ""
            val displayLabel = if (map.containsKey(
                    "display_label"
                )
            ) map["display_label"].toString() else ""
            // A missing readonly entry defaults to "1", which disables the input. A definition
            // needs a readonly value other than "1" to be editable.
            val readOnly = if (map.containsKey("readonly")) map["readonly"].toString() else "1"
            val domName = if (map.containsKey("options")) map["options"].toString() else ""
            val KM_Function = if (map.containsKey(
                    "function"
                )
            ) map["function"].toString() else ""

            // "1" marks the field as required: it adds an asterisk to the hint and is passed to
            // insertCreateLayout.
            val isRequired =
                if (map.containsKey("required")) map["required"].toString() else ""

            // back_date, max_date and max_date_range are not read here; they are passed unchanged
            // to the date, time and datetime pickers.
            val backDate =
                if (map.containsKey("back_date")) map["back_date"].toString() else ""

            val maxDate =
                if (map.containsKey("max_date")) map["max_date"].toString() else ""


            val maxDateRange = if (map.containsKey(
                    "max_date_range"
                )
            ) map["max_date_range"].toString() else ""

            // Registers the field with DBDynamicForm before its view exists. This happens on every
            // call, including the repeated calls made when dependency handling recreates a field.
            dbDynamicForm.insertCreateLayout(
                viewType,
                name, displayLabel, isRequired, ModuleName, "", ""
            )
            // The rest runs only if edit_view's root is a TextInputLayout. Otherwise nothing is
            // added and the field does not appear.
            val view: View = LayoutInflater.from(context).inflate(R.layout.edit_view, null)
            if (view is TextInputLayout) {
                // Needed for supportFragmentManager when the date and time pickers are shown.
                val activity = context as AppCompatActivity
                val layout: TextInputLayout = view
                val sharedPreference =
                    MySharedPreference.getInstance(
                        context
                    )

                // The stored value is used as a color resource id by every colorRes call below.
                val theme_color = sharedPreference.getDataInt("THEME_COLOR_PRIMARY")

                // Both names refer to the same EditText inside the layout.
                val textInputEditText = layout.editText
                val textInputEditText1 = layout.editText
                // The name and view_type tags are how getInputData, removeViews and the click and
                // text handlers identify and classify this field later.
                view.setTag(R.id.name, name)
                view.setTag(R.id.view_type, viewType)
                // Disabling the layout also blocks clicks, so the pickers below never open for a
                // read-only field.
                if (readOnly == "1") {
                    layout.isEnabled = false
                }
                if (isRequired == "1") {
                    layout.hint = "$displayLabel *"
                } else {
                    layout.hint = displayLabel
                }
                val param = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                // These margins are raw pixels; they are not converted from dp like the status
                // text margin.
                param.setMargins(10, 10, 10, 10)

                // Added before the type-specific setup. A field's position is therefore set by the
                // order of createField calls, and fields created by dependency handling go to the
                // end of the container.
                lvInLineMain.addView(view, param)

                when (viewType) {

                    "relate" -> {

                        // Relate shows a user icon at the start; its user chooser opens from the
                        // click handler below.
                        textInputEditText?.setCompoundDrawablesWithIntrinsicBounds(
                            IconicsDrawable(context).icon(
                                FontAwesome.Icon.faw_user_circle
                            )
                                .colorRes(theme_color)
                                .sizeDp(15),
                            null,
                            null,
                            null
                        )
                        layout.placeholderText = "Select $displayLabel"
                    }
                    "select" -> {
                        // Select adds a black caret at the end as a dropdown cue, next to the
                        // start icon.
                        textInputEditText?.setCompoundDrawablesWithIntrinsicBounds(
                            IconicsDrawable(context).icon(
                                FontAwesome.Icon.faw_cubes
                            )
                                .colorRes(theme_color)
                                .sizeDp(15),
                            null,
                            IconicsDrawable(context).icon(
                                FontAwesome.Icon.faw_caret_down
                            )
                                .colorRes(R.color.black)
                                .sizeDp(10),
                            null
                        )
                        layout.placeholderText = "Select $displayLabel"
                    }
                    "date" -> {

                        textInputEditText?.setCompoundDrawablesWithIntrinsicBounds(
                            IconicsDrawable(context).icon(
                                FontAwesome.Icon.faw_calendar
                            )
                                .colorRes(theme_color)
                                .sizeDp(15),
                            null,
                            null,
                            null
                        )
                        layout.placeholderText = "Select $displayLabel"
                    }
                    "time" -> {

                        textInputEditText?.setCompoundDrawablesWithIntrinsicBounds(
                            IconicsDrawable(context).icon(
                                FontAwesome.Icon.faw_clock_o
                            )
                                .colorRes(theme_color)
                                .sizeDp(15),
                            null,
                            null,
                            null
                        )
                        layout.placeholderText = "Select $displayLabel"
                    }
                    "comment" -> {
                        // Comment is the only type where the user types directly. It is made
                        // focusable with a visible cursor, set to multi-line with at least two
                        // lines, and takes focus as it is added.
                        textInputEditText?.isFocusable = true
                        textInputEditText?.isFocusableInTouchMode = true
                        textInputEditText?.isCursorVisible = true
                        textInputEditText?.setOnClickListener(null)
                        textInputEditText?.inputType =
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                        textInputEditText?.minLines = 2
                        textInputEditText?.requestFocus()
                        layout.setStartIconTintList(null)
                        layout.startIconDrawable =
                            IconicsDrawable(context).icon(FontAwesome.Icon.faw_history)
                                .colorRes(theme_color)
                                .sizeDp(15)
                        // A custom end icon opens the comment editor; tint lists are cleared so
                        // the icons keep their own theme color.
                        layout.endIconMode = TextInputLayout.END_ICON_CUSTOM
                        layout.setEndIconTintList(null)
                        layout.endIconDrawable = IconicsDrawable(context)
                            .icon(CommunityMaterial.Icon.cmd_comment_plus_outline)
                            .sizeDp(25)
                            .colorRes(theme_color)

                        // The end icon opens the comment editor, built from the record's existing
                        // "comment" value. The text returned replaces the input, and the cursor
                        // moves to its end.
                        layout.setEndIconOnClickListener {
                            val moduleRawData: LinkedHashMap<Any, Any> = listRecordData
                            // Despite its name, this holds the record's "name" entry; the module
                            // itself is passed separately as ModuleName.
                            val moduleName = moduleRawData.getOrDefault("name", "").toString()
                            val commentString =
                                moduleRawData.getOrDefault("comment", "").toString()
                            val GetCommentJSarray = com.valneza.telecaller.util.Utils.GetCommentArray(
                                commentString
                            )
                            val recordID = moduleRawData.getOrDefault("id", "").toString()
                            // Passed in empty; nothing is added to it here.
                            val additionalInfo: HashMap<String?, Any?> = HashMap()

                            com.valneza.telecaller.util.Utils.CommentTypeFieldMethod(
                                context,
                                displayLabel,
                                "Create",
                                "",
                                name,
                                moduleName,
                                GetCommentJSarray,
                                ModuleName,
                                recordID,
                                additionalInfo
                            ) { value, _, _, _ ->
                                textInputEditText?.setText(value)
                                textInputEditText?.setSelection(
                                    value.length
                                )
                            }
                        }
                        layout.placeholderText = "Enter $displayLabel"
                    }
                    "datetime" -> {

                        textInputEditText?.setCompoundDrawablesWithIntrinsicBounds(
                            IconicsDrawable(context).icon(
                                FontAwesome.Icon.faw_calendar
                            )
                                .colorRes(theme_color)
                                .sizeDp(15),
                            null,
                            null,
                            null
                        )
                        layout.placeholderText = "Select $displayLabel"
                    }
                }
                // Attached for every type. For comment fields it matches none of the branches, so
                // a tap does nothing beyond normal focus.
                textInputEditText?.setOnClickListener {
                    // Reads the type from the tag set above rather than from the captured
                    // viewType; both hold the same string.
                    val viewTag = view.getTag(R.id.view_type) as String
                    if (viewTag == "select") {
                        // Options come from the database as a map, and its keys become the entries
                        // shown in the dropdown.
                        val DomValues: MutableMap<String, String> =
                            com.valneza.telecaller.util.Utils.GetDataFromDatabase(
                                context,
                                viewType,
                                domName,
                                KM_Function
                            )
                        var dropDownValues: ArrayList<String> = ArrayList(DomValues.keys)


                        try {
                            // A non-empty dependent list from checkParentDropDownDependency
                            // replaces the full option set. For example, a parent choice that
                            // allows two values shows only those two.
                            if (dependent_dropdown_values != null && dependent_dropdown_values.isNotEmpty()) {
                                dropDownValues = ArrayList(dependent_dropdown_values)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        val Keydata = com.valneza.telecaller.util.Utils.Retrieved_DomValue(
                            context,
                            dropDownValues,
                            domName,
                            KM_Function
                        )
                        val domCount = dbDynamicForm.GetDomEnable(
                            ModuleName,
                            name,
                            domName
                        )

                        // Single choice. When an item is picked, the input shows its value and the
                        // record_id tag stores its key, which getInputData later sends. If several
                        // entries come back, the last one iterated is the one kept.
                        ItemsSelectedListPOP.Items_Selected_List_POP(
                            context,
                            "single-choice",
                            displayLabel,
                            com.valneza.telecaller.util.Utils.GetListFromMap(Keydata),
                            dropDownValues, domCount
                        ) { dataHashMap: HashMap<String?, String?> ->
                            if (dataHashMap.size > 0) {
                                for ((key1, dataString1) in dataHashMap) {
                                    textInputEditText!!.setText(dataString1)
                                    // Clears any validation error left on the layout once a value
                                    // is chosen.
                                    view.error = null
                                    textInputEditText.setTag(R.id.record_id, key1)
                                }
                            }
                        }
                    } else if (viewTag == "date") {
                        // The same EditText is passed for both of the picker's text arguments; the
                        // picker also receives the container and the date limits from the
                        // definition.
                        val datePicker: DialogFragment =
                            com.valneza.telecaller.util.Utils.SelectDateFragment(
                                context,
                                textInputEditText,
                                textInputEditText,
                                lvInLineMain,
                                name,
                                ModuleName,
                                viewType,
                                backDate,
                                maxDate,
                                maxDateRange
                            )
                        datePicker.show(activity.supportFragmentManager, "DatePicker")
                    } else if (viewTag == "time") {
                        val timePicker: DialogFragment =
                            com.valneza.telecaller.util.Utils.SelectTimeFragment(
                                context,
                                textInputEditText,
                                lvInLineMain,
                                name,
                                backDate,
                                maxDate,
                                maxDateRange
                            )
                        timePicker.show(
                            activity.supportFragmentManager,
                            "TimePicker"
                        )
                    } else if (viewTag == "datetime") {
                        // The datetime dialog receives backDate as its only limit and writes its
                        // result into this EditText.
                        val dialog = DateTimePickerDialog(context, backDate, textInputEditText)
                        dialog.show()
                    } else if (viewTag == "relate") {

                        // Uses the Activity-scoped UserViewModel. The chooser is built inside the
                        // observer, so it opens once the user list is delivered.
                        val viewModel = ViewModelProvider(context as ViewModelStoreOwner)[UserViewModel::class.java]
                        viewModel.getInstance(context.applicationContext as Application)
                        viewModel.getAllUser().observe(context as LifecycleOwner
                        ) { userEntities: List<UserEntity> ->
                            var dashboardUserList: ArrayList<String?> = ArrayList()
                            val keydata: LinkedHashMap<String, String?> = LinkedHashMap()

                            // Maps each user id to "first last". For example, a user with first
                            // name "A" and last name "B" becomes id -> "A B".
                            for (i1 in userEntities.indices) {
                                keydata[userEntities[i1].user_id] =
                                    userEntities[i1].user_first_name + " " + userEntities[i1].user_last_name
                            }

                            // A stored comma-separated user list is converted to a list and passed
                            // to the chooser next to the options. When nothing is stored, an empty
                            // list is passed.
                            val dropDownValues = sharedPreference.getData(
                                "SPECIFIC_DASHBOARD_USER_LIST"
                            )

                            if (!dropDownValues.isNullOrEmpty()) {
                                dashboardUserList = com.valneza.telecaller.util.Utils.ConvertStringToList(
                                    dropDownValues,
                                    ","
                                ) as ArrayList<String?>
                            }

                            val keyToValues = com.valneza.telecaller.util.Utils.GetListFromMap(
                                keydata
                            )
                            val map1 = HashMap<String?, String?>()
                            ItemsSelectedListPOP.Items_Selected_List_POP(
                                context,
                                "single-choice",
                                displayLabel,
                                keyToValues,
                                dashboardUserList, map1
                            ) { dataHashMap: HashMap<String?, String?> ->
                                if (dataHashMap.size > 0) {
                                    // Keys and labels are joined with commas. With single choice
                                    // this gives one id for the record_id tag and one name for the
                                    // text.
                                    val keysString: String =
                                        TextUtils.join(",", dataHashMap.keys)
                                    val valuesData: String =
                                        TextUtils.join(",", dataHashMap.values)
                                    textInputEditText!!.setText(valuesData)
                                    view.error = null
                                    textInputEditText.setTag(R.id.record_id, keysString)
                                }
                            }
                        }
                    }
                }

                // Runs after every text change, including the fill from setRecordDetails below,
                // but acts only for select fields. It maps the shown label back to its key and
                // rebuilds the fields that depend on that key.
                textInputEditText1?.doAfterTextChanged {
                    val viewTag =
                        view.getTag(R.id.view_type) as String

                    if (viewTag == "select") {
                        val dropDownValue = com.valneza.telecaller.util.Utils.GetkeyBasedOnDomValueWithOption(
                            context,
                            domName,
                            textInputEditText!!.text.toString().trim().toString()
                        )

                        checkParentDropDownDependency(
                            context,
                            ModuleName,
                            name,
                            dropDownValue,
                            lvInLineMain, listRecordData
                        );
                    }

                }
                // Called after the watcher is attached, so filling a select field immediately adds
                // or removes its dependent fields while the dialog is being built.
                setRecordDetails(
                    context,
                    viewType,
                    name,
                    domName,
                    listRecordData as LinkedHashMap<Any, Any?>,
                    textInputEditText1
                )
            }
        }


        /**
         * Rebuilds the fields controlled by one select field's current key. It removes every
         * dependent field and every value-specific exception field, recreates fields whose
         * visibility rules are true for this value, then recreates child dropdowns limited to the
         * values allowed for this choice.
         */
        private fun checkParentDropDownDependency(
            context: Activity,
            moduleName: String,
            spinnerID: String,
            spinnerValue: String,
            lvInLineMain: LinearLayout,
            listRecordData: LinkedHashMap<Any, Any>,
        ) {
            val dbDynamicForm: DBDynamicForm = DBDynamicForm.getInstance(context)
            // Clears every field that depends on this dropdown, whatever its value, so stale
            // children from an earlier choice disappear before any are re-added.
            val dependentFieldNames = dbDynamicForm.GetAllDependentFields(moduleName, spinnerID.trim())
            for (dependentFieldName in dependentFieldNames) {
                removeViews(lvInLineMain, dependentFieldName)
            }

            // Also removes the fields listed for this specific value.
            val exceptionFieldsNames = dbDynamicForm.GetAllDropDownFields(moduleName, spinnerID.trim(), spinnerValue.trim())
            for (dependentFieldName in exceptionFieldsNames) {
                removeViews(lvInLineMain, dependentFieldName)
            }
            val relatedSpinnerFieldDependencies = dbDynamicForm.GetFieldDependencies(moduleName, spinnerID.trim(), spinnerValue.trim())

            if (relatedSpinnerFieldDependencies.size > 0) {
                for (dependencyMap in relatedSpinnerFieldDependencies) {
                    val validate_fields = dependencyMap.getOrDefault("validate_fields", "")
                    val fields_required = dependencyMap.getOrDefault("fields_required", "")
                    try {
                        var dependentFieldDefinition: HashMap<String, Any>
                        // validate_fields is parsed as a JSON array of objects with field_name and
                        // visibility. Only entries whose visibility is true are recreated.
                        val validateFieldsArray = JSONArray(validate_fields)
                        val numberOfFields = validateFieldsArray.length()
                        for (i in 0 until numberOfFields) {
                            val `object` = validateFieldsArray.getJSONObject(i)
                            val dependentFieldName = if (`object`.has("field_name")) `object`.getString("field_name") else ""
                            val visibility = `object`.has("visibility") && `object`.getBoolean("visibility")
                            // Looks up the definition by field name; an entry without field_name
                            // looks up the empty name.
                            dependentFieldDefinition = dbDynamicForm.getLayoutFieldDefForSpecificField(moduleName, dependentFieldName, "name")
                            if (visibility) {
                                // fields_required is parsed as a JSON array of field names. If it
                                // lists this field, the definition is marked required, which adds
                                // the asterisk when the field is created.
                                val fields_required_JSONArray = JSONArray(fields_required)
                                val noOfFields_Required = fields_required_JSONArray.length()
                                for (j in 0 until noOfFields_Required) {
                                    if (fields_required_JSONArray[j].toString().trim() == dependentFieldName) {
                                        dependentFieldDefinition["required"] = "1"
                                        break
                                    }
                                }
                                // Recreated fields go to the end of the container, after all
                                // existing inputs.
                                createField(context, lvInLineMain, dependentFieldDefinition, moduleName, listRecordData)
                            }
                        }
                    } catch (e: JSONException) {
                        // Malformed JSON ends processing of the current dependency entry only; the
                        // loop continues with the next entry.
                        e.printStackTrace()
                    }
                }
            }

            // Each entry describes a child dropdown of this field: its name, the allowed values
            // per parent choice, and its required rules.
            val dependentParentFieldNames = dbDynamicForm.GetParentDropDowns(moduleName, spinnerID.trim())

            for (dependencyMap in dependentParentFieldNames) {
                val dependent_field_name = dependencyMap["dependent_field_name"] ?: ""
                val dependent_values = dependencyMap["dependent_values"]
                val fields_required = dependencyMap["fields_required"]
                if (dependent_values != null) {
                    try {
                        // dependent_values maps each parent value to a JSON array of allowed child
                        // values. For example, {"Hot":["A","B"]} with the choice Hot gives [A, B];
                        // a choice missing from the map gives an empty array.
                        val dependentFieldValues = JSONObject(dependent_values)
                        if (dependentFieldValues.length() > 0) {
                            val fieldValues: ArrayList<String> = ArrayList()
                            val jsonOBJ = spinnerValue.trim { it <= ' ' }
                            val parentDropValues = if (dependentFieldValues.has(jsonOBJ)) dependentFieldValues.getJSONArray(jsonOBJ) else JSONArray()
                            if (parentDropValues.length() > 0) {
                                // A one-element array is kept only if its value is not blank, so
                                // [""] creates no child field. Arrays with more elements are
                                // copied as they are, blanks included.
                                if (parentDropValues.length() == 1) {
                                    val field_Value = parentDropValues.getString(0)
                                    if (field_Value.trim { it <= ' ' }.isNotEmpty()) {
                                        fieldValues.add(field_Value)
                                    }
                                } else {
                                    for (j in 0 until parentDropValues.length()) {
                                        fieldValues.add(parentDropValues.getString(j))
                                    }
                                }
                            }
                            if (fieldValues.size > 0) {
                                // The child is created only when at least one allowed value
                                // remains, and its select list is limited to those values.
                                val dependentFieldDefinition = dbDynamicForm.getLayoutFieldDefForSpecificField(moduleName, dependent_field_name, "name")
                                val createDependentField = checkDependentFieldRequired(fields_required, spinnerValue, dependentFieldDefinition)
                                createField(context, lvInLineMain, createDependentField, moduleName, listRecordData, fieldValues)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        /**
         * Marks the definition required when fields_required, parsed as a JSON object mapping keys
         * to arrays, lists the current spinner value under any key. For example, {"x":["Hot"]}
         * with Hot sets required to "1". The map passed in is changed in place and returned.
         */
        private fun checkDependentFieldRequired(
            fields_required: String?,
            spinnerValue: String,
            dependentFieldDef: HashMap<String, Any>
        ): HashMap<String, Any> {
            try {
                // Null or empty rules leave the definition unchanged. Malformed JSON is caught
                // below and the definition is returned as it was.
                if (!fields_required.isNullOrEmpty()) {
                    val fields_required_JSONObject = JSONObject(fields_required)
                    val numberOfFields_Required = fields_required_JSONObject.length()
                    for (i in 0 until numberOfFields_Required) {
                        for (key in fields_required_JSONObject.keys()) {
                            val values = fields_required_JSONObject.getJSONArray(key)
                            val noOfFieldValues = values.length()
                            for (j in 0 until noOfFieldValues) {
                                val dependentFieldValue = values[j].toString().trim()
                                if (dependentFieldValue == spinnerValue.trim()) {
                                    dependentFieldDef["required"] = "1"
                                }
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return dependentFieldDef
        }

        /**
         * Removes the first input whose name tag matches, then stops. Breaking right after
         * removeView also keeps the loop from indexing past the reduced child count.
         */
        private fun removeViews(lvInLineMain: LinearLayout, dependentFieldName: String) {
            for (i in 0 until lvInLineMain.childCount) {
                val view: View = lvInLineMain.getChildAt(i)
                if (view is TextInputLayout) {
                    val name = view.getTag(R.id.name).toString()
                    if (name == dependentFieldName) {
                        lvInLineMain.removeView(view)
                        break
                    }
                }
            }
        }


        /**
         * Fills an input from the record map in display form, reversing getInputData's
         * conversions. For relate and select it also sets the record_id tag, so a field the user
         * never touches still sends its existing key.
         */
        private fun setRecordDetails(
            context: Activity,
            viewType: String,
            key: String,
            domName: String,
            mapAccounts: LinkedHashMap<Any, Any?>,
            textInputEditText: EditText?
        ) {
            when (viewType) {
                "relate" -> {
                    val viewModel =
                        ViewModelProvider((context as ViewModelStoreOwner))[UserViewModel::class.java]
                    viewModel.getInstance((context.applicationContext as Application))
                    // The relate label comes from "<key>_name" in the record, for example
                    // assigned_user_id_name. When that is empty, the name is looked up by id
                    // through UserViewModel.
                    val moduleNameWithName = "${key}_name"
                    val recordID = mapAccounts.getOrDefault(key, "").toString()
                    var name = mapAccounts.getOrDefault(moduleNameWithName, "").toString()

                    if (name.isEmpty()) {
                        name = viewModel.getUserFullName(recordID)
                    }
                    textInputEditText?.setText(name)
                    textInputEditText?.setTag(R.id.record_id, recordID)
                    // Replaces the plain text set just above with the HTML-formatted version of
                    // the same name, with both formatting flags false.
                    textInputEditText?.setText(FromHtml.getHtmlBoldUnderLine(name, false, false))
                }
                "select" -> {
                    val recordID = mapAccounts.getOrDefault(key, "").toString()
                    // Turns the stored key back into its option label; the key itself goes into
                    // the record_id tag.
                    val domValue = com.valneza.telecaller.util.Utils.GetValueBasedOnDomKeyWithOption(
                        context,
                        domName,
                        recordID
                    )
                    textInputEditText?.setText(domValue)
                    textInputEditText?.setTag(R.id.record_id, recordID)
                }
                "date" -> {
                    // Stored yyyy-MM-dd is shown in the user's date format; a missing value passes
                    // an empty string to the converter.
                    textInputEditText?.setText(
                        Utility.getDate(
                            context,
                            mapAccounts.getOrDefault(key, "").toString(),
                            "yyyy-MM-dd",
                            "CRM_DATE_FORMAT"
                        )
                    )
                }
                "time" -> {
                    textInputEditText?.setText(
                        Utility.getTime(
                            context,
                            mapAccounts.getOrDefault(key, "").toString(),
                            "HH:mm:ss",
                            "CRM_TIME_FORMAT"
                        )
                    )
                }
                "datetime" -> {
                    // Converts stored UTC yyyy-MM-dd HH:mm:ss to the user's format and login
                    // timezone, with an empty final argument where getInputData passes "Create".
                    textInputEditText?.setText(
                        Utility.getDateTime(
                            context,
                            mapAccounts.getOrDefault(key, "").toString(),
                            "yyyy-MM-dd HH:mm:ss",
                            "CRM_DATETIME_FORMAT",
                            "UTC",
                            "LOGIN_TIMEZONE",
                            ""
                        )
                    )
                }
            }
        }

        /**
         * Drops the scratch table, shows a progress dialog if requested, and sends the values as a
         * "setentry-update" request. recordId and moduleName must not be null because of the !!
         * assertions. The built request is stored in cachedApiDAO when the reply is empty, or when
         * the call fails and context is an Activity.
         */
        fun saveData(context: Context, moduleName: String?, recordId: String?, nameValueList: Map<String, Any>,  isProgressRequired: Boolean, cachedApiDAO: CachedApiDAO) {
            val dbDynamicForm: DBDynamicForm = DBDynamicForm.getInstance(context)
            if (dbDynamicForm.TableExists(moduleName + InLineEditRequired)) {
                dbDynamicForm.deleteTable(moduleName + InLineEditRequired)
            }
            // Without progress mode, no progress dialog is shown, and the empty-response and
            // parse-error messages are also skipped.
            if(isProgressRequired){
                AlertDialogCustom.showProgressDialog(context, "Updating data...")
            }
            val setEntryGetInstance = SetEntry().getInstance(context)
            setEntryGetInstance.setEntry(
                context,
                "setentry-update",
                recordId!!,
                "",
                moduleName!!,
                nameValueList as MutableMap<String, Any>, ArrayList(), false,
                object : SetEntry.VolleyResponseListener {
                    override fun onResponse(response: String) {
                        (context as Activity).runOnUiThread {
                            // An empty body or the literal "null" is treated as no response.
                            if (response.isNotEmpty() && response != "null") {
                                try {
                                    val obj = JSONObject(response)
                                    val status: Any = obj.get("status")
                                    // status is compared with the Int 200. A JSON string "200" is
                                    // not equal to it and goes to the error branch.
                                    if (status == 200) {
                                        // A 200 reply with an error_message shows that message
                                        // only in progress mode. Without progress mode it goes to
                                        // the success branch, which closes the dialog and fires no
                                        // callback.
                                        if (obj.has("error_message") && isProgressRequired) {
                                            AlertDialogCustom.dismissDialog(context)
                                            AlertDialogCustom.showDialog(
                                                context,
                                                context.resources.getString(R.string.error),
                                                obj.getString("error_message"),
                                                "MESSAGE_WARNING_TYPE"
                                            )
                                        } else {
                                            AlertDialogCustom.dismissDialog(context)
                                            if(isProgressRequired){
                                                // The success callback fires only in progress mode,
                                                // always with the same fixed message string.
                                                performCallback("yourMessage")
                                            }

                                        }
                                    } else {
                                        AlertDialogCustom.dismissDialog(context)
                                        APIErrorHandling.handleAPIResponseWithout200StatusCode(
                                            context, obj
                                        )
                                    }
                                } catch (e: JSONException) {
                                    if (isProgressRequired) {
                                        AlertDialogCustom.dismissDialog(context)
                                        AlertDialogCustom.showDialog(
                                            context,
                                            context.getString(R.string.error),
                                            context.getString(R.string.catch_error),
                                            "MESSAGE_ERROR_TYPE"
                                        )
                                    }
                                    e.printStackTrace()
                                }
                            } else {
                                if (isProgressRequired) {
                                    AlertDialogCustom.dismissDialog(context)
                                    AlertDialogCustom.showDialog(
                                        context,
                                        context.resources.getString(R.string.error),
                                        context.resources.getString(R.string.empty_response),
                                        "MESSAGE_ERROR_TYPE"
                                    )
                                }
                                // Empty replies are stored for later sending through cachedApiDAO,
                                // in both progress and silent mode.
                                cachedApiDAO.insertRequest(setEntryGetInstance.getRequest())
                            }
                        }
                    }

                    // The error message is shown only in progress mode, but the request is stored
                    // whenever context is an Activity.
                    override fun onError(message: String) {
                        if (context is Activity) {
                            if (isProgressRequired) {
                                context.runOnUiThread {
                                    AlertDialogCustom.dismissDialog(context)
                                    APIErrorHandling.displayHttpErrorHandling(context, message)
                                }
                            }
                            val request = setEntryGetInstance.getRequest()
                            cachedApiDAO.insertRequest(request)
                        }
                    }
                })
        }


        /**
         * Notified after a successful update made in progress mode.
         */
        interface QuickEditCallbackListener {
            fun onCallback(message: String)
        }

        /**
         * Holds one callback, shared by every save.
         */
        private var quickEditCallback: QuickEditCallbackListener? = null

        /**
         * A null argument leaves the current callback in place, so the callback cannot be cleared
         * through this method.
         */
        fun setCallbackListener(listener: QuickEditCallbackListener?) {
            if (listener != null) {
                quickEditCallback = listener
            }
        }

        /**
         * Does nothing when no callback has been set.
         */
        fun performCallback(message: String) {
            quickEditCallback?.onCallback(message)
        }
    }
}
