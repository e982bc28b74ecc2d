// Stands in for the outside MPAndroidChart library (no registry serves it), a chart renderer:
// the X axis and where it sits.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /**
     * Lacks BOTH_SIDED and the inside positions.
     */
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition pos) {
        position = pos;
    }
}
