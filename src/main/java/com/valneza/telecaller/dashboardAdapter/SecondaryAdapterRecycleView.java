/*
 * Renders one collapsible section per key of a LinkedHashMap from a group name to ScoreCard lists,
 * using the keys in insertion order. Each section's header shows the key and a chevron, and its
 * grid is filled by a DashboardScoreCardAdapter built from that key's cards, the module name,
 * getall and the colour. An empty string is passed as the dashboard type. Header taps hide or show
 * the grid and swap the chevron. One zoom-in layout animation controller is shared by all grids.
 */
package com.valneza.telecaller.dashboardAdapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.telecaller.R;
import com.valneza.telecaller.custom.ExpandableHeightGridView;
import com.valneza.telecaller.models.ScoreCard;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SecondaryAdapterRecycleView extends RecyclerView.Adapter {

    private final Activity activity;
    private final LinkedHashMap<String, ArrayList<ScoreCard>> scoreCardArrayList;
    /**
     * Passed unchanged to each DashboardScoreCardAdapter.
     */
    private final int getall;
    private final String module_name;
    private final String dash_color;
    private final GridLayoutAnimationController controller;
    final MySharedPreference myPreference;

    public SecondaryAdapterRecycleView(Activity activity, String module_name, LinkedHashMap<String, ArrayList<ScoreCard>> scoreCardArrayList, int getall, String dash_color) {
        this.activity = activity;
        this.scoreCardArrayList = scoreCardArrayList;
        this.getall = getall;
        this.module_name = module_name;
        this.dash_color = dash_color;
        myPreference = MySharedPreference.getInstance(activity);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_zoom_in);
        // Each column and row starts 0.2 of the animation's duration after the one before it.
        controller = new GridLayoutAnimationController(animation, 0.2f, 0.2f);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.score_card, parent, false);
        // When the preference is true, FLAG_SECURE is applied to the activity window for each new
        // holder.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // The chevron follows the grid's own visibility, matching the toggle below.
        if (itemViewHolder.gridView.getVisibility() == View.VISIBLE) {
            itemViewHolder.btnShowSecondary.setImageBitmap(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_chevron_down).colorRes(R.color.white).sizeDp(18).toBitmap());
        } else {
            itemViewHolder.btnShowSecondary.setImageBitmap(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_chevron_up).colorRes(R.color.white).sizeDp(18).toBitmap());
        }

        itemViewHolder.gridView.setExpanded(true);
        String item = getItem(position);
        itemViewHolder.dropDownFieldName.setText(item);
        // Every section's grid reuses the single controller built in the constructor.
        itemViewHolder.gridView.setLayoutAnimation(controller);

        // A header tap is routed to the chevron, so there is one toggle path.
        itemViewHolder.llDropDownFieldName.setOnClickListener(v -> itemViewHolder.btnShowSecondary.performClick());

        // A fresh grid adapter is created per bind, with an empty dashboard type in place of the
        // primary adapter's value.
        DashboardScoreCardAdapter dashboardScoreCardAdapter = new DashboardScoreCardAdapter(activity, module_name, scoreCardArrayList.get(getItem(position)), getall, dash_color, "");
        itemViewHolder.gridView.setAdapter(dashboardScoreCardAdapter);

        // The grid hides when shown, with an up chevron, and shows when hidden, with a down
        // chevron. isShown also accounts for the visibility of ancestors.
        itemViewHolder.btnShowSecondary.setOnClickListener(v -> {
            if (itemViewHolder.gridView.isShown()) {
                itemViewHolder.gridView.setVisibility(View.GONE);
                itemViewHolder.btnShowSecondary.setImageBitmap(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_chevron_up).colorRes(R.color.white).sizeDp(18).toBitmap());
            } else {
                itemViewHolder.gridView.setVisibility(View.VISIBLE);
                itemViewHolder.btnShowSecondary.setImageBitmap(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_chevron_down).colorRes(R.color.white).sizeDp(18).toBitmap());
            }
        });

    }

    /**
     * Builds an array from the key set on every call. For keys {X, Y}, position 1 returns "Y".
     * Position must be below getItemCount().
     */
    private String getItem(int position) {
        return String.valueOf(scoreCardArrayList.keySet().toArray()[position]);
    }

    @Override
    public int getItemCount() {
        // One section per map key.
        return scoreCardArrayList.size();
    }

    /**
     * Holds the header label, header row, grid and chevron found in score_card.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView dropDownFieldName;
        private final LinearLayout llDropDownFieldName;
        private final ExpandableHeightGridView gridView;
        private final IconicsImageView btnShowSecondary;

        ItemViewHolder(View itemView) {
            super(itemView);
            dropDownFieldName = itemView.findViewById(R.id.drop_score_card);
            llDropDownFieldName = itemView.findViewById(R.id.llSecondaryHeader_score_card);
            gridView = itemView.findViewById(R.id.gridViewSecondary_score_card);
            btnShowSecondary = itemView.findViewById(R.id.btn_show_secondary_score_card);
        }
    }
}
