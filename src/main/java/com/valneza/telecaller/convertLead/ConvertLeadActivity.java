/*
 * Builds a tabbed screen that converts one record into records of other modules and saves them in
 * one request. getConvertLayout reads the stored convert layout, keeps the enabled modules sorted
 * by key, adds one tab per module and collects the field names that getDetail then fetches for the
 * record. The getDetail response fills arrayListRecords for the fragments and starts
 * call_converted_lead_suggestions, whose data ResetData and page changes hand to a fragment.
 * Fragments report their views, validation flags and values back through the callback methods into
 * the shared maps. The save button reads those maps, merges every module's values into
 * name_value_list and posts them through SaveConvertLead.
 */
package com.valneza.telecaller.convertLead;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valneza.telecaller.APIServices.ConvertLeadAPI;
import com.valneza.telecaller.APIServices.GetEntry;
import com.valneza.telecaller.APIServices.SaveConvertLead;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the host for ConvertLeadFragment pages, which call SaveData_view, CheckValidation,
 * SaveData and Account_Data on it. The activity keeps every module's views and flags in its own
 * maps, and the save button reads them from there.
 */
public class ConvertLeadActivity extends AppCompatActivity implements  ConvertLeadFragment.GetSaveData, ConvertLeadFragment.AccountDataSet {
    /**
     * Holds one page per entry of arrayList_module_list, so a page position is also an index into
     * that list.
     */
    public ViewPager mViewPager;
    /**
     * Holds one map per enabled module with the keys module_key, module_label, required and
     * enable. It is sorted by module_key, so tab i, page i and entry i always describe the same
     * module.
     */
    private final ArrayList<HashMap<String, String>> arrayList_module_list = new ArrayList<>();
    /**
     * Maps a module key to the last flag reported by CheckValidation. At save time a true flag
     * counts as missing required fields, blocks the save and moves the pager to that module.
     */
    private final Map<String, Boolean> Validation_module_wise = new LinkedHashMap<>();
    /**
     * Maps a module key to the entry built in SaveData_view. That entry holds "module",
     * "module_required", key+"view" and key+"headerview". Saving, suggestions and Account_Data all
     * look up a module's views through this map.
     */
    private final LinkedHashMap<String, LinkedHashMap<String, Object>> linkedHashMap = new LinkedHashMap<>();
    private TabLayout tab_layout;
    private LinearLayout ll_empty;
    private DBDynamicForm dbDynamicForm;
    private GetEntry getEntry;
    private SaveConvertLead saveConvertLead;
    /**
     * Created once in onCreate. It is attached to the pager here and attached again when the
     * record details arrive.
     */
    private MyPagerAdapter adapterViewPager;
    private MaterialCardView tab_card;
    private MySharedPreference myPreference;
    @Override
    public void onBackPressed() {
        // finish() runs after the default back handling. The toolbar's back arrow also comes
        // through this method.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the Intercom launcher while this screen is built. onResume hides it again and
        // onStop shows it.
        Boolean showIntercomLauncher = false;
        com.valneza.telecaller.kotlinRoom.UniversalSingletons.Companion.intercomLauncherVisibility(showIntercomLauncher, this);
        myPreference = MySharedPreference.getInstance(this);
        // The stored theme must be applied before setContentView, or the inflated views would not
        // use it.
        setTheme(myPreference.getDataInt("Theme"));
        com.valneza.telecaller.kotlinRoom.UniversalSingletons.Companion.languageSelection(this);
        setContentView(R.layout.activity_convert_lead);

        // When the preference is set, FLAG_SECURE blocks screenshots and showing the window on
        // non-secure displays.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        com.valneza.telecaller.kotlinRoom.CheckConfig.Companion.applyStatusBarColor(this);
        mViewPager = findViewById(R.id.viewpager);
        tab_layout = findViewById(R.id.tab_layout1);
        ll_empty = findViewById(R.id.ll_empty);
        tab_card = findViewById(R.id.tab_card);
        dbDynamicForm = DBDynamicForm.getInstance(this);
        getEntry = new GetEntry().getInstance(this);
        saveConvertLead = new SaveConvertLead().getInstance(this);
        final Toolbar toolbar = findViewById(R.id.toolbar_detail);
        // The singular module name here is used only for the toolbar title, for example "Convert "
        // followed by that name. The intent extra read below then replaces it for every API call
        // and for the menu.
        Lead_backend_key = dbDynamicForm.getModuleName("Lead", "module_name", "module_singular");
        toolbar.setTitle("Convert " + Lead_backend_key);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        IconicsDrawable backIcon = new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_angle_left)
                .colorRes(R.color.white)
                .sizeDp(15);
        toolbar.setNavigationIcon(backIcon);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is missing, and that null is passed on to the
        // requests.
        Lead_backend_key = intent.getStringExtra("module_name");
        Lead_record_id = intent.getStringExtra("record_id");
        // Must run before the size check below, because it fills arrayList_module_list and the
        // tabs. When layout fields exist, it may also start the getDetail request.
        getConvertLayout();
        // The progress dialog stays up until one of the network callbacks or the empty branch
        // below dismisses it.
        com.valneza.telecaller.custom.AlertDialogCustom.showProgressDialog(this, getString(R.string.please_wait));
        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
        // The adapter is attached only when at least one enabled module exists. Otherwise the
        // empty view replaces the tabs and the pager.
        if (arrayList_module_list.size() > 0) {
            mViewPager.setAdapter(adapterViewPager);
            mViewPager.setVisibility(View.VISIBLE);
            ll_empty.setVisibility(View.GONE);
            tab_card.setVisibility(View.VISIBLE);
        } else {
            com.valneza.telecaller.custom.AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
            ll_empty.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
            tab_card.setVisibility(View.GONE);
        }
        // Tapping a tab moves the pager to the same index. Tab and page orders match because both
        // come from arrayList_module_list.
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Get the current tab position
                int position = tab.getPosition();

