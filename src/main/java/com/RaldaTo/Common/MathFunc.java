/*
 * Small static helpers for percentages, date text, forgiving number parsing, linear mapping and
 * clamping.
 */
package com.RaldaTo.Common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MathFunc {
    /**
     * part as a whole percentage of whole; 0 when whole is 0.
     */
    public static int P100(long part, long whole) {
        if (whole == 0)
            return 0;
        // Integer division truncates: P100(2, 3) is 66, not 67.
        return (int) (part * 100 / whole);
    }

    public static String LongTime2Str(long millis, String pattern) {
        // Formats in the device's default time zone and locale.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * 0 when the text is no whole number.
     */
    public static long parseLong(String str) {
        try {
            // Spaces around the number are trimmed; null text also ends in the catch and gives 0.
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Maps x from [inMin, inMax] onto [outMin, outMax] linearly.
     */
    public static double RangeMap(double x, double inMin, double inMax, double outMin, double outMax) {
        // RangeMap(5, 0, 10, 100, 200) is 150; equal inMin and inMax divide by zero.
        return outMin + (x - inMin) * (outMax - outMin) / (inMax - inMin);
    }

    public static int clamp(int x, int min, int max) {
        return Math.max(min, Math.min(max, x));
    }

    public static Float clamp(float x, float min, float max) {
        return Math.max(min, Math.min(max, x));
    }
}
