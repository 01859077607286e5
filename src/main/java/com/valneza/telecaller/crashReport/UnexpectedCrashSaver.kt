/*
 * Collects a crash report when an uncaught exception reaches this handler. The exception text,
 * login details read from MySharedPreference, the app version, the stack trace and the cause's
 * stack trace are appended into one string. The report is written to the private file stack.trace,
 * and then control passes to the handler that was the default when this object was built, so
 * normal crash handling still follows.
 */
package com.valneza.telecaller.crashReport

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.scopeStorage.Logger
import com.valneza.telecaller.singleton.MySharedPreference
import java.io.IOException

class UnexpectedCrashSaver(context: Context) : Thread.UncaughtExceptionHandler {
    /**
     * Captured at construction, so it holds whichever handler was the default before this one is
     * installed, and it receives every exception at the end.
     */
    private val defaultUEH: Thread.UncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
    private val app: Context = context
    private val mySharedPreference: MySharedPreference = MySharedPreference.getInstance(context)

    override fun uncaughtException(t: Thread, e: Throwable) {
        val arr = e.stackTrace
        var report = e.toString() + "\n\n"
        var versionname = ""
        try {
            // A failed version lookup leaves the version empty rather than stopping the report.
            versionname = UniversalSingletons.getVersionName(app)
        } catch (e1: Exception) {
            e1.printStackTrace()
        }

        report += "--------- " + "User info" + " ---------\n\n"
        report += """
            User ID : ${mySharedPreference.getData("LOGIN_USER_ID")}
            User Name : ${mySharedPreference.getData("LOGIN_USERNAME")}
            User Contact : ${mySharedPreference.getData("LOGIN_PHONE_MOBILE")}
            CRM Url : ${mySharedPreference.getData("LOGIN_URL")}
            App Version : $versionname
                        
           """.trimIndent()
        report += "--------- " + "Stack trace" + " ---------\n\n"
        for (i in arr.indices) {
            report += "    " + arr[i] + "\n"
        }
        report += "-------------------------------\n\n"

        // A Toast has to be shown on the main thread, so it is posted to the main looper instead
        // of being shown from the crashing thread.
        Handler(Looper.getMainLooper()).post { Toast.makeText(app, "Saving", Toast.LENGTH_SHORT).show() }


        report += "--------- " + "Cause" + " ---------\n\n"
        val cause = e.cause
        if (cause != null) {
            report += """
                $cause
                
                
                """.trimIndent()
            val arr2 = cause.stackTrace
            for (i in arr2.indices) report += "    " + arr2[i].toString() + "\n"
        }
        report += "-----------E-N-D------------------\n\n"
        try {
            // MODE_PRIVATE replaces any earlier stack.trace, so only the latest crash report is
            // kept.
            val trace = app.openFileOutput("stack.trace",
                    Context.MODE_PRIVATE)

            trace.write(report.toByteArray())
            trace.close()
        } catch (ioe: IOException) {
            Logger.addRecordToLog(app, "Crasher Failed")
        }
        defaultUEH.uncaughtException(t, e)
    }

}
