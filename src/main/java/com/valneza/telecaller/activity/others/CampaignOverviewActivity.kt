/*
 * Shows a campaign's phone numbers and email addresses as filterable, paged lists inside a bottom
 * sheet, with status chips above them. Once both the delayed view setup and the options menu
 * exist, populateData fetches per-status counts, and handleFilters turns them into chips through
 * createChips and starts the first phone list load. showChartData is the single list loader: tab
 * switches, chip clicks, search submits and clears, and scroll-to-end paging all reset or advance
 * the shared counters offset, nextOffset, fromMetaData and resultCount and then call it. Each
 * response appends rows to arrays, installs a new adapter and stores the page meta that the scroll
 * listener later reads to request the next page. The active chip query of each type is kept in its
 * ChipGroup's tag, so every reload reuses it.
 */
package com.valneza.telecaller.activity.others

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valneza.telecaller.APIServices.GetEntryList
import com.valneza.telecaller.APIServices.Overview
import com.valneza.telecaller.R
import com.valneza.telecaller.adapter.OverviewListAdapter
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.TooltipWindows
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.kotlinRoom.UniversalSingletons.Companion.languageSelection
import com.valneza.telecaller.kotlinRoom.UniversalSingletons.Companion.showHideMenuRefreshProgressBar
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils
import com.valneza.telecaller.util.Utils.generalizeFont
import com.valneza.telecaller.util.Utils.hideKeyboard
import com.github.mikephil.charting.charts.BarChart
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsTextView

import java.lang.reflect.Type

import org.json.JSONArray
import org.json.JSONObject

