// Stand-in for com.amap.api.maps.UiSettings of the AMap 3D map SDK (not used here; see MapView). The plain map view
// draws no controls, so the setting is only kept.
package com.amap.api.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
