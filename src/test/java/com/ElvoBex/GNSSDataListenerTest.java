/*
 * Robolectric tests that push simulated GNSS measurements, locations and satellite status through
 * the shadow LocationManager into CGPSReader. Measurement events must be solved for velocity only
 * while the reader is open, and its speed must follow the reader's filtering rules. Each check
 * reads the listener's log or the reader's speed after Host.Pump.
 */
package com.ElvoBex;

import android.content.Context;
import android.location.GnssClock;
import android.location.GnssMeasurement;
import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import apphost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J23 raw GNSS velocity, and the GPS reader's speed rules a driving test rests on
@RunWith(RobolectricTestRunner.class)
public class GNSSDataListenerTest {
    /**
     * The shadow of the app's LocationManager, which lets a test inject events.
     */
    static ShadowLocationManager Lm() {
        return shadowOf((LocationManager) Host.App().getSystemService(Context.LOCATION_SERVICE));
    }

    /** Satellites svid 1.. with a pseudorange of about 21000 km, all closing at the same rate, sent
     *  (GPS time of week) 70 ms before a receiver clock that reads GPS week 2300, Wednesday noon. */
    static GnssMeasurementsEvent Event(int Satellites) {
        // Week is one GPS week in nanoseconds, and TimeOfWeek is half of it.
        long Week = 604800L * 1000000000L, TimeOfWeek = Week / 2;
        GnssClock clock = new GnssClock();
        clock.setTimeNanos(SystemClock.elapsedRealtimeNanos());
        // GPS time is TimeNanos minus FullBias and Bias, so this bias puts the receiver at week
        // 2300 plus TimeOfWeek, less the half nanosecond of Bias.
        clock.setFullBiasNanos(clock.getTimeNanos() - 2300 * Week - TimeOfWeek);
        clock.setBiasNanos(0.5);
        List<GnssMeasurement> list = new ArrayList<>();
        for (int i = 1; i <= Satellites; i++) {
            GnssMeasurement m = new GnssMeasurement();
            m.setSvid(i);
            m.setTimeOffsetNanos(0);
            // A 70 ms travel time at light speed, 0.07 × 299792458, is about 20985 km.
            m.setReceivedSvTimeNanos(TimeOfWeek - 70_000_000L);
            // The rates differ per satellite: svid 1 gives -310 m/s and svid 6 gives -360 m/s.
            m.setPseudorangeRateMetersPerSecond(-300 - 10 * i);
            list.add(m);
        }
        return new GnssMeasurementsEvent.Builder().setClock(clock).setMeasurements(list).build();
    }

    static String LastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("IxneRel_GNSSDataListener");
        // The newest message under the listener's tag, or an empty string when it logged nothing.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void MeasurementsSolveVelocityWhileTheReaderListens() {
        Host.Init();
        Host.GrantAll();
        CGPSReader reader = new CGPSReader();
        reader.Open(Host.App(), null);
        Lm().simulateGnssMeasurementsEvent(Event(6));
        Host.Pump();
        // Six measurements yield an east, north and up velocity line.
        assertTrue(LastLog(), LastLog().matches("GNSSDataListener:速度解算: E=-?[0-9.]+ N=-?[0-9.]+ U=-?[0-9.]+ m/s"));
        Lm().simulateGnssMeasurementsEvent(Event(3));
        Host.Pump();
        // Three measurements give the failure line instead.
        assertEquals("GNSSDataListener:速度解算失败，返回NULL", LastLog());
        reader.Close();
        // Logs are cleared so that the empty result shows nothing was logged after Close.
        ShadowLog.clear();
        Lm().simulateGnssMeasurementsEvent(Event(6));
        Host.Pump();
        assertEquals("", LastLog());
    }

    @Test
    public void ReaderSpeedRules() {
        Host.Init();
        Host.GrantAll();
        CGPSReader reader = new CGPSReader();
        // An array so that the lambda can count the reader's callbacks.
        int[] calls = {0};
        reader.Open(Host.App(), () -> calls[0]++);
        Host.Fix(54, 1000);
        Host.Pump();
        assertEquals(54, reader.GetGPSSpeed());
        Location net = new Location(LocationManager.NETWORK_PROVIDER);
        net.setSpeed(30);
        // A network-provider location sent through the GPS channel; the reader keeps its old
        // speed.
        Lm().simulateLocation(LocationManager.GPS_PROVIDER, net);
        Host.Pump();
        assertEquals("network fix ignored", 54, reader.GetGPSSpeed());
        Host.Fix(1.2, 1000);
        Host.Pump();
        assertEquals("1 km/h counts as stopped", 0, reader.GetGPSSpeed());
        Host.Fix(54, 1000);
        Host.Pump();
        // A status that lists a single satellite drops the speed to 0.
        Lm().simulateGnssStatus(new GnssStatus.Builder().addSatellite(GnssStatus.CONSTELLATION_GPS, 3, 20, 30, 90,
                false, false, false, false, 0, false, 0).build());
        Host.Pump();
        assertEquals("satellites lost", 0, reader.GetGPSSpeed());
        // Three callbacks, matching the three Host.Fix calls above.
        assertEquals(3, calls[0]);
        reader.Close();
    }
}
