/*
 * Small static helpers for resolving and tinting drawables and colors and applying a view
 * background. tint9PatchDrawableFrame loads the toast_frame resource through getDrawable and
 * colors it through tintIcon.
 */
package com.valneza.telecaller.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.valneza.telecaller.R;

public class ToastUtils {
    public static Drawable tintIcon(Drawable drawable, int colorTint) {
        // SRC_IN keeps the drawable's alpha shape and replaces its colors with the tint; the
        // passed drawable itself is changed and returned.
        drawable.setColorFilter(colorTint, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static Drawable tint9PatchDrawableFrame(Context context, int colorTint) {
        // The cast throws if toast_frame does not resolve to a nine-patch.
        NinePatchDrawable toastDrawable = (NinePatchDrawable) getDrawable(context, R.drawable.toast_frame);
        return tintIcon(toastDrawable, colorTint);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static Drawable getDrawable(Context context, int drawableResId) {
        return AppCompatResources.getDrawable(context, drawableResId);
    }

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }
}
