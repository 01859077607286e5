/*
 * Binds a list of quotation line items to RecyclerView rows that show name, quantity, unit price
 * and amount, with edit and delete icons on each row. The list is held by reference, so removals
 * made here change the caller's list, and the ItemRemoveListener hears of each deletion and each
 * edit tap. A delete first shows a confirmation dialog; only the positive button runs remove() and
 * refreshes the rows. Amounts of 10,000,000 or more are shown divided by that figure with a " Cr"
 * suffix, and quantities are cut to two decimals.
 */
package com.valneza.telecaller.quotation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valneza.telecaller.R;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.mikepenz.iconics.view.IconicsTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AddProductAdapter extends RecyclerView.Adapter<AddProductAdapter.ViewHolder> {

    /**
     * Same list object the caller passed in, never copied, so both sides see every removal and
     * clear().
     */
    private final ArrayList<LineItems> lineItems;
    private final Activity activity;
    private final ItemRemoveListener itemRemoveListener;

    /**
     * Callback to the host: onRemove receives the whole list after a deletion, and onItemEdit
     * receives the tapped item, the flag true and its bound position.
     */
    public interface ItemRemoveListener {
        void onRemove(ArrayList<LineItems> lineItems);

        void onItemEdit(LineItems lineItems, boolean flag, int pos);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvQuantity;
        public TextView tvPrice;
        public TextView tvAmount;
        IconicsTextView imgCancel;
        IconicsTextView imgEdit;
        LinearLayout relMain;

        ViewHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tv_product_name);
            tvAmount = v.findViewById(R.id.tv_net_amount);
            tvQuantity = v.findViewById(R.id.txt_quantity);
            tvPrice = v.findViewById(R.id.tv_price);
            relMain = v.findViewById(R.id.rel_main);
            imgEdit = v.findViewById(R.id.img_edit);
            imgCancel = v.findViewById(R.id.img_cancel);
        }
    }

    public AddProductAdapter(Activity activity, ArrayList<LineItems> lineItems, ItemRemoveListener itemRemoveListener) {
        this.activity = activity;
        this.lineItems = lineItems;
        this.itemRemoveListener = itemRemoveListener;
    }

    @Override
    public AddProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(activity).inflate(R.layout.recycler_new_product, parent, false);

        // Re-checked for every holder created; when the APP_SCREEN_SECURED preference is on,
        // FLAG_SECURE is set on the whole activity window, not just this row.
        if (MySharedPreference.getInstance(activity).getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        return new ViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView never reuses a holder made for one
        // position at another.
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.tvName.setText(FromHtml.getHtmlBoldUnderLine(lineItems.get(position).getName(),false,false));
        holder.tvPrice.setText(FormatAmount(lineItems.get(position).getUnitPrice()));


        // Only items whose subscription flag is exactly "1" may show the subscription total; every
        // other item shows its subtotal.
        if (lineItems.get(position).getSubscriptionBased().equals("1")) {
            double amount = 0.0;
            try{
                // An unparsable total leaves amount at 0.0, so the row falls back to the subtotal
                // below.
                amount = Double.parseDouble(lineItems.get(position).getTotalSubscriptionAmount());
            }catch (Exception e){

            }

            if (amount <= 0.0) {
                holder.tvAmount.setText(FormatAmount(lineItems.get(position).getSubTotal()));
            } else {
                holder.tvAmount.setText(FormatAmount(lineItems.get(position).getTotalSubscriptionAmount()));
            }
        } else {
            holder.tvAmount.setText(FormatAmount(lineItems.get(position).getSubTotal()));
        }

        // Quantity is cut, not rounded, to two decimals, e.g. "3.456" shows as "3.45".
        holder.tvQuantity.setText(StringConversion(lineItems.get(position).getQuantity()));

        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time, and dismisses any open custom dialog
                // after the host is notified.
                itemRemoveListener.onItemEdit(lineItems.get(position), true, position);
                AlertDialogCustom.dismissDialog(activity);
            }
        });

        holder.imgCancel.setOnClickListener(v -> {

            // Nothing is removed until the user confirms; REMOVE deletes the row, while CANCEL
            // only closes the dialog.
            AlertDialogCustom.showQuestionDialog(activity, "REMOVE", "CANCEL",
                    "Confirmation!", "Are you sure you want to delete this Product ?",
                    new AlertDialogCustom.AlertDialogClickListener() {
                        @Override
                        public void positiveClickListener() {
                            remove(position);
                            // Rebinding the rows from the removed slot onward gives their click
                            // listeners the new positions.
                            notifyItemRangeChanged(position, lineItems.size());
                            AlertDialogCustom.dismissDialog(activity);
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(activity);
                        }
                    });


        });
    }

    /**
     * Truncates a decimal string to at most two digits after the point, using substring rather
     * than arithmetic. For "12.345", the point is at 2, allowedDigits is 4 and the length is 6, so
     * the result is "12.34". "12.3" has length 4, which is not above 4, so it is kept. Strings
     * with no point, or with the point first, come back unchanged.
     */
    private String StringConversion(String number) {
        if (number.indexOf(".") > 0) {
            int decimalPoint = number.indexOf(".");
            int remainingDigits = number.length();
            int allowedDigits = decimalPoint + 2;

            if (allowedDigits < remainingDigits) {
                number = number.substring(0, decimalPoint + 3);
            }
        }

        return number;
    }


    @Override
    public int getItemCount() {
        return lineItems.size();
    }

    /**
     * Deletes the item by object rather than by index, refreshes every row, and then hands the
     * shortened list to the listener.
     */
    public void remove(int position) {
        if (lineItems.get(position).getProductGroupID() != null && !lineItems.get(position).getProductGroupID().isEmpty() && !lineItems.get(position).getProductGroupID().equals("")) {
            lineItems.remove(lineItems.get(position));
        } else {
            lineItems.remove(lineItems.get(position));
        }

        notifyDataSetChanged();

        // The listener gets the very list object this adapter displays.
        itemRemoveListener.onRemove(lineItems);
    }

    /**
     * Below 10,000,000 the input string is returned unchanged. At or above it, the value is
     * divided by 10,000,000 and formatted with at most two decimals plus " Cr": "25000000" gives
     * "2.5 Cr" and "123456789" gives "12.35 Cr". Non-numeric text makes parseDouble throw
     * NumberFormatException.
     */
    private String FormatAmount(String amt) {
        if (amt == null || amt.equals("")) {
            // Null or empty amounts display as "00.0".
            amt = "00.0";
        }
        double value = Double.parseDouble(amt);

        if (value >= 10000000) {
            DecimalFormat df = new DecimalFormat("#.##");
            return df.format((value / 10000000)) + " Cr";
        }

        return amt;
    }


    /**
     * Empties the shared list without notifying the adapter, so the caller must trigger a refresh.
     */
    public void clear() {
        lineItems.clear();
    }
}
