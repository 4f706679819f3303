/*
 * Stand-in for AMap search SDK 2.x class com.amap.api.services.core.PoiItem (not served by any
 * registry): one place found by PoiSearch, read from the POI data file amap/pois.json.
 */
package com.amap.api.services.core;

public class PoiItem {
    private final String poiId;
    private final String title;
    private final String snippet;
    private final String provinceName;
    private final String cityName;
    private final LatLonPoint latLonPoint;

    public PoiItem(String poiId, String title, String snippet, String provinceName, String cityName,
            LatLonPoint latLonPoint) {
        this.poiId = poiId;
        this.title = title;
        this.snippet = snippet;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.latLonPoint = latLonPoint;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getTitle() {
        return title;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    /** The address; PoiSearch matches keywords in it. */
    public String getSnippet() {
        return snippet;
    }
}
