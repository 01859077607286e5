package com.valneza.telecaller.calllogs

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.valneza.telecaller.APIServices.CallLogAudioFile
import com.valneza.telecaller.R
import com.valneza.telecaller.callRecordings.CallRecording
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.models.CallogsList
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.sqlitedb.DBHandler
import com.valneza.telecaller.util.Utils
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Worker that reads call records queued under the "CALL_DETAILS" preference, sorts them by the
 * per-SIM logging settings, and sends them to the CRM with any matching recording. Records that
 * fail to send are kept in the local DB.
 */
class CallLogBackgroundWorker(ctx: Context, workerParameters: WorkerParameters) : Worker(ctx, workerParameters) {

    val context = ctx
    /**
     * Numbers whose calls need a user decision. Their order matches the popup arrays, so a list
     * position picked in the dialog maps to the same index in callArrayListPopup.
     */
    private val multiCalls = ArrayList<String>()
    private var selectedItems: ArrayList<Int>? = null
    private val myPreference = MySharedPreference.getInstance(context)
    private val dbDynamicForm =  DBDynamicForm.getInstance(context)

    companion object{
        // Name for enqueueing this work as unique work.
        const val uniqueWorkName = "Call Logging in CRM"

        // Only the record count goes into the input data. The records stay in preferences, and
        // doWork checks the count so it processes only the batch this request was built for.
        fun buildWorkRequest(callLogsList: ArrayList<out CallogsList>): OneTimeWorkRequest{

            val dataBuilder = Data.Builder()
                .putInt("calllogs", callLogsList.size)

            val requestBuilder = OneTimeWorkRequest.Builder(CallLogBackgroundWorker::class.java)
                .setInputData(dataBuilder.build())

            return requestBuilder.build()

        }
    }

