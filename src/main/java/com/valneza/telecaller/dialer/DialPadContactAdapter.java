/*
 * Shows contact entries for the dial pad in a RecyclerView, each with a photo loaded from its URI
 * or a coloured initials badge. It narrows them by name or number with the same two-list scheme as
 * the call-log adapter: callLogListsAll is searched and callLogLists is displayed. It also
 * declares OnItemClick, the callback both dial-pad adapters use to pass a tapped row's number to
 * the host. Construction requires the context to implement that callback.
 */
package com.valneza.telecaller.dialer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.telecaller.R;
import com.valneza.telecaller.models.CallogsList;
import com.valneza.telecaller.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class DialPadContactAdapter extends RecyclerView.Adapter<DialPadContactAdapter.viewHolder> implements Filterable {
    private final Context context;
    /**
     * Receives the number of a tapped row. The field is public, but the constructor fills it from
     * the context.
     */
    public OnItemClick onItemClickListener;
    /**
     * Displayed rows. The field is public, and getItemCount and binding read whatever list it
     * holds at the time.
     */
    public ArrayList<CallogsList> callLogLists;
    private ArrayList<CallogsList> callLogListsAll;

    public interface OnItemClick {
        /**
         * Called with the getDestiNo value of the tapped row.
         */
        void onClickItem(String destiNo);
    }

    public DialPadContactAdapter(Context context, ArrayList<CallogsList> callLogLists) {
        this.context = context;
        this.callLogLists = callLogLists;
        this.callLogListsAll = callLogLists;

        try {
            onItemClickListener = (OnItemClick) context;
        } catch (ClassCastException e) {
            // A context without OnItemClick stops construction here with a ClassCastException that
            // names the context.
            throw new ClassCastException(context.toString() + " must implement passBack listener");
        }

    }

    @Override
    public Filter getFilter() {
        return new ValueFilter();
    }

    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // The name test ignores case and the number test is a plain substring check. An empty
            // or null query yields callLogListsAll itself.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<CallogsList> filterList = new ArrayList<CallogsList>();
                for (int i = 0; i < callLogListsAll.size(); i++) {
                    CallogsList data = callLogListsAll.get(i);
                    String setName = data.getPnName();
                    String setNumber = data.getDestiNo();

                    // Null fields become empty strings so toUpperCase and contains cannot throw.
                    setName = setName == null ? "" : setName;
                    setNumber = setNumber == null ? "" : setNumber;
                    if (setName.toUpperCase().contains(constraint.toString().toUpperCase()) || setNumber.contains(constraint.toString())) {
                        filterList.add(data);
                    }
                }

                results.count = filterList.size();
                results.values = filterList;

            } else {
                results.count = callLogListsAll.size();
                results.values = callLogListsAll;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. The cast matches the ArrayList that performFiltering stores.
            callLogLists = (ArrayList<CallogsList>) results.values;
            notifyDataSetChanged();
        }

    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list, parent, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewHolder holder, int position) {
        // This uses the position argument, which stays valid while layout changes are pending.
        @SuppressLint("RecyclerView") int index = position;
        // This read sits outside the try, so an out-of-range position throws instead of being
        // logged.
        final CallogsList todoList = callLogLists.get(index);

        try {
            // String.valueOf turns a null name or number into the text "null" instead of throwing.
            holder.txtContactName.setText(String.valueOf(todoList.getPnName()));
            holder.txtContactPhoneNumber.setText(String.valueOf(todoList.getDestiNo()));

            try {
                Uri contactPhoto = null;
                // A null or empty photo URL leaves contactPhoto null, which selects the initials
                // branch.
                if (todoList.getPhotoUrl() != null && !todoList.getPhotoUrl().isEmpty())
                    contactPhoto = Uri.parse(todoList.getPhotoUrl());
                // Clears any photo left from the row's previous binding before choosing what to
                // show.
                holder.imgViewContactPhoto.setImageBitmap(null);
                if (contactPhoto != null) {
                    holder.imgViewContactPhoto.setVisibility(View.VISIBLE);
                    holder.txt_Initials.setVisibility(View.GONE);
                    holder.imgViewContactPhoto.setImageURI(contactPhoto);
                    // Background and padding are cleared so the photo fills the circular view.
                    holder.imgViewContactPhoto.setBackground(null);
                    holder.imgViewContactPhoto.setPadding(0, 0, 0, 0);
                } else {
                    holder.imgViewContactPhoto.setVisibility(View.GONE);
                    holder.txt_Initials.setVisibility(View.VISIBLE);
                    // Utils fills and colours the badge from the contact name.
                    Utils.SetBackgroundColorOnInitials(context, holder.txt_Initials, todoList.getPnName(), false);
                }
            } catch (Exception e) {
                // Any failure while loading the photo falls back to the initials badge, the same
                // as a missing URL.
                e.printStackTrace();
                holder.imgViewContactPhoto.setVisibility(View.GONE);
                holder.txt_Initials.setVisibility(View.VISIBLE);
                Utils.SetBackgroundColorOnInitials(context, holder.txt_Initials, todoList.getPnName(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set outside the try, so a listener is attached even if text or photo binding failed. The
        // NO_POSITION check drops taps on rows that are being removed.
        holder.relativeContactView.setOnClickListener(v -> {
            int tag = holder.getAdapterPosition();
            if (onItemClickListener != null) {
                if (tag != RecyclerView.NO_POSITION)
                    onItemClickListener.onClickItem(todoList.getDestiNo());
            }
        });
    }

    @Override
    public int getItemCount() {
        return callLogLists.size();
    }

    @Override
    public long getItemId(int pos) {
        // Id of the entry at pos in the displayed, possibly filtered, list.
        return callLogLists.get(pos).getId();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refreshList(ArrayList<CallogsList> mList) {
        // Points both lists at mList itself, which clears any filter result; later filtering
        // searches mList.
        callLogLists = new ArrayList<>();
        ArrayList<CallogsList> callLogListsAll = new ArrayList<>();
        callLogLists = mList;
        this.callLogListsAll = mList;
        notifyDataSetChanged();
    }


    public int getItemViewType(int pos) {
        // As in the call-log adapter, a distinct type per position restricts recycling to holders
        // created for the same index.
        return pos;
    }

    public static class viewHolder extends RecyclerView.ViewHolder {

        RelativeLayout relativeContactView;
        TextView txtContactName;
        TextView txtContactPhoneNumber;
        TextView txt_Initials;
        ImageView imgViewCallLogPhoto;
        CircleImageView imgViewContactPhoto;
        TextView txtViewDate;
        TextView txtViewDuration;


        public viewHolder(@NonNull View itemView) {
            super(itemView);
            relativeContactView = itemView.findViewById(R.id.relative_contact_view);
            txtContactName = itemView.findViewById(R.id.textview_name);
            txtContactPhoneNumber = itemView.findViewById(R.id.textview_number);
            txt_Initials = itemView.findViewById(R.id.txt_Initials);
            imgViewCallLogPhoto = itemView.findViewById(R.id.imgview_call_log_photo);
            // Contact rows hide the call-type icon and show the photo or initials badge instead.
            imgViewCallLogPhoto.setVisibility(View.GONE);
            imgViewContactPhoto = itemView.findViewById(R.id.imgview_contact_photo);
            txtViewDate = itemView.findViewById(R.id.textview_date);
            txtViewDuration = itemView.findViewById(R.id.textview_duration);

        }
    }

}
