/*
 * Builds a read-only card of label and value rows for one record, driven by a module's list layout
 * definition and the record's field map. createForm resolves the layout, adds an extra column when
 * asked, and creates the row views through createTextView. After each field it calls
 * getRecordDetails, which reads the metadata stored as view tags and formats each value by field
 * type: links, masking, greying and "not available" placeholders. Multi-select values are rendered
 * as collapsible chip groups by createViewForMultiSelect. Relate links open a detail screen
 * through GetDetailBasedModule. The static listLiveData and db fields are set by createForm and
 * read later, so createForm must run before any other method here.
 */
package com.valneza.telecaller.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valneza.telecaller.Actions.EmailComposeActivity;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.details.CallDetailActivity;
import com.valneza.telecaller.activity.details.CampaignDetailActivity;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.activity.details.DynamicDetailsActivity;
import com.valneza.telecaller.activity.details.EmailDetailActivity;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.inLineEdit.InLineEdit;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.quotation.QuotationMainActivity;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.userList.UserEntity;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.valneza.telecaller.util.ValidateDependentFields;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Static helper; all state lives in the two static fields below, so the class assumes one card is
 * built at a time on the UI thread.
 */
public class CreateLayoutCard {
    /**
     * User list handed in by the last createForm call; the comment formatter uses it to turn an
     * updated_by user id into a first and last name, and it may be null.
     */
    private static List<UserEntity> listLiveData;
    /**
     * Form database set by createForm; the relate and flex-relate branches call it to look up
     * module display names, so it must be assigned before getRecordDetails runs.
     */
    private static DBDynamicForm db;

