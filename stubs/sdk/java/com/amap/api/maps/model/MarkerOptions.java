// Stand-in for com.amap.api.maps.model.MarkerOptions of the AMap 3D map SDK (not used here; see MapView). The app
// sets a marker up after adding it, so the options carry nothing.
package com.amap.api.maps.model;

public final class MarkerOptions {
}
