/*
 * Pulls users, custom team JSON, teams, templates, tags and a paged email list from the CRM
 * backend into local SQLite and Room stores, and uploads queued call and SMS logs together with
 * their recordings. onStartCommand puts the service in the foreground and then starts each job on
 * its own thread at staggered delays of 0, 2, 4, 6, 7 and 8 seconds, with the email job at 20
 * seconds. Most server answers are parsed on the main looper through posted handlers. The custom
 * team answer is parsed on the OkHttp callback thread instead. stopBGService polls until all six
 * thread fields are set and finished and the email job has reported, then shows the completion
 * notification, records the sync time and stops. The jobs share the preference and database
 * fields, and the two team jobs read each other's completion flags.
 */
package com.valneza.telecaller.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.valneza.telecaller.R;
import com.valneza.telecaller.APIServices.CallLogAudioFile;
import com.valneza.telecaller.APIServices.EmailList;
import com.valneza.telecaller.APIServices.GetEntryList;
import com.valneza.telecaller.APIServices.UserAgentInterceptor;
import com.valneza.telecaller.Actions.EmailComposeActivity;
import com.valneza.telecaller.Actions.SMSComposeActivity;
import com.valneza.telecaller.Actions.WhatsAppComposeActivity;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.activity.create.CampaignCreateActivity;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.activity.details.DynamicDetailsActivity;
import com.valneza.telecaller.activity.settings.SyncSettingActivity;
import com.valneza.telecaller.callRecordings.CallRecording;
import com.valneza.telecaller.custom.AskPermission;
import com.valneza.telecaller.kotlinRoom.AsyncTaskCoroutine;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.singleton.Background;
import com.valneza.telecaller.singleton.Cache;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.singleton.TagModuleConcept;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.DBEmailList;
import com.valneza.telecaller.sqlitedb.DBHandler;
import com.valneza.telecaller.sqlitedb.userList.RoomDataBase;
import com.valneza.telecaller.sqlitedb.userList.UserEntity;
import com.valneza.telecaller.util.Utils;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started service with no binding, since onBind returns null. Each onStartCommand call rebuilds
 * the notification and launches a fresh set of jobs, reusing the shared flags and fields.
 */
public class DBService extends Service {
    /**
     * A no-argument Handler binds to the looper of the thread that builds the service, which for
     * an Android service is the main thread. The delayed runnables in onStartCommand therefore run
     * on the main thread and only start worker threads.
     */
    private final Handler handler = new Handler();
    /**
     * Application context kept across repeated starts. getTeamsList also overwrites it with its
     * own argument, and getCallLogs passes it to stopBGService when there is no token.
     */
    private Context ctx;
    private DBHandler dbHandler;
    private DBDynamicForm db1;
    private DBEmailList dbEmailList;
    private MySharedPreference myPreference;
    /**
     * Set once the all-sync completion branch has run, so the SyncAll notification shows at most
     * once per instance. When some thread fields are still null, a set flag also lets
     * stopBGService stop at once instead of waiting another 20 seconds.
     */
    private boolean flag = false;
    /**
     * Keeps the email-only completion notification to one showing per service instance, even when
     * stopBGService("email") is reached more than once.
     */
    private boolean emailflag = false;
    /**
     * Becomes true on the first stopBGService call whose stop argument is "email". The final stop
     * waits for it, so a start that skips the email job must still make that call, as
     * onStartCommand does.
     */
    private boolean isEmailSynced = false;
    /**
     * TeamList is set after the Team module list is stored, and CustomTeamList after the custom
     * team JSON is stored. For the "showTeam" notification, each job checks the other's flag, so
     * the notice comes from whichever of the two stores its data second.
     */
    private boolean TeamList = false, CustomTeamList = false;
    /**
     * Handles that stopBGService checks with isAlive. callLogThread is replaced by getCallLogs
     * with the upload thread, so the check then watches the upload rather than the thread that
     * read the logs.
     */
    private Thread callLogThread, userThread, teamThread, TagThread, TempThread, userTeamThread;

