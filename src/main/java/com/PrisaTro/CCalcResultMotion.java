/*
 * Holds primitive doubles only, so the inherited clone yields a copy that later writes by the
 * engine cannot change.
 */
package com.PrisaTro;

/**
 * The car's motion: x lateral and y longitudinal acceleration, z vertical, in m/s²; g the gravity
 * they are measured against; tilt the angle of the measured acceleration from vertical, in degrees.
 */
public class CCalcResultMotion extends CCalcResult {
    public double x;
    public double y;
    public double z;
    public double g;
    public double tilt;
}
