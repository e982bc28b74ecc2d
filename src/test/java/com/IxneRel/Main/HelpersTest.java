/*
 * Exercises helper views and static helpers under Robolectric, with native graphics so that
 * drawing fills real pixels. Gauge needles are found by sampling a drawn bitmap at a computed
 * point. Animations are advanced by stepping the main looper in frame-sized slices while the
 * choreographer is paused, and images are compared before and after. Other tests cover the
 * test-driver mode dialog and the formatting of CFuncBase values with colours, spans and icons.
 * The calendar entry and its reminder are checked through a ContentProvider registered under the
 * calendar authority, which keeps every inserted row.
 */
package com.IxneRel.Main;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.IxneRel.Common.Preferences;
import com.IxneRel.Common.RadarScanView;
import com.IxneRel.ESound.GForceGaugeView;
import com.IxneRel.ESound.Guide.CGuideFinger;
import com.IxneRel.ESound.RPMGaugeView;
import com.IxneRel.ESound.SpeedMeterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import apphost.Host;
import apphost.Views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Canvas drawing actually fill the bitmaps, and every pixel check in
 * this class depends on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {
    static MainActivity StartToMain() {
        return Host.LaunchToMain();
    }

    static void Press(String text) {
        View v = Views.FindText(text);
        // The failure message lists every visible text, so a missing label shows what was on
        // screen instead.
        assertNotNull(text + " in " + Views.Texts(), v);
        v.performClick();
        // Pumping after the click runs whatever the click posted, such as dismissing a dialog,
        // before the caller asserts.
        Host.Pump();
    }

    // the clock moved frame by frame, as the screen would draw them
    static void Idle(long ms) {
        // Slices are 16 ms, so the time is rounded up. For example, Idle(1000) steps 63 times (t =
        // 0 to 992) and moves the clock 1008 ms. Stepping, rather than one long idleFor, lets each
        // frame callback run and see intermediate values.
        for (long t = 0; t < ms; t += 16)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    static void Layout(View v, int w, int h) {
        // These views are never laid out by a window. Without an exact measure and layout their
        // size stays 0, and Bitmap.createBitmap throws on a zero width.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    static Bitmap Draw(View v) {
        // The bitmap takes the view's current size, so Layout must have run first.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    // the needle's colour halfway along it (59 px on these 400 px gauges) at that canvas angle
    static boolean Needle(View gauge, float cx, float cy, double deg, int colour) {
        Bitmap b = Draw(gauge);
        double a = Math.toRadians(deg);
        // Canvas angles run clockwise because y grows downward: 0° points right and 270° points
        // straight up. For example, deg 30 with a centre of (200, 200) gives x = round(200 + 51.1)
        // = 251 and y = round(229.5) = 230.
        int x = (int) Math.round(cx + 59 * Math.cos(a)), y = (int) Math.round(cy + 59 * Math.sin(a));
        for (int d = 0; d < 9; d++) {
            // d counts 0 to 8, and d % 3 - 1 and d / 3 - 1 each give offsets from -1 to 1. This
            // searches the 3×3 block around the point, so a needle a pixel off still matches.
            int got = b.getPixel(x + d % 3 - 1, y + d / 3 - 1), far = 0;
            // All four bytes are compared, alpha included at shift 24. A pixel matches when every
            // channel is within 40 of the expected colour.
            for (int shift = 0; shift < 32; shift += 8)
                far = Math.max(far, Math.abs((colour >>> shift & 255) - (got >>> shift & 255)));
            if (far <= 40)
                return true;
        }
        return false;
    }

    @Test
    public void GaugesPointTheirNeedles() {
        Host.Init();
        Context c = Host.App();
        GForceGaugeView g = new GForceGaugeView(c);
        Layout(g, 400, 400);
        g.setG(0);
        assertTrue(Needle(g, 200, 200, 270, Color.RED));    // 0 G: straight up
        g.setG(1);                                          // beyond the scale: held at +0.4
        // 30° lies 120° clockwise from straight up, so a positive G swings the needle to the
        // right.
        assertTrue(Needle(g, 200, 200, 30, Color.RED));
        SpeedMeterView s = new SpeedMeterView(c);
        Layout(s, 400, 400);
        s.setSpeed(120);
        assertTrue(Needle(s, 200, 200, 270, 0xff00ccff));
        // The speed needle is checked at the same two angles, 270° for 120 and 30° for 300.
        s.setSpeed(300);
        assertTrue(Needle(s, 200, 200, 30, 0xff00ccff));
        RPMGaugeView r = new RPMGaugeView(c);
        Layout(r, 400, 400);                                // its centre sits 80 px low
        r.setRpm(4000);
        assertTrue(Needle(r, 200, 280, 270, Color.RED));
        r.setRpm(9000);
        assertTrue(Needle(r, 200, 280, 30, Color.RED));
    }

    @Test
    public void RadarSpinsUntilDetachedAndFingerMovesUntilStopped() {
        MainActivity a = StartToMain();
        ShadowChoreographer.setPaused(true); // frames only as the clock moves
        try {
            ViewGroup root = a.findViewById(android.R.id.content);
            RadarScanView radar = new RadarScanView(a);
            root.addView(radar, new FrameLayout.LayoutParams(200, 200));
            Layout(radar, 200, 200);
            // The image after a second of frames must differ from the image before it, which shows
            // the sweep is moving.
            radar.startScan();
            Bitmap b0 = Draw(radar);
            Idle(1000);
            assertFalse(b0.sameAs(Draw(radar)));
            root.removeView(radar);
            // This snapshot is taken after removal, so both images compared below come from after
            // detaching, and equal images show the animation stopped.
            Bitmap b1 = Draw(radar);
            Idle(500);
            assertTrue(b1.sameAs(Draw(radar)));

            ImageView finger = new ImageView(a);
            finger.setVisibility(View.GONE);
            CGuideFinger.get().Play(finger);
            // Play makes the finger visible even when it started out GONE.
            assertEquals(View.VISIBLE, finger.getVisibility());
            Idle(700);
            // For example, a translation of 250 gives an expected alpha of (250 - 100) / 300 =
            // 0.5.
            float y = finger.getTranslationY();
            assertTrue(String.valueOf(y), y > 100 && y < 400); // sliding up from 400 to 100 px
            assertEquals((y - 100) / 300, finger.getAlpha(), 0.05); // and fading with it
            // Stop both hides the finger and freezes its translation, which the equal readings 500
            // ms apart confirm.
            CGuideFinger.get().Stop(finger);
            assertEquals(View.GONE, finger.getVisibility());
            y = finger.getTranslationY();
            Idle(500);
            assertEquals(y, finger.getTranslationY(), 0);
        } finally {
            ShadowChoreographer.setPaused(false);
        }
    }

    @Test
    public void TestDriverModeSwitchesBothWays() {
        MainActivity a = StartToMain();
        a.ToTestDriver();
        Host.Pump();
        assertNotNull(Views.FindText("把工作模式转换成【4S试驾员】模式"));
        Press("确定");
        // The default is false, so reading true proves the confirm stored the mode.
        assertTrue(Preferences.getBoolean("Config.IsTestDriver", false));
        a.ToTestDriver();
        Host.Pump();
        String back = "把工作模式从【4S试驾员】转换成普通车主/驾驶员模式";
        assertNotNull(Views.FindText(back));
        // Cancelling the reverse prompt closes it but leaves the stored flag true.
        Press("取消");
        assertNull(Views.FindText(back));
        assertTrue(Preferences.getBoolean("Config.IsTestDriver", false));
        a.ToTestDriver();
        Host.Pump();
        Press("确定");
        // The default here is true, so reading false proves the second confirm stored false.
        assertFalse(Preferences.getBoolean("Config.IsTestDriver", true));
    }

    // the colour of the icon after the value
    static int IconColour(TextView tv) {
        // The text must be a Spanned holding exactly one ImageSpan. Its drawable is painted into a
        // bitmap the size of its bounds, and the centre pixel is read.
        Spanned s = (Spanned) tv.getText();
        ImageSpan[] icons = s.getSpans(0, s.length(), ImageSpan.class);
        assertEquals(1, icons.length);
        Drawable d = icons[0].getDrawable();
        Bitmap b = Bitmap.createBitmap(d.getBounds().width(), d.getBounds().height(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void ValueDisplaysShowLevelsAndSigns() {
        Host.Init();
        TextView tv = new TextView(Host.App());
        CFuncBase.DispRPMJitter(tv, 4, true);
        // A jitter of 4 shows the level word before the number in green, while 16 shows the other
        // word in red.
        assertEquals("好4", tv.getText().toString());
        assertEquals(0xff72a642, tv.getCurrentTextColor());
        CFuncBase.DispRPMJitter(tv, 16, true);
        assertEquals("差16", tv.getText().toString());
        assertEquals(Color.RED, tv.getCurrentTextColor());
        CFuncBase.DispPercent(tv, 200, 50);
        // The second argument is taken as a share of the first: 50 of 200 is 25%.
        assertEquals("25%", tv.getText().toString());
        CFuncBase.DispRPMDiff(tv, 3);
        // The sign is always written. A positive RPM difference is red, and a negative PSD
        // difference is green.
        assertEquals("+3", tv.getText().toString());
        assertEquals(0xffe53935, tv.getCurrentTextColor());
        CFuncBase.DispSubPSDDiff(tv, -3);
        assertEquals("-3", tv.getText().toString());
        assertEquals(0xff43a047, tv.getCurrentTextColor());

        CFuncBase.DispRunningRPMPSD(tv, 20, false);
        // The red span covers the first two characters, the value 20.
        assertEquals(Color.RED, ((Spanned) tv.getText()).getSpans(0, 2, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(0xffffc107, IconColour(tv)); // a steady value: the lit star
        CFuncBase.DispRunningRPMPSD(tv, 40, false);
        // At 40 the icon turns grey in both the running display and DispRPMPSD.
        assertEquals(0xffbdbdbd, IconColour(tv));
        CFuncBase.DispRPMPSD(tv, 40, false);
        assertEquals(0xffbdbdbd, IconColour(tv));
    }

    /** The phone's calendar: keeps the rows inserted, numbered from 1. */
    public static class CalendarStore extends ContentProvider {
        static final List<ContentValues> Rows = new ArrayList<>();
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        public Uri insert(Uri u, ContentValues v) {
            Rows.add(new ContentValues(v));
            return ContentUris.withAppendedId(u, Rows.size());
        }
    }

    @Test
    public void CalendarReminderBelongsToTheEventItAdds() {
        Host.Init();
        // Cleared first so that only the rows from this call are counted.
        CalendarStore.Rows.clear();
        // com.android.calendar is the CalendarContract authority, so the app's inserts to calendar
        // URIs land in CalendarStore.
        Robolectric.setupContentProvider(CalendarStore.class, "com.android.calendar");
        CFuncBase.AddUseCalanderaCCF(Host.App(), 1, 3);
        // Two rows arrive in order: the event first, then its reminder.
        assertEquals(2, CalendarStore.Rows.size());
        ContentValues ev = CalendarStore.Rows.get(0), rem = CalendarStore.Rows.get(1);
        Calendar at = Calendar.getInstance(), tomorrow = Calendar.getInstance();
        at.setTimeInMillis(ev.getAsLong("dtstart"));
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        // The event starts tomorrow at 17:30 and is one minute long (60000 ms). The 3 passed in
        // comes back as calendar_id.
        assertEquals(17, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(60000L, ev.getAsLong("dtend") - ev.getAsLong("dtstart"));
        assertEquals(3L, (long) ev.getAsLong("calendar_id"));
        // An EVENT_ID of 1 is the id that insert returned for the event row, so the reminder is
        // tied to that event.
        assertEquals(1L, (long) rem.getAsLong(CalendarContract.Reminders.EVENT_ID)); // the event just added
        assertEquals("1", rem.getAsString(CalendarContract.Reminders.MINUTES));
        assertEquals(CalendarContract.Reminders.METHOD_ALERT, (int) rem.getAsInteger(CalendarContract.Reminders.METHOD));
    }
}
