// Stands in for the outside MPAndroidChart library (no registry serves it), a chart renderer:
// a View that keeps the data and settings it is given and draws nothing more.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

public abstract class BarLineChartBase<T> extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private T data;
    private String noDataText;
    private Description description;
    private boolean scrollEnabled = true;
    private boolean drawGridBackground = true;
    private boolean pinchZoom;
    private boolean touchEnabled = true;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the data only; MPAndroidChart also recomputes axis ranges and refreshes the chart.
     */
    public void setData(T data) {
        this.data = data;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDescription(Description desc) {
        description = desc;
    }

    /**
     * Only sets a flag; MPAndroidChart instead stops the parent view intercepting touches.
     */
    public void disableScroll() {
        scrollEnabled = false;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }
}
