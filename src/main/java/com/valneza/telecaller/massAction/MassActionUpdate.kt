/*
 * Builds a screen where the user picks fields of one module, enters a value for each, and sends
 * one mass-update request for the record ids passed in the launching Intent. Each row is inflated
 * from a template and stacked in linearMain, and later code finds rows either by walking a fixed
 * view path or by the integer R.id.name tag taken from count. Choosing a field in a row calls
 * generateFieldBasedOnViewType, which reads that field's definition from DBDynamicForm and wires
 * the value views for its type: keyboards, popups, date and time pickers, a team panel, or a
 * relate list whose result returns through relatedFieldLauncher to launcherDataHandle. updateData
 * then reads the tags and texts of every row, turns each filled row into a name/value map and
 * posts them through MassActionAPI, closing the screen on success.
 */
package com.valneza.telecaller.massAction

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import com.valneza.telecaller.APIServices.MassActionAPI
import com.valneza.telecaller.R
import com.valneza.telecaller.activity.create.DynamicModuleSelectActivity
import com.valneza.telecaller.advanceSearch.AdvanceSearchClassRoom
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ItemsSelectedListPOP
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.list.RecordsListActivity
import com.valneza.telecaller.singleton.Cache
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.FromHtml
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.sqlitedb.userList.UserViewModel
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsTextView

import java.util.Calendar
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * onCreate ignores savedInstanceState, so the rows exist only as views in linearMain and are
 * rebuilt blank whenever the activity is created; every later step reads values back from view
 * tags and texts.
 */
class MassActionUpdate : AppCompatActivity() {
    /**
     * Source of the id and R.id.name tag of new rows: the first row gets 0 and the add button
     * increments it before building each further row, so live rows carry distinct tags. Deleting
     * rows never lowers it.
     */
    private var count = 0
    private lateinit var linearMain: LinearLayout
    private lateinit var db: DBDynamicForm
    /**
     * Record ids from the launching Intent, sent unchanged as selected_ids; empty when the extra
     * is absent.
     */
    private var selectedIds: ArrayList<String> = arrayListOf()
    /**
     * Module whose field definitions, cache entry and API call are used; set from the Intent and
     * left as an empty string when the extra is absent.
     */
    private lateinit var moduleName: String
    /**
     * Maps field name to display label for each field offered in the field picker; filled once in
     * onCreate and passed to the popup each time a row's field chooser opens.
     */
    lateinit var fieldsMap: LinkedHashMap<String, String>
    /**
     * Supplies the theme id, the admin flag and the chip stroke color; itemsSelectedListPOP
     * fetches the instance again before each popup.
     */
    private lateinit var myPreference: MySharedPreference
    private lateinit var massActionAPI: MassActionAPI
    /**
     * One launcher shared by all relate and flex-relate rows; the result carries the field name in
     * its "name" extra, and launcherDataHandle uses that to find the row to fill.
     */
    private lateinit var relatedFieldLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is applied before setContentView so the inflated layout is styled by it; the
        // stored int is used directly as the style resource id.
        this.myPreference = MySharedPreference.getInstance(this)
        setTheme(this.myPreference.getDataInt("Theme"))

        UniversalSingletons.languageSelection(this)
        setContentView(R.layout.activity_mass_action_update)
        CheckConfig.applyStatusBarColor(this)


        intent?.let {
            // Missing extras leave moduleName as "" and selectedIds empty; the cast on the list
            // extra assumes it was put as a string ArrayList.
            moduleName = if (it.hasExtra("module_name")) it.getStringExtra("module_name").toString() else ""
            selectedIds = if (it.hasExtra("selected_ids")) it.getStringArrayListExtra("selected_ids") as ArrayList<String> else arrayListOf()
        }

        // In the KEY_IS_ELICA_CRM setup only users whose IS_USER_ADMIN value is "1" may mass
        // update; others get a warning whose button dismisses it and finishes the activity. The
        // rest of onCreate still runs, so the screen is built behind the dialog.
        if (this.myPreference.getBooleanData(Constant.KEY_IS_ELICA_CRM)) {
            if (this.myPreference.getData("IS_USER_ADMIN") != "1") {
                AlertDialogCustom.showDialogWithInterfaceMethods(
                    this,
                    getString(R.string.warning),
                    getString(R.string.not_Authorized_error_message),
                    "MESSAGE_WARNING_TYPE"
                ) { AlertDialogCustom.dismissDialog(this);finish() }
            }
        }
        // DB reference
        this.db = DBDynamicForm.getInstance(this)
        // The API helper is obtained once here and reused for the request in updateData.
        massActionAPI = MassActionAPI().getInstance(this)

