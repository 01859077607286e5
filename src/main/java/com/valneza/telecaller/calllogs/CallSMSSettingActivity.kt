/*
 * Lets the user set how calls on each SIM card are logged, turn the incoming call info popup on or
 * off, pick a call recording folder and start a sync of past call history. onCreate applies the
 * theme, wires the views and registers the permission and folder launchers. updateSimCardUI builds
 * one card per SIM subscription, and each card's three logging switches go through
 * checkPermissionthenPerformAction, onOffChangeFlag, enableAllCallLog, updateSwitchData and
 * enableDisableOtherCallLogWay, so turning one option on stores the other two as off under keys
 * built by constantBasedFlag. The sync path runs from the sync rows through a confirmation to
 * callSyncPopup (SIM and range choice), then getCallSyncDurationDates (millisecond bounds) and
 * syncCallsFromHistory. onResume re-checks the call, storage and display-over-app permissions so
 * the screen reflects grants made in system settings.
 */
package com.valneza.telecaller.calllogs

import android.Manifest
import android.content.Intent
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.transition.TransitionManager
import com.valneza.telecaller.R
import com.valneza.telecaller.callRecordings.CallRecording
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.AskPermission
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.AppTourSingleton
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.services.ServiceManager
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.FromHtml
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils
import com.github.angads25.toggle.model.ToggleableView
import com.github.angads25.toggle.widget.LabeledSwitch
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsTextView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

class CallSMSSettingActivity : AppCompatActivity() {
    /**
     * Full timestamp pattern, used only to parse the bound strings built in
     * getCallSyncDurationDates back into epoch milliseconds in the device's default time zone.
     */
    private val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private lateinit var simSlot1: MaterialCardView
    private lateinit var simSlot2: MaterialCardView
    /**
     * Preference store that every switch reads and writes; onCreate assigns it first because the
     * theme id is read from it before setContentView.
     */
    internal lateinit var myPreference: MySharedPreference
    internal lateinit var askPermission: AskPermission
    /**
     * Value of the "from" extra, compared with FROM_NAVIGATION_MENU in onCreate and onResume to
     * choose between the full screen and the reduced sync-only one.
     */
    private lateinit var from: String
    /**
     * These three are option names, not stored keys: constantBasedFlag turns each one plus a SIM
     * index into the real preference key, and onOffChangeFlag compares against
     * everyTimeAskCallLogged to decide whether the display-over-app permission is also needed.
     */
    private val allCallsLogged = "all_calls_logged"
    private val onlyCrmNumberLogged = "only_crm_number_logged"
    private val everyTimeAskCallLogged = "every_time_ask_call_logged"
    private lateinit var llCallSyncSimSetting: LinearLayout
    /**
     * Its R.id.record_id tag records the state of the SIM section: "redirect" when
     * Constant.PERMISSION_CALL is held, "permission" when it is missing, "none" when device
     * calling is turned off.
     */
    private lateinit var txtError: TextView
    private lateinit var relSyncCallHistory: RelativeLayout
    private lateinit var relSyncCallSelected: RelativeLayout
    /**
     * Call info popup switch, backed by SUGGESTION_SHOW_CALL_POP; onResume and
     * checkCallPromptPermission force it off whenever the display-over-app permission is missing.
     */
    internal lateinit var switchCallInfo: LabeledSwitch
    private lateinit var txtBlackWhiteList: TextView
    /**
     * Requests the call log, phone state and call permissions for getPermissionCallAndLog; it is
     * assigned twice in onCreate, and the later assignment is the one kept.
     */
    private lateinit var callAndLogPermissionLauncher: ActivityResultLauncher<Array<String>>
    /**
     * Receives the folder tree chosen in openFolder and saves it as the call recording path.
     */
    private lateinit var someActivityResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Launched by the grant button; its result either shows the rationale dialog or hides the
     * storage banner.
     */
    private lateinit var storagePermissionLauncher: ActivityResultLauncher<Array<String>>

    /**
     * Storage banner with the grant button, shown by checkStoragePermission while
     * Constant.PERMISSION_AUDIO is not held.
     */
    private lateinit var lvStorageError: LinearLayout

    companion object {
        /**
         * "from" value that opens the screen in its reduced form: only the two sync rows and the
         * app tour are shown.
         */
        private const val FROM_NAVIGATION_MENU = "main"
        /**
         * Date-only pattern; getCallSyncDurationDates appends " 00:00:00" or " 23:59:59" to its
         * output to build the strings that df parses.
         */
        private val formatter = SimpleDateFormat("yyyy-MM-dd")

        /**
         * A toggle of one of a SIM card's three logging switches, handled as the switch listeners
         * in onCreate do; switch1 and switch2 are the other two, in the order all, CRM-only, ask.
         */
        fun handleSwitchChange(
            group: Group, activity: CallSMSSettingActivity, flag: String, switch: LabeledSwitch, index: Int,
            switch1: LabeledSwitch, switch2: LabeledSwitch, toggleableView: ToggleableView, isOn: Boolean
        ) {
            // Tag set in updateSimCardUI: 1 on the first subscription's card, 2 on the second; it
            // names the SIM in number prompts and in the analytics event.
            val simSet = group.getTag(R.id.record_id) as Int
            // Removing the toggled flag leaves the other two in declared order; for example, flag
            // onlyCrmNumberLogged gives [allCallsLogged, everyTimeAskCallLogged], which lines up
            // with switch1 and switch2.
            val otherFlags = listOf(activity.allCallsLogged, activity.onlyCrmNumberLogged, activity.everyTimeAskCallLogged) - flag
            // The number is read from the profile at toggle time, whereas the listeners built in
            // updateSimCardUI pass the value they captured when the card was filled.
            val simSlotNumber = CallLogSingleton.numberBasedSimFromUserProfile(activity, simSet, "phone_number")
            // A companion object may read the activity's private members, so this takes the same
            // path as the switch listeners: the toggled pair first, then the other two pairs.
            activity.checkPermissionthenPerformAction(
                simSet, simSlotNumber, switch, flag, index, isOn, switch1, otherFlags[0], switch2, otherFlags[1]
            )
        }
    }

