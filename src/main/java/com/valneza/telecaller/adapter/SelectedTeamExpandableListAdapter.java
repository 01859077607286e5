/*
 * Shows categories with their subcategories as an expandable list with checkboxes, where each
 * parent and child is a string map whose "is_checked" value of "YES" or "NO" drives its box. The
 * lists are kept in static fields and copied to Config.parentItems and Config.childItems after
 * each group view is drawn and after each child click, so other code reads the current selection
 * through Config. Ticking a parent writes its state to all of its children. Ticking a child
 * recounts its siblings and marks the parent "YES" only when every child is "YES". The group
 * layout depends on isFromMyCategoriesFragment, while all children share one layout.
 */
package com.valneza.telecaller.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valneza.telecaller.R;
import com.valneza.telecaller.singleton.Config;
import com.valneza.telecaller.singleton.MySharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class SelectedTeamExpandableListAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    final MySharedPreference myPreference;
    /**
     * Static, so constructing another adapter replaces the lists every instance reads.
     */
    public static ArrayList<HashMap<String, String>> parentItems;
    public static ArrayList<ArrayList<HashMap<String, String>>> childItems;
    private final LayoutInflater inflater;
    /**
     * Shared by all child listeners and reset to zero before each recount.
     */
    private int count = 0;
    private final boolean isFromMyCategoriesFragment;

    public SelectedTeamExpandableListAdapter(Activity activity, ArrayList<HashMap<String, String>> parentItems,
                                             ArrayList<ArrayList<HashMap<String, String>>> childItems, boolean isFromMyCategoriesFragment) {
        SelectedTeamExpandableListAdapter.parentItems = parentItems;
        SelectedTeamExpandableListAdapter.childItems = childItems;
        this.activity = activity;
        this.isFromMyCategoriesFragment = isFromMyCategoriesFragment;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myPreference = MySharedPreference.getInstance(activity);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Views read parentItems and childItems directly instead of going through getChild or
        // getGroup.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getGroupCount() {
        return parentItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childItems.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View view, ViewGroup parent) {
        ViewHolderParent holder;
        // A new group view is inflated and given a holder only when none is recycled; FLAG_SECURE
        // is applied only on that path.
        if (view == null) {
            if (isFromMyCategoriesFragment)
                view = inflater.inflate(R.layout.group_list_layout_my_categories, parent, false);
            else
                view = inflater.inflate(R.layout.group_list_layout_choose_categories, parent, false);
            if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
            holder = new ViewHolderParent();
            holder.tvMainCategoryName = view.findViewById(R.id.tvMainCategoryName);
            holder.cbMainCategory = view.findViewById(R.id.cbMainCategory);
            holder.ivCategory = view.findViewById(R.id.ivCategory);
            view.setTag(holder);
        } else
            holder = (ViewHolderParent) view.getTag();

        // A parent without "is_checked" makes requireNonNull throw; the comparison ignores case,
        // so "yes" also counts as ticked.
        if (Objects.requireNonNull(parentItems.get(groupPosition).get("is_checked")).equalsIgnoreCase("YES")) {

            holder.cbMainCategory.setChecked(true);
            notifyDataSetChanged();
        } else {
            holder.cbMainCategory.setChecked(false);
            notifyDataSetChanged();
        }


        // A click listener is used rather than a checked-change listener, so setChecked during
        // binding does not fire it; isChecked already reflects the user's toggle.
        holder.cbMainCategory.setOnClickListener(view13 -> {
            boolean isChecked = holder.cbMainCategory.isChecked();
            if (isChecked) {
                parentItems.get(groupPosition).put("is_checked", "YES");
                // For example, ticking a group with three children sets all three to "YES", and
                // the refresh redraws their boxes.
                for (int i = 0; i < childItems.get(groupPosition).size(); i++) {

                    childItems.get(groupPosition).get(i).put("is_checked", "YES");
                }

                notifyDataSetChanged();
            } else {
                parentItems.get(groupPosition).put("is_checked", "NO");
                for (int i = 0; i < childItems.get(groupPosition).size(); i++) {

                    childItems.get(groupPosition).get(i).put("is_checked", "NO");
                }
                notifyDataSetChanged();
            }
        });

        // Config receives references to the same lists, not copies, so later ticks also show
        // through Config.
        Config.childItems = childItems;
        Config.parentItems = parentItems;


        holder.tvMainCategoryName.setText(parentItems.get(groupPosition).get("category_name"));
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View view, ViewGroup parent) {
        final ViewHolderChild holder;

        // The child map is fetched before the recycle check and used below for the subcategory
        // name.
        final HashMap<String, String> child = childItems.get(groupPosition).get(childPosition);
        if (view == null) {
            view = inflater.inflate(R.layout.child_list_layout_choose_category, parent, false);
            holder = new ViewHolderChild();
            holder.tvSubCategoryName = view.findViewById(R.id.tvSubCategoryName);
            holder.cbSubCategory = view.findViewById(R.id.cbSubCategory);
            holder.viewDivider = view.findViewById(R.id.viewDivider);
            view.setTag(holder);
        } else
            holder = (ViewHolderChild) view.getTag();

        if (Objects.requireNonNull(childItems.get(groupPosition).get(childPosition).get("is_checked")).equalsIgnoreCase("YES")) {

            holder.cbSubCategory.setChecked(true);
            notifyDataSetChanged();
        } else {
            holder.cbSubCategory.setChecked(false);
            notifyDataSetChanged();
        }

        holder.tvSubCategoryName.setText(child.get("sub_category_name"));

        holder.cbSubCategory.setOnClickListener(view12 -> {
            boolean isChecked = holder.cbSubCategory.isChecked();
            if (isChecked) {
                count = 0;
                childItems.get(groupPosition).get(childPosition).put("is_checked", "YES");
                notifyDataSetChanged();


            } else {
                count = 0;
                childItems.get(groupPosition).get(childPosition).put("is_checked", "NO");
                notifyDataSetChanged();
            }

            // For example, with three children of which two are "YES", count ends at 2, which is
            // not 3, so the parent becomes "NO"; ticking the third makes count 3 and the parent
            // "YES".
            for (int i = 0; i < childItems.get(groupPosition).size(); i++) {

                if (Objects.requireNonNull(childItems.get(groupPosition).get(i).get("is_checked")).equalsIgnoreCase("YES")) {
                    count++;
                }

            }
            if (count == childItems.get(groupPosition).size()) {
                parentItems.get(groupPosition).put("is_checked", "YES");
                notifyDataSetChanged();
            } else {
                parentItems.get(groupPosition).put("is_checked", "NO");
                notifyDataSetChanged();
            }
            Config.childItems = childItems;
            Config.parentItems = parentItems;
        });


        return view;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);


    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);


    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows do not report selection; ticking is handled by each child's checkbox
        // listener.
        return false;
    }

    /**
     * Holder classes cache the row views so recycled rows skip findViewById.
     */
    private static class ViewHolderParent {
        TextView tvMainCategoryName;
        CheckBox cbMainCategory;
        ImageView ivCategory;
    }

    private static class ViewHolderChild {
        TextView tvSubCategoryName;
        CheckBox cbSubCategory;
        View viewDivider;
    }
}
