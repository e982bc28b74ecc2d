// Stands in for the outside MPAndroidChart library (no registry serves it), a chart renderer:
// a data set drawn as separate shapes.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;

import java.util.List;

public class ScatterDataSet extends DataSet {
    private ScatterChart.ScatterShape shape;
    private float shapeSize = 15;

    public ScatterDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /**
     * Stores the enum; the library picks a renderer from it.
     */
    public void setScatterShape(ScatterChart.ScatterShape shape) {
        this.shape = shape;
    }

    public void setScatterShapeSize(float size) {
        shapeSize = size;
    }
}
