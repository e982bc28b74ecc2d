/*
 * Feeds the driving summary from Android location services. Open keeps the callback, gets the
 * LocationManager, requests GPS updates, registers a satellite-status callback and starts a
 * GNSSDataListener for raw measurements. Each GPS fix sets the coordinates and both speed fields,
 * runs CalcDrivingSummery and then the callback. A satellite status with no satellite used in the
 * fix zeroes the speeds, and disabling the gps provider sets CurrGPSSpeed to -1. Close removes
 * what Open registered.
 */
package com.ElvoBex;

import android.content.Context;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class CGPSReader extends CGPSDataSummery{

	Context MyActivity=null;
	
	/**
	 * Static, so every instance shares it and the most recent Open replaces it.
	 */
	static LocationManager locationManager;
	long LastTime =0;
	/**
	 * Holds the unrounded km/h value. CurrGPSSpeed is the rounded integer version.
	 */
	float fGPSSpeed=0;		// 瞬时GPS车速km/h
	public String Provider="";

	Runnable callback;
	GNSSDataListener GNSSListener;
	public int GetGPSSpeed(){
		Log.v("CGPSReader","GetGPSSpeed:"+CurrGPSSpeed);
		return CurrGPSSpeed;
	}

	//===================================================================//
	public float GetfGPSSpeed()
	{
		return fGPSSpeed ;
	}

	LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {	
			float nSpeed = location.getSpeed();
			Log.v("CGPSReader",String.format("onLocationChanged：%s speed:%.2f", location.getProvider(), nSpeed));
			Provider= location.getProvider();
			if(location.hasAccuracy()) {
				Log.v("CGPSReader","Location Accuracy:"+location.getAccuracy());
			}
			// Network fixes are dropped before any coordinate, speed or summary change, though
			// Provider has already been set to "network".
			if(location.getProvider().contentEquals("network")){ 
				Log.v("CGPSReader","Invalid Location:"+ location.getProvider());
				return;
			}
			LastTime =System.currentTimeMillis();
			latitude=location.getLatitude();
			longitude=location.getLongitude();
			fGPSSpeed = nSpeed * 3.6F;
			// Adding 0.49 before truncating rounds up only from a fraction of .51. At 5 m/s it
			// gives 18.0 + 0.49, truncated to 18. At 0.3 m/s it gives 1.08 + 0.49 = 1.57,
			// truncated to 1, which the next check then forces to 0.
			CurrGPSSpeed= (int) (nSpeed*3.6+0.49);		// m/s*3.6=km/h
			if(CurrGPSSpeed<=1){
				CurrGPSSpeed=0;
			}
			// The summary is updated before the callback runs, so the callback reads this fix's
			// values.
			CalcDrivingSummery(latitude,longitude,CurrGPSSpeed);
			if(callback!=null){
				callback.run();
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Provider被disable时触发此函数，比如GPSReader关闭
			
			if(provider.contentEquals("gps")==false)
			{ 
				return;
			}
			// -1 marks GPS as switched off. Other providers being disabled leave the speed
			// unchanged.
			CurrGPSSpeed=-1;
			Log.v("CGPSReader","位置功能被禁用");
		}
		@Override
		public void onProviderEnabled(String provider) {
			//Provider被enable时触发此函数，比如GPSReader被打开
			Log.v("CGPSReader","成功连接GPS卫星信号："+provider);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Provider的转态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
		}
	};


	//===================================================================//
	final public void Open(Context cla,Runnable callback){
		this.callback=callback;
		MyActivity=cla;
		// Open must run before ReqUpdate, registerGnssStatusListener or Close can use
		// locationManager.
		locationManager = (LocationManager) cla.getSystemService(Context.LOCATION_SERVICE);
		for (String provider: locationManager.getProviders(true)) {
			Log.v("CGPSReader","CGPSReader:"+provider);
		}
		ReqUpdate();

		registerGnssStatusListener();
		GNSSListener = new GNSSDataListener(cla, this);
		GNSSListener.startListening();
	}
		private GnssStatus.Callback gnssCallback;
		private void registerGnssStatusListener() {
		gnssCallback = new GnssStatus.Callback() {
			@Override
			public void onStarted() {
				Log.v("CGPSReader", "GNSS 定位启动");
			}

			@Override
			public void onStopped() {
				Log.v("CGPSReader", "GNSS 定位停止");
			}

			@Override
			public void onFirstFix(int ttffMillis) {
				Log.v("CGPSReader", "首次定位时间: " + ttffMillis + "ms");
			}

			@Override
			public void onSatelliteStatusChanged(GnssStatus status) {
				int satellitesCount = status.getSatelliteCount();
				int satellitesUsed = 0;

				// Counts only satellites that took part in the current fix, not every satellite in
				// view.
				for (int i = 0; i < satellitesCount; i++) {
					if (status.usedInFix(i)) {
						satellitesUsed++;
					}
				}

				Log.v("CGPSReader", "GNSS 状态: " +
						satellitesUsed + "/" + satellitesCount +
						" 卫星用于定位");

				// 如果卫星信号丢失，重置速度
				if (satellitesUsed == 0) {
					Log.w("CGPSReader", "警告：无可用卫星信号！");
					fGPSSpeed = 0;
					CurrGPSSpeed=0;
				}
			}
		};

		// 注册回调
		locationManager.registerGnssStatusCallback(gnssCallback);
	}

	// == 位置状态监视注册 == //
	//===================================================================//
	void ReqUpdate(){
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);        //设置为最大精度
		try {		
			// A minimum time of 0 and a minimum distance of 0 ask for every fix. Any exception,
			// such as a missing permission, is swallowed, so no updates arrive and nothing is
			// reported.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,locationListener);
		}catch (Exception e){
		}
	}

	//===================================================================//
	public void Close() {
		try {
			// 停止监听位置变化
			if (locationManager != null) {
				// GNSSListener is stopped only inside this null check. An exception from any step
				// is logged and ends Close early.
				locationManager.removeUpdates(locationListener);

				// 移除 GNSS 状态监听器（如果注册了）
				if (gnssCallback != null) {
					locationManager.unregisterGnssStatusCallback(gnssCallback);
				}
				GNSSListener.stopListening();
			}
		} catch (Exception e) {
			Log.e("CGPSReader", "关闭位置服务时出错", e);
		}
	}
}
