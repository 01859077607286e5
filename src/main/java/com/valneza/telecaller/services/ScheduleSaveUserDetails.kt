/*
 * Background WorkManager job that sends a User save request and applies the attendance settings
 * from the reply to shared preferences. doWork runs on a worker thread and blocks on a
 * CountDownLatch until SaveUserDetails calls back. A reply with integer status 200, no
 * error_message and a non-empty entry_list updates the attendance_allowed and attendance_admin
 * flags. Such a reply also either hands attendance_in_out to CheckConfig or clears the stored
 * attendance id, times and status. Each outcome is reported through intercomEventCall. Only the
 * onError callback makes the job ask for a retry; every other path, including a missing login
 * token, ends in success.
 */
package com.valneza.telecaller.services

import android.content.Context
import java.util.concurrent.CountDownLatch

import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.valneza.telecaller.APIServices.SaveUserDetails
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.kotlinRoom.UniversalSingletons.Companion.intercomEventCall
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils

import org.json.JSONException
import org.json.JSONObject

class ScheduleSaveUserDetails(context1: Context, workerParams: WorkerParameters) :
    Worker(context1, workerParams) {

    companion object {
        /**
         * Key of the single string placed in the output Data of a successful run.
         */
        private const val WORK_RESULT = "work_result"
    }

    var context: Context = context1

    override fun doWork(): Result {
        // The request always sends module_name "User" with an empty name_value_list map.
        val reqparam: MutableMap<String, Any> = mutableMapOf()
        val reqparam2: MutableMap<String, Any> = mutableMapOf()
        val mySharedPreference = MySharedPreference.getInstance(context)
        val loginToken = mySharedPreference.getData("LOGIN_TOKEN")
        // Written on the callback thread and read after latch.await; the latch's countDown/await
        // pairing makes the written value visible to doWork.
        var requestFailed = false
        // Without a stored login token, no request is made and the work reports success straight
        // away.
        if (loginToken != null && (loginToken.isNotEmpty())) {
            reqparam["module_name"] = "User"
            reqparam["name_value_list"] = reqparam2
            val map = HashMap<String, Any?>()
            // This one map collects keys across the whole reply, so later events in the same run
            // also carry "from" and any earlier "response" entry.
            map["from"] = "BroadcastReceiver"
            // saveUserDetails reports back through a callback, and doWork waits for it; a failed
            // request makes the work retry.
            val latch = CountDownLatch(1)
            SaveUserDetails().getInstance(context)


                .saveUserDetails(
                    this.context,
                    reqparam,
                    object : SaveUserDetails.VolleyResponseListener {
                        // Logs the error message as the Lat-SaveUser-Error event and releases the
                        // latch with requestFailed set, which turns into Result.retry().
                        override fun onError(message: String) {

                            message.let {
                                map["Error"] = message
                                intercomEventCall(context, "Lat-SaveUser-Error", map)

                            }
                            requestFailed = true
                            latch.countDown()
                        }

                        override fun onResponse(response: String) {
                            // The reply is handled on the callback's thread, not posted to the main
                            // looper, which doWork may occupy while it waits.
                                if (response.isNotEmpty()) {
                                    if (response == "null") {

                                    } else {

                                        try {
                                            val responseobj = JSONObject(response)
                                            // JSONObject.get returns the stored type, so only a
                                            // numeric 200 matches here; a status sent as the text
                                            // "200" falls to the else branch.
                                            if (responseobj["status"] == 200) {
                                                // A reply with status 200 that still carries
                                                // error_message is reported, not applied.
                                                if (!responseobj.has("error_message")) {

                                                    val entry_list = responseobj.getJSONObject("entry_list")
                                                    map["response"] = response
                                                    intercomEventCall(
                                                        context,
                                                        "Lat-App-SaveUser",
                                                        map
                                                    )
                                                    // An empty entry_list leaves every stored attendance
                                                    // value untouched.
                                                    if (entry_list.length() > 0) {
                                                        try {

                                                            if (entry_list.has("attendance_config")) {

                                                                // Defaults to false when the key is missing or when
                                                                // getBoolean throws on a value that is neither a
                                                                // boolean nor "true"/"false".
                                                                var isAttendanceAllowed = false
                                                                val attendance_config: JSONObject =
                                                                    entry_list.getJSONObject("attendance_config")
                                                                if (attendance_config.has("attendance_allowed")) {
                                                                    try {
                                                                        isAttendanceAllowed =
                                                                            attendance_config.getBoolean(
                                                                                "attendance_allowed"
                                                                            )
                                                                    } catch (e: Exception) {
                                                                        isAttendanceAllowed = false
                                                                    }
                                                                }
                                                                mySharedPreference.saveBooleanData(
                                                                    "attendance_allowed",
                                                                    isAttendanceAllowed
                                                                )

                                                                val multi_selected_value: String =
                                                                    if (attendance_config.has("week_off")) attendance_config.getString(
                                                                        "week_off"
                                                                    ) else ""
                                                                var tObj: MutableList<String> =
                                                                    ArrayList(listOf(multi_selected_value))
                                                                try {
                                                                    if (tObj.size > 0) {
                                                                        for (i in tObj.indices) {
                                                                            val `val` =
                                                                                Utils.GetMultiSelectValueBasedOnKey(
                                                                                    context,
                                                                                    "weeks",
                                                                                    tObj[i],
                                                                                    ""
                                                                                ).toString()
                                                                            if (`val`.isNotEmpty()) {
                                                                                tObj[i] = `val`
                                                                            }
                                                                        }
                                                                    }
                                                                } catch (e: Exception) {
                                                                    e.printStackTrace()
                                                                }

                                                                // Unlike attendance_allowed, a value that is not a
                                                                // boolean here throws to the outer catch, which
                                                                // skips the attendance_in_out handling and the
                                                                // attendance event below.
                                                                val attendance_admin =
                                                                    attendance_config.has("attendance_admin") && attendance_config.getBoolean(
                                                                        "attendance_admin"
                                                                    )
                                                                mySharedPreference.saveBooleanData(
                                                                    "attendance_admin",
                                                                    attendance_admin
                                                                )
                                                            }

                                                            // Only a real JSON object is parsed; a missing key,
                                                            // a JSON null or an array takes the else path and
                                                            // resets the stored attendance state.
                                                            if (entry_list.has("attendance_in_out") && entry_list["attendance_in_out"] is JSONObject) {
                                                                CheckConfig.parseAttendanceInOut(
                                                                    context,
                                                                    entry_list.getJSONObject("attendance_in_out")
                                                                )
                                                            }
                                                            else {
                                                                // Empty strings and is_employee_available false mark
                                                                // that the user currently has no attendance record.
                                                                mySharedPreference.saveData(
                                                                    "id",
                                                                    ""
                                                                )
                                                                mySharedPreference.saveData(
                                                                    "in_time",
                                                                    ""
                                                                )
                                                                mySharedPreference.saveData(
                                                                    "out_time",
                                                                    ""
                                                                )
                                                                mySharedPreference.saveData(
                                                                    "attendance_status",
                                                                    ""
                                                                )
                                                                mySharedPreference.saveBooleanData(
                                                                    "is_employee_available",
                                                                    false
                                                                )
                                                            }

                                                            // Reads the values back from preferences, so the
                                                            // event shows what was just stored, whether parsed
                                                            // by CheckConfig or cleared above.
                                                            try {
                                                                val attendance_data = HashMap<String, Any?>()
                                                                attendance_data.put("has_attendance_in_out",entry_list.has("attendance_in_out"))
                                                                attendance_data.put("id", mySharedPreference.getData("id"))
                                                                attendance_data.put("clock_in_time", mySharedPreference.getData("in_time"))
                                                                attendance_data.put("clock_out_time", mySharedPreference.getData("out_time"))
                                                                attendance_data.put("attendance_status", mySharedPreference.getData("attendance_status"))
                                                                UniversalSingletons.intercomEventCall(context, "Lat-Attendance-SaveUser-Schedule", attendance_data)
                                                            }
                                                            catch (e:Exception)
                                                            {
                                                                e.printStackTrace()
                                                            }
                                                        } catch (e: Exception) {
                                                            e.printStackTrace()
                                                            // A fresh map is used here, so this error event
                                                            // carries only the exception message and not the
                                                            // keys collected earlier.
                                                            val map = HashMap<String, Any?>()
                                                            map["Error"] =
                                                                e.message
                                                            intercomEventCall(
                                                                context,
                                                                "Lat-App-SaveUser-Error-catch",
                                                                map
                                                            )
                                                        }
                                                    }
                                                } else {
                                                    // Status is recorded as the text "200" because this
                                                    // branch is reached only after the numeric match
                                                    // above.
                                                    map["status"] = "200"
                                                    map["error_message"] =
                                                        responseobj.getString("error_message")
                                                    intercomEventCall(
                                                        context,
                                                        "Lat-App-SaveUser-ErrorMessage",
                                                        map
                                                    )
                                                }
                                            } else {

                                                // The whole reply object is attached under this key
                                                // and sent under the same event name as a successful
                                                // save.
                                                map["Error-200-status-code"] = responseobj
                                                intercomEventCall(
                                                    context,
                                                    "Lat-App-SaveUser",
                                                    map
                                                )
                                            }

                                        } catch (e: JSONException) {
                                            // Catches parse failures of the reply and lookups such
                                            // as getJSONObject("entry_list") on a missing or
                                            // non-object value.
                                            e.printStackTrace()
                                            val map = HashMap<String, Any?>()
                                            map["Error"] =
                                                e.message
                                            intercomEventCall(
                                                context,
                                                "Lat-App-SaveUser-Error-catch",
                                                map
                                            )
                                        }


                                    }
                                }
                            // Every branch of the reply handling above ends here, so a reply of
                            // any content releases doWork once and leads to success.
                            latch.countDown()
                        }

                    })
            // There is no timeout, so the worker thread stays blocked until one of the two
            // callbacks counts the latch down.
            latch.await()

        }
        // Retry depends only on onError; an error status or a reply that cannot be parsed still
        // counts as finished work.
        if (requestFailed) return Result.retry()
        // Success carries the fixed text "Jobs Finished" under WORK_RESULT for anything observing
        // the work's output.
        val outputData = Data.Builder()
            .putString(WORK_RESULT, "Jobs Finished")
            .build()

        return Result.success(outputData)
    }
}
