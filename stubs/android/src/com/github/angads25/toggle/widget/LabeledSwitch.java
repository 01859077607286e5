// Stand-in for angads25's toggle library (com.github.angads25:toggle), which no registry serves.
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.angads25.toggle.model.ToggleableView;

/**
 * A switch drawn as a rounded track with a round thumb and a label on the free side: the "on"
 * label when on, "OFF" when off. A tap flips it and tells the listener.
 */
public class LabeledSwitch extends ToggleableView {

    private static final int COLOR_ON = 0xFF3F51B5, COLOR_OFF = 0xFFBDBDBD, COLOR_DISABLED = 0xFFE0E0E0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final float density;
    private String labelOn = "ON";
    /**
     * The off label is fixed here; the library's LabeledSwitch lets it be changed with
     * setLabelOff.
     */
    private final String labelOff = "OFF";

    public LabeledSwitch(Context context) {
        this(context, null);
    }

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
        setClickable(true);
    }

    public String getLabelOn() {
        return labelOn;
    }

    public void setLabelOn(String labelOn) {
        this.labelOn = labelOn;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (64 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2f, pad = 2 * density;
        track.set(0, 0, w, h);
        paint.setColor(!isEnabled() ? COLOR_DISABLED : isOn ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(Color.WHITE);
        float cx = isOn ? w - r : r;
        canvas.drawCircle(cx, r, r - pad, paint);
        float textX = isOn ? (w - 2 * r) / 2f : 2 * r + (w - 2 * r) / 2f;
        float textY = r - (paint.descent() + paint.ascent()) / 2f;
        paint.setColor(isOn ? Color.WHITE : Color.DKGRAY);
        canvas.drawText(isOn ? labelOn : labelOff, textX, textY, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        setOn(!isOn);
        if (onToggledListener != null) onToggledListener.onSwitched(this, isOn);
        return super.performClick();
    }
}
