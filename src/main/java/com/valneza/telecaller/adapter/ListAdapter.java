/*
 * Backs a swipeable list of CRM records, where each row is a LinkedHashMap of field values and the
 * module name decides the layout, the visible actions and what a tap opens. generateView inflates
 * a call/SMS row, a card or a plain list row, and fillValues then reads row fields through
 * getValueBased_ViewType, which formats each value by its field definition from DBDynamicForm
 * before it is shown. The action views it wires lead into ClickEvent, OnRecordClick, GetFavorite
 * and RemoveCampaign, which start other screens, call server APIs and, after a confirmed delete,
 * drop the row from both the data list and the parallel relationship list at the same index.
 * Multi-selection is kept in the caller's selectedItems array together with animationItemsIndex
 * and the static currentSelectedIndex, and applyIconAnimation sets each row icon to match them on
 * every bind.
 */
package com.valneza.telecaller.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.SparseBooleanArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.valneza.telecaller.APIServices.AddLineItem;
import com.valneza.telecaller.APIServices.AttachRelationship;
import com.valneza.telecaller.APIServices.SetEntry;
import com.valneza.telecaller.APIServices.SetEntryRemoveCampaign;
import com.valneza.telecaller.APIServices.SetRelationship;
import com.valneza.telecaller.Actions.EmailComposeActivity;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.DynamicCreateActivity;
import com.valneza.telecaller.activity.details.CallDetailActivity;
import com.valneza.telecaller.activity.details.CampaignDetailActivity;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.activity.details.DynamicDetailsActivity;
import com.valneza.telecaller.activity.details.EmailDetailActivity;
import com.valneza.telecaller.advanceSearch.FlipAnimator;
import com.valneza.telecaller.callRecordings.CallRecording;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.AskPermission;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.customMap.MapsActivity;
import com.valneza.telecaller.inLineEdit.QuickEdit;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.quotation.QuotationClassRoom;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.userList.RoomDataBase;
import com.valneza.telecaller.sqlitedb.userList.UserEntity;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseSwipeAdapter, whose mItemManger is used here to close every open swipe row after a
 * row is removed or changed.
 */
public class ListAdapter extends BaseSwipeAdapter {
    private final Activity activity;
    /**
     * Rows shown by the adapter, indexed by list position. It is never null after construction.
     * SetValueOfField replaces elements and the delete paths remove them, so a position captured
     * at bind time is only valid until the next change and rebind.
     */
    private final ArrayList<LinkedHashMap> LinkedHashMapsData;
    /**
     * Display settings keyed by "header", "subHeader", "SORT_BY" and "getAll". The header and
     * subHeader values are field names that are looked up in each row. The map is never null after
     * construction, although clear() empties it.
     */
    private final HashMap<String,String> hashMap;
    /**
     * Holds the constructor's List_type argument, and it drives every per-module switch in this
     * adapter. The constructor's module_name argument goes to original_module_name instead, and
     * SetRelationship compares the two to pick its path.
     */
    private final String module_name;
    private final String original_module_name;
    /**
     * Mode of the hosting screen. OnRecordClick branches on "LINK_LIST", "RELATE_LIST",
     * "single-choice" and "SELECT_LIST", and fillValues tests "DASHBOARD_LIST" and "DETAIL_VIEW".
     * Any other value falls through to opening the record's detail screen.
     */
    private final String listType;
    /**
     * relIconicView, icon_container, Initials, imgLinkedIn, icon_back and linear are overwritten
     * on each fillValues call. Outside a bind they therefore point at the views of whichever row
     * was bound last, and selectMultiple and setLinkedInIcons read them in that state.
     */
    private RelativeLayout relIconicView;
    private RelativeLayout icon_container;
    private final String field_name_related_to;
    /**
     * Written by SetDividerView's layout callback with the icon row's measured height in pixels.
     */
    private int height;
    private final String parent_id;
    private final String parent_type;
    private final String table_name;
    private final String relationship_name;
    /**
     * True when the module has a multi-value phone field. It shows the call, SMS and WhatsApp
     * actions before the per-module switches adjust them; multiField_email does the same for the
     * email action.
     */
    private final boolean multiField_phone;
    private final boolean multiField_email;
    private final String parent_related_field;
    /**
     * Shared by every row. GetFavorite rewrites it on each bind and again on each click, so it
     * only reflects the row touched last.
     */
    private boolean favorite;
    private IconicsTextView Initials;
    private ImageView imgLinkedIn;
    /**
     * Running count of rows removed by this adapter instance. Each removal pre-increments it, so
     * the first delete reports 1 and the second reports 2. The delete callbacks also store it as
     * the DELETE_COUNT preference.
     */
    private int delete_count;
    /**
     * One relationship list per row, aligned by index with LinkedHashMapsData when it is
     * non-empty. Every lookup and removal checks size() > 0 first, so an empty list means the rows
     * carry no relationship data.
     */
    private final ArrayList<ArrayList<LinkedHashMap>> linkedHashMapRelationship ;
    private RelativeLayout icon_back;
    private LinearLayout linear;
    /**
     * Supplied by the caller and kept by reference, so the caller sees every toggle. A key mapped
     * to true marks a selected position.
     */
    private final SparseBooleanArray selectedItems;
    /**
     * Static, so it is shared by every ListAdapter instance. It holds the position just toggled,
     * so that the next applyIconAnimation call for that position plays the flip once; -1 means no
     * flip is pending.
     */
    private static int currentSelectedIndex = -1;
    /**
     * Positions that were flipped to the selected side by toggleSelection. When clearSelections
     * sets reverseAllAnimations, binding these rows flips them back.
     */
    private final SparseBooleanArray animationItemsIndex;
    private boolean reverseAllAnimations = false;
    private final NotifyListenersInterface notifyListenerInterface;
    /**
     * Passed through to Utils.getViewForLinkedHashMap when the chip views of card rows and tag
     * rows are built.
     */
    private List<UserEntity> listLiveData = new ArrayList<>();

    /**
     * Lets the host react to deletions; notifyEvent receives the running delete_count after each
     * removal.
     */
    public interface NotifyListenersInterface
    {
        void notifyEvent(int deleteCount);
    }

    /**
     * Both listeners are static, so the most recent setter call from any instance wins.
     * applyClickEvents uses recordClickListener when the host is a RecordsListActivity and
     * moduleClickListener otherwise, and the matching one must be set before a row is tapped.
     */
    private static RecordListClickListener recordClickListener;
    private static ModuleListRecordClickListener moduleClickListener;

    private final MySharedPreference myPreference;
    private final DBDynamicForm dbDynamicForm;

    /**
     * Stores the arguments without copying the lists, so the caller and the adapter share
     * LinkedHashMapsData, linkedHashMapRelationship, selectedItems and listLiveData. The names
     * cross over: List_type becomes module_name and module_name becomes original_module_name. The
     * Address argument is not stored.
     */
    public ListAdapter(Activity activity, String List_type, String module_name, ArrayList<LinkedHashMap> LinkedHashMapsData,
                       ArrayList<ArrayList<LinkedHashMap>> linkedHashMapRelationship, HashMap<String, String> hashMap,
                       String listType, String field_name_related_to, String parent_id, String parent_type, String table_name,
                       String relationship_name, boolean Address, boolean multiField_email, boolean multiField_phone,
                       String parent_related_field, List<UserEntity> listLiveData, NotifyListenersInterface notifyListnerInterface,
                       SparseBooleanArray previouslySelectedItems) {

        this.activity = activity;
        // A null data list or a null settings map is replaced with an empty one. getCount then
        // returns 0 and hashMap lookups return null instead of throwing.
        if (LinkedHashMapsData != null) {
            this.LinkedHashMapsData = LinkedHashMapsData;
        }else{
            this.LinkedHashMapsData = new ArrayList<>();
        }

        if (hashMap != null) {
            this.hashMap = hashMap;
        }else{
            this.hashMap = new HashMap<>();
        }
        this.module_name = List_type;
        this.original_module_name = module_name;
        this.listType = listType;
        this.field_name_related_to = field_name_related_to;
        this.notifyListenerInterface = notifyListnerInterface;
        this.parent_id = parent_id;
        this.parent_type = parent_type;
        this.table_name = table_name;
        this.relationship_name = relationship_name;
        this.multiField_phone = multiField_phone;
        this.parent_related_field = parent_related_field;
        this.multiField_email = multiField_email;
        this.linkedHashMapRelationship = linkedHashMapRelationship;
        this.selectedItems = previouslySelectedItems;
        this.listLiveData = listLiveData;

        // Both are singletons fetched through the activity. Every later preference read and
        // field-definition lookup goes through these two.
        myPreference = MySharedPreference.getInstance(activity);
        dbDynamicForm = DBDynamicForm.getInstance(activity);
        // Starts empty for each adapter; only toggleSelection adds positions to it.
        animationItemsIndex = new SparseBooleanArray();
    }

    /**
     * Action keys matched in ClickEvent's switch. Other actions pass literal keys such as "EDIT",
     * "Call", "SMS", "EMAIL" and "WhatsApp", which must match the case labels exactly, including
     * case.
     */
    private final String KEY_ACTION_ATTENDANCE = "AttendEvent";
    private final String KEY_ACTION_DELETE = "delete";
    private final String KEY_ACTION_CHECKOUT = "checkout";
    private final String KEY_ACTION_PDF_DOWNLOAD = "download";

    /**
     * Returns the live backing list, not a copy, so changes the caller makes show up on the next
     * notifyDataSetChanged.
     */
    public ArrayList<LinkedHashMap> getList(){
        return LinkedHashMapsData;
    }

    /**
     * Uses the view fields left by the most recent fillValues call. It animates whichever row was
     * bound last, which is the row at position only if that row was the last one bound.
     */
    public void selectMultiple(int position){
        applyIconAnimation(position,relIconicView, Initials,icon_back,linear);
    }

