// Stands in for the outside MPAndroidChart library (no registry serves it), a chart renderer:
// a scatter chart and its point shapes.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ScatterData;

public class ScatterChart extends BarLineChartBase<ScatterData> {
    /**
     * Only TRIANGLE; the library has more shapes.
     */
    public enum ScatterShape { TRIANGLE }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
