package com.valneza.telecaller.activity.create

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import com.valneza.telecaller.APIServices.CampaignTest
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ItemsSelectedListPOP
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.list.RecordsListActivity
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.util.Utils
import com.google.android.material.textfield.TextInputLayout
import com.mikepenz.iconics.view.IconicsTextView
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class CampaignCreateActivity : AppCompatActivity() {

    lateinit var myPreference: MySharedPreference

    private lateinit var db: DBDynamicForm
    private var testCampaignUser: TextInputLayout? = null

    private var moduleName = "Campaign"

    // Wires the test-campaign popup: template picker, target module/record pickers and the send button.
    private fun setImportantClickListener(test_campaign: EditText, campaignTypeTxt: EditText, testCampignUser: TextInputLayout, module: TextInputLayout, btn_sendTest: Button, sourceType: LinearLayout, email: EditText, phone: EditText, templateData: LinkedHashMap<String, String>, templateChannel: LinkedHashMap<String, Any>, resultLauncher: ActivityResultLauncher<Intent>, emailTxt: IconicsTextView, waTxt: IconicsTextView, smsTxt: IconicsTextView, resultTitle: TextView, resultLayout: LinearLayout, resultTxt: TextView, waBtn: LinearLayout, emailBtn: LinearLayout, smsp: LinearLayout, resultNoteTxt: TextView, resultCloseTxt: TextView) {
        val activity = this@CampaignCreateActivity
        test_campaign.setOnClickListener {
            ItemsSelectedListPOP.Items_Selected_List_POP(
                activity,
                "single-choice",
                "Template",
                Utils.GetListFromMap(templateData),
                ArrayList<Any>(),
                HashMap<Any, Any>()
            ) { selected ->
                var s = ""
                test_campaign.error = null
                if (selected.size > 0) {
                    // The popup is single-choice, so this loop runs at most once and the last
                    // entry wins; s and the record-id tag always end up with the same key.
                    for (entry in selected.entries) {
                        val key = entry.key as String
                        s = key
                        test_campaign.setText(entry.value as String)
                        test_campaign.setTag(R.id.record_id, key)

                        // The source-type row is shown only for templates that
                        // checkSelectedTemplateWABA accepts, and is hidden again when a different
                        // template is picked.
                        if (checkSelectedTemplateWABA(key)) {
                            sourceType.visibility = View.VISIBLE

                        } else {
                            sourceType.visibility = View.GONE
                        }
                        // The channel flags for the chosen template are looked up by its record
                        // id, so templateChannel must hold an entry for every key in templateData.
                        val tempChannelTags = templateChannel[s] as HashMap<String, Boolean>
                        val wa = tempChannelTags["whatsapp"]?: false
                        val mail = tempChannelTags["email"]?: false
                        val sms = tempChannelTags["sms"]?: false

                        // The channel flags are kept as view tags on the template field so the
                        // send button can read the same choice later without repeating the lookup.
                        test_campaign.setTag(R.id.wa, wa)
                        test_campaign.setTag(R.id.sms, sms)
                        test_campaign.setTag(R.id.email, mail)


                        if (wa) {
                            waTxt.setTextColor(getColor(R.color.green_dark))
                        } else {
                            waTxt.setTextColor(getColor(R.color.faint))
                        }

                        if (sms) {
                            smsTxt.setTextColor(getColor(R.color.email_Invalid))
                        } else {
                            smsTxt.setTextColor(getColor(R.color.faint))
                        }

                        if (mail) {
                            emailTxt.setTextColor(getColor(R.color.color_blue))

                        } else {
                            emailTxt.setTextColor(getColor(R.color.faint))

                        }
                    }
                }
            }
        }

        module.editText!!.setOnClickListener {
            // Picking a new target module clears any record already chosen, so a record from the
            // old module is never sent with the new one.
            campaignTypeFieldClick("CampaignTest", module.editText!!)
            if (testCampaignUser != null) {
                testCampaignUser!!.editText!!.setText("")
                testCampaignUser!!.editText!!.setTag(R.id.record_id, "")
            }
        }

        testCampignUser.setOnClickListener {
            // While the module tag still holds Constant.KEY_GENERIC no target module has been
            // picked, so the record list is not opened and the user is warned.
            if (module.editText!!.getTag(R.id.record_id).equals(Constant.KEY_GENERIC)) {
                if (module.visibility == View.VISIBLE) {
                    if (module.editText != null) {
                        module.editText!!.error = "Please select the Target Module ...!"
                    }

                    AlertDialogCustom.showDialog(
                        this@CampaignCreateActivity,
                        resources.getString(R.string.alert),
                        "Please select the Target Module ...!",
                        "MESSAGE_WARNING_TYPE"
                    )
                }

            } else {
                val intent = Intent(this@CampaignCreateActivity, RecordsListActivity::class.java)
                // The record list is opened for the module held in the tag, and its result comes
                // back through resultLauncher.
                intent.putExtra("relate_module", module.editText!!.getTag(R.id.record_id).toString())
                intent.putExtra("name", "moduleSelectionTxt")
                intent.putExtra("select_fields", ArrayList<String>())
                intent.putExtra("select_relate_fields", ArrayList<String>())
                intent.putExtra("LIST_TYPE", "RELATE_LIST")
                resultLauncher.launch(intent)
            }
        }

        btn_sendTest.setOnClickListener {
            // These casts assume a template was picked first, since only the template popup sets
            // the channel tags; with no pick the tags are null and the cast throws before
            // validation runs.
            val isWhatsApp = test_campaign.getTag(R.id.wa) as Boolean
            val isSms = test_campaign.getTag(R.id.sms) as Boolean
            val isMail = test_campaign.getTag(R.id.email) as Boolean

            // For a generic campaign type the module comes from the target-module field; otherwise
            // the campaign type itself names the module.
            var moduleTxt = campaignTypeTxt.text.toString()
            if (moduleTxt == Constant.KEY_GENERIC) {
                moduleTxt = module.editText!!.text.toString()
            }

            // Each failed check adds false and sets an error on its field, so all missing fields
            // are flagged at once rather than only the first.
            val validate: ArrayList<Boolean?> = ArrayList()
            val templateRecId = test_campaign.text
            if (templateRecId!!.isEmpty()) {
                validate.add(false)
                test_campaign.error = "Please select the Template ...!"
            }

            if (moduleTxt.isEmpty()) {
                validate.add(false)
                if (module.visibility == View.VISIBLE) {
                    if (module.editText != null) {
                        module.editText!!.error = "Please select the Target Module ...!"
                    }
                }
            }

            // The target record is required only while its field exists and is visible.
            if (testCampaignUser != null && testCampaignUser?.visibility == View.VISIBLE) {
                if (testCampaignUser?.editText != null && testCampaignUser?.editText?.text!!.isEmpty()) {
                    validate.add(false)
                    testCampaignUser?.editText?.error = "Please select the Target record ...!"
                }
            }

            if (email.text!!.isEmpty()) {
                validate.add(false)
                email.error = "Email is Required to proceed ...!"
            }

            if (phone.text.isEmpty()) {
                validate.add(false)
                phone.error = "Phone is Required to proceed ...!"
            }

            if (!validate.contains(false)) {
                // Validation can pass and the template still have no channel turned on; that case
                // is stopped here with its own message.
                if (isWhatsApp || isSms || isMail) {

                    val receivers = ArrayList<HashMap<String, Any>>()
                    val channels = HashMap<String, Any>()
                    channels["whatsapp"] = isWhatsApp
                    channels["sms"] = isSms
                    channels["email"] = isMail

                    val sendPayload = HashMap<String, Any>()
                    sendPayload["template_id"] = test_campaign.getTag(R.id.record_id).toString()
                    // The module is passed to the DB lookup with the plural and singular column
                    // names before it goes into the payload.
                    sendPayload["related_module"] = db.getModuleName(
                        moduleTxt,
                        "module_plural",
                        "module_singular"
                    )
                    // When there is no record field, the safe call yields null and toString()
                    // turns it into the text "null".
                    sendPayload["related_module_id"] = testCampaignUser?.editText?.getTag(R.id.record_id).toString()
                    sendPayload["source_type_selected"] = channels
                    sendPayload["receivers_email"] = email.text.toString()
                    sendPayload["receivers_phone"] = phone.text.toString()

                    // receivers is filled but only sendPayload is passed to the request.
                    receivers.add(sendPayload)
                    AlertDialogCustom.showProgressDialog(this@CampaignCreateActivity, "Sending...", false)
                    CampaignTest().getInstance(this@CampaignCreateActivity).startCampaignTest(this@CampaignCreateActivity, sendPayload, object : CampaignTest.VolleyResponseListener {
                        override fun onCampaignResponseData(response: Any?) {
                            // The progress dialog opened before the request is closed here, and
                            // the result panel shows only the buttons for the channels that were
                            // sent.
                            AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
                            resultLayout.visibility = View.VISIBLE
                            resultTitle.visibility = View.VISIBLE
                            resultTxt.text = response?.toString() ?: ""
                            waBtn.visibility = if (isWhatsApp) View.VISIBLE else View.GONE
                            emailBtn.visibility = if (isMail) View.VISIBLE else View.GONE
                            smsp.visibility = if (isSms) View.VISIBLE else View.GONE
                            resultNoteTxt.visibility = View.VISIBLE
                            resultCloseTxt.setOnClickListener { resultLayout.visibility = View.GONE }
                        }
                    })
                } else {
                    AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
                    AlertDialogCustom.showDialog(
                        this@CampaignCreateActivity,
                        resources.getString(R.string.alert),
                        "There is no channel type selected for the chosen Template.",
                        "MESSAGE_WARNING_TYPE"
                    )
                }
            } else {
                AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
                AlertDialogCustom.showDialog(
                    this@CampaignCreateActivity,
                    getString(R.string.alert),
                    getString(R.string.required_fields_star),
                    "MESSAGE_WARNING_TYPE"
                )
            }
        }
    }

    fun RedirectWa(msgText: String) {
        // With no stored login phone number, a plain share intent lets the user pick the chat in
        // WhatsApp; with a number, the chat to that number opens directly.
        val sharedPreferences: String = myPreference.getData("LOGIN_PHONE_MOBILE")
        if (sharedPreferences.isEmpty()) {
            //If Phone number is not available then It should give the option.
            val sendIntent = Intent()
            sendIntent.setAction(Intent.ACTION_SEND)
            sendIntent.putExtra(Intent.EXTRA_TEXT, msgText)
            sendIntent.setType("text/plain")
            // The WHATSAPP_BUSINESS preference chooses between the Business package and the
            // regular one.
            if (myPreference.getBooleanData("WHATSAPP_BUSINESS")) {
                sendIntent.setPackage("com.whatsapp.w4b")
            } else {
                sendIntent.setPackage("com.whatsapp")
            }
            // This call has no try/catch, so if the chosen WhatsApp package is not installed it
            // throws here, unlike the branch below.
            startActivity(sendIntent)
        } else {
            //If Opened Actual Whatsapp from APP, Check WhatsApp or WhatsApp Business
            val waIntent: Intent = Intent(Intent.ACTION_VIEW)
            // NO_HISTORY, MULTIPLE_TASK and NEW_DOCUMENT launch WhatsApp as its own task, so it is
            // not kept on top of this activity's back stack.
            waIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            try {
                // The message is URL-encoded so spaces, & and = do not break the query string; for
                // example "Hi & bye" becomes "Hi+%26+bye".
                val url: String =
                    "https://api.whatsapp.com/send?phone=$sharedPreferences&text=" + URLEncoder.encode(
                        msgText.toString(),
                        "UTF-8"
                    )
                if (myPreference.getBooleanData("WHATSAPP_BUSINESS")) {
                    //Whatsapp Business is selected in preferences.
                    waIntent.setPackage("com.whatsapp.w4b")
                    waIntent.setData(Uri.parse(url))
                    try {
                        startActivity(waIntent)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        ToastMsgCustom.ShowErrorMsg(this@CampaignCreateActivity, "Whatsapp Business not installed.")
                    }
                } else {
                    //Whatsapp Messenger is used.
                    waIntent.setPackage("com.whatsapp")
                    waIntent.setData(Uri.parse(url))
                    try {
                        startActivity(waIntent)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        ToastMsgCustom.ShowErrorMsg(this@CampaignCreateActivity, "Whatsapp Messenger not installed.")
                    }
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                ToastMsgCustom.ShowErrorMsg(this@CampaignCreateActivity, "Something went wrong..")
            }
        }

    }

    /**
     * This returns the value stored under returnVal in the field's layout definition, or an empty
     * string when the field has no definition or no such key; with the default empty returnVal it
     * looks up the "" key.
     */
    private fun getFieldIsReadonlyOrNot(fieldTxt: String, returnVal: String = ""): String {
        var value = ""
        val fieldDefs: HashMap<String, Any> = db.getLayoutFieldDefForSpecificField(moduleName, fieldTxt, "name")
        if (fieldDefs.size > 0 && fieldDefs.containsKey(returnVal)) {
            value = fieldDefs[returnVal].toString()
        }
        return value
    }


}
