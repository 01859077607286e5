/*
 * Shows one Call, Message or other module record fetched from the server, using the record_id and
 * module_name the launching intent supplies. onCreate first calls get_fields, which takes the
 * module's detail layout from the LRU cache or the database. getRecordDetails then appends fixed
 * columns and sends a GetEntry request. The response callback flattens name_value_list into one
 * map, which sets the header name, number, status icon and relative timestamp, and feeds the
 * Details/Related pager. The fields it fills (phone_mobile, name, the phone multi-field list) are
 * read later by onClick to dial, text or open WhatsApp, and by the app-bar collapse listener for
 * the toolbar title. The menu offers share, delete with confirmation and refresh, and the attach
 * button opens an audio picker whose result goes to handleSelectedFileUri.
 */
package com.valneza.telecaller.activity.details;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valneza.telecaller.APIServices.DeleteRecord;
import com.valneza.telecaller.APIServices.GetEntry;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.DynamicCreateActivity;
import com.valneza.telecaller.adapter.ContactPagerAdapter;
import com.valneza.telecaller.callRecordings.CallRecording;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.fragment.ContactInformationFragment;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.AppTourSingleton;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.singleton.Cache;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to the call, SMS, WhatsApp and attach buttons through onClick. The
 * ContactInformationFragment callback interface reaches this screen through CallMethod, which
 * starts the one-time tour prompt.
 */
public class CallDetailActivity extends AppCompatActivity implements View.OnClickListener , ContactInformationFragment.CallShowcaseAndPermission {
    private TextView nameView, accountView;
	private TextView tvdescription;
	private TextView tvtruename;
	private RelativeLayout enjaytruenumber;
    /**
     * Rebuilt on every response that parses. It holds one map after a successful fetch and stays
     * empty when the server returns error_message. It is handed to the pager adapter either way.
     */
    private ArrayList<HashMap<String, String>> arrayListAccounts;
    private CircleImageView profileView;
    private TabLayout tabLayout;
    private ViewPager2 mViewPager;
    private RelativeTimeTextView tvTimestamp;
    private String title;
    /**
     * phone_mobile is the number shown and dialed. Each response sets it from source_number for
     * Inbound records and from destination_number otherwise.
     */
    private String phone_mobile = "", account_name = "";
    /**
     * name only changes when parent_name is non-empty, or from the record's name field when both
     * name and number are empty. It therefore keeps its old value across refreshes otherwise.
     * ETN_Name comes from may_be_name.
     */
    private String name = "", ETN_Name = "";
    private String module_name, record_id;
	private String startDateTime = "";
    private GetEntry getEntry;
    /**
     * Column names for the GetEntry request. get_fields creates the list and getRecordDetails
     * appends to it, so get_fields must run first.
     */
    private List<String> select_fields;
    private DBDynamicForm db;
    /**
     * These lists belong to this screen's record. Each successful fetch replaces them, and onClick
     * reads them to build the number picker.
     */
    private ArrayList<HashMap<String, Object>> arrayList_multi_fields_phone = new ArrayList<>();
    /**
     * Filled from email_json on each successful fetch, or from "" when the record has no such
     * column.
     */
    private ArrayList<HashMap<String, Object>> arrayList_multi_fields_email = new ArrayList<>();
    /**
     * onConfigureTab indexes this by pager position, so position 0 is titled Details and 1
     * Related. An adapter with more than two pages would index past the end.
     */
    List<String> tabTypes = new ArrayList<String>() {{
        add("Details");
        add("Related");
    }};
    private TextView iconFavorite;
    /**
     * Mirrors the server's isfavorite value. The star click only flips it after setFavorite
     * reports success.
     */
    private boolean favorite = false;
    private DeleteRecord deleteRecord;
    private MySharedPreference myPreference;
	private ImageView smsImageView;
    private RelativeLayout relativeLayoutAttachFile;
	private TableLayout rl_call_SMS_WhatsAPP;

	/**
	 * Must be registered in onCreate, because AndroidX rejects registerForActivityResult once the
	 * activity has reached STARTED.
	 */
	private ActivityResultLauncher<Intent> filePickerLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(CallDetailActivity.this);
		// The saved theme and the language have to be applied before setContentView, so the layout
		// inflates with them.
		setTheme(myPreference.getDataInt("Theme"));
		UniversalSingletons.Companion.languageSelection(this);
        setContentView(R.layout.activity_calls_detail);
		// FLAG_SECURE blocks screenshots and blanks the screen in the recents list while the
		// preference is on.
		if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
		CheckConfig.Companion.applyStatusBarColor(this);
        db = DBDynamicForm.getInstance(this);
        deleteRecord = new DeleteRecord().getInstance(this);
        getEntry = new GetEntry().getInstance(this);

        Intent intent = getIntent();
        // module_name must be present. getRecordDetails calls module_name.equals on it, which
        // throws on null.
        record_id = intent.getStringExtra("record_id");
        module_name = intent.getStringExtra("module_name");

