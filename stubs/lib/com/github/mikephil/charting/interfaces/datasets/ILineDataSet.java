// Stands in for the outside MPAndroidChart library (no registry serves it), a chart renderer:
// the type of a line data set.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
