/*
 * Shows a settings screen where each card starts one kind of data sync and shows when each kind
 * last synced. Every click handler first checks for a network, then calls showSnackBarMessage,
 * which runs refreshList to set up a spinner menu item. It then either passes a named task to
 * Utils.SyncDataInBackgroundServices or saves the layout structure. The spinner item is held in
 * the companion object, so the static stop() can hide it without a reference to the activity.
 * onResume reads the stored sync times and rewrites every label, and both getSyncDateTimeChange
 * and the toolbar refresh item call it to redraw them.
 */
package com.valneza.telecaller.activity.settings

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.valneza.telecaller.APIServices.SyncMobileLayouts
import com.valneza.telecaller.R
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.kotlinRoom.UniversalSingletons.Companion.setColorFilterTo
import com.valneza.telecaller.services.DBService
import com.valneza.telecaller.services.ServiceManager
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import com.google.android.material.snackbar.Snackbar
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable

class SyncSettingActivity : AppCompatActivity(), Utils.GetLatestDateTimeSync {
	private lateinit var myPreference: MySharedPreference
	private lateinit var layoutSync : LinearLayout
	private lateinit var usersSync : LinearLayout
	private lateinit var productSync : LinearLayout
	private lateinit var templatesSync : LinearLayout
	private lateinit var quotationRequirements : LinearLayout
	private lateinit var teamSync : LinearLayout
	private lateinit var tagSync : LinearLayout
	private lateinit var usersSyncTime : TextView
	private lateinit var templatesSyncTime : TextView
	private lateinit var allSyncTime : TextView
	private lateinit var layoutSyncTime : TextView
	private lateinit var teamSyncTime : TextView
	private lateinit var productSyncTime : TextView
	private lateinit var quotationRequirementsSyncTime : TextView
	private lateinit var tagSyncTime : TextView

	/**
	 * Created in onCreate before any click handler can run, and shared by the layout-only and
	 * all-data handlers.
	 */
	private lateinit var syncMobileLayouts : SyncMobileLayouts

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		//Load theme
		myPreference = MySharedPreference.getInstance(this)
		// The theme must be set before setContentView inflates the views, or the layout would not
		// use the saved theme.
		setTheme(myPreference.getDataInt("Theme"))
		UniversalSingletons.languageSelection(this)
		setContentView(R.layout.settings_sync)

