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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ConvertLeadFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConvertLeadFragment extends Fragment {
    private final Handler handler = new Handler();
    private final List<View> allViews_header = new ArrayList<>();
    private ActivityResultLauncher<Intent> HeaderresultLauncher;
    /**
     * Locale.ENGLISH keeps the pattern's digits and separators the same whatever the device locale
     * is.
     */
    private static final SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private LinearLayout linearTeamLayout;
    /**
     * These suffixes are added to Module_key to build view names that other code matches on, e.g.
     * "Account" + "_create" gives "Account_create".
     */
    private final String teamPrefix = "team_set_id";
    private final String create = "_create";
    private final String suggestions = "_suggestions";
    private final String convert_lead_req_table = "convert_lead";
    private LinearLayout linear_create;
    private LinearLayout linear_header;
    private AlertDialog dialog;
    private final HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap<>();
    private HashMap<String, String> spinner_list;
    private final HashMap<String, String> SpinnerFieldAndValues = new HashMap<>();
    private final ArrayList<String> invokeDependencyAppliedFieldsList = new ArrayList<>();
    private LinearLayout.LayoutParams params;
    private String Module_key;
    private String module_label;
    private String module_required;
    private String RecordAssignedUserID = "";
    private boolean RequestFlagForTeamField = false;
    private GetSaveData getsaveDataInterface;
    private AccountDataSet account_data_interface;
    private Map<String, Object> name_value_list = new LinkedHashMap<>();
    private ArrayList<HashMap<String, String>> ArrayMapNoteAttachment = new ArrayList<>();
    private ArrayList<String> mTeamCollection;
    private ArrayList<TextInputLayout> genratedVisibleTo;
    private String parent_module;
    private ListView lvAttach;
    private List<View> allViews = new ArrayList<>();
    private String time = "";
    private int teamCount = 0;
    private ActivityResultLauncher<Intent> resultLauncher;
    private CheckBox checkBox_main;
    private HashMap<String, Double> map;
    private DBDynamicForm db;
    public AndroidDataStorage storageActions;
    private MySharedPreference myPreference;
    private UserViewModel userViewModel;
    private String start_date = "", due_date = "", isAdmin = "", assigned_user_id = "";
    private ArrayList<HashMap<String, Object>> arrayListRecords;
    /**
     * The host activity puts this into practice. The fragment hands its views and collected values
     * back through it.
     */
    public interface GetSaveData {
        void SaveData(Map<String, Object> map);
        void CheckValidation(boolean flag, String module_key);
        void SaveData_view(String Module_Key, List<View> allView_header, List<View> allViews_main, String AddCheckpoint);
    }

    public ConvertLeadFragment() {
        // Required empty public constructor
    }
    /**
     * Module, label, required flag and record list travel in the arguments Bundle, so they are
     * read again in onCreate when the fragment is recreated.
     */
    public static ConvertLeadFragment newInstance(int position, String module_name, String module_label, String req_value,ArrayList<HashMap<String, Object>> arrayListRecords) {
        ConvertLeadFragment fragment = new ConvertLeadFragment();
        Bundle args = new Bundle();
        args.putInt("Position", position);
        args.putString("module_name", module_name);
        args.putString("required", req_value);
        args.putString("module_label", module_label);
        // The record list must be Serializable. onCreate casts it back unchecked to the same type.
        args.putSerializable("detail_data",arrayListRecords);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Module_key = getArguments().getString("module_name");
            module_label = getArguments().getString("module_label");
            module_required = getArguments().getString("required");
            // The cast is unchecked. A value of another shape would only fail later, when the list
            // is used.
            arrayListRecords = (ArrayList<HashMap<String, Object>>) getArguments().getSerializable("detail_data");
            mTeamCollection = new ArrayList<>();
            genratedVisibleTo = new ArrayList<>();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The interfaces are set only when hosted by ConvertLeadActivity. With any other host they
        // stay null and the Account callbacks cannot be made.
        if (context instanceof ConvertLeadActivity) {
            try {
                getsaveDataInterface = (GetSaveData) context;
                account_data_interface = (AccountDataSet) context;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_convert_lead, container, false);
        db = DBDynamicForm.getInstance(getActivity());

        myPreference = MySharedPreference.getInstance(getActivity());
        if (getActivity() != null)
            storageActions = new AndroidDataStorage().getInstance(getActivity());
        assigned_user_id = myPreference.getData("LOGIN_USER_ID");
        isAdmin = myPreference.getData("IS_USER_ADMIN");
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        userViewModel.getInstance(getActivity().getApplication());
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            /* Disable Screenshot and Multi-tasking previews.*/
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5, 5);
        linear_create = view.findViewById(R.id.layout1);
        // The relate_module and name tags are how this layout is found later among
        // allViews_header. The create form is named Module_key + "_create".
        linear_create.setTag(R.id.relate_module, Module_key);
        linear_create.setTag(R.id.name, Module_key + create);
        allViews_header.add(linear_create);
        linear_header = view.findViewById(R.id.header_ll);
        linear_header.setTag(R.id.relate_module, Module_key);
        linear_header.setTag(R.id.name, Module_key + "_header");
        allViews_header.add(linear_header);
        // The header is built before the launchers are registered. Its click listener reads
        // HeaderresultLauncher only when tapped, not while the header is being built.
        createForm_headerSection();
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        // The chosen record from a form field's relate list is written back into
                        // the matching field in allViews.
                        SetFiledIntentData(data);
                    }
                });
        HeaderresultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // Results from the header relate picker go to the header views, which are
                        // separate from the form views.
                        launcherHeaderDataHandle(result.getData());
                    }
                });
        return view;
    }

    private void launcherHeaderDataHandle(Intent data) {
        if (data != null) {
            String filed_name = data.getStringExtra("name");
            String record_id = data.getStringExtra("record_id");
            String field_text = data.getStringExtra("field_text");
            String module_name = data.getStringExtra("module_name");
            // A missing name becomes "" so the equals calls below cannot throw. It then matches
            // only a field whose name tag is "".
            if (filed_name == null)
                filed_name = "";
            for (View View : allViews_header) {
                String cls_name = getClassName(View.getClass());
                if (cls_name.equalsIgnoreCase("TextInputLayout")) {
                     TextInputLayout text_inputLayout = (TextInputLayout)View;
                    // Fields are matched by the name tag on the inner EditText, not on the
                    // TextInputLayout.
                    String filed_name_2 = text_inputLayout.getEditText().getTag(R.id.name).toString();
                    if (filed_name.equals(filed_name_2)) {
                        EditText editText = text_inputLayout.getEditText();
                        // The record's display text is shown. Its id and module are kept in tags,
                        // and those tags are what is read back when saving.
                        editText.setText(getHtmlBoldUnderLine(field_text, false, false));
                        editText.setTag(R.id.record_id, record_id);
                        editText.setTag(R.id.relate_module, module_name);
                        // When an existing account is chosen on the Account tab, the host is told
                        // its name and id.
                        if (filed_name.equals("account_id")&&Module_key.equals("Account")){
                            account_data_interface.Account_Data(field_text,record_id);
                        }
                    }
                }
            }
        }
    }

    private void SetFiledIntentData(Intent data) {
        if (data != null) {
            String filed_name = data.getStringExtra("name");
            String record_id = data.getStringExtra("record_id");
            String field_text = data.getStringExtra("field_text");
            String module_name = data.getStringExtra("module_name");
            // An empty id together with empty text means nothing was picked, so the field keeps
            // its current value.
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
                        // A text-relationship layout keeps its TextInputLayout as the third child
                        // (index 2). Any other child order would fail this cast.
                        TextInputLayout text_inputLayout = (TextInputLayout) linearLayout.getChildAt(2);
                        String filed_name_3 = text_inputLayout.getEditText().getTag(R.id.name).toString();
                        if (filed_name_3.equals(filed_name)) {
                            EditText editText = text_inputLayout.getEditText();
                            editText.setText(getHtmlBoldUnderLine(field_text, false, false));
                            editText.setTag(R.id.record_id, record_id);
                            editText.setTag(R.id.relate_module, module_name);
                            parent_module = module_name;
                            // The loop stops at the first matching field, so a duplicate name
                            // later in allViews is never filled.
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

    @Override
    public void onPause() {
        // Each time the fragment pauses or resumes, the collected values start from an empty map
        // and are sent to the host again. This keeps the activity's copy in step with the current
        // field contents.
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

    private void createForm_headerSection() {
        // The per-module layout table is named by plain concatenation, e.g. "Lead" gives
        // "Leadconvert_lead". SelectTypeField reads the required flag from this same table.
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
        // The checkbox starts checked, so the create form is shown first and the select field is
        // hidden.
        checkBox_main.setChecked(true);
        checkBox_main.requestFocus();
        // Every toggle re-runs CreateOrSelect with empty values, which only switches visibility
        // and refreshes the Account data.
        checkBox_main.setOnCheckedChangeListener((buttonView, isChecked) -> {
            CreateOrSelect("","");
        });
        allViews_header.add(checkBox_main);
        linear_header.addView(checkBox_main, params);

        // Opportunity gets no "select existing" field and no suggestions container. Only the
        // create path is offered.
        if ("Opportunity".equalsIgnoreCase(Module_key)) {
            checkBox_main.setChecked(true);
            checkBox_main.setVisibility(View.VISIBLE);
        }else {
            SelectTypeField();
        }

        // The Lead module's plural label from the database is used in the copy checkbox texts.
        String newValue = db.getModuleName("Lead","module_name","module_plural");
        CheckBox checkBox_activities = new CheckBox(getActivity());
        checkBox_activities.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        checkBox_activities.setId(View.generateViewId());
        checkBox_activities.setTag(R.id.view_type, "");
        String value_activities = "Copy Activities From "+newValue;
        checkBox_activities.setText(getHtmlBoldUnderLine(value_activities, false, false));
        generalizeFont(checkBox_activities, getActivity());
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

        // The form is built after the create and select controls, and before the copy checkboxes
        // are added to the header.
        createForm();

        allViews_header.add(checkBox_activities);
        linear_header.addView(checkBox_activities, params);
        allViews_header.add(checkBox_notes);
        linear_header.addView(checkBox_notes, params);

        // A null record list counts as zero records. In that case the current (empty) values are
        // sent to the host instead of being filled in.
        int arrayListRecordspositon = arrayListRecords != null ? arrayListRecords.size() : 0;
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
        if (arrayListRecords != null && arrayListRecordspositon > 0) {
            setRecordDetails(arrayListRecords);
        } else {
            Return_data_activity();
        }
    }

    private void SelectTypeField (){
        // The relate field name is the module key in lower case plus "_id", e.g. "Account" gives
        // "account_id".
        String filed_name_module_name = (this.Module_key + "_id").toLowerCase();
        String filed_required = module_label + " Name";
        // The field is recorded in the layout table first, so the required lookup below finds it.
        db.insertCreateLayout("relate",filed_name_module_name,filed_required,module_required,Module_key, "","");
        EditText editTextParent = new EditText(getActivity());
        editTextParent.setId(View.generateViewId());
        editTextParent.setTag(R.id.view_type, "relate");
        editTextParent.setTag(R.id.name, filed_name_module_name);
        editTextParent.setTag(R.id.relate_module, Module_key);
        editTextParent.setTag(R.id.record_id, "");
        // The field is not focusable and has no input type, so it cannot be typed into. A tap
        // opens the record list instead.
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
        // Only the stored value "1" marks the field required, and then the hint gets " *".
        if (req.equals("1")) {
            text_inputLayout.setHint(filed_required + " *");
        } else {
            text_inputLayout.setHint(filed_required);
        }
        allViews_header.add(text_inputLayout);
        linear_header.addView(text_inputLayout, params);

        // Called here because the relate field now exists in allViews_header, so its visibility
        // follows the checkbox state.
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
            HeaderresultLauncher.launch(intent);

        });
        editTextParent.setCompoundDrawablesWithIntrinsicBounds(null, null, (Drawable) GetCrossArrowIcon(), null);
        editTextParent.setCompoundDrawablePadding(4);
        editTextParent.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A tap is on the icon only when it lands within the right drawable's width from
                // the view's right edge. Other taps fall through to the click listener.
                if (event.getRawX() >= editTextParent.getRight() - editTextParent.getCompoundDrawables()[2].getBounds().width()) {
                    if (!(editTextParent.getText().toString()).isEmpty()) {
                        editTextParent.setText("");
                        // Clearing removes both the text and the record id, then the host's
                        // Account data is refreshed.
                        editTextParent.setTag(R.id.record_id, "");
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
     * Two icons are stacked in one drawable, a close mark on the left and an angle arrow at the
     * end. The insets, in pixels, keep them apart within one drawable slot.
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
     * Checked means create new: the create form is shown and the relate field hidden. Unchecked
     * means the reverse. Both paths refresh the Account data.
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
     * This only acts for the Account module. When selecting, it sends the first header relate
     * field that has both an id and text. When creating, it sends the form's "name" text with an
     * empty id.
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
                                // The record_id tag may be missing, so the id defaults to "".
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
     * A field is filled and locked only when both the value and the record id are non-empty. Its
     * visibility is set in every case.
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
     * The suggestion container named module_key + "_suggestions" is emptied first, so repeated
     * calls replace the old suggestions instead of adding to them.
     */
    public void Suggestion_data(String module_key, ArrayList<LinkedHashMap<String, Object>> linkedHashMap_suggestion, List<View> allView_header) {
        if (module_key != null && linkedHashMap_suggestion != null) {

            try {
                for (View View : allView_header) {
                    String cls_name = getClassName(View.getClass());
                    if (cls_name.equalsIgnoreCase("LinearLayout")) {
                        LinearLayout linearLayout = (LinearLayout) View;
                        String filedname = linearLayout.getTag(R.id.name).toString();
                        if ((module_key+suggestions).equals(filedname)) {
                            linearLayout.removeAllViews();
                        }
                    }
                }
                // Entries whose "data" list is empty add no view. An entry without "data" throws,
                // which is caught below and only logged.
                for (int i = 0, arraylistSize = linkedHashMap_suggestion.size(); i < arraylistSize; i++) {
                    LinkedHashMap<String, Object> Suggestion_View_data = linkedHashMap_suggestion.get(i);
                    String description = String.valueOf(Suggestion_View_data.get("description"));
                    ArrayList<LinkedHashMap<String, Object>> data = (ArrayList<LinkedHashMap<String, Object>>) Suggestion_View_data.get("data");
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
     * The host receives the account name and id. The id is "" when a new account is being created.
     */
    public interface AccountDataSet {
        void Account_Data(String text, String id);
    }
}
