/*
 * Appends text lines to a log file in the app's external files directory, and turns a saved crash
 * trace in internal storage into either a log entry or an emailed report. The external storage
 * state is captured once, when the companion object is first initialized, and addRecordToLog
 * derives its availability flags from that snapshot. checkForCrash reads "stack.trace", gives up
 * when it holds under 10 characters, and then, depending on the crash_never_ask_again preference,
 * either logs the trace at once or shows a dialog. The dialog's Report button mails the trace;
 * Ignore appends it to the log with addRecordToLog. Both buttons delete the trace file, so the
 * same crash is not offered twice.
 */
package com.valneza.telecaller.scopeStorage

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.valneza.telecaller.R
import com.valneza.telecaller.kotlinRoom.IntentActions
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileNotFoundException
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.util.Calendar

class Logger {
    companion object {

        private var isExternalStorageAvailable = false
        private var isExternalStorageWriteable = false
        /**
         * Read only at companion initialization, so storage mounted or unmounted later is not seen
         * by getState or addRecordToLog.
         */
        private val state = Environment.getExternalStorageState()

        fun getState(): String {
        return state
    }

        /**
         * Each call creates the log file if it is missing, appends the message plus a line
         * separator, and closes the writer again.
         */
        fun addRecordToLog(context: Context, message: String?) {
        val androidDataStorage = AndroidDataStorage().getInstance(context)
        if (Environment.MEDIA_MOUNTED == state) {
            // We can read and write the media
            isExternalStorageAvailable = true
            isExternalStorageWriteable = isExternalStorageAvailable
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY == state) {
            // We can only read the media
            isExternalStorageAvailable = true
            isExternalStorageWriteable = false
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            isExternalStorageAvailable = false
            isExternalStorageWriteable = isExternalStorageAvailable
        }
        // Directory path is two getStorageFolders results joined by "/", passed as a type to
        // getExternalFilesDir.
        val externalFilesDir: File? =
            context.getExternalFilesDir(androidDataStorage.getStorageFolders(context,"App For TeleCaller")+"/" +
                    "" +  androidDataStorage.getStorageFolders(context," Log"))
        var file: File? = null
        file = File(externalFilesDir,androidDataStorage.getStorageFolders(context," Log.txt"))
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        try {
            // The true flag opens FileWriter in append mode, so entries build up across calls
            // instead of overwriting.
            val buf = BufferedWriter(FileWriter(file, true))
            buf.write(message)
            buf.newLine()
            buf.flush()
            buf.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

        /**
         * The trace is read from app-private internal storage via openFileInput, unlike the log,
         * which lives in the external files directory.
         */
        fun checkForCrash(ctx: Context) {
            var crashStack = ""
            var crashReport: String? = ""
            val appname = ctx.resources.getString(R.string.app_name)
            val sharedPreference = MySharedPreference.getInstance(ctx)
            val crashNever = sharedPreference.getBooleanData("crash_never_ask_again")
            val recipients = arrayOf("crash-reports@mailhost.example")
            try {
                val fis = ctx.openFileInput("stack.trace")
                val isr = InputStreamReader(fis)
                val bufferedReader = BufferedReader(isr)
                var line:String?
                // The first line of the trace file is skipped
                if (bufferedReader.readLine() != null) {
                    line = bufferedReader.readLine()
                    while (line != null) {
                        // trimIndent strips the padding together with the line's own leading
                        // whitespace, so a trace line "\tat X" is added as "at X\n".
                        crashStack += "\n                $line\n                \n                ".trimIndent()
                        line = bufferedReader.readLine()
                    }
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A missing or unreadable file leaves crashStack empty, so this also ends the call
            // when no crash was recorded.
            if (crashStack.length < 10) {
                return
            }

            // With never-ask-again set, the trace goes straight to the log and no dialog is shown.
            if (crashNever) {
                crashReport = (
                        """
                ${Calendar.getInstance().time}Local crash :: $crashStack
                
                """.trimIndent() )
                addRecordToLog(ctx, crashReport)
            } else {
                var versionName = ""
                try {
                    versionName = UniversalSingletons.getVersionName(ctx)
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
                val version = versionName
                val stack = crashStack
                val contextCheckBoxLay = View.inflate(ctx, R.layout.crasher_layout,null)

                val checkBox =  contextCheckBoxLay.findViewById<CheckBox>(R.id.checkbox)
                // Any change, including unchecking, stores both flags as true, so
                // crash_never_ask_again is saved as soon as the box is touched, before either
                // button is pressed.
                checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                    sharedPreference.saveBooleanData("checkbox_checked", true)
                    sharedPreference.saveBooleanData("crash_never_ask_again", true)
                }
                checkBox.text = "Never ask again"
                Utils.generalizeFont(checkBox,ctx)


                val builder = AlertDialog.Builder(ctx,R.style.MyAlertDialogStyle)
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle("Send Crash Report ?");
                builder.setCustomTitle(Utils.getAlertHeaderView("Send Crash Report ?",ctx));
                builder.setMessage("Looks like app Crashed! Please help us to fix the problem by sending a crash report.");
                builder.setView(contextCheckBoxLay);
                // Not cancelable, so the dialog ends only through Report or Ignore.
                builder.setCancelable(false)
                builder.setPositiveButton("Report") { _, _ ->
                    val sendIntent = Intent(Intent.ACTION_SENDTO)
                    val subject = "$appname Local Error report for App Version $version"
                    val body = "Mail this to $appname Team : \n$stack\n"
                    sendIntent.data = Uri.parse("mailto:") // only email apps should handle this
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients)
                    sendIntent.putExtra(Intent.EXTRA_TEXT, body)
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                    // When the Gmail check passes, the mail intent is started directly; otherwise
                    // the user picks a client from a chooser.
                    if (IntentActions.isGmailAppInstalledOrNot(ctx)) {
                        ctx.startActivity(sendIntent)
                    } else {
                        ctx.startActivity(Intent.createChooser(sendIntent, "Choose an Email client :"))
                    }
                    // Deleting the trace after launching mail means the next checkForCrash finds
                    // nothing to report.
                    ctx.deleteFile("stack.trace")
                }
                builder.setNegativeButton("Ignore") { dialog, _ ->
                    ctx.deleteFile("stack.trace")
                    // Re-saves never-ask-again from the checkbox flag that the listener set.
                    val status = sharedPreference.getBooleanData("checkbox_checked")
                    if (status) {
                        sharedPreference.saveBooleanData("crash_never_ask_again", true)
                    }
                    // Entry format is the Calendar time string, directly followed by "Local crash
                    // :: ", the stack and a CRLF.
                    val crashreport = (Calendar.getInstance().time.toString() + "Local crash :: "
                            + crashStack + "\r\n")
                    addRecordToLog(ctx, crashreport)
                    dialog.dismiss()
                }
                val dialog = builder.create()
                // Fonts are applied to the dialog's message and title views after create and
                // before show.
                Utils.generalizeFont(dialog.window!!.findViewById<TextView>(R.id.message),ctx)
                Utils.generalizeFont(dialog.window!!.findViewById<TextView>(R.id.alertTitle),ctx)
                // If show throws, the error is printed and swallowed, and the trace file stays in
                // place for a later call.
                try {
                    dialog.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
