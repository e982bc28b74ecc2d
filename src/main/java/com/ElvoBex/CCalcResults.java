/*
 * Data holder with public fields and no logic. One instance carries the engine's three result
 * objects and the GPS reading taken in the same pass.
 */
package com.ElvoBex;

import com.PrisaTro.CCalcResultMotion;
import com.PrisaTro.CCalcResultSensor;
import com.PrisaTro.CCalcResultWav;

/**
 * One pass of the calc loop: copies of the engine's results and the GPS speed and position they
 * belong to. Sent to the screen as JSON.
 */
public class CCalcResults {
    public CCalcResultSensor ResultSensor;
    public CCalcResultWav ResultWav;
    public CCalcResultMotion ResultMotion;
    public int GPSSpeed;
    public double latitude;
    public double longitude;
}
