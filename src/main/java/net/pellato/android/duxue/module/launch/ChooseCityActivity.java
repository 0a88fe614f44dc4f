/*
 * Shows a searchable, letter-indexed list of cities and returns the one the user picks. When
 * started with "is_check_school", it instead lets the user open a previously chosen school or
 * browse schools by city. Two lists run in parallel: allCities holds every row, and displayCities
 * is what the adapter shows. Both begin with the same current-city row object, followed by
 * saved-school rows and then cities sorted by pinyin initial. Cities come from the "city_list"
 * extra or a cached Volley request, and the current city comes from the "current_city" extra or an
 * AMap location fix; typing in the search box rebuilds displayCities from allCities.
 */
package net.pellato.android.duxue.module.launch;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.sort.CharacterParser;
import com.renvenia.sort.SideBar;
import com.renvenia.ui.activity.SchoolIntroduceActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiAppCitiesRequest;
import net.pellato.android.duxue.entity.response.AppShowCitySchoolsResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.SchoolShowCitiesResponse;
import net.pellato.android.duxue.module.launch.adapter.ChooseCityListAdapter;

public class ChooseCityActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {

    private static final String TAG = ChooseCityActivity.class.getSimpleName();
    /**
     * Points to the most recently created screen; onDestroy clears it only while it still points
     * to the instance being destroyed, so an older screen's teardown cannot null out a newer one.
     */
    public static ChooseCityActivity instance;
    /**
     * 定位得到的当前城市名
     */
    private String currentCity;
    /**
     * 定位没有完成之前的地区代号，定位完成之后NO_CITY
     */
    private static final int LOCATION_PENDING = -1;
    /**
     * 没有定位到该地区数据或没有这个地区，点击后应该显示toast
     */
    private static final int NO_CITY = -2;
    private SideBar sideBar;
    private TextView dialogText;
    private ChooseCityListAdapter cityAdapter;
    private EditText searchEdit;
    private ListView listView;
    private PinyinComparatorCity pinyinComparator;
    private ImageView clearButton;
    private CharacterParser characterParser;
    /**
     * Master list that filterCities draws from; it is rebuilt in full whenever city data arrives.
     */
    private ArrayList<SchoolShowCitiesResponse.Location> allCities;
    /**
     * Backing list of cityAdapter, so any change to it must be followed by notifyDataSetChanged.
     */
    private ArrayList<SchoolShowCitiesResponse.Location> displayCities;
    /**
     * Saved schools, in the same order as the "*" rows that follow row 0; the click handler
     * indexes into it with position minus one. It is reloaded on every buildSchoolLocations call.
     */
    private List<AppShowCitySchoolsResponse.School> chosenSchools;
    /**
     * 来到ChooseCityActivity的时候，是否要选择学校？
     */
    private boolean isCheckSchool = false;
    private LocationManagerProxy locationManager;

