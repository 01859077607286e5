/*
 * Backs a searchable pick list in which each row is a map of key to display text, and tracks the
 * chosen entries in a key-to-value map that callers read back through getSelectedValuesList. The
 * constructor seeds that map from a list of previously chosen keys. getView then draws each row,
 * greys out rows whose keys are missing from enable_dom_item when that map is non-empty, and wires
 * clicks according to selectionType. In "multi-choice" mode, clicks toggle a row's entries and
 * report through a static listener whether every shown row is chosen; any other mode adds the
 * clicked row and hands it to a second static listener. The Filter swaps the shown list without
 * touching the full list, and selectAll and unselectAll rewrite the selection and rebind.
 */
package com.valneza.telecaller.advanceSearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valneza.telecaller.R;
import com.valneza.telecaller.singleton.MySharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SelectingItemsAdapter extends BaseAdapter implements Filterable {

    /**
     * Full, unfiltered list. It starts as the same list object as mapArrayList, and the filter
     * searches it and restores it on an empty query.
     */
    private final ArrayList<LinkedHashMap<String, String>> NewMapArrayList;
    final Filter myFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            ArrayList<LinkedHashMap<String, String>> tempList = new ArrayList<LinkedHashMap<String, String>>();
            // A null or empty query restores the full list rather than giving an empty result.
            if (charSequence != null && charSequence.length() != 0) {

                int NewMapArrayListCount =  NewMapArrayList.size();
                for (int i = 0; i < NewMapArrayListCount; i++) {
                    LinkedHashMap<String,String> rateItem = NewMapArrayList.get(i);
                    for (Map.Entry<String, String> entry : rateItem.entrySet()) {

                        // A row is kept when one of its values contains the query, ignoring case;
                        // for example the query "ab" matches the value "Cabin".
                        if( entry.getValue().toUpperCase().contains(charSequence.toString().toUpperCase()) ||
                                entry.getValue().toUpperCase().contains(charSequence.toString().toUpperCase()) ) {

                            tempList.add(rateItem);

                        }

                    }

                }
                //following two lines is very important
                //as publish result can only take FilterResults objects
                filterResults.values = tempList;
                filterResults.count = tempList.size();
            } else {

                filterResults.values = NewMapArrayList;
                filterResults.count = NewMapArrayList.size();

            }
            return filterResults;
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread after filtering. Only the shown list is replaced, so the
            // positions used by getView and the click handlers refer to the filtered rows from
            // here on.
            mapArrayList = (ArrayList<LinkedHashMap<String,String>>) filterResults.values;
            notifyDataSetChanged();
        }
    };


    public interface ReturnSingleChoiceClick {
        void ReturnSingleValue(final HashMap<String, String> selectedValue);
    }
    public interface SelectAllEventInterface{
        void SelectAllEvent(final boolean allSelectType);
    }


    private final Context context;
    /**
     * Static, so one listener is shared by every instance of this adapter, and the most recent
     * registration replaces the previous one.
     */
    private static ReturnSingleChoiceClick returnSingleChoiceClick;
    private static SelectAllEventInterface selectAllEventInterface;
    private ArrayList<LinkedHashMap<String, String>> mapArrayList;
    /**
     * Key-to-value map of chosen entries. A row counts as chosen when any of its keys is present
     * here.
     */
    private HashMap<String, String> FinalSelectedValues;
    private final LayoutInflater inflater;
    private final HashMap<String, String> enable_dom_item;
    private final String selectionType;
    private final MySharedPreference myPreference;
    public SelectingItemsAdapter(Context context, ArrayList<LinkedHashMap<String, String>> mapArrayList,
                                 ArrayList<String> previous,String selectionType, HashMap<String, String> enable_dom_item) {

        this.inflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.mapArrayList = mapArrayList;
        this.NewMapArrayList =  mapArrayList;
        this.enable_dom_item = enable_dom_item;
        this.selectionType=selectionType;
        FinalSelectedValues = new HashMap<>();
        AddPreviousValue(previous, FinalSelectedValues, mapArrayList);
        myPreference= MySharedPreference.getInstance(this.context);
    }

    /**
     * Copies every entry, from any row, whose key appears in previous into FinalSelectedValues.
     * Keys in previous that match no row are ignored, and nothing happens when either list is
     * empty.
     */
    private void AddPreviousValue(ArrayList<String> previous, HashMap<String, String> FinalSelectedValues, ArrayList<LinkedHashMap<String, String>> mapArrayList) {
        if (previous.size()> 0 && mapArrayList.size()>0){
            for (int i = 0; i < mapArrayList.size(); i++) {
                LinkedHashMap<String, String> curSelectedVal= mapArrayList.get(i);
                for (Map.Entry<String, String> entry : curSelectedVal.entrySet()) {
                    if (previous.contains(entry.getKey())){
                        FinalSelectedValues.put(entry.getKey(),entry.getValue());
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mapArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mapArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tag_selecte_list_item, parent, false);
            holder.txt_header = convertView.findViewById(R.id.txtheader);
            holder.tag_item_linear = convertView.findViewById(R.id.tag_item_linear);
            holder.txt_subheader = convertView.findViewById(R.id.txtsubheader);
            // The subheader and icon are hidden and the checkbox is tinted only when a new row
            // view is inflated; recycled views keep those settings.
            holder.txt_subheader.setVisibility(View.GONE);
            holder.checkBox = convertView.findViewById(R.id.checkTag);
            holder.tag_item_linear = convertView.findViewById(R.id.tag_item_linear);
            holder.tag_icon = convertView.findViewById(R.id.tag_icon);
            holder.tag_icon.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            // The stored preference int is used as a color resource id.
            holder.checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context,myPreference.getDataInt("THEME_COLOR_PRIMARY"))));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if(mapArrayList.size() > 0) {

            LinkedHashMap<String, String> rateItem = (LinkedHashMap<String, String>) getItem(position);
            // Each entry overwrites the header text and the enabled state, so for a row with
            // several entries the last entry in insertion order decides what is shown.
            for (Map.Entry<String, String> entry : rateItem.entrySet()) {

                holder.txt_header.setText(entry.getValue());
                // An empty enable_dom_item leaves every row enabled; otherwise only rows whose key
                // is in it stay black and clickable.
                if (!enable_dom_item.isEmpty()) {

                    if (enable_dom_item.containsKey(entry.getKey())) {
                        holder.txt_header.setTextColor(Color.BLACK);
                        holder.tag_item_linear.setEnabled(true);
                    }
                    else {

                        holder.txt_header.setTextColor(Color.GRAY);
                        holder.tag_item_linear.setEnabled(false);

                    }

                }
                else{
                    holder.txt_header.setTextColor(Color.BLACK);
                    holder.tag_item_linear.setEnabled(true);

                }

            }


            if (selectionType.equals("multi-choice")) {

                holder.checkBox.setVisibility(View.VISIBLE);
                boolean IsKeyExist = CheckKeyExistsOrNot(FinalSelectedValues, rateItem);
                holder.checkBox.setChecked(IsKeyExist);
                // Listeners are reattached on every bind so that the captured position and holder
                // match the row this view now shows. A row click toggles: if any of the row's keys
                // is selected, all of its keys are removed; otherwise all of its entries are
                // added.
                holder.tag_item_linear.setOnClickListener(v -> {
                    HashMap<String, String> backEnd_value = GetBackEndValue(position);
                    boolean IsKeyExist1 = CheckKeyExistsOrNot(FinalSelectedValues, rateItem);
                    if(IsKeyExist1){

                       for (Map.Entry<String, String> keyvalue : backEnd_value.entrySet()) {

                           FinalSelectedValues.remove(keyvalue.getKey());

                       }
                        holder.checkBox.setChecked(false);
                    } else{
                        FinalSelectedValues.putAll(backEnd_value);
                        holder.checkBox.setChecked(true);
                    }
                    // Reports true when the selected entry count equals the shown row count; with
                    // one entry per row, selecting all 3 of 3 rows gives 3 == 3 and so true. The
                    // listener must be registered through GetSelectAllEventInterface before this
                    // runs.
                    selectAllEventInterface.SelectAllEvent(FinalSelectedValues != null && mapArrayList != null && FinalSelectedValues.size() == mapArrayList.size());
                });
                holder.checkBox.setOnClickListener(v -> {
                    // isChecked already holds the new state after the tap, so it decides whether
                    // to add or remove the row's entries.
                    boolean ischecked = holder.checkBox.isChecked();
                    HashMap<String, String> backEnd_value = GetBackEndValue(position);
                    if(ischecked){
                        FinalSelectedValues.putAll(backEnd_value);
                    }else{
                        for (Map.Entry<String, String> keyvalue : backEnd_value.entrySet()) {
                            FinalSelectedValues.remove(keyvalue.getKey());
                        }
                    }
                    selectAllEventInterface.SelectAllEvent(FinalSelectedValues != null && mapArrayList != null && FinalSelectedValues.size() == mapArrayList.size());
                });
                // Also runs on every bind, so the select-all state is refreshed whenever rows are
                // redrawn, including after selectAll and unselectAll.
                selectAllEventInterface.SelectAllEvent(FinalSelectedValues != null && mapArrayList != null && FinalSelectedValues.size() == mapArrayList.size());
            }
            else {

                // INVISIBLE hides the checkbox but keeps its space in the row layout.
                holder.checkBox.setVisibility(View.INVISIBLE);
                holder.tag_item_linear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Single choice adds the clicked row's entries without clearing earlier
                        // ones, then passes the row to the listener registered through
                        // GetSingleItemSelected, which must be set before a click.
                        FinalSelectedValues.putAll(GetBackEndValue(position));
                        returnSingleChoiceClick.ReturnSingleValue(GetBackEndValue(position));

                    }
                });

            }

        }else{
            holder.txt_header.setText(R.string.No_data_found);
        }
        return convertView;
    }

    /**
     * Returns true as soon as any key of the row is found in the selected map; an empty row or an
     * empty map gives false.
     */
    private boolean CheckKeyExistsOrNot(HashMap<String, String> finalSelectedValues, LinkedHashMap<String, String> rateItem) {
        boolean IsSelected = false;
        for (Map.Entry<String, String> keyvalue : rateItem.entrySet()) {
            for (Map.Entry<String, String> Previouskeyvalue : finalSelectedValues.entrySet()) {
                if (keyvalue.getKey().equals(Previouskeyvalue.getKey())){
                    IsSelected = true;
                    break;
                }
            }
            if (IsSelected==true){
                break;
            }
        }
        return IsSelected;
    }

    static class ViewHolder {
        public TextView txt_header;
        public TextView txt_subheader;
        public CheckBox checkBox;
        public LinearLayout tag_item_linear;
        public TextView tag_icon;
    }

    @Override
    public Filter getFilter() {
        return myFilter;
    }

    private HashMap<String, String> GetBackEndValue(final int position) {
        // Returns the stored row map itself from the currently shown list, so changes made to the
        // result alter that row.
        return mapArrayList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public HashMap<String, String> getSelectedValuesList() {
        // Returns the live map, not a copy. unselectAll clears this same object, while selectAll
        // replaces it, so a map obtained earlier does not reflect a later selectAll.
        return FinalSelectedValues;
    }

    public void GetSingleItemSelected(ReturnSingleChoiceClick returnSingleChoiceClick) {

        SelectingItemsAdapter.returnSingleChoiceClick=returnSingleChoiceClick;

    }

    public void GetSelectAllEventInterface(SelectAllEventInterface selectAllEventInterface) {

        SelectingItemsAdapter.selectAllEventInterface=selectAllEventInterface;

    }

    public void selectAll() {


        if (mapArrayList!=null && mapArrayList.size()>0){

            // Builds a new map from all entries of the shown rows only, so after filtering, hidden
            // rows are left unselected; with an empty list the existing selection is kept.
            FinalSelectedValues = new HashMap<>();

            for (int i = 0; i < mapArrayList.size(); i++) {

                LinkedHashMap<String, String> rateItem= mapArrayList.get(i);
                FinalSelectedValues.putAll(rateItem);

            }
        }

        notifyDataSetChanged();
    }

    public void unselectAll() {

        if (FinalSelectedValues!=null){
            // Clears in place when the map exists, so references already handed out by
            // getSelectedValuesList see the empty selection.
            FinalSelectedValues.clear();
        }else{
            FinalSelectedValues = new HashMap<>();
        }

        notifyDataSetChanged();
    }

}
