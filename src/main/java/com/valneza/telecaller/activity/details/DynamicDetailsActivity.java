/*
 * Shows one record of any module on a detail screen. onCreate reads record_id and module_name from
 * the intent. get_fields then builds the request field list from the module's cached or stored
 * detail layout, and getRecordDetails fetches the record, flattens its name_value_list into one
 * map and passes it to SetRecordDetails and to a fragment that renders the fields. A sliding panel
 * lists related subpanels, which get_relationship_count loads on the first expansion and again on
 * resume while the panel is open. The check-in and check-out rows follow the single pending
 * check-in row kept in the local DB, and check_in posts the time and location before storing that
 * row. The options menu covers duplicate, delete, share, refresh, recurring and quotation revision
 * actions, and inline edits call onCallback to reload the record.
 */
package com.valneza.telecaller.activity.details;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.valneza.telecaller.APIServices.DeleteRecord;
import com.valneza.telecaller.APIServices.GetEntry;
import com.valneza.telecaller.APIServices.SetEntry;
import com.valneza.telecaller.APIServices.SetEntryRemoveCampaign;
import com.valneza.telecaller.APIServices.SubPanel;
import com.valneza.telecaller.Actions.EmailComposeActivity;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.CheckOutActivity;
import com.valneza.telecaller.activity.create.DynamicCreateActivity;
import com.valneza.telecaller.activity.create.RecurringActivity;
import com.valneza.telecaller.adapter.DynamicSubpanelAdapter;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.AskPermission;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.customMap.MapsActivity;
import com.valneza.telecaller.fragment.ContactInformationFragment;
import com.valneza.telecaller.inLineEdit.InLineEdit;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.AppTourSingleton;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.models.SubpanelList;
import com.valneza.telecaller.quotation.QuotationClassRoom;
import com.valneza.telecaller.quotation.QuotationMainActivity;
import com.valneza.telecaller.singleton.Cache;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.DBHandler;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.iconics.view.IconicsTextView;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the inline-edit callback so an inline field change anywhere on this screen reloads
 * the record through onCallback.
 */
public class DynamicDetailsActivity extends AppCompatActivity implements InLineEdit.Companion.CallbackListener {
    public FrameLayout fl_empty;
    /**
     * Filled from the quotation_parent_id value of the loaded record, and only for the Quotation
     * module. The revision history list and the revise action both send it on, so it stays ""
     * until a quotation has loaded.
     */
    public String QUOTATION_PARENT_ID = "";
    private Button btn_edit;
    /**
     * record_id and Module_name become "" when their extras are missing, and parentModule becomes
     * "" when it is absent. Later equals calls on them therefore cannot hit null. user_id comes
     * from the stored login preference.
     */
    private String record_id, user_id, Module_name = "", parentModule;
    private IconicsTextView txt_Initials;
    private TextView txt_border, emptyText, locationIconView, PdfDownloadIconView, iconFavorite;
    /**
     * Holds the field names requested from the server. get_fields rebuilds it from the layout with
     * id and name first, and getRecordDetails appends module-specific fields before each request.
     */
    private List<String> select_fields;
    private ListView listView;
    private SlidingUpPanelLayout mLayout;
    private ShimmerTextView shimmerTextView;
    /**
     * Set from the record's name value in SetRecordDetails. It becomes the toolbar title when the
     * panel expands, part of the check-in name, and the header passed to the subpanel adapter.
     */
    private String record_name;
    /**
     * Created in ReplaceCheckInOutIcon, which onCreate calls before any click handler can run.
     * checkOutProcess and check_in read and write the pending check-in row through it.
     */
    private DBHandler db_handler;
    /**
     * Used only for Task records. The four values are read from the record and set to "" when
     * missing, and whether all four are empty decides if the map button falls back to a location
     * taken on this screen.
     */
    private String checkin_latitude;
    private String checkin_longitude, checkout_latitude, checkout_longitude;
    private CircleImageView profileView;
    private ImageView imgLinkedIn;
    private RelativeLayout rlCheckIn, rlCheckOut, rlCheckOutPending;
    /**
     * Checks the location permission before check-out and requests it when missing.
     */
    private AskPermission askPermission;
    private Shimmer shimmer;
    private IconicsImageView iconicsImageView;
    /**
     * API helpers built in onCreate for subpanel listing, delete, read and write calls. Each
     * response comes back through a listener that the code below moves onto the UI thread.
     */
    private SubPanel SubpanelRecord;
    private DeleteRecord deleteRecord;
    private DBDynamicForm db;
    private MySharedPreference myPreference;
    private GetEntry getEntry;
    private SetEntry setEntry;
    /**
     * Points at the loaded Email record's map. The edit click reads id, name, from_email and
     * to_email from it, which is why the edit button stays unclickable until the record has
     * arrived.
     */
    private HashMap<String, String> hashmap_mail;
    private LinearLayout checkInOutLayouts;
    /**
     * Multi-value address, phone and email entries of the current record. They are reset at the
     * start of every load and refilled from hiddenAddress, email_json and phone_json.
     */
    private ArrayList<HashMap<String, Object>> arrayList_multi_fields_address = new ArrayList<>(),
            arrayList_multi_fields_phone = new ArrayList<>(), arrayList_multi_fields_email = new ArrayList<>();
    /**
     * arrayListAccounts gets a fresh list holding the single flattened record map on each
     * successful load. Check-in, the map button and subpanel pre-fill all read index 0 of it.
     * arrayNoteAttach stays null until a file field value has been parsed.
     */
    private ArrayList<HashMap<String, String>> arrayListAccounts, arrayNoteAttach;
    /**
     * These start empty and check-in fills them from the last known location. The Task map button
     * only opens with them when the record has no stored coordinates and both values are non-empty.
     */
    private String Latitude = "", Longitude = "", LocationAccuracy = "";
    /**
     * Name of the file or custom-file field found in the detail layout; when there are several,
     * the last one wins. While it is empty, SetRecordDetails parses no attachments.
     */
    private String File_type_field_name = "";
    /**
     * Task status from the record. "Completed" hides the check-in row.
     */
    private String taskStatus = "";
    private View approvalInfo;
    /**
     * Stays 0 until the first panel expansion fetches subpanels, then becomes 1, so later
     * expansions reuse the list. onResume sets it back to 0 when the panel is not expanded.
     */
    private int x = 0;
    /**
     * swipe_flag is true while the subpanel sheet is expanded. favorite follows the record's
     * isfavorite value and the result of each toggle.
     */
    private boolean swipe_flag = false, favorite = false;
    /**
     * Read from the record and passed to ifApprovalStatusIsPending before edit, delete, PDF
     * download and revise. While an approval is pending, those actions show an access-denied
     * dialog instead of running.
     */
    private String ApprovalJobStatus = "",
            ShowApprovalType = "";

    /**
     * Holds the account_id and account_id_name of the loaded record. The same map instance is
     * handed to every SubpanelList built for the related panels.
     */
    private final HashMap<String, String> detailSpecificData = new HashMap<>();
    /**
     * Set only for CheckList records. The status decides whether the delete item may remove the
     * record from its campaign, and the campaign id is sent with that removal.
     */
    private String Campaign_id, CheckList_status;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The stored theme is applied before setContentView, because views inflated earlier would
        // keep the previous theme's attributes.
        int theme = myPreference.getDataInt("Theme");
        setTheme(theme);

        // Set the current selected Language onCreate of This Activity
        UniversalSingletons.Companion.languageSelection(this);

        // Registers this screen as the global inline-edit listener so an inline save triggers
        // onCallback and a fresh getRecordDetails.
        InLineEdit.Companion.setCallbackListener(this);
        setContentView(R.layout.activity_detail_dynamic);

        // With the secure-screen preference on, FLAG_SECURE keeps the window out of screenshots
        // and recent-app thumbnails.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        CheckConfig.Companion.applyStatusBarColor(this);

        // The API helpers and the form DB are fetched through their getInstance calls here, before
        // get_fields and getRecordDetails use them further down.
        getEntry = new GetEntry().getInstance(this);
        setEntry = new SetEntry().getInstance(this);
        deleteRecord = new DeleteRecord().getInstance(this);
        SubpanelRecord = new SubPanel().getInstance(this);
        db = DBDynamicForm.getInstance(this);
        askPermission = AskPermission.getInstance();

