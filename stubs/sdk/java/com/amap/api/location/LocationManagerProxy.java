// Stand-in for com.amap.api.location.LocationManagerProxy of the AMap location SDK 2.x, whose API no registry serves
// (the served 3.x location SDK no longer has it). Instead of AMap's location service it hands on to Android's
// LocationManager: the provider "lbs" is the network provider, plus GPS when setGpsEnable(true). Each fix comes back
// as an AMapLocation whose city and address come from Android's Geocoder (asked on the thread the fix arrives on,
// left empty when it knows none); a request that can't be made comes back as a location with a non-zero error code.
// A negative minTime asks for a single fix.
package com.amap.api.location;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
    private static final int ERROR_LOCATION_FAILED = 33;

    private final Context context;
    private final LocationManager locationManager;
    private final Map<AMapLocationListener, LocationListener> requests = new HashMap<>();
    private boolean gpsEnabled;

    private LocationManagerProxy(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Activity activity) {
        return new LocationManagerProxy(activity.getApplicationContext());
    }

    public void setGpsEnable(boolean enable) {
        gpsEnabled = enable;
    }

    public void requestLocationData(String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        removeUpdates(listener);
        final boolean once = minTime < 0;
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (once) removeUpdates(listener);
                listener.onLocationChanged(toAMapLocation(location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onProviderEnabled(provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onProviderDisabled(provider);
            }
        };
        requests.put(listener, forward);
        try {
            String androidProvider = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
            locationManager.requestLocationUpdates(androidProvider, Math.max(0, minTime), Math.max(0, minDistance),
                    forward, Looper.getMainLooper());
            if (gpsEnabled && !LocationManager.GPS_PROVIDER.equals(androidProvider)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(0, minTime),
                        Math.max(0, minDistance), forward, Looper.getMainLooper());
            }
        } catch (RuntimeException e) {
            requests.remove(listener);
            final AMapLocation failed = new AMapLocation(new Location(provider));
            failed.setAMapException(new AMapLocException(ERROR_LOCATION_FAILED, String.valueOf(e.getMessage())));
            new Handler(Looper.getMainLooper()).post(() -> listener.onLocationChanged(failed));
        }
    }

    private AMapLocation toAMapLocation(Location location) {
        AMapLocation result = new AMapLocation(location);
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                result.setCity(address.getLocality());
                result.setAddress(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null);
            }
        } catch (Exception e) {
            // the fix stands without place names
        }
        return result;
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = requests.remove(listener);
        if (forward != null) locationManager.removeUpdates(forward);
    }

    public void destroy() {
        for (LocationListener forward : requests.values()) {
            locationManager.removeUpdates(forward);
        }
        requests.clear();
    }
}
