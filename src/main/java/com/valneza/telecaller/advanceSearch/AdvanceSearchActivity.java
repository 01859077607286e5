package com.valneza.telecaller.advanceSearch;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.DynamicModuleSelectActivity;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ItemsSelectedListPOP;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.quotation.QuotationClassRoom;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.singleton.TagModuleConcept;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.DBEmailList;
import com.valneza.telecaller.sqlitedb.userList.UserViewModel;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects a "module_name" extra (read with toString, so it must be present whenever extras exist)
 * and an optional "context" extra that decides which static callback receives the finished search.
 * If no extras arrive at all, module_name stays null and the preference key becomes "Advance
 * Search Encode" followed by "null".
 */
public class AdvanceSearchActivity extends AppCompatActivity {
    /**
     * Held statically so a caller can register it before starting this activity; it outlives any
     * single instance and is replaced on every call to GetModuleListADSearchJSONEncode.
     * GetAdvanceSearchRawData calls it when the context string contains ".MainActivity".
     */
    private static AdvanceSearchActivity.ModuleListAdvanceSearchJSON moduleListAdvanceSearchJSON;

    /**
     * The records-list counterpart of the callback above; GetAdvanceSearchRawData uses it for
     * every context that does not contain ".MainActivity", including the "null" text produced when
     * no context extra was passed.
     */
    private static AdvanceSearchActivity.RecordsListAdvanceSearchJSON recordsListAdvanceSearchJSON;
    private MySharedPreference myPreference;
    private String ModuleLabel;
    private UserViewModel userViewModel;

    private DBDynamicForm dbDynamicForm;
    /**
     * Key and label are both "AND" or "OR"; the keys fill the central spinner and both group
     * spinners, and the chosen key becomes part of each group's tag and a key in the payload.
     */
    private final LinkedHashMap<String, String> Operators = new LinkedHashMap<>();
    /**
     * "All" or "My" feed the filter spinner; SelectedFilterType holds the chosen key, and "My"
     * adds an assigned_user_id rule for the logged-in user to the payload.
     */
    private final LinkedHashMap<String, String> FilterType = new LinkedHashMap<>();
    /**
     * The two rule-group containers, in the order CreateFilters adds them. SetADData pairs the
     * i-th saved group with the i-th entry, and GetAdvanceSearchRawData, ClearInnerFields and
     * launcherDataHandle walk this list to reach every card.
     */
    private final List<LinearLayout> AllLinearlayouts = new ArrayList<>();
    /**
     * Maps module plural label to module name, filled by GetModules and offered by the module
     * picker on each card.
     */
    private LinkedHashMap<String, String> ModulesMap = new LinkedHashMap<>();
    /**
     * module_name is the searched module and the key under which rules are stored; context is the
     * caller's context extra as text; AssignedUserID is the logged-in user id used by the "My"
     * filter and by the favourites join.
     */
    private String module_name, context, AssignedUserID = "";
    /**
     * count is the id of the most recently built card and is incremented before each new card, so
     * the first card gets 2. FilterCounts numbers the two groups as 1 and 2, and both values end
     * up in view ids and tags.
     */
    private int count = 1, FilterCounts = 1;
    private LinearLayout lvParent;
    /**
     * CenterFilter holds the central spinner's key and becomes the payload key for both groups;
     * SelectedFilterType holds "All" or "My" and is also preset from a saved search before the
     * spinner is built.
     */
    private String CenterFilter, SelectedFilterType;
    private CheckBox checkBoxFavourites;

    /**
     * Registers the module-list receiver for the encoded search; it has to be set before a search
     * is submitted from a context containing ".MainActivity".
     */
    public static void GetModuleListADSearchJSONEncode(AdvanceSearchActivity.ModuleListAdvanceSearchJSON moduleAdvanceSearchJSON) {
        moduleListAdvanceSearchJSON = moduleAdvanceSearchJSON;
    }

    /**
     * Registers the records-list receiver used for every other caller context.
     */
    public static void GetRecordsListADSearchJSONEncode(AdvanceSearchActivity.RecordsListAdvanceSearchJSON recordsAdvanceSearchJSON) {
        recordsListAdvanceSearchJSON = recordsAdvanceSearchJSON;
    }

    /**
     * Receives results from the record and module pickers started by the relate and flex-relate
     * inputs; each result goes to launcherDataHandle only when its code is RESULT_OK.
     */
    private ActivityResultLauncher<Intent> relatedFieldLauncher;

    /**
     * Writes a picked record back into the card whose id came back as "editText_ID". It scans
     * every card in both groups, and because every input in a card shares the card's id, a match
     * on the card id identifies the input to fill.
     */
    private void launcherDataHandle(Intent result) {
        if (result != null) {
            // 0 is the fallback; card ids start at 2, so a result without this extra matches no
            // card and changes nothing.
            int EdittextID = result.getIntExtra("editText_ID", 0);
            result.getStringExtra("record_id");
            String field_text = result.getStringExtra("field_text");
            String relate_module = result.getStringExtra("module_name");
            // Starts as an empty string, so a result without LIST_TYPE counts as single selection
            // and is written below.
            String SelectionType = "";
            if (result.hasExtra("LIST_TYPE")) {
                SelectionType = result.getStringExtra("LIST_TYPE");
            }
            for (int j = 0; j < AllLinearlayouts.size(); j++) {
                if (AllLinearlayouts.get(j) != null) {
                    LinearLayout linearLayout = AllLinearlayouts.get(j);
                    for (int k = 0; k < linearLayout.getChildCount(); k++) {
                        if (linearLayout.getChildAt(k) instanceof CardView) {
                            CardView cardView = ((CardView) linearLayout.getChildAt(k));
                            if (cardView.getId() == EdittextID) {
                                if (cardView.getChildAt(0) instanceof RelativeLayout) {

                                    RelativeLayout relMain = (RelativeLayout) cardView.getChildAt(0);
                                    if (relMain.getChildAt(0) instanceof LinearLayout) {

                                        LinearLayout lvFields = (LinearLayout) relMain.getChildAt(0);
                                        // Children 3 and 5 of the field column are the first value
                                        // container and the flex record container, the two places
                                        // a picker can be opened from.
                                        LinearLayout lvFieldValueStart = (LinearLayout) lvFields.getChildAt(3);
                                        LinearLayout lvFieldValueEnd = (LinearLayout) lvFields.getChildAt(5);
                                        // Every value container in the card carries the card id,
                                        // so this matches whichever container launched the picker.
                                        if (lvFieldValueStart.getId() == EdittextID || lvFieldValueEnd.getId() == EdittextID) {
                                            // Results whose LIST_TYPE is "multi-choice" leave the
                                            // fields unchanged here.
                                            if (SelectionType != null && !SelectionType.equals("multi-choice")) {
                                                EditText editTextStart = (EditText) lvFieldValueStart.getChildAt(0);

                                                // incase of flex-relate
                                                if (editTextStart.getTag(R.id.view_type).toString().equals("flex-relate")) {
                                                    // For a flex-relate field the first input holds the
                                                    // chosen module, so the picked record goes into the
                                                    // flex input, and the returned module name is kept
                                                    // on the first input's relate_module tag for
                                                    // GetAdvanceSearchRawData to send as
                                                    // parentModuleName.
                                                    EditText editTextEnd = (EditText) lvFieldValueEnd.getChildAt(0);
                                                    editTextEnd.setText(field_text);
                                                    editTextEnd.setTag(R.id.record_id, field_text);
                                                    editTextStart.setTag(R.id.relate_module, relate_module);

                                                } else {
                                                    // For other related fields the returned text serves
                                                    // as both the visible value and the record_id tag,
                                                    // and the default branch of GetAdvanceSearchRawData
                                                    // prefers the tag.
                                                    editTextStart.setText(field_text);
                                                    editTextStart.setTag(R.id.record_id, field_text);
                                                }

                                            }

                                        }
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
     * Sets up theme, toolbar and buttons, reads the module from the intent, then either rebuilds
     * the saved search for this module or builds an empty one, and finally registers the picker
     * launcher.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The theme is applied before setContentView so the views inflated from the layout pick it
        // up.
        setTheme(myPreference.getDataInt("Theme"));
        UniversalSingletons.Companion.languageSelection(this);
        setContentView(R.layout.advance_search);
        UniversalSingletons.Companion.intercomLauncherVisibility(false, this);
        CheckConfig.Companion.applyStatusBarColor(this);
        dbDynamicForm = DBDynamicForm.getInstance(this);

        // Insertion order fixes the spinner order, so "All" is the first entry in the filter
        // spinner.
        FilterType.put("All", "All Records");
        FilterType.put("My", "My Records");

        Operators.put("AND", "AND");
        Operators.put("OR", "OR");

        lvParent = findViewById(R.id.lvParent);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // setting actionbar
        this.setSupportActionBar(toolbar);

        // setting title
        toolbar.setTitle("Advance Search");

        // to change the text color of the title
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));

        // to have back button
        Drawable drawable = new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white).sizeDp(15);
        toolbar.setNavigationIcon(drawable);

        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        Button buttonSave = toolbar.findViewById(R.id.buttonSave);

        // Lower-casing gives the toolbar button the text "search"; it runs the same submission as
        // the Search link.
        buttonSave.setText("Search".toLowerCase());

        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        userViewModel.getInstance(getApplication());

        TextView txtClear = findViewById(R.id.txtClear);
        TextView txtSearch = findViewById(R.id.txtSearch);
        TextView txtSaveAndSearch = findViewById(R.id.txtSaveAndSearch);
        EditText edittxt_SaveSearchName = findViewById(R.id.edittxt_SaveSearchName);
        // Passing 0 clears every group and resets the card counter; it matches no card id, because
        // card ids start at 2.
        txtClear.setOnClickListener(view -> {
            ClearInnerFields(0);
        });

        // Both search buttons submit directly; GetAdvanceSearchRawData checks that at least one
        // rule exists and finishes the activity only on success.
        buttonSave.setOnClickListener(view -> {
            GetAdvanceSearchRawData();
        });

        txtSearch.setOnClickListener(view -> {
            GetAdvanceSearchRawData();
        });

        // A non-empty name is required before submitting; the name text only decides whether the
        // search runs.
        txtSaveAndSearch.setOnClickListener(view -> {
            if (edittxt_SaveSearchName.getText() != null) {
                if (!edittxt_SaveSearchName.getText().toString().isEmpty()) {
                    GetAdvanceSearchRawData();
                } else {
                    edittxt_SaveSearchName.setError("Name is Required.");
                    edittxt_SaveSearchName.requestFocus();
                    ToastMsgCustom.ShowWarningMsg(this, " Please add Name before saving.");
                }
            }
        });

        // module_name must be known before GetModules, ModuleLabel and the saved-search lookup
        // below, and the ModuleLabel read here is later set on every card's module field.
        if (getIntent().getExtras() != null) {
            module_name = getIntent().getExtras().get("module_name").toString();
            context = String.valueOf(getIntent().getExtras().get("context"));
            GetModules();

            // Looks up the plural label for the module; GetAdvanceSearchRawData maps the label
            // back to a module name with the reverse lookup.
            ModuleLabel = dbDynamicForm.getModuleName(module_name, "module_name", "module_plural");

            AssignedUserID = myPreference.getData("LOGIN_USER_ID");

        }
        // A search saved under this module's key is restored; otherwise an empty layout with one
        // blank card per group is built.
        if (myPreference.getData("Advance Search Encode" + module_name) != null && !myPreference.getData("Advance Search Encode" + module_name).isEmpty()) {
            // The stored value is Base64 of the UTF-8 JSON written by GetAdvanceSearchRawData, so
            // it is decoded back to text before parsing.
            byte[] valueDecoded = Base64.decode(myPreference.getData("Advance Search Encode" + module_name), Base64.DEFAULT);
            String decodedString = new String(valueDecoded, StandardCharsets.UTF_8);
            if (!decodedString.isEmpty()) {
                ParsingAdvanceSearchData(decodedString);
            }
        } else {

            // An empty JSONObject makes SetADData loop zero times, and empty operator strings
            // leave the spinners at their first entry.
            CreateFilters(false, "", "", "", new JSONObject());
        }

        // Registration stays in onCreate because the Activity Result API requires it before the
        // activity is started. The launcher is only used from click handlers, which cannot fire
        // before onCreate returns, so building the cards above first is fine.
        relatedFieldLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        launcherDataHandle(result.getData());
                    }
                });
    }

    /**
     * Restores a saved search. It reads the All/My choice from key "0", the favourite flag, and
     * the central operator key with each group's operator, then hands the central object to
     * CreateFilters so it can build the groups and replay the rules.
     */
    private void ParsingAdvanceSearchData(String jsonString) {
        // Called on the UI thread from onCreate, so runOnUiThread runs the block immediately
        // instead of posting it.
        runOnUiThread(() -> {
            HashMap<String, JSONObject> tempMap = new HashMap<>();
            List<String> keys = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONObject asData = jsonObject.getJSONObject("json");
                JSONObject DefaultFilter;
                // Key "0" holds the All/My filter written by GetAdvanceSearchRawData: an
                // assigned_user_id entry means "My", its absence means "All".
                if (asData.has("0")) {
                    DefaultFilter = asData.getJSONObject("0");
                } else {
                    DefaultFilter = new JSONObject();
                }
                JSONObject AssignedUserData;
                if (DefaultFilter.has("assigned_user_id")) {
                    AssignedUserData = DefaultFilter.getJSONObject("assigned_user_id");
                } else {
                    AssignedUserData = new JSONObject();
                }
                // Example: {"0":{"assigned_user_id":{...}}} selects "My";
                // {"0":{"fromAllRecord":true,"fieldName":""}} has no such key and selects "All".
                if (AssignedUserData.length() > 0) {
                    SelectedFilterType = "My";
                } else {
                    SelectedFilterType = "All";
                }

                // Written only when the favourites box was ticked, so a missing key means
                // unticked.
                boolean isFavourite = false;
                if (jsonObject.has("advanced_search_favourite")) {
                    isFavourite = jsonObject.getBoolean("advanced_search_favourite");
                }
                // Takes the first key other than "0", which is the central AND/OR key, and stops
                // there. If only "0" exists, tempMap stays empty and no filters are built.
                Iterator<String> keyItr = asData.keys();
                while (keyItr.hasNext()) {
                    String key = keyItr.next();
                    if (!key.equals("0")) {
                        tempMap.put(key, asData.getJSONObject(key));
                        break;
                    }
                }
                // keys collects the central operator first and then one operator per group key.
                // GetAdvanceSearchRawData writes one key per group, two here, which keys.get(1)
                // and keys.get(2) rely on.
                for (Map.Entry<String, JSONObject> entry : tempMap.entrySet()) {
                    keys.add(entry.getKey());
                    keyItr = entry.getValue().keys();
                    while (keyItr.hasNext()) {
                        String key = keyItr.next();
                        // Group tags take the form "<operator>F<group number>", so "ORF2" splits
                        // to "OR". A tag that was never retagged, such as "Filter1", splits to an
                        // empty first part, and CreateFilters then leaves that spinner unchanged.
                        String[] strArray = key.split("F");
                        keys.add(strArray[0]);
                    }
                    // Passes the central operator, the first and second group operators, and the
                    // central object whose values hold the saved rules.
                    CreateFilters(isFavourite, keys.get(0), keys.get(1), keys.get(2), entry.getValue());
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Replays saved rules into the cards. Each key of the central object is one group and goes to
     * AllLinearlayouts at the same position; each group holds a map of field key to an array of
     * rules under module_name.
     */
    private void SetADData(JSONObject JSONData) {
        Iterator<String> keyItr = JSONData.keys();
        int i = 0;
        while (keyItr.hasNext()) {
            String entry = keyItr.next();
            try {
                JSONObject innerData = JSONData.getJSONObject(entry);
                // i advances only at the end of a successful pass, so it stays aligned with the
                // order in which the keys are read.
                LinearLayout mainLayout = AllLinearlayouts.get(i);
                JSONObject innerForValues;
                // Rules are stored under the module this screen was opened for; a group saved
                // empty or for another module contributes no cards.
                if (innerData.has(module_name)) {
                    innerForValues = innerData.getJSONObject(module_name);
                } else {
                    innerForValues = new JSONObject();
                }

                if (innerForValues.length() > 0) {
                    Iterator<String> keyItr1 = innerForValues.keys();
                    // j counts rules across every field of the group, matching the total from
                    // GetKeysCount. Example: status with 2 rules and type with 1 gives j = 0, 1,
                    // 2, and new cards are appended after 0 and 1.
                    int j = 0;
                    while (keyItr1.hasNext()) {
                        String StringfirstEntered = keyItr1.next();
                        JSONArray jsonArray = innerForValues.getJSONArray(StringfirstEntered);
                        for (int m = 0; m < jsonArray.length(); m++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(m);
                            // Each rule object carries operatoryType, inputValue and, for
                            // flex-relate fields, parentModuleName, which the edit path reads
                            // back.
                            SetData(module_name, StringfirstEntered, mainLayout, j, innerForValues, jsonObject);
                            j++;
                        }
                    }
                }
                i++;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns the number of rules over all keys minus one, which is the index of the last rule.
     * Example: keys holding 2 and 1 rules give 2, and an empty object gives -1. SetData uses it to
     * decide whether another card is still needed.
     */
    private int GetKeysCount(JSONObject JSONData) {
        int count = 0;
        if (JSONData.length() > 0) {
            Iterator<String> keyItr = JSONData.keys();
            while (keyItr.hasNext()) {
                JSONArray rules = JSONData.optJSONArray(keyItr.next());
                // A key whose value is not a JSON array counts as one rule.
                count += rules == null ? 1 : rules.length();
            }
        }
        return count - 1;
    }

    /**
     * Writes one saved rule into the j-th card of a group. It sets the field name from the field
     * definition, then rebuilds the operator and value inputs. If more rules follow, it appends
     * an empty card so the next rule has a card to fill.
     */
    private void SetData(String Module, String Fieldkey, LinearLayout mainLayout, int j,
                         JSONObject innerData, JSONObject fieldArray) {
        // country, state and city have no stored definition, so a built-in map stands in for them;
        // every other key is looked up by its name for the module.
        HashMap<String, Object> fieldData;
        if (AddressFields(Fieldkey)) {
            fieldData = GetAddressFieldMap(Fieldkey);
        } else {
            fieldData = dbDynamicForm.getLayoutFieldDefForSpecificField(Module, Fieldkey, "name");
        }

        String display_label = "";
        if (fieldData.containsKey("display_label")) {
            display_label = String.valueOf(fieldData.get("display_label"));
        }

        // Card j must already exist: card 0 comes from the click CreateFilters performs, and every
        // later card is appended by the previous SetData call.
        if (mainLayout.getChildAt(j) instanceof CardView) {

            CardView cardView = (CardView) mainLayout.getChildAt(j);
            if (cardView.getChildAt(0) instanceof RelativeLayout) {

                RelativeLayout relMain = (RelativeLayout) cardView.getChildAt(0);
                if (relMain.getChildAt(0) instanceof LinearLayout) {

                    LinearLayout lvFields = (LinearLayout) relMain.getChildAt(0);
                    // Child 1 of the field column holds the field-name input; its record_id tag
                    // carries the field key, which GetAdvanceSearchRawData reads.
                    LinearLayout lvFieldValueStart = (LinearLayout) lvFields.getChildAt(1);
                    EditText editTextStart = (EditText) lvFieldValueStart.getChildAt(0);
                    editTextStart.setText(display_label);
                    editTextStart.setTag(R.id.record_id, Fieldkey);
                    // Passing the saved rule object, rather than an empty one, sends
                    // ValidateOperandsDomValues down the edit path so the saved operator and value
                    // are restored.
                    ValidateOperandsDomValues(Module, Fieldkey, mainLayout, editTextStart.getId(), fieldArray);
                }
            }
        }


        // The next card is added through a UI-thread post. Example: with 3 saved rules, cards are
        // added after rules 0 and 1 but not after rule 2.
        runOnUiThread(() -> {
            if (j < GetKeysCount(innerData)) {
                CreateAddField(mainLayout);
            }
        });

    }

    /**
     * Builds the filter block: favourites checkbox, All/My spinner, central operator spinner, and
     * two rule groups, each with an operator spinner and a first empty card. Saved selections are
     * applied where given, and the saved rules are replayed last.
     */
    private void CreateFilters(boolean isFavourite, String Center, String OpeartorStart, String OperatorEnd, JSONObject jsonObject) {

        // The block is added to lvParent before the activity-level findViewById calls below, which
        // only search views already attached to the window.
        View inflatedView = getLayoutInflater().inflate(R.layout.add_filters_view, lvParent, false);
        lvParent.addView(inflatedView);

        checkBoxFavourites = findViewById(R.id.checkBoxFavourites);
        // Tags name the control and its kind; GetFilterID appends FilterCounts, so at this point
        // the names end in 1.
        checkBoxFavourites.setTag(R.id.name, GetFilterID("Favourites"));
        checkBoxFavourites.setTag(R.id.view_type, "checkbox");
        checkBoxFavourites.setChecked(isFavourite);

        Spinner SpinnerFilter = findViewById(R.id.SpinnerFilter);
        SpinnerFilter.setTag(R.id.name, GetFilterID("FilterType"));
        SpinnerFilter.setTag(R.id.view_type, "select");

        // The spinner shows keys, so its items are "All" and "My"; the labels in FilterType are
        // not displayed.
        ArrayList<String> spinner_list = new ArrayList<>(FilterType.keySet());
        // Each adapter shows items at 14sp, centred, with 20 pixels of left padding, and every
        // item stays selectable.
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, spinner_list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // call superclass method

                View view = super.getView(position, convertView, parent);
                // set Spinner text size
                ((TextView) view).setTextSize(14);
                view.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                view.setPadding(20, 0, 0, 0);
                return view;
            }

            @Override
            public boolean isEnabled(int position) {

                return true;
            }
        };
        SpinnerFilter.setAdapter(typeAdapter);

        // QuotationClassRoom.setSpinnerValue is applied to the restored "All" or "My"; if there is
        // no saved value, the spinner keeps its first item.
        if (SelectedFilterType != null && !SelectedFilterType.isEmpty()) {
            QuotationClassRoom.setSpinnerValue(SpinnerFilter, SelectedFilterType);
        }

        // This listener is the only place that updates SelectedFilterType from the spinner after a
        // restore.
        SpinnerFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                SelectedFilterType = SpinnerFilter.getSelectedItem().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The central spinner's key becomes CenterFilter, the payload key under "json" that wraps
        // both groups.
        Spinner SpinnerOprCenter = inflatedView.findViewById(R.id.SpinnerOprCenter);
        SpinnerOprCenter.setTag(R.id.name, "Center");
        SpinnerOprCenter.setTag(R.id.view_type, "select");

        LinearLayout linear_main1 = inflatedView.findViewById(R.id.linear_main1);
        // The container starts tagged "Filter1" and gets id 1; the id links it to the add-rule
        // text below, and the tag is its key in the payload until an operator is picked.
        linear_main1.setTag(R.id.name, GetFilterID("Filter"));
        linear_main1.setId(FilterCounts);
        TextView txtAddRule1 = inflatedView.findViewById(R.id.txtAddRule1);
        // Added before the click below, because AddInnerFields finds the container through
        // AllLinearlayouts.
        AllLinearlayouts.add(linear_main1);
        txtAddRule1.setId(FilterCounts);
        txtAddRule1.setOnClickListener(view12 -> {
            AddInnerFields(view12.getId());
        });
        // Runs the add-rule handler immediately, so the group owns one empty card before any saved
        // rule is written into it.
        txtAddRule1.callOnClick();
        Spinner SpinnerOpr1 = inflatedView.findViewById(R.id.SpinnerOpr1);
        SpinnerOpr1.setTag(R.id.name, GetFilterID("Filter"));
        // Sharing id 1 with its container makes the retag below produce "<operator>F1".
        SpinnerOpr1.setId(FilterCounts);
        SpinnerOpr1.setTag(R.id.view_type, "select");

        // Moves to group 2, so the second container, add-rule text and spinner all get id 2 and
        // the filter tag names end in 2.
        FilterCounts++;
        LinearLayout linear_main2 = inflatedView.findViewById(R.id.linear_main2);
        linear_main2.setTag(R.id.name, GetFilterID("Filter"));
        linear_main2.setId(FilterCounts);
        TextView txtAddRule2 = inflatedView.findViewById(R.id.txtAddRule2);
        AllLinearlayouts.add(linear_main2);
        txtAddRule2.setId(FilterCounts);
        txtAddRule2.setOnClickListener(view1 -> {
            AddInnerFields(view1.getId());
        });
        // Gives the second group its first empty card, the same way as the first group.
        txtAddRule2.callOnClick();
        Spinner SpinnerOpr2 = inflatedView.findViewById(R.id.SpinnerOpr2);
        SpinnerOpr2.setTag(R.id.name, GetFilterID("Filter"));
        SpinnerOpr2.setId(FilterCounts);
        SpinnerOpr2.setTag(R.id.view_type, "select");


        // One key list serves three adapters; each adapter gets its own subclass instance with the
        // same styling.
        ArrayList<String> spinner_list_operator = new ArrayList<>(Operators.keySet());

        ArrayAdapter<String> operatorAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, spinner_list_operator) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // call superclass method

                View view = super.getView(position, convertView, parent);
                // set Spinner text size
                ((TextView) view).setTextSize(14);
                view.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                view.setPadding(20, 0, 0, 0);
                return view;
            }

            @Override
            public boolean isEnabled(int position) {

                return true;
            }
        };
        SpinnerOprCenter.setAdapter(operatorAdapter1);


        // An empty or null saved operator keeps the default first item, "AND".
        if (Center != null && !Center.equals("")) {
            QuotationClassRoom.setSpinnerValue(SpinnerOprCenter, Center);
        }
        // CenterFilter is only assigned here, from whatever the spinner currently shows.
        SpinnerOprCenter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                CenterFilter = SpinnerOprCenter.getSelectedItem().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ArrayAdapter<String> operatorAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, spinner_list_operator) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // call superclass method

                View view = super.getView(position, convertView, parent);
                // set Spinner text size
                ((TextView) view).setTextSize(14);
                view.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                view.setPadding(20, 0, 0, 0);
                return view;
            }

            @Override
            public boolean isEnabled(int position) {

                return true;
            }
        };
        SpinnerOpr1.setAdapter(operatorAdapter);

        // The restored group operator is applied before the listener is attached; the listener
        // retags the container from the spinner's current item.
        if (OpeartorStart != null && !OpeartorStart.equals("")) {
            QuotationClassRoom.setSpinnerValue(SpinnerOpr1, OpeartorStart);
        }
        SpinnerOpr1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String FilterString = SpinnerOpr1.getSelectedItem().toString();
                // Example: choosing "OR" in the first group tags its container "ORF1";
                // GetAdvanceSearchRawData uses that tag as the group key and
                // ParsingAdvanceSearchData splits it on "F" to get "OR" back.
                linear_main1.setTag(R.id.name, FilterString + "F" + SpinnerOpr1.getId());

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ArrayAdapter<String> operatorAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, spinner_list_operator) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // call superclass method

                View view = super.getView(position, convertView, parent);
                // set Spinner text size
                ((TextView) view).setTextSize(14);
                view.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                view.setPadding(20, 0, 0, 0);
                return view;
            }