    /**
     * Promotes the service to the foreground before doing any work, then schedules the sync jobs
     * or stops at once when there is no network. Returns START_STICKY, so the system may restart
     * the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ctx = ctx != null ? ctx : getApplicationContext();
        // Notification channels exist from API 26, so the foreground notification is built on a
        // channel there. The else branch uses the channel-less Notification.Builder.
        if (Build.VERSION.SDK_INT >= 26) {
            // Index 0 of each resource array gives the small icon and the accent colour. The
            // launcher icon and white are the defaults when the entry is missing. Both arrays are
            // recycled once the notification is built.
            TypedArray appLogoColor = ctx.getResources().obtainTypedArray(R.array.app_logo_id);
            TypedArray appLogoColor1 = ctx.getResources().obtainTypedArray(R.array.app_logo_color);
            // The same text serves as the channel id, the channel name shown in system settings
            // and the notification title.
            String NOTIFICATION_CHANNEL_ID = "Syncing Data in Background";
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Syncing Data in Background", NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setContentTitle("Syncing Data in Background")
                    .setSmallIcon(appLogoColor.getResourceId(0, R.mipmap.ic_launcher))
                    .setColor(ContextCompat.getColor(ctx, appLogoColor1.getResourceId(0, R.color.white)))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .build();
            // The overload that takes a foreground service type exists from API 29 (Q). There the
            // service declares itself a data sync service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // All three startForeground calls use id 103, so a repeated start replaces the
                // same notification instead of adding a second one.
                startForeground(103, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(103, notification);
            }
            appLogoColor.recycle();
            appLogoColor1.recycle();
        } else {
            Intent notificationIntent = new Intent(this, DBService.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Before API 26 no channel is needed. setOngoing keeps the user from swiping the
            // notification away while the sync runs.
            Notification notification = new Notification.Builder(this)
                    .setContentTitle("Syncing Data in Background")
                    .setContentText("Syncing Data in Background")
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .build();

            startForeground(103, notification);
        }
        // These fields must be set before the delayed jobs run. getCallLogs and stopBGService read
        // myPreference and dbHandler directly, without fetching them again.
        myPreference = MySharedPreference.getInstance(ctx);
        dbHandler = DBHandler.getInstance(ctx);
        db1 = DBDynamicForm.getInstance(ctx);
        dbEmailList = DBEmailList.getInstance(ctx);
        // Without an active connected network no job starts, and the service removes its
        // notification and stops right away.
        if (isNetworkAvailable()) {
            // Sync jobs are started staggered to spread the load
            userThread = new Thread(() -> getUsersList(ctx));
            userThread.start();
            Thread usersTeam = new Thread(() -> getUsersTeamsList(ctx));
            userTeamThread = usersTeam;
            handler.postDelayed(() -> usersTeam.start(), 2000);
            Thread team = new Thread(() -> getTeamsList(ctx));
            teamThread = team;
            handler.postDelayed(() -> team.start(), 4000);
            // Runs 6 seconds after start. getCallLogs, running on this thread, reassigns
            // callLogThread to the upload thread it creates.
            handler.postDelayed(() -> {
                callLogThread = new Thread(() -> getCallLogs(ctx));
                callLogThread.start();
            }, 6000);
            handler.postDelayed(() -> {
                TempThread = new Thread(() -> saveTemplates(ctx));
                TempThread.start();
            }, 7000);
            Thread tag = new Thread(() -> saveTags(ctx));
            TagThread = tag;
            handler.postDelayed(() -> tag.start(), 8000);
            // The email download is skipped when the "ISEMPTY" preference is false or either CRM
            // flag is set. In that case stopBGService("email") runs at once, which marks email as
            // done and begins the polling that ends the service.
            if (!myPreference.getBooleanData("ISEMPTY") || myPreference.getBooleanData(Constant.KEY_IS_ELICA_CRM) || myPreference.getBooleanData("tele_crm")) {
                stopBGService("email", ctx);
            } else {
                // Twenty seconds after start the first email page is requested. The empty string
                // is passed as next_page_url, and later pages pass the URL the server returns.
                handler.postDelayed(() -> {
                    try {
                        getEmailList("", ctx);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 20000);
            }
        } else {
            try {
                // stopForeground(true) also removes the notification before the service stops
                // itself.
                stopForeground(true);
                stopSelf();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return START_STICKY;
    }

    /**
     * Completion check that every job may call. Only the "email" value has its own effect: it
     * marks email as done, records the Sync_Email time and may show the email notice. With a
     * token, the method re-posts itself until every job has finished, then notifies and stops.
     * Without a token it stops at once, without polling.
     */
    private void stopBGService(String stop, Context context) {
        if (context != null && "email".equals(stop)) {
            isEmailSynced = true;
            // The email-only notice needs the "showOnlyEmail" mode, and emailflag limits it to one
            // showing.
            if (myPreference.getData("fromForNotification").equals("showOnlyEmail") && !emailflag) {
                Utils.Called_Success_Notification("Email Sync", getString(R.string.sync_email_completed), "Email list has been sync successfully", context);
                emailflag = true;
            }
            Utils.getCurrentTimeForSyncShow("Sync_Email", context);
        }
        // Checks the login token. Without a token nothing can sync, so the else branch stops the
        // service without waiting for threads.
        if (myPreference.getData("LOGIN_TOKEN") != null && !myPreference.getData("LOGIN_TOKEN").equals("")) {
            // All six thread fields must be non-null before finished threads can be checked.
            // Before 7 seconds after start, TempThread is null, so an early call takes the
            // 20-second retry below.
            if ((userThread != null && TempThread != null && callLogThread != null && TagThread != null && teamThread != null && userTeamThread != null)) {
                // Re-check later until every sync job has finished
                if (userThread.isAlive() || TempThread.isAlive() || callLogThread.isAlive() || TagThread.isAlive() || teamThread.isAlive() || userTeamThread.isAlive() || !isEmailSynced) {
                    // The new Handler binds to the looper of the calling thread, so the recheck
                    // runs back on that thread 17 seconds later.
                    new Handler().postDelayed(() -> stopBGService(stop, context), 17 * 1000);
                } else {
                    // "SyncAll" shows the completion notice, while "first_sync" only sets flag
                    // without a notice. Either way flag stops a second showing.
                    if ((myPreference.getData("fromForNotification").equals("SyncAll") || myPreference.getData("fromForNotification").equals("first_sync")) && !flag) {
                        if (myPreference.getData("fromForNotification").equals("SyncAll")) {
                            Utils.Called_Success_Notification("All Sync", "Sync Completed", "All background sync has been completed", context);
                        }
                        flag = true;
                    }
                    Utils.getCurrentTimeForSyncShow("Sync_All", context);
                    if (context != null) {
                        SyncSettingActivity.stop();
                    }
                    stopSelf();
                    // Calling onDestroy here runs its stopForeground(true), so the notification is
                    // removed as soon as the service stops.
                    this.onDestroy();
                }
            } else {
                // Some jobs have not been assigned yet. Until flag is set, the check is repeated
                // every 20 seconds. Once the final branch has run, it stops at once.
                if (!flag) {
                    new Handler().postDelayed(() -> stopBGService(stop, context), 20000);
                } else {
                    stopSelf();
                    this.onDestroy();
                }
            }
        } else {
            try {
                stopSelf();
                // stopForeground is skipped when no context was given, but stopSelf has already
                // been requested.
                if (context != null)
                    stopForeground(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the older NetworkInfo API. It is true only when an active network exists and reports
     * itself connected, and false when there is no active network at all.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Runs on userThread. It requests one page of the User module, then replaces the Room user
     * table through UsersSync once a valid answer arrives. Without a token it hands over to
     * stopBGService.
     */
    public void getUsersList(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        GetEntryList getEntryList = new GetEntryList().getInstance(context);
        db1 = DBDynamicForm.getInstance(context);
        // Only five fields are requested, but UsersSync also reads keys such as designation, email
        // and department. Any key the answer lacks is stored as an empty string.
        List<String> list = new ArrayList<>();
        list.add("id");
        list.add("first_name");
        list.add("last_name");
        list.add("attendance_allowed");
        list.add("status");
        if (myPreference.getData("LOGIN_TOKEN") != null && !myPreference.getData("LOGIN_TOKEN").equals("")) {
            // Users are cleared in UsersSync just before inserting, so the existing users stay
            // while the request is in flight and if it fails.
            // A single page of up to 50000 users, ordered by first name, is requested with only
            // the listed fields.
            getEntryList.getEntryList(context, "", "User", "", "ASC ", "first_name", "", "", 0, new ArrayList<>(), list, 50000, false, false, new ArrayList<>(), new HashMap<>(), "", new ArrayList<>(), new GetEntryList.VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    Thread.currentThread().isInterrupted();
                }

                @Override
                public void onResponse(String response) {
                    // Parsing is posted to the main looper whatever thread the listener runs on.
                    // The database work itself is passed to UsersSync.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (!response.isEmpty() && !response.equals("null")) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // The status must be numeric: JSONObject.get returns an Integer
                                // for 200, so the string "200" would not match here. getEmailList
                                // uses the opposite form.
                                if (object.get("status").equals(200)) {
                                    try {
                                        // A 200 answer that carries error_message only refreshes
                                        // the Sync_User time. The stored users are left as they
                                        // are and no notice is shown.
                                        if (object.has("error_message")) {
                                            Utils.getCurrentTimeForSyncShow("Sync_User", context);
                                            Thread.currentThread().isInterrupted();
                                        } else {
                                            RoomDataBase.Companion.getInstance(context);
                                            JSONArray data = object.getJSONArray("data");
                                            // Deletion and insertion of users happen inside
                                            // UsersSync, so the old rows stay until the new data
                                            // is in hand.
                                            new UsersSync(data, context).execute();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Thread.currentThread().isInterrupted();
                                    }
                                } else {
                                    Thread.currentThread().isInterrupted();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Thread.currentThread().isInterrupted();
                            }
                        } else {
                            Thread.currentThread().isInterrupted();
                        }
                    });

                }
            });
        } else {
            stopBGService("Users", context);
        }
    }