    /**
     * Scrolls the list to the first row of the touched letter's section; a position of -1 means no
     * row has that letter, so the list stays where it is.
     */
    SideBar.OnTouchingLetterChangedListener letterChangedListener = new SideBar.OnTouchingLetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(String s) {
            int position = cityAdapter.getPositionForSection(s.charAt(0));

            if (position != -1) {
                listView.setSelection(position);
            }

        }
    };
    /**
     * Set in the request's onStart and cleared in onFinish; fetchCities queues nothing while it is
     * true.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_choose_province);
        instance = this;
        isCheckSchool = getIntent().getBooleanExtra("is_check_school", false);
        initViews();
        initData();
    }

    private void initViews() {
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialogText = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);
        sideBar.setOnTouchingLetterChangedListener(letterChangedListener);
        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.close);
        // Clearing the text fires onTextChanged, which hides this button and filters with an empty
        // string, and that restores every city row.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
        listView = (ListView) findViewById(R.id.country_lvcountry);
        searchEdit = (EditText) findViewById(R.id.searchView);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchEdit.getText().toString().equals("")) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                // Filters on the trimmed text, so leading or trailing spaces do not prevent
                // matches.
                filterCities(searchEdit.getText().toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initData() {
        pinyinComparator = new PinyinComparatorCity();
        characterParser = CharacterParser.getInstance();
        allCities = new ArrayList<>();
        displayCities = new ArrayList<>();
        // Placeholder row whose area number -1 equals LOCATION_PENDING, so clicking it shows the
        // wait toast until a location fix or the "current_city" extra renames it. The same object
        // goes into both lists, so renaming it through either list updates both.
        SchoolShowCitiesResponse.Location currentCityRow = new SchoolShowCitiesResponse().new Location();
        currentCityRow.setAreaName(getString(R.string.getting_location));
        currentCityRow.setAreaNumber(-1);
        currentCityRow.setScreenPingYing("-");
        displayCities.add(currentCityRow);
        allCities.add(currentCityRow);
        cityAdapter = new ChooseCityListAdapter(this, displayCities);
        listView.setAdapter(cityAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 如果点击了当前城市
                SchoolShowCitiesResponse.Location chosenLocation = displayCities.get(position);

                if (position == 0) {
                    if (chosenLocation.getAreaNumber() == LOCATION_PENDING) {
                        Toast.makeText(getApplicationContext(), R.string.wait_for_getting_location, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // 检查是否有这个地区
                        for (SchoolShowCitiesResponse.Location city : allCities) {
                            if (city.getAreaName().equals(chosenLocation.getAreaName())) {
                                chosenLocation = city;
                            }
                        }

                        if (chosenLocation.getAreaNumber() == NO_CITY) {
                            Toast.makeText(getApplicationContext(), R.string.there_is_no_city, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                if (isCheckSchool) {
                    // Type 1 marks a saved-school row built by buildSchoolLocations; city rows get
                    // type 0.
                    if (chosenLocation.getType() == 1) {
                        Intent intent = new Intent(ChooseCityActivity.this, SchoolIntroduceActivity.class);
                        // School rows start at position 1, directly after row 0, and follow
                        // chosenSchools order; for example, position 2 maps to
                        // chosenSchools.get(1).
                        intent.putExtra("chosen_school", chosenSchools.get(position - 1));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ChooseCityActivity.this, ChooseSchoolActivity.class);
                        intent.putExtra("area_number", chosenLocation.getAreaNumber());
                        intent.putExtra("is_check_school", true);
                        startActivity(intent);
                    }
                } else {
                    // Hands the chosen Location object to EventBus subscribers, then closes the
                    // screen.
                    EventBus.getDefault().post(chosenLocation);
                    ChooseCityActivity.this.finish();
                }
            }
        });
        Intent intent = getIntent();

        // Both lists are reset to row 0 plus school rows before cities are appended, and each
        // list's cities are processed separately.
        if (intent.hasExtra("city_list") && intent.getSerializableExtra("city_list") != null) {
            refreshDisplayList(allCities);
            refreshDisplayList(displayCities);
            allCities.addAll(processCities((ArrayList<SchoolShowCitiesResponse.Location>) intent.getSerializableExtra("city_list")));
            displayCities.addAll(processCities((ArrayList<SchoolShowCitiesResponse.Location>) intent.getSerializableExtra("city_list")));
            cityAdapter.notifyDataSetChanged();
        } else {
            fetchCities();
        }

        if (intent.hasExtra("current_city") && intent.getStringExtra("current_city") != null) {
            // When a city is supplied, location lookup is skipped entirely.
            currentCity = intent.getStringExtra("current_city");
            currentCityRow.setAreaName(currentCity);
            currentCityRow.setAreaNumber(NO_CITY);
        } else {
            // Location lookup runs only when no current city was supplied.
            startLocation();
        }
    }

    private void startLocation() {
        locationManager = LocationManagerProxy.getInstance(this);
        // GPS is turned off before requesting updates, and results arrive in
        // onLocationChanged(AMapLocation) on this activity.
        locationManager.setGpsEnable(false);
        locationManager.requestLocationData("lbs", -1L, -1.0F, this);
    }

    /**
     * 把城市名变成拼音，并排序
     */
    private List<SchoolShowCitiesResponse.Location> processCities(List<SchoolShowCitiesResponse.Location> cities) {
        // Replaces each city's index key with one letter: an empty key is first filled from the
        // pinyin of the area name, then cut to its first character in upper case. If that
        // character is not A to Z, the key becomes "#"; for example, "guangzhou" gives "G" and
        // "3d" gives "#". A key that is already a single letter keeps its value, so processing the
        // same list twice gives the same result.
        for (int i = 0; i < cities.size(); i++) {
            SchoolShowCitiesResponse.Location cityItem = cities.get(i);
            if (TextUtils.isEmpty((cityItem.getScreenPingYing())))
                cityItem.setScreenPingYing(characterParser.toPinyin(cityItem.getAreaName()));
            String firstCaps = cityItem.getScreenPingYing().substring(0, 1).toUpperCase();
            if (firstCaps.matches("[A-Z]")) {
                cityItem.setScreenPingYing(firstCaps.toUpperCase());
            } else {
                cityItem.setScreenPingYing("#");
            }
            cityItem.setType(0);
        }
        // Sorts the passed list in place and returns that same list.
        Collections.sort(cities, pinyinComparator);
        return cities;
    }

    public void fetchCities() {
        LogUtil.error(TAG, "getData");

        if (!isLoading) {
            ApiAppCitiesRequest request = new ApiAppCitiesRequest(new ResponseListener() {

                @Override
                public void onResponse(Object response) {
                    // A network response and a cached one are handled identically. Each starts
                    // from refreshDisplayList, so whichever arrives later replaces the rows added
                    // by the earlier one.
                    handleResponse((SchoolShowCitiesResponse) response);
                }

                @Override
                public void onCacheResponse(Object response) {
                    handleCacheResponse((SchoolShowCitiesResponse) response);
                }

                @Override
                public void onStart() {
                    isLoading = true;
                    LogUtil.error(TAG, "start");
                }

                public void handleCacheResponse(SchoolShowCitiesResponse response) {
                    LogUtil.error(TAG, "onCacheResponse");
                    boolean isDataValid = response != null && response.getCitys() != null;

                    if (isDataValid) {
                        refreshDisplayList(allCities);
                        refreshDisplayList(displayCities);
                        // The same response list is processed twice and its objects are added to
                        // both lists; the second pass leaves the keys unchanged.
                        allCities.addAll(processCities(response.getCitys()));
                        displayCities.addAll(processCities(response.getCitys()));
                        cityAdapter.notifyDataSetChanged();
                    }
                }

                public void handleResponse(SchoolShowCitiesResponse response) {
                    LogUtil.error(TAG, "onResponse");
                    boolean isDataValid = response != null && response.getCitys() != null;

                    if (isDataValid) {
                        refreshDisplayList(allCities);
                        refreshDisplayList(displayCities);
                        allCities.addAll(processCities(response.getCitys()));
                        displayCities.addAll(processCities(response.getCitys()));
                        cityAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.error(TAG, "onErrorResponse");
                    // A CustomError carries the server's InterfaceResponse, and its error text is
                    // shown; any other failure shows the generic network-error toast.
                    if (error instanceof CustomError) {
                        InterfaceResponse response = ((CustomError) error).getResponse();
                        Toast.makeText(MyApplication.getInstance(), response.getError()
                                                                            .getError(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFinish() {
                    LogUtil.error(TAG, "onFinish");
                    // Dismissing the dialog and clearing isLoading here lets fetchCities queue a
                    // new request afterwards.
                    ProgressDialog.getInstance().dismiss();
                    isLoading = false;
                }
            });
            // Caching is what allows onCacheResponse to deliver a stored copy.
            request.setShouldCache(true);
            ProgressDialog.getInstance().show(this, R.string.progressing);
            VolleyUtil.addRequest(request, TAG);
        }
    }

    /**
     * 根据isCheckSchool创建已选学校的位置列表
     */
    private List<SchoolShowCitiesResponse.Location> buildSchoolLocations() {
        // Reloads chosenSchools from the JSON stored under "chosen_school", or uses an empty list
        // when nothing is stored. This happens even when isCheckSchool is false, but school rows
        // are only returned when it is true.
        JsonUtil<AppShowCitySchoolsResponse.School> util = new JsonUtil<>();
        String chosenSchoolJson = PreferencesUtil.getString("chosen_school");

        if (chosenSchoolJson != null) {
            chosenSchools = util.parseList(chosenSchoolJson, AppShowCitySchoolsResponse.School.class.getName());
        } else {
            chosenSchools = new ArrayList<>();
        }

        List<SchoolShowCitiesResponse.Location> schoolLocations = new ArrayList<>();

        if (isCheckSchool) {
            for (AppShowCitySchoolsResponse.School school : chosenSchools) {
                SchoolShowCitiesResponse.Location schoolLocation = new SchoolShowCitiesResponse().new Location();
                // School rows use key "*", type 1 and area number 1, with the school name as the
                // row label.
                schoolLocation.setScreenPingYing("*");
                schoolLocation.setType(1);
                schoolLocation.setAreaNumber(1);
                schoolLocation.setAreaName(school.getSchoolName());
                schoolLocations.add(schoolLocation);
            }
        }
        return schoolLocations;
    }

    /**
     * 按城市名过滤展示的列表
     */
    private void filterCities(String filterStr) {
        // Starts from row 0 plus the school rows, then appends matching cities from allCities.
        refreshDisplayList(displayCities);

        for (int i = 0; i < allCities.size(); i++) {
            SchoolShowCitiesResponse.Location city = allCities.get(i);
            // Index 0 and type-1 rows are skipped because refreshDisplayList has already added
            // them. Matching is a plain substring test on the area name, so an empty filter
            // matches every city.
            if (i != 0 && city.getType() != 1 && city.getAreaName().contains(filterStr)) {
                displayCities.add(city);
            }
        }
        cityAdapter.notifyDataSetChanged();
    }

    /**
     * 把列表重置为只剩下当前的城市和已选的学校
     */
    private void refreshDisplayList(List<SchoolShowCitiesResponse.Location> cityList) {
        // Keeps the existing first row and drops everything else; the list must not be empty, and
        // initData seeds both lists with row 0 so it never is.
        SchoolShowCitiesResponse.Location currentCityRow = cityList.get(0);
        cityList.clear();
        cityList.add(currentCityRow);
        cityList.addAll(buildSchoolLocations());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                ViewUtils.hideKeyboard(this);
                finish();
                break;
        }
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
    public void onLocationChanged(AMapLocation amapLocation) {
        // Logs the AMap error code and message, or "null location" when no result was passed.
        LogUtil.error(TAG, "onLocationChanged error: " + (amapLocation == null ? "null location" : amapLocation.getAMapException()
                                                                 .getErrorCode() + amapLocation.getAMapException()
                                                                                               .getErrorMessage()));
        // An error code of 0 together with a non-empty getCity() is needed to rename row 0. The entry
        // then gets NO_CITY until a click matches it by name.
        if (amapLocation != null && amapLocation.getAMapException()
                                                .getErrorCode() == 0 && !TextUtils.isEmpty(amapLocation.getCity())) {
            currentCity = amapLocation.getCity();
            displayCities.get(0).setAreaName(currentCity);
            displayCities.get(0).setAreaNumber(NO_CITY);
            cityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // Detaches this listener and destroys the manager; nulling the field makes a second call
        // do nothing.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destroy();
        }
        locationManager = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocation();
        // Clears the shared reference only if a newer screen has not already replaced it.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Orders cities by their one-letter index key, with "@" first and "#" last.
     */
    public class PinyinComparatorCity implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            SchoolShowCitiesResponse.Location city1 = (SchoolShowCitiesResponse.Location) o1;
            SchoolShowCitiesResponse.Location city2 = (SchoolShowCitiesResponse.Location) o2;
            return compareByPinyin(city1, city2);
        }

        public int compareByPinyin(SchoolShowCitiesResponse.Location city1, SchoolShowCitiesResponse.Location city2) {
            int flag = 0;
            // For "#" versus "A": the keys differ, city1 is not "@" and city2 is not "#", so the
            // third test sees city1 is "#" and returns 1, placing "#" after "A". For "B" versus
            // "D", the final string comparison returns a negative value.
            if (city1.getScreenPingYing().equals(city2.getScreenPingYing())) {
                flag = 0;
            } else if (city1.getScreenPingYing().equals("@")
                    || city2.getScreenPingYing().equals("#")) {
                flag = -1;
            } else if (city1.getScreenPingYing().equals("#")
                    || city2.getScreenPingYing().equals("@")) {
                flag = 1;
            } else {
                flag = city1.getScreenPingYing().compareTo(city2.getScreenPingYing());
            }

            return flag;
        }
    }
}
