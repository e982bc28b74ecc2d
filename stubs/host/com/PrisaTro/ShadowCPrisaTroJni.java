// Stand-in for the native analysis engine "PrisaTro" (libPrisaTro.so, every native method of
// com.PrisaTro.CPrisaTroJni), which has no build here. A Robolectric shadow, listed in
// robolectric.properties. Plain Java: it derives the car's motion and its driving events from the
// GPS speeds pushed to it, the sound level from the microphone buffers, the engine RPM from a simple
// gearbox model, opens the engine-sound file it is given when it can read it and writes raw .sen
// recordings; it makes no engine sound. The natives it has nothing to do for (storage and sound
// settings, the data ring) are left to Robolectric, which answers them with 0 or nothing.
package com.PrisaTro;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@DoNotInstrument
@Implements(CPrisaTroJni.class)
public class ShadowCPrisaTroJni {
    static final int CalcFS = 10;             // calc loop passes (motion samples) a second
    static final double G = 9.8;
    static final double BrakeAccelY = -3.0;   // m/s², a hard brake
    static final double HardAccelY = 2.5;     // m/s², a hard acceleration
    static final double[] GearRatios = {3.6, 2.1, 1.4, 1.0, 0.8};
    static final double FinalDrive = 4.0;
    static final double WheelCircumference = 2.0;  // m

    static final Map<Long, Analyser> Analysers = new ConcurrentHashMap<>();
    static final AtomicLong LastHandle = new AtomicLong();

    @RealObject
    CPrisaTroJni Real;

    /** What the engine keeps per handle. */
    static class Analyser {
        boolean Stopped = false;
        // GPS pushes: speed m/s, position, the time of the last one, what follows from them
        double Speed, Lat, Lon, AccelY, AccelX, Heading = Double.NaN;
        long LastPushNs = 0;
        int PushNum = 0, MaxSpeed = 0;
        double SpeedSum = 0;
        // motion results
        long CalcNum = 0, TipCalcNum = 0;
        double WavLevel = -90;
        DataOutputStream Sen = null;
        // driving events: queued until the engine-sound thread walks them
        LinkedList<LinkedHashMap<String, String>> Events = new LinkedList<>();
        boolean EnableVD = false, InBrake = false, InAccel = false;
        int BrakeNum = 0, AccelNum = 0;
        double MinAccelY = 0, MaxAccelY = 0;
        // engine sound
        String ESoundFile = "";
        boolean FileOpenTip = false;
        int Gear = 0;

        /** The accelerations hold until GPS pushes stop for 2.5 s. */
        boolean Fresh() {
            return System.nanoTime() - LastPushNs <= 2500_000_000L;
        }
    }

    static Analyser Get(long Anylizer) {
        return Analysers.get(Anylizer);
    }

    @Implementation
    protected long Create(int FS, int Chans, int CallbackBufferSize) {
        long h = LastHandle.incrementAndGet();
        Analysers.put(h, new Analyser());
        CPrisaTroJni.FSAcc = CalcFS;
        return h;
    }

    @Implementation
    protected void Destroy(long Anylizer) {
        Analyser a = Analysers.remove(Anylizer);
        if (a != null)
            StopRunning(Anylizer, a);
    }

