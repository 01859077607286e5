/*
 * Shows color swatches in a RecyclerView and stores the picked color as an int under the
 * preference key given as from. A swatch shows its tick only when its model flag is "true" and its
 * color equals the stored int. A click clears every set flag, flags the clicked swatch, saves its
 * color and reports it to the optional listener. The model list is shared with the caller and
 * changed in place.
 */
package com.valneza.telecaller.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.telecaller.R;
import com.valneza.telecaller.models.ColorPickerModel;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.MyViewHolder> {
    private final List<ColorPickerModel> colorPickerList;
    public Activity activity;
    private final String from;
    private final MySharedPreference myPreference;
    /**
     * May be null; the click handler checks it before calling back.
     */
    final OnRecyclerItemClick OnRecyclerItemClick;

    public interface OnRecyclerItemClick {
        void ReturnColorPicked(int color);
    }

    public ColorPickerAdapter(Activity act, List<ColorPickerModel> ColorList, String from, OnRecyclerItemClick onRecyclerItemClick) {
        this.colorPickerList = ColorList;
        this.from = from;
        this.OnRecyclerItemClick = onRecyclerItemClick;
        myPreference = MySharedPreference.getInstance(act);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        final ImageView img_color;
        final IconicsTextView action_tick_Mark;
        final FrameLayout frame_color;
        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            img_color = itemView.findViewById(R.id.img_color);
            action_tick_Mark = itemView.findViewById(R.id.action_tick_Mark);
            frame_color = itemView.findViewById(R.id.frame_color);

        }
    }

    @NonNull
    @Override
    public ColorPickerAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_picker_list_items, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorPickerAdapter.MyViewHolder holder, int position) {
        ColorPickerModel colorPickerModel = colorPickerList.get(position);

        // The value -1 is also the int for opaque white (0xFFFFFFFF), so a white entry is drawn as
        // an empty bordered circle with a black tick instead of a filled swatch.
        if (colorPickerModel.getColor_code() == -1) {
            holder.img_color.setBackgroundResource(R.drawable.border_circle);
        } else {
            // The background is mutated before recoloring so this swatch's color does not change
            // drawable state shared with other views using bg_call_sms. The cast requires that
            // drawable to be a GradientDrawable.
            holder.img_color.setBackgroundResource(R.drawable.bg_call_sms);
            ((GradientDrawable) holder.img_color.getBackground().mutate()).setColor(colorPickerModel.getColor_code());
        }
        // The stored choice is read on every bind, so a saved color shows its tick only if the
        // model's flag is also "true".
        int dataInt = myPreference.getDataInt(from);
        if (colorPickerModel.getIsChecked().equalsIgnoreCase("true")) {
            if (dataInt == colorPickerModel.getColor_code()) {
                holder.action_tick_Mark.setVisibility(View.VISIBLE);
                if (colorPickerModel.getColor_code() == -1) {
                    holder.action_tick_Mark.setTextColor(Color.BLACK);
                } else {
                    holder.action_tick_Mark.setTextColor(Color.WHITE);
                }

            } else {
                holder.action_tick_Mark.setVisibility(View.GONE);
            }

        } else {
            holder.action_tick_Mark.setVisibility(View.GONE);
        }
        // The listener captures position and the model at bind time; it is re-created on each
        // bind.
        holder.img_color.setOnClickListener(view -> {
            // Every flag parsed as true is set to "false" before the clicked model's own flag is
            // tested below.
            checkPreviousCheckedOrNot(colorPickerList);
            // Rebinding all rows hides the ticks of swatches whose flags were just cleared.
            notifyDataSetChanged();
            if (colorPickerModel.getIsChecked().equalsIgnoreCase("false")) {
                colorPickerList.get(position).setIsChecked("true");
                holder.action_tick_Mark.setVisibility(View.VISIBLE);
                if (colorPickerModel.getColor_code() == -1) {
                    holder.action_tick_Mark.setTextColor(Color.BLACK);
                } else {
                    holder.action_tick_Mark.setTextColor(Color.WHITE);
                }
                // Saving the color makes later binds show the tick on this swatch.
                myPreference.saveDataInt(from, colorPickerModel.getColor_code());
            } else {
                holder.action_tick_Mark.setVisibility(View.GONE);
                colorPickerList.get(position).setIsChecked("false");
            }
            if (OnRecyclerItemClick != null) {
                OnRecyclerItemClick.ReturnColorPicked(colorPickerModel.getColor_code());
            }
        });
    }

    /**
     * Boolean.parseBoolean ignores case and returns false for null, so only flags that read as
     * true are rewritten to "false".
     */
    private void checkPreviousCheckedOrNot(List<ColorPickerModel> colorPickerList) {
        for (int i = 0; i < colorPickerList.size(); i++) {
            boolean IsCheck = Boolean.parseBoolean(colorPickerList.get(i).getIsChecked());
            if (IsCheck) {
                colorPickerList.get(i).setIsChecked("false");
            }
        }

    }

    @Override
    public int getItemCount() {
        return colorPickerList.size();
    }
}
