/*
 * Builds one collapsible section for each key of a LinkedHashMap that maps a group name to
 * ScoreCard lists. Each section has a header with the key and a chevron, and a grid filled by a
 * DashboardScoreCardAdapter. That adapter gets the key's cards plus the module name, getall,
 * colour and dashboardType. A list position maps to a key through the map's insertion order. A tap
 * on the header hides or shows the grid and swaps the chevron. All section grids share one zoom-in
 * layout animation controller.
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

public class PrimaryAdapterRecycleView extends RecyclerView.Adapter {

    private final Activity activity;
    private final LinkedHashMap<String, ArrayList<ScoreCard>> scoreCardArrayList;
    /**
     * Handed unchanged to every DashboardScoreCardAdapter.
     */
    private final int getall;
    private final String module_name;
    private final String dash_color;
    /**
     * Passed through to the score-card adapter. The secondary adapter passes an empty string in
     * this slot.
     */
    private final String dashboardType;
    private final GridLayoutAnimationController controller;
    final MySharedPreference myPreference;

    public PrimaryAdapterRecycleView(Activity activity, String module_name, LinkedHashMap<String, ArrayList<ScoreCard>> scoreCardArrayList, int getall, String dash_color, String dashboardType) {
        this.activity = activity;
        this.scoreCardArrayList = scoreCardArrayList;
        this.getall = getall;
        this.module_name = module_name;
        this.dash_color = dash_color;
        this.dashboardType = dashboardType;
        myPreference = MySharedPreference.getInstance(activity);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_zoom_in);
        // The column and row delays are each 0.2 of the animation's duration, so cells further
        // along start progressively later.
        controller = new GridLayoutAnimationController(animation, 0.2f, 0.2f);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.score_card, parent, false);
        // When the preference is true, FLAG_SECURE is set on the activity window each time a
        // holder is created.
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
        // The same controller instance serves every section's grid.
        itemViewHolder.gridView.setLayoutAnimation(controller);

        // Tapping anywhere on the header goes through the chevron's click handler, so both share
        // one toggle path.
        itemViewHolder.llDropDownFieldName.setOnClickListener(v -> itemViewHolder.btnShowSecondary.performClick());

        // A new grid adapter is built on every bind. Its cards are looked up again by the key for
        // this position.
        DashboardScoreCardAdapter dashboardScoreCardAdapter = new DashboardScoreCardAdapter(activity, module_name, scoreCardArrayList.get(getItem(position)), getall, dash_color, dashboardType);
        itemViewHolder.gridView.setAdapter(dashboardScoreCardAdapter);

        // Tapping toggles the grid. The icon is up when the grid is hidden and down when it is
        // shown.
        itemViewHolder.btnShowSecondary.setOnClickListener(v -> {
            // isShown also requires every ancestor to be visible, while the bind step checks only
            // the grid's own visibility.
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
     * Copies the key set into an array on each call, so each lookup takes time proportional to the
     * key count. For keys {A, B, C}, position 2 gives "C". Position must be below getItemCount().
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
     * Caches the header text, header row, grid and chevron views found in the score_card layout.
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
