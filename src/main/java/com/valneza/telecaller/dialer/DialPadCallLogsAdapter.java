/*
 * Shows call-log entries for the dial pad in a RecyclerView and narrows them by name or number as
 * the user types. The adapter keeps two list references: callLogListsAll is the source the filter
 * searches, and callLogsList holds the rows drawn on screen. publishResults replaces callLogsList
 * with the filter's output and redraws. Each row reuses the contact_list layout with its initials
 * badge hidden, and shows a direction-and-status icon, the name, the number, a relative start time
 * and the duration. Tapping a row passes its number to the host context through
 * DialPadContactAdapter.OnItemClick.
 */
package com.valneza.telecaller.dialer;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DialPadCallLogsAdapter extends RecyclerView.Adapter<DialPadCallLogsAdapter.viewHolder> implements Filterable {

    private final Context context;
    private DialPadContactAdapter.OnItemClick onItemClickListener;
    /**
     * Rows currently displayed. The filter result or refreshList replaces this list, and
     * getItemCount, getItemId and onBindViewHolder read it.
     */
    private ArrayList<CallogsList> callLogsList;
    /**
     * Unfiltered source that the filter searches. The constructor sets it to the same list object
     * as callLogsList, so an empty query hands that same object back.
     */
    private ArrayList<CallogsList> callLogListsAll;
    private final SimpleDateFormat dateFormat;


    public DialPadCallLogsAdapter(Context context, ArrayList<CallogsList> callLogsList) {
        this.context = context;
        this.callLogsList = callLogsList;
        this.callLogListsAll = callLogsList;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try{
            // The host context is expected to implement OnItemClick. If it does not, the cast
            // failure is only logged, the listener stays null, and row taps do nothing.
            onItemClickListener = (DialPadContactAdapter.OnItemClick) context;
        }catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public Filter getFilter() {
        // A new filter is made on each call. It reads callLogListsAll when it runs, so it searches
        // whatever list refreshList installed last.
        return new ValueFilter();
    }
    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs off the UI thread. A non-empty query keeps entries whose name contains it,
            // ignoring case, or whose number contains it exactly; for example, "jo" matches "John"
            // and "98" matches "+9198...". A null or empty query returns the full list.
            FilterResults results = new FilterResults();
            if(constraint != null && constraint.length()>0){
                ArrayList<CallogsList> filterList = new ArrayList<CallogsList>();
                for(int i=0; i<callLogListsAll.size();i++){
                    CallogsList data = callLogListsAll.get(i);
                    String setName = data.getPnName();
                    String setNumber = data.getDestiNo();

                    // Null names or numbers become empty strings so the contains checks cannot
                    // throw; such an entry can then match only through its other field.
                    setName = setName == null ? "" : setName;
                    setNumber = setNumber == null ? "" : setNumber;
                    if(setName.toUpperCase().contains(constraint.toString().toUpperCase()) || setNumber.contains(constraint.toString())){
                        filterList.add(data);
                    }
                }

                results.count = filterList.size();
                results.values = filterList;

            }else{
                results.count = callLogListsAll.size();
                results.values = callLogListsAll;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. The unchecked cast holds because performFiltering only stores
            // an ArrayList of CallogsList in values.
            callLogsList = (ArrayList<CallogsList>) results.values;
            notifyDataSetChanged();
        }

    }


    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type inflates the same row layout; viewType is not read.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list,parent,false );
        return new viewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")
    public void onBindViewHolder(final viewHolder holder, final int position) {
        // Any exception below, such as a date or duration that is not a plain integer, is logged
        // and ends binding early. The later steps, including attaching the click listener, are
        // skipped, so the recycled row keeps what it showed before.
        try {

            final CallogsList todoList = callLogsList.get(position);

            // An empty name shows "Unknown"; a null name throws here, and the outer handler
            // catches it.
            holder.txtViewName.setText(todoList.getPnName().isEmpty()? "Unknown" : todoList.getPnName());
            holder.txtViewNumber.setText(todoList.getDestiNo());
            // Inbound or Outbound picks the incoming or outgoing icon, and Held makes it green
            // while Not Held makes it red; for example, Outbound with Not Held gives a red
            // outgoing icon. Any other pair gets the accent-coloured block icon.
            if (todoList.getDirection().equals("Inbound") && todoList.getStatus().equals("Held"))
                holder.imgViewCallType.setImageDrawable(new IconicsDrawable(context) // Icon shows call direction and status
                        .icon(CommunityMaterial.Icon.cmd_phone_incoming)
                        .colorRes(R.color.colorGreen)
                        .sizeDp(20));
            else if (todoList.getDirection().equals("Outbound") && todoList.getStatus().equals("Held"))
                holder.imgViewCallType.setImageDrawable(new IconicsDrawable(context)
                        .icon(CommunityMaterial.Icon.cmd_phone_outgoing)
                        .colorRes(R.color.colorGreen)
                        .sizeDp(20));
            else if (todoList.getDirection().equals("Inbound") && todoList.getStatus().equals("Not Held"))
                holder.imgViewCallType.setImageDrawable(new IconicsDrawable(context)
                        .icon(CommunityMaterial.Icon.cmd_phone_incoming)
                        .colorRes(R.color.colorRed)
                        .sizeDp(20));
            else if (todoList.getDirection().equals("Outbound") && todoList.getStatus().equals("Not Held"))
                holder.imgViewCallType.setImageDrawable(new IconicsDrawable(context)
                        .icon(CommunityMaterial.Icon.cmd_phone_outgoing)
                        .colorRes(R.color.colorRed)
                        .sizeDp(20));
            else
                holder.imgViewCallType.setImageDrawable(new IconicsDrawable(context)
                        .icon(CommunityMaterial.Icon.cmd_block_helper)
                        .colorRes(R.color.colorAccent)
                        .sizeDp(20));

            // SDate must hold a numeric timestamp, which the view renders as a time relative to
            // now.
            holder.relativeTxtViewDate.setReferenceTime(Long.parseLong(todoList.getSDate()));


            // TotalTime must parse as an int before Utils.mFormatTime formats it.
            holder.txtViewDuration.setText(Utils.mFormatTime(Integer.parseInt(todoList.getTotalTime())));

            holder.contactLayout.setOnClickListener(v -> {
                // Taps on a row that is being removed or re-laid out are ignored. The number sent
                // is the one captured when the row was bound.
                int index = holder.getAdapterPosition();
                if(onItemClickListener != null){
                    if (index != RecyclerView.NO_POSITION)
                        onItemClickListener.onClickItem(todoList.getDestiNo());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getItemCount() {
        return callLogsList.size();
    }

    public long getItemId(int pos) {
        // Id of the entry at pos in the displayed list, which may be a filtered one.
        return callLogsList.get(pos).getId();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refreshList(ArrayList<CallogsList> mList) {
        // Both references end up pointing at mList itself. Any filtered view is dropped, and the
        // next filter pass searches the new list.
        callLogsList = new ArrayList<>();
        ArrayList<CallogsList> callLogListsAll = new ArrayList<>();
        callLogsList = mList;
        this.callLogListsAll = mList;
        notifyDataSetChanged();
    }


    public int getItemViewType(int pos) {
        // Each position reports a distinct view type, so a holder is recycled only for the same
        // position index.
        return pos;
    }

    public static class viewHolder extends RecyclerView.ViewHolder {

        TextView txtViewName;
        TextView txtViewNumber;
        RelativeTimeTextView relativeTxtViewDate;
        TextView txt_Initials;
        TextView txtViewDuration;
        ImageView imgViewCallType;
        RelativeLayout contactLayout;

        public viewHolder(@NonNull View itemView) {
            super(itemView);

            txtViewName = itemView.findViewById(R.id.textview_name);
            txtViewNumber = itemView.findViewById(R.id.textview_number);
            relativeTxtViewDate = itemView.findViewById(R.id.textview_date);
            txt_Initials = itemView.findViewById(R.id.txt_Initials);
            // Call-log rows show the call-type icon instead of the initials badge.
            txt_Initials.setVisibility(View.GONE);
            txtViewDuration = itemView.findViewById(R.id.textview_duration);
            imgViewCallType = itemView.findViewById(R.id.imgview_call_log_photo);
            contactLayout = itemView.findViewById(R.id.relative_contact_view);

        }
    }

}
