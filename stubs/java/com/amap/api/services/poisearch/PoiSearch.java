/*
 * Stand-in for AMap search SDK 2.x class com.amap.api.services.poisearch.PoiSearch (not served by
 * any registry) and AMap's search server: it searches the places of the data file amap/pois.json
 * (on the class path) whose title or address holds the keyword (a keyword of several words:
 * each word in the title, city or address), in the query's city (all cities when it is empty),
 * returns the asked page (pages from 0) and answers on the main thread.
 * rCode 0 is success; 27 (network error) when the data cannot be read.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PoiSearch {
    private static List<PoiItem> allPois;
    private final Query query;
    private OnPoiSearchListener listener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        /** ctgr (a POI type) is not filtered on: the data file has no types. */
        public Query(String keyword, String ctgr, String city) {
            this.keyword = keyword == null ? "" : keyword.trim();
            this.city = city == null ? "" : city.trim();
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        boolean matches(PoiItem poi) {
            String[] words = keyword.split("\\s+");
            for (String word : words) {
                if (!poi.getTitle().contains(word) && !poi.getSnippet().contains(word)
                        && !(words.length > 1 && poi.getCityName().contains(word))) {
                    return false;
                }
            }
            return keyword.length() > 0;
        }

        boolean inCity(PoiItem poi) {
            return city.length() == 0 || poi.getCityName().contains(city) || city.contains(poi.getCityName());
        }
    }

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        PoiResult result = null;
        int rCode = 0;
        try {
            List<PoiItem> found = new ArrayList<PoiItem>();
            Set<String> otherCities = new LinkedHashSet<String>();
            for (PoiItem poi : pois()) {
                if (query.matches(poi)) {
                    if (query.inCity(poi)) {
                        found.add(poi);
                    } else {
                        otherCities.add(poi.getCityName());
                    }
                }
            }
            List<SuggestionCity> suggestions = new ArrayList<SuggestionCity>();
            if (found.isEmpty()) {
                for (String name : otherCities) {
                    suggestions.add(new SuggestionCity(name));
                }
            }
            int from = Math.min(query.pageNum * query.pageSize, found.size());
            int to = Math.min(from + query.pageSize, found.size());
            result = new PoiResult(query, new ArrayList<PoiItem>(found.subList(from, to)), suggestions);
        } catch (IOException e) {
            rCode = 27;
        } catch (JSONException e) {
            rCode = 27;
        }
        final PoiResult answer = result;
        final int code = rCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(answer, code);
                }
            }
        });
    }

    /** The data file: [{province, city, pois: [[id, title, address, lat, lng], ...]}, ...] */
    private static synchronized List<PoiItem> pois() throws IOException, JSONException {
        if (allPois == null) {
            InputStream in = PoiSearch.class.getClassLoader().getResourceAsStream("amap/pois.json");
            if (in == null) {
                throw new IOException("amap/pois.json not on the class path");
            }
            String text;
            try {
                text = new String(in.readAllBytes(), "UTF-8");
            } finally {
                in.close();
            }
            JSONArray cities = new JSONArray(text);
            List<PoiItem> list = new ArrayList<PoiItem>();
            for (int i = 0; i < cities.length(); i++) {
                JSONObject city = cities.getJSONObject(i);
                JSONArray rows = city.getJSONArray("pois");
                for (int j = 0; j < rows.length(); j++) {
                    JSONArray row = rows.getJSONArray(j);
                    list.add(new PoiItem(row.getString(0), row.getString(1), row.getString(2),
                            city.getString("province"), city.getString("city"),
                            new LatLonPoint(row.getDouble(3), row.getDouble(4))));
                }
            }
            allPois = list;
        }
        return allPois;
    }
}
