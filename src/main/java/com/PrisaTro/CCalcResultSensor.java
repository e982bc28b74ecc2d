/*
 * Primitive counters only, so a clone is an independent snapshot of them.
 */
package com.PrisaTro;

/**
 * The motion sensor: its sample rate and how many motion samples were taken so far.
 */
public class CCalcResultSensor extends CCalcResult {
    public int FS;
    public long Num;
}
