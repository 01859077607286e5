// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry serves.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie (a ring, with the centre text in its hole) starting at the top and running clockwise, each
 * slice as large as its share of the total, with the legend below. A tap on a slice marks it (it
 * is drawn pulled out) and tells the listener; a tap on the marked slice or off the pie clears the
 * mark and tells the listener that nothing is selected.
 */
public class PieChart extends View {

    private static final float LEGEND_FORM = 8, LEGEND_GAP = 4, LEGEND_SPACE = 12, LEGEND_LINE = 16; // dp
    private final float dp;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint text = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private PieData data;
    private int highlighted = -1;
    private OnChartValueSelectedListener listener;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;
    private int centerTextColor = Color.BLACK;
    private Typeface centerTextTypeface, entryLabelTypeface, noDataTextTypeface;
    private int noDataTextColor = Color.GRAY;
    private boolean drawEntryLabels = true;
    private float phase = 1f;
    private float downX, downY;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    /** Drops the data (and the mark); the chart shows the no-data text. */
    public void clear() {
        setData(null);
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * The description is never drawn; MPAndroidChart draws its text in a corner while enabled, the
     * default.
     */
    public Description getDescription() {
        return description;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterText(CharSequence centerText) {
        this.centerText = centerText == null ? "" : centerText;
        invalidate();
    }

    /** In dp. */
    public void setCenterTextSize(float size) {
        centerTextSize = size;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
        invalidate();
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
        invalidate();
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        entryLabelTypeface = typeface;
        invalidate();
    }

    public void setNoDataTextTypeface(Typeface typeface) {
        noDataTextTypeface = typeface;
        invalidate();
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
        invalidate();
    }

    public void setDrawEntryLabels(boolean draw) {
        drawEntryLabels = draw;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Marks the slice h.getX() (null clears the mark) without telling the listener. */
    public void highlightValue(Highlight h) {
        highlighted = h == null ? -1 : (int) h.getX();
        invalidate();
    }

    /** Grows the slices from nothing to their full size over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private List<PieEntry> entries() {
        return data == null || data.getDataSet() == null ? List.of() : data.getDataSet().getEntries();
    }

    private float total() {
        float sum = 0;
        for (PieEntry e : entries()) sum += Math.abs(e.getY());
        return sum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<PieEntry> entries = entries();
        float total = total();
        if (entries.isEmpty() || total == 0) {
            text.setColor(noDataTextColor);
            text.setTypeface(noDataTextTypeface);
            text.setTextSize(12 * dp);
            text.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, text);
            return;
        }
        PieDataSet set = data.getDataSet();
        float legendHeight = drawLegend(canvas, entries, set);
        float shift = 8 * dp;
        float cx = getWidth() / 2f, cy = (getHeight() - legendHeight) / 2f;
        float radius = Math.max(0, Math.min(getWidth(), getHeight() - legendHeight) / 2f - shift - 4 * dp);
        float hole = radius / 2f;
        float[] mids = new float[entries.size()];
        float start = 270f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getY()) / total * 360f * phase;
            mids[i] = start + sweep / 2f;
            float out = i == highlighted ? shift : 0;
            float ox = cx + (float) Math.cos(Math.toRadians(mids[i])) * out, oy = cy + (float) Math.sin(Math.toRadians(mids[i])) * out;
            oval.set(ox - radius, oy - radius, ox + radius, oy + radius);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            if (set.getSliceSpace() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(set.getSliceSpace() * dp);
                paint.setColor(Color.WHITE);
                canvas.drawArc(oval, start, sweep, true, paint);
            }
            start += sweep;
        }
        text.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            float tr = (radius + hole) / 2f + (i == highlighted ? shift : 0);
            float tx = cx + (float) Math.cos(Math.toRadians(mids[i])) * tr, ty = cy + (float) Math.sin(Math.toRadians(mids[i])) * tr;
            String value = set.getValueFormatter().getFormattedValue(entries.get(i).getY());
            text.setTextSize(set.getValueTextSize() * dp);
            if (value != null && !value.isEmpty()) {
                text.setColor(set.getValueTextColor());
                text.setTypeface(set.getValueTypeface());
                canvas.drawText(value, tx, ty, text);
                ty += text.getTextSize();
            }
            if (drawEntryLabels && entries.get(i).getLabel() != null) {
                text.setColor(Color.WHITE);
                text.setTypeface(entryLabelTypeface);
                canvas.drawText(entries.get(i).getLabel(), tx, ty, text);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // Only the white hole; MPAndroidChart also draws a translucent ring around it by default.
        canvas.drawCircle(cx, cy, hole, paint);
        if (centerText.length() > 0 && hole > 0) {
            text.setColor(centerTextColor);
            text.setTypeface(centerTextTypeface);
            text.setTextSize(centerTextSize * dp);
            text.setTextAlign(Paint.Align.LEFT);
            int width = (int) (hole * 1.6f);
            StaticLayout layout = StaticLayout.Builder.obtain(centerText, 0, centerText.length(), text, width)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
            canvas.save();
            canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    /** Splits the legend's entries into lines (one line unless word wrap is on). */
    private List<List<Integer>> legendLines(List<PieEntry> entries, List<Float> widths) {
        text.setTypeface(legend.getTypeface());
        text.setTextSize(11 * dp);
        text.setTextAlign(Paint.Align.LEFT);
        List<List<Integer>> lines = new ArrayList<>();
        List<Integer> line = new ArrayList<>();
        float width = 0, maxWidth = getWidth() - 8 * dp;
        for (int i = 0; i < entries.size(); i++) {
            float w = (LEGEND_FORM + LEGEND_GAP) * dp + text.measureText(label(entries.get(i)));
            if (!line.isEmpty() && width + LEGEND_SPACE * dp + w > maxWidth && legend.isWordWrapEnabled()) {
                lines.add(line);
                widths.add(width);
                line = new ArrayList<>();
                width = 0;
            }
            width += (line.isEmpty() ? 0 : LEGEND_SPACE * dp) + w;
            line.add(i);
        }
        lines.add(line);
        widths.add(width);
        return lines;
    }

    private float legendHeight(List<PieEntry> entries) {
        return legendLines(entries, new ArrayList<>()).size() * LEGEND_LINE * dp + LEGEND_GAP * dp;
    }

    /** Draws the legend at the bottom and returns the height it takes. */
    private float drawLegend(Canvas canvas, List<PieEntry> entries, PieDataSet set) {
        List<Float> widths = new ArrayList<>();
        List<List<Integer>> lines = legendLines(entries, widths);
        float form = LEGEND_FORM * dp, gap = LEGEND_GAP * dp, lineHeight = LEGEND_LINE * dp;
        float height = lines.size() * lineHeight + gap;
        float y = getHeight() - height + gap;
        for (int l = 0; l < lines.size(); l++, y += lineHeight) {
            float lineWidth = widths.get(l);
            float x;
            switch (legend.getHorizontalAlignment()) {
                case CENTER: x = (getWidth() - lineWidth) / 2f; break;
                case RIGHT: x = getWidth() - gap - lineWidth; break;
                default: x = gap;
            }
            float mid = y + lineHeight / 2f;
            for (int i : lines.get(l)) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(i));
                if (legend.getForm() == Legend.LegendForm.CIRCLE) canvas.drawCircle(x + form / 2f, mid, form / 2f, paint);
                else canvas.drawRect(x, mid - form / 2f, x + form, mid + form / 2f, paint);
                text.setColor(Color.BLACK);
                canvas.drawText(label(entries.get(i)), x + form + gap, mid - (text.descent() + text.ascent()) / 2f, text);
                x += form + gap + text.measureText(label(entries.get(i))) + LEGEND_SPACE * dp;
            }
        }
        return height;
    }

    private static String label(PieEntry e) {
        return e.getLabel() == null ? "" : e.getLabel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // A drag just cancels the tap; MPAndroidChart rotates the pie on drag, which is on by
        // default.
        if (Math.hypot(event.getX() - downX, event.getY() - downY) > slop) return true;
        int index = sliceAt(event.getX(), event.getY());
        if (index < 0 || index == highlighted) {
            boolean had = highlighted >= 0;
            highlightValue(null);
            // The listener hears nothing when no slice was marked; MPAndroidChart calls
            // onNothingSelected on any tap off the pie.
            if (had && listener != null) listener.onNothingSelected();
        } else {
            Highlight h = new Highlight(index, entries().get(index).getY(), 0);
            highlightValue(h);
            if (listener != null) listener.onValueSelected(entries().get(index), h);
        }
        performClick();
        return true;
    }

    private int sliceAt(float x, float y) {
        List<PieEntry> entries = entries();
        float total = total();
        if (entries.isEmpty() || total == 0) return -1;
        float legendHeight = legendHeight(entries);
        float cx = getWidth() / 2f, cy = (getHeight() - legendHeight) / 2f;
        float radius = Math.min(getWidth(), getHeight() - legendHeight) / 2f - 4 * dp;
        double distance = Math.hypot(x - cx, y - cy);
        if (distance > radius || distance < (radius - 8 * dp) / 2f) return -1;
        float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
        angle = ((angle - 270f) % 360f + 360f) % 360f;
        float start = 0;
        for (int i = 0; i < entries.size(); i++) {
            start += Math.abs(entries.get(i).getY()) / total * 360f;
            if (angle < start) return i;
        }
        return entries.size() - 1;
    }
}
