/*
 * Stand-in for Android's part around the app under Robolectric (used by the tests and the start's
 * launcher): starts the activities the app asks for and closes the finished ones, creates UQService
 * and hands its binder to bindService, answers permission requests as a user tapping Allow, delivers
 * GPS fixes, feeds the microphone at its real pace, and idles the main looper until a condition holds.
 */
package apphost;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.IxneRel.Main.MainActivity;
import com.IxneRel.Main.StartupActivity;
import com.NorteTix.UQService.UQService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServers;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    public static final String PermissionAction = "android.content.pm.action.REQUEST_PERMISSIONS";
    public static final List<ActivityController<? extends Activity>> Stack = new ArrayList<>();
    /** Intents the app started outside itself (browser, share sheet, settings pages). */
    public static final List<Intent> Outside = new ArrayList<>();
    /** What a user answers to a permission request. */
    public static boolean AllowPermissions = true;
    public static double Lat = 31.2304, Lon = 121.4737;

    public static Application App() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /** The servers' stand-in, the service, GPS on, and the microphone at its real pace. */
    public static void Init() {
        LocalServers.Start();
        Stack.clear();
        Outside.clear();
        AllowPermissions = true;
        Intent intent = new Intent(App(), UQService.class);
        UQService svc = Robolectric.buildService(UQService.class, intent).create().get();
        IBinder binder = svc.onBind(intent);
        shadowOf(App()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(App(), UQService.class), binder);
        LocationManager lm = (LocationManager) App().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the app's own sounds (res/raw) for MediaPlayer.create, a second long each
        for (java.lang.reflect.Field f : com.IxneRel.R.raw.class.getFields())
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + App().getPackageName() + "/"
                    + App().getResources().getIdentifier(f.getName(), "raw", App().getPackageName())), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {   // a real sleep: SystemClock.sleep only moves Robolectric's clock on
                    Thread.sleep(Math.max(1, size * 1000L / 16000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < size; i++)
                    data[offset + i] = (short) ((i % 40) * 200 - 4000);
                return size;
            }
        });
    }

    /** Launches the app as Android does from its icon. */
    public static Activity Launch() {
        Init();
        Start(new Intent(Intent.ACTION_MAIN).setClass(App(), StartupActivity.class));
        Until(() -> !(Front() instanceof StartupActivity), 3000);
        return Front();
    }

    /** A first start with the user protocol accepted, up to the main screen. */
    public static MainActivity LaunchToMain() {
        Launch();
        if (!Tap("BtnOK") || !Until(() -> Front() instanceof MainActivity, 5000))
            throw new AssertionError("the main screen did not open: " + Views.Texts());
        return (MainActivity) Front();
    }

    public static Activity Front() {
        return Stack.isEmpty() ? null : Stack.get(Stack.size() - 1).get();
    }

    /**
     * The activity below is only paused, unlike Android, which also stops it once a full-screen
     * activity covers it.
     */
    static void Start(Intent intent) {
        if (!Stack.isEmpty())
            Stack.get(Stack.size() - 1).pause();
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            Stack.add(c);
            c.get().onWindowFocusChanged(true);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One turn of Android's part: the looper, started and finished activities, permission answers. */
    public static void Pump() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(App()).getNextStartedActivity()) != null) {
            // Intents for other apps are only recorded in Outside, where Android would open that
            // app; classes under com.IxneRel start here with no manifest check, whereas Android
            // throws ActivityNotFoundException for an undeclared activity.
            if (PermissionAction.equals(next.getAction()))
                AnswerPermissions(next);
            else if (next.getComponent() != null && next.getComponent().getClassName().startsWith("com.IxneRel"))
                Start(next);
            else
                Outside.add(next);
        }
        for (int i = Stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = Stack.get(i);
            if (c.get().isFinishing() || c.get().isDestroyed()) {
                Stack.remove(i);
                if (!c.get().isDestroyed())
                    c.pause().stop().destroy();
                if (i == Stack.size() && i > 0) {
                    Stack.get(i - 1).resume();
                    Stack.get(i - 1).get().onWindowFocusChanged(true);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike Android, no dialog shows, the result always carries request code 1 whatever code the
     * app asked with, and it goes only to the front activity's framework fragments; the activity's
     * own onRequestPermissionsResult is never called.
     */
    static void AnswerPermissions(Intent req) {
        String[] names = req.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, AllowPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (AllowPermissions)
            shadowOf(App()).grantPermissions(names);
        Activity a = Front();
        for (Fragment f : a.getFragmentManager().getFragments())
            f.onRequestPermissionsResult(1, names, results);
    }

    /** Grants what a driving test and the engine sound ask for, as if allowed before. */
    public static void GrantAll() {
        shadowOf(App()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Pumps, with short real sleeps, until cond holds or ms pass; answers cond. */
    public static boolean Until(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            Pump();
            if (cond.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
            long before = System.currentTimeMillis();
            try {   // a real wait, then Robolectric's clock moves on by the time that really passed
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            SystemClock.sleep(System.currentTimeMillis() - before);
        }
    }

    /** Refuses the app's System.exit (which would end this JVM) with SecurityException("System.exit(n)");
     *  answers the security manager to put back. */
    public static SecurityManager RefuseExit() {
        SecurityManager orig = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // checkPermission is left empty, so every other permission passes, unlike the base
            // SecurityManager, which checks against the access policy.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        return orig;
    }

    public static void Wait(long ms) {
        Until(() -> false, ms);
    }

    /** A GPS fix at speedKmh, moving north from the last one by what that speed covers in dtMs. */
    public static void Fix(double speedKmh, long dtMs) {
        Lat += speedKmh / 3.6 * dtMs / 1000 / 111320.0;
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(Lat);
        loc.setLongitude(Lon);
        loc.setSpeed((float) (speedKmh / 3.6));
        loc.setAccuracy(5);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) App().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(loc);
    }

    /** Fixes at each speed in turn, dtMs apart in real time, pumping between them. */
    public static void Drive(long dtMs, double... speedsKmh) {
        for (double s : speedsKmh) {
            Fix(s, dtMs);
            Wait(dtMs);
        }
    }

    /** Taps the view of that id name on the front screen (or its dialogs); false when none shows. */
    public static boolean Tap(String idName) {
        android.view.View v = Views.Find(idName);
        if (v == null)
            return false;
        v.performClick();
        Pump();
        return true;
    }
}
