package com.valneza.telecaller.activity.create

import android.graphics.Typeface
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.TooltipWindows
import com.valneza.telecaller.singleton.MySharedPreference
import com.mikepenz.iconics.view.IconicsTextView
import org.json.JSONArray

class CampaignCreateActivity : AppCompatActivity() {

    lateinit var myPreference: MySharedPreference
    private val selected: String
    private val unSelected: String
    private val errorTemplate: String

    private fun changeIconColor(txt_whatsApp_email_sms: IconicsTextView, whatsapp_sms_email: String) {
        when (whatsapp_sms_email) {
            "sms" -> txt_whatsApp_email_sms.setTextColor(ContextCompat.getColor(this, R.color.email_Invalid))
            "email" -> txt_whatsApp_email_sms.setTextColor(ContextCompat.getColor(this, R.color.color_blue))
            "whatsapp" -> txt_whatsApp_email_sms.setTextColor(ContextCompat.getColor(this, R.color.checkinGreen))
        }
    }

    private fun doSelectOrUnselect(id: Int, relativeLayout: RelativeLayout, hashMap: HashMap<String, Any>) {
        val info_wa = relativeLayout.findViewById<IconicsTextView>(R.id.info_wa)
        val info_email = relativeLayout.findViewById<IconicsTextView>(R.id.info_email)
        val info_sms = relativeLayout.findViewById<IconicsTextView>(R.id.info_sms)
        val info_all = relativeLayout.findViewById<IconicsTextView>(R.id.info_all)

        val edt_template = relativeLayout.findViewById<EditText>(R.id.edt_template)

        var whatsappBox = false
        var smsBox = false
        var emailBox = false
        var isAllSelected: Boolean

        var email_error = ""
        // An empty hashMap means there is no saved per-channel choice, so the selection is derived
        // from the template's content instead.
        if (hashMap.isEmpty()) {

            // The template reference is read from the record_id tag of edt_template; a missing tag
            // becomes the string "null" and is still looked up.
            val hashMap1 = getReturnTemplateName(edt_template.getTag(R.id.record_id).toString())
            if (hashMap1.isNotEmpty()) {
                var email_subject = ""
                var emailFrom = ""
                if (hashMap1.containsKey("email_template_subject"))
                    email_subject = hashMap1["email_template_subject"].toString()

                if (hashMap1.containsKey("from_email_address"))
                    emailFrom = hashMap1["from_email_address"].toString()

                if ("SendGrid" == myPreference.getData("email_provider")) {
                    // Allowed domains come from a comma-separated preference; empty entries are
                    // dropped, so an input like "@a.com,,@b.com" yields two domains, each compared
                    // with its leading "@".
                    val domains = myPreference.getData("email_allow_domain")
                        .split(",").filter { it.isNotEmpty() }.toTypedArray()
                    //from_email_address
                    val arrayEmail = emailFrom.split("@")
                    // Only an address with exactly one "@" is checked; one with zero or several
                    // "@" skips the domain check and leaves email_error unchanged.
                    if (arrayEmail.size == 2) {
                        //Check email from
                        if (!domains.contains("@" + arrayEmail[1]))
                            email_error = "Check email configuration: Ensure From Email match template details."
                    }
                } else {

                    // The SMTP check runs only when the template names a sender, so an empty from
                    // address never raises a mismatch.
                    if ("SMTP" == myPreference.getData("email_provider") && emailFrom.isNotEmpty()) {
                        try {
                            val data_from = JSONArray(myPreference.getData("from_email"))
                            val booleanArray = BooleanArray(data_from.length())
                            for (i in 0 until data_from.length()) {
                                booleanArray[i] = data_from[i].toString() == emailFrom
                            }
                            // An empty configured sender list raises no error; the error is set
                            // only when at least one sender is configured and none equals
                            // emailFrom exactly.
                            if (booleanArray.isNotEmpty() && !booleanArray.contains(true))
                                email_error = "Check email configuration: Ensure From Email match template details."
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // A key that is present but holds a null value throws on the !! here; an absent
                // key means the channel has no content.
                whatsappBox = if (hashMap1.containsKey("subtitle")) hashMap1["subtitle"]!!.isNotEmpty() else false
                emailBox = if (hashMap1.containsKey("email_description")) hashMap1["email_description"]!!.isNotEmpty() else false
                smsBox = if (hashMap1.containsKey("sms_description")) hashMap1["sms_description"]!!.isNotEmpty() else false

                // Messages accumulate one per line, for example "Check email
                // configuration...\nEmail Subject is missing\nEmail Content missing".
                if (email_subject.isEmpty()) {
                    email_error = if (email_error.isNotEmpty()) {
                        email_error + "\n" + "Email Subject is missing"
                    } else {
                        "Email Subject is missing"
                    }
                }
                if (!emailBox) {
                    email_error = if (email_error.isNotEmpty()) {
                        email_error + "\n" + "Email Content missing"
                    } else {
                        "Email Content missing"
                    }
                }
                setSelectedOrUnSelected(info_wa, whatsappBox, "whatsapp", id, !whatsappBox, "WhatsApp Content missing")
                // The email icon is flagged when there is content but a subject or sender problem,
                // so email_error is passed even if emailBox is true.
                setSelectedOrUnSelected(info_email, emailBox, "email", id, !emailBox, email_error)
                setSelectedOrUnSelected(info_sms, smsBox, "sms", id, !smsBox, "SMS Content missing")
            } else {
                // With no template found, every channel starts unselected without an error state.
                setSelectedOrUnSelected(info_wa, whatsappBox, "whatsapp", id, false, "")
                setSelectedOrUnSelected(info_email, emailBox, "email", id, false, "")
                setSelectedOrUnSelected(info_sms, smsBox, "sms", id, false, "")
            }
        } else {
            // A preset map overrides template inspection; a missing key counts as unselected, and
            // a value that is not a Boolean throws ClassCastException.
            whatsappBox = if (hashMap.containsKey("whatsapp")) hashMap["whatsapp"] as Boolean else false
            smsBox = if (hashMap.containsKey("sms")) hashMap["sms"] as Boolean else false
            emailBox = if (hashMap.containsKey("email")) hashMap["email"] as Boolean else false
            setSelectedOrUnSelected(info_wa, whatsappBox, "whatsapp", id, false, "")
            setSelectedOrUnSelected(info_email, emailBox, "email", id, false, "")
            setSelectedOrUnSelected(info_sms, smsBox, "sms", id, false, "")
        }

        // "All" starts selected only when every channel has content and no email error exists;
        // when a non-empty hashMap is passed, email_error stays empty, so only the three flags
        // decide.
        isAllSelected = whatsappBox && emailBox && email_error.isEmpty() && smsBox

        getAllSelectedOrNot(info_all, isAllSelected)

        actionClick(info_wa, edt_template, "whatsapp", id, info_all, relativeLayout)
        actionClick(info_email, edt_template, "email", id, info_all, relativeLayout)
        actionClick(info_sms, edt_template, "sms", id, info_all, relativeLayout)

        // The listener for "all" is reassigned each time this method runs, so it always targets
        // the current relativeLayout.
        info_all.setOnClickListener {
            forAllSelectorDeselect(relativeLayout, true)
        }
    }

    private fun forAllSelectorDeselect(relativeLayout: RelativeLayout, isAllViewClick: Boolean) {
        val info_wa = relativeLayout.findViewById<IconicsTextView>(R.id.info_wa)
        val info_email = relativeLayout.findViewById<IconicsTextView>(R.id.info_email)
        val info_sms = relativeLayout.findViewById<IconicsTextView>(R.id.info_sms)
        val info_all = relativeLayout.findViewById<IconicsTextView>(R.id.info_all)

        val id = relativeLayout.id

        val sms = info_sms.getTag(R.id.record_id)
        val wa = info_wa.getTag(R.id.record_id)
        val email = info_email.getTag(R.id.record_id)
        if (isAllViewClick) {
            // If any channel carries the errorTemplate tag, tapping "all" does nothing, so a
            // channel with a template error can never be bulk-selected.
            if (!sms.equals(errorTemplate) && !wa.equals(errorTemplate) && !email.equals(errorTemplate)) {
                if (info_all.getTag(R.id.record_id).equals(unSelected)) {
                    getAllSelectedOrNot(info_all, true)

                    setSelectedOrUnSelected(info_wa, true, "whatsapp", id, false, "")
                    setSelectedOrUnSelected(info_email, true, "email", id, false, "")
                    setSelectedOrUnSelected(info_sms, true, "sms", id, false, "")
                } else {
                    getAllSelectedOrNot(info_all, false)

                    setSelectedOrUnSelected(info_wa, false, "whatsapp", id, false, "")
                    setSelectedOrUnSelected(info_email, false, "email", id, false, "")
                    setSelectedOrUnSelected(info_sms, false, "sms", id, false, "")
                }
            }
        } else {
            //SMS,Email and WhatsApp click

            if (sms.equals(selected) && wa.equals(selected) && email.equals(selected)) {
                getAllSelectedOrNot(info_all, true)
            } else {
                getAllSelectedOrNot(info_all, false)
            }
        }
    }

    private fun actionClick(txt_whatsApp_email_sms: IconicsTextView, edt_template: EditText, selected_item_channel: String, id: Int, info_all: IconicsTextView, relativeLayout: RelativeLayout) {
        txt_whatsApp_email_sms.setOnClickListener {
            if (!txt_whatsApp_email_sms.getTag(R.id.record_id).equals(errorTemplate)) {
                var isEmpty = false
                val hashMap = getReturnTemplateName(edt_template.getTag(R.id.record_id).toString())
                when (selected_item_channel) {
                    "whatsApp" -> {
                        // The "whatsApp" label is matched case-sensitively, and doSelectOrUnselect
                        // passes "whatsapp", so a WhatsApp click takes no branch here and isEmpty
                        // stays false.
                        isEmpty = if (hashMap.containsKey("subtitle"))
                            hashMap["subtitle"]!!.isEmpty() else false
                    }
                    "email" -> {
                        isEmpty = if (hashMap.containsKey("email_description"))
                            hashMap["email_description"]!!.isEmpty() else false
                    }
                    "sms" -> {
                        isEmpty = if (hashMap.containsKey("sms_description"))
                            hashMap["sms_description"]!!.isEmpty() else false
                    }
                }
                // The record_id tag holds the selection state, so a tap toggles it; deselecting
                // one channel always clears "all".
                if (txt_whatsApp_email_sms.getTag(R.id.record_id).equals(selected)) {
                    setSelectedOrUnSelected(txt_whatsApp_email_sms, false, selected_item_channel, id, isEmpty, "")
                    getAllSelectedOrNot(info_all, false)
                } else {
                    setSelectedOrUnSelected(txt_whatsApp_email_sms, true, selected_item_channel, id, isEmpty, "")
                    forAllSelectorDeselect(relativeLayout, false)
                }
            } else {
                // Tapping a channel in the error state shows its stored email_status message only
                // if one was set, otherwise nothing happens.
                if (txt_whatsApp_email_sms.getTag(R.id.email_status) != null) {
                    TooltipWindows(this).showToolTip(txt_whatsApp_email_sms, txt_whatsApp_email_sms.getTag(R.id.email_status).toString()
                    )
                }
            }
        }
    }

    private fun getAllSelectedOrNot(info_all: IconicsTextView, isSelected: Boolean) {
        if (isSelected) {
            info_all.setTextColor(ContextCompat.getColor(this, R.color.black))
            info_all.background = ContextCompat.getDrawable(this, R.drawable.simple_border)
            info_all.setTypeface(info_all.typeface, Typeface.BOLD)
            // The tag, not the styling, is the state that forAllSelectorDeselect compares against
            // selected and unSelected.
            info_all.setTag(R.id.record_id, selected)
        } else {
            //unSelected
            info_all.background = ContextCompat.getDrawable(this, R.drawable.simple_border_gray)
            // Passing null resets to the default typeface; reusing the current typeface with
            // NORMAL would not undo an earlier bold.
            info_all.setTypeface(null, Typeface.NORMAL)
            info_all.setTextColor(ContextCompat.getColor(this, R.color.faint))
            info_all.setTag(R.id.record_id, unSelected)
        }
    }

}
