/*
 * Loads the user's recently viewed records from RecentlyViewedAPI, lists them through
 * RecentListAdpter, and opens a details activity picked by each row's module name. onCreateView
 * binds the views and starts the first load only when the network is up. It also wires
 * swipe-to-refresh to the same load. Both API callbacks run on the UI thread, close the progress
 * dialog opened before the request, and either refill linkedHashMapsData or set the empty-state
 * text and icon. The click listener reads linkedHashMapsData by position, so that list must stay
 * in step with what the adapter shows.
 */
package com.valneza.telecaller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valneza.telecaller.APIServices.RecentlyViewedAPI;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.details.CallDetailActivity;
import com.valneza.telecaller.activity.details.CampaignDetailActivity;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.activity.details.DynamicDetailsActivity;
import com.valneza.telecaller.activity.details.EmailDetailActivity;
import com.valneza.telecaller.adapter.RecentListAdpter;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.quotation.QuotationMainActivity;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.util.Utils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the recently viewed records and opens the matching details screen on tap.
 */
public class RecentlyViewedFragment extends Fragment {
    /**
     * Replaced by a new instance after every parsed response, not updated in place.
     */
    private RecentListAdpter recentListAdpter;
    /**
     * Empty-state message; each callback sets its text and its top drawable to match the outcome.
     */
    public TextView tv_empty;
    public FrameLayout fl_empty;
    public ListView listview_modules;
    /**
     * Holds the row being built; it is reassigned for each JSON object, so every list entry is a
     * separate map.
     */
    private LinkedHashMap<String, String> NewCRMData;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Row data shared by the adapter and the click listener; the tapped position i indexes
     * straight into this list.
     */
    ArrayList<LinkedHashMap> linkedHashMapsData = new ArrayList<>();

