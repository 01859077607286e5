package com.valneza.telecaller.convertLead;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.singleton.Cache;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utils;
import com.valneza.telecaller.util.ValidateDependentFields;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.iconics.view.IconicsTextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

public class ConvertLeadFragment extends Fragment {

    private LinearLayout.LayoutParams params;
    private final HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap<>();

    private String Module_key;
    private HashMap<String, String> spinner_list;
    private DBDynamicForm db;
    private List<View> allViews;
    private HashMap<String, Double> map;
    private LinearLayout linearTeamLayout;
    private MySharedPreference myPreference;
    private int teamCount;
    private final String create;
    private final ArrayList<String> invokeDependencyAppliedFieldsList;

    /**
     * Shows existing records matching the entered email or phone as linkable suggestions for the
     * given module.
     */
    private void Generate_Suggestion_View(String email_phone, ArrayList<LinkedHashMap<String, Object>> array_map, String module_key, List<View> allView_header) {

        // Scans the header views for the LinearLayout tagged "<module_key>_suggestions" and fills
        // it with the first two matches plus a read-more label that opens the full list. Every
        // LinearLayout in the list must carry an R.id.name tag, or toString throws.
        for (View view : allView_header) {
            String className = Utils.getClassName(view.getClass());
            if (className.equalsIgnoreCase("LinearLayout")) {
                LinearLayout layout = (LinearLayout) view;
                String tag_name = layout.getTag(R.id.name).toString();
                if ((module_key + "_suggestions").equals(tag_name)) {
                    layout.setPadding(10, 10, 10, 10);
                    int rec_size = array_map.size();
                    if (rec_size > 2) {
                        rec_size = 2;
                    }
                    TextView textview = new TextView(getActivity());
                    LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    textview.setLayoutParams(layout_params);
                    textview.setPadding(4, 4, 4, 4);
                    textview.setText(email_phone);
                    textview.setTextColor(ContextCompat.getColor(getActivity(), R.color.Black));
                    layout.addView(textview);
                    ChipGroup chipGroup = new ChipGroup(getActivity());
                    View child = getLayoutInflater().inflate(R.layout.convert_lead_suggestion_chipgroup, null);
                    chipGroup.addView(child);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, 0);
                    layout.addView(chipGroup, params);
                    CardView first_card = (CardView) child.findViewById(R.id.card_1);
                    CardView second_card = (CardView) child.findViewById(R.id.card_2);

                    TextView txt_suggestion_1 = (TextView) child.findViewById(R.id.txt_suggestion_1);
                    TextView txt_suggestion_2 = (TextView) child.findViewById(R.id.txt_suggestion_2);

                    IconicsTextView link_btn_suggestion_1 = (IconicsTextView) child.findViewById(R.id.link_btn_suggestion_1);
                    IconicsTextView link_btn_suggestion_2 = (IconicsTextView) child.findViewById(R.id.link_btn_suggestion_2);

                    first_card.setVisibility(View.GONE);
                    second_card.setVisibility(View.GONE);

                    // At most two suggestions are rendered, one per card; index 0 fills the first
                    // card and any later index the second, so rec_size must stay capped at 2 or
                    // the second card would be overwritten.
                    for (int i = 0; i < rec_size; i++) {
                        LinkedHashMap<String, Object> hashmap = array_map.get(i);
                        String name = String.valueOf(hashmap.get("name"));
                        String id = String.valueOf(hashmap.get("id"));

                        // String.valueOf never returns null here; a missing map entry becomes the
                        // text "null", which is what this check actually catches and blanks out.
                        if (name == null || name.equals("null")) {
                            name = "";
                        }
                        if (id == null || id.equals("null")) {
                            id = "";
                        }
                        if (i == 0) {
                            first_card.setVisibility(View.VISIBLE);
                            txt_suggestion_1.setText(FromHtml.getHtmlBoldUnderLine(name, false, true));
                            txt_suggestion_1.setTag(R.id.record_id, id);
                            txt_suggestion_1.setTag(R.id.relate_module, module_key);

                            // The listener reads the module and id back from the view tags rather
                            // than the loop variables, so whatever tags are set on this view at
                            // click time decide which record opens.
                            txt_suggestion_1.setOnClickListener((v) -> {
                                Action_perform("detail", txt_suggestion_1.getTag(R.id.relate_module).toString(),
                                        txt_suggestion_1.getTag(R.id.record_id).toString(), txt_suggestion_1.getText().toString(), allView_header);
                            });

                            link_btn_suggestion_1.setTag(R.id.record_id, id);
                            link_btn_suggestion_1.setTag(R.id.name, name);
                            link_btn_suggestion_1.setTag(R.id.relate_module, module_key);

                            link_btn_suggestion_1.setOnClickListener((v) -> {
                                Action_perform("link", link_btn_suggestion_1.getTag(R.id.relate_module).toString(),
                                        link_btn_suggestion_1.getTag(R.id.record_id).toString(), txt_suggestion_1.getText().toString(), allView_header);
                            });

                        } else {
                            second_card.setVisibility(View.VISIBLE);
                            txt_suggestion_2.setText(FromHtml.getHtmlBoldUnderLine(name, false, true));
                            txt_suggestion_2.setTag(R.id.record_id, id);
                            txt_suggestion_2.setTag(R.id.relate_module, module_key);
                            txt_suggestion_2.setOnClickListener((v) -> {
                                Action_perform("detail", txt_suggestion_2.getTag(R.id.relate_module).toString(),
                                        txt_suggestion_2.getTag(R.id.record_id).toString(), txt_suggestion_2.getText().toString(), allView_header);
                            });

                            link_btn_suggestion_2.setTag(R.id.record_id, id);
                            link_btn_suggestion_2.setTag(R.id.name, name);
                            link_btn_suggestion_2.setTag(R.id.relate_module, module_key);
                            link_btn_suggestion_2.setOnClickListener((v) -> {
                                Action_perform("link", link_btn_suggestion_2.getTag(R.id.relate_module).toString(),
                                        link_btn_suggestion_2.getTag(R.id.record_id).toString(), txt_suggestion_2.getText().toString(), allView_header);
                            });


                        }
                    }
                    TextView txtlabel = new TextView(getActivity());
                    layout.addView(txtlabel);
                    txtlabel.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                    txtlabel.setTextSize(16);
                    txtlabel.setPadding(4, 0, 4, 0);
                    txtlabel.setTag(R.id.relate_module, module_key);
                    // The read-more label is added even when hidden, so the layout always gains
                    // the same three children; with five matches it reads the resource text
                    // formatted with 3, the count not shown on the cards.
                    if (array_map.size() > 2) {
                        txtlabel.setText(FromHtml.getHtmlBoldUnderLine(getString(R.string.tag_readMore_text, (array_map.size() - 2)), false, false));
                        txtlabel.setVisibility(View.VISIBLE);
                    } else {
                        txtlabel.setVisibility(View.GONE);
                    }
                    txtlabel.setOnClickListener((v) -> {
                        String module = txtlabel.getTag(R.id.relate_module).toString();
                        ShowDialogForSuggestion(email_phone, array_map, module, allView_header);
                    });

                    // The suggestion showcase runs once: the flag is saved before the activity
                    // starts, so a later call skips it even if the showcase is dismissed early. It
                    // needs a visible first card because it is launched with that card's record id
                    // and text.
                    if (!myPreference.getBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE")) {
                        if (!myPreference.getBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE_ISSHOW")) {
                            if (first_card.getVisibility() == View.VISIBLE) {
                                if (myPreference.getBooleanData("APP_TOUR_RESTART")) {
                                    if (!myPreference.getBooleanData("APP_TOUR_SKIP")) {
                                        myPreference.saveBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE", true);
                                        Intent intent = new Intent(getActivity(), ConvertLeadSuggestionShowcase.class);
                                        intent.putExtra("record_id", txt_suggestion_1.getTag(R.id.record_id).toString());
                                        intent.putExtra("module_name", txt_suggestion_1.getText().toString());
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * "link" attaches the chosen record to the lead instead of creating a new one; any other value
     * opens the record's detail screen.
     */
    public void Action_perform(String from, String module_name,
                               String recordid, String record_name, List<View> allview_header) {
        if (from.equals("link")) {
            for (View view : allview_header) {
                String className = Utils.getClassName(view.getClass());
                if (className.equalsIgnoreCase("TextInputLayout")) {
                    TextInputLayout textInputLayout = (TextInputLayout) view;
                    // Every TextInputLayout in the list must have an EditText tagged with
                    // R.id.view_type, or this line throws.
                    String view_type = textInputLayout.getEditText().getTag(R.id.view_type).toString();
                    // Every relate field in the header list gets the chosen record, not only the
                    // one for module_name, so the list passed in should hold only that module's
                    // header views.
                    if (view_type.equals("relate")) {
                        textInputLayout.setVisibility(View.VISIBLE);
                        textInputLayout.getEditText().setText(record_name);
                        textInputLayout.getEditText().setTag(R.id.record_id, recordid);
                    }
                } else if (className.equalsIgnoreCase("CheckBox")) {
                    CheckBox checkBox = (CheckBox) view;
                    String tag_name = checkBox.getTag(R.id.name).toString();
                    // Linking replaces creation: the module's "create" checkbox is cleared and its
                    // create section hidden.
                    if ((module_name + "_create").equals(tag_name)) {
                        checkBox.setChecked(false);
                    }
                } else if (className.equalsIgnoreCase("LinearLayout")) {
                    LinearLayout layout = (LinearLayout) view;
                    String tag_name = layout.getTag(R.id.name).toString();
                    if ((module_name + "_create").equals(tag_name)) {
                        layout.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
            intent.putExtra("record_id", recordid);
            intent.putExtra("module_name", module_name);
            intent.putExtra("record_name", record_name);
            startActivity(intent);
        }
    }

    /**
     * Opens a searchable dialog listing all suggestions; picking one goes through Action_perform
     * just like the cards.
     */
    private void ShowDialogForSuggestion(String email_phone, ArrayList<LinkedHashMap<String, Object>> array_map, String module_name, List<View> allview_header) {

        View convertview = LayoutInflater.from(getActivity()).inflate(R.layout.convert_lead_suggestion, null);

        EditText inputSearch = convertview.findViewById(R.id.inputSearch);
        TextView txtEmpty = convertview.findViewById(R.id.txtEmpty);
        ListView listview = convertview.findViewById(R.id.list);
        Button btnDone = convertview.findViewById(R.id.btnDone);
        Button btncancel = convertview.findViewById(R.id.btncancel);

        btnDone.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        btncancel.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCustomTitle(Utils.getAlertHeaderView(email_phone, getContext()));
        builder.setView(convertview);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // The dialog was created on the line above, so this check is always true; show is called
        // before the listeners are attached, which still works because clicks are delivered later
        // on the main thread.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        btncancel.setOnClickListener((v) -> {
            dialog.dismiss();
        });
        inputSearch.setHint(getActivity().getResources().getString(R.string.search));

        ConvertedLeadSuggestionsAdapter suggestionsAdapter = new ConvertedLeadSuggestionsAdapter(getActivity(), array_map,
                module_name, allview_header, dialog, new ConvertedLeadSuggestionsAdapter.CL_suggestion_AdapterEvent() {
            @Override
            public void onclick(String from, String module_name, String recordid, String record_name, List<View> allview_header) {
                Action_perform(from, module_name, recordid, record_name, allview_header);
            }
        });
        listview.setAdapter(suggestionsAdapter);

        // With no suggestions the empty text is shown and registered as the list's empty view so
        // the list hides itself.
        if (array_map.size() == 0) {
            txtEmpty.setVisibility(View.VISIBLE);
            txtEmpty.setText("No record found");
            listview.setEmptyView(txtEmpty);
        } else {
            txtEmpty.setVisibility(View.GONE);
        }

        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                suggestionsAdapter.getFilter().filter(inputSearch.getText().toString());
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
     * Builds the convert-lead form from the layout rows of Module_key, one or more views per row,
     * collecting them in allViews.
     */
    private void createForm() {
        try {

            allViews = new ArrayList<>();
            ArrayList<HashMap<String, String>> sl_array_list;
            // The layout is read from the database once per Module_key and kept in the shared LRU
            // cache under "<Module_key>convert_lead"; later calls reuse the cached list, so
            // database changes appear only after that entry is evicted.
            if (Cache.getInstance().getLru().get(Module_key + "convert_lead") != null) {
                sl_array_list = (ArrayList<HashMap<String, String>>) Cache.getInstance().getLru().get(Module_key + "convert_lead");
            } else {
                sl_array_list = db.getConvertLeadLayout(Module_key);
                Cache.getInstance().getLru().put(Module_key + "convert_lead", sl_array_list);
            }

            for (int p = 0; p < sl_array_list.size(); p++) {

                String table_name = "";
                String name = "";
                String type = "";
                String display_label = "";
                String required = "";
                String module = "";
                String options = "";
                String readonly = "";
                String function = "";
                String value = "";
                String backDate = "";
                String maxDate = "";
                String maxDateRange = "";
                String maxlength = "";
                String mapping = "";
                String relate = "";
                String access = "";

                // A key that is present but mapped to null makes requireNonNull throw; the catch
                // below then stops the whole form build, leaving only the views created so far.
                if (sl_array_list.get(p).containsKey("table_name")) {
                    table_name = Objects.requireNonNull(sl_array_list.get(p).get("table_name")).toString();
                }
                if (sl_array_list.get(p).containsKey("name")) {
                    name = Objects.requireNonNull(sl_array_list.get(p).get("name")).toString();
                }
                if (sl_array_list.get(p).containsKey("type")) {
                    type = Objects.requireNonNull(sl_array_list.get(p).get("type")).toString();
                }
                if (sl_array_list.get(p).containsKey("display_label")) {
                    display_label = Objects.requireNonNull(sl_array_list.get(p).get("display_label")).toString();
                }
                if (sl_array_list.get(p).containsKey("required")) {
                    required = Objects.requireNonNull(sl_array_list.get(p).get("required")).toString();
                }
                if (sl_array_list.get(p).containsKey("module")) {
                    module = Objects.requireNonNull(sl_array_list.get(p).get("module")).toString();
                }
                if (sl_array_list.get(p).containsKey("options")) {
                    options = Objects.requireNonNull(sl_array_list.get(p).get("options")).toString();
                }
                if (sl_array_list.get(p).containsKey("readonly")) {
                    readonly = Objects.requireNonNull(sl_array_list.get(p).get("readonly")).toString();
                }
                if (sl_array_list.get(p).containsKey("function")) {
                    function = Objects.requireNonNull(sl_array_list.get(p).get("function")).toString();
                }
                if (sl_array_list.get(p).containsKey("value")) {
                    value = Objects.requireNonNull(sl_array_list.get(p).get("value")).toString();
                }
                if (sl_array_list.get(p).containsKey("back_date")) {
                    backDate = Objects.requireNonNull(sl_array_list.get(p).get("back_date")).toString();
                }
                if (sl_array_list.get(p).containsKey("max_date")) {
                    maxDate = Objects.requireNonNull(sl_array_list.get(p).get("max_date")).toString();
                }
                if (sl_array_list.get(p).containsKey("max_date_range")) {
                    maxDateRange = Objects.requireNonNull(sl_array_list.get(p).get("max_date_range")).toString();
                }
                if (sl_array_list.get(p).containsKey("maxlength")) {
                    maxlength = Objects.requireNonNull(sl_array_list.get(p).get("maxlength")).toString();
                }
                if (sl_array_list.get(p).containsKey("convert_lead_mapping")) {
                    mapping = Objects.requireNonNull(sl_array_list.get(p).get("convert_lead_mapping")).toString();
                }
                if (sl_array_list.get(p).containsKey("relate")) {
                    relate = Objects.requireNonNull(sl_array_list.get(p).get("relate")).toString();
                }
                if (sl_array_list.get(p).containsKey("access")) {
                    access = Objects.requireNonNull(sl_array_list.get(p).get("access")).toString();
                }

                boolean editable = true;

                // Only the exact text "1" makes a field read-only; any other value, including
                // empty, leaves it editable.
                if (readonly.equals("1")) {
                    editable = false;
                }

                // "Select" is the unset placeholder for the mapping and is treated as no mapping.
                if (mapping.equalsIgnoreCase("Select")) {
                    mapping = "";
                }

                // A team relate field is renamed to team_set_id before anything else uses the
                // name, so the stored layout and the switch below both see the team set name.
                if ("relate".equals(type) && "team_id".equals(name)) {
                    name = "team_set_id";
                }
                // Each row is also recorded through insertCreateLayout, with empty strings for the
                // last two arguments.
                db.insertCreateLayout(type, name, display_label, required, module, "", "");

                spinner_list = new HashMap<>();

                // Options come from a dropdown list name when given directly, or from the function
                // name when only a function is set; "undefined" and the case where both are set
                // leave the list empty.
                if (!options.isEmpty() && function.isEmpty()) {
                    if (!options.equals("undefined")) {
                        spinner_list = db.getDomListValueKey(options);
                    }

                } else if (options.isEmpty() && !function.isEmpty()) {
                    options = Utils.GetFunctionToOptionName(function);
                    spinner_list = db.getDomListValueKey(options);
                }
                // Flex-relate fields always use the fixed dropdown list from Constant, overriding
                // any options or function the row gave.
                if (type.equals("flex-relate")) {
                    options = Constant.FLEX_RELATE_DOM_LIST;
                    spinner_list = db.getDomListValueKey(options);
                }
                // Keys are taken from a HashMap, so their order is not guaranteed and may differ
                // from the list's stored order.
                ArrayList<String> spinnerList = new ArrayList<>(spinner_list.keySet());
                switch (type) {
                    case "address":
                    case "email":
                    case "number":
                    case "password":
                    case "phone":
                    case "currency":
                    case "text":
                    case "textarea":
                    case "decimal":
                    case "url":
                        createTextInputLayout(name, display_label, type, editable, value, maxlength, mapping, access);
                        break;
                    case "label":
                        createTextView(name, display_label, mapping, access);
                        break;
                    case "checkbox":
                        createCheckBox(name, display_label, editable, type, value, mapping, access);
                        break;
                    case "select":
                        CreateSearchableSpinner(name, display_label, spinnerList, editable, access, value, options, function, mapping);
                        // The key-to-label map is kept per field name so a chosen spinner key can
                        // be mapped back later; a repeated name replaces the earlier entry.
                        spinnerHashmap.put(name, spinner_list);
                        break;
                    case "date":
                        // Date, time, datetime, radio and flex-relate fields get a separate label
                        // view named "<name>_label" ahead of the input.
                        createTextView(name + "_label", display_label, mapping, access);
                        createDatePicker(name, type, editable, value, backDate, maxDate, maxDateRange, mapping, access);
                        break;
                    case "time":
                        createTextView(name + "_label", display_label, mapping, access);
                        createTimePicker(name, type, editable, value, backDate, maxDate, maxDateRange, mapping, access);
                        break;
                    case "datetime":
                        createTextView(name + "_label", display_label, mapping, access);
                        createDateTimePicker(name, type, editable, value, backDate, maxDate, maxDateRange, mapping, access);
                        break;
                    case "text-relationship":
                        createTextRelationshipLayout(name, display_label, type, editable, module, table_name, "", "",
                                "parent_module", value, mapping, relate, access);
                        break;
                    case "radio":
                        createTextView(name + "_label", display_label, mapping, access);
                        createRadioGroup(name, spinnerList, editable, value, mapping, access);
                        break;
                    case "custom-file":
                    case "file":
                        createButtonWithListView(name, display_label, type, mapping, access);
                        break;
                    case "flex-relate":
                        createTextView(name + "_label", display_label, mapping, access);
                        createFlexRelateTextInputLayout(name, display_label, "", type, module, options, editable, access, value, relate, mapping);
                        break;
                    case "multi-select":
                        createMultiSelect(name, spinnerList, display_label, options, editable, value, mapping, function, access, spinner_list);
                        break;
                    case "relate":
                        if (name.equals("team_set_id")) {
                            // A new vertical container is created for the team rows; the first
                            // team field takes the user's default team as both id and label and is
                            // named team_set_id followed by teamCount.
                            linearTeamLayout = new LinearLayout(getActivity());
                            linearTeamLayout.setOrientation(LinearLayout.VERTICAL);
                            createTeamField("team_set_id" + teamCount, "", myPreference.getData(
                                    "USER_DEFAULT_TEAM"), display_label, myPreference.getData(
                                    "USER_DEFAULT_TEAM"), type, module, "", editable, true,
                                    teamCount, value, mapping, relate, access);
                        } else {
                            createRelateTextInputLayout(name, table_name, "", display_label, "", type, module, "",
                                    editable, value, mapping, relate, access);
                        }
                        break;
                    case "multi-email":
                    case "multi-phone":
                    case "multi-address":
                    case "comment":
                        createMultipleEdittextField(name, display_label, type, editable, value, mapping, access);
                        break;
                    default:
                        // Unknown types fall back to a plain text input so every layout row still
                        // produces a field.
                        createTextInputLayout(name, display_label, type, editable, value, maxlength, mapping, access);
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the try block so dependency rules fire even if building stopped on an
        // exception, using whatever views were added to allViews; each listed field has its
        // spinner selection replayed so dependent fields update.
        if (invokeDependencyAppliedFieldsList.size() > 0) {
            for (String fieldName : invokeDependencyAppliedFieldsList
            ) {
                ValidateDependentFields.invokeSpinnerManually(fieldName, allViews);
            }
        }

    }

}
