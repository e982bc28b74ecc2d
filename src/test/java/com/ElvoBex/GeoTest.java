/*
 * Plain JUnit checks of GPSMapUtil_LatLng's great-circle distance and WGS-84 to GCJ-02 shift, and
 * of CGPSDataSummery. CGPSDataSummery turns fixes timed by the wall clock into speed-band times, a
 * maximum speed and driven metres. Real sleeps between fixes make the timed totals measurable.
 */
package com.ElvoBex;

import org.junit.Test;

import static org.junit.Assert.*;

// Plain JUnit: the coordinate helpers and the trip totals need no Android.
public class GeoTest {
    /**
     * 6371000 m × π / 180 gives 111194.93 m.
     */
    static final double M_PER_DEG = 111194.93; // one degree of a great circle on the 6371 km sphere

    @Test
    public void DistanceOnTheSphere() {
        // A tolerance of 1 m on about 1067 km.
        assertEquals(1067310, GPSMapUtil_LatLng.Distance(39.9042, 116.4074, 31.2304, 121.4737), 1); // Beijing - Shanghai
        assertEquals(M_PER_DEG, GPSMapUtil_LatLng.Distance(0, 0, 1, 0), 0.01);
        // Longitudes 179.5 and -179.5 are one degree apart across the wrap, not 359.
        assertEquals(M_PER_DEG, GPSMapUtil_LatLng.Distance(0, 179.5, 0, -179.5), 0.01); // across the date line
        // A null end gives a distance of 0.
        assertEquals(0, GPSMapUtil_LatLng.distanceBetween(null, new GPSMapUtil_LatLng(1, 1)), 0);
    }

    @Test
    public void WgsToGcjShiftsOnlyInsideChina() {
        GPSMapUtil_LatLng g = GPSMapUtil_LatLng.transformFromWGSToGCJ(new GPSMapUtil_LatLng(39.915, 116.404));
        assertEquals(39.91640428150164, g.latitude, 1e-9); // the published GCJ-02 value
        assertEquals(116.41024449916938, g.longitude, 1e-9);
        GPSMapUtil_LatLng paris = new GPSMapUtil_LatLng(48.8566, 2.3522);
        GPSMapUtil_LatLng p = GPSMapUtil_LatLng.transformFromWGSToGCJ(paris);
        assertEquals(48.8566, p.latitude, 0);
        assertEquals(2.3522, p.longitude, 0);
        // At latitude 30 the eastern edge of the China box lies between longitudes 137 and 138.
        assertTrue(new GPSMapUtil_LatLng(30, 138).IsOutOfChina());
        assertTrue(!new GPSMapUtil_LatLng(30, 137).IsOutOfChina());
    }

    // a fix taking real time: the summary measures time between fixes with the wall clock
    static void Fix(CGPSDataSummery s, double lat, double lon, int kmh) throws InterruptedException {
        // The sleep makes each fix add at least 25 ms to the timed totals.
        Thread.sleep(25);
        s.CalcDrivingSummery(lat, lon, kmh);
    }

    @Test
    public void SpeedBandsShareTheTime() throws Exception {
        CGPSDataSummery s = new CGPSDataSummery();
        s.CalcDrivingSummery(30, 120, 0); // the first fix starts the clock
        Fix(s, 30, 120, 30);
        Fix(s, 30, 120, 60);
        Fix(s, 30, 120, 90);
        Fix(s, 30, 120, 0);
        assertEquals(90, s.MaxGPSSpeed);
        // Every driving millisecond falls in exactly one of the two bands, below 50 or 50 and
        // above.
        assertEquals(s.DrivingTime, s.DrivingTime50 + s.DrivingTime50P);
        assertTrue(s.DrivingTime50 >= 25 && s.DrivingTime80 >= 25);
        assertTrue(s.DrivingTime50P - s.DrivingTime80 >= 25); // 60 km/h counts in 50+ only
        assertTrue(s.RunningTime - s.DrivingTime >= 25);       // standing still: running, not driving
        // All fixes share one position, so no metres accrue.
        assertEquals(0, s.DrivingMetre);
        s.ResetSummery();
        assertEquals(0, s.RunningTime + s.DrivingTime + s.MaxGPSSpeed);
    }

    @Test
    public void DistanceCountsStepsOverTenMetresAndSkipsJumps() throws Exception {
        CGPSDataSummery s = new CGPSDataSummery();
        // Each step moves 4.1 m north.
        double lat = 30, step = 4.1 / M_PER_DEG;
        s.CalcDrivingSummery(lat, 120, 20);
        Fix(s, lat + step, 120, 20);
        Fix(s, lat + 2 * step, 120, 20);
        assertEquals(0, s.DrivingMetre);                 // 8.2 m from the anchor: not yet
        Fix(s, lat + 3 * step, 120, 20);
        // 3 × 4.1 = 12.3 m is over 10 m from the anchor and is stored as 12 whole metres.
        assertEquals(12, s.DrivingMetre);                // 12.3 m counted at once
        lat += 3 * step;
        Fix(s, lat + 2000 / M_PER_DEG, 120, 20);         // a 2 km jump: GPS relocated, not driven
        assertEquals(12, s.DrivingMetre);
        lat += 2000 / M_PER_DEG;
        long before = s.RunningTime;
        // Latitude 91, and then longitude 181, fall outside the valid range.
        Fix(s, 91, 120, 20);                              // out of range: time counts, position not
        Fix(s, lat, 181, 20);
        assertTrue(s.RunningTime - before >= 50);
        // The jumped-to fix became the anchor even though its 2 km was not counted, so 50.5 m is
        // measured from it: 12 + 50 = 62.
        Fix(s, lat + 50.5 / M_PER_DEG, 120, 20);         // 50.5 m from the last valid fix
        assertEquals(62, s.DrivingMetre);
    }
}
