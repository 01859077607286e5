/*
 * Lets the user write a text message to recipients taken from the launching intent and pick its
 * body from stored SMS templates. Recipients come from an smsto: data URI or a "number" extra and
 * become read-only tokens that keep a display value and the original number. The template button
 * builds a dialog whose views are kept in fields; callSelectTemplateDialog then fills it from the
 * sMSTemplateFromDatabase getter, which also rewrites items and count. Picking a row asks the
 * server for that template's body for the current module and record and puts it in the message
 * field. The send menu item hands each token's number and the text to IntentActions.openSMSView.
 */
package com.valneza.telecaller.Actions

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.valneza.telecaller.APIServices.WhatsAppSMSEmailTemplate
import com.valneza.telecaller.R
import com.valneza.telecaller.adapter.SearchFilterAdapter
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.MobileCompletionView
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.IntentActions
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.Background
import com.valneza.telecaller.singleton.FromHtml
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBHandler
import com.valneza.telecaller.util.Utils
import com.google.android.material.snackbar.Snackbar
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsTextView
import com.tokenautocomplete.TokenCompleteTextView
import org.json.JSONObject

class SMSComposeActivity : AppCompatActivity() {

    /**
     * Holds the number being sent by sendSMSClick; it is overwritten for each token, so after the
     * loop it is the last recipient's number.
     */
    private var phoneNumber: String? = null
    private var message: EditText? = null

    private var completionViewTag: MobileCompletionView? = null
    private var lv: ListView? = null
    private var txtEmpty: TextView? = null
    private var inputSearch: EditText? = null
    private var alertDialog: AlertDialog? = null

    private var searchFilterAdapter: SearchFilterAdapter? = null

    /**
     * Backing list of the template adapter; every read of sMSTemplateFromDatabase replaces it.
     * Each entry has the keys title, subtitle, id, template_type and target_model.
     */
    private var items: List<Map<String, String?>> = arrayListOf()
    /**
     * Row count from the last database read, not the size of the filtered adapter;
     * callSelectTemplateDialog shows the empty view only when it is 0.
     */
    private var count = 0
    /**
     * moduleName and recordId come from intent extras and stay empty when absent; they go to the
     * database query, the template request and the help-icon calls.
     */
    private var moduleName = ""
    private var recordId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied before setContentView so that the layout inflates with it.
        setTheme(MySharedPreference.getInstance(this).getDataInt("Theme"))
        UniversalSingletons.languageSelection(this)
        setContentView(R.layout.activity_send_sms)

