/*
 * Handles the email verification API callbacks for one EditText, posting all UI work to the main
 * looper. An error restores the pop button and hides the progress bar. A non-empty response is
 * parsed as JSON. With status 200 it either shows error_message as a warning, or reads data.status
 * and data.verified_at, converts the time from UTC, stores both as tags on the EditText and passes
 * them to MultiFieldSingletonUI.setEmailVerifyViewData. Other statuses, bad JSON and empty replies
 * show an error dialog through AlertDialogCustom.
 */
package com.valneza.telecaller.custom

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import com.valneza.telecaller.APIServices.EmailVerificationAPI
import com.valneza.telecaller.R
import com.valneza.telecaller.util.Utility
import com.mikepenz.iconics.view.IconicsTextView
import org.json.JSONException
import org.json.JSONObject

class MultiFieldEmailVerificationListener internal constructor(
    private val progressBar: ProgressBar,
    private val buttonPOP: IconicsTextView,
    private val context: Activity,
    private val editText: EditText,
    private val hashMapField: ArrayList<HashMap<String, Any?>>
) : EmailVerificationAPI.VolleyResponseListener {
    override fun onError(message: String) {
        // Handle error here
        val handler = Handler(Looper.getMainLooper()) // Get the main thread's looper
        // Views may only be touched on the main thread, so the change is posted to the main looper
        // rather than run in the callback.
        handler.post {
            // This code will run on the main (UI) thread
            progressBar.visibility = View.GONE
            buttonPOP.visibility = View.VISIBLE
        }
    }

    override fun onResponse(response: String) {

        // Handle response here
        val handler = Handler(Looper.getMainLooper()) // Get the main thread's looper
        handler.post {
            // This code will run on the main (UI) thread
            if (!response.isEmpty() && response != "null") {
                progressBar.visibility = View.GONE
                buttonPOP.visibility = View.VISIBLE

                try {
                    val jsonObject = JSONObject(response)
                    // JSONObject returns a numeric status as an Integer, which equals 200; a
                    // status sent as the string "200" does not match and goes to the error branch.
                    if (jsonObject["status"] == 200) {
                        if (jsonObject.has("error_message")) {
                            ToastMsgCustom.ShowWarningMsg(
                                context, jsonObject.getString(
                                    "error_message"
                                )
                            )

                        } else {
                            // Missing status or verified_at keys make getString throw
                            // JSONException, which the catch below turns into an error dialog.
                            val data = jsonObject["data"] as JSONObject
                            val status = data.getString("status")
                            val emailVerifyAt = data.getString("verified_at")
                            // Parses verified_at as "yyyy-MM-dd HH:mm:ss" in UTC and passes the
                            // preference keys CRM_DATETIME_FORMAT and LOGIN_TIMEZONE for the
                            // output format and zone.
                            val convertedDate = Utility.getDateTime(
                                context,
                                emailVerifyAt,
                                "yyyy-MM-dd HH:mm:ss",
                                "CRM_DATETIME_FORMAT",
                                "UTC",
                                "LOGIN_TIMEZONE",
                                ""
                            )
                            // Both values are stored on the EditText under these id keys before
                            // setEmailVerifyViewData runs with the same field and status.
                            editText.setTag(R.id.email_status, status)
                            editText.setTag(R.id.email_status_verify_time, convertedDate)
                            MultiFieldSingletonUI.setEmailVerifyViewData(
                                context, editText, editText.id, status,
                                hashMapField, buttonPOP
                            )
                        }
                    } else {
                        // Any dialog already open is dismissed first, so only the new error dialog
                        // is showing.
                        AlertDialogCustom.dismissDialog(context)
                        AlertDialogCustom.showDialog(
                            context, jsonObject["status"].toString(),
                            context.resources.getString(R.string.generic_error),
                            "MESSAGE_ERROR_TYPE"
                        )
                    }
                } catch (jsonError: JSONException) {
                    jsonError.printStackTrace()
                    AlertDialogCustom.dismissDialog(context)
                    AlertDialogCustom.showDialog(
                        context,
                        context.getString(R.string.error),
                        context.getString(R.string.catch_error),
                        "MESSAGE_ERROR_TYPE"
                    )
                }
            } else {
                // Progress bar and button visibility are not changed on this path.
                AlertDialogCustom.dismissDialog(context)
                AlertDialogCustom.showDialog(
                    context, context.resources.getString(R.string.error),
                    context.resources.getString(R.string.empty_response),
                    "MESSAGE_ERROR_TYPE"
                )
            }
        }
    }
}
