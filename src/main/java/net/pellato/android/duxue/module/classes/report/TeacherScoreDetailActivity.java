/*
 * Shows one subject's exam results for the current class on three tabbed pages and lets the user
 * step through that subject's exams. onCreate reads the statistics entry passed as the "exam"
 * extra, builds the pager and requests the exam list. When the list arrives, the last entry is
 * selected and only then are the averages requested, so the two loads always run in that order.
 * The lists, the selected exam and the current average are kept in fields that the pages read
 * through the public getters. The previous, latest and next controls move one index, position,
 * over both lists and then tell the page that is showing to reload.
 */
package net.pellato.android.duxue.module.classes.report;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.astuetz.PagerSlidingTabStrip;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.NormalUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.request.ApiExamsClassExamAvgRequest;
import net.pellato.android.duxue.entity.request.ApiExamsClassExamListRequest;
import net.pellato.android.duxue.entity.response.ApiExamsClassExamAvgResponse;
import net.pellato.android.duxue.entity.response.ApiExamsClassExamListResponse;
import net.pellato.android.duxue.entity.response.ApiExamsClassExamStatisticsResponse;
import net.pellato.android.duxue.module.classes.report.fragment.AvgScoreFragment;
import net.pellato.android.duxue.module.classes.report.fragment.DetailFragment;
import net.pellato.android.duxue.module.classes.report.fragment.ScoreLevelFragment;

