// Stand-in for com.amap.api.location.AMapLocationListener of the AMap location SDK 2.x, whose API no registry serves.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
