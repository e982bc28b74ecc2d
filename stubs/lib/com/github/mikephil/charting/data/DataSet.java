// Stands in for the outside MPAndroidChart library (no registry serves it), a chart renderer:
// a named list of points and its colours.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class DataSet {
    private final List<Entry> entries;
    private final String label;
    private int color;
    private int highLightColor;

    /**
     * Null stays null; the library substitutes an empty list.
     */
    public DataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }
}
