package com.valneza.telecaller.Actions

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.valneza.telecaller.APIServices.GetEntry
import com.valneza.telecaller.APIServices.SendEmailAPI
import com.valneza.telecaller.APIServices.WhatsAppSMSEmailTemplate
import com.valneza.telecaller.R
import com.valneza.telecaller.adapter.SearchFilterAdapter
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.EmailCompletionView
import com.valneza.telecaller.custom.EmailTagCompletionView
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.Background
import com.valneza.telecaller.singleton.FromHtml
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBEmailList
import com.valneza.telecaller.sqlitedb.DBHandler
import com.valneza.telecaller.util.Utils
import com.google.android.material.snackbar.Snackbar
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsTextView
import com.tokenautocomplete.FilteredArrayAdapter
import com.tokenautocomplete.TokenCompleteTextView
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Writes and sends an e-mail through send-email. "Type" picks the mode: CREATE_RECORD (new mail,
 * optionally to a tag with compose_type "Tag"), EDIT_RECORD (an existing mail opened again),
 * Reply, Reply All or Forward (record_id is the original mail, loaded with getentry-detail).
 */
class EmailComposeActivity : AppCompatActivity() {

    private lateinit var myPreference: MySharedPreference
    private lateinit var spinnerFrom: Spinner
    private lateinit var completionTo: EmailCompletionView
    private lateinit var completionCc: EmailCompletionView
    private lateinit var completionBcc: EmailCompletionView
    private lateinit var completionTag: EmailTagCompletionView
    private lateinit var subjectView: EditText
    private lateinit var bodyView: EditText
    private lateinit var txtRelated: TextView
    private lateinit var txtSchedule: TextView

    private var lv: ListView? = null
    private var txtEmpty: TextView? = null
    private var inputSearch: EditText? = null
    private var alertDialog: AlertDialog? = null
    private var searchFilterAdapter: SearchFilterAdapter? = null
    private var items: List<Map<String, String?>> = arrayListOf()
    /**
     * Holds the number of templates last read by eMailTemplateFromDatabase, which decides whether
     * the empty view shows.
     */
    private var count = 0

    private var type = ""
    private var moduleName = ""
    private var parentId = ""
    private var relatedName = ""
    private var emailId = ""
    private var composeType = ""
    private var massIds = ""
    private var fromEmail = ""
    private var scheduleTime = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myPreference = MySharedPreference.getInstance(this)
        // The theme is set before setContentView, so the layout inflates with it.
        setTheme(myPreference.getDataInt("Theme"))
        UniversalSingletons.languageSelection(this)
        setContentView(R.layout.activity_email_compose)

