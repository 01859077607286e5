package com.valneza.telecaller.util;
import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.settings.SyncSettingActivity;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.services.DBService;
import com.valneza.telecaller.services.ServiceManager;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.DBHandler;
import com.google.android.material.snackbar.Snackbar;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static MySharedPreference myPreference;
    private static GetLatestDateTimeSync getLatestDateTimeSyncobj;

    // Sorts the objects of the array by the given key, in descending order
    public static JSONArray sortJsonArray(JSONArray array, String SortWithKey) {
        // Elements that cannot be read as objects are dropped, so the result can be shorter than
        // the input.
        List<JSONObject> jsons = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            try {
                jsons.add(array.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(jsons, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                // An object without the key compares as the empty string, which puts it at the end
                // of the descending order.
                String lid = "";
                String rid = "";
                try {
                    // lhs and rhs are read in swapped order, which makes the sort descending
                    // rather than ascending.
                    rid = lhs.getString(SortWithKey);
                    lid = rhs.getString(SortWithKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return rid.compareTo(lid);
            }
        });
        return new JSONArray(jsons);
    }

    /**
     * Clears the cached tables for the named sync and asks DBService to fetch them again. Unknown
     * names do nothing. The "fromForNotification" preference records which sync started, for the
     * completion notification.
     */
    public static void SyncDataInBackgroundServices(Context context, String ServiceName, String showOrNot) {
        DBService dbService = new DBService();
        MySharedPreference myPreference = MySharedPreference.getInstance(context);
        DBHandler dbHandler = new DBHandler(context);
        DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(context);
        // Only one sync may run at a time. While DBService runs, the call is retried every 5000 ms
        // until it has stopped. A retried call always passes "Show", even if the first call passed
        // "Not_show".
        if (isMyServiceRunning(DBService.class, context)) {
            // Retry once the running sync service has finished
            new Handler().postDelayed(() -> SyncDataInBackgroundServices(context, ServiceName, "Show"), 5000);
        } else {
            int i = 0;
            switch (ServiceName) {
                case "BACKGROUND_TEMPLATES_SYNC":
                    // Old rows are removed before the fetch so fetched data replaces the table
                    // instead of adding to it.
                    myPreference.saveData("fromForNotification", "showTemplate");
                    i = dbHandler.numberOfRows("templates");
                    if (i > 0) {
                        dbHandler.deleteTable("templates");
                    }
                    dbService.saveTemplates(context);
                    break;
                case "BACKGROUND_TAG_TERMS_SYNC":
                    // "Not_show" is stored as given, so the completion notification can be
                    // suppressed for this sync.
                    if (showOrNot.equals("Not_show")) {
                        myPreference.saveData("fromForNotification", showOrNot);
                    } else {
                        myPreference.saveData("fromForNotification", "showTAg");
                    }
                    i = dbHandler.numberOfRows("email_tag");
                    if (i > 0) {
                        dbHandler.deleteTable("email_tag");
                    }
                    dbService.saveTags(context);
                    break;
                case "BACKGROUND_USER_SYNC":
                    myPreference.saveData("fromForNotification", "showUser");
                    dbService.getUsersList(context);
                    break;
                case "BACKGROUND_USERS_TEAMS_SYNC":
                    myPreference.saveData("fromForNotification", "showTeam");
                    int activeteams = dbDynamicForm.numberOfRows("active_team_list");
                    int usersteams = dbDynamicForm.numberOfRows("users_team");
                    // Both team tables are cleared together when either has rows, because the two
                    // lists are fetched again as a pair.
                    if (activeteams > 0 || usersteams > 0) {
                        dbDynamicForm.deleteTable("active_team_list");
                        dbDynamicForm.deleteTable("users_team");
                    }
                    dbService.getTeamsList(context);
                    dbService.getUsersTeamsList(context);
                    break;
                case "BACKGROUND_EMAIL_SYNC":
                    // Resetting the stored email timestamp to "0" makes the next email fetch start
                    // from the beginning rather than from the last sync.
                    myPreference.saveData("emailtimestamp", "0");
                    myPreference.saveData("fromForNotification", "showOnlyEmail");
                    dbService.getEmailList("", context);
                    break;
                case "BACKGROUND_ALL_SYNC":
                    // The service is stopped before the tables are cleared and started again
                    // afterwards, so the new run sees the emptied tables.
                    ServiceManager.Companion.stopBackGroundService(DBService.class, context);
                    myPreference.saveData("emailtimestamp", "0");
                    myPreference.saveData("fromForNotification", "SyncAll");
                    int templates = dbHandler.numberOfRows("templates");
                    int activeteam = dbDynamicForm.numberOfRows("active_team_list");
                    int userteam = dbDynamicForm.numberOfRows("users_team");
                    int convertLeadFields = dbHandler.numberOfRows("convertLead_fields");
                    int paymentTems = dbHandler.numberOfRows("payment_terms");
                    int tAndC = dbHandler.numberOfRows("terms_and_conditions");
                    int bankDetails = dbHandler.numberOfRows("bank_details");
                    int taxes = dbHandler.numberOfRows("taxes");
                    if (templates > 0)
                        dbHandler.deleteTable("templates");
                    if (activeteam > 0)
                        dbDynamicForm.deleteTable("active_team_list");
                    if (userteam > 0)
                        dbDynamicForm.deleteTable("users_team");
                    if (convertLeadFields > 0)
                        dbDynamicForm.deleteTable("convertLead_fields");
                    if (paymentTems > 0)
                        dbHandler.deleteTable("payment_terms");
                    if (tAndC > 0)
                        dbHandler.deleteTable("terms_and_conditions");
                    if (bankDetails > 0)
                        dbHandler.deleteTable("bank_details");
                    if (taxes > 0)
                        dbHandler.deleteTable("taxes");
                    // Starting DBService with no extras runs the full sync. The tables cleared
                    // above are filled again by that run.
                    ServiceManager.Companion.startBackGroundService(DBService.class, null, context);
                    break;
            }
        }
    }

    /**
     * Returns the resource id behind the theme attribute. Any type other than "colorPrimary"
     * resolves colorAccent.
     */
    public static int getAttr(Context context, String type) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        if (type.equals("colorPrimary"))
            theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        else
            theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        return typedValue.resourceId;
    }

    public static void Call_Snackbar(Activity activity, String message) {
        // Shown on the activity's root content view, so the activity must have its layout set.
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT);
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(ContextCompat.getColor(activity, R.color.white));
        snackbar.show();
    }

    /**
     * Splits stored numbers into a whitelist (category "1") and a blacklist (any other category).
     * Index 0 of the result holds the whitelist and index 1 the blacklist.
     */
    public static ArrayList<HashMap<String, StringBuilder>> BlackListWhiteListDataFromDB(Context context) {
        ArrayList<HashMap<String, StringBuilder>> finaldata = new ArrayList<>();
        HashMap<String, StringBuilder> whiteList = new HashMap<>();
        HashMap<String, StringBuilder> BlackList = new HashMap<>();

        DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(context);
        ArrayList<LinkedHashMap<String, String>> listOfBlack_White_Number = dbDynamicForm.getAllNumbers();
        StringBuilder whiteNumberList = new StringBuilder();
        StringBuilder blackNumberList = new StringBuilder();
        for (int i = 0; i < listOfBlack_White_Number.size(); i++) {
            LinkedHashMap<String, String> item = listOfBlack_White_Number.get(i);
            if (item.get("category").equals("1")) {
                // Every number gets a leading comma, e.g. 111 and 222 give ",111,222". With no
                // numbers the builder stays empty.
                whiteNumberList.append(","+item.get("number"));
            } else {
                blackNumberList.append(","+item.get("number"));
            }
        }
        whiteList.put("enjay_whitelist_c", whiteNumberList);
        BlackList.put("enjay_blacklist_c", blackNumberList);
        finaldata.add(whiteList);
        finaldata.add(BlackList);
        return finaldata;
    }

    /**
     * The callLog argument is the channel id, so each kind of sync gets its own channel.
     */
    public static void Called_Success_Notification(String callLog, String type, String message, Context context) {
        String CHANNEL_ID = callLog;
        String CHANNEL_NAME = CHANNEL_ID + " Notification";
        android.net.Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (context != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is deleted and made again on every call, so the importance and
                // vibration set below are applied again even if the user changed them.
                notificationManager.deleteNotificationChannel(CHANNEL_ID);
            }

            NotificationCompat.Builder notificationBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                    channel.enableVibration(true);
                    long[] vibrationPattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
                    channel.setVibrationPattern(vibrationPattern);
                    notificationManager.createNotificationChannel(channel);
                }
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
                notificationBuilder.setContentTitle(type)
                        .setSmallIcon(context.getResources().obtainTypedArray(R.array.app_logo_id).getResourceId(0, R.mipmap.ic_launcher))
                        .setColor(ContextCompat.getColor(context, context.getResources().obtainTypedArray(R.array.app_logo_color).getResourceId(0, R.color.white)))
                        .setContentText(message)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setSound(alarmSound)
                        .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            } else {
                notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
                notificationBuilder.setContentTitle(type)
                        .setSmallIcon(context.getResources().obtainTypedArray(R.array.app_logo_id).getResourceId(0, R.mipmap.ic_launcher))
                        .setColor(ContextCompat.getColor(context, context.getResources().obtainTypedArray(R.array.app_logo_color).getResourceId(0, R.color.white)))
                        .setContentText(message)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setSound(alarmSound)
                        .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                        .setPriority(NotificationCompat.PRIORITY_HIGH);
            }
            // A fixed id of 0 means each notification replaces the previous one instead of
            // stacking.
            notificationManager.notify(0, notificationBuilder.build());
            // Lets the sync settings screen stop its progress state once the notification is
            // posted.
            if (context instanceof SyncSettingActivity)
                SyncSettingActivity.stop();
        }
    }

    /**
     * Matches by fully qualified class name among the services the ActivityManager reports as
     * running.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the current time under the sync's name in the pattern yyyy-MM-dd HH:mm:ss. It then
     * refreshes the sync settings screen, or the registered listener, so the shown time updates.
     */
    public static void getCurrentTimeForSyncShow(String SyncName, Context ctx) {
        myPreference = MySharedPreference.getInstance(ctx);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = null;
        try {
            date = df.format(new Date());
            Date strDate = df.parse(date);
            myPreference.saveData(SyncName, date);

            // onResume is called directly so the screen reloads the saved time without a lifecycle
            // change.
            if (ctx instanceof SyncSettingActivity)
                ((SyncSettingActivity) ctx).onResume();


            // Only one listener is held. Registering another replaces it, and passing null turns
            // updates off.
            if (getLatestDateTimeSyncobj != null) {
                getLatestDateTimeSyncobj.getSyncDateTimeChange(SyncName,date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notified with the sync name and the newly saved time each time a sync time is stored.
     */
    public interface GetLatestDateTimeSync {
        void getSyncDateTimeChange( String SyncName,String latestSyncDateTime);
    }

    public static void SyncDateTimeChangeInterface(GetLatestDateTimeSync changeInDateTimeSync) {
        getLatestDateTimeSyncobj = changeInDateTimeSync;
    }

    /**
     * Context must be an Activity, since the rationale check casts it. Only denied results are
     * looked at.
     */
    public static void onRequestPermissionsResult(Context context, String[] permissions, int[] grantResults) {
        HashMap<CharSequence, Boolean> explainPermissionHashMap = new HashMap<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                try {
                    PermissionInfo permissionInfo;
                    PermissionGroupInfo pGroupInfo;
                    PackageManager packageManager = context.getPackageManager();
                    permissionInfo = packageManager.getPermissionInfo(permissions[i], 0);
                    pGroupInfo = null;
                    // Permissions with no group, or whose group info cannot be loaded, are skipped
                    // and never appear in the dialog.
                    if (permissionInfo.group != null)
                        pGroupInfo = packageManager.getPermissionGroupInfo(
                                permissionInfo.group, 0);
                    if (pGroupInfo != null) {
                        // When the group is undefined, a readable group name is picked from the
                        // permission itself. Permissions not listed fall back to "UNDEFINED".
                        if (!permissionInfo.group.contains("UNDEFINED")) {
                            // Keyed by group label, so permissions in one group collapse to one
                            // entry and the last one checked sets its value.
                            explainPermissionHashMap.put(pGroupInfo.loadLabel(packageManager),
                                    ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[i]));
                        } else {
                            int defaultID = -1;
                            switch (permissions[i]) {
                                case Manifest.permission.ACCESS_FINE_LOCATION:
                                    defaultID = 0;
                                    break;
                                case Manifest.permission.ACCESS_COARSE_LOCATION:
                                    defaultID = 1;
                                    break;
                                case Manifest.permission.CAMERA:
                                    defaultID = 2;
                                    break;
                                case Manifest.permission.READ_CONTACTS:
                                    defaultID = 3;
                                    break;
                                case Manifest.permission.WRITE_CONTACTS:
                                    defaultID = 4;
                                    break;
                                case Manifest.permission.READ_CALL_LOG:
                                    defaultID = 5;
                                    break;
                                case Manifest.permission.CALL_PHONE:
                                    defaultID = 6;
                                    break;
                                case Manifest.permission.READ_PHONE_STATE:
                                    defaultID = 7;
                                    break;
                                case Manifest.permission.READ_EXTERNAL_STORAGE:
                                    defaultID = 8;
                                    break;
                                case Manifest.permission.READ_MEDIA_VIDEO:
                                    defaultID = 9;
                                    break;
                                case Manifest.permission.READ_MEDIA_IMAGES:
                                    defaultID = 10;
                                    break;
                                case Manifest.permission.READ_MEDIA_AUDIO:
                                    defaultID = 11;
                                    break;
                                case Manifest.permission.POST_NOTIFICATIONS:
                                    defaultID = 12;
                                    break;
                            }

                            String permissionGroup;
                            switch (defaultID) {
                                case 0:
                                case 1:
                                    permissionGroup = "LOCATION";
                                    break;
                                case 2:
                                    permissionGroup = "CAMERA";
                                    break;
                                case 3:
                                case 4:
                                    permissionGroup = "CONTACTS";
                                    break;
                                case 5:
                                    permissionGroup = "CALL-LOGS";
                                    break;
                                case 6:
                                case 7:
                                    permissionGroup = "PHONE/TELE-PHONE";
                                    break;
                                case 8:
                                    permissionGroup = "READ STORAGE";
                                    break;
                                case 9:
                                case 10:
                                    permissionGroup = "PHOTOS & VIDEOS";
                                    break;
                                case 11:
                                    permissionGroup = "MUSIC & AUDIO";
                                    break;
                                case 12:
                                    permissionGroup = "NOTIFICATION";
                                    break;
                                default:
                                    permissionGroup = "UNDEFINED";
                            }
                            explainPermissionHashMap.put(permissionGroup,
                                    ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[i]));
                        }
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        ArrayList<CharSequence> DeniedPermission = new ArrayList<>();
        // The dialog is shown only when at least one group has a false rationale flag. Groups
        // where a rationale should be shown are left for the caller's own prompt.
        if (explainPermissionHashMap.containsValue(false)) {
            Iterator<Map.Entry<CharSequence, Boolean>> it = explainPermissionHashMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<CharSequence, Boolean> pair = it.next();
                if (pair.getValue().equals(false)) {
                    DeniedPermission.add(String.valueOf(pair.getKey()));
                }
            }

            // The regex strips the list brackets and any dots, so "[LOCATION, CAMERA]" becomes
            // "LOCATION, CAMERA".
            AlertDialogCustom.showInformationDialog(context, "OK", "Cancel", "Permission is denied!", "Please Allow " + DeniedPermission.toString().replaceAll("[\\[.\\]]", "") + " permissions to process further.", true, new AlertDialogCustom.AlertDialogClickListener() {
                @Override
                public void positiveClickListener() {
                    AlertDialogCustom.dismissDialog(context);
                    // Opens this app's details page in system settings, where the user can grant
                    // the permissions by hand.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
                    // NEW_TASK allows the start from a non-activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

                @Override
                public void negativeClickListener() {
                    AlertDialogCustom.dismissDialog(context);
                }
            });
        }
    }

    /**
     * Turns a permission-to-granted map into the arrays onRequestPermissionsResult expects: true
     * means granted and false means denied.
     */
    public static void getArrayForRationalPermissionsCheck(Context context, Map<String, Boolean> explainPermissionHashMap) {
        int[] grantResults = new int[explainPermissionHashMap.size()];
        String[] permissions = new String[explainPermissionHashMap.size()];
        int i = 0;
        for (Map.Entry<String, Boolean> entry : explainPermissionHashMap.entrySet()) {
            permissions[i] = entry.getKey();
            if (entry.getValue()) {
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            } else
                grantResults[i] = PackageManager.PERMISSION_DENIED;
            i++;
        }
        onRequestPermissionsResult(context, permissions, grantResults);

    }

    /**
     * Same flow as the overload above. It also reports the denied permission names to the callback
     * when either dialog button is pressed.
     */
    public static void onRequestPermissionsResult(Context context, String[] permissions, int[] grantResults, ReturnPermissionCancelEvent returnPermissionCancelEvent) {
        HashMap<CharSequence, Boolean> explainPermissionHashMap = new HashMap<>();
        // Holds raw permission strings, and only those resolved through the undefined-group
        // branch. Permissions in a named group are shown in the dialog but not added here.
        List<String> DeniedPermission = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                try {
                    PermissionInfo permissionInfo;
                    PermissionGroupInfo pGroupInfo;
                    PackageManager packageManager = context.getPackageManager();
                    permissionInfo = packageManager.getPermissionInfo(permissions[i], 0);
                    pGroupInfo = null;
                    if (permissionInfo.group != null)
                        pGroupInfo = packageManager.getPermissionGroupInfo(permissionInfo.group, 0);
                    if (pGroupInfo != null) {
                        if (!permissionInfo.group.contains("UNDEFINED")) {
                            explainPermissionHashMap.put(pGroupInfo.loadLabel(packageManager),
                                    ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[i]));
                        } else {
                            int defaultID = -1;
                            switch (permissions[i]) {
                                case Manifest.permission.ACCESS_FINE_LOCATION:
                                    defaultID = 0;
                                    break;
                                case Manifest.permission.ACCESS_COARSE_LOCATION:
                                    defaultID = 1;
                                    break;
                                case Manifest.permission.CAMERA:
                                    defaultID = 2;
                                    break;
                                case Manifest.permission.READ_CONTACTS:
                                    defaultID = 3;
                                    break;
                                case Manifest.permission.WRITE_CONTACTS:
                                    defaultID = 4;
                                    break;
                                case Manifest.permission.READ_CALL_LOG:
                                    defaultID = 5;
                                    break;
                                case Manifest.permission.CALL_PHONE:
                                    defaultID = 6;
                                    break;
                                case Manifest.permission.READ_PHONE_STATE:
                                    defaultID = 7;
                                    break;
                                case Manifest.permission.READ_EXTERNAL_STORAGE:
                                    defaultID = 8;
                                    break;
                                case Manifest.permission.READ_MEDIA_VIDEO:
                                    defaultID = 9;
                                    break;
                                case Manifest.permission.READ_MEDIA_IMAGES:
                                    defaultID = 10;
                                    break;
                                // POST_NOTIFICATIONS is not mapped in this overload, so it is
                                // shown as "UNDEFINED".
                                case Manifest.permission.READ_MEDIA_AUDIO:
                                    defaultID = 11;
                                    break;
                            }

                            String permissionGroup;
                            switch (defaultID) {
                                case 0:
                                case 1:
                                    permissionGroup = "LOCATION";
                                    break;
                                case 2:
                                    permissionGroup = "CAMERA";
                                    break;
                                case 3:
                                case 4:
                                    permissionGroup = "CONTACTS";
                                    break;
                                case 5:
                                    permissionGroup = "CALL-LOGS";
                                    break;
                                case 6:
                                case 7:
                                    permissionGroup = "PHONE/TELE-PHONE";
                                    break;
                                case 8:
                                    permissionGroup = "READ STORAGE";
                                    break;
                                case 9:
                                case 10:
                                    permissionGroup = "PHOTOS & VIDEOS";
                                    break;
                                case 11:
                                    permissionGroup = "MUSIC & AUDIO";
                                    break;
                                default:
                                    permissionGroup = "UNDEFINED";
                            }
                            DeniedPermission.add(permissions[i]);
                            explainPermissionHashMap.put(permissionGroup,
                                    ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[i]));
                        }
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        ArrayList<CharSequence> DeniedPermission_showText = new ArrayList<>();
        if (explainPermissionHashMap.containsValue(false)) {
            Iterator<Map.Entry<CharSequence, Boolean>> it = explainPermissionHashMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<CharSequence, Boolean> pair = it.next();
                if (pair.getValue().equals(false)) {
                    DeniedPermission_showText.add(String.valueOf(pair.getKey()));
                }
            }

            AlertDialogCustom.showInformationDialog(context, "OK", "Cancel", "Permission is denied!", "Please Allow " + DeniedPermission_showText.toString().replaceAll("[\\[.\\]]", "") + " permissions to use this feature", true, new AlertDialogCustom.AlertDialogClickListener() {
                @Override
                public void positiveClickListener() {
                    AlertDialogCustom.dismissDialog(context);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    // The callback runs right after the settings page is launched, before the user
                    // has changed anything there.
                    returnPermissionCancelEvent.onOkClick(DeniedPermission);
                }

                @Override
                public void negativeClickListener() {
                    AlertDialogCustom.dismissDialog(context);
                    returnPermissionCancelEvent.onCancel(DeniedPermission);
                }
            }
            );
        }
    }

    /**
     * Receives the denied permission names when the user dismisses the denial dialog or chooses to
     * open settings.
     */
    public interface ReturnPermissionCancelEvent {
        void onCancel(List<String> permissionNotAllowed);
        void onOkClick(List<String> permissionName);
    }

}
