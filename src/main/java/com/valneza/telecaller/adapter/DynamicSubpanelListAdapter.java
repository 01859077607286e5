/*
 * Binds a list of record rows, each a LinkedHashMap from field name to string value, either to
 * swipeable list rows or to cards, chosen by the VIEW_TYPE preference. It also routes taps on a
 * row to detail screens, compose screens and server actions. generateView inflates the layout and
 * fillValues fills it: it reads the row through getValueFrom_map and getValueOfField, shows or
 * hides action icons per child module, and attaches listeners that mostly lead into ClickEvent.
 * Rows removed after a successful delete, relationship removal or sent message go through
 * removeRow, which keeps the shown list and the full list used by ValueFilter in step.
 * getValueOfField looks up field definitions by the shared module_name field, so each bind sets
 * module_name before any field is formatted.
 */
package com.valneza.telecaller.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.valneza.telecaller.APIServices.SetEntryRemoveCampaign;
import com.valneza.telecaller.Actions.EmailComposeActivity;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.details.CallDetailActivity;
import com.valneza.telecaller.activity.details.CampaignDetailActivity;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.activity.details.DynamicDetailsActivity;
import com.valneza.telecaller.activity.details.EmailDetailActivity;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.customMap.MapsActivity;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.quotation.QuotationClassRoom;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.userList.UserEntity;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.github.curioustechizen.ago.RelativeTimeTextView;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseSwipeAdapter calls generateView only when it has no view to reuse, and calls fillValues for
 * every bind. A reused view therefore arrives with the visibilities, texts and listeners of the
 * row it showed before, which is why fillValues sets each of them explicitly.
 */
public class DynamicSubpanelListAdapter extends BaseSwipeAdapter implements Filterable {

    private final Activity activity;
    /**
     * Rows currently shown. getCount, getItem and every position-based lookup read this list, and
     * ValueFilter replaces it with its filter result.
     */
    private ArrayList<LinkedHashMap<String, String>> mapArrayList;
    /**
     * Unfiltered rows that ValueFilter searches. It starts as the same list object as
     * mapArrayList, so the two only differ after a filter publishes a new list.
     */
    private final ArrayList<LinkedHashMap<String, String>> mapArrayListAll;
    /**
     * In card view, a value of 1 shows the divider and the remove button before the per-module
     * rules run. Any other value leaves them as the layout or an earlier bind set them.
     */
    private final int relatedRecords;
    private final boolean multiField_phone;
    /**
     * Holds the names of the fields shown as header and sub-header under the keys "header" and
     * "subHeader". When it is null, both views fall back to the row's "name" field and the
     * field-access rules at the end of fillValues are skipped.
     */
    private final HashMap<String, String> headerSubHeaderField;
    private final boolean multiField_email;
    /**
     * Field names the filter searches. Keys of a row not in this list never make that row match.
     */
    private final ArrayList<String> searchable_fields;
    private final DBDynamicForm db;
    private final MySharedPreference myPreference;
    private String module_name;
    private String record_id;

    /**
     * These action keys are compile-time constants because they are final Strings with literal
     * initializers. That is what lets ClickEvent use them as switch case labels next to plain
     * literals such as "EDIT" and "Call".
     */
    private final String KEY_ACTION_ATTENDANCE = "AttendEvent";
    private final String KEY_ACTION_DELETE = "delete";
    private final String KEY_ACTION_CHECKOUT = "checkout";
    private final String KEY_ACTION_PDF_DOWNLOAD = "download";
    private final String KEY_ACTION_REMOVERELATION = "RemoveRelation";
    /**
     * Last measured icon-row height, written by SetDividerView. It is shared by all rows and only
     * read inside that same callback.
     */
    private int height;
    /**
     * Counts successful deletes made through this adapter instance, starting from 0. The running
     * total is stored as text under DELETE_COUNT, so after two deletes the stored value is "2".
     */
    private int delete_count = 0;
    private String record_name;
    private String header_name;
    /**
     * Favorite state shared by all rows. GetFavorite rereads it from the clicked row before
     * acting, so a value left by another row is not used for the toggle.
     */
    private boolean favorite;
    /**
     * Reassigned on each bind to the image view of the row being bound. setLinkedInIcons draws
     * into it, so it must run after that assignment in fillValues.
     */
    private ImageView imgLinkedIn;
    private final List<UserEntity> listLiveData;

