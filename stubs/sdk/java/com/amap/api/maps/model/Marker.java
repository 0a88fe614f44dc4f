// Stand-in for com.amap.api.maps.model.Marker of the AMap 3D map SDK (not used here; see MapView): a marker kept on
// the map it was added to.
package com.amap.api.maps.model;

public final class Marker {
    /** What a marker reports back to the map that holds it. */
    public interface Host {
        void onMarkerChanged(Marker marker);

        void onMarkerToTop(Marker marker);

        void onMarkerRemoved(Marker marker);

        void onShowInfoWindow(Marker marker);
    }

    private final Host host;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f;
    private float anchorV = 1f;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        host.onMarkerChanged(this);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        host.onMarkerChanged(this);
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        host.onMarkerChanged(this);
    }

    /** Draws this marker above the others. */
    public void setToTop() {
        host.onMarkerToTop(this);
    }

    public void showInfoWindow() {
        host.onShowInfoWindow(this);
    }

    public void destroy() {
        host.onMarkerRemoved(this);
    }
}
