/*
 * Stand-in for AMap's location SDK callback com.amap.api.location.AMapLocationListener (not served
 * by any registry): receives each answer of AMapLocationClient on the main thread, null when no
 * fix could be had.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
