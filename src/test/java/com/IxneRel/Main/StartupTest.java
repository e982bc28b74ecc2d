/*
 * Follows the app's start from the protocol screen to MainActivity. Accepting stores
 * IsUserProtocol and a non-zero phone id as Config.Uin, installs CrashHandler and shows the main
 * screen. Declining finishes both activities and exits with status 0. The protocol's links open
 * the agreement and privacy pages and return without accepting. A second launch goes straight to
 * MainActivity and keeps the same uin.
 */
package com.IxneRel.Main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.TextView;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.CrashHandler;
import com.RaldaTo.CAutoApp;
import com.RaldaTo.CStorageManager;

import net.oschina.app.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import apphost.Host;
import apphost.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J1: the start, from StartupActivity through the user protocol to MainActivity
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    static SharedPreferences Config() {
        return CAutoApp.MyContext.getSharedPreferences("Config", 0);
    }

    @Test
    public void FirstStartAcceptedStoresFlagAndUidThenMain() {
        Thread.UncaughtExceptionHandler orig = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler is cleared first, so finding a CrashHandler later shows the app
        // installed it. The original is put back afterwards.
        Thread.setDefaultUncaughtExceptionHandler(null);
        Activity a = Host.Launch();
        assertTrue(a instanceof ActivityFullScreenCommon);
        assertTrue(Views.Texts().contains("同意"));
        assertTrue(Host.Tap("BtnOK"));
        assertTrue(Host.Until(() -> Host.Front() instanceof MainActivity, 5000));
        assertTrue(Config().getBoolean("IsUserProtocol", false));
        assertNotEquals(0, CAutoApp.PhoneId);
        // The phone id is stored as its decimal string, so the two values must agree.
        assertEquals(String.valueOf(CAutoApp.PhoneId), Config().getString("Config.Uin", ""));
        assertFalse(AppContext.isFristStart());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        Thread.setDefaultUncaughtExceptionHandler(orig);
        assertNotNull(CStorageManager.Instance());
        assertTrue(Views.Texts().contains("《功能介绍》"));
    }

    @Test
    public void ProtocolDeclinedEndsApp() {
        Activity protocol = Host.Launch();
        // The startup activity sits first in Host.Stack, with the protocol screen above it.
        Activity startup = Host.Stack.get(0).get();
        // RefuseExit installs a SecurityManager under which System.exit throws a
        // SecurityException, whose message gives the call. The finally block restores the previous
        // manager.
        SecurityManager orig = Host.RefuseExit();
        String exit = null;
        try {
            Host.Tap("BtnCancel");
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(orig);
        }
        assertEquals("System.exit(0)", exit);
        // Both activities are finishing when the exit is called. After pumping the stack is empty,
        // and the flag was never written.
        assertTrue(protocol.isFinishing());
        assertTrue(startup.isFinishing());
        Host.Pump();
        assertTrue(Host.Stack.isEmpty());
        assertFalse(Config().getBoolean("IsUserProtocol", false));
    }

    @Test
    public void ProtocolLinksOpenAgreementAndPrivacy() {
        Activity protocol = Host.Launch();
        String[][] links = {{"Tips1", "用户协议", "file:///android_asset/agreement.html"},
                {"Tips2", "隐私政策", "file:///android_asset/privage.html"}};
        for (String[] l : links) {
            assertTrue(Host.Tap(l[0]));
            Activity page = Host.Front();
            assertNotEquals(protocol, page);
            // The page is a separate activity; its title and WebView are looked up by resource
            // name through Views.Id.
            assertEquals(l[1], ((TextView) page.findViewById(Views.Id("Title"))).getText().toString());
            assertEquals(l[2], shadowOf((WebView) page.findViewById(Views.Id("webView"))).getLastLoadedUrl());
            assertTrue(Host.Tap("closeParent"));
            assertEquals(protocol, Host.Front());
        }
        // Opening and closing the linked pages does not count as accepting.
        assertFalse(Config().getBoolean("IsUserProtocol", false));
    }

    @Test
    public void SecondStartSkipsProtocol() {
        Host.Launch();
        Host.Tap("BtnOK");
        assertTrue(Host.Until(() -> Host.Front() instanceof MainActivity, 5000));
        String uin = Config().getString("Config.Uin", "");
        // Finishing and pumping leaves no activity in front, so the next launch starts the app
        // anew.
        Host.Front().finish();
        Host.Pump();
        assertNull(Host.Front());

        assertTrue(Host.Launch() instanceof MainActivity);
        // The uin written at the first start is kept, not generated again.
        assertEquals(uin, Config().getString("Config.Uin", ""));
    }
}
