/*
 * The start's launcher (run by ./run): plays Android's and the user's part around the app under
 * Robolectric. It launches StartupActivity, follows the screens the app opens, and takes the user's
 * actions from the system property launch.args, in order:
 *   tap:<view id name>   press:<shown text> (a button without id, as in the alert dialogs)
 *   text:<id name>=<text>   back   wait:<seconds>   drive:<km/h>
 * A tap or press is a finger's: a touch at the centre of the view, into the window that shows it.
 * After each action it prints the front screen, its visible texts and the toast shown since, and
 * writes a PNG of it under target/screens/. Outside apps the app calls (browser, share sheet,
 * settings) are only reported; the app's own System.exit is reported and ends the run.
 */
package apphost;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.ActivityFullScreenCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    Double DriveKmh = null;
    long LastFix = 0;
    int Step = 0;
    int OutsideShown = 0;
    int ToastsShown = 0;

    @Test
    public void Run() throws Exception {
        String args = System.getProperty("launch.args", "").trim();
        SecurityManager orig = Host.RefuseExit();   // the app's System.exit ends the run, not the JVM
        String action = "start";
        try {
            Host.Launch();
            Show(action);
            for (String next : args.isEmpty() ? new String[0] : args.split("\\s+")) {
                Do(action = next);
                Show(action);
            }
        } catch (SecurityException e) {
            if (!String.valueOf(e.getMessage()).startsWith("System.exit"))
                throw e;
            System.out.println("[" + (++Step) + "] " + action + " -> the app ended its process: " + e.getMessage());
        } finally {
            System.setSecurityManager(orig);
        }
    }

    /** A finger's tap: down, then up, at the centre of v, into the window that shows it; whatever
     *  handles touches there (v, a parent, a list row) gets it, as on a phone. */
    static void Touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
    }

    void Do(String action) {
        String arg = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
        if (action.startsWith("tap:")) {
            View v = Views.Find(arg);
            if (v == null)
                System.out.println("  ! no view with id '" + arg + "' is shown");
            else
                Touch(v);
        } else if (action.startsWith("press:")) {
            View v = Views.FindText(arg);
            if (v == null)
                System.out.println("  ! no view shows the text '" + arg + "'");
            else
                Touch(v);
        } else if (action.startsWith("text:") && arg.contains("=")) {
            String id = arg.substring(0, arg.indexOf('='));
            View v = Views.Find(id);
            // setText puts in the whole text at once, so a TextWatcher sees a single change, where
            // typing on a phone brings one change per key.
            if (v instanceof TextView)
                ((TextView) v).setText(arg.substring(arg.indexOf('=') + 1));
            else
                System.out.println("  ! no text field with id '" + id + "' is shown");
        } else if (action.equals("back")) {
            List<View> w = Views.Windows();
            if (!w.isEmpty()) {
                w.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                w.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        } else if (action.startsWith("wait:")) {
            long end = System.currentTimeMillis() + (long) (Double.parseDouble(arg) * 1000);
            while (System.currentTimeMillis() < end) {
                if (DriveKmh != null && System.currentTimeMillis() - LastFix >= 1000) {
                    Host.Fix(DriveKmh, LastFix == 0 ? 1000 : System.currentTimeMillis() - LastFix);
                    LastFix = System.currentTimeMillis();
                }
                Host.Wait(50);
            }
        } else if (action.startsWith("drive:")) {
            DriveKmh = Double.parseDouble(arg);
            Host.Fix(DriveKmh, LastFix == 0 ? 1000 : System.currentTimeMillis() - LastFix);
            LastFix = System.currentTimeMillis();
        } else {
            System.out.println("  ! unknown action '" + action + "' (tap:<id> press:<text> text:<id>=<text> back wait:<s> drive:<km/h>)");
        }
        Host.Wait(1000);   // a user's pace: the app settles before the next action
    }

    void Show(String action) throws Exception {
        Activity a = Host.Front();
        String name = a == null ? "(no screen: the app has ended)" : a.getClass().getSimpleName();
        if (a instanceof ActivityFullScreenCommon) {
            java.lang.reflect.Field f = ActivityFullScreenCommon.class.getDeclaredField("That");
            f.setAccessible(true);
            Object func = f.get(a);
            name += func == null ? "" : " / " + func.getClass().getSimpleName();
        }
        System.out.println("[" + (++Step) + "] " + action + " -> " + name);
        System.out.println("    texts: " + String.join(" | ", Views.Texts()).replace('\n', ' '));
        if (ToastsShown < ShadowToast.shownToastCount())
            System.out.println("    toast: " + ShadowToast.getTextOfLatestToast());
        ToastsShown = ShadowToast.shownToastCount();
        while (OutsideShown < Host.Outside.size())
            System.out.println("    outside app asked: " + Host.Outside.get(OutsideShown++));
        List<View> windows = Views.Windows();
        if (a == null || windows.isEmpty())
            return;
        View base = windows.get(windows.size() - 1);
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        for (int i = windows.size() - 1; i >= 0; i--) {
            View w = windows.get(i);
            int save = canvas.save();
            // Each upper window is drawn centred over a 0x66000000 dim, whatever gravity and
            // offsets it would have on a device.
            if (i < windows.size() - 1) {
                canvas.drawColor(0x66000000);
                canvas.translate((bmp.getWidth() - w.getWidth()) / 2f, (bmp.getHeight() - w.getHeight()) / 2f);
            }
            w.draw(canvas);
            canvas.restoreToCount(save);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", Step, action.replaceAll("[^A-Za-z0-9_.-]", "_")));
        try (FileOutputStream os = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("    picture: " + png.getPath());
    }
}
