/*
 * Stand-in for AMap's location SDK class com.amap.api.location.AMapLocation (not served by any
 * registry). A fix as the app reads it: the coordinates come from Android's LocationManager and
 * the address parts from Android's Geocoder (see AMapLocationClient).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    String province = "";
    String city = "";
    String street = "";
    String address = "";

    AMapLocation(Location fix) {
        super(fix);
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getAddress() {
        return address;
    }
}
