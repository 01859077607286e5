/*
 * The activity lists a module's training videos from the local database, filters them through a
 * search field and plays a tapped one in an embedded YouTube player. onCreate sets up the theme,
 * views and listeners, then loads rows from DBHandler and gives them to YoutubeVideosBaseAdapter.
 * Row taps return through the adapter callback into adapterCallBack. That method pulls the video
 * id out of the URL, starts playback and fills in the title, description and time. When the row
 * asks for it, it also calls increaseWatchCount, which sends an update through SetEntry and on
 * success raises the local count and refreshes the list. The bottom-sheet callback and
 * descriptionShowHide both read and write isBottomSheetVisible to track whether the description
 * sheet is shown.
 */
package com.valneza.telecaller.trainingVideos

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.NonNull
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.valneza.telecaller.APIServices.SetEntry
import com.valneza.telecaller.APIServices.SetEntry.VolleyResponseListener
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom.dismissDialog
import com.valneza.telecaller.custom.AlertDialogCustom.showDialog
import com.valneza.telecaller.kotlinRoom.APIErrorHandling.Companion.displayHttpErrorHandling
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons.Companion.intercomVisibility
import com.valneza.telecaller.kotlinRoom.UniversalSingletons.Companion.languageSelection
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.sqlitedb.DBHandler
import com.valneza.telecaller.util.Utils.SetBackgroundColorOnInitials
import com.valneza.telecaller.util.Utils.generalizeFont
import com.github.curioustechizen.ago.RelativeTimeTextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import com.google.android.material.bottomsheet.BottomSheetBehavior.from
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubePlayerView
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsTextView

import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

/**
 * Extends YouTubeBaseActivity because a YouTubePlayerView has to be hosted in that activity type
 * to initialize.
 */
