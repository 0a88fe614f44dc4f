/*
 * Lets a teacher register a new school by choosing a city and filling in name, email, phone and
 * address, then sending them to the server. On start, the city list is requested from the server,
 * and an AMap location lookup may also run. matchCityByLocation joins the two results by comparing
 * city names, so it can preselect a city. A city picked in ChooseCityActivity comes back as an
 * EventBus event and replaces the current choice. After a successful create, the screen finishes
 * with RESULT_OK and an Intent holding "chosen_city" and a "chosen_school" built from the new
 * school's app id.
 */
package net.pellato.android.duxue.module.launch.register.teacher;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiAppCitiesRequest;
import net.pellato.android.duxue.entity.request.CreateMinisunRequest;
import net.pellato.android.duxue.entity.response.AppShowCitySchoolsResponse;
import net.pellato.android.duxue.entity.response.CreateMinisunResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.SchoolShowCitiesResponse;
import net.pellato.android.duxue.module.launch.ChooseCityActivity;

public class RegisterAddSchoolActivity extends BaseActivity implements View.OnClickListener,
        AMapLocationListener {
    /**
     * Log tag, and also the tag under which the city list request is queued in VolleyUtil.
     */
    private final String TAG = RegisterAddSchoolActivity.class.getSimpleName();

    private TextView cityText;
    private EditText schoolNameEdit;
    private EditText schoolEmailEdit;
    private EditText schoolPhoneEdit;
    private EditText schoolAddressEdit;

    private TextView submitView;

    /**
     * Set from the "chosen_city" intent extra, from a location match, or from a city event sent by
     * the chooser. Submit refuses while it is null, and its area number is sent in the create
     * request.
     */
    private SchoolShowCitiesResponse.Location chosenCity;

    /**
     * Created once in initViews and refilled in place by each city response. The same list object
     * is used for matching and handed to ChooseCityActivity.
     */
    private ArrayList<SchoolShowCitiesResponse.Location> cityList; // init city list

    private LocationManagerProxy locationManager;
    /**
     * Stays null until a location fix arrives with error code 0 and a non-empty city name.
     */
    private String currentCity; // current location city

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; while registered, city picks posted by the
        // chooser screen reach onEventMainThread.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_add_school);
        initViews();
        // A city handed in by the caller is the user's choice; location only fills in a missing one.
        if (chosenCity == null) {
            startLocation();
        }
    }

    private void initViews() {
        findViewById(R.id.ll_choose_city).setOnClickListener(this);
        submitView = (TextView) findViewById(R.id.tv_submit);
        submitView.setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

        cityText = (TextView) findViewById(R.id.tv_choose_city);
        schoolNameEdit = (EditText) findViewById(R.id.et_school_name);
        schoolEmailEdit = (EditText) findViewById(R.id.et_school_email);
        schoolPhoneEdit = (EditText) findViewById(R.id.et_school_phone);
        schoolAddressEdit = (EditText) findViewById(R.id.et_school_address);

        // When the caller supplied a city, the label shows it at once, before any city list or
        // location result arrives.
        chosenCity = (SchoolShowCitiesResponse.Location) getIntent().getSerializableExtra("chosen_city");
        if (chosenCity != null) {
            cityText.setText(chosenCity.getAreaName());
        }

        cityList = new ArrayList<SchoolShowCitiesResponse.Location>();

        // Runs after cityList exists, because both response handlers clear it and add to it.
        loadCities();
    }

    public void loadCities() {
        LogUtil.error(TAG, "getData");
        ApiAppCitiesRequest request = new ApiAppCitiesRequest(new ResponseListener() {

            @Override
            public void onResponse(Object response) {
                handleResponse((SchoolShowCitiesResponse) response);
            }

            @Override
            public void onCacheResponse(Object response) {
                handleCacheResponse((SchoolShowCitiesResponse) response);
            }

            @Override
            public void onStart() {
                LogUtil.error(TAG, "start");
            }

            public void handleCacheResponse(SchoolShowCitiesResponse response) {
                LogUtil.error(TAG, "onCacheResponse");
                // Cache and network responses are handled the same way: the whole list is
                // replaced. A response without a city list leaves the previous list untouched.
                boolean dataConfirm = response != null && (response.getCitys() != null);
                if (dataConfirm) {
                    cityList.clear();
                    cityList.addAll(response.getCitys());
                    // Matching needs both the list and currentCity, so whichever arrives last,
                    // this response or the location fix, performs the match.
                    matchCityByLocation();
                }
            }

            public void handleResponse(SchoolShowCitiesResponse response) {
                LogUtil.error(TAG, "onResponse");
                boolean dataConfirm = response != null && (response.getCitys() != null);
                if (dataConfirm) {
                    cityList.clear();
                    cityList.addAll(response.getCitys());
                    matchCityByLocation();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.error(TAG, "onErrorResponse");
                // A CustomError carries the server's error body, and its message is shown. Any
                // other failure gets the generic network text.
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
                    InterfaceResponse interfaceResponse = customError.getResponse();
                    Toast.makeText(MyApplication.getInstance(), interfaceResponse.getError().getError(),
                            Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                LogUtil.error(TAG, "onFinish");
            }
        });
        // Unlike the create request in submitSchool, this response may be cached.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_submit:
                // Checks run in order and stop at the first failure, so only one toast appears. A
                // field counts as empty only when its text is exactly "", so spaces pass. Example:
                // if email and phone are both empty, only hint_school_email is shown.
                if (chosenCity == null) {
                    showToastResource(R.string.please_choose_city);
                    break;
                } else if (schoolNameEdit.getText().toString().equals("")) {
                    showToastResource(R.string.hint_school_name);
                    break;
                } else if (schoolEmailEdit.getText().toString().equals("")) {
                    showToastResource(R.string.hint_school_email);
                    break;
                } else if (schoolPhoneEdit.getText().toString().equals("")) {
                    showToastResource(R.string.hint_school_phone);
                    break;
                } else if (schoolAddressEdit.getText().toString().equals("")) {
                    showToastResource(R.string.hint_school_address);
                    break;
                } else {
                    submitSchool();
                }
                break;
            case R.id.ll_choose_city:
                Bundle bundle = new Bundle();
                // Each extra is added only when it has data. An empty list or an unresolved
                // location simply leaves that key out of the bundle.
                if (!cityList.isEmpty()) {
                    bundle.putSerializable("city_list", cityList);
                }
                Logger.d( ""+ currentCity);
                if (currentCity != null) {
                    Logger.d("" + currentCity);
                    bundle.putString("current_city", currentCity);
                }
                startActivityWithExtras(ChooseCityActivity.class, bundle);
                break;
        }
    }

    private void submitSchool() {
        // The dialog opened here is closed only in onFinish of the request listener below.
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
        CreateMinisunRequest createMinisunRequest = new CreateMinisunRequest(chosenCity
                .getAreaNumber(), schoolNameEdit.getText().toString(), schoolEmailEdit.getText()
                .toString(), schoolPhoneEdit.getText().toString(), schoolAddressEdit.getText()
                .toString(), new ResponseListener() {

            @Override
            public void onResponse(Object response) {
                handleResponse((CreateMinisunResponse) response);
            }

            @Override
            public void onCacheResponse(Object response) {
                handleCacheResponse((CreateMinisunResponse) response);
            }

            @Override
            public void onStart() {
                // The submit button is disabled while the request is in flight, so a second tap
                // cannot send a duplicate; onFinish makes it clickable again.
                submitView.setClickable(false);
            }

            public void handleCacheResponse(CreateMinisunResponse response) {

            }

            public void handleResponse(CreateMinisunResponse response) {
                // The returned School is built locally: its name comes from the edit field, and
                // its app id comes from the server response, converted to a string. A response
                // without a school leaves the screen open.
                if (response != null && response.getSchool() != null) {
                    AppShowCitySchoolsResponse appShowCitySchoolsResponse = new AppShowCitySchoolsResponse();
                    AppShowCitySchoolsResponse.School school = appShowCitySchoolsResponse.new School();
                    school.setSchoolName(schoolNameEdit.getText().toString());
                    school.setActualAppId(String.valueOf(response.getSchool().getAppId()));
                    Intent intent = new Intent();
                    intent.putExtra("chosen_city", chosenCity);
                    intent.putExtra("chosen_school", school);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
                    // The server message is used only when every level is present and the text is
                    // non-empty. Otherwise control falls through to the generic toast.
                    if (customError != null && customError.getResponse() != null
                            && customError.getResponse().getError() != null
                            && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(),
                                customError.getResponse().getError().getError(), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                }
                LogUtil.error("error", "createSchool");
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Runs after both success and error, so the dialog closes and the button is
                // restored either way.
                ProgressDialog.getInstance().dismiss();
                submitView.setClickable(true);
            }

        });
        // The create response is not cached, so each submit goes to the server.
        createMinisunRequest.setShouldCache(false);
        VolleyUtil.addRequest(createMinisunRequest);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(SchoolShowCitiesResponse.Location location) {
        if (chosenCity != null && location != null
                && location.getAreaNumber() != chosenCity.getAreaNumber()) {
        }
        // The picked city replaces any earlier choice, including one found by location matching,
        // and the label follows it.
        chosenCity = location;
        cityText.setText(chosenCity.getAreaName());
    }

    @Override
    protected void onDestroy() {
        // Undoes the EventBus registration from onCreate and releases the location client.
        // stopLocation does nothing when location was never started because a city was passed in.
        EventBus.getDefault().unregister(this);

        stopLocation();
        super.onDestroy();
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Logs the error code and message, or "null location" when no location object was
        // delivered.
        LogUtil.error(TAG,
                "onLocationChanged error: " + (amapLocation == null ? "null location" : amapLocation.getAMapException().getErrorCode()
                        + amapLocation.getAMapException().getErrorMessage()));
        // currentCity is set only when the error code is 0 and getCity() is non-empty.
        if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0
                && !TextUtils.isEmpty(amapLocation.getCity())) {
            currentCity = amapLocation.getCity();
            // Each successful fix retries the match, which also covers a fix that arrives before
            // the city list.
            matchCityByLocation();
        }
    }

    /**
     * 比较city
     */
    private void matchCityByLocation() {

        // Names are compared exactly with equals. The loop does not stop at the first match, so
        // the last entry with an equal name wins. If nothing matches, a city chosen earlier is
        // kept, and the toast appears only when no city is chosen at all. Example: currentCity "A"
        // and list [B, A] set chosenCity to A and update the label.
        if (!this.cityList.isEmpty() && currentCity != null) {
            for (SchoolShowCitiesResponse.Location location : cityList) {
                if (location.getAreaName().equals(currentCity)) {
                    chosenCity = location;
                }
            }
            if (chosenCity == null) {
                showToastResource(R.string.there_is_no_city);
            } else {
                cityText.setText(chosenCity.getAreaName());
            }
        }
    }

    /**
     * Only the AMapLocation callback above does any work. These plain location callbacks come with
     * AMapLocationListener and are left empty.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    private void startLocation() {
        locationManager = LocationManagerProxy.getInstance(this);
        // GPS is turned off and data is requested from the "lbs" provider, with -1 passed for both
        // the time and distance arguments.
        locationManager.setGpsEnable(false);
        locationManager.requestLocationData("lbs", -1, -1, this);
    }

    private void stopLocation() {
        if (locationManager != null) {
            // Removes this listener before destroying the proxy. The field is nulled afterwards,
            // so a second call does nothing.
            locationManager.removeUpdates(this);
            locationManager.destroy();
        }
        locationManager = null;
    }
}
