/*
 * Builds the form for one target module of a lead conversion, fills it from the lead's record data
 * and hands its views to the hosting activity for saving. onCreateView creates a header and a
 * body. The header has a Create checkbox, an existing-record relate field for modules other than
 * Opportunity, copy checkboxes and a suggestions area. createForm builds the body's dynamic fields
 * from layout rows. setRecordDetails copies record values into the views by each view's mapping
 * tag, and Get_Save_Data walks the allViews and allViews_header lists to build the save map and
 * validation result.
 */
package com.valneza.telecaller.convertLead;

import static com.valneza.telecaller.singleton.FromHtml.getHtmlBoldUnderLine;
import static com.valneza.telecaller.util.Utils.generalizeFont;
import static com.valneza.telecaller.util.Utils.getAttr;
import static com.valneza.telecaller.util.Utils.getClassName;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import com.valneza.telecaller.R;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.scopeStorage.AndroidDataStorage;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.userList.UserViewModel;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.singleton.Cache;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.util.Utils;
import com.valneza.telecaller.util.ValidateDependentFields;
import com.google.android.material.chip.ChipGroup;
import com.mikepenz.iconics.view.IconicsTextView;
import java.util.Objects;
import com.valneza.telecaller.Actions.EmailComposeActivity;
import com.valneza.telecaller.adapter.AttachmentListAdapter;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.util.Utility;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.abdeveloper.library.MultiSelectDialog;
import com.abdeveloper.library.MultiSelectModel;
import com.valneza.telecaller.adapter.FileNotAttachAdapter;
import com.valneza.telecaller.custom.ItemsSelectedListPOP;
import com.google.android.material.chip.Chip;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Patterns;
import android.widget.HorizontalScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.valneza.telecaller.activity.create.DynamicModuleSelectActivity;
import jp.wasabeef.richeditor.RichEditor;
import com.google.android.material.appbar.AppBarLayout;
import android.graphics.Bitmap;
import android.text.InputFilter;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import android.util.Base64;
import com.valneza.telecaller.custom.CustomValidation;
import java.nio.charset.StandardCharsets;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ConvertLeadFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConvertLeadFragment extends Fragment {
    /**
     * Runs delayed work on the looper of the thread that constructs the fragment. It calls
     * AlertDialogCustom.dismissDialog one second after setRecordDetails starts, and builds the
     * extra team rows 500 ms after the primary team is set from record data.
     */
    private final Handler handler = new Handler();
    /**
     * Holds the header views in the order they are added: linear_create, linear_header,
     * checkBox_main, the existing-record relate field (all modules but Opportunity), the
     * copy-activities and copy-notes checkboxes, then the suggestions container. Get_Save_Data
     * depends on the create checkbox coming before the relate field, because it reads relate
     * fields only after it has seen an unchecked create checkbox.
     */
    private final List<View> allViews_header = new ArrayList<>();
    /**
     * Delivers the record chosen for the header relate field to launcherHeaderDataHandle;
     * resultLauncher does the same for body fields through SetFiledIntentData.
     */
    private ActivityResultLauncher<Intent> HeaderresultLauncher;
    /**
     * Server timestamp layout, used to parse and re-format datetime values read from record
     * details before time-zone conversion.
     */
    private static final SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /**
     * Vertical container of team rows. Each child is a horizontal row with a RadioGroup at index
     * 0, the team TextInputLayout at index 1 and an add or remove image at index 2, and the team
     * code reads rows by these indices.
     */
    private LinearLayout linearTeamLayout;
    private final String teamPrefix = "team_set_id";
    /**
     * Suffix of the create checkbox and body container names, for example "Contact_create".
     * Action_perform matches on it, and Get_Save_Data tests names for the same ending.
     */
    private final String create = "_create";
    /**
     * Suffix naming the header container that holds suggestions for the module, for example
     * "Contact_suggestions".
     */
    private final String suggestions = "_suggestions";
    private final String convert_lead_req_table = "convert_lead";
    private LinearLayout linear_create;
    private LinearLayout linear_header;
    /**
     * Dialog listing files that were not attached; showError rebuilds it each time it runs.
     */
    private AlertDialog dialog;
    /**
     * Option maps of select fields, keyed by field name, each mapping a stored dom key to its
     * display text. CreateSearchableSpinner reads it to pick the default, and
     * SelectTypeFieldDependency uses it to turn the shown text back into a key.
     */
    private final HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap<>();
    /**
     * Options of the field currently being built in createForm, or of the select field being
     * filled in setRecordDetails. It is reassigned for every row, so it holds nothing between
     * fields.
     */
    private HashMap<String, String> spinner_list;
    /**
     * Dom keys that setRecordDetails selected for select fields, keyed by field name.
     * SelectTypeFieldDependency applies and removes an entry only for a field whose
     * parent_dependent tag is "true".
     */
    private final HashMap<String, String> SpinnerFieldAndValues = new HashMap<>();
    /**
     * Select fields whose current value triggered a dependency rule, each listed once. After
     * createForm has built every view it replays them through
     * ValidateDependentFields.invokeSpinnerManually, so the rules run again once every field
     * exists.
     */
    private final ArrayList<String> invokeDependencyAppliedFieldsList = new ArrayList<>();
    /**
     * Shared row layout parameters: full width, wrapped height and 5-pixel margins (setMargins
     * takes pixels, not dp). Many builders pass this same instance when adding their row.
     */
    private LinearLayout.LayoutParams params;
    /**
     * Module being converted to, read from the arguments. It names the layout cache entry and the
     * "<module>convert_lead" table, prefixes saved keys, and selects the Account and Opportunity
     * special cases.
     */
    private String Module_key;
    private String module_label;
    /**
     * Required flag from the arguments. The value "1" turns on validation in Get_Save_Data, and
     * the value is also stored as the required setting of the header relate field.
     */
    private String module_required;
    /**
     * Assigned user of the lead record, found by FieldsAccessibility. It is passed to the
     * dependency check and compared with the login user for field access rules.
     */
    private String RecordAssignedUserID = "";
    /**
     * When false, createTeamField makes a new team EditText non-focusable; otherwise the new field
     * requests focus. Removing a team or submitting a team selection sets it back to false.
     */
    private boolean RequestFlagForTeamField = false;
    private GetSaveData getsaveDataInterface;
    private AccountDataSet account_data_interface;
    /**
     * Map sent to the activity through SaveData. Return_data_activity replaces it before each
     * report, and getHoursMinutes writes duration_hours and duration_minutes into whichever
     * instance is current.
     */
    private Map<String, Object> name_value_list = new LinkedHashMap<>();
    /**
     * Attachment entries of the file field, each with filename, fileId, fileSize, from and
     * base64_string. setRecordDetails rebuilds it from record JSON, and Get_Save_Data turns it
     * into the saved file list.
     */
    private ArrayList<HashMap<String, String>> ArrayMapNoteAttachment = new ArrayList<>();
    /**
     * Ids of the teams shown in team rows, with the primary first when set from record data.
     * createMultiselectPopup preselects these ids and clears the list on submit.
     */
    private ArrayList<String> mTeamCollection;
    /**
     * TextInputLayouts of the team rows built so far. A team submission removes each of them from
     * allViews, and removing a row drops its entry.
     */
    private ArrayList<TextInputLayout> genratedVisibleTo;
    /**
     * Module of the last record picked for a body field. setRecordDetails replaces null with empty
     * text.
     */
    private String parent_module;
    /**
     * Attachment list of the file field. Each call of createButtonWithListView replaces it, so
     * with several file fields it refers to the last one built.
     */
    private ListView lvAttach;
    /**
     * Body views in build order. createForm starts a fresh list and the builders append to it; it
     * is the list reported to the activity and walked when filling and saving.
     */
    private List<View> allViews = new ArrayList<>();
    /**
     * Time part from the most recent datetime default, in HH:mm:ss. createTimePicker shows it, and
     * clearing a time field empties it.
     */
    private String time = "";
    /**
     * Counter behind the team row names "team_set_id<n>". It only grows, so names stay distinct
     * even after rows are removed; the first row built by createForm uses 0.
     */
    private int teamCount = 0;
    private ActivityResultLauncher<Intent> resultLauncher;
    /**
     * Header Create checkbox: checked means a new record is built from the body form, unchecked
     * means an existing record is chosen in the header relate field. Get_Save_Data rebinds this
     * field to the _create checkbox of the header list it receives.
     */
    private CheckBox checkBox_main;
    /**
     * Entries for the not-attached-files dialog. setRecordDetails shows them when the map is
     * non-empty, and showError then replaces it with an empty map.
     */
    private HashMap<String, Double> map;
    private DBDynamicForm db;
    public AndroidDataStorage storageActions;
    private MySharedPreference myPreference;
    private UserViewModel userViewModel;
    /**
     * start_date and due_date hold the converted start and end values captured by Get_Save_Data
     * for Meeting, Call and Message. isAdmin is "1" for admins, who skip field restrictions.
     * assigned_user_id is the login user's id.
     */
    private String start_date = "", due_date = "", isAdmin = "", assigned_user_id = "";
    /**
     * Record maps of the lead, read from the arguments; fill code looks values up in them by each
     * field's mapping key.
     */
    private ArrayList<HashMap<String, Object>> arrayListRecords;
    /**
     * Callbacks the hosting activity implements to receive the form. SaveData gets the value map,
     * CheckValidation gets whether a module failed validation, and SaveData_view gets the module
     * key, both view lists and the required flag. Return_data_activity passes the body list in the
     * second slot and the header list in the third, the reverse of the parameter names.
     */
    public interface GetSaveData {
        void SaveData(Map<String, Object> map);
        void CheckValidation(boolean flag, String module_key);
        void SaveData_view(String Module_Key, List<View> allView_header, List<View> allViews_main, String AddCheckpoint);
    }

    /**
     * The framework re-creates fragments through this constructor, so every input travels in the
     * argument bundle that newInstance fills.
     */
    public ConvertLeadFragment() {
        // Required empty public constructor
    }
    /**
     * Packs the inputs into the argument bundle that onCreate reads. The record list is stored
     * with putSerializable, so its maps and their values must be serializable for the bundle to be
     * saved with the fragment state.
     */
    public static ConvertLeadFragment newInstance(int position, String module_name, String module_label, String req_value,ArrayList<HashMap<String, Object>> arrayListRecords) {
        ConvertLeadFragment fragment = new ConvertLeadFragment();
        Bundle args = new Bundle();
        args.putInt("Position", position);
        args.putString("module_name", module_name);
        args.putString("required", req_value);
        args.putString("module_label", module_label);
        args.putSerializable("detail_data",arrayListRecords);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Reads the arguments into fields and creates the team tracking lists. Both lists are made
     * only when arguments exist, so the fragment is meant to be created through newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Module_key = getArguments().getString("module_name");
            module_label = getArguments().getString("module_label");
            module_required = getArguments().getString("required");
            // Unchecked cast: the serialized list comes back as the same ArrayList of HashMaps
            // that newInstance stored.
            arrayListRecords = (ArrayList<HashMap<String, Object>>) getArguments().getSerializable("detail_data");
            mTeamCollection = new ArrayList<>();
            genratedVisibleTo = new ArrayList<>();
        }
    }

    /**
     * Takes both callback interfaces from the context when it is a ConvertLeadActivity. A failed
     * cast is printed and leaves that interface and any later one unset. Hosted by any other
     * activity, both stay null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ConvertLeadActivity) {
            try {
                getsaveDataInterface = (GetSaveData) context;
                account_data_interface = (AccountDataSet) context;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Sets up storage, preferences and the user model, then tags the two header containers and
     * adds them to allViews_header before createForm_headerSection builds the header and the body.
     * The result launchers are assigned after the build; only click listeners use them, and those
     * run after this method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_convert_lead, container, false);
        db = DBDynamicForm.getInstance(getActivity());

        myPreference = MySharedPreference.getInstance(getActivity());
        if (getActivity() != null)
            storageActions = new AndroidDataStorage().getInstance(getActivity());
        // The login user id and admin flag are read once here; access rules and the default
        // assigned user use them.
        assigned_user_id = myPreference.getData("LOGIN_USER_ID");
        isAdmin = myPreference.getData("IS_USER_ADMIN");
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        userViewModel.getInstance(getActivity().getApplication());
        // When APP_SCREEN_SECURED is on, FLAG_SECURE is set on the whole activity window, not just
        // on this fragment.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            /* Disable Screenshot and Multi-tasking previews.*/
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5, 5);
        linear_create = view.findViewById(R.id.layout1);
        // The body container carries the name "<module>_create", so Action_perform can hide it by
        // name when a suggestion is linked.
        linear_create.setTag(R.id.relate_module, Module_key);
        linear_create.setTag(R.id.name, Module_key + create);
        // The body container is also listed among the header views; that is the list
        // Action_perform walks.
        allViews_header.add(linear_create);
        linear_header = view.findViewById(R.id.header_ll);
        linear_header.setTag(R.id.relate_module, Module_key);
        linear_header.setTag(R.id.name, Module_key + "_header");
        allViews_header.add(linear_header);
        createForm_headerSection();
        // On RESULT_OK, the picked record is written into the body field named in the result.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        SetFiledIntentData(data);
                    }
                });
        // Header picks go to launcherHeaderDataHandle on RESULT_OK; a cancelled pick changes
        // nothing.
        HeaderresultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        launcherHeaderDataHandle(result.getData());
                    }
                });
        return view;
    }

    /**
     * Writes a record picked for the header relate field. It finds the header TextInputLayout
     * whose EditText name equals the result's name and sets its text, record id and module tags.
     * For the Account module that field is named account_id, so the pick is also reported through
     * Account_Data with the text and id. Every header TextInputLayout must wrap an EditText with a
     * name tag.
     */
    private void launcherHeaderDataHandle(Intent data) {
        if (data != null) {
            String filed_name = data.getStringExtra("name");
            String record_id = data.getStringExtra("record_id");
            String field_text = data.getStringExtra("field_text");
            String module_name = data.getStringExtra("module_name");
            // A missing name becomes empty text, so the equals calls below cannot throw.
            if (filed_name == null)
                filed_name = "";
            for (View View : allViews_header) {
                String cls_name = getClassName(View.getClass());
                // Only TextInputLayouts are considered; the checkboxes and containers in the
                // header list are skipped.
                if (cls_name.equalsIgnoreCase("TextInputLayout")) {
                     TextInputLayout text_inputLayout = (TextInputLayout)View;
                    String filed_name_2 = text_inputLayout.getEditText().getTag(R.id.name).toString();
                    if (filed_name.equals(filed_name_2)) {
                        EditText editText = text_inputLayout.getEditText();
                        editText.setText(getHtmlBoldUnderLine(field_text, false, false));
                        editText.setTag(R.id.record_id, record_id);
                        editText.setTag(R.id.relate_module, module_name);
                        // Only the Account module's header field is named account_id, so only
                        // Account picks are reported to the activity.
                        if (filed_name.equals("account_id")&&Module_key.equals("Account")){
                            account_data_interface.Account_Data(field_text,record_id);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes a record picked for a body field, returning early when both id and text are empty. A
     * text-relationship container with the matching name gets the value in its child at index 2,
     * the select-existing picker. A TextInputLayout whose EditText has that name gets the value
     * directly. The loop stops at the first match and remembers the module in parent_module.
     */
    private void SetFiledIntentData(Intent data) {
        if (data != null) {
            String filed_name = data.getStringExtra("name");
            String record_id = data.getStringExtra("record_id");
            String field_text = data.getStringExtra("field_text");
            String module_name = data.getStringExtra("module_name");
            if (record_id.isEmpty() && field_text.isEmpty())
                return;
            if (filed_name == null)
                filed_name = "";
            for (View View : allViews) {
                String cls_name = getClassName(View.getClass());
                if (cls_name.equalsIgnoreCase("LinearLayout")) {
                    LinearLayout linearLayout = (LinearLayout) View;
                    String filed_name_2 = linearLayout.getTag(R.id.name).toString();
                    String teamLayout = linearLayout.getTag(R.id.view_type).toString();
                    if (filed_name_2.equals(filed_name) && teamLayout.equals("text-relationship")) {
                        // Index 2 of a text-relationship container is the select-existing picker
                        // built by createTextRelationshipLayout.
                        TextInputLayout text_inputLayout = (TextInputLayout) linearLayout.getChildAt(2);
                        String filed_name_3 = text_inputLayout.getEditText().getTag(R.id.name).toString();
                        if (filed_name_3.equals(filed_name)) {
                            EditText editText = text_inputLayout.getEditText();
                            editText.setText(getHtmlBoldUnderLine(field_text, false, false));
                            editText.setTag(R.id.record_id, record_id);
                            editText.setTag(R.id.relate_module, module_name);
                            parent_module = module_name;
                            break;
                        }
                    }
                } else if (cls_name.equalsIgnoreCase("TextInputLayout")) {
                     TextInputLayout text_inputLayout = (TextInputLayout)View;
                    String filed_name_2 = text_inputLayout.getEditText().getTag(R.id.name).toString();
                    if (filed_name.equals(filed_name_2)) {
                        EditText editText = text_inputLayout.getEditText();
                        editText.setText(getHtmlBoldUnderLine(field_text, false, false));
                        editText.setTag(R.id.record_id, record_id);
                        editText.setTag(R.id.relate_module, module_name);
                        parent_module = module_name;
                        break;
                    }
                }
            }
        }
    }

    /**
     * onPause and onResume both send a fresh report of the form to ConvertLeadActivity, so the
     * activity holds the current views whenever this page leaves or returns to the foreground.
     */
    @Override
    public void onPause() {
        if (getActivity() instanceof ConvertLeadActivity) {
            name_value_list = new LinkedHashMap<>();
            Return_data_activity();
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        if (getActivity() instanceof ConvertLeadActivity) {
            name_value_list = new LinkedHashMap<>();
            Return_data_activity();
        }
        super.onResume();
    }

    /**
     * Builds the header and then the body. It creates the "<module>convert_lead" table that the
     * required-flag lookups read, adds the Create checkbox and the existing-record field (except
     * for Opportunity), runs createForm, then adds the copy checkboxes and the suggestions
     * container. It ends by filling from record details when there are any, otherwise by reporting
     * to the activity directly.
     */
    private void createForm_headerSection() {
        db.createTable(Module_key+"convert_lead");
        checkBox_main = new CheckBox(getActivity());
        generalizeFont(checkBox_main, getActivity());
        checkBox_main.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        checkBox_main.setId(View.generateViewId());
        checkBox_main.setTag(R.id.name, Module_key + create);
        checkBox_main.setTag(R.id.relate_module, Module_key);
        checkBox_main.setTag(R.id.view_type, "");
        String value = "Create " + module_label;
        checkBox_main.setText(getHtmlBoldUnderLine(value, false, false));
        // The box is checked before its listener is attached, so this initial state does not run
        // CreateOrSelect; SelectTypeField runs it explicitly.
        checkBox_main.setChecked(true);
        checkBox_main.requestFocus();
        // Any later toggle reapplies visibility through CreateOrSelect with empty values, so a
        // toggle never prefills the header field.
        checkBox_main.setOnCheckedChangeListener((buttonView, isChecked) -> {
            CreateOrSelect("","");
        });
        allViews_header.add(checkBox_main);
        linear_header.addView(checkBox_main, params);

        // For Opportunity the checkbox is already checked, so setChecked(true) raises no change
        // event, and no existing-record field is built.
        if ("Opportunity".equalsIgnoreCase(Module_key)) {
            checkBox_main.setChecked(true);
            checkBox_main.setVisibility(View.VISIBLE);
        }else {
            SelectTypeField();
        }

        // Plural label of the Lead module, used in the texts of both copy checkboxes.
        String newValue = db.getModuleName("Lead","module_name","module_plural");
        CheckBox checkBox_activities = new CheckBox(getActivity());
        checkBox_activities.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        checkBox_activities.setId(View.generateViewId());
        checkBox_activities.setTag(R.id.view_type, "");
        String value_activities = "Copy Activities From "+newValue;
        checkBox_activities.setText(getHtmlBoldUnderLine(value_activities, false, false));
        generalizeFont(checkBox_activities, getActivity());
        // Saved as "<module>_copy_activities" and unchecked by default; the notes box below is
        // saved as "<module>_copy_notes" and checked by default.
        checkBox_activities.setTag(R.id.name, "activities");
        checkBox_activities.setChecked(false);

        CheckBox checkBox_notes = new CheckBox(getActivity());
        generalizeFont(checkBox_notes, getActivity());
        checkBox_notes.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        checkBox_notes.setId(View.generateViewId());
        String value_note = "Copy Notes From "+newValue;
        checkBox_notes.setText(getHtmlBoldUnderLine(value_note, false, false));
        checkBox_notes.setTag(R.id.name, "notes");
        checkBox_notes.setChecked(true);

        // Body fields go into linear_create. The copy checkboxes are added to the header container
        // afterwards, so they appear below the existing-record field.
        createForm();

        allViews_header.add(checkBox_activities);
        linear_header.addView(checkBox_activities, params);
        allViews_header.add(checkBox_notes);
        linear_header.addView(checkBox_notes, params);

        // Number of lead records, zero when none were passed.
        int arrayListRecordspositon = arrayListRecords != null ? arrayListRecords.size() : 0;
        // Suggestion container for modules other than Opportunity; Suggestion_data empties and
        // refills it.
        if (!"Opportunity".equalsIgnoreCase(Module_key)) {
            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setTag(R.id.relate_module, Module_key);
            linearLayout.setTag(R.id.view_type, "");
            linearLayout.setTag(R.id.name, Module_key + suggestions);
            allViews_header.add(linearLayout);
            linear_header.addView(linearLayout, params);
        }
        // setRecordDetails ends by reporting to the activity, so each branch reports exactly once.
        if (arrayListRecords != null && arrayListRecordspositon > 0) {
            setRecordDetails(arrayListRecords);
        } else {
            Return_data_activity();
        }
    }

    /**
     * Adds the header field for choosing an existing record. Its name is the module key plus "_id"
     * in lower case (for Contact, "contact_id"), and its label is "<label> Name". The field is
     * registered in the layout table with module_required, so the hint gets " *" when that value
     * is "1". Taps open RecordsListActivity through HeaderresultLauncher, and a release on the end
     * icon clears the choice.
     */
    private void SelectTypeField (){
        String filed_name_module_name = (this.Module_key + "_id").toLowerCase();
        String filed_required = module_label + " Name";
        db.insertCreateLayout("relate",filed_name_module_name,filed_required,module_required,Module_key, "","");
        EditText editTextParent = new EditText(getActivity());
        editTextParent.setId(View.generateViewId());
        editTextParent.setTag(R.id.view_type, "relate");
        editTextParent.setTag(R.id.name, filed_name_module_name);
        editTextParent.setTag(R.id.relate_module, Module_key);
        editTextParent.setTag(R.id.record_id, "");
        // Not focusable, with no input type and no long click, so the keyboard never opens and the
        // value changes only through the picker or the clear icon.
        editTextParent.setFocusable(false);
        editTextParent.setClickable(true);
        editTextParent.setInputType(InputType.TYPE_NULL);
        editTextParent.setTextSize(16f);
        editTextParent.setOnLongClickListener(view -> false);
        editTextParent.setLongClickable(false);

        TextInputLayout text_inputLayout = new TextInputLayout(getActivity());
        text_inputLayout.setTag(R.id.name, filed_name_module_name);
        text_inputLayout.setTag(R.id.view_type, "relate");
        text_inputLayout.setTag(R.id.relate_module, Module_key);
        text_inputLayout.setTag(R.id.record_id, "");
        text_inputLayout.setId(View.generateViewId());
        text_inputLayout.addView(editTextParent);
        String req = db.getQueryResult(this.Module_key + "convert_lead", "required", filed_name_module_name);
        if (req.equals("1")) {
            text_inputLayout.setHint(filed_required + " *");
        } else {
            text_inputLayout.setHint(filed_required);
        }
        allViews_header.add(text_inputLayout);
        linear_header.addView(text_inputLayout, params);

        // Applies the starting visibility; with the Create box checked, this field is hidden.
        CreateOrSelect("","");
        editTextParent.setOnClickListener(view -> {
            String filed_name = editTextParent.getTag(R.id.name).toString();
            String module_name = editTextParent.getTag(R.id.relate_module).toString();
            String filed_text = editTextParent.getText().toString();
            Intent intent = new Intent(getActivity(), RecordsListActivity.class);
            intent.putExtra("relate_module", module_name);
            intent.putExtra("name", filed_name);
            intent.putExtra("record_id", "");
            intent.putExtra("field_text", filed_text);
            intent.putExtra("LIST_TYPE", "RELATE_LIST");
            // The pick comes back through HeaderresultLauncher to launcherHeaderDataHandle.
            HeaderresultLauncher.launch(intent);

        });
        editTextParent.setCompoundDrawablesWithIntrinsicBounds(null, null, GetCrossArrowIcon(), null);
        editTextParent.setCompoundDrawablePadding(4);
        // Handles the clear icon. On a release within the end drawable's width of the right edge,
        // a filled field is cleared and the account data is sent again, while an empty field shows
        // a warning. Both cases consume the touch so the picker does not open. Other touches
        // return false and reach the click listener.
        editTextParent.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Compares the release's raw x with the field's right edge less the width of the
                // composite end drawable.
                if (event.getRawX() >= editTextParent.getRight() - editTextParent.getCompoundDrawables()[2].getBounds().width()) {
                    if (!(editTextParent.getText().toString()).isEmpty()) {
                        editTextParent.setText("");
                        editTextParent.setTag(R.id.record_id, "");
                        // In select mode the cleared field no longer has a record id, so
                        // Update_Account_data reports nothing for it.
                        Update_Account_data(checkBox_main.isChecked());
                        return true;
                    } else {
                        ToastMsgCustom.ShowWarningMsg(getActivity(), getString(R.string.select_record_warning_message));
                        return true;
                    }
                } else {
                    return false;
                }
            }
            return false;
        });
    }

    /**
     * Builds the field's end drawable: a 15 dp close icon in the primary color layered with a 10
     * dp arrow aligned to the end. The insets keep the close icon to the left of the arrow, and
     * the touch handler treats the whole drawable width as the clear zone.
     */
    private Drawable GetCrossArrowIcon() {
        Drawable cross = new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_close).colorRes(getAttr(getActivity(), "colorPrimary")).sizeDp(15);
        Drawable arrow = new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_angle_right).colorRes(R.color.cardview_separator).sizeDp(10);
        LayerDrawable layered = new LayerDrawable(new Drawable[]{cross, arrow});
        layered.setLayerInsetEnd(0, arrow.getIntrinsicHeight());
        layered.setLayerGravity(1, Gravity.END);
        layered.setLayerInset(0, 10, 0, 40, 0);
        layered.setLayerInset(1, 150, 0, 10, 0);
        return layered;
    }

    /**
     * Switches between creating and selecting. Checked shows the body and hides the header relate
     * field; unchecked hides the body and shows the field. A non-empty name and id prefill the
     * field and lock it. In both modes the Account data is then reported for the new mode.
     */
    private void CreateOrSelect(String module_value_, String record_id) {
        if (checkBox_main.isChecked()) {
            linear_create.setVisibility(View.VISIBLE);
            CalledSelectVisibleOrHide(View.GONE,module_value_,record_id);
            Update_Account_data(checkBox_main.isChecked());
        }else {
            linear_create.setVisibility(View.GONE);
            CalledSelectVisibleOrHide(View.VISIBLE,module_value_,record_id);
            Update_Account_data(checkBox_main.isChecked());
        }
    }
    /**
     * Reports the account name and id to the activity, for the Account module only. In select mode
     * it sends the text and id of the first header relate field that has both. In create mode it
     * sends the body's name field with an empty id. When nothing matches, nothing is sent.
     */
    private void Update_Account_data(boolean Is_chekced) {
        String data = "";
        if (Module_key.equals("Account")) {
            if (!Is_chekced){
                for (View View : allViews_header) {
                    String cls_name = getClassName(View.getClass());
                    if (cls_name.equalsIgnoreCase("TextInputLayout")) {
                        TextInputLayout text_inputLayout = (TextInputLayout)View;
                        if (text_inputLayout.getEditText() != null) {
                            if (text_inputLayout.getEditText().getTag(R.id.view_type).toString().equals("relate")) {
                                String id = "";
                                if (text_inputLayout.getEditText().getTag(R.id.record_id) != null) {
                                    id = text_inputLayout.getEditText().getTag(R.id.record_id).toString();
                                }
                                if (!id.isEmpty()) {
                                    if (!text_inputLayout.getEditText().getText().toString().isEmpty()){
                                        data = text_inputLayout.getEditText().getText().toString();
                                        account_data_interface.Account_Data(data, id);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }else {
                for (View View : allViews) {
                    String cls_name = getClassName(View.getClass());
                    if (cls_name.equalsIgnoreCase("TextInputLayout")) {
                        TextInputLayout text_inputLayout = (TextInputLayout)View;
                        if (text_inputLayout.getEditText() != null) {
                            String filedname = text_inputLayout.getEditText().getTag(R.id.name).toString();
                            if (filedname.equals("name") && Module_key.equals("Account")) {
                                data = text_inputLayout.getEditText().getText().toString();
                                account_data_interface.Account_Data(data, "");
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Sets the visibility of every header relate field to type. When both module_value_ and
     * record_id are non-empty, the field is also filled and disabled; this is how an id already on
     * the lead locks the choice.
     */
    private void CalledSelectVisibleOrHide(int type,String module_value_, String record_id) {
        for (View View : allViews_header) {
            String cls_name = getClassName(View.getClass());
            if (cls_name.equalsIgnoreCase("TextInputLayout")) {
                TextInputLayout text_inputLayout = (TextInputLayout)View;
                if (text_inputLayout.getEditText() != null) {
                    if (text_inputLayout.getEditText().getTag(R.id.view_type).toString().equals("relate")) {
                        if (!module_value_.isEmpty()) {
                            if (!record_id.isEmpty()) {
                                text_inputLayout.getEditText().setText(module_value_);
                                text_inputLayout.getEditText().setTag(R.id.record_id, record_id);
                                text_inputLayout.setEnabled(false);
                            }
                        }
                        text_inputLayout.setVisibility(type);
                    }
                }
            }
        }
    }
    /**
     * Rebuilds the suggestions for a module. It empties the "<module>_suggestions" container in
     * the given list, then adds one block per group whose data list is non-empty. Each group holds
     * a description and a data list of record maps. An exception, such as a group without data, is
     * printed and ends the remaining groups.
     */
    public void Suggestion_data(String module_key, ArrayList<LinkedHashMap<String, Object>> linkedHashMap_suggestion, List<View> allView_header) {
        if (module_key != null && linkedHashMap_suggestion != null) {

            try {
                for (View View : allView_header) {
                    String cls_name = getClassName(View.getClass());
                    if (cls_name.equalsIgnoreCase("LinearLayout")) {
                        LinearLayout linearLayout = (LinearLayout) View;
                        String filedname = linearLayout.getTag(R.id.name).toString();
                        // Only the container for this module is emptied; blocks for other modules
                        // stay as they are.
                        if ((module_key+suggestions).equals(filedname)) {
                            linearLayout.removeAllViews();
                        }
                    }
                }
                for (int i = 0, arraylistSize = linkedHashMap_suggestion.size(); i < arraylistSize; i++) {
                    LinkedHashMap<String, Object> Suggestion_View_data = linkedHashMap_suggestion.get(i);
                    String description = String.valueOf(Suggestion_View_data.get("description"));
                    ArrayList<LinkedHashMap<String, Object>> data = (ArrayList<LinkedHashMap<String, Object>>) Suggestion_View_data.get("data");
                    // A group with no records adds nothing, not even its title.
                    if (!data.isEmpty()){
                        Generate_Suggestion_View(description, data, module_key, allView_header);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Receives the account name and id for the Account module. The id is empty when a new account
     * is being created from the body.
     */
    public interface AccountDataSet {
        void Account_Data(String text, String id);
    }

    /**
     * Appends one suggestion block to the module's suggestion container: a title, a two-card chip
     * group and a read-more label. At most two records get cards; with five records, two cards
     * show and the label offers the other three, opening the full list dialog. Tapping a name
     * opens that record, and tapping its link icon links it to the header field.
     */
    private void Generate_Suggestion_View(String email_phone, ArrayList<LinkedHashMap<String, Object>> array_map, String module_key, List<View> allView_header) {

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
                    // The inflated layout holds two cards, each with a name text and a link
                    // button. Both cards start hidden, and a card is shown only when a record
                    // exists for it.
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

                    for (int i = 0; i < rec_size; i++) {
                        LinkedHashMap<String, Object> hashmap = array_map.get(i);
                        String name = String.valueOf(hashmap.get("name"));
                        String id = String.valueOf(hashmap.get("id"));

                        // String.valueOf on a missing key yields the text "null", which is
                        // replaced here with empty text.
                        if (name == null || name.equals("null")) {
                            name = "";
                        }
                        if (id == null || id.equals("null")) {
                            id = "";
                        }
                        // Index 0 fills the first card and index 1 the second; rec_size is at most
                        // two, so no other index occurs.
                        if (i == 0) {
                            first_card.setVisibility(View.VISIBLE);
                            txt_suggestion_1.setText(FromHtml.getHtmlBoldUnderLine(name, false, true));
                            txt_suggestion_1.setTag(R.id.record_id, id);
                            txt_suggestion_1.setTag(R.id.relate_module, module_key);

                            // The listeners read the record id and module back from the view tags
                            // at tap time.
                            txt_suggestion_1.setOnClickListener((v) -> {
                                Action_perform("detail", txt_suggestion_1.getTag(R.id.relate_module).toString(),
                                        txt_suggestion_1.getTag(R.id.record_id).toString(), txt_suggestion_1.getText().toString(), allView_header);
                            });

                            link_btn_suggestion_1.setTag(R.id.record_id, id);
                            link_btn_suggestion_1.setTag(R.id.name, name);
                            link_btn_suggestion_1.setTag(R.id.relate_module, module_key);

                            // The link action passes the displayed name together with the stored
                            // id.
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
                    // The read-more label keeps the module in a tag, so its click opens the full
                    // list for that module.
                    TextView txtlabel = new TextView(getActivity());
                    layout.addView(txtlabel);
                    txtlabel.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                    txtlabel.setTextSize(16);
                    txtlabel.setPadding(4, 0, 4, 0);
                    txtlabel.setTag(R.id.relate_module, module_key);
                    // The label appears only when more than two records exist, and it names how
                    // many are hidden: the list size minus two.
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

                    // Starts the suggestion showcase only once. It runs only when the showcase is
                    // neither done nor marked shown, a first card is visible, the tour restart
                    // flag is on and tour skip is off. The done flag is saved before the activity
                    // starts, so later blocks skip it.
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
     * Acts on a chosen suggestion. For "link", it fills and shows every header relate field with
     * the record's name and id, unchecks the module's create checkbox and hides the body container
     * named "<module>_create". Any other value opens ContactDetailActivity for the record.
     */
    public void Action_perform(String from, String module_name,
                               String recordid, String record_name, List<View> allview_header) {
        if (from.equals("link")) {
            for (View view : allview_header) {
                String className = Utils.getClassName(view.getClass());
                if (className.equalsIgnoreCase("TextInputLayout")) {
                    TextInputLayout textInputLayout = (TextInputLayout) view;
                    String view_type = textInputLayout.getEditText().getTag(R.id.view_type).toString();
                    if (view_type.equals("relate")) {
                        textInputLayout.setVisibility(View.VISIBLE);
                        textInputLayout.getEditText().setText(record_name);
                        textInputLayout.getEditText().setTag(R.id.record_id, recordid);
                    }
                } else if (className.equalsIgnoreCase("CheckBox")) {
                    CheckBox checkBox = (CheckBox) view;
                    String tag_name = checkBox.getTag(R.id.name).toString();
                    if ((module_name + "_create").equals(tag_name)) {
                        // Unchecking a checked box fires its listener, which runs CreateOrSelect
                        // and so hides the body and shows the header field.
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
            // The detail action opens ContactDetailActivity with the record id, module and name,
            // whatever the module is.
            Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
            intent.putExtra("record_id", recordid);
            intent.putExtra("module_name", module_name);
            intent.putExtra("record_name", record_name);
            startActivity(intent);
        }
    }

    /**
     * Shows every suggested record in a dialog with a search box. The adapter receives the dialog
     * and routes a row's detail or link action to Action_perform. Touches outside the dialog do
     * not close it.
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

        // With no records, the text shows "No record found" and also becomes the list's empty
        // view.
        if (array_map.size() == 0) {
            txtEmpty.setVisibility(View.VISIBLE);
            txtEmpty.setText("No record found");
            listview.setEmptyView(txtEmpty);
        } else {
            txtEmpty.setVisibility(View.GONE);
        }

        // Each text change filters the adapter with the whole search text.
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
     * Builds the body from the module's layout rows. Rows come from the LRU cache under
     * "<module>convert_lead", or from the database and are then cached, so later builds for the
     * same module skip the query. Each row is read into strings, registered with
     * insertCreateLayout, given its option list and passed to the builder for its type; unknown
     * types get a text field. Any exception is printed and ends the build at that row.
     */
    private void createForm() {
        try {

            // A fresh body list; views from any earlier build are no longer tracked.
            allViews = new ArrayList<>();
            ArrayList<HashMap<String, Object>> sl_array_list;
            if (Cache.getInstance().getLru().get(Module_key + "convert_lead") != null) {
                sl_array_list = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(Module_key + "convert_lead");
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

                // A missing key keeps the empty default. A key present with a null value makes
                // requireNonNull throw, which ends the build through the outer catch.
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

                // readonly "1" builds the field disabled; every other value leaves it editable.
                boolean editable = true;

                if (readonly.equals("1")) {
                    editable = false;
                }

                // A mapping of "Select" means no source field is chosen, so it is treated as empty
                // and the field is not filled from the lead.
                if (mapping.equalsIgnoreCase("Select")) {
                    mapping = "";
                }

                // A relate team_id field is handled as team_set_id, which selects the team rows
                // below and the team handling in setRecordDetails and Get_Save_Data.
                if ("relate".equals(type) && "team_id".equals(name)) {
                    name = "team_set_id";
                }
                db.insertCreateLayout(type, name, display_label, required, module, "", "");

                spinner_list = new HashMap<>();

                // Options come from the named dom list unless it is "undefined". With only a
                // function, the list name is derived from that function. Flex-relate fields always
                // use the fixed flex-relate dom list. With neither options nor a function, the
                // field gets no options.
                if (!options.isEmpty() && function.isEmpty()) {
                    if (!options.equals("undefined")) {
                        spinner_list = db.getDomListValueKey(options);
                    }

                } else if (options.isEmpty() && !function.isEmpty()) {
                    options = Utils.GetFunctionToOptionName(function);
                    spinner_list = db.getDomListValueKey(options);
                }
                if (type.equals("flex-relate")) {
                    options = Constant.FLEX_RELATE_DOM_LIST;
                    spinner_list = db.getDomListValueKey(options);
                }
                // Option keys in the map's iteration order; the radio and select builders receive
                // these keys.
                ArrayList<String> spinnerList = new ArrayList<>(spinner_list.keySet());
                // Date, time, datetime, radio and flex-relate fields first get a label TextView
                // named "<name>_label". Fill and save code skips labels by that suffix.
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
                        spinnerHashmap.put(name, spinner_list);
                        CreateSearchableSpinner(name, display_label, spinnerList, editable, access, value, options, function, mapping);
                        break;
                    case "date":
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
                    // The literal "parent_module" fills the childModule slot, and the record id
                    // and account name are empty, so the field starts without a preset record.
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
                    // team_set_id gets the team rows: a new container and a first, primary row set
                    // to the user's default team from USER_DEFAULT_TEAM. Other relate fields get a
                    // single picker field.
                    case "relate":
                        if (name.equals("team_set_id")) {
                            linearTeamLayout = new LinearLayout(getActivity());
                            linearTeamLayout.setOrientation(LinearLayout.VERTICAL);
                            // The default team id fills both the record id and isprimary slots,
                            // and the editable flag fills the required slot.
                            createTeamField("team_set_id" + teamCount, "", myPreference.getData(
                                    "USER_DEFAULT_TEAM"), display_label, myPreference.getData(
                                    "USER_DEFAULT_TEAM"), type, module, "", editable, true,
                                    teamCount, value, mapping, relate, access);
                        } else {
                            createRelateTextInputLayout(name, table_name, "", display_label, "", type, module, "",
                                    editable, value, mapping, relate, access);
                        }
                        break;
                    // These types become a single "Copy <label>" checkbox rather than input
                    // fields.
                    case "multi-email":
                    case "multi-phone":
                    case "multi-address":
                    case "comment":
                        createMultipleEdittextField(name, display_label, type, editable, value, mapping, access);
                        break;
                    default:
                        createTextInputLayout(name, display_label, type, editable, value, maxlength, mapping, access);
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Replays the dependency rules of select fields whose values triggered one, now that every
        // body view exists.
        if (invokeDependencyAppliedFieldsList.size() > 0) {
            for (String fieldName : invokeDependencyAppliedFieldsList
            ) {
                ValidateDependentFields.invokeSpinnerManually(fieldName, allViews);
            }
        }

    }

    /**
     * Copies the lead's values into the header and body. For modules other than Opportunity, an id
     * under "<module>_id" switches the header to select mode and locks the chosen record. Each
     * record map is then applied to every body view, matched by class name and read through the
     * view's mapping tag. Afterwards field access rules run for non-admins, the loading dialog is
     * dismissed and the form is reported to the activity.
     */
    public void setRecordDetails(final ArrayList<HashMap<String, Object>> arrayListRecords) {

        // Schedules AlertDialogCustom.dismissDialog one second later, in addition to the direct
        // call at the end of this method.
        handler.postDelayed(() -> AlertDialogCustom.dismissDialog(getActivity()), 1000);

        int list_data = arrayListRecords.size();

        if (list_data > 0) {
            // Opportunity has no existing-record header field, so this step is skipped for it.
            if (!"Opportunity".equals(Module_key)) {
                // Use the first record that carries the module's id key to create or select the related record
                records:
                for (int i = 0; i < list_data; i++) {
                    HashMap<String, Object> recordDetails = arrayListRecords.get(i);
                    String id = "";
                    for (Map.Entry<String, Object> recordDetail : recordDetails.entrySet()) {
                        String moduleKey = (Module_key + "_id").toLowerCase();
                        if ((recordDetail.getKey()).equalsIgnoreCase(moduleKey)) {
                            if (recordDetails.containsKey(moduleKey)) {
                                id = String.valueOf(recordDetails.get(moduleKey));
                            }

                            if (!id.isEmpty()) {
                                String account_name = "";
                                // id is non-empty here, so this unchecks the Create box. The
                                // change fires its listener, which runs CreateOrSelect with empty
                                // values before the call below fills the field.
                                checkBox_main.setChecked(id.isEmpty());
                                if (!id.isEmpty()) {
                                    checkBox_main.setEnabled(false);
                                    // The display name comes from "<module>_id_name". For Account,
                                    // a record with account_id "7" and account_id_name "North"
                                    // fills the header field with North, stores id 7 and disables
                                    // the field.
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
            // Records are applied in order, so a later record overwrites what an earlier one set
            // on the same view, even with empty text.
            for (int i = 0; i < list_data; i++) {
                final HashMap<String, Object> recordDetails = arrayListRecords.get(i);
                for (View av : allViews) {
                    String clsName = Utils.getClassName(av.getClass());
                    // Views are matched by exact class name, so each branch handles only the views
                    // whose class name equals its own.
                    if (clsName.equalsIgnoreCase("EditText")) {
                        EditText et = (EditText) av;
                        String mapping = et.getTag(R.id.mapping).toString();
                        String fieldName = et.getTag(R.id.name).toString();
                        String DisplayString = GetDataBasedOnKey(mapping, recordDetails);
                        // A body field named name whose mapping ends in "_id" shows the matching
                        // "_name" entry instead; mapping "account_id" reads "account_id_name".
                        if (fieldName.equals("name") && mapping.endsWith("_id")) {
                            mapping += "_name";
                            DisplayString = GetDataBasedOnKey(mapping, recordDetails);
                        }
                        // The texts "false" and "-1" count as no value and are shown as empty.
                        DisplayString = DisplayString.equals("false") || DisplayString.equals("-1") ? "" : DisplayString;
                        if (!mapping.isEmpty()) {
                            et.setText(FromHtml.getHtmlBoldUnderLine(DisplayString, false, false));
                        }
                    } else if (clsName.equalsIgnoreCase("Button")) {
                        // A Button's mapped value is parsed as a JSON array of attachments with
                        // filename, fileId and fileSize. Each entry is marked as from "noteEdit"
                        // with an empty base64 string, so Get_Save_Data later saves it by fileId.
                        // A parse failure is printed and keeps the entries read before it.
                        Button btn = (Button) av;
                        final String mapping = btn.getTag(R.id.mapping).toString();
                        String attachmentList = GetDataBasedOnKey(mapping, recordDetails);
                        if (!attachmentList.isEmpty()) {

                            if (!mapping.isEmpty()) {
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
                                // Only a non-empty list is bound to lvAttach and made visible.
                                if (ArrayMapNoteAttachment.size() > 0) {
                                    AttachmentListAdapter attachmentListAdapter = new AttachmentListAdapter(getActivity(), ArrayMapNoteAttachment, "", lvAttach);
                                    lvAttach.setAdapter(attachmentListAdapter);
                                    lvAttach.setVisibility(View.VISIBLE);
                                    EmailComposeActivity.setListViewHeightBasedOnChildren(lvAttach);
                                    attachmentListAdapter.notifyDataSetChanged();
                                }

                                // Pending not-attached entries are shown here, and showError then
                                // clears them.
                                if (map != null && map.size() > 0) {
                                    showError(map);
                                }
                            }

                        }
                    } else if (clsName.equalsIgnoreCase("TextView")) {
                        // Label TextViews, named with the _label suffix, are skipped, and
                        // multi-select values are not written as text.
                        TextView tv = (TextView) av;
                        String fieldName = tv.getTag(R.id.name).toString();
                        if (!fieldName.endsWith("_label")) {
                            String type = tv.getTag(R.id.view_type).toString();
                            String mapping = tv.getTag(R.id.mapping).toString();
                            String DisplayString = GetDataBasedOnKey(mapping, recordDetails);


                            if (fieldName.equals("name") && mapping.endsWith("_id")) {
                                mapping += "_name";
                                DisplayString = GetDataBasedOnKey(mapping, recordDetails);
                            }

                            DisplayString = DisplayString.equals("false") || DisplayString.equals("-1") ? "" : DisplayString;

                            if (!type.equals("multi-select") && !mapping.isEmpty()) {
                                tv.setText(FromHtml.getHtmlBoldUnderLine(DisplayString, false, false));
                            }
                        }
                    } else if (clsName.equalsIgnoreCase("CheckBox")) {
                        // The copy checkboxes of multi-email, multi-address, multi-phone and
                        // comment fields keep their default state. Other mapped checkboxes are
                        // checked only when the value is "1".
                        CheckBox cb = (CheckBox) av;
                        String mapping = cb.getTag(R.id.mapping).toString();
                        String type = cb.getTag(R.id.view_type).toString();
                        if (!type.equals("multi-email") && !type.equals("multi-address") && !type.equals("multi-phone")
                                && !type.equals("comment")) {
                            if (!mapping.isEmpty()) {
                                String DisplayString = GetDataBasedOnKey(mapping, recordDetails);
                                cb.setChecked(DisplayString.equals("1"));
                            }
                        }
                    } else if (clsName.equalsIgnoreCase("TextInputLayout")) {
                        // TextInputLayouts are filled by type: relate and flex-relate by id and
                        // name, multi-select and select by dom key, and everything else as text.
                        TextInputLayout til = (TextInputLayout) av;
                        final String mapping = til.getTag(R.id.mapping).toString();
                        String type = til.getTag(R.id.view_type).toString();
                        String fieldName = til.getTag(R.id.name).toString();
                        switch (type) {
                            case "relate":
                            case "flex-relate":
                                String parentId, parentName, parentTypeId;
                                EditText view;
                                // A flex-relate wrapper holds a row rather than an EditText, so
                                // its record field is fetched through Utils.Flex_Field_edt_return.
                                if (type.equals("flex-relate")) {
                                    view = (EditText) Utils.Flex_Field_edt_return(til, "Record");
                                } else {
                                    view = til.getEditText();
                                }
                                if (!mapping.isEmpty()) {
                                    // A mapping containing "parent" reads parent_module,
                                    // parent_type and parent_id into parentTypeId, parentName and
                                    // parentId. Other mappings read the id from the mapping key
                                    // and the name from "<mapping>_name".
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

                                    // The assigned user's full name comes from the user view model
                                    // by id, and the id is stored on the field.
                                    if (fieldName.equals("assigned_user_id")) {
                                        String parentAssignedId = recordDetails.containsKey(mapping) ? String.valueOf(recordDetails.get(mapping)) : "";
                                        if (view != null) {
                                            view.setText(FromHtml.getHtmlBoldUnderLine(userViewModel.getUserFullName(parentAssignedId), false, false));
                                        }
                                        view.setTag(R.id.record_id, parentAssignedId);
                                    } else if (!parentId.isEmpty() && !parentName.isEmpty()) {
                                        // With both id and name, the field shows the name and
                                        // stores the id on itself and on its wrapper; flex-relate
                                        // fields also get their module through
                                        // Utils.SetValue_Flex_Field.
                                        view.setText(FromHtml.getHtmlBoldUnderLine(parentName, false, false));
                                        view.setTag(R.id.record_id, parentId);
                                        til.setTag(R.id.record_id, parentId);
                                        if (type.equals("flex-relate")) {
                                            Utils.SetValue_Flex_Field(getActivity(), til, parentName, parentTypeId, parentId);
                                        } else {
                                            view.setTag(R.id.record_id, parentId);
                                        }
                                    } else if (fieldName.equals("account_id")) {
                                        // Without an id, an account_id field outside the Account
                                        // module still shows the account name but keeps an empty
                                        // record id.
                                        if (!Module_key.equals("Account")) {
                                            view.setText(FromHtml.getHtmlBoldUnderLine(parentName, false, false));
                                            view.setTag(R.id.record_id, "");
                                        }
                                    }
                                }
                                break;

                            case "multi-select":
                                // A multi-select wrapper shows the texts for the stored keys,
                                // looked up through its dom name and function tags.
                                String dom_name = Objects.requireNonNull(til.getEditText()).getTag(R.id.dom_name).toString();
                                String function_name = Objects.requireNonNull(til.getEditText()).getTag(R.id.function).toString();
                                if (!mapping.isEmpty()) {
                                    String dom_key = GetDataBasedOnKey(mapping, recordDetails);
                                    til.getEditText().setText((Utils.GetMultiSelectValueBasedOnKey(getActivity(), dom_name, dom_key, function_name)));
                                }
                                break;
                            // A select field looks up its stored key in the field's dom list and
                            // shows the matching text. The key is also kept in
                            // SpinnerFieldAndValues for dependent fields. A key that is not in the
                            // list leaves the field as it was.
                            case "select":
                                if (!mapping.isEmpty()) {
                                    dom_name = til.getTag(R.id.dom_name).toString();
                                    String spinner_lists = GetDataBasedOnKey(mapping, recordDetails);
                                    if (!dom_name.isEmpty() && db != null && !dom_name.equals("undefined")) {
                                        spinner_list = db.getDomListValueKey(dom_name);
                                    }
                                    if (spinner_list != null) {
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
                                    // Currency is read by the field's own name rather than its
                                    // mapping. Numeric text is formatted with
                                    // Utils.StringConversion, other text is shown unchanged, and
                                    // empty text leaves the field as it was.
                                    if (type.equals("currency")) {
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
                        // LinearLayouts are filled by view type. Every type reads the mapping key
                        // except time, which reads the field name.
                        LinearLayout ln = (LinearLayout) av;
                        String fieldName = ln.getTag(R.id.name).toString();
                        String type = ln.getTag(R.id.view_type).toString();
                        String mapping = ln.getTag(R.id.mapping).toString();
                        if (!mapping.isEmpty()) {
                            switch (type) {
                                // Dates arrive as yyyy-MM-dd and are shown in the CRM_DATE_FORMAT
                                // preference format.
                                case "date":
                                    TextInputLayout mytil = (TextInputLayout) ln.getChildAt(0);
                                    String dateDisplay = GetDataBasedOnKey(mapping, recordDetails);
                                    dateDisplay = dateDisplay.equals("false") || dateDisplay.equals("-1") ? "" : dateDisplay;
                                    mytil.getEditText().setText(Utility.getDate(getActivity(), dateDisplay, "yyyy-MM-dd", "CRM_DATE_FORMAT"));
                                    break;

                                // Datetimes arrive in UTC as yyyy-MM-dd HH:mm:ss. The value is
                                // parsed, converted to the login time zone in CRM_DATETIME_FORMAT,
                                // parsed again with the DATE_FORMAT and TIME_FORMAT preferences,
                                // and split into the date and time fields. An empty or unparsable
                                // value throws ParseException, which is printed and leaves both
                                // fields unchanged.
                                case "datetime":
                                    String date_time_values = GetDataBasedOnKey(mapping, recordDetails);
                                    TextInputLayout tilDate = (TextInputLayout) ln.getChildAt(0);
                                    TextInputLayout tilTime = (TextInputLayout) ln.getChildAt(1);
                                    date_time_values = date_time_values.equals("false") || date_time_values.equals("-1") ? "" : date_time_values;
                                    try {
                                        SimpleDateFormat date_format = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH);
                                        SimpleDateFormat time_format = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"), Locale.ENGLISH);
                                        SimpleDateFormat date_time_format = new SimpleDateFormat(myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT"), Locale.ENGLISH);

                                        Date sourceDate = sourceFormat.parse(date_time_values);
                                        final Calendar myCalendar = Calendar.getInstance();
                                        if (sourceDate != null) {
                                            myCalendar.setTime(sourceDate);
                                        }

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

                                // Times arrive as HH:mm:ss in UTC and are shown in the login time
                                // zone with CRM_TIME_FORMAT.
                                case "time":
                                    mytil = (TextInputLayout) ln.getChildAt(0);
                                    String time_act = GetDataBasedOnKey(fieldName, recordDetails);
                                    time_act = time_act.equals("false") || time_act.equals("-1") ? "" : time_act;
                                    mytil.getEditText().setText(Utility.getTimeWithTimeZone(getActivity(), time_act, "HH:mm:ss", "CRM_TIME_FORMAT", "UTC", "LOGIN_TIMEZONE"));
                                    break;

                                // The team container's first row holds the primary team, and that
                                // row's TextInputLayout is at index 1.
                                case "relate": {
                                    final TextInputLayout teamTil = (TextInputLayout) ((LinearLayout) ln.getChildAt(0)).getChildAt(1);
                                    String tag = teamTil.getEditText().getTag(R.id.name).toString();
                                    String team_set_id = (GetDataBasedOnKey("team_set_id", recordDetails));
                                    team_set_id = team_set_id == null ? "" : team_set_id;

                                    if (!team_set_id.isEmpty()) {
                                        // Rows beyond the first are removed before the record's
                                        // team set is applied.
                                        ClearPreviousSetTeam();
                                        // multi teams logic for the input main field
                                        if (tag.startsWith("team_set_id")) {
                                            String dom_name_value = GetDataBasedOnKey("team_set_id", recordDetails);
                                            if (!dom_name_value.equals("") && !dom_name_value.isEmpty()) {
                                                // A list value such as ["t1","t2"] is split at the
                                                // first comma. Characters from index 2 up to one
                                                // before the comma give the primary id t1. The rest,
                                                // "t2"] with "[" put back in front, becomes ["t2"]
                                                // for createTeams. The primary id goes first in
                                                // mTeamCollection.
                                                if (dom_name_value.contains(",")) {
                                                    int start_pos = 2;
                                                    int end_pos = dom_name_value.indexOf(",") - 1;
                                                    String primary_value = dom_name_value.substring(start_pos, end_pos);
                                                    String temp_team_id = dom_name_value.substring(dom_name_value.indexOf(",") + 1);
                                                    teamTil.getEditText().setText(getTeamName(primary_value));
                                                    teamTil.getEditText().setTag(R.id.record_id, primary_value);
                                                    teamTil.getEditText().setTag(R.id.primary, true);
                                                    String fieldAccess = teamTil.getTag(R.id.fieldAccess).toString();

                                                    mTeamCollection.add(0, primary_value);
                                                    if (!temp_team_id.isEmpty()) {
                                                        // The other team rows are built half a second later
                                                        // on the handler.
                                                        handler.postDelayed(() ->
                                                                        createTeams(teamTil.getEditText(), fieldAccess, ("[" + temp_team_id),
                                                                                teamTil.getEditText().getTag(R.id.display_label).toString(),
                                                                                teamTil.getEditText().getTag(R.id.relate).toString())
                                                                , 500);
                                                    }
                                                } else {
                                                    // A single value is used as the team id directly,
                                                    // with its name from Utils.GetTeamName.
                                                    teamTil.getEditText().setText(Utils.GetTeamName(getActivity(), dom_name_value));
                                                    teamTil.getEditText().setTag(R.id.record_id, dom_name_value);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                }
                                // The stored keys go into the container's record_id tag, which
                                // Get_Save_Data reads, and are shown as collapsed chips.
                                case "multi-select":
                                    String dom_name = ln.getTag(R.id.dom_name).toString();
                                    String function_name = ln.getTag(R.id.function).toString();
                                    String dom_key = GetDataBasedOnKey(mapping, recordDetails);
                                    ln.setTag(R.id.record_id, dom_key);
                                    StringBuilder values_list = Utils.GetMultiSelectValueBasedOnKey(getActivity(), dom_name, dom_key, function_name);
                                    DisplayMultiSelectField(ln, values_list.toString(), false);
                                    break;
                                // The children are the checkbox at 0, the new-name field at 1 and
                                // the select-existing field at 2. Without a "<mapping>_name"
                                // value, the box is unchecked and the new-name field is emptied.
                                // With one, the box is checked and the select field gets the name
                                // and the id read by the mapping key.
                                case "text-relationship":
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

        // Non-admin users get the per-field access rules based on the record's owner.
        if (!isAdmin.equals("1")) {
            FieldsAccessibility(arrayListRecords);
        }

        AlertDialogCustom.dismissDialog(getActivity());

        // Reports the filled form to the activity.
        Return_data_activity();
    }


    /**
     * Applies field access rules. The owner is the assigned_user_id of the first record that has
     * one; if no record has it, the previous value stays. With a non-empty owner, every body view
     * that has a fieldAccess tag is passed to RestrictFieldsAccess.
     */
    public void FieldsAccessibility(ArrayList<HashMap<String, Object>> arrayListRecords) {
        for (int i = 0; i < arrayListRecords.size(); i++) {
            HashMap<String, Object> recordDetails = arrayListRecords.get(i);
            if (recordDetails.containsKey("assigned_user_id")) {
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

    /**
     * Removes every team row except the first, going from the last index down so that removals do
     * not shift rows still to be visited. Each row's children are removed before the row itself.
     */
    private void ClearPreviousSetTeam() {
        if (linearTeamLayout != null) {

            for (int i = (linearTeamLayout.getChildCount() - 1) ; i > 0; i--) {
                for (int i1 = ((LinearLayout) linearTeamLayout.getChildAt(i)).getChildCount() - 1; i1 >= 0; i1--) {
                    ((LinearLayout) linearTeamLayout.getChildAt(i)).removeViewAt(i1);
                }
                linearTeamLayout.removeViewAt(i);
            }

        }
    }

    /**
     * Returns the value for key as text, or empty text when the key is absent; a key mapped to
     * null gives the text "null".
     */
    private String GetDataBasedOnKey(String key, HashMap<String, Object> records) {
        String Final_return_value = records.containsKey(key) ? String.valueOf(records.get(key)) : "";
        return Final_return_value != null ? Final_return_value : "";
    }

    /**
     * Sends the form to the activity. SaveData_view goes first, with the module key, body views,
     * header views and required flag, then SaveData with name_value_list. name_value_list is
     * replaced by a new map before both calls.
     */
    private void Return_data_activity() {

        name_value_list = new LinkedHashMap<>();
        getsaveDataInterface.SaveData_view(Module_key, allViews, allViews_header, module_required);


        if (name_value_list != null) {
            getsaveDataInterface.SaveData(name_value_list);
        }
    }

    /**
     * Not attachFile pop-up
     */

    public void showError(Map<String, Double> hashmap) {
        // Builds and shows, on the UI thread, a non-cancelable dialog that lists the given entries
        // with an OK button. It then empties the map field so the same entries are not shown
        // again.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                final View view1 = inflater.inflate(R.layout.file_not_attched, null);
                dialog = new AlertDialog.Builder(getActivity())
                        .setView(view1)
                        .setTitle("Not Attached File ")
                        .setCancelable(false)
                        .setIcon(R.mipmap.ic_launcher)
                        .setNegativeButton("OK", null).create();

                ListView file_list = (ListView) view1.findViewById(R.id.list_fileNotAttached);

                FileNotAttachAdapter adapter = new FileNotAttachAdapter(getActivity(), hashmap);
                file_list.setAdapter(adapter);


                if (!dialog.isShowing()) {
                    dialog.show();
                } else {
                    adapter.notifyDataSetChanged();
                }
                map = new HashMap<>();

            }
        });

    }

    /**
     * Builds one team row: a radio button marking the primary team, the read-only team field and
     * an add or remove image, appended to linearTeamLayout. The first call, when the container has
     * no parent yet, attaches the container to the body and to allViews. The team id is the first
     * default team for record_id, or record_id itself. Further default teams become extra rows by
     * recursion, and the first primary build also adds rows from USER_TEAMS.
     */
    private void createTeamField(String name, String table_name, String record_id, String heading_name,
                                 String isprimary, final String view_type, String relate_module, String dom_name,
                                 boolean required, boolean is_team_set_id, int index, String value, String mapping,
                                 String relate, String edit_access) {

        linearTeamLayout.setTag(R.id.name, name);
        linearTeamLayout.setTag(R.id.fieldAccess, edit_access);
        linearTeamLayout.setTag(R.id.view_type, view_type);
        linearTeamLayout.setTag(R.id.mapping, mapping);

        ArrayList<String> gettingDefaultTeamId = Utils.GetDefaultTeamList(getActivity(), record_id);
        String teamId = record_id;
        // When Utils.GetDefaultTeamList returns ids, the first becomes this row's team and the
        // rest are added below as non-primary rows.
        if (gettingDefaultTeamId != null && gettingDefaultTeamId.size() > 0) {
            teamId = gettingDefaultTeamId.get(0);
        }

        EditText edittext = new EditText(getActivity());
        edittext.setId(View.generateViewId());
        // function use to generalize the font
        Utils.generalizeFont(edittext, getActivity());
        edittext.setTag(R.id.view_type, view_type);
        edittext.setTag(R.id.name, name);
        edittext.setTag(R.id.fieldAccess, edit_access);
        edittext.setTag(R.id.table_name, table_name);
        edittext.setTag(R.id.mapping, mapping);
        // The row's EditText stores the team id; Get_Save_Data reads it and row removal uses it.
        edittext.setTag(R.id.record_id, teamId);
        edittext.setTag(R.id.relate_module, relate_module);
        edittext.setTag(R.id.dom_name, dom_name);
        edittext.setTag(R.id.relate, relate);
        edittext.setTag(R.id.display_label, heading_name);
        edittext.setClickable(true);
        // required carries the field's editable flag here, so it decides whether the team field
        // can be used.
        edittext.setEnabled(required);
        // No input type, so the team name is set only by code.
        edittext.setInputType(InputType.TYPE_NULL);

        ImageView addbutton = new ImageView(getActivity());
        addbutton.setPadding(5, 5, 5, 5);


        LinearLayout.LayoutParams imagebuuton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imagebuuton.rightMargin = 5;
        addbutton.setLayoutParams(imagebuuton);
        addbutton.setId(View.generateViewId());
        addbutton.setTag(R.id.name, name);

        SetColorOnEdittextPlat(edittext);

        if (RequestFlagForTeamField == false) {
            edittext.setFocusable(false);
        } else {
            edittext.requestFocus();
        }

        LinearLayout.LayoutParams textLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParam.weight = 1;
        TextInputLayout textInputLayout = new TextInputLayout(getActivity());
        textInputLayout.setTag(R.id.name, name);
        textInputLayout.setLayoutParams(textLayoutParam);
        textInputLayout.setTag(R.id.fieldAccess, edit_access);
        textInputLayout.setTag(R.id.view_type, view_type);
        textInputLayout.setTag(R.id.mapping, mapping);
        textInputLayout.setTag(R.id.relate, relate);
        textInputLayout.setId(View.generateViewId());
        textInputLayout.addView(edittext);

        db.getQueryResult(Module_key + "convert_lead", "required", name);

        textInputLayout.setEnabled(required);

        LinearLayout.LayoutParams radioBtnLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        radioBtnLayoutParam.topMargin = 15;
        RadioGroup rg = new RadioGroup(getActivity());
        rg.setLayoutParams(radioBtnLayoutParam);
        rg.setTag(R.id.view_type, view_type);

        rg.setId(View.generateViewId());
        rg.setTag(R.id.name, heading_name);

        RadioButton radioButton = new RadioButton(getActivity());
        radioButton.setScaleX((float) 0.8);
        radioButton.setScaleY((float) 0.8);

        radioButton.setId(View.generateViewId());
        radioButton.setTag(R.id.name, heading_name);
        radioButton.setTag(R.id.module_name, module_label);
        radioButton.setChecked(false);

        rg.addView(radioButton, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Selecting a primary team clears every row's group and checks only the row whose radio id
        // equals the clicked one. The primary tag is updated on each row's radio button and team
        // field to match.
        radioButton.setOnClickListener(v -> {

            if (v.getTag(R.id.module_name).equals(module_label)) {
                int teamfieldCount = linearTeamLayout.getChildCount();
                for (int p = 0; p < teamfieldCount; p++)

                {
                    LinearLayout linearLayout = (LinearLayout) linearTeamLayout.getChildAt(p);
                    RadioGroup radioGroup = (RadioGroup) linearLayout.getChildAt(0);
                    RadioButton radioBtn = (RadioButton) radioGroup.getChildAt(0);
                    TextInputLayout textLayout = (TextInputLayout) linearLayout.getChildAt(1);

                    radioGroup.clearCheck();

                    if (radioBtn.getId() == v.getId()) {
                        radioBtn.setChecked(true);
                        radioBtn.setTag(R.id.primary, true);
                        textLayout.getEditText().setTag(R.id.primary, true);
                    } else {
                        radioBtn.setChecked(false);
                        radioBtn.setTag(R.id.primary, false);
                        textLayout.getEditText().setTag(R.id.primary, false);
                    }
                }
            }
        });

        // The primary row gets a plus image and a checked radio tagged "primary"; other rows get a
        // close image and an unchecked radio with an empty tag. Row removal uses the "primary" tag
        // to hand the primary mark back.
        if (is_team_set_id) {
            addbutton.setImageBitmap(
                    new IconicsDrawable(getActivity())
                            .icon(CommunityMaterial.Icon.cmd_plus)
                            .colorRes(Utils.getAttr(getActivity(), "colorPrimary")).sizeDp(18).toBitmap()
            );

            radioButton.setChecked(true);
            radioButton.setTag(R.id.name, "primary");
            edittext.setTag(R.id.primary, true);
        } else {
            addbutton.setImageBitmap(
                    new IconicsDrawable(getActivity())
                            .icon(CommunityMaterial.Icon.cmd_close)
                            .colorRes(Utils.getAttr(getActivity(), "colorPrimary")).sizeDp(15).toBitmap()
            );

            radioButton.setChecked(false);
            radioButton.setTag(R.id.name, "");
            edittext.setTag(R.id.primary, false);
        }

        LinearLayout indumentry = new LinearLayout(getActivity());
        indumentry.setOrientation(LinearLayout.HORIZONTAL);
        indumentry.setTag(R.id.view_type, view_type);
        indumentry.setTag(R.id.name, name);
        indumentry.setTag(R.id.display_label, heading_name);
        indumentry.setTag(R.id.fieldAccess, edit_access);
        indumentry.setId(View.generateViewId());
        indumentry.setGravity(Gravity.CENTER_VERTICAL);

        indumentry.addView(rg);
        indumentry.addView(textInputLayout);
        indumentry.addView(addbutton);

        linearTeamLayout.addView(indumentry);
        // The row and radio ids become the row's 1-based position at the time it is added, so the
        // third row gets id 3. The radio click handler compares these ids.
        indumentry.setId(linearTeamLayout.getChildCount());

        radioButton.setId(linearTeamLayout.getChildCount());

        // Captured before the container is attached, so only the very first primary row counts as
        // the first build.
        boolean isFirstBuild = linearTeamLayout.getParent() == null;
        if (is_team_set_id && linearTeamLayout.getParent() == null) {
            linear_create.addView(linearTeamLayout);
            allViews.add(linearTeamLayout);
        }

        // The row's team id is shown by name and added to mTeamCollection; an empty id leaves the
        // row blank.
        genratedVisibleTo.add(textInputLayout);
        if (teamId != null && !teamId.equals("")) {
            textInputLayout.getEditText().setText(getTeamName(teamId));
            mTeamCollection.add(teamId);
        }

        // Each extra default team with a non-empty id and a known name becomes its own non-primary
        // row with a new teamCount.
        if (gettingDefaultTeamId != null && gettingDefaultTeamId.size() > 1) {
            for (int i = 1; i < gettingDefaultTeamId.size(); i++) {
                String teamids = gettingDefaultTeamId.get(i).replace("\"", "");

                String teamNames = getTeamName(teamids);
                if (teamids != null && !teamids.isEmpty() && teamNames != null && !teamNames.isEmpty()) {
                    teamCount = teamCount + 1;
                    createTeamField("team_set_id" + teamCount, table_name, teamids, heading_name,
                            myPreference.getData("USER_DEFAULT_TEAM"),
                            view_type, relate_module, "", required, false, teamCount,
                            value, mapping, relate, edit_access);
                }


            }
        }

        EditText finalEdittext = edittext;
        LinearLayout finalIndumentry = indumentry;
        // Tapping the team text opens the team selection dialog.
        View.OnClickListener listener = v -> {
            String team_name = finalEdittext.getTag(R.id.name).toString();
            createMultiselectPopup(finalIndumentry, team_name, heading_name, view_type,
                    finalEdittext.getTag(R.id.relate_module).toString(), dom_name,
                    required, relate, edit_access, mapping);
        };

        edittext.setOnClickListener(listener);

        if (is_team_set_id && isFirstBuild) {
            // The first primary row built with the form also adds a row for each team stored
            // under the USER_TEAMS preference.
            createTeams(edittext, edit_access, myPreference.getData("USER_TEAMS"), heading_name, relate);
        }


        // The image's click reaches onTeamFieldClick through TeamFieldClickListener: the plus
        // image opens the selection dialog, and the close image removes the row.
        addbutton.setOnClickListener(new TeamFieldClickListener(this, is_team_set_id, finalIndumentry, table_name,
                heading_name, view_type, relate_module, dom_name, required, relate, edit_access, mapping,
                addbutton, textInputLayout));

    }

    /**
     * Handles the row image. On the primary row it opens the team dialog. Otherwise it removes the
     * row whose name matches the clicked view's name tag, which the image carries. If the removed
     * team was primary, the primary mark goes back to the row tagged "primary". The row's field
     * and team id are then dropped from the tracking lists.
     */
    void onTeamFieldClick(boolean is_team_set_id, LinearLayout finalIndumentry, String table_name,
                          String heading_name, String view_type, String relate_module, String dom_name,
                          boolean required, String relate, String edit_access, String mapping,
                          ImageView addbutton, TextInputLayout textInputLayout, View view) {
        if (is_team_set_id) {
            createMultiselectPopup(finalIndumentry, table_name, heading_name, view_type, relate_module,
                    dom_name, required, relate, edit_access, mapping);
        } else {

            RequestFlagForTeamField = false;
            if (linearTeamLayout != null) {
                for (int i = 0; i < linearTeamLayout.getChildCount(); i++) {

                    LinearLayout linearLayout = (LinearLayout) linearTeamLayout.getChildAt(i);
                    if (linearLayout.getTag(R.id.name).toString().equals(view.getTag(R.id.name).toString())) {
                        TextInputLayout textInputLayout1 = (TextInputLayout) ((LinearLayout) linearTeamLayout.getChildAt(i)).getChildAt(1);

                        // removing the primary team hands the primary mark back to the row tagged "primary"
                        if (textInputLayout1.getEditText().getTag(R.id.primary) != null
                                && (boolean) textInputLayout1.getEditText().getTag(R.id.primary)) {
                            for (int i1 = 0; i1 < linearTeamLayout.getChildCount(); i1++) {
                                LinearLayout linear = (LinearLayout) linearTeamLayout.getChildAt(i1);
                                RadioGroup radioGroup1 = (RadioGroup) linear.getChildAt(0);
                                TextInputLayout textInputLayout2 = (TextInputLayout)
                                        linear.getChildAt(1);
                                RadioButton radioButton1 = (RadioButton) radioGroup1.getChildAt(0);
                                if (radioButton1.getTag(R.id.name).equals("primary")) {
                                    radioGroup1.clearCheck();
                                    textInputLayout2.getEditText().setTag(R.id.primary, true);
                                    radioButton1.setChecked(true);
                                }
                            }
                        }

                        // The matching row is removed and the search stops at the first match.
                        linearTeamLayout.removeView(linearLayout);
                        break;
                    }
                }

            }

            // The team id is removed by value from mTeamCollection.
            genratedVisibleTo.remove(textInputLayout);
            mTeamCollection.remove(textInputLayout.getEditText().getTag(R.id.record_id));
        }
    }

    /**
     * Opens a multi-select dialog of all teams from the database, preselecting those in
     * mTeamCollection. On submit with at least one choice, every team row is removed and its field
     * dropped from allViews. Then one row is built per selected team in selection order, the first
     * as primary. With ids [a, b, c] and c already present, index 2 is preselected. Cancel changes
     * nothing.
     */
    private void createMultiselectPopup(LinearLayout linearLayout, String table_name, String user_team_name,
                                        final String view_type, String relate_module, String dom_name,
                                        boolean required, String relate, String edit_access, String mapping) {
        ArrayList<String> Team_user_id = new ArrayList<>();
        ArrayList<Integer> preSelectedIndices = new ArrayList<>();
        MultiSelectModel multiSelectModel;
        ArrayList<MultiSelectModel> data = new ArrayList<>();
        List<Map<String, String>> map = DBDynamicForm.getInstance(getActivity()).getTeams();

        for (int i = 0; i < map.size(); i++) {
            multiSelectModel = new MultiSelectModel(i, map.get(i).get("name"));
            data.add(multiSelectModel);
            Team_user_id.add(map.get(i).get("id"));
        }

        for (int i = 0; i < Team_user_id.size(); i++) {
            // indexOf returns i itself unless an id occurs twice, in which case the first index is
            // used.
            if (mTeamCollection.contains(Team_user_id.get(i))) {
                preSelectedIndices.add(Team_user_id.indexOf(Team_user_id.get(i)));
            }
        }

        // Between one team and all teams may be selected.
        MultiSelectDialog multiSelectDialog = new MultiSelectDialog()
                .title("Select " + user_team_name) // setting title for dialog
                .titleSize(25)
                .positiveText("Done")
                .negativeText("Cancel")
                .setMinSelectionLimit(1)
                .setMaxSelectionLimit(data.size())
                .preSelectIDsList(preSelectedIndices) // List of ids that you need to be selected
                .multiSelectList(data) // the multi select model list with ids and name
                .onSubmit(new MultiSelectDialog.SubmitCallbackListener() {
                    @Override
                    public void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString) {
                        if (selectedIds.size() > 0) {

                            // Removes all team rows and drops each built team field from allViews;
                            // the container itself stays in allViews.
                            for (int i = 0; i < genratedVisibleTo.size(); i++) {
                                RequestFlagForTeamField = false;
                                linearTeamLayout.removeView(linearLayout);
                                linearTeamLayout.removeAllViewsInLayout();
                                allViews.remove(genratedVisibleTo.get(i));
                            }


                        }
                        if (selectedIds.size() > 0) {
                            boolean count = false;
                            // The id list is rebuilt from the rows created below.
                            mTeamCollection.clear();
                            for (int i = 0; i < selectedIds.size(); i++) {
                                String teamId = Team_user_id.get(selectedIds.get(i));
                                teamCount = teamCount + 1;
                                // the first selected team becomes the primary row
                                if (count == false) {
                                    createTeamField("team_set_id" + teamCount, table_name, teamId,
                                            user_team_name, teamId, view_type, relate_module,
                                            dom_name, required, true, teamCount,
                                            "", mapping, relate, edit_access);
                                    count = true;
                                } else {

                                    createTeamField("team_set_id" + teamCount, table_name, teamId,
                                            user_team_name, teamId, view_type, relate_module,
                                            dom_name, required, false, teamCount,
                                            "", mapping, relate, edit_access);
                                }

                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });

        if (getActivity() != null) {
            multiSelectDialog.show(getActivity().getSupportFragmentManager(), "multiSelectDialog");
        }
    }

    /**
     * Adds a non-primary team row for each id in a JSON array text such as ["t2","t3"], copying
     * the tags of the given team field and its enabled state. Empty text and "[]" add nothing, and
     * empty ids are skipped. A parse error is printed and stops further rows.
     */
    private void createTeams(EditText editText, String edit_access, String team_in_User, String display_label, String relate) {
        if (team_in_User != null && !team_in_User.equals("") && !team_in_User.equals("[]")) {
            try {
                JSONArray teams_array = new JSONArray(team_in_User);
                String view_type = editText.getTag(R.id.view_type).toString();
                String table_name = editText.getTag(R.id.table_name).toString();
                String relate_module = editText.getTag(R.id.relate_module).toString();
                String dom_name = editText.getTag(R.id.dom_name).toString();
                String mapping = editText.getTag(R.id.mapping).toString();

                // The given field stops taking focus once extra team rows are added from it.
                editText.setFocusable(false);

                for (int i = 0; i < teams_array.length(); i++) {
                    String team_user_id = String.valueOf(teams_array.getString(i)).replace("\"", "");

                    if (!team_user_id.isEmpty()) {
                        teamCount = teamCount + 1;
                        boolean isEditable = editText.isEnabled();

                        createTeamField("team_set_id" + teamCount, table_name, team_user_id,
                                display_label, team_user_id, view_type, relate_module, dom_name,
                                isEditable, false, teamCount, "",
                                mapping, relate, edit_access);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Looks up a team name by id; a null or empty id gives empty text without a database call.
     */
    private String getTeamName(String team_id) {
        String team_name = "";
        if (team_id != null && !team_id.equals("")) {
            team_name = db.getTeamName(team_id);
        }
        return team_name;
    }

    /**
     * Despite the name, builds a single checked "Copy <label>" checkbox for multi-email,
     * multi-phone, multi-address and comment fields. Get_Save_Data saves it under
     * "<module>_copy_<name>", adding an s for comment.
     */
    private void createMultipleEdittextField(String name, String display_label, String view_type,
                                             boolean required, String value, String mapping, String edit_access) {

        CheckBox checkbox = new CheckBox(getActivity());
        Utils.generalizeFont(checkbox, getActivity());

        checkbox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        checkbox.setId(View.generateViewId());
        checkbox.setText(FromHtml.getHtmlBoldUnderLine("Copy " + display_label, false, false));
        checkbox.setTag(R.id.name, name);
        checkbox.setTag(R.id.fieldAccess, edit_access);
        checkbox.setTag(R.id.mapping, mapping);
        checkbox.setTag(R.id.view_type, view_type);
        // The editable flag decides whether the copy box can be changed.
        checkbox.setEnabled(required);

        checkbox.setChecked(true);
        allViews.add(checkbox);
        linear_create.addView(checkbox, params);
    }

    /**
     * Builds a multi-select field: a container whose first child is an add chip, with the selected
     * dom keys kept comma-joined in its record_id tag. Tapping the chip opens a multi-choice popup
     * preselected with those keys. Confirming at least one item stores the new keys and redraws
     * the value chips; an empty confirmation keeps the previous selection.
     */
    public void createMultiSelect(final String name, final List<String> shouldWriteMulti, String display_label,
                                  String dom_name, boolean required, String value, String mapping, String function
            , String edit_access, HashMap<String, String> spinner_list) {

        LinearLayout multiselect_linear_layout = new LinearLayout(getActivity());
        multiselect_linear_layout.setOrientation(LinearLayout.VERTICAL);
        multiselect_linear_layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        multiselect_linear_layout.setTag(R.id.name, name);
        multiselect_linear_layout.setTag(R.id.fieldAccess, edit_access);
        multiselect_linear_layout.setTag(R.id.view_type, "multi-select");
        multiselect_linear_layout.setTag(R.id.mapping, mapping);
        multiselect_linear_layout.setTag(R.id.name, name);
        multiselect_linear_layout.setTag(R.id.dom_name, dom_name);
        multiselect_linear_layout.setTag(R.id.display_label, display_label);
        multiselect_linear_layout.setTag(R.id.function, function);
        multiselect_linear_layout.setTag(R.id.record_id, value);
        multiselect_linear_layout.setEnabled(required);
        multiselect_linear_layout.setPadding(1, 0, 0, 0);
        Chip chip = new Chip(getActivity());
        int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        chip.setPadding(paddingDp,paddingDp,paddingDp,paddingDp);
        chip.setText(FromHtml.getHtmlBoldUnderLine(getString(R.string.add_tag, display_label), false, false));
        chip.setTextSize(14);
        Utils.generalizeFont(chip, getActivity());
        chip.setEnabled(required);
        chip.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        chip.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip.setCloseIconTint(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip.setChipStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip.setChipStrokeWidth(2);
        chip.setChipBackgroundColorResource(android.R.color.transparent);
        multiselect_linear_layout.addView(chip);

        chip.setOnClickListener(v -> {
            ArrayList<String> items = new ArrayList<>();
            // The stored keys are split on commas to preselect the popup.
            if (multiselect_linear_layout.getTag(R.id.record_id) != null && !multiselect_linear_layout.getTag(R.id.record_id).toString().isEmpty()) {
                items = (ArrayList<String>) Utils.ConvertStringToList(multiselect_linear_layout.getTag(R.id.record_id).toString(), ",");
            }
            ItemsSelectedListPOP.Items_Selected_List_POP
                    (getActivity(), "multi-choice", multiselect_linear_layout.getTag(R.id.display_label).toString(),
                            Utils.GetListFromMap(spinner_list), items, new HashMap<>(), map ->
                    {
                        multiselect_linear_layout.requestFocus();
                        if (map.size() > 0) {
                            // The selected keys are joined with commas in the order the popup
                            // returns them.
                            String selected_list_values = TextUtils.join(",", map.keySet());
                            multiselect_linear_layout.setTag(R.id.record_id, selected_list_values);

                            DisplayMultiSelectField(multiselect_linear_layout, selected_list_values, false);
                        }
                    });

        });

        allViews.add(multiselect_linear_layout);
        linear_create.addView(multiselect_linear_layout, params);
    }

    /**
     * Redraws the value chips under the add chip. When there is at least one value it removes
     * every child after index 0, then appends a ChipGroup. Collapsed with five values, it shows
     * two chips and a read-more chip for the other three; expanded, it shows all five and a
     * read-less chip. With two or fewer values the toggle is hidden.
     */
    private void DisplayMultiSelectField(final LinearLayout dynamicFieldContainer, final String field_value, boolean MoreOrLess) {

        final List<String> listValues = Utils.ConvertStringToList(field_value, ",");

        int length = listValues.size();
        ChipGroup chipGroup = new ChipGroup(getActivity());
        chipGroup.setClipToOutline(true);

        // Collapsed view shows at most two values
        int insertValueMaxLength = (!MoreOrLess && length > 2) ? 2 : length;

        if (insertValueMaxLength > 0) {
            int childCount = dynamicFieldContainer.getChildCount();
            for (int i = childCount - 1; i > 0; i--) {
                dynamicFieldContainer.removeViewAt(i);
            }
        }

        for (int i = 0; i < insertValueMaxLength; i++) {
            String field_texts = listValues.get(i);
            final Chip chip = new Chip(getActivity());
            int paddingDp = 4; // in dp
            int paddingPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, getResources().getDisplayMetrics());
            chip.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
            String field_text = Utils.GetMultiSelectValueBasedOnKey(getActivity(), dynamicFieldContainer.getTag(R.id.dom_name).toString(), field_texts, dynamicFieldContainer.getTag(R.id.function).toString()).toString();
            chip.setText(FromHtml.getHtmlBoldUnderLine(field_text, false, false));
            chip.setChipStartPadding(2);
            chip.setChipEndPadding(20);
            chip.setCloseIconEndPadding(2);
            chip.setCloseIconVisible(false);
            chip.setTextSize(14);
            chip.setChipStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
            chip.setChipStrokeWidth(2);
            chip.setChipBackgroundColorResource(android.R.color.transparent);
            chipGroup.addView(chip);
        }
        final Chip chip1 = new Chip(getActivity());
        if (!MoreOrLess) {
            if (length > 2) {
                chip1.setText(FromHtml.getHtmlBoldUnderLine(getString(R.string.tag_readMore_text, length - 2), false, false));
                chip1.setVisibility(View.VISIBLE);
            } else {
                chip1.setVisibility(View.GONE);
            }
        } else {
            if (length > 2) {
                chip1.setVisibility(View.VISIBLE);
                chip1.setText(R.string.read_less);
            } else {
                chip1.setVisibility(View.GONE);
            }

        }
        chip1.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        chip1.setChipStartPadding(2);
        chip1.setTextSize(14);

        chip1.setChipBackgroundColorResource(android.R.color.transparent);
        chipGroup.addView(chip1);

        // The toggle picks the next mode from whether its text ends with the read-more string,
        // then redraws, which removes this ChipGroup and adds a new one.
        chip1.setOnClickListener(view12 -> {
            String readMoreMsg = chip1.getText().toString();
            chipGroup.removeAllViews();
            boolean readText1 = readMoreMsg.endsWith(getString(R.string.readMore));
            DisplayMultiSelectField(dynamicFieldContainer, field_value, readText1);
        });

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.setMargins(0, 0, 0, 0);

        dynamicFieldContainer.addView(chipGroup, params1);
    }

    /**
     * Builds a picker-only relate or flex-relate field inside a TextInputLayout tagged with its
     * name, module, mapping and record id. A preset value fills the text and id and disables the
     * field, except for assigned_user_id. Taps open RecordsListActivity for relate, or
     * DynamicModuleSelectActivity for flex-relate, through resultLauncher. SetFiledIntentData
     * writes the result back by field name.
     */
    public void createRelateTextInputLayout(final String nameText, String name_serial_word, String record_id, String display_label, String field_Value, final String view_type, String relate_module, String dom_name, boolean isEnableView, String user_access, String mapping, String function_str, String fieldAccess) {

        final TextInputLayout textInputLayout = new TextInputLayout(getActivity());
        final EditText editText = new EditText(getActivity());
        Utils.generalizeFont(editText, getActivity());
        editText.setId(View.generateViewId());
        editText.setTag(R.id.view_type, view_type);
        editText.setTag(R.id.mapping, mapping);
        editText.setTag(R.id.name, nameText);
        editText.setTag(R.id.fieldAccess, fieldAccess);
        editText.setTag(R.id.table_name, name_serial_word);
        editText.setTag(R.id.relate, function_str);
        editText.setTag(R.id.record_id, record_id);
        editText.setTag(R.id.display_label, display_label);
        editText.setTag(R.id.relate_module, relate_module);
        editText.setTag(R.id.dom_name, dom_name);
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setEnabled(isEnableView);
        editText.setTextSize(16);
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_angle_right).colorRes(R.color.cardview_separator).sizeDp(10), null);
        editText.setCompoundDrawablePadding(4);
        textInputLayout.setTag(R.id.name, nameText);
        textInputLayout.setTag(R.id.fieldAccess, fieldAccess);
        textInputLayout.setTag(R.id.view_type, view_type);
        textInputLayout.setTag(R.id.relate, function_str);
        textInputLayout.setTag(R.id.mapping, mapping);
        textInputLayout.setTag(R.id.display_label, display_label);
        textInputLayout.setTag(R.id.relate_module, relate_module);
        textInputLayout.setTag(R.id.table_name, name_serial_word);
        textInputLayout.setTag(R.id.record_id, record_id);
        textInputLayout.setTag(R.id.relate, function_str);
        textInputLayout.setTag(R.id.display_label, display_label);
        textInputLayout.setId(View.generateViewId());          //generating dynamic id
        // The hint gets " *" when the layout table marks the field required.
        if (db.getQueryResult(Module_key + "convert_lead", "required", nameText).equals("1")) {
            textInputLayout.setHint(display_label + " *");
        } else {
            textInputLayout.setHint(display_label);
        }
        textInputLayout.setEnabled(isEnableView);
        allViews.add(textInputLayout);
        linear_create.addView(textInputLayout, params);
        textInputLayout.addView(editText);
        if (textInputLayout.getEditText() != null) {
            if ((field_Value != null && !field_Value.equals(""))) {
                textInputLayout.getEditText().setText(FromHtml.getHtmlBoldUnderLine(field_Value, false, false));
                textInputLayout.setTag(R.id.record_id, record_id);
                textInputLayout.getEditText().setTag(R.id.record_id, record_id);
                // assigned_user_id stays enabled after a preset value; every other preset field is
                // disabled.
                if (!nameText.equals("assigned_user_id")) {
                    textInputLayout.setEnabled(false);
                }
            }
        }
        editText.setOnClickListener(v -> {
            String viewType = editText.getTag(R.id.view_type).toString();
            String name_str = editText.getTag(R.id.name).toString();
            String record_id12 = editText.getTag(R.id.record_id).toString();
            String relateModule = editText.getTag(R.id.relate_module).toString();
            String displayName = editText.getText().toString();
            if (viewType.equals("relate")) {
                Intent intent = new Intent(getActivity(), RecordsListActivity.class);
                intent.putExtra("relate_module", relateModule);
                intent.putExtra("name", name_str);
                intent.putExtra("record_id", record_id12);
                intent.putExtra("field_text", displayName);
                intent.putExtra("LIST_TYPE", "RELATE_LIST");
                resultLauncher.launch(intent);

            } else if (viewType.equals("flex-relate")) {
                Intent intent = new Intent(getActivity(), DynamicModuleSelectActivity.class);
                intent.putExtra("relate_module", relateModule);
                intent.putExtra("name", name_str);
                intent.putExtra("record_id", record_id12);
                intent.putExtra("field_text", displayName);
                intent.putExtra("LIST_TYPE", "RELATE_LIST");
                resultLauncher.launch(intent);
            }
        });
    }

    /**
     * Builds the file field: a card with the label, an upload icon and the attachment list below.
     * The card carries the file view type, so Get_Save_Data saves the attachment list for it, and
     * tapping the icon opens the file chooser.
     */
    private void createButtonWithListView(String nameText, String display_label, String view_type, String mapping, String fieldAccess) {

        final LinearLayout linearLayout11 = new LinearLayout(getActivity());
        linearLayout11.setOrientation(LinearLayout.VERTICAL);
        linearLayout11.setTag(R.id.name, nameText);
        linearLayout11.setTag(R.id.fieldAccess, fieldAccess);
        linearLayout11.setTag(R.id.mapping, mapping);
        linearLayout11.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.card_background_square));
        linearLayout11.setTag(R.id.view_type, view_type);

        TextView text_display = new TextView(getActivity());
        text_display.setText(display_label);
        text_display.setTextSize(16);
        Utils.generalizeFont(text_display, getActivity());
        int themeColor = myPreference.getDataInt("THEME_COLOR_PRIMARY");
        TextView text_View = new TextView(getActivity());
        text_View.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_upload).sizeDp(20).colorRes(themeColor), null);
        text_View.setCompoundDrawablePadding(8);
        text_View.setPadding(12, 12, 12, 12);
        text_View.setTag(R.id.view_type, view_type);
        text_View.setTag(R.id.name, nameText);
        text_View.setTag(R.id.fieldAccess, fieldAccess);
        text_View.setTextSize(16);
        Utils.generalizeFont(text_View, getActivity());
        // The label takes the free width, which pushes the upload icon to the end of the row.
        text_display.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        text_display.setPadding(12, 12, 10, 10);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        text_View.setLayoutParams(params2);
        params2.setMargins(0, 0, 6, 0);
        text_View.setPadding(14, 14, 18, 14);
        LinearLayout linearLayout1 = new LinearLayout(getActivity());
        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout1.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout1.addView(text_display);
        linearLayout1.addView(text_View);
        linearLayout11.addView(linearLayout1);

        LinearLayout.LayoutParams paramsItems1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsItems1.setMargins(5, 10, 5, 10);
        lvAttach = new ListView(getActivity());
        lvAttach.setId(View.generateViewId());
        lvAttach.setDivider(null);
        lvAttach.setDividerHeight(10);
        lvAttach.setPadding(2, 2, 2, 2);
        linearLayout11.setLayoutParams(paramsItems1);
        linearLayout11.setPadding(10, 10, 10, 10);
        linearLayout11.addView(lvAttach);
        linear_create.addView(linearLayout11, paramsItems1);

        allViews.add(linearLayout11);

        text_View.setOnClickListener(view1 -> {
            String viewType1 = text_View.getTag(R.id.view_type).toString();
            if (viewType1.equals("file") || viewType1.equals("custom-file")) {
                showFileChooser();
            }
        });

    }

    /**
     * Opens the chooser only while the attachments' total size is under Constant.FILE_SIZE_LIMITS;
     * otherwise it shows the size-limit error.
     */
    private void showFileChooser() {

        if (Utils.getSizeAttachedFile(ArrayMapNoteAttachment) < Constant.FILE_SIZE_LIMITS) {
            storageActions.openIntentChooser1(getActivity(), "", getActivity().getActivityResultRegistry(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    result.getData();
                }
            });
        } else {
            ToastMsgCustom.ShowErrorMsg(getActivity(), getString(R.string.file_size_25mb_limitation_msg));
        }
    }

    /**
     * Builds a rich text field: a container with the RichEditor at index 0, a divider, a character
     * counter, a color picker card and a formatting toolbar. Get_Save_Data reads the editor from
     * index 0 of a rich-text container. The toolbar formats the current selection, picks text or
     * background colors, undoes and redoes, and inserts links through OpenDialog.
     */
    private void createRichText(String nameText, String view_type, boolean isEnableView, String displayLabel, String field_Value, String mapping, String fieldAccess) {

        LinearLayout linearLayoutEdit = new LinearLayout(getActivity());
        linearLayoutEdit.setTag(R.id.name, nameText);
        linearLayoutEdit.setTag(R.id.fieldAccess, fieldAccess);
        linearLayoutEdit.setTag(R.id.mapping, mapping);
        linearLayoutEdit.setTag(R.id.view_type, view_type);
        linearLayoutEdit.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.card_background));
        linearLayoutEdit.setOrientation(LinearLayout.VERTICAL);
        linearLayoutEdit.setPadding(6, 6, 6, 6);
        linearLayoutEdit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        CardView cardView = new CardView(getActivity());
        cardView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        cardView.setRadius(8);
        cardView.setCardElevation(5);
        cardView.setPadding(5, 5, 5, 5);
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        cardView.addView(recyclerView);

        LinearLayout linearLayout_toolbar = new LinearLayout(getActivity());
        linearLayout_toolbar.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_toolbar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        HorizontalScrollView toolbar = new HorizontalScrollView(getActivity());
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        View view = getLayoutInflater().inflate(R.layout.email_format_option_item, null);
        linearLayout.addView(view);

        toolbar.addView(linearLayout);

        IconicsTextView iconicsTextView = new IconicsTextView(getActivity());
        iconicsTextView.setText(R.string.cmd_close);
        iconicsTextView.setTextSize(24);
        iconicsTextView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        iconicsTextView.setPadding(10, 14, 10, 0);
        iconicsTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.Black));
        iconicsTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params4.weight = 1;
        toolbar.setLayoutParams(params4);


        linearLayout_toolbar.addView(toolbar);
        linearLayout_toolbar.addView(iconicsTextView);

        // The toolbar starts hidden.
        linearLayout_toolbar.setVisibility(View.GONE);

        iconicsTextView.setOnClickListener(v -> {
            linearLayout_toolbar.setVisibility(View.GONE);
            cardView.setVisibility(View.GONE);
        });

        RichEditor editor = new RichEditor(getActivity());
        editor.setEditorHeight(200);
        editor.setEditorFontSize(14);
        editor.setEditorFontColor(Color.BLACK);
        editor.setEnabled(isEnableView);
        editor.setPlaceholder("Insert text here...");

        editor.setPadding(10, 10, 0, 10);

        // Formatting toolbar is shown only while the editor has focus
        editor.setOnFocusChangeListener((view12, hasFocus) -> {
            if (hasFocus) {
                linearLayout_toolbar.setVisibility(View.VISIBLE);
            } else {
                linearLayout_toolbar.setVisibility(View.GONE);
                cardView.setVisibility(View.GONE);
            }
        });

        final View view_color = view.findViewById(R.id.view_textcolor);

        final View view_bg_color = view.findViewById(R.id.view_textBackgroundColor);

        // The color swatches start from the saved textcolor and textBackgroundColor preferences; a
        // background of -1 shows the neutral line color instead.
        view_color.setBackgroundColor(myPreference.getDataInt("textcolor"));

        int BgColor = myPreference.getDataInt("textBackgroundColor");
        if (BgColor != -1) {
            view_bg_color.setBackgroundColor(BgColor);
        } else {
            view_bg_color.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.view_line));
        }


        CardView finalCardView = cardView;
        RecyclerView finalRecyclerView = recyclerView;
        RichEditor finalEditor = editor;
        view.findViewById(R.id.action_textcolor).setOnClickListener(v -> {
            finalCardView.setVisibility(View.VISIBLE);
            // The chosen color is applied to the editor and shown in the swatch, and the picker
            // card hides again.
            Utils.ColorPickerpop("textcolor", finalCardView, finalRecyclerView, getActivity(), selectColor -> {
                finalCardView.setVisibility(View.GONE);
                finalEditor.setTextColor(selectColor);
                view_color.setBackgroundColor(selectColor);
            });
        });


        view.findViewById(R.id.action_action_textBackgroundColor).setOnClickListener(v -> {
            finalCardView.setVisibility(View.VISIBLE);
            Utils.ColorPickerpop("textBackgroundColor", finalCardView, finalRecyclerView, getActivity(), selectColor -> {
                finalCardView.setVisibility(View.GONE);
                finalEditor.setTextBackgroundColor(selectColor);
                if (selectColor != -1) {
                    view_bg_color.setBackgroundColor(selectColor);
                } else {
                    view_bg_color.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.view_line));
                }
            });
        });


        view.findViewById(R.id.action_undo).setOnClickListener(v -> {
            finalCardView.setVisibility(View.GONE);
            finalEditor.undo();
        });

        view.findViewById(R.id.action_redo).setOnClickListener(v -> {
            finalCardView.setVisibility(View.GONE);
            finalEditor.redo();
        });

        view.findViewById(R.id.action_bold).setOnClickListener(v -> {
            finalCardView.setVisibility(View.GONE);
            finalEditor.setBold();
        });

        view.findViewById(R.id.action_italic).setOnClickListener(v -> {
            finalCardView.setVisibility(View.GONE);
            finalEditor.setItalic();
        });

        view.findViewById(R.id.action_underline).setOnClickListener(v -> {
            finalCardView.setVisibility(View.GONE);
            finalEditor.setUnderline();
        });

        view.findViewById(R.id.action_insert_bullets).setOnClickListener(v -> {
            finalCardView.setVisibility(View.GONE);
            finalEditor.setBullets();
        });

        view.findViewById(R.id.action_insert_numbers).setOnClickListener(v -> {
            finalCardView.setVisibility(View.GONE);
            finalEditor.setNumbers();
        });
        view.findViewById(R.id.action_insert_link).setOnClickListener(v -> {
            finalCardView.setVisibility(View.GONE);
            OpenDialog(finalEditor);

        });

        View line_view = new View(getActivity());
        line_view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.view_line));
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        params5.setMargins(0, 20, 0, 20);
        line_view.setLayoutParams(params5);

        TextView number_sign = new TextView(getActivity());
        number_sign.setTextSize(14);
        number_sign.setText("Characters : 0 ");
        Utils.generalizeFont(number_sign, getActivity());
        number_sign.setGravity(Gravity.END);
        number_sign.setPadding(0, 0, 20, 4);

        editor.setLongClickable(false);

        // The counter shows the length of the text the editor reports on each change.
        editor.setOnTextChangeListener(text -> {
            number_sign.setText("Characters : " + text.length());
        });

        linearLayoutEdit.addView(editor);
        linearLayoutEdit.addView(line_view);
        linearLayoutEdit.addView(number_sign);
        linearLayoutEdit.addView(cardView);
        linearLayoutEdit.addView(linearLayout_toolbar);
        allViews.add(linearLayoutEdit);
        linear_create.addView(linearLayoutEdit, params);
    }

    /**
     * Asks for a link URL and display text and inserts them into the editor; an empty display text
     * falls back to the URL. Cancel also calls AlertDialogCustom.dismissDialog.
     */
    private void OpenDialog(RichEditor editor) {

        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View DialogView = factory.inflate(R.layout.prompt, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(DialogView);
        EditText et_display_name = DialogView.findViewById(R.id.et_display_name);
        final EditText editText = DialogView.findViewById(R.id.et_link_name);

        editText.setVisibility(View.VISIBLE);
        et_display_name.setVisibility(View.VISIBLE);
        builder.setCancelable(false)
                .setTitle("Edit Link")
                .setPositiveButton("OK",
                        (dialog, id) -> {
                            if (et_display_name.getText().length() == 0) {
                                et_display_name.setText(editText.getText().toString());
                            }
                            if (editor != null) {
                                editor.insertLink(editText.getText().toString(), et_display_name.getText().toString());
                            }

                        })
                .setNegativeButton("Cancel",
                        (dialog, id) -> {
                            dialog.cancel();
                            AlertDialogCustom.dismissDialog(getActivity());
                        });

        final AlertDialog alertDialog = builder.create();
        if (!getActivity().isFinishing()) {
            alertDialog.show();
        }
        // The button is looked up after show, because an AlertDialog creates its buttons when it
        // is first shown; OK starts disabled.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

        // OK is enabled only for a valid URL
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(Patterns.WEB_URL.matcher(editText.getText()).matches());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Builds a radio group with one button per option. The labels are the dom keys from the option
     * map, not its display values.
     */
    public void createRadioGroup(final String radio_tag, ArrayList<String> arrayList, boolean isEnableView, String fieldValue, String mapping, String fieldAccess) {
        final RadioGroup radioGroup = new RadioGroup(getActivity());
        radioGroup.setOrientation(LinearLayout.VERTICAL);
        radioGroup.setId(View.generateViewId());
        radioGroup.setTag(R.id.name, radio_tag);
        radioGroup.setTag(R.id.fieldAccess, fieldAccess);
        radioGroup.setTag(R.id.mapping, mapping);
        for (int i = 0; i < arrayList.size(); i++) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setId(View.generateViewId());
            radioButton.setText(FromHtml.getHtmlBoldUnderLine(arrayList.get(i), false, false));
            Utils.generalizeFont(radioButton, getActivity());
            radioGroup.addView(radioButton);
        }
        radioGroup.setEnabled(isEnableView);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
        });
        allViews.add(radioGroup);
        linear_create.addView(radioGroup, params);
    }


    /**
     * Builds a checkbox field, checked when the value is "1". A checkbox named sel_acc_checkbox is
     * placed in the form but not added to allViews, so it is neither filled nor saved.
     */
    public void createCheckBox(String accountName, String AccountName_uppercase, boolean enable,
                                        String type, String mandate_status,String mapping, String fieldAccess) {

        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setId(View.generateViewId());
        checkBox.setText(FromHtml.getHtmlBoldUnderLine(AccountName_uppercase, false, false));
        checkBox.setTag(R.id.name, accountName);
        checkBox.setTag(R.id.fieldAccess, fieldAccess);
        checkBox.setTag(R.id.view_type, type);
        checkBox.setTag(R.id.mapping,mapping);
        checkBox.setPadding(0, 6, 0, 6);
        checkBox.setEnabled(enable);
        Utils.generalizeFont(checkBox, getActivity());
        if (!mandate_status.isEmpty()) {
            if (mandate_status.equals("1")) {
                checkBox.setChecked(true);
            }
        }

        if (!accountName.equals("sel_acc_checkbox")) {
            allViews.add(checkBox);
        }
        linear_create.addView(checkBox, params);

    }

    /**
     * Builds a choice between naming a new record and selecting an existing one. The container
     * holds the Select Existing checkbox at 0, the free-text field at 1 and the picker field at 2,
     * and fill and save code reads them by these indices. The checkbox shows one field and hides
     * the other, and the picker opens RecordsListActivity through resultLauncher.
     */
    private void createTextRelationshipLayout(String view_id, String label, String view_type, boolean enable, String module_name_key_data,
                                                      String table_name, String record_id,String AccountName,String childModule,String mandatory_status,String mapping,String chidModuleLabel,String fieldAccess) {

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setTag(R.id.name, view_id);
        linearLayout.setTag(R.id.fieldAccess, fieldAccess);
        linearLayout.setTag(R.id.view_type, view_type);
        linearLayout.setTag(R.id.relate_module, module_name_key_data);
        linearLayout.setTag(R.id.mapping,mapping);

        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setId(View.generateViewId());
        checkBox.setText("Select Existing " + db.getModuleName(module_name_key_data,"module_name","module_singular"));
        checkBox.setTag(R.id.name, view_id);
        checkBox.setTag(R.id.fieldAccess, fieldAccess);
        checkBox.setTag(R.id.view_type, view_type);
        checkBox.setTag(R.id.mapping,mapping);
        checkBox.setEnabled(enable);
        Utils.generalizeFont(checkBox, getActivity());

        EditText text = new EditText(getActivity());
        text.setId(View.generateViewId());
        text.setTag(R.id.view_type, view_type);
        text.setTag(R.id.name, view_id);
        text.setTag(R.id.fieldAccess, fieldAccess);
        text.setTag(R.id.record_id, record_id);
        text.setTag(R.id.relate_module, module_name_key_data);
        text.setTag(R.id.table_name, table_name);
        text.setTag(R.id.mapping,mapping);
        Utils.generalizeFont(text, getActivity());
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        text.setTextSize(16.0f);
        SetColorOnEdittextPlat(text);

        EditText text2 = new EditText(getActivity());
        text2.setId(View.generateViewId());
        text2.setTag(R.id.name, view_id);
        text2.setTag(R.id.fieldAccess, fieldAccess);
        text2.setTag(R.id.view_type, view_type);
        text2.setTag(R.id.record_id, record_id);
        text2.setTag(R.id.relate_module, module_name_key_data);
        text2.setTag(R.id.table_name, table_name);
        text2.setTag(R.id.mapping,mapping);
        text2.setInputType(InputType.TYPE_NULL);
        text2.setFocusable(false);
        Utils.generalizeFont(text2, getActivity());
        text2.setTextSize(16.0f);
        SetColorOnEdittextPlat(text2);
        text2.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(getActivity())
                .icon(FontAwesome.Icon.faw_angle_right)
                .colorRes(R.color.cardview_separator).sizeDp(10), null);

        TextInputLayout titleWrapper = new TextInputLayout(getActivity());
        titleWrapper.setId(View.generateViewId());
        titleWrapper.setTag(R.id.name, view_id);
        titleWrapper.setTag(R.id.fieldAccess, fieldAccess);
        titleWrapper.setTag(R.id.view_type, view_type);
        titleWrapper.setTag(R.id.table_name, table_name);
        titleWrapper.setTag(R.id.record_id, record_id);
        titleWrapper.setTag(R.id.relate_module, module_name_key_data);
        titleWrapper.setTag(R.id.mapping,mapping);

        // Both wrappers read the same required flag from the layout table, so they show the same
        // hint.
        String CheckRequiredTb = Module_key + "convert_lead";
        String getRequiredAccountTb = db.getQueryResult(CheckRequiredTb, "required", view_id);
        if (getRequiredAccountTb.equals("1")) {
            titleWrapper.setHint(label+" *");
        } else {
            titleWrapper.setHint(label);
        }

        titleWrapper.addView(text);
        titleWrapper.setEnabled(enable);

        TextInputLayout titleWrapper2 = new TextInputLayout(getActivity());
        titleWrapper2.setId(View.generateViewId());
        titleWrapper2.setTag(R.id.name, view_id);
        titleWrapper2.setTag(R.id.fieldAccess, fieldAccess);
        titleWrapper2.setTag(R.id.table_name, table_name);
        titleWrapper2.setTag(R.id.record_id, record_id);
        titleWrapper2.setTag(R.id.relate_module, module_name_key_data);
        titleWrapper2.setTag(R.id.mapping,mapping);

        String CheckRequiredTb2 = Module_key + "convert_lead";
        String getRequiredAccountTb2 = db.getQueryResult(CheckRequiredTb2, "required", view_id);
        if (getRequiredAccountTb2.equals("1")) {
            titleWrapper2.setHint(label+" *");
        } else {
            titleWrapper2.setHint(label);
        }

        titleWrapper2.addView(text2);
        titleWrapper2.setEnabled(enable);

        linearLayout.addView(checkBox);
        linearLayout.addView(titleWrapper);
        linearLayout.addView(titleWrapper2);


        // The braceless outer if guards the inner one, so the picker is prefilled and the box
        // checked only when the module equals childModule and AccountName is non-empty.
        if (module_name_key_data.equals(childModule))
        if(titleWrapper2.getEditText() != null){
           if (AccountName != null && !AccountName.equals("")) {
                titleWrapper2.getEditText().setText(FromHtml.getHtmlBoldUnderLine(AccountName, false, false));
                checkBox.setChecked(true);
           }
        }

        if (checkBox.isChecked()) {
            text.setVisibility(View.GONE);
            titleWrapper.setVisibility(View.GONE);
            text2.setVisibility(View.VISIBLE);
            titleWrapper2.setVisibility(View.VISIBLE);
        } else {
            text2.setVisibility(View.GONE);
            titleWrapper2.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
            titleWrapper.setVisibility(View.VISIBLE);
        }

        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                text.setVisibility(View.GONE);
                titleWrapper.setVisibility(View.GONE);
                text2.setVisibility(View.VISIBLE);
                titleWrapper2.setVisibility(View.VISIBLE);
            } else{
                text2.setVisibility(View.GONE);
                titleWrapper2.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);
                titleWrapper.setVisibility(View.VISIBLE);
            }
        });

        text2.setOnClickListener(view -> {
            String name = text2.getTag(R.id.name).toString();
            String recordId = text2.getTag(R.id.record_id).toString();
            String module = text2.getTag(R.id.relate_module).toString();
            String field_text = text2.getText().toString();

            Intent intent = new Intent(getActivity(), RecordsListActivity.class);
            intent.putExtra("relate_module", module);
            intent.putExtra("name", name);
            intent.putExtra("record_id", recordId);
            intent.putExtra("field_text", field_text);
            intent.putExtra("LIST_TYPE", "RELATE_LIST");

            resultLauncher.launch(intent);
        });

        allViews.add(linearLayout);
        linear_create.addView(linearLayout, params);
    }

    /**
     * Builds a datetime field: a row with a date field, a time field and a clear image. A default
     * value is a comma list of date then time. Without a time part, the current time is used, and
     * the time part is also kept in the shared time field. Tapping the date opens the date picker.
     * The clear image asks for confirmation before clearing both fields.
     */
    public void createDateTimePicker(String view_id, String view_type, boolean enable, String select_date_value,
                                       String date_back, String max_date, String max_date_range,String mapping,String fieldAccess) {

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams paramLayout1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
        layout.setWeightSum(2);
        layout.setLayoutParams(paramLayout1);
        layout.setTag(R.id.name, view_id);
        layout.setTag(R.id.fieldAccess, fieldAccess);
        layout.setTag(R.id.mapping, mapping);
        layout.setTag(R.id.view_type, view_type);

        EditText editText = new EditText(getActivity());
        editText.setId(View.generateViewId());
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setTag(R.id.name, view_id);
        editText.setTag(R.id.fieldAccess, fieldAccess);
        editText.setTag(R.id.mapping, mapping);
        editText.setEnabled(enable);
        editText.setTag(R.id.view_type, view_type);
        editText.setTextSize(16.0f);
        Utils.generalizeFont(editText, getActivity());
        SetColorOnEdittextPlat(editText);

        TextInputLayout titleWrapper = new TextInputLayout(getActivity());
        titleWrapper.setTag(R.id.name, view_id);
        titleWrapper.setTag(R.id.fieldAccess, fieldAccess);
        titleWrapper.setTag(R.id.mapping, mapping);
        titleWrapper.setTag(R.id.view_type, view_type);
        titleWrapper.setId(View.generateViewId());
        titleWrapper.setHint("Date:");
        titleWrapper.setLayoutParams(new AppBarLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        EditText editText2 = new EditText(getActivity());
        editText2.setId(View.generateViewId());
        editText2.setFocusable(false);
        editText2.setClickable(true);
        editText2.setEnabled(enable);
        editText2.setTag(R.id.name, view_id);
        editText2.setTag(R.id.fieldAccess, fieldAccess);
        editText2.setTag(R.id.mapping, mapping);
        editText2.setTag(R.id.view_type, view_type);
        editText2.setTextSize(16.0f);
        Utils.generalizeFont(editText2, getActivity());
        SetColorOnEdittextPlat(editText2);

        // A default "D,T" shows D through Utility.Default_date_Format and T in CRM_TIME_FORMAT.
        if (select_date_value != null && !select_date_value.isEmpty()) {
            List < String > datetimeList = Utils.ConvertStringToList(select_date_value, ",");

            if (datetimeList.size() > 1) {
                time = datetimeList.get(1);
            } else {
                time = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime().getTime());
            }
            editText.setText(Utility.Default_date_Format(getActivity(),datetimeList.get(0)));
            editText2.setText(Utility.getTime(getActivity(), time,"HH:mm:ss","CRM_TIME_FORMAT"));
        }

        TextInputLayout titleWrapper2 = new TextInputLayout(getActivity());
        titleWrapper2.setTag(R.id.name, view_id);
        titleWrapper2.setTag(R.id.fieldAccess, fieldAccess);
        titleWrapper2.setTag(R.id.view_type, view_type);
        titleWrapper2.setTag(R.id.mapping, mapping);
        titleWrapper2.setId(View.generateViewId());
        titleWrapper2.setHint("Time:");
        titleWrapper2.setLayoutParams(new AppBarLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        ImageView imageView = new ImageView(getActivity());
        imageView.setId(View.generateViewId());
        imageView.setTag(R.id.name, "button_cancel");
        imageView.setTag(R.id.fieldAccess, fieldAccess);
        IconicsDrawable add = new IconicsDrawable(getActivity())
                .icon(CommunityMaterial.Icon.cmd_close)
                .colorRes(Utils.getAttr(getActivity(), "colorPrimary")).sizeDp(15);
        imageView.setImageBitmap(add.toBitmap());

        editText.setOnClickListener(view -> {
            Utils.SelectDateFragment frag = new Utils.SelectDateFragment(getActivity(), editText, editText2, layout,
                    view_id, Module_key, view_type, date_back, max_date, max_date_range);
            frag.show(getActivity().getSupportFragmentManager(), "DatePicker");
        });

        // The time can only be picked once a date is set; otherwise the date picker opens first.
        editText2.setOnClickListener(new DateTimePickerClickListener(this, editText, editText2, layout,
                view_id, view_type, date_back, max_date, max_date_range));

        titleWrapper.addView(editText);
        titleWrapper2.addView(editText2);
        layout.addView(titleWrapper);
        layout.addView(titleWrapper2);
        layout.addView(imageView);

        if (editText.getText().toString().trim().isEmpty() && editText2.getText().toString().trim().isEmpty()) {
            imageView.setVisibility(View.GONE);
        }

        // The clear image follows whichever field changed last: empty hides it, non-empty shows it
        // and clears that field's error.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText.getText().toString().trim().isEmpty()) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    titleWrapper.setErrorEnabled(false);
                    editText.setError(null);
                }
            }
        });

        editText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText2.getText().toString().trim().isEmpty()) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    titleWrapper2.setErrorEnabled(false);
                    titleWrapper2.setError(null);
                }
            }
        });

        // Clearing also empties the "selected date TimeStamp" and "selected date" preferences.
        imageView.setOnClickListener(view -> {
            if (editText.getText().toString().equals("") && editText2.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(getActivity(), "No Date and Time Selected.");
            } else {
                AlertDialogCustom.showQuestionDialog(this.getActivity(), getString(R.string.yes),
                        getString(R.string.no), "Confirmation", "Do you want to clear the selected date and time ?",
                        new AlertDialogCustom.AlertDialogClickListener() {
                            @Override
                            public void positiveClickListener() {
                                editText.setText("");
                                editText2.setText("");
                                myPreference.saveData("selected date TimeStamp", "");
                                myPreference.saveData("selected date", "");
                                imageView.setVisibility(View.GONE);
                                AlertDialogCustom.dismissDialog(getActivity());
                            }

                            @Override
                            public void negativeClickListener() {
                                AlertDialogCustom.dismissDialog(getActivity());
                            }
                        });
            }
        });

        if (!enable) {
            titleWrapper.setEnabled(false);
            titleWrapper2.setEnabled(false);
            imageView.setEnabled(false);
        }
        allViews.add(layout);
        linear_create.addView(layout, params);
    }

    /**
     * Opens the time picker when a date is set; otherwise it opens the date picker, which receives
     * both fields.
     */
    void onDateTimePickerClick(EditText editText, EditText editText2, LinearLayout layout, String view_id,
                               String view_type, String date_back, String max_date, String max_date_range, View view) {
        if (!editText.getText().toString().isEmpty()) {
            Utils.SelectTimeFragment frag = new Utils.SelectTimeFragment(getActivity(), editText2, layout,
                    view_id, date_back, max_date, max_date_range);
            frag.show(getActivity().getSupportFragmentManager(), "TimePicker");
        } else {
            Utils.SelectDateFragment frag = new Utils.SelectDateFragment(getActivity(), editText, editText2, layout,
                    view_id, Module_key, view_type, date_back, max_date, max_date_range);
            frag.show(getActivity().getSupportFragmentManager(), "DatePicker");
        }
    }

    /**
     * Builds a time field: a row with the time field and a clear image. A non-empty default shows
     * the shared time value in CRM_TIME_FORMAT, not select_date_value itself; that value only
     * decides whether to show it. Clearing after confirmation empties both the field and the
     * shared time.
     */
    public void createTimePicker(String view_id, String view_type, boolean enable, String select_date_value,
                                          String date_back, String max_date, String max_date_range,String mapping,String fieldAccess) {

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams paramLayout1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(paramLayout1);
        layout.setWeightSum(2);
        layout.setTag(R.id.name, view_id);
        layout.setTag(R.id.fieldAccess, fieldAccess);
        layout.setTag(R.id.view_type, view_type);
        layout.setTag(R.id.mapping,mapping);

        EditText editText = new EditText(getActivity());
        editText.setId(View.generateViewId());
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setEnabled(enable);
        editText.setTag(R.id.name, view_id);
        editText.setTag(R.id.fieldAccess, fieldAccess);
        editText.setTag(R.id.view_type, view_type);
        editText.setTag(R.id.mapping,mapping);
        editText.setTextSize(16.0f);
        SetColorOnEdittextPlat(editText);

        if (select_date_value != null && !select_date_value.isEmpty()) {
            editText.setText(Utility.getTime(getActivity(), time,"HH:mm:ss","CRM_TIME_FORMAT"));
        }

        ImageView imageView = new ImageView(getActivity());
        imageView.setId(View.generateViewId());
        imageView.setTag(R.id.name, "button_cancel");
        imageView.setTag(R.id.fieldAccess, fieldAccess);
        IconicsDrawable add = new IconicsDrawable(getActivity())
                .icon(CommunityMaterial.Icon.cmd_close)
                .colorRes(Utils.getAttr(getActivity(), "colorPrimary")).sizeDp(15);
        imageView.setImageBitmap(add.toBitmap());

        TextInputLayout titleWrapper = new TextInputLayout(getActivity());
        titleWrapper.setTag(R.id.name, view_id);
        titleWrapper.setTag(R.id.fieldAccess, fieldAccess);
        titleWrapper.setTag(R.id.view_type, view_type);
        titleWrapper.setTag(R.id.mapping,mapping);
        titleWrapper.setId(View.generateViewId());
        titleWrapper.setHint("Time:");

        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 2f);
        titleWrapper.setLayoutParams(params);

        editText.setOnClickListener(view -> {
            Utils.SelectTimeFragment frag = new Utils.SelectTimeFragment(getActivity(), editText, layout,
                    view_id, date_back, max_date, max_date_range);
            frag.show(getActivity().getSupportFragmentManager(), "TimePicker");
        });

        titleWrapper.addView(editText);
        layout.addView(titleWrapper);
        layout.addView(imageView);

        if (editText.getText().toString().trim().isEmpty()) {
            imageView.setVisibility(View.GONE);
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText.getText().toString().trim().isEmpty()) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    titleWrapper.setErrorEnabled(false);
                    editText.setError(null);
                }
            }
        });

        imageView.setOnClickListener(view -> {
            if (editText.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(getActivity(), "No Time Selected.");
            } else {
                AlertDialogCustom.showQuestionDialog(this.getActivity(), getString(R.string.yes),
                        getString(R.string.no), "Confirmation", "Do you want to clear the selected time ?",
                        new AlertDialogCustom.AlertDialogClickListener() {
                            @Override
                            public void positiveClickListener() {
                                editText.setText("");
                                time = "";
                                imageView.setVisibility(View.GONE);
                                AlertDialogCustom.dismissDialog(getActivity());
                            }

                            @Override
                            public void negativeClickListener() {
                                AlertDialogCustom.dismissDialog(getActivity());

                            }
                        });
            }
        });

        if (!enable) {
            titleWrapper.setEnabled(false);
            imageView.setEnabled(false);
        }
        allViews.add(layout);
        linear_create.addView(layout, this.params);

    }

    /**
     * Builds a date field: a row with the date field and a clear image. The default is shown
     * through Utility.Default_date_Format. mendatory carries the editable flag and enables both
     * the field and the clear image.
     */
    public void createDatePicker(String Field_id, String type, boolean mendatory, String date_value, String back_date, String disableFuture, String disableRange, String DOMMapping, String fieldAccess) {
        LinearLayout linear_date = new LinearLayout(getActivity());
        linear_date.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linear_date.setLayoutParams(lparams);
        linear_date.setWeightSum(2);
        linear_date.setTag(R.id.name, Field_id);
        linear_date.setTag(R.id.fieldAccess, fieldAccess);
        linear_date.setTag(R.id.mapping, DOMMapping);
        linear_date.setTag(R.id.view_type, type);

        EditText editText = new EditText(getActivity());
        editText.setId(View.generateViewId());
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setEnabled(mendatory);

        editText.setTag(R.id.name, Field_id);
        Utils.generalizeFont(editText, getActivity());
        editText.setTag(R.id.fieldAccess, fieldAccess);
        editText.setTag(R.id.view_type, type);
        editText.setTag(R.id.mapping, DOMMapping);
        editText.setTextSize(16);
        SetColorOnEdittextPlat(editText);
        if (date_value != null && !date_value.isEmpty()) {
            editText.setText(Utility.Default_date_Format(getActivity(), date_value));
        }
        ImageView cls_btn = new ImageView(getActivity());
        cls_btn.setId(View.generateViewId());
        cls_btn.setTag(R.id.name, "button_cancel");
        cls_btn.setTag(R.id.fieldAccess, fieldAccess);


        IconicsDrawable icon_close = new IconicsDrawable(getActivity())
                .icon(CommunityMaterial.Icon.cmd_close)
                .colorRes(Utils.getAttr(getActivity(), "colorPrimary"))
                .sizeDp(15);
        Bitmap bitmap = icon_close.toBitmap();
        cls_btn.setImageBitmap(bitmap);

        TextInputLayout titleWrapper = new TextInputLayout(getActivity());
        titleWrapper.setTag(R.id.name, Field_id);
        titleWrapper.setTag(R.id.fieldAccess, fieldAccess);
        titleWrapper.setTag(R.id.view_type, type);
        titleWrapper.setTag(R.id.mapping, DOMMapping);
        titleWrapper.setId(View.generateViewId());
        titleWrapper.setHint("Date:");
        titleWrapper.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        editText.setOnClickListener(v -> {
            // The date picker receives the same EditText for both of its field arguments.
            DialogFragment newFragment = new Utils.SelectDateFragment(getActivity(), editText, editText, linear_date, Field_id, Module_key, type, back_date, disableFuture, disableRange);
            newFragment.show(getActivity().getSupportFragmentManager(), "DatePicker");
        });
        titleWrapper.addView(editText);
        linear_date.addView(titleWrapper);
        linear_date.addView(cls_btn);
        if (editText.getText().toString().trim().isEmpty()) {
            cls_btn.setVisibility(View.GONE);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText.getText().toString().trim().isEmpty()) {
                    cls_btn.setVisibility(View.GONE);
                } else {
                    cls_btn.setVisibility(View.VISIBLE);
                    titleWrapper.setErrorEnabled(false);
                    editText.setError(null);
                }
            }
        });
        cls_btn.setOnClickListener(v -> {
            if (editText.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(getActivity(), "No Date Selected.");
            } else {

                AlertDialogCustom.showQuestionDialog(getActivity(), getString(R.string.yes), getString(R.string.no),
                        "Confirmation","Do you want to clear the selected date ?",
                        new AlertDialogCustom.AlertDialogClickListener() {
                            @Override
                            public void positiveClickListener() {
                                editText.setText("");
                                cls_btn.setVisibility(View.GONE);
                                AlertDialogCustom.dismissDialog(getActivity());
                            }

                            @Override
                            public void negativeClickListener() {
                                AlertDialogCustom.dismissDialog(getActivity());
                            }
                        });


            }
        });
        titleWrapper.setEnabled(mendatory);
        cls_btn.setEnabled(mendatory);
        allViews.add(linear_date);
        linear_create.addView(linear_date, params);
    }

    /**
     * Builds a text input for the plain field types. The input type follows the field type: phone
     * gets digits, number, currency and decimal get signed decimals and a maxlength filter, and
     * unlisted types get multi-line sentence text. A default of empty text or "0" leaves the field
     * blank. For Account, each change of the name field is sent through Account_Data with an empty
     * id.
     */
    public void createTextInputLayout(final String Field_id, String Label_value, String type, boolean Write_Access_flg, String data, String max_values, final String DOMMapping, String fieldAccess) {
        EditText editText = new EditText(getActivity());
        Utils.generalizeFont(editText,getActivity());
        editText.setId(View.generateViewId());
        editText.setTag(R.id.name, Field_id);
        editText.setTag(R.id.fieldAccess, fieldAccess);
        editText.setTag(R.id.mapping, DOMMapping);
        editText.setTag(R.id.view_type, type);
        editText.setTag(R.id.display_label, Label_value);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        editText.setTextSize(16);
        Utils.generalizeFont(editText, getActivity());
        SetColorOnEdittextPlat(editText);
        if (!data.isEmpty() && !data.equals("0")) {
            editText.setText(FromHtml.getHtmlBoldUnderLine(data, false,false));
        }
        switch (type) {
            case "phone":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "number":
            case "currency":
            case "decimal":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                if (max_values != null && !max_values.isEmpty()) {
                    // Integer.parseInt throws on a non-numeric maxlength, which ends the body
                    // build through createForm's catch.
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(max_values))});
                }
                break;
            case "text":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                break;
            case "address":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                break;
            case "email":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case "time":
            case "date":
                editText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
                break;
            case "password":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case "url":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                break;
        }
        TextInputLayout textInputLayout = new TextInputLayout(getActivity());
        textInputLayout.setTag(R.id.name, Field_id);
        textInputLayout.setTag(R.id.fieldAccess, fieldAccess);
        textInputLayout.setTag(R.id.view_type, type);
        textInputLayout.setTag(R.id.mapping, DOMMapping);
        textInputLayout.setId(View.generateViewId());
        textInputLayout.setTag(R.id.display_label,Label_value);
        // The hint gets " *" when the layout table marks the field required.
        if (db.getQueryResult(Module_key+"convert_lead", "required", Field_id).equals("1")) { textInputLayout.setHint(Label_value+" *");}
        else { textInputLayout.setHint(Label_value); }
        editText.setEnabled(Write_Access_flg);
        textInputLayout.setEnabled(Write_Access_flg);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(Field_id.equals("name") && Module_key.equals("Account")){
                   account_data_interface.Account_Data(editText.getText().toString(),"");
                }
            }
        });
        textInputLayout.addView(editText);
        allViews.add(textInputLayout);
        linear_create.addView(textInputLayout, params);
    }

    /**
     * Tints the field's underline with the faint color.
     */
    private void SetColorOnEdittextPlat(EditText editText) {
        ViewCompat.setBackgroundTintList(editText,
                ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.faint)));
    }

    /**
     * Builds a select field: a read-only EditText whose record_id tag holds the option key list.
     * The default is the display text for data, or for the first key when data is empty. A tap
     * opens a single-choice list built by Utils.Retrieved_DomValue, with per-option enable states
     * from GetDomEnable. The module_name parameter receives the layout row's function value from
     * createForm.
     */
    public void CreateSearchableSpinner(final String Field_id, final String Label_value, final ArrayList<String> dom_key,
                                         boolean Write_Access_flg, String VisibilityFieldAccess, final String data, String dom_name, String module_name, final String DOM_Mapping) {

        final EditText editText = new EditText(getActivity());
        editText.setId(View.generateViewId());
        editText.setTag(R.id.name, Field_id);
        editText.setTag(R.id.dom_name, dom_name);
        Utils.generalizeFont(editText,getActivity());
        editText.setTag(R.id.display_label, Label_value);
        editText.setTag(R.id.view_type, "select");
        editText.setTag(R.id.fieldAccess, VisibilityFieldAccess);
        editText.setTag(R.id.parent_dependent, "false");
        editText.setTag(R.id.mapping, DOM_Mapping);
        // The tag holds the option key list, not a single id; the click handler casts it back to a
        // list.
        editText.setTag(R.id.record_id, dom_key);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        editText.setTextSize(16);
        // TYPE_NULL replaces the input type set above, so no keyboard opens.
        editText.setInputType(InputType.TYPE_NULL);
        editText.setFocusable(false);

        SetColorOnEdittextPlat(editText);
        editText.setOnLongClickListener(v -> false);
        editText.setLongClickable(false);
        Drawable IcArrowDown = new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_sort_desc).colorRes(R.color.BlackLight).sizeDp(14);
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, IcArrowDown, null);
        editText.setCompoundDrawablePadding(4);
        TextInputLayout titleWrapper2 = new TextInputLayout(getActivity());
        titleWrapper2.setTag(R.id.name, Field_id);
        titleWrapper2.setTag(R.id.name, Field_id);
        titleWrapper2.setTag(R.id.dom_name, dom_name);
        titleWrapper2.setTag(R.id.display_label, Label_value);
        titleWrapper2.setTag(R.id.view_type, "select");
        titleWrapper2.setTag(R.id.fieldAccess, VisibilityFieldAccess);
        titleWrapper2.setTag(R.id.mapping, DOM_Mapping);
        titleWrapper2.setTag(R.id.parent_dependent, "false");
        titleWrapper2.setId(View.generateViewId());
        titleWrapper2.setEnabled(Write_Access_flg);
        editText.setEnabled(Write_Access_flg);
        if (db.getQueryResult(Module_key+"convert_lead", "required", Field_id).equals("1")) { titleWrapper2.setHint(Label_value+" *");}
        else { titleWrapper2.setHint(Label_value); }
        titleWrapper2.addView(editText);
        allViews.add(titleWrapper2);
        linear_create.addView(titleWrapper2, params);
        // The watcher is attached before the default is set, so setting the default also runs the
        // dependency check.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                SelectTypeFieldDependency(editText, editText.getTag(R.id.name).toString());
            }
        });

        // set default value of Spinner DOM
        String select_dom_value = "";
        HashMap<String, String> def_dom_map = spinnerHashmap.get(Field_id);
        if (!data.isEmpty()) {
            select_dom_value = Utils.GetValueBasedOnDomKey(data, def_dom_map);
        } else if (dom_key != null && !dom_key.isEmpty() ) {
            select_dom_value = Utils.GetValueBasedOnDomKey(dom_key.get(0), def_dom_map);
        }
        selectSpinnerValue(editText, select_dom_value);

        HashMap<String, String> spinStringBooleanHashMap = db.GetDomEnable(Module_key, Field_id, dom_name);
        editText.setOnClickListener(v -> {
            LinkedHashMap<String, String> dom_map;
            ArrayList<String> dom_key_arr;
            if(editText.getTag(R.id.record_id) != null){
                dom_key_arr = (ArrayList<String>) editText.getTag(R.id.record_id);
            }else{ dom_key_arr = dom_key; }
            String list_type = "single-choice";
            dom_map = Utils.Retrieved_DomValue(getActivity(), dom_key_arr, dom_name, module_name);
            ArrayList<LinkedHashMap<String, String>> dom_value_arr = Utils.GetListFromMap(dom_map);
            ItemsSelectedListPOP.Items_Selected_List_POP(getActivity(), list_type,editText.getTag(R.id.display_label).toString(), dom_value_arr,
                    dom_key_arr, spinStringBooleanHashMap, selected_keys -> {
                        editText.requestFocus();
                        // The chosen entry's text is shown and the key list is stored back on the
                        // field.
                        if (selected_keys.size() > 0) {
                            for (Map.Entry<String, String> entry : selected_keys.entrySet()) {
                                selectSpinnerValue(editText,entry.getValue());
                                editText.setTag(R.id.record_id,dom_key_arr);
                            }
                        }
                    });
        });
    }

    /**
     * Runs whenever a select field's text changes. A field whose parent_dependent tag is "true"
     * first takes the value remembered from record details, which is then dropped. The shown text
     * is mapped back to its key through spinnerHashmap. When ValidateDependentFields reports a
     * rule for that key, the field is listed once for replay in createForm.
     */
    private void SelectTypeFieldDependency(EditText editText, String Field_id) {
        if (!SpinnerFieldAndValues.isEmpty()) {
            if (SpinnerFieldAndValues.containsKey(Field_id)) {
                if(editText.getTag(R.id.parent_dependent)!=null){
                    String parent_dependent = editText.getTag(R.id.parent_dependent).toString();
                    if(!parent_dependent.equals("null") && parent_dependent.equals("true")){
                        // set selected value for dependent spinner or dynamic dom
                        selectSpinnerValue(editText,SpinnerFieldAndValues.get(Field_id));
                        SpinnerFieldAndValues.remove(Field_id);

                    }
                }
            }
        }
        String text = editText.getText().toString();
        if (!spinnerHashmap.isEmpty()) {
            if (spinnerHashmap.containsKey(Field_id)) {
                HashMap<String, String> map = spinnerHashmap.get(Field_id);
                if (map != null && !map.isEmpty()) {
                    String key = Utils.GetKeyBasedOnDomValue(text, map);
                    if (key != null) {
                        boolean isDependencyExist = ValidateDependentFields.CheckDependencyOnCreate(getActivity(), allViews, Module_key,
                                Field_id, key, RecordAssignedUserID);
                        if (isDependencyExist) {
                            if (!invokeDependencyAppliedFieldsList.contains(Field_id)) {
                                invokeDependencyAppliedFieldsList.add(Field_id);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Setting the text fires the field's watcher, and through it the dependency check.
     */
    private void selectSpinnerValue(EditText editText, String myString) {
        editText.setText(myString);
    }

    /**
     * Builds a flex-relate field: a TextInputLayout holding a row with a module chip and a record
     * field. The module chip opens DynamicModuleSelectActivity. The record field opens
     * RecordsListActivity when the chosen module resolves to a name, otherwise the module picker.
     * A release on the record field's end icon clears the module text and the wrapper's module and
     * id tags, or shows a warning when the field is empty.
     */
    private void createFlexRelateTextInputLayout(final String Field_id, String Label_Value, String text, final String view_type, String module_name,
                                                    String dom_name, boolean Write_Access_flg, String VisibilityFieldAccess, String value,String relate,String DOM_Mapping) {
        LinearLayout flex_layout = new LinearLayout(getActivity());
        flex_layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
        flex_layout.setLayoutParams(lparams);
        flex_layout.setWeightSum(2);
        flex_layout.setTag(R.id.name, Field_id);
        flex_layout.setTag(R.id.view_type, view_type);
        flex_layout.setTag(R.id.fieldAccess, VisibilityFieldAccess);

        TextView textView_module = new TextView(getActivity());
        Utils.generalizeFont(textView_module,getActivity());
        textView_module.setId(View.generateViewId());
        textView_module.setTag(R.id.view_type, view_type);
        textView_module.setTag(R.id.name, Field_id);
        textView_module.setTag(R.id.table_name, "");
        textView_module.setTag(R.id.record_id, "");
        textView_module.setTag(R.id.relate_module, module_name);
        textView_module.setTag(R.id.relate, relate);
        textView_module.setTag(R.id.dom_name,dom_name);
        textView_module.setTag(R.id.display_label,Label_Value);
        textView_module.setTag(R.id.mapping, DOM_Mapping);
        textView_module.setTag(R.id.fieldAccess, VisibilityFieldAccess);

        textView_module.setFocusable(false);
        textView_module.setClickable(true);
        textView_module.setEnabled(Write_Access_flg);
        textView_module.setMaxLines(1);
        textView_module.setSingleLine(true);
        textView_module.setEllipsize(TextUtils.TruncateAt.END);
        textView_module.setPadding(0, 8, 0, 8);
        int colorinstance = ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY"));
        int red = Color.red(colorinstance);
        int green = Color.green(colorinstance);
        int blue = Color.blue(colorinstance);
        // The chip background is the theme primary color at alpha 50 of 255, about 20 percent
        // opacity.
        int lightPrimary = Color.argb(50, red, green, blue);
        textView_module.setBackground(Utils.setDrawableColor(getActivity(), R.drawable.simple_border_primary_light, lightPrimary));

        textView_module.setTextSize(14);
        textView_module.setGravity(Gravity.CENTER_HORIZONTAL);
        textView_module.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        EditText editText = new EditText(getActivity());
        editText.setId(View.generateViewId());
        Utils.generalizeFont(editText,getActivity());
        editText.setTag(R.id.view_type, view_type);
        editText.setTag(R.id.name, Field_id);
        editText.setTag(R.id.table_name, "");
        editText.setTag(R.id.record_id, "");
        editText.setTag(R.id.relate_module, module_name);
        editText.setTag(R.id.relate, relate);
        editText.setHint("Select Record");
        editText.setTag(R.id.dom_name,dom_name);
        editText.setTag(R.id.display_label,Label_Value);
        editText.setTag(R.id.fieldAccess, VisibilityFieldAccess);

        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setSingleLine(true);
        editText.setEnabled(Write_Access_flg);
        editText.setMaxLines(1);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setTextSize(16);
        editText.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1)); //relate module text
        Drawable IcArrowRight = new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_angle_right).colorRes(R.color.cardview_separator).sizeDp(10);
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, IcArrowRight, null);
        editText.setCompoundDrawablePadding(4);


        TextInputLayout titleWrapper = new TextInputLayout(getActivity());
        titleWrapper.setTag(R.id.name, Field_id);
        titleWrapper.setTag(R.id.view_type, view_type);
        titleWrapper.setTag(R.id.relate_module, module_name);
        titleWrapper.setTag(R.id.table_name, "");
        titleWrapper.setTag(R.id.record_id, "");
        titleWrapper.setTag(R.id.relate, relate);
        titleWrapper.setTag(R.id.display_label, Label_Value);
        titleWrapper.setTag(R.id.mapping, DOM_Mapping);
        titleWrapper.setTag(R.id.fieldAccess, VisibilityFieldAccess);
        titleWrapper.setId(View.generateViewId()); // dynamic id generate



        editText.setLongClickable(false);
        editText.setOnTouchListener((v, event) -> {

            final int DRAWABLE_RIGHT = 2;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (event.getRawX() >= (editText.getRight() - editText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    String currentText = editText.getText().toString();
                    if (currentText.isEmpty()) {
                        ToastMsgCustom.ShowWarningMsg(getActivity(), getString(R.string.select_record_warning_message));
                    } else {
                        // The record text itself is left in place; only the module text and the
                        // wrapper tags are cleared.
                        textView_module.setText("");
                        titleWrapper.setTag(R.id.relate_module, "");
                        titleWrapper.setTag(R.id.record_id, "");
                    }
                    return true;
                }
            }
            return false;
        });
        flex_layout.addView(textView_module);
        flex_layout.addView(editText);

        titleWrapper.addView(flex_layout);
        titleWrapper.setEnabled(Write_Access_flg);
        allViews.add(titleWrapper);
        linear_create.addView(titleWrapper, params);

        // A preset text fills and locks the field and sets its module through
        // Utils.SetValue_Flex_Field.
        if(text!=null && !text.equals("")) {
            editText.setText(FromHtml.getHtmlBoldUnderLine(text, false, false));
            titleWrapper.setEnabled(false);
            Utils.SetValue_Flex_Field(getActivity(), titleWrapper, text, module_name, "");
        }

        textView_module.setOnClickListener(v -> {
            String Field_id_tv = editText.getTag(R.id.name).toString();
            String record_id_tv = editText.getTag(R.id.record_id).toString();
            String relate_module_tv = editText.getTag(R.id.relate_module).toString();
            String currentText = editText.getText().toString();
            Bundle bundle = new Bundle();
            bundle.putString("relate_module", relate_module_tv);
            bundle.putString("name", Field_id_tv);
            bundle.putString("record_id", record_id_tv);
            bundle.putString("field_text", currentText);
            bundle.putString("LIST_TYPE","RELATE_LIST");
            Intent intent = new Intent(getActivity(), DynamicModuleSelectActivity.class);
            intent.putExtras(bundle);
            resultLauncher.launch(intent);
        });
        editText.setOnClickListener(v -> {
            String module_name1 = titleWrapper.getTag(R.id.relate_module).toString();
            String module_filed_name = db.getModuleName(module_name1, "module_singular", "module_name");
            String Field_id_et = editText.getTag(R.id.name).toString();
            String record_id_et = editText.getTag(R.id.record_id).toString();
            String relate_module_et = editText.getTag(R.id.relate_module).toString();
            String currentText = editText.getText().toString();
            Intent intent;
            if (!module_filed_name.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putString("relate_module", relate_module_et);
                bundle.putString("name", Field_id_et);
                bundle.putString("record_id", record_id_et);
                bundle.putString("field_text", currentText);
                bundle.putString("LIST_TYPE","RELATE_LIST");
                intent = new Intent(getActivity(), RecordsListActivity.class);
                intent.putExtras(bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("relate_module", relate_module_et);
                bundle.putString("name", Field_id_et);
                bundle.putString("record_id", record_id_et);
                bundle.putString("field_text", currentText);
                bundle.putString("LIST_TYPE","RELATE_LIST");
                intent = new Intent(getActivity(), DynamicModuleSelectActivity.class);
                intent.putExtras(bundle);
            }
            resultLauncher.launch(intent);
        });

    }

    /**
     * Adds a label TextView. The "_label" suffix is removed to look up the field's required flag,
     * and " *" is added when it is "1". The view's name keeps the suffix, which fill and save code
     * uses to skip labels.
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
        // Header pass: the _create checkbox gives a key made by swapping the two parts around the
        // underscore ("Contact_create" becomes "create_contact"), valued "on" or "off". Other
        // header checkboxes give "<module>_copy_<name>" as "1" or "0". An unchecked create box
        // switches to select mode, in which the visible relate fields after it give
        // search_<module>_name and search_<module>.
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
                            // The field is rebound to the checkbox found in the given list, and
                            // the body pass then tests it.
                            checkBox_main = ck;
                            String value = "off";
                            if (ck.isChecked()) {
                                value = "on";
                            } else {
                                perform_save_job = true;
                            }
                            String tag_name_new = "";
                            if (tag_name.contains("_")) {
                                String[] split = tag_name.split("_");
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
                                // In select mode a required module needs a record id. The error is
                                // set on the field, and the result is sent right away through
                                // CheckValidation.
                                if (layout.getVisibility() == View.VISIBLE && required.equals("1") && (record_id == null || record_id.equals("null") || record_id.isEmpty())) {
                                    layout.getEditText().setError(getString(R.string.err_required));
                                    check_data = true;
                                }
                                if (record_id != null && !record_id.isEmpty() && !record_id.equals("null")) {
                                    layout.getEditText().setError(null);
                                }
                                getsaveDataInterface.CheckValidation(check_data, module_key);
                            }
                        }
                    }
                }
            }
            // Reads the body only in create mode with the body visible. Most keys get the
            // "<module>_" prefix. When the module is required, each visible field's check result
            // is collected, and one CheckValidation call at the end reports failure if any check
            // failed.
            if (!perform_save_job && allEditTextViewlist.size() > 0) {
                if (linear_create.getVisibility() == View.VISIBLE && checkBox_main.isChecked()) {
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
                                // account_name is validated but never saved from a plain EditText.
                                if (!tag_name.equals("account_name")) map.put(module_name + tag_name, get_string);
                            }
                        } else if (className.equalsIgnoreCase("TextView")) {
                            TextView tv;
                            tv = (TextView) view;
                            String tag_name = tv.getTag(R.id.name).toString();
                            String tag_type = tv.getTag(R.id.view_type).toString();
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
                            // Copy checkboxes use "<module>_copy_<name>", and comment adds an s,
                            // giving for example Contact_copy_comments.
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
                                    // A visible select saves the dom key for its shown text; a
                                    // hidden one saves empty text under the unprefixed name.
                                    if (edt.getVisibility() == View.VISIBLE) {
                                        dom_value = Utils.GetkeyBasedOnDomValueWithOption(getActivity(), domkey, dom_value);
                                        map.put(module_name + tag_name, dom_value);
                                        if (edt.isEnabled() && required.equals("1")) {
                                            check_data = CustomValidation.Companion.validationView(getActivity(), edt.getEditText(), tag_type, tag_name, module_key, module_key + "convert_lead");
                                            Check_validation.put(tag_name, check_data);
                                        }
                                    } else {
                                        map.put(tag_name, "");
                                    }
                                    break;
                                case "flex-relate":
                                case "relate":
                                    String relate_check = edt.getTag(R.id.relate).toString();
                                    String value = edt.getTag(R.id.record_id).toString();
                                    String module_name1 = edt.getTag(R.id.relate_module).toString();
                                    EditText edt2;
                                    // Flex-relate saves module and id as flex_relate only when
                                    // both are set.
                                    if (tag_type.equals("flex-relate")) {
                                        LinkedHashMap<String, String> flex_relate = new LinkedHashMap<>();
                                        EditText flex_edt_text = (EditText) Utils.Flex_Field_edt_return(edt, "Record");
                                        if (value != null && module_name1 != null && !value.equals("") && !module_name1.isEmpty()) {
                                            flex_relate.put("moduleName", module_name1);
                                            flex_relate.put("moduleId", value);
                                            map.put("flex_relate", flex_relate);
                                        }
                                        edt2 = flex_edt_text;
                                    } else {
                                        edt2 = edt.getEditText();
                                        String table_name = edt.getEditText().getTag(R.id.table_name).toString();
                                        // A relate value of "default" saves the id under the bare
                                        // field name. Other relates with an id add an entry to the
                                        // shared related_modules map, keeping the first entry for
                                        // each field name.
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
                                            map.put(module_name + "related_modules", relatedModules);
                                        }
                                    }
                                    // The field is validated only when both the wrapper and its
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
                                // Files are saved as a list of entries, each with its filename and
                                // either base64 text for new files or fileId for stored ones.
                                // actual_size comes from the entry's "filesize" value and is empty
                                // when absent. The entry count goes into the record_id tag for the
                                // required check.
                                case "custom-file":
                                case "file":
                                    ArrayList<LinkedHashMap<String, String>> FileMap = new ArrayList<>();
                                    for (int i = 0, sizeO = ArrayMapNoteAttachment.size(); i < sizeO; i++) {
                                        HashMap<String, String> noteAttachmentMap = ArrayMapNoteAttachment.get(i);
                                        LinkedHashMap<String, String> note_attachment_map = new LinkedHashMap<>();
                                        note_attachment_map.put("filename", noteAttachmentMap.get("filename"));
                                        String value = noteAttachmentMap.getOrDefault("base64_string", "");
                                        if (value != null && !value.isEmpty())
                                            note_attachment_map.put("base64_string", noteAttachmentMap.get("base64_string"));
                                        else
                                            note_attachment_map.put("fileId", noteAttachmentMap.get("fileId"));
                                        note_attachment_map.put("actual_size", noteAttachmentMap.getOrDefault("filesize", ""));
                                        FileMap.add(note_attachment_map);
                                    }
                                    linear_layout.setTag(R.id.record_id, FileMap.size());
                                    if (linear_layout.getVisibility() == View.VISIBLE || (linear_layout.isShown())) {
                                        if (required.equals("1")) {
                                            boolean check_val = CustomValidation.Companion.validationView(getActivity(), linear_layout, tag_type, tag_name, module_key, module_key + "convert_lead");
                                            Check_validation.put(tag_name, check_val);
                                        }
                                        map.put(module_name + tag_name, FileMap);
                                    }
                                    break;
                                // Rich text is saved only when non-empty, as Base64 of its UTF-8
                                // HTML with newlines replaced by <br />.
                                case "rich-text":
                                    RichEditor richEditor = (RichEditor) linear_layout.getChildAt(0);
                                    String Value = richEditor.getHtml() == null ? "" : richEditor.getHtml();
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
                                // Multi-select saves the stored keys, converted by
                                // GetMultiSelectKeyBasedOnValue, under the unprefixed name, or
                                // empty text when none are stored.
                                case "multi-select":
                                    StringBuilder Multi_value_builder = new StringBuilder();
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
                                // With the box checked, a picked record adds a related_modules
                                // entry from the picker at index 2. With it unchecked, the free
                                // text at index 1 is saved as "<name>_name".
                                case "text-relationship":
                                    for (int i = 0, sizeO = linear_layout.getChildCount(); i < sizeO; i++) {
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
                                    // Team rows are joined into one comma list under
                                    // "<module>_teamsSet". A record id in JSON array form is
                                    // reduced to its last element. Non-primary ids are appended
                                    // and the primary id is put first, so rows t2 and then primary
                                    // t1 give "t1,t2". An empty set fails the required check.
                                    if (tag_name.contains("team_set_id")) {
                                        if (linear_layout != null && linear_layout.getChildCount() > 0) {
                                            for (int i = 0, sizeO = linear_layout.getChildCount(); i < sizeO; i++) {
                                                LinearLayout linearLayout = (LinearLayout) linear_layout.getChildAt(i);
                                                TextInputLayout edt1 = (TextInputLayout) linearLayout.getChildAt(1);
                                                String teamRecordId = edt1.getEditText().getTag(R.id.record_id).toString();
                                                // Rows without a primary tag count as non-primary.
                                                boolean teamSetPrimary = edt1.getEditText().getTag(R.id.primary) != null ? (boolean) edt1.getEditText().getTag(R.id.primary) : false;
                                                try
                                                {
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
                                            if(team_Set.isEmpty() && required.equals("1")) {
                                                boolean check_val = CustomValidation.Companion.validationView(getActivity(), linear_layout, tag_type, tag_name, module_key, module_key + "convert_lead");
                                                Check_validation.put(tag_name, check_val);
                                            }
                                        }
                                    } else {
                                        // Date, time and datetime rows convert their shown values
                                        // to the server form. Dates become yyyy-MM-dd and times
                                        // HH:mm:ss. Datetimes are converted from the login time
                                        // zone in CRM_DATETIME_FORMAT to UTC yyyy-MM-dd HH:mm:ss.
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
                                                time_value = ((TextInputLayout) linear_layout.getChildAt(1)).getEditText().getText();
                                                matchTime = true;
                                                break;
                                        }
                                        // A missing part becomes empty text before conversion.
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
                                            value = input_field.equals("date") ? Utility.getDate(getActivity(), value_taken.toString(), "CRM_DATE_FORMAT", "yyyy-MM-dd") : Utility.getTime(getActivity(), time_value.toString(), "CRM_TIME_FORMAT", "HH:mm:ss");
                                        }
                                        if (required.equals("1") && (edt.getVisibility() == View.VISIBLE || (edt.isShown())) && edt.getEditText() != null) {
                                            boolean check_val = CustomValidation.Companion.validationView(getActivity(), edt.getEditText(), tag_type, tag_name, module_key, module_key + "convert_lead");
                                            Check_validation.put(tag_name, check_val);
                                        }
                                        // For Meeting, Call and Message, the converted start_date
                                        // and end_date are kept for the duration calculation.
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
                            // A Button named "<field>_button" saves the attachment list under the
                            // field name without that suffix.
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
                    // Durations are computed when neither value is the text "null"; empty or
                    // unparsable values leave them unset.
                    if (start_date != null && due_date != null)
                        if (!start_date.equals("null") && !due_date.equals("null")) {
                            getHoursMinutes(start_date, due_date);
                        }
                    // The prefixed assigned user key is set to the login user whenever the map
                    // lacks the unprefixed assigned_user_id key.
                    if (!map.containsKey("assigned_user_id")) {
                        map.put(module_name + "assigned_user_id", myPreference.getData("LOGIN_USER_ID"));
                    }
                    // Reports failure only when the module is required and at least one collected
                    // check failed.
                    getsaveDataInterface.CheckValidation(required.equals("1") && Check_validation.containsValue(false), module_key);
                }
            }
        }
        return map;
    }

    /**
     * Writes the whole hours and the remaining minutes between two server timestamps into
     * name_value_list. From 10:00:00 to 11:45:00 on the same day the difference is 105 minutes,
     * giving hours 1 and minutes 45.
     */
    private void getHoursMinutes(String start_date, String due_date) {

        // Custom date format
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        Date d1, d2;

        try {
            d1 = sdf.parse(start_date);
            d2 = sdf.parse(due_date);

            // Get msec from each, and subtract.
            long diff = Objects.requireNonNull(d2).getTime() - Objects.requireNonNull(d1).getTime();
            long diffSeconds = diff / 1000;
            // An end at or before the start gives 0 and 0, and so does any difference under one
            // second.
            if (diffSeconds <= 0) {
                name_value_list.put("duration_hours", "0");
                name_value_list.put("duration_minutes", "0");
            } else {
                // Integer division drops leftover seconds, so 59 seconds add no minute.
                long diffMinutes = diff / (60 * 1000);
                int hours = (int) (diffMinutes / 60);
                int minutes = (int) (diffMinutes % 60);
                name_value_list.put("duration_hours", "" + hours);
                name_value_list.put("duration_minutes", "" + minutes);
            }

        } catch (ParseException e) {
            // Unparseable dates leave the duration unset.
        }

    }

    /**
     * Applies one field's access rule for non-admins. read_owner_write disables the view for
     * anyone but the owner, and for a LinearLayout also disables its direct children.
     * owner_read_owner_write shows and enables the view for the owner and hides and disables it
     * for everyone else. Other values, or an empty rule, change nothing.
     */
    private void RestrictFieldsAccess(View v, String AssignedUserID, String fieldAcessType) {

        if (AssignedUserID == null)
            return;

        if (fieldAcessType == null)
            fieldAcessType = "";


        String classname = Utils.getClassName(v.getClass());
        if (!isAdmin.equals("1")) {
            if (!fieldAcessType.equals("")) {
                // Only this rule trims its value and the owner id before comparing; the second
                // rule compares them as stored.
                if (fieldAcessType.trim().equals("read_owner_write")) {
                    if (!AssignedUserID.trim().equals(assigned_user_id)) {
                        if (classname.equalsIgnoreCase("LinearLayout")) {
                            LinearLayout linearLayout = (LinearLayout) v;
                            linearLayout.setEnabled(false);
                            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                                linearLayout.getChildAt(i).setEnabled(false);
                            }
                        } else {
                            v.setEnabled(false);
                        }
                    }

                } else if (fieldAcessType.equals("owner_read_owner_write")) {
                    if (AssignedUserID.equals(assigned_user_id)) {
                        v.setEnabled(true);
                        v.setVisibility(View.VISIBLE);
                    } else {
                        v.setEnabled(false);
                        v.setVisibility(View.GONE);
                    }
                }
            }
        }

    }
}