    /**
     * Order matters here: the theme and language must be set before setContentView inflates the
     * layout, and all activity result launchers are registered in this method because registration
     * has to happen before the activity is started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myPreference = MySharedPreference.getInstance(this@CallSMSSettingActivity)
        // The stored value is used directly as a theme resource id.
        setTheme(myPreference.getDataInt("Theme"))
        UniversalSingletons.languageSelection(this)
        setContentView(R.layout.settings_calls_sms)

        UniversalSingletons.intercomLauncherVisibility(false, this)

        // FLAG_SECURE blocks screenshots and hides the window's content in the recent apps view
        // whenever the stored screen-security setting is on.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        CheckConfig.applyStatusBarColor(this)
        askPermission = AskPermission.getInstance()
        myPreference = MySharedPreference.getInstance(this@CallSMSSettingActivity)
        llCallSyncSimSetting = findViewById(R.id.ll_call_sync_sim_setting)
        txtError = findViewById(R.id.txt_error)
        relSyncCallHistory = findViewById(R.id.lv_sync_callhistory)
        relSyncCallSelected = findViewById(R.id.lv_sync_call)
        val cardView: CardView = findViewById(R.id.manage_card)
        val txtSyncCallLog: TextView = findViewById(R.id.txt_sync_calllog)
        val selectPath: TextView = findViewById(R.id.selectPath)
        lvStorageError = findViewById(R.id.lvStorageError)
        val grantButton: TextView = findViewById(R.id.grantButton)
        // Adds an underline to the grant button's text so it reads as a link.
        grantButton.paintFlags = grantButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // Sets the storage banner from the current permission state; the launcher the banner's
        // button uses is registered later in this method, before the user can press it.
        checkStoragePermission()
        grantButton.setOnClickListener {
            // S_V2 is API 32, so on API 33 and above the audio media permission is requested, and
            // on older releases the general external storage read permission.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                storagePermissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.READ_MEDIA_AUDIO
                    )
                )
            } else {
                storagePermissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                )
            }
        }
        simSlot1 = findViewById(R.id.sim_slot_1)
        simSlot2 = findViewById(R.id.sim_slot_2)
        switchCallInfo = findViewById(R.id.switchCallSuggestion)
        txtBlackWhiteList = findViewById(R.id.black_white_list)
        Utils.generalizeFont(switchCallInfo, this)
        //toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The title is set as plain text, and the navigation icon is a white left arrow drawn from
        // the icon font at 15dp.
        toolbar.title = "Call Configurations"
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        toolbar.navigationIcon =
            IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white)
                .sizeDp(15)
        // The toolbar arrow goes through the back dispatcher, so it ends in the callback
        // registered below, which closes the screen.
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // The string template turns a missing extra into the text "null", which never equals
        // FROM_NAVIGATION_MENU, so the full settings screen is the default.
        from = "${intent.getStringExtra("from")}"

        // First build of the SIM cards; onResume calls this again whenever
        // Constant.PERMISSION_CALL is held, so saved flags are read again after returning from
        // system settings.
        updateSimCardUI()
        // Tapping the error text starts the call permission request through
        // getPermissionCallAndLog.
        txtError.setOnClickListener {
            getPermissionCallAndLog()
        }
        // On a denial this first callback passes the results to the rationale helper without a
        // listener; the registration below replaces it in the field.
        callAndLogPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { resultArray ->
                if (resultArray.containsValue(false)) {
                    Utils.getArrayForRationalPermissionsCheck(this@CallSMSSettingActivity, resultArray)
                }
            }
        // Back just finishes the activity; the callback is tied to this activity's lifecycle.
        onBackPressedDispatcher.addCallback(
            this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    finish()
                }
            }
        )
        // Assigned after the registration above, so getPermissionCallAndLog uses this one: if any
        // permission is denied the rationale dialog is shown, and either of its buttons closes the
        // screen.
        callAndLogPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { resultArray ->
                if (resultArray.containsValue(false)) {
                    Utils.getArrayForRationalPermissionsCheck(
                        this@CallSMSSettingActivity,
                        resultArray, object :
                            Utils.ReturnPermissionCancelEvent {
                            override fun onOkClick(permissionName: MutableList<String>) {
                                AlertDialogCustom.dismissDialog(this@CallSMSSettingActivity)
                                this@CallSMSSettingActivity.finish()
                            }

                            override fun onCancel(permissionNotAllowed: MutableList<String>) {
                                AlertDialogCustom.dismissDialog(this@CallSMSSettingActivity)
                                this@CallSMSSettingActivity.finish()
                            }
                        })
                }
            }

        // Opened from the navigation menu: the tour starts, and every section except the two sync
        // rows is hidden.
        if (from == FROM_NAVIGATION_MENU) {
            fromMainShowCase()
            llCallSyncSimSetting.visibility = View.GONE
            txtBlackWhiteList.visibility = View.GONE
            cardView.visibility = View.GONE
            findViewById<View>(R.id.view_sync).visibility = View.GONE
            findViewById<View>(R.id.call_sync_header).visibility = View.GONE
            switchCallInfo.visibility = View.GONE
            findViewById<View>(R.id.card_call_auto_suggestion).visibility = View.GONE
            findViewById<View>(R.id.lv_sync_call).visibility = View.VISIBLE
            findViewById<View>(R.id.lv_sync_callhistory).visibility = View.VISIBLE
        } else {
            //check is toggled or not
            checkCallPromptPermission()
        }


        // The manage card opens CallBlockActivity.
        cardView.setOnClickListener {
            val intent = Intent(this, CallBlockActivity::class.java)
            startActivity(intent)
        }

        switchCallInfo.setOnToggledListener { _, isOn ->
            myPreference.saveBooleanData("MANUAL_CALL_INFO_POP", true)
            if (isOn) {
                // With the display-over-app permission already granted, the choice is saved at
                // once and the switch is shown on.
                if (askPermission.CheckPermission(this@CallSMSSettingActivity, Constant.PERMISSION_DISPLAYOVER)) {
                    myPreference.saveBooleanData("SUGGESTION_SHOW_CALL_POP", true)
                    UniversalSingletons.switchToggle(switchCallInfo, "ON")
                } else {
                    // Without permission 7 the switch is shown as on but SUGGESTION_SHOW_CALL_POP
                    // is not saved yet; onResume saves it once the permission is granted, or turns
                    // the switch off again if the permission is still missing.
                    UniversalSingletons.switchToggle(switchCallInfo, "ON")
                    AlertDialogCustom.showQuestionDialog(
                        this@CallSMSSettingActivity,
                        "OK",
                        "Cancel",
                        "Display Over the App",
                        "Display over the app permission is required for the incoming call feature to work.",
                        object : AlertDialogCustom.AlertDialogClickListener {
                            override fun positiveClickListener() {
                                AlertDialogCustom.dismissDialog(this@CallSMSSettingActivity)
                                askPermission.TakePermission(this@CallSMSSettingActivity, Constant.PERMISSION_DISPLAYOVER)
                            }

                            override fun negativeClickListener() {
                                AlertDialogCustom.dismissDialog(this@CallSMSSettingActivity)
                            }
                        })
                }

            } else {
                // Turning the popup off needs no permission; the preference and the switch are
                // both set off.
                UniversalSingletons.switchToggle(switchCallInfo, "OFF")
                myPreference.saveBooleanData("SUGGESTION_SHOW_CALL_POP", false)
            }
        }

        // The link text and the history row both lead to syncCallHistory, which checks the call
        // permission before it shows the confirmation.
        txtSyncCallLog.setOnClickListener { syncCallHistory() }
        relSyncCallHistory.setOnClickListener {
            syncCallHistory()
        }

        // This row goes straight to the confirmation without a permission check; callSyncPopup
        // checks the permission itself before it builds the dialog.
        relSyncCallSelected.setOnClickListener {
            AlertDialogCustom.showInformationDialog(
                this@CallSMSSettingActivity, "Continue", "Cancel", "Information",
                resources.getString(R.string.Sync_calls_history), true,
                object : AlertDialogCustom.AlertDialogClickListener {
                    override fun positiveClickListener() {
                        callSyncPopup()
                    }

                    override fun negativeClickListener() {
                    }
                })
        }

        // Opens the system folder picker; the result comes back through
        // someActivityResultLauncher.
        selectPath.setOnClickListener {
            openFolder()
        }

        val callRecordingPath: EditText = findViewById(R.id.callRecordingPath)
        // Shows the saved recording path as soon as the screen opens.
        callRecordingPath.setText(myPreference.getData("CALL_RECORDING_PATH").toString())

        someActivityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                val data = result.data
                val folderUri = data!!.data
                // The tree URI's string form is converted with CallRecording.decodeAndReplace, and
                // the converted text is both saved under CALL_RECORDING_PATH and shown in the
                // field.
                val path = folderUri.toString()
                if (path.isNotEmpty()) {
                    val decodedPath = CallRecording.decodeAndReplace(path)
                    myPreference.saveData("CALL_RECORDING_PATH", decodedPath)
                    callRecordingPath.setText(decodedPath)
                    // The storage banner is checked again after a folder is picked.
                    checkStoragePermission()
                }
            }
        }

        // If any storage permission is denied, the rationale dialog is shown and either button
        // closes the screen; a full grant shows a toast and hides the banner.
        storagePermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { resultArray ->
                if (resultArray.containsValue(false)) {
                    Utils.getArrayForRationalPermissionsCheck(
                        this@CallSMSSettingActivity,
                        resultArray, object :
                            Utils.ReturnPermissionCancelEvent {
                            override fun onOkClick(permissionName: MutableList<String>) {
                                AlertDialogCustom.dismissDialog(this@CallSMSSettingActivity)
                                this@CallSMSSettingActivity.finish()
                            }

                            override fun onCancel(permissionNotAllowed: MutableList<String>) {
                                AlertDialogCustom.dismissDialog(this@CallSMSSettingActivity)
                                this@CallSMSSettingActivity.finish()
                            }
                        })
                } else {
                    ToastMsgCustom.ShowSuccessMsg(this, "Storage Permission is granted!")
                    checkStoragePermission()
                }
            }
    }

    /**
     * Shows the banner exactly when Constant.PERMISSION_AUDIO is not held; it is called from
     * onCreate, onResume, after a folder pick and after a grant.
     */
    private fun checkStoragePermission() {
        if (!askPermission.CheckPermission(
                applicationContext,
                Constant.PERMISSION_AUDIO
            )
        ) {
            lvStorageError.visibility = View.VISIBLE
        } else {
            lvStorageError.visibility = View.GONE
        }
    }

