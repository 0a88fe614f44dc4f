/*
 * Shows one student's growth-file timeline as a paged list, with a header holding student details
 * and a banner for locally cached footprints that are not uploading. onCreate builds the views,
 * picks the student from the Intent or from Common, then asks for the failed banner, the student
 * info and page one. Server pages reach UsersPublicTimeLineResponseListener, which merges them
 * with locally uploading items from the per-user cache. EventBus events and results from the add
 * screen change the shared footprints list in place. The paging fields requestPage,
 * lastLoadedPage, noMoreData and loadingMore are shared by refresh, scroll and the listener.
 */
package net.pellato.android.duxue.module.mine.growthfile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.request.ApiClassesStudentRequest;
import net.pellato.android.duxue.entity.request.ApiStudentFootPrints;
import net.pellato.android.duxue.entity.response.ApiClassesStudentResponse;
import net.pellato.android.duxue.entity.response.UsersPublicTimeLineResponse;
import net.pellato.android.duxue.module.mine.growthfile.adapter.GrowthFileListAdapter;
import net.pellato.android.duxue.module.mine.growthfile.bean.GrowFileEvent;

/**
 * Clicks from the back icon, the top-bar right text and the header's add row all go through the
 * one onClick switch below.
 */
public class GrowthFileActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Also used as the Volley request tag for both requests sent from this screen.
     */
    private static final String TAG = GrowthFileActivity.class.getSimpleName();

    /**
     * A response for this page replaces the list instead of appending, both on first load and on
     * pull-to-refresh.
     */
    private static final int INITIAL_PAGE = 1;

    private View emptyTipView;
    private LoadMoreListView listView;
    private SwipeRefreshLayout refreshLayout;
    private View failedView;
    private View headerView;
    private View footerView;
    private TextView loadingMoreText;
    private ProgressBar loadingProgress;

    /**
     * Backs footprintAdapter directly, so each change here is followed by notifyDataSetChanged on
     * the main thread.
     */
    private ArrayList<UsersPublicTimeLineResponse.Footprint> footprints;
    private GrowthFileListAdapter footprintAdapter;

    private static final int PAGE_SIZE = 10;// 请求的分页大小
    /**
     * Set only after a page loads without error, so a failed page is asked for again: with
     * lastLoadedPage 2, a failed request for page 3 leaves it at 2 and the next scroll asks for 3
     * again.
     */
    private int lastLoadedPage = INITIAL_PAGE;// 上一次已加载过的分页
    private int requestPage = INITIAL_PAGE;// 请求的分页
    private boolean noMoreData = false;// 无更多数据可加载
    /**
     * Guards against a second load-more request while one is running; cleared in both onResponse
     * and onErrorResponse.
     */
    private boolean loadingMore = false;// 加载更多

    /**
     * Zero means no student_id extra was given, which makes initData fall back to the student in
     * Common.
     */
    private int studentId = 0; //学生Id
    /**
     * Stays 0 when the student comes from Common, and is then passed to the add and failed screens
     * as 0.
     */
    private int classId = 0; //班级ID
    private String studentName; //学生姓名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated after the theme call.
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_growth_file);
        // initViews must come first, because initData sets the adapter on listView and
        // getFailedList writes to failedView.
        initViews();
        initData();
        // Registered after the first requests are sent; onDestroy undoes this, and events for this
        // screen only arrive between the two calls.
        EventBus.getDefault().register(this);
    }

    private void initViews(){
        ImageView tvTopBarBack = (ImageView)findViewById(R.id.iv_top_bar_back);
        tvTopBarBack.setOnClickListener(this);

        TextView tvTopBarRight = (TextView)findViewById(R.id.tv_top_bar_right);
        tvTopBarRight.setOnClickListener(this);

        emptyTipView = findViewById(R.id.tv_empty_tip);
        listView = (LoadMoreListView)findViewById(R.id.lmlv_growth_file);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);

        // Resolves the theme attribute to a colour resource id, so the refresh spinner follows the
        // current theme.
        int colorResource = ThemeUtils.resolveThemeAttribute(this, R.attr.highlightedTextColor).resourceId;
        refreshLayout.setColorSchemeResources(colorResource);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh goes back to page one and clears noMoreData; footprints is only cleared
                // once page one actually returns, so a failed refresh keeps the old list.
                requestPage = INITIAL_PAGE;
                noMoreData = false;
                loadFootprints();
            }
        });

        // Inflated with listView as parent but not attached, so its layout params come from the
        // list.
        headerView = getLayoutInflater().inflate(R.layout.view_lv_header_growth_file, listView, false);
        LinearLayout addLL = (LinearLayout) headerView.findViewById(R.id.ll_add);
        addLL.setOnClickListener(this);

        failedView = headerView.findViewById(R.id.ll_has_failed);

        // Header and footer are added here, before initData calls setAdapter, and are not
        // selectable, so they never act as list items.
        listView.addHeaderView(headerView, null, false);
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Once the end is reached, the footer stays visible with the no-more text and no
                // spinner, and no request is sent.
                if (noMoreData) {
                    loadingMoreText.setText(R.string.no_more);
                    loadingProgress.setVisibility(View.GONE);
                    footerView.setVisibility(View.VISIBLE);
                } else {
                    // An empty list never pages. Otherwise the next page follows the last one
                    // loaded: with lastLoadedPage 1, the request is for page 2.
                    if (footprints.size() > 0) {
                        footerView.setVisibility(View.VISIBLE);
                        if (!loadingMore) {
                            loadingMore = true;
                            requestPage = lastLoadedPage + 1;
                            loadFootprints();
                        }
                    }
                }
            }
        });

        // The scroll callback reads footerView and its children only when fired, so assigning them
        // after setting the listener is enough as long as no scroll happens first.
        footerView = getLayoutInflater().inflate(R.layout.view_lv_footer_vertical, listView, false);
        loadingMoreText = (TextView)footerView.findViewById(R.id.tv_loading_more);
        loadingProgress = (ProgressBar)footerView.findViewById(R.id.pb_loading_more);
        listView.addFooterView(footerView, null, false);
    }

    private void initData(){
        Intent intent = getIntent();
        // A nonzero student_id extra means another screen chose the student; class_id and
        // student_name are taken from the Intent only in that case.
        if(intent.getIntExtra("student_id",0) != 0){
            studentId = intent.getIntExtra("student_id", 0);
            classId = intent.getIntExtra("class_id", 0);
            if (intent.hasExtra("student_name")){
                studentName = intent.getStringExtra("student_name");
            }
        }else {
            studentId = Common.getInstance().getStudentId();
            studentName = Common.getInstance().getCurrentClass().getScreenName();
        }

        footprints = new ArrayList<>();

        footprintAdapter = new GrowthFileListAdapter(this, footprints);
        listView.setAdapter(footprintAdapter);

        // Marks the first page as in progress, so reaching the last item before it returns cannot
        // start a parallel page request.
        loadingMore = true;

        // The banner is computed from local cache at once, while the student info and the first
        // page are asynchronous and may finish in any order.
        getFailedList();
        requestStudentInfo();
        loadFootprints();
    }

    /**
     * 请求学生信息
     */
    private void requestStudentInfo() {
        // The class id comes from Common's current class, not the classId field, so the header
        // shows the current class's data even when class_id was passed.
        ApiClassesStudentRequest apiClassesStudentRequest = new ApiClassesStudentRequest(Common.getInstance().getCurrentClassId(), studentId, new ResponseAdapter<ApiClassesStudentResponse>() {
            @Override
            public void onResponse(ApiClassesStudentResponse apiClassesStudentResponse) {
                bindStudentInfo(apiClassesStudentResponse);
            }

            @Override
            public void onCacheResponse(ApiClassesStudentResponse apiClassesStudentResponse) {
               // Cached and network results go through the same binder, so either one fills the
               // header.
               bindStudentInfo(apiClassesStudentResponse);
            }
        });
        // Caching is switched off here, so normally only onResponse fills the header.
        apiClassesStudentRequest.setShouldCache(false);
        VolleyUtil.addRequest(apiClassesStudentRequest, TAG);
    }

    /**
     * 绑定学生信息
     */
    private void bindStudentInfo(ApiClassesStudentResponse apiClassesStudentResponse){
        // When the response has no student, the header is left unchanged.
        if(apiClassesStudentResponse.getStudent()!=null){
            ApiClassesStudentResponse.Student student = apiClassesStudentResponse.getStudent();
            CircleImageView circleImageView = (CircleImageView) headerView.findViewById(R.id.civ_avatar);
            ImageUtil.loadImage(this, circleImageView, student.getAvatar().getSmall(), R.drawable.df_avatar);
            // Labels and values are joined with a space only when the language resource is "en";
            // for other languages they are joined with no space.
            String space = "";
            if(getString(R.string.language).equals("en")){
                space = " ";
            }
            StringBuilder headerContent = new StringBuilder();
            headerContent.append(student.getStudentName());
            // A birthdate of 0 skips the age and birthday parts. Otherwise the value is seconds
            // and is turned into milliseconds. The age is the current calendar year minus the year
            // text before the first '-' of the formatted date, so this relies on that format
            // starting with the year.
            if(student.getBirthdate()!=0){
                Date birthDate = new Date(student.getBirthdate() * 1000L);
                String birthdayStr = TimeUtil.formatDateOnly(student.getBirthdate() * 1000L);
                headerContent.append("," + getString(R.string.this_year) + space);
                headerContent.append(Calendar.getInstance().get(Calendar.YEAR) - Integer.valueOf(birthdayStr.substring(0, birthdayStr.indexOf("-"))));
                headerContent.append(space + getString(R.string.old));
                headerContent.append("，\n" + getString(R.string.i_was_born) + space);
                headerContent.append(TimeUtil.formatLocalizedDate(birthDate));
            }
            headerContent.append("，\n" + getString(R.string.myinfo_gender) + space);
            String gender = getString(R.string.info_female);
            // Any gender other than "M", in either case, shows the female label. That includes
            // null, because equalsIgnoreCase is called on the literal.
            if ("M".equalsIgnoreCase(student.getGender())) {
                gender = getString(R.string.info_male);
            }
            headerContent.append(gender);
            headerContent.append("。\n" + getString(R.string.lean_in) + space);
            headerContent.append(Common.getInstance().getCurrentClass().getSchoolName());
            headerContent.append("。");

            TextView textView = (TextView) headerView.findViewById(R.id.tv_content);
            textView.setText(headerContent.toString());

            // The name is appended first, so the span from 0 to the name's length enlarges just
            // the name to 20dp, converted to pixels.
            Spannable span = new SpannableString(textView.getText());
            span.setSpan(new AbsoluteSizeSpan(BaseInfoUtil.dipToPx(20.0F)), 0, student.getStudentName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(span);
        }
    }

    /**
     * 加载成长档案
     */
    private void loadFootprints() {
        // Sends the page held in requestPage; the listener later reads the same field to decide
        // between replacing and appending, so it must not change while a request is running.
        ApiStudentFootPrints apiStudentFootPrints = new ApiStudentFootPrints(
                studentId,
                requestPage,
                PAGE_SIZE,
                new UsersPublicTimeLineResponseListener());
        apiStudentFootPrints.setShouldCache(false);
        VolleyUtil.addRequest(apiStudentFootPrints, TAG);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                // The manage screen is only started. The add screen also gets classId and is
                // started for a result, so a new footprint can be shown at once in
                // onActivityResult.
                intent = new Intent(this, ManageGrowthFileActivity.class);
                intent.putExtra("student_id", studentId);
                intent.putExtra("student_name", studentName);
                startActivity(intent);
                break;
            case R.id.ll_add:
                intent = new Intent(this, AddGrowthFileActivity.class);
                intent.putExtra("student_id", studentId);
                intent.putExtra("student_name", studentName);
                intent.putExtra("class_id", classId);
                startActivityForResult(intent,Constant.REQUEST_CODE.REQUEST_CODE_24);
                break;
            default:
                break;
        }
    }

    /**
     * Applies a page to the shared list and the paging flags, and drives the refresh spinner
     * through onStart and onFinish.
     */
    private class UsersPublicTimeLineResponseListener implements ResponseListener<UsersPublicTimeLineResponse>{
        @Override
        public void onResponse(UsersPublicTimeLineResponse response) {
            Logger.d(TAG, "000");
            List<UsersPublicTimeLineResponse.Footprint> listResp = response.getFootprints();
            if(listResp!=null) {
                // A short page ends paging. For example, 7 items with PAGE_SIZE 10 set noMoreData,
                // while a full page of exactly 10 keeps paging and the next request decides.
                if (listResp.size() < PAGE_SIZE) {
                    noMoreData = true;
                }
                if(requestPage == INITIAL_PAGE){
                    footprints.clear();
                }
                // Local items that are still uploading replace server entries with the same
                // positive id. The loop runs backwards so that removing matched items does not
                // skip any.
                List<UsersPublicTimeLineResponse.Footprint> list=getUploadingItems();
                if(list!=null&&!list.isEmpty()) {
                    for(int i= list.size()-1;i>=0;i--){
                        if(list.get(i).getId()>0) {
                            for (int j = 0; j < listResp.size(); j++) {
                                if (list.get(i).getId() == listResp.get(j).getId()) {
                                    listResp.set(j, list.get(i));
                                    list.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                    // Leftover uploading items with no server match are put at the top, but only
                    // on page one, so later pages never repeat them.
                    if(requestPage == INITIAL_PAGE&&!list.isEmpty()) {
                        listResp.addAll(0, list);
                    }
                }
                // Appends the merged page. The empty tip is hidden even when the page is empty,
                // and lastLoadedPage moves only here, on a non-null list.
                footprints.addAll(listResp);
                emptyTipView.setVisibility(View.GONE);
                footprintAdapter.notifyDataSetChanged();
                lastLoadedPage = requestPage;
            }else{
                // A null list is treated as the end of data; on page one the list is rebuilt from
                // local uploading items alone, and the empty tip shows only when there are none.
                noMoreData = true;
                if(requestPage == INITIAL_PAGE){
                    footprints.clear();
                    List<UsersPublicTimeLineResponse.Footprint> list=getUploadingItems();
                    if(list!=null&&!list.isEmpty()) {
                        footprints.addAll(list);
                        emptyTipView.setVisibility(View.GONE);
                    }else{
                        emptyTipView.setVisibility(View.VISIBLE);
                    }
                    footprintAdapter.notifyDataSetChanged();
                }
            }
            loadingMore = false;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            loadingMore = false;
            // Shows the server's error text when the CustomError carries a non-empty one; every
            // other failure shows the generic network error.
            if (error instanceof CustomError) {
                CustomError customError = (CustomError) error;
                if(customError!=null&&customError.getResponse()!=null&&customError.getResponse().getError()!=null&&!TextUtils.isEmpty(customError.getResponse().getError().getError()))
                    Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(MyApplication.getInstance(),  R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onStart() {
            // onStart and onFinish bracket each page request, so the spinner shows for first loads
            // and load-more as well as pulls.
            refreshLayout.setRefreshing(true);
        }

        @Override
        public void onCacheResponse(UsersPublicTimeLineResponse response) {
            // Requests here are sent with caching off, and any cached page is only logged, never
            // shown.
            LogUtil.error(TAG, "onCacheResponse: " + response);
        }

        @Override
        public void onFinish() {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Events for other students are ignored. Each accepted event first refreshes the failed
     * banner, since the local cache may have changed.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(GrowFileEvent event) {
        UsersPublicTimeLineResponse.Footprint footprint = event.getFootprint();
        // 只处理当前学生的档案
        if(footprint!=null&&footprint.getStudentId()==studentId){
            getFailedList();
            Logger.d("footprint.getUuid(): " + footprint.getUuid(), new Object[0]);
            switch (event.getType()) {
                // Type 1 removes any entry with the same uuid and then inserts the event's
                // footprint at the top, so a repeated event moves the item instead of adding a
                // copy.
                case 1:
                    if (!footprints.isEmpty()) {
                        for (UsersPublicTimeLineResponse.Footprint item : footprints) {
                            Logger.d("item.getUuid(): " + item.getUuid(), new Object[0]);
                            if (item.getUuid().equals(footprint.getUuid())) {
                                footprints.remove(item);
                                break;
                            }
                        }
                    }
                    footprints.add(0, footprint);
                    footprintAdapter.notifyDataSetChanged();
                    break;
                // Type 2 replaces the first entry whose server id equals the event's footprint id;
                // with no match the list is unchanged.
                case 2:
                    if (!footprints.isEmpty()) {
                        for (int i = 0; i < footprints.size(); i++) {
                            if (footprints.get(i).getId() == event.getFootprintId()) {
                                footprints.set(i, event.getFootprint());
                                break;
                            }
                        }
                        footprintAdapter.notifyDataSetChanged();
                    }
                    break;
                // Type 3 removes the first entry whose uuid matches the event footprint; the loop
                // stops at once, so changing the list does not disturb the for-each.
                case 3:
                    if (!footprints.isEmpty()) {
                        for (UsersPublicTimeLineResponse.Footprint item : footprints) {
                            if (item.getUuid().equals(footprint.getUuid())) {
                                footprints.remove(item);
                                break;
                            }
                        }
                        footprintAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            // The tip is worked out again after each event, because any of the cases may have
            // emptied or filled the list.
            if (footprints.size() == 0) {
                emptyTipView.setVisibility(View.VISIBLE);
            } else {
                emptyTipView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the register call in onCreate, so this screen stops receiving
        // events once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 接受新建班级成长档案返回参数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful return from the add screen started with request code REQUEST_CODE_24.
        if (resultCode == RESULT_OK && requestCode == Constant.REQUEST_CODE.REQUEST_CODE_24) {
            // A posted footprint is shown at the top at once and then given to PostGrowthFileTask.
            // The tip is hidden only when the list was empty before this insert.
            if (intent != null) {
                boolean posted = intent.getBooleanExtra("posted", false);
                if(posted&&intent.hasExtra("footprint")&&intent.getSerializableExtra("footprint")!=null){
                    UsersPublicTimeLineResponse.Footprint footprint = (UsersPublicTimeLineResponse.Footprint)intent.getSerializableExtra("footprint");
                    footprints.add(0, footprint);
                    footprintAdapter.notifyDataSetChanged();
                    if (footprints.size() == 1) {
                        emptyTipView.setVisibility(View.GONE);
                    }
                    new PostGrowthFileTask().saveFootprint(footprint);
                }
            }
        }
    }

    /**
     * Reads this user's cached footprints and returns those whose uuid is in the uploading set and
     * whose student matches. It returns null when the cache is null or empty, and may return an
     * empty list otherwise, so callers check both. Scanning from the end gives the result in
     * reverse cache order.
     */
    private List<UsersPublicTimeLineResponse.Footprint> getUploadingItems() {
        Logger.d("getUploadingItems() start",new Object[0]);
        // Both cache readers here lock on the same Footprint class object, so their reads of the
        // cache do not overlap.
        synchronized (UsersPublicTimeLineResponse.Footprint.class) {
            List<UsersPublicTimeLineResponse.Footprint> cacheList;
            String cacheName = "student_footprint_" + Common.getInstance().getCurrentUserId();
            cacheList = CacheUtil.loadList(cacheName, UsersPublicTimeLineResponse.Footprint.class);
            List<UsersPublicTimeLineResponse.Footprint> uploadingList = new ArrayList<>();
            if (cacheList != null && !cacheList.isEmpty()) {
                for (int i = cacheList.size() - 1; i >= 0; i--) {
                    for (String uu : PostGrowthFileTask.getUploadingUuids()) {
                        if (cacheList.get(i).getUuid()!=null&&cacheList.get(i).getUuid().equals(uu)&&cacheList.get(i).getStudentId()==studentId) {
                            uploadingList.add(cacheList.get(i));
                            cacheList.remove(i);
                            break;
                        }
                    }
                }

                Logger.d("uploadingList.size(): " + uploadingList.size(), new Object[0]);
                Logger.d("getUploadingItems() end",new Object[0]);
                return uploadingList;
            }
            Logger.d("getUploadingItems() end",new Object[0]);
            return null;
        }
    }
    /**
     * Treats every cached footprint whose uuid is not uploading as failed, for any student. It
     * shows the banner with those entries, or hides it when none remain.
     */
    private void getFailedList() {
        Logger.d("getFailedList() start",new Object[0]);
        synchronized (UsersPublicTimeLineResponse.Footprint.class) {
            List<UsersPublicTimeLineResponse.Footprint> cacheList;
            String cacheName = "student_footprint_" + Common.getInstance().getCurrentUserId();
            // The raw cached string is read only for logging; the list itself comes from
            // CacheUtil.
            String cache = PreferencesUtil.getString(cacheName);
            Logger.d("cache: " + cache, new Object[0]);
            cacheList = CacheUtil.loadList(cacheName, UsersPublicTimeLineResponse.Footprint.class);
            if (cacheList != null && !cacheList.isEmpty()) {
                for (int i = cacheList.size() - 1; i >= 0; i--) {
                    Logger.d("cacheList.get(j).getUuid(): " + cacheList.get(i).getUuid(), new Object[0]);
                    for (String uu : PostGrowthFileTask.getUploadingUuids()) {
                        if (cacheList.get(i).getUuid()!=null&&cacheList.get(i).getUuid().equals(uu)) {
                            cacheList.remove(i);
                            break;
                        }
                    }
                }

            }
            if (cacheList == null || cacheList.isEmpty()) {
                failedView.setVisibility(View.GONE);
                Logger.d("getFailedList() end",new Object[0]);
                return;
            }
            failedView.setVisibility(View.VISIBLE);
            // The click handler keeps the filtered list from this call, so the failed screen gets
            // the entries as they were when the banner was last refreshed.
            failedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GrowthFileActivity.this, FailedGrowthFileActivity.class);
                    intent.putExtra("class_id", classId);
                    intent.putExtra("footprint", (ArrayList) cacheList);
                    startActivity(intent);
                }
            });
        }
        Logger.d("getFailedList() end",new Object[0]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again on each return to this screen, so uploads that finished or failed elsewhere
        // update the banner.
        getFailedList();
    }
}
