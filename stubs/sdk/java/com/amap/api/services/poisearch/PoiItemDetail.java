// Stand-in for com.amap.api.services.poisearch.PoiItemDetail of the AMap search SDK 2.x (see PoiSearch). The app
// only receives it in a callback it leaves empty; the stand-in never looks up a POI's details.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
