/*
 * Reacts to phone-state broadcasts: on ringing or off-hook it looks up the caller through a
 * contact-search API and shows a draggable overlay card, and on idle it waits four seconds and
 * then reads the system call log. onReceive records start and end timestamps in shared preferences
 * and feeds each state to onCallStateChanged, which drops repeats through a static last state. On
 * idle, getLastCallDuration uses the stored start time to build per-SIM CallogsList lists in
 * queryData, merging repeated calls to or from the same number. sendCallsToLogService then chooses
 * which list to hand to the log worker based on preference flags. All instance methods rely on db
 * and myPreference, which only onReceive assigns.
 */
package com.valneza.telecaller.calllogs;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.valneza.telecaller.APIServices.GetContact_numberSearch;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.activity.details.DynamicDetailsActivity;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.models.CallogsList;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utils;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class CallReceiver extends BroadcastReceiver {
    /**
     * Assigned only in onReceive; the delayed idle task and the lookup callback capture this
     * receiver instance, so they see the values set by the broadcast that scheduled them.
     */
    private DBDynamicForm db;
    private MySharedPreference myPreference;
    /**
     * Per-SIM result lists. queryData appends kept rows straight into these lists and returns
     * them, so the returned reference and the field are the same object once any row is processed.
     */
    private ArrayList<CallogsList> callLogs_1 = new ArrayList<>();
    private ArrayList<CallogsList> callLogs_2 = new ArrayList<>();
    /**
     * Scratch holder for the entry built from the current call-log row; queryData resets it to
     * null at the start of every row.
     */
    private CallogsList callogsList;
    /**
     * Static so the value survives between receiver instances in the same process. It starts at 0,
     * which is TelephonyManager.CALL_STATE_IDLE, so an idle broadcast before any ringing or
     * off-hook state is treated as no change and schedules no query.
     */
    private static int lastState;
    /**
     * Milliseconds between the idle state and the call-log query in onCallStateChanged.
     */
    final int delayTime = 4000;
    /**
     * Read from preferences on every broadcast; sendCallsToLogService checks it again before
     * sending anything.
     */
    private String LoginToken;
    /**
     * Set by each ShowIncomingCallPopUp call and used by that pop-up's drag handler to move the
     * view; a newer pop-up overwrites it.
     */
    private WindowManager mWindowManager;

    @Override
    public void onReceive(final Context context, Intent intent) {
        db = DBDynamicForm.getInstance(context);
        myPreference = MySharedPreference.getInstance(context);
        LoginToken = myPreference.getData("LOGIN_TOKEN");
        // Nothing happens without a stored login token, not even the timestamps.
        if(LoginToken != null && !LoginToken.isEmpty() )
        {
            // Any one of these three flags enables tracking; the per-SIM choices are made later in
            // getLastCallDuration and sendCallsToLogService.
            if(myPreference.getBooleanData("IS_DEVICE_CALLING_ENABLED") || myPreference.getBooleanData("LOG_ALL_CALLS_SIM_1") || myPreference.getBooleanData("LOG_ALL_CALLS_SIM_2") )
            {
                // The start stamp is set 3 seconds in the past and saved only when empty.
                // getLastCallDuration clears it, so the first broadcast of a call fixes the start
                // and later broadcasts keep it. Example: a first broadcast at 1,000,000 ms stores
                // 997,000.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.SECOND, -3);
                if(myPreference.getData("CALL_START_DATE_TIME").isEmpty())
                    myPreference.saveData("CALL_START_DATE_TIME", String.valueOf(calendar.getTimeInMillis()));

                String phoneState = "";
                String number = "";
                // Without extras the state stays empty, and the broadcast is ignored below.
                Bundle bundle = intent.getExtras();

                if (bundle != null) {
                    phoneState = bundle.getString(TelephonyManager.EXTRA_STATE);
                    number = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                }

                if(phoneState != null && !phoneState.isEmpty())
                {
                    if(phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING))
                    {
                        // A ringing broadcast without a number does nothing here, not even the
                        // state update, so lastState changes only on the broadcast that carries
                        // the number.
                        if(number != null && !number.isEmpty() )
                        {
                            // Posted to the main looper so the toast is shown from the main
                            // thread; an incoming call turns off the auto-dialer flag.
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(
                                    () -> {
                                        if(myPreference.getBooleanData("is_auto_dialer_running"))
                                        {
                                            myPreference.saveBooleanData("is_auto_dialer_running", false);
                                            ToastMsgCustom.ShowInfoMsg(context,"Auto-Dialer stopped!");
                                        }
                                    }
                            );

                            // The caller card is only looked up when call pop-ups are enabled and
                            // the number's block-list result is anything other than "0".
                            if(myPreference.getBooleanData("SUGGESTION_SHOW_CALL_POP"))
                            {
                                //Check if number is in blocklist of application before check number crm record.
                                if (!db.getBlockList(UniversalSingletons.Companion.escapeSpecialCharsFromNumber(number)).equals("0")){
                                    GlobalSearchForCallInfoPOP(context,number);
                                }
                            }

                            // Runs after the lookup has been started; the lookup itself completes
                            // asynchronously.
                            onCallStateChanged(context, TelephonyManager.CALL_STATE_RINGING);
                        }
                    }
                    else if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
                    {
                        // The state is updated first, then the lookup runs only if the broadcast
                        // carried a number.
                        onCallStateChanged(context, TelephonyManager.CALL_STATE_OFFHOOK);

                        if(myPreference.getBooleanData("SUGGESTION_SHOW_CALL_POP"))
                        {
                            //Check if number is in blocklist of application before check number crm record.
                            if (!db.getBlockList(UniversalSingletons.Companion.escapeSpecialCharsFromNumber(number)).equals("0")){
                                if(number != null && !number.isEmpty())
                                    GlobalSearchForCallInfoPOP(context,number);
                            }
                        }
                    }
                    else if(phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE))
                    {
                        // The end stamp is set 3 seconds ahead, mirroring the 3-second offset on
                        // the start stamp.
                        Calendar calendarend = Calendar.getInstance();
                        calendarend.add(Calendar.SECOND, 3);
                        myPreference.saveData("CALL_END_DATE_TIME",String.valueOf(calendarend.getTimeInMillis()));
                        onCallStateChanged(context, TelephonyManager.CALL_STATE_IDLE);
                    }
                }
            }
        }
    }

    public void onCallStateChanged(Context context, int state) {
        // Repeated broadcasts for the same state are dropped here, so each transition schedules at
        // most one call-log query.
        if(lastState == state){
            //No change
            return;
        }else{
            switch (state){
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Marks a call in progress while ringing or off-hook.
                    myPreference.saveBooleanData("is_call_ended",false);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    myPreference.saveBooleanData("is_call_ended",true);

                    // The lambda reads CALL_START_DATE_TIME when it runs, 4 seconds later, not
                    // when it is posted. Because onReceive runs on the main thread, this Handler
                    // posts to the main looper.
                    new Handler().postDelayed(() -> getLastCallDuration(context,myPreference.getData("CALL_START_DATE_TIME")), delayTime);
                    break;
            }
            // Only updated on an actual change, after the side effects above.
            lastState = state;
        }
    }

    public void getLastCallDuration(final Context context, String start_date){
        // Both stamps are cleared before querying, so the next call's first broadcast records a
        // fresh start; start_date already holds the value needed here.
        myPreference.saveData("CALL_START_DATE_TIME","");
        myPreference.saveData("CALL_END_DATE_TIME","");

        try {
            // Both READ_CALL_LOG and READ_PHONE_STATE must be granted, otherwise nothing is
            // queried or sent.
            if((ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED))
            {
                if((ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED))
                {
                    // Each SIM is queried separately with one flag true, so queryData can filter
                    // rows by that SIM's subscription id.
                    if(myPreference.getBooleanData("ASK_EVERYTIME_SIM_1") || myPreference.getBooleanData("LOG_ALL_CALLS_SIM_1") || myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1"))
                    {
                        callLogs_1 = queryData(true,false,context,start_date);
                    }

                    if(myPreference.getBooleanData("ASK_EVERYTIME_SIM_2") || myPreference.getBooleanData("LOG_ALL_CALLS_SIM_2") || myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2"))
                    {
                        callLogs_2 = queryData(false,true,context,start_date);
                    }

                    // Called even when neither SIM was queried; the field lists are then whatever
                    // they held, which for a fresh instance is empty.
                    sendCallsToLogService(context,callLogs_1,callLogs_2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds CallogsList entries for one SIM from call-log rows since start_date. Repeated
     * outbound calls to one number, or inbound calls from one number, are merged, and a preference
     * policy decides which rows are kept.
     */
    private ArrayList<CallogsList> queryData(boolean is_sim1,boolean is_sim2,Context context,String start_date){
        ArrayList<CallogsList> callLogsList = new ArrayList<>() ;

        // The cursor comes from CallLogSingleton for the given start time; a null cursor yields an
        // empty list.
        Cursor cursor = CallLogSingleton.Companion.queryReturn(context, start_date,"");

        if ( cursor!= null ) {
            int number_indx = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int type = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = cursor.getColumnIndex(CallLog.Calls.DATE);
            int duration = cursor.getColumnIndex(CallLog.Calls.DURATION);
            // PHONE_ACCOUNT_ID is compared with the stored subscription ids to tell SIMs apart.
            int subscription = cursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID);

            String caller_name = "";
            String direction_type = "";
            String total_time = "";
            String destinationNo = "";
            String sourceNo = "";
            String loginNumber = myPreference.getData("LOGIN_PHONE_MOBILE");
            String is_answered = "";

            while (cursor.moveToNext()) {
                // Each row starts as answered; zero-duration and missed-style cases change it
                // below.
                is_answered = "Held";
                callogsList = null;

                String phNumber = cursor.getString(number_indx);

                String block_status = "";
                // Rows without a number keep an empty block status. An empty status is not "0", so
                // it counts as not blocked in the ask-every-time checks.
                if(phNumber!= null && !phNumber.isEmpty())
                    block_status = db.getBlockList(UniversalSingletons.Companion.escapeSpecialCharsFromNumber(phNumber));

                String phcallType = cursor.getString(type);
                String start_time = cursor.getString(date);
                String dur = cursor.getString(duration);
                String subscriptionId_number = cursor.getString(subscription);

                // A null or non-numeric type throws here and ends the whole query through the
                // caller's catch.
                int dircode = Integer.parseInt(phcallType);

                // Skip calls that belong to the other SIM
                if((is_sim1 && !is_sim2) && !(myPreference.getData("subscriptionId_1").equals(subscriptionId_number)))
                {
                    // A row from another account is skipped only when the other SIM's id is known;
                    // with just one stored id, every row counts toward this SIM.
                    if (!(myPreference.getData("subscriptionId_2")).isEmpty())
                        continue;
                }
                else if((!is_sim1 && is_sim2) && !(myPreference.getData("subscriptionId_2").equals(subscriptionId_number)))
                {
                    if (!(myPreference.getData("subscriptionId_1")).isEmpty())
                        continue;
                }

                // The device-side number for both SIMs is LOGIN_PHONE_MOBILE, used as source on
                // outbound rows and destination on inbound rows.
                if(myPreference.getData("subscriptionId_1").equals(subscriptionId_number))
                {
                    loginNumber = myPreference.getData("LOGIN_PHONE_MOBILE");
                }
                else if(myPreference.getData("subscriptionId_2").equals(subscriptionId_number))
                {
                    loginNumber = myPreference.getData("LOGIN_PHONE_MOBILE");
                }

                //Extracting caller names from the number using module id of crm.
                //Direction type call. If You want to know what cTypes are available, just look in CallLog.Calls.
                switch (dircode) {
                    // Every case here sets caller_name, source, destination, direction and total
                    // time, so no values carry over from the previous row.
                    case CallLog.Calls.OUTGOING_TYPE:
                    case 9:
                    case 101:
                        caller_name = CallLogSingleton.Companion.getCallSubject(context,phNumber,"Outbound");
                        destinationNo = phNumber;
                        sourceNo = loginNumber;
                        direction_type = "Outbound" ;
                        total_time = dur ;
                        // A recorded duration of "0" marks an outbound call as not answered.
                        if(total_time.equals("0"))
                        {
                            is_answered = "Not Held";
                        }
                        break;

                    case CallLog.Calls.INCOMING_TYPE:
                    case 8:
                    case 10:
                    case 100:
                        // For inbound calls the remote number is the source and the login number
                        // is the destination.
                        caller_name = CallLogSingleton.Companion.getCallSubject(context,phNumber,"Inbound");
                        sourceNo = phNumber;
                        destinationNo = loginNumber;
                        direction_type = "Inbound" ;
                        total_time = dur ;
                        if(total_time.equals("0"))
                        {
                            is_answered = "Not Held";
                        }
                        break;
                    // Missed, rejected and blocked calls always get a total time of "0" and are
                    // marked "Not Held".
                    case CallLog.Calls.MISSED_TYPE:
                        caller_name = CallLogSingleton.Companion.getCallSubject(context,phNumber,"Inbound");
                        sourceNo = phNumber;
                        destinationNo = loginNumber;
                        direction_type = "Inbound" ;
                        total_time = "0" ;
                        is_answered = "Not Held";
                        break;
                    case CallLog.Calls.REJECTED_TYPE:
                        caller_name = CallLogSingleton.Companion.getCallSubject(context,phNumber,"Inbound");
                        sourceNo = phNumber;
                        destinationNo = loginNumber;
                        direction_type = "Inbound" ;
                        total_time = "0" ;
                        is_answered = "Not Held";
                        break;
                    case CallLog.Calls.BLOCKED_TYPE://BLOCKED Call Log Type
                        caller_name = CallLogSingleton.Companion.getCallSubject(context,phNumber,"Inbound");
                        sourceNo = phNumber;
                        destinationNo = loginNumber;
                        direction_type = "BLOCKED" ;
                        total_time = "0" ;
                        is_answered = "Not Held";
                        break;
                    case 64://VOLTE calls Type
                        destinationNo = phNumber;
                        caller_name = destinationNo;
                        sourceNo = loginNumber;
                        direction_type = "VOLTE" ;
                        total_time = dur ;

                        if(total_time.equals("0"))
                        {
                            is_answered = "Not Held";
                        }
                        break;
                    // Unknown type codes keep their numeric code as the direction text and treat
                    // the remote number as the destination.
                    default:
                        is_answered = "Held";
                        total_time = dur ;
                        if(total_time.equals("0"))
                        {
                            is_answered = "Not Held";
                        }
                        destinationNo = phNumber;
                        caller_name = destinationNo;
                        sourceNo = loginNumber;
                        direction_type = String.valueOf(dircode) ;
                        break;
                }

                // Rows go into this SIM's field list, so earlier rows from the same query are
                // visible to the merge below.
                if(is_sim1)
                {
                    callLogsList = callLogs_1;
                }
                else if(is_sim2)
                {
                    callLogsList = callLogs_2;
                }
                else
                {
                    callLogsList = new ArrayList<>();
                }

                // Merge: an earlier entry with the same destination (outbound) or source (inbound)
                // is removed. If the new row was answered, the old time is added. Example:
                // outbound calls to one number lasting 30 and 45 seconds leave a single entry with
                // "75" and the later row's start time.
                if(!callLogsList.isEmpty())
                {
                    for (int k = 0; k < callLogsList.size(); k++) {
                        CallogsList existingLog = callLogsList.get(k);
                        if(direction_type.equals("Outbound"))
                        {
                            if(existingLog.getDestiNo().equals(destinationNo))
                            {
                                String old_total_time = existingLog.getTotalTime();
                                callLogsList.remove(k);
                                if(!is_answered.equals("Not Held") && existingLog.getDestiNo().equals(destinationNo))
                                {
                                    total_time = String.valueOf((Integer.parseInt(total_time)+Integer.parseInt(old_total_time)));
                                }
                            }
                        }
                        else if(direction_type.equals("Inbound"))
                        {
                            if(existingLog.getSourceNo().equals(sourceNo))
                            {
                                String old_total_time = existingLog.getTotalTime();
                                callLogsList.remove(k);
                                if(!is_answered.equals("Not Held") && existingLog.getSourceNo().equals(sourceNo))
                                {
                                    total_time = String.valueOf((Integer.parseInt(total_time)+Integer.parseInt(old_total_time)));
                                }
                            }
                        }

                        // Keep policy, in order: log-all for this SIM or APP_LOG_CALL, then
                        // CRM-numbers-only for this SIM, then ask-every-time for unblocked numbers
                        // only. The entry is rebuilt on every pass of the loop, but only one entry
                        // is added after it.
                        if(myPreference.getBooleanData("LOG_ALL_CALLS_SIM_1") && is_sim1 || myPreference.getBooleanData("LOG_ALL_CALLS_SIM_2") && is_sim2 || myPreference.getBooleanData("APP_LOG_CALL"))
                        {
                            callogsList = new CallogsList(caller_name, direction_type, start_time,destinationNo,sourceNo,total_time,is_answered,is_sim1,is_sim2);
                        }
                        else if(myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1") && is_sim1 || myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2") && is_sim2){
                            callogsList = new CallogsList(caller_name, direction_type, start_time,destinationNo,sourceNo,total_time,is_answered,is_sim1,is_sim2);
                        }
                        else
                        {
                            if(!block_status.equals("0"))
                            {
                                if(myPreference.getBooleanData("ASK_EVERYTIME_SIM_1") && is_sim1 || myPreference.getBooleanData("ASK_EVERYTIME_SIM_2") && is_sim2)
                                    callogsList = new CallogsList(caller_name, direction_type, start_time,destinationNo,sourceNo,total_time,is_answered,is_sim1,is_sim2);
                            }
                        }
                    }

                    //Adding new call logs
                    if(callogsList != null)
                        callLogsList.add(callogsList);
                }
                else
                {
                    // The same keep policy for the first row kept into an empty list.
                    if((myPreference.getBooleanData("LOG_ALL_CALLS_SIM_1") && is_sim1) || (myPreference.getBooleanData("LOG_ALL_CALLS_SIM_2") && is_sim2) || myPreference.getBooleanData("APP_LOG_CALL"))
                    {
                        callogsList = new CallogsList(caller_name, direction_type, start_time,destinationNo,sourceNo,total_time,is_answered,is_sim1,is_sim2);
                    }
                    else if((myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1") && is_sim1) || (myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2") && is_sim2)){
                        callogsList = new CallogsList(caller_name, direction_type, start_time,destinationNo,sourceNo,total_time,is_answered,is_sim1,is_sim2);
                    }
                    else
                    {
                        if(!block_status.equals("0") && ((myPreference.getBooleanData("ASK_EVERYTIME_SIM_1") && is_sim1) || (myPreference.getBooleanData("ASK_EVERYTIME_SIM_2") && is_sim2)))
                        {
                            callogsList = new CallogsList(caller_name, direction_type, start_time,destinationNo,sourceNo,total_time,is_answered,is_sim1,is_sim2);
                        }
                        else
                        {
                            // When a row matches none of the policies, both timestamps are cleared
                            // again.
                            myPreference.saveData("CALL_START_DATE_TIME","");
                            myPreference.saveData("CALL_END_DATE_TIME","");
                        }
                    }

                    if(callogsList != null)
                        callLogsList.add(callogsList);
                }
            }
        }
        // Either the fresh empty list or this SIM's field list holding all kept rows.
        return callLogsList;
    }

    /**
     * Chooses which lists reach the log worker. auto_call_log sends both lists. Otherwise device
     * calling must be enabled: APP_LOG_CALL sends both, else one SIM's list goes according to its
     * own flags.
     */
    public void sendCallsToLogService(final Context context,ArrayList<CallogsList> callLogs_1,ArrayList<CallogsList> callLogs_2){
        if(LoginToken != null && !LoginToken.isEmpty())
        {
            boolean has_call_log_1 = false;
            boolean has_call_log_2 = false;

            // A null list is replaced with an empty one so the merges below can call addAll.
            if(callLogs_1 != null)
            {
                if(callLogs_1.size() > 0)
                {
                    has_call_log_1 = true;
                }
            }
            else
            {
                callLogs_1 = new ArrayList<>();
            }

            if(callLogs_2 != null)
            {
                if(callLogs_2.size() > 0)
                {
                    has_call_log_2 = true;
                }
            }
            else
            {
                callLogs_2 = new ArrayList<>();
            }

            if(myPreference.getBooleanData("auto_call_log"))
            {
                // SIM 2 entries are appended into the SIM 1 list object itself, which is the same
                // list held in callLogs_1.
                callLogs_1.addAll(callLogs_2);
                CallLogSingleton.Companion.callLogWorkerClass(context,callLogs_1);
            }
            else
            {
                if(myPreference.getBooleanData("IS_DEVICE_CALLING_ENABLED"))
                {
                    if(myPreference.getBooleanData("APP_LOG_CALL"))
                    {
                        callLogs_1.addAll(callLogs_2);
                        CallLogSingleton.Companion.callLogWorkerClass(context,callLogs_1);
                    }
                    else if (has_call_log_1 && !callLogs_1.isEmpty())
                    {
                        // The ask-every-time mode needs overlay permission. Without it, a toast is
                        // shown and the overlay settings screen opens, and this batch is not sent.
                        if(myPreference.getBooleanData("ASK_EVERYTIME_SIM_1"))
                        {
                            if(Settings.canDrawOverlays(context)){
                                CallLogSingleton.Companion.callLogWorkerClass(context,callLogs_1);
                            } else {
                                ToastMsgCustom.ShowInfoMsg(context, context.getResources().getString(R.string.display_overlay_permission));
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                // NEW_TASK is needed because the activity is started from a
                                // receiver context rather than an activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                        else if(myPreference.getBooleanData("LOG_ALL_CALLS_SIM_1") || myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1"))
                        {
                            CallLogSingleton.Companion.callLogWorkerClass(context,callLogs_1);
                        }
                    }
                    else if (has_call_log_2 && !callLogs_2.isEmpty())
                    {
                        // Reached only when SIM 1 produced no entries; when both lists have
                        // entries, only SIM 1's list is sent here.
                        if(myPreference.getBooleanData("ASK_EVERYTIME_SIM_2"))
                        {
                            if(Settings.canDrawOverlays(context)){
                                CallLogSingleton.Companion.callLogWorkerClass(context,callLogs_2);
                            } else {
                                ToastMsgCustom.ShowInfoMsg(context, context.getResources().getString(R.string.display_overlay_permission));
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                        else if(myPreference.getBooleanData("LOG_ALL_CALLS_SIM_2") || myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2"))
                        {
                            CallLogSingleton.Companion.callLogWorkerClass(context,callLogs_2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Lets the pop-up's GestureDetector report a completed single tap; down, scroll and other
     * gestures keep the default false result.
     */
    private static class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    /**
     * Looks up the number through the contact-search API. On a successful response it posts the
     * overlay card to the main thread, provided overlay permission is granted.
     */
    public void GlobalSearchForCallInfoPOP(final Context context, String number) {

        // Only the last 10 characters are sent. Example: "+911234567890" becomes "1234567890";
        // shorter numbers pass unchanged.
        if (number.length() > 10) {
            number = number.substring(number.length() - 10);
        }
        final String finalNumber  = number;

        GetContact_numberSearch getContact = new GetContact_numberSearch().getInstance(context);
        getContact.getContact(context, number, new GetContact_numberSearch.VolleyResponseListener() {
            // Lookup errors are ignored, so no pop-up is shown.
            @Override
            public void onError(String message) {
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jobjListAllEms = new JSONObject(response);
                    // The status must be the number 200; a string "200" does not equal the Integer
                    // 200 and is ignored.
                    if (jobjListAllEms.get("status").equals(200)) {
                        // A response carrying error_message shows nothing.
                        if (jobjListAllEms.has("error_message")) {

                        } else {
                            String record_name = "";
                            // Records are treated as CRM records unless the response says
                            // otherwise; missing fields stay empty.
                            boolean is_crm = true;
                            String module_lbl = "";
                            String record_id = "";
                            String module_name = "";
                            JSONObject obj = jobjListAllEms.getJSONObject("data");

                            if (obj.has("is_crm")) {
                                is_crm = obj.getBoolean("is_crm");
                            }
                            if (obj.has("module_name")) {
                                module_name = obj.getString("module_name");
                            }
                            if (obj.has("record_name")) {
                                record_name = obj.getString("record_name");
                            }

                            if (obj.has("record_id")) {
                                record_id = obj.getString("record_id");
                            }

                            // The module's singular label from the local database is preferred;
                            // when it is null or empty, the raw module name is shown.
                            String tempModuleName = db.getModuleName(module_name,"module_name","module_singular");

                            if(tempModuleName != null && !tempModuleName.isEmpty())
                            {
                                module_lbl = tempModuleName;
                            }
                            else
                            {
                                module_lbl = module_name;
                            }

                            if(!finalNumber.isEmpty())
                            {
                                String finalRecord_name = record_name;
                                String finalModule_lbl = module_lbl;
                                boolean finalIs_crm = is_crm;
                                String finalModule_name = module_name;
                                String finalRecord_id = record_id;
                                // The overlay is added from the main looper, and overlay
                                // permission is checked again there before showing.
                                final Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(
                                        () -> {
                                            if (Settings.canDrawOverlays(context)) {
                                                ShowIncomingCallPopUp(context, finalModule_lbl,
                                                        finalRecord_name, finalIs_crm,
                                                        finalNumber, finalRecord_id,
                                                        finalModule_name);
                                            }
                                        }
                                );

                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Inflates the caller card and adds it as a system overlay. A single tap opens the record's
     * detail screen, a drag moves the card, and the cross button removes it. Callers in this class
     * invoke it only after Settings.canDrawOverlays returns true.
     */
    public void ShowIncomingCallPopUp(final Context context, String moduleName, String first_n_last_name,
                                      boolean is_crm, final String number, final String record_id,
                                      final String module_name) {

        int layout_parms;
        // TYPE_APPLICATION_OVERLAY is the overlay type from Android O onward; older versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layout_parms = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layout_parms = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // Wake the screen so the pop-up is visible
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // The wake lock is acquired with a 60-second timeout, after which the system releases
            // it.
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MyApp:MyAppLockTag");
            wakeLock.acquire(60000);
        }

        // FLAG_NOT_TOUCH_MODAL lets touches outside the card reach other windows, and the
        // lock-screen and turn-on flags let the card show over a locked device.
        final WindowManager.LayoutParams mWindowsParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layout_parms,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                PixelFormat.TRANSLUCENT);
        // With centered gravity, x and y are offsets from the screen centre, starting at 0.
        mWindowsParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater li = LayoutInflater.from(context);
        final View subView = li.inflate(R.layout.activity_call_pop_ui, null);

        GestureDetector gestureDetector = new GestureDetector(context, new SingleTapConfirm());

        subView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            public boolean onTouch(View v, MotionEvent event) {

                // The detector returns true only on a completed tap; down and move events fall
                // through to the drag code below.
                if (gestureDetector.onTouchEvent(event)) {
                    // Without both a module name and a record id, a tap does nothing and the card
                    // stays.
                    if (!module_name.isEmpty() && !record_id.isEmpty()) {
                        try {
                            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                            windowManager.removeView(subView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The listed modules open ContactDetailActivity; any other module opens
                        // DynamicDetailsActivity with the same extras.
                        switch (module_name) {
                            case "Contact":
                            case "MF_MFEnquires":
                            case "RefreshMart":
                            case "POSP_POSP":
                            case "Bulk":
                            case "B2c":
                            case "QENQ_QEnquiry":
                            case "Lead":
                            case "Account":
                            case "led_Lead": {
                                Intent apnIntent = new Intent(context, ContactDetailActivity.class);
                                apnIntent.putExtra("record_id", record_id);
                                apnIntent.putExtra("module_name", module_name);
                                apnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(apnIntent);
                                break;
                            }
                            default: {
                                Intent apnIntent = new Intent(context, DynamicDetailsActivity.class);
                                apnIntent.putExtra("record_id", record_id);
                                apnIntent.putExtra("module_name", module_name);
                                apnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(apnIntent);
                            }
                        }
                    }
                } else {
                    // Drag: the card moves by the finger's raw displacement. Example: a down at
                    // (100,200) with the card at (0,0), then a move to (130,180), sets x=30 and
                    // y=-20.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            //remember the initial position.
                            initialX = mWindowsParams.x;
                            initialY = mWindowsParams.y;
                            //get the touch location
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            //Calculate the X and Y coordinates of the view.
                            mWindowsParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                            mWindowsParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                            //Update the layout with new X & Y coordinate
                            mWindowManager.updateViewLayout(subView, mWindowsParams);
                            return true;
                    }
                }
                // Events other than down and move, and taps without ids, return false.
                return false;
            }
        });

        TextView txt_record_name = subView.findViewById(R.id.txt_record_name);
        TextView txt_module_lbl = subView.findViewById(R.id.txt_module_lbl);
        TextView txt_module_name = subView.findViewById(R.id.txt_module_name);
        TextView txt_mobile_number = subView.findViewById(R.id.txt_mobile_number);
        IconicsTextView crossBtn = subView.findViewById(R.id.crossBtn);
        TextView option_menu = subView.findViewById(R.id.true_num_optionview);
        option_menu.setVisibility(View.VISIBLE);

        // The drop-down arrow is wrapped and tinted with the accent colour before being set as the
        // menu's end drawable.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_arrow_drop_down_black);
        if (drawable != null) {
            // Wrap the drawable for tinting
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.colorAccent));
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);

            // Set compound drawables
            option_menu.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }

        // Non-CRM results hide the module views and show the name in red with a logo, falling back
        // to "Unknown".
        if (!is_crm) {
            txt_module_lbl.setVisibility(View.GONE);
            txt_module_name.setVisibility(View.GONE);
            txt_record_name.setCompoundDrawablePadding(5);
            txt_record_name.setTextColor(Color.RED);
            txt_record_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.true_logo_svg, 0);
            txt_record_name.setPadding(0, 0, 4, 0);
            if (first_n_last_name != null && !first_n_last_name.isEmpty())
                txt_record_name.setText(first_n_last_name);
            else
                txt_record_name.setText("Unknown");

            // Cleared so the option menu below receives an empty name for non-CRM callers.
            first_n_last_name = "";

        } else {
            txt_module_lbl.setVisibility(View.VISIBLE);
            txt_module_name.setVisibility(View.VISIBLE);
            txt_record_name.setText(first_n_last_name);
        }

        //Overlay permission check
        if (Settings.canDrawOverlays(context)) {
            String finalFirst_n_last_name = first_n_last_name;
            option_menu.setOnClickListener(v -> Utils.OpenPopUpOptionMenu(context, txt_module_name,finalFirst_n_last_name,number,module_name,record_id,subView));
        }

        txt_module_name.setText(moduleName);
        txt_mobile_number.setText(number);

        //To Close the Pop Up Window
        crossBtn.setOnClickListener(v -> {
            try {
                // The view is removed through the application context's WindowManager; failures
                // such as an already-removed view are only logged.
                WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(subView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // The card appears only at this point, after all listeners and text are set.
        mWindowManager.addView(subView, mWindowsParams);
    }
}
