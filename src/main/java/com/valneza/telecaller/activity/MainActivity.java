package com.valneza.telecaller.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.valneza.telecaller.R;
import com.valneza.telecaller.Actions.EmailComposeActivity;
import com.valneza.telecaller.activity.create.CampaignCreateActivity;
import com.valneza.telecaller.activity.create.CheckOutActivity;
import com.valneza.telecaller.activity.create.DynamicCreateActivity;
import com.valneza.telecaller.activity.create.UserProfileActivity;
import com.valneza.telecaller.activity.details.CallDetailActivity;
import com.valneza.telecaller.activity.details.CampaignDetailActivity;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.activity.details.DynamicDetailsActivity;
import com.valneza.telecaller.activity.details.EmailDetailActivity;
import com.valneza.telecaller.activity.others.LoginActivity;
import com.valneza.telecaller.activity.others.LogoutActivity;
import com.valneza.telecaller.activity.settings.SamvadHelpAndSupportFragment;
import com.valneza.telecaller.adapter.NavigationMenuListAdapter;
import com.valneza.telecaller.attendance.AttendanceMain;
import com.valneza.telecaller.attendance.MarkAttendanceRemainder;
import com.valneza.telecaller.autoDialer.autoDialerUtils.SyncRequest;
import com.valneza.telecaller.autoDialer.data.model.CachedApiRequest;
import com.valneza.telecaller.callRecordings.CallRecording;
import com.valneza.telecaller.calllogs.CallLogSingleton;
import com.valneza.telecaller.calllogs.CallSMSSettingActivity;
import com.valneza.telecaller.calllogs.CallsSyncingWorker;
import com.valneza.telecaller.convertLead.ConvertLeadActivity;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.AskPermission;
import com.valneza.telecaller.custom.FontCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.fragment.AboutUsFragment;
import com.valneza.telecaller.fragment.DashboardFragment;
import com.valneza.telecaller.fragment.RecentlyViewedFragment;
import com.valneza.telecaller.fragment.SettingNewFragment;
import com.valneza.telecaller.kotlinRoom.AsyncTaskCoroutine;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.ImportContact;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.list.ModuleListFragment;
import com.valneza.telecaller.list.PhoneNumberValidation;
import com.valneza.telecaller.models.NavigationMenuList;
import com.valneza.telecaller.quotation.QuotationMainActivity;
import com.valneza.telecaller.scopeStorage.AndroidDataStorage;
import com.valneza.telecaller.scopeStorage.Logger;
import com.valneza.telecaller.services.DBService;
import com.valneza.telecaller.services.ScheduleSaveUserDetails;
import com.valneza.telecaller.services.ScheduleYoutubeVideos;
import com.valneza.telecaller.services.ServiceManager;
import com.valneza.telecaller.singleton.BackHandledFragment;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.singleton.TaskExecutor;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.DBHandler;
import com.valneza.telecaller.sqlitedb.userList.RoomDataBase;
import com.valneza.telecaller.util.Utils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.Iconics;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements BackHandledFragment.BackHandlerInterface {


	private String Session;

	public static MySharedPreference myPreference;

	private DBHandler dbHandler;
	private DBDynamicForm db1;
	private boolean doubleBackToExitPressedOnce;
	public FrameLayout frame;
	public DrawerLayout drawerLayout;
	private AskPermission askPermission;
	private BottomNavigationView nav;
	public ListView module_list;
	public NavigationMenuListAdapter menuListAdapter;
	public ArrayList<NavigationMenuList> arrayOfMenu = new ArrayList<NavigationMenuList>();
	private String selectedMenuItem;
	String startScreenSelectedItem = "Dashboard";
	public ActionBarDrawerToggle mDrawerToggle;
	private final Handler handler = new Handler();
	private NavigationView navigationView;
	private String userID;
	private ImportContact importContact;
	private boolean isForceUpdate = false;
	private int Counter = 0;
	public int PICK_CONTACT = 179;
	public int PICK_LEAD = 180;
	private BackHandledFragment selectedFragment;

	private RoomDataBase roomDataBase;
	private AppUpdateManager mAppUpdateManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myPreference = MySharedPreference.getInstance(this);

		int theme = myPreference.getDataInt("Theme");
		setTheme(theme);

		// Fills in defaults for language and list view type on first run, before languageSelection
		// and the layout read them.
		if (myPreference.getData("LOGIN_LAUNGAUE") == null || myPreference.getData("LOGIN_LAUNGAUE").isEmpty())
			myPreference.saveData("LOGIN_LAUNGAUE", "en");

		if (myPreference.getData("VIEW_TYPE") == null || myPreference.getData("VIEW_TYPE").isEmpty())
			myPreference.saveData("VIEW_TYPE", "card");

		// set up font icons
		Iconics.registerFont(new FontAwesome());

		// For Language
		UniversalSingletons.Companion.languageSelection(this);

		// set main layout
		setContentView(R.layout.activity_main);

		// status bar
		CheckConfig.Companion.applyStatusBarColor(this);

		// set up toolbar
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		askPermission = AskPermission.getInstance();
		importContact = new ImportContact().getInstance(this);
		dbHandler = new DBHandler(this);
		db1 = DBDynamicForm.getInstance(this);
		roomDataBase = RoomDataBase.Companion.getInstance(this);
		AndroidDataStorage ads = new AndroidDataStorage().getInstance(this);

		// Delete Quotation pdf folder
		ads.deleteDirAndFiles(this, "Quotation");

		// Delete File folder
		ads.deleteDirAndFiles(this, " Files");

		// layout
		frame = findViewById(R.id.frame);
		drawerLayout = findViewById(R.id.drawer_layout);
		navigationView = findViewById(R.id.nav_view);
		module_list = navigationView.findViewById(R.id.navList);
		TextView name = navigationView.findViewById(R.id.name);
		TextView email = navigationView.findViewById(R.id.website);
		IconicsTextView imgProfile = navigationView.findViewById(R.id.img_profile);
		IconicsTextView signOut = navigationView.findViewById(R.id.signOut);
		EditText module_search = navigationView.findViewById(R.id.module_search);
		nav = findViewById(R.id.navigationView);
		nav.setBackground(null);

		//action for sign out
		signOut.setOnClickListener(v -> AlertDialogCustom.showQuestionDialog(this,
				this.getString(R.string.yes),
				this.getString(R.string.no),
				"Sign-Out",
				this.getString(R.string.sing_out_msg),
				new AlertDialogCustom.AlertDialogClickListener() {
					@Override
					public void positiveClickListener() {
						Intent mIntent = new Intent(MainActivity.this, LogoutActivity.class);
						startActivity(mIntent);
						finish();
					}

					@Override
					public void negativeClickListener() {
						AlertDialogCustom.dismissDialog(MainActivity.this);
					}
				}));

		//action for bottom navigation
		nav.setOnItemSelectedListener(item -> {
			int itemId = item.getItemId();
			if (itemId == R.id.first_nav) {
				StartScreenPerform();

			} else if (itemId == R.id.second_nav) {
				// The second tab always opens the counterpart of the start screen: Lead when the
				// start screen is Dashboard, Dashboard otherwise.
				String module_name1 = startScreenSelectedItem.equals("Dashboard") ? "Lead" : "Dashboard";

				Bundle bundle = new Bundle();
				bundle.putString("module_name", module_name1);

				Fragment leadFragment = getHomeFragment(module_name1);
				leadFragment.setArguments(bundle);

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
				fragmentTransaction.replace(R.id.frame, leadFragment);
				// commitAllowingStateLoss lets a tab switch go through even after state is saved;
				// the cost is that such a switch can be lost on restore.
				fragmentTransaction.commitAllowingStateLoss();

			} else if (itemId == R.id.centerButton) {
				// show call list
				String Module = "Call";

				Bundle bun1 = new Bundle();
				bun1.putString("module_name", Module);

				Fragment callFragment = getHomeFragment(Module);
				callFragment.setArguments(bun1);

				FragmentManager fragmentManager1 = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
				fragmentTransaction1.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
				fragmentTransaction1.replace(R.id.frame, callFragment);
				fragmentTransaction1.commitAllowingStateLoss();

			} else if (itemId == R.id.third_nav) {
				Bundle bun = new Bundle();
				bun.putString("module_name", "Attendance");
				bun.putString("Attendance_Flag", "navigation_list");

				Fragment attendanceFragment = getHomeFragment("Attendance");
				attendanceFragment.setArguments(bun);

				FragmentManager fragmentManager2 = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
				fragmentTransaction2.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
				fragmentTransaction2.replace(R.id.frame, attendanceFragment);
				fragmentTransaction2.commitAllowingStateLoss();

			} else {
				//open more drawer
				if (myPreference.getBooleanData("KEY_SAMVAD_EXTRA_MODULES")) {
					if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
						drawerLayout.closeDrawer(GravityCompat.END);
					} else {
						drawerLayout.openDrawer(GravityCompat.END);
					}
				} else {
					loadFragment(new SettingNewFragment());
					toolbar.setTitle("Settings");
				}
			}

			return true;
		});

		OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {

				// A fragment that consumes the back press wins first. An open end drawer is closed
				// next. Exiting needs two presses.
				boolean isHandled = selectedFragment != null && selectedFragment.onBackPressed();
				if (isHandled) {
					drawerLayout.closeDrawers();
				} else if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
					drawerLayout.closeDrawers();
				} else if (doubleBackToExitPressedOnce) {
					finish();
				} else {
					// The flag is never cleared, so after the first prompt any later unconsumed
					// back press finishes the activity, however much time has passed.
					doubleBackToExitPressedOnce = true;
					Utils.Call_Snackbar(MainActivity.this, "Press again to exit");
				}
			}
		};

		getOnBackPressedDispatcher().addCallback(onBackPressedCallback);

		TextView app_version = navigationView.findViewById(R.id.tvAppVersion);
		try {
			app_version.setText("v" + UniversalSingletons.Companion.getVersionName(this));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// session
		userID = myPreference.getData("LOGIN_USER_ID");
		Session = myPreference.getData("LOGIN_TOKEN");

		String name_user = myPreference.getData("LOGIN_FNAME");
		String Email = myPreference.getData("LOGIN_LNAME");

		// contact detail module configuration
		ContactDetailModuleConfiguration();

		// check for a previous crash
		Logger.Companion.checkForCrash(this);

		// enable user wise sync
		myPreference.saveData("IS_USER_WISE_ENABLE", "1");

		try {
			myPreference.saveData("version_upgrade", UniversalSingletons.Companion.getVersionName(this));
			myPreference.saveData("version_code", String.valueOf(UniversalSingletons.Companion.getVersionCode(this)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// call & sms sync
		callSyncingServiceSchedule();
		fetchYoutubeVideos();

		// for send whatsapp message
		Default_Config_WA_sent_setting();

		// call info popup settings
		callInfoPopupSettings();

		AttendanceViewInNavigation();

		name.setText(name_user + " " + Email);
		String emailText = myPreference.getData("LOGIN_EMAIL");
		if (emailText == null) emailText = "";
		email.setText(emailText);

		//creating empty array
		arrayOfMenu = new ArrayList<NavigationMenuList>();
		//setting adapter
		menuListAdapter = new NavigationMenuListAdapter(MainActivity.this, arrayOfMenu, "main");
		// Must run after menuListAdapter is created and before addItemsRunTime, which reads
		// startScreenSelectedItem to decide which entries to leave out.
		StartScreenPerform();
		//action for entering text in the search box
		module_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				//call filter function
				menuListAdapter.getFilter().filter(charSequence.toString());
			}

			@SuppressLint("NotifyDataSetChanged")
			@Override
			public void afterTextChanged(Editable editable) {
				//notify the adapter
				menuListAdapter.notifyDataSetChanged();
				//check if no result found
				if (menuListAdapter.getCount() == 0) {
					//set adapter
					module_list.setAdapter(menuListAdapter);
					//notify the adapter
					menuListAdapter.notifyDataSetChanged();
				}
			}
		});
		//action on item click on the list view
		module_list.setOnItemClickListener((parent, view, position, id) -> {
			NavigationMenuList navigationItemModel = menuListAdapter.getItem(position);
			String key_module_item = "";

			if (navigationItemModel != null) {
				key_module_item = navigationItemModel.getModule_key();
			}

			// Rows with the KEY_OTHER key are not navigable, so the drawer stays open and the
			// search text is kept.
			if (key_module_item.equals(Constant.KEY_OTHER)) {
				return;
			}

			module_search.getText().clear();
			drawerLayout.closeDrawers();
			// Read here so the checkout branch can send the record's identifiers with the
			// analytics event.
			HashMap<String, String> CheckInOutData = dbHandler.getRecordsCheckInOut();
			String parent_type = CheckInOutData.get("parent_type");

			if (key_module_item.equals(Constant.KEY_CHECK_OUT_FROM)) {

				Intent mIntent = new Intent(MainActivity.this, CheckOutActivity.class);
				startActivity(mIntent);
				String record_name = CheckInOutData.get("record_name");
				String response_id = CheckInOutData.get("response_id");
				String parent_id = CheckInOutData.get("parent_id");
				// Intercom Log for Lateral CheckOut
				Map<String, Object> data = new HashMap<>();
				data.put("Name", record_name);
				data.put("Id", response_id);
				data.put("parent_type", parent_type);
				data.put("parent_id", parent_id);

				UniversalSingletons.Companion.intercomEventCall(this, "Lat-CheckOut-navigation", data);

			} else if (key_module_item.equals("Import Prospect")) {
				// Shows an explanation before the import flow until the user has declined it once.
				// Tapping OK does not set the flag, so the explanation is shown again next time.
				if (!myPreference.getBooleanData("CONTACT_PERMISSION_ASKED")) {
					AlertDialogCustom.showQuestionDialog(this,
							"OK",
							"Cancel",
							"Read Contacts",
							"Contact permission is required for import contact in CRM from Mobile Contact book.",
							new AlertDialogCustom.AlertDialogClickListener() {
								@Override
								public void positiveClickListener() {
									AlertDialogCustom.dismissDialog(MainActivity.this);
									importContact.callImportContactIntent(MainActivity.this);
								}

								@Override
								public void negativeClickListener() {
									myPreference.saveBooleanData("CONTACT_PERMISSION_ASKED", true);
									AlertDialogCustom.dismissDialog(MainActivity.this);
								}
							});
				} else {
					importContact.callImportContactIntent(this);
				}
			} else if (key_module_item.equals(Constant.KEY_SIGN_OUT)) {

				AlertDialogCustom.showQuestionDialog(this,
						getString(R.string.yes),
						getString(R.string.no),
						"Sign-Out",
						getString(R.string.sing_out_msg),
						new AlertDialogCustom.AlertDialogClickListener() {
							@Override
							public void positiveClickListener() {
								Intent mIntent = new Intent(MainActivity.this, LogoutActivity.class);
								startActivity(mIntent);
								finish();
							}

							@Override
							public void negativeClickListener() {
								AlertDialogCustom.dismissDialog(MainActivity.this);
							}
						});
			} else if (key_module_item.equals("Call Sync")) {
				Intent intent = new Intent(MainActivity.this, CallSMSSettingActivity.class);
				intent.putExtra("from", "main");
				startActivity(intent);
			} else if (key_module_item.equals("Recently viewed") || key_module_item.equals("Dashboard") || key_module_item.equals(Constant.KEY_ABOUT_US)) {

				Bundle bundle = new Bundle();
				bundle.putString("module_name", key_module_item);

				Fragment leadFragment = getHomeFragment(key_module_item);
				leadFragment.setArguments(bundle);

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
				fragmentTransaction.replace(R.id.frame, leadFragment);
				fragmentTransaction.commitAllowingStateLoss();

				if (getSupportActionBar() != null) {
					getSupportActionBar().setTitle(key_module_item);
				}
			} else if (key_module_item.equals(Constant.KEY_SUPPORT_CHAT)) {
				UniversalSingletons.Companion.intercomChatEnableDisable(this);
			} else if (key_module_item.equals(Constant.KEY_HELP_AND_SUPPORT)) {
				SamvadHelpAndSupportFragment helpAndSupportFragment = new SamvadHelpAndSupportFragment();
				helpAndSupportFragment.show(getSupportFragmentManager(), "helpSettings");
			} else if (key_module_item.equals("General Videos")) {
				CheckConfig.Companion.openYoutubeActivity(this, "generals", "");
			} else if (!key_module_item.isEmpty()) {

				Bundle bundle = new Bundle();
				bundle.putString("module_name", key_module_item);

				if (key_module_item.equals("Attendance")) {
					myPreference.saveData("is_click_from_attendance", "navigation_list");
					bundle.putString("Attendance_Flag", "navigation_list");
				}

				Fragment leadFragment = getHomeFragment(key_module_item);
				leadFragment.setArguments(bundle);

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
				fragmentTransaction.replace(R.id.frame, leadFragment);
				fragmentTransaction.commitAllowingStateLoss();

				setToolbarTitle(key_module_item);
			}
		});

		// Maximum Result Count
		Constant.MAX_RESULT = Utils.getMaxResultCount(this);

		//If  we don't update Records from server i,e., First launch after login
		if (myPreference.getDataInt("GET_ALL") == 0) {
			handler.postDelayed(new Runnable() {
				public void run() {
					// start background db service
					ServiceManager.Companion.startBackGroundService(DBService.class, null, MainActivity.this);
				}
			}, 3000);
		} else {
			handler.postDelayed(new Runnable() {
				public void run() {
					// start background db service
					ServiceManager.Companion.startBackGroundService(DBService.class, null, MainActivity.this);
				}
			}, 5000);
		}

		imgProfile.setOnClickListener(v -> startActivity(new Intent(this, UserProfileActivity.class)));
		name.setOnClickListener(v -> startActivity(new Intent(this, UserProfileActivity.class)));

		// add token for firebase
		try {
			// The FCM token is fetched asynchronously and stored only on success; a failed fetch
			// leaves the previous stored token in place.
			FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
				if (!task.isSuccessful()) {
					return;
				}

				// Get new FCM registration token
				String token = task.getResult();
				myPreference.saveData(Constant.KEY_FIREBASE_REGID, token);
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		addItemsRunTime();

		// drawer-toggle
		mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name) {
			// Called when a drawer has settled in a completely closed state.
			public void onDrawerClosed(View view) {

				//set the text of the search box null
				module_search.getText().clear();
				//clear the focus of the search box
				module_search.clearFocus();
				//hide the keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(module_search.getWindowToken(), 0);

				// The menu is rebuilt on every close, so check-in state and module changes appear
				// the next time the drawer opens.
				addItemsRunTime();
				menuListAdapter.notifyDataSetChanged();
				super.onDrawerClosed(view);
			}

			// Called when a drawer has settled in a completely open state
			public void onDrawerOpened(View drawerView) {

				if (menuListAdapter != null) {
					addItemsRunTime();
				}

				navigationView.setItemIconTintList(null);
				//hide keyboard
				hideKeyboard();
				super.onDrawerOpened(drawerView);
			}
		};

		// for drawer toggle
		drawerLayout.setDrawerListener(mDrawerToggle);
		// The hamburger indicator is turned off; the drawer opens from the bottom bar and by
		// swipe.
		mDrawerToggle.setDrawerIndicatorEnabled(false);
		mDrawerToggle.syncState();

		// Permission group 2 is the call/phone group used throughout. SIM subscription data is
		// read only when it is already granted.
		if (askPermission.CheckPermission(this, Constant.PERMISSION_CALL)) {
			CallLogSingleton.Companion.getSubscriptionData(this);
		}

		// Covers cold starts from a link; warm starts are handled in onNewIntent.
		handleDeepLinkingIntent(getIntent());

		//schedule of saving user  data
		ScheduleSaveUserDetails();

		// Handle User data scenarios
		saveUserDataHandle("ATTENDANCE_REMINDER_IN");

		syncCachedRequest();
	}

	/**
	 * Unlike the other transactions, this uses commit(), which throws if called after state has
	 * been saved.
	 */
	private void loadFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.frame, fragment);
		transaction.commit();
	}

	// added module name which is enabled for contact detail page
	private void ContactDetailModuleConfiguration() {
		ArrayList<String> moduleList = new ArrayList<>();
		moduleList.add("Contact");
		moduleList.add("Account");
		moduleList.add("Lead");
		moduleList.add("RefreshMart");
		moduleList.add("Bulk");
		moduleList.add("B2c");
		moduleList.add("FreeCrm");
		moduleList.add("SamparkSetu");
		moduleList.add("EventManagement");
		moduleList.add("EventMember");
		myPreference.saveData("Contact_detail_enabled_modules", moduleList.toString());
	}

	/**
	 * Fires immediately, since the trigger time is "now", with request code 0 on a broadcast
	 * Intent to ScheduleYoutubeVideos.
	 */
	private void fetchYoutubeVideos() {
		Calendar schedule_time_Check = Calendar.getInstance();
		Intent intent = new Intent(this, ScheduleYoutubeVideos.class);
		intent.putExtra("SYNC_YOUTUBEVIDEOS", "SYNC_YOUTUBEVIDEOS");

		PendingIntent pendingIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_MUTABLE);
		} else {
			pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		UniversalSingletons.Companion.checkAlarmSchedulePermission(this, 0, schedule_time_Check.getTimeInMillis(), pendingIntent);
	}

	/**
	 * Shows the user's saved start screen, with Dashboard as the default. A saved "Settings" start
	 * screen also opens Dashboard, because Settings is reached from the bottom bar.
	 */
	private void StartScreenPerform() {
		//getting start screen item
		String startScreen = dbHandler.getRecordsStartScreen(userID);
		if (startScreen != null && !startScreen.isEmpty()) {
			if (startScreen.equals("Settings")) {
				startScreenSelectedItem = "Dashboard";
			} else {
				startScreenSelectedItem = db1.getModuleName(startScreen, "module_name", "module_name");
			}
		} else {
			// Set default Start Screen as Dashboard
			startScreenSelectedItem = "Dashboard";
		}

		// Saved so other screens can read which module is currently the home screen.
		myPreference.saveData("menu_item", startScreenSelectedItem);

		String plural_module_name = db1.getModuleName(startScreen, "module_name", "module_name");
		Bundle bundle = new Bundle();
		bundle.putString("module_name", plural_module_name);

		Fragment leadFragment = getHomeFragment(startScreenSelectedItem);
		leadFragment.setArguments(bundle);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		fragmentTransaction.replace(R.id.frame, leadFragment);
		fragmentTransaction.commitAllowingStateLoss();

		// The title uses the plural module name only for a real module start screen; every other
		// case is titled "Dashboard".
		if ((startScreen != null && !startScreen.equals("")) && !startScreen.equals("Settings") && !startScreen.equals("Dashboard")) {
			String plural_module = db1.getModuleName(startScreen, "module_name", "module_plural");
			setToolbarTitle(plural_module);
		} else {
			setToolbarTitle("Dashboard");
		}

	}

	public void CallSnackBarForAppInstall() {
		Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Update is Ready to Install!", 4000);
		snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
		snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.white));
		snackbar.setAction("INSTALL UPDATE", view -> {
			if (mAppUpdateManager != null) {
				mAppUpdateManager.completeUpdate();
			}
		});
		TextView mTextView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
		mTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
		snackbar.show();
	}

	private void InstallUpdatePopUp() {
		// Guards against showing a dialog on a destroyed activity when a late install-state
		// callback arrives.
		if (!this.isDestroyed()) {
			View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.app_update_install, null);
			TextView updateInstall = view.findViewById(R.id.updateInstall);

			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
			// Not cancelable, so the only way out is tapping install.
			alertDialog.setCancelable(false);
			alertDialog.setView(view);
			final AlertDialog dialog = alertDialog.create();

			updateInstall.setOnClickListener(v -> {
				if (mAppUpdateManager != null) {
					mAppUpdateManager.completeUpdate();
				}
				dialog.dismiss();
			});
			dialog.show();
		}
	}

	/**
	 * Requests an IMMEDIATE flow when forced and FLEXIBLE otherwise. A flexible update that
	 * finished downloading earlier is offered for install right away.
	 */
	public void CheckGooglePlayAppUpdate(boolean forceUpdate) {
		isForceUpdate = forceUpdate;
		try {
			mAppUpdateManager = AppUpdateManagerFactory.create(MainActivity.this);
			// The listener is registered before the check so DOWNLOADED events from a flexible
			// flow reach InstallUpdatePopUp. onStop unregisters it.
			mAppUpdateManager.registerListener(installStateUpdatedListener);
			Task<AppUpdateInfo> appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();

			appUpdateInfoTask.addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
				@Override
				public void onComplete(Task<AppUpdateInfo> task) {
					try {
						if (task.getResult() != null) {
							AppUpdateInfo appUpdateInfo = task.getResult();
							int appUpdateType = forceUpdate ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE;

							if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(appUpdateType)) {
								try {
									mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, appUpdateType, MainActivity.this, Constant.RC_APP_UPDATE);
								} catch (IntentSender.SendIntentException e) {
									e.printStackTrace();
								}
							} else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
								InstallUpdatePopUp();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final InstallStateUpdatedListener installStateUpdatedListener = new InstallStateUpdatedListener() {
		@Override
		public void onStateUpdate(InstallState installState) {
			if (installState.installStatus() == InstallStatus.DOWNLOADED) {
				InstallUpdatePopUp();
			} else if (installState.installStatus() == InstallStatus.INSTALLED) {
				if (mAppUpdateManager != null) {
					mAppUpdateManager.unregisterListener(installStateUpdatedListener);
				}
			}
		}
	};

	/**
	 * Dismisses any dialog already showing before presenting the reminder; Yes opens clock-in.
	 */
	private void MarkAttendancePopup() {
		AlertDialogCustom.dismissDialog(MainActivity.this);
		AlertDialogCustom.showInformationDialog(this,
				getString(R.string.yes),
				getString(R.string.no),
				"CLOCK-IN Reminder!",
				getString(R.string.please_mark_attendance),
				false,
				new AlertDialogCustom.AlertDialogClickListener() {
					@Override
					public void positiveClickListener() {
						MarkAttendance("In");
					}

					@Override
					public void negativeClickListener() {
						AlertDialogCustom.dismissDialog(MainActivity.this);
					}
				});
	}

	/**
	 * From is saved to preferences and passed to the Attendance screen ("In", "Out",
	 * "attendance_remainder" or "navigation_list"). Opening the screen also marks the employee
	 * available.
	 */
	private void MarkAttendance(String From) {
		Map<String, Object> data = new HashMap<>();
		data.put("Attendance_Flag", From);
		UniversalSingletons.Companion.intercomEventCall(this, "Lat-Attendance-navigation", data);

		AlertDialogCustom.dismissDialog(MainActivity.this);
		myPreference.saveBooleanData("is_employee_available", true);

		Bundle bundle = new Bundle();
		bundle.putString("module_name", "Attendance");
		bundle.putString("Attendance_Flag", From);
		myPreference.saveData("is_click_from_attendance", From);

		Fragment leadFragment = getHomeFragment("Attendance");
		leadFragment.setArguments(bundle);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		fragmentTransaction.replace(R.id.frame, leadFragment);
		fragmentTransaction.commitAllowingStateLoss();

		setToolbarTitle("Attendance");
	}

	//hide keyboard
	private void hideKeyboard() {
		try {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = this.getCurrentFocus();
			if (view != null) {
				inputManager.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//call log permission flow
	public void callPermissionCode() {
		//check if it is not asked yet
		if (!myPreference.getBooleanData("CALL_PERMISSION_ASKED")) {
			//check if module exist and calling is enabled
			if (Utils.CheckIfCallModuleExists(this) && myPreference.getBooleanData("IS_DEVICE_CALLING_ENABLED")) {
				//call user details not found
				if (myPreference.getData("LOGIN_PHONE_MOBILE").isEmpty()) {
					Utils.EnterNumberForCallSMSLog(this, 3, new Utils.Alertdialog_Click() {
						@Override
						public void ClickOnYes(String EnterNumber, EditText inputNUmber) {
							Utils.saveUserDetails(MainActivity.this, inputNUmber.getText().toString(), 1, new Utils.NumberSaveOnProfile() {
								@Override
								public void OnSaveEvent(String number) {
									myPreference.saveBooleanData("LOG_ALL_CALLS_SIM_1", true);
									myPreference.saveBooleanData("LOG_ALL_CALLS_SIM_2", true);
									CheckCallLogPermission();
								}

								@Override
								public void OnErrorEvent(String error) {
								}
							});
						}

						@Override
						public void ClickOnNo() {
							// Declining turns off the ask-every-time and CRM-only logging modes on
							// both SIMs and marks the prompt as done.
							myPreference.saveBooleanData("ASK_EVERYTIME_SIM_1", false);
							myPreference.saveBooleanData("ASK_EVERYTIME_SIM_2", false);
							myPreference.saveBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1", false);
							myPreference.saveBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2", false);
							myPreference.saveBooleanData("CALL_PERMISSION_ASKED", true);
						}
					});
				} else {
					myPreference.saveBooleanData("LOG_ALL_CALLS_SIM_1", true);
					myPreference.saveBooleanData("LOG_ALL_CALLS_SIM_2", true);
					CheckCallLogPermission();
				}
			} else {
				myPreference.saveBooleanData("CALL_PERMISSION_ASKED", true);
				CheckStoragePermission();
			}
		} else {
			if (myPreference.getBooleanData("LOG_ALL_CALLS_SIM_1") || myPreference.getBooleanData("LOG_ALL_CALLS_SIM_2")) {
				if (!askPermission.CheckPermission(this, Constant.PERMISSION_CALL)) {
					askPermission.requestPermissions(this, askPermission.returnPermissionArray(Constant.PERMISSION_CALL), getActivityResultRegistry(), results -> {
						// Logging begins only when every permission in the group is granted; a
						// partial grant shows the rationale instead.
						if (!results.containsValue(false)) {
							CallLogSingleton.Companion.logAllCallsInCRM(this);
						} else {
							Utils.getArrayForRationalPermissionsCheck(this, results);
						}
					});
				} else {
					CallLogSingleton.Companion.logAllCallsInCRM(this);
				}
			} else {
				// show call dialog
				CallSettingsAlert();
			}
		}
	}

	//set modules names into toolbar title
	private void setToolbarTitle(String key_module_name_single) {
		// Converts the singular module key to its plural label and records it as the selected menu
		// item.
		if (getSupportActionBar() != null) {
			String module_plural = db1.getModuleName(key_module_name_single, "module_name", "module_plural");
			getSupportActionBar().setTitle(module_plural);
			getSupportActionBar().setSubtitle(null);
			selectedMenuItem = key_module_name_single;
		}
	}

	//get fragment based on selected item
	private Fragment getHomeFragment(String selected_item) {

		// Maps a menu key to its screen. Any key not listed here becomes a ModuleListFragment when
		// the module exists in the local module table, and falls back to the dashboard otherwise.
		switch (selected_item) {
			case "Dashboard":
				return new DashboardFragment();
			case "Settings":
				return new SettingNewFragment();
			case "Recently viewed":
				return new RecentlyViewedFragment();
			case "About Us":
				return new AboutUsFragment();
			case "PhoneNumber":
				return new PhoneNumberValidation();
			case "Attendance":
				return new AttendanceMain();
			default:
				String module_plural = db1.getModuleName(selected_item, "module_name", "module_name");
				if (!module_plural.isEmpty()) {
					return new ModuleListFragment();
				} else {
					return new DashboardFragment();
				}
		}
	}

	//method for updating icons in bottom navigation
	private void setBottomNavigationMenuIcons() {
		try {
			//getting start screen item
			String startScreen = dbHandler.getRecordsStartScreen(userID);
			if (startScreen != null && !startScreen.isEmpty()) {
				if (startScreen.equals("Settings")) {
					startScreenSelectedItem = "Dashboard";
				} else {
					startScreenSelectedItem = db1.getModuleName(startScreen, "module_name", "module_name");
				}
			} else {
				// Set default Start Screen as Dashboard
				startScreenSelectedItem = "Dashboard";
			}

			if (startScreenSelectedItem.equals("Dashboard")) {
				nav.getMenu().getItem(1).setIcon(Utils.setFontAwesomeIcons("Lead", R.color.white, this, 20));
				nav.getMenu().getItem(1).setTitle(db1.getModuleName("Lead", "module_name", "module_plural"));

			} else {
				nav.getMenu().getItem(1).setIcon(new IconicsDrawable(this).icon(FontCustom.Icon.fon_dashboard).colorRes(R.color.white).sizeDp(20));
				nav.getMenu().getItem(1).setTitle("Dashboard");
			}

			nav.getMenu().getItem(2).setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_phone_log).colorRes(R.color.white).sizeDp(20));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	//items for menu drawer list
	private void addItemsRunTime() {
		// Rebuilds the drawer menu from scratch on every call, from check-in state, preferences
		// and the module table. The order of the add() calls below is the order shown in the
		// drawer.
		menuListAdapter.clear();
		menuListAdapter.notifyDataSetChanged();
		arrayOfMenu = new ArrayList<NavigationMenuList>();

		NavigationMenuList navigationItemModel;//item model
		// get data from check in out db
		HashMap<String, String> CheckInOutData = dbHandler.getRecordsCheckInOut();
		String parent_type = CheckInOutData.get("parent_type");

		//allocating space for the array
		if (arrayOfMenu == null) {
			arrayOfMenu = new ArrayList<NavigationMenuList>();
		} else {
			arrayOfMenu.clear();
		}

		int theme_color = myPreference.getDataInt("THEME_COLOR_PRIMARY");

		// The list holds NavigationMenuList objects, so contains() on a String is always false and
		// this block is entered on every rebuild.
		if (!arrayOfMenu.contains(getResources().getString(R.string.checkout_from))) {
			String parent_id = CheckInOutData.get("response_id");
			// The checkout entry appears only while a check-in record with a response_id exists in
			// the local table.
			if (parent_id != null && !parent_id.equals("")) { // checkout from menu
				String parent_singular = db1.getModuleName(parent_type, "module_name", "module_singular");
				navigationItemModel = new NavigationMenuList(
						new IconicsDrawable(MainActivity.this).icon(FontAwesome.Icon.faw_map_marker).colorRes(R.color.red_app).sizeDp(20),
						getString(R.string.checkout_from) + parent_singular,
						Constant.KEY_CHECK_OUT_FROM
				);
				arrayOfMenu.add(navigationItemModel);
			}
		}

		//General Videos
		if (!myPreference.getBooleanData("white_label_branding") && CheckConfig.Companion.isYoutubeVideoAvailable(this, "generals", "", Constant.Icon)) {
			//item model
			navigationItemModel = new NavigationMenuList(
					new IconicsDrawable(MainActivity.this).icon("").colorRes(theme_color).sizeDp(20),
					"General Videos",
					"General Videos"
			);
			arrayOfMenu.add(navigationItemModel);
		}

		//getting modules
		ArrayList<HashMap<String, String>> ModuleDetail = db1.getModuleNameAll(false);
		int moduleDetailSize = ModuleDetail.size();

		//get modules from SQLite DB
		if (myPreference.getBooleanData(Constant.KEY_IS_ELICA_CRM)) {
			String key_module_name;
			String key_module_plural;
			HashMap<String, String> modules;

			for (int moduleDetailIndex = 0; moduleDetailIndex < moduleDetailSize; moduleDetailIndex++) {
				modules = ModuleDetail.get(moduleDetailIndex);
				key_module_name = modules.getOrDefault("module_name", "");
				key_module_plural = modules.getOrDefault("module_plural", "");

				if (key_module_name != null && key_module_name.equals("Ticket")) {
					navigationItemModel = new NavigationMenuList(
							Utils.setFontAwesomeIcons(key_module_name, theme_color, this, 20),
							key_module_plural,
							key_module_name);
					arrayOfMenu.add(navigationItemModel);
					break;
				}
			}
		}

		//Dashboard
		if (!startScreenSelectedItem.equals(getString(R.string.dashboard))) {

			//item model
			navigationItemModel = new NavigationMenuList(
					new IconicsDrawable(MainActivity.this).icon(FontCustom.Icon.fon_dashboard).colorRes(theme_color).sizeDp(20),
					getString(R.string.dashboard),
					"Dashboard"
			);
			arrayOfMenu.add(navigationItemModel);
		}

		// Recently Viewed
		if (myPreference.getBooleanData("recent_view_enable")) {

			//item model
			navigationItemModel = new NavigationMenuList(
					new IconicsDrawable(MainActivity.this).icon(FontAwesome.Icon.faw_history).sizeDp(20).colorRes(theme_color),
					getString(R.string.recently_viewed),
					"Recently viewed"
			);
			arrayOfMenu.add(navigationItemModel);
		}

		//getting local details
		String key_module_name;
		String key_module_plural;
		HashMap<String, String> modules;

		for (int moduleDetailIndex = 0; moduleDetailIndex < moduleDetailSize; moduleDetailIndex++) {

			//getting details
			modules = ModuleDetail.get(moduleDetailIndex);
			key_module_name = modules.getOrDefault("module_name", "");
			key_module_plural = modules.getOrDefault("module_plural", "");

			//null checking
			if (key_module_name != null) {
				// These modules are never listed in the drawer.
				if (!key_module_name.equals("User")
						&& !key_module_name.equals("OpportunityLineItem")
						&& !key_module_name.equals("QuotationLineItem")
						&& !key_module_name.equals("EmailEvent")
						&& !key_module_name.equals("EmailRecipient")
						&& !key_module_name.equals("Whatsapp")) {
					// Modules already configured for the bottom bar and the current start screen
					// are left out, because they are reachable elsewhere. Any module that passes
					// sets KEY_SAMVAD_EXTRA_MODULES, which makes the bottom "more" button open
					// this drawer instead of Settings.
					if (!CheckConfig.Companion.ifModuleConfigApplied(this, key_module_name, "KEY_SAMVAD_MODULES") && !startScreenSelectedItem.equals(key_module_name)) {
						myPreference.saveBooleanData("KEY_SAMVAD_EXTRA_MODULES", true);

						if (key_module_name.equals("CheckList")) {
							navigationItemModel = new NavigationMenuList(
									new IconicsDrawable(MainActivity.this).icon("").colorRes(theme_color).sizeDp(20),
									key_module_plural,
									key_module_name);
							arrayOfMenu.add(navigationItemModel);
						} else if (myPreference.getBooleanData(Constant.KEY_IS_ELICA_CRM)) {
							if (!key_module_name.equals("Ticket")) {
								navigationItemModel = new NavigationMenuList(
										Utils.setFontAwesomeIcons(key_module_name, theme_color, this, 20),
										key_module_plural,
										key_module_name);
								arrayOfMenu.add(navigationItemModel);
							}
						} else {
							navigationItemModel = new NavigationMenuList(
									Utils.setFontAwesomeIcons(key_module_name, theme_color, this, 20),
									key_module_plural,
									key_module_name);
							arrayOfMenu.add(navigationItemModel);
						}
					}
				}
			}
		}

		// check it's not telecrm
		String contactModuleStatus = db1.getModuleName("Contact", "module_name", "module_name");
		String leadStatus = db1.getModuleName("Lead", "module_name", "module_name");
		// Import Prospect needs a Contact or Lead module to import into, and is hidden for the
		// tele_crm and Elica flavours.
		if ((!contactModuleStatus.equals("") || !leadStatus.equals("")) && !myPreference.getBooleanData("tele_crm")
				&& !myPreference.getBooleanData(Constant.KEY_IS_ELICA_CRM)) {
			//item model
			navigationItemModel = new NavigationMenuList(
					new IconicsDrawable(MainActivity.this).icon(FontAwesome.Icon.faw_reply).colorRes(theme_color).sizeDp(20),
					"Import Prospect",
					"Import Prospect"
			);
			arrayOfMenu.add(navigationItemModel);
		}

		//add Support chat menu for only customers
		if (!myPreference.getBooleanData("IS_DEMO_CRM") && !userID.equals("1") && !userID.equals("2")) {
			navigationItemModel = new NavigationMenuList(
					new IconicsDrawable(MainActivity.this).icon("").colorRes(theme_color).sizeDp(20),
					getString(R.string.Support_chat),
					Constant.KEY_SUPPORT_CHAT
			);
			arrayOfMenu.add(navigationItemModel);
		}

		// helps settings
		if (myPreference.getBooleanData("tele_crm")) {
			navigationItemModel = new NavigationMenuList(
					new IconicsDrawable(MainActivity.this).icon(CommunityMaterial.Icon.cmd_wechat).colorRes(theme_color).sizeDp(20),
					getString(R.string.help_and_support),
					Constant.KEY_HELP_AND_SUPPORT
			);
			arrayOfMenu.add(navigationItemModel);
		}

		//Settings
		navigationItemModel = new NavigationMenuList(
				new IconicsDrawable(MainActivity.this).icon(FontAwesome.Icon.faw_cog).colorRes(theme_color).sizeDp(20),
				getString(R.string.setting),
				Constant.KEY_SETTINGS
		);
		arrayOfMenu.add(navigationItemModel);

		// about us
		if (!myPreference.getData("crm_name").isEmpty() && !myPreference.getData("crm_name").equals("")) {
			navigationItemModel = new NavigationMenuList(
					new IconicsDrawable(MainActivity.this).icon("").colorRes(theme_color).sizeDp(20),
					getString(R.string.about_us),
					Constant.KEY_ABOUT_US
			);
			arrayOfMenu.add(navigationItemModel);
		} else {
			navigationItemModel = new NavigationMenuList(
					new IconicsDrawable(MainActivity.this).icon(FontAwesome.Icon.faw_info_circle).colorRes(theme_color).sizeDp(18),
					getString(R.string.about_us),
					Constant.KEY_ABOUT_US
			);
			arrayOfMenu.add(navigationItemModel);
		}

		// Sign-Out
		navigationItemModel = new NavigationMenuList(
				new IconicsDrawable(MainActivity.this).icon(CommunityMaterial.Icon.cmd_power_settings).colorRes(theme_color).sizeDp(25),
				getString(R.string.sign_out),
				Constant.KEY_SIGN_OUT
		);
		arrayOfMenu.add(navigationItemModel);

		// A new adapter is created because clear() above does not feed the fresh arrayOfMenu to
		// the old one. The field is reassigned so the search filter and click handler use this
		// list.
		NavigationMenuListAdapter adapter = menuListAdapter = new NavigationMenuListAdapter(this, arrayOfMenu, "main");
		module_list.setAdapter(adapter);
		menuListAdapter.notifyDataSetChanged();

		//for setting maximum height of list view
		setListViewHeightBasedOnChildren(module_list);
	}

	/**
	 * Sizes the ListView to the summed height of all its rows, so the drawer's outer container can
	 * scroll the whole menu instead of the list scrolling on its own.
	 */
	private static void setListViewHeightBasedOnChildren(ListView list_history) {
		//fetch adapter
		ListAdapter listAdapter = list_history.getAdapter();
		//if null then return
		if (listAdapter == null) {
			return;
		}
		//setting measure spec
		int measureSpec = View.MeasureSpec.makeMeasureSpec(list_history.getWidth(), View.MeasureSpec.UNSPECIFIED);
		View view = null;
		int totalHeight = 0;
		//getting total height of list view
		for (int listItemIndex = 0; listItemIndex < listAdapter.getCount(); listItemIndex++) {
			// Reuses the previous row view as convertView so only one view is inflated for
			// measuring.
			view = listAdapter.getView(listItemIndex, view, list_history);
			if (listItemIndex == 0) {
				view.setLayoutParams(new ViewGroup.LayoutParams(measureSpec, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// A height spec of 0 is MeasureSpec UNSPECIFIED, so each row reports its full natural
			// height.
			view.measure(measureSpec, 0);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = list_history.getLayoutParams();
		// Adds the dividers between rows, which number one fewer than the items. For example, 10
		// rows of 48px with a 1px divider give 480 + 9 = 489. When the adapter is empty this adds
		// −1 × divider.
		params.height = totalHeight + (list_history.getDividerHeight() * (listAdapter.getCount() - 1));
		list_history.setLayoutParams(params);
	}

	//user data update
	public void saveUserDataHandle(String reminderFlag) {

		//in time and out time for handeling notification badges
		try {

			if (!myPreference.getData("attendance_in_out").isEmpty()) {

				JSONObject attendance_in_out = new JSONObject(myPreference.getData("attendance_in_out"));
				CheckConfig.Companion.parseAttendanceInOut(this, attendance_in_out);
			}

			//remove attendance in reminder count
			if (!myPreference.getData("in_time").isEmpty()) {
				myPreference.saveBooleanData("ATTENDANCE_REMINDER_IN", true);
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				if (notificationManager != null) {
					// Notification IDs 600 and 601 are the clock-in and clock-out reminders. A
					// recorded time clears its reminder and stops the popup.
					notificationManager.cancel(Constant.KEY_ATTENDANCE_IN);
				}
			}

			//remove attendance out reminder count
			if (!myPreference.getData("out_time").isEmpty()) {
				myPreference.saveBooleanData("ATTENDANCE_REMINDER_OUT", true);
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				if (notificationManager != null) {
					notificationManager.cancel(Constant.KEY_ATTENDANCE_OUT);
				}
			}
			//for modification in bottom navigation button
			AttendanceViewInNavigation();
		} catch (Exception e) {
			e.printStackTrace();
		}


		//call optimization check
		if (myPreference.getBooleanData("ASK_EVERYTIME_SIM_1") || myPreference.getBooleanData("ASK_EVERYTIME_SIM_2")) {
			if (askPermission.CheckPermission(this, Constant.PERMISSION_CALL)) {
				if (!myPreference.getBooleanData("showOptimization")) {
					Utils.CallSnackbarForOptimization(this, navigationView,
							getString(R.string.optimization_notification),
							getString(R.string.optimize_now),
							ContextCompat.getColor(this, R.color.red_app),
							ContextCompat.getColor(this, R.color.white),
							ContextCompat.getColor(this, R.color.white),
							false);
				}
			}
		}

		//Non Biometric Check-In-Out
		if (!myPreference.getData("check_in_data").isEmpty()) {

			// The local check-in row is always replaced by the server copy. Its reminder
			// notification is cancelled here and re-shown only when the parse succeeds.
			if (dbHandler.numberOfRows("check_in_out") > 0) {

				dbHandler.deleteTable("check_in_out");
				Utils.Call_Checkout_reminder_notification(this, false);
			}

			try {

				JSONObject jsonObject = new JSONObject(myPreference.getData("check_in_data"));

				String response_id = jsonObject.has("record_id") ? jsonObject.getString("record_id") : "";
				String start_date = jsonObject.has("start_date") ? jsonObject.getString("start_date") : "";
				String record_name = jsonObject.has("record_name") ? jsonObject.getString("record_name") : "";
				String parent_id = jsonObject.has("parent_module_id") ? jsonObject.getString("parent_module_id") : "";
				String parent_module_name = jsonObject.has("parent_module_name") ? jsonObject.getString("parent_module_name") : "";

				// A JSON null read as a string gives "null". Without a parent, the record is its
				// own parent and the type defaults to Task.
				if (jsonObject.has("parent_module_id") && (jsonObject.getString("parent_module_id") == null || jsonObject.getString("parent_module_id").equals("null"))) {
					parent_id = response_id;
				}

				if (jsonObject.has("parent_module_name") && (jsonObject.getString("parent_module_name") == null || jsonObject.getString("parent_module_name").equals("null"))) {
					parent_module_name = "Task";
				}

				dbHandler.insertRecordCheckInOut(record_name, parent_id, start_date, response_id, parent_module_name);
				Utils.Call_Checkout_reminder_notification(this, true);

			} catch (Exception e) {
				e.printStackTrace();
				Utils.Call_Checkout_reminder_notification(this, false);
			}
		}

		//Attendance Check-In-Out
		if (!myPreference.getData("attendance_config").isEmpty()) {

			try {
				JSONObject attendance_config = new JSONObject(myPreference.getData("attendance_config"));

				boolean attendance_allowed = false;
				boolean is_holiday_today = false;

				try {
					attendance_allowed = attendance_config.has("attendance_allowed") && attendance_config.getBoolean("attendance_allowed");
				} catch (Exception ignore) {
					//ignore
				}

				try {
					is_holiday_today = attendance_config.has("is_holiday_today") && attendance_config.getBoolean("is_holiday_today");
				} catch (Exception ignore) {
					//ignore
				}

				myPreference.saveBooleanData("attendance_allowed", attendance_allowed);

				String in_time = attendance_config.has("in_time") ? attendance_config.getString("in_time") : "";
				String out_time = attendance_config.has("out_time") ? attendance_config.getString("out_time") : "";
				String max_in_time = attendance_config.has("max_in_time") ? attendance_config.getString("max_in_time") : "";
				String max_out_time = attendance_config.has("max_out_time") ? attendance_config.getString("max_out_time") : "";
				//is employee available today

				// Current Day name
				String dayOfTheWeek = new SimpleDateFormat("EEEE").format(new Date());

				String Week_off = attendance_config.has("week_off") ? attendance_config.getString("week_off") : "";
				boolean IsNotEmployee = false;

				try {
					if (!Week_off.isEmpty()) {
						StringBuilder jsonArray = Utils.GetMultiSelectValueBasedOnKey(this, "weeks", Week_off, "");
						List<String> Week_off_List = Utils.ConvertStringToList(jsonArray.toString(), ",");
						String current_day = dayOfTheWeek.trim();

						IsNotEmployee = Week_off_List.contains(current_day);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				boolean attendance_admin = attendance_config.has("attendance_admin") && attendance_config.getBoolean("attendance_admin");
				myPreference.saveBooleanData("attendance_admin", attendance_admin);

				// Reminders are scheduled only on a permitted working day that is not a holiday.
				if (attendance_allowed && !is_holiday_today &&
						!IsNotEmployee) {
					startReminderService(in_time, max_in_time);
				}

				if (reminderFlag.equals("ATTENDANCE_REMINDER_IN")) {
					ShowClockAlert(in_time, max_in_time, attendance_allowed, is_holiday_today, "in", IsNotEmployee, out_time);
					ShowClockAlert(out_time, max_out_time, attendance_allowed, is_holiday_today, "out", IsNotEmployee, out_time);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		//notify adapter as content changed if not null
		if (menuListAdapter != null) {
			menuListAdapter.notifyDataSetChanged();
		}


	}

	//method for showing text in in out button
	private void AttendanceViewInNavigation() {

		// The clock button shows only when attendance is allowed and the Attendance module exists.
		// It toggles Clock In/Out by attendance_status, and hides once the user has clocked out
		// for the day.
		TextView in_out_bottom_Menu = findViewById(R.id.img_att_out);
		// Module Attendance Status
		String module_plural = db1.getModuleName("Attendance", "module_name", "module_singular");

		if (myPreference.getBooleanData("attendance_allowed") && module_plural != null && !"".equals(module_plural)) {
			in_out_bottom_Menu.setVisibility(View.VISIBLE);

			// Out Time Hidden if user already out for the day
			if (!myPreference.getData("out_time").isEmpty() && myPreference.getData("attendance_status").equals("out")) {
				in_out_bottom_Menu.setVisibility(View.GONE);
			}

			// Show Clock In or Out text
			if (myPreference.getData("attendance_status").equals("in")) {
				in_out_bottom_Menu.setText(getString(R.string.clock_out));
			} else {
				in_out_bottom_Menu.setText(getString(R.string.clock_in));
			}

			in_out_bottom_Menu.setOnClickListener(view -> {
				drawerLayout.closeDrawers();
				if (myPreference.getData("attendance_status").equals("in")) {
					MarkAttendance("Out");
				} else {
					MarkAttendance("In");
				}
			});
		} else {
			in_out_bottom_Menu.setVisibility(View.GONE);
		}
	}

	private void ShowClockAlert(String in_out_time, String max_in_out_time, boolean attendance_allowed, boolean is_holiday_today, String InOut, boolean IsNotEmployee, String out_time) {
		in_out_time = in_out_time == null ? "" : in_out_time;
		max_in_out_time = max_in_out_time == null ? "" : max_in_out_time;
		try {
			if (!in_out_time.isEmpty()) {
				// Splits an "HH:mm" string; anything without a colon or with non-numeric parts
				// throws, and the outer catch swallows it, so no popup is shown for a malformed
				// time.
				String[] timeParts = in_out_time.split(":");
				int hour = Integer.parseInt(timeParts[0]);
				int minute = Integer.parseInt(timeParts[1]);

				// Set the given time of today as the target time
				Calendar targetTime = Calendar.getInstance();
				targetTime.set(Calendar.HOUR_OF_DAY, hour);
				targetTime.set(Calendar.MINUTE, minute);
				targetTime.set(Calendar.SECOND, 0);

				// The popup window opens before the configured time: 30 minutes early for clock-in
				// and 20 minutes early for clock-out. For example, an in_time of "09:30" makes the
				// popup eligible from 09:00 onward.
				if (InOut.equals("in")) {
					targetTime.add(Calendar.MINUTE, -30);
					// Once ATTENDANCE_REMINDER_IN is set (saveUserDataHandle sets it whenever
					// in_time is non-empty), this method returns without showing the clock-in
					// popup.
					if (myPreference.getBooleanData("ATTENDANCE_REMINDER_IN")) {
						return;
					}
				} else {
					targetTime.add(Calendar.MINUTE, -20);
					if (myPreference.getBooleanData("ATTENDANCE_REMINDER_OUT")) {
						return;
					}
				}

				// outTime is computed from max_in_out_time, or from the given time plus 30 minutes
				// when none is set, but it is not used in the condition below.
				Calendar outTime = Calendar.getInstance();

				if (!max_in_out_time.isEmpty()) {
					String[] outTimeParts = max_in_out_time.split(":");
					int outTimeHour = Integer.parseInt(outTimeParts[0]);
					int outTimeMinute = Integer.parseInt(outTimeParts[1]);

					outTime.set(Calendar.HOUR_OF_DAY, outTimeHour);
					outTime.set(Calendar.MINUTE, outTimeMinute);
					outTime.set(Calendar.SECOND, 0);
				} else {
					outTime.set(Calendar.HOUR_OF_DAY, hour);
					outTime.set(Calendar.MINUTE, minute);
					outTime.set(Calendar.SECOND, 0);

					outTime.add(Calendar.MINUTE, 30);
				}

				if (attendance_allowed && !is_holiday_today && !IsNotEmployee) {
					// There is no upper bound here, so the popup appears at any point after
					// targetTime on the same day, unless the reminder flag above has already
					// returned.
					if (Calendar.getInstance().getTimeInMillis() >= targetTime.getTimeInMillis()) {
						MarkAttendancePopup();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Schedules the clock-in reminder alarm one hour before in_time. Returns early when there is
	 * no login token. Both in_time and max_in_time must be "HH:mm" strings; empty or malformed
	 * values throw here, and the caller's catch absorbs that.
	 */
	private void startReminderService(String in_time, String max_in_time) {
		if (Session == null || Session.equals("")) {
			return;
		}

		Date date = new Date();

		// remind one hour before in time
		Calendar in_time_to_remind = Calendar.getInstance();
		in_time_to_remind.setTime(date);
		String[] timeParts = in_time.split(":");
		in_time_to_remind.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
		in_time_to_remind.set(Calendar.MINUTE, Integer.parseInt(timeParts[1]));
		in_time_to_remind.set(Calendar.SECOND, 0);
		// Subtracts an hour from the in time; for example, "10:00" becomes a 09:00 alarm.
		in_time_to_remind.add(Calendar.HOUR_OF_DAY, -1);

		Calendar currentDateTime = Calendar.getInstance();
		currentDateTime.setTime(date);

		Calendar schedule_time_to_remind = Calendar.getInstance();
		schedule_time_to_remind.setTime(date);

		String[] timePart = max_in_time.split(":");
		schedule_time_to_remind.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timePart[0]));
		schedule_time_to_remind.set(Calendar.MINUTE, Integer.parseInt(timePart[1]));
		schedule_time_to_remind.set(Calendar.SECOND, 0);

		// max in time already passed, so remind on the next day
		if (schedule_time_to_remind.before(currentDateTime)) {
			in_time_to_remind.add(Calendar.DATE, 1);
		}

		// The request code is fixed at 0 and the Intent has no extras, so each call targets the
		// same PendingIntent identity and the newest schedule takes effect.
		Intent intent = new Intent(this, MarkAttendanceRemainder.class);

		PendingIntent pendingIntent;
		// From Android 12 (S) a PendingIntent must declare its mutability explicitly; older
		// versions use FLAG_UPDATE_CURRENT instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_MUTABLE);
		} else {
			pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		UniversalSingletons.Companion.checkAlarmSchedulePermission(this, 0, in_time_to_remind.getTimeInMillis(), pendingIntent);
	}

	private void callSyncingServiceSchedule() {
		try {
			// Workmanager
			WorkManager mWorkManager = WorkManager.getInstance(this);

			// Fifteen minutes is WorkManager's minimum periodic interval, and 300000 ms is a
			// five-minute flex window at the end of each period.
			PeriodicWorkRequest periodicTask = new PeriodicWorkRequest.Builder(CallsSyncingWorker.class, 15, TimeUnit.MINUTES, 300000, TimeUnit.MILLISECONDS)
					.setInputData(new Data.Builder().putString("703", "703").build())
					.setInitialDelay(5000, TimeUnit.MILLISECONDS)
					.build();

			// REPLACE cancels any earlier enqueued job with this unique name, so running onCreate
			// repeatedly leaves only one periodic sync scheduled, with its period restarted.
			mWorkManager.enqueueUniquePeriodicWork("telecaller_syncing_manager", ExistingPeriodicWorkPolicy.REPLACE, periodicTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ScheduleSaveUserDetails() {
		try {
			// Workmanager
			WorkManager mWorkManager = WorkManager.getInstance(this);

			PeriodicWorkRequest periodicTask = new PeriodicWorkRequest.Builder(ScheduleSaveUserDetails.class, 15, TimeUnit.MINUTES, 300000, TimeUnit.MILLISECONDS)
					.setInputData(new Data.Builder().putString("702", "702").build())
					.setInitialDelay(5000, TimeUnit.MILLISECONDS)
					.build();

			// Uses its own unique name, separate from the call sync job, so the two periodic jobs
			// replace only themselves.
			mWorkManager.enqueueUniquePeriodicWork("telecaller_work_manager", ExistingPeriodicWorkPolicy.REPLACE, periodicTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 7 is the same group used for the display-over-apps request.
		if (requestCode == Constant.PERMISSION_DISPLAYOVER) {
			myPreference.saveBooleanData("DISPLAYOVER_PERMISSION_ASKED", true);
		}
	}

	/**
	 * Step one of the permission chain. Every branch continues to CheckStoragePermission, so the
	 * later steps run whatever the user chooses.
	 */
	private void CheckCallLogPermission() {

		//check if it is not asked yet
		if (!myPreference.getBooleanData("CALL_PERMISSION_ASKED") && !askPermission.CheckPermission(this, Constant.PERMISSION_CALL)) {

			//SHOW Metarial Dialog
			AlertDialogCustom.showQuestionDialog(MainActivity.this,
					"OK",
					"Cancel",
					"Log Calls",
					"Phone permission is required for initiate and log incoming and outgoing calls",
					new AlertDialogCustom.AlertDialogClickListener() {
						@Override
						public void positiveClickListener() {
							AlertDialogCustom.dismissDialog(MainActivity.this);
							// Requesting call permission
							askPermission.requestPermissions(MainActivity.this,
									askPermission.returnPermissionArray(Constant.PERMISSION_CALL),
									getActivityResultRegistry(), results -> {
										if (!results.containsValue(false)) {
											myPreference.saveBooleanData("CALL_PERMISSION_ASKED", true);
											myPreference.saveBooleanData("SUGGESTION_SHOW_CALL_POP", true);
											// for All call logs
											CallLogSingleton.Companion.logAllCallsInCRM(MainActivity.this);
											CheckStoragePermission();
										} else {
											CheckStoragePermission();
										}
									});
						}

						@Override
						public void negativeClickListener() {
							myPreference.saveBooleanData("CALL_PERMISSION_ASKED", true);
							AlertDialogCustom.dismissDialog(MainActivity.this);
							CheckStoragePermission();
						}
					});
		} else {
			myPreference.saveBooleanData("CALL_PERMISSION_ASKED", true);
			CheckStoragePermission();
		}
	}

	private void DisplayOverPermission() {
		if (!askPermission.CheckPermission(this, Constant.PERMISSION_DISPLAYOVER) && Utils.CheckIfCallModuleExists(this) &&
				myPreference.getBooleanData("IS_DEVICE_CALLING_ENABLED")) {

			//SHOW Metarial Dialog
			AlertDialogCustom.showQuestionDialog(MainActivity.this,
					"OK",
					"Cancel",
					this.getString(R.string.display_over_app),
					this.getString(R.string.display_over_msg),
					new AlertDialogCustom.AlertDialogClickListener() {
						@Override
						public void positiveClickListener() {
							AlertDialogCustom.dismissDialog(MainActivity.this);
							myPreference.saveBooleanData("DISPLAYOVER_PERMISSION_ASKED", true);
							// Requesting display over apps permission
							askPermission.requestPermissionsIntent(MainActivity.this, Constant.PERMISSION_DISPLAYOVER, getActivityResultRegistry(), results -> {

							});
						}

						@Override
						public void negativeClickListener() {
							AlertDialogCustom.dismissDialog(MainActivity.this);
							myPreference.saveBooleanData("DISPLAYOVER_PERMISSION_ASKED", true);
						}
					});
		} else {
			myPreference.saveBooleanData("DISPLAYOVER_PERMISSION_ASKED", true);
		}
	}

	private void CheckReadContactsPermission() {
		// Not called from this class. On a full grant it fills the local contact table once, then
		// moves on in the chain.
		if (!askPermission.CheckPermission(this, Constant.PERMISSION_CONTACT) && !myPreference.getBooleanData("CONTACT_PERMISSION_ASKED")) {

			// ask for read contacts permission
			AlertDialogCustom.showQuestionDialog(MainActivity.this,
					"OK",
					"Cancel",
					"Read Phone Contacts",
					"Phone Contacts permission is required for making calls to the contacts through application itself.",
					new AlertDialogCustom.AlertDialogClickListener() {
						@Override
						public void positiveClickListener() {
							AlertDialogCustom.dismissDialog(MainActivity.this);
							// Requesting Contacts permission
							askPermission.requestPermissions(MainActivity.this, askPermission.returnPermissionArray(Constant.PERMISSION_CONTACT),
									getActivityResultRegistry(), results -> {
										if (!results.containsValue(false)) {

											// fetching all contacts from phone book to custom db
											ContactAsyncTask contactAsyncTask = new ContactAsyncTask();
											contactAsyncTask.execute();

											myPreference.saveBooleanData("CONTACT_PERMISSION_ASKED", true);
										}
										CheckStoragePermission();
									});
						}

						@Override
						public void negativeClickListener() {
							myPreference.saveBooleanData("CONTACT_PERMISSION_ASKED", true);
							AlertDialogCustom.dismissDialog(MainActivity.this);
							CheckStoragePermission();
						}
					});
		} else {
			myPreference.saveBooleanData("CONTACT_PERMISSION_ASKED", true);
			CheckStoragePermission();
		}
	}

	private void CheckStoragePermission() {
		// Middle step: storage access leads to saving call-recording paths, and every branch then
		// moves on to the display-over step.
		if (!askPermission.CheckPermission(this, Constant.PERMISSION_AUDIO) && !myPreference.getBooleanData("STORAGE_PERMISSION_ASKED")) {

			// Requesting Storage permission
			AlertDialogCustom.showQuestionDialog(MainActivity.this,
					"OK",
					"Cancel",
					"Storage Access!",
					"Storage permission is required for fetching call recordings.",
					new AlertDialogCustom.AlertDialogClickListener() {
						@Override
						public void positiveClickListener() {
							AlertDialogCustom.dismissDialog(MainActivity.this);
							// Requesting Storage permission
							askPermission.requestPermissions(MainActivity.this, askPermission.returnPermissionArray(Constant.PERMISSION_AUDIO),
									getActivityResultRegistry(), results -> {
										if (!results.containsValue(false)) {

											// fetching call recording paths to custom db
											CallRecording.Companion.saveCallRecordingPath(MainActivity.this);
											myPreference.saveBooleanData("STORAGE_PERMISSION_ASKED", true);
										}
										DisplayOverPermission();
									});
						}

						@Override
						public void negativeClickListener() {
							myPreference.saveBooleanData("STORAGE_PERMISSION_ASKED", true);
							AlertDialogCustom.dismissDialog(MainActivity.this);
							DisplayOverPermission();
						}
					});
		} else {
			myPreference.saveBooleanData("STORAGE_PERMISSION_ASKED", true);
			DisplayOverPermission();
		}
	}

	private void CallSettingsAlert() {

		String phone_number_one = "";
		String phone_number_two = "";
		boolean requestForNumber1 = false;
		boolean requestForNumber2 = false;

		// Only the first SIM with any logging mode enabled is checked. Both branches look up
		// profile slot 1.
		if (myPreference.getBooleanData("ASK_EVERYTIME_SIM_1") || myPreference.getBooleanData("LOG_ALL_CALLS_SIM_1") || myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1")) {
			requestForNumber1 = true;
			phone_number_one = CallLogSingleton.Companion.numberBasedSimFromUserProfile(this, 1, "phone_number");
		} else if ((myPreference.getBooleanData("ASK_EVERYTIME_SIM_2") || myPreference.getBooleanData("LOG_ALL_CALLS_SIM_2") || myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2"))) {
			requestForNumber2 = true;
			phone_number_two = CallLogSingleton.Companion.numberBasedSimFromUserProfile(this, 1, "phone_number");
		}

		// call user details not found
		if ((requestForNumber1 && (phone_number_one == null || phone_number_one.equals(""))) || (requestForNumber2 && (phone_number_two == null || phone_number_two.equals("")))) {

			Utils.EnterNumberForCallSMSLog(this, 3, new Utils.Alertdialog_Click() {
				@Override
				public void ClickOnYes(String EnterNumber, EditText inputNUmber) {
					Utils.saveUserDetails(MainActivity.this, inputNUmber.getText().toString(), 1, new Utils.NumberSaveOnProfile() {
						@Override
						public void OnSaveEvent(String number) {

						}

						@Override
						public void OnErrorEvent(String error) {

						}
					});
				}

				@Override
				public void ClickOnNo() {
					myPreference.saveBooleanData("ASK_EVERYTIME_SIM_1", false);
					myPreference.saveBooleanData("ASK_EVERYTIME_SIM_2", false);
					myPreference.saveBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1", false);
					myPreference.saveBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2", false);
					// Unlike the first-run decline, this resets CALL_PERMISSION_ASKED to false, so
					// the first-time flow runs again.
					myPreference.saveBooleanData("CALL_PERMISSION_ASKED", false);
				}
			});
		} else {
			CheckCallLogPermission();
		}
	}

	/**
	 * With calling enabled but the phone permission revoked, the modes that need it are switched
	 * off so they do not fail silently.
	 */
	public void applyCallLogSettings() {

		if (Utils.CheckIfCallModuleExists(this) && myPreference.getBooleanData("IS_DEVICE_CALLING_ENABLED")) {

			if (!askPermission.CheckPermission(this, Constant.PERMISSION_CALL)) {
				myPreference.saveBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1", false);
				myPreference.saveBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2", false);
				myPreference.saveBooleanData("ASK_EVERYTIME_SIM_1", false);
				myPreference.saveBooleanData("ASK_EVERYTIME_SIM_2", false);
			}
		}
	}

	private void Default_Config_WA_sent_setting() {

		// Business is preferred over Messenger when auto-selecting. For a manual choice, only the
		// chosen app is rechecked and switched off if it is no longer installed.
		boolean isBusinessInstalled = IntentActions.Companion.isWhatsAppInstalledOrNot("com.whatsapp.w4b", this);
		boolean isMasengerInstalled = IntentActions.Companion.isWhatsAppInstalledOrNot("com.whatsapp", this);

		if (!myPreference.getBooleanData("WHATSAPP_MESSENGER_BUSINESS_IS_MANUALLY_ENABLE")) {

			myPreference.saveBooleanData("WHATSAPP_MESSENGER", false);
			myPreference.saveBooleanData("WHATSAPP_BUSINESS", false);

			if (isBusinessInstalled) {
				myPreference.saveBooleanData("WHATSAPP_BUSINESS", true);
			} else if (isMasengerInstalled) {
				myPreference.saveBooleanData("WHATSAPP_MESSENGER", true);
			}

		} else {

			if (myPreference.getBooleanData("WHATSAPP_BUSINESS")) {
				myPreference.saveBooleanData("WHATSAPP_BUSINESS", isBusinessInstalled);
			} else if (myPreference.getBooleanData("WHATSAPP_MESSENGER")) {
				myPreference.saveBooleanData("WHATSAPP_MESSENGER", isMasengerInstalled);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String moduleName = "";
		if (requestCode == PICK_CONTACT) {
			moduleName = "Contact";
		} else if (requestCode == PICK_LEAD) {
			moduleName = "Lead";
		}

		// Request code 178 also leads to record creation, but with an empty module name.
		if ((requestCode == PICK_CONTACT || requestCode == PICK_LEAD || requestCode == 178) && resultCode == Activity.RESULT_OK) {
			importContact.redirectToDynamicCreate(this, data, moduleName);
		}
	}

	private void callInfoPopupSettings() {
		// Turns the call info popup suggestion on only when overlay permission exists, unless the
		// user set it manually; otherwise it is forced off.
		if (Utils.CheckIfCallModuleExists(this) && askPermission.CheckPermission(this, Constant.PERMISSION_DISPLAYOVER)) {
			if (!myPreference.getBooleanData("MANUAL_CALL_INFO_POP")) {
				myPreference.saveBooleanData("SUGGESTION_SHOW_CALL_POP", true);
			}
		} else {
			myPreference.saveBooleanData("SUGGESTION_SHOW_CALL_POP", false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		//remove if any callbacks
		handler.removeCallbacksAndMessages(null);
		if (mAppUpdateManager != null) {
			mAppUpdateManager.unregisterListener(installStateUpdatedListener);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setBottomNavigationMenuIcons();
		UniversalSingletons.Companion.addUpdateIntercomUserDetails(this);
		checkForUpdate();
		handleAttendanceNotificationClick();
		AttendanceViewInNavigation();
		applyCallLogSettings();

		if (getSupportActionBar() != null) {
			getSupportActionBar().setSubtitle(null);
		}
	}

	private void handleAttendanceNotificationClick() {

		// Handles a reminder-notification launch once. The extra is rewritten to "no" so later
		// onResume calls do not open attendance again.
		if (getIntent().getExtras() != null && !(getIntent().getExtras().getString("attendance_remainder", "")).isEmpty() && (getIntent().getExtras().getString("attendance_remainder").equals("yes"))) {
			// for Displaying Reminder Page
			if (Session == null || Session.isEmpty()) {
				// Handle No Session
				ToastMsgCustom.ShowInfoMsg(this, "Please Login and proceed.");
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			} else {
				String attendanceFlag = getIntent().getExtras().getString("attendance_remainder", "");
				// open attendance once for the reminder notification click
				if (attendanceFlag != null && !attendanceFlag.equals("") && attendanceFlag.equals("yes")) {
					MarkAttendance("attendance_remainder");
					getIntent().putExtra("attendance_remainder", "no");
				}
			}
		}
	}

	// for check updates
	private void checkForUpdate() {
		// The update check runs once per activity instance unless a forced update is pending,
		// which rechecks on every resume.
		if (!isForceUpdate && Counter == 0) {
			Counter++;
			//check for app update
			CheckConfig.Companion.checkAppUpdaterViaBitly(this, "");
		} else if (isForceUpdate) {
			CheckConfig.Companion.checkAppUpdaterViaBitly(this, "");
		}
	}


	@Override
	public void setSelectedFragment(BackHandledFragment fragment) {
		selectedFragment = fragment;
	}

	// ANDROID DEEP-LINKING and refrence from CRM
	private void handleDeepLinkingIntent(Intent intent) {
		if (intent != null) {
			String appLinkAction = intent.getAction();
			Uri appLinkData = intent.getData();
			showDeepLinkOffer(appLinkAction, appLinkData);
		}
	}


	private void showDeepLinkOffer(String appLinkAction, Uri appLinkData) {

		// Only VIEW links whose scheme and host match SITE_URL exactly are routed. The first path
		// segment is the route name, the second is the record ID, and "create", "edit" or
		// "convert" anywhere in the path chooses the action.
		if (Intent.ACTION_VIEW.equals(appLinkAction)) {
			if (appLinkData != null) {
				String url_recent = appLinkData.getPath();
				String in_site_url = appLinkData.getHost();

				String domain_recent = appLinkData.getScheme() + "://" + in_site_url;
				String site_url_crm = myPreference.getData("SITE_URL");

				List<String> urlList = ConvertStringToList(url_recent, "/");

				// getData must return non-null for LOGIN_TOKEN here.
				if (myPreference.getData("LOGIN_TOKEN").isEmpty()) {
					startActivity(new Intent(this, LoginActivity.class));
					finish();
				} else if (domain_recent.equals(site_url_crm)) {

					if (urlList.size() > 0) {

						String module_single_name = urlList.get(0);
						String recordId = "";

						if (urlList.size() > 1) {
							recordId = urlList.get(1);
						}

						String moduleType = db1.getDeepLinkRouteName("route_name", module_single_name);

						if ((moduleType != null && !moduleType.isEmpty())) {
							if (urlList.contains("create")) {
								switch (moduleType) {
									case "Campaign":
										startActivity(this, CampaignCreateActivity.class, "", moduleType, "CREATE_RECORD");
										break;
									case "Quotation":
										startActivity(this, QuotationMainActivity.class, "", moduleType, "CREATE_RECORD");
										break;
									case "Email":
										startActivity(this, EmailComposeActivity.class, "", moduleType, "CREATE_RECORD");
										break;
									default:
										startActivity(this, DynamicCreateActivity.class, "", moduleType, "CREATE_RECORD");
										break;
								}
							} else if (urlList.contains("edit")) {
								switch (moduleType) {
									case "Campaign":
										startActivity(this, CampaignCreateActivity.class, recordId, moduleType, "EDIT_RECORD");
										break;
									case "Quotation":
										startActivity(this, QuotationMainActivity.class, recordId, moduleType, "EDIT_RECORD");
										break;
									// Editing an Email from a link does nothing.
									case "Email":
										break;
									default:
										startActivity(this, DynamicCreateActivity.class, recordId, moduleType, "EDIT_RECORD");
										break;
								}
							} else if (urlList.contains("convert")) {
								startActivity(this, ConvertLeadActivity.class, recordId, moduleType, "EDIT_RECORD");
							} else {
								finishActivity(module_single_name, recordId);
							}
						} else {
							AlertDialogCustom.showDialog(this, "", "This Module is not available in Mobile Layout", "MESSAGE_WARNING_TYPE");
						}
					}

				} else {
					AlertDialogCustom.showDialog(this, "", "Record does not exist because you are logged in other CRM", "MESSAGE_WARNING_TYPE");
				}
			}
		}
	}

	// NAVIGATE TO DETAIL PAGE OR MODULE LIST OF SPECIFIED RECORD
	private void finishActivity(String moduleName, String recordId) {

		String module_type = db1.getDeepLinkRouteName("route_name", moduleName);

		// With a record ID, the matching detail screen opens; with only a module, its list opens.
		// getDeepLinkRouteName must return non-null, or isEmpty() throws.
		if (!module_type.isEmpty() && !recordId.isEmpty()) {
			// for Navigating Specified Detail Page
			switch (module_type) {
				case "Message":
				case "Call":
					startActivity(this, CallDetailActivity.class, recordId, module_type, "");
					break;
				case "Campaign":
					startActivity(this, CampaignDetailActivity.class, recordId, module_type, "");
					break;
				case "Contact":
				case "B2c":
				case "Bulk":
				case "Lead":
				case "RefreshMart":
				case "Account":
					startActivity(this, ContactDetailActivity.class, recordId, module_type, "");
					break;
				case "Email":
					startActivity(this, EmailDetailActivity.class, recordId, module_type, "");
					break;
				default:
					startActivity(this, DynamicDetailsActivity.class, recordId, module_type, "");
					break;
			}
		} else if (moduleName != null && !moduleName.isEmpty() && !module_type.isEmpty()) {
			// for Opening Specified Module List
			String singular_module_name = module_type;
			Bundle bundle = new Bundle();
			bundle.putString("module_name", singular_module_name);

			// The lookup columns are reversed compared with other calls, which resolves the plural
			// name for getHomeFragment.
			String plural_module_name = db1.getModuleName(singular_module_name, "module_plural", "module_name");

			Fragment fragment = getHomeFragment(plural_module_name);
			fragment.setArguments(bundle);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			fragmentTransaction.replace(R.id.frame, fragment);
			fragmentTransaction.commitAllowingStateLoss();

			setToolbarTitle(moduleName);
		}

	}

	// GO TO SPECIFIED ACTIVITY LIKE DETAIL OR CREATE
	private void startActivity(Activity mActivity, Class<?> mClass, String recordId, String module_name, String type) {

		Intent intent = new Intent(mActivity, mClass);

		intent.putExtra("record_id", recordId);
		intent.putExtra("module_name", module_name);

		// Email screens read the action from "Type"; every other screen reads it from
		// "CREATE_TYPE".
		if (module_name.equals("Email")) {
			intent.putExtra("Type", type);
		} else {
			intent.putExtra("CREATE_TYPE", type);
		}
		startActivity(intent);
	}

	// LIST TO CONVERT STRING TO LIST based on string.split method
	public static List<String> ConvertStringToList(String data, String SplitWith) {
		try {
			List<String> list = new ArrayList<>();
			String[] mData = data.split(SplitWith);
			for (String str : mData) {
				if (str != null && str.length() > 0) {
					list.add(str);
				}
			}
			return list;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed so handleAttendanceNotificationClick in onResume sees the new
		// extras.
		setIntent(intent);
		// use getIntent() to get intent
		handleDeepLinkingIntent(intent);
	}

	private class ContactAsyncTask extends AsyncTaskCoroutine<String, String, String> {
		@Override
		public String doInBackground(String... strings) {
			// fetching all contacts
			if (dbHandler.getContactCount() == 0) {
				Utils.getAllContactsFromPhoneBook(MainActivity.this);
			}
			return null;
		}
	}

	/**
	 * Replays API requests queued offline and removes each from the cache once sync hands it back.
	 * A null result means the request stays queued.
	 */
	private void syncCachedRequest() {
		TaskExecutor.INSTANCE.executeInCoroutineScope(
				continuation -> roomDataBase.cachedApiDAO().getRequest(),
				cachedapirequest -> {
					if (cachedapirequest instanceof ArrayList<?>) {
						for (CachedApiRequest request : (ArrayList<CachedApiRequest>) cachedapirequest) {
							SyncRequest.INSTANCE.sync(MainActivity.this, request, cachedApiRequest -> {
								if (cachedApiRequest != null) {
									roomDataBase.cachedApiDAO().deleteRequest(cachedApiRequest);
								}
								return null;
							});

						}

					}
					return null;
				}
		);
	}


}
