/*
 * Shows one module's records as a paged server list and adds filters, sorting, basic and advanced
 * search, multi-select mass actions, a Whatsapp sending loop and a Lead auto-dialer. UI handlers
 * set shared query fields such as search, Favorites, ss_name, Sort_by, Order_by,
 * Selected_save_search_id, advanceSearchBase64 and offset, then call setFilter, which passes them
 * to getDynamicList. That method builds select_fields and a where clause, requests a page through
 * GetEntryList, appends the parsed rows to linkedHashMapsData, records the page meta and rebuilds
 * the ListAdapter. Preferences keyed by module name keep filter, sort and view type between
 * visits, and onResume drives each automation step.
 */
package com.valneza.telecaller.list;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.LinkMovementMethod;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.valneza.telecaller.APIServices.GetEntryList;
import com.valneza.telecaller.APIServices.MassActionAPI;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.DynamicCreateActivity;
import com.valneza.telecaller.activity.dynamicList.DragRVTouchHelper;
import com.valneza.telecaller.activity.dynamicList.DraggableAdapter;
import com.valneza.telecaller.activity.dynamicList.FieldsList;
import com.valneza.telecaller.adapter.ListAdapter;
import com.valneza.telecaller.custom.AskPermission;
import com.valneza.telecaller.inLineEdit.QuickEdit;
import com.valneza.telecaller.kotlinRoom.ImportContact;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.userList.RoomDataBase;
import com.valneza.telecaller.sqlitedb.userList.UserEntity;
import com.valneza.telecaller.util.Utils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.ViewModelProvider;
import com.valneza.telecaller.Actions.EmailComposeActivity;
import com.valneza.telecaller.activity.create.CampaignCreateActivity;
import com.valneza.telecaller.advanceSearch.AdvanceSearchActivity;
import com.valneza.telecaller.autoDialer.autoDialerUtils.BottomSheetBuilder;
import com.valneza.telecaller.autoDialer.autoDialerUtils.SmartNotificationManager;
import com.valneza.telecaller.autoDialer.autoDialerUtils.SyncRequest;
import com.valneza.telecaller.autoDialer.data.model.CachedApiRequest;
import com.valneza.telecaller.calllogs.CallSMSSettingActivity;
import com.valneza.telecaller.calllogs.MovableFloatingActionButton;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.dialer.DialActivity;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.quotation.QuotationMainActivity;
import com.valneza.telecaller.services.FloatingWindow;
import com.valneza.telecaller.singleton.TaskExecutor;
import com.valneza.telecaller.sqlitedb.userList.UserViewModel;
import com.valneza.telecaller.util.Utility;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.view.IconicsTextView;
import java.util.concurrent.atomic.AtomicInteger;
import android.util.Log;
import com.valneza.telecaller.APIServices.SaveSearchListAPI;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.singleton.Background;
import com.valneza.telecaller.singleton.TagModuleConcept;
import com.valneza.telecaller.sqlitedb.DBEmailList;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import androidx.core.content.ContextCompat;
import com.valneza.telecaller.singleton.Cache;
import com.daimajia.swipe.util.Attributes;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.services.ServiceManager;
import com.google.android.material.snackbar.Snackbar;
import java.text.DateFormat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.valneza.telecaller.activity.details.CallDetailActivity;
import com.valneza.telecaller.activity.details.CampaignDetailActivity;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.activity.details.DynamicDetailsActivity;
import com.valneza.telecaller.activity.details.EmailDetailActivity;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import com.valneza.telecaller.kotlinRoom.AppTourSingleton;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.valneza.telecaller.services.Accessibility;
import java.util.concurrent.TimeUnit;
import com.valneza.telecaller.autoDialer.autoDialerUtils.AutoDialerManager;
import com.valneza.telecaller.autoDialer.autoDialerUtils.CountDownTimerSingleton;
import com.valneza.telecaller.massAction.MassActionUpdate;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * A simple {@link Fragment} subclass.
 * Static state survives the fragment being recreated, so a running pause countdown and the batch
 * counter can be picked up again in onResume.
 */
