/*
 * Turns failed API calls and raw network exception text into user-facing dialogs, and sometimes
 * into a forced logout. Three public entry points feed it:
 * handleNetworkResponseWithout200StatusCode takes an HTTP code and raw body,
 * handleAPIResponseWithout200StatusCode takes an already parsed JSON body and also returns a
 * summary string, and displayHttpErrorHandling takes an error message string. Every 401 path ends
 * in authenticationError401 and every 503 path ends in runningCRMProductionError. Dialog work is
 * posted to the main looper, so callers may run on any thread. The only shared state is the
 * LOGIN_TOKEN and "MainActivity rich first time" entries in MySharedPreference.
 */
package com.valneza.telecaller.kotlinRoom

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.valneza.telecaller.R
import com.valneza.telecaller.activity.others.LoginActivity
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.singleton.MySharedPreference
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no instance state; every helper lives in the companion object and is called statically.
 */
class APIErrorHandling {
    companion object {
        /**
         * Shows the session-expired dialog only when the context is non-null and a non-empty
         * LOGIN_TOKEN is stored. Once OK has removed the token, later 401s show nothing. The OK
         * handler casts the context to Activity, so callers must pass an Activity.
         */
        private fun authenticationError401(mContext: Context?) {
            Handler(Looper.getMainLooper()).post {
                val sharedPreference = MySharedPreference.getInstance(mContext)
                val loginToken = sharedPreference.getData("LOGIN_TOKEN")
                if (loginToken != null && loginToken.isNotEmpty() && mContext != null) {
                    AlertDialogCustom.showDialogWithInterfaceMethods(
                        mContext,
                        "Session Expired!",
                        mContext.getString(R.string.session_expired),
                        "MESSAGE_WARNING_TYPE",
                        object : AlertDialogCustom.DialogInterfaceMethods {
                            override fun onOkButtonClick() {
                                AlertDialogCustom.dismissDialog(mContext)
                                // The token is cleared and the first-run flag is reset before
                                // LoginActivity starts, so the next screen already sees a
                                // logged-out state.
                                sharedPreference.removeSharedPreference("LOGIN_TOKEN")
                                sharedPreference.saveBooleanData("MainActivity rich first time", false)
                                val intent = Intent(mContext, LoginActivity::class.java)
                                // CLEAR_TOP removes activities above an existing LoginActivity in
                                // the task, and NEW_TASK lets the start succeed from a
                                // non-activity context. The current activity is then finished, so
                                // Back cannot return to it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                mContext.startActivity(intent)
                                (mContext as Activity).finish()
                            }
                        })
                }
            }
        }

        /**
         * Posts a warning dialog built from the crm_service_unavailable strings. It is public, and
         * every status handler here delegates 503 to it.
         */
        fun runningCRMProductionError(context: Context) {
            Handler(Looper.getMainLooper()).post {
                AlertDialogCustom.showDialog(
                    context,
                    context.resources.getString(R.string.crm_service_unavailable),
                    context.resources.getString(R.string.crm_service_unavailable_msg),
                    "MESSAGE_WARNING_TYPE"
                )
            }
        }

        /**
         * Builds a non-cancelable custom dialog from no_internet_ui. Back and outside touches do
         * not close it; only buttonHome dismisses it.
         */
        private fun noInternetOrWifi(mContext: Context) {

            Handler(Looper.getMainLooper()).post {
                val dialog = Dialog(mContext)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // Clears the default dialog window background, so only the layout's own drawing is
                // visible.
                dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.no_internet_ui)
                dialog.show()
                val lable1 = dialog.findViewById<TextView>(R.id.textView1)
                val lable2 = dialog.findViewById<TextView>(R.id.tv_lable)

                val connectivityStatusString = getConnectivityStatusString(mContext)

                // The transport name is placed into both texts. For example, on Wi-Fi this reads
                // "Oops! No WIFI Connectivity.", and with no active network the empty name yields
                // "Oops! No  Connectivity.".
                lable1.text = "Oops! No $connectivityStatusString Connectivity."
                lable2.text =
                    "Your $connectivityStatusString is unable to reach CRM Server."
                val imageView: ImageView = dialog.findViewById(R.id.image)
                val buttonHome: Button = dialog.findViewById(R.id.buttonHome)
                buttonHome.setOnClickListener {
                    dialog.dismiss()
                }
                Glide.with(mContext).asGif().into(imageView)
            }
        }

