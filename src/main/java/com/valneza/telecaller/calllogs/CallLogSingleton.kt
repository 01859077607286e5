/*
 * Reads SIM accounts and the device call log, formats call timing text, and hands call records to
 * background sync. logAllCallsInCRM checks the saved logging flags and call permission, and asks
 * for the user's number when none is saved. startCRMAllCallsLogService then builds an
 * epoch-millisecond window and passes it through callSyncFromHistory in a Bundle to
 * SyncCallLogAPICallService. callLogWorkerClass merges records into the saved CALL_DETAILS queue
 * and enqueues a WorkManager request. The helpers share state only through MySharedPreference keys
 * such as subscriptionId_1/2, LOGIN_PHONE_MOBILE, phone_json and LOGIN_TOKEN, so
 * getSubscriptionData has to have run before the phone_json merge can see any SIM ids.
 */
package com.valneza.telecaller.calllogs

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.provider.CallLog
import android.telecom.TelecomManager
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.text.TextUtils
import android.util.Log
import android.widget.EditText
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.AskPermission
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.models.CallogsList
import com.valneza.telecaller.services.ServiceManager
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Holds only a companion object, so every helper is called on the class itself and none keeps
 * state in fields; persistent values live in MySharedPreference.
 */
class CallLogSingleton {
    companion object {
        /**
         * Returns the active subscriptions, or null when READ_PHONE_STATE is not granted or no
         * subscription is active. A non-empty result also rewrites subscriptionId_1 and
         * subscriptionId_2 through getSubscriptionData, so a caller that only wants the list still
         * refreshes the saved SIM ids.
         */
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
        @SuppressLint("MissingPermission")
        fun getSubscriptionInfo(ctx: Context): List<SubscriptionInfo>? {
            val subscriptionManager = SubscriptionManager.from(ctx)
            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED) {

                return null
            }
            val activeSubscriptionInfoList : List<SubscriptionInfo>? = subscriptionManager.activeSubscriptionInfoList
            // A null list and an empty list both end up as null, so callers only need one check.
            return if (activeSubscriptionInfoList != null && activeSubscriptionInfoList.size > 0) {
                getSubscriptionData(ctx)
                activeSubscriptionInfoList
            } else {
                null
            }
        }

