/*
 * Displays one record of the module named in the launching intent: a header with name, subtitle
 * and address, a favourite star, check-in and check-out buttons, contact shortcuts and a two-tab
 * pager. onCreate wires the views, get_fields builds the list of fields to request, and
 * getRecordDetails fetches the record, fills the header, keeps the parsed map in arrayListAccounts
 * and passes the raw response to the pager adapter. Check-in state lives in a local DBHandler row:
 * ReplaceCheckInOutIcon reads it on create and resume, check_in writes it, and checkOutProcess
 * reads it. Menu items edit, duplicate, convert, delete, refresh or download Tally documents, and
 * inline edits or approval actions reload the record.
 */
package com.valneza.telecaller.activity.details;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valneza.telecaller.APIServices.DeleteRecord;
import com.valneza.telecaller.APIServices.GetEntry;
import com.valneza.telecaller.APIServices.SetEntry;
import com.valneza.telecaller.APIServices.TallyPdfApi;
import com.valneza.telecaller.Actions.EmailComposeActivity;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.CheckOutActivity;
import com.valneza.telecaller.activity.create.DynamicCreateActivity;
import com.valneza.telecaller.activity.create.RecurringActivity;
import com.valneza.telecaller.adapter.ContactPagerAdapter;
import com.valneza.telecaller.convertLead.ConvertLeadActivity;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.AskPermission;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.fragment.ContactInformationFragment;
import com.valneza.telecaller.inLineEdit.InLineEdit;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.AppTourSingleton;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.quotation.QuotationClassRoom;
import com.valneza.telecaller.singleton.Cache;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.Contacts;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.DBHandler;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the fragment callback that starts the app tour (CallMethod) and the InLineEdit
 * callback that reloads the record (onCallback); the click listener interface serves the six
 * contact shortcut layouts.
 */
public class ContactDetailActivity extends AppCompatActivity implements View.OnClickListener, ContactInformationFragment.CallShowcaseAndPermission, InLineEdit.Companion.CallbackListener {

    private ImageView imgLinkedIn;
    private TextView nameView;
    private TextView titleView;
    private TextView addressView;
    private CircleImageView profileView;
    private View approvalInfo;
    private AskPermission askPermission;
    private TextView iconFavorite;
    /**
     * Address, phone and email entries of the loaded record, one map per entry. The address list
     * comes from multi_fields.hiddenAddress and the phone and email lists from the phone_json and
     * email_json values. onClick and ExportContact read them. They start empty, so a shortcut
     * tapped before the record loads reports that no number, email or address is available.
     */
    private ArrayList<HashMap<String, Object>> arrayList_multi_fields_address = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> arrayList_multi_fields_phone = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> arrayList_multi_fields_email = new ArrayList<>();
    /**
     * record_id and module_name come from the launching intent and go into every API call and
     * screen started from here; user_id is the logged-in user, compared with the record's owner
     * and creator for the access, title and export checks.
     */
    private String record_id, module_name, user_id;
    /**
     * ReplaceCheckInOutIcon and a successful check_in make exactly one of rlCheckIn, rlCheckOut
     * and rlCheckOutPending visible at a time.
     */
    private RelativeLayout rlCheckIn, rlCheckOut, rlCheckOutPending, rl_Calls_SMS_Email_map_WhatsApp_Export;
    private String isAdmin;
    private DBDynamicForm db;
    /**
     * Field names sent with the fetch. get_fields creates this list and getRecordDetails appends
     * to it, so get_fields has to run first or the appends hit a null list.
     */
    private List<String> select_fields;
    private Button btn_edit;
    private TabLayout tabLayout;
    private ViewPager2 mViewPager;
    private SetEntry setEntry;
    private DeleteRecord deleteRecord;
    private GetEntry getEntry;
    /**
     * Parsed record maps. After a successful fetch it holds a single map from field name to value
     * text. The Tally menu, TallyPdfAPI, the email name fallback and the pager adapter all read
     * it.
     */
    private ArrayList<HashMap<String, String>> arrayListAccounts;

    private IconicsTextView txt_Initials;
    private TextView txt_border;
    private MenuItem item_convert_lead;
    private DBHandler db_handler;
    /**
     * Submenu of the overflow item, captured in onCreateOptionsMenu. Tally document items are
     * added to it after a fetch only when the menu has already been created and this is set.
     */
    private Menu MoreOptionSubmenu_for_tally_pdf;
    private MySharedPreference myPreference;
    private LinearLayout checkInOutLayouts;
    /**
     * Tab titles by position: index 0 labels the first tab and index 1 the second. The tab
     * listener and TabLayoutMediator both index into this list, so its order must match the pager
     * adapter's pages.
     */
    List<String> tabTypes = new ArrayList<String>() {
        {
            add("Details");
            add("Related");
        }
    };

    /**
     * Last known coordinates and accuracy as text. They start empty and change only when a
     * location is found, so a check-in without a fix sends whatever values the previous check-in
     * left here.
     */
    private String Latitude = "";
    private String Longitude = "";
    private String LocationAccuracy = "";

    private String first_name = "", last_name = "", phone_mobile = "", email1 = "", account_name = "", customer_type = "", title = "", primary_address = "", record_name = "";
    private String ApprovalJobStatus = "", ShowApprovalType = "";

    /**
     * Current favourite state. It is set from the record's isfavorite value during parsing and
     * flipped by the star's click handler only after the server call reports true.
     */
    private boolean favorite = false;

    /**
     * Field-name to value map of the record, rebuilt on each successful fetch. After the fetch
     * loop it refers to the last map in arrayListAccounts, which the header code then reads.
     */
    private HashMap<String, String> mapAccounts = new HashMap<>();
    /**
     * checkin_in_status holds the record's status field. For leads the value "Converted" hides the
     * convert menu item and makes the convert action show a toast instead.
     */
    private String assigned_user_id, checkin_in_status = "", assigned_user_name, created_by_user_id;

    /**
     * Maps each Tally document title shown in the submenu to the download type sent to the API. It
     * is loaded only when Tally is configured; otherwise it stays empty and no Tally items are
     * added.
     */
    private LinkedHashMap<String, String> tally_pdf_dom_list = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(ContactDetailActivity.this);
        // The saved theme must be applied before setContentView so that the inflated layout uses
        // its attributes.
        setTheme(myPreference.getDataInt("Theme"));
        UniversalSingletons.Companion.languageSelection(ContactDetailActivity.this);
        setContentView(R.layout.activity_contact_detail);
        // Registers this activity as the receiver of inline-edit results; onCallback then reloads
        // the record so the header and pager show the edited values.
        InLineEdit.Companion.setCallbackListener(this);
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            // FLAG_SECURE blocks screenshots and the recent-apps preview of this screen while the
            // preference is set.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        CheckConfig.Companion.applyStatusBarColor(ContactDetailActivity.this);
        db = DBDynamicForm.getInstance(ContactDetailActivity.this);
        getEntry = new GetEntry().getInstance(ContactDetailActivity.this);
        setEntry = new SetEntry().getInstance(ContactDetailActivity.this);
        deleteRecord = new DeleteRecord().getInstance(ContactDetailActivity.this);
        askPermission = AskPermission.getInstance();

        isAdmin = myPreference.getData("IS_USER_ADMIN");
        user_id = myPreference.getData("LOGIN_USER_ID");

        Intent intent = getIntent();
        // record_id and module_name have to be read here, before ReplaceCheckInOutIcon, get_fields
        // and getRecordDetails run below, because all three use them.
        record_id = intent.getStringExtra("record_id");
        module_name = intent.getStringExtra("module_name");

