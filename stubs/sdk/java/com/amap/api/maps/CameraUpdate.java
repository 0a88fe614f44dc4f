// Stand-in for com.amap.api.maps.CameraUpdate of the AMap 3D map SDK (not used here; see MapView).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