    public RecentlyViewedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recently_viewed, container, false);
        listview_modules = view.findViewById(R.id.listview_modules);
        tv_empty = view.findViewById(R.id.tv_empty);
        fl_empty = view.findViewById(R.id.fl_empty);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // Only the first load checks connectivity here; offline, the empty frame shows and no
        // request is sent.
        if (Utils.isNetworkAvailable(getActivity())) {
            AlertDialogCustom.showProgressDialog(getActivity(), getString(R.string.loading_records));
            getRecentlyViewRecords();
        } else {
            fl_empty.setVisibility(View.VISIBLE);
            AlertDialogCustom.showDialog(getActivity(), getString(R.string.warning), getActivity().getResources().getString(R.string.no_internet_desc), "MESSAGE_WARNING_TYPE");
        }

        // The spinner is stopped at once because the progress dialog serves as the loading
        // indicator. Refresh does not check connectivity, so an offline refresh relies on the
        // API's onError path.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            AlertDialogCustom.showProgressDialog(getActivity(), getString(R.string.loading_records));
            swipeRefreshLayout.setRefreshing(false);
            getRecentlyViewRecords();
        });

        // Each of the three keys is optional; a missing one stays "", so every intent gets three
        // string extras. For example, row {module_name:"Email", record_id:"7"} opens
        // EmailDetailActivity with record_name "", unless Email is listed in the contact-detail
        // config.
        listview_modules.setOnItemClickListener((adapterView, view1, i, l) -> {
            String record_name = "", module_name = "", record_id = "";
            if (linkedHashMapsData.get(i).containsKey("record_name")) {
                record_name = String.valueOf(linkedHashMapsData.get(i).get("record_name"));
            }
            if (linkedHashMapsData.get(i).containsKey("module_name")) {
                module_name = String.valueOf(linkedHashMapsData.get(i).get("module_name"));
            }

            if (linkedHashMapsData.get(i).containsKey("record_id")) {
                record_id = String.valueOf(linkedHashMapsData.get(i).get("record_id"));
            }

            // Modules configured for the contact-style details screen open there
            if (CheckConfig.Companion.ifModuleConfigApplied(getActivity(), module_name, "Contact_detail_enabled_modules")) {
                Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                intent.putExtra("record_id", record_id);
                intent.putExtra("module_name", module_name);
                intent.putExtra("record_name", record_name);
                getActivity().startActivity(intent);
            } else {
                // A row with no module_name switches on "" and reaches the default
                // DynamicDetailsActivity.
                switch (module_name) {
                    case "Quotation":
                        // In Java, a variable declared in one case stays in scope for the later
                        // cases of the same switch block. That is why the other cases assign
                        // intent without declaring it.
                        Intent intent = new Intent(getActivity(), QuotationMainActivity.class);
                        intent.putExtra("record_id", record_id);
                        intent.putExtra("module_name", module_name);
                        intent.putExtra("record_name", record_name);
                        getActivity().startActivity(intent);
                        break;
                    case "Email":
                        intent = new Intent(getActivity(), EmailDetailActivity.class);
                        intent.putExtra("record_id", record_id);
                        intent.putExtra("module_name", module_name);
                        intent.putExtra("record_name", record_name);
                        getActivity().startActivity(intent);
                        break;
                    case "Campaign":
                        intent = new Intent(getActivity(), CampaignDetailActivity.class);
                        intent.putExtra("record_id", record_id);
                        intent.putExtra("module_name", module_name);
                        intent.putExtra("record_name", record_name);
                        getActivity().startActivity(intent);
                        break;
                    // Call and Message share one details screen.
                    case "Call":
                    case "Message":
                        intent = new Intent(getActivity(), CallDetailActivity.class);
                        intent.putExtra("record_id", record_id);
                        intent.putExtra("module_name", module_name);
                        intent.putExtra("record_name", record_name);
                        getActivity().startActivity(intent);
                        break;
                    default:
                        intent = new Intent(getActivity(), DynamicDetailsActivity.class);
                        intent.putExtra("record_id", record_id);
                        intent.putExtra("module_name", module_name);
                        intent.putExtra("record_name", record_name);
                        getActivity().startActivity(intent);
                        break;
                }
            }
        });

        // Bound to the view lifecycle, so the provider is removed when the view is destroyed.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                // Clears whatever items are already in the menu when this provider runs. Returning
                // false below leaves item handling to other providers.
                menu.clear();
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                return false;
            }
        }, getViewLifecycleOwner());
        return view;
    }

    /**
     * Runs on first display and on each refresh. The null check skips the request when the
     * fragment is no longer attached.
     */
    private void getRecentlyViewRecords() {
        if (getActivity() != null) {
            new RecentlyViewedAPI().getInstance(getActivity()).geRecentlyViewedRecords(getActivity(), new RecentlyViewedAPI.VolleyResponseListener() {
                @Override
                public void onError(String message) {

                    // The activity is checked again because the fragment may have detached while
                    // the request was in flight.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            AlertDialogCustom.dismissDialog(getActivity());
                            APIErrorHandling.Companion.displayHttpErrorHandling(getActivity(), message);

                            tv_empty.setVisibility(View.VISIBLE);
                            tv_empty.setText(FromHtml.getHtmlBoldUnderLine(message, false, false));
                            // The message text decides the icon: a match with the no-internet
                            // string gets the wifi-off icon and a snackbar, and any other message
                            // gets the warning icon.
                            if (message.equals(getString(R.string.no_internet_desc))) {
                                tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_portable_wifi_off_black, 0, 0);
                                // Snackbar.make needs a live content view, so it is skipped once
                                // the activity is destroyed.
                                if (getActivity() != null && !getActivity().isDestroyed()) {
                                    Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.no_internet_desc), Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                // fl_empty becomes the list's empty view, so ListView shows it
                                // whenever the adapter has no rows.
                                fl_empty.setVisibility(View.VISIBLE);
                                listview_modules.setEmptyView(fl_empty);
                                tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                                fl_empty.setVisibility(View.VISIBLE);
                                listview_modules.setEmptyView(fl_empty);
                            }
                        });

                    }
                }

                @Override
                public void onResponse(String response) {

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            // An empty body or the literal text "null" shows an error dialog and
                            // returns early, leaving the current rows and adapter as they are.
                            if (response.isEmpty() || response.equals("null")) {
                                AlertDialogCustom.dismissDialog(getActivity());
                                AlertDialogCustom.showDialog(getActivity(), getActivity().getResources().getString(R.string.error), getActivity().getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The dialog is dismissed before the status check, so every parsed
                                // response closes it. A parse failure closes it in the catch block
                                // instead.
                                AlertDialogCustom.dismissDialog(getContext());
                                // equals compares against the Integer 200, so only a numeric
                                // status matches. A string "200" would go to the non-200 branch.
                                if (jsonObject.get("status").equals(200)) {
                                    // Clearing happens only for status 200. A response carrying
                                    // error_message then ends with an empty list in the new
                                    // adapter.
                                    linkedHashMapsData.clear();
                                    // When error_message is present, any "data" in the same
                                    // response is ignored.
                                    if (jsonObject.has("error_message")) {
                                        if (jsonObject.getString("error_message").equals(getString(R.string.Mobile_listview_is_not_set))) {
                                            fl_empty.setVisibility(View.VISIBLE);
                                            tv_empty.setText(R.string.no_layout_kept);
                                            tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_layout, 0, 0);
                                        } else if (jsonObject.getString("error_message").startsWith(getString(R.string.No_data_found))) {
                                            fl_empty.setVisibility(View.VISIBLE);
                                            tv_empty.setText(R.string.no_result);
                                            tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_emptylist, 0, 0);
                                        } else {
                                            fl_empty.setVisibility(View.VISIBLE);
                                            tv_empty.setText(jsonObject.getString("error_message"));
                                            tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                                        }
                                    } else {
                                        // Hiding the frame here means a 200 response with an empty
                                        // or missing "data" array also leaves fl_empty hidden.
                                        fl_empty.setVisibility(View.GONE);
                                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                                        JSONObject json_data;
                                        int value_length = 0;
                                        if (jsonArray != null) {
                                            value_length = jsonArray.length();
                                        }
                                        if (value_length > 0) {
                                            // The earlier rows were cleared above, so the list
                                            // holds only the records in this response. When
                                            // "data" is missing or empty, the new adapter below
                                            // gets an empty list.
                                            for (int i = 0; i < value_length; i++) {
                                                json_data = jsonArray.getJSONObject(i);
                                                Iterator<String> keys = json_data.keys();
                                                NewCRMData = new LinkedHashMap<>();
                                                while (keys.hasNext()) {
                                                    String key = keys.next();
                                                    // getString turns non-string values into text, so
                                                    // each stored value is a String. For example, 42 is
                                                    // stored as "42".
                                                    String value = json_data.getString(key);
                                                    NewCRMData.put(key, value);
                                                }
                                                linkedHashMapsData.add(NewCRMData);
                                            }
                                        }
                                    }
                                } else {
                                    // The rows are not cleared on this path, so the adapter below
                                    // is rebuilt from the previous rows.
                                    APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(getActivity(), jsonObject);
                                }
                                // A new adapter is created on every parsed response, which resets
                                // the list's scroll position.
                                recentListAdpter = new RecentListAdpter(getActivity(), linkedHashMapsData);
                                listview_modules.setAdapter(recentListAdpter);
                            } catch (JSONException e) {
                                AlertDialogCustom.dismissDialog(getContext());
                                e.printStackTrace();
                            }
                        });

                    }
                }
            });
        }
    }
}
