/*
 * CalcXY is called once per tick. It measures the wall-clock time since its last call, turns the
 * speed into m/s, turns the heading, then steps X and Y along the new heading.
 */
package com.ElvoBex;

import com.PrisaTro.CCalcResultMotion;

/**
 * The trip's 3-D map: dead reckoning of the car's position (X east, Y north, in metres) from its
 * speed and lateral acceleration; the heading turns by the yaw rate, lateral acceleration / speed.
 */
public class CSanjiAnylizer {
    public double X = 0;
    public double Y = 0;
    public double Heading = 0;
    long LastTime = 0;

    public void CalcXY(int Tick, CCalcResultMotion Motion, int GPSSpeed) {
        long Now = System.currentTimeMillis();
        // dt is zero on ticks 0 and 1 or on the first call, so a new trip starts without a jump.
        double dt = (Tick <= 1 || LastTime == 0) ? 0 : (Now - LastTime) / 1000.0;
        LastTime = Now;
        double v = Math.max(GPSSpeed, 0) / 3.6;
        // Below 1 m/s the heading stays fixed, so nothing divides by a tiny speed. Worked example:
        // x = 2 at 72 km/h (20 m/s) with dt = 0.5 s adds 0.05 rad.
        if (v > 1)
            Heading += Motion.x / v * dt;
        X += v * dt * Math.sin(Heading);
        Y += v * dt * Math.cos(Heading);
    }
}
