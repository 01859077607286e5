/*
 * Shows a bottom-sheet help menu whose rows open feedback, a support web page, the phone dialer,
 * an in-app chat toggle, a store rating page or a log-file email. onCreate reads the theme from
 * MySharedPreference before the sheet's dialog exists. onCreateView inflates the layout, tints the
 * icons with the stored primary colour and wires each row's click handler. The log path runs from
 * the row click through a network check and a yes/no dialog to sendLogMail, which builds the
 * subject. The static sendMailUsingGmailAPP then attaches the log file through a FileProvider and
 * launches a mail app.
 */
package com.valneza.telecaller.activity.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.IntentActions
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.scopeStorage.AndroidDataStorage
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mikepenz.iconics.view.IconicsTextView

/**
 * newInstance passes no arguments, so every setting the sheet uses is read from shared preferences
 * when it is created.
 */
class HelpSettingsFragment : BottomSheetDialogFragment() {
    /**
     * Assigned in onCreate, which runs before onCreateView, so the view code can read it without a
     * null check.
     */
    private lateinit var myPreference: MySharedPreference
    private var androidDataStorage: AndroidDataStorage? = null

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myPreference = MySharedPreference.getInstance(context)
        if (activity != null) {
            androidDataStorage = AndroidDataStorage().getInstance(requireActivity())
            // The stored theme is applied to the host activity and also passed to setStyle.
            // setStyle has to run here in onCreate because DialogFragment reads the style when it
            // builds its dialog.
            requireActivity().setTheme(myPreference.getDataInt("Theme"))
        }
        setStyle(myPreference.getDataInt("Theme"), R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_help_settings, container, false)