        // When configured, FLAG_SECURE keeps this screen out of screenshots and the recent-apps
        // preview.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        CheckConfig.applyStatusBarColor(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        toolbar.title = getString(R.string.compose_email_title)
        setSupportActionBar(toolbar)
        toolbar.navigationIcon = IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white).sizeDp(15)
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back finishes with finishAfterTransition so any shared-element return transition
                // can play.
                finishAfterTransition()
            }
        })

        spinnerFrom = findViewById(R.id.spinner_from)
        completionTo = findViewById(R.id.autoCompleteTo)
        completionCc = findViewById(R.id.autoCompleteCc)
        completionBcc = findViewById(R.id.autoCompleteBcc)
        completionTag = findViewById(R.id.autoCompleteTag)
        subjectView = findViewById(R.id.email_subject)
        bodyView = findViewById(R.id.email_body)
        txtRelated = findViewById(R.id.txt_related)
        txtSchedule = findViewById(R.id.txt_schedule)
        val txtMassCount = findViewById<TextView>(R.id.txt_mass_count)
        val addTemplate = findViewById<IconicsTextView>(R.id.add_template)

        // Suggestions come from the synced e-mail list; typed text becomes a token once it holds
        // an address.
        val suggestions = DBEmailList.getInstance(this).getEmailList(this, "")
        for (view in listOf(completionTo, completionCc, completionBcc)) {
            Utils.generalizeFont(view, this)
            // A comma, semicolon or space ends the address being typed.
            view.setSplitChar(charArrayOf(',', ';', ' '))
            view.allowDuplicates(false)
            view.setAdapter(recipientAdapter(suggestions))
            view.setTokenListener(object : TokenCompleteTextView.TokenListener<HashMap<String, String>> {
                override fun onTokenAdded(token: HashMap<String, String>) {
                    // A token with no fields is dropped as soon as it is added.
                    if (token.isEmpty()) view.removeObject(token)
                }

                override fun onTokenRemoved(token: HashMap<String, String>) {}
            })
        }
        completionTo.setPrefix(getString(R.string.compose_email_to))
        completionCc.setPrefix(getString(R.string.compose_email_cc))
        completionBcc.setPrefix(getString(R.string.compose_email_bcc))

        // Type falls back to CREATE_TYPE and then to CREATE_RECORD when the extras are absent,
        // empty or "null".
        type = extra("Type").ifEmpty { extra("CREATE_TYPE") }.ifEmpty { "CREATE_RECORD" }
        composeType = extra("compose_type")
        massIds = extra("mass_ids")
        fromEmail = extra("from_email")
        var subject = extra("name")
        when (type) {
            "Reply", "Reply All", "Forward" -> emailId = extra("record_id")
            "EDIT_RECORD" -> {
                // Opened from the e-mail detail (record_id is the mail, parent the related record)
                // or from the generic detail screen (parent_id is the mail, field_text its subject).
                if (extra("record_id").isNotEmpty()) {
                    emailId = extra("record_id")
                    setRelated(extra("module_name"), extra("parent_id"), extra("field_text"))
                } else {
                    emailId = extra("parent_id")
                    subject = extra("field_text")
                }
            }
            else -> setRelated(extra("module_name"), extra("parent_id").ifEmpty { extra("record_id") }, extra("field_text"))
        }
        // An Email module is never kept as the related record, so the related row is hidden and
        // module and parent are cleared.
        if (moduleName == "Email") setRelated("", "", "")

        addAddresses(completionTo, extra("to_email"))
        addAddresses(completionCc, extra("cc"))
        addAddresses(completionBcc, extra("bcc"))
        subjectView.setText(subject)
        // description arrives as HTML and is shown as styled text.
        bodyView.setText(FromHtml.getHtmlBoldUnderLine(extra("description"), false, false))

        when (composeType) {
            "Tag" -> {
                completionTag.visibility = View.VISIBLE
                completionTo.visibility = View.GONE
                completionTag.setPrefix(getString(R.string.compose_email_tag))
                // email_tag is comma-separated and blank parts are skipped. A tag not found
                // locally gets an empty id, which sendEmail leaves out of tag_ids.
                for (tag in extra("email_tag").split(",").map { it.trim() }.filter { it.isNotEmpty() }) {
                    val map = HashMap<String, String>()
                    map["name"] = tag
                    map["id"] = DBEmailList.getInstance(this).getEmailTag(tag).firstOrNull()?.get("id") ?: ""
                    completionTag.addObject(map)
                }
            }
            "Mass" -> {
                completionTo.visibility = View.GONE
                txtMassCount.visibility = View.VISIBLE
                // The count is the number of comma parts: "12,15,20" gives 3, and an empty
                // mass_ids still gives 1.
                txtMassCount.text = getString(R.string.record_selected, massIds.split(",").size)
            }
        }
        setFromSpinner()

        addTemplate.setOnClickListener {
            val dialogView: View = LayoutInflater.from(this).inflate(R.layout.sms_template_list, null)
            lv = dialogView.findViewById(R.id.list_view)
            txtEmpty = dialogView.findViewById(R.id.txtEmpty)
            inputSearch = dialogView.findViewById(R.id.inputSearch)
            val templateSync: ImageView = dialogView.findViewById(R.id.sms_temp_sync)
            templateSync.visibility = View.VISIBLE
            templateSync.setOnClickListener {
                ToastMsgCustom.ShowInfoMsg(this, getString(R.string.Notify_completed))
                Utils.SyncDataInBackgroundServices(this, "BACKGROUND_TEMPLATES_SYNC", "Show")
            }
            alertDialog = AlertDialog.Builder(this).setView(dialogView).create()
            alertDialog?.setCustomTitle(Utils.getAlertHeaderView(getString(R.string.compose_email_select_template), this))
            openEMailTemplatesDialog()
        }

        txtSchedule.setOnClickListener { pickScheduleTime() }

        // The mail is loaded only after the extras are applied, so fillFromEmail can keep what
        // they set and fill only what is empty.
        if (emailId.isNotEmpty()) loadEmail()
    }

    private fun extra(key: String): String {
        // An extra holding the literal text "null" is treated as missing.
        val value = intent.getCharSequenceExtra(key)?.toString() ?: ""
        return if (value == "null") "" else value
    }

    private fun setRelated(module: String, id: String, name: String) {
        moduleName = module
        parentId = id
        relatedName = name
        // The related row shows only when both module and id are set. Its label falls back to the
        // module when name is empty.
        txtRelated.visibility = if (module.isNotEmpty() && id.isNotEmpty()) View.VISIBLE else View.GONE
        txtRelated.text = getString(R.string.compose_email_related, name.ifEmpty { module })
    }

    private fun recipientAdapter(list: ArrayList<HashMap<String, String>>): FilteredArrayAdapter<HashMap<String, String>> =
        object : FilteredArrayAdapter<HashMap<String, String>>(this, android.R.layout.simple_list_item_1, list) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                val map = getItem(position)
                view.text = getString(R.string.compose_email_suggestion, map?.get("name") ?: "", map?.get("email_address") ?: "")
                return view
            }

            // Matching is a case-insensitive prefix on the name or the real address; the masked
            // display address is not matched.
            override fun keepObject(obj: HashMap<String, String>, mask: String): Boolean {
                val lower = mask.lowercase(Locale.getDefault())
                return (obj["name"] ?: "").lowercase(Locale.getDefault()).startsWith(lower) ||
                        (obj["original_email_address"] ?: "").lowercase(Locale.getDefault()).startsWith(lower)
            }
        }

    private fun addAddresses(view: EmailCompletionView, addresses: String) {
        for (address in addresses.split(",", ";").map { it.trim() }.filter { it.isNotEmpty() }) {
            val map = HashMap<String, String>()
            map["original_email_address"] = address
            try {
                // email_address is what the chip shows and may be masked. original_email_address
                // keeps the real one. If masking throws or returns null, the raw address is shown.
                map["email_address"] = Utils.ApplyMaskingIfConfigured(this, address.length, address, "MASK_EMAIL_ADDRESS")!!
            } catch (e: Exception) {
                map["email_address"] = address
            }
            view.addObject(map)
        }
    }

    private fun addresses(view: EmailCompletionView): String =
        view.objects.mapNotNull { it["original_email_address"] ?: it["email_address"] }
            .filter { it.isNotEmpty() }.joinToString(",")

    /** The sender list is the configured from addresses, else the mail's own or the user's address. */
    private fun setFromSpinner() {
        val senders = ArrayList<String>()
        try {
            // The from_email preference holds a JSON array of addresses. If it is missing or
            // malformed, the list starts empty.
            val configured = JSONArray(myPreference.getData("from_email"))
            for (i in 0 until configured.length()) senders.add(configured.getString(i))
        } catch (e: Exception) {
            // no configured senders
        }
        // The mail's own sender is put first when it is not already configured.
        if (fromEmail.isNotEmpty() && !senders.contains(fromEmail)) senders.add(0, fromEmail)
        if (senders.isEmpty()) senders.add(myPreference.getData("LOGIN_EMAIL"))
        spinnerFrom.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, senders)
        // indexOf gives -1 when fromEmail is empty or absent, which selects the first sender.
        spinnerFrom.setSelection(senders.indexOf(fromEmail).coerceAtLeast(0))
    }

    /** Fills the form from the mail in emailId: who to answer, the quoted text and its related record. */
    private fun loadEmail() {
        val fields: MutableList<String> = mutableListOf("id", "name", "description", "from_email", "to_email", "cc", "bcc",
            "tag_emails", "email_date", "link_module", "link_id", "related_name", "compose_type", "mass_id")
        AlertDialogCustom.showProgressDialog(this, getString(R.string.please_wait))
        GetEntry().getInstance(this).getEntry(this, "Email", emailId, fields, ArrayList(), object : GetEntry.VolleyResponseListener {
            override fun onError(message: String) {
                runOnUiThread {
                    AlertDialogCustom.dismissDialog(this@EmailComposeActivity)
                    APIErrorHandling.displayHttpErrorHandling(this@EmailComposeActivity, message ?: "")
                }
            }

            override fun onResponse(response: String) {
                runOnUiThread {
                    AlertDialogCustom.dismissDialog(this@EmailComposeActivity)
                    try {
                        val jsonObject = JSONObject(response ?: "")
                        // Success needs status to parse as the number 200 and no error_message key
                        // at all.
                        if (jsonObject["status"] == 200 && !jsonObject.has("error_message")) {
                            val values = jsonObject.getJSONObject("entry_list").getJSONObject("name_value_list")
                            val mail = HashMap<String, String>()
                            for (key in values.keys()) {
                                // A field may be an object with a "value" or a plain value. Both
                                // are read, and "null" becomes "".
                                val value = values.optJSONObject(key)?.optString("value") ?: values.optString(key)
                                mail[key] = if (value == "null") "" else value
                            }
                            fillFromEmail(mail)
                        } else if (jsonObject.has("error_message")) {
                            AlertDialogCustom.showDialog(this@EmailComposeActivity, getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE")
                        } else {
                            APIErrorHandling.handleAPIResponseWithout200StatusCode(this@EmailComposeActivity, jsonObject)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        AlertDialogCustom.showDialog(this@EmailComposeActivity, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE")
                    }
                }
            }
        })
    }

    private fun fillFromEmail(mail: HashMap<String, String>) {
        val original = mail["description"] ?: ""
        // The mail's own related record is used only when the intent gave none.
        if (moduleName.isEmpty()) setRelated(mail["link_module"] ?: "", mail["link_id"] ?: "", mail["related_name"] ?: "")
        if (subjectView.text.isEmpty()) subjectView.setText(mail["name"] ?: "")
        // For an edit, only fields still empty after the extras are filled. A sender found only in
        // the mail rebuilds the spinner so it can be selected.
        if (type == "EDIT_RECORD") {
            if (completionTo.objects.isEmpty()) addAddresses(completionTo, mail["to_email"] ?: "")
            if (completionCc.objects.isEmpty()) addAddresses(completionCc, mail["cc"] ?: "")
            if (completionBcc.objects.isEmpty()) addAddresses(completionBcc, mail["bcc"] ?: "")
            if (bodyView.text.isEmpty()) bodyView.setText(FromHtml.getHtmlBoldUnderLine(original, false, false))
            if (fromEmail.isEmpty() && !mail["from_email"].isNullOrEmpty()) {
                fromEmail = mail["from_email"]!!
                setFromSpinner()
            }
            return
        }
        // Reply, Reply All and Forward are new mails that quote the original one.
        composeType = ""
        completionTo.visibility = View.VISIBLE
        completionTag.visibility = View.GONE
        findViewById<TextView>(R.id.txt_mass_count).visibility = View.GONE
        val from = mail["from_email"] ?: ""
        // Forward leaves To empty; Reply and Reply All address the original sender.
        if (type != "Forward") {
            addAddresses(completionTo, from)
        }
        if (type == "Reply All") {
            val own = spinnerFrom.selectedItem?.toString() ?: ""
            // Reply All adds the original To list without the selected sender and the original
            // sender (case-insensitive) and copies Cc; Bcc is never copied.
            addAddresses(completionTo, (mail["to_email"] ?: "").split(",").map { it.trim() }
                .filter { it.isNotEmpty() && !it.equals(own, true) && !it.equals(from, true) }.joinToString(","))
            addAddresses(completionCc, mail["cc"] ?: "")
        }
        val header = getString(R.string.compose_email_quote, mail["email_date"] ?: "", from)
        // Two breaks leave room above a header line and the original text in a blockquote.
        bodyView.setText(FromHtml.getHtmlBoldUnderLine("<br><br>$header<br><blockquote>$original</blockquote>", false, false))
    }

    /** Opens (or, after a template sync, refreshes) the e-mail template picker. */
    fun openEMailTemplatesDialog() {
        items = eMailTemplateFromDatabase
        // With templates the title carries their count, e.g. "Select template (4)".
        val title = if (items.isNotEmpty()) getString(R.string.compose_email_select_template) + " (" + items.size + ")"
        else getString(R.string.compose_email_select_template)
        alertDialog?.setCustomTitle(Utils.getAlertHeaderView(title, this))
        searchFilterAdapter = SearchFilterAdapter(this, items)
        lv?.adapter = searchFilterAdapter
        // count is set by the eMailTemplateFromDatabase getter, so this check must come after
        // items is assigned.
        if (count == 0) {
            txtEmpty?.visibility = View.VISIBLE
            lv?.emptyView = txtEmpty
        } else {
            txtEmpty?.visibility = View.GONE
        }
        // When the dialog is already open, as after a template sync, the list is refreshed in
        // place and a toast is shown instead.
        if (!isFinishing && alertDialog != null) {
            if (alertDialog?.isShowing == true) {
                ToastMsgCustom.ShowSuccessMsg(this, getString(R.string.template_updated))
            } else {
                alertDialog?.show()
            }
        }
        lv?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            alertDialog?.dismiss()
            getEmailTemplateBody(searchFilterAdapter?.getItem(position)?.get("id") ?: "")
        }
        inputSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                searchFilterAdapter?.filter?.filter(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    private val eMailTemplateFromDatabase: List<Map<String, String?>>
        get() {
            val list = ArrayList<Map<String, String?>>()
            // Only EMAIL templates for the current related module are listed.
            val templates = DBHandler(this).getAllTemplates(moduleName, "EMAIL")
            count = templates.size
            for (tmp in templates) {
                val map = HashMap<String, String?>()
                map["title"] = tmp["name"] ?: ""
                map["subtitle"] = FromHtml.getHtmlBoldUnderLine(tmp["email_template_subject"] ?: "", false, false).toString()
                map["id"] = tmp["template_id"] ?: ""
                map["template_type"] = tmp["template_type"] ?: ""
                map["target_model"] = tmp["target_model"] ?: ""
                list.add(map)
            }
            return list
        }

    private fun getEmailTemplateBody(templateId: String) {
        AlertDialogCustom.showProgressDialog(this, getString(R.string.please_wait))
        // The template is requested together with the related module and record id.
        WhatsAppSMSEmailTemplate().getInstance(this).getTemplateDescription(this, "get-template", templateId, moduleName, parentId, "Email",
            object : WhatsAppSMSEmailTemplate.VolleyResponseListener {
                override fun onError(message: String) {
                    runOnUiThread {
                        AlertDialogCustom.dismissDialog(this@EmailComposeActivity)
                        APIErrorHandling.displayHttpErrorHandling(this@EmailComposeActivity, message ?: "")
                    }
                }

                override fun onResponse(response: String) {
                    Background.deleteCache(this@EmailComposeActivity)
                    runOnUiThread {
                        AlertDialogCustom.dismissDialog(this@EmailComposeActivity)
                        try {
                            val jsonData = JSONObject(response ?: "")
                            // A 200 carrying error_message is shown as an error, and a plain 200
                            // applies the template. Any other status is treated as an empty
                            // template.
                            if (jsonData["status"] == 200 && jsonData.has("error_message")) {
                                AlertDialogCustom.showDialog(this@EmailComposeActivity, getString(R.string.error), jsonData.getString("error_message"), "MESSAGE_WARNING_TYPE")
                            } else if (jsonData["status"] == 200) {
                                val details = jsonData.getJSONObject("template_details")
                                // The subject is replaced only when the template has one; the body
                                // is always replaced.
                                if (details.optString("subject").isNotEmpty()) subjectView.setText(details.optString("subject"))
                                bodyView.setText(FromHtml.getHtmlBoldUnderLine(details.optString("description"), false, false))
                            } else {
                                AlertDialogCustom.showDialog(this@EmailComposeActivity, getString(R.string.warning), getString(R.string.empty_template), "MESSAGE_WARNING_TYPE")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            AlertDialogCustom.showDialog(this@EmailComposeActivity, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE")
                        }
                    }
                }
            })
    }

    /** Picks a local date and time; the mail is then sent with it as schedule_time (UTC). */
    private fun pickScheduleTime() {
        val now = Calendar.getInstance()
        DatePickerDialog(this, { _, year, month, day ->
            TimePickerDialog(this, { _, hour, minute ->
                val picked = Calendar.getInstance()
                // Seconds are zeroed; month is 0-based, as the date picker gives it.
                picked.set(year, month, day, hour, minute, 0)
                // A time now or in the past is refused, and any earlier schedule is kept.
                if (picked.timeInMillis <= System.currentTimeMillis()) {
                    ToastMsgCustom.ShowWarningMsg(this, getString(R.string.compose_email_schedule_past))
                    return@TimePickerDialog
                }
                // The local pick is sent in UTC: 10:30 local at UTC+05:30 becomes "… 05:00:00".
                val utc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                utc.timeZone = TimeZone.getTimeZone("UTC")
                scheduleTime = utc.format(picked.time)
                txtSchedule.text = getString(R.string.compose_email_scheduled_at,
                    SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault()).format(picked.time))
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show()
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.sms_send, menu)
        menu.findItem(R.id.send_sms).icon = IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_send).colorRes(R.color.white).sizeDp(18)
        CheckConfig.makeYoutubeIconVisible(this, "create", "Email", menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.send_sms -> sendEmail()
            R.id.youtube -> CheckConfig.openYoutubeActivity(this, "create", "Email")
        }
        return super.onOptionsItemSelected(item)
    }

    private fun sendEmail() {
        val to = addresses(completionTo)
        val tags = completionTag.objects.mapNotNull { it["name"] }.filter { it.isNotEmpty() }
        val content = findViewById<View>(android.R.id.content)
        // Checks run in order. A Tag mail needs a tag, a Mass mail needs no To address, and any
        // other mail needs one. A subject is needed in every case.
        when {
            composeType == "Tag" && tags.isEmpty() -> {
                Snackbar.make(content, getString(R.string.compose_email_no_recipient), Snackbar.LENGTH_LONG).show(); return
            }
            composeType != "Tag" && composeType != "Mass" && to.isEmpty() -> {
                Snackbar.make(content, getString(R.string.compose_email_no_recipient), Snackbar.LENGTH_LONG).show(); return
            }
            subjectView.text.toString().trim().isEmpty() -> {
                subjectView.error = getString(R.string.compose_email_no_subject); return
            }
        }
        val params = LinkedHashMap<String, Any?>()
        // Reply, Reply All and Forward keep their own type even when a schedule is set;
        // schedule_time is still sent.
        params["mail_type"] = when {
            type == "Reply" || type == "Reply All" || type == "Forward" -> type
            scheduleTime.isNotEmpty() -> "Schedule"
            else -> "Send"
        }
        params["user_id"] = myPreference.getData("LOGIN_USER_ID")
        params["from_email"] = spinnerFrom.selectedItem?.toString() ?: ""
        params["to_email"] = to
        params["cc"] = addresses(completionCc)
        params["bcc"] = addresses(completionBcc)
        params["subject"] = subjectView.text.toString().trim()
        // Html.toHtml turns the styled body back into HTML for the server.
        params["description"] = Html.toHtml(bodyView.text)
        params["module_name"] = moduleName
        // record_id is the related record, while email_id is the mail being edited or answered.
        params["record_id"] = parentId
        params["compose_type"] = composeType
        params["tag_emails"] = tags.joinToString(",")
        params["tag_ids"] = completionTag.objects.mapNotNull { it["id"] }.filter { it.isNotEmpty() }.joinToString(",")
        params["mass_id"] = massIds
        params["email_id"] = emailId
        params["schedule_time"] = scheduleTime

        AlertDialogCustom.showProgressDialog(this, getString(R.string.compose_email_sending))
        // The listener runs on an OkHttp thread, so all UI work is posted with runOnUiThread.
        SendEmailAPI().getInstance(this).getSendEmailAPI(this, params, object : SendEmailAPI.VolleyResponseListener {
            override fun onError(message: String) {
                runOnUiThread {
                    AlertDialogCustom.dismissDialog(this@EmailComposeActivity)
                    APIErrorHandling.displayHttpErrorHandling(this@EmailComposeActivity, message)
                }
            }

            override fun onResponse(response: String) {
                Background.deleteCache(this@EmailComposeActivity)
                runOnUiThread {
                    AlertDialogCustom.dismissDialog(this@EmailComposeActivity)
                    try {
                        val jsonObject = JSONObject(response)
                        if (jsonObject["status"] == 200) {
                            // An empty error_message counts as success.
                            if (jsonObject.has("error_message") && jsonObject.getString("error_message").isNotEmpty()) {
                                AlertDialogCustom.showDialog(this@EmailComposeActivity, getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE")
                            } else {
                                // A server message is preferred; otherwise the sent or scheduled
                                // text is chosen by whether a schedule time is set.
                                ToastMsgCustom.ShowSuccessMsg(this@EmailComposeActivity, jsonObject.optString("message").ifEmpty {
                                    getString(if (scheduleTime.isEmpty()) R.string.compose_email_sent else R.string.compose_email_scheduled)
                                })
                                // The screen closes only on success; on any error the form stays
                                // filled.
                                finish()
                            }
                        } else {
                            APIErrorHandling.handleAPIResponseWithout200StatusCode(this@EmailComposeActivity, jsonObject)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        AlertDialogCustom.showDialog(this@EmailComposeActivity, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE")
                    }
                }
            }
        })
    }

    companion object {
        /** Sizes a ListView to all of its rows so it shows in full inside a scrolling form. */
        @JvmStatic
        fun setListViewHeightBasedOnChildren(listView: ListView) {
            Utils.setListViewHeightBasedOnChildren(listView)
        }
    }
}