    /**
     * Both list fields hold the caller's list object itself, not a copy. Until a filter publishes
     * a new list, clear, removals and favorite updates change the caller's list directly.
     */
    public DynamicSubpanelListAdapter(Activity mActivity, HashMap<String, String> headerSubHeaderField, ArrayList<LinkedHashMap<String, String>> filteredList, int relatedRecords, boolean multiField_address, boolean multiField_email, boolean multiField_phone, ArrayList<String> searchable_fields, List<UserEntity> listLiveData) {
        this.activity = mActivity;
        this.mapArrayList = filteredList;
        this.mapArrayListAll = filteredList;
        this.relatedRecords = relatedRecords;
        this.multiField_phone = multiField_phone;
        this.headerSubHeaderField = headerSubHeaderField;
        this.multiField_email = multiField_email;
        this.searchable_fields = searchable_fields;
        this.listLiveData = listLiveData;
        myPreference = MySharedPreference.getInstance(mActivity);
        db = DBDynamicForm.getInstance(mActivity);
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        // FLAG_SECURE marks the whole activity window as secure, which keeps its content out of
        // screenshots and non-secure displays. It is reapplied each time a new row view is created
        // while the preference is on.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // fillValues branches on the same preference and looks up view ids that only exist in the
        // matching layout. The preference must therefore not change between inflating a view and
        // binding it.
        if (myPreference.getData("VIEW_TYPE").equals("card")) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_ui, parent, false);
        } else {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_ui, parent, false);
        }
    }

    /**
     * Empties the shown list in place. While no filter has run, this is also the full list and the
     * caller's list, so all three become empty.
     */
    public void clear() {
        mapArrayList.clear();
        notifyDataSetChanged();
    }

    @Override
    public void fillValues(final int position, View convertView) {

        // Binding runs in three stages: common views and row values are read, then either the list
        // branch or the card branch sets up actions, and finally initials and field access are
        // applied in both modes.
        TextView headerView = convertView.findViewById(R.id.headerView);
        TextView subHeader = convertView.findViewById(R.id.subHeader);
        IconicsTextView txt_initicals = convertView.findViewById(R.id.txt_Initials);
        RelativeTimeTextView timestamp = convertView.findViewById(R.id.timestamp);
        final ProgressBar progress_bar = convertView.findViewById(R.id.progress_bar);
        String is_user_admin = myPreference.getData("IS_USER_ADMIN");
        CircleImageView imgProfile = convertView.findViewById(R.id.civProfilePic);
        imgLinkedIn = convertView.findViewById(R.id.imgLinkedIn);

        Utils.generalizeFont(txt_initicals, activity);
        Utils.generalizeFont(timestamp, activity);
        // The values read here are used for the whole bind. Click listeners reread what they need
        // from their own position when they fire, because by then these fields may belong to
        // another row.
        record_id = getValueFrom_map(position, "id");
        record_name = getValueFrom_map(position, "name");
        String assigned_user_id = getValueFrom_map(position, "assigned_user_id");
        // module_name, record_id and record_name are fields shared by every row. Each call to
        // fillValues overwrites them with the row being bound. Listeners that use them without
        // re-reading, such as ClickEvent, act on whichever row was bound last unless
        // they reload the values from their own position first.
        module_name = getValueFrom_map(position, "child_module_name");
        String ApprovalJobStatus = getValueFrom_map(position, "approval_job_status");
        String ShowApprovalType = getValueFrom_map(position, "show_approval_type");
        String linkedin_avatar_c = getValueFrom_map(position, "linkedin_avatar_c");

        // List mode. The swipe actions are labelled, then most optional ones are hidden so that a
        // reused view starts from a known state before the multi-field flags and the module switch
        // turn the relevant ones back on. Edit, delete and share are not reset here, and remove is
        // shown, so their state comes from the layout or from the module rules below.
        if (!myPreference.getData("VIEW_TYPE").equals("card")) {

            SwipeLayout swipeLayout = convertView.findViewById(R.id.swipe);
            LinearLayout include_sms = convertView.findViewById(R.id.include_sms);
            Utils.setTextOnListSwipeActionIcon(activity, include_sms, activity.getResources().getString(R.string.sms));
            LinearLayout include_call = convertView.findViewById(R.id.include_call);
            Utils.setTextOnListSwipeActionIcon(activity, include_call, activity.getResources().getString(R.string.call));
            final LinearLayout include_Email = convertView.findViewById(R.id.include_Email);
            Utils.setTextOnListSwipeActionIcon(activity, include_Email, activity.getResources().getString(R.string.email));
            LinearLayout include_Edit = convertView.findViewById(R.id.include_Edit);
            Utils.setTextOnListSwipeActionIcon(activity, include_Edit, activity.getResources().getString(R.string.edit));
            LinearLayout include_delete = convertView.findViewById(R.id.include_delete);
            Utils.setTextOnListSwipeActionIcon(activity, include_delete, activity.getResources().getString(R.string.delete));
            LinearLayout include_whatsapp = convertView.findViewById(R.id.include_whatsapp);
            Utils.setTextOnListSwipeActionIcon(activity, include_whatsapp, activity.getResources().getString(R.string.whatsApp));
            IconicsTextView FavoriteButtonArrow = convertView.findViewById(R.id.favoriteIconView);
            LinearLayout include_remove = convertView.findViewById(R.id.include_remove);
            Utils.setTextOnListSwipeActionIcon(activity, include_remove, activity.getResources().getString(R.string.remove_relationship));
            LinearLayout include_Attendance = convertView.findViewById(R.id.include_attendance);
            Utils.setTextOnListSwipeActionIcon(activity, include_Attendance, activity.getResources().getString(R.string.faw_user_times));
            include_Attendance.setVisibility(View.GONE);
            LinearLayout include_pdf = convertView.findViewById(R.id.include_pdf);
            Utils.setTextOnListSwipeActionIcon(activity, include_pdf, activity.getResources().getString(R.string.pdf));
            include_pdf.setVisibility(View.GONE);
            LinearLayout include_whatsapp_minus = convertView.findViewById(R.id.include_WhatsApp_minus);
            Utils.setTextOnListSwipeActionIcon(activity, include_whatsapp_minus, activity.getResources().getString(R.string.remove));
            include_whatsapp_minus.setVisibility(View.GONE);
            LinearLayout include_checkInMap = convertView.findViewById(R.id.include_CheckInMap);
            Utils.setTextOnListSwipeActionIcon(activity, include_checkInMap, activity.getResources().getString(R.string.map));
            final LinearLayout include_Share = convertView.findViewById(R.id.include_Share);
            Utils.setTextOnListSwipeActionIcon(activity, include_Share, activity.getResources().getString(R.string.share));
            include_checkInMap.setVisibility(View.GONE);
            include_call.setVisibility(View.GONE);
            include_Email.setVisibility(View.GONE);
            include_sms.setVisibility(View.GONE);
            include_whatsapp.setVisibility(View.GONE);
            include_remove.setVisibility(View.VISIBLE);
            LinearLayout includeReply = convertView.findViewById(R.id.include_Reply);
            Utils.setTextOnListSwipeActionIcon(activity, includeReply, activity.getResources().getString(R.string.faw_reply));
            includeReply.setVisibility(View.GONE);
            LinearLayout includeReplyAll = convertView.findViewById(R.id.include_Replyall);
            Utils.setTextOnListSwipeActionIcon(activity, includeReplyAll, activity.getResources().getString(R.string.faw_reply_all));
            includeReplyAll.setVisibility(View.GONE);
            LinearLayout includeReplyFwd = convertView.findViewById(R.id.include_Forward);
            Utils.setTextOnListSwipeActionIcon(activity, includeReplyFwd, activity.getResources().getString(R.string.faw_forward));
            includeReplyFwd.setVisibility(View.GONE);
            IconicsTextView txt_whatsapp_avtar = convertView.findViewById(R.id.whatsapp_button_Avtar);

            if (headerSubHeaderField != null) {

                // The raw markers null, "false" and "-1" are shown as an empty header. For the
                // sub-header, "[]" (an empty multi-value list) is blanked as well.
                String headerFieldValue = getValueOfField(position, headerSubHeaderField.get("header"));
                if (headerFieldValue == null || headerFieldValue.equals("false") || headerFieldValue.equals("-1")) {
                    headerFieldValue = "";
                }
                headerView.setText(FromHtml.getHtmlBoldUnderLine(headerFieldValue, false, false));
                String subHeaderFieldValue = getValueOfField(position, headerSubHeaderField.get("subHeader"));
                if (subHeaderFieldValue == null || subHeaderFieldValue.equals("false") || subHeaderFieldValue.equals("-1") || subHeaderFieldValue.equals("[]")) {
                    subHeaderFieldValue = "";
                }

                // Event members get a check mark and an attendance icon on top of the plain header
                // text set just above. This runs after that text so the icon code can rebuild the
                // header from the same value.
                if (module_name.equals("EventMember")) {
                    setEventMembersListIcons(activity, position, headerView, headerFieldValue);
                }
                if (CheckConfig.Companion.ifModuleConfigApplied(activity, module_name, "sangam_enrich_modules")) {
                    setLinkedInIcons(activity, position);
                }
                // When the sub-header field is "tag", the sub-header text is not set in this
                // branch.
                if (!headerSubHeaderField.get("subHeader").equals("tag"))

                    subHeader.setText(FromHtml.getHtmlBoldUnderLine(subHeaderFieldValue, false, false));
            } else {
                headerView.setText(FromHtml.getHtmlBoldUnderLine(getValueOfField(position, "name"), false, false));
            }

            // GetFavorite sets the star from the row and replaces the star's click listener, so a
            // reused view toggles the row it now shows.
            GetFavorite(position, FavoriteButtonArrow, progress_bar);
            txt_whatsapp_avtar.setVisibility(View.GONE);

            // The multi-field flags are fixed for the whole adapter, so these choices are the same
            // for every row. The module switch below can still hide or show single actions, for
            // example for "Whatsapp" rows.
            if (multiField_email) {
                include_Email.setVisibility(View.VISIBLE);
            } else {
                include_Email.setVisibility(View.GONE);
            }

            if (multiField_phone) {
                include_call.setVisibility(View.VISIBLE);
                include_sms.setVisibility(View.VISIBLE);
                include_whatsapp.setVisibility(View.VISIBLE);
            } else {
                include_whatsapp.setVisibility(View.GONE);
                include_call.setVisibility(View.GONE);
                include_sms.setVisibility(View.GONE);
            }

            // The per-module rules override the defaults set above. Modules not named here keep
            // those defaults: remove visible, share as the layout left it, and the phone and email
            // actions as the multi-field flags set them.
            switch (module_name) {
                case "Quotation":
                    include_pdf.setVisibility(View.VISIBLE);
                    break;
                case "QuotationLineItem":
                case "OpportunityLineItem":
                    // While the Opportunity_sales_stage preference is true, line items are locked:
                    // swiping is turned off and edit and remove are hidden. Otherwise both are
                    // shown. Delete is hidden for line items in either case.
                    if (!myPreference.getBooleanData("Opportunity_sales_stage")) {
                        include_remove.setVisibility(View.VISIBLE);
                        include_Edit.setVisibility(View.VISIBLE);
                    } else {
                        swipeLayout.setSwipeEnabled(false);
                        include_remove.setVisibility(View.GONE);
                        include_Edit.setVisibility(View.GONE);
                    }

                    include_delete.setVisibility(View.GONE);
                    break;
                // Notes attached to an email (parent_type_intent "Email") are read-only and cannot
                // be swiped. Other notes can be swiped for edit and delete, and "Remove" is hidden
                // for all notes. The PDF action is shown for every note and downloads its
                // attachments through ClickEvent.
                case "Note":
                    String parent_type_intent = getValueFrom_map(position, "parent_type_intent");
                    include_pdf.setVisibility(View.VISIBLE);

                    if ("Email".equals(parent_type_intent)) {
                        include_remove.setVisibility(View.GONE);
                        include_Edit.setVisibility(View.GONE);
                        include_delete.setVisibility(View.GONE);
                        swipeLayout.setSwipeEnabled(false);
                    } else {
                        swipeLayout.setSwipeEnabled(true);
                        include_remove.setVisibility(View.GONE);
                        include_Edit.setVisibility(View.VISIBLE);
                        include_delete.setVisibility(View.VISIBLE);
                    }
                    break;
                case "Task":
                    include_checkInMap.setVisibility(View.VISIBLE);
                    break;
                case "Tag":
                    include_Email.setVisibility(View.VISIBLE);
                    include_Edit.setVisibility(View.VISIBLE);
                    include_delete.setVisibility(View.VISIBLE);
                    break;
                case "Team":
                case "EmailRecipient":
                case "User":
                    include_Edit.setVisibility(View.GONE);
                    include_delete.setVisibility(View.GONE);
                    FavoriteButtonArrow.setVisibility(View.GONE);
                    swipeLayout.setSwipeEnabled(false);
                    break;
                case "CheckList":
                    txt_whatsapp_avtar.setVisibility(View.GONE);
                    include_whatsapp_minus.setVisibility(View.VISIBLE);
                    include_remove.setVisibility(View.GONE);
                    include_delete.setVisibility(View.GONE);
                    include_Edit.setVisibility(View.GONE);
                    break;
                // Edit appears only for emails whose send status is draft or not sent. Sent emails
                // get Reply and Forward, plus Reply All when the cc field is not empty. Any other
                // status shows neither edit nor the reply actions.
                case "Email": {

                    String sent_status = getValueFrom_map(position, "send_status");
                    String cc = getValueFrom_map(position, "cc");

                    if (sent_status.equals(Constant.EMAIL_SEND_STATUS_DRAFT) || sent_status.equals(Constant.EMAIL_SEND_STATUS_NOT_SENT)) {
                        include_Edit.setVisibility(View.VISIBLE);
                    } else if (sent_status.equals(Constant.EMAIL_SEND_STATUS_SEND)) {
                        include_Edit.setVisibility(View.GONE);
                        if (!cc.equals("")) {
                            includeReply.setVisibility(View.VISIBLE);
                            includeReplyAll.setVisibility(View.VISIBLE);
                            includeReplyFwd.setVisibility(View.VISIBLE);
                        } else {
                            includeReply.setVisibility(View.VISIBLE);
                            includeReplyFwd.setVisibility(View.VISIBLE);
                        }


                    } else {
                        include_Edit.setVisibility(View.GONE);
                    }
                    break;
                }
                case "EventMember":
                    include_remove.setVisibility(View.GONE);
                    include_Share.setVisibility(View.GONE);
                    include_Attendance.setVisibility(View.VISIBLE);
                    break;
                // Message rows show the message avatar instead of the initials, and every swipe
                // action is hidden or disabled. Tapping the avatar is the only quick action left.
                case "Whatsapp":
                    txt_initicals.setVisibility(View.GONE);
                    swipeLayout.setSwipeEnabled(false);
                    txt_whatsapp_avtar.setVisibility(View.VISIBLE);
                    include_Email.setVisibility(View.GONE);
                    include_whatsapp.setVisibility(View.GONE);
                    FavoriteButtonArrow.setVisibility(View.GONE);
                    include_remove.setVisibility(View.GONE);
                    include_Edit.setVisibility(View.GONE);
                    include_whatsapp_minus.setVisibility(View.GONE);
                    include_delete.setVisibility(View.GONE);
                    include_call.setVisibility(View.GONE);
                    include_sms.setVisibility(View.GONE);
                    break;
            }

            txt_whatsapp_avtar.setOnClickListener(view -> ClickEvent("WhatsApp", position, ApprovalJobStatus, ShowApprovalType));

            // Row tap. Id, header and module are reread for this position because the shared
            // fields may hold a later row. A header that parses as "yyyy-MM-dd HH:mm:ss" is
            // converted from UTC into the user's CRM date-time format before being passed as the
            // record name. SimpleDateFormat.parse only needs the text to start with a match, so a
            // value that merely begins with a date-time also gets converted.
            swipeLayout.getSurfaceView().setOnClickListener(view -> {
                record_id = getValueFrom_map(position, "id");
                header_name = getValueFrom_map(position, headerSubHeaderField.get("header"));
                module_name = getValueFrom_map(position, "child_module_name");
                SimpleDateFormat database_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                try {
                    database_format.parse(header_name);
                    header_name = Utility.getDateTime(activity, header_name, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
                } catch (ParseException e) {
                    // header is not a date-time value, keep it as it is
                }
                // Routing order: a row with an empty id shows an error. Modules listed in the
                // Contact_detail_enabled_modules config open the contact detail screen ahead of
                // every other rule. Line items only show a restriction warning, and the remaining
                // modules are matched by name in the switch.
                if (!record_id.equals("")) {
                    if (CheckConfig.Companion.ifModuleConfigApplied(activity, module_name, "Contact_detail_enabled_modules")) {
                        Intent intent = new Intent(activity, ContactDetailActivity.class);
                        intent.putExtra("record_id", record_id);
                        intent.putExtra("module_name", module_name);
                        intent.putExtra("record_name", header_name);
                        activity.startActivity(intent);
                    } else {
                        if (module_name.equals("OpportunityLineItem") || module_name.equals("QuotationLineItem")) {
                            ToastMsgCustom.ShowWarningMsg(activity, activity.getResources().getString(R.string.detail_restriction_msg));
                        } else {
                            switch (module_name) {
                                case "Email":
                                    Intent intent_email = new Intent(activity, EmailDetailActivity.class);
                                    intent_email.putExtra("record_id", record_id);
                                    intent_email.putExtra("module_name", module_name);
                                    intent_email.putExtra("record_name", header_name);
                                    activity.startActivity(intent_email);
                                    break;
                                case "User":
                                    ToastMsgCustom.ShowWarningMsg(activity, "This module is not available.");
                                    break;
                                case "Quotation":
                                    Intent intent_quotation = new Intent(activity, DynamicDetailsActivity.class);
                                    intent_quotation.putExtra("record_id", record_id);
                                    intent_quotation.putExtra("module_name", module_name);
                                    intent_quotation.putExtra("record_name", header_name);
                                    activity.startActivity(intent_quotation);
                                    break;
                                // An email recipient opens the email it belongs to. The parent id
                                // and parent type stored in the row are passed in place of the
                                // recipient's own id and module.
                                case "EmailRecipient":
                                    String parent_module_name = getValueFrom_map(position, "parent_type_intent");
                                    String parent_id = getValueFrom_map(position, "parent_id_intent");
                                    Intent intent2 = new Intent(activity, EmailDetailActivity.class);
                                    intent2.putExtra("record_id", parent_id);
                                    intent2.putExtra("record_name", header_name);
                                    intent2.putExtra("module_name", parent_module_name);
                                    activity.startActivity(intent2);
                                    break;
                                case "Call":
                                case "Message":
                                    Intent intent_message = new Intent(activity, CallDetailActivity.class);
                                    intent_message.putExtra("record_id", record_id);
                                    intent_message.putExtra("module_name", module_name);
                                    intent_message.putExtra("record_name", header_name);
                                    activity.startActivity(intent_message);
                                    break;
                                case "Campaign":
                                    Intent intent_campaign = new Intent(activity, CampaignDetailActivity.class);
                                    intent_campaign.putExtra("record_id", record_id);
                                    intent_campaign.putExtra("module_name", module_name);
                                    intent_campaign.putExtra("record_name", header_name);
                                    activity.startActivity(intent_campaign);
                                    break;
                                // Any module without its own screen opens the generic detail
                                // screen, which also receives the parent type from the row.
                                default:
                                    Intent intent1 = new Intent(activity, DynamicDetailsActivity.class);
                                    intent1.putExtra("parent_module_name", getValueFrom_map(position, "parent_type_intent"));
                                    intent1.putExtra("record_id", record_id);
                                    intent1.putExtra("module_name", module_name);
                                    intent1.putExtra("record_name", header_name);
                                    activity.startActivity(intent1);
                                    break;
                            }
                        }
                    }
                } else {
                    ToastMsgCustom.ShowErrorMsg(activity, "Record not found..");
                }
            });

            // Removes this checklist row from its campaign through RemoveCampaign, which first
            // asks for a temporary or permanent removal.
            include_whatsapp_minus.setOnClickListener(v -> {
                RemoveCampaign(position);
            });

            include_sms.setOnClickListener(view -> ClickEvent("SMS", position, ApprovalJobStatus, ShowApprovalType));

            include_Edit.setOnClickListener(view -> ClickEvent("EDIT", position, ApprovalJobStatus, ShowApprovalType));

            include_whatsapp.setOnClickListener(view -> ClickEvent("WhatsApp", position, ApprovalJobStatus, ShowApprovalType));

            include_remove.setOnClickListener(view -> ClickEvent(KEY_ACTION_REMOVERELATION, position, ApprovalJobStatus, ShowApprovalType));

            include_pdf.setOnClickListener(view -> ClickEvent(KEY_ACTION_PDF_DOWNLOAD, position, ApprovalJobStatus, ShowApprovalType));

            include_call.setOnClickListener(view -> ClickEvent("Call", position, ApprovalJobStatus, ShowApprovalType));

            include_checkInMap.setOnClickListener(view -> ClickEvent(KEY_ACTION_CHECKOUT, position, ApprovalJobStatus, ShowApprovalType));

            include_Email.setOnClickListener(view -> ClickEvent("EMAIL", position, ApprovalJobStatus, ShowApprovalType));

            include_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClickEvent(KEY_ACTION_DELETE, position, ApprovalJobStatus, ShowApprovalType);
                }
            });

            include_Attendance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClickEvent(KEY_ACTION_ATTENDANCE, position, ApprovalJobStatus, ShowApprovalType);
                }
            });

            // related email reply action
            includeReply.setOnClickListener(view -> {
                record_name = getValueFrom_map(position, "name");
                record_id = getValueFrom_map(position, "id");
                String compose_type = getValueFrom_map(position, "compose_type");
                performEmailAction(record_name, record_id, compose_type, "Reply");
            });

            // related email reply all action
            includeReplyAll.setOnClickListener(view -> {
                record_name = getValueFrom_map(position, "name");
                record_id = getValueFrom_map(position, "id");
                String compose_type = getValueFrom_map(position, "compose_type");
                performEmailAction(record_name, record_id, compose_type, "Reply All");
            });

            include_Share.setOnClickListener(v -> {
                // module_name and record_id are read again from this position when the click
                // happens, because the shared fields hold whichever row last set them.
                module_name = getValueFrom_map(position, "child_module_name");
                record_id = getValueFrom_map(position, "id");
                Utils.getInstance().shareLink(module_name, record_id, activity);
            });

            // related email forward action
            includeReplyFwd.setOnClickListener(view -> {
                record_name = getValueFrom_map(position, "name");
                record_id = getValueFrom_map(position, "id");
                String compose_type = getValueFrom_map(position, "compose_type");
                performEmailAction(record_name, record_id, compose_type, "Forward");
            });

            // The module name is passed in explicitly so that message rows take their time from
            // "sending_date" instead of "updated_at".
            SetTimeStamp(position, timestamp, module_name);

        } else if (myPreference.getData("VIEW_TYPE").equals("card")) {

            // Card mode. Actions here are icon buttons inside iconliner instead of swipe actions.
            // After the module rules, the number of visible icons decides whether edit, delete and
            // remove stay on the card or move into the "more" dialog.
            module_name = getValueFrom_map(position, "child_module_name");

            IconicsTextView call_button = convertView.findViewById(R.id.call_button);
            IconicsTextView sms_button = convertView.findViewById(R.id.sms_button);
            IconicsTextView whatsapp_button = convertView.findViewById(R.id.whatsapp_button);
            IconicsTextView map_button = convertView.findViewById(R.id.map_button);
            IconicsTextView more_button = convertView.findViewById(R.id.more_button);
            IconicsTextView email_button = convertView.findViewById(R.id.email_button);
            IconicsTextView PdfDownload_button = convertView.findViewById(R.id.PdfDownload_button);
            IconicsTextView remove_button = convertView.findViewById(R.id.remove_button);
            IconicsTextView edit_button = convertView.findViewById(R.id.edit_button);
            IconicsTextView delete_button = convertView.findViewById(R.id.delete_button);
            IconicsTextView Share_button = convertView.findViewById(R.id.share_record);
            View divider_line = convertView.findViewById(R.id.divider_line);
            IconicsTextView attendance_button = convertView.findViewById(R.id.attendance_button);
            LinearLayout iconliner = convertView.findViewById(R.id.iconLiner);
            IconicsTextView whatsapp_button_Avatar = convertView.findViewById(R.id.whatsapp_button_Avtar);
            IconicsTextView FavoriteButtonArrow = convertView.findViewById(R.id.favoriteIconView);
            GetFavorite(position, FavoriteButtonArrow, progress_bar);
            IconicsTextView whatsapp_minus = convertView.findViewById(R.id.whatsapp_minus);


            if (headerSubHeaderField != null) {

                // Unlike list mode, the card header is shown as returned, without blanking "false"
                // or "-1". The sub-header blanks "[]", "false" and "-1", and it is only set when a
                // sub-header field is configured and that field is not "tag".
                String headerFieldValue = getValueOfField(position, headerSubHeaderField.get("header"));
                headerView.setText(FromHtml.getHtmlBoldUnderLine(headerFieldValue, false, false));

                if (module_name.equals("EventMember")) {
                    setEventMembersListIcons(activity, position, headerView, headerFieldValue);
                }
                if (CheckConfig.Companion.ifModuleConfigApplied(activity, module_name, "sangam_enrich_modules")) {
                    setLinkedInIcons(activity, position);
                }
                String subHeaderFieldValue = getValueOfField(position, headerSubHeaderField.get("subHeader"));
                if (subHeaderFieldValue.equals("[]")) {
                    subHeaderFieldValue = "";
                }

                if (subHeaderFieldValue.equals("false") || subHeaderFieldValue.equals("-1")) {
                    subHeaderFieldValue = "";
                }
                if (headerSubHeaderField.get("subHeader") != null && !headerSubHeaderField.get("subHeader").equals("tag")) {
                    subHeader.setText(FromHtml.getHtmlBoldUnderLine(subHeaderFieldValue, false, false));
                }
            } else {
                headerView.setText(FromHtml.getHtmlBoldUnderLine(getValueOfField(position, "name"), false, false));
            }

            // The card background is a lighter variant of the primary color, computed with a
            // factor of 0.8.
            View mainViewRelative = convertView.findViewById(R.id.main_relative);
            mainViewRelative.setBackgroundColor(Utility.lighterPrimaryColor(activity, 0.8f));
            if (relatedRecords == 1) {
                divider_line.setVisibility(View.VISIBLE);
                SetDividerView(divider_line, iconliner);
                remove_button.setVisibility(View.VISIBLE);
            }

            if (multiField_email) {
                email_button.setVisibility(View.VISIBLE);
            } else {
                email_button.setVisibility(View.GONE);
            }

            if (multiField_phone) {
                call_button.setVisibility(View.VISIBLE);
                sms_button.setVisibility(View.VISIBLE);
                whatsapp_button.setVisibility(View.VISIBLE);
            } else {
                whatsapp_button.setVisibility(View.GONE);
                call_button.setVisibility(View.GONE);
                sms_button.setVisibility(View.GONE);
            }


            // SetDividerView sizes the divider only after the next layout pass, and it is called
            // again after visibility changes below. Each call registers one more one-shot
            // listener, and whichever runs last sets the divider height.
            divider_line.setVisibility(View.VISIBLE);
            SetDividerView(divider_line, iconliner);
            SetTimeStamp(position, timestamp, module_name);

            // Same module rules as in list mode, but for card buttons. Quotations also get edit
            // and delete here, and sent emails get the "more" button that leads to reply and
            // forward.
            switch (module_name) {
                case "Quotation":
                    PdfDownload_button.setVisibility(View.VISIBLE);
                    edit_button.setVisibility(View.VISIBLE);
                    delete_button.setVisibility(View.VISIBLE);
                    more_button.setVisibility(View.GONE);
                    SetDividerView(divider_line, iconliner);
                    break;
                case "QuotationLineItem":
                case "OpportunityLineItem":
                    if (!myPreference.getBooleanData("Opportunity_sales_stage")) {
                        edit_button.setVisibility(View.VISIBLE);
                        remove_button.setVisibility(View.VISIBLE);
                    } else {
                        edit_button.setVisibility(View.GONE);
                        remove_button.setVisibility(View.GONE);
                        delete_button.setVisibility(View.GONE);
                        divider_line.setVisibility(View.GONE);
                    }

                    delete_button.setVisibility(View.GONE);
                    break;
                case "Note":
                    String parent_type_intent = getValueFrom_map(position, "parent_type_intent");
                    remove_button.setVisibility(View.GONE);
                    more_button.setVisibility(View.GONE);
                    PdfDownload_button.setVisibility(View.VISIBLE);
                    if ("Email".equals(parent_type_intent)) {
                        edit_button.setVisibility(View.GONE);
                        delete_button.setVisibility(View.GONE);
                        divider_line.setVisibility(View.GONE);
                    } else {
                        edit_button.setVisibility(View.VISIBLE);
                        delete_button.setVisibility(View.VISIBLE);
                        SetDividerView(divider_line, iconliner);
                    }
                    break;
                case "Task":
                    map_button.setVisibility(View.VISIBLE);
                    break;
                case "Tag":
                    email_button.setVisibility(View.VISIBLE);
                    edit_button.setVisibility(View.VISIBLE);
                    delete_button.setVisibility(View.VISIBLE);
                    more_button.setVisibility(View.GONE);
                    SetDividerView(divider_line, iconliner);
                    break;
                case "Team":
                case "EmailRecipient":
                case "User":
                    email_button.setVisibility(View.GONE);
                    edit_button.setVisibility(View.GONE);
                    delete_button.setVisibility(View.GONE);
                    more_button.setVisibility(View.GONE);
                    divider_line.setVisibility(View.GONE);
                    FavoriteButtonArrow.setVisibility(View.GONE);
                    break;
                case "Whatsapp":
                    txt_initicals.setVisibility(View.GONE);
                    whatsapp_button_Avatar.setVisibility(View.VISIBLE);
                    whatsapp_button.setVisibility(View.GONE);
                    FavoriteButtonArrow.setVisibility(View.GONE);
                    more_button.setVisibility(View.GONE);
                    remove_button.setVisibility(View.GONE);
                    delete_button.setVisibility(View.GONE);
                    edit_button.setVisibility(View.GONE);
                    SetDividerView(divider_line, iconliner);
                    break;
                case "CheckList":
                    whatsapp_button.setVisibility(View.GONE);
                    whatsapp_minus.setVisibility(View.VISIBLE);
                    remove_button.setVisibility(View.GONE);
                    delete_button.setVisibility(View.GONE);
                    edit_button.setVisibility(View.GONE);
                    edit_button.setVisibility(View.GONE);
                    SetDividerView(divider_line, iconliner);
                    break;
                case "Email": {
                    String sent_status = getValueFrom_map(position, "send_status");
                    if (sent_status.equals(Constant.EMAIL_SEND_STATUS_DRAFT) || sent_status.equals(Constant.EMAIL_SEND_STATUS_NOT_SENT)) {
                        edit_button.setVisibility(View.VISIBLE);
                    } else if (sent_status.equals(Constant.EMAIL_SEND_STATUS_SEND)) {
                        edit_button.setVisibility(View.GONE);
                        more_button.setVisibility(View.VISIBLE);

                    } else {
                        edit_button.setVisibility(View.GONE);
                    }
                    break;
                }
                case "EventMember":
                    attendance_button.setVisibility(View.VISIBLE);
                    remove_button.setVisibility(View.GONE);
                    Share_button.setVisibility(View.GONE);
                    SetDividerView(divider_line, iconliner);
                    break;
            }

            // When the config hides call, SMS and message icons, they are hidden after the module
            // rules, so no module can show them again.
            if (UniversalSingletons.Companion.isCallWhatsappSMSIconHide(activity)) {
                call_button.setVisibility(View.GONE);
                sms_button.setVisibility(View.GONE);
                whatsapp_button.setVisibility(View.GONE);
            }

            // The visible children of iconliner are counted to decide the layout. With fewer than
            // 4, the more button is hidden and edit and delete stay as set. With 4 or more, for
            // example call, SMS, message and email all visible, edit, delete and remove are hidden
            // and the more button is shown instead.
            int iconVisibilityCount = 0;
            for (int i = 0; i < iconliner.getChildCount(); i++) {
                if (iconliner.getChildAt(i).getVisibility() == View.VISIBLE)
                    iconVisibilityCount++;
            }
            if (iconVisibilityCount < 4) {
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
                remove_button.setVisibility(View.GONE);
                more_button.setVisibility(View.VISIBLE);
            }

            SetDividerView(divider_line, iconliner);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            LinearLayout ll_chip = convertView.findViewById(R.id.ll_chip);
            CardView cardView = convertView.findViewById(R.id.card_view);

            // Chips are rebuilt on each bind because a reused card still holds the chips of the
            // row it showed before.
            ll_chip.removeAllViews();
            ll_chip.addView(Utils.getViewForHashMap(activity, module_name, position, myPreference.getData("VIEW_TYPE"), "", mapArrayList, listLiveData));

            // Card tap uses the same date conversion and routing checks as a list row tap. Only
            // Email, User and Call have their own screens here; Quotation, EmailRecipient, Message
            // and Campaign fall to the generic detail screen.
            cardView.setOnClickListener(view -> {
                record_id = getValueFrom_map(position, "id");
                header_name = getValueFrom_map(position, headerSubHeaderField.get("header"));
                module_name = getValueFrom_map(position, "child_module_name");
                try {
                    sdf.parse(header_name);
                    header_name = Utility.getDateTime(activity, header_name, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (!record_id.equals("")) {
                    if (CheckConfig.Companion.ifModuleConfigApplied(activity, module_name, "Contact_detail_enabled_modules")) {
                        Intent intent = new Intent(activity, ContactDetailActivity.class);
                        intent.putExtra("record_id", record_id);
                        intent.putExtra("module_name", module_name);
                        intent.putExtra("record_name", header_name);
                        activity.startActivity(intent);
                    } else {
                        if (module_name.equals("OpportunityLineItem") || module_name.equals("QuotationLineItem")) {
                            ToastMsgCustom.ShowWarningMsg(activity, activity.getResources().getString(R.string.detail_restriction_msg));
                        } else {
                            switch (module_name) {
                                case "Email":
                                    Intent intent_email = new Intent(activity, EmailDetailActivity.class);
                                    intent_email.putExtra("record_id", record_id);
                                    intent_email.putExtra("module_name", module_name);
                                    intent_email.putExtra("record_name", header_name);
                                    activity.startActivity(intent_email);
                                    break;
                                case "User":
                                    ToastMsgCustom.ShowWarningMsg(activity, "This module is not available.");
                                    break;
                                case "Call":
                                    Intent intent_message = new Intent(activity, CallDetailActivity.class);
                                    intent_message.putExtra("record_id", record_id);
                                    intent_message.putExtra("module_name", module_name);
                                    intent_message.putExtra("record_name", header_name);
                                    activity.startActivity(intent_message);
                                    break;
                                default:
                                    Intent intent1 = new Intent(activity, DynamicDetailsActivity.class);
                                    intent1.putExtra("parent_module_name", getValueFrom_map(position, "parent_type_intent"));
                                    intent1.putExtra("record_id", record_id);
                                    intent1.putExtra("module_name", module_name);
                                    intent1.putExtra("record_name", header_name);
                                    activity.startActivity(intent1);
                                    break;
                            }
                        }
                    }
                } else {
                    ToastMsgCustom.ShowErrorMsg(activity, "Record not found..");
                }
            });

            whatsapp_minus.setOnClickListener(view -> RemoveCampaign(position));
            call_button.setOnClickListener(view -> ClickEvent("Call", position, ApprovalJobStatus, ShowApprovalType));

            sms_button.setOnClickListener(view -> ClickEvent("SMS", position, ApprovalJobStatus, ShowApprovalType));

            whatsapp_button_Avatar.setOnClickListener(view -> ClickEvent("WhatsApp", position, ApprovalJobStatus, ShowApprovalType));

            whatsapp_button.setOnClickListener(view -> ClickEvent("WhatsApp", position, ApprovalJobStatus, ShowApprovalType));

            PdfDownload_button.setOnClickListener(view -> ClickEvent(KEY_ACTION_PDF_DOWNLOAD, position, ApprovalJobStatus, ShowApprovalType));

            remove_button.setOnClickListener(view -> ClickEvent(KEY_ACTION_REMOVERELATION, position, ApprovalJobStatus, ShowApprovalType));

            map_button.setOnClickListener(view -> ClickEvent(KEY_ACTION_CHECKOUT, position, ApprovalJobStatus, ShowApprovalType));

            email_button.setOnClickListener(view -> ClickEvent("EMAIL", position, ApprovalJobStatus, ShowApprovalType));

            edit_button.setOnClickListener(view -> ClickEvent("EDIT", position, ApprovalJobStatus, ShowApprovalType));

            Share_button.setOnClickListener(v -> {
                module_name = getValueFrom_map(position, "child_module_name");
                record_id = getValueFrom_map(position, "id");
                Utils.getInstance().shareLink(module_name, record_id, activity);
            });
            delete_button.setOnClickListener(view -> ClickEvent(KEY_ACTION_DELETE, position, ApprovalJobStatus, ShowApprovalType));

            attendance_button.setOnClickListener(view -> ClickEvent(KEY_ACTION_ATTENDANCE, position, ApprovalJobStatus, ShowApprovalType));

            // The more button offers the actions hidden from the card. cc, send status, name and
            // id are read when it is tapped, so the dialog reflects this row even though the view
            // may have been rebound since.
            more_button.setOnClickListener(view -> {
                String cc = getValueFrom_map(position, "cc");
                String send_status = getValueFrom_map(position, "send_status");

                String name = getValueFrom_map(position, "name");
                String id = getValueFrom_map(position, "id");
                record_id = getValueFrom_map(position, "id");
                // The row object taken here is what removeRow removes after a delete or
                // relationship removal. Positions can shift while the request runs, and removing
                // by object avoids hitting the wrong row.
                LinkedHashMap<String, String> row = mapArrayList.get(position);
                CharSequence[] itemsReply = null;

                // Item labels depend on the module. Email with cc gets Reply, Reply All and
                // Forward; email without cc gets Reply and Forward; Note gets Edit and Delete;
                // every other module gets Edit, Delete and Remove. The switch below maps the
                // tapped index, not the label.
                if (module_name.equals("Email")) {
                    if (!cc.equals("")) {
                        itemsReply = new CharSequence[]{"Reply", "Reply All", "Forward"};
                    } else {
                        itemsReply = new CharSequence[]{"Reply", "Forward"};
                    }
                } else if (module_name.equals("Note"))
                    itemsReply = new CharSequence[]{"Edit", "Delete"};
                else {
                    itemsReply = new CharSequence[]{"Edit", "Delete", "Remove"};
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCustomTitle(Utils.getAlertHeaderView("Select Action", activity));
                builder.setItems(itemsReply, (dialog, item) -> {
                    switch (item) {
                        case 0:
                            // Index 0 opens a reply only for a sent email. For any other row,
                            // including an email that is not sent, it runs the edit action, which
                            // is blocked with a warning while the record's approval is pending.
                            if (module_name.equals("Email") && Constant.EMAIL_SEND_STATUS_SEND.equals(send_status)) {
                                performEmailAction(name, id, "", "Reply");
                            } else {
                                if (activity != null && CheckConfig.Companion.ifApprovalStatusIsPending(activity, module_name, ApprovalJobStatus, ShowApprovalType)) {
                                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.access_denied), activity.getResources().getString(R.string.aproval_inprocess_error), "MESSAGE_WARNING_TYPE");
                                } else {
                                    Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "EDIT");
                                }
                            }
                            break;
                        case 1:
                            // Index 1 is Reply All or Forward for a sent email, chosen by the same
                            // cc check that built the labels. For other rows it is Delete, also
                            // blocked while approval is pending.
                            if (module_name.equals("Email") && "Sent".equals(send_status)) {
                                if (!"".equals(cc)) {
                                    performEmailAction(name, id, "", "Reply All");
                                } else {
                                    performEmailAction(name, id, "", "Forward");
                                }
                            } else {
                                if (activity != null && CheckConfig.Companion.ifApprovalStatusIsPending(activity, module_name, ApprovalJobStatus, ShowApprovalType)) {
                                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.access_denied), activity.getResources().getString(R.string.aproval_inprocess_error), "MESSAGE_WARNING_TYPE");
                                } else {
                                    Utils.deleteRecord(activity, record_id, module_name, flag -> {
                                        if (flag) {
                                            // The row taken at the tap is removed, and
                                            // notifyDataSetChanged rebinds later rows with their
                                            // new positions.
                                            removeRow(row);
                                            mItemManger.closeAllItems();
                                            notifyDataSetChanged();
                                            delete_count++;
                                            myPreference.saveData("DELETE_COUNT", delete_count + "");
                                        } else
                                            ToastMsgCustom.ShowErrorMsg(activity, R.string.delete_failed);
                                    });
                                }
                            }
                            break;
                        case 2:
                            // Index 2 is Forward for an email with cc. For other modules it is
                            // "Remove": the relationship is removed, and the row is dropped from
                            // the list once the server reports success.
                            if (module_name.equals("Email")) {
                                performEmailAction(name, id, "", "Forward");
                            } else {
                                Utils.RemoveRelationship(activity, module_name, record_id, mapArrayList.get(position), flag -> {
                                    if (flag) {
                                        removeRow(row);
                                        mItemManger.closeAllItems();
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                            break;
                        case 3:
                            Utils.RemoveRelationship(activity, module_name, record_id, mapArrayList.get(position), flag -> {
                                if (flag) {
                                    removeRow(row);
                                    mItemManger.closeAllItems();
                                    notifyDataSetChanged();
                                }
                            });
                            break;
                    }
                });
                builder.show();
            });
        }

        // Initials or a profile image come from the header text already set above. Because of
        // that, this runs after both branches, and calls and messages are skipped here.
        if (!module_name.equals("Message") && !module_name.equals("Call")) {
            Utils.SetBackgroundInitialsOnList(activity, txt_initicals, headerView.getText().toString(), false, module_name, ApprovalJobStatus, linkedin_avatar_c, imgProfile);
        }

        // For non-admin users, access rules for the header and sub-header fields are applied per
        // assigned user and module. Admins, whose IS_USER_ADMIN value is "1", see the values
        // unchanged.
        if (!is_user_admin.equals("1") && headerSubHeaderField != null) {
            Utils.ApplyFieldsAccess(activity, headerView, assigned_user_id, headerSubHeaderField.get("header"), module_name);
            Utils.ApplyFieldsAccess(activity, subHeader, assigned_user_id, headerSubHeaderField.get("subHeader"), module_name);
        }
    }

    /**
     * getValueFrom_map turns a key stored with a null value into the text "null", which is treated
     * here like a missing value. The status and badge then choose the icon shown in imgLinkedIn.
     */
    private void setLinkedInIcons(Activity activity, int position) {
        String enrichStatus = getValueFrom_map(position, "enrich_status_c");
        String badge = getValueFrom_map(position, "badge_c");
        enrichStatus = enrichStatus.equals("null") ? "" : enrichStatus;
        badge = badge.equals("null") ? "" : badge;

        CheckConfig.Companion.setLinkedInAccountTypeIcons(activity, enrichStatus, badge, imgLinkedIn);
    }

    /**
     * Rebuilds the header for an event member. attend_event "1" puts a green check mark before the
     * header text. attending_confirmation "Yes", "No", "Maybe", "Call Again" or "Pending" selects
     * a colored icon drawn left of the text; any other value sets no icon here. The ImageView is
     * only used to turn the icon bitmap into a drawable.
     */
    private void setEventMembersListIcons(Activity activity, int position, TextView headerView, String headerFieldValue) {
        ImageView imageView = new ImageView(activity);
        boolean attendEvent = getValueFrom_map(position, "attend_event").equals("1");
        if (attendEvent) {
            SpannableStringBuilder milestone = new SpannableStringBuilder();
            milestone.append(FromHtml.getTextColoredSpanned("\u2713 ", "#25a904"));
            milestone.append(FromHtml.getHtmlBoldUnderLine(headerFieldValue, false, false));
            headerView.setText(milestone);
        }
        // 10 pixels separate the left icon from the text.
        headerView.setCompoundDrawablePadding(10);
        String attendingConfirmation = getValueFrom_map(position, "attending_confirmation");

        switch (attendingConfirmation) {
            case "Yes":
                imageView.setImageBitmap(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_thumb_up).colorRes(R.color.colorToday).sizeDp(15).toBitmap());
                headerView.setCompoundDrawablesWithIntrinsicBounds(imageView.getDrawable(), null, null, null);
                break;
            case "No":
                imageView.setImageBitmap(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_thumb_down).colorRes(R.color.colorRed).sizeDp(15).toBitmap());
                headerView.setCompoundDrawablesWithIntrinsicBounds(imageView.getDrawable(), null, null, null);
                break;
            case "Maybe":
                imageView.setImageBitmap(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_thumbs_up_down).colorRes(R.color.colorPrimaryOrange).sizeDp(18).toBitmap());
                headerView.setCompoundDrawablesWithIntrinsicBounds(imageView.getDrawable(), null, null, null);
                break;
            case "Call Again":
                imageView.setImageBitmap(new IconicsDrawable(activity).icon(FontAwesome.Icon.faw_phone).colorRes(R.color.color_blue).sizeDp(14).toBitmap());
                headerView.setCompoundDrawablesWithIntrinsicBounds(imageView.getDrawable(), null, null, null);
                break;
            case "Pending":
                imageView.setImageBitmap(new IconicsDrawable(activity).icon(FontAwesome.Icon.faw_clock_o).colorRes(R.color.color_blue).sizeDp(15).toBitmap());
                headerView.setCompoundDrawablesWithIntrinsicBounds(imageView.getDrawable(), null, null, null);
                break;
        }
    }

    /**
     * Runs a row action. The id and the row object are taken from the position when the action
     * fires, while module_name is the shared field, except for delete, which rereads it first.
     */
    private void ClickEvent(String action, int position, String ApprovalJobStatus, String ShowApprovalType) {
        String id = getValueFrom_map(position, "id");
        LinkedHashMap<String, String> row = mapArrayList.get(position);

        switch (action) {
            case "EDIT":
                // Edit, PDF download and delete all check for a pending approval first and show an
                // access-denied warning instead of acting.
                if (activity != null && CheckConfig.Companion.ifApprovalStatusIsPending(activity, module_name, ApprovalJobStatus, ShowApprovalType)) {
                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.access_denied), activity.getResources().getString(R.string.aproval_inprocess_error), "MESSAGE_WARNING_TYPE");
                } else {
                    Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "EDIT");
                }
                break;

            case "Call":
                Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "Call");
                break;

            case "SMS":
                Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "SMS");
                break;

            case "EMAIL":
                if (module_name.equals("Tag")) {
                    TagRedirectCompose(position);
                } else {       // related email compose action
                    Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "EMAIL");
                }
                break;

            case "WhatsApp":
                Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "WhatsApp");
                // For message rows, a status callback is registered after the send action starts.
                // When it reports "Sent", the row taken at the start is removed, provided the list
                // is still non-empty.
                if (module_name.equals("Whatsapp")) {
                    Utils.GetWhatsappMsgStatus(current_status -> {
                        if (current_status.equals("Sent")) {
                            if (mapArrayList != null && mapArrayList.size() > 0) {
                                removeRow(row);
                                mItemManger.closeAllItems();
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
                break;

            case KEY_ACTION_CHECKOUT:
                String checkin_latitude = getValueFrom_map(position, "checkin_latitude");
                String checkin_address = getValueFrom_map(position, "checkin_address");
                String checkout_latitude = getValueFrom_map(position, "checkout_latitude");
                String checkout_longitude = getValueFrom_map(position, "checkout_longitumapde");

                // The map is shown only when at least one check-in or check-out value is present.
                // When all four are empty, a warning appears instead. MapsActivity receives the
                // whole row map, which can go into the Intent because LinkedHashMap is
                // Serializable.
                if (checkin_latitude.equals("") && checkin_address.equals("") && checkout_latitude.equals("") && checkout_longitude.equals("")) {
                    ToastMsgCustom.ShowWarningMsg(activity, activity.getString(R.string.checkin_checkout_not_performed_msg));
                } else {
                    Intent intent = new Intent(activity, MapsActivity.class);
                    intent.putExtra("record_details", mapArrayList.get(position));
                    intent.putExtra("record_id", id);
                    intent.putExtra("from", "RelatedView");
                    activity.startActivity(intent);
                }
                break;

            // Open swipe rows are closed before the row is removed, so no row is left showing its
            // actions when the positions shift.
            case KEY_ACTION_REMOVERELATION:
                Utils.RemoveRelationship(activity, module_name, id, mapArrayList.get(position), flag -> {
                    if (flag) {
                        mItemManger.closeAllItems();
                        removeRow(row);
                        notifyDataSetChanged();
                    }
                });
                break;

            // Notes open a dialog for downloading their attachments; every other module fetches
            // the quotation PDF for this id.
            case KEY_ACTION_PDF_DOWNLOAD:
                if (activity != null && CheckConfig.Companion.ifApprovalStatusIsPending(activity, module_name, ApprovalJobStatus, ShowApprovalType)) {
                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.access_denied), activity.getResources().getString(R.string.aproval_inprocess_error), "MESSAGE_WARNING_TYPE");
                } else {
                    if (module_name.equals("Note")) {
                        Utils.downloadAttachmentsDialog(activity, mapArrayList.get(position));
                    } else {
                        QuotationClassRoom.getQuotationPDF(activity, id);
                    }
                }
                break;

            case KEY_ACTION_DELETE:
                if (activity != null && CheckConfig.Companion.ifApprovalStatusIsPending(activity, module_name, ApprovalJobStatus, ShowApprovalType)) {
                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.access_denied), activity.getResources().getString(R.string.aproval_inprocess_error), "MESSAGE_WARNING_TYPE");
                } else {
                    // The module is reread from this row before deleting, so the delete request
                    // targets the module of the row that was tapped.
                    module_name = getValueFrom_map(position, "child_module_name");
                    Utils.deleteRecord(activity, id, module_name, flag -> {
                        if (flag) {
                            removeRow(row);
                            mItemManger.closeAllItems();
                            notifyDataSetChanged();
                            delete_count++;
                            myPreference.saveData("DELETE_COUNT", delete_count + "");
                        } else
                            ToastMsgCustom.ShowErrorMsg(activity, R.string.delete_failed);
                    });
                }
                break;

            // A successful attendance update only refreshes the rows; the row stays in the list.
            case KEY_ACTION_ATTENDANCE:
                Utils.Attendance(activity, id, module_name, flag -> {
                    if (flag) {
                        ToastMsgCustom.ShowSuccessMsg(activity, activity.getResources().getString(R.string.attend_event_successful));
                        mItemManger.closeAllItems();
                        notifyDataSetChanged();
                    }
                });
                break;
        }
    }

    /**
     * Decides how a tag's email is composed. With mass-email access and a non-empty id, the
     * ISEMPTY preference chooses between the in-app compose screen, which gets the tag name as
     * recipient tag and field text, and an external mail app opened with empty fields. Without
     * mass-email access, the plain email quick action runs.
     */
    private void TagRedirectCompose(int position) {
        if (Utils.MassEmailAccessOrNot(activity)) {
            if (!getValueFrom_map(position, "id").equals("")) {
                if (myPreference.getBooleanData("ISEMPTY")) {
                    Intent intent = new Intent(activity, EmailComposeActivity.class);
                    intent.putExtra("email_tag", getValueOfField(position, "name"));
                    intent.putExtra("module_name", module_name);
                    // record_id is read from this position.
                    intent.putExtra("record_id", getValueFrom_map(position, "id"));
                    intent.putExtra("compose_type", "Tag");
                    intent.putExtra("field_text", getValueOfField(position, "name"));
                    intent.putExtra("Type", "CREATE_RECORD");
                    Objects.requireNonNull(activity).startActivity(intent);
                } else {
                    IntentActions.Companion.sendMailUsingGmailAPP(activity, "", "", "", "", "");
                }
            } else {
                ToastMsgCustom.ShowWarningMsg(activity, activity.getResources().getString(R.string.tag_name_missing_msg));
            }
        } else {
            Utils.QuickAction_Subpanel_List(activity, "", mapArrayList.get(position), "EMAIL");
        }
    }

    /**
     * Returns the raw value of one field of the row, or "" when the list is null or empty or the
     * row has no such key. A key stored with a null value comes back as "null", because
     * String.valueOf(Object) returns that text for null. The position must lie within the list,
     * otherwise ArrayList.get throws.
     */
    private String getValueFrom_map(int position, String field_name) {
        LinkedHashMap<String, String> map;
        String value = "";
        if (mapArrayList != null && !mapArrayList.isEmpty()) {
            int size = mapArrayList.size();
            map = mapArrayList.get(position);
            if (map.containsKey(field_name)) {
                value = String.valueOf(map.get(field_name));
            }
        }
        return value;
    }

    /**
     * Removes a checklist entry from its campaign. record_id, the status and campaign_id are read
     * from this position. Entries whose displayed status is "Sent" only get a warning. Otherwise
     * the user picks a temporary or permanent removal from a two-item list, and the request starts
     * as soon as an item is picked.
     */
    private void RemoveCampaign(int position) {
        record_id = getValueFrom_map(position, "id");
        final String campaign_status = getValueOfField(position, "status");
        final String campaign_id = getValueFrom_map(position, "campaign_id");

        if (campaign_status != null && !campaign_status.equals("Sent")) {
            final ArrayList<String> whatsapp_remove_array = new ArrayList<>();
            whatsapp_remove_array.add(activity.getResources().getString(R.string.whatsApp_remove_list));
            whatsapp_remove_array.add(activity.getResources().getString(R.string.whatsApp_remove_list_permanently));
            ArrayAdapter<String> whatsapp_remove_adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, whatsapp_remove_array);
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(FromHtml.getTextColoredSpanned("Select your choice", String.valueOf(ContextCompat.getColor(activity, R.color.black))));
            alert.setSingleChoiceItems(whatsapp_remove_adapter, 0, (dialog, which) -> {
                AlertDialogCustom.showProgressDialog(activity, "Loading Records ...");
                // ArrayAdapter.getItemId returns the position, so the second item (index 1) sends
                // "permanent_disable" and the first (index 0) sends "temp_disable".
                String disable_type = whatsapp_remove_adapter.getItemId(which) == 1 ? "permanent_disable" : "temp_disable";
                new SetEntryRemoveCampaign()
                        .getInstance(activity)
                        .removeWhatsapp(activity, "Campaign", campaign_id, record_id, disable_type, new SetEntryRemoveCampaign.VolleyResponseListener() {
                            @Override
                            public void onError(String errorMsg) {
                                // Both callbacks move to the UI thread with runOnUiThread, because
                                // they dismiss the progress dialog and show dialogs and toasts
                                // whichever thread delivers the response.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialogCustom.dismissDialog(activity);
                                        AlertDialogCustom.showDialog(activity, "Error !", errorMsg, "MESSAGE_ERROR_TYPE");
                                    }
                                });
                            }

                            @Override
                            public void onResponse(String json_response) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialogCustom.dismissDialog(activity);

                                        // An empty body or the text "null" counts as an empty
                                        // response. Anything else is parsed as JSON, and a parse
                                        // failure, or a missing "status" key that makes get throw,
                                        // shows a generic error.
                                        if (!json_response.isEmpty() && !json_response.equals("null")) {
                                            try {
                                                JSONObject jsonResponse = new JSONObject(json_response);
                                                // org.json parses a small numeric status as an
                                                // Integer, so a response with 200 as a number equals
                                                // the boxed 200 here. A status sent as the string
                                                // "200" does not, and goes to the non-200 handler.
                                                // On 200, the open swipe rows close and the row
                                                // stays in the list.
                                                if (jsonResponse.get("status").equals(200)) {
                                                    mItemManger.closeAllItems();
                                                    // A 200 response can still carry "error_message",
                                                    // which is shown as a warning. Otherwise the
                                                    // "message" text is shown as a success toast.
                                                    if (jsonResponse.has("error_message")) {
                                                        String message = jsonResponse.getString("error_message");
                                                        AlertDialogCustom.dismissDialog(activity);
                                                        ToastMsgCustom.ShowWarningMsg(activity, message);
                                                    } else {
                                                        String message = jsonResponse.getString("message");
                                                        AlertDialogCustom.dismissDialog(activity);
                                                        ToastMsgCustom.ShowSuccessMsg(activity, message);

                                                    }
                                                } else {
                                                    AlertDialogCustom.dismissDialog(activity);
                                                    APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(activity, jsonResponse);
                                                }
                                            } catch (JSONException e) {
                                                mItemManger.closeAllItems();
                                                e.printStackTrace();
                                                AlertDialogCustom.dismissDialog(activity);
                                                AlertDialogCustom.showDialog(activity, activity.getString(R.string.error), activity.getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                            }
                                        } else {
                                            AlertDialogCustom.dismissDialog(activity);
                                            AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                        }
                                    }
                                });
                            }
                        });
                // The choice dialog closes right after the request starts. The progress dialog
                // stays until a callback dismisses it.
                dialog.dismiss();
            });
            alert.show();
        } else {
            AlertDialogCustom.showDialog(activity, "Alert", activity.getString(R.string.checklist_status_sent_msg), "MESSAGE_WARNING_TYPE");
        }
    }

    /**
     * Opens the compose screen for a reply, reply-all or forward, given by type. The subject gets
     * a "Re: " prefix for every type. The module comes from the shared module_name field, while
     * name and id are passed in by the caller.
     */
    private void performEmailAction(String record_name, String record_id, String compose_type, String type) {
        Intent intent = new Intent(activity, EmailComposeActivity.class);
        intent.putExtra("name", "Re: " + record_name);
        intent.putExtra("module_name", module_name);
        intent.putExtra("record_id", record_id);
        intent.putExtra("compose_type", compose_type);
        intent.putExtra("Type", type);
        activity.startActivity(intent);
    }

    /**
     * Sets the relative time label from the row's update time. getValueOfField already converts
     * that value for display, and it is then parsed with the DATE_FORMAT and TIME_FORMAT
     * preferences joined by a space, in an English locale. If the text does not match that
     * pattern, the reference time stays 0.
     */
    private void SetTimeStamp(int position, RelativeTimeTextView timestamp, String module_name) {
        String date_time = getValueOfField(position, "updated_at");
        if (module_name.equals("Whatsapp")) {
            date_time = getValueOfField(position, "sending_date");
        }
        SimpleDateFormat inputDateFormat = new SimpleDateFormat(myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT"), Locale.ENGLISH);
        long date_time_ms = 0;
        try {
            Date date = inputDateFormat.parse(date_time);
            if (date != null)
                date_time_ms = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        timestamp.setReferenceTime(date_time_ms);
    }

    /**
     * Returns a field's display text. The field's type comes from the layout definitions of
     * module_name, and the raw value is converted by that type: option labels, relation names, tag
     * names, dates in the user's format and timezone, currency and so on. Phone and email values
     * are then masked when configured. Untyped fields return their raw value, except updated_at,
     * created_at and team_set_id.
     */
    private String getValueOfField(int position, String field_name) {
        String value = "";
        String type = "";
        String name_to_fetch = field_name;
        // An empty definition map leaves type as "", which sends the value down the untyped path
        // further on.
        HashMap<String, Object> layoutDefsMap = db.getLayoutFieldDefForSpecificField(module_name, field_name, "name");
        if (layoutDefsMap.size() > 0) {
            type = String.valueOf(layoutDefsMap.get("type"));
        }

        // Quotation addresses are read from the field name plus "_name" and formatted by their own
        // helper. They return before the value lookup and masking below.
        if (module_name.equals("Quotation") && (field_name.equals("billing_address") || field_name.equals("shipping_address"))) {
            value = getValueFrom_map(position, field_name + "_name");
            return Utils.QuotationBillingShippingAddressData(value);
        } else {
            // Phone and email fields are read from their primary columns. For example, a header
            // field named "email" shows the row's "email_primary" value.
            if (field_name != null && field_name.equals("phone")) {
                name_to_fetch = "phone_primary";
            }

            if (name_to_fetch != null && name_to_fetch.equals("email")) {
                name_to_fetch = "email_primary";
            }

            if (mapArrayList != null && !mapArrayList.isEmpty()) {
                int size = mapArrayList.size();
                value = getValueFrom_map(position, name_to_fetch);

                // A stored null arrives as the text "null", so it is blanked before any type
                // conversion.
                if (value == null || value.equals("null")) {
                    value = "";
                }

                if (type != null && !type.isEmpty()) {
                    switch (type) {
                        // A multi-address field reads the encoded "hiddenAddress" column instead
                        // of its own value and shows only the first address (index 0) of the
                        // decoded list. An empty column gives "".
                        case "multi-address":
                            value = getValueFrom_map(position, "hiddenAddress");
                            if (!value.isEmpty()) {
                                ArrayList<HashMap<String, Object>> hidden_address_array = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(value, "", activity, "");
                                if (hidden_address_array.size() > 0)
                                    value = Utils.GetAddress_Combo(activity, hidden_address_array, 0, "");
                            }
                            break;
                        // Tag ids are resolved to tag names and joined with ", ", so two tags show
                        // as "A, B". String.valueOf keeps only the text of the styled result.
                        case "multi-tag":
                            String tagIds = getValueFrom_map(position, name_to_fetch);
                            ArrayList<String> arrayList1 = new ArrayList<>();
                            ArrayList<HashMap<String, String>> tag_array = Utils.getTagDetail(tagIds);
                            ArrayList<String> tag_list = new ArrayList<>();
                            for (int i = 0; i < tag_array.size(); i++) {
                                tag_list.add(tag_array.get(i).get("name"));
                            }
                            value = String.valueOf(FromHtml.getHtmlBoldUnderLine(TextUtils.join(", ", tag_list), false, false));
                            break;
                        // Relations to users show the stored "_name" column and return at once, so
                        // no masking is applied. team_set_id is resolved to a team name, and other
                        // relations also use their "_name" column.
                        case "relate":
                        case "text-relationship":
                            String related_module = String.valueOf(layoutDefsMap.get("module"));
                            if (related_module.equals("User")) {
                                value = getValueFrom_map(position, name_to_fetch + "_name");
                                return value;
                            } else if (name_to_fetch.equals("team_set_id")) {
                                value = Utils.GetTeamName(activity, value);
                            } else value = getValueFrom_map(position, name_to_fetch + "_name");
                            break;
                        // Select fields show the label for the stored key, looked up in the
                        // options list named by the field definition. Multi-select does the same
                        // for each key, using the definition's "function" entry as well.
                        case "select":
                            String options = String.valueOf(layoutDefsMap.get("options"));
                            value = Utils.GetValueBasedOnDomKeyWithOption(activity, options, value);
                            break;
                        case "multi-select":
                            String options1 = String.valueOf(layoutDefsMap.get("options"));
                            String values1 = Utils.GetMultiSelectValueBasedOnKey(activity, options1, value, String.valueOf(layoutDefsMap.get("function"))).toString();
                            value = values1;
                            break;
                        // Date, time and date-time values are converted from their stored
                        // patterns, with time and date-time converted from UTC into the login
                        // timezone, into the user's CRM formats.
                        case "date":
                            value = Utility.getDate(activity, value, "yyyy-MM-dd", "CRM_DATE_FORMAT");
                            break;
                        case "time": {
                            String dateLogin = Utility.getTimeWithTimeZone(activity, value, "HH:mm:ss", "CRM_TIME_FORMAT", "UTC", "LOGIN_TIMEZONE");
                            value = dateLogin;
                            break;
                        }
                        case "datetime":
                            value = Utility.getDateTime(activity, value, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
                            break;
                        case "currency":
                            value = Utils.GetConvertCurrency(activity, value);
                            break;
                        // Comment fields show only the text of the first entry of the decoded
                        // comment list, or "" when that list is empty.
                        case "comment":
                            ArrayList<HashMap<String, String>> comment_array = Utils.GetCommentArray(value);
                            if (comment_array.size() > 0) value = comment_array.get(0).getOrDefault("comment", "");
                            else value = "";
                            break;
                        case "file":
                        case "custom-file":
                            value = Utils.GetReturnSingleValue(value);
                            break;
                        // Flex-relate fields show the parent type of the row instead of their own
                        // value.
                        case "flex-relate":
                            value = getValueFrom_map(position, "parent_type");
                            break;
                        default:
                            if (value == null || value.equals("null") || value.isEmpty())
                                value = "";
                            break;
                    }
                } else if (!value.isEmpty()) {
                    if (name_to_fetch.equals("updated_at") || name_to_fetch.equals("created_at")) {
                        value = Utility.getDateTime(activity, value, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
                    } else if (name_to_fetch.equals("team_set_id")) {
                        value = Utils.GetTeamName(activity, value);
                    } else return value;
                } else return value;

                if (value == null || value.equals("null") || value.isEmpty())
                    value = "";

                // Phone masking needs at least 10 characters, a match with the platform phone
                // pattern and a phone-like field type. A phone field holding ten digits is masked
                // if MASK_PHONE_NUMBER is configured, while eight digits stay as they are. Email
                // masking needs an email type and a full email-address match. If masking throws,
                // the unmasked value is kept.
                if ((value.length() >= 10 && value.matches(Patterns.PHONE.toString())) && (type.equals("multi-phone") || type.equals("phone") || type.equals("whatsapp-number"))) {
                    try {
                        value = Utils.ApplyMaskingIfConfigured(activity, value.trim().length(), value, "MASK_PHONE_NUMBER");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ((type.equals("email") || type.equals("multi-email")) && (value.matches(Patterns.EMAIL_ADDRESS.toString()))) {
                    try {
                        value = Utils.ApplyMaskingIfConfigured(activity, value.trim().length(), value, "MASK_EMAIL_ADDRESS");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return value;
    }

    /**
     * Sets the star icon for a row and wires its toggle. Boolean.parseBoolean accepts only "true"
     * in any letter case, so "", "1" or a missing isfavorite field all count as not favorite.
     */
    private void GetFavorite(int position, final IconicsTextView FavoriteButton, final ProgressBar progress_bar) {
        final String id = getValueFrom_map(position, "id");
        final String Module = getValueFrom_map(position, "child_module_name");
        favorite = Boolean.parseBoolean(getValueFrom_map(position, "isfavorite"));

        if (favorite) {
            FavoriteButton.setText(R.string.faw_star);
        } else {
            FavoriteButton.setText(R.string.faw_star_o);
        }

        FavoriteButton.setOnClickListener(view -> {
            progress_bar.setVisibility(View.VISIBLE);
            FavoriteButton.setVisibility(View.GONE);

            // The state is reread from the row at click time. The shared favorite field may have
            // been set by another row's bind since this listener was attached.
            favorite = Boolean.parseBoolean(getValueFrom_map(position, "isfavorite"));

            if (favorite) {
                // A flag of 0 removes the favorite and 1 adds it. The row is updated only when the
                // server call succeeds, and the progress bar is swapped back for the star in both
                // outcomes.
                Utility.setFavorite(activity, Module, id, 0, s -> {
                    if (s) {
                        favorite = false;
                        FavoriteButton.setText(R.string.faw_star_o);
                        SetValueOfField(position, String.valueOf(favorite));
                    }
                    progress_bar.setVisibility(View.GONE);
                    FavoriteButton.setVisibility(View.VISIBLE);
                });
            } else {
                Utility.setFavorite(activity, Module, id, 1, s -> {
                    if (s) {
                        favorite = true;
                        FavoriteButton.setText(R.string.faw_star);
                        SetValueOfField(position, String.valueOf(favorite));
                    }
                    progress_bar.setVisibility(View.GONE);
                    FavoriteButton.setVisibility(View.VISIBLE);
                });
            }
        });
    }

    /**
     * Replaces the row at position with a copy whose isfavorite entry holds the new value, keeping
     * the original key order. A row without an isfavorite key is copied unchanged. The old map
     * object stays wherever it is still referenced, such as in the full list after filtering.
     */
    private void SetValueOfField(int position, String favorite_value) {
        LinkedHashMap<String, String> UpdatedRecord = new LinkedHashMap<>();
        if (mapArrayList.size() > 0) {
            Map<String, String> originalMap = mapArrayList.get(position);
            Set<Map.Entry<String, String>> keySet = originalMap.entrySet();

            for (Map.Entry<String, String> entry : keySet) {
                if (entry.getKey().equals("isfavorite")) {
                    UpdatedRecord.put("isfavorite", favorite_value);
                } else {
                    UpdatedRecord.put(entry.getKey(), entry.getValue());
                }
            }
            // With a null value, the copy is built but the list is not touched.
            if (favorite_value != null) {
                mapArrayList.set(position, UpdatedRecord);
            }
        }
    }

    /**
     * Makes the divider as tall as the icon row and 2 pixels wide. The measured height is only
     * known after layout, so the work waits for the next global layout pass.
     */
    private void SetDividerView(final View divider, final LinearLayout linearLayout) {
        final ViewGroup.LayoutParams params = divider.getLayoutParams();

        linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // gets called after layout has been done but before display.
                // so we take advantage of this to get the measures for the layout
                linearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The listener removes itself before measuring, so it runs once per call even
                // though global layout passes repeat.
                height = linearLayout.getMeasuredHeight();
                params.height = height;
                params.width = 2;
                divider.setLayoutParams(params);
            }
        });
    }

    /**
     * Counts the shown list, which after filtering can be shorter than the full list.
     */
    @Override
    public int getCount() {
        return mapArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mapArrayList.get(position);
    }

    /**
     * Ids are positions, so the id of a row changes when rows before it are removed or filtered
     * out.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * BaseSwipeAdapter uses this id to find the swipe layout inside each generated row view.
     */
    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe;
    }

    /**
     * A new filter object is created on each call. Its results always come from the full list, so
     * successive queries do not narrow one another.
     */
    @Override
    public android.widget.Filter getFilter() {
        return new ValueFilter();
    }

    /**
     * Returns the shown list itself, not a copy. Changes made by the caller show up in the adapter
     * after the next notifyDataSetChanged.
     */
    public ArrayList<LinkedHashMap<String, String>> getList() {
        return mapArrayList;
    }

    /**
     * Removes the row at the given position and refreshes the list. postion must be a valid index
     * of the shown list.
     */
    public void RemoveItem(int postion) {
        removeRow(mapArrayList.get(postion));
        notifyDataSetChanged();
    }

    /**
     * ArrayList.remove(Object) uses equals, and LinkedHashMap equality compares entries. When two
     * rows have identical contents, the first of them is removed. The second removal runs only
     * when the lists are separate objects, so a shared list does not lose two equal rows.
     */
    private void removeRow(LinkedHashMap<String, String> row) {
        mapArrayList.remove(row);
        if (mapArrayList != mapArrayListAll) {
            mapArrayListAll.remove(row);
        }
    }

    /**
     * Filters rows by a case-insensitive substring search over the searchable fields. Filter runs
     * performFiltering on a worker thread and publishResults on the UI thread.
     */
    class ValueFilter extends android.widget.Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // A null or empty query restores the full list. Otherwise each row of the full list is
            // checked in order, so filtered rows keep their original order.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<LinkedHashMap<String, String>> filterList = new ArrayList<>();
                for (int i = 0; i < mapArrayListAll.size(); i++) {
                    LinkedHashMap<String, String> map = mapArrayListAll.get(i);

                    // A row matches when any searchable field contains the query, both
                    // upper-cased. For example, "valley" matches a field holding "Green Valley".
                    // The break adds each matching row only once, even if several of its fields
                    // match.
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        if (searchable_fields.contains(entry.getKey())) {
                            if (entry.getValue() != null) {
                                String data = (entry.getValue()).toUpperCase();
                                if ((data).contains(constraint.toString().toUpperCase())) {
                                    filterList.add(map);
                                    break;
                                }
                            }
                        }
                    }

                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = mapArrayListAll.size();
                results.values = mapArrayListAll;
            }
            return results;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list is replaced only when results exist, and the rows are refreshed in
            // either case.
            if (results.values != null) {
                // After this line mapArrayList may be a new filtered list, separate from
                // mapArrayListAll. Removals made after filtering are applied to both lists;
                // favorite updates touch only the filtered list, and a later empty query brings
                // back the list held in mapArrayListAll.
                mapArrayList = (ArrayList<LinkedHashMap<String, String>>) results.values;
            }
            notifyDataSetChanged();
        }
    }

}
