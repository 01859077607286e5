package com.valneza.telecaller.list;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.valneza.telecaller.APIServices.MassActionAPI;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.details.CallDetailActivity;
import com.valneza.telecaller.activity.details.CampaignDetailActivity;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.activity.details.DynamicDetailsActivity;
import com.valneza.telecaller.activity.details.EmailDetailActivity;
import com.valneza.telecaller.activity.dynamicList.DragRVTouchHelper;
import com.valneza.telecaller.activity.dynamicList.DraggableAdapter;
import com.valneza.telecaller.activity.dynamicList.FieldsList;
import com.valneza.telecaller.adapter.ListAdapter;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.inLineEdit.QuickEdit;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.singleton.Cache;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utils;
import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleListFragment extends Fragment implements DragRVTouchHelper.DragRVTouchHelperListener,
        QuickEdit.Companion.QuickEditCallbackListener {

    private MassActionAPI massActionAPI;
    private TextView tvCount;

    private LinearLayout lvMain;
    private RelativeLayout relMain;
    private MySharedPreference myPreference;
    private DraggableAdapter draggableAdapter;
    private ArrayList<FieldsList> FieldsList = new ArrayList<>();

    private String moduleName;
    public static ArrayList<LinkedHashMap> list;
    private ActionMode actionMode;
    private ListAdapter moduleListAdapter;
    private FrameLayout fl_empty;
    private TextView tv_empty;
    private ListView listview_modules;
    private RelativeLayout advance_search_hint;
    private DBDynamicForm dbDynamicForm;
    private String main_filter;
    private ArrayList<String> select_fields;
    private String header, subHeader;

    //    This is used for empty view
    private void setTextError(String messageType) {
        if (getActivity() != null) {
            if (tvCount != null) {
                tvCount.setVisibility(View.GONE);
            }
            if (fl_empty != null) {
                if (listview_modules != null) {
                    listview_modules.setEmptyView(fl_empty);
                }
                fl_empty.setVisibility(View.VISIBLE);
            }
            CheckConfig.Companion.setTextViewError(getActivity(), messageType, tv_empty, main_filter);
        }
    }

    /**
     * Adds fieldname once, and only if the list already has entries. Null, empty or duplicate
     * names are ignored. The loop adds at most one entry, because contains is checked before each
     * add.
     */
    public void AddFieldNameIfDoesnotExists(String fieldname) {
        if (!select_fields.isEmpty()) {
            for (int i = 0; i < select_fields.size(); i++) {
                if (select_fields.size() > 0) {
                    if (!select_fields.contains(fieldname)) {
                        if (fieldname != null && !fieldname.equals("")) {
                            select_fields.add(fieldname);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the dialog for choosing and reordering list fields. It works on FieldsList in place,
     * so drags change the order used when saving.
     */
    public void OrderingList() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View subView = inflater.inflate(R.layout.dragging_items_layout, null);
        lvMain = subView.findViewById(R.id.lvMain);
        EditText inputSearch = subView.findViewById(R.id.inputSearch);
        TextView txtEmptyView = subView.findViewById(R.id.txtEmpty);
        RecyclerView recyclerViewList = subView.findViewById(R.id.RecylerViewList);
        ImageView Settings = subView.findViewById(R.id.Settings);
        ImageView Save = subView.findViewById(R.id.Save);
        Button btnDone = subView.findViewById(R.id.btnDone);
        Button btnCancel = subView.findViewById(R.id.btncancel);

        if (getActivity() != null) {
            btnDone.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            btnCancel.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        }
        String moduleNames = dbDynamicForm.getModuleName(moduleName, "module_name", "module_plural");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(moduleNames + " Layout Selections");
        builder.setCustomTitle(Utils.getAlertHeaderView(moduleNames + " Layout Selections", getContext()));
        builder.setView(subView);

        AlertDialog alertDialog_select = builder.create();
        // Touching outside the dialog does not close it, so the only ways out are Cancel, Save or
        // the default-settings action.
        alertDialog_select.setCanceledOnTouchOutside(false);
        alertDialog_select.show();
        inputSearch.setHint("Search Fields ");
        // The empty hint reflects FieldsList only when the dialog opens. Later filtering does not
        // update it.
        if (FieldsList.size() == 0) {
            txtEmptyView.setVisibility(View.VISIBLE);
        } else {
            txtEmptyView.setVisibility(View.GONE);
        }
        recyclerViewList.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewList.setNestedScrollingEnabled(false);
        // Only vertical drags are enabled, and swiping is disabled by passing 0.
        DragRVTouchHelper dragRVTouchHelper = new DragRVTouchHelper(this, ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragRVTouchHelper);
        itemTouchHelper.attachToRecyclerView(recyclerViewList);
        draggableAdapter = new DraggableAdapter(getActivity(), FieldsList);
        recyclerViewList.setAdapter(draggableAdapter);

        btnCancel.setOnClickListener(v -> alertDialog_select.dismiss());

        Settings.setOnClickListener(v -> {
            String titles=getString(R.string.yes);
            AlertDialogCustom.showInformationDialog(getActivity(),titles, "Cancel", getString(R.string.change_default_list_title),
                    getString(R.string.default_fields_settings), true, new AlertDialogCustom.AlertDialogClickListener() {
                        @Override
                        public void positiveClickListener() {
                            // Restores the default header and subheader, then closes both dialogs.
                            DefaultListHeaderSubHeader();
                            AlertDialogCustom.dismissDialog(getActivity());
                            alertDialog_select.dismiss();
                            ToastMsgCustom.ShowSuccessMsg(getActivity(), getString(R.string.default_list_save));
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(getActivity());
                        }
                    });

        });
        Save.setOnClickListener(v -> {
            // Clearing the search first resets the adapter filter before the selection is saved.
            inputSearch.setText("");
            String titles=getString(R.string.yes);
            AlertDialogCustom.showQuestionDialog(getActivity(), titles, "Cancel",
                    String.format(getResources().getString(R.string.change_list_description), moduleNames),
                    "", new AlertDialogCustom.AlertDialogClickListener() {
                        @Override
                        public void positiveClickListener() {
                            SaveListFields(moduleName, alertDialog_select);
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(getActivity());
                        }
                    });
        });

        inputSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The search key filters and hides the keyboard. Typing already filters on every
                // change below.
                draggableAdapter.getFilter().filter(inputSearch.getText().toString());
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                return true;
            }
            return false;
        });

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                draggableAdapter.getFilter().filter(inputSearch.getText().toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Validates the chosen fields, then saves them as the dynamic list layout for the module and
     * applies them. Validation errors are shown inside the ordering dialog, which stays open.
     */
    private void SaveListFields(String moduleName, AlertDialog alertDialog_select) {
        if (draggableAdapter.getSelected().size() > 0) {
            ArrayList<LinkedHashMap<String, String>> selectedObjectItemData = draggableAdapter.getSelected();
            Collection<String> selectedText = new ArrayList<>();
            Set<String> selectedFieldsList = new HashSet<>();
            // Each pass replaces selectedText and selectedFieldsList, so only the keys and values
            // of the last selected map are carried forward.
            for (LinkedHashMap<String, String> hashMap : selectedObjectItemData) {
                selectedText = hashMap.values();
                selectedFieldsList = hashMap.keySet();
            }
            ArrayList<String> fieldsListSize = new ArrayList<>(selectedFieldsList);
            // Any count of two or more passes, whatever the maximum is. Equality with
            // LISTVIEW_MAXIMUM_FIELDS adds acceptance only when that maximum is below two.
            if (selectedText.size() == myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS") || selectedText.size() >= 2) {
                Utils.SaveListConfiguration(getActivity(), moduleName, fieldsListSize, "KEY_DYNAMIC_LIST");
                ApplyOrderings(fieldsListSize);
                AlertDialogCustom.dismissDialog(getActivity());
                alertDialog_select.dismiss();
                ToastMsgCustom.ShowSuccessMsg(getActivity(), getString(R.string.dynamic_list_save));
            } else {
                // This branch counts selected maps, while the check above counts values of the
                // last map, so the two numbers can differ.
                if (selectedObjectItemData.size() < 2) {
                    if (getActivity() != null)
                        Utils.GetFieldsErrorString(getActivity(), lvMain, "MIN_FIELD_ERROR");
                } else if (selectedObjectItemData.size() > myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS")) {
                    if (getActivity() != null) {
                        Utils.GetFieldsErrorString(getActivity(), lvMain, "MAX_FIELD_ERROR");
                    }
                }
            }
        } else {
            if (getActivity() != null)
                Utils.GetFieldsErrorString(getActivity(), lvMain, "MIN_FIELD_ERROR");
        }
    }

    /**
     * Rebuilds select_fields from the new order. Position 0 becomes the header and position 1 the
     * subheader, then the first page is reloaded.
     */
    public void ApplyOrderings(List<String> newFieldlist) {
        select_fields.clear();
        String nameType;
        String type;
        ArrayList<HashMap<String, Object>> datalistField;
        // Field definitions are cached under the module name plus "def". The first call reads them
        // from the database, and later calls reuse the cached list.
        if (Cache.getInstance().getLru().get(moduleName + "def") != null) {
            datalistField = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(moduleName + "def");
        } else {
            datalistField = dbDynamicForm.getFieldDef(moduleName);
            Cache.getInstance().getLru().put(moduleName + "def", datalistField);
        }
        for (int i = 0; i < newFieldlist.size(); i++) {
            nameType = newFieldlist.get(i);
            type = GetFieldTypeFromFieldName(datalistField, nameType);
            switch (i) {
                case 0:
                    header = CheckRelateFieldForList(nameType, type);
                    break;
                case 1:
                    subHeader = CheckRelateFieldForList(nameType, type);
                    break;
                // Positions beyond the second are only passed through CheckRelateFieldForList in
                // card view, and its result is not stored.
                default:
                    if (myPreference.getData("VIEW_TYPE").equals("card")) {
                        CheckRelateFieldForList(nameType, type);
                    }
                    break;
            }
        }
        // The order is "id", subheader, header, "id", "assigned_user_id". An empty or null header
        // or subheader is left out, and "id" appears twice.
        select_fields.add("id");
        if (subHeader != null && !subHeader.isEmpty()) {
            select_fields.add(subHeader);
        }

        if (!(header == null) && !header.isEmpty()) {
            select_fields.add(header);
        }
        select_fields.add("id");
        select_fields.add("assigned_user_id");
        Log.e("Alex==>>", "refreshItemsOfFirstPage: 6");
        refreshItemsOfFirstPage(Constant.MAX_RESULT);
    }


    /**
     * Returns the type of the first definition whose "name" matches fieldName. It returns an empty
     * string when nothing matches. An entry without "type" or "name" is treated as having an empty
     * value.
     */
    public String GetFieldTypeFromFieldName(ArrayList<HashMap<String, Object>> datalistField, String fieldName) {
        String type;
        String FieldsName;
        for (int i = 0; i < datalistField.size(); i++) {
            type = "";
            FieldsName = "";
            if (datalistField.get(i).containsKey("type")) {
                // requireNonNull throws if the key is present but mapped to null.
                type = Objects.requireNonNull(datalistField.get(i).get("type")).toString();
            }
            if (datalistField.get(i).containsKey("name")) {
                FieldsName = Objects.requireNonNull(datalistField.get(i).get("name")).toString();
            }

            if (FieldsName.equals(fieldName)) {
                return type;
            }
        }
        return "";
    }


    /**
     * Moves the item one neighbour at a time so that each adjacent swap is reported to the
     * adapter. For example, start 1 and dest 3 swaps positions (1,2) and then (2,3). Equal
     * positions do nothing.
     */
    @Override
    public void onMove(int start, int dest) {
        if (start < dest) {
            for (int i = start; i < dest; i++) {
                Collections.swap(FieldsList, i, i + 1);
                draggableAdapter.notifyItemMoved(i, i + 1);
            }
        } else if (start > dest) {
            for (int i = start; i > dest; i--) {
                Collections.swap(FieldsList, i, i - 1);
                draggableAdapter.notifyItemMoved(i, i - 1);
            }
        }
    }

    /**
     * Deselecting the last item ends action mode and shows the toolbar again. Otherwise the
     * toolbar stays hidden and the subtitle shows the current count.
     */
    private void toggleSelection(int position) {
        moduleListAdapter.toggleSelection(position);
        int count = moduleListAdapter.getSelectedItemCount();
        if (count == 0) {
            ShowHideToolbar(true);
            // actionMode must be non-null here, because it is dereferenced without a check.
            actionMode.finish();
        } else {
            ShowHideToolbar(false);
            String moduleNames = dbDynamicForm.getModuleName(moduleName, "module_name", "module_plural");

            actionMode.setTitle(moduleNames);
            actionMode.setSubtitle("Selected : " + count);
            actionMode.invalidate();
        }
    }

    /**
     * A module listed in Contact_detail_enabled_modules always opens ContactDetailActivity, ahead
     * of the per-module switch.
     */
    private void OnRecordClick(String recordId, String recordName, String moduleName) {
        if (CheckConfig.Companion.ifModuleConfigApplied(getActivity(), moduleName, "Contact_detail_enabled_modules")) {
            Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
            intent.putExtra("record_id", recordId);
            intent.putExtra("module_name", moduleName);
            intent.putExtra("record_name", recordName);
            startActivity(intent);
        } else {
            switch (moduleName) {

                case "Call":
                case "Message":
                    Intent intent2 = new Intent(getActivity(), CallDetailActivity.class);
                    intent2.putExtra("record_id", recordId);
                    intent2.putExtra("module_name", moduleName);
                    intent2.putExtra("record_name", recordName);
                    startActivity(intent2);
                    break;
                case "Email":
                    Intent intent3 = new Intent(getActivity(), EmailDetailActivity.class);
                    intent3.putExtra("record_id", recordId);
                    // The Email and default branches send the fragment's moduleName field, while
                    // the other branches send the parameter.
                    intent3.putExtra("module_name", this.moduleName);
                    intent3.putExtra("record_name", recordName);
                    startActivity(intent3);
                    break;
                case "Campaign":
                    Intent intent4 = new Intent(getActivity(), CampaignDetailActivity.class);
                    intent4.putExtra("record_id", recordId);
                    intent4.putExtra("module_name", moduleName);
                    intent4.putExtra("record_name", recordName);
                    startActivity(intent4);
                    break;
                default:
                    Intent intent = new Intent(getActivity(), DynamicDetailsActivity.class);
                    intent.putExtra("record_id", recordId);
                    intent.putExtra("module_name", this.moduleName);
                    intent.putExtra("record_name", recordName);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Sends a mass action. Both callbacks return to the UI thread and do nothing if the fragment
     * is no longer attached to an activity.
     */
    public void setMassActionAPI(String call, Map<String, Object> name_value_list) {
        if (getActivity() != null) {
            massActionAPI.getMassAction(getActivity(), call, name_value_list, new MassActionAPI.VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialogCustom.dismissDialog(getActivity());
                                APIErrorHandling.Companion.displayHttpErrorHandling(getActivity(), message);

                            }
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
                                // response, not parsed.
                                if (response.isEmpty() || response.equals("null")) {
                                    AlertDialogCustom.dismissDialog(getActivity());
                                    AlertDialogCustom.showDialog(getActivity(), getResources().getString(R.string.error), getResources()
                                            .getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                } else {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // equals(200) matches only an Integer value, so a status
                                        // sent as the string "200" takes the non-200 path.
                                        if (jsonObject.get("status").equals(200)) {
                                            // A 200 status can still carry error_message, which is
                                            // shown as an error in place of the message.
                                            if (jsonObject.has("error_message")) {
                                                AlertDialogCustom.showDialog(getActivity(), getResources().getString(R.string.error),
                                                        jsonObject.optString("error_message"), "MESSAGE_ERROR_TYPE");
                                            } else if (!(jsonObject.optString("message").trim().isEmpty())) {
                                                Snackbar.make(relMain, jsonObject.optString("message"), Snackbar.LENGTH_LONG).show();
                                            }
                                        } else {
                                            AlertDialogCustom.dismissDialog(getActivity());
                                            APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(getActivity(), jsonObject);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        AlertDialogCustom.dismissDialog(getActivity());
                                        AlertDialogCustom.showDialog(getActivity(), getString(R.string.error), getString
                                                (R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                    }
                                }

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Does nothing if the fragment is detached or the activity has no support action bar.
     */
    private void ShowHideToolbar(boolean isShow)
    {
        if(getActivity()!=null && ((AppCompatActivity)getActivity()).getSupportActionBar()!=null)
        {
            if(isShow)
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            else
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }
    }

    private void AdvanceSearchInfo(int visibility) {
        advance_search_hint.setVisibility(visibility);

    }

}
