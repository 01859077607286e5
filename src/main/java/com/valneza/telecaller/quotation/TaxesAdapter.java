/*
 * Shows one label-and-input row for each map in arrayList and gathers each row's EditText into
 * chargesList, a list the caller supplies and shares. Binding tags each EditText with its field
 * key and the kind "text", then registers a watcher that passes the whole list to the ChargesData
 * callback on every text change. When a bind finds one more view in the list than there are rows,
 * it also hands the list over through getAllChargesView. Callbacks start only after setChargesData
 * has been called; before that, binds and edits report nothing.
 */
package com.valneza.telecaller.quotation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.telecaller.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TaxesAdapter extends RecyclerView.Adapter<TaxesAdapter.viewHolder>
{
    /**
     * Null until setChargesData runs, and every callback site checks it, so an unset callback
     * silently drops the events.
     */
    private ChargesData chargesData;
    /**
     * Each map becomes one row, and getItemCount returns the size of this list.
     */
    private final ArrayList<HashMap<String, Object>> arrayList;
    /**
     * Owned by the caller and appended to here, so views the caller put in it beforehand count
     * toward the size check in onBindViewHolder.
     */
    private final ArrayList<View> chargesList;

    public TaxesAdapter(Context context, ArrayList<HashMap<String, Object>> arrayList, ArrayList<View> chargesList) {
        this.arrayList = arrayList;
        this.chargesList = chargesList;
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.taxes_layout, parent, false);
        return new viewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull viewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Each map is expected to hold a single entry, the field key mapped to its label. With
        // more entries, the last one wins the label and tag, and the same EditText is added to
        // chargesList only once.
        for (Map.Entry<String, Object> entry : arrayList.get(position).entrySet()) {
            holder.textViewLabel.setText(entry.getValue().toString());
            // Key and kind travel on the view as tags, so whoever receives chargesList can tell
            // the fields apart without this adapter's maps.
            holder.editTextTax.setTag(R.id.name, entry.getKey());
            holder.editTextTax.setHint(R.string.enter_text);
            holder.editTextTax.setTag(R.id.view_type, "text");
            // This adds to the list only when the EditText is not already in it, so a rebound or
            // recycled holder does not add its EditText again.
            if (!chargesList.contains(holder.editTextTax)) {
                chargesList.add(holder.editTextTax);
            }

            holder.editTextTax.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Sends the full list rather than the edited text, so the receiver reads every
                    // field again on each change.
                    if (s.toString() != null && chargesData != null && position != RecyclerView.NO_POSITION) {
                        chargesData.sendCharges(chargesList);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Fires when the list size equals the row count plus one. For example, with 3 rows it
            // fires on a bind that finds 4 views in chargesList.
            if (chargesData != null && position != RecyclerView.NO_POSITION && arrayList.size() + 1 == chargesList.size()) {
                chargesData.getAllChargesView(chargesList);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 marks the last row only when it sits at an even index, that is when the item
        // count is odd. With 3 rows, position 2 gets type 2; with 4 rows, position 3 gets type 1.
        // onCreateViewHolder ignores viewType, so both types inflate the same layout.
        if (position == arrayList.size() - 1 && position % 2 == 0) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public long getItemId(int position) {
        // Defers to RecyclerView.Adapter, which returns NO_ID, so rows have no stable ids.
        return super.getItemId(position);
    }

    protected static class viewHolder extends RecyclerView.ViewHolder {
        TextView textViewLabel;
        EditText editTextTax;
        LinearLayout taxRootLayout;

        public viewHolder(@NonNull View itemView) {

            super(itemView);
            textViewLabel = itemView.findViewById(R.id.txt_label);
            editTextTax = itemView.findViewById(R.id.edit_tax_field);
            taxRootLayout = itemView.findViewById(R.id.tax_root_layout);
        }
    }

    public void setChargesData(ChargesData chargesData) {
        this.chargesData = chargesData;
    }

    /**
     * Implemented by the host screen to receive chargesList: getAllChargesView is called when the
     * size condition in onBindViewHolder holds, and sendCharges after each text change.
     */
    public interface ChargesData {
        void getAllChargesView(ArrayList<View> chargesList);

        void sendCharges(ArrayList<View> chargesList);
    }
}
