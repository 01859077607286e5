// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry serves.
package com.github.mikephil.charting.data;

/** One value of a chart. */
public class Entry {

    /**
     * Only y; MPAndroidChart's Entry also holds an x.
     */
    private final float y;

    public Entry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
