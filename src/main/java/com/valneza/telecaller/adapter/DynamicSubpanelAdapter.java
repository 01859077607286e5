/*
 * Binds one list row per related-record subpanel of a parent record. Each row shows the subpanel
 * title with its record count, a module icon, and create and relate buttons that appear only when
 * the item's flags say "true". Tapping the row, the add button or the select button starts a list,
 * create or link screen, passing the parent's id, module and relationship fields as intent extras.
 * Row values are copied into shared instance fields during binding, and each click listener copies
 * them again from the list item at its own position before building the intent.
 */
package com.valneza.telecaller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.DynamicCreateActivity;
import com.valneza.telecaller.list.DynamicRelateRecordListActivity;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.models.SubpanelList;
import com.valneza.telecaller.quotation.QuotationMainActivity;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter over a fixed list of SubpanelList items whose size and order drive the rows; the parent
 * name given at construction is forwarded only by the add button.
 */
public class DynamicSubpanelAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<SubpanelList> Subpanel_List;
    private final DBDynamicForm dbDynamicForm;
    private final String parent_name;
    /**
     * These fields are shared by every row: each getView call and each click overwrites them, so
     * they hold whichever row was touched last.
     */
    private String parent_id, parent_module, title, module_name, table_name, count, parent_related_field,
            relationship_name, custom_module_name, query;
    private LayoutInflater inflater;
    private final MySharedPreference myPreference;
    /**
     * Holds the clickable frame of the most recently bound row; the zero-records Snackbar uses it
     * as its anchor.
     */
    FrameLayout subpanelLayout;
    private ArrayList<HashMap<String, String>> multi_initialFilter;

    public DynamicSubpanelAdapter(Activity activity, List<SubpanelList> list, String name) {
        this.activity = activity;
        this.Subpanel_List = list;
        this.parent_name = name;
        dbDynamicForm = DBDynamicForm.getInstance(activity);
        myPreference = MySharedPreference.getInstance(activity);
    }

    @Override
    public int getCount() {
        return Subpanel_List.size();
    }

    @Override
    public Object getItem(int location) {
        return Subpanel_List.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched once on first bind and kept for later rows.
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dynamic_subpanel_row, parent, false);
        }

        // When the secure-screen preference is on, FLAG_SECURE is set on the whole activity
        // window, not just this row, and it is set again on every bind.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        final TextView title_txt = convertView.findViewById(R.id.textViewSubpanel);
        final IconicsTextView addbutton = convertView.findViewById(R.id.addButtonSubpanel);
        final IconicsTextView selectbutton = convertView.findViewById(R.id.selectButtonSubpanel);
        final IconicsTextView imageViewSubpanel = convertView.findViewById(R.id.imageViewSubpanel);
        final IconicsImageView iconicImageView = convertView.findViewById(R.id.iconicImageView);
        subpanelLayout = convertView.findViewById(R.id.flSubpanel);

        final SubpanelList list = Subpanel_List.get(position);
        parent_id = list.getParentID();
        parent_module = list.getParentModule();
        module_name = list.getModuleName();
        table_name = list.getTableName();
        parent_related_field = list.getParent_field_name();
        relationship_name = list.getRelationship_name();

        custom_module_name = list.getCustom_module_name();

        // A non-empty custom module name replaces the module name for this row's icon and
        // Quotation checks; the click listeners read getModuleName again and do not apply this
        // override.
        if (custom_module_name != null && !custom_module_name.isEmpty()) {
            module_name = custom_module_name;
        }

        count = list.getRecord_count();
        // A missing count is shown as "N/A", so the title reads for example "Calls (N/A)".
        count = count != null ? count : "N/A";
        title = list.getTitleName();

        // Only the exact string "true" shows the button; any other value, including "TRUE", hides
        // it.
        if (list.getButtonCreate().equals("true")) {
            addbutton.setVisibility(View.VISIBLE);
        } else {
            addbutton.setVisibility(View.GONE);
        }

        if (list.getButtonRelate().equals("true")) {
            selectbutton.setVisibility(View.VISIBLE);
        } else {
            selectbutton.setVisibility(View.GONE);
        }

        // The "N/A" test runs before parseInt, so a missing count is never parsed; a count of "3"
        // saves the flag, while "0" or "N/A" leaves the preference untouched.
        if ("Quotation".equals(module_name) && !"N/A".equals(count) && Integer.parseInt(count) > 0) {
            myPreference.saveBooleanData("Opportunity_sales_stage", true);
        }

        title_txt.setText(FromHtml.getHtmlBoldUnderLine(title + " (" + count + ")", false, false));

        imageViewSubpanel.setVisibility(View.VISIBLE);
        iconicImageView.setVisibility(View.GONE);

        // CheckList rows show the image icon; every other module shows a font glyph chosen by
        // Utils.setStringIcons, tinted with the theme colour.
        if (module_name.equals("CheckList")) {
            iconicImageView.setVisibility(View.VISIBLE);
            imageViewSubpanel.setVisibility(View.GONE);
        } else {
            String moduleIcon = Utils.setStringIcons(module_name);
            imageViewSubpanel.setText(moduleIcon);
        }

        imageViewSubpanel.setTextColor(ContextCompat.getColor(activity, myPreference.getDataInt("THEME_COLOR_PRIMARY")));

        // The listener reloads the item at this position because the shared fields may by now hold
        // another row's values.
        subpanelLayout.setOnClickListener(v -> {

            final SubpanelList list1 = Subpanel_List.get(position);

            title = list1.getTitleName();
            parent_id = list1.getParentID();
            parent_module = list1.getParentModule();
            module_name = list1.getModuleName();
            table_name = list1.getTableName();
            parent_related_field = list1.getParent_field_name();
            relationship_name = list1.getRelationship_name();
            count = list1.getRecord_count();
            query = list1.getQuery();

            // A null count becomes "null", which is not "0", so a row with an unknown count still
            // opens its list.
            count = count == null ? "null" : count;

            if (!count.equals("0")) {
                Intent view;
                // Subpanels under a Tag parent open the generic records list in detail-view mode
                // with the item's query; all other parents open the related-record list.
                if (!parent_module.equals("Tag")) {
                    view = new Intent(activity, DynamicRelateRecordListActivity.class);
                    view.putExtra("title", title);
                    view.putExtra("relationship_name", relationship_name);
                    view.putExtra("parent_related_field", parent_related_field);
                    view.putExtra("table_name", table_name);
                    view.putExtra("relate_module", module_name);
                    view.putExtra("parent_type", parent_module);
                    view.putExtra("parent_id", parent_id);

                } else {
                    view = new Intent(activity, RecordsListActivity.class);
                    view.putExtra("relate_module", module_name);
                    view.putExtra("name", title);
                    view.putExtra("record_id", parent_id);
                    view.putExtra("module_name", module_name);
                    view.putExtra("query", query);
                    view.putExtra("from", parent_module);
                    view.putExtra("LIST_TYPE", "DETAIL_VIEW");
                }

                activity.startActivity(view);

            } else {
                // With a count of "0" nothing is opened and a long Snackbar with a 10 px margin
                // and black background is shown instead.
                Snackbar snackbar = Snackbar.make(subpanelLayout, R.string.zeroRecordsClicked, Snackbar.LENGTH_LONG);
                View snackbarView = snackbar.getView();
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
                params.setMargins(10, 10, 10, 10);
                snackbar.getView().setLayoutParams(params);
                snackbarView.setBackgroundResource(R.color.black);
                snackbar.show();
            }

        });

        addbutton.setOnClickListener(v -> {
            final SubpanelList list12 = Subpanel_List.get(position);

            title = list12.getTitleName();
            parent_id = list12.getParentID();
            parent_module = list12.getParentModule();
            module_name = list12.getModuleName();
            table_name = list12.getTableName();
            parent_related_field = list12.getParent_field_name();

            Intent view;
            // Quotation subpanels open the quotation screen; all others open the dynamic create
            // screen, and both receive the same RELATE_RECORD extras.
            if (list.getModuleName().equalsIgnoreCase("Quotation")) {
                view = new Intent(activity, QuotationMainActivity.class);
            } else {
                view = new Intent(activity, DynamicCreateActivity.class);
            }
            view.putExtra("CREATE_TYPE", "RELATE_RECORD");
            view.putExtra("DetailSomeData", list12.getDetailSpecificData());
            view.putExtra("title", title);
            view.putExtra("module_name", module_name);
            view.putExtra("parent_module", parent_module);
            view.putExtra("table_name", table_name);
            view.putExtra("parent_id", parent_id);
            view.putExtra("parent_name", parent_name);
            view.putExtra("parent_related_field", parent_related_field);
            activity.startActivity(view);
        });

        selectbutton.setOnClickListener(v -> {

            final SubpanelList list13 = Subpanel_List.get(position);

            title = list13.getTitleName();
            parent_id = list13.getParentID();
            parent_module = list13.getParentModule();
            module_name = list13.getModuleName();
            table_name = list13.getTableName();
            parent_related_field = list13.getParent_field_name();
            relationship_name = list13.getRelationship_name();

            custom_module_name = list13.getCustom_module_name();
            multi_initialFilter = list13.getMulti_initial_filter();

            // When the item has no relationship name, the module name is sent in its place.
            if (relationship_name == null || relationship_name.isEmpty()) {
                relationship_name = module_name;
            }

            Intent view = new Intent(activity, RecordsListActivity.class);
            view.putExtra("LIST_TYPE", "LINK_LIST");
            view.putExtra("field_text", title);
            view.putExtra("relate_module", module_name);
            view.putExtra("table_name", table_name);
            view.putExtra("parent_type", parent_module);
            view.putExtra("parent_id", parent_id);
            view.putExtra("parent_related_field", parent_related_field);
            view.putExtra("relationship_name", relationship_name);
            // Pass the custom_module_name to RecordsListActivity
            view.putExtra("custom_module_name", custom_module_name);
            view.putExtra("multi_Initial_filter_data", multi_initialFilter);

            // The isSaved preference is set to true just before the link list is started.
            myPreference.saveBooleanData("isSaved", true);
            activity.startActivity(view);
        });

        return convertView;
    }

}