    /**
     * Returns the value of key as a string, or an empty string when the key is absent or reading
     * it throws. A JSON null comes back as "null". Example: for {"id":5} with key "id" it returns
     * "5", and with key "email" it returns "".
     */
    private String getJsonToKeyData(JSONObject json, String key) {
        String data = "";
        try {
            if (json.has(key)) {
                data = json.get(key).toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Runs on teamThread. It fetches every Team ordered by name, flattens each team to a string
     * map and replaces active_team_list with the result, then sets TeamList for the custom team
     * job.
     */
    public void getTeamsList(Context context) {
        ctx = context;
        myPreference = MySharedPreference.getInstance(context);
        GetEntryList getEntryList = new GetEntryList().getInstance(context);
        db1 = DBDynamicForm.getInstance(context);
        if (myPreference.getData("LOGIN_TOKEN") != null && !myPreference.getData("LOGIN_TOKEN").equals("")) {
            // The local team table is cleared only once the new list has arrived, so a failed
            // request keeps it.
            List<String> list = new ArrayList<>();
            list.add("id");
            list.add("name");
            list.add("description");
            getEntryList.getEntryList(context, "", "Team", "", "ASC ", "name", "", "", 0, new ArrayList<>(), list, 50000, false, false, new ArrayList<>(), new HashMap<>(), "", new ArrayList<>(), new GetEntryList.VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    Thread.currentThread().isInterrupted();
                }

                @Override
                public void onResponse(String response) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (!response.isEmpty() && !response.equals("null")) {
                            try {
                                ArrayList<HashMap<String, String>> teamList = new ArrayList<>();
                                JSONObject object = new JSONObject(response);
                                if (object.get("status").equals(200)) {
                                    try {
                                        if (object.has("error_message")) {
                                            Thread.currentThread().isInterrupted();
                                            Utils.getCurrentTimeForSyncShow("Sync_Teams", context);
                                        } else {
                                            JSONArray data = object.getJSONArray("data");
                                            // Each team object becomes a map of all its keys with
                                            // string values. Example: {"id":3,"name":"Sales"}
                                            // becomes {"id":"3","name":"Sales"}, and a JSON null
                                            // value becomes "null".
                                            for (int i = 0; i < data.length(); i++) {
                                                JSONObject jsonobject = data.getJSONObject(i);
                                                HashMap<String, String> snippet = new HashMap<>();
                                                for (Iterator<String> iter = jsonobject.keys(); iter.hasNext(); ) {
                                                    String key = iter.next();
                                                    String value = jsonobject.getString(key);
                                                    snippet.put(key, value);
                                                }
                                                teamList.add(snippet);
                                            }
                                            // The old rows are dropped only after the whole array
                                            // has been parsed. A parse exception above therefore
                                            // leaves the previous team list in place.
                                            if (db1.numberOfRows("active_team_list") > 0) {
                                                db1.deleteTable("active_team_list");
                                            }
                                            db1.insertTeamsListAll(teamList);
                                            // The "showTeam" notice appears here only if the
                                            // custom team job has already stored its data.
                                            // Otherwise that job shows it when it finishes.
                                            if (CustomTeamList && myPreference.getData("fromForNotification").equals("showTeam")) {
                                                Utils.Called_Success_Notification("Team Sync", "Sync Teams Completed", "Team has been sync successfully", context);
                                            }
                                            TeamList = true;
                                            Utils.getCurrentTimeForSyncShow("Sync_Teams", context);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Thread.currentThread().isInterrupted();
                                    }
                                } else {
                                    Thread.currentThread().isInterrupted();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Thread.currentThread().isInterrupted();
                            }
                        } else {
                            Thread.currentThread().isInterrupted();
                        }
                    });

                }
            });
        } else {
            stopBGService("Teams", context);
        }
    }