        // FLAG_SECURE blocks screenshots and screen recording. It is set on the host activity's
        // window, so it stays in force after this sheet is dismissed.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED") && activity != null) {
            requireActivity().window.setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE)
        }
        val llContactUs = view.findViewById<RelativeLayout>(R.id.contact_us)
        val llRaiseTicket = view.findViewById<LinearLayout>(R.id.raise_ticket)
        val llSendLog = view.findViewById<RelativeLayout>(R.id.sendLog)
        val llFeedBack = view.findViewById<LinearLayout>(R.id.feedback)
        val rlIntercom = view.findViewById<RelativeLayout>(R.id.rl_intercom)
        val llAppRating = view.findViewById<RelativeLayout>(R.id.rl_app_rating)
        val callUs = view.findViewById<IconicsTextView>(R.id.callUs)
        val caltxt = view.findViewById<ImageView>(R.id.intercom)
        val txtSendLog = view.findViewById<IconicsTextView>(R.id.send_log)
        val txtAppRating = view.findViewById<IconicsTextView>(R.id.app_rating)
        // Every tint resolves the same stored colour resource id through ContextCompat, which
        // needs a Context, hence the attachment check.
        if (activity != null) {
            callUs.setTextColor(ContextCompat.getColor(requireActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")))
            caltxt.setColorFilter(ContextCompat.getColor(requireActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")), PorterDuff.Mode.SRC_ATOP)
            txtSendLog.setTextColor(ContextCompat.getColor(requireActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")))
            txtAppRating.setTextColor(ContextCompat.getColor(requireActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")))
        }


        llFeedBack.setOnClickListener {
            val gotoIntent = Intent(activity, ActivityFeedback::class.java)
            startActivity(gotoIntent)

        }

        // Send Log ...
        llSendLog.setOnClickListener {
            if (activity != null) {
                // The log dialog opens only with a network connection; otherwise a snackbar shows
                // the no-internet message and nothing else happens.
                if (Utils.isNetworkAvailable(activity)) {
                    sendMailDialog()
                } else {
                    Utils.Call_Snackbar(activity, getString(R.string.no_internet_desc))
                }
            }
        }


        // Raise Ticket ...
        llRaiseTicket.setOnClickListener {
            if (activity != null) {
                if (Utils.isNetworkAvailable(activity)) {
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(resources.getString(R.string.http_support_valneza_com))
                    startActivity(i)
                } else {
                    Utils.Call_Snackbar(activity, getString(R.string.no_internet_desc))
                }
            }
        }


        // call Support
        llContactUs.setOnClickListener { Utils.ClickToDialPhone(activity, "", "5550100100", "", "") }

        val userId = myPreference.getData("LOGIN_USER_ID")
        // The chat row is made visible only when the account is not a demo CRM and the stored user
        // id is neither "1" nor "2". In every other case it keeps the visibility set in the
        // layout.
        if (!myPreference.getBooleanData("IS_DEMO_CRM") && userId != "1" && userId != "2") rlIntercom.visibility = View.VISIBLE
        rlIntercom.setOnClickListener {
            UniversalSingletons.intercomChatEnableDisable(
                requireActivity()
            )
        }
        // The rating row is hidden unconditionally, so the listener below runs only if something
        // else makes the row visible again.
        llAppRating.visibility = View.GONE
        llAppRating.setOnClickListener {
            if (activity != null) {
                // The market: scheme targets an installed store app. If no app can handle it, the
                // catch retries with the web store URL for the same package name.
                val uri = Uri.parse("market://details?id=" + requireActivity().packageName)
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                // NO_HISTORY keeps the store out of the back stack, and MULTIPLE_TASK with
                // NEW_DOCUMENT opens it as its own task.
                goToMarket.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                )
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + requireActivity().packageName)))
                }
            }
        }
        return view
    }

    private fun sendMailDialog() {
        // Both buttons dismiss the dialog through AlertDialogCustom; only the positive button goes
        // on to sendLogMail.
        AlertDialogCustom.showQuestionDialog(activity, getString(R.string.yes), getString(R.string.no), "Send Log File", "Do you want to send application log file to Contoso Team?", object : AlertDialogCustom.AlertDialogClickListener {
            override fun positiveClickListener() {
                AlertDialogCustom.dismissDialog(activity)
                sendLogMail()
            }

            override fun negativeClickListener() {
                AlertDialogCustom.dismissDialog(activity)
            }

        })
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun sendLogMail() {
        try {
            // The subject is "Log File of " + first name + " " + last name + " from " + site URL +
            // app name + " v " + version name. Each piece is read from preferences or resources at
            // the time of the tap.
            val subjectBuilder = StringBuilder()
            subjectBuilder.append("Log File of ")
                    .append(myPreference.getData("LOGIN_FNAME")).append(" ")
                    .append(myPreference.getData("LOGIN_LNAME")).append(" from ")
                    .append(myPreference.getData("SITE_URL"))
                    .append(requireActivity().resources.getString(R.string.app_name))
                    .append(" v ").append(UniversalSingletons.getVersionName(requireActivity()))
            sendMailUsingGmailAPP(requireActivity(), subjectBuilder.toString())

        } catch (e: PackageManager.NameNotFoundException) {
            // Only PackageManager.NameNotFoundException is caught; the error is printed and no
            // mail is sent.
            e.printStackTrace()
        }
    }

    companion object {
        fun newInstance(): HelpSettingsFragment = HelpSettingsFragment()

        // send mail using Gmail app
        fun sendMailUsingGmailAPP(activity: Activity, subject: String?) {
            // Being static, it needs only an Activity, and it obtains its own AndroidDataStorage
            // through getInstance.
            val mAndroidDataStorage = AndroidDataStorage().getInstance(activity)
            val context = activity as Context
            // Pass one or more email addresses in to array mailto
            val mailto = arrayOf("notification@helpdesk.example")
            val gotoIntent = Intent(Intent.ACTION_SEND)
            gotoIntent.type = "application/octet-stream"
            // The array passed to EXTRA_EMAIL needs to be of type String
            gotoIntent.putExtra(Intent.EXTRA_EMAIL, mailto)
            val cc = ""
            if (cc.isNotEmpty()) {
                // The intent does not have direct support to add
                // cc,so we are converting the string to array of string
                gotoIntent.putExtra(Intent.EXTRA_CC, arrayOf(cc))
            }
            val bcc = ""
            if (bcc.isNotEmpty()) {
                gotoIntent.putExtra(Intent.EXTRA_BCC, arrayOf(bcc))
            }
            if (!subject.isNullOrEmpty()) {
                gotoIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            }
            // The log file is located through the storage helper and passed through
            // isLogFileExistOrNot, whose returned file becomes the attachment.
            val dlDir1 = mAndroidDataStorage.getStorageFolders(context, " Log.txt")
            val LogFile = mAndroidDataStorage.isLogFileExistOrNot(activity, dlDir1)
            // The authority must match a FileProvider declared in the manifest, and the file must
            // sit under one of its configured paths. Otherwise getUriForFile throws
            // IllegalArgumentException, which propagates to the caller.
            val uri = FileProvider.getUriForFile(context, "com.valneza.telecaller.provider", LogFile)
            // Grants the receiving mail app read access to the content URI, since it cannot open
            // the app's private file directly.
            gotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // This second assignment replaces the earlier octet-stream type, so the intent goes
            // out as text/plain.
            gotoIntent.type = "text/plain"
            gotoIntent.putExtra(Intent.EXTRA_STREAM, uri)
            try {
                // When Gmail is present the intent is started directly, which may still show the
                // system picker if several apps match. Otherwise an explicit chooser for email
                // clients is shown.
                if (IntentActions.isGmailAppInstalledOrNot(context)) {
                    activity.startActivity(gotoIntent)
                } else {
                    activity.startActivity(Intent.createChooser(gotoIntent, "Choose an Email client :"))
                }
            } catch (e: ActivityNotFoundException) {
                // Reached when no activity can handle the send intent; the user sees a warning
                // toast instead of a crash.
                ToastMsgCustom.ShowWarningMsg(context, "There are no email clients installed.")
            }
        }
    }
}
