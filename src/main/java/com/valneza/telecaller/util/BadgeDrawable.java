/*
 * Draws a filled circle with a count string centered in it, used as a badge over an icon. The
 * constructor fixes the colors and placement style from the from argument. setCount stores the
 * text and switches drawing on or off, and draw reads the current bounds on every call to size and
 * place the circle. Nothing is painted until setCount receives a value above zero.
 */
package com.valneza.telecaller.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.valneza.telecaller.R;

public class BadgeDrawable extends Drawable {
    private final Paint mBadgePaint;
    private final Paint mTextPaint;
    private final Rect mTxtRect = new Rect();

    private String mCount = "";
    /**
     * Stays false until setCount gets a positive count, so a freshly built badge draws nothing.
     */
    private boolean mWillDraw = false;
    private String from;
      int mBadgeColor;
      int textcolor;

    public BadgeDrawable(Context context, String from) {
        this.from=from;

        // from must be non-null, since equals is called on it. "notification" gives a red circle
        // with white text; any other value swaps the two colors.
        if(from.equals("notification")) {
            this.mBadgeColor = Color.RED;
            this.textcolor=Color.WHITE;
        }
        else {
            this.mBadgeColor = Color.WHITE;
            this.textcolor=Color.RED;
        }
        float mTextSize = context.getResources().getDimension(R.dimen.badge_text_size);

        mBadgePaint = new Paint();
        mBadgePaint.setColor(mBadgeColor);
        mBadgePaint.setAntiAlias(true);
        mBadgePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mTextPaint = new Paint();
        mTextPaint.setColor(textcolor);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        // This replaces the bold typeface set a few lines above, so the count is drawn in this
        // asset font.
        Typeface font = Typeface.createFromAsset( context.getAssets(), "fonts/NunitoSans-Regular.ttf" );
        mTextPaint.setTypeface( font );

    }
    @Override
    public void draw(Canvas canvas) {
        if (!mWillDraw) {
            return;
        }
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // Position the badge in the top-right quadrant of the icon.
        // Draw badge circle.
       float radius = ((Math.min(width, height) / 2) - 1) / 2;
        float centerX =0.0f,centerY=0.0f;
        // The radius grows by 5 only after centerX is fixed. For 48x48 bounds this gives centerX
        // 35.5, radius 16.5 and centerY 17.5.
        if(from.equals("notification")) {
            centerX = width - radius - 1;
            radius += 5;
            centerY = radius + 1;
        }
        else{
                // For 48x48 bounds, centerX is 48 - 11.5 + 10 = 46.5 and centerY is 12.5. Both are
                // measured from the canvas origin, not from bounds.left or bounds.top.
                centerX = (width - radius ) +10;
                centerY =radius + 1;

            }
        canvas.drawCircle(centerX, centerY, radius, mBadgePaint);
        // Draw badge count text inside the circle.
        mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTxtRect);
        float textHeight = mTxtRect.bottom - mTxtRect.top;
        // Adding half the measured text height to the circle center places the baseline so the
        // glyphs sit roughly centered vertically.
        float textY = centerY + (textHeight / 2f);
        canvas.drawText(mCount, centerX, textY, mTextPaint);
    }

    /**
     * Alpha and color filter requests are ignored, so the paints keep their own colors.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * A zero or negative count hides the badge but still stores its text. Counts above 99 show as
     * "99+". invalidateSelf asks the host to redraw.
     */
    public void setCount(int count) {
        mWillDraw = count > 0;
        if (count > 99) {
            mCount ="99+";
        } else {
            mCount = count + "";
        }
        invalidateSelf();
    }

    /**
     * draw reads the paint, not this field, so the paint must be updated too.
     */
    public void setmBadgeColor(int badgeColor) {
        this.mBadgeColor = badgeColor;
        mBadgePaint.setColor(badgeColor);
        invalidateSelf();
    }
    public void setTextcolor(int textcolor) {
        this.textcolor = textcolor;
        mTextPaint.setColor(textcolor);
        invalidateSelf();
    }
}
