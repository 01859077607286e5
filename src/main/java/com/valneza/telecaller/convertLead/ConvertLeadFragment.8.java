package com.valneza.telecaller.convertLead;

import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.valneza.telecaller.R;
import com.valneza.telecaller.custom.CustomValidation;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.google.android.material.textfield.TextInputLayout;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONArray;
import org.json.JSONException;

public class ConvertLeadFragment extends Fragment {
    private ArrayList<HashMap<String, String>> ArrayMapNoteAttachment;
    private String start_date;
    private String due_date;
    private String Module_key;
    private MySharedPreference myPreference;
    private CheckBox checkBox_main;
    private LinearLayout linear_create;
    private LinearLayout.LayoutParams params;
    private DBDynamicForm db;
    private GetSaveData getsaveDataInterface;
    private final List<View> allViews_header;
    private List<View> allViews;

    /**
     * Adds a label for a field, named after the id without "_label", and marks it with " *" when
     * the convert-lead form settings say the field is required.
     */
    public void createTextView(String set_invisible_id, String set_text, String mapping, String fieldAccess) {
        TextView text = new TextView(getActivity());
        Utils.generalizeFont(text, getActivity());
        text.setId(View.generateViewId());
        String field_name = set_invisible_id.replace("_label", "");
        text.setTag(R.id.view_type, "0");
        if (db.getQueryResult(Module_key + "convert_lead", "required", field_name).equals("1")) {
            text.setText(FromHtml.getHtmlBoldUnderLine(set_text, false, false) + " *");
        } else {
            text.setText(FromHtml.getHtmlBoldUnderLine(set_text, false, false));
        }
        text.setPadding(10, 0, 0, 0);
        text.setTextSize(12f);
        text.setTag(R.id.name, set_invisible_id);
        text.setTag(R.id.display_label, set_text);
        text.setTag(R.id.fieldAccess, fieldAccess);
        text.setTag(R.id.mapping, mapping);
        allViews.add(text);
        linear_create.addView(text, params);
    }