    /** The sensor thread: the stand-in has no sensors to read, so it waits for StopRunning. */
    @Implementation
    protected void SensorLoop(long Anylizer) {
        Analyser a = Get(Anylizer);
        if (a == null)
            return;
        synchronized (a) {
            while (!a.Stopped) {
                try {
                    a.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    @Implementation
    protected void StopRunning(long Anylizer) {
        Analyser a = Get(Anylizer);
        if (a != null)
            StopRunning(Anylizer, a);
    }

    static void StopRunning(long Anylizer, Analyser a) {
        synchronized (a) {
            a.Stopped = true;
            a.notifyAll();
            if (a.Sen != null) {
                try {
                    a.Sen.close();
                } catch (IOException e) {
                    Log.v("IxneRel", "PrisaTro close .sen " + e);
                }
                a.Sen = null;
            }
        }
    }

    @Implementation
    protected int GetFSAcc(long Anylizer) {
        return CalcFS;
    }

    /** Records the run into FileName (a folder): one .sen file named by the date number of its start. */
    @Implementation
    protected void OpenStorageFile(long Anylizer, String FileName) {
        Analyser a = Get(Anylizer);
        if (a == null)
            return;
        File Fl = new File(FileName, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".sen");
        synchronized (a) {
            try {
                a.Sen = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(Fl)));
            } catch (IOException e) {
                Log.v("IxneRel", "PrisaTro open .sen " + e);
            }
        }
    }

    /** The sound level of the buffer: its RMS in dB below full scale. */
    @Implementation
    protected void PushWavData(long Anylizer, short[] WavData) {
        Analyser a = Get(Anylizer);
        if (a == null || WavData.length == 0)
            return;
        double Sum = 0;
        for (short s : WavData)
            Sum += (double) s * s;
        double Rms = Math.sqrt(Sum / WavData.length);
        a.WavLevel = 20 * Math.log10(Math.max(Rms, 1) / 32767.0);
    }

    /**
     * One pass of the calc loop, about CalcFS a second: the motion from the GPS pushes, the sound
     * level, a record in the .sen file. Non-zero once the engine is stopped.
     */
    @Implementation
    protected int CalcWavSensorMotion(long Anylizer, int GPSSpeed, float Latitude, float Longitude) {
        Analyser a = Get(Anylizer);
        if (a == null)
            return 1;
        synchronized (a) {
            try {
                if (!a.Stopped)
                    a.wait(1000 / CalcFS);
            } catch (InterruptedException e) {
                return 1;
            }
            if (a.Stopped)
                return 1;
            double y = a.Fresh() ? a.AccelY : 0, x = a.Fresh() ? a.AccelX : 0;
            CCalcResultMotion m = Real.CalcResultMotion;
            m.x = x;
            m.y = y;
            m.z = G;
            m.g = G;
            m.tilt = Math.toDegrees(Math.atan2(Math.hypot(x, y), G));
            Real.CalcResultWav.Level = a.WavLevel;
            Real.CalcResultSensor.FS = CalcFS;
            Real.CalcResultSensor.Num = ++a.CalcNum;
            Real.YAvg1s += (y - Real.YAvg1s) / CalcFS;
            Real.RzAvg1s += (x / Math.max(a.Speed, 1) - Real.RzAvg1s) / CalcFS;
            if (a.Sen != null) {
                try {
                    a.Sen.writeLong(System.currentTimeMillis());
                    a.Sen.writeInt(GPSSpeed);
                    a.Sen.writeFloat(Latitude);
                    a.Sen.writeFloat(Longitude);
                    a.Sen.writeFloat((float) x);
                    a.Sen.writeFloat((float) y);
                    a.Sen.writeFloat((float) G);
                    a.Sen.writeFloat((float) a.WavLevel);
                } catch (IOException e) {
                    Log.v("IxneRel", "PrisaTro write .sen " + e);
                }
            }
        }
        return 0;
    }

    /**
     * A GPS fix: speed in km/h and position. The change from the last fix gives the longitudinal
     * acceleration, the turn of the course the lateral one; a hard brake or acceleration is an event.
     */
    @Implementation
    protected void PushGPSSpeed(long Anylizer, float GPSSpeed, double Latitude, double Longitude) {
        Analyser a = Get(Anylizer);
        if (a == null)
            return;
        long Now = System.nanoTime();
        double v = GPSSpeed / 3.6;
        synchronized (a) {
            double dt = (Now - a.LastPushNs) / 1e9;
            boolean Derive = a.LastPushNs != 0 && dt > 0;
            if (Derive) {
                a.AccelY = (v - a.Speed) / dt;
                double dN = (Latitude - a.Lat) * 111320, dE = (Longitude - a.Lon) * 111320 * Math.cos(Math.toRadians(Latitude));
                if (Math.hypot(dN, dE) > 1) {
                    double Heading = Math.atan2(dE, dN);
                    if (!Double.isNaN(a.Heading))
                        a.AccelX = v * Math.IEEEremainder(Heading - a.Heading, 2 * Math.PI) / dt;
                    a.Heading = Heading;
                } else {
                    a.AccelX = 0;
                }
            }
            a.Speed = v;
            a.Lat = Latitude;
            a.Lon = Longitude;
            a.LastPushNs = Now;
            a.PushNum++;
            a.SpeedSum += GPSSpeed;
            a.MaxSpeed = Math.max(a.MaxSpeed, (int) GPSSpeed);
            if (Derive)
                DetectEvents(a, (int) GPSSpeed);
        }
    }

    static void DetectEvents(Analyser a, int GPSSpeed) {
        a.MinAccelY = Math.min(a.MinAccelY, a.AccelY);
        a.MaxAccelY = Math.max(a.MaxAccelY, a.AccelY);
        boolean Brake = a.AccelY <= BrakeAccelY, Accel = a.AccelY >= HardAccelY;
        if (Brake && !a.InBrake) {
            a.BrakeNum++;
            AddEvent(a, "急刹车", GPSSpeed);
        }
        if (Accel && !a.InAccel) {
            a.AccelNum++;
            AddEvent(a, "急加速", GPSSpeed);
        }
        a.InBrake = Brake;
        a.InAccel = Accel;
    }

    /** The event and its level-10 form; only while the engine-sound thread runs with EnableVD. */
    static void AddEvent(Analyser a, String Reason, int GPSSpeed) {
        if (!a.EnableVD)
            return;
        for (String Type : new String[]{"HiAccBrake", "HiAccBrakeLv10"}) {
            LinkedHashMap<String, String> e = new LinkedHashMap<>();
            e.put("Type", Type);
            e.put("Reason", Reason);
            e.put("Y", String.format("%.3f", a.AccelY / G));
            e.put("AccelY", String.format("%.2f", a.AccelY));
            e.put("GPSSpeed", String.valueOf(GPSSpeed));
            e.put("Latitude", String.valueOf(a.Lat));
            e.put("Longitude", String.valueOf(a.Lon));
            a.Events.add(e);
        }
    }

    /** Mode -1: the oldest event not yet walked; mode 0: the events' summary; 1: the speeds'. */
    static Map<String, String> Fields(Analyser a, int mode) {
        Map<String, String> m = new LinkedHashMap<>();
        if (mode == -1)
            return a.Events.peek();
        if (mode == 0) {
            m.put("Type", "HiAccBrakeSummery");
            m.put("BrakeNum", String.valueOf(a.BrakeNum));
            m.put("AccelNum", String.valueOf(a.AccelNum));
            m.put("MinAccelY", String.format("%.2f", a.MinAccelY));
            m.put("MaxAccelY", String.format("%.2f", a.MaxAccelY));
            return m;
        }
        if (mode == 1) {
            m.put("Type", "GPSSpeedSummery");
            m.put("MaxSpeed", String.valueOf(a.MaxSpeed));
            m.put("AvgSpeed", String.valueOf(a.PushNum == 0 ? 0 : (int) (a.SpeedSum / a.PushNum)));
            m.put("GPSNum", String.valueOf(a.PushNum));
            return m;
        }
        return null;
    }

    /** The key after PrevKey ("" for the first); null at the end, which ends the walk of an event. */
    @Implementation
    protected String GetVehicleDynamicResultKey(long Anylizer, String PrevKey, int mode) {
        Analyser a = Get(Anylizer);
        if (a == null)
            return null;
        synchronized (a) {
            Map<String, String> m = Fields(a, mode);
            if (m == null)
                return null;
            boolean Found = PrevKey.isEmpty();
            for (String Key : m.keySet()) {
                if (Found)
                    return Key;
                Found = Key.equals(PrevKey);
            }
            if (mode == -1)
                a.Events.poll();
            return null;
        }
    }

    @Implementation
    protected String GetVehicleDynamicResult(long Anylizer, String Key, int mode) {
        Analyser a = Get(Anylizer);
        if (a == null)
            return null;
        synchronized (a) {
            Map<String, String> m = Fields(a, mode);
            return m == null ? null : m.get(Key);
        }
    }

    /**
     * One pass of the engine-sound thread, about ten a second. Returns 1 with the tip set when one is
     * due: the sound file was opened (Msg_OpenESoundFile), or a second of motion results was
     * computed (Msg_RecvCalcResultMotion).
     */
    @Implementation
    protected int EngineSoundRunning(long Anylizer, boolean EnableVD, boolean EnableESoundCalc) {
        Analyser a = Get(Anylizer);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            return 0;
        }
        if (a == null)
            return 0;
        synchronized (a) {
            a.EnableVD = EnableVD;
            if (!EnableVD)
                a.Events.clear();
            if (a.FileOpenTip) {
                a.FileOpenTip = false;
                SetTip(a.ESoundFile, CPrisaTroJni.Msg_OpenESoundFile);
                return 1;
            }
            if (a.CalcNum - a.TipCalcNum >= CalcFS) {
                a.TipCalcNum = a.CalcNum;
                SetTip(JSON.toJSONString(Real.CalcResultMotion), CPrisaTroJni.Msg_RecvCalcResultMotion);
                return 1;
            }
        }
        return 0;
    }

    void SetTip(String Msg, int Type) {
        Real.JavaTipsMsg = Msg;
        Real.JavaTipsMsgType = Type;
        Real.JavaTipsMsgArg = 0;
    }

    @Implementation
    protected void EngineSoundOpenFile(long Anylizer, Context ctx, String FileName, boolean NewFile) {
        Analyser a = Get(Anylizer);
        if (a == null)
            return;
        Log.v("IxneRel", String.format("PrisaTro EngineSoundOpenFile[%s] exists[%b] NewFile[%b]", FileName, new File(FileName).isFile(), NewFile));
        synchronized (a) {   // a file it cannot read is not opened, and no tip tells of it
            a.ESoundFile = FileName;
            a.FileOpenTip = new File(FileName).isFile() && new File(FileName).canRead();
        }
    }

    /**
     * type 0: the engine RPM at that speed (km/h) and acceleration (m/s²): the gearbox shifts up
     * later the harder the car accelerates, down below 1200 rpm. type 1: the current longitudinal
     * acceleration from the GPS speeds.
     */
    @Implementation
    protected float EngineSoundPushAccelY(long Anylizer, int GPSSpeed, float AccelY, int type) {
        Analyser a = Get(Anylizer);
        if (a == null)
            return 0;
        synchronized (a) {
            if (type == 1)
                return a.Fresh() ? (float) a.AccelY : 0;
            double WheelRpm = Math.max(GPSSpeed, 0) / 3.6 / WheelCircumference * 60;
            double ShiftUp = 2000 + 1500 * Math.min(Math.max(AccelY / 2.0, 0), 1);
            while (a.Gear < GearRatios.length - 1 && WheelRpm * GearRatios[a.Gear] * FinalDrive > ShiftUp)
                a.Gear++;
            while (a.Gear > 0 && WheelRpm * GearRatios[a.Gear] * FinalDrive < 1200)
                a.Gear--;
            return (float) (WheelRpm * GearRatios[a.Gear] * FinalDrive);
        }
    }

    /**
     * The receiver's east/north/up velocity (m/s) by least squares from the pseudorange rates:
     * rate = -u·v + clock drift, u the unit vector to the satellite. The stand-in has no ephemeris,
     * so it places each satellite in the sky by its svid. Null under four usable satellites.
     */
    @Implementation
    protected static double[] CalculateVelocity(double[] Pseudoranges, double[] PseudorangeRates, int[] Svids) {
        double[][] N = new double[4][5];   // normal equations [HᵀH | Hᵀy]
        int Num = 0;
        for (int i = 0; i < Pseudoranges.length; i++) {
            if (Pseudoranges[i] <= 0)
                continue;
            double Az = Math.toRadians(Svids[i] * 137.508), El = Math.toRadians(15 + (Svids[i] * 47) % 70);
            double[] h = {-Math.cos(El) * Math.sin(Az), -Math.cos(El) * Math.cos(Az), -Math.sin(El), 1};
            for (int r = 0; r < 4; r++) {
                for (int c = 0; c < 4; c++)
                    N[r][c] += h[r] * h[c];
                N[r][4] += h[r] * PseudorangeRates[i];
            }
            Num++;
        }
        if (Num < 4)
            return null;
        for (int c = 0; c < 4; c++) {
            int Pivot = c;
            for (int r = c + 1; r < 4; r++)
                if (Math.abs(N[r][c]) > Math.abs(N[Pivot][c]))
                    Pivot = r;
            double[] Tmp = N[c];
            N[c] = N[Pivot];
            N[Pivot] = Tmp;
            if (Math.abs(N[c][c]) < 1e-9)
                return null;
            for (int r = 0; r < 4; r++) {
                if (r == c)
                    continue;
                double f = N[r][c] / N[c][c];
                for (int k = c; k < 5; k++)
                    N[r][k] -= f * N[c][k];
            }
        }
        return new double[]{N[0][4] / N[0][0], N[1][4] / N[1][1], N[2][4] / N[2][2]};
    }
}
