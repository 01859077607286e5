package com.valneza.telecaller.list;

import android.view.ActionMode;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.dynamicList.DragRVTouchHelper;
import com.valneza.telecaller.adapter.ListAdapter;
import com.valneza.telecaller.inLineEdit.QuickEdit;
import com.valneza.telecaller.singleton.Cache;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ModuleListFragment extends Fragment implements DragRVTouchHelper.DragRVTouchHelperListener, QuickEdit.Companion.QuickEditCallbackListener {

    private ListAdapter moduleListAdapter;
    public static ArrayList<LinkedHashMap> list;
    private ArrayList<LinkedHashMap> ArrayLinkedlistLinks;
    private HashMap<String, String> hashMapSort = new HashMap<>();
    private MySharedPreference myPreference;
    private FrameLayout fl_empty;
    private boolean Favorites = false;
    private boolean loadingMore = false;
    private String advanceSearchBase64 = "";
    private String moduleName;
    private String filter_by, Sort_by = "updated_at",Order_by="DESC",ASC_DESC;
    private String header,subHeader;
    private String search =	"";
    private int offset,nextOffset = 0,resultCount = 0,from_meta_data=0;
    private LinearLayout linear_filter;
    private ArrayList<String> select_fields,module_search_fields;
    private SwipeRefreshLayout swipe_refresh_layout;
    private String Selected_save_search_id =	"";
    private TextView tv_sort_by;
    private ViewSwitcher vs_sort_order;
    private RelativeLayout rl_desc, rl_asc;
    private ActionMode actionMode;
    private DBDynamicForm dbDynamicForm;
    private ArrayList<HashMap<String,Object>>dataList;
    private String ss_name =	"";
    private boolean multiField_phone = false,multiField_email = false,multiField_address = false;

    private void changeSortOrder(ViewSwitcher view_sort_of) {
        offset=0;
        // The per-module order is kept under "SORT"+moduleName; an empty stored value leaves
        // ASC_DESC as it was, so it must already be set or the equals checks below throw on null.
        String ASC_DESC1 = myPreference.getData("SORT"+moduleName);
        if ( !ASC_DESC1.equals("")){
            ASC_DESC= myPreference.getData("SORT"+moduleName);
        }

        // The switcher's current child decides the branch: anything other than rl_desc goes here
        // and steps back with showPrevious; the else branch steps forward with showNext, so the
        // visible child stays paired with the saved order.
        if (view_sort_of.getCurrentView() !=  rl_desc){
            //ASC
            if(actionMode != null) {
                actionMode.finish();
                ShowHideToolbar(true);
            }

            // ASC_DESC holds the current order and is flipped here; it must equal exactly "ASC" or
            // "DESC", since any other value matches neither branch and the tap does nothing.
            if(ASC_DESC.equals("DESC")) {
                Sort_by = filter_by;
                Order_by = "ASC";
                if (moduleListAdapter != null) {
                    // The adapter is cleared before setFilter so rows fetched in the new order are
                    // not appended to rows in the old order; offset was reset to 0 on entry for
                    // the same reason.
                    moduleListAdapter.clear();
                }
                ASC_DESC ="ASC";

                setFilter(Order_by,search,Favorites,ss_name,Sort_by,Selected_save_search_id,advanceSearchBase64,Constant.MAX_RESULT);
                myPreference.saveData("SORT"+moduleName,"ASC");
                view_sort_of.showPrevious();
            }
            else if(ASC_DESC.equals("ASC")) {
                Sort_by = filter_by;
                // Order_by carries a leading space here and in the other branches, while the ASC
                // branch above sets "ASC" without one; whatever builds the request receives the
                // string exactly as written.
                Order_by = " DESC";
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }
                ASC_DESC="DESC";
                // Unlike every other branch, this call passes an empty advanced query instead of
                // advanceSearchBase64.
                setFilter(Order_by,search,Favorites,ss_name,Sort_by,Selected_save_search_id,"",Constant.MAX_RESULT);

                myPreference.saveData("SORT"+moduleName,"DESC");
                view_sort_of.showPrevious();
            }
        }else {
            //DESC
            if (view_sort_of.getCurrentView() != rl_asc){
                if(actionMode != null) {
                    actionMode.finish();
                    ShowHideToolbar(true);
                }
                if(ASC_DESC.equals("DESC")) {
                    Sort_by = filter_by;
                    Order_by = " ASC";
                    if (moduleListAdapter != null) {
                        moduleListAdapter.clear();
                    }
                    ASC_DESC="ASC";
                    setFilter(Order_by,search,Favorites,ss_name,Sort_by,Selected_save_search_id,advanceSearchBase64,Constant.MAX_RESULT);
                    myPreference.saveData("SORT"+moduleName,"ASC");
                    view_sort_of.showNext();
                }
                else if(ASC_DESC.equals("ASC")) {
                    Sort_by = filter_by;
                    Order_by = " DESC";
                    if (moduleListAdapter != null) {
                        moduleListAdapter.clear();
                    }ASC_DESC="DESC";
                    setFilter(Order_by,search,Favorites,ss_name,Sort_by,Selected_save_search_id,advanceSearchBase64,Constant.MAX_RESULT);
                    myPreference.saveData("SORT"+moduleName,"DESC");
                    view_sort_of.showNext();
                }
            }
        }
    }

    private void refreshAutomationItems() {
        //to fetch requested next result in listing
        if (getActivity() != null) {
            // nextOffset minus from_meta_data gives how far into the current page the list has
            // reached. For example, nextOffset 45 with from_meta_data 40 gives 5, which is inside
            // a page of 20.
            int currentOffset = nextOffset - from_meta_data;

            // The page size is re-read on every call, so a changed setting applies from the next
            // fetch onward.
            Constant.MAX_RESULT = Utils.getMaxResultCount(getActivity());
            // A page is only fetched when that position is within one page, is not negative, the
            // server reported results, and not everything has been loaded yet (nextOffset !=
            // resultCount).
            if (currentOffset < Constant.MAX_RESULT && currentOffset >=0 && resultCount > 0 && nextOffset != resultCount) {
                if (ArrayLinkedlistLinks.size() > 0) {
                    // The next page number comes from the "current_page" value of the first link
                    // entry plus one; it is parsed from its string form, so a missing or
                    // non-numeric value throws NumberFormatException.
                    offset = Integer.parseInt(String.valueOf(ArrayLinkedlistLinks.get(0).get("current_page"))) +1;
                    setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
                }
            }
        }
    }

    private void refreshItemsOfFirstPage(int pageSize) {
        if (getActivity() != null && moduleListAdapter != null) {
            loadingMore = false;
            // A full reload also resets the stored delete counter to "0", alongside the offsets.
            myPreference.saveData("DELETE_COUNT","0");
            moduleListAdapter.clear();
            offset = 0;
            from_meta_data = 0;
            setFilter(Order_by,search,Favorites,ss_name,Sort_by,Selected_save_search_id,advanceSearchBase64,pageSize);
            // The spinner is stopped right after the request starts, not when the data arrives.
            swipe_refresh_layout.setRefreshing(false);
        }
    }

    private void getHeaderSubHeaderParameters() {
        if(myPreference.getData("VIEW_TYPE").equals("card") && !moduleName.equals("Call") && !moduleName.equals("Message")){
            if(swipe_refresh_layout != null)
                swipe_refresh_layout.setBackgroundColor(Utility.lighterPrimaryColor(getActivity(), 0.8f));
        } else if (getActivity() != null) {
            if(swipe_refresh_layout != null)
                swipe_refresh_layout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        }

        // The list layout is cached in the LRU under moduleName+"list". On a miss, the module's
        // dynamic list is preferred and the stored "list" layout is the fallback; the chosen
        // result is cached either way.
        if(Cache.getInstance().getLru().get(moduleName+"list") != null){
            dataList = (ArrayList) Cache.getInstance().getLru().get(moduleName+"list");
        } else {
            ArrayList list = dbDynamicForm.GetDynamicList(moduleName);
            if(list != null && !list.isEmpty()){
                dataList = new ArrayList<>(list);
            }else{
                dataList = dbDynamicForm.getLayout(moduleName, "list");
            }
            Cache.getInstance().getLru().put(moduleName+"list",dataList);
        }

        // This covers a cached or freshly read layout that is null or empty by falling back to the
        // stored layout and caching it; a null result here makes the loop below throw.
        if(dataList == null || dataList.isEmpty()){
                dataList = dbDynamicForm.getLayout(moduleName, "list");
            Cache.getInstance().getLru().put(moduleName+"list",dataList);
        }

        for (int j = 0; j < dataList.size(); j++) {
            String name = "", type = "";
            if (dataList.get(j).containsKey("name"))
                name = dataList.get(j).get("name").toString();
            if (dataList.get(j).containsKey("type"))
                type = dataList.get(j).get("type").toString();

            // Position 0 of the layout becomes the header and position 1 the sub-header; in card
            // view the later fields are also added to select_fields.
            if(j == 0){
                header = CheckRelateFieldForList(name, type);
            }else if(j == 1){
                subHeader = CheckRelateFieldForList(name, type);
            }else if(myPreference.getData("VIEW_TYPE").equals("card")) {
                CheckRelateFieldForList(name, type);
            }

            switch (type) {
                case "multi-phone":
                    multiField_phone= true;
                    select_fields.add(name);
                    break;
                case "multi-email":
                    multiField_email = true;
                    select_fields.add(name);
                    break;
                case "multi-address":
                    multiField_address = true;
                    select_fields.add(name);
                    break;
            }
        }

        // header and subHeader end up in select_fields twice, once through CheckRelateFieldForList
        // and once here; duplicates are not filtered.
        if (subHeader != null && !subHeader.isEmpty()){
            select_fields.add(subHeader);
        }

        if (header != null && !header.isEmpty()) {
            select_fields.add(header);
        }
    }

    // Resets header, sub-header and selected fields to the module's stored list layout and reloads the first page
    public void DefaultListHeaderSubHeader() {
        select_fields.clear();
        ArrayList<String> default_list = new ArrayList<>();
        dataList = dbDynamicForm.getLayout(moduleName, "list");
        Cache.getInstance().getLru().put(moduleName+"list",dataList);
        for (int i=0 ; i<dataList.size();i++){
            String name = "";
            String type = "";
            if(dataList.get(i).containsKey("name"))
                name = String.valueOf(dataList.get(i).get("name"));
            if(dataList.get(i).containsKey("type"))
                type = String.valueOf(dataList.get(i).get("type"));
            if (i==0){
                header = CheckRelateFieldForList(name,type);
                default_list.add(name);
            }
            else if (i==1){
                subHeader = CheckRelateFieldForList(name,type);
                default_list.add(name);
            }else {
                if(myPreference.getData("VIEW_TYPE").equals("card"))
                {
                    CheckRelateFieldForList(name,type);
                }default_list.add(name);
            }
        }
        // The rebuilt column order is saved as KEY_DEFAULT_LIST before the first page is reloaded.
        Utils.SaveListConfiguration(getActivity(),moduleName,default_list,"KEY_DEFAULT_LIST");

        // "id" is added by hand because select_fields was cleared at the start of this method.
        select_fields.add("id");
        if (subHeader != null && !subHeader.isEmpty()){
            select_fields.add(subHeader);
        }if (header != null && !header.isEmpty()) {
            select_fields.add(header);
        }
        refreshItemsOfFirstPage(Constant.MAX_RESULT);
    }

    private void GetFixedFieldBasedOnModule(String moduleName) {

        // setFilter calls this on every load without clearing select_fields, so these fixed names
        // are appended again each time. "name" is also added a second time for Whatsapp.
        select_fields.add("id");
        select_fields.add("name");
        select_fields.add("created_at");
        select_fields.add("updated_at");
        select_fields.add("assigned_user_id");
        switch (moduleName){
            case "Note" :
                select_fields.add("filename");
                select_fields.add("parent_type");
                break;
            case "Account" :
            case "B2c" :
            case "Lead" :
            case "RefreshMart" :
            case "Bulk" :
            case "Contact" :
                select_fields.add("email");
                select_fields.add("phone");
                break;
            case "Message" :
                select_fields.add("parent_type");
                select_fields.add("description");
                select_fields.add("status");
                select_fields.add("direction");
                select_fields.add("source_number");
                select_fields.add("destination_number");
                select_fields.add("message_date");
                select_fields.add("may_be_name");
                break;
            case "Call" :
                select_fields.add("start_date");
                select_fields.add("parent_type");
                select_fields.add("direction");
                select_fields.add("source_number");
                select_fields.add("destination_number");
                select_fields.add("duration");
                select_fields.add("call_back_done");
                select_fields.add("call_status");
                select_fields.add("may_be_name");
                break;
            case "Whatsapp" :
                select_fields.add("description");
                select_fields.add("name");
                select_fields.add("whatsapp_number");
                break;
            case "Email" :
                select_fields.add("send_status");
                select_fields.add("description");
                select_fields.add("cc");
                break;
            case "Task" :
                select_fields.add("start_date");
                select_fields.add("end_date");
                select_fields.add("status");
                select_fields.add("checkin_longitude");
                select_fields.add("checkin_latitude");
                select_fields.add("checkout_longitude");
                select_fields.add("checkout_latitude");
                select_fields.add("checkin_address");
                select_fields.add("checkout_address");
                break;
            case "Campaign" :
                select_fields.add("status");
                select_fields.add("live_date");
                select_fields.add("pause_date");
                break;
            case "CheckList" :
                select_fields.add("campaign_id");
                select_fields.add("status");
                break;
        }
    }

    public String CheckRelateFieldForList(String name, String type) {
        // For relate fields the stored column is requested instead of the display name, and
        // team_id becomes team_set_id. assigned_user_id falls through to the plain path. The
        // returned name reflects this mapping.
        if (type.equals("relate") && !"assigned_user_id".equals(name)){
            if ("team_id".equals(name)){
                name ="team_set_id";
            }
            select_fields.add(name);
        }
        else {
            // Empty names and the literal "undefined" are never requested.
            if (!name.isEmpty() && !name.equals("undefined")
            )
                select_fields.add(name);
        }
        return name;
    }

    private void getSortSearchParameter() {
        ArrayList list;
        // The field definitions are cached under moduleName+"def", apart from the list-layout
        // entry.
        if(Cache.getInstance().getLru().get(moduleName+"def") != null){
            list = (ArrayList) Cache.getInstance().getLru().get(moduleName+"def");
        }else{
            list = dbDynamicForm.getFieldDef(moduleName);
            Cache.getInstance().getLru().put(moduleName+"def",list);
        }

        for (int j = 0; j < list.size(); j++) {

            String type = "", name = "", display_label = "", searchable = "";

            if (((HashMap) list.get(j)).containsKey("type"))
                type = String.valueOf(((HashMap) list.get(j)).get("type"));

            if (((HashMap) list.get(j)).containsKey("name"))
                name = String.valueOf(((HashMap) list.get(j)).get("name"));

            if (((HashMap) list.get(j)).containsKey("display_label"))
                display_label = String.valueOf(((HashMap) list.get(j)).get("display_label"));

            if (((HashMap) list.get(j)).containsKey("searchable"))
                searchable = String.valueOf(((HashMap) list.get(j)).get("searchable"));

            // Multi-phone and multi-email fields are fetched through their json and primary
            // columns; multi-address only sets its flag here.
            switch (type) {
                case "multi-phone":
                    multiField_phone= true;
                    select_fields.add("phone_json");
                    select_fields.add("phone_primary");
                    break;
                case "multi-email":
                    multiField_email = true;
                    select_fields.add("email_json");
                    select_fields.add("email_primary");
                    break;
                case "multi-address":
                    multiField_address = true;
                    break;
            }


            // Timestamps, tags and composite or free-text types are kept out of search even when
            // they are marked searchable "1".
            boolean isSearchable = searchable.equals("1") && !type.equals("flex-relate")
                    && !type.equals("multi-tag") && !type.equals("multi-address")
                    && !type.equals("comment") && !name.equals("updated_at")
                    && !name.equals("created_at") && !name.equals("tag");
            if (isSearchable)
                module_search_fields.add(name);



            //sortable fields, keyed by display label
            if (!type.equals("comment")
                    && !type.equals("multi-select")
                    && !type.equals("flex-relate")
                    && !type.equals("rich-text")
                    && !name.equals("updated_at")
                    && !name.equals("created_at")
            ) {
                // An address field is sortable through three fixed keys. Other fields are keyed by
                // their label with colons removed, so two fields whose labels are the same keep
                // only the last name.
                if (type.equals("multi-address")){
                    hashMapSort.put("City", "city");
                    hashMapSort.put("State", "state");
                    hashMapSort.put("Country", "country");
                } else {
                    display_label = display_label.replace(":", "");
                    hashMapSort.put(display_label, name);
                }
            }
        }
    }

    public void setFilter(String order_by, String q, boolean favorites, String ss_name,String sort_by ,String selected_save_search_id, String advancedQuery, int maxValue) {

        // A saved search, Call or Message hides the sort and filter controls; every other case
        // shows them again.
        if (!ss_name.isEmpty() || moduleName.equals("Call") || moduleName.equals("Message")){
            tv_sort_by.setVisibility(View.GONE);
            vs_sort_order.setVisibility(View.GONE);
            linear_filter.setVisibility(View.GONE);
        }else{
            tv_sort_by.setVisibility(View.VISIBLE);
            vs_sort_order.setVisibility(View.VISIBLE);
            linear_filter.setVisibility(View.VISIBLE);
        }
        fl_empty.setVisibility(View.GONE);
        // loadingMore is set before the request starts so scrolling does not start a second fetch
        // while this one is running.
        loadingMore = true;

        // dataList is dereferenced before the null check further down, so it must be non-null by
        // now. An empty layout shows either the module-disabled message, when no singular name
        // exists, or the list-not-set message.
        if(!dataList.isEmpty()){
            GetFixedFieldBasedOnModule(moduleName);
            getDynamicList(order_by, q, String.valueOf(favorites), ss_name,sort_by,selected_save_search_id,advancedQuery,maxValue);
        }else if (dbDynamicForm.getModuleName(moduleName, "module_name", "module_singular").isEmpty()){
            setTextError(getResources().getString(R.string.module_disable_from_admin));
        } else if (dataList == null || dataList.isEmpty()){
            setTextError(getResources().getString(R.string.Mobile_listview_is_not_set));
        }
    }
}
