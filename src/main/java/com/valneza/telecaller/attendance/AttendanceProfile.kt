/*
 * Shows one user's attendance records for a chosen month and year, and lets the user switch
 * between a calendar view and a list view of them. The selection lives in currentMonth,
 * selectedYear and selectedUserId. The month strip, the year picker and the admin-only user picker
 * each update one of these and then call requestProfile. requestProfile builds a date-range query
 * with getQuery and fetches rows through GetEntryList. A successful, non-empty response fills
 * linkedHashMapsData and calls showCalendarOrProfileView, which hands the rows to a child fragment
 * through openFragment. The view mode is flipped by the toolbar calendar item and kept in the
 * "isProfileList" preference.
 */
package com.valneza.telecaller.attendance

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.valneza.telecaller.APIServices.GetEntryList
import com.valneza.telecaller.R
import com.valneza.telecaller.activity.others.LoginActivity
import com.valneza.telecaller.adapter.NavigationMenuListAdapter
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.models.NavigationMenuList
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.FromHtml
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.userList.UserViewModel
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Every request and child fragment reads the same selection from this class: the year as text in
 * selectedYear, the 1-based month in currentMonth, and the user in selectedUserId.
 */
class AttendanceProfile : Fragment() {
    /**
     * Captured once when the fragment is constructed. currentYear and the starting currentMonth
     * come from it and do not change while this instance lives.
     */
    private val calendar = Calendar.getInstance()
    private val currentYear = calendar.get(Calendar.YEAR)
    /**
     * Kept as text because it is also shown in the year view. It is converted with toInt for every
     * request and for the child fragment arguments.
     */
    var selectedYear: String = currentYear.toString()
    /**
     * Twelve month names in Calendar order, so index i is month i + 1. onCreate copies them into
     * arraySpinner for the month strip.
     */
    private val mounts = arrayOf(
        "January", "February", "March", "April", "May", "June",
        "July", "August", "September", "October", "November", "December"
    )
    /**
     * 1-based, because Calendar.MONTH counts January as 0. In April, Calendar.MONTH is 3 and this
     * is 4. getQuery subtracts 1 again, and openFragment passes currentMonth - 1 to the child
     * fragments.
     */
    var currentMonth: Int = calendar.get(Calendar.MONTH) + 1
    private var arraySpinner: ArrayList<String> = ArrayList()
    /**
     * Built by createMonthView. requestCallForMonth builds it again only when the current year is
     * picked; for other years it only calls notifyDataSetChanged.
     */
    private lateinit var adapter: monthAdapter
    /**
     * Holds the user-picker dialog built by openSelectedUserDialog. Its cancel button and its
     * list-item click both dismiss it through this field.
     */
    lateinit var alertDialog: AlertDialog;
    /**
     * Empty until onCreateView fills it from the login name, or until a user is picked in
     * openSelectedUserDialog.
     */
    var selectedUserName = "";
    /**
     * The user whose attendance is requested. It is concatenated into the query by getQuery,
     * through requestProfile.
     */
    var selectedUserId = "";

    /**
     * True means the calendar child fragment is shown and false means the list fragment. It is
     * mirrored in the "isProfileList" preference so the mode survives a new instance.
     */
    private  var isProfileListViewClicked: Boolean=false
    private lateinit var myPreference: MySharedPreference;
    private lateinit var getEntryList: GetEntryList;
    private lateinit var query: String
    /**
     * The row currently being built while a response is parsed. A new map is created for each
     * record, so rows already added to linkedHashMapsData are not shared.
     */
    private lateinit var newCRMData :LinkedHashMap<String, String>
    private lateinit var monthsView :RecyclerView;
    private lateinit var tableLayout :LinearLayout;
    /**
     * A LinearLayout that is shown while records are on screen and hidden by loadingData(true, …)
     * together with showing the empty frame.
     */
    private lateinit var swipeRefreshLayout :LinearLayout;
    private lateinit var tvEmpty :TextView;
    private lateinit var flEmpty :FrameLayout;
    private lateinit var userViewModel: UserViewModel;
    /**
     * Rows from the last successful response, one map per record. They are cleared on every 200
     * response and on every error. Whether this list is empty decides whether
     * showCalendarOrProfileView opens a child fragment or requests again.
     */
    private var linkedHashMapsData :ArrayList<LinkedHashMap<*, *>>  = ArrayList<LinkedHashMap<*, *>>();

