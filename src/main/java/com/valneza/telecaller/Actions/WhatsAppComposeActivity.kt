/*
 * Lets the user compose a text message for a phone number taken from the launching intent,
 * optionally fill it from a stored template, and hand it to WhatsApp or WhatsApp Business.
 * onCreate reads the intent extras and splits the number into a country code and a national number
 * with libphonenumber. It shows that number, masked if configured, and keeps the unmasked form in
 * mobileNumberWithCountryCode for sending. Tapping the template card builds a dialog listing
 * templates from the local DBHandler table. Picking a row fetches that template's full body from
 * the server through getSMSActualBody. The send menu item goes through sendWhatsAppMsg, which
 * either shares plain text or opens a send URL for the number, and for numbered sends first logs
 * an outbound record through SetEntry.
 */
package com.valneza.telecaller.Actions

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.valneza.telecaller.APIServices.SetEntry
import com.valneza.telecaller.APIServices.WhatsAppSMSEmailTemplate
import com.valneza.telecaller.R
import com.valneza.telecaller.adapter.SearchFilterAdapter
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.IntentActions
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.Background
import com.valneza.telecaller.singleton.FromHtml
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBHandler
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import com.hbb20.CountryCodePicker
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import org.json.JSONException
import org.json.JSONObject

class WhatsAppComposeActivity : AppCompatActivity() {
    /**
     * Obtained in onCreate and used only by createEntryRecord, whose non-null assertion relies on
     * onCreate having run first.
     */
    private var setEntry: SetEntry? = null
    private var mobileNumber: String? = null
    private var moduleName: String? = null
    /**
     * Filled in onCreate from the "record_name" extra; a present extra with a null value becomes
     * the text "null" through toString, which onCreate then clears to an empty string.
     */
    private lateinit var recordName: String
    private var recordId: String? = null
    /**
     * When this equals "CreateRecordAdapter", the send action ignores the phone number and shares
     * the text without a recipient.
     */
    private var from: String? = null
    private var lv: ListView? = null
    private var subView1: View? = null
    private lateinit var inputSearch: EditText
    private lateinit var txtEmpty: TextView
    private lateinit var countView: TextView
    private lateinit var myPreference: MySharedPreference
    /**
     * Template rows shown in the picker dialog, each with the keys title, subtitle, id,
     * template_type and target_model. getEmailFromDatabase replaces it with a new list and onStop
     * empties it.
     */
    private var items: MutableList<Map<String, String>>? = ArrayList()
    private var alertDialog: AlertDialog? = null
    private var searchFilterAdapter: SearchFilterAdapter? = null
    private var builder1: AlertDialog.Builder? = null
    /**
     * Row count from the last getEmailFromDatabase read; callSelectTemplateDialog uses zero to
     * turn txtEmpty into the list's empty view.
     */
    private var count = 0
    private lateinit var spinnerImage: ImageView
    private lateinit var messageView: EditText
    private lateinit var smsTempSync: ImageView
    private lateinit var ccp: CountryCodePicker
    private lateinit var tvTemplate: TextView
    /**
     * Picker code with plus followed by the national number, for example "+1" and "4155550123"
     * give "+14155550123"; it stays empty unless the parse branch in onCreate runs.
     */
    private var originalFinalNumber: String = ""
    /**
     * The unmasked number that the send action trims and passes to sendWhatsAppMsg; only the text
     * field shows the masked form.
     */
    private lateinit var mobileNumberWithCountryCode: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = this@WhatsAppComposeActivity
        myPreference = MySharedPreference.getInstance(context)
        // The stored theme has to be applied before setContentView so that the layout is inflated
        // with it.
        setTheme(myPreference.getDataInt("Theme"))
        UniversalSingletons.languageSelection(context)
        setContentView(R.layout.activity_open_smsdialog)
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps preview
        // while the preference is on.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        CheckConfig.applyStatusBarColor(this)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.white))
        toolbar.title = "Send Message"
        setSupportActionBar(toolbar)
        toolbar.navigationIcon = IconicsDrawable(context)
            .icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white).sizeDp(15)
        // The toolbar arrow goes through the dispatcher, so both it and the system back gesture
        // reach the callback below, which simply finishes the activity.
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        onBackPressedDispatcher.addCallback(
            this@WhatsAppComposeActivity,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    finish()
                }
            })
        setEntry = SetEntry().getInstance(context)
        val intent: Intent = getIntent()
        // Each extra defaults to an empty string when absent; an extra that is present but holds
        // null still yields null here, which the checks below turn into empty strings.
        from = if (intent.hasExtra("From")) intent.getStringExtra("From") else ""
        mobileNumber =
            if (intent.hasExtra("mobile_number")) intent.getStringExtra("mobile_number") else ""
        moduleName =
            if (intent.hasExtra("module_name")) intent.getStringExtra("module_name") else ""
        recordId = if (intent.hasExtra("record_id")) intent.getStringExtra("record_id") else ""
        recordName =
            if (intent.hasExtra("record_name")) intent.getStringExtra("record_name")
                .toString() else ""
        val description: String =
            if (intent.hasExtra("whatsappDescription")) intent.getStringExtra(
                "whatsappDescription"
            ).toString() else ""
        if (moduleName == null) moduleName = ""
        if (recordId == null) recordId = ""
        if (recordName == "null") recordName = ""
        if (mobileNumber == null) mobileNumber = ""
        val mobileNoDet = findViewById<EditText>(R.id.etMobileNoDetails)
        val cardTemplate = findViewById<CardView>(R.id.card_template)
        messageView = findViewById(R.id.getMessageDetails)
        countView = findViewById(R.id.sms_count)
        ccp = findViewById(R.id.ccp)
        tvTemplate = findViewById(R.id.tvTemplate)
        spinnerImage = findViewById(R.id.spinner_image)
        messageView.setText(description)
        mobileNumber = CheckConfig.getPhoneNumberVerified(mobileNumber!!)
        val countryAndNumber: HashMap<String, String> =
            getCountryCodeNumber(context, mobileNumber!!)
        // getCountryCodeNumber puts both keys into the map on the parse path and on the
        // NumberParseException path alike, so this branch runs whenever that call returns.
        if (!countryAndNumber.isEmpty() && countryAndNumber.containsKey("countryCode")) {
            val countryCode =
                if (countryAndNumber.containsKey("countryCode")) countryAndNumber["countryCode"] else "0"
            if (countryCode != null) {
                // The stored code keeps its plus sign, for example "+1"; toInt still gives 1
                // because the integer parser accepts a leading plus.
                ccp.setCountryForPhoneCode(countryCode.toInt())
            }
            originalFinalNumber =
                (if (countryAndNumber.containsKey("number")) countryAndNumber["number"] else "") ?: ""
            // The prefix comes from the picker's selection rather than from the map, so the sent
            // number uses whatever country ccp ended up on.
            originalFinalNumber = ccp.selectedCountryCodeWithPlus + originalFinalNumber
            try {
                // Masking only changes what the field shows; the length passed in is the trimmed
                // length of the full number including its plus prefix.
                mobileNoDet.setText(
                    Utils.ApplyMaskingIfConfigured(
                        context,
                        originalFinalNumber.trim { it <= ' ' }.length,
                        originalFinalNumber,
                        "MASK_PHONE_NUMBER"
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // If masking throws, the field falls back to the plain number so that something is
                // still displayed.
                mobileNoDet.setText(originalFinalNumber)
            }
            mobileNumberWithCountryCode = originalFinalNumber
        } else {
            mobileNumberWithCountryCode = mobileNumber!!
        }
        // Each tap inflates a fresh view and dialog and reassigns lv, inputSearch, txtEmpty and
        // smsTempSync; callSelectTemplateDialog dereferences all of these, so they must be set
        // before it is called.
        cardTemplate.setOnClickListener {
            val smsTemplate = LayoutInflater.from(this)
            subView1 = smsTemplate.inflate(R.layout.sms_template_list, null)
            lv = subView1!!.findViewById(R.id.list_view)
            inputSearch = subView1!!.findViewById(R.id.inputSearch)
            txtEmpty = subView1!!.findViewById(R.id.txtEmpty)
            smsTempSync = subView1!!.findViewById(R.id.sms_temp_sync)
            smsTempSync.visibility = View.VISIBLE
            builder1 = AlertDialog.Builder(this)
            builder1!!.setCustomTitle(Utils.getAlertHeaderView("Select Templates", this))
            builder1!!.setIcon(R.mipmap.ic_launcher)
            builder1!!.setView(subView1)
            // Cancel turns the dropdown arrow back to 0 degrees, undoing the 180-degree turn made
            // when the dialog opened.
            builder1!!.setNegativeButton(R.string.cancel) { dialog, which ->
                spinnerImage.animate().rotation(0f).start()
            }
            alertDialog = builder1!!.create()
            callSelectTemplateDialog()
        }
    }

    /**
     * Splits a number into "+code" and the national number. Parsing with an empty default region
     * only succeeds for international forms starting with "+". Otherwise NumberParseException is
     * thrown, and the fallback keeps the whole input as the number with a fixed "+91" code. For
     * example, "9876543210" gives countryCode "+91" and number "9876543210". Other exception types
     * are not caught here.
     */
    private fun getCountryCodeNumber(
        context: Context,
        numberWithCountryCode: String
    ): HashMap<String, String> {
        val combinedMap = HashMap<String, String>()
        try {
            val phoneUtil = PhoneNumberUtil.createInstance(context)
            val numberProto = phoneUtil.parse(numberWithCountryCode, "")
            val countryCode = numberProto.countryCode
            val nationalNumber = numberProto.nationalNumber
            // The code is stored with its plus sign, so callers that need a number must parse a
            // string that begins with "+".
            combinedMap["countryCode"] = "+$countryCode"
            combinedMap["number"] = nationalNumber.toString()
        } catch (e: NumberParseException) {
            combinedMap["countryCode"] = "+91"
            combinedMap["number"] = numberWithCountryCode
        }
        return combinedMap
    }

    /**
     * The template menu action is hidden because templates are picked through the card.
     * moduleName!! relies on onCreate having turned a null module name into an empty string.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.sms_send, menu)
        val sendMsg= menu.findItem(R.id.send_sms)
        sendMsg.setIcon(IconicsDrawable(this).icon(
            CommunityMaterial.Icon.cmd_send
        ).colorRes(R.color.white).sizeDp(18))
        menu.findItem(R.id.action_template).isVisible = false
        CheckConfig.makeYoutubeIconVisible(this,"create",moduleName!!,menu)
        return true
    }

    /**
     * The send item uses the message text as typed. Callers marked "CreateRecordAdapter" send with
     * an empty number, which selects the share flow in sendWhatsAppMsg. Every other caller needs a
     * non-blank number; trimming with it <= ' ' strips spaces and control characters from both
     * ends.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            R.id.youtube -> CheckConfig.openYoutubeActivity(this@WhatsAppComposeActivity,"create",moduleName!!)
            R.id.send_sms -> {
                val trimmedNumber = mobileNumberWithCountryCode.trim { it <= ' ' }
                val contact = messageView.text.toString()
                if (from == "CreateRecordAdapter") {
                    sendWhatsAppMsg("", contact)
                } else if (trimmedNumber.isNotEmpty()) {
                    try {
                        sendWhatsAppMsg(trimmedNumber, contact)
                    }catch (e:Exception){
                        e.printStackTrace()
                        ToastMsgCustom.ShowErrorMsg(this@WhatsAppComposeActivity, "Whatsapp App not found.")
                    }
                } else {
                    ToastMsgCustom.ShowWarningMsg(this@WhatsAppComposeActivity, getString(R.string.phone_number_not_available))
                }
            }
        }
        // Returns the superclass result instead of true for the items handled above.
        return super.onOptionsItemSelected(item)
    }


    /**
     * Does nothing unless IntentActions.checkWhatsAppPreference approves. With an empty number it
     * shares plain text through ACTION_SEND, and no log entry is created. With a number it opens a
     * send URL through ACTION_VIEW after creating the log entry. In both cases the
     * WHATSAPP_BUSINESS preference chooses the target package between the Business app and the
     * regular app.
     */
    fun sendWhatsAppMsg(mobileNo: String, msgText: String) {
        if (IntentActions.checkWhatsAppPreference(this@WhatsAppComposeActivity)) {
            if (mobileNo.isEmpty()) {
                // No number: share the text and let the user pick the chat
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    msgText
                )
                sendIntent.type = "text/plain"
                if (myPreference.getBooleanData("WHATSAPP_BUSINESS")) {
                    sendIntent.setPackage("com.whatsapp.w4b")
                } else {
                    sendIntent.setPackage("com.whatsapp")
                }
                // This launch has no local catch, unlike the numbered launches below; the activity
                // finishes right after handing off.
                startActivity(sendIntent)
                finish()
            } else {
                val intent = Intent(Intent.ACTION_VIEW)
                // NO_HISTORY keeps the launched screen out of the back stack once the user leaves
                // it, and NEW_DOCUMENT with MULTIPLE_TASK opens it as its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                try {
                    // Only the message is URL-encoded as UTF-8, with spaces becoming "+", so "Hi
                    // there" turns into "Hi+there"; the number is inserted as it is.
                    val url =
                        "https://api.whatsapp.com/send?phone=$mobileNo&text=" + URLEncoder.encode(
                            msgText,
                            "UTF-8"
                        )

                    if (myPreference.getBooleanData("WHATSAPP_BUSINESS")) {
                        intent.setPackage("com.whatsapp.w4b")
                        intent.data = Uri.parse(url)
                        try {
                            // The log entry is requested before startActivity, so it is sent even
                            // when the launch then throws and the not-installed toast is shown.
                            createEntryRecord(mobileNo, msgText)
                            startActivity(intent)
                            finish()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ToastMsgCustom.ShowErrorMsg(
                                this@WhatsAppComposeActivity,
                                "Whatsapp Business not installed."
                            )
                        }

                    } else {
                        intent.setPackage("com.whatsapp")
                        intent.data = Uri.parse(url)
                        try {
                            createEntryRecord(mobileNo, msgText)
                            startActivity(intent)
                            finish()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ToastMsgCustom.ShowErrorMsg(
                                this@WhatsAppComposeActivity,
                                "Whatsapp Messenger not installed."
                            )
                        }
                    }
                } catch (e: UnsupportedEncodingException) {
                    // Encoding failure ends with a generic error toast and the activity stays
                    // open.
                    e.printStackTrace()
                    ToastMsgCustom.ShowErrorMsg(
                        this@WhatsAppComposeActivity,
                        "Something went wrong.."
                    )
                }

            }
        }
    }


    /**
     * Logs a sent message as a "Whatsapp" entry through SetEntry's "setentry-create" call. The
     * time comes from the device clock, formatted as yyyy-MM-dd HH:mm:ss, and is passed through
     * Utility.getDateTime with that pattern in every format slot. The entry is tied to the source
     * record only when both moduleName and recordId are non-empty. A reply only has to parse as
     * JSON and nothing in it is read; errors are ignored.
     */
    private fun createEntryRecord(mobileNo: String, msgText: String) {
        val timeStamp: String =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                Date()
            )
        var dateToStore = ""
        try {
            // If parsing throws ParseException, dateToStore stays empty and the entry is sent with
            // an empty sending_date.
            val date: Date =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeStamp)
            dateToStore = Utility.getDateTime(
                this@WhatsAppComposeActivity,
                timeStamp,
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH:mm:ss",
                ""
            )
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val propertiesMap: MutableMap<String, Any> = HashMap()
        propertiesMap["name"] = recordName
        propertiesMap["direction"] = "Outbound"
        propertiesMap["sent_via"] = "User"
        propertiesMap["status"] = "Sent"
        propertiesMap["sending_date"] = dateToStore
        propertiesMap["description"] = msgText
        // The owner of the entry is the logged-in user ID stored in preferences.
        propertiesMap["assigned_user_id"] = myPreference.getData("LOGIN_USER_ID")
        propertiesMap["whatsapp_number"] = mobileNo
        // The LinkedHashMap keeps moduleName ahead of moduleId in iteration order; it is attached
        // as flex_relate only under the check below.
        val relationMap: MutableMap<String, String?> = LinkedHashMap()
        relationMap["moduleName"] = moduleName
        relationMap["moduleId"] = recordId
        if (moduleName != null && moduleName!!.isNotEmpty() && recordId != null && recordId!!.isNotEmpty()) {
            propertiesMap["flex_relate"] = relationMap
        }
        setEntry!!.setEntry(
            this@WhatsAppComposeActivity,
            "setentry-create",
            "",
            "",
            "Whatsapp", propertiesMap, ArrayList(), false,
            object : SetEntry.VolleyResponseListener {
                override fun onResponse(response: String) {
                    runOnUiThread {
                        // A non-empty reply other than "null" is only checked for parsing; a parse
                        // failure is printed and otherwise ignored.
                        if (response.isNotEmpty() && response != "null") {
                            try {

                                JSONObject(response)

                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }


                // Failures are dropped, and the WhatsApp launch in sendWhatsAppMsg goes ahead
                // regardless.
                override fun onError(message: String) {}
            })
    }

    /**
     * Fills and shows the template picker built by the card click, so alertDialog, lv,
     * inputSearch, txtEmpty and smsTempSync must already be assigned. It turns the arrow to 180
     * degrees and reloads items from the database. The title shows the count, for example 3 rows
     * give "Select Templates (3)". If the dialog is already showing, it reloads again, rebinds the
     * adapter and shows a template-updated toast. Search, row click and sync listeners are
     * attached on every call.
     */
    fun callSelectTemplateDialog() {
        spinnerImage.animate().rotation(180f).start()
        items = getEmailFromDatabase()
        if (alertDialog != null) {
            if (items != null) {
                if (items!!.isNotEmpty()) {
                    alertDialog!!.setCustomTitle(
                        Utils.getAlertHeaderView(
                            "Select Templates (" + items!!.size + ")",
                            this@WhatsAppComposeActivity
                        )
                    )
                } else {
                    alertDialog!!.setCustomTitle(
                        Utils.getAlertHeaderView(
                            "Select Templates",
                            this@WhatsAppComposeActivity
                        )
                    )
                }
            } else {
                alertDialog!!.setCustomTitle(
                    Utils.getAlertHeaderView(
                        "Select Templates",
                        this@WhatsAppComposeActivity
                    )
                )
            }
        }
        searchFilterAdapter = SearchFilterAdapter(this@WhatsAppComposeActivity, items)
        lv!!.adapter = searchFilterAdapter
        // count was just set by getEmailFromDatabase, so zero means the local table returned no
        // WhatsApp templates for this module.
        if (count == 0) {
            txtEmpty.visibility = View.VISIBLE
            lv!!.emptyView = txtEmpty
        } else {
            txtEmpty.visibility = View.GONE
        }

        // The dialog is skipped once the activity is finishing, because showing a window for a
        // finishing activity can fail.
        if(!isFinishing){
            if (!alertDialog!!.isShowing) {
                alertDialog!!.show()
            }else{
                items = getEmailFromDatabase()
                if (alertDialog != null && items!=null) {
                    if(items!!.isNotEmpty()){
                        alertDialog!!.setTitle("Select Templates (" +items!!.size+ ")")
                        alertDialog!!.setCustomTitle(Utils.getAlertHeaderView("Select Templates (" + items!!.size + ")", this@WhatsAppComposeActivity))
                    }
                }
                ToastMsgCustom.ShowSuccessMsg(
                    this@WhatsAppComposeActivity,
                    getString(R.string.template_updated)
                )
                searchFilterAdapter = SearchFilterAdapter(this@WhatsAppComposeActivity, items)
                lv!!.adapter = searchFilterAdapter
                searchFilterAdapter!!.notifyDataSetChanged()
                if (count == 0) {
                    txtEmpty.visibility = View.VISIBLE
                    lv!!.emptyView = txtEmpty
                } else {
                    txtEmpty.visibility = View.GONE
                }
            }
        }

        // The keyboard search action and the text watcher below both send the current query to the
        // adapter's filter.
        inputSearch.setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                searchFilterAdapter!!.filter.filter(inputSearch.text.toString())
                true
            } else {
                false
            }
        }


        // The clicked row is read from the adapter rather than from items. A missing title or id
        // becomes an empty string, and the id is used to fetch the full body, which replaces the
        // message text only if the request succeeds.
        lv!!.setOnItemClickListener { parent, view, position, id ->
            spinnerImage.animate().rotation(0f).start()
            alertDialog!!.dismiss()
            val mapData: MutableMap<String, String> = searchFilterAdapter!!.getItem(
                position
            )
            val templateTitle: String? =
                if (mapData.containsKey("title")) mapData["title"] else ""
            val templateId: String? = if (mapData.containsKey("id")) mapData["id"] else ""
            getSMSActualBody(
                if (templateId == null) "" else templateId,
                messageView
            )
            tvTemplate.setText(
                if (templateTitle == null) "" else templateTitle
            )
        }


        // Starts a background template sync and shows an info toast; the open list is not reloaded
        // by this handler.
        smsTempSync.setOnClickListener {
            ToastMsgCustom.ShowInfoMsg(
                this@WhatsAppComposeActivity,
                getString(R.string.Notify_completed)
            )
            Utils.SyncDataInBackgroundServices(
                this@WhatsAppComposeActivity,
                "BACKGROUND_TEMPLATES_SYNC",
                "Show"
            )
        }
        inputSearch.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                searchFilterAdapter!!.filter.filter(inputSearch.text.toString())
            }

            override fun beforeTextChanged(
                arg0: CharSequence,
                arg1: Int,
                arg2: Int,
                arg3: Int
            ) {
            }

            // Updates the title from the adapter's returnArraySize after each edit, for example
            // "Select Templates (2)", and drops the count when it is zero or there is no adapter.
            override fun afterTextChanged(arg0: Editable) {
                if (alertDialog != null) {
                    if (searchFilterAdapter != null) {
                        if (searchFilterAdapter!!.returnArraySize() > 0) {
                            alertDialog!!.setTitle("Select Templates (" + searchFilterAdapter!!.returnArraySize() + ")")
                            alertDialog!!.setCustomTitle(Utils.getAlertHeaderView("Select Templates (" + searchFilterAdapter!!.returnArraySize() + ")", this@WhatsAppComposeActivity))
                        } else {
                            alertDialog!!.setTitle("Select Templates")
                            alertDialog!!.setCustomTitle(Utils.getAlertHeaderView("Select Templates", this@WhatsAppComposeActivity))
                        }
                    } else {
                        alertDialog!!.setTitle("Select Templates")
                        alertDialog!!.setCustomTitle(Utils.getAlertHeaderView("Select Templates", this@WhatsAppComposeActivity))
                    }
                }
            }
        })
        onResume()
    }

    /**
     * Fetches one template's body through the "get-template" request for this module and record;
     * moduleName!! and recordId!! rely on onCreate's normalization. A progress dialog stays up
     * until the callback, and each reply branch and the error path dismiss it. On status 200
     * without error_message, template_details.whatsapp_description replaces the text of the given
     * EditText, and a missing key gives an empty body.
     */
    private fun getSMSActualBody(templateId: String, emailBody: EditText) {
        AlertDialogCustom.showProgressDialog(
            this@WhatsAppComposeActivity,
            "Getting template body ..."
        )
        WhatsAppSMSEmailTemplate().getInstance(this@WhatsAppComposeActivity)
            .getTemplateDescription(
                this@WhatsAppComposeActivity,
                "get-template",
                templateId,
                moduleName!!,
                recordId!!,
                "Whatsapp",
                object : WhatsAppSMSEmailTemplate.VolleyResponseListener {
                    override fun onError(message: String) {
                        runOnUiThread {
                            AlertDialogCustom.dismissDialog(this@WhatsAppComposeActivity)
                            APIErrorHandling.displayHttpErrorHandling(
                                this@WhatsAppComposeActivity,
                                message
                            )
                        }
                    }

                    override fun onResponse(response: String) {

                        // The cache is cleared on the callback thread before the reply is handled
                        // on the UI thread.
                        Background.deleteCache(this@WhatsAppComposeActivity)
                        runOnUiThread {
                            if (response.isNotEmpty() && response != "null") {
                                try {
                                    val jsonObject = JSONObject(response)
                                    // jsonObject["status"] returns the parsed value, so only a
                                    // numeric 200 matches; a string "200" or any other status
                                    // falls through to the empty-template warning.
                                    if (jsonObject["status"] == 200) {
                                        if (jsonObject.has("error_message")) {
                                            AlertDialogCustom.dismissDialog(this@WhatsAppComposeActivity)
                                            AlertDialogCustom.showDialog(
                                                this@WhatsAppComposeActivity,
                                                resources.getString(R.string.error),
                                                jsonObject.getString("error_message"),
                                                "MESSAGE_WARNING_TYPE"
                                            )
                                        } else {
                                            AlertDialogCustom.dismissDialog(this@WhatsAppComposeActivity)

                                            val htmlResponse =
                                                jsonObject.getJSONObject("template_details")
                                            var bodyHTMLString = ""
                                            bodyHTMLString =
                                                if (htmlResponse.has("whatsapp_description")) htmlResponse.getString(
                                                    "whatsapp_description"
                                                ) else ""
                                            // The description is set exactly as received, with no
                                            // HTML conversion.
                                            emailBody.setText(bodyHTMLString)

                                        }
                                    } else {
                                        // This branch and the catch below dismiss the
                                        // progress dialog before showing their message.
                                        AlertDialogCustom.dismissDialog(this@WhatsAppComposeActivity)
                                        AlertDialogCustom.showDialog(
                                            this@WhatsAppComposeActivity,
                                            resources.getString(R.string.warning),
                                            resources.getString(R.string.empty_template),
                                            "MESSAGE_WARNING_TYPE"
                                        )
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    AlertDialogCustom.dismissDialog(this@WhatsAppComposeActivity)
                                    AlertDialogCustom.showDialog(
                                        this@WhatsAppComposeActivity,
                                        getString(R.string.error),
                                        getString(R.string.catch_error),
                                        "MESSAGE_ERROR_TYPE"
                                    )
                                }
                            } else {
                                AlertDialogCustom.dismissDialog(this@WhatsAppComposeActivity)
                                AlertDialogCustom.showDialog(
                                    this@WhatsAppComposeActivity,
                                    resources.getString(R.string.error),
                                    resources.getString(R.string.empty_response),
                                    "MESSAGE_ERROR_TYPE"
                                )
                            }
                        }
                    }
                })
    }

    /**
     * Reads WhatsApp templates for moduleName from the local database and maps them into picker
     * rows: template_id becomes id, name becomes title, and whatsapp_description passed through
     * FromHtml becomes subtitle. Missing keys become empty strings. It replaces the items field
     * with the new list, sets count to the number of rows read, and returns that same list; an
     * empty table gives an empty list and a count of 0.
     */
    private fun getEmailFromDatabase(): MutableList<Map<String, String>> {
        val db = DBHandler(this@WhatsAppComposeActivity)
        items = ArrayList()
        val itemsList: List<Map<String, String>> =
            db.getAllTemplates(moduleName, "WhatsApp")
        count = itemsList.size

        if (count > 0) {
            for (i in 0 until count) {
                val mapData = itemsList[i]
                val templateId: String? =
                    if (mapData.containsKey("template_id")) mapData["template_id"] else ""
                val templateTitle: String? =
                    if (mapData.containsKey("name")) mapData["name"] else ""
                val templateBody: String? =
                    if (mapData.containsKey("whatsapp_description")) mapData["whatsapp_description"] else ""
                val templateType: String? =
                    if (mapData.containsKey("template_type")) mapData["template_type"] else ""
                val targetModal: String? =
                    if (mapData.containsKey("target_model")) mapData["target_model"] else ""
                val map: MutableMap<String, String?> = HashMap()
                map["title"] = templateTitle
                map["subtitle"] = FromHtml.getHtmlBoldUnderLine(templateBody, false, false)
                    .toString()
                map["id"] = templateId
                map["template_type"] = templateType
                map["target_model"] = targetModal
                items!!.add(map as Map<String, String>)
            }
        }
        return items!!
    }


    /**
     * Emptying items when the screen stops means the next dialog opening rebuilds the list from
     * the database.
     */
    override fun onStop() {
        super.onStop()
        if (items != null) {
            items!!.clear()
        }
    }

    /**
     * Registers a watcher that shows the message length in countView on every edit, for example
     * "Hello" shows 5; the length counts UTF-16 characters as reported by CharSequence.length.
     */
    override fun onResume() {
        super.onResume()
        messageView.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                countView.text = FromHtml.getHtmlBoldUnderLine(
                    "" + s.length,
                    false,
                    false
                )
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }
}
