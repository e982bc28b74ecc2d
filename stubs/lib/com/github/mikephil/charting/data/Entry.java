// Stands in for the outside MPAndroidChart library (no registry serves it), a chart renderer:
// one point of a data set.
package com.github.mikephil.charting.data;

/**
 * Holds no coordinates.
 */
public class Entry {
}
