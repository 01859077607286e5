package com.valneza.telecaller.list;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.swipe.util.Attributes;
import com.valneza.telecaller.APIServices.GetEntryList;
import com.valneza.telecaller.APIServices.MassActionAPI;
import com.valneza.telecaller.APIServices.SaveSearchListAPI;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.DynamicCreateActivity;
import com.valneza.telecaller.activity.details.CallDetailActivity;
import com.valneza.telecaller.activity.details.CampaignDetailActivity;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.activity.details.DynamicDetailsActivity;
import com.valneza.telecaller.activity.details.EmailDetailActivity;
import com.valneza.telecaller.activity.dynamicList.DragRVTouchHelper;
import com.valneza.telecaller.activity.dynamicList.DraggableAdapter;
import com.valneza.telecaller.activity.dynamicList.FieldsList;
import com.valneza.telecaller.adapter.ListAdapter;
import com.valneza.telecaller.advanceSearch.AdvanceSearchActivity;
import com.valneza.telecaller.autoDialer.autoDialerUtils.AutoDialerManager;
import com.valneza.telecaller.autoDialer.autoDialerUtils.BottomSheetBuilder;
import com.valneza.telecaller.autoDialer.autoDialerUtils.CountDownTimerSingleton;
import com.valneza.telecaller.autoDialer.autoDialerUtils.SmartNotificationManager;
import com.valneza.telecaller.autoDialer.autoDialerUtils.SyncRequest;
import com.valneza.telecaller.autoDialer.data.model.CachedApiRequest;
import com.valneza.telecaller.calllogs.MovableFloatingActionButton;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.AskPermission;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.dialer.DialActivity;
import com.valneza.telecaller.inLineEdit.QuickEdit;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.massAction.MassActionUpdate;
import com.valneza.telecaller.models.ScoreCard;
import com.valneza.telecaller.singleton.Background;
import com.valneza.telecaller.singleton.Cache;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.singleton.TaskExecutor;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.userList.RoomDataBase;
import com.valneza.telecaller.sqlitedb.userList.UserEntity;
import com.valneza.telecaller.sqlitedb.userList.UserViewModel;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DragRVTouchHelperListener so that onMove receives drag events from the field-ordering
 * dialog, and QuickEditCallbackListener so that onCallback reloads the list after an inline edit.
 * Nearly all state lives in instance fields shared between lifecycle callbacks, click listeners
 * and network callbacks, and every callback runs on the UI thread.
 */
public class RecordsListActivity extends AppCompatActivity implements DragRVTouchHelper.DragRVTouchHelperListener, QuickEdit.Companion.QuickEditCallbackListener {

    /**
     * parent_id, parent_type, table_name and relationship_name come from the launch intent (mainly
     * LINK_LIST) and are passed unchanged into every ListAdapter this activity builds; parent_id
     * stays null for modes that never assign it.
     */
    private String parent_id;
    private String parent_type;
    private String record_UID;
    /**
     * status_value and record_count come from the ScoreCard extra on DASHBOARD_LIST and are used
     * only to build the dashboard toolbar title.
     */
    private String status_value;
    private String record_count;
    private String relationship_name;
    private String table_name;
    /**
     * Field name used for sorting, persisted under "FILTER" plus the module name; it becomes
     * Sort_by when the sort order is toggled.
     */
    private String filter_by;
    /**
     * Either "ASC" or "DESC", persisted under "SORT" plus the module name. onCreate writes "DESC"
     * when the preference is empty, so the value is never empty after startup.
     */
    private String ASC_DESC;
    /**
     * header and subHeader hold the field names from the first and second columns of the list
     * layout. tempSubHeader keeps the layout value so getDynamicList can put subHeader back in
     * card view after the Team or User overrides have replaced it.
     */
    private String header, subHeader, tempSubHeader;
    private boolean isTodayActivity;
    private TextView tv_sort_by;
    private TextView tv_filter;
    private String userId;
    private MySharedPreference myPreference;
    private DBDynamicForm dbDynamicForm;
    private ViewSwitcher vs_sort_order;
    /**
     * List layout definition, one map per column with "name" and "type", loaded by
     * getHeaderSubHeaderParameters. setFilter fetches nothing while it is empty, except for User
     * and Team.
     */
    private ArrayList<HashMap<String, Object>> dataList;
    /**
     * One map per loaded record, from field name to string value, shared with the adapter. Rows
     * are appended page by page and cleared only when setFilter runs with offset 0; list positions
     * index straight into it.
     */
    private ArrayList<LinkedHashMap> linkedHashMapsData;
    /**
     * Columns requested from the API. Many methods append to it, so repeated names are normal; it
     * is cleared only when the layout or view type changes.
     */
    private ArrayList<String> select_fields;
    private RelativeLayout rl_desc, rl_asc;
    private ListAdapter moduleListAdapter;
    private String listType;
    private ListView listview_modules;
    private ActionMode actionMode;
    private ActionModeCallback actionModeCallback;
    private RelativeLayout relMain;
    private FrameLayout fl_empty;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Id of the form field that opened this picker, echoed back in the result so the caller knows
     * which field to fill.
     */
    private int editText_ID;
    private LinearLayout linear_filter;
    private View view_line;
    private GetEntryList getEntryList;
    private MassActionAPI massActionAPI;
    private RoomDataBase roomDataBase;
    private TextView tvCount;
    private DraggableAdapter draggableAdapter;
    private List<UserEntity> listLiveData;
    private TextView tv_empty;
    /**
     * Selection state carried across adapter rebuilds: it is read from the old adapter before a
     * response rebuilds the list and handed to the new one.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * Fields shown in the ordering dialog; onMove swaps entries in this list, and it is the same
     * list handed to DraggableAdapter.
     */
    private ArrayList<FieldsList> FieldsList = new ArrayList<FieldsList>();
    private LinkedHashMap<String, String> NewCRMData;
    /**
     * Runs parallel to linkedHashMapsData: entry i holds the related-module maps (module_name,
     * table_name, records) for record i.
     */
    private ArrayList<ArrayList<LinkedHashMap>> linkedHashMapRelationship;
    /**
     * Meta object of the most recent response (current_page, from, to, total and so on).
     */
    private LinkedHashMap<String, String> LinkedlistMeta;
    /**
     * getDynamicList recreates this list before each request and adds one meta map after a
     * successful response, so it is empty while a request is in flight and onScroll cannot start a
     * second page load then.
     */
    private ArrayList<LinkedHashMap> ArrayLinkedlistLinks;
    /**
     * Result code to use when returning a selection; 0 means RESULT_OK is used instead.
     */
    private int quotationViewID = 0;
    private List<String> sortArrayList = new ArrayList<>();
    /**
     * Maps a sort label shown in the sort popup to the field name sent to the API, for example
     * "Updated At" to "updated_at".
     */
    private HashMap<String, String> hashMapSort;
    /**
     * offset is the page number sent to the API, taken from meta current_page; 0 means a fresh
     * load and clears the accumulated rows. from_meta_data is the 1-based index of the first row
     * of the last page, and getall is passed to the adapter on dashboards.
     */
    private int offset, from_meta_data, getall;
    /**
     * Favorites asks the API for favorite records only. loadingMore is set while a response
     * carrying a total is parsed and reset afterwards, and onScroll only pages while it is false.
     */
    private boolean Favorites = false, loadingMore = false;
    /**
     * Sort column, direction and basic search text currently applied; every setFilter call passes
     * them on.
     */
    private String Sort_by = "updated_at", Order_by = "DESC", search = "";
    /**
     * nextOffset is meta "to" (index of the last loaded row) and resultCount is meta "total";
     * together they drive the "to/total" counter and the end-of-list check in onScroll.
     */
    private int nextOffset = 0, resultCount = 0;
    /**
     * Saved searches for the module as returned by the API, each a map with keys such as id, name
     * and user_name. Filter popup positions are converted into indexes of this list.
     */
    private ArrayList<HashMap<String, String>> SaveSearchList = new ArrayList<>();
    /**
     * Fields sent as basic-search criteria, built from the field definitions by
     * getSortSearchParameter.
     */
    private ArrayList<String> searchArrayList;
    /**
     * Static handle to the refresh progress menu item, toggled around each list request.
     */
    public static MenuItem refreshProgress;
    /**
     * "Quotation" switches the action mode to a single "selected" action that returns whole
     * records instead of mass actions.
     */
    private String fromQuotationProduct = "", main_filter = "";
    /**
     * fQuery is a raw query from the intent or the scorecard, used as the module query for
     * DASHBOARD_LIST, QUOTATION_REVISION_LIST and DETAIL_VIEW. Selected_save_search_id and ss_name
     * are non-empty only while a saved search is applied.
     */
    private String fQuery = "", Selected_save_search_id = "", ss_name = "";
    /**
     * True when the stored main filter names a saved search; the first list load then waits until
     * getSavedSearchList returns, so the saved search name can be resolved first.
     */
    private boolean isSavedSearchFound = false;
    /**
     * Encoded advanced-search criteria received from AdvanceSearchActivity or restored from the
     * "Advance Search Encode" preference; empty means no advanced search.
     */
    private String advanceSearchBase64 = "";
    private LinearLayout advance_search_hint;
    private String moduleName;
    /**
     * Module used for layout lookups, preference keys and API calls: custom_module_name when the
     * intent supplies one, else moduleName. Some paths still key preferences on moduleName, so the
     * two can differ for LINK_LIST.
     */
    private String FinalModuleName = "";
    private String custom_module_name = "";
    private String parent_related_field = "";
    /**
     * Initial filter definitions passed in by the caller; the filter popup offers "Initial Filter"
     * only when this is non-empty.
     */
    private ArrayList<HashMap<String, Object>> Initial_filter_id = new ArrayList<>();
    /**
     * True when the caller supplied initial filter data or an initial filter query; it overrides
     * saved searches and advanced search at startup.
     */
    private boolean Is_initial_filter_apply = false;
    /**
     * Together these form a query clause field = 'value' in getDynamicList, used only while the
     * "Initial Filter" entry is shown.
     */
    private String multi_Initial_filter_query = "", Initial_filter_select_parent_field = "";
    /**
     * Related-module fields requested with the list, taken from the intent; never null by the time
     * the request is built.
     */
    private ArrayList<HashMap<String, Object>> select_relate_fields = new ArrayList<HashMap<String, Object>>();

    /**
     * Shared with the adapter: holds "header", "subHeader", "module_name", "SORT_BY" and, on
     * dashboards, "getAll"; filled before each adapter rebuild.
     */
    private final HashMap<String, String> headerSubHeaderField = new HashMap<>();
    /**
     * Tags picked in the mass-tag dialog; the picker callback replaces the whole list, and each
     * entry's "name" is sent to the API.
     */
    private ArrayList<HashMap<String, String>> tagNameList = new ArrayList<>();

    /**
     * Set when the layout or field definitions contain multi-phone, multi-email or multi-address
     * fields, telling the adapter how to render those columns.
     */
    private boolean multiField_phone = false, multiField_email = false, multiField_address = false;
    private LinearLayout lvMain;
    private TextView syncNow;

    private LinearLayout syncWarning;

    private AskPermission askPermission;
    private TextView txt_automation_timer;
    /**
     * Seconds between auto-dialed calls, taken from the bottom sheet timer; it stays 0 until the
     * dialer is configured.
     */
    private int autoDialeInterval = 0;

    private ImageView closeTimer;
    private LinearLayout automationLayout;
    /**
     * Play action for the auto-dialer; null until the options menu is created, which
     * changeAutoDialerIconStatus checks for.
     */
    private MenuItem waAutomationPlay;
    private Toolbar mToolbar;

