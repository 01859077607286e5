/*
 * Binds each ScoreCard to a grid_row_status cell that shows its label, count, an optional amount
 * badge and a colour stripe, and opens a detail screen when the cell is tapped. getView picks its
 * mode from module_name. For the overdue, today-activities and "today" lists, each card stands for
 * its own module, named by its key. For any other module, every card belongs to module_name
 * itself. That choice decides which module is checked for amount display, whether the card's
 * colour or dash_color is used, and which module and extras go to the launched screen.
 */
package com.valneza.telecaller.dashboardAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.dashboard.ScoreCardActivity;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.models.ScoreCard;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;

import java.util.ArrayList;

public class DashboardScoreCardAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<ScoreCard> scoreCardArrayList;
    /**
     * Mode value that is forwarded to the next screen. A value of 1 or 2 sends taps to
     * ScoreCardActivity, except for the two mail modules; any other value sends them to
     * RecordsListActivity.
     */
    private final int getall;
    private final String module_name;
    private final String dashboardType;
    /**
     * Fallback tint used when a card's colour is "#ffffff", or empty outside the activity lists.
     * It is also sent as the dash_color extra for non-activity modules.
     */
    final String dash_color;
    private final MySharedPreference myPreference;


    public DashboardScoreCardAdapter(Activity activity, String module_name,
                                     ArrayList<ScoreCard> scoreCardArrayList,
                                     int getall, String dash_color, String dashboardType) {
        this.activity = activity;
        this.scoreCardArrayList = scoreCardArrayList;
        this.getall = getall;
        this.module_name = module_name;
        this.dash_color = dash_color;
        this.dashboardType = dashboardType;
        myPreference=MySharedPreference.getInstance(activity);
    }

    @Override
    public int getCount() {
        return scoreCardArrayList.size();
    }

    public ScoreCard getItem(int position) {
        return scoreCardArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            view = li.inflate(R.layout.grid_row_status, parent, false);
        }

        // FLAG_SECURE is a window flag, so setting it here covers the whole hosting activity, not
        // just this cell. It is applied again on every bind while the preference is on, and
        // nothing here clears it.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }


        TextView tvStatusName =  view.findViewById(R.id.tvStatusName);
        TextView tvStatusCount =  view.findViewById(R.id.tv_count);
        View tvColorView =  view.findViewById(R.id.tvColorView);
        LinearLayout linear =  view.findViewById(R.id.linear);
        TextView txtAmountSum = view.findViewById(R.id.txtContacts);


        tvStatusName.setText(getItem(position).getLabel());
        // The count is text, not a number: it is shown as given and compared with "0" in the click
        // handler.
        tvStatusCount.setText(getItem(position).getCount());

        // For the activity lists, the amount setting is looked up per card by its key, and an
        // amount of "0" is hidden. For other modules, module_name decides the setting and only an
        // empty amount is hidden, so "0" is shown.
        if(module_name.equals(Constant.KEY_OVERDUE_ACTIVITIES) || module_name.equals(Constant.KEY_TODAY_ACTIVITIES)){

            if (Utility.isModuleForAmountFieldEnabled(activity, getItem(position).getKey())) {
                if (!getItem(position).getTotal_amount_api().isEmpty() && !getItem(position).getTotal_amount_api().equals("0")) {
                    txtAmountSum.setText(Utils.GetTotal_amount_api(getItem(position).getTotal_amount_api()));
                    txtAmountSum.setVisibility(View.VISIBLE);
                } else {
                    // Recycled views may keep INVISIBLE from an earlier bind, so the branches that
                    // show an amount set the view back to VISIBLE.
                    txtAmountSum.setVisibility(View.INVISIBLE);
                }
            }else{
                txtAmountSum.setVisibility(View.INVISIBLE);
            }
        } else {
            if (Utility.isModuleForAmountFieldEnabled(activity,module_name)) {
                if (!getItem(position).getTotal_amount_api().isEmpty()) {
                    txtAmountSum.setText(Utils.GetTotal_amount_api(getItem(position).getTotal_amount_api()));
                    txtAmountSum.setVisibility(View.VISIBLE);
                } else {
                    txtAmountSum.setVisibility(View.INVISIBLE);
                }
            } else {
                txtAmountSum.setVisibility(View.INVISIBLE);
            }
        }

        // setTextSize(float) takes sp units. The smaller size is set only when module_name is
        // "Payment_Collection".
        if(module_name.equals("Payment_Collection")){
            tvStatusCount.setTextSize(14f);
        }


        // A card coloured "#ffffff" always falls back to dash_color. An empty colour falls back
        // only outside the activity lists, where the card's colour is otherwise used as given. The
        // badge background must be a GradientDrawable for the casts below to succeed.
        if (getItem(position).getColor().equals("#ffffff")){
            tvStatusName.setTextColor(Utils.GetColorValue(dash_color));
            tvStatusCount.setTextColor(Utils.GetColorValue(dash_color));
            tvColorView.setBackgroundColor(Utils.GetColorValue(dash_color));
            GradientDrawable drawable = (GradientDrawable)txtAmountSum.getBackground();
            drawable.setColor(Utils.GetColorValue(dash_color));
        }else {
            if(!module_name.equals("today") && !module_name.equals(Constant.KEY_OVERDUE_ACTIVITIES)
                    && !module_name.equals(Constant.KEY_TODAY_ACTIVITIES)){
                if (getItem(position).getColor().equals("")){
                    tvStatusName.setTextColor(Utils.GetColorValue(dash_color));
                    tvStatusCount.setTextColor(Utils.GetColorValue(dash_color));
                    tvColorView.setBackgroundColor(Utils.GetColorValue(dash_color));
                    GradientDrawable drawable = (GradientDrawable)txtAmountSum.getBackground();
                    drawable.setColor(Utils.GetColorValue(dash_color));
                }else {
                    tvStatusName.setTextColor(Utils.GetColorValue(getItem(position).getColor()));
                    tvStatusCount.setTextColor(Utils.GetColorValue(getItem(position).getColor()));
                    tvColorView.setBackgroundColor(Utils.GetColorValue(getItem(position).getColor()));
                    GradientDrawable drawable = (GradientDrawable)txtAmountSum.getBackground();
                    drawable.setColor(Utils.GetColorValue(getItem(position).getColor()));
                }

            }else {
                tvStatusName.setTextColor(Utils.GetColorValue(getItem(position).getColor()));
                tvStatusCount.setTextColor(Utils.GetColorValue(getItem(position).getColor()));
                tvColorView.setBackgroundColor(Utils.GetColorValue(getItem(position).getColor()));
                GradientDrawable drawable = (GradientDrawable)txtAmountSum.getBackground();
                drawable.setColor(Utils.GetColorValue(getItem(position).getColor()));
            }

        }

        // The listener is replaced on every bind and captures this position, so a recycled cell
        // opens the card it currently shows.
        linear.setOnClickListener(clickedView -> {
            // For example, with module_name "today" the tap opens the module named by the tapped
            // card's key; for any other list, module_name is used for every card.
            String module ="";
            if(module_name.equals("today") || module_name.equals(Constant.KEY_OVERDUE_ACTIVITIES)
                    || module_name.equals(Constant.KEY_TODAY_ACTIVITIES)){
                module = getItem(position).getKey();
            }else{
                module = module_name;
            }


            // Cards whose count is "0" ignore taps.
            if (!getItem(position).getCount().equals("0")) {

                Intent intent;
                // For example, getall 2 with module "Email" still goes to RecordsListActivity, and
                // getall 0 always goes there.
                if (getall == 1 || getall == 2) {
                    if (module.equals("Email") || module.equals("SG_Out_Mail_Recipient")){
                        intent = new Intent(activity, RecordsListActivity.class);
                    }else {
                        intent = new Intent(activity, ScoreCardActivity.class);
                    }
                } else {
                    intent = new Intent(activity, RecordsListActivity.class);
                }


                intent.putExtra("LIST_TYPE", "DASHBOARD_LIST");
                intent.putExtra("module_name",module);
                // Holds the list's own module_name, while the module_name extra above may hold a
                // card key instead.
                intent.putExtra("from_overdue_today",module_name);
                intent.putExtra("dashboardType", dashboardType);
                intent.putExtra("getall", getall);
                intent.putExtra("count", getItem(position).getCount());

                if (module_name.equals("today") || module_name.equals(Constant.KEY_OVERDUE_ACTIVITIES)
                        || module_name.equals(Constant.KEY_TODAY_ACTIVITIES)){

                    // Activity-list cards pass their own colour and an empty field type, and set
                    // today_activity to true. Other modules pass dash_color and the card's field
                    // type.
                    intent.putExtra("dash_color", getItem(position).getColor());
                    intent.putExtra("today_activity",true);
                    intent.putExtra("fieldType", "");

                }else{

                    intent.putExtra("dash_color", dash_color);
                    intent.putExtra("fieldType", getItem(position).getFieldType());

                }

                // The card itself travels as an extra, and is_from_user_wise false marks it as a
                // module card rather than one built from a user row.
                intent.putExtra("scorecard", getItem(position));
                intent.putExtra("is_from_user_wise",false);
                intent.putExtra("is_from_scorecardAdapter",true);
                activity.startActivity(intent);


            }

        });

        return view;
    }

    /**
     * Empties the list the caller passed in, not a copy, then redraws the grid.
     */
    public void clear() {
        scoreCardArrayList.clear();
        notifyDataSetChanged();
    }
}
