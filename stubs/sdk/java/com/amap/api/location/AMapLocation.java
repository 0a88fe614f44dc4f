// Stand-in for com.amap.api.location.AMapLocation of the AMap location SDK 2.x, whose API no registry serves: an
// android.location.Location with the place names the device's Geocoder gives for it (see LocationManagerProxy).
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
    private AMapLocException exception = new AMapLocException();
    private String city;
    private String address;

    public AMapLocation(Location location) {
        super(location);
    }

    void setAMapException(AMapLocException exception) {
        this.exception = exception;
    }

    void setCity(String city) {
        this.city = city;
    }

    void setAddress(String address) {
        this.address = address;
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }
}
