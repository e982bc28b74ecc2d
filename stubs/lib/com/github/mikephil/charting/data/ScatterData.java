// Stands in for the outside MPAndroidChart library (no registry serves it), a chart renderer:
// the scatter data sets of a chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class ScatterData extends ChartData<ScatterDataSet> {
    public ScatterData() {
        super(new ArrayList<ScatterDataSet>());
    }
}