    /*
    On Creating Records list activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myPreference = MySharedPreference.getInstance(this);

        // The theme must be applied before setContentView inflates the layout, or the stored theme
        // colours would not reach the views.
        setTheme(myPreference.getDataInt("Theme"));

        // Language is selected before the layout is inflated, so the inflated strings use the
        // chosen locale.
        UniversalSingletons.Companion.languageSelection(this);

        setContentView(R.layout.record_list_layout);

        askPermission = AskPermission.getInstance();

        CheckConfig.Companion.applyStatusBarColor(this);

        QuickEdit.Companion.setCallbackListener(this);

        roomDataBase = RoomDataBase.Companion.getInstance(this);

        relMain = findViewById(R.id.relMain);
        TextView ADinfo = findViewById(R.id.ADinfo);
        IconicsTextView txtClose = findViewById(R.id.txt_close);
        advance_search_hint = findViewById(R.id.advance_search_hint);

        vs_sort_order = findViewById(R.id.vs_sort_order);
        rl_desc = findViewById(R.id.rl_desc);
        rl_asc = findViewById(R.id.rl_asc);
        fl_empty = findViewById(R.id.fl_empty);
        swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout);
        tv_filter = findViewById(R.id.tv_filter);
        tv_sort_by = findViewById(R.id.tv_sort_by);
        linear_filter = findViewById(R.id.linear_filter);
        tvCount = findViewById(R.id.tv_count);
        tv_empty = findViewById(R.id.tv_empty);
        listview_modules = findViewById(R.id.listview_modules);
        ImageView SetListView = findViewById(R.id.SetListView);
        view_line = findViewById(R.id.view_line);
        RelativeLayout rl_filter = findViewById(R.id.rl_filter);
        txt_automation_timer = findViewById(R.id.txt_automation_timer);
        syncNow = findViewById(R.id.syncButton);
        // OR-ing in the underline flag keeps the paint flags the view already had.
        syncNow.setPaintFlags(syncNow.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        closeTimer = findViewById(R.id.close_timer);
        automationLayout = findViewById(R.id.automationLayout);
        syncWarning = findViewById(R.id.syncWarning);

        LinearLayout lvTop = findViewById(R.id.lvTop);

        lvTop.setBackgroundColor(Utility.lighterPrimaryColor(this, 0.8f));

        // Closing the timer stops the countdown and clears is_auto_dialer_running, so later
        // startAutoDialer calls from onResume or a list load fall through to the icon update
        // instead of dialing again.
        closeTimer.setOnClickListener(v -> {
            txt_automation_timer.setText("");
            txt_automation_timer.setVisibility(View.GONE);
            automationLayout.setVisibility(View.GONE);
            CountDownTimerSingleton.INSTANCE.cancelCountDown(txt_automation_timer);
            myPreference.saveBooleanData("is_auto_dialer_running", false);
            changeAutoDialerIconStatus();
        });

        // Replays queued offline API requests: the queue is read in a coroutine, each request is
        // sent through SyncRequest, and the callback deletes a request from the cache only when it
        // gets a non-null object back.
        syncNow.setOnClickListener(v -> {
            TaskExecutor.INSTANCE.executeInCoroutineScope(
                    continuation -> roomDataBase.cachedApiDAO().getRequest(),
                    (requests) -> {
                        if (requests instanceof ArrayList) {
                            // AtomicInteger because the per-request callbacks may run on other
                            // threads while the count is shared.
                            AtomicInteger successfullySynced = new AtomicInteger(0);
                            int totalCallInQueue = ((ArrayList<?>) requests).size();
                            for (CachedApiRequest request : (ArrayList<CachedApiRequest>) requests) {
                                // Each callback also calls checkCachedRequest, so the sync warning
                                // hides once the queue drains.
                                SyncRequest.INSTANCE.sync(this, request, (cachedObj) -> {
                                    // Use a callback function to handle the result

                                    if (cachedObj != null) {
                                        roomDataBase.cachedApiDAO().deleteRequest(cachedObj);
                                        successfullySynced.getAndIncrement();
                                    }

                                    checkCachedRequest();
                                    return null;
                                });
                            }

                            // The summary is posted 30 seconds later with whatever count exists
                            // then, whether or not every request has finished; for example 5
                            // queued requests with 3 done by then report "3 record's synced from
                            // total 5".
                            Handler handler = new Handler();
                            handler.postDelayed(() -> {
                                SmartNotificationManager.INSTANCE.notify(this,
                                        "Record Synced", successfullySynced + " record's synced from total " + totalCallInQueue);
                            }, 30000);
                        }
                        return null;
                    });
        });

        actionModeCallback = new ActionModeCallback();

        dbDynamicForm = DBDynamicForm.getInstance(this);
        // Shared list API client, reused for every page request from getDynamicList.
        getEntryList = new GetEntryList().getInstance(this);
        massActionAPI = new MassActionAPI().getInstance(this);
        UserViewModel userViewModel;
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        userViewModel.getInstance(getApplication());
        // LiveData only delivers once the activity is started, so listLiveData is still null when
        // the first adapter is built in onCreate; adapters rebuilt after a response receive the
        // observed user list.
        userViewModel.getAllUserArray().observe(this, userEntities -> listLiveData = userEntities);
        mToolbar = findViewById(R.id.toolbar);
        // FLAG_SECURE blocks screenshots and screen recording of this window when the app-wide
        // secure-screen preference is on.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED"))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        userId = myPreference.getData("LOGIN_USER_ID");
        select_fields = new ArrayList<>();
        hashMapSort = new HashMap<>();
        SaveSearchList = new ArrayList<>();
        sortArrayList = new ArrayList<>();
        searchArrayList = new ArrayList<>();
        linkedHashMapsData = new ArrayList<>();
        linkedHashMapRelationship = new ArrayList<>();

        tvCount = findViewById(R.id.tv_count);
        // The intent extras decide the mode. The default branch, though written first, handles
        // every listType not named below, such as SELECT_LIST, RELATE_LIST, single-choice and
        // multi-choice.
        Intent intent = getIntent();
        listType = intent.getStringExtra("LIST_TYPE");
        String tempModuleName = intent.getStringExtra("module_name");
        if (listType != null) {
            switch (listType) {
                default:
                    fromQuotationProduct = intent.hasExtra("From") ? intent.getStringExtra("From") : "";
                    editText_ID = intent.hasExtra("editText_ID") ? intent.getIntExtra("editText_ID", 0) : 0;
                    quotationViewID = intent.hasExtra("VIEW_ID") ? intent.getIntExtra("VIEW_ID", 0) : 0;
                    moduleName = intent.hasExtra("relate_module") ? intent.getStringExtra("relate_module") : "";
                    // The serializable extras are cast without checking; a missing key falls back
                    // to an empty list so later isEmpty calls work.
                    select_relate_fields = intent.hasExtra("select_relate_fields") ? (ArrayList<HashMap<String, Object>>) intent.getSerializableExtra("select_relate_fields") : new ArrayList<HashMap<String, Object>>();
                    Initial_filter_id = intent.hasExtra("multi_Initial_filter_data") ? (ArrayList<HashMap<String, Object>>) intent.getSerializableExtra("multi_Initial_filter_data") : new ArrayList<HashMap<String, Object>>();
                    multi_Initial_filter_query = intent.hasExtra("multi_Initial_filter_query") ? intent.getStringExtra("multi_Initial_filter_query") : "";
                    Initial_filter_select_parent_field = intent.hasExtra("Initial_filter_select_parent_field") ? intent.getStringExtra("Initial_filter_select_parent_field") : "";

                    if (intent.hasExtra("select_fields")) {
                        ArrayList<String> temparrayNames = (ArrayList<String>) intent.getSerializableExtra("select_fields");
                        // Only a non-empty list of field names is merged, so a null extra leaves
                        // select_fields unchanged.
                        if (temparrayNames != null && temparrayNames.size() > 0) {
                            select_fields.addAll(temparrayNames);
                        }
                    }
                    parent_type = "";
                    break;

                case "QUOTATION_REVISION_LIST":
                    moduleName = intent.hasExtra("module_name") ? intent.getStringExtra("module_name") : "";
                    fQuery =
                            intent.hasExtra("query") ? intent.getStringExtra("query") : "";
                    break;
                case "DETAIL_VIEW":
                    moduleName = intent.hasExtra("relate_module") ? intent.getStringExtra("relate_module") : "";
                    parent_type =
                            intent.hasExtra("from") ? intent.getStringExtra("from") :
                                    "";
                    fQuery =
                            intent.hasExtra("query") ? intent.getStringExtra("query") :
                                    "";
                    // Related-record lists opened from a detail view have no filter bar; their
                    // records come only from fQuery.
                    RelativeLayout rlFilter = findViewById(R.id.rl_filter);
                    rlFilter.setVisibility(View.GONE);
                    break;
                case "LINK_LIST":
                    moduleName = intent.hasExtra("relate_module") ? intent.getStringExtra("relate_module") : "";
                    parent_id =
                            intent.hasExtra("parent_id") ? intent.getStringExtra("parent_id") : "";

                    parent_type =
                            intent.hasExtra("parent_type") ? intent.getStringExtra("parent_type") : "";
                    table_name =
                            intent.hasExtra("table_name") ? intent.getStringExtra("table_name") : "";
                    relationship_name =
                            intent.hasExtra("relationship_name") ? intent.getStringExtra("relationship_name") : "";
                    custom_module_name =
                            intent.hasExtra("custom_module_name") ? intent.getStringExtra("custom_module_name") : "";
                    parent_related_field =
                            intent.hasExtra("parent_related_field") ? intent.getStringExtra("parent_related_field") : "";
                    Initial_filter_id = intent.hasExtra("multi_Initial_filter_data") ? (ArrayList<HashMap<String, Object>>) intent.getSerializableExtra("multi_Initial_filter_data") : new ArrayList<HashMap<String, Object>>();
                    multi_Initial_filter_query = intent.hasExtra("multi_Initial_filter_query") ? intent.getStringExtra("multi_Initial_filter_query") : "";
                    Initial_filter_select_parent_field = intent.hasExtra("Initial_filter_select_parent_field") ? intent.getStringExtra("Initial_filter_select_parent_field") : "";

                    if (intent.hasExtra("select_fields")) {
                        select_fields.addAll((ArrayList<String>) intent.getSerializableExtra("select_fields"));
                    }

                    // Normalises a null parent id or parent type to "" so later equals and isEmpty
                    // checks cannot throw.
                    if (parent_id == null || parent_id.equals(""))
                        parent_id = "";

                    if (parent_type == null || parent_type.equals(""))
                        parent_type = "";
                    break;

                case "DASHBOARD_LIST":
                    moduleName = intent.hasExtra("module_name") ? intent.getStringExtra("module_name") : "";
                    // The scorecard supplies the count and label for the title and the query that
                    // restricts the list.
                    ScoreCard scoreCard = (ScoreCard) intent.getSerializableExtra("scorecard");
                    if (scoreCard != null) {
                        record_count = scoreCard.getCount();
                        status_value = scoreCard.getLabel();
                        fQuery = scoreCard.getQuery();

                    }
                    getall = intent.getIntExtra("getall", 0);
                    // Payment_Collection dashboards list Account records, so the module name is
                    // swapped before the layout and API use it.
                    if (moduleName.equals("Payment_Collection"))
                        moduleName = "Account";
                    break;
            }
        }

        // The serializable extra can hold null; replacing it with an empty list keeps isEmpty and
        // size calls below from throwing.
        if (Initial_filter_id == null)
            Initial_filter_id = new ArrayList<HashMap<String, Object>>();

        // Either initial filter data or an initial filter query is enough to start in "Initial
        // Filter" mode.
        if (!Initial_filter_id.isEmpty() || !multi_Initial_filter_query.isEmpty())
            Is_initial_filter_apply = true;

        isTodayActivity = intent.getBooleanExtra("today_activity", false);

        // A custom module name takes over for layout, preference keys and API calls; moduleName is
        // left as the related module.
        if (custom_module_name != null && !custom_module_name.isEmpty()) {
            FinalModuleName = custom_module_name;
        } else {
            FinalModuleName = moduleName;
        }

        String moduleNameForDisplay;

        // Team and User have no entry in the dynamic form table, so their raw names are shown
        // instead of a singular label.
        if (FinalModuleName.equals("Team") || FinalModuleName.equals("User"))
            moduleNameForDisplay = FinalModuleName;
        else
            moduleNameForDisplay = dbDynamicForm.getModuleName(FinalModuleName, "module_name", "module_singular");

        mToolbar.setTitle(moduleNameForDisplay + " List");

        // Overrides the generic "X List" title per mode; types not named here keep the title set
        // just above.
        switch (listType) {
            case "SELECT_LIST":
            case "RELATE_LIST":
            case "single-choice":
            case "multi-choice":
                // All these listType in this case execute the same code
                if (tempModuleName != null && !tempModuleName.equals(""))
                    mToolbar.setTitle(tempModuleName + " List");
                else
                    mToolbar.setTitle(moduleNameForDisplay + " List");

                break;

            case "DETAIL_VIEW":
                String moduleNameForReactionDisplay = dbDynamicForm.getModuleName(FinalModuleName, "module_name", "module_plural");
                if (!moduleNameForReactionDisplay.isEmpty()) {
                    mToolbar.setTitle("Relate " + moduleNameForReactionDisplay);
                } else {
                    mToolbar.setTitle("Relate " + FinalModuleName);
                }

                break;
            case "LINK_LIST":
                mToolbar.setTitle("Relate " + (intent.getStringExtra("field_text")));

                break;
            case "DASHBOARD_LIST":
                SetDashboardToolbarTitleAndCount(moduleName);
                break;
            case "QUOTATION_REVISION_LIST":
                //separate list type for quotation revision
                mToolbar.setTitle(moduleNameForDisplay + " Revision List");
                break;

        }

        // RELATE_LIST returns result code 1 carrying an empty record id and empty field maps, so
        // the caller can clear its relate field; module_name is default_module when supplied,
        // otherwise FinalModuleName. Every other mode just finishes.
        @SuppressLint("CutPasteId") OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if ("RELATE_LIST".equals(listType)) {
                    Intent intent = getIntent();
                    String default_module = intent.getStringExtra("default_module");
                    intent.putExtra("record_id", "");
                    intent.putExtra("field_list_relationship", new ArrayList<LinkedHashMap>());
                    intent.putExtra("field_list", new LinkedHashMap<>());
                    if (default_module == null)
                        default_module = "";
                    if (!default_module.equals(""))
                        intent.putExtra("module_name", default_module);
                    else
                        intent.putExtra("module_name", FinalModuleName);

                    setResult(1, intent);
                }
                finish();
            }
        };
        // Registered with the dispatcher so the system back gesture and the toolbar arrow share
        // the same logic.
        getOnBackPressedDispatcher().addCallback(onBackPressedCallback);

        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(mToolbar);

        Drawable upArrow = new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_angle_left)
                .colorRes(R.color.white).sizeDp(15);
        mToolbar.setNavigationIcon(upArrow);
        // The toolbar arrow calls the same callback directly, so RELATE_LIST returns its empty
        // result either way.
        mToolbar.setNavigationOnClickListener((View v) -> {
            onBackPressedCallback.handleOnBackPressed();
        });

        // Saved searches are stored in this preference as "name/id", so a "/" in the value marks a
        // saved search rather than a fixed filter such as "My Records".
        main_filter = myPreference.getData("MAIN_FILTER" + FinalModuleName);

        if (!FinalModuleName.equals("Email")) {
            if (listType != null) {
                if (!listType.equals("DASHBOARD_LIST")) {
                    // A stored saved search counts only when no initial filter and no stored
                    // advanced search exist, since both of those take precedence.
                    if (main_filter != null && main_filter.contains("/") && !Is_initial_filter_apply //if SavedSearchList id available in preference then call getSavedSearchList() method
                            && (myPreference.getData("Advance Search Encode" + moduleName) == null || myPreference.getData("Advance Search Encode" + moduleName).isEmpty())) {
                        isSavedSearchFound = true; //for update saved search name to ui after callback.
                    }
                    // Saved searches are fetched for every non-dashboard, non-Email list so the
                    // filter popup can offer them, even when none is currently applied.
                    getSavedSearchList();
                }
            }
        }

        /* add function to initialize moveable icon*/
        MovableFloatingActionButton fab = findViewById(R.id.fabMoveable);
        // The movable button receives its coordinator layout params so it can reposition itself
        // while dragged.
        final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        fab.setCoordinatorLayout(params);
        // The dialer shortcut appears only when either calling preference is enabled; it simply
        // opens DialActivity.
        if (myPreference.getBooleanData("IS_SYNAPSE_CALLING_ENABLED") || myPreference.getBooleanData("tele_crm")) {
            fab.setVisibility(View.VISIBLE);
        }

        fab.setOnClickListener(view -> {
            Intent i = new Intent(RecordsListActivity.this, DialActivity.class);
            startActivity(i);
        });

        // Only modules whose list columns are configurable show the layout button.
        if (Utils.IsDynamicListModule(this.moduleName)) {
            SetListView.setVisibility(View.VISIBLE);
        }

        // Any open selection mode is closed first, so the row indexes it holds cannot outlive the
        // layout change; then the current field list is loaded into the ordering dialog.
        SetListView.setOnClickListener((View view) -> {
            if (actionMode != null) {//Its used for Disable ActionMode
                actionMode.finish();
                ShowHideToolbar(true);
            }
            FieldsList = Utils.GetFieldsList(RecordsListActivity.this, FinalModuleName);
            OrderingList(FieldsList);
        });

        // A missing sort direction is stored as DESC, so every later read finds either ASC or
        // DESC.
        ASC_DESC = myPreference.getData("SORT" + FinalModuleName);
        if (ASC_DESC.equals("")) {
            ASC_DESC = "DESC";
            myPreference.saveData("SORT" + FinalModuleName, "DESC");
        }
        filter_by = myPreference.getData("FILTER" + FinalModuleName);
        String sort_by = myPreference.getData("SORT_BY" + FinalModuleName);

        // Older preference values "Date Created" and "Date Modified" are rewritten as "Created At"
        // and "Updated At" under the moduleName key; the local sort_by keeps the old label for
        // this run.
        if (sort_by.equals("Date Created")) {
            myPreference.saveData("SORT_BY" + moduleName, "Created At");
        } else if (sort_by.equals("Date Modified")) {
            myPreference.saveData("SORT_BY" + moduleName, "Updated At");
        }
        // DELETE_COUNT must stay numeric because onScroll parses it with Integer.parseInt; it is
        // reset to "0" for each new list.
        myPreference.saveData("DELETE_COUNT", "0");
        // The two timestamp sort options are added here because getSortSearchParameter skips
        // created_at and updated_at.
        hashMapSort.put("Updated At", "updated_at");
        hashMapSort.put("Created At", "created_at");

        /*
        headerSubHeaderField is used for get/set card view header & sub header field name
         */
        getHeaderSubHeaderParameters();
        // getHeaderSubHeaderParameters on the line above must run before any setFilter call,
        // because it loads dataList and sets header and subHeader. getSortSearchParameter then
        // adds searchable fields and sort labels.
        getSortSearchParameter();
        // The first adapter wraps the still-empty shared lists; getDynamicList replaces it with a
        // new adapter after each response.
        moduleListAdapter = new ListAdapter(this,
                FinalModuleName, moduleName, linkedHashMapsData, linkedHashMapRelationship, headerSubHeaderField, listType, getIntent().getStringExtra("name"), parent_id, parent_type, table_name, relationship_name, multiField_address, multiField_email, multiField_phone, parent_related_field, listLiveData,
                count -> displayCount1(nextOffset, resultCount),
                selectedItems);
        listview_modules.setAdapter(moduleListAdapter);

        search = "";
        Favorites = false;
        // Dashboard, Team and User lists have no filter choice and always show all records.
        if (listType.equals("DASHBOARD_LIST") || FinalModuleName.equals("Team") || FinalModuleName.equals("User")) {
            tv_filter.setVisibility(View.GONE);
            main_filter = "All Records";
        } else if (FinalModuleName.equals("ProductMaster") && (myPreference.getData("MAIN_FILTER" + FinalModuleName) == null || myPreference.getData("MAIN_FILTER" + FinalModuleName).isEmpty())) {
            myPreference.saveData("MAIN_FILTER" + FinalModuleName, "All Records");
            main_filter = "All Records";
        }

        // Product lists with an initial filter show the filter bar and start in "Initial Filter".
        if (Is_initial_filter_apply && FinalModuleName.equals("Product")) {
            tv_filter.setVisibility(View.VISIBLE);
            main_filter = "Initial Filter";
        }

        //sort
        if ("Call".equals(FinalModuleName)) {
            // Call and Message are always sorted newest first by their own date field, ignoring
            // the stored sort preference; the rest use the stored field and direction, or
            // updated_at DESC when either preference is empty.
            Order_by = "DESC";
            Sort_by = "start_date";
        } else if ("Message".equals(FinalModuleName)) {
            Order_by = "DESC";
            Sort_by = "message_date";
        } else {
            if (sort_by.equals("") || filter_by.equals("")) {
                Sort_by = "updated_at";
                Order_by = "DESC";
                ASC_DESC = "DESC";
                filter_by = "updated_at";
            } else {
                Sort_by = filter_by;
                Order_by = ASC_DESC;
                // The subheader column is requested too, so the stored sort applies to a list that
                // has its display columns.
                select_fields.add(subHeader);
                tv_sort_by.setText("BY:" + sort_by);
            }
        }

        // Keeps the switcher in step with the stored direction: for DESC it is moved away from
        // rl_desc, for ASC away from rl_asc. changeSortOrder relies on this pairing when it checks
        // the current child.
        if (ASC_DESC != null) {
            if (!ASC_DESC.equals("")) {
                if (ASC_DESC.equals("DESC")) {
                    if (vs_sort_order.getCurrentView() == rl_desc) {
                        vs_sort_order.showNext();
                    }
                } else if (ASC_DESC.equals("ASC")) {
                    if (vs_sort_order.getCurrentView() == rl_asc) {
                        vs_sort_order.showPrevious();
                    }
                }
            }
        }

        // Filter precedence at startup is the initial filter, then a stored advanced search (not
        // for dashboards or revision lists), then a stored saved search, and otherwise the stored
        // main filter.
        if (Is_initial_filter_apply) {
            main_filter = "Initial Filter";
            CheckSavedFiltersAndApply(""); //set list filter
        } else {
            if (!listType.equals("DASHBOARD_LIST") && !listType.equals("QUOTATION_REVISION_LIST")
                    && myPreference.getData("Advance Search Encode" + moduleName) != null && !myPreference.getData("Advance Search Encode" + moduleName).isEmpty()) {
                main_filter = "Advance Search";
                AdvanceSearchInfo(View.VISIBLE);
                CheckSavedFiltersAndApply(""); //set list filter
            } else {
                AdvanceSearchInfo(View.GONE);
                // In the saved-search case no request is made here; getSavedSearchList's response
                // resolves the name and calls CheckSavedFiltersAndApply, which loads the list, and
                // the bar meanwhile shows the stored name with the sort controls hidden.
                if (isSavedSearchFound) {
                    // the saved search filter is applied once the saved search list has loaded
                    tv_filter.setText(CheckConfig.Companion.splitSaveSearchNameORId(this, "SavedSearchName ", moduleName));
                    tv_sort_by.setVisibility(View.GONE);
                    vs_sort_order.setVisibility(View.GONE);
                    linear_filter.setVisibility(View.GONE);
                    if (tv_filter.getVisibility() == View.GONE) {
                        view_line.setVisibility(View.GONE);
                    } else {
                        view_line.setVisibility(View.VISIBLE);
                    }
                } else {
                    CheckSavedFiltersAndApply(""); //set list filter
                }
            }
        }

        // Pull-to-refresh reloads from page 0 with the configured page size.
        swipe_refresh_layout.setOnRefreshListener(() -> refreshItems(Constant.MAX_RESULT));