class YoutubePlayerBaseActivity : YouTubeBaseActivity() {
    private lateinit var customToolbar: RelativeLayout
    private var mySharedPreference: MySharedPreference? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var youtubePlayerControl: YoutubePlayerControl
    private var dbHandler: DBHandler? = null
    private var adapter1: YoutubeVideosBaseAdapter? = null
    /**
     * Holds the rows returned by dbHandler, each a LinkedHashMap of string fields; onCreate
     * replaces it before building the adapter.
     */
    private var arrayList: ArrayList<LinkedHashMap<String, String>> = ArrayList()
    private lateinit var timeStamp: RelativeTimeTextView
    private lateinit var txtInitials: TextView
    private lateinit var spinnerImage: ImageView
    private lateinit var bottomSheet: View
    private var mBottomSheet: BottomSheetBehavior<View?>? = null
    /**
     * Both the bottom-sheet callback and descriptionShowHide write this flag, so whichever ran
     * last decides the next toggle direction.
     */
    private var isBottomSheetVisible = false
    /**
     * moduleView and module stay empty strings when the intent carries no extras, and the database
     * lookup then runs with those empty values.
     */
    private var moduleView: String = ""
    private var module: String = ""
    private var progressBar:ProgressBar? = null
    private var setEntry: SetEntry? = null
    private lateinit var searchic: IconicsTextView
    private lateinit var mainLayout: LinearLayout
    private var mSearchView: EditText? = null
    private lateinit var lvSearch: RelativeLayout
    private lateinit var bottomSheetClose: IconicsTextView
    private lateinit var videoLinear: LinearLayout
    private lateinit var titleView1: TextView
    private lateinit var titleView: TextView
    private lateinit var descView: TextView
    /**
     * Typing in the search field drives the adapter's Filter, so the list narrows as each
     * character changes.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { //Do Nothing
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            adapter1?.filter?.filter(s.toString())
        }

        override fun afterTextChanged(s: Editable) {
            // When the current filter leaves no rows, the adapter is set on the RecyclerView again
            // before the notify.
            if (adapter1?.itemCount == 0) {
                recyclerView?.adapter = adapter1
            }
            adapter1?.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mySharedPreference = MySharedPreference.getInstance(this)
        // The theme and language are applied before setContentView so that the inflated layout
        // picks them up.
        setTheme(mySharedPreference!!.getDataInt("Theme"))
        languageSelection(this)
        setContentView(R.layout.activity_youtube_base)
        val youTubePlayerView = findViewById<YouTubePlayerView>(R.id.video_view)
        generalizeFont(youTubePlayerView, this@YoutubePlayerBaseActivity)
        // A single player control is built here, and adapterCallBack reuses it for every tapped
        // row.
        youtubePlayerControl = YoutubePlayerControl("YOUR_YOUTUBE_API_KEY", youTubePlayerView)

        val extras = intent.extras
        if (extras != null) {
            // If extras exist but either key is absent, the !! throws and onCreate fails.
            moduleView = extras.getString("module_view")!!
            module = extras.getString("module")!!
        }

        dbHandler = DBHandler.getInstance(this@YoutubePlayerBaseActivity)
        recyclerView = findViewById(R.id.video_list)
        progressBar=findViewById(R.id.progress_bar)
        setEntry = SetEntry().getInstance(this@YoutubePlayerBaseActivity)
        customToolbar = findViewById(R.id.customToolbar)
        timeStamp = findViewById(R.id.timestamp)
        txtInitials = findViewById(R.id.txt_Initials)
        generalizeFont(txtInitials, this@YoutubePlayerBaseActivity)
        generalizeFont(timeStamp, this@YoutubePlayerBaseActivity)
        generalizeFont(findViewById(R.id.header), this@YoutubePlayerBaseActivity)
        spinnerImage = findViewById(R.id.spinner_image)
        timeStamp.setTextColor(ContextCompat.getColor(this@YoutubePlayerBaseActivity, mySharedPreference!!.getDataInt("THEME_COLOR_PRIMARY")))
        bottomSheet = findViewById(R.id.bottomsheet)
        mBottomSheet = from(bottomSheet)
        // The sheet starts collapsed. descriptionShowHide later switches it between collapsed and
        // hidden.
        mBottomSheet?.state = STATE_COLLAPSED
        mainLayout = findViewById(R.id.MainLayout)
        lvSearch = findViewById(R.id.lv_search)
        val back: IconicsTextView

        back = findViewById(R.id.close)
        // Every state change first paints the main layout black. Only STATE_HIDDEN restores
        // transparency, so a collapsed or dragging sheet leaves the black background in place.
        mBottomSheet?.addBottomSheetCallback(object : BottomSheetCallback() {
            override fun onStateChanged(@NonNull bottomSheet: View, newState: Int) {
                mainLayout.setBackgroundColor(Color.BLACK)
                if (newState == STATE_EXPANDED) {
                    bottomSheet.bringToFront()
                    isBottomSheetVisible = true
                }
                if (newState == STATE_HIDDEN) {
                    isBottomSheetVisible = false
                    mainLayout.setBackgroundColor(Color.TRANSPARENT)
                }
            }

            override fun onSlide(@NonNull bottomSheet: View, slideOffset: Float) {}
        })

        back.setOnClickListener {
            finish()
        }
       intercomVisibility(this@YoutubePlayerBaseActivity, View.VISIBLE)
        searchic=findViewById(R.id.searchic)
        bottomSheetClose=findViewById(R.id.bottom_sheet_close)
        mSearchView = findViewById(R.id.searchview)
        generalizeFont(mSearchView, this@YoutubePlayerBaseActivity)
        videoLinear = findViewById(R.id.Video_Linear)
        titleView1 = findViewById(R.id.title_view)
        generalizeFont(titleView1, this@YoutubePlayerBaseActivity)
        descView = findViewById(R.id.desc_view)
        generalizeFont(findViewById(R.id.desc_text), this@YoutubePlayerBaseActivity)
        titleView = findViewById<TextView>(R.id.titleView)
        generalizeFont(titleView, this@YoutubePlayerBaseActivity)
        mSearchView?.addTextChangedListener(textWatcher)
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and FLAG_TRANSLUCENT_STATUS cleared for
        // window.statusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor =ContextCompat.getColor(this@YoutubePlayerBaseActivity, mySharedPreference!!.getDataInt("THEME_COLOR_PRIMARY"))
        val drawable = AppCompatResources.getDrawable(this, R.drawable.intercom_close)
        val wrapped: Drawable = DrawableCompat.wrap(drawable!!)
        DrawableCompat.setTint(wrapped, Color.WHITE)
        // The leading slot holds an 18dp FontAwesome search icon and the trailing slot (index 2)
        // holds the close drawable, which the touch listener below measures.
        mSearchView?.setCompoundDrawablesWithIntrinsicBounds(IconicsDrawable(this).icon(FontAwesome.Icon.faw_search).sizeDp(18).color(ContextCompat.getColor(this@YoutubePlayerBaseActivity, R.color.white_alpha_20)), null, drawable, null)
        // On ACTION_UP, a touch whose rawX lies within the close drawable's width of the field's
        // right edge leaves search mode. For example, with right = 1000 and a drawable width of
        // 48, any rawX ≥ 952 counts as the close icon. Other touches return false so the EditText
        // still handles focus and cursor placement.
        mSearchView?.setOnTouchListener(OnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Touch on the trailing (close) drawable leaves search mode
                if (event.rawX >= mSearchView!!.right - mSearchView!!.compoundDrawables[2]!!.bounds.width()) {
                    customToolbar.visibility = View.VISIBLE
                    lvSearch.visibility = View.GONE
                    mSearchView?.text?.clear()
                    hideSoftKeyboard(this)
                    return@OnTouchListener true
                }
            }
            false
        })
        // Tapping the search icon swaps the toolbar for the search bar. The close-drawable touch
        // above reverses the swap and clears the query.
        searchic.setOnClickListener {
            customToolbar.visibility = View.GONE
            lvSearch.visibility = View.VISIBLE
        }
        // Setting STATE_HIDDEN triggers the callback, which clears isBottomSheetVisible and the
        // black background. The arrow is reset to 0° here.
        bottomSheetClose.setOnClickListener {
            mBottomSheet?.state = STATE_HIDDEN
            spinnerImage.animate().rotation(0f).start()
        }
        // getModuleName is given the module extra plus the column names "module_name" and
        // "route_name". Its result and moduleView select which video rows are loaded.
        val moduleName: String = DBDynamicForm.getInstance(this).getModuleName(module, "module_name", "route_name")
        arrayList = dbHandler!!.getAllYoutubeVidoes(moduleName, moduleView)
        adapter1 = YoutubeVideosBaseAdapter(this@YoutubePlayerBaseActivity, arrayList)
        recyclerView?.adapter = adapter1
        recyclerView?.addItemDecoration(DividerItemDecoration(recyclerView?.context, DividerItemDecoration.VERTICAL))
        // Row taps come back through this listener and are forwarded unchanged to adapterCallBack.
        adapter1!!.adapterCallBackListener(object : YoutubeVideosBaseAdapter.AdapterCallBackListener{
            override fun onRowClick(url: String?,videoKey: String?,training_videos_id: String?,watchCount: Boolean,title: String?,description: String?,time: Long?
            ) {
                adapterCallBack(url, videoKey,training_videos_id, watchCount,title,description,time)
            }
        })
    }
    /**
     * Updates the player and detail views for a tapped row, and optionally records a watch.
     */
    private fun adapterCallBack( url: String?, videoKey: String?, trainingVideosId: String?, watchCount: Boolean,title: String?,description: String?,time: Long?
    ) {
        val videoId: String? = getVideoId(url)
        videoLinear.visibility = View.VISIBLE
        // When no id can be extracted, nothing is played, but the title, description and time are
        // still filled in below.
        videoId?.let { youtubePlayerControl.playVideo("YOUR_YOUTUBE_API_KEY", it) }
        titleView1.text = title
        descView.text = description
        titleView.text = title
        SetBackgroundColorOnInitials(this@YoutubePlayerBaseActivity, txtInitials, title, false)
        // setOnClickListener replaces any earlier listener, so repeated taps do not stack handlers
        // on the arrow or the title.
        spinnerImage.setOnClickListener { descriptionShowHide() }
        titleView1.setOnClickListener { descriptionShowHide() }
        // A null time leaves the timestamp view on its previous reference time.
        time?.let {
            timeStamp.setReferenceTime(it)
        }
        // A watch is sent only when the row asks for it and both identifiers are present.
        // Otherwise playback happens without any server call.
        if (watchCount && videoKey != null && trainingVideosId != null) {
            increaseWatchCount(videoKey, trainingVideosId)
        }
    }
    private fun getVideoId(videoUrl: String?): String? {
        videoUrl?.let {
            if (it.trim().isNotEmpty()) {
                val pattern = "(?<=watch\\?v=|/videos/|embed/|youtu.be/|/v/|/e/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200C\u200B2F|youtu.be%2F|%2Fv%2F)[^#&?\\n]*"
                val compiledPattern = Pattern.compile(pattern)
                val matcher = compiledPattern.matcher(videoUrl)
                try {
                    if (matcher.find()) {
                        return matcher.group()
                    }
                } catch (e: ArrayIndexOutOfBoundsException) {
                    e.printStackTrace()
                }
            }

        }
        return  null
    }


