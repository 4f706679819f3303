/*
 * Stand-in for AMap search SDK 2.x class com.amap.api.services.poisearch.PoiItemDetail (not served
 * by any registry): the detail answer type of PoiSearch.OnPoiSearchListener. No detail search is
 * called, so the stand-in never makes one.
 */
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
