/*
 * Loads the list of related-record panels for one record and shows them in a ListView. newInstance
 * packs the record id, module, record name and a list of detail maps into the arguments, and
 * onCreate unpacks them. onCreateView shows a wait message and calls get_relationship_count, which
 * asks SubPanel for the record's panel layout. The JSON reply is sorted by module label, and each
 * entry becomes a SubpanelList with defaults for absent keys, shown through a
 * DynamicSubpanelAdapter. Errors and empty replies end up as text in the empty view. onResume
 * repeats the request once each time the stored "isSaved" flag is true.
 */
package com.valneza.telecaller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valneza.telecaller.APIServices.SubPanel;
import com.valneza.telecaller.R;
import com.valneza.telecaller.adapter.DynamicSubpanelAdapter;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.models.SubpanelList;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactHistoryFragment extends Fragment {
    // the fragment initialization parameters
    private static final String Record_Id = "record_id";
    private static final String Module_Name = "module_name";
    private static final String Record_Name = "record_name";
    private static final String Response = "Response";
    /**
     * The same map object is passed to every SubpanelList built from a reply, so later writes to
     * it are seen by all of them.
     */
    private final HashMap<String, String> detailSpecificData = new HashMap<>();
    private SubPanel SubpanelRecord;
    private String record_id;
    private String module_name;
    private String record_name;
    private Boolean flag;
    private TextView emptyText;
    private ListView listView;
    /**
     * Comes from the arguments and may be null. It supplies the account values and the data for
     * multi-initial-filter rows.
     */
    private ArrayList<HashMap<String, String>> Detail_response;
    private MySharedPreference myPreference;

    public ContactHistoryFragment() {
        // Required empty public constructor
    }

    public static ContactHistoryFragment newInstance(String record_id, String
            module_name, String record_name, ArrayList<HashMap<String, String>> Response) {
        ContactHistoryFragment contactHistoryFragment = new ContactHistoryFragment();
        Bundle args = new Bundle();
        args.putString(Record_Id, record_id);
        args.putString(Module_Name, module_name);
        args.putString(Record_Name, record_name);
        // ArrayList and HashMap are Serializable, which lets the bundle carry the list.
        args.putSerializable(ContactHistoryFragment.Response, Response);
        contactHistoryFragment.setArguments(args);
        return contactHistoryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(getActivity());
        if (getActivity() != null) getActivity().setTheme(myPreference.getDataInt("Theme"));
        setRetainInstance(true);
        if (getArguments() != null) {
            record_id = getArguments().getString(Record_Id);
            module_name = getArguments().getString(Module_Name);
            record_name = getArguments().getString(Record_Name);
            // The unchecked cast expects exactly the list that newInstance stored.
            Detail_response = (ArrayList<HashMap<String, String>>) getArguments()
                    .getSerializable(ContactHistoryFragment.Response);

        }
        SubpanelRecord = new SubPanel().getInstance(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact_history, container, false);
        //Flag Secure as Screenshot Prevention
        if (myPreference.getBooleanData("APP_SCREEN_SECURED") && getActivity() != null) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        listView = view.findViewById(R.id.subPanel);
        emptyText = view.findViewById(R.id.empty_text_view);
        listView.setEmptyView(emptyText);
        emptyText.setText(R.string.please_wait);
        flag = true;
        // The request starts every time the view is created. A retained fragment that gets a new
        // view on rotation therefore requests again.
        get_relationship_count();
        return view;
    }

    private void get_relationship_count() {
        // With no activity attached, no request is made and the empty view keeps its please-wait
        // text.
        if (getActivity() != null)
            SubpanelRecord.getSubpanel(getActivity(), module_name, record_id, new SubPanel.VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    // The message is set through runOnUiThread, which runs the task at once when
                    // already on the UI thread and posts it otherwise.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> emptyText.setText(message));
                }

                @Override
                public void onResponse(String response) {
                    flag = false;
                    if (getActivity() != null) {
                        String account_id, account_id_name;
                        // Each entry writes the same two keys, so after the loop the map holds the
                        // last entry's values, with "" for any missing key. For example,
                        // account_id "A1" followed by "B2" leaves "B2".
                        if (Detail_response != null) {
                            for (int i = 0; i < Detail_response.size(); i++) {
                                HashMap<String, String> Detail_response_hash = Detail_response.get(i);
                                account_id = Detail_response_hash.getOrDefault("account_id", "");
                                account_id_name = Detail_response_hash.getOrDefault("account_id_name", "");
                                detailSpecificData.put("account_id", account_id);
                                detailSpecificData.put("account_id_name", account_id_name);
                            }
                        }
                        getActivity().runOnUiThread(() -> {
                            // A reply of the literal text "null" is treated the same as an empty
                            // reply.
                            if (!response.isEmpty() && !response.equals("null")) {
                                try {
                                    List<SubpanelList> subpanelListArray = new ArrayList<>();
                                    JSONObject JsonObject = new JSONObject(response);
                                    // org.json returns an Integer for the number 200, so this is
                                    // true only for a numeric status. A status sent as the string
                                    // "200" goes to the error branch.
                                    if (JsonObject.get("status").equals(200)) {
                                        // A 200 reply that carries error_message shows that
                                        // message, and the adapter below gets an empty list.
                                        if (JsonObject.has("error_message"))
                                            emptyText.setText(JsonObject.getString("error_message"));
                                        else {
                                            // Sorting by module_label before the loop makes the
                                            // list order follow the labels.
                                            JSONArray subPanelArray = Utils.sortJsonArray(JsonObject.getJSONArray("subpanel_layout"), "module_label");
                                            final int len = subPanelArray.length();
                                            // With zero panels, no_result is shown, and an empty
                                            // adapter is still set below.
                                            if (len > 0) {
                                                for (int i = 0; i < len; i++) {
                                                    JSONObject subPanelObj = subPanelArray.getJSONObject(i);
                                                    // This local shadows the field. The constructor call
                                                    // below uses ContactHistoryFragment.this.module_name
                                                    // for the parent record's module and this local for
                                                    // the panel's module.
                                                    String module_name = "";
                                                    if (subPanelObj.has("module_name"))
                                                        module_name = subPanelObj.getString("module_name");
                                                    String table_name = "";
                                                    if (subPanelObj.has("table_name"))
                                                        table_name = subPanelObj.getString("table_name");
                                                    String module_label = "";
                                                    if (subPanelObj.has("module_label"))
                                                        module_label = subPanelObj.getString("module_label");
                                                    // Absent keys fall back to defaults: "false" for
                                                    // both button flags, "0" for count, and "" for the
                                                    // rest.
                                                    String create_button = "false";
                                                    if (subPanelObj.has("create_button"))
                                                        create_button = subPanelObj.getString("create_button");
                                                    String select_button = "false";
                                                    if (subPanelObj.has("select_button"))
                                                        select_button = subPanelObj.getString("select_button");
                                                    String count = "0";
                                                    if (subPanelObj.has("count"))
                                                        count = subPanelObj.getString("count");
                                                    String parent_field_name = "";
                                                    if (subPanelObj.has("parent_field_name"))
                                                        parent_field_name = subPanelObj.getString("parent_field_name");
                                                    String relate_field_name = "";
                                                    if (subPanelObj.has("relate_field_name"))
                                                        relate_field_name = subPanelObj.getString("relate_field_name");
                                                    String relationship_name = "";
                                                    if (subPanelObj.has("relationship_name"))
                                                        relationship_name = subPanelObj.getString("relationship_name");
                                                    String related_module = "";
                                                    ArrayList<HashMap<String, String>> multi_initial_filter_hash = new ArrayList<>();
                                                    // Utils parses the filter text into a map keyed by
                                                    // parent_field_name and parent_field_name +
                                                    // "_fieldType". A missing key yields an empty map,
                                                    // and the second Utils call combines these maps with
                                                    // Detail_response to build the filter rows.
                                                    if (subPanelObj.has("multi_initial_filter")) {
                                                        String subPanel_multi_initial_filter_array = subPanelObj.getString("multi_initial_filter");
                                                        HashMap<String, Object> multi_initial_filter = (HashMap) Utils.GetMultiInitialFilterSubpanel(subPanel_multi_initial_filter_array, parent_field_name);
                                                        HashMap<String, Object> multi_initial_filter_info = multi_initial_filter.containsKey(parent_field_name) ? (HashMap<String, Object>) multi_initial_filter.get(parent_field_name) : new HashMap<>();
                                                        HashMap<String, Object> multi_initial_filter_fieldType = multi_initial_filter.containsKey(parent_field_name + "_fieldType") ? (HashMap<String, Object>) multi_initial_filter.get(parent_field_name + "_fieldType") : new HashMap<>();
                                                        multi_initial_filter_hash = Utils.GetData_multi_initial_filter_subpanel(getActivity(), (HashMap) multi_initial_filter_info, Detail_response, module_name, (HashMap) multi_initial_filter_fieldType);
                                                    }
                                                    // The test searches the object's JSON text rather
                                                    // than its keys. getJSONObject then needs a
                                                    // custom_property key holding an object; otherwise
                                                    // it throws a JSONException, which the catch below
                                                    // handles.
                                                    if (subPanelObj.toString().contains("custom_property")) {
                                                        JSONObject subpanel_custom_property_object = subPanelObj.getJSONObject("custom_property");
                                                        if (subpanel_custom_property_object.has("related_module"))
                                                            related_module = subpanel_custom_property_object.getString("related_module");
                                                    }
                                                    subpanelListArray.add(new SubpanelList(record_id, ContactHistoryFragment.this.module_name, module_name, table_name, module_label, create_button, select_button, count, relate_field_name, parent_field_name, relationship_name, related_module, "", multi_initial_filter_hash, detailSpecificData));
                                                }
                                            } else emptyText.setText(R.string.no_result);
                                        }
                                    } else {
                                        // For a status other than 200, APIErrorHandling derives
                                        // the message from the reply object.
                                        String errorMessage = APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(getActivity(), JsonObject);
                                        emptyText.setText(errorMessage);
                                    }
                                    // Every branch that reaches here sets a new adapter, including
                                    // error branches with an empty list, so any earlier list is
                                    // replaced and the empty view shows the text set above.
                                    DynamicSubpanelAdapter listAdapter = new DynamicSubpanelAdapter(getActivity(), subpanelListArray, record_name);
                                    listView.setAdapter(listAdapter);
                                    listAdapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    emptyText.setText(R.string.catch_error);
                                }
                            } else {
                                emptyText.setText(R.string.empty_response);
                            }
                        });
                    }
                }
            });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after the request starts, so each true value causes one reload. On
        // first display with the flag set, two requests run: one from onCreateView and one from
        // here.
        if (myPreference.getBooleanData("isSaved")) {
            get_relationship_count();
            myPreference.saveBooleanData("isSaved", false);
        }
    }
}
