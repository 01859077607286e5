package com.valneza.telecaller.list;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import androidx.fragment.app.Fragment;

import com.daimajia.swipe.util.Attributes;
import com.valneza.telecaller.APIServices.GetEntryList;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.dynamicList.DragRVTouchHelper;
import com.valneza.telecaller.adapter.ListAdapter;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.inLineEdit.QuickEdit;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.services.FloatingWindow;
import com.valneza.telecaller.services.ServiceManager;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.userList.UserEntity;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.google.android.material.snackbar.Snackbar;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ModuleListFragment extends Fragment implements DragRVTouchHelper.DragRVTouchHelperListener, QuickEdit.Companion.QuickEditCallbackListener {

    public static MenuItem refreshProgress;
    public static ArrayList<LinkedHashMap> list;
    private DBDynamicForm dbDynamicForm;
    private GetEntryList getEntryList;
    private ListAdapter moduleListAdapter; //Adapter for List
    private ListView listview_modules;
    private String filter_by;
    private String moduleName;
    private String header;
    private String subHeader;
    private String Sort_by = "updated_at";
    private List<UserEntity> listLiveData;
    private ArrayList<LinkedHashMap> linkedHashMapsData;
    private ArrayList<ArrayList<LinkedHashMap>> linkedHashMapRelationship;

    private final HashMap<String, String> headerSubHeaderField = new HashMap<>();
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private String record_UID = "";
    private boolean loadingMore = false;
    private int nextOffset = 0;
    private int resultCount = 0;
    private int from_meta_data = 0;
    private int offset;
    private static String WHATSAPP_STATUS = "Pending";
    private ArrayList<String> select_fields;
    private boolean multiField_phone = false;
    private boolean multiField_email = false;
    private boolean multiField_address = false;
    private int autoDialerStartInterval = 0;

    private ArrayList<String> module_search_fields;
    private FrameLayout fl_empty;
    private LinkedHashMap<String, String> NewCRMData;
    private LinkedHashMap<String, String> LinkedlistMeta;
    private ArrayList<LinkedHashMap> ArrayLinkedlistLinks;
    private MySharedPreference myPreference;
    /**
     * Builds the request for one page of this module's list and merges the reply into the
     * adapter's data. When offset is 0 a blocking progress dialog is shown; for any later page
     * only a snackbar appears, so the list stays usable while more records load in the background.
     */
    private void getDynamicList(String sortby, final String search,String favorite,String ss_name, String sort_by, String selected_save_search_id, String base64OfADSearch, int maxValue) {

        UniversalSingletons.Companion.showHideMenuRefreshProgressBar(refreshProgress,getActivity(),true);

        fl_empty.setVisibility(View.GONE);

        if(offset==0){
            if (getActivity() != null)
                AlertDialogCustom.showProgressDialog(getActivity(),getString(R.string.loading_records));
        }else {
            if (getActivity() != null && !getActivity().isDestroyed()){
                Snackbar.make(
                        getActivity().findViewById(android.R.id.content),
                        getString(R.string.New_Record_load_On_background),
                        Snackbar.LENGTH_LONG
                ).show();
            }
        }


        // Header and subHeader are made non-null here because both are later put into
        // headerSubHeaderField and subHeader is added to select_fields. An empty header falls back
        // to the subheader text.
        if (header == null) header = "";
        if (subHeader == null) subHeader = "";
        if (header.equals("")) header = subHeader;
        boolean IsSavedSearch = false;

        // Both flags go to the server. A saved search needs both a name and an id; when it
        // applies, favorite is ignored and the caller's sort field and direction are overridden.
        boolean isFavorite = false;
        // A saved search always sorts by the latest update
        if (!ss_name.isEmpty() && !selected_save_search_id.isEmpty()) { 

            isFavorite = false;
            IsSavedSearch = true;
            
            sort_by ="updated_at";
            sortby ="DESC";

        }else {
            // Boolean.parseBoolean returns true only for "true" in any letter case. Null or any
            // other text gives false.
            isFavorite = Boolean.parseBoolean(favorite);
        }
        
        // Multi-value email and phone fields need their base column selected, so each is added
        // once before the email/phone replacement below.
        if (multiField_email) {
            AddFieldNameIfDoesnotExists("email");
        }
        if (multiField_phone) {
            AddFieldNameIfDoesnotExists("phone");
        }
        String whereCondition = "";
        // The Whatsapp status and date filters apply only when no saved search is chosen. Each
        // branch leaves a trailing "and " so a date clause can be appended after it.
        if (moduleName.equals("Whatsapp") && ss_name.equals("")) {

            switch (WHATSAPP_STATUS) {
                case "Pending":
                    whereCondition = "(whatsapps.status) IN ('Pending', 'Processing') and ";
                    break;
                case "Over Due":
                    whereCondition = "whatsapps.status != 'Sent' and ";
                    break;
                case "Sent":
                    whereCondition = "whatsapps.status = '" + WHATSAPP_STATUS + "' and ";
                    break;
                case "All":
                default:
                    whereCondition = "";
                    break;
            }

            SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();

            // For Whatsapp, sort_by carries a date filter name, not a column. Any value not listed
            // falls to default, which also clears the status clause built above.
            switch (sort_by) {
                case "Today":
                    String Today = mdformat.format(c.getTime());

                    // The local day bounds are converted from the login timezone to UTC, since
                    // sending_date is compared as a UTC string.
                    String Today_Start_Date_Time = Utility.getDateTime(getActivity(),Today + " 00:00:00","yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm:ss","LOGIN_TIMEZONE","UTC","");
                    String Today_End_Date_Time = Utility.getDateTime(getActivity(),Today + " 23:59:59","yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm:ss","LOGIN_TIMEZONE","UTC","");

                    if (whereCondition.isEmpty())
                        whereCondition = "whatsapps.sending_date between '" + Today_Start_Date_Time + "' and '" + Today_End_Date_Time + "'";
                    else
                        whereCondition += "whatsapps.sending_date between '" + Today_Start_Date_Time + "' and '" + Today_End_Date_Time + "'";
                    break;
                case "Yesterday":
                    // Calendar.add rolls the month and year back as needed. For example, the 1st
                    // of March goes back to the last day of February.
                    c.add(Calendar.DATE, -1);
                    String Yesterday = mdformat.format(c.getTime());

                    String Yesterday_Start_Date_Time = Utility.getDateTime(getActivity(),Yesterday + " 00:00:00","yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm:ss","LOGIN_TIMEZONE","UTC","");
                    String Yesterday_End_Date_Time = Utility.getDateTime(getActivity(),Yesterday + " 23:59:59","yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm:ss","LOGIN_TIMEZONE","UTC","");

                    if (whereCondition.isEmpty())
                        whereCondition = "whatsapps.sending_date between '" + Yesterday_Start_Date_Time + "' and '" + Yesterday_End_Date_Time + "'";
                    else
                        whereCondition += "whatsapps.sending_date between '" + Yesterday_Start_Date_Time + "' and '" + Yesterday_End_Date_Time + "'";
                    break;
                case "Select Date":
                    // The start and end bounds both come from WHATSAPP_CUSTOM_START, so "Select
                    // Date" always filters one single day.
                    String selected_date_Start_Date_Time = Utility.getDateTime(getActivity(),myPreference.getData("WHATSAPP_CUSTOM_START") + " 00:00:00","yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm:ss","LOGIN_TIMEZONE","UTC","");
                    String selected_date_End_Date_Time = Utility.getDateTime(getActivity(),myPreference.getData("WHATSAPP_CUSTOM_START") + " 23:59:59","yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm:ss","LOGIN_TIMEZONE","UTC","");

                    if (whereCondition.isEmpty())
                        whereCondition = "whatsapps.sending_date between '" + selected_date_Start_Date_Time + "' and '" + selected_date_End_Date_Time + "'";
                    else
                        whereCondition += "whatsapps.sending_date between '" + selected_date_Start_Date_Time + "' and '" + selected_date_End_Date_Time + "'";
                    break;
                case "Over Due":
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // If formatting throws, reportDate stays empty and the clause below compares
                    // against ''.
                    String reportDate = "";
                    try {
                        String todayDate = dateFormat.format(new Date());
                        dateFormat.parse(todayDate);

                        reportDate = Utility.getDate(getActivity(),todayDate,"yyyy-MM-dd","yyyy-MM-dd");
                    	myPreference.saveData("SORT_BY" + moduleName, Sort_by);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This clause is appended with a leading space after any status "and ", so the
                    // status prefix must always end with "and ".
                    whereCondition += " whatsapps.sending_date < '" + reportDate + "'";
                    break;
                default:
                    whereCondition = "";
                    break;
            }
        }

        // The sort or date column is added to the projection so the list row can show it. Whatsapp
        // always shows sending_date whatever filter was chosen.
        if (moduleName.equals("Whatsapp"))
            select_fields.add("sending_date");
        else
            select_fields.add(sort_by);

        // Records that carry team_set_id also need team_id fetched alongside it.
        if (select_fields.contains("team_set_id")) {
            select_fields.add("team_id");
        }

        // Relationship data and meta are rebuilt on every request, while linkedHashMapsData keeps
        // growing across pages unless it is reset further down.
        linkedHashMapRelationship = new ArrayList<>();
        LinkedlistMeta = new LinkedHashMap<>();
        ArrayLinkedlistLinks = new ArrayList<>();

        if(myPreference.getData("VIEW_TYPE").equals("card")){

            headerSubHeaderField.put("SORT_BY", sort_by);
        }

        myPreference.saveBooleanData("isSaved", false);


        select_fields.add(subHeader);
        if(CheckConfig.Companion.ifModuleConfigApplied(getActivity(),moduleName,"APPROVAL_MANAGEMENT_CONFIG")){
            select_fields.add("approval_job_status");
        }
        // CheckList and Whatsapp rows have no email or phone columns, so those names are taken out
        // of the projection. The iterator's remove is used so the list can be changed during the
        // loop without a ConcurrentModificationException.
        if (moduleName.equals("CheckList") || moduleName.equals("Whatsapp")) {
            try {
                Iterator<String> iterator = select_fields.iterator();
                while (iterator.hasNext()) {
                    String selectField = String.valueOf(iterator.next());
                    if (selectField.equals("email") ||
                            selectField.equals("email_json") ||
                            selectField.equals("email_primary") ||
                            selectField.equals("phone") ||
                            selectField.equals("phone_json") ||
                            selectField.equals("phone_primary")) {
                        iterator.remove();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        select_fields = Utils.EmailOrPhoneReplace(select_fields);
        module_search_fields = Utils.EmailOrPhoneReplace(module_search_fields);
        // Sorting has to use a column the server can order on. Relate fields sort by their "_name"
        // column, and multi-phone or multi-email fields sort by their JSON column. The literal
        // text "null" is kept as it is.
        if(sort_by!=null && !sort_by.isEmpty()){
            HashMap<String, Object> layoutFieldDef = dbDynamicForm.getLayoutFieldDefForSpecificField(moduleName,sort_by,"name");
            String FieldType = "";
            if(layoutFieldDef.size()>0 && layoutFieldDef.containsKey("type")){
                FieldType = String.valueOf(layoutFieldDef.get("type"));
            }
            if(FieldType.equals("text-relationship") || FieldType.equals("relate")){
                sort_by = sort_by+"_name";
            }
            else if(!sort_by.equals("null") && FieldType.equals("multi-phone")){
                sort_by = "phone_json";
            }
            else if(!sort_by.equals("null") && FieldType.equals("multi-email")){
                sort_by = "email_json";
            }

        }

        if(sort_by == null)
            sort_by = "";

        if (dbDynamicForm.getLayoutListFieldExists(moduleName,"tag")){
            select_fields.add("tag");
        }

        // For Whatsapp the date filter name is saved in filter_by before the server sort is forced
        // to sending_date. While automation is running, paging restarts from the first page with
        // an empty list.
        if(moduleName.equals("Whatsapp")) {

            filter_by=sort_by;
            if(myPreference.getBooleanData("KEY_AUTOMATION_STARTED")){
                this.offset=0;
                this.linkedHashMapsData = new ArrayList<>();
            }
            sort_by = "sending_date";
        }

        // In this configuration, every Ticket query is limited to records that are not closed, and
        // this replaces any earlier condition.
        if(myPreference.getBooleanData(Constant.KEY_IS_ELICA_CRM)){
            if(moduleName.equals("Ticket")) whereCondition = "tickets.status != 'closed'";
        }

        if (getActivity() != null) {
            getEntryList.getEntryList(getActivity(), record_UID, moduleName, search, sortby, sort_by, whereCondition, selected_save_search_id, this.offset, module_search_fields, select_fields, maxValue, isFavorite, IsSavedSearch, new ArrayList<>(), new HashMap<>(), base64OfADSearch, new ArrayList<>(), new GetEntryList.VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    // Any request failure clears the auto-dialer running and call-ended flags, so
                    // dialing does not go on against a list that failed to load.
                    if (getActivity() != null) {
                        myPreference.saveBooleanData("is_auto_dialer_running", false);
                        myPreference.saveBooleanData("is_call_ended", false);
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialogCustom.dismissDialog(getActivity());
                                UniversalSingletons.Companion.showHideMenuRefreshProgressBar(refreshProgress,getActivity(),false);
                                if (moduleListAdapter != null) moduleListAdapter.clear();
                                setTextError(message);
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    ShowCaseView();
                                }
                                // If automation finds the list empty after an error, the floating
                                // window service is stopped and the automation flag is cleared.
                                if (moduleListAdapter != null && moduleListAdapter.getList().isEmpty() && myPreference.getBooleanData("KEY_AUTOMATION_STARTED")) {
                                    ToastMsgCustom.ShowInfoMsg(getActivity(), "Automation stopped..No more data Found");
                                    if (getActivity() != null) {
                                        ServiceManager.Companion.stopBackGroundService(FloatingWindow.class, getActivity());
                                        myPreference.saveBooleanData("KEY_AUTOMATION_STARTED", false);
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onResponse(String response) {

                    if(getActivity() != null) {
                            // The network callback may arrive off the main thread, so all view and
                            // adapter work is posted to the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UniversalSingletons.Companion.showHideMenuRefreshProgressBar(refreshProgress,getActivity(),false);
                            // A body that is empty or the literal text "null" is treated as an
                            // empty response, not as JSON.
                            if ((response.trim().equals("null") || response.isEmpty()) == false) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    AlertDialogCustom.dismissDialog(getActivity());
                                    // The status is compared with the Integer 200. A string "200"
                                    // in the body would not match and goes to the non-200 handler.
                                    if ((jsonObject.get("status").equals(200)) == true) {
                                        if (jsonObject.has("error_message")) {
                                            if(moduleListAdapter != null) moduleListAdapter.notifyDataSetChanged();
                                            setTextError(jsonObject.getString("error_message"));
                                            myPreference.saveBooleanData("is_auto_dialer_running", false);
                                            myPreference.saveBooleanData("is_call_ended", false);
                                            AlertDialogCustom.showDialog(getActivity(),getActivity().getResources().getString(R.string.alert), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                        } else {
                                            JSONArray dataArray = jsonObject.optJSONArray("data");
                                            JSONArray relationshipListArray = new JSONArray();
                                            if (jsonObject.has("relationship_list"))
                                                relationshipListArray = jsonObject.optJSONArray("relationship_list");

                                            int dataObjCount = dataArray != null ? dataArray.length() : 0;

                                            if (dataObjCount > 0) {

                                                if(moduleListAdapter != null) {

                                                    // The current checked rows are captured before the
                                                    // adapter is rebuilt, so selection survives loading
                                                    // the next page.
                                                    selectedItems = new SparseBooleanArray();
                                                    selectedItems = moduleListAdapter.getSelectedItemsArray();

                                                }

                                                for (int i = 0; i < dataObjCount; i++) {
                                                    JSONObject keyObj = dataArray.getJSONObject(i);
                                                    Iterator<String> dataKey = keyObj.keys();
                                                    NewCRMData = new LinkedHashMap();

                                                    while (dataKey.hasNext()) {

                                                        String dataKeyName = dataKey.next();
                                                        NewCRMData.put(dataKeyName, keyObj.getString(dataKeyName));
                                                    }

                                                    linkedHashMapsData.add(NewCRMData);
                                                }

                                                // Relationship links are spread over the records in
                                                // arrival order. While there are fewer relationship
                                                // lists than records, each link starts a new list.
                                                // After that, j walks the records round-robin and
                                                // goes back to record 0 once it passes the end.
                                                if(relationshipListArray != null && relationshipListArray.length() > 0) {
                                                    int relationCount = relationshipListArray.length();
                                                    if (relationCount > 0) {
                                                        int j = 0;
                                                        for (int i = 0; i < relationCount; i++) {
                                                            JSONArray relationshipLinkArray = relationshipListArray.getJSONObject(i).getJSONArray("link_list");

                                                            int linkCount = relationshipLinkArray.length();
                                                            for (int k = 0; k < linkCount; k++) {
                                                                JSONObject keyObj = relationshipLinkArray.getJSONObject(k);
                                                                LinkedHashMap relationshipLinkHashMap = new LinkedHashMap<>();
                                                                relationshipLinkHashMap.put("module_name", keyObj.getString("name"));
                                                                relationshipLinkHashMap.put("table_name", keyObj.has("table_name") ? keyObj.getString("table_name") : "");
                                                                relationshipLinkHashMap.put("records", Utils.GetListRecordsDataOnMap(keyObj.getJSONArray("records")));

                                                                int linkedHashMapsDataCount = linkedHashMapsData.size();
                                                                if (linkedHashMapRelationship.size() < linkedHashMapsDataCount) {

                                                                    ArrayList<LinkedHashMap> relationshipHashMap = new ArrayList<>();
                                                                    relationshipHashMap.add(relationshipLinkHashMap);
                                                                    linkedHashMapRelationship.add(relationshipHashMap);
                                                                } else {
                                                                    ArrayList<LinkedHashMap> relationshipHashMap;
                                                                    if (j < linkedHashMapsDataCount) {
                                                                        relationshipHashMap = linkedHashMapRelationship.get(j);
                                                                        relationshipHashMap.add(relationshipLinkHashMap);
                                                                        linkedHashMapRelationship.set(j, relationshipHashMap);
                                                                    } else {
                                                                        j = 0;
                                                                        relationshipHashMap = linkedHashMapRelationship.get(0);
                                                                        relationshipHashMap.add(relationshipLinkHashMap);
                                                                        linkedHashMapRelationship.set(0, relationshipHashMap);
                                                                    }
                                                                    j++;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }


                                                JSONObject keyObj2 = jsonObject.getJSONObject("meta");
                                                Iterator<String> metaKey = keyObj2.keys();

                                                while (metaKey.hasNext()) {
                                                    String metaKeyName = metaKey.next();
                                                    LinkedlistMeta.put(metaKeyName, keyObj2.getString(metaKeyName));

                                                    // The meta keys are parsed as they come. A null
                                                    // field resets its value to 0 on every pass;
                                                    // otherwise the value is set only when its own key
                                                    // is reached. current_page becomes the next
                                                    // request's offset.
                                                    if (!keyObj2.isNull("current_page")) {
                                                        if (metaKeyName.equals("current_page")) {
                                                            offset = Integer.parseInt(keyObj2.getString(metaKeyName));
                                                        }
                                                    } else
                                                        offset = 0;

                                                    if (!keyObj2.isNull("from")) {
                                                        if (metaKeyName.equals("from")) {
                                                            from_meta_data = Integer.parseInt(keyObj2.getString(metaKeyName));
                                                        }
                                                    } else
                                                        from_meta_data = 0;

                                                    if (!keyObj2.isNull("to")) {
                                                        if (metaKeyName.equals("to")) {
                                                            nextOffset = Integer.parseInt(keyObj2.getString(metaKeyName));
                                                        }
                                                    } else
                                                        nextOffset = 0;

                                                    if (!keyObj2.isNull("total")) {
                                                        if (metaKeyName.equals("total")) {
                                                            resultCount = Integer.parseInt(keyObj2.getString(metaKeyName));
                                                        }
                                                    } else
                                                        resultCount = 0;


                                                }
                                                // The count shown is the inclusive span of this
                                                // page. For example, from=21 and to=40 gives 40-21+1
                                                // = 20 records.
                                                if (resultCount > 0 && getActivity() != null && !getActivity().isDestroyed()) {
                                                    Snackbar.make(
                                                            getActivity().findViewById(android.R.id.content),
                                                            (nextOffset - from_meta_data + 1) + " " + getString(R.string.New_record_Loaded_recently),
                                                            Snackbar.LENGTH_LONG
                                                    ).show();
                                                }

                                              ArrayLinkedlistLinks.add(LinkedlistMeta);

                                                headerSubHeaderField.put("header",header);
                                                headerSubHeaderField.put("subHeader",subHeader);
                                                headerSubHeaderField.put("module_name",moduleName);
                                                headerSubHeaderField.put("getAll", "0");
                                                AlertDialogCustom.dismissDialog(getContext());
                                                // The adapter is rebuilt only when one already
                                                // exists; a null adapter is never created here. The
                                                // callback shows the count as nextOffset minus the
                                                // number of removed rows.
                                                if(moduleListAdapter != null) {
                                                    moduleListAdapter = new ListAdapter(getActivity(), moduleName,"", linkedHashMapsData, linkedHashMapRelationship, headerSubHeaderField, "DASHBOARD_LIST", "", "", "","","", multiField_address, multiField_email, multiField_phone,"",listLiveData, i -> {
                                                        displayCount1(nextOffset-i,resultCount);
                                                    },selectedItems);

                                                    listview_modules.setAdapter(moduleListAdapter);
                                                    moduleListAdapter.notifyDataSetChanged();
                                                    moduleListAdapter.setMode(Attributes.Mode.Single);
                                                    startAutoDialer(autoDialerStartInterval,true);
                                                }
                                                if(!moduleName.equals("Whatsapp")) {
                                                    // from is 1-based, so the list scrolls to the first
                                                    // record of the newly loaded page.
                                                    listview_modules.setSelection(from_meta_data - 1);
                                                    displayCount1(nextOffset, resultCount);
                                                }
                                                else if(moduleListAdapter != null) displayCount1(moduleListAdapter.getList().size(),resultCount);
                                                else displayCount1(nextOffset, resultCount);

                                            } else {
                                                if (getActivity() != null && !getActivity().isDestroyed()){
                                                    Snackbar.make(
                                                            getActivity().findViewById(android.R.id.content),
                                                            getString(R.string.No_record),
                                                            Snackbar.LENGTH_LONG
                                                    ).show();
                                                }
                                                setTextError(getActivity().getResources().getString(R.string.no_result));
                                                // An empty page stops the automation timer only
                                                // while automation is running.
                                                if(myPreference.getBooleanData("KEY_AUTOMATION_STARTED")) stopTimer();
                                                myPreference.saveBooleanData("is_auto_dialer_running", false);
                                            }
                                        }
                                    } else {setTextError(APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(getActivity(),jsonObject)); }
                                 } catch (JSONException e) {
                                    e.printStackTrace();
                                    AlertDialogCustom.dismissDialog(getActivity());
                                    setTextError(getResources().getString(R.string.catch_error));
                                }
                            } else {
                                AlertDialogCustom.dismissDialog(getActivity());
                                setTextError(getActivity().getResources().getString(R.string.empty_response));
                                myPreference.saveBooleanData("is_auto_dialer_running", false);
                                myPreference.saveBooleanData("is_call_ended", false);
                            }
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                ShowCaseView();
                            }
                            // This runs on every response outcome, so a failed page does not block
                            // later load-more requests.
                            loadingMore = false;
                        }
                    });
                    }
                }
            });
            // The keyboard is kept hidden while the list refreshes.
            if (getActivity() != null)
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }
}
