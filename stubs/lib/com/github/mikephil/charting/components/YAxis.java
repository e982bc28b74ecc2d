// Stands in for the outside MPAndroidChart library (no registry serves it), a chart renderer:
// a Y axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private int labelCount = 6;
    private boolean startAtZero;

    /**
     * Unclamped; the library clamps to 2..25.
     */
    public void setLabelCount(int count) {
        labelCount = count;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }
}
