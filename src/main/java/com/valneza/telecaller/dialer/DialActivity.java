/*
 * Hosts a dial pad in a bottom sheet above a two-page pager, with the device call log on page 0
 * and contacts on page 1. Keypad presses edit the number field. Each change to that field
 * re-filters the stored contacts by number, and the toolbar search filters them by number or name;
 * either one hides the Recents tab when something matches. Selecting a tab while the number field
 * is empty starts ContactAsyncTask, which reads the call log or the contacts and passes the list
 * and page to the pager adapter through refreshList. The sync menu item runs ContactSyncing to
 * clear the contacts table and reload. The field contactsArrayList is shared by all these paths
 * and holds whichever list was loaded last.
 */
package com.valneza.telecaller.dialer;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.valneza.telecaller.R;
import com.valneza.telecaller.custom.AskPermission;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.AsyncTaskCoroutine;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.models.CallogsList;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBHandler;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also serves as the contact adapter's item-click callback, so tapping a row dials that row's
 * number through call.
 */
public class DialActivity extends AppCompatActivity implements DialPadContactAdapter.OnItemClick {

    private TabLayout tabLayout;
    private DialPadPagerAdapter pagerAdapter;


    FloatingActionButton fab;
    EditText edtPhoneNo;
    /**
     * Background shape of the dial pad, recoloured when the sheet collapses or expands; lvDial's
     * background must be a GradientDrawable or the cast in onCreate throws.
     */
    private GradientDrawable drawable;
    private MySharedPreference myPreference;
    /**
     * True until the number field is first touched; after that it stays false, and
     * buttonClickEvent inserts and deletes at the cursor instead of at the end.
     */
    private boolean flag = true;

    Toolbar mToolbar;
    private BottomSheetBehavior sheetBehavior;
    /**
     * Tab and page positions, also sent as the strings "0" and "1" to ContactAsyncTask.
     */
    public static final int CALL_LOG = 0;
    public static final int CONTACT = 1;
    /**
     * Tab labels in page order; the double-brace initializer makes an ArrayList subclass, so the
     * cast to ArrayList in onCreate holds.
     */
    private final List<String> tabTypes = new ArrayList<String>() {{
        add("Recents");
        add("Contacts");
    }};
    /**
     * Last list loaded or filtered from; the adapter receives the first reference, and later
     * reassignments reach it only through refreshList.
     */
    private ArrayList<CallogsList> contactsArrayList;
    /**
     * Trimmed toolbar query; the parameter of the same name in filter shadows it.
     */
    private String search = "";
    private DBHandler db;
    /**
     * Menu item used as a progress indicator while loads run; it is null until onCreateOptionsMenu
     * has run.
     */
    private MenuItem refreshProgress;
    private AskPermission askPermission;
    private SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The theme must be set before setContentView so the inflated views use it.
        setTheme(myPreference.getDataInt("Theme"));
        UniversalSingletons.Companion.languageSelection(this);
        setContentView(R.layout.dial_activity);
        db = new DBHandler(this);

        askPermission = AskPermission.getInstance();

        // When the preference is on, FLAG_SECURE keeps the window out of screenshots and
        // non-secure displays.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        CheckConfig.Companion.applyStatusBarColor(this);

        tabLayout = findViewById(R.id.dialpad_tablayout);
        //adding tabs
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(tabTypes.get(0));
        tabLayout.addTab(tab);
        tab = tabLayout.newTab();
        tab.setText(tabTypes.get(1));
        tabLayout.addTab(tab);

