/*
 * Callback contract through which an implementer receives an AMapLocation from the AMap location
 * SDK.
 */
package com.belrevel.malasong.listener;

import com.amap.api.location.AMapLocation;

public interface UpdateLocationListener {
    void locationChangeListener(AMapLocation location);
}
