/*
 * Stand-in for AMap search SDK 2.x class com.amap.api.services.poisearch.PoiResult (not served by
 * any registry): one page of places found for a PoiSearch.Query.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.List;

public class PoiResult {
    private final PoiSearch.Query query;
    private final List<PoiItem> pois;
    private final List<SuggestionCity> suggestionCities;

    PoiResult(PoiSearch.Query query, List<PoiItem> pois, List<SuggestionCity> suggestionCities) {
        this.query = query;
        this.pois = pois;
        this.suggestionCities = suggestionCities;
    }

    public PoiSearch.Query getQuery() {
        return query;
    }

    public List<PoiItem> getPois() {
        return pois;
    }

    public List<SuggestionCity> getSearchSuggestionCitys() {
        return suggestionCities;
    }
}
