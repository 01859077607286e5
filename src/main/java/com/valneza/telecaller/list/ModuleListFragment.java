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

public class ModuleListFragment extends Fragment implements
        DragRVTouchHelper.DragRVTouchHelperListener, QuickEdit.Companion.QuickEditCallbackListener {

    public static ArrayList<LinkedHashMap> list;
    public static MenuItem refreshProgress;
    private static long automationRemaining;
    private static CountDownTimer countDownTimer;
    private static boolean countDownTimerRunning;
    private final HashMap<String, String> headerSubHeaderField = new HashMap<>();
    static int pauseCounter = 1;
    private String moduleName, Order_by = "DESC", Sort_by = "updated_at", search = "", ASC_DESC, filter_by, sort_by;
    private ListView listview_modules;
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private MenuItem view, waAll, waPending, waSent, waAutomationPlay;
    private int offset, nextOffset = 0, resultCount = 0, from_meta_data = 0;
    private LinearLayout lvMain, linear_filter;
    private RelativeLayout rl_asc, rl_desc;
    private FrameLayout fl_empty;
    private LinearLayout automationLayout;
    private TextView tv_sort_by, tv_filter, tv_empty, tvCount, txt_automation_timer;
    private MySharedPreference myPreference;
    private RoomDataBase roomDataBase;

    private ImportContact importContact;
    private ImageView accessibility_permission_icon, drawoverapp_permission_icon;
    private MassActionAPI massActionAPI;
    private HashMap<String, String> hashMapSort = new HashMap<>();
    private ActionMode actionMode;
    private boolean loadingMore = false;
    private String advanceSearchBase64 = "";
    private ArrayList<HashMap<String, Object>> dataList;
    private ViewSwitcher vs_sort_order;
    private SwipeRefreshLayout swipe_refresh_layout;
    private DraggableAdapter draggableAdapter;
    private RelativeLayout advance_search_hint;
    private boolean isOkayClicked;
    private int mYear, mMonth, mDay, executionNumberValue, pauseNumberValue, pauseMinutes;
    private LinkedHashMap<String, String> LinkedlistMeta, NewCRMData;
    private String Parsed_Start_Date, userId, main_filter, header, subHeader;
    private ArrayList<LinkedHashMap> ArrayLinkedlistLinks;
    private CheckBox batches_checkbox;
    private AskPermission askPermission;
    private boolean Favorites = false;
    private ArrayList<FieldsList> FieldsList = new ArrayList<>();
    private ArrayList<HashMap<String, String>> SaveSearchList = new ArrayList<>();
    private CoordinatorLayout main_relative;
    private RelativeLayout relMain;
    private ArrayList<String> select_fields, sortArrayList, module_search_fields;
    private String record_UID = "";
    private int counter = 0, autoDialerInterval = 0, autoDialerStartInterval = 0;
    private String Selected_save_search_id = "", ss_name = "";
    private boolean isSavedSearchFound = false;
    private ListAdapter moduleListAdapter;
    private DBDynamicForm dbDynamicForm;
    private GetEntryList getEntryList;

    private List<UserEntity> listLiveData;
    private ArrayList<LinkedHashMap> linkedHashMapsData;
    private ArrayList<ArrayList<LinkedHashMap>> linkedHashMapRelationship;
    private LinearLayout syncWarning;

    private static String WHATSAPP_STATUS = "Pending";

    private boolean multiField_phone = false, multiField_email = false, multiField_address = false;

    private ArrayList<HashMap<String, String>> tagNameList = new ArrayList<>();


    final SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            search = query.trim();
            // An empty or whitespace-only submission is ignored, so the current list and offset
            // are kept.
            if (!search.isEmpty()) {
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }

                // Paging restarts from the first page so new results are not appended to the old
                // offset.
                offset = 0;

                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
            }
            // Returning false leaves SearchView's default submit handling in place.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // reload the unfiltered list once the search text is cleared
            if (newText.equals("") && !search.isEmpty()) {
                search = "";
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }

                // The offset is reset together with the cleared adapter, so the reload starts at
                // the first record.
                offset = 0;

                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
            }
            return false;
        }

    };
    private ActionModeCallback actionModeCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.myPreference = MySharedPreference.getInstance(getActivity());
        if (getActivity() != null) {
            getActivity().setTheme(myPreference.getDataInt("Theme"));
        }
        // The callback listener is registered on the QuickEdit companion, so the most recently
        // created fragment is the one that receives QuickEdit callbacks.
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
            // moduleName comes only from the "module_name" argument. Without it, the equals call
            // below throws a NullPointerException, so the fragment must be created with that
            // argument.
            this.moduleName = getArguments().getString("module_name");
        }
        // Filter, sort and search preferences are all keyed by prefix plus module name, so each
        // module keeps its own settings.
        this.main_filter = myPreference.getData("MAIN_FILTER" + this.moduleName);

        // The Email module loads no saved searches and never sets the saved search flag.
        if (!this.moduleName.equals("Email")) {

            // A saved search is flagged only when no advanced search is stored for this module and
            // the stored main filter contains "/"; an active advanced search takes precedence.
            if (myPreference.getData("Advance Search Encode" + this.moduleName) == null || (myPreference.getData("Advance Search Encode" + this.moduleName).isEmpty())) {
                if (this.main_filter != null && this.main_filter.contains("/")) {
                    this.isSavedSearchFound = true;
                }
            }


            // With the Elica CRM flag set, saved searches are skipped for Ticket only. Every other
            // module loads them in both branches.
            if (myPreference.getBooleanData(Constant.KEY_IS_ELICA_CRM)) {
                if (!this.moduleName.equals("Ticket"))
                    getSavedSearchList();
            } else
                getSavedSearchList();
        }

        // getData must return a non-null string for these keys, because isEmpty and equals are
        // called on the results directly.
        this.ASC_DESC = myPreference.getData("SORT" + this.moduleName);
        this.filter_by = myPreference.getData("FILTER" + this.moduleName);
        this.sort_by = myPreference.getData("SORT_BY" + this.moduleName);
        // The first use of a module defaults to descending order and persists it, so later reads
        // find a value.
        if (this.ASC_DESC.isEmpty()) {
            this.ASC_DESC = "DESC";
            myPreference.saveData("SORT" + this.moduleName, "DESC");
        }

        // The stored labels "Date Created" and "Date Modified" are rewritten to "Created At" and
        // "Updated At", the keys used in hashMapSort. The sort_by field itself keeps the value
        // read in this call.
        if (this.sort_by.equals("Date Created")) {
            myPreference.saveData("SORT_BY" + this.moduleName, "Created At");
        } else if (this.sort_by.equals("Date Modified")) {
            myPreference.saveData("SORT_BY" + this.moduleName, "Updated At");
        }
        // The delete count is reset each time the fragment is created.
        myPreference.saveData("DELETE_COUNT", "0");

        // Whatsapp gets no date sort options, so hashMapSort stays empty for it.
        if (!this.moduleName.equals("Whatsapp")) {
            this.hashMapSort.put("Updated At", "updated_at");
            hashMapSort.put("Created At", "created_at");
        }
        // requireActivity throws if the fragment is not attached, unlike the getActivity checks
        // used elsewhere.
        this.roomDataBase = RoomDataBase.Companion.getInstance(requireActivity());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void createContact() {
        if (getActivity() != null) {
            // The popup is anchored to the create button in the activity layout, so that view must
            // exist when this runs.
            PopupMenu popup = new PopupMenu(getActivity(), getActivity().findViewById(R.id.create_account));
            popup.inflate(R.menu.import_contact_lead_menu);

            MenuItem item1 = popup.getMenu().findItem(R.id.create_contact_lead);
            MenuItem item2 = popup.getMenu().findItem(R.id.import_contact_lead);

            // Titles use the singular module label from the dynamic form database. Modules other
            // than Lead or Contact keep the titles from the menu resource.
            if (this.moduleName.equalsIgnoreCase("Lead")) {
                item1.setTitle("Create New " + dbDynamicForm.getModuleName("Lead", "module_name", "module_singular"));
                item2.setTitle("Import " + dbDynamicForm.getModuleName("Lead", "module_name", "module_singular"));
            } else if (this.moduleName.equalsIgnoreCase("Contact")) {
                item1.setTitle("Create New " + dbDynamicForm.getModuleName("Contact", "module_name", "module_singular"));
                item2.setTitle("Import " + dbDynamicForm.getModuleName("Contact", "module_name", "module_singular"));
            }
            item1.setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_plus).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")).sizeDp(18));
            item2.setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_reply).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")).sizeDp(18));

            // Popup menus hide item icons by default, so they are forced visible here.
            Utils.setForceShowIcon(popup);

            item1.setOnMenuItemClickListener(item -> {
                redirectToCreatePage();
                return false;
            });

            item2.setOnMenuItemClickListener(item -> {
                // The phone book opens directly only after the user has agreed once. Otherwise the
                // agreement dialog is shown first.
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
                // The positive button follows the checkbox state, so it can only be pressed while
                // the agreement is checked.
                if (agreement_chk.isChecked()) {
                    positive_button.setEnabled(true);
                } else {
                    positive_button.setEnabled(false);
                }
            });

            positive_button.setOnClickListener(view -> {
                // Because the button is enabled only while the box is checked, this stores true
                // and later imports skip the dialog.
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

    public void intentToOpenPhoneBook() {
        if (getActivity() != null) {
            // Request code 4 is passed to both the check and the request, so the result can be
            // matched to the contacts import.
            if (askPermission.CheckPermission(getActivity(), 4)) {
                Intent intent = new Intent(getActivity(), ImportContact.class);
                intent.putExtra("TYPE", moduleName);
                intent.putExtra("CREATE_TYPE", "IMPORT_RECORD");
                intent.putExtra("FROM_CONTACT_LEAD", true);
                // The import is started through the shared ImportContact instance rather than
                // startActivity, using the extras set above.
                importContact.callImportContact(intent, getActivity());
            } else {
                askPermission.TakePermission(getActivity(), 4);
            }
        }
    }


    public void BasicSearch(final MenuItem menuItem, final MenuItem advanceSearch) {
        if (getActivity() != null) {
            SearchView searchView = (SearchView) menuItem.getActionView();
            searchView.setIconified(false);
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

            searchView.setQueryHint("Search");
            // Integer.MAX_VALUE lets the expanded search view take the full toolbar width.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            if (null != searchManager) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                // The query listener is attached only when the search service is available.
                // Without it, submitting a search does not filter the list.
                searchView.setOnQueryTextListener(listener);
            }

            try {   //close searchView
                // SearchView does not expose its close button, so the private "mCloseButton" field
                // is read by reflection to replace its default click handling. If the field is
                // missing or inaccessible, the exception is only logged and the default close
                // behaviour stays.
                final Field searchViewField = SearchView.class.getDeclaredField("mCloseButton");
                searchViewField.setAccessible(true);
                final ImageView closeBtn = (ImageView) searchViewField.get(searchView);
                // Closing the search swaps the basic search item back for the advanced search
                // item. Setting an empty query also lets onQueryTextChange reload the unfiltered
                // list if a search was active.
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

            // Framework view ids are resolved by name at runtime. getIdentifier returns 0 when the
            // name is unknown, and findViewById then yields null, which the null checks below rely
            // on.
            int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
            View searchPlate = searchView.findViewById(searchPlateId);

            if (searchPlate != null) {
                int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                TextView searchText = searchPlate.findViewById(searchTextId);
                if (searchText != null) {
                    // White text and hint are set to stay readable on the toolbar background.
                    searchText.setTextColor(Color.WHITE);
                    searchText.setHintTextColor(Color.WHITE);
                    Utils.generalizeFont(searchText, getContext());
                }
                // The close button handler is attached again here, with the same effect as the one
                // above.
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

    private void redirectToCreatePage() {
        Intent intent = new Intent(getActivity(), DynamicCreateActivity.class);
        intent.putExtra("module_name", moduleName);
        intent.putExtra("CREATE_TYPE", "CREATE_RECORD");
        startActivity(intent);
    }
}