    companion object {
        fun newInstance(): AttendanceProfile {
            return AttendanceProfile()
        }
    }

    /**
     * Runs before the view exists. It only prepares preferences, the entry fetcher and the month
     * names; no view is touched here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myPreference = MySharedPreference.getInstance(requireActivity())
        getEntryList = GetEntryList().getInstance(requireContext());
        // Resets the stored attendance year to the current year on every creation.
        // requestCallForMonth overwrites it when another year is picked.
        myPreference.saveDataInt(Constant.KEY_ATTENDANCE_YEAR, currentYear)


        if (myPreference.getBooleanData("isProfileList"))
            myPreference.saveBooleanData("isProfileList",true);

        // Restores the last view mode. The menu icon and showCalendarOrProfileView both read this
        // flag.
        isProfileListViewClicked = myPreference.getBooleanData("isProfileList");


        // A new list is created, so the month names are not appended twice if onCreate runs again
        // on the same instance.
        arraySpinner = ArrayList();
        Collections.addAll(arraySpinner, *mounts);
    }

    /**
     * Order matters here. The views must be bound, the user resolved and the month strip built
     * before showCalendarOrProfileView makes the first request, because the response handlers
     * write to tvEmpty, flEmpty and swipeRefreshLayout.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        if (activity != null) {
            if ((activity as AppCompatActivity).supportActionBar != null) (activity as AppCompatActivity).supportActionBar!!.title =
                "Attendance Profile"

        }
        val view = inflater.inflate(R.layout.fragment_attendance_profile, container, false)

        val menuHost: MenuHost = requireActivity()

        // The menu provider is removed with this fragment's view. It clears the menu and inflates
        // its own items every time the menu is created.
        menuHost.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                // Add menu items here
                if(activity != null) {
                    menu.clear();
                    menuInflater.inflate(R.menu.accounts, menu)
                    val calendarView = menu.findItem(R.id.calendar_view)
                    val serachview = menu.findItem(R.id.action_search)
                    serachview.setVisible(false)
                    calendarView.setVisible(true)
                    // The icon shows the mode the item switches to. With "isProfileList" true
                    // (calendar shown), false is passed and the list icon appears.
                    calendarIconVisibility(!myPreference.getBooleanData("isProfileList"),calendarView);

                    // The icon is set from the mode before the flip, then the flag is flipped.
                    // Coming from the calendar (true), the calendar icon is set and the list view
                    // opens.
                    calendarView.setOnMenuItemClickListener {

                        calendarIconVisibility(isProfileListViewClicked, calendarView)
                        isProfileListViewClicked = !isProfileListViewClicked

                        // Shows the records area and hides the empty frame before the child
                        // fragment is replaced.
                        loadingData(false, resources.getString(R.string.loading_records))
                        // When rows are already loaded, the existing data is shown in the other
                        // mode without a new request; with no rows, a request is made instead.
                        showCalendarOrProfileView();
                          // Saved after the flip, so a recreated fragment opens in the mode the
                          // user last chose.
                          myPreference.saveBooleanData("isProfileList", isProfileListViewClicked)
                        true
                    }
                }
            }

            // Returns true for any item, so every menu item is reported as handled. The calendar
            // item's work is done by its own click listener.
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return true
            }
        }, viewLifecycleOwner)

        val nameView: TextView = view.findViewById(R.id.tv_nameview);
        val yearView: TextView = view.findViewById(R.id.yeartv);
        flEmpty = view.findViewById(R.id.fl_empty1);
        tvEmpty = view.findViewById(R.id.tv_empty1);
        monthsView = view.findViewById(R.id.monthsView);
        tableLayout = view.findViewById(R.id.tableLayout);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);


        yearView.text = selectedYear;
         // Defaults are filled only when empty, so a user picked earlier is kept if the view is
         // created again on the same instance.
         if (selectedUserId == "")
            selectedUserId = myPreference.getData("LOGIN_USER_ID")
         if (selectedUserName == "")
            selectedUserName = myPreference.getData("LOGIN_FULL_NAME");

        // Only a first value; requestProfile builds the query again before each request.
        query = getQuery(currentMonth, currentYear, selectedUserId);

        // Scoped to this fragment. getInstance is called with the application before
        // openSelectedUserDialog reads the allowed users from it.
        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        userViewModel.getInstance(requireActivity().application);

        if (myPreference.getBooleanData("attendance_admin")) {
            // If it is a Admin user then name will be editable.
            nameView.text = selectedUserName
            // The integer stored under THEME_COLOR_PRIMARY is used as a colour resource id here
            // and in every other colorRes and ContextCompat.getColor call in this class.
            val drawableLeft: Drawable =
                IconicsDrawable(requireActivity()).icon(FontAwesome.Icon.faw_user_circle).sizeDp(20)
                    .colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY"));
            val drawableRight = IconicsDrawable(requireActivity()).icon(FontAwesome.Icon.faw_caret_down).sizeDp(11);
            nameView.setCompoundDrawablesWithIntrinsicBounds(
                drawableLeft,
                null,
                drawableRight.colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")),
                null
            );
            nameView.background = ContextCompat.getDrawable(requireActivity(), R.drawable.simple_border_gray);

            // Only admins get a click listener, so only they can switch to another user's records.
            nameView.setOnClickListener({
                openSelectedUserDialog(nameView);
            });
        } else {
            // Non-admins always see the login name and have no picker. Their requests use the
            // LOGIN_USER_ID set above.
            nameView.text = myPreference.getData("LOGIN_FULL_NAME");
            val drawableLeft =
                IconicsDrawable(requireActivity()).icon(FontAwesome.Icon.faw_user_circle).sizeDp(20);
            nameView.setCompoundDrawablesWithIntrinsicBounds(
                drawableLeft.colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")),
                null,
                null,
                null
            );
        }

        val drawableRight = IconicsDrawable(requireActivity()).icon(FontAwesome.Icon.faw_calendar).sizeDp(15);
        yearView.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            drawableRight.colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")),
            null
        );
        // Opens the year picker. A picked year goes through requestCallForMonth.
        yearView.setOnClickListener({
            yearViewRequest(yearView);
        });

        // Built before the first load, so the strip exists and is scrolled to the current month
        // when the records arrive.
        createMonthView(monthsView);

        // linkedHashMapsData is still empty here, so this always takes the request branch. Any
        // exception is only printed, and the view is still returned.
        try {
            showCalendarOrProfileView();
        } catch (e: Exception) {
            e.printStackTrace();
        }

        return view
    }

    /**
     * True sets the calendar icon and false sets the list icon. Nothing happens if the fragment is
     * detached or the item is null.
     */
    private fun calendarIconVisibility(isListView: Boolean,calendarView: MenuItem?) {
        if(isListView) {
            if (activity != null && calendarView != null)
                calendarView.icon = IconicsDrawable(requireActivity())
                    .icon(CommunityMaterial.Icon.cmd_calendar)
                    .colorRes(R.color.white)
                    .sizeDp(18)
        } else {
            if (activity != null && calendarView != null)
                calendarView.icon = IconicsDrawable(requireActivity())
                    .icon(FontAwesome.Icon.faw_list_ul)
                    .colorRes(R.color.white)
                    .sizeDp(18)

        }
    }

