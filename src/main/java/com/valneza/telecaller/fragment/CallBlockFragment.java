/*
 * Lets the user manage the phone numbers in one tab of a whitelist/blacklist screen, with page 0
 * showing whitelist rows (category "1") and any other page showing blacklist rows (category "0").
 * Rows are loaded from the local DBDynamicForm store, filtered into numberList, and shown through
 * CallBlockListRecyclerAdapter with a live search box. Numbers can be typed, picked from contacts
 * or returned by the BWFromCRMNew screen, and selected rows can be deleted or moved to the other
 * list. After every change to the store, saveNumber rebuilds both lists from the database and
 * sends them to the server through SaveUserDetails, showing a progress dialog until the reply
 * arrives.
 */
package com.valneza.telecaller.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.telecaller.APIServices.SaveUserDetails;
import com.valneza.telecaller.R;
import com.valneza.telecaller.adapter.CallBlockListRecyclerAdapter;
import com.valneza.telecaller.calllogs.BWFromCRMNew;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utils;
import com.hbb20.CountryCodePicker;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;

import ezvcard.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CallBlockFragment extends Fragment {

    /**
     * Tab index from the arguments: 0 selects the whitelist and decides which category is shown,
     * inserted and moved away from; any other value selects the blacklist.
     */
    private int page;

    private MySharedPreference myPreference;

    /**
     * Both launchers are registered during view creation, before the fragment starts, which the
     * Activity Result API requires; each result is handed to its handle method.
     */
    private ActivityResultLauncher<Intent> pick_contact_resultLauncher;
    private ActivityResultLauncher<Intent> number_from_crm_resultLauncher;

    private RecyclerView rvNumbers;
    private CardView cardView;
    private TextView emptyView;
    private FrameLayout fl_empty;
    private EditText inputSearch;
    /**
     * Number field of the add dialog; it stays null until addNumber has opened that dialog once,
     * and the contact-pick handler writes into it.
     */
    private EditText userInput;


    /**
     * Rows for this tab only, as maps with "number", "category" and "selected" keys; this same
     * list object goes to the adapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<LinkedHashMap<String,String>> numberList;
    private DBDynamicForm dbDynamicForm;
    /**
     * Every stored row from both lists, reloaded from the database; numberList is filtered out of
     * it.
     */
    private ArrayList<LinkedHashMap<String,String>> linkedHashMaps;
    private CallBlockListRecyclerAdapter callBlockListRecyclerAdapter;

    /**
     * Builds the fragment with its tab index and title stored under "pageNumber" and "pageTitle"
     * in the arguments bundle, which onCreate reads back.
     */
    public static CallBlockFragment newInstance(int page,String title) {
        CallBlockFragment fragment = new CallBlockFragment();
        Bundle args = new Bundle();
        args.putInt("pageNumber", page);
        args.putString("pageTitle", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "pageNumber" falls back to 0, so the fragment then behaves as the whitelist
        // tab.
        page = getArguments().getInt("pageNumber", 0);
        getArguments().getString("pageTitle");
        myPreference = MySharedPreference.getInstance(getActivity());

        dbDynamicForm = DBDynamicForm.getInstance(getActivity());
        // Loads all rows once here so onCreateView can filter them; a null result becomes an empty
        // list so the later loop simply adds nothing.
        linkedHashMaps = dbDynamicForm.getAllNumbers();
        if (linkedHashMaps == null) {
            linkedHashMaps = new ArrayList<>();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_block_list, container, false);

        // With the preference on, FLAG_SECURE is set on the whole host window, which blocks
        // screenshots and display on non-secure screens for as long as the flag stays set.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED") && getActivity() != null) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        rvNumbers = view.findViewById(R.id.rvFilters);
        cardView = view.findViewById(R.id.card);
        emptyView = view.findViewById(R.id.empty_text_view);
        fl_empty = view.findViewById(R.id.fl_empty);
        inputSearch = view.findViewById(R.id.inputSearch);

        // The empty placeholder starts visible; checkEmpty below decides the real state once
        // numberList is filled.
        fl_empty.setVisibility(View.VISIBLE);
        emptyView.setText(getActivity().getResources().getString(R.string.no_result));
        emptyView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_emptylist, 0, 0);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rvNumbers.setLayoutManager(linearLayoutManager);

        // The menu is tied to the view lifecycle and only present while the fragment is RESUMED,
        // so each tab adds its own items only while it is the resumed one.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clearing first drops items left by another provider so only this tab's add,
                // delete and move actions appear.
                menu.clear();
                if (getActivity() != null) {
                    menuInflater.inflate(R.menu.call_block_menu, menu);
                    MenuItem addItem = menu.findItem(R.id.action_create).setIcon(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_plus).colorRes(R.color.white).sizeDp(15));
                    MenuItem deleteItem = menu.findItem(R.id.action_delete).setIcon(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_delete).colorRes(R.color.white).sizeDp(15));
                    MenuItem moveItem = menu.findItem(R.id.action_move).setIcon(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_forward).colorRes(R.color.white).sizeDp(15));
                    // Each item does its work in its own click listener and returns false, so the
                    // menu system still dispatches the click afterwards; onMenuItemSelected below
                    // also returns false and does nothing.
                    addItem.setOnMenuItemClickListener(clickedItem -> {
                        addNumber();
                        return false;
                    });
                    deleteItem.setOnMenuItemClickListener(clickedItem -> {
                        deleteNumbers();
                        return false;
                    });
                    moveItem.setOnMenuItemClickListener(clickedItem -> {
                        moveRecords();
                        return false;
                    });
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

                return false;
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

        numberList = new ArrayList<>();
        // Keeps only rows whose category matches this tab; a row with any other or missing
        // category appears in neither tab. The same filter is repeated in onResume.
        for (int i =0 ;i< linkedHashMaps.size();i++) {
            if (page == 0) { // whitelist
                if ("1".equals(linkedHashMaps.get(i).get("category"))) {
                    numberList.add(linkedHashMaps.get(i));
                }
            } else { // blacklist
                if ("0".equals(linkedHashMaps.get(i).get("category"))) {
                    numberList.add(linkedHashMaps.get(i));
                }
            }
        }
        callBlockListRecyclerAdapter = new CallBlockListRecyclerAdapter(getActivity(), numberList);
        rvNumbers.setAdapter(callBlockListRecyclerAdapter);
        checkEmpty();

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke passes the whole current text to the adapter's filter, so the
                // shown rows follow the search box.
                callBlockListRecyclerAdapter.getFilter().filter(inputSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                
            }
        });

        // A contact pick only counts when the picker returns RESULT_OK; a cancelled pick leaves
        // the dialog's number field unchanged.
        pick_contact_resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                       handlePickNumberLauncher(result.getData());
                    }
                });

        number_from_crm_resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                       handleNumberFromCRMLauncher(result.getData());
                    }
                });
        return view;
    }

    /**
     * Takes the list of numbers the CRM screen returns under "numbers" and saves them all at once;
     * requireNonNull throws if that extra exists but holds null.
     */
    private void handleNumberFromCRMLauncher(Intent data) {
        if(data != null && data.hasExtra("numbers")) {
            ArrayList<String> numberList = (ArrayList<String>) Objects.requireNonNull(data.getSerializableExtra("numbers"));
            saveMultipleNumberToSQLite(numberList);
        }
    }

    /**
     * Fills the add dialog's number field from the chosen contact; it returns early when no dialog
     * has been opened or the query yields no cursor.
     */
    private void handlePickNumberLauncher(Intent data) {
        if(data != null) {
            if (userInput == null) {
                return;
            }
            Uri contactUri = data.getData();
            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
            // Queries only the NUMBER column of the picked contact row and reads the first result.
            Cursor cursor = getActivity().getContentResolver().query(contactUri, projection, null,
                    null, null);

            if (cursor == null) {
                return;
            }
            cursor.moveToFirst();

            int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            if (column >= 0) {
                String number = cursor.getString(column);
                // Special characters are stripped before the number goes into the field; setting
                // the text fires the field's watcher, which re-runs the validation that enables
                // the save button.
                String formattedPhoneNumber = UniversalSingletons.Companion.escapeSpecialCharsFromNumber(number);
                userInput.setText(formattedPhoneNumber);
            }
            cursor.close();
        }
    }

    /**
     * Reloads the tab from the database each time the fragment resumes, so changes made elsewhere,
     * such as moves made from the other tab, show up here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (linkedHashMaps != null) {
            linkedHashMaps.clear();
        }
        // The reload only runs once onCreateView has set the adapter; on a resume before that, the
        // cleared list is left as is until the view is built.
        if (rvNumbers != null && rvNumbers.getAdapter() != null) {
            linkedHashMaps  = dbDynamicForm.getAllNumbers();
            if (linkedHashMaps == null) {
                linkedHashMaps = new ArrayList<>();
            }
            // numberList is emptied and refilled rather than replaced so the list given to the
            // adapter stays the one it was built with, and notifyDataSetChanged then redraws every
            // row.
            numberList.clear();
            for (int i =0 ;i< linkedHashMaps.size();i++) {
                if (page == 0) { // whitelist
                    if ("1".equals(linkedHashMaps.get(i).get("category"))) {
                        numberList.add(linkedHashMaps.get(i));
                    }
                } else { // blacklist
                    if ("0".equals(linkedHashMaps.get(i).get("category"))) {
                        numberList.add(linkedHashMaps.get(i));
                    }
                }
            }
            checkEmpty();
            rvNumbers.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Shows the list card when numberList has rows and the empty placeholder otherwise; it does
     * nothing until the views and list exist.
     */
    private void checkEmpty() {
        if (cardView != null && emptyView != null && numberList != null) {
            if (numberList.isEmpty()) {
                cardView.setVisibility(View.GONE);
                fl_empty.setVisibility(View.VISIBLE);
            } else {
                cardView.setVisibility(View.VISIBLE);
                fl_empty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the add-number dialog, where a number can be typed, picked from contacts, or searched
     * in the CRM; only the typed or picked path saves from here.
     */
    private void addNumber() {
        View promptsView = LayoutInflater.from(getActivity()).inflate(R.layout.callblock_prompt, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptsView);

        // Kept in a field, not a local, so the contact-pick result handler can reach this dialog's
        // number field later.
        userInput = promptsView.findViewById(R.id.editTextNumber);
        EditText searchInputText = promptsView.findViewById(R.id.editTextSearch);
        IconicsTextView fromCRMImgBtn = promptsView.findViewById(R.id.fromCRMImgBtn);
        LinearLayout rlNumber = promptsView.findViewById(R.id.rlNumber);
        IconicsTextView ib_contact = promptsView.findViewById(R.id.ib_contact);
        TextView tv_error = promptsView.findViewById(R.id.tv_error);
        CountryCodePicker country_code = promptsView.findViewById(R.id.country_code);
        rlNumber.setVisibility(View.VISIBLE);


        alertDialogBuilder
                .setCancelable(false)
                .setTitle("Add Mobile Number in " + (page == 0? "Whitelist" : "Blacklist"))
                .setPositiveButton(getString(R.string.yes),
                        (dialog, id) -> {
                            String number = userInput.getText().toString().trim();
                            // The selected country code with its plus sign is put in front of the
                            // trimmed input, so "+91" and "9876543210" are stored as
                            // "+919876543210".
                            String formattedNumber = country_code.getSelectedCountryCodeWithPlus() + number;
                            // The dialog is only told to close when the number was new and got
                            // saved; a duplicate shows the "Already Exist!" warning instead.
                            if (saveNumberToSQLite(formattedNumber)){
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(getString(R.string.no),
                        (dialog, id) -> dialog.cancel());

        AlertDialog alertDialog = alertDialogBuilder.create();
        // The dialog is only shown while the host activity is still alive.
        if (!getActivity().isDestroyed()) {
            alertDialog.show();
        }

        // The save button starts disabled and is only enabled by the number field's watcher once
        // the input looks valid.
        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setEnabled(false);

        ib_contact.setOnClickListener(view -> {
            // Without READ_CONTACTS, both branches ask for it with request code 2; once it is
            // granted, a later tap takes the else branch and opens the picker.
            if (ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.READ_CONTACTS)) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 2);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 2);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                pick_contact_resultLauncher.launch(intent);
            }
        });

        // Needs a non-empty search text; it opens BWFromCRMNew with that text as "search" and
        // closes this dialog, and the chosen numbers come back through
        // number_from_crm_resultLauncher.
        fromCRMImgBtn.setOnClickListener(view -> {
            String searchText = searchInputText.getText().toString().trim();
            if (!searchText.isEmpty()) {
                Intent intent = new Intent(getActivity(), BWFromCRMNew.class);
                intent.putExtra("search" , searchText);
                number_from_crm_resultLauncher.launch(intent);
                alertDialog.dismiss();
            } else {
                ToastMsgCustom.ShowWarningMsg(getActivity(), "Please enter Name or Number.. ");
            }
        });

        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Valid means Patterns.PHONE matches the whole input and the trimmed text has at
                // least 10 characters: "98765 43210" (11 characters) passes if the pattern
                // matches, while "12345" stays blocked with the error shown.
                if (Patterns.PHONE.matcher(userInput.getText()).matches() && userInput.getText().toString().trim().length() >= 10) {
                    tv_error.setVisibility(View.GONE);
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    tv_error.setVisibility(View.VISIBLE);
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        searchInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The CRM search button is enabled only while the search field has text; the empty
                // check in its click listener also covers the start, before any typing.
                fromCRMImgBtn.setEnabled(charSequence.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Stores one number in this tab's list and returns true, or returns false with a warning
     * naming the list that already holds it. getBlockList giving "" means the number is absent;
     * "0" is reported as Blacklist and any other value as Whitelist.
     */
    private boolean saveNumberToSQLite(String number) {
        String category = dbDynamicForm.getBlockList(number);
        if (category.equals("")) {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("number", number);
            if (page == 0) { // whitelist
                dbDynamicForm.insertBlockList(number, "1");
                map.put("category", "1");
            } else {
                dbDynamicForm.insertBlockList(number, "0");
                map.put("category", "0");
            }
            map.put("selected", "false");
            // The new row is appended to the shown list with "selected" false so it starts
            // unchecked, and the server sync runs after the database insert.
            numberList.add(map);
            if (callBlockListRecyclerAdapter != null) {
                callBlockListRecyclerAdapter.notifyDataSetChanged();
                checkEmpty();
            }
            saveNumber();
            return true;
        } else {
            AlertDialogCustom.showDialog(getActivity(), "Already Exist!",
                    "Number already available in " + (category.equals("0") ? "Blacklist." : "Whitelist."), "MESSAGE_WARNING_TYPE");
            return false;
        }
    }


    /**
     * Batch version of saveNumberToSQLite for the numbers returned by the CRM screen. New numbers
     * are inserted into this tab's category, while ones already stored are collected per list and
     * reported in a single dialog.
     */
    private void saveMultipleNumberToSQLite(ArrayList<String> numberArrayList) {
        String category = null;
        List<String> exitBlacklistNumberList = new ArrayList<>();
        List<String> existWhitelistNumberList = new ArrayList<>();
        int existCount = 0;
        for (int i = 0 ; i < numberArrayList.size(); i++) {
            String number = numberArrayList.get(i);
            category = dbDynamicForm.getBlockList(number);
            if (category.equals("")) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("number", number);
                if (page == 0) { // whitelist
                    dbDynamicForm.insertBlockList(number, "1");
                    map.put("category", "1");
                } else {
                    dbDynamicForm.insertBlockList(number, "0");
                    map.put("category", "0");
                }
                map.put("selected", "false");
                numberList.add(map);
                if (callBlockListRecyclerAdapter != null) {
                    callBlockListRecyclerAdapter.notifyDataSetChanged();
                    checkEmpty();
                }
            } else {
                if (category.equals("0")) {
                    exitBlacklistNumberList.add("Blacklist : " + number);
                } else {
                    existWhitelistNumberList.add("Whitelist : " + number);
                }
                existCount++;
            }
        }
        // Example: three numbers where one is already in the blacklist gives existCount 1, a
        // dialog listing "Blacklist : <number>" and then an empty whitelist section, and newCount
        // 2.
        if (existCount > 0) { // show exist dialog
            AlertDialogCustom.showDialog(getActivity(), "Already Exist!",
                    StringUtils.join(exitBlacklistNumberList, "\n") + "\n" + StringUtils.join(existWhitelistNumberList, "\n"), "MESSAGE_WARNING_TYPE");
        }
        // The server sync only runs when at least one number was new; a batch of all duplicates
        // only shows the warning.
        int newCount = numberArrayList.size() - existCount;
        if (newCount > 0) {
            saveNumber();
        }
    }


    /**
     * Asks for confirmation and then moves every selected row to the other list: category "0" when
     * leaving the whitelist tab, "1" when leaving the blacklist tab. With nothing selected it only
     * shows a warning toast.
     */
    private void moveRecords() {
        int count = getSelectedCount();
        if (count > 0) {
            String title = page == 0 ? "Move to Blacklist" : "Move to Whitelist";
            String message = "Are you sure you want to move "+count +" numbers ?";
            AlertDialogCustom.showInformationDialog(getActivity(),
                    getString(R.string.yes),
                    getString(R.string.no),
                    title,
                    message,
                    true,
                    new AlertDialogCustom.AlertDialogClickListener() {
                        @Override
                        public void positiveClickListener() {
                            AlertDialogCustom.dismissDialog(getActivity());
                            ArrayList<String> selectedNumbers = new ArrayList<>();
                            // Removing at i shifts later rows down one place, so i is stepped back
                            // to check the row that moved into slot i: with rows 1 and 2 selected,
                            // row 1 is removed, i goes back to 0, and the next pass checks the old
                            // row 2 at index 1.
                            for (int i = 0; i < numberList.size(); i++) {
                                if ("true".equals(numberList.get(i).get("selected"))) {
                                    selectedNumbers.add(numberList.get(i).get("number"));
                                    numberList.remove(i);
                                    i--;
                                }
                            }
                            // The database is updated after the rows leave this tab's list; the
                            // other tab picks them up on its next onResume reload.
                            if (page == 0) { // whitelist move to blacklist
                                dbDynamicForm.moveNumbers(selectedNumbers, "0");
                            }else { // blacklist move to whitelist
                                dbDynamicForm.moveNumbers(selectedNumbers, "1");
                            }

                            if (callBlockListRecyclerAdapter != null) {
                                callBlockListRecyclerAdapter.notifyDataSetChanged();
                                checkEmpty();
                            }
                            saveNumber();
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(getActivity());
                        }
                    });
        } else {
            ToastMsgCustom.ShowWarningMsg(getActivity(),"Select any one number.");
        }
    }

    /**
     * Counts rows whose "selected" value is exactly the string "true"; a missing value counts as
     * not selected.
     */
    private int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < numberList.size(); i++) {
            if ("true".equals(numberList.get(i).get("selected"))) {
                count++;
            }
        }
        return  count;
    }

    /**
     * Same confirm, collect and remove pattern as moveRecords, but the selected numbers are
     * deleted from the database instead of moved, then the server copy is updated.
     */
    private void deleteNumbers() {
        int count = getSelectedCount();
        if (count > 0) {
            String title = page == 0 ? "Delete from Whitelist":"Delete from Blacklist";
            String message = "Are you sure you want to delete "+count +" numbers ?";
            AlertDialogCustom.showInformationDialog(getActivity(),
                    getString(R.string.yes),
                    getString(R.string.no),
                    title,
                    message,
                    true,
                    new AlertDialogCustom.AlertDialogClickListener() {
                        @Override
                        public void positiveClickListener() {
                            AlertDialogCustom.dismissDialog(getActivity());
                            ArrayList<String> selectedNumbers = new ArrayList<>();
                            for (int i = 0; i < numberList.size(); i++) {
                                if ("true".equals(numberList.get(i).get("selected"))) {
                                    selectedNumbers.add(numberList.get(i).get("number"));
                                    numberList.remove(i);
                                    i--;
                                }
                            }
                            dbDynamicForm.deleteNumbers(selectedNumbers);
                            if (callBlockListRecyclerAdapter != null) {
                                callBlockListRecyclerAdapter.notifyDataSetChanged();
                                checkEmpty();
                            }
                            saveNumber();
                        }
                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(getActivity());
                        }
                    });
        } else {
           ToastMsgCustom.ShowWarningMsg(getActivity(),"Select any one number.");
        }
    }

    /**
     * Sends both lists to the server as the "User" module's whitelist and blacklist fields. The
     * data comes from Utils.BlackListWhiteListDataFromDB, read as the whitelist entry at index 0
     * and the blacklist entry at index 1, so it reflects the database after the caller's change.
     */
    private void saveNumber() {
        // The progress dialog opened here is closed in every branch of the error and response
        // callbacks below.
        AlertDialogCustom.showProgressDialog(getActivity(), "Saving...", false);
        ArrayList<HashMap<String, StringBuilder>> LinkedHashMaps = Utils.BlackListWhiteListDataFromDB(getActivity());
        Map<String,String> userDetailsFormData = new LinkedHashMap<>();
        String WhitelistData = String.valueOf(LinkedHashMaps.get(0).get("enjay_whitelist_c"));
        String BlacklistData = String.valueOf(LinkedHashMaps.get(1).get("enjay_blacklist_c"));

        // Square brackets are removed from the text form of each value before it is sent.
        userDetailsFormData.put("whitelist", WhitelistData.replace("[", "").replace("]", ""));
        userDetailsFormData.put("blacklist", BlacklistData.replace("[", "").replace("]", ""));

        LinkedHashMap<String, Object> finalPayloadMap = new LinkedHashMap<>();
        finalPayloadMap.put("module_name", "User");
        finalPayloadMap.put("name_value_list", userDetailsFormData);
        if (getActivity() != null) {
            new SaveUserDetails().getInstance(getActivity()).saveUserDetails(getActivity(), finalPayloadMap, new SaveUserDetails.VolleyResponseListener() {
                @Override
                public void onError(String message) {

                    if (getActivity() != null) {
                        // Dialog and error display are posted with runOnUiThread so they run on
                        // the main thread whichever thread the callback comes on; they are skipped
                        // when the fragment is no longer attached.
                        getActivity().runOnUiThread(() -> {
                            AlertDialogCustom.dismissDialog(getActivity());
                            APIErrorHandling.Companion.displayHttpErrorHandling(getActivity(), message);
                        });
                    }
                }

                @Override
                public void onResponse(String response) {

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // An empty body or the literal text "null" is treated as an empty
                                // response and reported as such.
                                if (!response.isEmpty() && !response.equals("null")) {
                                    try {
                                        JSONObject jobj = new JSONObject(response);
                                        // The status is compared with the Integer 200, so only a
                                        // numeric 200 counts as success; a 200 status that still
                                        // carries "error_message" is shown as a warning.
                                        if (jobj.get("status").equals(200)) {
                                            if (jobj.has("error_message")) {
                                                AlertDialogCustom.dismissDialog(getActivity());
                                                ToastMsgCustom.ShowWarningMsg(getActivity(), jobj.getString("error_message"));
                                            } else {
                                                JSONObject jsonObject = jobj.getJSONObject("entry_list");
                                                AlertDialogCustom.dismissDialog(getActivity());
                                                // Success is reported only when "entry_list" has at
                                                // least one key; an empty object shows the generic
                                                // error.
                                                if (jsonObject.length() > 0) {
                                                    ToastMsgCustom.ShowSuccessMsg(getActivity(), getString(R.string.profile_saved_successfully));
                                                } else {
                                                    ToastMsgCustom.ShowErrorMsg(getActivity(), getString(R.string.generic_error));
                                                }
                                            }
                                        } else {
                                            AlertDialogCustom.dismissDialog(getActivity());
                                            APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(getActivity(), jobj);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        AlertDialogCustom.dismissDialog(getActivity());
                                        AlertDialogCustom.showDialog(getActivity(), getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                    }
                                } else {
                                    AlertDialogCustom.dismissDialog(getActivity());
                                    AlertDialogCustom.showDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
