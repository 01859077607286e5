package com.valneza.telecaller.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.valneza.telecaller.R;
import com.valneza.telecaller.util.ToastUtils;

/**
 * Coloured toasts with an icon: green success, red error, blue info, amber warning, dark normal.
 * Each call returns the toast unshown.
 */
public class Toast {

    /**
     * Parsed once, when the class loads, into opaque ARGB ints.
     */
    private static final int SUCCESS_COLOR = Color.parseColor("#388E3C");
    private static final int ERROR_COLOR = Color.parseColor("#D50000");
    private static final int INFO_COLOR = Color.parseColor("#3F51B5");
    private static final int WARNING_COLOR = Color.parseColor("#FFA900");
    private static final int NORMAL_COLOR = Color.parseColor("#353A3E");

    private Toast() {
    }

    public static android.widget.Toast success(Context context, CharSequence message) {
        return custom(context, message, FontAwesome.Icon.faw_check_circle, SUCCESS_COLOR, android.widget.Toast.LENGTH_SHORT);
    }

    public static android.widget.Toast error(Context context, CharSequence message) {
        // Only errors stay up long. The other kinds are short, and normal uses the caller's
        // duration.
        return custom(context, message, FontAwesome.Icon.faw_times_circle, ERROR_COLOR, android.widget.Toast.LENGTH_LONG);
    }

    public static android.widget.Toast info(Context context, CharSequence message) {
        return custom(context, message, FontAwesome.Icon.faw_info_circle, INFO_COLOR, android.widget.Toast.LENGTH_SHORT);
    }

    public static android.widget.Toast warning(Context context, CharSequence message) {
        return custom(context, message, FontAwesome.Icon.faw_exclamation_triangle, WARNING_COLOR, android.widget.Toast.LENGTH_SHORT);
    }

    public static android.widget.Toast normal(Context context, CharSequence message, int duration) {
        // A null icon means the toast holds only the text.
        return custom(context, message, null, NORMAL_COLOR, duration);
    }

    private static android.widget.Toast custom(Context context, CharSequence message, IIcon icon, int tintColor, int duration) {
        // Every view is built on the application context, so the toast never holds a reference to
        // the calling activity.
        Context appContext = context.getApplicationContext();
        // Converts dp to px and rounds. For example, 12 dp at density 2.625 is 31.5, which rounds
        // to 32 px.
        int padding = dp(appContext, 12);

        LinearLayout layout = new LinearLayout(appContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        Drawable frame = ToastUtils.getDrawable(appContext, R.drawable.toast_frame);
        if (frame != null) {
            // mutate gives this toast its own drawable state, so tinting it leaves other uses of
            // toast_frame unchanged.
            ToastUtils.setBackground(layout, ToastUtils.tintIcon(frame.mutate(), tintColor));
        } else {
            // When the frame cannot be loaded, the layout falls back to a flat fill in the same
            // colour, without the frame's shape.
            layout.setBackgroundColor(tintColor);
        }

        if (icon != null) {
            ImageView iconView = new ImageView(appContext);
            iconView.setImageDrawable(new IconicsDrawable(appContext).icon(icon).color(Color.WHITE).sizeDp(20));
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(appContext, 20), dp(appContext, 20));
            // The end margin puts the gap between the icon and the text in both LTR and RTL
            // layouts.
            iconParams.setMarginEnd(padding);
            layout.addView(iconView, iconParams);
        }

        TextView textView = new TextView(appContext);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        layout.addView(textView);

        android.widget.Toast toast = new android.widget.Toast(appContext);
        toast.setView(layout);
        toast.setDuration(duration);
        // The toast is returned unshown; the caller must call show().
        return toast;
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
