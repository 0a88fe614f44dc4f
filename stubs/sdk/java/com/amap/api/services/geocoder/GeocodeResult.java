// Stand-in for com.amap.api.services.geocoder.GeocodeResult of the AMap search SDK 2.x (see GeocodeSearch). The
// app only receives it in a callback it leaves empty; the stand-in never geocodes an address.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
