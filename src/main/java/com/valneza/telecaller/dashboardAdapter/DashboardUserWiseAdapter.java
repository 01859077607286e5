/*
 * Binds each UserWise entry, one per assigned user, to a grid_row_status cell showing the user's
 * name, count and an optional amount badge, all tinted with dash_color. When getall is non-zero, a
 * tap drills into UserScoreCardActivity for that user. When getall is 0, the tap wraps the user's
 * figures in a ScoreCard and opens RecordsListActivity directly. Background, colours and badge
 * visibility are reset at the start of every bind, before the checks that depend on the data.
 */
package com.valneza.telecaller.dashboardAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.dashboard.UserScoreCardActivity;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.models.Dashlet;
import com.valneza.telecaller.models.ScoreCard;
import com.valneza.telecaller.models.UserWise;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;

import java.util.ArrayList;

public class DashboardUserWiseAdapter extends BaseAdapter {

    private final Activity activity;
    private final String module_name;
    private final ArrayList<UserWise> userWiseArrayList;
    private final int getall;
    private final String dash_color;
    /**
     * Only the first constructor sets this field. With the second constructor it stays null, and
     * the drill-down intent carries null as its dashlet extra.
     */
    private Dashlet dashlet;
    private final String dashboardType;
    private final MySharedPreference myPreference;

    public DashboardUserWiseAdapter(Activity activity, String module_name,
                                    ArrayList<UserWise> userWiseArrayList,
                                    int getall, String dash_color,
                                    Dashlet dashlet, String dashboardType) {
        this.activity = activity;
        this.module_name = module_name;
        this.userWiseArrayList = userWiseArrayList;
        this.getall = getall;
        this.dash_color = dash_color;
        this.dashlet = dashlet;
        this.dashboardType = dashboardType;
        myPreference=MySharedPreference.getInstance(activity);
    }

    public DashboardUserWiseAdapter(Activity activity, String module_name,
                                    ArrayList<UserWise> userWiseArrayList,
                                    int getall, String dash_color, String dashboardType) {
        this.activity = activity;
        this.module_name = module_name;
        this.userWiseArrayList = userWiseArrayList;
        this.getall = getall;
        this.dash_color = dash_color;
        this.dashboardType = dashboardType;
        myPreference=MySharedPreference.getInstance(activity);
    }

    @Override
    public int getCount() {
        return userWiseArrayList.size();
    }

    public UserWise getItem(int position) {
        return userWiseArrayList.get(position);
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

        // FLAG_SECURE applies to the whole hosting window and is set again on every bind while the
        // preference is on.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        UserWise users = getItem(position);

        TextView tvStatusName =  view.findViewById(R.id.tvStatusName);
        TextView tvStatusCount =  view.findViewById(R.id.tv_count);
        View tvColorView =  view.findViewById(R.id.tvColorView);
        LinearLayout linear =  view.findViewById(R.id.linear);
        // The row background must be a GradientDrawable. It is reset to white on each bind, so a
        // recycled cell never keeps another tint.
        GradientDrawable dr= (GradientDrawable) linear.getBackground();
        dr.setColor(Color.parseColor("#ffffff"));

        tvStatusName.setTextColor(Utils.GetColorValue(dash_color));
        tvStatusCount.setTextColor(Utils.GetColorValue(dash_color));

        tvColorView.setBackgroundColor(Utils.GetColorValue(dash_color));

        TextView txtAmountSum = view.findViewById(R.id.txtContacts);
        GradientDrawable drawable = (GradientDrawable)txtAmountSum.getBackground();
        drawable.setColor(Utils.GetColorValue(dash_color));
        txtAmountSum.setVisibility(View.VISIBLE);


        tvStatusName.setText(users.getAssignedUserName());
        // The count is shown as text exactly as the entry holds it.
        tvStatusCount.setText(getItem(position).getCount());


        // For the activity lists, the badge shows when the API amount is non-empty and
        // getTotal_amount, a different field, is not "0"; no per-module amount setting is checked.
        // Other modules need the amount setting on and only a non-empty API amount.
        if(module_name.equals(Constant.KEY_OVERDUE_ACTIVITIES) || module_name.equals(Constant.KEY_TODAY_ACTIVITIES)){
            if (!getItem(position).getTotal_amount_api().isEmpty() && !getItem(position).getTotal_amount().equals("0")) {
                txtAmountSum.setText(Utils.GetTotal_amount_api(getItem(position).getTotal_amount_api()));
            } else {
                // Hidden for this bind only; each bind makes the amount visible again before
                // this check.
                txtAmountSum.setVisibility(View.INVISIBLE);
            }
        } else {
            if (Utility.isModuleForAmountFieldEnabled(activity,module_name)) {

                if (!getItem(position).getTotal_amount_api().isEmpty()) {
                    txtAmountSum.setText(Utils.GetTotal_amount_api(getItem(position).getTotal_amount_api()));
                } else {
                    txtAmountSum.setVisibility(View.INVISIBLE);
                }
            } else {
                txtAmountSum.setVisibility(View.INVISIBLE);
            }
        }

        // Taps are handled even when the count is "0".
        linear.setOnClickListener(clickedView -> {
            // For example, getall 1 or 2 opens the per-user scorecard screen, while getall 0 goes
            // straight to the records list.
            if (getall != 0) {
                Intent intent = new Intent(activity, UserScoreCardActivity.class);
                intent.putExtra("dashlet", dashlet);
                intent.putExtra("dashboardType", dashboardType);
                intent.putExtra("user_name", getItem(position).getAssignedUserName());
                intent.putExtra("user_count", getItem(position).getCount());
                intent.putExtra("module_name",module_name);
                // The next screen always receives getall 0. The user's query and id passed below
                // narrow that screen to this user.
                intent.putExtra("getall",0);
                intent.putExtra("user_wise_query", users.getQuery());
                intent.putExtra("assigned_user_id", users.getAssignedUserId());
                intent.putExtra("dash_color", dash_color);
                activity.startActivity(intent);
            } else {
                // Repackages the row as a ScoreCard built from the user's id, name, count, query,
                // dash_color, both amounts and an empty string, because RecordsListActivity is
                // given it as the "scorecard" extra. The count is set again after construction.
                ScoreCard scoreCard = new ScoreCard(getItem(position).getAssignedUserId(), getItem(position).getAssignedUserName(),
                        getItem(position).getCount(), getItem(position).getQuery(), dash_color,
                        getItem(position).getTotal_amount(), "",
                        getItem(position).getTotal_amount_api());
                scoreCard.setCount(getItem(position).getCount());
                Intent intent = new Intent(activity, RecordsListActivity.class);
                intent.putExtra("LIST_TYPE", "DASHBOARD_LIST");
                intent.putExtra("module_name",module_name);
                intent.putExtra("dashboardType",  dashboardType);
                intent.putExtra("getall", getall);
                intent.putExtra("dash_color", dash_color);
                intent.putExtra("fieldType", "");
                intent.putExtra("scorecard", scoreCard);
                // is_from_user_wise true marks this card as built from a user row rather than
                // taken from the score-card grid.
                intent.putExtra("is_from_user_wise",true);
                activity.startActivity(intent);
            }

        });

        return view;
    }

    /**
     * Empties the caller's list, not a copy, then redraws.
     */
    public void clear() {
        userWiseArrayList.clear();
        notifyDataSetChanged();
    }
}
