/*
 * Shows one email record as a detail screen, with the subject, addresses, status and HTML body
 * above a sliding panel of related sub panels. onCreate wires the views and listeners and calls
 * getRecordDetails. Its parsed response goes to getRecordDetailsSetView, which fills the views and
 * the shared fields such as subject, send_status, compose_type, mass_ids and temp_schedule_time.
 * The reply, forward, edit and cancel-schedule actions read those fields when clicked, so they see
 * null values until the first load completes. Sub panel counts load once, on the first panel
 * expansion, and delete, refresh, share and sync come from the options menu.
 */
package com.valneza.telecaller.activity.details;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valneza.telecaller.APIServices.DeleteRecord;
import com.valneza.telecaller.APIServices.GetEntry;
import com.valneza.telecaller.APIServices.SendEmailAPI;
import com.valneza.telecaller.APIServices.SubPanel;
import com.valneza.telecaller.Actions.EmailComposeActivity;
import com.valneza.telecaller.R;
import com.valneza.telecaller.adapter.DynamicSubpanelAdapter;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.list.DynamicRelateRecordListActivity;
import com.valneza.telecaller.models.SubpanelList;
import com.valneza.telecaller.services.DBService;
import com.valneza.telecaller.services.ServiceManager;
import com.valneza.telecaller.singleton.Background;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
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
 * All screen state lives in fields, and onCreate only passes the saved bundle on to super. A
 * recreated activity therefore reloads everything from the intent extras and the server.
 */
public class EmailDetailActivity extends AppCompatActivity {

    /**
     * Request helpers created in onCreate through getInstance. Each call takes a listener, and
     * every handler below moves its view work into runOnUiThread before touching widgets.
     */
    private GetEntry getEntry;
    private IconicsTextView iconFavorite;
    private DeleteRecord deleteRecord;
    private SubPanel subPanelRecord;
    private SendEmailAPI sendEmailAPI;
    private MySharedPreference myPreference;
    /**
     * Reset at the start of each successful load and given at most one map, the record's own field
     * values, which getRecordDetailsSetView then reads.
     */
    private ArrayList<HashMap<String, String>> arrayListAccounts = new ArrayList<>();
    /**
     * Rows of the notes relationship. Only its size is used here, to show the attachment icon when
     * at least one note came back.
     */
    private ArrayList<HashMap<String, String>> arrayListRelateNotes = new ArrayList<>();
    /**
     * Rows of the email_recipients relationship, read at click time by the recipients dialog
     * opened from the to_visible icon.
     */
    private ArrayList<HashMap<String, String>> arrayListRelateRecipient = new ArrayList<>();
    /**
     * Rows of the email_events relationship, rebuilt on every successful load.
     */
    private ArrayList<HashMap<String, String>> arrayListRelateEvent = new ArrayList<>();
    /**
     * record_id and module_name come from the intent and user_id from preferences. The rest are
     * copied out of the loaded record by getRecordDetailsSetView and stay null until that first
     * runs, so clicks made earlier pass null on.
     */
    private String record_id, module_name, EmailTo, EmailFrom, EmailTag, user_id, subject, description, mass_ids;
    /**
     * send_status picks the role and look of btn_edit and the status colours. compose_type picks
     * which recipient rows and header text are shown.
     */
    private String related_name, related_module_name, related_record_id, compose_type, send_status;
    /**
     * Mirrors the server favourite flag. It is set while parsing the isfavorite field, and the
     * star click flips it only after Utility.setFavorite reports success.
     */
    private boolean favorite;
    /**
     * Becomes 1 after the first expansion of the sliding panel, so the sub panel request runs once
     * per activity instance and later expansions keep the list already loaded.
     */
    private int x = 0;
    /**
     * Epoch milliseconds. It stays 0 until a Schedule record loads, and 0 never passes the
     * five-minute check in cancelSchedule, so cancelling before then only shows the warning.
     */
    private long temp_schedule_time = 0;  // Saved schedule time for schedule cancellation

    private LinearLayout statusBG, bottomAction;
    private TextView emailSubject, txtEmailFrom, txtEmailTo, txtEmailTag, txtEmailStatus, txtEmailFullDate,
            txtComposeType, txtEmailCC, txtEmailBCC, emptyText, btnReplyAll;
    private IconicsTextView to_visible, tv_attachment_icon, optionView_ic;
    private WebView wv_body;
    private Button btn_edit;
    private RelativeTimeTextView tvTimestamp;
    private ListView listView;
    private TableRow rel_tag, rel_to;
    private Shimmer shimmer;
    private ShimmerTextView tv;
    private SlidingUpPanelLayout mLayout;
    /**
     * Popup whose item titles are matched against Reply, Reply All and Forward. It is built once
     * in onCreate, and getRecordDetailsSetView may hide its second item.
     */
    private PopupMenu popup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myPreference = MySharedPreference.getInstance(this);
        int theme = myPreference.getDataInt("Theme");
        // setTheme has to run before setContentView, because views inflated earlier keep the
        // previous theme.
        this.setTheme(theme);

        UniversalSingletons.Companion.languageSelection(this);

        setContentView(R.layout.activity_outmails_details);