		//Secured screen
		if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
			// When the preference is set, FLAG_SECURE blocks screenshots and hides the screen's
			// content in the recent-apps view.
			window.setFlags(
				WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE
			)
		}

		//Load Status Bar
		CheckConfig.applyStatusBarColor(this)
		syncMobileLayouts = SyncMobileLayouts().getInstance(this)

		val allSync : LinearLayout = findViewById(R.id.all_sync)
		layoutSync = findViewById(R.id.layout_sync)
		usersSync = findViewById(R.id.users_sync)
		templatesSync = findViewById(R.id.templates_sync)

		teamSync = findViewById(R.id.team_sync)
		tagSync = findViewById(R.id.tag_sync)

		quotationRequirements = findViewById(R.id.quotation_requirements)
		usersSyncTime = findViewById(R.id.users_sync_time)
		templatesSyncTime = findViewById(R.id.templates_sync_time)
		allSyncTime = findViewById(R.id.all_sync_time)
		layoutSyncTime = findViewById(R.id.layout_sync_time)
		quotationRequirementsSyncTime = findViewById(R.id.quotation_requirements_sync_time)
		teamSyncTime = findViewById(R.id.team_sync_time)
		productSync = findViewById(R.id.product_sync)
		productSyncTime = findViewById(R.id.product_sync_time)
		tagSyncTime = findViewById(R.id.tag_sync_time)

		// This card is only made visible and clickable further down, when the Quotation module
		// name is not empty.
		val quotationRequirementsSyncCard = findViewById<CardView>(R.id.quotation_requirements_sync_card)

		//Toolbar:: Title
		val myToolbar: Toolbar = findViewById(R.id.toolbar_detail)
		myToolbar.title = "Sync"
		myToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
		myToolbar.navigationIcon =
			IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white)
				.sizeDp(15)
		setSupportActionBar(myToolbar)
		// Routing the arrow through the dispatcher makes it run the same callback as the system
		// back button.
		myToolbar.setNavigationOnClickListener(View.OnClickListener {
			onBackPressedDispatcher.onBackPressed()
		})

		//Sync date-time change interface implement
		Utils.SyncDateTimeChangeInterface(this)

		// The callback is enabled from the start, so back always just finishes this activity.
		onBackPressedDispatcher.addCallback(
			this,
			object : OnBackPressedCallback(true) {
				override fun handleOnBackPressed() {
					this@SyncSettingActivity.finish()
				}
			}
		)

		// The safe call on refresh is needed because the menu, and so the spinner item, may not
		// exist yet when the card is tapped.
		layoutSync.setOnClickListener {
			if (Utils.isNetworkAvailable(this)) {
				showSnackBarMessage()
				myPreference.saveData("fromForNotification", "showLayout")
				syncMobileLayouts.saveLayoutStructure(this, "Setting")
				refresh?.isVisible = true
			} else {
				Utils.Call_Snackbar(this, getString(R.string.no_internet_desc))
			}
		}

		usersSync.setOnClickListener {
			if (Utils.isNetworkAvailable(this)) {
				showSnackBarMessage()
				Utils.SyncDataInBackgroundServices(this, "BACKGROUND_USER_SYNC", "show")
				refresh?.isVisible = true
			} else {
				Utils.Call_Snackbar(this, getString(R.string.no_internet_desc))
			}
		}

		// Unlike the users, product, templates and team handlers, this one does not force the
		// spinner visible. It relies on refreshList's check of DBService alone.
		tagSync.setOnClickListener {
			if (Utils.isNetworkAvailable(this)) {
				showSnackBarMessage()
				Utils.SyncDataInBackgroundServices(this, "BACKGROUND_TAG_TERMS_SYNC", "show")
			} else {
				Utils.Call_Snackbar(this, getString(R.string.no_internet_desc))
			}
		}

		productSync.setOnClickListener {
			if (Utils.isNetworkAvailable(this)) {
				showSnackBarMessage()
				Utils.SyncDataInBackgroundServices(this, "BACKGROUND_PRODUCT_SYNC", "show")
				refresh?.isVisible = true
			} else {
				Utils.Call_Snackbar(this, getString(R.string.no_internet_desc))
			}
		}

		templatesSync.setOnClickListener {
			if (Utils.isNetworkAvailable(this)) {
				showSnackBarMessage()
				Utils.SyncDataInBackgroundServices(this, "BACKGROUND_TEMPLATES_SYNC", "show")
				refresh?.isVisible = true
			} else {
				Utils.Call_Snackbar(this, getString(R.string.no_internet_desc))
			}
		}

		// A full sync runs both paths: it saves the layout structure and starts the
		// BACKGROUND_ALL_SYNC task.
		allSync.setOnClickListener {
			if (Utils.isNetworkAvailable(this)) {
				showSnackBarMessage()
				syncMobileLayouts.saveLayoutStructure(this, "Setting")
				Utils.SyncDataInBackgroundServices(this, "BACKGROUND_ALL_SYNC", "show")
			} else {
				Utils.Call_Snackbar(this, getString(R.string.no_internet_desc))
			}
		}

		teamSync.setOnClickListener {
			if (Utils.isNetworkAvailable(this)) {
				showSnackBarMessage()
				Utils.SyncDataInBackgroundServices(this, "BACKGROUND_USERS_TEAMS_SYNC", "show")
				refresh?.isVisible = true
			} else {
				Utils.Call_Snackbar(this, getString(R.string.no_internet_desc))
			}
		}

		val quotationModuleName = DBDynamicForm.getInstance(this).getModuleName("Quotation", "module_name", "module_singular")
		// With an empty module name, the card keeps the visibility the layout gives it and gets no
		// click listener.
		if(quotationModuleName != ""){
			quotationRequirementsSyncCard.visibility = View.VISIBLE
			quotationRequirementsSyncCard.setOnClickListener {
				if (Utils.isNetworkAvailable(this)) {
					showSnackBarMessage()
					Utils.SyncDataInBackgroundServices(this, "BACKGROUND_QUOTATION_REQUIREMENTS", "show")
				} else {
					Utils.Call_Snackbar(this, getString(R.string.no_internet_desc))
				}
			}
		}
	}

	/**
	 * Reads the stored "yyyy-MM-dd HH:mm:ss" string and formats it through Utility.getDateTime. It
	 * passes the names of the preferences that hold the output format and timezone, not the values
	 * themselves.
	 */
	private fun getConvertTimeCRMBase(currentDateTime: String): String {
		return Utility.getDateTime(
			this,
			currentDateTime,
			"yyyy-MM-dd HH:mm:ss",
			"CRM_DATETIME_FORMAT",
			"LOGIN_TIMEZONE",
			"LOGIN_TIMEZONE",
			""
		)
	}

	companion object{
		/**
		 * Stays null until onCreateOptionsMenu runs, which is why every use checks for null.
		 * Because it is static, it keeps the item from the most recently created menu.
		 */
		private var refresh : MenuItem? = null
		/**
		 * Bound to the main looper, so anything posted here runs on the UI thread whatever thread
		 * posts it.
		 */
		private var UIHandler : Handler? = Handler(Looper.getMainLooper())

		private fun runOnUI(runnable: Runnable){
			UIHandler!!.post(runnable)
		}

		/**
		 * Lets Java code call SyncSettingActivity.stop() directly. The call does nothing if no
		 * menu has been created. Otherwise the hide is posted twice over: once here and again
		 * through runOnUI. Any exception it throws is caught and dropped.
		 */
		@JvmStatic
		fun stop(){
			if(refresh!=null)
				if(UIHandler!=null) {
					UIHandler!!.post {
						runOnUI {
							try {
								refresh!!.isVisible = false
							} catch (e: Exception) {
								e.message
							}
						}
					}
				}
		}
	}

	/**
	 * The refresh item only redraws the labels through onResume. Every other item is reported as
	 * handled without doing anything.
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
		R.id.refresh_record -> {
			onResume()
			true
		}
		else -> true
	}

	/**
	 * Hides the overflow and refresh icons and keeps only the progress item. refreshList then
	 * decides whether that item shows and gives it its spinner.
	 */
	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.duplicate_option_menu, menu)
		menu.findItem(R.id.action_more).isVisible = false
		refresh = menu.findItem(R.id.refresh_record_progress)
		menu.findItem(R.id.refresh_record).setIcon(
			IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_refresh)
				.colorRes(R.color.white).sizeDp(18)
		).isVisible = false
		refreshList()
		return super.onCreateOptionsMenu(menu)
	}

	private fun refreshList() {
		if (refresh != null) {
			// The item is shown only while DBService is running.
			refresh!!.isVisible =
				ServiceManager.isMyServiceRunning(DBService::class.java, this) && refresh != null
			val bar = ProgressBar(this)
			// These LayoutParams values are in pixels: a 40 by 40 spinner with a 50 pixel right
			// margin.
			val params = LinearLayout.LayoutParams(40, 40)
			params.setMargins(0, 0, 50, 0)
			bar.layoutParams = params
			refresh!!.actionView = bar
			bar.isIndeterminate = true
			val indeterminateDrawable = bar.indeterminateDrawable
			// Tinting the spinner white matches the white toolbar icons.
			indeterminateDrawable.setColorFilterTo(Color.WHITE)
		}
	}

	private fun showSnackBarMessage() {
		// refreshList runs before the message, so the spinner state is updated on every tap.
		refreshList()
		Snackbar.make(
			findViewById(android.R.id.content),
			getString(R.string.Notify_completed),
			Snackbar.LENGTH_SHORT
		).show()
	}

	@SuppressLint("SetTextI18n")
	public override fun onResume() {
		// Updates the views on the main thread. When onResume is already called from the main
		// thread, the block runs at once, before super.onResume.
		this.runOnUiThread {
			myPreference = MySharedPreference.getInstance(this@SyncSettingActivity)
			templatesSyncTime.text = getString(R.string.Last_Sync) + getConvertTimeCRMBase(myPreference.getData("Sync_Templates"))
			usersSyncTime.text = getText(R.string.Last_Sync).toString() + getConvertTimeCRMBase(myPreference.getData("Sync_User"))
			allSyncTime.text = resources.getString(R.string.Last_Sync).toString() + getConvertTimeCRMBase(myPreference.getData("Sync_All"))
			layoutSyncTime.text = getText(R.string.Last_Sync).toString() +getConvertTimeCRMBase(myPreference.getData("Sync_Layout"))
			quotationRequirementsSyncTime.text = getText(R.string.Last_Sync).toString() + getConvertTimeCRMBase(myPreference.getData("Sync_QuotationALl"))
			teamSyncTime.text = getText(R.string.Last_Sync).toString() + getConvertTimeCRMBase(myPreference.getData("Sync_Teams"))
			// The product label is hidden, but its text is still set, so showing it again needs
			// only a visibility change.
			productSyncTime.visibility = View.GONE
			productSyncTime.text = getText(R.string.Last_Sync).toString()+getConvertTimeCRMBase(myPreference.getData("Sync_Product"))
			tagSyncTime.text = getText(R.string.Last_Sync).toString() +getConvertTimeCRMBase(myPreference.getData("Sync_Tag"))

			// Re-checks the service on each redraw, so the spinner turns off once DBService is no
			// longer running.
			refresh?.isVisible = (ServiceManager.isMyServiceRunning(DBService::class.java, this)
					&& refresh != null)
		}
		super.onResume()
	}

	//Refreshes the shown sync times when a sync date-time changes
	override fun getSyncDateTimeChange(syncName: String, currentDateTime: String)
	{
		// Every label is redrawn whatever syncName changed, since onResume rewrites them all.
		this.onResume()
	}

	/**
	 * Returns this same activity object.
	 */
	fun getInstance() : SyncSettingActivity
	{
		return this;
	}
}
