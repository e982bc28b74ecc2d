// Stands in for the outside MPAndroidChart library (no registry serves it), a chart renderer:
// turns an axis value into its label.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public abstract String getFormattedValue(float value);
}
