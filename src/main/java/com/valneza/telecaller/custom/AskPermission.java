/*
 * Maps integer permission codes from Constant to Android runtime permissions and special settings
 * screens, then checks, requests and interprets them. A usual flow is CheckPermission to test a
 * group, returnPermissionArray to get the matching permission names, requestPermissions to launch
 * the system prompt through an ActivityResultRegistry, and onRequestPermissionsResult on the
 * returned map to send the user to app settings for permissions the prompt can no longer ask for.
 * Permissions that are granted on a settings page, such as overlay and unknown-source installs, go
 * through requestPermissionsIntent instead, and TakePermission offers the older ActivityCompat
 * request path. The only state is the intent field, which requestPermissionsIntent fills;
 * getInstance hands out a new object each time, so that field is not shared between callers.
 */
package com.valneza.telecaller.custom;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.valneza.telecaller.singleton.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AskPermission {
    /**
     * Settings screen chosen by requestPermissionsIntent, either right away or from the dialog's
     * SETTINGS handler; it starts null, and null means there is nothing to launch.
     */
    private Intent intent = null;

    private AskPermission() {
    }

    /**
     * Builds a new object on every call instead of keeping one shared instance.
     */
    public static AskPermission getInstance() {
        return new AskPermission();
    }

    /**
     * Returns true only when every Android permission in the group named by the code is granted,
     * and false for a null context or a code with no case. Example: PERMISSION_CALL needs
     * READ_CALL_LOG, READ_PHONE_STATE and CALL_PHONE, so if only CALL_PHONE is denied the && chain
     * short-circuits to false.
     */
    public boolean CheckPermission(Context context, int WhichPermission) {
        if (context == null)
            return false;
        switch (WhichPermission) {
            case Constant.PERMISSION_CALL_LOG: // call log
                return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
            case Constant.PERMISSION_STORAGE: // storage
                // From Android 13 (TIRAMISU), storage access is split into three media permissions
                // and all three must be granted; below it, READ_EXTERNAL_STORAGE alone decides.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
                } else {
                    return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                }

            case Constant.PERMISSION_CALL: // call log, phone state and calling
                return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
            case Constant.PERMISSION_PUSH_NOTIFICATION: // notifications
                // POST_NOTIFICATIONS is a runtime permission only from API 33, so on 32 and below
                // notifications count as granted and callers never request them.
                if (Build.VERSION.SDK_INT > 32)
                    return ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
                return true;
            case Constant.PERMISSION_CONTACT: // contacts
                return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            case Constant.PERMISSION_LOCATION: // location
                return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            case Constant.PERMISSION_CAMERA: // camera
                return ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            case Constant.PERMISSION_DISPLAYOVER: // draw over other apps
                // Drawing over other apps is a special permission that checkSelfPermission does
                // not report, so the Settings query is used instead.
                return Settings.canDrawOverlays(context);
            case Constant.PERMISSION_STORAGE_CAMERA: // storage and camera
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
                } else {
                    return ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                }
            case Constant.PERMISSION_AUDIO://Audio Storage
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO)
                            == PackageManager.PERMISSION_GRANTED;
                } else {
                    return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED;
                }
            case Constant.PERMISSION_ACTION_MANAGE_UNKNOWN_APP_SOURCE: // installing apps from unknown sources
                try {
                    // From Android O, the per-app install toggle is checked first; if it is off,
                    // or on older versions, the global INSTALL_NON_MARKET_APPS setting must equal
                    // 1. A missing setting throws, is printed, and falls through to return false.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getPackageManager().canRequestPackageInstalls())
                        return true;
                    return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
        }
        // Reached for codes without a case and when the unknown-sources lookup throws.
        return false;
    }

    /**
     * Uses the older ActivityCompat request path and does nothing when CheckPermission already
     * returns true. The code is passed as the request code, so the Activity's result callbacks can
     * tell which group answered. Only the codes listed below trigger anything; others return
     * without a prompt.
     */
    public void TakePermission(Activity context, int WhichPermission) {
        if (context == null)
            return;
        if (!CheckPermission(context, WhichPermission)) {
            switch (WhichPermission) {
                case Constant.PERMISSION_CALL:
                    if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_CALL_LOG) &&
                            ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_PHONE_STATE) &&
                            ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CALL_PHONE)) {
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_CALL_LOG,
                                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE}, WhichPermission);
                    } else {
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_CALL_LOG,
                                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE}, WhichPermission);
                    }
                    break;
                case Constant.PERMISSION_PUSH_NOTIFICATION:
                    // On API 32 and below CheckPermission already reports notifications as
                    // granted, so no request is made.
                    if (Build.VERSION.SDK_INT > 32) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.POST_NOTIFICATIONS)) {
                            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.POST_NOTIFICATIONS}, WhichPermission);
                        } else {
                            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.POST_NOTIFICATIONS}, WhichPermission);
                        }
                    }
                    break;
                case Constant.PERMISSION_CONTACT:
                // Code 40 asks for the same contact permissions as PERMISSION_CONTACT.
                case 40:
                    if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_CONTACTS)
                            && ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_CONTACTS)) {
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                                WhichPermission);
                    } else {
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                                WhichPermission);
                    }
                    break;
                case Constant.PERMISSION_LOCATION:
                    if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION)
                            && ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                WhichPermission);
                    } else {
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                WhichPermission);
                    }
                    break;
                case Constant.PERMISSION_DISPLAYOVER:
                    if (!Settings.canDrawOverlays(context)) {
                        // Overlay access cannot be granted by a runtime prompt, so the system
                        // overlay page for this package opens, and its result comes back through
                        // onActivityResult with the code as the request code.
                        context.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())), WhichPermission);
                    }
                    break;
            }
        }
    }

    /**
     * Registers a RequestMultiplePermissions contract under the key "requestPermissions" and
     * launches it at once; the callback gets a map from each permission name to whether it was
     * granted. A null activity or a null or empty array returns without launching. Example:
     * returnPermissionArray(PERMISSION_PUSH_NOTIFICATION) below API 33 gives an empty array, so
     * nothing is shown.
     */
    public void requestPermissions(Activity currentActivity, String[] permissionArray, ActivityResultRegistry mRegistry,
                                   ActivityResultCallback<Map<String, Boolean>> onrequestResult) {
        if (currentActivity == null || permissionArray == null || permissionArray.length <= 0)
            return;
        mRegistry.register("requestPermissions", new ActivityResultContracts.RequestMultiplePermissions(),
                onrequestResult).launch(permissionArray);
    }

    /**
     * Handles permissions that are granted on a settings screen rather than by a runtime prompt,
     * and delivers the settings activity's ActivityResult to onrequestResult. For overlay the
     * intent is set and launched during this call; for unknown sources a dialog is shown and
     * launching happens from its SETTINGS handler, after this method has returned.
     */
    public void requestPermissionsIntent(Activity currentActivity, int WhichPermission, ActivityResultRegistry mRegistry,
                                         ActivityResultCallback<ActivityResult> onrequestResult) {
        if (currentActivity == null)
            return;
        switch (WhichPermission) {
            case Constant.PERMISSION_DISPLAYOVER:
                // If overlay drawing is already allowed, no intent is built here.
                if (!Settings.canDrawOverlays(currentActivity)) {
                    intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + currentActivity.getPackageName()));
                }
                break;
            case Constant.PERMISSION_ACTION_MANAGE_UNKNOWN_APP_SOURCE:
                // The dialog returns right away, while the intent is only set later, when SETTINGS
                // is tapped. The intent is therefore launched from the SETTINGS handler.
                AlertDialogCustom.showWarningDialog(currentActivity, "SETTINGS", "CANCEL",
                        "Allow Installation from Unknown Sources is Denied",
                        "For security , your phone is set to block installation of apps obtained from unknown sources.\n" +
                                " Click SETTINGS and enable it to proceed.", false, new AlertDialogCustom.AlertDialogClickListener() {
                            @Override
                            public void positiveClickListener() {
                                try {
                                    // On Android O and later the per-app unknown-sources page for
                                    // this package is opened; on older versions the general
                                    // security settings open only when the global install setting
                                    // is not 1. If installs are already allowed, no intent is
                                    // built here.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                            && !currentActivity.getPackageManager().canRequestPackageInstalls()) {
                                        intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                                .setData(Uri.parse(String.format("package:%s",
                                                        currentActivity.getPackageName())));
                                    } else if (Settings.Secure.getInt(currentActivity.getContentResolver(),
                                            Settings.Secure.INSTALL_NON_MARKET_APPS) != 1)
                                        intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                                } catch (Exception e) {
                                    // A failed setting lookup is only printed, so the code goes on
                                    // with whatever intent already holds.
                                    e.printStackTrace();
                                }
                                if (intent != null) {
                                    mRegistry.register("requestPermissions", new ActivityResultContracts.StartActivityForResult(),
                                            onrequestResult).launch(intent);
                                }
                                // The dialog is closed whether or not a settings screen was
                                // launched.
                                AlertDialogCustom.dismissDialog(currentActivity);
                            }

                            @Override
                            public void negativeClickListener() {
                                AlertDialogCustom.dismissDialog(currentActivity);
                            }

                        });
                break;
        }
        // For overlay this launches the page built above; a null intent means there is nothing to
        // open.
        if (intent != null) {
            mRegistry.register("requestPermissions", new ActivityResultContracts.StartActivityForResult(),
                    onrequestResult).launch(intent);
        }
    }

    /**
     * Gives the same permission groups that CheckPermission tests, ready for requestPermissions.
     * An empty array comes back for codes without a case (overlay and unknown sources included)
     * and for notifications below API 33. For storage plus camera the order differs by version,
     * with CAMERA first on API 33 and up and last below it.
     */
    public String[] returnPermissionArray(int WhichPermission) {
        String[] permissionArray = new String[]{};
        switch (WhichPermission) {
            case Constant.PERMISSION_CALL_LOG:
                permissionArray = new String[]{Manifest.permission.READ_CALL_LOG};
                break;
            case Constant.PERMISSION_STORAGE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissionArray = new String[]{Manifest.permission.READ_MEDIA_AUDIO,
                            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
                } else {
                    permissionArray = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                }
                break;
            case Constant.PERMISSION_CALL:
                permissionArray = new String[]{Manifest.permission.READ_CALL_LOG,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
                break;
            case Constant.PERMISSION_PUSH_NOTIFICATION:
                if (Build.VERSION.SDK_INT > 32)
                    permissionArray = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                break;
            case Constant.PERMISSION_CONTACT:
            case 40:
                permissionArray = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
                break;
            case Constant.PERMISSION_LOCATION:
                permissionArray = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                break;
            case Constant.PERMISSION_CAMERA:
                permissionArray = new String[]{Manifest.permission.CAMERA};
                break;
            case Constant.PERMISSION_STORAGE_CAMERA:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissionArray = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_AUDIO,
                            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
                } else {
                    permissionArray = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                }
                break;
            case Constant.PERMISSION_AUDIO:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissionArray = new String[]{Manifest.permission.READ_MEDIA_AUDIO};
                } else {
                    permissionArray = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                }
                break;
        }
        return permissionArray;
    }

    /**
     * Takes the map from a RequestMultiplePermissions callback and, if any permission was refused
     * for good, shows a dialog that leads to the app's settings page. The context must be an
     * Activity: it is cast for the rationale check, which runs only for denied entries because of
     * the short-circuit &&.
     */
    public void onRequestPermissionsResult(Context context, Map<String, Boolean> result) {
        // display category -> whether the rationale may still be shown
        HashMap<String, Boolean> deniedPermissions = new HashMap<>();
        for (Map.Entry<String, Boolean> data : result.entrySet()) {
            // Several permissions share one label, and the map is keyed by label, so denying both
            // READ_CONTACTS and WRITE_CONTACTS gives a single CONTACTS entry; any name not listed
            // becomes UNDEFINED.
            String categoryName = switch (data.getKey()) {
                case Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS -> "CONTACTS";
                case Manifest.permission.CAMERA -> "CAMERA";
                case Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION -> "LOCATION";
                case Manifest.permission.READ_EXTERNAL_STORAGE -> "READ STORAGE";
                case Manifest.permission.READ_MEDIA_AUDIO -> "MUSIC & AUDIO";
                case Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO -> "PHOTOS & VIDEOS";
                case Manifest.permission.READ_CALL_LOG -> "CALL-LOGS";
                case Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE -> "PHONE/TELE-PHONE";
                default -> "UNDEFINED";
            };
            // After a denial, false means the system will not show the prompt again, so only those
            // labels are listed for the settings screen. Granted permissions are skipped.
            if (!data.getValue() && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, data.getKey()))
                deniedPermissions.put(categoryName, false);
        }
        List<String> deniedValues = new ArrayList<>();
        // The dialog appears only when at least one permission was refused and can no longer be
        // requested by the system prompt.
        if (!deniedPermissions.isEmpty()) {
            // Only false values are ever stored, so every entry passes this test; label order
            // follows HashMap iteration, not request order.
            for (Map.Entry<String, Boolean> data : deniedPermissions.entrySet()) {
                if (data.getValue().equals(false))
                    deniedValues.add(String.valueOf(data.getKey()));
            }
            // Example: labels CAMERA and LOCATION make the list text "[CAMERA, LOCATION]"; the
            // regex strips brackets and dots to give "Please Allow CAMERA, LOCATION permissions to
            // use this feature".
            AlertDialogCustom.showInformationDialog(context, "OK", "Cancel", "Permission is denied!",
                    "Please Allow " + deniedValues.toString().
                            replaceAll("[\\[.\\]]", "") +
                            " permissions to use this feature", true,
                    new AlertDialogCustom.AlertDialogClickListener() {
                        @Override
                        public void positiveClickListener() {
                            AlertDialogCustom.dismissDialog(context);
                            // OK opens this package's app-details settings page, where the user
                            // can grant the permissions by hand; FLAG_ACTIVITY_NEW_TASK starts it
                            // in its own task.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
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
}
