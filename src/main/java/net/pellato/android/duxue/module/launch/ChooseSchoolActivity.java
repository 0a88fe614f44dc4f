/*
 * Shows a paged list of schools for the area number passed in the intent, lets the user search it
 * by keyword, and returns or opens the school that is picked. initData builds the lists and
 * adapter and then requests page 1. The response listener fills `schools`, marks the end when a
 * page has fewer than ten items, and advances currentPage. Scrolling to the last item asks for the
 * next page. Submitting a search first copies the list into allSchools, and clearing the search
 * box restores that copy. A tapped school is stored in preferences and then either opened in an
 * introduction screen or returned with the city as this activity's result, and a school added
 * through the submit button is returned the same way.
 */
package net.pellato.android.duxue.module.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.SchoolIntroduceActivity;

import java.util.ArrayList;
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
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.request.ApiAppCityRequest;
import net.pellato.android.duxue.entity.response.AppShowCitySchoolsResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.module.launch.register.teacher.RegisterAddSchoolActivity;

public class ChooseSchoolActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ChooseSchoolActivity.class.getSimpleName();

    /**
     * 是否为查看学校模式：选中后打开学校介绍
     */
    private boolean checkSchoolMode = false;

    /**
     * 页号
     */
    private int currentPage = 1;
    /**
     * Page of the request now in flight. currentPage copies it only after a successful response,
     * so a failed load leaves currentPage alone and the next scroll asks for the same page again.
     */
    private int requestPage = 1;

    /**
     * A response shorter than this marks the last page. For example, 23 schools arrive as pages of
     * 10, 10 and 3, and the third page sets reachedEnd.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * 是否到达最后一页
     */
    private boolean reachedEnd = false;

    /**
     * 是否正在加载
     */
    private boolean loading = false;

    /**
     * 是否正在展示搜索结果
     */
    private boolean searching = false;

    /**
     * schools 当前要被展示的列表数据，allSchools 保存搜索前的完整数据
     */
    private ArrayList<AppShowCitySchoolsResponse.School> schools = null, allSchools = null;
    /**
     * The adapter wraps the `schools` list object itself, so the code always changes that list in
     * place and then calls notifyDataSetChanged. Assigning a new list to the field would leave the
     * adapter showing the old one.
     */
    private ArrayAdapter<AppShowCitySchoolsResponse.School> schoolAdapter = null;
    private EditText searchEditText;
    private LoadMoreListView schoolListView;
    private View submitButton;
    private View emptyView;

    /**
     * Set only from a non-zero intent extra, and every page and search request is built with it.
     */
    private int areaNumber;

    private static final int REQUEST_ADD_SCHOOL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_choose_school);

        checkSchoolMode = getIntent().getBooleanExtra("is_check_school", false);

        TypedValue typedValue = ThemeUtils.resolveThemeAttribute(this, R.attr.highlightedTextColor);
        int color = typedValue.resourceId;

        initViews();
        initData();
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);

        searchEditText = (EditText) findViewById(R.id.et_search);
        schoolListView = (LoadMoreListView) findViewById(R.id.lv_choose_school);

        emptyView = findViewById(R.id.empty);
        submitButton = findViewById(R.id.tv_submit);

        submitButton.setOnClickListener(this);

        schoolListView.setEmptyView(emptyView);

        Intent intent = getIntent();
        // The mode is -1 when the extra is absent, and only mode 3 shows the button that adds a
        // new school.
        int mode = intent.getIntExtra("mode", -1);

        if (mode == 3) {
            submitButton.setVisibility(View.VISIBLE);
        } else {
            submitButton.setVisibility(View.GONE);
        }

        // 点击回车事件
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String keyword = v.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    Toast.makeText(getApplicationContext(), R.string.please_input_search_text, Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    // The full list is saved only on the first search. A second search while
                    // results are already shown keeps the original list instead of overwriting it
                    // with the previous results.
                    if (!searching) {
                        // allSchools is created in initData, which runs after initViews in
                        // onCreate. The listener fires only on later user input, so the list
                        // exists by then.
                        allSchools.clear();
                        allSchools.addAll(schools);
                        searching = true;
                    }
                    searchSchools(keyword);
                    // An empty keyword returns true and consumes the action after the toast, while
                    // a real search returns false so the event is not consumed.
                    return false;
                }
            }
        });

        // 当搜索框清空时显示全部
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs only when leaving search mode. Paging is blocked while searching, so
                // the saved copy is still the complete paged list when it is put back.
                if (searching && TextUtils.isEmpty(searchEditText.getText().toString())) {
                    searching = false;
                    schools.clear();
                    schools.addAll(allSchools);
                    schoolAdapter.notifyDataSetChanged();
                }
            }
        });

        schoolListView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Does not page once the end is known, before the first page has filled the
                // list, while a load runs, or while search results are shown.
                if (reachedEnd || schools.size() <= 0 || loading || searching) {
                    return;
                }
                // requestPage is updated before the call so the response listener knows which page
                // it is handling.
                requestPage = currentPage + 1;
                loadSchools(requestPage);
            }
        });
    }

    private void initData() {
        schools = new ArrayList<>();
        allSchools = new ArrayList<>();

        schoolAdapter = new ArrayAdapter<>(
                this,
                R.layout.item_lv_choose_school,
                R.id.tv_school,
                schools);

        schoolListView.setAdapter(schoolAdapter);

        schoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes `schools` directly, so it always points at the list that is
                // currently shown, whether that is search results or paged data.
                AppShowCitySchoolsResponse.School item = schools.get(position);
                // The school is recorded in both branches, before either navigation happens.
                saveChosenSchool(item);
                if (checkSchoolMode) {
                    Intent intent = new Intent(ChooseSchoolActivity.this, SchoolIntroduceActivity.class);
                    intent.putExtra("chosen_school", item);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("chosen_school", item);
                    // The city is passed through unchanged from the intent that started this
                    // screen.
                    intent.putExtra("chosen_city", getIntent().getSerializableExtra("chosen_city"));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    LogUtil.error(TAG, "返回界面");
                }
            }
        });

        Intent intent = getIntent();

        // A missing extra or an area number of 0 closes the screen with a toast, and no request is
        // sent.
        if (intent.hasExtra("area_number")) {
            if (intent.getIntExtra("area_number", 0 ) != 0) {
                areaNumber = intent.getIntExtra("area_number", 0);

                loadSchools(currentPage);
            } else {
                Toast.makeText(getApplicationContext(), R.string.no_choose_city, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.no_choose_city, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 将当前选择的学校记录到本地
     */
    private void saveChosenSchool(AppShowCitySchoolsResponse.School chosenSchool) {
        List<AppShowCitySchoolsResponse.School> list;
        // The history is a JSON list stored under "chosen_school". A null value means nothing has
        // been stored yet, and the history starts as an empty list.
        String chosenSchoolsJson = PreferencesUtil.getString("chosen_school");
        JsonUtil jsonUtil = new JsonUtil();

        if (chosenSchoolsJson != null) {
            list = jsonUtil.parseList(chosenSchoolsJson, AppShowCitySchoolsResponse.School.class.getName());
        } else {
            list = new ArrayList<>();
        }

        // 如果本地记录里没有，则添加
        boolean has = false;
        for (AppShowCitySchoolsResponse.School school : list) {
            // Duplicates are detected by school name only. A new school is added at the end, so
            // the list keeps the order in which schools were first chosen.
            if (school.getSchoolName().equals(chosenSchool.getSchoolName())) {
                has = true;
                break;
            }
        }

        if (!has) {
            list.add(chosenSchool);
        }

        // The whole list is serialized and written back on every selection.
        PreferencesUtil.putString("chosen_school", jsonUtil.toJsonList(list));
    }

    /**
     * Handles both cached and network results for paged loads, and shares loading, reachedEnd,
     * requestPage and currentPage with the activity.
     */
    private class AppShowCitySchoolsResponseListener implements ResponseListener<AppShowCitySchoolsResponse> {
        @Override
        public void onResponse(AppShowCitySchoolsResponse response) {
            if (response != null && response.getSchools() != null) {
                int size = response.getSchools().size();
                if (size < PAGE_SIZE) {
                    reachedEnd = true;
                }
                // Page 1 replaces the list, which also drops any cached page-1 data shown earlier
                // by onCacheResponse. Later pages are appended.
                if (requestPage == 1) {
                    schools.clear();
                }

                ArrayList<AppShowCitySchoolsResponse.School> newSchools = new ArrayList<AppShowCitySchoolsResponse.School>(response.getSchools());
                schools.addAll(newSchools);
                schoolAdapter.notifyDataSetChanged();

                // Search input is enabled once a page of data has arrived.
                searchEditText.setEnabled(true);

                currentPage = requestPage;
            } else {
                // A null response or a null school list also stops further paging.
                reachedEnd = true;
            }

        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (volleyError instanceof CustomError) {
                InterfaceResponse response = ((CustomError) volleyError).getResponse();
                // A CustomError carries the server's error payload, and that message is shown. Any
                // other failure shows a generic network message.
                Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onStart() {
            // While this flag is set, both loadSchools and scroll paging do nothing, until
            // onFinish clears it.
            loading = true;

            // The empty-state text is hidden during a load so it does not flash before data
            // arrives. onFinish shows it again, and the list shows it only when the adapter is
            // empty.
            emptyView.findViewById(R.id.tv_empty_view).setVisibility(View.GONE);

        }

        @Override
        public void onCacheResponse(AppShowCitySchoolsResponse dataObject) {
            // Cached data is used only for page 1, so later pages are never shown twice from the
            // cache and then from the network.
            if (requestPage == 1) {
                ArrayList<AppShowCitySchoolsResponse.School> cachedSchools = new ArrayList<>(dataObject.getSchools());
                schools.clear();
                schools.addAll(cachedSchools);
                schoolAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFinish() {
            loading = false;

            emptyView.findViewById(R.id.tv_empty_view).setVisibility(View.VISIBLE);

        }
    }

    /**
     * 加载指定页的学校
     */
    public void loadSchools(int pn) {
        if (loading) {
            // 如果正在加载...
            return;
        }
        // A null keyword requests the plain paged list for the area.
        ApiAppCityRequest request = new ApiAppCityRequest(areaNumber, pn, PAGE_SIZE, null, new AppShowCitySchoolsResponseListener());
        // Caching lets onCacheResponse show a stored first page while the network request runs.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * 根据搜索词搜索
     */
    private void searchSchools(String keyword) {
        // Search always asks for page 1 with up to 100 results, and the results replace the shown
        // list as a whole. Errors and cached data are ignored here.
        ApiAppCityRequest request = new ApiAppCityRequest(areaNumber, 1, 100, keyword, new ResponseListener<AppShowCitySchoolsResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(AppShowCitySchoolsResponse dataObject) {
                schools.clear();
                schools.addAll(dataObject.getSchools());
                schoolAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCacheResponse(AppShowCitySchoolsResponse dataObject) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // Search results are not cached, so each search goes to the network.
        request.setShouldCache(false);
        VolleyUtil.addRequest(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                ViewUtils.hideKeyboard(this);
                finish();
                break;
            case R.id.tv_submit:
                Intent intent = new Intent(this, RegisterAddSchoolActivity.class);
                intent.putExtra("chosen_city", getIntent().getSerializableExtra("chosen_city"));
                startActivityForResult(intent, REQUEST_ADD_SCHOOL);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned data is forwarded as this screen's result whatever the resultCode is, so
        // backing out without data leaves this screen open.
        if (requestCode == REQUEST_ADD_SCHOOL && data != null) {
             Intent intent = new Intent();
            intent.putExtra("chosen_school", data.getSerializableExtra("chosen_school"));
            intent.putExtra("chosen_city", data.getSerializableExtra("chosen_city"));
            setResult(Activity.RESULT_OK, intent);
            finish();
         }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
