/*
 * Lists schools in pages of ten, either near the device's location or in an area picked on
 * ChooseCityActivity and delivered back through EventBus. On creation it registers for events,
 * fetches the city list (with caching) and starts a location request; both results feed
 * selectCurrentCity, which matches the located city against the list. Paging state (pageIndex,
 * loading, noMoreData) is shared by pull-to-refresh, load-more and both list requests, and one
 * ShowListResponse type handles results for either mode. listGeneration marks each restart of the
 * list so replies from an earlier list are ignored, and companyInfos is the same list the adapter
 * displays.
 */
package net.pellato.android.duxue.module.home;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.request.ApiAppCitiesRequest;
import net.pellato.android.duxue.entity.request.ApiAppLocationSchoolsRequest;
import net.pellato.android.duxue.entity.request.ApiAppNearSchoolRequest;
import net.pellato.android.duxue.entity.response.ApiAppNearSchoolResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.SchoolShowCitiesResponse;
import net.pellato.android.duxue.module.common.BrowserActivity;
import net.pellato.android.duxue.module.home.adapter.NearSchoolAdapter;
import net.pellato.android.duxue.module.launch.ChooseCityActivity;

/**
 * 离我最近的学校页面
 */
public class NearSchoolActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {
    /**
     * Also used as the Volley request tag.
     */
    private static final String TAG = NearSchoolActivity.class.getSimpleName();
    private static final int PAGE_SIZE = 10;
    private static final int FIRST_PAGE = 1;
    private SwipeRefreshLayout refreshLayout;
    /**
     * True from a list request's onStart until its onFinish; blocks load-more while a page is in
     * flight.
     */
    private boolean loading;
    /**
     * Set when a page returns fewer than PAGE_SIZE items.
     */
    private boolean noMoreData;
    private LoadMoreListView listView;
    private TextView noLocationText;
    private TextView locationText;
    private TextView changeLocationText;
    private View locationLayout;
    private double longitude;
    private double latitude;
    private NearSchoolAdapter adapter;
    //0 means schools near the current location are listed
    private int areaNumber;
    private String currentCity;
    private String currentLocationName;
    private LocationManagerProxy locationManager;
    private ArrayList<SchoolShowCitiesResponse.Location> cities;
    private SchoolShowCitiesResponse.Location selectedCity;
    /**
     * Next page to request; advanced only after a page with a non-null list arrives.
     */
    private int pageIndex = FIRST_PAGE;
    /**
     * Bumped whenever the list restarts. Example: area A's page 3 is in flight when area B is
     * picked, so the counter goes 0 to 1; the late reply captured 0, fails the check and neither
     * appends A's schools nor touches the loading state.
     */
    private int listGeneration;
    /**
     * Shared with the adapter, which reads it directly; changes are made in place and followed by
     * notifyDataSetChanged.
     */
    private List<ApiAppNearSchoolResponse.CompanyInfo> companyInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_school);
        // Registered for the whole activity lifetime so a city picked on ChooseCityActivity is
        // received while this screen is in the background.
        EventBus.getDefault().register(this);
        initViews();
        // The city list and the location arrive independently; selectCurrentCity is called after
        // each and does nothing until both are present, so whichever arrives last does the
        // matching.
        requestCities();
        startLocation();
    }

    private void initViews() {
        cities = new ArrayList<>();
        listView = (LoadMoreListView) findViewById(R.id.lv_schools);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        locationLayout = findViewById(R.id.ll_location);
        noLocationText = (TextView) findViewById(R.id.tv_no_location);
        locationText = (TextView) findViewById(R.id.tv_location);
        changeLocationText = (TextView) findViewById(R.id.tv_change_location);
        changeLocationText.setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

        //set refresh color
        int color = ThemeUtils.resolveThemeAttribute(this, R.attr.highlightedTextColor).resourceId;
        refreshLayout.setColorSchemeResources(color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts at page 1 and bumps the generation so an older in-flight page is
                // dropped; the old rows stay until the new first page arrives and clears them.
                pageIndex = FIRST_PAGE;
                listGeneration++;
                noMoreData = false;
                if (areaNumber == 0) {
                    requestNearSchools();
                } else {
                    requestSchoolsByArea();
                }
            }
        });

        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Loads the next page only when no list request is in flight and the last page was
                // full.
                if (!loading && !noMoreData) {
                    if (areaNumber == 0) {
                        requestNearSchools();
                    } else {
                        requestSchoolsByArea();
                    }
                }
            }
        });

        adapter = new NearSchoolAdapter(this, companyInfos);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with no website do nothing when tapped.
                if (!TextUtils.isEmpty(adapter.getCompany(position).getWebsite())) {
                    Intent intent = new Intent(NearSchoolActivity.this, BrowserActivity.class);
                    intent.putExtra("url", adapter.getCompany(position).getWebsite());
                    intent.putExtra("type", BrowserActivity.TYPE_EMBEDDED);
                    startActivity(intent);
                }
            }
        });
    }

    private void requestNearSchools() {
        ApiAppNearSchoolRequest request = new ApiAppNearSchoolRequest(
                longitude, latitude, pageIndex, PAGE_SIZE, new ShowListResponse()
        );
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * A new instance is made for each list request, so each captures the generation current when
     * its request was built.
     */
    private class ShowListResponse extends ResponseAdapter<ApiAppNearSchoolResponse> {
        /**
         * Initialised at construction, which happens after any generation bump in the caller.
         */
        private final int generation = listGeneration;

        @Override
        public void onStart() {
            refreshLayout.setRefreshing(true);
            loading = true;
        }

        @Override
        public void onResponse(ApiAppNearSchoolResponse response) {
            if (generation != listGeneration) {
                return;
            }
            // A null response or list leaves the rows and pageIndex unchanged, but the adapter is
            // still notified.
            if (response != null && response.getCompanyInfos() != null) {
                // The first page replaces the rows; later pages are appended.
                if (pageIndex == FIRST_PAGE) {
                    companyInfos.clear();
                }

                companyInfos.addAll(response.getCompanyInfos());

                // Example with PAGE_SIZE 10: a page of 7 sets noMoreData and stops load-more; a
                // page of exactly 10 allows one more request, and an empty reply then sets it.
                if (response.getCompanyInfos().size() < PAGE_SIZE) {
                    noMoreData = true;
                } else {
                    noMoreData = false;
                }
                pageIndex++;
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFinish() {
            // Runs whether the request succeeded or failed, so the spinner and the loading flag
            // are reset for the current list.
            if (generation != listGeneration) {
                return;
            }
            loading = false;
            // The spinner is only switched off if it is still showing.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    public void requestCities() {
        LogUtil.error(TAG, "getCityData");

        // With caching on, a stored copy may arrive through onCacheResponse before the network
        // reply; each one replaces the city list and reruns the matching.
        ApiAppCitiesRequest citiesRequest = new ApiAppCitiesRequest(new ResponseListener<SchoolShowCitiesResponse>() {
            @Override
            public void onStart() {
                LogUtil.error(TAG, "start");

            }

            @Override
            public void onCacheResponse(SchoolShowCitiesResponse response) {
                LogUtil.error(TAG, "onCacheResponse");
                if ((response != null) && (response.getCitys() != null)) {
                    cities.clear();
                    cities.addAll(response.getCitys());
                    selectCurrentCity();
                }
            }

            @Override
            public void onResponse(SchoolShowCitiesResponse response) {
                LogUtil.error(TAG, "onResponse");
                if ((response != null) && (response.getCitys() != null)) {
                    cities.clear();
                    cities.addAll(response.getCitys());
                    selectCurrentCity();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtil.error(TAG, "onErrorResponse");
                // A CustomError carries the server's error text, which is shown; any other failure
                // shows the generic network message.
                if (volleyError instanceof CustomError) {
                    InterfaceResponse response = ((CustomError) volleyError).getResponse();
                    Toast.makeText(MyApplication.getInstance(),
                            response.getError().getError(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getInstance(),
                            R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                LogUtil.error(TAG, "onFinish");
            }
        });

        // Lets Volley store this reply so later requests can be answered from the cache.
        citiesRequest.setShouldCache(true);
        VolleyUtil.addRequest(citiesRequest, TAG);
    }

    private void startLocation() {
        // Uses the "lbs" provider with GPS switched off; this activity receives the callbacks
        // until stopLocation removes it.
        locationManager = LocationManagerProxy.getInstance(this);
        locationManager.setGpsEnable(false);
        locationManager.requestLocationData("lbs", -1L, -1.0F, this);
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        LogUtil.error(TAG, "onLocationChanged error: " + (location == null ? "null location" : location.getAMapException().getErrorCode() + location.getAMapException().getErrorMessage()));
        // An error code other than 0, or an empty getCity() value, switches the header to the manual
        // city choice.
        if (location == null || location.getAMapException().getErrorCode() != 0 ||
                TextUtils.isEmpty(location.getCity())) {
            // The located-address row is hidden and the change button is relabelled for choosing a
            // city by hand.
            locationLayout.setVisibility(View.GONE);
            noLocationText.setVisibility(View.VISIBLE);
            changeLocationText.setText(getString(R.string.choose_by_hand));
        } else {
            // The city name is kept for matching against the city list and the address for
            // display; the coordinates drive the nearby-schools request.
            currentCity = location.getCity();
            currentLocationName = location.getAddress();
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            requestNearSchools();
            selectCurrentCity();
        }
    }

    /**
     * Matches by exact area name; the loop does not stop early, so if several entries share the
     * name the last one wins.
     */
    private void selectCurrentCity() {
        if (!cities.isEmpty() && currentCity != null) {
            for (SchoolShowCitiesResponse.Location location : cities) {
                if (location.getAreaName().equals(currentCity)) {
                    selectedCity = location;
                }
            }

            // A match stored earlier, or a city picked by hand, stays in selectedCity, so the
            // toast appears only while none has been set.
            if (selectedCity == null) {
                showToastResource(R.string.there_is_no_city);
            } else {
                // The label shows the full address, not the city name.
                locationText.setText(currentLocationName);
            }
        }
    }

    /**
     * These android.location callbacks are required by AMapLocationListener; here they only log.
     */
    @Override
    public void onLocationChanged(Location location) {
        Logger.d(TAG + "onLocationChanged");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Logger.d(TAG + "onStatusChanged");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Logger.d(TAG + "onProviderEnabled");
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Nulling the proxy makes a second call do nothing.
     */
    private void stopLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destroy();
        }
        locationManager = null;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Location updates are stopped after the superclass teardown.
        stopLocation();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                this.finish();
                break;
            case R.id.tv_change_location:
                //更改到选择城市的页面
                Intent intent = new Intent(this, ChooseCityActivity.class);
                // The city list is passed only once loaded and the current city only once located;
                // the choice comes back through EventBus, not as an activity result.
                if (!cities.isEmpty()) {
                    intent.putExtra("city_list", cities);
                }
                if (currentCity != null) {
                    intent.putExtra("current_city", currentCity);
                }
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(SchoolShowCitiesResponse.Location location) {
        // Switches to area mode, so refresh and load-more now request by area; the generation bump
        // drops any page still in flight.
        if (location != null) {
            selectedCity = location;
            noLocationText.setText(selectedCity.getAreaName());
            pageIndex = FIRST_PAGE;
            listGeneration++;
            // A nonzero value keeps the list in area mode; 0 would send refresh and load-more back
            // to location-based requests.
            areaNumber = selectedCity.getAreaNumber();
            requestSchoolsByArea();
        }
    }

    private void requestSchoolsByArea() {
        ApiAppLocationSchoolsRequest request = new ApiAppLocationSchoolsRequest(
                areaNumber, pageIndex, PAGE_SIZE, new ShowListResponse()
        );
        VolleyUtil.addRequest(request, TAG);
    }
}
