// Stand-in for com.amap.api.maps.overlay.PoiOverlay, the overlay helper of AMap's sample code (it is in no SDK jar):
// one marker per POI on the given map.
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay {
    private final AMap map;
    private final List<PoiItem> pois;
    private final List<Marker> markers = new ArrayList<>();

    public PoiOverlay(AMap map, List<PoiItem> pois) {
        this.map = map;
        this.pois = pois;
    }

    public void addToMap() {
        for (PoiItem poi : pois) {
            Marker marker = map.addMarker(new MarkerOptions());
            marker.setPosition(new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude()));
            marker.setTitle(poi.getTitle());
            marker.setSnippet(poi.getSnippet());
            markers.add(marker);
        }
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.destroy();
        }
        markers.clear();
    }

    /** Centres the camera on the POIs, zoomed so that they all fit. */
    public void zoomToSpan() {
        if (pois.isEmpty()) return;
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (PoiItem poi : pois) {
            minLat = Math.min(minLat, poi.getLatLonPoint().getLatitude());
            maxLat = Math.max(maxLat, poi.getLatLonPoint().getLatitude());
            minLng = Math.min(minLng, poi.getLatLonPoint().getLongitude());
            maxLng = Math.max(maxLng, poi.getLatLonPoint().getLongitude());
        }
        // The sample's overlay fits a LatLngBounds of the POIs with padding; this stub guesses a
        // zoom from the larger span, and uses 16 when all POIs share one point.
        double span = Math.max(maxLat - minLat, maxLng - minLng);
        float zoom = span <= 0 ? 16 : (float) Math.max(3, Math.min(19, Math.log(360 / (span * 1.5)) / Math.log(2)));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2), zoom));
    }
}