@SuppressWarnings("deprecation")
public class ModuleListFragment extends Fragment implements
        DragRVTouchHelper.DragRVTouchHelperListener, QuickEdit.Companion.QuickEditCallbackListener {

    /**
     * This list is static, so it is shared by every instance of this fragment.
     * Snapshot of the adapter rows taken when automation starts.
     */
    public static ArrayList<LinkedHashMap> list;
    /**
     * Toolbar item that showHideMenuRefreshProgressBar toggles around every page request; it is
     * assigned when the menu is created, so it is null until then.
     */
    public static MenuItem refreshProgress;
    /**
     * Milliseconds left on the batch-pause countdown, rewritten on every tick and reset to 0 by
     * onFinish and stopTimer; onResume passes it to startTimer to continue an interrupted pause.
     */
    private static long automationRemaining;
    /**
     * The single pause countdown; startTimer cancels any earlier instance before creating a new
     * one, and stopTimer cancels it.
     */
    private static CountDownTimer countDownTimer;
    /**
     * True from the first tick of the pause countdown until it finishes or stopTimer runs;
     * onResume uses it to choose between resuming the countdown and sending the next message.
     */
    private static boolean countDownTimerRunning;
    /**
     * Settings handed to every ListAdapter built here; getDynamicList fills "header", "subHeader",
     * "module_name" and "getAll", and in card view "SORT_BY" is also set to the active sort field.
     */
    private final HashMap<String, String> headerSubHeaderField = new HashMap<>();
    /**
     * Position inside the current Whatsapp batch, starting at 1. With a batch size of 3,
     * automationWithBatches moves it 1 to 2 and 2 to 3 while sending, then on the next resume
     * finds 3 not below 3, resets it to 1 and starts the pause, so the pause follows every third
     * message.
     */
    static int pauseCounter = 1;
    /**
     * Order_by and Sort_by are the order and field sent with each request, defaulting to DESC by
     * updated_at; ASC_DESC mirrors the stored "SORT" preference, filter_by holds the sort field or
     * Whatsapp date choice, and sort_by holds the stored display label.
     */
    private String moduleName, Order_by = "DESC", Sort_by = "updated_at", search = "", ASC_DESC, filter_by, sort_by;
    private ListView listview_modules;
    /**
     * Selected row positions passed into the adapter; before each rebuild it is replaced by the
     * adapter's own array so a selection survives a page load.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private MenuItem view, waAll, waPending, waSent, waAutomationPlay;
    /**
     * Paging state from the response meta: offset is the page requested next and is overwritten
     * with current_page, from_meta_data and nextOffset are the meta "from" and "to" row numbers,
     * and resultCount is "total".
     */
    private int offset, nextOffset = 0, resultCount = 0, from_meta_data = 0;
    private LinearLayout lvMain, linear_filter;
    private RelativeLayout rl_asc, rl_desc;
    private FrameLayout fl_empty;
    private LinearLayout automationLayout;
    private TextView tv_sort_by, tv_filter, tv_empty, tvCount, txt_automation_timer;
    private MySharedPreference myPreference;
    private RoomDataBase roomDataBase;

    private ImportContact importContact;
    /**
     * Status icons inside the automation bottom sheet; PermissionIcons swaps them between a check
     * and a remove image and skips them while they are null.
     */
    private ImageView accessibility_permission_icon, drawoverapp_permission_icon;
    private MassActionAPI massActionAPI;
    /**
     * Maps sort labels shown in the sort popup to field names sent to the server;
     * getSortSearchParameter fills it from field definitions, and the Whatsapp popup replaces it
     * with fixed date choices.
     */
    private HashMap<String, String> hashMapSort = new HashMap<>();
    /**
     * Non-null only while multi-select is active; onDestroyActionMode sets it back to null, so
     * most handlers finish it before changing the query.
     */
    private ActionMode actionMode;
    /**
     * Set true by setFilter before a request and false after a response is handled; the scroll
     * listener requests no further page while it is true.
     */
    private boolean loadingMore = false;
    /**
     * Encoded advanced-search condition received from AdvanceSearchActivity; an empty string means
     * no advanced search is applied.
     */
    private String advanceSearchBase64 = "";
    /**
     * The module's list layout rows; setFilter calls isEmpty on it, so
     * getHeaderSubHeaderParameters must fill it before the first load.
     */
    private ArrayList<HashMap<String, Object>> dataList;
    private ViewSwitcher vs_sort_order;
    private SwipeRefreshLayout swipe_refresh_layout;
    private DraggableAdapter draggableAdapter;
    private RelativeLayout advance_search_hint;
    /**
     * Set by the custom OK button just before it calls the date listener by hand; the listener
     * acts only while it is true and clears it afterwards, so a date-set event arriving without
     * the flag changes nothing.
     */
    private boolean isOkayClicked;
    private int mYear, mMonth, mDay, executionNumberValue, pauseNumberValue, pauseMinutes;
    /**
     * LinkedlistMeta collects the meta object of the latest page; NewCRMData is the map for the
     * row currently being parsed.
     */
    private LinkedHashMap<String, String> LinkedlistMeta, NewCRMData;
    /**
     * Parsed_Start_Date is the picked Whatsapp date as yyyy-MM-dd; header and subHeader are the
     * field names taken from the first and second entries of the list layout.
     */
    private String Parsed_Start_Date, userId, main_filter, header, subHeader;
    /**
     * Meta maps of loaded pages; getDynamicList replaces it before each request and adds one map
     * on success, so the scroll listener and refreshAutomationItems read current_page from it.
     */
    private ArrayList<LinkedHashMap> ArrayLinkedlistLinks;
    /**
     * Batch toggle from the automation bottom sheet; it stays null until that sheet is opened in
     * this instance, which is why onResume checks it before continuing automation.
     */
    private CheckBox batches_checkbox;
    private AskPermission askPermission;
    /*
    Filter List

    All Records
    My Records
    My Favorites
    ---------------
    All save searches
     */
    private boolean Favorites = false; // favorites only
    /**
     * Fields shown in the ordering dialog; onMove swaps its entries as the user drags and the
     * DraggableAdapter is built on this same list.
     */
    private ArrayList<FieldsList> FieldsList = new ArrayList<>();
    /**
     * Saved searches from the API, one map of string values per search; popup positions after the
     * three fixed filters index into it.
     */
    private ArrayList<HashMap<String, String>> SaveSearchList = new ArrayList<>();
    private CoordinatorLayout main_relative;
    private RelativeLayout relMain;
    /**
     * select_fields are the columns requested from the server and are appended to by many methods;
     * module_search_fields are the fields searched by basic search.
     */
    private ArrayList<String> select_fields, sortArrayList, module_search_fields;
    /**
     * User id sent to limit results to the user's own records; empty for All Records, My Favorites
     * and saved searches.
     */
    private String record_UID = "";
    /**
     * counter counts Whatsapp messages sent in this run; autoDialerInterval is the wait in seconds
     * before each later call and autoDialerStartInterval the wait before the first call, both
     * chosen in the auto-dialer sheet.
     */
    private int counter = 0, autoDialerInterval = 0, autoDialerStartInterval = 0;
    /**
     * Both are non-empty while a saved search is applied; getDynamicList treats that pair as a
     * saved search and forces its sort to updated_at DESC.
     */
    private String Selected_save_search_id = "", ss_name = "";
    /**
     * Set in onCreate when the stored filter has the "name/id" form and no advanced search is
     * stored, so the list load waits until the saved-search list arrives.
     */
    private boolean isSavedSearchFound = false;
    /**
     * Rebuilt after every page that returns rows; click, selection and automation code all read
     * rows through it.
     */
    private ListAdapter moduleListAdapter;
    private DBDynamicForm dbDynamicForm;
    private GetEntryList getEntryList;

    /**
     * User entities observed from UserViewModel and passed to each ListAdapter; the observer
     * overwrites it whenever the data changes.
     */
    private List<UserEntity> listLiveData;
    /**
     * Rows accumulated across pages; each response appends its rows and the adapter is rebuilt on
     * the whole list.
     */
    private ArrayList<LinkedHashMap> linkedHashMapsData;
    /**
     * Per-row relationship links, replaced before each request and filled while parsing the
     * response.
     */
    private ArrayList<ArrayList<LinkedHashMap>> linkedHashMapRelationship;
    /**
     * Banner shown while any cached API request is waiting to be synced; checkCachedRequest
     * toggles it.
     */
    private LinearLayout syncWarning;

    /**
     * Static status choice for the Whatsapp list, set by the Pending, Sent and All menu items;
     * getDynamicList maps it into the where clause and setToolbarSubTitle shows it.
     */
    private static String WHATSAPP_STATUS = "Pending";

    /**
     * Set when the list layout or field definitions contain multi-phone, multi-email or
     * multi-address fields; they add columns to the request and are passed to the adapter.
     */
    private boolean multiField_phone = false, multiField_email = false, multiField_address = false;

    /**
     * Tags chosen in the mass tag dialog; the tag picker callback replaces the whole list.
     */
    private ArrayList<HashMap<String, String>> tagNameList = new ArrayList<>();


    /**
     * Basic-search listener attached by BasicSearch; both callbacks return false so the SearchView
     * keeps its default handling.
     */
    final SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            search = query.trim();
            // Blank or whitespace-only submissions are ignored and the current list stays as it
            // is.
            if (!search.isEmpty()) {
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }

                // A new search starts again from the first page.
                offset = 0;

                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // reload the unfiltered list once the search text is cleared
            if (newText.equals("") && !search.isEmpty()) {
                // The check on the previous search means clearing an already empty box sends no
                // request.
                search = "";
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }

                offset = 0;

                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
            }
            return false;
        }

    };
    /**
     * Shared callback for every contextual action mode started by row clicks, icon clicks and long
     * presses.
     */
    private ActionModeCallback actionModeCallback;

    /**
     * Reads the module name and the module-keyed preferences for filter and sort, starts the
     * saved-search request and prepares sort keys before any view exists; onCreateView depends on
     * these fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.myPreference = MySharedPreference.getInstance(getActivity());
        if (getActivity() != null) {
            // The stored theme is applied to the host activity before the fragment inflates any
            // view.
            getActivity().setTheme(myPreference.getDataInt("Theme"));
        }
        // Registering here makes every QuickEdit action reach onCallback, which reloads the first
        // page.
        QuickEdit.Companion.setCallbackListener(this);
        this.importContact = new ImportContact().getInstance(getActivity());
        this.dbDynamicForm = DBDynamicForm.getInstance(getActivity());
        this.getEntryList = new GetEntryList().getInstance(getActivity());
        massActionAPI = new MassActionAPI().getInstance(getActivity());

        this.userId = myPreference.getData("LOGIN_USER_ID");
        this.askPermission = AskPermission.getInstance();
        this.select_fields = new ArrayList<String>();
        this.sortArrayList = new ArrayList<String>();
        this.module_search_fields = new ArrayList<String>();
        this.hashMapSort = new HashMap<>();
        this.SaveSearchList = new ArrayList<HashMap<String, String>>();
        this.linkedHashMapsData = new ArrayList<>();
        this.linkedHashMapRelationship = new ArrayList<>();
        this.actionModeCallback = new ActionModeCallback();

        if (getArguments() != null) {
            // Later code calls moduleName.equals directly, so the fragment needs the "module_name"
            // argument.
            this.moduleName = getArguments().getString("module_name");
        }
        // Holds "All Records", "My Records", "My Favorites", "Advance Search" or a saved search
        // stored as "name/id"; CheckSavedFiltersAndApply turns it into query state.
        this.main_filter = myPreference.getData("MAIN_FILTER" + this.moduleName);

        // The Email module loads no saved searches, so its filter popup shows only the three fixed
        // entries.
        if (!this.moduleName.equals("Email")) {

            // A stored advanced search takes priority; the saved-search flag is raised only when
            // none is stored and the filter contains a slash.
            if (myPreference.getData("Advance Search Encode" + this.moduleName) == null || (myPreference.getData("Advance Search Encode" + this.moduleName).isEmpty())) {
                if (this.main_filter != null && this.main_filter.contains("/")) {
                    this.isSavedSearchFound = true;
                }
            }


            // When the KEY_IS_ELICA_CRM flag is set, the Ticket module skips loading saved
            // searches; every other case loads them.
            if (myPreference.getBooleanData(Constant.KEY_IS_ELICA_CRM)) {
                if (!this.moduleName.equals("Ticket"))
                    getSavedSearchList();
            } else
                getSavedSearchList();
        }

        this.ASC_DESC = myPreference.getData("SORT" + this.moduleName);
        this.filter_by = myPreference.getData("FILTER" + this.moduleName);
        this.sort_by = myPreference.getData("SORT_BY" + this.moduleName);
        // An empty stored order becomes DESC and is written back so later reads agree.
        if (this.ASC_DESC.isEmpty()) {
            this.ASC_DESC = "DESC";
            myPreference.saveData("SORT" + this.moduleName, "DESC");
        }

        // These two labels are rewritten to match the keys hashMapSort uses; only the stored value
        // changes, and the sort_by field keeps the old label for this session.
        if (this.sort_by.equals("Date Created")) {
            myPreference.saveData("SORT_BY" + this.moduleName, "Created At");
        } else if (this.sort_by.equals("Date Modified")) {
            myPreference.saveData("SORT_BY" + this.moduleName, "Updated At");
        }
        // Reset so the scroll threshold in the list's scroll listener starts without deleted-row
        // adjustment.
        myPreference.saveData("DELETE_COUNT", "0");

        // Whatsapp gets no date sort keys because its sort popup swaps hashMapSort for fixed date
        // choices.
        if (!this.moduleName.equals("Whatsapp")) {
            this.hashMapSort.put("Updated At", "updated_at");
            hashMapSort.put("Created At", "created_at");
        }
        this.roomDataBase = RoomDataBase.Companion.getInstance(requireActivity());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Shown from the create button for Lead and Contact; offers creating a record or importing
     * from the phone book.
     */
    private void createContact() {
        if (getActivity() != null) {
            PopupMenu popup = new PopupMenu(getActivity(), getActivity().findViewById(R.id.create_account));
            popup.inflate(R.menu.import_contact_lead_menu);

            MenuItem item1 = popup.getMenu().findItem(R.id.create_contact_lead);
            MenuItem item2 = popup.getMenu().findItem(R.id.import_contact_lead);

            // Titles use the module's configured singular name from the local form database, so a
            // renamed module shows its own label.
            if (this.moduleName.equalsIgnoreCase("Lead")) {
                item1.setTitle("Create New " + dbDynamicForm.getModuleName("Lead", "module_name", "module_singular"));
                item2.setTitle("Import " + dbDynamicForm.getModuleName("Lead", "module_name", "module_singular"));
            } else if (this.moduleName.equalsIgnoreCase("Contact")) {
                item1.setTitle("Create New " + dbDynamicForm.getModuleName("Contact", "module_name", "module_singular"));
                item2.setTitle("Import " + dbDynamicForm.getModuleName("Contact", "module_name", "module_singular"));
            }
            item1.setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_plus).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")).sizeDp(18));
            item2.setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_reply).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")).sizeDp(18));

            Utils.setForceShowIcon(popup);

            item1.setOnMenuItemClickListener(item -> {
                redirectToCreatePage();
                return false;
            });

            item2.setOnMenuItemClickListener(item -> {
                // Once the user has agreed, importing opens directly; otherwise the agreement
                // dialog is shown first.
                if (myPreference.getBooleanData("CONTACTS_IS_AGREED")) {
                    intentToOpenPhoneBook();
                } else {
                    contactsPermissionDialog();
                }
                return false;
            });


            popup.show();
        }
    }

    // Asks the user to agree before contacts are imported
    public void contactsPermissionDialog() {
        if (getActivity() != null) {
            // The layout's own buttons are used rather than dialog buttons; the positive button is
            // enabled only while the agreement box is ticked.
            final View contacts_permission = View.inflate(getActivity(), R.layout.accessbility_permission, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.contact_permission_title);
            builder.setMessage(R.string.contacts_description);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setView(contacts_permission);
            builder.setCustomTitle(Utils.getAlertHeaderView(getActivity().getString(R.string.contact_permission_title), getActivity()));
            final AlertDialog dialog = builder.create();

            final CheckBox agreement_chk = (CheckBox) contacts_permission.findViewById(R.id.checkbox);
            final TextView agreement_text = (TextView) contacts_permission.findViewById(R.id.terms_and_condition);
            final Button positive_button = (Button) contacts_permission.findViewById(R.id.positive);
            final Button negative_button = (Button) contacts_permission.findViewById(R.id.negative);
            String agreement_content = getActivity().getResources().getString(R.string.privacy_agreement);
            agreement_text.setMovementMethod(LinkMovementMethod.getInstance());
            agreement_text.setText(FromHtml.getHtmlBoldUnderLine(agreement_content, false, false));

            agreement_chk.setOnCheckedChangeListener((compoundButton, b) -> {
                if (agreement_chk.isChecked()) {
                    positive_button.setEnabled(true);
                } else {
                    positive_button.setEnabled(false);
                }
            });

            positive_button.setOnClickListener(view -> {
                // The button can only be pressed while the box is ticked, so this stores true and
                // then opens the import.
                myPreference.saveBooleanData("CONTACTS_IS_AGREED", agreement_chk.isChecked());
                intentToOpenPhoneBook();
                dialog.dismiss();
            });

            negative_button.setOnClickListener(view -> {
                dialog.dismiss();
            });

            dialog.show();
        }

    }

    /**
     * Starts the contact import for this module when the contact permission is granted; otherwise
     * it only requests the permission, so the user has to choose import again afterwards.
     */
    public void intentToOpenPhoneBook() {
        if (getActivity() != null) {
            if (askPermission.CheckPermission(getActivity(), Constant.PERMISSION_CONTACT)) {
                Intent intent = new Intent(getActivity(), ImportContact.class);
                intent.putExtra("TYPE", moduleName);
                intent.putExtra("CREATE_TYPE", "IMPORT_RECORD");
                intent.putExtra("FROM_CONTACT_LEAD", true);
                importContact.callImportContact(intent, getActivity());
            } else {
                askPermission.TakePermission(getActivity(), Constant.PERMISSION_CONTACT);
            }
        }
    }


    /**
     * Turns the given toolbar item into an expanded SearchView wired to the shared listener; its
     * close button swaps back to the search menu item, clears the query and hides the keyboard.
     */
    public void BasicSearch(final MenuItem menuItem, final MenuItem advanceSearch) {
        if (getActivity() != null) {
            SearchView searchView = (SearchView) menuItem.getActionView();
            searchView.setIconified(false);
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

            searchView.setQueryHint("Search");
            // Maximum width lets the expanded field use the full toolbar width.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            if (null != searchManager) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                searchView.setOnQueryTextListener(listener);
            }

            // The close button is read through reflection on a private SearchView field; if the
            // field is missing, the exception is printed and the default close behaviour stays.
            try {   //close searchView
                final Field searchViewField = SearchView.class.getDeclaredField("mCloseButton");
                searchViewField.setAccessible(true);
                final ImageView closeBtn = (ImageView) searchViewField.get(searchView);
                closeBtn.setOnClickListener(view -> {
                    advanceSearch.setVisible(true);
                    menuItem.setVisible(false);
                    searchView.setQuery("", false);
                    searchView.setIconified(true);
                    menuItem.collapseActionView();
                    Utils.hideKeyboard(getActivity());
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The plate and text views are looked up by framework identifier name; if either is
            // absent, the colour and font changes are skipped.
            int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
            View searchPlate = searchView.findViewById(searchPlateId);

            if (searchPlate != null) {
                int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                TextView searchText = searchPlate.findViewById(searchTextId);
                if (searchText != null) {
                    searchText.setTextColor(Color.WHITE);
                    searchText.setHintTextColor(Color.WHITE);
                    Utils.generalizeFont(searchText, getContext());
                }
                // Attaches the same close handler again; setOnClickListener replaces the earlier
                // listener, so the handler still runs once per tap.
                try {   //close searchView
                    final Field searchViewField = SearchView.class.getDeclaredField("mCloseButton");
                    searchViewField.setAccessible(true);
                    final ImageView closeBtn = (ImageView) searchViewField.get(searchView);
                    closeBtn.setOnClickListener(view -> {
                        advanceSearch.setVisible(true);
                        menuItem.setVisible(false);
                        searchView.setQuery("", false);
                        searchView.setIconified(true);
                        menuItem.collapseActionView();
                        Utils.hideKeyboard(getActivity());
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the generic create screen for this module in record-creation mode.
     */
    private void redirectToCreatePage() {
        Intent intent = new Intent(getActivity(), DynamicCreateActivity.class);
        intent.putExtra("module_name", moduleName);
        intent.putExtra("CREATE_TYPE", "CREATE_RECORD");
        startActivity(intent);
    }

    /**
     * Inflates the list, binds views, registers the toolbar menu, builds the first empty adapter
     * and applies the stored sort and filter, which triggers the first page request; listeners for
     * refresh, paging, selection and search are also attached here.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_module_list, container, false);
        // FLAG_SECURE blocks screenshots and recent-apps previews of the whole activity while the
        // app's secure-screen preference is on.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED") &&
                getActivity() != null)
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        relMain = (RelativeLayout) view.findViewById(R.id.relMain);
        TextView ADInfo = (TextView) view.findViewById(R.id.ADinfo);
        IconicsTextView txt_close = (IconicsTextView) view.findViewById(R.id.txt_close);
        advance_search_hint = (RelativeLayout) view.findViewById(R.id.advance_search_hint);
        vs_sort_order = (ViewSwitcher) view.findViewById(R.id.vs_sort_order);
        rl_desc = (RelativeLayout) view.findViewById(R.id.rl_desc);
        rl_asc = (RelativeLayout) view.findViewById(R.id.rl_asc);
        fl_empty = (FrameLayout) view.findViewById(R.id.fl_empty);

        swipe_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        tv_filter = (TextView) view.findViewById(R.id.tv_filter);
        tv_sort_by = (TextView) view.findViewById(R.id.tv_sort_by);
        linear_filter = (LinearLayout) view.findViewById(R.id.linear_filter);
        tvCount = (TextView) view.findViewById(R.id.tv_count);
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);
        listview_modules = (ListView) view.findViewById(R.id.listview_modules);
        ImageView SetListView = (ImageView) view.findViewById(R.id.SetListView);
        txt_automation_timer = (TextView) view.findViewById(R.id.txt_automation_timer);
        TextView syncButton = view.findViewById(R.id.syncButton);
        syncButton.setPaintFlags(syncButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        ImageView closeIcon = view.findViewById(R.id.close_timer);
        syncWarning = view.findViewById(R.id.syncWarning);
        automationLayout = view.findViewById(R.id.automationLayout);
        LinearLayout lvTop = view.findViewById(R.id.lvTop);
        // The top bar uses the theme colour lightened by a factor of 0.8.
        lvTop.setBackgroundColor(Utility.lighterPrimaryColor(getActivity(), 0.8F));

        // Closing the timer banner stops the auto-dialer countdown.
        closeIcon.setOnClickListener(view1 -> stopAutoDialer());
        // Reads cached API requests on a coroutine, replays each through SyncRequest and deletes
        // each one that returns a result. After 30 seconds a notification reports successes
        // against the starting count, for example 3 of 5; syncs that finish later are not counted.
        syncButton.setOnClickListener(view12 -> {
            TaskExecutor.INSTANCE.executeInCoroutineScope(
                    continuation -> roomDataBase.cachedApiDAO().getRequest()
                    ,
                    object1 -> {
                        if (object1 instanceof ArrayList) {
                            ArrayList<CachedApiRequest> requests =
                                    (ArrayList<CachedApiRequest>) object1;
                            int beforeSyncCount = requests.size();
                            AtomicInteger recordCount = new AtomicInteger();
                            for (CachedApiRequest apiRequest : requests) {
                                SyncRequest.INSTANCE.sync(requireActivity(), apiRequest, objectSync -> {
                                    if (objectSync != null) {
                                        roomDataBase.cachedApiDAO().deleteRequest(objectSync);
                                        recordCount.getAndIncrement();
                                    }
                                    // Re-checked after every single sync so the banner hides as
                                    // soon as the cache is empty.
                                    checkCachedRequest();
                                    return null;
                                });
                            }
                            new Handler().postDelayed(() -> {
                                SmartNotificationManager.INSTANCE.notify(getActivity(),
                                        "Record Synced", recordCount +
                                                " record's synced from total " + beforeSyncCount);
                            }, 30 * 1000);

                        }
                        return null;
                    }
            );

        });
        // Sets the banner state once when the view is created.
        checkCachedRequest();
        // Tied to the view lifecycle owner, so the provider is removed when this fragment's view
        // is destroyed.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // The menu is cleared before inflating so items from other providers do not appear
                // twice.
                menu.clear();
                menuInflater.inflate(R.menu.accounts, menu);
                if (getActivity() != null) {
                    ModuleListFragment.this.view = menu.findItem(R.id.view);
                    refreshProgress = menu.findItem(R.id.refresh_record_progress);
                    if (getActivity() != null) {
                        CheckConfig.Companion.makeYoutubeIconVisible(getActivity(),
                                "index", moduleName, menu);

                        menu.findItem(R.id.create_account).setIcon(new IconicsDrawable(getActivity()).
                                icon(CommunityMaterial.Icon.cmd_plus).
                                colorRes(R.color.white).sizeDp(20));

                        // Don't show icon if module name is Checklist or Whatsapp
                        if (!moduleName.equals("CheckList") &&
                                !moduleName.equals("Whatsapp")) {
                            menu.findItem(R.id.create_account).setVisible(true);
                            if (myPreference.getBooleanData(Constant.KEY_IS_ELICA_CRM)) {  // If Elica CRM we have to restrict user permissions
                                if (!myPreference.getData("IS_USER_ADMIN").equals("1")) { //non-admin
                                    menu.findItem(R.id.create_account).setVisible(false);
                                }
                            }
                        }
                    }

                    // In tele-CRM mode the Call module offers call settings instead of record
                    // creation.
                    if (myPreference.getBooleanData("tele_crm")) {
                        if (moduleName.equals("Call")) {
                            menu.findItem(R.id.create_account).setVisible(false);
                            menu.findItem(R.id.callSettings).setVisible(true);
                        }

                    }
                    // Call and Message lists keep a single layout, so they get no view-type
                    // toggle.
                    if (!moduleName.equals("Call") && !moduleName.equals("Message"))
                        ModuleListFragment.this.view.setVisible(true);
                    // The toggle's icon shows the current view type; any stored value other than
                    // "list" is treated as card and card is written back.
                    if (!myPreference.getData("VIEW_TYPE").isEmpty() && myPreference.getData("VIEW_TYPE") != null) {
                        if (myPreference.getData("VIEW_TYPE").equals("list")) {
                            ModuleListFragment.this.view.setIcon(new IconicsDrawable(getActivity(), FontAwesome.Icon.faw_list_ul).actionBar().colorRes(R.color.white).sizeDp(20)).setTitle("list");
                        } else {
                            ModuleListFragment.this.view.setIcon(new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_view_day).actionBar().colorRes(R.color.white).sizeDp(20)).setTitle("card");
                            myPreference.saveData("VIEW_TYPE", "card");
                        }
                    } else {
                        ModuleListFragment.this.view.setIcon(new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_view_day).actionBar().colorRes(R.color.white).sizeDp(20)).setTitle("card");
                        myPreference.saveData("VIEW_TYPE", "card");
                    }

                    if (getActivity() != null) {
                        menu.findItem(R.id.action_search).setIcon(new IconicsDrawable(getActivity()).
                                icon(FontAwesome.Icon.faw_search).colorRes(R.color.white).sizeDp(20));
                    }
                    // The play item is shown for Whatsapp and Lead; Lead opens the auto-dialer
                    // settings and Whatsapp opens the message automation sheet.
                    waAutomationPlay = menu.findItem(R.id.wa_Automation);
                    if (moduleName.equals("Whatsapp") || moduleName.equals("Lead")) {
                        waAutomationPlay.setIcon(new IconicsDrawable(getActivity()).
                                icon(FontAwesome.Icon.faw_play_circle).colorRes(R.color.white).sizeDp(18));
                        waAutomationPlay.setVisible(true);
                        if (moduleName.equals("Whatsapp")) {
                            waPending = menu.findItem(R.id.wa_pending).setVisible(true);
                            waSent = menu.findItem(R.id.wa_sent).setVisible(true);
                            waAll = menu.findItem(R.id.wa_all).setVisible(true);
                            // The status items hide when the stored sort is Over Due.
                            CheckSortISDueDateOrNotOnWhatsappList(sort_by);
                        }
                    }

                    // Each status item resets paging, stores the status, updates the subtitle and
                    // reloads with no advanced search.
                    menu.findItem(R.id.wa_pending).setOnMenuItemClickListener(menuItem -> {
                        if (moduleListAdapter != null)
                            moduleListAdapter.clear();
                        offset = 0;
                        WHATSAPP_STATUS = "Pending";
                        setToolbarSubTitle();
                        setFilter(Order_by, search, Favorites, ss_name, Sort_by,
                                Selected_save_search_id, "", Constant.MAX_RESULT);
                        return false;
                    });
                    menu.findItem(R.id.wa_sent).setOnMenuItemClickListener(menuItem -> {
                        if (moduleListAdapter != null)
                            moduleListAdapter.clear();
                        offset = 0;
                        WHATSAPP_STATUS = "Sent";
                        setToolbarSubTitle();
                        setFilter(Order_by, search, Favorites, ss_name, Sort_by,
                                Selected_save_search_id, "", Constant.MAX_RESULT);
                        return false;
                    });
                    menu.findItem(R.id.wa_all).setOnMenuItemClickListener(menuItem -> {
                        if (moduleListAdapter != null)
                            moduleListAdapter.clear();
                        offset = 0;
                        WHATSAPP_STATUS = "All";
                        setToolbarSubTitle();
                        setFilter(Order_by, search, Favorites, ss_name, Sort_by,
                                Selected_save_search_id, "", Constant.MAX_RESULT);
                        return false;
                    });
                    waAutomationPlay.setOnMenuItemClickListener(menuItem -> {
                        if (moduleName.equals("Lead")) {
                            new BottomSheetBuilder(requireActivity())
                                    .setTitle(" \uD83D\uDEE0\uFE0F Auto Dialer configurations")
                                    .setOnStartClickListener((maxCount, waitTime, startCount) -> {
                                        // Both flags must be true for startAutoDialer to dial. The
                                        // first page is reloaded with the chosen record count, and
                                        // its response calls startAutoDialer with the chosen start
                                        // delay.
                                        myPreference.saveBooleanData("is_auto_dialer_running", true);
                                        myPreference.saveBooleanData("is_call_ended", true);
                                        autoDialerInterval = waitTime;
                                        autoDialerStartInterval = startCount;
                                        refreshItemsOfFirstPage(maxCount);
                                        return null;
                                    })
                                    .setOnCancelClickListener(() -> {
                                        return null;
                                    })
                                    .show();

                        } else if (IntentActions.Companion.checkWhatsAppPreference(getActivity())) {
                            showBottomSheetDialog();
                        }
                        return false;
                    });
                    // Used for search
                    MenuItem menuItem_search = menu.findItem(R.id.action_search);
                    MenuItem applyBasicSearchItem = menu.findItem(R.id.apply_basic_search);
                    // The KEY_IS_ELICA_CRM Ticket case opens basic search directly; other modules
                    // get a popup choosing basic or advanced search.
                    menuItem_search.setOnMenuItemClickListener(menuItem -> {
                        if (myPreference.getBooleanData(Constant.KEY_IS_ELICA_CRM) && moduleName.equals("Ticket")) {
                            // Elica CRM tickets open the basic search directly
                            applyBasicSearchItem.setVisible(true);
                            menuItem_search.setVisible(false);
                            BasicSearch(applyBasicSearchItem, menuItem_search);
                        } else {
                            PopupMenu searchPopup = new PopupMenu(getActivity(), getActivity().findViewById(R.id.action_search));
                            searchPopup.inflate(R.menu.searching_menu);

                            MenuItem basicSearch = searchPopup.getMenu().findItem(R.id.basic_search);
                            MenuItem advanceSearch = searchPopup.getMenu().findItem(R.id.advance_search);
                            Utils.setForceShowIcon(searchPopup);

                            basicSearch.setOnMenuItemClickListener(item -> {
                                applyBasicSearchItem.setVisible(true);
                                menuItem_search.setVisible(false);
                                BasicSearch(applyBasicSearchItem, menuItem_search);
                                return false;
                            });
                            // Advanced search runs in its own activity; the result returns through
                            // the GetModuleListADSearchJSONEncode callback registered further
                            // down.
                            advanceSearch.setOnMenuItemClickListener(item -> {
                                applyBasicSearchItem.setVisible(false);
                                Intent intent = new Intent(getActivity(), AdvanceSearchActivity.class);
                                intent.putExtra("module_name", moduleName);
                                intent.putExtra("context", String.valueOf(getActivity()));
                                startActivity(intent);
                                return false;
                            });
                            searchPopup.show();
                        }
                        return false;
                    });

                    // Routes the create action by module: Lead and Contact offer create or import,
                    // Email, Quotation, Campaign and Tag have their own screens, and every other
                    // module uses the generic create page.
                    menu.findItem(R.id.create_account).setOnMenuItemClickListener(menuItem -> {
                        if (getActivity() != null) {
                            if (moduleName.equalsIgnoreCase("Contact") || moduleName.equalsIgnoreCase("Lead")) {
                                createContact();
                            } else if ("Email".equals(moduleName)) {
                                // The ISEMPTY preference chooses between the in-app compose screen
                                // and IntentActions' mail helper with blank fields.
                                if (myPreference.getBooleanData("ISEMPTY")) {
                                    Intent intent = new Intent(getActivity(), EmailComposeActivity.class);
                                    intent.putExtra("Type", "CREATE_RECORD");
                                    startActivity(intent);
                                } else {
                                    IntentActions.Companion.sendMailUsingGmailAPP(getActivity(), "", "", "", "" ,"");
                                }
                            }  else if ("Quotation".equals(moduleName)) {
                                Intent intent = new Intent(getActivity(), QuotationMainActivity.class);
                                intent.putExtra("CREATE_TYPE", "CREATE_RECORD");
                                intent.putExtra("module_name", "Quotation");
                                startActivity(intent);
                            } else if ("Campaign".equals(moduleName)) {
                                Intent intent = new Intent(getActivity(), CampaignCreateActivity.class);
                                intent.putExtra("CREATE_TYPE", "CREATE_RECORD");
                                intent.putExtra("module_name", "Campaign");
                                startActivity(intent);
                            } else if ("Tag".equals(moduleName)) {
                                createTags();
                            } else {
                                redirectToCreatePage();
                            }
                        }
                        return false;
                    });

                    menu.findItem(R.id.callSettings).setOnMenuItemClickListener(menuItem -> {
                        if (getActivity() != null) {
                            Intent callSmsSetting = new Intent(getActivity(), CallSMSSettingActivity.class);
                            startActivity(callSmsSetting);
                        }
                        return false;
                    });

                    // Flips between card and list, stores the choice, rebuilds the requested
                    // columns for the new layout and reloads the first page.
                    menu.findItem(R.id.view).setOnMenuItemClickListener(menuItem -> {
                        if (getActivity() != null) {
                            if (actionMode != null)
                                actionMode.finish();

                            fl_empty.setVisibility(View.GONE);
                            // Changing list view type
                            if (myPreference.getData("VIEW_TYPE").equals("card")) {
                                // show list icon
                                ModuleListFragment.this.view.setIcon(new IconicsDrawable(getActivity(), FontAwesome.Icon.faw_list_ul).actionBar().colorRes(R.color.white).sizeDp(20)).setTitle("list");
                                myPreference.saveData("VIEW_TYPE", "list");
                                listview_modules.setDividerHeight(6);
                            } else {
                                // show card icon
                                ModuleListFragment.this.view.setIcon(new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_view_day).actionBar().colorRes(R.color.white).sizeDp(20)).setTitle("card");
                                myPreference.saveData("VIEW_TYPE", "card");
                                listview_modules.setDividerHeight(0);
                            }

                            if (moduleName.equals("Call") ||
                                    moduleName.equals("Message")) {
                                listview_modules.setDividerHeight(0);
                            }
                            // Cleared first because getHeaderSubHeaderParameters only appends to
                            // select_fields.
                            select_fields.clear();
                            getHeaderSubHeaderParameters();
                            refreshItemsOfFirstPage(Constant.MAX_RESULT);
                            // Setting the adapter again makes the list re-create its rows with the
                            // new layout.
                            if (moduleListAdapter != null)
                                listview_modules.setAdapter(moduleListAdapter); // added to update adapter
                        }
                        return false;
                    });

                    menu.findItem(R.id.youtube).setOnMenuItemClickListener(menuItem -> {
                        if (getActivity() != null) {
                            CheckConfig.Companion.openYoutubeActivity(getActivity(), "index", "");
                        }
                        return false;
                    });
                }
            }

            // Returning false leaves click handling to the listeners set on each item above.
            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return false;
            }
        }, getViewLifecycleOwner());

        // Must run before any setFilter call because setFilter reads dataList, which this fills.
        getHeaderSubHeaderParameters();
        // Fills hashMapSort and module_search_fields from the module's field definitions.
        getSortSearchParameter();

        // The observer stores the latest user list so adapters built later receive it.
        UserViewModel userViewModel = new ViewModelProvider(ModuleListFragment.this)
                .get(UserViewModel.class);
        userViewModel.getInstance(getActivity().getApplication());
        userViewModel.getAllUserArray().observe(getActivity(), userEntities -> {
            listLiveData = userEntities;
        });

        // Built with the still-empty row list; the position callback shows nextOffset minus the
        // reported position as the count.
        moduleListAdapter = new ListAdapter(getActivity(), moduleName, "",
                linkedHashMapsData,
                linkedHashMapRelationship, headerSubHeaderField
                , "DASHBOARD_LIST", "", "", "", "", "",
                multiField_address, multiField_email, multiField_phone, "",
                listLiveData, position -> {
            displayCount1(nextOffset - position, resultCount);
        }, selectedItems);
        if (listview_modules != null) {
            listview_modules.setAdapter(moduleListAdapter);
        }

        if (getActivity() != null) {
            Utils.SetTextToView(getActivity(), tv_sort_by, getActivity().getResources().getString(R.string.sort_by));
            Utils.SetTextToView(getActivity(), tv_filter, getActivity().getResources().getString(R.string.filter));
        }
        // Team hides the filter control and is pinned to All Records, which is also stored.
        if (moduleName.equals("Team")) {
            // Hide the filter and show all records
            tv_filter.setVisibility(View.GONE);
            myPreference.saveData("MAIN_FILTER" + moduleName, "All Records");
            main_filter = "All Records";
        }

        // Call, Message and Whatsapp get fixed date sort fields; other modules restore the stored
        // sort or fall back to updated_at DESC.
        switch (moduleName) {
            case "Message":
                filter_by = "message_date";
                ASC_DESC = "DESC";
                Order_by = "DESC";
                Sort_by = "message_date";
                break;
            case "Call":
                filter_by = "start_date";
                ASC_DESC = "DESC";
                Order_by = "DESC";
                Sort_by = "start_date";
                break;
            case "Whatsapp":
                filter_by = "sending_date";
                ASC_DESC = "DESC";
                Order_by = " DESC";
                Sort_by = sort_by;
                // A stored Whatsapp choice is restored; a stored custom date is shown converted
                // from yyyy-MM-dd to the CRM date format.
                if (!Sort_by.equals("")) {  // Set due data if isn't empty
                    CheckSortISDueDateOrNotOnWhatsappList(sort_by);
                    if (sort_by.contains("Select Date"))
                        tv_sort_by.setText(FromHtml.getHtmlBoldUnderLine("BY:" +
                                "Select Date(" + Utility.getDate(getActivity(),
                                myPreference.getData("WHATSAPP_CUSTOM_START"),
                                "yyyy-MM-dd", "CRM_DATE_FORMAT") + ")", false, false));
                    else
                        tv_sort_by.setText(FromHtml.getHtmlBoldUnderLine("BY:" + sort_by, false, false));
                } else {  // Set due date today
                    // Today is applied in memory only; SORT_BY is not written here.
                    CheckSortISDueDateOrNotOnWhatsappList("Today");
                    tv_sort_by.setText(FromHtml.getHtmlBoldUnderLine("BY: Today", false, false));
                    Sort_by = "Today";
                }
                // Aligns the switcher with the stored order: for DESC it moves away from rl_desc,
                // for ASC away from rl_asc.
                if (ASC_DESC != null && !ASC_DESC.isEmpty()) {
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
                break;
            default:
                // A stored label and field are both needed to restore a sort; the field is added
                // to select_fields so its value comes back with each row.
                if (!sort_by.isEmpty() && !filter_by.isEmpty()) {
                    Sort_by = filter_by;
                    Order_by = ASC_DESC;
                    select_fields.add(filter_by);
                    tv_sort_by.setText(FromHtml.getHtmlBoldUnderLine("BY: " + sort_by, false, false));
                } else {
                    filter_by = "updated_at";
                    ASC_DESC = "DESC";
                    Sort_by = "updated_at";
                    Order_by = "DESC";
                }
                if (ASC_DESC != null && !ASC_DESC.isEmpty()) {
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
                break;
        }

        //Added if already advance search condition applied for current module set advance search layout visibility visible
        if (myPreference.getData("Advance Search Encode" + moduleName) != null
                && !myPreference.getData("Advance Search Encode" + moduleName).isEmpty()) {
            // A stored advanced search wins over other filters; CheckSavedFiltersAndApply reads
            // the encoding back from preferences and loads.
            AdvanceSearchInfo(View.VISIBLE);
            main_filter = "Advance Search";
            CheckSavedFiltersAndApply("");
        } else {
            // With a saved search pending, the sort controls hide and the stored name shows; the
            // list loads once getSavedSearchList's response calls CheckSavedFiltersAndApply.
            if (isSavedSearchFound) {
                tv_sort_by.setVisibility(View.GONE);
                vs_sort_order.setVisibility(View.GONE);
                linear_filter.setVisibility(View.GONE);
                tv_filter.setText(FromHtml.getHtmlBoldUnderLine(CheckConfig.Companion.splitSaveSearchNameORId(getActivity(), "SavedSearchName ", moduleName), false, false));
            } else {
                CheckSavedFiltersAndApply("");
            }
        }
        // Pull-to-refresh reloads the first page with the configured page size.
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItemsOfFirstPage(Constant.MAX_RESULT);
            }
        });
        // Loads the next page when the last row becomes visible and no request is running.
        listview_modules.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                if (lastVisibleItem == totalItemCount) {
                    if (!loadingMore) {
                        // Rows on the last page minus one; for from 1 and to 20 it is 19, which is
                        // below a page size of 20, so that page counts as complete.
                        int PendingMetaData = nextOffset - from_meta_data;
                        // Deleted rows lower the threshold: with a page size of 20 and 2
                        // deletions, the next page loads once row 18 is visible.
                        int deleteCount = Integer.parseInt(myPreference.getData("DELETE_COUNT"));
                        // If the User is at the bottom of the list, load the next page
                        Constant.MAX_RESULT = com.valneza.telecaller.util.Utils.getMaxResultCount(getActivity());
                        if (lastVisibleItem >= (Constant.MAX_RESULT - deleteCount) && PendingMetaData < Constant.MAX_RESULT
                                && PendingMetaData >= 0 && resultCount > 0
                                && nextOffset != resultCount) {
                            // Normally holds only the meta of the last loaded page, whose
                            // current_page plus one becomes the requested page.
                            for (int i = 0; i < ArrayLinkedlistLinks.size(); i++) {
                                LinkedHashMap lm = ArrayLinkedlistLinks.get(i);
                                offset = Integer.parseInt(String.valueOf(lm.get("current_page")));
                                offset++;
                                setFilter(Order_by, search, Favorites, ss_name, Sort_by,
                                        Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
                            }
                        }
                    }
                }
            }
        });

        main_relative = (CoordinatorLayout) view.findViewById(R.id.main_relative);
        final MovableFloatingActionButton fabOne = (MovableFloatingActionButton) view.findViewById(R.id.fabMoveable);
        fabOne.setCoordinatorLayout((CoordinatorLayout.LayoutParams) fabOne.getLayoutParams());
        // The dial button appears when calling is enabled or the module is Call.
        if (myPreference.getBooleanData("IS_SYNAPSE_CALLING_ENABLED")
                || moduleName.equals("Call"))
            fabOne.setVisibility(View.VISIBLE);

        fabOne.setOnClickListener(view1 -> {
            Intent intent = new Intent(getActivity(), DialActivity.class);
            startActivity(intent);
        });

        // The layout-ordering button is shown only for modules that support a dynamic list.
        if (com.valneza.telecaller.util.Utils.IsDynamicListModule(moduleName)) {
            SetListView.setVisibility(View.VISIBLE);
        }
        // Finishes any selection first, then loads the module's selectable fields and opens the
        // ordering dialog.
        SetListView.setOnClickListener(view1 -> {
            if (actionMode != null) {
                actionMode.finish();  // exit to normal mode
                ShowHideToolbar(true);  // show toolbar
            }
            FieldsList = new ArrayList<>();
            FieldsList = com.valneza.telecaller.util.Utils.GetFieldsList(getActivity(), moduleName);
            OrderingList();
        });

        // To show multiple selection UI
        moduleListAdapter.setOnModuleListItemClick(new ListAdapter.ModuleListRecordClickListener() {
            @Override
            public void onEntireRowClicked(int pos, RelativeLayout mRelativeLayout1,
                                           View mImageContactPhoto1, RelativeLayout mRelativeLayout2,
                                           LinearLayout mLinearLayoutRow, String recordId,
                                           String listType, String ContactNumber,
                                           String module_name, String moduleNameFromAdapter) {
                // While any row is selected a tap toggles that row; with no selection it opens the
                // record.
                if (moduleListAdapter.getSelectedItemCount() > 0) {
                    // Make action bar change after selection
                    if (actionMode == null && !getActivity().isDestroyed()) {
                        actionMode = getActivity().startActionMode(actionModeCallback);
                    }
                    toggleSelection(pos);
                    moduleListAdapter.applyIconAnimation(pos, mRelativeLayout1, mImageContactPhoto1,
                            mRelativeLayout2, mLinearLayoutRow);
                } else {
                    OnRecordClick(recordId, ContactNumber, module_name);
                }
            }

            @Override
            public void onIconClicked(int pos, RelativeLayout mRelativeLayout1,
                                      View mImageContactPhoto1, RelativeLayout mRelativeLayout2,
                                      LinearLayout mLinearLayoutRow, String recordId) {
                // The avatar icon enters selection mode even when nothing is selected yet.
                if (actionMode == null && !getActivity().isDestroyed()) {
                    actionMode = getActivity().startActionMode(actionModeCallback);
                }

                toggleSelection(pos);  // Toggle selection
                moduleListAdapter.applyIconAnimation(pos, mRelativeLayout1, mImageContactPhoto1,
                        mRelativeLayout2, mLinearLayoutRow);
            }

            @Override
            public void onRowLongClicked(int pos, RelativeLayout mRelativeLayout1, View mImageContactPhoto1,
                                         RelativeLayout mRelativeLayout2, LinearLayout mLinearLayoutRow, String recordId) {
                // Make action bar change after selection
                if (actionMode == null && !getActivity().isDestroyed()) {
                    actionMode = getActivity().startActionMode(actionModeCallback);
                }
                toggleSelection(pos);  // Toggle selection
                moduleListAdapter.applyIconAnimation(pos, mRelativeLayout1, mImageContactPhoto1,
                        mRelativeLayout2, mLinearLayoutRow);
            }
        });

        // for advance search layout visibility
        AdvanceSearchActivity.GetModuleListADSearchJSONEncode(advanceSearchBase64Encode -> {
            // A new advanced search clears favorites and any saved search, shows the advanced
            // banner and reloads from page 0.
            Favorites = false;
            advanceSearchBase64 = advanceSearchBase64Encode;
            main_filter = "Advance Search";
            tv_filter.setText("Advance Search");
            // clear data
            if (moduleListAdapter != null) {
                moduleListAdapter.clear();
            }
            offset = 0;
            ss_name = "";
            Selected_save_search_id = "";
            setFilter(Order_by, search, Favorites, "", Sort_by, "", advanceSearchBase64, Constant.MAX_RESULT);
            AdvanceSearchInfo(View.VISIBLE);
        });
        // Code for close advance search
        txt_close.setOnClickListener(v -> {
            AlertDialogCustom.showInformationDialog(getActivity(), getString(R.string.yes),
                    getString(R.string.no), getActivity().getResources().getString(R.string.advance_search_remove_title),
                    getActivity().getResources().getString(R.string.advance_search_remove_desc), false, new AlertDialogCustom.AlertDialogClickListener() {
                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(getActivity());
                        }

                        @Override
                        public void positiveClickListener() {
                            // Removing the advanced search clears its stored encoding, restores
                            // the stored main filter and reloads through
                            // CheckSavedFiltersAndApply.
                            if (actionMode != null) {
                                actionMode.finish();
                                ShowHideToolbar(true);  // show toolbar
                            }
                            AlertDialogCustom.dismissDialog(getActivity());
                            myPreference.saveData("Advance Search Encode" + moduleName, "");
                            advanceSearchBase64 = "";
                            main_filter = myPreference.getData("MAIN_FILTER" + moduleName);
                            if (moduleListAdapter != null) {
                                moduleListAdapter.clear();
                            }
                            offset = 0;
                            AdvanceSearchInfo(View.GONE);  // made it as gone
                            CheckSavedFiltersAndApply("");
                        }
                    });
        });
        // Tapping the advanced banner reopens the editor for this module.
        ADInfo.setOnClickListener(view1 -> {
            Intent intent = new Intent(getActivity(), AdvanceSearchActivity.class);
            intent.putExtra("module_name", moduleName);
            intent.putExtra("context", String.valueOf(getActivity()));
            startActivity(intent);
        });
        vs_sort_order.setOnClickListener(view1 -> changeSortOrder(vs_sort_order));
        tv_filter.setOnClickListener(view1 -> showPopup(tv_filter));
        tv_sort_by.setOnClickListener(view1 -> showPopup(tv_sort_by));
        // When the floating window's cross is pressed, the pause and automation stop and the next
        // page is requested.
        FloatingWindow.getCrossBtnClick(() -> {
            if (getActivity() != null) {
                stopTimer();
                refreshAutomationItems();
            }
        });

        return view;
    }

    /**
     * Reads the cached request table off the main thread and shows the sync banner only when at
     * least one request is waiting.
     */
    private void checkCachedRequest() {
        TaskExecutor.INSTANCE.executeInCoroutineScope(c -> roomDataBase.cachedApiDAO().getRequest(), o -> {
            if (o instanceof ArrayList) {
                if (!((ArrayList<?>) o).isEmpty()) {
                    syncWarning.setVisibility(View.VISIBLE);
                } else {
                    syncWarning.setVisibility(View.GONE);
                }
            }
            return null;
        });
    }

    /**
     * Opens the tag creation popup; created tags are stored locally before the list reloads, and
     * an error message is shown in a dialog.
     */
    private void createTags() {
        if (getActivity() != null) {
            final DBEmailList dbEmailList = DBEmailList.getInstance(getActivity());
            TagModuleConcept.CreateTagPOP(getActivity(), new TagModuleConcept.CreateTagInterface() {
                @Override
                public void responseArray(ArrayList<HashMap<String, String>> arrayList) {
                    if (!arrayList.isEmpty()) {
                        dbEmailList.insertTagListFull(arrayList);
                        ToastMsgCustom.ShowSuccessMsg(getActivity(), "Tag Created Successfully");
                        Log.e("Dev==>>", "refreshItemsOfFirstPage: 4");
                        refreshItemsOfFirstPage(Constant.MAX_RESULT);
                    }
                }

                @Override
                public void errorMessage(String message) {
                    AlertDialogCustom.showDialog(getActivity(), "", message, "MESSAGE_ERROR_TYPE");
                }
            });
        }
    }

    /**
     * Turns main_filter into query fields and loads the list. A non-empty FromString carries an
     * error text: the matching dialog then does the load from its button, and no load happens at
     * the end.
     */
    private void CheckSavedFiltersAndApply(String FromString) {

        // With no stored filter the default is My Records for the logged-in user.
        if (main_filter == null || main_filter.isEmpty()) {
            search = "";
            record_UID = userId;
            Favorites = false;
            advanceSearchBase64 = "";
            main_filter = "My Records";
        }

        switch (main_filter) {
            case "All Records":
                search = "";
                Selected_save_search_id = "";
                ss_name = "";
                record_UID = "";
                Favorites = false;
                advanceSearchBase64 = "";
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

            // Advanced search keeps record_UID as the user id and reads the encoding stored for
            // this module.
            case "Advance Search":
                search = "";
                Selected_save_search_id = "";
                ss_name = "";
                record_UID = userId;
                Favorites = false;
                advanceSearchBase64 = myPreference.getData("Advance Search Encode" + moduleName);
                break;

            default:
                // Any other value is treated as a saved search stored as "name/id"; the name is
                // read first and the id is looked up below.
                if (isSavedSearchFound || main_filter.contains("/")) {
                    main_filter = CheckConfig.Companion.splitSaveSearchNameORId(getActivity(), "SavedSearchName ", moduleName);
                    // When the saved-search request failed, the user is told and, on OK, the
                    // filter falls back to My Records and loads.
                    if (FromString.equals(getString(R.string.saved_search_api_error))) {
                        AlertDialogCustom.showDialogWithInterfaceMethods(getActivity(), "", FromString, "MESSAGE_ERROR_TYPE",
                                new AlertDialogCustom.AlertDialogSingleBtnClickListener() {
                                    @Override
                                    public void positiveClickListener() {
                                        AlertDialogCustom.dismissDialog(getActivity());
                                        search = "";
                                        record_UID = userId;
                                        Favorites = false;
                                        advanceSearchBase64 = "";
                                        Selected_save_search_id = "";
                                        ss_name = "";
                                        main_filter = "My Records";
                                        tv_filter.setText(FromHtml.getHtmlBoldUnderLine(main_filter, false, false));
                                        myPreference.saveData("MAIN_FILTER" + moduleName, "My Records");
                                        tv_sort_by.setVisibility(View.VISIBLE);
                                        vs_sort_order.setVisibility(View.VISIBLE);
                                        linear_filter.setVisibility(View.VISIBLE);
                                        setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
                                    }
                                });

                    } else {
                        // The stored id is matched against SaveSearchList; a missing name means
                        // the search no longer exists, so a dialog offers the My Records fallback.
                        String FoundID = CheckConfig.Companion.splitSaveSearchNameORId(getActivity(), "SavedSearchID ", moduleName);
                        String FoundName = CheckConfig.Companion.getSaveSearchNameFromId(getActivity(), FoundID, SaveSearchList);
                        if (FoundName != null && !FoundName.isEmpty()) {
                            search = "";
                            record_UID = "";
                            Favorites = false;
                            advanceSearchBase64 = "";
                            Selected_save_search_id = CheckConfig.Companion.splitSaveSearchNameORId(getActivity(), "SavedSearchID ", moduleName);
                            main_filter = FoundName;
                            ss_name = FoundName;
                        } else {
                            AlertDialogCustom.showDialogWithInterfaceMethods(getActivity(), "",
                                    getString(R.string.saved_search_deleted), "MESSAGE_ERROR_TYPE",
                                    new AlertDialogCustom.AlertDialogSingleBtnClickListener() {
                                        @Override
                                        public void positiveClickListener() {
                                            AlertDialogCustom.dismissDialog(getActivity());
                                            search = "";
                                            record_UID = userId;
                                            Favorites = false;
                                            Selected_save_search_id = "";
                                            ss_name = "";
                                            advanceSearchBase64 = "";
                                            main_filter = "My Records";
                                            tv_filter.setText(FromHtml.getHtmlBoldUnderLine(main_filter, false, false));
                                            myPreference.saveData("MAIN_FILTER" + moduleName, "My Records");
                                            tv_sort_by.setVisibility(View.VISIBLE);
                                            vs_sort_order.setVisibility(View.VISIBLE);
                                            linear_filter.setVisibility(View.VISIBLE);
                                            setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
                                        }
                                    });
                            // Returning here skips the label update and load below; the dialog's
                            // button performs them.
                            return;
                        }
                    }

                } else {
                    // An unrecognised label also falls back to My Records and is stored.
                    search = "";
                    Selected_save_search_id = "";
                    ss_name = "";
                    record_UID = userId;
                    Favorites = false;
                    advanceSearchBase64 = "";
                    main_filter = "My Records";
                    myPreference.saveData("MAIN_FILTER" + moduleName, "My Records");
                }

                break;
        }

        tv_filter.setText(FromHtml.getHtmlBoldUnderLine(main_filter, false, false));

        // An empty FromString means a normal call, so the list loads with the resolved fields.
        if (FromString.isEmpty()) {
            setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
        }

    }

    /**
     * Replaces SaveSearchList with the server's list for this module; when a saved search is
     * pending it shows a progress dialog and resolves the filter after the response or failure.
     */
    private void getSavedSearchList() {
        SaveSearchList = new ArrayList<>();

        if (isSavedSearchFound) {
            if (getActivity() != null)
                AlertDialogCustom.showProgressDialog(getActivity(), getString(R.string.loading_saved_search));
        }

        if (getActivity() != null) {

            SaveSearchListAPI ssAPI = new SaveSearchListAPI().getInstance(getActivity());
            ssAPI.getSavesearchList(getActivity(), moduleName, new SaveSearchListAPI.VolleyResponseListener() {

                @Override
                public void onError(String message) {
                    if (isSavedSearchFound) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                AlertDialogCustom.dismissDialog(getActivity());
                                CheckSavedFiltersAndApply(getActivity().getString(R.string.saved_search_api_error));
                            });
                        }
                    }
                }

                @Override
                public void onResponse(String response) {
                    Background.deleteCache(getActivity());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            try {
                                if (response != null && !response.isEmpty()) {
                                    JSONObject json = new JSONObject(response);
                                    // Only an integer status of 200 with no error_message counts
                                    // as success; each saved search's values are copied as
                                    // strings.
                                    if (json.get("status").equals(200)) {
                                        if (!json.has("error_message")) {

                                            JSONArray jsonArray = json.getJSONArray("saved_search_list");
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObjectSaveSearch = jsonArray.getJSONObject(i);
                                                Iterator<String> iterNew = jsonObjectSaveSearch.keys();

                                                HashMap<String, String> SorSearchDetails = new HashMap<String, String>();
                                                while (iterNew.hasNext()) {
                                                    String key = iterNew.next();
                                                    SorSearchDetails.put(key, jsonObjectSaveSearch.getString(key));
                                                }

                                                SaveSearchList.add(SorSearchDetails);

                                            }

                                            if (isSavedSearchFound) {
                                                if (getActivity() != null) {
                                                    AlertDialogCustom.dismissDialog(getActivity());
                                                    CheckSavedFiltersAndApply("");
                                                }
                                            }
                                        } else if (isSavedSearchFound) {
                                            AlertDialogCustom.dismissDialog(getActivity());
                                            CheckSavedFiltersAndApply(getActivity().getString(R.string.saved_search_api_error));
                                        }
                                    } else {
                                        // Non-200 responses go to the shared API error handler,
                                        // and a pending saved search is not applied.
                                        AlertDialogCustom.dismissDialog(getActivity());
                                        APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(getActivity(), json);
                                    }

                                } else if (isSavedSearchFound) {
                                    AlertDialogCustom.dismissDialog(getActivity());
                                    CheckSavedFiltersAndApply(getActivity().getString(R.string.saved_search_api_error));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("ERROR", e.getMessage());
                                if (isSavedSearchFound) {
                                    if (getActivity() != null) {
                                        AlertDialogCustom.dismissDialog(getActivity());
                                        CheckSavedFiltersAndApply(getActivity().getString(R.string.saved_search_api_error));
                                    }
                                }
                            }

                        });
                    }

                }

            });
        }

    }

    /**
     * Shows loaded versus total rows, for example "20/45".
     */
    void displayCount1(int offset, int total) {
        tvCount.setVisibility(View.VISIBLE);
        tvCount.setText("" + offset + "/" + total);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    /**
     * Builds a searchable dropdown for either the filter label or the sort label, anchored under
     * that label.
     */
    private void showPopup(final TextView textview) {

        int viewId = textview.getId();
        if (viewId == R.id.tv_filter) {

            if (getActivity() != null) {
                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") final View view = layoutInflater.inflate(R.layout.sort_with_search_view, null);
                int width = Utils.getScreenWidth(getActivity());
                // The filter popup is half the screen width plus 200 pixels.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 2 + 200, LinearLayout.LayoutParams.WRAP_CONTENT);
                final SearchView sv = (SearchView) view.findViewById(R.id.edit_search);
                sv.setLayoutParams(layoutParams);
                sv.setFocusable(false);
                sv.clearFocus();
                sv.setIconifiedByDefault(false);
                ListView lv = (ListView) view.findViewById(R.id.sorting_list_view);
                lv.setLayoutParams(layoutParams);

                List<String> filterList = new ArrayList<>();
                filterList.add(getResources().getString(R.string.all_records));
                filterList.add(getResources().getString(R.string.my_records));
                filterList.add(getResources().getString(R.string.my_favorites));

                // Saved searches follow the three fixed entries and show "name(owner)" when the
                // map has a user_name.
                if (SaveSearchList != null && SaveSearchList.size() > 0) {
                    sv.setVisibility(View.VISIBLE);
                    for (int i = 0; i < SaveSearchList.size(); i++) {
                        HashMap<String, String> map = SaveSearchList.get(i);
                        String username = map.getOrDefault("user_name", "");
                        String search_name = map.get("name");
                        if (username == null || username.isEmpty()) {
                            filterList.add(search_name);
                        } else {
                            filterList.add(search_name + "(" + username + ")");
                        }
                    }
                }
                // The adapter gets its own list so filterList keeps the unfiltered order used for
                // the index lookup below.
                ArrayList<String> filter_records = new ArrayList<>(filterList);

                final ArrayAdapter<String> strAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, filter_records) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTextSize(14);
                        return v;
                    }

                    @Override
                    public boolean isEnabled(int position) {
                        return true;
                    }
                };
                lv.setAdapter(strAdapter);
                sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        strAdapter.getFilter().filter(newText);
                        return false;
                    }
                });
                final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(false);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                popupWindow.setElevation(20f);

                lv.setOnItemClickListener((parent, view1, position, id) -> {
                    if (actionMode != null) {
                        actionMode.finish();
                        ShowHideToolbar(true);
                    }
                    // Saved searches follow the fixed entries, so their index is shifted by the fixed entry count
                    int overridePosition = 0;
                    // All three fixed entries are added above, so this count is 3.
                    overridePosition = filterList.contains(getResources().getString(R.string.all_records)) ? ++overridePosition : overridePosition;
                    overridePosition = filterList.contains(getResources().getString(R.string.my_records)) ? ++overridePosition : overridePosition;
                    overridePosition = filterList.contains(getResources().getString(R.string.my_favorites)) ? ++overridePosition : overridePosition;
                    // Fixed entries need no saved-search index. A saved search is found by its
                    // text, because filtering changes adapter positions: the second saved search
                    // sits at index 4 of filterList, and 4 minus 3 gives index 1 in
                    // SaveSearchList.
                    if (strAdapter.getItem(position).equals(getResources().getString(R.string.all_records)) || strAdapter.getItem(position).equals(getResources().getString(R.string.my_records)) || strAdapter.getItem(position).equals(getResources().getString(R.string.my_favorites))) {
                        overridePosition = -1;
                    } else {
                        int matchedPosition = -1;
                        for (int j = 0; j < filterList.size(); j++) {
                            if (strAdapter.getItem(position).equals(filterList.get(j))) {
                                matchedPosition = j - overridePosition;
                                break;
                            }
                        }
                        overridePosition = matchedPosition;
                    }
                    // Any filter change restarts at the first page.
                    offset = 0;
                    textview.setText(FromHtml.getHtmlBoldUnderLine(String.valueOf(strAdapter.getItem(position)), false, false));
                    ClearADSearchAndApplyFilter(strAdapter.getItem(position), overridePosition);
                    popupWindow.dismiss();

                });
                popupWindow.setOnDismissListener(popupWindow::dismiss);
                popupWindow.showAsDropDown(tv_filter);
            }

        } else if (viewId == R.id.tv_sort_by) {
            if (getActivity() != null) {
                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") final View view = layoutInflater.inflate(R.layout.sort_with_search_view, null);
                int width = Utils.getScreenWidth(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 2 - 10, LinearLayout.LayoutParams.WRAP_CONTENT);
                final SearchView sv = (SearchView) view.findViewById(R.id.edit_search);
                sv.setLayoutParams(layoutParams);
                sv.setFocusable(false);
                sv.clearFocus();
                sv.setVisibility(View.VISIBLE);
                sv.setIconifiedByDefault(false);
                ListView lv = (ListView) view.findViewById(R.id.sorting_list_view);
                // Whatsapp sorts by date choice, so hashMapSort is replaced with four fixed
                // options, each mapping to itself.
                if (moduleName.equals("Whatsapp")) {
                    if (hashMapSort != null) {
                        hashMapSort = new HashMap<>();
                        hashMapSort.put("Today", "Today");
                        hashMapSort.put("Yesterday", "Yesterday");
                        hashMapSort.put("Over Due", "Over Due");
                        hashMapSort.put("Select Date", "Select Date");
                    }
                }
                // The options follow HashMap iteration order, not insertion order.
                sortArrayList = new ArrayList<>(hashMapSort.keySet());
                final ArrayAdapter<String> strAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, sortArrayList) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTextSize(14);
                        return v;
                    }

                    @Override
                    public boolean isEnabled(int position) {
                        return true;
                    }
                };
                lv.setAdapter(strAdapter);
                sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        strAdapter.getFilter().filter(newText);
                        return false;
                    }
                });
                final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(false);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                popupWindow.setElevation(20f);

                lv.setOnItemClickListener((parent, view12, position, id) -> {
                    if (actionMode != null) {
                        actionMode.finish();
                        ShowHideToolbar(true);
                    }
                    // Today and Yesterday reload at once, Over Due also hides the status items,
                    // and Select Date opens a date picker that reloads on OK.
                    if (moduleName.equals("Whatsapp")) {
                        switch (strAdapter.getItem(position)) {
                            case "Today":
                            case "Yesterday":
                                filter_by = strAdapter.getItem(position);
                                CheckSortISDueDateOrNotOnWhatsappList(strAdapter.getItem(position));
                                textview.setText(FromHtml.getHtmlBoldUnderLine("BY: " + strAdapter.getItem(position), false, false));
                                // The sort field becomes the chosen day, which getDynamicList
                                // turns into a sending_date range.
                                Order_by = ASC_DESC;
                                Sort_by = filter_by;
                                myPreference.saveData("SORT_BY" + moduleName, strAdapter.getItem(position));
                                if (moduleListAdapter != null) {
                                    moduleListAdapter.clear();
                                }
                                offset = 0;
                                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, "", Constant.MAX_RESULT);
                                break;
                            case "Over Due":
                                filter_by = strAdapter.getItem(position);
                                Sort_by = filter_by;
                                textview.setText(FromHtml.getHtmlBoldUnderLine("BY: " + filter_by, false, false));
                                myPreference.saveData("SORT_BY" + moduleName, Sort_by);
                                CheckSortISDueDateOrNotOnWhatsappList(filter_by);
                                if (moduleListAdapter != null) {
                                    moduleListAdapter.clear();
                                }
                                offset = 0;
                                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, "", Constant.MAX_RESULT);
                                break;
                            // Select Date is handled by the picker; the list reloads only when OK
                            // is pressed.
                            default:
                                filter_by = strAdapter.getItem(position);
                                SetSortingForWhatsappModule(strAdapter.getItem(position), textview);
                                break;
                        }
                    } else {
                        // The label and its field are stored so onCreate can restore them, the
                        // field is requested as a column, and in card view it is also passed to
                        // the adapter as SORT_BY.
                        textview.setText(FromHtml.getHtmlBoldUnderLine("BY: " + strAdapter.getItem(position), false, false));
                        myPreference.saveData("SORT_BY" + moduleName, strAdapter.getItem(position));
                        filter_by = hashMapSort.get(strAdapter.getItem(position));
                        Order_by = ASC_DESC;
                        Sort_by = filter_by;
                        if (myPreference.getData("VIEW_TYPE").equals("card")) {
                            headerSubHeaderField.put("SORT_BY", hashMapSort.get(strAdapter.getItem(position)));
                        }
                        select_fields.add(hashMapSort.get(strAdapter.getItem(position)));
                        myPreference.saveData("FILTER" + moduleName, hashMapSort.get(strAdapter.getItem(position)));
                        if (moduleListAdapter != null) {
                            moduleListAdapter.clear();
                        }
                        offset = 0;
                        loadingMore = true;
                        setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
                    }
                    popupWindow.dismiss();
                });
                popupWindow.setOnDismissListener(popupWindow::dismiss);
                popupWindow.showAsDropDown(tv_sort_by);
            }

        }
    }

    /**
     * Condition for due date or not for show and hide option in toolbar.
     */
    private void CheckSortISDueDateOrNotOnWhatsappList(String sort) {
        // The status items are null until the toolbar menu is created, so those checks are skipped
        // before then.
        if (waPending != null) {
            waPending.setVisible(!"Over Due".equals(sort));
        }
        if (waSent != null) {
            waSent.setVisible(!"Over Due".equals(sort));
        }
        if (waAll != null) {
            waAll.setVisible(!"Over Due".equals(sort));
        }
    }

    /**
     * Set sorting on Whatsapp module.
     */
    private void SetSortingForWhatsappModule(final String sort, final TextView textView) {
        // Calendar instance reused by the picker listener to format the chosen day.
        Calendar Date_cal = Calendar.getInstance();
        String date;
        String Search_Date;
        // Select Date opens on the stored custom date; when the converted value is empty the
        // picker opens on today's date.
        if (sort.equals("Select Date")) {
            date = myPreference.getData("WHATSAPP_CUSTOM_START");
        } else {
            date = myPreference.getData("SORT_BY" + moduleName);
        }
        Search_Date = Utility.getDate(getActivity(), date, "yyyy-MM-dd", "CRM_DATE_FORMAT");
        if (Search_Date.isEmpty()) {
            mYear = Date_cal.get(Calendar.YEAR);
            mMonth = Date_cal.get(Calendar.MONTH);
            mDay = Date_cal.get(Calendar.DAY_OF_MONTH);
        } else {
            // The CRM-format date is converted back to yyyy-MM-dd and split into the picker's
            // year, month and day.
            String d = Utility.getDate(getActivity(), Search_Date, "CRM_DATE_FORMAT", "yyyy-MM-dd");
            Utils.String_DateConvertInt StartDate = new Utils.String_DateConvertInt(getActivity(), d, "date");
            mYear = StartDate.getYear();
            mMonth = StartDate.getMonth();
            mDay = StartDate.getDay();
        }

        // Formats the picked day with the user's DATE_FORMAT, parses it back, and stores it as
        // yyyy-MM-dd in WHATSAPP_CUSTOM_START; getDynamicList reads that value for the day range.
        DatePickerDialog.OnDateSetListener mDateSetListener = (view, year, month, dayOfMonth) -> {
            if (isOkayClicked) {
                mYear = year;
                mMonth = month;
                mDay = dayOfMonth;
                myPreference.saveData("SORT_BY" + moduleName, sort);
                // set selected date into Calendar instance
                Date_cal.set(Calendar.YEAR, year);
                Date_cal.set(Calendar.MONTH, month);
                Date_cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String start_date = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH).format(Date_cal.getTime());
                SimpleDateFormat input = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH);
                SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                try {
                    Date oneWayTripDate = input.parse(start_date);
                    if (oneWayTripDate != null) {
                        Parsed_Start_Date = output.format(oneWayTripDate);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                myPreference.saveData("WHATSAPP_CUSTOM_START", Parsed_Start_Date);
            }
            // Cleared after each call so a later date-set event without OK stores nothing.
            isOkayClicked = false;
        };

        if (getActivity() != null) {
            final DatePickerDialog dpd = new DatePickerDialog(getActivity(), mDateSetListener, mYear, mMonth, mDay);
            // A custom Cancel clears the flag; with the dialog not cancelable, Cancel and OK are
            // the ways to close it.
            dpd.setButton(Dialog.BUTTON_NEGATIVE, getString(com.valneza.telecaller.R.string.cancel), (dialog, which) -> {
                if (which == Dialog.BUTTON_NEGATIVE) {
                    dialog.cancel();
                    isOkayClicked = false;
                }
            });
            // OK raises the flag and calls the listener by hand with the picker's values, then
            // shows the label with the converted date and reloads from page 0.
            dpd.setButton(Dialog.BUTTON_POSITIVE, "OK", (dialog, which) -> {
                if (which == Dialog.BUTTON_POSITIVE) {
                    isOkayClicked = true;
                    DatePicker datePicker = dpd.getDatePicker();
                    mDateSetListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(),
                            datePicker.getDayOfMonth());
                    textView.setText(FromHtml.getHtmlBoldUnderLine("BY: " + sort + "(" + Utility.getDate(getActivity(), myPreference.getData("WHATSAPP_CUSTOM_START"), "yyyy-MM-dd", "CRM_DATE_FORMAT") + ")", false, false));
                    CheckSortISDueDateOrNotOnWhatsappList(sort);
                    Order_by = ASC_DESC;
                    Sort_by = filter_by;
                    if (moduleListAdapter != null) {
                        moduleListAdapter.clear();
                    }
                    offset = 0;
                    setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, "", Constant.MAX_RESULT);
                }
            });
            dpd.setCancelable(false);
            dpd.show();
        }
    }

    /**
     * Flips the sort between ascending and descending. The stored order is read first, the new
     * order is stored, the list reloads from page 0, and the switcher moves to its other child;
     * for example, with DESC stored and the switcher not on rl_desc, the request uses ASC and the
     * switcher steps back.
     */
    private void changeSortOrder(ViewSwitcher view_sort_of) {
        offset=0;
        // The stored order overrides the in-memory one when it is not empty.
        String ASC_DESC1 = myPreference.getData("SORT"+moduleName);
        if ( !ASC_DESC1.equals("")){
            ASC_DESC= myPreference.getData("SORT"+moduleName);
        }

        if (view_sort_of.getCurrentView() !=  rl_desc){
            //ASC
            if(actionMode != null) {
                actionMode.finish();
                ShowHideToolbar(true);
            }

            if(ASC_DESC.equals("DESC")) {
                Sort_by = filter_by;
                Order_by = "ASC";
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }
                ASC_DESC ="ASC";

                setFilter(Order_by,search,Favorites,ss_name,Sort_by,Selected_save_search_id,advanceSearchBase64,Constant.MAX_RESULT);
                myPreference.saveData("SORT"+moduleName,"ASC");
                view_sort_of.showPrevious();
            }
            else if(ASC_DESC.equals("ASC")) {
                Sort_by = filter_by;
                Order_by = " DESC";
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }
                ASC_DESC="DESC";
                // Like every other branch, this call passes advanceSearchBase64 as the advanced
                // query.
                setFilter(Order_by,search,Favorites,ss_name,Sort_by,Selected_save_search_id,advanceSearchBase64,Constant.MAX_RESULT);

                myPreference.saveData("SORT"+moduleName,"DESC");
                view_sort_of.showPrevious();
            }
        }else {
            //DESC
            if (view_sort_of.getCurrentView() != rl_asc){
                if(actionMode != null) {
                    actionMode.finish();
                    ShowHideToolbar(true);
                }
                if(ASC_DESC.equals("DESC")) {
                    Sort_by = filter_by;
                    Order_by = " ASC";
                    if (moduleListAdapter != null) {
                        moduleListAdapter.clear();
                    }
                    ASC_DESC="ASC";
                    setFilter(Order_by,search,Favorites,ss_name,Sort_by,Selected_save_search_id,advanceSearchBase64,Constant.MAX_RESULT);
                    myPreference.saveData("SORT"+moduleName,"ASC");
                    view_sort_of.showNext();
                }
                else if(ASC_DESC.equals("ASC")) {
                    Sort_by = filter_by;
                    Order_by = " DESC";
                    if (moduleListAdapter != null) {
                        moduleListAdapter.clear();
                    }ASC_DESC="DESC";
                    setFilter(Order_by,search,Favorites,ss_name,Sort_by,Selected_save_search_id,advanceSearchBase64,Constant.MAX_RESULT);
                    myPreference.saveData("SORT"+moduleName,"DESC");
                    view_sort_of.showNext();
                }
            }
        }
    }

    /**
     * Requests the page after the last loaded one when that page was complete and more rows exist;
     * with from 21, to 40 and total 100, the gap 19 is below a page size of 20, so current_page
     * plus one is fetched.
     */
    private void refreshAutomationItems() {
        //to fetch requested next result in listing
        if (getActivity() != null) {
            int currentOffset = nextOffset - from_meta_data;

            Constant.MAX_RESULT = Utils.getMaxResultCount(getActivity());
            if (currentOffset < Constant.MAX_RESULT && currentOffset >=0 && resultCount > 0 && nextOffset != resultCount) {
                if (ArrayLinkedlistLinks.size() > 0) {
                    offset = Integer.parseInt(String.valueOf(ArrayLinkedlistLinks.get(0).get("current_page"))) +1;
                    setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
                }
            }
        }
    }

    /**
     * Starts over: clears the deletion count and adapter rows, resets offset and from, and
     * requests the first page with the given size.
     */
    private void refreshItemsOfFirstPage(int pageSize) {
        if (getActivity() != null && moduleListAdapter != null) {
            loadingMore = false;
            myPreference.saveData("DELETE_COUNT","0");
            moduleListAdapter.clear();
            offset = 0;
            from_meta_data = 0;
            setFilter(Order_by,search,Favorites,ss_name,Sort_by,Selected_save_search_id,advanceSearchBase64,pageSize);
            // The swipe spinner is stopped right away; request progress is shown by the toolbar
            // item and the loading dialog.
            swipe_refresh_layout.setRefreshing(false);
        }
    }

    /**
     * Chooses the background for the view type, loads the list layout, takes header and sub-header
     * from its first two entries and adds their columns to select_fields.
     */
    private void getHeaderSubHeaderParameters() {
        if(myPreference.getData("VIEW_TYPE").equals("card") && !moduleName.equals("Call") && !moduleName.equals("Message")){
            if(swipe_refresh_layout != null)
                swipe_refresh_layout.setBackgroundColor(Utility.lighterPrimaryColor(getActivity(), 0.8f));
        } else if (getActivity() != null) {
            if(swipe_refresh_layout != null)
                swipe_refresh_layout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        }

        // Layouts are cached in memory under the module name plus "list"; on a miss the user's
        // dynamic list is preferred over the stored default layout.
        if(Cache.getInstance().getLru().get(moduleName+"list") != null){
            dataList = (ArrayList) Cache.getInstance().getLru().get(moduleName+"list");
        } else {
            ArrayList list = dbDynamicForm.GetDynamicList(moduleName);
            if(list != null && !list.isEmpty()){
                dataList = new ArrayList<>(list);
            }else{
                dataList = dbDynamicForm.getLayout(moduleName, "list");
            }
            Cache.getInstance().getLru().put(moduleName+"list",dataList);
        }

        // An empty result falls back to the default layout and refreshes the cache.
        if(dataList == null || dataList.isEmpty()){
                dataList = dbDynamicForm.getLayout(moduleName, "list");
            Cache.getInstance().getLru().put(moduleName+"list",dataList);
        }

        for (int j = 0; j < dataList.size(); j++) {
            String name = "", type = "";
            if (dataList.get(j).containsKey("name"))
                name = dataList.get(j).get("name").toString();
            if (dataList.get(j).containsKey("type"))
                type = dataList.get(j).get("type").toString();

            // Only card view requests columns beyond the first two, because list view shows only
            // header and sub-header.
            if(j == 0){
                header = CheckRelateFieldForList(name, type);
            }else if(j == 1){
                subHeader = CheckRelateFieldForList(name, type);
            }else if(myPreference.getData("VIEW_TYPE").equals("card")) {
                CheckRelateFieldForList(name, type);
            }

            // Multi-value fields raise their flag so the request and adapter handle them.
            switch (type) {
                case "multi-phone":
                    multiField_phone= true;
                    select_fields.add(name);
                    break;
                case "multi-email":
                    multiField_email = true;
                    select_fields.add(name);
                    break;
                case "multi-address":
                    multiField_address = true;
                    select_fields.add(name);
                    break;
            }
        }

        if (subHeader != null && !subHeader.isEmpty()){
            select_fields.add(subHeader);
        }

        if (header != null && !header.isEmpty()) {
            select_fields.add(header);
        }
    }

    // Resets header, sub-header and selected fields to the module's stored list layout and reloads the first page
    public void DefaultListHeaderSubHeader() {
        // Clears the columns, reloads the default layout and replaces the cached one, so a custom
        // order is dropped.
        select_fields.clear();
        ArrayList<String> default_list = new ArrayList<>();
        dataList = dbDynamicForm.getLayout(moduleName, "list");
        Cache.getInstance().getLru().put(moduleName+"list",dataList);
        for (int i=0 ; i<dataList.size();i++){
            String name = "";
            String type = "";
            if(dataList.get(i).containsKey("name"))
                name = String.valueOf(dataList.get(i).get("name"));
            if(dataList.get(i).containsKey("type"))
                type = String.valueOf(dataList.get(i).get("type"));
            if (i==0){
                header = CheckRelateFieldForList(name,type);
                default_list.add(name);
            }
            else if (i==1){
                subHeader = CheckRelateFieldForList(name,type);
                default_list.add(name);
            }else {
                if(myPreference.getData("VIEW_TYPE").equals("card"))
                {
                    CheckRelateFieldForList(name,type);
                }default_list.add(name);
            }
        }
        // The default field names are saved as this module's list configuration under
        // KEY_DEFAULT_LIST.
        Utils.SaveListConfiguration(getActivity(),moduleName,default_list,"KEY_DEFAULT_LIST");

        select_fields.add("id");
        if (subHeader != null && !subHeader.isEmpty()){
            select_fields.add(subHeader);
        }if (header != null && !header.isEmpty()) {
            select_fields.add(header);
        }
        refreshItemsOfFirstPage(Constant.MAX_RESULT);
    }

    /**
     * Adds base columns for every module plus extras some modules need, such as call direction and
     * numbers for Call or check-in coordinates for Task.
     */
    private void GetFixedFieldBasedOnModule(String moduleName) {

        select_fields.add("id");
        select_fields.add("name");
        select_fields.add("created_at");
        select_fields.add("updated_at");
        select_fields.add("assigned_user_id");
        switch (moduleName){
            case "Note" :
                select_fields.add("filename");
                select_fields.add("parent_type");
                break;
            case "Account" :
            case "B2c" :
            case "Lead" :
            case "RefreshMart" :
            case "Bulk" :
            case "Contact" :
                select_fields.add("email");
                select_fields.add("phone");
                break;
            case "Message" :
                select_fields.add("parent_type");
                select_fields.add("description");
                select_fields.add("status");
                select_fields.add("direction");
                select_fields.add("source_number");
                select_fields.add("destination_number");
                select_fields.add("message_date");
                select_fields.add("may_be_name");
                break;
            case "Call" :
                select_fields.add("start_date");
                select_fields.add("parent_type");
                select_fields.add("direction");
                select_fields.add("source_number");
                select_fields.add("destination_number");
                select_fields.add("duration");
                select_fields.add("call_back_done");
                select_fields.add("call_status");
                select_fields.add("may_be_name");
                break;
            case "Whatsapp" :
                select_fields.add("description");
                select_fields.add("name");
                select_fields.add("whatsapp_number");
                break;
            case "Email" :
                select_fields.add("send_status");
                select_fields.add("description");
                select_fields.add("cc");
                break;
            case "Task" :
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
            case "Campaign" :
                select_fields.add("status");
                select_fields.add("live_date");
                select_fields.add("pause_date");
                break;
            case "CheckList" :
                select_fields.add("campaign_id");
                select_fields.add("status");
                break;
        }
    }

    /**
     * Adds the field's column and returns its name. Relate fields other than assigned_user_id are
     * requested, with team_id renamed to team_set_id; for example ("team_id", "relate") returns
     * "team_set_id". Other fields are skipped when empty or "undefined".
     */
    public String CheckRelateFieldForList(String name, String type) {
        if (type.equals("relate") && !"assigned_user_id".equals(name)){
            if ("team_id".equals(name)){
                name ="team_set_id";
            }
            select_fields.add(name);
        }
        else {
            if (!name.isEmpty() && !name.equals("undefined")
            )
                select_fields.add(name);
        }
        return name;
    }

    /**
     * Reads field definitions from the memory cache or database and uses them to set multi-field
     * flags, searchable fields and sort labels.
     */
    private void getSortSearchParameter() {
        ArrayList list;
        if(Cache.getInstance().getLru().get(moduleName+"def") != null){
            list = (ArrayList) Cache.getInstance().getLru().get(moduleName+"def");
        }else{
            list = dbDynamicForm.getFieldDef(moduleName);
            Cache.getInstance().getLru().put(moduleName+"def",list);
        }

        for (int j = 0; j < list.size(); j++) {

            String type = "", name = "", display_label = "", searchable = "";

            if (((HashMap) list.get(j)).containsKey("type"))
                type = String.valueOf(((HashMap) list.get(j)).get("type"));

            if (((HashMap) list.get(j)).containsKey("name"))
                name = String.valueOf(((HashMap) list.get(j)).get("name"));

            if (((HashMap) list.get(j)).containsKey("display_label"))
                display_label = String.valueOf(((HashMap) list.get(j)).get("display_label"));

            if (((HashMap) list.get(j)).containsKey("searchable"))
                searchable = String.valueOf(((HashMap) list.get(j)).get("searchable"));

            // Multi-phone and multi-email fields bring their json and primary columns.
            switch (type) {
                case "multi-phone":
                    multiField_phone= true;
                    select_fields.add("phone_json");
                    select_fields.add("phone_primary");
                    break;
                case "multi-email":
                    multiField_email = true;
                    select_fields.add("email_json");
                    select_fields.add("email_primary");
                    break;
                case "multi-address":
                    multiField_address = true;
                    break;
            }


            // A field is searchable when marked "1" and it is not a relation, tag, address,
            // comment or timestamp field.
            boolean isSearchable = searchable.equals("1") && !type.equals("flex-relate")
                    && !type.equals("multi-tag") && !type.equals("multi-address")
                    && !type.equals("comment") && !name.equals("updated_at")
                    && !name.equals("created_at") && !name.equals("tag");
            if (isSearchable)
                module_search_fields.add(name);



            //sortable fields, keyed by display label
            if (!type.equals("comment")
                    && !type.equals("multi-select")
                    && !type.equals("flex-relate")
                    && !type.equals("rich-text")
                    && !name.equals("updated_at")
                    && !name.equals("created_at")
            ) {
                // An address field contributes City, State and Country sort entries instead of its
                // own label.
                if (type.equals("multi-address")){
                    hashMapSort.put("City", "city");
                    hashMapSort.put("State", "state");
                    hashMapSort.put("Country", "country");
                } else {
                    // Colons are stripped, so "Phone:" is listed as "Phone"; a later field with
                    // the same label replaces the earlier entry.
                    display_label = display_label.replace(":", "");
                    hashMapSort.put(display_label, name);
                }
            }
        }
    }

    /**
     * Shows or hides the sort and filter controls, marks a load in progress and requests a page
     * when the list layout exists; otherwise it explains why the list cannot load.
     */
    public void setFilter(String order_by, String q, boolean favorites, String ss_name,String sort_by ,String selected_save_search_id, String advancedQuery, int maxValue) {

        // Saved searches and the Call and Message lists hide the sort and filter controls.
        if (!ss_name.isEmpty() || moduleName.equals("Call") || moduleName.equals("Message")){
            tv_sort_by.setVisibility(View.GONE);
            vs_sort_order.setVisibility(View.GONE);
            linear_filter.setVisibility(View.GONE);
        }else{
            tv_sort_by.setVisibility(View.VISIBLE);
            vs_sort_order.setVisibility(View.VISIBLE);
            linear_filter.setVisibility(View.VISIBLE);
        }
        fl_empty.setVisibility(View.GONE);
        loadingMore = true;

        if(!dataList.isEmpty()){
            GetFixedFieldBasedOnModule(moduleName);
            getDynamicList(order_by, q, String.valueOf(favorites), ss_name,sort_by,selected_save_search_id,advancedQuery,maxValue);
        }else if (dbDynamicForm.getModuleName(moduleName, "module_name", "module_singular").isEmpty()){
            setTextError(getResources().getString(R.string.module_disable_from_admin));
        } else if (dataList == null || dataList.isEmpty()){
            setTextError(getResources().getString(R.string.Mobile_listview_is_not_set));
        }
    }
    /**
     * Builds one page request from the current query state and parses its response into rows,
     * relationship links, paging meta and a rebuilt adapter.
     */
    private void getDynamicList(String sortby, final String search,String favorite,String ss_name, String sort_by, String selected_save_search_id, String base64OfADSearch, int maxValue) {

        UniversalSingletons.Companion.showHideMenuRefreshProgressBar(refreshProgress,getActivity(),true);

        fl_empty.setVisibility(View.GONE);

        // The first page blocks with a progress dialog; later pages show a snackbar and load in
        // the background.
        if(offset==0){
            if (getActivity() != null)
                AlertDialogCustom.showProgressDialog(getActivity(),getString(R.string.loading_records));
        }else {
            if (getActivity() != null && !getActivity().isDestroyed()){
                Snackbar.make(
                        getActivity().findViewById(android.R.id.content),
                        getString(R.string.New_Record_load_On_background),
                        Snackbar.LENGTH_LONG
                ).show();
            }
        }


        // A missing header falls back to the sub-header so the row title has a field.
        if (header == null) header = "";
        if (subHeader == null) subHeader = "";
        if (header.equals("")) header = subHeader;
        boolean IsSavedSearch = false;

        boolean isFavorite = false;
        // A saved search always sorts by the latest update
        if (!ss_name.isEmpty() && !selected_save_search_id.isEmpty()) { 

            // The incoming favorite flag is ignored and the sort is forced to the latest update
            // first.
            isFavorite = false;
            IsSavedSearch = true;
            
            sort_by ="updated_at";
            sortby ="DESC";

        }else {
            // The favorite flag arrives as text and is parsed back to a boolean.
            isFavorite = Boolean.parseBoolean(favorite);
        }
        
        if (multiField_email) {
            AddFieldNameIfDoesnotExists("email");
        }
        if (multiField_phone) {
            AddFieldNameIfDoesnotExists("phone");
        }
        // For the Whatsapp list without a saved search, a status clause ending in " and " comes
        // first so a date clause can follow.
        String whereCondition = "";
        if (moduleName.equals("Whatsapp") && ss_name.equals("")) {

            switch (WHATSAPP_STATUS) {
                case "Pending":
                    whereCondition = "(whatsapps.status) IN ('Pending', 'Processing') and ";
                    break;
                case "Over Due":
                    whereCondition = "whatsapps.status != 'Sent' and ";
                    break;
                case "Sent":
                    // Sent becomes whatsapps.status = 'Sent'.
                    whereCondition = "whatsapps.status = '" + WHATSAPP_STATUS + "' and ";
                    break;
                case "All":
                default:
                    whereCondition = "";
                    break;
            }

            // Day boundaries are built in the device's calendar and converted from the login
            // timezone to UTC, giving a sending_date range from 00:00:00 to 23:59:59 of that day.
            SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();

            switch (sort_by) {
                case "Today":
                    String Today = mdformat.format(c.getTime());

                    String Today_Start_Date_Time = Utility.getDateTime(getActivity(),Today + " 00:00:00","yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm:ss","LOGIN_TIMEZONE","UTC","");
                    String Today_End_Date_Time = Utility.getDateTime(getActivity(),Today + " 23:59:59","yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm:ss","LOGIN_TIMEZONE","UTC","");

                    if (whereCondition.isEmpty())
                        whereCondition = "whatsapps.sending_date between '" + Today_Start_Date_Time + "' and '" + Today_End_Date_Time + "'";
                    else
                        whereCondition += "whatsapps.sending_date between '" + Today_Start_Date_Time + "' and '" + Today_End_Date_Time + "'";
                    break;
                case "Yesterday":
                    c.add(Calendar.DATE, -1);
                    String Yesterday = mdformat.format(c.getTime());

                    String Yesterday_Start_Date_Time = Utility.getDateTime(getActivity(),Yesterday + " 00:00:00","yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm:ss","LOGIN_TIMEZONE","UTC","");
                    String Yesterday_End_Date_Time = Utility.getDateTime(getActivity(),Yesterday + " 23:59:59","yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm:ss","LOGIN_TIMEZONE","UTC","");

                    if (whereCondition.isEmpty())
                        whereCondition = "whatsapps.sending_date between '" + Yesterday_Start_Date_Time + "' and '" + Yesterday_End_Date_Time + "'";
                    else
                        whereCondition += "whatsapps.sending_date between '" + Yesterday_Start_Date_Time + "' and '" + Yesterday_End_Date_Time + "'";
                    break;
                case "Select Date":
                    String selected_date_Start_Date_Time = Utility.getDateTime(getActivity(),myPreference.getData("WHATSAPP_CUSTOM_START") + " 00:00:00","yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm:ss","LOGIN_TIMEZONE","UTC","");
                    String selected_date_End_Date_Time = Utility.getDateTime(getActivity(),myPreference.getData("WHATSAPP_CUSTOM_START") + " 23:59:59","yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm:ss","LOGIN_TIMEZONE","UTC","");

                    if (whereCondition.isEmpty())
                        whereCondition = "whatsapps.sending_date between '" + selected_date_Start_Date_Time + "' and '" + selected_date_End_Date_Time + "'";
                    else
                        whereCondition += "whatsapps.sending_date between '" + selected_date_Start_Date_Time + "' and '" + selected_date_End_Date_Time + "'";
                    break;
                // Over Due selects messages sent before today's date and stores the sort choice.
                case "Over Due":
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String reportDate = "";
                    try {
                        String todayDate = dateFormat.format(new Date());
                        dateFormat.parse(todayDate);

                        reportDate = Utility.getDate(getActivity(),todayDate,"yyyy-MM-dd","yyyy-MM-dd");
                    	myPreference.saveData("SORT_BY" + moduleName, Sort_by);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    whereCondition += " whatsapps.sending_date < '" + reportDate + "'";
                    break;
                // Any other sort choice leaves the where clause empty, including the status part.
                default:
                    whereCondition = "";
                    break;
            }
        }

        // Whatsapp always requests sending_date; other modules request their sort field.
        if (moduleName.equals("Whatsapp"))
            select_fields.add("sending_date");
        else
            select_fields.add(sort_by);

        // A requested team_set_id also brings team_id.
        if (select_fields.contains("team_set_id")) {
            select_fields.add("team_id");
        }

        // Relationship links and meta are reset for this page; rows in linkedHashMapsData are
        // kept.
        linkedHashMapRelationship = new ArrayList<>();
        LinkedlistMeta = new LinkedHashMap<>();
        ArrayLinkedlistLinks = new ArrayList<>();

        if(myPreference.getData("VIEW_TYPE").equals("card")){

            headerSubHeaderField.put("SORT_BY", sort_by);
        }

        // Cleared before loading; onResume reloads when this flag has been set true.
        myPreference.saveBooleanData("isSaved", false);


        select_fields.add(subHeader);
        if(CheckConfig.Companion.ifModuleConfigApplied(getActivity(),moduleName,"APPROVAL_MANAGEMENT_CONFIG")){
            select_fields.add("approval_job_status");
        }
        // CheckList and Whatsapp drop email and phone columns from the request.
        if (moduleName.equals("CheckList") || moduleName.equals("Whatsapp")) {
            try {
                Iterator<String> iterator = select_fields.iterator();
                while (iterator.hasNext()) {
                    String selectField = String.valueOf(iterator.next());
                    if (selectField.equals("email") ||
                            selectField.equals("email_json") ||
                            selectField.equals("email_primary") ||
                            selectField.equals("phone") ||
                            selectField.equals("phone_json") ||
                            selectField.equals("phone_primary")) {
                        iterator.remove();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        select_fields = Utils.EmailOrPhoneReplace(select_fields);
        module_search_fields = Utils.EmailOrPhoneReplace(module_search_fields);
        // Sorting uses the stored column for special field types: a relate field such as
        // account_id sorts by account_id_name, multi-phone by phone_json and multi-email by
        // email_json.
        if(sort_by!=null && !sort_by.isEmpty()){
            HashMap<String, Object> layoutFieldDef = dbDynamicForm.getLayoutFieldDefForSpecificField(moduleName,sort_by,"name");
            String FieldType = "";
            if(layoutFieldDef.size()>0 && layoutFieldDef.containsKey("type")){
                FieldType = String.valueOf(layoutFieldDef.get("type"));
            }
            if(FieldType.equals("text-relationship") || FieldType.equals("relate")){
                sort_by = sort_by+"_name";
            }
            else if(!sort_by.equals("null") && FieldType.equals("multi-phone")){
                sort_by = "phone_json";
            }
            else if(!sort_by.equals("null") && FieldType.equals("multi-email")){
                sort_by = "email_json";
            }

        }

        if(sort_by == null)
            sort_by = "";

        // The tag column is requested when the list layout contains a tag field.
        if (dbDynamicForm.getLayoutListFieldExists(moduleName,"tag")){
            select_fields.add("tag");
        }

        if(moduleName.equals("Whatsapp")) {

            // filter_by keeps the date choice while the request sorts by sending_date; during
            // automation the rows restart from page 0.
            filter_by=sort_by;
            if(myPreference.getBooleanData("KEY_AUTOMATION_STARTED")){
                this.offset=0;
                this.linkedHashMapsData = new ArrayList<>();
            }
            sort_by = "sending_date";
        }

        // With the KEY_IS_ELICA_CRM flag set, the Ticket list replaces any where clause with one
        // excluding closed tickets.
        if(myPreference.getBooleanData(Constant.KEY_IS_ELICA_CRM)){
            if(moduleName.equals("Ticket")) whereCondition = "tickets.status != 'closed'";
        }

        if (getActivity() != null) {
            getEntryList.getEntryList(getActivity(), record_UID, moduleName, search, sortby, sort_by, whereCondition, selected_save_search_id, this.offset, module_search_fields, select_fields, maxValue, isFavorite, IsSavedSearch, new ArrayList<>(), new HashMap<>(), base64OfADSearch, new ArrayList<>(), new GetEntryList.VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    // On failure the auto-dialer flags are cleared, the list empties with the
                    // message, and a running automation stops when no rows remain.
                    if (getActivity() != null) {
                        myPreference.saveBooleanData("is_auto_dialer_running", false);
                        myPreference.saveBooleanData("is_call_ended", false);
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialogCustom.dismissDialog(getActivity());
                                UniversalSingletons.Companion.showHideMenuRefreshProgressBar(refreshProgress,getActivity(),false);
                                if (moduleListAdapter != null) moduleListAdapter.clear();
                                setTextError(message);
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    ShowCaseView();
                                }
                                if (moduleListAdapter != null && moduleListAdapter.getList().isEmpty() && myPreference.getBooleanData("KEY_AUTOMATION_STARTED")) {
                                    ToastMsgCustom.ShowInfoMsg(getActivity(), "Automation stopped..No more data Found");
                                    if (getActivity() != null) {
                                        ServiceManager.Companion.stopBackGroundService(FloatingWindow.class, getActivity());
                                        myPreference.saveBooleanData("KEY_AUTOMATION_STARTED", false);
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onResponse(String response) {

                    if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UniversalSingletons.Companion.showHideMenuRefreshProgressBar(refreshProgress,getActivity(),false);
                            // A response of "null" or empty text is shown as an empty-response
                            // error and clears the auto-dialer flags.
                            if ((response.trim().equals("null") || response.isEmpty()) == false) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    AlertDialogCustom.dismissDialog(getActivity());
                                    if ((jsonObject.get("status").equals(200)) == true) {
                                        // A 200 with error_message shows it, stops the auto-dialer
                                        // flags and adds no rows.
                                        if (jsonObject.has("error_message")) {
                                            if(moduleListAdapter != null) moduleListAdapter.notifyDataSetChanged();
                                            setTextError(jsonObject.getString("error_message"));
                                            myPreference.saveBooleanData("is_auto_dialer_running", false);
                                            myPreference.saveBooleanData("is_call_ended", false);
                                            AlertDialogCustom.showDialog(getActivity(),getActivity().getResources().getString(R.string.alert), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                        } else {
                                            JSONArray dataArray = jsonObject.optJSONArray("data");
                                            JSONArray relationshipListArray = new JSONArray();
                                            if (jsonObject.has("relationship_list"))
                                                relationshipListArray = jsonObject.optJSONArray("relationship_list");

                                            int dataObjCount = dataArray != null ? dataArray.length() : 0;

                                            if (dataObjCount > 0) {

                                                if(moduleListAdapter != null) {

                                                    // Selections are taken from the current adapter
                                                    // before it is replaced.
                                                    selectedItems = new SparseBooleanArray();
                                                    selectedItems = moduleListAdapter.getSelectedItemsArray();

                                                }

                                                // Every value of each row is stored as a string,
                                                // keeping key order.
                                                for (int i = 0; i < dataObjCount; i++) {
                                                    JSONObject keyObj = dataArray.getJSONObject(i);
                                                    Iterator<String> dataKey = keyObj.keys();
                                                    NewCRMData = new LinkedHashMap();

                                                    while (dataKey.hasNext()) {

                                                        String dataKeyName = dataKey.next();
                                                        NewCRMData.put(dataKeyName, keyObj.getString(dataKeyName));
                                                    }

                                                    linkedHashMapsData.add(NewCRMData);
                                                }

                                                // Links are matched to rows by position. While fewer
                                                // lists exist than rows, each link opens a new list;
                                                // after that, links are appended round-robin from
                                                // row 0. With 2 rows and 4 links, links 1 and 2 open
                                                // lists for rows 0 and 1, then links 3 and 4 join
                                                // rows 0 and 1.
                                                if(relationshipListArray != null && relationshipListArray.length() > 0) {
                                                    int relationCount = relationshipListArray.length();
                                                    if (relationCount > 0) {
                                                        int j = 0;
                                                        for (int i = 0; i < relationCount; i++) {
                                                            JSONArray relationshipLinkArray = relationshipListArray.getJSONObject(i).getJSONArray("link_list");

                                                            int linkCount = relationshipLinkArray.length();
                                                            for (int k = 0; k < linkCount; k++) {
                                                                JSONObject keyObj = relationshipLinkArray.getJSONObject(k);
                                                                LinkedHashMap relationshipLinkHashMap = new LinkedHashMap<>();
                                                                relationshipLinkHashMap.put("module_name", keyObj.getString("name"));
                                                                relationshipLinkHashMap.put("table_name", keyObj.has("table_name") ? keyObj.getString("table_name") : "");
                                                                relationshipLinkHashMap.put("records", Utils.GetListRecordsDataOnMap(keyObj.getJSONArray("records")));

                                                                int linkedHashMapsDataCount = linkedHashMapsData.size();
                                                                if (linkedHashMapRelationship.size() < linkedHashMapsDataCount) {

                                                                    ArrayList<LinkedHashMap> relationshipHashMap = new ArrayList<>();
                                                                    relationshipHashMap.add(relationshipLinkHashMap);
                                                                    linkedHashMapRelationship.add(relationshipHashMap);
                                                                } else {
                                                                    ArrayList<LinkedHashMap> relationshipHashMap;
                                                                    if (j < linkedHashMapsDataCount) {
                                                                        relationshipHashMap = linkedHashMapRelationship.get(j);
                                                                        relationshipHashMap.add(relationshipLinkHashMap);
                                                                        linkedHashMapRelationship.set(j, relationshipHashMap);
                                                                    } else {
                                                                        j = 0;
                                                                        relationshipHashMap = linkedHashMapRelationship.get(0);
                                                                        relationshipHashMap.add(relationshipLinkHashMap);
                                                                        linkedHashMapRelationship.set(0, relationshipHashMap);
                                                                    }
                                                                    j++;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }


                                                // Every meta key is stored; current_page, from, to
                                                // and total are copied into the paging fields, and a
                                                // JSON null for any of them sets that field to 0.
                                                JSONObject keyObj2 = jsonObject.getJSONObject("meta");
                                                Iterator<String> metaKey = keyObj2.keys();

                                                while (metaKey.hasNext()) {
                                                    String metaKeyName = metaKey.next();
                                                    LinkedlistMeta.put(metaKeyName, keyObj2.getString(metaKeyName));

                                                    if (!keyObj2.isNull("current_page")) {
                                                        if (metaKeyName.equals("current_page")) {
                                                            offset = Integer.parseInt(keyObj2.getString(metaKeyName));
                                                        }
                                                    } else
                                                        offset = 0;

                                                    if (!keyObj2.isNull("from")) {
                                                        if (metaKeyName.equals("from")) {
                                                            from_meta_data = Integer.parseInt(keyObj2.getString(metaKeyName));
                                                        }
                                                    } else
                                                        from_meta_data = 0;

                                                    if (!keyObj2.isNull("to")) {
                                                        if (metaKeyName.equals("to")) {
                                                            nextOffset = Integer.parseInt(keyObj2.getString(metaKeyName));
                                                        }
                                                    } else
                                                        nextOffset = 0;

                                                    if (!keyObj2.isNull("total")) {
                                                        if (metaKeyName.equals("total")) {
                                                            resultCount = Integer.parseInt(keyObj2.getString(metaKeyName));
                                                        }
                                                    } else
                                                        resultCount = 0;


                                                }
                                                // The loaded count is to minus from plus one, so
                                                // from 21 to 40 reports 20 rows.
                                                if (resultCount > 0 && getActivity() != null && !getActivity().isDestroyed()) {
                                                    Snackbar.make(
                                                            getActivity().findViewById(android.R.id.content),
                                                            (nextOffset - from_meta_data + 1) + " " + getString(R.string.New_record_Loaded_recently),
                                                            Snackbar.LENGTH_LONG
                                                    ).show();
                                                }

                                              // Stored so the scroll listener and
                                              // refreshAutomationItems can find current_page.
                                              ArrayLinkedlistLinks.add(LinkedlistMeta);

                                                headerSubHeaderField.put("header",header);
                                                headerSubHeaderField.put("subHeader",subHeader);
                                                headerSubHeaderField.put("module_name",moduleName);
                                                headerSubHeaderField.put("getAll", "0");
                                                AlertDialogCustom.dismissDialog(getContext());
                                                // The adapter is rebuilt over all accumulated rows
                                                // and the auto-dialer is offered a start; it dials
                                                // only when both auto-dialer flags are set.
                                                if(moduleListAdapter != null) {
                                                    moduleListAdapter = new ListAdapter(getActivity(), moduleName,"", linkedHashMapsData, linkedHashMapRelationship, headerSubHeaderField, "DASHBOARD_LIST", "", "", "","","", multiField_address, multiField_email, multiField_phone,"",listLiveData, i -> {
                                                        displayCount1(nextOffset-i,resultCount);
                                                    },selectedItems);

                                                    listview_modules.setAdapter(moduleListAdapter);
                                                    moduleListAdapter.notifyDataSetChanged();
                                                    moduleListAdapter.setMode(Attributes.Mode.Single);
                                                    startAutoDialer(autoDialerStartInterval,true);
                                                }
                                                // Other modules scroll to the first new row, for
                                                // example position 20 when from is 21, and show
                                                // "to/total"; Whatsapp shows the adapter's row
                                                // count.
                                                if(!moduleName.equals("Whatsapp")) {
                                                    listview_modules.setSelection(from_meta_data - 1);
                                                    displayCount1(nextOffset, resultCount);
                                                }
                                                else if(moduleListAdapter != null) displayCount1(moduleListAdapter.getList().size(),resultCount);
                                                else displayCount1(nextOffset, resultCount);

                                            } else {
                                                if (getActivity() != null && !getActivity().isDestroyed()){
                                                    Snackbar.make(
                                                            getActivity().findViewById(android.R.id.content),
                                                            getString(R.string.No_record),
                                                            Snackbar.LENGTH_LONG
                                                    ).show();
                                                }
                                                setTextError(getActivity().getResources().getString(R.string.no_result));
                                                if(myPreference.getBooleanData("KEY_AUTOMATION_STARTED")) stopTimer();
                                                myPreference.saveBooleanData("is_auto_dialer_running", false);
                                            }
                                        }
                                    } else {setTextError(APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(getActivity(),jsonObject)); }
                                 } catch (JSONException e) {
                                    e.printStackTrace();
                                    AlertDialogCustom.dismissDialog(getActivity());
                                    setTextError(getResources().getString(R.string.catch_error));
                                }
                            } else {
                                AlertDialogCustom.dismissDialog(getActivity());
                                setTextError(getActivity().getResources().getString(R.string.empty_response));
                                myPreference.saveBooleanData("is_auto_dialer_running", false);
                                myPreference.saveBooleanData("is_call_ended", false);
                            }
                            // The feature tour is offered after each response while the activity
                            // is not finishing.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                ShowCaseView();
                            }
                            // Cleared after any handled response so scrolling can request the next
                            // page.
                            loadingMore = false;
                        }
                    });
                    }
                }
            });
            // The keyboard is kept hidden after starting a load.
            if (getActivity() != null)
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    //    This is used for empty view
    private void setTextError(String messageType) {
        // Hides the count, makes the empty frame the list's empty view and lets CheckConfig write
        // the text for this message and filter.
        if (getActivity() != null) {
            if (tvCount != null) {
                tvCount.setVisibility(View.GONE);
            }
            if (fl_empty != null) {
                if (listview_modules != null) {
                    listview_modules.setEmptyView(fl_empty);
                }
                fl_empty.setVisibility(View.VISIBLE);
            }
            CheckConfig.Companion.setTextViewError(getActivity(), messageType, tv_empty, main_filter);
        }
    }

    /**
     * Adds the field once when it is missing; nothing is added to an empty list or for an empty or
     * null name.
     */
    public void AddFieldNameIfDoesnotExists(String fieldname) {
        if (!select_fields.isEmpty()) {
            for (int i = 0; i < select_fields.size(); i++) {
                if (select_fields.size() > 0) {
                    if (!select_fields.contains(fieldname)) {
                        if (fieldname != null && !fieldname.equals("")) {
                            select_fields.add(fieldname);
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the dialog for choosing and ordering list fields with dragging, search, reset to
     * default and save actions.
     */
    public void OrderingList() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View subView = inflater.inflate(R.layout.dragging_items_layout, null);
        lvMain = subView.findViewById(R.id.lvMain);
        EditText inputSearch = subView.findViewById(R.id.inputSearch);
        TextView txtEmptyView = subView.findViewById(R.id.txtEmpty);
        RecyclerView recyclerViewList = subView.findViewById(R.id.RecylerViewList);
        ImageView Settings = subView.findViewById(R.id.Settings);
        ImageView Save = subView.findViewById(R.id.Save);
        Button btnDone = subView.findViewById(R.id.btnDone);
        Button btnCancel = subView.findViewById(R.id.btncancel);

        if (getActivity() != null) {
            btnDone.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            btnCancel.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        }
        String moduleNames = dbDynamicForm.getModuleName(moduleName, "module_name", "module_plural");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(moduleNames + " Layout Selections");
        builder.setCustomTitle(Utils.getAlertHeaderView(moduleNames + " Layout Selections", getContext()));
        builder.setView(subView);

        AlertDialog alertDialog_select = builder.create();
        alertDialog_select.setCanceledOnTouchOutside(false);
        alertDialog_select.show();
        inputSearch.setHint("Search Fields ");
        if (FieldsList.size() == 0) {
            txtEmptyView.setVisibility(View.VISIBLE);
        } else {
            txtEmptyView.setVisibility(View.GONE);
        }
        recyclerViewList.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewList.setNestedScrollingEnabled(false);
        // Rows move up or down by dragging; swipe directions are zero, so swiping is off.
        DragRVTouchHelper dragRVTouchHelper = new DragRVTouchHelper(this, ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragRVTouchHelper);
        itemTouchHelper.attachToRecyclerView(recyclerViewList);
        draggableAdapter = new DraggableAdapter(getActivity(), FieldsList);
        recyclerViewList.setAdapter(draggableAdapter);

        btnCancel.setOnClickListener(v -> alertDialog_select.dismiss());

        // Settings offers a reset to the default layout, which also reloads the list.
        Settings.setOnClickListener(v -> {
            String titles=getString(R.string.yes);
            AlertDialogCustom.showInformationDialog(getActivity(),titles, "Cancel", getString(R.string.change_default_list_title),
                    getString(R.string.default_fields_settings), true, new AlertDialogCustom.AlertDialogClickListener() {
                        @Override
                        public void positiveClickListener() {
                            DefaultListHeaderSubHeader();
                            AlertDialogCustom.dismissDialog(getActivity());
                            alertDialog_select.dismiss();
                            ToastMsgCustom.ShowSuccessMsg(getActivity(), getString(R.string.default_list_save));
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(getActivity());
                        }
                    });

        });
        // Clearing the search text refilters the adapter with an empty query through the
        // TextWatcher before the save is confirmed.
        Save.setOnClickListener(v -> {
            inputSearch.setText("");
            String titles=getString(R.string.yes);
            AlertDialogCustom.showQuestionDialog(getActivity(), titles, "Cancel",
                    String.format(getResources().getString(R.string.change_list_description), moduleNames),
                    "", new AlertDialogCustom.AlertDialogClickListener() {
                        @Override
                        public void positiveClickListener() {
                            SaveListFields(moduleName, alertDialog_select);
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(getActivity());
                        }
                    });
        });

        // The keyboard search key filters and hides the keyboard; typing also filters on every
        // change.
        inputSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                draggableAdapter.getFilter().filter(inputSearch.getText().toString());
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                return true;
            }
            return false;
        });

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                draggableAdapter.getFilter().filter(inputSearch.getText().toString());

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
     * Saves the chosen fields when at least two are selected, then applies them; otherwise shows
     * the minimum or maximum field error. The loop leaves the last selected map's values and keys
     * in selectedText and selectedFieldsList.
     */
    private void SaveListFields(String moduleName, AlertDialog alertDialog_select) {
        if (draggableAdapter.getSelected().size() > 0) {
            ArrayList<LinkedHashMap<String, String>> selectedObjectItemData = draggableAdapter.getSelected();
            Collection<String> selectedText = new ArrayList<>();
            Set<String> selectedFieldsList = new HashSet<>();
            for (LinkedHashMap<String, String> hashMap : selectedObjectItemData) {
                selectedText = hashMap.values();
                selectedFieldsList = hashMap.keySet();
            }
            ArrayList<String> fieldsListSize = new ArrayList<>(selectedFieldsList);
            if (selectedText.size() == myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS") || selectedText.size() >= 2) {
                Utils.SaveListConfiguration(getActivity(), moduleName, fieldsListSize, "KEY_DYNAMIC_LIST");
                ApplyOrderings(fieldsListSize);
                AlertDialogCustom.dismissDialog(getActivity());
                alertDialog_select.dismiss();
                ToastMsgCustom.ShowSuccessMsg(getActivity(), getString(R.string.dynamic_list_save));
            } else {
                if (selectedObjectItemData.size() < 2) {
                    if (getActivity() != null)
                        Utils.GetFieldsErrorString(getActivity(), lvMain, "MIN_FIELD_ERROR");
                } else if (selectedObjectItemData.size() > myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS")) {
                    if (getActivity() != null) {
                        Utils.GetFieldsErrorString(getActivity(), lvMain, "MAX_FIELD_ERROR");
                    }
                }
            }
        } else {
            if (getActivity() != null)
                Utils.GetFieldsErrorString(getActivity(), lvMain, "MIN_FIELD_ERROR");
        }
    }

    /**
     * Rebuilds the requested columns from the new order: first field as header, second as
     * sub-header, the rest only in card view, plus id and assigned_user_id, then reloads.
     */
    public void ApplyOrderings(List<String> newFieldlist) {
        select_fields.clear();
        String nameType;
        String type;
        ArrayList<HashMap<String, Object>> datalistField;
        // Field definitions come from the memory cache under the module name plus "def", loaded
        // from the database on a miss.
        if (Cache.getInstance().getLru().get(moduleName + "def") != null) {
            datalistField = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(moduleName + "def");
        } else {
            datalistField = dbDynamicForm.getFieldDef(moduleName);
            Cache.getInstance().getLru().put(moduleName + "def", datalistField);
        }
        for (int i = 0; i < newFieldlist.size(); i++) {
            nameType = newFieldlist.get(i);
            type = GetFieldTypeFromFieldName(datalistField, nameType);
            switch (i) {
                case 0:
                    header = CheckRelateFieldForList(nameType, type);
                    break;
                case 1:
                    subHeader = CheckRelateFieldForList(nameType, type);
                    break;
                default:
                    if (myPreference.getData("VIEW_TYPE").equals("card")) {
                        CheckRelateFieldForList(nameType, type);
                    }
                    break;
            }
        }
        select_fields.add("id");
        if (subHeader != null && !subHeader.isEmpty()) {
            select_fields.add(subHeader);
        }

        if (!(header == null) && !header.isEmpty()) {
            select_fields.add(header);
        }
        select_fields.add("id");
        select_fields.add("assigned_user_id");
        Log.e("Alex==>>", "refreshItemsOfFirstPage: 6");
        refreshItemsOfFirstPage(Constant.MAX_RESULT);
    }


    /**
     * Linear search returning the type of the first definition whose name matches, or an empty
     * string when none does.
     */
    public String GetFieldTypeFromFieldName(ArrayList<HashMap<String, Object>> datalistField, String fieldName) {
        String type;
        String FieldsName;
        for (int i = 0; i < datalistField.size(); i++) {
            type = "";
            FieldsName = "";
            if (datalistField.get(i).containsKey("type")) {
                type = Objects.requireNonNull(datalistField.get(i).get("type")).toString();
            }
            if (datalistField.get(i).containsKey("name")) {
                FieldsName = Objects.requireNonNull(datalistField.get(i).get("name")).toString();
            }

            if (FieldsName.equals(fieldName)) {
                return type;
            }
        }
        return "";
    }


    /**
     * Moves an item by adjacent swaps so every step can be animated: dragging from 1 to 3 swaps 1
     * and 2, then 2 and 3, shifting the two items between up one place.
     */
    @Override
    public void onMove(int start, int dest) {
        if (start < dest) {
            for (int i = start; i < dest; i++) {
                Collections.swap(FieldsList, i, i + 1);
                draggableAdapter.notifyItemMoved(i, i + 1);
            }
        } else if (start > dest) {
            for (int i = start; i > dest; i--) {
                Collections.swap(FieldsList, i, i - 1);
                draggableAdapter.notifyItemMoved(i, i - 1);
            }
        }
    }

    /**
     * Toggles one row; when nothing stays selected the toolbar returns and the mode ends,
     * otherwise the mode shows the module's plural name and the selected count.
     */
    private void toggleSelection(int position) {
        moduleListAdapter.toggleSelection(position);
        int count = moduleListAdapter.getSelectedItemCount();
        if (count == 0) {
            ShowHideToolbar(true);
            actionMode.finish();
        } else {
            ShowHideToolbar(false);
            String moduleNames = dbDynamicForm.getModuleName(moduleName, "module_name", "module_plural");

            actionMode.setTitle(moduleNames);
            actionMode.setSubtitle("Selected : " + count);
            actionMode.invalidate();
        }
    }

    /**
     * Opens the detail screen for a row. Modules configured for contact details use
     * ContactDetailActivity; otherwise Call and Message, Email and Campaign have their own
     * screens. Row clicks pass the contact number as recordName.
     */
    private void OnRecordClick(String recordId, String recordName, String moduleName) {
        if (CheckConfig.Companion.ifModuleConfigApplied(getActivity(), moduleName, "Contact_detail_enabled_modules")) {
            Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
            intent.putExtra("record_id", recordId);
            intent.putExtra("module_name", moduleName);
            intent.putExtra("record_name", recordName);
            startActivity(intent);
        } else {
            switch (moduleName) {

                case "Call":
                case "Message":
                    Intent intent2 = new Intent(getActivity(), CallDetailActivity.class);
                    intent2.putExtra("record_id", recordId);
                    intent2.putExtra("module_name", moduleName);
                    intent2.putExtra("record_name", recordName);
                    startActivity(intent2);
                    break;
                case "Email":
                    Intent intent3 = new Intent(getActivity(), EmailDetailActivity.class);
                    intent3.putExtra("record_id", recordId);
                    // Email and the default branch send this fragment's module name; the other
                    // branches send the name passed in.
                    intent3.putExtra("module_name", this.moduleName);
                    intent3.putExtra("record_name", recordName);
                    startActivity(intent3);
                    break;
                case "Campaign":
                    Intent intent4 = new Intent(getActivity(), CampaignDetailActivity.class);
                    intent4.putExtra("record_id", recordId);
                    intent4.putExtra("module_name", moduleName);
                    intent4.putExtra("record_name", recordName);
                    startActivity(intent4);
                    break;
                default:
                    Intent intent = new Intent(getActivity(), DynamicDetailsActivity.class);
                    intent.putExtra("record_id", recordId);
                    intent.putExtra("module_name", this.moduleName);
                    intent.putExtra("record_name", recordName);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Sends a mass action for this module and reports the result on the UI thread: error text in a
     * dialog, message text in a snackbar, non-200 responses to the shared handler.
     */
    public void setMassActionAPI(String call, Map<String, Object> name_value_list) {
        if (getActivity() != null) {
            massActionAPI.getMassAction(getActivity(), call, name_value_list, new MassActionAPI.VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialogCustom.dismissDialog(getActivity());
                                APIErrorHandling.Companion.displayHttpErrorHandling(getActivity(), message);

                            }
                        });
                    }
                }

                @Override
                public void onResponse(String response) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (response.isEmpty() || response.equals("null")) {
                                    AlertDialogCustom.dismissDialog(getActivity());
                                    AlertDialogCustom.showDialog(getActivity(), getResources().getString(R.string.error), getResources()
                                            .getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                } else {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.get("status").equals(200)) {
                                            if (jsonObject.has("error_message")) {
                                                AlertDialogCustom.showDialog(getActivity(), getResources().getString(R.string.error),
                                                        jsonObject.optString("error_message"), "MESSAGE_ERROR_TYPE");
                                            } else if (!(jsonObject.optString("message").trim().isEmpty())) {
                                                Snackbar.make(relMain, jsonObject.optString("message"), Snackbar.LENGTH_LONG).show();
                                            }
                                        } else {
                                            AlertDialogCustom.dismissDialog(getActivity());
                                            APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(getActivity(), jsonObject);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        AlertDialogCustom.dismissDialog(getActivity());
                                        AlertDialogCustom.showDialog(getActivity(), getString(R.string.error), getString
                                                (R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                    }
                                }

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Shows or hides the host's support action bar; nothing happens when the host has none.
     */
    private void ShowHideToolbar(boolean isShow)
    {
        if(getActivity()!=null && ((AppCompatActivity)getActivity()).getSupportActionBar()!=null)
        {
            if(isShow)
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            else
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }
    }

    private void AdvanceSearchInfo(int visibility) {
        advance_search_hint.setVisibility(visibility);

    }

    /**
     * Clears any advanced search, then applies the chosen filter, stores it and reloads. A saved
     * search uses pos as its SaveSearchList index and is stored as "name/id"; with an empty list
     * it falls back to My Records.
     */
    public void ClearADSearchAndApplyFilter(String Selected, int pos) {
        advanceSearchBase64 = "";
        myPreference.saveData("Advance Search Encode" + moduleName, "");
        AdvanceSearchInfo(View.GONE);
        main_filter = Selected;
        switch (Selected) {
            case "All Records":
                Favorites = false;
                record_UID = "";
                ss_name = "";
                Selected_save_search_id = "";
                if (moduleListAdapter != null)
                    moduleListAdapter.clear();
                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, "", Constant.MAX_RESULT);
                myPreference.saveData("MAIN_FILTER" + moduleName, Selected);
                break;
            case "My Records":
                Favorites = false;
                record_UID = userId;
                ss_name = "";
                Selected_save_search_id = "";
                if (moduleListAdapter != null)
                    moduleListAdapter.clear();
                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, "", Constant.MAX_RESULT);
                myPreference.saveData("MAIN_FILTER" + moduleName, "My Records");
                break;
            case "My Favorites":
                Favorites = true;
                record_UID = "";
                ss_name = "";
                Selected_save_search_id = "";
                if (moduleListAdapter != null)
                    moduleListAdapter.clear();
                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, "", Constant.MAX_RESULT);
                myPreference.saveData("MAIN_FILTER" + moduleName, "My Favorites");
                break;
            default:
                if (SaveSearchList != null && !SaveSearchList.isEmpty()) {
                    Favorites = false;
                    record_UID = "";
                    if (moduleListAdapter != null)
                        moduleListAdapter.clear();
                    ss_name = Selected;
                    Selected_save_search_id = SaveSearchList.get(pos).get("id");
                    myPreference.saveData("MAIN_FILTER" + moduleName, ss_name + "/" + Selected_save_search_id);
                    setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, "", Constant.MAX_RESULT);
                    tv_sort_by.setVisibility(View.GONE);
                    vs_sort_order.setVisibility(View.GONE);
                    linear_filter.setVisibility(View.GONE);
                } else {
                    Favorites = false;
                    record_UID = userId;
                    ss_name = "";
                    Selected_save_search_id = "";
                    if (moduleListAdapter != null)
                        moduleListAdapter.clear();
                    main_filter = "My Records";
                    setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, "", Constant.MAX_RESULT);
                    myPreference.saveData("MAIN_FILTER" + moduleName, "My Records");
                }
                break;
        }
    }

    /**
     * Runs the feature tour for the filter and sort labels; the order depends on the module and
     * which labels are visible, and the second step starts when the first is dismissed.
     */
    private void ShowCaseView() {
        if (getActivity() != null) {
            if (moduleName.equals("Account") || moduleName.equals("Contact") || moduleName.equals("Lead") || moduleName.equals("Call")) {
                if (moduleName.equals("Call")) {
                    AppTourSingleton.Companion.showMaterialPromptForRectangle(getActivity(),tv_filter, getResources().getString(R.string.tv_filter_Title), getResources().getString(R.string.tv_filter_Message),new AppTourSingleton.Companion.AppTourInterface(){
                        @Override
                        public void onTourDismiss() {

                        }
                    });
                } else {
                    AppTourSingleton.Companion.showMaterialPromptForRectangle(getActivity(),tv_sort_by, getResources().getString(R.string.tv_sort_by_Title), getResources().getString(R.string.tv_sort_by_Message), new AppTourSingleton.Companion.AppTourInterface() {
                        @Override
                        public void onTourDismiss() {
                            if (getActivity() != null && !getActivity().isFinishing() && tv_filter.getVisibility() == View.VISIBLE) {
                                AppTourSingleton.Companion.showMaterialPromptForRectangle(getActivity(),tv_filter, getResources().getString(R.string.tv_filter_Title), getResources().getString(R.string.tv_filter_Message), new AppTourSingleton.Companion.AppTourInterface() {
                                    @Override
                                    public void onTourDismiss() {

                                    }
                                });
                            }
                        }
                    });
                }
            } else {
                if (tv_filter.getVisibility() == View.VISIBLE && tv_sort_by.getVisibility() == View.VISIBLE) {
                    AppTourSingleton.Companion.showMaterialPromptForRectangle(getActivity(),tv_filter, getResources().getString(R.string.tv_filter_Title),  getResources().getString(R.string.tv_filter_Message), new AppTourSingleton.Companion.AppTourInterface() {
                        @Override
                        public void onTourDismiss() {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                AppTourSingleton.Companion.showMaterialPromptForRectangle(getActivity(),tv_sort_by, getResources().getString(R.string.tv_sort_by_Title),  getResources().getString(R.string.tv_sort_by_Message), new AppTourSingleton.Companion.AppTourInterface() {
                                    @Override
                                    public void onTourDismiss() {

                                    }
                                });
                            }
                        }
                    });
                } else if (tv_sort_by.getVisibility() == View.VISIBLE) {
                    AppTourSingleton.Companion.showMaterialPromptForRectangle(getActivity(),tv_sort_by, getResources().getString(R.string.tv_sort_by_Title), getResources().getString(R.string.tv_sort_by_Message), new AppTourSingleton.Companion.AppTourInterface() {
                        @Override
                        public void onTourDismiss() {
                            if (tv_filter.getVisibility() == View.VISIBLE && tv_sort_by.getVisibility() == View.VISIBLE) {
                                AppTourSingleton.Companion.showMaterialPromptForRectangle(getActivity(),tv_filter, getResources().getString(R.string.tv_filter_Title),  getResources().getString(R.string.tv_filter_Message), new AppTourSingleton.Companion.AppTourInterface() {
                                    @Override
                                    public void onTourDismiss() {

                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds the Whatsapp automation sheet, prefilled from stored counts, with permission
     * shortcuts and a start button.
     */
    private void showBottomSheetDialog() {

        if (getActivity() != null) {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialog);

            UniversalSingletons.Companion.languageSelection(getActivity());

            bottomSheetDialog.setContentView(R.layout.automation_settings_dialog);
            bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            EditText executionNumber = bottomSheetDialog.findViewById(R.id.ExecutionNumber);
            RelativeLayout rl_main_batches = bottomSheetDialog.findViewById(R.id.rl_main_batches);
            EditText pauseNumber = bottomSheetDialog.findViewById(R.id.pauseNumber);
            EditText pauseMin = bottomSheetDialog.findViewById(R.id.pauseMin);
            EditText edt_whatsapp_interval = bottomSheetDialog.findViewById(R.id.edt_whatsapp_interval);
            LinearLayout accessibilityPermission = bottomSheetDialog.findViewById(R.id.accessibility_permission);
            LinearLayout drawoverappPermission = bottomSheetDialog.findViewById(R.id.drawoverapp_permission);
            Button button_start = bottomSheetDialog.findViewById(R.id.button_start);
            TextView button_cancel = bottomSheetDialog.findViewById(R.id.button_cancel);
            batches_checkbox = bottomSheetDialog.findViewById(R.id.batches_checkbox);
            accessibility_permission_icon = bottomSheetDialog.findViewById(R.id.accessibility_permission_icon);
            drawoverapp_permission_icon = bottomSheetDialog.findViewById(R.id.drawoverapp_permission_icon);
            BottomSheetBehavior behavior = bottomSheetDialog.getBehavior();
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            if (button_cancel != null) {
                button_cancel.setOnClickListener(view -> {
                    bottomSheetDialog.dismiss();
                });
            }

            // The batch settings show only while the batch box is ticked, and each change is
            // stored.
            if (myPreference.getBooleanData("KEY_AUTOMATION_BATCHES")) {
                batches_checkbox.setChecked(true);
                if (rl_main_batches != null) {
                    rl_main_batches.setVisibility(View.VISIBLE);
                }
            }

            batches_checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    if (rl_main_batches != null) {
                        rl_main_batches.setVisibility(View.VISIBLE);
                    }
                    myPreference.saveBooleanData("KEY_AUTOMATION_BATCHES", true);

                } else {
                    if (rl_main_batches != null) {
                        rl_main_batches.setVisibility(View.GONE);
                    }
                    myPreference.saveBooleanData("KEY_AUTOMATION_BATCHES", false);
                }
            });
            // The interval is prefilled only when a non-zero value was stored; counts and pause
            // values are shown as stored, 0 included.
            int ExecutionNumber = myPreference.getDataInt("KEY_EXECUTION_NUMBER");
            int whatsapp_interval = myPreference.getDataInt("KEY_WHATSAPP_INTERVAL");
            if (edt_whatsapp_interval != null && whatsapp_interval != 0) {
                edt_whatsapp_interval.setText(String.valueOf(whatsapp_interval));
            }
            if (executionNumber != null) {
                executionNumber.setText(String.valueOf(ExecutionNumber));
            }
            if (pauseNumber != null) {
                pauseNumber.setText(String.valueOf(myPreference.getDataInt("KEY_PAUSE_NUMBER")));
            }
            if (pauseMin != null) {
                pauseMin.setText(String.valueOf(myPreference.getDataInt("KEY_PAUSE_MINUTE")));
            }

            // Icons reflect current permissions each time the sheet opens.
            PermissionIcons();

            if (accessibilityPermission != null)
                accessibilityPermission.setOnClickListener(view -> {
                    AccessibilityPermissionDialog();
                });

            if (drawoverappPermission != null) {
                drawoverappPermission.setOnClickListener(view -> {
                    // 7: draw-over-apps permission check
                    if (!askPermission.CheckPermission(getActivity(), Constant.PERMISSION_DISPLAYOVER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getActivity().getPackageName()));
                        getActivity().startActivity(intent);
                    }
                });
            }


            if (button_start != null) {
                button_start.setOnClickListener(view -> {
                    startWhatsappAutomation(edt_whatsapp_interval, executionNumber, pauseNumber, pauseMin, bottomSheetDialog);
                });
            }

            bottomSheetDialog.show();
        }
    }

    /**
     * Validates the sheet, then starts sending: rows must exist, the message count must be
     * non-zero, the interval at least 8 seconds, batch fields non-zero when batching, and
     * accessibility plus overlay permissions granted. On success it snapshots the rows, stores the
     * settings, starts the floating window, keeps the screen on and sends the first message.
     */
    private void startWhatsappAutomation(EditText edt_whatsapp_interval, EditText executionNumber, EditText pauseNumber, EditText pauseMin, BottomSheetDialog mBottomSheetDialog) {
        boolean isServiceEnabled = Accessibility.bGetServiceStatus();
        if (getActivity() != null) {
            if (moduleListAdapter != null && moduleListAdapter.getCount() > 0) {
                executionNumberValue = 0;
                if (executionNumber != null && !executionNumber.getText().toString().isEmpty() && !executionNumber.getText().toString().equals("0")) {
                    executionNumberValue = Integer.parseInt(executionNumber.getText().toString().trim());
                    int interval;
                    if (edt_whatsapp_interval != null) {
                        try {
                            // Unparseable interval text becomes 0 and fails the 8-second check
                            // below.
                            interval = Integer.parseInt(edt_whatsapp_interval.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            interval = 0;
                        }
                    } else {
                        interval = 8;
                    }
                    if (interval < 8) {
                        edt_whatsapp_interval.requestFocus();
                        edt_whatsapp_interval.setError("Interval must be greater than 8");
                    } else if (batches_checkbox.isChecked() && pauseNumber != null && (pauseNumber.getText().toString().isEmpty() || pauseNumber.getText().toString().equals("0"))) {
                        pauseNumber.requestFocus();
                        pauseNumber.setError("Enter Message Count For Each Batch");
                    } else if (batches_checkbox.isChecked() && pauseMin != null && (pauseMin.getText().toString().isEmpty() || pauseMin.getText().toString().equals("0"))) {
                        pauseMin.requestFocus();
                        pauseMin.setError("Enter Minute Between Each Messages");
                    } else if (Utils.isAccessibilityOn(getActivity(), Accessibility.class) && askPermission.CheckPermission(getActivity(), Constant.PERMISSION_DISPLAYOVER)) {
                        // The message count must be at least the batch size; 10 messages with
                        // batches of 25 is rejected.
                        if (batches_checkbox.isChecked() && pauseNumber != null && executionNumberValue < Integer.parseInt(pauseNumber.getText().toString())) {
                            ToastMsgCustom.ShowErrorMsg(getActivity(), "Number of message must be greater than batches count.");
                        } else if (!isServiceEnabled && Utils.isAccessibilityOn(getActivity(), Accessibility.class)) {
                            new AlertDialog.Builder(getActivity()).setTitle("Service Stopped").setMessage("Your Accessibility service has been stopped. \nPlease turn off App For TeleCaller Accessibility Permission and turn it on again.").setIcon(R.mipmap.ic_launcher).setPositiveButton("OK", (dialog, which) -> {
                                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                                dialog.dismiss();
                            }).show();
                        } else {


                            ArrayList<LinkedHashMap> whatsappList = new ArrayList<>();
                            if (moduleListAdapter != null) {
                                whatsappList = moduleListAdapter.getList();
                            }

                            if (whatsappList.size() > 0) {
                                list = new ArrayList<>(whatsappList);
                                if (list.size() > 0) {
                                    if (batches_checkbox.isChecked()) {
                                        // Fallbacks of 25 messages and 5 minutes apply when a
                                        // field view is missing.
                                        pauseNumberValue = Integer.parseInt(pauseNumber != null ? pauseNumber.getText().toString() : "25");
                                        pauseMinutes = Integer.parseInt(pauseMin != null ? pauseMin.getText().toString() : "5");
                                        myPreference.saveDataInt("KEY_PAUSE_NUMBER", pauseNumberValue);
                                        myPreference.saveDataInt("KEY_PAUSE_MINUTE", pauseMinutes);
                                    }
                                    myPreference.saveBooleanData("KEY_AUTOMATION_STARTED", true);
                                    myPreference.saveDataInt("KEY_EXECUTION_NUMBER", executionNumberValue);
                                    myPreference.saveDataInt("KEY_WHATSAPP_INTERVAL", Integer.parseInt(edt_whatsapp_interval != null ? edt_whatsapp_interval.getText().toString() : "8"));
                                    mBottomSheetDialog.dismiss();
                                    if (getActivity() != null) {
                                        ServiceManager.Companion.startBackGroundService(FloatingWindow.class, null, getActivity());
                                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    }
                                    // Counters restart for the new run; later sends are triggered
                                    // from onResume.
                                    counter = 0;
                                    pauseCounter = 1;
                                    sendNext();
                                } else {
                                    mBottomSheetDialog.dismiss();
                                    if (getActivity() != null) {
                                        ServiceManager.Companion.stopBackGroundService(FloatingWindow.class, getActivity());
                                    }
                                    if (myPreference.getBooleanData("KEY_AUTOMATION_STARTED")) {
                                        myPreference.saveBooleanData("KEY_AUTOMATION_STARTED", false);
                                    }
                                }
                            } else {
                                mBottomSheetDialog.dismiss();
                                if (getActivity() != null) {
                                    ServiceManager.Companion.stopBackGroundService(FloatingWindow.class, getActivity());
                                    if (myPreference.getBooleanData("KEY_AUTOMATION_STARTED")) {
                                        myPreference.saveBooleanData("KEY_AUTOMATION_STARTED", false);
                                    }
                                }
                            }
                        }

                    } else {
                        ToastMsgCustom.ShowErrorMsg(getActivity(), "Please provide all permission first.");
                    }
                } else {
                    if (executionNumber != null) {
                        executionNumber.requestFocus();
                        executionNumber.setError("Enter Numbers Of Message To Send");
                    }
                }
            } else {
                ToastMsgCustom.ShowErrorMsg(getActivity(), "No Messages Available");
            }
        }
    }

    /**
     * Explains the accessibility permission and opens system accessibility settings; the agreement
     * box state is stored and pre-ticked when previously agreed.
     */
    private void AccessibilityPermissionDialog() {
        if (getActivity() != null) {

            View alert_dalog_accessibility = View.inflate(getActivity(), R.layout.accessbility_permission, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.accessibility_permission);
            builder.setMessage(R.string.accessibility_description);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setView(alert_dalog_accessibility);
            builder.setCustomTitle(Utils.getAlertHeaderView(getActivity().getString(R.string.accessibility_permission), getActivity()));

            AlertDialog dialog = builder.create();

            CheckBox checkbox = alert_dalog_accessibility.findViewById(R.id.checkbox);
            Button btn_positive = alert_dalog_accessibility.findViewById(R.id.positive);
            Button btn_negative = alert_dalog_accessibility.findViewById(R.id.negative);
            TextView terms_and_condition = alert_dalog_accessibility.findViewById(R.id.terms_and_condition);
            terms_and_condition.setMovementMethod(LinkMovementMethod.getInstance());
            terms_and_condition.setText(FromHtml.getHtmlBoldUnderLine(getActivity().getResources().getString(R.string.privacy_agreement), false, false));


            if (myPreference.getBooleanData("ACCESSIBILITY_IS_AGREED")) {
                btn_positive.setEnabled(true);
                checkbox.setChecked(true);
                btn_positive.setText("Continue");
            }
            checkbox.setOnCheckedChangeListener((compoundButton, b) -> {

                if (checkbox.isChecked()) {
                    btn_positive.setEnabled(true);
                    myPreference.saveBooleanData("ACCESSIBILITY_IS_AGREED", true);
                } else {
                    btn_positive.setEnabled(false);
                    myPreference.saveBooleanData("ACCESSIBILITY_IS_AGREED", false);
                }
            });


            btn_positive.setOnClickListener(v -> {
                dialog.dismiss();
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            });
            btn_negative.setOnClickListener(v -> {
                dialog.dismiss();
            });

            dialog.show();

        }
    }

    /**
     * Sends the first row and removes it from the adapter, so the next call takes the following
     * row. Variables in the text are replaced, the message and number are stored, and the send
     * intent opens; onResume then decides the next step.
     */
    public void sendNext() {
        if (getActivity() != null) {
            if (Utils.isNetworkAvailable(getActivity())) {

                if (moduleListAdapter != null) {
                    ArrayList<LinkedHashMap> listData = moduleListAdapter.getList();
                    if (listData.size() > 0) {
                        try {
                            LinkedHashMap hashMap = listData.get(0);

                            // whatsapp_number, description and id are required; a missing key
                            // throws into the outer catch, which stops the automation.
                            String number = hashMap.get("whatsapp_number").toString();
                            String message = hashMap.get("description").toString();
                            String id = hashMap.get("id").toString();

                            String phoneNumberVerified = CheckConfig.Companion.getPhoneNumberVerified(number);


                            try {
                                if (moduleListAdapter != null) {
                                    moduleListAdapter.RemoveItem(0);
                                    moduleListAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Counted before sending, so automationWithoutBatches compares the
                            // requested count with messages already handed off.
                            counter++;


                            for (String variables : Constant.WHATSAPP_VARIABLES) {
                                if (message.contains(variables)) {
                                    message = Utils.replaceItem(getContext(), message, variables);
                                }
                            }
                            try {
                                myPreference.saveData("KEY_MESSAGE_DESCRIPTION", message);
                                myPreference.saveData("KEY_AUTOMATION_MESSAGE_NUMBER", number);
                                IntentActions.Companion.sendWhatsappMsg(getActivity(), moduleName, id, phoneNumberVerified, message);

                            } catch (Exception e) {
                                e.printStackTrace();

                                Map<String, Object> attributes_log = new HashMap<>();
                                attributes_log.put("Send_Message_Catch", e.getMessage());
                                UniversalSingletons.Companion.intercomEventCall(getActivity(), "Lat-App-Automation", attributes_log);

                            }
                        } catch (Exception e) {

                            Map<String, Object> attributes_log = new HashMap<>();
                            attributes_log.put("Automation_Catch", e.getMessage());
                            UniversalSingletons.Companion.intercomEventCall(getActivity(), "Lat-App-Automation", attributes_log);
                            if (getActivity() != null) {
                                ServiceManager.Companion.stopBackGroundService(FloatingWindow.class, getActivity());
                                refreshAutomationItems();
                                ToastMsgCustom.ShowWarningMsg(getActivity(), "Something Went Wrong.");
                                if (myPreference.getBooleanData("KEY_AUTOMATION_STARTED")) {
                                    myPreference.saveBooleanData("KEY_AUTOMATION_STARTED", false);
                                }
                            }
                        }
                    } else {
                        // With the list empty, the next page is requested; without batching the
                        // automation also stops.
                        refreshAutomationItems();
                        if (!batches_checkbox.isChecked()) {
                            ToastMsgCustom.ShowInfoMsg(getActivity(), "Automation stopped.");
                            if (getActivity() != null) {
                                ServiceManager.Companion.stopBackGroundService(FloatingWindow.class, getActivity());
                                if (myPreference.getBooleanData("KEY_AUTOMATION_STARTED")) {
                                    myPreference.saveBooleanData("KEY_AUTOMATION_STARTED", false);
                                }
                            }
                        }
                    }
                }
            } else {
                // Without network the automation stops with a warning.
                if (getActivity() != null) {
                    AlertDialogCustom.showDialog(getActivity(),
                            getActivity().getResources().getString(R.string.no_internet_title),
                            "Automation stopped due to No Internet Connectivity.",
                            "MESSAGE_WARNING_TYPE");

                    ServiceManager.Companion.stopBackGroundService(FloatingWindow.class, getActivity());
                    if (myPreference.getBooleanData("KEY_AUTOMATION_STARTED")) {
                        myPreference.saveBooleanData("KEY_AUTOMATION_STARTED", false);
                    }
                }
            }
        }
    }

    /**
     * Ends the run: a non-empty message is shown as success, an empty one shows a warning and
     * requests the next page, then stopTimer clears all automation state.
     */
    public void stopAutomation(String message) {
        try {
            if (!message.equals("")) {
                ToastMsgCustom.ShowSuccessMsg(getActivity(), message);
            } else {
                ToastMsgCustom.ShowWarningMsg(getActivity(), "Automation stopped, something Went Wrong.");
                refreshAutomationItems();
            }
            stopTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the started flag, stops the floating window, drops the keep-screen-on flags, cancels
     * the countdown and resets pause state.
     */
    private void stopTimer() {
        if (getActivity() != null) {
            if (myPreference.getBooleanData("KEY_AUTOMATION_STARTED")) {
                myPreference.saveBooleanData("KEY_AUTOMATION_STARTED", false);
            }

            ServiceManager.Companion.stopBackGroundService(FloatingWindow.class, getActivity());
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (txt_automation_timer != null) {
                txt_automation_timer.setText("");
                automationLayout.setVisibility(View.GONE);
            }
            pauseCounter = 1;
            countDownTimerRunning = false;
            automationRemaining = 0;
            main_relative.setKeepScreenOn(false);
        }
    }

    /**
     * Loads the next page, then counts down the pause with one-second ticks shown as HH:MM:SS;
     * 300000 ms shows 00:05:00. When it finishes, the next message is sent.
     */
    private void startTimer(long millisRemaining) {
        refreshAutomationItems();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisRemaining, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                String hms = "Automation Paused For: " + String.format(Locale.US, "%02d:%02d:%02d",

                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),

                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),

                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1));

                automationLayout.setVisibility(View.VISIBLE);
                txt_automation_timer.setText(hms);
                automationRemaining = millisUntilFinished;
                countDownTimerRunning = true;
            }

            @Override
            public void onFinish() {
                if (txt_automation_timer != null) {
                    txt_automation_timer.setText("");
                    automationLayout.setVisibility(View.GONE);
                }

                countDownTimerRunning = false;
                automationRemaining = 0;
                sendNext();
            }
        }.start();
    }

    /**
     * The subtitle is cleared so the Whatsapp status does not stay on the shared toolbar.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the auto-dialer and dismisses any custom dialog; failures only print their stack
     * trace.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            stopAutoDialer();
            AlertDialogCustom.dismissDialog(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every return to the screen: refreshes the subtitle, offers the auto-dialer a start
     * after 3 seconds, reloads if a save was flagged, and continues Whatsapp automation or resumes
     * its paused countdown. Any exception stops the automation.
     */
    @Override
    public void onResume() {

        setToolbarSubTitle();
        new Handler().postDelayed(() -> {
            startAutoDialer(autoDialerInterval, false);
        }, 3000);
        if (myPreference.getBooleanData("isSaved")) {

            refreshItemsOfFirstPage(Constant.MAX_RESULT);
            myPreference.saveBooleanData("isSaved", false);
        }
        try {
            // Cleared because the previous message has been handed off once control returns here.
            myPreference.saveData("KEY_MESSAGE_DESCRIPTION", "");
            myPreference.saveData("KEY_AUTOMATION_MESSAGE_NUMBER", "");
            if (!countDownTimerRunning) {
                // Continuing needs the batch box from this instance's sheet; without it the stored
                // started flag does nothing here.
                if (myPreference.getBooleanData("KEY_AUTOMATION_STARTED") && batches_checkbox != null) {
                    if (batches_checkbox.isChecked()) {
                        automationWithBatches();
                    } else {
                        automationWithoutBatches();
                    }
                }
            } else {
                startTimer(automationRemaining);
            }

        } catch (Exception e) {
            stopAutomation("");
        }
        PermissionIcons();
        super.onResume();
    }

    /**
     * Sets the toolbar title to the module's plural name and, for Whatsapp, the subtitle to the
     * current status.
     */
    private void setToolbarSubTitle() {
        try {
            if (getActivity() != null) {
                if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {

                    String moduleSingular = dbDynamicForm.getModuleName(moduleName, "module_name", "module_plural");
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(moduleSingular);
                    if (moduleName.equals("Whatsapp")) {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(WHATSAPP_STATUS);
                    } else {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends again after half the stored interval while fewer messages than requested were sent;
     * integer division turns 9 seconds into 4. Reaching the count ends the run.
     */
    public void automationWithoutBatches(){

        if(executionNumberValue > counter ) {
            int timer = myPreference.getDataInt("KEY_WHATSAPP_INTERVAL")/2;
            Handler handler = new Handler();
            Runnable runnable = this::sendNext;
            handler.postDelayed(runnable, TimeUnit.SECONDS.toMillis(timer));
        }
        else {
            stopAutomation("Message Sent Successfully.");
        }
    }

    /**
     * Sends within a batch after half the interval; when the batch is done it starts a pause of
     * pauseMinutes, for example 5 minutes as 300000 ms, and the countdown's finish sends the next
     * message.
     */
    public void automationWithBatches(){

        if(executionNumberValue > counter) {

            if(pauseNumberValue > pauseCounter) {
                pauseCounter = pauseCounter + 1;
                int timer = myPreference.getDataInt("KEY_WHATSAPP_INTERVAL")/2;
                Handler handler = new Handler();
                Runnable runnable = this::sendNext;
                handler.postDelayed(runnable, TimeUnit.SECONDS.toMillis(timer));
            }
            else {
                pauseCounter = 1;
                ToastMsgCustom.ShowInfoMsg(getActivity(), "Automation is paused for the next batch to execute.");
                startTimer((long) pauseMinutes * 60 * 1000);
            }
        }
        else {
            stopAutomation("Message Sent Successfully.");
        }
    }
    /**
     * Refreshes the two permission icons; exceptions only print their stack trace.
     */
    public void PermissionIcons()
    {
        try {
            if(getActivity() != null)
            {
                if(accessibility_permission_icon != null) {
                    if (!Utils.isAccessibilityOn(getActivity(), Accessibility.class))
                        accessibility_permission_icon.setImageResource(R.drawable.ic_remove);
                    else
                        accessibility_permission_icon.setImageResource(R.drawable.ic_check);
                }

                if(drawoverapp_permission_icon != null) {
                    if (!askPermission.CheckPermission(getActivity(), Constant.PERMISSION_DISPLAYOVER))
                        drawoverapp_permission_icon.setImageResource(R.drawable.ic_remove);
                    else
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
     * A QuickEdit action reloads the first page.
     */
    @Override
    public void onCallback(@NonNull String action) {
        refreshItemsOfFirstPage(Constant.MAX_RESULT);
    }

    /**
     * Drives the contextual toolbar for multi-select with select all, deselect all, mass delete,
     * mass edit and mass tag actions.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        /**
         * The mode's menu replaces the normal one and pull-to-refresh is disabled while rows are
         * selected.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            menu.clear();
            mode.getMenuInflater().inflate(R.menu.overriden_menu, menu);
            MenuItem item_mass_delete = menu.findItem(R.id.mass_delete);
            MenuItem item_massTagging = menu.findItem(R.id.mass_tagging);
            MenuItem item_mass_edit = menu.findItem(R.id.mass_edit);

            if (getActivity() != null) {
                item_mass_delete.setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_trash).colorRes(R.color.white).sizeDp(18));
                item_massTagging.setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_tags).colorRes(R.color.white).sizeDp(18));
                item_mass_edit.setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_pencil).colorRes(R.color.white).sizeDp(18));
                swipe_refresh_layout.setEnabled(false);
            }
            return  true;
        }
        /**
         * Returning false tells the framework the menu did not change.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
        /**
         * Select all restarts the mode, then toggles every row; with approval management on, rows
         * whose approval is pending are skipped, and rows without a status are selected.
         */
        @SuppressLint("NonConstantResourceId")
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.navigation_select_all) {

                actionMode.finish();

                if (actionMode == null && getActivity() != null)
                    actionMode = getActivity().startActionMode(actionModeCallback);

                if(getActivity() != null)
                {
                    ArrayList<LinkedHashMap> dataList = moduleListAdapter.getList();

                    if( CheckConfig.Companion.ifModuleConfigApplied(getActivity(),moduleName,"APPROVAL_MANAGEMENT_CONFIG")) {
                        for (int i = 0; i < dataList.size(); i++) {

                            LinkedHashMap dataMap = dataList.get(i);

                            if (dataMap.containsKey("approval_job_status")) {
                                if (!CheckConfig.Companion.ifApprovalStatusIsPending(getActivity(), moduleName, String.valueOf(dataMap.get("approval_job_status")), String.valueOf(dataMap.get("show_approval_type")))) {
                                    toggleSelection(i);
                                    moduleListAdapter.selectMultiple(i);
                                }
                            } else {
                                toggleSelection(i);
                                moduleListAdapter.selectMultiple(i);
                            }
                        }
                    }
                    else {
                        for (int i = 0; i < dataList.size(); i++) {
                            toggleSelection(i);
                            moduleListAdapter.selectMultiple(i);
                        }
                    }
                }

                return true;

            } else if (item.getItemId() == R.id.navigation_deselect_all) {

                if (actionMode != null) {
                    actionMode.finish();
                    ShowHideToolbar(true);
                }
                return true;

            } else if (item.getItemId() == R.id.mass_delete) {

                if (getActivity() != null) {

                    AlertDialogCustom.showInformationDialog(getActivity(), "Delete", "Cancel", getActivity().getString(R.string.delete_confirmation_msg), "", true, new AlertDialogCustom.AlertDialogClickListener() {
                        @Override
                        public void positiveClickListener() {
                            ArrayList<String> selectedRecordIds = getSelectedRecordIds();
                            if(selectedRecordIds.size() > 0) {
                                Map<String, Object> map = new LinkedHashMap<>();
                                map.put("action", "mass-delete");
                                map.put("selected_ids", selectedRecordIds);
                                setMassActionAPI(moduleName, map);
                            }

                            if (actionMode != null)
                                actionMode.finish();
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(getActivity());
                        }
                    });
                }
            }
            else if (item.getItemId() == R.id.mass_edit) {

                ArrayList<String> selectedRecordIds = getSelectedRecordIds();
                if(selectedRecordIds.size() > 0) {
                    Intent massUpdateIntent = new Intent(getActivity(), MassActionUpdate.class);
                    massUpdateIntent.putExtra("module_name", moduleName);
                    massUpdateIntent.putExtra("selected_ids", selectedRecordIds);

                    if (getActivity() != null)
                        getActivity().startActivity(massUpdateIntent);

                    actionMode.finish();
                }
                else {
                    if (getActivity() != null)
                        ToastMsgCustom.ShowWarningMsg(getActivity(), "Please select at-least one record.");
                }

            }
            else if(item.getItemId() == R.id.mass_tag_add_tag) {

                showTagDialog(true, "Add Tags", actionMode);

            }
            else if(item.getItemId() == R.id.mass_tag_remove_tag) {

                showTagDialog(false, "Remove Tags", actionMode);
            }
            else {
                return false;
            }

            // Handled delete, edit and tag items also return false here.
            return false;
        }

        /**
         * Builds the tag dialog. Adding shows an overwrite option sent as add_only "1" or "0";
         * removing sends remove_only "1". At least one tag is needed before the mass tag request
         * is sent.
         */
        @SuppressLint("InflateParams")
        private void showTagDialog(boolean addTag, String Title, ActionMode actionMode)
        {
            View dialogOverwriteTagView = getLayoutInflater().inflate(R.layout.custom_mass_tag_dialog, null, false);
            TextView txt_dialog_title = dialogOverwriteTagView.findViewById(R.id.txt_tag_title);
            IconicsTextView icon_txt_close = dialogOverwriteTagView.findViewById(R.id.txt_close);
            LinearLayout tag_linear = dialogOverwriteTagView.findViewById(R.id.tag_linear);
            Button btn_save_tag = dialogOverwriteTagView.findViewById(R.id.btn_save_tag);
            CheckBox overwrite_tag = dialogOverwriteTagView.findViewById(R.id.checkbox_overwrite_tag);

            txt_dialog_title.setText(Title);
            Utils.generalizeFont(txt_dialog_title, getContext());
            Utils.generalizeFont(overwrite_tag, getContext());

            MaterialAlertDialogBuilder dialog_show = new MaterialAlertDialogBuilder(getActivity(), R.style.MaterialAlertDialog_rounded);
            if(addTag)
                overwrite_tag.setVisibility(View.VISIBLE);
            else
                overwrite_tag.setVisibility(View.GONE);

            dialog_show.setView(dialogOverwriteTagView).setCancelable(false);
            tagNameList = new ArrayList<>();
            Utils.CreateAddTagForMassTag(tag_linear, "Tag", getActivity(), tagNameList, moduleName, tags -> tagNameList = tags);
            AlertDialog alertDialog = dialog_show.create();
            alertDialog.show();

            icon_txt_close.setOnClickListener(v -> alertDialog.dismiss());
            btn_save_tag.setOnClickListener(v -> {
                if(tagNameList.size()>0 && !tagNameList.get(0).isEmpty()) {
                    alertDialog.dismiss();
                    String add_only = "", remove_only = "";
                    if(addTag) {
                        add_only = overwrite_tag.isChecked() ? "1":"0";
                        remove_only = "";
                    }
                    else {
                        add_only = "";
                        remove_only = "1";
                    }

                    ArrayList<String> tagNames = new ArrayList<>();
                    for (HashMap<String, String> stringStringHashMap : tagNameList) {
                        tagNames.add(stringStringHashMap.get("name"));
                    }

                    ArrayList<String> selectedRecordIds = getSelectedRecordIds();

                    if(selectedRecordIds.size() > 0) {
                        Map<String, Object> map = new LinkedHashMap<>();
                        map.put("action","mass-tag");
                        map.put("selected_ids", selectedRecordIds);
                        map.put("add_only", add_only);
                        map.put("remove_only", remove_only);
                        map.put("tag_name", tagNames);
                        massActionAPI.setMassActionAPI(getActivity(), moduleName,map, relMain);
                        actionMode.finish();
                    }
                }
                else
                    ToastMsgCustom.ShowInfoMsg(getActivity(), "Please select at-least one Tag.");
            });
        }

        /**
         * Maps selected positions to ids from linkedHashMapsData, so positions must match that
         * list's order.
         */
        @NonNull
        private ArrayList<String> getSelectedRecordIds() {
            List<Integer> selectedItemPositions = moduleListAdapter.getSelectedItems();
            ArrayList<String> selectedIds = new ArrayList<>();
            if (selectedItemPositions != null && selectedItemPositions.size() > 0) {

                if (actionMode == null && getActivity() != null)
                    actionMode = getActivity().startActionMode(actionModeCallback);

                for (int i = 0; i < selectedItemPositions.size(); i++) {
                    int j = selectedItemPositions.get(i);
                    String record_id = linkedHashMapsData.get((j)).get("id").toString();
                    selectedIds.add(record_id);
                }
            }

            return selectedIds;
        }

        /**
         * Restores the toolbar and refresh, clears selections and animation state, and nulls
         * actionMode so the next selection starts a new mode.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ShowHideToolbar(true);
            moduleListAdapter.clearSelections();
            swipe_refresh_layout.setEnabled(true);
            moduleListAdapter.resetAnimationIndex();
            actionMode = null;
        }
    }

    /**
     * Dials only while both auto-dialer flags are set and call permission is granted.
     * AutoDialerManager picks callable records; if any exist, a countdown runs and then the first
     * is dialed, the inline editor opens and the first row is removed. With none, it reports
     * completion, stops and reloads.
     */
    private void startAutoDialer(int intervalSeconds, boolean isTimerStartedForFirstTime) {

        if(myPreference.getBooleanData("is_auto_dialer_running") && myPreference.getBooleanData("is_call_ended")) {

            if (askPermission.CheckPermission(requireActivity(), Constant.PERMISSION_CALL)) {

                ArrayList<LinkedHashMap> moduleList = moduleListAdapter.getList();

                List records = AutoDialerManager.INSTANCE.autoDialer(requireActivity(), (ArrayList) moduleList);

                if (!records.isEmpty()){
                    // Seconds become milliseconds, so 10 gives 10000.
                    long millisInFuture = intervalSeconds * 1000L;

                    try {
                        automationLayout.setVisibility(View.VISIBLE);
                        // Clearing this flag means further calls do nothing until is_call_ended is
                        // set true again.
                        myPreference.saveBooleanData("is_call_ended", false);
                        changeAutoDialerIconStatus();

                        // Each tick updates the timer while the dialer runs; if the running flag
                        // was cleared meanwhile, the dialer stops.
                        CountDownTimerSingleton.INSTANCE.startCountDown(millisInFuture, millisRemaining -> {
                            if(myPreference.getBooleanData("is_auto_dialer_running")){
                                QuickEdit.Companion.setTrimmer(millisRemaining);
                                CheckConfig.Companion.startTimerForNextCall(getActivity(), millisRemaining, txt_automation_timer);
                            }
                            else
                                stopAutoDialer();

                            return null;
                        }, () -> {

                            // The record to dial must contain phone_primary and name.
                            HashMap record = (HashMap) records.get(0);
                            String phone = record.get("phone_primary").toString();
                            String name = record.get("name").toString();

                            CheckConfig.Companion.setTextForCallingTo(getActivity(), name, txt_automation_timer);

                            IntentActions.Companion.dialContactPhone(requireActivity(), phone, "", "");
                            // The inline editor receives the first row of linkedHashMapsData.
                            QuickEdit.Companion.inLineEditLayout(requireActivity(), moduleName, false, linkedHashMapsData.get(0), roomDataBase.cachedApiDAO());
                            moduleListAdapter.getList().remove(0);
                            moduleListAdapter.notifyDataSetChanged();

                            records.remove(record);

                            return null;
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                else {
                    // No callable records remain, so completion is reported and the first page
                    // reloads.
                    if(getActivity() != null)
                        ToastMsgCustom.ShowSuccessMsg(requireActivity(), getActivity().getResources().getString(R.string.auto_dial_completed));
                    stopAutoDialer();
                    refreshItemsOfFirstPage(Constant.MAX_RESULT);
                }
            }
            else {
                // Without call permission, it is requested and the play item's state is refreshed;
                // dialing waits for a later start.
                askPermission.TakePermission(requireActivity(), Constant.PERMISSION_CALL);
                changeAutoDialerIconStatus();
            }
        }
        else
            changeAutoDialerIconStatus();
    }

    /**
     * Clears the running flag, hides the timer banner, cancels the countdown and re-enables the
     * play item; exceptions only print their stack trace.
     */
    public void stopAutoDialer() {
        try {
            myPreference.saveBooleanData("is_auto_dialer_running", false);
            automationLayout.setVisibility(View.GONE);
            CountDownTimerSingleton.INSTANCE.cancelCountDown(txt_automation_timer);
            changeAutoDialerIconStatus();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The countdown stops with the view because it writes into this view's timer text.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopAutoDialer();
    }

    /**
     * The play item is disabled and dimmed to alpha 130 while the dialer runs, and restored to
     * full alpha 255 otherwise.
     */
    private void changeAutoDialerIconStatus() {
        try {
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
