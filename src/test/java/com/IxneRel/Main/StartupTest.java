package com.IxneRel.Main;

import android.app.Activity;

import com.RaldaTo.CAutoApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.Host;
import apphost.Views;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void FirstStartShowsProtocolThenMain() {
        Activity a = Host.Launch();
        System.out.println("front " + a + " texts " + Views.Texts());
        assertTrue(Views.Texts().toString(), Host.Tap("BtnOK"));
        assertTrue(Host.Until(() -> Host.Front() instanceof MainActivity, 5000));
        Host.Wait(1500);
        System.out.println("main texts " + Views.Texts() + " uid " + CAutoApp.PhoneId);
        assertNotNull(MainActivity.Instance());
    }
}
