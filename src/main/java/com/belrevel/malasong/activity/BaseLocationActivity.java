/*
 * Wraps an AMap location client for screens that need the device position:
 * setUpdateLocationListener stores the callback, creates the client on first use with this
 * activity as its listener, and starts locating. Every result AMap reports is forwarded to that
 * callback, and onDestroy stops the client.
 */
package com.belrevel.malasong.activity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.belrevel.malasong.base.BaseActivity;
import com.belrevel.malasong.listener.UpdateLocationListener;

/**
 * 定位基类：启动高德定位，把每次定位结果交给 UpdateLocationListener，定位失败时交给它 null
 */
public class BaseLocationActivity extends BaseActivity implements AMapLocationListener {
	private AMapLocationClient locationClient;
	private UpdateLocationListener updateLocationListener;

	/**
	 * 设置定位监听并开始定位
	 */
	public void setUpdateLocationListener(UpdateLocationListener updateLocationListener) {
		this.updateLocationListener = updateLocationListener;
		// The client is built once and reused, so repeated calls only swap the callback and call
		// startLocation again.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(getApplicationContext());
			locationClient.setLocationListener(this);
		}
		locationClient.startLocation();
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		if (locationClient != null) {
			locationClient.stopLocation();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (updateLocationListener != null) {
			updateLocationListener.locationChangeListener(location);
		}
	}

	@Override
	protected void onDestroy() {
		stopLocation();
		super.onDestroy();
	}
}