        // Callback to handle back button press and toolbar back button
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(callback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is the module's singular name plus " Details". For example, a singular name of
        // "Call" gives "Call Details".
        toolbar.setTitle(db.getModuleName(module_name, "module_name", "module_singular") + " Details");
        setSupportActionBar(toolbar);
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
		toolbar.setNavigationIcon(new IconicsDrawable(this)
				.icon(FontAwesome.Icon.faw_angle_left)
				.colorRes(R.color.white)
				.sizeDp(15)
		);
        // Toolbar back runs the same handler as the system back button, so both close dialogs the
        // same way.
        toolbar.setNavigationOnClickListener(v -> {
            callback.handleOnBackPressed();
        });

        // The order matters here: getRecordDetails appends to the list that get_fields creates.
        get_fields();
        getRecordDetails();

        iconFavorite = findViewById(R.id.favoriteIconView);
        final ProgressBar progress_bar = findViewById(R.id.progress_bar);
        Utils.SetTextToView(CallDetailActivity.this, iconFavorite, getResources().getString(R.string.favourites));
        // While the request runs, the star is hidden behind a progress bar. It sends 0 to clear
        // the favorite and 1 to set it. On failure the state and icon stay as they were, and both
        // branches restore the star's visibility.
        iconFavorite.setOnClickListener(v -> {

            progress_bar.setVisibility(View.VISIBLE);
            iconFavorite.setVisibility(View.GONE);
            if (favorite) {
                Utility.setFavorite(this, module_name, record_id, 0, isSuccess -> {
                    if (isSuccess) {
                        favorite = false;
                        iconFavorite.setText(R.string.faw_star_o);
                    }
                    progress_bar.setVisibility(View.GONE);
                    iconFavorite.setVisibility(View.VISIBLE);
                });
            } else {
                Utility.setFavorite(this, module_name, record_id, 1, isSuccess -> {
                    if (isSuccess) {
                        iconFavorite.setText(R.string.faw_star);
                        favorite = true;
                    }
                    progress_bar.setVisibility(View.GONE);
                    iconFavorite.setVisibility(View.VISIBLE);
                });
            }
        });

        profileView = findViewById(R.id.civProfilePic);

        View view = findViewById(R.id.photoHeader);
        // Raises the header by 6 pixels of elevation so it draws above the scrolling content.
        view.setTranslationZ(6);
        view.invalidate();

		// Shows a neutral phone-log icon in the avatar until the response replaces it with an icon
		// for the record's status.
		Glide.with(this).load("")
				.thumbnail(0.5f)
				.placeholder(new IconicsDrawable(this)
						.icon(CommunityMaterial.Icon.cmd_phone_log)
						.colorRes(R.color.colorAccent)
						.sizeDp(40)
						.paddingDp(10)
				)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(profileView);




        mViewPager = findViewById(R.id.simpleViewPager);
        tabLayout = findViewById(R.id.simpleTabLayout);

        RelativeLayout relativeLayoutCall = findViewById(R.id.relativeLayoutCall);
        Utils.SetTextToView(CallDetailActivity.this, relativeLayoutCall, getResources().getString(R.string.call));
        RelativeLayout relativeLayoutSMS = findViewById(R.id.relativeLayoutSMS);
        Utils.SetTextToView(CallDetailActivity.this, relativeLayoutSMS, getResources().getString(R.string.sms));
        RelativeLayout relativeLayoutWhatsApp = findViewById(R.id.relativeLayoutWhatsApp);
        Utils.SetTextToView(CallDetailActivity.this, relativeLayoutWhatsApp, getResources().getString(R.string.whatsApp));

        relativeLayoutAttachFile = findViewById(R.id.relativeLayoutAttachFile);

        rl_call_SMS_WhatsAPP = findViewById(R.id.rl_call_SMS_WhatsAPP);
		smsImageView = findViewById(R.id.smsImageView);
		smsImageView.setImageDrawable(new IconicsDrawable(this)
				.icon(CommunityMaterial.Icon.cmd_message_text)
				.colorRes(R.color.colorOrange)
				.sizeDp(20)
		);
        nameView = findViewById(R.id.tvName);
		tvdescription = findViewById(R.id.tvdescription);
        accountView = findViewById(R.id.tvAddress);
        Utils.setTextIsSelectable(nameView, true, null);
        Utils.setTextIsSelectable(tvdescription, true, null);
        Utils.setTextIsSelectable(accountView, true, null);
		tvtruename = findViewById(R.id.truename);
		enjaytruenumber = findViewById(R.id.enjaytruenumber);
        tvTimestamp = findViewById(R.id.dateView);
        Utils.generalizeFont(tvTimestamp, this);
        AppBarLayout app_bar_layout = findViewById(R.id.app_bar_layout);
        // The bar is fully collapsed when |offset| equals the total scroll range. For example,
        // with a range of 300 and an offset of -300, the title becomes the masked name, or the
        // masked number when name is empty. At any other offset it goes back to the module title.
        app_bar_layout.addOnOffsetChangedListener((appBarLayout, offset) -> {
            if (Math.abs(offset) - appBarLayout.getTotalScrollRange() == 0) {
                if (name.isEmpty())
                    toolbar.setTitle(Utils.SetSubjectFieldValueAfterMasking(this, new SpannableString(phone_mobile), phone_mobile));
                else
                    toolbar.setTitle(Utils.SetSubjectFieldValueAfterMasking(this, new SpannableString(name), name));
            } else {
                toolbar.setTitle(db.getModuleName(module_name, "module_name", "module_singular") + " Details");
            }
        });

        // edit
        Button buttonSave = toolbar.findViewById(R.id.buttonSave);
        // The edit button is drawn as a 20dp pencil icon. onResume only calls super, so edits made
        // in DynamicCreateActivity appear here only after Refresh.
        buttonSave.setBackground(new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_pencil)
                .colorRes(R.color.white)
                .sizeDp(10)
        );

        buttonSave.getLayoutParams().height = Utility.convertDpToPixel(20);
        buttonSave.getLayoutParams().width = Utility.convertDpToPixel(20);
        Utils.SetTextToView(CallDetailActivity.this, buttonSave, getResources().getString(R.string.edit_record));

        buttonSave.setVisibility(View.VISIBLE);
        buttonSave.setOnClickListener(v -> {
            Intent intent1 = new Intent(CallDetailActivity.this, DynamicCreateActivity.class);
            intent1.putExtra("record_id", record_id);
            intent1.putExtra("module_name", module_name);
            intent1.putExtra("CREATE_TYPE", "EDIT_RECORD");
            startActivity(intent1);
        });


        // All four buttons share onClick, which tells them apart by view id.
        relativeLayoutCall.setOnClickListener(this);
        relativeLayoutSMS.setOnClickListener(this);
        relativeLayoutWhatsApp.setOnClickListener(this);
        relativeLayoutAttachFile.setOnClickListener(this);

        // Two tabs exist before the first response, so tabLayout.getTabCount() gives 2 when the
        // adapter is first built.
        tabLayout.addTab(tabLayout.newTab().setText("Details"));
        tabLayout.addTab(tabLayout.newTab().setText("Related"));

