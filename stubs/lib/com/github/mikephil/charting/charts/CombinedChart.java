// Stands in for the outside MPAndroidChart library (no registry serves it), a chart renderer:
// a chart of several kinds of data, drawn in the order it is given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class CombinedChart extends BarLineChartBase<Object> {
    /**
     * Lacks the library's BAR, BUBBLE and CANDLE orders.
     */
    public enum DrawOrder { LINE, SCATTER }

    private DrawOrder[] drawOrder = {DrawOrder.LINE, DrawOrder.SCATTER};

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawOrder(DrawOrder[] order) {
        drawOrder = order;
    }
}
