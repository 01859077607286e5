package com.valneza.telecaller.kotlinRoom

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.ContextCompat
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import java.net.URLEncoder

/**
 * Hands actions to other apps: the dialer, SMS, WhatsApp, Gmail and Maps.
 */
class IntentActions {
    companion object {
        private const val GMAIL_PACKAGE = "com.google.android.gm"
        private const val MAPS_PACKAGE = "com.google.android.apps.maps"
        private const val WHATSAPP_PACKAGE = "com.whatsapp"
        private const val WHATSAPP_BUSINESS_PACKAGE = "com.whatsapp.w4b"

        private fun start(context: Context, intent: Intent) {
            // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
            // throws, so the flag is added there.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // When no app matches, the user gets an error toast instead of a crash.
                ToastMsgCustom.ShowErrorMsg(context, "No app found for this action.")
            }
        }

        fun isWhatsAppInstalledOrNot(packageName: String, context: Context): Boolean = isInstalled(context, packageName)

        fun isGmailAppInstalledOrNot(context: Context): Boolean = isInstalled(context, GMAIL_PACKAGE)

        private fun isInstalled(context: Context, packageName: String): Boolean = try {
            // Throws NameNotFoundException when the package is absent. On Android 11 and later, a
            // package not declared in the manifest's queries also reads as absent.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        /**
         * True when the WhatsApp app chosen in the settings (Business or Messenger) is installed.
         */
        fun checkWhatsAppPreference(context: Context): Boolean {
            val preference = MySharedPreference.getInstance(context)
            return when {
                // Business is checked first, so it wins when both flags are set. With neither set
                // the result is false.
                preference.getBooleanData("WHATSAPP_BUSINESS") -> isInstalled(context, WHATSAPP_BUSINESS_PACKAGE)
                preference.getBooleanData("WHATSAPP_MESSENGER") -> isInstalled(context, WHATSAPP_PACKAGE)
                else -> false
            }
        }

        /**
         * Calls the number. The call is flagged as started from the app, with the record it belongs
         * to, so the call logger files it without asking.
         */
        fun dialContactPhone(context: Context, phoneNumber: String, moduleName: String?, recordId: String?) {
            val preference = MySharedPreference.getInstance(context)
            // The preferences are written before the call starts, so the logger can read them once
            // the call is under way. A null module or record is stored as "".
            preference.saveBooleanData(Constant.KEY_IN_APP_CALL_LOG, true)
            preference.saveData(Constant.KEY_IN_APP_CALL_NUMBER, phoneNumber)
            preference.saveData(Constant.KEY_IN_APP_CALL_FLEX_MODULE_NAME, moduleName ?: "")
            preference.saveData(Constant.KEY_IN_APP_CALL_FLEX_MODULE_ID, recordId ?: "")
            // ACTION_CALL needs CALL_PHONE. Without it, ACTION_DIAL opens the dialer with the
            // number filled in and the user places the call.
            val canCall = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
            // Encoding keeps reserved characters intact. For example, "+1 555" becomes
            // "%2B1%20555".
            val intent = Intent(if (canCall) Intent.ACTION_CALL else Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phoneNumber)))
            start(context, intent)
        }

        fun openSMSView(context: Context, phoneNumber: String, message: String) {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phoneNumber)))
            intent.putExtra("sms_body", message)
            start(context, intent)
        }

        /**
         * Opens the chat with the message filled in, in the WhatsApp app chosen in the settings.
         */
        fun sendWhatsappMsg(context: Context, moduleName: String?, recordId: String?, phoneNumber: String?, message: String?) {
            // Only spaces are stripped from the number. The text is UTF-8 form-encoded, so "Hi
            // there" becomes "Hi+there".
            val url = "https://api.whatsapp.com/send?phone=" + (phoneNumber ?: "").replace(" ", "") + "&text=" + URLEncoder.encode(message ?: "", "UTF-8")
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            val preference = MySharedPreference.getInstance(context)
            // Without the Business flag the regular app is targeted even when it is absent; start
            // then shows the no-app toast.
            intent.setPackage(if (preference.getBooleanData("WHATSAPP_BUSINESS")) WHATSAPP_BUSINESS_PACKAGE else WHATSAPP_PACKAGE)
            start(context, intent)
        }

        /**
         * A mail draft; addresses may be comma separated. Gmail takes it directly when installed,
         * otherwise a chooser lists the mail apps.
         */
        fun sendMailUsingGmailAPP(context: Context, to: String?, bcc: String?, cc: String?, subject: String?, body: String?) {
            fun addresses(value: String?) = (value ?: "").split(",").map { it.trim() }.filter { it.isNotEmpty() }.toTypedArray()
            // A bare "mailto:" restricts matching to mail apps; the recipients travel in the
            // extras.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            intent.putExtra(Intent.EXTRA_EMAIL, addresses(to))
            if (!cc.isNullOrEmpty()) intent.putExtra(Intent.EXTRA_CC, addresses(cc))
            if (!bcc.isNullOrEmpty()) intent.putExtra(Intent.EXTRA_BCC, addresses(bcc))
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, body)
            if (isGmailAppInstalledOrNot(context)) {
                intent.setPackage(GMAIL_PACKAGE)
                start(context, intent)
            } else {
                start(context, Intent.createChooser(intent, "Choose an Email client :"))
            }
        }

        fun openGoogleMapApplication(context: Context, address: String?) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)))
            // The Maps app is pinned only when it is installed; otherwise any app that handles
            // geo: URIs may open it.
            if (isInstalled(context, MAPS_PACKAGE)) intent.setPackage(MAPS_PACKAGE)
            start(context, intent)
        }
    }
}