        // Back closes any open custom dialog before finishing, so the dialog does not outlive the
        // activity. The toolbar arrow calls the same handler, so both exits behave the same.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(callback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(db.getModuleName(module_name, "module_name","module_singular") + " Details");
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(ContactDetailActivity.this, R.color.white));
        toolbar.setNavigationIcon(new IconicsDrawable(ContactDetailActivity.this)
                .icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white).sizeDp(15));
        toolbar.setNavigationOnClickListener(v -> callback.handleOnBackPressed());

        checkInOutLayouts = findViewById(R.id.ll2);
        rlCheckOutPending = findViewById(R.id.rlCheckOutOther);
        rlCheckOut = findViewById(R.id.rlCheckOutX);
        rlCheckIn = findViewById(R.id.rlCheckInX);

        // Runs after the three check-in layouts are found, because it sets their visibility. It
        // also creates db_handler, which checkOutProcess and check_in use later, so it must run
        // before either of them can be triggered.
        ReplaceCheckInOutIcon();

        RelativeLayout layoutCall = findViewById(R.id.relativeLayoutCall);
        RelativeLayout layoutEmail = findViewById(R.id.relativeLayoutEmail);
        RelativeLayout layoutSMS = findViewById(R.id.relativeLayoutSMS);
        RelativeLayout layoutExport = findViewById(R.id.relativeLayoutExport);
        RelativeLayout layoutMap = findViewById(R.id.relativeLayoutMap);
        RelativeLayout layoutWhatsApp = findViewById(R.id.relativeLayoutWhatsApp);

        layoutCall.setOnClickListener(this);
        layoutEmail.setOnClickListener(this);
        layoutSMS.setOnClickListener(this);
        layoutWhatsApp.setOnClickListener(this);
        layoutExport.setOnClickListener(this);
        layoutMap.setOnClickListener(this);
        rl_Calls_SMS_Email_map_WhatsApp_Export = findViewById(R.id.rl_Calls_SMS_Email_map_WhatsApp_Export);

        // Call, SMS and WhatsApp shortcuts are hidden together by one setting; email, map and
        // export stay visible.
        if(UniversalSingletons.Companion.isCallWhatsappSMSIconHide(ContactDetailActivity.this)){
            layoutCall.setVisibility(View.GONE);
            layoutSMS.setVisibility(View.GONE);
            layoutWhatsApp.setVisibility(View.GONE);
        }

        imgLinkedIn = findViewById(R.id.imgLinkedIn);
        nameView = findViewById(R.id.tvName);
        titleView = findViewById(R.id.tvTitle);
        addressView = findViewById(R.id.tvAddress);

        Utils.setTextIsSelectable(nameView, true, null);
        Utils.setTextIsSelectable(titleView, true, null);
        Utils.setTextIsSelectable(addressView, true, null);


        approvalInfo = findViewById(R.id.approvalInfo);

        iconFavorite = findViewById(R.id.favoriteIconView);
        Utils.SetTextToView(ContactDetailActivity.this,iconFavorite,getResources().getString(R.string.favourites));


        //InitialsName start here
        txt_Initials = findViewById(R.id.txt_Initials);
        txt_border = findViewById(R.id.txt_border);

        ProgressBar progressBar = findViewById(R.id.progress_bar);

        mViewPager = findViewById(R.id.simpleViewPager);
        tabLayout = findViewById(R.id.simpleTabLayout);

        // Both tabs are added by hand so the layout shows labels before any data arrives.
        // TabLayoutMediator relabels them from tabTypes once the adapter is attached after the
        // fetch.
        TabLayout.Tab firstTab = tabLayout.newTab();
        firstTab.setText(tabTypes.get(0)); // Set the text for the first Tab
        tabLayout.addTab(firstTab);

        TabLayout.Tab secondTab = tabLayout.newTab();
        secondTab.setText(tabTypes.get(1)); // Set the text for the second Tab
        tabLayout.addTab(secondTab);

        profileView = findViewById(R.id.civProfilePic);
        View photoHeader = findViewById(R.id.photoHeader);
        photoHeader.setTranslationZ(6.0f);
        photoHeader.invalidate();

        // Loading an empty path leaves the themed user-circle placeholder on screen.
        // setLinkedInProfileImage replaces it once the record is fetched.
        Glide.with(ContactDetailActivity.this)
                .load("")
                .thumbnail(0.5f)
                .placeholder(new IconicsDrawable(ContactDetailActivity.this)
                        .icon(FontAwesome.Icon.faw_user_circle_o)
                        .colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")).sizeDp(100))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(profileView);

        btn_edit = toolbar.findViewById(R.id.buttonSave);
        btn_edit.setBackground(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_pencil).colorRes(R.color.white));

        Utils.SetTextToView(ContactDetailActivity.this,btn_edit,getResources().getString(R.string.edit_record));

        btn_edit.getLayoutParams().height = Utility.convertDpToPixel(20);
        btn_edit.getLayoutParams().width = Utility.convertDpToPixel(20);
        btn_edit.setClickable(false);

        // The Tally title-to-type map is loaded before the fetch starts, because the fetch
        // response builds the Tally submenu items from it.
        if (myPreference.getBooleanData("tally_configured")) {
            tally_pdf_dom_list = db.getDomListValueKey("tally_dom_list");
        }

        // get_fields must come first: it creates select_fields, and getRecordDetails appends the
        // header fields to that list and sends it.
        get_fields();
        getRecordDetails();

        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
            try {
                // The bar is fully collapsed when the magnitude of the offset equals the total
                // scroll range. With a range of 300 px, an offset of -300 gives 0 and the toolbar
                // shows the record name; an offset of -120 gives -180 and the module title comes
                // back.
                if (Math.abs(verticalOffset) - appBarLayout1.getTotalScrollRange() == 0) {
                    toolbar.setTitle(FromHtml.getHtmlBoldUnderLine(record_name,false,false));
                } else {
                    toolbar.setTitle(db.getModuleName(module_name, "module_name","module_singular") + " Details");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // The spinner replaces the star while the server call runs. Both are restored in the
        // callback whatever the result, so the star cannot stay hidden.
        iconFavorite.setOnClickListener(view -> {
            progressBar.setVisibility(View.VISIBLE);
            iconFavorite.setVisibility(View.GONE);

            if (favorite) {
                // 0 clears the favourite and 1 sets it. The flag and icon change only when the
                // callback reports true; on false the old state stays and only the spinner is
                // hidden. Because the branch is chosen from favorite, a failed call leaves the
                // next tap trying the same change again.
                Utility.setFavorite(ContactDetailActivity.this, module_name, record_id, 0, isFavorite -> {
                    if (isFavorite) {
                        favorite = false;
                        iconFavorite.setText(R.string.faw_star_o);
                    }

                    progressBar.setVisibility(View.GONE);
                    iconFavorite.setVisibility(View.VISIBLE);
                });
            } else {
                Utility.setFavorite(ContactDetailActivity.this, module_name, record_id, 1, isFavorite -> {
                    if (isFavorite) {
                        iconFavorite.setText(R.string.faw_star);
                        favorite = true;
                    }

                    progressBar.setVisibility(View.GONE);
                    iconFavorite.setVisibility(View.VISIBLE);
                });
            }

        });

        // Check-in needs the network because check_in creates a task on the server. Offline, the
        // user gets a warning dialog and nothing is stored locally.
        rlCheckIn.setOnClickListener(v -> {
            try {
                if (Utils.isNetworkAvailable(ContactDetailActivity.this)) {
                    CheckForGeoFencingCheckIN();
                } else {
                    AlertDialogCustom.showDialog(ContactDetailActivity.this, getString(R.string.no_internet_title), getString(R.string.no_internet_desc), "MESSAGE_WARNING_TYPE");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Both check-out buttons run the same process. checkOutProcess tells them apart by
        // comparing the parent id of the stored check-in with this record.
        rlCheckOut.setOnClickListener(v -> {
            if (Utils.isNetworkAvailable(ContactDetailActivity.this)) {
                checkOutProcess();
            } else {
                AlertDialogCustom.showDialog(ContactDetailActivity.this, getString(R.string.no_internet_title), getString(R.string.no_internet_desc), "MESSAGE_WARNING_TYPE");
            }
        });

        rlCheckOutPending.setOnClickListener(v -> {
            if (Utils.isNetworkAvailable(ContactDetailActivity.this)) {
                checkOutProcess();
            } else {
                AlertDialogCustom.showDialog(ContactDetailActivity.this, getString(R.string.no_internet_title), getString(R.string.no_internet_desc), "MESSAGE_WARNING_TYPE");
            }
        });


        btn_edit.setOnClickListener(v -> {

            // While the record's approval job is pending, editing is refused with a dialog.
            // Otherwise the shared create screen opens in edit mode for this record.
            if (CheckConfig.Companion.ifApprovalStatusIsPending(ContactDetailActivity.this, module_name, ApprovalJobStatus,"")) {
                AlertDialogCustom.showDialog(ContactDetailActivity.this, getResources().getString(R.string.access_denied), getResources().getString(R.string.aproval_inprocess_error), "MESSAGE_WARNING_TYPE");
            } else {
                Intent intent1 = new Intent(ContactDetailActivity.this, DynamicCreateActivity.class);
                intent1.putExtra("record_id", record_id);
                intent1.putExtra("module_name", module_name);
                intent1.putExtra("CREATE_TYPE", "EDIT_RECORD");
                startActivity(intent1);
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The pager follows the tab click here, and TabLayoutMediator keeps the reverse
                // direction in sync once it is attached.
                mViewPager.setCurrentItem(tab.getPosition());

                // The chat launcher is hidden on the tab at position 1 and shown on the other.
                // onDestroy shows it again so that hiding it here does not carry over to other
                // screens.
                UniversalSingletons.Companion.intercomLauncherVisibility((tab.getPosition() != 1),ContactDetailActivity.this);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Starts check-out from the locally stored check-in row. With no row it only reports that
     * check-out is already done. Without location permission it requests it and returns, so the
     * user must tap again after granting. If the stored parent is this record, CheckOutActivity
     * opens directly; otherwise the user first confirms leaving the other record.
     */
    private void checkOutProcess() {

        HashMap<String, String> data = db_handler.getRecordsCheckInOut();
        Map<String, Object> record = new HashMap<>();
        record.put("Time", getDateTime());
        // An empty or missing row means nothing is checked in, so the event records an empty
        // CheckInRecord and only a toast is shown.
        if (data == null || data.isEmpty()) {
            record.put("CheckInRecord", "");
            ToastMsgCustom.ShowInfoMsg(getApplicationContext(), " Check-Out is already Successfully done.");
        } else {
            if (!askPermission.CheckPermission(this, Constant.PERMISSION_LOCATION)) {
                askPermission.TakePermission(this, Constant.PERMISSION_LOCATION);
                return;
            } else {
                String name = GetDataFromMap(data,"response_id");
                record.put("CheckInRecord", name);

                String parentId = GetDataFromMap(data,"parent_id");

                // parentId is the record the open check-in belongs to. It is "" when the key is
                // absent, so in that case the comparison fails and the confirmation dialog is
                // shown.
                if (parentId.equals(record_id)) {
                    startActivity(new Intent(ContactDetailActivity.this, CheckOutActivity.class));
                } else {
                    // The dialog names the other record and its module's plural label from the
                    // stored parent_type. Confirming opens the same CheckOutActivity as the direct
                    // path.
                    AlertDialogCustom.showQuestionDialog(ContactDetailActivity.this, getString(R.string.yes), getString(R.string.no), "Check-Out Pending", "Check Out from \"" + GetDataFromMap(data,"record_name") + "\" (" + db.getModuleName(GetDataFromMap(data,"parent_type"),"module_name", "module_plural") + "). \n\n Please click on YES to checkout from previous Check " + "In.",
                            new AlertDialogCustom.AlertDialogClickListener() {
                                @Override
                                public void positiveClickListener() {
                                    Intent intent = new Intent(ContactDetailActivity.this, CheckOutActivity.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void negativeClickListener() {
                                    AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                }
                            });
                }
            }

        }

        // Reached on every path except the permission-request return, so the click event is logged
        // even when no check-in row exists.
        UniversalSingletons.Companion.intercomEventCall(ContactDetailActivity.this,"Lat-CheckOutOther-Click", record);

    }

    /**
     * Sets which check-in button is visible from the local check-in row. No row, or a row without
     * a response id, shows check-in. A response id with a parent equal to this record shows
     * check-out. A response id for another record shows the pending check-out button. Runs in
     * onCreate and on every resume.
     */
    private void ReplaceCheckInOutIcon() {

        // The check-in container is only ever made visible here, for modules in the check-in list;
        // for other modules it keeps the visibility set in the layout.
        if (module_name != null) {
            if (Utils.getCheckInModules(ContactDetailActivity.this).contains(module_name) ) {
                if (checkInOutLayouts != null) {
                    checkInOutLayouts.setVisibility(View.VISIBLE);
                }
            }
        }

        // db_handler is created here, not in onCreate, so onCreate depends on calling this method
        // before anything that reads the check-in row.
        db_handler = new DBHandler(ContactDetailActivity.this);
        db = DBDynamicForm.getInstance(ContactDetailActivity.this);

        HashMap<String, String> data = db_handler.getRecordsCheckInOut();

        if (data != null) {
            if (!data.isEmpty()) {
                String response_id = GetDataFromMap(data,"response_id");
                String parent_id = GetDataFromMap(data,"parent_id");
                // A row without a server response id counts as not checked in; GetDataFromMap can
                // return null for a key stored with a null value, hence the null test.
                if (response_id == null || response_id.equals("")) {
                    rlCheckOut.setVisibility(View.GONE);
                    rlCheckOutPending.setVisibility(View.GONE);
                    rlCheckIn.setVisibility(View.VISIBLE);
                } else {
                    rlCheckIn.setVisibility(View.GONE);
                    // parent_id equal to this record means the open check-in belongs to this
                    // screen, so the plain check-out button is shown.
                    if (parent_id != null && parent_id.equals(record_id)) {
                        rlCheckOutPending.setVisibility(View.GONE);
                        rlCheckOut.setVisibility(View.VISIBLE);
                        rlCheckIn.setVisibility(View.GONE);
                    } else {
                        rlCheckOut.setVisibility(View.GONE);
                        rlCheckOutPending.setVisibility(View.VISIBLE);
                        rlCheckIn.setVisibility(View.GONE);
                    }
                }
            } else {
                rlCheckOut.setVisibility(View.GONE);
                rlCheckOutPending.setVisibility(View.GONE);
                rlCheckIn.setVisibility(View.VISIBLE);
            }
        } else {
            rlCheckOut.setVisibility(View.GONE);
            rlCheckOutPending.setVisibility(View.GONE);
            rlCheckIn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns the value stored under key, or "" when the map is null, empty or lacks the key. A
     * key present with a null value returns null, because HashMap.getOrDefault falls back only
     * when the key is missing.
     */
    private String GetDataFromMap(HashMap<String, String> data,String key) {
        if (data != null && !data.isEmpty()) {
            return data.getOrDefault(key, "");
        } else {
            return "";
        }
    }

    /**
     * Chains tour prompts through their dismiss callbacks. For check-in modules the check-in
     * button is highlighted first. The contact-tools strip follows only until the "Customer
     * Interaction Tools" flag is saved, and the tabs prompt always comes last, so it shows on
     * every call.
     */
    public void ShowCaseView() {
        if (Utils.getCheckInModules(ContactDetailActivity.this).contains(module_name) ) {
            AppTourSingleton.Companion.showMaterialTapTargetForRound(ContactDetailActivity.this, rlCheckIn, getResources().getString(R.string.rlCheckIn_Title),
                    getResources().getString(R.string.rlCheckIn_Message), new AppTourSingleton.Companion.AppTourInterface() {
                        @Override
                        public void onTourDismiss() {
                            // The flag is saved only when the contact-tools prompt is dismissed,
                            // so that prompt appears until the user has dismissed it once.
                            if(!myPreference.getBooleanData("Customer Interaction Tools")) {
                                AppTourSingleton.Companion.showMaterialPromptForRectangle (ContactDetailActivity.this, rl_Calls_SMS_Email_map_WhatsApp_Export,
                                        getResources().getString(R.string.rl_Calls_SMS_Email_map_WhatsApp_Export_Title),
                                        getResources().getString(R.string.rl_Calls_SMS_Email_map_WhatsApp_Export_Message),
                                        new AppTourSingleton.Companion.AppTourInterface() {
                                            @Override
                                            public void onTourDismiss() {
                                                // Saving before the next prompt starts means later
                                                // tours skip the contact-tools step even if the tabs
                                                // prompt is not dismissed.
                                                myPreference.saveBooleanData("Customer Interaction Tools", true);

                                                AppTourSingleton.Companion.showMaterialPromptForRectangle (ContactDetailActivity.this, tabLayout,
                                                        getResources().getString(R.string.tabLayout_Title),
                                                        getResources().getString(R.string.tabLayout_Message),
                                                        new AppTourSingleton.Companion.AppTourInterface() {
                                                            @Override
                                                            public void onTourDismiss() {
                                                            }
                                                        });
                                            }
                                        });
                            }else {
                                AppTourSingleton.Companion.showMaterialPromptForRectangle (ContactDetailActivity.this, tabLayout,
                                        getResources().getString(R.string.tabLayout_Title),
                                        getResources().getString(R.string.tabLayout_Message),
                                        new AppTourSingleton.Companion.AppTourInterface() {
                                            @Override
                                            public void onTourDismiss() {
                                            }
                                        });
                            }
                        }
                    });
        } else {
            // Same chain as above without the check-in step: contact tools until the flag is
            // saved, then tabs.
            if (!myPreference.getBooleanData("Customer Interaction Tools")) {
                AppTourSingleton.Companion.showMaterialPromptForRectangle (ContactDetailActivity.this, rl_Calls_SMS_Email_map_WhatsApp_Export,
                        getResources().getString(R.string.rl_Calls_SMS_Email_map_WhatsApp_Export_Title),
                        getResources().getString(R.string.rl_Calls_SMS_Email_map_WhatsApp_Export_Message),
                        new AppTourSingleton.Companion.AppTourInterface() {
                            @Override
                            public void onTourDismiss() {
                                myPreference.saveBooleanData("Customer Interaction Tools", true);

                                AppTourSingleton.Companion.showMaterialPromptForRectangle (ContactDetailActivity.this, tabLayout,
                                        getResources().getString(R.string.tabLayout_Title),
                                        getResources().getString(R.string.tabLayout_Message),
                                        new AppTourSingleton.Companion.AppTourInterface() {
                                            @Override
                                            public void onTourDismiss() {

                                            }
                                        });
                            }
                        });
            } else
                AppTourSingleton.Companion.showMaterialPromptForRectangle (ContactDetailActivity.this, tabLayout,
                        getResources().getString(R.string.tabLayout_Title),
                        getResources().getString(R.string.tabLayout_Message),
                        new AppTourSingleton.Companion.AppTourInterface() {
                            @Override
                            public void onTourDismiss() {

                            }
                        });
        }
    }

    /**
     * Collects the field names of the detail layout, cached per module.
     */
    private void get_fields() {

        // The detail layout is cached under the module name plus "detail". On a miss it is read
        // from the database and put in the cache, so later openings of the same module skip the
        // database.
        ArrayList arrayList;
        if (Cache.getInstance().getLru().get(module_name + "detail") != null) {
            arrayList = (ArrayList) Cache.getInstance().getLru().get(module_name + "detail");
        } else {
            arrayList = db.getLayout(module_name, "detail");
            Cache.getInstance().getLru().put(module_name + "detail", arrayList);
        }

        select_fields = new ArrayList<>();
        select_fields.add("id");

        String m_type, m_field;

        for (int i = 0; i < arrayList.size(); i++) {
            m_type = "";
            m_field = "";

            // Each layout entry is a map; a missing type or name leaves the empty string, so an
            // entry without a name adds "" to the requested fields.
            if (((HashMap) arrayList.get(i)).containsKey("type")) {
                m_type = Objects.requireNonNull(((HashMap) arrayList.get(i)).get("type")).toString();
            }

            if (((HashMap) arrayList.get(i)).containsKey("name")) {
                m_field = Objects.requireNonNull(((HashMap) arrayList.get(i)).get("name")).toString();
            }

            // A relate field named team_id is requested as team_set_id. For example {type: relate,
            // name: team_id} adds team_set_id, while {type: varchar, name: team_id} adds team_id
            // unchanged.
            if ("relate".equals(m_type) && m_field.equals("team_id")) {
                m_field = "team_set_id";
            }

            select_fields.add(m_field);
        }

    }


    /**
     * Adds the fields the header and actions need, fetches the record and fills the screen. It is
     * called from onCreate, the refresh item, onCallback and the approval callback. Each call
     * appends to the same select_fields list that get_fields built, so that list grows with each
     * reload.
     */
    private void getRecordDetails() {
        select_fields.add("id");
        select_fields.add("name");
        select_fields.add("assigned_user_id");
        select_fields.add("email");
        select_fields.add("phone");
        select_fields.add("address");
        select_fields.add("created_by");

        // Accounts need website, customer type and industry for the subtitle; the other modules
        // need person fields, and leads also need their status and the ids of the records created
        // by conversion.
        if (module_name.equals("Account")) {
            select_fields.add("website");
            select_fields.add("customer_type");
            select_fields.add("industry");
        } else {
            select_fields.add("designation");
            select_fields.add("department");
            select_fields.add("first_name");
            select_fields.add("last_name");

            if (module_name.equals("Lead")) {
                select_fields.add("status");
                select_fields.add("contact_id");
                select_fields.add("opportunity_id");
                select_fields.add("account_id");
                select_fields.add("converted");
            }
        }

        // The enrich fields are requested only for modules listed in the enrich configuration;
        // they include the avatar that setLinkedInProfileImage may use.
        if(CheckConfig.Companion.ifModuleConfigApplied(ContactDetailActivity.this, module_name, "sangam_enrich_modules")){
            select_fields.add("badge_c");
            select_fields.add("enrich_status_c");
            select_fields.add("linkedin_avatar_c");
        }

        // phone and email are appended unconditionally above, so phone_json and email_json are
        // always requested; the phone and email lists are parsed from them.
        if (select_fields.contains("phone")) {
            select_fields.add("phone_json");
        }

        if (select_fields.contains("email")) {
            select_fields.add("email_json");
        }

        // tally_master_id and linked_status decide whether Tally items are added to the menu and
        // what TallyPdfAPI sends.
        if (myPreference.getBooleanData("tally_configured")) {
            select_fields.add("tally_master_id");
            select_fields.add("linked_status");
        }

        // Each response branch below dismisses this dialog, and the pager setup at the end
        // dismisses it again while the activity is alive.
        AlertDialogCustom.showProgressDialog(ContactDetailActivity.this, getString(R.string.please_wait));

        getEntry.getEntry(ContactDetailActivity.this, module_name, record_id, select_fields, new ArrayList<>(), new GetEntry.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                // The listener result is posted to the UI thread because it shows dialogs and
                // changes views.
                runOnUiThread(() -> {
                    AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                    APIErrorHandling.Companion.displayHttpErrorHandling(ContactDetailActivity.this, message);
                });
            }

            @Override
            public void onResponse(String response) {
                runOnUiThread(() -> {
                    // An empty body or the literal text "null" cannot be parsed, so the error
                    // dialog is shown and the pager is not rebuilt.
                    if (response.isEmpty() || response.equals("null")) {
                        AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                        AlertDialogCustom.showDialog(ContactDetailActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                        return;
                    }

                    btn_edit.setClickable(true);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // get returns the parsed JSON value, so this matches only a numeric 200; a
                        // status sent as the string "200" is not equal and goes to the non-200
                        // handler.
                        if (jsonObject.get("status").equals(200)) {
                            // A status of 200 can still carry error_message; then the message is
                            // shown, arrayListAccounts keeps its previous value or becomes empty
                            // below, and the header keeps its earlier contents.
                            if (jsonObject.has("error_message")) {
                                AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                String error_message = jsonObject.getString("error_message");
                                AlertDialogCustom.showDialog(ContactDetailActivity.this, getResources().getString(R.string.alert), error_message, "MESSAGE_ERROR_TYPE");
                                // default data will be set when error message is available
                            } else {
                                arrayListAccounts = new ArrayList<>();
                                JSONObject jsonEntry_list = jsonObject.getJSONObject("entry_list");
                                mapAccounts = new HashMap<>();
                                // The map starts with the entry id and module name, then one key
                                // per field from name_value_list.
                                mapAccounts.put("id", jsonEntry_list.getString("id"));
                                mapAccounts.put("module_name", jsonEntry_list.getString("module_name"));

                                // name_value_list is re-parsed from its string form; each key maps
                                // to an object whose own entries are walked below.
                                String nv_list = jsonEntry_list.getString("name_value_list");
                                JSONObject jsonObject1 = new JSONObject(nv_list);

                                Iterator<String> keys = jsonObject1.keys();
                                while (keys.hasNext()) {
                                    try {
                                        String key = keys.next();

                                        String s = jsonObject1.getString(key);
                                        JSONObject jsonObject2 = new JSONObject(s);
                                        Iterator<String> item_keys = jsonObject2.keys();

                                        while (item_keys.hasNext()) {
                                            String item_key = item_keys.next();

                                            // An entry whose text parses as a JSON object is
                                            // nested and skipped. Only a plain entry throws here
                                            // and reaches the catch, which is where values are
                                            // stored.
                                            try {
                                                // only plain values are taken; nested objects are skipped
                                                String item_s = jsonObject2.getString(item_key);
                                                new JSONObject(item_s);
                                            } catch (Exception e) {

                                                try {
                                                    // For each plain entry, "value" writes its text
                                                    // under the field name and any other entry writes
                                                    // "", so the plain entry iterated last sets what is
                                                    // stored. With {"name":"first_name","value":"Ana"}
                                                    // in that order, first_name ends as "Ana".
                                                    if (item_key.equals("value")) {
                                                        mapAccounts.put(key, jsonObject2.getString(item_key));
                                                    } else {
                                                        mapAccounts.put(key, "");
                                                    }

                                                    // isfavorite is parsed from each plain entry in
                                                    // turn, so the last one decides; parseBoolean gives
                                                    // true only for "true", ignoring case. Only the
                                                    // filled star is set here; the outline is left as it
                                                    // was.
                                                    if (key.equals("isfavorite")) {
                                                        favorite = Boolean.parseBoolean(jsonObject2.getString(item_key));

                                                        if (favorite) {
                                                            iconFavorite.setText(R.string.faw_star);
                                                        }
                                                    }
                                                } catch (Exception e1) {
                                                    // A failure while storing stops this field's entries
                                                    // and moves on to the next key.
                                                    e1.printStackTrace();
                                                    AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                                    break;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                    }
                                }

                                arrayListAccounts.add(mapAccounts);

                                // Addresses come only from multi_fields.hiddenAddress. Without
                                // multi_fields the address list and primary_address keep their
                                // values from the previous load.
                                if (jsonEntry_list.has("multi_fields")) {
                                    arrayList_multi_fields_address = new ArrayList<>();
                                    arrayList_multi_fields_email = new ArrayList<>();
                                    arrayList_multi_fields_phone = new ArrayList<>();

                                    JSONObject m_fields_object = jsonEntry_list.getJSONObject("multi_fields");

                                    if (m_fields_object.has("hiddenAddress")) {
                                        JSONArray j_array = m_fields_object.getJSONArray("hiddenAddress");
                                        arrayList_multi_fields_address = Utils.Get_MultiField_JSONData_To_ArrayMap(j_array);
                                        if (arrayList_multi_fields_address.size() > 0) {
                                            // The header address is the first entry formatted as a
                                            // combined address; the map shortcut also uses it when
                                            // there is a single address.
                                            primary_address = Utils.GetAddress_Combo(ContactDetailActivity.this, arrayList_multi_fields_address, 0,"");
                                        }
                                    }

                                }

                                HashMap<String, String> data = arrayListAccounts.get(0);

                                // Email and phone lists are rebuilt from the JSON-text fields on
                                // every successful load; a missing key gives "" as input.
                                arrayList_multi_fields_email = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(data.getOrDefault("email_json", ""),"",ContactDetailActivity.this,"");
                                arrayList_multi_fields_phone = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(data.getOrDefault("phone_json", ""),"",ContactDetailActivity.this,"");

                                //Set Approval Flow Here
                                CheckConfig.Companion.validateApprovalProcessButtons(ContactDetailActivity.this, module_name, arrayListAccounts, approvalInfo,() ->
                                        runOnUiThread(() -> getRecordDetails()));
                            }

                            // With an error_message on the first load the list is still null;
                            // making it empty lets the loops below run without entries.
                            if (arrayListAccounts == null) {
                                arrayListAccounts = new ArrayList<>();
                            }

                            // Tally items are added only when Tally is configured and the menu has
                            // already been built; if the menu is created after this response, no
                            // Tally items are added until the next load.
                            if (myPreference.getBooleanData("tally_configured") && arrayListAccounts != null && MoreOptionSubmenu_for_tally_pdf != null) {
                                if (arrayListAccounts.size() > 0) {
                                    for (int j = 0; j < arrayListAccounts.size(); j++) {
                                        HashMap<String, String> map1 = arrayListAccounts.get(j);
                                        String islinked = "0";

                                        // linked_status must be exactly "1"; a missing key counts
                                        // as "0", and an unlinked record gets no document items.
                                        if ("1".equals(map1.getOrDefault("linked_status", "0"))) {
                                            islinked = "1";
                                        }

                                        if ("1".equals(islinked)) {

                                            try {

                                                for (Map.Entry<String, String> entry : tally_pdf_dom_list.entrySet()) {
                                                    // Each document title becomes an item in group j
                                                    // with id 0 and order 100. The item has no menu
                                                    // resource id, so selecting it falls to the last
                                                    // branch of onOptionsItemSelected, which looks the
                                                    // title up in tally_pdf_dom_list.
                                                    MenuItem menuItem2 = MoreOptionSubmenu_for_tally_pdf.add(j, 0, 100, entry.getKey());
                                                    menuItem2.setIcon(new IconicsDrawable(ContactDetailActivity.this)
                                                            .icon(FontAwesome.Icon.faw_print).colorRes(Utils.getAttr(ContactDetailActivity.this, "colorAccent")).sizeDp(18))
                                                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                }
                            }

                            String name = "";
                            if (arrayListAccounts != null) {

                                for (int i = 0; i < arrayListAccounts.size(); i++) {
                                    mapAccounts = arrayListAccounts.get(i);
                                    if (mapAccounts != null) {

                                        // The status is kept for the convert-lead checks; it is ""
                                        // when the field is absent.
                                        checkin_in_status = mapAccounts.getOrDefault("status", "");

                                        if (item_convert_lead != null) {
                                            // The convert item stays hidden for non-leads and for
                                            // leads whose status is exactly "Converted";
                                            // item_convert_lead is null until onCreateOptionsMenu
                                            // has run for a lead with convert fields.
                                            item_convert_lead.setVisible("Lead".equals(module_name) && !"Converted".equals(checkin_in_status));
                                        }

                                        account_name = mapAccounts.getOrDefault("account_id_name", "");
                                        assigned_user_name = mapAccounts.getOrDefault("assigned_user_id_name", "");
                                        assigned_user_id = mapAccounts.getOrDefault("assigned_user_id", "");
                                        created_by_user_id = mapAccounts.getOrDefault("created_by", "");
                                        // ApprovalJobStatus defaults to "0" when absent; the edit,
                                        // delete and Tally actions pass it to the pending-approval
                                        // check.
                                        ApprovalJobStatus = mapAccounts.getOrDefault("approval_job_status", "0");

                                        // Modules with a name field use it as first_name and keep
                                        // last_name as before. Only when name is empty are first
                                        // and last name read. A lead with name "" and first_name
                                        // "Ana", last_name "Ruiz" gives "Ana" and "Ruiz".
                                        first_name = mapAccounts.getOrDefault("name", "");
                                        if (first_name == null || first_name.isEmpty()) {
                                            first_name = mapAccounts.getOrDefault("first_name", "");
                                            last_name = mapAccounts.getOrDefault("last_name", "");
                                        }

                                        if (assigned_user_name == null) {
                                            assigned_user_name = "";
                                        }
                                        if (first_name == null) {
                                            first_name = "";
                                        }
                                        if (last_name == null) {
                                            last_name = "";
                                        }
                                        if (email1 == null) {
                                            email1 = "";
                                        }
                                        if (phone_mobile == null) {
                                            phone_mobile = "";
                                        }
                                        if (account_name == null) {
                                            account_name = "";
                                        }
                                        if (customer_type == null) {
                                            customer_type = "";
                                        }
                                        if (assigned_user_id == null) {
                                            assigned_user_id = "";
                                        }
                                    }
                                }
                            }

                            // record_name comes from the last map read; with no maps it is read
                            // from mapAccounts as it stood, and is null when that map has no name.
                            // The toolbar, pager, SMS templates and check-in title use it.
                            record_name = mapAccounts.get("name");
                            name = record_name;

                            // Field access is applied before the name is set; ApplyFieldsAccess
                            // receives the owner id so it can compare the record owner with the
                            // current user.
                            Utils.ApplyFieldsAccess(ContactDetailActivity.this, nameView, assigned_user_id, "name", module_name);
                            nameView.setText(FromHtml.getHtmlBoldUnderLine(name,false,false));

                            if (mapAccounts != null) {
                                // The profile picture, LinkedIn icon and initials views are handed
                                // over together, so the helper can choose which of them to show
                                // from the record map.
                                CheckConfig.Companion.setLinkedInProfileImage(ContactDetailActivity.this, module_name, mapAccounts, profileView, imgLinkedIn,txt_Initials,txt_border);
                            }


                            String title_content = "";
                            // For accounts the subtitle is the industry label, else email1, else
                            // customer_type, each checked with the access rule of the field it
                            // shows.
                            if (module_name.equals("Account")) {
                                HashMap<String, Object> map = db.getLayoutFieldDefForSpecificField(module_name, "industry", "name");
                                String optionDom = "";
                                if (map.size() > 0) {
                                    optionDom = String.valueOf(map.get("options"));
                                }

                                title = mapAccounts.getOrDefault("industry", "");
                                // Industry is stored as an option key; the layout's options dom
                                // for the field turns it into its display label before it is
                                // shown.
                                title = Utils.GetValueBasedOnDomKeyWithOption(ContactDetailActivity.this,optionDom,title);

                                if (title == null) {
                                    title = "";
                                }

                                if (!title.isEmpty()) {
                                    title_content = title;
                                    titleView.setText(FromHtml.getHtmlBoldUnderLine(title_content,false,false));
                                    Utils.ApplyFieldsAccess(ContactDetailActivity.this, titleView, assigned_user_id, "industry", module_name);
                                } else if (!email1.isEmpty()) {
                                    title_content = email1;
                                    titleView.setText(FromHtml.getHtmlBoldUnderLine(title_content,false,false));
                                    Utils.ApplyFieldsAccess(ContactDetailActivity.this, titleView, assigned_user_id, "email", module_name);
                                } else {
                                    title_content = customer_type;
                                    titleView.setText(FromHtml.getHtmlBoldUnderLine(title_content,false,false));
                                    Utils.ApplyFieldsAccess(ContactDetailActivity.this, titleView, assigned_user_id, "customer_type", module_name);
                                }

                            }else if (module_name.equals("FreeCrm")) {

                                // FreeCrm builds "role at company" from job_role and company_name.
                                // Role "Manager" with company "Head Office" gives "Manager at Head
                                // Office"; an empty company gives "Manager" alone.
                                if(mapAccounts != null) {
                                    title = mapAccounts.getOrDefault("job_role", "");
                                    account_name = mapAccounts.getOrDefault("company_name", "");
                                }

                                if (title == null) {
                                    title = "";
                                }
                                if (account_name != null) {
                                    if (!account_name.isEmpty()) {
                                        title_content = title + " at " + account_name;
                                    } else {
                                        title_content = title;
                                    }
                                    titleView.setText(FromHtml.getHtmlBoldUnderLine(title_content,false,false));
                                }
                            } else {
                                // Other modules use designation plus the linked account name; the
                                // access rules of both fields decide how much is shown.
                                title = mapAccounts.getOrDefault("designation", "");
                                if (title == null) {
                                    title = "";
                                }

                                if (!title.equals("") && !account_name.equals("")) {
                                    String fieldAccess = db.getLayoutFieldAccess(module_name, "designation", "access");
                                    String accountAccess = db.getLayoutFieldAccess(module_name, "account_id", "access");

                                    // Admins, or a designation field with no access rule, see
                                    // "title at account". If both fields are owner-only, a
                                    // non-owner sees no subtitle. If only designation is
                                    // owner-only, a non-owner sees the account; if only the
                                    // account is owner-only, a non-owner sees the designation.
                                    // Every other combination, including the owner, sees both.
                                    if (isAdmin.equals("1") || fieldAccess.equals("")) {
                                        title_content = title + " at " + account_name;
                                        titleView.setText(FromHtml.getHtmlBoldUnderLine(title_content,false,false));
                                    } else if (fieldAccess.equals("owner_read_owner_write") && accountAccess.equals("owner_read_owner_write")) {
                                        if (!assigned_user_id.equals(user_id)) {
                                            titleView.setVisibility(View.INVISIBLE);
                                        } else {
                                            title_content = title + " at " + account_name;
                                            titleView.setText(FromHtml.getHtmlBoldUnderLine(title_content,false,false));
                                        }
                                    } else if (fieldAccess.equals("owner_read_owner_write") && !assigned_user_id.equals(user_id)) {
                                        title_content = account_name;
                                        titleView.setText(FromHtml.getHtmlBoldUnderLine(title_content,false,false));
                                    } else if (accountAccess.equals("owner_read_owner_write") && !assigned_user_id.equals(user_id)) {
                                        title_content = title;
                                        titleView.setText(FromHtml.getHtmlBoldUnderLine(title_content,false,false));
                                    } else {
                                        title_content = title + " at " + account_name;
                                        titleView.setText(FromHtml.getHtmlBoldUnderLine(title_content,false,false));
                                    }

                                } else {
                                    // With only one of title and account present, an empty title
                                    // shows the account name under the account_id rule, and a
                                    // non-empty title shows the designation under its own rule.
                                    if (title.equals("")) {
                                        title_content = account_name;
                                        titleView.setText(FromHtml.getHtmlBoldUnderLine(title_content,false,false));
                                        Utils.ApplyFieldsAccess(ContactDetailActivity.this, titleView, assigned_user_id, "account_id", module_name);
                                    } else if (!title.isEmpty()) {
                                        title_content = title;
                                        titleView.setText(FromHtml.getHtmlBoldUnderLine(title_content,false,false));
                                        Utils.ApplyFieldsAccess(ContactDetailActivity.this, titleView, assigned_user_id, "designation", module_name);
                                    } else {
                                        Utils.ApplyFieldsAccess(ContactDetailActivity.this, titleView, assigned_user_id, "email", module_name);
                                        title_content = email1;
                                        titleView.setText(FromHtml.getHtmlBoldUnderLine(title_content,false,false));
                                    }
                                }
                            }

                            // Access is applied to the address view before the first address is
                            // set; primary_address is "" when the record has no address.
                            Utils.ApplyFieldsAccess(ContactDetailActivity.this, addressView, assigned_user_id, "address", module_name);
                            addressView.setText(FromHtml.getHtmlBoldUnderLine(primary_address, false, false));

                        } else {
                            // Any other status is handed to the shared handler with the whole JSON
                            // object, after the progress dialog is closed.
                            AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                            APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(ContactDetailActivity.this, jsonObject);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                        AlertDialogCustom.showDialog(ContactDetailActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }

                    // This block runs after every parsed, non-empty response, including error
                    // ones, and rebuilds the pager from the current arrayListAccounts. The
                    // isDestroyed check keeps fragment work from starting on a finished activity.
                    if (!isDestroyed()) {
                        AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                        try {
                            // Pager state saving is switched off because a new adapter is attached
                            // on every load; restoring old page state into a new adapter is not
                            // wanted.
                            mViewPager.setSaveEnabled(false);
                            // The adapter receives both the raw response text and the parsed list,
                            // so its fragments can read any field without another fetch.
                            ContactPagerAdapter pagerAdapter = new ContactPagerAdapter(getSupportFragmentManager(), getLifecycle(), tabLayout.getTabCount(), record_id, module_name, record_name, response, arrayListAccounts);
                            mViewPager.setAdapter(pagerAdapter);
                            // With the limit equal to the tab count, both pages stay alive and
                            // neither is rebuilt when the user switches tabs.
                            mViewPager.setOffscreenPageLimit(tabLayout.getTabCount());

                            // The mediator links tabs and pages and relabels each tab from
                            // tabTypes by position.
                            new TabLayoutMediator(tabLayout, mViewPager, new TabLayoutMediator.TabConfigurationStrategy() {
                                @Override
                                public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                                    tab.setText(tabTypes.get(position));
                                }
                            }).attach();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        });

    }


    /**
     * Check-in sends Latitude, Longitude and LocationAccuracy from the newest last known location,
     * or "" when none is known.
     */
    private void CheckForGeoFencingCheckIN() {
        // The task title includes the module's singular label and the record name; for an account
        // named "Head Office" it reads "Activity for (Account) Head Office".
        String title = "Activity for (" + db.getModuleName(module_name,"module_name", "module_singular") + ") " + record_name;
        // The location check-out takes too. Without the location permission or a fix the
        // coordinates stay as they are.
        Location location = CheckOutActivity.lastLocation(this);
        if (location != null) {
            Latitude = String.valueOf(location.getLatitude());
            Longitude = String.valueOf(location.getLongitude());
            LocationAccuracy = String.valueOf(location.getAccuracy());
        }

        // The blocking progress dialog opens only on a live activity; check_in closes it in every
        // response branch.
        if (!isDestroyed()) {
            AlertDialogCustom.showProgressDialog(ContactDetailActivity.this, "Please wait..", false);
            check_in(title, Latitude, Longitude, getDateTime(), LocationAccuracy);
        }
    }

    /* create task api post method
     * @param name,latitude,longitude,checkin_date,location_accuracy
     * set api values post for call check-in geo location */
    private void check_in(final String name, final String latitude, final String longitude, final String checkin_date, String location_accuracy) {

        // The check-in task is created assigned to the current user with status "Inprocess", start
        // date taken from getDateTime and the check_in flag set.
        Map<String, Object> data = new HashMap<>();

        data.put("name", name);
        data.put("checkin_latitude", latitude);
        data.put("checkin_longitude", longitude);
        data.put("check_in", true);
        // Accuracy is sent with its unit appended, so "12.5" becomes "12.5 Meters"; with no fix
        // yet it is " Meters".
        data.put("checkin_accuracy", location_accuracy + " Meters");
        data.put("start_date", checkin_date);
        data.put("assigned_user_id", user_id);
        data.put("status", "Inprocess");

        // Intercom send event here
        Map<String, Object> eventData = new HashMap<>();
        // One event map is shared by every callback branch; each branch adds its own keys before
        // sending, so the first map sent holds the name and that branch's outcome.
        eventData.put("Name", name);

        // "setentry-create" creates a Task linked to this record and module; the success path
        // reads the new task id from the response.
        setEntry.setEntry(ContactDetailActivity.this, "setentry-create", record_id, module_name, "Task", data, new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                runOnUiThread(() -> {
                    AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                    APIErrorHandling.Companion.displayHttpErrorHandling(ContactDetailActivity.this, message);

                    // Send interCom event here
                    eventData.put("onError", message);
                    UniversalSingletons.Companion.intercomEventCall(ContactDetailActivity.this,"Lat-Checkin-Error", eventData);

                });
            }

            @Override
            public void onResponse(String response) {
                runOnUiThread(() -> {
                    // Empty and "null" bodies show an error without touching the local check-in
                    // row, so the check-in button stays visible.
                    if (response.isEmpty() || response.equals("null")) {
                        if (!isDestroyed()) {
                            AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                            AlertDialogCustom.showDialog(ContactDetailActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                        }
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.get("status").equals(200)) {
                            if (jsonObject.has("error_message")) {
                                AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                String error_messgae = jsonObject.getString("error_message");
                                AlertDialogCustom.showDialog(ContactDetailActivity.this, getResources().getString(R.string.error), error_messgae, "MESSAGE_WARNING_TYPE");

                                // Intercom Event Call
                                eventData.put("Name", name);
                                eventData.put("error_message", jsonObject.getString("error_message"));
                                UniversalSingletons.Companion.intercomEventCall(ContactDetailActivity.this,"Lat-Checkin-Error", eventData);

                            } else {
                                // The button swap happens before the row is stored, so the screen
                                // shows check-out even if parsing the id below throws; the catch
                                // then shows the generic error.
                                rlCheckIn.setVisibility(View.GONE);
                                rlCheckOutPending.setVisibility(View.GONE);
                                rlCheckOut.setVisibility(View.VISIBLE);

                                String st_date = "";
                                String responseId = jsonObject.getString("id");
                                JSONObject obj1 = jsonObject.getJSONObject("entry_list");
                                // start_date is optional in entry_list; without it the local row
                                // stores "" as the check-in time.
                                if (obj1.has("start_date")) {
                                    st_date = obj1.getString("start_date");
                                }
                                // This local row is what ReplaceCheckInOutIcon and checkOutProcess
                                // read: the response id marks an open check-in and record_id its
                                // parent.
                                db_handler.insertRecordCheckInOut(record_name, record_id, st_date, responseId, module_name);
                                // A reminder notification to check out is scheduled as soon as the
                                // check-in is stored.
                                Utils.Call_Checkout_reminder_notification(ContactDetailActivity.this, true);

                                // Intercom send event here
                                eventData.put("RecordId", responseId);
                                eventData.put("Time", st_date);
                                UniversalSingletons.Companion.intercomEventCall(ContactDetailActivity.this,"Lat-Checkin-SuccessFull", eventData);

                                ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), R.string.check_in_success);

                                AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                // The same check-in is also written to preferences through the
                                // shared helper, alongside the database row.
                                CheckConfig.Companion.insertCheckInDataInPreference(ContactDetailActivity.this, name, record_id, st_date, responseId, module_name);
                            }
                        } else {
                            // A non-200 status gets both the shared handler's output and a failed
                            // check-in toast; no local row is written, so check-in stays
                            // available.
                            AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                            APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(ContactDetailActivity.this, jsonObject);
                            ToastMsgCustom.ShowErrorMsg(getApplicationContext(), R.string.check_in_failed);

                            // Intercom Event Call
                            eventData.put("Error", response);
                            UniversalSingletons.Companion.intercomEventCall(ContactDetailActivity.this,"Lat-Checkin-Error", eventData);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (!isDestroyed()) {
                            AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                            AlertDialogCustom.showDialog(ContactDetailActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                        }

                        // Intercom Event Call
                        eventData.put("Catch-Error", e.getMessage());
                        UniversalSingletons.Companion.intercomEventCall(ContactDetailActivity.this,"Lat-Checkin-Error", eventData);

                    }
                });
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource holds every item; the code below sets icons and turns optional items
        // on according to module and configuration.
        getMenuInflater().inflate(R.menu.duplicate_option_menu, menu);

        menu.findItem(R.id.share_record).setIcon(new IconicsDrawable(ContactDetailActivity.this)
                .icon(CommunityMaterial.Icon.cmd_share_variant).colorRes(Utils.getAttr(ContactDetailActivity.this, "colorAccent")).sizeDp(18));

        menu.findItem(R.id.delete_record).setIcon(new IconicsDrawable(ContactDetailActivity.this)
                .icon(CommunityMaterial.Icon.cmd_delete).colorRes(Utils.getAttr(ContactDetailActivity.this, "colorAccent")).sizeDp(16)).setVisible(true);

        MenuItem menuItem = menu.findItem(R.id.action_more);
        menuItem.setIcon(new IconicsDrawable(ContactDetailActivity.this)
                .icon(CommunityMaterial.Icon.cmd_dots_vertical).colorRes(R.color.white).sizeDp(18)).setVisible(true);

        menu.findItem(R.id.refresh_record).setIcon(new IconicsDrawable(ContactDetailActivity.this)
                .icon(CommunityMaterial.Icon.cmd_refresh).colorRes(R.color.white).sizeDp(18));

        menu.findItem(R.id.create_duplicate).setIcon(new IconicsDrawable(ContactDetailActivity.this)
                .icon(CommunityMaterial.Icon.cmd_content_copy).colorRes(Utils.getAttr(ContactDetailActivity.this, "colorAccent")).sizeDp(18));

        // Convert appears only for leads, and only when the convert_Lead field table has rows;
        // item_convert_lead stays null otherwise, which the fetch code checks before changing
        // visibility.
        if (module_name.equals("Lead")) {

            int convertLeadCount = db.numberOfRows("convertLead_fields");
            if (convertLeadCount > 0) {
                item_convert_lead = menu.findItem(R.id.convert_Lead);
                menu.findItem(R.id.convert_Lead).setIcon(new IconicsDrawable(ContactDetailActivity.this)
                        .icon(CommunityMaterial.Icon.cmd_open_in_new).colorRes(Utils.getAttr(ContactDetailActivity.this, "colorAccent")).sizeDp(18));
                // The title uses the module's singular label, so a lead module named "Lead" shows
                // "Convert Lead".
                item_convert_lead.setTitle("Convert " + db.getModuleName(module_name,"module_name","module_singular"));
                item_convert_lead.setVisible(true);
            }
        }

        CheckConfig.Companion.makeYoutubeIconVisible(ContactDetailActivity.this, "show", module_name, menu);
        // Captured so that a later fetch can add Tally items; a fetch that finishes before this
        // line runs adds none.
        MoreOptionSubmenu_for_tally_pdf = menuItem.getSubMenu();

        // Recurring activity is shown only for modules in the recurring configuration list.
        boolean isRecurringVisible = CheckConfig.Companion.ifModuleConfigApplied(ContactDetailActivity.this, module_name, "recurring_activity_enable_module_list");
        if (isRecurringVisible) {
            menu.findItem(R.id.recurring_activity).setIcon(new IconicsDrawable(ContactDetailActivity.this)
                    .icon(CommunityMaterial.Icon.cmd_history).colorRes(Utils.getAttr(ContactDetailActivity.this, "colorAccent")).sizeDp(18)).setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The title is needed for the Tally items, which have no resource id; TallyPdfAPI matches
        // it against the keys of tally_pdf_dom_list.
        String selectItem = item.getTitle().toString();

        if (id == R.id.recurring_activity) {
            Intent intent = new Intent(getApplicationContext(), RecurringActivity.class);
            intent.putExtra("record_id", record_id);
            intent.putExtra("module_name", module_name);
            intent.putExtra("CREATE_TYPE", "EDIT_RECORD");
            startActivity(intent);
        } else if (id == R.id.share_record) {
            // Share URL
            Utils.getInstance().shareLink(module_name, record_id, ContactDetailActivity.this);
        } else if (id == R.id.create_duplicate) {
            Intent intent = new Intent(getApplicationContext(), DynamicCreateActivity.class);
            intent.putExtra("record_id", record_id);
            intent.putExtra("module_name", module_name);
            intent.putExtra("CREATE_TYPE", "EDIT_RECORD");
            // Duplicate reuses the edit extras plus create_duplicate, so the create screen loads
            // this record's values for a new record.
            intent.putExtra("create_duplicate", true);

            startActivity(intent);
        } else if (id == R.id.convert_Lead) {
            // This guard repeats the visibility rule, so if the item is still visible for an
            // already converted lead, the user gets the already-converted toast instead.
            if (checkin_in_status != null && "Lead".equals(module_name) && !"Converted".equals(checkin_in_status)) {
                Intent intent = new Intent(getApplicationContext(), ConvertLeadActivity.class);
                intent.putExtra("record_id", record_id);
                intent.putExtra("module_name", module_name);
                intent.putExtra("CREATE_TYPE", "EDIT_RECORD");
                startActivity(intent);
            } else {
                ToastMsgCustom.ShowInfoMsg(ContactDetailActivity.this, getString(R.string.lead_already_converted_msg));
            }

        } else if (id == R.id.delete_record) {

            // Deletion is refused while approval is pending; otherwise it needs a confirmation
            // before deleteContact runs.
            if (CheckConfig.Companion.ifApprovalStatusIsPending(ContactDetailActivity.this, module_name, ApprovalJobStatus,"")) {
                AlertDialogCustom.showDialog(ContactDetailActivity.this, getResources().getString(R.string.access_denied), getResources().getString(R.string.aproval_inprocess_error), "MESSAGE_WARNING_TYPE");
            } else {
                AlertDialogCustom.showWarningDialog(ContactDetailActivity.this, getString(R.string.yes), getString(R.string.no), " Are you sure you want to delete ?", "", true, new AlertDialogCustom.AlertDialogClickListener() {
                    @Override
                    public void positiveClickListener() {
                        deleteContact();
                    }

                    @Override
                    public void negativeClickListener() {
                        AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                    }
                });
            }
        } else if (id == R.id.refresh_record) {
            // Refresh runs the whole load again, including the pager rebuild and the Tally menu
            // step.
            getRecordDetails();
        } else if (id == R.id.youtube) {
            CheckConfig.Companion.openYoutubeActivity(ContactDetailActivity.this, "show", module_name);
        } else if (id != R.id.action_more) {

            // Any item not handled above and not the overflow parent is treated as a Tally
            // document item. It is blocked while approval is pending and also needs the
            // display-over-other-apps permission.
            if (CheckConfig.Companion.ifApprovalStatusIsPending(ContactDetailActivity.this, module_name, ApprovalJobStatus,"")) {
                AlertDialogCustom.showDialog(ContactDetailActivity.this, getResources().getString(R.string.access_denied), getResources().getString(R.string.aproval_inprocess_error), "MESSAGE_WARNING_TYPE");
            } else {

                if (askPermission.CheckPermission(this, Constant.PERMISSION_DISPLAYOVER)) {
                    TallyPdfAPI(selectItem);
                } else {
                    // If the permission is missing, the settings screen is opened through the
                    // activity result registry; the download runs only if the result is OK and the
                    // permission is now granted.
                    askPermission.requestPermissionsIntent(this, Constant.PERMISSION_DISPLAYOVER,getActivityResultRegistry(), result -> {
                        if (result.getResultCode() == RESULT_OK) {
                            if (askPermission.CheckPermission(this, Constant.PERMISSION_DISPLAYOVER)) {
                                TallyPdfAPI(selectItem);
                            }
                        }
                    });
                }
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the document type for the chosen title and requests the ledger document for each
     * linked record in arrayListAccounts. Only the first matching title is used, because the loop
     * breaks after handling it.
     */
    private void TallyPdfAPI(String selectItem) {
        if (arrayListAccounts != null) {

            for (Map.Entry<String, String> s : tally_pdf_dom_list.entrySet()) {
                if (selectItem.equals(s.getKey())) {
                    String downloding_type = s.getValue();

                    for (int j = 0; j < arrayListAccounts.size(); j++) {

                        HashMap<String, String> map1 = arrayListAccounts.get(j);
                        String islinked = "0";
                        String master_id = "";
                        // A missing or null master id is sent as ""; only records whose
                        // linked_status is exactly "1" are requested.
                        master_id = map1.getOrDefault("tally_master_id", "");

                        if (master_id == null) {
                            master_id = "";
                        }

                        if ("1".equals(map1.getOrDefault("linked_status", "0"))) {
                            islinked = "1";
                        }
                        if ("1".equals(islinked)) {

                            try {
                                // The downloading toast is shown before the request, so it appears
                                // even if the request later fails.
                                ToastMsgCustom.ShowInfoMsg(ContactDetailActivity.this, getString(R.string.document_downloading));

                                new TallyPdfApi().getInstance(ContactDetailActivity.this).getCompleteLedgerTally(ContactDetailActivity.this, downloding_type, record_id, master_id, new TallyPdfApi.VolleyResponseListener() {
                                    @Override
                                    public void onError(String message) {
                                        runOnUiThread(() -> {
                                            AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                            AlertDialogCustom.showDialog(ContactDetailActivity.this, "", message, "MESSAGE_ERROR_TYPE");
                                        });
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        runOnUiThread(() -> {
                                            if (response.isEmpty() || response.equals("null")) {
                                                AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                                AlertDialogCustom.showDialog(ContactDetailActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                                return;
                                            }

                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                if (jsonObject.get("status").equals(200)) {

                                                    if (jsonObject.has("error_message")) {
                                                        String error_message = jsonObject.getString("error_message");
                                                        AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                                        ToastMsgCustom.ShowWarningMsg(ContactDetailActivity.this, error_message);
                                                    } else {
                                                        AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                                        String data1 = jsonObject.getString("data");
                                                        JSONObject dataobj = new JSONObject(data1);
                                                        String extension = ".pdf";
                                                        String file_path = "";
                                                        String file_name = "";

                                                        if (dataobj.has("extension")) {
                                                            extension = dataobj.getString("extension");
                                                        }

                                                        if (dataobj.has("ledger_pdf")) {
                                                            file_path = dataobj.getString("ledger_pdf");
                                                        }

                                                        if (dataobj.has("ledger_name")) {
                                                            file_name = dataobj.getString("ledger_name");
                                                        }

                                                        // Both a name and a path are required; the literal
                                                        // text "null" counts as missing, as it does when the
                                                        // server sends a JSON null as text.
                                                        if (file_name.equals("null") || file_name.equals("") || file_path.equals("null") || file_path.equals("")) {
                                                            ToastMsgCustom.ShowErrorMsg(ContactDetailActivity.this, "No Attachment Found");
                                                        } else {
                                                            // The saved file name joins the menu title, the
                                                            // trimmed ledger name and the extension: title
                                                            // "Ledger", name " Main " and no extension field
                                                            // give "Ledger_Main.pdf".
                                                            file_name = selectItem + "_" + file_name.trim() + extension;
                                                            new QuotationClassRoom.DownloadQuotationFileAsync(ContactDetailActivity.this).execute(file_name, file_path);
                                                        }

                                                    }

                                                } else {
                                                    AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                                    APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(ContactDetailActivity.this, jsonObject);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        });

                                    }
                                });

                            } catch (Exception e) {
                                AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                AlertDialogCustom.showDialog(ContactDetailActivity.this,"Technical Error Found","Tally Pdf Downloading Type not Found...", "MESSAGE_ERROR_TYPE");
                             }

                        } else {
                            // Records not linked to Tally get an error toast instead of a request;
                            // this is checked per record in the list.
                            AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                            ToastMsgCustom.ShowErrorMsg(ContactDetailActivity.this, "Tally is not linked...!");
                        }
                    }
                    // Stops at the first title that matches, so duplicate titles never start two
                    // downloads.
                    break;
                }
            }

        }

    }


    /**
     * Deletes this record on the server after confirmation. On success the screen finishes and the
     * isSaved preference is set; API errors and parse failures leave the screen open with a
     * message.
     */
    private void deleteContact() {

        // The progress dialog is not cancellable and opens only on a live activity.
        if (!isDestroyed()) {
            AlertDialogCustom.showProgressDialog(ContactDetailActivity.this, getString(R.string.please_wait), false);
        }

        deleteRecord.deleteRecord(ContactDetailActivity.this, module_name, record_id, new DeleteRecord.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                runOnUiThread(() -> {
                    AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                    APIErrorHandling.Companion.displayHttpErrorHandling(ContactDetailActivity.this, message);
                });
            }

            @Override
            public void onResponse(String response) {
                runOnUiThread(() -> {
                    if (response.isEmpty() || response.equals("null")) {
                        AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                        AlertDialogCustom.showDialog(ContactDetailActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.get("status").equals(200)) {

                            if (jsonObject.has("error_message")) {
                                String error_message = jsonObject.getString("error_message");
                                AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                ToastMsgCustom.ShowWarningMsg(ContactDetailActivity.this, error_message);
                            } else {
                                AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), R.string.delete_success);
                                // isSaved is set after finish; finish only schedules the close, so
                                // the preference write still runs.
                                finish();
                                myPreference.saveBooleanData("isSaved", true);
                            }

                        } else {
                            AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                            APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(ContactDetailActivity.this, jsonObject);
                        }

                    } catch (JSONException e) {
                        AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                        AlertDialogCustom.showDialog(ContactDetailActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {

        // The phone map is built on every click, even for the email, export and map shortcuts. Its
        // values are the numbers shown to the user, in insertion order; GetKeyBasedOnDomValue
        // turns a chosen value back into its key.
        LinkedHashMap<String, String> phone_map1 = Utils.GetMultiFieldDataOnSingleArrayList(ContactDetailActivity.this, arrayList_multi_fields_phone, "phone_number");
        Collection<String> phone_values = phone_map1.values();
        ArrayList<String> listCustomRef = new ArrayList<>(phone_values);

        int id = v.getId();

        if (id == R.id.relativeLayoutCall) {
            // One number dials straight away, several open a picker and none shows a warning. The
            // dialler gets both the shown number and its key.
            if (listCustomRef.size() == 1) {
                String phone_number = listCustomRef.get(0);
                Utils.ClickToDialPhone(ContactDetailActivity.this, phone_number, Utils.GetKeyBasedOnDomValue(phone_number,phone_map1), module_name, record_id);
            } else if (listCustomRef.size() > 1) {
                // custom dialog
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle("Pick a Number");
                builder.setCustomTitle(Utils.getAlertHeaderView("Pick a Number", ContactDetailActivity.this));
                builder.setItems(listCustomRef.toArray(new String[0]), (dialog, which) -> {
                    String selectedText = listCustomRef.get(which);
                    String field_s_text = selectedText;
                    selectedText = Utils.GetKeyBasedOnDomValue(selectedText,phone_map1);
                    Utils.ClickToDialPhone(ContactDetailActivity.this, field_s_text, selectedText, module_name, record_id);
                });
                builder.show();
            } else {
                ToastMsgCustom.ShowWarningMsg(ContactDetailActivity.this, getString(R.string.phone_number_not_available));
            }

        } else if (id == R.id.relativeLayoutSMS) {

            if (listCustomRef.size() == 1) {
                String phone_number = listCustomRef.get(0);
                // SMS templates receive only the key for the number, not the shown text, unlike
                // the dialler above.
                phone_number = Utils.GetKeyBasedOnDomValue(phone_number,phone_map1);
                Utils.getSMSTemplate(ContactDetailActivity.this, module_name, record_id, phone_number, "SMS", record_name, "");
            } else if (listCustomRef.size() > 1) {
                // custom dialog
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle("Pick a Number");
                builder.setCustomTitle(Utils.getAlertHeaderView("Pick a Number", ContactDetailActivity.this));
                builder.setItems(listCustomRef.toArray(new String[0]), (dialog, which) -> {
                    String selectedText = listCustomRef.get(which);
                    selectedText = Utils.GetKeyBasedOnDomValue(selectedText,phone_map1);
                    Utils.getSMSTemplate(ContactDetailActivity.this, module_name, record_id, selectedText, "SMS", record_name, "");
                });

                builder.show();

            } else {
                ToastMsgCustom.ShowWarningMsg(ContactDetailActivity.this, getString(R.string.phone_number_not_available));
            }

        } else if (id == R.id.relativeLayoutEmail) {

            LinkedHashMap<String, String> email_map1 = new LinkedHashMap<>();
            listCustomRef.clear();

            email_map1 = Utils.GetMultiFieldDataOnSingleArrayList(ContactDetailActivity.this, arrayList_multi_fields_email, "email");

            Collection<String> email_values = email_map1.values();
            ArrayList<String> emailList = new ArrayList<>(email_values);

            // Emails are counted on their own list; listCustomRef was cleared above and plays no
            // part here.
            int count = emailList.size();

            if (count > 0) {
                if (emailList.size() == 1) {
                    // With a single address, the ISEMPTY preference decides between the in-app
                    // composer linked to this record and the Gmail app; with several addresses the
                    // picker always leads to the in-app composer.
                    if (myPreference.getBooleanData("ISEMPTY")) {
                        String selectedText = emailList.get(0);
                        selectedText = Utils.GetKeyBasedOnDomValue(selectedText,email_map1);
                        Intent intent = new Intent(ContactDetailActivity.this, EmailComposeActivity.class);
                        intent.putExtra("to_email", selectedText);
                        intent.putExtra("module_name", module_name);
                        intent.putExtra("parent_id", record_id);

                        String fieldText = first_name + " " + last_name;

                        // If both name parts are blank the composer gets the record's name
                        // instead: first "" and last "" give " ", which is empty once spaces are
                        // removed, so the name field of the first map is used.
                        if (fieldText.replace(" ", "").isEmpty()) {
                            if (arrayListAccounts != null) {
                                fieldText = arrayListAccounts.get(0).get("name");
                            }
                        }
                        intent.putExtra("field_text", fieldText);
                        intent.putExtra("Type", "CREATE_RECORD");
                        startActivity(intent);
                    } else {
                        String selectedText = emailList.get(0);
                        selectedText = Utils.GetKeyBasedOnDomValue(selectedText,email_map1);
                        IntentActions.Companion.sendMailUsingGmailAPP(ContactDetailActivity.this, selectedText, "", "", "", "");
                    }
                } else {

                    Utils.SelectEmailPOP(ContactDetailActivity.this, emailList, email_map1, selectedText -> {

                        Intent intent = new Intent(ContactDetailActivity.this, EmailComposeActivity.class);
                        intent.putExtra("to_email", selectedText);
                        intent.putExtra("module_name", module_name);
                        intent.putExtra("parent_id", record_id);

                        String fieldText = first_name + " " + last_name;

                        if (fieldText.replace(" ", "").isEmpty()) {
                            if (arrayListAccounts != null) {
                                fieldText = arrayListAccounts.get(0).get("name");
                            }
                        }
                        intent.putExtra("field_text", fieldText);
                        intent.putExtra("Type", "CREATE_RECORD");
                        startActivity(intent);

                    });
                }
            } else {
                ToastMsgCustom.ShowWarningMsg(getApplicationContext(), getString(R.string.email_address_not_available));
            }

        } else if (id == R.id.relativeLayoutWhatsApp) {
            if (listCustomRef.size() > 0) {
                // WhatsApp runs only when the WhatsApp preference check returns true; otherwise
                // the tap shows nothing.
                boolean isWhatsAppInstalled = IntentActions.Companion.checkWhatsAppPreference(ContactDetailActivity.this);

                if (isWhatsAppInstalled) {

                    if (listCustomRef.size() == 1) {
                        String phoneNumber = listCustomRef.get(0);
                        phoneNumber = Utils.GetKeyBasedOnDomValue(phoneNumber,phone_map1);
                        Utils.getSMSTemplate(ContactDetailActivity.this, module_name, record_id, phoneNumber, "WhatsApp", record_name, "");
                    } else if (listCustomRef.size() > 1) {
                        // custom dialog
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                        builder.setTitle("Pick a Number");
                        builder.setCustomTitle(Utils.getAlertHeaderView("Pick a Number", ContactDetailActivity.this));
                        builder.setItems(listCustomRef.toArray(new String[0]), (dialog, which) -> {
                            String selectedText = listCustomRef.get(which);
                            selectedText = Utils.GetKeyBasedOnDomValue(selectedText,phone_map1);
                            Utils.getSMSTemplate(ContactDetailActivity.this, module_name, record_id, selectedText, "WhatsApp", record_name, "");

                        });
                        builder.show();
                    }
                }
            } else {
                ToastMsgCustom.ShowWarningMsg(getApplicationContext(), getString(R.string.phone_number_not_available));
            }

        } else if (id == R.id.relativeLayoutExport) {

            AlertDialogCustom.showQuestionDialog(ContactDetailActivity.this, getString(R.string.yes), getString(R.string.no), getString(R.string.confirmation), "Do you want to Export this Contact ?", new AlertDialogCustom.AlertDialogClickListener() {
                @Override
                public void positiveClickListener() {
                    // If contacts cannot be written yet, the permission is requested with request
                    // code 2 and this tap ends; the user has to start the export again after
                    // granting.
                    if (ActivityCompat.checkSelfPermission(ContactDetailActivity.this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ContactDetailActivity.this, new String[]{Manifest.permission.WRITE_CONTACTS}, 2);

                    } else {
                        String rights = db.getRights(module_name);
                        // Export rights come from the module: "" or "all" means anyone; "both"
                        // means the creator or the assignee; otherwise only the named owner.
                        // created_by_user_id may still be null if the record has not loaded.
                        if (rights.equals("") || rights.equals("all")) {
                            ExportContact();
                        } else if (rights.equals("both") && (Objects.equals(created_by_user_id, user_id) || Objects.equals(assigned_user_id, user_id))) {
                            ExportContact();
                        } else if (rights.equals("created_by") && Objects.equals(created_by_user_id, user_id)) {
                            ExportContact();
                        } else if (rights.equals("assigned_to") && Objects.equals(assigned_user_id, user_id)) {
                            ExportContact();
                        } else {
                            ToastMsgCustom.ShowInfoMsg(getApplicationContext(), "You don't have rights to export this Record");
                        }
                    }
                }

                @Override
                public void negativeClickListener() {
                    AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                }
            });

        } else if (id == R.id.relativeLayoutMap) {
            listCustomRef.clear();
            ArrayList<String> addressList = Utils.GetAddressMultiFieldDataOnSingleArrayList(ContactDetailActivity.this, arrayList_multi_fields_address);

            // One address opens the map at primary_address, which is formatted from the same first
            // address; with several, the chosen entry passes through separateWithColon before the
            // map opens.
            if (addressList.size() == 1) {
                IntentActions.Companion.openGoogleMapApplication(ContactDetailActivity.this, primary_address);
            } else if (addressList.size() >= 2) {
                // custom dialog
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle("Pick an Address");
                builder.setCustomTitle(Utils.getAlertHeaderView("Pick an Address", ContactDetailActivity.this));
                builder.setItems(addressList.toArray(new String[0]), (dialog, which) -> {
                    String selectedText = addressList.get(which);
                    selectedText = Utils.separateWithColon(selectedText);
                    IntentActions.Companion.openGoogleMapApplication(ContactDetailActivity.this, selectedText);
                });
                builder.show();
            } else {
                ToastMsgCustom.ShowWarningMsg(getApplicationContext(), getString(R.string.Address_not_available));
            }
        }

    }

    /**
     * Writes the record to the device contacts with the name, account, title and all three entry
     * lists. Null strings become "" first so the joined name never contains "null".
     */
    private void ExportContact() {

        if (first_name == null) {
            first_name = "";
        }
        if (last_name == null) {
            last_name = "";
        }
        if (account_name == null) {
            account_name = "";
        }
        if (title == null) {
            title = "";
        }

        // Accounts store their name in first_name and keep last_name empty, so an account named
        // "Head Office" exports as "Head Office " with a trailing space.
        String Name = first_name + " " + last_name;

        Contacts.createContact(this, Name, account_name, title, arrayList_multi_fields_address, arrayList_multi_fields_phone, arrayList_multi_fields_email);

    }


    /**
     * The current time formatted in UTC, the zone the check-in date is read back in, in the pattern
     * "yyyy-MM-dd HH:mm:ss".
     */
    public String getDateTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = dateFormat.format(calendar.getTime());
        // The UTC text is passed through the shared date helper with the same pattern and zone on
        // both sides, so the format stays "yyyy-MM-dd HH:mm:ss".
        return Utility.getDateTime(ContactDetailActivity.this, date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "UTC", "UTC","");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check-in buttons are read again from the local row on every resume, so a check-in or
        // check-out stored while this screen was hidden shows when it returns.
        ReplaceCheckInOutIcon();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shows the chat launcher again, since selecting the tab at position 1 hides it and that
        // setting would otherwise carry over to the next screen.
        UniversalSingletons.Companion.intercomLauncherVisibility(true,this);
    }

    @Override
    public void CallMethod() {
        // Called by the information fragment when it is ready for the app tour; the prompts need
        // the views set up in onCreate.
        ShowCaseView();
    }

    @Override
    public void onCallback(@NonNull String stringExtra) {
        // An inline edit saved elsewhere triggers a full reload, so the header, menu state and
        // pager show the new values; the passed text is not used.
        getRecordDetails();
    }

}
