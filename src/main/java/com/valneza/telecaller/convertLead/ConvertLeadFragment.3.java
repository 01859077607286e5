package com.valneza.telecaller.convertLead;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.valneza.telecaller.Actions.EmailComposeActivity;
import com.valneza.telecaller.R;
import com.valneza.telecaller.adapter.AttachmentListAdapter;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.userList.UserViewModel;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.google.android.material.textfield.TextInputLayout;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertLeadFragment extends Fragment {

    private CheckBox checkBox_main;
    private HashMap<String, String> spinner_list;
    private HashMap<String, Double> map;
    private ArrayList<HashMap<String, Object>> arrayListRecords;
    private List<View> allViews;
    private String Module_key;
    private MySharedPreference myPreference;
    private String RecordAssignedUserID, isAdmin;
    private final HashMap<String, String> SpinnerFieldAndValues;
    private String parent_module;
    private DBDynamicForm db;
    private ArrayList<String> mTeamCollection;
    private UserViewModel userViewModel;
    private final static SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private final Handler handler;
    private ArrayList<HashMap<String, String>> ArrayMapNoteAttachment;
    private ListView lvAttach;

    /**
     * Fills every generated field view from the record maps, then applies field access rules for
     * non-admin users and hands the data back to the activity. If the list is empty, only the
     * access step and the hand-back run.
     */
    public void setRecordDetails(final ArrayList<HashMap<String, Object>> arrayListRecords) {

        // The progress dialog is dismissed again one second later, in case the synchronous dismiss
        // at the end runs before the dialog has been shown.
        handler.postDelayed(() -> AlertDialogCustom.dismissDialog(getActivity()), 1000);

        int list_data = arrayListRecords.size();

        if (list_data > 0) {
            if (!"Opportunity".equals(Module_key)) {
                // Use the first record that carries the module's id key to create or select the related record
                records:
                for (int i = 0; i < list_data; i++) {
                    HashMap<String, Object> recordDetails = arrayListRecords.get(i);
                    String id = "";
                    for (Map.Entry<String, Object> recordDetail : recordDetails.entrySet()) {
                        // The key is lower-cased for the lookup. Because the match above ignores
                        // case, a record whose key differs in case is matched, but the containsKey
                        // lookup then finds nothing and the id stays empty.
                        String moduleKey = (Module_key + "_id").toLowerCase();
                        if ((recordDetail.getKey()).equalsIgnoreCase(moduleKey)) {
                            if (recordDetails.containsKey(moduleKey)) {
                                id = String.valueOf(recordDetails.get(moduleKey));
                            }

                            if (!id.isEmpty()) {
                                String account_name = "";
                                // Inside this branch the id is never empty, so the main checkbox
                                // is always cleared here and then disabled. This stops the user
                                // from switching to creating a new record when one is already
                                // linked.
                                checkBox_main.setChecked(id.isEmpty());
                                if (!id.isEmpty()) {
                                    checkBox_main.setEnabled(false);
                                    // The display name is read from "<module>_id_name", the key
                                    // that sits next to the id.
                                    moduleKey = moduleKey + "_name";
                                    if (recordDetails.containsKey(moduleKey)) {
                                        account_name = String.valueOf(recordDetails.get(moduleKey));
                                    }
                                }
                                CreateOrSelect(account_name, id);
                            } else {
                                CreateOrSelect("", "");
                            }
                            break records;
                        }
                    }
                }
            }
            // Every record is applied to every view in order, so a value from a later record
            // overwrites the same field set by an earlier one.
            for (int i = 0; i < list_data; i++) {
                final HashMap<String, Object> recordDetails = arrayListRecords.get(i);
                for (View av : allViews) {
                    String clsName = Utils.getClassName(av.getClass());
                    if (clsName.equalsIgnoreCase("EditText")) {
                        EditText et = (EditText) av;
                        // Each generated view must carry mapping and name tags. A missing tag
                        // throws here, because toString is called on it.
                        String mapping = et.getTag(R.id.mapping).toString();
                        String fieldName = et.getTag(R.id.name).toString();
                        String DisplayString = GetDataBasedOnKey(mapping, recordDetails);
                        // A "name" field mapped to an id key shows the related record's name from
                        // "<mapping>_name", not the raw id.
                        if (fieldName.equals("name") && mapping.endsWith("_id")) {
                            mapping += "_name";
                            DisplayString = GetDataBasedOnKey(mapping, recordDetails);
                        }
                        // The values "false" and "-1" mean there is no value, so they are shown as
                        // blank.
                        DisplayString = DisplayString.equals("false") || DisplayString.equals("-1") ? "" : DisplayString;
                        if (!mapping.isEmpty()) {
                            et.setText(FromHtml.getHtmlBoldUnderLine(DisplayString, false, false));
                        }
                    } else if (clsName.equalsIgnoreCase("Button")) {
                        Button btn = (Button) av;
                        final String mapping = btn.getTag(R.id.mapping).toString();
                        // The button's mapped value is read as a JSON array of attachments. Each
                        // entry has optional filename, fileId and fileSize, and a missing key
                        // becomes an empty string.
                        String attachmentList = GetDataBasedOnKey(mapping, recordDetails);
                        if (!attachmentList.isEmpty()) {

                            if (!mapping.isEmpty()) {
                                // The list is rebuilt on every pass. Attachments from an earlier
                                // record are replaced, not merged.
                                ArrayMapNoteAttachment = new ArrayList<>();
                                try {
                                    JSONArray temp = new JSONArray(attachmentList);
                                    for (int j = 0; j < temp.length(); j++) {
                                        HashMap<String, String> mapBean = new HashMap<>();
                                        JSONObject tempObj = temp.getJSONObject(j);
                                        String filename = tempObj.has("filename") ? tempObj.getString("filename") : "";
                                        String fileId = tempObj.has("fileId") ? tempObj.getString("fileId") : "";
                                        String fileSize = tempObj.has("fileSize") ? tempObj.getString("fileSize") : "";
                                        mapBean.put("filename", filename);
                                        mapBean.put("fileId", fileId);
                                        mapBean.put("fileSize", fileSize);
                                        mapBean.put("from", "noteEdit");
                                        mapBean.put("base64_string", "");
                                        ArrayMapNoteAttachment.add(mapBean);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (ArrayMapNoteAttachment.size() > 0) {
                                    AttachmentListAdapter attachmentListAdapter = new AttachmentListAdapter(getActivity(), ArrayMapNoteAttachment, "", lvAttach);
                                    lvAttach.setAdapter(attachmentListAdapter);
                                    lvAttach.setVisibility(View.VISIBLE);
                                    // The list's height is sized to all of its rows, so it shows
                                    // in full inside the scrolling form.
                                    EmailComposeActivity.setListViewHeightBasedOnChildren(lvAttach);
                                    attachmentListAdapter.notifyDataSetChanged();
                                }

                                if (map != null && map.size() > 0) {
                                    showError(map);
                                }
                            }

                        }
                    } else if (clsName.equalsIgnoreCase("TextView")) {
                        TextView tv = (TextView) av;
                        String fieldName = tv.getTag(R.id.name).toString();
                        // Label TextViews are skipped so that only value views get record data.
                        if (!fieldName.endsWith("_label")) {
                            String type = tv.getTag(R.id.view_type).toString();
                            String mapping = tv.getTag(R.id.mapping).toString();
                            String DisplayString = GetDataBasedOnKey(mapping, recordDetails);


                            if (fieldName.equals("name") && mapping.endsWith("_id")) {
                                mapping += "_name";
                                DisplayString = GetDataBasedOnKey(mapping, recordDetails);
                            }

                            DisplayString = DisplayString.equals("false") || DisplayString.equals("-1") ? "" : DisplayString;

                            // Multi-select TextViews are filled elsewhere, so they are left
                            // untouched here.
                            if (!type.equals("multi-select") && !mapping.isEmpty()) {
                                tv.setText(FromHtml.getHtmlBoldUnderLine(DisplayString, false, false));
                            }
                        }
                    } else if (clsName.equalsIgnoreCase("CheckBox")) {
                        CheckBox cb = (CheckBox) av;
                        String mapping = cb.getTag(R.id.mapping).toString();
                        String type = cb.getTag(R.id.view_type).toString();
                        // The multi-value and comment types use a CheckBox for layout only, so a
                        // record value must not toggle them.
                        if (!type.equals("multi-email") && !type.equals("multi-address") && !type.equals("multi-phone")
                                && !type.equals("comment")) {
                            if (!mapping.isEmpty()) {
                                String DisplayString = GetDataBasedOnKey(mapping, recordDetails);
                                // Only the string "1" counts as checked. Any other value,
                                // including "true", leaves the box cleared.
                                cb.setChecked(DisplayString.equals("1"));
                            }
                        }
                    } else if (clsName.equalsIgnoreCase("TextInputLayout")) {
                        TextInputLayout til = (TextInputLayout) av;
                        final String mapping = til.getTag(R.id.mapping).toString();
                        String type = til.getTag(R.id.view_type).toString();
                        String fieldName = til.getTag(R.id.name).toString();
                        switch (type) {
                            case "relate":
                            case "flex-relate":
                                String parentId, parentName, parentTypeId;
                                EditText view;
                                if (type.equals("flex-relate")) {
                                    view = (EditText) Utils.Flex_Field_edt_return(til, "Record");
                                } else {
                                    view = til.getEditText();
                                }
                                if (!mapping.isEmpty()) {
                                    // A mapping that contains "parent" reads the fixed
                                    // parent_module, parent_type and parent_id keys instead of
                                    // keys built from the mapping.
                                    if (mapping.contains("parent")) {
                                        parentTypeId = GetDataBasedOnKey("parent_module", recordDetails);
                                        parentName = GetDataBasedOnKey("parent_type", recordDetails);
                                        parentId = GetDataBasedOnKey("parent_id", recordDetails);
                                    } else {
                                        String mappingName = mapping + "_name";
                                        parentId = "";
                                        parentName = "";
                                        parentTypeId = "";
                                        if (recordDetails.containsKey(mapping)) {
                                            parentId = String.valueOf(recordDetails.get(mapping));
                                        }

                                        if (recordDetails.containsKey(mappingName)) {
                                            parentName = String.valueOf(recordDetails.get(mappingName));
                                        }
                                    }
                                    parent_module = parent_module == null ? "" : parent_module;

                                    // The assigned user is shown by full name, looked up from the
                                    // id, and the id is kept in the record_id tag for saving.
                                    if (fieldName.equals("assigned_user_id")) {
                                        String parentAssignedId = recordDetails.containsKey(mapping) ? String.valueOf(recordDetails.get(mapping)) : "";
                                        if (view != null) {
                                            view.setText(FromHtml.getHtmlBoldUnderLine(userViewModel.getUserFullName(parentAssignedId), false, false));
                                        }
                                        view.setTag(R.id.record_id, parentAssignedId);
                                    } else if (!parentId.isEmpty() && !parentName.isEmpty()) {
                                        view.setText(FromHtml.getHtmlBoldUnderLine(parentName, false, false));
                                        view.setTag(R.id.record_id, parentId);
                                        til.setTag(R.id.record_id, parentId);
                                        if (type.equals("flex-relate")) {
                                            Utils.SetValue_Flex_Field(getActivity(), til, parentName, parentTypeId, parentId);
                                        } else {
                                            view.setTag(R.id.record_id, parentId);
                                        }
                                    } else if (fieldName.equals("account_id")) {
                                        if (!Module_key.equals("Account")) {
                                            view.setText(FromHtml.getHtmlBoldUnderLine(parentName, false, false));
                                            view.setTag(R.id.record_id, "");
                                        }
                                    }
                                }
                                break;

                            case "multi-select":
                                String dom_name = Objects.requireNonNull(til.getEditText()).getTag(R.id.dom_name).toString();
                                String function_name = Objects.requireNonNull(til.getEditText()).getTag(R.id.function).toString();
                                if (!mapping.isEmpty()) {
                                    String dom_key = GetDataBasedOnKey(mapping, recordDetails);
                                    til.getEditText().setText((Utils.GetMultiSelectValueBasedOnKey(getActivity(), dom_name, dom_key, function_name)));
                                }
                                break;
                            case "select":
                                if (!mapping.isEmpty()) {
                                    dom_name = til.getTag(R.id.dom_name).toString();
                                    String spinner_lists = GetDataBasedOnKey(mapping, recordDetails);
                                    // Dropdown options are loaded only for a real dom name.
                                    // Otherwise the options from the previous select field are
                                    // used again.
                                    if (!dom_name.isEmpty() && db != null && !dom_name.equals("undefined")) {
                                        spinner_list = db.getDomListValueKey(dom_name);
                                    }
                                    if (spinner_list != null) {
                                        // The stored key is matched against the option keys. The
                                        // label is shown, and the key is kept in
                                        // SpinnerFieldAndValues for submission. An unknown key
                                        // leaves the field blank.
                                        label:
                                        for (Map.Entry<String, String> entry : spinner_list.entrySet()) {
                                            if (spinner_lists.equals(entry.getKey())) {
                                                selectSpinnerValue(til.getEditText(), entry.getValue());
                                                SpinnerFieldAndValues.put(fieldName, entry.getKey());
                                                break label;
                                            }
                                        }
                                    }
                                }
                                break;
                            default:
                                if (!mapping.isEmpty()) {
                                    String DisplayString = GetDataBasedOnKey(mapping, recordDetails);
                                    if (type.equals("currency")) {
                                        // For currency fields, the value is read by field name,
                                        // not by mapping. Numbers are reformatted, and any other
                                        // text is shown as it is.
                                        String currencyString = GetDataBasedOnKey(fieldName, recordDetails);
                                        if (!currencyString.equals("")) {
                                            if (Utils.isNumeric(currencyString)) {
                                                double currencyDouble = Double.parseDouble(currencyString);
                                                Objects.requireNonNull(til.getEditText()).setText(FromHtml.getHtmlBoldUnderLine(Utils.StringConversion(currencyDouble), false, false));
                                            } else {
                                                Objects.requireNonNull(til.getEditText()).setText(FromHtml.getHtmlBoldUnderLine(currencyString, false, false));
                                            }
                                        }
                                    } else {
                                        if (fieldName.equals("name") && mapping.endsWith("_id")) {
                                            DisplayString = GetDataBasedOnKey(mapping + "_name", recordDetails);
                                        }
                                        Objects.requireNonNull(til.getEditText()).setText(FromHtml.getHtmlBoldUnderLine(DisplayString, false, false));
                                    }
                                }
                                break;
                        }
                    } else if (clsName.equalsIgnoreCase("LinearLayout")) {
                        LinearLayout ln = (LinearLayout) av;
                        String fieldName = ln.getTag(R.id.name).toString();
                        String type = ln.getTag(R.id.view_type).toString();
                        String mapping = ln.getTag(R.id.mapping).toString();
                        if (!mapping.isEmpty()) {
                            switch (type) {
                                case "date":
                                    // Date and time layouts hold their TextInputLayout children in
                                    // a fixed order: date first, then time.
                                    TextInputLayout mytil = (TextInputLayout) ln.getChildAt(0);
                                    String dateDisplay = GetDataBasedOnKey(mapping, recordDetails);
                                    dateDisplay = dateDisplay.equals("false") || dateDisplay.equals("-1") ? "" : dateDisplay;
                                    mytil.getEditText().setText(Utility.getDate(getActivity(), dateDisplay, "yyyy-MM-dd", "CRM_DATE_FORMAT"));
                                    break;

                                case "datetime":
                                    String date_time_values = GetDataBasedOnKey(mapping, recordDetails);
                                    TextInputLayout tilDate = (TextInputLayout) ln.getChildAt(0);
                                    TextInputLayout tilTime = (TextInputLayout) ln.getChildAt(1);
                                    date_time_values = date_time_values.equals("false") || date_time_values.equals("-1") ? "" : date_time_values;
                                    try {
                                        SimpleDateFormat date_format = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH);
                                        SimpleDateFormat time_format = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"), Locale.ENGLISH);
                                        SimpleDateFormat date_time_format = new SimpleDateFormat(myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT"), Locale.ENGLISH);

                                        // Datetimes arrive as "yyyy-MM-dd HH:mm:ss" in UTC. A
                                        // blank value throws ParseException, so both fields stay
                                        // empty.
                                        Date sourceDate = sourceFormat.parse(date_time_values);
                                        final Calendar myCalendar = Calendar.getInstance();
                                        if (sourceDate != null) {
                                            myCalendar.setTime(sourceDate);
                                        }

                                        // The UTC time is converted to the login timezone and the
                                        // user's format, then parsed back. The date and time
                                        // fields can then be formatted separately from one
                                        // calendar.
                                        String new_date_time_string = Utility.getDateTime(getActivity(), sourceFormat.format(myCalendar.getTime()), "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
                                        Date new_date = date_time_format.parse(new_date_time_string);
                                        if (new_date != null) {
                                            myCalendar.setTime(new_date);
                                        }

                                        date_time_values = date_format.format(myCalendar.getTime());
                                        String time_vales = time_format.format(myCalendar.getTime());

                                        Objects.requireNonNull(tilDate.getEditText()).setText(date_time_values);
                                        Objects.requireNonNull(tilTime.getEditText()).setText(time_vales);

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case "time":
                                    mytil = (TextInputLayout) ln.getChildAt(0);
                                    // Time is read by field name, not by mapping, and converted
                                    // from UTC to the login timezone.
                                    String time_act = GetDataBasedOnKey(fieldName, recordDetails);
                                    time_act = time_act.equals("false") || time_act.equals("-1") ? "" : time_act;
                                    mytil.getEditText().setText(Utility.getTimeWithTimeZone(getActivity(), time_act, "HH:mm:ss", "CRM_TIME_FORMAT", "UTC", "LOGIN_TIMEZONE"));
                                    break;

                                case "relate": {
                                    // The team input sits at the second child of the layout's
                                    // first child. A different layout throws a ClassCastException
                                    // here.
                                    final TextInputLayout teamTil = (TextInputLayout) ((LinearLayout) ln.getChildAt(0)).getChildAt(1);
                                    String tag = teamTil.getEditText().getTag(R.id.name).toString();
                                    String team_set_id = (GetDataBasedOnKey("team_set_id", recordDetails));
                                    team_set_id = team_set_id == null ? "" : team_set_id;

                                    if (!team_set_id.isEmpty()) {
                                        // Teams from an earlier pass are cleared before this
                                        // record's team set is applied, so teams from two records
                                        // do not pile up.
                                        ClearPreviousSetTeam();
                                        // multi teams logic for the input main field
                                        if (tag.startsWith("team_set_id")) {
                                            String dom_name_value = GetDataBasedOnKey("team_set_id", recordDetails);
                                            if (!dom_name_value.equals("") && !dom_name_value.isEmpty()) {
                                                // When the team set holds a comma, the primary team
                                                // is cut out by position: it skips the first two
                                                // characters and drops the one just before the first
                                                // comma. For a comma at index 10, the primary value
                                                // is characters 2 through 8.
                                                if (dom_name_value.contains(",")) {
                                                    int start_pos = 2;
                                                    int end_pos = dom_name_value.indexOf(",") - 1;
                                                    String primary_value = dom_name_value.substring(start_pos, end_pos);
                                                    // Everything after the first comma is kept, and a
                                                    // "[" is put back in front of it so that createTeams
                                                    // gets a list that starts the same way as the
                                                    // original.
                                                    String temp_team_id = dom_name_value.substring(dom_name_value.indexOf(",") + 1);
                                                    teamTil.getEditText().setText(getTeamName(primary_value));
                                                    teamTil.getEditText().setTag(R.id.record_id, primary_value);
                                                    teamTil.getEditText().setTag(R.id.primary, true);
                                                    String fieldAccess = teamTil.getTag(R.id.fieldAccess).toString();

                                                    // The primary team goes in at index 0 so that it
                                                    // stays first in the collection, ahead of any teams
                                                    // added later.
                                                    mTeamCollection.add(0, primary_value);
                                                    if (!temp_team_id.isEmpty()) {
                                                        // The remaining teams are added 500 ms later. By
                                                        // then the primary team's text, record id and
                                                        // primary flag are already set on the main field,
                                                        // and it is first in mTeamCollection.
                                                        handler.postDelayed(() ->
                                                                        createTeams(teamTil.getEditText(), fieldAccess, ("[" + temp_team_id),
                                                                                teamTil.getEditText().getTag(R.id.display_label).toString(),
                                                                                teamTil.getEditText().getTag(R.id.relate).toString())
                                                                , 500);
                                                    }
                                                } else {
                                                    teamTil.getEditText().setText(Utils.GetTeamName(getActivity(), dom_name_value));
                                                    teamTil.getEditText().setTag(R.id.record_id, dom_name_value);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                }
                                case "multi-select":
                                    String dom_name = ln.getTag(R.id.dom_name).toString();
                                    String function_name = ln.getTag(R.id.function).toString();
                                    String dom_key = GetDataBasedOnKey(mapping, recordDetails);
                                    // The raw multi-select keys are kept on the layout for saving,
                                    // and the labels are rendered for display.
                                    ln.setTag(R.id.record_id, dom_key);
                                    StringBuilder values_list = Utils.GetMultiSelectValueBasedOnKey(getActivity(), dom_name, dom_key, function_name);
                                    DisplayMultiSelectField(ln, values_list.toString(), false);
                                    break;
                                case "text-relationship":
                                    // The children are a checkbox, a name field and an id field,
                                    // in that order. The checkbox is ticked when a related name
                                    // exists.
                                    CheckBox cb = (CheckBox) ln.getChildAt(0);
                                    TextInputLayout mytil_parent_id = (TextInputLayout) ln.getChildAt(2);
                                    TextInputLayout mytil_parent_name = (TextInputLayout) ln.getChildAt(1);
                                    String mappingParentId = mapping;
                                    mapping += "_name";
                                    String parentId = "";
                                    String parentName = "";
                                    parentId = GetDataBasedOnKey(mappingParentId, recordDetails);
                                    parentName = GetDataBasedOnKey(mapping, recordDetails);

                                    if (parentName.isEmpty()) {
                                        cb.setChecked(false);
                                        mytil_parent_name.getEditText().setText(FromHtml.getHtmlBoldUnderLine(parentName, false, false));
                                    } else {
                                        cb.setChecked(true);
                                        mytil_parent_id.getEditText().setText(FromHtml.getHtmlBoldUnderLine(parentName, false, false));
                                        mytil_parent_id.getEditText().setTag(R.id.record_id, parentId);
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }

        // Access limits are applied only for non-admin users, and only after the values are
        // filled, so that the restrictions act on the loaded data.
        if (!isAdmin.equals("1")) {
            FieldsAccessibility(arrayListRecords);
        }

        AlertDialogCustom.dismissDialog(getActivity());

        Return_data_activity();
    }


    /**
     * Uses the assigned user of the first record that has one. Every view that carries a
     * fieldAccess tag is then restricted against that user. If no record has an assigned user, the
     * ID from an earlier call is used, and if there is none, nothing is restricted.
     */
    public void FieldsAccessibility(ArrayList<HashMap<String, Object>> arrayListRecords) {
        for (int i = 0; i < arrayListRecords.size(); i++) {
            HashMap<String, Object> recordDetails = arrayListRecords.get(i);
            if (recordDetails.containsKey("assigned_user_id")) {
                // containsKey was already checked, so the fallback to an empty string is never
                // taken. A null value stored under the key would throw here.
                RecordAssignedUserID = recordDetails.containsKey("assigned_user_id") ? recordDetails.get("assigned_user_id").toString() : "";
                break;
            }
        }

        if (RecordAssignedUserID != null && !RecordAssignedUserID.equals("")) {
            for (View av : allViews) {
                String clsName = Utils.getClassName(av.getClass());
                if (clsName.equalsIgnoreCase("EditText")) {
                    EditText et = (EditText) av;
                    if (et.getTag(R.id.fieldAccess) != null) {
                        String fieldAccess = et.getTag(R.id.fieldAccess).toString();
                        RestrictFieldsAccess(et, RecordAssignedUserID, fieldAccess);
                    }

                } else if (clsName.equalsIgnoreCase("TextView")) {
                    TextView tv = (TextView) av;
                    String fieldName = tv.getTag(R.id.name).toString();
                    if (tv.getTag(R.id.fieldAccess) != null) {
                        String fieldAccess = tv.getTag(R.id.fieldAccess).toString();
                        RestrictFieldsAccess(tv, RecordAssignedUserID, fieldAccess);
                    }

                } else if (clsName.equalsIgnoreCase("CheckBox")) {
                    CheckBox cb = (CheckBox) av;
                    if (cb.getTag(R.id.fieldAccess) != null) {
                        String fieldAccess = cb.getTag(R.id.fieldAccess).toString();
                        RestrictFieldsAccess(cb, RecordAssignedUserID, fieldAccess);
                    }

                } else if (clsName.equalsIgnoreCase("TextInputLayout")) {
                    TextInputLayout til = (TextInputLayout) av;
                    if (til.getTag(R.id.fieldAccess) != null) {
                        String fieldAccess = til.getTag(R.id.fieldAccess).toString();
                        RestrictFieldsAccess(til, RecordAssignedUserID, fieldAccess);
                    }

                } else if (clsName.equalsIgnoreCase("LinearLayout")) {
                    LinearLayout ln = (LinearLayout) av;
                    if (ln.getTag(R.id.fieldAccess) != null) {
                        String fieldAccess = ln.getTag(R.id.fieldAccess).toString();
                        RestrictFieldsAccess(ln, RecordAssignedUserID, fieldAccess);
                    }
                }
            }
        }
    }
}
