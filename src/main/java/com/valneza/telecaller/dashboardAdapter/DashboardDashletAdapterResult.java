/*
 * Turns a list of Dashlet objects into dashboard rows, each showing a module's counts and, where
 * enabled, an amount badge. getView picks one of two layouts from the sizes of a dashlet's
 * positive and negative entry lists. A single-entry dashlet becomes one clickable row; anything
 * else becomes a header with the total count and two nested ListViews filled by the inner
 * ListAdapter, one per entry list. Each dashlet's expand flag is toggled from the arrow and trims
 * every nested list to its first entry while set, and notifyDataSetChanged rebuilds the rows. Taps
 * with a nonzero count open ScoreCardActivity or RecordsListActivity with the dashlet or entry as
 * extras; a zero count shows a Snackbar instead.
 */
package com.valneza.telecaller.dashboardAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.dashboard.ScoreCardActivity;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.models.Dashlet;
import com.valneza.telecaller.models.ScoreCard;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class DashboardDashletAdapterResult extends BaseAdapter
{
    /**
     * The activity inflates every row, and it is also used as the context for starting the next
     * screens.
     */
    private final Activity activity;
    /**
     * Held by reference, so clear and the arrow toggle change the caller's list as well.
     */
    private final ArrayList<Dashlet> dashletArrayList;
    /**
     * Passed through into every launched intent; ListAdapter also compares it with 1 and 2 to
     * choose the target activity.
     */
    private final int getall;
    private final String dashboardType;

    public DashboardDashletAdapterResult(Activity activity, ArrayList<Dashlet> dashletArrayList, int getall, String dashboardType)
    {
        this.activity = activity;
        this.dashletArrayList = dashletArrayList;
        this.getall = getall;
        this.dashboardType = dashboardType;
    }

    /**
     * Filled anew on each getView call; spinner_image, the two lists and main_rl are only looked
     * up for the header layout.
     */
    static class ViewHolder
    {
        View tvColorView;
        TextView txtContacts,tv_count,tvModuleName;
        IconicsTextView spinner_image;
        ListView positive_ll,negative_ll;
        RelativeLayout main_rl;
    }

    /**
     * Shows the formatted API amount only when the module has amount display enabled and
     * total_amount_api is non-empty; in every other case the badge is made INVISIBLE, so it still
     * takes up its space. The badge background must be a GradientDrawable for the tint cast to
     * work.
     */
    private static void GetConvertAmountToCurrency(Activity context, String total_amount, TextView txtContacts, String color, String total_amount_api, String moduleKey)
    {
        if(Utility.isModuleForAmountFieldEnabled(context, moduleKey)) {

            if (!total_amount_api.isEmpty()) {
                txtContacts.setText(Utils.GetTotal_amount_api(total_amount_api));
                txtContacts.setVisibility(View.VISIBLE);
            } else {
                txtContacts.setVisibility(View.INVISIBLE);
            }
        }else{
            txtContacts.setVisibility(View.INVISIBLE);
        }
        ((GradientDrawable)txtContacts.getBackground()).setColor(Utils.GetColorValue(color));
    }

    /**
     * Empties the shared list and redraws, leaving the ListView with no rows.
     */
    public  void clear()
    {
        dashletArrayList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return dashletArrayList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return dashletArrayList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row position doubles as its id, so ids shift whenever the list changes.
        return position;
    }

    /**
     * Inflates a new row on each call, so the layout choice below is redone for every dashlet.
     * This also lets the expand toggle take effect through notifyDataSetChanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        View result ;
        Dashlet dashlet = dashletArrayList.get(position);
        ArrayList<HashMap<String,String>> positive_array = dashlet.getPositive_array();
        ArrayList<HashMap<String,String>> negative_array = dashlet.getNegative_array();

            // A dashlet with exactly one positive entry and no negative entries gets the simple
            // one-row layout. Anything else gets the header layout with the two inner lists. The
            // same test is repeated below to pick the matching binding.
            if(positive_array.size() == 1 && negative_array.size() == 0) {
                result = LayoutInflater.from(activity).inflate(R.layout.grid_row_module, parent, false);
            } else {
                result = LayoutInflater.from(activity).inflate(R.layout.result_dashboard_header, parent, false);
            }
            holder = new ViewHolder();

            holder.tvColorView = result.findViewById(R.id.tvColorView);
            holder.txtContacts = ((TextView) result.findViewById(R.id.txtContacts));
            holder.tv_count = ((TextView) result.findViewById(R.id.tv_count));
            holder.tvModuleName = ((TextView) result.findViewById(R.id.tvModuleName));

            // The dashlet colour is a decimal integer string parsed straight into a colour int; a
            // non-numeric value throws NumberFormatException here.
            holder.tvColorView.setBackgroundColor(Integer.parseInt(dashlet.getColor()));

            if(positive_array.size() == 1 && negative_array.size() == 0) {
                LinearLayout linear = result.findViewById(R.id.linear);
                // In the simple layout the first positive entry is read directly. The test above
                // ensures exactly one positive entry exists.
                HashMap<String, String> hashMap = positive_array.get(0);
                // A missing total_amount_api key becomes "", which hides the amount badge.
                String total_amount_api = hashMap.getOrDefault("total_amount_api", "");
                GetConvertAmountToCurrency( activity, hashMap.get("total_amount"), holder.txtContacts,dashlet.getColor() ,total_amount_api, dashlet.getModuleKey());
                // The row label joins the entry label and the module label with a space.
                holder.tvModuleName.setText(FromHtml.getHtmlBoldUnderLine(hashMap.get("label")+" "+dashlet.getModuleLabel(), false, false));
                holder.tvModuleName.setTextColor(Integer.parseInt(dashlet.getColor()));
                holder.tv_count.setText(FromHtml.getHtmlBoldUnderLine(hashMap.get("count"), false, false));
                holder.tv_count.setTextColor(Integer.parseInt(dashlet.getColor()));

                linear.setOnClickListener(view ->
                {
                    // A missing count is treated like "0", so the tap shows the no-records
                    // Snackbar instead of opening the score card.
                    String count = hashMap.getOrDefault("count", "");
                    if(count.equals("0") || count.equals("")) {
                        Snackbar snackbar = Snackbar.make(linear, R.string.zeroRecordsClicked, Snackbar.LENGTH_LONG);

                        View snackBarView = snackbar.getView();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
                        // Margins are given in pixels, which insets the Snackbar by 10px on each
                        // side.
                        params.setMargins(10, 10, 10, 10);
                        snackbar.getView().setLayoutParams(params);
                        snackBarView.setBackgroundResource(R.color.black);
                        snackbar.show();
                    }else{
                        Intent intent = new Intent(activity, ScoreCardActivity.class);

                        // Unlike the header path, no "count" extra is added here; the count
                        // travels inside the dashlet.
                        intent.putExtra("dashlet",dashlet);
                        intent.putExtra("getall",getall);

                        intent.putExtra("dashboardType",dashboardType);
                        intent.putExtra("dash_color",dashlet.getColor());
                        intent.putExtra("scorecard","");
                        intent.putExtra("is_from_user_wise",false);
                        activity.startActivity(intent);
                    }
                });

            }else{
                holder.spinner_image = ((IconicsTextView) result.findViewById(R.id.spinner_image));
                holder.positive_ll = ((ListView) result.findViewById(R.id.positive_list));
                holder.negative_ll = ((ListView) result.findViewById(R.id.negative_list));
                holder.main_rl = ((RelativeLayout) result.findViewById(R.id.main_rl));

                // The header reads "Label (n)", using the dashlet's total count rather than any
                // single entry's count.
                holder.tvModuleName.setText(FromHtml.getHtmlBoldUnderLine(dashlet.getModuleLabel()+" ("+dashlet.getCount()+")", false, false));
                holder.tv_count.setText(FromHtml.getHtmlBoldUnderLine("("+dashlet.getCount()+")", false, false));
                holder.tvModuleName.setTextColor(Integer.parseInt(dashlet.getColor()));
                holder.tv_count.setTextColor(Integer.parseInt(dashlet.getColor()));

                // With one positive and one negative entry, each nested list shows one row whether
                // expanded or not, so the arrow would change nothing and is hidden.
                if(negative_array.size() == 1 && positive_array.size() == 1) {
                    holder.spinner_image.setVisibility(View.GONE);
                }

                // Read once per bind; the click handler below uses this captured value, and the
                // rebuild triggered by notifyDataSetChanged picks up the new one.
                boolean expand_flag = dashlet.isExpand_flag();
                if(expand_flag) {
                    holder.spinner_image.setText(R.string.faw_angle_up);
                } else {
                    holder.spinner_image.setText(R.string.faw_angle_down);
                }

                holder.main_rl.setOnClickListener(view -> {

                    // The count is turned into a string so that 0 and an empty value both lead to
                    // the Snackbar.
                    String str_count = String.valueOf(dashlet.getCount());
                    if(str_count.equals("0") || str_count.equals("")) {
                        Snackbar snackbar = Snackbar.make(holder.main_rl, R.string.zeroRecordsClicked, Snackbar.LENGTH_LONG);

                            View snackBarView = snackbar.getView();
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
                            params.setMargins(10, 10, 10, 10);
                            snackbar.getView().setLayoutParams(params);
                            snackBarView.setBackgroundResource(R.color.black);
                            snackbar.show();
                    }else{
                        Intent intent = new Intent(activity, ScoreCardActivity.class);

                        intent.putExtra("dashlet",dashlet);
                        intent.putExtra("getall",getall);
                        intent.putExtra("count",dashlet.getCount());
                        intent.putExtra("dashboardType",dashboardType);
                        intent.putExtra("dash_color",dashlet.getColor());
                        intent.putExtra("scorecard","");
                        intent.putExtra("is_from_user_wise",false);
                        activity.startActivity(intent);
                    }

                });

                holder.spinner_image.setOnClickListener((view) -> {


                    if (!expand_flag)
                    {
                        holder.spinner_image.setText(R.string.faw_angle_up);
                        dashlet.setExpand_flag(true);
                    }
                    else
                    {
                        holder.spinner_image.setText(R.string.faw_angle_down);
                        dashlet.setExpand_flag(false);
                    }
                    // Writes the same dashlet back at its position and rebuilds all rows, so the
                    // arrow and the list sizes follow the new flag.
                    dashletArrayList.set(position,dashlet);
                    notifyDataSetChanged();
                });

                // Hides whichever list has no entries. When both have entries, or both are empty,
                // both stay visible; an empty list simply gets no adapter below.
                if( positive_array.size() > 0 && negative_array.size() == 0) {
                    holder.negative_ll.setVisibility(View.GONE);
                } else if(negative_array.size() >0 && positive_array.size() == 0) {
                    holder.positive_ll.setVisibility(View.GONE);
                } else {
                    holder.negative_ll.setVisibility(View.VISIBLE);
                    holder.positive_ll.setVisibility(View.VISIBLE);
                }

                int size;
                ListAdapter adapter;

                // The nested list shows every entry, or only the first one while the flag is set.
                // For example, four positive entries with the flag true give size 1, and the arrow
                // reads angle-up.
                if( positive_array.size() > 0)
                {
                    size = positive_array.size();
                    if(expand_flag) {
                        size = 1;
                    }
                    adapter = new ListAdapter(activity,positive_array,size,getall,dashboardType,dashlet.getColor(),position,dashlet.getModuleKey());
                    holder.positive_ll.setAdapter(adapter);
                    // Run after setAdapter so the helper works on the list with its new adapter in
                    // place.
                    Utils.setListViewHeightBasedOnChildren(holder.positive_ll);
                    adapter.notifyDataSetChanged();
                }

                if( negative_array.size() > 0)
                {
                    size = negative_array.size();
                    if(expand_flag) {
                        size = 1;
                    }

                    // The negative entries get their own adapter, and the same size rule applies
                    // to them.
                    adapter = new ListAdapter(activity,negative_array,size,getall,dashboardType,dashlet.getColor(),position,dashlet.getModuleKey());
                    holder.negative_ll.setAdapter(adapter);
                    Utils.setListViewHeightBasedOnChildren(holder.negative_ll);
                    adapter.notifyDataSetChanged();
                }

            }

        return result;
    }
    /**
     * Renders the first size entries of one positive or negative list as compact rows. Each row
     * opens the records for that entry when its count is nonzero.
     */
    private static class ListAdapter extends BaseAdapter {

        private final Activity context;
        private final ArrayList<HashMap<String,String>> items;
        private final LayoutInflater inflater;
        private final int getall;
        private final String dashboardType,parent_color,moduleKey;
        private final int size;

        public ListAdapter(Activity context, ArrayList<HashMap<String,String>> items,int size,int getall,String dashboardType, String parent_color, int grp_position,String moduleKey) {
            this.context = context;
            this.items = items;
            // size must not exceed items.size(), because getCount reports it and getView reads
            // items by position; the outer adapter passes either the full size or 1.
            this.size = size;
            this.getall = getall;
            this.moduleKey = moduleKey;
            this.dashboardType = dashboardType;
            this.parent_color = parent_color;
            inflater = LayoutInflater.from(context);
        }

        private static class ViewHolder {
            View tvColorView;
            TextView txtContacts,tv_count,tvModuleName;
            LinearLayout linear;
        }

        @Override
        public int getCount() {
            // Returns the trimmed size, not the list length, which is how the collapsed state
            // shows a single row.
            return size;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View result;

                // Recycled rows reuse the holder stored in the view tag, so findViewById runs only
                // when a row is first inflated.
                result = convertView;
                if(convertView == null) {
                    result = inflater.inflate(R.layout.grid_row_module, null);
                    holder = new ViewHolder();
                    holder.tvColorView = result.findViewById(R.id.tvColorView);
                    holder.txtContacts = (TextView) result.findViewById(R.id.txtContacts);
                    holder.tv_count = (TextView) result.findViewById(R.id.tv_count);
                    holder.tvModuleName = (TextView) result.findViewById(R.id.tvModuleName);
                    holder.linear =  result.findViewById(R.id.linear);
                    result.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                HashMap<String,String> hashMap = items.get(position);

                if(hashMap != null && holder != null) {


                    // The nested rows drop the colour bar and show each entry's own colour in the
                    // text instead.
                    if(holder.tvColorView != null)
                        holder.tvColorView.setVisibility(View.GONE);

                    // Defaults used when the entry has no amount keys. An empty API amount keeps
                    // the badge hidden.
                    String total_amount = "0";
                    String total_amount_api = "";

                    if(hashMap.containsKey("total_amount"))
                        total_amount = hashMap.get("total_amount");

                    if(hashMap.containsKey("total_amount_api"))
                        total_amount_api = hashMap.get("total_amount_api");

                    if(holder.txtContacts != null)
                        GetConvertAmountToCurrency( context, total_amount, holder.txtContacts,hashMap.get("color") ,total_amount_api, moduleKey);

                    String label = hashMap.getOrDefault("label", "");
                    String count = hashMap.getOrDefault("count", "");
                    String color = hashMap.getOrDefault("color", "");

                    if( holder.tvModuleName != null) {
                        holder.tvModuleName.setText(FromHtml.getHtmlBoldUnderLine(label, false, false));
                        holder.tvModuleName.setTextColor(Utils.GetColorValue(color));
                    }

                    if( holder.tv_count != null) {
                        holder.tv_count.setText(FromHtml.getHtmlBoldUnderLine(count, false, false));
                        holder.tv_count.setTextColor(Utils.GetColorValue(color));
                    }

                    if( holder.linear != null) {
                        // A 2px left inset for the nested rows.
                        holder.linear.setPadding(2,0,0,0);
                        // Effectively-final copies, so the click lambda can capture them.
                        String finalTotal_amount_api = total_amount_api;
                        String finalTotal_amount = total_amount;
                        ViewHolder finalHolder1 = holder;
                        finalHolder1.linear.setOnClickListener( view -> {

                            // Only an exact "0" count leads to the Snackbar; any other value opens
                            // a records screen.
                            if (!hashMap.get("count").equals("0")) {
                                // Entries marked "negative" and all other entries are handed on in
                                // the same way, with the same target choice and extras.
                                if (hashMap.get("positive_negative_value").equals("negative")) {
                                    Intent intent;
                                    // For getall 1 or 2, the Email and SG_Out_Mail_Recipient
                                    // modules go to RecordsListActivity and every other module
                                    // goes to ScoreCardActivity; any other getall value always
                                    // goes to RecordsListActivity.
                                    if(getall == 1 || getall == 2) {
                                        if(moduleKey.equals("Email")||moduleKey.equals("SG_Out_Mail_Recipient")) {
                                            intent = new Intent(context, RecordsListActivity.class);
                                            intent.putExtra("LIST_TYPE", "DASHBOARD_LIST");
                                        } else{
                                            intent = new Intent(context, ScoreCardActivity.class);
                                        }
                                    }else {
                                        intent = new Intent(context, RecordsListActivity.class);
                                    }

                                    intent.putExtra("LIST_TYPE", "DASHBOARD_LIST");
                                    intent.putExtra("module_name", moduleKey);
                                    intent.putExtra("getall", getall);
                                    intent.putExtra("dash_color", String.valueOf(Utils.GetColorValue(color)));

                                    // Packs the entry into a ScoreCard: key, label, count, query,
                                    // the resolved colour int as a string, the amount and the API
                                    // amount, with an empty string in the seventh slot.
                                    intent.putExtra("scorecard", new ScoreCard(hashMap.get("key"), hashMap.get("label"), hashMap.get("count"), hashMap.get("query"), String.valueOf(Utils.GetColorValue(color)), finalTotal_amount,"", finalTotal_amount_api));
                                    intent.putExtra("is_from_user_wise", false);
                                    intent.putExtra("dashboardType", dashboardType);
                                    // Marks the launch as coming from a nested entry row rather
                                    // than from a whole dashlet.
                                    intent.putExtra("is_from_scorecardAdapter", true);
                                    context.startActivity(intent);
                                } else {
                                    Intent intent;
                                    if(getall == 1 || getall == 2) {
                                        if(moduleKey.equals("Email")||moduleKey.equals("SG_Out_Mail_Recipient")) {
                                            intent = new Intent(context, RecordsListActivity.class);
                                            intent.putExtra("LIST_TYPE", "DASHBOARD_LIST");
                                        } else{
                                            intent = new Intent(context, ScoreCardActivity.class);
                                        }
                                    }else {
                                        intent = new Intent(context, RecordsListActivity.class);
                                    }

                                    intent.putExtra("LIST_TYPE", "DASHBOARD_LIST");
                                    intent.putExtra("module_name", moduleKey);
                                    intent.putExtra("getall", getall);
                                    intent.putExtra("dash_color", String.valueOf(Utils.GetColorValue(color)));

                                    intent.putExtra("scorecard", new ScoreCard(hashMap.get("key"), hashMap.get("label"), hashMap.get("count"), hashMap.get("query"), String.valueOf(Utils.GetColorValue(color)), finalTotal_amount, "",finalTotal_amount_api));

                                    intent.putExtra("is_from_user_wise", false);
                                    intent.putExtra("dashboardType", dashboardType);
                                    intent.putExtra("is_from_scorecardAdapter", true);
                                    context.startActivity(intent);
                                }
                            } else {
                                // Zero-count entries get the same black, 10px-inset Snackbar as
                                // the dashlet rows.
                                Snackbar snackbar = Snackbar.make(finalHolder1.linear, R.string.zeroRecordsClicked, Snackbar.LENGTH_LONG);
                                View snackBarView = snackbar.getView();
                                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
                                params.setMargins(10, 10, 10, 10);
                                snackbar.getView().setLayoutParams(params);
                                snackBarView.setBackgroundResource(R.color.black);

                                snackbar.show();
                            }
                        });
                    }
                }

            return result;
        }
    }
}
