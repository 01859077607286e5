package com.valneza.telecaller.list;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.dynamicList.DragRVTouchHelper;
import com.valneza.telecaller.adapter.ListAdapter;
import com.valneza.telecaller.inLineEdit.QuickEdit;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class ModuleListFragment extends Fragment implements DragRVTouchHelper.DragRVTouchHelperListener, QuickEdit.Companion.QuickEditCallbackListener {

    /**
     * This list is static, so it is shared by every instance of this fragment.
     */
    public static ArrayList<LinkedHashMap> list;
    private final HashMap<String, String> headerSubHeaderField = new HashMap<>();
    private MySharedPreference myPreference;
    private TextView tv_filter, tv_sort_by;
    private int mDay, mYear, mMonth;
    private int offset;
    private String moduleName;
    private boolean Favorites = false;
    private boolean loadingMore = false;
    private ActionMode actionMode;
    private String filter_by;
    /**
     * An empty value means no advanced search is applied. The Whatsapp sorts always send it empty.
     */
    private String advanceSearchBase64 = "";
    private String Parsed_Start_Date;
    private boolean isOkayClicked;
    private String Order_by = "DESC";
    private String search = "";
    private String Sort_by = "updated_at";
    private String Selected_save_search_id = "";
    private String ss_name = "";
    private HashMap<String, String> hashMapSort = new HashMap<>();
    private ListAdapter moduleListAdapter;
    private String ASC_DESC;
    private ArrayList<String> sortArrayList;
    private ArrayList<String> select_fields;
    private ArrayList<HashMap<String, String>> SaveSearchList = new ArrayList<>();
    private MenuItem view;
    private MenuItem waAll;
    private MenuItem waPending;
    private MenuItem waSent;

    private void showPopup(final TextView textview) {

        int viewId = textview.getId();
        if (viewId == R.id.tv_filter) {

            if (getActivity() != null) {
                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") final View view = layoutInflater.inflate(R.layout.sort_with_search_view, null);
                int width = Utils.getScreenWidth(getActivity());
                // Popup rows are half the screen width plus 200 px, which makes them wider than
                // the sort popup.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 2 + 200, LinearLayout.LayoutParams.WRAP_CONTENT);
                final SearchView sv = (SearchView) view.findViewById(R.id.edit_search);
                sv.setLayoutParams(layoutParams);
                // Focus is cleared so the keyboard does not open as soon as the popup appears.
                sv.setFocusable(false);
                sv.clearFocus();
                sv.setIconifiedByDefault(false);
                ListView lv = (ListView) view.findViewById(R.id.sorting_list_view);
                lv.setLayoutParams(layoutParams);

                List<String> filterList = new ArrayList<>();
                filterList.add(getResources().getString(R.string.all_records));
                filterList.add(getResources().getString(R.string.my_records));
                filterList.add(getResources().getString(R.string.my_favorites));

                // The search box is shown only when there are saved searches to narrow down.
                if (SaveSearchList != null && SaveSearchList.size() > 0) {
                    sv.setVisibility(View.VISIBLE);
                    for (int i = 0; i < SaveSearchList.size(); i++) {
                        HashMap<String, String> map = SaveSearchList.get(i);
                        // getOrDefault needs API 24 or higher. A saved search with no user name is
                        // shown by name alone, without the bracketed owner.
                        String username = map.getOrDefault("user_name", "");
                        String search_name = map.get("name");
                        if (username == null || username.isEmpty()) {
                            // Rows are labelled "name(user)" when an owner is known, and the index
                            // lookup below matches on this exact text.
                            filterList.add(search_name);
                        } else {
                            filterList.add(search_name + "(" + username + ")");
                        }
                    }
                }
                // The adapter gets its own copy, so filtering the adapter never changes
                // filterList, which the click handler needs in its original order for the index
                // lookup.
                ArrayList<String> filter_records = new ArrayList<>(filterList);

                final ArrayAdapter<String> strAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, filter_records) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTextSize(14);
                        return v;
                    }

                    @Override
                    public boolean isEnabled(int position) {
                        // Every row stays clickable, including the fixed entries.
                        return true;
                    }
                };
                lv.setAdapter(strAdapter);
                sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Typing narrows the visible rows only. The selection is still resolved by
                        // label in the click handler.
                        strAdapter.getFilter().filter(newText);
                        return false;
                    }
                });
                final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The popup must take focus and allow the keyboard, or the search box could not
                // receive typed text.
                popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(false);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                popupWindow.setElevation(20f);

                lv.setOnItemClickListener((parent, view1, position, id) -> {
                    // A running selection mode is closed first, so selected rows do not carry over
                    // into the newly loaded list.
                    if (actionMode != null) {
                        actionMode.finish();
                        ShowHideToolbar(true);
                    }
                    // Saved searches follow the fixed entries, so their index is shifted by the fixed entry count
                    int overridePosition = 0;
                    // Each fixed label found adds one, so the count is 3 whenever all three
                    // entries were added above.
                    overridePosition = filterList.contains(getResources().getString(R.string.all_records)) ? ++overridePosition : overridePosition;
                    overridePosition = filterList.contains(getResources().getString(R.string.my_records)) ? ++overridePosition : overridePosition;
                    overridePosition = filterList.contains(getResources().getString(R.string.my_favorites)) ? ++overridePosition : overridePosition;
                    if (((String) strAdapter.getItem(position)).equals(getResources().getString(R.string.all_records)) || ((String) strAdapter.getItem(position)).equals(getResources().getString(R.string.my_records)) || ((String) strAdapter.getItem(position)).equals(getResources().getString(R.string.my_favorites))) {
                        // The three fixed entries pass -1 so the filter is chosen by its label. A
                        // saved search passes its index within SaveSearchList instead, e.g. the
                        // fifth row (list index 4) minus the 3 fixed entries gives saved search 1.
                        overridePosition = -1;
                    } else {
                        int matchedPosition = -1;
                        // The adapter position can't be used directly, because typing in the
                        // search box narrows the adapter's rows. Matching the label against
                        // filterList recovers its place in the full, unfiltered order.
                        for (int j = 0; j < filterList.size(); j++) {
                            if (((String) strAdapter.getItem(position)).equals(filterList.get(j))) {
                                matchedPosition = j - overridePosition;
                                break;
                            }
                        }
                        overridePosition = matchedPosition;
                    }
                    // A new filter always starts again from the first page.
                    offset = 0;
                    textview.setText(FromHtml.getHtmlBoldUnderLine(String.valueOf(strAdapter.getItem(position)), false, false));
                    ClearADSearchAndApplyFilter((String) strAdapter.getItem(position), overridePosition);
                    popupWindow.dismiss();

                });
                popupWindow.setOnDismissListener(popupWindow::dismiss);
                popupWindow.showAsDropDown(tv_filter);
            }

        } else if (viewId == R.id.tv_sort_by) {
            if (getActivity() != null) {
                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") final View view = layoutInflater.inflate(R.layout.sort_with_search_view, null);
                int width = Utils.getScreenWidth(getActivity());
                // Sort rows are half the screen width minus 10 px.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 2 - 10, LinearLayout.LayoutParams.WRAP_CONTENT);
                final SearchView sv = (SearchView) view.findViewById(R.id.edit_search);
                sv.setLayoutParams(layoutParams);
                sv.setFocusable(false);
                sv.clearFocus();
                sv.setVisibility(View.VISIBLE);
                sv.setIconifiedByDefault(false);
                ListView lv = (ListView) view.findViewById(R.id.sorting_list_view);
                // The Whatsapp module always replaces the sort options with these four fixed
                // labels, and each label maps to itself.
                if (moduleName.equals("Whatsapp")) {
                    if (hashMapSort != null) {
                        hashMapSort = new HashMap<>();
                        hashMapSort.put("Today", "Today");
                        hashMapSort.put("Yesterday", "Yesterday");
                        hashMapSort.put("Over Due", "Over Due");
                        hashMapSort.put("Select Date", "Select Date");
                    }
                }
                // Rows follow HashMap key order, not the order the keys were put in.
                sortArrayList = new ArrayList<>(hashMapSort.keySet());
                final ArrayAdapter<String> strAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, sortArrayList) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTextSize(14);
                        return v;
                    }

                    @Override
                    public boolean isEnabled(int position) {
                        return true;
                    }
                };
                lv.setAdapter(strAdapter);
                sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        strAdapter.getFilter().filter(newText);
                        return false;
                    }
                });
                final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(false);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                popupWindow.setElevation(20f);

                lv.setOnItemClickListener((parent, view12, position, id) -> {
                    if (actionMode != null) {
                        actionMode.finish();
                        ShowHideToolbar(true);
                    }
                    if (moduleName.equals("Whatsapp")) {
                        // Whatsapp sorts are chosen by the displayed label. Today and Yesterday
                        // reload at once, while any other label falls through to the date picker.
                        switch ((String) strAdapter.getItem(position)) {
                            case "Today":
                            case "Yesterday":
                                filter_by = (String) strAdapter.getItem(position);
                                CheckSortISDueDateOrNotOnWhatsappList((String) strAdapter.getItem(position));
                                textview.setText(FromHtml.getHtmlBoldUnderLine("BY: " + strAdapter.getItem(position), false, false));
                                // Whatsapp sorts are chosen by the displayed label. Today and
                                // Yesterday reload at once, while any other label falls through to
                                // the date picker.
                                Order_by = ASC_DESC;
                                Sort_by = filter_by;
                                myPreference.saveData("SORT_BY" + moduleName, (String) strAdapter.getItem(position));
                                if (moduleListAdapter != null) {
                                    moduleListAdapter.clear();
                                }
                                offset = 0;
                                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, "", Constant.MAX_RESULT);
                                break;
                            case "Over Due":
                                filter_by = (String) strAdapter.getItem(position);
                                Sort_by = filter_by;
                                textview.setText(FromHtml.getHtmlBoldUnderLine("BY: " + filter_by, false, false));
                                myPreference.saveData("SORT_BY" + moduleName, Sort_by);
                                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, "", Constant.MAX_RESULT);
                                break;
                            default:
                                filter_by = (String) strAdapter.getItem(position);
                                SetSortingForWhatsappModule((String) strAdapter.getItem(position), textview);
                                break;
                        }
                    } else {
                        textview.setText(FromHtml.getHtmlBoldUnderLine("BY: " + strAdapter.getItem(position), false, false));
                        myPreference.saveData("SORT_BY" + moduleName, (String) strAdapter.getItem(position));
                        // For other modules the label is translated to its field name through
                        // hashMapSort, and that field becomes the sort key.
                        filter_by = hashMapSort.get(strAdapter.getItem(position));
                        Order_by = ASC_DESC;
                        Sort_by = filter_by;
                        // In card view the sort field is also recorded so it can be shown on the
                        // card.
                        if (myPreference.getData("VIEW_TYPE").equals("card")) {
                            headerSubHeaderField.put("SORT_BY", hashMapSort.get(strAdapter.getItem(position)));
                        }
                        // The sort field is added to the requested fields so its value comes back
                        // with the records.
                        select_fields.add(hashMapSort.get(strAdapter.getItem(position)));
                        myPreference.saveData("FILTER" + moduleName, hashMapSort.get(strAdapter.getItem(position)));
                        if (moduleListAdapter != null) {
                            moduleListAdapter.clear();
                        }
                        // Clearing the adapter and resetting offset to zero makes the next request
                        // load the first page again instead of appending to the old results.
                        offset = 0;
                        loadingMore = true;
                        setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
                    }
                    popupWindow.dismiss();
                });
                popupWindow.setOnDismissListener(popupWindow::dismiss);
                popupWindow.showAsDropDown(tv_sort_by);
            }

        }
    }

    /**
     * Condition for due date or not for show and hide option in toolbar.
     */
    private void CheckSortISDueDateOrNotOnWhatsappList(String sort) {
        if (waPending != null) {
            // An Over Due sort hides the All, Pending and Sent menu items, and any other sort
            // shows them. A null item is skipped when the menu is not built yet.
            waPending.setVisible(!"Over Due".equals(sort));
        }
        if (waSent != null) {
            waSent.setVisible(!"Over Due".equals(sort));
        }
        if (waAll != null) {
            waAll.setVisible(!"Over Due".equals(sort));
        }
    }

    /**
     * Set sorting on Whatsapp module.
     */
    private void SetSortingForWhatsappModule(final String sort, final TextView textView) {
        Calendar Date_cal = Calendar.getInstance();
        String date;
        String Search_Date;
        // A custom date is read from its own key, while the other sorts reuse the stored sort
        // value for this module.
        if (sort.equals("Select Date")) {
            date = myPreference.getData("WHATSAPP_CUSTOM_START");
        } else {
            date = myPreference.getData("SORT_BY" + moduleName);
        }
        Search_Date = Utility.getDate(getActivity(), date, "yyyy-MM-dd", "CRM_DATE_FORMAT");
        // When no stored date converts, the picker opens on today's date.
        if (Search_Date.isEmpty()) {
            mYear = Date_cal.get(Calendar.YEAR);
            mMonth = Date_cal.get(Calendar.MONTH);
            mDay = Date_cal.get(Calendar.DAY_OF_MONTH);
        } else {
            String d = Utility.getDate(getActivity(), Search_Date, "CRM_DATE_FORMAT", "yyyy-MM-dd");
            Utils.String_DateConvertInt StartDate = new Utils.String_DateConvertInt(getActivity(), d, "date");
            mYear = StartDate.getYear();
            mMonth = StartDate.getMonth();
            mDay = StartDate.getDay();
        }

        DatePickerDialog.OnDateSetListener mDateSetListener = (view, year, month, dayOfMonth) -> {
            // The dialog's own OK button is replaced below, so this listener runs only when the
            // replacement calls it. The flag makes sure only an OK press saves a date, and it is
            // reset after every call.
            if (isOkayClicked) {
                mYear = year;
                mMonth = month;
                mDay = dayOfMonth;
                myPreference.saveData("SORT_BY" + moduleName, sort);
                // set selected date into Calendar instance
                Date_cal.set(Calendar.YEAR, year);
                Date_cal.set(Calendar.MONTH, month);
                Date_cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The picked day is formatted in the user's DATE_FORMAT, then parsed back and
                // written as yyyy-MM-dd, which is the form read from WHATSAPP_CUSTOM_START
                // elsewhere.
                String start_date = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH).format(Date_cal.getTime());
                SimpleDateFormat input = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH);
                SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                try {
                    Date oneWayTripDate = input.parse(start_date);
                    if (oneWayTripDate != null) {
                        Parsed_Start_Date = output.format(oneWayTripDate);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                myPreference.saveData("WHATSAPP_CUSTOM_START", Parsed_Start_Date);
            }
            isOkayClicked = false;
        };

        if (getActivity() != null) {
            final DatePickerDialog dpd = new DatePickerDialog(getActivity(), mDateSetListener, mYear, mMonth, mDay);
            dpd.setButton(Dialog.BUTTON_NEGATIVE, getString(com.valneza.telecaller.R.string.cancel), (dialog, which) -> {
                if (which == Dialog.BUTTON_NEGATIVE) {
                    dialog.cancel();
                    isOkayClicked = false;
                }
            });
            // The listener is called first so WHATSAPP_CUSTOM_START is saved before the label
            // below reads it back.
            dpd.setButton(Dialog.BUTTON_POSITIVE, "OK", (dialog, which) -> {
                if (which == Dialog.BUTTON_POSITIVE) {
                    isOkayClicked = true;
                    DatePicker datePicker = dpd.getDatePicker();
                    mDateSetListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(),
                            datePicker.getDayOfMonth());
                    textView.setText(FromHtml.getHtmlBoldUnderLine("BY: " + sort + "(" + Utility.getDate(getActivity(), myPreference.getData("WHATSAPP_CUSTOM_START"), "yyyy-MM-dd", "CRM_DATE_FORMAT") + ")", false, false));
                    CheckSortISDueDateOrNotOnWhatsappList(sort);
                    Order_by = ASC_DESC;
                    // On this path filter_by holds the "Select Date" label, so the chosen label
                    // becomes the sort key.
                    Sort_by = filter_by;
                    if (moduleListAdapter != null) {
                        moduleListAdapter.clear();
                    }
                    offset = 0;
                    setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, "", Constant.MAX_RESULT);
                }
            });
            // Only Cancel or OK can close the picker, so isOkayClicked is always settled by one of
            // the two buttons.
            dpd.setCancelable(false);
            dpd.show();
        }
    }

}
