/*
 * Turns RPM-fluctuation numbers into a star icon name and a tip, with 30 as the fixed good limit.
 */
package com.RaldaTo;

/**
 * Rates the engine's RPM fluctuation (PSD): an icon name (a drawable) and a tip.
 */
public class CCarMsg {
    static final int GoodRPMPSD = 30;

    public static String IconRunningRPMPSD(int RPMPSD) {
        return RPMPSD <= GoodRPMPSD ? "starh" : "stare";
    }

    /**
     * {icon name, tip} for the idle fluctuation RPMPSD against the car's reference RefRPMPSD.
     */
    public static String[] TipsStoppingRPMPSD(String CarType, String CarModel, int RPMPSD, int RefRPMPSD, boolean Running) {
        // Either rule makes it good: 40 against a reference of 45 still passes.
        boolean good = RPMPSD <= GoodRPMPSD || RPMPSD < RefRPMPSD;
        return new String[]{good ? "starh" : "stare", (CarType + CarModel + (good ? "怠速平稳" : "怠速抖动偏大")).trim()};
    }
}