        listview_modules.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            //Its used for load more data when scroll bottom position over list
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index just past the last visible row; it equals totalItemCount only when the
                // list has been scrolled to the bottom.
                int curretRangeItem = firstVisibleItem + visibleItemCount;//calculate for scroll bottom position

                if ((curretRangeItem == totalItemCount) && !(loadingMore)) {
                    int get_next_previous_value_diff;
                    // Width of the last page: nextOffset minus from_meta_data is one less than the
                    // rows it brought, so a full page of MAX_RESULT rows gives MAX_RESULT - 1.
                    get_next_previous_value_diff = (nextOffset - from_meta_data);
                    // Rows deleted since the last load lower the threshold below, so a list that
                    // shrank after deletes can still page.
                    int deletedRecordCount = Integer.parseInt(myPreference.getData("DELETE_COUNT"));
                    // Page size is reread on every scroll event, so a changed setting takes effect
                    // on the next page.
                    Constant.MAX_RESULT = Utils.getMaxResultCount(RecordsListActivity.this);

                    // Example with MAX_RESULT 20, no deletes and 45 records: page 1 has from 1 and
                    // to 20, so the difference is 19 and 20 visible rows is not below 20; page 2
                    // is requested. Page 3 then ends at 45, nextOffset equals resultCount, and
                    // paging stops.
                    if (!(curretRangeItem < Constant.MAX_RESULT - deletedRecordCount) && (get_next_previous_value_diff < Constant.MAX_RESULT)
                            && get_next_previous_value_diff >= 0 && (resultCount > 0)) {
                        if (nextOffset != resultCount) {
                            // ArrayLinkedlistLinks holds at most one meta map and is empty while a
                            // request is in flight, so this loop runs once per eligible scroll and
                            // never during a load.
                            int SizeOfArrayLinks = ArrayLinkedlistLinks.size();
                            if (SizeOfArrayLinks > 0) {// call only Postive number
                                for (int o = 0; o < SizeOfArrayLinks; o++) {
                                    try {
                                        // Meta current_page plus one is the next page number, for
                                        // example current_page 2 gives offset 3; setFilter keeps
                                        // the existing rows because offset is not 0.
                                        offset = Integer.parseInt(String.valueOf(ArrayLinkedlistLinks.get(o).get("current_page")));
                                        offset++;
                                        setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }


        });

        // Set Multiple Values into Listener interface [RecordListClickListener] from ListAdapter
        moduleListAdapter.setOnRecordListItemClick(new ListAdapter.RecordListClickListener() {
            // While any row is selected, a tap extends or shrinks the selection instead of opening
            // the record, starting the action mode if needed.
            @Override
            public void onEntireRowClicked(int position, RelativeLayout icon_frame_view, View tv_icon, RelativeLayout tv_icon_back, LinearLayout lvRecord, String title, String listType, String tempHeader, String module_name, String field_name_related_to) {
                if (moduleListAdapter.getSelectedItemCount() > 0) {
                    if (actionMode == null) {
                        actionMode = startActionMode(actionModeCallback); //show ActionMode.
                    }
                    toggleSelection(position);
                    moduleListAdapter.applyIconAnimation(position, icon_frame_view, tv_icon, tv_icon_back, lvRecord);
                } else {
                    OnRecordClick(title, tempHeader, position, module_name, field_name_related_to);
                }
            }


            //Its used for Fetch Card Icon layout to get ActionMode
            @Override
            public void onIconClicked(int position, RelativeLayout icon_frame_view, View tv_icon, RelativeLayout tv_icon_back, LinearLayout lvRecord, String title) {
                // Tapping the row icon always enters selection mode, even when nothing is selected
                // yet.
                if (actionMode == null) {
                    actionMode = startActionMode(actionModeCallback); //show ActionMode.
                }
                toggleSelection(position);
                moduleListAdapter.applyIconAnimation(position, icon_frame_view, tv_icon, tv_icon_back, lvRecord);
            }


            @Override
            public void onRowLongClicked(int position, RelativeLayout icon_frame_view, View tv_icon, RelativeLayout tv_icon_back, LinearLayout lvRecord, String title) {
                // A long press behaves like an icon tap: it starts selection mode and toggles the
                // row.
                if (actionMode == null) {
                    actionMode = startActionMode(actionModeCallback); //show ActionMode.

                }
                toggleSelection(position);
                moduleListAdapter.applyIconAnimation(position, icon_frame_view, tv_icon, tv_icon_back, lvRecord);

            }
        });

        // Removing an advanced search needs confirmation; on yes, the stored criteria are erased,
        // main_filter goes back to the stored MAIN_FILTER value, and the list reloads from page 0.
        txtClose.setOnClickListener((View v) -> {
            AlertDialogCustom.showInformationDialog(RecordsListActivity.this, getString(R.string.yes), getString(R.string.no), getResources().getString(R.string.advance_search_remove_title), getResources().getString(R.string.advance_search_remove_desc)
                    , false, new AlertDialogCustom.AlertDialogClickListener() {
                        @Override
                        public void positiveClickListener() {
                            //ActionBar when opened ArchiveIcon then In View [positiveClickListener() or negativeClickListener ]both time ArchiveIcon must be closed
                            if (actionMode != null) {

                                actionMode.finish();
                                ShowHideToolbar(true);
                            }
                            AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                            myPreference.saveData("Advance Search Encode" + moduleName, ""); // remove advance search encode from db
                            advanceSearchBase64 = "";
                            main_filter = myPreference.getData("MAIN_FILTER" + FinalModuleName); //update main filter from backup MAIN_FILTER

                            if (moduleListAdapter != null) {
                                moduleListAdapter.clear();
                            }
                            offset = 0;
                            AdvanceSearchInfo(View.GONE);
                            CheckSavedFiltersAndApply("");
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                        }
                    });
        });

        // Tapping the hint reopens the advanced search screen for this module so the criteria can
        // be edited.
        ADinfo.setOnClickListener(v -> {
            Intent in = new Intent(RecordsListActivity.this, AdvanceSearchActivity.class);
            in.putExtra("module_name", moduleName);
            in.putExtra("context", String.valueOf(getApplicationContext())); //get context value for dismiss dailog.
            startActivity(in);
        });


        // Registers a static callback that AdvanceSearchActivity calls with new criteria; applying
        // them clears favorites and saved search, marks the filter "Advance Search" and reloads
        // from page 0.
        AdvanceSearchActivity.GetRecordsListADSearchJSONEncode(new AdvanceSearchActivity.RecordsListAdvanceSearchJSON() {
            @Override
            public void SendRecordsListAdvanceSearchJSON(String base64) {
                //taking advanceSearchBase64 encode value here from AdvanceSearchActivity
                Favorites = false;
                ss_name = "";
                Selected_save_search_id = "";
                main_filter = "Advance Search";
                advanceSearchBase64 = base64;
                tv_filter.setText("Advance Search");
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }
                offset = 0;
                AdvanceSearchInfo(View.VISIBLE);
                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
            }
        });

        // Tapping the switcher flips the sort direction and reloads.
        vs_sort_order.setOnClickListener(v -> changeSortOrder(vs_sort_order));

        // The filter and sort labels both open showPopup, which picks the popup by the view's id.
        tv_filter.setOnClickListener(v -> showPopup(tv_filter));

        tv_sort_by.setOnClickListener(v -> showPopup(tv_sort_by));

        // Shows the sync warning at startup if requests are still queued offline.
        checkCachedRequest();
    }

    // OnItemClick onClicking over recyclerview
    private void OnRecordClick(String title, String header, int position, String module_name, String field_name_related_to) {
        // title carries the record id and header its display text; listType decides whether a tap
        // edits, returns, links or opens the record.
        switch (listType) {
            case "SELECT_LIST":
                Intent intentSelect = new Intent(this, DynamicCreateActivity.class);
                intentSelect.putExtra("module_name", module_name);
                intentSelect.putExtra("record_id", title);
                // Notes are edited against the parent record stored in the row's module_id and
                // module_name.
                if (module_name.equals("Note")) {
                    intentSelect.putExtra("Note_parent_id", String.valueOf(linkedHashMapsData.get(position).get("module_id")));
                    intentSelect.putExtra("Note_parent_module", String.valueOf(linkedHashMapsData.get(position).get("module_name")));

                }
                intentSelect.putExtra("CREATE_TYPE", "EDIT_RECORD");
                startActivity(intentSelect);
                break;
            case "RELATE_LIST":
            case "single-choice":
                // Pickers return the chosen record to the caller; the row's maps are attached only
                // when the position is inside the loaded lists, otherwise empty maps are sent.
                intentSelect = new Intent();
                intentSelect.putExtra("name", field_name_related_to);
                intentSelect.putExtra("record_id", title);
                intentSelect.putExtra("field_text", header);
                intentSelect.putExtra("module_name", module_name);
                // Echoes back the id of the field that opened this picker so the caller fills the
                // right field.
                intentSelect.putExtra("editText_ID", editText_ID);

                //Field List Linked HashMap
                if (linkedHashMapsData != null && !linkedHashMapsData.isEmpty() && linkedHashMapsData.size() > position && linkedHashMapsData.get(position) != null)
                    intentSelect.putExtra("field_list", linkedHashMapsData.get(position)); // put selected data into finalField_list
                else
                    intentSelect.putExtra("field_list", new LinkedHashMap()); // put selected data into finalField_list

                if (linkedHashMapRelationship != null && !linkedHashMapRelationship.isEmpty() && linkedHashMapRelationship.size() > position && linkedHashMapRelationship.get(position) != null)
                    intentSelect.putExtra("field_list_relationship", linkedHashMapRelationship.get(position));
                else
                    intentSelect.putExtra("field_list_relationship", new ArrayList<LinkedHashMap>());

                // A non-zero VIEW_ID from the caller is used as the result code so it can tell
                // which view requested the selection.
                if (quotationViewID != 0) {
                    setResult(quotationViewID, intentSelect);
                } else {
                    setResult(RESULT_OK, intentSelect);
                }
                finish();
                break;

            case "LINK_LIST":
                try {
                    // Only quotation line items under a parent link with the full row data; all
                    // other links pass an empty map, and so does any exception.
                    if (parent_id != null && !parent_id.isEmpty() && moduleName.equals("QuotationLineItem")) {

                        //Field List Linked HashMap
                        if (linkedHashMapsData != null && !linkedHashMapsData.isEmpty() && linkedHashMapsData.size() > position && linkedHashMapsData.get(position) != null)
                            moduleListAdapter.SetRelationship(title, linkedHashMapsData.get(position));
                        else
                            moduleListAdapter.SetRelationship(title, new LinkedHashMap());
                    } else {
                        moduleListAdapter.SetRelationship(title, new LinkedHashMap());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    moduleListAdapter.SetRelationship(title, new LinkedHashMap());
                }

                break;
            default:
                // Modules configured for the contact detail screen open it for every record;
                // otherwise the module decides the screen.
                if (CheckConfig.Companion.ifModuleConfigApplied(this, module_name, "Contact_detail_enabled_modules")) {
                    Intent contactIntent = new Intent(this, ContactDetailActivity.class);
                    contactIntent.putExtra("record_id", title);
                    contactIntent.putExtra("module_name", module_name);
                    contactIntent.putExtra("record_name", header);
                    startActivity(contactIntent);
                } else {
                    switch (module_name) {
                        case "Call":
                        case "Message":
                            Intent intent1 = new Intent(this, CallDetailActivity.class);
                            intent1.putExtra("record_id", title);
                            intent1.putExtra("module_name", module_name);
                            intent1.putExtra("record_name", header);
                            startActivity(intent1);
                            break;
                        case "Campaign":
                            Intent intent3 = new Intent(this, CampaignDetailActivity.class);
                            intent3.putExtra("record_id", title);
                            intent3.putExtra("module_name", module_name);
                            intent3.putExtra("record_name", header);
                            startActivity(intent3);
                            break;
                        case "Email":
                            Intent intent4 = new Intent(this, EmailDetailActivity.class);
                            intent4.putExtra("record_id", title);
                            // Email and the generic detail screen receive the activity's
                            // moduleName rather than the row's module_name.
                            intent4.putExtra("module_name", moduleName);
                            intent4.putExtra("record_name", header);
                            startActivity(intent4);
                            break;
                        default:
                            Intent intent2 = new Intent(this, DynamicDetailsActivity.class);
                            intent2.putExtra("record_id", title);
                            intent2.putExtra("module_name", moduleName);
                            intent2.putExtra("record_name", header);
                            startActivity(intent2);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * An empty FromString means a normal apply, which ends by calling setFilter. A non-empty
     * FromString is an error text from getSavedSearchList: state and label are still updated, but
     * loading waits for the error dialog.
     */
    private void CheckSavedFiltersAndApply(String FromString) {

        // A missing main filter, for example after its saved search was removed, falls back to "My
        // Records" for the current user.
        if (main_filter == null || main_filter.isEmpty()) { //cases when SavedSearchList filter gets deleted.
            search = "";
            record_UID = userId;
            Favorites = false;
            advanceSearchBase64 = "";
            main_filter = "My Records";
        }

        // Each fixed filter maps onto the owner, favorites, saved-search and advanced-search
        // fields; "All Records" and "Initial Filter" clear every restriction.
        switch (main_filter) {
            case "Initial Filter":
            case "All Records":
                search = "";
                Selected_save_search_id = "";
                ss_name = "";
                record_UID = "";
                Favorites = false;
                advanceSearchBase64 = "";
                break;
            case "Advance Search":
                search = "";
                Selected_save_search_id = "";
                ss_name = "";
                record_UID = "";
                Favorites = false;
                // Advanced search criteria are read back from the preference, so they persist
                // across restarts until removed.
                advanceSearchBase64 = myPreference.getData("Advance Search Encode" + moduleName);
                break;
            case "My Records":
                search = "";
                Selected_save_search_id = "";
                ss_name = "";
                record_UID = userId;
                Favorites = false;
                advanceSearchBase64 = "";
                break;
            case "My Favorites":
                search = "";
                Selected_save_search_id = "";
                ss_name = "";
                record_UID = "";
                Favorites = true;
                advanceSearchBase64 = "";
                break;
            default:
                // A value containing "/" is a stored "name/id" saved search; its display name is
                // taken from the stored value first.
                if (isSavedSearchFound || main_filter.contains("/")) { //cases when SavedSearchList filter is there and user sign In in other device for first time
                    main_filter = CheckConfig.Companion.splitSaveSearchNameORId(this, "SavedSearchName ", moduleName);
                    // When the saved search list failed to load, the list is not fetched; the
                    // dialog's OK switches to "My Records", persists that, and loads.
                    if (FromString.equals(getString(R.string.saved_search_api_error))) {
                        AlertDialogCustom.showDialogWithInterfaceMethods(RecordsListActivity.this, "", FromString, "MESSAGE_ERROR_TYPE", new AlertDialogCustom.AlertDialogSingleBtnClickListener() {
                            @Override
                            public void positiveClickListener() {
                                AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                                search = "";
                                Selected_save_search_id = "";
                                ss_name = "";
                                record_UID = userId;
                                Favorites = false;
                                advanceSearchBase64 = "";
                                main_filter = "My Records";

                                tv_filter.setText(main_filter);
                                myPreference.saveData("MAIN_FILTER" + moduleName, "My Records");
                                tv_sort_by.setVisibility(View.GONE);
                                vs_sort_order.setVisibility(View.GONE);
                                linear_filter.setVisibility(View.GONE);
                                if (tv_filter.getVisibility() == View.GONE) {
                                    view_line.setVisibility(View.GONE);
                                } else {
                                    view_line.setVisibility(View.VISIBLE);
                                }
                                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
                            }
                        });
                    } else {
                        // The stored id is resolved against the freshly loaded SaveSearchList, so
                        // a search renamed on the server shows its current name.
                        String SaveSearchListID = CheckConfig.Companion.splitSaveSearchNameORId(this, "SavedSearchID ", moduleName);
                        String SaveSearchListName = CheckConfig.Companion.getSaveSearchNameFromId(this, SaveSearchListID, SaveSearchList);
                        if (SaveSearchListName != null && !SaveSearchListName.isEmpty()) {
                            search = ""; //replace the name within search to name from Finalmainfilter and else
                            record_UID = "";
                            Favorites = false;
                            advanceSearchBase64 = "";
                            main_filter = SaveSearchListName;
                            ss_name = main_filter;
                            Selected_save_search_id = CheckConfig.Companion.splitSaveSearchNameORId(this, "SavedSearchID ", moduleName);
                        } else {
                            AlertDialogCustom.showDialogWithInterfaceMethods(RecordsListActivity.this, "", getString(R.string.saved_search_deleted), "MESSAGE_ERROR_TYPE", new AlertDialogCustom.AlertDialogSingleBtnClickListener() {
                                @Override
                                public void positiveClickListener() {
                                    AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                                    search = "";
                                    Selected_save_search_id = "";
                                    ss_name = "";
                                    record_UID = userId;
                                    Favorites = false;
                                    advanceSearchBase64 = "";
                                    main_filter = "My Records";

                                    tv_filter.setText(main_filter);
                                    myPreference.saveData("MAIN_FILTER" + moduleName, "My Records");
                                    tv_sort_by.setVisibility(View.GONE);
                                    vs_sort_order.setVisibility(View.GONE);
                                    linear_filter.setVisibility(View.GONE);
                                    if (tv_filter.getVisibility() == View.GONE) {
                                        view_line.setVisibility(View.GONE);
                                    } else {
                                        view_line.setVisibility(View.VISIBLE);
                                    }
                                    setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
                                }
                            });
                            // Returning here skips the label update and fetch below, because the
                            // dialog callback performs both.
                            return;
                        }
                    }
                } else { //cases when SavedSearchList filter is not there and user sign In in other device for first time
                    // An unknown label that is not a saved search is replaced by "My Records" and
                    // persisted, so the next start does not meet it again.
                    search = "";
                    Selected_save_search_id = "";
                    ss_name = "";
                    record_UID = userId;
                    Favorites = false;
                    advanceSearchBase64 = "";
                    main_filter = "My Records";
                    myPreference.saveData("MAIN_FILTER" + moduleName, main_filter);
                }
        }
        tv_filter.setText(main_filter);
        // Only the normal path fetches here; the error path fetches from its dialog callback.
        if (FromString.isEmpty())
            setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
    }

    /**
     * Builds the dashboard title from the module's singular label, the scorecard status and the
     * record count; today-activity lists omit the status.
     */
    @SuppressLint("SetTextI18n")
    private void SetDashboardToolbarTitleAndCount(String dashboard_module_name) {
        String moduleNameSingular;
        moduleNameSingular = dbDynamicForm.getModuleName(dashboard_module_name, "module_name", "module_singular");
        // The scorecard count is replaced by the server's total once a response gives one, for
        // example scorecard "12" with total 15 shows "(15)".
        if (resultCount != 0 && !record_count.equals(String.valueOf(resultCount))) {
            record_count = String.valueOf(resultCount);
        }
        if (isTodayActivity) {
            mToolbar.setTitle(moduleNameSingular + " (" + record_count + ")");
        } else {
            mToolbar.setTitle(status_value + " " + moduleNameSingular + " (" + record_count + ")");
        }
    }

    /*
    display count when loading new data it will be shown
     */
    @SuppressLint("SetTextI18n")
    void displayCount1(int nextResults, int resultCount) {
        // Shows last loaded row over total, for example "40/45" after two pages of 20 out of 45.
        tvCount.setVisibility(View.VISIBLE);
        tvCount.setText(nextResults + "/" + resultCount);
    }

    /*
    refreshItems clear Arraylist and call volley for api request.
    */
    private void refreshItems(int maxResult) {
        // Resets all paging state and the deleted-row counter, then refetches page 0. maxResult
        // lets the auto-dialer request exactly the number of records it will call.
        if (moduleListAdapter != null) {
            loadingMore = false;
            myPreference.saveData("DELETE_COUNT", "0");
            moduleListAdapter.clear();
            offset = 0;
            from_meta_data = 0;
            setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64, maxResult);//calls api again.
            // The spinner stops immediately; the progress dialog from getDynamicList shows the
            // load instead.
            swipe_refresh_layout.setRefreshing(false);
        }
    }

    /**
     * Entry point for every list load. It clears the accumulated rows on a fresh load, sets the
     * sort bar's visibility and calls getDynamicList only when a list layout exists.
     */
    @SuppressLint("WrongConstant")
    public void setFilter(String Sort_by, String search, boolean favorites, String ss_name, String Order_by, boolean InitialFilter, String Selected_save_search_id, String advanceSearchBase64, int MAX_RESULT) {


        // Only a first-page load discards earlier rows; later pages append to them.
        if (offset == 0) {
            linkedHashMapsData.clear();
            linkedHashMapRelationship.clear();
        }

        // Sorting is offered only without a saved search and outside Call and Message, whose sort
        // is fixed; the divider stays while the filter label is visible.
        if (ss_name.equals("") && !FinalModuleName.equals("Call") && !FinalModuleName.equals("Message")) {
            tv_sort_by.setVisibility(View.VISIBLE);
            vs_sort_order.setVisibility(View.VISIBLE);
            linear_filter.setVisibility(View.VISIBLE);
            view_line.setVisibility(View.VISIBLE);
        } else {  // Hiding sort options for saved searches and for Call & Message module.
            tv_sort_by.setVisibility(View.GONE);
            vs_sort_order.setVisibility(View.GONE);
            linear_filter.setVisibility(View.GONE);
            if (tv_filter.getVisibility() == View.GONE) {
                view_line.setVisibility(View.GONE);
            } else {
                view_line.setVisibility(View.VISIBLE);
            }
        }
        fl_empty.setVisibility(View.GONE);
        // User and Team have fixed columns, so they load even without a list layout.
        if (dataList.size() > 0 || moduleName.equals("User") || moduleName.equals("Team")) {
            GetFixedFieldBasedOnModule(FinalModuleName);
            getDynamicList(Sort_by, search, String.valueOf(favorites), Order_by, Selected_save_search_id, advanceSearchBase64, MAX_RESULT);
        } else {
            String moduleSingularName;
            moduleSingularName = dbDynamicForm.getModuleName(FinalModuleName, "module_name", "module_singular");
            // An empty singular name means the module is disabled, which gets a different message
            // than a module with no list layout.
            if (moduleSingularName.isEmpty()) {
                setTextError(getResources().getString(R.string.module_disable_from_admin));
            } else {
                if (dataList == null || dataList.isEmpty()) {
                    setTextError(getResources().getString(R.string.Mobile_listview_is_not_set));
                }
            }
        }
    }

    /**
     * Builds the action bar: view toggle, search, create and the auto-dialer play button, each
     * shown only for the modules and modes that support it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.accounts, menu);
        // Kept in the static field so the list requests can show and hide progress on it.
        refreshProgress = menu.findItem(R.id.refresh_record_progress);
        waAutomationPlay = menu.findItem(R.id.wa_Automation);
        MenuItem action_search = menu.findItem(R.id.action_search);
        action_search.setIcon(new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_search).colorRes(R.color.white).sizeDp(18));

        final MenuItem view = menu.findItem(R.id.view);

        // Call and Message have a fixed layout, so the card/list toggle is offered only for other
        // modules.
        if (!moduleName.equals("Call") && !moduleName.equals("Message"))
            view.setVisible(true);

        if (!moduleName.equals("CheckList") && !moduleName.equals("Whatsapp"))
            menu.findItem(R.id.create_account).setVisible(true);

        // The play button appears for Whatsapp and Lead, though only Lead reacts to it below.
        if (moduleName.equals("Whatsapp") || moduleName.equals("Lead")) {
            waAutomationPlay.setIcon(new IconicsDrawable(this)
                    .icon(FontAwesome.Icon.faw_play_circle).colorRes(R.color.white).sizeDp(18));
            waAutomationPlay.setVisible(true);
        }

        // An unset view type is treated as list and stored, so later checks find "card" or "list".
        if (myPreference.getData("VIEW_TYPE").equals("card")) {
            view.setIcon(new IconicsDrawable(this, CommunityMaterial.Icon.cmd_view_day)
                    .actionBar().colorRes(R.color.white).sizeDp(20));
        } else {
            view.setIcon(new IconicsDrawable(this, FontAwesome.Icon.faw_list_ul)
                    .actionBar().colorRes(R.color.white).sizeDp(20)).setTitle("list");
            myPreference.saveData("VIEW_TYPE", "list");
        }

        // Toggling the view flips the stored type and divider height, rebuilds select_fields and
        // headers for the new view and reloads from page 0.
        view.setOnMenuItemClickListener(item -> {
            fl_empty.setVisibility(View.GONE);
            if (myPreference.getData("VIEW_TYPE").equals("card")) {
                view.setIcon(new IconicsDrawable(RecordsListActivity.this, FontAwesome.Icon.faw_list_ul)
                        .actionBar().colorRes(R.color.white).sizeDp(20)).setTitle("list");
                myPreference.saveData("VIEW_TYPE", "list");
                listview_modules.setDividerHeight(6);
            } else {
                view.setIcon(new IconicsDrawable(RecordsListActivity.this, CommunityMaterial.Icon.cmd_view_day)
                        .actionBar().colorRes(R.color.white).sizeDp(20)).setTitle("card");
                myPreference.saveData("VIEW_TYPE", "card");
                listview_modules.setDividerHeight(0);
            }

            // Call and Message rows never get dividers in either view.
            if (FinalModuleName.equals("Call") || FinalModuleName.equals("Message")) {
                listview_modules.setDividerHeight(0);
            }

            select_fields.clear();
            getHeaderSubHeaderParameters();
            refreshItems(Constant.MAX_RESULT);
            if (moduleListAdapter != null) {
                listview_modules.setAdapter(moduleListAdapter);
            }
            return false;
        });

        MenuItem search = menu.findItem(R.id.action_search);
        MenuItem basic_search = menu.findItem(R.id.apply_basic_search);

        // Dashboard lists and tag detail lists go straight to basic search; elsewhere a popup
        // offers basic or advanced search.
        search.setOnMenuItemClickListener(item -> {
            if (listType.equals("DASHBOARD_LIST") || (listType.equals("DETAIL_VIEW") && parent_type.equals("Tag"))) {
                basic_search.setVisible(true);
                search.setVisible(false);
                BasicSearch(basic_search, search);
            } else {
                SearchMenus(basic_search, search);
            }
            return false;
        });

        waAutomationPlay.setOnMenuItemClickListener(menuItem -> {
            // Configures the auto-dialer: on start, both flags are set and the list reloads with
            // the chosen limit as page size, so the response handler's startAutoDialer call begins
            // dialing after interval seconds.
            if (moduleName.equals("Lead")) {
                new BottomSheetBuilder(this)
                        .setTitle("Auto Dialer")
                        .setContent("Here you can configure your auto dialer configurations.\uD83D\uDEE0\uFE0F")
                        .setOnStartClickListener((limit, timer, configToCheck) -> {

                            myPreference.saveBooleanData("is_auto_dialer_running", true);
                            myPreference.saveBooleanData("is_call_ended", true);
                            refreshItems(limit);
                            autoDialeInterval = timer;
                            return null;
                        }).setOnCancelClickListener(() -> {
                            return null;
                        }).show();
            }
            return false;
        });

        menu.findItem(R.id.create_account).setIcon(
                new IconicsDrawable(this)
                        .icon(CommunityMaterial.Icon.cmd_plus).colorRes(R.color.white).sizeDp(18));

        // Creating is hidden for modules without a singular name, and on dashboards and revision
        // lists.
        if (dbDynamicForm.getModuleName(FinalModuleName, "module_name", "module_singular").equals(""))
            menu.findItem(R.id.create_account).setVisible(false);

        if (listType.equals("DASHBOARD_LIST") || listType.equals("QUOTATION_REVISION_LIST"))
            menu.findItem(R.id.create_account).setVisible(false);
        return true;
    }

    /**
     * search is the basic-search action item and action_search the search icon; choosing basic
     * search swaps one for the other and opens the SearchView.
     */
    public void SearchMenus(MenuItem search, MenuItem action_search) {
        PopupMenu popup;
        popup = new PopupMenu(this, findViewById(R.id.action_search));
        popup.inflate(R.menu.searching_menu);

        MenuItem basic_search = popup.getMenu().findItem(R.id.basic_search);
        MenuItem advance_search = popup.getMenu().findItem(R.id.advance_search);
        Utils.setForceShowIcon(popup);

        basic_search.setOnMenuItemClickListener(item -> {
            search.setVisible(true);
            action_search.setVisible(false);
            BasicSearch(search, action_search);
            return false;
        });

        // Advanced search receives FinalModuleName here, while the hint's edit link sends
        // moduleName.
        advance_search.setOnMenuItemClickListener(item -> {
            search.setVisible(false);
            Intent in = new Intent(RecordsListActivity.this, AdvanceSearchActivity.class);
            in.putExtra("module_name", FinalModuleName);
            in.putExtra("context", String.valueOf(getApplicationContext())); //get context value for dismiss dailog.
            startActivity(in);
            return false;
        });
        popup.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Consumed because the item's click listener already handles it.
        if (id == R.id.action_search) {
            return true;
        }

        // Opens the create form for this module, passing the current header field.
        if (id == R.id.create_account) {
            Intent intent = new Intent(this, DynamicCreateActivity.class);
            intent.putExtra("module_name", FinalModuleName);
            intent.putExtra("CREATE_TYPE", "CREATE_RECORD");
            intent.putExtra("isListCreate", true);
            intent.putExtra("header", this.header);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Expands the action-bar SearchView, styles it white and replaces the close button's
     * behaviour; queries go to listener.
     */
    public void BasicSearch(MenuItem basic_search, MenuItem action_Search) {
        SearchView searchView = (SearchView) basic_search.getActionView();
        searchView.setIconified(false);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchView.setQueryHint("Search");

        // Searchable info is taken from this activity's own component, so the system search
        // configuration applies.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(listener);

        // The platform search plate and text ids are looked up by name so their colours can be
        // changed; either lookup may come back empty, which the null checks handle.
        int searchPlateId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_plate", null, null);
        View searchPlate = searchView.findViewById(searchPlateId);
        if (searchPlate != null) {
            //change color
            int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            TextView searchText = searchPlate.findViewById(searchTextId);
            if (searchText != null) {
                searchText.setTextColor(Color.WHITE);
                Utils.generalizeFont(searchText, this);
                searchText.setHintTextColor(Color.WHITE);
            }
            try {
                // Reflection reaches SearchView's private close button field; if the field cannot
                // be found the exception is printed and the default close stays.
                Field searchViewField = SearchView.class.getDeclaredField("mCloseButton");
                searchViewField.setAccessible(true);
                ImageView mSearchButton = (ImageView) searchViewField.get(searchView);
                if (mSearchButton != null) {
                    // Closing restores the search icon, clears the query without submitting,
                    // collapses the view and hides the keyboard; the query listener sees the
                    // cleared text and reloads the full list if a search was active.
                    mSearchButton.setOnClickListener((View v) -> {
                        action_Search.setVisible(true);
                        basic_search.setVisible(false);
                        // If u listen close icon single SearchView's listener wont work.
                        searchView.setQuery("", false);
                        searchView.setIconified(true);
                        basic_search.collapseActionView();

                        Utils.hideKeyboard(this);
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Searches run only on submit; typing does not refetch.
     */
    final SearchView.OnQueryTextListener listener
            = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Surrounding spaces are trimmed, and the search restarts from page 0 over cleared
            // rows.
            search = query.trim();
            if (moduleListAdapter != null) {
                moduleListAdapter.clear();
            }
            offset = 0;
            setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // reload the full list once the search text is cleared
            if (newText.equals("") && !search.isEmpty()) {
                // Clearing the text reloads the unfiltered list only when a search was applied, so
                // emptying an already empty box does nothing.
                search = newText;
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }
                offset = 0;
                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
            }
            return false;
        }
    };

    //Volley Get Dynamic list
    private void getDynamicList(String Sort_by, final String search, String favorite, String Order_by, String Selected_save_search_id, String advanceSearchBase64, int MAX_RESULT) {

        // Shows progress on the menu and a blocking dialog; both are dismissed on every response
        // path.
        UniversalSingletons.Companion.showHideMenuRefreshProgressBar(refreshProgress, this, true);
        fl_empty.setVisibility(View.GONE);
        AlertDialogCustom.showProgressDialog(RecordsListActivity.this, getString(R.string.loading_records));

        // Null header fields become empty, and an empty header falls back to the subheader column.
        if (header == null) {
            header = "";
        }
        if (subHeader == null) {
            subHeader = "";
        }
        if (header.equals("")) {
            header = subHeader;
        }

        // Display and sort columns are added on every call, so select_fields also gathers
        // duplicates across pages.
        select_fields.add(subHeader);
        select_fields.add(header);
        select_fields.add(Sort_by);
        // Modules under approval management also need the approval status column.
        if (CheckConfig.Companion.ifModuleConfigApplied(this, FinalModuleName, "APPROVAL_MANAGEMENT_CONFIG")) {
            select_fields.add("approval_job_status");
        }

        String ModuleWise_Query = "";
        // This local shadows the field and stays empty unless the "Initial Filter" label is
        // showing, so the API only gets filter data in that mode.
        ArrayList<HashMap<String, Object>> Initial_filter_id = new ArrayList<HashMap<String, Object>>();

        if (tv_filter.getText().equals(getResources().getString(R.string.initial_filter))) {
            Initial_filter_id = this.Initial_filter_id;

            if (Initial_filter_id != null && Initial_filter_id.size() > 0)
                select_fields.addAll(Utils.GetSelectFieldBased_MultiInitialFilter(Initial_filter_id));

            // Builds a simple equality clause, for example field "account_id" and query "42" give
            // account_id = '42'.
            if (multi_Initial_filter_query != null && !multi_Initial_filter_query.isEmpty())
                ModuleWise_Query = Initial_filter_select_parent_field + " = '" + multi_Initial_filter_query + "'";

        }

        //if Saved Search id and name available, then below if condition execute and name parameters update with ss_name
        //sorting rely on db for SavedSearchList module so Order_by and sort_by update.
        boolean advance_filter_enable = false;
        // Saved searches are sorted server-side by updated_at DESC, ignore favorites, and are
        // flagged so the API applies the saved criteria.
        if (!ss_name.isEmpty() && !Selected_save_search_id.isEmpty()) {
            favorite = String.valueOf(false);
            Order_by = "DESC";
            Sort_by = "updated_at";
            advance_filter_enable = true;
        }

        if ("Call".equals(FinalModuleName)) {
            Order_by = "DESC";
            Sort_by = "start_date";
        } else if ("Message".equals(FinalModuleName)) {
            Order_by = "DESC";
            Sort_by = "message_date";
        }
        // Fresh meta holders for this request; onScroll sees an empty list until the response adds
        // the new meta.
        LinkedlistMeta = new LinkedHashMap<>();
        ArrayLinkedlistLinks = new ArrayList<>();
        // The clause built above survives only while the "Initial Filter" label is shown.
        if (!tv_filter.getText().toString().equals("Initial Filter"))
            ModuleWise_Query = "";

        // Dashboard and revision lists are limited by the query that came with the intent or
        // scorecard.
        if (listType.equals("DASHBOARD_LIST") || listType.equals("QUOTATION_REVISION_LIST")) {
            ModuleWise_Query = fQuery;
        }
        // Team sets are requested together with the plain team id.
        if (select_fields.contains("team_set_id"))
            select_fields.add("team_id");

        // In card view the subheader is reset per module, undoing any override, and the sort field
        // goes to the adapter through headerSubHeaderField.
        if (myPreference.getData("VIEW_TYPE").equals("card")) {
            if (FinalModuleName.equals("Team")) {
                subHeader = "description";
            } else if (FinalModuleName.equals("User")) {
                header = "name";
                subHeader = "designation";
            } else {
                subHeader = tempSubHeader;
            }
            headerSubHeaderField.put("SORT_BY", Sort_by);
        }
        select_fields.add(subHeader);
        if (moduleName.equals("Email")) {
            select_fields.add("send_status");
        }

        // Email and phone names are swapped for the forms the API expects, in both the columns and
        // the search fields.
        select_fields = Utils.EmailOrPhoneReplace(select_fields);
        searchArrayList = Utils.EmailOrPhoneReplace(searchArrayList); // Replace Phone and Email for search Criteria {"email_primary","phone_primary","phone"}

        //remove email and phone multi fields from select fields for CheckList and Whatsapp
        if (moduleName.equals("CheckList") || moduleName.equals("Whatsapp")) {
            // Removing through the iterator avoids a ConcurrentModificationException while
            // CheckList and Whatsapp drop every email and phone column.
            try {
                Iterator<String> iterator = select_fields.iterator();
                while (iterator.hasNext()) {
                    String fieldName = String.valueOf(iterator.next());
                    if (fieldName.equals("email")
                            || fieldName.equals("email_json")
                            || fieldName.equals("email_primary")
                            || fieldName.equals("phone")
                            || fieldName.equals("phone_json")
                            || fieldName.equals("phone_primary")) {
                        iterator.remove();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Clears the stored isSaved flag before each list request.
        myPreference.saveBooleanData("isSaved", false);

        if (select_relate_fields == null)
            select_relate_fields = new ArrayList<HashMap<String, Object>>();

        // A null sort field becomes empty and then skips the field-type lookup.
        if (Sort_by == null) Sort_by = "";

        HashMap<String, Object> tempField = new HashMap<>();
        String SortType = "";
        // The sort field's type decides the column actually sorted on: relate and
        // text-relationship fields sort on "<name>_name", for example account_id becomes
        // account_id_name, and multi-phone and multi-email sort on phone_json and email_json.
        if (!Sort_by.isEmpty()) {
            tempField = dbDynamicForm.getLayoutFieldDefForSpecificField(moduleName, Sort_by, "name");
            if (tempField.size() > 0) {
                SortType = String.valueOf(tempField.get("type"));
            }

            if (!SortType.isEmpty() && (SortType.equals("text-relationship") || SortType.equals("relate"))) {
                Sort_by = Sort_by + "_name";
            } else if (SortType.equals("multi-phone")) {
                Sort_by = "phone_json";
            } else if (SortType.equals("multi-email")) {
                Sort_by = "email_json";
            }
        }

        // Detail-view related lists ignore owner, favorites, saved searches and advanced filtering
        // and use only the query they were opened with.
        if (listType.equals("DETAIL_VIEW")) {
            record_UID = "";
            favorite = "false";
            Selected_save_search_id = "";
            ModuleWise_Query = fQuery;
            advance_filter_enable = false;

        }

        // The tag column is requested only when the module's list layout has a tag field.
        if (dbDynamicForm.getLayoutListFieldExists(moduleName, "tag")) {
            select_fields.add("tag");
        }
        // A positive page size from the caller wins, for example the auto-dialer limit; otherwise
        // the global setting is used.
        int MaxResult = Constant.MAX_RESULT;
        if (MAX_RESULT > 0) {
            MaxResult = MAX_RESULT;
        }

        // Users load in one page of up to 50000, limited to active accounts.
        if (moduleName.equals("User")) {
            MaxResult = 50000;
            select_fields.add("status");
            ModuleWise_Query = "users.status = 'Active'";
        }

        // ProductMaster always shows only active products, added to any existing clause with
        // "and"; for table products the clause is (`products`.`status` = 'Active').
        if (FinalModuleName.equals("ProductMaster")) {
            String layoutTableName = dbDynamicForm.getLayoutTableName(FinalModuleName);
            if (ModuleWise_Query.isEmpty())
                ModuleWise_Query = "(`" + layoutTableName + "`.`status` = 'Active')";
            else
                ModuleWise_Query = ModuleWise_Query + " and (`" + layoutTableName + "`.`status` = 'Active')";
        }

        // The offset sent is the page number; the listener methods below switch to the UI thread
        // themselves before touching views.
        getEntryList.getEntryList(
                this, record_UID, FinalModuleName, search, Order_by, Sort_by, ModuleWise_Query, Selected_save_search_id, offset, searchArrayList, select_fields, MaxResult, Boolean.parseBoolean(favorite), advance_filter_enable, select_relate_fields, new HashMap<String, String>(), advanceSearchBase64, Initial_filter_id, new GetEntryList.VolleyResponseListener() {
                    @Override
                    public void onError(String message) {
                        // On a transport error the list is emptied and the message shown in the
                        // empty view.
                        runOnUiThread(() -> {
                            AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                            UniversalSingletons.Companion.showHideMenuRefreshProgressBar(refreshProgress, RecordsListActivity.this, false);
                            if (moduleListAdapter != null) {
                                moduleListAdapter.clear();
                            }
                            setTextError(message);
                        });
                    }

                    @Override
                    public void onResponse(String response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UniversalSingletons.Companion.showHideMenuRefreshProgressBar(refreshProgress, RecordsListActivity.this, false);
                                Background.deleteCache(RecordsListActivity.this);

                                // An empty body or a literal "null" counts as an empty response.
                                if (response.trim().equals("null") || response.isEmpty()) {
                                    AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                                    setTextError(getResources().getString(R.string.empty_response));
                                } else {
                                    JSONObject jsonObj;
                                    try {
                                        jsonObj = new JSONObject(response);
                                        AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                                        // status is compared with the Integer 200, so it matches
                                        // only a numeric JSON value, not the string "200".
                                        if (jsonObj.get("status").equals(200)) {
                                            // A 200 response with error_message shows the message
                                            // both in the empty view and in a warning dialog, and
                                            // appends no rows.
                                            if (jsonObj.has("error_message")) {
                                                setTextError(jsonObj.getString("error_message"));

                                                if (moduleListAdapter != null) {
                                                    moduleListAdapter.notifyDataSetChanged();
                                                }

                                                AlertDialogCustom.showDialog(RecordsListActivity.this, getResources().getString(R.string.alert), jsonObj.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                                loadingMore = false;
                                                return;
                                            }

                                            int recordscount = 0;
                                            // data is optional; a missing array gives zero records
                                            // and the "no record" branch.
                                            JSONArray jsonArray = jsonObj.optJSONArray("data");
                                            JSONArray jsonArrayRelationship = new JSONArray();
                                            if (jsonObj.has("relationship_list"))
                                                jsonArrayRelationship = jsonObj.optJSONArray("relationship_list");

                                            if (jsonArray != null)
                                                recordscount = jsonArray.length();

                                            // The current selection is taken from the old adapter
                                            // before it is replaced, so selections survive loading
                                            // another page.
                                            if (moduleListAdapter != null) {
                                                selectedItems = new SparseBooleanArray();
                                                selectedItems = moduleListAdapter.getSelectedItemsArray();
                                            }

                                            // Each record becomes a LinkedHashMap in the order of
                                            // the JSON keys, with every value read as a string,
                                            // appended to the shared rows.
                                            if (recordscount > 0) {
                                                for (int i = 0; i < recordscount; i++) {
                                                    JSONObject e = jsonArray.getJSONObject(i);
                                                    Iterator<String> iterator = e.keys();
                                                    NewCRMData = new LinkedHashMap<>();
                                                    while (iterator.hasNext()) {
                                                        String meta_key = iterator.next();
                                                        NewCRMData.put(meta_key, e.getString(meta_key));
                                                    }
                                                    linkedHashMapsData.add(NewCRMData);  // add new fetched values to linkedHashMapsData
                                                }

                                                // Related records are paired with rows in order.
                                                // While linkedHashMapRelationship is shorter than
                                                // the row list, each link item opens a new entry;
                                                // after that, items are appended to existing entries
                                                // by relationship_index, which restarts at 0 past
                                                // the end. For example 3 rows with 3 single-item
                                                // entries create entries 0 to 2, and a fourth item
                                                // joins entry 0.
                                                if (jsonArrayRelationship != null && jsonArrayRelationship.length() > 0) {
                                                    int relationRecordsCount = 0;
                                                    relationRecordsCount = jsonArrayRelationship.length();
                                                    if (relationRecordsCount > 0) {
                                                        JSONArray link_jsonarray;
                                                        int relationship_index = 0;
                                                        for (int recordIndex = 0; recordIndex < relationRecordsCount; recordIndex++) {

                                                            JSONObject jsonObjectLinkedItems = jsonArrayRelationship.getJSONObject(recordIndex);
                                                            link_jsonarray = jsonObjectLinkedItems.getJSONArray("link_list");
                                                            for (int j = 0; j < link_jsonarray.length(); j++) {
                                                                JSONObject rec = link_jsonarray.getJSONObject(j);
                                                                /** Started for get new records**/
                                                                LinkedHashMap linkedHashMapData = new LinkedHashMap<>();
                                                                linkedHashMapData.put("module_name", rec.getString("name"));
                                                                linkedHashMapData.put("table_name", rec.has("table_name") ? rec.getString("table_name") : "");
                                                                // Each link item keeps the related module's name,
                                                                // table name and its records converted into maps.
                                                                ArrayList<LinkedHashMap> linkedHashMaps = (ArrayList) Utils.GetListRecordsDataOnMap(rec.getJSONArray("records"));
                                                                linkedHashMapData.put("records", linkedHashMaps);
                                                                /** Ended for set new records**/

                                                                int list_size = linkedHashMapsData.size();
                                                                if (linkedHashMapRelationship.size() < list_size) {
                                                                    ArrayList<LinkedHashMap> arrayListData = new ArrayList<>();
                                                                    arrayListData.add(linkedHashMapData);
                                                                    linkedHashMapRelationship.add(arrayListData);
                                                                } else {
                                                                    ArrayList<LinkedHashMap> oldData;
                                                                    if (relationship_index < list_size) {
                                                                        oldData = linkedHashMapRelationship.get(relationship_index);
                                                                        oldData.add(linkedHashMapData);
                                                                        linkedHashMapRelationship.set(relationship_index, oldData);
                                                                    } else {
                                                                        relationship_index = 0;
                                                                        oldData = linkedHashMapRelationship.get(relationship_index);
                                                                        oldData.add(linkedHashMapData);
                                                                        linkedHashMapRelationship.set(relationship_index, oldData);
                                                                    }
                                                                    relationship_index++;
                                                                }

                                                            }

                                                        }
                                                    }

                                                }

                                                // Meta keys are read one by one; a null
                                                // current_page, from, to or total resets its field
                                                // to 0. For example {current_page:2, from:21, to:40,
                                                // total:45} gives offset 2, from_meta_data 21,
                                                // nextOffset 40 and resultCount 45.
                                                if (jsonObj.has("meta")) {
                                                    JSONObject jsonContact = jsonObj.getJSONObject("meta");
                                                    Iterator<String> iteratorMeta = jsonContact.keys();
                                                    while (iteratorMeta.hasNext()) {

                                                        String meta_key = iteratorMeta.next();
                                                        LinkedlistMeta.put(meta_key, jsonContact.getString(meta_key));

                                                        if (!jsonContact.isNull("current_page")) {
                                                            if (meta_key.equals("current_page"))
                                                                offset = Integer.parseInt(jsonContact.getString(meta_key));
                                                        } else {
                                                            offset = 0;
                                                        }
                                                        if (!jsonContact.isNull("from")) {
                                                            if (meta_key.equals("from")) {
                                                                from_meta_data = Integer.parseInt(jsonContact.getString(meta_key));
                                                            }
                                                        } else {
                                                            from_meta_data = 0;
                                                        }
                                                        if (!jsonContact.isNull("to")) {
                                                            if (meta_key.equals("to"))
                                                                nextOffset = (Integer.parseInt(jsonContact.getString(meta_key)));
                                                        } else {
                                                            nextOffset = 0;
                                                        }
                                                        if (!jsonContact.isNull("total")) {
                                                            if (meta_key.equals("total")) {
                                                                resultCount = (Integer.parseInt(jsonContact.getString(meta_key)));
                                                                loadingMore = true;
                                                            }
                                                            // Dashboard titles are refreshed with the new total
                                                            // while the meta is parsed.
                                                            if (listType != null) {
                                                                if (listType.equals("DASHBOARD_LIST")) {
                                                                    SetDashboardToolbarTitleAndCount(moduleName);
                                                                }
                                                            }
                                                        } else {
                                                            resultCount = 0;
                                                        }
                                                    }
                                                } else {
                                                    // Without meta the response is one page: 7 records
                                                    // give 7/7 and from_meta_data 1.
                                                    nextOffset = recordscount; //set nextOffset as the number of loaded records
                                                    resultCount = recordscount; // set size of list as resultCount
                                                    from_meta_data = 1; //set as 1 because we have data there
                                                }

                                                displayCount1(nextOffset, resultCount);

                                                if (resultCount > 0) {
                                                    // Reports the size of the page just loaded, for
                                                    // example 40 - 21 + 1 = 20.
                                                    Snackbar.make(findViewById(android.R.id.content), ((nextOffset - from_meta_data) + 1) + " " + getString(R.string.New_record_Loaded_recently), Snackbar.LENGTH_SHORT).show();
                                                }

                                                // The stored meta lets onScroll compute the next
                                                // page number.
                                                ArrayLinkedlistLinks.add(LinkedlistMeta);

                                                // The hint's background matches the list background
                                                // for the current view type; the destroyed check
                                                // keeps a late response from styling a dead
                                                // activity.
                                                if (myPreference.getData("VIEW_TYPE").equals("card") && !moduleName.equals("Call") && !moduleName.equals("Message")) {
                                                    //for set Advance Search Info based on color at the time of card view.
                                                    advance_search_hint.setBackgroundColor(Utility.lighterPrimaryColor(RecordsListActivity.this, 0.8f));
                                                } else {
                                                    if (!isDestroyed())
                                                        advance_search_hint.setBackgroundColor(ContextCompat.getColor(RecordsListActivity.this, R.color.white));
                                                }

                                                // The adapter reads header, subheader and module
                                                // through this map, so it must be filled before the
                                                // adapter is rebuilt.
                                                headerSubHeaderField.put("header", header);
                                                headerSubHeaderField.put("subHeader", subHeader);
                                                headerSubHeaderField.put("module_name", FinalModuleName);
                                                if (listType.equals("DASHBOARD_LIST")) {
                                                    headerSubHeaderField.put("getAll", String.valueOf(getall));
                                                }

                                                AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                                                // A new adapter wraps all accumulated rows plus the
                                                // kept selection, replacing the previous one.
                                                moduleListAdapter = new ListAdapter(RecordsListActivity.this, FinalModuleName, moduleName, linkedHashMapsData, linkedHashMapRelationship, headerSubHeaderField, listType, getIntent().getStringExtra("name"), parent_id, parent_type, table_name, relationship_name, multiField_address, multiField_email, multiField_phone, parent_related_field, listLiveData,
                                                        count -> displayCount1(nextOffset, resultCount), selectedItems);
                                                listview_modules.setAdapter(moduleListAdapter);
                                                // Refresh the adapter
                                                moduleListAdapter.notifyDataSetChanged();
                                                moduleListAdapter.setMode(Attributes.Mode.Single);
                                                // Scrolls to the first row of the new page, for
                                                // example from 21 gives position 20, so the user
                                                // stays where paging began.
                                                listview_modules.setSelection(from_meta_data - 1);

                                                // After every successful load the auto-dialer checks
                                                // its flags and, if running, starts the countdown on
                                                // the fresh list.
                                                startAutoDialer(autoDialeInterval);

                                            } else {
                                                // A successful response with no records also stops
                                                // the auto-dialer, since there is nobody left to
                                                // call.
                                                Snackbar.make(findViewById(android.R.id.content), getString(R.string.No_record), Snackbar.LENGTH_SHORT).show();
                                                setTextError(getResources().getString(R.string.no_result));
                                                myPreference.saveBooleanData("is_auto_dialer_running", false);
                                            }
                                        } else {
                                            // Non-200 statuses are turned into a message by the
                                            // shared API error handler and shown in the empty
                                            // view.
                                            setTextError(APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(RecordsListActivity.this, jsonObj));
                                        }

                                    } catch (JSONException e) {
                                        // Malformed JSON shows a generic error.
                                        e.printStackTrace();
                                        AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                                        setTextError(getResources().getString(R.string.catch_error));
                                    }
                                    // Reset after every parsed response, so onScroll may request
                                    // the next page again.
                                    loadingMore = false;
                                }
                            }
                        });
                    }
                });

        // This activity's main view doesn’t have EditText views when this activity first opens while Below code will Set the keyboard to
        // remain hidden until the user explicitly touches an EditText or where we place EditText When this activity resumes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Switches to the empty state: hides the counter, uses the empty frame as the list's empty
     * view, clears the rows and shows the message, worded together with the current main filter.
     * Any exception is printed and ignored.
     */
    private void setTextError(String message) {
        try {
            if (tvCount != null)
                tvCount.setVisibility(View.GONE);

            if (fl_empty != null) {
                if (listview_modules != null) {
                    listview_modules.setEmptyView(fl_empty);
                }
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                    moduleListAdapter.notifyDataSetChanged();
                }
                fl_empty.setVisibility(View.VISIBLE);
            }
            CheckConfig.Companion.setTextViewError(this, message, tv_empty, main_filter);
            if (myPreference.getData("VIEW_TYPE").equals("card") && !FinalModuleName.equals("Call") && !FinalModuleName.equals("Message")) {
                if (advance_search_hint != null)
                    advance_search_hint.setBackgroundColor(ContextCompat.getColor(RecordsListActivity.this, R.color.white));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes the auto-dialer three seconds after returning, for example from a finished call, and
     * completes a pending RELATE_LIST creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        new Handler().postDelayed(() -> startAutoDialer(autoDialeInterval), 3000);
        if ("RELATE_LIST".equals(listType)) {
            String recordId = myPreference.getData("RECORD_ID");
            String recordText = myPreference.getData("RECORD_TEXT");
            // When the create form reports a new record through preferences, it is returned to the
            // caller with result code 1 right away; the flags are cleared first so the result is
            // not sent twice.
            if (myPreference.getBooleanData("RECORD_CREATED") && recordId != null && !recordId.equals("")) {
                myPreference.saveBooleanData("RECORD_CREATED", false);
                myPreference.saveData("RECORD_ID", "");
                myPreference.saveData("RECORD_TEXT", "");
                Intent intentSelect = new Intent();
                intentSelect.putExtra("name", getIntent().getStringExtra("name"));
                intentSelect.putExtra("record_id", recordId);
                intentSelect.putExtra("field_text", recordText);
                intentSelect.putExtra("module_name", FinalModuleName);
                setResult(1, intentSelect);
                finish();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses any progress dialog so it is not left behind when the activity stops.
        AlertDialogCustom.dismissDialog(RecordsListActivity.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the auto-dialer and its countdown when the activity goes away, so a running timer
        // cannot dial for a dead screen.
        try {
            myPreference.saveBooleanData("is_auto_dialer_running", false);
            CountDownTimerSingleton.INSTANCE.cancelCountDown(txt_automation_timer);
            closeTimer.setVisibility(View.GONE);
            AlertDialogCustom.dismissDialog(this);
            changeAutoDialerIconStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    headerSubHeaderField is used for get/set card view header & sub header field name
    */
    private void getHeaderSubHeaderParameters() {
        // The list background and hint use a lighter primary colour in card view and white
        // otherwise; Call and Message always use white.
        if (myPreference.getData("VIEW_TYPE").equals("card") && !FinalModuleName.equals("Call") && !FinalModuleName.equals("Message")) {
            swipe_refresh_layout.setBackgroundColor(Utility.lighterPrimaryColor(RecordsListActivity.this, 0.8f));
            advance_search_hint.setBackgroundColor(Utility.lighterPrimaryColor(RecordsListActivity.this, 0.8f));
        } else {
            swipe_refresh_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            advance_search_hint.setBackgroundColor(ContextCompat.getColor(RecordsListActivity.this, R.color.white));
        }

        // The layout is cached under the module name plus "list"; a cached value skips the
        // database.
        if (Cache.getInstance().getLru().get(FinalModuleName + "list") != null) {
            dataList = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(FinalModuleName + "list");
        } else {
            // A user-chosen dynamic list wins over the admin list layout; a copy of it is cached.
            dataList = dbDynamicForm.GetDynamicList(FinalModuleName);
            ArrayList<HashMap<String, Object>> tempList = dataList;
            if (tempList == null || tempList.size() <= 0) {
                dataList = dbDynamicForm.getLayout(FinalModuleName, "list");
            } else {
                dataList = new ArrayList<>(dataList);
            }
            Cache.getInstance().getLru().put(FinalModuleName + "list", dataList);
        }

        // With nothing under FinalModuleName, the layout of moduleName is tried and cached under
        // that key; the two differ only when a custom module name is in use.
        if (dataList == null || dataList.isEmpty()) {
            dataList = dbDynamicForm.getLayout(moduleName, "list");
            Cache.getInstance().getLru().put(moduleName + "list", dataList);
        }

        // Column 0 sets header and column 1 sets subHeader; later columns are requested only in
        // card view. Every multi-value field also sets the matching flag for the adapter.
        for (int i = 0; i < dataList.size(); i++) {
            String fieldName = "";
            String fieldType = "";
            if (dataList.get(i).containsKey("name")) {
                fieldName = dataList.get(i).get("name").toString();
            }

            if (dataList.get(i).containsKey("type")) {
                fieldType = dataList.get(i).get("type").toString();
            }

            switch (i) {
                case 0:
                    header = CheckRelateFieldForList(fieldName, fieldType);
                    break;
                case 1:
                    subHeader = CheckRelateFieldForList(fieldName, fieldType);
                    tempSubHeader = subHeader;
                    break;
                default:
                    if (myPreference.getData("VIEW_TYPE").equals("card")) {
                        CheckRelateFieldForList(fieldName, fieldType);
                    }
                    break;
            }

            switch (fieldType) {
                case "multi-phone":
                    select_fields.add(fieldName);
                    multiField_phone = true;
                    break;
                case "multi-email":
                    select_fields.add(fieldName);
                    multiField_email = true;
                    break;
                case "multi-address":
                    multiField_address = true;
                    break;
            }
        }
        // The record id is always requested because selection and detail screens read row "id".
        select_fields.add("id");

        // Team and User get fixed header and subheader fields when the layout provides none.
        if (FinalModuleName.equals("Team") && header == null)
            header = "name";

        if (FinalModuleName.equals("Team") && subHeader == null)
            subHeader = "description";

        if (subHeader != null && !subHeader.isEmpty()) {
            select_fields.add(subHeader);
        }
        if (header != null && !header.isEmpty()) {
            select_fields.add(header);
        }

        if (header == null && FinalModuleName.equals("User"))
            header = "name";
        if (subHeader == null && FinalModuleName.equals("User"))
            subHeader = "designation";


    }

    /**
     * Adds the columns a module's rows always need, whatever the layout; it runs on every fetch,
     * so the list grows with repeated names.
     */
    private void GetFixedFieldBasedOnModule(String FinalModuleName) {
        select_fields.add("id");
        select_fields.add("name");
        select_fields.add("created_at");
        select_fields.add("updated_at");
        select_fields.add("assigned_user_id");
        switch (FinalModuleName) {
            case "Account":
            case "Contact":
            case "Lead":
            case "B2c":
            case "Bulk":
            case "RefreshMart":
                select_fields.add("email");
                select_fields.add("phone");
                select_fields.add("customer_type");
                break;
            case "CheckList":
                select_fields.add("campaign_id");
                select_fields.add("status");
                break;
            case "ProductMaster":
                select_fields.add("category");
                select_fields.add("sub_category");
                select_fields.add("manufacturer");
                select_fields.add("subscription_based");
                select_fields.add("unit_price");
                select_fields.add("quantity");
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
            case "Note":
                select_fields.add("filename");
                select_fields.add("parent_type");
                break;

            case "Whatsapp":
                select_fields.add("description");
                select_fields.add("name");
                select_fields.add("whatsapp_number");
                break;
        }
    }

    /**
     * Resets the list columns to the admin layout, saves them as the default list configuration
     * and reloads.
     */
    public void DefaultListHeaderSubHeader() {
        select_fields.clear();
        ArrayList<String> selected_auto_list = new ArrayList<>();
        // This local shadows the dataList field; only the cache and the headers are refreshed
        // here.
        ArrayList<HashMap<String, Object>> dataList = dbDynamicForm.getLayout(FinalModuleName, "list");
        Cache.getInstance().getLru().put(FinalModuleName + "list", dataList);

        for (int i = 0; i < dataList.size(); i++) {
            String fieldName = "";
            String fieldType = "";
            if (Objects.requireNonNull(dataList.get(i)).containsKey("name")) {
                fieldName = Objects.requireNonNull(dataList.get(i).get("name")).toString();
            }
            if (Objects.requireNonNull(dataList.get(i)).containsKey("type")) {
                fieldType = Objects.requireNonNull(dataList.get(i).get("type")).toString();
            }

            switch (i) {
                case 0:
                    header = CheckRelateFieldForList(fieldName, fieldType);
                    selected_auto_list.add(fieldName);
                    break;
                case 1:
                    subHeader = CheckRelateFieldForList(fieldName, fieldType);
                    selected_auto_list.add(fieldName);
                    break;
                default:
                    if (myPreference.getData("VIEW_TYPE").equals("card")) {
                        CheckRelateFieldForList(fieldName, fieldType);
                    }
                    selected_auto_list.add(fieldName);
                    break;
            }
        }

        // Pads short layouts with timestamp columns: 4 fields get updated_at, fewer get both
        // created_at and updated_at, so 2 fields end with 4 names; 5 or more stay as they are.
        if (selected_auto_list.size() < 5) {
            if (selected_auto_list.size() == 4) {
                selected_auto_list.add("updated_at");
            } else {
                selected_auto_list.add("created_at");
                selected_auto_list.add("updated_at");
            }
        }
        Utils.SaveListConfiguration(this, FinalModuleName, selected_auto_list, "KEY_DEFAULT_LIST");
        refreshItems(Constant.MAX_RESULT);

    }

    /**
     * Adds a layout field to select_fields and returns the name to display. Relate fields other
     * than assigned_user_id are requested by name, with team_id replaced by team_set_id, so a team
     * header reads team_set_id.
     */
    public String CheckRelateFieldForList(String fieldName, String fieldtype) {
        if (fieldtype.equals("relate") && !"assigned_user_id".equals(fieldName)) {
            if ("team_id".equals(fieldName)) {
                fieldName = "team_set_id";
            }
            select_fields.add(fieldName);
        } else {
            // Empty and "undefined" names are not requested but are still returned as they are.
            if (!fieldName.isEmpty() && !fieldName.equals("undefined"))
                select_fields.add(fieldName);
        }
        return fieldName;
    }

    /**
     * Loads the module's saved searches into SaveSearchList. When the startup filter is a saved
     * search, both the success and failure paths call CheckSavedFiltersAndApply to finish loading
     * the list.
     */
    private void getSavedSearchList() {
        SaveSearchList = new ArrayList<>();
        // The blocking dialog appears only when the list load is waiting for this response.
        if (isSavedSearchFound)
            AlertDialogCustom.showProgressDialog(RecordsListActivity.this, getString(R.string.loading_saved_search));
        SaveSearchListAPI saveSearchListAPI = new SaveSearchListAPI().getInstance(this);
        saveSearchListAPI.getSavesearchList(RecordsListActivity.this, moduleName, new SaveSearchListAPI.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passing the error text makes CheckSavedFiltersAndApply show a dialog and
                        // fall back to "My Records" on OK.
                        if (isSavedSearchFound) {
                            AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                            CheckSavedFiltersAndApply(getString(R.string.saved_search_api_error));
                        }
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                Background.deleteCache(RecordsListActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObj;
                        try {
                            if (response != null && !response.isEmpty()) {
                                jsonObj = new JSONObject(response);
                                if (jsonObj.get("status").equals(200)) {
                                    if (!jsonObj.has("error_message")) {
                                        // Each saved search becomes a map of its fields with
                                        // string values, in server order; popup indexes rely on
                                        // that order.
                                        JSONArray record_array = jsonObj.getJSONArray("saved_search_list");
                                        for (int i = 0; i < record_array.length(); i++) {
                                            JSONObject e = record_array.getJSONObject(i);
                                            Iterator<String> iterate_tab_name = e.keys();
                                            HashMap<String, String> NewCRMData = new HashMap<>();
                                            while (iterate_tab_name.hasNext()) {
                                                String meta_key = iterate_tab_name.next();
                                                NewCRMData.put(meta_key, e.getString(meta_key));
                                            }
                                            SaveSearchList.add(NewCRMData);
                                        }
                                        if (isSavedSearchFound) {
                                            AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                                            CheckSavedFiltersAndApply("");
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (isSavedSearchFound) {
                                AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                                CheckSavedFiltersAndApply(getString(R.string.saved_search_api_error));
                            }
                        }
                    }
                });
            }
        });
    }

    /*
    get search and sort details from dynamic forms db table and add to in respective data types to our sort and search array
     */
    private void getSortSearchParameter() {
        // Field definitions are cached under the module name plus "def".
        ArrayList<HashMap<String, Object>> tempData;
        if (Cache.getInstance().getLru().get(FinalModuleName + "def") != null) {
            tempData = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(FinalModuleName + "def");
        } else {
            tempData = dbDynamicForm.getFieldDef(FinalModuleName);
            Cache.getInstance().getLru().put(FinalModuleName + "def", tempData);
        }

        for (int i = 0; i < tempData.size(); i++) {
            String field_type = "";
            if (tempData.get(i).containsKey("type")) {
                field_type = Objects.requireNonNull(tempData.get(i).get("type")).toString();
            }
            String field_name = "";
            if (tempData.get(i).containsKey("name")) {
                field_name = Objects.requireNonNull(tempData.get(i).get("name")).toString();
            }
            String display_label = "";
            if (tempData.get(i).containsKey("display_label")) {
                display_label = Objects.requireNonNull(tempData.get(i).get("display_label")).toString();
            }
            String searchable = "";
            if (tempData.get(i).containsKey("searchable")) {
                searchable = Objects.requireNonNull(tempData.get(i).get("searchable")).toString();
            }

            switch (field_type) {
                case "multi-phone":
                    select_fields.add(field_name);
                    multiField_phone = true;
                    break;
                case "multi-email":
                    select_fields.add(field_name);
                    multiField_email = true;
                    break;
                case "multi-address":
                    multiField_address = true;
                    break;
            }

            boolean searchAdd = false;
            // A field is searchable when flagged "1" and it is not a flex-relate, multi-tag,
            // multi-address or comment field, a timestamp or the tag field.
            if (searchable.equals("1")) {
                if (!field_type.equals("flex-relate") && !field_type.equals("multi-tag") && !field_type.equals("multi-address") && !field_type.equals("comment") && !field_name.equals("updated_at") && !field_name.equals("created_at") && !field_name.equals("tag")) {
                    searchAdd = true;
                }
            }
            if (searchAdd) {
                if (!field_type.equals("multi-address")) {
                    searchArrayList.add(field_name);
                } else {
                    searchArrayList.add("city");
                    searchArrayList.add("state");
                    searchArrayList.add("country");
                }
            }

            // Sortable fields exclude comment, multi-select, flex-relate, rich-text and the two
            // timestamps, which already have labels; multi-address offers City, State and Country.
            if (!field_type.equals("comment") && !field_type.equals("multi-select") && !field_type.equals("flex-relate") && !field_type.equals("rich-text") && !field_name.equals("updated_at") && !field_name.equals("created_at")) {
                if (field_type.equals("multi-address")) {
                    hashMapSort.put("City", "city");
                    hashMapSort.put("State", "state");
                    hashMapSort.put("Country", "country");
                } else {
                    // The label loses its colons, so "Lead Source:" becomes "Lead Source"; a
                    // repeated label keeps the last field.
                    hashMapSort.put(display_label.replace(":", ""), field_name);//display label without ":" as key, field name as value
                }
            }

        }
    }

    /**
     * Shows either the filter popup or the sort popup, chosen by the id of the view passed in.
     */
    private void showPopup(final TextView tv_filter) {

        int viewId = tv_filter.getId();
        // The filter popup lists the fixed filters, an optional "Initial Filter" and then the
        // saved searches, with a search box that filters the entries.
        if (viewId == R.id.tv_filter) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View popupView = inflater.inflate(R.layout.sort_with_search_view, null);

            int width = Utils.getScreenWidth(this);

            // The popup is half the screen width plus 200 pixels.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width / 2 + 200, LinearLayout.LayoutParams.WRAP_CONTENT);
            SearchView svVersions = popupView.findViewById(R.id.edit_search);
            svVersions.setLayoutParams(lp);
            svVersions.setIconified(false);
            svVersions.setFocusable(false);
            svVersions.clearFocus();
            svVersions.setIconifiedByDefault(false);

            final ListView lv = popupView.findViewById(R.id.sorting_list_view);

            lv.setLayoutParams(lp);

            List<String> Savedsearch = new ArrayList<>();
            Savedsearch.add(getResources().getString(R.string.all_records));
            Savedsearch.add(getResources().getString(R.string.my_records));
            Savedsearch.add(getResources().getString(R.string.my_favorites));
            if (Initial_filter_id != null && !Initial_filter_id.isEmpty()) {
                Savedsearch.add(getResources().getString(R.string.initial_filter));
            }
            //putting Savedsearch from db here and setting this data on adapter so data shown on list
            if (SaveSearchList != null && SaveSearchList.size() > 0 && !FinalModuleName.equals("Product")) {
                for (int i = 0; i < SaveSearchList.size(); i++) {
                    svVersions.setVisibility(View.VISIBLE);
                    HashMap<String, String> map = SaveSearchList.get(i);
                    String userName = map.getOrDefault("user_name", "");
                    String name = map.get("name");
                    if (userName != null && !userName.isEmpty()) {
                        name = name + "(" + userName + ")";
                    }
                    Savedsearch.add(name);
                }
            }

            // The adapter gets its own copy, so filtering it leaves Savedsearch intact for the
            // index lookup below.
            final List<String> finalList = new ArrayList<>(Savedsearch);
            // the adapter gets its own copy of the list, because filtering the adapter changes the list it holds
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(RecordsListActivity.this, android.R.layout.simple_list_item_1, finalList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    tv.setTextSize(14);
                    return view;
                }

                @Override
                public boolean isEnabled(int position) {
                    return true;
                }
            };

            lv.setAdapter(adapter);

            svVersions.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    adapter.getFilter().filter(newText);
                    return false;
                }
            });

            final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pw.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            pw.setFocusable(true);
            pw.setOutsideTouchable(false);
            pw.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            pw.setElevation(20);
            // Any selection mode closes first, since the rows are about to be replaced.
            lv.setOnItemClickListener((parent, view, posi, id) -> {
                //ActionBar when opened ArchiveIcon then In View Select sort icon or filter view must be closed
                if (actionMode != null) {
                    actionMode.finish();
                    ShowHideToolbar(true);
                }
                // Counts the fixed entries at the top of Savedsearch, 3 or 4, to turn a
                // saved-search label into an index in SaveSearchList.
                int saved_record = 0;
                if (Savedsearch.contains(getResources().getString(R.string.all_records))) {
                    saved_record++;
                }

                if (Savedsearch.contains(getResources().getString(R.string.my_records))) {
                    saved_record++;
                }
                if (Savedsearch.contains(getResources().getString(R.string.my_favorites))) {
                    saved_record++;
                }
                if (Savedsearch.contains(getResources().getString(R.string.initial_filter))) {
                    saved_record++;
                }
                int finalsaved_record = saved_record;
                int save_search_index = -1;
                // The clicked label is read from the adapter, so positions in a filtered popup
                // still resolve; for example with 3 fixed entries a label at index 5 of
                // Savedsearch maps to saved search 2. Fixed filters keep -1.
                for (int i = 0; i < Savedsearch.size(); i++) {
                    if (!String.valueOf(adapter.getItem(posi)).equals(getResources().getString(R.string.all_records)) && !String.valueOf(adapter.getItem(posi)).equals(getResources().getString(R.string.my_records)) && !String.valueOf(adapter.getItem(posi)).equals(getResources().getString(R.string.my_favorites)) && !String.valueOf(adapter.getItem(posi)).equals(getResources().getString(R.string.initial_filter))) {
                        if (String.valueOf(adapter.getItem(posi))
                                .equals(Savedsearch.get(i))) {
                            save_search_index = i - finalsaved_record;
                            break;
                        }
                    }
                }
                // Paging restarts from the first page for the new filter.
                offset = 0;
                from_meta_data = 0;
                tv_filter.setText(String.valueOf(adapter.getItem(posi)));
                ClearADSearchAndApplyFilter(String.valueOf(adapter.getItem(posi)), save_search_index);

                pw.dismiss();
            });

            pw.setOnDismissListener(()
                    -> pw.dismiss());
            pw.showAsDropDown(tv_filter);
        }
        // The sort popup lists the keys of hashMapSort.
        if (viewId == R.id.tv_sort_by) {
            LayoutInflater sort_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View sort_popupView = sort_inflater.inflate(R.layout.sort_with_search_view, null);
            DisplayMetrics sort_displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(sort_displayMetrics);
            int sort_width = sort_displayMetrics.widthPixels;

            // Half the screen width minus 10 pixels.
            LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(sort_width / 2 - 10, LinearLayout.LayoutParams.WRAP_CONTENT);
            SearchView sortsvVersions = sort_popupView.findViewById(R.id.edit_search);
            sortsvVersions.setLayoutParams(slp);

            sortsvVersions.setIconifiedByDefault(false);
            sortsvVersions.setFocusable(false);
            sortsvVersions.clearFocus();
            sortsvVersions.setVisibility(View.VISIBLE);
            // Whatsapp replaces the sort options with date choices and hides the search box;
            // hashMapSort itself is replaced, so those choices persist for the activity's
            // lifetime.
            if (moduleName.equals("Whatsapp") && sortArrayList != null) {
                sortsvVersions.setVisibility(View.GONE);
                hashMapSort = new HashMap<>();
                hashMapSort.put("Today", "Today");
                hashMapSort.put("Yesterday", "Yesterday");
                hashMapSort.put("Over Due", "Over Due");
                hashMapSort.put("Select Date", "Select Date");
            }

            // Keys come from a HashMap, so the order of the options is not defined.
            sortArrayList = new ArrayList<>(hashMapSort.keySet());

            final ListView sortlv = sort_popupView.findViewById(R.id.sorting_list_view);
            sortlv.setLayoutParams(slp);

            final ArrayAdapter<String> sortadapter = new ArrayAdapter<String>(RecordsListActivity.this, android.R.layout.simple_list_item_1, sortArrayList) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    tv.setTextSize(14);
                    return view;
                }

                @Override
                public boolean isEnabled(int position) {
                    return true;
                }
            };

            sortlv.setAdapter(sortadapter);

            sortsvVersions.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    sortadapter.getFilter().filter(newText);
                    return false;
                }
            });

            final PopupWindow sort_pw = new PopupWindow(sort_popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sort_pw.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            sort_pw.setFocusable(true);
            sort_pw.setOutsideTouchable(false);
            sort_pw.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            sort_pw.setElevation(20);
            sortlv.setOnItemClickListener((parent, view, posi, id) -> {
                //ActionBar when opened ArchiveIcon then In View Select sort icon or filter view must be closed

                if (actionMode != null) {
                    actionMode.finish();
                    ShowHideToolbar(true);
                }
                tv_sort_by.setText("BY: " + sortadapter.getItem(posi));

                // The chosen label and its field are stored per module, so onCreate restores this
                // sort next time; the current stored direction is kept.
                myPreference.saveData("SORT_BY" + FinalModuleName, sortadapter.getItem(posi));

                filter_by = hashMapSort.get(sortadapter.getItem(posi));
                Sort_by = filter_by;
                Order_by = ASC_DESC;
                if (myPreference.getData("VIEW_TYPE").equals("card"))
                    headerSubHeaderField.put("SORT_BY", Sort_by);

                select_fields.add(filter_by);
                myPreference.saveData("FILTER" + FinalModuleName, hashMapSort.get(sortadapter.getItem(posi)));
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }
                // Sorting restarts paging from page 0 over cleared rows.
                offset = 0;
                from_meta_data = 0;
                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);

                sort_pw.dismiss();
            });

            sort_pw.setOnDismissListener(()
                    -> sort_pw.dismiss());
            sort_pw.showAsDropDown(tv_sort_by);
        }

    }


    /**
     * Flips the sort direction, reloads from the first page and moves the switcher. The stored
     * direction is trusted over the field, for example stored DESC turns into ASC and is saved.
     */
    private void changeSortOrder(ViewSwitcher vs_sort_order) {
        if (!myPreference.getData("SORT" + FinalModuleName).equals("")) {
            ASC_DESC = myPreference.getData("SORT" + FinalModuleName);
        }

        // Which child is showing decides whether to step back or forward; in both branches DESC
        // becomes ASC and ASC becomes DESC.
        if (vs_sort_order.getCurrentView() != rl_desc) {
            //ActionBar when opened ArchiveIcon then In View Select sort icon must be closed
            if (actionMode != null) {

                actionMode.finish();
                ShowHideToolbar(true);
            }
            if (ASC_DESC.equals("DESC")) {
                Sort_by = filter_by;
                Order_by = "ASC";

                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }
                ASC_DESC = "ASC";

                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
                myPreference.saveData("SORT" + FinalModuleName, "ASC");
                vs_sort_order.showPrevious();


            } else if (ASC_DESC.equals("ASC")) {
                Sort_by = filter_by;
                Order_by = "DESC";
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }
                ASC_DESC = "DESC";
                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
                myPreference.saveData("SORT" + FinalModuleName, "DESC");
                vs_sort_order.showPrevious();
            }
        } else if (vs_sort_order.getCurrentView() != rl_asc) {
            //ActionBar when opened ArchiveIcon then In View Select sort icon must be closed
            if (actionMode != null) {

                actionMode.finish();
                ShowHideToolbar(true);
            }

            if (ASC_DESC.equals("DESC")) {
                Sort_by = filter_by;
                Order_by = "ASC";
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }
                ASC_DESC = "ASC";
                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
                myPreference.saveData("SORT" + FinalModuleName, "ASC");
                vs_sort_order.showNext();


            } else if (ASC_DESC.equals("ASC")) {
                Sort_by = filter_by;
                Order_by = "DESC";
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }
                ASC_DESC = "DESC";
                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
                myPreference.saveData("SORT" + FinalModuleName, "DESC");
                vs_sort_order.showNext();

            }
        }
    }

    /**
     * Shows or hides the hint that an advanced search is active.
     */
    private void AdvanceSearchInfo(int status) {
        advance_search_hint.setVisibility(status);
    }

    /**
     * Applies a filter chosen in the popup. Advanced search is always dropped first; ss_position
     * is the SaveSearchList index for saved searches and -1 for fixed filters.
     */
    public void ClearADSearchAndApplyFilter(String sel_item, int ss_position) {
        advanceSearchBase64 = "";
        // The stored criteria are erased too, so a restart does not bring the advanced search
        // back.
        myPreference.saveData("Advance Search Encode" + moduleName, ""); // remove advance search encode from db
        AdvanceSearchInfo(View.GONE); // remove advance search hint from list
        main_filter = sel_item;
        switch (sel_item) {
            case "All Records":
                Favorites = false;
                record_UID = "";
                ss_name = "";
                Selected_save_search_id = "";
                advanceSearchBase64 = "";
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }
                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
                // Fixed filters are persisted under FinalModuleName so the next start restores
                // them.
                myPreference.saveData("MAIN_FILTER" + FinalModuleName, sel_item);
                break;
            case "My Records":
                Favorites = false;
                record_UID = userId;
                ss_name = "";
                Selected_save_search_id = "";
                advanceSearchBase64 = "";
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }
                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
                myPreference.saveData("MAIN_FILTER" + FinalModuleName, sel_item);
                break;
            case "My Favorites":
                Favorites = true;
                record_UID = "";
                ss_name = "";
                Selected_save_search_id = "";
                advanceSearchBase64 = "";
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }
                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
                myPreference.saveData("MAIN_FILTER" + FinalModuleName, sel_item);
                break;
            // The initial filter is not persisted and passes an empty advanced search.
            case "Initial Filter":
                Favorites = false;
                record_UID = "";
                ss_name = "";
                Selected_save_search_id = "";
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }
                setFilter(Sort_by, search, Favorites, ss_name, Order_by, true, Selected_save_search_id, "", Constant.MAX_RESULT);
                break;
            // Saved searches are stored as "name/id" under moduleName, the format onCreate and
            // CheckSavedFiltersAndApply recognise by its "/"; the sort controls are hidden because
            // saved searches sort server-side.
            default:
                Favorites = false;
                record_UID = "";
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }
                //replace the name within search to name from sel_item and else
                ss_name = sel_item;
                Selected_save_search_id = SaveSearchList.get(ss_position).get("id");
                myPreference.saveData("MAIN_FILTER" + moduleName, ss_name + "/" + Selected_save_search_id); //update main filter from sel_item
                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, "", Constant.MAX_RESULT);
                tv_sort_by.setVisibility(View.GONE);
                vs_sort_order.setVisibility(View.GONE);
                linear_filter.setVisibility(View.GONE);
                if (tv_filter.getVisibility() == View.GONE) {
                    view_line.setVisibility(View.GONE);
                } else {
                    view_line.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    // Asking Permission
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to the shared permission helper.
        Utils.onRequestPermissionsResult(this, permissions, grantResults);
    }


