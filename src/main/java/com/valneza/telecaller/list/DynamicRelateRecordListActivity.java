/*
 * Shows the records related to one parent record (parent type and id from the launching intent)
 * for one module. The records are fetched through GetRelationships and shown in a ListView by
 * DynamicSubpanelListAdapter, or by DashboardCallsSMSAdapter for the Call and Message modules.
 * refreshList drives loading: getHeaderSubHeaderParameters reads the cached or stored list layout,
 * picks the header and subheader and fills select_fields, then getDynamicRelateList posts the
 * request and parses the reply into rows. The menu switches between card and list views and opens
 * a drag-to-reorder dialog whose selection is saved as the module's list configuration. A bottom
 * sheet starts a send loop where sendNext sends and removes the head row, and onResume schedules
 * the next send after half the saved interval or, in batch mode, after a CountDownTimer pause kept
 * in static fields.
 */
package com.valneza.telecaller.list;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valneza.telecaller.APIServices.GetRelationships;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.dynamicList.DragRVTouchHelper;
import com.valneza.telecaller.activity.dynamicList.DraggableAdapter;
import com.valneza.telecaller.activity.dynamicList.FieldsList;
import com.valneza.telecaller.adapter.DashboardCallsSMSAdapter;
import com.valneza.telecaller.adapter.DynamicSubpanelListAdapter;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.AskPermission;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.inLineEdit.QuickEdit;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.services.Accessibility;
import com.valneza.telecaller.services.FloatingWindow;
import com.valneza.telecaller.services.ServiceManager;
import com.valneza.telecaller.singleton.Cache;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.userList.UserEntity;
import com.valneza.telecaller.sqlitedb.userList.UserViewModel;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drag listener so that onMove can reorder the field list shown by OrderingList.
 * Implements the QuickEdit callback so that onCallback reloads the rows after an inline edit.
 */
public class DynamicRelateRecordListActivity extends AppCompatActivity implements DragRVTouchHelper.DragRVTouchHelperListener, QuickEdit.Companion.QuickEditCallbackListener
{
    /**
     * Rows of the latest reply: one LinkedHashMap per related record, holding its plain field
     * values plus the launch context. The list is replaced on every reload and handed by reference
     * to the adapter built from it.
     */
    private ArrayList<LinkedHashMap<String, String>> arrayRelatedListDynamic;
    private LinearLayout lvMain, main_relative;
    private DBDynamicForm dbDynamicForm;
    /**
     * Passed to both adapters and filled after each successful reply with header, subHeader,
     * module_name and getAll.
     */
    private final HashMap<String, String> headerSubHeaderField = new HashMap<>();
    private DraggableAdapter draggableAdapter;
    /**
     * Column names requested from the server. Only DefaultListHeaderSubHeader clears it, so each
     * refresh appends the layout and fixed columns again before the list goes through
     * CheckConfig.getUniqueArrayList.
     */
    private ArrayList<String> select_fields = new ArrayList<>();
    /**
     * Raw layout field names in layout order, given to DynamicSubpanelListAdapter.
     * getHeaderSubHeaderParameters appends to it on every refresh.
     */
    private final ArrayList<String> search_fields = new ArrayList<>();
    /**
     * Fields shown in the reorder dialog. onMove swaps entries in this list, so the list given to
     * OrderingList must be this field for drags to change what DraggableAdapter holds; the
     * save_list item passes exactly this field.
     */
    private ArrayList<FieldsList> FieldsList = new ArrayList<>();
    private DashboardCallsSMSAdapter mAdapterCall;
    private  DynamicSubpanelListAdapter mAdapter;
    private  FrameLayout fl_empty;
    private SwipeRefreshLayout swipeContainer;
    private  Toolbar mToolbar;

    /**
     * Stays null until the UserViewModel observer from onCreate first delivers. Whatever value it
     * holds when rows are built is passed to DynamicSubpanelListAdapter.
     */
    private List<UserEntity> listLiveData;

    /**
     * Builds the menu from R.menu.accounts. It hides the search-action and create items, wires the
     * card/list toggle, the search view and the layout editor, and for the Whatsapp module wires
     * the status filters and the automation sheet.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.accounts, menu);
       /* list view Toggle*/
        MenuItem view = menu.findItem(R.id.view);
        MenuItem save_list = menu.findItem(R.id.save_list);

        view.setOnMenuItemClickListener((MenuItem.OnMenuItemClickListener) item ->
        {
            // Flips VIEW_TYPE between card and list and shows the icon of the mode just chosen.
            // Returning false leaves the click unconsumed, so onOptionsItemSelected still runs.
            if (myPreference.getData("VIEW_TYPE").equals("card"))
            {
                view.setIcon(new IconicsDrawable(DynamicRelateRecordListActivity.this, FontAwesome.Icon.faw_list_ul).actionBar().colorRes(R.color.white)).setTitle("list");
                myPreference.saveData("VIEW_TYPE","list");
                // List mode separates rows with a 6 px divider, while card mode draws none.
                listView.setDividerHeight(6);
            }
            else
            {
                view.setIcon(new IconicsDrawable(DynamicRelateRecordListActivity.this, CommunityMaterial.Icon.cmd_view_day).actionBar().colorRes(R.color.white)).setTitle("card");
                myPreference.saveData("VIEW_TYPE","card");
                listView.setDividerHeight(0);
            }
            // Call and Message rows get no divider in either mode.
            if (Module_name.equals("Call") || Module_name.equals("Message") )
            {
                listView.setDividerHeight(0);
            }
            // Reloads so that select_fields matches the new mode, since card mode also requests
            // the layout fields past the first two.
            refreshList();
            return false;
        });
        /*Clearing Menu */
        MenuItem deleteItem = menu.findItem(R.id.action_search);
        deleteItem.setVisible(false);
        MenuItem addItem = menu.findItem(R.id.create_account);

