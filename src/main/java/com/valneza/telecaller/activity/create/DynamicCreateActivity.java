package com.valneza.telecaller.activity.create;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.telecaller.APIServices.GetEntry;
import com.valneza.telecaller.APIServices.SetEntry;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.details.CallDetailActivity;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.activity.details.DynamicDetailsActivity;
import com.valneza.telecaller.adapter.AttachmentListAdapter;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.CustomValidation;
import com.valneza.telecaller.custom.ItemsSelectedListPOP;
import com.valneza.telecaller.custom.MultiFieldSingletonUI;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.deDuplication.DeDuplicationViewModel;
import com.valneza.telecaller.deDuplication.DeDuplicationViewModelFactory;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.scopeStorage.AndroidDataStorage;
import com.valneza.telecaller.singleton.Cache;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.userList.UserViewModel;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.valneza.telecaller.util.ValidateDependentFields;
import com.abdeveloper.library.MultiSelectDialog;
import com.abdeveloper.library.MultiSelectModel;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Generic create/edit form of a module. The fields come from the module's edit layout in
 * DBDynamicForm; the record is read with GetEntry when editing and saved with SetEntry.
 * CREATE_TYPE is CREATE_RECORD, EDIT_RECORD (with create_duplicate for a copy), RELATE_RECORD
 * (created under parent_module/parent_id) or IMPORT_RECORD (prefilled from the extras).
 */
