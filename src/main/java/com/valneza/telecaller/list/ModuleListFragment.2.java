package com.valneza.telecaller.list;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.valneza.telecaller.Actions.EmailComposeActivity;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.CampaignCreateActivity;
import com.valneza.telecaller.activity.dynamicList.DragRVTouchHelper;
import com.valneza.telecaller.activity.dynamicList.FieldsList;
import com.valneza.telecaller.adapter.ListAdapter;
import com.valneza.telecaller.advanceSearch.AdvanceSearchActivity;
import com.valneza.telecaller.autoDialer.autoDialerUtils.BottomSheetBuilder;
import com.valneza.telecaller.autoDialer.autoDialerUtils.SmartNotificationManager;
import com.valneza.telecaller.autoDialer.autoDialerUtils.SyncRequest;
import com.valneza.telecaller.autoDialer.data.model.CachedApiRequest;
import com.valneza.telecaller.calllogs.CallSMSSettingActivity;
import com.valneza.telecaller.calllogs.MovableFloatingActionButton;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.dialer.DialActivity;
import com.valneza.telecaller.inLineEdit.QuickEdit;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.quotation.QuotationMainActivity;
import com.valneza.telecaller.services.FloatingWindow;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.singleton.TaskExecutor;
import com.valneza.telecaller.sqlitedb.userList.RoomDataBase;
import com.valneza.telecaller.sqlitedb.userList.UserEntity;
import com.valneza.telecaller.sqlitedb.userList.UserViewModel;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ModuleListFragment extends Fragment
        implements DragRVTouchHelper.DragRVTouchHelperListener,
        QuickEdit.Companion.QuickEditCallbackListener {

    private MySharedPreference myPreference;
    private LinearLayout syncWarning;

    public static MenuItem refreshProgress;
    private MenuItem view;
    private ViewSwitcher vs_sort_order;
    private CoordinatorLayout main_relative;
    private RelativeLayout rl_desc, rl_asc;
    private LinearLayout linear_filter;
    private TextView tv_empty, tv_sort_by, tv_filter;
    private RelativeLayout relMain, advance_search_hint;
    private FrameLayout fl_empty;
    private SwipeRefreshLayout swipe_refresh_layout;
    private LinearLayout automationLayout;
    private ListView listview_modules;
    private ListAdapter moduleListAdapter;

    private TextView tvCount, txt_automation_timer;
    private List<UserEntity> listLiveData;

    private final HashMap<String, String> headerSubHeaderField = new HashMap<>();
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    private String moduleName, filter_by, main_filter;
    private String sort_by;
    private ArrayList<LinkedHashMap> linkedHashMapsData;
    private ArrayList<LinkedHashMap> ArrayLinkedlistLinks;
    private ArrayList<ArrayList<LinkedHashMap>> linkedHashMapRelationship;
    public static ArrayList<LinkedHashMap> list;
    private static String WHATSAPP_STATUS = "Pending";

    private ActionModeCallback actionModeCallback;
    private ActionMode actionMode;

    private ArrayList<FieldsList> FieldsList = new ArrayList<>();

    private RoomDataBase roomDataBase;

    private boolean Favorites = false, loadingMore = false;
    private String advanceSearchBase64 = "", Order_by = "DESC",
            Sort_by = "updated_at", search = "";
    private int nextOffset = 0, resultCount = 0, from_meta_data = 0, offset;

    private String ASC_DESC, Selected_save_search_id = "", ss_name = "";
    private boolean isSavedSearchFound = false;
    private MenuItem waPending, waSent,
            waAll, waAutomationPlay;
    private ArrayList<String> select_fields;

    private boolean multiField_phone = false,
            multiField_email = false, multiField_address = false;
    private int autoDialerInterval = 0, autoDialerStartInterval = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_module_list, container, false);
        // myPreference is read here before this method assigns it, so it must already be set
        // before the view is created. FLAG_SECURE blocks screenshots and screen recording of the
        // whole activity window.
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
        lvTop.setBackgroundColor(Utility.lighterPrimaryColor(getActivity(), 0.8F));

        closeIcon.setOnClickListener(view1 -> stopAutoDialer());
        syncButton.setOnClickListener(view12 -> {
            TaskExecutor.INSTANCE.executeInCoroutineScope(
                    continuation -> roomDataBase.cachedApiDAO().getRequest()
                    ,
                    object1 -> {
                        if (object1 instanceof ArrayList) {
                            ArrayList<CachedApiRequest> requests =
                                    (ArrayList<CachedApiRequest>) object1;
                            // The total is captured before any sync runs, so the notification
                            // compares successes against the starting queue size.
                            int beforeSyncCount = requests.size();
                            // AtomicInteger lets each asynchronous sync callback increment the
                            // shared success count.
                            AtomicInteger recordCount = new AtomicInteger();
                            for (CachedApiRequest apiRequest : requests) {
                                SyncRequest.INSTANCE.sync(requireActivity(), apiRequest, objectSync -> {
                                    // A null result counts as a failed sync. That request stays
                                    // cached and is not counted.
                                    if (objectSync != null) {
                                        roomDataBase.cachedApiDAO().deleteRequest(objectSync);
                                        recordCount.getAndIncrement();
                                    }
                                    // The warning state is rechecked after every single request,
                                    // whether it succeeded or failed.
                                    checkCachedRequest();
                                    return null;
                                });
                            }
                            // The summary is sent after a fixed 30 seconds, not when all syncs
                            // finish. Requests still pending at that point are missing from the
                            // count.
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
        // This sets the sync warning from the cached queue as soon as the view is built.
        checkCachedRequest();
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // The menu is cleared before inflating, so items from the host activity's menu do
                // not pile up with this one.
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
                            // Under the Elica CRM preference, only users whose IS_USER_ADMIN value
                            // is "1" keep the create action.
                            if (myPreference.getBooleanData(Constant.KEY_IS_ELICA_CRM)) {  // If Elica CRM we have to restrict user permissions
                                if (!myPreference.getData("IS_USER_ADMIN").equals("1")) { //non-admin
                                    menu.findItem(R.id.create_account).setVisible(false);
                                }
                            }
                        }
                    }

                    if (myPreference.getBooleanData("tele_crm")) {
                        if (moduleName.equals("Call")) {
                            menu.findItem(R.id.create_account).setVisible(false);
                            menu.findItem(R.id.callSettings).setVisible(true);
                        }

                    }
                    if (!moduleName.equals("Call") && !moduleName.equals("Message"))
                        ModuleListFragment.this.view.setVisible(true);
                    // getData is called before the null test, so a null value would throw before
                    // the check is reached. Any stored value other than "list" is reset to "card".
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
                    // waAutomationPlay is assigned for every module, because its click listener
                    // below is set for every module regardless of visibility.
                    waAutomationPlay = (MenuItem) menu.findItem(R.id.wa_Automation);
                    if (moduleName.equals("Whatsapp") || moduleName.equals("Lead")) {
                        waAutomationPlay.setIcon(new IconicsDrawable(getActivity()).
                                icon(FontAwesome.Icon.faw_play_circle).colorRes(R.color.white).sizeDp(18));
                        waAutomationPlay.setVisible(true);
                        if (moduleName.equals("Whatsapp")) {
                            waPending = (MenuItem) menu.findItem(R.id.wa_pending).setVisible(true);
                            waSent = (MenuItem) menu.findItem(R.id.wa_sent).setVisible(true);
                            waAll = (MenuItem) menu.findItem(R.id.wa_all).setVisible(true);
                            // The Whatsapp status items exist only when the module is Whatsapp, so
                            // waPending, waSent and waAll stay unassigned for other modules.
                            CheckSortISDueDateOrNotOnWhatsappList(sort_by);
                        }
                    }

                    // Each status switch empties the list and restarts at offset 0 before
                    // filtering, so rows from one status never mix with another. WHATSAPP_STATUS
                    // is static and is shared by every instance.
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
                                        // Both flags are set before the first page loads, so the
                                        // dialer loop treats the line as idle and ready to dial.
                                        myPreference.saveBooleanData("is_auto_dialer_running", true);
                                        myPreference.saveBooleanData("is_call_ended", true);
                                        autoDialerInterval = waitTime;
                                        autoDialerStartInterval = startCount;
                                        // The first page is loaded with the size the user chose in
                                        // the sheet, instead of MAX_RESULT.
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
                    menuItem_search.setOnMenuItemClickListener(menuItem -> {
                        // Elica CRM tickets skip the popup, so basic and advanced search are
                        // offered together only for other modules.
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
                            advanceSearch.setOnMenuItemClickListener(item -> {
                                applyBasicSearchItem.setVisible(false);
                                Intent intent = new Intent(getActivity(), AdvanceSearchActivity.class);
                                intent.putExtra("module_name", moduleName);
                                // The extra carries the string form of the activity, not the
                                // activity object.
                                intent.putExtra("context", String.valueOf(getActivity()));
                                startActivity(intent);
                                return false;
                            });
                            searchPopup.show();
                        }
                        return false;
                    });

                    menu.findItem(R.id.create_account).setOnMenuItemClickListener(menuItem -> {
                        if (getActivity() != null) {
                            if (moduleName.equalsIgnoreCase("Contact") || moduleName.equalsIgnoreCase("Lead")) {
                                createContact();
                            } else if ("Email".equals(moduleName)) {
                                // When ISEMPTY is true, the in-app composer opens. Otherwise the
                                // external Gmail app is used with empty fields.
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

                    menu.findItem(R.id.view).setOnMenuItemClickListener(menuItem -> {
                        if (getActivity() != null) {
                            // Any open selection mode is closed first, because the rows it refers
                            // to are rebuilt below.
                            if (actionMode != null)
                                actionMode.finish();

                            fl_empty.setVisibility(View.GONE);
                            // Changing list view type
                            if (myPreference.getData("VIEW_TYPE").equals("card")) {
                                // show list icon
                                ModuleListFragment.this.view.setIcon(new IconicsDrawable(getActivity(), FontAwesome.Icon.faw_list_ul).actionBar().colorRes(R.color.white).sizeDp(20)).setTitle("list");
                                myPreference.saveData("VIEW_TYPE", "list");
                                // List view uses a divider of 6 and card view uses none. Call and
                                // Message always use none.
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
                            // The selected fields are cleared and rebuilt for the new layout
                            // before the first page is reloaded.
                            select_fields.clear();
                            getHeaderSubHeaderParameters();
                            refreshItemsOfFirstPage(Constant.MAX_RESULT);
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

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return false;
            }
        });

        // These must run before the adapter and the sort switch below, which read moduleName,
        // sort_by and filter_by.
        getHeaderSubHeaderParameters();
        getSortSearchParameter();

        UserViewModel userViewModel = new ViewModelProvider(ModuleListFragment.this)
                .get(UserViewModel.class);
        userViewModel.getInstance(getActivity().getApplication());
        // The observer is tied to the activity lifecycle, not the fragment view, so it keeps
        // running after this view is destroyed while the activity lives.
        userViewModel.getAllUserArray().observe(getActivity(), userEntities -> {
            listLiveData = userEntities;
        });

        // listLiveData is still whatever the field held when the adapter is built, because the
        // observer above fills it asynchronously. The adapter gets that earlier reference, not the
        // later list.
        moduleListAdapter = new ListAdapter(getActivity(), moduleName, "",
                linkedHashMapsData,
                linkedHashMapRelationship, headerSubHeaderField
                , "DASHBOARD_LIST", "", "", "", "", "",
                multiField_address, multiField_email, multiField_phone, "",
                listLiveData, position -> {
            // The adapter reports a position, and the shown count is nextOffset minus that
            // position against the total. At nextOffset 40 and position 5, displayCount1 gets 35
            // and resultCount.
            displayCount1(nextOffset - position, resultCount);
            return null;
        }, selectedItems);
        if (listview_modules != null) {
            listview_modules.setAdapter(moduleListAdapter);
        }

        if (getActivity() != null) {
            Utils.SetTextToView(getActivity(), tv_sort_by, getActivity().getResources().getString(R.string.sort_by));
            Utils.SetTextToView(getActivity(), tv_filter, getActivity().getResources().getString(R.string.filter));
        }
        // Team always shows all records, and that choice is saved so later reads of MAIN_FILTER
        // agree.
        if (moduleName.equals("Team")) {
            // Hide the filter and show all records
            tv_filter.setVisibility(View.GONE);
            myPreference.saveData("MAIN_FILTER" + moduleName, "All Records");
            main_filter = "All Records";
        }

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
                // Order_by carries a leading space for Whatsapp only, unlike the other modules.
                Order_by = " DESC";
                Sort_by = sort_by;
                // When no sort was saved, Whatsapp falls back to sorting by Today.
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
                    CheckSortISDueDateOrNotOnWhatsappList("Today");
                    tv_sort_by.setText(FromHtml.getHtmlBoldUnderLine("BY: Today", false, false));
                    Sort_by = "Today";
                }
                // rl_desc is the view that is not shown for DESC. The switcher flips so the
                // opposite view stays displayed.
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
                // A saved sort sorts by the saved field and direction and adds that field to the
                // requested fields. Otherwise it falls back to updated_at DESC.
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
            AdvanceSearchInfo(View.VISIBLE);
            main_filter = "Advance Search";
            CheckSavedFiltersAndApply("");
        } else {
            // For a saved search, the sort and filter controls are hidden and only the search name
            // is shown.
            if (isSavedSearchFound) {
                tv_sort_by.setVisibility(View.GONE);
                vs_sort_order.setVisibility(View.GONE);
                linear_filter.setVisibility(View.GONE);
                tv_filter.setText(FromHtml.getHtmlBoldUnderLine(CheckConfig.Companion.splitSaveSearchNameORId(getActivity(), "SavedSearchName ", moduleName), false, false));
            } else {
                CheckSavedFiltersAndApply("");
            }
        }
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItemsOfFirstPage(Constant.MAX_RESULT);
            }
        });
        listview_modules.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                // This fires on every scroll frame while the last row is in view. The loadingMore
                // check is what keeps duplicate requests out.
                if (lastVisibleItem == totalItemCount) {
                    if (!loadingMore) {
                        // A negative gap means from_meta_data is ahead of nextOffset, and the
                        // condition below then blocks paging.
                        int PendingMetaData = nextOffset - from_meta_data;
                        // DELETE_COUNT must hold an integer string, otherwise parseInt throws
                        // inside the scroll callback on every bottom reach.
                        int deleteCount = Integer.parseInt(myPreference.getData("DELETE_COUNT"));
                        // If the User is at the bottom of the list, load the next page
                        Constant.MAX_RESULT = com.valneza.telecaller.util.Utils.getMaxResultCount(getActivity());
                        // Loads the next page only when the last row is visible, nothing is
                        // already loading, fewer than a page of metadata rows is pending, results
                        // exist and the offset has not reached the total. With MAX_RESULT 20 and
                        // DELETE_COUNT 2, the last visible row must be at least 18 before a fetch
                        // starts.
                        if (lastVisibleItem >= (Constant.MAX_RESULT - deleteCount) && PendingMetaData < Constant.MAX_RESULT
                                && PendingMetaData >= 0 && resultCount > 0
                                && nextOffset != resultCount) {
                            // setFilter runs once per entry in ArrayLinkedlistLinks, each time
                            // with that entry's current_page plus one as the offset. Several
                            // entries mean several requests.
                            for (int i = 0; i < ArrayLinkedlistLinks.size(); i++) {
                                LinkedHashMap lm = ArrayLinkedlistLinks.get(i);
                                // current_page must parse as an integer. A missing key becomes the
                                // string "null" and throws.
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
        // The dial button shows when Synapse calling is enabled or in the Call module.
        if (myPreference.getBooleanData("IS_SYNAPSE_CALLING_ENABLED")
                || moduleName.equals("Call"))
            fabOne.setVisibility(View.VISIBLE);

        fabOne.setOnClickListener(view1 -> {
            Intent intent = new Intent(getActivity(), DialActivity.class);
            startActivity(intent);
        });

        if (com.valneza.telecaller.util.Utils.IsDynamicListModule(moduleName)) {
            SetListView.setVisibility(View.VISIBLE);
        }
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
                // Once any row is selected, a tap toggles selection instead of opening the record.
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
                            if (actionMode != null) {
                                actionMode.finish();
                                ShowHideToolbar(true);  // show toolbar
                            }
                            AlertDialogCustom.dismissDialog(getActivity());
                            // Clearing the stored query stops it from being reapplied the next
                            // time the view is built.
                            myPreference.saveData("Advance Search Encode" + moduleName, "");
                            advanceSearchBase64 = "";
                            // The filter returns to the one saved for this module before the
                            // advanced search was applied.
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
        ADInfo.setOnClickListener(view1 -> {
            Intent intent = new Intent(getActivity(), AdvanceSearchActivity.class);
            intent.putExtra("module_name", moduleName);
            intent.putExtra("context", String.valueOf(getActivity()));
            startActivity(intent);
        });
        vs_sort_order.setOnClickListener(view1 -> changeSortOrder(vs_sort_order));
        tv_filter.setOnClickListener(view1 -> showPopup(tv_filter));
        tv_sort_by.setOnClickListener(view1 -> showPopup(tv_sort_by));
        // Closing the floating window stops the automation timer and reloads the automation list,
        // but only while the fragment is still attached.
        FloatingWindow.getCrossBtnClick(() -> {
            if (getActivity() != null) {
                stopTimer();
                refreshAutomationItems();
            }
        });

        return view;
    }

}