    // Collects the values of the form's views into a map for saving and reports the validation result
    public Map<String, Object> Get_Save_Data(String module_key, List<View> allEditTextViewlist, List<View> header_check_list, String required) {
        Map<String, Object> map = new LinkedHashMap<>();
        String module_name = module_key;
        if (getActivity() != null) {
            boolean perform_save_job = false;
            if (header_check_list.size() > 0) {
                for (View view : header_check_list) {
                    String className = Utils.getClassName(view.getClass());
                    if (className.equalsIgnoreCase("CheckBox")) {
                        CheckBox ck = (CheckBox) view;
                        String tag_name = ck.getTag(R.id.name).toString();
                        if (tag_name.endsWith("_create")) {
                            // The last "_create" checkbox seen is kept, and the form block below
                            // reads its checked state; it must be assigned before that block runs
                            // or the later isChecked call has no box to read.
                            checkBox_main = ck;
                            String value = "off";
                            if (ck.isChecked()) {
                                value = "on";
                            } else {
                                // An unchecked "_create" box means an existing record is picked
                                // instead, so only the relate fields that follow are read and the
                                // full form below is skipped.
                                perform_save_job = true;
                            }
                            String tag_name_new = "";
                            if (tag_name.contains("_")) {
                                String[] split = tag_name.split("_");
                                // Turns "<a>_<b>" into "<b>_<a>" using only the first two parts,
                                // so a tag such as "account_create" becomes "create_account"; a
                                // tag with more underscores loses every part after the second. A
                                // tag with no underscore leaves the key empty, so the flag is
                                // stored under "".
                                tag_name_new = split[1] + "_" + split[0];
                            }
                            map.put(tag_name_new.toLowerCase(), value);
                        } else {
                            map.put(module_name + "_copy_" + tag_name, ck.isChecked() ? "1" : "0");
                        }
                    } else if (perform_save_job && className.equalsIgnoreCase("TextInputLayout")) {
                        TextInputLayout layout = (TextInputLayout) view;
                        boolean check_data = false;
                        if (Objects.requireNonNull(layout.getEditText()).getTag(R.id.view_type).toString().equals("relate")) {
                            String module_name1 = layout.getEditText().getTag(R.id.relate_module).toString();
                            String text = layout.getEditText().getText().toString();
                            String record_id = layout.getEditText().getTag(R.id.record_id).toString();
                            if (layout.getVisibility() == View.VISIBLE) {
                                map.put("search_" + module_name1.toLowerCase() + "_name", text);
                                map.put("search_" + module_name1.toLowerCase(), record_id);
                                // A required relate counts as empty when the record id is null,
                                // the literal text "null" or blank, since the tag holds a string
                                // copy of the stored id.
                                if (layout.getVisibility() == View.VISIBLE && required.equals("1") && (record_id == null || record_id.equals("null") || record_id.isEmpty())) {
                                    layout.getEditText().setError(getString(R.string.err_required));
                                    check_data = true;
                                }
                                if (record_id != null && !record_id.isEmpty() && !record_id.equals("null")) {
                                    layout.getEditText().setError(null);
                                }
                                // Validation is reported once per visible relate field rather than
                                // once at the end, so each call can overwrite the one before it.
                                getsaveDataInterface.CheckValidation(check_data, module_key);
                            }
                        }
                    }
                }
            }
            // The full form is gathered only when no "_create" box was left unchecked, the create
            // section is visible and the main checkbox is ticked; otherwise the map keeps only the
            // header entries.
            if (!perform_save_job && allEditTextViewlist.size() > 0) {
                if (linear_create.getVisibility() == View.VISIBLE && checkBox_main.isChecked()) {
                    // From here on, field keys carry the module as a prefix, for example
                    // "Contacts_" + "first_name" gives "Contacts_first_name".
                    module_name = module_name + "_";
                    Map<String, Object> relatedModules = new HashMap<>();
                    Map<String, Boolean> Check_validation = new HashMap<>();
                    boolean check_data;
                    String team_Set = "";
                    for (View view : allEditTextViewlist) {
                        String className = Utils.getClassName(view.getClass());
                        if (className.equalsIgnoreCase("EditText")) {
                            EditText edt = (EditText) view;
                            String tag_name = edt.getTag(R.id.name).toString();
                            String tag_type = edt.getTag(R.id.view_type).toString();
                            String message = edt.getText().toString();
                            String get_string = String.valueOf(FromHtml.getHtmlBoldUnderLine(message, false, false));
                            if (edt.getVisibility() == View.VISIBLE) {
                                if (required.equals("1")) {
                                    boolean check_val = CustomValidation.Companion.validationView(getActivity(), edt, tag_type, tag_name, module_key, module_key + "convert_lead");
                                    Check_validation.put(tag_name, check_val);
                                }
                                // The account name is validated but never added, so it is not sent
                                // under the prefixed key.
                                if (!tag_name.equals("account_name")) map.put(module_name + tag_name, get_string);
                            }
                        } else if (className.equalsIgnoreCase("TextView")) {
                            TextView tv;
                            tv = (TextView) view;
                            String tag_name = tv.getTag(R.id.name).toString();
                            String tag_type = tv.getTag(R.id.view_type).toString();
                            // Label views and multi-select views are skipped here; multi-select
                            // values are taken from their LinearLayout instead.
                            if (!tag_name.endsWith("_label") && !tag_type.equals("multi-select")) {
                                String message = tv.getText().toString();
                                String get_string = String.valueOf(FromHtml.getHtmlBoldUnderLine(message, false, false));
                                map.put(module_name + tag_name, get_string);
                            }
                        } else if (className.equalsIgnoreCase("CheckBox")) {
                            CheckBox ck = (CheckBox) view;
                            String tag_name = ck.getTag(R.id.name).toString();
                            String tag_type = ck.getTag(R.id.view_type).toString();
                            String key = module_name + tag_name;
                            // Copy flags for multi-email, multi-phone, multi-address and comment
                            // fields use an unprefixed "<module>_copy_" key, and comment fields
                            // get a trailing "s", for example "Contacts_copy_comments".
                            if (tag_type.equals("multi-email") || tag_type.equals("multi-phone") || tag_type.equals("multi-address")) {
                                key = module_key + "_copy_" + tag_name;
                            } else if (tag_type.equals("comment")) {
                                key = module_key + "_copy_" + tag_name + "s";
                            }
                            map.put(key, ck.isChecked() ? "1" : "0");
                            if (ck.getVisibility() == View.VISIBLE && required.equals("1")) {
                                boolean check_val = CustomValidation.Companion.validationView(getActivity(), ck, tag_type, key, module_key, module_key + "convert_lead");
                                Check_validation.put(key, check_val);
                            }
                        } else if (className.equalsIgnoreCase("TextInputLayout")) {
                            TextInputLayout edt;
                            edt = (TextInputLayout) view;
                            String tag_type = edt.getTag(R.id.view_type).toString();
                            String tag_name = edt.getTag(R.id.name).toString();
                            String message = "";
                            switch (tag_type) {
                                case "select":
                                    EditText edt1 = edt.getEditText();
                                    String domkey = edt.getTag(R.id.dom_name).toString();
                                    String dom_value = edt1.getText().toString();
                                    if (edt.getVisibility() == View.VISIBLE) {
                                        // The shown display text is mapped back to its dropdown
                                        // key before saving, so the stored value is the option key
                                        // and not the label.
                                        dom_value = Utils.GetkeyBasedOnDomValueWithOption(getActivity(), domkey, dom_value);
                                        map.put(module_name + tag_name, dom_value);
                                        if (edt.isEnabled() && required.equals("1")) {
                                            check_data = CustomValidation.Companion.validationView(getActivity(), edt.getEditText(), tag_type, tag_name, module_key, module_key + "convert_lead");
                                            Check_validation.put(tag_name, check_data);
                                        }
                                    } else {
                                        // A hidden dropdown is sent as an empty value under its
                                        // plain name, without the module prefix.
                                        map.put(tag_name, "");
                                    }
                                    break;
                                case "flex-relate":
                                case "relate":
                                    String relate_check = edt.getTag(R.id.relate).toString();
                                    String value = edt.getTag(R.id.record_id).toString();
                                    String module_name1 = edt.getTag(R.id.relate_module).toString();
                                    EditText edt2;
                                    if (tag_type.equals("flex-relate")) {
                                        LinkedHashMap<String, String> flex_relate = new LinkedHashMap<>();
                                        EditText flex_edt_text = (EditText) Utils.Flex_Field_edt_return(edt, "Record");
                                        // The flex relate entry is added only when both the target
                                        // module and the record id are non-empty, and every flex
                                        // field writes to the same "flex_relate" key, so the last
                                        // one wins.
                                        if (value != null && module_name1 != null && !value.equals("") && !module_name1.isEmpty()) {
                                            flex_relate.put("moduleName", module_name1);
                                            flex_relate.put("moduleId", value);
                                            map.put("flex_relate", flex_relate);
                                        }
                                        edt2 = flex_edt_text;
                                    } else {
                                        edt2 = edt.getEditText();
                                        String table_name = edt.getEditText().getTag(R.id.table_name).toString();
                                        // A relate marked "default" is stored directly by its
                                        // name; any other relate with an id goes into the shared
                                        // related_modules map, and the first entry for a name is
                                        // kept.
                                        if (!relate_check.isEmpty() && relate_check.equals("default")) {
                                            map.put(tag_name, value);
                                        } else if (!value.isEmpty()) {
                                            LinkedHashMap<String, String> relate_map = new LinkedHashMap<>();
                                            relate_map.put("id", value);
                                            relate_map.put("module_name", module_name1);
                                            relate_map.put("table_name", table_name);
                                            relate_map.put("current_module", module_key);
                                            if (!relatedModules.containsKey(tag_name)) {
                                                relatedModules.put(tag_name, relate_map);
                                            }
                                            // The same relatedModules map is put again after each
                                            // addition, so the key always points to the full set
                                            // gathered so far.
                                            map.put(module_name + "related_modules", relatedModules);
                                        }
                                    }
                                    // Validation runs only when both the layout and its inner
                                    // field are visible.
                                    if (!(edt.getVisibility() != View.VISIBLE || edt2.getVisibility() != View.VISIBLE))
                                        if (required.equals("1")) {
                                            boolean check_val = CustomValidation.Companion.validationView(getActivity(), edt2, tag_type, tag_name, module_key, module_key + "convert_lead");
                                            Check_validation.put(tag_name, check_val);
                                        }
                                    break;
                                default:
                                    if (edt.getEditText() != null) {
                                        String message_text = edt.getEditText().getText().toString();
                                        message = String.valueOf(FromHtml.getHtmlBoldUnderLine(message_text, false, false));
                                    }
                                    EditText auto = edt.getEditText();
                                    if (!(edt.getVisibility() != View.VISIBLE || auto.getVisibility() != View.VISIBLE)) {
                                        if (required.equals("1")) {
                                            boolean check_val = CustomValidation.Companion.validationView(getActivity(), auto, tag_type, tag_name, module_key, module_key + "convert_lead");
                                            Check_validation.put(tag_name, check_val);
                                        }
                                        map.put(module_name + tag_name, message);
                                    }
                                    break;
                            }
                        } else if (className.equalsIgnoreCase("LinearLayout")) {
                            LinearLayout linear_layout = (LinearLayout) view;
                            String tag_name = linear_layout.getTag(R.id.name).toString();
                            String tag_type = linear_layout.getTag(R.id.view_type).toString();
                            switch (tag_type) {
                                case "custom-file":
                                case "file":
                                    ArrayList<LinkedHashMap<String, String>> FileMap = new ArrayList<>();
                                    for (int i = 0, sizeO = ArrayMapNoteAttachment.size(); i < sizeO; i++) {
                                        HashMap<String, String> noteAttachmentMap = ArrayMapNoteAttachment.get(i);
                                        LinkedHashMap<String, String> note_attachment_map = new LinkedHashMap<>();
                                        note_attachment_map.put("filename", noteAttachmentMap.get("filename"));
                                        // An attachment that has base64 content is sent inline;
                                        // otherwise only its stored fileId is sent, never both.
                                        String value = noteAttachmentMap.getOrDefault("base64_string", "");
                                        if (value != null && !value.isEmpty())
                                            note_attachment_map.put("base64_string", noteAttachmentMap.get("base64_string"));
                                        else
                                            note_attachment_map.put("fileId", noteAttachmentMap.get("fileId"));
                                        note_attachment_map.put("actual_size", noteAttachmentMap.getOrDefault("filesize", ""));
                                        FileMap.add(note_attachment_map);
                                    }
                                    // The attachment count is stored on the layout before
                                    // validation, so a required file check can read how many files
                                    // are attached.
                                    linear_layout.setTag(R.id.record_id, FileMap.size());
                                    if (linear_layout.getVisibility() == View.VISIBLE || (linear_layout.isShown())) {
                                        if (required.equals("1")) {
                                            boolean check_val = CustomValidation.Companion.validationView(getActivity(), linear_layout, tag_type, tag_name, module_key, module_key + "convert_lead");
                                            Check_validation.put(tag_name, check_val);
                                        }
                                        map.put(module_name + tag_name, FileMap);
                                    }
                                    break;
                                case "rich-text":
                                    RichEditor richEditor = (RichEditor) linear_layout.getChildAt(0);
                                    String Value = richEditor.getHtml();
                                    // Newlines become "<br />" before the HTML is Base64-encoded
                                    // as UTF-8, and the encoded value is added only when the
                                    // editor holds some text.
                                    Value = Value.replaceAll("\n", "<br />");
                                    if (!Value.isEmpty()) {
                                        Value = Base64.encodeToString(Value.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                                        map.put(module_name + tag_name, Value);
                                    }
                                    if (required.equals("1")) {
                                        boolean check_val1 = CustomValidation.Companion.validationView(getActivity(), richEditor, tag_type, tag_name, module_key, module_key + "convert_lead");
                                        Check_validation.put(tag_name, check_val1);
                                    }
                                    break;
                                case "multi-select":
                                    StringBuilder Multi_value_builder = new StringBuilder();
                                    // With no selected values stored in the record_id tag, the
                                    // builder stays empty and an empty string is sent under the
                                    // plain field name.
                                    if (!linear_layout.getTag(R.id.record_id).equals("")) {
                                        String dom_key = linear_layout.getTag(R.id.dom_name).toString();
                                        String multiselect_function_type = linear_layout.getTag(R.id.function).toString();
                                        String dom_value = linear_layout.getTag(R.id.record_id).toString();
                                        Multi_value_builder = Utils.GetMultiSelectKeyBasedOnValue(getActivity(), dom_key, dom_value, multiselect_function_type);
                                    }
                                    if (required.equals("1")) {
                                        boolean check_val = CustomValidation.Companion.validationView(getActivity(), linear_layout, tag_type, tag_name, module_key, module_key + "convert_lead");
                                        Check_validation.put(tag_name, check_val);
                                    }
                                    map.put(tag_name, Multi_value_builder.toString());
                                    break;
                                case "text-relationship":
                                    for (int i = 0, sizeO = linear_layout.getChildCount(); i < sizeO; i++) {
                                        // Child 0 is the checkbox that picks the mode: when it is
                                        // ticked, child 2 gives a link to an existing record;
                                        // otherwise child 1 gives a new name saved as
                                        // "<mapping>_name". The outer loop repeats the same work
                                        // for every child.
                                        if (((CheckBox) linear_layout.getChildAt(0)).isChecked()) {
                                            TextInputLayout edt2 = (TextInputLayout) linear_layout.getChildAt(2);
                                            final String table_name = Objects.requireNonNull(edt2.getEditText()).getTag(R.id.table_name).toString();
                                            String relate_name = edt2.getEditText().getTag(R.id.name).toString();
                                            String record_id = edt2.getEditText().getTag(R.id.record_id).toString();
                                            String modulename = edt2.getEditText().getTag(R.id.relate_module).toString();
                                            if (!record_id.isEmpty()) {
                                                LinkedHashMap<String, String> relate_map = new LinkedHashMap<>();
                                                relate_map.put("id", record_id);
                                                relate_map.put("module_name", modulename);
                                                relate_map.put("table_name", table_name);
                                                relate_map.put("current_module", module_key);
                                                if (!relatedModules.containsKey(relate_name)) {
                                                    relatedModules.put(relate_name, relate_map);
                                                }
                                                map.put(module_name + "related_modules", relatedModules);
                                            }
                                            if (edt2.getVisibility() == View.VISIBLE) {
                                                if (required.equals("1")) {
                                                    boolean check_val = CustomValidation.Companion.validationView(getActivity(), edt2.getEditText(), tag_type, tag_name, module_key, module_key + "convert_lead");
                                                    Check_validation.put(tag_name, check_val);
                                                }
                                            }
                                        } else {
                                            TextInputLayout edt2 = (TextInputLayout) linear_layout.getChildAt(1);
                                            String mapping = edt2.getEditText() != null ? edt2.getEditText().getTag(R.id.name).toString() : "";
                                            EditText textView = edt2.getEditText();
                                            String nameVal = String.valueOf(FromHtml.getHtmlBoldUnderLine(textView.getText().toString(), false, false));
                                            if (!Objects.requireNonNull(nameVal).isEmpty()) {
                                                map.put(mapping + "_name", nameVal);
                                            }
                                            if (textView.getVisibility() == View.VISIBLE && required.equals("1")) {
                                                boolean check_val = CustomValidation.Companion.validationView(getActivity(), textView, tag_type, tag_name, module_key, module_key + "convert_lead");
                                                Check_validation.put(tag_name, check_val);
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    if (tag_name.contains("team_set_id")) {
                                        if (linear_layout != null && linear_layout.getChildCount() > 0) {
                                            for (int i = 0, sizeO = linear_layout.getChildCount(); i < sizeO; i++) {
                                                LinearLayout linearLayout = (LinearLayout) linear_layout.getChildAt(i);
                                                TextInputLayout edt1 = (TextInputLayout) linearLayout.getChildAt(1);
                                                String teamRecordId = edt1.getEditText().getTag(R.id.record_id).toString();
                                                boolean teamSetPrimary = edt1.getEditText().getTag(R.id.primary) != null ? (boolean) edt1.getEditText().getTag(R.id.primary) : false;
                                                try
                                                {
                                                    // A record id written as a JSON array is reduced to
                                                    // its last element, for example ["a","b"] becomes
                                                    // "b"; if it cannot be parsed, the raw text is kept.
                                                    if(teamRecordId.contains("[") && teamRecordId.contains("]")) {
                                                        JSONArray jsonArray = new JSONArray(teamRecordId);
                                                        for (int ik = 0; ik < jsonArray.length(); ik++) {
                                                            teamRecordId = jsonArray.getString(ik);
                                                        }
                                                    }
                                                }
                                                catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // The primary team is placed first in the set
                                                if (!teamSetPrimary) {
                                                    if (!team_Set.equals("")) {
                                                        team_Set += "," + teamRecordId;
                                                    } else {
                                                        team_Set = teamRecordId;
                                                    }
                                                } else if (teamSetPrimary) {
                                                    if (!team_Set.equals("")) {
                                                        team_Set = teamRecordId + "," + team_Set;
                                                    } else {
                                                        team_Set = teamRecordId;
                                                    }
                                                }
                                                if (!team_Set.equals("")) {
                                                    map.put(module_name + "teamsSet", team_Set);
                                                }
                                            }
                                            // A required team set fails validation only when no
                                            // team id was gathered.
                                            if(team_Set.isEmpty() && required.equals("1")) {
                                                boolean check_val = CustomValidation.Companion.validationView(getActivity(), linear_layout, tag_type, tag_name, module_key, module_key + "convert_lead");
                                                Check_validation.put(tag_name, check_val);
                                            }
                                        }
                                    } else {
                                        TextInputLayout edt = (TextInputLayout) linear_layout.getChildAt(0);
                                        Object value_taken = null, time_value = null;
                                        String input_field = "";
                                        boolean matchTime = false;
                                        switch (tag_type) {
                                            case "date":
                                                input_field = "date";
                                                value_taken = Objects.requireNonNull(edt.getEditText()).getText();
                                                break;
                                            case "time":
                                                input_field = "time";
                                                time_value = edt.getEditText().getText();
                                                break;
                                            case "datetime":
                                                value_taken = edt.getEditText().getText();
                                                // For a datetime field, child 0 holds the date and
                                                // child 1 holds the time; both are joined and
                                                // converted from the CRM format in the login
                                                // timezone to "yyyy-MM-dd HH:mm:ss" in UTC.
                                                time_value = ((TextInputLayout) linear_layout.getChildAt(1)).getEditText().getText();
                                                matchTime = true;
                                                break;
                                        }
                                        if (value_taken == null) {
                                            value_taken = "";
                                        }
                                        if (time_value == null) {
                                            time_value = "";
                                        }
                                        String value;
                                        if (matchTime) {
                                            String datetime = value_taken + " " + time_value;
                                            value = Utility.getDateTime(getActivity(), datetime, "CRM_DATETIME_FORMAT", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "UTC", "Create");
                                        } else {
                                            // A field that is neither a date nor a time gets an
                                            // empty time converted through the time format.
                                            value = input_field.equals("date") ? Utility.getDate(getActivity(), value_taken.toString(), "CRM_DATE_FORMAT", "yyyy-MM-dd") : Utility.getTime(getActivity(), time_value.toString(), "CRM_TIME_FORMAT", "HH:mm:ss");
                                        }
                                        if (required.equals("1") && (edt.getVisibility() == View.VISIBLE || (edt.isShown())) && edt.getEditText() != null) {
                                            boolean check_val = CustomValidation.Companion.validationView(getActivity(), edt.getEditText(), tag_type, tag_name, module_key, module_key + "convert_lead");
                                            Check_validation.put(tag_name, check_val);
                                        }
                                        // For Meeting, Call and Message, the start and end values
                                        // are kept so that the duration can be worked out after
                                        // the loop.
                                        if (module_key.equals("Meeting") || module_key.equals("Call") || module_key.equals("Message")) {
                                            switch (tag_name) {
                                                case "start_date":
                                                    start_date = value;
                                                    map.put(module_name + tag_name, value);
                                                    break;
                                                case "end_date":
                                                    due_date = value;
                                                    map.put(module_name + tag_name, value);
                                                    break;
                                                default:
                                                    map.put(module_name + tag_name, value);
                                                    break;
                                            }
                                        } else map.put(module_name + tag_name, value);
                                    }
                                    break;
                            }
                        } else if (className.equalsIgnoreCase("Button")) {
                            Button button = (Button) view;
                            String tag_type = button.getTag(R.id.view_type).toString();
                            String tag_name = button.getTag(R.id.name).toString().replace("_button", "");

                            ArrayList<LinkedHashMap<String, String>> FileMap = new ArrayList<>();
                            if (tag_type.equals("file") || tag_type.equals("custom-file")) {
                                for (int i = 0, size = ArrayMapNoteAttachment.size(); i < size; i++) {
                                    HashMap<String, String> noteAttachmentMap = ArrayMapNoteAttachment.get(i);
                                    LinkedHashMap<String, String> note_attachment_map = new LinkedHashMap<>();
                                    note_attachment_map.put("filename", noteAttachmentMap.get("filename"));

                                    String value = noteAttachmentMap.getOrDefault("base64_string", "");
                                    if (value != null && !value.isEmpty())
                                        note_attachment_map.put("base64_string", noteAttachmentMap.get("base64_string"));
                                    else
                                        note_attachment_map.put("fileId", noteAttachmentMap.get("fileId"));
                                    FileMap.add(note_attachment_map);
                                }
                                map.put(module_name + tag_name, FileMap);
                            }
                        }
                    }
                    // A duration is worked out only when both a start and an end value were read,
                    // and neither is the text "null".
                    if (start_date != null && due_date != null)
                        if (!start_date.equals("null") && !due_date.equals("null")) {
                            getHoursMinutes(start_date, due_date);
                        }
                    // The check is made against the unprefixed key, but the value is written under
                    // the prefixed one, so the login user is added as the assignee unless an
                    // unprefixed "assigned_user_id" is already present.
                    if (!map.containsKey("assigned_user_id")) {
                        map.put(module_name + "assigned_user_id", myPreference.getData("LOGIN_USER_ID"));
                    }
                    // The form is reported invalid when fields are required and any field check
                    // failed; with nothing required, it is always reported valid.
                    getsaveDataInterface.CheckValidation(required.equals("1") && Check_validation.containsValue(false), module_key);
                }
            }
        }
        return map;
    }


}