        /**
         * Saves the ids of the first two call-capable accounts under subscriptionId_1 and
         * subscriptionId_2. Both keys are reset to empty first, so a missing permission, no
         * accounts or a single account never leaves an old second id behind. Accounts after the
         * second are counted but not stored.
         */
        fun getSubscriptionData(context: Context){
            val st = MySharedPreference.getInstance(context)
            st.saveData("subscriptionId_1", "")
            st.saveData("subscriptionId_2", "")
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return
            }
            var i = 0
            // On API 23 and up the saved value is the phone account handle id, the same kind of id
            // that CallLog.Calls.PHONE_ACCOUNT_ID holds. On API 22 the SIM ICCID is saved instead.
            if (Build.VERSION.SDK_INT >= 23) {
                // If the service is unavailable, both keys keep the empty values written above.
                val telecomManager = context.getSystemService(TelecomManager::class.java) ?: return
                for (phoneAccountHandle in telecomManager.callCapablePhoneAccounts) {
                    val id = phoneAccountHandle.id
                    // i follows the order in which the platform returns the accounts, so "1" and
                    // "2" mean list position, not a physical slot.
                    if (i == 0) {
                        st.saveData("subscriptionId_1", id.toString())
                    }
                    if (i == 1) {
                        st.saveData("subscriptionId_2", id.toString())
                    }
                    i++
                }
            } else if (Build.VERSION.SDK_INT >= 22) {
                val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
                val activeSubscriptionInfoList =
                    subscriptionManager.activeSubscriptionInfoList ?: return
                for (subscriptionInfo in activeSubscriptionInfoList) {
                    val valueOf = subscriptionInfo.iccId
                    if (i == 0) {
                        st.saveData("subscriptionId_1", valueOf.toString())
                    }
                    if (i == 1) {
                        st.saveData("subscriptionId_2", valueOf.toString())
                    }
                    i++
                }
            }
        }




        /**
         * Turns an epoch-millisecond string into "yyyy-MM-dd HH:mm:ss" text in the device zone,
         * then passes it to Utility.getDateTime with the zone arguments "LOGIN_TIMEZONE" and
         * "UTC". The format-then-parse round trip drops the milliseconds, so 1700000000123 is
         * treated as 1700000000000. Only ParseException is caught: non-numeric input throws from
         * toLong.
         */
        @SuppressLint("SimpleDateFormat")
        fun getCallStartDateTime(context: Context,milliSeconds: String): String {
            val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            try {
               val dt_formatted_date = dateFormat.parse(dateFormat.format(Date(milliSeconds.toLong()).time))
                val calendar = Calendar.getInstance()
               dt_formatted_date?.let {
                   calendar.time = it

                   return Utility.getDateTime(context,
                       dateFormat.format(calendar.time),
                       "yyyy-MM-dd HH:mm:ss",
                       "yyyy-MM-dd HH:mm:ss",
                       "LOGIN_TIMEZONE",
                       "UTC",
                       "Create")


               }

            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // Reached only when the parse fails or returns null, so callers get an empty string in
            // that case.
            return ""
        }

        /**
         * Null, the text "null" and an empty string all count as 0 seconds. The seconds are
         * converted to milliseconds and printed as a clock time: "125" gives 125000 ms, which is
         * "00:02:05" when the formatter's zone has zero offset. HH wraps after 24 hours, so 90000
         * seconds prints "01:00:00". Non-integer text throws from toInt.
         */
        fun getDurationTimeStampFromSeconds(seconds:String?): String {
            val tempDuration = if(seconds == null || seconds == "null" || seconds == "") "0"  else seconds

            val mDuration: Long = TimeUnit.SECONDS.toMillis(tempDuration.toInt().toLong())
            val format = SimpleDateFormat("HH:mm:ss")
            format.setTimeZone(TimeZone.getTimeZone("LOGIN_TIMEZONE"))
            return format.format(mDuration)
        }

        /**
         * Adds duration, counted in seconds, to the start instant and formats the result in the
         * device's default zone. For example, start "1700000000000" with duration 65 formats the
         * instant 1700000065000. A null duration counts as 0. A null, "null" or empty start counts
         * as epoch 0.
         */
        fun getCallEndDateTime(callStartInMilliSeconds: String?, duration: Int?): String {
            val dff: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val tempdate = if(callStartInMilliSeconds == null || callStartInMilliSeconds == "null" || callStartInMilliSeconds.isEmpty()) "0" else callStartInMilliSeconds
            val min: Int = duration ?: 0
            try {
                val cal = Calendar.getInstance()
                cal.timeInMillis = tempdate.toLong()
                cal.add(Calendar.SECOND, min)
                return dff.format(cal.time)
            } catch (ex: ParseException) {
                ex.printStackTrace()
            }
            return ""
        }

        /**
         * Builds the subject text from the saved LOGIN_PHONE_MOBILE. Any callType other than
         * "Inbound" or "Outbound", including null, returns the bare phoneNumber, which may itself
         * be null.
         */
        fun getCallSubject(context: Context, phoneNumber: String?, callType: String?): String? {
            val st = MySharedPreference.getInstance(context)
            val phone_mobile = st.getData("LOGIN_PHONE_MOBILE")
            var callSubject: String? = phoneNumber

            if (callType == "Inbound") {
                //Incoming call from : phoneNumber to : login_phone_mobile
                callSubject = "Incoming call from : $phoneNumber to : $phone_mobile"
            } else if (callType == "Outbound") {
                //Outgoing call to : phoneNumber from : login_phone_mobile
                callSubject = "Outgoing call to : $phoneNumber from : $phone_mobile"
            }
            return callSubject
        }

        /**
         * Returns the other party's number: sourceNo for "Inbound" and destiNo for any other
         * direction, including null. The !! throws NullPointerException when the chosen field is
         * null.
         */
        fun getNumberBasedOnCallDirection(callLogsList: CallogsList): String {
            return if (callLogsList.direction == "Inbound") {
                callLogsList.sourceNo!!
            } else {
                callLogsList.destiNo!!
            }
        }

        /**
         * Entry point for automatic logging from an Activity. It goes on only when at least one of
         * the three logging flags is on and call permission is held. Otherwise it turns off the
         * ask-every-time and CRM-numbers-only options for both SIMs.
         */
        @SuppressLint("SimpleDateFormat")
        fun logAllCallsInCRM(activity: Activity) {
            val context = activity as Context
            val st = MySharedPreference.getInstance(context)
            val askPermission = AskPermission.getInstance()

            val crm_token = st.getData("LOGIN_TOKEN")
            val loginId = st.getData("LOGIN_USER_ID")
            val logCrm = st.getBooleanData("auto_call_log")
            val logAllCall_SIM1 = st.getBooleanData("LOG_ALL_CALLS_SIM_1")
            val logAllCall_SIM2 = st.getBooleanData("LOG_ALL_CALLS_SIM_2")

            if ((logCrm || logAllCall_SIM1 || logAllCall_SIM2) && askPermission.CheckPermission(context, Constant.PERMISSION_CALL)) {
                // crm_token!! throws if the stored token is null. User id "1" skips logging
                // altogether.
                if (crm_token!!.isNotEmpty() && loginId != "1") {
                    val mobileNumber = Utils.CheckIfCallModuleExists(context)

                    // The sync starts at once only when a LOGIN_PHONE_MOBILE is already saved.
                    // Otherwise the user is first asked for a number.
                    if (mobileNumber) {
                        val LOGIN_PHONE_MOBILE = st.getData("LOGIN_PHONE_MOBILE")
                        if (LOGIN_PHONE_MOBILE.isNotEmpty()) {
                            startCRMAllCallsLogService(context)
                        } else {
                            // On Yes the entered number is saved through Utils.saveUserDetails,
                            // and the dialog is closed and the sync started only from OnSaveEvent.
                            // A save error does nothing here.
                            Utils.EnterNumberForCallSMSLog(
                                activity, 3,object :Utils.Alertdialog_Click{
                                    override fun ClickOnYes(
                                        result: String, userInput: EditText
                                    ) {
                                        Utils.saveUserDetails(activity,result,1,object : Utils.NumberSaveOnProfile{
                                            override fun OnErrorEvent(msg: String) {
                                                //No UI Result update
                                            }

                                            override fun OnSaveEvent(newPhoneNumber: String) {
                                                AlertDialogCustom.dismissDialog(activity)
                                                startCRMAllCallsLogService(activity)
                                            }

                                        })
                                    }

                                    // Declining turns off the same per-SIM options as the
                                    // no-logging branch below but leaves both LOG_ALL_CALLS flags
                                    // untouched.
                                    override fun ClickOnNo() {
                                        st.saveBooleanData("ASK_EVERYTIME_SIM_1", false)
                                        st.saveBooleanData("ASK_EVERYTIME_SIM_2", false)
                                        st.saveBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1", false)
                                        st.saveBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2", false)
                                    }
                                }
                            )
                        }
                    }
                }
            } else {
                st.saveBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1", false)
                st.saveBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2", false)
                st.saveBooleanData("ASK_EVERYTIME_SIM_1", false)
                st.saveBooleanData("ASK_EVERYTIME_SIM_2", false)
            }
        }


        /**
         * Does nothing unless log-all is on for at least one SIM. For each such SIM it clears the
         * CRM-numbers-only and ask-every-time options, so those modes never stay on together with
         * log-all for that SIM. It then builds an epoch-millisecond window and starts the sync
         * with both SIM flags false.
         */
        @SuppressLint("SimpleDateFormat")
        fun startCRMAllCallsLogService(activity: Context) {
            val st = MySharedPreference.getInstance(activity)
            var startDate: String? = null
            val logAllCall_SIM1 = st.getBooleanData("LOG_ALL_CALLS_SIM_1")
            val logAllCall_SIM2 = st.getBooleanData("LOG_ALL_CALLS_SIM_2")

            val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

            if (logAllCall_SIM1 || logAllCall_SIM2) {
                if (logAllCall_SIM1) {
                    st.saveBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1", false)
                    st.saveBooleanData("ASK_EVERYTIME_SIM_1", false)
                }
                if (logAllCall_SIM2) {
                    st.saveBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2", false)
                    st.saveBooleanData("ASK_EVERYTIME_SIM_2", false)
                }
                //call log for all
                val lastSyncTime = st.getData("CALL_SYNC_TIME")
                Log.e("Robin==>","lastSyncTime==>$lastSyncTime")
                var endDate: String
                // With a saved sync time the window opens now and endDate stays empty, so the
                // range has no upper bound. If the saved time, reformatted to the second, differs
                // from the current second, the window opens at the saved time instead.
                if (lastSyncTime != null && lastSyncTime.isNotEmpty()) {
                    //Sync from now, or from the last sync time when it differs from now
                    val nowCalendar = Calendar.getInstance()
                    nowCalendar.time = Date()
                    startDate = nowCalendar.timeInMillis.toString()
                    val calendar = Calendar.getInstance()
                    var lastSyncDate: String? = null
                    try {
                        // A value that fails to parse is printed and skipped. lastSyncDate then
                        // stays null, so the start stays at now.
                        val date = dateFormat.parse(lastSyncTime)
                        if (date != null) {
                            lastSyncDate = dateFormat.format(date.time)
                            calendar.time = date
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // When the parse failed, calendar still holds the current time. The value is
                    // not used in that case because lastSyncDate is null.
                    val lastSyncMillis = calendar.timeInMillis.toString()

                    val currentDate = dateFormat.format(nowCalendar.time)
                    if (lastSyncDate != null && lastSyncDate.trim { it <= ' ' } != (currentDate.trim { it <= ' ' })) {
                        //Sync from last sync time
                        startDate = lastSyncMillis
                    }
                    endDate = ""
                } else {
                    //Sync of last 7 days till the end of today
                    val currentCalendar = Calendar.getInstance()
                    // Adding zero days leaves the calendar on today, so endDate is 23:59:59 of the
                    // current day.
                    currentCalendar.add(Calendar.DATE, 0)
                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                    val strtomorrowDate = sdf.format(currentCalendar.time)
                    endDate =
                        "$strtomorrowDate 23:59:59" // End date is the end of today

                    // Moving back seven days makes the window cover eight calendar dates including
                    // today, from midnight of the earliest one.
                    currentCalendar.add(Calendar.DATE, -7) //Start date
                    val strDate = sdf.format(currentCalendar.time)
                    startDate = "$strDate 00:00:00"

                    try {
                        // Both text bounds are turned into epoch-millisecond strings through the
                        // shared calendar. If either parse throws, the catch leaves that value in
                        // its "yyyy-MM-dd HH:mm:ss" text form.
                        val date = dateFormat.parse(startDate)
                        if (date != null) {
                            currentCalendar.time = date
                        }
                        startDate = currentCalendar.timeInMillis.toString()
                        val dateEnd = dateFormat.parse(endDate)
                        if (dateEnd != null) {
                            currentCalendar.time = dateEnd
                        }
                        endDate = currentCalendar.timeInMillis.toString()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // startDate is set on every path above, so toString here yields the built value
                // rather than "null".
                callSyncFromHistory(
                    activity, startDate.toString(), endDate,
                    activity.resources.getString(R.string.sync_All_call_log),
                    sim1Flag = false,
                    sim2Flag = false
                )
            }
        }

        /**
         * Hands a sync window to SyncCallLogAPICallService. When offline, a warning toast is shown
         * and nothing starts. When online with a null or empty LOGIN_TOKEN, nothing happens and no
         * message is shown. The Bundle keys startDate, endDate, selected, sim1Flag and sim2Flag
         * are what the service receives.
         */
        fun callSyncFromHistory(activity: Context,startDate: String, endDate: String,selected: String?,sim1Flag: Boolean,sim2Flag: Boolean) {
            if (Utils.isNetworkAvailable(activity)) {
                val st = MySharedPreference.getInstance(activity)
                val crm_token = st.getData("LOGIN_TOKEN")
                if (!TextUtils.isEmpty(crm_token)) {
                    val bundle = Bundle()
                    bundle.putString("startDate",startDate)
                    bundle.putString("endDate",endDate)
                    bundle.putString("selected",selected)
                    bundle.putBoolean("sim1Flag",sim1Flag)
                    bundle.putBoolean("sim2Flag",sim2Flag)
                    ServiceManager.startBackGroundService(SyncCallLogAPICallService::class.java,bundle,activity)
                }
            } else {
                ToastMsgCustom.ShowWarningMsg(activity,activity.resources.getString(R.string.no_internet_desc))
            }
        }

        /**
         * Without a non-empty LOGIN_TOKEN the records are neither saved nor queued.
         */
        fun callLogWorkerClass(context: Context,callLogsArrayList: ArrayList<out CallogsList>){

            val st = MySharedPreference.getInstance(context)

            val crm_token = st.getData("LOGIN_TOKEN")

            if (crm_token != null && crm_token.isNotEmpty()) {
                // The list is saved before enqueuing, after any calls still saved and unsent. If
                // pending work already exists, the new request is appended so that it runs after
                // the earlier one; only the new request's count matches the saved list.
                val pendingCalls = ArrayList<CallogsList>()
                // A missing or empty CALL_DETAILS starts the merge from an empty list. For
                // example, 2 saved records plus 3 new ones give 5 saved records and 5 passed to
                // buildWorkRequest.
                st.getData("CALL_DETAILS")?.takeIf { it.isNotEmpty() }?.let { pendingCalls.addAll(Gson().fromJson(it, Array<CallogsList>::class.java)) }
                pendingCalls.addAll(callLogsArrayList)
                st.saveData("CALL_DETAILS",Gson().toJson(pendingCalls))
                val workManager = WorkManager.getInstance(context)
                val callLogBackgroundWorker = CallLogBackgroundWorker.buildWorkRequest(pendingCalls)
                // The unique name ties every request to one chain. Under APPEND_OR_REPLACE,
                // WorkManager appends to unfinished work and starts a new chain when the earlier
                // work has failed or been cancelled.
                workManager.enqueueUniqueWork(
                    "Call Logging in CRM",
                    ExistingWorkPolicy.APPEND_OR_REPLACE,callLogBackgroundWorker)

            }
        }

        /**
         * Picks a readable SIM label. The display name is preferred, the carrier name is the
         * fallback, and an empty string is returned for a null subscription or when both are empty
         * or the text "null".
         */
        fun simLabelName (subScriptionInfo: SubscriptionInfo?): String{
            var simLabelName = ""
            if (subScriptionInfo != null) {
                val name = subScriptionInfo.displayName.toString()
                if (name.isNotEmpty() && name != "null") {
                    simLabelName = name
                } else {
                    val carrierName = subScriptionInfo.carrierName.toString()
                    if (carrierName.isNotEmpty() && carrierName != "null") {
                        simLabelName = carrierName
                    }
                }
            }
            return simLabelName
        }


        /**
         * Looks up whichKey in the saved phone_json entries: slot 1 reads the first entry, and
         * slot 2 reads the second entry, or the first when only one exists. A match is saved as
         * LOGIN_PHONE_MOBILE and returned. Any other slot, or no match, returns "" and saves
         * nothing.
         */
        fun numberBasedSimFromUserProfile(context: Context,simSlotIndex:Int,whichKey:String): String {
            val st = MySharedPreference.getInstance(context)


            val phoneNumberObject = st.getData("phone_json")
            var dialogMobileNumber = ""
            if (phoneNumberObject != null && phoneNumberObject != "null" && phoneNumberObject.isNotEmpty()) {
                val obj = JSONArray(phoneNumberObject)
                val listData =  Utils.Get_MultiField_JSONData_To_ArrayMap(obj)
                val arrlen = listData.size

                if (arrlen > 0) {
                    // break leaves only the key loop. Later entries are still visited, but their
                    // index no longer matches the slot conditions.
                    for (i in 0 until arrlen) {
                        val hashmap = listData[i]
                        for ((key, value) in hashmap) {
                            if (simSlotIndex == 1 && i == 0) {
                                if (key == whichKey) {
                                    st.saveData("LOGIN_PHONE_MOBILE", value.toString())
                                    // The cast throws ClassCastException if the stored value is
                                    // not a String.
                                    dialogMobileNumber = value as String
                                    break
                                }
                            } else if (simSlotIndex == 2 && i == 1) { //Sim 2
                                if (key == whichKey) {
                                    st.saveData("LOGIN_PHONE_MOBILE", value.toString())
                                    dialogMobileNumber = value as String
                                    break
                                }
                            } else if (simSlotIndex == 2 && arrlen <= 1) { //Sim 2
                                if (key == whichKey) {
                                    st.saveData("LOGIN_PHONE_MOBILE", value.toString())
                                    dialogMobileNumber = value as String
                                    break
                                }
                            }
                        }
                    }
                }
            }

            return dialogMobileNumber
        }


        /**
         * Queries number, cached name, duration, type, date and phone account id from the call
         * log, newest first. The caller needs call-log read permission for the platform to allow
         * the query.
         */
        fun queryReturn(context: Context, startDate: String?, endDate: String?): Cursor? {
            var endDate = endDate
            var startDate = startDate
            if(endDate == null){
                endDate ==  ""
            }
            if(startDate ==  null){
                startDate ==  ""
            }
            // With both bounds null or empty, the whole call log is returned.
            if (startDate.isNullOrEmpty() && endDate.isNullOrEmpty()) {
                return context.contentResolver.query(CallLog.Calls.CONTENT_URI,
                    arrayOf(
                        CallLog.Calls.NUMBER,
                        CallLog.Calls.CACHED_NAME,
                        CallLog.Calls.DURATION,
                        CallLog.Calls.TYPE,
                        CallLog.Calls.DATE,
                        CallLog.Calls.PHONE_ACCOUNT_ID
                    ),
                    null,
                    null,
                    CallLog.Calls.DATE + " DESC ")
            } else {
                val selArgs: MutableList<String> = ArrayList()
                var selection : String? = null
                // With an end bound, DATE must lie between the two values, inclusive. With only a
                // start bound, DATE must be at or after it. DATE holds epoch milliseconds, so
                // bounds should be millisecond strings like those built by
                // startCRMAllCallsLogService. A set end with a null start throws at startDate!!.
                if (!endDate.isNullOrEmpty()) {
                    selection = CallLog.Calls.DATE + " BETWEEN ? AND ? "
                    selArgs.add(startDate!!);
                    selArgs.add(endDate)
                } else if (startDate!!.isNotEmpty()) {
                    selection = CallLog.Calls.DATE + " >= ? "
                    selArgs.add(startDate)
                }

                var mSelectionArgs: Array<String>? = null
                if (selArgs.size > 0) {
                    mSelectionArgs = selArgs.toTypedArray()
                }
                val queryCloumns = arrayOf(CallLog.Calls.NUMBER,
                    CallLog.Calls.CACHED_NAME,
                    CallLog.Calls.DURATION,
                    CallLog.Calls.TYPE,
                    CallLog.Calls.DATE,
                    CallLog.Calls.PHONE_ACCOUNT_ID
                )
                return context.contentResolver.query(
                    CallLog.Calls.CONTENT_URI,
                    queryCloumns,
                    selection,
                    mSelectionArgs,
                    CallLog.Calls.DATE + " DESC "
                )
            }
        }

        /**
         * Returns the profile phone list with phoneNumber merged in for the given slot. It does
         * not save the result, and every entry it changes loses its masked_phone field. Slot 0 or
         * 3 is treated as slot 1. The result depends on the number of saved entries and on which
         * SIM ids getSubscriptionData stored.
         */
        @Throws(JSONException::class)
        fun numberBasedSimFromUserProfilePhoneJson(context: Context,simSlotIndex:Int,phoneNumber:String): ArrayList<HashMap<String,Any>>{
            val st = MySharedPreference.getInstance(context)
            var simSlotIndexs = simSlotIndex
            var hashmapPhoneNumberListlength = ArrayList<HashMap<String,Any>>()
            // A profile whose phones were never loaded counts as an empty list, so the number is added.
            val phoneNumberObject = st.getData("phone_json").ifEmpty { "[]" }
            if (phoneNumberObject != null && phoneNumberObject != "null" && phoneNumberObject.isNotEmpty()) {
                if (simSlotIndexs == 0 || simSlotIndexs == 3) {
                    simSlotIndexs = 1
                }

                hashmapPhoneNumberListlength = Utils.Get_MultiField_JSONData_To_ArrayMap(JSONArray(phoneNumberObject))
                val getArrlen = hashmapPhoneNumberListlength.size

                // An empty saved list gets one new entry marked primary.
                if (getArrlen == 0){
                    //IF PHN.JSON PHONE ARRAY LIST IS EMPTY
                    val hashMap = linkedMapOf<String, Any>(
                        "primary" to true,
                        "phone_number" to phoneNumber,
                        "invalid" to false,
                        "unsubscribed" to false
                    )
                    hashmapPhoneNumberListlength.add(hashMap)
                }else{
                    // With exactly one entry and slot 1, a saved second SIM id demotes the
                    // existing entry and appends the new number as primary. Without that id, the
                    // existing entry's number is overwritten.
                    if (getArrlen == 1){
                        if (simSlotIndexs == 1) { //Sim 1
                            //if a 2nd sim id is saved add the number as a new entry, else update the existing one
                            if (st.getData("subscriptionId_2") != null){
                                val simId2nd = st.getData("subscriptionId_2")
                                if (!simId2nd.isNullOrEmpty()) {
                                    for (jsonObject in hashmapPhoneNumberListlength){
                                        jsonObject["primary"] = false
                                        jsonObject.remove("masked_phone")
                                    }

                                    val hashMap = linkedMapOf<String, Any>(
                                        "primary" to true,
                                        "phone_number" to phoneNumber,
                                        "invalid" to false,
                                        "unsubscribed" to false
                                    )
                                    hashmapPhoneNumberListlength.add(hashMap)
                                }else{
                                    for (jsonObject in hashmapPhoneNumberListlength){
                                        jsonObject["phone_number"] = phoneNumber
                                        jsonObject.remove("masked_phone")
                                    }
                                }

                            }else{
                                for (jsonObject in hashmapPhoneNumberListlength){
                                    jsonObject["phone_number"] = phoneNumber
                                    jsonObject.remove("masked_phone")
                                }
                            }

                        } else if (simSlotIndexs == 2){ // Sim 2
                            //if a 1st sim id is saved add the number as a new entry
                            if (st.getData("subscriptionId_1") != null){
                                val simId1st = st.getData("subscriptionId_1")
                                if (!simId1st.isNullOrEmpty()) {
                                    for (jsonObject in hashmapPhoneNumberListlength){
                                        jsonObject["primary"] =  true
                                        jsonObject.remove("masked_phone")
                                    }

                                    val hashMap = linkedMapOf<String, Any>(
                                        "primary" to false,
                                        "phone_number" to phoneNumber,
                                        "invalid" to false,
                                        "unsubscribed" to false
                                    )
                                    hashmapPhoneNumberListlength.add(hashMap)
                                }
                            }

                        }else{
                            // Reached for slots other than 1 or 2 after remapping, such as 4: the
                            // single entry's number is overwritten.
                            for (jsonObject in hashmapPhoneNumberListlength){
                                jsonObject["phone_number"] = phoneNumber
                                jsonObject.remove("masked_phone")
                            }
                        }
                    }
                    else if (getArrlen > 1){
                        // With several entries, only the one at index slot minus one is updated.
                        // Slot 2 changes index 1, and a slot past the end of the list changes
                        // nothing.
                        for (i in 0 until getArrlen) {
                            if (i == simSlotIndexs-1) {
                                // update number here based on the json object index value
                                hashmapPhoneNumberListlength[i]["phone_number"]= phoneNumber
                                hashmapPhoneNumberListlength[i].remove("masked_phone")
                            }
                        } // end for i loop
                    }
                }

            }
            return hashmapPhoneNumberListlength
        }

    }
}