    /**
     * Always returns success, even after an exception, so WorkManager never retries. Records that
     * fail to send are saved offline instead.
     */
    override fun doWork(): Result {

        try {

            val callLogsList = ArrayList<CallogsList>()
            // If the key is missing this is 0. That never equals a non-empty array's length, so
            // nothing is parsed.
            val callLogsSize = inputData.getInt("calllogs", 0)

            val callList = myPreference.getData("CALL_DETAILS")
            if (!callList.isNullOrEmpty()) {

                val jArrayCallLogs = JSONArray(callList)

                // When the stored array length differs from the count given at enqueue time, the
                // preference is left alone. Example: enqueued with 3, preference now holds 4,
                // nothing is sent or cleared.
                if (jArrayCallLogs.length() > 0 && callLogsSize == jArrayCallLogs.length()){

                    for (i in 0 until jArrayCallLogs.length()) {
                        val jObjectCall = jArrayCallLogs[i]

                        val callObject = Gson().fromJson(jObjectCall.toString(), CallogsList::class.java)

                        callLogsList.add(callObject)
                    }
                }

                if (callLogsList.size > 0) {
                    // The preference is cleared before sending, so a later run cannot pick up the
                    // same records again. If the send fails, the records survive only through
                    // saveOfflineCallsForLog.
                    myPreference.saveData("CALL_DETAILS","")
                    sendRequest(callLogsList)
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return Result.success()
    }

    /**
     * Splits the calls into direct-log lists (callArray1/2) and popup lists (callPopArray1/2), one
     * pair per SIM. It then sends or prompts for at most one group, chosen by the same preference
     * order used in the loop.
     */
    private fun sendRequest(callLogsList : ArrayList<CallogsList>?) {


        val callArray1 = ArrayList<MutableMap<String, Any?>>()
        val callArray2 = ArrayList<MutableMap<String, Any?>>()

        val callPopArray1 = ArrayList<MutableMap<String, Any?>>()
        val callPopArray2 = ArrayList<MutableMap<String, Any?>>()
        val callPopArrayAll = ArrayList<MutableMap<String, Any?>>()

        val assignedLoginUserId = myPreference.getData("LOGIN_USER_ID")
        val dbDynamicForm: DBDynamicForm = DBDynamicForm.getInstance(context)

        if (callLogsList == null){
            return
        }

        for (callData in callLogsList) {

            val direction = callData.direction
            val sourceNo = callData.sourceNo
            val destiNo = callData.destiNo
            val subject = callData.subject
            val sDate = callData.sDate
            val status = callData.status
            val totalTime = callData.totalTime
            val sim1 = callData.isSim1
            val sim2 = callData.isSim2

            var mobileCallDetect = "0"

            if (!direction.isNullOrEmpty()) {

                // An empty string here means the call has no usable number, and the call is
                // skipped.
                val number = CallLogSingleton.getNumberBasedOnCallDirection(callData)

                if (number != "") {

                    // A LinkedHashMap keeps keys in insertion order for the JSON payload. The `!!`
                    // fields must be present: a null throws, the loop stops, and doWork's catch
                    // swallows the error.
                    val callDict = linkedMapOf<String, Any?>(
                        "duration" to CallLogSingleton.getDurationTimeStampFromSeconds(totalTime),
                        "enjay_lat_source_number" to sourceNo!!,
                        "date_start" to CallLogSingleton.getCallStartDateTime(context, sDate!!),
                        "date_end" to CallLogSingleton.getCallEndDateTime(sDate, totalTime!!.toInt()),
                        "call_status" to status!!,
                        "mobile_call_detect_c" to "0",
                        "name" to subject!!,
                        "enjay_lat_destination_number" to destiNo!!,
                        "assigned_user_id" to assignedLoginUserId,
                        "direction" to direction,

                        "decision_variable" to "",
                        "logged_via" to "Calllog",
                        "logged_by" to "CRM App"
                    )

                    val audioFile =
                        CallRecording.getCallAudioRecordingsFromDevices(context, callData, null)

                    // Recording keys are added only when a file was found. fileName is built from
                    // the formatted date_start.
                    if (audioFile != null) {
                        callDict["file"] = audioFile
                        callDict["fileName"] = CallRecording.getCustomizedFileName(
                            callDict.getOrDefault("date_start", "")
                                .toString(), audioFile
                        )
                    }

                    // Kotlin's && binds tighter than ||, so this reads (log-all on SIM1 and the
                    // call is on SIM1) or (log-all on SIM2 and the call is on SIM2).
                    if (myPreference.getBooleanData("LOG_ALL_CALLS_SIM_1") && sim1 || myPreference.getBooleanData("LOG_ALL_CALLS_SIM_2") && sim2) {

                        mobileCallDetect = "0"
                        callDict["mobile_call_detect_c"] =
                            mobileCallDetect
                        // The flex relation is attached only when both module name and id are
                        // non-empty. createCallWithAudio clears both after a send attempt when the
                        // network is available.
                        if ((myPreference.getData("APP_LOG_CALL_FLEX_MODULE_NAME") != null ) && (myPreference.getData("APP_LOG_CALL_FLEX_MODULE_ID") != null)){
                            if (myPreference.getData("APP_LOG_CALL_FLEX_MODULE_NAME").isNotEmpty() &&
                                myPreference.getData("APP_LOG_CALL_FLEX_MODULE_ID").isNotEmpty() ){

                                val tempNewData = java.util.HashMap<String, Any>()
                                tempNewData["moduleId"] = myPreference.getData("APP_LOG_CALL_FLEX_MODULE_ID")
                                tempNewData["moduleName"] = myPreference.getData("APP_LOG_CALL_FLEX_MODULE_NAME")
                                callDict["flex_relate"] = tempNewData

                            }
                        }

                        // A call with neither the sim1 nor the sim2 flag set is dropped without
                        // being logged.
                        if (sim1){
                            callArray1.add(callDict)
                        } else if (sim2){
                            callArray2.add(callDict)
                        }

                    } else if (myPreference.getBooleanData("IS_DEVICE_CALLING_ENABLED")) {

                        if (myPreference.getBooleanData("ASK_EVERYTIME_SIM_1") && sim1 || myPreference.getBooleanData("ASK_EVERYTIME_SIM_2") && sim2){
                            // An app-initiated call flagged by APP_LOG_CALL skips the popup and is
                            // logged directly.
                            if(myPreference.getBooleanData("APP_LOG_CALL") && null != myPreference.getData("APP_LOG_CALL_NUMBER")){

                                mobileCallDetect = "0"
                                callDict["mobile_call_detect_c"] =
                                    mobileCallDetect
                                if ((myPreference.getData("APP_LOG_CALL_FLEX_MODULE_NAME") != null ) && (myPreference.getData("APP_LOG_CALL_FLEX_MODULE_ID") != null)){
                                    if (myPreference.getData("APP_LOG_CALL_FLEX_MODULE_NAME").isNotEmpty() &&
                                        myPreference.getData("APP_LOG_CALL_FLEX_MODULE_ID").isNotEmpty() ){

                                        val tempNewData = java.util.HashMap<String, Any>()
                                        tempNewData["moduleId"] = myPreference.getData("APP_LOG_CALL_FLEX_MODULE_ID")
                                        tempNewData["moduleName"] = myPreference.getData("APP_LOG_CALL_FLEX_MODULE_NAME")
                                        callDict["flex_relate"] = tempNewData

                                    }
                                }

                                if (sim1){
                                    callArray1.add(callDict)
                                } else if (sim2){
                                    callArray2.add(callDict)
                                }


                            }else {

                                // CRM-numbers-only mode sets mobile_call_detect_c to "1". This is
                                // the only path that sends "1".
                                if(myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1") && sim1 || myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2") && sim2){

                                    mobileCallDetect = "1"
                                    callDict["mobile_call_detect_c"] = mobileCallDetect

                                    if (sim1){
                                        callArray1.add(callDict)
                                    } else if (sim2){
                                        callArray2.add(callDict)
                                    }

                                }else{

                                    // The block list returns "1" when the user chose Always for
                                    // this number, so the call is logged without asking. Any other
                                    // value, including Never ("0") or no entry, sends the call to
                                    // the popup.
                                    if (dbDynamicForm.getBlockList(UniversalSingletons.escapeSpecialCharsFromNumber(number)) == "1") {  // 1 log call for this number.. ASK_EVERYTIME
                                        mobileCallDetect = "0"
                                        callDict["mobile_call_detect_c"] = mobileCallDetect
                                        if (sim1){
                                            callArray1.add(callDict)
                                        } else if (sim2){
                                            callArray2.add(callDict)
                                        }
                                    }else {

                                        mobileCallDetect = "0"
                                        callDict["mobile_call_detect_c"] = mobileCallDetect
                                        if (sim1){
                                            callPopArray1.add(callDict)
                                        } else if (sim2){
                                            callPopArray2.add(callDict)
                                        }
                                        // Must be added in step with the popup arrays, so dialog
                                        // index i refers to the same call in both.
                                        multiCalls.add(number)
                                        callPopArrayAll.add(callDict)
                                    }

                                }

                            }
                        }else {

                            // Same decision as the ASK_EVERYTIME branch above, minus the
                            // app-initiated-call shortcut.
                            if(myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1") && sim1 || myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2") && sim2){

                                mobileCallDetect = "1"
                                callDict["mobile_call_detect_c"] = mobileCallDetect

                                if (sim1){
                                    callArray1.add(callDict)
                                } else if (sim2){
                                    callArray2.add(callDict)
                                }

                            }else{

                                if (dbDynamicForm.getBlockList(UniversalSingletons.escapeSpecialCharsFromNumber(number)) == "1") {  // 1 log call for this number.. ASK_EVERYTIME
                                    mobileCallDetect = "0"
                                    callDict["mobile_call_detect_c"] = mobileCallDetect
                                    if (sim1){
                                        callArray1.add(callDict)
                                    } else if (sim2){
                                        callArray2.add(callDict)
                                    }
                                }else {

                                    mobileCallDetect = "0"
                                    callDict["mobile_call_detect_c"] = mobileCallDetect
                                    if (sim1){
                                        callPopArray1.add(callDict)
                                    } else if (sim2){
                                        callPopArray2.add(callDict)
                                    }
                                    multiCalls.add(number)
                                    callPopArrayAll.add(callDict)
                                }

                            }

                        }


                    }


                }

            }
        }

        // A SIM counts as available if it has calls to send directly or to ask about.
        val isSim1Available = callArray1.isNotEmpty() || callPopArray1.isNotEmpty()
        val isSim2Available = callArray2.isNotEmpty() || callPopArray2.isNotEmpty()

        // Only the first matching branch runs. The log-all branches also take the other SIM's
        // calls; in the later branches, when both SIMs have calls under different settings,
        // SIM2's calls in this batch are not sent.
        if (myPreference.getBooleanData("LOG_ALL_CALLS_SIM_1") && isSim1Available){
            callArray1.addAll(callArray2)
            if (callPopArrayAll.isNotEmpty()){
                createMultiSelect(callPopArrayAll, callArray1)
            } else {
                createCallWithAudio(callArray1)
            }
        } else if (myPreference.getBooleanData("LOG_ALL_CALLS_SIM_2") && isSim2Available){
            callArray2.addAll(callArray1)
            if (callPopArrayAll.isNotEmpty()){
                createMultiSelect(callPopArrayAll, callArray2)
            } else {
                createCallWithAudio(callArray2)
            }
        } else if (myPreference.getBooleanData("IS_DEVICE_CALLING_ENABLED")) {

            if (myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1") && isSim1Available){
                createCallWithAudio(callArray1)

            }else if (myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2") && isSim2Available){
                createCallWithAudio(callArray2)

            } else {
                if (myPreference.getBooleanData("ASK_EVERYTIME_SIM_1") && myPreference.getBooleanData("ASK_EVERYTIME_SIM_2")){

                    // With ask-everytime on for both SIMs, SIM2's direct calls are merged into
                    // SIM1's. The popup calls of both SIMs are offered together, in the order of
                    // multiCalls.
                    callArray1.addAll(callArray2)

                    if (callPopArrayAll.isNotEmpty()){
                        createMultiSelect(callPopArrayAll, callArray1)
                    } else if (callArray1.isNotEmpty()){
                        callArray1.size
                        createCallWithAudio(callArray1)
                    }

                } else if (myPreference.getBooleanData("ASK_EVERYTIME_SIM_1") && isSim1Available){
                    if (callPopArray1.isNotEmpty()){
                        createMultiSelect(callPopArray1, callArray1)
                    } else if (callArray1.isNotEmpty()){
                        callArray1.size
                        createCallWithAudio(callArray1)
                    }

                }else if (myPreference.getBooleanData("ASK_EVERYTIME_SIM_2") && isSim2Available){
                    if (callPopArray2.isNotEmpty()){
                        createMultiSelect(callPopArray2, callArray2)
                    } else if (callArray2.isNotEmpty()){
                        callArray2.size
                        createCallWithAudio(callArray2)
                    }

                }  else {
                    // Fallback when no per-SIM mode applies. Both SIMs' lists are sent, but only
                    // if the call was started from the app.
                    if (myPreference.getBooleanData("APP_LOG_CALL")){
                        callArray1.addAll(callArray2)
                        createCallWithAudio(callArray1)
                    }
                }
            }


        }

    }

    /**
     * Shows an overlay dialog on the main thread so the user can choose which calls in the popup
     * list to log. The buttons are Always, Yes, No and Never. Always and Never also store a
     * per-number decision in the block list.
     */
    private fun createMultiSelect(callArrayListPopup: ArrayList<MutableMap<String, Any?>>, callArrayListAlways: ArrayList<MutableMap<String, Any?>>) {
        Handler(Looper.getMainLooper()).post {
            selectedItems = ArrayList()
            val finalCallArrayList = ArrayList<MutableMap<String, Any?>>()

            val mView = LayoutInflater.from(context).inflate(R.layout.call_log_pop_items, null)
            val mBuilder = AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
            mBuilder.setView(mView)
            mBuilder.setCancelable(false)
            mBuilder.setIcon(R.mipmap.ic_launcher)
            val mAlertDialog = mBuilder.create()
            val listView = mView.findViewById<View>(R.id.list) as ListView
            listView.choiceMode = ListView.CHOICE_MODE_MULTIPLE
            val adapter = CallLogPopUpAdapter(context, formatDataInModelClass(multiCalls))
            listView.adapter = adapter
            // Workers have no activity window, so the dialog needs an overlay window type.
            // TYPE_APPLICATION_OVERLAY is required from API 26, and TYPE_SYSTEM_ALERT is used
            // before that.
            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
                if (mAlertDialog.window != null) {
                    mAlertDialog.window!!.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                }
            } else {
                if (mAlertDialog.window != null) {
                    mAlertDialog.window!!.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
                }
            }
            // Without overlay permission the dialog is never shown, so the calls in both arrays
            // are sent without asking.
            if (Settings.canDrawOverlays(context)) {
                mAlertDialog.show()
            } else {
                val pendingCalls = ArrayList<MutableMap<String, Any?>>(callArrayListAlways)
                pendingCalls.addAll(callArrayListPopup)
                createCallWithAudio(pendingCalls)
            }
            val txtCreateCall = mView.findViewById<TextView>(R.id.txt_app_name)
            txtCreateCall.text = "Log Calls in " + context.resources.getString(R.string.app_name)
            val btnAlways = mView.findViewById<Button>(R.id.btnAlways)
            val btnYes = mView.findViewById<Button>(R.id.btnYes)
            val btnNo = mView.findViewById<Button>(R.id.btnNo)
            val btnNever = mView.findViewById<Button>(R.id.btnNever)
            btnAlways.setTextColor(
                ContextCompat.getColor(
                    context,  myPreference.getDataInt("THEME_COLOR_PRIMARY")
                )
            )
            btnYes.setTextColor(
                ContextCompat.getColor(
                    context,
                    myPreference.getDataInt("THEME_COLOR_PRIMARY")
                )
            )
            btnNo.setTextColor(
                ContextCompat.getColor(
                    context,
                    myPreference.getDataInt("THEME_COLOR_PRIMARY")
                )
            )
            btnNever.setTextColor(
                ContextCompat.getColor(
                    context,
                    myPreference.getDataInt("THEME_COLOR_PRIMARY")
                )
            )

            // Calls the user selected are logged and tagged "always". Their number (source for
            // Inbound, destination otherwise) is stored as "1", so later calls to it skip the
            // popup.
            btnAlways.setOnClickListener {
                //Click for always create call
                val curAdapter = listView.adapter as CallLogPopUpAdapter
                selectedItems = curAdapter.getSelectActorList()
                val cnt = selectedItems!!.size
                for (i in 0 until cnt) {
                    // Adapter selections are list positions. They index callArrayListPopup only if
                    // formatDataInModelClass kept every entry of multiCalls. An entry dropped
                    // there as empty or "null" shifts every later index.
                    val listIndex = selectedItems!![i]
                    val cl = callArrayListPopup[listIndex]
                    cl["decision_variable"] = "always"

                    finalCallArrayList.add(cl)

                    var callDirection = ""
                    if (cl.containsKey("direction")) {
                        callDirection = cl["direction"].toString()
                    }

                    if (callDirection != "null") {
                        if (callDirection == "Inbound") {
                            dbDynamicForm.insertBlockList(
                                UniversalSingletons.escapeSpecialCharsFromNumber(cl["enjay_lat_source_number"].toString()),
                                "1" // 1 log_call for this number.. ALWAYS
                            )
                        } else {
                            dbDynamicForm.insertBlockList(
                                UniversalSingletons.escapeSpecialCharsFromNumber(cl["enjay_lat_destination_number"].toString()),
                                "1" // 1 log_call for this number.. ALWAYS
                            )
                        }
                    }

                }
                mergeCallList(finalCallArrayList, callArrayListAlways, "Always")
                mAlertDialog.dismiss()
            }
            // The selected calls are logged once. No per-number decision is stored, so the next
            // call from these numbers prompts again.
            btnYes.setOnClickListener {
                val curAdapter = listView.adapter as CallLogPopUpAdapter
                selectedItems = curAdapter.getSelectActorList()
                val cnt = selectedItems!!.size
                for (i in 0 until cnt) {
                    val listIndex = selectedItems!![i]
                    val cl = callArrayListPopup[listIndex]
                    cl["decision_variable"] = "yes"

                    cl["mobile_call_detect_c"] =
                        "0"
                    finalCallArrayList.add(cl)
                }
                mergeCallList(finalCallArrayList, callArrayListAlways, "Yes")
                mAlertDialog.dismiss()
            }
            // The popup calls are discarded and only the already-approved calls are sent.
            btnNo.setOnClickListener {
                val curAdapter = listView.adapter as CallLogPopUpAdapter
                selectedItems = curAdapter.getSelectActorList()

                if (callArrayListAlways.isNotEmpty()) {
                    val size =  callArrayListAlways.size
                    createCallWithAudio(callArrayListAlways)
                }

                try {

                    val bundle: HashMap<String, Any> = HashMap<String, Any>()
                    bundle["Log-from"] = "Call log pop"
                    bundle["Call-log-pop-decision"] = "No"
                    bundle["total-calls-Popup"] = callArrayListAlways.toString()
                    UniversalSingletons.intercomEventCall(applicationContext, "Lat-Call-Log-PopUp", bundle)


                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }

                mAlertDialog.dismiss()
            }
            // The selected calls are still sent, tagged "never", and their numbers are stored as
            // "0", so they keep reaching the popup instead of being logged silently.
            btnNever.setOnClickListener {
                val curAdapter = listView.adapter as CallLogPopUpAdapter
                selectedItems = curAdapter.getSelectActorList()
                val cnt = selectedItems!!.size
                for (i in 0 until cnt) {
                    val listIndex = selectedItems!![i]
                    val cl = callArrayListPopup[listIndex]
                    cl["decision_variable"] = "never"

                    finalCallArrayList.add(cl)

                    var callDirection = ""
                    if (cl.containsKey("direction")) {
                        callDirection = cl["direction"].toString()
                    }

                    if (callDirection != "null") {
                        if (callDirection == "Inbound") {
                            dbDynamicForm.insertBlockList(
                                UniversalSingletons.escapeSpecialCharsFromNumber(cl["enjay_lat_source_number"].toString()),
                                "0" // 0 log_call for this number.. NEVER
                            )
                        } else {
                            dbDynamicForm.insertBlockList(
                                UniversalSingletons.escapeSpecialCharsFromNumber(cl["enjay_lat_destination_number"].toString()),
                                "0" // 0 log_call for this number.. NEVER
                            )
                        }
                    }
                }
                mergeCallList(finalCallArrayList, callArrayListAlways, "Never")
                mAlertDialog.dismiss()
            }

        }
    }