            @Override
            public boolean isEnabled(int position) {

                return true;
            }
        };
        SpinnerOpr2.setAdapter(operatorAdapter2);

        if (OperatorEnd != null && !OperatorEnd.equals("")) {
            QuotationClassRoom.setSpinnerValue(SpinnerOpr2, OperatorEnd);
        }

        SpinnerOpr2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String FilterString = SpinnerOpr2.getSelectedItem().toString();
                linear_main2.setTag(R.id.name, FilterString + "F" + SpinnerOpr2.getId());

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Runs last, once both groups and their first cards exist, so SetADData can find the
        // containers in AllLinearlayouts.
        SetADData(jsonObject);


    }

    /**
     * Inflates one rule card into the given group. The card and each input inside it get the same
     * new id from count; the module is fixed to this screen's module; clicks on field, operator
     * and delete wire the card into the validation methods.
     */
    private void CreateAddField(LinearLayout mainLayout) {
        // Incremented first, so ids run 2, 3, 4 and so on; GetFieldID reads the new value, so the
        // card's name tag is for example "card_2".
        count++;
        View inflatedView1;
        inflatedView1 = getLayoutInflater().inflate(R.layout.dynamic_field_create, mainLayout, false);

        CardView cardView = inflatedView1.findViewById(R.id.cardViewMain);
        // Cards are looked up by this id in ValidateBelowFields, ValidateBelowFieldsOnEdit,
        // ClearInnerFields and launcherDataHandle.
        cardView.setId(count);
        cardView.setTag(R.id.name, GetFieldID("card"));

        View view = inflatedView1.findViewById(R.id.view);
        RelativeLayout rel = inflatedView1.findViewById(R.id.rel);
        if (rel.getChildAt(0) instanceof LinearLayout) {
            LinearLayout lvFields = (LinearLayout) rel.getChildAt(0);
            // Sizes the thin side line to the field column after the first layout pass.
            SetViewHeight(lvFields, view);
        }

        // The module input is a picker, not a text field: TYPE_NULL keeps the keyboard closed, and
        // its value lives in the record_id tag.
        EditText editTextModules = inflatedView1.findViewById(R.id.editFieldModule);
        editTextModules.setTag(R.id.name, GetFieldID("module_name"));
        editTextModules.setTag(R.id.dom_name, "module_list");
        editTextModules.setId(count);
        editTextModules.setTag(R.id.display_label, " Module");
        editTextModules.setInputType(InputType.TYPE_NULL);
        editTextModules.setTag(R.id.view_type, "select");

        // The dom_name tag holds the module whose fields the field picker lists; it is set to
        // module_name again further down.
        EditText editTextFields = inflatedView1.findViewById(R.id.editFieldName);
        editTextFields.setTag(R.id.name, GetFieldID("field_name"));
        editTextFields.setTag(R.id.dom_name, module_name);
        editTextFields.setId(count);
        editTextFields.setTag(R.id.display_label, " Field Name");
        editTextFields.setInputType(InputType.TYPE_NULL);
        editTextFields.setTag(R.id.view_type, "select");

        // The operator container and its input share the card id, which ValidateBelowFields checks
        // before it touches them.
        LinearLayout lvRelations = inflatedView1.findViewById(R.id.lv_Relations);
        lvRelations.setId(count);
        EditText editTextRelations = inflatedView1.findViewById(R.id.editFieldRelation);
        editTextRelations.setTag(R.id.name, GetFieldID("operatoryType"));
        editTextRelations.setId(count);
        editTextRelations.setTag(R.id.display_label, " Relation");
        editTextRelations.setInputType(InputType.TYPE_NULL);
        editTextRelations.setTag(R.id.view_type, "select");

        // The first value container and its input share the card id; ValidateBelowFields checks
        // this container's id as well.
        LinearLayout lvFieldValueStart = inflatedView1.findViewById(R.id.lv_FieldValue);
        lvFieldValueStart.setId(count);
        EditText editTextValueStart = inflatedView1.findViewById(R.id.editFieldValue);
        // An empty record_id tag makes GetAdvanceSearchRawData fall back to the typed text for
        // ordinary fields.
        editTextValueStart.setTag(R.id.record_id, "");
        editTextValueStart.setId(count);
        editTextValueStart.setTag(R.id.view_type, "text");


        // Resizes the side line as the value grows, since the column's height changes when the
        // text wraps.
        editTextValueStart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // resize the side line when the focused value wraps onto more lines
                if (AdvanceSearchActivity.this.getCurrentFocus() == editTextValueStart) {
                    if (editTextValueStart.getLineCount() > 1) {
                        if (rel.getChildAt(0) instanceof LinearLayout) {
                            LinearLayout lvFields = (LinearLayout) rel.getChildAt(0);
                            SetViewHeight(lvFields, view);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The second input is used only for range operators on number, currency, decimal, date,
        // time and datetime fields.
        LinearLayout lvFieldValueEnd = inflatedView1.findViewById(R.id.lv_FieldValueEnd);
        lvFieldValueEnd.setId(count);
        EditText editTextValueEnd = inflatedView1.findViewById(R.id.editFieldValueEnd);
        editTextValueEnd.setTag(R.id.record_id, "");
        editTextValueEnd.setId(count);
        editTextValueEnd.setTag(R.id.view_type, "text");

        // The flex container holds the record chosen for a flex-relate field, once the parent
        // module has been picked in the first input.
        LinearLayout lvFieldValueflex = inflatedView1.findViewById(R.id.lv_FieldValueFlex);
        lvFieldValueflex.setId(count);
        EditText editTextValueflex = inflatedView1.findViewById(R.id.editFieldValueFlex);
        editTextValueflex.setTag(R.id.record_id, "");
        editTextValueflex.setId(count);
        editTextValueflex.setTag(R.id.view_type, "text");


        // Opens a module picker and points the field picker at the chosen module; the module input
        // is disabled below, and a disabled view does not deliver clicks.
        editTextModules.setOnClickListener(v -> {
            String SelectionType = "single-choice";
            ItemsSelectedListPOP(SelectionType, editTextModules.getTag(R.id.display_label).toString(),
                    AdvanceSearchClassRoom.Companion.getListFromMap(ModulesMap),
                    new ArrayList<>(), selectedList -> {
                        if (selectedList.size() > 0) {
                            String moduleName = selectedList.get(0);

                            editTextModules.setText(Utils.GetValueBasedOnDomKey(moduleName, ModulesMap));
                            editTextModules.setTag(R.id.record_id, moduleName);
                            editTextFields.setTag(R.id.dom_name, moduleName);

                        }
                    });
        });

        // Every card searches the screen's own module: the label is shown, the module name sits in
        // record_id, and the field picker uses it as dom_name.
        editTextModules.setText(ModuleLabel);
        editTextModules.setEnabled(false);
        editTextModules.setTag(R.id.record_id, module_name);
        editTextFields.setTag(R.id.dom_name, module_name);

        // Needs ModuleLabel to be non-null, which holds when the intent carried extras; puts the
        // cursor after the label.
        editTextModules.setSelection(ModuleLabel.length());


        // Lists the module's searchable fields; picking one stores its key in record_id and sets
        // up the operator and value inputs for that field.
        editTextFields.setOnClickListener(v -> {
            if (editTextModules.getText() != null && !editTextModules.getText().toString().isEmpty()) {
                String moduleName = editTextFields.getTag(R.id.dom_name).toString();
                if (!moduleName.isEmpty()) {
                    // Keys are field names and values are display labels; address is split into
                    // country, state and city by GetModuleFields.
                    LinkedHashMap<String, String> spinner_list = GetModuleFields(moduleName);
                    String SelectionType = "single-choice";
                    ItemsSelectedListPOP(SelectionType, editTextFields.getTag(R.id.display_label).toString(),
                            AdvanceSearchClassRoom.Companion.getListFromMap(spinner_list),
                            new ArrayList<>(), selectedList -> {
                                if (!selectedList.isEmpty()) {
                                    String name = selectedList.get(0);
                                    String name_string = Utils.GetValueBasedOnDomKey(name, spinner_list);
                                    editTextFields.setText(name_string);

                                    editTextFields.setTag(R.id.record_id, name);
                                    // An empty JSONObject selects the fresh path, so the first
                                    // operator is applied and the value inputs start empty.
                                    ValidateOperandsDomValues(moduleName, name, mainLayout, editTextFields.getId(), new JSONObject());

                                }
                            });
                }
            }
        });


        // The tag holds the card id, so a click removes exactly this card through
        // ClearInnerFields.
        IconicsTextView dlt_button = inflatedView1.findViewById(R.id.dlt_button);
        dlt_button.setTag(R.id.name, count);
        dlt_button.setOnClickListener(v -> {
            ClearInnerFields((Integer) v.getTag(R.id.name));
        });


        // Added last, so the group's child order is the order in which cards were created, which
        // SetData's index j depends on.
        mainLayout.addView(inflatedView1);

    }

    /**
     * Works out which operators a field supports and prepares the card. User relations are treated
     * as "relate" and Team relations as "team_relate" before the lookup. A non-empty rule object
     * restores saved values; an empty one applies defaults.
     */
    private void ValidateOperandsDomValues(String Module, String SelectedFieldBackEndKey,
                                           LinearLayout mainLayout, int FieldNameID,
                                           JSONObject jsonObject) {
        if (!SelectedFieldBackEndKey.isEmpty()) {
            HashMap<String, Object> fieldData;
            // An empty or unknown definition leaves the card untouched, because of the check
            // below.
            if (AddressFields(SelectedFieldBackEndKey)) {
                fieldData = GetAddressFieldMap(SelectedFieldBackEndKey);
            } else {
                fieldData = dbDynamicForm.getLayoutFieldDefForSpecificField(Module, SelectedFieldBackEndKey, "name");
            }
            if (fieldData != null && !fieldData.isEmpty()) {
                String type = "";
                if (fieldData.containsKey("type")) {
                    type = String.valueOf(fieldData.get("type"));
                }
                String relation = "";
                if (fieldData.containsKey("module")) {
                    relation = String.valueOf(fieldData.get("module"));
                }
                if (relation.equals("User") || relation.equals("Team")) {
                    if (relation.equals("Team")) {
                        type = "team_relate";
                    } else {
                        type = "relate";
                    }
                }
                // Operator keys map to labels; the exact set comes from AdvanceSearchClassRoom for
                // the type and related module.
                LinkedHashMap<String, String> returningOpr = AdvanceSearchClassRoom.Companion.getOperandsFromViewType(type, relation);

                if (jsonObject.length() > 0) {
                    ValidateBelowFieldsOnEdit(SelectedFieldBackEndKey, mainLayout, FieldNameID, returningOpr, jsonObject);

                } else {
                    // 0 is View.VISIBLE, so the fresh path shows the operator and value inputs.
                    ValidateBelowFields(SelectedFieldBackEndKey, mainLayout, FieldNameID, returningOpr, 0);
                }
            }
        }
    }

    /**
     * Restores one saved rule into the card with the given id: it shows the operator input, finds
     * the saved operator among those allowed, writes its label and key, and sets up the value
     * inputs with the saved value and parent module.
     */
    private void ValidateBelowFieldsOnEdit(String SelectedFieldBackEndKey, LinearLayout mainLayout,
                                           int FieldNameID,
                                           LinkedHashMap<String, String> returningOpr,
                                           JSONObject jsonObject) {
        for (int j = 0; j < mainLayout.getChildCount(); j++) {
            if (mainLayout.getChildAt(j) instanceof CardView) {
                CardView cardView1 = (CardView) mainLayout.getChildAt(j);
                // The card id equals the id of the field input that triggered this call, since
                // CreateAddField gives every part of a card the same id.
                if (cardView1.getId() == FieldNameID) {
                    if (cardView1.getChildAt(0) instanceof RelativeLayout) {

                        RelativeLayout relMain = (RelativeLayout) cardView1.getChildAt(0);
                        if (relMain.getChildAt(0) instanceof LinearLayout) {

                            LinearLayout lvFields = (LinearLayout) relMain.getChildAt(0);
                            // Field column order is fixed: 0 module, 1 field, 2 operator, 3 first
                            // value, 4 second value, 5 flex record.
                            LinearLayout lvOperator = (LinearLayout) lvFields.getChildAt(2);
                            LinearLayout lvFieldValueStart = (LinearLayout) lvFields.getChildAt(3);
                            LinearLayout lvFieldValueEnd = (LinearLayout) lvFields.getChildAt(4);
                            LinearLayout lv_FieldValueflex = (LinearLayout) lvFields.getChildAt(5);

                            EditText editTextRelation = (EditText) lvOperator.getChildAt(0);
                            lvOperator.setVisibility(VISIBLE);
                            VisibilityOfInputs(relMain, VISIBLE);

                            ArrayList<LinkedHashMap<String, String>> spinner_list = AdvanceSearchClassRoom.Companion.getListFromMap(returningOpr);
                            if (!spinner_list.isEmpty()) {

                                // Only the entry whose key equals the saved operatoryType is
                                // applied, and its loop breaks after that. If the saved operator
                                // is not in the allowed set, the operator input keeps no text and
                                // no record_id tag.
                                for (LinkedHashMap<String, String> map : spinner_list) {
                                    for (Map.Entry<String, String> entry : map.entrySet()) {
                                        try {
                                            String SelectedOperator = "";
                                            if (jsonObject.has("operatoryType")) {
                                                SelectedOperator = jsonObject.getString("operatoryType");
                                            }
                                            String InputValue = "";
                                            if (jsonObject.has("inputValue")) {
                                                InputValue = jsonObject.getString("inputValue");
                                            }
                                            String relate_module = "";
                                            if (jsonObject.has("parentModuleName")) {
                                                relate_module = jsonObject.getString("parentModuleName");
                                            }
                                            if (entry.getKey().equals(SelectedOperator)) {
                                                editTextRelation.setText(entry.getValue());
                                                editTextRelation.setTag(R.id.record_id, entry.getKey());
                                                ValidateInputTakenFields(SelectedFieldBackEndKey, entry.getKey(), relMain,
                                                        lvFieldValueStart, lvFieldValueEnd, lv_FieldValueflex, editTextRelation,
                                                        InputValue, relate_module);
                                                break;

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }

                                // The listener is built from the same views and lists, so a later
                                // change of operator rebuilds the value inputs for this card.
                                editTextRelation.setOnClickListener(new RelationFieldClickListener(this, editTextRelation, spinner_list, returningOpr, SelectedFieldBackEndKey, relMain, lvFieldValueStart, lvFieldValueEnd, lv_FieldValueflex));

                            }
                            // The side line is resized after the inputs have been shown or hidden.
                            SetViewHeight(lvFields, relMain.getChildAt(1));
                        }
                    }
                    // Card ids are unique within a group, so the search stops at the first match.
                    break;
                }
            }
        }
    }

    /**
     * Fresh setup for a card whose field was just picked. It finds the group by id, then the card,
     * checks that the operator and first value containers carry the same id, sets their
     * visibility, and when visible applies a default operator and a click handler for changing it.
     */
    private void ValidateBelowFields(String SelectedFieldBackEndKey, LinearLayout mainLayout, int FieldNameID,
                                     LinkedHashMap<String, String> returningOpr, int visible) {
        for (int i = 0; i < AllLinearlayouts.size(); i++) {
            if (AllLinearlayouts.get(i) != null) {

                LinearLayout linearLayout1 = AllLinearlayouts.get(i);
                // Group ids are 1 and 2; the caller's container is compared by id, not by
                // reference.
                if (linearLayout1.getId() == mainLayout.getId()) {
                    for (int j = 0; j < linearLayout1.getChildCount(); j++) {

                        if (linearLayout1.getChildAt(j) instanceof CardView) {
                            CardView cardView1 = (CardView) linearLayout1.getChildAt(j);
                            if (cardView1.getId() == FieldNameID) {
                                if (cardView1.getChildAt(0) instanceof RelativeLayout) {

                                    RelativeLayout relMain = (RelativeLayout) cardView1.getChildAt(0);
                                    if (relMain.getChildAt(0) instanceof LinearLayout) {

                                        LinearLayout lvFields = (LinearLayout) relMain.getChildAt(0);
                                        LinearLayout lvOperator = (LinearLayout) lvFields.getChildAt(2);
                                        LinearLayout lvFieldValueStart = (LinearLayout) lvFields.getChildAt(3);
                                        LinearLayout lvFieldValueEnd = (LinearLayout) lvFields.getChildAt(4);
                                        LinearLayout lv_FieldValueflex = (LinearLayout) lvFields.getChildAt(5);
                                        // Both containers carry the card id only if they belong to
                                        // a card built by CreateAddField.
                                        if (lvOperator.getId() == FieldNameID) {
                                            if (lvFieldValueStart.getId() == FieldNameID) {
                                                EditText editTextRelation = (EditText) lvOperator.getChildAt(0);
                                                lvOperator.setVisibility(visible);
                                                VisibilityOfInputs(relMain, visible);
                                                if (visible == VISIBLE) {
                                                    ArrayList<LinkedHashMap<String, String>> spinner_list = AdvanceSearchClassRoom.Companion.getListFromMap(returningOpr);
                                                    if (!spinner_list.isEmpty()) {
                                                        // Each entry of the first map in the list is written
                                                        // to the operator input and input setup runs for it;
                                                        // whichever entry is applied last stays on screen.
                                                        for (Map.Entry<String, String> entry : spinner_list.get(0).entrySet()) {
                                                            editTextRelation.setText(entry.getValue());
                                                            editTextRelation.setTag(R.id.record_id, entry.getKey());

                                                            ValidateInputTakenFields(SelectedFieldBackEndKey, entry.getKey(), relMain,
                                                                    lvFieldValueStart, lvFieldValueEnd, lv_FieldValueflex, editTextRelation, "", "");

                                                        }
                                                    }
                                                    // Changing the operator later rebuilds the value
                                                    // inputs with no saved value, so anything typed
                                                    // before is cleared.
                                                    editTextRelation.setOnClickListener(v -> {
                                                        String SelectionType = "single-choice";

                                                        ItemsSelectedListPOP(SelectionType, editTextRelation.getTag(R.id.display_label).toString(),
                                                                spinner_list,
                                                                new ArrayList<>(), selectedList -> {
                                                                    if (!selectedList.isEmpty()) {
                                                                        String name = selectedList.get(0);
                                                                        String name_string = Utils.GetValueBasedOnDomKey(name, returningOpr);
                                                                        editTextRelation.setText(name_string);

                                                                        editTextRelation.setTag(R.id.record_id, name);
                                                                        ValidateInputTakenFields(SelectedFieldBackEndKey, name, relMain,
                                                                                lvFieldValueStart, lvFieldValueEnd, lv_FieldValueflex, editTextRelation,
                                                                                "", "");

                                                                    }
                                                                });
                                                    });
                                                }

                                            }


                                        }

                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the single-choice operator picker for a card; the chosen key goes into the record_id
     * tag, its label becomes the text, and the value inputs are rebuilt for the new operator with
     * no saved value.
     */
    void onRelationFieldClick(EditText editTextRelation, ArrayList<LinkedHashMap<String, String>> spinner_list, LinkedHashMap<String, String> returningOpr, String SelectedFieldBackEndKey, RelativeLayout relMain, LinearLayout lvFieldValueStart, LinearLayout lvFieldValueEnd, LinearLayout lv_FieldValueflex, View v) {
                                    String SelectionType = "single-choice";
                                    ItemsSelectedListPOP(SelectionType, editTextRelation.getTag(R.id.display_label).toString(),
                                            spinner_list,
                                            new ArrayList<>(), selectedList -> {
                                                if (selectedList.size() > 0) {

                                                    String name = selectedList.get(0);
                                                    String name_string = Utils.GetValueBasedOnDomKey(name, returningOpr);
                                                    editTextRelation.setText(name_string);

                                                    editTextRelation.setTag(R.id.record_id, name);
                                                    ValidateInputTakenFields(SelectedFieldBackEndKey, name, relMain,
                                                            lvFieldValueStart, lvFieldValueEnd, lv_FieldValueflex, editTextRelation, "", "");

                                                }
                                            });
                                }

    /**
     * Prepares the value inputs for a field and operator. It resets the card, builds the option
     * list the field type needs, tags the inputs with field key, related module and view type,
     * shows or hides them by operator, then configures the first input (and the second, for
     * ranges) by type, putting back any saved value.
     */
    private void ValidateInputTakenFields(String SelectedFieldBackEndKey, String SelectedOperator,
                                          RelativeLayout relMain,
                                          LinearLayout lvFieldValueStart,
                                          LinearLayout lvFieldValueEnd,
                                          LinearLayout lv_FieldValueflex,
                                          EditText editTextRelation,
                                          String InputValueFromEdit, String FlexParentModuleName) {
        // Resets come first: the first input is shown and emptied, along with any chip group left
        // from an earlier operator, and the second input and the flex container are hidden and
        // emptied.
        VisibilityOfFirstEditText(relMain, VISIBLE);
        VisibilityOfSecondEditText(relMain, GONE);
        EditText editValueStart = (EditText) lvFieldValueStart.getChildAt(0);
        EditText editValueEnd = (EditText) lvFieldValueEnd.getChildAt(0);
        EditText editValueFlex = (EditText) lv_FieldValueflex.getChildAt(0);

        // Drops the drop-down arrow a previous select setup may have added.
        editValueStart.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        editValueEnd.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        HashMap<String, Object> fieldData;

        if (AddressFields(SelectedFieldBackEndKey)) {
            fieldData = GetAddressFieldMap(SelectedFieldBackEndKey);
        } else {

            // The definition comes from module_name, the screen's module, since every card is
            // fixed to that module.
            fieldData = dbDynamicForm.getLayoutFieldDefForSpecificField(module_name, SelectedFieldBackEndKey, "name");
        }


        String display_label = "";
        if (fieldData.containsKey("display_label")) {
            display_label = String.valueOf(fieldData.get("display_label"));
        }
        String type = "";
        if (fieldData.containsKey("type")) {
            type = String.valueOf(fieldData.get("type"));
        }
        String options = "";
        if (fieldData.containsKey("options")) {
            options = String.valueOf(fieldData.get("options"));
        }
        String function = "";
        if (fieldData.containsKey("function")) {
            function = String.valueOf(fieldData.get("function"));
        }
        String relation = "";
        if (fieldData.containsKey("module")) {
            relation = String.valueOf(fieldData.get("module"));
        }

        LinkedHashMap<String, String> spinner_list = new LinkedHashMap<>();

        // spinner_list maps option keys to labels and is only consumed by the selection views
        // below; plain text, number and date fields leave it empty.
        switch (type) {
            case "flex-relate":
                editTextRelation.setTag(R.id.dom_name, type);
                // Lists the modules a flex-relate field may point to, keyed by module name with
                // the singular label as value.
                spinner_list = GetFlexModules(options);
                break;
            // Email fields are searched by verification status, so the options are fixed status
            // keys instead of addresses.
            case "multi-email":
                editTextRelation.setTag(R.id.dom_name, "email");
                spinner_list = new LinkedHashMap<>();
                spinner_list.put("valid", "Valid");
                spinner_list.put("invalid", "Invalid");
                spinner_list.put("unknown", "Unknown");
                spinner_list.put("notverified", "Not Verified");
                spinner_list.put("forcevalid", "Force Valid");
                break;
            // Checkbox fields compare against "1" for Yes and "0" for No.
            case "checkbox":
                editTextRelation.setTag(R.id.dom_name, type);
                spinner_list = new LinkedHashMap<>();
                spinner_list.put("1", "Yes");
                spinner_list.put("0", "No");
                break;
            default:
                // Fields that are neither select-like nor related to User or Team keep their own
                // type as view type; a "relate" field to any other module stays "relate" and later
                // gets record pickers.
                if (!type.equals("select") && !type.equals("multi-select")
                        && !relation.equals("User") && !relation.equals("Team")) {
                    editTextRelation.setTag(R.id.dom_name, type);
                    editValueStart.setPadding(8, 15, 8, 15);
                } else if (relation.equals("Team")) {
                    editTextRelation.setTag(R.id.dom_name, "team_relate");
                    List<Map<String, String>> getTeams = dbDynamicForm.getTeams();
                    for (int i = 0; i < getTeams.size(); i++) {
                        spinner_list.put(getTeams.get(i).get("id"), getTeams.get(i).get("name"));
                    }
                    type = "select";
                } else if (relation.equals("User")) {
                    editTextRelation.setTag(R.id.dom_name, "relate");
                    LinkedHashMap<String, String> finalSpinner_list = spinner_list;
                    // Users arrive through LiveData, so the map handed to the selection view is
                    // cleared and refilled whenever the user list emits. The observer is bound to
                    // this activity, and each call adds another one.
                    userViewModel.getAllUser().observe(this, users -> {
                        if (finalSpinner_list != null) {
                            finalSpinner_list.clear();
                        }
                        for (int pos = 0; pos < users.size(); pos++) {
                            finalSpinner_list.put(users.get(pos).getUser_id(), users.get(pos).getUser_first_name() + " " + users.get(pos).getUser_last_name());
                        }
                    });
                    // Users become a select as well, and CreateSelectionView sees relation "User"
                    // through the relate_module tag and stores names instead of ids.
                    type = "select";
                } else {
                    // Select and multi-select options come from AdvanceSearchClassRoom using the
                    // field's options list and function.
                    editTextRelation.setTag(R.id.dom_name, options);
                    spinner_list = AdvanceSearchClassRoom.Companion.getSpinnerData(this, options, function);
                }
                break;
        }
        // These tags must be set before the operator handling below: CreateSelectionView reads
        // relate_module, and GetAdvanceSearchRawData reads name and view_type to decide how each
        // value is sent.
        editValueStart.setTag(R.id.relate_module, relation);
        editValueEnd.setTag(R.id.relate_module, relation);
        editValueFlex.setTag(R.id.relate_module, relation);

        editValueStart.setTag(R.id.name, SelectedFieldBackEndKey);
        editValueEnd.setTag(R.id.name, SelectedFieldBackEndKey);
        editValueFlex.setTag(R.id.name, SelectedFieldBackEndKey);

        editValueStart.setTag(R.id.view_type, type);
        editValueEnd.setTag(R.id.view_type, type);
        editValueFlex.setTag(R.id.view_type, type);

        // Operators decide how many inputs show; types then decide how those inputs behave.
        if (SelectedOperator != null) {
            switch (SelectedOperator) {
                // Range operators show a second input only for types that have an order; other
                // types keep one input.
                case "BETWEEN":
                case "NOT BETWEEN":
                    VisibilityOfInputs(relMain, VISIBLE);
                    switch (type) {
                        case "number":
                        case "currency":
                        case "decimal":
                        case "date":
                        case "time":
                        case "datetime":
                            VisibilityOfSecondEditText(relMain, VISIBLE);
                            break;
                        default:
                            VisibilityOfSecondEditText(relMain, GONE);
                            break;
                    }
                    break;
                // Operators that need no value, such as empty checks and relative date ranges,
                // hide the first input. Hiding also clears it, so the payload sends an empty
                // inputValue.
                case "=''":
                case "BEFORE TODAY":
                case "TODAY":
                case "AFTER TODAY":
                case "YESTERDAY":
                case "TOMORROW":
                case "LAST 7 DAYS":
                case "NEXT 7 DAYS":
                case "BEFORE 7 DAYS":
                case "AFTER 7 DAYS":
                case "LAST 30 DAYS":
                case "NEXT 30 DAYS":
                case "LAST MONTH":
                case "THIS MONTH":
                case "NEXT MONTH":
                case "LAST YEAR":
                case "THIS YEAR":
                case "NEXT YEAR":
                case "!=''":
                    VisibilityOfInputs(relMain, GONE);
                    break;
                // Showing the input also clears it; the saved value is put back afterwards by the
                // type handling below.
                default:
                    VisibilityOfInputs(relMain, VISIBLE);
                    break;
            }

            // view_type decides which input method and picker the first input gets.
            switch (type) {
                case "flex-relate":
                    editValueStart.setHint("Select " + display_label);
                    // IN and NOT IN pick several parent modules; contains types free text for the
                    // record; = and != pick a record; other operators fall back to plain text.
                    switch (SelectedOperator) {
                        case "IN":
                        case "NOT IN":
                            CreateSelectionView("multi-choice", relMain,
                                    display_label, spinner_list, InputValueFromEdit);
                            break;
                        case "contains":
                            CreateFlexRecordSelectionView(editValueStart, relMain, display_label,
                                    spinner_list, InputValueFromEdit, FlexParentModuleName, SelectedOperator);
                            break;
                        case "=":
                        case "!=":
                            CreateFlexRecordSelectionView(editValueStart, relMain, display_label,
                                    spinner_list, InputValueFromEdit, FlexParentModuleName, "");
                            break;
                        default:
                            editValueStart.setOnClickListener(null);
                            editValueStart.setClickable(false);
                            editValueStart.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                            editValueStart.setHint("Enter Text");
                            editValueStart.requestFocus();
                            editValueStart.setFocusableInTouchMode(true);
                            if (InputValueFromEdit != null && !InputValueFromEdit.isEmpty()) {
                                editValueStart.setText(InputValueFromEdit);
                            }
                            break;
                    }
                    break;
                // Only IN uses the status list; any other operator types an address.
                case "multi-email":
                    if ("IN".equals(SelectedOperator)) {
                        editValueStart.setHint("Select " + display_label);
                        CreateSelectionView("multi-choice", relMain,
                                display_label, spinner_list, InputValueFromEdit);
                    } else {
                        editValueStart.setClickable(false);
                        editValueStart.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                        editValueStart.requestFocus();
                        editValueStart.setHint("Enter " + display_label);
                        editValueStart.setFocusableInTouchMode(true);
                        if (InputValueFromEdit != null && !InputValueFromEdit.isEmpty()) {
                            editValueStart.setText(InputValueFromEdit);
                            editValueStart.setSelection(InputValueFromEdit.length());
                        }
                    }
                    break;
                // Phone-like fields use a signed phone keypad.
                case "multi-phone":
                case "phone":
                case "whatsapp-number":
                    editValueStart.setOnClickListener(null);
                    editValueStart.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    editValueStart.requestFocus();
                    editValueStart.setHint("Enter " + display_label);
                    editValueStart.setFocusableInTouchMode(true);
                    if (InputValueFromEdit != null && !InputValueFromEdit.isEmpty()) {
                        editValueStart.setText(InputValueFromEdit);
                        editValueStart.setSelection(InputValueFromEdit.length());
                    }
                    break;
                // IN and NOT IN build a chip list of several tags, = and != a single tag picker;
                // other operators take typed text.
                case "multi-tag":
                    switch (SelectedOperator) {
                        case "IN":
                        case "NOT IN":
                            CreateAddTag("multi-choice", relMain, display_label,
                                    new ArrayList<>(), InputValueFromEdit);
                            break;
                        case "=":
                        case "!=":
                            CreateAddTag("single-choice", relMain, display_label,
                                    new ArrayList<>(), InputValueFromEdit);
                            break;
                        default:
                            editValueStart.setFocusable(true);
                            editValueStart.setFocusableInTouchMode(true);
                            editValueStart.setOnClickListener(null);
                            editValueStart.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                            editValueStart.requestFocus();
                            editValueStart.setHint("Enter " + display_label);
                            if (InputValueFromEdit != null && !InputValueFromEdit.isEmpty()) {
                                editValueStart.setText(InputValueFromEdit);
                            }

                            break;
                    }
                    break;
                // Both inputs get the numeric keypad, because a range operator may show the second
                // one.
                case "number":
                case "currency":
                case "decimal":
                    editValueStart.setOnClickListener(null);
                    editValueStart.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    editValueStart.requestFocus();
                    editValueStart.setFocusableInTouchMode(true);
                    editValueStart.setHint("Enter " + display_label);

                    editValueEnd.setOnClickListener(null);
                    editValueEnd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    editValueEnd.requestFocus();
                    editValueEnd.setFocusableInTouchMode(true);
                    editValueEnd.setHint("Enter " + display_label);
                    // A saved range is JSON such as {"input1":"10","input2":"20"}, which fills
                    // both inputs; a single value such as "15" fails to parse and goes into the
                    // first input only.
                    if (InputValueFromEdit != null && !InputValueFromEdit.isEmpty()) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(InputValueFromEdit);
                            String InputValue1 = "";
                            if (jsonObject.has("input1")) {
                                InputValue1 = jsonObject.getString("input1");
                            }
                            String InputValue2 = "";
                            if (jsonObject.has("input2")) {
                                InputValue2 = jsonObject.getString("input2");
                            }
                            editValueStart.setText(InputValue1);
                            editValueStart.setSelection(InputValue1.length());
                            editValueEnd.setText(InputValue2);
                            editValueEnd.setSelection(InputValue2.length());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            editValueStart.setText(InputValueFromEdit);
                            editValueStart.setSelection(InputValueFromEdit.length());
                        }
                    }
                    break;
                // Related records are picked in RecordsListActivity: several for IN and NOT IN,
                // one for = and !=; other operators take typed text.
                case "relate":
                    editValueStart.setHint("Select " + display_label);
                    switch (SelectedOperator) {
                        case "IN":
                        case "NOT IN":
                            CreateRecordSelectionView("multi-choice", relMain, fieldData, InputValueFromEdit);
                            break;
                        case "=":
                        case "!=":
                            CreateRecordSelectionView("single-choice", relMain, fieldData, InputValueFromEdit);
                            break;
                        default:
                            editValueStart.setClickable(false);
                            editValueStart.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                            editValueStart.setHint("Enter Text");
                            editValueStart.requestFocus();
                            editValueStart.setFocusableInTouchMode(true);
                            if (InputValueFromEdit != null && !InputValueFromEdit.isEmpty()) {
                                editValueStart.setText(InputValueFromEdit);
                            }
                            break;
                    }
                    break;
                // Both types use the option list: several choices for IN, NOT IN and at_least, one
                // for = and !=, and typed text for anything else.
                case "select":
                case "multi-select":
                    editValueStart.setFocusable(true);
                    editValueStart.setFocusableInTouchMode(true);
                    editValueStart.setOnClickListener(null);
                    switch (SelectedOperator) {
                        case "IN":
                        case "NOT IN":
                        case "at_least":
                            CreateSelectionView("multi-choice", relMain,
                                    display_label, spinner_list, InputValueFromEdit);
                            break;
                        case "=":
                        case "!=":
                            CreateSelectionView("single-choice", relMain,
                                    display_label, spinner_list, InputValueFromEdit);
                            break;
                        default:
                            editValueStart.setOnClickListener(null);
                            editValueStart.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                            editValueStart.requestFocus();
                            editValueStart.setFocusableInTouchMode(true);
                            editValueStart.setHint("Enter " + display_label);
                            if (InputValueFromEdit != null && !InputValueFromEdit.isEmpty()) {
                                editValueStart.setText(InputValueFromEdit);
                                editValueStart.setSelection(InputValueFromEdit.length());
                            }
                            break;
                    }
                    break;
                // Plain text fields get the word-capitalising keyboard and no picker.
                case "text-relationship":
                case "text":
                    editValueStart.setOnClickListener(null);
                    editValueStart.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT);
                    editValueStart.requestFocus();
                    editValueStart.setFocusableInTouchMode(true);
                    editValueStart.setHint("Enter Text");
                    if (InputValueFromEdit != null && !InputValueFromEdit.isEmpty()) {
                        editValueStart.setText(InputValueFromEdit);
                        editValueStart.setSelection(InputValueFromEdit.length());
                    }
                    break;
                case "url":
                    editValueStart.setOnClickListener(null);
                    editValueStart.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                    editValueStart.requestFocus();
                    editValueStart.setFocusableInTouchMode(true);
                    editValueStart.setHint("Enter " + display_label);
                    if (InputValueFromEdit != null && !InputValueFromEdit.isEmpty()) {
                        editValueStart.setText(InputValueFromEdit);
                        editValueStart.setSelection(InputValueFromEdit.length());
                    }
                    break;
                case "date":
                case "datetime":
                    // Comparison and range operators switch the view type to datetime, while
                    // contains and not_contains switch it to date, so the picker and the stored
                    // format follow the operator. Other operators keep the field's own type.
                    switch (SelectedOperator) {
                        case "Greater":
                        case "Less":
                        case "Greater Or Equal":
                        case "Less Or Equal":
                        case "BETWEEN":
                        case "NOT BETWEEN":
                            type = "datetime";
                            editValueStart.setTag(R.id.view_type, type);
                            editValueEnd.setTag(R.id.view_type, type);
                            break;
                        case "contains":
                        case "not_contains":
                            type = "date";
                            editValueStart.setTag(R.id.view_type, type);
                            editValueEnd.setTag(R.id.view_type, type);
                            break;
                    }

                    // Not focusable, so a tap opens the picker instead of a keyboard.
                    editValueStart.setFocusable(false);
                    editValueStart.setClickable(true);

                    editValueEnd.setFocusable(false);
                    editValueEnd.setClickable(true);
                    //initially set the value of current date/ Time
                    String type2 = type;
                    // Fills both inputs with the saved value or with the current date and time.
                    SetCurrentDateInitially(editValueStart, editValueEnd, type, InputValueFromEdit);
                    // type2 is a copy of type because type is reassigned above and a lambda may
                    // only capture effectively final locals. The date limits are read from the
                    // field definition on each click.
                    editValueStart.setOnClickListener(v -> {
                        String maxdatetime = "";
                        if (fieldData.containsKey("max_date")) {
                            maxdatetime = String.valueOf(fieldData.get("max_date"));
                        }
                        String backdatetime = "";
                        if (fieldData.containsKey("back_date")) {
                            backdatetime = String.valueOf(fieldData.get("back_date"));
                        }
                        String MaxDateString = "";
                        if (fieldData.containsKey("max_date_range")) {
                            MaxDateString = String.valueOf(fieldData.get("max_date_range"));
                        }
                        new Utils.SelectDateFragment(this, editValueStart,
                                editValueStart, lvFieldValueStart, SelectedFieldBackEndKey, module_name, type2, backdatetime, maxdatetime, MaxDateString)
                                .show(getSupportFragmentManager(), "DatePicker");
                    });

                    editValueEnd.setOnClickListener(v -> {
                        String maxdatetime = "";
                        if (fieldData.containsKey("max_date")) {
                            maxdatetime = String.valueOf(fieldData.get("max_date"));
                        }
                        String backdatetime = "";
                        if (fieldData.containsKey("back_date")) {
                            backdatetime = String.valueOf(fieldData.get("back_date"));
                        }
                        String MaxDateString = "";
                        if (fieldData.containsKey("max_date_range")) {
                            MaxDateString = String.valueOf(fieldData.get("max_date_range"));
                        }
                        new Utils.SelectDateFragment(this, editValueEnd,
                                editValueEnd, lvFieldValueStart, SelectedFieldBackEndKey, module_name, type2, backdatetime, maxdatetime, MaxDateString)
                                .show(getSupportFragmentManager(), "DatePicker");
                    });

                    break;
                // Time fields use the time picker with the same date limits and the same initial
                // fill as date fields.
                case "time":
                    editValueStart.setFocusable(false);
                    editValueStart.setClickable(true);

                    editValueEnd.setFocusable(false);
                    editValueEnd.setClickable(true);

                    SetCurrentDateInitially(editValueStart, editValueEnd, type, InputValueFromEdit);
                    editValueStart.setOnClickListener(v -> {
                        String maxdatetime = "";
                        if (fieldData.containsKey("max_date")) {
                            maxdatetime = String.valueOf(fieldData.get("max_date"));
                        }
                        String backdatetime = "";
                        if (fieldData.containsKey("back_date")) {
                            backdatetime = String.valueOf(fieldData.get("back_date"));
                        }
                        String MaxDateString = "";
                        if (fieldData.containsKey("max_date_range")) {
                            MaxDateString = String.valueOf(fieldData.get("max_date_range"));
                        }
                        new Utils.SelectTimeFragment(this, editValueStart,
                                lvFieldValueStart, SelectedFieldBackEndKey, backdatetime, maxdatetime, MaxDateString)
                                .show(getSupportFragmentManager(), "TimePicker");
                    });
                    editValueEnd.setOnClickListener(v -> {
                        String maxdatetime = "";
                        if (fieldData.containsKey("max_date")) {
                            maxdatetime = String.valueOf(fieldData.get("max_date"));
                        }
                        String backdatetime = "";
                        if (fieldData.containsKey("back_date")) {
                            backdatetime = String.valueOf(fieldData.get("back_date"));
                        }
                        String MaxDateString = "";
                        if (fieldData.containsKey("max_date_range")) {
                            MaxDateString = String.valueOf(fieldData.get("max_date_range"));
                        }
                        new Utils.SelectTimeFragment(this, editValueEnd,
                                lvFieldValueStart, SelectedFieldBackEndKey, backdatetime, maxdatetime, MaxDateString)
                                .show(getSupportFragmentManager(), "TimePicker");
                    });
                    break;
                // Email fields get the email keyboard and no picker.
                case "email":
                    editValueStart.setOnClickListener(null);
                    editValueStart.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                    editValueStart.requestFocus();
                    editValueStart.setHint("Enter " + display_label);
                    editValueStart.setFocusableInTouchMode(true);
                    if (InputValueFromEdit != null && !InputValueFromEdit.isEmpty()) {
                        editValueStart.setText(InputValueFromEdit);
                        editValueStart.setSelection(InputValueFromEdit.length());
                    }
                    break;
                // Label fields accept typed text with capitalised words.
                case "label":
                    editValueStart.setOnClickListener(null);
                    editValueStart.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    editValueStart.setHint("Enter " + display_label);
                    editValueStart.requestFocus();
                    editValueStart.setFocusableInTouchMode(true);
                    if (InputValueFromEdit != null && !InputValueFromEdit.isEmpty()) {
                        editValueStart.setText(InputValueFromEdit);
                        editValueStart.setSelection(InputValueFromEdit.length());
                    }
                    break;
                // Password fields mask the typed value.
                case "password":
                    editValueStart.setOnClickListener(null);
                    editValueStart.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    editValueStart.requestFocus();
                    editValueStart.setFocusableInTouchMode(true);
                    editValueStart.setHint("Enter Password");
                    if (InputValueFromEdit != null && !InputValueFromEdit.isEmpty()) {
                        editValueStart.setText(InputValueFromEdit);
                        editValueStart.setSelection(InputValueFromEdit.length());
                    }

                    break;
                // A checkbox is searched by picking Yes or No from the fixed list built above.
                case "checkbox":
                    CreateSelectionView("single-choice", relMain,
                            display_label, spinner_list, InputValueFromEdit);
                    break;
                // Address fields accept multi-line postal text.
                case "multi-address":
                    editValueStart.setOnClickListener(null);
                    editValueStart.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                    editValueStart.requestFocus();
                    editValueStart.setHint("Enter " + display_label);
                    editValueStart.setFocusableInTouchMode(true);
                    if (InputValueFromEdit != null && !InputValueFromEdit.isEmpty()) {
                        editValueStart.setText(InputValueFromEdit);
                        editValueStart.setSelection(InputValueFromEdit.length());
                    }

                    break;
                // Any other type accepts multi-line free text.
                default:
                    editValueStart.setOnClickListener(null);
                    editValueStart.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
                    editValueStart.requestFocus();
                    editValueStart.setFocusableInTouchMode(true);
                    editValueStart.setHint("Enter Text");
                    if (InputValueFromEdit != null && !InputValueFromEdit.isEmpty()) {
                        editValueStart.setText(InputValueFromEdit);
                        editValueStart.setSelection(InputValueFromEdit.length());
                    }
                    break;
            }
        }


    }

    /**
     * Sets up a flex-relate value in two parts: the first input picks the parent module, and the
     * flex input holds either typed text for contains or a record chosen in RecordsListActivity
     * for the other operators. Saved module and record values are put back into both.
     */
    private void CreateFlexRecordSelectionView(EditText editValueStart, RelativeLayout relMain,
                                               String display_label, LinkedHashMap<String, String> spinner_list
            , String InputValueFromEdit, String FlexParentModuleName, String OperandType) {
        if (relMain.getChildAt(0) instanceof LinearLayout) {
            ArrayList<String> selectedItems = new ArrayList<>();
            LinearLayout lvFields = (LinearLayout) relMain.getChildAt(0);
            // The flex container is shown here after VisibilityOfSecondEditText hid it, so this
            // view has to be built after that reset.
            LinearLayout lv_FieldValueflex = (LinearLayout) lvFields.getChildAt(5);
            lv_FieldValueflex.setVisibility(VISIBLE);
            EditText editValueFlex = (EditText) lv_FieldValueflex.getChildAt(0);

            // The first input only opens the module picker.
            editValueStart.setCursorVisible(false);
            editValueStart.setClickable(true);
            editValueStart.setInputType(InputType.TYPE_NULL);

            // For contains, the record part is matched by typed text, so the flex input becomes an
            // ordinary text field.
            if (OperandType.equals("contains")) {
                editValueFlex.setOnClickListener(null);
                editValueFlex.setClickable(false);
                editValueFlex.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                editValueFlex.setHint("Enter Text");
                editValueFlex.requestFocus();
                editValueFlex.setFocusableInTouchMode(true);
            } else {
                editValueFlex.setClickable(true);
                editValueFlex.setFocusable(false);
                editValueFlex.setCursorVisible(false);
                editValueFlex.setInputType(InputType.TYPE_NULL);
                editValueFlex.setHint("Select Record");

                //Dialog Settings
                int id = editValueFlex.getId();
                // The record list is asked for the id and name columns.
                ArrayList<String> additionalSearch = new ArrayList<>();
                additionalSearch.add(0, "id");
                additionalSearch.add(1, "name");
                // Needs a parent module first; the chosen record returns through
                // relatedFieldLauncher to launcherDataHandle, which matches it by the card id
                // passed as editText_ID.
                editValueFlex.setOnClickListener(view -> {
                    if (!editValueStart.getText().toString().isEmpty()) {
                        String relateModule = editValueStart.getTag(R.id.relate_module).toString();
                        Intent intent = new Intent(this, RecordsListActivity.class);
                        intent.putExtra("relate_module", relateModule);
                        intent.putExtra("name", editValueFlex.getTag(R.id.name).toString());
                        intent.putExtra("select_fields", additionalSearch);

                        intent.putExtra("LIST_TYPE", "single-choice");
                        intent.putExtra("editText_ID", id);
                        relatedFieldLauncher.launch(intent);
                    } else {
                        AlertDialogCustom.showDialog(this, "", " Parent Module is Empty..", "MESSAGE_ERROR_TYPE");
                    }
                });
            }

            // The picker below puts the chosen key in the text and the value from
            // Utils.GetValueBasedOnDomKey in the relate_module tag; GetKeyFromValue turns a saved
            // value back into the key shown.
            if (FlexParentModuleName != null && !FlexParentModuleName.isEmpty()) {
                editValueStart.setText(GetKeyFromValue(FlexParentModuleName, spinner_list));
                editValueStart.setTag(R.id.relate_module, FlexParentModuleName);
            }
            // The saved record text serves as both display and record_id, as launcherDataHandle
            // does.
            if (InputValueFromEdit != null && !InputValueFromEdit.isEmpty()) {
                editValueFlex.setText(InputValueFromEdit);
                editValueFlex.setTag(R.id.record_id, InputValueFromEdit);
            }


            editValueStart.setOnClickListener(v -> {
                ItemsSelectedListPOP("single-choice", display_label,
                        AdvanceSearchClassRoom.Companion.getListFromMap(spinner_list),
                        selectedItems, selectedList -> {
                            if (selectedList.size() > 0) {
                                String moduleName = selectedList.get(0);
                                String nameString = Utils.GetValueBasedOnDomKey(moduleName, spinner_list);
                                editValueStart.setText(moduleName);
                                editValueStart.setTag(R.id.relate_module, nameString);

                            }
                        });
            });
        }
    }

    /**
     * Turns the first value input into a drop-down for a fixed option list. Multi-choice keeps the
     * picked keys joined by commas and shows a count; single-choice shows the picked label. For
     * User relations, names are kept instead of keys.
     */
    private void CreateSelectionView(String SelectionType, RelativeLayout relMain,
                                     String display_label, LinkedHashMap<String, String> spinner_list
            , String InputValueFromEdit) {

        if (relMain.getChildAt(0) instanceof LinearLayout) {
            // held in an array so the selection callback can replace the list
            ArrayList<String>[] selectedItems = new ArrayList[]{new ArrayList<String>()};
            LinearLayout lvFields = (LinearLayout) relMain.getChildAt(0);
            LinearLayout lvFieldValueStart = (LinearLayout) lvFields.getChildAt(3);
            // The border marks the input as a picker.
            lvFieldValueStart.setBackground(ContextCompat.getDrawable(this, R.drawable.border_black));
            EditText editValueStart = (EditText) lvFieldValueStart.getChildAt(0);

            editValueStart.setFocusable(true);
            editValueStart.setFocusableInTouchMode(true);
            editValueStart.setOnClickListener(null);
            editValueStart.setCursorVisible(false);
            editValueStart.setClickable(true);
            editValueStart.setInputType(InputType.TYPE_NULL);
            editValueStart.setHint("Select " + display_label);
            // Reads the tag set by ValidateInputTakenFields before this call; "User" switches the
            // stored values from keys to display names.
            String relateModule = editValueStart.getTag(R.id.relate_module).toString();
            lvFieldValueStart.setPadding(8, 15, 8, 15);
            editValueStart.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down, 0);

            if (SelectionType.equals("multi-choice")) {
                // Saved values are split on commas without trimming; "3,5" shows "2 Items
                // Selected" and is kept as record_id.
                if (InputValueFromEdit != null && !InputValueFromEdit.isEmpty()) {
                    List<String> selectedlist = Arrays.asList(InputValueFromEdit.split(","));
                    editValueStart.setText(selectedlist.size() + " Items Selected");
                    editValueStart.setTag(R.id.record_id, InputValueFromEdit);
                    selectedItems[0].addAll(selectedlist);
                }

                editValueStart.setOnClickListener(v -> {
                    ItemsSelectedListPOP(SelectionType, display_label,
                            AdvanceSearchClassRoom.Companion.getListFromMap(spinner_list),
                            selectedItems[0], selectedList -> {
                                // The new list replaces the old one, so the next time the picker
                                // opens it shows the current choice.
                                selectedItems[0] = new ArrayList<>();
                                selectedItems[0].addAll(selectedList);


                                StringBuilder SelectedID_String = new StringBuilder();

                                // Example: keys "k1" and "k2" give record_id "k1,k2", or for User
                                // the two names joined by a comma.
                                if (relateModule.equals("User")) {
                                    for (int m = 0; m < selectedList.size(); m++) {
                                        String name_string = Utils.GetValueBasedOnDomKey(selectedList.get(m), spinner_list);
                                        if (SelectedID_String.length() == 0) {
                                            SelectedID_String.append(name_string);
                                        } else {
                                            SelectedID_String.append(",").append(name_string);
                                        }
                                    }
                                } else {
                                    for (int m = 0; m < selectedList.size(); m++) {
                                        if (SelectedID_String.length() == 0) {
                                            SelectedID_String.append(selectedList.get(m));
                                        } else {
                                            SelectedID_String.append(",").append(selectedList.get(m));
                                        }
                                    }
                                }

                                editValueStart.setText(selectedList.size() + " Items Selected");
                                // The tag holds a StringBuilder; readers call toString on it.
                                editValueStart.setTag(R.id.record_id, SelectedID_String);
                            });
                });
            } else {
                // A saved User value is already a name and is shown as it is; other saved keys are
                // shown by their label.
                if (InputValueFromEdit != null && !InputValueFromEdit.isEmpty()) {
                    if (relateModule.equals("User")) {
                        editValueStart.setText(InputValueFromEdit);
                    } else {
                        editValueStart.setText(GetValueFromKey(InputValueFromEdit, spinner_list));
                    }
                    editValueStart.setTag(R.id.record_id, InputValueFromEdit);
                }
                editValueStart.setOnClickListener(v -> {
                    ItemsSelectedListPOP(SelectionType, display_label,
                            AdvanceSearchClassRoom.Companion.getListFromMap(spinner_list),
                            selectedItems[0], selectedList -> {
                                // Only the first pick counts. Text becomes the label; record_id
                                // becomes the label for User and the key otherwise.
                                if (selectedList.size() > 0) {
                                    for (Map.Entry<String, String> entry : spinner_list.entrySet()) {
                                        if (entry.getKey().equals(selectedList.get(0))) {
                                            editValueStart.setText(entry.getValue());
                                            if (relateModule.equals("User")) {
                                                editValueStart.setTag(R.id.record_id, entry.getValue());
                                            } else {
                                                editValueStart.setTag(R.id.record_id, entry.getKey());

                                            }
                                        }
                                    }
                                }
                            });
                });
            }
        }
    }

    /**
     * Returns the key of the first entry whose value equals the given text, or "" when nothing
     * matches. Example: {"Accounts":"Account"} with "Account" gives "Accounts".
     */
    private String GetKeyFromValue(String BackEndvalue, LinkedHashMap<String, String> spinner_list) {
        for (Map.Entry<String, String> listItem : spinner_list.entrySet()) {
            if (listItem.getValue().equals(BackEndvalue)) {
                String Key = listItem.getKey();
                if (Key != null) {
                    return Key;
                }
                return "";
            }
        }
        return "";
    }

    /**
     * Returns the value stored under the given key, or "" when the key is missing or maps to null.
     */
    private String GetValueFromKey(String FrontEndValue, LinkedHashMap<String, String> spinner_list) {
        for (Map.Entry<String, String> listItem : spinner_list.entrySet()) {
            if (listItem.getKey().equals(FrontEndValue)) {
                String Value = listItem.getValue();
                if (Value != null) {
                    return Value;
                }
                return "";
            }
        }
        return "";
    }

    /**
     * Sets up the first value for a related field as a record picker. Multi-choice hides the input
     * behind a chip group with a count chip and an add chip; single-choice keeps the input and
     * opens the picker on tap. Flex-relate fields use DynamicModuleSelectActivity; others use
     * RecordsListActivity.
     */
    private void CreateRecordSelectionView(String SelectionType, RelativeLayout relMain, HashMap<String, Object> fieldData,
                                           String InputValueFromEdit) {
        if (relMain.getChildAt(0) instanceof LinearLayout) {
            LinearLayout lvFields = (LinearLayout) relMain.getChildAt(0);
            View view = relMain.getChildAt(1);
            LinearLayout lvFieldValueStart = (LinearLayout) lvFields.getChildAt(3);
            EditText editValueStart = (EditText) lvFieldValueStart.getChildAt(0);
            // The input is never typed into; it only starts the picker.
            editValueStart.setInputType(InputType.TYPE_NULL);
            editValueStart.setCursorVisible(false);
            editValueStart.setFocusableInTouchMode(false);
            editValueStart.setFocusable(false);
            editValueStart.setClickable(true);
            editValueStart.setBackground(null);

            // The card id travels as editText_ID so launcherDataHandle can find this card when the
            // result returns.
            int id = editValueStart.getId();
            String relate_module = "";
            if (fieldData.containsKey("module")) {
                relate_module = String.valueOf(fieldData.get("module"));
            }
            String type = "";
            if (fieldData.containsKey("type")) {
                type = String.valueOf(fieldData.get("type"));
            }

            ArrayList<String> additionalSearch = new ArrayList<>();
            additionalSearch.add(0, "id");
            additionalSearch.add(1, "name");

            // VisibilityOfFirstEditText with GONE hides the input without clearing it, so a
            // restored record_id tag survives under the chips.
            if (SelectionType.equals("multi-choice")) {
                VisibilityOfFirstEditText(relMain, GONE);
                ChipGroup group = new ChipGroup(this);
                group.setClipToOutline(true);

                Chip chip = new Chip(this);
                chip.setTextSize(12);
                chip.setChipCornerRadius(20);
                chip.setChipMinHeight(60);
                if (InputValueFromEdit != null && !InputValueFromEdit.isEmpty()) {
                    if (InputValueFromEdit.contains(",")) {
                        // Spaces around commas are dropped; "12 , 15" becomes two ids, shows "2
                        // Selected" and is rejoined as "12,15" in record_id.
                        List<String> selectedlist = Arrays.asList(InputValueFromEdit.split("\\s*,\\s*"));
                        chip.setText(selectedlist.size() + " Selected");
                        chip.setVisibility(VISIBLE);

                        StringBuilder selecetedValues = new StringBuilder();
                        for (int m = 0; m < selectedlist.size(); m++) {
                            if (selecetedValues.length() == 0 && selecetedValues.length() == 0) {
                                selecetedValues.append(selectedlist.get(m));
                            } else {
                                selecetedValues.append(",").append(selectedlist.get(m));
                            }
                        }
                        editValueStart.setTag(R.id.record_id, selecetedValues);
                    } else {
                        editValueStart.setTag(R.id.record_id, InputValueFromEdit);
                        editValueStart.setText(InputValueFromEdit);
                    }

                } else {
                    // With no saved value the count chip is hidden and only the add chip shows.
                    chip.setVisibility(GONE);
                }

                chip.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                chip.setCloseIconTint(ColorStateList.valueOf(ContextCompat.getColor(this, myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                chip.setChipStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(this, myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                chip.setChipStrokeWidth(2);
                chip.setChipBackgroundColorResource(android.R.color.transparent);


                Chip chip1 = new Chip(this);
                chip1.setText("+ Add Items");
                chip1.setTextSize(12);
                chip1.setChipCornerRadius(20);
                chip1.setChipMinHeight(60);

                chip1.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                chip1.setCloseIconTint(ColorStateList.valueOf(ContextCompat.getColor(this, myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                chip1.setChipStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(this, myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                chip1.setChipStrokeWidth(2);
                chip1.setChipBackgroundColorResource(android.R.color.transparent);

                group.addView(chip);
                group.addView(chip1);

                String finalRelate_module = relate_module;
                String finalType = type;
                // Both pickers are started with LIST_TYPE "multi-choice" and the card id.
                chip1.setOnClickListener(v -> {
                    Intent intent;

                    if (finalType.equals("flex-relate")) {
                        intent = new Intent(this, DynamicModuleSelectActivity.class);
                        intent.putExtra("relate_module", finalRelate_module);
                        intent.putExtra("name", editValueStart.getTag(R.id.name).toString());
                        intent.putExtra("select_fields", additionalSearch);
                        intent.putExtra("dom_name", Constant.FLEX_RELATE_DOM_LIST);
                        intent.putExtra("editText_ID", id);
                        intent.putExtra("LIST_TYPE", SelectionType);
                    } else {
                        intent = new Intent(this, RecordsListActivity.class);
                        intent.putExtra("relate_module", finalRelate_module);
                        intent.putExtra("name", editValueStart.getTag(R.id.name).toString());
                        intent.putExtra("select_fields", additionalSearch);
                        intent.putExtra("LIST_TYPE", SelectionType);
                        intent.putExtra("editText_ID", id);
                    }
                    relatedFieldLauncher.launch(intent);
                });
                lvFieldValueStart.setBackground(null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);

                // The chip group is added after the hidden input, and SetViewHeight then resizes
                // the side line to the taller column.
                lvFieldValueStart.addView(group, params);

                SetViewHeight(lvFields, view);
            } else {
                // A saved single value is shown as it is and kept as record_id; flex-relate also
                // keeps the field's module on relate_module.
                if (InputValueFromEdit != null && !InputValueFromEdit.isEmpty()) {
                    editValueStart.setText(InputValueFromEdit);
                    editValueStart.setTag(R.id.record_id, InputValueFromEdit);
                    if (type.equals("flex-relate")) {
                        editValueStart.setTag(R.id.relate_module, relate_module);
                    }
                }
                String finalRelate_module1 = relate_module;
                String finalType1 = type;
                // Flex-relate opens the module chooser without a "name" extra; other relations
                // pass the field key as "name". Both pass the card id and selection type.
                editValueStart.setOnClickListener(v -> {
                    Intent intent;
                    if (finalType1.equals("flex-relate")) {
                        intent = new Intent(this, DynamicModuleSelectActivity.class);
                        intent.putExtra("relate_module", finalRelate_module1);
                        intent.putExtra("select_fields", additionalSearch);
                        intent.putExtra("dom_name", Constant.FLEX_RELATE_DOM_LIST);
                    } else {
                        intent = new Intent(this, RecordsListActivity.class);
                        intent.putExtra("relate_module", finalRelate_module1);
                        intent.putExtra("name", editValueStart.getTag(R.id.name).toString());
                        intent.putExtra("select_fields", additionalSearch);
                    }
                    intent.putExtra("editText_ID", id);
                    intent.putExtra("LIST_TYPE", SelectionType);
                    relatedFieldLauncher.launch(intent);
                });
            }
        }
    }

    /**
     * Wraps the shared selection popup. The popup's result keys become the list given to the
     * callback; an empty result shows a warning and the callback is not called.
     */
    public void ItemsSelectedListPOP(String SelectionType, String display_label,
                                     ArrayList<LinkedHashMap<String, String>> options_list,
                                     ArrayList<String> SelectedList, ReturnSelectedValuesFomPop callBack) {
        // The preference instance is fetched again before the popup opens.
        myPreference = MySharedPreference.getInstance(this);
        ItemsSelectedListPOP.Items_Selected_List_POP(this, SelectionType, "From",
                options_list, SelectedList, new HashMap<>(), selectedhashList -> {
                    if (selectedhashList.size() > 0) {
                        ArrayList<String> selectedItems_List = new ArrayList<>(selectedhashList.keySet());
                        callBack.ReturnSelectedValuesList(selectedItems_List);
                    } else {
                        ToastMsgCustom.ShowWarningMsg(this, "Please Select at least one Item. ");

                    }
                });
    }


    /**
     * Fills the date or time inputs. A saved JSON range fills both inputs, any other saved value
     * fills the first, and with nothing saved both get the current date, datetime or time. Values
     * are converted from the stored patterns to the CRM display formats.
     */
    private void SetCurrentDateInitially(EditText editValueStart, EditText editValueEnd, String type, String InputValueFromEdit) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, so 1 is added; parts are not zero-padded.
        String Date = (calendar.get(Calendar.YEAR)) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        // Seconds are always 00; for hour 9 and minute 5 this gives "9:5:00".
        String Time = calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":00";
        if (InputValueFromEdit != null && !InputValueFromEdit.isEmpty()) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(InputValueFromEdit);
                String InputValue1 = "";
                if (jsonObject.has("input1")) {
                    InputValue1 = jsonObject.getString("input1");
                }
                String InputValue2 = "";
                if (jsonObject.has("input2")) {
                    InputValue2 = jsonObject.getString("input2");
                }

                // Conversion runs in the reverse direction from GetAdvanceSearchRawData and
                // GetSecondInputValue, so a saved value shows in the user's formats.
                switch (type) {
                    case "date": {
                        String input1 = Utility.getDate(this,
                                InputValue1,
                                "yyyy-MM-dd", "CRM_DATE_FORMAT");
                        String input2 = Utility.getDate(this,
                                InputValue2,
                                "yyyy-MM-dd", "CRM_DATE_FORMAT");
                        editValueStart.setText(input1);
                        editValueEnd.setText(input2);
                        break;
                    }
                    case "datetime": {
                        String input1 = Utility.getDateTime(this, InputValue1,
                                "yyyy-MM-dd HH:mm:ss",
                                "CRM_DATETIME_FORMAT",
                                "LOGIN_TIMEZONE",
                                "LOGIN_TIMEZONE",
                                "");
                        String input2 = Utility.getDateTime(this, InputValue2,
                                "yyyy-MM-dd HH:mm:ss",
                                "CRM_DATETIME_FORMAT",
                                "LOGIN_TIMEZONE",
                                "LOGIN_TIMEZONE",
                                "");
                        editValueStart.setText(input1);
                        editValueEnd.setText(input2);
                        break;
                    }
                    case "time": {
                        String input1 = Utility.getDate(this,
                                InputValue1,
                                "HH:mm:ss", "CRM_TIME_FORMAT");
                        String input2 = Utility.getDate(this,
                                InputValue2,
                                "HH:mm:ss", "CRM_TIME_FORMAT");
                        editValueStart.setText(input1);
                        editValueEnd.setText(input2);
                        break;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // not a range value, show it as a single input
                switch (type) {
                    case "date": {
                        String input1 = Utility.getDate(this,
                                InputValueFromEdit,
                                "yyyy-MM-dd", "CRM_DATE_FORMAT");
                        editValueStart.setText(input1);
                        break;
                    }
                    case "datetime": {
                        String input1 = Utility.getDateTime(this, InputValueFromEdit,
                                "yyyy-MM-dd HH:mm:ss",
                                "CRM_DATETIME_FORMAT",
                                "LOGIN_TIMEZONE",
                                "LOGIN_TIMEZONE",
                                "");
                        editValueStart.setText(input1);
                        break;
                    }
                    case "time": {
                        String input1 = Utility.getDate(this,
                                InputValueFromEdit,
                                "HH:mm:ss", "CRM_TIME_FORMAT");
                        editValueStart.setText(input1);
                        break;
                    }
                }
            }
        } else {
            // Both inputs get the same value, so an untouched range starts and ends at the current
            // moment.
            switch (type) {
                case "date": {
                    String DateToString = Utility.getDate(this, Date,
                            "yyyy-MM-dd", "CRM_DATE_FORMAT");
                    editValueStart.setText(DateToString);
                    editValueEnd.setText(DateToString);

                    break;
                }
                case "datetime": {
                    String DatetimeToString = Utility.getDateTime(this, Date + " " + Time,
                            "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT",
                            "LOGIN_TIMEZONE",
                            "LOGIN_TIMEZONE",
                            "");
                    editValueStart.setText(DatetimeToString);
                    editValueEnd.setText(DatetimeToString);
                    break;
                }
                case "time": {
                    String TimeToString = Utility.getDate(this, Time, "HH:mm:ss",
                            "CRM_TIME_FORMAT");
                    editValueStart.setText(TimeToString);
                    editValueEnd.setText(TimeToString);
                    break;
                }
            }
        }
    }

    /**
     * Reads every card into the search payload, checks that at least one group has a rule, adds
     * the favourites join when ticked, then Base64-encodes the JSON, sends it to a registered
     * callback, stores it for this module and closes the screen.
     */
    public void GetAdvanceSearchRawData() {
        // HTML escaping is off, so characters such as = and ' in operators are written literally.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();

        LinkedHashMap<String, Object> hashMap = new LinkedHashMap<>();
        LinkedHashMap<String, Object> hashMap1 = new LinkedHashMap<>();
        LinkedHashMap<String, Object> hashMapFilters = new LinkedHashMap<>();
        LinkedHashMap<String, Object> hashMapForADField = new LinkedHashMap<>();
        // Any chosen value other than "My" searches all records; "My", or no choice yet, adds a
        // rule that assigned_user_id equals the logged-in user.
        if (SelectedFilterType != null && !SelectedFilterType.isEmpty() && !"My".equals(SelectedFilterType)) {
            hashMapForADField.put("fromAllRecord", true);
            hashMapForADField.put("fieldName", "");
            hashMap1.put("0", hashMapForADField);
        } else {
            HashMap<String, Object> hashMap2 = new HashMap<>();
            hashMap2.put("operatoryType", "=");
            hashMap2.put("fromMyRecord", true);
            hashMap2.put("inputValue", AssignedUserID);
            hashMap2.put("fieldName", "assigned_user_id");
            hashMapForADField.put("assigned_user_id", hashMap2);
            hashMap1.put("0", hashMapForADField);
        }

        // Each group becomes one map keyed by its tag, containing module_name mapped to field key
        // mapped to a list of rules.
        for (int i = 0; i < AllLinearlayouts.size(); i++) {
            if (AllLinearlayouts.get(i) != null) {
                LinkedHashMap<String, Object> hashMapForFields = new LinkedHashMap<>();
                LinkedHashMap<String, Object> hashMap3 = new LinkedHashMap<>();
                LinearLayout linearLayout = AllLinearlayouts.get(i);
                // The key is the group tag, for example "ANDF1", or "Filter1" if the group's
                // operator was never picked.
                String TagName = linearLayout.getTag(R.id.name).toString();
                for (int j = 0; j < linearLayout.getChildCount(); j++) {
                    LinkedHashMap<String, Object> hashMap4 = new LinkedHashMap<>();

                    if (linearLayout.getChildAt(j) instanceof CardView) {
                        CardView cardView1 = (CardView) linearLayout.getChildAt(j);
                        if (cardView1.getChildAt(0) instanceof RelativeLayout) {

                            RelativeLayout relMain = (RelativeLayout) cardView1.getChildAt(0);
                            if (relMain.getChildAt(0) instanceof LinearLayout) {

                                LinearLayout lvFields = (LinearLayout) relMain.getChildAt(0);
                                // Positions follow the fixed field column order set up by
                                // CreateAddField.
                                LinearLayout lvFieldModule = (LinearLayout) lvFields.getChildAt(0);
                                LinearLayout lvFieldName = (LinearLayout) lvFields.getChildAt(1);
                                LinearLayout lvOperator = (LinearLayout) lvFields.getChildAt(2);
                                LinearLayout lvFieldValueStart = (LinearLayout) lvFields.getChildAt(3);
                                LinearLayout lvFieldValueEnd = (LinearLayout) lvFields.getChildAt(4);
                                LinearLayout lv_FieldValueflex = (LinearLayout) lvFields.getChildAt(5);


                                EditText editTextModule = (EditText) lvFieldModule.getChildAt(0);
                                EditText editTextFieldName = (EditText) lvFieldName.getChildAt(0);
                                EditText editTextRelation = (EditText) lvOperator.getChildAt(0);

                                // The operator key comes from the record_id tag, which is only set
                                // once an operator has been applied to the card.
                                if (editTextRelation.getText() != null && editTextRelation.getTag(R.id.record_id) != null) {
                                    hashMap4.put("operatoryType", editTextRelation.getTag(R.id.record_id).toString());
                                }
                                if (lvFieldValueStart.getChildCount() > 0 && lvFieldValueStart.getChildAt(0) instanceof EditText) {
                                    EditText editValueStart = (EditText) lvFieldValueStart.getChildAt(0);
                                    // A null name tag means input setup never ran for this card,
                                    // so no inputValue is added.
                                    if (editValueStart != null && editValueStart.getTag(R.id.name) != null) {
                                        // SelectedOperator holds the view_type tag, and that type
                                        // chooses how the value is read.
                                        String SelectedOperator = editValueStart.getTag(R.id.view_type).toString();
                                        // A hidden first input, as with value-less operators,
                                        // sends an empty inputValue.
                                        if (lvFieldValueStart.getVisibility() == VISIBLE) {

                                            String StringEntered = editValueStart.getText().toString();
                                            switch (SelectedOperator) {
                                                // The flex record's record_id is preferred over its
                                                // text, and the parent module comes from the first
                                                // input's relate_module tag.
                                                case "flex-relate": {
                                                    if (lv_FieldValueflex.getVisibility() == VISIBLE) {
                                                        EditText editValueFlex = (EditText) lv_FieldValueflex.getChildAt(0);
                                                        if (editValueFlex.getTag(R.id.record_id) != null && !editValueFlex.getTag(R.id.record_id).toString().isEmpty()) {
                                                            hashMap4.put("inputValue", editValueFlex.getTag(R.id.record_id).toString());
                                                        } else {
                                                            hashMap4.put("inputValue", editValueFlex.getText().toString());
                                                        }
                                                        if (editValueStart.getTag(R.id.relate_module) != null) {
                                                            String name_string = editValueStart.getTag(R.id.relate_module).toString();
                                                            hashMap4.put("parentModuleName", name_string);
                                                        }
                                                    }
                                                    break;
                                                }
                                                // A visible second input turns the value into JSON
                                                // {"input1":..,"input2":..}, for example
                                                // {"input1":"10","input2":"20"}; otherwise the typed
                                                // text is sent.
                                                case "number":
                                                case "currency":
                                                case "decimal": {
                                                    String SecondValue = GetSecondInputValue(lvFieldValueEnd);
                                                    if (SecondValue != null) {
                                                        LinkedHashMap<String, String> dateArray = new LinkedHashMap<>();
                                                        dateArray.put("input1", StringEntered);
                                                        dateArray.put("input2", SecondValue);
                                                        hashMap4.put("inputValue", gson.toJson(dateArray));
                                                    } else {
                                                        hashMap4.put("inputValue", StringEntered);
                                                    }
                                                    break;
                                                }
                                                // Display dates are converted to the stored pattern
                                                // before sending, and the second value is converted
                                                // the same way by GetSecondInputValue.
                                                case "date": {
                                                    String SelectedDate = Utility.getDate(this, StringEntered, "CRM_DATE_FORMAT", "yyyy-MM-dd");

                                                    String SecondValue = GetSecondInputValue(lvFieldValueEnd);
                                                    if (SecondValue != null) {
                                                        LinkedHashMap<String, String> dateArray = new LinkedHashMap<>();
                                                        dateArray.put("input1", SelectedDate);
                                                        dateArray.put("input2", SecondValue);
                                                        hashMap4.put("inputValue", gson.toJson(dateArray));
                                                    } else {
                                                        hashMap4.put("inputValue", SelectedDate);
                                                    }
                                                    break;
                                                }
                                                case "time": {
                                                    String SelectedDate = Utility.getDate(this, StringEntered, "CRM_TIME_FORMAT", "HH:mm:ss");

                                                    String SecondValue = GetSecondInputValue(lvFieldValueEnd);
                                                    if (SecondValue != null) {
                                                        LinkedHashMap<String, String> dateArray = new LinkedHashMap<>();
                                                        dateArray.put("input1", SelectedDate);
                                                        dateArray.put("input2", SecondValue);
                                                        hashMap4.put("inputValue", gson.toJson(dateArray));
                                                    } else {
                                                        hashMap4.put("inputValue", SelectedDate);
                                                    }
                                                    break;
                                                }
                                                case "datetime": {
                                                    String SelectedDate = Utility.getDateTime(this, StringEntered,
                                                            "CRM_DATETIME_FORMAT",
                                                            "yyyy-MM-dd HH:mm:ss",
                                                            "LOGIN_TIMEZONE",
                                                            "LOGIN_TIMEZONE",
                                                            "");
                                                    String SecondValue = GetSecondInputValue(lvFieldValueEnd);
                                                    if (SecondValue != null) {
                                                        LinkedHashMap<String, String> dateArray = new LinkedHashMap<>();
                                                        dateArray.put("input1", SelectedDate);
                                                        dateArray.put("input2", SecondValue);
                                                        hashMap4.put("inputValue", gson.toJson(dateArray));
                                                    } else {
                                                        hashMap4.put("inputValue", SelectedDate);
                                                    }
                                                    break;
                                                }
                                                // Picked values live in record_id, such as
                                                // comma-joined keys or ids; plain typed values fall
                                                // back to the text.
                                                default:
                                                    if (editValueStart.getTag(R.id.record_id) != null && !editValueStart.getTag(R.id.record_id).toString().isEmpty()) {
                                                        String InputIDs = editValueStart.getTag(R.id.record_id).toString();
                                                        hashMap4.put("inputValue", InputIDs);
                                                    } else {
                                                        hashMap4.put("inputValue", StringEntered);
                                                    }
                                                    break;
                                            }
                                        } else {
                                            hashMap4.put("inputValue", "");
                                        }
                                    }
                                }
                                // The module label is mapped back to a module name only to find
                                // the table prefix; rules are still stored under module_name.
                                if (editTextModule.getText() != null) {
                                    String StringModule = editTextModule.getText().toString();
                                    String ModuleName = dbDynamicForm.getModuleName(StringModule, "module_plural", "module_name");
                                    // A card whose field was never picked has no record_id tag and
                                    // adds nothing, so blank cards drop out of the payload.
                                    if (editTextFieldName.getText() != null && editTextFieldName.getTag(R.id.record_id) != null) {
                                        String SelectedFieldName = editTextFieldName.getTag(R.id.record_id).toString();
                                        String TableName = AdvanceSearchClassRoom.Companion.getTableNameFromModuleName(this, SelectedFieldName, ModuleName);
                                        // Example: field status in a module whose table is tasks
                                        // gives fieldName "tasks.status".
                                        hashMap4.put("fieldName", TableName + "." + SelectedFieldName);
                                        // Rules for the same field are collected in one list; the
                                        // returned list is the one already stored, so adding to it
                                        // updates the map.
                                        ArrayList<LinkedHashMap<String, Object>> selectedFieldSet = CheckIfKeyExists(hashMapForFields, SelectedFieldName);
                                        if (selectedFieldSet.size() > 0) {
                                            // A second rule with the same field, operator and
                                            // value is left out.
                                            if (!CheckIfDataAlreadyExists(hashMapForFields, hashMap4)) {
                                                selectedFieldSet.add(hashMap4);
                                            }
                                        } else {
                                            selectedFieldSet.add(hashMap4);
                                            hashMapForFields.put(SelectedFieldName, selectedFieldSet);
                                        }
                                        hashMap3.put(module_name, hashMapForFields);
                                    }
                                }

                            }
                        }
                    }
                }
                // Every group is added, even an empty one, so the check below can tell empty
                // groups apart.
                hashMapFilters.put(TagName, hashMap3);
            }
        }
        // One flag per group, set when the group has no rules; with both groups empty, or no
        // groups, areAllTrue returns true and the search is refused.
        boolean[] booleanArray = new boolean[hashMapFilters.keySet().size()];

        try {
            int k = 0;
            for (Map.Entry<String, Object> entry : hashMapFilters.entrySet()) {
                LinkedHashMap<String, Object> hashMapsub = (LinkedHashMap<String, Object>) entry.getValue();
                if (hashMapsub.isEmpty()) {
                    booleanArray[k] = true;
                }
                k++;
            }

            if (areAllTrue(booleanArray)) {
                AlertDialogCustom.showDialog(this, "Missing Fields",
                        " Please select at least one filter for applying advance Search", "MESSAGE_ERROR_TYPE");
            } else {
                // Both groups sit under the central operator key, next to "0", for example
                // {"json":{"0":{...},"AND":{"ANDF1":{...},"ORF2":{}}}}.
                hashMap1.put(CenterFilter, hashMapFilters);
                hashMap.put("json", hashMap1);

                // A ticked favourites box adds a join on the favourites table for records created
                // by the logged-in user, and marks the payload so ParsingAdvanceSearchData can
                // tick the box again.
                if (checkBoxFavourites.isChecked()) {
                    LinkedHashMap<String, Object> joinData = new LinkedHashMap<>();
                    LinkedHashMap<String, String> joinValueData = new LinkedHashMap<>();
                    joinValueData.put("lhs", dbDynamicForm.getLayoutTableName(module_name) + ".id");
                    joinValueData.put("rhs", "favourites.record_id");
                    joinValueData.put("type", "join");
                    joinValueData.put("table", "favourites");
                    joinValueData.put("where", "favourites.created_by = " + AssignedUserID);
                    joinValueData.put("operator", "=");
                    joinData.put("0", joinValueData);
                    hashMap.put("joins", joinData);
                    hashMap.put("query", "");
                    hashMap.put("advanced_search_favourite", true);
                }
                // Base64.DEFAULT breaks lines every 76 characters; removing the newlines keeps the
                // value on one line, and decoding with DEFAULT in onCreate accepts it.
                String AdvanceSearchJSONEncode = Base64.encodeToString(gson.toJson(hashMap).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT).replaceAll("\n", "");

                // A context string containing ".MainActivity" goes to the module-list receiver and
                // anything else to the records-list receiver, so the matching static setter must
                // have been called first.
                if (context.contains(".MainActivity")) {
                    moduleListAdvanceSearchJSON.SendModuleListAdvanceSearchJSON(AdvanceSearchJSONEncode);
                } else {
                    recordsListAdvanceSearchJSON.SendRecordsListAdvanceSearchJSON(AdvanceSearchJSONEncode);
                }

                // Saved under the key onCreate reads, so the next opening for this module restores
                // this search.
                myPreference.saveData("Advance Search Encode" + module_name, AdvanceSearchJSONEncode);
                finish();

            }
        } catch (Exception e) {
            // Any failure, such as an unregistered receiver, is printed, and the save and finish
            // above are skipped, leaving the screen open.
            e.printStackTrace();
        }
    }

    /**
     * Returns true for an empty array, so a screen with no groups is also treated as having no
     * rules.
     */
    public boolean areAllTrue(boolean[] array) {
        for (boolean b : array) {
            if (!b) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the second value of a range converted to its stored pattern, or null when the second
     * input is hidden or untagged; null tells GetAdvanceSearchRawData to send a single value.
     */
    public String GetSecondInputValue(LinearLayout lv_FieldValue_end) {
        String SelectedOperator2;
        if (lv_FieldValue_end.getChildCount() > 0 && lv_FieldValue_end.getChildAt(0) instanceof EditText) {
            EditText editValueEnd = (EditText) lv_FieldValue_end.getChildAt(0);
            if (editValueEnd != null && editValueEnd.getTag(R.id.name) != null) {
                SelectedOperator2 = editValueEnd.getTag(R.id.view_type).toString();
                // Both the container and the input must be visible; ValidateInputTakenFields shows
                // them only for range operators.
                if (lv_FieldValue_end.getVisibility() == VISIBLE && editValueEnd.getVisibility() == VISIBLE) {
                    String StringEntered = editValueEnd.getText().toString();

                    switch (SelectedOperator2) {
                        case "date":
                            return Utility.getDate(this, StringEntered, "CRM_DATE_FORMAT", "yyyy-MM-dd");
                        case "time":
                            return Utility.getDate(this, StringEntered, "CRM_TIME_FORMAT", "HH:mm:ss");
                        case "datetime":
                            return Utility.getDateTime(this, StringEntered,
                                    "CRM_DATETIME_FORMAT",
                                    "yyyy-MM-dd HH:mm:ss",
                                    "LOGIN_TIMEZONE",
                                    "LOGIN_TIMEZONE",
                                    "");
                        default:
                            return StringEntered;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the stored rule list for a field key, or a new empty list when the key is absent,
     * which the caller then stores.
     */
    public ArrayList<LinkedHashMap<String, Object>> CheckIfKeyExists(HashMap<String, Object> FieldhashMap,
                                                                     String SelectedField) {
        for (Map.Entry<String, Object> stringEntry : FieldhashMap.entrySet()) {
            if (stringEntry.getKey().equals(SelectedField)) {
                return (ArrayList<LinkedHashMap<String, Object>>) stringEntry.getValue();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Checks whether the field in the new rule already has a rule with the same operator and
     * value. Missing keys compare as "". Example: fieldName "tasks.status" splits into "tasks" and
     * "status", and the rules stored under "status" are compared.
     */
    public boolean CheckIfDataAlreadyExists(LinkedHashMap<String, Object> FieldhashMap,
                                            LinkedHashMap<String, Object> HashMap) {
        String StringOperator = HashMap.containsKey("operatoryType") ? String.valueOf(HashMap.get("operatoryType")) : "";
        String StringValue = HashMap.containsKey("inputValue") ? String.valueOf(HashMap.get("inputValue")) : "";
        String TempField = HashMap.containsKey("fieldName") ? String.valueOf(HashMap.get("fieldName")) : "";
        String[] Fields = TempField.split("\\.");
        if (Fields[1] == null) {
            Fields[1] = "";
        }
        for (Map.Entry<String, Object> stringObjectEntry : FieldhashMap.entrySet()) {
            // Only the list for that field is examined; once the key is found, the answer is given
            // without looking further.
            if (stringObjectEntry.getKey().equals(Fields[1])) {
                ArrayList<LinkedHashMap<String, Object>> hashMap1 = (ArrayList<LinkedHashMap<String, Object>>) stringObjectEntry.getValue();
                for (int i = 0; i < hashMap1.size(); i++) {
                    LinkedHashMap<String, Object> hashMap2 = hashMap1.get(i);
                    String StringData = hashMap2.containsKey("operatoryType") ? String.valueOf(hashMap2.get("operatoryType")) : "";
                    String StringData1 = hashMap2.containsKey("inputValue") ? String.valueOf(hashMap2.get("inputValue")) : "";
                    if (StringData.equals(StringOperator) && StringData1.equals(StringValue)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }


    /**
     * Appends an empty card to the group whose id matches the clicked add-rule text; ids 1 and 2
     * are shared by each group and its add-rule text.
     */
    private void AddInnerFields(int LinearID) {
        for (int i = 0; i < AllLinearlayouts.size(); i++) {
            if (AllLinearlayouts.get(i) != null) {

                LinearLayout linearLayout = AllLinearlayouts.get(i);
                if (LinearID == linearLayout.getId()) {
                    CreateAddField(linearLayout);
                    break;
                }
            }
        }
    }

    /**
     * Example: with count 3, "card" becomes "card_3".
     */
    private String GetFieldID(String FieldName) {
        return FieldName + "_" + count;
    }

    /**
     * Example: with FilterCounts 1, "Filter" becomes "Filter1".
     */
    private String GetFilterID(String FieldName) {
        return FieldName + FilterCounts;
    }

    /**
     * With a card id, removes that card and adds an empty one if it was the group's only card, so
     * no group is left with no cards. With 0, empties every group that holds a card and gives it
     * one fresh card.
     */
    private void ClearInnerFields(int deleteId) {
        // The reset makes the fresh cards start at id 2 again; the old cards are all removed in
        // this pass, so ids stay unique.
        if (deleteId == 0) {
            count = 1;
        }
        for (int j = 0; j < AllLinearlayouts.size(); j++) {
            if (AllLinearlayouts.get(j) != null) {
                LinearLayout linearLayout = AllLinearlayouts.get(j);
                for (int k = 0; k < linearLayout.getChildCount(); k++) {
                    if (linearLayout.getChildAt(k) instanceof CardView) {
                        CardView cardView = ((CardView) linearLayout.getChildAt(k));
                        if (cardView.getId() == deleteId) {
                            // The child count is checked before removal; a count of 1 means the
                            // card being removed is the last one.
                            if (linearLayout.getChildCount() != 1) {
                                linearLayout.removeViewAt(k);
                                break;
                            } else {
                                linearLayout.removeViewAt(k);
                                CreateAddField(linearLayout);
                                break;
                            }
                        } else if (deleteId == 0) {
                            // Card ids are never 0, so with deleteId 0 the first card in each
                            // group triggers this branch.
                            linearLayout.removeAllViews();
                            CreateAddField(linearLayout);
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * After the next layout pass, sets the thin side line beside the field column to the column's
     * height minus 10 pixels and to 2 pixels wide. Example: a column measured at 400 pixels gives
     * a 390-pixel line.
     */
    private void SetViewHeight(LinearLayout lvFields, View view) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Set the height of the View
            lvFields.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first, so each call resizes the line
                            // once.
                            lvFields.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int height = lvFields.getMeasuredHeight();
                            layoutParams.height = height - 10;
                            layoutParams.width = 2;
                            view.setLayoutParams(layoutParams);
                        }
                    });
        }
    }

    /**
     * Builds ModulesMap from the module table, keyed by plural label with the module name as
     * value.
     */
    public void GetModules() {
        ArrayList<HashMap<String, String>> modulelistHashMap = dbDynamicForm.getModuleNameAll(true);
        ModulesMap = new LinkedHashMap<>();
        for (int j = 0; j < modulelistHashMap.size(); j++) {
            HashMap<String, String> stringStringHashMap = modulelistHashMap.get(j);
            String module_name = stringStringHashMap.getOrDefault("module_name", "");
            String module_plural = stringStringHashMap.getOrDefault("module_plural", "");

            // Four internal line-item and email-event modules are left out of the picker.
            if (module_name != null && !module_name.equals("EmailEvent") &&
                    !module_name.equals("EmailRecipient") &&
                    !module_name.equals("QuotationLineItem") &&
                    !module_name.equals("OpportunityLineItem")) {
                // A module name already present as a value is skipped, so the first plural label
                // seen for it is kept.
                if (!ModulesMap.containsValue(module_name)) {
                    ModulesMap.put(module_plural, module_name);
                }

            }
        }
    }

    /**
     * Lists the modules a flex-relate field can point to: each key of the given dom list with a
     * non-empty value is matched against module names ignoring case, giving module name to
     * singular label.
     */
    private LinkedHashMap<String, String> GetFlexModules(String dom_name) {
        LinkedHashMap<String, String> flexModulesList = new LinkedHashMap<>();
        // Only an empty name is replaced by the default flex dom list; ValidateInputTakenFields
        // passes "" when the field has no options.
        if (dom_name != null && dom_name.isEmpty()) {
            dom_name = Constant.FLEX_RELATE_DOM_LIST;
        }
        HashMap<String, String> dom_list = dbDynamicForm.getDomListValueKey(dom_name);
        ArrayList<HashMap<String, String>> moduleList = dbDynamicForm.getModuleNameAll(true);
        for (String key : dom_list.keySet()) {
            if (!"".equals(dom_list.get(key))) {
                for (int j = 0; j < moduleList.size(); j++) {
                    HashMap<String, String> stringStringHashMap = moduleList.get(j);
                    String module_name = stringStringHashMap.getOrDefault("module_name", "");
                    String module_singular = stringStringHashMap.getOrDefault("module_singular", "");
                    if (module_name != null && module_name.equalsIgnoreCase(key)) {
                        flexModulesList.put(module_name, module_singular);
                    }
                }
            }
        }
        return flexModulesList;
    }

    /**
     * Builds field key to label for fields whose searchable value is "1". An address field expands
     * into country, state and city, and the first label for a key wins.
     */
    private LinkedHashMap<String, String> GetModuleFields(String ModuleName) {
        ArrayList<HashMap<String, Object>> SelectedFields = dbDynamicForm.getFieldDef(ModuleName);
        LinkedHashMap<String, String> objectHashMap = new LinkedHashMap<>();
        for (int j = 0; j < SelectedFields.size(); j++) {
            String name = "";
            if (SelectedFields.get(j).containsKey("name")) {
                name = String.valueOf(SelectedFields.get(j).get("name"));
            }
            String display_label = "";
            if (SelectedFields.get(j).containsKey("display_label")) {
                display_label = String.valueOf(SelectedFields.get(j).get("display_label"));
            }
            String searchable = "";
            if (SelectedFields.get(j).containsKey("searchable")) {
                searchable = String.valueOf(SelectedFields.get(j).get("searchable"));
            }
            if (searchable.equals("1")) {
                if (!objectHashMap.containsKey(name)) {
                    if (name.equals("address")) {
                        objectHashMap.put("country", "Country");
                        objectHashMap.put("state", "State");
                        objectHashMap.put("city", "City");
                    } else {
                        objectHashMap.put(name, display_label);
                    }
                }
            }

        }
        return objectHashMap;
    }

    /**
     * Only country, state and city count as address parts.
     */
    private boolean AddressFields(String Fields) {
        List<String> SelectedFields = new ArrayList<>();
        SelectedFields.add("country");
        SelectedFields.add("state");
        SelectedFields.add("city");
        return SelectedFields.contains(Fields);
    }

    /**
     * Returns a built-in definition for an address part, or an empty map for any other key.
     */
    private HashMap<String, Object> GetAddressFieldMap(String Fields) {
        HashMap<String, Object> addressMaps = new HashMap<>();
        switch (Fields) {
            case "country":
                addressMaps.put("name", "country");
                addressMaps.put("display_label", "Country");
                addressMaps.put("type", "text");
                break;
            case "state":
                addressMaps.put("name", "state");
                addressMaps.put("display_label", "State");
                addressMaps.put("type", "text");
                break;
            case "city":
                addressMaps.put("name", "city");
                addressMaps.put("display_label", "City");
                addressMaps.put("type", "text");
                break;
            case "postal_code":
                addressMaps.put("name", "postal_code");
                addressMaps.put("display_label", "Postal Code");
                addressMaps.put("type", "number");
                break;
            case "area":
                addressMaps.put("name", "area");
                addressMaps.put("display_label", "Area");
                addressMaps.put("type", "textarea");
                break;
            case "street":
                addressMaps.put("name", "street");
                addressMaps.put("display_label", "Street");
                addressMaps.put("type", "textarea");
                break;
            case "type":
                addressMaps.put("name", "type");
                addressMaps.put("display_label", "Address Type");
                addressMaps.put("type", "text");
                break;
        }
        return addressMaps;
    }

    /**
     * Handles the add-tag chip: opens the tag picker, and on a selection replaces the list with
     * the picked tags, stores their ids comma-joined on the first input, and rebuilds the chip
     * group through CreateAddTag.
     */
    void onAddTagChipClick(String SelectionType, String display_label, ArrayList<HashMap<String, String>> hashMapsList, Chip chip, ChipGroup group, EditText editValueStart, LinearLayout lvFieldValueStart, RelativeLayout relMain, View view12) {
                    TagModuleConcept.TagSelectedListPOP(AdvanceSearchActivity.this, SelectionType, display_label, module_name, "",
                            hashMapsList,
                            selectedList -> {
                                if (selectedList.size() > 0) {
                                    chip.setText(selectedList.size() + " Selected");

                                    // The old chips are removed and the same list object is
                                    // refilled, so the rebuilt group shows the new selection.
                                    group.removeAllViews();
                                    hashMapsList.clear();
                                    StringBuilder tagName = new StringBuilder();
                                    for (int m = 0; m < selectedList.size(); m++) {
                                        HashMap<String, String> hashMapTag = selectedList.get(m);
                                        if (tagName.length() == 0) {
                                            tagName.append(hashMapTag.get("id"));
                                        } else {
                                            tagName.append(",").append(hashMapTag.get("id"));
                                        }
                                        hashMapsList.add(m, hashMapTag);
                                    }
                                    // Example: tags with ids 4 and 9 give record_id "4,9".
                                    editValueStart.setTag(R.id.record_id, tagName);
                                    lvFieldValueStart.requestFocus();
                                    // An empty saved value is passed because the selection is
                                    // already in the list and in record_id.
                                    CreateAddTag(SelectionType, relMain, display_label, hashMapsList, "");


                                }
                            }, false, false, false);
                }

    /**
     * Sets up a tag value. Single-choice keeps the first input as a tag picker; multi-choice hides
     * it behind a chip group with a count chip and an add-tag chip. Saved tag ids are resolved
     * through SetTags.
     */
    private void CreateAddTag(String SelectionType, RelativeLayout relMain,
                              String display_label,
                              ArrayList<HashMap<String, String>> hashMapsList
            , String InputValueFromEdit) {
        if (relMain.getChildAt(0) instanceof LinearLayout) {
            LinearLayout lvFields = (LinearLayout) relMain.getChildAt(0);
            LinearLayout lvFieldValueStart = (LinearLayout) lvFields.getChildAt(3);
            EditText editValueStart = (EditText) lvFieldValueStart.getChildAt(0);
            editValueStart.setBackground(null);
            View view = relMain.getChildAt(1);
            // For single choice the input is emptied first and refilled only from a saved tag id.
            if (SelectionType.equals("single-choice")) {
                VisibilityOfFirstEditText(relMain, VISIBLE);

                if (lvFieldValueStart.getChildAt(0) instanceof EditText) {
                    editValueStart.setHint("Select Tag");
                    editValueStart.setText("");
                    editValueStart.setCursorVisible(false);
                    editValueStart.setClickable(true);
                    editValueStart.setInputType(InputType.TYPE_NULL);
                    // The input must be non-null here; SetTags puts the saved tag's name and id on
                    // the input and returns it for the picker.
                    if (!InputValueFromEdit.isEmpty()) {
                        hashMapsList.addAll(SetTags(SelectionType, editValueStart, InputValueFromEdit));
                    }
                    editValueStart.setOnClickListener(view12 -> {
                        TagModuleConcept.TagSelectedListPOP(AdvanceSearchActivity.this, SelectionType, display_label, module_name, "",
                                hashMapsList,
                                selectedList -> {
                                    // Each picked tag overwrites the text and id, so the last one
                                    // picked is shown, and the list also keeps every pick.
                                    if (selectedList.size() > 0) {
                                        for (int j = 0; j < selectedList.size(); j++) {
                                            HashMap<String, String> hashMap = selectedList.get(j);
                                            editValueStart.setText(hashMap.get("name"));
                                            editValueStart.setTag(R.id.record_id, hashMap.get("id"));
                                            hashMapsList.add(hashMap);
                                        }
                                    }
                                }, false, false, false);
                    });

                }
            } else {
                // Hiding the input keeps its record_id tag, which holds the comma-joined ids sent
                // in the payload.
                VisibilityOfFirstEditText(relMain, GONE);
                ChipGroup group = new ChipGroup(this);
                group.setClipToOutline(true);

                Chip chip = new Chip(this);

                if (!InputValueFromEdit.isEmpty()) {
                    hashMapsList.addAll(SetTags(SelectionType, editValueStart, InputValueFromEdit));
                }
                // With no tags the count chip stays hidden; otherwise it shows, for example, "3
                // Selected".
                if (hashMapsList.isEmpty()) {
                    chip.setVisibility(GONE);
                } else {
                    chip.setText(hashMapsList.size() + " Selected");
                }
                chip.setTextSize(12);
                chip.setChipCornerRadius(20);
                chip.setChipMinHeight(60);

                chip.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(this,
                        myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                chip.setCloseIconTint(ColorStateList.valueOf(ContextCompat.getColor(this,
                        myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                chip.setChipStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(this,
                        myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                chip.setChipStrokeWidth(2);
                chip.setChipBackgroundColorResource(android.R.color.transparent);

                Chip chip1 = new Chip(this);
                // The add chip's text comes from the add_tag string with the field label,
                // underlined through FromHtml.
                String text = getString(R.string.add_tag, display_label);
                chip1.setText(FromHtml.getHtmlBoldUnderLine(text, false, false));
                chip1.setTextSize(12);
                chip1.setChipCornerRadius(20);
                chip1.setChipMinHeight(60);

                chip1.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(this,
                        myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                chip1.setCloseIconTint(ColorStateList.valueOf(ContextCompat.getColor(this,
                        myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                chip1.setChipStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(this,
                        myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                chip1.setChipStrokeWidth(2);
                chip1.setChipBackgroundColorResource(android.R.color.transparent);

                group.addView(chip);
                group.addView(chip1);
                // The click listener is built with the chip, group and inputs it must update.
                chip1.setOnClickListener(new AddTagChipClickListener(this, SelectionType, display_label, hashMapsList, chip, group, editValueStart, lvFieldValueStart, relMain));
                lvFieldValueStart.setBackground(null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);

                lvFieldValueStart.addView(group, params);
                SetViewHeight(lvFields, view);
            }
        }
    }

    /**
     * Resolves saved tag ids against the stored tag list. Single choice, or one id, writes the
     * name and id to the input and returns that tag. Several ids return every tag that matches,
     * and only matched ids are kept in record_id.
     */
    private ArrayList<HashMap<String, String>> SetTags(String SelectionType, EditText
            editText, String FromEdit) {

        ArrayList<HashMap<String, String>> TagSelectionList = new ArrayList<>();
        // The full tag list is loaded once and scanned for each id.
        ArrayList<HashMap<String, String>> alltaglist = DBEmailList.getInstance(this).getEmailTag("");
        HashMap<String, String> TagsSelectionHashMap = new HashMap<>();
        // Single choice takes only the first matching tag.
        if (SelectionType.equals("single-choice")) {
            if (FromEdit != null && !FromEdit.isEmpty()) {
                for (int j = 0; j < alltaglist.size(); j++) {
                    HashMap<String, String> stringStringHashMap = alltaglist.get(j);
                    String TagName = stringStringHashMap.containsKey("name") ? stringStringHashMap.get("name") : "";
                    String TagID = stringStringHashMap.containsKey("id") ? stringStringHashMap.get("id") : "";
                    if (TagID != null && TagID.equals(FromEdit)) {
                        TagsSelectionHashMap = new HashMap<>();
                        TagsSelectionHashMap.put("name", TagName);
                        TagsSelectionHashMap.put("id", stringStringHashMap.get("id"));

                        editText.setText(TagName);
                        editText.setTag(R.id.record_id, stringStringHashMap.get("id"));
                        TagSelectionList.add(TagsSelectionHashMap);
                        break;
                    }
                }

            }
        } else {
            if (FromEdit != null && !FromEdit.isEmpty()) {
                StringBuilder tagNameBuilder = new StringBuilder();
                // Example: "3, 7, 9" with tags 3 and 9 known gives record_id "3,9" and returns two
                // tags.
                if (FromEdit.contains(",")) {
                    List<String> listSelectedTagIDs = Arrays.asList(FromEdit.split("\\s*,\\s*"));
                    for (int k = 0; k < listSelectedTagIDs.size(); k++) {
                        for (int j = 0; j < alltaglist.size(); j++) {
                            HashMap<String, String> stringStringHashMap = alltaglist.get(j);
                            String TagName = stringStringHashMap.containsKey("name") ? stringStringHashMap.get("name") : "";
                            String TagID = stringStringHashMap.containsKey("id") ? stringStringHashMap.get("id") : "";
                            if (TagID != null && TagID.equals(listSelectedTagIDs.get(k))) {

                                TagsSelectionHashMap = new HashMap<>();

                                if (tagNameBuilder.length() == 0) {
                                    tagNameBuilder.append(TagID);
                                } else {
                                    tagNameBuilder.append(",").append(TagID);
                                }
                                TagsSelectionHashMap.put("name", TagName);
                                TagsSelectionHashMap.put("id", TagID);

                                TagSelectionList.add(TagsSelectionHashMap);
                                break;
                            }
                        }
                    }
                    editText.setTag(R.id.record_id, tagNameBuilder);
                } else {
                    // A single id without a comma is treated like single choice.
                    for (int k = 0; k < alltaglist.size(); k++) {
                        HashMap<String, String> stringStringHashMap = alltaglist.get(k);
                        String TagName = stringStringHashMap.containsKey("name") ? stringStringHashMap.get("name") : "";
                        String TagID = stringStringHashMap.containsKey("id") ? stringStringHashMap.get("id") : "";
                        if (TagID != null && TagID.equals(FromEdit)) {

                            TagsSelectionHashMap = new HashMap<>();
                            TagsSelectionHashMap.put("name", TagName);
                            TagsSelectionHashMap.put("id", TagID);

                            TagSelectionList.add(TagsSelectionHashMap);
                            editText.setText(TagName);
                            editText.setTag(R.id.record_id, TagID);
                            break;
                        }
                    }
                }

            }
        }
        return TagSelectionList;
    }

    /**
     * Shows or hides the first value input. Showing also clears it, and any non-EditText child of
     * its container, such as a leftover chip group, is removed.
     */
    private void VisibilityOfFirstEditText(RelativeLayout relMain, int Visibility) {
        if (relMain.getChildAt(0) instanceof LinearLayout) {
            LinearLayout lvFields = (LinearLayout) relMain.getChildAt(0);
            LinearLayout lvFieldValueStart = (LinearLayout) lvFields.getChildAt(3);
            for (int i = 0; i < lvFieldValueStart.getChildCount(); i++) {
                if (lvFieldValueStart.getChildAt(i) instanceof EditText) {

                    EditText editValueStart = (EditText) lvFieldValueStart.getChildAt(i);
                    editValueStart.setVisibility(Visibility);
                    // Only showing clears the text; hiding keeps it, so a record_id or text under
                    // a chip group survives.
                    if (Visibility == VISIBLE) {
                        editValueStart.setText("");
                        editValueStart.setCursorVisible(true);
                    }
                    lvFieldValueStart.setBackground(ContextCompat.getDrawable(this, R.drawable.border_black));
                    editValueStart.requestFocus();
                    editValueStart.setFocusableInTouchMode(true);
                    // Input type is reset to TYPE_NULL, so the type handling in
                    // ValidateInputTakenFields has to set the keyboard again afterwards.
                    editValueStart.setRawInputType(InputType.TYPE_NULL);
                    editValueStart.setInputType(InputType.TYPE_NULL);
                } else {
                    lvFieldValueStart.removeViewAt(i);
                }
            }

            SetViewHeight(lvFields, relMain.getChildAt(1));
        }
    }

    /**
     * Shows or hides the second value input, always hiding and clearing the flex record input, and
     * clears the second input's text; other children of its container are removed.
     */
    private void VisibilityOfSecondEditText(RelativeLayout relMain, int Visibility) {
        if (relMain.getChildAt(0) instanceof LinearLayout) {

            LinearLayout lvFields = (LinearLayout) relMain.getChildAt(0);
            LinearLayout lvFieldValueEnd = (LinearLayout) lvFields.getChildAt(4);
            lvFieldValueEnd.setVisibility(Visibility);
            LinearLayout lv_FieldValueflex = (LinearLayout) lvFields.getChildAt(5);
            EditText editValueFlex = (EditText) lv_FieldValueflex.getChildAt(0);
            // Every reset hides the flex part, and CreateFlexRecordSelectionView shows it again
            // only for flex-relate fields.
            lv_FieldValueflex.setVisibility(GONE);
            editValueFlex.setText("");

            for (int i = 0; i < lvFieldValueEnd.getChildCount(); i++) {
                if (lvFieldValueEnd.getChildAt(i) instanceof EditText) {

                    EditText editValueEnd = (EditText) lvFieldValueEnd.getChildAt(i);
                    editValueEnd.setText("");
                    editValueEnd.setVisibility(Visibility);
                } else {
                    lvFieldValueEnd.removeViewAt(i);
                }
            }

            SetViewHeight(lvFields, relMain.getChildAt(1));
        }
    }

    /**
     * Shows or hides the first value container, leaving the second alone, and resizes the side
     * line.
     */
    private void VisibilityOfInputs(RelativeLayout relMain, int Visibility) {
        if (relMain.getChildAt(0) instanceof LinearLayout) {

            LinearLayout lvFields = (LinearLayout) relMain.getChildAt(0);

            SetViewHeight(lvFields, relMain.getChildAt(1));

            LinearLayout lvFieldValueStart = (LinearLayout) lvFields.getChildAt(3);
            lvFieldValueStart.setVisibility(Visibility);
            EditText editValueStart = (EditText) lvFieldValueStart.getChildAt(0);
            // The text is cleared every time, so a saved value has to be written after this call.
            editValueStart.setText("");

        }
    }

    /**
     * Receives the keys picked in ItemsSelectedListPOP; it is only called when at least one item
     * was picked.
     */
    public interface ReturnSelectedValuesFomPop {
        void ReturnSelectedValuesList(ArrayList<String> mapsList);
    }

    /**
     * Receives the Base64 search when the caller context contains ".MainActivity".
     */
    public interface ModuleListAdvanceSearchJSON {
        void SendModuleListAdvanceSearchJSON(String JSON);
    }

    /**
     * Receives the Base64 search for every other caller context.
     */
    public interface RecordsListAdvanceSearchJSON {
        void SendRecordsListAdvanceSearchJSON(String JSON);
    }

}
