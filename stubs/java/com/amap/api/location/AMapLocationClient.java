/*
 * Stand-in for AMap's location SDK client com.amap.api.location.AMapLocationClient (not served by
 * any registry), standing in for the phone's positioning device and AMap's locating server.
 * startLocation answers first with the newest last known fix of Android's LocationManager (null
 * when there is none), then with every new fix its providers report, until stopLocation.
 * Province, city, street and address come from Android's Geocoder. Answers arrive on the main
 * thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient implements LocationListener {
    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location fix = locationManager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
                locationManager.requestLocationUpdates(provider, 2000, 0, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // no location permission: no fix
        }
        if (best == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(null);
                }
            });
        } else {
            onLocationChanged(best);
        }
    }

    public void stopLocation() {
        started = false;
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location fix) {
        final AMapLocation location = new AMapLocation(fix);
        // the address lookup may reach a server, so it runs off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> found = new Geocoder(context, Locale.SIMPLIFIED_CHINESE)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        Address a = found.get(0);
                        location.province = text(a.getAdminArea());
                        location.city = text(a.getLocality());
                        location.street = text(a.getThoroughfare());
                        location.address = a.getMaxAddressLineIndex() >= 0 ? text(a.getAddressLine(0)) : "";
                    }
                } catch (IOException e) {
                    // no geocoder answer: the fix keeps empty address parts
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(location);
                    }
                });
            }
        }).start();
    }

    private void deliver(AMapLocation location) {
        if (started && listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
