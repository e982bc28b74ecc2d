/*
 * Accumulates driving statistics from successive fixes: elapsed time, time spent moving, time in
 * speed bands, top speed and distance covered. Each call to CalcDrivingSummery takes one fix and
 * adds the time since the previous call. Distance is measured between valid positions only.
 * ResetSummery zeroes the counters and the timestamp.
 */
package com.ElvoBex;

public class CGPSDataSummery {
	double latitude,longitude;		
	/**
	 * Starts with the invalid marker from the default constructor, so the first in-range fix only
	 * seeds it and adds no distance.
	 */
	GPSMapUtil_LatLng LastLatLng = new GPSMapUtil_LatLng();

	long LastGPSSpeedTime=0;
	public long DrivingMetre = 0;		// 行驶公里数：米
	public long RunningTime = 0;			// 行驶总时长：毫秒
	public long DrivingTime =0;		// 行驶时长（车速>0）
	public long DrivingTime50 =0;		// 行驶时长 1~49
	public long DrivingTime50P =0;		// 行驶时长 50+
	public long DrivingTime80 =0;		// 行驶时长 80+
	public long MaxGPSSpeed =0;		// 最大车速
	public int CurrGPSSpeed =0;		// 实时车速

	public void ResetSummery() {
		LastGPSSpeedTime=0;
		DrivingMetre = 0;
		RunningTime = 0;
		DrivingTime = 0;
		DrivingTime50 =0;
		DrivingTime50P =0;
		DrivingTime80 =0;
		MaxGPSSpeed =0;
		CurrGPSSpeed =0;
	}


	//==============================//
	void CalcDrivingSummery(double latitude, double longitude, int GPSSpeed) {
		long CurrentTime = System.currentTimeMillis();
		// With no earlier timestamp the first call gets a deltaTime of 0, so it adds no time to
		// any counter.
		if(LastGPSSpeedTime==0)
			LastGPSSpeedTime=CurrentTime;
		long deltaTime = CurrentTime-LastGPSSpeedTime;
		LastGPSSpeedTime=CurrentTime;

		RunningTime += deltaTime;	// 行驶总时长：毫秒
		if(GPSSpeed>0)
			DrivingTime+=deltaTime;


		if(GPSSpeed>MaxGPSSpeed)
			MaxGPSSpeed=GPSSpeed ;

		// Bands overlap at the top. A speed of 85 adds to both DrivingTime80 and DrivingTime50P,
		// 30 adds to DrivingTime50 only, and 0 adds to none.
		if(GPSSpeed>=80)
			DrivingTime80+=deltaTime; 

		if(GPSSpeed>=50)		// 50+
			DrivingTime50P+=deltaTime;
		else if(GPSSpeed>0)
			DrivingTime50+=deltaTime;	// 1~49

		// Time and speed are already counted by this point, so an out-of-range position skips only
		// the distance step.
		if(latitude<-90 || latitude>90)
			return;

		if(longitude<-180 || longitude>180)
			return;

		GPSMapUtil_LatLng CurrLatLng = new GPSMapUtil_LatLng(latitude,longitude);
		if(LastLatLng.IsInvalid()) {
			LastLatLng = CurrLatLng;
			return;
		}
		double dDistance = GPSMapUtil_LatLng.distanceBetween(LastLatLng,CurrLatLng);
		if(dDistance>1000.0) { // 连两个地点跨度超过1000米，则可能GPS重新定位过了，重新计
			LastLatLng = CurrLatLng;
			return;
		}
		// Steps of 10 m or less keep the old anchor, so slow movement still adds up. With fixes 6
		// m apart, the second is 6 m from the anchor and adds nothing, and the third is 12 m away
		// and adds 12. The compound += into a long drops the fraction, so 12.7 adds 12.
		if(dDistance>10.0) { // 连两个地点跨度超过10米
			DrivingMetre += dDistance;
			LastLatLng = CurrLatLng;
		}
		return;
	}

}
