// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry serves.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** Told when the user taps a value, or taps away from the marked one. */
public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