        // Initialize toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "Mass Update"
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))

        val navIcon = IconicsDrawable(this)
            .icon(FontAwesome.Icon.faw_angle_left)
            .colorRes(R.color.white)
            .sizeDp(15)
        toolbar.navigationIcon = navIcon
        setSupportActionBar(toolbar)

        // The back arrow goes through the dispatcher, so it and the system back gesture both reach
        // the callback below, which finishes without sending anything.
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { finish() }
        })

        val saveUpdateButton = toolbar.findViewById<Button>(R.id.buttonSave)
        // Registered here in onCreate because the Activity Result API does not allow registration
        // after the activity is started; only RESULT_OK results are forwarded, so a cancelled pick
        // leaves the row unchanged.
        relatedFieldLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) launcherDataHandle(result.data)
        }
        saveUpdateButton.text = "Update".lowercase(Locale.getDefault())


        // Load field definitions
        val getFieldDefs = if (Cache.getInstance().lru.get(this.moduleName + "mass-action-update") != null) {
            Cache.getInstance().lru.get(this.moduleName + "mass-action-update") as ArrayList<HashMap<String, Any>>
        } else {
            db.getFieldDef(this.moduleName)!!  }

        fieldsMap = LinkedHashMap()
        for (item in getFieldDefs) {
            val name = if (item.containsKey("name")) item["name"].toString() else ""
            val displayLabel = if (item.containsKey("display_label")) item["display_label"].toString() else ""
            val massUpdate = if (item.containsKey("mass_update")) item["mass_update"].toString() else ""
            val type = if (item.containsKey("type")) item["type"].toString() else ""
            // A definition is offered only when mass_update is "1" and its type is none of the
            // five multi-value or rich-text types; the LinkedHashMap keeps definition order for
            // the picker, and a repeated name overwrites the earlier label.
            if (massUpdate == "1" && !fieldsMap.containsValue(name)) {
                if(type!="multi-phone"&&type!="multi-email"&& type!="multi-address"&& type!="rich-text"&& type!="multi-tag")
                fieldsMap[name] = displayLabel
            }
        }

        // The container must be found before createAddField, which inflates into and appends to
        // it.
        linearMain = findViewById(R.id.linear_main)

        createAddField()

        // Add field button click listener
        val addFieldsButton: TextView = findViewById(R.id.txtAddFields)
        addFieldsButton.setOnClickListener {
            // count rises before the row is built, so the new row's tag differs from every row
            // added before it.
            count++
            createAddField()
        }

        // Save mass update button click listener
        val updateMCAMassUpdateButton: TextView = findViewById(R.id.txtUpdate)
        // The on-screen button and the toolbar button both run the same updateData.
        updateMCAMassUpdateButton.setOnClickListener { updateData() }
        saveUpdateButton.setOnClickListener { updateData() }
    }

    /**
     * Fills a relate or flex-relate row from a picker result. The row is the one whose
     * R.id.field_type tag equals the result's "name" extra; for example a result with name
     * "account_id" fills only the row where "account_id" was chosen, because createAddField stores
     * the chosen key on the row's tag and the launching Intent put that same key as "name".
     */
    private fun launcherDataHandle(data: Intent?) {
        for (i in 0 until linearMain.childCount) {
            val relativeLayout = linearMain.getChildAt(i) as RelativeLayout
            val fieldType = relativeLayout.getTag(R.id.field_type).toString()

            // A null Intent matches no row, so nothing changes.
            if (data != null && fieldType == data.getStringExtra("name")) {
                val recordId = data.getStringExtra("record_id")
                val fieldText = data.getStringExtra("field_text")
                val relateModule = data.getStringExtra("module_name")

                // Child 1 of the row's inner LinearLayout is the value container; its first child
                // is the value EditText.
                val linearLayoutFieldValue = getLinearLayout(i, 1)
                val valueEditText = linearLayoutFieldValue.getChildAt(0) as EditText

                // When the picker returned no text the method returns at once and no later row is
                // checked.
                if (valueEditText.getTag(R.id.view_type) != null && !fieldText.isNullOrEmpty()) {
                    val viewType = valueEditText.getTag(R.id.view_type).toString()

                    // record_id receives the picked id, which updateData sends as the value; the
                    // text is only for display. For flex-relate the chosen module is also stored
                    // on R.id.relate_module.
                    if (viewType == "relate" || viewType == "flex-relate" || viewType == "text-relationship") {
                        if (linearLayoutFieldValue.getChildAt(0) is EditText) {
                            valueEditText.setText(fieldText)
                            valueEditText.setTag(R.id.record_id, recordId)
                            if (viewType == "flex-relate") valueEditText.setTag(R.id.relate_module, relateModule)
                        }
                    }
                } else {
                    return
                }
            }
        }
    }

    /**
     * Collects one {name, value} map per filled row and sends them with the selected ids as a
     * single mass-update request. Rows are read in screen order; a row whose value comes out empty
     * adds nothing, and if no row adds anything the request is not sent.
     */
    private fun updateData() {
        val context = this
        // Every response branch and the no-data branch below dismiss this dialog.
        AlertDialogCustom.showProgressDialog(context, getString(R.string.Updating_Records), false)

        val jsonParams = HashMap<String, Any>()
        val getMassUpdateData = ArrayList<HashMap<String, Any>>()

        for (i in 0 until linearMain.childCount) {
            val mapData = HashMap<String, Any>()
            val linearLayoutFieldName = getLinearLayout(i, 0)
            val linearLayoutFieldValue = getLinearLayout(i, 1)
            val fieldNameEditText = linearLayoutFieldName.getChildAt(0) as EditText
            // The name EditText's view_type tag is the definition's type set in
            // generateFieldBasedOnViewType; a row where no field was chosen still holds "" and
            // falls into the else branch, where its empty text adds nothing.
            val viewType = fieldNameEditText.getTag(R.id.view_type).toString()

            if (linearLayoutFieldValue.getChildAt(0) is EditText) {
                val fieldValueEditText = linearLayoutFieldValue.getChildAt(0) as EditText
                // The value EditText's field_type tag is the field key, so it becomes the "name"
                // sent to the server.
                val fieldName = fieldValueEditText.getTag(R.id.field_type).toString()

                when (viewType) {
                    "date" -> { val date = Utility.getDate(context, fieldValueEditText.text.toString(), "CRM_DATE_FORMAT", "yyyy-MM-dd")
                        if (!date.isNullOrEmpty()) {
                            mapData["name"] = fieldName
                            mapData["value"] = date
                        }
                        if (mapData.isNotEmpty()) getMassUpdateData.add(mapData)
                    }
                    "time" -> {
                        // Time text is converted from CRM_TIME_FORMAT to HH:mm:ss before sending.
                        val time = Utility.getTime(context, fieldValueEditText.text.toString(), "CRM_TIME_FORMAT", "HH:mm:ss")
                        if (!time.isNullOrEmpty()) {
                            mapData["name"] = fieldName
                            mapData["value"] = time
                        }
                        if (mapData.isNotEmpty()) getMassUpdateData.add(mapData)
                    }
                    "relate","flex-relate","text-relationship" -> {

                        // The definition is read again only to learn the related module; when none
                        // is found updateData returns at once and no request is made.
                        val fieldDef = db.getLayoutFieldDefForSpecificField(moduleName, fieldName, "name")
                        if (fieldDef == null || fieldDef.size <= 0) return
                        val relateModule = if (fieldDef.containsKey("module")) fieldDef["module"].toString() else ""

                        // A Team relate row sends one entry per checked action instead of the
                        // field itself; child 2 of the row's inner LinearLayout is the team panel
                        // built by teamFieldAction.
                        if (viewType == "relate" && relateModule == "Team") {
                            val linearLayoutFieldTeam = getLinearLayout(i, 2)
                            val tagSelectPanelLL = linearLayoutFieldTeam.getChildAt(0) as LinearLayout
                            val teamAdd = tagSelectPanelLL.getChildAt(0) as CheckBox
                            val teamReplace = tagSelectPanelLL.getChildAt(1) as CheckBox
                            val teamRemove = tagSelectPanelLL.getChildAt(2) as CheckBox

                            val chipLl = linearLayoutFieldTeam.getChildAt(1) as TableLayout
                            val addTr = chipLl.getChildAt(0) as TableRow
                            val replaceTr = chipLl.getChildAt(1) as TableRow
                            val removeTr = chipLl.getChildAt(2) as TableRow

                            // Each checked action sends its own entry under a fixed name; an
                            // unchecked action sends nothing even if teams were picked for it.
                            if (teamAdd.isChecked) {
                                val teamData = HashMap<String, Any>()
                                // The row's tag holds an ArrayList, so toString gives a bracketed
                                // form such as "[7, 9]", which getListOfSelectedTeam turns into
                                // "7, 9". An empty list prints as "[]", which is not empty, so the
                                // entry is still added, with the value "".
                                val teamIds = addTr.getTag(R.id.record_id).toString()
                                if (teamIds.isNotEmpty()) {
                                    teamData["name"] = "teamsSet_Add"
                                    teamData["value"] = getListOfSelectedTeam(teamIds)
                                }
                                if (teamData.isNotEmpty()) getMassUpdateData.add(teamData)
                            }

                            if (teamReplace.isChecked) {
                                val teamData = HashMap<String, Any>()
                                val teamIds = replaceTr.getTag(R.id.record_id).toString()
                                if (teamIds.isNotEmpty()) {
                                    teamData["name"] = "teamsSet_Replace"
                                    teamData["value"] = getListOfSelectedTeam(teamIds)
                                }
                                if (teamData.isNotEmpty()) getMassUpdateData.add(teamData)
                            }

                            if (teamRemove.isChecked) {
                                val teamData = HashMap<String, Any>()
                                val teamIds = removeTr.getTag(R.id.record_id).toString()
                                if (teamIds.isNotEmpty()) {
                                    teamData["name"] = "teamsSet_Remove"
                                    teamData["value"] = getListOfSelectedTeam(teamIds)
                                }
                                if (teamData.isNotEmpty()) getMassUpdateData.add(teamData)
                            }
                        } else {
                            // record_id was filled by launcherDataHandle or by the User popup; it
                            // stays "" until a pick is made, so a relate row left untouched adds
                            // nothing.
                            val relateId = fieldValueEditText.getTag(R.id.record_id).toString()
                            if (relateId.isNotEmpty()) {
                                mapData["name"] = fieldName
                                mapData["value"] = relateId
                            }

                            if (mapData.isNotEmpty()) getMassUpdateData.add(mapData)
                        }
                    }
                    "select" -> {
                        if (fieldValueEditText.text.toString().isNotEmpty()) {
                            // The select popup replaced this EditText's plain tag with the chosen
                            // option key; that key is sent, not the label shown in the field.
                            val selectItem = fieldValueEditText.tag.toString()
                            mapData["name"] = fieldName
                            mapData["value"] = selectItem
                        }
                        if (mapData.isNotEmpty()) getMassUpdateData.add(mapData)
                    }
                    "multi-select" -> {
                        // The comma-joined keys live on the value container's plain tag, set by
                        // displayMultiSelectField; a null tag counts as nothing picked.
                        val selectItem = linearLayoutFieldValue.tag?.toString() ?: ""
                        if (selectItem.isNotEmpty()) {
                            mapData["name"] = fieldName
                            mapData["value"] = selectItem
                        }

                        if (mapData.isNotEmpty()) getMassUpdateData.add(mapData)
                    }
                     "checkbox" -> {
                        val checkboxValue = fieldValueEditText.text.toString()
                        if (checkboxValue.isNotEmpty()) {
                            // The popup offers only Yes and No: Yes is sent as "1", No as "0", and
                            // an empty field sends nothing.
                            val checked = if (checkboxValue == "Yes") "1" else "0"
                            mapData["name"] = fieldName
                            mapData["value"] = checked
                        }
                        if (mapData.isNotEmpty()) getMassUpdateData.add(mapData)
                    }
                    "datetime" -> {
                        // The shown text in CRM_DATETIME_FORMAT is passed with the target pattern
                        // and the LOGIN_TIMEZONE and UTC keys to Utility.getDateTime; the returned
                        // string is sent as is.
                        val dateTime = Utility.getDateTime(
                            context, fieldValueEditText.text.toString(),
                            "CRM_DATETIME_FORMAT",
                            "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "UTC", "Create"
                        )
                        if (!dateTime.isNullOrEmpty()) {
                            mapData["name"] = fieldName
                            mapData["value"] = dateTime
                        }
                        if (mapData.isNotEmpty()) getMassUpdateData.add(mapData)
                    }
                    else -> {
                        // Typed fields, and any type not listed above, send the text exactly as
                        // entered.
                        val fieldValue = fieldValueEditText.text.toString()
                        if (fieldValue.isNotEmpty()) {
                            mapData["name"] = fieldName
                            mapData["value"] = fieldValue
                        }
                        if (mapData.isNotEmpty()) getMassUpdateData.add(mapData)
                    }
                }
            }
        }

        // Request body, e.g. action "mass-update", selected_ids ["a", "b"], and mass-update
        // [{name: "industry", value: "Retail"}, {name: "teamsSet_Add", value: "1, 2"}].
        jsonParams["action"] = "mass-update"
        jsonParams["selected_ids"] = selectedIds
        jsonParams["mass-update"] = getMassUpdateData

        // With no filled row the request is skipped and a warning is shown instead.
        if (getMassUpdateData.size > 0) {
            massActionAPI.getMassAction(this, moduleName, jsonParams, object : MassActionAPI.VolleyResponseListener {

                override fun onError(message: String) {
                    // Both callbacks post to the UI thread before closing the progress dialog and
                    // showing any message.
                    runOnUiThread {
                        AlertDialogCustom.dismissDialog(context)
                        APIErrorHandling.displayHttpErrorHandling(this@MassActionUpdate, message)
                    }
                }

                override fun onResponse(response: String) {
                    runOnUiThread {
                        AlertDialogCustom.dismissDialog(context)
                        // The literal body "null" is treated like an empty body.
                        if (response.isNotEmpty() && response != "null") {
                            try {
                                val getResponseObject = JSONObject(response)
                                // == compares the parsed JSON value with the Int 200, so only a
                                // numeric status matches; a status sent as the string "200" goes
                                // to the else branch.
                                if (getResponseObject["status"] == 200) {
                                    // A 200 status may still carry error_message; that case shows
                                    // an alert and keeps the screen open with its rows.
                                    if (getResponseObject.has("error_message")) {
                                        AlertDialogCustom.dismissDialog(this@MassActionUpdate)
                                        AlertDialogCustom.showDialog(this@MassActionUpdate, resources.getString(R.string.alert), getResponseObject.getString("error_message"), "MESSAGE_WARNING_TYPE")
                                    } else {
                                        // Success shows the server message, or an empty toast when
                                        // there is none, and closes the screen.
                                        val message = if (getResponseObject.has("message")) { getResponseObject.getString("message") } else ""
                                        ToastMsgCustom.ShowInfoMsg(this@MassActionUpdate, message.toString())
                                        finish()
                                    }

                                } else {
                                    AlertDialogCustom.dismissDialog(this@MassActionUpdate)
                                    // The status value becomes the dialog title, with a generic
                                    // error text as the body.
                                    AlertDialogCustom.showDialog(this@MassActionUpdate,getResponseObject["status"].toString(),resources.getString(R.string.generic_error), "MESSAGE_ERROR_TYPE")
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                AlertDialogCustom.dismissDialog(context)
                                AlertDialogCustom.showDialog(context, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE")
                            }
                        } else {
                            AlertDialogCustom.dismissDialog(context)
                            AlertDialogCustom.showDialog(context, resources.getString(R.string.error), resources.getString(R.string.empty_response), "MESSAGE_ERROR_TYPE")
                        }
                    }
                }
            })
        } else {
            AlertDialogCustom.dismissDialog(context)
            AlertDialogCustom.showDialog(context, getString(R.string.Alert), getString(R.string.please_select_at_least_one_Item), "MESSAGE_ERROR_TYPE")
        }
    }

    /**
     * Strips square brackets only when both are present, leaving commas and spaces as they are:
     * "[3, 4]" becomes "3, 4", while "3,4" is returned unchanged.
     */
    private fun getListOfSelectedTeam(values: String): String {
        var teams = values
        try {
            if (teams.contains("[") && teams.contains("]")) {
                teams = teams.replace("[", "").replace("]", "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return teams
    }

    /**
     * Inflates one row from massupdate_field_ui, tags it with the current count, wires its delete
     * button and field chooser, and appends it to linearMain. The row starts with only the field
     * chooser visible; the value and team areas appear once a field is chosen.
     */
    private fun createAddField() {
        val inflater: LayoutInflater = layoutInflater
        val view: View = inflater.inflate(R.layout.massupdate_field_ui, linearMain, false)

        // The row's field_type and view_type tags start as "" so launcherDataHandle can read them
        // with toString before any field is chosen.
        val rlMain = view.findViewById<RelativeLayout>(R.id.RelMain).apply {
            id = count
            setTag(R.id.name, count)
            setTag(R.id.field_type, "")
            setTag(R.id.view_type, "")
        }

        // The team panel stays hidden unless the chosen field is a relate to Team.
        val tagSelectPanel = view.findViewById<LinearLayout>(R.id.tag_select_panel_ll).apply {
            visibility = View.GONE
        }
        val viewLine = view.findViewById<View>(R.id.view)

        val llFieldName = view.findViewById<LinearLayout>(R.id.ll_select_fields).apply {
            id = count
            setTag(R.id.name, count)
        }

        // The value area is hidden until a field is chosen.
        val llFieldValue = view.findViewById<LinearLayout>(R.id.lvfield_value).apply {
            id = count
            setTag(R.id.name, count)
            visibility = View.GONE
        }

        viewLineHeight(viewLine,llFieldName)  // set view height according to its field name selection

        val deleteIcon = view.findViewById<IconicsTextView>(R.id.delete_button).apply {
            setTag(R.id.name, count)
        }

        deleteIcon.setOnClickListener {
            // The delete icon carries the same count tag as its row, and the loop removes the
            // first row whose tag matches.
            val getViewTag = it.getTag(R.id.name) as Int
            if (linearMain.childCount > 1) {
                for (i in 0 until linearMain.childCount) {
                    val linear = linearMain.getChildAt(i) as RelativeLayout
                    val tag = linear.getTag(R.id.name) as Int
                    if (tag == getViewTag) {
                        linearMain.removeView(linear)
                        break
                    }
                }
            } else {

                // The last row is never simply removed: it is replaced by a fresh blank row, so
                // the screen always keeps at least one row.
                val linear = linearMain.getChildAt(0) as RelativeLayout
                linearMain.removeView(linear)

                createAddField()
            }

            viewLineHeight(viewLine,llFieldName)  // set view height according to its field name selection
        }

        // Every tag that updateData or launcherDataHandle reads with toString is preset to "" so
        // those reads never see null before a field is chosen.
        val editTextValue = view.findViewById<EditText>(R.id.edt_field_value).apply {
            setTag(R.id.record_id, "")
            setTag(R.id.name, count)
            setTag(R.id.relate_module, "")
            setTag(R.id.field_type, "")

        }

        // The display_label tag starts as "Select Field", the same text the chooser shows again
        // after a duplicate pick.
        val tvFieldName = view.findViewById<EditText>(R.id.select_field).apply {
            setTag(R.id.view_type, "")
            setTag(R.id.name, count)
            setTag(R.id.display_label, "Select Field")
            setTag(R.id.record_id, "")
        }

        // The popup lists every entry of fieldsMap in single-choice mode; keys[0] of the answer is
        // the chosen field name.
        tvFieldName.setOnClickListener { view ->
            view.isFocusable = true
            // Open PopUp
            itemsSelectedListPOP("single-choice", AdvanceSearchClassRoom.getListFromMap(fieldsMap), arrayListOf(), object : ReturnSelectedValuesFomPop {
                override fun returnSelectedValuesList(keys: ArrayList<String>, values: ArrayList<String>) {

                    // Two row identities are used: selectedPosition is the child index that
                    // checkAllReadyExistNot walks, while rowIndex is the count tag that
                    // generateFieldBasedOnViewType searches for.
                    val selectedPosition: Int = linearMain.indexOfChild(rlMain) // position of this row in the list
                    val rowIndex = rlMain.getTag(R.id.name) as Int

                    // The chooser shows the field key, not its label.
                    tvFieldName.setText(keys[0])

                    // fieldsMap values are display labels, so this is the label; it goes onto the
                    // row's view_type tag, while the name and value EditTexts get the definition's
                    // type in generateFieldBasedOnViewType.
                    val fieldType = fieldsMap.get(keys[0])
                    val currentSelectKey: String? = keys[0]

                    val endVal = checkAllReadyExistNot(currentSelectKey!!, selectedPosition)

                    if (!endVal) {// not a duplicate
                        // The value views are wired before the row's own tags are set, and the
                        // chooser is hidden only after that.
                        generateFieldBasedOnViewType(currentSelectKey, rowIndex, llFieldValue)
                        rlMain.setTag(R.id.field_type, currentSelectKey)
                        rlMain.setTag(R.id.view_type, fieldType)
                        llFieldName.visibility = View.GONE
                        llFieldValue.visibility = View.VISIBLE
                        viewLineHeight(viewLine,llFieldName)  // set view height according to its field name selection
                    } else { tvFieldName.setText("Select Field")
                        ToastMsgCustom.ShowInfoMsg(this@MassActionUpdate, "Field already added.")
                        return
                    }
                }
            })
        }

        // The view is appended after all listeners are set, so a new row appears fully wired at
        // the bottom.
        linearMain.addView(view)
    }

    /**
     * Makes viewLine as tall as llSelectFields after the next layout pass. The listener removes
     * itself first, so each call adjusts the height once; the height is read inside the callback
     * because it is not known until the container has been laid out.
     */
    internal fun viewLineHeight(
        viewLine: View,
        llSelectFields: LinearLayout
    ) {
        val params = viewLine.layoutParams
        val viewSelect = llSelectFields.viewTreeObserver
        viewSelect.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                llSelectFields.viewTreeObserver.removeOnGlobalLayoutListener(this)
                params.height = llSelectFields.height
                viewLine.layoutParams = params
            }
        })
    }

    /**
     * Returns true when a row other than selectedPosition already holds currentSelectKey. With a
     * single row there is nothing to compare, so the answer is false; for example picking "status"
     * in row 2 while row 0 holds "status" returns true.
     */
    internal fun checkAllReadyExistNot(
        currentSelectKey: String,
        selectedPosition: Int
    ): Boolean {
        val childCount = linearMain.childCount
        var checkExist = false
        if (childCount == 1) {// if only one item then condition skip
        } else {
            for (i in 0 until childCount) {
                if (selectedPosition != i) { // skip the current selection view
                    val linearLayout: LinearLayout = getLinearLayout(i, 0)
                    val selectField = linearLayout.getChildAt(0) as EditText
                    // field_type on the name EditText is set only after a field is chosen, so
                    // blank rows hold "" and never match a real key.
                    val fieldType = selectField.getTag(R.id.field_type).toString()
                    if (currentSelectKey == fieldType) {
                        checkExist = true
                        return checkExist
                    }
                }
            }
        }
        return checkExist
    }

    /**
     * Walks the fixed row structure: row RelativeLayout, its CardView, the card's RelativeLayout,
     * its first LinearLayout, then the child at position, where 0 is the field chooser area, 1 the
     * value area and 2 the team panel. Any change to massupdate_field_ui must keep this order or
     * the casts here fail.
     */
    private fun getLinearLayout(i: Int, position: Int): LinearLayout {
        val rl = linearMain.getChildAt(i) as RelativeLayout
        val m_card = rl.getChildAt(0) as CardView
        val relativeLayout = m_card.getChildAt(0) as RelativeLayout
        val linearLayout = relativeLayout.getChildAt(0) as LinearLayout
        return linearLayout.getChildAt(position) as LinearLayout
    }

    /**
     * Sets up the value views of the row whose count tag equals index for the definition of
     * fieldKey. It resets the value text, copies the definition's type and key onto tags, then
     * configures input by type. Listeners set for an earlier type are cleared only by the typed
     * branches, which pass null to setOnClickListener.
     */
    internal fun generateFieldBasedOnViewType(fieldKey: String, index: Int, lvFieldValue: LinearLayout) {

        for (i in 0 until linearMain.childCount) {
            val relativeLayout = linearMain.getChildAt(i) as RelativeLayout
            val tag = relativeLayout.getTag(R.id.name) as Int

            if (tag == index) {

                val m_card = relativeLayout.getChildAt(0) as CardView
                val relativeLayout2 = m_card.getChildAt(0) as RelativeLayout
                val mainLinearLayout = relativeLayout2.getChildAt(0) as LinearLayout

                val llSelectFields = mainLinearLayout.getChildAt(0) as LinearLayout
                val llSelectValue = mainLinearLayout.getChildAt(1) as LinearLayout
                val llSelectTeam = mainLinearLayout.getChildAt(2) as LinearLayout
                val editTextFieldName = llSelectFields.getChildAt(0) as EditText
                val editTextFieldValue = llSelectValue.getChildAt(0) as EditText

                // The divider sized by viewLineHeight is the second child of the card's inner
                // RelativeLayout.
                val viewLine = relativeLayout2.getChildAt(1)
                val getFieldDef: HashMap<String, Any>? =
                    db.getLayoutFieldDefForSpecificField(moduleName, fieldKey, "name")

                // Without a definition the value is cleared and no input is configured.
                if (getFieldDef == null || getFieldDef.size <= 0) {
                    editTextFieldValue.setText("")
                    return
                }
                val fieldType = if (getFieldDef.containsKey("type"))getFieldDef["type"].toString() else ""
                val fieldDisplayLabel = if (getFieldDef.containsKey("display_label")) getFieldDef["display_label"].toString() else ""

                editTextFieldName.setTag(R.id.view_type, fieldType)
                // The name's record_id tag holds the display label. The value's starts empty, and
                // relate pickers put the chosen id there.
                editTextFieldName.setTag(R.id.record_id, fieldDisplayLabel)
                editTextFieldName.setTag(R.id.field_type, fieldKey)

                // The value EditText gets the same type and key; updateData reads field_type from
                // here as the name it sends, and its record_id starts empty so a new relate pick
                // is required.
                editTextFieldValue.setTag(R.id.view_type, fieldType)
                editTextFieldValue.setTag(R.id.field_type, fieldKey)
                editTextFieldValue.setTag(R.id.record_id, "")

                // Clearing the text and restoring visibility here undoes what a previously chosen
                // type in the same row left behind, such as a hidden value area from a Team pick.
                editTextFieldValue.setText("")
                editTextFieldValue.hint = "Enter $fieldDisplayLabel"
                editTextFieldValue.textSize = 16F
                editTextFieldValue.visibility = View.VISIBLE
                llSelectValue.visibility = View.VISIBLE
                llSelectTeam.visibility = View.GONE

                when (fieldType) {
                    "text" -> {
                        // Typed fields: the old click listener is removed, the field takes focus
                        // and gets a keyboard suited to the type; updateData later sends the text
                        // as typed.
                        editTextFieldValue.setOnClickListener(null)
                        editTextFieldValue.requestFocus()
                        editTextFieldValue.isFocusableInTouchMode = true
                        editTextFieldValue.inputType =
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                    }

                    "url" -> {
                        editTextFieldValue.setOnClickListener(null)
                        editTextFieldValue.requestFocus()
                        editTextFieldValue.isFocusableInTouchMode = true
                        editTextFieldValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                    }

                    "password" -> {
                        editTextFieldValue.setOnClickListener(null)
                        editTextFieldValue.requestFocus()
                        editTextFieldValue.isFocusableInTouchMode = true
                        editTextFieldValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    }

                    "phone" -> {
                        editTextFieldValue.setOnClickListener(null)
                        editTextFieldValue.requestFocus()
                        editTextFieldValue.isFocusableInTouchMode = true
                        editTextFieldValue.inputType = InputType.TYPE_CLASS_PHONE or InputType.TYPE_NUMBER_FLAG_SIGNED
                    }

                    "email" -> {
                        editTextFieldValue.setOnClickListener(null)
                        editTextFieldValue.requestFocus()
                        editTextFieldValue.isFocusableInTouchMode = true
                        editTextFieldValue.inputType =
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    }

                    "address" -> {
                        editTextFieldValue.setOnClickListener(null)
                        editTextFieldValue.requestFocus()
                        editTextFieldValue.isFocusableInTouchMode = true
                        editTextFieldValue.inputType =
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    }

                    "label" -> {

                        // Read-only field: the keyboard is disabled with TYPE_NULL and no picker
                        // is attached.
                        editTextFieldValue.isCursorVisible = false
                        editTextFieldValue.isClickable = true
                        editTextFieldValue.inputType = InputType.TYPE_NULL
                    }

                    "number", "currency", "decimal" -> {
                        editTextFieldValue.setOnClickListener(null)
                        editTextFieldValue.requestFocus()
                        editTextFieldValue.isFocusableInTouchMode = true
                        // Signed decimal keypad; the text is sent without any number parsing.
                        editTextFieldValue.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    }

                    "comment", "textarea" -> {
                        editTextFieldValue.setOnClickListener(null)
                        editTextFieldValue.requestFocus()
                        editTextFieldValue.isFocusableInTouchMode = true
                        editTextFieldValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    }

                    "datetime" -> {
                        editTextFieldValue.hint = "Select " + fieldDisplayLabel

                        // Picker fields take no keyboard input; a tap on the EditText is forwarded
                        // to the container, whose listener opens the picker.
                        editTextFieldValue.isCursorVisible = false
                        editTextFieldValue.isClickable = false
                        lvFieldValue.isClickable = true
                        editTextFieldValue.inputType = InputType.TYPE_NULL

                        // Prefilled with the current date and time, so a datetime row sends the
                        // present moment unless the user picks another value.
                        setCurrentDateInitially(editTextFieldValue, fieldType)
                        editTextFieldValue.setOnClickListener { lvFieldValue.performClick() }

                        lvFieldValue.setOnClickListener {

                            // The definition's max_date, back_date and max_date_range strings are
                            // read on each tap, empty when absent, and passed on to the picker
                            // fragment.
                            val getStartDate = if (getFieldDef.containsKey("max_date")) {getFieldDef["max_date"].toString() } else ""
                            val getEndDate = if (getFieldDef.containsKey("back_date")) {getFieldDef["back_date"].toString() } else ""
                            val maxDateRangeDays = if (getFieldDef.containsKey("max_date_range")) {getFieldDef["max_date_range"].toString() } else ""

                            val datepicker = Utils.SelectDateFragment(this, editTextFieldValue, editTextFieldValue, mainLinearLayout, fieldKey, moduleName, fieldType, getEndDate, getStartDate, maxDateRangeDays)
                            datepicker.show(supportFragmentManager, "DatePicker")
                        }
                    }

                    "time" -> {
                        editTextFieldValue.hint = "Select " + fieldDisplayLabel
                        editTextFieldValue.isCursorVisible = false
                        editTextFieldValue.isClickable = false
                        lvFieldValue.isClickable = true
                        editTextFieldValue.inputType = InputType.TYPE_NULL

                        setCurrentDateInitially(editTextFieldValue, fieldType)
                        editTextFieldValue.setOnClickListener { lvFieldValue.performClick() }

                        lvFieldValue.setOnClickListener { v ->

                            val getStartDate = if (getFieldDef.containsKey("max_date")) {getFieldDef["max_date"].toString() } else { "" }
                            val getEndDate = if (getFieldDef.containsKey("back_date")) {getFieldDef["back_date"].toString() } else { "" }
                            val maxDateRangeDays = if (getFieldDef.containsKey("max_date_range")) {getFieldDef["max_date_range"].toString() } else { "" }

                            // The time picker receives the same three definition values and writes
                            // the chosen time into the value EditText.
                            val newFragment: DialogFragment = Utils.SelectTimeFragment(this, editTextFieldValue, mainLinearLayout, fieldKey, getEndDate, getStartDate, maxDateRangeDays)
                            newFragment.show(supportFragmentManager, "TimePicker")
                        }
                    }

                    "date" -> {
                        editTextFieldValue.hint = "Select " + fieldDisplayLabel

                        editTextFieldValue.isCursorVisible = false
                        editTextFieldValue.isClickable = false
                        lvFieldValue.isClickable = true
                        editTextFieldValue.inputType = InputType.TYPE_NULL

                        // Prefilled with today in the user's date format.
                        setCurrentDateInitially(editTextFieldValue, fieldType)
                        editTextFieldValue.setOnClickListener { lvFieldValue.performClick() }
                        lvFieldValue.setOnClickListener {

                            val getStartDate = if (getFieldDef.containsKey("max_date")) {getFieldDef["max_date"].toString() } else ""
                            val getEndDate = if (getFieldDef.containsKey("back_date")) {getFieldDef["back_date"].toString() } else ""
                            val maxDateRangeDays = if (getFieldDef.containsKey("max_date_range")) {getFieldDef["max_date_range"].toString() } else ""

                            val datepicker = Utils.SelectDateFragment(this, editTextFieldValue, editTextFieldValue, mainLinearLayout, fieldKey, moduleName, fieldType, getEndDate, getStartDate, maxDateRangeDays)
                            datepicker.show(supportFragmentManager, "DatePicker")
                        }

                    }

                    "radio" -> {
                        editTextFieldValue.isCursorVisible = false
                        editTextFieldValue.isClickable = true
                        lvFieldValue.isClickable = true
                        editTextFieldValue.inputType = InputType.TYPE_NULL
                        editTextFieldValue.visibility = View.GONE
                        editTextFieldValue.hint = "Select $fieldDisplayLabel"
                        llSelectTeam.visibility = View.GONE
                    }

                    "flex-relate" -> {
                        // Flex-relate rows cannot be typed into; a tap on the container opens
                        // DynamicModuleSelectActivity.
                        editTextFieldValue.hint = "Select $fieldDisplayLabel"
                        editTextFieldValue.isCursorVisible = false
                        editTextFieldValue.isFocusable = false
                        editTextFieldValue.isClickable = false
                        lvFieldValue.isClickable = true

                        editTextFieldValue.inputType = InputType.TYPE_NULL

                        editTextFieldValue.setOnClickListener { lvFieldValue.performClick() }
                        lvFieldValue.setOnClickListener {

                            val relateName = if (getFieldDef.containsKey("module")) { getFieldDef["module"].toString() } else { "" }
                            val listedFields: ArrayList<String> = ArrayList()
                            listedFields.add("id")
                            listedFields.add("name")

                            // The "name" extra carries fieldKey; the picker's result echoes it,
                            // and launcherDataHandle uses it to find this row.
                            val intent = Intent(this, DynamicModuleSelectActivity::class.java).apply {
                                putExtra("module_name", moduleName)
                                putExtra("relate_module", relateName)
                                putExtra("name", fieldKey)
                                putExtra("LIST_TYPE", "RELATE_LIST")
                                putExtra("dom_name", Constant.FLEX_RELATE_DOM_LIST)
                            }
                            // The result arrives in launcherDataHandle, which fills the text and
                            // the record_id tag.
                            relatedFieldLauncher.launch(intent)
                        }
                    }

                    "relate","text-relationship" -> {
                        editTextFieldValue.isCursorVisible = false
                        editTextFieldValue.isFocusable = false
                        editTextFieldValue.isClickable = false

                        editTextFieldValue.inputType = InputType.TYPE_NULL
                        editTextFieldValue.hint = "Select $fieldDisplayLabel"
                        lvFieldValue.isClickable = true

                        // The related module comes from the definition's module key; an empty
                        // module leaves the row without any picker.
                        val relateName = if (getFieldDef.containsKey("module")) { getFieldDef["module"].toString() } else { "" }
                        editTextFieldValue.setTag(R.id.field_type, fieldKey)

                        if (relateName.isNotEmpty()) {

                            // Team relates replace the value area with the checkbox panel;
                            // updateData then reads the panel instead of the value EditText.
                            if (relateName == "Team") {
                                llSelectValue.visibility = View.GONE
                                llSelectTeam.visibility = View.VISIBLE
                                llSelectTeam.setTag(R.id.view_type, fieldType)
                                llSelectTeam.setTag(R.id.record_id, "")
                                llSelectTeam.setTag(R.id.relate_module, "")
                                llSelectTeam.setTag(R.id.field_type, fieldKey)
                                teamFieldAction(llSelectTeam, mainLinearLayout, viewLine) // add checkbox actions
                            } else if (relateName == "User") {

                                // Users are loaded through LiveData; the observer fills
                                // spinnerList as data arrives, so the popup lists whatever has
                                // been loaded at the moment of the tap.
                                val mUserViewModel = ViewModelProvider(this)[UserViewModel::class.java]
                                mUserViewModel.getInstance(application)
                                val spinnerList = LinkedHashMap<String, String>()
                                // The map is keyed by user_id, so the key picked in the popup is
                                // the id that updateData sends.
                                mUserViewModel.getAllUser().observe(this) { users ->
                                    for (user in users) {
                                        spinnerList[user.user_id] = user.user_first_name + " " + user.user_last_name
                                    }
                                }

                                editTextFieldValue.setOnClickListener { lvFieldValue.performClick() }
                                lvFieldValue.setOnClickListener {
                                    this@MassActionUpdate.itemsSelectedListPOP("single-choice", getListFromMap(spinnerList), arrayListOf(), object : ReturnSelectedValuesFomPop {
                                        override fun returnSelectedValuesList(keys: ArrayList<String>, values: ArrayList<String>) {
                                            // The text shows the user's full name and record_id
                                            // gets the id.
                                            editTextFieldValue.setText(spinnerList[keys[0]])
                                            editTextFieldValue.setTag(R.id.record_id, keys[0])
                                        }
                                    })
                                }
                            } else {
                                // Any other related module opens RecordsListActivity in
                                // RELATE_LIST mode for that module.
                                llSelectValue.visibility = View.VISIBLE
                                llSelectTeam.visibility = View.GONE

                                editTextFieldValue.setOnClickListener { lvFieldValue.performClick() }
                                lvFieldValue.setOnClickListener {
                                    val listedFields: ArrayList<String> = ArrayList()
                                    listedFields.add("id")
                                    listedFields.add("name")

                                    val intent = Intent(this, RecordsListActivity::class.java).apply {
                                        putExtra("relate_module", relateName)
                                        putExtra("name", fieldKey)
                                        putExtra("select_fields", listedFields)
                                        putExtra("select_relate_fields", arrayListOf<String>())
                                        putExtra("LIST_TYPE", "RELATE_LIST")
                                    }
                                    relatedFieldLauncher.launch(intent)
                                }
                            }
                        }
                    }

                    "select" -> {
                        editTextFieldValue.isCursorVisible = false
                        editTextFieldValue.isClickable = false
                        editTextFieldValue.inputType = InputType.TYPE_NULL
                        editTextFieldValue.hint = "Select $fieldDisplayLabel"

                        lvFieldValue.isClickable = true

                        editTextFieldValue.setOnClickListener { lvFieldValue.performClick() }

                        lvFieldValue.setOnClickListener {

                            // The definition's options key names the list whose key/value pairs
                            // fill the popup; "undefined" leaves the popup list empty.
                            val dom_name = if (getFieldDef.containsKey("options")) { getFieldDef["options"].toString() } else { "" }

                            editTextFieldValue.setTag(R.id.dom_name, dom_name)

                            var getDom = LinkedHashMap<String, String>()
                            if (dom_name != "undefined") { getDom = db.getDomListValueKey(dom_name) }

                            this.itemsSelectedListPOP("single-choice", getListFromMap(getDom), arrayListOf(), object : ReturnSelectedValuesFomPop {
                                override fun returnSelectedValuesList(keys: ArrayList<String>, values: ArrayList<String>) {
                                    // The shown text is the option value while the plain tag holds
                                    // its key, which updateData sends.
                                    editTextFieldValue.setText(values[0])
                                    editTextFieldValue.tag = keys[0]
                                }
                            })
                        }
                    }

                    "multi-select" -> {
                        lvFieldValue.isClickable = true
                        lvFieldValue.isFocusable = true
                        editTextFieldValue.isClickable = false
                        editTextFieldValue.isCursorVisible = false
                        editTextFieldValue.inputType = InputType.TYPE_NULL
                        editTextFieldValue.hint = "Select $fieldDisplayLabel"

                        editTextFieldValue.setOnClickListener { lvFieldValue.performClick() }

                        lvFieldValue.setOnClickListener {

                            val dom_name = if (getFieldDef.containsKey("options")) { getFieldDef["options"].toString() } else { "" }

                            // set Tag
                            editTextFieldValue.setTag(R.id.dom_name, dom_name)

                            // Create Arraylist from Domain
                            var getDom = LinkedHashMap<String, String>()
                            if (dom_name != "undefined") { getDom = db.getDomListValueKey(dom_name) }

                            // Earlier picks are kept as comma-joined keys on the container's
                            // record_id tag, so reopening the popup shows them already checked.
                            var getSelectedValueList = arrayListOf<String>()
                            if (lvFieldValue.getTag(R.id.record_id) != null) {
                                if (lvFieldValue.getTag(R.id.record_id).toString().isNotEmpty()) {
                                    getSelectedValueList = Utils.ConvertStringToList(lvFieldValue.getTag(R.id.record_id).toString(), ",") as ArrayList<String>
                                }
                            }
                            this.itemsSelectedListPOP("multi-choice", getListFromMap(getDom), getSelectedValueList, object : ReturnSelectedValuesFomPop {
                                override fun returnSelectedValuesList(keys: ArrayList<String>, values: ArrayList<String>) {
                                    // The same keys also reach the plain tag through
                                    // displayMultiSelectField, and that plain tag is what
                                    // updateData reads.
                                    lvFieldValue.setTag(R.id.record_id, TextUtils.join(",", keys))
                                    // drop the chips of a previous selection, keep the value field
                                    if (lvFieldValue.childCount > 1) lvFieldValue.removeViews(1, lvFieldValue.childCount - 1)
                                    displayMultiSelectField(lvFieldValue, keys, values)
                                }
                            })
                        }
                        // Returns from the whole method; only this row matched the tag, so nothing
                        // else remains to do.
                        return
                    }

                    "checkbox" -> {
                        editTextFieldValue.isCursorVisible = false
                        editTextFieldValue.isClickable = false
                        lvFieldValue.isClickable = true
                        editTextFieldValue.inputType = InputType.TYPE_NULL
                        editTextFieldValue.hint = "Select $fieldDisplayLabel"

                        // A Yes/No popup sets the text, which updateData turns into "1" or "0".
                        editTextFieldValue.setOnClickListener { lvFieldValue.performClick() }
                        lvFieldValue.setOnClickListener {
                            val addItems = LinkedHashMap<String, String>()
                            addItems["Yes"] = "Yes"
                            addItems["No"] = "No"
                            this.itemsSelectedListPOP("single-choice", getListFromMap(addItems), arrayListOf(), object : ReturnSelectedValuesFomPop {
                                override fun returnSelectedValuesList(keys: ArrayList<String>, values: ArrayList<String>) {
                                    editTextFieldValue.setText(addItems[keys[0]])
                                }
                            })
                        }
                    }
                }
            }// tag checking
        }
    }

    /**
     * Appends a new ChipGroup after the value EditText and stores the selected keys, joined by
     * commas, on the container's plain tag. The count comes from Utils.ConvertStringToList over
     * the list's printed form; below 4 each selected value gets its own chip, otherwise one chip
     * shows the total.
     */
    internal fun displayMultiSelectField(
        linearLayout: LinearLayout,
        selectedData: ArrayList<String>,
        selectedValues: ArrayList<String>?
    ) {
        val context: Context = this
        val chipGroup = ChipGroup(context)
        val size = Utils.ConvertStringToList(selectedData.toString(), ",").size
        chipGroup.clipToOutline = true
        linearLayout.addView(chipGroup)
        linearLayout.tag = TextUtils.join(",", selectedData)
        for (i in chipGroup.childCount - 1 downTo 1) {
            chipGroup.removeViewAt(i)
        }
        if (size < 4) {
            for (i in 0 until size) {
                val chip = Chip(context)
                Utils.generalizeFont(chip, context)
                val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics).toInt()
                chip.setPadding(padding, padding, padding, padding)
                // Chip texts come from selectedValues by index, so the values list must line up
                // with the keys list.
                chip.text = FromHtml.getHtmlBoldUnderLine(selectedValues?.get(i).toString(), false, false)
                chip.chipStartPadding = 1f
                chip.chipEndPadding = 1f
                chip.chipCornerRadius = 2f
                chip.closeIconEndPadding = 1f
                chip.isCloseIconVisible = false
                chip.textSize = 14f
                chip.chipStrokeColor = ColorStateList.valueOf(ContextCompat.getColor(context, myPreference.getDataInt("THEME_COLOR_PRIMARY")))
                chip.chipStrokeWidth = 2f
                chip.setChipBackgroundColorResource(android.R.color.transparent)
                chipGroup.addView(chip)
            }
        } else {
            // For larger selections one summary chip is shown, e.g. "5 selected" for five picks.
            val chip = Chip(context)
            Utils.generalizeFont(chip, context)
            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, resources.displayMetrics).toInt()
            chip.setPadding(padding, padding, padding, padding)
            chip.text = "$size selected"
            chip.chipStartPadding = 1f
            chip.chipEndPadding = 1f
            chip.chipCornerRadius = 2f
            chip.closeIconEndPadding = 1f
            chip.isCloseIconVisible = false
            chip.textSize = 14f
            chip.chipStrokeColor = ColorStateList.valueOf(ContextCompat.getColor(context, myPreference.getDataInt("THEME_COLOR_PRIMARY")))
            chip.chipStrokeWidth = 2f
            chip.setChipBackgroundColorResource(android.R.color.transparent)
            chipGroup.addView(chip)
        }
    }

    /**
     * Prepares the Team panel of one row: clears all three action checkboxes, hides their rows,
     * seeds each row's selection with the default team list, and wires the checkboxes. Add and
     * remove may be checked together, while replace is handled by MassActionUpdateCheckedListener,
     * whose handler in the companion object clears and disables the other two.
     */
    private fun teamFieldAction(tagSelectPanelLL: LinearLayout, llSelectFields: LinearLayout, viewLine: View) {

        val linearLayoutTag = tagSelectPanelLL.getChildAt(0) as LinearLayout
        val teamAdd = linearLayoutTag.getChildAt(0) as CheckBox
        teamAdd.isChecked = false
        val teamReplace = linearLayoutTag.getChildAt(1) as CheckBox
        teamReplace.isChecked = false
        val teamRemove = linearLayoutTag.getChildAt(2) as CheckBox
        teamRemove.isChecked = false

        val chipLL = tagSelectPanelLL.getChildAt(1) as TableLayout
        val addTr = chipLL.getChildAt(0) as TableRow
        val replaceTr = chipLL.getChildAt(1) as TableRow
        val removeTr = chipLL.getChildAt(2) as TableRow
        addTr.visibility = View.GONE
        replaceTr.visibility = View.GONE
        removeTr.visibility = View.GONE

        // Each action row starts with the default team ids from Utils, so an action checked
        // without opening the popup sends those defaults.
        val getTeamsList: ArrayList<String> = Utils.GetDefaultTeamList(this, "")

        val spinnerListArray = LinkedHashMap<String, String>()
        // Team names for the popup come from the local database; the !! means a row without id or
        // name throws here.
        val getTeamsFromDB = db.getTeams()
        for (m in getTeamsFromDB) {
            spinnerListArray[m["id"]!!] = m["name"]!!
        }

        addTr.setTag(R.id.record_id, getTeamsList)
        replaceTr.setTag(R.id.record_id, getTeamsList)
        removeTr.setTag(R.id.record_id, getTeamsList)

        chipDataSetAndAction(addTr, spinnerListArray, getTeamsList)
        chipDataSetAndAction(replaceTr, spinnerListArray, getTeamsList)
        chipDataSetAndAction(removeTr, spinnerListArray, getTeamsList)


        // The replace checkbox gets a listener object built from the panel views, the divider and
        // this activity.
        teamReplace.setOnCheckedChangeListener(
            MassActionUpdateCheckedListener(teamAdd, teamRemove, addTr, replaceTr, removeTr, this, viewLine, llSelectFields)
        )

        // Checking add shows its chip row and hides the replace row; the divider height is
        // recomputed after each toggle because the panel height changes.
        teamAdd.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                addTr.visibility = View.VISIBLE
                replaceTr.visibility = View.GONE
            } else {
                addTr.visibility = View.GONE
            }
            viewLineHeight(viewLine, llSelectFields) // set view height according to its field name selection
        }

        // Remove works like add: its row shows only while it is checked, and the replace row is
        // hidden on check.
        teamRemove.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                replaceTr.visibility = View.GONE
                removeTr.visibility = View.VISIBLE
            } else {
                removeTr.visibility = View.GONE
            }
            viewLineHeight(viewLine, llSelectFields) // set view height according to its field name selection
        }
    }

    /**
     * Wires one action row: child 1 shows how many teams are selected, and child 2 opens a
     * multi-choice popup seeded with the ids stored on the row's record_id tag. A confirmed pick
     * replaces that tag with the new key list, which updateData later reads.
     */
    private fun chipDataSetAndAction(tableRow: TableRow, spinnerList: LinkedHashMap<String, String>, teamIdList: ArrayList<String>) {

        val chipTeam = tableRow.getChildAt(1) as Chip
        val chipSelectTeam = tableRow.getChildAt(2) as Chip

        chipTeam.text = "${teamIdList.size} Selected"

        chipSelectTeam.setOnClickListener {

            // The tag holds the list set by teamFieldAction or by an earlier pick, so the popup
            // opens with those teams checked.
            val getSelectedValueList = tableRow.getTag(R.id.record_id) as ArrayList<String>?
            this.itemsSelectedListPOP("multi-choice", getListFromMap(spinnerList), getSelectedValueList, object : ReturnSelectedValuesFomPop {
                override fun returnSelectedValuesList(keys: ArrayList<String>, values: ArrayList<String>) {
                    chipTeam.text = "${keys.size} Selected"
                    tableRow.setTag(R.id.record_id, keys)
                }
            })
        }
    }

    /**
     * Shows the shared selection popup and turns its answer map into two lists, keys and values,
     * taken from the same map so entries at the same index belong together. An empty answer shows
     * a warning and the callback is not called, so the caller's views stay unchanged.
     */
    fun itemsSelectedListPOP(
        selectionType: String?,
        arrayList: ArrayList<LinkedHashMap<String, String>>?,
        selectedValues: ArrayList<String>?,
        returnSelectedValuesFomPop: ReturnSelectedValuesFomPop
    ) {
        // The preference instance is fetched again here before each popup.
        myPreference = MySharedPreference.getInstance(this)
        ItemsSelectedListPOP.Items_Selected_List_POP(
            this@MassActionUpdate,
            selectionType,
            "From",
            arrayList,
            selectedValues,
            hashMapOf()) { hashMapValue ->
            if (hashMapValue.size > 0) {
                // Values and keys are read from the same map in one pass each, which keeps their
                // orders aligned.
                val list: ArrayList<String> = ArrayList(hashMapValue.values)
                val listKey: ArrayList<String> = ArrayList(hashMapValue.keys)
                returnSelectedValuesFomPop.returnSelectedValuesList(listKey, list)
            } else {
                ToastMsgCustom.ShowWarningMsg(this, R.string.please_select_at_least_one_Item)
            }
        }
    }

    /**
     * Writes the current date, time or both into the field in the user's format, using the
     * device's default timezone for the Calendar fields. Types other than datetime, date and time
     * leave the field unchanged.
     */
    private fun setCurrentDateInitially(editTextStart: EditText, type: String) {

        val cal = Calendar.getInstance()
        val year = cal[Calendar.YEAR]
        // Calendar months count from 0, so 1 is added; the built strings are not zero-padded, so
        // month 3 appears as "3" and five past nine as "9:5:00".
        val month: Int = cal[Calendar.MONTH] + 1
        val day = cal[Calendar.DAY_OF_MONTH]
        val hours = cal[Calendar.HOUR_OF_DAY]
        val getMinutes: Int = cal[Calendar.MINUTE]
        val date = "$year-$month-$day"
        val time = "$hours:$getMinutes:00"
        when (type) {

            "datetime" -> {
                // Source and target timezone keys are both LOGIN_TIMEZONE, so only the format
                // changes, from yyyy-MM-dd HH:mm:ss to CRM_DATETIME_FORMAT.
                val dateTime = Utility.getDateTime(this, "$date $time", "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "LOGIN_TIMEZONE", "LOGIN_TIMEZONE", "")
                editTextStart.setText(dateTime)
            }

            "date" -> {
                val getDate = Utility.getDate(this, date, "yyyy-MM-dd", "CRM_DATE_FORMAT")
                editTextStart.setText(getDate)
            }

            "time" -> {
                // The time is reformatted through Utility.getDate with an HH:mm:ss input pattern
                // and CRM_TIME_FORMAT as output.
                val getTime = Utility.getDate(this, time, "HH:mm:ss", "CRM_TIME_FORMAT")
                editTextStart.setText(getTime)

            }
        }
    }

    /**
     * Splits a map into a list of one-entry maps in the map's order, the shape the popup expects;
     * e.g. {Yes=Yes, No=No} becomes [{Yes=Yes}, {No=No}].
     */
    private fun getListFromMap(map: LinkedHashMap<String, String>): ArrayList<LinkedHashMap<String, String>> {
        return ArrayList<LinkedHashMap<String, String>>().apply {
            map.entries.forEach { add(LinkedHashMap<String, String>().apply { put(it.key, it.value) }) }
        }
    }

    // ReturnSelectedValuesFomPop Interface Declaration
    interface ReturnSelectedValuesFomPop {
        /**
         * Receives the popup's answer as parallel lists of keys and values; callers use index 0
         * for single-choice popups.
         */
        fun returnSelectedValuesList(keys: ArrayList<String>, values: ArrayList<String>)
    }

    companion object {
        /**
         * The team "replace" checkbox: while it is checked, add and remove are cleared and
         * disabled and only the replace row shows.
         */
        fun handleCheckedChanged(
            teamAdd: CheckBox, teamRemove: CheckBox, addTr: TableRow, replaceTr: TableRow, removeTr: TableRow,
            update: MassActionUpdate, viewLine: View, llSelectFields: LinearLayout, buttonView: CompoundButton, checked: Boolean
        ) {
            if (checked) {
                // Add and remove are disabled first and then unchecked; unchecking them fires
                // their own listeners, which hide their rows.
                teamAdd.isEnabled = false
                teamRemove.isEnabled = false

                teamRemove.isChecked = false
                teamAdd.isChecked = false
                addTr.visibility = View.GONE
                replaceTr.visibility = View.VISIBLE

            } else {
                // On uncheck the other two become usable again but start unchecked, and no action
                // row is shown.
                teamAdd.isEnabled = true
                teamRemove.isEnabled = true

                teamRemove.isChecked = false
                teamAdd.isChecked = false
                addTr.visibility = View.GONE
                replaceTr.visibility = View.GONE
            }

            // The remove row is hidden in both cases, and the divider is resized because the panel
            // height may have changed.
            removeTr.visibility = View.GONE
            update.viewLineHeight(viewLine, llSelectFields) // set view height according to its field name selection
        }
    }
}