public class TeacherScoreDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = TeacherScoreDetailActivity.class.getSimpleName();

    /**
     * The last control steps one exam back, the current control jumps to the last index and the
     * next control steps one forward.
     */
    private TextView lastText, currentText, nextText;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    private String[] titles;

    /**
     * Set by onAttachFragment or by setOnDataChangedListener. Only one listener is held, so the
     * most recent assignment wins.
     */
    private OnDataChangedListener dataChangedListener;
    /**
     * The statistics entry from the list screen. It gives the subject name and the curriculum id,
     * and initViews uses it without a null check, so the extra must be present.
     */
    private ApiExamsClassExamStatisticsResponse.StudentExam studentExam;

    /**
     * Stored in reverse of the server's order. Index 0 counts as the earliest exam and the last
     * index as the current one.
     */
    private List<ApiExamsClassExamListResponse.StudentExam> studentExams;
    private ApiExamsClassExamListResponse.StudentExam selectedStudentExam;
    private ApiExamsClassExamAvgResponse.AvgScore currentAvgScore;
    /**
     * Read with the same position as studentExams, so the two lists are treated as parallel.
     * computeAvgPercentages fills in each entry's display string.
     */
    private List<ApiExamsClassExamAvgResponse.AvgScore> historyAvgScores;
    private ArrayList<ApiExamsClassExamAvgResponse.SchoolExamLevel> schoolExamLevels;
    /**
     * Fixed at 3 to match the three cases in getItem and refreshCurrentFragment. The titles array
     * needs at least this many entries.
     */
    private int pageCount = 3;
    /**
     * Index into both studentExams and historyAvgScores. Every exam-list response resets it to the
     * last index.
     */
    private int position = 0;

    private Context context;

    /**
     * A framework fragment attached here that implements OnDataChangedListener becomes the
     * listener; others (the support library's lifecycle fragment) are left alone.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof OnDataChangedListener) {
            dataChangedListener = (OnDataChangedListener) fragment;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_teacher_score_detail);
        // Null if the extra is absent, and initViews reads it straight away.
        this.studentExam = (ApiExamsClassExamStatisticsResponse.StudentExam) this.getIntent().getSerializableExtra("exam");
        this.context = this;
        initViews();
        loadData();
    }

    private void initViews() {

        titles  = getResources().getStringArray(R.array.teacher_score_detail_title);

        this.findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        TextView title = (TextView) this.findViewById(R.id.tv_top_bar_title);
        title.setText(this.studentExam.getCurriculumName());

        lastText = (TextView) this.findViewById(R.id.tv_last);
        lastText.setOnClickListener(this);

        nextText = (TextView) this.findViewById(R.id.tv_next);
        nextText.setOnClickListener(this);

        currentText = (TextView) this.findViewById(R.id.tv_current);
        currentText.setOnClickListener(this);

        viewPager = (ViewPager) this.findViewById(R.id.vp_score_detail);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
        // The pager and the tab strip each get their own listener instance. Both only react when
        // page 1 is selected.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        tabStrip = (PagerSlidingTabStrip) this.findViewById(R.id.leave_tabs);
        tabStrip.setViewPager(viewPager);
        tabStrip.setTextSize(BaseInfoUtil.dipToPx(this, 16.0F));
        tabStrip.setTextColorResource(R.color.gray_text);
        tabStrip.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setCurrentItem(0, false);
    }

    /**
     * Only the exam list is started here. The average request is chained from the list callbacks
     * because it needs the selected exam's id.
     */
    private void loadData() {
        loadExamList();
    }

    @Override
    public void onClick(View view) {
        // Back always works. The navigation controls do nothing until both lists have loaded,
        // because every branch indexes both of them.
        if (view.getId() != R.id.iv_top_bar_back && (studentExams == null || historyAvgScores == null)) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_last:
                // Index 0 is the earliest exam, so stepping back shows a toast instead of moving.
                if (this.position == 0) {
                    Toast.makeText(MyApplication.getInstance(),R.string.have_done_early,Toast.LENGTH_SHORT).show();
                } else {
                    this.position--;
                    this.selectedStudentExam = studentExams.get(this.position);
                    this.currentAvgScore = historyAvgScores.get(this.position);
                    // Only the page now showing is told to reload, and it reads the new selection
                    // through the getters.
                    refreshCurrentFragment();
                }
                break;
            case R.id.tv_current:
                // The current control jumps straight to the last index. If it is already there, it
                // shows a toast instead.
                if (this.position == this.studentExams.size() - 1) {
                    Toast.makeText(MyApplication.getInstance(),R.string.have_done_now,Toast.LENGTH_SHORT).show();
                } else {
                    this.position = this.studentExams.size() - 1;
                    this.selectedStudentExam = studentExams.get(this.position);
                    this.currentAvgScore = historyAvgScores.get(this.position);
                    refreshCurrentFragment();
                }
                break;
            case R.id.tv_next:
                // At the last index there is no later exam, so it shows a toast.
                if (this.position == this.studentExams.size() - 1) {
                    Toast.makeText(MyApplication.getInstance(),R.string.have_done_new,Toast.LENGTH_SHORT).show();
                } else {
                    this.position++;
                    this.selectedStudentExam = studentExams.get(this.position);
                    this.currentAvgScore = historyAvgScores.get(this.position);
                    refreshCurrentFragment();
                }
                break;
        }
    }

    /**
     * Looks up the showing page's fragment by its adapter tag and calls that page's own reload
     * method. The page index picks the cast, so the cases must stay in the same order as getItem.
     */
    private void refreshCurrentFragment() {
        int page = viewPager.getCurrentItem();
        // FragmentPagerAdapter tags its fragments "android:switcher:<container id>:<position>"
        String name = "android:switcher:" + R.id.vp_score_detail + ":" + viewPager.getCurrentItem();
        android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
        switch (page) {
            case 0:
                ((ScoreLevelFragment)fragment).loadExamPhases();
                break;
            case 1:
                ((AvgScoreFragment)fragment).refresh();
                break;
            case 2:
                ((DetailFragment)fragment).loadDetail();
                break;
        }
    }

    private void loadExamList() {

        // Requests the exam list for the current class id and this subject's curriculum id.
        ApiExamsClassExamListRequest request = new ApiExamsClassExamListRequest(NormalUtil.getCurrentClassId(), this.studentExam.getCurriculumId(), new ResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(Object object) {
                ApiExamsClassExamListResponse response = (ApiExamsClassExamListResponse) object;
                // A missing or empty list leaves every field unchanged, so the navigation controls
                // stay inactive.
                if (response != null && response.getSchoolStudentExams() != null && response.getSchoolStudentExams().size() > 0) {
                    studentExams = response.getSchoolStudentExams();
                    // Reverses the response's list in place. For example, [A, B, C] becomes [C, B,
                    // A], and position 2 then selects A.
                    Collections.reverse(studentExams);
                    position = studentExams.size() - 1;
                    selectedStudentExam = studentExams.get(position);
                    if (dataChangedListener != null) { // the first page may not be made yet: it loads what is selected when it is
                        dataChangedListener.onDataChanged();
                    }
                    loadAvgScores();
                }
            }

            @Override
            public void onCacheResponse(Object object) {
                // Does the same as onResponse. If both the cached and the network response arrive,
                // each one resets the selection to the last index and starts another average
                // request.
                ApiExamsClassExamListResponse response = (ApiExamsClassExamListResponse) object;
                if (response != null && response.getSchoolStudentExams() != null && response.getSchoolStudentExams().size() > 0) {
                    studentExams = response.getSchoolStudentExams();
                    Collections.reverse(studentExams);
                    position = studentExams.size() - 1;
                    selectedStudentExam = studentExams.get(position);
                    if (dataChangedListener != null) { // the first page may not be made yet: it loads what is selected when it is
                        dataChangedListener.onDataChanged();
                    }
                    loadAvgScores();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the server's own error text when one is present, and the generic network
                // message otherwise.
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
                    if (customError == null || customError.getResponse() == null || customError.getResponse().getError() == null || TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
            }

        });
        request.setShouldCache(true);
        // Queued with the TAG tag, unlike the average request below.
        VolleyUtil.addRequest(request, TAG);
    }


    private void loadAvgScores() {
        ApiExamsClassExamAvgRequest request = new ApiExamsClassExamAvgRequest(NormalUtil.getCurrentClassId(), selectedStudentExam.getExamId(), 0, true, new ResponseListener() {
            @Override
            public void onResponse(Object object) {
                ApiExamsClassExamAvgResponse response = (ApiExamsClassExamAvgResponse) object;
                if (response != null) {
                    // Starts from the single average in the response. This is replaced below by
                    // the history entry at position whenever a history is returned.
                    currentAvgScore = response.getAvgScore();
                    if (response.getHistoryAvgScores() != null && response.getHistoryAvgScores() != null && response.getHistoryAvgScores().size() > 0) {
                        historyAvgScores = response.getHistoryAvgScores();
                        computeAvgPercentages();
                        // position was set to the last exam index by the list load, so the history
                        // needs at least that many entries.
                        currentAvgScore = historyAvgScores.get(position);
                    }
                    if (response.getSchoolExamLevels() != null && response.getSchoolExamLevels().size() > 0) {
                        // Reverses the response's level list in place before storing it.
                        Collections.reverse(response.getSchoolExamLevels());
                        schoolExamLevels = response.getSchoolExamLevels();
                    }
                    // Refreshes page 1 even when another page is showing.
                    refreshAvgScoreFragment();
                }
            }

            @Override
            public void onCacheResponse(Object object) {
                ApiExamsClassExamAvgResponse response = (ApiExamsClassExamAvgResponse) object;
                if (response != null) {
                    currentAvgScore = response.getAvgScore();
                    if (response.getHistoryAvgScores() != null && response.getHistoryAvgScores() != null && response.getHistoryAvgScores().size() > 0) {
                        historyAvgScores = response.getHistoryAvgScores();
                        computeAvgPercentages();
                        currentAvgScore = historyAvgScores.get(position);
                    }
                    if (response.getSchoolExamLevels() != null && response.getSchoolExamLevels().size() > 0) {
                        Collections.reverse(response.getSchoolExamLevels());
                        schoolExamLevels = response.getSchoolExamLevels();
                    }
                    refreshAvgScoreFragment();
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
                    if (customError == null || customError.getResponse() == null || customError.getResponse().getError() == null || TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
            }

        });
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }

    /**
     * Returns the first index whose exam id matches the given score's. With ids [7, 9, 12] and 9
     * it returns 1; with no match or an empty list it returns 0.
     */
    private int findExamIndex(ApiExamsClassExamAvgResponse.AvgScore currentAvgScore, List<ApiExamsClassExamAvgResponse.AvgScore> avgScores) {
        int index = 0;
        for (int i = 0; i < avgScores.size(); i++) {
            if (currentAvgScore.getExamId() == avgScores.get(i).getExamId()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Builds each history entry's display string, showing its change against the entry before it.
     * The kind of comparison is chosen by the previous entry's levelType, not the current one's.
     */
    private void computeAvgPercentages() {
        for (int i = 0; i < this.historyAvgScores.size(); i++) {
            ApiExamsClassExamAvgResponse.AvgScore current = this.historyAvgScores.get(i);
            // The first entry has nothing to compare with, so it gets only its formatted score
            // (levelType 1) or its phase text.
            if (i == 0) {
                if (current.getLevelType() == 1) {
                    current.setAvgPercentage(StringUtils.formatNumber(current.getAvgScore()));
                } else {
                    current.setAvgPercentage(current.getAvgPhase());
                }
            } else {
                ApiExamsClassExamAvgResponse.AvgScore previous = this.historyAvgScores.get(i-1);
                if (previous.getLevelType() == 1) { // 分数
                    double previousScore = previous.getAvgScore();
                    double currentScore = current.getAvgScore();
                    double deltaScore = currentScore -previousScore;
                    // Example: previous 75 and current 83 give a delta of 8 and a ratio of 8/75 ≈
                    // 0.10667.
                    double percentage = Math.abs(deltaScore) / previousScore;
                    NumberFormat format = NumberFormat.getInstance();
                    format.setMaximumFractionDigits(1);
                    // At most one fraction digit, so 10.667 becomes "10.7". The result is written
                    // as the formatted 83 followed by "(10.7% ↑)". The format follows the default
                    // locale.
                    String num = format.format(100 * percentage);
                    if (deltaScore > 0) {
                        current.setAvgPercentage(StringUtils.formatNumber(current.getAvgScore()) + "(" + num + "% ↑)");
                    } else if (deltaScore < 0) {
                        // The minus sign is added by hand because percentage was taken from the
                        // absolute delta.
                        current.setAvgPercentage(StringUtils.formatNumber(current.getAvgScore()) + "(-" + num + "% ↓)");
                    } else {
                        current.setAvgPercentage(StringUtils.formatNumber(current.getAvgScore()) + "(-)");
                    }
                } else { // 等第
                    // Grades are compared by levelScore. A higher current value gets ↑, a lower
                    // one ↓, and an equal one "(-)" after the phase text.
                    double previousLevel = previous.getLevelScore();
                    double currentLevel = current.getLevelScore();
                    double deltaLevel = currentLevel - previousLevel;
                    if (deltaLevel > 0) {
                        current.setAvgPercentage(current.getAvgPhase() + "(↑)");
                    } else if (deltaLevel < 0) {
                        current.setAvgPercentage(current.getAvgPhase() + "(↓)");
                    } else {
                        current.setAvgPercentage(current.getAvgPhase() + "(-)");
                    }
                }
            }
        }
    }

    private void refreshAvgScoreFragment() {
        // Always targets page 1, the AvgScoreFragment, whichever page is showing. A null lookup
        // skips the refresh call.
        String name = "android:switcher:" + R.id.vp_score_detail + ":" + 1;
        AvgScoreFragment fragment = (AvgScoreFragment) getSupportFragmentManager().findFragmentByTag(name);
        if (fragment != null) {
            fragment.refresh();
        }
    }

    /**
     * Provides the three pages in a fixed order: score levels, average score, then detail.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            android.support.v4.app.Fragment fragment = null;
            switch (position) {
                case 0:
                    // FragmentPagerAdapter calls getItem only when no fragment with that page's
                    // tag exists yet. Each case then creates the page through its getInstance.
                    fragment = ScoreLevelFragment.getInstance();
                    break;
                case 1:
                    fragment = AvgScoreFragment.getInstance();
                    break;
                case 2:
                    fragment = DetailFragment.getInstance();
                    break;
                // Positions outside 0 to 2 return null; getCount keeps the pager within that
                // range.
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title comes from the string array loaded in initViews.
            return titles[position];
        }
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i2) { }

        @Override
        public void onPageSelected(int i) {
            // Each time page 1 becomes selected, the average page refreshes, so it picks up data
            // that loaded while it was off screen.
            if (i == 1) {
                refreshAvgScoreFragment();
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) { }
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        // Replaces any listener picked up in onAttachFragment.
        this.dataChangedListener = listener;
    }

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    /**
     * This getter and the ones below return null until the matching response has been handled.
     */
    public ApiExamsClassExamListResponse.StudentExam getSelectedStudentExam() {
        return selectedStudentExam;
    }

    public ApiExamsClassExamAvgResponse.AvgScore getCurrentAvgScore() {
        return currentAvgScore;
    }

    public List<ApiExamsClassExamAvgResponse.AvgScore> getHistoryAvgScores() {
        return historyAvgScores;
    }

    public ArrayList<ApiExamsClassExamAvgResponse.SchoolExamLevel> getSchoolExamLevels() {
        return schoolExamLevels;
    }
}
