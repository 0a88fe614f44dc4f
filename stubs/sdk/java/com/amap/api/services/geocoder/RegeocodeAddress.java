// Stand-in for com.amap.api.services.geocoder.RegeocodeAddress of the AMap search SDK 2.x (see GeocodeSearch).
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
