/*
 * Screen that builds a recurrence rule for an existing record and saves it as a new recurring
 * entry. onCreate wires the views, default selections and pickers, then detailAPICall loads the
 * parent module's date fields and that record's values, so an end date can be taken from one of
 * them. The selected tab, the end radio buttons, the user or team choice and the weekday map are
 * all kept in views and fields, and are read only when Save calls createRecord. createRecord
 * builds two maps, sends them through SetEntry and, on success, passes the rule to finishActivity.
 * finishActivity posts the rule to RecurringActivityAPI and reopens the parent record's detail
 * screen, while BottomSheetDialogClass and RecyclerAdapter supply the wheel pickers and the
 * weekday toggles the form uses.
 */
package com.valneza.telecaller.activity.create

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valneza.telecaller.APIServices.GetEntry
import com.valneza.telecaller.APIServices.RecurringActivityAPI
import com.valneza.telecaller.APIServices.SetEntry
import com.valneza.telecaller.R
import com.valneza.telecaller.activity.details.CallDetailActivity
import com.valneza.telecaller.activity.details.ContactDetailActivity
import com.valneza.telecaller.activity.details.DynamicDetailsActivity
import com.valneza.telecaller.activity.details.EmailDetailActivity
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ItemsSelectedListPOP
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.sqlitedb.userList.UserViewModel
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import com.github.angads25.toggle.widget.LabeledSwitch
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.tabs.TabLayout
import com.google.gson.GsonBuilder
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsTextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class RecurringActivity : AppCompatActivity() {
    /**
     * Sent to SetEntry as the module name of the create call, so the new record is created under
     * this name rather than under the parent module.
     */
    private val moduleName = "RecurringActivity"
    private lateinit var db: DBDynamicForm
    /**
     * Id and module name of the record the recurrence is attached to, taken from the launching
     * Intent; a missing extra becomes the text "null", because toString on a null String? gives
     * that.
     */
    private var parentModuleId: String = ""
    private var parentModuleName: String = ""
    private lateinit var myPreference: MySharedPreference

    private lateinit var rdNever: RadioButton
    private lateinit var rdAfter: RadioButton
    private lateinit var rdOn: RadioButton
    private lateinit var rdOn1: RadioButton
    private lateinit var addChipTeam: Chip
    private lateinit var addChipUser: Chip
    private lateinit var edtSubject: EditText
    private lateinit var edtEveryDays: EditText
    private lateinit var edtWeekly: EditText
    private lateinit var edtMonthly: EditText
    private lateinit var edtMonthlyOnDays: EditText
    private lateinit var edtMonthlyWeekSequence: EditText
    private lateinit var edtMonthlyWeeksDays: EditText
    private lateinit var edtYearlyCurrentMonth: EditText
    private lateinit var edtYearlyCurrentDay: EditText
    private lateinit var edtYearlyCurrentMonth1: EditText
    private lateinit var edtYearlyCurrentWeek: EditText
    private lateinit var edtAfterTimes: EditText
    private lateinit var edtYearlyOnDays: EditText
    private lateinit var edtEnd1: EditText
    private lateinit var rdBtnYearly1: RadioButton
    private lateinit var rdBtnYearly2: RadioButton
    private lateinit var rdBtnMonthlyOnDays: RadioButton
    private lateinit var rdBtnOnDayMonth1: RadioButton
    private lateinit var rdSelectUser: RadioButton
    private lateinit var rdSelectTeam: RadioButton
    /**
     * Recurrence keys in tab order. A tab's position is the index of its key, so position 2 maps
     * to monthly; the values are only tab titles, and createRecord sends the key.
     */
    private lateinit var tabDataMap: LinkedHashMap<String, String>
    private lateinit var switchActivityModule: LabeledSwitch
    private lateinit var switchSameModule: LabeledSwitch
    private lateinit var tabLayout: TabLayout
    private lateinit var llCustomDate: LinearLayout
    private lateinit var selectEdtEnd1: Chip

    /**
     * Weekday name to selected flag. RecyclerAdapter gets this same map object and flips its
     * entries in place, and createRecord reads it for the weekly days.
     */
    private var dayMap1 = LinkedHashMap<String, Boolean>()
    /**
     * Lowercase weekday key to display name; it fills the second wheel of the week-of-month
     * pickers and turns a shown day back into its key.
     */
    private var monthlyWeekSequence_map2 = LinkedHashMap<String, String>()
    /**
     * Ordinal key to label for the week-of-month wheel, for example third to Third.
     */
    private var monthlyWeekSequence_map = LinkedHashMap<String, String>()
    /**
     * Two-digit month number to English month name; setTagRecordId maps a shown month back to its
     * number, for example March to 03.
     */
    private var yearly = LinkedHashMap<String, String>()
    /**
     * Display label to field name for the parent module's date and datetime fields, filled by
     * detailAPICall.
     */
    private var parentModuleDateDatetimeField_map = LinkedHashMap<String, String>()
    /**
     * Parent record values by field name, filled from the GetEntry response. It is empty until
     * that response arrives, so picking an end field before then shows no date.
     */
    private var mapRecords = LinkedHashMap<String, String>()
    private lateinit var selectDateChip: Chip
    private lateinit var chipGroup1: ChipGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myPreference = MySharedPreference.getInstance(this)
        // The saved theme is applied before setContentView, since a theme set after inflation does
        // not restyle views that were already created.
        setTheme(myPreference.getDataInt("Theme"))
        UniversalSingletons.languageSelection(this)
        setContentView(R.layout.activity_recurring)
        CheckConfig.applyStatusBarColor(this)
        db = DBDynamicForm.getInstance(this)
        parentModuleId  = intent.getStringExtra("record_id").toString()
        parentModuleName  = intent.getStringExtra("module_name").toString()
        tabDataMap = LinkedHashMap()
        tabDataMap["daily"]="Day"
        tabDataMap["weekly"]="Weekly"
        tabDataMap["monthly"]="Monthly"
        tabDataMap["yearly"]="Yearly"
        tabDataMap["custom"]="Custom"
        val txtRepeatOn = findViewById<TextView>(R.id.txt_Repeat_On)
        val txtRecurrence = findViewById<TextView>(R.id.txt_Recurrence)
        val txtSelectUserTeam = findViewById<TextView>(R.id.txt_select_user_team)
        val txtEnd = findViewById<TextView>(R.id.txt_end)
        val edtRdOn = findViewById<IconicsTextView>(R.id.edt_rd_On)
        selectEdtEnd1 = findViewById(R.id.select_edt_end_1)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        selectDateChip = findViewById(R.id.select_date_chip)
        rdSelectUser = findViewById(R.id.rd_select_user)
        rdSelectTeam = findViewById(R.id.rd_select_team)
        Utils.generalizeFont(selectEdtEnd1,this)
        Utils.generalizeFont(selectDateChip,this)
        Utils.generalizeFont(rdSelectUser,this)
        Utils.generalizeFont(rdSelectTeam,this)
        val llAfter = findViewById<LinearLayout>(R.id.ll_after)
        val llEndOn = findViewById<LinearLayout>(R.id.ll_end_on)
        val llEndOn1 = findViewById<LinearLayout>(R.id.ll_end_on_1)
        edtSubject = findViewById(R.id.edt_subject)
        edtEveryDays = findViewById(R.id.edt_every_days)
        edtWeekly = findViewById(R.id.edt_weekly)
        edtMonthly = findViewById(R.id.edt_monthly)
        rdBtnMonthlyOnDays = findViewById(R.id.rd_btn_monthlyondays)
        edtYearlyOnDays = findViewById(R.id.edt_yearlyondays)
        edtYearlyCurrentWeek = findViewById(R.id.edt_yearlycurrentweek)
        edtYearlyCurrentMonth = findViewById(R.id.edt_yearlycurrentmonth)
        edtYearlyCurrentDay = findViewById(R.id.edt_yearlycurrentday)
        edtYearlyCurrentMonth1 = findViewById(R.id.edt_yearlycurrentmonth1)
        rdBtnOnDayMonth1 = findViewById(R.id.rd_btn_on_day_month_1)
        rdBtnYearly2 = findViewById(R.id.rd_btn_yearly_2)
        rdBtnYearly1 = findViewById(R.id.rd_btn_yearly_1)

        edtAfterTimes = findViewById(R.id.edt_after_times)
        edtEnd1 = findViewById(R.id.edt_end_1)
        addChipTeam = findViewById(R.id.add_chip_team)
        addChipUser = findViewById(R.id.add_chip_user)
        Utils.generalizeFont(addChipTeam,this)
        Utils.generalizeFont(addChipUser,this)
        val toolbar = findViewById<Toolbar>(R.id.toolbar_detail)
        toolbar.title = "Recurring Activity"
        toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.white))
        toolbar.navigationIcon = IconicsDrawable(this)
            .icon(FontAwesome.Icon.faw_angle_left)
            .colorRes(R.color.white)
            .sizeDp(15)

        // The toolbar arrow and the system back button both go through the dispatcher, so each
        // ends in the callback below, which calls finishAfterTransition.
        toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        findViewById<Button>(R.id.buttonSave).setOnClickListener {
            createRecord()
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishAfterTransition()
            }
        })
        rdNever = findViewById(R.id.rd_never)
        rdAfter = findViewById(R.id.rd_After)
        rdOn = findViewById(R.id.rd_On)
        rdOn1 = findViewById(R.id.rd_On_1)
        switchActivityModule = findViewById(R.id.switch_activity_module)
        switchSameModule = findViewById(R.id.switch_Same_module)
        Utils.generalizeFont(switchActivityModule,this)
        Utils.generalizeFont(switchSameModule,this)
        tabLayout = findViewById(R.id.tab_layout)
        llCustomDate = findViewById(R.id.ll_custom_date)
        setBackGround(txtRepeatOn)
        setBackGround(txtRecurrence)
        setBackGround(txtSelectUserTeam)
        setBackGround(txtEnd)

        // The two switches are kept opposite: turning one on turns the other off and the other way
        // round. createRecord reads only switchActivityModule, so its state alone picks
        // activity-module or same-module.
        UniversalSingletons.switchToggle(switchActivityModule,"ON")
        switchActivityModule.setOnToggledListener { _, isOn ->
            if (isOn){
                UniversalSingletons.switchToggle(switchSameModule,"OFF")
            }else{
                UniversalSingletons.switchToggle(switchSameModule,"ON")
            }

        }
        switchSameModule.setOnToggledListener { _, isOn ->
            if (isOn){
                UniversalSingletons.switchToggle(switchActivityModule,"OFF")
            }else{
                UniversalSingletons.switchToggle(switchActivityModule,"ON")
            }


        }
        endClickHandles()
        // Touching the count field selects the After end option. Returning the view's own
        // onTouchEvent result keeps normal focus and typing working.
        edtAfterTimes.setOnTouchListener { v, event ->
            rdAfter.isChecked = true
            v?.onTouchEvent(event) ?: true
        }

        // Tabs are added in the map's insertion order, so tab positions line up with
        // tabDataMap.keys. The first key, daily, is shown before any tab listener exists.
        for ((_, value) in tabDataMap) {
            tabLayout.addTab(tabLayout.newTab().setText(value))
        }
        updateUIRecurrenceClick(tabDataMap.keys.elementAt(0))
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                updateUIRecurrenceClick(tabDataMap.keys.elementAt(tab?.position ?: 0))
                // Position 4 is the custom tab. Custom dates take no end rule, so the whole end
                // section is hidden there and shown again for every other tab.
                when(tab?.position){
                    4->{
                        txtEnd.visibility = TextView.GONE
                        rdNever.visibility = View.GONE
                        llAfter.visibility = View.GONE
                        llEndOn.visibility = View.GONE
                        llEndOn1.visibility = View.GONE

                    }else->{
                    txtEnd.visibility = TextView.VISIBLE
                    rdNever.visibility = View.VISIBLE
                    llAfter.visibility = View.VISIBLE
                    llEndOn.visibility = View.VISIBLE
                    llEndOn1.visibility = View.VISIBLE

                }

                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        recurrencePartClick()
        // DateFormat gives today's name in the device locale. Today is preselected only when that
        // name equals one of the English keys below, ignoring case.
        val currentDay = DateFormat.format("EEEE",Calendar.getInstance()).toString()
        dayMap1["Sunday"] = false
        dayMap1["Monday"] = false
        dayMap1["Tuesday"] = false
        dayMap1["Wednesday"] = false
        dayMap1["Thursday"] = false
        dayMap1["Friday"] = false
        dayMap1["Saturday"] = false
        for ((key, _) in dayMap1) {
            if (key.lowercase(Locale.getDefault()) == currentDay.lowercase(Locale.getDefault())) {
                dayMap1[key] = true
            }

        }

        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // The adapter holds this same map, so tapping a day changes dayMap1 directly.
        val adapter = RecyclerAdapter(dayMap1,this)
        // Setting the Adapter with the recyclerview
        recyclerView.adapter = adapter

        selectDateChip.setCloseIconResource(R.drawable.ic_close)
        selectDateChip.chipEndPadding = 18f
        selectDateChip.chipStartPadding = 2f
        selectDateChip.ellipsize = TextUtils.TruncateAt.END
        selectDateChip.textSize = 14f
        selectDateChip.isCloseIconVisible = true

        // The close icon and the border of the end-date chip take the theme's primary color saved
        // in preferences.
        selectDateChip.closeIconTint = ColorStateList.valueOf(ContextCompat.getColor(this,myPreference.getDataInt("THEME_COLOR_PRIMARY")))
        selectDateChip.chipStrokeColor = ColorStateList.valueOf(ContextCompat.getColor(this,myPreference.getDataInt("THEME_COLOR_PRIMARY")))
        selectDateChip.chipStrokeWidth = 2f
        // Tapping the end-on field or the chip checks the On end option and opens the date picker
        // seeded with the chip's current text. The picked date is shown on the chip. Closing the
        // chip only hides it and keeps its text, which createRecord still converts when On is
        // checked.
        edtRdOn.setOnClickListener {
            rdOn.isChecked = true
            val previousSelectedDate = selectDateChip.text.toString()
            val dilaog = Utils.ReturnSelectedDateFromDilaog { date ->
                selectDateChip.visibility = View.VISIBLE
                selectDateChip.text = date
                selectDateChip.setOnCloseIconClickListener {
                    selectDateChip.visibility = View.GONE
                }


            }
            Utils.SelectDateFragmentWithReturn(this, previousSelectedDate,"","1","","",dilaog)
                .show(supportFragmentManager, "DatePicker")
        }

        selectDateChip.setOnClickListener {
            rdOn.isChecked = true
            val previousSelectedDate = selectDateChip.text.toString()
            val dilaog = Utils.ReturnSelectedDateFromDilaog { date ->
                selectDateChip.visibility = View.VISIBLE
                selectDateChip.text = date
                selectDateChip.setOnCloseIconClickListener {
                    selectDateChip.visibility = View.GONE
                }


            }
            Utils.SelectDateFragmentWithReturn(this, previousSelectedDate,"","1","","",dilaog)
                .show(supportFragmentManager, "DatePicker")
        }
        chipGroup1 = findViewById(R.id.chip_group)
        val chip = findViewById<Chip>(R.id.add_chip)
        Utils.generalizeFont(chip,this)
        // Seeds the custom-date group with today's date and makes the add chip append more dates.
        addChipForCustomFilter(chipGroup1, chip)

        changeArrowUpDown(edtEnd1)
        edtEnd1.setHint(R.string.select)
        val selectedUser = findViewById<Chip>(R.id.selected_user)
        val selectedTeam = findViewById<Chip>(R.id.selected_team)
        Utils.generalizeFont(selectedUser,this)
        Utils.generalizeFont(selectedTeam,this)


        // These pairs are kept exclusive by hand: checking one button unchecks its partner.
        updateRadioBTNClickHandle(rdSelectUser,rdSelectTeam)
        updateRadioBTNClickHandle(rdBtnMonthlyOnDays,rdBtnOnDayMonth1)
        updateRadioBTNClickHandle(rdBtnYearly1,rdBtnYearly2)
        // The team choice starts from the user's default teams and the user choice from the
        // logged-in user. Both are stored as comma-joined ids in the record_id tag of their add
        // chip, and createRecord sends that tag as it is.
        val defaultTeams = Utils.GetDefaultTeamList(this, myPreference.getData("USER_DEFAULT_TEAM"))
        if (defaultTeams.size > 0){
            selectedTeam.visibility = View.VISIBLE
            selectedTeam.text = "${defaultTeams.size} Team Selected"
        }else{
            selectedTeam.visibility = View.GONE

        }
        val defaultTeamsIds =  TextUtils.join(",", defaultTeams)
        addChipTeam.setTag(R.id.record_id, defaultTeamsIds)

        selectedUser.visibility = View.VISIBLE
        selectedUser.text = "1 Users Selected"
        val assignID = myPreference.getData("LOGIN_USER_ID")
        addChipUser.setTag(R.id.record_id, assignID)
        addChipUser.text = getString(R.string.add_tag,"User")
        addChipUser.chipBackgroundColor = ColorStateList.valueOf(ContextCompat.getColor(this, Utils.getAttr(this, "colorAccent")))
        // The add chip and the count chip both switch to user mode and open the picker, which
        // preselects the ids already in the tag.
        addChipUser.setOnClickListener {
            rdSelectUser.isChecked = true
            rdSelectTeam.isChecked = false
            userSelectionClickEvent(addChipUser, selectedUser)
        }
        selectedUser.setOnClickListener {
            rdSelectUser.isChecked = true
            rdSelectTeam.isChecked = false
            userSelectionClickEvent(addChipUser, selectedUser)
        }




        addChipTeam.text = getString(R.string.add_tag,"Team")
        addChipTeam.chipBackgroundColor = ColorStateList.valueOf(ContextCompat.getColor(this, Utils.getAttr(this, "colorAccent")))
        // The team chips do the same for teams, switching the radio buttons to team mode first.
        addChipTeam.setOnClickListener {
            rdSelectUser.isChecked = false
            rdSelectTeam.isChecked = true
            teamSelectionClickEvent(addChipTeam, selectedTeam)
        }
        selectedTeam.setOnClickListener {
            rdSelectUser.isChecked = false
            rdSelectTeam.isChecked = true
            teamSelectionClickEvent(addChipTeam, selectedTeam)
        }


        // The field definitions and record values are loaded on the main thread, because this
        // method also touches views and sets click listeners.
        GlobalScope.launch(Dispatchers.Main) {
            detailAPICall()
        }
    }
    /**
     * Sets up the end-from-field option. It builds the list of the parent module's date fields
     * from local field definitions and wires edtEnd1 to pick one. If any such field exists, it
     * asks GetEntry for just those fields of the parent record and stores their values in
     * mapRecords, where the picker reads them.
     */
    fun detailAPICall(){
        selectEdtEnd1.chipEndPadding = 18f
        selectEdtEnd1.chipStartPadding = 2f
        selectEdtEnd1.ellipsize = TextUtils.TruncateAt.END
        selectEdtEnd1.textSize = 14f
        selectEdtEnd1.chipStrokeWidth = 2f

        // Only date and datetime fields are collected; a later field with the same display label
        // replaces an earlier one.
        val moduleFieldsArray = db.getFieldDef(parentModuleName)
        for (item in moduleFieldsArray) {
            if (item["type"] == "date" || item["type"] == "datetime") {
                parentModuleDateDatetimeField_map[item["display_label"].toString()] =item["name"].toString()
            }
        }
        val parentModuleDateDatetimeFieldArray = ArrayList(parentModuleDateDatetimeField_map.values)
        // The copy offered in the picker starts with a Select entry, so the user can choose no
        // field; choosing it hides the date chip.
        val parentModuleDateDatetimeField_map2 = LinkedHashMap<String,String>()
        parentModuleDateDatetimeField_map2["Select"] = "Select"
        parentModuleDateDatetimeField_map2.putAll(parentModuleDateDatetimeField_map)
        // With no date fields there is nothing to pick from, so the field is disabled and no
        // request is made below.
        if (parentModuleDateDatetimeField_map.isEmpty()){
            edtEnd1.isEnabled = false
        }
        edtEnd1.setOnClickListener {
            rdOn1.isChecked = true
            ItemsSelectedListPOP.Items_Selected_List_POP(this, "single-choice", "", Utils.GetListFromMap(parentModuleDateDatetimeField_map2), ArrayList(), HashMap()) { listMap ->
                edtEnd1.error = null
                if (listMap != null) {
                    if (listMap.size > 0) {
                        // The chosen entry is matched by value against the picker map. In that map
                        // the key is the display label and the value is the field name, so
                        // mapRecords is reached through parentModuleDateDatetimeField_map using
                        // the label.
                        for ((fieldName1, fieldLabel1) in parentModuleDateDatetimeField_map2) {
                            for ((fieldName, fieldLabel) in listMap) {
                                if (fieldLabel1 == fieldLabel) {
                                    edtEnd1.setText(fieldLabel)
                                    edtEnd1.setTag(R.id.record_id, fieldName)
                                    selectEdtEnd1.setTag(R.id.record_id, fieldLabel1)
                                    val valueWithLabel = mapRecords[parentModuleDateDatetimeField_map[fieldName1]]
                                    if (fieldName1 != "Select" && !valueWithLabel.isNullOrEmpty()) {
                                        if (mapRecords.isNotEmpty()){
                                            selectEdtEnd1.visibility = View.VISIBLE
                                            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                            val sdfDate = SimpleDateFormat("yyyy-MM-dd")

                                            val dateFormat = myPreference.getData("DATE_FORMAT")
                                            val dateFormatDateTimeFormatChange = SimpleDateFormat(dateFormat)
                                            val calendar = Calendar.getInstance()
                                            // Stored values may be full datetimes or plain dates,
                                            // so the datetime pattern is tried first and the date
                                            // pattern on failure. If neither parses, the exception
                                            // from the second parse is not caught here.
                                            try {
                                                calendar.time = sdf.parse(valueWithLabel)
                                            }catch (e : Exception){
                                                calendar.time = sdfDate.parse(valueWithLabel)
                                            }

                                            // Utility.getDateTime gets the value as yyyy-MM-dd
                                            // HH:mm:ss with the CRM_DATETIME_FORMAT, UTC and
                                            // LOGIN_TIMEZONE keys. Its result is parsed with the
                                            // saved date-plus-time format and then formatted with
                                            // the date format alone, so the chip shows only the
                                            // date.
                                            val instance =  Utility.getDateTime(this,sdf.format(calendar.time),"yyyy-MM-dd HH:mm:ss","CRM_DATETIME_FORMAT","UTC","LOGIN_TIMEZONE","")
                                            val newFormat = SimpleDateFormat("${myPreference.getData("DATE_FORMAT")} ${myPreference.getData("TIME_FORMAT")}")
                                            calendar.time = newFormat.parse(instance)
                                            val selectedDate = dateFormatDateTimeFormatChange.format(calendar.time)
                                            selectEdtEnd1.text = selectedDate
                                        }
                                        rdOn1.isChecked = true
                                    } else {
                                        selectEdtEnd1.visibility = View.GONE
                                        selectEdtEnd1.text = ""
                                    }
                                    // Stops at the first match in the inner loop; the outer loop
                                    // goes on scanning the remaining entries.
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }

        if (parentModuleDateDatetimeFieldArray.size>0){
            // Requests only the date fields of the parent record. Errors are ignored, which leaves
            // mapRecords empty.
            GetEntry().getInstance(this).getEntry(this@RecurringActivity, parentModuleName,parentModuleId,parentModuleDateDatetimeFieldArray, ArrayList(),object : GetEntry.VolleyResponseListener {
                override fun onError(message: String) {

                }

                override fun onResponse(response: String) {
                    if (!response!!.isEmpty() && response != "null") {
                        val obj = JSONObject(response)
                        // The status must be the JSON number 200. The comparison calls equals on
                        // the boxed value, so a string status fails it.
                        if (obj.get("status")==200){
                            if (!obj.has("error_message")){
                                if (obj.has("entry_list")){
                                    val getRecord = obj.getJSONObject("entry_list")
                                    // name_value_list is a JSON string holding one object per
                                    // field. For each field, each inner key whose value is not a
                                    // JSON object writes that field's entry in mapRecords: value
                                    // stores its text and any other key stores an empty string.
                                    // Every such key writes the same entry, so the key read last
                                    // decides what stays.
                                    val nameValueList =  JSONObject(getRecord.getString("name_value_list"))
                                    val keysInJson = nameValueList.keys()
                                    while (keysInJson.hasNext()) {
                                        val currentDynamicKey = keysInJson.next()
                                        try {
                                            val value = JSONObject(nameValueList.getString(currentDynamicKey))
                                            val keysInJsonDetail1 = value.keys()
                                            while (keysInJsonDetail1.hasNext()) {
                                                val currentDynamicKeyDetail2 = keysInJsonDetail1.next()
                                                try {
                                                    // Parsing is used only as a test. A value that is
                                                    // itself an object is skipped, and the exception
                                                    // marks a plain value.
                                                    JSONObject(value.getString(currentDynamicKeyDetail2))
                                                } catch (e: Exception) {
                                                    if (currentDynamicKeyDetail2 == "value"){
                                                        mapRecords[currentDynamicKey]= value.getString(currentDynamicKeyDetail2)
                                                    }else{
                                                        mapRecords[currentDynamicKey]= ""
                                                    }

                                                }
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                } }

                        }

                    }
                }
            } )


        }


    }


    /**
     * Validates the form and saves it when valid. restData holds the record's own fields, and
     * recurringData holds the rule, which is serialized to JSON and stored inside restData under
     * restructure_recurring_default_json. Only the subject and the field-based end date are
     * checked. On success the same recurringData goes on to finishActivity.
     */
    private fun createRecord() {
        // Each missing required field adds false, and saving happens only when the list holds no
        // false.
        val errorFields = ArrayList<Boolean>()
        if (edtSubject.text.toString().isEmpty()){
            errorFields.add(false)
            edtSubject.error = getString(R.string.Please_fill_this_field)
            edtSubject.requestFocus()
        }
        val restData = LinkedHashMap<String, Any>()
        val recurringData = LinkedHashMap<String, Any>()
        recurringData["subject"] = edtSubject.text.toString()
         restData["name"] = edtSubject.text.toString()
        restData["status"] = "active"
        val flexRelate = HashMap<String, String>()
        flexRelate["moduleId"] = parentModuleId
        flexRelate["moduleName"] = parentModuleName
        restData["flex_relate"] = flexRelate
        restData["parent_module"] = parentModuleName
        restData["parent_module_id"] = parentModuleId
        if (switchActivityModule.isOn){
            restData["repeat_on"] = "activity-module"
            recurringData["repeat_on"] = "activity-module"
        }else{
            restData["repeat_on"] = "same-module"
            recurringData["repeat_on"] = "same-module"
        }

        // The selected tab position indexes the key order; for example, position 3 gives yearly,
        // which picks the yearly branch below.
        restData["recurrence_frequency"] = tabDataMap.keys.elementAt(tabLayout.selectedTabPosition)
        recurringData["frequency"] = tabDataMap.keys.elementAt(tabLayout.selectedTabPosition)
        when(tabDataMap.keys.elementAt(tabLayout.selectedTabPosition)){
            "custom"->{
                val custom = LinkedHashMap<String, Any>()
                custom["custom_date"] = getCustomDateList( chipGroup1)
                recurringData["custom"] = custom
            }
            "weekly"->{
                // weeklyselecteddays lists the checked day names in Sunday-to-Saturday order and
                // is left out entirely when no day is checked. For example, Monday and Friday
                // checked gives [Monday, Friday].
                val weekly = LinkedHashMap<String, Any>()
                weekly["no_of_week"] = edtWeekly.text.toString()
                if (dayMap1.containsValue(true)){
                    val listOfDays = ArrayList<String>()
                    for((dayName,selected) in dayMap1){
                        if (selected){
                            listOfDays.add(dayName)
                        }
                    }
                    weekly["weeklyselecteddays"] = listOfDays
                }
                recurringData["weekly"] = weekly

            }
            "yearly"->{
                // Yearly values come from the record_id tags, which hold the keys set by
                // setTagRecordId or the picker, not from the shown text: March becomes 03 and
                // Tuesday becomes tuesday. A field with no tag gives the text null.
                val year = LinkedHashMap<String, Any>()
                if (rdBtnYearly1.isChecked){
                    year["yearlyondays"] = edtYearlyOnDays.getTag(R.id.record_id).toString()
                    year["yearlycurrentmonth"] = edtYearlyCurrentMonth.getTag(R.id.record_id).toString()
                }else{
                    year["yearlycurrentweek"] = edtYearlyCurrentWeek.getTag(R.id.record_id).toString()
                    year["yearlycurrentday"] = edtYearlyCurrentDay.getTag(R.id.record_id).toString()
                    year["yearlycurrentmonth"] = edtYearlyCurrentMonth1.getTag(R.id.record_id).toString()
                }
                recurringData["yearly"] = year

            }
            "daily"->{
                val daily = LinkedHashMap<String, Any>()
                daily["dailydays"] = edtEveryDays.text.toString()
                recurringData["daily"] = daily

            }
            "monthly"->{
                val monthly = LinkedHashMap<String, Any>()
                monthly["no_of_month"] = edtMonthly.text.toString()
                // The day-of-month option sends the field's text. The week option sends the tag
                // keys, for example third and friday, and a missing day tag becomes an empty
                // string.
                if (rdBtnMonthlyOnDays.isChecked){
                    monthly["monthlyondays"] = edtMonthlyOnDays.text.toString()
                }else{
                    monthly["montlyweeksequence"] = edtMonthlyWeekSequence.getTag(R.id.record_id).toString()
                    monthly["montlyweeksdays"] = edtMonthlyWeeksDays.getTag(R.id.record_id)?.toString() ?: ""
                }
                recurringData["monthly"] = monthly
            }
        }
        // The end radio buttons are exclusive, and the first checked one in this order decides
        // ends and endstatuson. ends holds never, a count or a yyyy-MM-dd date; only never is also
        // copied to restData.
        if (rdNever.isChecked){
            recurringData["ends"] = "never"
            recurringData["endstatuson"] = "never"
            restData["ends"] = "never"

        }else if (rdAfter.isChecked){
            recurringData["endstatuson"] = "after"
            recurringData["ends"] = edtAfterTimes.text.toString()

        }else if (rdOn.isChecked){
            recurringData["endstatuson"] = "on"
            // The chip text is passed to Utility.getDate with CRM_DATE_FORMAT and yyyy-MM-dd, the
            // reverse of the call in getTodayDefaultDate.
            val ends = Utility.getDate(this,selectDateChip.text.toString(),"CRM_DATE_FORMAT","yyyy-MM-dd")
            recurringData["ends"] = ends

        }else if (rdOn1.isChecked){
            // The field-based end keeps endstatuson empty and sends the date read from the parent
            // record's chosen field. An empty chip marks edtEnd1 as missing.
            recurringData["endstatuson"] = ""
            val ends = Utility.getDate(this,selectEdtEnd1.text.toString(),"CRM_DATE_FORMAT","yyyy-MM-dd")
            recurringData["ends"] = ends
            if (selectEdtEnd1.text.toString().isEmpty()){
                errorFields.add(false)
                edtEnd1.error = getString(R.string.Please_fill_this_field)
                edtEnd1.requestFocus()
            }

        }
        // Only one target list is sent: users when the user radio is checked, otherwise teams,
        // each as the comma-joined tag of its add chip.
        if (rdSelectUser.isChecked){
            recurringData["recurring_create_based_on"] = "users"
            val tag = addChipUser.getTag(R.id.record_id)
            recurringData["users"] = tag
        }else{
            recurringData["recurring_create_based_on"] = "teams"
            val tag = addChipTeam.getTag(R.id.record_id)
            recurringData["teams"] = tag
        }

        // teamsSet and assigned_user_id come from the stored default teams and the login id,
        // whatever the recurrence targets are.
        val defaultTeams = Utils.GetDefaultTeamList(this, myPreference.getData("USER_DEFAULT_TEAM"))
        val defaultTeamsIds =  TextUtils.join(",", defaultTeams)
        restData["teamsSet"] = defaultTeamsIds
        val assignID = myPreference.getData("LOGIN_USER_ID")
        restData["assigned_user_id"] = assignID
        // HTML escaping is turned off, so characters such as < and = in the subject stay as typed
        // in the JSON text.
        val fieldsDataNew: String =  GsonBuilder().disableHtmlEscaping().create().toJson(recurringData)

        restData["restructure_recurring_default_json"] = fieldsDataNew
        if (!errorFields.contains(false)) {
            // The progress dialog is shown before the request, and each response branch below
            // dismisses it first.
            AlertDialogCustom.showProgressDialog(this,"Saving ...", false)
            SetEntry().getInstance(this).setEntry(this@RecurringActivity, "setentry-create",
                "", "",
                moduleName, restData, ArrayList(), false
                ,object : SetEntry.VolleyResponseListener {
                    override fun onError(message: String) {
                        // Dialog work is posted with runOnUiThread, so it runs on the main thread
                        // whichever thread delivers the callback.
                        runOnUiThread {
                            AlertDialogCustom.dismissDialog(this@RecurringActivity)
                            APIErrorHandling.displayHttpErrorHandling(this@RecurringActivity, message)
                        }
                    }

                    override fun onResponse(response: String) {
                        runOnUiThread {
                            if (!response!!.isEmpty() && response != "null") {
                                try {
                                    val obj = JSONObject(response)
                                    if (obj.get("status")==200){
                                        if (obj.has("error_message")){
                                            AlertDialogCustom.dismissDialog(this@RecurringActivity)
                                            val errorMessage = obj.getString("error_message")
                                            AlertDialogCustom.showDialogWithInterfaceMethods(this@RecurringActivity,
                                                this@RecurringActivity.resources.getString(R.string.warning),
                                                errorMessage,
                                                "MESSAGE_WARNING_TYPE"
                                            ) {
                                                AlertDialogCustom.dismissDialog(this@RecurringActivity)
                                                // A not-authorized message closes the screen once
                                                // the warning is acknowledged; other warnings keep
                                                // the form open.
                                                if (errorMessage.contains(getString(R.string.not_authorized))){
                                                    finish()
                                                }

                                            }
                                        }else{
                                            // Reading id makes a success without an id throw
                                            // JSONException, which leads to the catch dialog
                                            // below.
                                            obj.getString("id")
                                            AlertDialogCustom.dismissDialog(this@RecurringActivity)
                                            ToastMsgCustom.ShowSuccessMsg(applicationContext, R.string.create_success)
                                            finishActivity(recurringData,flexRelate)
                                        }

                                    }else{
                                        AlertDialogCustom.dismissDialog(this@RecurringActivity)
                                        AlertDialogCustom.showDialog(this@RecurringActivity,
                                            obj.get("status").toString(),
                                            resources.getString(R.string.generic_error),
                                            "MESSAGE_ERROR_TYPE"
                                        )
                                        // A non-200 status leaves the form open after showing
                                        // the error.
                                    }
                                } catch (e: JSONException) {
                                    AlertDialogCustom.dismissDialog(this@RecurringActivity)
                                    AlertDialogCustom.showDialog(this@RecurringActivity,
                                        getString(R.string.error),
                                        getString(R.string.catch_error),
                                        "MESSAGE_ERROR_TYPE"
                                    )
                                    e.printStackTrace()
                                }
                            }
                            else{
                                AlertDialogCustom.dismissDialog(this@RecurringActivity)
                                AlertDialogCustom.showDialog(this@RecurringActivity,resources.getString(R.string.error),resources.getString(R.string.empty_response), "MESSAGE_ERROR_TYPE")
                            }

                        }

                    }
                })
        } else {
            // Validation failed, so no request was sent and the required-fields warning is shown.
            AlertDialogCustom.dismissDialog(this)
            AlertDialogCustom.showDialog(this,getString(R.string.Required_Fields_alert),getString(R.string.missing_required_fields),"MESSAGE_WARNING_TYPE")
        }
        }

    /**
     * Reads the custom dates back from the chip group, skipping the child at index 0, and passes
     * each chip's text to Utility.getDate with CRM_DATE_FORMAT and yyyy-MM-dd. With three children
     * the dates come from children 1 and 2; with one child or none the list is empty. Every child
     * after the first must be a Chip, or the cast throws.
     */
    private fun getCustomDateList( chipGroup1: ChipGroup): List<String> {
        val dateList = ArrayList<String>()
        val childCount = chipGroup1.childCount
        if (childCount > 1) {
            for (i in 1 until childCount) {
                val chip = chipGroup1.getChildAt(i) as Chip
                Utils.generalizeFont(chip,this)
                val date = Utility.getDate(this, chip.text.toString(), "CRM_DATE_FORMAT", "yyyy-MM-dd")
                dateList.add(date)
            }
        }
        return dateList
    }

    /**
     * Sends the rule to RecurringActivityAPI and then opens the parent's detail screen. The
     * parameter named restData receives recurringData from createRecord. The request is wrapped as
     * rest_data with module_name, recordId, flex_relate and name_value_list.recurringData. Its
     * callbacks are empty and the screen moves on at once, so the result of this call is never
     * reported.
     */
    private fun finishActivity(restData : Map<String,Any>,flexRelate : HashMap<String,String>) {
        val responseMap = LinkedHashMap<String, Any>()
        val responseDetail = LinkedHashMap<String, Any>()
        val responseRecurring = LinkedHashMap<String, Any>()
        responseDetail["module_name"]=parentModuleName
        responseDetail["recordId"]= parentModuleId
        responseRecurring["recurringData"]=restData
        responseDetail["name_value_list"]=responseRecurring
        responseDetail["flex_relate"]=flexRelate
        responseMap["rest_data"] = responseDetail
        RecurringActivityAPI().recurringActivity(this,responseMap , object : RecurringActivityAPI.VolleyResponseListener {
            override fun onResponse(response: String) {
            }

            override fun onError(message: String) {
            }
        })
        // The parent module name picks the detail screen, and any name not listed opens
        // DynamicDetailsActivity. For example, Lead opens ContactDetailActivity.
        val cls: Class<*> = when (parentModuleName){
            "B2c","Account","RefreshMart","Bulk","Lead","Contact"->ContactDetailActivity::class.java
            "Call","Message"->CallDetailActivity::class.java
            "Email"->EmailDetailActivity::class.java
            else->DynamicDetailsActivity::class.java

        }
        val intent = Intent(this, cls)
        intent.putExtra("record_id", parentModuleId)
        intent.putExtra("module_name", parentModuleName)
        // With CLEAR_TOP, if that detail activity is already in the task, every activity above it
        // is cleared, so the user lands back on it instead of on a deeper stack.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    /**
     * Opens a multi-choice list of teams from the local database, keyed by team name with the id
     * as value, and preselects the ids stored in the add chip's tag. Teams that share a name
     * collapse into one entry. A non-null result replaces the tag with the comma-joined values and
     * updates the count chip; an empty result hides the count chip and stores an empty tag.
     */
    private fun teamSelectionClickEvent(addChipTeam: Chip, selectedTeam: Chip) {
        val mMap = LinkedHashMap<String, String>()
        val cityArray = db.getTeams()
        for (i in cityArray.indices) {
            mMap[cityArray[i]["name"].toString()] = cityArray[i]["id"].toString()
        }
        var selectTeam = ArrayList<String>()
        val teamRemovedList = addChipTeam.getTag(R.id.record_id)
        if (teamRemovedList != null && teamRemovedList.toString().isNotEmpty()) {
            selectTeam =  Utils.ConvertStringToList(teamRemovedList.toString(), ",") as ArrayList<String>

        }
        ItemsSelectedListPOP.Items_Selected_List_POP(this, "multi-choice", " Team", Utils.GetListFromMap(mMap),selectTeam, HashMap()) { listMap ->
            if (listMap != null) {
                if (listMap.size > 0) {

                    selectedTeam.visibility = View.VISIBLE
                    selectedTeam.text = "${listMap.size} Teams Selected"
                    } else {
                    selectedTeam.visibility = View.GONE
                    }
                val teamIds =  TextUtils.join(",", listMap.values)

                addChipTeam.setTag(R.id.record_id, teamIds)

            }
        }
    }

    /**
     * Follows the same flow for users, with each full name mapped to its user id. The list comes
     * from UserViewModel as LiveData, so the popup opens inside the observer once the users are
     * delivered, and the map is filled from that emission.
     */
    private fun userSelectionClickEvent(addChipUser: Chip, selectedUser: Chip) {
        val mMap = LinkedHashMap<String, String>()
        val userViewModel = ViewModelProvider(this)[UserViewModel::class.java]
        userViewModel.getInstance(application)
        var selectUsersList = ArrayList<String>()
        val userRemovedList = addChipUser.getTag(R.id.record_id)
        if (userRemovedList != null && userRemovedList.toString().isNotEmpty()) {
            selectUsersList =  Utils.ConvertStringToList(userRemovedList.toString(), ",") as ArrayList<String>
        }
        val allUser = userViewModel.getAllUser()
        allUser.observe(this) { users ->
            for (user in users) {
                mMap[user.user_first_name + " " + user.user_last_name] = user.user_id
            }
            ItemsSelectedListPOP.Items_Selected_List_POP(this, "multi-choice", " User", Utils.GetListFromMap(mMap), selectUsersList, HashMap()) { listMap ->
                if (listMap != null) {
                    if (listMap.size > 0) {
                        selectedUser.visibility = View.VISIBLE
                        selectedUser.text = "${listMap.size} Users Selected"
                    } else {
                        selectedUser.visibility = View.GONE
                    }
                    val userIds = TextUtils.join(",", listMap.values)
                    addChipUser.setTag(R.id.record_id, userIds)
                }
            }
        }

    }

    /**
     * The two buttons are not tied together by a group here, so each listener unchecks its
     * partner. Unchecking fires the partner's listener with false, which does nothing, so the pair
     * cannot loop.
     */
    private fun updateRadioBTNClickHandle(rd1 : RadioButton,rd2 : RadioButton){
        rd1.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                rd2.isChecked = false
            }
        }
        rd2.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                rd1.isChecked = false
            }
        }

    }

    /**
     * Fills the picker maps and gives the daily, weekly, monthly and yearly fields their defaults:
     * an interval of 1, today's day of month, today's weekday and month, and today's week-of-month
     * ordinal. Each shown label gets its key in the record_id tag, because createRecord sends tags
     * for these fields. It then wires each field to a BottomSheetDialogClass picker.
     */
    private fun recurrencePartClick() {
        monthlyWeekSequence_map["first"]="First"
        monthlyWeekSequence_map["second"]="Second"
        monthlyWeekSequence_map["third"]="Third"
        monthlyWeekSequence_map["fourth"]="Fourth"
        monthlyWeekSequence_map["last"]="Last"
        monthlyWeekSequence_map2["sunday"]="Sunday"
        monthlyWeekSequence_map2["monday"]="Monday"
        monthlyWeekSequence_map2["tuesday"]="Tuesday"
        monthlyWeekSequence_map2["wednesday"]="Wednesday"
        monthlyWeekSequence_map2["thursday"]="Thursday"
        monthlyWeekSequence_map2["friday"]="Friday"
        monthlyWeekSequence_map2["saturday"]="Saturday"

        yearly["01"]="January"
        yearly["02"]="February"
        yearly["03"]="March"
        yearly["04"]="April"
        yearly["05"]="May"
        yearly["06"]="June"
        yearly["07"]="July"
        yearly["08"]="August"
        yearly["09"]="September"
        yearly["10"]="October"
        yearly["11"]="November"
        yearly["12"]="December"
        val edtEveryDays  = findViewById<EditText>(R.id.edt_every_days)

        val edtWeekly = findViewById<EditText>(R.id.edt_weekly)
        val edtMonthly = findViewById<EditText>(R.id.edt_monthly)
        edtMonthlyOnDays = findViewById(R.id.edt_monthlyondays)
        val edtYearlyCurrentMonth = findViewById<EditText>(R.id.edt_yearlycurrentmonth1)
         edtMonthlyWeekSequence = findViewById(R.id.edt_montlyweeksequence)
         edtMonthlyWeeksDays = findViewById(R.id.edt_montlyweeksdays)
        val edtYearlyCurrentMonth1 = findViewById<EditText>(R.id.edt_yearlycurrentmonth)
        val edtYearlyCurrentWeek = findViewById<EditText>(R.id.edt_yearlycurrentweek)
        val edtYearlyCurrentDay = findViewById<EditText>(R.id.edt_yearlycurrentday)
        changeArrowUpDown(edtMonthlyOnDays)
        changeArrowUpDown(edtMonthlyWeekSequence)
        changeArrowUpDown(edtMonthlyWeeksDays)
        changeArrowUpDown(edtYearlyOnDays)
        changeArrowUpDown(edtYearlyCurrentMonth)
        changeArrowUpDown(edtYearlyCurrentMonth1)
        changeArrowUpDown(edtYearlyCurrentWeek)
        changeArrowUpDown(edtYearlyCurrentDay)

        val hashMap = LinkedHashMap<String, String>()

        // Day-of-month choices from 1 to 31, with the same string as key and value.
        for (i in 1..31) {
            hashMap[i.toString()] = i.toString()
        }
        edtEveryDays.setText("1")
        edtWeekly.setText("1")
        edtMonthly.setText("1")
        // Today's date as two digits, so the 5th gives 05.
        val currentDate = DateFormat.format("dd",Calendar.getInstance()).toString()
        edtMonthlyOnDays.setText(currentDate)
        edtYearlyOnDays.setText(currentDate)
        edtMonthlyOnDays.setTag(R.id.record_id, currentDate)
        edtYearlyOnDays.setTag(R.id.record_id, currentDate)

        val currentDay = DateFormat.format("EEEE",Calendar.getInstance()).toString()
        edtMonthlyWeeksDays.setText(currentDay)
        edtYearlyCurrentDay.setText(currentDay)
        setTagRecordId(edtMonthlyWeeksDays,monthlyWeekSequence_map2)
        setTagRecordId(edtYearlyCurrentDay,monthlyWeekSequence_map2)

        val currentMonth = DateFormat.format("MMMM",Calendar.getInstance()).toString()

        edtYearlyCurrentMonth.setText(currentMonth)
        edtYearlyCurrentMonth1.setText(currentMonth)
        setTagRecordId(edtYearlyCurrentMonth,yearly)
        setTagRecordId(edtYearlyCurrentMonth1,yearly)

        // Dates of today's weekday in this month, as two-digit strings. Today's date is found in
        // that list and its index gives the ordinal: on the 22nd, if that weekday falls on 01, 08,
        // 15, 22 and 29, the index is 3 and the ordinal is fourth. Index 4 and beyond give last.
        val dayWeekCount = getDayWeekCount()

        if (dayWeekCount.contains(currentDate)) {
            val indexOfDay = dayWeekCount.indexOf(currentDate)
            val monthlyWeekSequence = when (indexOfDay) {
                0 -> {
                    "first"
                }
                1 -> {
                    "second"
                }
                2 -> {
                    "third"
                }
                3 -> {
                    "fourth"
                }
                else -> {
                    "last"
                }
            }
            edtYearlyCurrentWeek.setText(monthlyWeekSequence_map[monthlyWeekSequence].toString())
            edtMonthlyWeekSequence.setText(monthlyWeekSequence_map[monthlyWeekSequence].toString())
            edtMonthlyWeekSequence.setTag(R.id.record_id, monthlyWeekSequence)
            edtYearlyCurrentWeek.setTag(R.id.record_id, monthlyWeekSequence)
        }
        // Pickers with an empty second map show one wheel and write only their own field. The week
        // pickers pair the ordinal wheel with the weekday wheel and fill both fields at once.
        edtMonthlyOnDays.setOnClickListener {
            BottomSheetDialogClass(this,hashMap,edtMonthlyOnDays, LinkedHashMap(),edtMonthlyOnDays).show(supportFragmentManager, "BottomSheetDialog")
        }
        edtYearlyOnDays.setOnClickListener {
            BottomSheetDialogClass(this,hashMap,edtYearlyOnDays, LinkedHashMap(),edtYearlyOnDays).show(supportFragmentManager, "BottomSheetDialog")
        }
        edtYearlyCurrentMonth1.setOnClickListener {
            BottomSheetDialogClass(this,yearly,edtYearlyCurrentMonth1, LinkedHashMap(),edtYearlyCurrentMonth1).show(supportFragmentManager, "BottomSheetDialog")
        }
        edtYearlyCurrentMonth.setOnClickListener {
            BottomSheetDialogClass(this,yearly,edtYearlyCurrentMonth, LinkedHashMap(),edtYearlyCurrentMonth).show(supportFragmentManager, "BottomSheetDialog")
        }
        edtYearlyCurrentDay.setOnClickListener {
            BottomSheetDialogClass(this,monthlyWeekSequence_map,edtMonthlyWeekSequence,monthlyWeekSequence_map2,edtYearlyCurrentDay).show(supportFragmentManager, "BottomSheetDialog")
        }
        edtYearlyCurrentWeek.setOnClickListener {
            BottomSheetDialogClass(this,monthlyWeekSequence_map,edtYearlyCurrentWeek,monthlyWeekSequence_map2,edtYearlyCurrentDay).show(supportFragmentManager, "BottomSheetDialog")
        }
        edtYearlyCurrentDay.setOnClickListener {
            BottomSheetDialogClass(this,monthlyWeekSequence_map,edtYearlyCurrentWeek,monthlyWeekSequence_map2,edtYearlyCurrentDay).show(supportFragmentManager, "BottomSheetDialog")
        }
        edtMonthlyWeekSequence.setOnClickListener {
            BottomSheetDialogClass(this,monthlyWeekSequence_map,edtMonthlyWeekSequence,monthlyWeekSequence_map2,edtMonthlyWeeksDays).show(supportFragmentManager, "BottomSheetDialog")
        }
        edtMonthlyWeeksDays.setOnClickListener {
            BottomSheetDialogClass(this,monthlyWeekSequence_map,edtMonthlyWeekSequence,monthlyWeekSequence_map2,edtMonthlyWeeksDays).show(supportFragmentManager, "BottomSheetDialog")
        }

    }

    /**
     * Reverse lookup: stores the key whose value equals the field's text, for example October to
     * 10. When no value matches, the tag is left as it was.
     */
    private fun setTagRecordId(edt: EditText, monthMap2: MutableMap<String, String>) {
        for ((key,value) in monthMap2) {
            if (value == edt.text.toString()) {
                edt.setTag(R.id.record_id,key)
            }
        }
    }

    /**
     * Lists the days of the current month that fall on today's weekday. Setting
     * DAY_OF_WEEK_IN_MONTH to 1 together with the weekday moves the calendar to that weekday's
     * first occurrence in the month.
     */
    private fun getDayWeekCount(): ArrayList<String> {
        val mCal = Calendar.getInstance()
        mCal[Calendar.MONTH] = Calendar.getInstance()[Calendar.MONTH]
        mCal[Calendar.DAY_OF_WEEK] = Calendar.getInstance()[Calendar.DAY_OF_WEEK]
        mCal[Calendar.DAY_OF_WEEK_IN_MONTH] = 1

        val month = mCal[Calendar.MONTH]
        val dayofMonth = ArrayList<String>()

        // Step one week at a time until the month changes.
        while (month == mCal[Calendar.MONTH]) {
            // Padding gives 08 rather than 8, which matches the dd text the caller compares
            // against.
            if (mCal[Calendar.DATE] < 10) {
                dayofMonth.add("0" + mCal[Calendar.DATE].toString())
            } else {
                dayofMonth.add(mCal[Calendar.DATE].toString())
            }
            mCal.add(Calendar.DAY_OF_MONTH, 7)
        }
        return dayofMonth
    }

    /**
     * The four end options act as one group: checking any of them unchecks the other three.
     */
    private fun endClickHandles() {
        rdNever.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rdAfter.isChecked = false
                rdOn.isChecked = false
                rdOn1.isChecked = false

            }
        }
        rdAfter.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rdNever.isChecked = false
                rdOn.isChecked = false
                rdOn1.isChecked = false
            }
        }
        rdOn.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rdNever.isChecked = false
                rdAfter.isChecked = false
                rdOn1.isChecked = false
            }
        }
        rdOn1.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rdNever.isChecked = false
                rdAfter.isChecked = false
                rdOn.isChecked = false
            }
        }
    }

    /**
     * Gives the add chip a calendar icon, adds a chip for today so the custom list starts with one
     * date, and makes the add chip open the date picker.
     */
    private fun addChipForCustomFilter(
        chipGroup: ChipGroup,
        addChip: Chip
    ) {
        addChip.chipIcon = IconicsDrawable(this)
            .icon(CommunityMaterial.Icon.cmd_calendar_plus)
            .colorRes(Utils.getAttr(this, "colorAccent"))
            .sizeDp(18)
        generateCustomChipDate(chipGroup,getTodayDefaultDate())
        addChip.setOnClickListener {
            addCustomDateView(chipGroup)
        }
    }
    /**
     * Today as yyyy-MM-dd, passed to Utility.getDate with yyyy-MM-dd and CRM_DATE_FORMAT, the
     * reverse of the conversion getCustomDateList applies when it reads the chip back.
     */
    private fun getTodayDefaultDate(): String {
        val sdf1 = SimpleDateFormat("yyyy-MM-dd")
        val simpleDate1 = sdf1.format(Calendar.getInstance().time)
        val selectedDate1 = Utility.getDate(
            this,
            simpleDate1,
            "yyyy-MM-dd",
            "CRM_DATE_FORMAT"
        )
        return selectedDate1
    }
    /**
     * The picked date is converted to yyyy-MM-dd and compared with the dates already in the group;
     * a date that is already present adds no chip.
     */
    private fun  addCustomDateView(chipGroup: ChipGroup) {

        val dialog = Utils.ReturnSelectedDateFromDilaog { date ->
            val currentSelectedDate = Utility.getDate(this,date,"CRM_DATE_FORMAT","yyyy-MM-dd")
            val dateList = getCustomDateList(chipGroup)
            if (!dateList.contains(currentSelectedDate)) {
                generateCustomChipDate(chipGroup, date)
            }
        }
        Utils.SelectDateFragmentWithReturn(this, "","","1","","",dialog).show(supportFragmentManager, "DatePicker")
    }

    /**
     * Adds one removable date chip to the group. Closing it removes the view, so getCustomDateList
     * no longer sends that date. Tapping it reopens the picker with its current text and replaces
     * that text with the new pick.
     */
    private fun generateCustomChipDate(chipGroup: ChipGroup,
        date: String,

        ) {
        val chip = Chip(this)
        Utils.generalizeFont(chip,this)
        chipGroup.addView(chip)
        chip.text = date
        chip.setCloseIconResource(R.drawable.ic_close)
        chip.chipEndPadding = 18f
        chip.chipStartPadding = 2f
        chip.ellipsize = TextUtils.TruncateAt.END
        chip.textSize = 14f
        chip.isCloseIconVisible = true
        chip.closeIconTint = ColorStateList.valueOf(ContextCompat.getColor(this,myPreference.getDataInt("THEME_COLOR_PRIMARY")))
        chip.chipStrokeColor = ColorStateList.valueOf(ContextCompat.getColor(this,myPreference.getDataInt("THEME_COLOR_PRIMARY")))
        chip.chipStrokeWidth = 2f
        chip.setOnCloseIconClickListener {
            chipGroup.removeView(chip)
        }
        chip.setOnClickListener {

            val dialog = Utils.ReturnSelectedDateFromDilaog { date ->
                chip.text = date

            }
            Utils.SelectDateFragmentWithReturn(this, chip.text.toString(),"","1","","",dialog).show(supportFragmentManager, "DatePicker")

        }
    }

    /**
     * Puts a grey sort arrow at the right of a field to show that it opens a picker; the padding
     * of 10 is in pixels.
     */
    private fun changeArrowUpDown(edtMonth: EditText) {
        val icon = IconicsDrawable(this)
            .icon(FontAwesome.Icon.faw_sort)
            .color(Color.GRAY)
            .sizeDp(12)
        edtMonth.compoundDrawablePadding = 10
        edtMonth.setCompoundDrawables(null, null, icon, null)
    }

    /**
     * Shows the section whose key matches and hides the rest. Each block also hides its own
     * section when the key differs, so an unknown key hides all five.
     */
    private fun updateUIRecurrenceClick(position: String) {
        val llDay = findViewById<RelativeLayout>(R.id.rl_main_day)
        val llMonthly = findViewById<RelativeLayout>(R.id.rl_main_monthly)
        val llWeekly = findViewById<RelativeLayout>(R.id.rl_main_weekly)
        val llYearly = findViewById<RelativeLayout>(R.id.rl_main_year)
        val llCustom = findViewById<RelativeLayout>(R.id.rl_main_custom)

        if (position == "daily") {
            llDay.visibility = View.VISIBLE
            llWeekly.visibility = View.GONE
            llMonthly.visibility = View.GONE
            llYearly.visibility = View.GONE
            llCustom.visibility = View.GONE

        } else {
            llDay.visibility = View.GONE
        }
        if (position == "weekly") {
            llWeekly.visibility = View.VISIBLE
            llDay.visibility = View.GONE
            llMonthly.visibility = View.GONE
            llYearly.visibility = View.GONE
            llCustom.visibility = View.GONE
        } else {
            llWeekly.visibility = View.GONE
        }
        if (position == "monthly") {
            llMonthly.visibility = View.VISIBLE
            llDay.visibility = View.GONE
            llWeekly.visibility = View.GONE
            llYearly.visibility = View.GONE
            llCustom.visibility = View.GONE

        } else {
            llMonthly.visibility = View.GONE
        }
        if (position == "yearly") {
            llYearly.visibility = View.VISIBLE
            llDay.visibility = View.GONE
            llWeekly.visibility = View.GONE
            llMonthly.visibility = View.GONE
            llCustom.visibility = View.GONE


        } else {
            llYearly.visibility = View.GONE
        }
        if (position == "custom") {
            llCustom.visibility = View.VISIBLE
            llDay.visibility = View.GONE
            llWeekly.visibility = View.GONE
            llMonthly.visibility = View.GONE
            llYearly.visibility = View.GONE

        } else {
            llCustom.visibility = View.GONE
        }

    }

    /**
     * Fills the header's border drawable with the theme's primary color at alpha 50 of 255, about
     * one fifth opacity.
     */
    private fun setBackGround(txt: TextView) {
        val colorPrimary = ContextCompat.getColor(this, myPreference.getDataInt("THEME_COLOR_PRIMARY"))
        val colorPrimary2 = Color.argb(50, Color.red(colorPrimary), Color.green(colorPrimary), Color.blue(colorPrimary))
        txt.background = Utils.setDrawableColor(this,R.drawable.simple_border_primary_light,colorPrimary2)
    }

    /**
     * Bottom-sheet picker with one or two wheels. The first wheel lists mDataset's values and
     * writes the chosen one to edittext. The second wheel is shown only when mDataset2 is not
     * empty, and writes to edittext2. Each field's record_id tag is set to the key of the value it
     * shows. The values are kept in the arguments and the fields by their ids, so the fragment
     * the framework re-creates after a rotation reads them back and writes to the new screen.
     */
    class BottomSheetDialogClass() : DialogFragment() {
        constructor(mContext: Activity,
            mDataset: Map<String, String>,
            edittext: EditText,
            mDataset2: Map<String, String>,
            edittext2: EditText
        ) : this() {
            arguments = Bundle().apply {
                putStringArray("keys", mDataset.keys.toTypedArray())
                putStringArray("values", mDataset.values.toTypedArray())
                putStringArray("keys2", mDataset2.keys.toTypedArray())
                putStringArray("values2", mDataset2.values.toTypedArray())
                putInt("edittext", edittext.id)
                putInt("edittext2", edittext2.id)
            }
        }
        /**
         * The lazy values are first read inside onCreateDialog, once the fragment is attached, so
         * requireActivity and requireArguments have an activity and arguments to return. The two
         * fields are looked up by id in the current activity, so those ids must be unique in its
         * layout.
         */
        private val bottomSheetDialog: BottomSheetDialog by lazy { BottomSheetDialog(requireActivity()) }
        private val edittext2 by lazy { requireActivity().findViewById<EditText>(requireArguments().getInt("edittext2")) }
        /**
         * Keys and values are zipped back in the order they were stored. toMap keeps that order,
         * and a repeated key keeps its last value.
         */
        private val mDataset2 by lazy { requireArguments().getStringArray("keys2")!!.zip(requireArguments().getStringArray("values2")!!).toMap() }
        private val mDataset by lazy { requireArguments().getStringArray("keys")!!.zip(requireArguments().getStringArray("values")!!).toMap() }
        private val edittext by lazy { requireActivity().findViewById<EditText>(requireArguments().getInt("edittext")) }
        val inflater by lazy { requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater }

        @SuppressLint("MissingInflatedId")
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val view: View = inflater.inflate(R.layout.bottom_sheet_recurring, null, false)
            bottomSheetDialog.setContentView(view)
            val list1 = view.findViewById<NumberPicker>(R.id.list1)
            val list2 = view.findViewById<NumberPicker>(R.id.list2)
            val cancelBtn = view.findViewById<TextView>(R.id.button_cancel)
            val submitBtn = view.findViewById<TextView>(R.id.button_OK)
            val cancel = view.findViewById<IconicsTextView>(R.id.crossBtn)

            // Wheel indexes 0 to size-1 map to the dataset's values in order.
            val days = ArrayList(mDataset.values)
            val myStrings = Array<String>(days.size) { days[it] }

            // Set min and max Values to the NumberPicker
            list1.maxValue = days.size - 1
            list1.minValue = 0
            list1.displayedValues = myStrings
            list1.wrapSelectorWheel = true

            // The wheel starts at the field's current text when it is one of the values, and
            // otherwise stays at index 0.
            if (edittext.text.toString().isNotEmpty()) {
                if (days.contains(edittext.text.toString())) {
                    list1.value = days.indexOf(edittext.text.toString())
                }
            }
            val days2 = ArrayList(mDataset2.values)

            if (mDataset2.isNotEmpty()) {
                list2.visibility = View.VISIBLE
                val myStrings2 = Array<String>(days2.size) { days2[it] }

                // Set min and max Values to the NumberPicker
                list2.maxValue = days2.size - 1
                list2.minValue = 0
                list2.displayedValues = myStrings2
                list2.wrapSelectorWheel = true

                if (edittext2.text.toString().isNotEmpty()) {
                    if (days2.contains(edittext2.text.toString())) {
                        list2.value = days2.indexOf(edittext2.text.toString())
                    }
                }
            } else {
                list2.visibility = View.GONE
            }

            // OK writes the selected value, then stores the key of that value as the tag; if two
            // keys share the value, the later key wins. The second field is written only when a
            // second wheel is shown.
            submitBtn.setOnClickListener {
                edittext.setText(days[list1.value])
                for ((key,value) in mDataset) {
                    if (value == edittext.text.toString()) {
                        edittext.setTag(R.id.record_id,key)
                    }
                }
                if (days2.isNotEmpty()) {

                    edittext2.setText(days2[list2.value])
                    for ((key,value) in mDataset2) {
                        if (value == edittext2.text.toString()) {
                            edittext2.setTag(R.id.record_id,key)
                        }
                    }
                }

                bottomSheetDialog.dismiss()
            }
            cancel.setOnClickListener {
                bottomSheetDialog.dismiss()

            }
            cancelBtn.setOnClickListener {
                bottomSheetDialog.dismiss()

            }

            bottomSheetDialog.show()
            return bottomSheetDialog
        }
    }

    /**
     * Shows each weekday as a round letter and toggles it on tap. The adapter works on the map
     * passed in, so the caller sees every toggle. keys is a snapshot taken at construction, which
     * fixes the order and number of positions.
     */
    class RecyclerAdapter(private val mDataset: LinkedHashMap<String, Boolean>, private val mContext: Activity) :
        RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {
        val myPreference = MySharedPreference.getInstance(mContext)

        val keys = mDataset.keys.toTypedArray()

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // 90 by 90 is in pixels, since LayoutParams takes raw pixel sizes.
            val param = LinearLayout.LayoutParams(90, 90)
            param.setMargins(2, 2, 2, 2)
            holder.mTextView.layoutParams = param
            holder.mTextView.gravity = Gravity.CENTER
            holder.mTextView.textSize = 12f
            val key = keys[position]
            if (mDataset[key] == true) {
                // Only the first letter is shown, so Tuesday and Thursday both show T, and
                // Saturday and Sunday both show S.
                holder.mTextView.text = key[0].toString().uppercase()
                holder.mTextView.background = ContextCompat.getDrawable(mContext, R.drawable.border_circle_themewise)
                holder.mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            }

            else {
                holder.mTextView.background = ContextCompat.getDrawable(mContext, R.drawable.border_circle)
                holder.mTextView.text = key[0].toString().uppercase()
                holder.mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.black))

            }
            holder.mTextView.setOnClickListener {
                // Flips the flag for this day, where a missing entry counts as false and becomes
                // true. The whole list is rebound, so the circle style follows the flag.
                mDataset[key] = (mDataset[key] != true)
                notifyDataSetChanged()
            }

        }
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var mTextView: TextView

            init {
                mTextView = itemView.findViewById(R.id.txt)
            }
        }

        // Gets the number of elements
        override fun getItemCount(): Int {
            return mDataset.size
        }
        // Inflates the elements in the recyclerview
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerAdapter.ViewHolder {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.weekly_days, parent, false)
            return ViewHolder(v)
        }
    }
}