        // When this preference is on, FLAG_SECURE blocks screenshots and showing the window on
        // non-secure displays.
        if (MySharedPreference.getInstance(this).getBooleanData("APP_SCREEN_SECURED")) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }

        CheckConfig.applyStatusBarColor(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        toolbar.title = "Compose Message"
        setSupportActionBar(toolbar)
        toolbar.navigationIcon = IconicsDrawable(this)
            .icon(FontAwesome.Icon.faw_angle_left)
            .colorRes(R.color.white)
            .sizeDp(15)
        // The toolbar arrow goes through the back dispatcher, so both it and system back end in
        // the callback below, which calls finishAfterTransition.
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishAfterTransition()
            }
        })

        val addTemplate = findViewById<IconicsTextView>(R.id.add_template)
        message = findViewById(R.id.message)

        completionViewTag = findViewById(R.id.autoCompleteTag)
        completionViewTag?.let { Utils.generalizeFont(it, this) }
        // Typing ',' or ';' would close a token, but the view is disabled just below, so
        // recipients come only from the intent.
        completionViewTag?.setSplitChar(charArrayOf(',', ';'))
        completionViewTag?.setPrefix("To: ")
        completionViewTag?.allowDuplicates(false)
        completionViewTag?.isEnabled = false
        completionViewTag?.isClickable = false

        // Retrieve data from intent
        val startDialerIntent = intent
        // For a URI such as "smsto:98765,12345", dataString is that whole string.
        val phoneNumberData = startDialerIntent.dataString
        val phoneNumberFromCallHistory: String =
            if (startDialerIntent.hasExtra("number")) (startDialerIntent.getStringExtra("number") ?: "") else ""
        if (startDialerIntent.hasExtra("module_name")) { moduleName = startDialerIntent.getStringExtra("module_name") ?: "" }
        if (startDialerIntent.hasExtra("record_id")) { recordId = startDialerIntent.getStringExtra("record_id") ?: "" }

        // Parse smsto: URI if present
        if (!phoneNumberData.isNullOrEmpty()) {
            // Worked example: "smsto:98765,12345" becomes "98765,12345" and then the pieces
            // "98765" and "12345", each added as one token. Pieces are not trimmed, so a space
            // after a comma stays in original_mobile.
            val number = phoneNumberData.replace("smsto:", "").trim()
            val numberArray = number.split(",")
            for (num in numberArray) {
                val map = HashMap<String, String>()
                try {
                    // The !! makes a null result throw NullPointerException; the catch below then
                    // shows the raw number instead.
                    map["mobile"] = Utils.ApplyMaskingIfConfigured(this, num.trim().length, num, "MASK_PHONE_NUMBER")!!
                } catch (e: Exception) {
                    e.printStackTrace()
                    map["mobile"] = num
                }
                // original_mobile is the number sendSMSClick sends to; mobile is only what the
                // token shows.
                map["original_mobile"] = num
                completionViewTag?.addObject(map)
            }
        }

        // The "number" extra gets the same per-piece handling, so both sources can add tokens in
        // one launch.
        if (phoneNumberFromCallHistory != "") {
            val numberArray = phoneNumberFromCallHistory.split(",")
            for (num in numberArray) {
                val map = HashMap<String, String>()
                map["mobile"] = num
                try {
                    map["mobile"] = Utils.ApplyMaskingIfConfigured(this, num.trim().length, num, "MASK_PHONE_NUMBER")!!
                } catch (e: Exception) {
                    e.printStackTrace()
                    map["mobile"] = num
                }
                map["original_mobile"] = num
                completionViewTag?.addObject(map)
            }
        }

        completionViewTag?.setTokenListener(object : TokenCompleteTextView.TokenListener<HashMap<String, String>> {
            override fun onTokenAdded(token: HashMap<String, String>) {
                // Empty tokens are dropped right away
                if (token == HashMap<String, String>()) {
                    completionViewTag?.removeObject(token)
                }
            }

            override fun onTokenRemoved(token: HashMap<String, String>) {}
        })

        // Each click builds a new dialog and stores its list, empty label and search field in
        // fields, which callSelectTemplateDialog needs before it runs.
        addTemplate.setOnClickListener {
            val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this@SMSComposeActivity)
            val inflater: LayoutInflater = LayoutInflater.from(this@SMSComposeActivity)
            val dialogView: View = inflater.inflate(R.layout.sms_template_list, null)
            lv = dialogView.findViewById(R.id.list_view)
            txtEmpty = dialogView.findViewById(R.id.txtEmpty)
            inputSearch = dialogView.findViewById(R.id.inputSearch)
            val smsTemplateSync: ImageView = dialogView.findViewById(R.id.sms_temp_sync)
            smsTemplateSync.visibility = View.VISIBLE
            dialogBuilder.setTitle("Select Templates")
            dialogBuilder.setIcon(R.mipmap.ic_launcher)
            dialogBuilder.setView(dialogView)
            alertDialog = dialogBuilder.create()
            // A dialog that has just been created is not showing yet, so the counted header is set
            // by callSelectTemplateDialog instead.
            if (alertDialog?.isShowing == true) {
                alertDialog?.setCustomTitle(Utils.getAlertHeaderView("Select Templates", this@SMSComposeActivity))
            }
            // This shows a notice and starts the background template sync; the click itself does
            // not reload the list.
            smsTemplateSync.setOnClickListener {
                ToastMsgCustom.ShowInfoMsg(this@SMSComposeActivity, getString(R.string.Notify_completed))
                Utils.SyncDataInBackgroundServices(this@SMSComposeActivity, "BACKGROUND_TEMPLATES_SYNC", "Show")
            }
            callSelectTemplateDialog()
        }
    }

    /**
     * Loads templates, sets the header with their count, binds a new SearchFilterAdapter and
     * toggles the empty label. It then either shows the dialog or, if it is already showing,
     * reloads and reports an update, and finally attaches the search and row-click listeners.
     */
    fun callSelectTemplateDialog() {
        // Reading this getter queries the database and, as a side effect, reassigns items and
        // count.
        val smsTemplates = sMSTemplateFromDatabase
        items = smsTemplates
        if (alertDialog != null) {
            if (smsTemplates.isNotEmpty()) {
                alertDialog?.setCustomTitle(
                    Utils.getAlertHeaderView(
                        "Select Templates (${items.size})",
                        this@SMSComposeActivity
                    )
                )
            } else {
                alertDialog?.setCustomTitle(
                    Utils.getAlertHeaderView("Select Templates", this@SMSComposeActivity)
                )
            }
        }

        searchFilterAdapter = SearchFilterAdapter(this@SMSComposeActivity, items)
        lv?.adapter = searchFilterAdapter

        // With count 0 the label becomes the list's empty view, so it stays visible while the
        // adapter has no rows.
        if (count == 0) {
            txtEmpty?.visibility = View.VISIBLE
            lv?.emptyView = txtEmpty
        } else {
            txtEmpty?.visibility = View.GONE
        }

        if (!isFinishing) {
            // On the first call the dialog is hidden and is simply shown; a call made while it is
            // showing queries again, updates the title, shows a success toast and rebuilds the
            // adapter.
            if (alertDialog?.isShowing == false) {
                alertDialog?.show()
            } else {
                val updatedTemplates = sMSTemplateFromDatabase
                items = updatedTemplates
                if (alertDialog != null && updatedTemplates.isNotEmpty()) {
                    alertDialog?.setCustomTitle(
                        Utils.getAlertHeaderView(
                            "Select Templates (${items.size})",
                            this@SMSComposeActivity
                        )
                    )
                }
                ToastMsgCustom.ShowSuccessMsg(this@SMSComposeActivity, getString(R.string.template_updated))

                searchFilterAdapter = SearchFilterAdapter(this@SMSComposeActivity, items)
                lv?.adapter = searchFilterAdapter
                searchFilterAdapter?.notifyDataSetChanged()

                if (count == 0) {
                    txtEmpty?.visibility = View.VISIBLE
                    lv?.emptyView = txtEmpty
                } else {
                    txtEmpty?.visibility = View.GONE
                }
            }
        }

        inputSearch?.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The search key filters on demand; onTextChanged below also filters on every
                // edit.
                searchFilterAdapter?.filter?.filter(inputSearch?.text.toString())
                return@OnEditorActionListener true
            }
            false
        })

        lv?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            alertDialog?.dismiss()
            // The dialog is dismissed before the request. The row's "id" is the template_id stored
            // by the getter, and the body lands in the message field.
            getSMSActualBody(
                searchFilterAdapter?.getItem(position)?.get("id") as String,
                message
            )
        }

        inputSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}

            override fun afterTextChanged(arg0: Editable) {
                if (alertDialog != null) {
                    // The header shows returnArraySize from the adapter when it is above 0 and
                    // falls back to the plain title otherwise.
                    if (searchFilterAdapter != null && (searchFilterAdapter?.returnArraySize() ?: 0) > 0) {
                        alertDialog?.setCustomTitle(
                            Utils.getAlertHeaderView(
                                "Select Templates (${searchFilterAdapter?.returnArraySize()})",
                                this@SMSComposeActivity
                            )
                        )
                    } else {
                        alertDialog?.setCustomTitle(
                            Utils.getAlertHeaderView("Select Templates", this@SMSComposeActivity)
                        )
                    }
                }
            }

            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                searchFilterAdapter?.filter?.filter(inputSearch?.text.toString())
            }
        })
    }

    /**
     * Shows a progress dialog and requests "get-template" for this template, module and record
     * under the "Message" type. Every outcome dismisses the progress dialog and either fills
     * msgEditText or shows a dialog.
     */
    private fun getSMSActualBody(templateId: String, msgEditText: EditText?) {
        AlertDialogCustom.showProgressDialog(this@SMSComposeActivity, "Getting template body ...")
        WhatsAppSMSEmailTemplate().getInstance(this@SMSComposeActivity).getTemplateDescription(
            this@SMSComposeActivity,
            "get-template", templateId, moduleName, recordId, "Message",
            object : WhatsAppSMSEmailTemplate.VolleyResponseListener {
                override fun onError(message: String) {
                    // UI work is wrapped in runOnUiThread so that it runs on the main thread
                    // whatever thread the listener is called on.
                    runOnUiThread {
                        AlertDialogCustom.dismissDialog(this@SMSComposeActivity)
                        APIErrorHandling.displayHttpErrorHandling(this@SMSComposeActivity, message)
                    }
                }

                override fun onResponse(response: String) {
                    // This runs on the listener's thread, before the UI work is posted.
                    Background.deleteCache(this@SMSComposeActivity)
                    runOnUiThread {
                        try {
                            val jsonData = JSONObject(response)
                            // JSONObject parses a numeric 200 as an Integer, which equals 200; any
                            // other status, including the string "200", takes the warning branch.
                            if (jsonData["status"] == 200) {
                                // Even with status 200, an error_message key shows that text as a
                                // warning instead of a body.
                                if (jsonData.has("error_message")) {
                                    AlertDialogCustom.dismissDialog(this@SMSComposeActivity)
                                    AlertDialogCustom.showDialog(
                                        this@SMSComposeActivity,
                                        resources.getString(R.string.error),
                                        jsonData.getString("error_message"),
                                        "MESSAGE_WARNING_TYPE"
                                    )
                                } else {
                                    AlertDialogCustom.dismissDialog(this@SMSComposeActivity)
                                    // A missing template_details object throws here and ends in
                                    // the catch-all error dialog. A missing sms_description gives
                                    // an empty body, which clears the field.
                                    val templateDetailsObject = jsonData.getJSONObject("template_details")
                                    val smsBody = if (templateDetailsObject.has("sms_description")) templateDetailsObject.getString("sms_description") else ""
                                    msgEditText?.setText(smsBody)
                                }
                            } else {
                                AlertDialogCustom.dismissDialog(this@SMSComposeActivity)
                                AlertDialogCustom.showDialog(
                                    this@SMSComposeActivity,
                                    resources.getString(R.string.warning),
                                    resources.getString(R.string.empty_template),
                                    "MESSAGE_WARNING_TYPE"
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            AlertDialogCustom.dismissDialog(this@SMSComposeActivity)
                            AlertDialogCustom.showDialog(
                                this@SMSComposeActivity,
                                getString(R.string.error),
                                getString(R.string.catch_error),
                                "MESSAGE_ERROR_TYPE"
                            )
                        }
                    }
                }
            }
        )
    }

    /**
     * Every access runs a fresh DBHandler query for this module's "SMS" templates and returns the
     * same list it stores in items. Missing keys become "", while keys present with null values
     * stay null.
     */
    private val sMSTemplateFromDatabase: List<Map<String, String?>>
        get() {
            val db = DBHandler(this@SMSComposeActivity)
            items = arrayListOf()
            val allTemps = db.getAllTemplates(moduleName, "SMS")
            count = allTemps.size

            if (count > 0) {
                for (tmp in allTemps) {
                    val templateId = if (tmp.containsKey("template_id")) tmp["template_id"] else ""
                    val templateName = if (tmp.containsKey("name")) tmp["name"] else ""
                    val templateBody = if (tmp.containsKey("sms_description")) tmp["sms_description"] else ""
                    val templateType = if (tmp.containsKey("template_type")) tmp["template_type"] else ""
                    val templateTargetModel = if (tmp.containsKey("target_model")) tmp["target_model"] else ""
                    // subtitle is the description passed through FromHtml.getHtmlBoldUnderLine
                    // with both flags false and then turned into a plain string.
                    val map = HashMap<String, String?>()
                    map["title"] = templateName
                    map["subtitle"] = FromHtml.getHtmlBoldUnderLine(templateBody, false, false).toString()
                    map["id"] = templateId
                    map["template_type"] = templateType
                    map["target_model"] = templateTargetModel
                    (items as ArrayList<Map<String, String?>>).add(map)
                }
            }
            return items
        }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.sms_send, menu)
        val iconDrawable = IconicsDrawable(this)
            .icon(CommunityMaterial.Icon.cmd_send)
            .colorRes(R.color.white)
            .sizeDp(18)
        menu.findItem(R.id.send_sms).icon = iconDrawable
        // The "create" screen name and the module decide whether the youtube menu item is shown.
        CheckConfig.makeYoutubeIconVisible(this, "create", moduleName, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.send_sms) {
            sendSMSClick()
        }
        if (id == R.id.youtube) {
            CheckConfig.openYoutubeActivity(this, "create", moduleName)
        }
        // Every item, handled or not, returns the superclass result.
        return super.onOptionsItemSelected(item)
    }

    /**
     * With no tokens, only a warning toast is shown. Otherwise each token opens the SMS view with
     * its own number and the current text; an empty text shows a snackbar once per token instead.
     */
    private fun sendSMSClick() {
        if (completionViewTag?.objects != null && completionViewTag?.objects?.isNotEmpty() == true) {
            val objects = completionViewTag?.objects
            for (i in 0 until objects!!.size) {
                phoneNumber = objects[i]["original_mobile"]
                // Numbers without an international or trunk prefix get a leading zero
                if (phoneNumber != null && !phoneNumber!!.startsWith("+") && !phoneNumber!!.startsWith("0")) {
                    phoneNumber = "0$phoneNumber"
                }
                if ((message?.text.toString()).isNotEmpty()) {
                    IntentActions.openSMSView(this, phoneNumber!!, message?.text.toString())
                } else {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.Message_validation), Snackbar.LENGTH_LONG).show()
                }
            }
            // The field is cleared after the loop whether or not any message was opened.
            message?.setText("")
        } else {
            ToastMsgCustom.ShowWarningMsg(baseContext, "Please add at least one recipient to send Message")
        }
    }
}