    // Dialog showing for Re-ordering :- List fields {Draggable} (Up and Down arrow)
    @SuppressLint("NotifyDataSetChanged")
    public void OrderingList(ArrayList<com.valneza.telecaller.activity.dynamicList.FieldsList> LayoutFieldsList) {

        // Builds the column-ordering dialog: a draggable, searchable list of fields with Save and
        // default-reset actions; drags arrive in onMove.
        View alertLayoutContact = LayoutInflater.from(RecordsListActivity.this).inflate(R.layout.dragging_items_layout, null);

        lvMain = alertLayoutContact.findViewById(R.id.lvMain);
        final EditText inputSearch = alertLayoutContact.findViewById(R.id.inputSearch);
        TextView txtEmpty = alertLayoutContact.findViewById(R.id.txtEmpty);
        RecyclerView recyclerView = alertLayoutContact.findViewById(R.id.RecylerViewList);
        ImageView Settings = alertLayoutContact.findViewById(R.id.Settings);
        ImageView Save = alertLayoutContact.findViewById(R.id.Save);
        Button btnDone = alertLayoutContact.findViewById(R.id.btnDone);
        Button btncancel = alertLayoutContact.findViewById(R.id.btncancel);

        // The buttons take the theme colour saved in preferences.
        btnDone.setTextColor(ContextCompat.getColor(RecordsListActivity.this, myPreference.getDataInt("THEME_COLOR_PRIMARY")));

        btncancel.setTextColor(ContextCompat.getColor(RecordsListActivity.this, myPreference.getDataInt("THEME_COLOR_PRIMARY")));

        String ModuleSingleName = dbDynamicForm.getModuleName(moduleName, "module_name", "module_plural");

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(RecordsListActivity.this);

        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setCustomTitle(Utils.getAlertHeaderView(ModuleSingleName + " Layout Selections", RecordsListActivity.this));
        alertDialog.setTitle(ModuleSingleName + " Layout Selections");
        alertDialog.setView(alertLayoutContact);

        final AlertDialog alertDialog_select = alertDialog.create();
        alertDialog_select.setCanceledOnTouchOutside(false);
        alertDialog_select.show();
        inputSearch.setHint("Search Fields ");

        if (LayoutFieldsList.size() == 0) {
            txtEmpty.setVisibility(View.VISIBLE);
        } else {
            txtEmpty.setVisibility(View.GONE);
        }

        // intializing recyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(RecordsListActivity.this));

        recyclerView.setNestedScrollingEnabled(false);
        // Only vertical drags are enabled; swipe directions are 0, so rows cannot be swiped away.
        DragRVTouchHelper dragRVTouchHelper = new DragRVTouchHelper(RecordsListActivity.this, ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragRVTouchHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // draggableAdapter is a field because onMove and SaveListFields reach it outside this
        // method.
        draggableAdapter = new DraggableAdapter(RecordsListActivity.this, LayoutFieldsList);
        recyclerView.setAdapter(draggableAdapter);
        btncancel.setOnClickListener((View v) -> {
            alertDialog_select.dismiss();
        });

        // Settings confirms and then resets to the admin default layout, closing both dialogs.
        Settings.setOnClickListener(v -> AlertDialogCustom.showInformationDialog(RecordsListActivity.this, getString(R.string.yes), "Cancel", getString(R.string.change_default_list_title)
                , getString(R.string.default_fields_settings), true, new AlertDialogCustom.AlertDialogClickListener() {
                    @Override
                    public void positiveClickListener() {
                        DefaultListHeaderSubHeader();
                        AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                        alertDialog_select.dismiss();
                        ToastMsgCustom.ShowSuccessMsg(RecordsListActivity.this, getString(R.string.default_list_save));
                    }

                    @Override
                    public void negativeClickListener() {
                        AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                    }
                }));

        // The search text is cleared before saving, so the adapter's selection is not read while
        // filtered.
        Save.setOnClickListener(v -> {
            inputSearch.setText("");
            AlertDialogCustom.showQuestionDialog(RecordsListActivity.this, getString(R.string.yes), "Cancel", String.format(getResources().getString(R.string.change_list_description), ModuleSingleName), "", new AlertDialogCustom.AlertDialogClickListener() {
                @Override
                public void positiveClickListener() {
                    SaveListFields(FinalModuleName, alertDialog_select);
                }

                @Override
                public void negativeClickListener() {
                    AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                }
            });

        });

        // Filtering runs both on every text change and on the keyboard search action, which also
        // hides the keyboard.
        inputSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                draggableAdapter.getFilter().filter(inputSearch.getText().toString());

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                return true;
            }
            return false;
        });

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                draggableAdapter.getFilter().filter(inputSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
    }


    // Save selected list Fields into SqlDb
    private void SaveListFields(String FinalModuleName, AlertDialog alertDialog_select) {
        // Reads the selected fields from the adapter: the loop keeps the keys and values of the
        // last map only, and those keys become the saved column names.
        draggableAdapter.getSelected();
        if (draggableAdapter.getSelected().size() > 0) {

            ArrayList<LinkedHashMap<String, String>> finaldata = draggableAdapter.getSelected();
            ArrayList<String> finalData1 = new ArrayList<>();
            Collection<String> sac = new ArrayList<String>();
            Set<String> key1 = new HashSet<>();
            for (LinkedHashMap<String, String> list : finaldata
            ) {
                sac = list.values();
                key1 = list.keySet();
            }
            finalData1 = new ArrayList<String>(sac);
            ArrayList<String> names = new ArrayList<String>(key1);
            // An error is shown only when that map has fewer than 2 values and not exactly the
            // maximum; it reports too few when fewer than 2 maps are selected and too many when
            // more than the maximum. Otherwise the columns are saved, for example 3 keys save 3
            // columns.
            if (sac.size() != myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS") && sac.size() < 2) {
                if (finaldata.size() < 2) {
                    if (!isDestroyed())
                        Utils.GetFieldsErrorString(RecordsListActivity.this, lvMain, "MIN_FIELD_ERROR");

                } else if (finaldata.size() > myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS")) {
                    if (!isDestroyed())
                        Utils.GetFieldsErrorString(RecordsListActivity.this, lvMain, "MAX_FIELD_ERROR");
                }

            } else {
                // After saving, select_fields and headers are rebuilt from the new layout and the
                // list reloads from page 0.
                Utils.SaveListConfiguration(RecordsListActivity.this, FinalModuleName, names, "KEY_DYNAMIC_LIST");
                select_fields.clear();
                getHeaderSubHeaderParameters();
                refreshItems(Constant.MAX_RESULT);
                AlertDialogCustom.dismissDialog(this);
                alertDialog_select.dismiss();
                ToastMsgCustom.ShowSuccessMsg(RecordsListActivity.this, getString(R.string.dynamic_list_save));
            }


        } else {
            // Nothing selected at all shows the minimum-fields error.
            if (!isDestroyed())
                Utils.GetFieldsErrorString(RecordsListActivity.this, lvMain, "MIN_FIELD_ERROR");
        }
    }

    /**
     * Moves a dragged field by adjacent swaps, telling the adapter at each step; for example from
     * 1 to 3 swaps 1 with 2 and then 2 with 3, so the other items shift up by one.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onMove(int fromPosition, int toPosition) {


        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(FieldsList, i, i + 1);
                draggableAdapter.notifyItemMoved(i, i + 1);
            }
        } else if (fromPosition > toPosition) {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(FieldsList, i, i - 1);
                draggableAdapter.notifyItemMoved(i, i - 1);

            }
        }


    }

    /*
     *  Method to toggle selected item state
     * @param position
     */
    private void toggleSelection(int position) {
        // Callers must start the action mode first, since it is used here. Reaching zero ends the
        // mode and shows the toolbar; otherwise the toolbar hides and the mode shows the module's
        // plural name and the count.
        moduleListAdapter.toggleSelection(position);
        int count = moduleListAdapter.getSelectedItemCount();

        if (count == 0) {
            ShowHideToolbar(true);
            actionMode.finish();
        } else {
            ShowHideToolbar(false);
            String ModulePluralName = dbDynamicForm.getModuleName(FinalModuleName, "module_name", "module_plural");
            actionMode.setTitle(ModulePluralName);
            actionMode.setSubtitle("Selected : " + count);
            actionMode.invalidate();
        }
    }

    /**
     * Toolbar changes are skipped once the activity is destroyed, since action-mode callbacks can
     * still arrive then.
     */
    private void ShowHideToolbar(boolean isShowOrGone) {
        if (!isDestroyed()) {
            if (getSupportActionBar() != null) {
                if (isShowOrGone) {
                    mToolbar.setVisibility(View.VISIBLE);
                } else {
                    mToolbar.setVisibility(View.GONE);
                }
            }
        }
    }


    /*
     *  Collect the ids of all selected items
     * @return
     */
    private ArrayList<String> getSelectedRecordIds() {

        // Converts the adapter's selected positions into record ids from linkedHashMapsData, which
        // the adapter shares, so the positions match rows; a selection opens the action mode if it
        // was closed.
        List selectedItemPositions = moduleListAdapter.getSelectedItems();
        ArrayList<String> selected_record_id = new ArrayList<>();
        if (selectedItemPositions != null && selectedItemPositions.size() > 0) {

            if (actionMode == null)
                actionMode = startActionMode(actionModeCallback);


            for (int i = 0; i < selectedItemPositions.size(); i++) {
                selected_record_id.add(linkedHashMapsData.get((int) selectedItemPositions.get(i)).get("id").toString());
            }
        }
        return selected_record_id;
    }

    /*
     *  Collect the data of all selected items
     * @return
     */
    private ArrayList<LinkedHashMap> getSelectedRecordData() {

        // Same as the id lookup, but returns the whole row maps, used when returning products to a
        // quotation.
        List selectedItemPositions = moduleListAdapter.getSelectedItems();

        ArrayList<LinkedHashMap> selected_record_id = new ArrayList<>();
        if (selectedItemPositions != null && selectedItemPositions.size() > 0) {

            if (actionMode == null)
                actionMode = startActionMode(actionModeCallback);


            for (int i = 0; i < selectedItemPositions.size(); i++) {
                selected_record_id.add(linkedHashMapsData.get((int) selectedItemPositions.get(i)));
            }
        }
        return selected_record_id;
    }

    /**
     * @param jsonActionData user Linked hashmap data for sending parameters to api
     */
    public ArrayList<String> setMassActionAPI(String module_name, Map<String, Object> jsonActionData) {

        // Sends the mass action and reports the result in a dialog or snackbar; the returned list
        // is always empty, since the response arrives later, and the list is not reloaded here.
        massActionAPI.getMassAction(RecordsListActivity.this, module_name, jsonActionData, new MassActionAPI.VolleyResponseListener() {
            @Override
            public void onError(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                        APIErrorHandling.Companion.displayHttpErrorHandling(RecordsListActivity.this, message);
                    }
                });
            }

            @Override
            public void onResponse(final String response) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObj;
                        if (response.isEmpty() || response.equals("null")) {
                            AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                            AlertDialogCustom.showDialog(RecordsListActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                        } else {
                            try {
                                jsonObj = new JSONObject(response);
                                // A 200 response shows error_message as an error, or else any
                                // non-blank message as a snackbar.
                                if (jsonObj.get("status").equals(200)) {


                                    if (jsonObj.has("error_message")) {//if cases call this function
                                        AlertDialogCustom.showDialog(RecordsListActivity.this, getResources().getString(R.string.error), jsonObj.optString("error_message"), "MESSAGE_ERROR_TYPE");
                                    } else if (!jsonObj.optString("message").trim().isEmpty()) {
                                        Snackbar.make(relMain, jsonObj.optString("message"), Snackbar.LENGTH_SHORT).show();
                                    }

                                } else {
                                    AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                                    APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(RecordsListActivity.this, jsonObj);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                                AlertDialogCustom.showDialog(RecordsListActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                            }

                        }
                    }
                });


            }
        });

        return new ArrayList<String>();
    }


    /**
     * b chooses add mode, where the overwrite checkbox appears, over remove mode; mode is finished
     * after a successful send.
     */
    private void showTagDialog(boolean b, String title, ActionMode mode) {

        View dialogView = getLayoutInflater().inflate(R.layout.custom_mass_tag_dialog, null, false);
        TextView dialogTagTitle = dialogView.findViewById(R.id.txt_tag_title);
        IconicsTextView closeMassTagId = dialogView.findViewById(R.id.txt_close);
        LinearLayout tagLinear = dialogView.findViewById(R.id.tag_linear);
        Button saveTagButton = dialogView.findViewById(R.id.btn_save_tag);
        CheckBox checkBoxOverRideTag = dialogView.findViewById(R.id.checkbox_overwrite_tag);
        dialogTagTitle.setText(title);

        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_rounded);

        if (b) {
            checkBoxOverRideTag.setVisibility(View.VISIBLE);
        } else {
            checkBoxOverRideTag.setVisibility(View.GONE);
        }

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        // The picker callback replaces tagNameList with the tags currently chosen.
        tagNameList = new ArrayList<>();
        Utils.CreateAddTagForMassTag(tagLinear, "Tag",
                RecordsListActivity.this, tagNameList, moduleName, tagNameListCallback -> tagNameList = tagNameListCallback);

        AlertDialog tagAlertDialog = alertDialog.create();
        tagAlertDialog.show();

        closeMassTagId.setOnClickListener(v -> {
            tagAlertDialog.dismiss();
        });

        saveTagButton.setOnClickListener(v -> {
            // At least one tag with a non-empty map is required before sending.
            if (tagNameList.size() > 0 && !tagNameList.get(0).isEmpty()) {
                tagAlertDialog.dismiss();
                String addOnly, removeOnly;
                addOnly = "1";
                removeOnly = "";
                // The local names run opposite to the keys they fill. Remove mode sends add_only
                // "" and remove_only "1"; add mode sends add_only "1" when overwrite is checked or
                // "0" when not, with remove_only "".
                if (b) {
                    addOnly = checkBoxOverRideTag.isChecked() ? "1" : "0";
                    removeOnly = addOnly;
                    addOnly = "";
                }
                ArrayList<String> tagName = new ArrayList<>();
                for (HashMap<String, String> tag : tagNameList) {
                    tagName.add(tag.get("name"));
                }
                ArrayList<String> selected_ids = getSelectedRecordIds();
                if (selected_ids.size() > 0) {
                    Map<String, Object> jsonObject = new LinkedHashMap<>();
                    jsonObject.put("action", "mass-tag");
                    jsonObject.put("selected_ids", selected_ids);
                    jsonObject.put("add_only", removeOnly);
                    jsonObject.put("remove_only", addOnly);
                    jsonObject.put("tag_name", tagName);
                    // The shared mass-action helper sends the request and reports into relMain.
                    massActionAPI.setMassActionAPI(this, moduleName, jsonObject, relMain);
                    mode.finish();
                }
            } else {
                ToastMsgCustom.ShowInfoMsg(this, "Please select atleast one tag");
            }
        });
    }

    /**
     * Called after an inline quick edit; the list reloads from page 0 to show the change.
     */
    @Override
    public void onCallback(String dialogCallBack) {
        refreshItems(Constant.MAX_RESULT);
    }

    //Its used ActionBar
    private class ActionModeCallback implements ActionMode.Callback {
        /**
         * Builds the selection menu with icons; in quotation mode only the "selected" action
         * shows. Pull-to-refresh is disabled while selecting, because a reload would clear rows
         * under the selection.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.clear();
            mode.getMenuInflater().inflate(R.menu.overriden_menu, menu);

            MenuItem massDelete = menu.findItem(R.id.mass_delete);
            MenuItem massTagSubMenu = menu.findItem(R.id.mass_tagging);
            MenuItem massEdit = menu.findItem(R.id.mass_edit);
            MenuItem massSelectAll = menu.findItem(R.id.navigation_select_all);
            MenuItem selected = menu.findItem(R.id.selected);

            massDelete.setIcon(new IconicsDrawable(RecordsListActivity.this)
                    .icon(FontAwesome.Icon.faw_trash).colorRes(R.color.white).sizeDp(18));

            massTagSubMenu.setIcon(new IconicsDrawable(RecordsListActivity.this)
                    .icon(FontAwesome.Icon.faw_tags).colorRes(R.color.white).sizeDp(18));

            massEdit.setIcon(new IconicsDrawable(RecordsListActivity.this)
                    .icon(FontAwesome.Icon.faw_pencil).colorRes(R.color.white).sizeDp(18));

            if (fromQuotationProduct.equals("Quotation")) {
                selected.setVisible(true);
                massDelete.setVisible(false);
                massTagSubMenu.setVisible(false);
                massEdit.setVisible(false);
                massSelectAll.setVisible(false);
            }

            swipe_refresh_layout.setEnabled(false);

            return true;
        }

        // On Clicking Menu Options
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Select-all ends the current mode first, so onDestroyActionMode clears earlier
            // selections, then starts a new mode and toggles every row on.
            if (item.getItemId() == R.id.navigation_select_all) {
                if (actionMode != null) {
                    actionMode.finish();
                }
                if (actionMode == null)
                    actionMode = startActionMode(actionModeCallback);

                ArrayList<LinkedHashMap> finalArrayListString = moduleListAdapter.getList();
                for (int i = 0; i < finalArrayListString.size(); i++) {
                    toggleSelection(i);
                    moduleListAdapter.selectMultiple(i);
                }
                return true;

            }
            // Deselect-all simply ends the mode; onDestroyActionMode clears the selections.
            if (item.getItemId() == R.id.navigation_deselect_all) {
                if (actionMode != null) {
                    actionMode.finish();
                    ShowHideToolbar(true);
                }
                return true;
            }


            // Delete needs confirmation; the selected ids are sent as a mass-delete and the mode
            // ends either way.
            if (item.getItemId() == R.id.mass_delete) {
                AlertDialogCustom.showInformationDialog(RecordsListActivity.this, "Delete", "Cancel", getString(R.string.delete_confirmation_msg), "", true, new AlertDialogCustom.AlertDialogClickListener() {

                    @Override
                    public void positiveClickListener() {
                        ArrayList<String> selected_ids = getSelectedRecordIds();
                        if (selected_ids.size() > 0) {
                            Map<String, Object> jsonObject = new LinkedHashMap<>();
                            jsonObject.put("action", "mass-delete");
                            jsonObject.put("selected_ids", selected_ids);
                            setMassActionAPI(moduleName, jsonObject);
                        }
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    }

                    @Override
                    public void negativeClickListener() {
                        AlertDialogCustom.dismissDialog(RecordsListActivity.this);

                    }
                });

                return false;
            } else if (item.getItemId() == R.id.mass_edit) {
                ArrayList<String> selected_ids = getSelectedRecordIds();
                if (selected_ids.size() > 0) {
                    Intent intent = new Intent(RecordsListActivity.this, MassActionUpdate.class);
                    intent.putExtra("module_name", moduleName);
                    intent.putExtra("selected_ids", selected_ids);
                    startActivity(intent);

                    if (actionMode != null) {
                        actionMode.finish();
                    }
                } else {
                    ToastMsgCustom.ShowWarningMsg(RecordsListActivity.this, "Please select at least one record");
                }
                return false;
            } else if (item.getItemId() == R.id.mass_tag_add_tag) {
                showTagDialog(true, "Add Tags", actionMode);
                return false;
            } else if (item.getItemId() == R.id.mass_tag_remove_tag) {
                showTagDialog(false, "Remove Tags", actionMode);
                return false;
            } else if (item.getItemId() == R.id.selected) {
                ArrayList<LinkedHashMap> selected_records = getSelectedRecordData();
                if (selected_records.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("array_field_list", selected_records);
                    setResult(-1, intent);
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    finish();
                } else {
                    ToastMsgCustom.ShowWarningMsg(RecordsListActivity.this, "Please select at least one Product");
                }

                return false;
            }
            return false;
        }

        /**
         * Clearing the mode restores the toolbar, selections, refresh and icon animations;
         * actionMode is set to null so the next selection starts a new mode.
         */
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ShowHideToolbar(true);
            moduleListAdapter.clearSelections();
            swipe_refresh_layout.setEnabled(true);
            actionMode = null;
            moduleListAdapter.resetAnimationIndex();
        }

        /**
         * Returning false tells the platform the menu did not change.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    }

    /**
     * Reads the offline request queue in a coroutine and shows the sync warning while any request
     * is queued.
     */
    private void checkCachedRequest() {
        TaskExecutor.INSTANCE.executeInCoroutineScope(
                continuation -> roomDataBase.cachedApiDAO().getRequest(),
                (requests) -> {
                    if (requests instanceof ArrayList) {
                        ArrayList<CachedApiRequest> cachedApiRequests = (ArrayList<CachedApiRequest>) requests;

                        if (!cachedApiRequests.isEmpty()) {
                            syncWarning.setVisibility(View.VISIBLE);
                        } else {
                            syncWarning.setVisibility(View.GONE);
                        }
                    }
                    return null;
                });
    }

    /**
     * Calls the next record after timerInSeconds. It runs only when the dialer is on and the
     * previous call has ended, and it needs call permission, which it requests when missing.
     */
    private void startAutoDialer(int timerInSeconds) {
        if (myPreference.getBooleanData("is_auto_dialer_running") && myPreference.getBooleanData("is_call_ended")) {
            ArrayList<LinkedHashMap> moduleList = moduleListAdapter.getList();

            // The manager picks the records to call from the current list, in list order.
            List<HashMap<String, Object>> callingContacts = AutoDialerManager.INSTANCE.autoDialer(this, (ArrayList) moduleList);

            if (askPermission.CheckPermission(this, Constant.PERMISSION_CALL)) {
                if (!callingContacts.isEmpty()) {
                    try {
                        changeAutoDialerIconStatus();
                        closeTimer.setVisibility(View.VISIBLE);
                        txt_automation_timer.setVisibility(View.VISIBLE);
                        automationLayout.setVisibility(View.VISIBLE);
                        // Clearing is_call_ended means further calls to this method, from onResume
                        // or a later load, do nothing until the flag is set true again.
                        myPreference.saveBooleanData("is_call_ended", false);

                        // The countdown runs in milliseconds, so 10 seconds becomes 10000; each
                        // tick updates the label and QuickEdit's timer.
                        CountDownTimerSingleton.INSTANCE.startCountDown(((long) timerInSeconds * 1000),
                                (remainingTimeInMilliSeconds) -> {
                                    QuickEdit.Companion.setTrimmer(remainingTimeInMilliSeconds);
                                    CheckConfig.Companion.startTimerForNextCall(this, remainingTimeInMilliSeconds, txt_automation_timer);
                                    return null;
                                },
                                () -> {
                                    // When the countdown ends, the first contact's phone_primary
                                    // is dialed, quick edit opens for the first row, and that row
                                    // and contact are removed so the next round calls the next
                                    // record.
                                    HashMap<String, Object> eachRecord = callingContacts.get(0);
                                    String id = eachRecord.get("phone_primary").toString();
                                    String name = eachRecord.get("name").toString();

                                    CheckConfig.Companion.setTextForCallingTo(this, name, txt_automation_timer);

                                    IntentActions.Companion.dialContactPhone(this, id, "", "");

                                    QuickEdit.Companion.inLineEditLayout(this, moduleName, false, this.linkedHashMapsData.get(0), roomDataBase.cachedApiDAO());
                                    moduleListAdapter.getList().remove(0);
                                    moduleListAdapter.notifyDataSetChanged();
                                    callingContacts.remove(eachRecord);

                                    return null;
                                });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // With nobody left, the dialer shows completion, clears its flag, hides the
                    // timer and reloads the full list.
                    ToastMsgCustom.ShowSuccessMsg(this, getResources().getString(R.string.auto_dial_completed));

                    myPreference.saveBooleanData("is_auto_dialer_running", false);
                    CountDownTimerSingleton.INSTANCE.cancelCountDown(txt_automation_timer);
                    automationLayout.setVisibility(View.GONE);
                    closeTimer.setVisibility(View.GONE);
                    refreshItems(Constant.MAX_RESULT);
                }

            } else {
                askPermission.TakePermission(this, Constant.PERMISSION_CALL);
            }
        } else {
            changeAutoDialerIconStatus();
        }
    }

    /**
     * While the dialer runs, the play button is disabled and dimmed to alpha 130 of 255; otherwise
     * it is enabled at full opacity.
     */
    private void changeAutoDialerIconStatus() {
        if (waAutomationPlay != null && myPreference.getBooleanData("is_auto_dialer_running")) {
            waAutomationPlay.setEnabled(false);
            if (waAutomationPlay.getIcon() != null)
                waAutomationPlay.getIcon().setAlpha(130);
        } else {
            if (waAutomationPlay != null) {
                waAutomationPlay.setEnabled(true);
                if (waAutomationPlay.getIcon() != null)
                    waAutomationPlay.getIcon().setAlpha(255);
            }
        }
    }
}