        // The back handler first dismisses any custom dialog still showing, such as the loading
        // dialog, and then finishes. The toolbar's navigation icon calls the same handler, so both
        // exits behave the same.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                finish();
            }
        };
        this.getOnBackPressedDispatcher().addCallback(callback);

        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra. The two null checks below turn those
        // nulls into "", which keeps every Module_name.equals call safe.
        record_id = intent.getStringExtra("record_id");
        parentModule = intent.hasExtra("parent_module_name") ? intent.getStringExtra("parent_module_name") : "";
        Module_name = intent.getStringExtra("module_name");
        if (record_id == null)
            record_id = "";
        if (Module_name == null)
            Module_name = "";

        user_id = myPreference.getData("LOGIN_USER_ID");

        Toolbar mToolbar = findViewById(R.id.toolbar);
        // The title uses the module's singular label from the form DB followed by " Details". The
        // panel listener puts this same title back when the sheet collapses.
        mToolbar.setTitle(db.getModuleName(Module_name, "module_name", "module_singular") + " Details");
        setSupportActionBar(mToolbar);
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        mToolbar.setNavigationIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left)
                .colorRes(R.color.white).sizeDp(15));
        mToolbar.setNavigationOnClickListener(view -> callback.handleOnBackPressed());

        profileView = findViewById(R.id.civProfilePic);
        imgLinkedIn = findViewById(R.id.imgLinkedIn);

        // ReplaceCheckInOutIcon runs right after these three rows and the container are looked up,
        // because it sets their visibility directly.
        checkInOutLayouts = findViewById(R.id.ll2);
        rlCheckOutPending = findViewById(R.id.rlCheckOutOther);
        rlCheckOut = findViewById(R.id.rlCheckOutX);
        rlCheckIn = findViewById(R.id.rlCheckInX);

        // On this first call taskStatus is still "". The Completed Task case can therefore only
        // hide the row later, when SetRecordDetails has read the status.
        ReplaceCheckInOutIcon();/*to make checkin view as checkout view*/

        approvalInfo = findViewById(R.id.approvalInfo);
        iconicsImageView = findViewById(R.id.iconicImageView);
        txt_Initials = findViewById(R.id.txt_Initials);
        txt_border = findViewById(R.id.txt_border);

        listView = findViewById(R.id.subPanel);
        emptyText = findViewById(R.id.empty_text_view);
        // While the subpanel list has no adapter, the list shows emptyText, which says please wait
        // until get_relationship_count sets a result or an error message.
        listView.setEmptyView(emptyText);
        emptyText.setText(R.string.please_wait);
        locationIconView = findViewById(R.id.locationIconView);
        PdfDownloadIconView = findViewById(R.id.PdfDownloadIconView);

        locationIconView.setText(R.string.faw_map_o);
        PdfDownloadIconView.setText(R.string.faw_download);
        PdfDownloadIconView.setTextSize(20.0F);

        Utils.SetTextToView(this, locationIconView, getResources().getString(R.string.locations_in_map));
        Utils.SetTextToView(this, PdfDownloadIconView, getResources().getString(R.string.download_Quote_pdf));

        iconFavorite = findViewById(R.id.favoriteIconView);
        Utils.SetTextToView(this, iconFavorite, getResources().getString(R.string.favourites));
        ProgressBar bar = findViewById(R.id.progress_bar);

        shimmerTextView = findViewById(R.id.shimmer_tv);
        mLayout = findViewById(R.id.sliding_layout);

        btn_edit = mToolbar.findViewById(R.id.buttonSave);
        btn_edit.setVisibility(View.VISIBLE);
        btn_edit.setBackground(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_pencil).colorRes(R.color.white).sizeDp(10));
        // The edit button is resized to 20dp square. For an Email in Draft or Not_Sent status,
        // SetRecordDetails enlarges it to 25dp and gives it a send icon.
        btn_edit.getLayoutParams().height = Utility.convertDpToPixel(20.0F);
        btn_edit.getLayoutParams().width = Utility.convertDpToPixel(20.0F);
        Utils.SetTextToView(this, btn_edit, getResources().getString(R.string.edit_record));

        btn_edit.setClickable(false); /*Make edit icon clickable false until the record details are received*/

        // CheckList records start with the image icon instead of text initials. SetRecordDetails
        // swaps back to initials once a non-empty record name arrives.
        if (Module_name.equals("CheckList")) {
            iconicsImageView.setVisibility(View.VISIBLE);
            txt_Initials.setVisibility(View.GONE);
        } else {
            txt_Initials.setText(Utils.setStringIcons(Module_name));
        }

        // Only Task records show the map icon. Its click handler is attached in SetRecordDetails
        // after the stored coordinates are known.
        if (Module_name.equals("Task")) {
            locationIconView.setVisibility(View.VISIBLE);
        }

        // get_fields has to run first: it creates select_fields, and getRecordDetails appends to
        // that list and sends it in the request.
        get_fields();
        getRecordDetails();

        // For these read-only modules the edit pencil and the favourite star are hidden for good.
        // An Email with Draft or Not_Sent status turns the button visible again once loaded.
        if ("Email".equals(Module_name) || "CheckList".equals(Module_name) ||
                Module_name.equals("Whatsapp") || "QuotationLineItem".equals(Module_name)
                || "OpportunityLineItem".equals(Module_name)) {
            btn_edit.setVisibility(View.GONE);
            iconFavorite.setVisibility(View.GONE);
        }

        // A Quotation always goes to the PDF request. Other modules download attachments only when
        // the parsed attachment list has entries, and show a not-found message when it is empty.
        // Nothing happens while the list is still null, for example when the record has no file
        // field value.
        PdfDownloadIconView.setOnClickListener(view -> {
            if (CheckConfig.Companion.ifApprovalStatusIsPending(this, Module_name,
                    ApprovalJobStatus, ShowApprovalType)) {
                AlertDialogCustom.showDialog(this,
                        getResources().getString(R.string.access_denied),
                        getResources().getString(R.string.aproval_inprocess_error),
                        "MESSAGE_WARNING_TYPE");
                return;
            }

            if (Module_name.equals("Quotation")) {
                QuotationClassRoom.getQuotationPDF(this, record_id);
            } else {
                if (arrayNoteAttach != null) {
                    if (arrayNoteAttach.size() > 0) {
                        Utils.downloadAttachmentAPI(this, "", record_id);
                    } else
                        ToastMsgCustom.ShowInfoMsg(this, getString(R.string.Attachment_not_found));
                }
            }
        });

        // The approval check comes first, so a pending approval blocks every edit path below it.
        btn_edit.setOnClickListener(view -> {
            if (CheckConfig.Companion.ifApprovalStatusIsPending(this, Module_name,
                    ApprovalJobStatus, ShowApprovalType)) {
                AlertDialogCustom.showDialog(this,
                        getResources().getString(R.string.access_denied),
                        getResources().getString(R.string.aproval_inprocess_error),
                        "MESSAGE_WARNING_TYPE");
                return;
            }

            // For Email, the ISEMPTY preference chooses between the in-app composer opened in
            // EDIT_RECORD mode with the stored mail fields and an outside mail app addressed to
            // to_email.
            if ("Email".equals(Module_name)) {
                if (myPreference.getBooleanData("ISEMPTY")) {
                    Intent intent1 = new Intent(this, EmailComposeActivity.class);
                    intent1.putExtra("parent_id", hashmap_mail.get("id"));
                    intent1.putExtra("Type", "EDIT_RECORD");
                    intent1.putExtra("field_text", FromHtml.getHtmlBoldUnderLine(hashmap_mail.get("name"), false, false));
                    intent1.putExtra("from_email", hashmap_mail.get("from_email"));
                    intent1.putExtra("to_email", hashmap_mail.get("to_email"));
                    startActivity(intent1);
                } else IntentActions.Companion.sendMailUsingGmailAPP(this,
                        hashmap_mail.get("to_email"), "", "", "", "");
            } else {
                // A Quotation opens the quotation editor and closes this screen. Other modules
                // open the generic edit form and keep this screen in the back stack.
                if ("Quotation".equals(Module_name)) {
                    Intent intent1 = new Intent(this, QuotationMainActivity.class);
                    intent1.putExtra("record_id", record_id);
                    intent1.putExtra("module_name", Module_name);
                    intent1.putExtra("CREATE_TYPE", "EDIT_RECORD");
                    startActivity(intent1);
                    finish();
                } else {
                    Intent intent1 = new Intent(this, DynamicCreateActivity.class);
                    intent1.putExtra("record_id", record_id);
                    intent1.putExtra("module_name", Module_name);
                    intent1.putExtra("CREATE_TYPE", "EDIT_RECORD");
                    startActivity(intent1);
                }
            }
        });

        // Check-in needs a network connection. Without one a warning dialog opens instead, and any
        // exception from the check-in start is only printed.
        rlCheckIn.setOnClickListener(view -> {
            try {
                if (Utils.isNetworkAvailable(this))
                    CheckForGeoFencingCheckIN();
                else
                    AlertDialogCustom.showDialog(this,
                            getString(R.string.no_internet_title),
                            getString(R.string.no_internet_desc),
                            "MESSAGE_WARNING_TYPE");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // The check-out row and the pending check-out row share checkOutProcess. That method
        // itself decides whether the pending check-in belongs to this record.
        rlCheckOut.setOnClickListener(view -> {
            if (Utils.isNetworkAvailable(this))
                checkOutProcess();
            else
                AlertDialogCustom.showDialog(this,
                        getString(R.string.no_internet_title),
                        getString(R.string.no_internet_desc),
                        "MESSAGE_WARNING_TYPE");
        });

        rlCheckOutPending.setOnClickListener(view -> {
            if (Utils.isNetworkAvailable(this))
                checkOutProcess();
            else
                AlertDialogCustom.showDialog(this,
                        getString(R.string.no_internet_title),
                        getString(R.string.no_internet_desc),
                        "MESSAGE_WARNING_TYPE");
        });

        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                try {
                    // The new state is compared by its enum name. Collapsing restores the module
                    // title and the swipe-up hint, and expanding shows the record name, hides the
                    // launcher and sets swipe_flag.
                    if ("COLLAPSED".equals(newState.toString())) {
                        shimmerTextView.setText(R.string.swipe_up);
                        swipe_flag = false;
                        UniversalSingletons.Companion.intercomLauncherVisibility(true, DynamicDetailsActivity.this);
                        mToolbar.setTitle(db.getModuleName(Module_name, "module_name", "module_singular") + " Details");
                    } else if ("EXPANDED".equals(newState.toString())) {
                        mToolbar.setTitle(record_name);
                        UniversalSingletons.Companion.intercomLauncherVisibility(false, DynamicDetailsActivity.this);
                        shimmerTextView.setText(R.string.swipe_down);
                        swipe_flag = true;
                        // Subpanels are fetched only on the first expansion since x was last
                        // reset. Any open dialog is dismissed first so it does not cover the list.
                        if (x == 0) {
                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                            get_relationship_count();
                            x = 1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A tap on the faded area above the open sheet collapses it.
        mLayout.setFadeOnClickListener(view -> mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));

        // On this first call the shimmer is not yet running, so the swipe hint starts to shimmer.
        toggleAnimation();

        // The star hides behind a progress bar until the server answers. It sends 0 to clear and 1
        // to set the favourite, and it changes the icon and the flag only when isSuccess is true,
        // so a failed call leaves both as they were.
        iconFavorite.setOnClickListener(view -> {
            bar.setVisibility(View.VISIBLE);
            iconFavorite.setVisibility(View.GONE);
            if (favorite) {
                Utility.setFavorite(this, Module_name, record_id, 0, isSuccess -> {
                    if (isSuccess){
                        favorite = false;
                        iconFavorite.setText(R.string.faw_star_o);
                    }
                    bar.setVisibility(View.GONE);
                    iconFavorite.setVisibility(View.VISIBLE);
                });
            } else {
                Utility.setFavorite(this, Module_name, record_id, 1, isSuccess -> {
                    if (isSuccess){
                        iconFavorite.setText(R.string.faw_star);
                        favorite = true;
                    }
                    bar.setVisibility(View.GONE);
                    iconFavorite.setVisibility(View.VISIBLE);
                });
            }
        });
    }

    private void checkOutProcess() {
        // The local DB holds at most the one pending check-in row read here. A null or empty
        // result means there is nothing to check out.
        HashMap<String, String> map = db_handler.getRecordsCheckInOut();
        Map<String, Object> map1 = new HashMap<>();
        map1.put("Time", getDateTime());
        if (map != null && !map.isEmpty()) {
            // Check-out requires the location permission. When it is missing, the permission is
            // requested and the method returns before the event is sent, so the user has to tap
            // again after granting it.
            if (!askPermission.CheckPermission(this, Constant.PERMISSION_LOCATION)) {
                askPermission.TakePermission(this, Constant.PERMISSION_LOCATION);
                return;
            }
            // The pending row's response_id is the id created at check-in, and it is recorded as
            // CheckInRecord in the event data.
            map1.put("CheckInRecord", GetDataFromMap(map, "response_id"));

            // When the pending check-in belongs to this record, check-out opens directly.
            // Otherwise the dialog names the other record and the plural label of its parent_type,
            // and YES opens the same check-out screen for that earlier check-in.
            if (GetDataFromMap(map, "parent_id").equals(record_id)) {
                Intent intent = new Intent(this, CheckOutActivity.class);
                startActivity(intent);
            } else {
                AlertDialogCustom.showQuestionDialog(this,
                        getString(R.string.yes), getString(R.string.no), "Check-Out Pending",
                        "Check Out from \"" + GetDataFromMap(map, "record_name") + "\" (" + db.getModuleName(GetDataFromMap(map, "parent_type"),
                                "module_name", "module_plural") + "). \n\n Please click on YES to checkout from previous Check In.",
                        new AlertDialogCustom.AlertDialogClickListener() {
                            @Override
                            public void positiveClickListener() {
                                Intent intent = new Intent(DynamicDetailsActivity.this, CheckOutActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void negativeClickListener() {
                                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                            }
                        });
            }
        } else {
            // With no pending row, CheckInRecord is sent as "" and the user is told check-out is
            // already done.
            map1.put("CheckInRecord", "");
            ToastMsgCustom.ShowInfoMsg(getApplicationContext(), " Check-Out is already Successfully done.");
        }
        // The check-out click event is sent in every branch except the one that stops to request
        // permission.
        UniversalSingletons.Companion.intercomEventCall(this, "Lat-CheckOutOther-Click", map1);
    }

    /* it hides here checkin view and shows here checkout view and pending checkout view*/
    private void ReplaceCheckInOutIcon() {
        // The check-in container is shown only when the module is in the configured check-in
        // module list. For any other module its layout visibility is left unchanged. A Task
        // already marked Completed hides it again.
        if (Module_name != null && Utils.getCheckInModules(this).contains(Module_name)) {/*Here Checkin Checkout is enabled form Record Config*/
            if (checkInOutLayouts != null) {
                checkInOutLayouts.setVisibility(View.VISIBLE);
                if (Module_name.equals("Task") && "Completed".equals(taskStatus))
                    checkInOutLayouts.setVisibility(View.GONE);
            }
        }
        // A new DBHandler and the form DB are created on each call. This method also runs from
        // onResume, so the rows follow whatever happened to the pending row on another screen.
        db_handler = new DBHandler(this);
        db = DBDynamicForm.getInstance(this);
        HashMap<String, String> mapxx = db_handler.getRecordsCheckInOut();
        // There are three outcomes. A non-empty response_id whose parent_id is this record shows
        // check-out. A non-empty response_id for a different record shows pending check-out. No
        // row, or an empty response_id, shows check-in.
        if (mapxx != null && !mapxx.isEmpty()) {
            String rec_second_id = GetDataFromMap(mapxx, "response_id");
            String parent_id_second = GetDataFromMap(mapxx, "parent_id");

            if (rec_second_id != null && !rec_second_id.equals("")) {

                rlCheckIn.setVisibility(View.GONE);

                if (parent_id_second != null && parent_id_second.equals(record_id)) {//This condition For CheckOut
                    rlCheckOutPending.setVisibility(View.GONE);
                    rlCheckOut.setVisibility(View.VISIBLE);
                    rlCheckIn.setVisibility(View.GONE);
                } else {//This Condition For CheckOutPending
                    rlCheckOut.setVisibility(View.GONE);
                    rlCheckOutPending.setVisibility(View.VISIBLE);
                    rlCheckIn.setVisibility(View.GONE);
                }
            } else {//This else condition for CheckIn
                rlCheckOut.setVisibility(View.GONE);
                rlCheckOutPending.setVisibility(View.GONE);
                rlCheckIn.setVisibility(View.VISIBLE);
            }
        } else {//This else condition for CheckIn
            rlCheckIn.setVisibility(View.VISIBLE);
            rlCheckOut.setVisibility(View.GONE);
            rlCheckOutPending.setVisibility(View.GONE);
        }
    }

    /**
     * Returns "" for a null or empty map and for a missing key, so callers can compare the result
     * directly. A key stored with a null value still returns null, which is why some callers also
     * check for null.
     */
    private String GetDataFromMap(HashMap<String, String> hashmap, String key) {
        if (hashmap != null && !hashmap.isEmpty()) {
            return hashmap.getOrDefault(key, "");
        } else return "";
    }

    private void get_fields() {
        ArrayList<HashMap<String, Object>> arrayList;
        // The detail layout is cached in the shared LRU under the module name plus "detail". Only
        // a cache miss reads it from the form DB, and that result is then cached for later
        // screens.
        if (Cache.getInstance().getLru().get(Module_name + "detail") != null)
            arrayList = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(Module_name + "detail");
        else {
            arrayList = db.getLayout(Module_name, "detail");
            Cache.getInstance().getLru().put(Module_name + "detail", arrayList);
        }
        select_fields = new ArrayList<>();
        // id and name are always requested first, whatever the layout holds.
        select_fields.add("id");
        select_fields.add("name");

        for (int i = 0; i < arrayList.size(); i++) {
            String type = "", field_name = "";
            if (arrayList.get(i).containsKey("type"))
                type = String.valueOf(arrayList.get(i).get("type"));
            if (arrayList.get(i).containsKey("name"))
                field_name = String.valueOf(arrayList.get(i).get("name"));
            // A relate field named team_id is requested as team_set_id instead.
            if ("relate".equals(type) && field_name.equals("team_id"))
                field_name = "team_set_id";
            select_fields.add(field_name);

            // A file or custom-file field makes the download icon visible and records the field
            // name. With several such fields, the last one decides which field's value becomes the
            // attachment list.
            if (type.equals("file") || type.equals("custom-file")) {
                PdfDownloadIconView.setVisibility(View.VISIBLE);
                File_type_field_name = field_name;
            }
        }
        // Quotation shows the download icon even without a file field, because its click asks for
        // the quotation PDF instead.
        if (Module_name.equals("Quotation"))
            PdfDownloadIconView.setVisibility(View.VISIBLE);
    }

    private void getRecordDetails() {
        // The multi-value lists and attachments are cleared before every load so a refresh cannot
        // show the previous response's entries.
        arrayList_multi_fields_address.clear();
        arrayList_multi_fields_email.clear();
        arrayList_multi_fields_phone.clear();
        if (arrayNoteAttach != null)
            arrayNoteAttach.clear();
        // The progress dialog is shown only while the activity is alive. Every response branch
        // below dismisses it.
        if (!isDestroyed())
            AlertDialogCustom.showProgressDialog(this, getString(R.string.please_wait));
        // These fields are needed by SetRecordDetails and the menu but may not be in the detail
        // layout: sales_stage for Opportunity, campaign_id for CheckList and Whatsapp,
        // quotation_parent_id for Quotation, and the four coordinates for Task.
        if (Module_name.equals("Opportunity"))
            select_fields.add("sales_stage");
        if (Module_name.equals("CheckList") || Module_name.equals("Whatsapp"))
            select_fields.add("campaign_id");

        if (Module_name.equals("Quotation"))
            select_fields.add("quotation_parent_id");

        if (Module_name.equals("Task")) {
            select_fields.add("checkin_latitude");
            select_fields.add("checkin_longitude");
            select_fields.add("checkout_latitude");
            select_fields.add("checkout_longitude");
        }

        // When the layout asks for phone or email, the matching _json field is requested as well,
        // so the multi-value lists can be built from it.
        if (select_fields.contains("phone"))
            select_fields.add("phone_json");
        if (select_fields.contains("email"))
            select_fields.add("email_json");

        getEntry.getEntry(this, Module_name, record_id, select_fields, new ArrayList<>(), new GetEntry.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                runOnUiThread(() -> {
                    AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                    APIErrorHandling.Companion.displayHttpErrorHandling(DynamicDetailsActivity.this, message);
                });
            }

            @Override
            public void onResponse(String response) {
                runOnUiThread(() -> {
                    // An empty body and the literal text "null" are both treated as an empty
                    // response.
                    if (!response.isEmpty() && !response.equals("null")) {
                        // The edit button becomes clickable as soon as any non-empty response
                        // arrives, even before its status is checked.
                        btn_edit.setClickable(true); /*Make edit icon clickable once the record details are received*/

                        try {
                            JSONObject object = new JSONObject(response);
                            // status is compared with the Integer 200, so only a numeric 200 in
                            // the JSON counts as success. Any other value goes to the non-200
                            // handler.
                            if (object.get("status").equals(200)) {
                                if (object.has("error_message")) {
                                    AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                    AlertDialogCustom.showDialog(DynamicDetailsActivity.this, getResources().getString(R.string.alert), object.getString("error_message"), "MESSAGE_ERROR_TYPE");
                                } else {
                                    arrayListAccounts = new ArrayList<>();
                                    JSONObject entry_object = object.getJSONObject("entry_list");
                                    HashMap<String, String> keys = new HashMap<>();
                                    keys.put("id", entry_object.getString("id"));
                                    keys.put("module_name", entry_object.getString("module_name"));
                                    // Each field in name_value_list is an object of sub entries,
                                    // and all of them write to the same key in the flattened map.
                                    // A sub entry whose text parses as a JSON object is stored as
                                    // raw text. Otherwise a "value" entry stores its text and any
                                    // other entry stores "", so a field's final entry decides what
                                    // the map keeps.
                                    JSONObject obj = new JSONObject(entry_object.getString("name_value_list"));
                                    if (obj.length() > 0) {
                                        Iterator<String> itr = obj.keys();
                                        while (itr.hasNext()) {
                                            String key1 = itr.next();
                                            try {
                                                JSONObject sub_obj = new JSONObject(obj.getString(key1));
                                                Iterator<String> itr_sub_obj = sub_obj.keys();
                                                while (itr_sub_obj.hasNext()) {
                                                    String sub_key = itr_sub_obj.next();
                                                    try {
                                                        new JSONObject(sub_obj.getString(sub_key));
                                                        keys.put(key1, sub_obj.getString(sub_key));
                                                    } catch (Exception ex) {
                                                        if (sub_key.equals("value")) {
                                                            keys.put(key1, sub_obj.getString(sub_key));
                                                            if (Module_name.equals("Quotation") && key1.equals("quotation_parent_id"))
                                                                QUOTATION_PARENT_ID = sub_obj.getString(sub_key);
                                                        } else
                                                            keys.put(key1, "");

                                                        // isfavorite goes through Boolean.parseBoolean, so
                                                        // only the text "true", in any letter case, sets
                                                        // favorite and fills the star.
                                                        if (key1.equals("isfavorite")) {
                                                            favorite = Boolean.parseBoolean(sub_obj.getString(sub_key));
                                                            if (favorite)
                                                                iconFavorite.setText(R.string.faw_star);
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                                AlertDialogCustom.showDialog(DynamicDetailsActivity.this,
                                                        getString(R.string.error_500), getString(R.string.generic_error),
                                                        "MESSAGE_ERROR_TYPE");
                                            }
                                        }
                                        // The list holds only this one record map. Everything
                                        // below reads it at index 0.
                                        arrayListAccounts.add(keys);
                                        arrayList_multi_fields_address = new ArrayList<>();
                                        arrayList_multi_fields_email = new ArrayList<>();
                                        arrayList_multi_fields_phone = new ArrayList<>();

                                        // Only the hiddenAddress array of multi_fields is read,
                                        // and it becomes the address list.
                                        if (entry_object.has("multi_fields")) {
                                            JSONObject multi_obj = entry_object.getJSONObject("multi_fields");
                                            if (multi_obj.has("hiddenAddress")) {
                                                JSONArray multi_fields_add_json = multi_obj.getJSONArray("hiddenAddress");
                                                arrayList_multi_fields_address = Utils.Get_MultiField_JSONData_To_ArrayMap(multi_fields_add_json);
                                            }
                                        }

                                        // The approval helper receives the loaded record and the
                                        // approval view. The runnable it is given reloads the
                                        // whole record on the UI thread.
                                        CheckConfig.Companion.validateApprovalProcessButtons(DynamicDetailsActivity.this, Module_name,
                                                arrayListAccounts, approvalInfo, () -> runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        getRecordDetails();
                                                    }
                                                }));

                                        HashMap<String, String> map = arrayListAccounts.get(0);

                                        // Email and phone multi-values are parsed from the
                                        // email_json and phone_json texts, and a missing field
                                        // passes "".
                                        arrayList_multi_fields_email = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(map.getOrDefault("email_json", ""), "", DynamicDetailsActivity.this, "");
                                        arrayList_multi_fields_phone = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(map.getOrDefault("phone_json", ""), "", DynamicDetailsActivity.this, "");

                                        SetRecordDetails(arrayListAccounts);
                                    }
                                }
                            } else {
                                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(DynamicDetailsActivity.this, object);
                            }
                            // After any parsed response, status 200 or not, a live activity
                            // replaces the field fragment with one built from the raw response.
                            // commitAllowingStateLoss keeps the commit from throwing when the
                            // state has already been saved.
                            if (!isDestroyed()) {
                                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);

                                ContactInformationFragment fragment = ContactInformationFragment.newInstance(record_id, Module_name, response);
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                fragmentTransaction.replace(R.id.frame, fragment);
                                fragmentTransaction.commitAllowingStateLoss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (!isDestroyed()) {
                                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                AlertDialogCustom.showDialog(DynamicDetailsActivity.this, getString(R.string.error),
                                        getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                            }
                        }
                    } else if (!isDestroyed()) {
                        AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                        AlertDialogCustom.showDialog(DynamicDetailsActivity.this,
                                getResources().getString(R.string.error),
                                getResources().getString(R.string.empty_response),
                                "MESSAGE_ERROR_TYPE");
                    }
                });
            }
        });
    }

    /*Set Record details*/
    private void SetRecordDetails(ArrayList<HashMap<String, String>> arrayListAccounts) {
        // The list holds the one record map, so the loop body runs once per load.
        for (int i = 0; i < arrayListAccounts.size(); i++) {
            HashMap<String, String> map = arrayListAccounts.get(i);
            String assigned_user_id = ReturnMapValue(map, "assigned_user_id");
            // The account id and its display name are copied for every module. Missing keys become
            // "" through ReturnMapValue.
            detailSpecificData.put("account_id", ReturnMapValue(map, "account_id"));
            detailSpecificData.put("account_id_name", ReturnMapValue(map, "account_id_name"));

            if (Module_name.equals("Email")) {
                String email_Status = ReturnMapValue(map, "send_status");
                if (email_Status == null)
                    email_Status = "";

                hashmap_mail = map;
                // Only Draft or Not_Sent emails get the edit button back, with a larger send icon
                // on top, so a sent email stays without edit.
                if (email_Status.equals("Draft") || email_Status.equals("Not_Sent")) {
                    btn_edit.setVisibility(View.VISIBLE);
                    btn_edit.setCompoundDrawablesWithIntrinsicBounds(null, new IconicsDrawable(this)
                            .icon(CommunityMaterial.Icon.cmd_send).sizeDp(20).colorRes(R.color.white), null, null);
                    btn_edit.getLayoutParams().height = Utility.convertDpToPixel(25.0F);
                    btn_edit.getLayoutParams().width = Utility.convertDpToPixel(25.0F);
                }
            }

            if (Module_name.equals("CheckList")) {
                Campaign_id = ReturnMapValue(map, "campaign_id");
                CheckList_status = ReturnMapValue(map, "status");
            }

            /*set name here*/
            record_name = ReturnMapValue(map, "name");
            ApprovalJobStatus = ReturnMapValue(map, "approval_job_status");
            ShowApprovalType = ReturnMapValue(map, "show_approval_type");
            // A null name becomes "" before it reaches the header text and the check-in name.
            if (record_name == null)
                record_name = "";

            TextView txt_header = findViewById(R.id.txt_header);
            Utils.ApplyFieldsAccess(this, txt_header, assigned_user_id, "name", Module_name);
            txt_header.setText(FromHtml.getHtmlBoldUnderLine(record_name, false, false));

            // A non-empty name switches from the image icon back to the text initials. CheckList
            // records depend on this, because onCreate showed the icon for them.
            if (record_name != null && !record_name.isEmpty()) {
                iconicsImageView.setVisibility(View.GONE);
                txt_Initials.setVisibility(View.VISIBLE);
            }

            if (map != null) {
                CheckConfig.Companion.setLinkedInProfileImage(this, Module_name, map, profileView,
                        imgLinkedIn, txt_Initials, txt_border);
            }

            // The module picks which control the app tour points at. Ticket, Meeting, Opportunity
            // and unfinished Tasks point at the check-in row, a Completed Task at the map icon,
            // and a Note at the download icon.
            switch (Module_name) {
                case "Ticket":
                case "Meeting":
                    AppTourSingleton.Companion.showMaterialPromptForRectangle(this, rlCheckIn,
                            getResources().getString(R.string.rlCheckIn_Title),
                            getResources().getString(R.string.rlCheckIn_Message),
                            new AppTourSingleton.Companion.AppTourInterface() {
                                @Override
                                public void onTourDismiss() {
                                }
                            });
                    break;

                case "Task":
                    taskStatus = ReturnMapValue(map, "status");
                    if (taskStatus == null)
                        taskStatus = "";

                    // A Completed Task hides the whole check-in container, undoing what
                    // ReplaceCheckInOutIcon showed in onCreate.
                    if ("Completed".equals(taskStatus)) {
                        AppTourSingleton.Companion.showMaterialPromptForRectangle(this, locationIconView,
                                getResources().getString(R.string.locationIconView_Title),
                                getResources().getString(R.string.locationIconView_Message),
                                new AppTourSingleton.Companion.AppTourInterface() {
                                    @Override
                                    public void onTourDismiss() {
                                    }
                                });
                        checkInOutLayouts.setVisibility(View.GONE);
                    } else
                        AppTourSingleton.Companion.showMaterialPromptForRectangle(this, rlCheckIn,
                                getResources().getString(R.string.rlCheckIn_Title),
                                getResources().getString(R.string.rlCheckIn_Message),
                                new AppTourSingleton.Companion.AppTourInterface() {
                                    @Override
                                    public void onTourDismiss() {
                                    }
                                });

                    checkin_latitude = ReturnMapValue(map, "checkin_latitude");
                    checkin_longitude = ReturnMapValue(map, "checkin_longitude");
                    checkout_latitude = ReturnMapValue(map, "checkout_latitude");
                    checkout_longitude = ReturnMapValue(map, "checkout_longitude");
                    if (checkin_latitude == null) checkin_latitude = "";
                    if (checkin_longitude == null) checkin_longitude = "";
                    if (checkout_latitude == null) checkout_latitude = "";
                    if (checkout_longitude == null) checkout_longitude = "";

                    // When the record has no stored coordinates at all, the map uses Latitude and
                    // Longitude from a check-in done on this screen. They are written into the
                    // checkin keys only when those keys exist in the map. With no such location, a
                    // warning says no check-in or check-out has been done.
                    locationIconView.setOnClickListener(view -> {
                        if (checkin_latitude.isEmpty() && checkin_longitude.isEmpty() &&
                                checkout_latitude.isEmpty() && checkout_longitude.isEmpty()) {
                            if (Latitude != null && Longitude != null && !Latitude.equals("") && !Longitude.equals("")) {
                                for (int i1 = 0; i1 < arrayListAccounts.size(); i1++) {
                                    HashMap<String, String> map1 = arrayListAccounts.get(i1);
                                    if (map1.containsKey("checkin_longitude"))
                                        map1.put("checkin_longitude", Longitude);
                                    if (map1.containsKey("checkin_latitude"))
                                        map1.put("checkin_latitude", Latitude);
                                    // The updated map is put back at index 0. Since the list holds
                                    // one record, that is the same map that was just changed.
                                    arrayListAccounts.set(0, map1);
                                }
                                Intent intent = new Intent(this, MapsActivity.class);
                                intent.putExtra("record_details", arrayListAccounts);
                                intent.putExtra("from", "DetailView");
                                startActivity(intent);
                            } else ToastMsgCustom.ShowWarningMsg(this, getString(R.string.checkin_checkout_not_performed_msg));
                        } else {
                            // When any stored coordinate is present, the record map is sent
                            // unchanged and the map screen draws from its own values.
                            Intent intent = new Intent(this, MapsActivity.class);
                            intent.putExtra("record_details", arrayListAccounts);
                            intent.putExtra("from", "DetailView");
                            startActivity(intent);
                        }
                    });
                    break;

                case "Opportunity":
                    String opportunity_sales_stage = ReturnMapValue(map, "sales_stage");
                    // The stored flag is true only when sales_stage is exactly "Closed Lost" or
                    // "Closed Won". A missing stage reads as "" and stores false.
                    myPreference.saveBooleanData("Opportunity_sales_stage", opportunity_sales_stage.equals("Closed Lost") || opportunity_sales_stage.equals("Closed Won"));
                    AppTourSingleton.Companion.showMaterialPromptForRectangle(this, rlCheckIn,
                            getResources().getString(R.string.rlCheckIn_Title),
                            getResources().getString(R.string.rlCheckIn_Message),
                            new AppTourSingleton.Companion.AppTourInterface() {
                                @Override
                                public void onTourDismiss() {
                                }
                            });
                    break;

                case "Note":
                    // The Note tour points at the download icon only when get_fields made it
                    // visible, which means a file field exists.
                    if (PdfDownloadIconView.getVisibility() == View.VISIBLE) {
                        AppTourSingleton.Companion.showMaterialPromptForRectangle(this, PdfDownloadIconView,
                                getResources().getString(R.string.NotesDownloadIconView_Title),
                                getResources().getString(R.string.NotesDownloadIconView_Message),
                                new AppTourSingleton.Companion.AppTourInterface() {
                                    @Override
                                    public void onTourDismiss() {
                                    }
                                });
                    }
                    break;

                default:
                    break;
            }

            // The attachment list is parsed from the value of the file field named in
            // File_type_field_name. With no such field, or no value in the record, it stays as it
            // was.
            if (map != null && !File_type_field_name.isEmpty()) {
                if (map.containsKey(File_type_field_name)) {
                    String file_notes = map.get(File_type_field_name);
                    arrayNoteAttach = Utils.getAttachmentFilenameDetail(file_notes, "");
                }
            }
        }
    }

    /*Mapping data from Map data to HashMap*/
    private String ReturnMapValue(HashMap<String, String> mapAccounts, String fieldname) {
        // Gives "" for a null map or a missing key. A key stored with null still comes back as
        // null, which the null checks after several calls handle.
        if (mapAccounts != null)
            return mapAccounts.getOrDefault(fieldname, "");
        return "";
    }

    private void CheckForGeoFencingCheckIN() {
        // For a Task named Visit, the built name reads like "Activity for (Task) Visit", using the
        // singular module label. check_in sends this only for modules other than Task.
        String name = "Activity for (" + db.getModuleName(Module_name, "module_name", "module_singular") + ") " + record_name;
        // The location check-out takes too. Without the location permission or a fix the
        // coordinates stay as they are.
        Location location = CheckOutActivity.lastLocation(this);
        // When no location is available, the earlier values stay, which are "" on the first
        // check-in, and the request is still sent.
        if (location != null) {
            Latitude = String.valueOf(location.getLatitude());
            Longitude = String.valueOf(location.getLongitude());
            LocationAccuracy = String.valueOf(location.getAccuracy());
        }
        // The progress dialog and the request are skipped once the activity is destroyed.
        if (!isDestroyed()) {
            AlertDialogCustom.showProgressDialog(this, "Please wait..", false);
            check_in(name, Latitude, Longitude, getDateTime(), LocationAccuracy);
        }
    }

    private void check_in(final String name1, final String latitude, final String longitude, final String checkin_date, String location_accuracy) {
        Map<String, Object> params = new HashMap<>();
        String SetentryAPI;
        String name = name1;

        // A Task is checked in by updating the Task record itself under its own name. Any other
        // module creates a new Task record with the built activity name.
        if (Module_name.equals("Task")) {
            SetentryAPI = "setentry-update";
            if (arrayListAccounts != null && arrayListAccounts.size() > 0)
                name = arrayListAccounts.get(0).get("name");
        } else
            SetentryAPI = "setentry-create";

        params.put("name", name);
        params.put("checkin_latitude", latitude);
        params.put("checkin_longitude", longitude);
        // The accuracy is sent as text with a unit suffix; an accuracy of 5.0 becomes "5.0
        // Meters", and an unknown accuracy becomes " Meters".
        params.put("checkin_accuracy", location_accuracy + " Meters");
        params.put("start_date", checkin_date);
        // check_in true, start_date in UTC, the logged-in user as assignee, and the Inprocess
        // status mark the Task as an open check-in.
        params.put("check_in", true);
        params.put("assigned_user_id", user_id);
        params.put("status", "Inprocess");

        Map<String, Object> eventData = new HashMap<>();
        // The event data always carries the built activity name, even for Tasks, where the server
        // name differs.
        eventData.put("Name", name1);

        // The response branches below add the error or the new id to the same eventData map before
        // each event is sent.
        setEntry.setEntry(this, SetentryAPI, record_id, Module_name, "Task", params, new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                runOnUiThread(() -> {
                    AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                    APIErrorHandling.Companion.displayHttpErrorHandling(DynamicDetailsActivity.this, message);
                    eventData.put("onError", message);
                    UniversalSingletons.Companion.intercomEventCall(DynamicDetailsActivity.this, "Lat-Checkin-Error", eventData);
                });
            }

            @Override
            public void onResponse(String response) {
                runOnUiThread(() -> {
                    if (!response.isEmpty() && !response.equals("null")) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.get("status").equals(200)) {
                                if (object.has("error_message")) {
                                    AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                    AlertDialogCustom.showDialog(DynamicDetailsActivity.this,
                                            getResources().getString(R.string.warning),
                                            object.getString("error_message"),
                                            "MESSAGE_WARNING_TYPE");
                                    eventData.put("Error_message", object.getString("error_message"));
                                    UniversalSingletons.Companion.intercomEventCall(DynamicDetailsActivity.this, "Lat-Checkin-Error", eventData);
                                } else {
                                    // On success the rows switch straight to check-out, because
                                    // the pending check-in now belongs to this record.
                                    rlCheckIn.setVisibility(View.GONE);
                                    rlCheckOutPending.setVisibility(View.GONE);
                                    rlCheckOut.setVisibility(View.VISIBLE);

                                    String response_id = object.getString("id");/*This id will be used in CheckOut*/
                                    JSONObject entry_list = object.getJSONObject("entry_list");
                                    // The start_date from the response is stored with the pending
                                    // row and used as the event time. It is "" when the response
                                    // leaves it out.
                                    String startDate = entry_list.has("start_date") ? entry_list.getString("start_date") : "";
                                    // The local pending row stores the record and the server id.
                                    // ReplaceCheckInOutIcon and checkOutProcess read that row
                                    // later.
                                    db_handler.insertRecordCheckInOut(record_name, record_id, startDate, response_id, Module_name);
                                    Utils.Call_Checkout_reminder_notification(DynamicDetailsActivity.this, true);

                                    eventData.put("RecordId", response_id);
                                    eventData.put("Time", startDate);
                                    UniversalSingletons.Companion.intercomEventCall(DynamicDetailsActivity.this, "Lat-Checkin-SuccessFull", eventData);

                                    ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), R.string.check_in_success);
                                    AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);

                                    // The same check-in details are also written to preferences
                                    // through the config helper.
                                    CheckConfig.Companion.insertCheckInDataInPreference(DynamicDetailsActivity.this, name1,
                                            record_id, startDate, response_id, Module_name);
                                }
                            } else {
                                // A non-200 status goes to the shared handler and also shows a
                                // check-in failed toast.
                                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(DynamicDetailsActivity.this, object);
                                ToastMsgCustom.ShowErrorMsg(getApplicationContext(), R.string.check_in_failed);
                                eventData.put("Error Message", response);
                                UniversalSingletons.Companion.intercomEventCall(DynamicDetailsActivity.this, "Lat-Checkin-Error", eventData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                            AlertDialogCustom.showDialog(DynamicDetailsActivity.this,
                                    getString(R.string.error), getString(R.string.catch_error),
                                    "MESSAGE_ERROR_TYPE");
                            eventData.put("Catch-Error", e.getMessage());
                            UniversalSingletons.Companion.intercomEventCall(DynamicDetailsActivity.this, "Lat-Checkin-Error", eventData);
                        }
                    } else {
                        AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                        AlertDialogCustom.showDialog(DynamicDetailsActivity.this,
                                getResources().getString(R.string.error),
                                getResources().getString(R.string.empty_response),
                                "MESSAGE_ERROR_TYPE");
                    }
                });
            }
        });
    }

    /*To get subpanel count*/
    private void get_relationship_count() {
        // Tag records list their relations from the entry's relationship_list. Every other module
        // asks the subpanel endpoint.
        if (!Module_name.equals("Tag")) {
            SubpanelRecord.getSubpanel(this, Module_name, record_id, new SubPanel.VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    runOnUiThread(() -> emptyText.setText(message));
                }

                @Override
                public void onResponse(String response) {
                    runOnUiThread(() -> {
                        if (!response.isEmpty() && !response.equals("null")) {
                            try {
                                List<SubpanelList> loadedList = new ArrayList<>();
                                JSONObject object = new JSONObject(response);
                                if (object.get("status").equals(200)) {
                                    if (object.has("error_message")) {
                                        emptyText.setText(object.getString("error_message"));
                                    } else {
                                        // Subpanels are sorted by module_label before the list is
                                        // built, so the panel order follows the labels.
                                        JSONArray jsonArray = Utils.sortJsonArray(object.getJSONArray("subpanel_layout"), "module_label");
                                        int length = jsonArray.length();
                                        if (length > 0) {
                                            for (int i = 0; i < length; i++) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                String name = jsonObject.has("module_name") ? jsonObject.getString("module_name") : "";
                                                String table_name = jsonObject.has("table_name") ? jsonObject.getString("table_name") : "";
                                                String module_label = jsonObject.has("module_label") ? jsonObject.getString("module_label") : "";
                                                // Missing keys fall back to defaults: "" for names,
                                                // "false" for both button flags, and "0" for the
                                                // count.
                                                String create_button = jsonObject.has("create_button") ? jsonObject.getString("create_button") : "false";
                                                String select_button = jsonObject.has("select_button") ? jsonObject.getString("select_button") : "false";
                                                String total_count = jsonObject.has("count") ? jsonObject.getString("count") : "0";
                                                String parent_field_name = jsonObject.has("parent_field_name") ? jsonObject.getString("parent_field_name") : "";
                                                String relate_field_name = jsonObject.has("relate_field_name") ? jsonObject.getString("relate_field_name") : "";
                                                String relationship_name = jsonObject.has("relationship_name") ? jsonObject.getString("relationship_name") : "";
                                                String Campaign_to_link = "";

                                                // When the entry mentions custom_property, its
                                                // related_module becomes the campaign link for that
                                                // subpanel; otherwise the link stays "".
                                                if (jsonObject.toString().contains("custom_property")) {
                                                    JSONObject custom_pro = jsonObject.getJSONObject("custom_property");
                                                    if (custom_pro.has("related_module"))
                                                        Campaign_to_link = custom_pro.getString("related_module");
                                                }

                                                ArrayList<HashMap<String, String>> accountRecords = new ArrayList<>();
                                                // multi_initial_filter builds pre-filled values for
                                                // records created from this subpanel. The
                                                // parent_field_name entry holds the values, the
                                                // entry with the "_fieldType" suffix holds their
                                                // types, and both are mapped against the loaded
                                                // record.
                                                if (jsonObject.has("multi_initial_filter")) {
                                                    String accounts_initial_fieldsData = jsonObject.getString("multi_initial_filter");
                                                    HashMap<String, HashMap<String, String>> multi_initial_filter_fields = Utils.GetMultiInitialFilterSubpanel(accounts_initial_fieldsData, parent_field_name);
                                                    HashMap<String, String> accountInitialData = multi_initial_filter_fields.containsKey(parent_field_name) ?
                                                            multi_initial_filter_fields.get(parent_field_name) : new HashMap<>();
                                                    HashMap<String, String> accountFieldsTypedata = multi_initial_filter_fields.containsKey(parent_field_name + "_fieldType") ?
                                                            multi_initial_filter_fields.get(parent_field_name + "_fieldType") : new HashMap<>();
                                                    accountRecords = Utils.GetData_multi_initial_filter_subpanel(DynamicDetailsActivity.this, accountInitialData, arrayListAccounts, name, accountFieldsTypedata);
                                                }
                                                loadedList.add(new SubpanelList(record_id, Module_name, name, table_name, module_label, create_button, select_button, total_count,
                                                        relate_field_name, parent_field_name, relationship_name, Campaign_to_link, "", accountRecords, detailSpecificData));
                                            }
                                        } else
                                            emptyText.setText(R.string.no_result);
                                    }
                                    // The adapter is set even when no subpanels were built. The
                                    // list then shows emptyText with its no-result or error
                                    // message.
                                    DynamicSubpanelAdapter dynamicSubpanelAdapter = new DynamicSubpanelAdapter(DynamicDetailsActivity.this, loadedList, record_name);
                                    listView.setAdapter(dynamicSubpanelAdapter);
                                    dynamicSubpanelAdapter.notifyDataSetChanged();
                                } else {
                                    AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                    // For a non-200 status, the empty view shows the text returned
                                    // by the shared handler.
                                    emptyText.setText(APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(DynamicDetailsActivity.this, object));
                                }
                            } catch (JSONException e) {
                                emptyText.setText(getString(R.string.catch_error));
                                e.printStackTrace();
                            }
                        } else {
                            // An empty body sets the empty view text and also opens an error
                            // dialog while the activity is alive.
                            emptyText.setText(getString(R.string.empty_response));
                            if (!isDestroyed()) {
                                AlertDialogCustom.showDialog(DynamicDetailsActivity.this,
                                        getResources().getString(R.string.error),
                                        getResources().getString(R.string.empty_response),
                                        "MESSAGE_ERROR_TYPE");
                            }
                        }
                    });
                }
            });
        } else {
            // With no fields requested, the Tag entry is fetched only for its relationship_list.
            getEntry.getEntry(this, Module_name, record_id, new ArrayList<>(), new ArrayList<>(),
                    new GetEntry.VolleyResponseListener() {
                        @Override
                        public void onError(String message) {
                            runOnUiThread(() -> emptyText.setText(message));
                        }

                        @Override
                        public void onResponse(String json) {
                            runOnUiThread(() -> {
                                if (!json.isEmpty() && !json.equals("null")) {
                                    try {
                                        List<SubpanelList> loadedList = new ArrayList<>();
                                        JSONObject object = new JSONObject(json);
                                        if (object.get("status").equals(200)) {
                                            if (object.has("error_message")) {
                                                emptyText.setText(object.getString("error_message"));
                                            } else {
                                                JSONObject entry_list_obj = object.getJSONObject("entry_list");
                                                JSONArray jsonArray = entry_list_obj.getJSONArray("relationship_list");
                                                int length = jsonArray.length();
                                                if (length > 0) {
                                                    for (int i = 0; i < length; i++) {
                                                        // The first entry that is not an object stops the
                                                        // loop and shows no result. Subpanels already added
                                                        // from earlier entries are still listed.
                                                        boolean typeofArray = jsonArray.get(i) instanceof JSONObject;
                                                        if (!typeofArray) {
                                                            emptyText.setText(R.string.no_result);
                                                            break;
                                                        }
                                                        JSONObject sub_jsonObject = jsonArray.getJSONObject(i);
                                                        Iterator<String> iterator_jsonObject = sub_jsonObject.keys();
                                                        while (iterator_jsonObject.hasNext()) {
                                                            String name = iterator_jsonObject.next();
                                                            try {
                                                                // Each key of an entry is a related module name
                                                                // whose value holds count and query. Its plural
                                                                // label comes from the form DB, falling back to the
                                                                // key itself when none is stored.
                                                                JSONObject jsonObject = new JSONObject(sub_jsonObject.getString(name));
                                                                String total_count = jsonObject.has("count") ? jsonObject.getString("count") : "0";
                                                                String query = jsonObject.has("query") ? jsonObject.getString("query") : "";
                                                                String module_label = db.getModuleName(name, "module_name", "module_plural");
                                                                if (module_label == null || module_label.equals("")) module_label = name;

                                                                // Tag subpanels get no create or select buttons.
                                                                // Their query is passed through so the list can
                                                                // filter the related records.
                                                                loadedList.add(new SubpanelList(record_id, Module_name, name, "", module_label, "false", "false", total_count,
                                                                        "", "", "", "", query, new ArrayList<>(), detailSpecificData));
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                } else emptyText.setText(R.string.no_result);
                                            }

                                            DynamicSubpanelAdapter dynamicSubpanelAdapter = new DynamicSubpanelAdapter(DynamicDetailsActivity.this, loadedList, record_name);
                                            listView.setAdapter(dynamicSubpanelAdapter);
                                            dynamicSubpanelAdapter.notifyDataSetChanged();
                                        } else {
                                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                            emptyText.setText(APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(DynamicDetailsActivity.this, object));
                                        }
                                    } catch (JSONException e) {
                                        emptyText.setText(getString(R.string.catch_error));
                                        e.printStackTrace();
                                    }
                                } else {
                                    emptyText.setText(getString(R.string.empty_response));
                                    if (!isDestroyed()) {
                                        AlertDialogCustom.showDialog(DynamicDetailsActivity.this,
                                                "Something went wrong",
                                                "Please try again...",
                                                "MESSAGE_ERROR_TYPE");
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * The non-cancelable progress dialog is shown only while the activity is alive.
     */
    private void deleteRecord() {
        if (!isDestroyed())
            AlertDialogCustom.showProgressDialog(this, getString(R.string.please_wait), false);
        deleteRecord.deleteRecord(this, Module_name, record_id, new DeleteRecord.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                runOnUiThread(() -> {
                    AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                    APIErrorHandling.Companion.displayHttpErrorHandling(DynamicDetailsActivity.this, message);
                });
            }

            @Override
            public void onResponse(String response) {
                runOnUiThread(() -> {
                    AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                    if (!response.isEmpty() && !response.equals("null")) {
                        try {
                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.get("status").equals(200)) {
                                if (jsonObject.has("error_message")) {
                                    String message = jsonObject.getString("error_message");
                                    AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                    ToastMsgCustom.ShowWarningMsg(DynamicDetailsActivity.this, message);
                                } else {
                                    AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                    ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), R.string.delete_success);
                                    // A successful delete closes this screen and sets the isSaved
                                    // preference to true.
                                    finish();
                                    myPreference.saveBooleanData("isSaved", true);
                                }
                            } else {
                                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(DynamicDetailsActivity.this, jsonObject);
                            }
                        } catch (JSONException e) {
                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                            AlertDialogCustom.showDialog(DynamicDetailsActivity.this, getString(R.string.error),
                                    getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                        AlertDialogCustom.showDialog(DynamicDetailsActivity.this,
                                getResources().getString(R.string.error),
                                getResources().getString(R.string.empty_response),
                                "MESSAGE_ERROR_TYPE");
                    }
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every item gets an icon. The module checks below then hide or show items, and later
        // checks can override earlier ones.
        getMenuInflater().inflate(R.menu.duplicate_option_menu, menu);
        menu.findItem(R.id.share_record).setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_share_variant)
                .colorRes(Utils.getAttr(DynamicDetailsActivity.this, "colorAccent"))
                .sizeDp(18));
        menu.findItem(R.id.delete_record).setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_delete)
                .colorRes(Utils.getAttr(DynamicDetailsActivity.this, "colorAccent"))
                .sizeDp(18));
        menu.findItem(R.id.action_more).setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_dots_vertical)
                .colorRes(R.color.white)
                .sizeDp(18));
        menu.findItem(R.id.refresh_record).setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_refresh)
                .colorRes(R.color.white)
                .sizeDp(18));
        menu.findItem(R.id.create_duplicate).setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_content_copy)
                .colorRes(Utils.getAttr(DynamicDetailsActivity.this, "colorAccent"))
                .sizeDp(18));

        // These read-only modules lose delete, duplicate and the second delete item, but the
        // overflow stays visible.
        if (Module_name.equals("CheckList") || Module_name.equals("Whatsapp")
                || Module_name.equals("QuotationLineItem") || Module_name.equals("OpportunityLineItem")) {
            menu.findItem(R.id.delete_record).setVisible(false);
            menu.findItem(R.id.create_duplicate).setVisible(false);
            menu.findItem(R.id.action_more).setVisible(true);
            menu.findItem(R.id.delete_record1).setVisible(false);
        }

        String isAdmin = myPreference.getData("IS_USER_ADMIN");
        // When that config flag is set, a user whose admin value is not "1" cannot delete or
        // duplicate Tickets or Tasks.
        if (myPreference.getBooleanData(Constant.KEY_IS_ELICA_CRM)) {
            if (!isAdmin.equals("1") && (Module_name.equals("Ticket") || Module_name.equals("Task"))) {
                menu.findItem(R.id.delete_record).setVisible(false);
                menu.findItem(R.id.create_duplicate).setVisible(false);
            }
        }

        // CheckList uses the second delete item as a minus icon. Its click removes the record from
        // the campaign instead of deleting it.
        if (Module_name.equals("CheckList")) {
            menu.findItem(R.id.delete_record1).setIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_minus_circle).colorRes(R.color.white).sizeDp(18)).setVisible(true);
        }

        if (Module_name.equals("Note")) {
            menu.findItem(R.id.create_duplicate).setVisible(false);
            // A Note opened from an Email loses delete, edit and the overflow. Duplicate is
            // already hidden for every Note.
            if (parentModule.equals("Email")) {
                menu.findItem(R.id.delete_record).setVisible(false);
                btn_edit.setVisibility(View.GONE);
                menu.findItem(R.id.action_more).setVisible(false);
            }
        }

        if (Module_name.equals("Attendance")) {
            if (myPreference.getBooleanData("attendance_admin")) {
                menu.findItem(R.id.create_duplicate).setVisible(false);
                // Attendance admins keep delete as an always-visible action. Other users lose the
                // whole menu and the edit button.
                menu.findItem(R.id.delete_record1).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                btn_edit.setVisibility(View.GONE);
                menu.clear();
            }
        }

        // Only a Quotation shows the revise and revision history items.
        if (Module_name.equals("Quotation")) {
            menu.findItem(R.id.revise_quotation).setIcon(new IconicsDrawable(this)
                    .icon(CommunityMaterial.Icon.cmd_file_document)
                    .colorRes(Utils.getAttr(DynamicDetailsActivity.this, "colorAccent"))
                    .sizeDp(18));
            menu.findItem(R.id.revise_quotation).setVisible(true);

            menu.findItem(R.id.revision_history).setIcon(new IconicsDrawable(this)
                    .icon(CommunityMaterial.Icon.cmd_history)
                    .colorRes(Utils.getAttr(DynamicDetailsActivity.this, "colorAccent"))
                    .sizeDp(18));
            menu.findItem(R.id.revision_history).setVisible(true);
        }

        CheckConfig.Companion.makeYoutubeIconVisible(this, "show", Module_name, menu);

        if (Module_name != null) {
            // The recurring item is shown only for modules in the
            // recurring_activity_enable_module_list config.
            if (CheckConfig.Companion.ifModuleConfigApplied(this, Module_name,
                    "recurring_activity_enable_module_list")) {
                menu.findItem(R.id.recurring_activity)
                        .setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_history)
                                .colorRes(Utils.getAttr(DynamicDetailsActivity.this, "colorAccent"))
                                .sizeDp(18))
                        .setVisible(true);
            }
        }

        // A RecurringActivity record gets the cancel icon, but the item stays hidden.
        if (Module_name != null && Module_name.equals("RecurringActivity")) {
            menu.findItem(R.id.recurring_activity_cancel)
                    .setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_calendar_remove)
                            .colorRes(Utils.getAttr(DynamicDetailsActivity.this, "colorAccent"))
                            .sizeDp(18))
                    .setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After confirmation, cancelling a recurrence updates the record's status to "cancel" and
        // closes this screen on success.
        if (item.getItemId() == R.id.recurring_activity_cancel) {
            AlertDialogCustom.showQuestionDialog(this, getString(R.string.yes), getString(R.string.no),
                    "Confirmation", "Are you sure you want to Cancel Recurring ? ", new AlertDialogCustom.AlertDialogClickListener() {
                        @Override
                        public void positiveClickListener() {
                            SetEntry setEntry = new SetEntry().getInstance(DynamicDetailsActivity.this);
                            HashMap<String, Object> param = new HashMap<>();
                            param.put("status", "cancel");
                            setEntry.setEntry(DynamicDetailsActivity.this, "setentry-update", record_id, "", Module_name, param, new ArrayList<>(),
                                    false, new SetEntry.VolleyResponseListener() {
                                        @Override
                                        public void onError(String message) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    APIErrorHandling.Companion.displayHttpErrorHandling(DynamicDetailsActivity.this, message);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onResponse(String response) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!response.isEmpty() && !response.equals("null")) {
                                                        try {
                                                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                                            JSONObject object = new JSONObject(response);
                                                            if (object.get("status").equals(200)) {
                                                                if (object.has("error_message")) {
                                                                    AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                                                    AlertDialogCustom.showDialog(DynamicDetailsActivity.this,
                                                                            getResources().getString(R.string.warning),
                                                                            object.getString("error_message"),
                                                                            "MESSAGE_WARNING_TYPE");
                                                                } else {
                                                                    finish();
                                                                }
                                                            } else {
                                                                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                                                APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(DynamicDetailsActivity.this, object);
                                                            }
                                                        } catch (JSONException e) {
                                                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        AlertDialogCustom.showDialog(DynamicDetailsActivity.this,
                                                                getResources().getString(R.string.error),
                                                                getResources().getString(R.string.empty_response),
                                                                "MESSAGE_WARNING_TYPE");
                                                    }
                                                }
                                            });
                                        }
                                    });
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                        }
                    });
        } else if (item.getItemId() == R.id.recurring_activity) {
            // The recurring editor opens for this record in EDIT_RECORD mode.
            Intent i = new Intent(getApplicationContext(), RecurringActivity.class);
            i.putExtra("record_id", record_id);
            i.putExtra("module_name", Module_name);
            i.putExtra("CREATE_TYPE", "EDIT_RECORD");
            startActivity(i);
        } else if (item.getItemId() == R.id.share_record) {
            Utils.getInstance().shareLink(Module_name, record_id, this);
        } else if (item.getItemId() == R.id.create_duplicate) {
            Intent intent;
            if (Module_name.equals("Quotation"))
                intent = new Intent(getApplicationContext(), QuotationMainActivity.class);
            else
                intent = new Intent(getApplicationContext(), DynamicCreateActivity.class);
            intent.putExtra("record_id", record_id);
            intent.putExtra("module_name", Module_name);
            intent.putExtra("CREATE_TYPE", "EDIT_RECORD");
            intent.putExtra("create_duplicate", true);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.delete_record || item.getItemId() == R.id.delete_record1) {
            // Other modules check the approval state and then ask for confirmation before
            // deleteRecord.
            if (!Module_name.equals("CheckList")) {
                if (CheckConfig.Companion.ifApprovalStatusIsPending(this, Module_name,
                        ApprovalJobStatus, ShowApprovalType)) {
                    AlertDialogCustom.showDialog(this,
                            getResources().getString(R.string.access_denied),
                            getResources().getString(R.string.aproval_inprocess_error),
                            "MESSAGE_WARNING_TYPE");
                } else {
                    AlertDialogCustom.showQuestionDialog(this, getString(R.string.yes), getString(R.string.no),
                            "Confirmation", "Are you sure you want to delete ? ",
                            new AlertDialogCustom.AlertDialogClickListener() {
                                @Override
                                public void positiveClickListener() {
                                    deleteRecord();
                                }

                                @Override
                                public void negativeClickListener() {
                                    AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                }
                            });
                }
            } else {
                // A CheckList can leave its campaign only when its status is known and not "Sent".
                // A null or "Sent" status shows a warning instead.
                if (CheckList_status != null && !CheckList_status.equals("Sent")) {
                    RemoveCampaign();   /*Remove the record from the campaign*/
                } else {
                    AlertDialogCustom.showDialog(this, "Alert", getString(R.string.checklist_status_sent_msg), "MESSAGE_WARNING_TYPE");
                }
            }
            return true;
        } else if (item.getItemId() == R.id.refresh_record) {
            // Refresh reloads the record. It does not refetch the subpanels.
            getRecordDetails();
            return true;
        } else if (item.getItemId() == R.id.revision_history) {
            // The revision list is filtered by a query on quotation_parent_id. It stays empty
            // while QUOTATION_PARENT_ID is still "".
            Intent intent = new Intent(getApplicationContext(), RecordsListActivity.class);
            intent.putExtra("record_id", QUOTATION_PARENT_ID);
            intent.putExtra("module_name", Module_name);
            intent.putExtra("query", "quotations.quotation_parent_id = '" + QUOTATION_PARENT_ID + "'");
            intent.putExtra("LIST_TYPE", "QUOTATION_REVISION_LIST");
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.revise_quotation) {
            // Revising opens the quotation editor with both the record id and the parent id, plus
            // create_revise set.
            if (CheckConfig.Companion.ifApprovalStatusIsPending(this, Module_name,
                    ApprovalJobStatus, ShowApprovalType)) {
                AlertDialogCustom.showDialog(this,
                        getResources().getString(R.string.access_denied),
                        getResources().getString(R.string.aproval_inprocess_error),
                        "MESSAGE_WARNING_TYPE");
            } else {
                Intent intent = new Intent(getApplicationContext(), QuotationMainActivity.class);
                intent.putExtra("record_id", record_id);
                intent.putExtra("quotation_parent_id", QUOTATION_PARENT_ID);
                intent.putExtra("module_name", Module_name);
                intent.putExtra("CREATE_TYPE", "EDIT_RECORD");
                intent.putExtra("create_revise", true);
                startActivity(intent);
            }
            return true;
        } else if (item.getItemId() == R.id.youtube) {
            CheckConfig.Companion.openYoutubeActivity(this, "show", Module_name);
        }
        // Items handled above without an early return, such as share, recurring and cancel, still
        // fall through to the default handler.
        return super.onOptionsItemSelected(item);
    }

    private void RemoveCampaign() {
        ArrayList<String> ItemList = new ArrayList<>();
        ItemList.add(getResources().getString(R.string.whatsApp_remove_list));
        ItemList.add(getResources().getString(R.string.whatsApp_remove_list_permanently));

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ItemList);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(FromHtml.getTextColoredSpanned("Select your choice",
                String.valueOf(ContextCompat.getColor(this, R.color.black))));
        builder.setSingleChoiceItems(adapter, 0, (di, i) -> {
            AlertDialogCustom.showProgressDialog(this, "Loading Records ...");
            // ArrayAdapter.getItemId returns the row position. The first option, row 0, sends
            // temp_disable and the second, row 1, sends permanent_disable.
            String flag = (adapter.getItemId(i) == 1) ? "permanent_disable" : "temp_disable";
            // The removal is sent for the stored Campaign_id and this record id. Choosing an
            // option sends it at once and closes the picker.
            new SetEntryRemoveCampaign().getInstance(this).removeWhatsapp(this, "Campaign", Campaign_id, record_id, flag, new SetEntryRemoveCampaign.VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                            AlertDialogCustom.showDialog(DynamicDetailsActivity.this, "Error !", message, "MESSAGE_ERROR_TYPE");

                        }
                    });
                }

                @Override
                public void onResponse(String response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!response.isEmpty() && !response.equals("null")) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    if (object.get("status").equals(200)) {
                                        if (object.has("error_message")) {
                                            String message = object.getString("error_message");
                                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                            ToastMsgCustom.ShowWarningMsg(DynamicDetailsActivity.this, message);
                                        } else {
                                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                            ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), R.string.delete_success);
                                            // After a successful removal the record is reloaded so
                                            // the screen shows its new campaign state, and the
                                            // isSaved preference is set.
                                            getRecordDetails();
                                            myPreference.saveBooleanData("isSaved", true);
                                        }
                                    } else {
                                        AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                        APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(DynamicDetailsActivity.this, object);
                                    }
                                } catch (JSONException e) {
                                    ToastMsgCustom.ShowErrorMsg(DynamicDetailsActivity.this,
                                            getString(R.string.catch_error));
                                    e.printStackTrace();
                                    AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                }
                            } else {
                                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                ToastMsgCustom.ShowErrorMsg(DynamicDetailsActivity.this,
                                        getString(R.string.empty_response));
                            }
                        }
                    });
                }
            });
            di.dismiss();
        });
        builder.show();
    }

    public void toggleAnimation() {
        // Calling this again while the shimmer is running cancels it; otherwise a new shimmer
        // starts on the swipe hint.
        if (shimmer != null && shimmer.isAnimating()) {
            shimmer.cancel();
        } else {
            shimmer = new Shimmer();
            shimmer.start(shimmerTextView);
        }
    }

    /**
     * Formats the current time as yyyy-MM-dd HH:mm:ss in UTC, the zone the check-in date is read
     * back in.
     */
    public String getDateTime() {
        String formatedDate;
        Calendar c = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        s.setTimeZone(TimeZone.getTimeZone("UTC"));
        String strdate = s.format(c.getTime());    /*Get current UTC date time here*/
        // The helper uses the same pattern and zone for input and output, so the returned text
        // keeps the yyyy-MM-dd HH:mm:ss UTC form that check_in sends as start_date.
        formatedDate = Utility.getDateTime(this, strdate, "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH:mm:ss", "UTC", "UTC", "");
        return formatedDate;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check-in rows are rebuilt on every resume, so they match the local pending row after
        // returning from check-out or from another record.
        ReplaceCheckInOutIcon();

        // The Is_QuotationLineItem flag makes this resume reload the record and is then cleared,
        // so the reload runs once for each time the flag is set.
        if (myPreference.getBooleanData("Is_QuotationLineItem")) {
            getRecordDetails();/*Call api to get updated data*/
            myPreference.saveBooleanData("Is_QuotationLineItem", false);
        }
        // With the sheet still expanded, the subpanels are refetched at once. Otherwise x goes
        // back to 0, so the next expansion fetches them.
        if (swipe_flag) {
            if (!isDestroyed())
                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
            get_relationship_count();
        } else x = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Turns the launcher back on, because expanding the sheet may have hidden it when the
        // screen closed.
        UniversalSingletons.Companion.intercomLauncherVisibility(true, DynamicDetailsActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onCallback(String message) {
        // The message is ignored. Any inline-edit callback reloads the full record, which also
        // rebuilds the field fragment.
        getRecordDetails();
    }
}
