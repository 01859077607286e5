/*
 * Runs a foreground service that reads call records, turns each one into a map of call fields, and
 * uploads the maps through CallLogAudioFile together with any matching recording files. It then
 * reports the outcome and stops itself. onStartCommand copies the intent extras into the outer
 * fields (mode in from, selected, dates, SIM flags, chosen call list) and then starts a new
 * BackgroundService thread; that thread's runTask reads those fields, so they must be set before
 * the thread starts. One path queries the device call log by date range or in full
 * (CallSyncFromHistory, then SyncingCallHistory). The other converts CallogsList items passed in
 * the intent (SyncSelectedCalls); both hand their list to createCallWithAudio. Upload callbacks
 * post to the main thread, where results appear as toasts, a dialog or a notification, and the
 * finishing branches call stopSelf and onDestroy.
 */
package com.valneza.telecaller.calllogs;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.valneza.telecaller.APIServices.CallLogAudioFile;
import com.valneza.telecaller.R;
import com.valneza.telecaller.callRecordings.CallRecording;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.models.CallogsList;
import com.valneza.telecaller.services.ServiceManager;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncCallLogAPICallService extends Service {

    /**
     * Set to this service in onStartCommand; used by the history query and the recording lookups
     * on the worker thread.
     */
    private Context context;
    /**
     * The worker for the latest start command; replaced on each command and cleared by onDestroy.
     */
    private BackgroundService service;
    /**
     * from holds the active mode as the text of one of three string resources (sync_All_call_log,
     * sync_call_history or sync_selected_numbers); the worker branches on it and shows it in the
     * no-internet message. selected keeps the raw "selected" extra.
     */
    private String startDate, endDate, from = "", selected;
    /**
     * Only filled in selected-numbers mode, from the serializable "calllogs" extra.
     */
    private ArrayList<CallogsList> syncSelectedCallLogs;

    /**
     * True when the "selected" extra equals the sync_All_call_log text; it silences user-facing
     * toasts and the summary, and on success records a sync time instead.
     */
    private boolean IsFromCRMSyncAllCalls = false;
    /**
     * Taken from the extras; in all-calls mode the worker overwrites both with the
     * LOG_ALL_CALLS_SIM_1 and LOG_ALL_CALLS_SIM_2 preferences before querying.
     */
    private boolean sim1Flag = false, sim2Flag = false;
    /**
     * Assigned only when onStartCommand receives a non-null intent, which is also the only case in
     * which a worker is started to use it.
     */
    private MySharedPreference myPreference;

    /**
     * Interrupts the worker and quits its looper, so Looper.loop() in runTask returns, or returns
     * at once if not yet reached. It then drops the reference. The worker also calls this directly
     * after stopSelf, so it may run more than once; once service is null the later calls do
     * nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (service != null && service.isRunning) {
                service.interrupt();
                service.quitLooper();
                service.isRunning = false;
                service = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /**
     * Enters the foreground first, then parses the extras and replaces the worker. With
     * START_STICKY the system may restart the service with a null intent; in that case no worker
     * starts and the fields keep their earlier values.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // From API 26 a notification must name a channel, so the channel is created here on every
        // start before the foreground notification is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The first entry of each array supplies the small icon and the accent color, with the
            // launcher icon and white as fallbacks; both arrays are recycled once the notification
            // is built.
            TypedArray iconArray = getApplicationContext().getResources().obtainTypedArray(R.array.app_logo_id);
            TypedArray colorArray = getApplicationContext().getResources().obtainTypedArray(R.array.app_logo_color);

            // The same text is used as channel id, channel name and notification title.
            String CHANNEL_ID = "Calls Syncing in Background";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);

            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setContentTitle(CHANNEL_ID)
                    .setSmallIcon(iconArray.getResourceId(0, R.mipmap.ic_launcher))
                    .setColor(ContextCompat.getColor(SyncCallLogAPICallService.this, colorArray.getResourceId(0, R.color.white)))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .build();

            // The three-argument startForeground exists from API 29 and declares the data sync
            // foreground type; older versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(1001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(1001, notification);
            }

            iconArray.recycle();
            colorArray.recycle();
        } else {
            Intent notificationIntent = new Intent(this, SyncCallLogAPICallService.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Below API 26 there are no channels, so a plain ongoing notification with the same
            // title is used.
            Notification notification = new Notification.Builder(this)
                    .setContentTitle("Calls Syncing in Background")
                    .setContentText("Calls Syncing in Background")
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .build();
            startForeground(1001, notification);
        }

        context = SyncCallLogAPICallService.this;

        // All parsing and the worker start depend on a non-null intent.
        if (intent != null) {
            Bundle bundlevalue = intent.getExtras();
            // Reset on each command so the mode of an earlier command cannot carry over into this
            // one.
            from = "";
            IsFromCRMSyncAllCalls = false;
            myPreference = MySharedPreference.getInstance(SyncCallLogAPICallService.this);
            // Attributes for the "Lat-Call-Log-Sync" event reported below; which keys it gets
            // depends on the mode chosen.
            Map<String, Object> eventAttribute = new HashMap<>();
            if (bundlevalue != null) {
                // With a "selected" extra the mode is all-calls when it matches the
                // sync_All_call_log text, otherwise history by date. Without it, from stays empty
                // and the selected-numbers branch below runs.
                if (bundlevalue.containsKey("selected")) {
                    selected = bundlevalue.containsKey("selected") ? bundlevalue.getString("selected") : "";
                    if (selected.equals(getResources().getString(R.string.sync_All_call_log))) {
                        IsFromCRMSyncAllCalls = true;
                        from = getResources().getString(R.string.sync_All_call_log);
                    } else {
                        from = getResources().getString(R.string.sync_call_history);
                    }
                    eventAttribute.put("Log-from", from);
                }
                // An empty from means no "selected" extra was given. A missing "calls" key yields
                // an empty list, which the worker treats as nothing to sync and stops without a
                // message.
                if (from.isEmpty()) {
                    from = getResources().getString(R.string.sync_selected_numbers);
                    syncSelectedCallLogs = bundlevalue.containsKey("calllogs") ? (ArrayList<CallogsList>) bundlevalue.getSerializable("calllogs") : new ArrayList<CallogsList>();
                    eventAttribute.put("Log-from", from);
                    eventAttribute.put("Total-Numbers", syncSelectedCallLogs.size());
                } else {
                    // Missing dates default to empty strings and missing SIM flags to false, so a
                    // later SIM check with both false stops the service.
                    startDate = bundlevalue.containsKey("startDate") ? bundlevalue.getString("startDate") : "";
                    endDate = bundlevalue.containsKey("endDate") ? bundlevalue.getString("endDate") : "";
                    sim1Flag = bundlevalue.containsKey("sim1Flag") && bundlevalue.getBoolean("sim1Flag");
                    sim2Flag = bundlevalue.containsKey("sim2Flag") && bundlevalue.getBoolean("sim2Flag");
                    eventAttribute.put("selected", selected);
                    eventAttribute.put("startDate", startDate);
                    eventAttribute.put("endDate", endDate);
                }
            }

            // Sent before the worker starts; with a null bundle the attribute map is sent empty.
            UniversalSingletons.Companion.intercomEventCall(getApplicationContext(), "Lat-Call-Log-Sync", eventAttribute);

            // A worker from an earlier command is interrupted and its looper quit, so it leaves
            // Looper.loop() once its current work returns; the new worker then reads the fields
            // just set.
            if (service != null) {
                service.interrupt();
                service.quitLooper();
            }
            // isRunning is set here as well as inside runTask, so onDestroy can stop the worker
            // even before the thread reaches its first line.
            service = new BackgroundService();
            if (!service.isRunning()) {
                service.start();
                service.isRunning = true;
            }
        }
        return START_STICKY;
    }

    /**
     * Worker thread. It prepares a Looper, then blocks in Looper.loop() until its looper is quit.
     * Its toasts and dialogs are posted to the main thread, so they outlive that quit.
     */
    private class BackgroundService extends Thread {

        /**
         * Written by both the main thread and the worker, and checked by onDestroy before it stops
         * anything.
         */
        boolean isRunning = false;
        /**
         * Written by the worker after Looper.prepare and read from other threads by quitLooper; it
         * stays null until then, so an early quit does nothing.
         */
        volatile Looper looper;
        /**
         * The whole job runs synchronously in this runnable on the worker thread: choose a path
         * from from, build the call maps, start the upload, then wait in Looper.loop().
         */
        final Runnable runTask = new Runnable() {
            @Override
            public void run() {
                // The looper is stored so quitLooper can later end the Looper.loop() call at the
                // bottom of run.
                Looper.prepare();
                looper = Looper.myLooper();
                isRunning = true;

                if (ActivityCompat.checkSelfPermission(SyncCallLogAPICallService.this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(SyncCallLogAPICallService.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    Thread.currentThread().interrupt();
                    // stopSelf asks the system to stop the service, and the direct onDestroy call
                    // quits this worker's looper right away.
                    stopSelf();
                    onDestroy();
                } else {
                    // History and all-calls modes share the call log query path; any other value
                    // of from means selected-numbers mode.
                    if (from.equals(getResources().getString(R.string.sync_call_history)) || from.equals(getResources().getString(R.string.sync_All_call_log))) {
                        if (from.equals(getResources().getString(R.string.sync_All_call_log))) {
                            // All-calls mode ignores the SIM flags from the extras and uses the
                            // stored preferences.
                            sim1Flag = myPreference.getBooleanData("LOG_ALL_CALLS_SIM_1");
                            sim2Flag = myPreference.getBooleanData("LOG_ALL_CALLS_SIM_2");
                        }
                        CallSyncFromHistory(startDate, endDate, selected, sim1Flag, sim2Flag);
                    } else {
                        // A null or empty list ends the service without an upload and without a
                        // message.
                        if (syncSelectedCallLogs != null && !syncSelectedCallLogs.isEmpty()) {
                            SyncSelectedCalls(syncSelectedCallLogs);
                        } else {
                            stopSelf();
                            onDestroy();
                        }
                    }
                }
                // The thread waits here until quitLooper runs, normally through onDestroy from one
                // of the finishing branches above or in the upload callbacks.
                Looper.loop();
            }

            // Stops the service unless at least one SIM is enabled. "All" queries with empty bounds,
            // and any other selection uses the given date range. A null cursor ends the work
            // and stops the service.
            private void CallSyncFromHistory(String startDate, String endDate, String selected, boolean sim1, boolean sim2) {
                if (sim1 || sim2) {
                    Cursor managedCursor;
                    // This compares with the literal "All", not with the sync_All_call_log
                    // resource text used to set from.
                    if (selected.equals("All")) {
                        managedCursor = CallLogSingleton.Companion.queryReturn(SyncCallLogAPICallService.this.context, "", "");
                    } else {
                        managedCursor = CallLogSingleton.Companion.queryReturn(SyncCallLogAPICallService.this.context, startDate, endDate);
                    }

                    if (managedCursor == null) {
                        stopSelf();
                        onDestroy();
                        return;
                    }
                    // The cursor passes to SyncingCallHistory, which closes it in its finally
                    // block.
                    SyncingCallHistory(managedCursor, sim1, sim2);
                } else {
                    stopSelf();
                    onDestroy();
                }
            }

            // Walks the cursor once, builds one map per row that passes the SIM filter and has
            // both numbers, and uploads the whole list with a single createCallWithAudio call.
            private void SyncingCallHistory(Cursor managedCursor, boolean sim1, boolean sim2) {
                if (Utils.isNetworkAvailable(SyncCallLogAPICallService.this)) {
                    try {
                            String from_phone_number = "", to_phone_number = "";
                            ArrayList<Map<String, Object>> callArrayList = new ArrayList<>();
                            // Read once, because every call map is assigned to the same logged-in
                            // user.
                            final String user_id = myPreference.getData("LOGIN_USER_ID");
                            String CallData = "";
                            // Column positions are looked up once before the loop rather than per
                            // row.
                            int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
                            int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
                            int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
                            int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
                            int subscriptionId = managedCursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID);
                            String myMobileNumber = myPreference.getData("LOGIN_PHONE_MOBILE");
                            // Missing subscription ids become empty strings, so the equals and
                            // isEmpty checks in the SIM filter work on them.
                            String subscriptionId1 = myPreference.getData("subscriptionId_1") != null ? myPreference.getData("subscriptionId_1") : "";
                            String subscriptionId2 = myPreference.getData("subscriptionId_2") != null ? myPreference.getData("subscriptionId_2") : "";
                            String phNumber, callTypeString, callDate, callDuration;
                            int callType;
                            while (managedCursor.moveToNext()) {
                                phNumber = managedCursor.getString(number);
                                callTypeString = managedCursor.getString(type);
                                callDate = managedCursor.getString(date);
                                callDuration = managedCursor.getString(duration);
                                // The type text is parsed to an int for the switch below; a
                                // non-numeric value throws out of the loop, and the finally block
                                // still closes the cursor.
                                callType = Integer.parseInt(callTypeString);
                                String subscriptionId_ = managedCursor.getString(subscriptionId);

                                // Example: SIM 1 only, ids "a" and "b". A row on account "b" is
                                // skipped and a row on "a" is kept. If subscriptionId_2 is empty,
                                // no row is skipped. The SIM 2 case mirrors this, and with both
                                // SIMs enabled every row passes.
                                if ((sim1 && !sim2 && !subscriptionId1.equals(subscriptionId_) && !subscriptionId2.isEmpty()) || (!sim1 && sim2 && !subscriptionId2.equals(subscriptionId_) && !subscriptionId1.isEmpty())) {
                                    continue;
                                } else {
                                    if (subscriptionId1.equals(subscriptionId_)) {
                                        myMobileNumber = myPreference.getData("LOGIN_PHONE_MOBILE");
                                    } else if (subscriptionId2 != null && subscriptionId2.equals(subscriptionId_)) {
                                        myMobileNumber = myPreference.getData("LOGIN_PHONE_MOBILE");
                                    }
                                }

                                // Every call starts as "Held"; zero duration, missed, rejected and
                                // blocked calls change it to "Not Held".
                                String call_status = "Held";
                                String direction;
                                // Each case sets the subject, the direction and which side is the
                                // source. For incoming, missed, rejected and blocked calls the
                                // remote number is the source and the user's number the
                                // destination; the other cases reverse this.
                                switch (callType){
                                    case CallLog.Calls.INCOMING_TYPE:
                                    // other call types reported as incoming
                                    case 8:
                                    case 10:
                                    case 100:
                                        // The duration is compared as text, so "0" gives "Not
                                        // Held" while "12" stays "Held".
                                        if (callDuration.equals("0")) {
                                            call_status = "Not Held";
                                        }

                                        CallData = CallLogSingleton.Companion.getCallSubject(SyncCallLogAPICallService.this, phNumber, "Inbound");
                                        direction = "Inbound";

                                        from_phone_number = phNumber;
                                        to_phone_number = myMobileNumber;
                                        break;

                                    case CallLog.Calls.OUTGOING_TYPE:
                                    // other call types reported as outgoing
                                    case 9:
                                    case 101:
                                        if (callDuration.equals("0")) {
                                            call_status = "Not Held";
                                        }

                                        CallData = CallLogSingleton.Companion.getCallSubject(SyncCallLogAPICallService.this, phNumber, "Outbound");
                                        direction = "Outbound";
                                        from_phone_number = myMobileNumber;
                                        to_phone_number = phNumber;
                                        break;

                                    case CallLog.Calls.MISSED_TYPE:
                                    case CallLog.Calls.REJECTED_TYPE:
                                        call_status = "Not Held";
                                        CallData = CallLogSingleton.Companion.getCallSubject(SyncCallLogAPICallService.this, phNumber, "Inbound");
                                        // Forcing the duration to "0" makes the duration and end
                                        // time below come from zero seconds whatever the log
                                        // recorded.
                                        callDuration = "0";
                                        direction = "Inbound";

                                        from_phone_number = phNumber;
                                        to_phone_number = myMobileNumber;
                                        break;

                                    case CallLog.Calls.BLOCKED_TYPE:
                                        call_status = "Not Held";
                                        CallData = CallLogSingleton.Companion.getCallSubject(SyncCallLogAPICallService.this, phNumber, "Inbound");
                                        callDuration = "0";
                                        // Blocked calls keep the inbound subject and number order,
                                        // but get their own direction value.
                                        direction = "BLOCKED";

                                        from_phone_number = phNumber;
                                        to_phone_number = myMobileNumber;
                                        break;

                                    // VoLTE call type
                                    case 64:
                                        if (callDuration.equals("0")) {
                                            call_status = "Not Held";
                                        }

                                        // Here the subject is the raw number instead of a
                                        // getCallSubject result.
                                        direction = "VOLTE";
                                        CallData = phNumber;

                                        from_phone_number = myMobileNumber;
                                        to_phone_number = phNumber;
                                        break;

                                    default: {
                                        if (callDuration.equals("0")) {
                                            call_status = "Not Held";
                                        }
                                        // Unlisted types send the numeric type as text, so a type
                                        // of 42 would give direction "42".
                                        direction = String.valueOf(callType);
                                        CallData = phNumber;

                                        from_phone_number = myMobileNumber;
                                        to_phone_number = phNumber;
                                        break;
                                    }
                                }

                                // A HashMap keeps no key order, unlike the LinkedHashMap used in
                                // SyncSelectedCalls.
                                Map<String, Object> callMap = new HashMap<>();
                                callMap.put("name", CallData);
                                callMap.put("enjay_lat_source_number", from_phone_number);
                                callMap.put("enjay_lat_destination_number", to_phone_number);

                                // for start and end date
                                String calldate = CallLogSingleton.Companion.getCallStartDateTime(SyncCallLogAPICallService.this, callDate);
                                callMap.put("date_start", calldate);

                                // The end time comes from the raw log date plus the duration,
                                // parsed as whole seconds.
                                String dateend = CallLogSingleton.Companion.getCallEndDateTime(callDate, Integer.parseInt(callDuration));
                                callMap.put("date_end", dateend);
                                callMap.put("duration", CallLogSingleton.Companion.getDurationTimeStampFromSeconds(callDuration));
                                callMap.put("call_status", call_status);
                                callMap.put("assigned_user_id", user_id);
                                callMap.put("decision_variable", "");
                                // Only history mode sends "1"; all-calls mode sends "0" because
                                // from then holds a different resource text.
                                callMap.put("mobile_call_detect_c", from.equals(getResources().getString(R.string.sync_call_history)) ? "1" : "0");

                                callMap.put("direction", direction);
                                callMap.put("logged_via", "Sync");
                                callMap.put("logged_by", "CRM App");

                                // The recording is looked up from a details map of date, duration,
                                // number and status; null means no file, and the map then has no
                                // file keys.
                                File file = CallRecording.Companion.getCallAudioRecordingsFromDevices(context, null, CallRecording.Companion.getCallDetailsMap(callDate, callDuration, phNumber, call_status));
                                if (file != null) {
                                    callMap.put("file", file);
                                    // The file name is built from the formatted start time stored
                                    // above and the found file.
                                    callMap.put("fileName", CallRecording.Companion.getCustomizedFileName(callMap.getOrDefault("date_start", "").toString(), file));
                                }

                                // A row is kept only when both numbers are non-empty, even after
                                // its recording lookup has run.
                                if (!to_phone_number.isEmpty() && !from_phone_number.isEmpty()) {
                                    callArrayList.add(callMap);
                                }
                            }

                            // An empty result stops the service; the warning toast is skipped in
                            // all-calls mode.
                            if (!callArrayList.isEmpty()) {
                                createCallWithAudio(callArrayList);
                            } else {
                                if (!IsFromCRMSyncAllCalls) {
                                    new Handler(Looper.getMainLooper()).post(() -> ToastMsgCustom.ShowWarningMsg(SyncCallLogAPICallService.this, "Call History are not available for selected Sync duration."));
                                }
                                Thread.currentThread().interrupt();
                                stopSelf();
                                onDestroy();
                            }

                    } finally {
                        // Runs whether the loop completes or throws.
                        managedCursor.close();
                    }
                } else displayInternetError();

            }

            private void SyncSelectedCalls(ArrayList<CallogsList> callLogs) { // every calllogs object contains all the values of seleced calllogs, we need to prepare HashMap from it.

                // Unlike the history path, each map here copies values already stored in a
                // CallogsList item. It also sends "Calllog" as logged_via and "0" for
                // mobile_call_detect_c.
                if (Utils.isNetworkAvailable(SyncCallLogAPICallService.this)) {
                    final ArrayList<Map<String, Object>> callArrayList = new ArrayList<>();
                    final String user_id = MySharedPreference.getInstance(SyncCallLogAPICallService.this).getData("LOGIN_USER_ID");
                    if (callLogs == null) return;
                    for (int i = 0; i < callLogs.size(); i++) {
                        String volCallData = callLogs.get(i).getSubject();
                        String from_phone_number = callLogs.get(i).getSourceNo();
                        String to_phone_number = callLogs.get(i).getDestiNo();
                        String totalTime = callLogs.get(i).getTotalTime();
                        String direction = callLogs.get(i).getDirection();
                        String call_status = callLogs.get(i).getStatus();
                        String calldate = callLogs.get(i).getSDate();

                        // Items lacking either number are skipped, so an item with source "" adds
                        // nothing to the list.
                        if(from_phone_number == null || from_phone_number.isEmpty() || to_phone_number == null || to_phone_number.isEmpty()) continue;

                        // A LinkedHashMap keeps the keys in the order they are put.
                        Map<String, Object> callMap = new LinkedHashMap<>();
                        callMap.put("name", volCallData);
                        callMap.put("enjay_lat_source_number", from_phone_number);
                        callMap.put("enjay_lat_destination_number", to_phone_number);

                        callMap.put("duration", CallLogSingleton.Companion.getDurationTimeStampFromSeconds(totalTime));
                        callMap.put("date_start",  CallLogSingleton.Companion.getCallStartDateTime(SyncCallLogAPICallService.this, calldate));
                        // totalTime must be whole seconds as text, because it is parsed with
                        // Integer.parseInt to compute the end time.
                        callMap.put("date_end", CallLogSingleton.Companion.getCallEndDateTime(calldate, Integer.parseInt(totalTime)));
                        callMap.put("direction", direction);

                        callMap.put("call_status", call_status);

                        callMap.put("mobile_call_detect_c", "0");
                        callMap.put("assigned_user_id", user_id);
                        callMap.put("decision_variable", "");

                        callMap.put("logged_via", "Calllog");
                        callMap.put("logged_by", "CRM App");

                        // Here the recording lookup is given the CallogsList item itself and no
                        // details map.
                        File file = CallRecording.Companion.getCallAudioRecordingsFromDevices(context, callLogs.get(i), null);
                        if (file != null) {

                            callMap.put("file", file);
                            callMap.put("fileName", CallRecording.Companion.getCustomizedFileName(callMap.getOrDefault("date_start", "").toString(), file));
                        }

                        callArrayList.add(callMap);
                    }

                    if (!callArrayList.isEmpty()) {
                        createCallWithAudio(callArrayList);
                    } else {
                        // The warning goes through ShowAlertDialog. Without overlay permission,
                        // that method shows it as a toast, since the title is not "Call Sync
                        // Summary".
                        new Handler(Looper.getMainLooper()).post(() -> ShowAlertDialog(getResources().getString(R.string.warning), getString(R.string.select_one_number_for_sync_msg)));
                        Thread.currentThread().interrupt();
                        stopSelf();
                        onDestroy();
                    }
                } else displayInternetError();
            }

            // Collects the recording files from the maps and sends both to
            // CallLogAudioFile.uploadFileOkHttp. The listener posts its handling to the main
            // thread, which shows the outcome and stops the service.
            private void createCallWithAudio(final ArrayList<Map<String, Object>> callArrayList) {
                if (Utils.isNetworkAvailable(SyncCallLogAPICallService.this)) {
                    // The count is shown before the upload finishes, so 5 maps give "5 " followed
                    // by the calllog_Notify_completed text.
                    if (!IsFromCRMSyncAllCalls)
                        new Handler(Looper.getMainLooper()).post(() -> ToastMsgCustom.ShowInfoMsg(SyncCallLogAPICallService.this, callArrayList.size() + " " + getResources().getString(R.string.calllog_Notify_completed)));

                    // The files are collected from the "file" entries of the maps and sent
                    // alongside the call list.
                    HashMap<String, File> filesList = CallRecording.Companion.getCallRecordingFilesFromMap(callArrayList);

                    CallLogAudioFile audioFile = new CallLogAudioFile().getInstance(SyncCallLogAPICallService.this);
                    audioFile.uploadFileOkHttp(SyncCallLogAPICallService.this, filesList, callArrayList, new CallLogAudioFile.VolleyResponseListener() {
                        @Override
                        public void onError(final String message) {

                            // On failure the message is shown unless in all-calls mode, then the
                            // list is cleared and the service stops.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if (!IsFromCRMSyncAllCalls) {
                                    ToastMsgCustom.ShowErrorMsg(SyncCallLogAPICallService.this, message);
                                }

                                callArrayList.clear();
                                Thread.currentThread().interrupt();
                                stopSelf();
                                onDestroy();
                            });
                        }

                        @Override
                        public void onResponse(final String response) {

                            new Handler(Looper.getMainLooper()).post(() -> {
                                callArrayList.clear();
                                // An empty body or the text "null" counts as a failed upload.
                                if (response.isEmpty() || response.equals("null")) {
                                    Thread.currentThread().interrupt();
                                    stopSelf();
                                    onDestroy();
                                    if (!IsFromCRMSyncAllCalls)
                                        ToastMsgCustom.ShowErrorMsg(SyncCallLogAPICallService.this, R.string.empty_response);
                                } else {
                                    try {
                                        // The body is trimmed before parsing; text that is not a
                                        // JSON object goes to the JSONException branch.
                                        JSONObject jsonObject = new JSONObject(response.trim());
                                        // org.json reads a plain 200 as an Integer, so this
                                        // matches numeric 200 but not the string "200".
                                        if (jsonObject.get("status").equals(200)) {
                                            // With status 200, an error_message is shown as a
                                            // warning and no summary is built.
                                            if (jsonObject.has("error_message")) {
                                                if (!IsFromCRMSyncAllCalls) {
                                                    String msg = jsonObject.getString("error_message");
                                                    ToastMsgCustom.ShowWarningMsg(getApplicationContext(), msg);
                                                }
                                            } else {
                                                // getJSONArray throws when "result" is missing or
                                                // not an array, which leads to the JSONException
                                                // branch.
                                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                                if (jsonArray.length() > 0) {
                                                    // Example: 4 entries, one with deleted "1" and two
                                                    // with call_match "1", give Total 4, Logged 3, Not
                                                    // Logged 1 and Matched 2.
                                                    int deletedCount = 0, logCount, calllCount = 0;

                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        JSONObject callsObject = jsonArray.getJSONObject(i);
                                                        String deleted = callsObject.has("deleted") ? callsObject.getString("deleted") : "";
                                                        if (deleted.equals("1")) {
                                                            deletedCount++;
                                                        }
                                                        String calllog = callsObject.has("call_match") ? callsObject.getString("call_match") : "";
                                                        if (calllog.equals("1")) {
                                                            calllCount++;
                                                        }
                                                    }

                                                    logCount = jsonArray.length() - deletedCount;
                                                    String totalCount = String.valueOf(jsonArray.length()), callCount = String.valueOf(calllCount);

                                                    callArrayList.clear();
                                                    if (!IsFromCRMSyncAllCalls) {
                                                        // When neither LOG_CRM_NUMBERS_ONLY preference is
                                                        // set, success is shown directly; otherwise
                                                        // Utils.CheckAllOfRecordWasDeleteOrNot on the result
                                                        // array chooses between the success and the warning
                                                        // text.
                                                        if (!myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1") && !myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2")) {
                                                            ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), getString(R.string.Call_log_Successfully));
                                                        } else {
                                                            if (Utils.CheckAllOfRecordWasDeleteOrNot(jsonArray)) {
                                                                ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), getString(R.string.Call_log_Successfully));
                                                            } else {
                                                                ToastMsgCustom.ShowWarningMsg(getApplicationContext(), getString(R.string.Call_log_not_Successfully));
                                                            }
                                                        }

                                                        String sb = "Total Calls : " +
                                                                totalCount + "\n" +
                                                                "Logged Calls : " +
                                                                logCount + "\n" +
                                                                "Not Logged Calls : " +
                                                                deletedCount + "\n" +
                                                                "Matched Calls" + " : " +
                                                                callCount;

                                                        // Without overlay permission the summary goes to a
                                                        // notification, so it is still shown.
                                                        if (Settings.canDrawOverlays(SyncCallLogAPICallService.this))
                                                            ShowAlertDialog("Call Sync Summary", sb);
                                                        else ShowNotification(sb);

                                                    } else {
                                                        // All-calls mode shows nothing and only stores the
                                                        // sync time under the "CALL_SYNC_TIME" key.
                                                        Utils.getCurrentTimeForSyncShow("CALL_SYNC_TIME", SyncCallLogAPICallService.this);
                                                    }
                                                }
                                            }
                                        } else {
                                            // Any status other than 200 gives the generic error
                                            // toast.
                                            if (!IsFromCRMSyncAllCalls)
                                                ToastMsgCustom.ShowErrorMsg(SyncCallLogAPICallService.this, R.string.generic_error);
                                        }
                                        // Reached after every status branch, including a status
                                        // 200 result whose array is empty.
                                        Thread.currentThread().interrupt();
                                        stopSelf();
                                        onDestroy();
                                    } catch (JSONException e) {
                                        // Parse errors and missing keys also stop the service and
                                        // show an error toast unless in all-calls mode.
                                        Thread.currentThread().interrupt();
                                        stopSelf();
                                        onDestroy();
                                        if (!IsFromCRMSyncAllCalls)
                                            ToastMsgCustom.ShowErrorMsg(SyncCallLogAPICallService.this, R.string.catch_error);
                                    }
                                }
                            });
                        }
                    });
                } else displayInternetError();
            }

            // Shows "Unable to " plus the mode text and the no_internet_desc string. It then stops
            // the service through ServiceManager and also directly.
            private void displayInternetError() {
                new Handler(Looper.getMainLooper()).post(() -> ToastMsgCustom.ShowWarningMsg(SyncCallLogAPICallService.this, "Unable to " + from + " ; " + getString(R.string.no_internet_desc)));
                ServiceManager.Companion.stopBackGroundService(SyncCallLogAPICallService.class, SyncCallLogAPICallService.this);
                Thread.currentThread().interrupt();
                stopSelf();
                onDestroy();
            }

            // Posts the sync summary as an expandable notification on the "Call Sync Summary"
            // channel, using the same icon and color lookup as the foreground notification.
            private void ShowNotification(String response) {
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Uri notificationSoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                TypedArray iconArray = getResources().obtainTypedArray(R.array.app_logo_id);
                TypedArray colorArray = getResources().obtainTypedArray(R.array.app_logo_color);

                NotificationCompat.Builder notification;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // The channel is created only once; later calls reuse it with the importance
                    // and vibration set here.
                    if (nm.getNotificationChannel("Call Sync Summary") == null) {
                        String CHANNEL_ID = "Call Sync Summary";
                        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Call Sync Summary", NotificationManager.IMPORTANCE_HIGH);
                        notificationChannel.enableVibration(true);
                        notificationChannel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
                        nm.createNotificationChannel(notificationChannel);
                    }
                    notification = new NotificationCompat.Builder(SyncCallLogAPICallService.this, "Call Sync Summary");
                    notification.setContentTitle("Call Sync Summary")
                            .setSmallIcon(iconArray.getResourceId(0, R.mipmap.ic_launcher))
                            .setColor(ContextCompat.getColor(SyncCallLogAPICallService.this, colorArray.getResourceId(0, R.color.white)))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(response))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true)
                            .setSound(notificationSoundURI)
                            .setVibrate(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
                } else {
                    //pre Android 8.0 or API 26
                    notification = new NotificationCompat.Builder(SyncCallLogAPICallService.this, "Call Sync Summary");
                    // Before API 26 the channel id is not used, so high priority is set on the
                    // notification itself.
                    notification.setContentTitle("Call Sync Summary")
                            .setSmallIcon(iconArray.getResourceId(0, R.mipmap.ic_launcher))
                            .setColor(ContextCompat.getColor(SyncCallLogAPICallService.this, colorArray.getResourceId(0, R.color.white)))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(response))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true)
                            .setSound(notificationSoundURI)
                            .setVibrate(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L})
                            .setPriority(Notification.PRIORITY_HIGH);
                }

                // Recycled after the builder has read the icon and color ids it needs.
                iconArray.recycle();
                colorArray.recycle();
                // A fixed id of 0 means a new summary replaces any earlier one still shown.
                nm.notify(0, notification.build());
            }

            // The dialog needs an overlay window type because a service has no activity. Without
            // the overlay permission, the "Call Sync Summary" title opens the permission settings
            // instead of the dialog. Other titles show the message as a toast.
            private void ShowAlertDialog(final String title, final String response) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SyncCallLogAPICallService.this);
                builder.setTitle(title);
                builder.setMessage(response);
                builder.setCancelable(false);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setPositiveButton("OK", (di, i) -> di.dismiss());
                AlertDialog alert1 = builder.create();
                // API 26 and later require the application overlay type for windows drawn over
                // other apps; older versions use the system alert type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (alert1.getWindow() != null)
                        alert1.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    if (alert1.getWindow() != null)
                        alert1.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
                // Overlay permission is checked when the dialog is about to show, not when it is
                // built.
                if (Settings.canDrawOverlays(SyncCallLogAPICallService.this)) {
                    alert1.show();
                } else {
                    if (title == null || title.isEmpty() || !"Call Sync Summary".equals(title)) {
                        ToastMsgCustom.ShowWarningMsg(SyncCallLogAPICallService.this, response);
                    } else {
                        ToastMsgCustom.ShowInfoMsg(SyncCallLogAPICallService.this, getString(R.string.provide_overlay_permission));
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        // NEW_TASK is needed because the settings screen is started from a service
                        // context that has no activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }

        };

        /**
         * Read in onStartCommand right after the thread object is created.
         */
        boolean isRunning() {
            return isRunning;
        }

        /**
         * Ends the Looper.loop() call in runTask; it does nothing while looper is still null.
         */
        private void quitLooper() {
            if (looper != null) looper.quit();
        }

        /**
         * The thread is made without a target Runnable, so super.run() does nothing, and the work
         * is done by runTask on this thread.
         */
        @Override
        public void run() {
            super.run();
            runTask.run();
        }

    }

}
