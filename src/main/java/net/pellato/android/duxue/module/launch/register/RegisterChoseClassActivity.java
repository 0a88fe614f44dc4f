/*
 * Lets the user pick a city, a school in that city and a class, then returns them to the caller as
 * a result bundle. The city can come from the device location matched against a city list loaded
 * from the server, from a Location event received on EventBus, or, in the parent-info and audit
 * modes, from the Info passed in. The school and the class come back through onActivityResult. A
 * school's encrypted appId is decrypted on a background thread, and appIdReady blocks choosing a
 * class and committing until that finishes.
 */
package net.pellato.android.duxue.module.launch.register;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.AesCrypt;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.bean.CompanyArea;
import net.pellato.android.duxue.entity.request.ApiAppCitiesRequest;
import net.pellato.android.duxue.entity.response.ApiAppClassesResponse;
import net.pellato.android.duxue.entity.response.AppShowCitySchoolsResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.OauthAccessTokenResponse;
import net.pellato.android.duxue.entity.response.SchoolShowCitiesResponse;
import net.pellato.android.duxue.module.launch.ChooseCityActivity;
import net.pellato.android.duxue.module.launch.ChooseSchoolActivity;

/**
 * 选择城市和学校的界面
 */
public class RegisterChoseClassActivity extends BaseActivity implements View.OnClickListener ,AMapLocationListener {
    private final String TAG = RegisterChoseClassActivity.class.getSimpleName();
    /**
     * Values of the "mode" extra. A missing extra reads as -1 and is handled like MODE_DEFAULT.
     * MODE_PARENT_INFO and MODE_AUDIT fill city and school from the passed Info, while
     * MODE_TEACHER changes the labels and the commit path.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_PARENT_INFO = 1;
    public static final int MODE_AUDIT = 2;
    public static final int MODE_TEACHER = 3;

    /**
     * False before any school is chosen and while a school's appId is being decrypted. It becomes
     * true when the decrypt thread finishes, or at once when a picked school carries only a plain
     * actualAppId.
     */
    private boolean appIdReady = false;
    private int mode = MODE_DEFAULT;
    private TextView cityView;
    private TextView schoolView;
    private TextView commitView;
    private TextView titleView;
    private AppShowCitySchoolsResponse.School chosenSchool;
    private ApiAppClassesResponse.Clazz chosenClass;
    /**
     * Null until the city is located, picked or filled in from the Info. Once it is set,
     * matchLocatedCity no longer overrides it.
     */
    private SchoolShowCitiesResponse.Location chosenCity;
    /**
     * Refilled by each city reply, and passed to ChooseCityActivity as "city_list" only when it is
     * not empty.
     */
    private ArrayList<SchoolShowCitiesResponse.Location> cities;
    private String mobile;
    /**
     * The plain school id, taken from decryption or from actualAppId. It is sent as "school_id" to
     * the class picker and returned as actualAppId in the result.
     */
    private String schoolAppId;
    private int auditId;
    private OauthAccessTokenResponse.Info info;
    /**
     * City name from the last successful location fix, or null if there has been none.
     */
    private String currentCity;
    private LocationManagerProxy locationManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_parents_register);
        // Needed for onEventMainThread to receive picked cities, and paired with the unregister
        // call in onDestroy.
        EventBus.getDefault().register(this);
        initViews();
        // Must run after initViews, because the prefill modes write into cityView and schoolView.
        initFromIntent();
        // The location fix and the city list can arrive in either order. Each one ends by calling
        // matchLocatedCity, which acts only once both exist.
        startLocating();
        loadCities();
    }

    private void initViews() {
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        cityView = (TextView) findViewById(R.id.tv_choose_city);
        cityView.setOnClickListener(this);
        schoolView = (TextView) findViewById(R.id.tv_choose_school);
        schoolView.setOnClickListener(this);
        findViewById(R.id.tv_choose_class).setOnClickListener(this);
        commitView = (TextView) findViewById(R.id.btn_commit_class);
        commitView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
    }

    private void initFromIntent() {
        cities = new ArrayList<>();
        Intent intent = getIntent();
        // Reads -1 when the extra is absent, and the switch then takes its default branch.
        mode = intent.getIntExtra("mode", -1);
        switch (mode) {
            case MODE_PARENT_INFO:
            case MODE_AUDIT:
                mobile = intent.getStringExtra("mobile");
                auditId = intent.getIntExtra("audit_id", 0);
                // These modes need an info that has a company area, because the next lines read it
                // without a null check.
                info = (OauthAccessTokenResponse.Info) intent.getSerializableExtra("info");

                chosenCity = new SchoolShowCitiesResponse().new Location();
                chosenCity.setType(0);
                chosenCity.setAreaName(info.getCompanyArea().getAreaName());
                chosenCity.setAreaNumber(info.getCompanyArea().getAreaNumber());
                chosenSchool = info.getSchool();
                Logger.d("mInfo.getSchool() == null: %s", info.getSchool() == null);
                // Without a school the user picks one, as in the default mode.
                if (info.getSchool() != null) {
                    // Kept false until the background decrypt finishes, so choosing a class and
                    // committing are refused in the meantime.
                    appIdReady = false;
                    schoolView.setText(chosenSchool.getSchoolName());
                    decryptSchoolAppId();
                }
                cityView.setText(chosenCity.getAreaName());
                break;
            case MODE_TEACHER:
                titleView.setText(R.string.register_teacher);
                commitView.setText(R.string.register_teacher_commit);
                break;
            case MODE_DEFAULT:
            default:
                break;
        }
    }

    private void noop() {
    }

    /**
     * 加载城市列表
     */
    public void loadCities() {
    LogUtil.error(TAG, "getData");
        ApiAppCitiesRequest request = new ApiAppCitiesRequest(new ResponseListener() {
            @Override
            public void onStart() {
                LogUtil.error(TAG, "start");
            }

            @Override
            public void onCacheResponse(Object response) {
                handleCacheResponse((SchoolShowCitiesResponse) response);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((SchoolShowCitiesResponse) response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.error(TAG, "onErrorResponse");
                if (error instanceof CustomError) {
                    InterfaceResponse response = ((CustomError) error).getResponse();
                    Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT)
                            .show();
                }

            }

            @Override
            public void onFinish() {
                LogUtil.error(TAG, "onFinish");
            }

            public void handleCacheResponse(SchoolShowCitiesResponse response) {
                LogUtil.error(TAG, "onCacheResponse");
                // The cached reply and the fresh reply each replace the whole list, so the later
                // one wins. Each then retries the location match.
                if (response != null && response.getCitys() != null){
                    cities.clear();
                    cities.addAll(response.getCitys());
                    matchLocatedCity();
                }
            }

            public void handleResponse(SchoolShowCitiesResponse response) {
                LogUtil.error(TAG, "onResponse");
                if (response != null && response.getCitys() != null){
                    cities.clear();
                    cities.addAll(response.getCitys());
                    matchLocatedCity();
                }
            }
        });
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    @Override
    public void onClick(View view) {
        Bundle bundle;
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_choose_city:
                intent = new Intent(this, ChooseCityActivity.class);
                // The city list and the located city are attached only when they are known. The
                // picked city does not come back as a result but through the EventBus subscriber,
                // which is why plain startActivity is used.
                if (!cities.isEmpty()){
                    intent.putExtra("city_list", cities);
                }
                if (currentCity != null){
                    intent.putExtra("current_city", currentCity);
                }
                startActivity(intent);
                break;
            case R.id.tv_choose_school:
                if (chosenCity == null) {
                    Toast.makeText(getApplicationContext(), R.string.please_choose_city_first, Toast.LENGTH_SHORT).show();
                    break;
                }
                intent = new Intent(this, ChooseSchoolActivity.class);
                intent.putExtra("area_number", chosenCity.getAreaNumber());
                intent.putExtra("mode", getIntent().getIntExtra("mode", -1));
                intent.putExtra("chosen_city", chosenCity);
                // Request code REQUEST_CODE_2 is handled in onActivityResult, which takes the
                // picked school.
                startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_2);
                break;
            case R.id.tv_choose_class:
                // Checks run in this order: school, then decryption ready, then city. The class
                // picker needs the plain school id.
                if (chosenSchool == null) {
                    Toast.makeText(getApplicationContext(), R.string.please_choose_school_first, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!appIdReady){
                    Toast.makeText(getApplicationContext(), R.string.get_decryption_now, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (chosenCity == null) {
                    Toast.makeText(getApplicationContext(), R.string.please_choose_city_first, Toast.LENGTH_SHORT).show();
                    break;
                }
                intent = new Intent(this, ChooseSchoolClassActivity.class);
                intent.putExtra("school_id", schoolAppId);
                startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_8);
                break;
            case R.id.btn_commit_class:
                // validateCommit returns true when a check fails, so each branch goes on only when
                // it returns false.
                switch (mode) {
                    case MODE_TEACHER:
                        //点击老师注册
                        if (!validateCommit()) {
                            // A school whose getIsAuth() is 1 gets the school_can_not_reg toast
                            // instead of going on.
                            if (chosenSchool.getIsAuth() == 1) {
                                showToastResource(R.string.school_can_not_reg);
                            } else {
                                bundle = new Bundle();
                                bundle.putString("app_id", schoolAppId);
                            }
                        }
                        break;
                    default:
                        if (!validateCommit()) {
                            // Default, parent-info and audit modes all hand the selection back to
                            // the caller and close the screen.
                            setResult(RESULT_OK, new Intent().putExtras(buildResultBundle()));
                            finish();
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies the chosen city and school into a new Info and needs both to be non-null. The school
     * keeps the encrypted appId and carries the plain id as actualAppId. The chosen class (or null) goes
     * along as "classes".
     */
    private Bundle buildResultBundle() {
        Bundle resultBundle = new Bundle();
        resultBundle.putInt("mode", mode);
        OauthAccessTokenResponse.Info info = new OauthAccessTokenResponse().new Info();
        CompanyArea area = new CompanyArea();
        area.setAreaName(chosenCity.getAreaName());
        area.setAreaNumber(chosenCity.getAreaNumber());
        info.setCompanyArea(area);
        AppShowCitySchoolsResponse.School school = new AppShowCitySchoolsResponse().new School();
        school.setAppId(chosenSchool.getAppId());
        school.setSchoolName(chosenSchool.getSchoolName());
        school.setActualAppId(schoolAppId);
        info.setSchool(school);
        resultBundle.putSerializable("info", info);
        resultBundle.putSerializable("classes", chosenClass);
        return resultBundle;
    }

    /**
     * Returns true when something is missing, checking the city first, then the school, then
     * decryption, and shows a toast only for the first gap. For example, with a city and school
     * chosen but decryption still running, it shows get_decryption_now and returns true. A chosen
     * class is not required.
     */
    private boolean validateCommit() {
        boolean invalid = false;
        if (chosenCity == null) {
            Toast.makeText(getApplicationContext(), R.string.please_choose_city_first, Toast.LENGTH_SHORT).show();
            invalid = true;
        } else if (chosenSchool == null) {
            Toast.makeText(getApplicationContext(), R.string.please_choose_school_first, Toast.LENGTH_SHORT).show();
            invalid = true;
        } else if (!appIdReady){
            Toast.makeText(getApplicationContext(), R.string.get_decryption_now, Toast.LENGTH_SHORT).show();
            invalid = true;
        }

        return invalid;
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Cancelled pickers and results without data are ignored, which leaves earlier choices in
        // place.
        if (resultCode == RESULT_OK && data != null) {
            switch (reqCode) {
                case Constant.REQUEST_CODE.REQUEST_CODE_2:
                    if (data.hasExtra("chosen_school")) {
                        if (data.getSerializableExtra("chosen_school") == null) {
                            return;
                        }
                        // Reset before anything else so that choosing a class and committing wait
                        // while the new school's id is decrypted.
                        appIdReady = false;
                        AppShowCitySchoolsResponse.School school = (AppShowCitySchoolsResponse.School) data.getSerializableExtra("chosen_school");
                        chosenSchool = school;
                        //没有加密的appId时直接使用actualAppId,否则解密appId
                        if (school.getAppId() == null && school.getActualAppId() != null) {
                            schoolAppId = school.getActualAppId();
                            appIdReady = true;
                        } else {
                            decryptSchoolAppId();
                        }
                        schoolView.setText(chosenSchool.getSchoolName());
                    }
                    break;
                case Constant.REQUEST_CODE.REQUEST_CODE_8:
                    // The class picker fills this extra from the tapped row, and the row's class
                    // name is shown on the class field.
                    chosenClass = (ApiAppClassesResponse.Clazz) data.getSerializableExtra("classes");
                    ((TextView) findViewById(R.id.tv_choose_class)).setText(chosenClass.getClassName());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 通过EventBus接收选中的城市
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(SchoolShowCitiesResponse.Location location) {
        // Choosing a different area number clears the school, because it belonged to the old city.
        // The first pick, or the same area again, keeps it. For example, with area 3101 chosen, an
        // event for 3102 clears the school, while another event for 3101 keeps it.
        if (chosenCity != null &&
                location != null &&
                location.getAreaNumber() != chosenCity.getAreaNumber()) {
            chosenSchool = null;
            schoolView.setText("");
        }
        chosenCity = location;
        cityView.setText(chosenCity.getAreaName());
    }

    private void decryptSchoolAppId() {
        // Decryption runs on a new thread. schoolAppId is written before appIdReady is set, and
        // the click handlers check the flag before they use the id.
        new Thread() {
            @Override
            public void run() {
                schoolAppId = AesCrypt.decryptWithStoredKey(chosenSchool.getAppId());
                appIdReady = true;
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate: the EventBus subscriber and the location
        // updates.
        EventBus.getDefault().unregister(this);
        stopLocating();
        super.onDestroy();
    }

    //====================获取当前位置相关方法====================================================
    @Override
    public void onLocationChanged(Location location) {}

    /**
     * These LocationListener callbacks do nothing; location results are handled only by the
     * AMapLocation overload below.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {}

    @Override
    public void onProviderEnabled(String s) {}

    @Override
    public void onProviderDisabled(String s) {}

    // 定位结果回调
    @Override
    public void onLocationChanged(AMapLocation location) {
        // Logs on every callback, including successful ones, where the error code is 0.
        LogUtil.error(TAG, "onLocationChanged error: " + (location == null ? "null location" : location.getAMapException().getErrorCode() + location.getAMapException().getErrorMessage()));
        // Only a fix with error code 0 and a non-empty city name is kept, and that name is then
        // matched against the loaded cities.
        if (location != null && location.getAMapException().getErrorCode() == 0 &&
                !TextUtils.isEmpty(location.getCity())) {
            currentCity = location.getCity();
            matchLocatedCity();
        }
    }

    private void startLocating() {
        locationManager = LocationManagerProxy.getInstance(this);
        // Locating uses network-based positioning only, with GPS turned off.
        locationManager.setGpsEnable(false);
        locationManager.requestLocationData(
                "lbs", -1L, -1.0F, this);
    }

    private void stopLocating() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destroy();
        }
        // Set to null so that a second call does nothing.
        locationManager = null;
    }

    /**
     * Does nothing until both the city list and a located name exist, and nothing once a city is
     * chosen, so a city the user picked or was given stays with its school. Matching is by exact
     * area name, and the last equal entry wins. The toast shows only when no city is chosen at
     * all.
     */
    private void matchLocatedCity(){
        if (!cities.isEmpty() && currentCity != null && chosenCity == null){
            for (SchoolShowCitiesResponse.Location location : cities){
                // Every entry must have a non-null area name, because equals is called on it.
                if (location.getAreaName().equals(currentCity)){
                    chosenCity = location;
                }
            }
            if (chosenCity == null){
            showToastResource(R.string.there_is_no_city);
            }else {
                cityView.setText(chosenCity.getAreaName());
            }
        }
    }

}
