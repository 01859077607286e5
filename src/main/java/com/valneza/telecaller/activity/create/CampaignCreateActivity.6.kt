package com.valneza.telecaller.activity.create

import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.TooltipWindows
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.util.Utils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import com.mikepenz.iconics.view.IconicsTextView

class CampaignCreateActivity : AppCompatActivity() {
    private lateinit var db: DBDynamicForm
    lateinit var myPreference: MySharedPreference
    private lateinit var templateSequenceData: ArrayList<HashMap<String, Any>>
    private var txt_type: EditText? = null
    private var testCampaignUser: TextInputLayout? = null


    /**
     * Bottom sheet for sending test campaign
     */
    private fun showCampaignTestPop(
        campaign_type: String,
        resultLauncher: ActivityResultLauncher<Intent>
        ) {
        val layoutView: View = layoutInflater.inflate(R.layout.campaign_test, null)
        val dialog = BottomSheetDialog(this, R.style.DialogStyle)
        dialog.setContentView(layoutView)

        // The parent only exists after setContentView, so this has to follow it; expanding the
        // sheet shows the whole form at once instead of a peeked part.
        var move = BottomSheetBehavior.from (layoutView.parent as View)
        move.state = BottomSheetBehavior.STATE_EXPANDED

        val txt_type: EditText = layoutView.findViewById(R.id.txt_type)
        val template: EditText = layoutView.findViewById(R.id.template)
        val send_test: Button = layoutView.findViewById(R.id.send_test)
        val preview : IconicsTextView = layoutView.findViewById(R.id.preview)
        val close : IconicsTextView = layoutView.findViewById(R.id.close)
        val ll_result: LinearLayout = layoutView.findViewById(R.id.ll_result)
        val result_txt : TextView = layoutView.findViewById(R.id.result_txt)
        val wa = layoutView.findViewById<IconicsTextView>(R.id.icon_wa)
        val sms = layoutView.findViewById<IconicsTextView>(R.id.icon_sms)
        val email = layoutView.findViewById<IconicsTextView>(R.id.icon_email)
        val wa_layout : LinearLayout = layoutView.findViewById(R.id.whatsappp)
        val sms_layout : LinearLayout = layoutView.findViewById(R.id.sms)
        val email_layout : LinearLayout = layoutView.findViewById(R.id.email)
        val txt_wa : TextView = layoutView.findViewById(R.id.txt_whatsapp)
        val txt_sms : TextView = layoutView.findViewById(R.id.txt_sms)
        val txt_email : TextView = layoutView.findViewById(R.id.txt_email)
        val user_details_txt: TextView = layoutView.findViewById(R.id.user_details)
        val info: TextView = layoutView.findViewById(R.id.info)
        val info_records: TextView = layoutView.findViewById(R.id.info_records)
        val waba_message: LinearLayout = layoutView.findViewById(R.id.waba_message)
        val email_edt: EditText = layoutView.findViewById(R.id.email_edt)
        val phone_edt: EditText = layoutView.findViewById(R.id.phone_edt)

        info.setOnClickListener {
            val tooltip = TooltipWindows(this@CampaignCreateActivity)
            tooltip.showToolTip(
                info,
                " The email and phone number provided below will be used to receive messages for the test campaign. You can change it in your profile settings."
            )
        }

        info_records.setOnClickListener {
            val tooltip = TooltipWindows(this@CampaignCreateActivity)
            tooltip.showToolTip(
                info_records,
                "Selected Record will be picked for parsing the content of the template"
            )
        }


        txt_wa.setTypeface(txt_wa.typeface, Typeface.BOLD)
        txt_wa.setPaintFlags(
            txt_wa.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG
        )


        Utils.SetTextToView(this@CampaignCreateActivity, txt_wa, resources.getString(R.string.hyperlink))

        txt_wa.setTextColor(
            ContextCompat.getColor(
                this@CampaignCreateActivity,
                myPreference.getDataInt("THEME_COLOR_PRIMARY")!!
            )
        )


        val userEmail = myPreference.getData("LOGIN_EMAIL") ?: ""
        val userPhone = myPreference.getData("LOGIN_PHONE_MOBILE")?: ""

        email_edt.setText(userEmail)
        phone_edt.setText(userPhone)

        var message = ""

        // An empty message still goes through Html.fromHtml, which clears the text when both email
        // and phone are present.
        if(userPhone.isNullOrEmpty() && userEmail.isNullOrEmpty()){
            message = "<small> <font color='#ed0404'> Phone and Email is Required to proceed. </font> </small>"
        }
        else if(userEmail.isNullOrEmpty() && userPhone.isNotEmpty()){
            // Only this branch echoes the stored phone number back under the warning.
            message = "<small> <font color='#ed0404'> Email is Required to proceed </font> </small><br><b>Phone</b>&#160;&#160;&#160;" + userPhone
        }
        else if(userPhone.isNullOrEmpty() && userEmail.isNotEmpty()){
            message = "<small> <font color='#ed0404'> Phone is Required to proceed </font> </small>"
        }
        user_details_txt.text = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)