    /**
     * Runs on TempThread. Templates are fetched only while the local templates table is empty,
     * newest first by updated_at. The result is inserted without clearing, so once templates exist
     * this job makes no request and existing ones are not refreshed.
     */
    public void saveTemplates(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        GetEntryList getEntryList = new GetEntryList().getInstance(context);
        DBHandler dbHandler = DBHandler.getInstance(context);
        if (myPreference.getData("LOGIN_TOKEN") != null && !myPreference.getData("LOGIN_TOKEN").equals("")) {
            // With one or more template rows present, the job ends here without a request and
            // without calling stopBGService. The thread then simply finishes.
            if (dbHandler.numberOfRows("templates") == 0) {
                List<String> list = new ArrayList<>();
                list.add("id");
                list.add("name");
                list.add("description");
                list.add("template_module");
                list.add("template_type");
                list.add("target_model");
                list.add("email_subject");
                list.add("sms_description");
                list.add("whatsapp_description");
                list.add("template_description");
                list.add("is_gallabox_templates");
                list.add("from_email_address");
                getEntryList.getEntryList(context, "", "Template", "", "DESC", "updated_at", "", "", 0, new ArrayList<>(), list, 50000, false, false, new ArrayList<>(), new HashMap<>(), "", new ArrayList<>(), new GetEntryList.VolleyResponseListener() {
                    @Override
                    public void onError(String message) {
                        Thread.currentThread().isInterrupted();
                    }

                    @Override
                    public void onResponse(String response) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (!response.isEmpty() && !response.equals("null")) {
                                try {
                                    ArrayList<HashMap<String, String>> templates = new ArrayList<>();
                                    JSONObject object = new JSONObject(response);
                                    // An empty JSON object is ignored, and the template picker is
                                    // not reopened either.
                                    if (object.length() <= 0) {
                                        Thread.currentThread().isInterrupted();
                                    } else {
                                        if (object.get("status").equals(200)) {
                                            try {
                                                if (object.has("error_message")) {
                                                    Thread.currentThread().isInterrupted();
                                                    Utils.getCurrentTimeForSyncShow("Sync_Templates", context);
                                                } else {
                                                    JSONArray data = object.getJSONArray("data");
                                                    for (int i = 0; i < data.length(); i++) {
                                                        JSONObject jsonobject = data.getJSONObject(i);
                                                        HashMap<String, String> snippet = new HashMap<>();
                                                        for (Iterator<String> iter = jsonobject.keys(); iter.hasNext(); ) {
                                                            String key = iter.next();
                                                            String value = jsonobject.getString(key);
                                                            snippet.put(key, value);
                                                        }
                                                        templates.add(snippet);
                                                    }
                                                    // Each template is a map of every key the server
                                                    // sent, with string values, inserted in the order
                                                    // returned (most recently updated first).
                                                    dbHandler.insertTemplateAll(templates);
                                                    Utils.getCurrentTimeForSyncShow("Sync_Templates", context);
                                                    if (myPreference.getData("fromForNotification").equals("showTemplate")) {
                                                        Utils.Called_Success_Notification("Templates Sync", "Sync Templates Completed", "Templates has been sync successfully", context);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Thread.currentThread().isInterrupted();
                                            }
                                        } else {
                                            Thread.currentThread().isInterrupted();
                                        }

                                        // Runs after any non-empty answer, whether or not its
                                        // status was 200. When the mode is "showTemplate" and the
                                        // context passed in is one of these compose or campaign
                                        // screens, that screen's template picker opens again. The
                                        // application context the service passes matches none of
                                        // them.
                                        if (myPreference.getData("fromForNotification").equals("showTemplate")) {
                                            try {
                                                if (context instanceof WhatsAppComposeActivity) {
                                                    ((WhatsAppComposeActivity) context).callSelectTemplateDialog();
                                                } else if (context instanceof SMSComposeActivity) {
                                                    ((SMSComposeActivity) context).callSelectTemplateDialog();
                                                } else if (context instanceof EmailComposeActivity) {
                                                    ((EmailComposeActivity) context).openEMailTemplatesDialog();
                                                } else if (context instanceof CampaignCreateActivity) {
                                                    ((CampaignCreateActivity) context).updateTemplateSelectionPOP();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Thread.currentThread().isInterrupted();
                                }
                            } else {
                                Thread.currentThread().isInterrupted();
                            }
                        });
                    }
                });
            } else {
                Thread.currentThread().isInterrupted();
            }
        } else {
            stopBGService("Templates", context);
        }
    }

    /**
     * Runs on TagThread. It fetches all tags, replaces the email_tag table, drops the cached tag
     * entry and, for certain screens, reopens the multi-choice tag dialog. Without a token it
     * calls stopBGService.
     */
    public void saveTags(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        GetEntryList getEntryList = new GetEntryList().getInstance(context);
        dbEmailList = DBEmailList.getInstance(context);
        if (myPreference.getData("LOGIN_TOKEN") != null && !myPreference.getData("LOGIN_TOKEN").equals("")) {
            // Stored tags are removed only once the new list has arrived, so a failed request
            // keeps them.
            List<String> list = new ArrayList<>();
            list.add("id");
            list.add("name");
            list.add("description");
            list.add("total_count");
            getEntryList.getEntryList(context, "", "Tag", "", "DESC", " updated_at", "", "", 0, new ArrayList<>(), list, 50000, false, false, new ArrayList<>(), new HashMap<>(), "", new ArrayList<>(), new GetEntryList.VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    Thread.currentThread().isInterrupted();
                }

                @Override
                public void onResponse(String response) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (!response.isEmpty() && !response.equals("null")) {
                            try {
                                ArrayList<HashMap<String, String>> tagList = new ArrayList<>();
                                JSONObject object = new JSONObject(response);
                                if (object.length() <= 0) {
                                    Thread.currentThread().isInterrupted();
                                } else {
                                    if (object.get("status").equals(200)) {
                                        try {
                                            if (object.has("error_message")) {
                                                Thread.currentThread().isInterrupted();
                                                Utils.getCurrentTimeForSyncShow("Sync_Tag", context);
                                            } else {
                                                JSONArray data = object.getJSONArray("data");
                                                for (int i = 0; i < data.length(); i++) {
                                                    JSONObject jsonobject = data.getJSONObject(i);
                                                    HashMap<String, String> snippet = new HashMap<>();

                                                    for (Iterator<String> iter = jsonobject.keys(); iter.hasNext(); ) {
                                                        String key = iter.next();
                                                        String value = jsonobject.getString(key);
                                                        snippet.put(key, value);
                                                    }
                                                    tagList.add(snippet);
                                                }
                                                // The table is cleared only after every tag has been
                                                // parsed, so a malformed entry leaves the old tags
                                                // in place.
                                                if (dbEmailList.numberOfRows("email_tag") > 0) {
                                                    dbEmailList.deleteTable("email_tag");
                                                }
                                                dbEmailList.insertTagListFull(tagList);
                                                // The "cache_tags" entry in the shared LRU cache is
                                                // removed right after the table is replaced.
                                                Cache.getInstance().getLru().remove("cache_tags");
                                                // The mode string must match "showTAg" exactly,
                                                // capitals included, for the tag notice to show.
                                                if (myPreference.getData("fromForNotification").equals("showTAg")) {
                                                    Utils.Called_Success_Notification("Tag Sync", "Sync Tag Completed", "Tag has been sync successfully", context);
                                                }
                                                Utils.getCurrentTimeForSyncShow("Sync_Tag", context);
                                                // The tag selection dialog is reopened only when the
                                                // context passed in is a details, main or
                                                // records-list activity. With the application
                                                // context no dialog is opened.
                                                if (context instanceof DynamicDetailsActivity || context instanceof ContactDetailActivity || context instanceof MainActivity || context instanceof RecordsListActivity) {
                                                    TagModuleConcept.CallSelectTagDialog("multi-choice", new ArrayList<>(), false);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Thread.currentThread().isInterrupted();
                                        }
                                    } else {
                                        Thread.currentThread().isInterrupted();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Thread.currentThread().isInterrupted();
                            }
                        } else {
                            Thread.currentThread().isInterrupted();
                        }
                    });
                }
            });
        } else {
            Thread.currentThread().isInterrupted();
            stopBGService("Tag", context);
        }
    }

    /**
     * Walks the paged email list by calling itself with each next_page_url. Each non-empty page is
     * stored on a separate emailListThread. On the last page the server timestamp is saved and
     * stopBGService("email") is called. The error, empty-page and exception paths also call
     * stopBGService("email").
     */
    public void getEmailList(String next_page_url, Context context) {
        myPreference = MySharedPreference.getInstance(context);
        if (myPreference.getData("LOGIN_TOKEN") != null && !myPreference.getData("LOGIN_TOKEN").equals("")) {
            EmailList emailList = new EmailList().getInstance(context);
            emailList.getEmailList(context, next_page_url, new EmailList.VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    Thread.currentThread().isInterrupted();
                    stopBGService("email", context);
                }

                @Override
                public void onResponse(String response) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (!response.isEmpty() && !response.equals("null")) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // Here the status must be the JSON string "200". A numeric 200
                                // parses to an Integer, which does not equal a String, unlike the
                                // other jobs, which require the numeric form.
                                if (object.get("status").equals(String.valueOf(200))) {
                                    if (object.has("error_message")) {
                                        Thread.currentThread().isInterrupted();
                                        stopBGService("email", context);
                                    } else {
                                        JSONObject jsonObject = object.getJSONObject("email_list");
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        if (jsonArray.length() > 0) {
                                            // The page is stored on its own thread, which nobody
                                            // waits for, so the request for the next page starts
                                            // at once.
                                            emailListThread emailListThread = new emailListThread(jsonArray);
                                            new Thread(emailListThread).start();
                                            // A next_page_url that is non-empty and not "null"
                                            // leads to the next request. An empty value, "null" or
                                            // a JSON null (read as "null") ends the walk, saving
                                            // the timestamp.
                                            if (jsonObject.has("next_page_url")) {
                                                String next_page = "";
                                                if (jsonObject.has("next_page_url")) {
                                                    next_page = jsonObject.getString("next_page_url");
                                                }
                                                if (!next_page.isEmpty() && !next_page.equals("null")) {
                                                    getEmailList(next_page, context);
                                                } else {
                                                    // "0" is saved as emailtimestamp when the final page
                                                    // carries no timestamp.
                                                    String timestamp = "0";
                                                    if (jsonObject.has("timestamp")) {
                                                        timestamp = jsonObject.getString("timestamp");
                                                    }
                                                    myPreference.saveData("emailtimestamp", timestamp);
                                                    stopBGService("email", context);
                                                }
                                            } else {
                                                String timestamp = "0";
                                                if (jsonObject.has("timestamp")) {
                                                    timestamp = jsonObject.getString("timestamp");
                                                }
                                                myPreference.saveData("emailtimestamp", timestamp);
                                                stopBGService("email", context);
                                            }
                                        } else {
                                            // An empty data array ends the email sync without
                                            // saving a timestamp.
                                            stopBGService("email", context);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Thread.currentThread().isInterrupted();
                                stopBGService("email", context);
                            }
                        } else {
                            Thread.currentThread().isInterrupted();
                            stopBGService("email", context);
                        }

                    });
                }
            });
        } else {
            // Without a token the email job only reports completion. A null context skips even
            // that, and isEmailSynced then stays unset.
            if (context != null) {
                stopBGService("email", context);
            }
        }
    }

    /**
     * Uploads the queued logs and their recording files. On a valid answer, it records each
     * returned number in the block list and deletes exactly the queued rows that were read for
     * this upload. CallList holds the raw stored strings used as delete keys, and CallArrayList
     * holds their parsed maps.
     */
    private void uploadCallLogsWithRecordings(final Context context, final ArrayList<String> CallList, final ArrayList<Map<String, Object>> CallArrayList) {

        // Recording files are looked up from the parsed call maps, keyed by name, and sent
        // together with the same maps.
        HashMap<String, File> blockDataMap = CallRecording.Companion.getCallRecordingFilesFromMap(CallArrayList);
        CallLogAudioFile callLogging = new CallLogAudioFile().getInstance(context);

        callLogging.uploadFileOkHttp(context, blockDataMap, CallArrayList, new CallLogAudioFile.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                Thread.currentThread().isInterrupted();
            }

            @Override
            public void onResponse(String response) {
                // The app cache is cleared on every answer, before its status is checked and on
                // the callback's own thread.
                Background.deleteCache(getApplicationContext());
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!response.isEmpty() && !response.equals("null")) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.trim());
                            // Block list entries and removal of the uploaded logs happen only
                            // for status 200 with no error message and at least one result entry.
                            if (jsonObject.get("status").equals(200) && !jsonObject.has("error_message")) {
                                JSONArray result = jsonObject.getJSONArray("result");
                                if (result.length() > 0) {
                                    for (int i = 0; i < result.length(); i++) {
                                        JSONObject jobject = result.getJSONObject(i);
                                        if (jobject.length() > 0) {
                                            String num = jobject.getString("num");
                                            String decision_variable = jobject.getString("decision_variable");
                                            // "always" stores the escaped number with flag "1" and
                                            // "never" with flag "0". Any other decision_variable
                                            // adds no entry.
                                            switch (decision_variable) {
                                                case "always":
                                                    db1.insertBlockList(UniversalSingletons.Companion.escapeSpecialCharsFromNumber(num), "1");
                                                    break;
                                                case "never":
                                                    db1.insertBlockList(UniversalSingletons.Companion.escapeSpecialCharsFromNumber(num), "0");
                                                    break;
                                            }
                                        } else {
                                            Thread.currentThread().isInterrupted();
                                        }
                                    }
                                    // Queued call and SMS logs are removed only after the server
                                    // has returned a non-empty result, so failed uploads leave
                                    // them for the next run; only the logs read for this upload
                                    // are removed, so other accounts' logs and logs queued since
                                    // stay.
                                    for (String log : CallList) {
                                        // Uses the dbHandler field set in onStartCommand. A row is
                                        // deleted only if its CRM URL, user id and full log text
                                        // all equal the values read before the upload.
                                        dbHandler.getWritableDatabase().delete("log_call_sms", "crm_url=? AND assigned_user_id=? AND log_details=?", new String[]{myPreference.getData("LOGIN_URL"), myPreference.getData("LOGIN_USER_ID"), log});
                                    }
                                    Thread.currentThread().isInterrupted();
                                }
                            } else {
                                Thread.currentThread().isInterrupted();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Thread.currentThread().isInterrupted();
                        }
                    } else {
                        Thread.currentThread().isInterrupted();
                    }
                });
            }
        });
    }


    /**
     * Runs on the thread posted 6 seconds after start. It reads the queued logs for the current
     * CRM URL and user, parses them, and starts the upload on a new thread only if there is
     * something to send and audio permission is granted.
     */
    private void getCallLogs(final Context context) {
        AskPermission askPermission = AskPermission.getInstance();
        if (myPreference.getData("LOGIN_TOKEN") != null && !myPreference.getData("LOGIN_TOKEN").equals("")) {
            final ArrayList<String> CallList = dbHandler.getCallSMSLogs(myPreference.getData("LOGIN_URL"), myPreference.getData("LOGIN_USER_ID"));
            final ArrayList<Map<String, Object>> CallArrayList = GetCallsArrayOfMap(CallList);
            callLogThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadCallLogsWithRecordings(context, CallList, CallArrayList);
                }
            });
            // When there is nothing to upload or no permission, callLogThread holds a thread that
            // is never started. isAlive reports false for it, so stopBGService does not wait on
            // this job.
            if (!CallArrayList.isEmpty() && askPermission.CheckPermission(context, Constant.PERMISSION_AUDIO)) {
                callLogThread.start();
            }
        } else {
            // Passes ctx, the service's own context, to stopBGService; with no token the service
            // then stops at once.
            stopBGService("CallLogsService", ctx);
        }
    }

    /**
     * Turns each stored log string, a JSON array of objects, into string-valued maps for the
     * upload. Values go through String.valueOf, so a JSON null becomes "null".
     */
    private ArrayList<Map<String, Object>> GetCallsArrayOfMap(ArrayList<String> CallList) {
        ArrayList<Map<String, Object>> CallsList = new ArrayList<>();
        for (int i = 0; i < CallList.size(); i++) {
            try {
                String callData = CallList.get(i);
                JSONArray list = new JSONArray(callData);
                HashMap<String, Object> call = new HashMap<>();
                for (int j = 0; j < list.length(); j++) {
                    JSONObject call1 = list.getJSONObject(j);
                    JSONArray name = call1.names();
                    if (name != null)
                        for (int k = 0; k < name.length(); k++) {
                            String key = name.getString(k);
                            call.put(key, String.valueOf(call1.opt(key)));
                        }
                    CallsList.add(call);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return CallsList;
    }

    /**
     * Also called directly by stopBGService, so the foreground notification is removed whether the
     * system or the service itself ends the run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Turns one page of the email list into maps with the keys name, email_address, module_name
     * and email_id. The server's email_address_id is stored under email_id, and missing keys
     * become empty strings.
     */
    public class emailListThread implements Runnable {
        private final JSONArray jsonArrayList;

        emailListThread(JSONArray jsonArray) {
            jsonArrayList = jsonArray;
        }

        @Override
        public void run() {
            final ArrayList<HashMap<String, String>> emailFinalList = new ArrayList<>();
            for (int i = 0; i < jsonArrayList.length(); i++) {
                try {
                    // An element that is not a JSON object is skipped, and the rest of the page is
                    // still stored.
                    JSONObject jsonObject = jsonArrayList.getJSONObject(i);
                    String name = "";
                    String email_address = "";
                    String email_address_id = "";
                    String module_name = "";
                    HashMap<String, String> mapList = new HashMap<>();
                    try {
                        if (jsonObject.has("name")) {
                            name = jsonObject.getString("name");
                        }
                        if (jsonObject.has("email_address")) {
                            email_address = jsonObject.getString("email_address");
                        }
                        if (jsonObject.has("email_address_id")) {
                            email_address_id = jsonObject.getString("email_address_id");
                        }
                        if (jsonObject.has("module_name")) {
                            module_name = jsonObject.getString("module_name");
                        }
                        mapList.put("name", name);
                        mapList.put("email_address", email_address);
                        mapList.put("module_name", module_name);
                        mapList.put("email_id", email_address_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        emailFinalList.add(mapList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Uses the dbEmailList field set in onStartCommand or saveTags. An all-empty page
            // writes nothing.
            if (!emailFinalList.isEmpty()) {
                dbEmailList.insertEmailListArrayList(emailFinalList);
            }
        }
    }

    /**
     * Replaces the Room user table with the users in data. All rows are deleted first, then each
     * user is inserted in turn.
     */
    private class UsersSync extends AsyncTaskCoroutine<String, String, String> {
        private final JSONArray data;
        private final Context context;
        public UsersSync(JSONArray data, Context context) {
            this.data = data;
            this.context = context;
        }

        @Override
        public String doInBackground(String... params) {
            RoomDataBase db = RoomDataBase.Companion.getInstance(context);
            // The old users are removed only now that a parsed answer is in hand, so a failed
            // request never empties the table.
            db.userDAO().deleteData();
            for (int i = 0; i < data.length(); i++) {
                try {
                    JSONObject jsonobject = data.getJSONObject(i);
                    db.userDAO().insertUserData(new UserEntity(getJsonToKeyData(jsonobject, "id"), getJsonToKeyData(jsonobject, "first_name"), getJsonToKeyData(jsonobject, "last_name"), getJsonToKeyData(jsonobject, "designation"), getJsonToKeyData(jsonobject, "attendance_allowed"), getJsonToKeyData(jsonobject, "user_type"), getJsonToKeyData(jsonobject, "phone_json"), getJsonToKeyData(jsonobject, "address"), getJsonToKeyData(jsonobject, "status"), getJsonToKeyData(jsonobject, "email"), getJsonToKeyData(jsonobject, "department"), getJsonToKeyData(jsonobject, "updated_at")));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "Failure";
                }
            }
            return "Success";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only a full success records the Sync_User time, and it shows the notice when the
            // mode is "showUser".
            if (result != null && result.equals("Success")) {
                if (MySharedPreference.getInstance(context).getData("fromForNotification").equals("showUser")) {
                    Utils.Called_Success_Notification("User Sync", "Sync User Completed", "Users has been sync successfully.", context);
                }
                Utils.getCurrentTimeForSyncShow("Sync_User", context);
            }
        }
    }

    /**
     * Runs on userTeamThread. It posts an empty JSON object to the CRM's custom team endpoint with
     * the bearer token. On an HTTP 200 with a body status of 200, the whole answer replaces the
     * stored users_team JSON. Without a token it calls stopBGService.
     */
    public void getUsersTeamsList(Context context) {
        DBDynamicForm db1 = DBDynamicForm.getInstance(context);
        myPreference = MySharedPreference.getInstance(context);
        String url = myPreference.getData("LOGIN_URL");
        String request_url = url + "/api/v1/getcustom-teamlist";
        if (myPreference.getData("LOGIN_TOKEN") != null && !myPreference.getData("LOGIN_TOKEN").isEmpty()) {
            // The stored team JSON is cleared only when an answer with status 200 has arrived,
            // so a failed request keeps it.
            // Timeouts of 100 seconds each and retry on connection failure allow for large team
            // lists on slow links.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .writeTimeout(100, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS).retryOnConnectionFailure(true).addInterceptor(new UserAgentInterceptor(context)).build();
            // The request body is the empty object "{}". The token travels only in the
            // Authorization header.
            final JSONObject jsonObject = new JSONObject();
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, jsonObject.toString());
            Request request = new Request.Builder()
                    .url(request_url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .addHeader("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"))
                    .post(body)
                    .build();
            Log.e("getcustom-teamlist", " REQUEST = " + request_url);
            // enqueue runs the call asynchronously. onResponse runs on an OkHttp worker thread, so
            // the parsing and database writes below stay off the main thread.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        Log.e("getcustom-teamlist", "  ERROR =" + e.toString());
                        Thread.currentThread().isInterrupted();
                    });
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) {
                    Log.e("getcustom-teamlist", " RESPONSE = " + response);
                    if (!response.toString().isEmpty()) {
                        // Needs HTTP 200 and a body. The body can be read only once, so it is read
                        // into data a single time.
                        if (response.code() == 200 && response.body() != null) {
                            try {
                                String data = response.body().string();
                                Log.e("getcustom-teamlist", " RESPONSE_Data = " + data);
                                JSONObject jsonObject = new JSONObject(data);
                                if (jsonObject.get("status").equals(200)) {
                                    // Only an answer without error_message is reordered. Teams are
                                    // sorted by team_name, and the members of each team by
                                    // team_member_name, before being written back into the same
                                    // JSON.
                                    if (!jsonObject.has("error_message")) {
                                        JSONArray entry_list = jsonObject.getJSONArray("entry_list");
                                        JSONArray entry_list_new = Utils.sortJsonArray(entry_list, "team_name");
                                        for (int i = 0; i < entry_list_new.length(); i++) {
                                            JSONObject item = entry_list_new.getJSONObject(i);
                                            item.put("team_members", Utils.sortJsonArray(item.getJSONArray("team_members"), "team_member_name"));
                                            entry_list_new.put(i, item);
                                        }
                                        jsonObject.put("entry_list", entry_list_new);
                                    }
                                    // The stored JSON is replaced even when error_message is
                                    // present, and the "Customteam" notice and IsLoadedCustomTeam
                                    // flag are set in either case.
                                    if (db1.numberOfRows("users_team") > 0)
                                        db1.deleteTable("users_team");
                                    db1.insertUserTeamJSON(jsonObject.toString());
                                    // The "cache_custom_team" entry in the shared LRU cache is
                                    // removed right after the stored JSON is replaced.
                                    Cache.getInstance().getLru().remove("cache_custom_team");
                                    myPreference.saveBooleanData("IsLoadedCustomTeam", true);
                                    if (myPreference.getData("fromForNotification").equals("Customteam")) {
                                        Utils.Called_Success_Notification("Team Sync", "Sync Teams Completed", "Team has been sync successfully", context);
                                    }
                                    // Only an answer without error_message counts as a completed
                                    // custom team sync. It sets CustomTeamList and the Sync_Teams
                                    // time, and shows the "showTeam" notice if the Team module job
                                    // has already finished.
                                    if (!jsonObject.has("error_message")) {
                                        if (TeamList && myPreference.getData("fromForNotification").equals("showTeam")) {
                                            Utils.Called_Success_Notification("Team Sync", "Sync Teams Completed", "Team has been sync successfully", context);
                                        }
                                        Utils.getCurrentTimeForSyncShow("Sync_Teams", context);
                                        CustomTeamList = true;
                                    }
                                } else {
                                    Thread.currentThread().interrupt();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Thread.currentThread().interrupt();
                                Log.e("getcustom-teamlist", " Error_Exception = " + e.getMessage());
                            }
                        } else {
                            Thread.currentThread().isInterrupted();
                        }
                    } else {
                        Thread.currentThread().isInterrupted();
                    }
                }
            });
        } else {
            stopBGService("UsersTeam", context);
        }
    }
}