class CampaignOverviewActivity : AppCompatActivity() {
    private lateinit var myPreference: MySharedPreference
    private lateinit var mToolbar: Toolbar
    private lateinit var barChart: BarChart
    private lateinit var recyclerView: RecyclerView
    private lateinit var headerPhone: LinearLayout
    private lateinit var headerEmail: LinearLayout
    private lateinit var refreshProgress: MenuItem
    private lateinit var txtEmpty: TextView
    private lateinit var tvCount: TextView
    private lateinit var spinnerImage: ImageView
    private lateinit var bottomsheet: RelativeLayout
    lateinit var chipGroupPhone: ChipGroup
    lateinit var chipGroupEmail: ChipGroup
    /**
     * Rows gathered across pages for the current tab, filter and search. Phone rows use the keys
     * phone, Invalid, Unsubscribe, verified_at and Primary, and email rows use email and status.
     * Every reset path assigns a new list here before calling showChartData, so pages only pile up
     * while scrolling.
     */
    var arrays: ArrayList<HashMap<String, String>> = ArrayList()
    private lateinit var adapter: OverviewListAdapter
    /**
     * Page number sent with the list request, where 0 starts a fresh list. A response sets it to
     * meta current_page, and the scroll listener sets it to current_page + 1 before asking for the
     * next page.
     */
    var offset = 0
    /**
     * Trimmed text from the last search submit. It goes into each list request and is cleared by a
     * chip click or by emptying the search field.
     */
    private var search = ""
    /**
     * Meta "to" of the latest page, meaning the index of the last row loaded so far. Paging stops
     * once it equals resultCount.
     */
    var nextOffset = 0
    /**
     * Set while a next-page request is pending so further scroll events do not start another one.
     * Both the response and the error callback clear it.
     */
    private var loadingMore = false
    /**
     * Meta "total" of the latest response. Scroll paging only runs while it is above 0.
     */
    var resultCount = 0
    /**
     * Meta fields of the latest response, with every value stored as a string.
     */
    private var linkedListMeta: LinkedHashMap<String, String>? = null
    /**
     * Holds the meta map of the latest response. showChartData replaces it before each request, so
     * the scroll listener reads current_page from at most one entry.
     */
    private var arrayLinkedListLinks: ArrayList<LinkedHashMap<*, *>>? = null
    private var linkedHashMapRelationship: ArrayList<ArrayList<LinkedHashMap<*, *>>>? = null
    /**
     * Meta "from" of the latest page, meaning the 1-based index of its first row. For example,
     * from 21 and to 40 mark the second page of 20 rows.
     */
    var fromMetaData = 0
    private lateinit var searchView: SearchView
    /**
     * Tag ids read from the "tags" extra. They are sent with both the overview request and every
     * list request.
     */
    private val tag: ArrayList<String> = ArrayList()
    /**
     * Module name taken from the "campaign_type" extra. A missing extra becomes the string "null"
     * through toString on a null String.
     */
    private var campaignType = ""
    lateinit var tabLayout: TabLayout
    /**
     * Stays true until the first showChartData call, so the tab listener does not load while tabs
     * are being added during setup.
     */
    var isFirstLoad = true
    /**
     * Width of one tab: the TabLayout width divided by the tab count.
     */
    private var indicatorWidth = 0
    /**
     * Set when the delayed setup finishes before onCreateOptionsMenu has run. The menu callback
     * then starts populateData itself.
     */
    private var populatePending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myPreference = MySharedPreference.getInstance(this)
        // Theme and language are applied before setContentView so the inflated layout picks them
        // up.
        setTheme(myPreference.getDataInt("Theme"))
        languageSelection(this)
        setContentView(R.layout.activity_campaign_overview)
        CheckConfig.applyStatusBarColor(this)
        setupToolbar()
        // The view lookups and the first fetch run 100 ms later, on the main looper.
        // populateData() and showChartData() use refreshProgress and searchView, which are only
        // assigned in onCreateOptionsMenu, so if the menu is not built by then, the first fetch
        // waits for onCreateOptionsMenu.
        Handler(Looper.getMainLooper()).postDelayed({
            // The "tags" extra is a JSON array of objects, and only each object's "id" is kept. A
            // missing or empty extra leaves tag empty, and an object without "id" adds the string
            // "null".
            val tagsJson = intent.getStringExtra("tags")
            val type: Type = object : TypeToken<ArrayList<HashMap<String, String>>>() {}.type
            val arrayList: ArrayList<HashMap<String, String>>? = Gson().fromJson(tagsJson, type)
            if ((arrayList?.size ?: 0) > 0) {
                for ((_, value) in arrayList?.withIndex() ?: emptyList()) {
                    tag.add(value["id"].toString())
                }
            }
            campaignType = intent.getStringExtra("campaign_type").toString()
            barChart = findViewById(R.id.chart)
            recyclerView = findViewById(R.id.list)
            bottomsheet = findViewById(R.id.bottomsheet)
            headerPhone = findViewById(R.id.header_phone)
            headerEmail = findViewById(R.id.header_email)
            txtEmpty = findViewById(R.id.txtEmpty)
            tvCount = findViewById(R.id.tv_count)
            chipGroupEmail = findViewById(R.id.chip_group_email)
            chipGroupPhone = findViewById(R.id.chip_group_phone)
            chipGroupEmail = findViewById(R.id.chip_group_email)
            tabLayout = findViewById(R.id.tab_layout)
            val info = findViewById<IconicsTextView>(R.id.info_filter)
            info.setOnClickListener {
                val tt = TooltipWindows(this)
                tt.showToolTip(info, getString(R.string.info_filter))
            }
            val indicator = findViewById<View>(R.id.indicator)
            // Phone chips start visible to match the phone list that handleFilters loads first.
            chipGroupPhone.visibility = VISIBLE
            chipGroupEmail.visibility = GONE
            spinnerImage = findViewById(R.id.imageSwitcher)
            // Posted so it runs after layout, when the TabLayout width is known and both tabs have
            // been added. For example, a 1080 px bar with two tabs gives a 540 px indicator.
            tabLayout.post {
                val tabWidth = tabLayout.width
                indicatorWidth = tabWidth / tabLayout.tabCount
                val layoutParams = indicator.layoutParams as FrameLayout.LayoutParams
                layoutParams.width = indicatorWidth
                indicator.layoutParams = layoutParams
            }

            recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))
            // Each selection slides the indicator to position × width / tabCount, so tab 1 in a
            // 1080 px bar moves to 540 px. It also zeroes the paging counters and rebuilds the
            // bottom sheet. A reload with that tab's saved chip query happens only after the first
            // load.
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    setupBottomSheet()
                    val translationX = tab.position.toFloat() * tabLayout.width / tabLayout.tabCount
                    indicator.animate()
                        .translationX(translationX)
                        .setDuration(200)
                        .start()
                    resultCount = 0
                    nextOffset = 0
                    fromMetaData = 0
                    offset = 0
                    if (!isFirstLoad) {
                        // Only the "Phone Numbers" tab loads phone rows. Any other tab loads email
                        // rows.
                        if (tab.text == "Phone Numbers") {
                            chipGroupPhone.visibility = VISIBLE
                            chipGroupEmail.visibility = GONE
                            arrays = java.util.ArrayList()
                            showChartData("phone", (chipGroupPhone.tag ?: "").toString())
                        } else {
                            chipGroupPhone.visibility = GONE
                            chipGroupEmail.visibility = VISIBLE
                            arrays = java.util.ArrayList()
                            showChartData("email", (chipGroupEmail.tag ?: "").toString())
                        }
                    }

                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }
            })
            // Adding the first tab to an empty TabLayout selects it and fires onTabSelected. That
            // call only moves the indicator and resets counters, because isFirstLoad is still
            // true.
            tabLayout.addTab(tabLayout.newTab().apply { text = "Phone Numbers" })
            tabLayout.selectTab(tabLayout.getTabAt(1))
            tabLayout.addTab(tabLayout.newTab().apply { text = "Email Addresses" })
            setupBottomSheet()
            // Both fields are lateinit and are assigned in onCreateOptionsMenu. isInitialized
            // shows whether that callback has already run, so populateData can use them now.
            if (::refreshProgress.isInitialized && ::searchView.isInitialized) {
                populateData()
            } else {
                populatePending = true
            }
        }, 100)
    }

    /**
     * Requests the per-status counts for this campaign's module and tags. On status 200,
     * handleFilters builds the chips and starts the first list load. Otherwise the spinner is
     * stopped and the response goes to the shared error handler.
     */
    private fun populateData() {
        val data: MutableMap<String, Any> = HashMap()
        val tags: MutableList<Any> = java.util.ArrayList()
        // The spinner stays on until handleFilters hands over to showChartData or an error
        // arrives.
        showHideMenuRefreshProgressBar(refreshProgress, this, true)
        data["module_name"] = campaignType
        data["tags"] = tag
        val filterInstance = Overview()
        filterInstance.getInstance(this).getOverview(this, data, object : Overview.VolleyResponseListener {
            override fun onError(message: String) {
                runOnUiThread {
                    showHideMenuRefreshProgressBar(refreshProgress, this@CampaignOverviewActivity, false)
                    APIErrorHandling.displayHttpErrorHandling(this@CampaignOverviewActivity, message)
                }
            }

            @Override
            override fun onResponse(response: String) {
                try {
                    runOnUiThread {
                        val responseJSON = JSONObject(response)
                        // The status must equal the integer 200. Any other value, including the
                        // string "200", goes to the error branch.
                        if (responseJSON["status"] == 200) {
                            handleFilters(responseJSON)
                        } else {
                            AlertDialogCustom.dismissDialog(this@CampaignOverviewActivity)
                            showHideMenuRefreshProgressBar(
                                refreshProgress,
                                this@CampaignOverviewActivity,
                                false
                            )
                            APIErrorHandling.handleAPIResponseWithout200StatusCode(this@CampaignOverviewActivity, responseJSON)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }


    /**
     * Builds one chip per entry of data. Each entry is an object with key, count, label and query.
     * A chip shows "label (count)", keeps query in its tag and gets an icon chosen by key. All
     * chips in the container share one click listener that restyles them, resets paging and
     * reloads the list of the given type filtered by the chip's query.
     */
    private fun createChips(container: ChipGroup, data: JSONObject, type: String) {
        val clickListener = View.OnClickListener { view ->
            if (!searchView.isIconified) {
                search = ""
                searchView.setQuery(search, false)
                searchView.isIconified = true
                Utils.hideKeyboard(this)
            }
            val clickedChip = view as Chip
            // A chip without a tag filters with "", the same query handleFilters uses for the
            // first unfiltered load.
            val query = clickedChip.tag?.toString() ?: ""
            // The checked state is read before restyling, and the chip is set to its opposite
            // after the reload starts.
            val isChecked = clickedChip.isChecked

            val childCount = container.childCount
            // Every chip in the container is restyled. The clicked one gets the primary
            // background, white text and an enlarged icon. All others get a white background,
            // black text and a size 30 icon.
            for (i in 0 until childCount) {
                val childView = container.getChildAt(i) as Chip
                val normalImageView = ImageView(this)
                val oldDrawable = childView.chipIcon
                if (childView == clickedChip) {
                    childView.chipBackgroundColor = ContextCompat.getColorStateList(this, Utils.getAttr(this, "colorPrimary"))
                    childView.setTextColor(ContextCompat.getColorStateList(this, R.color.white))
                    // Only IconicsDrawable icons are enlarged here. Chips whose key matched no
                    // icon have a null chipIcon and skip this. After a chip's first selection its
                    // icon is a BitmapDrawable, so this check no longer matches that chip.
                    if (oldDrawable != null && oldDrawable is IconicsDrawable) {
                        // Render the enlarged icon on the shape background into a bitmap
                        val bigIconDrawable = oldDrawable.sizePx(resources.getDimensionPixelSize(R.dimen.size_40))
                        val insetPx = resources.getDimensionPixelSize(R.dimen.size_7)
                        normalImageView.setBackgroundResource(android.R.color.transparent)
                        // Each side is padded by size_7, so the size_40 icon sits inside the shape
                        // drawable with a margin.
                        val inset = InsetDrawable(bigIconDrawable, insetPx, insetPx, insetPx, insetPx)
                        val layerDrawable = LayerDrawable(
                            arrayOf(
                                ContextCompat.getDrawable(this, R.drawable.shape),
                                inset
                            )
                        )
                        normalImageView.setImageDrawable(layerDrawable)
                        // Measuring with UNSPECIFIED gives the layered drawable's intrinsic size.
                        // The layout call then sets a real width and height, which createBitmap
                        // needs to draw the view offscreen.
                        normalImageView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                        )
                        normalImageView.layout(0, 0, normalImageView.measuredWidth, normalImageView.measuredHeight)
                        val generatedBitmap = Bitmap.createBitmap(normalImageView.width, normalImageView.height, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(generatedBitmap)
                        normalImageView.draw(canvas)
                        val bigDrawable = BitmapDrawable(resources, generatedBitmap)

                        childView.chipIcon = (bigDrawable)
                    }
                    // The size is given in pixels, and it is set whether or not the icon was
                    // replaced above.
                    childView.setChipIconSize((40).toFloat())
                } else {
                    if (oldDrawable != null && oldDrawable is IconicsDrawable) {
                        // sizePx changes the existing Iconics drawable in place, so the unselected
                        // chip keeps its own icon at a smaller size.
                        oldDrawable.sizePx(resources.getDimensionPixelSize(R.dimen.size_20))
                        childView.setChipIconSize((30).toFloat())
                    }
                    childView.chipBackgroundColor = ContextCompat.getColorStateList(this, R.color.white)
                    childView.setTextColor(ContextCompat.getColorStateList(this, R.color.black))
                }
            }
            // The counters go back to zero and arrays is replaced, so the chip's list starts again
            // from the first page.
            resultCount = 0
            nextOffset = 0
            fromMetaData = 0
            offset = 0
            arrays = java.util.ArrayList()
            showChartData(type, query)
            // The query is saved on the ChipGroup so that tab switches, search and paging reload
            // with this chip's filter.
            container.tag = query
            clickedChip.isChecked = !isChecked
            clickedChip.chipBackgroundColor = ContextCompat.getColorStateList(this, Utils.getAttr(this, "colorPrimary"))
            clickedChip.setTextColor(ContextCompat.getColorStateList(this, R.color.white))
        }

        // A missing key, count, label or query throws JSONException, and no chips are added for
        // the entries after it.
        val keys = data.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val item = data.getJSONObject(key)
            val labelKey = item.getString("key")
            val value = item.getInt("count")
            val label = item.getString("label")
            val query = item.getString("query")
            item.optString("icon", "0")

            // Captured outside apply, because inside it "this" is the Chip.
            val activityContext: Context = this@CampaignOverviewActivity
            val chip = Chip(container.context).apply {
                text = "$label ($value)"
                tag = query
                isClickable = false
                isChipIconVisible = true
                chipIconSize = 30f
                setPadding(10, 0, 0, 0)
                // "not verified" gets a yellow alert, "valid" and "subscribed" get a green check,
                // and "unsubscribed" and "invalid" get a red cross. Any other key hides the icon
                // and centers the text.
                when (labelKey) {
                    "not verified" -> chipIcon = IconicsDrawable(activityContext).icon(CommunityMaterial.Icon.cmd_alert).colorRes(R.color.quantum_yellowA700).sizeDp(16)
                    "valid", "subscribed" -> chipIcon = IconicsDrawable(activityContext).icon(CommunityMaterial.Icon.cmd_check).colorRes(R.color.green_dark).sizeDp(16)
                    "unsubscribed", "invalid" -> chipIcon = IconicsDrawable(activityContext).icon(CommunityMaterial.Icon.cmd_close).colorRes(R.color.red_app).sizeDp(14)
                    else -> {
                        isChipIconVisible = false
                        textAlignment = View.TEXT_ALIGNMENT_CENTER
                    }
                }
                chipStrokeColor =
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            activityContext,
                            R.color.gray_text_disabled
                        )
                    )
                chipStrokeWidth = 2f  // in pixels
                // Set chip corner radius
                chipCornerRadius = 20f
                // "All" and "Confirmed Recipients" are inserted at index 0 and all others are
                // appended. So keys arriving as All, Confirmed Recipients, Valid end up ordered
                // Confirmed Recipients, All, Valid. Only "All" starts highlighted.
                if (label == "All") {
                    container.addView(this, 0)
                    chipBackgroundColor = ContextCompat.getColorStateList(activityContext, Utils.getAttr(activityContext, "colorPrimary"))
                    setTextColor(ContextCompat.getColorStateList(activityContext, R.color.white))
                } else if (label == "Confirmed Recipients") {
                    container.addView(this, 0)
                    chipBackgroundColor = ContextCompat.getColorStateList(activityContext, R.color.white)
                    setTextColor(ContextCompat.getColorStateList(activityContext, R.color.black))
                } else {
                    container.addView(this)
                    chipBackgroundColor = ContextCompat.getColorStateList(activityContext, R.color.white)
                    setTextColor(ContextCompat.getColorStateList(activityContext, R.color.black))
                }

                setOnClickListener(clickListener)
            }
        }
    }


    /**
     * Expects data.phone and data.email objects. Both chip groups are built, but only the phone
     * list is loaded, with "", since neither ChipGroup tag is set until a chip is clicked.
     */
    private fun handleFilters(responseJSON: JSONObject) {
        val phoneFilters = responseJSON.getJSONObject("data").getJSONObject("phone")
        val emailFilters = responseJSON.getJSONObject("data").getJSONObject("email")
        createChips(chipGroupEmail, emailFilters, "email")
        createChips(chipGroupPhone, phoneFilters, "phone")
        showChartData("phone", "")
        setupBottomSheet()
    }

    /**
     * Loads one page of phone or email entries for the campaign's tags, filtered by the chip query
     * and the search text, and appends them to arrays. Callers set offset before calling: 0 with a
     * fresh arrays for a new list, or current_page + 1 from the scroll listener for the next page.
     */
    fun showChartData(type: String, filter: String) {
        // From here on, tab selections trigger reloads.
        isFirstLoad = false
        // A fresh load ends a page request that never answered, for example one made offline.
        if (offset == 0) loadingMore = false
        hideKeyboard(this)
        AlertDialogCustom.dismissDialog(this@CampaignOverviewActivity)
        showHideMenuRefreshProgressBar(refreshProgress, this, false)
        showHideMenuRefreshProgressBar(refreshProgress, this, true)
        val view: String
        val moduleNameParent: String
        // Besides the header and keyboard, the type chooses the module name sent as view and the
        // fields requested.
        if (type.contains("phone")) {
            headerEmail.visibility = INVISIBLE
            headerPhone.visibility = VISIBLE
            // Phone mode gets a phone keypad in search. Email mode uses an email address keyboard.
            searchView.inputType = InputType.TYPE_CLASS_PHONE
            view = "PhoneNumber"
            moduleNameParent = "phone_number"
        } else {
            headerPhone.visibility = INVISIBLE
            headerEmail.visibility = VISIBLE
            searchView.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            view = "EmailAddress"
            moduleNameParent = "email_address"
        }
        // A new adapter over an empty list clears the screen while the request runs. The response
        // then installs a new adapter over arrays.
        val emptyList: ArrayList<HashMap<String, String>> = ArrayList()

        val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        adapter = OverviewListAdapter(this, emptyList)
        recyclerView.adapter = adapter

        // Paging trigger: when the last row is on screen and no page request is pending, it may
        // request the next page.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Callbacks with no movement, such as those after a layout change, are ignored.
                if (dx == 0 && dy == 0) {
                    return
                }
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val linearLayoutManager = layoutManager
                    val visibleItemCount: Int = linearLayoutManager.childCount
                    val totalItemCount: Int = linearLayoutManager.itemCount
                    val firstVisibleItemPosition: Int = linearLayoutManager.findFirstVisibleItemPosition()
                    // This equals itemCount when the last row is on screen. For example, with 40
                    // rows, the first visible at 32 and 8 visible, 32 + 8 = 40 matches.
                    val lastVisibleItem: Int = firstVisibleItemPosition + visibleItemCount
                    if (lastVisibleItem == totalItemCount && !loadingMore) {
                        // Span of the latest page. For example, from 1 to 20 gives 19.
                        val currentPage = nextOffset - fromMetaData
                        Constant.MAX_RESULT = Utils.getMaxResultCount(this@CampaignOverviewActivity)
                        // With MAX_RESULT 20, rows 1 to 20 loaded and a total of 45:
                        // lastVisibleItem 20 ≥ 20, span 19 < 20 and resultCount 45 > 0, so the
                        // check passes.
                        if (lastVisibleItem >= Constant.MAX_RESULT - 0 && currentPage < Constant.MAX_RESULT && currentPage >= 0 && resultCount > 0) {
                            // Paging stops once the last loaded index equals the total. For
                            // example, to 45 with a total of 45 requests nothing more.
                            if (nextOffset != resultCount) {
                                loadingMore = true
                                // offset becomes the stored current_page + 1, so page 1 leads to a
                                // request for page 2, on whichever tab is selected.
                                for (i in arrayLinkedListLinks!!.indices) {
                                    val linkedHashMap: Map<*, *> = arrayLinkedListLinks!![i]
                                    offset = (linkedHashMap["current_page"]
                                        .toString().toInt() + 1)
                                    // Tab position 1 loads email, and position 0 or no selection
                                    // loads phone.
                                    if (tabLayout.selectedTabPosition != -1 && tabLayout.selectedTabPosition != 0) {
                                        showChartData("email", (chipGroupEmail.tag ?: "").toString())
                                    } else {
                                        showChartData("phone", (chipGroupPhone.tag ?: "").toString())
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })

        val moduleNames = ArrayList<String>()
        moduleNames.add(campaignType)
        val data: MutableMap<String, Any> = HashMap()
        data["module_name"] = view
        data["max_result"] = 50000
        data["order_by"] = "DESC"
        data["query"] = filter
        data["favorite"] = false
        data["save_search"] = false
        data["assigned_user_id"] = ""
        data["advance_search"] = false
        data["advance_search_json"] = ""
        data["multi_initial_filter"] = ""
        val linkArray: MutableList<Map<String, Any>> = java.util.ArrayList()
        val linkData: MutableMap<String, Any> = HashMap()
        // Restricts the entries to those linked to this campaign's module and tag ids. It is one
        // of the values passed to GetEntryList.
        val tagData: MutableMap<String, Any> = HashMap()
        tagData["module_name"] = moduleNames
        tagData["tag"] = tag
        tagData["rel_column"] = true
        linkData["campaign_overview"] = tagData
        linkArray.add(linkData)

        val nameValueList: MutableMap<String, Any> = HashMap()
        val selectedFields: List<String>
        // Phone rows need the number plus id, validity, subscription and verification fields.
        // Email rows need only the address and its status.
        if (type.contains("phone")) {
            selectedFields = mutableListOf(moduleNameParent, "id", "phone_number_id", "unsubscribed", "invalid", "verified_at")
        } else {
            selectedFields = mutableListOf(moduleNameParent, "status")
        }
        nameValueList["select_fields"] = selectedFields
        data["name_value_list"] = nameValueList
        // Replaced before each request, so after a response they hold only that response's meta.
        linkedHashMapRelationship = java.util.ArrayList()
        linkedListMeta = LinkedHashMap()
        arrayLinkedListLinks = java.util.ArrayList()



        // Sends view, search, filter, offset, selectedFields, Constant.MAX_RESULT and tagData,
        // together with fixed ordering and flag arguments.
        GetEntryList().getInstance(this).getEntryList(this, "", view, search, "ASC", "", filter, "", offset, ArrayList(), selectedFields, Constant.MAX_RESULT, false, false, ArrayList(), tagData, "", ArrayList(),
            object : GetEntryList.VolleyResponseListener {
                override fun onError(message: String) {
                    runOnUiThread {
                        // Clearing the flag on error lets the next scroll to the end retry the
                        // page.
                        loadingMore = false
                        AlertDialogCustom.dismissDialog(this@CampaignOverviewActivity)
                        showHideMenuRefreshProgressBar(refreshProgress, this@CampaignOverviewActivity, false)
                        APIErrorHandling.displayHttpErrorHandling(this@CampaignOverviewActivity, message)
                    }
                }

                @Override
                override fun onResponse(response: String) {
                    try {
                        runOnUiThread {
                            loadingMore = false
                            val responseJSON = JSONObject(response)
                            if (responseJSON["status"] == 200) {
                                // A response without "data" is treated as an empty page.
                                val detailData: JSONArray = if (responseJSON.has("data")) responseJSON.getJSONArray("data") else JSONArray()

                                // An empty page hides the list and the count and shows txtEmpty,
                                // even when it was requested while paging.
                                if (detailData.length() > 0) {
                                    recyclerView.visibility = VISIBLE
                                    tvCount.visibility = VISIBLE
                                    txtEmpty.visibility = GONE
                                } else {
                                    recyclerView.visibility = GONE
                                    tvCount.visibility = GONE
                                    txtEmpty.visibility = VISIBLE
                                    showHideMenuRefreshProgressBar(refreshProgress, this@CampaignOverviewActivity, false)
                                }

                                if (detailData.length() > 0) {
                                    for (i in 0 until detailData.length()) {
                                        val jsonObject = detailData.getJSONObject(i)
                                        // Fields absent from an entry become "".
                                        val phoneNumber = if (jsonObject.has("phone_number")) jsonObject.getString("phone_number") else ""
                                        val emailAddress = if (jsonObject.has("email_address")) jsonObject.getString("email_address") else ""
                                        val status = if (jsonObject.has("status")) jsonObject.getString("status") else ""
                                        val invalid = if (jsonObject.has("invalid")) jsonObject.getString("invalid") else ""
                                        val unsubscribed = if (jsonObject.has("unsubscribed")) jsonObject.getString("unsubscribed") else ""
                                        val verifiedAt = if (jsonObject.has("verified_at")) jsonObject.getString("verified_at") else ""

                                        val assign_detail = HashMap<String, String>()
                                        if (type.contains("phone")) {
                                            assign_detail["phone"] = phoneNumber
                                            assign_detail["Invalid"] = invalid
                                            assign_detail["Unsubscribe"] = unsubscribed
                                            assign_detail["verified_at"] = verifiedAt
                                            // Every phone row is marked Primary "Yes".
                                            assign_detail["Primary"] = "Yes"
                                        } else {
                                            assign_detail["email"] = emailAddress
                                            assign_detail["status"] = status
                                        }
                                        // Rows are appended, so earlier pages stay until a reset
                                        // replaces arrays.
                                        arrays.add(assign_detail)
                                    }
                                    adapter = OverviewListAdapter(this@CampaignOverviewActivity, arrays)
                                    recyclerView.adapter = adapter

                                    // Process metadata
                                    val meta: JSONObject = if (responseJSON.has("meta")) responseJSON.getJSONObject("meta") else JSONObject()
                                    // Each meta key is copied as a string. current_page, from, to
                                    // and total also update offset, fromMetaData, nextOffset and
                                    // resultCount, and a null value sets the counter to 0. For
                                    // example, meta {current_page 2, from 21, to 40, total 45}
                                    // gives offset 2, fromMetaData 21, nextOffset 40 and
                                    // resultCount 45.
                                    for (keyMeta in meta.keys()) {
                                        linkedListMeta?.put(keyMeta, meta.getString(keyMeta))
                                        if (!meta.isNull("current_page")) {
                                            if (keyMeta == "current_page") {
                                                offset = meta.getString(keyMeta).toInt()
                                            }
                                        } else {
                                            offset = 0
                                        }
                                        if (!meta.isNull(("from"))) {
                                            if (keyMeta == "from") {
                                                fromMetaData = meta.getString(keyMeta).toInt()
                                            }
                                        } else {
                                            fromMetaData = 0
                                        }
                                        if (!meta.isNull(("to"))) {
                                            if (keyMeta == "to") {
                                                nextOffset = meta.getString(keyMeta).toInt()
                                            }
                                        } else {
                                            nextOffset = 0
                                        }
                                        if (!meta.isNull(("total"))) {
                                            if (keyMeta == "total") {
                                                resultCount = meta.getString(keyMeta).toInt()
                                            }
                                        } else {
                                            resultCount = 0
                                        }
                                    }
                                    if (resultCount > 0) {
                                        // Reports the rows on this page as to − from + 1. For
                                        // example, 40 − 21 + 1 = 20.
                                        val snackbar = Snackbar.make(findViewById(android.R.id.content), (nextOffset - fromMetaData + 1).toString() + " " + getString(R.string.New_record_Loaded_recently), Snackbar.LENGTH_LONG)
                                        snackbar.show()
                                    }
                                    // The scroll listener reads current_page from this stored map.
                                    arrayLinkedListLinks?.add(linkedListMeta ?: LinkedHashMap<String, String>())
                                    // The new adapter starts at the top, so this jumps to the
                                    // first row of the new page. from 21 gives index 20, and the
                                    // first page, with from 1, gives index 0.
                                    recyclerView.scrollToPosition(fromMetaData - 1)
                                    // Shows loaded and total as, for example, "40/45".
                                    displayCount1(nextOffset, resultCount)
                                    AlertDialogCustom.dismissDialog(this@CampaignOverviewActivity)
                                    showHideMenuRefreshProgressBar(refreshProgress, this@CampaignOverviewActivity, false)
                                }
                            } else {
                                AlertDialogCustom.dismissDialog(this@CampaignOverviewActivity)
                                APIErrorHandling.handleAPIResponseWithout200StatusCode(this@CampaignOverviewActivity, responseJSON)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Sets the sheet's peek height to screen height − (lineartop height + toolbar height + 40).
     * For example, 2000 − (300 + 150 + 40) = 1510 px. The arrow image toggles the sheet and
     * rotates to 180° when expanded and back to 0° when collapsed.
     */
    fun setupBottomSheet() {
        val sheetBehavior = BottomSheetBehavior.from(bottomsheet)
        val lineartop = findViewById<View>(R.id.lineartop)
        val wm = getSystemService(WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = DisplayMetrics()
        display.getMetrics(size)
        val height = size.heightPixels
        // Posted so lineartop has been laid out and its height is no longer 0.
        lineartop.post {
            val child_height = lineartop.getHeight()
            val parent_height = mToolbar.height
            sheetBehavior.peekHeight = height - (child_height + parent_height + 40)
        }
        spinnerImage.setOnClickListener {
            // Only a collapsed sheet expands on tap. Any other state, such as expanded or
            // half-expanded, collapses.
            if (sheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
        sheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> {}
                    BottomSheetBehavior.STATE_EXPANDED -> spinnerImage.animate().rotation(180f).start()
                    BottomSheetBehavior.STATE_SETTLING -> {}
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {}
                    BottomSheetBehavior.STATE_HIDDEN -> {}
                    BottomSheetBehavior.STATE_COLLAPSED -> spinnerImage.animate().rotation(0f).start()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    /**
     * Reuses the dashboard menu, hiding its unrelated items, and keeps the refresh progress item
     * and the search view for the loaders. It styles the SearchView text white and finally starts
     * populateData if the delayed setup was waiting for the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.dashboard_option_menu, menu)
        menu.findItem(R.id.setting).isVisible = false
        menu.findItem(R.id.my_records).isVisible = false
        menu.findItem(R.id.all_records).isVisible = false
        menu.findItem(R.id.specific_user).isVisible = false
        menu.findItem(R.id.user_team).isVisible = false

        refreshProgress = menu.findItem(R.id.refresh_record_progress)

        val searchItem = menu.findItem(R.id.search)
        searchItem.isVisible = true
        searchView = searchItem.actionView as SearchView
        // getIdentifier with "android:id/..." names finds the framework SearchView's internal
        // plate, text field and close button by id.
        val searchPlateId = searchView.context.resources.getIdentifier("android:id/search_plate", null, null)
        val searchPlate = searchView.findViewById<View>(searchPlateId)
        val searchTextId = searchPlate.context.resources.getIdentifier(
            "android:id/search_src_text",
            null,
            null
        )
        val searchText = searchPlate.findViewById<TextView>(searchTextId)
        if (searchText != null) {
            searchText.setTextColor(Color.WHITE)
            searchText.setHintTextColor(Color.WHITE)
            generalizeFont(searchText, this@CampaignOverviewActivity)
        }
        val closeButtonId = searchPlate.context.resources.getIdentifier("android:id/search_close_btn", null, null)
        val closeButton = searchPlate.findViewById<ImageView>(closeButtonId)
        // setQuery("") fires onQueryTextChange with "", which reloads the list without search if
        // text had been submitted. The view is then iconified, collapsed and the keyboard hidden.
        closeButton.setOnClickListener {
            searchView.setQuery("", false)
            searchView.isIconified = true
            searchItem.collapseActionView() // Collapse the action view
            hideKeyboard(this@CampaignOverviewActivity)
        }
        // Set query listener
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            @Override
            override fun onQueryTextSubmit(query: String): Boolean {
                // The trim removes every character up to and including the space, so control
                // characters go too.
                search = query.trim { it <= ' ' }
                // A blank submit does nothing. Otherwise the adapter rows and arrays are dropped
                // and the current tab reloads from page 0 with its chip query.
                if (search != "") {
                    adapter.array.clear()
                    arrays = java.util.ArrayList()
                    offset = 0
                    if (tabLayout.selectedTabPosition != -1 && tabLayout.selectedTabPosition != 0) {
                        showChartData("email", (chipGroupEmail.tag ?: "").toString())
                    } else {
                        showChartData("phone", (chipGroupPhone.tag ?: "").toString())
                    }
                }
                // Returning false leaves the submit to the SearchView's default handling as well.
                return false
            }

            @Override
            override fun onQueryTextChange(query: String): Boolean {
                // Typing alone never searches. Only emptying the field after a submitted search
                // resets search and reloads the list.
                if (query == "") {
                    if (search.length > 0) {
                        adapter.array.clear()
                        arrays = java.util.ArrayList()
                        offset = 0
                        search = ""
                        if (tabLayout.selectedTabPosition != -1 && tabLayout.selectedTabPosition != 0) {
                            showChartData("email", (chipGroupEmail.tag ?: "").toString())
                        } else {
                            showChartData("phone", (chipGroupPhone.tag ?: "").toString())
                        }
                    }
                }
                return true
            }
        })
        // Runs the first fetch here when onCreate's delayed block finished before the menu
        // existed.
        if (populatePending) {
            populatePending = false
            populateData()
        }
        return true
    }

    /**
     * Installs the toolbar as the action bar with a white title and a white left-angle icon that
     * calls onBackPressed.
     */
    private fun setupToolbar() {
        mToolbar = findViewById(R.id.toolbar_overview)
        mToolbar.title = "Campaign Overview"
        setSupportActionBar(mToolbar)
        mToolbar.setTitleTextColor(ContextCompat.getColor(this@CampaignOverviewActivity, R.color.white))
        mToolbar.navigationIcon = IconicsDrawable(this@CampaignOverviewActivity).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white).sizeDp(15)
        mToolbar.setNavigationOnClickListener { v: View? -> onBackPressed() }
    }

    /**
     * Shows "loaded/total", for example "40/45". The count is hidden when either number is 0.
     */
    fun displayCount1(nextOffset: Int, resultCount: Int) {
        tvCount.text = "$nextOffset/$resultCount"
        if (nextOffset == 0 || resultCount == 0) {
            tvCount.visibility = GONE
        } else {
            tvCount.visibility = VISIBLE
        }
    }

}