        /**
         * Describes the active network's transport. It returns "" when there is no active network
         * or no capabilities, otherwise "WIFI", "Mobile Data", "LAN", or " Mobile " (with its
         * surrounding spaces) when no listed transport matches.
         */
        private fun getConnectivityStatusString(context: Context): String {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val activeNetwork = connectivityManager!!.activeNetwork ?: return ""
            val networkCapabilities = connectivityManager!!.getNetworkCapabilities(activeNetwork) ?: return ""
            // Checks run in a fixed order and the first match wins, so a network that reports both
            // Wi-Fi and cellular transports is labelled "WIFI".
            return if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) "WIFI" else if (networkCapabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_CELLULAR
                )
            ) "Mobile Data" else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) "LAN" else " Mobile "
        }

        /**
         * A JSON body that carries both error_message and status drives the choice: 401 or 503 in
         * either the body or the HTTP code routes to the shared handlers, and anything else shows
         * "Error <status>" with the body's message. A non-JSON, empty or null body, or one missing
         * either key, falls back to the HTTP code. For example, code 422 with body "<html>" throws
         * JSONException and, with an empty message, shows "Unprocessable Entity".
         */
        fun handleNetworkResponseWithout200StatusCode(
            statusCode: Int,
            message: String,
            responseData: String?,
            context: Context
        ) {
            // Everything runs in one posted block; the handlers it calls post again, so their
            // dialogs appear on a later main-loop pass.
            Handler(Looper.getMainLooper()).post {
                if (responseData != null && responseData.isNotEmpty()) {
                    try {
                        val json = JSONObject(responseData)
                        // Both keys must be present. A body with only one of them takes the
                        // status-code fallback below, the same as a body with neither.
                        if (json.has("error_message") && json.has("status")) {
                            val error_message =
                                if (json.has("error_message")) json.getString("error_message") else message
                            // org.json's getString coerces numbers, so a body status of 401
                            // compares equal to "401".
                            val status =
                                if (json.has("status")) json.getString("status") else statusCode.toString()
                            // Either source triggers the logout path. For example, HTTP 422 with
                            // body {"status":"401","error_message":"x"} still ends in
                            // authenticationError401.
                            if (status == "401" || statusCode == 401) {
                                authenticationError401(context)
                            } else if (status == "503" || statusCode == 503) {
                                runningCRMProductionError(context)
                            } else {
                                AlertDialogCustom.showDialog(
                                    context,
                                    "Error $status",
                                    error_message,
                                    "MESSAGE_ERROR_TYPE"
                                )
                            }
                        } else {
                            // The body parsed as a JSON object but lacked the expected keys, so
                            // the HTTP code decides the dialog.
                            displayNetworkResponseWithStatusCodes(
                                statusCode,
                                getHttpErrorMessage(statusCode, message),
                                context
                            )
                        }
                    } catch (e: JSONException) {
                        // Reached when the body is not a JSON object, such as an HTML error page
                        // or a JSON array.
                        e.printStackTrace()
                        displayNetworkResponseWithStatusCodes(
                            statusCode,
                            getHttpErrorMessage(statusCode, message),
                            context
                        )
                    }
                } else {
                    // A null or empty body has nothing to parse, so only the status code and the
                    // message are used.
                    displayNetworkResponseWithStatusCodes(
                        statusCode,
                        getHttpErrorMessage(statusCode, message),
                        context
                    )
                }
            }
        }

        /**
         * Maps a status code to a dialog. 500 and 400 show fixed resource texts and ignore
         * errorString, 503 and 401 delegate, and only the else branch shows errorString. This path
         * is reached only through handleNetworkResponseWithout200StatusCode.
         */
        private fun displayNetworkResponseWithStatusCodes(
            statusCode: Int,
            errorString: String,
            mContext: Context
        ) {
            Handler(Looper.getMainLooper()).post {
                when (statusCode) {
                    500 -> AlertDialogCustom.showDialog(
                        mContext,
                        "Error $statusCode",
                        mContext.resources.getString(
                            R.string.generic_server_down
                        ),
                        "MESSAGE_ERROR_TYPE"
                    )

                    400 -> AlertDialogCustom.showDialog(
                        mContext,
                        "Error $statusCode",
                        mContext.resources.getString(R.string.bad_request_desc),
                        "MESSAGE_ERROR_TYPE"
                    )

                    // A 404 with a stored token shows error_404, and its OK logs the user out
                    // exactly like the 401 flow. Without a token, a 404 shows no dialog at all.
                    404 -> {
                        val sharedPreference = MySharedPreference.getInstance(mContext)
                        val loginToken = sharedPreference.getData("LOGIN_TOKEN")
                        if (loginToken != null && loginToken.isNotEmpty()) {
                            AlertDialogCustom.showDialogWithInterfaceMethods(
                                mContext,
                                mContext.getString(R.string.error_404),
                                mContext.getString(R.string.method_not_found_desc),
                                "MESSAGE_ERROR_TYPE",
                                object : AlertDialogCustom.DialogInterfaceMethods {
                                    override fun onOkButtonClick() {
                                        AlertDialogCustom.dismissDialog(mContext)
                                        sharedPreference.removeSharedPreference("LOGIN_TOKEN")
                                        sharedPreference.saveBooleanData(
                                            "MainActivity rich first time",
                                            false
                                        )
                                        val intent = Intent(mContext, LoginActivity::class.java)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        mContext.startActivity(intent)
                                        (mContext as Activity).finish()
                                    }
                                })
                        }
                    }

                    // Both delegates post once more, so the dialog appears one main-loop pass
                    // after this block.
                    503 -> runningCRMProductionError(mContext)
                    401 -> authenticationError401(mContext)
                    else -> AlertDialogCustom.showDialog(
                        mContext,
                        "Error $statusCode",
                        errorString,
                        "MESSAGE_ERROR_TYPE"
                    )
                }
            }
        }


        fun getHttpErrorMessage(errorCode: Int, message: String): String {
            return if (message.isNotEmpty() && message != "null") {
                message.trim()
            } else {
                val errorMessages = mapOf(
                    100 to "Continue",
                    101 to "Switching Protocols",
                    102 to "Processing",
                    103 to "Early Hints",
                    200 to "OK",
                    201 to "Created",
                    202 to "Accepted",
                    203 to "Non-Authoritative Information",
                    204 to "No Content",
                    205 to "Reset Content",
                    206 to "Partial Content",
                    207 to "Multi-Status",
                    208 to "Already Reported",
                    226 to "IM Used",
                    300 to "Multiple Choices",
                    301 to "Moved Permanently",
                    302 to "Found",
                    303 to "See Other",
                    304 to "Not Modified",
                    305 to "Use Proxy",
                    306 to "Switch Proxy",
                    307 to "Temporary Redirect",
                    308 to "Permanent Redirect",
                    400 to "Bad Request",
                    401 to "Unauthorized",
                    402 to "Payment Required",
                    403 to "Forbidden",
                    404 to "Not Found",
                    405 to "Method Not Allowed",
                    406 to "Not Acceptable",
                    407 to "Proxy Authentication Required",
                    408 to "Request Timeout",
                    409 to "Conflict",
                    410 to "Gone",
                    411 to "Length Required",
                    412 to "Precondition Failed",
                    413 to "Payload Too Large",
                    414 to "URI Too Long",
                    415 to "Unsupported Media Type",
                    416 to "Range Not Satisfiable",
                    417 to "Expectation Failed",
                    418 to "I'm a Teapot",
                    421 to "Misdirected Request",
                    422 to "Unprocessable Entity",
                    423 to "Locked",
                    424 to "Failed Dependency",
                    425 to "Too Early",
                    426 to "Upgrade Required",
                    428 to "Precondition Required",
                    429 to "Too Many Requests",
                    431 to "Request Header Fields Too Large",
                    451 to "Unavailable For Legal Reasons",
                    500 to "Internal Server Error",
                    501 to "Not Implemented",
                    502 to "Bad Gateway",
                    503 to "Service Unavailable",
                    504 to "Gateway Timeout",
                    505 to "HTTP Version Not Supported",
                    506 to "Variant Also Negotiates",
                    507 to "Insufficient Storage",
                    508 to "Loop Detected",
                    510 to "Not Extended",
                    511 to "Network Authentication Required"
                )
                // Codes missing from the map, including any non-HTTP value, yield "Unknown Error".
                errorMessages[errorCode]?.trim() ?: "Unknown Error"
            }
        }


        /**
         * Shows a dialog chosen by the numeric status in an already parsed body, then returns
         * "Error <status>\n<message>" for the caller to reuse. With a null context it shows
         * nothing and returns "". For example, {"status":422,"error_message":"Invalid"} shows a
         * warning titled "Error 422" and returns "Error 422\nInvalid".
         */
        fun handleAPIResponseWithout200StatusCode(
            mContext: Context?,
            json: JSONObject
        ): String {
            var errormessage = ""
            if (mContext != null) {

                // A body with no status key keeps 0, which lands in the else branch as "Error 0".
                var status = 0
                try {
                    if (json.has("status")) {
                        // getInt also accepts numeric strings such as "401". A non-numeric status
                        // throws before error_message is read, so the call returns "" with no
                        // dialog.
                        status = json.getInt("status")
                    }
                    if (json.has("error_message")) {
                        errormessage = json.getString("error_message")
                    }
                    when (status) {
                        503 -> {
                            runningCRMProductionError(mContext)
                        }

                        401 -> {
                            authenticationError401(mContext)
                        }

                        // A body that reports status 200 but carries an error message is shown
                        // under the generic alert title, using the error dialog type.
                        200 -> {
                            AlertDialogCustom.showDialog(
                                mContext,
                                mContext.resources.getString(R.string.alert),
                                errormessage,
                                "MESSAGE_ERROR_TYPE"
                            )
                        }

                        else -> {
                            // The title reads "Error <status>" while the dialog uses the warning
                            // type.
                            AlertDialogCustom.showDialog(
                                mContext,
                                "Error $status",
                                errormessage,
                                "MESSAGE_WARNING_TYPE"
                            )
                        }
                    }
                    // The summary is built after every branch, including 401 and 503, so the
                    // caller always receives the same format.
                    errormessage = "Error $status\n$errormessage"
                } catch (e: JSONException) {
                    // No dialog is shown on a parse failure, and the return value keeps whatever
                    // text was read before the exception.
                    e.printStackTrace()
                }
            }

            return errormessage
        }

        /**
         * Sorts an error string by comparing it with string resources, in this order: exact auth
         * texts trigger the logout flow; network_access_denied shows its own dialog; text without
         * either server-down resource is examined further; everything else gets the generic
         * server-down dialog. A null context or an empty error shows nothing.
         */
        fun displayHttpErrorHandling(mContext: Context?, error: String) {
            if (mContext != null) {
                if (error.isNotEmpty()) {
                    Handler(Looper.getMainLooper()).post {
                        // Auth texts must match exactly; a longer string that merely contains them
                        // goes on to the later branches.
                        if (error == mContext.resources.getString(R.string.auth_failed) || error == mContext.resources.getString(
                                R.string.auth_fail
                            )
                            || error == mContext.resources.getString(R.string.force_logout)
                        ) {
                            authenticationError401(mContext)
                        } else if (error.contains(mContext.resources.getString(R.string.network_access_denied))) {
                            AlertDialogCustom.showDialog(
                                mContext,
                                mContext.resources.getString(R.string.error),
                                mContext.resources.getString(R.string.network_access_denied),
                                "MESSAGE_ERROR_TYPE"
                            )
                        } else if (!error.contains(mContext.resources.getString(R.string.Serve_is_not_Responding)) && !error.contains(
                                mContext.resources.getString(R.string.generic_server_down)
                            )
                        ) {
                            // The timeout and no-internet cases are recognized by containing the
                            // resource text itself, so strings already translated by
                            // getErrorStringFromHttpErrorException are matched here.
                            if (error.contains(mContext.resources.getString(R.string.connection_time_out))) {
                                AlertDialogCustom.showDialog(
                                    mContext,
                                    mContext.resources.getString(R.string.error),
                                    mContext.resources.getString(R.string.connection_time_out),
                                    "MESSAGE_ERROR_TYPE"
                                )
                            } else if (error.contains(mContext.resources.getString(R.string.no_internet_desc))) {
                                AlertDialogCustom.showDialog(
                                    mContext,
                                    mContext.resources.getString(R.string.no_internet_title),
                                    mContext.resources.getString(R.string.no_internet_desc),
                                    "MESSAGE_WARNING_TYPE"
                                )
                            } else {
                                // Raw exception text is translated first. A result containing
                                // generic_error is shown as a warning; every other result is shown
                                // as an error, including the server-not-responding text.
                                val error_str = getErrorStringFromHttpErrorException(mContext, error)
                                if (error_str.contains(mContext.resources.getString(R.string.generic_error)))
                                     AlertDialogCustom.showDialog(
                                        mContext,
                                        mContext.resources.getString(R.string.warning),
                                        error_str,
                                        "MESSAGE_WARNING_TYPE"
                                    )
                                else
                                    AlertDialogCustom.showDialog(
                                        mContext,
                                        mContext.resources.getString(R.string.error),
                                        error_str,
                                        "MESSAGE_ERROR_TYPE"
                                    )

                            }
                        } else {
                            AlertDialogCustom.showDialog(
                                mContext,
                                mContext.getString(R.string.server_Error),
                                mContext.getString(R.string.generic_server_down),
                                "MESSAGE_ERROR_TYPE"
                            )
                        }
                    }
                }
            }
        }

        /**
         * Maps raw exception text to a string resource by substring checks run in order, and the
         * first match wins. Order matters: a refused-connection message also contains "failed to
         * connect to", so the refused check must run before the no-internet check.
         */
        fun getErrorStringFromHttpErrorException(mContext: Context?, error: String): String {
            if (mContext != null) {
                if (error.contains("connect failed: EACCES (Permission denied)")) {
                    return mContext.getString(R.string.network_access_denied)
                }
                // && binds tighter than ||, so this matches an empty error, or text that contains
                // all three refused-connection fragments. Text with only "Connection refused"
                // falls through to the later checks.
                if (error.isEmpty() || error.contains("isConnected failed: ECONNREFUSED") && error.contains(
                        "java.net.ConnectException: failed to connect to"
                    ) && error.contains("Connection refused")
                ) {
                    return mContext.getString(R.string.Serve_is_not_Responding)
                } else if ((error.contains("java.net.ConnectException") || error.contains(" Network is unreachable")) || error.contains(
                        " failed to connect to"
                    ) || error.contains("isConnected failed: ETIMEDOUT")
                    || error.contains("Software caused connection abort")
                ) {
                    return mContext.getString(R.string.no_internet_desc)
                } else if (error.contains(mContext.getResources().getString(R.string.no_internet_desc))) {
                    return mContext.getString(R.string.no_internet_desc)
                } else if ((error.contains("Connection timed out") || error.contains("java.net.SocketTimeoutException")) || error.contains(
                        "SocketTimeoutException"
                    ) || error.contains("unexpected end of stream")
                ) {
                    return mContext.getString(R.string.connection_time_out)
                } else if (error.contains("No address associated with hostname") ||
                    error.contains("javax.net.ssl.SSLHandshakeException") ||
                    error.contains("javax.net.ssl.SSLPeerUnverifiedException")
                ) {
                    return mContext.getString(R.string.generic_error)
                } else if (error == mContext.getResources().getString(R.string.force_logout) ||
                    error == mContext.getResources().getString(R.string.auth_failed) ||
                    error == mContext.getResources().getString(R.string.auth_fail)
                ) {
                    return mContext.getString(R.string.auth_failed)
                } else {
                    // Any text that no earlier check recognizes becomes server_connection_error.
                    return mContext.getString(R.string.server_connection_error)
                }
            } else {
                return mContext!!.getString(R.string.server_connection_error)
            }
        }

    }
}