    /**
     * When the APP_SCREEN_SECURED preference is true, each call sets FLAG_SECURE on the window,
     * which blocks screenshots of the list. Call and Message are tested first, so those rows get
     * the call/SMS layout whatever VIEW_TYPE says. Every other module gets the card layout when
     * VIEW_TYPE is "card" and the plain list layout otherwise.
     */
    @Override
    public View generateView(int position, ViewGroup parent) {

        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        if (module_name.equals("Call") || module_name.equals("Message")) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.calls_sms_list_row,parent,false);
        }
        else if (myPreference.getData("VIEW_TYPE").equals("card")) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_ui,parent,false);
        } else {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_ui,parent,false);
        }
    }

    /**
     * Binds one row in three parts: the card branch, then the swipe-list branch (split into
     * Call/Message rows and all other modules), then common code for field access, selection state
     * and selection clicks. The branch test repeats generateView's layout choice, so each branch
     * only looks up ids from the layout it was given.
     */
    @Override
    public void fillValues(int position, View convertView) {
        //RecordListBasicDetails
        TextView headerView = convertView.findViewById(R.id.headerView);
        TextView subHeaderView = convertView.findViewById(R.id.subHeader);
        CircleImageView profile_pic = convertView.findViewById(R.id.civProfilePic);
        // These assignments point the shared fields at this row's views. The rest of this call and
        // applyClickEvents rely on them belonging to the current row.
        Initials = convertView.findViewById(R.id.txt_Initials);
        imgLinkedIn = convertView.findViewById(R.id.imgLinkedIn);
        relIconicView = convertView.findViewById(R.id.relIconicView);

        Utils.generalizeFont(Initials,activity);
        RelativeTimeTextView timestamp = convertView.findViewById(R.id.timestamp);
        Utils.generalizeFont(timestamp,activity);

        icon_container = convertView.findViewById(R.id.icon_container);
        icon_back = convertView.findViewById(R.id.icon_back);
        linear = convertView.findViewById(R.id.linear);
        LinearLayout header_subheader_ll = convertView.findViewById(R.id.header_subheader_ll);

        // getHashmapValueFromKey returns the raw stored string, while getValueBased_ViewType
        // applies field-definition formatting. The id, the name and the approval values are read
        // raw because they are passed on to actions and checks rather than shown.
        String id = getHashmapValueFromKey(position, "id");
        String Name = getHashmapValueFromKey(position, "name");

        String ApprovalJobStatus = getHashmapValueFromKey(position,"approval_job_status");
        String ShowApprovalType = getHashmapValueFromKey(position,"show_approval_type");

        String LinkedInImageUrl = getHashmapValueFromKey(position,"linkedin_avatar_c");

        // Card layout only. The same condition makes generateView inflate cardview_ui, so the card
        // ids below exist. The inner VIEW_TYPE test repeats the outer one.
        if (myPreference.getData("VIEW_TYPE").equals("card") && !module_name.equals("Call") && !module_name.equals("Message")) {

            if (myPreference.getData("VIEW_TYPE").equals("card")) {
                SetTimeStamp(position, timestamp, module_name);

                IconicsTextView call_button = convertView.findViewById(R.id.call_button);
                IconicsTextView sms_button = convertView.findViewById(R.id.sms_button);
                IconicsTextView whatsapp_button = convertView.findViewById(R.id.whatsapp_button);
                IconicsTextView whatsapp_button_Avtar = convertView.findViewById(R.id.whatsapp_button_Avtar);
                IconicsTextView PdfDownload_button = convertView.findViewById(R.id.PdfDownload_button);
                IconicsTextView map_button = convertView.findViewById(R.id.map_button);
                IconicsTextView more_button = convertView.findViewById(R.id.more_button);
                IconicsTextView inline_edit_button = convertView.findViewById(R.id.inline_edit_button);
                IconicsTextView email_button = convertView.findViewById(R.id.email_button);
                IconicsTextView favoriteIcon = convertView.findViewById(R.id.favoriteIconView);
                IconicsTextView share_record = convertView.findViewById(R.id.share_record);
                ProgressBar progress_bar = convertView.findViewById(R.id.progress_bar);
                IconicsTextView whatsapp_minus = convertView.findViewById(R.id.whatsapp_minus);
                IconicsTextView edit_button = convertView.findViewById(R.id.edit_button);
                IconicsTextView delete_button = convertView.findViewById(R.id.delete_button);
                IconicsTextView attendance_button = convertView.findViewById(R.id.attendance_button);

                LinearLayout iconLiner = convertView.findViewById(R.id.iconLiner);
                View divider_line = convertView.findViewById(R.id.divider_line);
                // The divider starts out visible. The module switch and the visible-icon count
                // below may hide it again.
                divider_line.setVisibility(View.VISIBLE);
                // Queues a one-time layout callback that sizes the divider to the icon row's
                // height once that row has been measured.
                SetDividerView(divider_line, iconLiner);

                // hashMap is never null after the constructor, so the else branch with the plain
                // name header does not run.
                if (hashMap != null) {
                    //headerView
                    String header_text = getValueBased_ViewType(position, hashMap.get("header"));
                    // The header field name comes from the "header" setting. If that setting is
                    // missing, getValueBased_ViewType receives a null field name and returns "",
                    // which leaves the header empty.
                    headerView.setText(FromHtml.getHtmlBoldUnderLine(header_text, false, false));
                    if (module_name.equals("EventMember")) {
                        // For event members this replaces the header with a check-marked version
                        // when the member attended, and adds an attendance-confirmation icon.
                        setEventMembersListIcons(activity, position, headerView, header_text);
                    }

                    //LinkedInAccountType - For Enrich Modules
                    if (CheckConfig.Companion.ifModuleConfigApplied(activity,module_name,"sangam_enrich_modules")) {
                        // Runs only for modules listed in the sangam_enrich_modules config. It
                        // sets the imgLinkedIn image from the row's enrich_status_c and badge_c
                        // fields.
                        setLinkedInIcons(activity,position);
                    }

                    //subHeaderView Value
                    String subHeader_text = getValueBased_ViewType(position, this.hashMap.get("subHeader"));
                    // When the subHeader setting is "tag", the subheader text is left as the
                    // layout or an earlier bind left it.
                    if(!"tag".equals(this.hashMap.get("subHeader"))){
                        subHeaderView.setText(FromHtml.getHtmlBoldUnderLine(subHeader_text, false, false));
                    }

                } else {
                    String name_ = getValueBased_ViewType(position, "name");
                    headerView.setText(FromHtml.getHtmlBoldUnderLine(name_, false, false));
                }

                // Sets the star to match the row's isfavorite value and wires the toggle.
                GetFavorite(position, favoriteIcon, progress_bar);

                // Default action set taken from the multi-field flags. The module switch that
                // follows overrides it per module, and the later checks override the switch.
                if (multiField_email)
                    email_button.setVisibility(View.VISIBLE);
                else
                    email_button.setVisibility(View.GONE);

                if (multiField_phone) {
                    call_button.setVisibility(View.VISIBLE);
                    sms_button.setVisibility(View.VISIBLE);
                    whatsapp_button.setVisibility(View.VISIBLE);
                } else {
                    whatsapp_button.setVisibility(View.GONE);
                    call_button.setVisibility(View.GONE);
                    sms_button.setVisibility(View.GONE);
                }
                // Only Task rows get the map button, which opens the check-in/check-out map
                // through ClickEvent.
                if("Task".equals(module_name)){
                    map_button.setVisibility(View.VISIBLE);
                }

                // Read once at bind time. The Email case below and the More menu lambda both use
                // this value, so a status change only shows after the row is bound again.
                String send_status = getValueBased_ViewType(position, "send_status");
                // Per-module overrides of the defaults above. Modules that are not listed keep the
                // defaults, and the visible-icon count below may still swap edit and delete for
                // More.
                switch (module_name) {
                    case "Quotation":
                    case "Note":
                        PdfDownload_button.setVisibility(View.VISIBLE);
                        edit_button.setVisibility(View.VISIBLE);
                        delete_button.setVisibility(View.VISIBLE);
                        divider_line.setVisibility(View.VISIBLE);
                        more_button.setVisibility(View.GONE);
                        SetDividerView(divider_line, iconLiner);
                        break;
                    case "CheckList":
                        whatsapp_button.setVisibility(View.GONE);
                        whatsapp_minus.setVisibility(View.VISIBLE);
                        delete_button.setVisibility(View.GONE);
                        edit_button.setVisibility(View.GONE);
                        more_button.setVisibility(View.GONE);
                        SetDividerView(divider_line, iconLiner);
                        break;
                    case "Email":
                        // Sent emails offer More, which holds reply and forward. Drafts and
                        // not-sent emails offer Edit, and any other status hides Edit.
                        if (send_status.equals("Sent")) {
                            more_button.setVisibility(View.VISIBLE);
                        }
                        edit_button.setVisibility(View.GONE);

                        if (send_status.equals(Constant.EMAIL_SEND_STATUS_DRAFT) || send_status.equals(Constant.EMAIL_SEND_STATUS_NOT_SENT)) {
                            edit_button.setVisibility(View.VISIBLE);
                        } else {//not displayed
                            edit_button.setVisibility(View.GONE);
                        }
                        break;
                    case "Tag":
                        email_button.setVisibility(View.VISIBLE);
                        edit_button.setVisibility(View.VISIBLE);
                        delete_button.setVisibility(View.VISIBLE);
                        more_button.setVisibility(View.GONE);
                        divider_line.setVisibility(View.VISIBLE);
                        SetDividerView(divider_line, iconLiner);
                        break;
                    // Directory-style modules hide share, email, edit, delete, favourite, More and
                    // the divider. Only the contact actions enabled by the phone flag remain.
                    case "User":
                    case "Team":
                    case "EmailRecipient":
                        share_record.setVisibility(View.GONE);
                        email_button.setVisibility(View.GONE);
                        edit_button.setVisibility(View.GONE);
                        delete_button.setVisibility(View.GONE);
                        favoriteIcon.setVisibility(View.GONE);
                        more_button.setVisibility(View.GONE);
                        divider_line.setVisibility(View.GONE);

                        favoriteIcon.setVisibility(View.GONE);
                        break;
                    case "Opportunity":
                        call_button.setVisibility(View.VISIBLE);
                        sms_button.setVisibility(View.VISIBLE);
                        whatsapp_button.setVisibility(View.VISIBLE);
                        email_button.setVisibility(View.VISIBLE);
                        more_button.setVisibility(View.VISIBLE);
                        divider_line.setVisibility(View.VISIBLE);
                        edit_button.setVisibility(View.GONE);
                        delete_button.setVisibility(View.GONE);
                        SetDividerView(divider_line, iconLiner);
                        break;
                    // Whatsapp rows show the avatar button in place of the initials. Tapping it
                    // sends the stored message through IntentActions.sendWhatsappMsg in
                    // ClickEvent.
                    case "Whatsapp":
                        Initials.setVisibility(View.GONE);
                        whatsapp_button_Avtar.setVisibility(View.VISIBLE);
                        whatsapp_button.setVisibility(View.GONE);
                        favoriteIcon.setVisibility(View.GONE);
                        delete_button.setVisibility(View.GONE);
                        edit_button.setVisibility(View.GONE);
                        more_button.setVisibility(View.GONE);
                        SetDividerView(divider_line, iconLiner);
                        break;
                    case "PhoneNumber":
                        delete_button.setVisibility(View.GONE);
                        edit_button.setVisibility(View.GONE);
                        more_button.setVisibility(View.GONE);
                        SetDividerView(divider_line, iconLiner);
                        break;

                    case "QuotationLineItem":
                    case "OpportunityLineItem":
                        edit_button.setVisibility(View.GONE);
                        delete_button.setVisibility(View.GONE);
                        break;
                    // Event members get every contact action plus attendance, and edit and delete
                    // are hidden. The count check below can still change whether More is visible.
                    case "EventMember":
                        call_button.setVisibility(View.VISIBLE);
                        sms_button.setVisibility(View.VISIBLE);
                        whatsapp_button.setVisibility(View.VISIBLE);
                        email_button.setVisibility(View.VISIBLE);
                        more_button.setVisibility(View.VISIBLE);
                        divider_line.setVisibility(View.VISIBLE);
                        edit_button.setVisibility(View.GONE);
                        delete_button.setVisibility(View.GONE);
                        attendance_button.setVisibility(View.VISIBLE);
                        share_record.setVisibility(View.GONE);

                        SetDividerView(divider_line, iconLiner);
                        break;
                }

                // A global setting hides call, SMS and WhatsApp for every module. It runs after
                // the module switch, so it wins over any case that showed them.
                if (UniversalSingletons.Companion.isCallWhatsappSMSIconHide(activity)) {
                    call_button.setVisibility(View.GONE);
                    sms_button.setVisibility(View.GONE);
                    whatsapp_button.setVisibility(View.GONE);
                }

                //Visibility Status of Icon Options
                int visibleIconsCount = 0;
                // Counts the visible children of the icon row after every override above. With
                // fewer than four, More is hidden and edit and delete keep their state; with none
                // at all, the divider is hidden too. With four or more, for example five, edit and
                // delete are hidden and More is shown in their place.
                for (int i = 0; i < iconLiner.getChildCount(); i++) {
                    View child = iconLiner.getChildAt(i);
                    if (child.getVisibility() == View.VISIBLE) {
                        visibleIconsCount++;
                    }
                }
                if (visibleIconsCount < 4) {
                    if (visibleIconsCount == 0) {
                        divider_line.setVisibility(View.GONE);
                    }
                    if (edit_button.getVisibility() == View.VISIBLE) {
                        edit_button.setVisibility(View.VISIBLE);
                    }
                    if (delete_button.getVisibility() == View.VISIBLE) {
                        delete_button.setVisibility(View.VISIBLE);
                    }
                    more_button.setVisibility(View.GONE);
                } else {
                    edit_button.setVisibility(View.GONE);
                    delete_button.setVisibility(View.GONE);
                    more_button.setVisibility(View.VISIBLE);
                }

                // Tele-CRM mode replaces every edit path with the inline editor. It must stay
                // after the count check, which would otherwise show More again.
                if (myPreference.getBooleanData("tele_crm")){
                    inline_edit_button.setVisibility(View.VISIBLE);
                    more_button.setVisibility(View.GONE);
                    edit_button.setVisibility(View.GONE);
                    delete_button.setVisibility(View.GONE);
                }

                View main_relative = convertView.findViewById((R.id.main_relative));
                // The row background is the primary colour, lightened by
                // Utility.lighterPrimaryColor with factor 0.8.
                float alpha = 0.8f;
                int doneIconColor = Utility.lighterPrimaryColor(activity, alpha);
                main_relative.setBackgroundColor(doneIconColor);

                LinearLayout ll_chip = convertView.findViewById(R.id.ll_chip);
                CardView card_view = convertView.findViewById(R.id.card_view);
                // Clearing first keeps a rebound row from stacking a second chip view. The chips
                // are built by Utils.getViewForLinkedHashMap from the row and the SORT_BY setting.
                ll_chip.removeAllViews();

                ll_chip.addView(Utils.getViewForLinkedHashMap
                        (activity, module_name, position,
                                myPreference.getData("VIEW_TYPE"), hashMap.get("SORT_BY"), LinkedHashMapsData, this.listLiveData));

                //For Opening Detailed Page
                String finalId = id;
                // Java lambdas need effectively final locals. Each finalNameN is a copy of Name
                // for one listener, and every listener captures the bind-time position.
                String finalName = Name;
                // Tapping the card body goes to OnRecordClick. Depending on listType, that returns
                // the record to the caller, attaches it, opens it for editing or opens its detail
                // screen.
                card_view.setOnClickListener(v -> OnRecordClick(finalId,finalName, position));
                //Edit
                String finalName1 = Name;
                edit_button.setOnClickListener(v -> ClickEvent("EDIT", position, finalId, finalName1, ApprovalJobStatus, ShowApprovalType));
                //Delete
                String finalName2 = Name;
                delete_button.setOnClickListener(v -> ClickEvent("delete", position, finalId, finalName2, ApprovalJobStatus, ShowApprovalType));

                String finalName3 = Name;
                PdfDownload_button.setOnClickListener(v -> ClickEvent("download", position, finalId, finalName3, ApprovalJobStatus, ShowApprovalType));
                // Removes this contact from a WhatsApp campaign through RemoveCampaign, which only
                // goes ahead when the row's status is not "Sent".
                whatsapp_minus.setOnClickListener(v -> RemoveCampaign(position));
                String finalName5 = Name;
                call_button.setOnClickListener(v -> ClickEvent("Call", position, finalId, finalName5, ApprovalJobStatus, ShowApprovalType));
                String finalName6 = Name;
                sms_button.setOnClickListener(v -> ClickEvent("SMS", position, finalId, finalName6, ApprovalJobStatus, ShowApprovalType));
                String finalName7 = Name;
                whatsapp_button_Avtar.setOnClickListener(v -> ClickEvent("WhatsApp", position, finalId, finalName7, ApprovalJobStatus, ShowApprovalType));

                String finalName8 = Name;
                whatsapp_button.setOnClickListener(v -> ClickEvent("WhatsApp", position, finalId, finalName8, ApprovalJobStatus, ShowApprovalType));
                String finalName9 = Name;
                map_button.setOnClickListener(v -> ClickEvent("checkout", position, finalId, finalName9, ApprovalJobStatus, ShowApprovalType));
                String finalName10 = Name;
                email_button.setOnClickListener(v -> ClickEvent("EMAIL", position, finalId, finalName10, ApprovalJobStatus, ShowApprovalType));
                share_record.setOnClickListener(v -> Utils.getInstance().shareLink(module_name, finalId, activity));
                String finalName12 = Name;
                // Email rows offer Reply and Forward, with Reply All between them when cc is
                // non-empty. Every other module offers Edit and Delete. The switch below maps the
                // chosen index back to an action, so the two orders must stay in step.
                more_button.setOnClickListener(v -> {
                    CharSequence[] items;
                    if(module_name.equals("Email")){
                        String cc = getValueBased_ViewType(position,"cc");
                        items = !cc.equals("")
                                ? new CharSequence[]{"Reply", "Reply All", "Forward"}
                                : new CharSequence[]{"Reply", "Forward"};
                    }else{
                        items = new CharSequence[]{"Edit", "Delete"};
                    }
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                    View Header = Utils.getAlertHeaderView("Select Action",activity);
                    alert.setCustomTitle(Header);
                    // compose_type and cc are read fresh from the row when an item is picked,
                    // while send_status still comes from bind time.
                    alert.setItems(items, (dialog, position1) -> {
                        String compose_type = getValueBased_ViewType(position,"compose_type");
                        String cc = getValueBased_ViewType(position,"cc");
                        switch (position1) {
                            // Index 0 is Reply for a sent email and Edit otherwise. Edit is
                            // refused with an access-denied dialog while the record's approval is
                            // pending.
                            case 0:
                                if(module_name.equals("Email")){
                                    if(send_status.equals("Sent")){
                                        performEmailAction(finalName12, finalId,compose_type,"Reply");
                                    }else if(activity != null && CheckConfig.Companion.ifApprovalStatusIsPending(activity, module_name, ApprovalJobStatus, ShowApprovalType)){
                                        AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.access_denied), activity.getResources().getString(R.string.aproval_inprocess_error), "MESSAGE_WARNING_TYPE");
                                    }else{
                                        Utils.QuickAction_RecordList_ModuleList(activity, module_name, LinkedHashMapsData.get(position), new ArrayList<>(), "EDIT", "");
                                    }
                                }else if(activity != null && CheckConfig.Companion.ifApprovalStatusIsPending(activity, module_name, ApprovalJobStatus, ShowApprovalType)){
                                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.access_denied), activity.getResources().getString(R.string.aproval_inprocess_error), "MESSAGE_WARNING_TYPE");
                                } else {
                                    Utils.QuickAction_RecordList_ModuleList(activity, module_name, LinkedHashMapsData.get(position), new ArrayList<>(), "EDIT", "");
                                }
                                break;

                            // For a sent email, index 1 is Reply All when cc is present and
                            // Forward when it is not, which matches the two menu shapes. For other
                            // modules it is Delete, which is refused while approval is pending.
                            case 1:
                                if(module_name.equals("Email")){
                                    if(send_status.equals("Sent")){
                                        //finalId is record ID
                                        if(!cc.equals("")){
                                            performEmailAction(finalName12, finalId,compose_type,"Reply All");
                                        }else{
                                            performEmailAction(finalName12, finalId,compose_type,"Forward");
                                        }
                                    }else if(activity != null && CheckConfig.Companion.ifApprovalStatusIsPending(activity, module_name, ApprovalJobStatus, ShowApprovalType)){
                                        AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.access_denied), activity.getResources().getString(R.string.aproval_inprocess_error), "MESSAGE_WARNING_TYPE");
                                    }else{
                                        // On a confirmed delete, the row is removed from the data
                                        // list and, when present, from the relationship list at
                                        // the same index. Open swipes are then closed, because
                                        // every later row moves up one position, and the list is
                                        // refreshed before the count is reported and saved. A
                                        // failed delete only shows a toast.
                                        Utils.deleteRecord(activity, finalId, module_name, isDelete -> {
                                            if (isDelete) {
                                                LinkedHashMapsData.remove(position);
                                                if (linkedHashMapRelationship.size() > 0) {
                                                    linkedHashMapRelationship.remove(position);
                                                }
                                                mItemManger.closeAllItems();
                                                ListAdapter.this.notifyDataSetChanged();
                                                notifyListenerInterface.notifyEvent(++delete_count);
                                                myPreference.saveData("DELETE_COUNT", "" + delete_count);

                                            } else {
                                                ToastMsgCustom.ShowErrorMsg(activity, activity.getResources().getString(R.string.delete_failed));
                                            }
                                        });
                                    }
                                }else if(activity != null && CheckConfig.Companion.ifApprovalStatusIsPending(activity, module_name, ApprovalJobStatus, ShowApprovalType)){
                                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.access_denied), activity.getResources().getString(R.string.aproval_inprocess_error), "MESSAGE_WARNING_TYPE");
                                } else {
                                    Utils.deleteRecord(activity, finalId, module_name, isDelete -> {
                                        if (isDelete) {
                                            LinkedHashMapsData.remove(position);
                                            if (linkedHashMapRelationship.size() > 0) {
                                                linkedHashMapRelationship.remove(position);
                                            }
                                            mItemManger.closeAllItems();
                                            ListAdapter.this.notifyDataSetChanged();
                                            notifyListenerInterface.notifyEvent(++delete_count);
                                            myPreference.saveData("DELETE_COUNT", "" + delete_count);

                                        } else {
                                            ToastMsgCustom.ShowErrorMsg(activity, activity.getResources().getString(R.string.delete_failed));
                                        }
                                    });
                                }
                                break;
                            // Index 2 only exists in the three-item Email menu, where it means
                            // Forward.
                            case 2:
                                if(module_name.equals("Email")){
                                    performEmailAction(finalName12, finalId,compose_type,"Forward");
                                }else {
                                    Utils.deleteRecord(activity, finalId, module_name, isDelete -> {
                                        if (isDelete) {
                                            LinkedHashMapsData.remove(position);
                                            if (linkedHashMapRelationship.size() > 0) {
                                                linkedHashMapRelationship.remove(position);
                                            }
                                            mItemManger.closeAllItems();
                                            ListAdapter.this.notifyDataSetChanged();
                                            notifyListenerInterface.notifyEvent(++delete_count);
                                            myPreference.saveData("DELETE_COUNT", "" + delete_count);

                                        } else {
                                            ToastMsgCustom.ShowErrorMsg(activity, activity.getResources().getString(R.string.delete_failed));
                                        }
                                    });
                                }
                                break;
                        }

                    });
                    alert.show();
                });

                // Opens the inline editor for this row's map and passes it the Room cache DAO used
                // by QuickEdit.
                inline_edit_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomDataBase roomDataBase = RoomDataBase.Companion.getInstance(activity);
                        QuickEdit.Companion.inLineEditLayout(activity,module_name,true,LinkedHashMapsData.get(position),roomDataBase.cachedApiDAO());
                    }
                });

                // Marks this event member as attended; see the KEY_ACTION_ATTENDANCE case in
                // ClickEvent.
                attendance_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickEvent(KEY_ACTION_ATTENDANCE,position,finalId,finalName,ApprovalJobStatus,ShowApprovalType);
                    }
                });
            }
        }else{
            // Swipe-list branch, used for Call and Message rows and for every module when
            // VIEW_TYPE is not "card". The inflated layouts must contain the swipe, favourite,
            // progress and include_* ids found here, because they are used without null checks
            // except include_Edit.
            SwipeLayout swipeLayout = convertView.findViewById(R.id.swipe);
            IconicsTextView FavoriteButton = convertView.findViewById(R.id.favoriteIconView);
            ProgressBar progress_bar = convertView.findViewById(R.id.progress_bar);
            LinearLayout include_remove = convertView.findViewById(R.id.include_remove);
            // The remove action is hidden in every row of this branch, and nothing here shows it
            // again.
            include_remove.setVisibility(View.GONE);


            LinearLayout include_Edit = convertView.findViewById(R.id.include_Edit);
            // Each include_* view is an action revealed by swiping.
            // Utils.setTextOnListSwipeActionIcon sets its label text.
            Utils.setTextOnListSwipeActionIcon(activity,include_Edit,activity.getResources().getString(R.string.edit));

            LinearLayout include_delete = convertView.findViewById(R.id.include_delete);
            Utils.setTextOnListSwipeActionIcon(activity,include_delete,activity.getResources().getString(R.string.delete));

            //Call_SMG_WhatsApp_icon
            LinearLayout include_call = convertView.findViewById(R.id.include_call);
            Utils.setTextOnListSwipeActionIcon(activity,include_call,activity.getResources().getString(R.string.call));

            LinearLayout include_sms = convertView.findViewById(R.id.include_sms);
            Utils.setTextOnListSwipeActionIcon(activity,include_sms,activity.getResources().getString(R.string.sms));

            LinearLayout include_whatsapp = convertView.findViewById(R.id.include_whatsapp);
            Utils.setTextOnListSwipeActionIcon(activity,include_whatsapp,activity.getResources().getString(R.string.whatsApp));
            //Call_SMG_WhatsApp_icon


            if("Message".equals(module_name) || "Call".equals(module_name)){
                // Call and SMS rows take their header, subheader, icon and time from call fields
                // instead of the header and subHeader settings.
                ImageView iconView = (ImageView)convertView.findViewById(R.id.iconView);
                TextView optionView = convertView.findViewById(R.id.optionView);
                TextView durationView = convertView.findViewById(R.id.durationView);
                Utils.generalizeFont(timestamp,activity);
                LinearLayout include_recording_play = convertView.findViewById(R.id.include_recording_play);
                Utils.setTextOnListSwipeActionIcon(activity,include_recording_play,activity.getResources().getString(R.string.PlayRecording));
                // Playback reads call_status at tap time. Only calls marked "Held" play their
                // recording link; any other status shows an info toast.
                include_recording_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String call_status = getHashmapValueFromKey(position, "call_status");
                        if (call_status.equals("Held")) {
                            String Synapse_recording_file = getHashmapValueFromKey(position, "synapse_recording_link");
                            CallRecording.Companion.playAudioURL(activity, Synapse_recording_file);
                        } else {
                            ToastMsgCustom.ShowInfoMsg(activity, "Call is Not Held.");
                        }
                    }
                });
                // call_status and direction are read raw because they are compared to fixed
                // strings, while the other values go through field formatting.
                String call_status = getHashmapValueFromKey(position, "call_status");
                String direction = getHashmapValueFromKey(position,"direction");
                String call_back_done = getValueBased_ViewType(position, "call_back_done");
                String durationValue = getValueBased_ViewType(position, "duration");

                String parent_type = getValueBased_ViewType(position, "parent_type");
                String module = getValueBased_ViewType(position, "parent_module");
                String parent_id = getValueBased_ViewType(position, "parent_id");
                String trueCaller_name = getValueBased_ViewType(position, "may_be_name");
                String message = getValueBased_ViewType(position, "description");
                String assigned_user_id = getValueBased_ViewType(position, "assigned_user_id");

                String phone_number;
                // The other party's number is source_number for inbound records and
                // destination_number for every other direction, including an empty one.
                if (direction.equals("Inbound")) {
                    phone_number = getValueBased_ViewType(position, "source_number");
                } else {
                    phone_number = getValueBased_ViewType(position, "destination_number");
                }
                String date;
                // Calls are timed by start_date. Messages use message_date and hide the duration
                // view.
                if (module_name.equals("Call"))
                {
                    date= getHashmapValueFromKey(position, "start_date");
                }
                else{
                    date= getHashmapValueFromKey(position, "message_date");
                    durationView.setVisibility(View.GONE);
                }
                // On a dashboard that lists every user's records, the duration slot shows the
                // assigned user instead.
                if(listType.equals("DASHBOARD_LIST") && "1".equals(this.hashMap.get("getAll"))){
                    durationValue = assigned_user_id;
                }

                // A formatter can hand back the text "null". It is treated as empty, so the header
                // logic below sees no linked record.
                if (parent_type == null || parent_type.equals("null")) {
                    parent_type = "";
                }

                //TrueCollerLogic
                if (parent_type.isEmpty() && phone_number.isEmpty()) {
                    // With neither a linked record nor a number, the header falls back to the row
                    // name or to "Unknown". Because parent_type is then non-empty, the row is
                    // shown as a linked record rather than as an unsaved number.
                    if (Name != null && !Name.isEmpty()) {
                        parent_type = Name;
                    } else {
                        parent_type = "Unknown";
                    }
                }
                if (parent_type.equals("null")) {
                    parent_type = "";
                }
                if (phone_number == null) {
                    phone_number = "";
                }

                if (module == null) {
                    module = "";
                }

                if (parent_id == null) {
                    parent_id = "";
                }

                // Copies for the popup-menu lambda, which offers actions on the linked record or
                // on the raw number.
                String finalParent_type = parent_type;
                String finalPhone_number = phone_number;
                String finalModule = module;
                String finalParent_id = parent_id;
                optionView.setOnClickListener(v -> Utils.OpenPopUpOptionMenu(activity, optionView, finalParent_type, finalPhone_number, finalModule, finalParent_id, null));

                // Icon table. "Planned" is tested first, so a planned record gets the calendar
                // icon whatever its direction. Calls are green for Held and red for Not Held, with
                // an incoming or outgoing arrow by direction, and any other combination gets the
                // block icon. Messages are green inbound and orange outbound, otherwise the block
                // icon.
                switch (module_name) {
                    case "Message":
                        if ("Planned".equals(call_status)) {
                            IconicsDrawable planned_sms = new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_calendar_clock).colorRes(R.color.colorAccent).sizeDp(20);
                            iconView.setImageDrawable(planned_sms);
                        } else if (direction.equals("Inbound")) {
                            IconicsDrawable stats_message_icon = new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_message_text).colorRes(R.color.colorGreen).sizeDp(20);
                            iconView.setImageDrawable(stats_message_icon);
                        } else if (direction.equals("Outbound")) {
                            IconicsDrawable statsMessagerReplyIcon = new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_message_reply_text).colorRes(R.color.colorOrange).sizeDp(20);
                            iconView.setImageDrawable(statsMessagerReplyIcon);
                        } else {
                            IconicsDrawable mdone = new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_block_helper).colorRes(R.color.colorAccent).sizeDp(20);
                            iconView.setImageDrawable(mdone);
                        }
                        break;
                    case "Call":
                        if ("Planned".equals(call_status)) {
                            IconicsDrawable planned_call = new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_calendar_clock).colorRes(R.color.colorAccent).sizeDp(20);
                            iconView.setImageDrawable(planned_call);
                        } else if ("Inbound".equals(direction) && "Held".equals(call_status)) {
                            IconicsDrawable mdone = new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_phone_incoming).colorRes(R.color.colorGreen).sizeDp(20);
                            iconView.setImageDrawable(mdone);
                        } else if (direction.equals("Outbound") && call_status.equals("Held")) {
                            IconicsDrawable mdone = new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_phone_outgoing).colorRes(R.color.colorGreen).sizeDp(20);
                            iconView.setImageDrawable(mdone);
                        } else if (direction.equals("Inbound") && call_status.equals("Not Held")) {
                            IconicsDrawable mdone = new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_phone_incoming).colorRes(R.color.colorRed).sizeDp(20);
                            iconView.setImageDrawable(mdone);
                        } else if (direction.equals("Outbound") && call_status.equals("Not Held")) {
                            IconicsDrawable mdone = new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_phone_outgoing).colorRes(R.color.colorRed).sizeDp(20);
                            iconView.setImageDrawable(mdone);
                        } else {
                            IconicsDrawable mdone = new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_block_helper).colorRes(R.color.colorAccent).sizeDp(20);
                            iconView.setImageDrawable(mdone);
                        }
                        break;
                }

                //SMS and  Call DataValue
                RelativeTimeTextView mRelativeTimeTextView = convertView.findViewById(R.id.timestamp);
                // The stored date is passed to Utility.getDateTime with UTC and LOGIN_TIMEZONE
                // arguments. The result is parsed here with a formatter set to the LOGIN_TIMEZONE
                // zone, which gives epoch milliseconds for the relative-time view. A parse failure
                // leaves the value at 0.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone(myPreference.getData("LOGIN_TIMEZONE")));
                long dateInMillis = 0;
                try {
                    Date date_ = sdf.parse(Utility.getDateTime(activity, date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "UTC", "LOGIN_TIMEZONE", ""));
                    if (date_ != null) {
                        dateInMillis = date_.getTime();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // With no linked record, the header shows the number, masked when
                // MASK_PHONE_NUMBER is configured and left plain if masking throws. The subheader
                // shows the SMS text, or "Unsaved" for calls.
                if (parent_type.isEmpty()) {
                    try {
                        String maskedNumber = Utils.ApplyMaskingIfConfigured(activity, phone_number.trim().length(), phone_number, "MASK_PHONE_NUMBER");
                        headerView.setText(maskedNumber);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        headerView.setText(phone_number);
                    }

                    if (module_name.equals("Message")) {
                        subHeaderView.setText(FromHtml.getHtmlBoldUnderLine(message, false, false));
                    } else {
                        subHeaderView.setText("Unsaved");
                    }
                } else {
                    // With a linked record, a call_back_done of "1" puts the call-back icon beside
                    // the name. The subheader shows the SMS text or the masked number.
                    if(call_back_done.equals("1")){
                        headerView.setText(FromHtml.getCallBackDoneIcon(parent_type));
                    }else{
                        headerView.setText(FromHtml.getHtmlBoldUnderLine(parent_type, false, false));
                    }

                    if (module_name.equals("Message")) {
                        subHeaderView.setText(FromHtml.getHtmlBoldUnderLine(message, false, false));
                    } else {
                        try {
                            subHeaderView.setText(Utils.ApplyMaskingIfConfigured(activity, phone_number.trim().length(), phone_number, "MASK_PHONE_NUMBER"));
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            subHeaderView.setText(phone_number);
                        }
                    }
                }

                durationView.setText(durationValue);
                // An empty date blanks the view instead of setting reference time 0.
                if (!date.isEmpty()) {
                    mRelativeTimeTextView.setReferenceTime(dateInMillis);
                } else {
                    mRelativeTimeTextView.setText("");
                }

                // An unsaved number with a caller-ID guess is shown in red, with the logo and a
                // "(May be)" subheader. Every other row is reset to black with no drawable, which
                // matters when a view is bound again.
                if (parent_type.isEmpty() && !trueCaller_name.isEmpty()) {
                    headerView.setCompoundDrawablePadding(2);
                    headerView.setTextColor(Color.RED);
                    headerView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.true_logo_svg, 0);
                    headerView.setPadding(0, 0, 4, 0);
                    subHeaderView.setText("(May be) " + trueCaller_name);
                    subHeaderView.setTextColor(Color.RED);
                } else {
                    headerView.setTextColor(Color.BLACK);
                    subHeaderView.setTextColor(Color.BLACK);
                    headerView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                // Call and SMS rows always offer edit and delete.
                if (include_Edit != null) {
                    include_Edit.setVisibility(View.VISIBLE);
                }
                include_delete.setVisibility(View.VISIBLE);
                String finalId = id;
                String finalName = Name;
                header_subheader_ll.setOnClickListener(v -> OnRecordClick(finalId, finalName, position));
                GetFavorite(position, FavoriteButton, progress_bar);
            } else {
                // All non-call modules in list view. Every optional action below starts hidden and
                // is shown only by the flags or by the module switch that follows.
                SetTimeStamp(position, timestamp, module_name);

                LinearLayout include_pdf = convertView.findViewById(R.id.include_pdf);
                Utils.setTextOnListSwipeActionIcon(activity,include_pdf,activity.getResources().getString(R.string.pdf));
                include_pdf.setVisibility(View.GONE);

                LinearLayout include_WhatsApp_minus = convertView.findViewById(R.id.include_WhatsApp_minus);
                Utils.setTextOnListSwipeActionIcon(activity,include_WhatsApp_minus,activity.getResources().getString(R.string.remove));
                include_WhatsApp_minus.setVisibility(View.GONE);

                LinearLayout include_Email = convertView.findViewById(R.id.include_Email);
                Utils.setTextOnListSwipeActionIcon(activity,include_Email,activity.getResources().getString(R.string.email));

                LinearLayout include_CheckInMap = convertView.findViewById(R.id.include_CheckInMap);
                Utils.setTextOnListSwipeActionIcon(activity,include_CheckInMap,activity.getResources().getString(R.string.map));
                include_CheckInMap.setVisibility(View.GONE);

                LinearLayout include_Share = convertView.findViewById(R.id.include_Share);
                Utils.setTextOnListSwipeActionIcon(activity,include_Share,activity.getResources().getString(R.string.share));

                LinearLayout attendanceAction = convertView.findViewById(R.id.include_attendance);
                Utils.setTextOnListSwipeActionIcon(activity,attendanceAction,activity.getResources().getString(R.string.faw_user_times));
                attendanceAction.setVisibility(View.GONE);

                //Reply
                LinearLayout include_Reply = convertView.findViewById(R.id.include_Reply);
                Utils.setTextOnListSwipeActionIcon(activity,include_Reply,activity.getResources().getString(R.string.faw_reply));
                include_Reply.setVisibility(View.GONE);

                //Reply All
                LinearLayout include_replyAll = convertView.findViewById(R.id.include_Replyall);
                Utils.setTextOnListSwipeActionIcon(activity,include_replyAll,activity.getResources().getString(R.string.faw_reply_all));
                include_replyAll.setVisibility(View.GONE);

                //Forward
                LinearLayout include_forward = convertView.findViewById(R.id.include_Forward);
                Utils.setTextOnListSwipeActionIcon(activity,include_forward,activity.getResources().getString(R.string.cmd_forward));
                include_forward.setVisibility(View.GONE);

                //Whatsapp Icon
                IconicsTextView whatsapp_button_Avtar = convertView.findViewById(R.id.whatsapp_button_Avtar);
                whatsapp_button_Avtar.setVisibility(View.GONE);

                // On a dashboard that lists every user's records, the subheader is set to the
                // assigned user's name. The header/subHeader block below then overwrites it unless
                // the subHeader setting is "tag".
                if(listType.equals("DASHBOARD_LIST") && "1".equals(this.hashMap.get("getAll"))){

                    String assigned_user_id = getHashmapValueFromKey(position, "assigned_user_id_name");
                    subHeaderView.setVisibility(View.VISIBLE);
                    subHeaderView.setText(assigned_user_id);
                }

                if (hashMap != null) {
                    //headerView
                    String header_text = getValueBased_ViewType(position, hashMap.get("header"));
                    headerView.setText(FromHtml.getHtmlBoldUnderLine(header_text, false, false));

                    if (module_name.equals("EventMember")) {
                        setEventMembersListIcons(activity, position, headerView, header_text);
                    }

                    //LinkedInAccountType - For Enrich Modules
                    if (CheckConfig.Companion.ifModuleConfigApplied(activity,module_name,"sangam_enrich_modules")) {
                        setLinkedInIcons(activity,position);
                    }

                    //subHeaderView Value
                    String subHeader_text = getValueBased_ViewType(position, this.hashMap.get("subHeader"));
                    if(!"tag".equals(this.hashMap.get("subHeader"))){
                        subHeaderView.setText(FromHtml.getHtmlBoldUnderLine(subHeader_text, false, false));
                    }

                } else {
                    String name_ = getValueBased_ViewType(position, "name");
                    headerView.setText(FromHtml.getHtmlBoldUnderLine(name_, false, false));
                }

                GetFavorite(position, FavoriteButton, progress_bar);

                // Default swipe actions taken from the multi-field flags. The module switch below
                // adjusts them.
                if (multiField_email)
                    include_Email.setVisibility(View.VISIBLE);
                else
                    include_Email.setVisibility(View.GONE);

                if (multiField_phone){
                    include_call.setVisibility(View.VISIBLE);
                    include_sms.setVisibility(View.VISIBLE);
                    include_whatsapp.setVisibility(View.VISIBLE);
                }
                else{
                    include_whatsapp.setVisibility(View.GONE);
                    include_call.setVisibility(View.GONE);
                    include_sms.setVisibility(View.GONE);
                }

                // Per-module swipe actions. PDF appears for Note and Quotation. Team, User,
                // EmailRecipient, Whatsapp and PhoneNumber rows turn swiping off.
                switch (module_name) {
                    case "Note":
                    case "Quotation":
                        include_pdf.setVisibility(View.VISIBLE);
                        break;
                    case "EventMember":
                        include_whatsapp.setVisibility(View.VISIBLE);
                        include_call.setVisibility(View.VISIBLE);
                        include_sms.setVisibility(View.VISIBLE);
                        include_Email.setVisibility(View.VISIBLE);
                        include_Edit.setVisibility(View.VISIBLE);
                        include_delete.setVisibility(View.VISIBLE);
                        attendanceAction.setVisibility(View.VISIBLE);
                        include_Share.setVisibility(View.GONE);
                        break;
                    case "CheckList":
                        include_WhatsApp_minus.setVisibility(View.VISIBLE);
                        include_delete.setVisibility(View.GONE);
                        include_Edit.setVisibility(View.GONE);
                        break;
                    case "Email":
                        // Email actions follow send_status. Draft or not sent allows Edit; sent
                        // hides Edit and offers Reply and Forward, plus Reply All when cc is
                        // non-empty; any other status hides Edit.
                        String cc = getHashmapValueFromKey(position,"cc");

                        String sentState = getHashmapValueFromKey(position,"send_status");
                        if(sentState.equals(Constant.EMAIL_SEND_STATUS_DRAFT) || sentState.equals(Constant.EMAIL_SEND_STATUS_NOT_SENT)){
                            include_Edit.setVisibility(View.VISIBLE);
                        }else if(sentState.equals(Constant.EMAIL_SEND_STATUS_SEND)){
                            include_Edit.setVisibility(View.GONE);
                            if(!cc.equals("")){
                                include_Reply.setVisibility(View.VISIBLE);
                                include_replyAll.setVisibility(View.VISIBLE);
                                include_forward.setVisibility(View.VISIBLE);

                            }else{
                                include_Reply.setVisibility(View.VISIBLE);
                                include_forward.setVisibility(View.VISIBLE);
                            }
                        }else{
                            include_Edit.setVisibility(View.GONE);
                        }
                        break;
                    case "Team":
                    case "User":
                    case "EmailRecipient":
                        include_Edit.setVisibility(View.GONE);
                        include_delete.setVisibility(View.GONE);

                        //inline actions
                        FavoriteButton.setVisibility(View.GONE);
                        swipeLayout.setSwipeEnabled(false);
                        break;
                    case "Opportunity":
                        include_whatsapp.setVisibility(View.VISIBLE);
                        include_call.setVisibility(View.VISIBLE);
                        include_sms.setVisibility(View.VISIBLE);
                        include_Email.setVisibility(View.VISIBLE);
                        include_delete.setVisibility(View.VISIBLE);
                        include_Edit.setVisibility(View.VISIBLE);
                        break;
                    case "Tag":
                        include_Email.setVisibility(View.VISIBLE);
                        include_Edit.setVisibility(View.VISIBLE);
                        include_delete.setVisibility(View.VISIBLE);
                        break;
                    case "QuotationLineItem":
                    case "OpportunityLineItem":
                        include_Edit.setVisibility(View.GONE);
                        include_delete.setVisibility(View.GONE);
                        break;
                    case "Whatsapp":
                        Initials.setVisibility(View.GONE);
                        whatsapp_button_Avtar.setVisibility(View.VISIBLE);
                        include_Email.setVisibility(View.GONE);
                        include_whatsapp.setVisibility(View.GONE);
                        include_Edit.setVisibility(View.GONE);
                        FavoriteButton.setVisibility(View.GONE);
                        include_WhatsApp_minus.setVisibility(View.GONE);
                        include_delete.setVisibility(View.GONE);
                        include_call.setVisibility(View.GONE);
                        include_sms.setVisibility(View.GONE);
                        swipeLayout.setSwipeEnabled(false);
                        break;
                    case "Task":
                        include_CheckInMap.setVisibility(View.VISIBLE);
                        break;
                    case "PhoneNumber":
                        swipeLayout.setSwipeEnabled(false);
                        break;

                }
                // Listeners for this branch. compose_type is read at click time, so the latest row
                // value is used.
                String finalId = id;
                String finalName13 = Name;
                header_subheader_ll.setOnClickListener(v -> OnRecordClick(finalId,finalName13,position));
                String finalName14 = Name;
                include_Reply.setOnClickListener(v -> {
                    String compose_type = getHashmapValueFromKey(position, "compose_type");
                    performEmailAction(finalName14, finalId,compose_type,"Reply");
                });

                String finalName15 = Name;
                include_replyAll.setOnClickListener(v -> {
                    String compose_type = getHashmapValueFromKey(position, "compose_type");
                    performEmailAction(finalName15, finalId,compose_type,"Reply All");
                });
                String finalName16 = Name;
                include_forward.setOnClickListener(v -> {
                    String compose_type = getHashmapValueFromKey(position, "compose_type");
                    performEmailAction(finalName16, finalId,compose_type,"Forward");
                });
                String finalName17 = Name;
                include_Email.setOnClickListener(v -> ClickEvent("EMAIL", position, finalId, finalName17, ApprovalJobStatus, ShowApprovalType));
                String finalName18 = Name;
                include_pdf.setOnClickListener(v -> ClickEvent(KEY_ACTION_PDF_DOWNLOAD, position, finalId, finalName18, ApprovalJobStatus, ShowApprovalType ));
                String finalName19 = Name;
                include_CheckInMap.setOnClickListener(v -> ClickEvent(KEY_ACTION_CHECKOUT, position, finalId, finalName19, ApprovalJobStatus, ShowApprovalType));
                String finalName20 = Name;
                whatsapp_button_Avtar.setOnClickListener(v -> ClickEvent("WhatsApp", position, finalId, finalName20, ApprovalJobStatus, ShowApprovalType));
                include_WhatsApp_minus.setOnClickListener(v -> RemoveCampaign(position));//Whatsapp
                String finalName21 = Name;
                attendanceAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickEvent(KEY_ACTION_ATTENDANCE, position, finalId, finalName21, ApprovalJobStatus, ShowApprovalType);
                    }
                });
                include_Share.setOnClickListener(v -> Utils.getInstance().shareLink(module_name,finalId,activity));

                DBDynamicForm dbDynamicForm = this.dbDynamicForm;
                // Tag chips are only built when the module's list layout has a "tag" field.
                // SORT_BY is passed as empty here, unlike for the card chips.
                if (dbDynamicForm!= null && dbDynamicForm.getLayoutListFieldExists(module_name,"tag")){
                    LinearLayout tag_chip_view = convertView.findViewById(R.id.tag_chip_view);
                    tag_chip_view.removeAllViews();
                    tag_chip_view.addView(Utils.getViewForLinkedHashMap(activity, module_name, position,myPreference.getData("VIEW_TYPE"), "", LinkedHashMapsData,this.listLiveData));
                }
            }

            // Shared by both list sub-branches. id needs no copy because it is never reassigned.
            String finalName22 = Name;
            include_Edit.setOnClickListener(v -> ClickEvent("EDIT", position, id, finalName22, ApprovalJobStatus, ShowApprovalType));
            String finalName23 = Name;
            include_delete.setOnClickListener(v -> ClickEvent("delete", position, id, finalName23, ApprovalJobStatus, ShowApprovalType));
            String finalName24 = Name;
            include_call.setOnClickListener(v -> ClickEvent("Call", position, id, finalName24, ApprovalJobStatus, ShowApprovalType));
            String finalName25 = Name;
            include_sms.setOnClickListener(v -> ClickEvent("SMS", position, id, finalName25, ApprovalJobStatus, ShowApprovalType));
            String finalName26 = Name;
            include_whatsapp.setOnClickListener(v -> ClickEvent("WhatsApp", position, id, finalName26, ApprovalJobStatus, ShowApprovalType));
            // While any row is selected, a swipe is cancelled and swiping is disabled, so the
            // actions stay out of reach in selection mode. Otherwise swiping is turned on again,
            // except for Whatsapp and PhoneNumber rows.
            swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {
                    if(getSelectedItemCount() > 0){
                        swipeLayout.setSwipeEnabled(false);
                        swipeLayout.close();
                    }else{
                        if(!module_name.equals("Whatsapp") && !module_name.equals("PhoneNumber")) {
                            swipeLayout.setSwipeEnabled(true);
                        }
                    }
                }

                @Override
                public void onOpen(SwipeLayout layout) {
                }

                @Override
                public void onStartClose(SwipeLayout layout) {
                }

                @Override
                public void onClose(SwipeLayout layout) {
                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

                }
            });
        }

        // For non-admin users, the field-level access rules for the header and subheader fields
        // are applied against the row's assigned user.
        if (!myPreference.getData("IS_USER_ADMIN").equals("1")){
            String user_id = getHashmapValueFromKey(position,"assigned_user_id");
            //Main header
            Utils.ApplyFieldsAccess(activity, headerView, user_id, hashMap.get("header"), module_name);

            // subheader
            Utils.ApplyFieldsAccess(activity, subHeaderView, user_id, hashMap.get("subHeader"), module_name);
        }

        // Tags the row container with its position.
        linear.setTag(position);

        // The activated state mirrors the selection on every bind, including when a view is
        // reused.
        convertView.setActivated(selectedItems.get(position, false));
        View forHighlightCurrentView;
        // This is the view that flips during selection: the type icon for call and SMS rows, and
        // the initials badge for other rows. The badge is drawn from the header text, the approval
        // status and the linkedin_avatar_c image URL.
        if(module_name.equals("Call") || module_name.equals("Message")){
            forHighlightCurrentView = convertView.findViewById(R.id.iconView);
        }else{
            forHighlightCurrentView = Initials;
            Utils.SetBackgroundInitialsOnList(activity,Initials, headerView.getText().toString(), false, module_name, ApprovalJobStatus, LinkedInImageUrl, profile_pic);
        }
        // Selection handling is wired only outside detail views, for modules that allow mass
        // selection, and only while approval is not pending. In a RELATE_LIST only ProductMaster
        // rows take part. Rows that skip it keep the click listeners set above.
        if(!listType.equals("DETAIL_VIEW") && Utils.IsMassSelectionModule(module_name) && !CheckConfig.Companion.ifApprovalStatusIsPending(activity, module_name, ApprovalJobStatus, ShowApprovalType)){
            if(listType.equals("RELATE_LIST")){
                if(module_name.equals("ProductMaster")){
                    applyIconAnimation(position,relIconicView,forHighlightCurrentView,icon_back,linear);
                    applyClickEvents(activity, relIconicView, position, forHighlightCurrentView, icon_back, linear, header_subheader_ll, id, listType, Name,module_name,field_name_related_to);
                }
            }else{
                applyIconAnimation(position,relIconicView,forHighlightCurrentView,icon_back,linear);
                applyClickEvents(activity, relIconicView, position, forHighlightCurrentView, icon_back, linear, header_subheader_ll, id, listType, Name,module_name,field_name_related_to);
            }
        }

    }

    /**
     * Reads enrich_status_c and badge_c for this row and passes them to CheckConfig, which sets
     * imgLinkedIn. It must run during fillValues, so that imgLinkedIn belongs to this row.
     */
    private void setLinkedInIcons(Activity activity, int position) {
        String linkedInStatus = getValueBased_ViewType(position,"enrich_status_c");
        if(linkedInStatus == null){
            linkedInStatus = "";
        }
        String linkedInUserType = getValueBased_ViewType(position,"badge_c");
        if(linkedInUserType == null){
            linkedInUserType = "";
        }

        CheckConfig.Companion.setLinkedInAccountTypeIcons(activity,linkedInStatus,linkedInUserType,imgLinkedIn);
    }

    /**
     * Uses a throwaway ImageView only to turn an icon bitmap into a Drawable. An attend_event of
     * "1" prefixes the header with a green check. attending_confirmation picks a left icon for
     * Yes, No, Maybe, Pending and Call Again; any other value leaves the header's drawables as
     * they were.
     */
    private void setEventMembersListIcons(Activity activity, int position, TextView headerView, String header_text) {
        //Event Member Icons
        ImageView iconView = new ImageView(activity);
        if (getValueBased_ViewType(position, "attend_event").equals("1")) {
            SpannableStringBuilder ss = new SpannableStringBuilder("");
            ss.append(FromHtml.getTextColoredSpanned("\u2713 ", "#25a904"));
            ss.append(FromHtml.getHtmlBoldUnderLine(header_text, false, false));
            headerView.setText(ss);
        }
        headerView.setCompoundDrawablePadding(10);
        switch (getValueBased_ViewType(position, "attending_confirmation")) {
            case "Yes":
                Bitmap MaybeIcon = new IconicsDrawable(this.activity).icon(CommunityMaterial.Icon.cmd_thumb_up).colorRes(R.color.colorToday).sizeDp(15).toBitmap();
                iconView.setImageBitmap(MaybeIcon);
                headerView.setCompoundDrawablesWithIntrinsicBounds(iconView.getDrawable(), null, null, null);
                break;
            case "No":
                Bitmap PendingIcon = new IconicsDrawable(this.activity).icon(CommunityMaterial.Icon.cmd_thumb_down).colorRes(R.color.colorRed).sizeDp(15).toBitmap();
                iconView.setImageBitmap(PendingIcon);
                headerView.setCompoundDrawablesWithIntrinsicBounds(iconView.getDrawable(), null, null, null);
                break;
            case "Maybe":
                Bitmap ThumbUp = new IconicsDrawable(this.activity).icon(CommunityMaterial.Icon.cmd_thumbs_up_down).colorRes(R.color.colorPrimaryOrange).sizeDp(18).toBitmap();
                iconView.setImageBitmap(ThumbUp);
                headerView.setCompoundDrawablesWithIntrinsicBounds(iconView.getDrawable(), null, null, null);
                break;
            case "Pending":
                Bitmap MayBeIcon = new IconicsDrawable(this.activity).icon(FontAwesome.Icon.faw_clock_o).colorRes(R.color.color_blue).sizeDp(15).toBitmap();
                iconView.setImageBitmap(MayBeIcon);
                headerView.setCompoundDrawablesWithIntrinsicBounds(iconView.getDrawable(), null, null, null);
                break;
            case "Call Again":
                Bitmap callAgain = new IconicsDrawable(this.activity).icon(FontAwesome.Icon.faw_phone).colorRes(R.color.color_blue).sizeDp(14).toBitmap();
                iconView.setImageBitmap(callAgain);
                headerView.setCompoundDrawablesWithIntrinsicBounds(iconView.getDrawable(), null, null, null);
                break;
        }
    }

    /**
     * Routes a row action by key. Actions that need the row's data pass
     * LinkedHashMapsData[position] to Utils.QuickAction_RecordList_ModuleList, together with the
     * matching relationship list when one exists. Edit, delete and PDF download are refused with
     * an access-denied dialog while approval is pending.
     */
    private void ClickEvent(String key, int position, String record_id, String record_name, String ApprovalJobStatus, String ShowApprovalType) {
        switch (key) {
            case "EMAIL":
                // Tag rows compose a mass email to the tag. Every other module gets the record's
                // own email action.
                if (module_name.equals("Tag")) {
                    TagRedirectCompose(record_id, record_name);
                } else {
                    if (linkedHashMapRelationship.size() > 0) {
                        Utils.QuickAction_RecordList_ModuleList(activity, module_name, LinkedHashMapsData.get(position), linkedHashMapRelationship.get(position), "EMAIL","");
                    } else {
                        Utils.QuickAction_RecordList_ModuleList(activity, module_name, LinkedHashMapsData.get(position), new ArrayList<>(), "EMAIL","");
                    }

                }
                break;
            case "delete":
                // Delete waits for the Utils.deleteRecord callback. The list only changes on
                // success, with the same removal steps as the More-menu delete.
                if (activity != null && CheckConfig.Companion.ifApprovalStatusIsPending(activity, module_name, ApprovalJobStatus, ShowApprovalType)) {
                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.access_denied), activity.getResources().getString(R.string.aproval_inprocess_error), "MESSAGE_WARNING_TYPE");
                } else {
                    Utils.deleteRecord(activity, record_id, module_name, isDelete -> {
                        if (isDelete) {
                            LinkedHashMapsData.remove(position);
                            if (linkedHashMapRelationship.size() > 0) {
                                linkedHashMapRelationship.remove(position);
                            }
                            mItemManger.closeAllItems();
                            ListAdapter.this.notifyDataSetChanged();
                            notifyListenerInterface.notifyEvent(++delete_count);
                            myPreference.saveData("DELETE_COUNT", "" + delete_count);
                        } else {
                            ToastMsgCustom.ShowErrorMsg(activity, activity.getResources().getString(R.string.delete_failed));
                        }
                    });
                }
                break;
            case "Call":
                if (linkedHashMapRelationship.size() > 0) {
                    Utils.QuickAction_RecordList_ModuleList(activity, module_name, LinkedHashMapsData.get(position), linkedHashMapRelationship.get(position), "Call","");
                } else {
                    Utils.QuickAction_RecordList_ModuleList(activity, module_name, LinkedHashMapsData.get(position), new ArrayList<>(), "Call","");
                }
                break;
            case "SMS":
                if (linkedHashMapRelationship.size() > 0) {
                    Utils.QuickAction_RecordList_ModuleList(activity, module_name, LinkedHashMapsData.get(position), linkedHashMapRelationship.get(position), "SMS","");
                } else {
                    Utils.QuickAction_RecordList_ModuleList(activity, module_name, LinkedHashMapsData.get(position), new ArrayList<>(), "SMS","");
                }
                break;
            case "EDIT":
                if (activity != null && CheckConfig.Companion.ifApprovalStatusIsPending(activity, module_name, ApprovalJobStatus, ShowApprovalType)){
                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.access_denied), activity.getResources().getString(R.string.aproval_inprocess_error), "MESSAGE_WARNING_TYPE");
                } else if (module_name.equals("Campaign")) {
                    String live_pause_status = getHashmapValueFromKey(position, "status");
                    String live_date = getHashmapValueFromKey(position, "live_date");
                    String pause_date = getHashmapValueFromKey(position, "pause_date");
                    //Live,Pause
                    if (!live_pause_status.equals("live")) {
                        Utils.QuickAction_RecordList_ModuleList(activity,module_name,LinkedHashMapsData.get(position),new ArrayList<>(), "EDIT","");
                    } else {
                        String alert = activity.getString(R.string.alert);
                        AlertDialogCustom.showQuestionDialog(activity, "Pause", "Cancel", alert, "You cannot edit the campaign while it is in a live state.", new AlertDialogCustom.AlertDialogClickListener() {
                            @Override
                            public void positiveClickListener() {
                                AlertDialogCustom.dismissDialog(activity);
                                livePauseButtonApiCall("", record_id, live_pause_status, position);
                            }

                            @Override
                            public void negativeClickListener() {
                                AlertDialogCustom.dismissDialog(activity);
                            }
                        });
                    }

                } else {
                    Utils.QuickAction_RecordList_ModuleList(activity, module_name, LinkedHashMapsData.get(position), new ArrayList<>(),"EDIT", "");
                }
                break;
            case "WhatsApp":
                // Whatsapp records send the stored description to the stored whatsapp_number.
                // Other modules use the row's generic WhatsApp action.
                if(module_name.equals("Whatsapp")){
                    IntentActions.Companion.sendWhatsappMsg(activity,module_name,record_id,getValueBased_ViewType(position,"whatsapp_number"),getValueBased_ViewType(position, "description"));
                }else {
                    if (linkedHashMapRelationship.size() > 0) {
                        Utils.QuickAction_RecordList_ModuleList(activity, module_name, LinkedHashMapsData.get(position), linkedHashMapRelationship.get(position), "WhatsApp","");
                    } else {
                        Utils.QuickAction_RecordList_ModuleList(activity, module_name, LinkedHashMapsData.get(position), new ArrayList<>(), "WhatsApp","");
                    }
                }
                break;
            // The map needs at least one stored coordinate. When all four check-in and check-out
            // values are empty, a warning is shown; otherwise the row goes to MapsActivity as a
            // one-element list marked as coming from "ListView".
            case KEY_ACTION_CHECKOUT:
                String latitude = getValueBased_ViewType(position, "checkin_latitude");
                String longitude = getValueBased_ViewType(position, "checkin_longitude");
                String checkoutLang = getValueBased_ViewType(position, "checkout_longitude");
                String checkoutLat = getValueBased_ViewType(position, "checkout_latitude");

                if(latitude == null){
                    latitude = "";
                }

                if(longitude == null){
                    longitude = "";
                }

                if(checkoutLang == null){
                    checkoutLang = "";
                }

                if(checkoutLat == null){
                    checkoutLat = "";
                }

                if(latitude.equals("") && longitude.equals("") && checkoutLang.equals("") && checkoutLat.equals("")){
                    ToastMsgCustom.ShowWarningMsg(activity,activity.getString(R.string.checkin_checkout_not_performed_msg));
                }else{
                    Intent intent = new Intent(activity, MapsActivity.class);
                    ArrayList<LinkedHashMap> record_details = new ArrayList<>();
                    record_details.add(LinkedHashMapsData.get(position));

                    intent.putExtra("record_details",record_details);
                    intent.putExtra("from","ListView");
                    activity.startActivity(intent);
                }
                break;
            // Note rows open the attachment download dialog. Any other module fetches a quotation
            // PDF for the record id; the PDF action is only shown for Note and Quotation.
            case KEY_ACTION_PDF_DOWNLOAD:
                if (activity != null && CheckConfig.Companion.ifApprovalStatusIsPending(activity, module_name, ApprovalJobStatus, ShowApprovalType)) {
                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.access_denied), activity.getResources().getString(R.string.aproval_inprocess_error), "MESSAGE_WARNING_TYPE");
                }else{
                    if(module_name.equals("Note")){
                        Utils.downloadAttachmentsDialog(activity,LinkedHashMapsData.get(position));
                    }else{
                        QuotationClassRoom.getQuotationPDF(activity, record_id);
                    }
                }
                break;
            // Records attendance for the event member. On success the list is refreshed so the new
            // state shows; a failure shows nothing here.
            case KEY_ACTION_ATTENDANCE:
                //Attend Event
                Utils.Attendance(activity, record_id,module_name, isSuccess ->{
                    if(isSuccess){
                        ToastMsgCustom.ShowSuccessMsg(activity, activity.getResources().getString(R.string.attend_event_successful));
                        mItemManger.closeAllItems();
                        notifyDataSetChanged();
                    }
                });
                break;
        }
    }

    /**
     * Toggles a campaign between live and paused. "pause" becomes "live" and anything else becomes
     * "pause", so a "live" campaign is sent status "pause". A non-empty scheduleDate is converted
     * and sent as live_date; the edit path passes "". On a 200 response the editor opens with the
     * new status.
     */
    private void livePauseButtonApiCall(String scheduleDate, String record_id, String live_pause_status, int position) {
        HashMap<String, Object> map = new HashMap<>();
        if (live_pause_status.equals("pause")) {
            live_pause_status = "live";
            map.put("status", "live");
        } else {
            live_pause_status = "pause";
            map.put("status", "pause");
        }
        if(!scheduleDate.isEmpty()){
            scheduleDate = Utility.getDate(activity, scheduleDate, "yyyy-MM-dd", "CRM_DATE_FORMAT");
            map.put("live_date", scheduleDate);
        }

        String finalLive_pause_status = live_pause_status;
        new SetEntry().getInstance(activity).setEntry(activity, "setentry-update", record_id, "", module_name, map, new ArrayList<>(), false
                , new SetEntry.VolleyResponseListener() {
                    @Override
                    public void onError(String message) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialogCustom.dismissDialog(activity);
                                APIErrorHandling.Companion.displayHttpErrorHandling(activity,message);
                            }
                        });
                    }

                    @Override
                    public void onResponse(String response) {
                        AlertDialogCustom.dismissDialog(activity);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // org.json reads a bare 200 as an Integer, so this matches a numeric
                            // status and not the string "200".
                            if (jsonObject.get("status").equals(200)) {
                                Utils.QuickAction_RecordList_ModuleList(activity,module_name,LinkedHashMapsData.get(position), new ArrayList<>(), "EDIT", finalLive_pause_status);
                            } else {
                                AlertDialogCustom.dismissDialog(activity);
                                APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(activity,jsonObject);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is logged and the editor is not opened.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void TagRedirectCompose(String id, String record_name) {
        // Requires mass-email permission and a non-empty tag name. The ISEMPTY preference chooses
        // between the in-app composer, prefilled with the tag, and the external mail app opened by
        // IntentActions.sendMailUsingGmailAPP.
        if (Utils.MassEmailAccessOrNot(activity)) {
            if (!record_name.equals("")) {
                if (myPreference.getBooleanData("ISEMPTY")) {
                    Intent compose = new Intent(activity, EmailComposeActivity.class);
                    compose.putExtra("email_tag", record_name);
                    compose.putExtra("module_name", module_name);
                    compose.putExtra("parent_id", id);
                    compose.putExtra("compose_type", "Tag");
                    compose.putExtra("field_text", record_name);
                    compose.putExtra("Type", "CREATE_RECORD");
                    activity.startActivity(compose);
                } else {
                    IntentActions.Companion.sendMailUsingGmailAPP(activity, "", "", "", "", "");
                }
            } else {
                ToastMsgCustom.ShowWarningMsg(activity, activity.getResources().getString(R.string.tag_name_missing_msg));
            }
        } else {
            AlertDialogCustom.showDialog(activity, activity.getString(R.string.warning), activity.getString(R.string.massEmail_notAllowed_msg), "MESSAGE_WARNING_TYPE");
        }
    }

    /**
     * Raw lookup without formatting. A missing key or an empty list gives "", and a stored null
     * becomes the text "null" through String.valueOf. When the list is non-empty, position must be
     * in range.
     */
    private String getHashmapValueFromKey(int position, String field_id) {
        String field_value = "";
        if (LinkedHashMapsData != null && LinkedHashMapsData.size() > 0) {
            LinkedHashMap linkedHashMap = LinkedHashMapsData.get(position);
            if (linkedHashMap.containsKey(field_id)) {
                field_value = String.valueOf(linkedHashMap.get(field_id));
            }
        }
        return field_value;
    }

    /**
     * Opens the composer for a reply, reply-all or forward of the email record. type tells the
     * composer which one, and the name extra is the record name prefixed with "Re: ".
     */
    private void performEmailAction(String name, String id,String compose_type,String type){
        Intent compose = new Intent(activity, EmailComposeActivity.class);
        compose.putExtra("name","Re: "+name);
        compose.putExtra("module_name", module_name);
        compose.putExtra("record_id", id);
        compose.putExtra("compose_type",compose_type);
        compose.putExtra("Type",type);
        activity.startActivity(compose);
    }

    /**
     * Shows the time since the row was last updated, or since sending_date for Whatsapp rows. The
     * formatted value is parsed back in English with the DATE_FORMAT and TIME_FORMAT preferences
     * joined by a space. A value that does not match leaves 0.
     */
    private void SetTimeStamp(int position, RelativeTimeTextView timestamp, String module_name) {
        String date = getValueBased_ViewType(position, "updated_at");
        if (module_name.equals("Whatsapp")) {
            date = getValueBased_ViewType(position, "sending_date");
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(myPreference.getData("DATE_FORMAT")
                + " " + myPreference.getData("TIME_FORMAT"), Locale.ENGLISH);

        long dateInMillis = 0;
        try {
            Date date_ = dateFormat.parse(date);
            if (date_ != null) {
                dateInMillis = date_.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        timestamp.setReferenceTime(dateInMillis);
        Utils.generalizeFont(timestamp,activity);
    }

    //Whatsapp
    private void RemoveCampaign(int position) {
        // Only unsent WhatsApp campaign entries can be removed; a "Sent" status shows a warning
        // instead. The dialog offers temporary or permanent removal, and picking either one starts
        // the request at once.
        String orig_status = getValueBased_ViewType(position,"status");
        if(orig_status != null && !orig_status.equals("Sent")){
            ArrayList<String> array = new ArrayList<>();
            array.add(activity.getResources().getString(R.string.whatsApp_remove_list));
            array.add(activity.getResources().getString(R.string.whatsApp_remove_list_permanently));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, array);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(FromHtml.getTextColoredSpanned("Select your choice", String.valueOf(ContextCompat.getColor(activity,R.color.black))));
            builder.setSingleChoiceItems(adapter, 0, (dialogInterface, position1) -> {
                AlertDialogCustom.showProgressDialog(activity, "Loading Records ...");
                int permanent = 0;
                // ArrayAdapter.getItemId returns the position. The second entry (index 1)
                // therefore means permanent_disable and the first means temp_disable.
                if (adapter.getItemId(position1) == 1) {
                    //Remove Permanently
                    permanent = 1;
                }
                String disableType = "";
                if(permanent == 0){
                    disableType = "temp_disable";
                }else{
                    disableType = "permanent_disable";
                }

                // The row id is sent as the mailbox id, together with the row's campaign_id.
                String mailbox_id = getValueBased_ViewType(position, "id");
                String campaign_id = getValueBased_ViewType(position,"campaign_id");

                //call api
                new SetEntryRemoveCampaign().getInstance(activity).removeWhatsapp(activity, "Campaign",campaign_id, mailbox_id, disableType,new SetEntryRemoveCampaign.VolleyResponseListener() {
                    @Override
                    public void onError(String message) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialogCustom.dismissDialog(activity);
                                AlertDialogCustom.showDialog(activity, "Error !" , message, "MESSAGE_ERROR_TYPE");
                            }
                        });
                    }

                    @Override
                    public void onResponse(String response) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);


                                    // A 200 status can still carry error_message, which is shown
                                    // as a warning; otherwise the server's message is shown as a
                                    // success. The row stays in the list either way.
                                    if (jsonObject.get("status").equals(200)) {
                                        mItemManger.closeAllItems();
                                        if (jsonObject.has("error_message")) {
                                            String errorMsg = jsonObject.getString("error_message");
                                            AlertDialogCustom.dismissDialog(activity);
                                            ToastMsgCustom.ShowWarningMsg(activity, errorMsg);
                                        } else {
                                            String message = jsonObject.getString("message");
                                            AlertDialogCustom.dismissDialog(activity);
                                            ToastMsgCustom.ShowSuccessMsg(activity, message);
                                        }
                                    } else {
                                        AlertDialogCustom.dismissDialog(activity);
                                        APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(activity,jsonObject);
                                        return;
                                    }

                                } catch (JSONException e) {
                                    mItemManger.closeAllItems();
                                    e.printStackTrace();
                                    AlertDialogCustom.dismissDialog(activity);
                                }
                            }
                        });

                    }
                });
                // The choice dialog closes as soon as the request starts. The progress dialog
                // shown above stays until a response or an error arrives.
                dialogInterface.dismiss();
            });
            builder.show();
        }else{
            AlertDialogCustom.showDialog(activity, "Alert", activity.getString(R.string.checklist_status_sent_msg), "MESSAGE_WARNING_TYPE");
        }
    }

    /**
     * Waits for the next layout pass and removes itself so it runs only once. It then sets the
     * divider to the icon row's measured height and a width of 2 pixels, since the height is only
     * known after measurement.
     */
    private void SetDividerView(View divider_line, LinearLayout iconLiner) {
        ViewGroup.LayoutParams lp = divider_line.getLayoutParams();
        ViewTreeObserver vto = iconLiner.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                iconLiner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                height = iconLiner.getMeasuredHeight();
                lp.height = height;
                lp.width = 2;
                divider_line.setLayoutParams(lp);
            }
        });
    }

    /**
     * The star reflects the row's isfavorite text parsed as a boolean, so only "true" (in any
     * case) counts as set. A click hides the star and shows progress until Utility.setFavorite
     * reports back; the call sends 0 to unset and 1 to set.
     */
    private void GetFavorite(int position, IconicsTextView FavoriteButton, ProgressBar progress_bar) {
        String FavoriteStr = getValueBased_ViewType(position, "isfavorite");
        favorite = Boolean.parseBoolean(FavoriteStr);

        if (favorite) {
            FavoriteButton.setText(R.string.faw_star);
        } else {
            FavoriteButton.setText(R.string.faw_star_o);
        }

        FavoriteButton.setOnClickListener(v -> {
            progress_bar.setVisibility(View.VISIBLE);
            FavoriteButton.setVisibility(View.GONE);
            // Read again at click time instead of using the bind-time value, because the shared
            // favorite field may have been changed by another row.
            favorite = Boolean.parseBoolean(getValueBased_ViewType(position, "isfavorite"));
            if (favorite) {
                Utility.setFavorite(activity, module_name, getValueBased_ViewType(position, "id"), 0, result -> {
                    if (result) {
                        favorite = false;
                        FavoriteButton.setText(R.string.faw_star_o);
                        String isFavorite = String.valueOf(favorite);
                        // Writes the new state into the row map, so later binds and clicks see it.
                        SetValueOfField(position, isFavorite);
                    }
                    progress_bar.setVisibility(View.GONE);
                    FavoriteButton.setVisibility(View.VISIBLE);
                });
            } else {
                Utility.setFavorite(activity, module_name, getValueBased_ViewType(position, "id"), 1, result -> {
                    if (result) {
                        FavoriteButton.setText(R.string.faw_star);
                        String isFavorite = String.valueOf("true");
                        SetValueOfField(position, isFavorite);
                    }
                    progress_bar.setVisibility(View.GONE);
                    FavoriteButton.setVisibility(View.VISIBLE);
                });
            }
        });
    }


    /**
     * Rebuilds the row map in its existing key order with isfavorite replaced, then swaps the new
     * map into the list. For example, {id=7, isfavorite=false, name=A} with "true" becomes {id=7,
     * isfavorite=true, name=A}. A row without an isfavorite key is copied unchanged.
     */
    private void SetValueOfField(int position, String isFavorite) {
        if (LinkedHashMapsData.size() > 0) {
            LinkedHashMap<String, Object> tempCallList = new LinkedHashMap<>();
            Iterator<Map.Entry<String, Object>> iterator = LinkedHashMapsData.get(position).entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> fields = iterator.next();
                if (fields.getKey().equals("isfavorite")) {
                    tempCallList.put("isfavorite", isFavorite);
                } else {
                    tempCallList.put(fields.getKey(), fields.getValue());
                }
            }
            if (isFavorite != null) {
                LinkedHashMapsData.set(position, tempCallList);
            }
        }
    }

    /**
     * Empties the rows, the relationship lists and the settings map, all of which are shared with
     * the caller. It does not refresh the list itself.
     */
    public void clear() {
        LinkedHashMapsData.clear();
        linkedHashMapRelationship.clear();
        hashMap.clear();
    }

    /**
     * Decides what a row tap does based on listType: attach the record, return it to the calling
     * screen, open it for editing, or open its detail screen.
     */
    private void OnRecordClick(String id, String Name,  int position) {
        switch (this.listType) {
            case "LINK_LIST":
                try {
                    // SetRelationship runs once. For QuotationLineItem with a parent it gets the
                    // row's data, otherwise an empty map.
                    LinkedHashMap rowData = new LinkedHashMap<>();
                    // The quotation line-item dialog needs the product row's name, price and
                    // quantity. The row is only passed when the position is in range and the row
                    // is not null.
                    if(this.parent_id != null && !this.parent_id.isEmpty() && original_module_name.equals("QuotationLineItem")){
                        if(LinkedHashMapsData != null && !LinkedHashMapsData.isEmpty() && LinkedHashMapsData.size() > position){
                            if(LinkedHashMapsData.get(position) != null){
                                rowData = LinkedHashMapsData.get(position);
                            }
                        }
                    }
                    SetRelationship(id,rowData);
                }catch(Exception exception){
                    // Any failure while picking the row still attaches the record, with empty row
                    // data.
                    exception.printStackTrace();
                    SetRelationship(id,new LinkedHashMap<>());
                }
                break;
            case "RELATE_LIST":
                // Returns the chosen record to the screen that opened this list with RESULT_OK and
                // closes this screen. When no relationship lists exist, an empty list is sent.
                // "single-choice" below does the same.
                Intent RelActivity = new Intent();
                RelActivity.putExtra("name", this.field_name_related_to);
                RelActivity.putExtra("record_id", id);
                RelActivity.putExtra("field_text", Name);
                RelActivity.putExtra("module_name", this.module_name);
                RelActivity.putExtra("field_list", this.LinkedHashMapsData.get(position));
                if (this.linkedHashMapRelationship.size() > 0){
                    RelActivity.putExtra("field_list_relationship",this.linkedHashMapRelationship.get(position));
                }else{
                    RelActivity.putExtra("field_list_relationship",new ArrayList());
                }
                activity.setResult(Activity.RESULT_OK,RelActivity);
                activity.finish();
                break;
            case "single-choice":
                Intent recordSel = new Intent();
                recordSel.putExtra("name", this.field_name_related_to);
                recordSel.putExtra("record_id", id);
                recordSel.putExtra("field_text", Name);
                recordSel.putExtra("module_name", this.module_name);
                recordSel.putExtra("field_list", this.LinkedHashMapsData.get(position));
                if (this.linkedHashMapRelationship.size() > 0){
                    recordSel.putExtra("field_list_relationship",this.linkedHashMapRelationship.get(position));
                }else{
                    recordSel.putExtra("field_list_relationship",new ArrayList());
                }
                activity.setResult(Activity.RESULT_OK,recordSel);
                activity.finish();
                break;
            case "SELECT_LIST":
                // Opens the record in the create/edit screen. Notes also carry their parent module
                // and parent id.
                Intent intent_dynamicCreateActivity = new Intent(activity, DynamicCreateActivity.class);
                intent_dynamicCreateActivity.putExtra("module_name", module_name);
                intent_dynamicCreateActivity.putExtra("record_id", id);
                if(module_name.equals("Note")){
                    intent_dynamicCreateActivity.putExtra("Note_parent_id", getHashmapValueFromKey(position,"module_id"));
                    intent_dynamicCreateActivity.putExtra("Note_parent_module", getHashmapValueFromKey(position,"module_name"));
                }
                intent_dynamicCreateActivity.putExtra("CREATE_TYPE", "EDIT_RECORD");
                activity.startActivity(intent_dynamicCreateActivity);
                break;

            default:{
                // While any row is selected, taps do nothing here, so selection mode never opens a
                // detail screen.
                if(getSelectedItemCount() <= 0){

                    // Modules listed in Contact_detail_enabled_modules use the contact detail
                    // screen. Otherwise Campaign, Email and Call/Message have their own screens,
                    // and every other module uses the dynamic detail screen.
                    if(CheckConfig.Companion.ifModuleConfigApplied(activity,module_name,"Contact_detail_enabled_modules")){
                        Intent contactDetailIntent = new Intent(activity, ContactDetailActivity.class);
                        contactDetailIntent.putExtra("record_id", id);
                        contactDetailIntent.putExtra("module_name", module_name);
                        contactDetailIntent.putExtra("record_name", Name);
                        activity.startActivity(contactDetailIntent);
                    }else {
                        switch (module_name) {
                            case "Campaign": {
                                Intent CampaignDetail = new Intent(activity, CampaignDetailActivity.class);
                                CampaignDetail.putExtra("record_id", id);
                                CampaignDetail.putExtra("module_name", module_name);
                                CampaignDetail.putExtra("record_name", Name);
                                activity.startActivity(CampaignDetail);
                                break;
                            }
                            case "Email": {
                                Intent intent_EmailCompose = new Intent(activity, EmailDetailActivity.class);
                                intent_EmailCompose.putExtra("record_id", id);
                                intent_EmailCompose.putExtra("module_name", module_name);
                                intent_EmailCompose.putExtra("record_name", Name);
                                activity.startActivity(intent_EmailCompose);
                                break;
                            }
                            case "Call":
                            case "Message": {
                                Intent intent = new Intent(activity, CallDetailActivity.class);
                                intent.putExtra("record_id", id);
                                intent.putExtra("module_name", module_name);
                                intent.putExtra("record_name", Name);
                                activity.startActivity(intent);
                                break;
                            }
                            default: {
                                Intent detailActivity = new Intent(activity, DynamicDetailsActivity.class);
                                detailActivity.putExtra("record_id", id);
                                detailActivity.putExtra("module_name", module_name);
                                detailActivity.putExtra("record_name", Name);
                                activity.startActivity(detailActivity);
                                break;
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Attaches the chosen record to the parent. When the list's module equals
     * original_module_name, the two are linked through AttachRelationship. Otherwise, when there
     * is a parent id, QuotationLineItem first asks for price and quantity, and other modules add a
     * line item through AddLineItem. A progress dialog is shown first, and each path dismisses it.
     */
    public void SetRelationship(String id, LinkedHashMap linkedHashMap) {
        AlertDialogCustom.showProgressDialog(activity,activity.getString(R.string.please_wait));
        // relationship_name, table_name and the record id tell the server which relation to add
        // between the parent and this record.
        if (module_name.equals(original_module_name))
        {
            HashMap<String, Object> map = new HashMap<>();
            HashMap<String, String> relatedModule = new HashMap<>();
            relatedModule.put("relationship_name", this.relationship_name);
            relatedModule.put("related_module_id", id);
            relatedModule.put("table_name", this.table_name);
            relatedModule.put("related_module_name", module_name);
            map.put("related_modules", relatedModule);
            new AttachRelationship().getInstance(activity)
                    .attachRelationship(activity, parent_type, parent_id, map, new AttachRelationship.VolleyResponseListener() {
                        @Override
                        public void onError(String message) {
                            activity.runOnUiThread(() -> {
                                AlertDialogCustom.dismissDialog(activity);
                                APIErrorHandling.Companion.displayHttpErrorHandling(activity,message);
                            });
                        }

                        @Override
                        public void onResponse(String response) {
                            activity.runOnUiThread(() -> {
                                // An empty body or the text "null" is treated as a failed call and
                                // reported.
                                if(!response.isEmpty() && !response.equals("null")){
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.get("status").equals(200)) {
                                            if (jsonObject.has("error_message")) {
                                                String errorMsg = jsonObject.getString("error_message");
                                                AlertDialogCustom.dismissDialog(activity);
                                                ToastMsgCustom.ShowWarningMsg(activity, errorMsg);
                                            }else {
                                                // Sets the isSaved preference before the screen
                                                // closes on success.
                                                myPreference.saveBooleanData("isSaved", true);
                                                String message = jsonObject.getString("message");
                                                AlertDialogCustom.dismissDialog(activity);
                                                ToastMsgCustom.ShowSuccessMsg(activity, message);
                                                activity.finish();
                                            }
                                        } else {
                                            AlertDialogCustom.dismissDialog(activity);
                                            APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(activity,jsonObject);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        AlertDialogCustom.dismissDialog(activity);
                                    }
                                }else{
                                    AlertDialogCustom.dismissDialog(activity);
                                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error) , activity.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                }
                            });
                        }
                    });

        }else if(parent_id != null && !parent_id.isEmpty()) {
            // A line item attached under a parent needs a price and a quantity, which the dialog
            // below collects before anything is sent.
            if (original_module_name.equals("QuotationLineItem")){
                View view = LayoutInflater.from(activity)
                        .inflate(R.layout.quotationlineitem_price_quantity,null);
                TextInputLayout priceEditText = view.findViewById(R.id.edt_Price);
                TextInputLayout quantityEditText = view.findViewById(R.id.edt_Quantity);
                TextView prod_name = view.findViewById(R.id.header_txt);
                String prodcut_name = linkedHashMap.containsKey("name")?String.valueOf(linkedHashMap.get("name")):"";
                String headerTxt = activity.getResources().getString(R.string.ProductMaster_qoutationlineItem) + " " + prodcut_name;
                prod_name.setText(FromHtml.getHtmlBoldUnderLine(headerTxt,false,false));

                // Prefills from the product row: unit_price, or empty, and quantity, or "1".
                priceEditText.getEditText().setText(linkedHashMap.containsKey("unit_price")?String.valueOf(linkedHashMap.get("unit_price")):"");
                quantityEditText.getEditText().setText(linkedHashMap.containsKey("quantity")?String.valueOf(linkedHashMap.get("quantity")):"1");

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Product Details");
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setView(view);
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                    AlertDialogCustom.dismissDialog(activity);
                    dialogInterface.dismiss();
                });

                // A blank price counts as "0" and a blank quantity as "1" when the total is
                // computed. For example, price "12.5" and quantity "3" give total "37.50" (two
                // decimals) and sub_total "37.5". A value that is not a number shows a warning and
                // nothing is sent.
                builder.setPositiveButton("SAVE", (dialogInterface, i) -> {
                    HashMap<String,Object> hashMap1 = new HashMap<>();
                    String prodPrice = priceEditText.getEditText().getText().toString();
                    if(prodPrice.isEmpty()){
                        prodPrice = "0";
                    }
                    String quantity = quantityEditText.getEditText().getText().toString();
                    if(quantity.isEmpty()){
                        quantity = "1";
                    }
                    hashMap1.put("price", prodPrice);
                    hashMap1.put("quantity",quantityEditText.getEditText().getText().toString());
                    hashMap1.put("name",linkedHashMap.containsKey("name")?String.valueOf(linkedHashMap.get("name")):"");
                    hashMap1.put("discount","");
                    double total_;
                    try {
                        total_ = Double.parseDouble(prodPrice) * Double.parseDouble(quantity);
                    } catch (NumberFormatException e) {
                        AlertDialogCustom.dismissDialog(activity);
                        ToastMsgCustom.ShowWarningMsg(activity, activity.getString(R.string.valid_data));
                        return;
                    }
                    hashMap1.put("total",String.format("%.2f",total_));
                    hashMap1.put("sub_total", String.valueOf(total_));
                    hashMap1.put("product_master",id);
                    hashMap1.put("tax", "");
                    hashMap1.put("assigned_user_id",linkedHashMap.containsKey("assigned_user_id")?String.valueOf(linkedHashMap.get("assigned_user_id")):"");
                    // The team fields fall back to the user's default team when the product row
                    // has none.
                    hashMap1.put("team_id",linkedHashMap.containsKey("team_id")?String.valueOf(linkedHashMap.get("team_id")):myPreference.getData("USER_DEFAULT_TEAM"));
                    hashMap1.put("team_set_id",linkedHashMap.containsKey("team_set_id")?String.valueOf(linkedHashMap.get("team_set_id")):myPreference.getData("USER_DEFAULT_TEAM"));
                    // The parent link is only added when both parent_related_field and parent_type
                    // are set. It holds the parent id, module, table and this module, under the
                    // related field's key.
                    if(this.parent_related_field != null && !this.parent_related_field.isEmpty() && this.parent_type != null && !this.parent_type.isEmpty()){
                        LinkedHashMap<String,Object> module = new LinkedHashMap<>();
                        module.put("id", this.parent_id);
                        module.put("module_name", this.parent_type);
                        module.put("table_name", this.table_name);
                        module.put("current_module", original_module_name);
                        HashMap<String,Object> relatedMap = new HashMap<>();
                        relatedMap.put(this.parent_related_field,module);
                        ArrayList<HashMap<String,Object>> modules = new ArrayList<>();
                        modules.add(relatedMap);
                        int size = modules.size();
                        hashMap1.put("related_modules",modules);
                    }

                    // Skips the request when the activity is already destroyed.
                    if (!activity.isDestroyed()) {
                        new SetRelationship().getInstance(activity)
                                .setRelationship(activity, parent_type, original_module_name, "", 0, hashMap1, new SetRelationship.VolleyResponseListener() {
                                    @Override
                                    public void onError(String message) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AlertDialogCustom.dismissDialog(activity);
                                                APIErrorHandling.Companion.displayHttpErrorHandling(activity, message);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AlertDialogCustom.dismissDialog(activity);
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    if (jsonObject.get("status").equals(200)) {
                                                        if (jsonObject.has("error_message")) {
                                                            String errorMsg = jsonObject.getString("error_message");
                                                            // Is_QuotationLineItem records the outcome of the
                                                            // last attach: false when the server returned
                                                            // error_message, and true on success, before the
                                                            // screen closes.
                                                            myPreference.saveBooleanData("Is_QuotationLineItem", false);
                                                            ToastMsgCustom.ShowWarningMsg(activity, errorMsg);

                                                        } else {
                                                            myPreference.saveBooleanData("Is_QuotationLineItem", true);
                                                            ToastMsgCustom.ShowSuccessMsg(activity, "Record Attached Successfully");
                                                            if (!activity.isDestroyed()) {
                                                                activity.finish();
                                                            }
                                                        }
                                                    } else {
                                                        APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(activity, jsonObject);
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                });
                    }
                });

                AlertDialog alertDialog = builder.create();
                // The dialog is only shown when the display-over permission is granted. Otherwise
                // the progress dialog is dismissed and the permission is requested, and the user
                // has to tap the row again.
                if (AskPermission.getInstance().CheckPermission(activity, Constant.PERMISSION_DISPLAYOVER)) {
                    if (!activity.isDestroyed()) {
                        alertDialog.show();
                    }
                } else {
                    AlertDialogCustom.dismissDialog(activity);
                    AskPermission.getInstance().TakePermission(activity, Constant.PERMISSION_DISPLAYOVER);
                }

            }else {
                // Other child modules are added as line items of the parent by product id, and the
                // screen closes on success.
                LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                map.put("method", "addLineItem");
                map.put("product_master_id", id);
                new AddLineItem().getInstance(activity)
                        .addLineItem(activity, parent_type, parent_id, map, new AddLineItem.VolleyResponseListener() {
                            @Override
                            public void onError(String message) {
                                activity.runOnUiThread(() -> {
                                    AlertDialogCustom.dismissDialog(activity);
                                    APIErrorHandling.Companion.displayHttpErrorHandling(activity,message);
                                });
                            }

                            @Override
                            public void onResponse(String response) {
                                activity.runOnUiThread(() -> {
                                    if (!response.isEmpty() && !response.equals("null")) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            if (jsonObject.get("status").equals(200)) {
                                                if (jsonObject.has("error_message")) {
                                                    String errorMsg = jsonObject.getString("error_message");
                                                    AlertDialogCustom.dismissDialog(activity);
                                                    ToastMsgCustom.ShowWarningMsg(activity, errorMsg);

                                                }else {
                                                    String message = jsonObject.getString("message");
                                                    AlertDialogCustom.dismissDialog(activity);
                                                    ToastMsgCustom.ShowSuccessMsg(activity, message);
                                                    activity.finish();
                                                }
                                            } else {
                                                AlertDialogCustom.dismissDialog(activity);
                                                APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(activity, jsonObject);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            AlertDialogCustom.dismissDialog(activity);
                                        }
                                    } else {
                                        AlertDialogCustom.dismissDialog(activity);
                                        AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                    }
                                });
                            }
                        });
            }
        }
    }

    /**
     * Returns a display string for one field of one row, shaped by the field's type in the layout
     * definition. Relations show names, dates and times move to the login time zone and CRM
     * formats, select values become labels, and phone and email values are masked when configured.
     * Any exception, an empty list or a blank field name returns "".
     */
    private String getValueBased_ViewType(int position, String field_name) {
        String value = "";
        try {
            if (this.LinkedHashMapsData != null && !this.LinkedHashMapsData.isEmpty() && this.LinkedHashMapsData.size() > 0 && field_name != null && !field_name.isEmpty()) {
                // The field definition decides the formatting. A field with no definition keeps an
                // empty Type and takes the untyped path below.
                HashMap<String, Object> detailFieldType = dbDynamicForm.getLayoutFieldDefForSpecificField(module_name, field_name, "name");
                String Type = "";
                if (detailFieldType.size() > 0) {
                    Type = String.valueOf(detailFieldType.get("type"));
                }

                LinkedHashMap details = this.LinkedHashMapsData.get(position);

                // Quotation addresses are read from the billing_address_name or
                // shipping_address_name key and rendered by
                // Utils.QuotationBillingShippingAddressData.
                if(module_name.equals("Quotation") && (field_name.equals("billing_address") || field_name.equals("shipping_address"))){
                    String addressVal = "";
                    String keyName = field_name + "_name";
                    if(details.containsKey(keyName)){
                        addressVal = String.valueOf(details.get(keyName));
                    }
                    return Utils.QuotationBillingShippingAddressData(addressVal);
                }else{
                    // Generic phone and email fields are stored under phone_primary and
                    // email_primary in row maps. The definition lookup above still used the
                    // original name.
                    if (field_name.equals("phone")) {
                        field_name = "phone_primary";
                    }else if (field_name != null && field_name.equals("email")) {
                        field_name = "email_primary";
                    }

                    if (details.containsKey(field_name)) {
                        value = String.valueOf(details.get(field_name));
                    }
                    // String.valueOf turns a stored null into "null", and that text is blanked
                    // here.
                    if (value.equals("null")) {
                        value = "";
                    }
                    if (!Type.isEmpty()) {
                        switch (Type) {
                            case "relate":
                            case "text-relationship":
                                // Relations to User return the _name value directly and skip
                                // masking. team_set_id becomes a team name, and every other
                                // relation shows its _name value, so account_id shows
                                // account_id_name.
                                if (String.valueOf(detailFieldType.get("module")).equals("User")) {
                                    return String.valueOf(this.LinkedHashMapsData.get(position).get(field_name + "_name"));
                                }else if(field_name.equals("team_set_id")){
                                    value = Utils.GetTeamName(activity, value);
                                } else {
                                    field_name = field_name + "_name";
                                    value = String.valueOf(this.LinkedHashMapsData.get(position).get(field_name));
                                }
                                break;
                            case "comment":
                                // Comment fields show the text of the first comment only.
                                ArrayList<HashMap<String, String>> commentsArrHashMap = Utils.GetCommentArray(value);
                                if (commentsArrHashMap.size() > 0) {
                                    HashMap<String, String> hm = commentsArrHashMap.get(0);
                                    if (hm != null && hm.size() > 0) {
                                        value = hm.getOrDefault("comment", "");
                                    }
                                }
                                break;
                            case "file":
                            case "custom-file":
                                // File fields show the first attachment's file name.
                                value = GetReturnSingleValue(value);
                                break;
                            case "flex-relate":
                                // Flex relations show the linked module type, not the record name.
                                value = String.valueOf(this.LinkedHashMapsData.get(position).get("parent_type"));
                                break;
                            case "datetime":
                                // Datetimes are converted from UTC to the login time zone and
                                // shown in CRM_DATETIME_FORMAT.
                                value = Utility.getDateTime(activity, value, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
                                break;
                            case "date":
                                value = Utility.getDate(activity, value, "yyyy-MM-dd", "CRM_DATE_FORMAT");
                                break;
                            case "currency":
                                value = Utils.GetConvertCurrency(activity, value);
                                break;
                            case "multi-select":
                                value = Utils.GetMultiSelectValueBasedOnKey(activity,String.valueOf(detailFieldType.get("options")) ,value,String.valueOf(detailFieldType.get("function"))).toString();
                                break;
                            case "select":
                                value = Utils.GetValueBasedOnDomKeyWithOption(activity, String.valueOf(detailFieldType.get("options")), value);
                                break;

                            case "multi-address":
                                value = String.valueOf(this.LinkedHashMapsData.get(position).get("hiddenAddress"));
                                if (!value.isEmpty()) {
                                    ArrayList<HashMap<String, Object>> mapArr = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(value, "", activity, "");
                                    if (mapArr.size() > 0) {
                                        String combinedAddress = Utils.GetAddress_Combo(activity, mapArr, 0, "");
                                        value = combinedAddress;
                                    }
                                }
                                break;
                            case "checkbox":
                                // PhoneNumber's invalid flag becomes a status. "0" with no
                                // verified_at means not verified, "0" with a verified_at means
                                // invalid, and "1" means valid. Other checkbox fields keep their
                                // stored value.
                                if (module_name.equals("PhoneNumber") && field_name.equals("invalid")) {
                                    String verifiedAt = "";
                                    if (details.containsKey("verified_at")) {
                                        verifiedAt = String.valueOf(details.get("verified_at"));
                                    }
                                    if (value.equals("0") && (verifiedAt.trim().isEmpty() || verifiedAt.equals("null"))) {
                                        value = Constant.NOT_VERIFIED_PHONE_NO;
                                    } else if (value.equals("0")) {
                                        value = Constant.INVALID_PHONE_NO;
                                    } else if (value.equals("1")) {
                                        value = Constant.VALID_PHONE_NO;
                                    }
                                }
                                break;
                            case "time":
                                value = Utility.getTimeWithTimeZone(activity, value, "HH:mm:ss", "CRM_TIME_FORMAT", "UTC", "LOGIN_TIMEZONE");
                                break;
                            case "multi-tag":
                                // Tag values are read again from the row, parsed into tag maps,
                                // and their names joined with ", ". For example, two tags named
                                // Hot and New become "Hot, New".
                                value = String.valueOf(this.LinkedHashMapsData.get(position).get(field_name));
                                ArrayList<HashMap<String,String>> mappingArr;
                                if(value.equals("null")){
                                    mappingArr = new ArrayList<>();
                                }else {
                                    mappingArr = Utils.getTagDetail(value);
                                }
                                ArrayList<String> tagArr = new ArrayList<>();
                                for (int i = 0; i < mappingArr.size(); i++) {
                                    HashMap<String, String> hash = mappingArr.get(i);
                                    String name = hash.get("name");
                                    tagArr.add(name);
                                }
                                value = String.valueOf(FromHtml.getHtmlBoldUnderLine(TextUtils.join(", ", tagArr), false, false));
                                break;
                            default:
                                if (value == null || value.equals("null") || value.isEmpty()) {
                                    value = "";
                                }
                                break;
                        }
                    } else {
                        // Untyped fields: an empty value gives "", updated_at and created_at
                        // become CRM datetimes, and team_set_id becomes a team name. Anything else
                        // is returned raw, without masking.
                        if (value.isEmpty()) {
                            return "";
                        } else if (field_name.equals("updated_at") || field_name.equals("created_at")) {
                            value = Utility.getDateTime(activity, value, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
                        } else if(field_name.equals("team_set_id")){
                            value = Utils.GetTeamName(activity, value);
                        } else {
                            return value;
                        }
                    }

                    // Phone masking needs a value of at least 10 characters that matches the
                    // platform phone pattern, plus a phone-like field type. Email masking applies
                    // to email-typed fields, and to cc, bcc and to_email by name, when the value
                    // matches the email address pattern.
                    if (value != null && value.length() >= 10 && value.matches(String.valueOf(Patterns.PHONE))
                            && (Type.equals("multi-phone") || Type.equals("phone") || Type.equals("whatsapp-number"))) {
                        try {
                            value = Utils.ApplyMaskingIfConfigured(activity, value.trim().length(), value, "MASK_PHONE_NUMBER");
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else if ((Type.equals("email") || Type.equals("multi-email")) && value.matches(String.valueOf(Patterns.EMAIL_ADDRESS))) {
                        try {
                            value = Utils.ApplyMaskingIfConfigured(activity, value.trim().length(), value, "MASK_EMAIL_ADDRESS");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (field_name != null && (field_name.equals("cc") || field_name.equals("bcc") || field_name.equals("to_email")) && value.matches(String.valueOf(Patterns.EMAIL_ADDRESS))) {
                        try {
                            value = Utils.ApplyMaskingIfConfigured(activity, value.trim().length(), value, "MASK_EMAIL_ADDRESS");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A formatter may return null or "null"; both are shown as "".
                    return (value == null || value.equals("null")) ? "" : value;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            return "";
        }
        return value;
    }

    @Override
    public int getViewTypeCount() {
        // Each position is its own view type, so the list never hands one row's view to another
        // position, which keeps per-row listeners and swipe state with their row. With 20 rows
        // there are 20 types. An empty list falls back to the base count.
        if (getCount() > 0) {
            return getCount();
        }
        return super.getViewTypeCount();
    }

    @Override
    public int getCount() {
        return LinkedHashMapsData.size();
    }

    @Override
    public Object getItem(int position) {
        return LinkedHashMapsData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a row is removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Every row layout must hold a SwipeLayout with the id swipe.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Marks the pending flip as played.
     */
    private void resetCurrentIndex() {
        currentSelectedIndex = -1;
    }

    /**
     * Clears any leftover Y rotation, for example from an interrupted flip, before the view is
     * shown.
     */
    private void resetIconYAxis(View iconFront){
        if(iconFront.getRotationY() != 0){
            iconFront.setRotationY(0);
        }
    }

    /**
     * Clears every selection and sets reverseAllAnimations, so rows in animationItemsIndex flip
     * back on the next bind. resetAnimationIndex is needed after that pass, because the flag
     * otherwise stays set.
     */
    public void clearSelections() {
        reverseAllAnimations = true;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * The live array that is shared with the caller.
     */
    public SparseBooleanArray getSelectedItemsArray() {
        return selectedItems;
    }

    public List<Integer> getSelectedItems() {
        if (selectedItems != null) {
            // Positions come out in ascending order, which is the key order SparseBooleanArray
            // keeps.
            List<Integer> items = new ArrayList<>(selectedItems.size());
            for (int i = 0; i < selectedItems.size(); i++) {
                items.add(selectedItems.keyAt(i));
            }
            return items;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Ends a clear-all pass: no more reverse flips, and no positions remembered as flipped.
     */
    public void resetAnimationIndex() {
        reverseAllAnimations = false;
        animationItemsIndex.clear();
    }

    public void toggleSelection(int pos) {
        // Records pos so that the next bind of that row plays the flip, then toggles it in both
        // arrays. The caller must refresh the list for the change to show.
        currentSelectedIndex = pos;
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
            animationItemsIndex.delete(pos);
        } else {
            selectedItems.put(pos, true);
            animationItemsIndex.put(pos, true);
        }
    }


    /**
     * Hands row taps, icon taps and long presses to the static listener that matches the host
     * activity, and passes the row's views so the listener can run the selection animation.
     * Long-press handlers give haptic feedback and return true, so the tap listener does not also
     * fire.
     */
    private void applyClickEvents(Activity activity, RelativeLayout relIconicView, final int position, final View iconFront, final RelativeLayout iconBack, final LinearLayout lvRecord, LinearLayout header_subheader_ll, String id, String mListType, String mTempHeader,String module_name,String field_name_related_to) {
        if(activity instanceof RecordsListActivity) {
            lvRecord.setOnClickListener(view -> recordClickListener.onEntireRowClicked(position, relIconicView, iconFront, iconBack, lvRecord, id, mListType, mTempHeader,module_name,field_name_related_to));
            header_subheader_ll.setOnClickListener(view -> recordClickListener.onEntireRowClicked(position, relIconicView, iconFront, iconBack, lvRecord, id, mListType, mTempHeader,module_name,field_name_related_to));
            icon_container.setOnClickListener(view -> recordClickListener.onIconClicked(position, relIconicView, iconFront, iconBack, lvRecord, id));

            lvRecord.setOnLongClickListener(view -> {
                recordClickListener.onRowLongClicked(position, relIconicView, iconFront, iconBack, lvRecord, id);
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            });

            header_subheader_ll.setOnLongClickListener(view -> {
                recordClickListener.onRowLongClicked(position, relIconicView, iconFront, iconBack, lvRecord, id);
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            });
        }
        else {
            lvRecord.setOnClickListener(view -> moduleClickListener.onEntireRowClicked(position, relIconicView, iconFront, iconBack, lvRecord, id, mListType, mTempHeader,module_name,field_name_related_to));
            header_subheader_ll.setOnClickListener(view -> moduleClickListener.onEntireRowClicked(position, relIconicView, iconFront, iconBack, lvRecord, id, mListType, mTempHeader,module_name,field_name_related_to));
            icon_container.setOnClickListener(view -> moduleClickListener.onIconClicked(position, relIconicView, iconFront, iconBack, lvRecord, id));

            lvRecord.setOnLongClickListener(view -> {
                moduleClickListener.onRowLongClicked(position, relIconicView, iconFront, iconBack, lvRecord, id);
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            });

            header_subheader_ll.setOnLongClickListener(view -> {
                moduleClickListener.onRowLongClicked(position, relIconicView, iconFront, iconBack, lvRecord, id);
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            });
        }
    }

    public void setOnRecordListItemClick(RecordListClickListener recordListClickListener) {
        recordClickListener = recordListClickListener;
    }

    /**
     * Callbacks used when the host is a RecordsListActivity. Each receives the row's position, its
     * icon views, the row container and the record id.
     */
    public interface RecordListClickListener {
        void onIconClicked(int position, RelativeLayout relIconicView, View iconFront, RelativeLayout iconBack, LinearLayout lvRecord, String id);
        void onEntireRowClicked(int position, RelativeLayout relIconicView, View iconFront, RelativeLayout iconBack, LinearLayout lvRecord, String id, String mListType, String mTempHeader,String module_name,String field_name_related_to);
        void onRowLongClicked(int position, RelativeLayout relIconicView, View iconFront, RelativeLayout iconBack, LinearLayout lvRecord, String id);
    }

    public void setOnModuleListItemClick(ModuleListRecordClickListener moduleListRecordClickListener) {
        moduleClickListener = moduleListRecordClickListener;
    }

    /**
     * Same callbacks as RecordListClickListener, used when the host is any other activity.
     */
    public interface ModuleListRecordClickListener {
        void onIconClicked(int position, RelativeLayout relIconicView, View iconFront, RelativeLayout iconBack, LinearLayout lvRecord, String id);
        void onEntireRowClicked(int position, RelativeLayout relIconicView, View iconFront, RelativeLayout iconBack, LinearLayout lvRecord, String id, String mListType, String mTempHeader,String module_name,String field_name_related_to);
        void onRowLongClicked(int position, RelativeLayout relIconicView, View iconFront, RelativeLayout iconBack, LinearLayout lvRecord, String id);
    }

    /**
     * A selected row gets the back icon and the selection background, with the front icon hidden.
     * An unselected row gets the front icon (except on Whatsapp rows) on white. The flip animation
     * plays only for the position just toggled, or during a clear-all for positions that had been
     * flipped; other binds just set the final state.
     */
    public void applyIconAnimation(int position, RelativeLayout relIconicView, View iconFront, RelativeLayout iconBack, LinearLayout lvRecord) {
        if (selectedItems.get(position, false)) {
            if(iconFront!=null) {
                iconFront.setVisibility(View.GONE);
            }
            if (relIconicView != null) {
                relIconicView.setVisibility(View.GONE);
            }
            resetIconYAxis(iconBack);
            iconBack.setVisibility(View.VISIBLE);
            lvRecord.setBackground(ContextCompat.getDrawable(activity, R.drawable.selection_background));
            iconBack.setAlpha(1);

            // Playing the flip resets currentSelectedIndex, so a later rebind of the same row
            // shows it without animating again.
            if (currentSelectedIndex == position) {
                FlipAnimator.flipView(activity, iconBack, iconFront, true);
                resetCurrentIndex();
            }
        } else {
            if (relIconicView != null) {
                relIconicView.setVisibility(View.VISIBLE);
            }
            if(iconBack != null){
                iconBack.setVisibility(View.GONE);
            }
            resetIconYAxis(iconFront);

            if(!module_name.equals("Whatsapp")) {
                iconFront.setVisibility(View.VISIBLE);
            }
            lvRecord.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            iconFront.setAlpha(1);

            // For example, after clearSelections, row 3, which was flipped earlier, is unselected
            // while reverseAllAnimations is true and animationItemsIndex holds 3, so it flips
            // back. A row that was never flipped just shows its front icon.
            if ((reverseAllAnimations && animationItemsIndex.get(position, false)) || currentSelectedIndex == position) {
                FlipAnimator.flipView(activity, iconBack, iconFront, false);
                resetCurrentIndex();
            }
        }
    }


    /**
     * Reads a JSON array of file objects and returns the first one's filename. For example,
     * [{"filename":"a.pdf"},{"filename":"b.pdf"}] gives "a.pdf". Empty input, input that is not an
     * array, or a first object without a filename returns "".
     */
    private static String GetReturnSingleValue(String value) {
        String value_ = "";
        JSONObject innerObj;
        try {
            if (value != null && !value.isEmpty()) {
                JSONArray ar = new JSONArray(value);
                if (ar.length() > 0) {
                    innerObj = ar.getJSONObject(0);
                    if (innerObj.has("filename")) {
                        value_ = innerObj.getString("filename");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value_;
    }

    /**
     * Removes a row from both aligned lists and reports the new delete count. Unlike the delete
     * callbacks, it does not close open swipes or save DELETE_COUNT.
     */
    public void RemoveItem(int position)
    {
        LinkedHashMapsData.remove(position);
        if (linkedHashMapRelationship.size() > 0) {
            linkedHashMapRelationship.remove(position);
        }
        notifyListenerInterface.notifyEvent(++delete_count);
        notifyDataSetChanged();
    }
}
