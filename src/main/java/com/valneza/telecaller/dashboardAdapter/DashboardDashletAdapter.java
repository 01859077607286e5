/*
 * Fills a grid of dashboard tiles, one per Dashlet, showing its label, its record count and, for
 * some modules, a total amount. Tiles are green for today's activities, red for overdue ones and
 * otherwise take the dashlet's own colour. Tapping a tile with a non-zero count opens
 * RecordsListActivity or ScoreCardActivity with extras describing the dashlet; tapping a zero
 * count shows a snackbar instead. The list is held by reference, so clear() empties the caller's
 * list.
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

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.dashboard.ScoreCardActivity;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.models.Dashlet;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class DashboardDashletAdapter extends BaseAdapter {
    private final Activity context;
    private final ArrayList<Dashlet> dashletArrayList;
    /**
     * Passed unchanged to ScoreCardActivity as the "getall" extra.
     */
    private final int getall;
    private final MySharedPreference myPreference;
    /**
     * Compared with "Open" to decide label prefixes, and forwarded to ScoreCardActivity.
     */
    private final String dashboardType;

    public DashboardDashletAdapter(Activity context, ArrayList<Dashlet> dashletArrayList, int getall, String dashboardType) {
        this.context =  context ;
        this.dashletArrayList = dashletArrayList;
        this.getall = getall;
        this.myPreference = MySharedPreference.getInstance(context);
        this.dashboardType = dashboardType;
    }
    @Override
    public int getCount() {
        return dashletArrayList.size();
    }

    @Override
    public Dashlet getItem(int position) {
        return dashletArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // convertView is reused when given; otherwise the tile layout is inflated without
            // attaching it to the grid.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_row_module, parent, false);
        }

        // Sets FLAG_SECURE on the hosting activity's window each time a tile binds while the
        // preference is on.
        if(myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        TextView moduleName = (TextView) convertView.findViewById(R.id.tvModuleName);


        TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);

        View tvColorView = convertView.findViewById(R.id.tvColorView);
        TextView txtContacts = convertView.findViewById(R.id.txtContacts);

        CardView card = (CardView)convertView.findViewById(R.id.card) ;
        LinearLayout linear = (LinearLayout) convertView.findViewById(R.id.linear);

        // Today's and overdue activity tiles use fixed green and red colours. The count, side
        // strip and amount badge share the dark shade, and the badge background is recoloured by
        // casting it to GradientDrawable.
        if (getItem(position).getModuleKey().equals(Constant.KEY_TODAY_ACTIVITIES)) {
            card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.green_light));
            tvColorView.setBackgroundColor(ContextCompat.getColor(context, R.color.green_dark));
            tv_count.setTextColor(ContextCompat.getColor(context, R.color.green_dark));
            txtContacts.setTextColor(ContextCompat.getColor(context, R.color.white));
            moduleName.setTextColor(ContextCompat.getColor(context, R.color.black));

            GradientDrawable drawable = (GradientDrawable) txtContacts.getBackground();
            drawable.setColor(ContextCompat.getColor(context, R.color.green_dark));
        } else if (getItem(position).getModuleKey().equals(Constant.KEY_OVERDUE_ACTIVITIES)) {
            card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.red_light));
            tv_count.setTextColor(ContextCompat.getColor(context, R.color.red_dark));
            tvColorView.setBackgroundColor(ContextCompat.getColor(context, R.color.red_dark));
            txtContacts.setTextColor(ContextCompat.getColor(context, R.color.white));
            moduleName.setTextColor(ContextCompat.getColor(context, R.color.black));

            GradientDrawable drawable = (GradientDrawable) txtContacts.getBackground();
            drawable.setColor(ContextCompat.getColor(context, R.color.red_dark));
        } else {

            // Other tiles get a white body and take every accent from the dashlet's colour string,
            // converted by Utils.GetColorValue.
            GradientDrawable drawable = (GradientDrawable) linear.getBackground();
            drawable.setColor(Color.parseColor("#ffffff"));
            moduleName.setTextColor(Utils.GetColorValue(getItem(position).getColor()));
            tv_count.setTextColor(Utils.GetColorValue(getItem(position).getColor()));
            tvColorView.setBackgroundColor(Utils.GetColorValue(getItem(position).getColor()));
            GradientDrawable svgDrawable = (GradientDrawable) txtContacts.getBackground();
            svgDrawable.setColor(Utils.GetColorValue(getItem(position).getColor()));

        }

        // On the "Open" dashboard the "Call" and "Message" tiles are prefixed, so a label of
        // "Calls" shows as "Today's Calls".
        if (dashboardType.equals("Open")) {
            if (getItem(position).getModuleKey().equals("Call") || getItem(position).getModuleKey().equals("Message")) {
                moduleName.setText("Today's " + getItem(position).getModuleLabel());
            } else {
                moduleName.setText(getItem(position).getModuleLabel());
            }

        } else {
            moduleName.setText(getItem(position).getModuleLabel());
        }

        tv_count.setText(String.valueOf(getItem(position).getCount()));
        txtContacts.setVisibility(View.VISIBLE);


        if (getItem(position).getModuleKey().equals(Constant.KEY_TODAY_ACTIVITIES) || getItem(position).getModuleKey().equals(Constant.KEY_OVERDUE_ACTIVITIES)) {
            // For activity tiles the amount is hidden when its unicode-stripped form is exactly
            // "0". Otherwise the badge shows the raw value formatted by Utils.GetTotal_amount_api.
            if (!Utils.GetAmountAPIWithoutUnicode(getItem(position).getTotal_amount_api()).equals("0")) {
                txtContacts.setText(Utils.GetTotal_amount_api(getItem(position).getTotal_amount_api()));
            } else {
                // INVISIBLE keeps the space, so tile heights stay equal; a recycled view hidden
                // here is made visible again before its amount is set.
                txtContacts.setVisibility(View.INVISIBLE);

            }
        } else {

            // Other tiles show an amount only when amount display is enabled for that module key
            // and the dashlet has a non-empty amount string.
            if (Utility.isModuleForAmountFieldEnabled(context, getItem(position).getModuleKey())) {

                if (!getItem(position).getTotal_amount_api().isEmpty()) {
                    txtContacts.setText(Utils.GetTotal_amount_api(getItem(position).getTotal_amount_api()));
                } else {
                    txtContacts.setVisibility(View.INVISIBLE);
                }

            } else {
                txtContacts.setVisibility(View.INVISIBLE);
            }
        }
        // position is captured when the tile binds, so a tap reads whatever dashlet sits at that
        // position when tapped.
        linear.setOnClickListener(v -> {
            Intent intent;
            Dashlet dashlet= getItem(position);
            if (!dashletArrayList.isEmpty()) {

                // A count that is numerically zero, prints as "0" or prints as empty counts as no
                // records and leads to the snackbar branch.
                if (dashlet.getCount()!=0 && !dashlet.getCount().toString().equals("0") &&  !dashlet.getCount().toString().equals("")) {

                    // Activity tiles that carry a scorecard open the record list directly, keyed
                    // by the scorecard's key. All other tiles go through ScoreCardActivity.
                    if (dashlet.getSamvadScoreCard() != null && (dashlet.getModuleKey().equals(Constant.KEY_TODAY_ACTIVITIES) || dashlet.getModuleKey().equals(Constant.KEY_OVERDUE_ACTIVITIES))) {

                        intent = new Intent(context, RecordsListActivity.class);
                        intent.putExtra("module_name", dashlet.getSamvadScoreCard().getKey());
                        intent.putExtra("scorecard", dashlet.getSamvadScoreCard());
                        intent.putExtra("LIST_TYPE", "DASHBOARD_LIST");

                    } else {
                        intent = new Intent(context, ScoreCardActivity.class);
                        intent.putExtra("dashlet", dashlet);
                        intent.putExtra("getall", getall);
                        intent.putExtra("count", dashlet.getCount());
                        intent.putExtra("LIST_TYPE", "DASHBOARD_LIST");
                        intent.putExtra("dashboardType", dashboardType);

                        if (dashlet.getModuleKey().equals(Constant.KEY_TODAY_ACTIVITIES) || dashlet.getModuleKey().equals(Constant.KEY_OVERDUE_ACTIVITIES)) {
                            // For activity tiles the colour is sent as the decimal string of the
                            // resolved colour int, along with the count query and a today_activity
                            // flag. Other tiles send their stored colour string unchanged.
                            if (dashlet.getModuleKey().equals(Constant.KEY_TODAY_ACTIVITIES))
                                intent.putExtra("dash_color", String.valueOf(ContextCompat.getColor(context, R.color.green_dark)));
                            else
                                intent.putExtra("dash_color", String.valueOf(ContextCompat.getColor(context, R.color.red_dark)));

                            intent.putExtra("activityQuery", dashlet.getCountQuery());
                            intent.putExtra("today_activity", true);

                        } else {
                            intent.putExtra("dash_color", dashlet.getColor());
                        }

                        // These extras mark the launch as not coming from a scorecard adapter and
                        // carry an empty scorecard value.
                        intent.putExtra("is_from_scorecardAdapter",false);
                        intent.putExtra("scorecard","");

                    }
                    context.startActivity(intent);

                }else
                {
                    Snackbar snackbar = Snackbar.make(linear, R.string.zeroRecordsClicked, Snackbar.LENGTH_LONG);

                    //Set parameters for snack bar and show it
                    View snackBarView = snackbar.getView();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
                    // setMargins takes pixels, so the margin is 10 px on every density. The params
                    // are read from the snackbar view and set back so the new margins apply.
                    params.setMargins(10, 10, 10, 10);
                    snackbar.getView().setLayoutParams(params);
                    snackBarView.setBackgroundResource(R.color.black);
                    snackbar.show();

                }
            }

        });

        return convertView;
    }


    /**
     * Empties the list passed to the constructor itself and redraws the grid.
     */
    public void clear() {
        dashletArrayList.clear();
        notifyDataSetChanged();
    }
}
