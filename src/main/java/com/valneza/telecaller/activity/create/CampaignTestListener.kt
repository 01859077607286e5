/*
 * Handles the server reply to a campaign test send and shows the outcome on the create-campaign
 * screen. Both callbacks move onto the UI thread through the activity and dismiss the dialog shown
 * through AlertDialogCustom before showing anything else. A successful reply reveals the result
 * area and the section for each enabled channel. It then walks the template_details array to fill
 * the WhatsApp, email and SMS text views with a message or an error, or for WhatsApp a tap target
 * that passes the description to the activity's RedirectWa. Empty, unparsable or non-200 replies
 * end in an error dialog instead.
 */
package com.valneza.telecaller.activity.create

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valneza.telecaller.APIServices.CampaignTest
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.util.Utils
import org.json.JSONObject

/**
 * Holds the views to update and three channel flags; wa, email and sms decide which of whatsappLL,
 * emailLL and smsLL become visible, and they are fixed when the listener is built.
 */
class CampaignTestListener(
    private val activity: CampaignCreateActivity,
    private val resultTxt: TextView,
    private val llResult: LinearLayout,
    private val txtWhatsapp: TextView,
    private val wa: Boolean,
    private val whatsappLL: LinearLayout,
    private val email: Boolean,
    private val emailLL: LinearLayout,
    private val sms: Boolean,
    private val smsLL: LinearLayout,
    private val txtEmail: TextView,
    private val txtSms: TextView
) : CampaignTest.VolleyResponseListener {

    /**
     * Shows the failure message through APIErrorHandling; nothing is shown if the activity is
     * already destroyed by the time the UI thread runs the block.
     */
    override fun onError(message: String) {

        activity.runOnUiThread {
            if (!activity.isDestroyed()) {
                AlertDialogCustom.dismissDialog(activity as Context)
                APIErrorHandling.displayHttpErrorHandling(activity as Context, message)
            }
        }
    }

    override fun onResponse(response: String) {

        activity.runOnUiThread {
            // A reply of "" or the literal text "null" counts as empty and gets the empty-response
            // dialog without any parse attempt.
            if (response.isNotEmpty() && response != "null") {

                try {

                    val jsonObject = JSONObject(response)
                    // get returns the parsed value as is, so this holds only when status is the
                    // number 200; a quoted "200" or any other code goes to the non-200 branch.
                    if (jsonObject.get("status") == 200) {
                        // A 200 reply can still carry error_message, which is shown as a warning
                        // and skips all result rendering.
                        if (jsonObject.has("error_message")) {

                            AlertDialogCustom.dismissDialog(activity as Context)
                            AlertDialogCustom.showDialog(
                                activity as Context,
                                activity.resources.getString(R.string.warning),
                                jsonObject.getString("error_message"),
                                "MESSAGE_WARNING_TYPE"
                            )
                        } else {
                            // Default look of the WhatsApp line before templates are read: bold,
                            // underlined, clickable and tinted with the theme color; a whatsapp
                            // template below can replace the text and color, and without one this
                            // styling stays.
                            resultTxt.visibility = View.VISIBLE
                            llResult.visibility = View.VISIBLE
                            txtWhatsapp.setTypeface(
                                txtWhatsapp.typeface,
                                Typeface.BOLD
                            )
                            txtWhatsapp.paintFlags =
                                txtWhatsapp.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                            Utils.SetTextToView(
                                activity,
                                txtWhatsapp,
                                activity.resources.getString(R.string.hyperlink)
                            )
                            txtWhatsapp.isClickable = true
                            // THEME_COLOR_PRIMARY is stored as a color resource id, which
                            // ContextCompat.getColor turns into the actual color value.
                            txtWhatsapp.setTextColor(
                                ContextCompat.getColor(
                                    activity as Context,
                                    activity.myPreference.getDataInt("THEME_COLOR_PRIMARY")
                                )
                            )
                            AlertDialogCustom.dismissDialog(activity as Context)

                            // Each channel section appears only if its flag was set, whether or
                            // not template_details later holds an entry for that channel.
                            if (wa) {
                                whatsappLL.visibility = View.VISIBLE
                            }
                            if (email) {
                                emailLL.visibility = View.VISIBLE
                            }
                            if (sms) {
                                smsLL.visibility = View.VISIBLE
                            }

                            // getJSONArray throws when template_details is missing, which lands in
                            // the catch below after the result views above were already made
                            // visible.
                            val templateArray = jsonObject.getJSONArray("template_details")
                            if (templateArray.length() > 0) {
                                // Entries are handled in order, so a later entry of the same type
                                // overwrites the text set by an earlier one; types other than
                                // whatsapp, email and sms are ignored.
                                for (i in 0..<templateArray.length()) {
                                    val template = templateArray.getJSONObject(i)
                                    val type = template.getString("type")
                                    if (type == "whatsapp") {
                                        // For WhatsApp, description wins over error, and error
                                        // over message; if none of the three is present the
                                        // default text set above stays.
                                        if (template.has("description")) {
                                            val description = template.getString("description")
                                            txtWhatsapp.text =
                                                activity.getString(R.string.click_to_redirect_on_whatsapp)
                                            txtWhatsapp.setTextColor(activity.getColor(R.color.colorPrimaryDark))

                                            // The tap restyles the line as plain black text, marks
                                            // it unclickable and sets the success text before
                                            // RedirectWa receives the description captured from
                                            // this template.
                                            txtWhatsapp.setOnClickListener {
                                                txtWhatsapp.setTypeface(null, Typeface.NORMAL)
                                                txtWhatsapp.paintFlags =
                                                    txtWhatsapp.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
                                                Utils.SetTextToView(
                                                    activity,
                                                    txtWhatsapp,
                                                    activity.resources.getString(R.string.hyperlink)
                                                )
                                                txtWhatsapp.setTextColor(activity.getColor(R.color.black))
                                                txtWhatsapp.isClickable = false
                                                txtWhatsapp.text =
                                                    "WhatsApp Messages Sent Successfully"

                                                activity.RedirectWa(
                                                    description
                                                )
                                            }
                                        } else {
                                            if (template.has("error")) {
                                                txtWhatsapp.text = template.getString("error")
                                                txtWhatsapp.setTextColor(activity.getColor(R.color.red_app))
                                            } else {
                                                if (template.has("message")) {
                                                    txtWhatsapp.text = template.getString("message")
                                                    txtWhatsapp.setTextColor(activity.getColor(R.color.colorPrimaryDark))
                                                }
                                            }
                                        }
                                    } else if (type == "email") {
                                        // Email and SMS check message before error, the reverse of
                                        // the WhatsApp order, so an entry with both shows the
                                        // message in black.
                                        if (template.has("message")) {
                                            txtEmail.text = template.getString("message")
                                            txtEmail.setTextColor(activity.getColor(R.color.black))
                                        } else {
                                            if (template.has("error")) {
                                                txtEmail.text = template.getString("error")
                                                txtEmail.setTextColor(activity.getColor(R.color.red_app))
                                            }
                                        }
                                    } else if (type == "sms") {
                                        if (template.has("message")) {
                                            txtSms.text = template.getString("message")
                                            txtSms.setTextColor(activity.getColor(R.color.black))
                                        } else {
                                            if (template.has("error")) {
                                                txtSms.text = template.getString("error")
                                                txtSms.setTextColor(activity.getColor(R.color.red_app))
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Any status other than 200 is passed as the whole JSON object to
                        // APIErrorHandling after the dialog is closed.
                        AlertDialogCustom.dismissDialog(activity as Context)
                        APIErrorHandling.handleAPIResponseWithout200StatusCode(
                            activity,
                            jsonObject
                        )
                    }

                } catch (e: Exception) {
                    // Any exception from parsing or from the view updates, including a missing
                    // status or template_details key, ends here; the dialog is skipped if the
                    // activity is already destroyed.
                    if (!activity.isDestroyed()) {
                        AlertDialogCustom.dismissDialog(activity as Context)
                        AlertDialogCustom.showDialog(
                            activity as Context,
                            activity.getString(R.string.error),
                            activity.getString(R.string.catch_error),
                            "MESSAGE_ERROR_TYPE"
                        )
                    }
                }

            } else {
                AlertDialogCustom.dismissDialog(activity as Context)
                AlertDialogCustom.showDialog(
                    activity as Context,
                    activity.resources.getString(R.string.error),
                    activity.resources.getString(R.string.empty_response),
                    "MESSAGE_ERROR_TYPE"
                )
            }
        }
    }
}
