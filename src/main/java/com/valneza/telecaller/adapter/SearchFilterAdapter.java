/*
 * Backs a searchable dropdown of entries held as string maps. Each row shows title and subtitle
 * lines and a module or template-type label. Inside CampaignCreateActivity only, it also shows
 * icons for which of WhatsApp, email and SMS content an entry has. items is what the list shows;
 * itemsAll starts as the same list and is what ValueFilter searches. publishResults swaps items
 * for the matching subset, so getCount, getItem and getView all work on the filtered view while
 * itemsAll keeps the full set.
 */
package com.valneza.telecaller.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.CampaignCreateActivity;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFilterAdapter extends BaseAdapter implements Filterable {
    final MySharedPreference myPreference;
    /**
     * The filter never writes into itemsAll; it builds a new list, so the original list passed in
     * stays intact.
     */
    List<Map<String, String>> items, itemsAll;
    final Activity context;
    DBDynamicForm db;

    public SearchFilterAdapter(Activity context, List<Map<String, String>> items) {
        this.context = context;
        this.items = items;
        this.itemsAll = items;
        myPreference = MySharedPreference.getInstance(context);
        db = DBDynamicForm.getInstance(context);
    }

    /**
     * Returns the size without failing on a null list, unlike getCount, which assumes items is
     * set.
     */
    public int returnArraySize() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        // With no items an empty map is returned, so the field lookups in getView fall back to
        // empty strings.
        if (items.size() > 0) {
            return items.get(position);
        } else {
            return new HashMap<>();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_rows, parent, false);
        }
        // Sets FLAG_SECURE on the hosting window whenever the secure-screen preference is on, and
        // repeats this for each row bound.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        TextView titleView = convertView.findViewById(R.id.titleView);
        TextView subtitleView = convertView.findViewById(R.id.subtitleView);
        TextView moduleNameView = convertView.findViewById(R.id.txt_moduleName);
        IconicsTextView smsImageView = convertView.findViewById(R.id.smsImageView);
        IconicsTextView WhatsAppImageView = convertView.findViewById(R.id.WhatsAppImageView);
        IconicsTextView emailImageView = convertView.findViewById(R.id.emailImageView);

        String target_model, title, sub_title, email_description, sms_description, template_type;
        // Each field is normalised the same way: a missing key, a null value or the text "null"
        // all become an empty string.
        if (getItem(position) != null && !getItem(position).isEmpty() && getItem(position).containsKey("target_model")) {
            target_model = getItem(position).get("target_model");
            if (target_model == null || target_model.equals("null")) {
                target_model = "";
            }
        } else {
            target_model = "";
        }

        if (getItem(position) != null && !getItem(position).isEmpty() && getItem(position).containsKey("title")) {
            title = getItem(position).get("title");
            if (title == null || title.equals("null")) {
                title = "";
            }
        } else {
            title = "";
        }

        if (getItem(position) != null && !getItem(position).isEmpty() && getItem(position).containsKey("subtitle")) {
            sub_title = getItem(position).get("subtitle");
            if (sub_title == null || sub_title.equals("null")) {
                sub_title = "";
            }
        } else {
            sub_title = "";
        }

        // Both lines go through FromHtml with bold and underline turned off.
        titleView.setText(FromHtml.getHtmlBoldUnderLine(title, false, false));
        subtitleView.setText(FromHtml.getHtmlBoldUnderLine(sub_title, false, false));

        // The channel icons apply only in CampaignCreateActivity; elsewhere all three are hidden.
        if (context instanceof CampaignCreateActivity){
            if (!sub_title.equals("") && !sub_title.isEmpty()) {
                // The WhatsApp icon depends on the subtitle, while the email and SMS icons use
                // their own description fields.
                WhatsAppImageView.setVisibility(View.VISIBLE);
            } else {
                WhatsAppImageView.setVisibility(View.GONE);
            }

            if (getItem(position) != null && !getItem(position).isEmpty() && getItem(position).containsKey("email_description")) {
                email_description = getItem(position).get("email_description");
                if (email_description == null || email_description.equals("null")) {
                    email_description = "";
                }
            } else {
                email_description = "";
            }

            if (!email_description.equals("") && !email_description.isEmpty()) {
                emailImageView.setVisibility(View.VISIBLE);
            } else {
                emailImageView.setVisibility(View.GONE);
            }

            if (getItem(position) != null && !getItem(position).isEmpty() && getItem(position).containsKey("sms_description")) {
                sms_description = getItem(position).get("sms_description");
                if (sms_description == null || sms_description.equals("null")) {
                    sms_description = "";
                }
            } else {
                sms_description = "";
            }

            if (!sms_description.equals("") && !sms_description.isEmpty()) {
                smsImageView.setVisibility(View.VISIBLE);
            } else {
                smsImageView.setVisibility(View.GONE);
            }
        } else {
            WhatsAppImageView.setVisibility(View.GONE);
            emailImageView.setVisibility(View.GONE);
            smsImageView.setVisibility(View.GONE);
        }

        if (getItem(position) != null && !getItem(position).isEmpty() && getItem(position).containsKey("template_type")) {
            template_type = getItem(position).get("template_type");
            if (template_type == null || template_type.equals("null")) {
                template_type = "";
            }
        } else {
            template_type = "";
        }

        // A "module_wise" type shows the singular module name looked up from target_model, and the
        // label is hidden if target_model is empty. "quick_reply" shows its string resource, any
        // other non-empty type is shown as is (so "promo" shows "promo"), and an empty type hides
        // the label.
        if ("module_wise".equals(template_type)) {
            if (!target_model.equals("") && !target_model.isEmpty()) {
                moduleNameView.setVisibility(View.VISIBLE);
                moduleNameView.setText(db.getModuleName(target_model, "module_name", "module_singular"));
            } else {
                moduleNameView.setVisibility(View.GONE);
            }
        } else {
            if (!template_type.equals("") && !template_type.isEmpty()) {
                if ("quick_reply".equals(template_type)) {
                    moduleNameView.setText(R.string.quick_reply);
                } else {
                    moduleNameView.setText(template_type);
                }
                moduleNameView.setVisibility(View.VISIBLE);
            } else {
                moduleNameView.setVisibility(View.GONE);
            }
        }

        // The entry id is stored as a tag under R.id.name so callers can recover the selection
        // from the title view; it is null when the map has no id.
        titleView.setTag(R.id.name, getItem(position).get("id"));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new ValueFilter();
    }

    /**
     * Matches a case-insensitive substring against title or subtitle; a null or empty constraint
     * restores the full list.
     */
    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Map<String, String>> filterList = new ArrayList<Map<String, String>>();
                for (int i = 0; i < itemsAll.size(); i++) {
                    Map<String, String> item = itemsAll.get(i);
                    if (item != null) {
                        String title = "", subtitle = "";
                        if (item.containsKey("title"))
                            title = item.get("title");
                        if (item.containsKey("subtitle"))
                            subtitle = item.get("subtitle");
                        // For the constraint "ab", a title "Cabinet" matches because "CABINET"
                        // contains "AB"; a null title or subtitle simply fails its side of the or.
                        if (title != null && title.toUpperCase().contains(constraint.toString().toUpperCase()) ||
                                subtitle != null && subtitle.toUpperCase().contains(constraint.toString().toUpperCase())) {
                            filterList.add(item);
                        }
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = itemsAll.size();
                results.values = itemsAll;
            }
            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The raw cast is unchecked; items becomes either a fresh filtered list or itemsAll
            // itself.
            items = (List) results.values;
            notifyDataSetChanged();
        }
    }
}
