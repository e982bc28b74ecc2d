// Stands in for the outside MPAndroidChart library (no registry serves it), a chart renderer:
// what both axes hold.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase {
    private boolean enabled = true;
    private ValueFormatter valueFormatter;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setValueFormatter(ValueFormatter f) {
        valueFormatter = f;
    }
}
