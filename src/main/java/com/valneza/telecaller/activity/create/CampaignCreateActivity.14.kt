package com.valneza.telecaller.activity.create

import android.app.AlertDialog
import android.graphics.Typeface
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.valneza.telecaller.APIServices.WhatsAppSMSEmailTemplate
import com.valneza.telecaller.R
import com.valneza.telecaller.adapter.AttachmentListAdapter
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.sqlitedb.DBHandler
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.mikepenz.iconics.view.IconicsTextView
import kotlinx.coroutines.launch
import org.json.JSONObject

class CampaignCreateActivity : AppCompatActivity() {

    private val selected: String
    private val unSelected: String
    /**
     * Marks a channel view that cannot be used; it is stored in the R.id.record_id tag whenever
     * the view is disabled.
     */
    private val errorTemplate: String

    /**
     * Attachment rows for the template shown in the preview. showBottomSheet clears it and
     * attachmentDataFromAPI refills it, so the attachment button lists whatever the last response
     * held.
     */
    private var attachmentMap: ArrayList<HashMap<String, String>>
    private lateinit var dbHandler: DBHandler

    /**
     * Builds the preview sheet with WhatsApp, SMS and Email tabs and opens it on the first channel
     * that has text, falling back to Email.
     */
    private fun showBottomSheet(selectedTempId: String) {

        var templateMap: Map<String, String> = emptyMap()

        // The lookup runs in a coroutine, so the reads of templateMap below can still see the
        // empty map. In that case all three descriptions stay "No Template Available" and the
        // subject stays empty.
        lifecycleScope.launch {
            attachmentMap.clear()
            templateMap = dbHandler.getTemplateBasedID(selectedTempId)
        }

        val bottomSheetView: View = layoutInflater.inflate(R.layout.template_preview, null)
        val bottomSheetDialog = BottomSheetDialog(this, R.style.DialogStyle)
        bottomSheetDialog.setContentView(bottomSheetView)
        val mBehavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(bottomSheetView.parent as View)
        mBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        val tabPreview = bottomSheetView.findViewById<TabLayout>(R.id.tab_preview)

        var waDescription = "No Template Available"
        var emailDescription: String? = "No Template Available"
        var smsDescription: String? = "No Template Available"
        var emailTemplateSubject = ""

        bottomSheetView.findViewById<IconicsTextView>(R.id.close).setOnClickListener {
            bottomSheetDialog.dismiss()
        }

        if (templateMap.containsKey("whatsapp_description")) waDescription =
            templateMap["whatsapp_description"].toString()

        if (templateMap.containsKey("email_description")) emailDescription =
            templateMap["email_description"]

        if (templateMap.containsKey("sms_description")) smsDescription = templateMap["sms_description"]

        if (templateMap.containsKey("email_template_subject")) emailTemplateSubject =
            templateMap["email_template_subject"].toString()

        // Loads the email template attachments for the preview
        lifecycleScope.launch {
            // Attachments are fetched only when the template has an email subject. With an empty
            // subject, attachmentMap keeps the state left after the clear above.
            if (emailTemplateSubject.isNotEmpty()) attachmentDataFromAPI(selectedTempId)
        }

        val wa_tab = tabPreview.newTab()
        wa_tab.text = resources.getString(R.string.whatsapp)
        tabPreview.addTab(wa_tab)
        val sms_tab = tabPreview.newTab()
        sms_tab.text = resources.getString(R.string.sms)
        tabPreview.addTab(sms_tab)
        val email_tab = tabPreview.newTab()
        email_tab.text = resources.getString(R.string.email)
        tabPreview.addTab(email_tab)

        // The "No Template Available" placeholder counts as no content, so the sheet moves on to
        // the next channel.
        if (waDescription != "No Template Available" && waDescription.isNotEmpty()) {
            tabPreview.getTabAt(0)?.select()
            updatePreview(bottomSheetView, waDescription, wa_tab.text.toString(), emailTemplateSubject)
        } else if (smsDescription != null && smsDescription != "No Template Available" && smsDescription.isNotEmpty()) {
            tabPreview.getTabAt(1)?.select()
            updatePreview(bottomSheetView, smsDescription, sms_tab.text.toString(), emailTemplateSubject)
        } else {
            // Email is the fallback even when it has no content; updatePreview then shows the
            // placeholder in the WebView.
            tabPreview.getTabAt(2)?.select()
            updatePreview(bottomSheetView, emailDescription.toString(), email_tab.text.toString(), emailTemplateSubject)
        }
        tabPreview.invalidate()

        tabPreview.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // These compare against fixed English labels, while the tabs take their text from
                // string resources. A tab whose resource text differs from the label leaves the
                // preview unchanged when selected.
                if (tab.text == "WhatsApp") {
                    updatePreview(bottomSheetView, waDescription, wa_tab.text.toString(), emailTemplateSubject)
                } else if (tab.text == "Email") {
                    updatePreview(bottomSheetView, emailDescription.toString(), email_tab.text.toString(), emailTemplateSubject)
                } else if (tab.text == "SMS") {
                    updatePreview(bottomSheetView, smsDescription.toString(), sms_tab.text.toString(), emailTemplateSubject)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        bottomSheetDialog.show()
    }

    /**
     * Shows the description for one channel. selectedTab must equal one of the whatsapp, sms or
     * email string resources; any other value leaves only the WhatsApp-formatted text visible.
     */
    private fun updatePreview(
        bottomSheetView: View,
        description: String,
        selectedTab: String,
        emailTemplateSubject: String
    ) {
        val webView = bottomSheetView.findViewById<WebView>(R.id.wv_body)
        val wpPreview = bottomSheetView.findViewById<TextView>(R.id.title)
        val subject = bottomSheetView.findViewById<TextView>(R.id.subject)
        val subLine = bottomSheetView.findViewById<View>(R.id.subject_line)
        val subAlert = bottomSheetView.findViewById<RelativeLayout>(R.id.subject_alert)
        val attachment = bottomSheetView.findViewById<Button>(R.id.attachment)

        // Reads attachmentMap when clicked, not when set up, so attachments that arrive after the
        // sheet opens still show.
        attachment.setOnClickListener {
            if (attachmentMap.size > 0) alertdialogForAttachmentList(attachmentMap) else ToastMsgCustom.ShowWarningMsg(
                this@CampaignCreateActivity,
                "No Attachment Found"
            )
        }

        wpPreview.visibility = View.VISIBLE
        webView.visibility = View.GONE
        subject.visibility = View.GONE
        // A WhatsApp-formatted default is set first so the text view holds content whatever branch
        // follows.
        var formattedDescription = whatsappMessageFormatter(description)
        if (formattedDescription.isEmpty()) formattedDescription = "No Template Available"
        wpPreview.text = Html.fromHtml(formattedDescription, Html.FROM_HTML_MODE_LEGACY)

        if (selectedTab == resources.getString(R.string.whatsapp)) {

            wpPreview.visibility = View.VISIBLE
            webView.visibility = View.GONE
            attachment.visibility = View.GONE
            subject.visibility = View.GONE
            subLine.visibility = View.GONE
            subAlert.visibility = View.GONE
            wpPreview.text = Html.fromHtml(formattedDescription, Html.FROM_HTML_MODE_LEGACY)

        } else if (selectedTab == resources.getString(R.string.sms)) {

            wpPreview.visibility = View.VISIBLE
            webView.visibility = View.GONE
            attachment.visibility = View.GONE
            subject.visibility = View.GONE
            subLine.visibility = View.GONE
            subAlert.visibility = View.GONE
            // The SMS text is shown as is. WhatsApp markers such as *bold* appear literally.
            wpPreview.text = description
            if (wpPreview.text.toString().isEmpty()) wpPreview.text = "No Template Available"

        } else if (selectedTab == resources.getString(R.string.email)) {

            wpPreview.visibility = View.GONE
            webView.visibility = View.VISIBLE
            // The text "null" is treated like an empty description. It can come from
            // String.toString on a null email description.
            webView.loadData(
                if (description == "null" || description.isEmpty()) "No Template Available" else description,
                "text/html; charset=utf-8",
                "utf-8"
            )

            // The subject, divider and attachment button show only when there is a real email
            // body. An empty subject instead shows "No Subject Available" and the subject alert.
            if (description != "null" && description.isNotEmpty()) {
                subject.visibility = View.VISIBLE
                subLine.visibility = View.VISIBLE
                attachment.visibility = View.VISIBLE
                subAlert.visibility = View.GONE
                val subText = SpannableStringBuilder()
                val span = SpannableStringBuilder("Subject ")
                val bss = StyleSpan(Typeface.BOLD)
                // Only "Subject " is bold; the subject text is appended after a line break without
                // the style.
                span.setSpan(bss, 0, span.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                var subj = SpannableStringBuilder(emailTemplateSubject)
                if (subj.isEmpty()) {
                    subj = SpannableStringBuilder("No Subject Available")
                    subAlert.visibility = View.VISIBLE
                }
                subText.append(span).append(SpannableStringBuilder("\n")).append(subj)
                subject.text = subText
            }

        }
    }

    /**
     * Lists the given attachments in a plain dialog.
     */
    private fun alertdialogForAttachmentList(attachmentMap: ArrayList<HashMap<String, String>>) {


        val alertDialog = AlertDialog.Builder(this)
        val convertView = layoutInflater.inflate(R.layout.listview, null)

        alertDialog.setView(convertView)
        alertDialog.setTitle("Attachments List")

        val listView = convertView.findViewById<ListView>(R.id.list_view)
        val attachListAdapter = AttachmentListAdapter(this, attachmentMap, "", listView)
        listView.setAdapter(attachListAdapter)
        attachListAdapter.notifyDataSetChanged()

        alertDialog.create().show()

    }

    // Loads the attachments of an email template into attachmentMap
    fun attachmentDataFromAPI(templateId: String) {

        WhatsAppSMSEmailTemplate()
            .getInstance(this)
            .getTemplateDescription(this,
                "getemailtemplate-list", templateId, "", "",
                "", object : WhatsAppSMSEmailTemplate.VolleyResponseListener {
                    override fun onResponse(response: String) {
                        if (response.isNotEmpty() && response != "null") {
                            try {
                                // Parse the JSON response
                                val templateResponse = JSONObject(response)

                                // Extract relevant fields
                                val status = templateResponse["status"]

                                // The status is compared as a boxed value, so it matches only when
                                // the JSON holds the integer 200. The string "200" does not match.
                                if (status == 200) {
                                    if (templateResponse.has("error_message")) {
                                        AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
                                        AlertDialogCustom.showDialog(
                                            this@CampaignCreateActivity,
                                            resources.getString(R.string.error),
                                            templateResponse.getString("error_message"),
                                            "MESSAGE_WARNING_TYPE"
                                        )
                                    } else {
                                        AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
                                        val templateDetails = templateResponse.getJSONObject("template_details")
                                        val attachmentDetailsList = templateDetails.getJSONArray("attachments")
                                        if (attachmentDetailsList.length() > 0) {
                                            // Cleared only once the new list is non-empty, so a
                                            // failed or empty response does not wipe rows already
                                            // loaded.
                                            attachmentMap.clear()

                                            for (i in 0 until attachmentDetailsList.length()) {
                                                val attachmentJsonObject = attachmentDetailsList.getJSONObject(i)
                                                val fileName = attachmentJsonObject.getString("fileName")
                                                val fileId = attachmentJsonObject.getString("fileId")

                                                val map = HashMap<String, String>()
                                                map["from"] = "template"
                                                map["filename"] = fileName
                                                map["fileId"] = fileId
                                                // The file id is stored under both "fileId" and
                                                // "id", and the file name under "template_id". The
                                                // keys AttachmentListAdapter reads are kept as they
                                                // stand.
                                                map["id"] = fileId
                                                map["template_id"] = fileName
                                                attachmentMap.add(map)
                                            }
                                        }
                                    }
                                }
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }

                    override fun onError(message: String) {
                        // The error path switches to the UI thread. onResponse does not switch and
                        // touches dialogs directly.
                        runOnUiThread {
                            AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
                            APIErrorHandling.displayHttpErrorHandling(this@CampaignCreateActivity, message)
                        }
                    }
                })
    }

    /**
     * Turns WhatsApp markers into HTML for Html.fromHtml. For example, "*Hi* _you_ ~x~" becomes
     * "<strong>Hi</strong> <em>you</em> <del>x</del>". Each marker needs at least one inner
     * character and cannot nest the same marker. Bold runs first, so an asterisk inside
     * underscores is converted before italics.
     */
    private fun whatsappMessageFormatter(originalText: String): String {
        // Define the pattern for *text*
        var boldPattern = "\\*([^*]+)\\*"
        // Replace *text* with <strong>text</strong>
        var result = boldPattern.toRegex().replace(originalText) { "<strong>${it.groupValues[1]}</strong>" }

        // Define the pattern for _text_
        val italicPattern = "_([^_]+)_"
        // Replace italics with <em>
        result = italicPattern.toRegex().replace(result) { "<em>${it.groupValues[1]}</em>" }

        var strikethroughPattern = "~([^~]+)~"
        result = strikethroughPattern.toRegex().replace(result) { "<del>${it.groupValues[1]}</del>" }

        var monospacePattern = "```([^`]+)```"
        result = monospacePattern.toRegex().replace(result) { "<tt>${it.groupValues[1]}</tt>" }
        // Matches a literal #"\n"# sequence. A real newline is not matched by it.
        var indentationPattern = "#\"\\n\"#"
        result = indentationPattern.toRegex().replace(result) { "<br>" }

        return result
    }

    /**
     * Styles one channel view and records its state in updateSequenceArray. An email error on the
     * email channel forces it to disabled and not selected, whatever set and disable say. The
     * error text is always stored in the R.id.email_status tag, even when empty.
     */
    private fun setSelectedOrUnSelected(
        txt_whatsApp_email_sms: IconicsTextView,
        set: Boolean,
        useIn: String,
        ListPos: Int,
        disable: Boolean,
        emailError: String
    ) {


        var select = set
        var disable = disable

        txt_whatsApp_email_sms.setTag(R.id.email_status, emailError)

        if (emailError.isNotEmpty() && useIn == "email") {
            disable = true
            select = false
        }


        if (select) {

            txt_whatsApp_email_sms.setTag(R.id.record_id, selected)
            txt_whatsApp_email_sms.background =
                ContextCompat.getDrawable(this, R.drawable.simple_border)
            txt_whatsApp_email_sms.setTypeface(txt_whatsApp_email_sms.typeface, Typeface.BOLD)
            txt_whatsApp_email_sms.isClickable = true
            changeIconColor(txt_whatsApp_email_sms, useIn)
            updateSequenceArray(ListPos, useIn, true, 0)
        } else {

            if (disable) {
                txt_whatsApp_email_sms.isClickable = false
                txt_whatsApp_email_sms.setTag(R.id.record_id, errorTemplate)
                txt_whatsApp_email_sms.setTextColor(ContextCompat.getColor(this, R.color.faint))

                // Configuration errors turn red, replacing the faint colour just set. Other
                // disabled views stay faint.
                if (emailError.contains("Check email configuration:")) {
                    txt_whatsApp_email_sms.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.red_app
                        )
                    )

                }
                txt_whatsApp_email_sms.background =
                    ContextCompat.getDrawable(this, R.drawable.simple_border_gray)
            } else {
                txt_whatsApp_email_sms.background =
                    ContextCompat.getDrawable(this, R.drawable.simple_border_gray)
                txt_whatsApp_email_sms.isClickable = true
                txt_whatsApp_email_sms.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.faint
                    )
                )
                txt_whatsApp_email_sms.setTag(R.id.record_id, unSelected)

            }
            // Passing null drops the bold that was set on this view while it was selected.
            txt_whatsApp_email_sms.setTypeface(null, Typeface.NORMAL)
            updateSequenceArray(ListPos, useIn, false, 0)

        }
    }


}
