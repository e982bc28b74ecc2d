/*
 * Exercises the screenshot and image-saving helpers under Robolectric's native graphics, which
 * really draws pixels. Views and lists are laid out at fixed sizes, captured, written to the share
 * storage folder and decoded back to check their sizes and colours. Small helpers build solid
 * bitmaps and coloured blocks, force an exact layout, and compare colours channel by channel with
 * a tolerance. Each test first calls Host.Init or Host.LaunchToMain so that the application, its
 * storage folders and the looper are ready.
 */
package com.RaldaTo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.ScreenShotCmd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import apphost.Host;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CBitmapSaveTest {
    static Bitmap Solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * The minimum height counts only where the parent measures the block loosely, as ListView does
     * with its rows; under Layout's EXACTLY specs the given size wins instead.
     */
    static View Block(Context c, int color, int height) {
        View v = new View(c);
        v.setMinimumHeight(height);
        v.setBackgroundColor(color);
        return v;
    }

    /**
     * Both specs are EXACTLY, so the view takes w by h whatever it asks for; without this its
     * width and height stay 0 and a capture has nothing to draw.
     */
    static void Layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    /**
     * Checks the four 8-bit channels at shifts 0, 8, 16 and 24 and lets each differ by up to 8;
     * for example, red 0x33 kept in 16-bit colour comes back as 0x31, a difference of 2, and
     * passes.
     */
    static void Near(int want, int got) {
        for (int shift = 0; shift < 32; shift += 8)
            assertTrue(Integer.toHexString(got), Math.abs((want >>> shift & 255) - (got >>> shift & 255)) <= 8);
    }

    // decodeFile needs java.io opened to Robolectric; the bytes decode alike
    static Bitmap Decode(String path, BitmapFactory.Options o) throws Exception {
        byte[] b = Files.readAllBytes(new File(path).toPath());
        return BitmapFactory.decodeByteArray(b, 0, b.length, o);
    }

    @Test
    public void ListCaptureSavedAsPng() throws Exception {
        Host.Init();
        Context c = Host.App();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        ListView lv = new ListView(c);
        lv.setAdapter(new BaseAdapter() {
            public int getCount() { return colors.length; }
            public Object getItem(int i) { return i; }
            public long getItemId(int i) { return i; }
            public View getView(int i, View convert, ViewGroup parent) { return Block(c, colors[i], 40 + 10 * i); }
        });
        Layout(lv, 200, 100); // shorter than its rows: the capture takes the rows off screen too
        String path = CFuncCommon.ShareListView(lv, false, false);
        assertTrue(path, path.startsWith(CAutoApp.GetShareStorageDir() + "/") && path.endsWith(".png"));
        Bitmap b = Decode(path, null);
        assertEquals(200, b.getWidth());
        // The rows are 40, 50 and 60 px tall, so the whole list is 150 px, although it was laid
        // out only 100 px high.
        assertEquals(150, b.getHeight());
        // y=20 falls in the red row (0–39), y=65 in the green row (40–89), and y=149, the last
        // pixel, in the blue row (90–149).
        assertEquals(Color.RED, b.getPixel(100, 20));
        assertEquals(Color.GREEN, b.getPixel(100, 65));
        assertEquals(Color.BLUE, b.getPixel(100, 149));
    }

    @Test
    public void ViewCaptureSavedAsJpeg() throws Exception {
        Host.Init();
        View v = Block(Host.App(), 0xff336699, 0);
        Layout(v, 80, 60);
        Bitmap shot = CBitmapSave.getViewBitmap(v);
        assertEquals(80, shot.getWidth());
        assertEquals(60, shot.getHeight());
        Near(0xff336699, shot.getPixel(40, 30)); // an opaque view's cache may hold 16-bit colour
        File f = new File(CBitmapSave.SaveToJPEG(shot, "score", false));
        assertEquals(new File(CAutoApp.GetShareStorageDir()), f.getParentFile());
        // The name is the prefix handed to SaveToJPEG, then 14 digits (the length of a
        // yyyyMMddHHmmss stamp), then .jpg.
        assertTrue(f.getName(), f.getName().matches("score\\d{14}\\.jpg"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap back = Decode(f.getPath(), o);
        // outMimeType is filled in by the decode, so this checks the file's real format, not just
        // its extension.
        assertEquals("image/jpeg", o.outMimeType);
        assertEquals(80, back.getWidth());
        // JPEG is lossy, so the colour read back is compared within the same tolerance.
        Near(0xff336699, back.getPixel(40, 30));
    }

    @Test
    public void ScreenShotOfAViewThatIsNoList() throws Exception {
        Activity a = Host.LaunchToMain();
        FrameLayout btn = new FrameLayout(a);
        TextView t = new TextView(a);
        t.setId(com.IxneRel.R.id.screenshotTxt);
        btn.addView(t);
        // The button is added to the real activity's content so that it sits in a window and can
        // take a click.
        a.addContentView(btn, new ViewGroup.LayoutParams(40, 40));
        View v = Block(a, Color.BLUE, 0);
        Layout(v, 80, 60);
        // A one-element array lets the lambda store the path, because locals captured by a lambda
        // must be effectively final.
        String[] got = {null};
        new ScreenShotCmd().InitScreenShot(btn, v, null, path -> got[0] = path);
        btn.performClick();
        // The path can arrive on a later looper turn, so the test pumps for up to 3 seconds until
        // the callback has run.
        assertTrue(Host.Until(() -> got[0] != null, 3000));
        // A width of 80 shows that the saved image is the view v and not the 40 px button.
        assertEquals(80, Decode(got[0], null).getWidth());
        assertTrue("ready for the next", btn.isClickable());
    }

    @Test
    public void MergeAndScrollViewCapture() {
        Host.Init();
        // Red 100×30 on top, a 10 px gap, then blue 120×20, so the height is 30 + 10 + 20 = 60.
        Bitmap m = CBitmapSave.Merge2Bitmap(Solid(100, 30, Color.RED), Solid(120, 20, Color.BLUE), 10);
        assertEquals(100, m.getWidth()); // the top image's width; the lower one is clipped
        assertEquals(60, m.getHeight());
        assertEquals(Color.RED, m.getPixel(50, 29));
        assertEquals(0, m.getPixel(50, 35)); // the space between them
        // x=99 is the last column kept from the 120 px blue image, and y=40 is its first row (30 +
        // 10).
        assertEquals(Color.BLUE, m.getPixel(99, 40));

        Context c = Host.App();
        ScrollView sv = new ScrollView(c);
        LinearLayout col = new LinearLayout(c);
        col.setOrientation(LinearLayout.VERTICAL);
        // The first child is an 80 px view with no background and the second is green, so the
        // content is 160 px tall inside a 60 px window.
        col.addView(new View(c), new LinearLayout.LayoutParams(-1, 80));
        col.addView(Block(c, Color.GREEN, 0), new LinearLayout.LayoutParams(-1, 80));
        sv.addView(col);
        Layout(sv, 100, 60);
        Bitmap s = CBitmapSave.shotScrollView(sv);
        assertEquals(100, s.getWidth());
        assertEquals(160, s.getHeight()); // the whole content, not the 60 px shown
        // y=40 lies in the blank first child and reads white, which shows the capture paints white
        // under the content.
        assertEquals(Color.WHITE, s.getPixel(50, 40));
        // y=150 lies in the green child (80–159), well below the 60 px shown, so the off-screen
        // part was drawn too.
        assertEquals(Color.GREEN, s.getPixel(50, 150));
    }
}