		// Initialize ActivityResultLauncher for file picker
		filePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				if (result.getResultCode() == RESULT_OK) {
					Intent data = result.getData();
					if (data != null) {
						Uri selectedFileUri = data.getData();
						handleSelectedFileUri(selectedFileUri);
					}
				}
			}
		});
    }

    /**
     * Shows the tour prompt over the call/SMS/WhatsApp row until its completion callback saves the
     * "Customer Interaction Tools" flag. After that the prompt is skipped.
     */
    public void ShowCaseView() {
        if (!myPreference.getBooleanData("Customer Interaction Tools")) {
            AppTourSingleton.Companion.showMaterialPromptForRectangle(CallDetailActivity.this, rl_call_SMS_WhatsAPP,
                    getResources().getString(R.string.rl_call_SMS_WhatsAPP_Title),
                    getResources().getString(R.string.rl_call_SMS_WhatsAPP_Title),
                    () -> myPreference.saveBooleanData("Customer Interaction Tools", true));
        }
    }

	/**
	 * Turns the module's detail layout rows into requested column names. The cache key is
	 * module_name + "detail", for example "Calldetail". On a miss the layout is read from the
	 * database and stored under that key. A relate field named team_id is requested as
	 * team_set_id. For example, rows [{type:relate,name:team_id},{type:varchar,name:phone}] give
	 * [team_set_id, phone]. A row without a name adds an empty entry.
	 */
	private void get_fields() {
		select_fields = new ArrayList<>();
		ArrayList<HashMap<String, String>> field_array_list = new ArrayList<>();

		if (Cache.getInstance().getLru().get(module_name + "detail") != null) {
			field_array_list = (ArrayList<HashMap<String, String>>) Cache.getInstance().getLru().get(module_name + "detail");
		} else {
			field_array_list = (ArrayList) db.getLayout(module_name, "detail");
			Cache.getInstance().getLru().put(module_name + "detail", field_array_list);
		}
		select_fields = new ArrayList<>();
		for (int field_row = 0; field_row < field_array_list.size(); field_row++) {
			String type = field_array_list.get(field_row).containsKey("type") ? Objects.requireNonNull(field_array_list.get(field_row).get("type")).toString() : "";
			String select_column_name = field_array_list.get(field_row).containsKey("name") ? Objects.requireNonNull(field_array_list.get(field_row).get("name")).toString() : "";

			if (type.equals("relate") && "team_id".equals(select_column_name)) {
				select_column_name = "team_set_id";
			}
			select_fields.add(select_column_name);
		}
	}

	private void getRecordDetails() {
        // Every request asks for id and assigned_user_id. Call and Message records add their own
        // fixed columns, and any other module name adds none here.
        select_fields.add("id");
		select_fields.add("assigned_user_id");

        if (module_name.equals("Call")) {
            select_fields.add("name");
            select_fields.add("start_date");
            select_fields.add("parent_type");
            select_fields.add("direction");
            select_fields.add("source_number");
            select_fields.add("destination_number");
            select_fields.add("duration");
            select_fields.add("call_status");
            select_fields.add("may_be_name");
            select_fields.add("call_back_done");
        } else if (module_name.equals("Message")) {
            select_fields.add("name");
            select_fields.add("parent_type");
            select_fields.add("description");
            select_fields.add("status");
            select_fields.add("direction");
            select_fields.add("source_number");
            select_fields.add("destination_number");
            select_fields.add("message_date");
            select_fields.add("may_be_name");
        }

		// The JSON forms of phone and email are requested only when the layout already lists the
		// plain field. They feed the multi-number lists built from the response.
		if (select_fields.contains("phone")) {
			select_fields.add("phone_json");
		}

		if (select_fields.contains("email")) {
			select_fields.add("email_json");
		}

		// The dialog is skipped for a destroyed activity, because a dialog cannot attach to a
		// destroyed window.
		if (!isDestroyed())
			AlertDialogCustom.showProgressDialog(this, this.getString(R.string.please_wait));

		getEntry.getEntry(this, module_name, record_id, select_fields, new ArrayList<>(), new GetEntry.VolleyResponseListener() {

			@Override
			public void onError(String message) {
				// Callbacks may arrive off the main thread, so all view work is posted with
				// runOnUiThread.
				runOnUiThread(() -> {
					AlertDialogCustom.dismissDialog(CallDetailActivity.this);
					APIErrorHandling.Companion.displayHttpErrorHandling(CallDetailActivity.this , message);
				});
			}

			@Override
			public void onResponse(String response) {

				runOnUiThread(() -> {
					// Both an empty body and the literal text "null" count as an empty response
					// and go to the final else branch.
					if (!response.isEmpty() && !response.equals("null")) {
						try {
                            arrayListAccounts = new ArrayList<>();
							JSONObject jsonObject = new JSONObject(response);

							// get returns an Integer for a numeric status, so only a numeric 200
							// matches. A string "200" goes to the non-200 handler.
							if (jsonObject.get("status").equals(200)) {
								// A 200 status that carries error_message is a failure.
								// arrayListAccounts stays empty, so the loop below does nothing,
								// yet the pager is still built.
								if (jsonObject.has("error_message")) {
									AlertDialogCustom.dismissDialog(CallDetailActivity.this);
									AlertDialogCustom.showDialog(CallDetailActivity.this, getResources().getString(R.string.alert), jsonObject.getString("error_message"), "MESSAGE_ERROR_TYPE");
								} else {
									JSONObject json_Response = jsonObject.getJSONObject("entry_list");
									HashMap<String, String> map = new HashMap<>();
									map.put("id", json_Response.getString("id"));
									map.put("module_name", json_Response.getString("module_name"));

                                    // Each field in name_value_list maps to an object. Every inner
                                    // entry that is not itself a JSON object writes map[field],
                                    // using its text for the "value" key and "" for any other key.
                                    // The last such entry wins. With
                                    // {"name":"phone","value":"123"}, the map first gets "" and
                                    // then "123". If "value" came first, the later "name" entry
                                    // would overwrite it with "".
                                    JSONObject name_value_object = new JSONObject(json_Response.getString("name_value_list"));
                                    Iterator<String> field_keys = name_value_object.keys();

                                    while (field_keys.hasNext()) {
                                        String currentDynamicKey = field_keys.next();

                                        try {
                                            // Parsing a plain string as an object throws here, and
                                            // the outer catch then skips that field. The detail
                                            // header is built from the remaining fields.
                                            JSONObject single_dynamic_array_object = new JSONObject(name_value_object.getString(currentDynamicKey));
                                            Iterator<String> fields_a_keys = single_dynamic_array_object.keys();
                                            while (fields_a_keys.hasNext()) {
                                                String currentDynamicKey_a = fields_a_keys.next();

                                                try {
                                                    // entries that are themselves JSON objects are skipped
                                                    new JSONObject(single_dynamic_array_object.getString(currentDynamicKey_a));
                                                } catch (Exception e) {
                                                    if (currentDynamicKey_a.equals("value"))
                                                        map.put(currentDynamicKey, single_dynamic_array_object.getString(currentDynamicKey_a));
                                                    else
                                                        map.put(currentDynamicKey, "");

                                                    // isfavorite follows the same last-entry rule.
                                                    // Boolean.parseBoolean is true only for "true", in
                                                    // any case. With
                                                    // {"name":"isfavorite","value":"true"}, favorite is
                                                    // first false and then true, and the star is filled.
                                                    if (currentDynamicKey.equals("isfavorite")) {
                                                        favorite = Boolean.parseBoolean((single_dynamic_array_object.getString(currentDynamicKey_a)));
                                                        if (favorite) {
                                                            iconFavorite.setText(R.string.faw_star);
                                                        }
                                                    }
                                                }
                                            }

                                        } catch (Exception e) {
                                            AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                                            e.printStackTrace();
                                        }
                                    }

                                    arrayListAccounts.add(map);

                                    // Both lists are reset on each response and then rebuilt from
                                    // the JSON columns. A column missing from the map is read as
                                    // "".
                                    arrayList_multi_fields_email = new ArrayList<>();
                                    arrayList_multi_fields_phone = new ArrayList<>();

                                    map = arrayListAccounts.get(0);

									if (arrayList_multi_fields_email.isEmpty()) {
										arrayList_multi_fields_email = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(map.getOrDefault("email_json" , ""), "", CallDetailActivity.this, "");
									}

									if (arrayList_multi_fields_phone.isEmpty()) {
										arrayList_multi_fields_phone = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(map.getOrDefault("phone_json" , ""), "", CallDetailActivity.this, "");
									}

									// The progress dismissal is posted again 2000 ms later on the
									// current thread's looper.
									new Handler().postDelayed(() -> AlertDialogCustom.dismissDialog(CallDetailActivity.this), 2000);
								}

								// Runs once at most, since a successful response adds a single
								// map.
								for (int i = 0; i < arrayListAccounts.size(); i++) {
									HashMap<String, String> dataItem = arrayListAccounts.get(i);

									title = dataItem.get("enjay_call_caller_info");
									account_name = dataItem.get("parent_name");

									try {
										ETN_Name = dataItem.get("may_be_name");
									} catch (Exception e) {
										e.printStackTrace();
									}

									if (title == null) {
										title = "";
									}
									if (phone_mobile == null) {
										phone_mobile = "";
									}
									if (account_name == null) {
										account_name = "";
									}
									if (ETN_Name == null) {
										ETN_Name = "";
									}

									// Inbound records take the caller's number and all other
									// directions take the callee's. For example, direction
									// "Outbound" with destination_number "12345" sets phone_mobile
									// to "12345".
									if ("Inbound".equals(dataItem.get("direction"))) {
										phone_mobile = ReturnStringFromMap("source_number", dataItem);
									} else {
										phone_mobile = ReturnStringFromMap("destination_number", dataItem);
									}

									// The display name comes from parent_name. It stays unchanged
									// when parent_name is missing or empty.
									String parent_name = dataItem.get("parent_name") == null ? "" : dataItem.get("parent_name");

									if (parent_name != null && !parent_name.isEmpty()) {
										name = parent_name;
									}

									if (phone_mobile == null) {
										phone_mobile = "";
									}
									if (name == null) {
										name = "";
									}
									// With no parent name and no number, the header falls back to
									// the record's name field, and to "Unknown" when that is empty
									// too.
									if (name.isEmpty() && phone_mobile.isEmpty()) {
										name = ReturnStringFromMap("name", dataItem);

										if (name != null && name.isEmpty()) {
											name = "Unknown";
										}
									}
									// Missing columns default to "", so records without them fall
									// to the final else of each branch below.
									String call_status = dataItem.getOrDefault("call_status", "");
									String direction = dataItem.getOrDefault("direction", "");
                                    String call_back_done = dataItem.getOrDefault("call_back_done", "");

									String recordingFile = dataItem.getOrDefault("synapse_recording_link", "");
									startDateTime = dataItem.getOrDefault("start_date", "");

                                    // The attach button is hidden when the record has no recording
                                    // link.
                                    if (recordingFile == null || recordingFile.isEmpty()) {
										relativeLayoutAttachFile.setVisibility(View.GONE);
									}

									// Picks the avatar icon from module, status and direction,
									// checking Planned first. Each load is guarded by isDestroyed
									// because Glide rejects loads for a destroyed activity.
									switch (module_name) {
										// For calls, Held is green and Not Held red, with an
										// incoming or outgoing icon by direction. For example,
										// Outbound with Not Held gives a red outgoing phone. Any
										// other combination shows the block icon.
										case "Call":
											if ("Planned".equals(call_status)) {
												if (!isDestroyed()) {
													Glide.with(CallDetailActivity.this).load("")
															.thumbnail(0.5f)
															.placeholder(new IconicsDrawable(CallDetailActivity.this)
																	.icon(CommunityMaterial.Icon.cmd_calendar_clock)
																	.colorRes(R.color.colorAccent)
																	.sizeDp(40)
																	.paddingDp(10)
															)
															.diskCacheStrategy(DiskCacheStrategy.ALL)
															.into(profileView);
												}
											} else if ("Inbound".equals(direction) && "Held".equals(call_status)) {
												if (!isDestroyed()) {
													Glide.with(CallDetailActivity.this).load("")
															.thumbnail(0.5f)
															.placeholder(new IconicsDrawable(CallDetailActivity.this)
																	.icon(CommunityMaterial.Icon.cmd_phone_incoming)
																	.colorRes(R.color.colorGreen)
																	.sizeDp(40)
																	.paddingDp(10)
															)
															.diskCacheStrategy(DiskCacheStrategy.ALL)
															.into(profileView);
												}
											} else if ("Outbound".equals(direction) && "Held".equals(call_status)) {
												if (!isDestroyed()) {
													Glide.with(CallDetailActivity.this).load("")
															.thumbnail(0.5f)
															.placeholder(new IconicsDrawable(CallDetailActivity.this)
																	.icon(CommunityMaterial.Icon.cmd_phone_outgoing)
																	.colorRes(R.color.colorGreen)
																	.sizeDp(40)
																	.paddingDp(10)
															)
															.diskCacheStrategy(DiskCacheStrategy.ALL)
															.into(profileView);
												}
											} else if ("Inbound".equals(direction) && "Not Held".equals(call_status)) {
												if (!isDestroyed()) {
													Glide.with(CallDetailActivity.this).load("")
															.thumbnail(0.5f)
															.placeholder(new IconicsDrawable(CallDetailActivity.this)
																	.icon(CommunityMaterial.Icon.cmd_phone_incoming)
																	.colorRes(R.color.colorRed)
																	.sizeDp(40)
																	.paddingDp(10)
															)
															.diskCacheStrategy(DiskCacheStrategy.ALL)
															.into(profileView);
												}
											} else if ("Outbound".equals(direction) && "Not Held".equals(call_status)) {
												if (!isDestroyed()) {
													Glide.with(CallDetailActivity.this).load("")
															.thumbnail(0.5f)
															.placeholder(new IconicsDrawable(CallDetailActivity.this)
																	.icon(CommunityMaterial.Icon.cmd_phone_outgoing)
																	.colorRes(R.color.colorRed)
																	.sizeDp(40)
																	.paddingDp(10)
															)
															.diskCacheStrategy(DiskCacheStrategy.ALL)
															.into(profileView);
												}
											} else {
												if (!isDestroyed()) {
													Glide.with(CallDetailActivity.this).load("")
															.thumbnail(0.5f)
															.placeholder(new IconicsDrawable(CallDetailActivity.this)
																	.icon(CommunityMaterial.Icon.cmd_block_helper)
																	.colorRes(R.color.colorAccent)
																	.sizeDp(40)
																	.paddingDp(10)
															)
															.diskCacheStrategy(DiskCacheStrategy.ALL)
															.into(profileView);
												}
											}
											break;
										// For messages, the small SMS icon is also set to match
										// the avatar: green for Inbound and orange reply for
										// Outbound.
										case "Message":
											if ("Planned".equals(call_status)) {
												if (!isDestroyed()) {
													Glide.with(CallDetailActivity.this).load("")
															.thumbnail(0.5f)
															.placeholder(new IconicsDrawable(CallDetailActivity.this)
																	.icon(CommunityMaterial.Icon.cmd_calendar_clock)
																	.colorRes(R.color.colorAccent)
																	.sizeDp(40)
																	.paddingDp(10)
															)
															.diskCacheStrategy(DiskCacheStrategy.ALL)
															.into(profileView);

													smsImageView.setImageDrawable(new IconicsDrawable(CallDetailActivity.this)
															.icon(CommunityMaterial.Icon.cmd_calendar_clock)
															.colorRes(R.color.colorAccent)
															.sizeDp(20)
													);
												}

											} else if ("Inbound".equals(direction)) {
												if (!isDestroyed()) {
													Glide.with(CallDetailActivity.this).load("")
															.thumbnail(0.5f)
															.placeholder(new IconicsDrawable(CallDetailActivity.this)
																	.icon(CommunityMaterial.Icon.cmd_message_text)
																	.colorRes(R.color.colorGreen)
																	.sizeDp(40)
																	.paddingDp(10)
															)
															.diskCacheStrategy(DiskCacheStrategy.ALL)
															.into(profileView);

													smsImageView.setImageDrawable(new IconicsDrawable(CallDetailActivity.this)
															.icon(CommunityMaterial.Icon.cmd_message_text)
															.colorRes(R.color.colorGreen)
															.sizeDp(20)
													);
												}
											} else if ("Outbound".equals(direction)) {
												if (!isDestroyed()) {
													Glide.with(CallDetailActivity.this).load("")
															.thumbnail(0.5f)
															.placeholder(new IconicsDrawable(CallDetailActivity.this)
																	.icon(CommunityMaterial.Icon.cmd_message_reply_text)
																	.colorRes(R.color.colorOrange)
																	.sizeDp(40)
																	.paddingDp(10)
															)
															.diskCacheStrategy(DiskCacheStrategy.ALL)
															.into(profileView);

													smsImageView.setImageDrawable(new IconicsDrawable(CallDetailActivity.this)
															.icon(CommunityMaterial.Icon.cmd_message_reply_text)
															.colorRes(R.color.colorOrange)
															.sizeDp(20)
													);
												}
											} else {
												if (!isDestroyed()) {
													Glide.with(CallDetailActivity.this).load("")
															.thumbnail(0.5f)
															.placeholder(new IconicsDrawable(CallDetailActivity.this)
																	.icon(CommunityMaterial.Icon.cmd_block_helper)
																	.colorRes(R.color.colorAccent)
																	.sizeDp(40)
																	.paddingDp(10)
															)
															.diskCacheStrategy(DiskCacheStrategy.ALL)
															.into(profileView);

													smsImageView.setImageDrawable(new IconicsDrawable(CallDetailActivity.this)
															.icon(CommunityMaterial.Icon.cmd_block_helper)
															.colorRes(R.color.colorAccent)
															.sizeDp(20)
													);
												}
											}
											break;
										// WhatsApp records use the same green icon for either
										// direction. Only Planned and an unknown direction differ.
										case "whatsapp":
											if ("Planned".equals(call_status)) {
												if (!isDestroyed()) {
													Glide.with(CallDetailActivity.this).load("")
															.thumbnail(0.5f)
															.placeholder(new IconicsDrawable(CallDetailActivity.this)
																	.icon(CommunityMaterial.Icon.cmd_calendar_clock)
																	.colorRes(R.color.colorAccent)
																	.sizeDp(40)
																	.paddingDp(10)
															)
															.diskCacheStrategy(DiskCacheStrategy.ALL)
															.into(profileView);
												}
											} else if ("Inbound".equals(direction)) {
												if (!isDestroyed()) {
													Glide.with(CallDetailActivity.this).load("")
															.thumbnail(0.5f)
															.placeholder(new IconicsDrawable(CallDetailActivity.this)
																	.icon(CommunityMaterial.Icon.cmd_whatsapp)
																	.colorRes(R.color.colorWhatsApp)
																	.sizeDp(40)
																	.paddingDp(10)
															)
															.diskCacheStrategy(DiskCacheStrategy.ALL)
															.into(profileView);
												}
											} else if ("Outbound".equals(direction)) {
												if (!isDestroyed()) {
													Glide.with(CallDetailActivity.this).load("")
															.thumbnail(0.5f)
															.placeholder(new IconicsDrawable(CallDetailActivity.this)
																	.icon(CommunityMaterial.Icon.cmd_whatsapp)
																	.colorRes(R.color.colorWhatsApp)
																	.sizeDp(40)
																	.paddingDp(10)
															)
															.diskCacheStrategy(DiskCacheStrategy.ALL)
															.into(profileView);
												}
											} else {
												if (!isDestroyed()) {
													Glide.with(CallDetailActivity.this).load("")
															.thumbnail(0.5f)
															.placeholder(new IconicsDrawable(CallDetailActivity.this)
																	.icon(CommunityMaterial.Icon.cmd_block_helper)
																	.colorRes(R.color.colorAccent)
																	.sizeDp(40)
																	.paddingDp(10)
															)
															.diskCacheStrategy(DiskCacheStrategy.ALL)
															.into(profileView);
												}
											}
											break;
										default:
											if (!isDestroyed()) {
												Glide.with(CallDetailActivity.this).load("")
														.thumbnail(0.5f)
														.placeholder(new IconicsDrawable(CallDetailActivity.this)
																.icon(CommunityMaterial.Icon.cmd_block_helper)
																.colorRes(R.color.colorAccent)
																.sizeDp(40)
																.paddingDp(10)
														)
														.diskCacheStrategy(DiskCacheStrategy.ALL)
														.into(profileView);
											}
											break;
									}
									// Calls are timed by start_date and every other module by
									// message_date.
									String time_date = "";
									if ("Call".equals(module_name)) {
										time_date = dataItem.getOrDefault("start_date", "");
									} else {
										time_date = dataItem.getOrDefault("message_date", "");
									}

									// Reference Time in Milliseconds
									if (time_date == null || time_date.isEmpty()) {
										time_date = "";
									}
									// The value is converted with "UTC" and the LOGIN_TIMEZONE
									// key, then parsed in the login time zone, so both steps use
									// the same zone. If parsing fails, milliseconds stays 0.
									SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									formatter.setTimeZone(TimeZone.getTimeZone(myPreference.getData("LOGIN_TIMEZONE")));
									Date date = null;
									long milliseconds = 0;

									try {
										date = formatter.parse(Utility.getDateTime(CallDetailActivity.this, time_date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "UTC", "LOGIN_TIMEZONE", ""));
										if (date != null) {
											milliseconds = date.getTime();
										}
									} catch (ParseException e) {
										e.printStackTrace();
									}

									// The may-be name is shown only when the record has no parent
									// name.
									if (name.isEmpty() && !ETN_Name.isEmpty()) {
										enjaytruenumber.setVisibility(View.VISIBLE);
										tvtruename.setText("(May be) " + ETN_Name);
									}

									// Without a parent name, the header shows the masked number
									// with the callback marker, and name is then taken from the
									// name field for the templates and the pager. With a parent
									// name, the header shows the name unmasked. In both cases the
									// description is visible only for Message records.
									if (name.isEmpty()) {
										addCallBack(true, phone_mobile, call_back_done);
										name = ReturnStringFromMap("name", dataItem);
										if ("Message".equals(dataItem.get("module_name"))) {
											tvdescription.setVisibility(View.VISIBLE);
											tvdescription.setText(FromHtml.getHtmlBoldUnderLine(dataItem.get("description"), false, false));

										} else {
											tvdescription.setVisibility(View.GONE);
										}
									} else {
										addCallBack(false, name, call_back_done);
										if (module_name.equals("Message")) {
											tvdescription.setVisibility(View.VISIBLE);
											tvdescription.setText(FromHtml.getHtmlBoldUnderLine(dataItem.get("description"), false, false));
										} else {
											tvdescription.setVisibility(View.GONE);
										}
									}
									// An empty date clears the timestamp. A date that failed to
									// parse shows time relative to 0 milliseconds.
									if (!time_date.isEmpty()) {
										tvTimestamp.setReferenceTime(milliseconds);
									}
									else {
										tvTimestamp.setText("");
									}

								}

								// The account line is only written when there is text, so an empty
								// parent_name leaves the previous value on screen.
								if (!account_name.isEmpty()) {
									accountView.setText(FromHtml.getHtmlBoldUnderLine(account_name, false, false));
								}

								AlertDialogCustom.dismissDialog(CallDetailActivity.this);
							} else {
								AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                                // Non-200 statuses are left to the shared handler after the
                                // progress dialog closes.
                                APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(CallDetailActivity.this, jsonObject);
                            }
						} catch (JSONException e) {
							e.printStackTrace();
							AlertDialogCustom.dismissDialog(CallDetailActivity.this);
							if (!isDestroyed())
								AlertDialogCustom.showDialog(CallDetailActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
						}

                        // A new adapter and mediator are built after every non-empty response,
                        // including refreshes and error branches. The adapter gets the raw
                        // response and the parsed list. An offscreen limit equal to the tab count
                        // keeps both pages alive.
                        final ContactPagerAdapter adapter = new ContactPagerAdapter(getSupportFragmentManager(), getLifecycle(), tabLayout.getTabCount(), record_id, module_name, name, response, arrayListAccounts);
						mViewPager.setAdapter(adapter);
						mViewPager.setOffscreenPageLimit(tabLayout.getTabCount());

                        new TabLayoutMediator(tabLayout, mViewPager,
                                new TabLayoutMediator.TabConfigurationStrategy() {
                                    @Override
                                    public void onConfigureTab(TabLayout.Tab tab, int position) {
                                        tab.setText(tabTypes.get(position));
                                    }
                                }).attach();
					} else {
						// Reached for an empty or "null" body. No pager is built in that case.
						AlertDialogCustom.dismissDialog(CallDetailActivity.this);
						AlertDialogCustom.showDialog(CallDetailActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
					}
				});
			}
		});

	}

    /**
     * Returns "" when the key is absent. getOrDefault still returns a stored null, which is why
     * callers check for null afterwards.
     */
    private String ReturnStringFromMap(String key, HashMap<String, String> data) {

        String stringFromMap = "";
        stringFromMap = data.getOrDefault(key, stringFromMap);
        return stringFromMap;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops items from repeating when the menu is rebuilt.
        menu.clear();
        getMenuInflater().inflate(R.menu.duplicate_option_menu, menu);
        MenuItem delete_record_icon = menu.findItem(R.id.delete_record1);
        delete_record_icon.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_delete)
                .colorRes(R.color.white)
                .sizeDp(18));
        delete_record_icon.setVisible(true);


        // With delete_record1 shown, the other delete item is hidden so only one delete entry
        // appears.
        if (delete_record_icon.isVisible()) {
            MenuItem unDeleteItem = menu.findItem(R.id.delete_record);
            unDeleteItem.setVisible(false);
        }

        menu.findItem(R.id.share_record)
                .setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_share_variant)
                        .colorRes(Utils.getAttr(this, "colorAccent"))
                        .sizeDp(18));


        menu.findItem(R.id.refresh_record)
                .setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_refresh)
                        .colorRes(R.color.white)
                        .sizeDp(18));

        // Duplicate and the overflow item are hidden on this screen. CheckConfig decides whether
        // the video item shows for this module.
        menu.findItem(R.id.create_duplicate)
                .setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_content_copy)
                        .colorRes(Utils.getAttr(this, "colorAccent"))
                        .sizeDp(18))
                .setVisible(false);

        menu.findItem(R.id.action_more)
                .setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_dots_vertical)
                        .colorRes(R.color.white)
                        .sizeDp(18))
                .setVisible(false);

        CheckConfig.Companion.makeYoutubeIconVisible(this, "show", module_name, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Share and the video item fall through to super's return value. Delete and refresh
        // consume the event.
        if (id == R.id.share_record) {
            Utils.getInstance().shareLink(module_name, record_id, this);
        } else if (id == R.id.delete_record1) {
			AlertDialogCustom.showQuestionDialog(this, this.getString(R.string.yes), this.getString(R.string.no), "Confirmation", "Are you sure you want to delete ? ", new AlertDialogCustom.AlertDialogClickListener() {
				@Override
				public void positiveClickListener() {
					// Deletion starts only after Yes. Both answers close the question dialog.
					deleteContact();
					AlertDialogCustom.dismissDialog(CallDetailActivity.this);
				}

				@Override
				public void negativeClickListener() {
					AlertDialogCustom.dismissDialog(CallDetailActivity.this);
				}
			});

			return true;

		} else if (id == R.id.refresh_record) {
			// Refresh sends the request again and rebuilds the header and pager from the new
			// response.
			getRecordDetails();
			return true;
		} else if (id == R.id.youtube) {
            CheckConfig.Companion.openYoutubeActivity(this, "show", module_name);
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Handles the response the same way as the fetch. Only a 200 status with no error_message
     * shows success and finishes the activity. The success toast uses the application context
     * because the activity is closing.
     */
    private void deleteContact() {

        deleteRecord.deleteRecord(this, module_name, record_id, new DeleteRecord.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                runOnUiThread(() -> {
                    AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                    APIErrorHandling.Companion.displayHttpErrorHandling(CallDetailActivity.this , message);
                });
            }

            @Override
            public void onResponse(String response) {

                runOnUiThread(() -> {
                    if (!response.isEmpty() && !response.equals("null")) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            // A 200 status carrying error_message leaves the screen open with a
                            // warning toast.
                            if (jsonObj.get("status").equals(200)) {
                                if (jsonObj.has("error_message")) {
                                    String error_message = jsonObj.getString("error_message");
                                    AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                                    ToastMsgCustom.ShowWarningMsg(CallDetailActivity.this, error_message);
                                } else {
                                    AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                                    ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), R.string.delete_success);
									finish();
                                }
                            } else {
                                AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                                APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(CallDetailActivity.this, jsonObj);
                            }
                        } catch (final JSONException e) {
                            AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                            AlertDialogCustom.showDialog(CallDetailActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                        AlertDialogCustom.showDialog(CallDetailActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                    }

                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Builds the list of numbers to offer. The list holds the displayed labels of the
        // phone_json numbers plus the masked phone_mobile. phonemap_data pairs each raw number
        // with its label, and GetKeyBasedOnDomValue is given the chosen label and that map. If
        // phone_mobile is already a key, its label is replaced and it appears twice in the list.
        LinkedHashMap<String, String> phonemap_data = Utils.GetMultiFieldDataOnSingleArrayList(this, arrayList_multi_fields_phone , "phone_number");
        Collection<String> key_set = phonemap_data.values();
        ArrayList<String> key_list = new ArrayList<>(key_set);
        if (!(phone_mobile == null) && !phone_mobile.isEmpty()) {
            try {
                String masked_Phone = Utils.ApplyMaskingIfConfigured(this , phone_mobile.trim().length() , phone_mobile , "MASK_PHONE_NUMBER");
                phonemap_data.put(phone_mobile , masked_Phone);
                key_list.add(masked_Phone);
            } catch (Exception e) {
                e.printStackTrace();
                key_list.add(phone_mobile);
                phonemap_data.put(phone_mobile , phone_mobile);
            }
        }

        final ArrayList<String> phone_numbers = key_list;

        if (v.getId() == R.id.relativeLayoutCall) {
            // The call button dials directly when there is one number, shows a picker when there
            // are several, and shows a warning when there are none.
            if (phone_numbers.size() == 1) {
                String phone_number = phone_numbers.get(0);
                Utils.ClickToDialPhone(this, phone_number, Utils.GetKeyBasedOnDomValue(phone_number, phonemap_data), module_name, record_id);
            } else if (phone_numbers.size() > 1) {
                AlertDialog.Builder contact_phone_builder = new AlertDialog.Builder(this);
                contact_phone_builder.setTitle("Pick a Number");
                contact_phone_builder.setCustomTitle(Utils.getAlertHeaderView("Pick a Number" , this));
                contact_phone_builder.setItems(phone_numbers.toArray(new String[0]), (dialog1, item_phone) -> {
                    String phone_number = phone_numbers.get(item_phone);
                    Utils.ClickToDialPhone(this, phone_number, Utils.GetKeyBasedOnDomValue(phone_number, phonemap_data), module_name, record_id);
                });
                AlertDialog alert_phone = contact_phone_builder.create();
                alert_phone.show();
            } else {
                ToastMsgCustom.ShowWarningMsg(this, getString(R.string.phone_number_not_available));
            }
        } else if (v.getId() == R.id.relativeLayoutSMS) {

            // SMS uses the same one, several or none rule and passes the looked-up number and the
            // current name to the template flow.
            if (phone_numbers.size() == 1) {
                String phone_Number = Utils.GetKeyBasedOnDomValue(phone_numbers.get(0), phonemap_data);
                Utils.getSMSTemplate(this, module_name, record_id, phone_Number, "SMS", name , "");
            } else if (phone_numbers.size() > 1) {
                AlertDialog.Builder contact_phone_builder = new AlertDialog.Builder(this);
                contact_phone_builder.setTitle("Pick a Number");
                contact_phone_builder.setCustomTitle(Utils.getAlertHeaderView("Pick a Number" , this));
                contact_phone_builder.setItems(phone_numbers.toArray(new String[0]), (dialog1, item_phone) -> {
                    String phone_Number = Utils.GetKeyBasedOnDomValue(phone_numbers.get(item_phone), phonemap_data);
                    Utils.getSMSTemplate(this, module_name, record_id, phone_Number, "SMS", name , "");
                });
                AlertDialog alert_phone = contact_phone_builder.create();
                alert_phone.show();
            } else {
                ToastMsgCustom.ShowWarningMsg(this, getString(R.string.phone_number_not_available));
            }
        } else if (v.getId() == R.id.relativeLayoutWhatsApp) {
            // WhatsApp needs at least one number. When the preference check fails, nothing happens
            // here.
            if (phone_numbers.size() > 0) {
                if (IntentActions.Companion.checkWhatsAppPreference(this)) {
                    if (phone_numbers.size() == 1) {
                        String phone_Number = Utils.GetKeyBasedOnDomValue(phone_numbers.get(0), phonemap_data);
                        Utils.getSMSTemplate(this, module_name, record_id, phone_Number, "WhatsApp", name , "");
                    } else if (phone_numbers.size() > 1) {
                        AlertDialog.Builder contact_phone_builder = new AlertDialog.Builder(this);
                        contact_phone_builder.setTitle("Pick a Number");
                        contact_phone_builder.setCustomTitle(Utils.getAlertHeaderView("Pick a Number" , this));
                        contact_phone_builder.setItems(phone_numbers.toArray(new String[0]), (dialog1, item_phone) -> {
                            String number_got = Utils.GetKeyBasedOnDomValue(phone_numbers.get(item_phone), phonemap_data);
                            Utils.getSMSTemplate(this, module_name, record_id, number_got, "WhatsApp", name , "");
                        });
                        AlertDialog alert_phone = contact_phone_builder.create();
                        alert_phone.show();
                    }
                }
            } else {
                ToastMsgCustom.ShowWarningMsg(getApplicationContext(), getString(R.string.phone_number_not_available));
            }
        }
		else if (v.getId() == R.id.relativeLayoutAttachFile) {
			// The only caller passes null, so the picker opens without initial data.
			openFilePickerWithUri(null);

		}

    }

	/**
	 * A null URI is ignored. Otherwise the decoded URI string is handled by CallRecording, and a
	 * one-entry list holding the file and its generated name is passed to
	 * updateRecordingFileInRecord.
	 */
	private void handleSelectedFileUri(Uri fileUri) {
		if (fileUri != null) {
			String mergedString = fileUri.toString();
			mergedString = CallRecording.Companion.decodeAndReplace(mergedString);


			CallRecording.Companion.splitUriByLastSlash(mergedString);

			File file = new File(String.valueOf(fileUri));
			ArrayList<Map<String, Object>> files = new ArrayList<>();
			Map<String, Object> photoData = new LinkedHashMap<>();
			photoData.put("file", file);
			photoData.put("fileName", CallRecording.Companion.getCustomizedFileName(photoData.getOrDefault("date_start", "").toString(), file));
			files.add(photoData);
			CallRecording.Companion.updateRecordingFileInRecord(this, files);

		}

	}

	private void openFilePickerWithUri(Uri initialUri) {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("audio/*");

		if (initialUri != null && !initialUri.equals("")) {
			intent.setData(initialUri);
		}
		filePickerLauncher.launch(intent);
	}

    /**
     * Writes the header name line. When data is true, Phutta is treated as a phone number and
     * masked; if masking throws, the raw text is kept. A CallBack of "1" uses the callback-done
     * formatting and anything else uses plain formatting. CallBack must not be null.
     */
    public void addCallBack(boolean data ,String Phutta , String CallBack) {
        String res =  Phutta;
        if (data) {
            try {
                res = Utils.ApplyMaskingIfConfigured(this , Phutta.trim().length() , Phutta , "MASK_PHONE_NUMBER");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (CallBack.equals("1")) {
            nameView.setText(FromHtml.getCallBackDoneIcon(res));
        } else {
            nameView.setText(FromHtml.getHtmlBoldUnderLine(res, false, false));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void CallMethod() {
        ShowCaseView();
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