    /**
     * Builds the SQL-like filter for one user and one month. The range runs from the last day of
     * the previous month at 18:30:00 to the last day of the selected month at 18:30:00. For month
     * 3, that is February 28 or 29 at 18:30 to March 31 at 18:30. Both ends are passed to
     * Utility.getDateTime with the LOGIN_TIMEZONE and UTC arguments before they are quoted.
     */
    private fun getQuery(
        currentMonth: Int,
        currentYear: Int,
        userId: String
    ): String {
        val calendar1 = Calendar.getInstance();
        // Start from the first day so that setting the month does not roll over
        calendar1[Calendar.DAY_OF_MONTH] = 1;
        calendar1[Calendar.MONTH] = currentMonth - 1;
        calendar1[Calendar.YEAR] = currentYear;

        val calendar2 = Calendar.getInstance();
        calendar2[Calendar.DAY_OF_MONTH] = 1;
        // For January, currentMonth - 2 is -1. The lenient Calendar normalises this to December of
        // the previous year, so the range still starts on December 31.
        calendar2[Calendar.MONTH] = currentMonth - 2;
        calendar2[Calendar.YEAR] = currentYear;
        // getActualMaximum gives the real length of that month, including leap years. It is then
        // written back as the day by getDate.
        val first: Int = calendar2.getActualMaximum(Calendar.DAY_OF_MONTH);
        val fromDate: String = getDate(first, calendar2) + " " + "18:30:00";

        val last: Int = calendar1.getActualMaximum(Calendar.DAY_OF_MONTH);
        val toDate: String = getDate(last, calendar1) + " " + "18:30:00";

        // userId is inserted between quotes as given. The column names
        // attendances.assigned_user_id and attendances.created_at must match the server's
        // Attendance table.
        val query =
            "(attendances.assigned_user_id = '" + userId + "') and (attendances.created_at BETWEEN '" +
                    Utility.getDateTime(
                        activity,
                        fromDate,
                        "yyyy-MM-dd HH:mm:ss",
                        "yyyy-MM-dd HH:mm:ss",
                        "LOGIN_TIMEZONE",
                        "UTC",
                        ""
                    ) +
                    "' AND '" + Utility.getDateTime(
                activity,
                toDate,
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH:mm:ss",
                "LOGIN_TIMEZONE",
                "UTC",
                ""
            ) +
                    "')";
        return query;
    }

