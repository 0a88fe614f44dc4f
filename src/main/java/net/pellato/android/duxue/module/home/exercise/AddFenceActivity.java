/*
 * Shows an AMap screen where fences (circular ranges) are added around a student, or one saved
 * fence is viewed. The intent's "type" picks the mode: 0 and 1 add fences, and 0 also shows a
 * hint. Mode 2 draws the saved range at "position" as a marker and circle, and -1 sets nothing up.
 * In add mode, a long press reverse-geocodes the point and a marker tap uses the marker itself.
 * Either way a dialog takes a name and a radius, and addFence posts it through Volley; on success
 * the new range is put first in the list and returned as the activity result. The top bar also
 * opens a POI search, one button takes a single location fix and another shows the student's last
 * recorded position.
 */
package net.pellato.android.duxue.module.home.exercise;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.StudentYunduoRange;
import net.pellato.android.duxue.entity.request.ApiYunduoAddRangeRequest;
import net.pellato.android.duxue.entity.response.ApiYunduoAddRangeResponse;
import net.pellato.android.duxue.entity.response.ApiYunduoLocusResponse;

public class AddFenceActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, AMap.OnMapClickListener, AMap.OnMapLongClickListener, AMap.OnMarkerClickListener, GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {
    private MapView mapView;
    private TextView titleText;
    private LinearLayout mainMenuLayout;
    private AMap aMap;
    /**
     * Written only by setupByType; every click and map handler branches on it.
     */
    private int type; // 0、1：添加围栏（0 同时显示提示）；2：查看已有围栏

    private LocationManagerProxy locationManager;
    /**
     * The marker for the current point; it is destroyed and replaced whenever a new location fix
     * or a saved fence is shown.
     */
    private Marker currentMarker;

    private EditText searchEditText;
    private View rightButton;
    private LatLng currentLatLng;
    private GeocodeSearch geocodeSearch;

    /**
     * The fence list passed in as "type_list"; addFence puts the new range first and sends the
     * whole list back.
     */
    private ArrayList<StudentYunduoRange> ranges;
    private View hintView;
    private int studentId;
    private LinearLayout searchLayout;
    private LinearLayout trackLayout;
    private LinearLayout fenceMenuLayout;
    private LinearLayout headersLayout;

    private Dialog fenceDialog;
    /**
     * Recorded positions from "student_yunduo_locuses"; only the last element is drawn, by
     * showLastLocus.
     */
    private ArrayList<ApiYunduoLocusResponse.StudentYunduoLocuse> locuses;
    private Circle fenceCircle;

