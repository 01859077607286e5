/*
 * Feeds a user dropdown, each row showing a user's first and last name with their title in
 * brackets when one is set. Typed text is matched against a full copy of the users kept in
 * tempUsers, and matches replace the adapter's shown items. setData refreshes both that copy and
 * the shown list.
 */
package com.valneza.telecaller.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.valneza.telecaller.R;
import com.valneza.telecaller.models.Users;
import com.valneza.telecaller.singleton.MySharedPreference;

import java.util.ArrayList;

public class DynamicUserSelectionAdapter extends ArrayAdapter<Users> {
    private final Activity activity;
    private final MySharedPreference myPreference;
    private final ArrayList<Users> suggestions;
    /**
     * Full copy of all users that filtering reads from; it is not changed by filtering, so
     * narrowing the text can widen the matches again.
     */
    private final ArrayList<Users> tempUsers;
    private ArrayList<Users> users;

    public DynamicUserSelectionAdapter(Activity activity, ArrayList<Users> data) {
        super(activity, android.R.layout.simple_spinner_dropdown_item, data);
        this.users = data;
        this.tempUsers = new ArrayList<>(data);
        this.suggestions = new ArrayList<>(data);
        this.activity = activity;
        myPreference = MySharedPreference.getInstance(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Users users = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.users_row, parent, false);
        }

        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        TextView tvUserName = convertView.findViewById(R.id.tvUsers);
        if (tvUserName != null) {
            // An empty title gives for example "Ann Lee"; a title of "Manager" gives "Ann Lee
            // (Manager)".
            if (users.getTitle().equals("")) {
                tvUserName.setText(users.getFirstName() + " " + users.getLastName());
            } else {
                tvUserName.setText(users.getFirstName() + " " + users.getLastName() + " ("
                        + users.getTitle() + ")");
            }
        }
        return convertView;
    }

    final Filter myFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // This text is what an auto-complete field puts in its box when a user is picked, so
            // the title is left out.
            Users usersModel = (Users) resultValue;
            return usersModel.getFirstName() + " " + usersModel.getLastName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A user matches when the first name, last name or title starts with the typed text,
            // ignoring case; typing "le" matches "Ann Lee" by last name.
            if (constraint != null) {
                ArrayList<Users> suggestions = new ArrayList<>();
                for (Users users : tempUsers) {
                    if (users.getFirstName().toLowerCase().startsWith(constraint.toString().toLowerCase())
                            || users.getLastName().toLowerCase().startsWith(constraint.toString().toLowerCase())
                            || users.getTitle().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(users);
                    }
                }
                FilterResults filterResults = new FilterResults();
                // Each pass returns its own new list, so a later filtering pass cannot change
                // the list that these results point to.
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint yields empty results with a count of 0, which publishResults
                // ignores.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<Users> filterList = (ArrayList<Users>) results.values;
            // A pass with no matches leaves the items from the previous pass on screen rather than
            // emptying the list.
            if (results.count > 0) {
                clear();
                try {
                    for (Users users : filterList) {
                        add(users);
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public Filter getFilter() {
        return myFilter;
    }

    public void setData(ArrayList<Users> data) {
        this.users = data;
        // Filtering only ever reads tempUsers, so it is refilled from data, and the shown list is
        // refilled from that copy (data may be the adapter's own list, which clear() empties).
        this.tempUsers.clear();
        this.tempUsers.addAll(data);
        this.suggestions.clear();
        clear();
        addAll(tempUsers);
        notifyDataSetChanged();
    }
}
