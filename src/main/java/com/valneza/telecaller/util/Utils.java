package com.valneza.telecaller.util;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import com.valneza.telecaller.Actions.EmailComposeActivity;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.CampaignCreateActivity;
import com.valneza.telecaller.activity.create.DynamicCreateActivity;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.quotation.QuotationMainActivity;
import com.valneza.telecaller.scopeStorage.AndroidDataStorage;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.github.angads25.toggle.widget.LabeledSwitch;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.mikepenz.iconics.view.IconicsTextView;
import java.util.Arrays;
import java.util.List;
import android.os.Handler;
import android.os.Looper;
import com.valneza.telecaller.APIServices.DeleteRecord;
import com.valneza.telecaller.APIServices.SetEntry;
import com.valneza.telecaller.Actions.SMSComposeActivity;
import com.valneza.telecaller.Actions.WhatsAppComposeActivity;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.google.android.material.textfield.TextInputLayout;
import org.json.JSONObject;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.widget.EditText;
import com.valneza.telecaller.APIServices.SetRelationship;
import com.valneza.telecaller.calllogs.CallLogSingleton;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import com.valneza.telecaller.APIServices.GetNumberDetail;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.singleton.Background;
import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.TypedValue;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import com.valneza.telecaller.activity.settings.SyncSettingActivity;
import com.valneza.telecaller.services.DBService;
import com.valneza.telecaller.services.ServiceManager;
import com.valneza.telecaller.sqlitedb.DBHandler;
import com.google.android.material.snackbar.Snackbar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.valneza.telecaller.adapter.ColorPickerAdapter;
import com.valneza.telecaller.custom.FontCustom5;
import com.valneza.telecaller.models.ColorPickerModel;
import com.valneza.telecaller.singleton.Constant;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import java.text.NumberFormat;
import java.util.regex.Pattern;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.widget.Button;
import com.valneza.telecaller.APIServices.AddComment;
import com.valneza.telecaller.adapter.CommentTypeFieldAdapter;
import java.util.Random;
import android.widget.NumberPicker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import de.hdodenhof.circleimageview.CircleImageView;
import android.widget.CheckBox;
import androidx.collection.ArrayMap;
import com.valneza.telecaller.calllogs.CallSMSSettingActivity;
import com.valneza.telecaller.custom.AskPermission;
import android.content.res.ColorStateList;
import com.valneza.telecaller.APIServices.CallingAPIServices;
import com.valneza.telecaller.singleton.TagModuleConcept;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import android.location.Address;
import android.location.Geocoder;
import com.valneza.telecaller.APIServices.SaveUserDetails;
import com.valneza.telecaller.activity.dynamicList.FieldsList;
import com.valneza.telecaller.singleton.Cache;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;
import android.accessibilityservice.AccessibilityService;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import com.valneza.telecaller.models.CallogsList;
import com.valneza.telecaller.sqlitedb.DBEmailList;
import com.valneza.telecaller.sqlitedb.userList.RoomDataBase;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.ScrollView;
import com.valneza.telecaller.adapter.AttachmentListAdapter;
import com.valneza.telecaller.custom.Toast;
import com.valneza.telecaller.list.CreateLayoutCard;
import com.valneza.telecaller.sqlitedb.userList.UserEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.text.ParseException;
import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import com.valneza.telecaller.APIServices.NoteAttachment;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.services.NotificationCheckout;
import java.util.TimeZone;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import com.valneza.telecaller.advanceSearch.AdvanceSearchActivity;
import com.valneza.telecaller.kotlinRoom.AsyncTaskCoroutine;
import com.valneza.telecaller.massAction.MassActionUpdate;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Stateless helpers for dynamic-form fields, swipe-action labels and the call, SMS, WhatsApp and
 * email picker dialog. The static fields are shared by every caller, so the last activity to run a
 * lookup sets db.
 * Static helpers for list quick actions (call, WhatsApp, SMS, email, edit), record deletion and
 * WhatsApp status updates. The shared fields below are reset by each entry point and read again
 * later by dialog callbacks, so one call's values can be replaced by the next call.
 */
public class Utils {
    private static MySharedPreference myPreference;
    private static AndroidDataStorage androidDataStorage;
    private static boolean IsSnackbar_ActionButton_Clicked;
    private static GetLatestDateTimeSync getLatestDateTimeSyncobj;
    private static DBDynamicForm db;
    /**
     * Held statically until replaced through GetWhatsappMsgStatus. UpdateWhatsAppSentStatus
     * reports to whichever listener was registered last.
     */
    private static WhatsappMsgSentStatus msgSentStatus;
    /**
     * id, Mobile and record_name are overwritten on every QuickAction_Subpanel_List call. The
     * click lambdas read id and record_name when the user taps, not when the dialog was built.
     */
    private static String id="",record_name="",description="";
    private static String Email="",to_email="";
    private static String Mobile="",WhatsAppPlayMarket,WhatsAppMarket,url;
    private static String cc="",bcc="";
    private static String send_status="";
    static String Mobile_fieldName;
    static String fieldName;
    /**
     * This map is static and shared by every call. Attendance adds keys without clearing it, so
     * keys left from an earlier call go out with later requests. RemoveRelationship clears it
     * before use.
     */
    private static Map<String, Object> name_value_list = new HashMap<>();
    private static ArrayList<HashMap<String, Object>> DownloadNoteAttach = new ArrayList<>();
    private static int hour = 0;
    private static int minute = 0;
    private static int seconds = 0;
    private static IsAllAttachmentDownloadedInterface isAllAttachmentDownloadedInterface;
    @SuppressLint("StaticFieldLeak")
    private static Utils sInstance;
    // constructor
    private Utils(){

    }
    //get the only object available
    public static Utils getInstance(){
        if(sInstance == null){
            sInstance = new Utils();

        }
        return sInstance;
    }

    /**
     * Turns each JSON object of the array into a map of its keys and values, in array order.
     */
    public ArrayList<HashMap<String, Object>> setList(JSONArray array) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) continue;
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.opt(key));
            }
            list.add(map);
        }
        return list;
    }

    /**
     * Returns an empty list if the stored preference is not a JSON array. Any entries read before
     * a parse error are kept.
     */
    public static ArrayList<String> getCheckInModules(Context context) {
        ArrayList<String> modules = new ArrayList<>();
        String data = MySharedPreference.getInstance(context).getData("CHECKIN_MODULES");
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                modules.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return modules;
    }

    /**
     * Does nothing when either context or view is null.
     */
    public static void SetTextToView(Context context, View view, String textForTooltip) {
        if (context != null && view != null) {
            TooltipCompat.setTooltipText(view, textForTooltip);
        }
    }

    /**
     * The tint is applied to the wrapped drawable that is returned. Callers should use the return
     * value.
     */
    public static Drawable setDrawableColor(Activity activity, int drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(activity.getDrawable(drawable));
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    // Splits a map into a list of single-entry maps
    public static ArrayList<LinkedHashMap<String, String>> GetListFromMap(HashMap<String, String> linkedHashMap) {
        ArrayList<LinkedHashMap<String, String>> list = new ArrayList<>();
        // A null or empty map gives an empty list, never null.
        if (linkedHashMap != null && !linkedHashMap.isEmpty() && linkedHashMap.size() > 0) {
            // The list follows the map's iteration order, which a plain HashMap does not fix.
            for (Map.Entry<String, String> entry : linkedHashMap.entrySet()) {
                LinkedHashMap<String, String> single = new LinkedHashMap<>();
                single.put(entry.getKey(), entry.getValue());
                list.add(single);
            }
        }
        return list;
    }

    public static String getClassName(Class c) {
        String name = c.getName();
        // When the name has no dot, lastIndexOf returns -1, so start is 0 and the whole name is
        // returned. For example, "a.b.Foo" gives "Foo".
        int start = name.lastIndexOf('.') + 1;
        return start > 0 ? name.substring(start) : name;
    }

    /**
     * The header is inflated without a parent, so it takes no layout params until a dialog
     * attaches it.
     */
    public static View getAlertHeaderView(String value, Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        View view1 = inflater.inflate(R.layout.alert_header_view, null);
        TextView tv_view = view1.findViewById(R.id.textview);
        generalizeFont(tv_view, context);
        tv_view.setText(value);
        return view1;
    }

    /**
     * Only TextView and LabeledSwitch get the font; other views are left as they are. Any
     * exception is logged and swallowed.
     */
    public static void generalizeFont(View v, Context ctx) {
        myPreference = MySharedPreference.getInstance(ctx);
        Typeface font = Typeface.createFromAsset(ctx.getAssets(), "fonts/NunitoSans-Regular.ttf");
        try {
            if (v instanceof android.widget.TextView){
                ((TextView) v).setTypeface(font,((TextView) v).getTypeface().getStyle());
                if (myPreference.getData("LOGIN_LAUNGAUE").equals("ar")){
                    ((TextView) v).setText(String.format(Locale.ENGLISH,"%d",((TextView) v).getText()));
                }
            }
            else if (v instanceof LabeledSwitch){
                ((LabeledSwitch) v).setTypeface(font);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An existing badge layer is reused if one is present; otherwise a new one is created.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, int count, String from) {
        Drawable drawable = icon.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge;
        // Reuse drawable if possible
        if (drawable instanceof BadgeDrawable) {
            badge = (BadgeDrawable) drawable;
        } else {
            badge = new BadgeDrawable(context,from);
        }
        // "notification" badges are white on red; every other source is red on white.
        if (from.equals("notification")){
            badge.setTextcolor(Color.WHITE);
            badge.setmBadgeColor(Color.RED);
        }else {
            badge.setTextcolor(Color.RED);
            badge.setmBadgeColor(Color.WHITE);
        }
        badge.setCount(count);
        // mutate() keeps this icon's layer change from affecting other drawables that share its
        // state.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    // Removes the "deleted = 0" condition from a query
    public static String getQuery(String query) {
        // Order matters: the " AND " forms are tried first so that removing the condition does not
        // leave a dangling "AND". Only the first matching form is removed. For example, "a = 1 AND
        // deleted = 0" becomes "a = 1".
        if (query.contains(" AND deleted = 0")) {
            return query.replace(" AND deleted = 0", "");
        }
        if (query.contains("deleted = 0 AND ")) {
            return query.replace("deleted = 0 AND ", "");
        }
        // A lone "deleted = 0" becomes an empty string here. If the condition is absent, the query
        // is returned unchanged.
        return query.replace("deleted = 0", "");
    }

    /**
     * Fills the shared static fields (id, record_name, description, email fields) before
     * dispatching. Later callbacks and dialogs read those fields, so a second call before a dialog
     * is answered overwrites them.
     */
    public static void QuickAction_RecordList_ModuleList(Activity activity,
                                                         String module_name,
                                                         LinkedHashMap linkedHashMap,
                                                         ArrayList<LinkedHashMap> RelationshipListArray_item,
                                                         String actionName, String status){
        myPreference = MySharedPreference.getInstance(activity);
        db = DBDynamicForm.getInstance(activity);
        url=myPreference.getData("LOGIN_URL");
        // name and id are read for every module. The module switch below may replace record_name.
        record_name = getFieldValue1(linkedHashMap,"name");
        id = getFieldValue1(linkedHashMap,"id");
        String number = "";
        switch (module_name){
            case "Email":
                record_name = getFieldValue1(linkedHashMap,"name");
                to_email = getFieldValue1(linkedHashMap,"to_email");
                cc = getFieldValue1(linkedHashMap,"cc");
                bcc = getFieldValue1(linkedHashMap,"bcc");
                description = getFieldValue1(linkedHashMap,"description");
                send_status = getFieldValue1(linkedHashMap,"send_status");
                break;
            case "Whatsapp":
                number = getFieldValue1(linkedHashMap,"whatsapp_number");
                record_name = getFieldValue1(linkedHashMap,"name");
                description = String.valueOf(FromHtml.getHtmlBoldUnderLine(getFieldValue1(linkedHashMap,"description"), false,false));
                break;
            case "Call":
            case "Message":
                String direction=getFieldValue1(linkedHashMap,"direction");
                String caller_info=getFieldValue1(linkedHashMap,"enjay_call_caller_info");
                String parent_name = getFieldValue1(linkedHashMap,"parent_name");
                // Inbound records dial the number that called in; all other directions use the
                // destination number.
                if (direction.equals("Inbound")){
                    number=getFieldValue1(linkedHashMap,"source_number");
                }else {
                    number=getFieldValue1(linkedHashMap,"destination_number");
                }
                // The caller info is preferred as the display name, with the parent record name as
                // the fallback.
                if (caller_info.isEmpty()){
                    record_name = parent_name;
                }else {
                    record_name = caller_info;
                }
                break;
        }
        switch (actionName) {
            case "Call":
            case "SMS":
            case "WhatsApp":
                // When related records are supplied, the picker dialog handles number selection
                // and the record's own numbers are not read.
                if (RelationshipListArray_item != null && RelationshipListArray_item.size() > 0) {
                    openPhoneDialogNew(activity, RelationshipListArray_item, actionName, module_name,id,linkedHashMap);
                } else {
                    LinkedHashMap<String, String> hashmap = GetPhoneData(activity, linkedHashMap,actionName,null);
                    Collection<String> mobileList = hashmap.values();
                    ArrayList listOfMobile = new ArrayList<>(mobileList);
                    // One number is used directly, several open a picker, and none falls back to
                    // the number from the module switch, or a warning if that is empty too.
                    if (listOfMobile.size() == 1) {
                        // Values in the map are display (possibly masked) forms. The real number
                        // is recovered as the key matching that value.
                        String cust_name = (String) listOfMobile.get(0);
                        String mno = GetKeyBasedOnDomValue((String)listOfMobile.get(0), hashmap);
                        if (actionName.equals("Call")) {
                            ClickToDialPhone(activity, cust_name, mno, module_name,id);
                        } else {
                            getSMSTemplate(activity,
                                    module_name, id, mno, actionName,
                                    record_name , description);
                        }
                    } else if (listOfMobile.size() > 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Pick a Number");
                        builder.setCustomTitle(getAlertHeaderView("Pick a Number", activity));
                        // The dialog items index listOfMobile directly, so "which" maps back to
                        // the same entry.
                        CharSequence[] managerArray = (CharSequence[]) listOfMobile.toArray(new CharSequence[0]);
                        builder.setItems(managerArray, (dialog, which) -> {
                            String cust_name = (String) listOfMobile.get(which);
                            String mno = GetKeyBasedOnDomValue(cust_name, hashmap);
                            if (actionName.equals("Call")) {
                                ClickToDialPhone(activity, cust_name, mno,module_name,id);
                            } else {
                                getSMSTemplate(activity, module_name, id,
                                        mno, actionName,
                                        record_name, description);
                            }
                        });
                        builder.show();
                    } else {
                        if (!number.isEmpty()) {
                            if (actionName.equals("Call")) {
                                ClickToDialPhone(activity, number, number,module_name,id);
                            }else {
                                getSMSTemplate(activity, module_name, id,
                                        number, actionName,
                                        record_name , description);
                            }
                        } else {
                            ToastMsgCustom.ShowWarningMsg(activity, activity.getString(R.string.phone_number_not_available));
                        }
                    }
                }
                break;
            case "EMAIL":
                if (RelationshipListArray_item != null && RelationshipListArray_item.size() > 0) {
                    openPhoneDialogNew(activity, RelationshipListArray_item, "EMAIL",module_name,id,linkedHashMap);
                }else {
                    LinkedHashMap<String, String> EmailListArray = GetEmailData(activity, linkedHashMap,actionName, null);
                    Collection<String> EmailList = EmailListArray.values();
                    ArrayList EmailListUpdate = new ArrayList<>(EmailList);
                    if (EmailListUpdate.size() == 1) {
                        String A_Email = GetKeyBasedOnDomValue((String)EmailListUpdate.get(0),EmailListArray);
                        // ISEMPTY chooses between the in-app composer and handing off to the Gmail
                        // app.
                        if(myPreference.getBooleanData("ISEMPTY")) {
                            Intent ci = new Intent(activity, EmailComposeActivity.class);
                            ci.putExtra("to_email",A_Email);
                            ci.putExtra("module_name",module_name);
                            ci.putExtra("parent_id",id);
                            ci.putExtra("field_text",record_name);
                            ci.putExtra("Type","CREATE_RECORD");
                            activity.startActivity(ci);
                        }
                        else{
                            IntentActions.Companion.sendMailUsingGmailAPP(activity, A_Email,"","","","");
                        }
                    }else if (EmailListUpdate.size() > 1) {
                        SelectEmailPOP(activity, EmailListUpdate,EmailListArray, selected_email-> {
                            Intent ci = new Intent(activity, EmailComposeActivity.class);
                            ci.putExtra("to_email",selected_email);
                            ci.putExtra("module_name",module_name);
                            ci.putExtra("parent_id",id);
                            ci.putExtra("field_text",record_name);
                            ci.putExtra("Type","CREATE_RECORD");
                            ci.putExtra("Type","CREATE_RECORD");
                            activity.startActivity(ci);
                        });
                    } else {
                        ToastMsgCustom.ShowWarningMsg(activity, activity.getString(R.string.email_address_not_available));
                    }
                }
                break;
            case "EDIT":
                switch (module_name){
                    case "Email":
                        if (myPreference.getBooleanData("ISEMPTY")) {
                            Intent ci = new Intent(activity, EmailComposeActivity.class);
                            ci.putExtra("record_id", id);
                            ci.putExtra("Type","EDIT_RECORD");
                            ci.putExtra("module_name", module_name);
                            ci.putExtra("name", FromHtml.getHtmlBoldUnderLine(record_name, false,false));
                            ci.putExtra("description", FromHtml.getHtmlBoldUnderLine(description, false,false));
                            ci.putExtra("to_email",to_email);
                            ci.putExtra("bcc",bcc);
                            ci.putExtra("cc",cc);
                            ci.putExtra("send_status",send_status);
                            ci.putExtra("assigned_user_name",myPreference.getData("LOGIN_USER_ID"));
                            ci.putExtra("CREATE_TYPE", "EDIT_RECORD");
                            activity.startActivity(ci);
                        }else{
                            IntentActions.Companion.sendMailUsingGmailAPP(activity, to_email,bcc,cc,record_name , description);
                        }
                        break;
                    case "Campaign":
                        Intent ci = new Intent(activity, CampaignCreateActivity.class);
                        ci.putExtra("record_id", id);
                        ci.putExtra("module_name", module_name);
                        ci.putExtra("campaign_status",status);
                        ci.putExtra("CREATE_TYPE", "EDIT_RECORD");
                        activity.startActivity(ci);
                        break;
                    case "Quotation":
                        Intent quotation_ci = new Intent(activity, QuotationMainActivity.class);
                        quotation_ci.putExtra("record_id", id);
                        quotation_ci.putExtra("module_name", module_name);
                        quotation_ci.putExtra("CREATE_TYPE", "EDIT_RECORD");
                        activity.startActivity(quotation_ci);
                        break;
                    default:
                        Intent intent = new Intent(activity, DynamicCreateActivity.class);
                        intent.putExtra("record_id", id);
                        intent.putExtra("module_name", module_name);
                        intent.putExtra("CREATE_TYPE", "EDIT_RECORD");
                        activity.startActivity(intent);
                        break;
                }
                break;
            // Only acts when related records exist; otherwise nothing happens.
            case "VISIBLE_COUNT":
                if (RelationshipListArray_item != null && RelationshipListArray_item.size() > 0) {
                    openPhoneDialogNew(activity, RelationshipListArray_item, "VISIBLE_COUNT",module_name,id,linkedHashMap);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The record map takes priority over moduleArrayList. With neither, the result is an empty
     * map.
     */
    private static LinkedHashMap<String, String> GetEmailData(Activity activity, LinkedHashMap linkedHashMap,
                                                              String actionName, HashMap<String, String> moduleArrayList) {
        String emailJson;
        if (linkedHashMap != null) {
            emailJson = getFieldValue1(linkedHashMap, "email_json");
        } else if (moduleArrayList != null) {
            emailJson = moduleArrayList.getOrDefault("email_json", "");
        } else {
            emailJson = "";
        }
        ArrayList<HashMap<String, Object>> multiFields = Get_MappingData_For_MultiField_String_To_ArrayMap(emailJson, "", activity, "");
        // The primary email is only consulted when email_json yields no entries. The value is
        // stored in the static Email field, so it persists between calls.
        if (multiFields.isEmpty()) {
            if (linkedHashMap != null) {
                Email = getFieldValue1(linkedHashMap, "email_primary");
            } else if (moduleArrayList != null) {
                Email = moduleArrayList.getOrDefault("email_primary", "");
            }
        }
        LinkedHashMap<String, String> emailMap = new LinkedHashMap<>();
        if (multiFields.size() > 0) {
            emailMap = GetMultiFieldDataOnSingleArrayList(activity, multiFields, "email_address");
        } else if (!Email.isEmpty()) {
            // The primary value may hold several comma-separated addresses.
            emailMap = GetHashMapFromStringArray(activity, Email.split(","), actionName);
        }
        return emailMap;
    }

    /**
     * Mirrors GetEmailData for phones, using phone_json and phone_primary. The primary value is
     * kept in the static Mobile field.
     */
    private static LinkedHashMap<String, String> GetPhoneData(Activity activity, LinkedHashMap linkedHashMap,
                                                              String ActionName, HashMap<String, String> moduleArrayList) {
        String phoneJson;
        if (linkedHashMap != null) {
            phoneJson = getFieldValue1(linkedHashMap, "phone_json");
        } else if (moduleArrayList != null) {
            phoneJson = moduleArrayList.getOrDefault("phone_json", "");
        } else {
            phoneJson = "";
        }
        ArrayList<HashMap<String, Object>> multiFields = Get_MappingData_For_MultiField_String_To_ArrayMap(phoneJson, "", activity, "");
        if (multiFields.isEmpty()) {
            if (linkedHashMap != null) {
                Mobile = getFieldValue1(linkedHashMap, "phone_primary");
            } else if (moduleArrayList != null) {
                Mobile = moduleArrayList.getOrDefault("phone_primary", "");
            }
        }
        LinkedHashMap<String, String> phoneMap = new LinkedHashMap<>();
        if (multiFields.size() > 0) {
            phoneMap = GetMultiFieldDataOnSingleArrayList(activity, multiFields, "phone_number");
        } else if (!Mobile.isEmpty()) {
            phoneMap = GetHashMapFromStringArray(activity, Mobile.split(","), ActionName);
        }
        return phoneMap;
    }

    // Maps each phone number / email address to its masked form
    public static LinkedHashMap<String, String> GetMultiFieldDataOnSingleArrayList(Activity activity,
                                                                                   ArrayList<HashMap<String, Object>> arrayList_multi_fields, String From) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        Iterator<HashMap<String, Object>> iterator = arrayList_multi_fields.iterator();
        while (iterator.hasNext()) {
            for (Map.Entry<String, Object> entry : iterator.next().entrySet()) {
                if (entry.getKey().equals("phone_number")) {
                    String value = String.valueOf(entry.getValue());
                    try {
                        result.put(value, ApplyMaskingIfConfigured(activity, value.trim().length(), value, "MASK_PHONE_NUMBER"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.put(value, value);
                    }
                }
                if (entry.getKey().equals("email_address")) {
                    String value = String.valueOf(entry.getValue());
                    try {
                        result.put(value, ApplyMaskingIfConfigured(activity, value.trim().length(), value, "MASK_EMAIL_ADDRESS"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.put(value, value);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reverse lookup: returns the first key whose value exactly equals selected_value, or "" if
     * there is none. Null or "null" inputs are treated as "".
     */
    public static String GetkeyBasedOnDomValueWithOption(Context activity, String options, String selected_value) {
        if (selected_value == null || selected_value.equals("null")) {
            selected_value = "";
        }
        String optionName = options == null || options.equals("null") ? "" : options;
        db = DBDynamicForm.getInstance(activity);
        LinkedHashMap<String, String> domListValueKey = db.getDomListValueKey(optionName);
        if (domListValueKey != null && domListValueKey.size() > 0) {
            for (Map.Entry<String, String> entry : domListValueKey.entrySet()) {
                if (selected_value.equals(entry.getValue())) {
                    return entry.getKey();
                }
            }
        }
        return "";
    }

    // Turns a function call like "xyz_function();" into its option list name
    public static String GetFunctionToOptionName(String function) {
        String optionName = "";
        if (function != null) {
            try {
                if (!function.isEmpty()) {
                    // Every "(", ")" and ";" is removed wherever it appears, not just a trailing
                    // call suffix.
                    if (function.contains("(")) {
                        function = function.replace("(", "");
                    }
                    if (function.contains(")")) {
                        function = function.replace(")", "");
                    }
                    if (function.contains(";")) {
                        function = function.replace(";", "");
                    }
                    // The last two characters of what is left are dropped before "_list" is
                    // appended. For example, "abcxy();" becomes "abcxy", then "abc_list". Input of
                    // two characters or fewer yields "".
                    if (!function.isEmpty() && function.length() > 2) {
                        optionName = function.substring(0, function.length() - 2) + "_list";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return optionName;
    }

    /**
     * Keys are compared with all spaces removed, so "Cold Call" matches "ColdCall". Returns ""
     * when there is no match.
     */
    public static String GetValueBasedOnDomKeyWithOption(Context activity, String options, String selected_key) {
        if (selected_key == null || selected_key.equals("null")) {
            selected_key = "";
        }
        String optionName = options == null || options.equals("null") ? "" : options;
        db = DBDynamicForm.getInstance(activity);
        LinkedHashMap<String, String> domListValueKey = db.getDomListValueKey(optionName);
        if (domListValueKey != null && domListValueKey.size() > 0) {
            for (Map.Entry<String, String> entry : domListValueKey.entrySet()) {
                String key = entry.getKey();
                if (selected_key.replaceAll(" ", "").equals(key.replaceAll(" ", ""))) {
                    return entry.getValue();
                }
            }
        }
        return "";
    }

    /**
     * Values are compared after trimming. The first match wins, and "" is returned on no match or
     * on any exception, such as a null value.
     */
    public static String GetKeyBasedOnDomValue(String Value, HashMap<String, String> mapSet) {
        try {
            for (Map.Entry<String, String> entry : mapSet.entrySet()) {
                if (entry.getValue().trim().equals(Value.trim())) {
                    return entry.getKey();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Keys are compared after trimming. The first match wins, and "" is returned on no match or on
     * any exception.
     */
    public static String GetValueBasedOnDomKey(String Key, HashMap<String, String> mapSet) {
        try {
            for (Map.Entry<String, String> entry : mapSet.entrySet()) {
                if (entry.getKey().trim().equals(Key.trim())) {
                    return entry.getValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Callback that receives the "status" value from the entry_list object of a successful
     * WhatsApp update response.
     */
    public interface WhatsappMsgSentStatus {
        void OnMsgSentStatus(String message);
    }

    /**
     * Notified with the sync name and the newly saved time each time a sync time is stored.
     */
    public interface GetLatestDateTimeSync{
        void getSyncDateTimeChange(String date,String time);
    }

    public interface IsAllAttachmentDownloadedInterface{
        void allAttachmentDownloaded(String message_id);
    }

    /**
     * Replaces any previously registered listener; only one is held at a time.
     */
    public static void getIsAllAttachmentDownloadedListener(IsAllAttachmentDownloadedInterface getIsAllAttachmentDownloadedListener){
        isAllAttachmentDownloadedInterface = getIsAllAttachmentDownloadedListener;
    }



    /**
     * Turns a comma-separated list of display values into the matching comma-separated keys of
     * dom_name, keeping their order. For example, "Hot,Cold" gives "k1,k2" if those are the keys
     * stored for the two values. Null text or the literal string "null" is treated as empty.
     */
    public static StringBuilder GetMultiSelectKeyBasedOnValue(Context activity, String dom_name,
                                                               String text, String function){
        if (text == null || text.equals("null")) {
            text = "";
        }
        if (dom_name == null || dom_name.equals("null")) {
            dom_name = "";
        }
        // An empty domain name falls back to the option list tied to the field's function.
        // function must not be null here, or isEmpty throws.
        if(dom_name.isEmpty() && !function.isEmpty()){
            dom_name = GetFunctionToOptionName(function);
        }
        StringBuilder fieldId_value = new StringBuilder();
        String selected = text;

        // String.split never returns an empty array, so this list always has at least one entry.
        // Empty text gives [""], and one lookup is made for an empty value. Trailing empty pieces
        // are dropped, so "a,b," gives two keys, not three.
        List<String> selectedText = new ArrayList<String>(Arrays.asList(selected.split(",")));

        // This condition is always true because split always yields at least one element, so the
        // else branch below does not run.
        if (!selectedText.isEmpty()) {
            for (int i = 0; i < selectedText.size(); i++) {
                if (i == 0) {
                    fieldId_value.append(Utils.GetkeyBasedOnDomValueWithOption
                            (activity, dom_name, selectedText.get(i)));
                } else {
                    fieldId_value.append(",").append(Utils.GetkeyBasedOnDomValueWithOption
                            (activity, dom_name, selectedText.get(i)));
                }
            }
        } else {
            fieldId_value.append(Utils.GetkeyBasedOnDomValueWithOption(activity, dom_name, selected));
        }
        return fieldId_value;
    }


    /**
     * This is the reverse of GetMultiSelectKeyBasedOnValue. It turns comma-separated keys into
     * their display values in the same order. Null input or the literal string "null" becomes
     * empty, which still makes one lookup for "".
     */
    public static StringBuilder GetMultiSelectValueBasedOnKey(Context activity, String dom_name,
                                                              String fieldId_value, String function){
        if (fieldId_value == null || fieldId_value.equals("null")) {
            fieldId_value = "";
        }
        if (dom_name == null || dom_name.equals("null")) {
            dom_name = "";
        }
        if(dom_name.isEmpty() && !function.isEmpty()){
            dom_name = GetFunctionToOptionName(function);
        }
        //fetch multi select value based on key
        List<String> selectedText = new ArrayList<String>(Arrays.asList(fieldId_value.split(",")));
        StringBuilder TextFieldValue = new StringBuilder();
        if (!selectedText.isEmpty()) {
            int size = selectedText.size();
            for (int i = 0; i < selectedText.size(); i++) {
                String Source_value = selectedText.get(i);
                if (i == 0) {
                    TextFieldValue.append(Utils.GetValueBasedOnDomKeyWithOption
                            (activity, dom_name, Source_value));
                } else {
                    TextFieldValue.append(",").append(Utils.GetValueBasedOnDomKeyWithOption
                            (activity, dom_name, Source_value));
                }
            }
        }

        return TextFieldValue;
    }

    /**
     * Builds one display string per address entry, each ending in a newline, so a list of n
     * entries gives n strings in the same order. The loop variable is unused, and only the index j
     * is passed on.
     */
    public static ArrayList<String> GetAddressMultiFieldDataOnSingleArrayList(Activity activity, ArrayList<HashMap<String, Object>> arrayList_multi_fields){
        ArrayList<String> arrayList = new ArrayList<>();
        int j=0;

        for (HashMap<String, Object> oItem : arrayList_multi_fields) {
            String type = "type";
            String value= GetAddress_Combo(activity, arrayList_multi_fields, j, type);
            arrayList.add(value + "\n");
            j++;
        }
        return arrayList;
    }

    /**
     * Maps each raw phone number or email to its display form, masked when masking is configured.
     * Any action name other than "EMAIL", including null, uses phone masking. Duplicate items
     * collapse to one entry. LinkedHashMap keeps the input order for display.
     */
    public static LinkedHashMap<String,String> GetHashMapFromStringArray(Context context, String[] listItems, String action_name){
        String maskingType="";
        if (action_name != null && !action_name.isEmpty() && action_name.equals("EMAIL")) {
            maskingType="MASK_EMAIL_ADDRESS";
        } else {
            maskingType="MASK_PHONE_NUMBER";
        }

        LinkedHashMap<String, String> finalMap_data = new LinkedHashMap<>();

        for (String cell : listItems) {
            try {
                // The length passed is that of the trimmed value, but the key and the value being
                // masked stay untrimmed. Keys keep any surrounding spaces.
                finalMap_data.put(cell, Utils.ApplyMaskingIfConfigured(context, cell.trim().length(), cell, maskingType));
            } catch (Exception e) {
                e.printStackTrace();

                // Fallback: keep the unmasked value if masking fails
                finalMap_data.put(cell, cell);
            }
        }

        return finalMap_data;
    }


    /**
     * Makes a ListView as tall as all of its rows so it can sit inside a scrolling parent without
     * its own scrolling. It does nothing when no adapter is set.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // An UNSPECIFIED spec lets each row report its natural height rather than one limited by
        // the list.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView so the adapter can reuse it
            // while measuring. Only the first row gets layout params, and reused views keep them.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between rows only, so there are count-1 of them. For example, 3 rows of
        // 40px with 1px dividers give 120 + 2 = 122. With an empty adapter, count-1 is -1, so the
        // height becomes minus one divider height.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


    /**
     * Returns one column of the layout field definition matched by WhichKeyForDatabase =
     * KeyForDatabase. The result is "" when nothing matches, and the string "null" when the row
     * lacks that column, because String.valueOf turns a null value into "null".
     */
    public static String GetModuleNameBasedOnField (Activity activity, String module_name, String KeyForDatabase,
                                                    String WhichKeyForDatabase, String GetFieldName){
        db = DBDynamicForm.getInstance(activity);
        HashMap<String, Object> data_dashboard = db.getLayoutFieldDefForSpecificField(module_name, KeyForDatabase,
                WhichKeyForDatabase);
        String display_label = "";
        if(data_dashboard.size() > 0) {
            display_label = String.valueOf(data_dashboard.get(GetFieldName));
        }
        return display_label;
    }


    /**
     * Sets the icon glyph and caption of a swipe action from its localized action name. An
     * unmatched name leaves the layout unchanged. action_name must not be null, or equals throws.
     */
    public static void setTextOnListSwipeActionIcon(Context context, LinearLayout mainLayout, String action_name) {
        if(context == null || mainLayout == null){
            return;
        }
        IconicsTextView txtIcon = (IconicsTextView) mainLayout.findViewById(R.id.iconic_txt);
        TextView txt = (TextView) mainLayout.findViewById(R.id.txt);

        if(action_name.equals(context.getResources().getString(R.string.edit))){
            txtIcon.setText(context.getString(R.string.faw_pencil));
            txt.setText(context.getString(R.string.edit));
        }else if(action_name.equals(context.getResources().getString(R.string.pdf))){
            txtIcon.setText(context.getString(R.string.faw_download));
            txt.setText(context.getString(R.string.pdf));
        }else if(action_name.equals(context.getResources().getString(R.string.call))){
            txtIcon.setText(context.getString(R.string.cmd_phone));
            txt.setText(context.getString(R.string.call));
            // Call, SMS and WhatsApp actions are hidden, not removed, when configuration asks for
            // it, so the layout keeps its position in the list.
            if (UniversalSingletons.Companion.isCallWhatsappSMSIconHide(context)) {
                txtIcon.setVisibility(View.GONE);
                txt.setVisibility(View.GONE);
            }
        }else if(action_name.equals(context.getResources().getString(R.string.sms))){
            txtIcon.setText(context.getString(R.string.cmd_message_text));
            txt.setText(context.getString(R.string.sms));
            if (UniversalSingletons.Companion.isCallWhatsappSMSIconHide(context)) {
                txtIcon.setVisibility(View.GONE);
                txt.setVisibility(View.GONE);
            }
        }else if(action_name.equals(context.getResources().getString(R.string.whatsApp))){
            txtIcon.setText(context.getString(R.string.faw_whatsapp));
            txt.setText(context.getString(R.string.whatsApp));
            if (UniversalSingletons.Companion.isCallWhatsappSMSIconHide(context)) {
                txtIcon.setVisibility(View.GONE);
                txt.setVisibility(View.GONE);
            }
        }else if(action_name.equals(context.getResources().getString(R.string.PlayRecording))){
            txtIcon.setText(context.getString(R.string.faw_play_circle));
            txt.setText(context.getString(R.string.PlayRecording));
        }else if(action_name.equals(context.getResources().getString(R.string.remove))){
            txtIcon.setText(context.getString(R.string.faw_minus_circle));
            txt.setText(context.getString(R.string.remove));
        }else if(action_name.equals(context.getResources().getString(R.string.email))){
            txtIcon.setText(context.getString(R.string.cmd_email));
            txt.setText(context.getString(R.string.email));
        }else if(action_name.equals(context.getResources().getString(R.string.map))){
            txtIcon.setText(context.getString(R.string.faw_map_o));
            txt.setText(context.getString(R.string.map));
        }else if(action_name.equals(context.getResources().getString(R.string.share))){
            txtIcon.setText(context.getString(R.string.cmd_share_variant));
            txt.setText(context.getString(R.string.share));
        }else if(action_name.equals(context.getResources().getString(R.string.delete))){
            txtIcon.setText(context.getString(R.string.cmd_delete));
            txt.setText(context.getString(R.string.delete));
        }else if(action_name.equals(context.getResources().getString(R.string.remove_relationship))){
            txtIcon.setText(context.getString(R.string.cmd_link_off));
            txt.setText(context.getString(R.string.remove));
        }else if(action_name.equals(context.getResources().getString(R.string.faw_user_times))){
            txtIcon.setText(context.getString(R.string.faw_user_times));
            txt.setText(context.getString(R.string.clockIn));
        }else if(action_name.equals(context.getResources().getString(R.string.faw_reply))){
            txtIcon.setText(context.getString(R.string.cmd_reply));
            txt.setText(context.getString(R.string.reply));
        }else if(action_name.equals(context.getResources().getString(R.string.faw_reply_all))){
            txtIcon.setText(context.getString(R.string.cmd_reply_all));
            txt.setText(context.getString(R.string.reply_all));
        }else if(action_name.equals(context.getResources().getString(R.string.cmd_forward))){
            txtIcon.setText(context.getString(R.string.cmd_forward));
            txt.setText(context.getString(R.string.forward));
        }
    }

    /**
     * Gathers every phone number or email of the record and its related records into one chooser
     * dialog, then starts the chosen action. actionName must be "Call", "SMS", "WhatsApp" or
     * "EMAIL". "VISIBLE_COUNT" only changes the title and the empty-list message, and collects no
     * entries.
     */
    private static void openPhoneDialogNew(final Activity activity,
                                           ArrayList<LinkedHashMap> relationshipListItem,
                                           final String actionName, final String Module_name,
                                           final String record_id, LinkedHashMap mapData_ofRecord){
        db = DBDynamicForm.getInstance(activity);

        ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();

        // The record's own numbers or emails are listed first, labelled with its singular module
        // name. moduleName_action is used later to find the module for the SMS template.
        if(!mapData_ofRecord.isEmpty()){
            String currentModuleName = db.getModuleName(Module_name, "module_name", "module_singular");
            String multifield="";
            if(actionName.equals("Call") || actionName.equals("SMS") || actionName.equals("WhatsApp")){
                multifield = getFieldValue1(mapData_ofRecord, "phone_json");
                if (!multifield.isEmpty()) {
                    ArrayList<HashMap<String, Object>> arrayList_phone_numbers = Get_MappingData_For_MultiField_String_To_ArrayMap(multifield, "", activity,"");
                    if (!arrayList_phone_numbers.isEmpty()) {
                        // insert module name in map data set
                        for(int i=0; i< arrayList_phone_numbers.size();i++){
                            HashMap<String, Object> data = arrayList_phone_numbers.get(i);
                            data.put("name", currentModuleName);
                            data.put("moduleName_action", currentModuleName);
                        }
                        listItems.addAll(arrayList_phone_numbers);
                    }
                }

            }else if(actionName.equals("EMAIL")){
                multifield = getFieldValue1(mapData_ofRecord, "email_json");
                if(!multifield.isEmpty()) {
                    ArrayList<HashMap<String, Object>> arrayList_email_addresses = Get_MappingData_For_MultiField_String_To_ArrayMap(multifield, "", activity,"");
                    if(!arrayList_email_addresses.isEmpty()) {
                        // insert module name in map data set
                        for(int i=0; i< arrayList_email_addresses.size();i++){
                            HashMap<String, Object> data = arrayList_email_addresses.get(i);
                            data.put("name", currentModuleName);
                            data.put("moduleName_action", currentModuleName);
                        }
                        listItems.addAll(arrayList_email_addresses);
                    }
                }
            }
        }

        String related_field_moduleName = "";
        //relationship
        for (int z = 0; z < relationshipListItem.size(); z++) {
            HashMap<String, Object> rowResponse = relationshipListItem.get(z);
            related_field_moduleName = String.valueOf(rowResponse.get("module_name"));
            final String relationship_key = String.valueOf(rowResponse.get("table_name"));

            if (rowResponse.containsKey("records")) {
                ArrayList<HashMap<String, Object>> arrayList = (ArrayList<HashMap<String, Object>>) rowResponse.get("records");
                if (arrayList != null) {
                    for (int j = 0; j < arrayList.size(); j++) {
                        HashMap<String, Object> dataset = arrayList.get(j);
                        switch (actionName) {
                            case "EMAIL":
                                String email_addresses_json = (String) dataset.get("email_json");
                                String moduleField_label = GetModuleNameBasedOnField(activity, Module_name, relationship_key, "table_name", "display_label");
                                String concatData = "";
                                // Related rows are labelled "name - (label)". The field's display
                                // label is preferred over the related module name, with the bare
                                // name as a last resort.
                                if (!moduleField_label.isEmpty()) {
                                    // label the record with the field's display label
                                    concatData = dataset.get("name") + " - (" + moduleField_label + ")";
                                } else if (!related_field_moduleName.isEmpty()) {
                                    concatData = dataset.get("name") + " - (" + related_field_moduleName + ")";
                                } else {
                                    concatData = (String) dataset.get("name");
                                }

                                ArrayList<HashMap<String, Object>> arrayList_multifield = Get_MappingData_For_MultiField_String_To_ArrayMap(email_addresses_json, concatData, activity, related_field_moduleName);
                                listItems.addAll(arrayList_multifield);
                                break;
                            case "SMS":
                            case "Call":
                            case "WhatsApp":
                                String phone_numbers_json = (String) dataset.get("phone_json");
                                String moduleField_label_phone = GetModuleNameBasedOnField(activity, Module_name, relationship_key, "table_name", "display_label");
                                String concatData_phone = "";
                                if (!moduleField_label_phone.isEmpty()) {
                                    // label the record with the field's display label
                                    concatData_phone = dataset.get("name") + " - (" + moduleField_label_phone + ")";
                                } else if (!related_field_moduleName.isEmpty()) {
                                    concatData_phone = dataset.get("name") + " - (" + related_field_moduleName + ")";
                                } else {
                                    concatData_phone = (String) dataset.get("name");
                                }

                                ArrayList<HashMap<String, Object>> arrayList_phones = Get_MappingData_For_MultiField_String_To_ArrayMap(phone_numbers_json, concatData_phone, activity, related_field_moduleName);
                                listItems.addAll(arrayList_phones);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }


        //show dialog
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View formElementsView = inflater.inflate(R.layout.opportunity_call, null);
        ListView listview = (ListView) formElementsView.findViewById(R.id.number_list);
        if (listItems.size() > 0) {
            // The dialog shows the masked value, so the raw number or address stays only in the
            // row map for the click handler.
            String firstParam = "masked_phone";
            if (actionName.equals("EMAIL")) {
                firstParam = "masked_email";
            }
            SimpleAdapter adapter = new SimpleAdapter(activity,
                    listItems,
                    R.layout.spinner_rows,
                    new String[]{firstParam, "name"},
                    new int[]{R.id.titleView, R.id.subtitleView});

            listview.setAdapter(adapter);
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);


            switch (actionName) {
                case "SMS":
                    alert.setCustomTitle(Utils.getAlertHeaderView("Choose number to SMS", activity));
                    break;
                case "Call":
                    alert.setCustomTitle(Utils.getAlertHeaderView("Choose number to Call", activity));
                    break;
                case "EMAIL":
                    alert.setCustomTitle(Utils.getAlertHeaderView("Choose Email", activity));
                    break;
                case "VISIBLE_COUNT":
                    alert.setCustomTitle(Utils.getAlertHeaderView("Recipients", activity));
                    break;
                case "WhatsApp":
                    alert.setCustomTitle(Utils.getAlertHeaderView("Choose number to WhatsApp Message", activity));
                    break;
                default:
                    break;
            }


            alert.setIcon(R.mipmap.ic_launcher);
            alert.setView(formElementsView);
            alert.setNegativeButton("Cancel",
                    (dialog, w) -> dialog.dismiss());

            final String finalRelated_field_module = related_field_moduleName;
            listview.setOnItemClickListener((parent, v, position, id) -> {
                // listItems is never null here, so this check always passes. The position indexes
                // the same list the adapter is showing.
                if (listItems != null) {
                    String user_chosen_module = "";
                    if (listItems.get(position).containsKey("moduleName_action")) {
                        String moduleName_action = String.valueOf(listItems.get(position).get("moduleName_action"));
                        // Only the record's own rows carry moduleName_action. For related rows,
                        // user_chosen_module stays "", so SMS templates are looked up with an
                        // empty module name.
                        user_chosen_module = db.getModuleName(moduleName_action, "module_singular", "module_name");
                    }

                    switch (actionName) {
                        case "SMS":
                        case "WhatsApp":
                            String phone_number = String.valueOf(listItems.get(position).get("phone_number"));
                            String whichModule = user_chosen_module;
                            // record_name and description are static fields that start as empty
                            // strings and are never updated here. Unless other code sets them, the
                            // template lookup always gets empty strings for both.
                            getSMSTemplate(activity, whichModule, record_id, phone_number, actionName, record_name, description);
                            break;
                        case "Call":
                            // Both the masked and the raw number are passed on, so dialing can use
                            // the real number while any display uses the masked one.
                            String maskedPhone = String.valueOf(listItems.get(position).get("masked_phone"));
                            String phone_Number = String.valueOf(listItems.get(position).get("phone_number"));

                            String ParentModuleName = finalRelated_field_module;
                            String RecordId = record_id;
                            ClickToDialPhone(activity, maskedPhone, phone_Number, ParentModuleName, RecordId);

                            break;

                        case "EMAIL":
                            String email_address = String.valueOf(listItems.get(position).get("email_address"));

                            // myPreference is a static field that no method here assigns. It must
                            // be set before an email row is tapped, or this line throws
                            // NullPointerException.
                            if (myPreference.getBooleanData("ISEMPTY")){
                                Intent composeMessageIntent = new Intent(activity, EmailComposeActivity.class);
                                composeMessageIntent.putExtra("to_email", email_address);
                                composeMessageIntent.putExtra("parent_id", record_id);
                                composeMessageIntent.putExtra("module_name", Module_name);
                                composeMessageIntent.putExtra("field_text", String.valueOf(listItems.get(position).get("name")));
                                composeMessageIntent.putExtra("Type", "CREATE_RECORD");
                                activity.startActivity(composeMessageIntent);

                            }
                            else{
                                IntentActions.Companion.sendMailUsingGmailAPP(activity, email_address, "",
                                        "","","");
                            }

                            break;
                        default:
                            break;
                    }
                }
            });
            alert.show();
        } else {
            switch (actionName) {
                case "EMAIL":
                    ToastMsgCustom.ShowWarningMsg(activity, activity.getString(R.string.email_address_not_available));
                    break;
                case "VISIBLE_COUNT":
                    ToastMsgCustom.ShowWarningMsg(activity, activity.getString(R.string.recipient_not_available));
                    break;
                default:
                    ToastMsgCustom.ShowWarningMsg(activity, activity.getString(R.string.phone_number_not_available));
                    break;
            }
        }
    }

    /**
     * Runs one quick action for a record row. First it derives the fallback Mobile and record_name
     * from the module's own fields, then it dispatches on ActionName. Numbers from GetPhoneData or
     * GetEmailData take priority. Mobile is used only when that map is empty.
     */
    public static void QuickAction_Subpanel_List(final Activity activity, String module_name, HashMap<String, String> ModuleArrayList, final String ActionName) {
        myPreference = MySharedPreference.getInstance(activity);
        db = DBDynamicForm.getInstance(activity);
        url = myPreference.getData("LOGIN_URL");
        // Mobile is cleared here so a number from an earlier row cannot leak into this one.
        // description is not cleared, so for non-WhatsApp modules it keeps the value from the last
        // WhatsApp row.
        Mobile = "";
        id = ModuleArrayList.getOrDefault("id", "");
        record_name = ModuleArrayList.getOrDefault("name", "");

        switch (module_name) {
            case "Message":
            case "Call":
                String direction = ModuleArrayList.getOrDefault("direction", "");
                String callerInfo = ModuleArrayList.getOrDefault("enjay_call_caller_info", "");
                String parentName = ModuleArrayList.getOrDefault("parent_name", "");
                // An inbound call or message came from source_number and an outbound one went to
                // destination_number, so the other party's number depends on direction.
                if (direction.equals("Inbound")) {
                    Mobile = ModuleArrayList.getOrDefault("source_number", "");
                } else {
                    Mobile = ModuleArrayList.getOrDefault("destination_number", "");
                }
                // The caller info captured on the call wins. The linked parent's name is the
                // fallback.
                if (callerInfo.isEmpty()) {
                    record_name = parentName;
                } else {
                    record_name = callerInfo;
                }
                break;
            case "RefreshMart":
            case "Lead":
            case "Bulk":
            case "B2c":
                // Person-style modules join first and last name. Missing parts become empty, so a
                // record with only a last name yields " Smith" with a leading space.
                record_name = ModuleArrayList.getOrDefault("first_name", "") + " " + ModuleArrayList.getOrDefault("last_name", "");
                break;
            case "Whatsapp":
                Mobile = ModuleArrayList.getOrDefault("whatsapp_number", "");
                description = ModuleArrayList.getOrDefault("description", "");
                break;
            // Reached for any module not listed above, including an empty name.
            default:
                // No module given: fall back to the record's child module
                if (module_name == null || module_name.equals("")) {
                    module_name = ModuleArrayList.getOrDefault("child_module_name", "");
                    if (module_name != null) {
                        switch (module_name) {
                            case "ENJAY_WhatsApp":
                            case "Whatsapp":
                                Mobile = ModuleArrayList.getOrDefault("whatsapp_number", "");
                                description = ModuleArrayList.getOrDefault("description", "");
                                break;
                        }
                    }
                }
                break;
        }
        // A final copy is needed because the dialog lambdas below cannot capture the reassigned
        // parameter.
        final String moduleName = module_name;

        switch (ActionName) {
            case "Call":
                // The map's values are the labels shown to the user. GetKeyBasedOnDomValue maps a
                // picked label back to its key, which is passed on as the original number.
                LinkedHashMap<String, String> mapCall = GetPhoneData(activity, null, ActionName, ModuleArrayList);
                Collection collectionCall = mapCall.values();
                ArrayList<String> listCall = new ArrayList<>(collectionCall);

                // Exactly one number dials at once. Several numbers open a picker. None falls back
                // to Mobile, and if that is also empty a warning is shown.
                if (listCall.size() == 1) {
                    String PhoneNumberKey = listCall.get(0);
                    String OriginalNumber = Utils.GetKeyBasedOnDomValue(listCall.get(0), mapCall);
                    ClickToDialPhone(activity, PhoneNumberKey, OriginalNumber, moduleName, id);
                } else if (listCall.size() > 1) {
                    AlertDialog.Builder builderInner = new AlertDialog.Builder(activity);
                    builderInner.setTitle("Pick a Number");
                    builderInner.setCustomTitle(Utils.getAlertHeaderView("Pick a Number", activity));
                    // toArray with a zero-length CharSequence array lets setItems take the String
                    // labels directly. which is the index into listCall, which keeps the map's
                    // insertion order.
                    builderInner.setItems(listCall.toArray(new CharSequence[0]), (dialog, which) -> {
                        String PhoneNumberKey = listCall.get(which);
                        String OriginalNumber = GetKeyBasedOnDomValue(PhoneNumberKey, mapCall);
                        ClickToDialPhone(activity, PhoneNumberKey, OriginalNumber, moduleName, id);
                    });
                    builderInner.show();
                } else if (!Mobile.isEmpty()) {
                    // Mobile serves as both the displayed number and the original number because
                    // it did not come from the map.
                    ClickToDialPhone(activity, Mobile, Mobile, moduleName, id);
                } else {
                    ToastMsgCustom.ShowWarningMsg(activity, activity.getString(R.string.phone_number_not_available));
                }
                break;

            case "WhatsApp":
                // Same one, many or none flow as Call. The number, record_name and description go
                // to the WhatsApp compose screen through getSMSTemplate.
                LinkedHashMap<String, String> mapWhatsApp = GetPhoneData(activity, null, ActionName, ModuleArrayList);
                Collection collectionWhatsApp = mapWhatsApp.values();
                ArrayList<String> listWhatsApp = new ArrayList<>(collectionWhatsApp);
                if (listWhatsApp.size() == 1) {
                    String OriginalNumber = Utils.GetKeyBasedOnDomValue(listWhatsApp.get(0), mapWhatsApp);
                    getSMSTemplate(activity, moduleName, id, OriginalNumber, ActionName, record_name, description);
                } else if (listWhatsApp.size() > 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Pick a Number");
                    builder.setCustomTitle(Utils.getAlertHeaderView("Pick a Number", activity));
                    builder.setItems(listWhatsApp.toArray(new CharSequence[0]), (dialog, which) -> {
                        String MobileNumber = listWhatsApp.get(which);
                        String OriginalNumber = GetKeyBasedOnDomValue(MobileNumber, mapWhatsApp);
                        getSMSTemplate(activity, moduleName, id, OriginalNumber, ActionName, record_name, description);
                    });
                    builder.show();
                } else if (!Mobile.isEmpty()) {
                    getSMSTemplate(activity, moduleName, id, Mobile, ActionName, record_name, description);
                } else {
                    ToastMsgCustom.ShowWarningMsg(activity, activity.getString(R.string.phone_number_not_available));
                }
                break;

            case "SMS":
                // Same flow as WhatsApp. getSMSTemplate opens the SMS screen only because
                // ActionName is exactly "SMS".
                LinkedHashMap<String, String> mapSms = GetPhoneData(activity, null, ActionName, ModuleArrayList);
                Collection collectionSms = mapSms.values();
                ArrayList<String> listSms = new ArrayList<>(collectionSms);

                if (listSms.size() == 1) {
                    String OriginalNumber = Utils.GetKeyBasedOnDomValue(listSms.get(0), mapSms);
                    getSMSTemplate(activity, moduleName, id, OriginalNumber, ActionName, record_name, description);
                } else if (listSms.size() > 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Pick a Number");
                    builder.setCustomTitle(Utils.getAlertHeaderView("Pick a Number", activity));
                    builder.setItems(listSms.toArray(new CharSequence[0]), (dialog, which) -> {
                        String MobileNumber = listSms.get(which);
                        String OriginalNumber = GetKeyBasedOnDomValue(MobileNumber, mapSms);
                        getSMSTemplate(activity, moduleName, id, OriginalNumber, ActionName, record_name, description);
                    });
                    builder.show();
                } else if (!Mobile.isEmpty()) {
                    getSMSTemplate(activity, moduleName, id, Mobile, ActionName, record_name, description);
                } else {
                    ToastMsgCustom.ShowWarningMsg(activity, activity.getString(R.string.phone_number_not_available));
                }
                break;

            case "EMAIL":
                // Email has no Mobile-style fallback. An empty map always ends in the warning
                // toast.
                LinkedHashMap<String, String> mapEmail = GetEmailData(activity, null, ActionName, ModuleArrayList);
                Collection collectionEMAIL = mapEmail.values();
                ArrayList<String> listEmail = new ArrayList<>(collectionEMAIL);
                if (listEmail.size() == 1) {
                    String email = Utils.GetKeyBasedOnDomValue(listEmail.get(0), mapEmail);

                    // The "ISEMPTY" preference chooses between the in-app composer and an external
                    // mail app.
                    if(myPreference.getBooleanData("ISEMPTY")) {
                        Intent intent = new Intent(activity, EmailComposeActivity.class);
                        intent.putExtra("to_email", email);
                        intent.putExtra("module_name", moduleName);
                        intent.putExtra("parent_id", id);
                        intent.putExtra("field_text", record_name);
                        intent.putExtra("Type", "CREATE_RECORD");
                        activity.startActivity(intent);
                    } else {
                        IntentActions.Companion.sendMailUsingGmailAPP(activity, Email, "", "", "", "");
                    }
                } else if (listEmail.size() > 1) {
                    // With several addresses the picker returns the chosen value, and it always
                    // opens the in-app composer without checking "ISEMPTY".
                    SelectEmailPOP(activity, listEmail, mapEmail, data -> {
                        Intent intent = new Intent(activity, EmailComposeActivity.class);
                        intent.putExtra("to_email", data);
                        intent.putExtra("module_name", moduleName);
                        intent.putExtra("parent_id", id);
                        intent.putExtra("field_text", record_name);
                        intent.putExtra("Type", "CREATE_RECORD");
                        intent.putExtra("Type", "CREATE_RECORD");
                        activity.startActivity(intent);
                    });
                } else {
                    ToastMsgCustom.ShowWarningMsg(activity, activity.getString(R.string.email_address_not_available));
                }
                break;
            case "EDIT":
                // Quotations open their own editor. Line items are edited in place through a
                // price/quantity dialog. Every other module uses the generic dynamic form in edit
                // mode.
                switch (moduleName) {
                    case "Quotation":
                        Intent intent1 = new Intent(activity, QuotationMainActivity.class);
                        intent1.putExtra("record_id", id);
                        intent1.putExtra("module_name", moduleName);
                        intent1.putExtra("CREATE_TYPE", "EDIT_RECORD");
                        activity.startActivity(intent1);
                        break;
                    case "QuotationLineItem":
                        // The progress dialog is shown only while the activity is alive, because
                        // showing a window on a destroyed activity throws. Cancel dismisses it,
                        // and so does either server callback.
                        if (!activity.isDestroyed()) {
                            AlertDialogCustom.showProgressDialog(activity, activity.getString(R.string.please_wait));
                        }
                        String Price = ModuleArrayList.getOrDefault("price", "");
                        String Quantity = ModuleArrayList.getOrDefault("quantity", "");

                        LayoutInflater layoutInflater = LayoutInflater.from(activity);
                        View promptView = layoutInflater.inflate(R.layout.quotationlineitem_price_quantity, null);
                        TextInputLayout edt_Price = promptView.findViewById(R.id.edt_Price);
                        TextInputLayout edt_Quantity = promptView.findViewById(R.id.edt_Quantity);
                        TextView header_txt = promptView.findViewById(R.id.header_txt);

                        edt_Price.getEditText().setText(Price);
                        edt_Quantity.getEditText().setText(Quantity);
                        header_txt.setText(FromHtml.getHtmlBoldUnderLine(activity.getResources().getString(R.string.ProductMaster_qoutationlineItem) + " " + record_name, false, false));

                        AlertDialog.Builder alertdialog = new AlertDialog.Builder(activity);
                        alertdialog.setTitle("Product Details");
                        alertdialog.setIcon(R.mipmap.ic_launcher);
                        alertdialog.setView(promptView);
                        // Not cancelable, so the progress dialog underneath is always cleared
                        // through Cancel or Save and is never left behind by a back press.
                        alertdialog.setCancelable(false);
                        alertdialog.setNegativeButton(R.string.cancel, (dialog, id1) -> {
                            AlertDialogCustom.dismissDialog(activity);
                            dialog.dismiss();
                        });
                        alertdialog.setPositiveButton("SAVE", (dialog, id1) -> {
                            HashMap<String, Object> name_value_list = new HashMap<>();

                            String get_Price = edt_Price.getEditText().getText().toString();
                            // An empty price is saved as 0 and an empty quantity is treated as 1.
                            // For example, price "250" with an empty quantity gives a total of
                            // 250.00.
                            if (get_Price.isEmpty() || get_Price.equals("")) {
                                get_Price = "0";
                            }
                            String get_Quantity = edt_Quantity.getEditText().getText().toString();
                            if (get_Quantity.isEmpty() || get_Quantity.equals("")) {
                                get_Quantity = "1";
                            }
                            name_value_list.put("price", get_Price);
                            name_value_list.put("quantity", edt_Quantity.getEditText().getText().toString());
                            // Total is price times quantity. For example, 12.5 × 3 gives 37.5, so
                            // "total" is "37.50", formatted to two decimals, and "sub_total" is
                            // "37.5", unformatted. Non-numeric text throws NumberFormatException
                            // here.
                            double Total = Double.parseDouble(get_Price.toString()) * Double.parseDouble(get_Quantity.toString());
                            name_value_list.put("total", String.format("%.2f", Total));
                            name_value_list.put("sub_total", String.valueOf(Total));
                            // "setentry-update" with this record id updates the existing line item
                            // and does not create a new one.
                            new SetEntry().getInstance(activity).setEntry(activity, "setentry-update", id, "", "QuotationLineItem", name_value_list, new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
                                @Override
                                public void onError(String message) {
                                    // The listener may be called off the main thread, so the UI
                                    // work is posted to the UI thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialogCustom.dismissDialog(activity);
                                            com.valneza.telecaller.kotlinRoom.APIErrorHandling.Companion.displayHttpErrorHandling(activity, message);
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(String response) {
                                    activity.runOnUiThread(() -> {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            // This compares against Integer 200, so a status sent
                                            // as the string "200" does not match, and then nothing
                                            // happens beyond what the catch covers.
                                            if (jsonObject.get("status").equals(200)) {
                                                // A 200 response can still carry error_message. The
                                                // "Is_QuotationLineItem" flag records whether the
                                                // save really succeeded, so other screens can read
                                                // it.
                                                if (jsonObject.has("error_message")) {
                                                    String error_msg = jsonObject.getString("error_message");
                                                    AlertDialogCustom.dismissDialog(activity);
                                                    myPreference.saveBooleanData("Is_QuotationLineItem", false);
                                                    ToastMsgCustom.ShowWarningMsg(activity, error_msg);
                                                } else {
                                                    myPreference.saveBooleanData("Is_QuotationLineItem", true);
                                                    ToastMsgCustom.ShowSuccessMsg(activity, R.string.create_success);
                                                    AlertDialogCustom.dismissDialog(activity);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            AlertDialogCustom.dismissDialog(activity);
                                        }
                                    });
                                }
                            });
                        });
                        AlertDialog alert = alertdialog.create();
                        alert.show();
                        break;
                    default:
                        Intent intent = new Intent(activity, DynamicCreateActivity.class);
                        intent.putExtra("record_id", id);
                        intent.putExtra("module_name", moduleName);
                        // The Note form needs its parent. When parent_type is empty,
                        // parent_type_intent is used instead, and the value is recased to a
                        // capitalised module name, for example "LEADS" becomes "Leads".
                        if (moduleName.equals("Note")) {
                            String Parent_type_value = ModuleArrayList.getOrDefault("parent_type", "");
                            String Parent_id_value = ModuleArrayList.getOrDefault("parent_id", "");

                            if (Parent_type_value != null) {
                                if (Parent_type_value.equals("")) {
                                    Parent_type_value = ModuleArrayList.getOrDefault("parent_type_intent", "");
                                }
                            }
                            String formattedString = Parent_type_value.substring(0, 1).toUpperCase() + Parent_type_value.substring(1).toLowerCase();
                            intent.putExtra("Note_parent_id", Parent_id_value);
                            intent.putExtra("Note_parent_module", formattedString);
                        }
                        intent.putExtra("CREATE_TYPE", "EDIT_RECORD");
                        activity.startActivity(intent);
                        break;
                }
                break;
        }
    }
    /**
     * Returns the value as a string, or "" when the key is absent. A key that is present with a
     * null value gives "null".
     */
    private static String getFieldValue1(LinkedHashMap getNameValueList, String field_name) {
        if (getNameValueList.containsKey(field_name)) {
            return String.valueOf(getNameValueList.get(field_name));
        }
        return "";
    }

    /**
     * Registers the single listener that receives WhatsApp status results. Passing null stops the
     * callbacks.
     */
    public static void GetWhatsappMsgStatus(WhatsappMsgSentStatus Status) {
        msgSentStatus = Status;
    }
    /**
     * Sets the WhatsApp record's status and assigns it to the logged-in user. It reports the
     * server's stored status to msgSentStatus only when the response has status 200 and no
     * error_message.
     */
    public static void UpdateWhatsAppSentStatus(Context activity, String WhatsappID, String Status) {
        myPreference = MySharedPreference.getInstance(activity);
        url = myPreference.getData("LOGIN_URL");
        SetEntry setEntry = new SetEntry().getInstance(activity);
        name_value_list = new HashMap<>();
        name_value_list.put("status", Status);
        name_value_list.put("assigned_user_id", myPreference.getData("LOGIN_USER_ID"));
        setEntry.setEntry(activity, "setentry-update", WhatsappID, "", "Whatsapp", name_value_list, new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                // Error handling is posted to the main looper because this method only takes a
                // Context, not an Activity with runOnUiThread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        com.valneza.telecaller.kotlinRoom.APIErrorHandling.Companion.displayHttpErrorHandling(activity, message);
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    // An empty body or the literal "null" is treated as an empty response before
                    // any JSON parsing.
                    if (response.isEmpty() || response.equals("null")) {
                        AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.empty_response), "MESSAGE_WARNING_TYPE");
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.get("status").equals(200)) {
                                if (jsonObject.has("error_message")) {
                                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");

                                } else {
                                    if (msgSentStatus != null) {
                                        try {
                                            JSONObject jsObj;
                                            // Any exception while reading entry_list is caught
                                            // here, so a missing or malformed entry_list never
                                            // reaches the listener. A missing "status" inside it
                                            // is reported as "".
                                            if (jsonObject.length() > 0) {
                                                jsObj = jsonObject.getJSONObject("entry_list");
                                                String WhatsappSent_Status = "";
                                                if (jsObj.has("status")) {
                                                    WhatsappSent_Status = jsObj.getString("status");
                                                }
                                                msgSentStatus.OnMsgSentStatus(WhatsappSent_Status);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                ToastMsgCustom.ShowErrorMsg(activity, R.string.create_failed);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * "SMS" opens the SMS composer. Any other type opens the WhatsApp composer, which also
     * receives record_name and description. For SMS those two arguments are ignored.
     */
    public static void getSMSTemplate(Activity activity, String module_name, String record_id, String phone_number, String type, String record_name, String description) {
        if (type.equals("SMS")) {
            Intent intent = new Intent(activity, SMSComposeActivity.class);
            intent.putExtra("number", phone_number);
            intent.putExtra("module_name", module_name);
            intent.putExtra("record_id", record_id);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, WhatsAppComposeActivity.class);
            intent.putExtra("From", "activity");
            intent.putExtra("mobile_number", phone_number);
            intent.putExtra("module_name", module_name);
            intent.putExtra("record_id", record_id);
            intent.putExtra("record_name", record_name);
            intent.putExtra("whatsappDescription", description);
            activity.startActivity(intent);
        }
    }

    /**
     * Only a value that parses to 1 is true. Null, empty or "null" count as 0, and so false. Other
     * non-numeric text throws NumberFormatException.
     */
    public static Boolean IntToBoolean(String primary) {
        primary = (primary == null || primary.isEmpty() || primary.equals("null")) ? "0" : primary;
        int value = Integer.parseInt(primary);
        return value == 1;
    }

    /**
     * Asks for confirmation before deleting. volleyResponseListener1 is called with true only
     * after a 200 response without error_message. Failures show a dialog and never call it.
     */
    public static void deleteRecord(Context activity, String record_id, final String module_name, final Utility.VolleyResponseListener1 volleyResponseListener1) {
        myPreference = MySharedPreference.getInstance(activity);
        url = myPreference.getData("LOGIN_URL");
        DeleteRecord deleteRecord = new DeleteRecord().getInstance(activity);
        AlertDialogCustom.showQuestionDialog(activity, activity.getString(R.string.yes), activity.getString(R.string.no), "Are you sure you want to delete ? ", "", new AlertDialogCustom.AlertDialogClickListener() {
            @Override
            public void positiveClickListener() {
                // The progress dialog is shown only after the user confirms, and every response
                // path dismisses it.
                AlertDialogCustom.showProgressDialog(activity, "Please wait ...", false);
                deleteRecord.deleteRecord(activity, module_name, record_id, new DeleteRecord.VolleyResponseListener() {
                    @Override
                    public void onError(String message) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            AlertDialogCustom.dismissDialog(activity);
                            com.valneza.telecaller.kotlinRoom.APIErrorHandling.Companion.displayHttpErrorHandling(activity, message);
                        });
                    }

                    @Override
                    public void onResponse(String resObj) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty or "null" body is reported as an empty response and is
                                // not parsed.
                                if (resObj.isEmpty() || resObj.equals("null")) {
                                    AlertDialogCustom.dismissDialog(activity);
                                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                } else {
                                    try {
                                        AlertDialogCustom.dismissDialog(activity);
                                        JSONObject jsonObject = new JSONObject(resObj);
                                        if (jsonObject.get("status").equals(200)) {

                                            if (jsonObject.has("error_message")) {
                                                AlertDialogCustom.dismissDialog(activity);
                                                AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                            } else {
                                                // The caller is notified before the toast, and
                                                // "isSaved" is set so other screens can tell that
                                                // data changed. jsonObject.getString("message")
                                                // throws if the key is absent, and the catch below
                                                // then shows the generic error.
                                                volleyResponseListener1.onResponse(true);
                                                ToastMsgCustom.ShowSuccessMsg(activity, jsonObject.getString("message"));
                                                myPreference.saveBooleanData("isSaved", true);
                                            }
                                        } else {
                                            ToastMsgCustom.ShowErrorMsg(activity, R.string.create_failed);
                                        }
                                    } catch (JSONException e) {
                                        AlertDialogCustom.dismissDialog(activity);
                                        AlertDialogCustom.showDialog(activity, activity.getString(R.string.error), activity.getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }

                });
            }

            @Override
            public void negativeClickListener() {
                // Declining only dismisses. No request is made and the listener is never called.
                AlertDialogCustom.dismissDialog(activity);
            }
        });
    }

    public static void Attendance(final Activity activity, String record_id, String Module_name, final Utility.VolleyResponseListener1 listener) {
        AlertDialogCustom.showProgressDialog(activity, "Marking Attendance...");
        myPreference = MySharedPreference.getInstance(activity);
        url = myPreference.getData("LOGIN_URL");
        final SetEntry setEntry = new SetEntry().getInstance(activity);
        Calendar c = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        // The local time is formatted first, then converted from the LOGIN_TIMEZONE preference to
        // UTC with the same pattern on both sides, so the server gets UTC in the form "yyyy-MM-dd
        // HH:mm:ss".
        String in_time = Utility.getDateTime(activity, formattedDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "UTC", "Create");
        // These puts overwrite the same keys on each call, but any other keys already in the
        // shared map are sent too.
        name_value_list.put("id", record_id);
        name_value_list.put("attend_event", "1");
        name_value_list.put("in_time", in_time);
        setEntry.setEntry(activity, "setentry-update", record_id, "", Module_name, name_value_list, new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
            @Override
            public void onError(final String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialogCustom.dismissDialog(activity);
                        APIErrorHandling.Companion.displayHttpErrorHandling(activity,message);
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response is checked for both an empty string and the literal text
                        // "null" before parsing, because either would make the JSONObject
                        // constructor throw.
                        if (!response.isEmpty() && !response.equals("null")) {
                            try {
                                AlertDialogCustom.dismissDialog(activity);
                                JSONObject reader = new JSONObject(response);
                                // An empty JSON object calls neither listener branch, so the
                                // caller gets no callback. An "id" of "-1" means failure.
                                if (reader.length() > 0) {
                                    String id = reader.getString("id");
                                    if (id.equals("-1")) {
                                        listener.onResponse(false);
                                    } else {
                                        listener.onResponse(true);
                                    }

                                }
                            } catch (JSONException e) {
                                listener.onResponse(false);
                                e.printStackTrace();
                                AlertDialogCustom.dismissDialog(activity);
                                AlertDialogCustom.showDialog(activity, activity.getString(R.string.error), activity.getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                            }
                        } else {
                            AlertDialogCustom.dismissDialog(activity);
                            AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                        }
                    }
                });
            }
        });
    }

    /**
     * This returns a label that combines the primary, unsubscribed and invalid flags. Missing keys
     * count as false. For multi-phone, the meaning of invalid is inverted before the combination
     * is chosen.
     */
    public static String GetFlagForEditTextMultiField(String inputType, HashMap<String, Boolean> booleanflag) {
        boolean primary = booleanflag.getOrDefault("primary", false);
        boolean invalid = booleanflag.getOrDefault("invalid", false);
        if (inputType.equals("multi-phone")) {
            // Because of this inversion, multi-phone with no "invalid" key counts as invalid:
            // primary only gives "primary_invalid".
            invalid = !invalid;
        }
        // multi-address ignores unsubscribed and returns "else", not "AllFalse", when no flag is
        // set.
        if (!inputType.equals("multi-address")) {
            boolean unsubscribed = booleanflag.getOrDefault("unsubscribed", false);
            if (primary && unsubscribed && invalid) {
                return "AllTrue";
            } else if (primary && unsubscribed) {
                return "primary_Unsubscribe";
            } else if (primary && invalid) {
                return "primary_invalid";
            } else if (!primary && unsubscribed && invalid) {
                return "Unsubscribe_invalid";
            } else if (primary) {
                return "primary";
            } else if (unsubscribed) {
                return "unsubscribed";
            } else if (invalid) {
                return "invalid";
            } else {
                return "AllFalse";
            }
        } else {
            if (primary && invalid) {
                return "primary_invalid";
            } else if (primary) {
                return "primary";
            } else if (invalid) {
                return "invalid";
            } else {
                return "else";
            }
        }
    }

    /**
     * The list passed in is changed in place and returned. "email" and "phone" are each replaced
     * by their json and primary columns, added at the end. remove(Object) drops only the first
     * occurrence.
     */
    public static ArrayList<String> EmailOrPhoneReplace(ArrayList<String> select_fields) {

        if (select_fields.size() > 0) {
            if (select_fields.contains("email")) {
                select_fields.remove("email");
                select_fields.add("email_json");
                select_fields.add("email_primary");
            }
            if (select_fields.contains("phone")) {
                select_fields.remove("phone");
                select_fields.add("phone_json");
                select_fields.add("phone_primary");
            }
        }
        return select_fields;
    }

    /**
     * Team ids from a JSON array are turned into names, joined with " ,". Null or empty input
     * gives "". A parse error partway through returns the names gathered so far.
     */
    public static String GetTeamName(Activity activity, String Json) {
        StringBuilder team_name_auto = new StringBuilder();
        if (Json != null && !Json.isEmpty()) {
            db = DBDynamicForm.getInstance(activity);
            try {
                JSONArray json_arr = new JSONArray(Json);
                for (int i = 0; i < json_arr.length(); i++) {
                    String team_id = json_arr.getString(i);
                    team_id = team_id.trim();
                    String name = db.getTeamName(team_id);
                    if (i == 0) {
                        // The first name starts the builder and later names are appended. For
                        // example, ids ["a","b"] with names X and Y give "X ,Y".
                        team_name_auto = new StringBuilder(name);
                    } else {
                        team_name_auto.append(" ,").append(name);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return team_name_auto.toString();
        } else {
            return "";
        }
    }


    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     * This returns only the first element of the team JSON array. An empty array, bad JSON or null
     * input gives "".
     */
    public static String getTeamValueBasedOnIndex(Context activity, String Json) {

        String teamValue ="";
        if (Json != null && !Json.isEmpty()) {
            try {
                JSONArray json_arr = new JSONArray(Json);
                teamValue = json_arr.getString(0);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return teamValue;
    }

    /**
     * The value under get_field_value is returned for the given row. A missing key gives "", a
     * present null value gives "null", and a bad index is caught and gives "".
     */
    public static String GetAddress_type(Activity activity, ArrayList<HashMap<String, Object>> ArrayHashMapAddressEdit, int adapter_index, String get_field_value) {
        String TextView_Value_ChildItem = "";
        try {
            HashMap<String, Object> AddressJSONObject = ArrayHashMapAddressEdit.get(adapter_index);
            if (AddressJSONObject.containsKey(get_field_value)) {
                TextView_Value_ChildItem = String.valueOf(AddressJSONObject.get(get_field_value));
            }
        } catch (Exception e) {
            TextView_Value_ChildItem = "";
        }
        return TextView_Value_ChildItem;
    }

    /**
     * This builds a one-line address in the order street, area, city, state, country, postal code.
     * Parts that are empty or the text "null" are skipped, since String.valueOf turns a null value
     * into "null".
     */
    public static String GetAddress_Combo(Activity activity, ArrayList<HashMap<String, Object>> ArrayHashMapAddressEdit, int adapter_index, String get_field_value) {
        String TextView_Value_ChildItem = "";
        try {
            HashMap<String, Object> AddressJSONObject = ArrayHashMapAddressEdit.get(adapter_index);
            String address1 = "", country = "", state = "", city = "", area = "", postalcode = "";
            if (AddressJSONObject.containsKey("street")) {
                address1 = String.valueOf(AddressJSONObject.get("street"));
            }
            if (AddressJSONObject.containsKey("country")) {
                country = String.valueOf(AddressJSONObject.get("country"));
            }
            if (AddressJSONObject.containsKey("state")) {
                state = String.valueOf(AddressJSONObject.get("state"));
            }
            if (AddressJSONObject.containsKey("city")) {
                city = String.valueOf(AddressJSONObject.get("city"));
            }
            if (AddressJSONObject.containsKey("area")) {
                area = String.valueOf(AddressJSONObject.get("area"));
            }
            if (AddressJSONObject.containsKey("postal_code")) {
                postalcode = String.valueOf(AddressJSONObject.get("postal_code"));
            }
            List<String> addresslist = new ArrayList<>();
            if (!address1.equals("null") && !address1.isEmpty()) {
                addresslist.add(address1);
            }
            if (!area.equals("null") && !area.isEmpty()) {
                addresslist.add(area);
            }
            if (!city.equals("null") && !city.isEmpty()) {
                addresslist.add(city);
            }
            if (!state.equals("null") && !state.isEmpty()) {
                addresslist.add(state);
            }
            if (!country.equals("null") && !country.isEmpty()) {
                addresslist.add(country);
            }
            if (!postalcode.equals("null") && !postalcode.isEmpty()) {
                addresslist.add(postalcode);
            }

            String type = "";
            if (AddressJSONObject.containsKey("type")) {
                type = String.valueOf(AddressJSONObject.get("type"));
            }
            // A type prefix is added only when get_field_value is "type" and the row has a type.
            // For example, type Home gives a bold "Home :" line above the joined address.
            if (!type.equals("null") && !type.isEmpty() && get_field_value.equals("type")) {

                 TextView_Value_ChildItem = FromHtml.getHtmlBoldUnderLine(type + " :", true, false)
                            + "\n" + FromHtml.getHtmlBoldUnderLine(TextUtils.join(", ", addresslist), false, false);
            } else {
                TextView_Value_ChildItem =  TextUtils.join(", ", addresslist);
            }

        } catch (Exception e) {
            TextView_Value_ChildItem = "";
        }
        return TextView_Value_ChildItem;
    }

    /*Asks for confirmation, then removes the relationship*/
    public static void RemoveRelationship(final Activity activity, String Module_name, String record_id, HashMap<String, String> ModuleArrayList, final Utility.VolleyResponseListener1 listener) {
        final SetRelationship setRelationship = new SetRelationship().getInstance(activity);
        myPreference = MySharedPreference.getInstance(activity);
        url = myPreference.getData("LOGIN_URL");
        name_value_list.clear();
        String parent_type = ModuleArrayList.getOrDefault("parent_type_intent", "");
        String parent_id = ModuleArrayList.getOrDefault("parent_id_intent", "");
        String table_name = "";
        if (ModuleArrayList.containsKey("table_name")) {
            table_name = ModuleArrayList.get("table_name");
        }
        String parent_related_field = ModuleArrayList.getOrDefault("parent_related_field", "");
        String relate_module = ModuleArrayList.getOrDefault("relate_module", "");

        // getOrDefault returns null when a key is present but mapped to null, so these null checks
        // are still needed after the defaults.
        if (parent_type == null) {
            parent_type = "";
        }
        if (relate_module == null) {
            relate_module = "";
        }

        HashMap<String, Object> related_modulesMap = new HashMap<>();
        HashMap<String, HashMap<String, String>> relatedField = new HashMap<>();
        ArrayList<HashMap<String, HashMap<String, String>>> list = new ArrayList<>();
        HashMap<String, String> relatedDetails = new HashMap<>();
        relatedDetails.put("id", parent_id);
        relatedDetails.put("module_name", parent_type);
        relatedDetails.put("table_name", table_name);
        relatedDetails.put("current_module", relate_module);
        // The related_modules payload is a list with one map, keyed by parent_related_field, that
        // holds the parent id, module, table and current module.
        relatedField.put(parent_related_field, relatedDetails);
        list.add(relatedField);
        related_modulesMap.put("related_modules", list);
        final String finalParent_type = parent_type;
        final String finalModule_name = relate_module;
        // The request is built before the dialog but sent only from the Yes callback, so choosing
        // No sends nothing and does not call the listener.
        AlertDialogCustom.showQuestionDialog(activity, activity.getString(R.string.yes), activity.getString(R.string.no), " Are you sure you want to remove relationship ? ", "",
                new AlertDialogCustom.AlertDialogClickListener() {
                    @Override
                    public void positiveClickListener() {
                        setRelationship.setRelationship(activity, finalParent_type, finalModule_name, record_id, 1, related_modulesMap, new SetRelationship.VolleyResponseListener() {
                            @Override
                            public void onError(final String message) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        APIErrorHandling.Companion.displayHttpErrorHandling(activity,message);
                                        listener.onResponse(false);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(final String response) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty or "null" response here produces no dialog and
                                        // no listener call.
                                        if (!response.isEmpty() && !response.equals("null")) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                // equals(200) boxes the number to an Integer, so
                                                // this only matches a numeric JSON status, not the
                                                // string "200".
                                                if (jsonObject.get("status").equals(200)) {
                                                    // A 200 status can still carry error_message. In
                                                    // that case a warning is shown, and
                                                    // QuotationLineItem records that the removal did not
                                                    // happen; no listener call is made.
                                                    if (jsonObject.has("error_message")) {
                                                        AlertDialogCustom.dismissDialog(activity);
                                                        AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                                        if (finalModule_name.equals("QuotationLineItem")) {
                                                            myPreference.saveBooleanData("Is_QuotationLineItem", false);
                                                        }
                                                    } else {
                                                        // The Is_QuotationLineItem flag is stored before the
                                                        // id checks below, so it stays true even if those
                                                        // lookups throw and the catch reports failure.
                                                        if (finalModule_name.equals("QuotationLineItem")) {
                                                            myPreference.saveBooleanData("Is_QuotationLineItem", true);
                                                        }
                                                        // throws if the response lacks these ids
                                                        jsonObject.getString("id");
                                                        jsonObject.getJSONObject("entry_list").getString("id");
                                                        listener.onResponse(true);
                                                        ToastMsgCustom.ShowSuccessMsg(activity, R.string.remove_related_success);
                                                    }
                                                } else {
                                                    listener.onResponse(false);
                                                    ToastMsgCustom.ShowErrorMsg(activity, R.string.remove_related_failed);
                                                }

                                            } catch (JSONException e) {
                                                listener.onResponse(false);
                                                ToastMsgCustom.ShowErrorMsg(activity, R.string.remove_related_failed);
                                                e.printStackTrace();
                                            }
                                        }


                                    }
                                });
                            }

                        });


                    }

                    @Override
                    public void negativeClickListener() {
                        AlertDialogCustom.dismissDialog(activity);

                    }
                });


    }



   public static void saveUserDetails(final Activity activity,final String phoneWork, final Integer sim_index,final NumberSaveOnProfile  numberSaveOnProfile) {
        AlertDialogCustom.showProgressDialog(activity, "Saving Details ...");
        Map<String, Object> Parameters_Map = new LinkedHashMap<>();
        ArrayList<HashMap<String, Object>> Array = new ArrayList<>();

        try{
            // If the phone JSON cannot be built, the error is logged and an empty list is sent as
            // hiddenPhone.
            Array = CallLogSingleton.Companion.numberBasedSimFromUserProfilePhoneJson(activity,sim_index,phoneWork);
        }catch (Exception e){e.printStackTrace();}

        Parameters_Map.put("hiddenPhone",Array);
        final SetEntry setEntry = new SetEntry().getInstance(activity);
        setEntry.setEntry(activity, "setentry-update", myPreference.getData("LOGIN_USER_ID"), "", "User",
                Parameters_Map, new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
                    @Override
                    public void onError(final String message) {
                        activity.runOnUiThread(() -> {
                            AlertDialogCustom.dismissDialog(activity);
                            APIErrorHandling.Companion.displayHttpErrorHandling(activity, message);
                            numberSaveOnProfile.OnErrorEvent(message);
                        });

                    }

                    @Override
                    public void onResponse(final String response) {
                        activity.runOnUiThread(() -> {
                            AlertDialogCustom.dismissDialog(activity);
                            if (!response.isEmpty() && !response.equals("null")) {
                                try {
                                    JSONObject Outer_jsonObject = new JSONObject(response);
                                    // The status is compared with the Integer 200, so a status
                                    // that arrives as the string "200" takes the failure branch.
                                    if (Outer_jsonObject.get("status").equals(200)) {
                                        if (Outer_jsonObject.has("error_message")) {
                                            AlertDialogCustom.dismissDialog(activity);
                                            numberSaveOnProfile.OnErrorEvent(Outer_jsonObject.getString("error_message"));
                                            AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), Outer_jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                        } else {
                                            JSONObject jsonObject = Outer_jsonObject.getJSONObject("entry_list");
                                            // Both SIM 1 and SIM 2 store the number under the same
                                            // LOGIN_PHONE_MOBILE key. Any other index does not
                                            // store it.
                                            if(sim_index == 1){
                                                myPreference.saveData("LOGIN_PHONE_MOBILE", phoneWork);
                                            }
                                            else if(sim_index == 2){
                                                myPreference.saveData("LOGIN_PHONE_MOBILE",phoneWork);
                                            }
                                            // If entry_list has no phone_json, the stored
                                            // phone_json is overwritten with "".
                                            myPreference.saveData("phone_json",jsonObject.has("phone_json") ? String.valueOf(jsonObject.get("phone_json")) : "");
                                            // Told after the profile's numbers are stored, which the listeners read.
                                            numberSaveOnProfile.OnSaveEvent(phoneWork);


                                            ToastMsgCustom.ShowSuccessMsg(activity, activity.getResources().getString(R.string.profile_saved_successfully));

                                        }
                                    } else {
                                        numberSaveOnProfile.OnErrorEvent(APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(activity,Outer_jsonObject));

                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // On a JSON parse failure the progress dialog is closed, but
                                    // neither callback of numberSaveOnProfile is called.
                                    AlertDialogCustom.dismissDialog(activity);
                                }
                            } else {
                                AlertDialogCustom.dismissDialog(activity);
                                AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                            }
                        });

                    }
                });
    }

    public static void EnterNumberForCallSMSLog(Activity activity, int sim_index, final Alertdialog_Click alertdialogClick) {
        myPreference = MySharedPreference.getInstance(activity);
        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.prompt, null);
        MaterialAlertDialogBuilder alertDialogBuilder =
                new MaterialAlertDialogBuilder(activity, R.style.MaterialAlertDialog_rounded);
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.setFocusable(true);
        userInput.setVisibility(View.VISIBLE);
        // The default title is for SIM 1; index 2 names SIM 2 and index 3 leaves the SIM part
        // empty. Any other index keeps the SIM 1 title.
        String Title = activity.getResources().getString(R.string.would_you_like_to_log_the_calls_and_message, "via SIM 1");
        if(sim_index==2){
            Title = activity.getResources().getString(R.string.would_you_like_to_log_the_calls_and_message, "via SIM 2");
        }
        else if(sim_index==3){
            Title = activity.getResources().getString(R.string.would_you_like_to_log_the_calls_and_message, "");
        }
        alertDialogBuilder.setCancelable(false)
                .setTitle(Title)
                .setMessage("Enter mobile number : ")
                .setPositiveButton(activity.getString(R.string.yes),
                        null)
                .setNegativeButton(activity.getString(R.string.no),
                        null);
        final androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
        // The dialog is shown before its buttons are looked up because AlertDialog creates its
        // buttons only on show; getButton returns null before that, so the calls below would
        // throw.
        if (!activity.isFinishing() && !alertDialog.isShowing()) {
            alertDialog.show();
        }
        // The Yes button starts disabled and is re-enabled only once at least 10 characters are
        // typed, so an empty or short number can never reach the pattern check.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length is checked here; the format is checked with Patterns.PHONE on
                // click. For example, a 10-character entry with letters enables the button but is
                // rejected on click.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(userInput.getText().length() >= 10);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The positive button gets its own click listener after show, rather than one passed to
        // the builder, so a failed phone check leaves the dialog open; a builder listener would
        // dismiss it on every click.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
            String getEditText = userInput.getText().toString().trim();
            // The input is trimmed before matching, so leading or trailing spaces do not fail the
            // check, and the trimmed value is what goes to ClickOnYes.
            if (!Patterns.PHONE.matcher(getEditText).matches()) {
                ToastMsgCustom.ShowErrorMsg(activity, activity.getString(R.string.valid_phone));
            } else {
                userInput.setError(null);
                alertdialogClick.ClickOnYes(getEditText, userInput);
                alertDialog.dismiss();
            }
        });

        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(view -> {
            alertDialog.dismiss();
            AlertDialogCustom.dismissDialog(activity);
            alertdialogClick.ClickOnNo();
        });
    }


    public interface Alertdialog_Click {
        void ClickOnYes(String number, EditText userInput);

        void ClickOnNo();
    }
    public interface NumberSaveOnProfile {
        void OnSaveEvent(String number);

        void OnErrorEvent(String message);
    }

    public static void getNumberInfo(Context activity, String phone_number,String title){
        myPreference = MySharedPreference.getInstance(activity);
        url = myPreference.getData("LOGIN_URL");


        // Only "Create new" titles fetch number details first; "Add to" titles go straight to
        // addToCreate with an empty response.
        if (title.startsWith("Create new")) {
            AlertDialogCustom.showProgressDialog(activity,"Getting Details...");
            new GetNumberDetail().getInstance(activity).getTrueNumberDetails(activity, phone_number, new GetNumberDetail.VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    // The lookup callback may arrive off the main thread; dialogs and toasts must
                    // run on the main looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        AlertDialogCustom.dismissDialog(activity);
                        APIErrorHandling.Companion.displayHttpErrorHandling(activity, message);
                    });
                }

                @Override
                public void onResponse(String message) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        if (!message.isEmpty() && !message.equals("null")) {
                            Background.deleteCache(activity);
                            JSONObject MainObject;
                            try {
                                MainObject = new JSONObject(message);
                                // The status value is compared with the boxed Integer 200, so a
                                // status sent as the string "200" does not match and nothing
                                // further happens.
                                if (MainObject.get("status").equals(200)) {
                                    if (MainObject.has("error_message")) {
                                        AlertDialogCustom.dismissDialog(activity);
                                        ToastMsgCustom.ShowErrorMsg(activity, MainObject.getString("error_message"));

                                    // The error message is shown, then the create or add flow
                                    // still opens without lookup details.
                                    addToCreate(activity, phone_number, title, "");
                                    } else {
                                        AlertDialogCustom.dismissDialog(activity);
                                        final JSONArray resultArray = MainObject.getJSONArray("result");
                                        if (resultArray.length() > 0) {
                                            // Each result entry starts its own create or add
                                            // screen, so several results open several activities.
                                            for (int i = 0; i < resultArray.length(); i++) {
                                                addToCreate(activity, phone_number, title, resultArray.getJSONObject(i).toString());
                                            }
                                        } else {
                                            ToastMsgCustom.ShowErrorMsg(activity, R.string.generic_error);

                                    addToCreate(activity, phone_number, title, "");
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                AlertDialogCustom.dismissDialog(activity);
                                ToastMsgCustom.ShowErrorMsg(activity, R.string.generic_error);

                                addToCreate(activity, phone_number, title, "");
                            }
                        } else {
                            AlertDialogCustom.dismissDialog(activity);
                            AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                        }

                    });
                }
            });
        }else {
            addToCreate(activity, phone_number, title,"");
        }

    }
    public static void OpenPopUpOptionMenu(Context activity, View optionView,String record_name,String Phone_number,String parent_type, String parent_id,View subView) {

        db = DBDynamicForm.getInstance(activity);

        ArrayList<String> tempModules = new ArrayList<>();

        tempModules.add("Ticket");
        tempModules.add("Lead");
        // Account and Contact entries are offered only when there is no current record name, since
        // with a record the choice relates a new Lead or Ticket to it.
        if (record_name.isEmpty()) {
            tempModules.add("Account");
            tempModules.add("Contact");
        }
        tempModules.add("RefreshMart");
        tempModules.add("Bulk");
        tempModules.add("B2c");


        ContextThemeWrapper Wrapper;
        Wrapper = new ContextThemeWrapper(activity, R.style.PopupMenuOverlapAnchor);

        PopupMenu popup = new PopupMenu(Wrapper, optionView, 8388611); //Gravity.START

        for (int i = 0; i < tempModules.size(); i++) {

            String temp = db.getModuleName(tempModules.get(i),"module_name","module_singular");
             // getModuleName returns an empty string for modules this instance does not have, and
             // those are skipped.
             if (!temp.equals("")) { // module not configured on this instance
                  popup.getMenu().add("Create new " + temp);
                  popup.getMenu().add("Add to " + temp);
              }

        }

        popup.setOnMenuItemClickListener(item -> {

            String StringTitle = item.getTitle().toString();

            // With a known record, a "Create new" choice creates a record related to the parent;
            // "Add to" choices, and all choices without a record, go through getNumberInfo.
            if (!record_name.isEmpty() && !StringTitle.startsWith("Add to ")) {
                if (Phone_number != null && !Phone_number.equals("")) {

                        // Strips the menu prefix to recover the singular module label, then maps
                        // it back to the internal module name.
                        String module = StringTitle.replaceAll("Create new ", "").replaceAll("Add to ", "");

                        String module_name = db.getModuleName(module,"module_singular","module_name");
                        Intent intent = new Intent(activity, DynamicCreateActivity.class);
                        intent.putExtra("module_name", module_name);
                        intent.putExtra("CREATE_TYPE", "RELATE_RECORD");
                        intent.putExtra("fromCallSMS", true);
                        intent.putExtra("parent_module", parent_type);
                        intent.putExtra("parent_id", parent_id);
                        intent.putExtra("parent_name", record_name);
                        // The table_name and parent_related_field extras are set only for Account
                        // and Contact parents; other parent types send neither.
                        if (parent_type.equals("Account")) {

                            if (module_name.equals("Lead")) {
                                intent.putExtra("table_name", "account_lead");
                            } else if (module_name.equals("Ticket")) {
                                intent.putExtra("table_name", "account_ticket");
                            }

                            intent.putExtra("parent_related_field", "account_id");
                        }
                        else if(parent_type.equals("Contact")) {
                            if (module_name.equals("Lead")) {
                                intent.putExtra("table_name", "contact_lead");
                            } else if (module_name.equals("Ticket")) {
                                intent.putExtra("table_name", "contact_ticket");
                            }

                            intent.putExtra("parent_related_field", "contact_id");
                        }

                        intent.putExtra("mobile", Phone_number);
                        // The context may not be an Activity, so a new task flag is needed to
                        // start the screen from it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);

                } else {
                    AlertDialogCustom.showDialogWithInterfaceMethods(activity, record_name, "Number not available in this record ...",
                            "MESSAGE_ERROR_TYPE", new AlertDialogCustom.AlertDialogSingleBtnClickListener() {
                                @Override
                                public void positiveClickListener() {
                                    AlertDialogCustom.dismissDialog(activity);
                                }
                            });
                }
            } else {

                Utils.getNumberInfo(activity, UniversalSingletons.Companion.escapeSpecialCharsFromNumber(Phone_number), StringTitle);

            }
            // subView is an overlay added through WindowManager; it is removed after any choice so
            // it does not stay on screen.
            if (subView != null) {
                WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(subView);
            }

            try {
                Map<String, Object> properties = new HashMap<>();
                properties.put("from", activity.getClass().getName());
                properties.put("phone_number", Phone_number);
                properties.put("parent_type", parent_type);
                properties.put("parent_id", parent_id);
                properties.put("record_name", record_name);
                properties.put("selected choice", StringTitle);
                UniversalSingletons.Companion.intercomEventCall(activity, "Lat-Call-create-pop-menu", properties);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returning false reports the click as not consumed.
            return false;
        });
        popup.show();

    }

    /**
     * response is either empty or one lookup result as JSON text; a missing expected key throws
     * JSONException, which is caught and logged, and no screen opens.
     */
    public static void addToCreate(Context activity, String phone_number, String title, String response) {

        try {
            String Account_email_address;
            String Account_Address = "";
            String Account_website = "";
            String Account_facebook = "";
            String Account_name = "";
            String module_name;

            // A null or empty title does nothing.
            if (title != null && !title.isEmpty()) {
                String module = title.replaceAll("Create new ", "").replaceAll("Add to ", "");

                module_name = DBDynamicForm.getInstance(activity).getModuleName(module, "module_singular", "module_name");


                ArrayList<HashMap<String, Object>> PhoneNumberMaps = new ArrayList<>();

                HashMap<String, Object> phone_mobile = new HashMap<>();
                phone_mobile.put("phone_number", phone_number);
                phone_mobile.put("primary", true);
                phone_mobile.put("invalid", false);
                phone_mobile.put("unsubscribed", false);
                PhoneNumberMaps.add(phone_mobile);

                if (!response.isEmpty()) {
                    final JSONObject resultObject = new JSONObject(response);

                    ArrayList<HashMap<String, Object>> EmailAddress = new ArrayList<>();

                    HashMap<String, Object> email = new HashMap<>();
                    Account_email_address = resultObject.getString("email");
                    // The lookup service's "NA" is stored as an empty email address.
                    email.put("email_address", (Account_email_address.equals("NA") ? "" : Account_email_address));
                    email.put("primary", true);
                    email.put("invalid", false);
                    email.put("unsubscribed", false);
                    EmailAddress.add(email);

                    if (title.contains("Create new")) {
                        Intent intent = new Intent(activity, DynamicCreateActivity.class);

                        intent.putExtra("module_name", module_name);

                        intent.putExtra("CREATE_TYPE", "IMPORT_RECORD");

                        intent.putExtra("phone_mobile", PhoneNumberMaps);
                        intent.putExtra("email", EmailAddress);

                        Account_name = resultObject.getString("name");
                        Account_website = resultObject.getString("website");
                        Account_Address = resultObject.getString("address");
                        Account_facebook = resultObject.getString("facebook");

                        intent.putExtra("true_name", Account_name);
                        intent.putExtra("true_website", Account_website);
                        intent.putExtra("true_address", Account_Address);
                        intent.putExtra("true_facebook", Account_facebook);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);


                    } else if (title.contains("Add to ")) {
                        Intent intent = new Intent(activity, RecordsListActivity.class);
                        intent.putExtra("LIST_TYPE", "SELECT_LIST");
                        intent.putExtra("relate_module", module_name);

                        // The list screen cannot take the number directly, so it is put on the
                        // clipboard for the user to paste.
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("phone_mobile", phone_number);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        ToastMsgCustom.ShowInfoMsg(activity, "Number copied to clipboard");
                    }
                } else {
                    if (title.contains("Create new")) {
                        Intent intent = new Intent(activity, DynamicCreateActivity.class);

                        intent.putExtra("module_name", module_name);

                        intent.putExtra("CREATE_TYPE", "IMPORT_RECORD");

                        intent.putExtra("phone_mobile", PhoneNumberMaps);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);


                    } else if (title.contains("Add to ")) {
                        Intent intent = new Intent(activity, RecordsListActivity.class);
                        intent.putExtra("LIST_TYPE", "SELECT_LIST");
                        intent.putExtra("relate_module", module_name);

                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("phone_mobile", phone_number);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        ToastMsgCustom.ShowInfoMsg(activity, "Number copied to clipboard");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void showSettingsAlert(final Activity mContext) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        alertDialog.setTitle(mContext.getResources().getString(R.string.warning));

        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");


        // Opens the system location settings; nothing checks whether GPS was turned on afterwards.
        alertDialog.setPositiveButton("Settings", (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            mContext.startActivity(intent);
        });

        alertDialog.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        alertDialog.show();
    }
    public static void addReadMore(final Activity activity, final String text, final TextView textView) {

        myPreference = MySharedPreference.getInstance(activity);

        // Assumes text has at least 100 characters; a shorter text makes substring throw
        // StringIndexOutOfBoundsException, so callers must check the length first.
        String html = FromHtml.getHtmlBoldUnderLine(text.substring(0, Constant.KEY_READ_MORE_READ_LESS), false, false) + " ...Read More";
        SpannableString ss = new SpannableString(html);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                addReadLess(activity, text, textView);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(ContextCompat.getColor(activity,myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            }
        }, ss.length() - 10, ss.length(), 33);
        if (textView.getTag(R.id.view_type) != null && textView.getTag(R.id.view_type).toString().equals("comment")) {
            String module_name = (textView.getTag(R.id.relate_module) != null) ? String.valueOf(textView.getTag(R.id.relate_module)) : "";
            String record_id = (textView.getTag(R.id.record_id) != null) ? String.valueOf(textView.getTag(R.id.record_id)) : "";
            String record_name = (textView.getTag(R.id.record_name) != null) ? String.valueOf(textView.getTag(R.id.record_name)) : "";
            ss = LinkifyOnComment(activity, ss, text, module_name, record_id, record_name);
        }

        textView.setLinksClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ss);

    }
    /**
     * Returns ss unchanged when activity is null or splitting fails; otherwise adds click spans
     * for emails, URLs and long phone numbers found in comment.
     */
    public static SpannableString LinkifyOnComment(Activity activity, SpannableString ss, String comment, String module_name, String record_id, String record_name) {
        if (activity == null) {
            return ss;
        }
        try {
            String[] Comment_splited_words;
            String[] Commnet_splited_lines = comment.split("\\r?\\n");
            if (Commnet_splited_lines != null) {
                for (String line : Commnet_splited_lines) {
                    Comment_splited_words = line.split(" ");
                    if (Comment_splited_words != null) {
                        for (String Commnet_splited_word : Comment_splited_words) {
                            // Phone matches are linked only when at least 10 characters long,
                            // which keeps short numbers such as counts or years from becoming dial
                            // links.
                            if (Commnet_splited_word.matches(Patterns.EMAIL_ADDRESS.toString()) || ((Commnet_splited_word.matches(Patterns.PHONE.toString())) && (Commnet_splited_word.length() >= 10)) || Commnet_splited_word.matches(Patterns.WEB_URL.toString())) {

                                    String finalCommnet_splited_word_final;
                                    // indexOf finds the first occurrence in the whole comment, so
                                    // a word that appears twice always links its first position,
                                    // and the span offsets assume ss starts with the same
                                    // characters as comment.
                                    int startPos = comment.indexOf(Commnet_splited_word);
                                    int endPos = startPos + (Commnet_splited_word.length());
                                    if ((Commnet_splited_word.matches(Patterns.PHONE.toString())) && (Commnet_splited_word.length() >= 10)) {
                                        try {
                                            finalCommnet_splited_word_final = Utils.ApplyMaskingIfConfigured(activity, Commnet_splited_word.trim().length(), Commnet_splited_word,"MASK_PHONE_NUMBER");
                                        }catch(Exception e){
                                            e.printStackTrace();
                                            finalCommnet_splited_word_final = Commnet_splited_word;
                                        }
                                    } else if (Commnet_splited_word.matches(Patterns.EMAIL_ADDRESS.toString())) {
                                        try {
                                            finalCommnet_splited_word_final = Utils.ApplyMaskingIfConfigured(activity, Commnet_splited_word.trim().length(), Commnet_splited_word,"MASK_EMAIL_ADDRESS");
                                        }catch(Exception e){
                                            e.printStackTrace();
                                            finalCommnet_splited_word_final = Commnet_splited_word;
                                        }
                                    } else
                                        finalCommnet_splited_word_final = Commnet_splited_word;

                                    String finalCommnet_splited_word_final1 = finalCommnet_splited_word_final;
                                    ss.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(View widget) {
                                            // The click re-tests the possibly masked text, so a
                                            // masked number or address that no longer matches its
                                            // pattern falls through and the click does nothing.
                                            if ((finalCommnet_splited_word_final1.matches(Patterns.PHONE.toString())) && (finalCommnet_splited_word_final1.length() >= 10)) {
                                                ClickToDialPhone(activity, finalCommnet_splited_word_final1, Commnet_splited_word,"","");
                                            } else if (finalCommnet_splited_word_final1.matches(Patterns.WEB_URL.toString())) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                if (!finalCommnet_splited_word_final1.startsWith("http")) {
                                                    intent.setData(Uri.parse("https://" + finalCommnet_splited_word_final1));
                                                } else {
                                                    intent.setData(Uri.parse(Commnet_splited_word));
                                                }
                                                activity.startActivity(intent);
                                            } else if (finalCommnet_splited_word_final1.matches(Patterns.EMAIL_ADDRESS.toString())) {
                                                // myPreference is the static field set by
                                                // addReadMore or addReadLess; calling this directly
                                                // before either has run leaves it null and the click
                                                // throws.
                                                if (myPreference.getBooleanData("ISEMPTY")) {
                                                    Intent i = new Intent(activity, EmailComposeActivity.class);
                                                    i.putExtra("to_email", Commnet_splited_word);
                                                    i.putExtra("module_name", module_name);
                                                    i.putExtra("parent_id", record_id);
                                                    i.putExtra("field_text", record_name);
                                                    i.putExtra("Type", "CREATE_RECORD");
                                                    activity.startActivity(i);
                                                } else {
                                                    IntentActions.Companion.sendMailUsingGmailAPP(activity, Commnet_splited_word, "", "", "", "");

                                                }
                                            }
                                        }

                                        @Override
                                        public void updateDrawState(TextPaint ds) {
                                            super.updateDrawState(ds);
                                            ds.setUnderlineText(true);
                                            ds.setColor(ContextCompat.getColor(activity, myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                                        }
                                    }, startPos, endPos, 33);

                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ss;
    }

    public static void addReadLess(final Activity activity, final String text, final TextView textView) {
        if (activity == null) {
            return;
        }
        myPreference = MySharedPreference.getInstance(activity);

        // The label starts with two spaces; the 10 character span still covers only its end.
        String html = FromHtml.getHtmlBoldUnderLine(text, false, false) + "  ...Read Less";
        SpannableString ss = new SpannableString(html);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                addReadMore(activity, text, textView);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(ContextCompat.getColor(activity, myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            }
        }, ss.length() - 10, ss.length(), 33);
        if (textView.getTag(R.id.view_type) != null && textView.getTag(R.id.view_type).toString().equals("comment")) {
            String module_name = (textView.getTag(R.id.relate_module) != null) ? String.valueOf(textView.getTag(R.id.relate_module)) : "";
            String record_id = (textView.getTag(R.id.record_id) != null) ? String.valueOf(textView.getTag(R.id.record_id)) : "";
            String record_name = (textView.getTag(R.id.record_name) != null) ? String.valueOf(textView.getTag(R.id.record_name)) : "";
            ss = LinkifyOnComment(activity, ss, text, module_name, record_id, record_name);
        }
        textView.setText(ss);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    /* Cuts the text after maxLine lines and appends a clickable expand/collapse label */
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        // The tag keeps the full untruncated text from the first call; later calls reuse it, so
        // the expand and collapse clicks restore the original, not the cut text.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();
                // The listener removes itself on its first layout pass, so the truncation runs
                // once per call and setting the text below does not start it again.
                obs.removeGlobalOnLayoutListener(this);
                String text;
                int lineEndIndex;
                if (maxLine == 0) {
                    lineEndIndex = tv.getLayout().getLineEnd(0);
                    // Drops expandText.length() - 1 characters from the end of the first line so
                    // that ".... " plus the label still fits on that line.
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + ".... " + expandText;
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + ".... " + expandText;
                } else {
                    lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                }
                tv.setText(text);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setText(
                        addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, expandText,
                                viewMore), TextView.BufferType.SPANNABLE);
            }
        });

    }
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                            final String spanableText, final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        // If the label was not kept in the text, no span is added and the text is returned without
        // a click target.
        if (str.contains(spanableText)) {
            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {

                    if (viewMore) {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        // maxLine -1 takes the last branch in the layout listener, showing every
                        // line followed by the "View Less" label.
                        makeTextViewResizable(tv, -1, "View Less", false);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        // Collapses back to 5 lines with a "View More" label, toggling the
                        // viewMore flag.
                        makeTextViewResizable(tv, 5, "View More", true);
                    }

                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }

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

		public interface ReturnColorPicker {
			void returnColorPickerValue(int colorValue);
		}

		/**
		 * The map is flattened into parallel arrays so that each key's index matches its grant
		 * result, true becoming granted and false denied, before reuse of the standard
		 * permission-result handler.
		 */
		public static void getArrayForRationalPermissionsCheck(Context activity, Map<String, Boolean> resultMap, ReturnPermissionCancelEvent cancelEvent) {
			int[] result = new int[resultMap.size()];
			int index = 0;
			String[] permissions = new String[resultMap.size()];
			for (Map.Entry<String, Boolean> entry : resultMap.entrySet()) {
				permissions[index] = entry.getKey();
				if(entry.getValue()) result[index]=PackageManager.PERMISSION_GRANTED;
				else result[index]=PackageManager.PERMISSION_DENIED;
				index++;
			}
			Utils.onRequestPermissionsResult(activity,permissions,result,cancelEvent);
		}

		public static String GetPreviousDate(String value, String viewType){
			String show_value = viewType;
			switch (value) {
				case "Today": show_value = "DATE_TODAY";
					break;
				case "Yesterday": show_value = "DATE_YESTERDAY";
					break;
				case "This Week": show_value = "DATE_THIS_WEEK";
					break;
				case "Last Week": show_value = "DATE_LAST_WEEK";
					break;
				case "This Month": show_value = "DATE_THIS_MONTH";
					break;
				case "Last Month": show_value = "DATE_LAST_MONTH";
					break;
				case "This Quarter": show_value = "DATE_THIS_QUARTER";
					break;
				case "Last Quarter": show_value = "DATE_LAST_QUARTER";
					break;
				case "This Year": show_value = "DATE_THIS_YEAR";
					break;
				case "Last Year": show_value = "DATE_LAST_YEAR";
					break;
				case "Next 7 Days": show_value = "DATE_NEXT_7_DAYS";
					break;
				case "Last 7 Days": show_value = "DATE_LAST_7_DAYS";
					break;
				case "Last 30 Days": show_value = "DATE_LAST_30_DAYS";
					break;
				case "Next 30 Days": show_value = "DATE_NEXT_30_DAYS";
					break;
				case "Tomorrow": show_value = "DATE_TOMORROW";
					break;
				case "Next Week": show_value = "DATE_NEXT_WEEK";
					break;
				case "Next Month": show_value = "DATE_NEXT_MONTH";
					break;
				case "Next Year": show_value = "DATE_NEXT_YEAR";
					break;
				case "Next Quarter": show_value = "DATE_NEXT_QUARTER";
					break;
				case "This Financial Year": show_value = "DATE_CURRENT_FINANCIAL_YEAR";
					break;
				case "Previous Financial Year": show_value = "DATE_PREVIOUS_FINANCIAL_YEAR";
					break;
				case "Next Financial Year": show_value = "DATE_NEXT_FINANCIAL_YEAR";
					break;
				case "Custom": show_value = "DATE_CUSTOM";
					break;
				default:
					// Unknown labels fall back to the filter saved for the view; "Periodic" reads
					// the periodic filter, every other view type reads the result filter. The
					// shared preference field must already be set by another method in this class,
					// or this path fails.
					show_value =  "Periodic".equals(viewType) ?
							myPreference.getData("SELECTED_DATE_FILTER_PERIODIC")
							: myPreference.getData("SELECTED_DATE_FILTER_RESULT");
					break;
			}
			return show_value;
		}

		public static String GetReturnSingleValue(String jsonValue){
			String value  = jsonValue;
			try{
				// A value containing "filename" is treated as a JSON array of file objects and the
				// first file's name is returned; an empty array gives "". Parse errors are logged
				// and the input is returned unchanged.
				if (jsonValue.contains("filename")) {
					JSONArray jsonArray = new JSONArray(jsonValue);
					if (jsonArray.length() > 0) {
						JSONObject json = jsonArray.getJSONObject(0);
						value = json.getString("filename");
					}else {
						value = "";
					}
				} else if(!jsonValue.isEmpty() && jsonValue.contains(",")){
					// For comma-separated values only the part before the first comma is kept, so
					// "a,b,c" gives "a".
					value = jsonValue.split(",")[0];
				} else if(jsonValue.equals("null") || jsonValue.equals("[]")){
					value = "";
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
			return value;
		}

		public static boolean CheckAllOfRecordWasDeleteOrNot(JSONArray resultArray){
			ArrayList<Boolean> deleteStatus = new ArrayList<>();
			try {
				for (int i = 0; i < resultArray.length(); i++) {
					// Returns true when at least one record has "deleted" equal to "0", meaning
					// some record is still live. An empty array, or a parse error before any
					// record is read, gives false.
					if (resultArray.getJSONObject(i).getString("deleted").equals("0")) {
						deleteStatus.add(true);
					} else {
						deleteStatus.add(false);
					}
				}
			}catch (JSONException e){
				e.printStackTrace();
			}
			if(deleteStatus.size() > 0){
				return deleteStatus.contains(true);
			}
			return false;
		}

		/**
		 * Leading zero units are dropped: 3725 seconds gives "01 h 02 m 05 s ", 65 gives "01 m 05
		 * s " and 5 gives "05 s ". Each part keeps a trailing space.
		 */
		public static String mFormatTime(int seconds) {
			String hours = String.format("%02d", seconds / 3600) + " h ";
			String mints = String.format("%02d", seconds / 60 % 60) + " m ";
			String secnds = String.format("%02d", seconds % 60) + " s ";
			String time = "";
			if(!hours.equals("00 h ")){
				time = hours + mints + secnds;
			}else if(!mints.equals("00 m ")){
				time = mints + secnds;
			}else {
				time = secnds;
			}

			return time;
		}

		public static String StringConversion(double kb) {
			// Formatting follows the default locale, so the decimal separator may be a comma.
			return String.format("%.2f", kb);
		}

		public static boolean isNumeric(String value_str) {
			// Matches digits with an optional fractional part, and the result also requires a dot,
			// so "12.5" and "12." pass but "12" and "-1.5" do not.
			Pattern pat_str = Pattern.compile("^?\\d+(\\.\\d*)?$");
			return (value_str != null && !value_str.equals("") && value_str.matches(pat_str.toString())) && value_str.contains(".");
		}

		/**
		 * Keys not listed get the cube icon; the returned text is an icon placeholder in braces
		 * for an icon-aware text view.
		 */
		public static String setStringIcons(String backend_key){
			String icon_data = "{faw-cube}";
			switch (backend_key) {
				case "B2c":
				case "Bulk":
				case "Lead":
				case "RefreshMart":
					icon_data = "{faw-user}";
					break;
				case "Whatsapp":
					icon_data = "{faw-whatsapp}";
					break;
				case "RuleEngine":
					icon_data = "{cmd-robot}";
					break;
				case "Opportunity":
					icon_data = "{faw-inr}";
					break;
				case "Call":
					icon_data = "{faw-phone-square}";
					break;
				case "Contract":
					icon_data = "{fo5-file-contract}";
					break;
				case "Task":
					icon_data = "{faw-tasks}";
					break;
				case "Attendance":
					icon_data = "{faw-calendar}";
					break;
				case "Quotation":
					icon_data = "{fo5-file-invoice}";
					break;
				case "QuotationLineItem":
				case "OpportunityLineItem":
					icon_data = "{fo5-cubes}";
					break;
				case "Account":
					icon_data = "{faw-building}";
					break;
				case "Project":
					icon_data = "{fo5-newspaper}";
					break;
				case "Contact":
					icon_data = "{faw_address_book}";
					break;
				case "Ticket":
					icon_data = "{faw-ticket}";
					break;
				case "JobApplication":
					icon_data = "{fo5-file-signature}";
					break;
				case "LeaveApplication":
					icon_data = "{fo5-user-clock}";
					break;
				case "Email":
					icon_data = "{faw-envelope-open}";
					break;
				case "Note":
					icon_data = "{faw-sticky-note}";
					break;
				case "Rma":
					icon_data = "{fo5-truck-loading}";
					break;
				case "ProjectTask":
					icon_data = "{fo5-clipboard-list}";
					break;
				case "PriceBook":
					icon_data = "{fo5-money-check-alt}";
					break;
				case "Bug":
					icon_data = "{faw-bug}";
					break;
				case "Product":
					icon_data = "{fo5-box-open}";
					break;
				case "ProductGroupMaster":
					icon_data = "{fo5-dolly-flatbed}";
					break;
				case "Holiday":
					icon_data = "{fo5-umbrella-beach}";
					break;
				case "Message":
					icon_data = "{cmd-message-text}";
					break;
				case "Meeting":
					icon_data = "{fo5-calender-alt}";
					break;
				case "Tag":
					icon_data = "{faw-tags}";
					break;
				case "Campaign":
					icon_data = "{faw-bullhorn}";
					break;
				case "ProductMaster":
					icon_data = "{fo5-boxes}";
					break;
			}
			return  icon_data;
		}

		/**
		 * Same key-to-icon mapping as the text version, built as a drawable in the given colour
		 * resource and size; unknown keys give a cube. "Employee", "User" and "Dashboard" are
		 * handled only here.
		 */
		public static IconicsDrawable setFontAwesomeIcons(String backend_key, int colorPrimary, Context context, int sizeDp){
			IconicsDrawable icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_cube).colorRes(colorPrimary).sizeDp(sizeDp);
			switch (backend_key) {
				case "Ticket":
					icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_ticket).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Project":
					icon_data = new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_newspaper).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Note":
					icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_sticky_note).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Call":
					icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_phone_square).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Attendance":
					icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_calendar).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Message":
					icon_data = new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_message_text).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "LeaveApplication":
					icon_data = new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_user_clock).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Meeting":
					icon_data = new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_calender_alt).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Opportunity":
					icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_inr).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Product":
					icon_data = new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_box_open).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "QuotationLineItem":
				case "OpportunityLineItem":
					icon_data = new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_cubes).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Contract":
					icon_data = new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_file_contract).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "ProductMaster":
					icon_data = new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_boxes).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "ProjectTask":
					icon_data = new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_clipboard_list).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Quotation":
					icon_data = new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_file_invoice).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Contact":
					icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_address_book).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Holiday":
					icon_data = new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_umbrella_beach).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Account":
					icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_building).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Rma":
					icon_data= new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_truck_loading).colorRes(colorPrimary).sizeDp(sizeDp);
					// This icon is forced to left-to-right so it is not mirrored in right-to-left
					// layouts.
					icon_data.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
					break;
				case "Employee":
				case "User":
					icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_users).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Lead":
					icon_data= new IconicsDrawable(context).icon(FontAwesome.Icon.faw_user).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Tag":
					icon_data= new IconicsDrawable(context).icon(FontAwesome.Icon.faw_tags).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "PriceBook":
					icon_data= new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_money_check_alt).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "B2c":
				case "Bulk":
				case "RefreshMart":
					icon_data= new IconicsDrawable(context).icon(FontAwesome.Icon.faw_user).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "JobApplication":
					icon_data= new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_file_signature).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Campaign":
					icon_data= new IconicsDrawable(context).icon(FontAwesome.Icon.faw_bullhorn).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Bug":
					icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_bug).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Task":
					icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_tasks).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Whatsapp":
					icon_data = new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_whatsapp).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Email":
					icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_envelope_open).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "ProductGroupMaster":
					icon_data = new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_dolly_flatbed).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "RuleEngine":
					icon_data= new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_robot).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Dashboard":
					icon_data= new IconicsDrawable(context).icon(FontAwesome.Icon.faw_building).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
			}
			return  icon_data;
		}

	static public boolean setListViewHeightBasedOnItems(ListView listView) {

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {

			int numberOfItems = listAdapter.getCount();

			// Get total height of all items.
			int totalItemsHeight = 0;
			for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
				// Every row is inflated fresh with no recycled view, so the cost grows with the
				// adapter count and the list must be small enough to lay out in full.
				View item = listAdapter.getView(itemPos, null, listView);
				// The list is measured at most 500 dp wide, converted to pixels with the screen
				// density (for example 1000 px at density 2.0), while height is unconstrained so
				// each row reports its full wrapped height.
				float px = 500 * (listView.getResources().getDisplayMetrics().density);
				item.measure(View.MeasureSpec.makeMeasureSpec((int) px, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				totalItemsHeight += item.getMeasuredHeight();
			}

			// Get total height of all item dividers.
			int totalDividersHeight = listView.getDividerHeight() * (numberOfItems + 2) * 2;

			// Get padding
			int totalPadding = listView.getPaddingTop() + listView.getPaddingBottom();

			// Set list height.
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// The fixed height set here lets the whole list show inside a scrolling parent without
			// its own scrolling; on an adapter-less list nothing changes and false is returned.
			params.height = totalItemsHeight + totalDividersHeight + totalPadding;
			listView.setLayoutParams(params);
			listView.requestLayout();
			return true;
		} else {
			return false;
		}

	}

		public static String GetConvertCurrency(Activity activity, String amount_value) {
			myPreference = MySharedPreference.getInstance(activity);
			String  convert_currency_value = "";
			if(amount_value==null || amount_value.isEmpty()){
				amount_value = "0";
			}
			String decimal_Value = myPreference.getData("LOGIN_CURRENCY_SIGNIFICANT_DIGITS");
			if(decimal_Value==null || decimal_Value.isEmpty()){
				decimal_Value = "0";
			}
			// Amounts that do not parse as a double are shown as zero rather than failing.
			double largsamount = 0;
			try{
				largsamount  = Double.parseDouble(amount_value);
			}catch (NumberFormatException e){
				largsamount = 0;
			}
			String currency_symbol = myPreference.getData("LOGIN_DISPLAY_CURRENCY");
			String currency_code  = myPreference.getData("LOGIN_CURRENCY");

			NumberFormat nf_out = NumberFormat.getInstance();
			// The preference holds the count of fraction digits; an empty value becomes 0, while a
			// non-numeric value throws NumberFormatException here.
			nf_out.setMinimumFractionDigits(Integer.parseInt(decimal_Value));
			if(currency_symbol==null || currency_symbol.isEmpty())
				currency_symbol = "n";
			// When the login currency is "none", the raw amount is returned with commas removed
			// and no symbol or number formatting applied.
			if (currency_code != null && currency_code.equals("none")) {
				return (amount_value != null && !amount_value.isEmpty()) ? amount_value.replace(",", "") : amount_value;
			} else if(currency_code==null || currency_code.isEmpty()) currency_code = "en_IN";

			String formattedValue = nf_out.format(largsamount);
			// A display setting of "n" prefixes a symbol looked up by currency code, "i" prefixes
			// the ISO 4217 code; any other setting leaves the result an empty string.
			if ("n".equals(currency_symbol))
				convert_currency_value = Utils.GetValueBasedOnDomKeyWithOption(activity, "currency_symbol_list", currency_code) + " " + formattedValue;
			else if ("i".equals(currency_symbol))
				convert_currency_value = Utils.GetValueBasedOnDomKeyWithOption(activity, "currency_iso4217_list", currency_code) + " " +  formattedValue;

			if (convert_currency_value.isEmpty() || convert_currency_value==null)
				convert_currency_value = "";

			return convert_currency_value;
		}

			public static ArrayList<HashMap<String, String>> getAttachmentFilenameDetail(String fileNote, String String_instance){
				ArrayList<HashMap<String, String>> getAttachmentData = new ArrayList<>();
				try {
					JSONArray mFilenameArray = new JSONArray(fileNote);
					for (int k = 0; k < mFilenameArray.length(); k++) {
						HashMap<String, String> mHashObject = new HashMap<>();
						JSONObject mJsonObject = mFilenameArray.getJSONObject(k);
						// Missing keys become empty strings, and the literal text "null" becomes
						// "" for names and ids but "0" for sizes.
						String filename =  mJsonObject.has("filename") ? mJsonObject.getString("filename") : "";
						if(filename.equals("null")){
						 	filename  = filename.replace("null","");
						}
						mHashObject.put("filename", filename);
						String fileId = mJsonObject.has("fileId") ? mJsonObject.getString("fileId") : "";
						if(fileId.equals("null")){
							fileId  = fileId.replace("null","");
						}
						mHashObject.put("fileId", fileId);
						String fileSize = mJsonObject.has("fileSize") ? mJsonObject.getString("fileSize") : "";
						if(fileSize.equals("null")){
							fileSize  = "0";
						}
						mHashObject.put("fileSize", fileSize);
						String dateset = mJsonObject.has("date") ? mJsonObject.getString("date") : "";
						mHashObject.put("date", dateset);
						// The "from" entry is added only when a source label is given; a malformed
						// array stops parsing and returns the entries read so far.
						if(!String_instance.isEmpty()) mHashObject.put("from",String_instance);
						getAttachmentData.add(mHashObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return getAttachmentData;
			}

		public static void ColorPickerpop(String From, CardView card_recyclerView, RecyclerView recyclerView_colorPicker, Activity activity, ReturnColorPicker returnColorPicker){
			myPreference = MySharedPreference.getInstance(activity);
			card_recyclerView.setVisibility(View.VISIBLE);
			// The lighter palette is used only for the key "textBackgroundColor", compared without
			// regard to case.
			String[] colorPicker = From.equalsIgnoreCase("textBackgroundColor") ?
					activity.getResources().getStringArray(R.array.color_picker_light) : activity.getResources().getStringArray(R.array.color_picker);
			ColorPickerModel mColorPickerModel;
			List<ColorPickerModel> mColorPickerModelList = new ArrayList<>();
			for (String colorValue : colorPicker) {
				int colcode = Color.parseColor(colorValue);
				// While no colour is saved for this key, the first palette entry is stored and
				// every entry in that pass is marked selected, because the stored value is read
				// again on each iteration.
				if(myPreference.getDataInt(From) == 0){
					myPreference.saveDataInt(From,Color.parseColor(colorPicker[0]));
					mColorPickerModel = new ColorPickerModel("", colcode,"true");
				}else if(myPreference.getDataInt(From) == colcode){
					mColorPickerModel = new ColorPickerModel("", colcode,"true");
				}else {
					mColorPickerModel = new ColorPickerModel("", colcode,"false");
				}
				mColorPickerModelList.add(mColorPickerModel);
			}
			//Focused Color
			myPreference.saveDataInt(From,Utils.GetColorValue(colorPicker[0]));
			LinearLayoutManager hor_layout = new LinearLayoutManager(activity);
			hor_layout.setOrientation(LinearLayoutManager.HORIZONTAL);
			recyclerView_colorPicker.setLayoutManager(hor_layout);
			recyclerView_colorPicker.setItemAnimator(new DefaultItemAnimator());
			recyclerView_colorPicker.setAdapter(new ColorPickerAdapter(activity, mColorPickerModelList, From, returnColorPicker::returnColorPickerValue));
		}

	public static int getMaxResultCount(Context context) {
		myPreference = MySharedPreference.getInstance(context);
		String MAX_RESULT = myPreference.getData("List View Max Result");
		if(MAX_RESULT!=null){
			if(!MAX_RESULT.isEmpty()){
				// A stored limit replaces the shared constant for all callers; a non-numeric value
				// throws NumberFormatException.
				Constant.MAX_RESULT = Integer.parseInt(MAX_RESULT);
			}
		}
		return Constant.MAX_RESULT;
	}

    public interface ReturnEdittext {
        void ReturnEditTextValue(String textValue, String UpdatedAt, String UpdatedBy, String recordId);
    }

    public interface ReturnSelectedEmail {
        void selectedEmail(String emailID);
    }


    /**
     * Opens the comment dialog for one field. DataFrom selects the mode: "Create" returns the text
     * locally, "APPROVAL_MANAGEMENT_CONFIG" saves it through setentry-update, and any other value
     * posts it through AddComment. A null nameValueList, RecordName, textValue or comment list is
     * replaced with an empty one; DataFrom must not be null.
     */
    public static void CommentTypeFieldMethod(Activity activity, String DOM_value, String DataFrom, String textValue, final String keyvalue, String RecordName, ArrayList<HashMap<String, String>> getCommentBeanList, String module_name, String record_id, Map<String, Object> nameValueList, final ReturnEdittext returnEdittext ) {

        View promptView = LayoutInflater.from(activity).inflate(R.layout.comment_view_type_layout, null);
        IconicsTextView action_cancel = promptView.findViewById(R.id.action_cancel);
        IconicsTextView action_send = promptView.findViewById(R.id.action_send);
        EditText inputSearch = promptView.findViewById(R.id.inputSearch);
        EditText edtmessage = promptView.findViewById(R.id.edtmessage);
        TextView txt_comment_Label = promptView.findViewById(R.id.txt_comment_Label);
        ListView comment_list = promptView.findViewById(R.id.comment_list);
        TextView txtEmpty = promptView.findViewById(R.id.txtEmpty);

        myPreference = MySharedPreference.getInstance(activity);

        if (nameValueList == null) {
            nameValueList = new HashMap<>();
        }
        if (RecordName == null) {
            RecordName = "";
        }
        if (textValue == null) {
            textValue = "";
        }

        edtmessage.requestFocus();
        edtmessage.setFocusable(true);
        edtmessage.setFocusableInTouchMode(true);

        inputSearch.setHint(activity.getResources().getString(R.string.search_With_arg, DOM_value));

        if (!textValue.isEmpty()) {
            edtmessage.setText(textValue);
        } else {
            edtmessage.setHint( " Add "  + DOM_value +" ...");
        }

        if (getCommentBeanList == null) {
            getCommentBeanList = new ArrayList<>();
        }

        int size = getCommentBeanList.size();
        String sizeStr = String.valueOf(size);
        // The label shows the count only when there are comments, for example "Lead (3)" for
        // three, and just the record name for none.
        if (size == 0) {
            txt_comment_Label.setText(RecordName);
        } else {
            txt_comment_Label.setText(RecordName + " (" + sizeStr + ")");
        }

        MaterialAlertDialogBuilder dialog1 = new MaterialAlertDialogBuilder(activity, R.style.MaterialAlertDialog_rounded);
        dialog1.setIcon(R.mipmap.ic_launcher);
        dialog1.setView(promptView);
        dialog1.setNegativeButton(" Cancel ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final androidx.appcompat.app.AlertDialog alertDialog = dialog1.create();
        alertDialog.setCanceledOnTouchOutside(false);
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }

        if (size == 0) {
            txtEmpty.setVisibility(View.VISIBLE);
            txtEmpty.setText(activity.getResources().getString(R.string.no_comments,DOM_value));
            // setEmptyView makes the ListView show txtEmpty by itself while the adapter is empty,
            // including after a search filter removes every row.
            comment_list.setEmptyView(txtEmpty);
        } else {
            txtEmpty.setVisibility(View.GONE);
        }


        // Create and approval-config modes hide the search box and the comment history; the empty
        // view is cleared so ListView does not show it again.
        if (DataFrom.equals("Create") || DataFrom.equals("APPROVAL_MANAGEMENT_CONFIG")) {
            inputSearch.setVisibility(View.GONE);
            comment_list.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.GONE);
            comment_list.setEmptyView(null);
        }


        final CommentTypeFieldAdapter adapter = new CommentTypeFieldAdapter(activity, getCommentBeanList, RecordName, module_name, record_id);
        comment_list.setAdapter(adapter);

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                adapter.getFilter().filter(inputSearch.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        action_cancel.setOnClickListener(v -> alertDialog.dismiss());

        // A copy into an effectively final local is needed because nameValueList is reassigned
        // above and the lambda cannot capture it otherwise.
        Map<String,Object> finalnameValueList =nameValueList;
        action_send.setOnClickListener(v -> {

            String description = edtmessage.getText().toString();

            // In Create mode nothing is sent; the text, even when empty, is handed straight back
            // with blank updated-at, updated-by and record id.
            if(DataFrom.equals("Create")) {
                returnEdittext.ReturnEditTextValue(description, "", "", "");
                alertDialog.dismiss();
            } else if (!description.isEmpty()) {// Comment/Note is not empty
                AlertDialogCustom.showProgressDialog(activity, activity.getString(R.string.update_please_wait));

                ArrayList<HashMap<String, Object>> content = new ArrayList<>();
                HashMap<String, Object> contentIn = new HashMap<>();
                contentIn.put("description", description);
                content.add(contentIn);

                // The comment goes into the caller's map under keyvalue as a one-element list of
                // {"description": text}, so the caller's own map is changed when one was passed
                // in.
                finalnameValueList.put(keyvalue, content);

                url = myPreference.getData("LOGIN_URL");
                if (DataFrom.equals("APPROVAL_MANAGEMENT_CONFIG")) {
                    new SetEntry().getInstance(activity).setEntry(activity, "setentry-update", record_id, "", module_name, finalnameValueList, null, null,  new SetEntry.VolleyResponseListener() {
                        @Override
                        public void onError(String message) {
                            // Volley-style callbacks may arrive off the UI thread, so all dialog
                            // and toast work is posted to the main looper.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                    AlertDialogCustom.dismissDialog(activity);
                                    APIErrorHandling.Companion.displayHttpErrorHandling(activity, message);
                            });
                        }

                        @Override
                        public void onResponse(String response) {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                    // An empty body or the literal text "null" is treated as no
                                    // response and shows the empty-response error instead of being
                                    // parsed.
                                    if (!response.isEmpty() && !response.equals("null")) {
                                        JSONObject jresult;
                                        try {
                                            jresult = new JSONObject(response);
                                            // The status is compared with Integer 200 through
                                            // equals, so only a numeric 200 counts; a string "200"
                                            // in the JSON takes the generic error branch.
                                            if (jresult.get("status").equals(200)) {

                                                if (jresult.has("error_message")) {
                                                    AlertDialogCustom.dismissDialog(activity);
                                                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), jresult.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                                } else {// Record Updated Successfully
                                                    AlertDialogCustom.dismissDialog(activity);
                                                    returnEdittext.ReturnEditTextValue(Utils.description, "", "", Utils.id);
                                                    ToastMsgCustom.ShowSuccessMsg(activity, "Comment added Successfully");
                                                    alertDialog.dismiss();
                                                }

                                            } else {

                                                AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            AlertDialogCustom.dismissDialog(activity);
                                        }

                                    } else {
                                        AlertDialogCustom.dismissDialog(activity);

                                        AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                    }
                            });
                        }

                    });
                }
                else {
                    AddComment.Companion.getInstance(activity).addComment(module_name, record_id, finalnameValueList, new AddComment.VolleyResponseListener() {
                        @Override
                        public void onError(String message) {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                    AlertDialogCustom.dismissDialog(activity);
                                    APIErrorHandling.Companion.displayHttpErrorHandling(activity, message);
                            });
                        }

                        @Override
                        public void onResponse(String response) {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                    if (!response.isEmpty() && !response.equals("null")) {
                                        JSONObject jresult;
                                        String UpdateByValue = "";
                                        String UpdateAtValue = "";
                                        String noteId ="";
                                        try {
                                            jresult = new JSONObject(response);
                                            if (jresult.get("status").equals(200)) {

                                                // The progress dialog is closed before the
                                                // error_message check, so both the warning branch
                                                // and the success branch start with it gone.
                                                AlertDialogCustom.dismissDialog(activity);
                                                if (jresult.has("error_message")) {
                                                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), jresult.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                                } else {// Record UPDATE Successfully

                                                    JSONObject jsonObject = jresult.getJSONObject("entry_list");// get EntryList;
                                                    // record_id is read from the top level of the result
                                                    // while the other fields come from entry_list; a
                                                    // missing record_id or entry_list throws
                                                    // JSONException, which only closes the progress
                                                    // dialog.
                                                    noteId = jresult.getString("record_id");

                                                    if (jsonObject.has("updated_by")) {
                                                        UpdateByValue = jsonObject.getString("updated_by");
                                                    } else {
                                                        // When the server gives no updated_by, the logged-in
                                                        // user's full name stands in, so the caller always
                                                        // gets an author.
                                                        UpdateByValue = myPreference.getData("LOGIN_FULL_NAME");
                                                    }

                                                    if (jsonObject.has("updated_at")) {
                                                        UpdateAtValue = jsonObject.getString("updated_at");
                                                    }

                                                    String commentValue = "";
                                                    if (jsonObject.has("comment")) {
                                                        commentValue = jsonObject.getString("comment");
                                                    }

                                                    ToastMsgCustom.ShowSuccessMsg(activity, "Comment added Successfully");
                                                    returnEdittext.ReturnEditTextValue(commentValue, UpdateAtValue, UpdateByValue, noteId);
                                                    alertDialog.dismiss();

                                                }

                                            } else {

                                                AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            AlertDialogCustom.dismissDialog(activity);
                                        }

                                    } else {
                                        AlertDialogCustom.dismissDialog(activity);

                                        AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                    }
                            });
                        }
                    });
                }
                // The prompt is dismissed as soon as the request is sent, so the result is
                // reported only through the progress dialog, the toasts and returnEdittext, not
                // inside the prompt.
                alertDialog.dismiss();

            } else {
                ToastMsgCustom.ShowWarningMsg(activity, R.string.comment_validation);
            }
        });


        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });


    }

    /**
     * The result holds HTML bold tags, so it has to be shown through an HTML-aware text setter.
     */
    public static String ReturnCommentByAndAtValue(String updated_by, String updated_at) { //which returns updated_by and updated_at value
        return  " Commented by: <b>" +updated_by+ "</b> at <b>"+updated_at+"</b>";
    }

    /**
     * Converts a UTC "yyyy-MM-dd HH:mm:ss" timestamp into the CRM date-time format in the login
     * timezone; null or empty input gives an empty string.
     */
    public static String GetRelativeTimeSpanToString(String date_modified, Context context) { // converts the UTC date time to the CRM date time format in the login timezone
      if(date_modified != null && !date_modified.isEmpty() ) {
          return Utility.getDateTime(context,date_modified, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT" , "UTC" , "LOGIN_TIMEZONE","") ;
      } else  {
          return "";
      }
    }


    /**
     * Flattens a JSON array of objects whose values are themselves JSON objects into one map per
     * element. For each field only a non-object "value" entry is kept; other non-object entries
     * write an empty string, so the result for a key depends on which inner key is iterated last.
     * Bad outer JSON yields the rows parsed so far, and an unparsable field is skipped.
     */
    public static ArrayList<HashMap<String, String>> GetCommentArray(String commentString) {

        ArrayList<HashMap<String,String>> jsonArrayCommentList = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(commentString);

            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Iterator<String> iter = jsonObject.keys();
                HashMap<String, String> jsonHashMap =  new HashMap<>();

                while (iter.hasNext()) {
                    String key = iter.next();
                    try {
                        JSONObject jsonValue = new JSONObject(jsonObject.getString(key));
                        Iterator<String> iterValue = jsonValue.keys();

                        while (iterValue.hasNext()) {
                            String keyValue = iterValue.next();
                            try {
                                // The parse is used only as a test: inner values that parse as
                                // JSON objects are skipped, and only those that throw are stored.
                                new JSONObject(jsonValue.getString(keyValue));
                            } catch (Exception e) {

                                if (keyValue.equals("value")) {
                                    String value = jsonValue.getString(keyValue);
                                    jsonHashMap.put(key, value);
                                } else {
                                    jsonHashMap.put(key, "");
                                }

                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                jsonArrayCommentList.add(jsonHashMap);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonArrayCommentList;
    }

    public static void setStatusToDownloadNoteInterface(String status) {
        if (isAllAttachmentDownloadedInterface != null) {
            isAllAttachmentDownloadedInterface.allAttachmentDownloaded(status);
        }
    }

    /**
     * An empty array "[]" or an empty string gives an empty list; a null argument throws. Missing
     * id or name becomes an empty string, and malformed JSON keeps the tags read before the error.
     */
    public static ArrayList<HashMap<String,String>> getTagDetail(String jsonArrayString) {
        ArrayList<HashMap<String, String>> tagList = new ArrayList<>();

        if (jsonArrayString.equals("[]")) {
            jsonArrayString = "";
        }

        if (!jsonArrayString.isEmpty()) {

            try {
                JSONArray jArray = new JSONArray(jsonArrayString);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    HashMap<String, String> tag = new HashMap<>();

                    tag.put("id", jObject.has("id") ? jObject.getString("id") : "");
                    tag.put("name", jObject.has("name") ? jObject.getString("name") : "");

                    tagList.add(tag);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tagList;
    }


    /**
     * Returns false for a null context, a missing ConnectivityManager or no active connected
     * network.
     */
    public static boolean isNetworkAvailable(final Context mActivity) {
        boolean isAvailable = false;

        if (mActivity != null) {
            final ConnectivityManager connectivityManager = ((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo netInfo =  null;

            if (connectivityManager != null) {
                netInfo = connectivityManager.getActiveNetworkInfo();
            }

            if (netInfo != null && netInfo.isConnected()) {
                isAvailable = true;
            }
        }

        return isAvailable;
    }


    /**
     * Shows the prompt only when the app is not yet exempt from battery optimization. Any
     * exception, including a missing service or settings screen, ends in a snackbar instead of a
     * crash.
     */
    public static void OptimizationSettings(Activity mActivity) {


        try {
            PowerManager powerManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
            if (!powerManager.isIgnoringBatteryOptimizations(mActivity.getPackageName())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.battery_optimization_title);
                builder.setMessage(R.string.battery_optimization_Message);

                builder.setPositiveButton("CHANGE BATTERY OPTIMIZATION", (dialog, which) -> {

                    // Checked again on click because the user may have changed the setting while
                    // the dialog was open.
                    if (!powerManager.isIgnoringBatteryOptimizations(mActivity.getPackageName())) {
                        Intent intent = new Intent();

                        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                        mActivity.startActivity(intent);
                    } else {
                        CallSnakbar(mActivity,"Battery setting is already changed to Not Optimize");
                    }
                });

                builder.setNegativeButton("IGNORE AT OWN RISK\n(NOT RECOMMENDED)", (dialog, which) -> dialog.dismiss());
                builder.show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            CallSnakbar(mActivity, " Battery Optimization not found.");
        }
    }

    /**
     * Shows a short snackbar with white text.
     */
    public static void CallSnakbar(Activity activity, String SnacbarMessage) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), SnacbarMessage, Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(activity, R.color.white));
        snackbar.show();
    }


    /**
     * Multi-select email picker. The positive button gets its listener in onShowListener so a
     * click with nothing selected shows an error and keeps the dialog open instead of closing it.
     */
    public static void SelectEmailPOP(Activity mActivity, ArrayList<String> ListItems, LinkedHashMap<String, String> disposition_Map, ReturnSelectedEmail returnSelectedEmail) {
        myPreference = MySharedPreference.getInstance(mActivity);
        CharSequence[] mapItems = ListItems.toArray(new CharSequence[0]);
        boolean[] checkedItems = new boolean[mapItems.length];
        boolean[] selected = new boolean[mapItems.length];
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Select Email");
        builder.setCustomTitle(getAlertHeaderView("Select Email", mActivity));
        builder.setCancelable(false);

        // selected holds the live state of each checkbox; checkedItems is only synced to it on
        // submit.
        builder.setMultiChoiceItems(mapItems, checkedItems, (dialog, which, isChecked) -> selected[which]= isChecked);

        builder.setPositiveButton("Submit", null);
        builder.setNegativeButton("Cancel", null);

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(dialogInterface -> {

            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button buttonN = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            buttonN.setOnClickListener(view -> dialog.dismiss());
            button.setOnClickListener(view -> {

                StringBuilder outputValues = new StringBuilder();
                // Selected entries are mapped back to their keys and joined with commas, for
                // example "a@x,b@y", in list order.
                for (int i = 0; i < selected.length; i++) {
                    boolean checked = selected[i];
                    if (checked) {
                        checkedItems[i]= true;
                        if (outputValues.length() == 0) {
                            outputValues.append(GetKeyBasedOnDomValue(ListItems.get(i), disposition_Map));
                        } else {
                            String outputValue = GetKeyBasedOnDomValue(ListItems.get(i), disposition_Map);
                            outputValues.append(",").append(outputValue);
                        }
                    } else {
                        checkedItems[i]= false;
                    }
                }

                if (outputValues.length()> 0) {
                    dialog.dismiss();

                    // The ISEMPTY preference decides whether the joined addresses go back to the
                    // caller or straight into a mail app.
                    if (myPreference.getBooleanData("ISEMPTY")) {
                         returnSelectedEmail.selectedEmail(outputValues.toString());
                    } else {
                        IntentActions.Companion.sendMailUsingGmailAPP(mActivity, outputValues.toString(), "", "", "", "");
                    }

                } else {
                    ToastMsgCustom.ShowErrorMsg(mActivity, mActivity.getString(R.string.select_one_emailID));
                }
            });
        });
        dialog.show();
    }


    /**
     * Returns 0 when the setting cannot be read, which is the same value as location being off.
     */
    public static int getLocationMode(Context context) {
        int locationMode;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Exception ex) {
            ex.printStackTrace();
            locationMode = 0;
        }
        return locationMode;
    }


    /**
     * Returns the first character in upper case, for example "john doe" gives "J"; null or empty
     * gives "".
     */
    public static String separateFullName(String fullname) {
        String firstname = "";
        if (fullname != null && !fullname.isEmpty()) {
            try {
                StringBuilder builder = new StringBuilder();
                if (fullname.length() > 0) {
                    firstname = builder.append(fullname.charAt(0)).toString();

                } else firstname = "";

                firstname = firstname.toUpperCase();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return firstname;
    }

    /**
     * Takes the first character of each space-separated word, for example "john doe" gives "JD".
     * Repeated spaces give empty words, charAt then throws, and the exception is caught so the
     * initials built before it are lost.
     */
    public static String separateFullName2Latter(String fullname) {
        String NameInitial = "";
        if (fullname != null && !fullname.isEmpty()) {
            try {
                String[] str = fullname.split(" ");
                StringBuilder builder = new StringBuilder();
                if (str.length > 0) {
                    for (String s : str) {
                        builder.append(s.charAt(0));
                        NameInitial = builder.toString();
                    }
                } else NameInitial = "";
                NameInitial = NameInitial.toUpperCase();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return NameInitial;
    }



    /**
     * A blank initial becomes a single space so the oval still has text to size around. The color
     * is picked at random on each call, so the same name can get a different color every time it
     * is bound.
     */
    public static void SetBackgroundColorOnInitials(Context mContext, TextView targetTextView, String initalString, boolean Is2LatterShownForInitial) {
        // Text and background are cleared first so a recycled view never keeps the previous row's
        // initials or shape.
        targetTextView.setText("");
        targetTextView.setBackground(null);

        String lonum = Is2LatterShownForInitial ? separateFullName2Latter(initalString) : separateFullName(initalString);
        lonum = (lonum.equals("")) ? " " : lonum;


        Resources res = mContext.getResources();
        int[] mdcolor_300 = res.getIntArray(R.array.mdcolor_300);
        int randomColor = mdcolor_300[new Random().nextInt(mdcolor_300.length)];

        targetTextView.setText(lonum);
        targetTextView.setTypeface(targetTextView.getTypeface(), Typeface.BOLD);

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(randomColor);
        targetTextView.setBackground(shape);
    }

    public static void SetBackgroundInitialsOnList(Context context, IconicsTextView fnametxt, String fullname, boolean Is2LatterShownForInitial, String moduleName, String TermsJobStatus, String profileImg, CircleImageView imgProfile) {
        String initials;

        // The text and background are cleared first so that a recycled view never keeps the
        // previous row's state.
        fnametxt.setText("");
        fnametxt.setBackground(null);
        if (Is2LatterShownForInitial) {
            initials = separateFullName2Latter(fullname);
        } else {
            initials = separateFullName(fullname);
        }
        // A single space keeps the badge from collapsing when no initials can be built.
        if (initials.equals("")) {
            initials = " ";
        }
        int[] androidColors = context.getResources().getIntArray(R.array.mdcolor_300);
        // A new random colour is picked on each call, so a rebound list row can change colour.
        int randomColor = androidColors[new Random().nextInt(androidColors.length)];
        // The approval config takes precedence. The status symbol replaces the initials, and the
        // profile image is never loaded.
        if (CheckConfig.Companion.ifModuleConfigApplied(context, moduleName, "APPROVAL_MANAGEMENT_CONFIG")) {
            if (TermsJobStatus.equalsIgnoreCase("Pending")) {
                fnametxt.setText(R.string.faw_lock);
            } else if (TermsJobStatus.equalsIgnoreCase("Approved")) {
                fnametxt.setText("\u2714");
            } else if (TermsJobStatus.equalsIgnoreCase("Disapproved")) {
                fnametxt.setText("\u2718");
            } else {
                fnametxt.setText(initials);
            }
            fnametxt.setTypeface(fnametxt.getTypeface(), Typeface.BOLD);
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setShape(GradientDrawable.OVAL);
            shapeDrawable.setColor(randomColor);
            fnametxt.setBackground(shapeDrawable);
        } else if (CheckConfig.Companion.ifModuleConfigApplied(context, moduleName, "sangam_enrich_modules") && !profileImg.isEmpty()) {
            // With a null image view, nothing is drawn, because the text and background were
            // cleared above.
            if (imgProfile != null) {
                String finalInitials = initials;
                fnametxt.setVisibility(View.GONE);
                imgProfile.setVisibility(View.VISIBLE);
                Glide.with(context).load(profileImg).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        try {
                            fnametxt.setVisibility(View.VISIBLE);
                            imgProfile.setVisibility(View.GONE);
                            fnametxt.setText(finalInitials);
                            fnametxt.setTypeface(fnametxt.getTypeface(), Typeface.BOLD);
                            GradientDrawable shapeDrawable = new GradientDrawable();
                            shapeDrawable.setShape(GradientDrawable.OVAL);
                            shapeDrawable.setColor(randomColor);
                            fnametxt.setBackground(shapeDrawable);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Returning true tells Glide the failure is handled, so it does not set
                        // its own error drawable on the view.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide place the loaded image into imgProfile
                        // itself.
                        return false;
                    }
                }).into(imgProfile);
            }
        } else {
            fnametxt.setText(initials);
            fnametxt.setTypeface(fnametxt.getTypeface(), Typeface.BOLD);
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setShape(GradientDrawable.OVAL);
            shapeDrawable.setColor(randomColor);
            fnametxt.setBackground(shapeDrawable);
        }
    }

    public static void SetBackgroundInitialsOnDetail(Activity activity, IconicsTextView fnametxt, String fullname) {

        myPreference = MySharedPreference.getInstance(activity);

        fnametxt.setText("");
        fnametxt.setBackground(null);

        String initials = separateFullName(fullname);
        if (initials.equals("")) {
            initials = " ";
        }
        // The stored value is used as a colour resource id, not as a colour, so it must be a valid
        // resource in this app.
        int selectedThemeColor = myPreference.getDataInt("THEME_COLOR_PRIMARY");
        int randomColor = ContextCompat.getColor(activity, selectedThemeColor);
        fnametxt.setText(initials);
        fnametxt.setTypeface(fnametxt.getTypeface(), Typeface.BOLD);
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setShape(GradientDrawable.OVAL);
        shapeDrawable.setColor(randomColor);
        fnametxt.setBackground(shapeDrawable);
    }

    public static void CallSnackbarForOptimization(Activity activity, View viewForFocus, String SnackbarMessage, String ActionButton, int SnackBarColor, int ActionBarColor, int SnackBarTextColor, boolean Show_Notification) {

        myPreference = MySharedPreference.getInstance(activity);

        Snackbar snackbar;
        // 4000 is a duration in milliseconds, between LENGTH_SHORT and LENGTH_LONG.
        snackbar = Snackbar.make(activity.findViewById(android.R.id.content), SnackbarMessage, 4000);
        snackbar.getView().setBackgroundColor(SnackBarColor);
        // With no action label, no snackbar is shown and the message appears as a toast instead.
        if (!ActionButton.isEmpty()) {
            snackbar.setActionTextColor(ActionBarColor);
            snackbar.setAction(ActionButton, view -> {
                // Setting this flag also affects later snackbars, not just this one.
                IsSnackbar_ActionButton_Clicked = true;
                if (activity.getString(R.string.optimization_notification).equals(SnackbarMessage)) {
                    OptimizationSettings(activity);
                } else if (activity.getString(R.string.ApptourSkipMessage).equals(SnackbarMessage)) {
                    myPreference.saveBooleanData("APP_TOUR_SKIP", true);
                    Snackbar snackbar1;
                    snackbar1 = Snackbar.make(viewForFocus, activity.getResources().getString(R.string.snackbar_showcase_skip2), Snackbar.LENGTH_LONG);
                    snackbar1.show();
                } else {
                    if (Show_Notification) {
                        if (isNetworkAvailable(activity)) {
                            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                            SyncDataInBackgroundServices(activity, "BACKGROUND_USER_SYNC", "show");
                        } else {
                            Call_Snackbar(activity, activity.getString(R.string.no_internet_desc));
                        }
                    }
                }
            });
            TextView txt = snackbar.getView().findViewById(R.id.snackbar_text);
            txt.setTextColor(SnackBarTextColor);
            snackbar.show();
            // The flag is static and never reset, so once any action has been tapped, every later
            // call skips the silent sync below. On a first call it is still false here, because
            // show() returns before the user can tap.
            if (!IsSnackbar_ActionButton_Clicked) {
                if (!SnackbarMessage.isEmpty()) {
                    if (!activity.getString(R.string.optimization_notification).equals(SnackbarMessage)) {
                        if (!activity.getString(R.string.ApptourSkipMessage).equals(SnackbarMessage)) {
                            if (isNetworkAvailable(activity)) {
                                // This runs a background user sync without a visible notice. It
                                // happens only for messages other than the optimisation and
                                // app-tour ones, and only when the network is up.
                                SyncDataInBackgroundServices(activity, "BACKGROUND_USER_SYNC", "Not_show");
                            }
                        }
                    }
                }
            }
        } else {
            ToastMsgCustom.ShowInfoMsg(activity, SnackbarMessage);
        }
    }

    public static String getTableName(Activity activity, String module_name) {
        db = DBDynamicForm.getInstance(activity);
        myPreference = MySharedPreference.getInstance(activity);

        ArrayList<HashMap<String, String>> select = db.getModuleNameAll(true);

        String re = module_name.toLowerCase();
        for (int i = 0; i < select.size(); i++) {
            HashMap<String, String> selectType2 = select.get(i);
            String get_module_name = "";
            if (selectType2.containsKey("module_name")) {
                get_module_name = selectType2.get("module_name");
            }

            // The position i in the module list picks the stored preference key, such as
            // "ModuleTable3". If several rows match, the last one wins.
            if (get_module_name.equals(module_name)) {
                re = myPreference.getData("ModuleTable" + i);
            }
        }
        // With no match or no stored table, the table name falls back to the lowercased module
        // name. For example, "Leads" becomes "leads".
        if (re == null || re.trim().equals("")) {
            re = module_name.toLowerCase();
        }

        return re;
    }

    public static HashMap<String, Object> GetMultiInitialFilter(String multi_initial_filter) {
        if (multi_initial_filter.isEmpty()) {
            return new HashMap<>();
        }
        HashMap<String, Object> multi_initial_filter_HashMap = new HashMap<>();
        try {
            JSONArray multi_init_array = new JSONArray(multi_initial_filter);
            int init_array_len = multi_init_array.length();
            if (init_array_len > 0) {
                for (int i = 0; i < init_array_len; i++) {

                    JSONObject multi_filter = multi_init_array.getJSONObject(i);
                    Iterator<String> filter = multi_filter.keys();
                    HashMap<String, Object> field_name_value = new HashMap<>();
                    HashMap<String, Object> field_type = new HashMap<>();
                    while (filter.hasNext()) {

                        ArrayList<String> fields_name_for_replace_value = new ArrayList<>();

                        String field_key = filter.next();

                        // A key that fails to parse keeps the maps of the previous key
                        try {
                            JSONObject filter_field_key = multi_filter.getJSONObject(field_key);
                            Iterator<String> filter_main_field_key = filter_field_key.keys();
                            HashMap<String, Object> field_name_value_temp = new HashMap<>();
                            field_type = new HashMap<>();
                            field_name_value = field_name_value_temp;
                            while (filter_main_field_key.hasNext()) {
                                String field_key_main = filter_main_field_key.next();
                                JSONObject filed = filter_field_key.getJSONObject(field_key_main);

                                String field_Name = "", field_Value = "";
                                Object field_Type = "0";
                                if (filed.has("fieldName")) {
                                    field_Name = filed.getString("fieldName");
                                }
                                if (filed.has("value")) {
                                    field_Value = filed.getString("value");
                                }
                                if (filed.has("fieldType")) {
                                    field_Type = String.valueOf(filed.get("fieldType"));
                                }

                                field_name_value_temp.put(field_Name, field_Value);
                                // For fieldType 1 the map is reversed, value to field name. Two
                                // fields with the same value keep only the last name.
                                if (field_Type.equals("1")) {
                                    field_type.put(field_Value, field_Name);
                                    fields_name_for_replace_value.add(field_Value);
                                }
                                // Field names whose value is the "Dynamic Value" placeholder are
                                // collected so the caller can substitute real values.
                                if (field_Value.equals("Dynamic Value")) {
                                    fields_name_for_replace_value.add(field_Name);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Three entries are stored per key. For example, key "Leads" produces
                        // "Leads", "Leads_fieldType" and "Leadsfields_name_for_replace_value",
                        // with no separator before the last suffix.
                        multi_initial_filter_HashMap.put(field_key, field_name_value);
                        multi_initial_filter_HashMap.put(field_key + "_fieldType", field_type);
                        multi_initial_filter_HashMap.put(field_key + "fields_name_for_replace_value", fields_name_for_replace_value);
                    }
                }
            }
        } catch (Exception e) {
            // If the JSON is malformed, whatever keys were parsed before the failure are still
            // returned.
            e.printStackTrace();
        }
        return multi_initial_filter_HashMap;
    }

    public static HashMap<String, HashMap<String, String>> GetMultiInitialFilterSubpanel(String multi_initial_filter, String field_Key) {
        // "[{}]" is treated like empty input, so no field_Key entries are added.
        if (multi_initial_filter.isEmpty() || multi_initial_filter.equals("[{}]")) {
            return new HashMap<>();
        }
        HashMap<String, HashMap<String, String>> multi_initial_filter_HashMap = new HashMap<>();
        HashMap<String, String> multi_initial_filter_value_HashMap = new HashMap<>();
        HashMap<String, String> multi_initial_filter_field_HashMap = new HashMap<>();
        try {
            JSONArray multi_init_array = new JSONArray(multi_initial_filter);
            int init_array_len = multi_init_array.length();
            if (init_array_len > 0) {
                for (int i = 0; i < init_array_len; i++) {

                    JSONObject multi_filter = multi_init_array.getJSONObject(i);
                    Iterator<String> filter = multi_filter.keys();
                    while (filter.hasNext()) {

                        String field_key = filter.next();
                        JSONObject filed = multi_filter.getJSONObject(field_key);

                        String field_Name = "", field_Value = "", field_Type = "0";
                        if (filed.has("fieldName")) {
                            field_Name = filed.getString("fieldName");
                        }
                        if (filed.has("value")) {
                            field_Value = filed.getString("value");
                        }
                        if (filed.has("fieldType")) {
                            field_Type = String.valueOf(filed.get("fieldType"));
                        }

                        // All array elements are merged into one map. A fieldName that repeats
                        // keeps the value from the last element.
                        multi_initial_filter_value_HashMap.put(field_Name, field_Value);
                        if (field_Type.equals("1")) {
                            multi_initial_filter_field_HashMap.put(field_Value, field_Name);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both entries are always present under field_Key, even when parsing failed part way, in
        // which case they hold whatever was read.
        multi_initial_filter_HashMap.put(field_Key, multi_initial_filter_value_HashMap);
        multi_initial_filter_HashMap.put(field_Key + "_fieldType", multi_initial_filter_field_HashMap);
        return multi_initial_filter_HashMap;
    }

    public static ArrayList<HashMap<String, Object>> GetIDInitialFilter(ArrayList<HashMap<String, Object>> initial_filter_array, String job_template_name, ArrayList<HashMap<String, Object>> fetchList) {
        if (job_template_name == null) {
            job_template_name = "";
        }
        ArrayList<HashMap<String, Object>> multi_initial_filter_HashMap = new ArrayList<>();
        int initial_len = initial_filter_array.size();
        if (initial_len > 0) {
            for (int init = 0; init < initial_len; init++) {
                HashMap<String, Object> initial_filter_array_map = initial_filter_array.get(init);
                // Every entry must carry a non-null "name", or equals is called on null.
                if (initial_filter_array_map.get("name").equals(job_template_name)) {
                    HashMap<String, String> multi_filter = (HashMap<String, String>) initial_filter_array_map.get("multi_initial_filter");
                    if (multi_filter != null && multi_filter.size() > 0) {
                        for (Map.Entry<String, String> filter : multi_filter.entrySet()) {
                            HashMap<String, Object> field_name_value_temp = new HashMap<>();
                            // The value must be a real constant. Empty strings and the "Dynamic
                            // Value" placeholder are left out of the result.
                            if (filter.getValue() != null && filter.getValue() != ""
                                    && !filter.getValue().equals("") && !filter.getValue().equals("Dynamic Value")) {

                                HashMap<String, String> select_type_field_dynamic_value = (HashMap<String, String>) initial_filter_array_map.get("select_type_field_dynamic_value");
                                if (select_type_field_dynamic_value != null && !select_type_field_dynamic_value.isEmpty()) {
                                    if (select_type_field_dynamic_value.containsKey(filter.getValue())) {
                                        // Values listed as select-type dynamic values are skipped
                                        // entirely, not even added without a table name.
                                        continue;
                                    }
                                }
                                if (fetchList != null && fetchList.size() > 0) {
                                    for (int i = 0; i < fetchList.size(); i++) {
                                        HashMap<String, Object> check_relate = fetchList.get(i);
                                        String fetchListname = "";
                                        if (check_relate.containsKey("name")) {
                                            fetchListname = check_relate.get("name").toString();
                                        }
                                        String fetchListmodule = "";
                                        if (check_relate.containsKey("module")) {
                                            fetchListmodule = check_relate.get("module").toString();
                                        }

                                        // db is the static field assigned only in getTableName, so
                                        // getTableName must have run before this method or db is
                                        // null.
                                        HashMap<String, Object> layoutListFieldDef = db.getLayoutListFieldDef(fetchListmodule, filter.getKey());
                                        String layoutListFieldDefType = "";
                                        if (layoutListFieldDef.containsKey("type")) {
                                            layoutListFieldDefType = layoutListFieldDef.get("type").toString();
                                        }

                                        // Only a fetch entry whose name matches the template adds
                                        // "tableName", and only for relate or text-relationship
                                        // fields. The first such match wins.
                                        if (fetchListname.equals(job_template_name)) {
                                            if (layoutListFieldDefType.equals("relate") || layoutListFieldDefType.equals("text-relationship")) {
                                                String relate_tableName = db.getLayoutFieldAccess(fetchListmodule, filter.getKey(), "table_name");
                                                field_name_value_temp.put("tableName", relate_tableName);
                                                break;
                                            }
                                        }
                                    }
                                }

                                field_name_value_temp.put("fieldName", filter.getKey());
                                field_name_value_temp.put("value", filter.getValue());
                                // This is always true, because fieldName and value were just put.
                                if (!field_name_value_temp.isEmpty()) {
                                    multi_initial_filter_HashMap.add(field_name_value_temp);
                                }

                            }
                        }
                    }
                }
            }
        }
        return multi_initial_filter_HashMap;
    }

    public static void TimePickerDialog(Context context, EditText editText, String additional_details) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.time_picker_dialog, null);
        builder.setView(v);

        NumberPicker np1 = v.findViewById(R.id.hour);
        np1.setMinValue(0);
        np1.setMaxValue(23);

        NumberPicker np2 = v.findViewById(R.id.minute);
        np2.setMinValue(0);
        np2.setMaxValue(59);
        np2.setFormatter(i -> String.format("%02d", i));


        NumberPicker np3 = v.findViewById(R.id.seconds);
        np3.setMinValue(0);
        np3.setMaxValue(59);
        np3.setFormatter(i -> String.format("%02d", i));

        TextView txtTime = v.findViewById(R.id.txtTime);

        // The expected format is "H:M:S" with three integer parts. Anything else throws before the
        // dialog is shown.
        if (!additional_details.isEmpty()) {
            String[] time = additional_details.split(":");
            // hour, minute and seconds are static. When additional_details is empty, the pickers
            // start at 0, but these fields still hold the previous dialog's values, and OK writes
            // those unless a picker is moved.
            hour = Integer.parseInt(time[0]);
            minute = Integer.parseInt(time[1]);
            seconds = Integer.parseInt(time[2]);
            np1.setValue(hour);
            np2.setValue(minute);
            np3.setValue(seconds);
            CallSetText(txtTime, hour, minute, seconds);
        }

        np1.setOnValueChangedListener((picker, oldVal, newVal) -> {
            hour = newVal;
            CallSetText(txtTime, hour, minute, seconds);
        });

        np2.setOnValueChangedListener((picker, oldVal, newVal) -> {
            minute = newVal;
            CallSetText(txtTime, hour, minute, seconds);
        });

        np3.setOnValueChangedListener((picker, oldVal, newVal) -> {
            seconds = newVal;
            CallSetText(txtTime, hour, minute, seconds);
        });

        // The result is zero-padded, for example 7, 5, 9 becomes "07:05:09". Hours are left as the
        // 0 to 23 value set on the picker.
        builder.setPositiveButton("OK", (dialog, which) -> editText.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", seconds)));
        builder.setNegativeButton("Cancel", (dialog, which) -> {
        });

        builder.create();
        builder.show();
    }

    public static void CallSetText(TextView txtTime, int hour, int minute, int seconds) {
        txtTime.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", seconds));
    }

    public static double getSizeAttachedFile(ArrayList<HashMap<String, String>> ArrayMapNoteAttachment) {
        double sizeInBytes = 0;
        int MApNoteAttLen = ArrayMapNoteAttachment.size();
        if (MApNoteAttLen > 0) {
            for (int at_map_index = 0; at_map_index < MApNoteAttLen; at_map_index++) {
                HashMap<String, String> ArrayMapNoteAttachmentMap = ArrayMapNoteAttachment.get(at_map_index);
                double img_size = 0;
                if (ArrayMapNoteAttachmentMap.containsKey("fileSize")) {
                    String fileSize = ArrayMapNoteAttachmentMap.getOrDefault("fileSize", "");
                    // A missing or empty size counts as 0. Non-numeric text throws
                    // NumberFormatException.
                    if (fileSize == null || fileSize.isEmpty()) {
                        fileSize = "0";
                    }
                    img_size = Double.parseDouble(fileSize);
                }
                sizeInBytes += img_size;
            }
        }
        // The sum is rounded to the nearest whole number in the same unit as "fileSize". For
        // example, 1.4 and 2.3 give 3.7, which becomes 4.0.
        double sizeInKb = Math.round(sizeInBytes);
        return sizeInKb;
    }

    public static String separateWithColon(String listItems) {
        try {
            // For "a:b:c" this returns "b". Input without a colon throws on index 1 and is
            // returned unchanged.
            String[] strSplit = listItems.split(":");
            return strSplit[1]; // It will return after colon
        } catch (Exception e) {
            e.printStackTrace();
            return listItems;
        }
    }

    public static boolean CheckIfModuleExists(Context context, String getModuleName) {
        DBDynamicForm db = DBDynamicForm.getInstance(context);
        String ModuleName = db.getModuleName(getModuleName, "module_name", "module_plural");
        boolean modRet = true;
        // A module exists only when the database gives back a non-empty plural name.
        if (ModuleName == null || ModuleName.isEmpty()) {
            modRet = false;
        }
        return modRet;
    }

    /**
     * Checks whether the "Call" module is known to the dynamic form store. This check is not
     * read-only: when the module is missing, it clears every calling and call-logging preference
     * before returning false. Any later preference check therefore sees all of these flags off
     * until they are saved again.
     */
    public static boolean CheckIfCallModuleExists(Context activity) {
        DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(activity);
        MySharedPreference myPreference = MySharedPreference.getInstance(activity);

        String moduleName = dbDynamicForm.getModuleName("Call", "module_name", "module_name");
        if (moduleName == null || moduleName.isEmpty()) {


            // Reset calling and call logging settings
            myPreference.saveBooleanData("ASK_EVERYTIME_SIM_1", false);
            myPreference.saveBooleanData("ASK_EVERYTIME_SIM_2", false);
            myPreference.saveBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1", false);
            myPreference.saveBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2", false);
            myPreference.saveBooleanData("LOG_ALL_CALLS_SIM_1", false);
            myPreference.saveBooleanData("LOG_ALL_CALLS_SIM_2", false);
            myPreference.saveBooleanData("IS_SYNAPSE_CALLING_ENABLED", false);
            myPreference.saveBooleanData("IS_DEVICE_CALLING_ENABLED", false);
            myPreference.saveBooleanData("SUGGESTION_SHOW_CALL_POP", false);

            // Returns false only after the reset, so callers that branch on this result run with
            // the cleared flags.
            return false;

        } else {
            return true;

        }

    }


    /**
     * Entry point for dialling from a record. The verified number, Phone, is passed only to the
     * calling-services menu. Every other route passes OriginalNumber as given. The outer check
     * blocks everything else until the permission for code 2 is granted; that first tap only
     * requests it and does not dial.
     */
    public static void ClickToDialPhone(Activity activity, String phoneNumber, String OriginalNumber, String module_name, String record_id) {

        myPreference = MySharedPreference.getInstance(activity);



        AskPermission askPermission = AskPermission.getInstance();
        if (!askPermission.CheckPermission(activity, Constant.PERMISSION_CALL)) {
            askPermission.TakePermission(activity, Constant.PERMISSION_CALL);
        } else {

            // Null is turned into an empty string here so the verification call and the menu
            // always receive a non-null value.
            String Phone = phoneNumber == null ? "" : phoneNumber;

            Phone = CheckConfig.Companion.getPhoneNumberVerified(Phone);

            // This call may reset the calling preferences, so it must run before any of the
            // preference reads below.
            Boolean IsCallModuleAdded = CheckIfCallModuleExists(activity);

            if (IsCallModuleAdded) {


                if (myPreference.getBooleanData("IS_SYNAPSE_CALLING_ENABLED")) {

                    // When call directing is on, the menu is shown every time. It also needs the
                    // overlay permission (code 7), because its dialog is opened as an overlay
                    // window.
                    if (myPreference.getBooleanDataTrue("IS_CALL_DIRECTING_ENABLE")) {
                        if (!AskPermission.getInstance().CheckPermission(activity, Constant.PERMISSION_DISPLAYOVER)) {
                            AlertDialogCustom.showWarningDialog(activity, "Settings", "Cancel", "Warning", "Display Overlay Permission is required to receive Call Directing Menu.", false, new AlertDialogCustom.AlertDialogClickListener() {
                                @Override
                                public void positiveClickListener() {
                                    AlertDialogCustom.dismissDialog(activity);
                                    @SuppressLint("InlinedApi")
                                    Intent settintActivity = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                                    activity.startActivity(settintActivity);
                                }

                                @Override
                                public void negativeClickListener() {
                                    AlertDialogCustom.dismissDialog(activity);
                                }
                            });
                        } else {
                            CallingServicesMenu(activity, Phone, OriginalNumber, module_name, record_id);
                        }
                    } else {
                        if (myPreference.getBooleanData("CALL_CHOICE_CHECKBOX")) {
                            // A ticked "remember choice" box with no saved choice falls back to
                            // the default calling type chosen in the menu.
                            if (myPreference.getData("KEY_CALLING_CHOICE") == null || myPreference.getData("KEY_CALLING_CHOICE").equals("")) {
                                SetDefaultCalling(activity, OriginalNumber, module_name, record_id);
                            } else {

                                String DefaultCallingMethod = myPreference.getData("KEY_CALLING_CHOICE");

                                // A saved device-call choice is used only while device calling is
                                // still enabled. Otherwise the saved value goes to the calling
                                // service, even if it is "Device Phone Call".
                                if (DefaultCallingMethod.equals("Device Phone Call") && myPreference.getBooleanData("IS_DEVICE_CALLING_ENABLED")) {
                                    // Device dialling goes ahead only if at least one per-SIM ask
                                    // or log option is on. Otherwise the user is sent a snackbar
                                    // pointing to the call log settings.
                                    if (myPreference.getBooleanData("ASK_EVERYTIME_SIM_1") || myPreference.getBooleanData("ASK_EVERYTIME_SIM_2") || myPreference.getBooleanData("LOG_ALL_CALLS_SIM_1") || myPreference.getBooleanData("LOG_ALL_CALLS_SIM_2") || myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1") || myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2")) {
                                        checkPermissionBeforeCalling(activity, OriginalNumber, module_name, record_id);
                                    } else {
                                        CallLogInAppEnabling(activity, activity.getString(R.string.enable_calllogging_notification), activity.getString(R.string.Settings), ContextCompat.getColor(activity, R.color.red_app), ContextCompat.getColor(activity, R.color.white), ContextCompat.getColor(activity, R.color.white));
                                    }

                                } else {
                                    ViaCallingService(activity, OriginalNumber, DefaultCallingMethod, module_name, record_id);
                                }
                            }
                        } else {
                            SetDefaultCalling(activity, OriginalNumber, module_name, record_id);
                        }
                    }

                } else {
                    // With service calling off, logging all calls on either SIM dials straight
                    // away, without checking whether device calling is enabled.
                    if (myPreference.getBooleanData("LOG_ALL_CALLS_SIM_1") || myPreference.getBooleanData("LOG_ALL_CALLS_SIM_2")) {
                        checkPermissionBeforeCalling(activity, OriginalNumber, module_name, record_id);
                    } else {
                        if (myPreference.getBooleanData("IS_DEVICE_CALLING_ENABLED")) {
                            if (myPreference.getBooleanData("ASK_EVERYTIME_SIM_1") || myPreference.getBooleanData("ASK_EVERYTIME_SIM_2") || myPreference.getBooleanData("LOG_ALL_CALLS_SIM_1") || myPreference.getBooleanData("LOG_ALL_CALLS_SIM_2") || myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1") || myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2")) {
                                checkPermissionBeforeCalling(activity, OriginalNumber, module_name, record_id);
                            } else {
                                CallLogInAppEnabling(activity, activity.getString(R.string.enable_calllogging_notification), activity.getString(R.string.Settings), ContextCompat.getColor(activity, R.color.red_app), ContextCompat.getColor(activity, R.color.white), ContextCompat.getColor(activity, R.color.white));
                            }
                        } else {
                            checkPermissionBeforeCalling(activity, OriginalNumber, module_name, record_id);
                        }
                    }
                }

            } else {
                checkPermissionBeforeCalling(activity, OriginalNumber, module_name, record_id);

            }


        }
    }

    /**
     * Dials only when the permission for code 2 is already granted. Otherwise it just asks for it,
     * and the user must start the call again.
     */
    public static void checkPermissionBeforeCalling(Activity activity, String phoneNumber, String module_name, String record_id) {

        AskPermission askPermission = AskPermission.getInstance();
        if (askPermission.CheckPermission(activity, Constant.PERMISSION_CALL)) {
            IntentActions.Companion.dialContactPhone(activity, phoneNumber, module_name, record_id);
        } else {
            askPermission.TakePermission(activity, Constant.PERMISSION_CALL);
        }

    }

    /**
     * Uses the DEFAULT_CALLING_TYPE that the menu stores. An empty or missing value, or "Device
     * Phone Call", dials on the device.
     */
    public static void SetDefaultCalling(Activity activity, String phoneNumber, String module_name, String record_id) {
        MySharedPreference myPreference = MySharedPreference.getInstance(activity);

        if (myPreference.getData("DEFAULT_CALLING_TYPE") == null || myPreference.getData("DEFAULT_CALLING_TYPE").equals("")) {
            checkPermissionBeforeCalling(activity, phoneNumber, module_name, record_id);
        } else {
            String DefaultCallingMethod = myPreference.getData("DEFAULT_CALLING_TYPE");
            if (DefaultCallingMethod.equals("Device Phone Call")) {
                checkPermissionBeforeCalling(activity, phoneNumber, module_name, record_id);
            } else {
                ViaCallingService(activity, phoneNumber, DefaultCallingMethod, module_name, record_id);
            }
        }
    }

    /**
     * Shows a coloured snackbar for 4000 ms whose action opens the call/SMS settings screen. An
     * empty action label shows a plain info toast instead, with no link to settings.
     */
    public static void CallLogInAppEnabling(Activity activity, String SnacbarMessage, String ActionButton, int SnackBarColor, int ActionBarColor, int SnackBarTextColor) {
        myPreference = MySharedPreference.getInstance(activity);
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), SnacbarMessage, 4000);
        View view = snackbar.getView();
        view.setBackgroundColor(SnackBarColor);

        if (!ActionButton.isEmpty()) {
            snackbar.setActionTextColor(ActionBarColor);
            snackbar.setAction(ActionButton, v -> {
                Intent i = new Intent(activity, CallSMSSettingActivity.class);
                i.putExtra("from", "setting");
                activity.startActivity(i);
            });

            TextView textView = view.findViewById(R.id.snackbar_text);
            textView.setTextColor(SnackBarTextColor);

            snackbar.show();
        } else {
            ToastMsgCustom.ShowInfoMsg(activity, SnacbarMessage);
        }
    }

    /**
     * Looks up the display label for a service key. The key is trimmed before comparing, so " abc"
     * matches "abc". An unknown key gives "", so several unknown keys all end up under the same ""
     * label.
     */
    public static String GetCallingServiceLabel(String type, LinkedHashMap<String, String> SynapseCallEnabledList) {

        for (Map.Entry<String, String> entry : SynapseCallEnabledList.entrySet()) {

            String key = entry.getKey();

            String value = entry.getValue();

            if (key.equals(type.trim())) {

                return value;
            }
        }
        return "";
    }

    /**
     * Builds the "call via" chooser from the stored service list and the services known in the dom
     * list. Any exception inside is only printed, so a failure shows nothing to the user.
     */
    public static void CallingServicesMenu(final Activity activity, final String phoneNumber, String OriginalNumber, String module_name, String record_id) {


        DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(activity);

        myPreference = MySharedPreference.getInstance(activity);
        url = myPreference.getData("LOGIN_URL");


        // Keyed by label and mapping to the service key. Two services with the same label keep
        // only the last one added. ArrayMap orders keys by hash, not by insertion, so TYPES[0] is
        // not always the first service stored.
        ArrayMap<String, String> Calling_Services_Found = new ArrayMap<>();


        String Calling_Services = myPreference.getData("CALLING_SERVICES_TYPE");


        try {


            LinkedHashMap<String, String> synapseCallEnabledList = dbDynamicForm.getDomListValueKey(Constant.SYNAPSE_DOM_LIST);

            if (Calling_Services == null) {
                Calling_Services = "";
            }

            //split List
            if (Calling_Services.contains("[")) {
                // Strips list brackets so a stored string such as "[a, b]" becomes "a, b", then
                // splits into "a" and " b".
                Calling_Services = Calling_Services.replaceAll("\\[", "").replaceAll("]", "");
            }


            if (Calling_Services.contains(",")) {
                List<String> items = Arrays.asList(Calling_Services.split(","));
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) != null && !items.get(i).equals("")) {
                        //Get CallingService Label
                        Calling_Services_Found.put(GetCallingServiceLabel(items.get(i), synapseCallEnabledList), items.get(i));
                    }
                }
            } else {

                // A single value, including an empty one, is still added. An empty stored list
                // therefore yields one entry whose label is "".
                Calling_Services_Found.put(GetCallingServiceLabel(Calling_Services.trim(), synapseCallEnabledList), Calling_Services.trim());
            }

            if (myPreference.getBooleanData("IS_DEVICE_CALLING_ENABLED")) {
                // The device option uses the same text as label and value, which the later equals
                // checks rely on.
                Calling_Services_Found.put("Device Phone Call", "Device Phone Call");
            }


            String[] TYPES = Calling_Services_Found.keySet().toArray(new String[0]);


            if (TYPES.length > 0) {

                //Base view for alertDialog
                View dialog_view = LayoutInflater.from(activity)
                        .inflate(R.layout.calling_options_menu, null);

                CheckBox checkBox = dialog_view.findViewById(R.id.checkBox);
                Button btnCancel = dialog_view.findViewById(R.id.btnCancel);
                Button btnCall = dialog_view.findViewById(R.id.btnCall);

                String MySavedDefaultCallingMethod = "";

                final String[] DefaultCallingMethod = {""};
                if (myPreference.getBooleanData("CALL_CHOICE_CHECKBOX")) {
                    if (myPreference.getData("KEY_CALLING_CHOICE") != null && !myPreference.getData("KEY_CALLING_CHOICE").equals("")) {
                        MySavedDefaultCallingMethod = myPreference.getData("KEY_CALLING_CHOICE");
                        DefaultCallingMethod[0] = MySavedDefaultCallingMethod;
                        checkBox.setChecked(true);
                    } else {
                        // With no saved choice, the first key in map order becomes the preselected
                        // method.
                        MySavedDefaultCallingMethod = getValueFromKey(Calling_Services_Found, TYPES[0]);
                        checkBox.setChecked(false);
                    }
                } else {
                    MySavedDefaultCallingMethod = getValueFromKey(Calling_Services_Found, TYPES[0]);
                    // Store the first option as the default calling type
                    myPreference.saveData("DEFAULT_CALLING_TYPE", MySavedDefaultCallingMethod);

                    if (myPreference.getBooleanData("IS_CALL_DIRECTING_ENABLE")) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked((myPreference.getData("KEY_CALLING_CHOICE") == null) || (myPreference.getData("KEY_CALLING_CHOICE").equals("")));
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);

                // Set custom View
                builder.setView(dialog_view);

                builder.setIcon(R.mipmap.ic_launcher);

                // The dialog cannot be cancelled by touching outside it
                builder.setCancelable(false);

                String header_title = "Choose Option for Calling Via";

                builder.setTitle(header_title);
                builder.setCustomTitle(getAlertHeaderView(header_title, activity));

                // Gives -1 when the preselected value is not among the options, and the list then
                // starts with nothing checked. SELECTED_CallingMethod still holds that value until
                // the user taps an item.
                int checkedItem = new ArrayList<>(Calling_Services_Found.values()).indexOf(MySavedDefaultCallingMethod);

                final String[] SELECTED_CallingMethod = {MySavedDefaultCallingMethod};


                // One-element arrays let the lambdas update the selection despite Java's
                // effectively-final rule.
                builder.setSingleChoiceItems(TYPES, checkedItem, (dialog, which) -> SELECTED_CallingMethod[0] = getValueFromKey(Calling_Services_Found, TYPES[which]));

                // Create the AlertDialog object
                AlertDialog dialog = builder.create();

                // The window is typed as an overlay so it can appear over other apps. From API 26,
                // TYPE_APPLICATION_OVERLAY replaces TYPE_PHONE, and both depend on the overlay
                // permission checked below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    if (dialog.getWindow() != null) {

                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    }
                } else {
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                    }

                }

                // Without any known service labels, only a telephony error is shown and the
                // chooser never opens, even though the options were built.
                if (synapseCallEnabledList == null || synapseCallEnabledList.isEmpty()) {
                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.telephony_error), activity.getResources().getString(R.string.telephony_error_msg), "MESSAGE_WARNING_TYPE");
                } else {
                    if (AskPermission.getInstance().CheckPermission(activity, Constant.PERMISSION_DISPLAYOVER)) {
                        dialog.show();
                    } else {
                        // Only requests the permission. The dialog is not shown afterwards, so the
                        // user has to trigger the menu again.
                        AskPermission.getInstance().TakePermission(activity, Constant.PERMISSION_DISPLAYOVER);
                    }

                }


                // Ticking or unticking saves straight away. Ticking stores the selection current
                // at that moment and turns call directing off. Unticking turns directing back on
                // but leaves the old KEY_CALLING_CHOICE in place.
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

                    if (isChecked) {
                        myPreference.saveData("KEY_CALLING_CHOICE", SELECTED_CallingMethod[0]);
                        myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", false);
                        myPreference.saveBooleanData("CALL_CHOICE_CHECKBOX", true);
                    } else {

                        myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", true);
                        myPreference.saveBooleanData("CALL_CHOICE_CHECKBOX", false);
                    }
                });

                // "FROM_SETTINGS" in place of a number opens the menu only to set the preference.
                // Done saves and closes without calling, and Cancel is hidden.
                if (phoneNumber.equals("FROM_SETTINGS")) {
                    btnCall.setText("Done");
                    btnCall.setOnClickListener(v -> {

                        if (checkBox.isChecked()) {
                            myPreference.saveData("KEY_CALLING_CHOICE", SELECTED_CallingMethod[0]);
                            myPreference.saveBooleanData("CALL_CHOICE_CHECKBOX", true);
                            myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", false);
                        } else {
                            myPreference.saveBooleanData("CALL_CHOICE_CHECKBOX", false);
                            myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", true);
                        }
                        dialog.dismiss();
                    });
                    btnCancel.setVisibility(View.INVISIBLE);

                } else {
                    btnCall.setOnClickListener(v -> {

                        // Uses the same SIM ask/log rule as direct dialling before a device call.
                        if (SELECTED_CallingMethod[0].equals("Device Phone Call")) {
                            if (myPreference.getBooleanData("ASK_EVERYTIME_SIM_1") || myPreference.getBooleanData("ASK_EVERYTIME_SIM_2") || myPreference.getBooleanData("LOG_ALL_CALLS_SIM_1") || myPreference.getBooleanData("LOG_ALL_CALLS_SIM_2") || myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1") || myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2")) {
                                checkPermissionBeforeCalling(activity, OriginalNumber, module_name, record_id);
                            } else {
                                CallLogInAppEnabling(activity, activity.getString(R.string.enable_calllogging_notification), activity.getString(R.string.Settings), ContextCompat.getColor(activity, R.color.red_app), ContextCompat.getColor(activity, R.color.white), ContextCompat.getColor(activity, R.color.white));
                            }

                        } else {
                            ViaCallingService(activity, OriginalNumber, SELECTED_CallingMethod[0], module_name, record_id);
                        }


                        // Saves again on the button so the final selection is stored even if the
                        // checkbox was ticked before the user changed the item.
                        if (checkBox.isChecked()) {
                            myPreference.saveData("KEY_CALLING_CHOICE", SELECTED_CallingMethod[0]);
                            myPreference.saveBooleanData("CALL_CHOICE_CHECKBOX", true);
                            myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", false);
                        } else {
                            myPreference.saveBooleanData("CALL_CHOICE_CHECKBOX", false);
                            myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", true);
                        }
                        dialog.dismiss();
                    });


                    btnCancel.setOnClickListener(v -> dialog.dismiss());
                }


            } else {
                ToastMsgCustom.ShowErrorMsg(activity, "No Calling Options Found...");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A service call needs the user's mobile number from the profile. If it is missing, the user
     * is asked for it, and the call is placed only after the number is saved.
     */
    public static void ViaCallingService(final Activity activity, final String PhoneNumber, final String CallingServiceSelected, final String module_name, final String record_id) {


        myPreference = MySharedPreference.getInstance(activity);

        String MobileNumberFromProfile = myPreference.getData("LOGIN_PHONE_MOBILE");

        if ((MobileNumberFromProfile == null) || (MobileNumberFromProfile.equals(""))) {

            EnterNoInProfileForCallSMSLog(activity, activity.getResources().getString(R.string.title_synapse_call), new AlertdialogClick() {
                @Override
                public void ClickOnYes(String title, EditText phoneNumberTextfield) {
                    saveUserDetails(activity, String.valueOf(phoneNumberTextfield.getText()), 1, new NumberSaveOnProfile() {
                        @Override
                        public void OnSaveEvent(String message) {

                            CallServiceURL(activity, PhoneNumber, CallingServiceSelected, module_name, record_id);

                        }

                        @Override
                        public void OnErrorEvent(String message) {

                            AlertDialogCustom.showDialog(activity, "", activity.getResources().getString(R.string.update_phNum_error), "MESSAGE_ERROR_TYPE");
                        }

                    });


                }

                @Override
                public void ClickOnNo() {

                    // Declining the prompt ends the flow without calling.
                    AlertDialogCustom.showDialog(activity, "", "Mobile Number is required for making Synapse Call.", "MESSAGE_ERROR_TYPE");

                }
            });

        } else {

            CallServiceURL(activity, PhoneNumber, CallingServiceSelected, module_name, record_id);
        }
    }

    public interface AlertdialogClick {
        void ClickOnYes(String title, EditText editText);

        void ClickOnNo();
    }

    /**
     * Linear scan returning the value for an exact key match, or "" when nothing matches.
     */
    public static String getValueFromKey(ArrayMap<String, String> hm, String Key) {


        for (Map.Entry<String, String> entry : hm.entrySet()) {

            String key = entry.getKey();

            String value = entry.getValue();

            if (key.equals(Key)) {
                return value;
            }
        }
        return "";
    }

    // Masking Function Calculation

    public interface SendTagBackToActivity {
        void sendTag(ArrayList<HashMap<String, String>> tagNameList);
    }


    /**
     * Calls go out only when the Synapse dropdown list in the dynamic form DB has entries.
     * Otherwise a telephony warning is shown and no request is made.
     */
    public static void CallServiceURL(Activity activity, String OriginalNumber, String callingServiceSelected, String module_name, String record_id) {
        LinkedHashMap<String, String> synapse_values = DBDynamicForm.getInstance(activity).getDomListValueKey(Constant.SYNAPSE_DOM_LIST);

        if (synapse_values != null && !synapse_values.isEmpty()) {

            ToastMsgCustom.ShowSuccessMsg(activity, "Making Synapse Call...");

            CallingAPIServices c_services = new CallingAPIServices().getInstance(activity);

            // Dialogs are shown only while the activity is alive, because showing one on a
            // destroyed activity fails.
            if (!activity.isDestroyed())
                AlertDialogCustom.showProgressDialog(activity, "Connecting your call ...", false);

            c_services.callingIntegratedAPIS(activity, OriginalNumber, callingServiceSelected,
                    module_name, record_id, new CallingAPIServices.VolleyResponseListener() {

                        @Override
                        public void onError(String message) {
                            // Callbacks may arrive off the main thread, so all dialog work is
                            // posted to the UI thread.
                            activity.runOnUiThread(() -> {
                                if (!activity.isDestroyed()) {
                                    AlertDialogCustom.dismissDialog(activity);
                                    AlertDialogCustom.showDialog(activity, "", message, "MESSAGE_ERROR_TYPE");
                                }
                            });
                        }

                        @Override
                        public void onResponse(String response) {
                            activity.runOnUiThread(() -> {
                                // An empty body and the literal text "null" are both treated as no
                                // response.
                                if (!response.isEmpty() && !response.equals("null")) {
                                    try {
                                        JSONObject synapse_response = new JSONObject(response);

                                        if (synapse_response.length() > 0) {
                                            // The progress dialog is dismissed here without an
                                            // isDestroyed check, unlike the other branches.
                                            AlertDialogCustom.dismissDialog(activity);
                                            // A missing "status" stays 0 and is reported as a
                                            // failed call. Only 200 counts as connected.
                                            int status = 0;
                                            if (synapse_response.has("status"))
                                                status = synapse_response.getInt("status");

                                            if (status == 200)
                                                ToastMsgCustom.ShowSuccessMsg(activity, "Call Connected Successfully...");
                                            else {
                                                if (!activity.isDestroyed())
                                                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.synapse_call_error_title), activity.getResources().getString(R.string.synapse_call_error_desc), "MESSAGE_ERROR_TYPE");
                                            }
                                        } else {
                                            if (!activity.isDestroyed()) {
                                                AlertDialogCustom.dismissDialog(activity);
                                                AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.synapse_call_error_title), activity.getResources().getString(R.string.synapse_call_error_desc), "MESSAGE_ERROR_TYPE");
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (!activity.isDestroyed()) {
                                            AlertDialogCustom.dismissDialog(activity);
                                            AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.synapse_call_error_title), activity.getResources().getString(R.string.synapse_call_error_desc), "MESSAGE_ERROR_TYPE");
                                        }
                                    }
                                } else {
                                    if (!activity.isDestroyed()) {
                                        AlertDialogCustom.dismissDialog(activity);
                                        AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                    }
                                }
                            });
                        }
                    });

        } else
            AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.telephony_error), activity.getResources().getString(R.string.telephony_error_msg), "MESSAGE_WARNING_TYPE");
    }

    /**
     * Admins are never masked. Otherwise masking is on when the stored setting for the type is
     * non-null and non-empty; its content is not checked here.
     */
    public static boolean CheckIfMasking(Context context, String MaskingType) {

        MySharedPreference myPreference = MySharedPreference.getInstance(context);
        // getData("IS_USER_ADMIN") must not return null here, or equals throws.
        boolean isAdmin = myPreference.getData("IS_USER_ADMIN").equals("1");
        boolean isMasking = false;
        if (!isAdmin) {
            switch (MaskingType) {
                case "MASK_PHONE_NUMBER":
                    isMasking = myPreference.getData("MASK_PHONE_NUMBER") != null && !(myPreference.getData("MASK_PHONE_NUMBER")).isEmpty();
                    break;
                case "MASK_EMAIL_ADDRESS":
                    isMasking = myPreference.getData("MASK_EMAIL_ADDRESS") != null && !(myPreference.getData("MASK_EMAIL_ADDRESS")).isEmpty();
                    break;
                default:
                    break;
            }
        }
        return isMasking;
    }

    /**
     * Returns the value unchanged for admins, for unconfigured settings and for unknown masking
     * types.
     */
    public static String ApplyMaskingIfConfigured(Context context, int length, String orignialString, String MaskingType) {
        MySharedPreference myPreference = MySharedPreference.getInstance(context);
        boolean applyMask = !myPreference.getData("IS_USER_ADMIN").equals("1");

        if (applyMask) {
            switch (MaskingType) {
                case "MASK_PHONE_NUMBER":
                    boolean isPhoneMask = myPreference.getData("MASK_PHONE_NUMBER") != null && !(myPreference.getData("MASK_PHONE_NUMBER")).isEmpty();
                    if (isPhoneMask)
                        return NumberMaskingFunction(context, length, orignialString, MaskingType);
                    break;
                case "MASK_EMAIL_ADDRESS":
                    boolean isEmailMask = myPreference.getData("MASK_EMAIL_ADDRESS") != null && !(myPreference.getData("MASK_EMAIL_ADDRESS")).isEmpty();
                    if (isEmailMask)
                        return NumberMaskingFunction(context, length, orignialString, MaskingType);
                    break;
                default:
                    return orignialString;
            }
        }

        return orignialString;
    }

    /**
     * Builds a mask of '#' (show) and '*' (hide) for the configured type and applies it through
     * ReturnMaskNumber. length drives the mask size and must not exceed orignialString's length.
     * Types other than the ones below leave the mask empty, so the result is "".
     */
    public static String NumberMaskingFunction(Context context, int length, String orignialString, String MaskingType) {
        String mask = "";
        MySharedPreference myPreference = MySharedPreference.getInstance(context);

        String MaskString = "";

        switch (MaskingType) {
            case "MASK_PHONE_NUMBER":

                MaskString = myPreference.getData("MASK_PHONE_NUMBER");
                try {
                    JSONObject jsonObject = new JSONObject(MaskString);

                    String maskingType = "";

                    if (jsonObject.has("type"))
                        maskingType = jsonObject.getString("type");

                    switch (maskingType) {
                        // Keeps the first three characters visible. Example: length 10 gives
                        // "###*******".
                        case "First Three":
                            // Values of three characters or fewer are returned unmasked, because
                            // no part is left to hide.
                            if (length > Constant.MASK_THREE_CHAR) {
                                String displayStar = String.valueOf(orignialString.substring(0, Constant.MASK_THREE_CHAR).length());
                                char[] array = new char[Integer.parseInt(displayStar)];
                                String web_brand = new String(array);
                                // A new char array holds only '\0', so this yields displayStar
                                // copies of '#'. trim() does not change a run of '#' or '*'.
                                web_brand = web_brand.replace("\0", "#");
                                web_brand = web_brand.trim();

                                char[] array1 = new char[length - Constant.MASK_THREE_CHAR];
                                String web_brand1 = new String(array1);
                                web_brand1 = web_brand1.replace("\0", "*");
                                web_brand1 = web_brand1.trim();
                                mask = web_brand + web_brand1;

                            } else
                                return orignialString;
                            break;
                        case "Middle Three":
                            if (length > Constant.MASK_THREE_CHAR) {
                                // Centres a three-character window. Example: length 10 gives
                                // middle 5.0, getDiff 1, start 4, end 7, so "****###***". Length
                                // 11 gives start (int)4.5 = 4 and an end part of 4 stars.
                                double middle = (int) Math.floor(length) / 2.0;
                                int getDiff = (int) Math.floor(Constant.MASK_THREE_CHAR) / 2;

                                int start = (int) (middle - getDiff);
                                int end = start + Constant.MASK_THREE_CHAR;
                                // Requires end <= orignialString.length(), which holds when length
                                // matches the string's length and is above 3.
                                String startString = orignialString.substring(0, start);
                                String endString = orignialString.substring(end);

                                String displayStarStart = String.valueOf(startString.length());
                                String displayStarEnd = String.valueOf(endString.length());

                                char[] array = new char[Integer.parseInt(displayStarStart)];
                                String startStringArray = new String(array);
                                startStringArray = startStringArray.replace("\0", "*");
                                startStringArray = startStringArray.trim();

                                // The window width is whatever remains after the two star runs,
                                // which is 3 here.
                                char[] array1 = new char[length - (Integer.parseInt(displayStarStart) + Integer.parseInt(displayStarEnd))];
                                String maskedString = new String(array1);
                                maskedString = maskedString.replace("\0", "#");
                                maskedString = maskedString.trim();

                                char[] array2 = new char[Integer.parseInt(displayStarEnd)];
                                String endStringArray = new String(array2);
                                endStringArray = endStringArray.replace("\0", "*");
                                endStringArray = endStringArray.trim();

                                mask = startStringArray + maskedString + endStringArray;
                            } else
                                return orignialString;

                            break;
                        case "Last Three":
                            // Keeps the last three characters visible. Example: length 10 gives
                            // "*******###".
                            if (length > Constant.MASK_THREE_CHAR) {
                                String displayStartStar = String.valueOf(orignialString.substring(length - Constant.MASK_THREE_CHAR).length());
                                char[] array = new char[length - Constant.MASK_THREE_CHAR];
                                String startStringArray = new String(array);
                                startStringArray = startStringArray.replace("\0", "*");
                                startStringArray = startStringArray.trim();

                                char[] array1 = new char[Integer.parseInt(displayStartStar)];
                                String maskedString = new String(array1);
                                maskedString = maskedString.replace("\0", "#");
                                maskedString = maskedString.trim();

                                mask = startStringArray + maskedString;

                            } else
                                return orignialString;

                            break;
                        // Hides every character, with no length check, so even short values are
                        // fully starred.
                        case "None":
                            char[] noneMask = new char[length];
                            mask = new String(noneMask);
                            mask = mask.replace("\0", "*");
                            mask = mask.trim();

                            break;
                        case "Custom":
                            // The visible count and position come from the "custom" and
                            // "characters" keys of the same setting.
                            mask = CustomMaskingNumber(jsonObject, orignialString, length);

                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return orignialString;
                }

                break;
            // Email masking follows the same rules as phone masking but reads the
            // MASK_EMAIL_ADDRESS setting.
            case "MASK_EMAIL_ADDRESS":

                MaskString = myPreference.getData("MASK_EMAIL_ADDRESS");
                try {
                    JSONObject jsonEmail = new JSONObject(MaskString);

                    String maskingType = "";

                    if (jsonEmail.has("type"))
                        maskingType = jsonEmail.getString("type");

                    switch (maskingType) {
                        case "First Three":
                            if (length > Constant.MASK_THREE_CHAR) {
                                String displayStar = String.valueOf(orignialString.substring(0, Constant.MASK_THREE_CHAR).length());
                                char[] array = new char[Integer.parseInt(displayStar)];
                                String web_brand = new String(array);
                                web_brand = web_brand.replace("\0", "#");
                                web_brand = web_brand.trim();

                                char[] array1 = new char[length - Constant.MASK_THREE_CHAR];
                                String web_brand1 = new String(array1);
                                web_brand1 = web_brand1.replace("\0", "*");
                                web_brand1 = web_brand1.trim();
                                mask = web_brand + web_brand1;
                            } else
                                return orignialString;
                            break;
                        case "Middle Three":
                            if (length > Constant.MASK_THREE_CHAR) {
                                double middle = (int) Math.floor(length) / 2.0;
                                int getDiff = (int) Math.floor(Constant.MASK_THREE_CHAR) / 2;

                                int start = (int) (middle - getDiff);
                                int end = start + Constant.MASK_THREE_CHAR;
                                String startString = orignialString.substring(0, start);
                                String endString = orignialString.substring(end);

                                String displayStarStart = String.valueOf(startString.length());
                                String displayStarEnd = String.valueOf(endString.length());

                                char[] array = new char[Integer.parseInt(displayStarStart)];
                                String startStringArray = new String(array);
                                startStringArray = startStringArray.replace("\0", "*");
                                startStringArray = startStringArray.trim();

                                char[] array1 = new char[length - (Integer.parseInt(displayStarStart) + Integer.parseInt(displayStarEnd))];
                                String maskedString = new String(array1);
                                maskedString = maskedString.replace("\0", "#");
                                maskedString = maskedString.trim();

                                char[] array2 = new char[Integer.parseInt(displayStarEnd)];
                                String endStringArray = new String(array2);
                                endStringArray = endStringArray.replace("\0", "*");
                                endStringArray = endStringArray.trim();

                                mask = startStringArray + maskedString + endStringArray;
                            } else
                                return orignialString;
                            break;
                        case "Last Three":
                            if (length > Constant.MASK_THREE_CHAR) {
                                String displayStartStar = String.valueOf(orignialString.substring(length - Constant.MASK_THREE_CHAR).length());
                                char[] array = new char[length - Constant.MASK_THREE_CHAR];
                                String startStringArray = new String(array);
                                startStringArray = startStringArray.replace("\0", "*");
                                startStringArray = startStringArray.trim();

                                char[] array1 = new char[Integer.parseInt(displayStartStar)];
                                String maskedString = new String(array1);
                                maskedString = maskedString.replace("\0", "#");
                                maskedString = maskedString.trim();

                                mask = startStringArray + maskedString;
                            } else
                                return orignialString;
                            break;
                        case "None":
                            char[] noneMask = new char[length];
                            mask = new String(noneMask);
                            mask = mask.replace("\0", "*");
                            mask = mask.trim();

                            break;
                        case "Custom":
                            mask = CustomMaskingNumber(jsonEmail, orignialString, length);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return orignialString;
                }
                break;

        }

        return ReturnMaskNumber(orignialString, mask);
    }

    // /////////////////////////////////******************* CUSTOM MASKING
    // ********************//////////////////////////////////////////////////////////////////////

    private static String CustomMaskingNumber(JSONObject jsonObject, String phoneNumber, int length) {
        try {

            String maskingType = "", numberOfCharacters = "";

            if (jsonObject.has("custom"))
                maskingType = jsonObject.getString("custom");
            if (jsonObject.has("characters"))
                numberOfCharacters = jsonObject.getString("characters");

            // A missing, empty or "null" count counts as 0. A non-numeric count throws
            // NumberFormatException, which this method does not catch.
            int count = Integer.parseInt(numberOfCharacters.equals("null") || numberOfCharacters.isEmpty() ? "0" : numberOfCharacters);

            // When count is 0 or not below length, the mask is all '#', so the whole value stays
            // visible.
            if (count > 0 && length > count) {

                String mask = "";

                switch (maskingType) {
                    case "First":
                        String displayStar = String.valueOf(phoneNumber.substring(0, count).length());
                        char[] array = new char[Integer.parseInt(displayStar)];
                        String web_brand = new String(array);
                        web_brand = web_brand.replace("\0", "#");
                        web_brand = web_brand.trim();

                        char[] array1 = new char[length - (count + 0)];
                        String web_brand1 = new String(array1);
                        web_brand1 = web_brand1.replace("\0", "*");
                        web_brand1 = web_brand1.trim();
                        mask = web_brand + web_brand1;
                        break;

                    case "Middle":
                        // Same centring as Middle Three with count as the width. Example: length
                        // 10 and count 4 give start 3, end 7, so "***####***".
                        double middle = (int) Math.floor(length) / 2.0;
                        int getDiff = (int) Math.floor(count) / 2;

                        int start = (int) (middle - getDiff);
                        int end = start + count;
                        String startString = phoneNumber.substring(0, start);
                        String endString = phoneNumber.substring(end);

                        String displayStarStart = String.valueOf(startString.length());
                        String displayStarEnd = String.valueOf(endString.length());

                        char[] array3 = new char[Integer.parseInt(displayStarStart)];
                        String startStringArray = new String(array3);
                        startStringArray = startStringArray.replace("\0", "*");
                        startStringArray = startStringArray.trim();

                        char[] array4 = new char[length - (Integer.parseInt(displayStarStart) + Integer.parseInt(displayStarEnd))];
                        String maskedString = new String(array4);
                        maskedString = maskedString.replace("\0", "#");
                        maskedString = maskedString.trim();

                        char[] array5 = new char[Integer.parseInt(displayStarEnd)];
                        String endStringArray = new String(array5);
                        endStringArray = endStringArray.replace("\0", "*");
                        endStringArray = endStringArray.trim();

                        mask = startStringArray + maskedString + endStringArray;
                        break;

                    case "Last":
                        // Example: length 10 and count 2 give "********##".
                        String displayStartStar = String.valueOf(phoneNumber.substring(length - count).length());
                        char[] arrayStar = new char[length - (0 + count)];
                        String startStringArray2 = new String(arrayStar);
                        startStringArray2 = startStringArray2.replace("\0", "*");
                        startStringArray2 = startStringArray2.trim();

                        char[] arrayA = new char[Integer.parseInt(displayStartStar)];
                        String endStringArray2 = new String(arrayA);
                        endStringArray2 = endStringArray2.replace("\0", "#");
                        endStringArray2 = endStringArray2.trim();

                        mask = startStringArray2 + endStringArray2;
                        break;
                    default:
                        char[] arrayD = new char[length];
                        mask = new String(arrayD);
                        mask = mask.replace("\0", "*");
                        mask = mask.trim();
                        break;
                }

                return mask;
            } else {
                // All '#' here means nothing is hidden, unlike the default branch above, which is
                // all '*'.
                char[] arrayD = new char[length];
                String mask = new String(arrayD);
                mask = mask.replace("\0", "#");
                mask = mask.trim();
                return mask;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return phoneNumber;
        }
    }

    // '#' keeps the original character at that position, '*' hides it, anything else is copied as is
    private static String ReturnMaskNumber(String originalNumber, String maskedField) {
        int counter = 0;
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < maskedField.length(); i++) {

            char ch = maskedField.charAt(i);

            if (ch == '#') {
                result.append(originalNumber.charAt(counter));
                counter++;
            } else if (ch == '*') {
                result.append(ch);
                counter++;
            } else {
                result.append(ch);
            }
        }
        return result.toString();
    }

    /**
     * Masks phone-like words (10 or more characters that match Patterns.PHONE) inside
     * subFieldValue. A null context returns subject untouched.
     */
    public static SpannableString SetSubjectFieldValueAfterMasking(Context context, SpannableString subject, String subFieldValue) {


        SpannableStringBuilder builder = new SpannableStringBuilder(subFieldValue);
        if (context == null)
            return subject;

        try {
            String[] splitString = subFieldValue.split("\\r?\\n");
            for (String s : splitString) {
                String[] splitArray = s.split(" ");

                if (splitArray.length > 0) {
                    // A line holding a single word replaces the whole builder with its masked
                    // form, discarding text built from earlier lines.
                    if (splitArray.length == 1) {
                        for (String item : splitArray) {
                            if (item != null && !item.isEmpty() && item.matches(Patterns.PHONE.toString())) {
                                if (item.length() >= 10) {
                                    try {
                                        String maskingString = ApplyMaskingIfConfigured(context, item.trim().length(), item, "MASK_PHONE_NUMBER");
                                        builder = SpannableStringBuilder.valueOf(maskingString);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else {
                        for (String item : splitArray) {
                            if (item.matches(Patterns.PHONE.toString())) {

                                if (item.length() >= 10) {

                                    // indexOf finds the first occurrence in the whole value. The
                                    // offsets stay valid after replace only because masking keeps
                                    // the length of a trimmed word.
                                    int start = subFieldValue.indexOf(item);
                                    int end = start + item.length();

                                    try {
                                        item = ApplyMaskingIfConfigured(context, item.trim().length(), item, "MASK_PHONE_NUMBER");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    builder.replace(start, end, item);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (subFieldValue != null && !subFieldValue.isEmpty() && subFieldValue.matches(Patterns.PHONE.toString())) {
                if (subFieldValue.length() >= 10) {
                    try {
                        String maskingString = ApplyMaskingIfConfigured(context, subFieldValue.trim().length(), subFieldValue, "MASK_PHONE_NUMBER");
                        builder = SpannableStringBuilder.valueOf(maskingString);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }


        return SpannableString.valueOf(builder);
    }


    /**
     * Adds a ChipGroup showing tagNameList, with a removable chip per tag and a trailing chip that
     * opens tag selection. tagNameList is changed in place and passed back through
     * sendTagBackToActivity after every change.
     */
    public static void CreateAddTagForMassTag(LinearLayout l_layout_child1, String moduleNameSingle, Activity activity, final ArrayList<HashMap<String, String>> tagNameList, String moduleName, SendTagBackToActivity sendTagBackToActivity) {

        ChipGroup tagList = new ChipGroup(activity);
        Utils.generalizeFont(tagList, activity);
        tagList.setClipToOutline(true);

        for (int i = 0; i < tagNameList.size(); i++) {

            final HashMap<String, String> tagNameAttributes = tagNameList.get(i);

            final String tagName = tagNameAttributes.get("name");
            final Chip tagChip = new Chip(activity);
            Utils.generalizeFont(tagChip, activity);

            int paddingDPPhone = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, activity.getResources().getDisplayMetrics());
            tagChip.setPadding(paddingDPPhone, paddingDPPhone, paddingDPPhone, paddingDPPhone);

            tagChip.setText(FromHtml.getHtmlBoldUnderLine(tagName, false, false));
            tagChip.setCloseIconResource(R.drawable.ic_close);
            tagChip.setChipStartPadding(2);
            tagChip.setChipEndPadding(20);

            tagChip.setEllipsize(TextUtils.TruncateAt.END);
            tagChip.setCloseIconEndPadding(2);
            tagChip.setCloseIconVisible(true);
            tagChip.setTextSize(14);

            // Uses the static myPreference field, which must be set before this runs, or the call
            // throws NullPointerException.
            tagChip.setCloseIconTint(ColorStateList.valueOf(ContextCompat.getColor(activity, myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
            tagChip.setChipStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(activity, myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
            tagChip.setChipStrokeWidth(2);
            tagChip.setChipBackgroundColorResource(android.R.color.transparent);

            tagChip.setOnCloseIconClickListener(view -> {

                try {

                    // Removes by map equality, so a duplicate tag map removes the first equal
                    // entry, not necessarily this chip's own.
                    tagNameList.remove(tagNameAttributes);
                    tagList.removeView(view);
                    sendTagBackToActivity.sendTag(tagNameList);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            tagList.addView(tagChip);
        }

        final Chip tagChip = new Chip(activity);
        int paddingDPPhone = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, activity.getResources().getDisplayMetrics());
        tagChip.setPadding(paddingDPPhone, paddingDPPhone, paddingDPPhone, paddingDPPhone);
        tagChip.setText(FromHtml.getHtmlBoldUnderLine(activity.getString(R.string.add_tag, moduleNameSingle), false, false));
        tagChip.setTextSize(14);
        Utils.generalizeFont(tagChip, activity);
        tagChip.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(activity, myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        tagChip.setCloseIconTint(ColorStateList.valueOf(ContextCompat.getColor(activity, myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        tagChip.setChipStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(activity, myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        tagChip.setChipStrokeWidth(2);
        tagChip.setChipBackgroundColorResource(android.R.color.transparent);
        tagList.addView(tagChip);

        //This is for add tag onClick
        tagChip.setOnClickListener(view -> {
            // An empty selection leaves the current tags and chips unchanged.
            TagModuleConcept.TagSelectedListPOP(activity, "multi-choice", moduleNameSingle, moduleName, "", tagNameList, paramArrayList -> {

                int count = paramArrayList.size();
                if (count > 0) {
                    // Clears the chips and refills the shared list before rebuilding. The emptied
                    // ChipGroup stays in l_layout_child1, and the recursive call adds a new one.
                    tagList.removeAllViews();
                    tagNameList.clear();

                    for (int i = 0; i < count; i++) {
                        tagNameList.add(i, paramArrayList.get(i));
                    }
                    l_layout_child1.requestFocus();
                    sendTagBackToActivity.sendTag(tagNameList);

                    CreateAddTagForMassTag(l_layout_child1, moduleNameSingle, activity, tagNameList, moduleName, sendTagBackToActivity);
                }
            }, true, false, true);
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);

        l_layout_child1.addView(tagList, layoutParams);
    }
//phone number
    public static void EnterNoInProfileForCallSMSLog(Activity activity, String DialogTitle, final AlertdialogClick alertdialogClick) {
        myPreference = MySharedPreference.getInstance(activity);
        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.prompt, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.setFocusable(true);
        userInput.setVisibility(View.VISIBLE);
        alertDialogBuilder.setCancelable(false).setTitle(DialogTitle).setMessage("Enter mobile number : ").setPositiveButton("SUBMIT", null)
                .setNegativeButton("CANCEL", null);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        if (!activity.isDestroyed()) {
            alertDialog.show();
        }
        // The button exists only after show(), so it is disabled here rather than on the builder;
        // with no input the user cannot submit until ten characters are typed.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The length counts every character typed, including spaces and symbols; the
                // trimmed value is checked again on submit.
                if (userInput.getText().length() >= 10) {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });
        // The listener is set on the button directly instead of through setPositiveButton, so a
        // click does not close the dialog by itself; the dialog stays open after a failed check
        // and is dismissed only when validation is true.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ContactNumber = userInput.getText().toString().trim();
                boolean validation = false;
                // An empty number passes this check and reaches ClickOnYes as "". A non-empty
                // number is rejected when it is shorter than 10 characters or fails
                // Patterns.PHONE, so "98765" is refused while "9876543210" is accepted.
                if (!ContactNumber.isEmpty() && (ContactNumber.length() < 10 || !Patterns.PHONE.matcher(ContactNumber).matches())) {
                    userInput.setError(activity.getString(R.string.valid_phone));
                    ToastMsgCustom.ShowErrorMsg(activity, activity.getString(R.string.valid_phone));
                    validation = false;
                } else {
                    userInput.setError(null);
                    validation = true;
                    alertdialogClick.ClickOnYes(ContactNumber, userInput);
                    // The flag is cleared only after the callback has received the accepted
                    // number.
                    myPreference.saveBooleanData("IsNumberValidation", false);
                }
                if (validation) {
                    alertDialog.dismiss();
                }
            }
        });
        // The dialog is dismissed before ClickOnNo runs, so the callback sees it already closed.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                AlertDialogCustom.dismissDialog(activity);
                alertdialogClick.ClickOnNo();
            }
        });
    }

    /**
     * Splits the stored value on commas, trimming spaces around each comma. A missing key or null
     * value throws and yields an empty list. An empty string yields [""], which is also turned
     * into an empty list.
     */
    public static List<String> GetListOfItemAsStrings(HashMap<String, String> temp, String date_field) {
        try {
            List<String> chosenOptions = new ArrayList<>(Arrays.asList(temp.get(date_field).split("\\s*,\\s*")));
            if (chosenOptions.size() == 1 && chosenOptions.get(0).isEmpty() && chosenOptions.get(0).equals("")) {
                return new ArrayList<>();
            } else {
                return chosenOptions;
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Empty pieces are dropped, so with SplitWith "," the input "a,,b" gives [a, b]. SplitWith is
     * a regular expression, so a separator such as "|" must be escaped.
     */
    public static List<String> ConvertStringToList(String NumberString, String SplitWith) {
        try {
            String[] stringArr = NumberString.split(SplitWith);
            List<String> myList = new ArrayList<String>();
            for (String item : stringArr) {
                if (item != null && item.length() > 0) {
                    myList.add(item);
                }
            }
            return myList;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Unlike GetListOfItemAsStrings, spaces are kept and empty pieces between commas stay in the
     * list; null or "" gives an empty list.
     */
    public static List<String> GetReturnArraylistBasedOnString(String fields_repeat) {
        // Convert Comma Separated String as a List
        List<String> responeList;
        fields_repeat = fields_repeat == null ? "" : fields_repeat;
        List<String> repeateds_list = new ArrayList<String>();
        if (!fields_repeat.isEmpty()) {
            responeList = new ArrayList<>(Arrays.asList(fields_repeat.split(",")));

        } else {
            responeList = repeateds_list;
        }
        return responeList;
    }

    /**
     * PopupMenu does not show item icons by default. The private mPopup helper is reached by
     * reflection and its setForceShowIcon(true) is called. Any failure is only logged, and the
     * menu then shows without icons.
     */
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            java.lang.reflect.Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    if (menuPopupHelper != null) {
                        Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                .getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod(
                                "setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                    }
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Turns a JSON array of email or phone rows into maps for display. Rows marked deleted are
     * dropped. A row whose phone_number or email_address key is missing a value (empty or "null")
     * is dropped whole. A primary row is inserted at index 0, so with several primary rows the
     * last one ends up first. Any parse error stops the loop and returns whatever rows were
     * collected so far.
     */
    public static ArrayList<HashMap<String, Object>> Get_MappingData_For_MultiField_String_To_ArrayMap(String email_phone_Mapping, String name, Context context, String action_module_name) {
        ArrayList<HashMap<String, Object>> multiEnail_Or_Multi_Number = new ArrayList<>();
        if (email_phone_Mapping != null && !email_phone_Mapping.isEmpty()) {
            try {
                JSONArray obj = new JSONArray(email_phone_Mapping);
                // This flag is declared outside the row loop and is set only when a row has a
                // primary key. A later row without that key keeps the previous row's value and is
                // also put at the front.
                boolean make_it_Primary = false;
                for (int n = 0; n < obj.length(); n++) {
                    JSONObject json = obj.getJSONObject(n);
                    if (json.has("deleted") && ((Boolean) json.get("deleted"))) {

                    } else {
                        HashMap<String, Object> item = new HashMap<>();
                        // an entry with an empty phone number or email address is skipped
                        boolean addItem = true;
                        Iterator iterator = json.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            if (key.contains("phone_number")) {
                                // String.valueOf turns JSONObject.NULL into "null", which is why
                                // the text "null" is tested below as an empty value.
                                String original_number = String.valueOf(json.get(key));

                                if (json.get(key) != null && original_number != null && !original_number.isEmpty() && !original_number.equals("null")) {

                                    item.put(key, json.get(key));
                                    String masked_phone_Number = original_number;
                                    try {
                                        // The masked copy is stored beside the original; if
                                        // masking throws, the unmasked number is kept as the
                                        // masked value.
                                        masked_phone_Number = ApplyMaskingIfConfigured(context, original_number.trim().length(), original_number, "MASK_PHONE_NUMBER");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    item.put("masked_phone", masked_phone_Number);
                                } else {
                                    addItem = false;
                                    // Leaving the key loop early means later keys of this row are
                                    // not copied, which does not matter because the row is
                                    // discarded.
                                    break;
                                }
                            } else if (key.contains("email_address")) {
                                String original_email = String.valueOf(json.get(key));
                                String masked = original_email;
                                if (json.get(key) != null && original_email != null && !original_email.isEmpty() && !original_email.equals("null")) {
                                    item.put(key, json.get(key));
                                    try {
                                        masked = ApplyMaskingIfConfigured(context, original_email.trim().length(), original_email, "MASK_EMAIL_ADDRESS");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    item.put("masked_email", masked);
                                } else {
                                    addItem = false;
                                    break;
                                }
                            } else if (key.contains("primary")) {
                                try {
                                    // The server may send primary as a boolean or as 0/1; the cast
                                    // fails for the latter and IntToBoolean handles the string
                                    // form.
                                    make_it_Primary = (Boolean) json.get("primary");
                                } catch (Exception e) {
                                    e.getMessage();
                                    make_it_Primary = IntToBoolean(String.valueOf(json.get("primary")));
                                }
                                item.put("primary", make_it_Primary);
                            } else if (key.contains("invalid")) {
                                boolean invalid = false;
                                try {
                                    invalid = (Boolean) json.get("invalid");
                                } catch (Exception e) {
                                    e.getMessage();
                                    invalid = IntToBoolean(String.valueOf(json.get("invalid")));
                                }
                                item.put("invalid", invalid);
                            } else if (key.contains("unsubscribed")) {
                                boolean unsubscribed = false;
                                try {
                                    unsubscribed = (Boolean) json.get("unsubscribed");
                                } catch (Exception e) {
                                    e.getMessage();
                                    unsubscribed = IntToBoolean(String.valueOf(json.get("unsubscribed")));
                                }
                                item.put("unsubscribed", unsubscribed);
                            } else {
                                item.put(key, json.get(key));
                            }

                            // name and moduleName_action are written once per key; they overwrite
                            // any same-named key that came from the JSON.
                            if (!name.isEmpty()) {
                                item.put("name", name);
                            }
                            if (!action_module_name.isEmpty()) {
                                item.put("moduleName_action", action_module_name);
                            }
                        }
                        if (addItem) {
                            if (make_it_Primary) {
                                multiEnail_Or_Multi_Number.add(0, item);
                            } else {
                                multiEnail_Or_Multi_Number.add(item);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return multiEnail_Or_Multi_Number;
    }
    public static void GetFieldsErrorString(Context context, View parentView, String From) {
        myPreference = MySharedPreference.getInstance(context);
        // The limit is read from preferences each time, so the message reflects the current
        // configured maximum.
        int KEY_FIELDS_LIMIT = myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS");
        String filter_Error_Str = "";
        // Any other From value shows an empty snackbar.
        if (From.equals("MAX_FIELD_ERROR")) {
            filter_Error_Str = "Maximum " + KEY_FIELDS_LIMIT + " Fields should be Selected .";
        } else if (From.equals("MIN_FIELD_ERROR")) {
            filter_Error_Str = "Minimum 2 Fields should be Selected .";
        }
        Snackbar bar = Snackbar.make(parentView, filter_Error_Str, Snackbar.LENGTH_SHORT);
        View sbView = bar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(context, R.color.white));
        bar.show();
    }

    /**
     * Builds the selectable field list for a module. Selected fields come first, in the saved
     * order, followed by the remaining fields in layout order: edit, then detail, then list. A
     * field name is added only once across the three layouts, and only when isDependentDropDowns
     * accepts it.
     */
    public static ArrayList<FieldsList> GetFieldsList(Context context, String moduleName) {

        ArrayList<FieldsList> fieldsLists = new ArrayList<>();
        DBDynamicForm db = DBDynamicForm.getInstance(context);
        ArrayList<String> list = db.GetDynamicListFields(moduleName);
        // If nothing is stored locally, the profile configuration is used and persisted. If that
        // is also empty, the default list-layout names are used without being saved.
        if (list.isEmpty()) {
            int responseFields = list.size();
            list = GetListConfigurationFromProfile(context, moduleName);
            if (list.isEmpty()) {
                list = DefaultListItems(context, moduleName);
            } else {
                SaveListConfiguration(context, moduleName, list,"KEY_DYNAMIC_LIST");
            }
        }

        ArrayList<HashMap<String, Object>> list_View = db.getLayout(moduleName, "edit");
        for (int x = 0; x < list_View.size(); x++) {
            String field_name = "";
            if (list_View.get(x).containsKey("name")) {
                field_name = (Objects.requireNonNull(list_View.get(x).get("name"))).toString() ;
            }
            String field_label = "";
            if (list_View.get(x).containsKey("display_label")) {
                field_label = (Objects.requireNonNull(list_View.get(x).get("display_label"))).toString();
            }
            if (!CheckFieldIfExits(field_name, fieldsLists)) {
                if( db.isDependentDropDowns(moduleName,field_name)) {
                    boolean isSelected = list.contains(field_name);
                    fieldsLists.add(new FieldsList(field_name, field_label, isSelected));
                }
            }
        }
        ArrayList<HashMap<String, Object>> Detailview_List_View = db.getLayout(moduleName, "detail");
        for (int detail = 0; detail < Detailview_List_View.size(); detail++) {
            String details_field_name = "";
            if (Detailview_List_View.get(detail).containsKey("name")) {
                details_field_name = Objects.requireNonNull(Detailview_List_View.get(detail).get("name")).toString();
            }
            String details_field_label = "";
            if (Detailview_List_View.get(detail).containsKey("display_label")) {
                details_field_label = Objects.requireNonNull(Detailview_List_View.get(detail).get("display_label")).toString();
            }
            if (!CheckFieldIfExits(details_field_name, fieldsLists)) {
                if( db.isDependentDropDowns(moduleName,details_field_name)) {
                    boolean details_isSelected = list.contains(details_field_name);
                    fieldsLists.add(new FieldsList(details_field_name, details_field_label, details_isSelected));
                }
            }
        }
        ArrayList<HashMap<String, Object>> List_View = db.getLayout(moduleName, "list");
        for (int list_ = 0; list_ < List_View.size(); list_++) {
            String list_field_name = "";
            if (List_View.get(list_).containsKey("name")) {
                list_field_name = Objects.requireNonNull(List_View.get(list_).get("name")).toString();
            }
            String list_field_label = "";
            if (List_View.get(list_).containsKey("display_label")) {
                list_field_label = Objects.requireNonNull(List_View.get(list_).get("display_label")).toString();
            }
            if (!CheckFieldIfExits(list_field_name, fieldsLists)) {
                if( db.isDependentDropDowns(moduleName,list_field_name)) {
                    boolean list_isSelected = list.contains(list_field_name);
                    fieldsLists.add(new FieldsList(list_field_name, list_field_label, list_isSelected));
                }
            }
        }
        ArrayList<FieldsList> newfieldsLists = new ArrayList<>();
        if (!list.isEmpty()) {
            final int noOfFields = list.size();
            for (int lst = 0; lst < noOfFields; lst++) {
                final String itemName = list.get(lst);
                // Removing from fieldsLists inside the for-each is allowed only because the loop
                // breaks right after, so the iterator is never advanced again.
                for (FieldsList item : fieldsLists) {
                    if (item.getName().equals(itemName)) {
                        newfieldsLists.add(item);
                        fieldsLists.remove(item);
                        break;
                    }
                }
            }
        }
        // Unselected fields keep their layout order after the selected ones.
        newfieldsLists.addAll(fieldsLists);
        return newfieldsLists;
    }

    /**
     * Returns the first geocoder result as text, or "" when there is no result or the lookup
     * throws. The full address line is preferred; otherwise the address is assembled from its
     * parts.
     */
    public static String getCompleteAddressString(Context context, double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            if (!geocoder.equals("") && !geocoder.equals("null")) {
                List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address returnedAddress = addresses.get(0);
                    StringBuilder strReturnedAddress = new StringBuilder();
                    if (returnedAddress != null && !returnedAddress.equals("")) {
                        if (returnedAddress.getAddressLine(0) != null && !returnedAddress.getAddressLine(0).isEmpty()) {
                            strReturnedAddress.append(returnedAddress.getAddressLine(0));
                            strAdd = strReturnedAddress.toString();
                        } else {
                            if (returnedAddress.getFeatureName() != null && !returnedAddress.getFeatureName().isEmpty()) {
                                strReturnedAddress.append(returnedAddress.getFeatureName()).append(", ");
                            }
                            if (returnedAddress.getLocality() != null && !returnedAddress.getLocality().isEmpty()) {
                                strReturnedAddress.append(returnedAddress.getLocality()).append(", ");
                            }
                            if (returnedAddress.getAdminArea() != null && !returnedAddress.getAdminArea().isEmpty()) {
                                strReturnedAddress.append(returnedAddress.getAdminArea());
                            }
                            // Admin area and postal code are appended with no separator between
                            // them, so "Pune" and "411001" give "Pune411001, ".
                            if (returnedAddress.getPostalCode() != null && !returnedAddress.getPostalCode().isEmpty()) {
                                strReturnedAddress.append(returnedAddress.getPostalCode()).append(", ");
                            }
                            if (returnedAddress.getCountryName() != null && !returnedAddress.getCountryName().isEmpty()) {
                                strReturnedAddress.append(returnedAddress.getCountryName());
                            }
                            strAdd = strReturnedAddress.toString();
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strAdd;
    }

    /**
     * Default selection is every list-layout field name in layout order; a row without a name adds
     * "". The layout is also cached under the module name plus "list" for later list rendering.
     */
    public static ArrayList<String> DefaultListItems(Context context, String ModuleName) {
        ArrayList<String> list = new ArrayList<>();
        DBDynamicForm db = DBDynamicForm.getInstance(context);
        ArrayList<HashMap<String, Object>> response = db.getLayout(ModuleName, "list");

        for (int x = 0; x < response.size(); x++) {
            String name = "";
            if (response.get(x).containsKey("name")) {
                name = (Objects.requireNonNull(response.get(x).get("name"))).toString();
            }
            String field_type = "";
            if (response.get(x).containsKey("type")) {
                field_type = (Objects.requireNonNull(response.get(x).get("type"))).toString();
            }

            list.add(x, name);
        }
        Cache.getInstance().getLru().put(ModuleName + "list", response);
        return list;
    }

    public static boolean CheckFieldIfExits(String fieldName, ArrayList<FieldsList> fieldsListArray) {
        for (FieldsList item :
                fieldsListArray) {
            if (item.getName().equals(fieldName)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Saves the selected fields locally, resets the stored sort order, refreshes the cached list
     * layout, and then sends all list configurations to the server. The server's returned
     * configuration replaces KEY_LIST_CONFIGURATION only when the status is 200 with no
     * error_message.
     */
    public static void SaveListConfiguration(Context context, String moduleNameKey, ArrayList<String> fieldsNameList, String ListType) {
        db = DBDynamicForm.getInstance(context);
        // The list is stored in its toString form, for example "[name, phone]".
        db.InsertDynamicListLayout(moduleNameKey, fieldsNameList.toString());
        ArrayList<String> updateFieldsNameList;
        if (ListType != null && ListType.equals("KEY_DEFAULT_LIST")) {
            updateFieldsNameList = new ArrayList<>();
        }
        myPreference.saveData("SORT_BY" + moduleNameKey, "");
        ArrayList<HashMap<String, Object>> response = db.GetDynamicList(moduleNameKey);
        // set Response List into LRUCache
        if (response == null || response.isEmpty()) {
            // When no custom list is stored, the module's list layout is cached instead so the
            // cache is never left empty.
            response = db.getLayout(moduleNameKey, "list");
        } else {
            response = new ArrayList<>(response);
        }
        Cache.getInstance().getLru().put(moduleNameKey + "list", response);

        LinkedHashMap<String, Object> nameValueList = new LinkedHashMap<>();
        LinkedHashMap<String, Object> user_preference = new LinkedHashMap<>();
        LinkedHashMap<String, Object> keyValueList = new LinkedHashMap<>();

        keyValueList.put("user_mobile_layout_defs", db.getListConfigurations());
        user_preference.put("user_preference", keyValueList);
        nameValueList.put("name_value_list", user_preference);
        SaveUserDetails saveUser = new SaveUserDetails().getInstance(context);
        // The upload runs one second later on the main looper; the local save and the cache update
        // above are already done by then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                saveUser.saveUserDetails(context, nameValueList, new SaveUserDetails.VolleyResponseListener() {
                    @Override
                    public void onError(String message) {
                        // Responses are posted back to the main looper because they show dialogs
                        // and messages.
                        new Handler(Looper.getMainLooper()).post(() -> APIErrorHandling.Companion.displayHttpErrorHandling(context, message));

                    }

                    @Override
                    public void onResponse(String response) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (!response.isEmpty() && !response.equals("null")) {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(response);
                                    // status must be the integer 200; a string "200" does not
                                    // match.
                                    if (jsonObject.get("status").equals(200)) {
                                        if (jsonObject.has("error_message")) {
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("error_message", jsonObject.getString("error_message"));
                                            UniversalSingletons.Companion.intercomEventCall(context, "Lat-App-SaveUser-ErrorMessage", map);
                                            AlertDialogCustom.showDialog(context, context.getResources().getString(R.string.error), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                        } else {
                                            JSONObject entry_list = jsonObject.getJSONObject("entry_list");
                                            if (entry_list.length() > 0) {
                                                JSONObject list_Collect_String = new JSONObject();
                                                if (entry_list.has("user_preference")) {
                                                    list_Collect_String = entry_list.getJSONObject("user_preference");
                                                }
                                                if (list_Collect_String.has("user_mobile_layout_defs")) {
                                                    String list_configuration_String = "";
                                                    if (list_Collect_String.has("user_mobile_layout_defs")) {
                                                        list_configuration_String = list_Collect_String.getString("user_mobile_layout_defs");
                                                    }
                                                    myPreference.saveData("KEY_LIST_CONFIGURATION", list_configuration_String);
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        }, 1000);

    }

    /**
     * Rebuilds the saved list columns for every module that supports a dynamic list, from the
     * profile's list configuration, the module's stored dynamic list fields and its list layout,
     * then saves the result under KEY_DYNAMIC_LIST.
     */
    public static void ValidateListConfiguration(Context context) {
        MySharedPreference myPreference = MySharedPreference.getInstance(context);
        ArrayList<String> validate_modulename = new ArrayList<>();
        db = DBDynamicForm.getInstance(context);
        // Collect plural names first, then map each back to its module name below, because the
        // later lookups take the module name.
        ArrayList<HashMap<String, String>> dictModules = db.getModuleNameAll(true);
        for (int i = 0; i < dictModules.size(); i++) {
            HashMap<String, String> dictItem = dictModules.get(i);
            String ModuleName = dictItem.getOrDefault("module_name", "");
            String module_plural = dictItem.getOrDefault("module_plural", "");
            if (ModuleName != null) {
                // IsDynamicListModule returns true for modules outside its exclusion list, so only
                // those modules are collected.
                if (IsDynamicListModule(ModuleName)) {
                    validate_modulename.add(module_plural);
                }
            }
        }
        for (String mName : validate_modulename) {
            String ModuleName = db.getModuleName(mName, "module_plural", "module_name");
            ArrayList<HashMap<String, Object>> layouts_list = db.getLayout(ModuleName, "list");
            ArrayList<String> fieldsNameList = db.GetDynamicListFields(ModuleName);
            // With stored dynamic list fields, the profile configuration is filtered against them;
            // without any, the profile configuration itself becomes the base list.
            if (!fieldsNameList.isEmpty()) {
                ArrayList<String> listconfig_fieldname = GetListConfigurationFromProfile(context, ModuleName);
                ArrayList<String> allowedFields = new ArrayList<>();
                // Keeps profile order, dropping any field that has no field definition or is not
                // among the stored dynamic list fields.
                for (int j = 0; j < listconfig_fieldname.size(); j++) {
                    String fieldName = listconfig_fieldname.get(j);
                    if (db.CheckIfFieldDefExists(ModuleName, fieldName)) {
                        if (fieldsNameList.contains(fieldName)) {
                            if (allowedFields.size() != listconfig_fieldname.size()) {
                                allowedFields.add(fieldName);
                            }
                        }
                    }
                }
                // Top up only when some configured fields were dropped. Layout fields are appended
                // in layout order, skipping duplicates, until LISTVIEW_MAXIMUM_FIELDS is reached.
                // For example, 4 configured fields with 1 dropped and a maximum of 5 leaves 3 kept
                // plus up to 2 layout fields.
                if (allowedFields.size() != listconfig_fieldname.size()) {
                    for (int k = 0; k < layouts_list.size(); k++) {
                        // A layout item without a "name" key contributes an empty field name.
                        String fieldName = "";
                        HashMap<String, Object> layout_item = layouts_list.get(k);
                        if (layout_item.containsKey("name")) {
                            fieldName = Objects.requireNonNull(layout_item.get("name")).toString();
                        }
                        if (allowedFields.size() < myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS")) {
                            if (!allowedFields.contains(fieldName)) {
                                allowedFields.add(fieldName);
                            }
                        }
                    }
                }
                SaveListConfiguration(context, ModuleName, allowedFields,"KEY_DYNAMIC_LIST");
            }
            else {
                // Here fieldsNameList starts empty, so it collects the profile fields that still
                // have a field definition.
                ArrayList<String> configurationFields = GetListConfigurationFromProfile(context, ModuleName);
                if (!configurationFields.isEmpty()) {
                    ArrayList<String> validateFields = GetListConfigurationFromProfile(context, ModuleName);
                    for (int l = 0; l < validateFields.size(); l++) {
                        String fieldName = validateFields.get(l);
                        if (db.CheckIfFieldDefExists(ModuleName, fieldName)) {
                            if (!fieldsNameList.contains(fieldName)) {
                                if (fieldsNameList.size() != validateFields.size()) {
                                    fieldsNameList.add(fieldName);
                                }
                            }
                        }
                    }
                    // Same top-up as above, bounded by LISTVIEW_MAXIMUM_FIELDS.
                    if (fieldsNameList.size() != validateFields.size()) {
                        for (int m = 0; m < layouts_list.size(); m++) {
                            String fieldName = "";
                            HashMap<String, Object> layout_item = layouts_list.get(m);
                            if (layout_item.containsKey("name")) {
                                fieldName = Objects.requireNonNull(layout_item.get("name")).toString();
                            }
                            if (fieldsNameList.size() < myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS")) {
                                if (!fieldsNameList.contains(fieldName)) {
                                    fieldsNameList.add(fieldName);
                                }
                            }
                        }
                    }
                    SaveListConfiguration(context, ModuleName, fieldsNameList,"KEY_DYNAMIC_LIST");
                }
                else {
                    // No profile configuration either, so the module falls back to its default
                    // list items.
                    DefaultListItems(context, ModuleName);
                }
            }
        }
    }

    /**
     * Returns true for every module not named here; the name is trimmed first. A null name throws.
     */
    public static boolean IsDynamicListModule(String ModuleName){
        ArrayList<String> includeModule = new ArrayList<>();
        includeModule.add("Call");
        includeModule.add("Message");
        includeModule.add("EmailEvent");
        includeModule.add("EmailRecipient");
        includeModule.add("Note");
        includeModule.add("User");
        includeModule.add("Team");
        return !includeModule.contains(ModuleName.trim());
    }

    /**
     * Returns true for every module not named here; the name is trimmed first. A null name throws.
     */
    public static boolean IsMassSelectionModule(String ModuleName){
        ArrayList<String> includeModule = new ArrayList<>();
        includeModule.add("Tag");
        includeModule.add("Message");
        includeModule.add("EmailEvent");
        includeModule.add("EmailRecipient");
        includeModule.add("Team");
        return !includeModule.contains(ModuleName.trim());
    }

    /**
     * Clears cached dashboard, team selection, attendance and check-in data that belong to the
     * previous server or user.
     */
    public static void ClearDBTablesIfCRMUrlOrUserChanges(Context context) {
        DBDynamicForm db = DBDynamicForm.getInstance(context);
        DBHandler dbHandler = DBHandler.getInstance(context);
        if (db.TableExists("dynamic_list_layout"))
            db.deleteTable("dynamic_list_layout");
        if (db.numberOfRows("dashboard") > 0)
            db.deleteTable("dashboard");
        if (db.numberOfRows("selected_users_team") > 0)
            db.deleteTable("selected_users_team");

        // Attendance related
        if (db.numberOfRows("selected_attendance_users_team") > 0)
            db.deleteTable("selected_attendance_users_team");
        if (db.numberOfRows("selected_attendance_report_user_team") > 0)
            db.deleteTable("selected_attendance_report_user_team");
         // Clearing check-in rows also calls the checkout reminder with false, so the reminder
         // stays in step with the removed check-in state.
         if (dbHandler.numberOfRows("check_in_out") > 0) {
             dbHandler.deleteTable("check_in_out");
             Call_Checkout_reminder_notification(context, false);
         }
    }

    /**
     * Clears server-specific cached data such as templates, taxes, email lists, teams,
     * convert-lead fields and the stored user list.
     */
    public static void ClearDBTablesIfCRMUrlChanges(Context context) {
        DBDynamicForm db = DBDynamicForm.getInstance(context);
        DBHandler dbHandler = DBHandler.getInstance(context);
        DBEmailList dbEmailList = DBEmailList.getInstance(context);
        MySharedPreference myPreference = MySharedPreference.getInstance(context);
        if (dbHandler.TableExists("start_screen"))
            dbHandler.deleteTable("start_screen");
        if (dbHandler.TableExists("terms_and_conditions"))
            dbHandler.deleteTable("terms_and_conditions");
        if (dbHandler.TableExists("payment_terms"))
            dbHandler.deleteTable("payment_terms");
        if (dbHandler.TableExists("bank_details"))
            dbHandler.deleteTable("bank_details");
        if (dbHandler.TableExists("taxes"))
            dbHandler.deleteTable("taxes");
        if (dbHandler.numberOfRows("templates") > 0)
            dbHandler.deleteTable("templates");
        if (dbHandler.numberOfRows("youtube_videos") > 0)
            dbHandler.deleteTable("youtube_videos");
        if (dbEmailList.TableExists("domain_list"))
            dbEmailList.deleteTable("domain_list");

        // The email sync marker is reset to "0" together with clearing email_list.
        myPreference.saveData("emailtimestamp", "0");
        if (dbEmailList.numberOfRows("email_list") > 0)
            dbEmailList.deleteTable("email_list");
        if (db.numberOfRows("active_team_list") > 0)
            db.deleteTable("active_team_list");
        if (db.TableExists("convertLead_fields"))
            db.deleteTable("convertLead_fields");

        // Failures in the user table are caught so the deletions above are kept.
        try
        {
            RoomDataBase roomDataBaseDB;
            roomDataBaseDB = RoomDataBase.Companion.getInstance(context);
            if (roomDataBaseDB.userDAO().getCount() > 0)
                roomDataBaseDB.userDAO().deleteData();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the field names for one module from KEY_LIST_CONFIGURATION. Only the first element of
     * the stored array is used, and it must be an object keyed by module name. A missing module, a
     * non-object first element or unparsable JSON all give an empty list.
     */
    public static ArrayList<String> GetListConfigurationFromProfile(Context context, String ModuleName) {
        MySharedPreference myPreference = MySharedPreference.getInstance(context);
        String strList = myPreference.getData("KEY_LIST_CONFIGURATION");
        try {
            JSONArray listOfLists = new JSONArray(strList);
            ArrayList<String> listconfig_fieldname = new ArrayList<>();
            if(listOfLists.get(0) instanceof JSONObject){
                JSONObject listOfObject = (JSONObject) listOfLists.get(0);
                JSONArray fieldname;
                if (listOfObject.has(ModuleName)){
                    fieldname = listOfObject.getJSONArray(ModuleName);
                }
                else {
                    fieldname = new JSONArray();
                }
                for (int i=0; i < fieldname.length(); i++) {
                    listconfig_fieldname.add(fieldname.getString(i));
                }
                return listconfig_fieldname;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Converts a multi-value field (phone numbers or emails) into maps. Entries with deleted set
     * to true are skipped, and primary entries are inserted at the front.
     */
    public static ArrayList<HashMap<String, Object>> Get_MultiField_JSONData_To_ArrayMap(JSONArray arrNumbers) {
        ArrayList<HashMap<String, Object>> arrayNumbers = new ArrayList<>();
        boolean primaryNumber = false;
        try {
            for (int i = 0; i < arrNumbers.length(); i++) {
                JSONObject objectEmail = arrNumbers.getJSONObject(i);
                if (objectEmail.has("deleted")) {
                    // The cast expects a JSON boolean; any other type throws and is caught by the
                    // outer handler, which ends the whole conversion with the entries gathered so
                    // far.
                    if ((Boolean) objectEmail.get("deleted")) {
                        continue;
                    }
                }
                HashMap<String, Object> mapNumbers = new HashMap<>();
                for (Iterator<String> iter = objectEmail.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    // Keys are matched with contains, so any key containing "primary", "invalid"
                    // or "unsubscribed" is stored under that plain name.
                    if (key.contains("primary")) {
                        try {
                            primaryNumber = (Boolean) objectEmail.get("primary");
                        }
                        catch (Exception e) {
                            e.getMessage();
                            // Flags can arrive as numbers or strings rather than booleans, so
                            // those are converted with IntToBoolean.
                            primaryNumber = IntToBoolean(String.valueOf(objectEmail.get("primary")));
                        }
                        mapNumbers.put("primary", primaryNumber);
                    } else if (key.contains("invalid")) {
                        try {
                            mapNumbers.put("invalid", (Boolean) objectEmail.get("invalid"));
                        }
                        catch (Exception e) {
                            e.getMessage();
                            mapNumbers.put("invalid", IntToBoolean(String.valueOf(objectEmail.get("invalid"))));
                        }
                    } else if (key.contains("unsubscribed")) {
                        try {
                            mapNumbers.put("unsubscribed", (Boolean) objectEmail.get("unsubscribed"));
                        }
                        catch (Exception e) {
                            e.getMessage();
                            mapNumbers.put("unsubscribed", IntToBoolean(String.valueOf(objectEmail.get("unsubscribed"))));
                        }
                    } else {
                        mapNumbers.put(key, objectEmail.get(key));
                    }
                }
                if (primaryNumber){
                    arrayNumbers.add(0, mapNumbers);
                }
                else {
                    arrayNumbers.add(mapNumbers);
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }
        return arrayNumbers;
    }

    /**
     * Restricts a field view for non-admins who do not own the record. "owner_read_owner_write"
     * hides the view, and "read_owner_write" disables it. An empty or null assigned user, or an
     * empty access value, leaves the view untouched.
     */
    public static void RestrictFieldsAccess(Context context, View view, String assigned_user_id, String access) {
        myPreference = MySharedPreference.getInstance(context);
        String IS_USER_ADMIN = myPreference.getData("IS_USER_ADMIN");
        String LOGIN_USER_ID = myPreference.getData("LOGIN_USER_ID");
        if (assigned_user_id == null || assigned_user_id.equals(""))
            return;
        // "1" in IS_USER_ADMIN bypasses every restriction.
        if(!IS_USER_ADMIN.equals("1") && !access.equals("")) {
            String viewType = getClassName(view.getClass());
            if (access.equals("owner_read_owner_write")) {
                if (!assigned_user_id.equals(LOGIN_USER_ID)) {
                    // For a LinearLayout each direct child is also changed, because disabling a
                    // parent alone does not disable its children.
                    if(viewType.equalsIgnoreCase("LinearLayout") ){
                        LinearLayout ll = (LinearLayout) view;
                        ll.setVisibility(View.GONE);
                        if(ll.getChildCount() > 0){
                            for(int i =0; i < ll.getChildCount(); i++){
                                View v = ll.getChildAt(i);
                                v.setVisibility(View.GONE);
                            }
                        }
                    }
                    else {
                        view.setVisibility(View.GONE);
                    }
                }
            } else if (access.equals("read_owner_write")) {
                if (!assigned_user_id.equals(LOGIN_USER_ID)) {
                    if(viewType.equalsIgnoreCase("LinearLayout") ){
                        LinearLayout ll = (LinearLayout) view;
                        ll.setEnabled(false);
                        if(ll.getChildCount() > 0){
                            for(int i =0; i < ll.getChildCount(); i++){
                                View v = ll.getChildAt(i);
                                v.setEnabled(false);
                            }
                        }
                    }
                    else {
                        view.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Like RestrictFieldsAccess, but the access value comes from the module's layout definition
     * for FieldName, and no user id means no change.
     */
    public static void ApplyFieldsAccess(Context context, View view, String assigned_user_id,
                                         String FieldName, String module_name) {
        DBDynamicForm db = DBDynamicForm.getInstance(context);
        myPreference = MySharedPreference.getInstance(context);
        String LOGIN_USER_ID = myPreference.getData("LOGIN_USER_ID");
        String IS_USER_ADMIN = myPreference.getData("IS_USER_ADMIN");

        if (LOGIN_USER_ID == null)
        {
            return;
        }

        String permission = db.getLayoutFieldAccess(module_name, FieldName, "access");

        if(!IS_USER_ADMIN.equals("1") && !permission.equals(""))
        {
            if (permission.equals("owner_read_owner_write"))
            {
                if (!LOGIN_USER_ID.equals(assigned_user_id))
                {
                    // INVISIBLE keeps the view's space in the layout. The owner branch sets
                    // VISIBLE back explicitly.
                    view.setVisibility(View.INVISIBLE);
                }
                else
                {
                    view.setVisibility(View.VISIBLE);
                }
            }
            else if (permission.equals("read_owner_write"))
            {
                // Only ever disables; an owner's view is not re-enabled here.
                if (!LOGIN_USER_ID.equals(assigned_user_id))
                {
                    view.setEnabled(false);
                }
            }
        }
    }

    /**
     * Returns the phone numbers of the first contact whose display name matches exactly. No match
     * gives an empty list.
     */
    public static ArrayList<String> getContact(String NAME, Context context) {
        String number = "0";
        ArrayList<String> contactNumbers = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursorID = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                null,
                ContactsContract.Contacts.DISPLAY_NAME + " = ?",
                new String[]{String.valueOf(NAME)}, null);

        if (cursorID.moveToFirst()) {

            Cursor cursorPhone = null;
            try {
                String contactID = cursorID.getString(
                        cursorID.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                cursorPhone = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactID,
                        null,
                        null);

                while (cursorPhone.moveToNext()){
                    String rawNumber = cursorPhone.getString(cursorPhone.getColumnIndexOrThrow(
                            ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Remove brackets and hyphens from the phone number
                    number = rawNumber.replaceAll("[\\-\\[\\]\\(\\)]", "");
                    contactNumbers.add(number);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            // The phone cursor is closed after the try block, so it is released even when reading
            // a row throws.
            if (cursorPhone != null) {
                cursorPhone.close();
            }
        }
        cursorID.close();
        return contactNumbers;
    }

    /**
     * Checks whether this app's service appears in the enabled accessibility services setting.
     * Entries are colon-separated "package/class" names compared ignoring case.
     */
    public static boolean isAccessibilityOn(Context context, Class<? extends AccessibilityService> clazz) {
        int accessibilityEnabled = 0;
        final String service = context.getPackageName() + "/" + clazz.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {

                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String componentName = mStringColonSplitter.next();
                    if (componentName.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Replaces every occurrence of the given placeholder with the logged-in user's stored detail.
     * An unknown placeholder returns the text unchanged. Only the company value is guarded against
     * null.
     */
    public static String replaceItem(Context context, String description, String value) {
        MySharedPreference pref = MySharedPreference.getInstance(context);

        switch (value) {
            case "@My_FullName":
                description = description.replace(value, pref.getData("LOGIN_FULL_NAME"));
                break;
            case "@My_CompanyName":
                String company = pref.getData("LOGIN_USER_COMPANY");
                if (company == null)
                    company ="";
                description = description.replace(value, company);
                break;
            case "@My_EmailAddress":
                description = description.replace(value, pref.getData("EMAIL"));
                break;
            case "@EmailAddress":
                description = description.replace(value, pref.getData("LOGIN_EMAIL"));
                break;
            case "@MobileNumber":
                description = description.replace(value, pref.getData("LOGIN_PHONE_MOBILE"));
        }

        return description;
    }

    /**
     * Splits on single spaces and rejoins the first two or three parts. For example, "USD 1200"
     * stays "USD 1200", and a value with no space gives "". Four or more parts keep only the first
     * two. A null input is caught and gives "".
     */
    public static String GetTotal_amount_api(String total_amount_api) {

        String FinalValue = "";

        try {

            String Replaced_value = total_amount_api;
            List<String> items = new ArrayList<>(Arrays.asList(Replaced_value.split(" ")));

            if (items.size() > 1) {
                String SingleItem = String.valueOf(items.get(0));
                String SingleItem1 = items.get(1);

                if (items.size() == 3) {

                    String SingleItem2 = items.get(2);
                    FinalValue = SingleItem + " " + SingleItem1 + " " + SingleItem2;
                } else {
                    FinalValue = SingleItem + " " + SingleItem1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return FinalValue;
    }

    /**
     * Returns the second space-separated part. For example, "USD 1200" gives "1200". A value with
     * no space, or a null input, gives "0".
     */
    public static String GetAmountAPIWithoutUnicode(String total_amount_api) {

        String FinalValue = "0";

        try {

            String Replaced_value = total_amount_api;
            List<String> items = new ArrayList<>(Arrays.asList(Replaced_value.split(" ")));

            if (items.size() > 1) {
                String SingleItem = String.valueOf(items.get(0));
                String SingleItem1 = items.get(1);

                FinalValue = SingleItem1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return FinalValue;
    }

    /**
     * Maps an attendance status to a hex color; unknown statuses get black. A null status throws
     * in the switch.
     */
    public static String getAttendanceViewColor(String Status) {
        String color = "#000000";

        switch (Status){
            case "Half_Day":
                color = "#F1C40F";
                break;
            case "Absent":
                color = "#E74C3C";
                break;
            case "Present":
                color = "#27AE60";
                break;
            case "Leave":
                color = "#3498DB";
                break;
            case "Week_Off":
                color = "#ED64F2";
                break;
            case "Work_From_Home":
                color = "#40E0D0";
                break;
            case "HO":
                color = "#B18BE9";
                break;
        }

        return color;
    }

    /**
     * Copies phone-book contacts into the local contact table and returns everything stored there,
     * so rows saved earlier are included. Without READ_CONTACTS, or when there are no contacts, an
     * empty list is returned.
     */
    public static ArrayList<CallogsList> getAllContactsFromPhoneBook(Context context){
        ArrayList<CallogsList> contactNumbers = new ArrayList<>();
        DBHandler dbHandler = DBHandler.getInstance(context);
        // Only read the phone book when READ_CONTACTS is granted
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            ContentResolver cr = context.getContentResolver();
            if (cr != null) {
                ContentProviderClient client = cr.acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);
                if (client != null) {
                    Cursor cur = null;
                    try {
                        cur = client.query(ContactsContract.Contacts.CONTENT_URI,
                                null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    if ((cur != null ? cur.getCount() : 0) > 0) {
                        // Indexing to Optimize Column Access
                        int idIndex = cur.getColumnIndex(ContactsContract.Contacts._ID);
                        int nameIndex = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        int hasPhoneIndex = cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                        while (cur != null && cur.moveToNext()) {
                            String id = cur.getString(idIndex);
                            String name = cur.getString(nameIndex);
                            // Only contacts flagged as having a phone number are queried for
                            // numbers.
                            if (cur.getInt(hasPhoneIndex) > 0) {
                                Cursor pCur = cr.query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                        new String[]{id}, null);
                                while (pCur != null && pCur.moveToNext()) {
                                    try {
                                        String phone = pCur.getString(pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        String photoUri = pCur.getString(pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                                        // Filter out non-numeric characters from the phone number
                                        if (phone != null && !phone.equals("")) {
                                            // The number is reduced to digits and prefixed with +.
                                            // For example, "(022) 555-1234" becomes "+0225551234".
                                            // A null or empty number is stored as it is.
                                            phone = phone.replaceAll("\\D", ""); // Remove non-numeric characters
                                            phone = "+" + phone; // Add '+' symbol
                                        }
                                        // Initialize CallogsList object with name, phone, and photo URI
                                        CallogsList e = new CallogsList(name, phone, photoUri);
                                        dbHandler.insertContact(e);
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                pCur.close();
                                // The returned list is reloaded from the table after each contact,
                                // so it ends up reflecting the last load.
                                if (dbHandler.getContactCount() > 0) {
                                    contactNumbers = dbHandler.getAllContacts();
                                }
                            }
                        }
                    }
                    if (cur != null){
                        cur.close();
                    }
                }
            }
        }
        return contactNumbers;
    }

    /**
     * Flattens each record's link_value, given as an object or as an array of objects, into one
     * ordered map per record, keyed by field name.
     */
    public static ArrayList<LinkedHashMap<String, String>> GetListRecordsDataOnMap(JSONArray getArray) {

        ArrayList<LinkedHashMap<String, String>> getResponseValueUseMap = new ArrayList<>();
        try {
            if (getArray.length() > 0) {
                for (int i = 0; i < getArray.length(); i++) {
                    if(!(getArray.get(i) instanceof JSONArray)) {
                        // The result is recreated for each non-array element, so only the maps
                        // from the last such element are returned.
                        getResponseValueUseMap = new ArrayList<>();
                        JSONObject responseObject = getArray.getJSONObject(i);
                        // A link_value that is neither an array nor an object adds nothing.
                        if(responseObject.get("link_value") instanceof JSONArray) {
                            JSONArray jsonArray = responseObject.getJSONArray("link_value");
                            for(int jsa = 0; jsa < jsonArray.length(); jsa ++){
                                LinkedHashMap<String, String> addResponseValue = new LinkedHashMap<>();
                                JSONObject jsonObject = jsonArray.getJSONObject(jsa);
                                Iterator<?> keys = jsonObject.keys();
                                while (keys.hasNext()) {
                                    String values;
                                    String key = (String) keys.next();
                                    JSONObject fieldOBJ = new JSONObject(jsonObject.getString(key));
                                    Iterator<?> fieldOBJkeys = fieldOBJ.keys();
                                    while (fieldOBJkeys.hasNext()) {
                                        String fieldkey = (String) fieldOBJkeys.next();

                                        try {
                                            // Nested object values parse here and are skipped. Any
                                            // other value falls into the catch: under "value" it
                                            // is stored; under another key an empty string is
                                            // stored for the field instead.
                                            JSONObject ObjectCheck = new JSONObject(fieldOBJ.getString(fieldkey));
                                            values = "";
                                        } catch (Exception e) {
                                            values = fieldOBJ.getString(fieldkey);
                                            if (fieldkey.equals("value")) {
                                                values = fieldOBJ.getString(fieldkey);
                                                addResponseValue.put(key, values);
                                            } else {
                                                values = "";
                                                addResponseValue.put(key, values);
                                            }
                                        }
                                    }
                                }
                                getResponseValueUseMap.add(addResponseValue);
                            }
                        } else if(responseObject.get("link_value") instanceof JSONObject){
                            JSONObject jsonObjects = responseObject.getJSONObject("link_value");
                            Iterator<?> keys = jsonObjects.keys();
                            LinkedHashMap<String, String> addResponseValue = new LinkedHashMap<>();
                            while (keys.hasNext()) {
                                String values;
                                String key = (String) keys.next();
                                JSONObject fieldOBJ = new JSONObject(jsonObjects.getString(key));
                                Iterator<?> fieldOBJkeys = fieldOBJ.keys();
                                while (fieldOBJkeys.hasNext()) {
                                    String fieldkey = (String) fieldOBJkeys.next();

                                    try {
                                        JSONObject ObjectCheck = new JSONObject(fieldOBJ.getString(fieldkey));
                                        values = "";
                                    } catch (Exception e) {
                                        values = fieldOBJ.getString(fieldkey);
                                        if (fieldkey.equals("value")) {
                                            values = fieldOBJ.getString(fieldkey);
                                            addResponseValue.put(key, values);
                                        } else {
                                            values = "";
                                            addResponseValue.put(key, values);
                                        }
                                    }
                                }
                            }
                            // An object-form link_value yields a single map.
                            getResponseValueUseMap.add(addResponseValue);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResponseValueUseMap;
    }

    public static String QuotationBillingShippingAddressData(String key_value) {
        String from = "";
        if (key_value != null && !key_value.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(key_value);
                String module_name = "";
                String type = "";
                if (jsonObject.has("module_name")) {
                    module_name = jsonObject.getString("module_name");
                }
                if (jsonObject.has("type")) {
                    type = jsonObject.getString("type");
                }

                // JSONObject.getString turns a JSON null into the text "null", so it is cleared
                // here to stop " (null)" being appended.
                type = type.equals("null") ? "" : type;
                // This relies on the static db having been set by an earlier call such as
                // GetDefaultTeamList or getValueOfField; this method never assigns it.
                String module_singular = db.getModuleName(module_name, "module_name", "module_singular");
                from = !type.isEmpty() ? module_singular + " (" + type + ")" : module_singular;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The result is empty when the input is null, empty or not valid JSON.
        return from;
    }

    public static ArrayList<String> GetDefaultTeamList(Context mContext, String default_team_id) {
        myPreference = MySharedPreference.getInstance(mContext);
        db = DBDynamicForm.getInstance(mContext);

        if (default_team_id == null || default_team_id.isEmpty())
            return new ArrayList<>();

        ArrayList<String> AssignedTeamArray = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(default_team_id);
            // A team id is kept only if a team name for it exists in the local database. Unknown
            // ids are dropped silently.
            for (int j = 0; j < array.length(); j++) {
                String Input = String.valueOf(array.get(j));
                String teamName = db.getTeamName(Input);
                if (teamName != null && !teamName.isEmpty())
                    AssignedTeamArray.add(Input);
            }
        } catch (Exception ex) {
            // Any parse failure returns whatever ids were collected before the failure.
            ex.getMessage();
        }
        return AssignedTeamArray;
    }

    public static int GetColorValue(String dash_color) {
        // Opaque black (0xFF000000) is the fallback for a null or empty colour string.
        int ColorValue = -16777216;
        if (dash_color == null || dash_color.isEmpty())
            return ColorValue;

        try {
            // A decimal colour int stored as text is tried first. Anything else, such as
            // "#RRGGBB", goes to Color.parseColor, which throws on unknown formats. That exception
            // is not caught here.
            ColorValue = Integer.parseInt(dash_color);
        } catch (Exception eex) {
            ColorValue = Color.parseColor(dash_color);
        }
        return ColorValue;
    }

    /* Converts a datetime string into the login timezone and returns its date or time part in CRM format */
    public static String GetDateOrTimeFromDatetimeString(Context mContext, String fieldId_value, String date, String DateFormate) {
        String DateString = "";
        try {
            MySharedPreference myPreference = MySharedPreference.getInstance(mContext);
            SimpleDateFormat DateFormate_get = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH);
            SimpleDateFormat TimeFormate_get = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"), Locale.ENGLISH);
            String DateFormate01 = myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT");
            SimpleDateFormat formate = new SimpleDateFormat(DateFormate01, Locale.ENGLISH);
            // fieldId_value must match the saved DATE_FORMAT plus a space plus TIME_FORMAT.
            // Otherwise a ParseException returns "".
            Date dt = formate.parse(fieldId_value);
            Calendar calfordate = Calendar.getInstance();
            if (dt != null)
                calfordate.setTime(dt);

            // With CRM_DATETIME_FORMAT the value is shifted from login timezone to login timezone.
            // With any other format it is reformatted in that format and converted from UTC to the
            // login timezone. In both cases the result is parsed back with the combined CRM
            // pattern.
            dt = formate.parse((DateFormate.equals("CRM_DATETIME_FORMAT")) ? Utility.getDateTime(mContext, formate.format(calfordate.getTime()),
                    "CRM_DATETIME_FORMAT",
                    "CRM_DATETIME_FORMAT", "LOGIN_TIMEZONE",
                    "LOGIN_TIMEZONE", "") :
                    Utility.getDateTime(mContext, new SimpleDateFormat(DateFormate, Locale.ENGLISH).format(calfordate.getTime()),
                            "yyyy-MM-dd HH:mm:ss",
                            "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", ""));

            if (dt != null)
                calfordate.setTime(dt);

            // Only "date" or "time" produce output. Any other value of date returns "".
            if (date.equals("date"))
                DateString = DateFormate_get.format(calfordate.getTime());
            else if (date.equals("time"))
                DateString = TimeFormate_get.format(calfordate.getTime());

            if (DateString == null || DateString.equals("null"))
                DateString = "";
            return DateString;

        } catch (ParseException ex) {
            ex.printStackTrace();
            return DateString;
        }
    }

    public static View getViewForLinkedHashMap(Activity activity, String module_name, int position, String viewType, String subHeader, ArrayList<LinkedHashMap> linkedHashMapsData, List<UserEntity> listLiveData) {
        View rootView = new View(activity);
        try {
            LinkedHashMap linkedHashMaps = linkedHashMapsData.get(position);
            // The row is copied into a new HashMap, so changes made while building the view do not
            // touch the adapter's data.
            HashMap<String, String> getDetailMapData = new HashMap<>(linkedHashMaps);
            rootView = getView(activity, module_name, viewType, subHeader, getDetailMapData, listLiveData);
        } catch (Exception eX) {
            eX.printStackTrace();
        }
        return rootView;
    }

    public static View getViewForHashMap(Activity activity, String module_name, int position, String viewType, String subHeader, ArrayList<LinkedHashMap<String, String>> linkedHashMapsData, List<UserEntity> listLiveData) {
        View rootView = new View(activity);
        try {
            HashMap<String, String> linkedHashMaps = linkedHashMapsData.get(position);
            HashMap<String, String> getDetailMapData = new HashMap<>(linkedHashMaps);
            rootView = getView(activity, module_name, viewType, subHeader, getDetailMapData, listLiveData);
        } catch (Exception eX) {
            eX.printStackTrace();
        }
        return rootView;
    }

    public static View getView(Activity activity, String module_name, String viewType, String subHeader, HashMap<String, String> getDetailMapData, List<UserEntity> listLiveData) {
        LinearLayout layout_card_view_inner = new LinearLayout(activity);
        layout_card_view_inner.setOrientation(LinearLayout.VERTICAL);

        ScrollView scrollView = new ScrollView(activity);
        scrollView.setNestedScrollingEnabled(true);

        // List views skip the full form and show only the tag row, when the module has a tag
        // field.
        if (!viewType.equals("list"))
            CreateLayoutCard.createForm(activity, module_name, layout_card_view_inner, getDetailMapData,
                    subHeader, listLiveData);

        DBDynamicForm db = DBDynamicForm.getInstance(activity);
        boolean isLayoutFiledExists = db != null && db.getLayoutListFieldExists(module_name, "tag");
        if (isLayoutFiledExists) {
            createTag(activity, getDetailMapData, layout_card_view_inner);
        }
        scrollView.addView(layout_card_view_inner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    public static void createTag(Activity activity, HashMap<String, String> getDetailMapData, LinearLayout layout_card_view_inner) {
        try {
            String tagKey = "tag";
            // The tag value is a JSON array of objects, each read later by its "name" key.
            if (getDetailMapData.containsKey(tagKey)) {
                String jsonString = getDetailMapData.get(tagKey);
                Gson gson = new Gson();
                java.lang.reflect.Type listType = new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType();
                ArrayList<HashMap<String, String>> listData = gson.fromJson(jsonString, listType);
                Utils.createAddTag(activity, layout_card_view_inner, "tag", listData, false, true);
            }
        } catch (Exception eX) {
            eX.printStackTrace();
        }
    }

    public static void createAddTag(Activity activity, LinearLayout l_layout_child1, String display_label, ArrayList<HashMap<String, String>> arrayList, boolean MoreOrLess, boolean displayOnlySelectedTags) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(Utility.convertDpToPixel(8), 10, Utility.convertDpToPixel(10), 0);

        int maxSize = 3;
        int totalSize = arrayList.size();
        // When collapsed (MoreOrLess false), at most 3 tags are drawn. For example, 5 tags draw 3
        // chips and a "+2" label.
        int totalCount = !MoreOrLess && (totalSize > maxSize) ? maxSize : totalSize;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout parentLayout = new LinearLayout(activity);
        parentLayout.setLayoutParams(layoutParams);
        parentLayout.setGravity(Gravity.CENTER_VERTICAL);
        parentLayout.setClipToOutline(true);

        for (int i = 0; i < totalCount; i++) {
            HashMap<String, String> hashMapValue = arrayList.get(i);
            String name = hashMapValue.get("name");

            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // One or two chips wrap their text. Three chips share the row equally through the same
            // weight.
            if (totalCount==2) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            } else if (totalCount==1) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                params.weight = 6;
            }
            params.setMargins(10, 10, 10, 10);

            TextView product_name = new TextView(activity);
            generalizeFont(product_name, activity);
            product_name.setLayoutParams(params);
            product_name.setPadding(10, 10, 10, 10);
            product_name.setText(FromHtml.getHtmlBoldUnderLine(name, false, false));
            product_name.setEllipsize(TextUtils.TruncateAt.END);
            product_name.setGravity(Gravity.CENTER);
            product_name.setTextSize(13);
            product_name.setSingleLine(true);

            // This relies on the static myPreference having been set by an earlier Utils call. The
            // chip background is the theme primary colour at alpha 50 of 255.
            int productItem = ContextCompat.getColor(activity, myPreference.getDataInt("THEME_COLOR_PRIMARY"));
            int productItemAlpha = Color.argb(50, Color.red(productItem), Color.green(productItem), Color.blue(productItem));
            product_name.setBackground(setDrawableColor(activity, R.drawable.shape_product_item, productItemAlpha));

            parentLayout.addView(product_name);
        }

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 6;
        TextView tView = new TextView(activity);
        generalizeFont(tView, activity);
        tView.setLayoutParams(params);
        tView.setPadding(5, 5, 5, 5);
        tView.setGravity(Gravity.CENTER);

        // Collapsed mode shows "+N" for hidden tags. Expanded mode shows "read less". Both are
        // hidden when there are 3 tags or fewer.
        if (!MoreOrLess) {
            if (totalSize > maxSize) {
                tView.setText("+" + (totalSize - maxSize));
                tView.setVisibility(View.VISIBLE);
            } else {
                tView.setVisibility(View.GONE);
            }
        } else {
            if (totalSize > maxSize) {
                tView.setVisibility(View.VISIBLE);
                tView.setText(R.string.read_less);
            }else{
                tView.setVisibility(View.GONE);
            }
        }
        tView.setTextColor(ContextCompat.getColor(activity, myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        tView.setTextSize(13);
        parentLayout.addView(tView);

        // Tapping the label opens the full tag list in a popup. The selection callback is left
        // empty, so choices made there do not change this row.
        tView.setOnClickListener(v -> {
            TagModuleConcept.TagSelectedListPOP(activity, "multi-choice", display_label, "", "", arrayList, new TagModuleConcept.TagListReturnFomPop() {
                @Override
                public void ReturnSelectedTag(ArrayList<HashMap<String, String>> SelectTagList) {
                }
            }, false, displayOnlySelectedTags, false);
        });
        // Index 0 places the tag row above any form fields already in the card.
        l_layout_child1.addView(parentLayout, 0);
    }

    public static String StringDistanceConversion(double totalDistance) {
        String distance = "";
        // String.format uses the default locale, so the decimal separator can be a comma on some
        // devices.
        distance = String.format("%.2f", totalDistance) + " meters.";
        return distance;
    }

    public static boolean MassEmailAccessOrNot(Context mContext) {
        myPreference = MySharedPreference.getInstance(mContext);

        boolean IsMassEmail = false, IsCheckSendGrid=false;
        IsCheckSendGrid = Objects.equals("SendGrid", myPreference.getData("email_provider"));
        if (Objects.equals("Free", myPreference.getData("email_licence")))
            IsMassEmail = false;
        else if (Objects.equals("Paid", myPreference.getData("email_licence"))  && IsCheckSendGrid)
            IsMassEmail = true;

        // SMTP grants mass email regardless of licence. Otherwise only a Paid licence with
        // SendGrid does.
        if (Objects.equals("SMTP", myPreference.getData("email_provider")))
            IsMassEmail = true;
        return IsMassEmail;
    }

    public static int getScreenHeight(Activity activity) {

        int height = 0;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = activity.getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        return height;
    }

    // Builds initials from the first character of each word; "WFH" is returned as it is
    public static String getInitials(String value, Context context) {
        String name = "";
        try {
            if (value != null && !value.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                if (!value.equalsIgnoreCase("WFH")) {
                    String[] chunks = value.split(" ");
                    for (String chunk : chunks) {
                        // Each word contributes its first character, so "Sales Team" becomes "ST".
                        // Consecutive spaces create an empty chunk, and charAt(0) on it throws.
                        // The catch then returns "".
                        builder.append(chunk.charAt(0));
                    }
                    value = builder.toString();
                }
                name = value;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return name;

    }

    public static void UpdateMapValueBasedOnEdittext(ArrayList<HashMap<String, Object>> hashMapField, int id,
                                                     String view_type, CharSequence change_char,
                                                     int change_index, Context mContext) {
        // A null change or an empty field list leaves the map unchanged.
        if (change_char == null)
            return;
        if (hashMapField.size() == 0)
            return;
        HashMap<String, Object> hashMapValue = hashMapField.get(id);
        String from = hashMapValue.containsKey("from") ? String.valueOf(hashMapValue.get("from")) : "";
        // Create and import flows do not sync edits into the map here.
        if(from.contains("CREATE_RECORD") || from.contains("IMPORT_RECORD")){
            return;
        }
        if (view_type.equals("multi-phone")) {
            String replaceString = String.valueOf(hashMapValue.get("phone_number"));
            StringBuilder myName = new StringBuilder(replaceString);
            // When the field shows a masked value, only the edited position is applied to the
            // stored real value. This keeps '*' from overwriting real digits. A change longer than
            // change_index replaces that character, and an equal length deletes it.
            if (CheckIfMasking(mContext, "MASK_PHONE_NUMBER") && change_char.toString().contains("*")) {
                if (change_char.length() > change_index) {
                    myName.setCharAt(change_index, change_char.charAt(change_index));
                } else if (change_char.length() < change_index) {
                    myName.insert(change_index, change_char.charAt(change_index));
                } else {
                    myName.deleteCharAt(change_index);
                }
                hashMapValue.put("phone_number", myName.toString());
            } else {
                hashMapValue.put("phone_number", change_char.toString());
            }
        } else if (view_type.equals("multi-email")) {
            String replaceString = String.valueOf(hashMapValue.get("email_address"));
            StringBuilder myName = new StringBuilder(replaceString);
            if (CheckIfMasking(mContext, "MASK_EMAIL_ADDRESS") && change_char.toString().contains("*")) {
                if (change_char.length() > change_index) {
                    myName.setCharAt(change_index, change_char.charAt(change_index));
                } else if (change_char.length() < change_index) {
                    myName.insert(change_index, change_char.charAt(change_index));
                } else {
                    myName.deleteCharAt(change_index);
                }
                hashMapValue.put("email_address", myName.toString());
            } else {
                hashMapValue.put("email_address", change_char.toString());
            }
        }
        hashMapField.set(id, hashMapValue);
    }

    public static List<String> Dashboard_EnabledModulesList_config(Context mContext) {
        myPreference = MySharedPreference.getInstance(mContext);
        List<String> EnabledModuleslist = new ArrayList<>();
        String dashboard_enabled_modules = myPreference.getData("dashboard_enabled_modules");
        // The stored value is a JSON-style array string. Brackets and quotes are stripped, so
        // ["a","b"] becomes a,b before splitting on commas.
        if (!dashboard_enabled_modules.equals("")) {
            dashboard_enabled_modules = dashboard_enabled_modules.replaceAll("\\[", "");
            dashboard_enabled_modules = dashboard_enabled_modules.replaceAll("\\]", "");
            dashboard_enabled_modules = dashboard_enabled_modules.replaceAll("\"", "");
            EnabledModuleslist = ConvertStringToList(dashboard_enabled_modules, ",");
        }
        // The caller always gets a list, never null.
        return (EnabledModuleslist != null) ? EnabledModuleslist : new ArrayList<>();
    }

    public static void setTextIsSelectable(TextView txt, boolean IsCopySelection, Context context) {

        txt.setTextIsSelectable(IsCopySelection);
        // Copy on long press is offered only when normal text selection is turned off.
        if (IsCopySelection == false) {
            txt.setOnLongClickListener((View.OnLongClickListener) v -> {
                if (context != null) {
                    try{
                        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                                .setText(txt.getText());
                        Toast.normal(context, "Copied to clipboard",
                                android.widget.Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Returning false leaves the long click unconsumed, so other long-click handling
                // still runs.
                return false;
            });
        }
    }

    public static String getValueOfField(Context mContext, String field_name, String module_name, String Retuen_value) {

        db = DBDynamicForm.getInstance(mContext);
        String RetuenValue = "";
        String ModuleName = module_name;
        // A module name stored as the text "null" is treated as no module.
        if (ModuleName == null || ModuleName.equals("null"))
            ModuleName = "";
        HashMap<String, Object> LayoutDefinitionHashMap = db.getLayoutFieldDefForSpecificField(ModuleName, field_name, "name");
        if (LayoutDefinitionHashMap.size() > 0)
            RetuenValue = String.valueOf(LayoutDefinitionHashMap.get(Retuen_value));

        if (RetuenValue == null || RetuenValue.isEmpty())
            RetuenValue = "";
        return RetuenValue;
    }

    public static void SetValue_Flex_Field(Context mContext, TextInputLayout titleWrapper, String field_text, String relate_module,
                                           String record_id) {
        try {
            // The relate module and record id are stored as view tags so they can be read back
            // later from the wrapper.
            titleWrapper.setTag(R.id.relate_module, relate_module);
            titleWrapper.setTag(R.id.record_id, record_id);
            TextView txt_Module_name = (TextView) Flex_Field_edt_return(titleWrapper, "Module");
            EditText edt_temp = (EditText) Flex_Field_edt_return(titleWrapper, "Record");

            DBDynamicForm dbForm = DBDynamicForm.getInstance(mContext);
            if (txt_Module_name != null)
                txt_Module_name.setText(dbForm.getModuleName(relate_module, "module_name", "module_singular"));

            if (edt_temp != null)
                edt_temp.setText(FromHtml.getHtmlBoldUnderLine(field_text, false, false));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static View Flex_Field_edt_return(TextInputLayout titleWrapper, String Edt_type) {
        View edt_temp = null;
        for (int j = 0; j < titleWrapper.getChildCount(); j++) {
            if (titleWrapper.getChildAt(j) instanceof LinearLayout) {
                LinearLayout l_layout_phone = (LinearLayout) titleWrapper.getChildAt(j);
                // Only the first LinearLayout child is used. Its child 0 is the module label and
                // child 1 the record field. Any other Edt_type returns child 1.
                edt_temp = (Edt_type.equals("Module")) ? l_layout_phone.getChildAt(0) : l_layout_phone.getChildAt(1);
                break;
            }
        }
        return edt_temp;
    }

    public static void downloadAttachmentsDialog(Activity activity, LinkedHashMap linkedHashMap) {
        String record_id = "";
        if (linkedHashMap.containsKey("id"))
            record_id = String.valueOf(linkedHashMap.get("id"));

        String filename = "";
        if (linkedHashMap.containsKey("filename"))
            filename = String.valueOf(linkedHashMap.get("filename"));

        androidDataStorage = new AndroidDataStorage().getInstance(activity);
        // An empty filename field, or an empty JSON array, shows "not found" and no dialog.
        if (filename.isEmpty()) {
            ToastMsgCustom.ShowInfoMsg(activity, activity.getString(R.string.Attachment_not_found));
            return;
        }

        ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(filename);
            if (jsonArray.length() <= 0) {
                ToastMsgCustom.ShowInfoMsg(activity, activity.getString(R.string.Attachment_not_found));
                return;
            }

            for (int i = 0; i < jsonArray.length(); i++) {

                HashMap<String, String> hashMap = new HashMap<>();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String filename_temp = jsonObject.has("filename") ? jsonObject.getString("filename") : "";
                hashMap.put("filename", filename_temp);
                hashMap.put("fileId", jsonObject.has("fileId") ? jsonObject.getString("fileId") : "");
                hashMap.put("fileSize", jsonObject.has("fileSize") ? jsonObject.getString("fileSize") : "");
                hashMap.put("from", "list");
                hashMap.put("base64_string", "");

                // Files already present in local storage are marked downloaded, so the adapter can
                // show their state.
                if (androidDataStorage.isFileExistOrNot(activity, filename_temp) != null) {
                    hashMap.put("noteDownloadingStatus", "downloaded");
                } else {
                    hashMap.put("noteDownloadingStatus", "");
                }
                arrayList.add(hashMap);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        View accountBalanceView = LayoutInflater.from(activity).inflate(R.layout.note_download_list, null);
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setView(accountBalanceView).create();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ListView list_attachment = accountBalanceView.findViewById(R.id.list_fileNotAttached);
        IconicsTextView iv_cross = accountBalanceView.findViewById(R.id.crossBtn);
        Button btn_download_all = accountBalanceView.findViewById(R.id.btn_download_all);
        AttachmentListAdapter attachmentListAdapter = new AttachmentListAdapter(activity, arrayList, record_id, list_attachment);
        list_attachment.setAdapter(attachmentListAdapter);
        list_attachment.setVisibility(View.VISIBLE);

        if (!alertDialog.isShowing())
            alertDialog.show();

        String finalRecord_id_temp = record_id;
        btn_download_all.setOnClickListener(v -> {
            // This relies on the static listener having been registered, by the call below, before
            // the button is tapped.
            isAllAttachmentDownloadedInterface.allAttachmentDownloaded("downloading_started");
            downloadAttachmentAPI(activity, "", finalRecord_id_temp);
        });

        // The registered listener feeds download progress back into this dialog's adapter. A later
        // dialog replaces it.
        getIsAllAttachmentDownloadedListener(allAttachmentDownloaded -> {
            attachmentListAdapter.refreshDownloadingStatus(allAttachmentDownloaded);
        });

        iv_cross.setOnClickListener(v -> {
            alertDialog.dismiss();
        });

    }

    public static void downloadAttachmentAPI(Activity activity, String fileId, String record_id) {
        // MainActivity gets no progress dialog, but dismissDialog is still called on every path.
        if (!(activity instanceof MainActivity)) {
            AlertDialogCustom.showProgressDialog(activity, "Downloading ...");
        }

        myPreference = MySharedPreference.getInstance(activity);
        url = myPreference.getData("LOGIN_URL");
        androidDataStorage = new AndroidDataStorage().getInstance(activity);
        // The static list is reset on each call, so a second download started before the first one
        // responds replaces the list the first response would fill.
        DownloadNoteAttach = new ArrayList<>();

        new NoteAttachment().getInstance(activity).downloadAttachment(activity, record_id, fileId, new NoteAttachment.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                activity.runOnUiThread(() -> {
                    Utils.setStatusToDownloadNoteInterface("downloading_cancel");
                    AlertDialogCustom.dismissDialog(activity);
                    APIErrorHandling.Companion.displayHttpErrorHandling(activity, message);
                });
            }

            @Override
            public void onResponse(String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The body "null" is treated like an empty response: the download is
                        // marked cancelled with no error shown.
                        if (!response.isEmpty() && !response.equals("null")) {
                            try {
                                AlertDialogCustom.dismissDialog(activity);
                                JSONObject jsonObject = new JSONObject(response);
                                // get("status").equals(200) matches only an Integer 200; a status
                                // sent as the string "200", or any other code, falls through
                                // without cancelling the status or showing a message.
                                if (jsonObject.get("status").equals(200)) {
                                    //error_message
                                    if (jsonObject.has("error_message")) {
                                        Utils.setStatusToDownloadNoteInterface("downloading_cancel");
                                        AlertDialogCustom.dismissDialog(activity);
                                        AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                    } else {
                                        DownloadNoteAttach = new ArrayList<>();
                                        JSONArray jsonArray = jsonObject.getJSONObject("entry_list").getJSONArray("file");

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            Iterator<String> iterator = object.keys();
                                            HashMap<String, Object> map = new HashMap<>();

                                            while (iterator.hasNext()) {
                                                String key = iterator.next();
                                                map.put(key, object.get(key));
                                            }
                                            AlertDialogCustom.dismissDialog(activity);
                                            DownloadNoteAttach.add(map);
                                        }

                                        int attachment_length = DownloadNoteAttach.size();
                                        // One async save is started per attachment, and each is
                                        // given the total count. The status is set to "downloaded"
                                        // as soon as the saves are started, before any of them
                                        // finishes.
                                        if (attachment_length != 0) {
                                            for (int i = 0; i < attachment_length; i++) {
                                                String fileName = String.valueOf(DownloadNoteAttach.get(i).get("filename"));
                                                String base64 = String.valueOf(DownloadNoteAttach.get(i).get("base64_string"));
                                                new DownloadNoteFileAsync(activity).execute(fileName, base64, String.valueOf(attachment_length));
                                            }
                                            Utils.setStatusToDownloadNoteInterface("downloaded");

                                            // The combined toast appears only for multiple files;
                                            // a single file gets no toast here.
                                            if (attachment_length > 1) {
                                                ToastMsgCustom.ShowInfoMsg(activity, activity.getString(R.string.all_note_download));
                                            }
                                        } else {
                                            Utils.setStatusToDownloadNoteInterface("downloading_cancel");
                                            AlertDialogCustom.showDialog(activity, activity.getString(R.string.error), activity.getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utils.setStatusToDownloadNoteInterface("downloading_cancel");
                                AlertDialogCustom.dismissDialog(activity);
                                AlertDialogCustom.showDialog(activity, activity.getString(R.string.error), activity.getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                            }
                        } else {
                            Utils.setStatusToDownloadNoteInterface("downloading_cancel");
                            AlertDialogCustom.dismissDialog(activity);
                        }
                    }
                });
            }
        });
    }

    /**
     * The "flex-relate" view type always reads the shared flex-relate list and ignores domName and
     * functionName.
     */
    public static LinkedHashMap<String, String> GetDataFromDatabase(Context context, String Detail_view, String domName, String functionName) {
        db = DBDynamicForm.getInstance(context);
        LinkedHashMap<String, String> spinnerValues;
        if (Detail_view.equals("flex-relate")) {
            String key_dom = Constant.FLEX_RELATE_DOM_LIST;
            spinnerValues = db.getDomListValueKey(key_dom);
        } else {
            spinnerValues = GetSpinnerData(context, Detail_view, domName, functionName);
        }
        return spinnerValues;
    }

    public static LinkedHashMap<String, String> GetSpinnerData(Context context, String Detail_view, String domName, String functionName) {
        db = DBDynamicForm.getInstance(context);
        LinkedHashMap<String, String> listValue = new LinkedHashMap<>();
        // Precedence: a dom name alone is used unless it is "undefined"; a function name alone is
        // first mapped to an option name; when both are set, the dom name wins. When both are
        // empty, an empty map is returned.
        if (!domName.isEmpty() && functionName.isEmpty()) {
            if (!domName.equals("undefined")) {
                listValue = db.getDomListValueKey(domName);
            }
        } else if (domName.isEmpty() && !functionName.isEmpty()) {
            String domNameKey = GetFunctionToOptionName(functionName);
            listValue = db.getDomListValueKey(domNameKey);
        } else if (!domName.isEmpty()) {
            listValue = db.getDomListValueKey(domName);
        }
        return listValue;
    }

    public static LinkedHashMap<String, String> Retrieved_DomValue(Context mContext, ArrayList<String> depend_key, String domName, String functionName) {
        // The "select" view type always takes the GetSpinnerData path, never the flex-relate list.
        LinkedHashMap<String, String> DomValue = GetDataFromDatabase(mContext, "select", domName, functionName);

        int loop = depend_key.size();

        // Filtering happens only when fewer dependent keys are given than there are options. With
        // 3 keys and 10 options, only keys present in the options are kept, in the order of
        // depend_key. With 10 or more keys, every option is returned unfiltered.
        if (loop < DomValue.size()) {
            LinkedHashMap<String, String> retrived_dom_value = new LinkedHashMap<>();

            for (int i = 0; i < loop; i++) {
                String depend_key_value = depend_key.get(i);
                if (DomValue.containsKey(depend_key_value)) {
                    retrived_dom_value.put(depend_key_value, GetValueBasedOnDomKey(depend_key_value, DomValue));
                }
            }
            return retrived_dom_value;
        } else {
            return DomValue;
        }
    }

    public static void Call_Checkout_reminder_notification(Context mContext, boolean is_service_start) {
        try {
            if (is_service_start) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // From API 26 onward, the service is started only when FOREGROUND_SERVICE is
                    // granted; without it, nothing happens and nothing is reported.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.FOREGROUND_SERVICE) == PackageManager.PERMISSION_GRANTED) {
                        Intent serviceIntent = new Intent(mContext, NotificationCheckout.class);
                        mContext.startForegroundService(serviceIntent);
                    }

                } else {
                    Intent serviceIntent = new Intent(mContext, NotificationCheckout.class);
                    mContext.startService(serviceIntent);
                }
            } else {

                // Stops the service only when it is found running, which avoids a stop call for a
                // service that was never started.
                if (isMyServiceRunning(NotificationCheckout.class, mContext)) {
                    Intent serviceIntent = new Intent(mContext, NotificationCheckout.class);
                    mContext.stopService(serviceIntent);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static ArrayList<HashMap<String, String>> GetData_multi_initial_filter_subpanel(Context mContext, HashMap<String, String> field_name_with_value, ArrayList<HashMap<String, String>> subpanel_data_loaded, String module_name, HashMap<String, String> multi_initial_filter_field_type) {

        ArrayList<HashMap<String, String>> multiInitialFilterId = new ArrayList<>();
        // A HashMap never equals a String, so the "[{}]" comparison is always false; only null and
        // empty maps are actually skipped here.
        if ((field_name_with_value != null) && (field_name_with_value.size() > 0) && !field_name_with_value.equals("[{}]")) {
            DBDynamicForm db = DBDynamicForm.getInstance(mContext);
            for (Map.Entry<String, String> entry : field_name_with_value.entrySet()) {
                String FieldName = entry.getKey();
                String FieldValue = entry.getValue();
                boolean is_field_empty = false;
                //Checks
                FieldName = (FieldName != null) ? FieldName : "";
                FieldValue = (FieldValue != null) ? FieldValue : "";

                HashMap<String, String> field_name_value = new HashMap<>();
                field_name_value.put("fieldName", FieldName);
                field_name_value.put("value", FieldValue);

                if (subpanel_data_loaded.size() > 0) {
                    HashMap<String, String> initial_filter_dom = subpanel_data_loaded.get(0);
                    // A "Dynamic Value" placeholder is replaced with the value from the first
                    // loaded subpanel row. If that row holds an empty string for the field, the
                    // whole field is dropped from the result. The inner loop repeats the same
                    // lookup on every pass, so it behaves the same as a single check.
                    if (FieldValue.equals("Dynamic Value") && initial_filter_dom != null && !initial_filter_dom.isEmpty()) {
                        for (int i = 0; i < initial_filter_dom.size(); i++) {
                            if (initial_filter_dom.containsKey(FieldName)) {
                                if (initial_filter_dom.get(FieldName).isEmpty()) {
                                    is_field_empty = true;
                                    break;
                                } else {
                                    field_name_value.put("value", initial_filter_dom.get(FieldName));
                                }
                            }
                        }
                    }

//                    This code for condition multi initial filter field type change into a labels based on this value convert into id
                    if (multi_initial_filter_field_type.size() > 0) {
                        // Fields listed in multi_initial_filter_field_type take the loaded row's
                        // value even when it is not "Dynamic Value", and follow the same
                        // empty-means-drop rule.
                        if (multi_initial_filter_field_type.containsKey(entry.getKey())) {
                            if (initial_filter_dom != null && !initial_filter_dom.isEmpty()) {
                                for (int i = 0; i < initial_filter_dom.size(); i++) {
                                    if (initial_filter_dom.containsKey(FieldName)) {
                                        if (initial_filter_dom.get(FieldName).isEmpty()) {
                                            is_field_empty = true;
                                            break;
                                        } else {
                                            field_name_value.put("value", initial_filter_dom.get(FieldName));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (!is_field_empty) {
                    HashMap<String, Object> field_name_data = db.getLayoutListFieldDef(module_name, FieldName);
                    String type_check = "";
                    if (field_name_data.containsKey("type")) {
                        type_check = field_name_data.get("type").toString();
                    }

                    // Only relate-style fields carry a tableName, which is read from the layout
                    // definition; it is "" when the definition has none.
                    if (type_check.equals("relate") || type_check.equals("text-relationship")) {
                        String table_name = "";

                        if (field_name_data.containsKey("table_name")) {
                            table_name = field_name_data.get("table_name").toString();
                        }
                        field_name_value.put("tableName", table_name);
                    }
                    multiInitialFilterId.add(field_name_value);
                }


            }
        }
        return multiInitialFilterId;
    }

    public static ArrayList<String> GetSelectFieldBased_MultiInitialFilter(ArrayList<HashMap<String, Object>> multi_initial_filter_id) {

        ArrayList<String> select_field = new ArrayList<>();

        for (int i = 0; i < multi_initial_filter_id.size(); i++) {
            // String.valueOf turns a missing fieldName into the text "null", so that text is
            // filtered out along with empty names.
            String field_name = String.valueOf(multi_initial_filter_id.get(i).get("fieldName"));
            if (!field_name.isEmpty() && !field_name.equals("null")) {
                select_field.add(field_name);
            }
        }

        return select_field;
    }

    /**
     * Sets visibility on every view whose R.id.name tag is listed, plus its matching
     * "<name>_label" TextView. Every view in the list must carry that tag, because toString() is
     * called on it unconditionally. Matching uses the runtime simple class name, so subclasses
     * with other names, such as AppCompat widgets, are skipped.
     */
    public static void ShowHideFields(final ArrayList<String> multiInitialFilterField, int showHideType, List<View> subPanelChannelViewList) {
        String _field_name = "";

        for (View view : subPanelChannelViewList) {
            String child_name = getClassName(view.getClass());

            if (child_name.equalsIgnoreCase("EditText")) {
                EditText et = ((EditText) view);
                if (multiInitialFilterField.contains(et.getTag(R.id.name).toString())) {
                    // Filter EditTexts are cleared as well as shown or hidden, so any value typed
                    // earlier is lost on every toggle.
                    et.setText("");
                    et.setVisibility(showHideType);
                }

            } else if (child_name.equalsIgnoreCase("TextView")) {
                TextView tv = ((TextView) view);
                _field_name = tv.getTag(R.id.name).toString();
                if (multiInitialFilterField.contains(_field_name)) {
                    tv.setVisibility(showHideType);
                    for (View view2 : subPanelChannelViewList) {
                        String child_name2 = getClassName(view2.getClass());
                        if (child_name2.equalsIgnoreCase("TextView")) {
                            TextView tv2 = ((TextView) view2);
                            String tv2_tag_name = tv2.getTag(R.id.name).toString();
                            if ((_field_name + "_label").equals(tv2_tag_name.trim())) {
                                tv2.setVisibility(showHideType);
                            }
                        }

                        if (child_name2.equalsIgnoreCase("View")) {
                            String view2_tag_name = view2.getTag(R.id.name).toString();
                            if (multiInitialFilterField.contains(view2_tag_name)) {
                                view2.setVisibility(showHideType);
                            }
                        }
                    }
                }
            } else if (child_name.equalsIgnoreCase("CheckBox")) {
                CheckBox checkBox = ((CheckBox) view);
                if (multiInitialFilterField.contains(checkBox.getTag(R.id.name).toString())) {
                    checkBox.setVisibility(showHideType);
                }
            } else if (child_name.equalsIgnoreCase("TextInputLayout")) {
                TextInputLayout textInputLayout = ((TextInputLayout) view);
                if (textInputLayout.getEditText() != null) {
                    String Table_Name = textInputLayout.getEditText().getTag(R.id.name).toString();
                    if (multiInitialFilterField.contains(Table_Name)) {
                        textInputLayout.setVisibility(showHideType);
                        for (View view2 : subPanelChannelViewList) {
                            String child_name2 = getClassName(view2.getClass());
                            if (child_name2.equalsIgnoreCase("TextView")) {
                                TextView tv2 = ((TextView) view2);
                                String tv2_tag_name = tv2.getTag(R.id.name).toString();
                                if ((Table_Name + "_label").equals(tv2_tag_name)) {
                                    tv2.setVisibility(showHideType);
                                }
                            }
                        }
                    }
                }
            } else if (child_name.equalsIgnoreCase("LinearLayout")) {
                LinearLayout linearLayout = ((LinearLayout) view);
                String Table_Name = linearLayout.getTag(R.id.name).toString();
                if (multiInitialFilterField.contains(Table_Name)) {
                    linearLayout.setVisibility(showHideType);

                    for (View view2 : subPanelChannelViewList) {
                        String child_name2 = getClassName(view2.getClass());
                        if (child_name2.equalsIgnoreCase("TextView")) {
                            TextView tv2 = ((TextView) view2);
                            String tv2_tag_name = tv2.getTag(R.id.name).toString();
                            if ((Table_Name + "_label").equals(tv2_tag_name)) {
                                tv2.setVisibility(showHideType);
                            }
                        }
                    }
                } else if ((fieldName + "_label").equals(Table_Name)) {
                    linearLayout.setVisibility(showHideType);

                    for (View view2 : subPanelChannelViewList) {
                        String child_name2 = getClassName(view2.getClass());
                        if (child_name2.equalsIgnoreCase("TextView")) {
                            TextView tv2 = ((TextView) view2);
                            String tv2_tag_name = tv2.getTag(R.id.name).toString();
                            if ((Table_Name + "_label").equals(tv2_tag_name)) {
                                tv2.setVisibility(showHideType);
                            }
                        }
                    }
                }
            } else if (child_name.equalsIgnoreCase("ImageButton")) {
                ImageButton imageButton = ((ImageButton) view);
                if (multiInitialFilterField.contains(imageButton.getTag(R.id.name).toString())) {
                    imageButton.setVisibility(showHideType);
                }
            }
        }
    }

    /**
     * Maps a date-filter constant to its display title; unknown constants return "".
     */
    public static String GetTitleBasedConstant_DateFilter(String selectedValue) {
        switch (selectedValue) {
            case "DATE_NEXT_YEAR":
                return "Next Year";
            case "DATE_NEXT_QUARTER":
                return "Next Quarter";
            case "DATE_NEXT_MONTH":
                return "Next Month";
            case "DATE_NEXT_WEEK":
                return "Next Week";
            case "DATE_NEXT_30_DAYS":
                return "Next 30 Days";
            case "DATE_NEXT_7_DAYS":
                return "Next 7 Days";
            case "DATE_TOMORROW":
                return "Tomorrow";
            case "DATE_TODAY":
                return "Today";
            case "DATE_YESTERDAY":
                return "Yesterday";
            case "DATE_LAST_WEEK":
                return "Last Week";
            case "DATE_LAST_7_DAYS":
                return "Last 7 Days";
            case "DATE_LAST_30_DAYS":
                return "Last 30 Days";
            case "DATE_LAST_MONTH":
                return "Last Month";
            case "DATE_LAST_QUARTER":
                return "Last Quarter";
            case "DATE_LAST_YEAR":
                return "Last Year";
            case "DATE_THIS_YEAR":
                return "This Year";
            case "DATE_THIS_QUARTER":
                return "This Quarter";
            case "DATE_THIS_MONTH":
                return "This Month";
            case "DATE_THIS_WEEK":
                return "This Week";
            case "DATE_CURRENT_FINANCIAL_YEAR":
                return "This Financial Year";
            case "DATE_PREVIOUS_FINANCIAL_YEAR":
                return "Previous Financial Year";
            case "DATE_NEXT_FINANCIAL_YEAR":
                return "Next Financial Year";
            case "DATE_CUSTOM":
                return "Custom";
            default:
                return "";
        }

    }

    /**
     * Opens a date picker starting at time_value, or at today when it is empty, and reports the
     * chosen day as a Date at local midnight.
     */
    public static void DatePicker(Activity which_activity, String time_value, final OnDateSelectedListener dateSelectedListener) {
        int year, month, day;
        Calendar calendar = Calendar.getInstance();
        if (time_value.isEmpty()) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            // time_value is first converted from the user's CRM date format into "yyyy-MM-dd",
            // because String_DateConvertInt only parses that pattern.
            String string_crm_date = Utility.getDate(which_activity, time_value, "CRM_DATE_FORMAT", "yyyy-MM-dd");
            String_DateConvertInt string_date = new String_DateConvertInt(which_activity, string_crm_date, "date");

            year = string_date.getYear();
            month = string_date.getMonth();
            day = string_date.getDay();
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(which_activity, (view, year1, monthOfYear, dayOfMonth) -> {
            // monthOfYear arrives zero-based from the picker, so one is added before parsing;
            // March 5 arrives as (2024, 2, 5) and becomes "2024-3-5", which "yyyy-MM-dd" still
            // accepts with a single-digit month.
            String _full_date = year1 + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            SimpleDateFormat template = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date full_date = null;

            try {
                full_date = template.parse(_full_date);
                if (full_date != null) {
                    dateSelectedListener.onDateSelected(full_date);
                }
            } catch (ParseException e) {
                // On a parse failure the listener still gets a callback, with null, so callers
                // must handle a null date.
                e.printStackTrace();
                dateSelectedListener.onDateSelected(null);
            }

        }, year, month, day);

        // The max date is the current moment, so only today and earlier days can be picked.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());// show only past and present date
        datePickerDialog.show();
    }

    public static void hideKeyboard(Activity activity) {
        try {
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                // getCurrentFocus() can be null when no view has focus; the resulting exception is
                // swallowed by the catch block, so nothing is hidden.
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void shareLink(String module_name,String recordId, Context mContext) {

        //get db instance
        db = DBDynamicForm.getInstance(mContext);

        //get shared pref instance
        myPreference = MySharedPreference.getInstance(mContext);

        //get deep link route name
        String deepLinkRouteName = db.getDeepLinkRouteName("module_name",module_name);

        // get url
        String site_url = myPreference.getData("SITE_URL");

        // Builds the link as "<SITE_URL>/<route>/<recordId>"; any trailing slash in the site URL
        // is kept as-is.
        String share_link = site_url + "/" + deepLinkRouteName + "/" + recordId;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, share_link);
        sendIntent.setType("text/plain");

        // Starting an activity from a non-Activity context here needs FLAG_ACTIVITY_NEW_TASK,
        // which this intent does not set.
        mContext.startActivity(sendIntent);
    }

    /**
     * Returns true when inDate parses under any one of the listed patterns, read in UTC.
     */
    public static boolean isValidDate(String inDate) {
        String[] formatStrings = {"yyyy-MM-dd", "MM-dd-yyyy", "dd/MM/yyyy", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss ZZZ"};

        SimpleDateFormat dateFormat = new SimpleDateFormat();
        // Strict parsing rejects values such as "2024-02-30" that lenient mode would roll over
        // into the next month.
        dateFormat.setLenient(false);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Patterns are tried in order and the first that parses wins. parse() reads only a leading
        // prefix, so "2024-01-05 10:00" passes on "yyyy-MM-dd" even though the time part is never
        // checked.
        for (String formatString : formatStrings) {
            dateFormat.applyPattern(formatString);
            try {
                dateFormat.parse(inDate);
                return true;
            } catch (ParseException pe) {
            }
        }
        return false;
    }

    /**
     * Maps the dashboard tab index to its API type; any value other than 0 to 3 returns "".
     */
    public static String GetDashboardType(int item_click_status){
        String dashboard_type = "";
        switch (item_click_status){
            case 0:
                dashboard_type = "my-dashboard";
                break;
            case 1:
                dashboard_type = "my-team-dashboard";
                break;
            case 2:
                dashboard_type = "selected-user-dashboard";
                break;
            case 3:
                dashboard_type = "selected-teams-dashboard";
                break;
        }
        return dashboard_type;
    }

    public interface OnDateSelectedListener {
        public void onDateSelected(Date full_date);
    }

    /**
     * Splits a "yyyy-MM-dd" string into picker-ready ints, with the month zero-based; the activity
     * and type arguments are not read here.
     */
    public static final class String_DateConvertInt {
        int y, m, d;

        public String_DateConvertInt(Activity activity, String Date_value, String type) {
            SimpleDateFormat template = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date full_date = null;

            try {

                // On null or empty input no branch runs and y, m, d stay 0, which a date picker
                // would read as year 0, January, day 0; callers are expected to pass a non-empty
                // date.
                if (Date_value != null && !Date_value.equals("")) {
                    full_date = template.parse(Date_value);
                    CharSequence type_date = String.valueOf(DateFormat.format("yyyy", full_date));
                    CharSequence type_month = String.valueOf(DateFormat.format("MM", full_date));
                    CharSequence type_year = String.valueOf(DateFormat.format("dd", full_date));
                    y = Integer.parseInt(type_date.toString());
                    m = Integer.parseInt(type_month.toString());
                    // Calendar and DatePickerDialog count months from 0, so the parsed "MM" value
                    // is shifted down by one; "2024-03-15" gives y=2024, m=2, d=15.
                    m = m - 1;
                    d = Integer.parseInt(type_year.toString());
                }

            } catch (ParseException e) {
                e.printStackTrace();

                Calendar calendar = Calendar.getInstance();
                y = calendar.get(Calendar.YEAR);
                m = calendar.get(Calendar.MONTH);
                d = calendar.get(Calendar.DAY_OF_MONTH);
            }
        }

        public int getYear() {
            return y;
        }

        public int getMonth() {
            return m;
        }

        public int getDay() {
            return d;
        }
    }

  public static class SelectDateFragment extends DialogFragment
          implements DatePickerDialog.OnDateSetListener {
    DatePickerDialog dpDialog;
    Calendar calendar;
    MySharedPreference myPreference;
    String stringOfDate;
    String CurrentDate;
    final String ViewType;
    String back_date, max_date, max_date_range;
    private final EditText edit, edit2;
    private final String field_id;
    private final LinearLayout LL;
    Context context;

    public SelectDateFragment(Context context, EditText edit, EditText edit2, LinearLayout LL, String field_id, String ModuleName, String ViewType, String back_date, String max_date, String max_date_range) {
      this.edit = edit;
      this.edit2 = edit2;
      this.LL = LL;
      this.field_id = field_id;
      this.ViewType = ViewType;
      this.back_date = back_date;
      this.max_date = max_date;
      this.max_date_range = max_date_range;
      this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      String selected_date = edit.getText().toString();
      myPreference = MySharedPreference.getInstance(context);
      calendar = Calendar.getInstance();
      int max_day;
      long _millis = 0;
      // Only when max_date is "1" and a range is set: the upper bound is now plus max_date_range
      // days, e.g. range "7" caps the picker one week ahead, keeping the current time of day.
      if (max_date.equals("1")) {
        if (!max_date_range.isEmpty()) {
          // A range that is not a whole number makes parseInt throw here.
          max_day = Integer.parseInt(max_date_range);
          calendar.add(Calendar.DATE, max_day);

          Date date_ = calendar.getTime();
          _millis = date_.getTime();
          // The calendar is reset to today so the picker opens on today, not on the capped date.
          calendar = Calendar.getInstance();
        }
      }
      int  increment = 1;
      int year = calendar.get(Calendar.YEAR);
      int month = calendar.get(Calendar.MONTH) + increment;
      int day = calendar.get(Calendar.DAY_OF_MONTH);
      String currentdate = year + "-" + month + "-" + day;
      SimpleDateFormat old_sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
      SimpleDateFormat new_sdf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH);
      try {
        Date DateFromStringOfDate = old_sdf.parse(currentdate);
        if (DateFromStringOfDate != null) {
          CurrentDate = new_sdf.format(DateFromStringOfDate);
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }

      if (selected_date.isEmpty()) {
        // The picker month is 0-based, so the 1-based month is taken back down by one.
        dpDialog = new DatePickerDialog(getActivity(), this, year, (month - 1), day);
        if (_millis != 0) {
          dpDialog.getDatePicker().setMaxDate(_millis);
        }

        if (back_date.equals("1")) {
          // With back_date "1" the earliest choosable day is today, taken from the current
          // instant.
          dpDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        }
      } else {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH);
        // The text is read as a UTC midnight, so the value is an instant at the start of that day
        // in UTC.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
          Date d2 = simpleDateFormat.parse(selected_date);
          String s_year = String.valueOf(android.text.format.DateFormat.format("yyyy", d2)); //2013
          String s_monty = String.valueOf(android.text.format.DateFormat.format("MM", d2)); //06
          // DateFormat.format uses the device time zone while the parser above used UTC, so the
          // day can differ from the typed one.
          String sday = String.valueOf(android.text.format.DateFormat.format("dd", d2)); //20
          int year_ = Integer.parseInt(s_year);
          int month_ = Integer.parseInt(s_monty);
          int day_ = Integer.parseInt(sday);

          if (context != null) {
            // With a null context no dialog is built, and the next lines would then fail on the
            // null dialog.
            dpDialog = new DatePickerDialog(context, this, year_, month_ - 1, day_);
          }

          if (back_date.equals("1")) {
            dpDialog.getDatePicker().setMinDate(System.currentTimeMillis());
          }
          if (_millis != 0) {
            dpDialog.getDatePicker().setMaxDate(_millis);
          }

        } catch (ParseException e) {
          // On a parse failure the dialog stays unset and a null dialog is returned.
          e.printStackTrace();
        }
      }

      return dpDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

      int  increment = 1;
      // The picker month is 0-based, so one is added before parsing it as yyyy-MM-dd.
      String date = year + "-" + (month + increment) + "-" + day;
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
      SimpleDateFormat new_sdf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH);
      try {
        Date DateFromStringOfDate = sdf.parse(date);
        if (DateFromStringOfDate != null) {
          stringOfDate = new_sdf.format(DateFromStringOfDate);
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }

      // Stored in seconds; the time picker compares it against the "timeStamp current" value, also
      // in seconds. A date that fails to parse stores 0.
      long Timestamp = milliseconds(stringOfDate) / 1000L;
      myPreference.saveData("selected date TimeStamp", String.valueOf(Timestamp));

      myPreference.saveData("selected date", stringOfDate);


      edit.setText(stringOfDate);

      // The tag carries the formatted date for the date range handling that reads it back from the
      // layout.
      LL.setTag(R.id.date, stringOfDate);//for Date Range work.
      if (ViewType.equals("datetime")) {

        Calendar c = Calendar.getInstance();
        // The default time is two minutes ahead of now, used only to prefill an empty time.
        c.add(Calendar.MINUTE, 2);
        SimpleDateFormat sdf2 = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"), Locale.ENGLISH);

        // These two screens keep date and time in one field, so the time is appended to the date
        // text if it has none yet.
        if (context instanceof AdvanceSearchActivity || context instanceof MassActionUpdate) {
          String tempstr = edit.getText().toString();
          String time = GetDateOrTimeFromDatetimeString(context, tempstr, "time", "CRM_DATETIME_FORMAT");
          if (time.isEmpty()) {
            tempstr = tempstr + " " + sdf2.format(c.getTime());
            edit.setText(tempstr);
          }
        } else {
          if (edit2.getText().toString().equals("")) {
            edit2.setText(sdf2.format(c.getTime()));
          }
        }

        // A datetime field goes straight on to the time picker; the cast needs the context to be
        // an AppCompatActivity.
        new SelectTimeFragment(context, edit2, LL, field_id, back_date, max_date, max_date_range).show(((AppCompatActivity) context).getSupportFragmentManager(), "TimePicker");
      }
    }

    /**
     * Parses a date in the user's DATE_FORMAT to epoch millis; returns 0 when it fails or gives
     * null.
     */
    private long milliseconds(String CurrentDate) {
      final SimpleDateFormat sdf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH);
      Date DateFromStringOfDate ;
      try {
        DateFromStringOfDate = sdf.parse(CurrentDate);
        if (DateFromStringOfDate != null) {
          return DateFromStringOfDate.getTime();
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }
      return 0;

    }

  }

  /**
   * Date picker that shares its bound rules with SelectDateFragment and hands the result to
   * ReturnSelectedDateFromDilaog.
   */
  public static class SelectDateFragmentWithReturn extends DialogFragment
          implements DatePickerDialog.OnDateSetListener {
    private DatePickerDialog dpDialog;
    private Calendar calendar;
    private MySharedPreference myPreference;
    private String stringOfDate;
    private String CurrentDate;
    private final String selected_date;
    /**
     * Picker for a date with no EditText: the chosen date goes back through the callback, not into
     * a view.
     */
    private final String ViewType;
    private final String back_date, max_date, max_date_range;
    private final Context context;
    private final ReturnSelectedDateFromDilaog returnSelectedDateFromDilaog;

    public SelectDateFragmentWithReturn(Context context, String selected_date, String ViewType, String back_date, String max_date, String max_date_range, ReturnSelectedDateFromDilaog returnSelectedDateFromDilaog) {
      this.selected_date = selected_date;
      this.ViewType = ViewType;
      this.back_date = back_date;
      this.max_date = max_date;
      this.max_date_range = max_date_range;
      this.context = context;
      this.returnSelectedDateFromDilaog = returnSelectedDateFromDilaog;
    }

    /**
     * Used by the fragment manager when it re-creates the picker after a rotation. The callback
     * cannot be kept across that, so onCreate closes the re-created picker.
     */
    public SelectDateFragmentWithReturn() {
      this(null, "", "", "", "", "", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (returnSelectedDateFromDilaog == null) {
        setShowsDialog(false);
        dismiss();
      }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      String selected_date = this.selected_date;
      myPreference = MySharedPreference.getInstance(context);
      calendar = Calendar.getInstance();
      int max_day;
      long _millis = 0;
      if (max_date.equals("1")) {
        if (!max_date_range.isEmpty()) {
          max_day = Integer.parseInt(max_date_range);
          calendar.add(Calendar.DATE, max_day);

          Date date_ = calendar.getTime();
          _millis = date_.getTime();
          calendar = Calendar.getInstance();
        }
      }
      int increment = 1;
      int year = calendar.get(Calendar.YEAR);
      int month = calendar.get(Calendar.MONTH) + increment;
      int day = calendar.get(Calendar.DAY_OF_MONTH);
      String currentdate = year + "-" + month + "-" + day;
      SimpleDateFormat old_sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
      SimpleDateFormat new_sdf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH);
      try {
        Date DateFromStringOfDate = old_sdf.parse(currentdate);
        if (DateFromStringOfDate != null) {
          CurrentDate = new_sdf.format(DateFromStringOfDate);
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }

      if (selected_date.isEmpty()) {
        dpDialog = new DatePickerDialog(getActivity(), this, year, (month - 1), day);
        if (_millis != 0) {
          dpDialog.getDatePicker().setMaxDate(_millis);
        }

        if (back_date.equals("1")) {
          dpDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        }
      } else {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
          Date d2 = simpleDateFormat.parse(selected_date);
          String s_year = String.valueOf(android.text.format.DateFormat.format("yyyy", d2)); //2013
          String s_monty = String.valueOf(android.text.format.DateFormat.format("MM", d2)); //06
          String sday = String.valueOf(android.text.format.DateFormat.format("dd", d2)); //20
          int year_ = Integer.parseInt(s_year);
          int month_ = Integer.parseInt(s_monty);
          int day_ = Integer.parseInt(sday);

          if (context != null) {
            dpDialog = new DatePickerDialog(context, this, year_, month_ - 1, day_);
          }
          if (back_date.equals("1")) {
            dpDialog.getDatePicker().setMinDate(System.currentTimeMillis());
          }
          if (_millis != 0) {
            dpDialog.getDatePicker().setMaxDate(_millis);
          }

        } catch (ParseException e) {
          e.printStackTrace();
        }
      }
      return dpDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

      int  increment = 1;
      String date = year + "-" + (month + increment) + "-" + day;
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
      SimpleDateFormat new_sdf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH);
      try {
        Date DateFromStringOfDate = sdf.parse(date);
        if (DateFromStringOfDate != null) {
          stringOfDate = new_sdf.format(DateFromStringOfDate);
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }

      long Timestamp = milliseconds(stringOfDate) / 1000L;
      myPreference.saveData("selected date TimeStamp", String.valueOf(Timestamp));

      myPreference.saveData("selected date", stringOfDate);
      // The callback is given the date in the user's DATE_FORMAT; it can be null if formatting
      // failed.
      returnSelectedDateFromDilaog.selectedDate(stringOfDate);
    }

    private long milliseconds(String CurrentDate) {
      final SimpleDateFormat sdf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH);
      Date DateFromStringOfDate ;
      try {
        DateFromStringOfDate = sdf.parse(CurrentDate);
        if (DateFromStringOfDate != null) {
          return DateFromStringOfDate.getTime();
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }
      return 0;

    }

  }

  public interface ReturnSelectedDateFromDilaog {
    void selectedDate(String stringOfDate);

  }

  /**
   * Time picker that checks the chosen time against a max date range and, with back_date "1",
   * against the present moment; a time that is refused shows a warning and opens the picker again.
   */
  public static class SelectTimeFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private TimePickerDialog tPDialog;
    private int minute, hour;
    private long currentDateTimeStamp;
    private long selectedateTimeStamp;
    private String stringOfTime;
    private final EditText edit;
    private final LinearLayout LL;
    private MySharedPreference myPreference;
    private final String back_date, max_date, max_date_range;
    private final Context context;
    private final String field_id;

    public SelectTimeFragment(Context context, EditText edit, LinearLayout LL, String field_id, String back_date, String max_date, String max_date_range) {
      this.edit = edit;
      this.LL = LL;
      this.field_id = field_id;
      this.back_date = back_date;
      this.max_date = max_date;
      this.max_date_range = max_date_range;
      this.context = context;
      // The preference instance is taken here because the picker reads it in onCreateDialog.
      myPreference = MySharedPreference.getInstance(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Use the current time as the default values for the picker
      Calendar c = Calendar.getInstance();
      minute = c.get(Calendar.MINUTE);
      // Now is kept in these fields, and onTimeSet checks a time picked for today against them.
      hour = c.get(Calendar.HOUR_OF_DAY);
      long current = System.currentTimeMillis();
      String CurrentTimeStamp = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(current));
      // Saved in seconds so onTimeSet can compare it with the date timestamp the date picker
      // saved.
      myPreference.saveData("timeStamp current", CurrentTimeStamp);
      String timestring = edit.getText().toString();

      if (context instanceof AdvanceSearchActivity || context instanceof MassActionUpdate) {
        // On these screens the field holds date and time, so only the time part is kept for the
        // picker.
        if (timestring != null && !timestring.isEmpty()) {
          timestring = GetDateOrTimeFromDatetimeString(context, timestring, "time", "CRM_DATETIME_FORMAT");
        }
      }

      if (timestring.equals("")) {
        // The default minute is now plus two and may be 60 or more; the picker receives the value
        // as given.
        tPDialog = new TimePickerDialog(context, this, hour, (minute + 2), android.text.format.DateFormat.is24HourFormat(getActivity()));
        tPDialog.dismiss();
      } else {

        SimpleDateFormat new_out_time = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"), Locale.ENGLISH);

        Date getDateFromString;
        try {
          // A parse failure leaves the dialog null, and null is then returned.
          getDateFromString = new_out_time.parse(timestring);
          Calendar date = Calendar.getInstance();
          if (getDateFromString != null) {
            // When parsing gives null the calendar stays at now, so the picker opens on the
            // current time.
            date.setTime(getDateFromString);
          }
          int Hour = date.get(Calendar.HOUR_OF_DAY);
          int minutes = date.get(Calendar.MINUTE);

          tPDialog = new TimePickerDialog(context, this, Hour, minutes, android.text.format.DateFormat.is24HourFormat(getActivity()));
          tPDialog.dismiss();

        } catch (ParseException e) {
          e.printStackTrace();
        }
      }


      return tPDialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

      myPreference = MySharedPreference.getInstance(getActivity());
      SimpleDateFormat old_time = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
      SimpleDateFormat new_time = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"), Locale.ENGLISH);
      Date date;

      // Hour and minute are built as H:m:00 and reformatted into the user's TIME_FORMAT.
      String time = hourOfDay + ":" + minute + ":00";

      try {
        date = old_time.parse(time);
        if (date != null) {
          stringOfTime = new_time.format(date);
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }

      view.setHour(hourOfDay);
      view.setMinute(minute);
      int Hour = hourOfDay;


      String selectedtime;
      // Both stored values are in seconds; an empty value keeps the earlier field value, which
      // starts at 0.
      selectedtime = myPreference.getData("selected date TimeStamp");
      if (!selectedtime.equals("")) {
        selectedateTimeStamp = Long.parseLong(selectedtime);
      }
      String CurrentTimeStamp = myPreference.getData("timeStamp current");
      if (!CurrentTimeStamp.equals("")) {
        currentDateTimeStamp = Long.parseLong(CurrentTimeStamp);
      }

      /*for max date range*/
      if (max_date.equals("1") && !max_date_range.isEmpty()) {
        long millis_range = 0;
        Calendar calNow = Calendar.getInstance();
        int day = Integer.parseInt(max_date_range);
        calNow.add(Calendar.DATE, day);
        Date date_ = calNow.getTime();
        millis_range = date_.getTime();

        // The chosen date and time are read in the combined "DATE_FORMAT TIME_FORMAT" pattern to
        // check them against now plus the range in days.
        String date_new = myPreference.getData("selected date");
        if (date_new != null && !date_new.isEmpty()) {
          date_new = date_new + " " + stringOfTime;
          SimpleDateFormat old_out_time = new SimpleDateFormat(myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT"), Locale.ENGLISH);
          try {

            calNow.setTime(old_out_time.parse(date_new));
            long millis_now = calNow.getTimeInMillis();

            // Past the limit the user is warned and a fresh picker opens; the time is not written.
            if (millis_now > millis_range) {
              ToastMsgCustom.ShowWarningMsg(context, getString(R.string.outof_rage_time_msg));
              final DialogFragment newFragment = new SelectTimeFragment(context, edit, LL, field_id, back_date, max_date, max_date_range);
              newFragment.show(getActivity().getSupportFragmentManager(), "TimePicker");
            }
          } catch (ParseException e) {
            e.printStackTrace();
          }

        } else {
          // With no stored date there is nothing to check, so the time is written as it is.
          setOnEditText(context, stringOfTime);
        }
      }

      if (back_date.equals("1")) {
        // The date timestamp is at midnight and the current one is at now, so a date picked for
        // today is at or below the current value.
        if (currentDateTimeStamp > selectedateTimeStamp) {
          // Hour is the chosen hour and hour the field set when the dialog opened; a later hour is
          // accepted, the same hour needs at least the same minute.
          if (Hour > hour) {
            setOnEditText(context, stringOfTime);
          } else if (hour == Hour) {
            if (minute >= this.minute) {
              setOnEditText(context, stringOfTime);
            } else {
              ToastMsgCustom.ShowWarningMsg(getActivity().getApplicationContext(), "Cannot choose a time that has already passed.");
              final DialogFragment newFragment = new SelectTimeFragment(context, edit, LL, field_id, back_date, max_date, max_date_range);
              newFragment.show(getActivity().getSupportFragmentManager(), "TimePicker");
            }
          } else {
            ToastMsgCustom.ShowWarningMsg(getActivity().getApplicationContext(), "Cannot choose a time that has already passed.");
            final DialogFragment newFragment = new SelectTimeFragment(context, edit, LL, field_id, back_date, max_date, max_date_range);
            newFragment.show(getActivity().getSupportFragmentManager(), "TimePicker");
          }
        } else if (currentDateTimeStamp == selectedateTimeStamp) {
          if (Hour > hour) {
            setOnEditText(context, stringOfTime);
          } else if (hour == Hour) {
            if (minute >= this.minute) {
              setOnEditText(context, stringOfTime);
            } else {
              ToastMsgCustom.ShowWarningMsg(getActivity().getApplicationContext(), "Cannot choose a time that has already passed.");
              final DialogFragment newFragment = new SelectTimeFragment(context, edit, LL, field_id, back_date, max_date, max_date_range);
              newFragment.show(getActivity().getSupportFragmentManager(), "TimePicker");
            }
          } else {
            ToastMsgCustom.ShowWarningMsg(getActivity().getApplicationContext(), "Cannot choose a time that has already passed.");
            final DialogFragment newFragment = new SelectTimeFragment(context, edit, LL, field_id, back_date, max_date, max_date_range);
            newFragment.show(getActivity().getSupportFragmentManager(), "TimePicker");
          }
        } else {
          // A date after today takes any time.
          setOnEditText(context, stringOfTime);
        }
      } else {
        // Without back_date "1" any time is written, and this happens even after the range check
        // above wrote or refused one.
        setOnEditText(context, stringOfTime);
      }
    }

    private void setOnEditText(Context context, String stringOfTime) {
      if (context instanceof AdvanceSearchActivity || context instanceof MassActionUpdate) {
        // On these screens the date part in the field is kept and the new time is put after it, in
        // one field.
        stringOfTime = GetDateOrTimeFromDatetimeString(context, edit.getText().toString(), "date", "CRM_DATETIME_FORMAT") + " " + stringOfTime;
        edit.setText(stringOfTime);
        LL.setTag(R.id.time, stringOfTime);
      } else {
        edit.setText(stringOfTime);
        LL.setTag(R.id.time, stringOfTime);
      }
    }
  }

  /**
   * Downloads a note attachment from params (id, name, flag); when the flag is 1 it opens the file
   * and shows a success toast afterwards.
   */
  public static class DownloadNoteFileAsync extends AsyncTaskCoroutine<String, String, String> {
    /**
     * A weak reference, so the task does not hold the activity; get() may return null once it is
     * gone.
     */
    final WeakReference<Activity> activity;
    int size = 0;

    public DownloadNoteFileAsync(Activity context) {
      activity = new WeakReference<>(context);
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public String doInBackground(String... params) {
      String attachment_id = params[0];
      String attachment_name = params[1];
      String file_type = params[2];
      if (file_type != null && !file_type.isEmpty()) {
        // The third value has to be a whole number or parseInt throws here, before the try block.
        size = Integer.parseInt(params[2]);
      }
      try {
        AndroidDataStorage fileSave = new AndroidDataStorage().getInstance(activity.get());
        // The folder name starts with a space, and files are stored under it by attachment id and
        // name.
        File fileSave1 = fileSave.createFolderAndFile(activity.get(), " Files", attachment_id, attachment_name);
        if (size == 1) {


          fileSave.openFileViaSupportApp(activity.get(), fileSave1);


        }
      } catch (Exception e) {
        // Any failure is only logged; onPostExecute still closes the dialog and, with the flag 1,
        // still shows the success toast.
        e.printStackTrace();
      }
      return null;
    }

    @Override
    public void onPostExecute(String imageUrl) {
      // The progress dialog is closed whatever the outcome.
      AlertDialogCustom.dismissDialog(activity.get());
      if (size == 1) {
        ToastMsgCustom.ShowSuccessMsg(activity.get(), "Attachment Downloaded Successfully");
      }
    }


  }

}