    private PoiSearch.Query poiQuery;
    private PoiResult poiResult;
    /**
     * Passed as the page number of every POI query and never assigned here, so it stays 0.
     */
    private int searchMode;
    private PoiOverlay poiOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligence_shoes);

        mapView = (MapView) findViewById(R.id.map);
        // MapView needs its own onCreate before getMap can be used; the other lifecycle methods
        // below forward to it as well.
        mapView.onCreate(savedInstanceState);

        if (aMap == null) {
            aMap = mapView.getMap();
            if (currentMarker == null) {
                // A placeholder marker; resetMap destroys it in modes 0 to 2.
                currentMarker = aMap.addMarker(new MarkerOptions());
            }
        }

        aMap.getUiSettings().setZoomControlsEnabled(false);

        // With no "student_id" extra, the current class uid is used, and it also keys the stored
        // coordinate read in initViews.
        studentId = getIntent().getIntExtra("student_id", Common.getInstance().getCurrentClassUid());
        // initViews must run before setupByType, which uses hintView, rightButton and
        // fenceMenuLayout; it also needs studentId for its preference key.
        initViews();
        setupByType();
        // showLastLocus dereferences this list, so this extra must be present before the shoes
        // button is tapped.
        locuses = (ArrayList<ApiYunduoLocusResponse.StudentYunduoLocuse>) getIntent().getSerializableExtra("student_yunduo_locuses");
    }


    private void initViews() {
        findViewById(R.id.rl_progress).setVisibility(View.GONE);

        titleText = (TextView) findViewById(R.id.tv_top_bar_title);
        titleText.setText(getIntent().getStringExtra("title"));

        hintView = findViewById(R.id.rl_hint_teach);

        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        mainMenuLayout = (LinearLayout) findViewById(R.id.ll_main_menu);
        trackLayout = (LinearLayout) findViewById(R.id.ll_track);
        fenceMenuLayout = (LinearLayout) findViewById(R.id.ll_fence_menu);
        headersLayout = (LinearLayout) findViewById(R.id.lv_headers);

        searchEditText = (EditText) findViewById(R.id.et_search);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled; other editor actions fall through
                // and return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!searchEditText.getText().toString().equals("")) {
                        // Builds a keyword query with empty category and city, 10 results per
                        // page. The progress dialog shown below is dismissed in onPoiSearched.
                        poiQuery = new PoiSearch.Query(searchEditText.getText()
                                .toString(), "" , "");
                        poiQuery.setPageSize(10);
                        poiQuery.setPageNum(searchMode);
                        PoiSearch poiSearch = new PoiSearch(
                                AddFenceActivity.this, poiQuery);
                        poiSearch.setOnPoiSearchListener(AddFenceActivity.this);
                        poiSearch.searchPOIAsyn();
                        ProgressDialog.getInstance().show(AddFenceActivity.this, R.string.wait_for_search);
                        return false;
                    } else {
                        Toast.makeText(AddFenceActivity.this,
                                R.string.please_input_search_please, Toast.LENGTH_SHORT)
                                .show();
                        return true;
                    }
                }
                return false;
            }
        });

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        rightButton = findViewById(R.id.iv_top_bar_right);
        rightButton.setOnClickListener(this);

        findViewById(R.id.iv_telephone).setOnClickListener(this);
        findViewById(R.id.iv_shoes).setOnClickListener(this);

        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);

        // The stored value is "lat,lng" under "coor" plus the student id. For example "31.2,121.5"
        // gives latitude 31.2 and longitude 121.5, centred at zoom 16; with no stored value the
        // camera is left where it is.
        String coor = PreferencesUtil.getString("coor" + studentId);
        if (coor != null) {
            String[] latLng = coor.split(",");
            currentLatLng = new LatLng(Double.valueOf(latLng[0]), Double.valueOf(latLng[1]));
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
        }
    }

    private void setupByType() {
        Intent intent = getIntent();
        type = intent.getIntExtra("type", -1);

        // Mode 0 has no break, so it falls through into mode 1 and adds the hint on top of the
        // add-mode setup.
        switch (type) {
            case -1:
                break;
            case 0:
                hintView.setVisibility(View.VISIBLE);
            case 1:
                resetMap();
                rightButton.setVisibility(View.VISIBLE);
                fenceMenuLayout.setVisibility(View.VISIBLE);
                // addFence needs this list to be non-null, since it inserts into it on success.
                ranges = (ArrayList<StudentYunduoRange>) intent.getSerializableExtra("type_list");
                break;
            case 2:
                rightButton.setVisibility(View.GONE);
                fenceMenuLayout.setVisibility(View.GONE);
                resetMap();
                // Defaults to 0, the first range, when "position" is missing.
                int position = intent.getIntExtra("position", 0);
                ranges = (ArrayList<StudentYunduoRange>) intent.getSerializableExtra("type_list");
                String[] latLngs = ranges.get(position).getCoor().split(",");
                LatLng latLng = new LatLng(Double.valueOf(latLngs[0]), Double.valueOf(latLngs[1]));
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                // A fresh marker is needed because resetMap just destroyed the earlier one. The
                // 0.5, 0.5 anchor centres the round icon on the fence point.
                currentMarker = aMap.addMarker(new MarkerOptions());
                currentMarker.setPosition(latLng);
                currentMarker.setIcon(BitmapDescriptorFactory.fromBitmap(createLocationIcon()));
                currentMarker.setAnchor(0.5f, 0.5f);

                CircleOptions circleOptions = new CircleOptions();
                // The radius is stored as text and parsed as an integer in metres. A fill alpha of
                // 51 of 255 makes the orange about 20% opaque, so the map shows through.
                circleOptions.center(latLng).radius(Integer.valueOf(ranges.get(position).getRangeRadius())).
                        fillColor(Color.argb(51, 255, 153, 19)).strokeColor(getResources().getColor(R.color.dark_orange)).strokeWidth(2);
                fenceCircle = aMap.addCircle(circleOptions);
                break;
        }
    }

    private void resetMap() {
        // Clears every overlay; the marker click and long-press listeners are then set for all
        // three modes, and each handler checks the type itself.
        aMap.clear();
        findViewById(R.id.tv_top_bar_right).setVisibility(View.GONE);
        mainMenuLayout.setVisibility(View.GONE);
        headersLayout.setVisibility(View.GONE);
        trackLayout.setVisibility(View.GONE);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapLongClickListener(this);
        searchLayout.setVisibility(View.GONE);
        if (currentMarker != null) currentMarker.destroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;
            case R.id.iv_top_bar_right:
                // Toggles the search bar, and hides the hint since the user has started to act.
                if (type == 0 || type == 1 || type == 2) {
                    if (searchLayout.getVisibility() == View.VISIBLE) {
                        searchLayout.setVisibility(View.GONE);
                    } else {
                        searchLayout.setVisibility(View.VISIBLE);
                    }
                    hintView.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_telephone:
                hintView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                ProgressDialog.getInstance().show(this, R.string.wait_for_getting_location);
                // A new location request starts only when none is running. It polls the "lbs"
                // provider every 2000 ms with a 10 m minimum move, and
                // onLocationChanged(AMapLocation) closes the progress dialog.
                if (locationManager == null) {
                    locationManager = LocationManagerProxy.getInstance(this);
                    locationManager.setGpsEnable(true);
                    locationManager.requestLocationData("lbs", 2000, 10, this);
                }
                break;
            case R.id.iv_shoes:
                hintView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                showLastLocus();
                break;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (type == 0) {
            hintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        Logger.d(latLng.latitude + "--" + latLng.longitude);
        // Mode 0 falls through into mode 1; in mode 2 and -1 a long press does nothing.
        switch (type) {
            case 0:
                hintView.setVisibility(View.GONE);
            case 1:
                LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
                // Reverse-geocodes within 200 of the pressed point. The result arrives in
                // onRegeocodeSearched(RegeocodeResult, int), which opens the add dialog.
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
                geocodeSearch.getFromLocationAsyn(query);
                break;
        }
    }

    /**
     * Nulling the manager lets the next telephone tap create a fresh one, because onClick checks
     * for null.
     */
    private void stopLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destroy();
        }
        locationManager = null;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // The dialog is closed on every callback, but only a fix with error code 0 is used; on
        // failure, updates keep coming until a good fix or onDestroy.
        ProgressDialog.getInstance().dismiss();
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
            Logger.d("定到位置了：" + aMapLocation.getAddress() + "坐标：" + aMapLocation.getLatitude() + "  " + aMapLocation.getLongitude());
            LatLng latlng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));

            //构建标志位内容
            if (type != 2 && currentMarker != null) {
                currentMarker.destroy();
            }

            currentMarker = aMap.addMarker(new MarkerOptions());
            currentMarker.setPosition(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
            // The address title becomes the place name in the fence dialog when this marker is
            // tapped.
            currentMarker.setTitle(aMapLocation.getAddress());

            // Stopping after the first good fix makes each telephone tap a one-shot location
            // request.
            stopLocation();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the tap so the map shows no info window; other modes return
        // false and keep the default behaviour.
        if (type == 1 || type == 0) {
            showFenceDialog(marker.getPosition().latitude, marker.getPosition().longitude, marker.getTitle());
            return true;
        }
        return false;
    }

    private void showFenceDialog(final double latitude, final double longitude, final String title) {
        // One Dialog is created and reused, but its content is rebuilt on each call so the
        // listeners capture the new coordinates and title.
        if (fenceDialog == null) {
            fenceDialog = new Dialog(this, R.style.dialog);
        }

        // While the dialog is showing, further calls are ignored and do not replace the point
        // being added.
        if (!fenceDialog.isShowing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_fence, null);
            ((TextView) view.findViewById(R.id.tv_location_name)).setText(title);

            final RadioGroup fenceRadioGroup = (RadioGroup) view.findViewById(R.id.rg_fence);
            final EditText rangeNameEdit = (EditText) view.findViewById(R.id.et_range_name);
            view.findViewById(R.id.iv_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int radius = 0;
                    if (rangeNameEdit.getText().toString().equals("")) {
                        Toast.makeText(AddFenceActivity.this, R.string.please_input_fence_name, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The three radio buttons map to 300, 500 and 1000 m. With none checked the
                    // handler returns quietly and the dialog stays open.
                    switch (fenceRadioGroup.getCheckedRadioButtonId()) {
                        case R.id.rb_first:
                            radius = 300;
                            break;
                        case R.id.rb_second:
                            radius = 500;
                            break;
                        case R.id.rb_three:
                            radius = 1000;
                            break;
                        default:
                            return;
                    }
                    // The point is joined as "lat,lng", for example "31.2,121.5", which is the
                    // format setupByType and initViews split on the comma.
                    addFence(rangeNameEdit.getText().toString(), latitude + "," + longitude, radius, title);
                    fenceDialog.dismiss();
                }
            });

            view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fenceDialog.dismiss();
                }
            });

            fenceDialog.setContentView(view);
            fenceDialog.show();
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Uses the query's own point, the long-pressed spot, rather than a point from the result,
        // with the formatted address as the title. A failed or empty result opens nothing.
        if (rCode == 0 && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
            showFenceDialog(regeocodeResult.getRegeocodeQuery().getPoint().getLatitude(),
                    regeocodeResult.getRegeocodeQuery().getPoint().getLongitude(),
                    regeocodeResult.getRegeocodeAddress().getFormatAddress());
        }

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Releases any location request that is still running when the screen closes.
        stopLocation();
    }

    private Bitmap toRoundBitmap(Bitmap bitmap) {

        if (bitmap == null) {
            return null;
        }

        // Scaling to 84 by 84 makes the bitmap square, so x and y are equal, size is 84 and top
        // and left are 0.
        bitmap = Bitmap.createScaledBitmap(bitmap, 84, 84, true);

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Paint p = new Paint();
        p.setStrokeWidth(2);
        p.setStyle(Paint.Style.STROKE);
        p.setAntiAlias(true);
        p.setColor(getResources().getColor(R.color.dark_orange));
        int x = bitmap.getWidth();
        int y = bitmap.getHeight();
        int top, left, size;
        if (x <= y) {
            size = x;
            top = y - size;
            left = 0;
        } else {
            size = y;
            left = x - size;
            top = 0;
        }
        // Rect's arguments are left, top, right and bottom, so with zero offsets this covers the
        // full 0..84 square.
        final Rect rect = new Rect(left, top, size, size);
        final RectF rectF = new RectF(rect);

        // For size 84 this is sqrt(14112) / 2, about 59.4, truncated to 59.
        int r = (int) (Math.sqrt(size * size * 2) / 2);
        paint.setAntiAlias(true);
        // Clears the new bitmap to transparent, so only the drawn mask shape takes the image.
        canvas.drawARGB(0, 0, 0, 0);

        canvas.drawRoundRect(rectF, r, r, paint);

        // SRC_IN keeps bitmap pixels only where the rounded mask was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // A 2 px orange ring of radius 40 (84 / 2 - 2) centred at 42, 42 outlines the avatar.
        canvas.drawCircle(x / 2, x / 2, (x / 2 - 2), p);

        return output;
    }

    private Bitmap createLocationIcon() {
        Bitmap output = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint circlePaint = new Paint();
        final Paint whiteCirclePaint = new Paint();
        whiteCirclePaint.setStrokeWidth(2);
        whiteCirclePaint.setStyle(Paint.Style.STROKE);
        whiteCirclePaint.setAntiAlias(true);
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(getResources().getColor(R.color.dark_orange));
        whiteCirclePaint.setColor(getResources().getColor(R.color.white));

        // A filled orange disc of radius 16 fills the 32 px square. A white 2 px ring of radius 14
        // then sits just inside its edge.
        canvas.drawCircle(16, 16, 16, circlePaint);
        canvas.drawCircle(16, 16, 14, whiteCirclePaint);

        return output;
    }

    private void addFence(final String rangeName, String coor, int radius, final String placeString) {
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
        // The radius is sent in metres, along with the "lat,lng" string and the reverse-geocoded
        // address as the place.
        ApiYunduoAddRangeRequest request = new ApiYunduoAddRangeRequest(studentId, rangeName, radius,
                coor, placeString, new ResponseAdapter<ApiYunduoAddRangeResponse>() {
            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }

            @Override
            public void onResponse(ApiYunduoAddRangeResponse response) {
                if (response != null && response.getStudentYunduoRanges() != null) {
                    // The new range goes first, and the whole list is returned as "type_list" with
                    // the student id as "user_id". Without a range in the response, the screen
                    // stays open.
                    ranges.add(0, response.getStudentYunduoRanges());
                    Intent intent = new Intent(AddFenceActivity.this, FenceActivity.class);
                    intent.putExtra("user_id", studentId);
                    intent.putExtra("type_list", ranges);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Keeps Volley from caching this submission's response.
        request.setShouldCache(false);
        VolleyUtil.addRequest(request);
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        ProgressDialog.getInstance().dismiss();
        if (rCode == 0) {
            if (result != null && result.getQuery() != null) {
                // Results for any query other than the latest poiQuery are dropped, so a slow
                // earlier search cannot overwrite a newer one.
                if (result.getQuery().equals(poiQuery)) {
                    poiResult = result;
                    List poiItems = poiResult.getPois();// 取得poiitem数据
                    poiResult.getSearchSuggestionCitys();

                    if (poiItems != null && poiItems.size() > 0) {
                        // The previous overlay is removed first so results from several searches
                        // do not pile up; zoomToSpan then fits the camera to all new points.
                        if (poiOverlay != null) poiOverlay.removeFromMap();
                        poiOverlay = new PoiOverlay(aMap, poiItems);
                        poiOverlay.addToMap();
                        poiOverlay.zoomToSpan();
                    } else {
                        Toast.makeText(this, R.string.no_result,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(this, R.string.no_result,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (rCode == 27) {
            Toast.makeText(this, R.string.internet_error,
                    Toast.LENGTH_SHORT).show();
        } else if (rCode == 32) {
            Toast.makeText(this, R.string.error_key, Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(this,
                    getString(R.string.error_other) + rCode,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

    }

    private void showLastLocus() {

        // Does nothing for an empty list, and each call adds another marker without removing the
        // earlier ones.
        if (!locuses.isEmpty()) {
            String[] latLngs = locuses.get(locuses.size() - 1).getCoor().split(",");
            LatLng latLng = new LatLng(Double.valueOf(latLngs[0]), Double.valueOf(latLngs[1]));

            final Marker marker = aMap.addMarker(new MarkerOptions());

            if (!TextUtils.isEmpty(getIntent().getStringExtra("image_path"))) {
                // Glide loads the avatar at 42 dp square in the background. The marker keeps its
                // default icon until onResourceReady puts the round version on it.
                Glide.with(this).load(getIntent().getStringExtra("image_path")).asBitmap().into(new SimpleTarget<Bitmap>(BaseInfoUtil.dipToPx(42), BaseInfoUtil.dipToPx(42)) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(toRoundBitmap(resource)));
                    }
                });
            } else {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(toRoundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.df_avatar))));
            }

            // Fields are joined with "&", for example place, "31.2,121.5" and battery 80 give
            // "Park&31.2,121.5&80"; the snippet joins start and end the same way.
            marker.setTitle(locuses.get(locuses.size() - 1).getPlace() + "&" +
                    locuses.get(locuses.size() - 1).getCoor() + "&" +
                    locuses.get(locuses.size() - 1).getBattery());

            marker.setSnippet(locuses.get(locuses.size() - 1).getStart() + "&" +
                    locuses.get(locuses.size() - 1).getEnd());

            marker.setPosition(latLng);
            // Draws this marker above others, such as POI results, at the same spot.
            marker.setToTop();
            marker.setAnchor(0.5f, 0.5f);

            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        }
    }
}