    /**
     * Uploads the calls with their recordings. On an error response, an unparsable response, or no
     * network, the whole list is saved offline for a later sync.
     */
    private fun createCallWithAudio(callArrayList: ArrayList<MutableMap<String, Any?>>){
        var audioFileMap = CallRecording.getCallRecordingFilesFromMap(callArrayList)
        if (Utils.isNetworkAvailable(context)) {

            // The one-shot app-call flags are cleared before the upload result is known, so they
            // are reset even if the upload fails.
            myPreference.saveBooleanData("APP_LOG_CALL", false)
            myPreference.saveData("APP_LOG_CALL_NUMBER", "")

            myPreference.saveData("APP_LOG_CALL_FLEX_MODULE_NAME", "")
            myPreference.saveData("APP_LOG_CALL_FLEX_MODULE_ID", "")
            CallLogAudioFile().getInstance(context).uploadFileOkHttp(context, audioFileMap, callArrayList, object: CallLogAudioFile.VolleyResponseListener{
                override fun onError(message: String) {
                    Handler(Looper.getMainLooper()).post(Runnable {
                        saveOfflineCallsForLog(callArrayList)
                        try {

                            val bundle: HashMap<String, Any> = HashMap<String, Any>()
                            bundle["Lat-call-log"] = "In-App-Call"
                            bundle["onError"] = message
                            bundle["callArrayList"] = callArrayList.toString()
                            UniversalSingletons.intercomEventCall(applicationContext, "Lat-Call-Log-PopUp", bundle)


                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }

                    })
                }

                override fun onResponse(response: String) {

                    // Callbacks hop to the main thread because they show toasts.
                    Handler(Looper.getMainLooper()).post(Runnable {

                        try {

                            // strip leading and trailing whitespace and control characters
                            val convertedStr = response.trim { it <= ' ' }

                            val obj  = JSONObject(convertedStr)
                            val successMessage = obj.get("status")
                            // The comparison is against the Int 200, so a status given as the
                            // string "200" also counts as failure and the calls are saved offline.
                            if (successMessage != 200 || obj.has("error_message")) {

                                saveOfflineCallsForLog(callArrayList)
                                try {

                                    val bundle: HashMap<String, Any> = HashMap<String, Any>()
                                    bundle["Lat-call-log"] = "In-App-Call"
                                    bundle["OnError_Response"] = response
                                    bundle["Mobile_number"] = callArrayList.toString()
                                    UniversalSingletons.intercomEventCall(applicationContext, "Lat-Call-Log-PopUp", bundle)


                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                }

                            }else{
                                // Here Got Success Message

                                val responseArray = obj.getJSONArray("result")
                                for (i in 0 until responseArray.length()){
                                    val results: JSONObject = responseArray.getJSONObject(i)
                                    if (results.length() > 0){
                                        //here we are getting response of sucessfully created call in CRM.

                                        val num = results.getString("num")
                                        val response_decision_variable = results.getString("decision_variable")

                                        // The server echoes each call's decision_variable. Always
                                        // and Never are written to the block list again, keyed by
                                        // the returned num.
                                        if (response_decision_variable == "always"){
                                            //Storing :numbers in respective table when someone is select from dropdown
                                            dbDynamicForm.insertBlockList(UniversalSingletons.escapeSpecialCharsFromNumber(num), "1")
                                            ToastMsgCustom.ShowSuccessMsg(applicationContext, "Call always log for this number..")

                                        }else if(response_decision_variable == "never"){
                                            //Storing :numbers in respective table when someone is select from dropdown
                                            dbDynamicForm.insertBlockList(UniversalSingletons.escapeSpecialCharsFromNumber(num), "0")
                                            ToastMsgCustom.ShowSuccessMsg(applicationContext, "Call never log for this number..")

                                        }else{

                                            if (myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1") || myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2")){
                                                // In CRM-numbers-only mode, a warning is shown when
                                                // the check on the whole result array fails.
                                                if (Utils.CheckAllOfRecordWasDeleteOrNot(responseArray)) {
                                                    ToastMsgCustom.ShowSuccessMsg(applicationContext, context.resources.getString(R.string.Call_log_Successfully))
                                                } else {
                                                    ToastMsgCustom.ShowWarningMsg(applicationContext, context.resources.getString(R.string.Call_log_not_Successfully))
                                                }

                                            }else{
                                                ToastMsgCustom.ShowSuccessMsg(applicationContext, context.resources.getString(R.string.Call_log_Successfully))
                                            }

                                        }

                                    }
                                }

                                try {

                                    val bundle: HashMap<String, Any> = HashMap<String, Any>()
                                    bundle["Lat-call-log"] = "In-App-Call"
                                    bundle["OnSuccess_Response"] = responseArray.toString()
                                    bundle["Mobile_number"] = callArrayList.toString()
                                    UniversalSingletons.intercomEventCall(applicationContext, "Lat-Call-Log-PopUp", bundle)


                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                }
                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()

                            saveOfflineCallsForLog(callArrayList)

                            // This interrupts the main thread that runs this callback, not the
                            // worker thread.
                            Thread.currentThread().interrupt()

                            try {

                                val bundle: HashMap<String, Any?> = HashMap<String, Any?>()
                                bundle["Lat-call-log"] = "In-App-Call"
                                bundle["Error_JSONCatch"] = e.message
                                bundle["Mobile_number"] = callArrayList.toString()
                                UniversalSingletons.intercomEventCall(applicationContext, "Lat-Call-Log-PopUp", bundle)


                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }

                        }

                    })

                }

            } )

        } else { // saving log call details in local

            saveOfflineCallsForLog(callArrayList)

            try {

                val bundle: HashMap<String, Any> = HashMap<String, Any>()
                bundle["Lat-call-log"] = "In-App-Call"
                bundle["Error_Network"] = "No Internet"
                bundle["Mobile_number"] = callArrayList.toString()
                UniversalSingletons.intercomEventCall(applicationContext, "Lat-Call-Log-PopUp", bundle)


            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Posted to the main thread for the toast, so the DB insert also runs there. The list is
     * stored as one JSON array string with the login URL and user id.
     */
    private fun saveOfflineCallsForLog(finalCallArrayList: ArrayList<MutableMap<String, Any?>>) {
        Handler(Looper.getMainLooper()).post {
            ToastMsgCustom.ShowInfoMsg(
                context,
                "Call detail has been saved Offline, It will sync with CRM after sometime..."
            )
            val db = DBHandler(context)
            db
                .insertCallSMSLogs(
                    JSONArray(finalCallArrayList).toString(),
                    myPreference.getData("LOGIN_URL"),
                    myPreference.getData("LOGIN_USER_ID")
                )
            db.close()
        }
    }

    /**
     * Turns the popup numbers into preselected list rows. Empty or literal "null" numbers are
     * skipped, which changes the row positions relative to multiCalls.
     */
    private fun formatDataInModelClass(multipleCalls: List<String>): java.util.ArrayList<CallLogPopUpModel> {

        val callPopUpModels =  ArrayList<CallLogPopUpModel>()
        for (callPopUpList in multipleCalls.indices){
            val callPopUpModel =  CallLogPopUpModel()
            if (multipleCalls[callPopUpList].isNotEmpty()){ // first we check that name is not empty
                var mobileNumber : String = multipleCalls[callPopUpList]
                if (mobileNumber == "null"){ // then check null
                    mobileNumber = ""
                }
                if (mobileNumber.trim().isNotEmpty()){
                    callPopUpModel.name = mobileNumber
                    callPopUpModel.selected = true
                    callPopUpModels.add(callPopUpModel)
                }
            }
        }
        return callPopUpModels
    }

    /**
     * Sends the always-approved calls first and then the user-selected popup calls as one batch.
     */
    private fun mergeCallList(callArrayListNew: ArrayList<MutableMap<String, Any?>>, callArrayListAlways: ArrayList<MutableMap<String, Any?>>, btnClicked: String){

        val finalCallArrayList = ArrayList<MutableMap<String, Any?>>()
        finalCallArrayList.addAll(callArrayListAlways)
        finalCallArrayList.addAll(callArrayListNew)

        try {

            val bundle: HashMap<String, Any> = HashMap<String, Any>()
            bundle["Log-from"] = "Call log PopUp"
            bundle["Call-log-pop-decision"] = btnClicked
            bundle["total-calls-Popup"] = finalCallArrayList.toString()
            UniversalSingletons.intercomEventCall(applicationContext, "Lat-Call-Log-PopUp", bundle)


        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        createCallWithAudio(finalCallArrayList)
    }
}