    /**
     * This changes the day of the calendar passed in. getQuery passes its own throwaway calendars,
     * so no shared state is affected. The format uses the default locale and time zone.
     */
    private fun getDate(date: Int, calendar: Calendar): String {
        calendar[Calendar.DAY_OF_MONTH] = date
        val selectedDate = calendar.time
        val fmt = SimpleDateFormat(
            "yyyy-MM-dd"
        )
        return fmt.format(selectedDate)
    }

    private fun yearViewRequest(yearView: TextView) {
        val inflater: LayoutInflater = LayoutInflater.from(activity);
        val mView: View = inflater.inflate(R.layout.month_year_picker_dialog, null);
        // Built uncancelable. It closes only through its own buttons, whose listeners are replaced
        // after show().
        val builder =
            AlertDialog.Builder(activity, R.style.RoundedCornersDialog)
        builder.setView(mView);
        builder.setCancelable(false)
            .setPositiveButton(
                getString(R.string.done),
                DialogInterface.OnClickListener({ dialog, which ->
                    dialog.dismiss()

                })
            )
            .setNegativeButton(
                getString(R.string.cancel),
                DialogInterface.OnClickListener { dialog, id -> dialog.cancel() })

        val picker: NumberPicker = mView.findViewById(R.id.picker_year)
        // Only the picker's first child is restyled, and only when it is an EditText.
        if (picker.getChildAt(0) is EditText) {
            Utils.generalizeFont(
                picker.getChildAt(0) as EditText,
                activity
            )
        }

        // Years from 2020 up to the year this fragment was created. The start value is parsed from
        // the year view's text, which requestCallForMonth keeps in step with selectedYear.
        picker.maxValue = currentYear
        picker.minValue = 2020
        picker.value = yearView.text.toString().toInt()

        val alertDialog: AlertDialog? = builder.create();
        // getButton can only find the buttons once the dialog has been created, which show() does.
        // That is why the colours and listeners below are set after it.
        alertDialog!!.show()

        val dialogPB: Button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val dialogNB: Button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        if (activity != null) {
            dialogPB.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    myPreference.getDataInt("THEME_COLOR_PRIMARY")
                )
            )
            dialogNB.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    myPreference.getDataInt("THEME_COLOR_PRIMARY")
                )
            )
        }
        // Replacing the positive button's listener means the builder's listener does not run. The
        // picked year is applied first, then the dialog is closed.
        dialogPB.setOnClickListener({
            requestCallForMonth(picker.value, yearView)
            alertDialog.dismiss()
        });

        dialogNB.setOnClickListener({
            alertDialog.dismiss()
        });
        // A tap on the picker itself applies the value the same way as the positive button.
        picker.setOnClickListener({
            requestCallForMonth(picker.value, yearView)
            alertDialog.dismiss()
        });
    }

    /**
     * Stores the picked year in the field, the year view and the KEY_ATTENDANCE_YEAR preference,
     * then requests the same currentMonth in that year.
     */
    private fun requestCallForMonth(
        year: Int,
        yearView: TextView
    ) {
        selectedYear = year.toString();
        yearView.text = selectedYear;
        myPreference.saveDataInt(
            Constant.KEY_ATTENDANCE_YEAR,
            selectedYear.toInt()
        )
        // For the current year, the month adapter is rebuilt around currentMonth and scrolled to
        // it. Other years keep the existing adapter.
        if (currentYear == selectedYear.toInt()) {
            val systemCurrentMonth: Int = currentMonth

            adapter = monthAdapter(
                requireActivity(),
                arraySpinner,
                systemCurrentMonth
            )
            monthsView.setAdapter(adapter)
            // RecyclerView positions start at 0, so month 4 (April) scrolls to position 3.
            monthsView.scrollToPosition(systemCurrentMonth - 1)
            adapter.monthClickListener(object :
                monthAdapter.OnItemClickListener {
                override fun onItemClick(item: Int) {
                    loadingData(true, resources.getString(R.string.loading_records))

                    // Stored as the 1-based month used by the rest of the class, then requested
                    // for the year picked in this dialog.
                    currentMonth = item
                    requestProfile(
                        selectedUserId,
                        currentMonth,
                        selectedYear.toInt()
                    )
                }
            })

            // Calling the requestProfile api for the selected year
            requestProfile(
                selectedUserId,
                currentMonth,
                year
            )
        } else {
            // Calling the requestProfile api for the selected year
            requestProfile(
                selectedUserId,
                currentMonth,
                year
            )

            // Redraws the existing strip after the request has started; the adapter's highlighted
            // month is not changed here.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows a blocking progress dialog, then fetches the Attendance entries that match getQuery,
     * sorted by created_at descending. Both callbacks switch to the UI thread before touching
     * views, dismiss the progress dialog, and leave tvEmpty set as their last step.
     */
    fun requestProfile(
        UserID: String,
        currentMonth: Int,
        currentYear: Int
    ) {
        AlertDialogCustom.showProgressDialog(
            activity,
            getString(R.string.loading_records),
            false
        );
        // The columns requested for each attendance record. The keys of each parsed row are
        // whatever the response object contains.
        val fieldList: ArrayList<String> = java.util.ArrayList()
        fieldList.add("name");
        fieldList.add("assigned_user_id");
        fieldList.add("attendance_status");
        fieldList.add("in_status");
        fieldList.add("in_time");
        fieldList.add("out_status");
        fieldList.add("out_time");
        fieldList.add("working_hours");
        fieldList.add("created_at");

        // The month and year arguments shadow the fields, so the query follows the values passed
        // in, not the fields.
        query = getQuery(currentMonth, currentYear, UserID);

        if (activity != null) {
            getEntryList.getEntryList(
                requireActivity(),
                "",
                "Attendance",
                "",
                "DESC",
                "created_at",
                query,
                "",
                1,
                java.util.ArrayList(),
                fieldList,
                31,
                false,
                false,
                java.util.ArrayList(),
                HashMap(),
                "",
                java.util.ArrayList(),
                object : GetEntryList.VolleyResponseListener {
                    override fun onError(message: String) {
                        if (activity != null) {
                            activity!!.runOnUiThread({
                                AlertDialogCustom.dismissDialog(activity)
                                // Clears old rows so a later showCalendarOrProfileView requests
                                // again instead of showing another month's records.
                                linkedHashMapsData = ArrayList<LinkedHashMap<*, *>>()
                                AlertDialogCustom.dismissDialog(activity)
                                APIErrorHandling.displayHttpErrorHandling(
                                    activity,
                                    message
                                )
                                tvEmpty.visibility = View.VISIBLE
                                tvEmpty.setText(
                                    FromHtml.getHtmlBoldUnderLine(
                                        message,
                                        false,
                                        false
                                    )
                                )
                                // Removes any icon a previous response left on the empty text, so
                                // only the error message shows.
                                tvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                    0,
                                    0,
                                    0,
                                    0
                                );

                                flEmpty.visibility = View.VISIBLE
                                // Only an exact match with the auth_failed string sends the user
                                // to login. The two flags clear activities above it and allow
                                // starting it from this context.
                                if (message == activity!!.resources.getString(R.string.auth_failed)
                                ) // Auth failed
                                {
                                    val intent = Intent(
                                        activity,
                                        LoginActivity::class.java
                                    )
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    activity!!.startActivity(intent);
                                }
                            })
                        }
                    }

                    @SuppressLint("SetTextI18n")
                    override fun onResponse(response: String) {
                        if (activity != null) {
                            activity!!.runOnUiThread({
                                AlertDialogCustom.dismissDialog(activity)

                                // A literal "null" body is treated the same as an empty one.
                                if (response.toString().trim { it <= ' ' } == "null" || response.toString().length === 0) {
                                    AlertDialogCustom.dismissDialog(activity)
                                    AlertDialogCustom.showDialog(
                                        activity,
                                        resources.getString(R.string.error),
                                        resources.getString(R.string.empty_response),
                                        "MESSAGE_ERROR_TYPE"
                                    )
                                } else if (response.toString().trim { it <= ' ' }
                                        .startsWith("Database failure")) {
                                    AlertDialogCustom.dismissDialog(activity)
                                    AlertDialogCustom.showDialog(
                                        activity,
                                        "Error 401",
                                        resources.getString(R.string.generic_server_down),
                                        "MESSAGE_ERROR_TYPE"
                                    )
                                } else {
                                    try {
                                        val jsonValue = JSONObject(response.toString())
                                        AlertDialogCustom.dismissDialog(activity)
                                        // The value read here is compared with the Int 200. This
                                        // is true only when the JSON holds the number 200; the
                                        // string "200" takes the error branch below.
                                        if (jsonValue["status"] == 200) {
                                            linkedHashMapsData = ArrayList<LinkedHashMap<*, *>>()

                                            // An error_message inside a 200 response empties the
                                            // records area. The icon depends on the message: a
                                            // layout icon for an unset list view, none for no
                                            // data, and a warning icon otherwise.
                                            if (jsonValue.has("error_message")) {
                                                // With true, loadingData clears the text and ignores
                                                // the message passed in; only the visibility change
                                                // takes effect.
                                                loadingData(true, jsonValue.getString("error_message"));
                                                if (jsonValue.getString("error_message")
                                                        .equals(
                                                            resources.getString(R.string.Mobile_listview_is_not_set)
                                                        )
                                                ) {
                                                    loadingData(true, resources.getString(R.string.no_layout_kept))
                                                    tvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                                        0,
                                                        R.drawable.ic_layout,
                                                        0,
                                                        0
                                                    );
                                                } else if (jsonValue.getString("error_message")
                                                        .equals(
                                                            resources.getString(R.string.No_data_found)
                                                        )
                                                ) {
                                                    loadingData(true, resources.getString(R.string.no_result))
                                                    tvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                                        0,
                                                        0,
                                                        0,
                                                        0
                                                    );
                                                } else {
                                                    loadingData(true, jsonValue.getString("error_message"));
                                                    tvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                                        0,
                                                        R.drawable.ic_warning,
                                                        0,
                                                        0
                                                    );
                                                }

                                            } else {

                                                // Shows the records area before parsing. The
                                                // zero-row case below switches back to the empty
                                                // frame.
                                                loadingData(false, activity!!.getString(R.string.loading_records))

                                                var response: JSONArray? = null
                                                // optJSONArray gives null when data is missing or
                                                // not an array, and that case counts as zero rows.
                                                if (jsonValue.optJSONArray("data") != null) {
                                                    response = jsonValue.optJSONArray("data")
                                                }
                                                val responseLength =
                                                    if ((response != null)) response.length() else 0
                                                if (responseLength > 0) {
                                                    for (j in 0 until responseLength) {
                                                        val object1 = response!!.getJSONObject(j)
                                                        val keys = object1.keys()
                                                        newCRMData =
                                                            LinkedHashMap<String, String>()
                                                        while (keys.hasNext()) {
                                                            val key = keys.next()
                                                            // getString turns numbers and booleans into text, so
                                                            // every value in a row is a String, in the order
                                                            // that keys() returns them.
                                                            var strValue = object1.getString(key)
                                                            newCRMData[key] = strValue
                                                        }
                                                        linkedHashMapsData.add(newCRMData)
                                                    }
                                                }

                                                // With zero rows showCalendarOrProfileView would
                                                // request again, so the empty view is shown instead.
                                                if (responseLength > 0) showCalendarOrProfileView() else loadingData(true, "")
                                            }
                                        } else {
                                            AlertDialogCustom.dismissDialog(activity)
                                            // Any other status is passed whole to
                                            // APIErrorHandling, and linkedHashMapsData keeps its
                                            // earlier rows.
                                            APIErrorHandling.handleAPIResponseWithout200StatusCode(
                                                activity,
                                                jsonValue
                                            )
                                        }
                                    } catch (e1: JSONException) {
                                        AlertDialogCustom.dismissDialog(activity)
                                        e1.printStackTrace()
                                        // A malformed body only shows a generic error dialog; the
                                        // empty view is still updated below.
                                        if (activity != null) AlertDialogCustom.showDialog(
                                            activity,
                                            resources.getString(R.string.error),
                                            resources.getString(R.string.catch_error),
                                            "MESSAGE_ERROR_TYPE"
                                        )
                                    }
                                }

                                // Runs after every branch above, including success, so the empty
                                // text ends as no_result with no icon. It is seen only while
                                // flEmpty is visible.
                                tvEmpty.visibility = View.VISIBLE
                                tvEmpty.setText(R.string.no_result)
                                tvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                    0,
                                    0,
                                    0,
                                    0
                                );
                            })
                        }
                    }


                })
        }
    }

    /**
     * Lists the users allowed for attendance and lets the caller pick one. Picking one stores the
     * user, updates nameView and requests the current month and year for them. The list is rebuilt
     * from each emission of the view model's user data while the dialog is open.
     */
    fun openSelectedUserDialog(nameView: TextView) {
        val inflater = LayoutInflater.from(activity)
        val mView = inflater.inflate(R.layout.opportunity_call, null)
        val numberList = mView.findViewById<ListView>(R.id.number_list)
        val inputSearch = mView.findViewById<EditText>(R.id.inputSearch)
        val txtEmpty = mView.findViewById<TextView>(R.id.txtEmpty)
        val userSync = mView.findViewById<ImageView>(R.id.email_temp_sync)
        inputSearch.visibility = View.VISIBLE
        inputSearch.hint = resources.getString(R.string.search_With_arg, "User");
        userSync.visibility = View.VISIBLE

        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Select User")
        builder.setCustomTitle(Utils.getAlertHeaderView("Select User", activity))
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setView(mView)
        // Dismisses through the field, which the line after it assigns before the dialog can be
        // shown.
        builder.setNegativeButton(R.string.cancel) { dialog, which -> alertDialog.dismiss() }
        alertDialog = builder.create()
        val listUserID = ArrayList<NavigationMenuList>()
        // The observer lives until this dialog closes or the view goes, and each emission, e.g.
        // after a user sync, refills listUserID instead of adding the users again.
        val allowedUsers = userViewModel.getAttendanceAllowedUserArray()
        val owner = viewLifecycleOwner
        alertDialog.setOnDismissListener { allowedUsers.removeObservers(owner) }
        allowedUsers.observe(owner,
            { userEntities ->
                listUserID.clear()
                for (u in userEntities) {
                    // Destructured by component order: the entity's first four components are
                    // taken as id, first name, last name and image.
                    val (userId, firstName, lastName, profileImage) = u
                    if (profileImage.isNotEmpty()) {
                        listUserID.add(
                            NavigationMenuList(
                                firstName + " " + lastName,
                                profileImage,
                                userId
                            )
                        )
                    } else {
                        listUserID.add(NavigationMenuList(firstName + " " + lastName, "", userId))
                    }
                }

                // Starts a background user sync. A finished sync reaches this dialog through the
                // observer above.
                userSync.setOnClickListener {
                    ToastMsgCustom.ShowInfoMsg(
                        activity,
                        resources.getString(R.string.Notify_completed)
                    )
                    Utils.SyncDataInBackgroundServices(
                        activity,
                        "BACKGROUND_USER_SYNC",
                        "Show"
                    )
                }

                // With no users, only the hint to sync is shown and no adapter or click listener
                // is set.
                if (userEntities.isEmpty()) {
                    txtEmpty.visibility = View.VISIBLE
                    txtEmpty.text =
                        resources.getString(R.string.user_data_not_found) + ", Please Sync User."
                } else {
                    // A new adapter is made for each emission, so the list always shows the latest
                    // users. It filters on the typed name.
                    val adapter = NavigationMenuListAdapter(
                        requireActivity(), listUserID, "mail"
                    )
                    numberList.adapter = adapter
                    numberList.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                        inputSearch.text.clear()
                        val clickedItem = parent.getItemAtPosition(position)
                        val selectedObj = clickedItem as NavigationMenuList

                        val text = selectedObj.name.toString()
                        val id = selectedObj.id.toString()
                        // Stored in the fields so later month or year changes keep requesting this
                        // user.
                        selectedUserName = text
                        selectedUserId = id
                        nameView.text = text
                        alertDialog.dismiss()

                        loadingData(true, resources.getString(R.string.loading_records))

                        // Uses the month and year already selected, so switching the user keeps
                        // the period.
                        requestProfile(selectedUserId, currentMonth, selectedYear.toInt())
                    }


                    // Filter the user list by the typed name
                    inputSearch.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence, start: Int,
                            count: Int, after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence, start: Int,
                            before: Int, count: Int
                        ) {
                            // Filters on the whole current text, not on the changed characters.
                            adapter.filter.filter(s.toString())
                            adapter.notifyDataSetChanged()

                        }

                        override fun afterTextChanged(s: Editable) {
                            // When the filter leaves nothing, the same adapter is set on the list
                            // again before it is redrawn.
                            if (adapter.count == 0)
                                numberList.adapter = adapter
                            adapter.notifyDataSetChanged()
                        }
                    })
                }
            })
        // Shown once here; later emissions only change the list inside the open dialog.
        if (!alertDialog.isShowing) alertDialog.show()
    }

    /**
     * Fills the month strip with the twelve names, highlights currentMonth, and requests the
     * clicked month in selectedYear.
     */
    private fun createMonthView(monthsView: RecyclerView) {
        val systemCurrentMonth: Int = currentMonth
        adapter = monthAdapter(
            requireActivity(),
            arraySpinner,
            systemCurrentMonth
        )
        monthsView.setAdapter(adapter);
        // Scrolls to the zero-based position of the 1-based month, so December (12) goes to
        // position 11.
        monthsView.scrollToPosition(systemCurrentMonth - 1);
        adapter.monthClickListener(object :
            monthAdapter.OnItemClickListener {
            override fun onItemClick(item: Int) {
                loadingData(true, resources.getString(R.string.loading_records))
                // The clicked value is stored directly as currentMonth, which the class treats as
                // 1-based.
                currentMonth = item
                requestProfile(selectedUserId, currentMonth, selectedYear.toInt())
            }
        })
    }

    /**
     * True hides the records area, shows the empty frame and clears its text; emptyText is used
     * only when false, where it is set before the records area is shown.
     */
    fun loadingData(goneSwipeLayout: Boolean, emptyText: String) {
        if (goneSwipeLayout) {
            swipeRefreshLayout.visibility = View.GONE
            flEmpty.visibility = View.VISIBLE
            tvEmpty.setText("");
        } else {
            tvEmpty.text = emptyText
            swipeRefreshLayout.visibility = View.VISIBLE
            flEmpty.visibility = View.GONE
        }
    }

    /**
     * Called at first load, after a non-empty response and from the view toggle. When rows exist
     * it opens the calendar or list child fragment for isProfileListViewClicked. Otherwise it
     * starts a request, whose non-empty response calls this again, so every call makes at most one
     * request.
     */
    private fun showCalendarOrProfileView() {
        if (linkedHashMapsData.size > 0) {
            if (isProfileListViewClicked) {
                openFragment(
                    ProfileCalendarViewFragment(
                        linkedHashMapsData
                    ));
                // The list view shows tableLayout and the calendar view hides it.
                tableLayout.visibility = View.GONE;
            } else {
                openFragment(
                    ListViewFragment(
                        linkedHashMapsData,
                        "profile"
                    ));
                tableLayout.visibility = View.VISIBLE;
            }
        } else {
            // The loading text passed here is not shown, because loadingData(true, …) clears the
            // text.
            loadingData(true, resources.getString(R.string.loading_records))

            requestProfile(selectedUserId, currentMonth, selectedYear.toInt())
        }
    }

    /**
     * Child fragments replace each other in one container. Arguments pass a zero-based month,
     * matching Calendar.MONTH, and the selected year, added to those the fragment already has.
     */
    private fun openFragment( fragment: Fragment){
        // Skips the switch when the fragment is detached or its activity is destroyed, because
        // childFragmentManager and requireActivity need an attached fragment.
        if ((isAdded && activity != null) && !requireActivity().isDestroyed()) {
            val args = fragment.arguments ?: Bundle()
            args.putInt("currentMonth",currentMonth-1)
            args.putInt("currentYear",selectedYear.toInt())
            args.putSerializable("OBJECTS_LINKED_HASHMAP", linkedHashMapsData)

            val transaction = childFragmentManager.beginTransaction();
             // Replaces whatever child is in frame_profile_calendar_view. Each committed switch
             // adds one back-stack entry.
             transaction.replace(R.id.frame_profile_calendar_view, fragment)

                // The arguments are set and the transaction committed only when the new fragment
                // has not saved its state, because setArguments cannot be used on a fragment whose
                // state is saved.
                if (!fragment.isStateSaved) {
                    fragment.setArguments(args)
                    transaction.addToBackStack(null)
                    transaction.commit()
                }
        }
    }

}
