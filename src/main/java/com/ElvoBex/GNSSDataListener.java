/*
 * Reads raw GNSS measurements and solves for velocity. For each measurement it builds a
 * pseudorange, pseudorange rate and satellite id, passes the three arrays to
 * CPrisaTroJni.CalculateVelocity and logs the east, north and up result. startListening registers
 * a measurements callback with the system LocationManager, and stopListening unregisters it and
 * clears the references. The result is only logged and nothing is stored.
 */
package com.ElvoBex;

import android.content.Context;
import android.location.GnssClock;
import android.location.GnssMeasurement;
import android.location.GnssMeasurementsEvent;
import android.location.LocationManager;
import android.util.Log;

import com.PrisaTro.CPrisaTroJni;

import java.lang.ref.WeakReference;

public class GNSSDataListener {
    private static final String TAG="IxneRel_GNSSDataListener";
    Context MyContext;
    private GnssMeasurementsEvent.Callback gnssCallback;
    private LocationManager locationManager;

    /**
     * Held weakly, set in the constructor and cleared by stopListening. This class never reads it.
     */
    WeakReference<CGPSReader> Me;

    public GNSSDataListener(Context context, CGPSReader me)
    {
        Me = new  WeakReference<>(me);
        MyContext = context;

    }

    // 常量定义
    private static final double SPEED_OF_LIGHT = 2.99792458e8; // 光速 (m/s)
    /**
     * 604800 seconds times 10^9 is 6.048e14 ns, which fits in a long.
     */
    private static final long WEEK_NANOS = 604800L * 1000000000L; // 一周 (ns)


    public void startListening() {

        try {

            // 注册GNSS原始测量监听
            gnssCallback = new GnssMeasurementsEvent.Callback() {
                @Override
                public void onGnssMeasurementsReceived(GnssMeasurementsEvent event) {
                    processGnssMeasurements(event);
                }

                @Override
                public void onStatusChanged(int status) {
                }
            };
            // 获取系统 LocationManager
            locationManager = (LocationManager) MyContext.getSystemService(Context.LOCATION_SERVICE);
            if(locationManager == null){
                Log.e(TAG,"GNSSDataListener:locationManager is null ");
            }
            locationManager.registerGnssMeasurementsCallback(gnssCallback,null);

            Log.d(TAG, "GNSS 数据监听已启动");
        } catch (SecurityException e) {
            Log.e(TAG, "权限不足: " + e.getMessage());
        } catch (UnsupportedOperationException e) {
            Log.e(TAG,"GNSSDataListener:设备不支持 GNSS 测量: " + e.getMessage());
        }
    }

    public void startListeningTmp()
    {
    }

    // 停止监听（function/工作数据监听模块应调）
    public void stopListening() {
        // A null callback means listening never started or was already stopped, so repeat calls
        // return at once.
        if(gnssCallback==null){
            return;
        }
        locationManager.unregisterGnssMeasurementsCallback(gnssCallback);
        Log.d(TAG, "GNSSDataListener 数据监听已停止");
        gnssCallback= null;
        locationManager= null;
        Me = null;
    }

//      === 测量数据处理 ===
    private void processGnssMeasurements(GnssMeasurementsEvent event) {
        Log.d(TAG, "GNSS 信号");
        processMeasurement(event) ;
    }


    // 工具函数：获取传输时间（信号发射时的卫星时钟读数）
    private double getTransmitTime(GnssMeasurement measurement) {
        // Converts the satellite's time at transmission from nanoseconds to seconds, on the same
        // week-based scale as the receive time below.
        return measurement.getReceivedSvTimeNanos() * 1e-9; // 转换为秒
    }

    // 工具函数：计算伪距（接收时间 - 传输时间） * 光速
    private double calculatePseudorange(GnssMeasurement measurement, GnssClock clock) {
        try {
            // 发射时间（卫星信号发出的时间）
            double transmitTimeSec = getTransmitTime(measurement);

            // 接收时间：测量时刻的GPS周内时间，与卫星时间同一基准。GPS time is the receiver's
            // clock (TimeNanos + this measurement's TimeOffsetNanos) - (FullBiasNanos + BiasNanos),
            // counted here from the start of its week.
            long gpsTimeNanos = clock.getTimeNanos() - clock.getFullBiasNanos();
            // floorMod keeps the result in [0, WEEK_NANOS) even for a negative input. For example,
            // 2 weeks plus 5e9 ns becomes 5 s into the week. With a receive time of 5.070 s and a
            // transmit time of 5.000 s, the pseudorange is 0.07 × 2.998e8 ≈ 2.1e7 m.
            double receiveTimeSec = (Math.floorMod(gpsTimeNanos, WEEK_NANOS)
                    + measurement.getTimeOffsetNanos() - clock.getBiasNanos()) * 1e-9;

            // 伪距 = 光速 * (接收时间 - 发射时间)
            double pseudo = SPEED_OF_LIGHT * (receiveTimeSec - transmitTimeSec);

            // 基础验证：确保伪距值在合理范围内
            if (Double.isNaN(pseudo) || pseudo <= 0) {
                Log.w(TAG, "无效伪距值: " + pseudo);
                // A bad value becomes 0 instead of being skipped, so every index in the three
                // arrays still points to the same measurement.
                pseudo = 0.0;
            }
            return pseudo;
        } catch (Exception e) {
            Log.e(TAG, "伪距计算错误: " + e.getMessage());
            // Any failure also yields 0, so a measurement is never dropped from the arrays.
            return 0;
        }
    }

    public void processMeasurement(GnssMeasurementsEvent event) {
        // 空指针检查
        if (event == null || event.getMeasurements() == null) {
            Log.w(TAG, "GNSSDataListener：无效的GNSS测量数据");
            return;
        }
        // 提取伪距、伪距变化率、卫星信息
        int size = event.getMeasurements().size();
        // Three parallel arrays sized to the measurement count. Entry i of each describes the same
        // measurement.
        double[] pdistance = new double[size];
        double[] prate = new double[size];
        int[] svids = new int[size];
        int index = 0;
        for (GnssMeasurement measurement : event.getMeasurements()) {
            // 数据提取
            pdistance[index] = calculatePseudorange(measurement, event.getClock()); // 伪距
            prate[index] = measurement.getPseudorangeRateMetersPerSecond();           // 伪距变化率
            svids[index] = measurement.getSvid();                                  // 卫星ID
            index++;
        }

       // ============================ 计算速度 ============================
        double[] velocityENU = CPrisaTroJni.CalculateVelocity(pdistance, prate, svids);
        // 结果处理
        if (velocityENU == null) {
            // A null result means the solve failed. The measurements are discarded and no state
            // changes.
            Log.i(TAG, String.format("GNSSDataListener:速度解算失败，返回NULL"));
            return;
        }
        else {
            Log.i(TAG, String.format("GNSSDataListener:速度解算: E=%.2f N=%.2f U=%.2f m/s",velocityENU[0],velocityENU[1],velocityENU[2]));
        }

    }
}