        // FLAG_SECURE keeps the window out of screenshots, screen recordings and the recent-apps
        // thumbnail while the secure-screen preference is on.
        if(myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        CheckConfig.Companion.applyStatusBarColor(this);

        // The four helpers must exist before getRecordDetails, further down, sends the first
        // getEntry request.
        getEntry = new GetEntry().getInstance(this);
        deleteRecord = new DeleteRecord().getInstance(this);
        subPanelRecord = new SubPanel().getInstance(this);
        sendEmailAPI = new SendEmailAPI().getInstance(this);

        // Sent as user_id in the cancel-schedule request.
        user_id = myPreference.getData("LOGIN_USER_ID");

        Intent receivedIntent = getIntent();

        // These two extras key every request on this screen. module_name is also compared with
        // "Email" below and passed on as parent_type or module_name to other screens.
        record_id = receivedIntent.getStringExtra("record_id");
        module_name = receivedIntent.getStringExtra("module_name");

        // Lets add toolbar on top
        Toolbar mToolbar = findViewById(R.id.toolbar);
        // The title is the singular module label from the local form definitions plus " Details".
        // The panel listener writes this same title back whenever the panel collapses.
        mToolbar.setTitle(DBDynamicForm.getInstance(this).getModuleName(module_name, "module_name", "module_singular") + " Details");

        setSupportActionBar(mToolbar);
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));

        // sets back button icon on tolbar
        mToolbar.setNavigationIcon(
                new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left)
                        .colorRes(R.color.white)
                        .sizeDp(15)
        );

        // The back arrow goes through onBackPressed, which also dismisses any AlertDialogCustom
        // dialog before finishing.
        mToolbar.setNavigationOnClickListener((v) -> onBackPressed());

        iconFavorite = findViewById(R.id.favoriteIconView);
        final ProgressBar bar = findViewById(R.id.progress_bar);

        Utils.SetTextToView(this, iconFavorite, getResources().getString(R.string.favourites));

        // While the request runs, the star is swapped for the progress bar, so the hidden icon
        // cannot start a second request until the callback restores it.
        iconFavorite.setOnClickListener(view -> {
            bar.setVisibility(View.VISIBLE);
            iconFavorite.setVisibility(View.GONE);

            // A starred record sends 0 to unstar, and an unstarred one sends 1. The flag and icon
            // change only when the callback reports success, and the spinner is hidden and the
            // star restored in both outcomes.
            if (favorite) {
                Utility.setFavorite(this, module_name, record_id, 0, isTrue -> {
                    if(isTrue) {
                        favorite = false;
                        iconFavorite.setText(R.string.faw_star_o);
                    }

                    bar.setVisibility(View.GONE);
                    iconFavorite.setVisibility(View.VISIBLE);
                });

            } else {
                Utility.setFavorite(this, module_name, record_id, 1, isTrue -> {
                    if(isTrue) {
                        iconFavorite.setText(R.string.faw_star);
                        favorite = true;
                    }

                    bar.setVisibility(View.GONE);
                    iconFavorite.setVisibility(View.VISIBLE);
                });
            }

        });

        // The load starts before the remaining views are looked up. Its response handler writes to
        // those views, so the lookups below must stay in onCreate.
        getRecordDetails();

        emailSubject = findViewById(R.id.TVEmailSubject);
        wv_body = findViewById(R.id.wv_body);
        txtEmailFrom = findViewById(R.id.TVEmailFrom);
        txtEmailTo = findViewById(R.id.TVEmailTo);
        txtEmailCC = findViewById(R.id.TVEmailCC);
        txtEmailBCC = findViewById(R.id.TVEmailBCC);
        txtEmailTag = findViewById(R.id.TVEmailTag);
        txtComposeType = findViewById(R.id.tv_compose_type);
        txtEmailStatus = findViewById(R.id.TVEmailStatus);
        statusBG = findViewById(R.id.statusBG);
        txtEmailFullDate = findViewById(R.id.TVEmaildate);
        tv_attachment_icon = findViewById(R.id.TVattachment_icon);
        optionView_ic = findViewById(R.id.optionView);
        tvTimestamp = findViewById(R.id.dateView);
        to_visible = findViewById(R.id.to_visible);
        rel_tag = findViewById(R.id.rl_tag);
        rel_to = findViewById(R.id.rel_to);

        // The toolbar's save button doubles as the record action button, and this pencil look is
        // its default. getRecordDetailsSetView swaps its icon and text for Draft, Not sent and
        // Schedule records and hides it for Queue.
        btn_edit = mToolbar.findViewById(R.id.buttonSave);
        btn_edit.setBackground(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_pencil).colorRes(R.color.white).sizeDp(10));
        btn_edit.getLayoutParams().height = Utility.convertDpToPixel(20);
        btn_edit.getLayoutParams().width = Utility.convertDpToPixel(20);

        Utils.SetTextToView(this, btn_edit, getResources().getString(R.string.edit_record));

        btn_edit.setVisibility(View.VISIBLE);

        // Bottom bar actions. The bar itself is shown only for Sent or unrecognised statuses, and
        // Reply All is hidden when the record has no CC.
        TextView BTN_reply = findViewById(R.id.btnReplay);
        TextView BTN_forward = findViewById(R.id.btnForward);
        bottomAction = findViewById(R.id.bottomAction);
        btnReplyAll = findViewById(R.id.btnReplyAll);

        // All three bottom actions take the primary theme colour from preferences, so they follow
        // the theme chosen above.
        BTN_reply.setCompoundDrawablesWithIntrinsicBounds(
                new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_reply)
                        .colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY"))
                        .sizeDp(20)
                , null, null, null);

        btnReplyAll.setCompoundDrawablesWithIntrinsicBounds(
                new IconicsDrawable(this).icon(FontAwesome.Icon.faw_reply_all)
                        .colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY"))
                        .sizeDp(20)
                , null, null, null);

        BTN_forward.setCompoundDrawablesWithIntrinsicBounds(
                new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_forward)
                        .colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY"))
                        .sizeDp(20)
                , null, null, null);

        BTN_reply.setCompoundDrawablePadding(0);
        btnReplyAll.setCompoundDrawablePadding(0);
        BTN_forward.setCompoundDrawablePadding(0);

        Utils.setTextIsSelectable(txtEmailTo, true, null);

        Utils.setTextIsSelectable(txtEmailCC, true, null);

        Utils.setTextIsSelectable(txtEmailBCC, true, null);

        Utils.setTextIsSelectable(txtEmailTag, true, null);

        // Email records start with the button hidden, but getRecordDetailsSetView shows it again
        // for Draft, Not sent and Schedule statuses.
        if (module_name.equals("Email")) {
            btn_edit.setVisibility(View.GONE);
        }

        listView = findViewById(R.id.subPanel);

        emptyText = findViewById(R.id.empty_text_view);
        emptyText.setText(R.string.please_wait);
        // The empty view shows the please-wait text until get_relationship_count fills the list.
        // That method also writes its error and no-result messages into this same view.
        listView.setEmptyView(emptyText);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5, 5);

        // Shimmering hint in the panel handle. Its text flips between Swipe up and Swipe down as
        // the panel state changes.
        tv = findViewById(R.id.shimmer_tv);

        mLayout = findViewById(R.id.sliding_layout);

        btn_edit.setOnClickListener(v -> {
            // The button has two roles. For scheduled mail it cancels the schedule, and otherwise
            // it opens the editor. send_status is null until the first load finishes, and then
            // the editor branch runs.
            if ("Schedule".equals(send_status)) {
                AlertDialogCustom.showQuestionDialog(this, getString(R.string.yes), getString(R.string.no),
                        "Are you sure ???", "Are you sure you want to cancel schedule email ?", new AlertDialogCustom.AlertDialogClickListener() {
                            @Override
                            public void positiveClickListener() {
                                cancelSchedule();
                                AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                            }

                            @Override
                            public void negativeClickListener() {
                                AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                            }
                        });
            }
            else {
                if (myPreference.getBooleanData("ISEMPTY")) {
                    Intent intent = new Intent(this, EmailComposeActivity.class);
                    intent.putExtra("record_id", record_id);
                    intent.putExtra("name", subject);
                    intent.putExtra("Type", "EDIT_RECORD");
                    intent.putExtra("to_email", EmailTo);
                    intent.putExtra("from_email", EmailFrom);
                    intent.putExtra("email_tag", EmailTag);
                    intent.putExtra("module_name", related_module_name);
                    intent.putExtra("parent_id", related_record_id);
                    intent.putExtra("field_text", related_name);
                    intent.putExtra("compose_type", compose_type);
                    intent.putExtra("mass_ids", mass_ids);
                    startActivity(intent);
                } else {
                    IntentActions.Companion.sendMailUsingGmailAPP(this, EmailTo, "", "", subject, description);
                }
            }
        });

        // Builds the recipients dialog from arrayListRelateRecipient at click time, so it reflects
        // the latest load. Before any load the list is empty and the dialog shows No Data Found.
        to_visible.setOnClickListener(v -> {
            List<HashMap<String, String>> myList = new ArrayList<>();

            for (int I = 0; I < arrayListRelateRecipient.size(); I++) {
                HashMap<String, String> mapList = arrayListRelateRecipient.get(I);

                String email_date = mapList.getOrDefault("email_date", "");
                String to_email = mapList.getOrDefault("to_email", "");
                String opened = mapList.getOrDefault("opened", "");
                String clicked = mapList.getOrDefault("clicked", "");
                String unsubscribed = mapList.getOrDefault("unsubscribed", "");
                String deliverStatus = mapList.getOrDefault("deliver_status", "");
                String mark_as_spam = mapList.getOrDefault("mark_as_spam", "");
                String last_event_status = mapList.getOrDefault("last_event_status", "");
                String last_event_date = mapList.getOrDefault("last_event_date", "");

                // Only the image, to_email and sub_title keys reach the row layout. The other
                // copied flags ride along in the map but are not bound to views.
                HashMap<String, String> map = new HashMap();

                map.put("to_email", to_email);
                map.put("opened", opened);
                map.put("clicked", clicked);
                map.put("unsubscribed", unsubscribed);
                map.put("mark_as_spam", mark_as_spam);

                // An empty last_event_status falls back to the delivery status with the email
                // date; otherwise the last event is shown with its own date. Example:
                // last_event_status "" and deliver_status "Delivered" give "Delivered (converted
                // email_date)", while "Opened" gives "Opened (converted last_event_date)".
                if(last_event_status != null && last_event_status.isEmpty()) {
                    map.put("sub_title", deliverStatus + " (" + Utility.getDateTime(this,
                            email_date,
                            "yyyy-MM-dd HH:mm:ss",
                            "CRM_DATETIME_FORMAT",
                            "UTC",
                            "LOGIN_TIMEZONE", "") + ")");
                } else {
                    map.put("sub_title", last_event_status + " (" + Utility.getDateTime(this,
                            last_event_date,
                            "yyyy-MM-dd HH:mm:ss",
                            "CRM_DATETIME_FORMAT",
                            "UTC",
                            "LOGIN_TIMEZONE", "") + ")");
                }

                // Only the exact text "1" counts as opened. Any other value, empty included, gets
                // the not-read icon.
                if("1".equals(opened)) {
                    map.put("image", Integer.toString(R.drawable.emailread));
                }
                else {
                    map.put("image", Integer.toString(R.drawable.emailnotread));
                }
                myList.add(map);
            }

            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
            View view = layoutInflaterAndroid.inflate(R.layout.opportunity_call, null);
            ListView listView = view.findViewById(R.id.number_list);

            TextView textView = view.findViewById(R.id.txtEmpty);

            // The image value is a drawable id stored as text. SimpleAdapter parses it back to an
            // int and sets it as the ImageView's resource.
            String[] desc = {"image", "to_email", "sub_title"};
            int[] value = {R.id.flag, R.id.headerView, R.id.subHeader};

            SimpleAdapter adapter = new SimpleAdapter(this, myList, R.layout.email_recipients_list_row, desc, value);
            listView.setAdapter(adapter);

            // With no recipients, the text view is made visible and set as the list's empty view.
            if (myList.size() == 0) {
                textView.setVisibility(View.VISIBLE);
                textView.setText("No Data Found");
                listView.setEmptyView(textView);

            } else {
                textView.setVisibility(View.GONE);
            }

            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);

            alertDialogBuilderUserInput.setCustomTitle(Utils.getAlertHeaderView("Recipients", this));

            alertDialogBuilderUserInput.setIcon(R.mipmap.ic_launcher);

            alertDialogBuilderUserInput.setView(view);

            // The dialog's only button is Cancel, which just closes it.
            alertDialogBuilderUserInput.setNegativeButton(R.string.cancel, (dialog, i) -> {
            });

            AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();

            // show alert dialog
            alertDialogAndroid.show();

        });

        // The listener drives two things: the hint text and toolbar title on every state change,
        // and the one-time sub panel load on the first expansion.
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

                // States are compared by enum name. Other states, such as dragging, leave the
                // title and hint unchanged.
                if (newState.toString().equals("COLLAPSED")) {
                    tv.setText("Swipe up");
                    mToolbar.setTitle(DBDynamicForm.getInstance(getApplicationContext()).getModuleName(module_name, "module_name", "module_singular") + " Details");
                } else if (newState.toString().equals("EXPANDED")) {
                    tv.setText("Swipe down");

                    // On the first expansion, any open AlertDialogCustom dialog is closed (skipped
                    // once the activity is destroyed), and then the sub panel list is requested
                    // once.
                    if(x == 0) {
                        if(!EmailDetailActivity.this.isDestroyed()) {
                            AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                        }

                        get_relationship_count();
                        x = 1;
                    }

                    // The title becomes the shown subject when that view has text. Before the
                    // first load it keeps the module title.
                    if (!emailSubject.getText().equals("") && emailSubject.getText() != null) {
                        mToolbar.setTitle(emailSubject.getText());
                    }
                }
            }
        });

        // Tapping the faded area over the content collapses the panel.
        mLayout.setFadeOnClickListener(view -> mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));

        // shimmer is null at this point, so this call starts the animation on the hint text rather
        // than cancelling it.
        toggleAnimation();

        // Opens the related Note list for this email through the notes relationship and the
        // Email_notes link field. The icon is visible only when the load returned notes.
        tv_attachment_icon.setOnClickListener(view -> {
            Intent intent = new Intent(this, DynamicRelateRecordListActivity.class);
            intent.putExtra("title", "Attachments");
            intent.putExtra("relate_module", "Note");
            intent.putExtra("relationship_name", "notes");
            intent.putExtra("link_field_name", "Email_notes");
            intent.putExtra("parent_type", module_name);
            intent.putExtra("parent_id", record_id);

            startActivity(intent);
        });

        // Built once here and reused on every tap of optionView_ic.
        popup = new PopupMenu(this, optionView_ic);
        popup.getMenuInflater().inflate(R.menu.email_popup_menu, popup.getMenu());
        Utils.setForceShowIcon(popup);

        // One map is shared by every reply and forward action. Each click overwrites "Type", and
        // callComposeActivity refreshes the loaded fields before launching.
        HashMap<String, String> map = new HashMap<>();
        map.put("module_name", module_name);
        map.put("record_id", record_id);
        map.put("compose_type", compose_type);
        map.put("mass_ids", mass_ids);

        // Each button writes its own Type into the shared map just before launching, so the last
        // click decides what callComposeActivity sends.
        BTN_reply.setOnClickListener(view -> {
            map.put("Type", "Reply");
            callComposeActivity(map);
        });

        btnReplyAll.setOnClickListener(view -> {
            map.put("Type", "Reply All");
            callComposeActivity(map);
        });

        BTN_forward.setOnClickListener(view -> {
            map.put("Type", "Forward");
            callComposeActivity(map);
        });

        optionView_ic.setOnClickListener(view -> {
            // The listener is set again on each tap and matches the clicked item by its title
            // text. Renaming or translating the menu titles would stop these cases from matching,
            // and the tap would then do nothing.
            popup.setOnMenuItemClickListener(item -> {

                switch (item.toString()){
                    case "Reply":
                        map.put("Type", "Reply");
                        callComposeActivity(map);
                        break;

                    case "Reply All":
                        map.put("Type", "Reply All");
                        callComposeActivity(map);
                        break;

                    case "Forward":
                        map.put("Type", "Forward");
                        callComposeActivity(map);
                        break;
                }

                return false;
            });

            popup.show();
        });
    }

    /**
     * Starts the compose screen for Reply, Reply All or Forward, using the shared map's module,
     * record and Type plus the current subject.
     */
    private void callComposeActivity(HashMap<String, String> map) {
        Intent intent = new Intent(this, EmailComposeActivity.class);
        // The subject, compose type and mass ids are read at the click, once the record has loaded.
        map.put("compose_type", compose_type);
        map.put("mass_ids", mass_ids);
        // Every Type gets the "Re: " prefix on the subject.
        intent.putExtra("name", "Re: " + subject);
        // String.valueOf turns a missing map value into the text "null" rather than a null extra.
        intent.putExtra("module_name", String.valueOf(map.get("module_name")));
        intent.putExtra("record_id", String.valueOf(map.get("record_id")));
        intent.putExtra("compose_type", String.valueOf(map.get("compose_type")));
        intent.putExtra("mass_ids", String.valueOf(map.get("mass_ids")));

        intent.putExtra("Type", String.valueOf(map.get("Type")));

        startActivity(intent);
    }

    /**
     * Asks the server to cancel this scheduled email, but only when the schedule lies more than
     * five minutes ahead. On confirmed success it reloads the record, so the status and button
     * change.
     */
    private void cancelSchedule() {
        Calendar cal = Calendar.getInstance();
        long current_time = cal.getTimeInMillis();

        // 5*60*1000 is 300000 ms. Example: with now at 10:00:00, a schedule at 10:06 passes, while
        // one at exactly 10:05:00 or earlier fails the strict comparison and shows the warning
        // instead.
        if(temp_schedule_time > (current_time + (5*60*1000))) {
            if(!EmailDetailActivity.this.isDestroyed()) {
                AlertDialogCustom.showProgressDialog(EmailDetailActivity.this, "Cancelling Schedule Mail ...");
            }

            // LinkedHashMap keeps these four entries in insertion order for the helper.
            Map<String, Object> paramValues = new LinkedHashMap<>();
            paramValues.put("mail_type", "Cancel Schedule");
            paramValues.put("user_id", user_id);
            paramValues.put("cancel_schedule_id", record_id);
            paramValues.put("from_latitude", "1");

            sendEmailAPI.getSendEmailAPI(this, paramValues, new SendEmailAPI.VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                            APIErrorHandling.Companion.displayHttpErrorHandling(EmailDetailActivity.this, message);
                        }
                    });
                }

                @Override
                public void onResponse(String response) {
                    // Background.deleteCache runs on every response, failures included, before the
                    // UI work is posted.
                    Background.deleteCache(EmailDetailActivity.this);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // An empty body or the literal text null counts as an empty response.
                            if (!response.isEmpty() && !response.equals("null")) {
                                try {
                                    // Parsing json object response
                                    JSONObject jsonObject = new JSONObject(response);
                                    // status must be the JSON number 200. get returns an Integer
                                    // here, and a string "200" would not equal it and would go to
                                    // the non-200 handler.
                                    if (jsonObject.get("status").equals(200)) {
                                        AlertDialogCustom.dismissDialog(EmailDetailActivity.this);

                                        // Here an error_message only counts when it is non-empty.
                                        // An empty one falls through to the mail_status check.
                                        if (jsonObject.has("error_message") && !jsonObject.getString("error_message").isEmpty()) {
                                            AlertDialogCustom.showDialog(EmailDetailActivity.this, getResources().getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");

                                        } else {
                                            // Success needs both the Schedule Cancelled status and
                                            // a returned record_id equal to this record. Anything
                                            // else shows the generic error.
                                            if (jsonObject.getString("mail_status").equals("Schedule Cancelled") && record_id.equals(jsonObject.getString("record_id"))) {
                                                ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), R.string.cancel_email_schedule);

                                                // Reloading refreshes send_status, which moves
                                                // btn_edit out of its cancel-schedule role.
                                                getRecordDetails();
                                            }
                                            else {
                                                AlertDialogCustom.showDialog(EmailDetailActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.generic_error), "MESSAGE_WARNING_TYPE");
                                            }
                                        }
                                    } else {
                                        AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                                        APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(EmailDetailActivity.this, jsonObject);

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                                    AlertDialogCustom.showDialog(EmailDetailActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");

                                }
                            } else {
                                AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                                AlertDialogCustom.showDialog(EmailDetailActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                            }
                        }
                    });
                }
            });
        }
        else {
            // The schedule is too close or already past, so nothing is sent and the user only sees
            // the warning.
            AlertDialogCustom.showDialog(EmailDetailActivity.this, getResources().getString(R.string.warning), "You can only cancel scheduled email before 5 minute", "MESSAGE_WARNING_TYPE");
        }
    }

    /**
     * Fetches this record with the listed fields and its relationships, rebuilds the four lists,
     * toggles the attachment icon and hands the record map to getRecordDetailsSetView. It is
     * called from onCreate, from the refresh menu item and after a successful schedule cancel.
     */
    private void getRecordDetails() {

        // Only these fields are requested. getRecordDetailsSetView reads them by these names, so a
        // field dropped here reads as an empty string there.
        List<String> entryValueId = new ArrayList<>();
        entryValueId.add("id");
        entryValueId.add("name");
        entryValueId.add("description");
        entryValueId.add("from_email");
        entryValueId.add("to_email");
        entryValueId.add("cc");
        entryValueId.add("bcc");
        entryValueId.add("tag_emails");
        entryValueId.add("email_date");
        entryValueId.add("send_status");
        entryValueId.add("schedule_time");
        entryValueId.add("notify_me_on_open");
        entryValueId.add("last_status");
        entryValueId.add("notify_me_if_not_open");
        entryValueId.add("remind_me_no_of_days");
        entryValueId.add("link_module");
        entryValueId.add("link_id");
        entryValueId.add("mass_id");
        entryValueId.add("related_name");
        entryValueId.add("compose_type");

        List<String> entryValueFields = new ArrayList<>();

        // The progress dialog opened here is closed by getRecordDetailsSetView on success, or by
        // each error branch below.
        AlertDialogCustom.showProgressDialog(EmailDetailActivity.this, getString(R.string.please_wait));

        getEntry.getEntry(EmailDetailActivity.this, module_name, record_id, entryValueId, entryValueFields, new GetEntry.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                        APIErrorHandling.Companion.displayHttpErrorHandling(EmailDetailActivity.this, message);
                    }
                });
            }

            @Override
            public void onResponse(String response) {

                runOnUiThread(() -> {
                    if (!response.isEmpty() && !response.equals("null")) {
                        try {
                            // Parsing json object response
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.get("status").equals(200)) {
                                // Unlike cancelSchedule, the mere presence of error_message, even
                                // when empty, is treated as an error here.
                                if (jsonObject.has("error_message")) {
                                    AlertDialogCustom.dismissDialog(EmailDetailActivity.this);

                                    final String error_message = jsonObject.getString("error_message");
                                    AlertDialogCustom.showDialogWithInterfaceMethods(EmailDetailActivity.this, getResources().getString(R.string.alert),
                                            jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE", new AlertDialogCustom.AlertDialogSingleBtnClickListener() {
                                                @Override
                                                public void positiveClickListener() {
                                                    AlertDialogCustom.dismissDialog(EmailDetailActivity.this);

                                                    // If the message contains the not-authorized text,
                                                    // closing the alert also closes this screen.
                                                    if(error_message.contains(getString(R.string.not_authorized))) {
                                                        finish();
                                                    }
                                                }
                                            });

                                } else {
                                    // Fresh lists on every load, so a refresh replaces rows rather
                                    // than appending them.
                                    arrayListAccounts = new ArrayList<>();
                                    arrayListRelateNotes = new ArrayList<>();
                                    arrayListRelateRecipient = new ArrayList<>();
                                    arrayListRelateEvent = new ArrayList<>();

                                    JSONObject entryList = jsonObject.getJSONObject("entry_list");

                                    HashMap<String, String> map = new HashMap<>();

                                    map.put("id", entryList.getString("id"));
                                    map.put("module_name", entryList.getString("module_name"));

                                    // name_value_list is parsed only when it has at least one key.
                                    // Otherwise no record map is added, and
                                    // getRecordDetailsSetView has nothing to fill.
                                    if (entryList.getJSONObject("name_value_list").length() > 0) {
                                        JSONObject name_value_list = new JSONObject(entryList.getString("name_value_list"));

                                        Iterator iterE1 = name_value_list.keys();

                                        // Each field arrives as an object of sub-keys. A sub-value
                                        // that parses as a JSON object is skipped, a plain
                                        // sub-value under value becomes the field's text, and any
                                        // other plain sub-key writes an empty string for that
                                        // field. Example: {"name":{"value":"Hello"}} stores name =
                                        // Hello.
                                        while (iterE1.hasNext()) {
                                            //Main tags
                                            String currentDynamicKeyMain = (String) iterE1.next();

                                            try {
                                                JSONObject fullContentInList = new JSONObject(name_value_list.getString(currentDynamicKeyMain));

                                                Iterator iterE2 = fullContentInList.keys();

                                                while (iterE2.hasNext()) {

                                                    String currentDynamicKeySub = (String) iterE2.next();
                                                    try {
                                                        // The parse works as a type test: a failure means
                                                        // the sub-value is plain text, and the catch block
                                                        // does the storing.
                                                        JSONObject contenUnderKeySubJson2 = new JSONObject(fullContentInList.getString(currentDynamicKeySub));

                                                    } catch (Exception e) {
                                                        //Listing values under Multiple Links
                                                        if(currentDynamicKeySub.equals("value")) {
                                                            map.put(currentDynamicKeyMain, fullContentInList.getString(currentDynamicKeySub));

                                                        } else {
                                                            map.put(currentDynamicKeyMain, "");
                                                        }

                                                        // Boolean.parseBoolean is true only for the text
                                                        // "true", in any case, so "1" or "yes" give false. A
                                                        // true value fills the star, while false leaves the
                                                        // icon as it was.
                                                        if(currentDynamicKeyMain.equals("isfavorite")) {
                                                            favorite = Boolean.parseBoolean(fullContentInList.getString(currentDynamicKeySub));

                                                            if(favorite) {
                                                                iconFavorite.setText(R.string.faw_star);
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // A field whose value is not an object is logged and
                                                // skipped, and the rest of the record still loads.
                                                e.printStackTrace();
                                            }
                                        }

                                        arrayListAccounts.add(map);
                                    }

                                    // relationship_list must exist as an array, or getJSONArray
                                    // throws and the whole load ends in the catch-error dialog.
                                    JSONArray relationship_list = entryList.getJSONArray("relationship_list");
                                    int relationship_list_length = relationship_list.length();

                                    for (int relationship = 0; relationship < relationship_list_length; relationship++) {
                                        JSONObject relationshipObject = relationship_list.getJSONObject(relationship);

                                        // All three relationship branches parse their records with
                                        // the same field rule as above. Relationship names other
                                        // than notes, email_recipients and email_events are
                                        // ignored.
                                        if(relationshipObject.get("name").equals("notes")) {
                                            JSONArray relateRecords = relationshipObject.getJSONArray("records");

                                            for (int relateRecord = 0; relateRecord < relateRecords.length(); relateRecord++) {
                                                HashMap<String, String> relateRecordMap = new HashMap<>();
                                                JSONObject currentObject = relateRecords.getJSONObject(relateRecord);

                                                Iterator iterateRelate = currentObject.keys();

                                                while (iterateRelate.hasNext()) {
                                                    //Main tags
                                                    String currentDynamicKeyRelateMain = (String) iterateRelate.next();

                                                    try {
                                                        JSONObject fullContentInListRelate = new JSONObject(currentObject.getString(currentDynamicKeyRelateMain));

                                                        Iterator iterateRelateSub = fullContentInListRelate.keys();

                                                        while (iterateRelateSub.hasNext()) {

                                                            String currentDynamicKeySubRelate = (String) iterateRelateSub.next();
                                                            try {
                                                                JSONObject contenUnderKeySubJsonRelate = new JSONObject(fullContentInListRelate.getString(currentDynamicKeySubRelate));

                                                            } catch (Exception e) {
                                                                //Listing values under Multiple Links
                                                                if(currentDynamicKeySubRelate.equals("value")) {
                                                                    relateRecordMap.put(currentDynamicKeyRelateMain, fullContentInListRelate.getString(currentDynamicKeySubRelate));

                                                                } else {
                                                                    relateRecordMap.put(currentDynamicKeyRelateMain, "");
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                // Each note row is tagged with from = draft after
                                                // its fields are read.
                                                relateRecordMap.put("from", "draft");
                                                arrayListRelateNotes.add(relateRecordMap);
                                            }
                                        }
                                        else if(relationshipObject.get("name").equals("email_recipients")) {
                                            // Recipient rows feed the recipients dialog, which
                                            // reads to_email, opened, deliver_status,
                                            // last_event_status and the date keys from them.
                                            JSONArray relateRecords = relationshipObject.getJSONArray("records");

                                            for (int relateRecord = 0; relateRecord < relateRecords.length(); relateRecord++) {
                                                HashMap<String, String> relateRecordMap = new HashMap<>();
                                                JSONObject currentObject = relateRecords.getJSONObject(relateRecord);

                                                Iterator iterateRelate = currentObject.keys();

                                                while (iterateRelate.hasNext()) {
                                                    //Main tags
                                                    String currentDynamicKeyRelateMain = (String) iterateRelate.next();

                                                    try {
                                                        JSONObject fullContentInListRelate = new JSONObject(currentObject.getString(currentDynamicKeyRelateMain));

                                                        Iterator iterateRelateSub = fullContentInListRelate.keys();

                                                        while (iterateRelateSub.hasNext()) {

                                                            String currentDynamicKeySubRelate = (String) iterateRelateSub.next();
                                                            try {
                                                                JSONObject contenUnderKeySubJsonRelate = new JSONObject(fullContentInListRelate.getString(currentDynamicKeySubRelate));

                                                            } catch (Exception e) {
                                                                //Listing values under Multiple Links
                                                                if(currentDynamicKeySubRelate.equals("value")) {
                                                                    relateRecordMap.put(currentDynamicKeyRelateMain, fullContentInListRelate.getString(currentDynamicKeySubRelate));

                                                                } else {
                                                                    relateRecordMap.put(currentDynamicKeyRelateMain, "");
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                arrayListRelateRecipient.add(relateRecordMap);
                                            }
                                        }
                                        else if(relationshipObject.get("name").equals("email_events")) {
                                            // Event rows are collected into arrayListRelateEvent
                                            // using the same parsing rule.
                                            JSONArray relateRecords = relationshipObject.getJSONArray("records");

                                            for (int relateRecord = 0; relateRecord < relateRecords.length(); relateRecord++) {
                                                HashMap<String, String> relateRecordMap = new HashMap<>();
                                                JSONObject currentObject = relateRecords.getJSONObject(relateRecord);

                                                Iterator iterateRelate = currentObject.keys();

                                                while (iterateRelate.hasNext()) {
                                                    //Main tags
                                                    String currentDynamicKeyRelateMain = (String) iterateRelate.next();

                                                    try {
                                                        JSONObject fullContentInListRelate = new JSONObject(currentObject.getString(currentDynamicKeyRelateMain));

                                                        Iterator iterateRelateSub = fullContentInListRelate.keys();

                                                        while (iterateRelateSub.hasNext()) {

                                                            String currentDynamicKeySubRelate = (String) iterateRelateSub.next();
                                                            try {
                                                                JSONObject contenUnderKeySubJsonRelate = new JSONObject(fullContentInListRelate.getString(currentDynamicKeySubRelate));

                                                            } catch (Exception e) {
                                                                //Listing values under Multiple Links
                                                                if(currentDynamicKeySubRelate.equals("value")) {
                                                                    relateRecordMap.put(currentDynamicKeyRelateMain, fullContentInListRelate.getString(currentDynamicKeySubRelate));

                                                                } else {
                                                                    relateRecordMap.put(currentDynamicKeyRelateMain, "");
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                arrayListRelateEvent.add(relateRecordMap);
                                            }
                                        }
                                    }

                                    // The attachment icon shows when at least one note came back
                                    // and is hidden again by a reload that returns none.
                                    if (arrayListRelateNotes != null && arrayListRelateNotes.size() > 0) {
                                        tv_attachment_icon.setVisibility(View.VISIBLE);

                                    } else {
                                        tv_attachment_icon.setVisibility(View.GONE);
                                    }

                                    // Hands over the list holding at most one record map.
                                    getRecordDetailsSetView(arrayListAccounts);
                                }

                            } else {
                                // Non-200 responses close the progress dialog and go to the shared
                                // API error handler.
                                AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                                APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(EmailDetailActivity.this, jsonObject);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON at this level, including a missing entry_list or
                            // relationship_list, ends here with the catch-error dialog.
                            e.printStackTrace();
                            AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                            AlertDialogCustom.showDialog(EmailDetailActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                        }

                    } else {
                        AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                        AlertDialogCustom.showDialog(EmailDetailActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                    }
                });
            }
        });

    }

    /**
     * Copies the loaded fields into the shared fields and fills every view: the recipient header
     * by compose type, the address rows with more/less links, relative and full dates, status
     * label and colours, btn_edit's role and the HTML body. It also stores the schedule time that
     * cancelSchedule checks.
     */
    private void getRecordDetailsSetView(ArrayList<HashMap<String, String>> arrayListRecords) {

        for (int I = 0; I < arrayListRecords.size(); I++) {
            HashMap<String, String> hashMap = arrayListRecords.get(I);

            // getOrDefault gives an empty string for fields the response lacked, so these values
            // are empty rather than null after a load.
            subject = hashMap.getOrDefault("name", "");
            description = hashMap.getOrDefault("description", "");
            EmailFrom = hashMap.getOrDefault("from_email", "");
            EmailTo = hashMap.getOrDefault("to_email", "");
            String cc = hashMap.getOrDefault("cc", "");
            String bcc = hashMap.getOrDefault("bcc", "");
            String email_date = hashMap.getOrDefault("email_date", "");
            EmailTag = hashMap.getOrDefault("tag_emails", "");
            send_status = hashMap.getOrDefault("send_status", "");

            related_name = hashMap.getOrDefault("related_name", "");
            related_module_name = hashMap.getOrDefault("link_module", "");
            related_record_id = hashMap.getOrDefault("link_id", "");
            compose_type = hashMap.getOrDefault("compose_type", "");
            mass_ids = hashMap.getOrDefault("mass_id", "");

            if(compose_type == null) {
                compose_type = "";
            }

            // An empty CC hides both the popup's second item and the Reply All button.
            if(cc == null || cc.equals("")) {
                popup.getMenu().getItem(1).setVisible(false);
                btnReplyAll.setVisibility(View.GONE);
            }

            // From User Layout
            TextView subHeader = findViewById(R.id.subHeader);
            TextView headerView = findViewById(R.id.headerView);
            TextView txt_Initials = findViewById(R.id.txt_Initials);
            ImageView spinner_image = findViewById(R.id.spinner_image);

            TableLayout from_to_cc_bcc = findViewById(R.id.tab_from_bcc_cc_to);

            // From, CC, BCC & To
            TableRow rel_bcc = findViewById(R.id.rl_bcc);
            TableRow rel_cc = findViewById(R.id.rl_cc);

            subHeader.setTextIsSelectable(true);
            headerView.setTextIsSelectable(true);

            // compose_type picks the header line: Tag shows the tag list, Mass shows a count of
            // selected records, and anything else, empty included, shows the To addresses.
            switch (compose_type) {
                case "Tag":
                    rel_tag.setVisibility(View.VISIBLE);
                    rel_to.setVisibility(View.GONE);

                    subHeader.setText(EmailTag);
                    popup.getMenu().getItem(1).setVisible(false);
                    break;

                case "Mass":
                    rel_tag.setVisibility(View.GONE);
                    rel_to.setVisibility(View.GONE);

                    // The count is the number of comma-separated ids. Example: "a,b,c" gives 3,
                    // and an empty mass_ids still splits into one empty piece and gives 1.
                    String[] mails_list = mass_ids.split(",");
                    subHeader.setText(getString(R.string.record_selected, mails_list.length));
                    break;

                default:
                    rel_tag.setVisibility(View.GONE);
                    rel_to.setVisibility(View.VISIBLE);

                    subHeader.setText(TextUtils.join(", ", GetSettingDataOnList(EmailTo, "@")));
                    break;
            }

            txtComposeType.setText(compose_type);

            try {
                // The masking helper gets the trimmed length but the untrimmed address. If it
                // throws, the raw address is shown.
                String maskedFromEmail = Utils.ApplyMaskingIfConfigured(this, EmailFrom.trim().length(), EmailFrom, "MASK_EMAIL_ADDRESS");
                txtEmailFrom.setText(maskedFromEmail);
            } catch (Exception e) {
                e.printStackTrace();
                txtEmailFrom.setText(EmailFrom);
            }

            txtEmailFrom.setTextIsSelectable(true);

            // The arrow rotates to 180 degrees when the address table is hidden and back to 0 when
            // it is shown, acting as a collapse toggle.
            spinner_image.setOnClickListener(v -> {
                if (from_to_cc_bcc.getVisibility() == View.VISIBLE) {
                    spinner_image.animate().rotation(180).start();
                    from_to_cc_bcc.setVisibility(View.GONE);

                } else {
                    spinner_image.animate().rotation(0).start();
                    from_to_cc_bcc.setVisibility(View.VISIBLE);
                }
            });

            // The header name and initials come from the logged-in user's first and last name, not
            // from the email's from address.
            String from_email = myPreference.getData("LOGIN_FNAME") + " " + myPreference.getData("LOGIN_LNAME");
            headerView.setText(from_email);

            Utils.SetBackgroundColorOnInitials(this, txt_Initials, from_email, false);

            // To, CC and BCC each show at most two addresses, with a link to expand the rest.
            SetIDWithViewMoreAndViewLess(txtEmailTo, EmailTo, false);

            // The CC row is hidden when CC is empty or when either value is null.
            if (bcc == null || cc == null || cc.isEmpty()) {
                rel_cc.setVisibility(View.GONE);
            } else {
                rel_cc.setVisibility(View.VISIBLE);
                SetIDWithViewMoreAndViewLess(txtEmailCC, cc, false);
            }

            if (bcc == null || bcc.isEmpty()) {
                rel_bcc.setVisibility(View.GONE);
            } else {
                rel_bcc.setVisibility(View.VISIBLE);
                SetIDWithViewMoreAndViewLess(txtEmailBCC, bcc, false);
            }

            // Runs after the compose-type switch and overrides its tag-row visibility: the row
            // shows exactly when tag_emails is non-empty.
            if (EmailTag == null || EmailTag.isEmpty()) {
                rel_tag.setVisibility(View.GONE);
            } else {
                rel_tag.setVisibility(View.VISIBLE);
                txtEmailTag.setText(EmailTag);
            }

            // The parse pattern comes from the DATE_FORMAT and TIME_FORMAT preferences, in the
            // login timezone. It must match the text Utility.getDateTime returns, otherwise
            // parsing fails and the time stays 0.
            SimpleDateFormat format = new SimpleDateFormat(myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT"), Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone(myPreference.getData("LOGIN_TIMEZONE")));
            long time_in_milliseconds = 0;

            try {
                Date mDate;

                // Scheduled mail shows and stores its schedule time, and every other status uses
                // email_date. The stored schedule time is what cancelSchedule compares with the
                // current time.
                if(send_status.equals("Schedule")) {
                    mDate = format.parse(Utility.getDateTime(this, hashMap.get("schedule_time"),
                            "yyyy-MM-dd HH:mm:ss",
                            "CRM_DATETIME_FORMAT",
                            "UTC",
                            "LOGIN_TIMEZONE", ""));

                    if (mDate != null) {
                        temp_schedule_time = mDate.getTime();
                    }
                }
                else {

                    mDate = format.parse(Utility.getDateTime(this, hashMap.get("email_date"),
                            "yyyy-MM-dd HH:mm:ss",
                            "CRM_DATETIME_FORMAT",
                            "UTC",
                            "LOGIN_TIMEZONE", ""));
                }

                if (mDate != null) {
                    time_in_milliseconds = mDate.getTime();
                }

            } catch (ParseException e) {
                // On a parse failure, time_in_milliseconds stays 0 and temp_schedule_time keeps
                // its earlier value.
                e.printStackTrace();
            }

            // The relative timestamp counts from this reference, and 0 is the epoch.
            tvTimestamp.setReferenceTime(time_in_milliseconds);

            // This first switch sets the button role and labels. The second switch below only sets
            // colours.
            switch (send_status) {
                case "Not_Sent":
                case "Draft":
                case "Not Sent":
                    to_visible.setVisibility(View.GONE);
                    btn_edit.setVisibility(View.VISIBLE);
                    btn_edit.setBackground(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_send).sizeDp(20).colorRes(R.color.white));
                    btn_edit.setText(R.string.send_email);
                    btn_edit.getLayoutParams().height = Utility.convertDpToPixel(20);
                    btn_edit.getLayoutParams().width = Utility.convertDpToPixel(20);

                    // Both spellings of not-sent display as Not sent, while Draft keeps its raw
                    // text.
                    String status_text = send_status;
                    if(send_status.equals("Not_Sent") || send_status.equals("Not Sent")) {
                        status_text = "Not sent";
                    }

                    emailSubject.setText(FromHtml.getHtmlBoldUnderLine(subject, false, false));
                    txtEmailStatus.setText(status_text);
                    bottomAction.setVisibility(View.GONE);
                    break;

                case "Sent":
                    to_visible.setVisibility(View.VISIBLE);
                    emailSubject.setText(FromHtml.getHtmlBoldUnderLine(subject, false, false));
                    optionView_ic.setVisibility(View.VISIBLE);
                    txtEmailStatus.setText(R.string.sent);
                    bottomAction.setVisibility(View.VISIBLE);
                    break;

                case "Schedule":
                    btn_edit.setVisibility(View.VISIBLE);
                    to_visible.setVisibility(View.GONE);
                    btn_edit.setBackground(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_calendar_times_o).sizeDp(20).colorRes(R.color.white));
                    btn_edit.getLayoutParams().height = Utility.convertDpToPixel(20);
                    btn_edit.getLayoutParams().width = Utility.convertDpToPixel(20);
                    btn_edit.setText(R.string.cancel_schedule);
                    txtEmailStatus.setText(R.string.schedule);
                    emailSubject.setText(FromHtml.getHtmlBoldUnderLine(subject, false, false));
                    bottomAction.setVisibility(View.GONE);
                    break;

                // Queued mail hides all actions and shows the literal subject Mass instead of the
                // stored subject.
                case "Queue":
                    btn_edit.setVisibility(View.GONE);
                    to_visible.setVisibility(View.GONE);
                    txtEmailStatus.setText(send_status);
                    emailSubject.setText("Mass");
                    optionView_ic.setVisibility(View.INVISIBLE);
                    bottomAction.setVisibility(View.GONE);
                    break;

                // Any other status, Sending and Received included, is labelled sent and gets the
                // reply bar.
                default:
                    to_visible.setVisibility(View.VISIBLE);
                    emailSubject.setText(FromHtml.getHtmlBoldUnderLine(subject, false, false));
                    txtEmailStatus.setText(R.string.sent);
                    bottomAction.setVisibility(View.VISIBLE);
            }

            // Colour pairs per status. Unknown statuses get the default background with white
            // text.
            switch (send_status) {
                case "Not Sent":
                case "Not_Sent":
                    statusBG.setBackgroundColor(ContextCompat.getColor(this, R.color.Not_SentBG));
                    txtEmailStatus.setTextColor(ContextCompat.getColor(this, R.color.Not_Sent));
                    break;

                case "Sending":
                    statusBG.setBackgroundColor(ContextCompat.getColor(this, R.color.SendingBG));
                    txtEmailStatus.setTextColor(ContextCompat.getColor(this, R.color.Sending));
                    break;

                case "Received":
                    statusBG.setBackgroundColor(ContextCompat.getColor(this, R.color.ReceivedBG));
                    txtEmailStatus.setTextColor(ContextCompat.getColor(this, R.color.Received));
                    break;

                case "Queue":
                    statusBG.setBackgroundColor(ContextCompat.getColor(this, R.color.QueueBG));
                    txtEmailStatus.setTextColor(ContextCompat.getColor(this, R.color.Queue));
                    break;

                case "Sent":
                    statusBG.setBackgroundColor(ContextCompat.getColor(this, R.color.SentBG));
                    txtEmailStatus.setTextColor(ContextCompat.getColor(this, R.color.Sent));
                    break;

                case "Schedule":
                    statusBG.setBackgroundColor(ContextCompat.getColor(this, R.color.ScheduleBG));
                    txtEmailStatus.setTextColor(ContextCompat.getColor(this, R.color.Schedule));
                    break;

                case "Draft":
                    statusBG.setBackgroundColor(ContextCompat.getColor(this, R.color.DraftBG));
                    txtEmailStatus.setTextColor(ContextCompat.getColor(this, R.color.Draft));
                    break;

                default:
                    statusBG.setBackgroundColor(ContextCompat.getColor(this, R.color.DefaultBG));
                    txtEmailStatus.setTextColor(Color.WHITE);
            }

            try {
                // These settings are reapplied on every load: JavaScript stays off, while DOM
                // storage and content access are on and zoom is disabled.
                WebSettings webSettings = wv_body.getSettings();
                webSettings.setDefaultTextEncodingName("utf-8");
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(false);
                webSettings.setSupportZoom(false);
                webSettings.setAllowContentAccess(true);
                webSettings.setBuiltInZoomControls(false);

                // The body is passed as base64, so characters such as # or % in the HTML are not
                // read as URL syntax, which loadData does with unencoded data. NO_PADDING drops
                // the trailing = signs.
                wv_body.loadData(Base64.encodeToString(description.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
                wv_body.setSelected(true);

                // Set after loadData. It keeps followed links inside this WebView and watches for
                // pages that end on about:blank.
                wv_body.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url != null) {
                            view.loadUrl(url);
                        }

                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // When the view ends on about:blank, the user is warned, history and cache
                        // are cleared, and the email body is loaded again.
                        if ("about:blank".equals(url)) {
                            if(!EmailDetailActivity.this.isDestroyed()) {
                                ToastMsgCustom.ShowWarningMsg(EmailDetailActivity.this, getString(R.string.inappropriate_url));
                            }

                            view.clearHistory();
                            view.clearCache(true);
                            view.loadData(Base64.encodeToString(description.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The full date always uses email_date, even for scheduled mail whose relative time
            // shows the schedule.
            txtEmailFullDate.setText(Utility.getDateTime(this, email_date, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", ""));

            // Closes the progress dialog from getRecordDetails unless the activity is already
            // destroyed.
            if (!isDestroyed()) {
                AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
            }
        }
    }

    /**
     * Fills a TextView with a comma-separated address list. Collapsed, it shows the first two
     * addresses and a link for the rest; expanded, it shows all of them and a link back, and each
     * link calls this method again in the other mode. Example: four addresses collapsed show two
     * plus the more text for 2.
     */
    private void SetIDWithViewMoreAndViewLess(final TextView common_text_view, String request_arr, boolean text_more) {
        StringBuilder stringBuilder = new StringBuilder();
        // Splits on commas with any surrounding spaces. An empty string still splits into one
        // empty piece, so total_count is 1.
        int total_count = GetSettingDataOnList(request_arr, "\\s*,\\s*").size();
        int max_visible_count = total_count;

        if(!text_more) {
            if (max_visible_count > 2) {
                max_visible_count = 2;
            }
        }

        for (int i = 0; i < max_visible_count; i++) {

            if (i != 0) {
                // Addresses after the first are joined with a comma and a line break.
                stringBuilder.append(" , \n");
            }

            String single_req_arr_value = GetSettingDataOnList(request_arr, "\\s*,\\s*").get(i);

            try {
                // Each address is masked when configured, and the raw address is appended if
                // masking throws.
                String maskedEmail = Utils.ApplyMaskingIfConfigured(this, single_req_arr_value.length(), single_req_arr_value.trim(), "MASK_EMAIL_ADDRESS");
                stringBuilder.append(maskedEmail);
            }

            catch (Exception e) {
                e.printStackTrace();
                stringBuilder.append(single_req_arr_value);
            }
        }

        SpannableStringBuilder spn = new SpannableStringBuilder(stringBuilder);
        // Two spaces separate the addresses from the link text.
        spn.append("  ");

        if(!text_more) {
            if (total_count > 2) {
                // The clickable range is the more text plus one of the two spaces before it.
                // Example: a 7-character more text makes the last 8 characters clickable.
                String textMore = getString(R.string.tag_readMore_text, (total_count - 2));
                spn.append(textMore);

                spn.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        SetIDWithViewMoreAndViewLess(common_text_view, request_arr, true);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(ContextCompat.getColor(EmailDetailActivity.this, myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                    }
                }, spn.length() - (textMore.length() + 1), spn.length(), 0);
            }

        } else {
            // With two or fewer addresses, no link is added in either mode.
            if (total_count > 2) {
                spn.append(getString(R.string.read_less));

                // This span covers the final 10 characters of the text, whatever the length of
                // read_less.
                spn.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        SetIDWithViewMoreAndViewLess(common_text_view, request_arr, false);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(ContextCompat.getColor(EmailDetailActivity.this, myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                    }
                }, spn.length() - 10, spn.length(), 0);
            }
        }

        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        common_text_view.setMovementMethod(LinkMovementMethod.getInstance());
        common_text_view.setText(spn, TextView.BufferType.SPANNABLE);
    }

    /**
     * Splits a list string. With key "@" it splits on commas and keeps each part before @, and
     * with any other key the key is used as a regex for String.split. Exceptions are logged, and a
     * null data string ends in an empty list.
     */
    private List<String> GetSettingDataOnList(String data, String key) {
        List<String> items = new ArrayList<>();

        try {
            if(key.equals("@")) {
                if(data.contains(",")) {
                    for (String arr_value : data.split("\\s*,\\s*")) {
                        items.add(arr_value.split(key)[0].trim());
                    }
                }
                else {
                    // Without a comma, the single address is kept whole and passed through masking
                    // instead of being cut at @.
                    String maskedEmail;

                    try {
                        maskedEmail = Utils.ApplyMaskingIfConfigured(this, data.trim().length(), data, "MASK_EMAIL_ADDRESS");
                    } catch (Exception e) {
                        e.printStackTrace();
                        maskedEmail = data;
                    }
                    items.add(maskedEmail);
                }
            }
            else {
                // String.split drops trailing empty pieces, so "a, b," split on the comma pattern
                // gives [a, b].
                items = new ArrayList<>(Arrays.asList(data.split(key)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Loads the sub panel layout for this record, sorts it by module_label and shows one row per
     * relationship with its count. Called once, from the first panel expansion.
     */
    private void get_relationship_count() {

        subPanelRecord.getSubpanel(this, module_name, record_id, new SubPanel.VolleyResponseListener() {
            @Override
            public void onError(String message) {

                // Errors here only change the empty view's text.
                runOnUiThread(() -> {
                    emptyText.setText(message);
                });
            }

            @Override
            public void onResponse(String response) {

                runOnUiThread(() -> {
                    if (!response.isEmpty() && !response.equals("null")) {
                        try {
                            List<SubpanelList> sub_result = new ArrayList<>();

                            // Parsing json object response
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.get("status").equals(200)) {

                                // An error_message leaves sub_result empty. The adapter below is
                                // still set, so the empty view shows the message.
                                if (jsonObject.has("error_message")) {
                                    emptyText.setText(jsonObject.getString("error_message"));

                                } else {
                                    AlertDialogCustom.dismissDialog(EmailDetailActivity.this);

                                    // Rows are built in the order Utils.sortJsonArray returns for
                                    // module_label.
                                    JSONArray relationship_list = Utils
                                            .sortJsonArray(jsonObject.getJSONArray("subpanel_layout"), "module_label");
                                    int relationship_list_length = relationship_list.length();

                                    if (relationship_list_length > 0) {
                                        for (int relationship = 0; relationship < relationship_list_length; relationship++) {
                                            JSONObject relationshipObject = relationship_list.getJSONObject(relationship);
                                            // Defaults for keys a row lacks are count "0", both
                                            // button flags "false" and empty text otherwise.
                                            // del_field is never read from the response and stays
                                            // empty.
                                            String module_name = "", relate_module = "", table_name = "", module_label = "", count = "0", relationship_name = "",
                                                    del_field = "", create_button = "false", select_button = "false", parent_field_name = "", relate_field_name = "";

                                            if (relationshipObject.has("module_name"))
                                                module_name = relationshipObject.getString("module_name");

                                            if (relationshipObject.has("table_name"))
                                                table_name = relationshipObject.getString("table_name");

                                            if (relationshipObject.has("module_label"))
                                                module_label = relationshipObject.getString("module_label");

                                            if (relationshipObject.has("create_button"))
                                                create_button = relationshipObject.getString("create_button");

                                            if (relationshipObject.has("select_button"))
                                                select_button = relationshipObject.getString("select_button");

                                            if (relationshipObject.has("count"))
                                                count = relationshipObject.getString("count");

                                            if (relationshipObject.has("parent_field_name"))
                                                parent_field_name = relationshipObject.getString("parent_field_name");

                                            if (relationshipObject.has("relate_field_name"))
                                                relate_field_name = relationshipObject.getString("relate_field_name");

                                            if (relationshipObject.has("relationship_name"))
                                                relationship_name = relationshipObject.getString("relationship_name");

                                            // related_module is taken from custom_property when
                                            // the row carries one.
                                            if (relationshipObject.toString().contains("custom_property")) {
                                                JSONObject custom_property = relationshipObject.getJSONObject("custom_property");

                                                if (custom_property.has("related_module"))
                                                    relate_module = custom_property.getString("related_module");
                                            }

                                            // The local module_name shadows the field. The parent
                                            // module comes from
                                            // EmailDetailActivity.this.module_name, and the row's
                                            // own module comes from the local.
                                            sub_result.add(new SubpanelList(record_id, EmailDetailActivity.this.module_name,
                                                    module_name, table_name, module_label, create_button, select_button, count, relate_field_name,
                                                    parent_field_name, relationship_name, relate_module, del_field, new ArrayList<>(), new HashMap<>()));
                                        }

                                    } else {
                                        emptyText.setText(R.string.no_result);
                                    }
                                }

                                // A new adapter is set on every 200 response, including empty and
                                // error cases, with the loaded subject passed along.
                                DynamicSubpanelAdapter adapter = new DynamicSubpanelAdapter(EmailDetailActivity.this, sub_result, subject);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                            } else {
                                // Non-200 responses show the handler's returned message in the
                                // empty view.
                                AlertDialogCustom.dismissDialog(EmailDetailActivity.this);

                                String error_message = APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(EmailDetailActivity.this, jsonObject);
                                emptyText.setText(error_message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            emptyText.setText(R.string.catch_error);
                        }

                    } else {
                        // An empty body or the text null shows the empty-response message in the
                        // list area.
                        AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                        emptyText.setText(R.string.empty_response);
                    }
                });
            }
        });
    }

    /**
     * Icons are drawn with Iconics in the accent colour or white. Delete and sync are forced
     * visible, duplicate is hidden, and the YouTube item's visibility is left to CheckConfig.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.duplicate_option_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.sync_email);

        // Share Icon
        menu.findItem(R.id.share_record).setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_share_variant)
                .colorRes(Utils.getAttr(this, "colorAccent"))
                .sizeDp(18));

        menu.findItem(R.id.sync_email).setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_sync)
                .colorRes(Utils.getAttr(this, "colorAccent"))
                .sizeDp(18));

        // Delete Icon
        menu.findItem(R.id.delete_record).setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_delete)
                .colorRes(Utils.getAttr(this, "colorAccent"))
                .sizeDp(18)).setVisible(true);

        // More Options Icon
        menu.findItem(R.id.action_more).setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_dots_vertical)
                .colorRes(R.color.white)
                .sizeDp(18));

        // Refresh Icon
        menu.findItem(R.id.refresh_record).setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_refresh)
                .colorRes(R.color.white)
                .sizeDp(18));

        // Duplicate Icon
        menu.findItem(R.id.create_duplicate).setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_content_copy)
                .colorRes(Utils.getAttr(this, "colorAccent"))
                .sizeDp(18)).setVisible(false);

        menuItem.setVisible(true);

        // YouTube
        CheckConfig.Companion.makeYoutubeIconVisible(this, "show", module_name, menu);

        return true;
    }

    /**
     * Share, sync and YouTube fall through to super and return its result, while duplicate,
     * refresh and delete return true directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.share_record) {
            Utils.getInstance().shareLink(module_name, record_id, this);

        } else if (id == R.id.create_duplicate) {
            // Mirrors btn_edit's editor branch but leaves out from_email and email_tag and passes
            // the subject through FromHtml. Without the ISEMPTY preference, it hands EmailTo and
            // the body to sendMailUsingGmailAPP with an empty subject.
            if (myPreference.getBooleanData("ISEMPTY")) {
                Intent intent = new Intent(this, EmailComposeActivity.class);
                intent.putExtra("record_id", record_id);
                intent.putExtra("name", FromHtml.getHtmlBoldUnderLine(subject, false, false));
                intent.putExtra("Type", "EDIT_RECORD");
                intent.putExtra("to_email", EmailTo);
                intent.putExtra("module_name", related_module_name);
                intent.putExtra("parent_id", related_record_id);
                intent.putExtra("field_text", related_name);
                intent.putExtra("compose_type", compose_type);
                intent.putExtra("mass_ids", mass_ids);
                startActivity(intent);

            } else {
                IntentActions.Companion.sendMailUsingGmailAPP(this, EmailTo, "", "", "", description);
            }
            return true;

        } else if (id == R.id.sync_email) {
            // The sync service is stopped first, and the toast text depends on whether it still
            // counts as running right after that stop request.
            ServiceManager.Companion.stopBackGroundService(DBService.class, this);

            if(!ServiceManager.Companion.isMyServiceRunning(DBService.class, this)) {
                ToastMsgCustom.ShowInfoMsg(this,"Sync Service has been started..");
            }
            else {
                ToastMsgCustom.ShowInfoMsg(this,"Sync Service has been started in background..");
            }

            // The timestamp is written before startBackGroundService, so it is already in place
            // when the service starts.
            myPreference.saveData("emailtimestamp", "0");
            ServiceManager.Companion.startBackGroundService(DBService.class, null, this);
        } else if (id == R.id.refresh_record) {
            // Refresh reloads the record but not the sub panel list, which is fetched only once.
            getRecordDetails();
            return true;

        } else if (id == R.id.delete_record) {
            // Delete runs only after the user confirms, and No just closes the dialog.
            AlertDialogCustom.showQuestionDialog(this, getString(R.string.yes), getString(R.string.no),
                    "Confirmation", "Are you sure you want to delete ? ", new AlertDialogCustom.AlertDialogClickListener() {
                        @Override
                        public void positiveClickListener() {
                            deleteRecord();
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                        }
                    });

            return true;
        } else if(id == R.id.youtube) {
            CheckConfig.Companion.openYoutubeActivity(this, "show", module_name);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes this record on the server and closes the screen on success. An error_message or a
     * non-200 status keeps the screen open and shows a message.
     */
    private void deleteRecord() {
        AlertDialogCustom.showProgressDialog(EmailDetailActivity.this, getString(R.string.please_wait), false);
        deleteRecord.deleteRecord(this, module_name, record_id, new DeleteRecord.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                        APIErrorHandling.Companion.displayHttpErrorHandling(EmailDetailActivity.this, message);
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                runOnUiThread(() -> {
                    // The progress dialog is closed as soon as any response arrives, before it is
                    // parsed.
                    AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                    if (!response.isEmpty() && !response.equals("null")) {
                        try {
                            // Parsing json object response
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.get("status").equals(200)) {

                                if (jsonObject.has("error_message")) {
                                    String error_message = jsonObject.getString("error_message");
                                    AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                                    ToastMsgCustom.ShowWarningMsg(EmailDetailActivity.this, error_message);

                                } else {
                                    AlertDialogCustom.dismissDialog(EmailDetailActivity.this);

                                    ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), R.string.delete_success);
                                    // Success closes this screen and returns to the previous one.
                                    finish();
                                }
                            } else {
                                // A non-200 delete shows a failure toast and also passes the
                                // response to the shared error handler.
                                AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                                ToastMsgCustom.ShowErrorMsg(getApplicationContext(), R.string.delete_failed);

                                APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(EmailDetailActivity.this, jsonObject);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                            AlertDialogCustom.showDialog(EmailDetailActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");

                        }
                    } else {
                        AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                        AlertDialogCustom.showDialog(EmailDetailActivity.this, getResources().getString(R.string.error),
                                getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                    }
                });
            }
        });

    }

    /**
     * Starts the shimmer when none is running and cancels it otherwise. onCreate calls it once,
     * which starts it.
     */
    public void toggleAnimation() {
        if (shimmer != null && shimmer.isAnimating()) {
            shimmer.cancel();
        } else {
            shimmer = new Shimmer();
            shimmer.start(tv);
        }
    }

    /**
     * Any AlertDialogCustom dialog is dismissed on the way out, and finish is called after super.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
