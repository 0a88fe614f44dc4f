// Stand-in for com.amap.api.maps.MapView of the AMap 3D map SDK, which is not used here (its 24 MB jar with native
// libraries renders tiles). A plain FrameLayout that draws what its AMap keeps, without tiles: circles and markers
// placed around the camera target (equirectangular, 256 px per 360 degrees at zoom 0). A tap on a marker goes to
// the marker click listener (and, unless it consumes it, opens the info window, a child of this view); any other tap
// or a long press goes to the map click listeners with the point under the finger.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
    private static final double METRES_PER_DEGREE = 111320;

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private Marker infoWindowMarker;
    private View infoWindow;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Marker hit = markerAt(e.getX(), e.getY());
                if (hit != null) {
                    map.tapMarker(hit);
                } else {
                    map.tapMap(fromScreen(e.getX(), e.getY()));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.longPressMap(fromScreen(e.getX(), e.getY()));
            }
        });
    }

    public AMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing in this stub, and onDestroy below only removes the info
     * window, unlike the SDK's MapView, whose onCreate must be called before its map is used and
     * whose other lifecycle calls manage the map's rendering and resources.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        hideInfoWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    void showInfoWindow(final Marker marker, View window) {
        hideInfoWindow();
        infoWindowMarker = marker;
        infoWindow = window;
        if (window.getParent() instanceof ViewGroup) ((ViewGroup) window.getParent()).removeView(window);
        window.setOnClickListener(v -> map.tapInfoWindow(marker));
        addView(window, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    void hideInfoWindow() {
        if (infoWindow != null) removeView(infoWindow);
        infoWindow = null;
        infoWindowMarker = null;
    }

    void hideInfoWindow(Marker marker) {
        if (marker == infoWindowMarker) hideInfoWindow();
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, map.getCameraPosition().zoom) / 360;
    }

    private float screenX(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        return (float) (getWidth() / 2.0 + (latLng.longitude - camera.target.longitude) * pixelsPerDegree());
    }

    private float screenY(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        return (float) (getHeight() / 2.0 + (camera.target.latitude - latLng.latitude) * pixelsPerDegree());
    }

    private LatLng fromScreen(float x, float y) {
        CameraPosition camera = map.getCameraPosition();
        return new LatLng(camera.target.latitude - (y - getHeight() / 2.0) / pixelsPerDegree(),
                camera.target.longitude + (x - getWidth() / 2.0) / pixelsPerDegree());
    }

    private Marker markerAt(float x, float y) {
        float reach = 24 * getResources().getDisplayMetrics().density;
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            if (marker.getPosition() != null && Math.abs(screenX(marker.getPosition()) - x) <= reach
                    && Math.abs(screenY(marker.getPosition()) - y) <= reach) {
                return marker;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(242, 239, 233));
        for (Circle circle : map.circles) {
            if (circle.getCenter() == null) continue;
            float radius = (float) (circle.getRadius() / METRES_PER_DEGREE * pixelsPerDegree());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(screenX(circle.getCenter()), screenY(circle.getCenter()), radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(screenX(circle.getCenter()), screenY(circle.getCenter()), radius, paint);
        }
        for (Marker marker : map.markers) {
            if (marker.getPosition() == null) continue;
            float x = screenX(marker.getPosition());
            float y = screenY(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() * marker.getAnchorU(),
                        y - icon.getHeight() * marker.getAnchorV(), null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(51, 136, 255));
                canvas.drawCircle(x, y, 8 * getResources().getDisplayMetrics().density, paint);
            }
        }
    }
}
