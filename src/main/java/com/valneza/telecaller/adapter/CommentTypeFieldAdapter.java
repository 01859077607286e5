/*
 * Lists the comments of one record. Each row shows the author's initials, a relative update time
 * with the author's name, and the comment text, either linkified or with a read-more toggle.
 * Author names come from a Room UserDAO lookup by the updated_by id, run synchronously on every
 * getView. getFilter matches against the full list held in mapArrayListAll, and publishing swaps
 * mapArrayList for the result and refreshes the list.
 */
package com.valneza.telecaller.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valneza.telecaller.R;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.userList.RoomDataBase;
import com.valneza.telecaller.sqlitedb.userList.UserDAO;
import com.valneza.telecaller.sqlitedb.userList.UserEntity;
import com.valneza.telecaller.util.Utils;
import com.github.curioustechizen.ago.RelativeTimeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CommentTypeFieldAdapter extends BaseAdapter implements Filterable {
    private final Activity activity;
    /**
     * The list currently shown: either the full list or the result of the last filter.
     */
    private ArrayList<HashMap<String, String>> mapArrayList;
    /**
     * The same list object the caller passed in, not a copy, so the caller's later edits appear
     * here and an empty search restores exactly that list.
     */
    private final ArrayList<HashMap<String, String>> mapArrayListAll;
    // listView Card Layout UI
    private TextView txt_Initials, txt_header;
    /**
     * These view fields are reassigned on every getView and are valid only during that call.
     */
    private TextView txt_subheader;
    private final MySharedPreference myPreference;
    private final DBDynamicForm db;
    private RelativeTimeTextView timestamp;
    private final String module_name, record_id, recordName;
    private final UserDAO userDAO;

    public CommentTypeFieldAdapter(Activity activity, ArrayList<HashMap<String, String>> mapArrayList, String recordName, String module_name, String record_id) {
        this.activity = activity;
        this.mapArrayList = mapArrayList;
        mapArrayListAll = mapArrayList;
        this.recordName = recordName;
        this.module_name = module_name;
        this.record_id = record_id;
        myPreference = MySharedPreference.getInstance(activity);
        db = DBDynamicForm.getInstance(activity);

        userDAO = RoomDataBase.Companion.getInstance(activity).userDAO();
    }

    @Override
    public int getCount() {
        return mapArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return mapArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Rows are recycled, so each text, tag and movement method below is set on every call to
        // avoid stale content from another comment.
        if (view == null)
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comment_view_type_list_item, viewGroup, false);

        // Initial's Header
        txt_Initials = view.findViewById(R.id.txt_Initials);

        txt_header = view.findViewById(R.id.txt_header);
        Utils.setTextIsSelectable(txt_header, true, null);

        timestamp = view.findViewById(R.id.timestamp);

        // Date Typer SubHead
        txt_subheader = view.findViewById(R.id.txt_subheader);
        Utils.setTextIsSelectable(txt_subheader, true, null);

        HashMap<String, String> map = mapArrayList.get(i);
        String comment, updated_by, updated_at;

        if (map.containsKey("updated_at")) {
            updated_at = map.get("updated_at");
        } else {
            updated_at = "";
        }

        if (map.containsKey("updated_by")) {
            updated_by = map.get("updated_by");
        } else {
            updated_by = "";
        }

        if (map.containsKey("comment")) {
            comment = map.get("comment");
        } else {
            comment = "";
        }

        // A key that is present but mapped to null still yields null from get, so these checks are
        // needed in addition to containsKey.
        if (updated_at == null) {
            updated_at = "";
        }
        if (updated_by == null) {
            updated_by = "";
        }
        if (comment == null) {
            comment = "";
        }

        // Returns an empty name when the user is unknown or the lookup fails, which leaves the
        // subheader ending in " By ".
        String userName = UserNameGetFromDAO(updated_by);
        Utils.SetBackgroundColorOnInitials(activity, txt_Initials, userName, true);
        String finalUpdated_at = updated_at;

        // Utils turns the raw updated_at value into relative text for the subheader, with a null
        // result treated as empty.
        String show_updated_at = Utils.GetRelativeTimeSpanToString(finalUpdated_at,activity);

        if (show_updated_at == null) {
            show_updated_at = "";
        }

        if (userName == null) {
            userName = "";
        }
                            /*Set Values of UI*/

        txt_subheader.setText(show_updated_at + " By " + userName);

        // The tags attach the module, record id, record name and the view type "comment" to the
        // text view, so code holding only the view can tell which record the comment belongs to.
        txt_header.setTag(R.id.relate_module, module_name);
        txt_header.setTag(R.id.record_id, record_id);
        txt_header.setTag(R.id.record_name, recordName);
        txt_header.setTag(R.id.view_type, "comment");

        // Link clicks are enabled before either branch below sets the text.
        txt_header.setLinksClickable(true);
        txt_header.setMovementMethod(LinkMovementMethod.getInstance());

        // Comments at least Constant.KEY_READ_MORE_READ_LESS characters long get the read-more
        // treatment from Utils.addReadMore; shorter ones are linkified directly.
        if (comment != null && !comment.isEmpty() && comment.length() >= Constant.KEY_READ_MORE_READ_LESS) {
            Utils.addReadMore(activity, comment, txt_header);
        } else {
            // A comment missing from the map or mapped to null is an empty string here.
            SpannableString textContent = new SpannableString(comment);
            txt_header.setText(Utils.LinkifyOnComment(activity, textContent, comment, module_name, record_id, recordName));
            txt_header.setLinksClickable(true);
            txt_header.setMovementMethod(LinkMovementMethod.getInstance());
        }


        return view;
    }

    /**
     * Runs a blocking DAO query on the calling thread. A missing user makes getUser_first_name
     * throw on null, which is caught and yields "". A null first or last name is appended as the
     * text "null".
     */
    private String UserNameGetFromDAO(String updated_by) {
        String userName = "";
        try {
            if (updated_by != null && userDAO != null) {
                UserEntity UserList = userDAO.userNameBaseId(updated_by);
                userName = UserList.getUser_first_name() + " " + UserList.getUser_last_name();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return userName;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is created on each call, and every one reads the same full list.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence search) {
                // Android runs performFiltering on a worker thread, reading mapArrayListAll while
                // the main thread may be drawing mapArrayList.
                FilterResults filterResults = new FilterResults();
                if (search == null || search.length() == 0) {
                    filterResults.values = mapArrayListAll;
                    filterResults.count = mapArrayListAll.size();
                } else {
                    // Typed as a list of Map but filled with the HashMaps from the full list,
                    // which is what lets the cast in publishResults work.
                    ArrayList<Map<String, String>> countryModel = new ArrayList<>();

                    for (int i = 0; i < mapArrayListAll.size(); i++) {
                        String updated_by = Objects.toString(mapArrayListAll.get(i).get("updated_by"), "");
                        String comment = Objects.toString(mapArrayListAll.get(i).get("comment"), "");
                        // Matching is a case-insensitive substring test on the comment or the raw
                        // updated_by id, not the shown user name. A null comment or updated_by
                        // is treated as an empty string.
                        if (comment.toUpperCase().contains(search.toString().toUpperCase()) || (updated_by.toUpperCase().contains(search.toString().toUpperCase()))) {
                            countryModel.add(mapArrayListAll.get(i));
                        }
                    }
                    filterResults.values = countryModel;
                    filterResults.count = countryModel.size();
                }

                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // The unchecked cast works at runtime because generic types are erased and every
                // element is one of the original HashMaps.
                mapArrayList = (ArrayList<HashMap<String, String>>) results.values;
                // Refreshes the list view, with getCount and getView reading the swapped list.
                notifyDataSetChanged();
            }
        };
    }

}
