/*
 * Tests the engine-sound popups on the main screen. The GPS-lost notice closes itself after about
 * four seconds, when a GPS speed arrives, or on a tap, and a tap close holds off new notices. The
 * guide dialogs close by tap or timeout, and a callback runs only on a dialog's last OK. Idle
 * advances the main looper's clock and then pumps the host, so timeouts are tested without real
 * waiting.
 */
package com.IxneRel.ESound.Guide;

import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import apphost.Host;
import apphost.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuidesTest {
    static final String NoGPS = "GPS信号丢失\n请打开手机卫星定位";

    static void OpenMain() {
        Host.LaunchToMain();
    }

    static void Idle(int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
        Host.Pump();
    }

    /**
     * In these tests -1 raises the notice and a speed such as 20 closes it.
     */
    static void Notify(int GPSSpeed) {
        AdESoundGPSNotifyDialog.NotifyGPS(GPSSpeed);
        Host.Pump();
    }

    @Test
    public void GPSLostPopupClosesItselfAndIsRateLimited() {
        OpenMain();
        // the popup's class state outlives a test in this JVM: as after a long quiet time
        AdESoundGPSNotifyDialog.dialog = null;
        AdESoundGPSNotifyDialog.LastCloseTime = 0;
        // The test sets the hold-off after a tap close to 30000 ms, and LastCloseTime 0 puts the
        // last close long in the past.
        AdESoundGPSNotifyDialog.DispIntervalTime = 30000;
        Notify(-1);
        assertNotNull(Views.FindText(NoGPS));
        // The notice is still shown after 3 s and gone after 4.
        Idle(3);
        assertNotNull(Views.FindText(NoGPS));
        Idle(1);
        assertNull(Views.FindText(NoGPS));
        // GPS back closes it
        Notify(-1);
        assertNotNull(Views.FindText(NoGPS));
        Notify(20);
        assertNull(Views.FindText(NoGPS));
        // closed by a tap: no new popup for a while
        Notify(-1);
        Views.FindText(NoGPS).performClick();
        Host.Pump();
        assertNull(Views.FindText(NoGPS));
        // This second notice falls within 30000 ms of the tap close, so none appears.
        Notify(-1);
        assertNull(Views.FindText(NoGPS));
    }

    @Test
    public void GuidesCloseAndRunTheirCallbacks() {
        OpenMain();
        ESoundStartWorkGuideDialog1.CreateNew("ESoundHelpNum2", "帮助内容");
        Host.Pump();
        assertTrue(Host.Tap("MainView"));
        assertNull(Views.FindText("帮助内容"));
        ESoundStartWorkGuideDialog1.CreateNew("ESoundHelpNum2", "帮助内容");
        Host.Pump();
        // The timed guide is still shown at 15 s and gone by 16.
        Idle(15);
        assertNotNull(Views.FindText("帮助内容"));
        Idle(1);
        assertNull(Views.FindText("帮助内容"));

        boolean[] ran = new boolean[2];
        ESoundFingerGuiderDialog.CreateNew(() -> ran[0] = true);
        Host.Pump();
        assertNotNull(Views.Find("guide_finger"));
        assertFalse(ran[0]);
        assertTrue(Host.Tap("btnOK"));
        assertTrue(ran[0]);
        assertNull(Views.Find("guide_finger"));

        ESoundStartWorkGuideDialog2.CreateNew(() -> ran[1] = true);
        Host.Pump();
        assertNotNull(Views.FindText("下一步"));
        // The first OK only turns to the second page. The callback runs on the second OK, which
        // also closes the dialog.
        assertTrue(Host.Tap("btnOK2"));
        assertNotNull(Views.FindText("知道了"));
        assertFalse(ran[1]);
        assertTrue(Host.Tap("btnOK2"));
        assertTrue(ran[1]);
        assertNull(Views.Find("btnOK2"));
    }
}
