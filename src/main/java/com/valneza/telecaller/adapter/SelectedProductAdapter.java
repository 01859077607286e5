/*
 * Lists the products chosen in DynamicCreateActivity, one row each showing the map values under
 * "product_name", "price", "quantity" and "amount". The adapter works directly on the caller's
 * list, so a confirmed delete removes the entry from the same list the activity holds. Each row's
 * delete icon opens a yes/no question dialog through AlertDialogCustom. Only the positive answer
 * removes the entry and refreshes the list, while both answers dismiss the dialog.
 */
package com.valneza.telecaller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.DynamicCreateActivity;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectedProductAdapter extends RecyclerView.Adapter<SelectedProductAdapter.ViewHolder> {

    private final DynamicCreateActivity activity;
    /**
     * The caller's own list; removals here are seen by the activity, and entries it adds show up
     * after it notifies the adapter.
     */
    private final ArrayList<HashMap<String, String>> productsList;
    final MySharedPreference myPreference;

    public SelectedProductAdapter(DynamicCreateActivity activity, ArrayList<HashMap<String, String>> productsList) {
        this.activity = activity;
        this.productsList = productsList;
        myPreference = MySharedPreference.getInstance(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                         int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.recyclerview_items, parent, false);
        // When the preference is on, FLAG_SECURE is set on the activity's window each time a row
        // view is created.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,
                                 int position) {
        // Each value is shown exactly as stored, with no number formatting.
        holder.tvName.setText(productsList.get(position).get("product_name"));
        holder.tvPrice.setText(productsList.get(position).get("price"));
        holder.tvQuantity.setText(productsList.get(position).get("quantity"));
        holder.tvAmount.setText(productsList.get(position).get("amount"));

        holder.ibDeleteProduct.setOnClickListener(view -> {
            AlertDialogCustom.showQuestionDialog(activity, activity.getString(R.string.yes), activity.getString(R.string.no),
                    activity.getString(R.string.confirmation), activity.getString(R.string.delete_confirmation_msg),
                    new AlertDialogCustom.AlertDialogClickListener() {
                        @Override
                        public void positiveClickListener() {

                            // position is the one captured at bind time; notifyDataSetChanged
                            // rebinds every row, so with three rows, removing index 1 rebinds the
                            // old index 2 as 1 with a fresh listener.
                            productsList.remove(position);
                            notifyDataSetChanged();

                            AlertDialogCustom.dismissDialog(activity);
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(activity);
                        }
                    });
        });

        holder.ibEditProduct.setOnClickListener(view -> {

        });
    }

    @Override
    public int getItemCount() {
        return productsList.size();
    }

    /**
     * Looks up the row's views once per inflated layout so binding only sets text and listeners.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView tvName;
        public final TextView tvAmount;
        public final TextView tvQuantity;
        public final TextView tvPrice;
        final IconicsTextView ibDeleteProduct;
        final IconicsTextView ibEditProduct;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvQuantity = itemView.findViewById(R.id.tvQuantity);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            ibDeleteProduct = itemView.findViewById(R.id.ib_delete_product);
            ibEditProduct = itemView.findViewById(R.id.ib_edit_product);
        }
    }
}