        final ViewPager2 pager = findViewById(R.id.dialpad_view_pager);
        tabLayout.setBackgroundColor(Utility.lighterPrimaryColor(this, 0.6f));
        // bottom sheet
        sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheet));
        // The dial pad starts open; the callback added below reacts only to later state changes.
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        LinearLayout bottomSheet = findViewById(R.id.bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        // The sheet takes half the screen height, e.g. 1000 px on a 2000 px screen; the params
        // object is changed in place before the first layout.
        layoutParams.height = UniversalSingletons.Companion.getScreenHeight(this) / 2;
        LinearLayout lvDial = findViewById(R.id.lvDial);
        edtPhoneNo = findViewById(R.id.edtPhoneNumber);
        fab = findViewById(R.id.Call);
        fab.setImageBitmap(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_phone).colorRes(R.color.white).sizeDp(20).toBitmap());
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white).sizeDp(15));
        mToolbar.setNavigationOnClickListener(view -> onBackPressed());

        contactsArrayList = new ArrayList<>();
        drawable = (GradientDrawable) lvDial.getBackground();
        setDrawableColor(R.color.white, 255);   // #ffffff color is added  for the main theme of dial-pad
        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // When collapsed, the stored preference value is used as a colour resource id
                    // and drawn at alpha 170 of 255, about two thirds opaque; when expanded, the
                    // pad returns to opaque white.
                    setDrawableColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"), 170);
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    setDrawableColor(R.color.white, 255);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        lvDial.setOnClickListener(view -> {
            // expand the bottom sheet again when the dial pad is tapped while collapsed
            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

        });

        // edittext text change listener
        edtPhoneNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }


            @Override
            public void afterTextChanged(Editable s) {
                // Every change, including the setText calls from the keypad, re-filters by number
                // only.
                filter(s.toString(), "");
            }
        });
        // Touching the field switches to cursor mode: the cursor moves to the end and stays
        // visible, and the soft keyboard is suppressed so only the dial pad types.
        edtPhoneNo.setOnTouchListener((view, motionEvent) -> {
            edtPhoneNo.setSelection(edtPhoneNo.getText().toString().length());
            edtPhoneNo.requestFocus();
            edtPhoneNo.setShowSoftInputOnFocus(false);
            edtPhoneNo.requestFocusFromTouch();
            edtPhoneNo.setCursorVisible(true);
            flag = false;
            // Returning false lets the EditText handle the touch as well, which can move the
            // cursor to the touched spot.
            return false;
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Loads only when no number is typed, so a fresh load does not overwrite a
                // filtered contact list.
                if (edtPhoneNo.getText().toString().trim().length() == 0) {
                    getContacts(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        pagerAdapter = new DialPadPagerAdapter(getSupportFragmentManager(), getLifecycle(), (ArrayList<String>) tabTypes, this.contactsArrayList, sheetBehavior);
        pager.setAdapter(pagerAdapter);
        // With two tabs this keeps both pages created while off screen.
        pager.setOffscreenPageLimit(tabLayout.getTabCount());
        new TabLayoutMediator(tabLayout, pager, (tab1, position) -> {

            tab1.setText(tabTypes.get(position));

        }).attach();

    }

    /**
     * When search is "SEARCH", a contact matches if its number contains text or its name contains
     * it ignoring case; otherwise only the number counts. For example, "98" keeps a contact
     * numbered 9876543210, and in search mode "ra" also keeps one named Ravi. Results always go to
     * page 1. Non-empty text does nothing while the contacts table is empty.
     */
    private void filter(String text, String search) {
        ArrayList<CallogsList> temp = new ArrayList<>();

        if (text.length() > 0) {
            if (db.getContactCount() > 0) {
                // Reloads the whole table on each call and makes it the shared list.
                contactsArrayList = db.getAllContacts();
                if (contactsArrayList != null && contactsArrayList.size() > 0) {
                    try {
                        for (CallogsList contacts : contactsArrayList) {
                            if (search.equals("SEARCH")) {
                                // A null number or name throws here, and the catch below then
                                // skips the refresh.
                                if (contacts.getDestiNo().contains(text) || contacts.getPnName().toUpperCase().contains(text.toUpperCase())) {
                                    temp.add(contacts);
                                }
                            } else {
                                if (contacts.getDestiNo().contains(text)) {
                                    temp.add(contacts);
                                }
                            }
                        }
                        // Any match hides the Recents tab and switches to Contacts. No match shows
                        // Recents again, but page 1 is still refreshed with the empty list.
                        if (temp.size() > 0) {
                            //hide the first page when search text enter by the user so that the tab is on contact
                            if (tabLayout != null && tabLayout.getTabAt(0) != null) {
                                tabLayout.getTabAt(0).view.setVisibility(View.GONE);
                                if (tabLayout != null && tabLayout.getTabAt(1) != null)
                                    tabLayout.getTabAt(1).select();
                            }
                        } else {
                            if (tabLayout != null && tabLayout.getTabAt(0) != null)
                                tabLayout.getTabAt(0).view.setVisibility(View.VISIBLE);
                        }
                        pagerAdapter.refreshList(temp, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        } else {
            // Empty text restores the Recents tab and puts the last loaded list back on page 1,
            // whichever tab that list came from.
            if (tabLayout != null && tabLayout.getTabAt(0) != null)
                tabLayout.getTabAt(0).view.setVisibility(View.VISIBLE);
            pagerAdapter.refreshList(contactsArrayList, 1);
        }

    }

    //load the call log or the contacts for the given tab position
    private void getContacts(int position) {
        // The position is passed as a string; doInBackground compares it with "0" and "1".
        new ContactAsyncTask().execute(String.valueOf(position));
    }

    /**
     * Handles every keypad view by id, including Call and delete. In cursor mode the text is split
     * at the selection start, e.g. "1234" with the cursor at 2 gives prefix "12" and suffix "34".
     */
    public void buttonClickEvent(View v) {
        String phoneNo = edtPhoneNo.getText().toString();
        int cursorPosition = 0;
        String prefix = "";
        String suffix = "";
        if (!flag) {
            // getSelectionStart returns -1 when there is no selection, and prefix and suffix then
            // stay empty.
            cursorPosition = edtPhoneNo.getSelectionStart();
            String phoneNumber = edtPhoneNo.getText().toString();
            if (cursorPosition >= 0) {
                prefix = phoneNumber.substring(0, cursorPosition);
                suffix = phoneNumber.substring(cursorPosition);
            }
        }
        try {
            switch (v.getId()) {

                case R.id.Call:
                    call(phoneNo);
                    break;
                case R.id.btnEight:
                    phoneNo += "8";
                    break;
                case R.id.btnZero:
                    phoneNo += "0";
                    break;
                case R.id.btndel:
                    // The long-press clear is registered on the first tap of delete. Returning
                    // false lets the tap still arrive on release; it finds the field empty and
                    // does nothing.
                    v.setOnLongClickListener(view -> {
                        edtPhoneNo.setText("");
                        filter(edtPhoneNo.getText().toString(), "");
                        return false;
                    });
                    if (!edtPhoneNo.getText().toString().isEmpty()) {
                        if (!flag) {
                            if (prefix.length() >= 1) {

                                // Removes the character before the cursor: "1234" with the cursor
                                // at 2 becomes "134" with the cursor at 1. Nothing happens when
                                // the cursor is at 0.
                                String phone = prefix.substring(0, prefix.length() - 1) + suffix;
                                edtPhoneNo.setText(phone);
                                edtPhoneNo.setSelection(cursorPosition - 1);
                                edtPhoneNo.setCursorVisible(true);

                            }
                        } else {
                            // In append mode the last character is dropped.
                            String phone = phoneNo.substring(0, phoneNo.length() - 1);
                            edtPhoneNo.setText(phone);
                        }

                    }
                    break;
                case R.id.btnTwo:
                    phoneNo += "2";
                    break;
                case R.id.btnThree:
                    phoneNo += "3";
                    break;
                case R.id.btnFour:
                    phoneNo += "4";
                    break;
                case R.id.btnFive:
                    phoneNo += "5";
                    break;
                case R.id.btnSix:
                    phoneNo += "6";
                    break;
                case R.id.btnSeven:
                    phoneNo += "7";
                    break;
                case R.id.btnNine:
                    phoneNo += "9";
                    break;
                case R.id.btnAterisk:
                    phoneNo += "*";
                    break;
                case R.id.btnHash:
                    phoneNo += "#";
                    break;
                case R.id.btnOne:
                    phoneNo += "1";
                    break;

            }

            // At this point phoneNo ends with the pressed key, so its last character is what gets
            // inserted. For example, "1234" with the cursor at 2 and key 5 gives "12534" with the
            // cursor moved to 3. In append mode the whole phoneNo is set.
            if (v.getId() != R.id.btndel && v.getId() != R.id.Call) {
                // insert the pressed key at the cursor position
                String updatePhone = prefix + phoneNo.substring(phoneNo.length() - 1) + suffix;
                if (!flag) {
                    edtPhoneNo.setText(updatePhone);
                    edtPhoneNo.setSelection(cursorPosition + 1);

                } else {
                    edtPhoneNo.setText(phoneNo);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void call(String phoneNo) {
        // A blank or whitespace-only number only shows a warning.
        if (phoneNo.trim().equals("")) {
            ToastMsgCustom.ShowWarningMsg(this, "Please add number to make a call.... ");
        } else {
            Utils.ClickToDialPhone(this, phoneNo, phoneNo, "", "");
        }
    }

    /**
     * color is a colour resource id resolved through ContextCompat.getColor; alpha runs from 0
     * (transparent) to 255 (opaque).
     */
    private void setDrawableColor(int color, int alpha) {
        //  add the color and alpha of the each sub themes
        this.drawable.setColor(ContextCompat.getColor(this, color));
        this.drawable.setAlpha(alpha);
    }

    @Override
    public void onClickItem(String phoneNumber) {
        call(phoneNumber);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.global_search, menu);
        // The sync item is made visible here and handled in onOptionsItemSelected.
        menu.findItem(R.id.sync_contacts).setVisible(true);
        menu.findItem(R.id.sync_contacts).setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_sync).colorRes(R.color.white).sizeDp(18));
        // Kept so the loaders can show and hide progress on it.
        refreshProgress = menu.findItem(R.id.refresh_record_progress);
        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) myActionMenuItem.getActionView();
        // Get the search manager
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Configure the search info and add the event listeners
        mSearchView.setQueryHint("Search");
        // The maximum width lets the expanded search view fill the toolbar.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);
        if (searchManager != null) {
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // The query listener is attached only when the search service is available.
            mSearchView.setOnQueryTextListener(listener);
        }
        int search_mag_icon_id = mSearchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);

        mSearchView.findViewById(search_mag_icon_id);
        try {
            // Reaches the private close button of the androidx SearchView by reflection. If the
            // field is absent, the exception is logged and the default close behaviour remains.
            Field searchField = SearchView.class.getDeclaredField("mCloseButton");
            searchField.setAccessible(true);
            ImageView closeButton = (ImageView) searchField.get(mSearchView);
            // reset the search and reload the selected tab when the close button is clicked
            closeButton.setOnClickListener(view -> {
                mSearchView.setQuery("", false);
                mSearchView.setIconified(true);
                myActionMenuItem.collapseActionView();
                search = "";
                Utils.hideKeyboard(this);
                if (tabLayout != null && tabLayout.getTabAt(0) != null)
                    tabLayout.getTabAt(0).view.setVisibility(View.VISIBLE);
                // Reloads the current tab so the unfiltered list comes back.
                getContacts(tabLayout.getSelectedTabPosition());

            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Opening the search collapses the sheet so the list underneath is visible.
        mSearchView.setOnSearchClickListener(view -> sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
        return true;

    }

    /**
     * Each query collapses the sheet and filters by number or name. An empty change goes to
     * filter's empty branch, which restores the Recents tab.
     */
    final SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            search = query.trim();
            // An empty submit is ignored. Returning false leaves the SearchView's default submit
            // handling in place.
            if (!search.isEmpty()) {
                filter(search, "SEARCH");
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            search = newText.trim();
            filter(search, "SEARCH");
            return false;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sync_contacts) {
            // ContactSyncing does not read its argument.
            new ContactSyncing().execute("1");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the device call log, newest first, into a new list and then sets contactsArrayList to it. It
     * returns position 0 with that list. Without the permission it returns an empty map, which
     * onPostExecute ignores, and the permission result reloads the call log if everything was
     * granted.
     */
    private HashMap<String, Object> getCallsHistory() {
        HashMap<String, Object> hmList = new HashMap<>();
        if (askPermission.CheckPermission(this, Constant.PERMISSION_CALL)) {
            String phoneNumber;
            String phName;
            String callType;
            String callDate;
            String callDuration;
            String callStatus;
            ArrayList<CallogsList> callLogs = new ArrayList<>();
            // Progress is shown only on the granted path, which always fills the map, so
            // onPostExecute gets a non-empty result and hides it again.
            UniversalSingletons.Companion.showHideMenuRefreshProgressBar(refreshProgress, this, true);

            Uri callUri = CallLog.Calls.CONTENT_URI;
            // A null projection reads every column, sorted newest first.
            Cursor cursor = getContentResolver().query(callUri, null, null, null, CallLog.Calls.DATE + " DESC");
            if (cursor != null) {
                // Column indices are looked up once, before the row loop.
                int number = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                int name = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                int type = cursor.getColumnIndex(CallLog.Calls.TYPE);
                int date = cursor.getColumnIndex(CallLog.Calls.DATE);
                int duration = cursor.getColumnIndex(CallLog.Calls.DURATION);
                while (cursor.moveToNext()) {

                    phoneNumber = cursor.getString(number);
                    phName = cursor.getString(name);
                    callType = cursor.getString(type);
                    callDate = cursor.getString(date);
                    callDuration = cursor.getString(duration);
                    // TYPE is numeric, so it is parsed to choose the label below.
                    int typeInt = Integer.parseInt(callType);

                    // 8, 9, 10, 64, 100 and 101 are vendor-specific call types
                    switch (typeInt) {
                        case CallLog.Calls.OUTGOING_TYPE:
                        case 9:
                        case 101:
                            callType = "Outbound";
                            // A zero duration marks the call Not Held. For example, an outgoing
                            // call lasting 45 seconds is Outbound and Held, while one with
                            // duration "0" is Outbound and Not Held.
                            callStatus = callDuration.equals("0") ? "Not Held" : "Held";
                            break;
                        case CallLog.Calls.INCOMING_TYPE:
                        case 8:
                        case 10:
                        case 100:
                            callType = "Inbound";
                            callStatus = callDuration.equals("0") ? "Not Held" : "Held";
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                        case CallLog.Calls.REJECTED_TYPE:
                            callType = "Inbound";
                            callStatus = "Not Held";
                            break;
                        case CallLog.Calls.BLOCKED_TYPE:
                            callType = "BLOCKED";
                            callStatus = "Not Held";
                            break;
                        case 64:
                            callType = "VOLTE";
                            callStatus = callDuration.equals("0") ? "Not Held" : "Held";
                            break;
                        // Any other type keeps its number as the label, e.g. voicemail gives "4".
                        default:
                            callType = String.valueOf(typeInt);
                            callStatus = callDuration.equals("0") ? "Not Held" : "Held";
                            break;
                    }


                    // Argument order is type, date, number, duration, status, cached name.
                    callLogs.add(new CallogsList(callType, callDate, phoneNumber, callDuration, callStatus, phName));

                }
            }
            if (cursor != null) {
                cursor.close();
            }

            hmList.put("position", 0);
            // This list also becomes the shared list, so a later filter with empty text shows
            // these entries on page 1.
            contactsArrayList = callLogs;

            hmList.put("arrayList", callLogs);
            return hmList;
        } else {
            // The request runs asynchronously, so the empty map is returned at once.
            askPermission.requestPermissions(this, askPermission.returnPermissionArray(Constant.PERMISSION_CALL), this.getActivityResultRegistry(), result -> {
                if (!result.containsValue(false)) {
                    getContacts(CALL_LOG);

                } else {
                    Utils.getArrayForRationalPermissionsCheck(this, result);
                    CallLogFragment.showPermissionBlock();
                }
            });

            return hmList;
        }
    }

    //get contacts from the db, or from the phone book when the db is empty
    public HashMap<String, Object> GetPhoneContacts(int position) {
        HashMap<String, Object> hmList = new HashMap<>();
        if (askPermission.CheckPermission(this, Constant.PERMISSION_CONTACT)) {
            UniversalSingletons.Companion.showHideMenuRefreshProgressBar(refreshProgress, this, true);
            if (db.getContactCount() > 0) {
                // The contacts table takes priority over the phone book whenever it holds any row.
                contactsArrayList = db.getAllContacts();//get All contacts from DB
            } else {
                contactsArrayList = Utils.getAllContactsFromPhoneBook(this);
            }

            // The requested position is passed back so onPostExecute refreshes that page.
            hmList.put("position", position);
            hmList.put("arrayList", contactsArrayList);
            return hmList;
        } else {
            askPermission.requestPermissions(this, askPermission.returnPermissionArray(Constant.PERMISSION_CONTACT), this.getActivityResultRegistry(), result -> {
                if (!result.containsValue(false)) {
                    getContacts(CONTACT);
                } else {
                    Utils.getArrayForRationalPermissionsCheck(this, result);
                    CallLogFragment.showPermissionBlock();
                }
            });
            return hmList;
        }
    }

    //get the contacts and call log from db or phone book based on the tab position selected
    public class ContactAsyncTask extends AsyncTaskCoroutine<String, HashMap<String, Object>, String> {
        @Override
        public HashMap<String, Object> doInBackground(String... strings) {
            // Starts a fresh list before either load replaces contactsArrayList.
            contactsArrayList = new ArrayList<>();
            HashMap<String, Object> hmList = new HashMap<>();
            // Any argument other than "0" or "1" returns the empty map, which onPostExecute
            // ignores.
            if (strings[0].equals("0")) {
                hmList = getCallsHistory();
            } else if (strings[0].equals("1")) {
                hmList = GetPhoneContacts(CONTACT);
            }
            return hmList;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public void onPostExecute(HashMap<String, Object> result) {
            super.onPostExecute(result);
            if (result != null && result.size() > 0) {
                // Missing keys fall back to an empty list and page 0.
                ArrayList<CallogsList> tempList = result.containsKey("arrayList") ? (ArrayList<CallogsList>) result.get("arrayList") : new ArrayList<>();
                int position = result.containsKey("position") ? Integer.parseInt(result.get("position").toString()) : 0;
                pagerAdapter.refreshList(tempList, position);
                UniversalSingletons.Companion.showHideMenuRefreshProgressBar(refreshProgress, DialActivity.this, false);
            }


        }

    }

    // contact sync with phone configured contacts
    public class ContactSyncing extends AsyncTaskCoroutine<String, HashMap<String, Object>, String> {
        @Override
        public HashMap<String, Object> doInBackground(String... strings) {
            contactsArrayList = new ArrayList<>();
            //clear the stored contacts so they are read again from the phone book
            if (db.getContactCount() > 0) {
                db.deleteTable("contacts");
            }
            // Returns the same map shape as ContactAsyncTask, always for the Contacts page.
            return GetPhoneContacts(CONTACT);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The info toast appears only when READ_CONTACTS is already granted.
            if (ContextCompat.checkSelfPermission(DialActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                ToastMsgCustom.ShowInfoMsg(DialActivity.this, "Syncing Phone Book Contacts...");
            }

        }

        @Override
        public void onPostExecute(HashMap<String, Object> result) {
            super.onPostExecute(result);
            if (result != null && result.size() > 0) {
                // position was stored as an Integer, so the direct cast unboxes it; an empty map
                // from a denied permission is skipped.
                pagerAdapter.refreshList((ArrayList<CallogsList>) result.get("arrayList"), (int) result.get("position"));
                UniversalSingletons.Companion.showHideMenuRefreshProgressBar(refreshProgress, DialActivity.this, false);

            }

        }

    }
}
