package com.valneza.telecaller.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.valneza.telecaller.R;
import com.valneza.telecaller.adapter.AttachmentListAdapter;
import com.valneza.telecaller.custom.Toast;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.list.CreateLayoutCard;
import com.valneza.telecaller.scopeStorage.AndroidDataStorage;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.singleton.TagModuleConcept;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.userList.UserEntity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.iconics.view.IconicsTextView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static AndroidDataStorage androidDataStorage;
    private static DBDynamicForm db;
    private static IsAllAttachmentDownloadedInterface isAllAttachmentDownloadedInterface;
    private static MySharedPreference myPreference;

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

}
