package com.valneza.telecaller.list;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import com.valneza.telecaller.APIServices.SaveSearchListAPI;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.dynamicList.DragRVTouchHelper;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.inLineEdit.QuickEdit;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.singleton.Background;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.singleton.TagModuleConcept;
import com.valneza.telecaller.singleton.TaskExecutor;
import com.valneza.telecaller.sqlitedb.DBEmailList;
import com.valneza.telecaller.sqlitedb.userList.RoomDataBase;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleListFragment extends Fragment implements DragRVTouchHelper.DragRVTouchHelperListener, QuickEdit.Companion.QuickEditCallbackListener {

    private RoomDataBase roomDataBase;
    private TextView tvCount, tv_filter, tv_sort_by;
    private String moduleName;
    private ViewSwitcher vs_sort_order;
    private LinearLayout linear_filter, syncWarning;
    private MySharedPreference myPreference;

    private String Order_by = "DESC";
    private String Sort_by = "updated_at";
    private String search = "";
    private String Selected_save_search_id = "";
    private String ss_name = "";
    private String main_filter;
    private ArrayList<HashMap<String, String>> SaveSearchList = new ArrayList<>();

    private boolean Favorites = false;
    private boolean isSavedSearchFound = false;

    private String record_UID = "";
    private String advanceSearchBase64 = "";
    private String userId;

    /**
     * Shows the sync warning when any cached API request is still queued, and hides it when none
     * are. Results that are not an ArrayList leave the warning unchanged.
     */
    private void checkCachedRequest() {
        TaskExecutor.INSTANCE.executeInCoroutineScope(c -> roomDataBase.cachedApiDAO().getRequest(), o -> {
            if (o instanceof ArrayList) {
                if (!((ArrayList<?>) o).isEmpty()) {
                    syncWarning.setVisibility(View.VISIBLE);
                } else {
                    syncWarning.setVisibility(View.GONE);
                }
            }
            return null;
        });
    }

    private void createTags() {
        if (getActivity() != null) {
            final DBEmailList dbEmailList = DBEmailList.getInstance(getActivity());
            TagModuleConcept.CreateTagPOP(getActivity(), new TagModuleConcept.CreateTagInterface() {
                @Override
                public void responseArray(ArrayList<HashMap<String, String>> arrayList) {
                    // An empty result from the tag popup creates nothing, so the store, the toast
                    // and the first-page reload are all skipped.
                    if (!arrayList.isEmpty()) {
                        dbEmailList.insertTagListFull(arrayList);
                        ToastMsgCustom.ShowSuccessMsg(getActivity(), "Tag Created Successfully");
                        Log.e("Dev==>>", "refreshItemsOfFirstPage: 4");
                        refreshItemsOfFirstPage(Constant.MAX_RESULT);
                    }
                }

                @Override
                public void errorMessage(String message) {
                    AlertDialogCustom.showDialog(getActivity(), "", message, "MESSAGE_ERROR_TYPE");
                }
            });
        }
    }

    /**
     * Resolves main_filter into the query fields (search, record_UID, Favorites, saved-search id
     * and name, advance search) and shows it in tv_filter. An empty FromString means a normal
     * apply, which runs setFilter at the end; any other value is an error message, and then the
     * list only reloads from a dialog callback.
     */
    private void CheckSavedFiltersAndApply(String FromString) {

        // A null or empty filter falls back to "My Records", scoped to the current user through
        // record_UID. This fallback is not saved to preferences, unlike the default branch below.
        if (main_filter == null || main_filter.isEmpty()) {
            search = "";
            record_UID = userId;
            Favorites = false;
            advanceSearchBase64 = "";
            main_filter = "My Records";
        }

        // Each case sets every query field, so nothing from an earlier filter carries over into
        // the next query.
        switch (main_filter) {
            case "All Records":
                search = "";
                Selected_save_search_id = "";
                ss_name = "";
                record_UID = "";
                Favorites = false;
                advanceSearchBase64 = "";
                break;

            case "My Records":
                search = "";
                Selected_save_search_id = "";
                ss_name = "";
                record_UID = userId;
                Favorites = false;
                advanceSearchBase64 = "";
                break;

            case "My Favorites":
                search = "";
                Selected_save_search_id = "";
                ss_name = "";
                record_UID = "";
                Favorites = true;
                advanceSearchBase64 = "";
                break;

            case "Advance Search":
                search = "";
                Selected_save_search_id = "";
                ss_name = "";
                record_UID = userId;
                Favorites = false;
                // Advance Search still scopes to the user and reads its encoded criteria per
                // module from preferences under "Advance Search Encode" + moduleName.
                advanceSearchBase64 = myPreference.getData("Advance Search Encode" + moduleName);
                break;

            default:
                // Reached for a saved search. Either one was flagged as found, or the stored
                // filter contains "/", which the split helper below takes as a combined name and
                // id.
                if (isSavedSearchFound || main_filter.contains("/")) {
                    main_filter = CheckConfig.Companion.splitSaveSearchNameORId(getActivity(), "SavedSearchName ", moduleName);
                    // When the saved-search list failed to load, the filter is left as the saved
                    // name until the user accepts the dialog. Only then does it reset to "My
                    // Records" and reload.
                    if (FromString.equals(getString(R.string.saved_search_api_error))) {
                        AlertDialogCustom.showDialogWithInterfaceMethods(getActivity(), "", FromString, "MESSAGE_ERROR_TYPE",
                                new AlertDialogCustom.AlertDialogSingleBtnClickListener() {
                                    @Override
                                    public void positiveClickListener() {
                                        AlertDialogCustom.dismissDialog(getActivity());
                                        search = "";
                                        record_UID = userId;
                                        Favorites = false;
                                        advanceSearchBase64 = "";
                                        Selected_save_search_id = "";
                                        ss_name = "";
                                        main_filter = "My Records";
                                        tv_filter.setText(FromHtml.getHtmlBoldUnderLine(main_filter, false, false));
                                        myPreference.saveData("MAIN_FILTER" + moduleName, "My Records");
                                        tv_sort_by.setVisibility(View.VISIBLE);
                                        vs_sort_order.setVisibility(View.VISIBLE);
                                        linear_filter.setVisibility(View.VISIBLE);
                                        setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
                                    }
                                });

                    } else {
                        // The id read from preferences is matched against SaveSearchList. So this
                        // branch only gives a name once getSavedSearchList has filled the list.
                        String FoundID = CheckConfig.Companion.splitSaveSearchNameORId(getActivity(), "SavedSearchID ", moduleName);
                        String FoundName = CheckConfig.Companion.getSaveSearchNameFromId(getActivity(), FoundID, SaveSearchList);
                        // A missing or empty name means the saved search no longer exists on the
                        // server, so the user is told and the filter drops back to "My Records".
                        if (FoundName != null && !FoundName.isEmpty()) {
                            search = "";
                            record_UID = "";
                            Favorites = false;
                            advanceSearchBase64 = "";
                            // This runs the same split call as FoundID again, so both read the
                            // same stored value.
                            Selected_save_search_id = CheckConfig.Companion.splitSaveSearchNameORId(getActivity(), "SavedSearchID ", moduleName);
                            main_filter = FoundName;
                            ss_name = FoundName;
                        } else {
                            AlertDialogCustom.showDialogWithInterfaceMethods(getActivity(), "",
                                    getString(R.string.saved_search_deleted), "MESSAGE_ERROR_TYPE",
                                    new AlertDialogCustom.AlertDialogSingleBtnClickListener() {
                                        @Override
                                        public void positiveClickListener() {
                                            AlertDialogCustom.dismissDialog(getActivity());
                                            search = "";
                                            record_UID = userId;
                                            Favorites = false;
                                            Selected_save_search_id = "";
                                            ss_name = "";
                                            advanceSearchBase64 = "";
                                            main_filter = "My Records";
                                            tv_filter.setText(FromHtml.getHtmlBoldUnderLine(main_filter, false, false));
                                            myPreference.saveData("MAIN_FILTER" + moduleName, "My Records");
                                            tv_sort_by.setVisibility(View.VISIBLE);
                                            vs_sort_order.setVisibility(View.VISIBLE);
                                            linear_filter.setVisibility(View.VISIBLE);
                                            setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
                                        }
                                    });
                        }
                    }

                } else {
                    search = "";
                    Selected_save_search_id = "";
                    ss_name = "";
                    record_UID = userId;
                    Favorites = false;
                    advanceSearchBase64 = "";
                    main_filter = "My Records";
                    myPreference.saveData("MAIN_FILTER" + moduleName, "My Records");
                }

                break;
        }

        tv_filter.setText(FromHtml.getHtmlBoldUnderLine(main_filter, false, false));

        // The error dialogs above call setFilter themselves once the user accepts, so this call
        // must stay limited to the empty FromString case. Otherwise a stale query would run behind
        // the dialog.
        if (FromString.isEmpty()) {
            setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64, Constant.MAX_RESULT);
        }

    }

    /**
     * The list is replaced before the request, so a failed or empty response leaves it empty and
     * never stale. A progress dialog is shown only when a saved search still needs resolving.
     */
    private void getSavedSearchList() {
        SaveSearchList = new ArrayList<>();

        if (isSavedSearchFound) {
            if (getActivity() != null)
                AlertDialogCustom.showProgressDialog(getActivity(), getString(R.string.loading_saved_search));
        }

        if (getActivity() != null) {

            SaveSearchListAPI ssAPI = new SaveSearchListAPI().getInstance(getActivity());
            ssAPI.getSavesearchList(getActivity(), moduleName, new SaveSearchListAPI.VolleyResponseListener() {

                @Override
                public void onError(String message) {
                    // An error only matters when a saved search must be resolved. The filter is
                    // then applied in error mode, which asks the user before falling back.
                    if (isSavedSearchFound) {
                        if (getActivity() != null) {
                            // Callbacks may arrive off the main thread, and
                            // CheckSavedFiltersAndApply touches views, so it is posted to the UI
                            // thread. getActivity() is checked again because the fragment may have
                            // been detached meanwhile.
                            getActivity().runOnUiThread(() -> {
                                AlertDialogCustom.dismissDialog(getActivity());
                                CheckSavedFiltersAndApply(getActivity().getString(R.string.saved_search_api_error));
                            });
                        }
                    }
                }

                @Override
                public void onResponse(String response) {
                    // This runs before the activity check, so it is passed whatever getActivity()
                    // returns at that moment, which may be null.
                    Background.deleteCache(getActivity());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            try {
                                if (response != null && !response.isEmpty()) {
                                    JSONObject json = new JSONObject(response);
                                    // status must be the Integer 200. A string "200" would not be
                                    // equal to it and would go to the generic error handler.
                                    if (json.get("status").equals(200)) {
                                        if (!json.has("error_message")) {

                                            JSONArray jsonArray = json.getJSONArray("saved_search_list");
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObjectSaveSearch = jsonArray.getJSONObject(i);
                                                Iterator<String> iterNew = jsonObjectSaveSearch.keys();

                                                // Each saved-search entry is flattened into a String
                                                // map. Non-string values are turned into their
                                                // string form by getString.
                                                HashMap<String, String> SorSearchDetails = new HashMap<String, String>();
                                                while (iterNew.hasNext()) {
                                                    String key = iterNew.next();
                                                    SorSearchDetails.put(key, jsonObjectSaveSearch.getString(key));
                                                }

                                                SaveSearchList.add(SorSearchDetails);

                                            }

                                            // The filter is resolved only after the whole list is
                                            // built, so the id lookup can see every entry.
                                            if (isSavedSearchFound) {
                                                if (getActivity() != null) {
                                                    AlertDialogCustom.dismissDialog(getActivity());
                                                    CheckSavedFiltersAndApply("");
                                                }
                                            }
                                        }
                                    } else {
                                        AlertDialogCustom.dismissDialog(getActivity());
                                        APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(getActivity(), json);
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("ERROR", e.getMessage());
                                if (isSavedSearchFound) {
                                    if (getActivity() != null) {
                                        AlertDialogCustom.dismissDialog(getActivity());
                                        CheckSavedFiltersAndApply(getActivity().getString(R.string.saved_search_api_error));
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
     * Shows progress as "offset/total", for example 20 and 57 give "20/57". It also makes the
     * counter visible.
     */
    void displayCount1(int offset, int total) {
        tvCount.setVisibility(View.VISIBLE);
        tvCount.setText("" + offset + "/" + total);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }
}
