/*
 * Shows a searchable tag picker over tags cached in the local email_tag table. The user can pick
 * one or many tags, or create a new one, and the choice comes back through TagListReturnFomPop,
 * sometimes after it is saved to a record on the server. TagSelectedListPOP fills the static
 * fields with the activity, views and dialog, then CallSelectTagDialog builds a
 * TagListForSelectAdapter from TagList_Model's rows and shows the dialog. The adapter's row clicks
 * and the Done button read those same statics, so TagSelectedListPOP must run first, and each new
 * popup overwrites the previous one's state. CreateTagPOP creates a tag through SetEntry and
 * Set_tagData_API saves a record's tag set through SetTagData; both parse the JSON reply on the UI
 * thread and answer through their callback interfaces.
 */
package com.valneza.telecaller.singleton;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valneza.telecaller.APIServices.SetEntry;
import com.valneza.telecaller.APIServices.SetTagData;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.CampaignCreateActivity;
import com.valneza.telecaller.activity.create.CheckOutActivity;
import com.valneza.telecaller.advanceSearch.AdvanceSearchActivity;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.sqlitedb.DBEmailList;
import com.valneza.telecaller.util.Utils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagModuleConcept {

    /**
     * The picker dialog built by the latest TagSelectedListPOP call. It is held strongly so
     * adapter rows and create-tag callbacks can dismiss it.
     */
    private static AlertDialog alertDialog_select;
    /**
     * ListView of the current picker, held weakly. CallSelectTagDialog and the create-tag
     * callbacks swap its adapter.
     */
    public static WeakReference<ListView> list;
    /**
     * Current adapter, held weakly. After setAdapter the ListView also refers to it, so it stays
     * reachable while the list is. Select-all and search go through this field, so they act on
     * whichever adapter was set last.
     */
    private static WeakReference<TagListForSelectAdapter> tagListForSelectAdapter;
    /**
     * Shared with the adapter, which unchecks it whenever a row is deselected.
     */
    private static CheckBox select_all_checkbox;
    /**
     * Activity that opened the current picker. CallSelectTagDialog reads it to build the adapter
     * and to skip showing the dialog when the activity is finishing.
     */
    public static WeakReference<Activity> activity;
    /**
     * Receives the chosen tags. It is passed into every adapter so single-choice row taps can
     * answer directly.
     */
    private static TagListReturnFomPop tagListReturnFomPop;
    /**
     * Tag maps read from the local email_tag table. Done and single-choice taps look names up here
     * to recover ids, and newly created tags are inserted at index 0.
     */
    public static ArrayList<HashMap<String, String>> emailTagList;
    private static DBEmailList dbEmailList;
    /**
     * Supplies the THEME_COLOR_PRIMARY color resource id for buttons and row checkboxes, and
     * LOGIN_USER_ID for CreateTagPOP.
     */
    private static MySharedPreference myPreference;
    /**
     * Names of checked tags. The list is reset on each popup and filled from the adapter when Done
     * is pressed.
     */
    private static ArrayList<String> selectedItems;
    public static WeakReference<TextView> txtEmpty;

    /**
     * Builds and shows the tag picker. SelectionType "single-choice" gives one-tap selection; any
     * other value gives multi-select with a select-all box. DisplayOnlySelectedTags lists only
     * tagArrayList and hides sync, Done and select-all. canCreateNewTag shows the create link.
     * returnAllSelectedTagForMassTag makes Done return the picks without calling the server.
     */
    public static void TagSelectedListPOP(final Activity activity1, final String SelectionType, String DisplayName, final String ModuleName, final String record_id, final ArrayList<HashMap<String, String>> tagArrayList, final TagListReturnFomPop tagListReturnFomPop1, boolean canCreateNewTag, boolean DisplayOnlySelectedTags, boolean returnAllSelectedTagForMassTag) {
        // These statics must be set before CallSelectTagDialog, which reads activity, list,
        // emailTagList and alertDialog_select instead of taking them as parameters.
        TagModuleConcept.activity = new WeakReference<>(activity1);
        TagModuleConcept.tagListReturnFomPop = tagListReturnFomPop1;
        myPreference = MySharedPreference.getInstance(activity1);
        selectedItems = new ArrayList<>();
        dbEmailList = DBEmailList.getInstance(activity1);

        /*Get List From local DB*/
        if (dbEmailList.numberOfRows("email_tag") > 0) {
            emailTagList = dbEmailList.getEmailTag("");
        } else {
            // An empty email_tag table gives an empty list without calling getEmailTag; the
            // empty-state text is handled further down.
            emailTagList = new ArrayList<>();
        }

        final LayoutInflater inflate = LayoutInflater.from(activity1);
        View AlertView = inflate.inflate(R.layout.tag_selecte_list_layout, null);
        EditText inputSearch = AlertView.findViewById(R.id.inputSearch);
        ImageView sync_tag = AlertView.findViewById(R.id.sync_tag);
        txtEmpty = new WeakReference<>(AlertView.findViewById(R.id.txtEmpty));
        list = new WeakReference<>(AlertView.findViewById(R.id.list));
        TextView txt_create_new = AlertView.findViewById(R.id.txt_create_new);
        select_all_checkbox = AlertView.findViewById(R.id.select_all_checkbox);
        Button btnDone = AlertView.findViewById(R.id.btnDone);
        Button btnCancel = AlertView.findViewById(R.id.btncancel);

        // The preference holds a color resource id, which ContextCompat turns into the actual
        // color.
        btnDone.setTextColor(ContextCompat.getColor(activity1, myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        btnCancel.setTextColor(ContextCompat.getColor(activity1, myPreference.getDataInt("THEME_COLOR_PRIMARY")));

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity1);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(activity1.getResources().getString(R.string.select_arg, DisplayName));
        // The custom header view replaces the plain title set just above as the visible dialog
        // header.
        builder.setCustomTitle(Utils.getAlertHeaderView(activity1.getResources().getString(R.string.select_arg, DisplayName), activity1));

        // DisplayOnlySelectedTags is checked first, so it overrides SelectionType for the list's
        // choice mode.
        if (DisplayOnlySelectedTags) {
            list.get().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            sync_tag.setVisibility(View.GONE);
            btnDone.setVisibility(View.GONE);
            select_all_checkbox.setVisibility(View.GONE);
            Utils.getAlertHeaderView("Applied Tag(" + tagArrayList.size() + ")", activity1);
        } else if (SelectionType.equals("single-choice")) {
            list.get().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            select_all_checkbox.setVisibility(View.GONE);
        } else {
            list.get().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            select_all_checkbox.setVisibility(View.VISIBLE);
        }

        builder.setView(AlertView);
        // The dialog must exist before CallSelectTagDialog, which calls isShowing on it. Touches
        // outside the dialog do not close it.
        alertDialog_select = builder.create();
        alertDialog_select.setCanceledOnTouchOutside(false);
        inputSearch.setHint(activity1.getResources().getString(R.string.search_With_arg, DisplayName));
        txt_create_new.setText(activity1.getResources().getString(R.string.create_new_tag, DisplayName));

        // alertDialog_select was just created and is not showing yet, so this call takes the show
        // branch, not the refresh branch.
        CallSelectTagDialog(SelectionType, tagArrayList, DisplayOnlySelectedTags);

        // The empty-state check uses emailTagList from the database, not the rows the adapter
        // built.
        if (emailTagList.size() == 0) {
            txtEmpty.get().setVisibility(View.VISIBLE);
            list.get().setEmptyView(txtEmpty.get());
        } else {
            txtEmpty.get().setVisibility(View.GONE);
        }

        // Done collects the checked names from the adapter's full list and maps each back to its
        // id in emailTagList. It then either returns them directly or saves them to the record
        // first.
        btnDone.setOnClickListener(view1 -> {
            // In this class the ListView's adapter is only ever set to a TagListForSelectAdapter,
            // so the cast holds.
            selectedItems = ((TagListForSelectAdapter) list.get().getAdapter()).getSelectActorList();
            if (selectedItems.size() > 0) {
                AlertDialogCustom.showProgressDialog(activity1, activity1.getString(R.string.please_wait));

                final ArrayList<HashMap<String, String>> tag_list = new ArrayList<>();

                // Each name is matched to the first emailTagList entry with that name, and names
                // missing from emailTagList are dropped. For example, picks [Hot, Cold] with only
                // Hot (id 5) in the list give [{name: Hot, id: 5}].
                for (int i = 0; i < selectedItems.size(); i++) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    for (int j = 0; j < emailTagList.size(); j++) {
                        Map<String, String> map = emailTagList.get(j);
                        if (map.get("name").equals(selectedItems.get(i))) {

                            hashMap.put("name", map.get("name"));
                            hashMap.put("id", map.get("id"));
                            tag_list.add(hashMap);
                            break;
                        }
                    }
                }

                // Advance search, checkout and mass-tag callers get tag_list straight back. Other
                // callers save it to the record when there is one.
                if (!(activity1 instanceof AdvanceSearchActivity)
                        && !(activity1 instanceof CheckOutActivity)
                        && !returnAllSelectedTagForMassTag) {
                    /* Web API Update */
                    if (tag_list.size() > 0) {
                        // ModuleName and record_id must be non-null here. If either is empty there
                        // is no record to update, so the list is returned as it is.
                        if (!ModuleName.equals("") && !record_id.equals("")) {
                            // On success the caller receives the server's tag_details list rather
                            // than tag_list, and the picker closes only at that point.
                            Set_tagData_API(activity1, ModuleName, record_id, tag_list, new SetTagDataResponseError() {
                                @Override
                                public void SetTagDataResponse(ArrayList<HashMap<String, String>> response) {
                                    AlertDialogCustom.dismissDialog(activity1);
                                    alertDialog_select.dismiss();
                                    tagListReturnFomPop1.ReturnSelectedTag(response);
                                }

                                // On a server-side error the progress dialog closes, but the
                                // picker stays open so the user can try again.
                                @Override
                                public void SetTagDataError(String errorResponse) {
                                    AlertDialogCustom.dismissDialog(activity1);
                                    AlertDialogCustom.showDialog(activity1, "", errorResponse,
                                            "MESSAGE_ERROR_TYPE");
                                }
                            });
                        } else {
                            AlertDialogCustom.dismissDialog(activity1);
                            alertDialog_select.dismiss();
                            tagListReturnFomPop1.ReturnSelectedTag(tag_list);
                        }
                    } else {
                        // Reached when names were checked but none of them was found in
                        // emailTagList, so an empty list is returned.
                        AlertDialogCustom.dismissDialog(activity1);
                        alertDialog_select.dismiss();
                        tagListReturnFomPop1.ReturnSelectedTag(tag_list);
                    }
                } else {
                    AlertDialogCustom.dismissDialog(activity1);
                    alertDialog_select.dismiss();
                    tagListReturnFomPop1.ReturnSelectedTag(tag_list);
                }
            } else {
                // Pressing Done with nothing checked keeps the dialog open.
                ToastMsgCustom.ShowWarningMsg(activity1, "please select at least one Tag ");
            }
        });

        // Cancel closes the dialog without calling the callback.
        btnCancel.setOnClickListener(view1 -> alertDialog_select.dismiss());

        // Sync only starts the background tag sync; the list on screen is not reloaded by this
        // click.
        sync_tag.setOnClickListener(view1 -> {
            if (Utils.isNetworkAvailable(activity1)) {
                ToastMsgCustom.ShowInfoMsg(activity1, activity1.getString(R.string.Notify_completed));
                Utils.SyncDataInBackgroundServices(activity1, "BACKGROUND_TAG_TERMS_SYNC", "show");
            } else {
                ToastMsgCustom.ShowInfoMsg(activity1, activity1.getString(R.string.no_internet_desc));
            }
        });

        if (!canCreateNewTag) {
            txt_create_new.setVisibility(View.GONE);
        }
        // Create-new opens CreateTagPOP. Its result is cached locally and put at the front of
        // emailTagList before the list is rebuilt or the record saved.
        txt_create_new.setOnClickListener(view12 -> CreateTagPOP(activity1, new CreateTagInterface() {
            @Override
            public void responseArray(ArrayList<HashMap<String, String>> responseArray) {

                // Checkout builds the new tag locally without an id, so it is not written to the
                // local table.
                if (responseArray.size() > 0) {
                    if (!(activity1 instanceof CheckOutActivity))
                        dbEmailList.insertTagListFull(responseArray);
                }

                // The new tag goes to index 0 so it is listed first in any rebuilt adapter.
                HashMap<String, String> hashMap = responseArray.get(0);
                emailTagList.add(0, hashMap);
                // Mass-tag mode only refreshes the list and returns nothing until Done. The new
                // tag shows unchecked unless its name already appears in tagArrayList.
                if (returnAllSelectedTagForMassTag) {
                    tagListForSelectAdapter = new WeakReference<>(new TagListForSelectAdapter(activity1, TagList_Model(emailTagList, tagArrayList, activity1, DisplayOnlySelectedTags), tagListReturnFomPop1, SelectionType, DisplayOnlySelectedTags));
                    list.get().setAdapter(tagListForSelectAdapter.get());
                    tagListForSelectAdapter.get().notifyDataSetChanged();
                    AlertDialogCustom.dismissDialog(activity1);
                } else {

                    // Builds the record's new tag set: the created tag by name and description,
                    // followed by the tags passed in as already applied. For example, creating Hot
                    // with applied [Cold] gives [Hot, Cold].
                    ArrayList<HashMap<String, String>> tag_list = new ArrayList<>();
                    HashMap<String, String> hash_map = new HashMap<>();
                    hash_map.put("name", hashMap.get("name"));
                    hash_map.put("description", hashMap.get("description"));
                    tag_list.add(hash_map);

                    if (tagArrayList != null && !tagArrayList.isEmpty()) {
                        tag_list.addAll(tagArrayList);
                    }

                    // Checkout returns the created tag on its own straight away and closes the
                    // picker.
                    if (activity1 instanceof CheckOutActivity) {
                        AlertDialogCustom.dismissDialog(activity1);
                        alertDialog_select.dismiss();
                        tagListReturnFomPop1.ReturnSelectedTag(responseArray);
                    } else {
                        // With a record, the full set is saved and the server's reply returned;
                        // the adapter is rebuilt before the picker closes.
                        if (record_id != null && !record_id.equals("")) {
                            /* Web API Update */
                            Set_tagData_API(activity1, ModuleName, record_id, tag_list, new SetTagDataResponseError() {
                                @Override
                                public void SetTagDataResponse(ArrayList<HashMap<String, String>> response) {
                                    tagListForSelectAdapter = new WeakReference<>(new TagListForSelectAdapter(activity1, TagList_Model(emailTagList, tagArrayList, activity1, DisplayOnlySelectedTags), tagListReturnFomPop1, SelectionType, DisplayOnlySelectedTags));
                                    list.get().setAdapter(tagListForSelectAdapter.get());
                                    tagListForSelectAdapter.get().notifyDataSetChanged();
                                    AlertDialogCustom.dismissDialog(activity1);
                                    alertDialog_select.dismiss();
                                    tagListReturnFomPop1.ReturnSelectedTag(response);
                                }

                                @Override
                                public void SetTagDataError(String errorResponse) {
                                    AlertDialogCustom.dismissDialog(activity1);
                                    AlertDialogCustom.showDialog(activity1, "", errorResponse,
                                            "MESSAGE_ERROR_TYPE");
                                }
                            });
                        } else {
                            // Without a record, the picker stays open with the new tag listed
                            // first, and nothing is returned yet.
                            tagListForSelectAdapter = new WeakReference<>(new TagListForSelectAdapter(activity1, TagList_Model(emailTagList, tagArrayList, activity1, DisplayOnlySelectedTags), tagListReturnFomPop1, SelectionType, DisplayOnlySelectedTags));
                            list.get().setAdapter(tagListForSelectAdapter.get());
                            AlertDialogCustom.dismissDialog(activity1);
                        }
                    }
                }
            }

            // Create errors close the progress dialog and show the message, leaving the picker
            // open.
            @Override
            public void errorMessage(String error_msg) {
                AlertDialogCustom.dismissDialog(activity1);
                AlertDialogCustom.showDialog(activity1, "", error_msg,
                        "MESSAGE_ERROR_TYPE");
            }
        }));

        // The box's state after the click decides the action: checked marks every row now shown,
        // unchecked clears every row now shown.
        select_all_checkbox.setOnClickListener(view13 -> {
            Boolean allChecked = select_all_checkbox.isChecked();
            if (allChecked) {
                tagListForSelectAdapter.get().selectAll();
                select_all_checkbox.setChecked(true);
                select_all_checkbox.setTag("checked");
            }

            if (!allChecked) {
                tagListForSelectAdapter.get().unselectAll();
                select_all_checkbox.setChecked(false);
                select_all_checkbox.setTag("unchecked");
            }
        });

        // The search key filters the list and also hides the keyboard. Returning true consumes the
        // action; any other action passes through.
        inputSearch.setOnEditorActionListener((view14, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Code for search
                tagListForSelectAdapter.get().getFilter().filter(inputSearch.getText().toString());

                InputMethodManager imm = (InputMethodManager) activity1.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);

                return true;
            }
            return false;
        });

        // Filters on every keystroke, so clearing the field restores the full list.
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                tagListForSelectAdapter.get().getFilter().filter(inputSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
        });
    }

    /**
     * Builds the adapter from the current statics and shows the dialog. If the dialog is already
     * showing, it reloads tags from the local table, rebuilds the list and shows a success toast
     * instead. TagSelectedListPOP must have run first so activity, list, dialog and emailTagList
     * are set.
     */
    public static void CallSelectTagDialog(String SelectionType, ArrayList<HashMap<String, String>> tagArrayList, boolean DisplayOnlySelectedTags) {
        tagListForSelectAdapter = new WeakReference<>(new TagListForSelectAdapter(activity.get(),
                TagList_Model(emailTagList, tagArrayList, activity.get(), DisplayOnlySelectedTags),
                tagListReturnFomPop,
                SelectionType,
                DisplayOnlySelectedTags
        ));
        list.get().setAdapter(tagListForSelectAdapter.get());

        // If the activity is finishing, showing is skipped and nothing else happens.
        if (!activity.get().isFinishing()) {
            if (!alertDialog_select.isShowing()) {
                alertDialog_select.show();
            } else {
                //refresh dialog
                if (dbEmailList.numberOfRows("email_tag") > 0) {
                    // Reloading here picks up any changes to the table made since the picker
                    // opened.
                    emailTagList = dbEmailList.getEmailTag("");
                } else {
                    emailTagList = new ArrayList<>();
                }

                tagListForSelectAdapter = new WeakReference<>(new TagListForSelectAdapter(activity.get(),
                        TagList_Model(emailTagList, tagArrayList, activity.get(), DisplayOnlySelectedTags),
                        tagListReturnFomPop,
                        SelectionType,
                        DisplayOnlySelectedTags
                ));
                list.get().setAdapter(tagListForSelectAdapter.get());
                if (emailTagList.size() == 0) {
                    txtEmpty.get().setVisibility(View.VISIBLE);
                    list.get().setEmptyView(txtEmpty.get());
                } else {
                    txtEmpty.get().setVisibility(View.GONE);
                }

                ToastMsgCustom.ShowSuccessMsg(activity.get(), "Tag updated successfully");
            }
        }
    }

    /**
     * Adapter over TagSelectedListModel rows. emailTagListModel is the list shown and is swapped
     * by the filter; emailTagListAll keeps the unfiltered rows. Both hold the same model objects,
     * so a tag checked while the list is filtered stays checked in the full list.
     */
    private static class TagListForSelectAdapter extends BaseAdapter implements Filterable {
        final LayoutInflater inflater;
        ArrayList<TagSelectedListModel> emailTagListModel;
        final ArrayList<TagSelectedListModel> emailTagListAll;
        final Activity activity;
        final TagListReturnFomPop tagListReturnFomPop;
        final String selectionType;
        final boolean DisplayOnlySelectedTags;

        public TagListForSelectAdapter(Activity activity1, ArrayList<TagSelectedListModel> EmailTagList, TagListReturnFomPop tagListReturnFomPop1, String SelectionType, boolean DisplayOnlySelectedTags) {
            this.activity = activity1;
            this.inflater = (LayoutInflater) activity1.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.emailTagListModel = EmailTagList;
            // Starts as the same list object as emailTagListModel. The filter later points
            // emailTagListModel at a subset, or back at this list.
            this.emailTagListAll = EmailTagList;
            this.tagListReturnFomPop = tagListReturnFomPop1;
            this.selectionType = SelectionType;
            this.DisplayOnlySelectedTags = DisplayOnlySelectedTags;
        }

        @Override
        public int getCount() {
            return emailTagListModel.size();
        }

        @Override
        public Object getItem(int position) {
            return emailTagListModel.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row views through ViewHolder. Checkbox visibility and tint are set once per
         * inflated view, while text, icon and checked state are rebound on every call.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View v = convertView;
            if (convertView == null) {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.tag_selecte_list_item, parent, false);
                holder.txt_header = v.findViewById(R.id.txtheader);
                holder.tag_item_linear = v.findViewById(R.id.tag_item_linear);
                holder.txt_subheader = v.findViewById(R.id.txtsubheader);
                holder.checkBox = v.findViewById(R.id.checkTag);
                holder.tag_item_linear = v.findViewById(R.id.tag_item_linear);
                holder.tag_icon = v.findViewById(R.id.tag_icon);

                // The checkbox is invisible in single-choice and display-only lists, but it still
                // takes the row's selected state further down.
                if (DisplayOnlySelectedTags || selectionType.equals("single-choice")) {
                    holder.checkBox.setVisibility(View.INVISIBLE);
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setVisibility(View.VISIBLE);
                }
                holder.checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(activity,
                        myPreference.getDataInt("THEME_COLOR_PRIMARY"))));

                v.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final String name = emailTagListModel.get(position).getName();

            String firstLetter = Utils.separateFullName(name);
            Resources resources = activity.getResources();
            int[] rainbow = resources.getIntArray(R.array.mdcolor_300);
            // A new random color from the mdcolor_300 array is chosen on every bind, so a row's
            // icon color changes whenever it is rebound by scrolling or notifyDataSetChanged.
            int randomColor = rainbow[new Random().nextInt(rainbow.length)];

            // Clears the recycled view's old background before the new oval is set.
            holder.tag_icon.setBackground(null);
            holder.tag_icon.setText(firstLetter);
            holder.tag_icon.setTypeface(holder.tag_icon.getTypeface(), Typeface.BOLD);

            /*BG*/
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(randomColor);
            /*BG*/
            holder.tag_icon.setBackground(shape);

            holder.txt_header.setText(name);

            holder.txt_subheader.setText("");
            // A recycled view still shows the previous row's check state, so it is reset from the
            // model every time.
            holder.checkBox.setChecked(emailTagListModel.get(position).isSelected());
            holder.tag_item_linear.setOnClickListener(v1 -> {
                // A single-choice tap looks the name up in the outer emailTagList to get its id,
                // closes the picker and returns one map. A name not found in that list returns an
                // empty list.
                if (selectionType.equals("single-choice")) {
                    ArrayList<HashMap<String, String>> tag_list = new ArrayList<>();
                    HashMap<String, String> hashMap = new HashMap<>();
                    for (int i = 0; i < emailTagList.size(); i++) {
                        Map<String, String> map = emailTagList.get(i);
                        if (map.get("name").equals(name)) {

                            hashMap.put("name", map.get("name"));
                            hashMap.put("id", map.get("id"));
                            tag_list.add(hashMap);
                            break;
                        }
                    }
                    AlertDialogCustom.dismissDialog(activity);
                    alertDialog_select.dismiss();
                    if (tagListReturnFomPop != null)
                        tagListReturnFomPop.ReturnSelectedTag(tag_list);
                } else {
                    // A multi-select tap toggles the model and the checkbox together. Deselecting
                    // also unchecks select-all, because not every row is selected any more.
                    if (emailTagListModel.get(position).isSelected()) {
                        holder.checkBox.setChecked(false);
                        emailTagListModel.get(position).setSelected(false);
                        select_all_checkbox.setChecked(false);
                    } else {
                        holder.checkBox.setChecked(true);
                        emailTagListModel.get(position).setSelected(true);
                    }
                }
            });

            // The CheckBox has already toggled itself when this runs, so its new state is copied
            // into the model, and select-all is cleared if the box was unchecked.
            holder.checkBox.setOnClickListener(v1 -> {
                if (select_all_checkbox.isChecked()) {
                    if (!holder.checkBox.isChecked()) {
                        select_all_checkbox.setChecked(false);

                    }
                }

                boolean status = ((CheckBox) v1).isChecked();
                emailTagListModel.get(position).setSelected(status);
            });

            return v;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        static class ViewHolder {
            public TextView txt_header;
            public TextView txt_subheader;
            public TextView tag_icon;
            public CheckBox checkBox;
            public LinearLayout tag_item_linear;
        }

        /**
         * Returns the same Filter instance on every call.
         */
        @Override
        public Filter getFilter() {
            return myFilter;
        }

        Filter myFilter = new Filter() {
            // Runs on a worker thread and only reads emailTagListAll to build a new list. Matching
            // is a case-insensitive substring test on name or description; for example "ho"
            // matches Hot and Photo. Null or empty text yields emailTagListAll itself.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                ArrayList<TagSelectedListModel> tempList = new ArrayList<>();
                //constraint is the result from text you want to filter against.
                if (constraint != null && constraint.length() != 0) {
                    int listSize = emailTagListAll.size();

                    for (int i = 0; i < listSize; i++) {
                        TagSelectedListModel listModel = emailTagListAll.get(i);
                        if (listModel.getName().toUpperCase().contains(constraint.toString().toUpperCase()) || listModel.getDescription().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            tempList.add(listModel);
                        }
                    }

                    //publish result can only take FilterResults objects
                    filterResults.values = tempList;
                    filterResults.count = tempList.size();
                } else {
                    filterResults.values = emailTagListAll;
                    filterResults.count = emailTagListAll.size();
                }
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and replaces only the shown list, leaving emailTagListAll
                // untouched.
                emailTagListModel = (ArrayList<TagSelectedListModel>) results.values;
                notifyDataSetChanged();
            }
        };

        /**
         * Reads emailTagListAll, the full unfiltered rows, so tags selected but hidden by the
         * search text are still included in the returned names.
         */
        public ArrayList<String> getSelectActorList() {
            ArrayList<String> selected_list = new ArrayList<>();
            int listSize = emailTagListAll.size();
            for (int i = 0; i < listSize; i++) {
                if (emailTagListAll.get(i).isSelected()) {
                    selected_list.add(emailTagListAll.get(i).getName());
                }
            }
            return selected_list;
        }

        //SetSelect multiple item
        public void selectAll() {
            // Marks only the rows now shown, so after filtering to "ho" the hidden rows keep their
            // earlier state.
            for (int i = 0; i < emailTagListModel.size(); i++) {
                emailTagListModel.get(i).setSelected(true);
            }
            notifyDataSetChanged();
        }

        /**
         * Like selectAll but clears the flag, again only on the rows now shown.
         */
        public void unselectAll() {
            for (int i = 0; i < emailTagListModel.size(); i++) {
                emailTagListModel.get(i).setSelected(false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Row model for the picker: the tag name, its description and a selection flag that the
     * adapter toggles and getSelectActorList reads. It is Serializable with a fixed version id.
     */
    public static class TagSelectedListModel implements Serializable {
        private static final long serialVersionUID = 1L;

        private String name;
        private String description;
        private boolean selected;

        public TagSelectedListModel() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setCount(String count) {
        }

        public void setId(String id) {
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Turns tag maps into picker rows. Each row starts unchecked and is checked when a
     * tagArrayList entry has the same name, or, for advance search, the same id. For example, rows
     * [A id 1, B id 2] with tagArrayList [{name: B}] give A unchecked and B checked.
     */
    public static ArrayList<TagSelectedListModel> TagList_Model(ArrayList<HashMap<String, String>> EmailTagList, ArrayList<HashMap<String, String>> tagArrayList, Activity activity1, boolean DisplayOnlySelectedTags) {
        ArrayList<TagSelectedListModel> tagSelectedListModel = new ArrayList<>();
        // In display-only mode the rows are the applied tags themselves, so the name match below
        // is skipped.
        if (DisplayOnlySelectedTags) {
            EmailTagList = tagArrayList;
        }

        for (int i = 0; i < EmailTagList.size(); i++) {
            HashMap<String, String> list_item = EmailTagList.get(i);
            // Campaign creation hides the tag named DND, in any letter case.
            if (activity1 instanceof CampaignCreateActivity
                    && list_item.getOrDefault("name", "").equalsIgnoreCase("DND")) {
                continue;
            }

            TagSelectedListModel dataobject = new TagSelectedListModel();
            dataobject.setName(list_item.getOrDefault("name", ""));
            dataobject.setCount(list_item.getOrDefault("count", "0"));
            dataobject.setId(list_item.getOrDefault("id", ""));
            dataobject.setDescription(list_item.getOrDefault("description", ""));
            dataobject.setSelected(false);

            if (!DisplayOnlySelectedTags) {
                // The name match is exact and case-sensitive, and entries without a name key are
                // ignored.
                if (tagArrayList != null && tagArrayList.size() > 0) {
                    for (int j = 0; j < tagArrayList.size(); j++) {
                        if (tagArrayList.get(j).containsKey("name")) {
                            if (tagArrayList.get(j).get("name").equals(list_item.get("name"))) {
                                dataobject.setSelected(true);
                                break;
                            }
                        }
                    }
                }
            }

            //FOR ADV SEARCH
            if (activity1 instanceof AdvanceSearchActivity) {
                // Advance search also matches by id, and this check runs even in display-only
                // mode; tagArrayList must be non-null here.
                for (int j = 0; j < tagArrayList.size(); j++) {
                    String id = tagArrayList.get(j).getOrDefault("id", "");
                    if (id != null && id.equals(list_item.getOrDefault("id", ""))) {
                        dataobject.setSelected(true);
                        break;
                    }
                }
            }

            tagSelectedListModel.add(dataobject);
        }
        return tagSelectedListModel;
    }

    /**
     * Shows a create-tag dialog and reports the new tag through createTagInterface. Checkout
     * builds the tag locally from the fields; other screens create a Tag entry on the server
     * through SetEntry.
     */
    public static void CreateTagPOP(final Activity activity, final CreateTagInterface createTagInterface) {
        myPreference = MySharedPreference.getInstance(activity);
        final LayoutInflater inflate = LayoutInflater.from(activity);
        View AlertView = inflate.inflate(R.layout.tag_view_create_pop, null);
        EditText et_name = AlertView.findViewById(R.id.et_name);
        EditText et_desc = AlertView.findViewById(R.id.et_desc);
        TextView countWords = AlertView.findViewById(R.id.countWords);
        Button btnSave = AlertView.findViewById(R.id.btnSave);
        Button btnCancel = AlertView.findViewById(R.id.btncancel);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle("Create Tag");
        builder.setView(AlertView);
        final android.app.AlertDialog dialog = builder.create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
        et_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {
                // Shows the typed length out of 20; for example "Hot" shows 3/20.
                int wordsLength = charSequence.length(); //gets the length of the edit text.
                countWords.setText(wordsLength + "/20");
            }

            @Override
            public void afterTextChanged(Editable arg0) {}

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
        });
        btnCancel.setOnClickListener(view -> dialog.dismiss());
        btnSave.setOnClickListener(view -> {
            String name = et_name.getText().toString();
            // An empty name keeps the dialog open with a warning. A name made only of spaces
            // passes this check.
            if (!name.isEmpty()) {
                if (activity instanceof CheckOutActivity) {

                    // Checkout gets a map with name and description only: no id and no server
                    // call.
                    ArrayList<HashMap<String, String>> response_array = new ArrayList<>();
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("name", name);
                    hashMap.put("description", et_desc.getText().toString());
                    response_array.add(hashMap);

                    dialog.dismiss();
                    createTagInterface.responseArray(response_array);

                } else {

                    AlertDialogCustom.showProgressDialog(activity, "Saving Tag...");
                    // Fields sent for the new Tag record; assigned_user_id is the logged-in user's
                    // id from preferences.
                    HashMap<String, Object> Param = new HashMap<>();
                    Param.put("name", name);
                    Param.put("description", et_desc.getText().toString());
                    Param.put("assigned_user_id", myPreference.getData("LOGIN_USER_ID"));

                    new SetEntry().getInstance(activity).setEntry(activity, "setentry-create", "", "", "Tag", Param, new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
                        @Override
                        public void onError(String message) {
                            // Network failures close the progress dialog and the create dialog,
                            // then pass the message on.
                            activity.runOnUiThread(() -> {
                                AlertDialogCustom.dismissDialog(activity);
                                createTagInterface.errorMessage(message);
                                dialog.dismiss();
                            });
                        }

                        @Override
                        public void onResponse(String response) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialogCustom.dismissDialog(activity);
                                    // An empty or "null" body reports an error through the
                                    // callback and also shows an error dialog here, while the
                                    // create dialog stays open.
                                    if (response.isEmpty() || response.equals("null")) {
                                        createTagInterface.errorMessage(activity.getResources().getString(R.string.empty_response));
                                        AlertDialogCustom.showDialog(activity,
                                                activity.getResources().getString(R.string.error),
                                                activity.getResources().getString(R.string.empty_response),
                                                "MESSAGE_ERROR_TYPE");
                                    } else {
                                        try {
                                            JSONObject result_obj = new JSONObject(response);
                                            // The create dialog closes as soon as the body parses
                                            // as JSON, before the status is checked.
                                            dialog.dismiss();
                                            // Only an Integer 200 passes. A status sent as the
                                            // string "200" fails the equals check and maps to 0.
                                            int status = result_obj.get("status").equals(200) ? 200 : 0;
                                            if (status == 200) {
                                                // A 200 reply can still carry error_message, which
                                                // is treated as a failure.
                                                if (result_obj.has("error_message")) {
                                                    createTagInterface.errorMessage(result_obj.getString("error_message"));
                                                } else {
                                                    ArrayList<HashMap<String, String>> response_array = new ArrayList<>();
                                                    HashMap<String, String> hashMap = new HashMap<>();
                                                    // Every entry_list field is copied as a string into
                                                    // one map, so the callback receives a one-element
                                                    // list.
                                                    JSONObject entry_list = result_obj.getJSONObject("entry_list");
                                                    Iterator<String> keys = entry_list.keys();
                                                    while (keys.hasNext()) {
                                                        String currentKey = keys.next();
                                                        String value = entry_list.getString(currentKey);
                                                        hashMap.put(currentKey, value);
                                                    }
                                                    response_array.add(hashMap);
                                                    createTagInterface.responseArray(response_array);
                                                }
                                            } else {
                                                // Non-200 statuses are turned into a message by
                                                // APIErrorHandling.
                                                createTagInterface.errorMessage(APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(activity, result_obj));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // Unparseable JSON, or a missing status or entry_list
                                            // field, reports the error_500 string.
                                            createTagInterface.errorMessage(activity.getResources().getString(R.string.error_500));
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            } else {
                ToastMsgCustom.ShowWarningMsg(activity, "Tag Name Required...!");
            }
        });
    }

    /**
     * Result of CreateTagPOP: responseArray holds one map for the new tag, and errorMessage gives
     * the text to show.
     */
    public interface CreateTagInterface {
        void responseArray(ArrayList<HashMap<String, String>> responseArray);

        void errorMessage(String error_msg);
    }

    /**
     * Result of Set_tagData_API: either the server's tag list for the record or an error message.
     */
    public interface SetTagDataResponseError {
        void SetTagDataResponse(ArrayList<HashMap<String, String>> response);

        void SetTagDataError(String errorResponse);
    }

    /**
     * Receives the tags the picker returns. The map keys depend on the path taken, for example
     * name and id from Done, or the server's fields after a save.
     */
    public interface TagListReturnFomPop {
        void ReturnSelectedTag(ArrayList<HashMap<String, String>> selected_list);
    }

    /**
     * Sends the record's tag list through SetTagData and parses the reply on the UI thread.
     */
    public static void Set_tagData_API(final Activity activity, String module_name, String record_id, final ArrayList<HashMap<String, String>> tag_list, final SetTagDataResponseError setTagDataResponseError) {
        new SetTagData().setTag(activity, module_name, record_id, tag_list, new SetTagData.VolleyResponseListener() {

            // Transport errors close the progress dialog and show the HTTP error here;
            // setTagDataResponseError is not called on this path.
            @Override
            public void onError(String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialogCustom.dismissDialog(activity);
                        APIErrorHandling.Companion.displayHttpErrorHandling(activity, message);
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Runs before any parsing, so it happens for every reply, including error
                        // replies.
                        Background.deleteCache(activity);
                        if (response.isEmpty() || response.equals("null")) {
                            setTagDataResponseError.SetTagDataError(activity.getResources().getString(R.string.empty_response));
                        } else {
                            try {
                                JSONObject result_obj = new JSONObject(response);
                                // Same rule as in CreateTagPOP: the status must be the Integer
                                // 200.
                                int status = result_obj.get("status").equals(200) ? 200 : 0;
                                if (status == 200) {
                                    if (result_obj.has("error_message")) {
                                        setTagDataResponseError.SetTagDataError(result_obj.getString("error_message"));
                                    } else {
                                        ArrayList<HashMap<String, String>> response_array = new ArrayList<>();
                                        // Each tag_details object becomes one map with every value
                                        // as a string, and an empty array gives an empty list.
                                        JSONArray tag_details = result_obj.getJSONArray("tag_details");
                                        for (int i = 0, size = tag_details.length(); i < size; i++) {
                                            HashMap<String, String> hashMap = new HashMap<>();
                                            JSONObject jsonObject = tag_details.getJSONObject(i);
                                            Iterator<String> keys = jsonObject.keys();
                                            while (keys.hasNext()) {
                                                String currentKey = keys.next();
                                                String value = jsonObject.getString(currentKey);
                                                hashMap.put(currentKey, value);
                                            }

                                            response_array.add(hashMap);
                                        }

                                        setTagDataResponseError.SetTagDataResponse(response_array);
                                    }
                                } else {
                                    setTagDataResponseError.SetTagDataError(APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(activity, result_obj));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Parse errors here use generic_error, while CreateTagPOP uses
                                // error_500.
                                setTagDataResponseError.SetTagDataError(activity.getResources().getString(R.string.generic_error));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Finds the index of the first map in the list that contains the given
     * value. If no match is found, the index is -1.
     *
     * @param name the value to look for among the values of each map in the list.
     * @return the index of the matching map in the list
     */

    static public int indexForTagName(String name, ArrayList<HashMap<String, String>> objArrayList) {
        // Checks every value, not just the name, so passing "5" also matches a map whose id is
        // "5". The first match in list order wins.
        for (int i = 0; i < objArrayList.size(); i++) {
            if (objArrayList.get(i).containsValue(name)) {
                return i;
            }
        }
        return -1;
    }
}
