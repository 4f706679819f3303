/*
 * Stand-in for AMap search SDK 2.x class com.amap.api.services.core.SuggestionCity (not served by
 * any registry): a city holding places that match a keyword that found nothing in the asked city.
 */
package com.amap.api.services.core;

public class SuggestionCity {
    private final String cityName;

    public SuggestionCity(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }
}