                // Set the current item of the ViewPager to the selected tab
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Each page change hands the current module's suggestion rows and header views to
        // convertLeadFragment. That field holds whichever fragment getItem created last.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Any page change counts as having visited all modules, which is what allows
                // saving.
                IsAllModuleVisited = true;
                if (getCurrentFocus() != null) {
                    getCurrentFocus().clearFocus();
                }
                // Does nothing until suggestions have arrived, since arrayList_suggestion_data
                // starts empty.
                if (arrayList_suggestion_data != null && linkedHashMap != null && !arrayList_suggestion_data.isEmpty() && !arrayList_module_list.isEmpty()) {
                    // Reads the module key from the pager's current item rather than from the
                    // position argument.
                    String ModuleName = arrayList_module_list.get(mViewPager.getCurrentItem()).get("module_key");
                    List<View> allView_header = new ArrayList<>();
                    for (Map.Entry<String, LinkedHashMap<String, Object>> entry : linkedHashMap.entrySet()) {
                        if (entry.getKey().equals(ModuleName)) {
                            LinkedHashMap<String, Object> linkedHashMap = entry.getValue();
                            // The key is the module name plus "headerview", so for module
                            // "Contacts" it reads "Contactsheaderview". The local map here shadows
                            // the field of the same name. If the module has no registered entry,
                            // the list stays empty.
                            allView_header = (List<View>) linkedHashMap.get(linkedHashMap.get("module") + "headerview");
                            break;
                        }
                    }
                    ArrayList<LinkedHashMap<String, Object>> arrayList_module_data = new ArrayList<>();
                    // Takes the "module_data" list of the first suggestion entry whose
                    // "module_name" equals the current module key. If no entry matches, the list
                    // stays empty.
                    for (int i = 0, suggestion_dataSize = arrayList_suggestion_data.size(); i < suggestion_dataSize; i++) {
                        LinkedHashMap<String, Object> linkedHashMap = arrayList_suggestion_data.get(i);
                        String module_name = "";
                        if (linkedHashMap.containsKey("module_name")) {
                            module_name = String.valueOf(linkedHashMap.get("module_name"));
                        }
                        if (ModuleName != null && ModuleName.equals(module_name)) {
                            arrayList_module_data = (ArrayList<LinkedHashMap<String, Object>>) linkedHashMap.get("module_data");
                            break;
                        }
                    }
                    if (convertLeadFragment != null) {
                        // Runs only when neither showcase preference is set. It selects the page
                        // found for ModuleName, which is the current item itself.
                        if (!arrayList_module_list.isEmpty() && !myPreference.getBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE") && !myPreference.getBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE_ISSHOW")) {
                            mViewPager.setCurrentItem(get_module_name_for_show_validation(arrayList_module_list, ModuleName));
                        }
                        convertLeadFragment.Suggestion_data(ModuleName, arrayList_module_data, allView_header);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Do nothing
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Do nothing
            }
        });
        // Associate TabLayout with ViewPager
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout));
        // Any touch on the pager or the tabs also sets the visited flag. Returning false leaves
        // the touch to the view's normal handling, so swiping still works.
        mViewPager.setOnTouchListener((view, motionEvent) -> {
            IsAllModuleVisited = true;
            return false;
        });
        tab_layout.setOnTouchListener((view, motionEvent) -> {
            IsAllModuleVisited = true;
            return false;
        });
        Button buttonSave = toolbar.findViewById(R.id.buttonSave);
        // Save flow: check the visited flag, collect values per module, move related-module data
        // aside, check validation in module order, then send.
        buttonSave.setOnClickListener(view -> {
            // With one module there is nothing else to visit, so saving is allowed at once.
            if (arrayList_module_list.size() == 1) {
                IsAllModuleVisited = true;
            }
            if (IsAllModuleVisited) {
                if (!arrayList_module_list.isEmpty()) {
                    com.valneza.telecaller.custom.AlertDialogCustom.showProgressDialog(ConvertLeadActivity.this, "Saving ...", false);
                    // A new map on every attempt means values collected on an earlier tap do not
                    // carry over. It also drops anything SaveData merged before this point.
                    name_value_list = new LinkedHashMap<>();

                    // For each module in list order, the loop finds its registered views and asks
                    // convertLeadFragment to read them. putAll lets a later module overwrite a key
                    // that an earlier module also returned.
                    for (int i1 = 0; i1 < arrayList_module_list.size(); i1++) {
                        for (Map.Entry<String, LinkedHashMap<String, Object>> entry : linkedHashMap.entrySet()) {
                            if (entry.getKey().equals(arrayList_module_list.get(i1).get("module_key"))) {
                                LinkedHashMap<String, Object> linkedHashMap = entry.getValue();
                                String moduleKey = String.valueOf(linkedHashMap.get("module"));
                                String moduleRequired = String.valueOf(linkedHashMap.get("module_required"));
                                List<View> allEditText_view = (List<View>) linkedHashMap.get(moduleKey + "view");
                                List<View> allHeaderEditText_view = (List<View>) linkedHashMap.get(moduleKey + "headerview");
                                if (convertLeadFragment != null) {
                                    name_value_list.putAll(convertLeadFragment.Get_Save_Data(moduleKey, allEditText_view, allHeaderEditText_view, moduleRequired));
                                }
                            }
                        }
                    }
                }

                // An empty result, for example when no module registered views, ends in the
                // err_common warning instead of a request.
                if (name_value_list.size() > 0) {
                    HashMap<String, Object> module_relate_data = new HashMap<>();
                    List<String> removeKey = new ArrayList<>();
                    for (Map.Entry<String, Object> entry : name_value_list.entrySet()) {
                        // A key such as "Contacts_related_modules" is stored as "Contacts" in
                        // module_relate_data. Keys are removed in a second loop because removing
                        // them while iterating entrySet would throw
                        // ConcurrentModificationException.
                        if (entry.getKey().endsWith("_related_modules")) {
                            module_relate_data.put(entry.getKey().replace("_related_modules", ""), entry.getValue());
                            removeKey.add(entry.getKey());
                        }
                    }
                    if (removeKey.size() > 0) {
                        for (int i = 0; i < removeKey.size(); i++) {
                            name_value_list.remove(removeKey.get(i));
                        }
                    }
                    // "module_related" is a list holding at most one map, and that map carries all
                    // related-module entries.
                    ArrayList<HashMap<String, Object>> then_module_data = new ArrayList<>();
                    if (!module_relate_data.isEmpty()) {
                        then_module_data.add(module_relate_data);
                    }
                    if (then_module_data.size() > 0) {
                        name_value_list.put("module_related", then_module_data);
                    }

                    // Walks the modules in sorted order and checks the first module whose flag is
                    // true: it records true, jumps to that page and stops. Modules that never
                    // reported a flag are skipped, and false flags are only recorded.
                    List<Boolean> validation_true_false = new ArrayList<>();
                    if (Validation_module_wise.size() > 0) {
                        sortByValue(arrayList_module_list);
                        outerLoop:
                        for (int i1 = 0; i1 < arrayList_module_list.size(); i1++) {
                            String modulekey = arrayList_module_list.get(i1).get("module_key");
                            for (Map.Entry<String, Boolean> entry : Validation_module_wise.entrySet()) {
                                if (entry.getKey().equals(modulekey)) {
                                    if (entry.getValue()) {
                                        validation_true_false.add(true);
                                        int positionToJump = get_module_name_for_show_validation(arrayList_module_list, modulekey);
                                        mViewPager.setCurrentItem(positionToJump);
                                        break outerLoop;
                                    } else {
                                        validation_true_false.add(false);
                                    }
                                }
                            }
                        }
                    }
                    // The request goes out only when no module reported true. It sends the module
                    // key from the intent, the record id and the collected map.
                    if (!validation_true_false.contains(true)) {
                        saveConvertLead.getSaveconvertlead(
                                ConvertLeadActivity.this, Lead_backend_key, Lead_record_id, name_value_list, new SaveConvertLead.VolleyResponseListener() {
                                    @Override
                                    public void onError(String errorMessage) {
                                        runOnUiThread(() -> {
                                            com.valneza.telecaller.custom.AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                                            com.valneza.telecaller.kotlinRoom.APIErrorHandling.Companion.displayHttpErrorHandling(ConvertLeadActivity.this, errorMessage);
                                        });
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        runOnUiThread(() -> {
                                            // An empty body or the literal text "null" both end in
                                            // the empty_response dialog.
                                            if (!response.isEmpty() && !response.equals("null")) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    // org.json returns a numeric 200 as an Integer, so
                                                    // only a numeric status passes this check. A status
                                                    // of "200" in quotes falls through to
                                                    // handleAPIResponseWithout200StatusCode.
                                                    if (jsonObject.get("status").equals(200)) {
                                                        // An error message in a 200 response shows a warning
                                                        // and leaves the screen open, so the user can edit
                                                        // and save again.
                                                        if (jsonObject.has("error_message")) {
                                                            com.valneza.telecaller.custom.AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                                                            com.valneza.telecaller.custom.AlertDialogCustom.showDialog(ConvertLeadActivity.this, getResources().getString(R.string.error), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                                        } else {
                                                            // The returned "id" becomes the record id for
                                                            // ContactDetailActivity. FLAG_ACTIVITY_CLEAR_TOP and
                                                            // finish() keep this screen off the back stack.
                                                            String recordId = jsonObject.getString("id");
                                                            com.valneza.telecaller.custom.AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                                                            com.valneza.telecaller.custom.ToastMsgCustom.ShowSuccessMsg(ConvertLeadActivity.this, R.string.lead_converted_success);
                                                            Lead_record_id = recordId;
                                                            Intent intent = new Intent(ConvertLeadActivity.this, ContactDetailActivity.class);
                                                            intent.putExtra("record_id", Lead_record_id);
                                                            intent.putExtra("module_name", Lead_backend_key);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            startActivity(intent);
                                                            finish();
                                                        }
                                                    } else {
                                                        com.valneza.telecaller.custom.AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                                                        com.valneza.telecaller.kotlinRoom.APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(ConvertLeadActivity.this, jsonObject);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    com.valneza.telecaller.custom.AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                                                    com.valneza.telecaller.custom.AlertDialogCustom.showDialog(ConvertLeadActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                                }
                                            } else {
                                                com.valneza.telecaller.custom.AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                                                com.valneza.telecaller.custom.AlertDialogCustom.showDialog(ConvertLeadActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                            }
                                        });
                                    }
                                });
                    } else {
                        com.valneza.telecaller.custom.AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                        com.valneza.telecaller.custom.AlertDialogCustom.showDialog(ConvertLeadActivity.this, getString(R.string.Required_Fields_alert), getString(R.string.missing_required_fields), "MESSAGE_WARNING_TYPE");
                    }
                } else {
                    // The isDestroyed check keeps a dialog from being shown for an activity that
                    // is already gone.
                    if (!isDestroyed()) {
                        com.valneza.telecaller.custom.AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                        com.valneza.telecaller.custom.AlertDialogCustom.showDialog(ConvertLeadActivity.this, "Alert", getString(R.string.err_common), "MESSAGE_WARNING_TYPE");
                    }
                }
            }else{
                // Not visited yet: this lists the labels from index 1 onward, skipping the first
                // module in sorted order. For labels Accounts, Contacts and Opportunities, the
                // message reads "Please once verify Contacts, Opportunities module's data and
                // proceed..!".
                com.valneza.telecaller.custom.AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                List<String>module_list_Labels = new ArrayList<>();
                for (int i2=1;i2 < arrayList_module_list.size();i2++) {
                    String moduleLabel = arrayList_module_list.get(i2).get("module_label");
                    module_list_Labels.add(moduleLabel);
                }
                com.valneza.telecaller.custom.AlertDialogCustom.showDialog(
                        ConvertLeadActivity.this, "Conformation", "Please once verify "+ TextUtils.join(", ", module_list_Labels) + " module's data and proceed..!", "MESSAGE_WARNING_TYPE");
            }
        });
    }

    /**
     * Clearing first keeps the menu from being inflated twice. The more and refresh items are
     * hidden, and CheckConfig decides whether the video-help icon shows for the "create" context
     * of this module.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Clear any existing menu items
        menu.clear();

        // Inflate the menu layout file
        getMenuInflater().inflate(R.menu.duplicate_option_menu, menu);
        menu.findItem(R.id.action_more).setVisible(false);
        menu.findItem(R.id.refresh_record).setVisible(false);
        CheckConfig.Companion.makeYoutubeIconVisible(this, "create", Lead_backend_key, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the video-help item is handled here; every other item goes to the default handling.
        int id = item.getItemId();
        if (id == R.id.youtube) {
            CheckConfig.Companion.openYoutubeActivity(this, "create", Lead_backend_key);
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Searches the list linearly and returns the index of the first entry whose module_key equals
     * module_key, or 0 when none does. For [Accounts, Contacts] and "Contacts" it returns 1. A
     * null module_key throws at equals.
     */
    private int get_module_name_for_show_validation(ArrayList<HashMap<String, String>> arrayList_module_list, String module_key) {
        int positionToJump = 0;
        for (int i = 0; i < arrayList_module_list.size(); i++) {
            if (module_key.equals(arrayList_module_list.get(i).get("module_key"))) {
                positionToJump = i;
                break;
            }
        }
        return positionToJump;
    }

    /**
     * Adds account_id, contact_id and Opportunity_id to the caller's list, plus team_set_id when
     * team_id is present. Names already in the list are not removed, so duplicates can be sent.
     * The response fills arrayListRecords and starts the suggestions request.
     */
    private void getDetail(List<String> select_fields) {
        select_fields.add("account_id");
        select_fields.add("contact_id");
        select_fields.add("Opportunity_id");
        if (select_fields.contains("team_id")) {
            select_fields.add("team_set_id");
        }
        List<String> link_name_to_fields_array = new ArrayList<>();
        // No related links are requested, so the response carries only the record's own fields.
        getEntry.getEntry(this, Lead_backend_key, Lead_record_id, select_fields, link_name_to_fields_array, new GetEntry.VolleyResponseListener() {
            @Override
            public void onError(String errorMessage) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        com.valneza.telecaller.custom.AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                        APIErrorHandling.Companion.displayHttpErrorHandling(ConvertLeadActivity.this, errorMessage);
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!response.isEmpty() && !response.equals("null")) {
                            try {
                                JSONObject jobjresr = new JSONObject(response);
                                if (jobjresr.get("status").equals(200)) {
                                    // An error message in a 200 response only dismisses the
                                    // dialog: no message is shown and the pager is not attached.
                                    if (jobjresr.has("error_message")) {
                                        com.valneza.telecaller.custom.AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                                    } else {
                                        // Without "entry_list" nothing is stored and the dialog
                                        // stays up.
                                        if (jobjresr.has("entry_list")) {
                                            JSONObject record_object = jobjresr.getJSONObject("entry_list");
                                            HashMap<String, Object> hashMap_recods = new HashMap<>();
                                            String id = record_object.getString("id");
                                            hashMap_recods.put("id", id);
                                            String module_name = record_object.getString("module_name");
                                            hashMap_recods.put("module_name", module_name);
                                            // Starts the suggestions request with the id and
                                            // module name the server returned, before this
                                            // record's fields are parsed.
                                            call_converted_lead_suggestions(id, module_name);
                                            // "name_value_list" arrives as JSON text. Each field
                                            // inside it is itself an object whose sub keys are
                                            // scanned.
                                            JSONObject jsonObject = new JSONObject(record_object.getString("name_value_list"));
                                            Iterator<String> keys = jsonObject.keys();
                                            while (keys.hasNext()) {
                                                String key = keys.next();
                                                try {
                                                    JSONObject jsonObject_User_response = new JSONObject(jsonObject.getString(key));
                                                    Iterator<String> keys_top = jsonObject_User_response.keys();
                                                    while (keys_top.hasNext()) {
                                                        String user_sub_key = keys_top.next();
                                                        // A sub value that parses as a JSON object is
                                                        // skipped. For the other sub values, the last plain
                                                        // sub key in iteration order decides what is stored:
                                                        // its text when the key is "value", otherwise an
                                                        // empty string.
                                                        try {
                                                            // Only plain (non-object) sub values are taken over
                                                            new JSONObject(jsonObject_User_response.getString(user_sub_key));
                                                        } catch (Exception e) {
                                                            try {
                                                                if (user_sub_key.equals("value")) {
                                                                    String value = jsonObject_User_response.getString(user_sub_key);
                                                                    hashMap_recods.put(key, value);
                                                                } else {
                                                                    hashMap_recods.put(key, "");
                                                                }
                                                            } catch (Exception e1) {
                                                                e1.printStackTrace();
                                                                // A failure while reading a sub value stops the scan
                                                                // of that field's remaining sub keys.
                                                                break;
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // arrayListRecords is the list passed to every
                                            // fragment, so fragments created after this point see
                                            // the record's values.
                                            arrayListRecords.add(hashMap_recods);
                                            // Attaching the adapter here happens after the record
                                            // data exists. The visibility toggles repeat
                                            // onCreate's rule: pages when modules exist, the empty
                                            // view otherwise.
                                            if (adapterViewPager != null && arrayList_module_list.size() > 0) {
                                                mViewPager.setAdapter(adapterViewPager);
                                                ll_empty.setVisibility(View.GONE);
                                                mViewPager.setVisibility(View.VISIBLE);
                                                tab_card.setVisibility(View.VISIBLE);
                                            } else {
                                                mViewPager.setVisibility(View.GONE);
                                                tab_card.setVisibility(View.GONE);
                                                ll_empty.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                } else {
                                    com.valneza.telecaller.custom.AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                                    APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(ConvertLeadActivity.this, jobjresr);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                com.valneza.telecaller.custom.AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                                com.valneza.telecaller.custom.AlertDialogCustom.showDialog(ConvertLeadActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                            }
                        } else {
                            com.valneza.telecaller.custom.AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                            com.valneza.telecaller.custom.AlertDialogCustom.showDialog(ConvertLeadActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                        }
                    }
                });
            }
        });
    }
    /**
     * Holds one map per suggestion entry, each carrying "module_name" and a "module_data" list of
     * rows. Each successful suggestions response replaces it whole.
     */
    private ArrayList<LinkedHashMap<String, Object>> arrayList_suggestion_data = new ArrayList<>();
    /**
     * Dismisses the progress dialog, then gives the current page's module the same suggestion rows
     * and header views that onPageSelected would. getChildCount() > 0 makes sure the pager already
     * has page views before the current item is looked up.
     */
    private void ResetData() {
        com.valneza.telecaller.custom.AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
        if (arrayList_module_list != null && arrayList_suggestion_data != null && linkedHashMap != null && !arrayList_suggestion_data.isEmpty() && mViewPager != null && mViewPager.getChildCount() > 0) {
            String ModuleName = arrayList_module_list.get(mViewPager.getCurrentItem()).get("module_key");
            List<View> allView_header = new ArrayList<>();
            for (Map.Entry<String, LinkedHashMap<String, Object>> entry : linkedHashMap.entrySet()) {
                if (entry.getKey().equals(ModuleName)) {
                    LinkedHashMap<String, Object> linkedHashMap = entry.getValue();
                    allView_header = (List<View>) linkedHashMap.get(linkedHashMap.get("module") + "headerview");
                    break;
                }
            }
            ArrayList<LinkedHashMap<String, Object>> arrayList_module_data = new ArrayList<>();
            for (int i = 0, suggestion_dataSize = arrayList_suggestion_data.size(); i < suggestion_dataSize; i++) {
                LinkedHashMap<String, Object> linkedHashMap = arrayList_suggestion_data.get(i);
                String module_name = "";
                if (linkedHashMap.containsKey("module_name")) {
                    module_name = String.valueOf(linkedHashMap.get("module_name"));
                }
                if (ModuleName != null && ModuleName.equals(module_name)) {
                    arrayList_module_data = (ArrayList<LinkedHashMap<String, Object>>) linkedHashMap.get("module_data");
                    break;
                }
            }
            if (convertLeadFragment != null) {
                if (!arrayList_module_list.isEmpty() && !myPreference.getBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE") && !myPreference.getBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE_ISSHOW")) {
                    mViewPager.setCurrentItem(get_module_name_for_show_validation(arrayList_module_list, ModuleName));
                }
                convertLeadFragment.Suggestion_data(ModuleName, arrayList_module_data, allView_header);
            }
        }
    }
    /**
     * Converts the suggestions JSON into nested maps. Array values become lists of maps, arrays
     * one level deeper become lists of string maps, and everything else is stored as text through
     * getString.
     */
    private void call_converted_lead_suggestions(String id, String module_name) {
        ConvertLeadAPI convertLeadAPI = new ConvertLeadAPI().getInstance(this);
        convertLeadAPI.getConvertLeadSuggestions(this, id, module_name, new ConvertLeadAPI.VolleyResponseListener() {
            @Override
            public void onError(String errorMessage) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        APIErrorHandling.Companion.displayHttpErrorHandling(ConvertLeadActivity.this, errorMessage);
                        // On a network error the message is shown first, then ResetData dismisses
                        // the dialog and passes whatever suggestion data is already held.
                        ResetData();
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!response.isEmpty() && !response.equals("null")) {
                            try {
                                JSONObject jobjresr = new JSONObject(response);
                                if (jobjresr.get("status").equals(200)) {
                                    // An error message in a 200 response leaves the previous
                                    // suggestion list untouched.
                                    if (!jobjresr.has("error_message")) {
                                        JSONArray jsonArrayData = jobjresr.getJSONArray("data");
                                        // Replacing the list, rather than adding to it, keeps
                                        // stale entries from an earlier response out.
                                        arrayList_suggestion_data = new ArrayList<>();
                                        for (int i = 0; i < jsonArrayData.length(); i++) {
                                            JSONObject jsonObjectData = jsonArrayData.getJSONObject(i);
                                            Iterator<String> keysDat = jsonObjectData.keys();
                                            LinkedHashMap<String, Object> hashMap = new LinkedHashMap<>();
                                            while (keysDat.hasNext()) {
                                                String keyDat = keysDat.next();
                                                Object valueDat = jsonObjectData.get(keyDat);
                                                if (valueDat instanceof JSONArray) {
                                                    JSONArray mop = jsonObjectData.getJSONArray(keyDat);
                                                    List<LinkedHashMap<String, Object>> hashMapList = new ArrayList<>();
                                                    for (int j = 0; j < mop.length(); j++) {
                                                        // getJSONObject throws when an element is not an
                                                        // object, and the catch below then leaves a partly
                                                        // filled list.
                                                        JSONObject nextObjMop = mop.getJSONObject(j);
                                                        Iterator<String> keys = nextObjMop.keys();
                                                        LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();
                                                        while (keys.hasNext()) {
                                                            String key = keys.next();
                                                            Object value = nextObjMop.get(key);
                                                            if (value instanceof JSONArray) {
                                                                List<LinkedHashMap<String, Object>> hashMapList1 = new ArrayList<>();
                                                                JSONArray objArray = nextObjMop.getJSONArray(key);
                                                                for (int j1 = 0; j1 < objArray.length(); j1++) {
                                                                    JSONObject jsonObject = objArray.getJSONObject(j1);
                                                                    LinkedHashMap<String, Object> hashMap1 = new LinkedHashMap<>();
                                                                    Iterator<String> next = jsonObject.keys();
                                                                    while (next.hasNext()) {
                                                                        String key1 = next.next();
                                                                        // getString turns any value into text, so objects or
                                                                        // arrays at this depth are kept as their JSON text.
                                                                        String value1 = jsonObject.getString(key1);
                                                                        hashMap1.put(key1, value1);
                                                                    }
                                                                    hashMapList1.add(hashMap1);
                                                                }
                                                                linkedHashMap.put(key, hashMapList1);
                                                            } else {
                                                                linkedHashMap.put(key, nextObjMop.getString(key));
                                                            }
                                                        }
                                                        hashMapList.add(linkedHashMap);
                                                    }
                                                    hashMap.put(keyDat, hashMapList);
                                                } else {
                                                    hashMap.put(keyDat, jsonObjectData.getString(keyDat));
                                                }
                                            }
                                            arrayList_suggestion_data.add(hashMap);
                                        }
                                    }
                                } else {
                                    com.valneza.telecaller.custom.AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                                    APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(ConvertLeadActivity.this, jobjresr);
                                }
                            } catch (JSONException jsonException) {
                                // A parse error is only printed; ResetData below still runs.
                                jsonException.printStackTrace();
                            }
                        } else {
                            com.valneza.telecaller.custom.AlertDialogCustom.showDialog(ConvertLeadActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                        }
                        // Runs after every response, including empty and non-200 ones, so the
                        // progress dialog is dismissed in each case.
                        ResetData();
                    }
                });
            }
        });

    }

    /**
     * Reads the stored convert layout: every row adds its non-empty "mapping" names to
     * select_fields, and rows with enable "1" become modules. It then sorts the modules, creates
     * the tabs and requests the record details.
     */
    private void getConvertLayout() {
        List<String> select_fields = new ArrayList<>();
        if (Integer.valueOf(dbDynamicForm.numberOfRows("convertLead_fields")) > 0) {
            ArrayList<HashMap<String, Object>> convert_lead_layout = dbDynamicForm.getConvertLeadLayoutFieldBased();
            if (convert_lead_layout != null && convert_lead_layout.size() > 0) {
                for (int i = 0; i < convert_lead_layout.size(); i++) {
                    HashMap<String, Object> hashMap = convert_lead_layout.get(i);

                    try {
                        // A missing "layoutdefs" becomes the text "null", which JSONArray rejects.
                        // The exception is caught, and the module is still considered below.
                        String fetchLayout = String.valueOf(hashMap.get("layoutdefs"));
                        JSONArray jsonArrayData = new JSONArray(fetchLayout);
                        for (int k = 0; k < jsonArrayData.length(); k++) {
                            JSONObject jsonObjectData = jsonArrayData.getJSONObject(k);
                            String mapping = jsonObjectData.optString("mapping");
                            if (!mapping.isEmpty()) {
                                // A team_id mapping is requested as team_set_id.
                                if (mapping.equals("team_id")) {
                                    mapping = "team_set_id";
                                }
                                select_fields.add(mapping);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    HashMap<String, String> maparray = new HashMap<>();
                    String module = String.valueOf(hashMap.get("module"));
                    String module_label = String.valueOf(hashMap.get("module_label"));
                    String required = String.valueOf(hashMap.get("required"));
                    maparray.put("module_key", module);
                    maparray.put("module_label", module_label);
                    maparray.put("required", required);

                    String enable = String.valueOf(hashMap.get("enable"));
                    maparray.put("enable", enable);
                    // Only the text "1" enables a module; "0", an empty value or a missing value
                    // ("null") leave it out.
                    if (enable.equals("1")) {
                        arrayList_module_list.add(maparray);
                    }
                }
                // Sorting by module_key fixes the order of tabs, pages and the save loop alike.
                sortByValue(arrayList_module_list);
                mViewPager.setVisibility(View.VISIBLE);
                tab_card.setVisibility(View.VISIBLE);
                ll_empty.setVisibility(View.GONE);
            } else {
                com.valneza.telecaller.custom.AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                mViewPager.setVisibility(View.GONE);
                tab_card.setVisibility(View.GONE);
                ll_empty.setVisibility(View.VISIBLE);
            }
            // With no mapped fields, the record details are not fetched, so arrayListRecords stays
            // empty and no suggestions are requested.
            if (select_fields.size() > 0) {
                getDetail(select_fields);
            }
            // Tabs are added by hand in list order, so their labels line up with the pages the
            // adapter creates.
            for (int i = 0; i < arrayList_module_list.size(); i++) {
                TabLayout.Tab newTab = tab_layout.newTab();
                newTab.setText(arrayList_module_list.get(i).get("module_label"));
                tab_layout.addTab(newTab);
            }
            if (mViewPager != null && arrayList_module_list.size() > 0) {
                // A limit equal to the module count keeps every created page alive. Their views
                // registered through SaveData_view are then still in place when saving.
                mViewPager.setOffscreenPageLimit(arrayList_module_list.size());
            }
        } else {
            com.valneza.telecaller.custom.AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
            mViewPager.setVisibility(View.GONE);
            tab_card.setVisibility(View.GONE);
            ll_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Serves one ConvertLeadFragment per module. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only
     * the visible page reach the resumed state.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return arrayList_module_list.size();
        }


        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Guards against null lists so newInstance always gets a list.
            if (arrayListRecords == null) {
                arrayListRecords = new ArrayList<>();
            }
            if (arrayList_suggestion_data == null) {
                arrayList_suggestion_data = new ArrayList<>();
            }
            // Every call builds a new fragment from the module at this position and stores it in
            // convertLeadFragment. That field therefore tracks the most recently created page, not
            // necessarily the visible one.
            convertLeadFragment = ConvertLeadFragment.newInstance(position, arrayList_module_list.get(position).get("module_key"), arrayList_module_list.get(position).get("module_label"), arrayList_module_list.get(position).get("required"), arrayListRecords);
            return convertLeadFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Builds a fresh fragment through getItem just to read its "pageTitle" argument, which
            // also replaces convertLeadFragment.
            return getItem(position).getArguments().getString("pageTitle");
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    /**
     * Lead_backend_key comes from the intent extra. Lead_record_id is the record being converted
     * and is replaced by the new id after a successful save.
     */
    private String Lead_backend_key = "", Lead_record_id = "";
    /**
     * Filled by getDetail with one map of the record's id, module name and field values, and
     * shared with every fragment.
     */
    private ArrayList<HashMap<String, Object>> arrayListRecords = new ArrayList<>();
    /**
     * Starts false and becomes true on any page change or touch on the pager or tabs. With more
     * than one module, saving waits for it.
     */
    private boolean IsAllModuleVisited = false;
    /**
     * Set by the adapter's getItem and used for suggestions and for reading values at save time.
     */
    private ConvertLeadFragment convertLeadFragment;

    @Override
    public void SaveData(Map<String, Object> ResponseData) {
        // Merges a fragment's values into the current map. The save button replaces that map
        // before collecting, so values merged earlier are dropped there.
        name_value_list.putAll(ResponseData);
    }


    @Override
    public void SaveData_view(String ModuleKey, List<View> AllEditText_view, List<View> AllHeaderEditText_view, String ModuleRequired) {
        // For module "Contacts" this stores keys "Contactsview" and "Contactsheaderview". A repeat
        // call for the same key replaces the earlier entry.
        LinkedHashMap<String, Object> linkedHashMap_new = new LinkedHashMap<>();
        linkedHashMap_new.put("module", ModuleKey);
        linkedHashMap_new.put("module_required", ModuleRequired);
        linkedHashMap_new.put(ModuleKey + "view", AllEditText_view);
        linkedHashMap_new.put(ModuleKey + "headerview", AllHeaderEditText_view);
        linkedHashMap.put(ModuleKey, linkedHashMap_new);
    }

    @Override
    public void CheckValidation(boolean isValidate, String ModuleKey) {
        // The latest report for a module overwrites the earlier one, and the save check reads only
        // that value.
        Validation_module_wise.put(ModuleKey, isValidate);
    }

    //Convert Lead Screen
    private Map<String, Object> name_value_list = new LinkedHashMap<>();

    /**
     * Sorts in place by trimmed module_key, ignoring case, so " contacts" comes after "Accounts".
     * A missing key counts as "" and sorts first, and a null value makes the pair compare equal.
     */
    public void sortByValue(ArrayList<HashMap<String, String>> arraylist) {
        Collections.sort(arraylist, (o1, o2) -> {
            String module_key_1 = "", module_key_2 = "";
            if (o1.containsKey("module_key")) {
                module_key_1 = o1.get("module_key");
            }
            if (o2.containsKey("module_key")) {
                module_key_2 = o2.get("module_key");
            }
            if (module_key_1 != null && module_key_2 != null) {
                return module_key_1.trim().compareToIgnoreCase(module_key_2.trim());
            }
            return 0;
        });
    }
    @Override
    public void Account_Data(String Account_name, String Account_id) {

        // Every module except the one keyed "Account" gets the chosen account in its account_id
        // field. Each of those entries must hold a view list, or the loop throws.
        for (Map.Entry<String, LinkedHashMap<String, Object>> entry : linkedHashMap.entrySet()) {
            if (!entry.getKey().equals("Account")) {
                LinkedHashMap<String, Object> linkedHashMap = entry.getValue();
                List<View> allEditText_view = (List<View>) linkedHashMap.get(linkedHashMap.get("module") + "view");
                for (View view : allEditText_view) {
                    // Matches on the simple class name, so a subclass of TextInputLayout with
                    // another name is not filled.
                    String classNameType = com.valneza.telecaller.util.Utils.getClassName(view.getClass());
                    if (classNameType.equalsIgnoreCase("TextInputLayout")) {
                        TextInputLayout textInputLayout = (TextInputLayout) view;
                        // The inner EditText must carry a R.id.name tag, since toString is called
                        // on it directly.
                        String type_name = textInputLayout.getEditText().getTag(R.id.name).toString();
                        if ("account_id".equals(type_name)) {
                            EditText editText_value = textInputLayout.getEditText();
                            CharSequence spanned_data = FromHtml.getHtmlBoldUnderLine(Account_name, false, false);
                            editText_value.setText(spanned_data);
                            // The account id goes into the R.id.record_id tag, while the EditText
                            // shows only the styled name.
                            editText_value.setTag(R.id.record_id, Account_id);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Boolean showIntercomLauncher = false;
        // Keeps the Intercom launcher hidden whenever the screen comes back to the front.
        com.valneza.telecaller.kotlinRoom.UniversalSingletons.Companion.intercomLauncherVisibility(showIntercomLauncher, this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        Boolean showIntercomLauncher = true;
        // Shows the launcher again once this screen is no longer visible.
        com.valneza.telecaller.kotlinRoom.UniversalSingletons.Companion.intercomLauncherVisibility(showIntercomLauncher, this);

    }
}
