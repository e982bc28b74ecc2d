// Stands in for the outside MPAndroidChart library (no registry serves it), a chart renderer:
// the data sets of one chart.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class ChartData<T> {
    private final List<T> dataSets;
    private boolean drawValues = true;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    /**
     * Keeps nulls and skips the library's min/max update.
     */
    public void addDataSet(T set) {
        dataSets.add(set);
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }
}