        // The four items are made invisible here. The status filters store their choice in the
        // static WHATSAPP_STATUS and then reload.
        if(Module_name.equals("Whatsapp"))
        {
            MenuItem item_whatsapp_automation = menu.findItem(R.id.wa_Automation);
            item_whatsapp_automation.setIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_play_circle).colorRes(R.color.white).sizeDp(18)).setVisible(false);
            MenuItem item_whatsapp_pending = menu.findItem(R.id.wa_pending).setVisible(false);
            MenuItem item_whatsapp_sent = menu.findItem(R.id.wa_sent).setVisible(false);
            MenuItem item_whatsapp_all = menu.findItem(R.id.wa_all).setVisible(false);

            item_whatsapp_automation.setOnMenuItemClickListener(item ->
            {
                // The automation sheet opens only when IntentActions.checkWhatsAppPreference
                // returns true.
                if(IntentActions.Companion.checkWhatsAppPreference(this))
                {
                    showBottomSheetDialog();
                }
                return  false;
            });

            item_whatsapp_pending.setOnMenuItemClickListener(item ->
            {
                WHATSAPP_STATUS = "Pending";
                refreshList();
                return  false;
            });

            item_whatsapp_sent.setOnMenuItemClickListener(item ->
            {
                WHATSAPP_STATUS = "Sent";
                refreshList();
                return  false;
            });

            item_whatsapp_all.setOnMenuItemClickListener(item ->
            {
                WHATSAPP_STATUS = "All";
                refreshList();
                return  false;
            });
        }

        // Setting up add item, kept hidden
        addItem.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_plus).colorRes(R.color.white).sizeDp(20));
        addItem.setVisible(false);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.apply_basic_search).getActionView();
        menu.findItem(R.id.apply_basic_search).setIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_search).colorRes(R.color.white).sizeDp(18)).setVisible(true);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Filtering runs on every keystroke and on submit, but only through mAdapter. The Call and
        // Message list held by mAdapterCall is not filtered.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                if (mAdapter != null)
                    mAdapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                if (mAdapter != null)
                    mAdapter.getFilter().filter(newText);
                return true;
            }
        });
        // The layout editor is shown only for modules that Utils.IsDynamicListModule accepts.
        if(Utils.IsDynamicListModule(Module_name))
        {
            save_list.setVisible(true);
        }
        save_list.setOnMenuItemClickListener((MenuItem.OnMenuItemClickListener) item ->
        {
            // Reloads the fields from Utils.GetFieldsList into the FieldsList field each time, so
            // the dialog and onMove share one list.
            FieldsList = Utils.GetFieldsList(DynamicRelateRecordListActivity.this,Module_name);
            OrderingList(FieldsList);
            return false;
        });

        // The view toggle stays hidden for Call and Message, whose list keeps a white background
        // and no divider whatever VIEW_TYPE says.
        if (!Module_name.equals("Call") && !Module_name.equals("Message"))
        {
            view.setVisible(true);
        }

        // Syncs the toggle icon with the stored mode. Any value other than card, including an
        // unset one, is rewritten as list.
        if (myPreference.getData("VIEW_TYPE").equals("card"))
        {
            view.setIcon(new IconicsDrawable(this, CommunityMaterial.Icon.cmd_view_day).actionBar().colorRes(R.color.white)).setTitle("card");
        }
        else
        {
            view.setIcon(new IconicsDrawable(this, FontAwesome.Icon.faw_list_ul).actionBar().colorRes(R.color.white)).setTitle("list");
            myPreference.saveData("VIEW_TYPE","list");
        }
        return true;
    }

    /**
     * Defers to the framework, because each menu item handles its own clicks through listeners set
     * in onCreateOptionsMenu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    private GetRelationships GetRelationships;
    private ListView listView;
    private ImageView accessibility_permission_icon, drawoverapp_permission_icon;
    private MySharedPreference myPreference;

    /**
     * Launch parameters are read once in onCreate. If relationship_name is missing,
     * getDynamicRelateList replaces it with Module_name and also sets is_module.
     */
    private String parent_related_field,table_name,parent_type,parent_id,Module_name,link_field_name,relationship_name;
    /**
     * Becomes true when relationship_name was missing and the module itself is requested. It is
     * sent as is_module in the request.
     */
    boolean is_module = false;

    @SuppressLint({"ClickableViewAccessibility", "UseCompatLoadingForDrawables"})
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is applied after super.onCreate and before setContentView, so the inflated
        // layout uses it.
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        setTheme(myPreference.getDataInt("Theme"));
        UniversalSingletons.Companion.languageSelection(this);
        setContentView(R.layout.activity_dynamic_list);
        // With the screen-secured preference on, FLAG_SECURE keeps the window out of screenshots
        // and recent-task thumbnails.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED"))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        CheckConfig.Companion.applyStatusBarColor(this);
        // Registers this activity with QuickEdit, so that onCallback reloads the list after an
        // inline edit.
        QuickEdit.Companion.setCallbackListener(this);


        Intent intent = getIntent();
        intent.getStringExtra("title");
        Module_name = intent.getStringExtra("relate_module");
        parent_related_field = intent.getStringExtra("parent_related_field");//To get additional relations
        table_name = intent.getStringExtra("table_name");//To get appropriate table Name
        parent_type = intent.getStringExtra("parent_type");
        parent_id = intent.getStringExtra("parent_id");
        link_field_name = intent.getStringExtra("link_field_name");//Name of the field where the Relation is Added.
        relationship_name = intent.getStringExtra("relationship_name");//Name of the Relationship to fetch.

        // Handle on back button pressed

        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed()
            {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(onBackPressedCallback);

        mToolbar = findViewById(R.id.toolbar);
        // Set a toolbar to replace the action bar.
        mToolbar.setTitleTextColor(ContextCompat.getColor(DynamicRelateRecordListActivity.this, R.color.white));
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white).sizeDp(15));
        mToolbar.setNavigationOnClickListener(v -> onBackPressedCallback.handleOnBackPressed());
        GetRelationships = new GetRelationships().getInstance(this);

        dbDynamicForm = DBDynamicForm.getInstance(this);
        askPermission = AskPermission.getInstance();

        UserViewModel userViewModel = new ViewModelProvider(DynamicRelateRecordListActivity.this).get(UserViewModel.class);
        userViewModel.getInstance(getApplication());
        // The observer only stores the latest user list, and DynamicSubpanelListAdapter reads it
        // when rows are built.
        userViewModel.getAllUserArray().observe(this, LiveData -> listLiveData = LiveData);

        main_relative = findViewById(R.id.main_relative);

        listView = findViewById(R.id.dynamicListView);
        txt_automation_timer =  findViewById(R.id.txt_automation_timer);
        tv_count =  findViewById(R.id.tv_count);

        tv_empty =  findViewById(R.id.tv_empty);
        fl_empty =  findViewById(R.id.fl_empty);
        // The empty view starts hidden, and setTextError shows it.
        fl_empty.setVisibility(View.GONE);
        swipeContainer = findViewById(R.id.swipeRefreshLayout);
        swipeContainer.setOnRefreshListener(this::refreshList);

        // Must run before refreshList. It sets the multi-field flags that the adapter constructor
        // reads and adds the multi-field columns to select_fields.
        getSortSearchParameter();
        refreshList();

    }

    private void getHeaderSubHeaderParameters()
    {
        // In card mode, outside Call and Message, the list gets a lighter version of the primary
        // colour (factor 0.8) as background. Everything else gets white.
        if(myPreference.getData("VIEW_TYPE").equals("card") && !Module_name.equals("Call") && !Module_name.equals("Message"))
        {
            swipeContainer.setBackgroundColor(Utility.lighterPrimaryColor(DynamicRelateRecordListActivity.this,0.8f));
        }
        else
        {
            swipeContainer.setBackgroundColor(ContextCompat.getColor(DynamicRelateRecordListActivity.this, R.color.white));
        }

        // Looks the layout up first in the shared LRU under Module_name + "list", then in the
        // stored dynamic list, and last in the module's default list layout. The result is cached,
        // so later refreshes reuse it without reading the database.
        if( Cache.getInstance().getLru().get(Module_name + "list") != null)
        {
            dataList = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(Module_name + "list");
        }
        else
        {
            ArrayList<HashMap<String, Object>> sqLiteArray = dbDynamicForm.GetDynamicList(Module_name);

            if(sqLiteArray != null && sqLiteArray.size() > 0)
            {
                // The stored list is copied into a new ArrayList before it is cached.
                dataList = new ArrayList<HashMap<String, Object>>(sqLiteArray);
            }
            else
            {
                dataList = dbDynamicForm.getLayout(Module_name, "list");
            }

            Cache.getInstance().getLru().put(Module_name + "list", dataList);
        }

        // Every layout name goes into search_fields. Index 0 becomes Header and index 1 SubHeader,
        // both through CheckRelateFieldForList, which also requests them. Example: for the layout
        // [account_id (relate), status, email], Header is account_id_name, SubHeader is status,
        // and email is requested only in card mode.
        for(int i=0; i < dataList.size(); i++)
        {
            String fieldName = dataList.get(i).containsKey("name") ? (dataList.get(i).get("name")).toString() : "";
            String fieldType = dataList.get(i).containsKey("type") ? (dataList.get(i).get("type")).toString() : "";
            search_fields.add(fieldName);
            if(i == 0)
            {
                fieldName = CheckRelateFieldForList(fieldName, fieldType);
                Header = fieldName;
            }
            else if(i == 1)
            {
                fieldName = CheckRelateFieldForList(fieldName, fieldType);
                SubHeader = fieldName;
            }
            else
            {
                // The returned name is not kept; the call is made only for the select_fields entry
                // it adds.
                if(myPreference.getData("VIEW_TYPE").equals("card"))
                    fieldName = CheckRelateFieldForList(fieldName, fieldType);
            }
        }
        GetFixedFieldBasedOnModule(Module_name);
    }

    /**
     * Restores the module's default list layout. It clears select_fields, reloads and caches the
     * layout, saves the field names under KEY_DEFAULT_LIST and fetches the rows again. Without any
     * layout it shows the no-layout message instead.
     */
    public void DefaultListHeaderSubHeader()
    {
        select_fields.clear();
        ArrayList<String> saveSharedArray = new ArrayList<>();
        dataList = dbDynamicForm.getLayout(Module_name, "list");
        Cache.getInstance().getLru().put(Module_name + "list", dataList);

        for (int i = 0; i < dataList.size(); i++)
        {
            String fieldName = dataList.get(i).containsKey("name") ? (dataList.get(i).get("name")).toString() : "";
            String fieldType = dataList.get(i).containsKey("type") ? (dataList.get(i).get("type")).toString() : "";
            if (i == 0)
            {
                Header = CheckRelateFieldForList(fieldName, fieldType);
                saveSharedArray.add(fieldName);
            }
            else if (i == 1)
            {
                SubHeader = CheckRelateFieldForList(fieldName, fieldType);
                saveSharedArray.add(fieldName);
            }
            else
            {
                if(myPreference.getData("VIEW_TYPE").equals("card"))
                    CheckRelateFieldForList(fieldName, fieldType);
                saveSharedArray.add(fieldName);
            }
        }

        if(dataList.size() > 0)
        {
            // Short layouts are padded with timestamps: 1 name becomes [a, created_at,
            // updated_at], 2 become [a, b, created_at, updated_at], 3 grow to 5 the same way, 4
            // get only updated_at, and 5 or more are saved unchanged.
            if(saveSharedArray.size() < 5)
            {
                if (saveSharedArray.size() != 4)
                {
                    saveSharedArray.add("created_at");
                }
                saveSharedArray.add("updated_at");
            }

            GetFixedFieldBasedOnModule(Module_name);
            // Save this layout as the default dynamic field list.
            Utils.SaveListConfiguration(this, Module_name, saveSharedArray, "KEY_DEFAULT_LIST");
            //We are refreshing Custom Adapter

            if(mAdapter == null && mAdapterCall == null)
            {
                getDynamicRelateList();
            }

            if(mAdapter != null)
            {
                mAdapter.clear();
                arrayRelatedListDynamic = new ArrayList<>();
                getDynamicRelateList();
                swipeContainer.setRefreshing(false);
            }

            if(mAdapterCall != null)
            {
                mAdapterCall.clear();
                arrayRelatedListDynamic = new ArrayList<>();
                getDynamicRelateList();
                swipeContainer.setRefreshing(false);
            }

        }
        else
        {
            // An empty layout shows the layout icon and the no-layout text in place of the list.
            fl_empty.setVisibility(View.VISIBLE);
            tv_empty.setText(R.string.no_layout_kept);
            tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.ic_layout ,0 ,0);
        }
    }

    /**
     * Appends the columns every module needs, plus the ones the given module's rows are read for.
     * It appends without checking for duplicates, so calling it again adds the same names again.
     */
    private void GetFixedFieldBasedOnModule(String Module)
    {
        select_fields.add("id");
        select_fields.add("name");
        select_fields.add("created_at");
        select_fields.add("updated_at");
        select_fields.add("assigned_user_id");

        switch (Module)
        {
            case "Task":
                select_fields.add("start_date");
                select_fields.add("end_date");
                select_fields.add("status");
                select_fields.add("checkin_longitude");
                select_fields.add("checkin_latitude");
                select_fields.add("checkout_longitude");
                select_fields.add("checkout_latitude");
                select_fields.add("checkin_address");
                select_fields.add("checkout_address");
                break;
            case "Contact":
            case "B2c":
            case "Bulk":
            case "Lead":
            case "RefreshMart":
            case "Account":
                select_fields.add("email");
                select_fields.add("phone");
                select_fields.add("customer_type");
                break;
            case "EventMember":
                select_fields.add("attending_confirmation");
                select_fields.add("attend_event");
                break;
            case "Message":
                select_fields.add("parent_type");
                select_fields.add("description");
                select_fields.add("status");
                select_fields.add("direction");
                select_fields.add("source_number");
                select_fields.add("destination_number");
                select_fields.add("message_date");
                select_fields.add("may_be_name");
                break;
            case "Email":
                select_fields.add("send_status");
                select_fields.add("description");
                select_fields.add("cc");
                break;
            case "Whatsapp":
                select_fields.add("description");
                select_fields.add("name");
                select_fields.add("whatsapp_number");
                break;
            case "Call":
                select_fields.add("start_date");
                select_fields.add("parent_type");
                select_fields.add("direction");
                select_fields.add("source_number");
                select_fields.add("destination_number");
                select_fields.add("duration");
                select_fields.add("call_status");
                select_fields.add("may_be_name");
                break;
            case "CheckList":
                select_fields.add("status");
                break;
            case "ProductMaster":
                select_fields.add("category");
                select_fields.add("sub_category");
                select_fields.add("manufacturer");
                select_fields.add("subscription_based");
                break;
            default:
                break;
        }
    }

    /**
     * Adds the column a layout field needs to select_fields and returns the key its display value
     * is stored under. Examples: (account_id, relate) requests account_id and returns
     * account_id_name; (team_id, relate) requests and returns team_set_id; (assigned_user_id,
     * relate) is requested as is; (parent_id, text-relationship) returns parent_id_name; an empty
     * or "undefined" name is returned without being requested.
     */
    public String CheckRelateFieldForList(String fieldName,String fieldType)
    {
        if(fieldType.equals("relate") && !"assigned_user_id".equals(fieldName))
        {
            if("team_id".equals(fieldName))
            {
                //we need to fetch from team_set_id
                select_fields.add("team_set_id");
                fieldName = "team_set_id";
            }
            else
            {
                select_fields.add(fieldName);
                if(fieldName.endsWith("_id") && !"team_set_id".equals(fieldName))
                    fieldName = fieldName + "_name";
            }
        }
        else if("text-relationship".equals(fieldType))
        {
            select_fields.add(fieldName);
            if(fieldName.endsWith("_id"))
            {
                fieldName = fieldName +"_"+"name";
            }
        }
        else if(!fieldName.equals("") && !fieldName.equals("undefined"))
        {
            select_fields.add(fieldName);
        }
        return fieldName;
    }

    /**
     * Set by getSortSearchParameter when the module defines a multi-phone, multi-email or
     * multi-address field, and passed to DynamicSubpanelListAdapter.
     */
    private boolean multiField_phone = false;
    private boolean multiField_email = false;
    private boolean multiField_address = false;

    /**
     * Scans the module's field definitions, cached under Module_name + "def", for multi-value
     * types. Phone and email fields add their own name plus the _json and _primary columns, while
     * an address field adds only its name. It is called only from onCreate.
     */
    private void getSortSearchParameter()
    {
        ArrayList<HashMap<String, Object>> dataList;
        if( Cache.getInstance().getLru().get(Module_name+ "def") != null)
        {
            dataList = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(Module_name+ "def");
        }
        else
        {
            dataList = dbDynamicForm.getFieldDef(Module_name);
            Cache.getInstance().getLru().put(Module_name + "def", dataList);
        }

        for (int i = 0; i < dataList.size(); i++)
        {
            String fieldName = dataList.get(i).containsKey("name") ? String.valueOf(dataList.get(i).get("name")) : "";
            String fieldType = dataList.get(i).containsKey("type") ? String.valueOf(dataList.get(i).get("type")) : "";

            switch (fieldType)
            {
                case "multi-phone":
                    multiField_phone = true;
                    select_fields.add(fieldName);
                    select_fields.add("phone_json");
                    select_fields.add("phone_primary");

                    break;
                case "multi-email":
                    multiField_email = true;
                    select_fields.add(fieldName);
                    select_fields.add("email_json");
                    select_fields.add("email_primary");

                    break;
                case "multi-address":
                    multiField_address = true;
                    select_fields.add(fieldName);

                    break;
            }
        }
    }

    /**
     * Current list layout entries, set by getHeaderSubHeaderParameters or
     * DefaultListHeaderSubHeader. refreshList uses its size to choose between fetching rows and
     * showing the not-set message.
     */
    private ArrayList<HashMap<String, Object>> dataList;
    /**
     * Number of messages sent in the current run. sendNext increments it, and the automation steps
     * end the run once it reaches executionNumberValue.
     */
    private int counter = 0;
    private TextView tv_count, tv_empty, txt_automation_timer;
    private String Header = "", SubHeader = "";
    private AskPermission askPermission;

    /**
     * Static, so the chosen Whatsapp status filter outlives the activity instance.
     */
    static private String WHATSAPP_STATUS = "All";

    /**
     * Static copy of the adapter rows, taken when a run starts.
     */
    public static ArrayList<LinkedHashMap<String, String>> list;
    /**
     * 1-based position within the current batch. It is static, so it survives a recreated
     * activity.
     */
    static int pauseCounter = 1;

    /**
     * Run settings taken from the bottom sheet when a run starts: the number of messages to send,
     * the messages per batch, and the pause length in minutes.
     */
    private int executionNumberValue, pauseNumberValue, pauseMinutes;
    /**
     * Static pause timer. onTick records the remaining milliseconds and sets the running flag, so
     * onResume can restart the pause from where it was. onFinish and stopTimer reset both values.
     */
    private static CountDownTimer countDownTimer;
    private static long automationRemaining=0L;
    private static boolean countDownTimerRunning=false;
    private CheckBox batches_checkbox;
    /**
     * Entry point for loading: it refreshes the layout and select_fields, then fetches rows if a
     * layout exists. It is called on create, swipe-to-refresh, view toggle, status filter, saved
     * layout and quick edit. With an empty layout it shows the list-view-not-set message.
     */
    @SuppressLint("NotifyDataSetChanged")
    public  void refreshList()
    {
        getHeaderSubHeaderParameters();
        if(dataList.size() > 0)
        {
            if(mAdapter == null && mAdapterCall == null)
                getDynamicRelateList();

            // Call and Message always build mAdapterCall and every other module builds mAdapter.
            // Since Module_name is fixed for the activity, at most one of these two blocks runs.
            if(mAdapter != null)
            {
                mAdapter.clear();
                arrayRelatedListDynamic = new ArrayList<>();
                getDynamicRelateList();
                swipeContainer.setRefreshing(false);
            }

            if(mAdapterCall != null)
            {
                mAdapterCall.clear();
                arrayRelatedListDynamic = new ArrayList<>();
                getDynamicRelateList();
                swipeContainer.setRefreshing(false);
            }

        }
        else
        {
            setTextError(getResources().getString(R.string.Mobile_listview_is_not_set));
        }
    }

    /**
     * Shows a progress dialog, completes select_fields and requests the relationship from the
     * server. The listener parses the reply on the UI thread into arrayRelatedListDynamic and
     * builds a fresh adapter from it.
     */
    private void getDynamicRelateList()
    {
        fl_empty.setVisibility(View.GONE);
        if(!isDestroyed())
            AlertDialogCustom.showProgressDialog(this,getString(R.string.loading_records));

        // The request gets both the fixed set and this method's own per-module set. This set adds
        // further columns, such as compose_type for Email, sending_date and status for Whatsapp,
        // and the QuotationLineItem and Note columns.
        GetFixedFieldBasedOnModule(Module_name);
        if(select_fields.size()==2)
        {
            select_fields.add(2,"updated_at");
        }
        else if(select_fields.size()==1)
        {
            select_fields.add(1, "updated_at");
            select_fields.add(2, "updated_at");
        }

        if(select_fields.size() < 4 && Module_name.equals("User"))
        {
            select_fields.add(3,"first_name");
            select_fields.add(4,"last_name");
            select_fields.add("title");
        }

        select_fields.add("id");
        select_fields.add("name");
        select_fields.add("created_at");
        select_fields.add("updated_at");
        select_fields.add("assigned_user_id");

        switch (Module_name)
        {
            case "Task":
                select_fields.add("start_date");
                select_fields.add("end_date");
                select_fields.add("status");
                select_fields.add("checkin_longitude");
                select_fields.add("checkin_latitude");
                select_fields.add("checkout_longitude");
                select_fields.add("checkout_latitude");
                select_fields.add("checkin_address");
                select_fields.add("checkout_address");
                break;
            case "Contact":
            case "B2c":
            case "Bulk":
            case "Lead":
            case "RefreshMart":
            case "Account":
                select_fields.add("email");
                select_fields.add("phone");
                break;
            case "Message":
                select_fields.add("parent_type");
                select_fields.add("description");
                select_fields.add("status");
                select_fields.add("direction");
                select_fields.add("source_number");
                select_fields.add("destination_number");
                select_fields.add("message_date");
                select_fields.add("may_be_name");
                break;
            case "Email":
                select_fields.add("send_status");
                select_fields.add("cc");
                select_fields.add("compose_type");
                break;
            case "Whatsapp":
                select_fields.add("description");
                select_fields.add("name");
                select_fields.add("sending_date");
                select_fields.add("status");
                select_fields.add("whatsapp_number");
                break;
            case "Call":
                select_fields.add("start_date");
                select_fields.add("parent_type");
                select_fields.add("direction");
                select_fields.add("source_number");
                select_fields.add("destination_number");
                select_fields.add("duration");
                select_fields.add("call_status");
                select_fields.add("may_be_name");
                select_fields.add("call_back_done");
                select_fields.add("synapse_recording_link");
                break;
            case "QuotationLineItem":
                select_fields.add("quantity");
                select_fields.add("unit_price");
                break;
            case "Note":
                select_fields.add("module_id");
                select_fields.add("module_name");
                select_fields.add("description");
                select_fields.add("filename");
                break;
        }

        ArrayList<LinkedHashMap<String, Object>> edata = new ArrayList<>();
        LinkedHashMap<String,Object> map = new LinkedHashMap<>();
        // Without a relationship name the module itself is requested. The fields are overwritten
        // here, so later reloads keep requesting the module.
        if(relationship_name == null || relationship_name.isEmpty())
        {
            relationship_name = Module_name;
            is_module = true;
        }
        /*Adding Tag option Check Should be Last when it involves Adding From specialFields */
        if(dbDynamicForm.getLayoutListFieldExists(Module_name,"tag"))
            select_fields.add("tag");

        // The returned list replaces select_fields, and the approval and enrich columns below are
        // added to it afterwards.
        select_fields = Utils.EmailOrPhoneReplace(select_fields);
        if(CheckConfig.Companion.ifModuleConfigApplied(this,Module_name, "APPROVAL_MANAGEMENT_CONFIG"))
        {
            select_fields.add("approval_job_status");
        }
        if(CheckConfig.Companion.ifModuleConfigApplied(this,Module_name, "sangam_enrich_modules"))
        {
            select_fields.add("badge_c");
            select_fields.add("enrich_status_c");
            select_fields.add("linkedin_avatar_c");
        }
        // The request body is one entry: the relationship name, whether it is the module itself,
        // and the requested columns after CheckConfig.getUniqueArrayList.
        map.put("name", relationship_name);
        map.put("is_module", is_module);
        map.put("value", CheckConfig.Companion.getUniqueArrayList(this, Module_name, select_fields));
        edata.add(map);
        GetRelationships.getRelationship(this, parent_type, parent_id, Module_name, edata, new GetRelationships.VolleyResponseListener()
        {
            @Override
            public void onError(String error)
            {
                // The error is shown, and the progress dialog dismissed, only while the activity
                // still exists.
                runOnUiThread(()->
                {
                    if(!isDestroyed())
                    {
                        AlertDialogCustom.dismissDialog(DynamicRelateRecordListActivity.this);
                        setTextError(error);
                    }
                });

            }

            @Override
            public void onResponse(String response)
            {
                runOnUiThread(()->
                {
                    // A blank body or the literal text null counts as an empty response.
                    if (!response.trim().equals("null") && !response.isEmpty())
                    {
                        try
                        {
                            fl_empty.setVisibility(View.GONE);
                            JSONObject jsonObject = new JSONObject(response);
                            AlertDialogCustom.dismissDialog(DynamicRelateRecordListActivity.this);
                            // status is compared with an Integer, so the reply must carry 200 as a
                            // JSON number. A string "200" goes to the non-200 handler instead.
                            if (jsonObject.get("status").equals(200))
                            {
                                // A 200 reply can still carry error_message, which is then shown
                                // both in the empty view and in a warning dialog.
                                if (jsonObject.has("error_message"))
                                {
                                    if (!isDestroyed())
                                    {
                                        setTextError(jsonObject.getString("error_message"));
                                        AlertDialogCustom.showDialog(DynamicRelateRecordListActivity.this,getResources().getString(R.string.alert),jsonObject.getString("error_message"),"MESSAGE_WARNING_TYPE");
                                    }
                                }
                                else
                                {
                                    // List records json
                                    JSONObject mainJsonObject = jsonObject.getJSONObject("entry_list");

                                    arrayRelatedListDynamic = new ArrayList<>();
                                    // Expected shape: entry_list.relationship_list is an array of
                                    // groups, each with a records array whose entries map field
                                    // names to objects. Rows from all groups are merged into one
                                    // list.
                                    final JSONArray array_relationship_list = mainJsonObject.getJSONArray("relationship_list");
                                    for (int i = 0; i < array_relationship_list.length(); i++)
                                    {
                                        final JSONObject main_child = array_relationship_list.getJSONObject(i);
                                        final JSONArray array_records = main_child.getJSONArray("records");
                                        for (int r = 0; r < array_records.length(); r++)
                                        {
                                            final JSONObject childRecords = array_records.getJSONObject(r);
                                            Iterator iterator = childRecords.keys();
                                            // Each row starts with the launch context, so the
                                            // adapter receives the parent and relationship details
                                            // with every row.
                                            LinkedHashMap<String, String> map = new LinkedHashMap<>();
                                            map.put("table_name", table_name);
                                            map.put("link_field_name", link_field_name);
                                            map.put("parent_related_field", parent_related_field);
                                            map.put("relationship_name", relationship_name);
                                            map.put("parent_id_intent", parent_id);
                                            map.put("parent_type_intent", parent_type);
                                            map.put("relate_module", Module_name);
                                            while (iterator.hasNext())
                                            {
                                                String key = (String) iterator.next();
                                                try
                                                {
                                                    // A field whose entry is not a JSON object throws
                                                    // here and is left out of the row.
                                                    JSONObject record_child = new JSONObject(childRecords.getString(key));
                                                    Iterator iterator_inner = record_child.keys();
                                                    while (iterator_inner.hasNext())
                                                    {
                                                        String keyValue = (String) iterator_inner.next();
                                                        try
                                                        {
                                                            // Nested objects are skipped, only plain values are taken
                                                            new JSONObject(record_child.getString(keyValue));
                                                        }
                                                        catch (final Exception e)
                                                        {

                                                            // Every plain inner entry writes to the same outer
                                                            // key: value writes its text and any other name
                                                            // writes an empty string. So the entry iterated last
                                                            // decides what the row holds.
                                                            if (keyValue.equals("value"))
                                                                map.put(key, record_child.getString(keyValue));
                                                            else
                                                                map.put(key, "");
                                                        }
                                                    }
                                                }
                                                catch (Exception e)
                                                {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // child_module_name is set after the fields, so it
                                            // overwrites any record field with that name.
                                            map.put("child_module_name",Module_name);


                                            arrayRelatedListDynamic.add(map);
                                        }
                                    }
                                    // The header names come from the layout read in
                                    // getHeaderSubHeaderParameters and are stored only after a
                                    // successful parse.
                                    headerSubHeaderField.put("header", Header);
                                    headerSubHeaderField.put("subHeader", SubHeader);
                                    headerSubHeaderField.put("module_name", Module_name);
                                    headerSubHeaderField.put("getAll","0");

                                    // The title, count and a snackbar with the row total appear
                                    // only when rows came back. With none, the adapter is still
                                    // built from the empty list.
                                    if (arrayRelatedListDynamic.size() > 0)
                                    {
                                        setToolbarTitleAndSubTitle();
                                        tv_count.setVisibility(View.VISIBLE);
                                        Snackbar.make(findViewById(android.R.id.content), arrayRelatedListDynamic.size() + " " + getString(R.string.New_record_Loaded_recently), Snackbar.LENGTH_LONG).show();
                                    }

                                    // A new adapter is created for each successful reply;
                                    // refreshList clears the previous one before fetching.
                                    if (Module_name.equals("Call") || Module_name.equals("Message"))
                                    {
                                        mAdapterCall = new DashboardCallsSMSAdapter(DynamicRelateRecordListActivity.this, headerSubHeaderField, arrayRelatedListDynamic,1);
                                        listView.setAdapter(mAdapterCall);
                                        mAdapterCall.notifyDataSetChanged();
                                    }
                                    else
                                    {
                                        mAdapter = new DynamicSubpanelListAdapter(DynamicRelateRecordListActivity.this, headerSubHeaderField, arrayRelatedListDynamic, 1, multiField_address, multiField_email, multiField_phone,search_fields, listLiveData);
                                        listView.setAdapter(mAdapter);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            else
                            {
                                // Non-200 statuses are turned into a message by APIErrorHandling
                                // and shown in the empty view.
                                setTextError(APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(DynamicRelateRecordListActivity.this, jsonObject));
                            }
                        }
                        catch (JSONException ex)
                        {
                            // A reply that is not the expected JSON dismisses the progress dialog
                            // and shows the generic error plus a no-record snackbar.
                            ex.printStackTrace();
                            AlertDialogCustom.dismissDialog(DynamicRelateRecordListActivity.this);
                            setTextError(getResources().getString(R.string.catch_error));
                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.No_record), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                    else
                    {
                        AlertDialogCustom.dismissDialog(DynamicRelateRecordListActivity.this);
                        setTextError(getResources().getString(R.string.empty_response));
                    }
                });
            }
        });
    }

    /**
     * Makes fl_empty the list's empty view, so it also appears whenever the adapter later has no
     * rows. The message itself is written through CheckConfig.setTextViewError.
     */
    private void setTextError(String error){

        if(fl_empty!=null)
        {
            if (listView != null)
                listView.setEmptyView(fl_empty);
            fl_empty.setVisibility(View.VISIBLE);

        }
        CheckConfig.Companion.setTextViewError(this,error,tv_empty,"");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The pause state stays in the static fields, so onResume of the next instance restarts
        // the remaining pause.
        if(countDownTimer != null)
        {
            // Cancelling stops onTick and onFinish from touching this instance's views after it is
            // destroyed.
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Forwards the result to the shared Utils handler after the framework call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.onRequestPermissionsResult(DynamicRelateRecordListActivity.this,permissions,grantResults);
    }

    // Works Perform for Dragging Items
    public void OrderingList(ArrayList<FieldsList> LayoutFieldsList)
    {
        // Builds the layout selection dialog: a searchable RecyclerView of fields that can be
        // reordered by vertical drag, a settings icon that restores the default layout, a save
        // icon that confirms and stores the selection, and a cancel button.
        LayoutInflater inflater = LayoutInflater.from(DynamicRelateRecordListActivity.this);
        final View dialoglayout = inflater.inflate(R.layout.dragging_items_layout, null);

        lvMain = dialoglayout.findViewById(R.id.lvMain);
        final EditText inputSearch = dialoglayout.findViewById(R.id.inputSearch);
        TextView txtEmpty = dialoglayout.findViewById(R.id.txtEmpty);
        RecyclerView RecylerViewList = dialoglayout.findViewById(R.id.RecylerViewList);
        ImageView setting = dialoglayout.findViewById(R.id.Settings);
        ImageView btnAdd = dialoglayout.findViewById(R.id.Save);
        Button btnDone = dialoglayout.findViewById(R.id.btnDone);
        Button btncancel = dialoglayout.findViewById(R.id.btncancel);

        btnDone.setTextColor(ContextCompat.getColor(DynamicRelateRecordListActivity.this, myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        btncancel.setTextColor(ContextCompat.getColor(DynamicRelateRecordListActivity.this, myPreference.getDataInt("THEME_COLOR_PRIMARY")));

        String ModuleName  = dbDynamicForm.getModuleName(Module_name,"module_name","module_plural");
        AlertDialog.Builder builder = new AlertDialog.Builder(DynamicRelateRecordListActivity.this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCustomTitle(Utils.getAlertHeaderView(ModuleName + " Layout Selections", this));
        builder.setTitle(ModuleName + " Layout Selections");
        builder.setView(dialoglayout);
        final AlertDialog alertDialog_select = builder.create();
        // Only cancel, save or the default reset close the dialog; touches outside it are ignored.
        alertDialog_select.setCanceledOnTouchOutside(false);
        alertDialog_select.show();

        inputSearch.setHint("Search Fields ");

        if (LayoutFieldsList.size() == 0)
            txtEmpty.setVisibility(View.VISIBLE);
        else
            txtEmpty.setVisibility(View.GONE);

        RecylerViewList.setLayoutManager(new LinearLayoutManager(DynamicRelateRecordListActivity.this));
        RecylerViewList.setNestedScrollingEnabled(false);  // disable scrolling
        // Drags are allowed up and down, and the swipe directions are 0, so rows cannot be swiped
        // away. This activity is the listener, so drags arrive in onMove.
        DragRVTouchHelper itemTouchHelperCallBack = new DragRVTouchHelper(this,ItemTouchHelper.UP | ItemTouchHelper.DOWN,0);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallBack);
        itemTouchHelper.attachToRecyclerView(RecylerViewList);
        // The adapter is built on the list passed in, which is the same list onMove swaps.
        draggableAdapter = new DraggableAdapter(DynamicRelateRecordListActivity.this, LayoutFieldsList);
        RecylerViewList.setAdapter(draggableAdapter);

        btncancel.setOnClickListener(v -> alertDialog_select.dismiss());

        setting.setOnClickListener(v ->
        {
            // Confirming restores the module's default layout through DefaultListHeaderSubHeader
            // and closes both dialogs.
            AlertDialogCustom.showInformationDialog(this,getString(R.string.yes),"Cancel",getString(R.string.change_default_list_title),getString(R.string.default_fields_settings),true, new AlertDialogCustom.AlertDialogClickListener()
            {
                @Override
                public void positiveClickListener()
                {
                    DefaultListHeaderSubHeader();
                    AlertDialogCustom.dismissDialog(DynamicRelateRecordListActivity.this);
                    ToastMsgCustom.ShowSuccessMsg(DynamicRelateRecordListActivity.this, getString(R.string.default_list_save));
                    alertDialog_select.dismiss();
                }

                @Override
                public void negativeClickListener()
                {
                    AlertDialogCustom.dismissDialog(DynamicRelateRecordListActivity.this);
                }
            });

        });
        btnAdd.setOnClickListener(view -> {
            // Clearing the search text fires the TextWatcher, which filters with an empty string
            // before the save question appears.
            inputSearch.setText("");
            AlertDialogCustom.showQuestionDialog(this,getString(R.string.yes), "Cancel", String.format(getResources().getString(R.string.change_list_description),ModuleName),"", new AlertDialogCustom.AlertDialogClickListener() {
                @Override
                public void positiveClickListener() {
                    SaveListFields(Module_name,alertDialog_select);
                }

                @Override
                public void negativeClickListener() {
                    AlertDialogCustom.dismissDialog(DynamicRelateRecordListActivity.this);
                }
            });
        });
        // Filtering runs on every text change and also on the search key, which additionally hides
        // the keyboard.
        inputSearch.setOnEditorActionListener((v, actionId, event) ->
        {
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
            {
                draggableAdapter.getFilter().filter(inputSearch.getText().toString());
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                return true;
            }
            return false;
        });

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                draggableAdapter.getFilter().filter(inputSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Validates the selection from DraggableAdapter and, if it is accepted, stores it as
     * KEY_DYNAMIC_LIST and reloads the rows.
     */
    private void SaveListFields(String Module,AlertDialog alertDialog_select)
    {
        Collection fieldsData;
        Set fieldsDataKey;
        if (draggableAdapter.getSelected() != null && draggableAdapter.getSelected().size() > 0)
        {
            ArrayList<LinkedHashMap<String, String>> SelectedFields = draggableAdapter.getSelected();
            fieldsData = new ArrayList<>();
            fieldsDataKey = new HashSet();
            // The loop keeps only the last selected map's values and keys, and the saved names are
            // that map's keys.
            for (LinkedHashMap<String, String> map : SelectedFields)
            {
                fieldsData = map.values();
                fieldsDataKey = map.keySet();

            }
            ArrayList<String> values = new ArrayList<String>(fieldsDataKey);

            // Saving happens unless the last map has fewer than 2 entries and that count differs
            // from the maximum preference. Example: a last map with 3 entries saves; one with 1
            // entry and fewer than 2 selected maps shows the minimum error; one with 1 entry and
            // more maps than the maximum shows the maximum error; otherwise nothing happens.
            if (fieldsData.size() != myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS") && fieldsData.size() < 2)
            {
                if ( SelectedFields.size() < 2)
                {
                    if(!isDestroyed())
                        Utils.GetFieldsErrorString(DynamicRelateRecordListActivity.this,lvMain, "MIN_FIELD_ERROR");
                }
                else
                {
                    if (SelectedFields.size() > myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS"))
                    {
                        if(!isDestroyed())
                            Utils.GetFieldsErrorString(DynamicRelateRecordListActivity.this,lvMain, "MAX_FIELD_ERROR");
                    }
                }
            }
            else
            {
                Utils.SaveListConfiguration(DynamicRelateRecordListActivity.this, Module, values, "KEY_DYNAMIC_LIST");

                // The rows are reloaded before both dialogs close and the success toast appears.
                refreshList();
                AlertDialogCustom.dismissDialog(DynamicRelateRecordListActivity.this);
                alertDialog_select.dismiss();
                ToastMsgCustom.ShowSuccessMsg(DynamicRelateRecordListActivity.this,getString(R.string.dynamic_list_save));
            }
        }
        else
        {
            if(!isDestroyed())
                Utils.GetFieldsErrorString(DynamicRelateRecordListActivity.this,lvMain, "MIN_FIELD_ERROR");
        }
    }

    /**
     * Moves the dragged field one step at a time, so each intermediate swap is applied and
     * animated. Example: from 1 to 3 it swaps 1 with 2, then 2 with 3, so the item lands at 3 and
     * the two it passed move up by one.
     */
    @Override
    public void onMove(int original, int target) {
        if (original < target) {
            for (int i = original; i < target; i++) {
                Collections.swap(FieldsList, i, i + 1);
                draggableAdapter.notifyItemMoved(i, i + 1);
            }
        } else {
            for (int i = original; i > target; i--) {
                Collections.swap(FieldsList, i, i - 1);
                draggableAdapter.notifyItemMoved(i, i - 1);
            }
        }
    }
    /**
     * Builds the automation settings sheet. It prefills the saved run settings and shows the
     * permission state. On start it validates the input, saves the settings, starts the
     * FloatingWindow service and sends the first message.
     */
    private void showBottomSheetDialog()
    {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(DynamicRelateRecordListActivity.this,R.style.BottomSheetDialog);
        UniversalSingletons.Companion.languageSelection(this);
        bottomSheetDialog.setContentView(R.layout.automation_settings_dialog);
        bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        EditText ExecutionNumber = bottomSheetDialog.findViewById(R.id.ExecutionNumber);
        RelativeLayout rl_main_batches = bottomSheetDialog.findViewById(R.id.rl_main_batches);
        EditText pauseNumber = bottomSheetDialog.findViewById(R.id.pauseNumber);
        EditText pauseMin = bottomSheetDialog.findViewById(R.id.pauseMin);
        EditText edt_whatsapp_interval  = bottomSheetDialog.findViewById(R.id.edt_whatsapp_interval);

        LinearLayout accessibility_permission = bottomSheetDialog.findViewById(R.id.accessibility_permission);
        LinearLayout drawoverapp_permission_icon_layout = bottomSheetDialog.findViewById(R.id.drawoverapp_permission);
        Button button_start = bottomSheetDialog.findViewById(R.id.button_start);
        TextView button_cancel = bottomSheetDialog.findViewById(R.id.button_cancel);
        batches_checkbox = bottomSheetDialog.findViewById(R.id.batches_checkbox);
        accessibility_permission_icon = bottomSheetDialog.findViewById(R.id.accessibility_permission_icon);
        drawoverapp_permission_icon = bottomSheetDialog.findViewById(R.id.drawoverapp_permission_icon);

        // The sheet opens fully expanded, so every field shows without dragging it up.
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        if (button_cancel != null)
        {
            button_cancel.setOnClickListener(v -> bottomSheetDialog.dismiss());
        }

        // The batch section is visible only while batches are on. The checkbox choice is saved as
        // soon as it changes.
        if (myPreference.getBooleanData("KEY_AUTOMATION_BATCHES"))
        {
            batches_checkbox.setChecked(true);
            if (rl_main_batches != null)
                rl_main_batches.setVisibility(View.VISIBLE);
        }

        batches_checkbox.setOnCheckedChangeListener((compoundButton, b) ->
        {
            if (b)
            {
                if (rl_main_batches != null)
                    rl_main_batches.setVisibility(View.VISIBLE);

                myPreference.saveBooleanData("KEY_AUTOMATION_BATCHES", true);
            }
            else
            {
                if (rl_main_batches != null)
                    rl_main_batches.setVisibility(View.GONE);

                myPreference.saveBooleanData("KEY_AUTOMATION_BATCHES", false);
            }
        });

        int whatsAppExecutionNumber = myPreference.getDataInt("KEY_EXECUTION_NUMBER");
        int intervalSaved = myPreference.getDataInt("KEY_WHATSAPP_INTERVAL");

        // A saved interval of 0 leaves the field blank rather than showing 0.
        if ( edt_whatsapp_interval != null && intervalSaved != 0)
        {
            edt_whatsapp_interval.setText(String.valueOf(intervalSaved));
        }

        if (ExecutionNumber != null)
            ExecutionNumber.setText(String.valueOf(whatsAppExecutionNumber));

        if (pauseNumber != null)
            pauseNumber.setText(String.valueOf(myPreference.getDataInt("KEY_PAUSE_NUMBER")));

        if (pauseMin != null)
            pauseMin.setText(String.valueOf(myPreference.getDataInt("KEY_PAUSE_MINUTE")));

        // The icons show the current accessibility and overlay state, and onResume refreshes them
        // after a visit to settings.
        PermissionIcons();

        if (accessibility_permission != null)
        {
            accessibility_permission.setOnClickListener(v -> AccessibilityPermissionDialog());
        }

        if (drawoverapp_permission_icon_layout != null)
        {
            drawoverapp_permission_icon_layout.setOnClickListener(v ->
            {
                // Settings opens only when the overlay permission is missing; otherwise the tap
                // does nothing.
                if (!askPermission.CheckPermission(DynamicRelateRecordListActivity.this, Constant.PERMISSION_DISPLAYOVER))
                {
                    Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivity(myIntent);
                }
            });
        }

        if (button_start != null)
        {
            button_start.setOnClickListener(v ->
            {
                // The service status is read before validation but is acted on only after the
                // permission checks pass.
                boolean bGetServiceStatus = Accessibility.bGetServiceStatus();
                // A run needs rows in mAdapter; the Call and Message adapter is not considered.
                if (mAdapter == null || mAdapter.getCount() <= 0)
                {
                    ToastMsgCustom.ShowErrorMsg(this,"No Messages Available");
                    return;
                }

                executionNumberValue = 0;
                // The message count must be non-empty and not the literal 0.
                if (ExecutionNumber != null && !ExecutionNumber.getText().toString().isEmpty() && !ExecutionNumber.getText().toString().equals("0"))
                    executionNumberValue = Integer.parseInt(ExecutionNumber.getText().toString().trim());
                else
                {
                    if (ExecutionNumber != null)
                    {
                        ExecutionNumber.requestFocus();
                        ExecutionNumber.setError("Enter Numbers Of Message To Send");
                    }

                    return;
                }

                // The interval is in seconds. Text that does not parse becomes 0 and fails the
                // check below, while a layout without the field uses 8, which passes.
                int interval;
                if (edt_whatsapp_interval != null)
                {
                    try {
                        interval = Integer.parseInt(edt_whatsapp_interval.getText().toString());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        interval = 0;
                    }
                }
                else
                {
                    interval = 8;
                }

                if ( interval < 8 )
                {
                    edt_whatsapp_interval.requestFocus();
                    edt_whatsapp_interval.setError("Interval must be greater than 8");

                    return;
                }

                // In batch mode, both the batch size and the pause minutes must be non-empty and
                // not 0.
                if (batches_checkbox.isChecked())
                {
                    if (pauseNumber != null && (pauseNumber.getText().toString().isEmpty() || pauseNumber.getText().toString().equals("0")))
                    {
                        pauseNumber.requestFocus();
                        pauseNumber.setError("Enter Message Count For Each Batch");

                        return;
                    }

                    if (pauseMin != null && (pauseMin.getText().toString().isEmpty() || pauseMin.getText().toString().equals("0")))
                    {
                        pauseMin.requestFocus();
                        pauseMin.setError("Enter Minute Between Each Messages");

                        return;
                    }
                }

                // Both the accessibility service setting and the overlay permission are required
                // before a run can start.
                if (!Utils.isAccessibilityOn(this, Accessibility.class) || !askPermission.CheckPermission(DynamicRelateRecordListActivity.this, Constant.PERMISSION_DISPLAYOVER))
                {
                    ToastMsgCustom.ShowErrorMsg(this,"Please provide all permission first.");
                    return;
                }

                // The batch size may not exceed the message count; equal values pass, for example
                // 10 messages in batches of 10.
                if (batches_checkbox.isChecked() && pauseNumber != null)
                {
                    if (executionNumberValue < Integer.parseInt(pauseNumber.getText().toString()))
                    {
                        ToastMsgCustom.ShowErrorMsg(this,"Number of message must be greater than batches count.");
                        return;
                    }
                }

                // When the setting is on but the service reports that it is not running, the user
                // is sent to accessibility settings to re-enable it, and no run starts.
                if (!bGetServiceStatus && Utils.isAccessibilityOn(this, Accessibility.class))
                {
                    new AlertDialog.Builder(DynamicRelateRecordListActivity.this).setTitle("Service Stopped").setMessage("Your Accessibility service has been stopped. " +
                            "\nPlease turn off App For TeleCaller Accessibility Permission and turn it on again.").setIcon(R.mipmap.ic_launcher).setPositiveButton("OK", (dialog, which) ->
                    {
                        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                        dialog.dismiss();
                    }).show();

                }
                else
                {
                    // The run copies the adapter rows into the static list, while sendNext itself
                    // reads from mAdapter's list.
                    ArrayList<LinkedHashMap<String, String>> arrayList = new ArrayList<>();
                    if(mAdapter != null)
                        arrayList = mAdapter.getList();

                    if(arrayList.size() > 0)
                    {
                        list = new ArrayList<>(arrayList);
                        if(list.size() > 0)
                        {
                            if (batches_checkbox.isChecked())
                            {
                                // The 25 and 5 fallbacks apply only when those fields are absent
                                // from the layout.
                                pauseNumberValue = Integer.parseInt(pauseNumber != null ? pauseNumber.getText().toString() : "25");
                                pauseMinutes = Integer.parseInt(pauseMin != null ? pauseMin.getText().toString() : "5");
                                myPreference.saveDataInt("KEY_PAUSE_NUMBER", pauseNumberValue);
                                myPreference.saveDataInt("KEY_PAUSE_MINUTE", pauseMinutes);
                            }

                            // onResume checks this started flag to decide whether to continue the
                            // run.
                            myPreference.saveBooleanData("KEY_AUTOMATION_STARTED", true);
                            myPreference.saveDataInt("KEY_EXECUTION_NUMBER", executionNumberValue);

                            myPreference.saveDataInt("KEY_WHATSAPP_INTERVAL", Integer.parseInt(edt_whatsapp_interval != null ? edt_whatsapp_interval.getText().toString() : "8"));

                            bottomSheetDialog.dismiss();
                            // The floating window service runs for the length of the run, and
                            // stopTimer or the error paths stop it.
                            ServiceManager.Companion.startBackGroundService(FloatingWindow.class, null, this);

                            // The screen is kept on during the run, and stopTimer clears the flag.
                            DynamicRelateRecordListActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            // Both counters are reset before the first send.
                            counter = 0;
                            pauseCounter = 1;
                            sendNext();
                        }
                        else
                        {
                            bottomSheetDialog.dismiss();
                            ServiceManager.Companion.stopBackGroundService(FloatingWindow.class, this);
                            if (myPreference.getBooleanData("KEY_AUTOMATION_STARTED"))
                                myPreference.saveBooleanData("KEY_AUTOMATION_STARTED",false);
                        }
                    }
                    else
                    {
                        bottomSheetDialog.dismiss();
                        ServiceManager.Companion.stopBackGroundService(FloatingWindow.class, this);
                        if (myPreference.getBooleanData("KEY_AUTOMATION_STARTED"))
                            myPreference.saveBooleanData("KEY_AUTOMATION_STARTED",false);
                    }
                }
            });
        }

        bottomSheetDialog.show();
    }

    /**
     * Shows the agreement dialog before opening accessibility settings. The choice is stored in
     * ACCESSIBILITY_IS_AGREED and prefills the checkbox and the Continue label next time.
     */
    private void AccessibilityPermissionDialog()
    {
        final View checkBoxView = View.inflate(this, R.layout.accessbility_permission, null);
        AlertDialog.Builder builder_accessibility = new AlertDialog.Builder(this);
        builder_accessibility.setTitle(R.string.accessibility_permission);
        builder_accessibility.setMessage(R.string.accessibility_description);
        builder_accessibility.setIcon(R.mipmap.ic_launcher);
        builder_accessibility.setView(checkBoxView);
        builder_accessibility.setCustomTitle(Utils.getAlertHeaderView(getString(R.string.accessibility_permission), this));

        final AlertDialog alertDialog_agreement = builder_accessibility.create();
        final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
        final Button positive = (Button) checkBoxView.findViewById(R.id.positive);
        Button Negative = (Button) checkBoxView.findViewById(R.id.negative);
        TextView terms_and_condition =   checkBoxView.findViewById(R.id.terms_and_condition);
        terms_and_condition.setMovementMethod(LinkMovementMethod.getInstance());
        terms_and_condition.setText(FromHtml.getHtmlBoldUnderLine(getResources().getString(R.string.privacy_agreement),false,false));

        if (myPreference.getBooleanData("ACCESSIBILITY_IS_AGREED"))
        {
            positive.setEnabled(true);
            checkBox.setChecked(true);
            positive.setText("Continue");
        }

        // The positive button is enabled and the agreement saved only while the box is checked.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            if (checkBox.isChecked())
            {
                positive.setEnabled(true);
                myPreference.saveBooleanData("ACCESSIBILITY_IS_AGREED",true);
            }
            else
            {
                positive.setEnabled(false);
                myPreference.saveBooleanData("ACCESSIBILITY_IS_AGREED",false);
            }
        });

        positive.setOnClickListener(v ->
        {
            alertDialog_agreement.dismiss();
            startActivity(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS));
        });

        Negative.setOnClickListener(v -> alertDialog_agreement.dismiss());

        alertDialog_agreement.show();
    }

    /**
     * Sends one message: it takes the first row of mAdapter, removes it from the adapter, counts
     * it, fills in the Constant.WHATSAPP_VARIABLES placeholders, and hands the number and text to
     * IntentActions.sendWhatsappMsg. The next send is not scheduled here but from onResume or the
     * pause timer.
     */
    public void sendNext()
    {
        // Without a network connection the run ends at once, with a dialog, a stopped service and
        // a cleared started flag.
        boolean isNetworkAvailable = Utils.isNetworkAvailable(this);
        Boolean IsAutomationStarted = false;

        if(isNetworkAvailable)
        {
            if(mAdapter != null)
            {
                ArrayList<LinkedHashMap<String, String>> arrayList = mAdapter.getList();

                if(arrayList.size() > 0)
                {
                    try
                    {
                        // Rows are consumed from the head: the first row is read and then removed,
                        // so the next call reads the following record.
                        LinkedHashMap<String, String> stringStringLinkedHashMap = arrayList.get(0);
                        String number = stringStringLinkedHashMap.get("whatsapp_number");
                        String description = stringStringLinkedHashMap.get("description");
                        String Record_ID = stringStringLinkedHashMap.get("id");

                        number = CheckConfig.Companion.getPhoneNumberVerified(number);

                        try
                        {
                            if(mAdapter != null)
                            {
                                mAdapter.RemoveItem(0);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        counter = counter + 1;
                        String[] whatsappReplaceValue = Constant.WHATSAPP_VARIABLES;
                        for (String item : whatsappReplaceValue)
                        {
                            // Each placeholder found in the text is replaced by Utils.replaceItem.
                            // A row without a description throws at contains and ends the run in
                            // the outer catch.
                            if (description.contains(item))
                            {
                                description = Utils.replaceItem(DynamicRelateRecordListActivity.this, description, item);
                            }
                        }

                        try
                        {

                            // The text and number are stored before sending, and onResume blanks
                            // both again.
                            myPreference.saveData("KEY_MESSAGE_DESCRIPTION", description);
                            myPreference.saveData("KEY_AUTOMATION_MESSAGE_NUMBER", stringStringLinkedHashMap.get("whatsapp_number"));

                            IntentActions.Companion.sendWhatsappMsg(DynamicRelateRecordListActivity.this,Module_name,Record_ID,number,description);
                        }
                        catch (Exception e)
                        {
                            /*Send Intent Catch Exception*/
                            e.printStackTrace();
                            // A failed send is reported through UniversalSingletons, and the run
                            // is not stopped.
                            Map<String,Object> params = new HashMap<>();
                            params.put("Send_Message_Catch",e.getMessage());
                            UniversalSingletons.Companion.intercomEventCall(this,"Lat-App-Automation",params);

                        }

                    }
                    catch (Exception e)
                    {
                        /*Automation App Main Catch Exception*/
                        Map<String, Object> params = new HashMap<>();
                        // Any other failure is reported, stops the service, shows a warning and
                        // clears the started flag.
                        params.put("Automation_Catch",e.getMessage());
                        UniversalSingletons.Companion.intercomEventCall(DynamicRelateRecordListActivity.this, "Lat-App-Automation", params);
                        ServiceManager.Companion.stopBackGroundService(FloatingWindow.class, this);
                        ToastMsgCustom.ShowWarningMsg(this,"Something Went Wrong.");
                        if (myPreference.getBooleanData("KEY_AUTOMATION_STARTED")) {
                            myPreference.saveBooleanData("KEY_AUTOMATION_STARTED",IsAutomationStarted);
                        }
                    }
                }
                else
                {
                    // An empty list ends the run here only when batches are off.
                    if (!batches_checkbox.isChecked())
                    {
                        ToastMsgCustom.ShowInfoMsg(this,"Automation stopped.");
                        ServiceManager.Companion.stopBackGroundService(FloatingWindow.class, this);
                        if (myPreference.getBooleanData("KEY_AUTOMATION_STARTED"))
                            myPreference.saveBooleanData("KEY_AUTOMATION_STARTED",IsAutomationStarted);
                    }
                }
            }
        }
        else
        {
            AlertDialogCustom.showDialog(this,getResources().getString(R.string.no_internet_title),"Automation stopped due to No Internet Connectivity.","MESSAGE_WARNING_TYPE");
            /*Call stop service as network is not available*/
            ServiceManager.Companion.stopBackGroundService(FloatingWindow.class, this);
            if (myPreference.getBooleanData("KEY_AUTOMATION_STARTED"))
                myPreference.saveBooleanData("KEY_AUTOMATION_STARTED",IsAutomationStarted);
        }
    }

    /*Function to stop Automation feature*/
    public void stopAutomation(String Message)
    {
        try
        {
            // An empty message means an error ended the run, so a warning toast is shown instead
            // of the success text.
            if(!Message.equals(""))
                ToastMsgCustom.ShowSuccessMsg(this,Message);
            else
                ToastMsgCustom.ShowWarningMsg(this,"Automation stopped, something Went Wrong.");

            stopTimer();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Ends a run: clears the started flag, stops the FloatingWindow service, drops keep-screen-on,
     * cancels any pause, hides the timer text and resets the batch counter and pause state.
     */
    private void stopTimer()
    {
        if(myPreference.getBooleanData("KEY_AUTOMATION_STARTED")) {
            myPreference.saveBooleanData("KEY_AUTOMATION_STARTED",false);
        }

        ServiceManager.Companion.stopBackGroundService(FloatingWindow.class, this);

        DynamicRelateRecordListActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(countDownTimer != null)
            countDownTimer.cancel();

        if(txt_automation_timer != null)
        {
            txt_automation_timer.setText("");
            txt_automation_timer.setVisibility(View.GONE);
        }
        pauseCounter = 1;
        countDownTimerRunning = false;
        automationRemaining = 0;
        main_relative.setKeepScreenOn(false);

    }

    /**
     * Runs a pause of the given milliseconds with one-second ticks, cancelling any earlier timer
     * first so that only one pause counts down. Each tick shows the remaining time as hh:mm:ss,
     * for example 3725000 ms as 01:02:05, and records it in automationRemaining. Finishing clears
     * the display and sends the next message.
     */
    private void startTimer(long duration)
    {
        // Create a CountDownTimer for the remaining pause duration
        if(countDownTimer != null)
            countDownTimer.cancel();
        countDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished)
            {
                @SuppressLint("DefaultLocale") String timerText = "Automation Paused For: " + String.format(Locale.US, "%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1));

                txt_automation_timer.setVisibility(View.VISIBLE);
                txt_automation_timer.setText(timerText);

                automationRemaining = millisUntilFinished;
                countDownTimerRunning = true;
            }

            @Override
            public void onFinish()
            {
                if(txt_automation_timer != null)
                {
                    txt_automation_timer.setText("");
                    txt_automation_timer.setVisibility(View.GONE);
                }

                countDownTimerRunning = false;
                automationRemaining = 0;
                sendNext();
            }
        }.start();
    }

    /**
     * Without batches, the next send waits half the saved interval in whole seconds: an interval
     * of 9 gives 4 s, that is 4000 ms. Once counter reaches executionNumberValue, the run ends
     * with a success message.
     */
    public void automationWithoutBatches()
    {
        if (executionNumberValue > counter)
        {
            int WhatsappInterval = myPreference.getDataInt("KEY_WHATSAPP_INTERVAL");
            int Duration = WhatsappInterval/2;
            new Handler().postDelayed(this::sendNext, TimeUnit.SECONDS.toMillis(Duration));
        }
        else
        {
            stopAutomation("Message Sent Successfully.");
        }
    }

    /**
     * With batches, pauseCounter counts the sends in the current batch. Example with
     * pauseNumberValue 3: after the first and second sends the counter goes 1 to 2 to 3 with a
     * short delay each time. After the third, 3 > 3 fails, the counter resets to 1 and a pause of
     * pauseMinutes starts, so 5 minutes gives 300000 ms.
     */
    public void automationWithBatches()
    {
        if (executionNumberValue > counter)
        {
            if (pauseNumberValue > DynamicRelateRecordListActivity.pauseCounter)
            {
                DynamicRelateRecordListActivity.pauseCounter = DynamicRelateRecordListActivity.pauseCounter + 1;
                int WhatsappInterval = myPreference.getDataInt("KEY_WHATSAPP_INTERVAL");
                int Duration = WhatsappInterval/2;
                new Handler().postDelayed(this::sendNext, TimeUnit.SECONDS.toMillis(Duration));

            }
            else
            {
                DynamicRelateRecordListActivity.pauseCounter = 1;
                ToastMsgCustom.ShowInfoMsg(this,"Automation is paused for the next batch to execute.");
                startTimer(pauseMinutes * 60L * 1000L);
            }
        }
        else
        {
            stopAutomation("Message Sent Successfully.");
        }
    }

    /**
     * Sets each permission icon to check or remove. Exceptions are only logged, so the sheet still
     * opens if a check fails.
     */
    public void PermissionIcons()
    {
        try
        {
            if (accessibility_permission_icon != null)
            {
                if (!(Utils.isAccessibilityOn(this, Accessibility.class)))
                {
                    accessibility_permission_icon.setImageResource(R.drawable.ic_remove);
                }
                else
                {
                    accessibility_permission_icon.setImageResource(R.drawable.ic_check);
                }
            }

            if (drawoverapp_permission_icon != null)
            {
                if (!(askPermission.CheckPermission(DynamicRelateRecordListActivity.this, Constant.PERMISSION_DISPLAYOVER)))
                {
                    drawoverapp_permission_icon.setImageResource(R.drawable.ic_remove);
                }
                else
                {
                    drawoverapp_permission_icon.setImageResource(R.drawable.ic_check);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Continues a run whenever the activity comes back. It clears the stored message and number,
     * then either restarts a pending pause from automationRemaining or, when no pause runs and the
     * started flag is set, schedules the next send.
     */
    @Override
    public void onResume()
    {
        try
        {
            myPreference.saveData("KEY_MESSAGE_DESCRIPTION", "");
            myPreference.saveData("KEY_AUTOMATION_MESSAGE_NUMBER", "");
            /*Check For timer*/

            if(!countDownTimerRunning)
            {
                if (myPreference.getBooleanData("KEY_AUTOMATION_STARTED"))
                {
                    // batches_checkbox is assigned only in showBottomSheetDialog, so an instance
                    // that never showed the sheet does not continue the run here.
                    if (batches_checkbox!= null)
                    {
                        if (batches_checkbox.isChecked())
                        {
                            automationWithBatches();
                        }
                        else
                        {
                            automationWithoutBatches();
                        }
                    }
                }
            }
            else {
                /*start CountDown Timer*/
                startTimer(automationRemaining);
            }

        }catch (Exception ex){
            // Any failure here ends the run with the generic warning.
            stopAutomation("");
        }

        PermissionIcons();
        setToolbarTitleAndSubTitle();
        super.onResume();

    }

    /**
     * The title is the parent module's display name and the subtitle the related module's, with
     * tv_count holding the row total. Before any reply the count is hidden.
     */
    private void setToolbarTitleAndSubTitle()
    {
        try
        {
            String parentModuleName  = dbDynamicForm.getModuleName(parent_type,"module_name","module_plural");
            String ModuleName  = dbDynamicForm.getModuleName(Module_name,"module_name","module_plural");
            mToolbar.setTitle(parentModuleName);
            mToolbar.setSubtitle("Rel: "+ModuleName);
            if(arrayRelatedListDynamic!=null)
                tv_count.setText(String.valueOf(arrayRelatedListDynamic.size()));
            else
                tv_count.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Called by QuickEdit after a successful inline edit, and reloads the rows.
     */
    @Override
    public void onCallback(@NonNull String success_message) {
        refreshList();
    }
}