    /**
     * The keyboard is hidden through the focused view's window token. With no focused view, or an
     * inactive input method, nothing happens.
     */
    private fun hideSoftKeyboard(activity: Activity) {
        val inputMethodManager =
            activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        var view = activity.currentFocus
        if (inputMethodManager.isActive && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
    /**
     * Toggles the description sheet. When the flag is false, the sheet is made visible and
     * collapsed with the arrow at 0°. Otherwise it is hidden with the arrow turned to 180°. In
     * both branches the inline description view is hidden.
     */
    private fun descriptionShowHide() {
        if (!isBottomSheetVisible) {
            isBottomSheetVisible = true
            descView.visibility = View.GONE
            spinnerImage.animate().rotation(0f).start()
            bottomSheet.visibility = View.VISIBLE
            mBottomSheet?.state = STATE_COLLAPSED
        } else {
            isBottomSheetVisible = false
            descView.visibility = View.GONE
            spinnerImage.animate().rotation(180f).start()
            mBottomSheet?.state = STATE_HIDDEN
        }
    }
    /**
     * Sends a "setentry-update" for record videoKey of "TrainingVideoUser", with a body naming the
     * logged-in user and the video. Only a successful reply changes local data.
     */
    private fun increaseWatchCount(videoKey: String, training_videos_id: String) {
        val linkedMap: MutableMap<String, Any> = LinkedHashMap()
        val loginUserId = mySharedPreference!!.getData("LOGIN_USER_ID")
        // If no LOGIN_USER_ID is stored, the !! throws before any request is sent.
        linkedMap["assigned_user_id"] = loginUserId!!
        linkedMap["training_videos_id"] = training_videos_id
        setEntry!!.setEntry(this@YoutubePlayerBaseActivity, "setentry-update", videoKey, "", "TrainingVideoUser", linkedMap,
            arrayListOf(), false, object : VolleyResponseListener {
                override fun onError(message: String) {
                    // Both callbacks switch to runOnUiThread because they show dialogs and touch
                    // the adapter, which must happen on the main thread.
                    runOnUiThread { displayHttpErrorHandling(applicationContext, message) }
                }
                override fun onResponse(response: String) {
                    runOnUiThread {
                        // An empty body or the literal text "null" counts as an empty response and
                        // shows the empty-response dialog.
                        if (response.isNotEmpty() && response != "null") {
                            val jsonObject: JSONObject
                            try {
                                jsonObject = JSONObject(response)
                                // The status value is compared as an object. A JSON number 200
                                // matches, but a string "200" compares unequal and falls to the
                                // generic-error branch.
                                if (jsonObject["status"] == 200) {
                                    // A reply with status 200 can still carry error_message. In
                                    // that case a warning is shown and the local count is left
                                    // unchanged.
                                    if (jsonObject.has("error_message")) {
                                        showDialog(
                                            applicationContext,
                                            applicationContext.resources.getString(R.string.error),
                                            jsonObject.getString("error_message"),
                                            "MESSAGE_WARNING_TYPE"
                                        )
                                    } else {
                                        // The watch count in the local database is raised first,
                                        // then the adapter is notified so the list shows the new
                                        // count.
                                        CheckConfig.increaseWatchCountIndB(videoKey, this@YoutubePlayerBaseActivity)
                                        adapter1?.notifyDataSetChanged()
                                    }
                                } else {
                                    showDialog(applicationContext,jsonObject["status"].toString(),applicationContext.resources.getString(R.string.generic_error),"MESSAGE_ERROR_TYPE")
                                }
                            } catch (e: JSONException) {
                                // Any open dialog is dismissed first so the error dialog is not
                                // shown on top of it.
                                dismissDialog(applicationContext)
                                showDialog(applicationContext,applicationContext.getString(R.string.error),applicationContext.getString(R.string.catch_error),"MESSAGE_ERROR_TYPE")
                                e.printStackTrace()
                            }
                        } else {
                            dismissDialog(applicationContext)
                            showDialog(applicationContext,applicationContext.resources.getString(R.string.error),applicationContext.resources.getString(R.string.empty_response), "MESSAGE_ERROR_TYPE")
                        }
                    }
                }
            })
    }

    /**
     * The keyboard is closed when the activity stops so it does not remain open after the activity
     * is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        hideSoftKeyboard(this@YoutubePlayerBaseActivity)
    }
    override fun onDestroy() {
        super.onDestroy()
        finish()
    }
}