        // Channel flags start as false, so with no usable template every channel stays off.
        template.setTag(R.id.wa, false)

        template.setTag(R.id.sms, false)

        template.setTag(R.id.email, false)

        close?.setOnClickListener {
            dialog.dismiss()
        }

        val module_selection_txt: TextInputLayout = layoutView.findViewById(R.id.module_selection_txt)
        testCampaignUser = layoutView.findViewById(R.id.txt_select_record)

        preview.setOnClickListener {
            showBottomSheet(
                template!!.getTag(R.id.record_id)?.toString()
                ?: ""
            )
        }


        // Fetch and populate the list of templates available
        val templateTitles: LinkedHashMap<String, String> = LinkedHashMap()
        val whatsappMap: LinkedHashMap<String, HashMap<String, Boolean>> = LinkedHashMap()

        // Only rows whose "Deleted" value is exactly 0 are kept. The casts below throw if a kept
        // row has a missing or non-Boolean channel flag.
        for (item in templateSequenceData) {
            if (item["Deleted"] == 0) {
                val key = item["template"].toString()
                val templateName = item["template_name"].toString()
                // A repeated "template" key overwrites the earlier entry but keeps its first
                // position in the LinkedHashMap, so the default below is the first key by
                // insertion.
                templateTitles[key] = templateName
                val waValue = item["whatsapp"] as Boolean
                val emailValue = item["email"] as Boolean
                val smsValue = item["sms"] as Boolean

                // Initialize templateMap for current key
                val templateMap: HashMap<String, Boolean> = HashMap<String, Boolean>()

                // Put values in the map
                templateMap["whatsapp"] = waValue
                templateMap["email"] = emailValue
                templateMap["sms"] = smsValue

                // Put current key's channel map into whatsappMap
                whatsappMap[key] = templateMap
            }
        }

        if (templateTitles.isNotEmpty()) {
            // Get the first entry from the LinkedHashMap
            val firstEntry = templateTitles.entries.first()
            // txt_type is overwritten by the campaign type further down, so this value never stays
            // visible.
            txt_type.setText(firstEntry.value)
            module_selection_txt!!.editText!!.setTag(R.id.record_id, firstEntry.key)
        }