public class DynamicCreateActivity extends AppCompatActivity {
    private static final SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap<>();
    private final HashMap<String, String> SpinnerFieldAndValues = new HashMap<>();
    private final ArrayList<String> invokeDependencyAppliedFieldsList = new ArrayList<>();
    private final HashMap<String, ArrayList<HashMap<String, Object>>> multiFieldLists = new HashMap<>();
    private final HashMap<String, Integer> GeneralCountMultiField = new HashMap<>();
    private final HashMap<String, Integer> multi_fields_count = new HashMap<>();
    private final ArrayList<String> mTeamCollection = new ArrayList<>();
    private final ArrayList<TextInputLayout> genratedVisibleTo = new ArrayList<>();
    private ArrayList<HashMap<String, String>> ArrayMapNoteAttachment = new ArrayList<>();
    private List<View> allViews = new ArrayList<>();
    private LinearLayout linear_create, linearTeamLayout;
    private LinearLayout.LayoutParams params;
    private ListView lvAttach;
    private DBDynamicForm db;
    private MySharedPreference myPreference;
    private GetEntry getEntry;
    private SetEntry setEntry;
    private UserViewModel userViewModel;
    private DeDuplicationViewModel deDuplicationViewModel;
    public AndroidDataStorage storageActions;
    private ActivityResultLauncher<Intent> resultLauncher;
    private String Module_name = "", CREATE_TYPE = "CREATE_RECORD", record_id = "", parent_id = "", parent_module = "",
            parent_name = "", parent_related_field = "", table_name = "", requiredTable = "", time = "",
            RecordAssignedUserID = "", isAdmin = "", assigned_user_id = "";
    private boolean create_duplicate = false, isListCreate = false, RequestFlagForTeamField = false;
    private boolean primaryFlag = false, InValidFlag = false, UnsubscribeFlag = false;
    private int teamCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        setTheme(myPreference.getDataInt("Theme"));
        UniversalSingletons.Companion.languageSelection(this);
        setContentView(R.layout.activity_dynamic_create);
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        CheckConfig.Companion.applyStatusBarColor(this);
        db = DBDynamicForm.getInstance(this);
        getEntry = new GetEntry().getInstance(this);
        setEntry = new SetEntry().getInstance(this);
        storageActions = new AndroidDataStorage().getInstance(this);
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        userViewModel.getInstance(getApplication());
        assigned_user_id = myPreference.getData("LOGIN_USER_ID");
        isAdmin = myPreference.getData("IS_USER_ADMIN");
        readIntent(getIntent());
        requiredTable = Module_name + "required_table";
        deDuplicationViewModel = new ViewModelProvider(this, new DeDuplicationViewModelFactory(this, Module_name)).get(DeDuplicationViewModel.class);
        deDuplicationViewModel.getMutableLiveData().observe(this, this::showDuplicates);

        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                AlertDialogCustom.dismissDialog(DynamicCreateActivity.this);
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(onBackPressedCallback);
        Toolbar toolbar = findViewById(R.id.toolbar_edit_create);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        toolbar.setNavigationIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white).sizeDp(15));
        toolbar.setNavigationOnClickListener(view -> onBackPressedCallback.handleOnBackPressed());
        String moduleLabel = db.getModuleName(Module_name, "module_name", "module_singular");
        if (moduleLabel.isEmpty()) moduleLabel = Module_name;
        if ("RELATE_RECORD".equals(CREATE_TYPE)) {
            toolbar.setTitle("Create Related " + moduleLabel);
        } else if ("EDIT_RECORD".equals(CREATE_TYPE)) {
            toolbar.setTitle((create_duplicate ? "Create Duplicate " : "Edit ") + moduleLabel);
        } else {
            toolbar.setTitle("Create " + moduleLabel);
        }

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5, 5);
        linear_create = findViewById(R.id.ll_dynamic_create);
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // RecordsListActivity answers 1 when a record was created from the list.
            if (result.getResultCode() == Activity.RESULT_OK || result.getResultCode() == 1) {
                SetFiledIntentData(result.getData());
            }
        });
        createForm();
        setIntentValues();
        if ("EDIT_RECORD".equals(CREATE_TYPE) && !record_id.isEmpty()) {
            getRecordDetails();
        }
        Button buttonSave = toolbar.findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(v -> {
            Utils.hideKeyboard(this);
            Map<String, Object> name_value_list = new LinkedHashMap<>();
            ArrayList<String> missing = new ArrayList<>();
            boolean[] invalidDuplicate = new boolean[2];
            Get_Save_Data(name_value_list, missing, invalidDuplicate);
            if (!missing.isEmpty()) {
                AlertDialogCustom.showDialog(this, getString(R.string.Required_Fields_alert),
                        getString(R.string.missing_required_fields) + "\n" + TextUtils.join(", ", missing), "MESSAGE_WARNING_TYPE");
            } else if (invalidDuplicate[0]) {
                AlertDialogCustom.showDialog(this, getString(R.string.alert), getString(R.string.err_common), "MESSAGE_WARNING_TYPE");
            } else if (invalidDuplicate[1] || deDuplicationViewModel.getDuplicatePreventionHash().containsValue("1")) {
                AlertDialogCustom.showDialog(this, getString(R.string.alert), getString(R.string.err_duplicate), "MESSAGE_WARNING_TYPE");
            } else {
                saveRecord(name_value_list);
            }
        });
    }

    private void readIntent(Intent intent) {
        if (intent == null) return;
        Module_name = getExtra(intent, "module_name");
        if (intent.hasExtra("CREATE_TYPE")) CREATE_TYPE = getExtra(intent, "CREATE_TYPE");
        record_id = getExtra(intent, "record_id");
        parent_id = getExtra(intent, "parent_id");
        parent_module = getExtra(intent, "parent_module");
        parent_name = getExtra(intent, "parent_name");
        parent_related_field = getExtra(intent, "parent_related_field");
        table_name = getExtra(intent, "table_name");
        create_duplicate = intent.getBooleanExtra("create_duplicate", false);
        isListCreate = intent.getBooleanExtra("isListCreate", false);
        // A Note being edited is shown under its parent record.
        if (intent.hasExtra("Note_parent_id")) {
            parent_id = getExtra(intent, "Note_parent_id");
            parent_module = getExtra(intent, "Note_parent_module");
        }
    }

    private static String getExtra(Intent intent, String key) {
        Object value = intent.getExtras() != null ? intent.getExtras().get(key) : null;
        return value == null ? "" : String.valueOf(value);
    }

    // ---------------------------------------------------------------- form ----------------------

    private void createForm() {
        allViews = new ArrayList<>();
        ArrayList<HashMap<String, Object>> layoutList;
        if (Cache.getInstance().getLru().get(Module_name + "edit") != null) {
            layoutList = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(Module_name + "edit");
        } else {
            layoutList = db.getLayout(Module_name, "edit");
            Cache.getInstance().getLru().put(Module_name + "edit", layoutList);
        }
        db.createTable(requiredTable);
        for (HashMap<String, Object> fieldDef : layoutList) {
            try {
                createField(fieldDef);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (layoutList.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText(R.string.no_layout_kept);
            empty.setGravity(Gravity.CENTER);
            linear_create.addView(empty, params);
        }
        for (String fieldName : invokeDependencyAppliedFieldsList) {
            ValidateDependentFields.invokeSpinnerManually(fieldName, allViews);
        }
    }

    private static String defValue(HashMap<String, Object> fieldDef, String key) {
        Object value = fieldDef.get(key);
        return value == null || "null".equals(String.valueOf(value)) ? "" : String.valueOf(value);
    }

    private void createField(HashMap<String, Object> fieldDef) {
        String name = defValue(fieldDef, "name");
        String type = defValue(fieldDef, "type");
        String display_label = defValue(fieldDef, "display_label");
        String required = defValue(fieldDef, "required");
        String module = defValue(fieldDef, "module");
        String options = defValue(fieldDef, "options");
        String function = defValue(fieldDef, "function");
        String value = defValue(fieldDef, "value");
        String backDate = defValue(fieldDef, "back_date");
        String maxDate = defValue(fieldDef, "max_date");
        String maxDateRange = defValue(fieldDef, "max_date_range");
        String maxlength = defValue(fieldDef, "maxlength");
        String relate = defValue(fieldDef, "relate");
        String access = defValue(fieldDef, "access");
        String relTable = defValue(fieldDef, "table_name");
        boolean editable = !"1".equals(defValue(fieldDef, "readonly"));
        if (name.isEmpty()) return;
        if ("relate".equals(type) && "team_id".equals(name)) {
            name = "team_set_id";
        }
        db.insertCreateLayout(type, name, display_label, required, module, "", "");

        HashMap<String, String> spinner_list = new HashMap<>();
        if (!options.isEmpty() && function.isEmpty()) {
            if (!options.equals("undefined")) spinner_list = db.getDomListValueKey(options);
        } else if (options.isEmpty() && !function.isEmpty()) {
            options = Utils.GetFunctionToOptionName(function);
            spinner_list = db.getDomListValueKey(options);
        }
        if (type.equals("flex-relate")) {
            options = Constant.FLEX_RELATE_DOM_LIST;
            spinner_list = db.getDomListValueKey(options);
        }
        ArrayList<String> spinnerList = new ArrayList<>(spinner_list.keySet());
        switch (type) {
            case "label":
                createTextView(name, display_label, access);
                break;
            case "checkbox":
                createCheckBox(name, display_label, editable, type, value, access);
                break;
            case "select":
                spinnerHashmap.put(name, spinner_list);
                CreateSearchableSpinner(name, display_label, spinnerList, editable, access, value, options);
                break;
            case "date":
                createTextView(name + "_label", display_label, access);
                createDatePicker(name, type, editable, value, backDate, maxDate, maxDateRange, access);
                break;
            case "time":
                createTextView(name + "_label", display_label, access);
                createTimePicker(name, type, editable, value, backDate, maxDate, maxDateRange, access);
                break;
            case "datetime":
                createTextView(name + "_label", display_label, access);
                createDateTimePicker(name, type, editable, value, backDate, maxDate, maxDateRange, access);
                break;
            case "text-relationship":
                createTextRelationshipLayout(name, display_label, type, editable, module, relTable, access);
                break;
            case "radio":
                createTextView(name + "_label", display_label, access);
                createRadioGroup(name, spinner_list, editable, value, options, access);
                break;
            case "custom-file":
            case "file":
                createButtonWithListView(name, display_label, type, access);
                break;
            case "rich-text":
                createTextView(name + "_label", display_label, access);
                createRichText(name, type, editable, value, access);
                break;
            case "flex-relate":
                createTextView(name + "_label", display_label, access);
                createFlexRelateTextInputLayout(name, display_label, type, module, options, editable, access, relate);
                break;
            case "multi-select":
                createTextView(name + "_label", display_label, access);
                createMultiSelect(name, display_label, options, editable, value, function, access, spinner_list);
                break;
            case "relate":
                if (name.equals("team_set_id")) {
                    linearTeamLayout = new LinearLayout(this);
                    linearTeamLayout.setOrientation(LinearLayout.VERTICAL);
                    createTeamField("team_set_id" + teamCount, relTable, myPreference.getData("USER_DEFAULT_TEAM"), display_label,
                            myPreference.getData("USER_DEFAULT_TEAM"), type, module, options, editable, true, teamCount, value, relate, access);
                } else {
                    createRelateTextInputLayout(name, relTable, "", display_label, "", type, module, options, editable, relate, access);
                }
                break;
            case "multi-email":
            case "multi-phone":
            case "multi-address":
                createTextView(name + "_label", display_label, access);
                createMultiField(name, type, display_label, editable, access);
                break;
            default:
                createTextInputLayout(name, display_label, type, editable, value, maxlength, access);
                break;
        }
        View last = allViews.isEmpty() ? null : allViews.get(allViews.size() - 1);
        if (last != null && last.getTag(R.id.display_label) == null) last.setTag(R.id.display_label, display_label);
    }

    private boolean isRequired(String fieldName) {
        return db.getQueryResult(requiredTable, "required", fieldName).equals("1");
    }

    private void SetColorOnEdittextPlat(EditText editText) {
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.faint)));
    }

    public void createTextView(String set_invisible_id, String set_text, String fieldAccess) {
        TextView text = new TextView(this);
        Utils.generalizeFont(text, this);
        text.setId(View.generateViewId());
        String field_name = set_invisible_id.replace("_label", "");
        text.setTag(R.id.view_type, "0");
        text.setText(isRequired(field_name) ? set_text + " *" : set_text);
        text.setPadding(10, 0, 0, 0);
        text.setTextSize(12f);
        text.setTag(R.id.name, set_invisible_id);
        text.setTag(R.id.display_label, set_text);
        text.setTag(R.id.fieldAccess, fieldAccess);
        allViews.add(text);
        linear_create.addView(text, params);
    }

    public void createTextInputLayout(final String Field_id, String Label_value, String type, boolean Write_Access_flg, String data, String max_values, String fieldAccess) {
        EditText editText = new EditText(this);
        Utils.generalizeFont(editText, this);
        editText.setId(View.generateViewId());
        editText.setTag(R.id.name, Field_id);
        editText.setTag(R.id.fieldAccess, fieldAccess);
        editText.setTag(R.id.view_type, type);
        editText.setTag(R.id.display_label, Label_value);
        editText.setTextSize(16);
        SetColorOnEdittextPlat(editText);
        if (!data.isEmpty()) {
            editText.setText(FromHtml.getHtmlBoldUnderLine(data, false, false));
        }
        switch (type) {
            case "phone":
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case "int":
            case "number":
            case "currency":
            case "decimal":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case "text":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                break;
            case "email":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case "password":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case "url":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                break;
        }
        if (max_values != null && max_values.matches("\\d+")) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(max_values))});
        }
        TextInputLayout textInputLayout = new TextInputLayout(this);
        textInputLayout.setTag(R.id.name, Field_id);
        textInputLayout.setTag(R.id.fieldAccess, fieldAccess);
        textInputLayout.setTag(R.id.view_type, type);
        textInputLayout.setTag(R.id.display_label, Label_value);
        textInputLayout.setId(View.generateViewId());
        textInputLayout.setHint(isRequired(Field_id) ? Label_value + " *" : Label_value);
        editText.setEnabled(Write_Access_flg);
        textInputLayout.setEnabled(Write_Access_flg);
        textInputLayout.addView(editText);
        allViews.add(textInputLayout);
        linear_create.addView(textInputLayout, params);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                deDuplicationViewModel.callAPI(Field_id, false, record_id, textInputLayout, create_duplicate);
            }
        });
    }

    /**
     * The de-duplication answers by field and view: a field whose value another record holds
     * shows how many, and a cleared one loses its error.
     */
    private void showDuplicates(Object data) {
        if (!(data instanceof Map)) return;
        for (Object byView : ((Map<?, ?>) data).values()) {
            if (!(byView instanceof Map)) continue;
            for (Object answer : ((Map<?, ?>) byView).values()) {
                Map<?, ?> res = (Map<?, ?>) answer;
                try {
                    JSONObject json = new JSONObject(String.valueOf(res.get("response")));
                    String field = String.valueOf(res.get("field_name")), prevention = String.valueOf(res.get("duplicate_prevention"));
                    if (res.get("current_view") instanceof TextInputLayout) {
                        deDuplicationViewModel.showDuplicateDataErrorMsgForTextInputLayout(field, json, (TextInputLayout) res.get("current_view"), prevention);
                    } else if (res.get("current_view") instanceof EditText && res.get("error_textview") instanceof TextView) {
                        deDuplicationViewModel.showDuplicateDataErrorMsgForEditText(field, json, (EditText) res.get("current_view"), (TextView) res.get("error_textview"), prevention);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void createCheckBox(String name, String label, boolean enable, String type, String value, String fieldAccess) {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setId(View.generateViewId());
        checkBox.setText(isRequired(name) ? label + " *" : label);
        checkBox.setTag(R.id.name, name);
        checkBox.setTag(R.id.display_label, label);
        checkBox.setTag(R.id.fieldAccess, fieldAccess);
        checkBox.setTag(R.id.view_type, type);
        checkBox.setPadding(0, 6, 0, 6);
        checkBox.setEnabled(enable);
        Utils.generalizeFont(checkBox, this);
        checkBox.setChecked("1".equals(value) || "true".equalsIgnoreCase(value));
        allViews.add(checkBox);
        linear_create.addView(checkBox, params);
    }

    public void CreateSearchableSpinner(final String Field_id, final String Label_value, final ArrayList<String> dom_key,
                                        boolean Write_Access_flg, String VisibilityFieldAccess, final String data, String dom_name) {
        final EditText editText = new EditText(this);
        editText.setId(View.generateViewId());
        editText.setTag(R.id.name, Field_id);
        editText.setTag(R.id.dom_name, dom_name);
        Utils.generalizeFont(editText, this);
        editText.setTag(R.id.display_label, Label_value);
        editText.setTag(R.id.view_type, "select");
        editText.setTag(R.id.fieldAccess, VisibilityFieldAccess);
        editText.setTag(R.id.parent_dependent, "false");
        editText.setTag(R.id.record_id, dom_key);
        editText.setTextSize(16);
        editText.setInputType(InputType.TYPE_NULL);
        editText.setFocusable(false);
        SetColorOnEdittextPlat(editText);
        editText.setLongClickable(false);
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                new IconicsDrawable(this).icon(FontAwesome.Icon.faw_sort_desc).colorRes(R.color.BlackLight).sizeDp(14), null);
        editText.setCompoundDrawablePadding(4);
        TextInputLayout titleWrapper2 = new TextInputLayout(this);
        titleWrapper2.setTag(R.id.name, Field_id);
        titleWrapper2.setTag(R.id.dom_name, dom_name);
        titleWrapper2.setTag(R.id.display_label, Label_value);
        titleWrapper2.setTag(R.id.view_type, "select");
        titleWrapper2.setTag(R.id.fieldAccess, VisibilityFieldAccess);
        titleWrapper2.setTag(R.id.parent_dependent, "false");
        titleWrapper2.setId(View.generateViewId());
        titleWrapper2.setEnabled(Write_Access_flg);
        editText.setEnabled(Write_Access_flg);
        titleWrapper2.setHint(isRequired(Field_id) ? Label_value + " *" : Label_value);
        titleWrapper2.addView(editText);
        allViews.add(titleWrapper2);
        linear_create.addView(titleWrapper2, params);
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
        HashMap<String, String> def_dom_map = spinnerHashmap.get(Field_id);
        if (!data.isEmpty()) {
            selectSpinnerValue(editText, Utils.GetValueBasedOnDomKey(data, def_dom_map));
        }
        HashMap<String, String> domEnable = db.GetDomEnable(Module_name, Field_id, dom_name);
        editText.setOnClickListener(v -> {
            ArrayList<String> dom_key_arr = editText.getTag(R.id.record_id) != null ? (ArrayList<String>) editText.getTag(R.id.record_id) : dom_key;
            LinkedHashMap<String, String> dom_map = Utils.Retrieved_DomValue(this, dom_key_arr, dom_name, "");
            ItemsSelectedListPOP.Items_Selected_List_POP(this, "single-choice", editText.getTag(R.id.display_label).toString(),
                    Utils.GetListFromMap(dom_map), dom_key_arr, domEnable, selected_keys -> {
                        editText.requestFocus();
                        for (Map.Entry<String, String> entry : selected_keys.entrySet()) {
                            selectSpinnerValue(editText, entry.getValue());
                            editText.setError(null);
                        }
                    });
        });
    }

    private void SelectTypeFieldDependency(EditText editText, String Field_id) {
        if (SpinnerFieldAndValues.containsKey(Field_id) && "true".equals(String.valueOf(editText.getTag(R.id.parent_dependent)))) {
            String pendingValue = SpinnerFieldAndValues.remove(Field_id);
            selectSpinnerValue(editText, pendingValue);
        }
        HashMap<String, String> map = spinnerHashmap.get(Field_id);
        if (map != null && !map.isEmpty()) {
            String key = Utils.GetKeyBasedOnDomValue(editText.getText().toString(), map);
            if (key != null) {
                boolean isDependencyExist = ValidateDependentFields.CheckDependencyOnCreate(this, allViews, Module_name,
                        Field_id, key, RecordAssignedUserID);
                if (isDependencyExist && !invokeDependencyAppliedFieldsList.contains(Field_id)) {
                    invokeDependencyAppliedFieldsList.add(Field_id);
                }
            }
        }
    }

    private void selectSpinnerValue(EditText editText, String myString) {
        editText.setText(myString);
    }

    private LinearLayout newRowLayout(String name, String type, String fieldAccess) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setWeightSum(2);
        layout.setTag(R.id.name, name);
        layout.setTag(R.id.fieldAccess, fieldAccess);
        layout.setTag(R.id.view_type, type);
        return layout;
    }

    private EditText newPickerEditText(String name, String type, boolean enable, String fieldAccess) {
        EditText editText = new EditText(this);
        editText.setId(View.generateViewId());
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setEnabled(enable);
        editText.setTag(R.id.name, name);
        editText.setTag(R.id.fieldAccess, fieldAccess);
        editText.setTag(R.id.view_type, type);
        editText.setTextSize(16);
        Utils.generalizeFont(editText, this);
        SetColorOnEdittextPlat(editText);
        return editText;
    }

    private TextInputLayout newPickerWrapper(String name, String type, String hint, String fieldAccess, float weight) {
        TextInputLayout titleWrapper = new TextInputLayout(this);
        titleWrapper.setTag(R.id.name, name);
        titleWrapper.setTag(R.id.fieldAccess, fieldAccess);
        titleWrapper.setTag(R.id.view_type, type);
        titleWrapper.setId(View.generateViewId());
        titleWrapper.setHint(hint);
        titleWrapper.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return titleWrapper;
    }

    private ImageView newClearButton(String fieldAccess) {
        ImageView cls_btn = new ImageView(this);
        cls_btn.setId(View.generateViewId());
        cls_btn.setTag(R.id.name, "button_cancel");
        cls_btn.setTag(R.id.fieldAccess, fieldAccess);
        cls_btn.setImageBitmap(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_close)
                .colorRes(Utils.getAttr(this, "colorPrimary")).sizeDp(15).toBitmap());
        return cls_btn;
    }

    // Shows the clear icon only while one of the fields holds text, and clears the error then.
    private void watchClearButton(ImageView cls_btn, TextInputLayout wrapper, EditText... editTexts) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean empty = true;
                for (EditText e : editTexts) empty &= e.getText().toString().trim().isEmpty();
                cls_btn.setVisibility(empty ? View.GONE : View.VISIBLE);
                if (!empty) {
                    wrapper.setErrorEnabled(false);
                    editTexts[0].setError(null);
                }
            }
        };
        for (EditText e : editTexts) e.addTextChangedListener(watcher);
        cls_btn.setVisibility(View.GONE);
        for (EditText e : editTexts) if (!e.getText().toString().trim().isEmpty()) cls_btn.setVisibility(View.VISIBLE);
        cls_btn.setOnClickListener(v -> AlertDialogCustom.showQuestionDialog(this, getString(R.string.yes), getString(R.string.no),
                "Confirmation", "Do you want to clear the selected value ?", new AlertDialogCustom.AlertDialogClickListener() {
                    @Override
                    public void positiveClickListener() {
                        for (EditText e : editTexts) e.setText("");
                        AlertDialogCustom.dismissDialog(DynamicCreateActivity.this);
                    }

                    @Override
                    public void negativeClickListener() {
                        AlertDialogCustom.dismissDialog(DynamicCreateActivity.this);
                    }
                }));
    }

    public void createDatePicker(String Field_id, String type, boolean enable, String date_value, String back_date, String max_date, String max_date_range, String fieldAccess) {
        LinearLayout linear_date = newRowLayout(Field_id, type, fieldAccess);
        EditText editText = newPickerEditText(Field_id, type, enable, fieldAccess);
        if (date_value != null && !date_value.isEmpty()) {
            editText.setText(Utility.Default_date_Format(this, date_value));
        }
        TextInputLayout titleWrapper = newPickerWrapper(Field_id, type, "Date:", fieldAccess, 2);
        editText.setOnClickListener(v -> new Utils.SelectDateFragment(this, editText, editText, linear_date, Field_id, Module_name, type,
                back_date, max_date, max_date_range).show(getSupportFragmentManager(), "DatePicker"));
        titleWrapper.addView(editText);
        ImageView cls_btn = newClearButton(fieldAccess);
        linear_date.addView(titleWrapper);
        linear_date.addView(cls_btn);
        watchClearButton(cls_btn, titleWrapper, editText);
        titleWrapper.setEnabled(enable);
        cls_btn.setEnabled(enable);
        allViews.add(linear_date);
        linear_create.addView(linear_date, params);
    }

    public void createTimePicker(String view_id, String view_type, boolean enable, String select_value, String date_back, String max_date, String max_date_range, String fieldAccess) {
        LinearLayout layout = newRowLayout(view_id, view_type, fieldAccess);
        EditText editText = newPickerEditText(view_id, view_type, enable, fieldAccess);
        if (select_value != null && !select_value.isEmpty()) {
            editText.setText(Utility.getTime(this, select_value, "HH:mm:ss", "CRM_TIME_FORMAT"));
        }
        TextInputLayout titleWrapper = newPickerWrapper(view_id, view_type, "Time:", fieldAccess, 2);
        editText.setOnClickListener(view -> new Utils.SelectTimeFragment(this, editText, layout, view_id, date_back, max_date, max_date_range)
                .show(getSupportFragmentManager(), "TimePicker"));
        titleWrapper.addView(editText);
        ImageView cls_btn = newClearButton(fieldAccess);
        layout.addView(titleWrapper);
        layout.addView(cls_btn);
        watchClearButton(cls_btn, titleWrapper, editText);
        titleWrapper.setEnabled(enable);
        cls_btn.setEnabled(enable);
        allViews.add(layout);
        linear_create.addView(layout, params);
    }

    /**
     * A date field and a time field side by side holding one datetime value, plus a clear icon.
     * Both fields open their picker through DateTimePickerClickListener.
     */
    public void createDateTimePicker(String view_id, String view_type, boolean enable, String select_date_value,
                                     String date_back, String max_date, String max_date_range, String fieldAccess) {
        LinearLayout layout = newRowLayout(view_id, view_type, fieldAccess);
        EditText editText = newPickerEditText(view_id, view_type, enable, fieldAccess);
        EditText editText2 = newPickerEditText(view_id, view_type, enable, fieldAccess);
        if (select_date_value != null && !select_date_value.isEmpty()) {
            List<String> datetimeList = Utils.ConvertStringToList(select_date_value, ",");
            time = datetimeList.size() > 1 ? datetimeList.get(1)
                    : new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());
            editText.setText(Utility.Default_date_Format(this, datetimeList.get(0)));
            editText2.setText(Utility.getTime(this, time, "HH:mm:ss", "CRM_TIME_FORMAT"));
        }
        TextInputLayout titleWrapper = newPickerWrapper(view_id, view_type, "Date:", fieldAccess, 1);
        TextInputLayout titleWrapper2 = newPickerWrapper(view_id, view_type, "Time:", fieldAccess, 1);
        DateTimePickerClickListener listener = new DateTimePickerClickListener(this, editText, editText2, layout,
                view_id, view_type, date_back, max_date, max_date_range);
        editText.setOnClickListener(listener);
        editText2.setOnClickListener(listener);
        titleWrapper.addView(editText);
        titleWrapper2.addView(editText2);
        ImageView imageView = newClearButton(fieldAccess);
        layout.addView(titleWrapper);
        layout.addView(titleWrapper2);
        layout.addView(imageView);
        watchClearButton(imageView, titleWrapper, editText, editText2);
        titleWrapper.setEnabled(enable);
        titleWrapper2.setEnabled(enable);
        imageView.setEnabled(enable);
        allViews.add(layout);
        linear_create.addView(layout, params);
    }

    /**
     * The time field opens the time picker once a date is set; otherwise the date picker opens.
     */
    public void onDateTimePickerClick(EditText editText, EditText editText2, LinearLayout layout,
                                      String view_id, String view_type, String date_back, String max_date,
                                      String max_date_range, View view) {
        if (view == editText2 && !editText.getText().toString().isEmpty()) {
            new Utils.SelectTimeFragment(this, editText2, layout, view_id, date_back, max_date, max_date_range)
                    .show(getSupportFragmentManager(), "TimePicker");
        } else {
            new Utils.SelectDateFragment(this, editText, editText2, layout, view_id, Module_name, view_type, date_back, max_date, max_date_range)
                    .show(getSupportFragmentManager(), "DatePicker");
        }
    }

    private void launchRelateList(String relateModule, String name, String recordId, String fieldText, int editTextId, boolean moduleSelect) {
        Intent intent = new Intent(this, moduleSelect ? DynamicModuleSelectActivity.class : RecordsListActivity.class);
        intent.putExtra("relate_module", relateModule);
        intent.putExtra("name", name);
        intent.putExtra("record_id", recordId);
        intent.putExtra("field_text", fieldText);
        intent.putExtra("editText_ID", editTextId);
        intent.putExtra("LIST_TYPE", "RELATE_LIST");
        resultLauncher.launch(intent);
    }

    public void createRelateTextInputLayout(final String nameText, String relTable, String record_id, String display_label, String field_Value,
                                            final String view_type, String relate_module, String dom_name, boolean isEnableView, String relate, String fieldAccess) {
        final TextInputLayout textInputLayout = new TextInputLayout(this);
        final EditText editText = new EditText(this);
        Utils.generalizeFont(editText, this);
        editText.setId(View.generateViewId());
        for (View v : new View[]{editText, textInputLayout}) {
            v.setTag(R.id.view_type, view_type);
            v.setTag(R.id.name, nameText);
            v.setTag(R.id.fieldAccess, fieldAccess);
            v.setTag(R.id.table_name, relTable);
            v.setTag(R.id.relate, relate);
            v.setTag(R.id.record_id, record_id);
            v.setTag(R.id.display_label, display_label);
            v.setTag(R.id.relate_module, relate_module);
            v.setTag(R.id.dom_name, dom_name);
        }
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setEnabled(isEnableView);
        editText.setTextSize(16);
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_right).colorRes(R.color.cardview_separator).sizeDp(10), null);
        editText.setCompoundDrawablePadding(4);
        textInputLayout.setId(View.generateViewId());
        textInputLayout.setHint(isRequired(nameText) ? display_label + " *" : display_label);
        textInputLayout.setEnabled(isEnableView);
        allViews.add(textInputLayout);
        linear_create.addView(textInputLayout, params);
        textInputLayout.addView(editText);
        if (field_Value != null && !field_Value.isEmpty()) {
            editText.setText(FromHtml.getHtmlBoldUnderLine(field_Value, false, false));
        }
        editText.setOnClickListener(v -> launchRelateList(editText.getTag(R.id.relate_module).toString(), nameText,
                editText.getTag(R.id.record_id).toString(), editText.getText().toString(), editText.getId(), false));
    }

    private void createFlexRelateTextInputLayout(final String Field_id, String Label_Value, final String view_type, String module_name,
                                                 String dom_name, boolean Write_Access_flg, String fieldAccess, String relate) {
        LinearLayout flex_layout = new LinearLayout(this);
        flex_layout.setOrientation(LinearLayout.HORIZONTAL);
        flex_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        flex_layout.setWeightSum(2);
        flex_layout.setTag(R.id.name, Field_id);
        flex_layout.setTag(R.id.view_type, view_type);
        flex_layout.setTag(R.id.fieldAccess, fieldAccess);

        TextView textView_module = new TextView(this);
        EditText editText = new EditText(this);
        TextInputLayout titleWrapper = new TextInputLayout(this);
        for (View v : new View[]{textView_module, editText, titleWrapper}) {
            v.setTag(R.id.view_type, view_type);
            v.setTag(R.id.name, Field_id);
            v.setTag(R.id.table_name, "");
            v.setTag(R.id.record_id, "");
            v.setTag(R.id.relate_module, module_name);
            v.setTag(R.id.relate, relate);
            v.setTag(R.id.dom_name, dom_name);
            v.setTag(R.id.display_label, Label_Value);
            v.setTag(R.id.fieldAccess, fieldAccess);
            v.setId(View.generateViewId());
        }
        Utils.generalizeFont(textView_module, this);
        textView_module.setClickable(true);
        textView_module.setEnabled(Write_Access_flg);
        textView_module.setSingleLine(true);
        textView_module.setEllipsize(TextUtils.TruncateAt.END);
        textView_module.setPadding(0, 8, 0, 8);
        int colorinstance = ContextCompat.getColor(this, myPreference.getDataInt("THEME_COLOR_PRIMARY"));
        int lightPrimary = Color.argb(50, Color.red(colorinstance), Color.green(colorinstance), Color.blue(colorinstance));
        textView_module.setBackground(Utils.setDrawableColor(this, R.drawable.simple_border_primary_light, lightPrimary));
        textView_module.setTextSize(14);
        textView_module.setGravity(Gravity.CENTER_HORIZONTAL);
        textView_module.setHint(Label_Value);
        textView_module.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        Utils.generalizeFont(editText, this);
        editText.setHint("Select Record");
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setSingleLine(true);
        editText.setEnabled(Write_Access_flg);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setTextSize(16);
        editText.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_right).colorRes(R.color.cardview_separator).sizeDp(10), null);
        editText.setCompoundDrawablePadding(4);

        flex_layout.addView(textView_module);
        flex_layout.addView(editText);
        titleWrapper.addView(flex_layout);
        titleWrapper.setEnabled(Write_Access_flg);
        allViews.add(titleWrapper);
        linear_create.addView(titleWrapper, params);

        // The module chip picks the module; the record field then lists that module's records.
        textView_module.setOnClickListener(v -> launchRelateList(String.valueOf(titleWrapper.getTag(R.id.relate_module)), Field_id,
                String.valueOf(titleWrapper.getTag(R.id.record_id)), editText.getText().toString(), editText.getId(), true));
        editText.setOnClickListener(v -> {
            String module = String.valueOf(titleWrapper.getTag(R.id.relate_module));
            boolean knownModule = !db.getModuleName(module, "module_name", "module_singular").isEmpty();
            launchRelateList(module, Field_id, String.valueOf(titleWrapper.getTag(R.id.record_id)), editText.getText().toString(),
                    editText.getId(), !knownModule);
        });
    }

    /**
     * Free text for a new related record, or (checkbox ticked) a picker for an existing one.
     * Children: checkbox, free-text wrapper, picker wrapper.
     */
    private void createTextRelationshipLayout(String view_id, String label, String view_type, boolean enable, String module_name_key_data,
                                              String relTable, String fieldAccess) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setTag(R.id.name, view_id);
        linearLayout.setTag(R.id.fieldAccess, fieldAccess);
        linearLayout.setTag(R.id.view_type, view_type);
        linearLayout.setTag(R.id.relate_module, module_name_key_data);
        linearLayout.setTag(R.id.display_label, label);

        CheckBox checkBox = new CheckBox(this);
        checkBox.setId(View.generateViewId());
        checkBox.setText("Select Existing " + db.getModuleName(module_name_key_data, "module_name", "module_singular"));
        checkBox.setEnabled(enable);
        Utils.generalizeFont(checkBox, this);

        EditText text = new EditText(this);
        EditText text2 = new EditText(this);
        TextInputLayout titleWrapper = new TextInputLayout(this);
        TextInputLayout titleWrapper2 = new TextInputLayout(this);
        for (View v : new View[]{checkBox, text, text2, titleWrapper, titleWrapper2}) {
            v.setTag(R.id.name, view_id);
            v.setTag(R.id.fieldAccess, fieldAccess);
            v.setTag(R.id.view_type, view_type);
            v.setTag(R.id.record_id, "");
            v.setTag(R.id.relate_module, module_name_key_data);
            v.setTag(R.id.table_name, relTable);
        }
        for (EditText e : new EditText[]{text, text2}) {
            e.setId(View.generateViewId());
            Utils.generalizeFont(e, this);
            e.setTextSize(16.0f);
            SetColorOnEdittextPlat(e);
        }
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        text2.setInputType(InputType.TYPE_NULL);
        text2.setFocusable(false);
        text2.setCompoundDrawablesWithIntrinsicBounds(null, null,
                new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_close).colorRes(R.color.cardview_separator).sizeDp(12), null);
        String hint = isRequired(view_id) ? label + " *" : label;
        for (TextInputLayout t : new TextInputLayout[]{titleWrapper, titleWrapper2}) {
            t.setId(View.generateViewId());
            t.setHint(hint);
            t.setEnabled(enable);
        }
        titleWrapper.addView(text);
        titleWrapper2.addView(text2);
        linearLayout.addView(checkBox);
        linearLayout.addView(titleWrapper);
        linearLayout.addView(titleWrapper2);
        titleWrapper2.setVisibility(View.GONE);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            titleWrapper.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            titleWrapper2.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });
        text2.setOnClickListener(view -> launchRelateList(module_name_key_data, view_id, text2.getTag(R.id.record_id).toString(),
                text2.getText().toString(), text2.getId(), false));
        text2.setOnTouchListener(new TextRelationshipTouchListener(this, text, text2, checkBox, label, module_name_key_data));
        allViews.add(linearLayout);
        linear_create.addView(linearLayout, params);
    }

    /**
     * A tap on the close icon of the picker clears the chosen record and goes back to free text.
     */
    public boolean onTextRelationshipTouch(EditText text, EditText text2, CheckBox checkBox,
                                           String label, String relate_module, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && text2.getCompoundDrawables()[2] != null
                && event.getRawX() >= text2.getRight() - text2.getCompoundDrawables()[2].getBounds().width()) {
            if (text2.getText().toString().isEmpty()) {
                ToastMsgCustom.ShowWarningMsg(this, getString(R.string.select_record_warning_message));
            } else {
                text2.setText("");
                text2.setTag(R.id.record_id, "");
                text2.setTag(R.id.relate_module, relate_module);
                checkBox.setChecked(false);
                text.requestFocus();
                ToastMsgCustom.ShowInfoMsg(this, label);
            }
            return true;
        }
        return false;
    }

    public void createRadioGroup(final String radio_tag, HashMap<String, String> options, boolean isEnableView, String fieldValue, String dom_name, String fieldAccess) {
        final RadioGroup radioGroup = new RadioGroup(this);
        radioGroup.setOrientation(LinearLayout.VERTICAL);
        radioGroup.setId(View.generateViewId());
        radioGroup.setTag(R.id.name, radio_tag);
        radioGroup.setTag(R.id.view_type, "radio");
        radioGroup.setTag(R.id.dom_name, dom_name);
        radioGroup.setTag(R.id.fieldAccess, fieldAccess);
        for (Map.Entry<String, String> option : options.entrySet()) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setId(View.generateViewId());
            radioButton.setText(FromHtml.getHtmlBoldUnderLine(option.getValue(), false, false));
            radioButton.setTag(R.id.record_id, option.getKey());
            radioButton.setEnabled(isEnableView);
            Utils.generalizeFont(radioButton, this);
            radioGroup.addView(radioButton);
            if (option.getKey().equals(fieldValue)) radioButton.setChecked(true);
        }
        radioGroup.setEnabled(isEnableView);
        allViews.add(radioGroup);
        linear_create.addView(radioGroup, params);
    }

    private void createButtonWithListView(String nameText, String display_label, String view_type, String fieldAccess) {
        final LinearLayout linearLayout11 = new LinearLayout(this);
        linearLayout11.setOrientation(LinearLayout.VERTICAL);
        linearLayout11.setTag(R.id.name, nameText);
        linearLayout11.setTag(R.id.fieldAccess, fieldAccess);
        linearLayout11.setTag(R.id.view_type, view_type);
        linearLayout11.setBackground(ContextCompat.getDrawable(this, R.drawable.card_background_square));
        TextView text_display = new TextView(this);
        text_display.setText(isRequired(nameText) ? display_label + " *" : display_label);
        text_display.setTextSize(16);
        Utils.generalizeFont(text_display, this);
        text_display.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        text_display.setPadding(12, 12, 10, 10);
        TextView text_View = new TextView(this);
        text_View.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(this).icon(FontAwesome.Icon.faw_upload).sizeDp(20)
                .colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")), null);
        text_View.setPadding(14, 14, 18, 14);
        LinearLayout linearLayout1 = new LinearLayout(this);
        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout1.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout1.addView(text_display);
        linearLayout1.addView(text_View);
        linearLayout11.addView(linearLayout1);
        LinearLayout.LayoutParams paramsItems1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsItems1.setMargins(5, 10, 5, 10);
        lvAttach = new ListView(this);
        lvAttach.setId(View.generateViewId());
        lvAttach.setDivider(null);
        lvAttach.setDividerHeight(10);
        linearLayout11.setPadding(10, 10, 10, 10);
        linearLayout11.addView(lvAttach);
        linear_create.addView(linearLayout11, paramsItems1);
        allViews.add(linearLayout11);
        text_View.setOnClickListener(view1 -> showFileChooser());
    }

    private void showFileChooser() {
        if (Utils.getSizeAttachedFile(ArrayMapNoteAttachment) >= Constant.FILE_SIZE_LIMITS) {
            ToastMsgCustom.ShowErrorMsg(this, getString(R.string.file_size_25mb_limitation_msg));
            return;
        }
        storageActions.openIntentChooser1(this, "", getActivityResultRegistry(), result -> {
            if (result.getResultCode() != Activity.RESULT_OK) return;
            Intent data = result.getData();
            ArrayList<Uri> uris = new ArrayList<>();
            if (data != null && data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) uris.add(data.getClipData().getItemAt(i).getUri());
            } else if (data != null && data.getData() != null) {
                uris.add(data.getData());
            }
            if (uris.isEmpty() && !storageActions.returnCapturedImagePath().isEmpty()) {
                String path = storageActions.returnCapturedImagePath();
                addAttachment(path.substring(path.lastIndexOf('/') + 1), storageActions.encodeImageToBase64String(this, path));
            }
            for (Uri uri : uris) {
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    while (in != null && (read = in.read(buffer)) != -1) out.write(buffer, 0, read);
                    String fileName = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "attachment";
                    addAttachment(fileName.substring(fileName.lastIndexOf('/') + 1), Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void addAttachment(String fileName, String base64) {
        HashMap<String, String> mapBean = new HashMap<>();
        mapBean.put("filename", fileName);
        mapBean.put("fileId", "");
        mapBean.put("filesize", String.valueOf(base64.length() * 3 / 4 / 1024));
        mapBean.put("base64_string", base64);
        ArrayMapNoteAttachment.add(mapBean);
        showAttachments();
    }

    private void showAttachments() {
        if (lvAttach == null) return;
        AttachmentListAdapter attachmentListAdapter = new AttachmentListAdapter(this, ArrayMapNoteAttachment, "", lvAttach);
        lvAttach.setAdapter(attachmentListAdapter);
        lvAttach.setVisibility(ArrayMapNoteAttachment.isEmpty() ? View.GONE : View.VISIBLE);
        Utils.setListViewHeightBasedOnChildren(lvAttach);
    }

    /**
     * Rich editor with a formatting toolbar that shows while the editor has focus. Child 0 of the
     * block is the editor.
     */
    private void createRichText(String nameText, String view_type, boolean isEnableView, String field_Value, String fieldAccess) {
        LinearLayout linearLayoutEdit = new LinearLayout(this);
        linearLayoutEdit.setTag(R.id.name, nameText);
        linearLayoutEdit.setTag(R.id.fieldAccess, fieldAccess);
        linearLayoutEdit.setTag(R.id.view_type, view_type);
        linearLayoutEdit.setBackground(ContextCompat.getDrawable(this, R.drawable.card_background));
        linearLayoutEdit.setOrientation(LinearLayout.VERTICAL);
        linearLayoutEdit.setPadding(6, 6, 6, 6);
        RichEditor editor = new RichEditor(this);
        editor.setEditorHeight(200);
        editor.setEditorFontSize(14);
        editor.setEditorFontColor(Color.BLACK);
        editor.setEnabled(isEnableView);
        editor.setPlaceholder("Insert text here...");
        editor.setPadding(10, 10, 0, 10);
        if (!field_Value.isEmpty()) editor.setHtml(field_Value);
        CardView cardView = new CardView(this);
        cardView.setRadius(8);
        cardView.setCardElevation(5);
        cardView.setVisibility(View.GONE);
        RecyclerView recyclerView = new RecyclerView(this);
        cardView.addView(recyclerView);
        LinearLayout linearLayout_toolbar = new LinearLayout(this);
        linearLayout_toolbar.setOrientation(LinearLayout.HORIZONTAL);
        HorizontalScrollView toolbar = new HorizontalScrollView(this);
        View view = getLayoutInflater().inflate(R.layout.email_format_option_item, null);
        toolbar.addView(view);
        toolbar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        IconicsTextView close = new IconicsTextView(this);
        close.setText(R.string.cmd_close);
        close.setTextSize(24);
        close.setPadding(10, 14, 10, 0);
        linearLayout_toolbar.addView(toolbar);
        linearLayout_toolbar.addView(close);
        linearLayout_toolbar.setVisibility(View.GONE);
        close.setOnClickListener(v -> {
            linearLayout_toolbar.setVisibility(View.GONE);
            cardView.setVisibility(View.GONE);
        });
        editor.setOnFocusChangeListener((v, hasFocus) -> {
            linearLayout_toolbar.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            if (!hasFocus) cardView.setVisibility(View.GONE);
        });
        View view_color = view.findViewById(R.id.view_textcolor);
        View view_bg_color = view.findViewById(R.id.view_textBackgroundColor);
        view_color.setBackgroundColor(myPreference.getDataInt("textcolor"));
        view.findViewById(R.id.action_textcolor).setOnClickListener(v -> {
            cardView.setVisibility(View.VISIBLE);
            Utils.ColorPickerpop("textcolor", cardView, recyclerView, this, color -> {
                cardView.setVisibility(View.GONE);
                editor.setTextColor(color);
                view_color.setBackgroundColor(color);
            });
        });
        view.findViewById(R.id.action_action_textBackgroundColor).setOnClickListener(v -> {
            cardView.setVisibility(View.VISIBLE);
            Utils.ColorPickerpop("textBackgroundColor", cardView, recyclerView, this, color -> {
                cardView.setVisibility(View.GONE);
                editor.setTextBackgroundColor(color);
                view_bg_color.setBackgroundColor(color != -1 ? color : ContextCompat.getColor(this, R.color.view_line));
            });
        });
        view.findViewById(R.id.action_undo).setOnClickListener(v -> editor.undo());
        view.findViewById(R.id.action_redo).setOnClickListener(v -> editor.redo());
        view.findViewById(R.id.action_bold).setOnClickListener(v -> editor.setBold());
        view.findViewById(R.id.action_italic).setOnClickListener(v -> editor.setItalic());
        view.findViewById(R.id.action_underline).setOnClickListener(v -> editor.setUnderline());
        view.findViewById(R.id.action_insert_bullets).setOnClickListener(v -> editor.setBullets());
        view.findViewById(R.id.action_insert_numbers).setOnClickListener(v -> editor.setNumbers());
        view.findViewById(R.id.action_insert_link).setOnClickListener(v -> OpenDialog(editor));
        TextView number_sign = new TextView(this);
        number_sign.setTextSize(14);
        number_sign.setText("Characters : 0 ");
        number_sign.setGravity(Gravity.END);
        editor.setOnTextChangeListener(text -> number_sign.setText("Characters : " + text.length()));
        linearLayoutEdit.addView(editor);
        linearLayoutEdit.addView(number_sign);
        linearLayoutEdit.addView(cardView);
        linearLayoutEdit.addView(linearLayout_toolbar);
        allViews.add(linearLayoutEdit);
        linear_create.addView(linearLayoutEdit, params);
    }

    private void OpenDialog(RichEditor editor) {
        final View DialogView = getLayoutInflater().inflate(R.layout.prompt, null);
        EditText et_display_name = DialogView.findViewById(R.id.et_display_name);
        final EditText editText = DialogView.findViewById(R.id.et_link_name);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(DialogView).setCancelable(false).setTitle("Edit Link")
                .setPositiveButton("OK", (dialog, id) -> {
                    if (et_display_name.getText().length() == 0) et_display_name.setText(editText.getText().toString());
                    editor.insertLink(editText.getText().toString(), et_display_name.getText().toString());
                })
                .setNegativeButton("Cancel", (dialog, id) -> dialog.cancel()).create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(Patterns.WEB_URL.matcher(editText.getText()).matches());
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
     * A chip that opens a multi-choice list; the chosen keys are kept comma-joined in the
     * record_id tag of the container.
     */
    public void createMultiSelect(final String name, String display_label, String dom_name, boolean enable, String value, String function,
                                  String fieldAccess, HashMap<String, String> spinner_list) {
        LinearLayout multiselect_linear_layout = new LinearLayout(this);
        multiselect_linear_layout.setOrientation(LinearLayout.VERTICAL);
        multiselect_linear_layout.setTag(R.id.name, name);
        multiselect_linear_layout.setTag(R.id.fieldAccess, fieldAccess);
        multiselect_linear_layout.setTag(R.id.view_type, "multi-select");
        multiselect_linear_layout.setTag(R.id.dom_name, dom_name);
        multiselect_linear_layout.setTag(R.id.display_label, display_label);
        multiselect_linear_layout.setTag(R.id.function, function);
        multiselect_linear_layout.setTag(R.id.record_id, value);
        multiselect_linear_layout.setEnabled(enable);
        Chip chip = new Chip(this);
        int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        chip.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
        chip.setText(getString(R.string.add_tag, display_label));
        chip.setTextSize(14);
        Utils.generalizeFont(chip, this);
        chip.setEnabled(enable);
        ColorStateList primary = ColorStateList.valueOf(ContextCompat.getColor(this, myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        chip.setTextColor(primary);
        chip.setChipStrokeColor(primary);
        chip.setChipStrokeWidth(2);
        chip.setChipBackgroundColorResource(android.R.color.transparent);
        multiselect_linear_layout.addView(chip);
        chip.setOnClickListener(v -> {
            Object keys = multiselect_linear_layout.getTag(R.id.record_id);
            ArrayList<String> items = keys != null && !keys.toString().isEmpty()
                    ? new ArrayList<>(Utils.ConvertStringToList(keys.toString(), ",")) : new ArrayList<>();
            ItemsSelectedListPOP.Items_Selected_List_POP(this, "multi-choice", display_label, Utils.GetListFromMap(spinner_list), items,
                    new HashMap<>(), map -> {
                        String selected_list_values = TextUtils.join(",", map.keySet());
                        multiselect_linear_layout.setTag(R.id.record_id, selected_list_values);
                        DisplayMultiSelectField(multiselect_linear_layout, selected_list_values, false);
                    });
        });
        if (!value.isEmpty()) DisplayMultiSelectField(multiselect_linear_layout, value, false);
        allViews.add(multiselect_linear_layout);
        linear_create.addView(multiselect_linear_layout, params);
    }

    /**
     * Shows the comma-joined keys as chips under the container's first child; collapsed shows
     * two and a read-more chip.
     */
    private void DisplayMultiSelectField(final LinearLayout dynamicFieldContainer, final String field_value, boolean MoreOrLess) {
        for (int i = dynamicFieldContainer.getChildCount() - 1; i > 0; i--) dynamicFieldContainer.removeViewAt(i);
        List<String> listValues = field_value.isEmpty() ? new ArrayList<>() : Utils.ConvertStringToList(field_value, ",");
        int length = listValues.size();
        ChipGroup chipGroup = new ChipGroup(this);
        int shown = (!MoreOrLess && length > 2) ? 2 : length;
        for (int i = 0; i < shown; i++) {
            Chip chip = new Chip(this);
            chip.setText(Utils.GetMultiSelectValueBasedOnKey(this, dynamicFieldContainer.getTag(R.id.dom_name).toString(), listValues.get(i),
                    dynamicFieldContainer.getTag(R.id.function).toString()).toString());
            chip.setTextSize(14);
            chip.setChipStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(this, myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
            chip.setChipStrokeWidth(2);
            chip.setChipBackgroundColorResource(android.R.color.transparent);
            chipGroup.addView(chip);
        }
        if (length > 2) {
            Chip more = new Chip(this);
            more.setText(MoreOrLess ? getString(R.string.read_less) : getString(R.string.tag_readMore_text, length - 2));
            more.setChipBackgroundColorResource(android.R.color.transparent);
            more.setOnClickListener(v -> DisplayMultiSelectField(dynamicFieldContainer, field_value, !MoreOrLess));
            chipGroup.addView(more);
        }
        dynamicFieldContainer.addView(chipGroup);
    }

    // ---------------------------------------------------------------- teams ---------------------

    /**
     * One team row: radio button (primary), team field, add or remove icon. The first row of the
     * field is the primary one with the add icon; it also adds rows for the default teams.
     */
    private void createTeamField(String name, String relTable, String record_id, String heading_name, String isprimary, final String view_type,
                                 String relate_module, String dom_name, boolean required, boolean is_team_set_id, int index, String value,
                                 String relate, String edit_access) {
        linearTeamLayout.setTag(R.id.name, name);
        linearTeamLayout.setTag(R.id.fieldAccess, edit_access);
        linearTeamLayout.setTag(R.id.view_type, view_type);
        linearTeamLayout.setTag(R.id.display_label, heading_name);
        ArrayList<String> defaultTeams = record_id != null && record_id.startsWith("[") ? Utils.GetDefaultTeamList(this, record_id) : new ArrayList<>();
        String teamId = defaultTeams.size() > 0 ? defaultTeams.get(0) : record_id;

        EditText edittext = new EditText(this);
        edittext.setId(View.generateViewId());
        Utils.generalizeFont(edittext, this);
        edittext.setTag(R.id.view_type, view_type);
        edittext.setTag(R.id.name, name);
        edittext.setTag(R.id.fieldAccess, edit_access);
        edittext.setTag(R.id.table_name, relTable);
        edittext.setTag(R.id.record_id, teamId);
        edittext.setTag(R.id.relate_module, relate_module);
        edittext.setTag(R.id.dom_name, dom_name);
        edittext.setTag(R.id.relate, relate);
        edittext.setTag(R.id.display_label, heading_name);
        edittext.setClickable(true);
        edittext.setEnabled(required);
        edittext.setInputType(InputType.TYPE_NULL);
        SetColorOnEdittextPlat(edittext);
        if (!RequestFlagForTeamField) edittext.setFocusable(false);

        ImageView addbutton = new ImageView(this);
        addbutton.setPadding(5, 5, 5, 5);
        addbutton.setId(View.generateViewId());
        addbutton.setTag(R.id.name, name);
        addbutton.setImageBitmap(new IconicsDrawable(this).icon(is_team_set_id ? CommunityMaterial.Icon.cmd_plus : CommunityMaterial.Icon.cmd_close)
                .colorRes(Utils.getAttr(this, "colorPrimary")).sizeDp(is_team_set_id ? 18 : 15).toBitmap());

        LinearLayout.LayoutParams textLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParam.weight = 1;
        TextInputLayout textInputLayout = new TextInputLayout(this);
        textInputLayout.setTag(R.id.name, name);
        textInputLayout.setLayoutParams(textLayoutParam);
        textInputLayout.setTag(R.id.fieldAccess, edit_access);
        textInputLayout.setTag(R.id.view_type, view_type);
        textInputLayout.setTag(R.id.relate, relate);
        textInputLayout.setId(View.generateViewId());
        textInputLayout.setHint(is_team_set_id && isRequired("team_set_id") ? heading_name + " *" : heading_name);
        textInputLayout.addView(edittext);
        textInputLayout.setEnabled(required);

        RadioGroup rg = new RadioGroup(this);
        rg.setTag(R.id.view_type, view_type);
        rg.setTag(R.id.name, heading_name);
        rg.setId(View.generateViewId());
        RadioButton radioButton = new RadioButton(this);
        radioButton.setScaleX(0.8f);
        radioButton.setScaleY(0.8f);
        radioButton.setTag(R.id.name, is_team_set_id ? "primary" : "");
        radioButton.setChecked(is_team_set_id);
        edittext.setTag(R.id.primary, is_team_set_id);
        rg.addView(radioButton, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        radioButton.setOnClickListener(v -> {
            for (int p = 0; p < linearTeamLayout.getChildCount(); p++) {
                LinearLayout row = (LinearLayout) linearTeamLayout.getChildAt(p);
                RadioGroup radioGroup = (RadioGroup) row.getChildAt(0);
                RadioButton radioBtn = (RadioButton) radioGroup.getChildAt(0);
                TextInputLayout textLayout = (TextInputLayout) row.getChildAt(1);
                boolean isPrimary = radioBtn == v;
                radioBtn.setChecked(isPrimary);
                textLayout.getEditText().setTag(R.id.primary, isPrimary);
            }
        });

        LinearLayout indumentry = new LinearLayout(this);
        indumentry.setOrientation(LinearLayout.HORIZONTAL);
        indumentry.setTag(R.id.view_type, view_type);
        indumentry.setTag(R.id.name, name);
        indumentry.setTag(R.id.display_label, heading_name);
        indumentry.setTag(R.id.fieldAccess, edit_access);
        indumentry.setGravity(Gravity.CENTER_VERTICAL);
        indumentry.addView(rg);
        indumentry.addView(textInputLayout);
        indumentry.addView(addbutton);
        linearTeamLayout.addView(indumentry);
        if (is_team_set_id && linearTeamLayout.getParent() == null) {
            linear_create.addView(linearTeamLayout);
            allViews.add(linearTeamLayout);
        }
        genratedVisibleTo.add(textInputLayout);
        if (teamId != null && !teamId.isEmpty()) {
            edittext.setText(getTeamName(teamId));
            mTeamCollection.add(teamId);
        }
        for (int i = 1; i < defaultTeams.size(); i++) {
            String teamids = defaultTeams.get(i).replace("\"", "");
            if (!getTeamName(teamids).isEmpty()) {
                teamCount = teamCount + 1;
                createTeamField("team_set_id" + teamCount, relTable, teamids, heading_name, isprimary, view_type, relate_module, "",
                        required, false, teamCount, value, relate, edit_access);
            }
        }
        edittext.setOnClickListener(v -> createMultiselectPopup(relTable, heading_name, view_type, relate_module, dom_name, required, relate, edit_access, value));
        addbutton.setOnClickListener(new TeamFieldClickListener(this, is_team_set_id, name, indumentry, relTable, heading_name, view_type,
                relate_module, dom_name, required, relate, edit_access, value, teamId, addbutton, textInputLayout, radioButton));
    }

    /**
     * On the primary row the icon opens the team picker; on any other row it removes the row and
     * hands the primary mark back to the first row if the removed row held it.
     */
    public void onTeamFieldClick(boolean is_team_set_id, String name, LinearLayout indumentry,
                                 String relTable, String heading_name, String view_type,
                                 String relate_module, String dom_name, boolean required,
                                 String relate, String edit_access, String value, String teamId,
                                 ImageView addbutton, TextInputLayout textInputLayout,
                                 RadioButton radioButton, View view) {
        if (is_team_set_id) {
            createMultiselectPopup(relTable, heading_name, view_type, relate_module, dom_name, required, relate, edit_access, value);
            return;
        }
        RequestFlagForTeamField = false;
        boolean wasPrimary = radioButton.isChecked();
        linearTeamLayout.removeView(indumentry);
        if (wasPrimary && linearTeamLayout.getChildCount() > 0) {
            LinearLayout first = (LinearLayout) linearTeamLayout.getChildAt(0);
            ((RadioButton) ((RadioGroup) first.getChildAt(0)).getChildAt(0)).setChecked(true);
            ((TextInputLayout) first.getChildAt(1)).getEditText().setTag(R.id.primary, true);
        }
        genratedVisibleTo.remove(textInputLayout);
        mTeamCollection.remove(teamId);
        addbutton.setEnabled(false);
    }

    private void createMultiselectPopup(String relTable, String user_team_name, final String view_type, String relate_module, String dom_name,
                                        boolean required, String relate, String edit_access, String value) {
        ArrayList<String> Team_user_id = new ArrayList<>();
        ArrayList<Integer> preSelectedIndices = new ArrayList<>();
        ArrayList<MultiSelectModel> data = new ArrayList<>();
        List<Map<String, String>> teams = db.getTeams();
        for (int i = 0; i < teams.size(); i++) {
            data.add(new MultiSelectModel(i, teams.get(i).get("name")));
            Team_user_id.add(teams.get(i).get("id"));
            if (mTeamCollection.contains(teams.get(i).get("id"))) preSelectedIndices.add(i);
        }
        MultiSelectDialog multiSelectDialog = new MultiSelectDialog()
                .title("Select " + user_team_name)
                .titleSize(25)
                .positiveText("Done")
                .negativeText("Cancel")
                .setMinSelectionLimit(1)
                .setMaxSelectionLimit(data.size())
                .preSelectIDsList(preSelectedIndices)
                .multiSelectList(data)
                .onSubmit(new MultiSelectDialog.SubmitCallbackListener() {
                    @Override
                    public void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString) {
                        if (selectedIds.isEmpty()) return;
                        RequestFlagForTeamField = false;
                        linearTeamLayout.removeAllViews();
                        genratedVisibleTo.clear();
                        mTeamCollection.clear();
                        for (int i = 0; i < selectedIds.size(); i++) {
                            String teamId = Team_user_id.get(selectedIds.get(i));
                            teamCount = teamCount + 1;
                            createTeamField("team_set_id" + teamCount, relTable, teamId, user_team_name, teamId, view_type, relate_module,
                                    dom_name, required, i == 0, teamCount, value, relate, edit_access);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        multiSelectDialog.show(getSupportFragmentManager(), "multiSelectDialog");
    }

    private String getTeamName(String team_id) {
        return team_id != null && !team_id.isEmpty() ? db.getTeamName(team_id) : "";
    }

    /**
     * Puts the record's team set (a JSON array or comma list, primary first) into the team rows.
     */
    private void setTeamSet(String team_set_id) {
        if (linearTeamLayout == null || linearTeamLayout.getChildCount() == 0) return;
        List<String> ids = new ArrayList<>();
        for (String id : team_set_id.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        if (ids.isEmpty()) return;
        LinearLayout first = (LinearLayout) linearTeamLayout.getChildAt(0);
        EditText firstEdit = ((TextInputLayout) first.getChildAt(1)).getEditText();
        String view_type = firstEdit.getTag(R.id.view_type).toString(), relTable = firstEdit.getTag(R.id.table_name).toString();
        String heading = firstEdit.getTag(R.id.display_label).toString(), relate_module = firstEdit.getTag(R.id.relate_module).toString();
        String dom_name = firstEdit.getTag(R.id.dom_name).toString(), relate = firstEdit.getTag(R.id.relate).toString();
        String access = firstEdit.getTag(R.id.fieldAccess).toString();
        boolean enabled = firstEdit.isEnabled();
        linearTeamLayout.removeAllViews();
        genratedVisibleTo.clear();
        mTeamCollection.clear();
        for (int i = 0; i < ids.size(); i++) {
            teamCount = teamCount + 1;
            createTeamField("team_set_id" + teamCount, relTable, ids.get(i), heading, ids.get(i), view_type, relate_module, dom_name,
                    enabled, i == 0, teamCount, "", relate, access);
        }
    }

    // ---------------------------------------------------------------- multi fields --------------

    private void createMultiField(String name, String viewType, String display_label, boolean enable, String fieldAccess) {
        LinearLayout linearMultifieldLayout = new LinearLayout(this);
        linearMultifieldLayout.setOrientation(LinearLayout.VERTICAL);
        linearMultifieldLayout.setTag(R.id.name, name);
        linearMultifieldLayout.setTag(R.id.view_type, viewType);
        linearMultifieldLayout.setTag(R.id.display_label, display_label);
        linearMultifieldLayout.setTag(R.id.fieldAccess, fieldAccess);
        linearMultifieldLayout.setEnabled(enable);
        linear_create.addView(linearMultifieldLayout, params);
        allViews.add(linearMultifieldLayout);
        multiFieldLists.put(viewType, new ArrayList<>());
        GeneralCountMultiField.put(viewType, 0);
        multi_fields_count.put(viewType, 0);
        createMultipleEdittextField(name, viewType, display_label, enable, true, linearMultifieldLayout, new HashMap<>(), "", "",
                new HashMap<>(), "CREATE_RECORD", new HashMap<>());
    }

    private ArrayList<HashMap<String, Object>> GetArrayListBasedOnViewType(String viewType) {
        ArrayList<HashMap<String, Object>> list = multiFieldLists.get(viewType);
        if (list == null) {
            list = new ArrayList<>();
            multiFieldLists.put(viewType, list);
        }
        return list;
    }

    private void InceDecreCountMultiSelect(String viewType) {
        GeneralCountMultiField.put(viewType, GetArrayListBasedOnViewType(viewType).size());
        InitializeArrayOfMap();
    }

    private void InitializeArrayOfMap() {
        InValidFlag = false;
        primaryFlag = false;
        UnsubscribeFlag = false;
    }

    private void EdittextEnableForMasking(EditText multi_edittext, String viewType) {
        if ("multi-phone".equals(viewType) && Utils.CheckIfMasking(this, "MASK_PHONE_NUMBER")
                && multi_edittext.getText().toString().contains("*")) {
            multi_edittext.setEnabled(false);
        }
    }

    /**
     * One row of a multi-email, multi-phone or multi-address field. The row's views take the row
     * index as their id, which is also the position of the row's map in the type's list.
     */
    private void createMultipleEdittextField(String name, String View_type, String display_label, boolean enable, boolean addButton,
                                             LinearLayout linearMultifieldLayout, HashMap<String, Boolean> multifieldFlag, String value,
                                             String Edit_id, HashMap<String, String> hashMapAddressField, String from_where_create,
                                             HashMap<String, Object> edit_res_data) {
        ArrayList<HashMap<String, Object>> finalhashMapField = GetArrayListBasedOnViewType(View_type);
        int rowId = GeneralCountMultiField.containsKey(View_type) ? GeneralCountMultiField.get(View_type) : 0;
        LinearLayout ll_vertical = MultiFieldSingletonUI.Companion.createMultiFieldFieldUI(this, Module_name, name, linearMultifieldLayout);
        linearMultifieldLayout.setTag(R.id.name, name);
        linearMultifieldLayout.setTag(R.id.view_type, View_type);
        ll_vertical.setId(rowId);
        linearMultifieldLayout.addView(ll_vertical);
        linearMultifieldLayout.setTag(R.id.checkTag, "1");
        ll_vertical.setTag(R.id.checkTag, "2");

        HashMap<String, Object> hashMapString = new HashMap<>();
        String recordId = Edit_id;
        String email_status = "";
        if (edit_res_data != null && !edit_res_data.isEmpty()) {
            hashMapString.putAll(edit_res_data);
            recordId = edit_res_data.containsKey("id") ? String.valueOf(edit_res_data.get("id")) : "";
            if (edit_res_data.containsKey("status")) email_status = String.valueOf(edit_res_data.get("status"));
        }
        EditText multi_edittext = ll_vertical.findViewById(R.id.edt);
        multi_edittext.setTag(R.id.email_status, email_status);
        multi_edittext.setTag(R.id.record_id, recordId);
        multi_edittext.setTextSize(17);
        multi_edittext.setEnabled(enable);
        multi_edittext.setId(rowId);
        if (!display_label.isEmpty()) multi_edittext.setHint(display_label);
        SetColorOnEdittextPlat(multi_edittext);
        switch (View_type) {
            case "multi-phone":
                multi_edittext.setInputType(InputType.TYPE_CLASS_PHONE);
                multi_edittext.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                multi_edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                break;
            case "multi-email":
                multi_edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                multi_edittext.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;
            case "multi-address":
                multi_edittext.setInputType(InputType.TYPE_NULL);
                multi_edittext.setFocusable(false);
                multi_edittext.setOnClickListener(v -> openAddressDialog(multi_edittext, display_label));
                break;
        }
        if (!value.isEmpty()) multi_edittext.setText(value);
        if (rowId != 0) multi_edittext.requestFocus();

        RadioButton mRadioButton = ll_vertical.findViewById(R.id.primary_radio_btn);
        mRadioButton.setScaleX(0.8f);
        mRadioButton.setScaleY(0.8f);
        mRadioButton.setEnabled(enable);
        mRadioButton.setId(rowId);
        ProgressBar progress_bar = ll_vertical.findViewById(R.id.progress_bar);
        TextView deduplicationErrorText = ll_vertical.findViewById(R.id.deduplication_error_text);
        IconicsTextView statusIcon = ll_vertical.findViewById(R.id.email_status_icon);
        statusIcon.setId(rowId);
        IconicsTextView iconicsTextViewAdd_Remove = ll_vertical.findViewById(R.id.add_remove_view);
        iconicsTextViewAdd_Remove.setTag(R.id.view, "ADD_Remove_view");
        iconicsTextViewAdd_Remove.setId(rowId);
        iconicsTextViewAdd_Remove.setEnabled(enable);
        IconicsTextView pop_menu = ll_vertical.findViewById(R.id.pop_menu);
        MultiFieldSingletonUI.Companion.applyTagOnView(pop_menu, email_status, R.id.email_status);
        MultiFieldSingletonUI.Companion.applyTagOnView(statusIcon, email_status, R.id.email_status);
        pop_menu.setTag(R.id.view, "POP_MENU");
        pop_menu.setTag(R.id.view_type, View_type);
        pop_menu.setId(rowId);
        pop_menu.setEnabled(enable);
        pop_menu.setVisibility("multi-email".equals(View_type) ? View.GONE : View.VISIBLE);
        hashMapString.put("Email_Status", email_status);

        iconicsTextViewAdd_Remove.setText(addButton ? R.string.cmd_plus : R.string.cmd_close);
        iconicsTextViewAdd_Remove.setTextColor(ContextCompat.getColor(this, Utils.getAttr(this, "colorPrimary")));
        iconicsTextViewAdd_Remove.setTag(R.id.record_id, addButton ? "add" : "remove");
        mRadioButton.setChecked(addButton);
        mRadioButton.setTag(R.id.primary, addButton ? 1 : 0);

        multi_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    Utils.UpdateMapValueBasedOnEdittext(finalhashMapField, multi_edittext.getId(), View_type, charSequence, i, DynamicCreateActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable cc) {
                EdittextEnableForMasking(multi_edittext, View_type);
                if ("multi-address".equals(View_type)) return;
                deDuplicationViewModel.callPhoneEmailAPI(name, record_id, "multi-phone".equals(View_type)
                                ? MultiFieldSingletonUI.Companion.getMultiPhoneSaveData(finalhashMapField, create_duplicate, CREATE_TYPE)
                                : MultiFieldSingletonUI.Companion.getMultiEmailSaveData(finalhashMapField, create_duplicate, CREATE_TYPE, DynamicCreateActivity.this),
                        deduplicationErrorText, multi_edittext, multi_edittext.getText().toString(), create_duplicate);
            }
        });
        multi_edittext.setOnFocusChangeListener(new MultipleEdittextFocusListener(this, finalhashMapField, multi_edittext, View_type,
                progress_bar, pop_menu, display_label, statusIcon));
        iconicsTextViewAdd_Remove.setOnClickListener(new MultipleEdittextClickListener(this, iconicsTextViewAdd_Remove, name, View_type, enable,
                linearMultifieldLayout, display_label, pop_menu, multi_edittext, statusIcon));

        PopupMenu popupMenu = new PopupMenu(this, statusIcon);
        statusIcon.setOnClickListener(v -> {
            MultiFieldSingletonUI.Companion.get_Only_email_pop_menuList(this, rowId, statusIcon, popupMenu, String.valueOf(statusIcon.getTag(R.id.email_status)));
            popupMenu.show();
        });
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            if ("Force Valid".equals(menuItem.getTitle().toString().trim())) {
                multi_edittext.setTag(R.id.email_status, "forcevalid");
                MultiFieldSingletonUI.Companion.setEmailVerifyViewData(this, multi_edittext, rowId, "forcevalid", finalhashMapField, statusIcon);
                MultiFieldSingletonUI.Companion.multiField_getValue_from_array(this, View_type, linearMultifieldLayout, finalhashMapField, statusIcon);
            }
            return true;
        });
        pop_menu.setOnClickListener(view -> {
            ArrayList<String> status_list = new ArrayList<>();
            MultiFieldSingletonUI.Companion.get_Phone_Address_pop_menuList(rowId, finalhashMapField, status_list, View_type);
            final String[] options = status_list.toArray(new String[0]);
            new AlertDialog.Builder(this).setCancelable(false).setItems(options, (dialog, which) -> {
                String selectedText = options[which];
                HashMap<String, Boolean> flags = MultiFieldSingletonUI.Companion.hashMapFlagValue(rowId, finalhashMapField);
                InValidFlag = Boolean.TRUE.equals(flags.get("invalid"));
                UnsubscribeFlag = Boolean.TRUE.equals(flags.get("unsubscribed"));
                if ("Unsubscribed".equals(selectedText)) UnsubscribeFlag = true;
                else if ("Subscribed".equals(selectedText)) UnsubscribeFlag = false;
                else if ("Invalid".equals(selectedText) || "Available Whatsapp".equals(selectedText)) InValidFlag = true;
                else if ("Valid".equals(selectedText) || "Not Available Whatsapp".equals(selectedText)) InValidFlag = false;
                if ("multi-phone".equals(View_type) && selectedText.contains("Whatsapp")) {
                    MultiFieldSingletonUI.Companion.multiField_phone_verify_ValueUpdate(finalhashMapField, rowId, ll_vertical);
                }
                HashMap<String, Boolean> newFlags = new HashMap<>();
                newFlags.put("primary", (int) mRadioButton.getTag(R.id.primary) == 1);
                newFlags.put("invalid", InValidFlag);
                newFlags.put("unsubscribed", UnsubscribeFlag);
                MultiFieldSingletonUI.Companion.multiFieldHashmapValueUpdate(new HashMap<>(), finalhashMapField, multi_edittext, ll_vertical, newFlags, flags);
                InitializeArrayOfMap();
                MultiFieldSingletonUI.Companion.multiField_getValue_from_array(this, View_type, linearMultifieldLayout, finalhashMapField, statusIcon);
            }).setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss()).create().show();
        });
        mRadioButton.setOnClickListener(view -> {
            MultiFieldSingletonUI.Companion.checkPreviousPrimaryFlag(finalhashMapField);
            HashMap<String, Boolean> flags = MultiFieldSingletonUI.Companion.hashMapFlagValue(rowId, finalhashMapField);
            HashMap<String, Boolean> newFlags = new HashMap<>();
            newFlags.put("primary", true);
            MultiFieldSingletonUI.Companion.multiFieldHashmapValueUpdate(new HashMap<>(), finalhashMapField, multi_edittext, ll_vertical, newFlags, flags);
            InitializeArrayOfMap();
            MultiFieldSingletonUI.Companion.multiField_getValue_from_array(this, View_type, linearMultifieldLayout, finalhashMapField, statusIcon);
        });

        HashMap<String, Boolean> finalMapFlag = multifieldFlag == null ? new HashMap<>() : multifieldFlag;
        if (finalMapFlag.isEmpty()) finalMapFlag.put("primary", rowId == 0);
        if (!finalMapFlag.containsKey("primary")) finalMapFlag.put("primary", false);
        if (!finalMapFlag.containsKey("invalid")) finalMapFlag.put("invalid", false);
        if (!finalMapFlag.containsKey("unsubscribed")) finalMapFlag.put("unsubscribed", false);
        hashMapString.put("Value", finalMapFlag);
        hashMapString.put("EditText", multi_edittext);
        hashMapString.put("Index", rowId);
        hashMapString.put("type", View_type);
        hashMapString.put("Deleted", 0);
        hashMapString.put("from", from_where_create);
        if (edit_res_data != null && !edit_res_data.isEmpty()) {
            hashMapString.put("relation_id", edit_res_data.containsKey("relation_id") ? String.valueOf(edit_res_data.get("relation_id")) : "");
            hashMapString.put("verified_at", edit_res_data.containsKey("verified_at") ? String.valueOf(edit_res_data.get("verified_at")) : "");
        }
        if ("multi-phone".equals(View_type)) hashMapString.put("phone_number", value);
        if ("multi-email".equals(View_type)) hashMapString.put("email_address", value);
        if ("multi-address".equals(View_type)) hashMapString.put("addressOfmap", hashMapAddressField);
        hashMapString.put("edit_id", recordId);
        finalhashMapField.add(rowId, hashMapString);
        MultiFieldSingletonUI.Companion.multiField_getValue_from_array(this, View_type, linearMultifieldLayout, finalhashMapField, statusIcon);
        EdittextEnableForMasking(multi_edittext, View_type);
        InitializeArrayOfMap();
    }

    /**
     * Focus left a row: an e-mail is checked by the verification service, a phone for its format.
     */
    public void onMultipleEdittextFocusChange(ArrayList finalhashMapField, EditText multi_edittext,
                                              String View_type, ProgressBar progress_bar,
                                              IconicsTextView pop_menu, String display_label,
                                              TextView statusIcon, View view, boolean hasFocus) {
        if (hasFocus || view.getId() >= finalhashMapField.size()) return;
        HashMap<String, Object> row = (HashMap<String, Object>) finalhashMapField.get(view.getId());
        String from = String.valueOf(row.get("from"));
        String s = multi_edittext.getText().toString().trim();
        if (!from.contains("CREATE_RECORD") && !from.contains("IMPORT_RECORD")) {
            if ("multi-phone".equals(View_type) && row.containsKey("phone_number")) s = String.valueOf(row.get("phone_number"));
            if ("multi-email".equals(View_type) && row.containsKey("email_address")) s = String.valueOf(row.get("email_address"));
        }
        if ("multi-email".equals(View_type)) {
            if (Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
                multi_edittext.setError(null);
                MultiFieldSingletonUI.Companion.emailVerification(this, multi_edittext, finalhashMapField, progress_bar, (IconicsTextView) statusIcon, s);
            } else if (!s.isEmpty()) {
                multi_edittext.setError(display_label + ": " + getString(R.string.valid_email));
            }
        } else if ("multi-phone".equals(View_type) && !s.isEmpty() && !Patterns.PHONE.matcher(s).matches()) {
            multi_edittext.setError(display_label + ": " + getString(R.string.valid_phone));
        } else {
            pop_menu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The add icon of the first row adds an empty row (when no row is empty); the close icon of
     * any other row marks it deleted.
     */
    public void onMultipleEdittextClick(IconicsTextView iconicsTextViewAdd_Remove, String name,
                                        String View_type, boolean enable,
                                        LinearLayout linearMultifieldLayout, String display_label,
                                        IconicsTextView pop_menu, EditText multi_edittext,
                                        TextView statusIcon, View view) {
        if (!iconicsTextViewAdd_Remove.isEnabled()) return;
        ArrayList<HashMap<String, Object>> list = GetArrayListBasedOnViewType(View_type);
        if ("add".equals(iconicsTextViewAdd_Remove.getTag(R.id.record_id))) {
            if (!MultiFieldSingletonUI.Companion.checkAllEdittextEmptyOrNot(this, list, View_type)) {
                InceDecreCountMultiSelect(View_type);
                createMultipleEdittextField(name, View_type, display_label, enable, false, linearMultifieldLayout, new HashMap<>(), "", "",
                        new HashMap<>(), "CREATE_RECORD", new HashMap<>());
            }
        } else {
            MultiFieldSingletonUI.Companion.updateArrayListAfterRemove(list, iconicsTextViewAdd_Remove.getId());
            MultiFieldSingletonUI.Companion.checkPrimaryExistsOrNot(list, iconicsTextViewAdd_Remove.getId());
            InitializeArrayOfMap();
            multi_edittext.setError(null);
            deDuplicationViewModel.removePreventionValueFromHash(name, multi_edittext.getId(), null);
            pop_menu.setEnabled(false);
            MultiFieldSingletonUI.Companion.multiField_getValue_from_array(this, View_type, linearMultifieldLayout, list, (IconicsTextView) statusIcon);
        }
    }

    private static String joinAddress(Map<String, ?> address) {
        ArrayList<String> parts = new ArrayList<>();
        for (String key : new String[]{"street", "area", "city", "state", "country", "postal_code"}) {
            Object part = address.get(key);
            if (part != null && !String.valueOf(part).isEmpty() && !"null".equals(String.valueOf(part))) parts.add(String.valueOf(part));
        }
        return TextUtils.join(", ", parts);
    }

    private void openAddressDialog(EditText multi_edittext, String display_label) {
        ArrayList<HashMap<String, Object>> list = GetArrayListBasedOnViewType("multi-address");
        if (multi_edittext.getId() >= list.size()) return;
        HashMap<String, Object> row = list.get(multi_edittext.getId());
        HashMap<String, String> address = row.get("addressOfmap") instanceof HashMap ? (HashMap<String, String>) row.get("addressOfmap") : new HashMap<>();
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(20, 10, 20, 10);
        HashMap<String, EditText> inputs = new HashMap<>();
        for (HashMap<String, Object> fieldDef : MultiFieldSingletonUI.Companion.addressFieldMap(this, Module_name, "0")) {
            String fieldName = String.valueOf(fieldDef.get("name"));
            EditText input = new EditText(this);
            input.setHint(String.valueOf(fieldDef.get("label_value")));
            input.setText(address.containsKey(fieldName) && address.get(fieldName) != null ? address.get(fieldName) : "");
            input.setInputType("number".equals(fieldDef.get("type")) ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            inputs.put(fieldName, input);
            form.addView(input);
        }
        new AlertDialog.Builder(this).setTitle(display_label).setView(form)
                .setPositiveButton("OK", (dialog, which) -> {
                    for (Map.Entry<String, EditText> input : inputs.entrySet()) address.put(input.getKey(), input.getValue().getText().toString().trim());
                    row.put("addressOfmap", address);
                    multi_edittext.setText(joinAddress(address));
                    multi_edittext.setError(null);
                })
                .setNegativeButton("Cancel", null).show();
    }

    private static boolean flagValue(HashMap<String, Object> row, String key) {
        Object value = row.get(key);
        return value != null && (Boolean.TRUE.equals(value) || "1".equals(String.valueOf(value)) || "true".equalsIgnoreCase(String.valueOf(value)));
    }

    /**
     * Fills a multi field from the record's rows. A primary first row goes into the row already
     * built; every other row is added a moment later, in order, by the First or Next RowRunnable
     * of its type (phone, address or e-mail).
     */
    private void Get_MultiField_Value_From_Detail_API(LinearLayout layout, ArrayList<HashMap<String, Object>> editList, String from) {
        String name = layout.getTag(R.id.name).toString();
        String viewType = layout.getTag(R.id.view_type).toString();
        String display_label = String.valueOf(layout.getTag(R.id.display_label));
        boolean enable = layout.isEnabled();
        ArrayList<HashMap<String, Object>> list = GetArrayListBasedOnViewType(viewType);
        for (int j = 0; j < editList.size(); j++) {
            HashMap<String, Object> row = editList.get(j);
            HashMap<String, String> address = new HashMap<>();
            String value;
            switch (viewType) {
                case "multi-phone":
                    value = String.valueOf(row.getOrDefault("phone_number", ""));
                    break;
                case "multi-email":
                    value = String.valueOf(row.getOrDefault("email_address", ""));
                    break;
                default:
                    for (HashMap<String, Object> fieldDef : MultiFieldSingletonUI.Companion.addressFieldMap(this, Module_name, "0")) {
                        String key = String.valueOf(fieldDef.get("name"));
                        Object part = row.get(key);
                        address.put(key, part == null || "null".equals(String.valueOf(part)) ? "" : String.valueOf(part));
                    }
                    value = joinAddress(address);
                    break;
            }
            if (value.isEmpty() || value.equals("null")) continue;
            HashMap<String, Boolean> flags = new HashMap<>();
            flags.put("primary", flagValue(row, "primary"));
            flags.put("invalid", flagValue(row, "invalid"));
            flags.put("unsubscribed", flagValue(row, "unsubscribed"));
            String editId = "IMPORT_RECORD".equals(from) ? "" : String.valueOf(row.getOrDefault("id", ""));
            HashMap<String, Object> editRes = "IMPORT_RECORD".equals(from) ? new HashMap<>() : row;
            LinearLayout first = layout.getChildCount() > 0 ? (LinearLayout) layout.getChildAt(0) : null;
            EditText firstEdit = first != null ? (EditText) MultiFieldSingletonUI.Companion.getViewReturn(first, "Edittext") : null;
            if (j == 0 && flags.get("primary") && firstEdit != null && firstEdit.getText().toString().isEmpty() && !list.isEmpty()) {
                firstEdit.setText(value);
                MultiFieldSingletonUI.Companion.updateFirstPositionOnArrayMap(viewType, list, editList, flags, address, from, editId,
                        String.valueOf(row.getOrDefault("status", "")), row, value);
                if ("IMPORT_RECORD".equals(from)) list.get(0).put("edit_id", "");
                if ("multi-email".equals(viewType)) {
                    firstEdit.setTag(R.id.email_status, String.valueOf(row.getOrDefault("status", "")));
                    firstEdit.setTag(R.id.email_status_verify_time, String.valueOf(row.getOrDefault("verified_at", "")));
                }
                MultiFieldSingletonUI.Companion.multiField_getValue_from_array(this, viewType, layout, list,
                        (IconicsTextView) MultiFieldSingletonUI.Companion.getViewReturn(first, "email_status_icon"));
                EdittextEnableForMasking(firstEdit, viewType);
                continue;
            }
            Runnable runnable;
            boolean firstRow = j == 0;
            switch (viewType) {
                case "multi-phone":
                    runnable = firstRow ? new FirstPhoneRowRunnable(this, name, value, enable, layout, flags, viewType, editId, from, editRes, display_label, j)
                            : new NextPhoneRowRunnable(this, j, name, value, enable, layout, flags, viewType, editId, from, editRes, display_label);
                    break;
                case "multi-email":
                    String status = String.valueOf(row.getOrDefault("status", ""));
                    String verifiedAt = String.valueOf(row.getOrDefault("verified_at", ""));
                    runnable = firstRow ? new FirstEmailRowRunnable(this, name, value, enable, layout, flags, viewType, editId, from, display_label, status, editRes, verifiedAt, j)
                            : new NextEmailRowRunnable(this, j, name, value, enable, layout, flags, viewType, editId, from, display_label, status, editRes, verifiedAt);
                    break;
                default:
                    runnable = firstRow ? new FirstAddressRowRunnable(this, name, value, enable, layout, flags, viewType, editId, address, from, editRes, display_label, j)
                            : new NextAddressRowRunnable(this, j, name, value, enable, layout, flags, viewType, editId, address, from, editRes, display_label);
                    break;
            }
            handler.postDelayed(runnable, 500);
        }
    }

    // Adds one row from the record; rows for a later index than the last one added only.
    private void addMultiFieldRowFromDetail(boolean checkCount, int index, String name, String value, boolean enable, LinearLayout layout,
                                            HashMap<String, Boolean> flags, String viewType, String editId, HashMap<String, String> address,
                                            String from, HashMap<String, Object> editRes, String display_label) {
        int count = multi_fields_count.containsKey(viewType) ? multi_fields_count.get(viewType) : 0;
        if (checkCount && index <= count) return;
        InceDecreCountMultiSelect(viewType);
        createMultipleEdittextField(name, viewType, display_label, enable, false, layout, flags, value, editId, address, from, editRes);
        multi_fields_count.put(viewType, index);
    }

    public void addFirstEmailRow(String name, String value, boolean enable, LinearLayout layout,
                                 HashMap flags, String viewType, String editId, String from,
                                 String display_label, String status, HashMap editRes,
                                 String verifiedAt, int index) {
        addMultiFieldRowFromDetail(false, index, name, value, enable, layout, flags, viewType, editId, new HashMap<>(), from, editRes, display_label);
        setEmailRowStatus(layout, status, verifiedAt);
    }

    public void addNextEmailRow(int index, String name, String value, boolean enable,
                                LinearLayout layout, HashMap flags, String viewType,
                                String editId, String from, String display_label,
                                String status, HashMap editRes, String verifiedAt) {
        int rows = layout.getChildCount();
        addMultiFieldRowFromDetail(true, index, name, value, enable, layout, flags, viewType, editId, new HashMap<>(), from, editRes, display_label);
        if (layout.getChildCount() > rows) setEmailRowStatus(layout, status, verifiedAt);
    }

    private void setEmailRowStatus(LinearLayout layout, String status, String verifiedAt) {
        LinearLayout last = (LinearLayout) layout.getChildAt(layout.getChildCount() - 1);
        EditText edt = (EditText) MultiFieldSingletonUI.Companion.getViewReturn(last, "Edittext");
        if (edt != null) {
            edt.setTag(R.id.email_status, status);
            edt.setTag(R.id.email_status_verify_time, Utility.getDateTime(this, verifiedAt, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", ""));
        }
    }

    public void addFirstAddressRow(String name, String value, boolean enable, LinearLayout layout,
                                   HashMap flags, String viewType, String editId, HashMap address,
                                   String from, HashMap editRes, String display_label, int index) {
        addMultiFieldRowFromDetail(false, index, name, value, enable, layout, flags, viewType, editId, address, from, editRes, display_label);
    }

    public void addNextAddressRow(int index, String name, String value, boolean enable,
                                  LinearLayout layout, HashMap flags, String viewType,
                                  String editId, HashMap address, String from, HashMap editRes,
                                  String display_label) {
        addMultiFieldRowFromDetail(true, index, name, value, enable, layout, flags, viewType, editId, address, from, editRes, display_label);
    }

    public void addFirstPhoneRow(String name, String value, boolean enable, LinearLayout layout,
                                 HashMap flags, String viewType, String editId, String from,
                                 HashMap editRes, String display_label, int index) {
        addMultiFieldRowFromDetail(false, index, name, value, enable, layout, flags, viewType, editId, new HashMap<>(), from, editRes, display_label);
    }

    public void addNextPhoneRow(int index, String name, String value, boolean enable,
                                LinearLayout layout, HashMap flags, String viewType,
                                String editId, String from, HashMap editRes,
                                String display_label) {
        addMultiFieldRowFromDetail(true, index, name, value, enable, layout, flags, viewType, editId, new HashMap<>(), from, editRes, display_label);
    }

    // ---------------------------------------------------------------- record values -------------

    private static final List<String> CONTROL_EXTRAS = Arrays.asList("module_name", "CREATE_TYPE", "record_id", "parent_id", "parent_module",
            "parent_name", "parent_related_field", "table_name", "Note_parent_id", "Note_parent_module", "header", "LIST_TYPE", "relate_module");

    private static String hiddenKey(String viewType) {
        switch (viewType) {
            case "multi-phone":
                return "hiddenPhone";
            case "multi-email":
                return "hiddenEmail";
            default:
                return "hiddenAddress";
        }
    }

    private static ArrayList<HashMap<String, Object>> singleRow(String key, String value) {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        if (value != null && !value.isEmpty()) {
            HashMap<String, Object> row = new HashMap<>();
            row.put(key, value);
            row.put("primary", true);
            rows.add(row);
        }
        return rows;
    }

    /**
     * Fills the form from what the caller passed: the parent of a related record, or the values
     * of an imported contact, number or company.
     */
    private void setIntentValues() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) return;
        HashMap<String, Object> values = new HashMap<>();
        boolean imported = "IMPORT_RECORD".equals(CREATE_TYPE);
        if (imported || "RELATE_RECORD".equals(CREATE_TYPE)) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String && !CONTROL_EXTRAS.contains(key) && (imported || !key.equals("title"))) values.put(key, value);
            }
        }
        if (extras.get("DetailSomeData") instanceof HashMap) {
            for (Map.Entry<?, ?> entry : ((HashMap<?, ?>) extras.get("DetailSomeData")).entrySet()) {
                values.putIfAbsent(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        if (extras.containsKey("true_name")) {
            values.put("name", extras.getString("true_name"));
            values.put("website", extras.getString("true_website"));
            values.put("facebook", extras.getString("true_facebook"));
            values.put("address", extras.getString("true_address"));
        }
        if ("RELATE_RECORD".equals(CREATE_TYPE) && !parent_related_field.isEmpty() && !parent_id.isEmpty()) {
            values.put(parent_related_field, parent_id);
            values.put(parent_related_field + "_name", parent_name);
        }
        if (!parent_id.isEmpty() && !parent_module.isEmpty()) {
            values.put("parent_type", parent_module);
            values.put("parent_id", parent_id);
            values.put("parent_name", parent_name);
        }
        String from = imported ? "IMPORT_RECORD" : "CREATE_RECORD";
        Object phones = extras.get("phone_mobile");
        values.put("hiddenPhone", phones instanceof ArrayList ? phones
                : singleRow("phone_number", phones instanceof String ? (String) phones : extras.getString("mobile", extras.getString("phone_work"))));
        Object emails = extras.get("email");
        values.put("hiddenEmail", emails instanceof ArrayList ? emails : singleRow("email_address", extras.getString("email1")));
        Object addresses = extras.get("address");
        if (addresses instanceof ArrayList) {
            values.put("hiddenAddress", addresses);
        } else if (extras.containsKey("primary_address_street")) {
            HashMap<String, Object> row = new HashMap<>();
            row.put("street", extras.getString("primary_address_street"));
            row.put("city", extras.getString("primary_address_city"));
            row.put("state", extras.getString("primary_address_state"));
            row.put("postal_code", extras.getString("primary_address_postalcode"));
            row.put("country", extras.getString("primary_address_country"));
            row.put("primary", true);
            ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
            rows.add(row);
            values.put("hiddenAddress", rows);
        }
        setRecordDetails(values, from);
    }

    private void getRecordDetails() {
        AlertDialogCustom.showProgressDialog(this, getString(R.string.please_wait), false);
        ArrayList<String> selectFields = new ArrayList<>();
        selectFields.add("id");
        for (View view : allViews) {
            String name = String.valueOf(view.getTag(R.id.name));
            String type = String.valueOf(view.getTag(R.id.view_type));
            if (name.endsWith("_label") || type.equals("0")) continue;
            if (name.startsWith("team_set_id")) {
                selectFields.add("team_set_id");
                selectFields.add("team_id");
            } else if (type.equals("flex-relate")) {
                selectFields.addAll(Arrays.asList("parent_type", "parent_id", "parent_name"));
            } else {
                selectFields.add(name);
                if (type.equals("relate") || type.equals("text-relationship")) selectFields.add(name + "_name");
                if (type.equals("multi-phone") || type.equals("multi-email")) selectFields.add(name + "_json");
            }
        }
        getEntry.getEntry(this, Module_name, record_id, new ArrayList<>(selectFields), new ArrayList<>(), new GetEntry.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                runOnUiThread(() -> {
                    AlertDialogCustom.dismissDialog(DynamicCreateActivity.this);
                    APIErrorHandling.Companion.displayHttpErrorHandling(DynamicCreateActivity.this, message);
                });
            }

            @Override
            public void onResponse(String response) {
                runOnUiThread(() -> {
                    AlertDialogCustom.dismissDialog(DynamicCreateActivity.this);
                    if (response == null || response.isEmpty() || response.equals("null")) {
                        AlertDialogCustom.showDialog(DynamicCreateActivity.this, getString(R.string.error), getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                        return;
                    }
                    try {
                        JSONObject res = new JSONObject(response);
                        if (!res.get("status").equals(200)) {
                            APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(DynamicCreateActivity.this, res);
                        } else if (res.has("error_message")) {
                            AlertDialogCustom.showDialog(DynamicCreateActivity.this, getString(R.string.alert), res.getString("error_message"), "MESSAGE_ERROR_TYPE");
                        } else {
                            HashMap<String, Object> record = parseEntry(res.getJSONObject("entry_list"));
                            RecordAssignedUserID = String.valueOf(record.getOrDefault("assigned_user_id", ""));
                            setRecordDetails(record, Module_name);
                            FieldsAccessibility();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AlertDialogCustom.showDialog(DynamicCreateActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }
                });
            }
        });
    }

    /**
     * entry_list holds name_value_list ({field: {name, value}}) and, for multi fields,
     * multi_fields ({hiddenPhone|hiddenEmail|hiddenAddress: [rows]}).
     */
    private HashMap<String, Object> parseEntry(JSONObject entry) throws Exception {
        HashMap<String, Object> record = new HashMap<>();
        record.put("id", entry.optString("id"));
        JSONObject nameValueList = new JSONObject(entry.getString("name_value_list"));
        Iterator<String> keys = nameValueList.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object field = nameValueList.get(key);
            record.put(key, field instanceof JSONObject ? ((JSONObject) field).optString("value", "") : String.valueOf(field));
        }
        JSONObject multiFields = entry.optJSONObject("multi_fields");
        for (String type : new String[]{"multi-phone", "multi-email", "multi-address"}) {
            ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
            String json = String.valueOf(record.getOrDefault(type.equals("multi-phone") ? "phone_json" : "email_json", ""));
            if (!type.equals("multi-address") && !json.isEmpty() && !json.equals("null")) {
                rows = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(json, "", this, "");
            }
            if (rows.isEmpty() && multiFields != null && multiFields.has(hiddenKey(type))) {
                rows = Utils.Get_MultiField_JSONData_To_ArrayMap(multiFields.getJSONArray(hiddenKey(type)));
            }
            record.put(hiddenKey(type), rows);
        }
        return record;
    }

    private static String recordValue(HashMap<String, Object> record, String key) {
        Object value = record.get(key);
        String text = value == null ? "" : String.valueOf(value);
        return text.equals("null") ? "" : text;
    }

    /**
     * Writes the record's values into the fields, by field name. Multi fields take their rows
     * from hiddenPhone, hiddenEmail and hiddenAddress.
     */
    private void setRecordDetails(HashMap<String, Object> record, String from) {
        for (View av : new ArrayList<>(allViews)) {
            String name = String.valueOf(av.getTag(R.id.name));
            String type = String.valueOf(av.getTag(R.id.view_type));
            String value = recordValue(record, name);
            String clsName = Utils.getClassName(av.getClass());
            try {
                if (clsName.equalsIgnoreCase("CheckBox")) {
                    if (record.containsKey(name)) ((CheckBox) av).setChecked(value.equals("1") || value.equalsIgnoreCase("true"));
                } else if (clsName.equalsIgnoreCase("RadioGroup")) {
                    RadioGroup group = (RadioGroup) av;
                    for (int i = 0; i < group.getChildCount(); i++) {
                        if (value.equals(String.valueOf(group.getChildAt(i).getTag(R.id.record_id)))) ((RadioButton) group.getChildAt(i)).setChecked(true);
                    }
                } else if (clsName.equalsIgnoreCase("TextInputLayout")) {
                    TextInputLayout til = (TextInputLayout) av;
                    EditText editText = til.getEditText();
                    switch (type) {
                        case "relate":
                            if (value.isEmpty()) break;
                            String display = recordValue(record, name + "_name");
                            if (display.isEmpty() && name.equals("assigned_user_id")) display = userViewModel.getUserFullName(value);
                            editText.setText(FromHtml.getHtmlBoldUnderLine(display.isEmpty() ? value : display, false, false));
                            editText.setTag(R.id.record_id, value);
                            til.setTag(R.id.record_id, value);
                            break;
                        case "flex-relate":
                            String parentId = recordValue(record, "parent_id");
                            if (!parentId.isEmpty()) {
                                Utils.SetValue_Flex_Field(this, til, recordValue(record, "parent_name"), recordValue(record, "parent_type"), parentId);
                            }
                            break;
                        case "select":
                            if (!record.containsKey(name)) break;
                            String label = Utils.GetValueBasedOnDomKey(value, spinnerHashmap.get(name));
                            if (label == null) label = "";
                            SpinnerFieldAndValues.put(name, label);
                            selectSpinnerValue(editText, label);
                            break;
                        case "currency":
                        case "decimal":
                            if (!record.containsKey(name)) break;
                            editText.setText(Utils.isNumeric(value) && !value.isEmpty() ? Utils.StringConversion(Double.parseDouble(value)) : value);
                            break;
                        default:
                            if (record.containsKey(name)) editText.setText(FromHtml.getHtmlBoldUnderLine(value, false, false));
                            break;
                    }
                } else if (clsName.equalsIgnoreCase("LinearLayout")) {
                    LinearLayout ln = (LinearLayout) av;
                    if (name.startsWith("team_set_id")) {
                        String teams = recordValue(record, "team_set_id");
                        setTeamSet(teams.isEmpty() ? recordValue(record, "team_id") : teams);
                        continue;
                    }
                    switch (type) {
                        case "date":
                            if (record.containsKey(name)) ((TextInputLayout) ln.getChildAt(0)).getEditText()
                                    .setText(value.isEmpty() ? "" : Utility.getDate(this, value, "yyyy-MM-dd", "CRM_DATE_FORMAT"));
                            break;
                        case "time":
                            if (record.containsKey(name)) ((TextInputLayout) ln.getChildAt(0)).getEditText()
                                    .setText(value.isEmpty() ? "" : Utility.getTimeWithTimeZone(this, value, "HH:mm:ss", "CRM_TIME_FORMAT", "UTC", "LOGIN_TIMEZONE"));
                            break;
                        case "datetime":
                            if (!value.isEmpty()) setDateTime(ln, value);
                            break;
                        case "multi-select":
                            if (!record.containsKey(name)) break;
                            ln.setTag(R.id.record_id, value);
                            DisplayMultiSelectField(ln, value, false);
                            break;
                        case "text-relationship":
                            String relatedName = recordValue(record, name + "_name");
                            if (!value.isEmpty()) {
                                ((CheckBox) ln.getChildAt(0)).setChecked(true);
                                EditText picker = ((TextInputLayout) ln.getChildAt(2)).getEditText();
                                picker.setText(FromHtml.getHtmlBoldUnderLine(relatedName, false, false));
                                picker.setTag(R.id.record_id, value);
                            } else if (!relatedName.isEmpty()) {
                                ((TextInputLayout) ln.getChildAt(1)).getEditText().setText(relatedName);
                            }
                            break;
                        case "rich-text":
                            if (!value.isEmpty()) ((RichEditor) ln.getChildAt(0)).setHtml(value);
                            break;
                        case "file":
                        case "custom-file":
                            if (value.startsWith("[")) {
                                JSONArray files = new JSONArray(value);
                                for (int j = 0; j < files.length(); j++) {
                                    JSONObject file = files.getJSONObject(j);
                                    HashMap<String, String> mapBean = new HashMap<>();
                                    mapBean.put("filename", file.optString("filename"));
                                    mapBean.put("fileId", file.optString("fileId"));
                                    mapBean.put("fileSize", file.optString("fileSize"));
                                    mapBean.put("from", "noteEdit");
                                    mapBean.put("base64_string", "");
                                    ArrayMapNoteAttachment.add(mapBean);
                                }
                                showAttachments();
                            }
                            break;
                        case "multi-phone":
                        case "multi-email":
                        case "multi-address":
                            Object rows = record.get(hiddenKey(type));
                            if (rows instanceof ArrayList && !((ArrayList<?>) rows).isEmpty()) {
                                Get_MultiField_Value_From_Detail_API(ln, (ArrayList<HashMap<String, Object>>) rows, from);
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // A stored datetime ("yyyy-MM-dd HH:mm:ss", UTC) shown as date and time in the login timezone.
    private void setDateTime(LinearLayout ln, String value) throws ParseException {
        String local = Utility.getDateTime(this, value, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
        SimpleDateFormat date_time_format = new SimpleDateFormat(myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT"), Locale.ENGLISH);
        Date date = date_time_format.parse(local);
        if (date == null) date = sourceFormat.parse(value);
        ((TextInputLayout) ln.getChildAt(0)).getEditText().setText(new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH).format(date));
        ((TextInputLayout) ln.getChildAt(1)).getEditText().setText(new SimpleDateFormat(myPreference.getData("TIME_FORMAT"), Locale.ENGLISH).format(date));
    }

    /**
     * For users who are neither admin nor owner, restricts the fields whose layout access says so.
     */
    private void FieldsAccessibility() {
        if (isAdmin.equals("1") || RecordAssignedUserID.isEmpty()) return;
        for (View av : allViews) {
            Object access = av.getTag(R.id.fieldAccess);
            if (access != null && !access.toString().isEmpty()) Utils.RestrictFieldsAccess(this, av, RecordAssignedUserID, access.toString());
        }
    }

    /**
     * A record chosen in a relate list: the field that asked (by editText_ID, else by name) gets
     * its name and id.
     */
    private void SetFiledIntentData(Intent data) {
        if (data == null) return;
        String filed_name = data.getStringExtra("name") != null ? data.getStringExtra("name") : "";
        String selected_id = data.getStringExtra("record_id") != null ? data.getStringExtra("record_id") : "";
        String field_text = data.getStringExtra("field_text") != null ? data.getStringExtra("field_text") : "";
        String module_name = data.getStringExtra("module_name") != null ? data.getStringExtra("module_name") : "";
        int editTextId = data.getIntExtra("editText_ID", 0);
        if (selected_id.isEmpty() && field_text.isEmpty()) return;
        for (View view : allViews) {
            String cls_name = Utils.getClassName(view.getClass());
            EditText editText = null;
            View holder = view;
            if (cls_name.equalsIgnoreCase("TextInputLayout")) {
                TextInputLayout til = (TextInputLayout) view;
                editText = "flex-relate".equals(String.valueOf(til.getTag(R.id.view_type))) ? (EditText) Utils.Flex_Field_edt_return(til, "Record") : til.getEditText();
            } else if (cls_name.equalsIgnoreCase("LinearLayout") && "text-relationship".equals(String.valueOf(view.getTag(R.id.view_type)))) {
                holder = ((LinearLayout) view).getChildAt(2);
                editText = ((TextInputLayout) holder).getEditText();
            }
            if (editText == null) continue;
            boolean match = editTextId != 0 ? editText.getId() == editTextId : filed_name.equals(String.valueOf(editText.getTag(R.id.name)));
            if (!match) continue;
            if ("flex-relate".equals(String.valueOf(view.getTag(R.id.view_type)))) {
                Utils.SetValue_Flex_Field(this, (TextInputLayout) view, field_text, module_name, selected_id);
            } else {
                editText.setText(FromHtml.getHtmlBoldUnderLine(field_text, false, false));
                editText.setTag(R.id.record_id, selected_id);
                editText.setTag(R.id.relate_module, module_name);
                holder.setTag(R.id.record_id, selected_id);
            }
            editText.setError(null);
            break;
        }
    }

    // ---------------------------------------------------------------- save ----------------------

    private boolean validate(View view, String type, String name, String label, ArrayList<String> missing) {
        boolean valid = CustomValidation.Companion.validationView(this, view, type, name, Module_name, requiredTable);
        if (!valid && !missing.contains(label)) missing.add(label);
        return valid;
    }

    private static String labelOf(View view, String name) {
        Object label = view.getTag(R.id.display_label);
        return label != null && !label.toString().isEmpty() ? label.toString() : name;
    }

    /**
     * Collects the values of the visible fields into name_value_list, listing the labels of
     * required fields left empty in missing. invalidDuplicate gets true at 0 for a malformed and
     * at 1 for a repeated phone or e-mail.
     */
    private void Get_Save_Data(Map<String, Object> name_value_list, ArrayList<String> missing, boolean[] invalidDuplicate) {
        ArrayList<HashMap<String, Object>> relatedModules = new ArrayList<>();
        String start_date = null, end_date = null;
        for (View view : allViews) {
            if (view.getVisibility() != View.VISIBLE) continue;
            String name = String.valueOf(view.getTag(R.id.name));
            String type = String.valueOf(view.getTag(R.id.view_type));
            String label = labelOf(view, name);
            String className = Utils.getClassName(view.getClass());
            if (className.equalsIgnoreCase("CheckBox")) {
                name_value_list.put(name, ((CheckBox) view).isChecked() ? "1" : "0");
                validate(view, type, name, label, missing);
            } else if (className.equalsIgnoreCase("RadioGroup")) {
                RadioGroup group = (RadioGroup) view;
                View checked = group.findViewById(group.getCheckedRadioButtonId());
                String key = checked != null ? String.valueOf(checked.getTag(R.id.record_id)) : "";
                name_value_list.put(name, key);
                if (key.isEmpty() && isRequired(name)) missing.add(label);
            } else if (className.equalsIgnoreCase("TextInputLayout")) {
                TextInputLayout til = (TextInputLayout) view;
                EditText edt = til.getEditText();
                String text = edt != null ? edt.getText().toString().trim() : "";
                switch (type) {
                    case "select":
                        name_value_list.put(name, Utils.GetkeyBasedOnDomValueWithOption(this, String.valueOf(til.getTag(R.id.dom_name)), text));
                        if (til.isEnabled()) validate(edt, type, name, label, missing);
                        break;
                    case "relate":
                        String id = String.valueOf(edt.getTag(R.id.record_id));
                        if (id.equals("null")) id = "";
                        if (text.isEmpty()) id = "";
                        String relate = String.valueOf(til.getTag(R.id.relate));
                        String relTable = String.valueOf(til.getTag(R.id.table_name));
                        if (!id.isEmpty() && !relate.equals("default") && !relTable.isEmpty() && !relTable.equals("null")) {
                            relatedModules.add(relatedModule(name, id, String.valueOf(edt.getTag(R.id.relate_module)), relTable));
                        } else {
                            name_value_list.put(name, id);
                        }
                        validate(edt, type, name, label, missing);
                        break;
                    case "flex-relate":
                        EditText record = (EditText) Utils.Flex_Field_edt_return(til, "Record");
                        String moduleId = String.valueOf(til.getTag(R.id.record_id));
                        String moduleName = String.valueOf(til.getTag(R.id.relate_module));
                        if (!moduleId.isEmpty() && !moduleId.equals("null") && !moduleName.isEmpty() && !moduleName.equals("null")) {
                            LinkedHashMap<String, String> flex_relate = new LinkedHashMap<>();
                            flex_relate.put("moduleName", moduleName);
                            flex_relate.put("moduleId", moduleId);
                            name_value_list.put("flex_relate", flex_relate);
                            name_value_list.put("parent_type", moduleName);
                            name_value_list.put("parent_id", moduleId);
                        }
                        if (record != null) validate(record, type, name, label, missing);
                        break;
                    case "comment":
                        if (!text.isEmpty()) {
                            ArrayList<HashMap<String, Object>> comments = new ArrayList<>();
                            HashMap<String, Object> comment = new HashMap<>();
                            comment.put("description", text);
                            comments.add(comment);
                            name_value_list.put(name, comments);
                        }
                        validate(edt, type, name, label, missing);
                        break;
                    default:
                        name_value_list.put(name, FromHtml.saveText(text));
                        validate(edt, type, name, label, missing);
                        break;
                }
            } else if (className.equalsIgnoreCase("LinearLayout")) {
                LinearLayout linear_layout = (LinearLayout) view;
                if (name.startsWith("team_set_id")) {
                    String primary = "";
                    ArrayList<String> teams = new ArrayList<>();
                    for (int i = 0; i < linear_layout.getChildCount(); i++) {
                        EditText team = ((TextInputLayout) ((LinearLayout) linear_layout.getChildAt(i)).getChildAt(1)).getEditText();
                        String teamId = String.valueOf(team.getTag(R.id.record_id));
                        if (teamId.isEmpty() || teamId.equals("null") || teams.contains(teamId)) continue;
                        if (Boolean.TRUE.equals(team.getTag(R.id.primary))) {
                            primary = teamId;
                            teams.add(0, teamId);
                        } else {
                            teams.add(teamId);
                        }
                    }
                    if (!teams.isEmpty()) {
                        name_value_list.put("teamsSet", TextUtils.join(",", teams));
                        name_value_list.put("team_id", primary.isEmpty() ? teams.get(0) : primary);
                    } else if (isRequired("team_set_id")) {
                        missing.add(label);
                    }
                    continue;
                }
                switch (type) {
                    case "date":
                    case "time":
                    case "datetime":
                        EditText first = ((TextInputLayout) linear_layout.getChildAt(0)).getEditText();
                        String value;
                        if (type.equals("datetime")) {
                            String timeText = ((TextInputLayout) linear_layout.getChildAt(1)).getEditText().getText().toString();
                            value = first.getText().toString().isEmpty() ? "" : Utility.getDateTime(this, first.getText() + " " + timeText,
                                    "CRM_DATETIME_FORMAT", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "UTC", "Create");
                        } else if (type.equals("date")) {
                            value = Utility.getDate(this, first.getText().toString(), "CRM_DATE_FORMAT", "yyyy-MM-dd");
                        } else {
                            value = first.getText().toString().isEmpty() ? "" : Utility.getTimeWithTimeZone(this, first.getText().toString(),
                                    "CRM_TIME_FORMAT", "HH:mm:ss", "LOGIN_TIMEZONE", "UTC");
                        }
                        name_value_list.put(name, value);
                        if (name.equals("start_date")) start_date = value;
                        if (name.equals("end_date")) end_date = value;
                        validate(first, type, name, label, missing);
                        break;
                    case "multi-select":
                        name_value_list.put(name, String.valueOf(linear_layout.getTag(R.id.record_id)).replace("null", ""));
                        if (isRequired(name) && String.valueOf(linear_layout.getTag(R.id.record_id)).replace("null", "").isEmpty()) missing.add(label);
                        break;
                    case "text-relationship":
                        if (((CheckBox) linear_layout.getChildAt(0)).isChecked()) {
                            EditText picker = ((TextInputLayout) linear_layout.getChildAt(2)).getEditText();
                            String relatedId = String.valueOf(picker.getTag(R.id.record_id));
                            if (!relatedId.isEmpty()) {
                                name_value_list.put(name, relatedId);
                                String relTable = String.valueOf(picker.getTag(R.id.table_name));
                                if (!relTable.isEmpty() && !relTable.equals("null")) {
                                    relatedModules.add(relatedModule(name, relatedId, String.valueOf(picker.getTag(R.id.relate_module)), relTable));
                                }
                            }
                            validate(picker, type, name, label, missing);
                        } else {
                            EditText newName = ((TextInputLayout) linear_layout.getChildAt(1)).getEditText();
                            if (!newName.getText().toString().trim().isEmpty()) name_value_list.put(name + "_name", FromHtml.saveText(newName.getText().toString().trim()));
                            validate(newName, type, name, label, missing);
                        }
                        break;
                    case "rich-text":
                        RichEditor richEditor = (RichEditor) linear_layout.getChildAt(0);
                        String html = richEditor.getHtml() == null ? "" : richEditor.getHtml().replaceAll("\n", "<br />");
                        name_value_list.put(name, html);
                        if (html.isEmpty() && isRequired(name)) missing.add(label);
                        break;
                    case "file":
                    case "custom-file":
                        ArrayList<LinkedHashMap<String, String>> FileMap = new ArrayList<>();
                        for (HashMap<String, String> attachment : ArrayMapNoteAttachment) {
                            LinkedHashMap<String, String> note_attachment_map = new LinkedHashMap<>();
                            note_attachment_map.put("filename", attachment.get("filename"));
                            String base64 = attachment.getOrDefault("base64_string", "");
                            if (base64 != null && !base64.isEmpty()) note_attachment_map.put("base64_string", base64);
                            else note_attachment_map.put("fileId", attachment.get("fileId"));
                            note_attachment_map.put("actual_size", attachment.getOrDefault("filesize", ""));
                            FileMap.add(note_attachment_map);
                        }
                        linear_layout.setTag(R.id.record_id, FileMap.size());
                        name_value_list.put(name, FileMap);
                        validate(linear_layout, type, name, label, missing);
                        break;
                    case "multi-phone":
                    case "multi-email":
                    case "multi-address":
                        ArrayList<HashMap<String, Object>> list = GetArrayListBasedOnViewType(type);
                        HashMap<String, Boolean> check = MultiFieldSingletonUI.Companion.checkDuplicateAndDeletedOrNot(this, list, type, requiredTable);
                        invalidDuplicate[0] |= Boolean.TRUE.equals(check.get("Invalid"));
                        invalidDuplicate[1] |= Boolean.TRUE.equals(check.get("Duplicate"));
                        String action = "EDIT_RECORD".equals(CREATE_TYPE) ? "EDIT_RECORD" : "CREATE_RECORD";
                        ArrayList<HashMap<String, Object>> rows = type.equals("multi-phone")
                                ? MultiFieldSingletonUI.Companion.getMultiPhoneSaveData(list, create_duplicate, action)
                                : type.equals("multi-email") ? MultiFieldSingletonUI.Companion.getMultiEmailSaveData(list, create_duplicate, action, this)
                                : MultiFieldSingletonUI.Companion.getMultiAddressSaveData(list, create_duplicate, action);
                        name_value_list.put(hiddenKey(type), rows);
                        name_value_list.put(name, rows);
                        if (rows.isEmpty() && isRequired(name)) missing.add(label);
                        break;
                }
            }
        }
        if ("RELATE_RECORD".equals(CREATE_TYPE) && !parent_related_field.isEmpty() && !parent_id.isEmpty()) {
            if (!table_name.isEmpty()) {
                boolean present = false;
                for (HashMap<String, Object> related : relatedModules) present |= related.containsKey(parent_related_field);
                if (!present) relatedModules.add(relatedModule(parent_related_field, parent_id, parent_module, table_name));
            } else {
                name_value_list.put(parent_related_field, parent_id);
            }
        }
        if (!relatedModules.isEmpty()) name_value_list.put("related_modules", relatedModules);
        Object assigned = name_value_list.get("assigned_user_id");
        if (assigned == null || assigned.toString().isEmpty()) name_value_list.put("assigned_user_id", assigned_user_id);
        if (start_date != null && end_date != null && !start_date.isEmpty() && !end_date.isEmpty()) getHoursMinutes(name_value_list, start_date, end_date);
    }

    private HashMap<String, Object> relatedModule(String field, String id, String module, String relTable) {
        LinkedHashMap<String, String> related_module = new LinkedHashMap<>();
        related_module.put("id", id);
        related_module.put("module_name", module);
        related_module.put("table_name", relTable);
        related_module.put("current_module", Module_name);
        HashMap<String, Object> relObj = new HashMap<>();
        relObj.put(field, related_module);
        return relObj;
    }

    // duration_hours and duration_minutes from start and end ("yyyy-MM-dd HH:mm:ss").
    private void getHoursMinutes(Map<String, Object> name_value_list, String start_date, String due_date) {
        try {
            long diff = sourceFormat.parse(due_date).getTime() - sourceFormat.parse(start_date).getTime();
            long diffMinutes = Math.max(0, diff / (60 * 1000));
            name_value_list.put("duration_hours", String.valueOf(diffMinutes / 60));
            name_value_list.put("duration_minutes", String.valueOf(diffMinutes % 60));
        } catch (Exception e) {
            // Unparseable dates leave the duration unset.
        }
    }

    /**
     * Creates (new, duplicate, related, imported) or updates the record; a related Task is linked
     * to its parent by SetEntry itself.
     */
    private void saveRecord(Map<String, Object> name_value_list) {
        boolean update = "EDIT_RECORD".equals(CREATE_TYPE) && !create_duplicate;
        AlertDialogCustom.showProgressDialog(this, "Saving...", false);
        String id = update ? record_id : "RELATE_RECORD".equals(CREATE_TYPE) ? parent_id : "";
        String parent = "RELATE_RECORD".equals(CREATE_TYPE) ? parent_module : "";
        setEntry.setEntry(this, update ? "setentry-update" : "setentry-create", id, parent, Module_name, name_value_list, new ArrayList<>(), false,
                new SetEntry.VolleyResponseListener() {
                    @Override
                    public void onError(String message) {
                        runOnUiThread(() -> {
                            AlertDialogCustom.dismissDialog(DynamicCreateActivity.this);
                            APIErrorHandling.Companion.displayHttpErrorHandling(DynamicCreateActivity.this, message);
                        });
                    }

                    @Override
                    public void onResponse(String response) {
                        runOnUiThread(() -> {
                            AlertDialogCustom.dismissDialog(DynamicCreateActivity.this);
                            try {
                                JSONObject res = new JSONObject(response);
                                if (!res.get("status").equals(200)) {
                                    APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(DynamicCreateActivity.this, res);
                                } else if (res.has("error_message")) {
                                    AlertDialogCustom.showDialog(DynamicCreateActivity.this, getString(R.string.error), res.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                } else {
                                    ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), update ? R.string.record_update_success : R.string.create_success);
                                    finishAfterSave(res.has("id") ? res.getString("id") : record_id, String.valueOf(name_value_list.getOrDefault("name", "")), update);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                AlertDialogCustom.showDialog(DynamicCreateActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                            }
                        });
                    }
                });
    }

    /**
     * From a relate list the new record goes back to it through RECORD_CREATED/RECORD_ID/
     * RECORD_TEXT; an update returns to the detail screen below; anything else opens the saved
     * record.
     */
    private void finishAfterSave(String savedId, String recordName, boolean update) {
        myPreference.saveBooleanData("isSaved", true);
        if (isListCreate) {
            myPreference.saveBooleanData("RECORD_CREATED", true);
            myPreference.saveData("RECORD_ID", savedId);
            myPreference.saveData("RECORD_TEXT", recordName.isEmpty() || recordName.equals("null") ? "New Record" : recordName);
        } else if (!update) {
            Class<?> detail = CheckConfig.Companion.ifModuleConfigApplied(this, Module_name, "Contact_detail_enabled_modules") ? ContactDetailActivity.class
                    : ("Call".equals(Module_name) || "Message".equals(Module_name)) ? CallDetailActivity.class : DynamicDetailsActivity.class;
            Intent intent = new Intent(this, detail);
            intent.putExtra("record_id", savedId);
            intent.putExtra("module_name", Module_name);
            intent.putExtra("record_name", recordName);
            startActivity(intent);
        }
        setResult(Activity.RESULT_OK, new Intent().putExtra("record_id", savedId).putExtra("module_name", Module_name));
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AlertDialogCustom.dismissDialog(this);
    }
}
