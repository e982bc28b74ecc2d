/*
 * Tests the simulated-engine view opened by a tap on the gas pedal. A tap while a sound plays is
 * refused with a toast. Once the sound is stopped and the engine has closed, a tap opens the RPM
 * gauge at 600. Holding the pedal raises speed and RPM, releasing it lets speed fall, and closing
 * the view stops the service. The gauges are read by reflection through ESoundScreenTest.Gauge, so
 * these checks depend on the views' private field names.
 */
package com.IxneRel.ESound;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.NorteTix.CAutoMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apphost.Host;
import apphost.Views;

import static com.IxneRel.ESound.ESoundScreenTest.Gauge;
import static com.IxneRel.ESound.ESoundScreenTest.Play;
import static com.IxneRel.ESound.ESoundScreenTest.Text;
import static com.IxneRel.ESound.ESoundScreenTest.Working;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DrvSimulationTest {
    static int Speed() {
        return Gauge("speedMeterView", "speed");
    }

    static int Rpm() {
        return Gauge("RPMGaugeView", "rpm");
    }

    /**
     * Each call sends one touch event at (10, 10) with both times set to now, and only the action
     * varies. A DOWN therefore keeps the pedal pressed until a later UP is sent.
     */
    static void Pedal(int action) {
        long t = SystemClock.uptimeMillis();
        Views.Find("GasPedal").dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    @Test
    public void PedalRaisesSpeedServiceAnswersRpmLeavingStops() {
        Host.GrantAll();
        ESoundScreenTest.OpenESound();
        // refused while a sound plays
        Play(true);
        assertTrue(Host.Tap("GasPedal"));
        assertEquals("请点停止再进入家中模拟声浪", ShadowToast.getTextOfLatestToast());
        assertNull(Views.Find("RPMGaugeView"));
        Play(false);
        // the engine closes off the main thread; a start before that is ignored by it
        assertTrue(Host.Until(() -> !CAutoMgr.Instance().IsWorking(), 8000));

        assertTrue(Host.Tap("GasPedal"));
        // The gauge view can appear before the service's first answer, so the wait checks both the
        // view and the 600 reading.
        assertTrue(Host.Until(() -> Views.Find("RPMGaugeView") != null && Rpm() == 600, 8000));
        assertTrue(Working());
        // With the pedal held, the wait needs both speed to reach 20 and RPM to pass 1500.
        Pedal(MotionEvent.ACTION_DOWN);
        assertTrue(Host.Until(() -> Speed() >= 20 && Rpm() > 1500, 10000));
        Pedal(MotionEvent.ACTION_UP);
        // The speed at release is read once, so the next wait passes only when speed drops below
        // that peak, e.g. 34 then 33.
        int top = Speed();
        assertTrue(Host.Until(() -> Speed() < top, 5000));

        assertTrue(Host.Tap("closeParent"));
        assertTrue(Host.Until(() -> Views.Find("RPMGaugeView") == null, 5000));
        // Closing the view must also clear the service's start flag and give txt_play its idle
        // label back.
        assertFalse(Working());
        assertEquals("实车声浪", Text("txt_play"));
        ESoundScreenTest.Leave();
    }
}