    /**
     * Walks every collected view and fills its text from listData. It chooses the formatting from
     * tags that createTextView stored on the view, so each TextView in the list must carry
     * non-null name, dom_name, view_type, fieldAccess, read_only, relate_module and function tags,
     * or toString() throws. Label rows have view_type "-1" and skip formatting. They still pass
     * through the final "not available" check.
     */
    private static void getRecordDetails(Activity activity, String module_name, List<View> list, HashMap<String, String> listData, String assigned_user_id, String ApprovalJobStatus) {

        MySharedPreference mySharedPreference = MySharedPreference.getInstance(activity);
        for (View view : list) {
            String key = "";
            // Dispatch is by simple class-name text, so only views whose name matches "TextView"
            // or "LinearLayout" are processed; other view classes in the list are passed over.
            String className = Utils.getClassName(view.getClass());

            if (className.equalsIgnoreCase("TextView")) {
                TextView textView2 = (TextView) view;
                String data = "";
                Utils.generalizeFont(textView2, activity);

                // Per-view metadata is read back from tags rather than from the layout map, which
                // is why createTextView must set every tag used here.
                key = textView2.getTag(R.id.name).toString();
                String dom_name = textView2.getTag(R.id.dom_name).toString();
                String view_type = textView2.getTag(R.id.view_type).toString();
                String login_user_id = mySharedPreference.getData("LOGIN_USER_ID");
                String is_user_admin = mySharedPreference.getData("IS_USER_ADMIN");
                String fieldAccess = textView2.getTag(R.id.fieldAccess).toString();
                String readonly = textView2.getTag(R.id.read_only).toString();


                // Multi-value phone and email fields keep their main value under a separate key;
                // for example, a field named "phone" of type "multi-phone" is read from
                // listData["phone_primary"].
                if (key.equals("phone") && view_type.equals("multi-phone")) {
                    key = "phone_primary";
                }

                if (key.equals("email") && view_type.equals("multi-email")) {
                    key = "email_primary";
                }

                String relateModule = textView2.getTag(R.id.relate_module).toString();
                String function = textView2.getTag(R.id.function).toString();

                // A view_type of "-1" marks a label row, whose text is already the display label,
                // so value lookup and formatting are skipped for it.
                if (!view_type.equals("-1")) {

                    // getOrDefault still returns null when the key is present with a null value,
                    // hence the null check that follows.
                    data = listData.getOrDefault(key, "");

                    if (data == null) {
                        data = "";
                    }
                    // When no option list name is given but a function is, the option list name is
                    // derived from the function so select lookups still resolve.
                    if (dom_name.isEmpty() && !function.isEmpty()) {
                        dom_name = Utils.GetFunctionToOptionName(function);
                    }

                    switch (view_type) {
                        // Select values are stored as option keys; the dom_name option list turns
                        // the key into its display text.
                        case "select":
                            data = Utils.GetValueBasedOnDomKeyWithOption(activity, dom_name, listData.getOrDefault(key, ""));
                            textView2.setText(data);


                            textView2.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));
                            break;
                        case "multi-tag":

                            // Tag data is parsed into maps, and only each map's "name" entry is
                            // shown; for example, two tags named A and B become "A, B", capped at
                            // three lines.
                            ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
                            String finalData1 = listData.getOrDefault(key, "");
                            if (finalData1 != null) {
                                arrayList = Utils.getTagDetail(finalData1);
                            }

                            List<String> tagName = new ArrayList<>();
                            for (int i = 0; i < arrayList.size(); i++) {
                                tagName.add(arrayList.get(i).get("name"));
                            }
                            textView2.setText(FromHtml.getHtmlBoldUnderLine(TextUtils.join(", ", tagName), false, false));
                            textView2.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));
                            textView2.setMaxLines(3);
                            textView2.setEllipsize(TextUtils.TruncateAt.END);
                            break;

                        case "multi-select":

                            // Converts the stored multi-select keys into their labels through the
                            // option list; this branch covers multi-select values held in a
                            // TextView, while createForm renders multi-select fields in a
                            // LinearLayout handled further down.
                            String multiselect_data = Utils.GetMultiSelectValueBasedOnKey(activity, dom_name, listData.get(key), "").toString();
                            textView2.setText(multiselect_data);
                            textView2.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));
                            break;
                        // Addresses get underlined, theme-colored text here; the address branch
                        // after the switch then attaches the map click action.
                        case "address":
                            textView2.setText(FromHtml.getHtmlBoldUnderLine(data, false, true));
                            textView2.setTextColor(ContextCompat.getColor(activity, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")));
                            break;
                        // Module name, record id, record name and view type are stored on the view
                        // so that later handlers of this view can identify the record it belongs
                        // to.
                        case "textarea": {
                            String textarea_data = listData.getOrDefault(key, "");
                            textView2.setText(FromHtml.getHtmlBoldUnderLine(textarea_data, false, false));
                            textView2.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));
                            textView2.setTag(R.id.relate_module, module_name);
                            textView2.setTag(R.id.record_id, listData.getOrDefault("id", ""));
                            textView2.setTag(R.id.record_name, listData.getOrDefault("name", ""));
                            textView2.setTag(R.id.view_type, view_type);
                            // long texts get a "read more" toggle once laid out
                            textView2.post(() -> {
                                // The post runs after layout, so the text is already set; the
                                // read-more control is added only when the text reaches
                                // Constant.KEY_READ_MORE_READ_LESS characters.
                                if (textView2.getText().length() >= Constant.KEY_READ_MORE_READ_LESS) {
                                    Utils.addReadMore(activity, textarea_data, textView2);
                                }
                            });
                            break;
                        }
                        case "currency":
                            textView2.setText(Utils.GetConvertCurrency(activity, listData.getOrDefault(key, "")));
                            textView2.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));
                            break;
                        case "time":

                            // Stored times are read as HH:mm:ss in UTC and converted to the login
                            // timezone using the CRM time format preference.
                            data = Utility.getTimeWithTimeZone(activity, listData.getOrDefault(key, ""), "HH:mm:ss", "CRM_TIME_FORMAT", "UTC", "LOGIN_TIMEZONE");
                            textView2.setText(data);
                            textView2.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));
                            break;
                        case "date":
                            data = listData.getOrDefault(key, "");
                            // Stored dates use yyyy-MM-dd and are reformatted to the CRM date
                            // format preference.
                            data = Utility.getDate(activity, data, "yyyy-MM-dd", "CRM_DATE_FORMAT");
                            textView2.setText(data);
                            textView2.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));
                            break;
                        case "datetime":
                            // Uses the value fetched before the switch, interpreted as yyyy-MM-dd
                            // HH:mm:ss in UTC and shown in the login timezone with the CRM
                            // datetime format.
                            data = Utility.getDateTime(activity, data, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
                            textView2.setText(data);
                            textView2.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));
                            break;
                        case "multi-address":
                            // The address is read from the record's hiddenAddress entry, not from
                            // the field key; only the first parsed address (index 0) is combined
                            // into one line, and data keeps the earlier value when the list is
                            // empty.
                            String hiddenAddress = listData.getOrDefault("hiddenAddress", "");
                            ArrayList<HashMap<String, Object>> addressArray = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(hiddenAddress, "", activity, "");
                            if (addressArray.size() > 0) {
                                data = Utils.GetAddress_Combo(activity, addressArray, 0, "");
                            }

                            textView2.setMaxLines(1);
                            textView2.setEllipsize(TextUtils.TruncateAt.END);
                            textView2.setText(data);
                        case "comment":
                            // Only the first comment in the parsed array is shown, with its author
                            // and a relative time; when the array is empty the view keeps whatever
                            // text it already had.
                            data = listData.getOrDefault(key, "");
                            ArrayList<HashMap<String, String>> mapComment = Utils.GetCommentArray(data);
                            if (mapComment.size() > 0) {
                                String user_id = "";

                                // Index 0 is taken as the comment to display; its comment,
                                // updated_at and updated_by entries feed the rendered line.
                                HashMap<String, String> mapCommentse = mapComment.get(0);
                                data = mapCommentse.getOrDefault("comment", "");
                                String comment_time = mapCommentse.getOrDefault("updated_at", "");
                                user_id = mapCommentse.getOrDefault("updated_by", "");
                                // The author id is replaced by the matching user's "first last"
                                // name when listLiveData has that id; otherwise the raw id is
                                // shown.
                                if (user_id != null && !user_id.isEmpty()) {
                                    if (listLiveData != null) {
                                        for (int j = 0; j < listLiveData.size(); j++) {
                                            if (user_id.equals(listLiveData.get(j).getUser_id())) {
                                                user_id = listLiveData.get(j).getUser_first_name() + " " + listLiveData.get(j).getUser_last_name();
                                            }
                                        }
                                    }
                                }
                                // The update time is rewritten as a relative span before being
                                // combined with the comment text and author.
                                comment_time = Utils.GetRelativeTimeSpanToString(comment_time, activity);
                                textView2.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));
                                textView2.setText(FromHtml.getCommentTextColoredSpanned("", data, user_id, comment_time));

                                textView2.setTag(R.id.relate_module, module_name);
                                textView2.setTag(R.id.record_id, listData.getOrDefault("id", ""));
                                textView2.setTag(R.id.record_name, listData.getOrDefault("name", ""));
                                textView2.setTag(R.id.view_type, view_type);

                            }
                            break;
                        case "relate": {
                            // Relate fields keep the related record id under the key and its
                            // display name under key + "_name"; for example, account_id holds the
                            // id and account_id_name holds the name.
                            String textview_table_name = key + "_name";
                            String textview_recordId = listData.getOrDefault(key, "");
                            String textview_name = listData.getOrDefault(textview_table_name, "");
                            String module_display_name = db.getModuleName(relateModule, "module_name", "module_singular");
                            // A clickable link is shown only when all of these hold: the related
                            // module is not User, it has a singular display name in the database,
                            // the key is neither assign_user_id nor team_set_id, and a record id
                            // is present. The early break keeps the header color at the end of
                            // this case from overwriting the theme color.
                            if (!relateModule.equals("User") && module_display_name != null && !module_display_name.equals("") && !"assign_user_id".equals(key) && !"team_set_id".equals(key) && textview_recordId != null && !textview_recordId.isEmpty()) {
                                textView2.setText(FromHtml.getHtmlBoldUnderLine(textview_name, false, true));
                                textView2.setPaintFlags(textView2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                textView2.setTextColor(ContextCompat.getColor(activity, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")));

                                textView2.setOnClickListener(v -> {
                                    GetDetailBasedModule(activity, textview_recordId, relateModule);
                                });
                                break;
                            } else if (relateModule.equals("User")) {
                                data = listData.getOrDefault(key + "_name", "");
                                textView2.setText(data);
                                textView2.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));
                            } else if ("team_set_id".equals(key) || relateModule.equals("Team")) {
                                data = Utils.GetTeamName(activity, textview_recordId);
                                textView2.setText(data);
                            } else {
                                textView2.setText(textview_name);
                            }

                            textView2.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));

                            break;
                        }
                        case "text-relationship": {

                            // Same id/name pairing as relate, but any non-empty related module
                            // with a record id is enough to make the name a link.
                            String textview_table_name = key + "_name";
                            String textview_recordId = listData.getOrDefault(key, "");
                            String textview_name = listData.getOrDefault(textview_table_name, "");

                            textView2.setText(textview_name);
                            textView2.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));
                            // The link opens the related record through GetDetailBasedModule, with
                            // the module taken from this view's relate_module tag.
                            if (!relateModule.isEmpty() && textview_recordId != null && !textview_recordId.isEmpty()) {
                                textView2.setText(FromHtml.getHtmlBoldUnderLine(textview_name, false, true));
                                textView2.setPaintFlags(textView2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                textView2.setTextColor(ContextCompat.getColor(activity, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")));
                                textView2.setOnClickListener(v -> {
                                    GetDetailBasedModule(activity, textview_recordId, relateModule);
                                });
                            } else {
                                textView2.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));
                            }
                            break;
                        }
                        case "flex-relate":
                            // Flexible relations read parent_type, parent_module and parent_id
                            // from the record itself, whatever this field's key is; parent_type is
                            // the text shown.
                            String parent_type = listData.getOrDefault("parent_type", "");//Account
                            String parent_module = listData.getOrDefault("parent_module", "");
                            String parent_id = listData.getOrDefault("parent_id", "");
                            String flex_module_display_name = db.getModuleName(parent_module, "module_name", "module_name");
                            // The link appears only when all three parent values are present and
                            // the parent module has a display name; otherwise the text is left as
                            // it was, which the check at the end can turn into "not available".
                            if (parent_type != null && parent_id != null && parent_module != null && flex_module_display_name != null && !flex_module_display_name.isEmpty() && !parent_type.isEmpty() && !parent_module.isEmpty() && !parent_id.isEmpty()) {
                                Utils.SetTextToView(activity, textView2, activity.getResources().getString(R.string.hyperlink));
                                textView2.setText(FromHtml.getHtmlBoldUnderLine(parent_type, false, true));

                                textView2.setPaintFlags(textView2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                textView2.setTextColor(ContextCompat.getColor(activity, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")));
                                textView2.setOnClickListener(v -> {
                                    GetDetailBasedModule(activity, parent_id, parent_module);
                                });
                            }
                            break;
                        default:
                            // Quotation billing and shipping addresses are read from key + "_name"
                            // and open the map app on tap; changing key here also affects the
                            // key-based checks after the switch.
                            if (module_name.equals("Quotation") && (key.equals("billing_address") || key.equals("shipping_address"))) {
                                key = key + "_name";
                                String address_info = Utils.QuotationBillingShippingAddressData(listData.getOrDefault(key, ""));
                                textView2.setText(FromHtml.getHtmlBoldUnderLine(address_info, false, true));
                                textView2.setTextColor(ContextCompat.getColor(activity, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")));
                                textView2.setOnClickListener(v -> {
                                    String addresss = textView2.getText().toString();
                                    IntentActions.Companion.openGoogleMapApplication(activity, addresss);
                                });

                            } else {
                                // Other types show a single value extracted from the raw string as
                                // plain HTML-formatted text.
                                data = Utils.GetReturnSingleValue(data);
                                textView2.setText(FromHtml.getHtmlBoldUnderLine(data, false, false));
                                textView2.setTextColor(ContextCompat.getColor(activity, R.color.HeaderColor));
                            }

                            break;
                    }

                    // Everything after the switch works on the text now on screen, so
                    // type-specific formatting above decides what the link and masking checks see.
                    textView2.setPadding(0, 0, 0, 18);
                    data = textView2.getText().toString();
                    // finalData holds the unmasked text, so the email and dial click handlers
                    // receive the real value even after masking changes what is displayed.
                    String finalData = data;
                    String view_type1 = textView2.getTag(R.id.view_type).toString();
                    // Email handling applies to email-type fields and the cc, bcc and to_email
                    // keys, but only when the whole displayed text matches the platform email
                    // pattern.
                    if ((view_type1.equals("email") || view_type1.equals("multi-email") || key.equals("cc") || key.equals("bcc") || key.equals("to_email")) && data.matches(Patterns.EMAIL_ADDRESS.toString())) {

                        // The ISEMPTY preference picks one of two email behaviours: false gives a
                        // system email link, true gives underlined text that opens the in-app
                        // composer.
                        if (!mySharedPreference.getBooleanData("ISEMPTY")) {

                                try {
                                    String mask_email = Utils.ApplyMaskingIfConfigured(activity,data.trim().length(),data,"MASK_EMAIL_ADDRESS");
                                    textView2.setText(mask_email);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    textView2.setText(data);
                                }

                                Linkify.addLinks(textView2, Linkify.EMAIL_ADDRESSES);
                            } else {
                                // Masking is driven by the MASK_EMAIL_ADDRESS setting; if it
                                // throws, the unmasked address is shown instead.
                                try {
                                    String mask_email = Utils.ApplyMaskingIfConfigured(activity,data.trim().length(),data,"MASK_EMAIL_ADDRESS");
                                    textView2.setText(FromHtml.getHtmlBoldUnderLine(mask_email, false, true));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    textView2.setText(FromHtml.getHtmlBoldUnderLine(data, false, true));
                                }

                                textView2.setTextColor(ContextCompat.getColor(activity, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")));

                                // The composer is opened for a new message addressed to the
                                // unmasked email, with the current module, record id and record
                                // name as the parent.
                                textView2.setOnClickListener(v -> {
                                    Intent intent = new Intent(activity, EmailComposeActivity.class);
                                    intent.putExtra("to_email", finalData);
                                    intent.putExtra("module_name", module_name);
                                    intent.putExtra("parent_id", listData.get("id"));
                                    intent.putExtra("field_text", listData.get("name"));
                                    intent.putExtra("Type", "CREATE_RECORD");
                                    activity.startActivity(intent);
                                });
                            }

                    } else if ((view_type1.equals("url") && data.matches(Patterns.WEB_URL.toString())) || (view_type1.equals("audio") && (data != null && !data.isEmpty()))) {
                        // URL fields are linked only when the text matches the web URL pattern;
                        // audio fields are linked whenever they have any text.
                        Linkify.addLinks(textView2, Linkify.WEB_URLS);
                    } else if (data.length() >= 10 && data.matches(Patterns.PHONE.toString()) && view_type1.equals("multi-phone") || (view_type1.equals("phone")) || view_type1.equals("whatsapp-number")) {

                        // Phone values are masked according to MASK_PHONE_NUMBER and shown
                        // underlined; if masking fails, the raw number is shown.
                        try {
                            String mask_phone_data = Utils.ApplyMaskingIfConfigured(activity , data.trim().length(),data,"MASK_PHONE_NUMBER");
                            textView2.setText(FromHtml.getHtmlBoldUnderLine(mask_phone_data, false, true));
                        }catch (Exception e){

                            e.printStackTrace();
                            textView2.setText(FromHtml.getHtmlBoldUnderLine(data, false, true));
                        }

                        textView2.setTextColor(ContextCompat.getColor(activity, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")));
                        // Dialing receives both the displayed, possibly masked, text and the
                        // unmasked finalData, plus the module and record id.
                        textView2.setOnClickListener(v -> {

                            Utils.ClickToDialPhone(activity, textView2.getText().toString(), finalData, module_name, listData.get("id"));
                        });
                    } else if (view_type1.equals("address") || (view_type1.equals("multi-address") && !data.isEmpty()) && (!data.equals("null"))) {
                        // Address text is re-wrapped as underlined, and a tap sends the displayed
                        // text to the map application.
                        textView2.setText(FromHtml.getHtmlBoldUnderLine(textView2.getText().toString(), false, true));
                        textView2.setTextColor(ContextCompat.getColor(activity, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")));
                        textView2.setOnClickListener(v -> {
                            String addresss = textView2.getText().toString();
                            IntentActions.Companion.openGoogleMapApplication(activity, addresss);
                        });
                    } else if (view_type.equals("checkbox")) {
                        // Checkbox values show yes only for exactly "1"; any other text, including
                        // empty, shows no.
                        if (data.equals("1")) {
                            textView2.setText(R.string.yes);
                        } else {
                            textView2.setText(R.string.no);
                        }
                    } else if (!data.equals("")) {

                        // Plain numeric text is parsed as a double and rewritten through
                        // Utils.StringConversion; non-numeric text is left unchanged.
                        if (Utils.isNumeric(data)) {
                            data = Utils.StringConversion(Double.parseDouble(data.trim()));
                            textView2.setText(data);
                        }

                    } else {
                        textView2.setText(data);
                    }


                    // Greying applies only to select, time, date, datetime, comment and the
                    // assigned_user_id relate field, and never to the created_at or updated_at
                    // timestamps.
                    if (view_type.equals("select") || view_type.equals("time") || view_type.equals("date")
                            || view_type.equals("datetime") || view_type.equals("comment")
                            || ("assigned_user_id".equals(key) && view_type.equals("relate"))) {

                        // The order of checks matters: a pending approval comes first, then a
                        // read-only flag of "1", then owner-only write access for a non-admin who
                        // is not the assigned user. Any one of these turns the text grey.
                        if (!key.equals("updated_at") && !key.equals("created_at")) {
                            if (CheckConfig.Companion.ifApprovalStatusIsPending(activity, module_name, ApprovalJobStatus, "")) {
                                textView2.setTextColor(activity.getColor(R.color.grey_500));
                            } else if (readonly.equals("1")) {
                                textView2.setTextColor(activity.getColor(R.color.grey_500));
                            } else if (!is_user_admin.equals("1") && !fieldAccess.isEmpty() && fieldAccess.equals("read_owner_write") && !login_user_id.equals(assigned_user_id)) {
                                textView2.setTextColor(activity.getColor(R.color.grey_500));
                            }
                        }
                    }


                }
                //------------------------show not available---------------------------//
                data = textView2.getText().toString();
                // Runs for label rows too: any view whose text ends up empty, "false" or "-1"
                // shows the not-available string in grey.
                if (data.isEmpty() || data.equals("false") || data.equals("-1")) {
                    textView2.setText(R.string.not_available);
                    textView2.setTextColor(activity.getColor(R.color.grey_500));
                }
                //------------------------show not available---------------------------//
            }

            // LinearLayout entries are containers created for multi-select fields; they carry the
            // same metadata tags as TextViews, apart from read_only and display_label.
            if (className.equalsIgnoreCase("LinearLayout")) {
                LinearLayout linearLayout = (LinearLayout) view;
                key = linearLayout.getTag(R.id.name).toString();
                String dom_name = linearLayout.getTag(R.id.dom_name).toString();

                String view_type = linearLayout.getTag(R.id.view_type).toString();

                String relateModule = linearLayout.getTag(R.id.relate_module).toString();
                String function = linearLayout.getTag(R.id.function).toString();
                if (dom_name.isEmpty() && !function.isEmpty()) {
                    dom_name = Utils.GetFunctionToOptionName(function);
                }

                // The labels are split on commas and rendered as chips, starting collapsed
                // (MoreOrLess false), so at most two values show at first.
                if (view_type.equals("multi-select")) {
                    String key_text_label = Utils.GetMultiSelectValueBasedOnKey(activity, dom_name, listData.get(key), "").toString();
                    List<String> dynamicListText = Utils.ConvertStringToList(key_text_label, ",");
                    createViewForMultiSelect(activity, key, view_type, relateModule, linearLayout, dynamicListText, false);
                }
            }
        }
    }

    /**
     * Decides what happens when a field is tapped for editing. In order, it warns on a pending
     * approval or on a read-only flag of "1". It then hands off to dependent-field inline editing
     * when the field has dependencies. Last, it refuses owner-only write access for a non-admin
     * who is not the assigned user. Timestamps created_at and updated_at produce no response at
     * all.
     */
    private static void handlingViewAccess(Activity activity, String module_name, String approval_job_status, String readonly, String key, String is_user_admin, String fieldAccess, String login_user_id, String assigned_user_id, String recordId, String option_name, String function, String display_label, TextView textView2) {

        // Only the first matching condition acts, so a field that is both read-only and under
        // pending approval shows only the approval warning.
        if (!key.equals("updated_at") && !key.equals("created_at")) {
            if (CheckConfig.Companion.ifApprovalStatusIsPending(activity, module_name, approval_job_status, "")) {
                ToastMsgCustom.ShowWarningMsg(activity, activity.getResources().getString(R.string.aproval_inprocess_error));
            } else if (readonly.equals("1")) {
                ToastMsgCustom.ShowWarningMsg(activity, activity.getResources().getString(R.string.read_only_field));
            } else if (ValidateDependentFields.checkDependency(activity, module_name, key)) {


                InLineEdit.Companion.dependencyOnInLineEdit(activity, module_name, recordId,
                        option_name, function, key, display_label, textView2);

            } else if (!is_user_admin.equals("1") && !fieldAccess.isEmpty() && fieldAccess.equals("read_owner_write") && !login_user_id.equals(assigned_user_id)) {
                ToastMsgCustom.ShowWarningMsg(activity, activity.getResources().getString(R.string.access_denied));
            }
        }
    }

    /**
     * Opens the detail screen for a related record, passing record_id and module_name as extras in
     * every case except User.
     */
    private static void GetDetailBasedModule(Activity activity, String recordId, String module_name) {

        // Modules listed in the Contact_detail_enabled_modules configuration always open the
        // contact detail screen, before the module switch below is consulted.
        boolean contact_config_status = CheckConfig.Companion.ifModuleConfigApplied(activity, module_name, "Contact_detail_enabled_modules");
        if (contact_config_status) {
            Intent in = new Intent(activity, ContactDetailActivity.class);
            in.putExtra("record_id", recordId);
            in.putExtra("module_name", module_name);
            activity.startActivity(in);
            return;
        }

        // Each named module has its own screen; any other module name falls through to the generic
        // dynamic details screen.
        switch (module_name) {
            case "Campaign":
                Intent in1 = new Intent(activity, CampaignDetailActivity.class);
                in1.putExtra("record_id", recordId);
                in1.putExtra("module_name", module_name);
                activity.startActivity(in1);
                break;
            case "Quotation":
                Intent in2 = new Intent(activity, QuotationMainActivity.class);
                in2.putExtra("record_id", recordId);
                in2.putExtra("module_name", module_name);
                activity.startActivity(in2);
                break;
            case "Call":
                Intent in3 = new Intent(activity, CallDetailActivity.class);
                in3.putExtra("record_id", recordId);
                in3.putExtra("module_name", module_name);
                activity.startActivity(in3);
                break;
            // Message records share the call detail screen with Call records.
            case "Message":
                Intent in4 = new Intent(activity, CallDetailActivity.class);
                in4.putExtra("record_id", recordId);
                in4.putExtra("module_name", module_name);
                activity.startActivity(in4);
                break;
            case "Email":
                Intent in5 = new Intent(activity, EmailDetailActivity.class);
                in5.putExtra("record_id", recordId);
                in5.putExtra("module_name", module_name);
                activity.startActivity(in5);
                break;
            // User records have no detail screen; a message is shown instead of opening an
            // activity.
            case "User":
                ToastMsgCustom.ShowSuccessMsg(activity, "This module is not available.");
                break;
            default:
                Intent in6 = new Intent(activity, DynamicDetailsActivity.class);
                in6.putExtra("record_id", recordId);
                in6.putExtra("module_name", module_name);
                activity.startActivity(in6);
                break;
        }
    }

    /**
     * Entry point for rendering a record card into l_layout_parent. It stores listLiveData and db
     * in the static fields, resolves the layout and optional extra column, then creates a label
     * row and a value view for each field. getRecordDetails runs after every field is added.
     * extra_column may be null or empty, in which case no column is added.
     */
    public static void createForm(final Activity activity, String module_name, LinearLayout l_layout_parent, final HashMap<String, String> listData, String extra_column, List<UserEntity> listLiveData) {

        // Stored statically so the comment formatter in getRecordDetails can resolve author names.
        CreateLayoutCard.listLiveData = listLiveData;
        final List<View> list = new ArrayList<>();
        MySharedPreference mySharedPreference = MySharedPreference.getInstance(activity);

        // Must be assigned before getRecordDetails, whose relate branches query it for module
        // names.
        db = DBDynamicForm.getInstance(activity);

        String loginUserID = mySharedPreference.getData("LOGIN_USER_ID");
        String is_user_admin = mySharedPreference.getData("IS_USER_ADMIN");
        if (loginUserID == null) {
            loginUserID = "";
        }

        // A missing or null assigned user becomes "", which matches no login user id in the owner
        // checks unless that id is also empty.
        String assigned_user_id = listData.getOrDefault("assigned_user_id", "");
        if (assigned_user_id == null) {
            assigned_user_id = "";
        }

        // Defaults to "0" when the record has no approval status; it is passed on to the
        // pending-approval check.
        String ApprovalJobStatus = listData.getOrDefault("approval_job_status", "0");

        // The module's dynamic list layout is preferred; if it is empty, the stored "list" layout
        // is used instead.
        ArrayList<HashMap<String, Object>> listLayout = db.GetDynamicList(module_name);
        if (listLayout.isEmpty()) {
            listLayout = db.getLayout(module_name, "list");
        }

        final ArrayList<Boolean> viewStatusList = new ArrayList<>();
        // Fetched before the check below so that a real field definition for the extra column can
        // be used when the layout lacks it.
        HashMap<String, Object> map_extra_data = db.getLayoutListFieldDef(module_name, extra_column);
        int listToMapSize = listLayout.size();
        // The extra column is added only when the layout is non-empty and a column name was given,
        // and only if no layout entry already has that name.
        if (listToMapSize > 0 && extra_column != null && !extra_column.isEmpty()) {
            for (int i = 0; i < listToMapSize; i++) {
                String list_data = String.valueOf(listLayout.get(i).getOrDefault("name", ""));
                if (list_data.equals(extra_column)) {
                    viewStatusList.add(true);
                }
            }
            // No match was found, so the column is appended at the end: its stored field
            // definition if one exists, otherwise a definition built on the spot.
            if (!viewStatusList.contains(true)) {
                if (map_extra_data != null && !map_extra_data.isEmpty()) {
                    listLayout.add(listToMapSize, map_extra_data);
                } else {
                    // Fields other than the timestamps and Whatsapp's sending_date become plain
                    // text fields with a label derived from the column name.
                    if (!extra_column.equals("updated_at") && !extra_column.equals("created_at") && !(extra_column.equals("sending_date") && module_name.equals("Whatsapp"))) {
                        String display_label = "";
                        try {
                            // For example, "next_follow_up" becomes "Next_follow_up" and then
                            // "Next follow up"; if substring fails, only the underscores are
                            // replaced.
                            display_label = extra_column.substring(0, 1).toUpperCase() + extra_column.substring(1);
                            display_label = display_label.replace("_", " ");
                        } catch (Exception e) {
                            display_label = extra_column.replace("_", " ");
                            e.printStackTrace();
                        }
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("type", "text");
                        map.put("name", extra_column);
                        map.put("display_label", display_label);
                        map.put("module", "");
                        map.put("dom_name", "");
                        map.put("function", "");
                        listLayout.add(listToMapSize, map);
                    } else {
                        // Timestamp-like columns become datetime fields with fixed labels, so they
                        // get timezone formatting; for example, "updated_at" is labelled "Updated
                        // At".
                        String title_value = "Created At";
                        if (extra_column.equals("updated_at")) {
                            title_value = "Updated At";
                        }
                        if (extra_column.equals("sending_date")) {
                            title_value = "Sending Date";
                        }
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("type", "datetime");
                        map.put("name", extra_column);
                        map.put("display_label", title_value);
                        map.put("module", "");
                        map.put("dom_name", "");
                        map.put("function", "");
                        listLayout.add(listToMapSize, map);
                    }
                }
            }
        }


        // Iteration starts at index 2, so the first two layout entries are never rendered as rows
        // here.
        for (int i = 2; i < listLayout.size(); i++) {
            String view_type = "";
            String key = "";
            String table_name = "";
            String display_label = "";
            String relate_module = "";
            String option_name = "";
            String function = "";
            String access = "";
            String readonly = "";
            // Each attribute is read only when its key exists. A key that exists with a null value
            // fails requireNonNull, so layout maps must not hold nulls for these keys.
            if (listLayout.get(i).containsKey("type")) {
                view_type = Objects.requireNonNull(listLayout.get(i).get("type")).toString();
            }

            if (listLayout.get(i).containsKey("name")) {
                key = Objects.requireNonNull(listLayout.get(i).get("name")).toString();
            }

            if (listLayout.get(i).containsKey("table_name")) {
                table_name = Objects.requireNonNull(listLayout.get(i).get("table_name")).toString();
            }
            if (listLayout.get(i).containsKey("display_label")) {
                display_label = Objects.requireNonNull(listLayout.get(i).get("display_label")).toString();
            }

            if (listLayout.get(i).containsKey("module")) {
                relate_module = Objects.requireNonNull(listLayout.get(i).get("module")).toString();
            }
            if (listLayout.get(i).containsKey("options")) {
                option_name = Objects.requireNonNull(listLayout.get(i).get("options")).toString();
            }

            if (listLayout.get(i).containsKey("function")) {
                function = Objects.requireNonNull(listLayout.get(i).get("function")).toString();
            }

            if (listLayout.get(i).containsKey("access")) {
                access = Objects.requireNonNull(listLayout.get(i).get("access")).toString();
            }

            if (listLayout.get(i).containsKey("readonly")) {
                readonly = Objects.requireNonNull(listLayout.get(i).get("readonly")).toString();
            }

                // Multi-tag fields get no row at all in this card.
                if (!view_type.equals("multi-tag")) {

                    // Access decides visibility. Admins and fields with no access rule always
                    // show. owner_read_owner_write shows only to the assigned user. Any other
                    // access value also shows.
                    if (is_user_admin.equals("1") || access.equals("")) {
                        // The team relation is displayed under the team_set_id key, which routes
                        // it to the team-name lookup in getRecordDetails.
                        if (view_type.equals("relate") && "team_id".equals(key)) {
                            key = "team_set_id";
                        }

                        // Label row: view_type "-1" and the display label as its text, with its
                        // key suffixed "_label" so it never matches a data key.
                        createTextView(activity, list, l_layout_parent, key + "_label", access, "-1",
                                display_label, "", "", "", "", null, 0,
                                display_label, listLayout.get(i), readonly);

                        // Multi-select values get a LinearLayout container that will hold chips;
                        // other types get a TextView paired with an edit icon.
                        if ("multi-select".equals(view_type)) {


                            createTextView(activity, list, l_layout_parent, key, access, view_type,
                                    "", option_name, relate_module, table_name, function, new LinearLayout(activity), 0,
                                    display_label, listLayout.get(i), readonly);
                        } else {
                            createTextView(activity, list, l_layout_parent, key, access, view_type,
                                    "", option_name, relate_module, table_name, function, null, 0,
                                    display_label, listLayout.get(i), readonly);
                        }

                        // getRecordDetails walks the whole list gathered so far, so views made for
                        // earlier fields are formatted again each time a new field is added.
                        getRecordDetails(activity, module_name, list, listData, assigned_user_id, ApprovalJobStatus);

                    } else if (access.equals("owner_read_owner_write")) {
                        // Ids are trimmed before comparing, so surrounding spaces in the stored
                        // assigned user or login id do not hide the row.
                        if (assigned_user_id.trim().equals(loginUserID.trim())) {

                            if (view_type.equals("relate") && "team_id".equals(key)) {
                                key = "team_set_id";
                            }

                            createTextView(activity, list, l_layout_parent, key + "_label", access,
                                    "-1", display_label,
                                    "", "", "", "", null, 0,
                                    display_label, listLayout.get(i), readonly);

                            if ("multi-select".equals(view_type)) {
                                createTextView(activity, list, l_layout_parent, key, access, view_type,
                                        "", option_name, relate_module, table_name, function, new LinearLayout(activity), 0,
                                        display_label, listLayout.get(i), readonly);
                            } else {
                                createTextView(activity, list, l_layout_parent, key, access,
                                        view_type, "", option_name, relate_module,
                                        table_name, function, null, 0, display_label, listLayout.get(i), readonly);
                            }

                            getRecordDetails(activity, module_name, list, listData, assigned_user_id, ApprovalJobStatus);
                        }
                    } else {
                        // Any other access value still shows the field, with the same rows as the
                        // unrestricted branch.
                        if (view_type.equals("relate") && "team_id".equals(key)) {
                            key = "team_set_id";
                        }

                        createTextView(activity, list, l_layout_parent, key + "_label", access, "-1",
                                display_label, "", "", "", "", null, 0,
                                display_label, listLayout.get(i), readonly);

                        if ("multi-select".equals(view_type)) {
                            createTextView(activity, list, l_layout_parent, key, access, view_type,
                                    "", option_name, relate_module, table_name, function, new LinearLayout(activity), 0,
                                    display_label, listLayout.get(i), readonly);
                        } else {
                            createTextView(activity, list, l_layout_parent, key, access, view_type,
                                    "", option_name, relate_module, table_name, function, null, 0,
                                    display_label, listLayout.get(i), readonly);
                        }

                        getRecordDetails(activity, module_name, list, listData, assigned_user_id, ApprovalJobStatus);
                    }

            }
        }
    }

    /**
     * Renders multi-select labels as chips in l_layout_child. When MoreOrLess is false, at most
     * two chips show, followed by a "more" chip that counts the rest. When it is true, every chip
     * shows, followed by a "less" chip. Tapping the toggle rebuilds the group by calling this
     * method again with the state flipped.
     */
    private static void createViewForMultiSelect(Activity activity, String key, String view_type, String relate_module, LinearLayout l_layout_child, List<String> dynamicListText, boolean MoreOrLess) {

        MySharedPreference mySharedPreference = MySharedPreference.getInstance(activity);

        // Null or empty input falls to the final branch, which adds an empty TextView placeholder.
        if (dynamicListText != null && !dynamicListText.isEmpty()) {
            ChipGroup chipGroup = new ChipGroup(activity);
            chipGroup.setClipToOutline(true);
            int dynamicListText_size = dynamicListText.size();

            // The collapsed state caps the loop at two items; for example, five labels render only
            // the first two chips.
            if (MoreOrLess == false) {
                if (dynamicListText_size > 2) {
                    dynamicListText_size = 2;
                }

            }

            // The loop clears the container before the first chip, so each rebuild replaces the
            // earlier chip group instead of adding a second one.
            for (int k = 0; k < dynamicListText_size; k++) {
                if (k == 0) {
                    chipGroup.removeAllViews();
                    l_layout_child.removeAllViews();
                }

                String keyTxt = dynamicListText.get(k);

                // Non-empty labels become outlined chips in the theme color, with a transparent
                // background and 2 dp padding.
                if (keyTxt != null && !keyTxt.isEmpty()) {
                    Chip chip1 = new Chip(activity);
                    Utils.generalizeFont(chip1, activity);
                    int val = 2;
                    val = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val, activity.getResources().getDisplayMetrics());
                    chip1.setPadding(val, val, val, val);
                    chip1.setText(FromHtml.getHtmlBoldUnderLine(keyTxt, false, false));
                    chip1.setChipStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(activity, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                    chip1.setChipStrokeWidth(2f);
                    chip1.setChipBackgroundColorResource(android.R.color.transparent);
                    chip1.setChipStartPadding(2f);
                    chip1.setEllipsize(TextUtils.TruncateAt.END);
                    chip1.setTextSize(14f);

                    chipGroup.addView(chip1);
                } else {
                    // An empty label adds a blank TextView to the container and returns at once,
                    // so neither the chip group nor the toggle chip is added.
                    TextView tv = new TextView(activity);
                    Utils.generalizeFont(tv, activity);
                    tv.setId(View.generateViewId());

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(8, 0, 0, 2);
                    l_layout_child.addView(tv, layoutParams);
                    return;
                }
            }

            // The collapsed toggle shows how many labels are hidden; with five labels, it is
            // formatted with 3.
            if (MoreOrLess == false) {
                int ixval = dynamicListText.size();
                Chip chip2 = new Chip(activity);
                Utils.generalizeFont(chip2, activity);
                // With two or fewer labels nothing is hidden, so the toggle chip is added but
                // stays GONE and has no text.
                if (ixval > 2) {
                    ixval -= 2;

                    chip2.setText(FromHtml.getHtmlBoldUnderLine(activity.getString(R.string.tag_readMore_text, ixval), false, false));
                    chip2.setVisibility(View.VISIBLE);
                } else {
                    chip2.setVisibility(View.GONE);
                }
                chip2.setTextColor(ContextCompat.getColor(activity, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")));
                chip2.setChipStartPadding(2f);
                chip2.setTextSize(14f);
                chip2.setChipBackgroundColorResource(android.R.color.transparent);
                chipGroup.addView(chip2);
                // A toggle whose text ends with the readMore string expands (true); any other text
                // collapses (false). The group is cleared, and the recursive call rebuilds the
                // chips into the same container.
                chip2.setOnClickListener(view -> {

                    String text = chip2.getText().toString();
                    String readMore = activity.getString(R.string.readMore);
                    chipGroup.removeAllViews();
                    createViewForMultiSelect(activity, key, view_type, relate_module, l_layout_child, dynamicListText, text.endsWith(readMore));
                });
            } else {
                // The expanded state shows the read_less chip only when there are more than two
                // labels; tapping it collapses back to two.
                int ixval = dynamicListText.size();
                Chip chip = new Chip(activity);
                Utils.generalizeFont(chip, activity);
                if (ixval > 2) {
                    chip.setVisibility(View.VISIBLE);
                    chip.setText(R.string.read_less);
                } else {
                    chip.setVisibility(View.GONE);
                }

                chip.setTextColor(ContextCompat.getColor(activity, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")));
                chip.setChipStartPadding(2f);
                chip.setTextSize(14f);
                chip.setChipBackgroundColorResource(android.R.color.transparent);
                chipGroup.addView(chip);
                // read_less text does not end with readMore, so tapping this chip passes false and
                // collapses the group.
                chip.setOnClickListener(view -> {

                    String text = chip.getText().toString();
                    String readMore = activity.getString(R.string.readMore);
                    chipGroup.removeAllViews();
                    createViewForMultiSelect(activity, key, view_type, relate_module, l_layout_child, dynamicListText, text.endsWith(readMore));
                });
            }

            // The chip group is added only after all chips and the toggle are in place, with an 8
            // px left margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(8, 0, 0, 2);
            l_layout_child.addView(chipGroup, layoutParams);
        } else {
            // Placeholder for no labels, so the container still holds a view.
            TextView tv = new TextView(activity);
            Utils.generalizeFont(tv, activity);
            tv.setId(View.generateViewId());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(8, 0, 0, 2);
            l_layout_child.addView(tv, layoutParams);
        }
    }

    /**
     * Creates one row for a field, either a label or a value. A value is a TextView with a hidden
     * inline-edit icon, or the supplied ml_layout container for multi-select fields. Every
     * metadata tag that getRecordDetails reads is stored on the view, and the view is added to
     * list for formatting. visibility is passed straight to setVisibility; createForm always
     * passes 0, which is View.VISIBLE.
     */
    @SuppressLint({"SetTextI18n", "RtlHardcoded"})
    private static void createTextView(Activity activity, List<View> list,
                                       LinearLayout l_layout_parent, final String key_text,
                                       String access, String view_type, String set_text,
                                       String dom_name, String relate_module, String table_name,
                                       String function, LinearLayout ml_layout, int visibility,
                                       String display_label, HashMap<String, Object> fieldMap, String readOnly) {


        // layoutParams is used for label rows and gives them 10 dp side margins and a 4 dp top
        // margin. layoutParams1 gives a 5 dp left margin to value rows, icons and containers.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(Utility.convertDpToPixel(10), Utility.convertDpToPixel(4),
                Utility.convertDpToPixel(10), 0);


        layoutParams1.setMargins(Utility.convertDpToPixel(5), 0, 0, 0);


        // The text starts as set_text after an HTML conversion; it is empty for value rows and the
        // display label for label rows.
        TextView textView = new TextView(activity);
        Utils.generalizeFont(textView, activity);

        textView.setId(View.generateViewId());
        String value = FromHtml.getHtmlBoldUnderLine(set_text, false, false).toString();
        textView.setText(value);
        textView.setTextColor(ContextCompat.getColor(activity, R.color.colorGreyishRed));
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Textarea and comment values may use up to five lines; every other row is kept to one
        // ellipsized line.
        if (view_type.equals("textarea") || view_type.equals("comment")) {
            textView.setMaxLines(5);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }

        //------------for inline edit--------------//
        IconicsTextView icon = new IconicsTextView(activity);
        // The edit icon starts hidden and carries the field's type, name and an inline_edit marker
        // for the edit flow.
        icon.setText(R.string.faw_pencil);
        icon.setTextSize(14);
        icon.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        icon.setVisibility(View.GONE);
        icon.setPadding(5, 14, 10, 0);
        ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        icon.setLayoutParams(lparams);
        icon.setTag(R.id.view_type, view_type);
        icon.setTag(R.id.name, key_text);
        icon.setTag(R.id.inline_edit, "inline_edit");
        // Text view and icon point to each other through the tvname tag, and both carry the full
        // field map, so either can reach the other and the field definition.
        textView.setTag(R.id.data_list, fieldMap);
        textView.setTag(R.id.tvname, icon);

        icon.setTag(R.id.tvname, textView);
        icon.setTag(R.id.data_list, fieldMap);
        //------------for inline edit--------------//

        if (ml_layout != null) {
            // For multi-select, the tags go on the container and only the container joins list and
            // the parent. The TextView and icon built above are then not attached to any layout.
            ml_layout.setTag(R.id.view_type, view_type);
            ml_layout.setTag(R.id.name, key_text);
            ml_layout.setTag(R.id.fieldAccess, access);
            ml_layout.setVisibility(visibility);
            ml_layout.setTag(R.id.dom_name, dom_name);
            ml_layout.setTag(R.id.relate_module, relate_module);
            ml_layout.setTag(R.id.table_name, table_name);
            ml_layout.setTag(R.id.function, function);
            list.add(ml_layout);
            l_layout_parent.addView(ml_layout, layoutParams1);

        } else {
            // Label and value TextViews get the full tag set, including display_label and
            // read_only, which getRecordDetails reads back.
            textView.setTag(R.id.view_type, view_type);
            textView.setTag(R.id.name, key_text);
            textView.setVisibility(visibility);
            textView.setTag(R.id.fieldAccess, access);
            textView.setTag(R.id.dom_name, dom_name);
            textView.setTag(R.id.relate_module, relate_module);
            textView.setTag(R.id.table_name, table_name);
            textView.setTag(R.id.function, function);
            textView.setTag(R.id.display_label, display_label);
            textView.setTag(R.id.read_only, readOnly);
            // The icon joins the formatting list right after its text view.
            list.add(textView);
            list.add(icon);

        }

        // Label rows go straight into the parent; value TextViews are placed in a horizontal row
        // beside their icon.
        if (view_type.equals("-1")) {
            l_layout_parent.addView(textView, layoutParams);
        } else if (ml_layout == null) {
            LinearLayout l_layout_child = new LinearLayout(activity);
            l_layout_child.setOrientation(LinearLayout.HORIZONTAL);

            // Red is only a starting color; getRecordDetails sets the final color for most value
            // types.
            textView.setTextColor(Color.RED);
            l_layout_child.addView(textView, layoutParams1);
            l_layout_child.addView(icon, layoutParams1);
            l_layout_parent.addView(l_layout_child, layoutParams1);

        }

    }


}
