/*
 * Drives the purchase dialog that GrantToUseDialog.CheckCreateNew opens, using the Host helpers
 * against LocalServers. The first test shows that nothing opens while the server is down. It then
 * checks that the dialog appears and that each button has its outside effect, and that closing the
 * dialog leaves the callback unrun and the grant unset. The second test records a purchase while
 * the dialog's activity is paused, and checks that resuming it calls back once and returns to
 * MainActivity. Called counts how many times the callback has run.
 */
package com.IxneRel.Main;

import android.content.Intent;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.CFuncCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apphost.Host;
import apphost.Views;
import localserver.LocalServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

// J12 purchase screen: price and content from the server, pay, invite, VIP rebind, close; grant re-checked on return
@RunWith(RobolectricTestRunner.class)
public class GrantToUseTest {
    /**
     * JUnit 4 builds a fresh instance for each test method, so this counter starts at zero in both
     * tests. It is a one-element array so the lambdas can increment it.
     */
    final int[] Called = {0};

    void OpenMain() {
        // Resetting the local server first means a purchase or down state left by another test
        // cannot reach this one.
        LocalServers.Reset();
        Host.LaunchToMain();
    }

    boolean Shown() {
        // Both conditions must hold: the front activity is the full-screen type, and the price
        // text is on screen.
        return Host.Front() instanceof ActivityFullScreenCommon && Views.FindText("￥30/年") != null;
    }

    @Test
    public void WithoutGrantShowsPriceAndContentPayInviteRebindClose() {
        OpenMain();
        LocalServers.Down(true);
        // With the server down the grant cannot be learned, so after a second of waiting
        // MainActivity is still in front.
        GrantToUseDialog.CheckCreateNew(r -> Called[0]++);
        Host.Wait(1000);
        assertTrue("server down: nothing opens", Host.Front() instanceof MainActivity);
        LocalServers.Down(false);

        GrantToUseDialog.CheckCreateNew(r -> Called[0]++);
        assertTrue(Host.Until(this::Shown, 3000));
        assertNotNull(Views.FindText("开通无忧驾驶会员：全部声浪、驾驶评分详情、测试数据云端保存"));

        assertTrue(Host.Tap("btnPay"));
        // Host.Outside collects the intents sent out of the app. The last one is the pay link,
        // which carries the current uid as its query.
        Intent pay = Host.Outside.get(Host.Outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("http://p.vendor.example/pay/UQDriving51?uid=" + CFuncCommon.Uid, pay.getDataString());

        assertTrue(Host.Tap("btnInvite"));
        // The result arrives as a toast, so the test waits for it instead of reading it at once.
        assertTrue(Host.Until(() -> "没有安装微信，无法分享".equals(ShadowToast.getTextOfLatestToast()), 3000));

        assertTrue(Host.Tap("VIPRebind"));
        assertNotNull(Views.FindText("更换手机后，请用原微信号登录后重新绑定会员"));

        assertTrue(Host.Tap("closeParent"));
        assertTrue(Host.Front() instanceof MainActivity);
        assertEquals(0, Called[0]);
        assertFalse(CPayManager.Instance().IsGrantToUse());
    }

    @Test
    public void GrantBoughtMeanwhileClosesTheScreenOnReturn() {
        OpenMain();
        GrantToUseDialog.CheckCreateNew(r -> Called[0]++);
        assertTrue(Host.Until(this::Shown, 3000));
        // the user pays in the browser and comes back
        assertTrue(Host.Tap("btnPay"));
        // The top activity is paused and then resumed to act out a trip to the browser. The
        // purchase is recorded in between, so only the resume can find it.
        Host.Stack.get(Host.Stack.size() - 1).pause();
        LocalServers.Purchase(CFuncCommon.Uid, "UQDriving51", "2099-12-31");
        Host.Stack.get(Host.Stack.size() - 1).resume();
        // The count must be exactly one: the resume calls back a single time and the dialog
        // closes.
        assertTrue(Host.Until(() -> Called[0] == 1 && Host.Front() instanceof MainActivity, 3000));
        assertTrue(CPayManager.Instance().IsGrantToUse());

        GrantToUseDialog.CheckCreateNew(r -> Called[0]++);
        // Once the grant is known, CheckCreateNew runs the callback synchronously, before any
        // pump.
        assertEquals("granted: called back at once", 2, Called[0]);
        // Pumping lets any posted work run, so the next check proves that no dialog was opened
        // later.
        Host.Pump();
        assertTrue(Host.Front() instanceof MainActivity);
    }
}