        // Runs only with at least one template, so whatsappMap always holds firstKey and dataMap!!
        // cannot fail here.
        if (templateTitles.isNotEmpty()) {
            // Get the first entry from the LinkedHashMap
            val firstEntry = templateTitles.entries.iterator().next()
            val firstKey = firstEntry.key
            template.setText(firstEntry.value)

            // The !! throws if checkSelectedTemplateWABA returns null for this key.
            if(checkSelectedTemplateWABA(firstKey)!!){
                waba_message.visibility = View.VISIBLE
            }
            else{
                waba_message.visibility = View.GONE
            }
            // Both views carry the template key under R.id.record_id. The module field's tag is
            // replaced again by the module name further down.
            template.setTag(R.id.record_id, firstKey)
            module_selection_txt!!.editText!!.setTag(R.id.record_id, firstKey)

            // Get the map corresponding to the first key
            val dataMap = whatsappMap[firstKey]

            // Extract the channel flags, missing ones count as false
            val is_wa = dataMap!!.get("whatsapp") ?: false
            val is_email = dataMap!!.get("email") ?: false
            val is_sms = dataMap!!.get("sms") ?: false

            template.setTag(R.id.wa, is_wa)

            template.setTag(R.id.sms, is_sms)

            template.setTag(R.id.email, is_email)

            // Each icon takes its channel colour when the template supports it and the faint
            // colour otherwise. For example, a template with whatsapp=true, sms=false and
            // email=true colours only the SMS icon faint.
            if(is_wa){
                wa.setTextColor(this.getColor(R.color.green_dark))
            }
            else{
                wa.setTextColor(this.getColor(R.color.faint))
            }

            if(is_sms){
                sms.setTextColor(this.getColor(R.color.email_Invalid))
            }
            else{
                sms.setTextColor(this.getColor(R.color.faint))
            }

            if(is_email){
                email.setTextColor(this.getColor(R.color.color_blue))
            }
            else{
                email.setTextColor(this.getColor(R.color.faint))
            }

        }

        // Per-channel result rows and the result area stay hidden until a test send fills them.
        wa_layout.visibility = View.GONE

        email_layout.visibility = View.GONE

        sms_layout.visibility = View.GONE

        ll_result.visibility = View.GONE

        result_txt.visibility = View.GONE

        // The send button is clicked
        send_test.setOnClickListener {
            // All the dialog views go to the handler so it can read the inputs and show
            // per-channel results inside this same sheet.
            showCampaignTestPopLambda26(
                template,
                txt_type,
                module_selection_txt,
                this@CampaignCreateActivity,
                email_edt,
                phone_edt,
                result_txt,
                ll_result,
                txt_wa,
                wa_layout,
                email_layout,
                sms_layout,
                txt_email,
                txt_sms,
                it
            )
        }

        // A template is selected from dropdown
        template.setOnClickListener {
            // Gets the title and channel maps so a new choice can refresh the tags, the icon
            // colours and the WABA notice the same way as the default above.
            showCampaignTestPopLambda28(
                this@CampaignCreateActivity,
                templateTitles,
                template,
                waba_message,
                whatsappMap,
                wa,
                sms,
                email,
                it
            )
        }

        // The campaign type is fixed by the caller and shown read-only.
        txt_type.isEnabled = false

        // Set default value for campaign type
        var campType = Constant.KEY_GENERIC
        // A null or empty campaign_type falls back to Constant.KEY_GENERIC.
        if(!(campaign_type.isNullOrEmpty())){
            campType = campaign_type
        }
        txt_type.setText(campType)

        module_selection_txt.visibility = View.GONE

        // The tag becomes the module name looked up for campType, which replaces the template key
        // stored earlier.
        val moduleName = db.getModuleName(campType, "module_plural", "module_name")

        module_selection_txt.editText!!.setTag(R.id.record_id, moduleName)

        // Only generic campaigns let the user pick a module; a typed campaign already implies its
        // module.
        if (campType == Constant.KEY_GENERIC) {
            module_selection_txt.visibility = View.VISIBLE
        }

        module_selection_txt.editText!!.setOnClickListener {
            showCampaignTestPopLambda29(
                module_selection_txt,
                this@CampaignCreateActivity,
                it
            )
        }

        testCampaignUser!!.editText?.setOnClickListener {
            // The record picker gets resultLauncher so the picked record comes back through the
            // activity result. The tooltip calls the picked record the one used to fill in the
            // template content.
            showCampaignTestPopLambda30(
                module_selection_txt,
                this@CampaignCreateActivity,
                resultLauncher,
                it
            )
        }

        dialog.show()
    }

}