    /**
     * Only intent1, the folder tree picker, is launched; its chosen URI comes back through
     * someActivityResultLauncher.
     */
    private fun openFolder() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
        }
        val intent1 = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        someActivityResultLauncher.launch(intent1)
    }

    /**
     * Rebuilds the SIM section with three outcomes: device calling turned off hides it, a missing
     * Constant.PERMISSION_CALL shows txtError and requests the permission, and otherwise one card
     * is filled for each active subscription.
     */
    private fun updateSimCardUI() {
        if (myPreference.getBooleanData("IS_DEVICE_CALLING_ENABLED")) {
            if (askPermission.CheckPermission(this, Constant.PERMISSION_CALL)) {
                txtError.visibility = View.GONE
                txtError.setTag(R.id.record_id, "redirect")
                llCallSyncSimSetting.visibility = View.VISIBLE
                var simSlot: MaterialCardView
                // A null subscription list skips the loop, so no card is made visible even though
                // the section is shown.
                val subscriptionList = CallLogSingleton.getSubscriptionInfo(this)
                subscriptionList?.forEachIndexed { index, subscriptionInfo ->
                    simSlot = if (index == 0) {
                        simSlot1 = findViewById(R.id.sim_slot_1)
                        simSlot1.setTag(R.id.record_id, 1)
                        simSlot1
                    } else if (index == 1) {
                        simSlot2 = findViewById(R.id.sim_slot_2)
                        simSlot2.setTag(R.id.record_id, 2)
                        simSlot2
                    } else {
                        simSlot1
                    }
                    simSlot.visibility = View.VISIBLE

                    // Views are looked up inside this card, because both cards inflate the same
                    // ids and a lookup on the activity would find only one of them.
                    val cl: ConstraintLayout = simSlot.findViewById(R.id.constraint)
                    val txtSimProviderName: TextView = simSlot.findViewById(R.id.txt_sim_provider)
                    txtSimProviderName.text = CallLogSingleton.simLabelName(subscriptionInfo)
                    val simAllCallsLogged: LabeledSwitch = simSlot.findViewById(R.id.switch_all_calls_logged)
                    val simOnlyCrmNumberLogged: LabeledSwitch = simSlot.findViewById(R.id.switch_only_crm_number_logged)
                    val simEveryTimeAskCallLogged: LabeledSwitch = simSlot.findViewById(R.id.switch_every_time_ask_call_logged)

                    // Reads the three stored flags for this index; see the method for the rule.
                    checkOnyOneOptionIsSelectedOrNot(index)
                    // The group's tag is read by the switch listeners and the number dialog to
                    // know which SIM, 1 or 2, they act for.
                    val gpMobileNumber = simSlot.findViewById<Group>(R.id.group_mobile_number)
                    if (index == 0) {
                        gpMobileNumber.setTag(R.id.record_id, 1)
                    } else if (index == 1) {
                        gpMobileNumber.setTag(R.id.record_id, 2)
                    }
                    // The number is read by the subscription's physical slot (simSlotIndex + 1),
                    // while the card, its tag and its preference keys follow the position in the
                    // subscription list.
                    val simSlotNumber = CallLogSingleton.numberBasedSimFromUserProfile(
                        this@CallSMSSettingActivity,
                        subscriptionInfo.simSlotIndex + 1,
                        "phone_number"
                    )
                    val simSlotNumberValue: TextView = simSlot.findViewById(R.id.txt_number)
                    // With no number on the profile, a red bold placeholder is shown in place of a
                    // number.
                    if (simSlotNumber.isEmpty()) {
                        simSlotNumberValue.text = "Number missing"
                        simSlotNumberValue.setTextColor(getColor(R.color.red_app))
                        simSlotNumberValue.textSize = 14F
                        simSlotNumberValue.setTypeface(null, Typeface.BOLD)
                    } else {
                        simSlotNumberValue.text = simSlotNumber
                    }
                    // Each switch is set from its saved per-SIM key, so the card shows what was
                    // last stored.
                    setBasedFlag(index, simAllCallsLogged, allCallsLogged)
                    setBasedFlag(index, simOnlyCrmNumberLogged, onlyCrmNumberLogged)
                    // With auto_call_log set, all three switches are disabled and the whole card
                    // is hidden.
                    if (myPreference.getBooleanData("auto_call_log")) {
                        simAllCallsLogged.isEnabled = false
                        simOnlyCrmNumberLogged.isEnabled = false
                        simEveryTimeAskCallLogged.isEnabled = false
                        simSlot.visibility = View.GONE
                    }
                    setBasedFlag(index, simEveryTimeAskCallLogged, everyTimeAskCallLogged)
                    // Click on switch ALL CALLS LOGGED
                    simAllCallsLogged.setOnToggledListener { _, isOn ->
                        val simSet = gpMobileNumber.getTag(R.id.record_id) as Int
                        // Each listener passes the toggled switch and its flag first, then the
                        // other two pairs; simSlotNumber is the number read when this card was
                        // filled.
                        checkPermissionthenPerformAction(
                            simSet,
                            simSlotNumber,
                            simAllCallsLogged,
                            allCallsLogged,
                            index,
                            isOn,
                            simOnlyCrmNumberLogged,
                            onlyCrmNumberLogged,
                            simEveryTimeAskCallLogged,
                            everyTimeAskCallLogged
                        )
                    }

                    // Same call with the CRM-only switch as the toggled option and the all-calls
                    // and ask-every-time pairs as the others.
                    simOnlyCrmNumberLogged.setOnToggledListener { toggleableView, isOn ->
                        val simSet = gpMobileNumber.getTag(R.id.record_id) as Int
                        checkPermissionthenPerformAction(
                            simSet,
                            simSlotNumber,
                            simOnlyCrmNumberLogged,
                            onlyCrmNumberLogged,
                            index,
                            isOn,
                            simAllCallsLogged,
                            allCallsLogged,
                            simEveryTimeAskCallLogged,
                            everyTimeAskCallLogged
                        )
                    }

                    // Same call with the ask-every-time switch as the toggled option, which
                    // onOffChangeFlag also checks for the display-over-app permission.
                    simEveryTimeAskCallLogged.setOnToggledListener { toggleableView, isOn ->
                        val simSet = gpMobileNumber.getTag(R.id.record_id) as Int
                        checkPermissionthenPerformAction(
                            simSet,
                            simSlotNumber,
                            simEveryTimeAskCallLogged,
                            everyTimeAskCallLogged,
                            index,
                            isOn,
                            simAllCallsLogged,
                            allCallsLogged,
                            simOnlyCrmNumberLogged,
                            onlyCrmNumberLogged
                        )
                    }

                    // Tapping any view in the number group asks for this SIM's number; a
                    // successful save only updates the number shown on the card.
                    setAllOnClickListener(gpMobileNumber, simSlot) {
                        val simSet = gpMobileNumber.getTag(R.id.record_id) as Int
                        Utils.EnterNumberForCallSMSLog(this@CallSMSSettingActivity, simSet, object :
                            Utils.Alertdialog_Click {
                            override fun ClickOnYes(number: String, userInput: EditText) {
                                Utils.saveUserDetails(this@CallSMSSettingActivity, number, simSet, object : Utils.NumberSaveOnProfile {
                                    override fun OnSaveEvent(phoneNo: String) {
                                        simSlotNumberValue.text = number
                                    }

                                    override fun OnErrorEvent(error: String) {
                                    }
                                })
                            }

                            override fun ClickOnNo() {
                            }
                        })
                    }


                    // Click on grp cancel
                    val ImgSelectandDeselect = simSlot.findViewById<IconicsTextView>(R.id.arrow_iconic_view)
                    // Tag "1" means the card's settings group is expanded; the click handler below
                    // flips it.
                    ImgSelectandDeselect.setTag(R.id.selected, "1")
                    val grpShownCallSetting: Group = simSlot.findViewById(R.id.grp_shown_call_setting)
                    val grpShownCallSettingClick: Group = simSlot.findViewById(R.id.grp_shown_call_setting_click)

                    // Collapsing animates first and then hides the group; expanding shows the
                    // group first and then animates, with the arrow icon and tag swapped each
                    // time.
                    setAllOnClickListener(grpShownCallSettingClick, simSlot) {
                        if (ImgSelectandDeselect.getTag(R.id.selected).equals("1")) {
                            setVisibilityWithAnimation(grpShownCallSetting, cl, false)
                            ImgSelectandDeselect.text = getString(R.string.faw_angle_up)
                            ImgSelectandDeselect.setTag(R.id.selected, "0")
                            grpShownCallSetting.visibility = View.GONE
                        } else {
                            ImgSelectandDeselect.text = getString(R.string.faw_angle_down)
                            ImgSelectandDeselect.setTag(R.id.selected, "1")
                            grpShownCallSetting.visibility = View.VISIBLE
                            setVisibilityWithAnimation(grpShownCallSetting, cl, true)
                        }
                    }
                }
            } else {
                // Without the call permission the SIM section is hidden, the error text is shown,
                // and the permission is requested straight away.
                txtError.visibility = View.VISIBLE
                txtError.setTag(R.id.record_id, "permission")
                llCallSyncSimSetting.visibility = View.GONE
                askPermission.TakePermission(
                    this,
                    Constant.PERMISSION_CALL
                )
            }
        } else {
            // Device calling turned off: neither the error text nor the SIM section is shown.
            txtError.visibility = View.GONE
            txtError.setTag(R.id.record_id, "none")
            llCallSyncSimSetting.visibility = View.GONE
        }
    }

    /**
     * Animates a Group's members in or out by editing a copy of the parent layout's constraints.
     */
    private fun setVisibilityWithAnimation(
        grp: Group,
        view: ConstraintLayout,
        isExpanded: Boolean
    ) {
        //Here constraints for the layout (view) which holds the group viewgrp are changed
        val constSet = ConstraintSet()
        // Cloning copies the current constraints, so only the visibility of the group's referenced
        // views changes.
        constSet.clone(view)
        if (isExpanded) {
            for (id in grp.referencedIds) {
                constSet.setVisibility(id, View.VISIBLE)
            }
        } else {
            for (id in grp.referencedIds) {
                constSet.setVisibility(id, View.GONE)
            }
        }
        //  Automatic animation for constraint changes
        TransitionManager.beginDelayedTransition(view)
        // beginDelayedTransition is called before applyTo so the transition records the old layout
        // and animates to the new one.
        constSet.applyTo(view)
    }

    /**
     * Handles a toggle of any logging switch. By position, the third and fourth parameters are the
     * toggled switch and its flag, and the seventh to tenth are the other two switch/flag pairs,
     * whatever their names say. Turning on needs Constant.PERMISSION_CALL and a saved number for
     * the SIM; every other outcome stores the toggled option as off.
     */
    private fun checkPermissionthenPerformAction(
        simSet: Int,
        simSlotNumber: String,
        simOnlyCrmNumberLogged: LabeledSwitch,
        onlyCrmNumberLogged: String,
        index: Int,
        isOn: Boolean,
        simAllCallsLogged: LabeledSwitch,
        allCallsLogged: String,
        simEveryTimeAskCallLogged: LabeledSwitch,
        everyTimeAskCallLogged: String
    ) {
        if (isOn) {
            // Without the permission, the request is launched and this toggle is stored as off at
            // once; the user has to toggle again after granting.
            if (getPermissionCallAndLog()) {
                // With no number on the profile, the user is asked for one; the option turns on
                // only after the save succeeds, and a failed save or cancel stores it as off.
                if (simSlotNumber.isEmpty()) {
                    //number SIM
                    Utils.EnterNumberForCallSMSLog(this@CallSMSSettingActivity, simSet, object :
                        Utils.Alertdialog_Click {
                        override fun ClickOnYes(number: String, userInput: EditText) {
                            Utils.saveUserDetails(this@CallSMSSettingActivity, number, simSet, object : Utils.NumberSaveOnProfile {
                                override fun OnSaveEvent(phoneNo: String) {
                                    onOffChangeFlag(
                                        simOnlyCrmNumberLogged,
                                        onlyCrmNumberLogged,
                                        index,
                                        isOn,
                                        simAllCallsLogged,
                                        allCallsLogged,
                                        simEveryTimeAskCallLogged,
                                        everyTimeAskCallLogged
                                    )
                                }

                                override fun OnErrorEvent(error: String) {
                                    updateSwitchData(
                                        simOnlyCrmNumberLogged,
                                        onlyCrmNumberLogged,
                                        index,
                                        false
                                    )
                                    enableDisableOtherCallLogWay(simAllCallsLogged, simEveryTimeAskCallLogged, allCallsLogged, everyTimeAskCallLogged, false, index)

                                }
                            })

                        }

                        override fun ClickOnNo() {
                            //Relaod currect switch again off
                            updateSwitchData(
                                simOnlyCrmNumberLogged,
                                onlyCrmNumberLogged,
                                index,
                                false
                            )
                            enableDisableOtherCallLogWay(simAllCallsLogged, simEveryTimeAskCallLogged, allCallsLogged, everyTimeAskCallLogged, false, index)

                        }
                    })
                } else {
                    // A number is already known, so the toggle goes straight on to the
                    // display-over-app check in onOffChangeFlag.
                    onOffChangeFlag(
                        simOnlyCrmNumberLogged,
                        onlyCrmNumberLogged,
                        index,
                        isOn,
                        simAllCallsLogged,
                        allCallsLogged,
                        simEveryTimeAskCallLogged,
                        everyTimeAskCallLogged
                    )
                }

            } else {
                updateSwitchData(
                    simOnlyCrmNumberLogged,
                    onlyCrmNumberLogged,
                    index,
                    false
                )
                enableDisableOtherCallLogWay(simAllCallsLogged, simEveryTimeAskCallLogged, allCallsLogged, everyTimeAskCallLogged, false, index)

            }
        } else {
            // Turning off stores the toggled option as false; the other two are shown off, but
            // because isOn is false their stored values stay as they were.
            updateSwitchData(
                simOnlyCrmNumberLogged,
                onlyCrmNumberLogged,
                index,
                false
            )
            enableDisableOtherCallLogWay(simAllCallsLogged, simEveryTimeAskCallLogged, allCallsLogged, everyTimeAskCallLogged, false, index)
        }
        // The analytics event is sent on every toggle with the requested state, not the final one;
        // for example, a toggle to on that is undone for a missing permission is still reported
        // with toggle=true.
        val eventProperties = HashMap<String, Any>()
        eventProperties["Log-via"] = onlyCrmNumberLogged
        eventProperties["toggle"] = isOn
        eventProperties["SIM"] = simSet
        UniversalSingletons.intercomEventCall(
            this@CallSMSSettingActivity,
            "Lat-Call-Log-Setting",
            eventProperties
        )
    }

    /**
     * Second gate before an on state is stored: the ask-every-time option also needs the
     * display-over-app permission, and the other two options go straight to enableAllCallLog.
     */
    internal fun onOffChangeFlag(
        simOnlyCrmNumberLogged: LabeledSwitch,
        onlyCrmNumberLogged: String,
        index: Int,
        isOn: Boolean,
        simAllCallsLogged: LabeledSwitch,
        allCallsLogged: String,
        simEveryTimeAskCallLogged: LabeledSwitch,
        everyTimeAskCallLogged: String
    ) {
        // Compared with the field, because the parameter holds the toggled option's flag,
        // whichever option that is.
        if (onlyCrmNumberLogged == this.everyTimeAskCallLogged) {
            //check Show over the app
            if (askPermission.CheckPermission(
                    this@CallSMSSettingActivity,
                    Constant.PERMISSION_DISPLAYOVER
                )
            ) {
                enableAllCallLog(simOnlyCrmNumberLogged, onlyCrmNumberLogged, index, isOn, simAllCallsLogged, allCallsLogged, simEveryTimeAskCallLogged, everyTimeAskCallLogged)
            } else {
                AlertDialogCustom.showQuestionDialog(
                    this@CallSMSSettingActivity,
                    "OK",
                    "Cancel",
                    "Display Over the App",
                    "Display over the app permission is required for the call popup feature to work.",
                    object : AlertDialogCustom.AlertDialogClickListener {
                        // OK only opens the permission request; nothing is stored for the toggled
                        // option here, so the user toggles again once the permission is granted.
                        override fun positiveClickListener() {
                            AlertDialogCustom.dismissDialog(this@CallSMSSettingActivity)
                            askPermission.TakePermission(
                                this@CallSMSSettingActivity,
                                Constant.PERMISSION_DISPLAYOVER
                            )
                        }

                        override fun negativeClickListener() {
                            //When am not getting permission show ask every time should be in off mode if click NO   as well as CANCEL Btn
                            AlertDialogCustom.dismissDialog(this@CallSMSSettingActivity)
                            // Cancel stores the ask-every-time option as off and shows the other
                            // two as off.
                            updateSwitchData(
                                simOnlyCrmNumberLogged,
                                onlyCrmNumberLogged,
                                index,
                                false
                            )
                            enableDisableOtherCallLogWay(simAllCallsLogged, simEveryTimeAskCallLogged, allCallsLogged, everyTimeAskCallLogged, false, index)

                        }
                    })
            }
        } else {
            enableAllCallLog(simOnlyCrmNumberLogged, onlyCrmNumberLogged, index, isOn, simAllCallsLogged, allCallsLogged, simEveryTimeAskCallLogged, everyTimeAskCallLogged)
        }
    }

    /**
     * Stores the toggled option's state and shows it, then hands the other two switches of the
     * same SIM to enableDisableOtherCallLogWay.
     */
    private fun enableAllCallLog(
        simOnlyCrmNumberLogged: LabeledSwitch,
        onlyCrmNumberLogged: String,
        index: Int,
        isOn: Boolean,
        simAllCallsLogged: LabeledSwitch,
        allCallsLogged: String,
        simEveryTimeAskCallLogged: LabeledSwitch,
        everyTimeAskCallLogged: String
    ) {
        updateSwitchData(simOnlyCrmNumberLogged, onlyCrmNumberLogged, index, isOn)
        enableDisableOtherCallLogWay(simAllCallsLogged, simEveryTimeAskCallLogged, allCallsLogged, everyTimeAskCallLogged, isOn, index)
    }


    /**
     * @param index
     * Returns true if any call-log option is enabled for the SIM at this index
     */
    private fun checkOnyOneOptionIsSelectedOrNot(index: Int) : Boolean {
        // Each local shadows the field of the same name, but its initializer still reads the
        // field, since a local is not in scope in its own initializer; for example, index 0 reads
        // LOG_ALL_CALLS_SIM_1, LOG_CRM_NUMBERS_ONLY_SIM_1 and ASK_EVERYTIME_SIM_1.
        val allCallsLogged = constantBasedFlag(allCallsLogged, index)
        val all = myPreference.getBooleanData(allCallsLogged)
        val onlyCrmNumberLogged =
            constantBasedFlag(onlyCrmNumberLogged, index)
        val only = myPreference.getBooleanData(onlyCrmNumberLogged)
        val everyTimeAskCallLogged = constantBasedFlag(
            everyTimeAskCallLogged, index
        )
        val ask = myPreference.getBooleanData(everyTimeAskCallLogged)
        // The nested checks give false only when all three stored flags are false.
        if (!all) {
            if (!only) {
                if (!ask) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Drives the two switches other than the toggled one; the fourth parameter is the second
     * option's preference name despite its name. Both switches are always shown off, and their
     * stored flags are written only when isOn is true.
     */
    private fun enableDisableOtherCallLogWay(
        simAllCallsLogged: LabeledSwitch,
        simEveryTimeAskCallLogged: LabeledSwitch,
        allCallsLogged: String,
        simEveryTimeAskCallLogged1: String,
        isOn: Boolean,
        index: Int
    ) {
        //Default Turn off user has manually selected case
        UniversalSingletons.switchToggle(simAllCallsLogged,"OFF")
        UniversalSingletons.switchToggle(simEveryTimeAskCallLogged,"OFF")
        // When the current option is turned on, the other two options are switched off and saved as off
        if (isOn) {
            UniversalSingletons.switchToggle(simAllCallsLogged,"OFF")
            UniversalSingletons.switchToggle(simEveryTimeAskCallLogged,"OFF")
            // For example, turning CRM-only on for index 1 stores LOG_ALL_CALLS_SIM_2 and
            // ASK_EVERYTIME_SIM_2 as false.
            myPreference.saveBooleanData(constantBasedFlag(allCallsLogged, index), false)
            myPreference.saveBooleanData(constantBasedFlag(simEveryTimeAskCallLogged1, index), false)
        }
    }

    /**
     * Sets one switch from its saved per-SIM flag; indexes other than 0 and 1 leave the switch
     * untouched.
     */
    private fun setBasedFlag(
        index: Int,
        simAllCallsLogged: LabeledSwitch,
        allCallsLogged: String,
    ) {
        // The third parameter is any option name, not only all-calls; it is turned into the
        // per-SIM key here.
        val flag = constantBasedFlag(allCallsLogged, index)
        val isSwitchState = myPreference.getBooleanData(flag)

        if (index == 0) {

            if (isSwitchState)
                UniversalSingletons.switchToggle(simAllCallsLogged,"ON")
            else UniversalSingletons.switchToggle(simAllCallsLogged,"OFF")
        } else if (index == 1) {
            if (isSwitchState)
                UniversalSingletons.switchToggle(simAllCallsLogged,"ON")
            else UniversalSingletons.switchToggle(simAllCallsLogged,"OFF")
        }
    }

    /**
     * Stores the option for this SIM first and then shows the switch in the same state, so the
     * stored value and the display match.
     */
    internal fun updateSwitchData(
        labeledSwitch: LabeledSwitch,
        simPreferenceName: String,
        index: Int, isOn: Boolean
    ) {
        if (isOn) {
            myPreference.saveBooleanData(
                constantBasedFlag(simPreferenceName, index),
                true
            )
            UniversalSingletons.switchToggle(labeledSwitch,"ON")

        } else {
            myPreference.saveBooleanData(
                constantBasedFlag(simPreferenceName, index),
                false
            )
            UniversalSingletons.switchToggle(labeledSwitch,"OFF")

        }
    }

    /**
     * Turns an option name and a list index into the stored key: index 0 gets the SIM_1 suffix and
     * any other index SIM_2, so (everyTimeAskCallLogged, 1) gives "ASK_EVERYTIME_SIM_2".
     */
    private fun constantBasedFlag(
        simPreferenceName: String, index: Int
    ): String {
        var constantBased = ""
        if (simPreferenceName == allCallsLogged) {
            constantBased =
                if (index == 0) "LOG_ALL_CALLS_SIM_1" else "LOG_ALL_CALLS_SIM_2"

        } else if (simPreferenceName == onlyCrmNumberLogged) {
            constantBased =
                if (index == 0) "LOG_CRM_NUMBERS_ONLY_SIM_1" else "LOG_CRM_NUMBERS_ONLY_SIM_2"

        } else if (simPreferenceName == everyTimeAskCallLogged) {
            constantBased =
                if (index == 0) "ASK_EVERYTIME_SIM_1" else "ASK_EVERYTIME_SIM_2"

        }
        return constantBased
    }

    /**
     * A ConstraintLayout Group does not take clicks itself, so the listener is set on each
     * referenced view, looked up inside the given card so the other card's views with the same ids
     * are not touched.
     */
    private fun setAllOnClickListener(
        gpMobileNumber: Group,
        simSlot: MaterialCardView,
        listener: View.OnClickListener
    ) {
        for (id in gpMobileNumber.referencedIds) {
            simSlot
                .findViewById<View>(id)
                .setOnClickListener(listener)
        }
    }

    /**
     * The confirmation appears only when Constant.PERMISSION_CALL is held; otherwise
     * getPermissionCallAndLog has already launched the request, and nothing is shown.
     */
    private fun syncCallHistory() {
        if (getPermissionCallAndLog()) {
            AlertDialogCustom.showInformationDialog(
                this@CallSMSSettingActivity,
                "Continue",
                "Cancel",
                "Information",
                resources.getString(R.string.Sync_calls_history),
                true,
                object : AlertDialogCustom.AlertDialogClickListener {
                    override fun positiveClickListener() {
                        callSyncPopup()
                    }

                    override fun negativeClickListener() {
                    }

                })
        }
    }

    /**
     * Without the display-over-app permission the preference is stored as false and the switch
     * shown off; with it, the switch shows the saved SUGGESTION_SHOW_CALL_POP value.
     */
    internal fun checkCallPromptPermission() {
        if (!askPermission.CheckPermission(this, Constant.PERMISSION_DISPLAYOVER)) {
            myPreference.saveBooleanData("SUGGESTION_SHOW_CALL_POP", false)
            UniversalSingletons.switchToggle(switchCallInfo,"OFF")
        } else {
            if (myPreference.getBooleanData("SUGGESTION_SHOW_CALL_POP")) {
                UniversalSingletons.switchToggle(switchCallInfo,"ON")
            } else UniversalSingletons.switchToggle(switchCallInfo,"OFF")
        }
    }

    /**
     * Builds the sync dialog with a SIM picker and a range spinner, after checking the network and
     * then the call permission; with no network only a snackbar is shown.
     */
    private fun callSyncPopup() {
        if (Utils.isNetworkAvailable(this)) {
            if (getPermissionCallAndLog()) {
                val inflater = LayoutInflater.from(this@CallSMSSettingActivity)
                val subView =
                    inflater.inflate(R.layout.prompt_call_history, null)
                val alertDialog: AlertDialog
                val builder: MaterialAlertDialogBuilder =
                    MaterialAlertDialogBuilder(
                        this,
                        R.style.MaterialAlertDialog_rounded
                    )
                builder.setTitle(
                    FromHtml.getHtmlBoldUnderLine(
                        getString(R.string.sync_call_history),
                        true,
                        false
                    )
                )
                // The buttons get null listeners here, and the real handlers are set in the show
                // listener, so tapping Sync does not close the dialog on its own and a failed
                // check leaves it open.
                builder.setPositiveButton("Sync", null)
                builder.setNegativeButton("cancel", null)
                builder.setView(subView)
                alertDialog = builder.create()
                val llsim = subView.findViewById<LinearLayout>(R.id.ll_sim)
                // The SIM choices are filled in before the dialog is shown, and a lone SIM comes
                // preselected.
                updateCallHistorySimCardUI(llsim)
                val spinner: Spinner = subView.findViewById(R.id.spdays) as Spinner
                // These labels must match the branches of the when in getCallSyncDurationDates;
                // "All" matches none of them, so its start and end keep their initial values.
                val reportRanges = ArrayList<String>()
                reportRanges.add("Today")
                reportRanges.add("Yesterday")
                reportRanges.add("Last 7 Days")
                reportRanges.add("Last 30 Days")
                reportRanges.add("Last 60 Days")
                reportRanges.add("Last 90 Days")
                reportRanges.add("Last 180 Days")
                reportRanges.add("Last 365 Days")
                reportRanges.add("All")
                val dataAdapter1 = ArrayAdapter(this, android.R.layout.simple_spinner_item, reportRanges)
                dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spinner.adapter = dataAdapter1
                // AlertDialog.getButton returns the buttons only once the dialog is shown, so the
                // click handlers are set in this listener.
                alertDialog.setOnShowListener { dialog ->
                    val btn =
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    btn.setOnClickListener {
                        val simOneSub = llsim.findViewById<LinearLayout>(R.id.sim_selection_sim1)
                        var simOneBool = false
                        // The tag is compared with the Int 1 that selectDeselectView stores, and a
                        // hidden card never counts as chosen.
                        if (simOneSub.visibility == View.VISIBLE && (simOneSub.getTag(R.id.selected) == 1)) {
                            simOneBool = true
                        }

                        val simTwoSub = llsim.findViewById<LinearLayout>(R.id.sim_selection_sim2)
                        var simTwoBool = false
                        if ((simTwoSub.visibility == View.VISIBLE) && (simTwoSub.getTag(R.id.selected) == 1)) {
                            simTwoBool = true
                        }
                        var selected = spinner.selectedItem.toString()
                        // A null spinner selection turns into the text "null" through toString, so
                        // it falls back to "Today".
                        if (selected.isEmpty() || selected == "null") {
                            selected = "Today"
                        }
                        if (!simOneBool && !simTwoBool) {
                            ToastMsgCustom.ShowWarningMsg(
                                this,
                                " Please select the SIM card from which data should be synced"
                            )
                        } else {
                            // Picks the slot whose number must exist: 2 only when SIM2 alone is
                            // chosen, otherwise 1, including when both are chosen.
                            var simSlot = 1
                            if (!simOneBool && !simTwoBool || simOneBool && simTwoBool) {
                                simSlot = 1
                            } else if (simTwoBool && !simOneBool) {
                                simSlot = 2
                            }
                            val usernumber = CallLogSingleton.numberBasedSimFromUserProfile(
                                this@CallSMSSettingActivity, simSlot, "phone_number"
                            )
                            // With a number on the profile, the dialog closes and the range is
                            // worked out and synced.
                            if (usernumber.isNotEmpty()) {
                                alertDialog.dismiss()
                                getCallSyncDurationDates(selected, simOneBool, simTwoBool)
                            } else {
                                // Without a number, the user is asked for one; a successful save
                                // does nothing further, so Sync has to be pressed again.
                                Utils.EnterNumberForCallSMSLog(
                                    this@CallSMSSettingActivity,
                                    simSlot, object : Utils.Alertdialog_Click {

                                        override fun ClickOnYes(number: String, userInput: EditText) {
                                            Utils.saveUserDetails(this@CallSMSSettingActivity, number, simSlot, object : Utils.NumberSaveOnProfile {
                                                override fun OnSaveEvent(phoneNo: String) {
                                                }

                                                override fun OnErrorEvent(error: String) {
                                                    // A failed save for slot 1 shows a hint to choose
                                                    // SIM2.
                                                    if (simSlot == 1) {
                                                        ToastMsgCustom.ShowWarningMsg(this@CallSMSSettingActivity, " Please select SIM2 to continue sync")
                                                    }
                                                }
                                            })
                                        }

                                        override fun ClickOnNo() {
                                        }
                                    })
                            }
                        }
                    }
                    val btn1 =
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    // Cancel closes the dialog without syncing.
                    btn1.setOnClickListener { alertDialog.cancel() }
                }
                alertDialog.show()
            }
        } else {
            Utils.Call_Snackbar(this, getString(R.string.no_internet_desc))
        }
    }

    /**
     * Fills the SIM picker in the sync dialog. Each pass starts from card 1 and marks it visible
     * and unselected, and the second subscription switches to card 2; with a single subscription,
     * simClickEvent preselects card 1 by flipping its tag from 0 to 1.
     */
    private fun updateCallHistorySimCardUI(llSim: LinearLayout) {
        val subscriptionList = CallLogSingleton.getSubscriptionInfo(this)
        if (subscriptionList != null) {
            subscriptionList.forEachIndexed { index, subscriptionInfo ->
                var simSlot: LinearLayout = llSim.findViewById(R.id.sim_selection_sim1)
                simSlot.setTag(R.id.record_id, "SIM1")
                simSlot.setTag(R.id.selected, 0)
                simSlot.visibility = View.VISIBLE
                if (subscriptionList.size == 1) {
                    simClickEvent(simSlot)
                    //If only one sim available This method would do the selected the sim
                }
                if (index == 1) {
                    simSlot = llSim.findViewById(R.id.sim_selection_sim2)
                    simSlot.visibility = View.VISIBLE
                    simSlot.setTag(R.id.record_id, "SIM2")
                    simSlot.setTag(R.id.selected, 0)
                }
                val txtTitile = simSlot.findViewById<TextView>(R.id.txt_sim_provider)
                val txtNumber = simSlot.findViewById<TextView>(R.id.txt_sim_number)
                txtTitile.text = CallLogSingleton.simLabelName(subscriptionInfo)
                // The number shown comes from the profile by physical slot, the same lookup the
                // settings cards use.
                txtNumber.text = CallLogSingleton.numberBasedSimFromUserProfile(
                    this@CallSMSSettingActivity,
                    subscriptionInfo.simSlotIndex + 1,
                    "phone_number"
                )
                // Each tap flips this card's selection.
                simSlot.setOnClickListener { v -> simClickEvent(v as LinearLayout) }
            }
        }
    }

    /**
     * Flips the selection: a tag reading "0" becomes "1" and anything else becomes "0"; the tag is
     * stored as an Int and compared here through its text.
     */
    private fun simClickEvent(llSim: LinearLayout) {
        val module = llSim.getTag(R.id.record_id).toString()
        val isSelected = llSim.getTag(R.id.selected).toString()
        val moduleIconView =
            llSim.findViewById<IconicsTextView>(R.id.moduleIconView)
        var select = "0"
        select = if (isSelected == "0") {
            "1"
        } else {
            "0"
        }
        selectDeselectView(llSim, select, moduleIconView)
    }

    /**
     * Selecting sets a border, stores the Int tag 1 that callSyncPopup checks, and colours the
     * icon with the theme's primary colour; deselecting clears all three.
     */
    private fun selectDeselectView(
        llSim: LinearLayout, select: String,
        moduleIconView: IconicsTextView
    ) {
        val llInner =
            llSim.findViewById<LinearLayout>(R.id.ll_inner)
        if (select == "1") {
            llInner.background = ContextCompat.getDrawable(
                this@CallSMSSettingActivity,
                R.drawable.simple_border_primary_light
            )
            llSim.setTag(R.id.selected, 1)
            moduleIconView.setTextColor(
                ContextCompat.getColor(
                    this@CallSMSSettingActivity,
                    myPreference.getDataInt("THEME_COLOR_PRIMARY")
                )
            )
        } else {
            llInner.background = null
            llSim.setTag(R.id.selected, 0)
            moduleIconView
                .setTextColor(ContextCompat.getColor(this@CallSMSSettingActivity, R.color.DefaultBG))
        }
    }

    /**
     * Returns true only when Constant.PERMISSION_CALL is held. Otherwise it launches the request
     * for three permissions and returns false at once; the result comes later through
     * callAndLogPermissionLauncher, so callers stop and the user repeats the action.
     */
    private fun getPermissionCallAndLog(): Boolean {
        if (askPermission.CheckPermission(
                this@CallSMSSettingActivity,
                Constant.PERMISSION_CALL
            )
        ) {
            return true
        } else {
            callAndLogPermissionLauncher.launch(
                arrayOf(
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CALL_PHONE,
                )
            )
            return false
        }
    }

    /**
     * Turns a range label into start and end strings in epoch milliseconds, then starts the sync;
     * if no login number is stored, it asks for SIM 1's number first.
     */
    private fun getCallSyncDurationDates(selected: String?, simOneBool: Boolean, simTwoBool: Boolean) {
        val cal = Calendar.getInstance()
        var startDate = ""
        var endDate = ""
        // This local function reads and overwrites the captured start and end strings; if parsing
        // fails, the exception is printed and the strings not yet converted keep their date-time
        // text.
        fun getStartandEndTime() {
            try {
                cal.time = df.parse(endDate)
                endDate = cal.timeInMillis.toString()
                cal.time = df.parse(startDate)
                startDate = cal.timeInMillis.toString()
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        when (selected?.trim()) {
            "Last 180 Days" -> {
                // For the "Last N days" cases the end is 23:59:59 at the end of today and the
                // start is midnight on the day N days back, e.g. for 7 days the start is 00:00:00
                // seven days ago.
                cal.add(Calendar.DATE, 0)
                // cal is shared, so the end date is taken before cal moves back; the start is then
                // midnight 180 days before today.
                endDate = formatter.format(cal.time) + " 23:59:59"
                cal.add(Calendar.DATE, -180)
                startDate = formatter.format(cal.time) + " 00:00:00"
                getStartandEndTime()
            }

            "Last 90 Days" -> {
                cal.add(Calendar.DATE, 0)
                endDate = formatter.format(cal.time) + " 23:59:59"
                cal.add(Calendar.DATE, -90)
                startDate = formatter.format(cal.time) + " 00:00:00"
                getStartandEndTime()
            }

            "Today" -> {
                // Today: both bounds fall on the current day, from 00:00:00 to 23:59:59.
                startDate = formatter.format(cal.time) + " 00:00:00"
                endDate = formatter.format(cal.time) + " 23:59:59"
                getStartandEndTime()
            }

            "Last 365 Days" -> {
                cal.add(Calendar.DATE, 0)
                endDate = formatter.format(cal.time) + " 23:59:59"
                cal.add(Calendar.DATE, -365)
                startDate = formatter.format(cal.time) + " 00:00:00"
                getStartandEndTime()
            }

            "Yesterday" -> {
                // Yesterday: cal moves back one day first, and both bounds fall on that day.
                cal.add(Calendar.DATE, -1)
                startDate = formatter.format(cal.time) + " 00:00:00"
                endDate = formatter.format(cal.time) + " 23:59:59"
                getStartandEndTime()
            }

            "Last 60 Days" -> {
                cal.add(Calendar.DATE, 0)
                endDate = formatter.format(cal.time) + " 23:59:59"
                cal.add(Calendar.DATE, -60)
                startDate = formatter.format(cal.time) + " 00:00:00"
                getStartandEndTime()
            }

            "Last 7 Days" -> {
                cal.add(Calendar.DATE, 0)
                endDate = formatter.format(cal.time) + " 23:59:59"
                cal.add(Calendar.DATE, -7)
                startDate = formatter.format(cal.time) + " 00:00:00"
                getStartandEndTime()
            }

            "Last 30 Days" -> {
                cal.add(Calendar.DATE, 0)
                endDate = formatter.format(cal.time) + " 23:59:59"
                cal.add(Calendar.DATE, -30)
                startDate = formatter.format(cal.time) + " 00:00:00"
                getStartandEndTime()
            }
        }
        // The sync starts directly only when LOGIN_PHONE_MOBILE is set and non-empty.
        if (myPreference.getData("LOGIN_PHONE_MOBILE") != null &&
            myPreference.getData("LOGIN_PHONE_MOBILE") != ""
        ) {
            syncCallsFromHistory(
                startDate,
                endDate,
                selected,
                simOneBool,
                simTwoBool,
            )
        } else {
            // Copied into vals that the callbacks capture, since the sync runs only after the
            // number is saved.
            val finalStartDate = startDate
            val finalEndDate = endDate
            // The number prompt is always for slot 1 here, whichever SIMs were chosen.
            Utils.EnterNumberForCallSMSLog(this@CallSMSSettingActivity, 1, object :
                Utils.Alertdialog_Click {
                override fun ClickOnYes(number: String, userInput: EditText) {
                    Utils.saveUserDetails(this@CallSMSSettingActivity, number, 1, object : Utils.NumberSaveOnProfile {
                        override fun OnSaveEvent(phoneNo: String) {
                            syncCallsFromHistory(
                                finalStartDate,
                                finalEndDate,
                                selected,
                                simOneBool,
                                simTwoBool,
                            )
                        }

                        override fun OnErrorEvent(error: String) {
                        }
                    })

                }

                override fun ClickOnNo() {
                }
            })
        }
    }

    /**
     * Starts the server sync only when the network is available and SyncCallLogAPICallService is
     * not already running; otherwise it shows a warning dialog. callHistoryYear receives the range
     * label from the spinner.
     */
    internal fun syncCallsFromHistory(
        startDate: String,
        endDate: String,
        callHistoryYear: String?,
        simOneBool: Boolean,
        simTwoBool: Boolean,
    ) {
        if (Utils.isNetworkAvailable(this)) {
            if (!ServiceManager.isMyServiceRunning(SyncCallLogAPICallService::class.java, this)) {
                CallLogSingleton.callSyncFromHistory(
                    this,
                    startDate,
                    endDate,
                    callHistoryYear,
                    simOneBool,
                    simTwoBool,
                )
            } else {
                AlertDialogCustom.showDialog(
                    this, " Alert !",
                    " Call Syncing in progress. Please wait a few minutes before attempting to sync again.",
                    "MESSAGE_WARNING_TYPE"
                )
            }
        } else {
            Utils.Call_Snackbar(this, getString(R.string.no_internet_desc))
        }
    }


    /**
     * Two-step tour: the prompt on the history row is shown only from the first prompt's dismiss
     * callback.
     */
    private fun fromMainShowCase() {
        AppTourSingleton.showMaterialPromptForRectangle(
            this,
            relSyncCallSelected,
            resources.getString(R.string.lv_sync_call_Title),
            resources.getString(R.string.lv_sync_call_Message),
            object : AppTourSingleton.Companion.AppTourInterface {
                override fun onTourDismiss() {
                    AppTourSingleton.showMaterialPromptForRectangle(
                        this@CallSMSSettingActivity,
                        relSyncCallHistory,
                        resources.getString(R.string.lv_sync_callhistory_Title),
                        resources.getString(R.string.lv_sync_callhistory_Message),
                        object :
                            AppTourSingleton.Companion.AppTourInterface {
                            override fun onTourDismiss() {
                            }
                        })

                }
            })
    }

    //Check if view is visible on screen
    fun isVisible(myView: View?): Boolean {
        // Views that are null or not shown, including those with a hidden ancestor, count as not
        // visible.
        if (myView == null) {
            return false
        }
        if (!myView.isShown) {
            return false
        }
        // The global visible rect is the part of the view on screen; intersect returns true if it
        // overlaps the full screen rect, and it also overwrites actualPosition.
        val actualPosition = Rect()
        myView.getGlobalVisibleRect(actualPosition)
        val screen =
            Rect(0, 0, Utils.getScreenWidth(this@CallSMSSettingActivity), Utils.getScreenHeight(this@CallSMSSettingActivity))
        return actualPosition.intersect(screen)
    }

    /**
     * Re-checks everything that may have changed in system settings while the screen was in the
     * background.
     */
    override fun onResume() {
        super.onResume()
        checkStoragePermission()
        UniversalSingletons.intercomLauncherVisibility(false, this)
        // With the call permission granted, the SIM cards are rebuilt from the saved flags;
        // without it, the section is hidden and the error text is shown.
        if (askPermission.CheckPermission(
                this@CallSMSSettingActivity,
                Constant.PERMISSION_CALL
            )
        ) {
            txtError.visibility = View.GONE
            txtError.setTag(R.id.record_id, "redirect")
            updateSimCardUI()
        } else {
            txtError.visibility = View.VISIBLE
            txtError.setTag(R.id.record_id, "permission")
            llCallSyncSimSetting.visibility = View.GONE
        }

        // Permission 7 can be revoked outside the app; the call info switch is forced off here so
        // it never shows on without that permission. With it, a switch shown on is saved as on.
        if (!askPermission.CheckPermission(this, Constant.PERMISSION_DISPLAYOVER)) {
            UniversalSingletons.switchToggle(switchCallInfo,"OFF")
        } else if (from != FROM_NAVIGATION_MENU && switchCallInfo.isOn) {
            myPreference.saveBooleanData("SUGGESTION_SHOW_CALL_POP", true)
        }
        // In the navigation menu form, the tour is started again and the SIM section is kept
        // hidden.
        if (from == FROM_NAVIGATION_MENU) {
            fromMainShowCase()
            llCallSyncSimSetting.visibility = View.GONE
        }
    }

    /**
     * Shows the Intercom launcher again, which onCreate and onResume hide while this screen is
     * open.
     */
    override fun onDestroy() {
        super.onDestroy()
        UniversalSingletons.intercomLauncherVisibility(true, this)
    }
}
