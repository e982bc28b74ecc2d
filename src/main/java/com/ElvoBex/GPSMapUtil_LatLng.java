/*
 * Holds a latitude and longitude in degrees, using an out-of-range value to mean "no position".
 * Static helpers give the great-circle distance in metres on a 6371 km sphere, degree and radian
 * conversion, a box test on latitude and longitude, and a coordinate shift. The shift applies
 * offsets from transformLat and transformLon to points inside the box and returns points outside
 * it unchanged.
 */
package com.ElvoBex;

public class GPSMapUtil_LatLng {

    static double EARTH_RADIUS = 6371.0;//地球半径(千米)

    // 地球长半轴(米)
    private static final double SEMI_MAJOR_AXIS = 6378245.0;
    // 地球偏心率平方
    private static final double ECCENTRICITY_SQUARED = 0.006693421622965943;


    /**
     * 181 is outside both the latitude and longitude ranges, so IsInvalid returns true after
     * SetInvalid.
     */
    double InvalidLatLng =181.0;
    public double latitude,longitude;		// 单位度，纬度向北为正

    public GPSMapUtil_LatLng() {
        SetInvalid();
    }

    public GPSMapUtil_LatLng(double Latitude,double Longitude) {
        this.latitude = Latitude;
        this.longitude= Longitude;
    }

    /**
     * The limits themselves count as valid, so exactly 90 or 180 passes. NaN fails every
     * comparison, so a NaN coordinate also counts as valid.
     */
    public boolean IsInvalid() {
        if(latitude<-90.0)	// 向南
            return true;
        if(latitude>90.0)
            return true;
        if(longitude<-180.0) // 向西,左
            return true;
        if(longitude>180.0)
            return true;
        return false;
    }
    public void SetInvalid() {
        latitude=longitude=InvalidLatLng;
    }


    public static double distanceBetween(GPSMapUtil_LatLng l1, GPSMapUtil_LatLng l2) {
        // A null argument gives a distance of 0, not an error.
        if (l1 == null || l2 == null)
            return 0;
        return Distance(l1.latitude, l1.longitude, l2.latitude, l2.longitude);
    }


    public static GPSMapUtil_LatLng transformFromWGSToGCJ(GPSMapUtil_LatLng wgDPoint) {
        if (wgDPoint == null) {
            return null;
        }
        if (outOfChina(wgDPoint.latitude, wgDPoint.longitude)) {
            // Outside the box the input is copied unchanged into a new point, so the caller always
            // gets a separate object for any non-null input.
            return new GPSMapUtil_LatLng(wgDPoint.latitude,wgDPoint.longitude);
        }
        // Both offsets are computed from the position relative to 105 degrees east and 35 degrees
        // north.
        double dLat = transformLat(wgDPoint.longitude - 105.0, wgDPoint.latitude - 35.0);
        double dLon = transformLon(wgDPoint.longitude - 105.0, wgDPoint.latitude - 35.0);
        double radLat = wgDPoint.latitude / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Converts the offsets to degrees. Latitude divides by the meridian radius
        // a(1-e²)/(1-e²sin²φ)^1.5, which is where magic*sqrtMagic supplies the 1.5 power.
        // Longitude divides by the prime-vertical radius a/sqrt(1-e²sin²φ) times cos φ.
        dLat = (dLat * 180.0) / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new GPSMapUtil_LatLng(wgDPoint.latitude + dLat, wgDPoint.longitude + dLon);
    }

    public static  double transformLat(double dX, double dY) {
        // The ternary takes |dX| so that the square root gets a non-negative value.
        double dRet = -100.0 + 2.0 * dX + 3.0 * dY + 0.2 * dY * dY + 0.1 * dX * dY + 0.2 * Math.sqrt(dX > 0 ? dX : -dX);
        dRet += (20.0 * Math.sin(6.0 * dX * Math.PI) + 20.0 * Math.sin(2.0 * dX * Math.PI)) * 2.0 / 3.0;
        dRet += (20.0 * Math.sin(dY * Math.PI) + 40.0 * Math.sin(dY / 3.0 * Math.PI)) * 2.0 / 3.0;
        dRet += (160.0 * Math.sin(dY / 12.0 * Math.PI) + 320 * Math.sin(dY * Math.PI / 30.0)) * 2.0 / 3.0;
        return dRet;
    }

    public static  double transformLon(double dX, double dY) {
        double dRet = 300.0 + dX + 2.0 * dY + 0.1 * dX * dX + 0.1 * dX * dY + 0.1 * Math.sqrt(dX > 0 ? dX : -dX);
        dRet += (20.0 * Math.sin(6.0 * dX * Math.PI) + 20.0 * Math.sin(2.0 * dX * Math.PI)) * 2.0 / 3.0;
        dRet += (20.0 * Math.sin(dX * Math.PI) + 40.0 * Math.sin(dX / 3.0 * Math.PI)) * 2.0 / 3.0;
        dRet += (150.0 * Math.sin(dX / 12.0 * Math.PI) + 300.0 * Math.sin(dX / 30.0 * Math.PI)) * 2.0 / 3.0;
        return dRet;
    }


    public  boolean IsOutOfChina() {
        return outOfChina(latitude, longitude);
    }

    // 半正矢函数
    static public double HaverSin(double theta) {
        double v = Math.sin(theta / 2);
        return v * v;
    }

    // 两点间球面距离(米)
    static public double Distance(double fLatA, double fLngA, double fLatB, double fLngB) {
        double t1, t2, t3, t4;
        t1 = ConvertDegreesToRadians(fLatA);
        t2 = ConvertDegreesToRadians(fLngA);
        t3 = ConvertDegreesToRadians(fLatB);
        // For two points one degree of latitude apart on the same meridian: HaverSin(π/180) =
        // 7.615e-5, its square root is 0.0087266, and asin leaves that almost unchanged. The
        // result is 2 × 6371000 × 0.0087266 ≈ 111195 m.
        t4 = Math.abs(t2 - ConvertDegreesToRadians(fLngB));
        t1 = HaverSin(Math.abs(t1 - t3)) + Math.cos(t1) * Math.cos(t3) * HaverSin(t4);
        t1 = 2 * EARTH_RADIUS * 1000 * Math.asin(Math.sqrt(t1));
        return t1;
    }

    static public double ConvertDegreesToRadians(double degrees) {
        return degrees * Math.PI / 180;
    }

    static public double ConvertRadiansToDegrees(double radian) {
        return radian * 180.0 / Math.PI;
    }



    static public boolean outOfChina(double lat, double lon) {
        // 纬度0.8293~55.8271,经度72.004~137.8347
        return (lon < 72.004 || lon > 137.8347) || ((lat < 0.8293 || lat > 55.8271)) || false;
    }


}
