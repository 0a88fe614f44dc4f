/*
 * Shows, for the exam currently selected in the hosting TeacherScoreDetailActivity, how many
 * students fall into each score phase, as a column chart and as a list of phase and count rows.
 * onCreateView binds the views, registers this fragment as the activity's data-changed listener
 * and starts loadExamPhases if an exam is already selected. Each usable network or cached response
 * copies the phases into examLevels, and then drawChart and updateViews both read that list. The
 * loading flag and the exam id captured per request keep one request in flight at a time, and
 * results are drawn only while they still match the selected exam.
 */
package net.pellato.android.duxue.module.classes.report.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.request.ApiExamsClassExamPhaseRequest;
import net.pellato.android.duxue.entity.response.ApiExamsClassExamListResponse;
import net.pellato.android.duxue.entity.response.ApiExamsClassExamPhaseResponse;
import net.pellato.android.duxue.module.classes.report.TeacherScoreDetailActivity;

/**
 * Class name: ScoreLevelFragment
 * <p/>
 * Fragment for displaying score-level report
 */
public class ScoreLevelFragment extends Fragment implements TeacherScoreDetailActivity.OnDataChangedListener {
    /**
     * One shared instance is created eagerly; getInstance builds a fresh one only after onDestroy
     * has cleared this reference.
     */
    private static ScoreLevelFragment instance = new ScoreLevelFragment();
    private ColumnChartView chartView;
    private TextView examNameDateView;
    private LinearLayout detailContainer;
    private List<ApiExamsClassExamPhaseResponse.ExamLevel> examLevels;
    private TeacherScoreDetailActivity activity;
    private LayoutInflater inflater;
    private boolean loading = false;

    public static ScoreLevelFragment getInstance() {
        if (instance == null) {
            instance = new ScoreLevelFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_score_level, null);
        // Kept so updateViews can inflate one row per score phase after the response arrives.
        this.inflater = inflater;
        detailContainer = (LinearLayout) rootView.findViewById(R.id.score_level_detail);
        chartView = (ColumnChartView) rootView.findViewById(R.id.chart);
        examNameDateView = (TextView) rootView.findViewById(R.id.tv_exam_name_date);
        // The activity is cast directly, so this fragment only works inside
        // TeacherScoreDetailActivity; registering as its listener lets an exam change trigger
        // onDataChanged and a reload.
        activity = (TeacherScoreDetailActivity) getActivity();
        ((TeacherScoreDetailActivity) getActivity()).setOnDataChangedListener(this);

        // Check if the exam data exists in activity
        if (activity.getSelectedStudentExam() != null) {
            loadExamPhases();
        }

        return rootView;
    }

    /**
     * Requires a selected exam and a filled examLevels list, which is why it is only called from
     * the response callbacks. The exam date is multiplied by 1000 to turn seconds into
     * milliseconds for formatting, so 1500000000 becomes 1500000000000.
     */
    public void updateViews() {
        ApiExamsClassExamListResponse.StudentExam exam = activity.getSelectedStudentExam();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(exam.getExamName()).append(" ").append(TimeUtil.formatDateOnly(exam.getExamDate() * 1000L));
        examNameDateView.setText(stringBuffer.toString());

        // Clearing first keeps rows from a previous load from piling up when the same or another
        // exam is loaded again.
        detailContainer.removeAllViews();
        for (int i = 0; i < examLevels.size(); i++) {
            ApiExamsClassExamPhaseResponse.ExamLevel level = examLevels.get(i);
            View entry = inflater.inflate(R.layout.fragment_score_level_item, null);
            ((TextView) entry.findViewById(R.id.level)).setText(level.getScorePhase());
            ((TextView) entry.findViewById(R.id.number)).setText(String.valueOf(level.getScoreNumber()));
            detailContainer.addView(entry);
        }
    }

    /**
     * Builds one single-value column per phase, labelled with its count and paired by index with
     * an x-axis label carrying the phase name. Columns take colors by index from
     * Constant.THEME_COLORS while colors last, and any later ones keep the library's default. The
     * largest count is tracked to scale the y-axis and the viewport.
     */
    public void drawChart() {
        List<Column> columns = new ArrayList<>();
        List<AxisValue> axisValueList = new ArrayList<>();
        int maxNumber = 0;

        for (int i = 0; i < examLevels.size(); i++) {
            ApiExamsClassExamPhaseResponse.ExamLevel level = examLevels.get(i);
            Column column = new Column();
            List<SubcolumnValue> values = new ArrayList<>();
            SubcolumnValue subcolumnValue = new SubcolumnValue(level.getScoreNumber()).setLabel(level.getScoreNumber() + "");
            if (i < Constant.THEME_COLORS.length) {
                subcolumnValue.setColor(Color.parseColor(Constant.THEME_COLORS[i]));
            }
            values.add(subcolumnValue);
            axisValueList.add(new AxisValue(i).setLabel(level.getScorePhase()));
            if (level.getScoreNumber() > maxNumber) {
                maxNumber = level.getScoreNumber();
            }
            column.setValues(values);
            column.setHasLabels(true);
            columns.add(column);
        }

        ColumnChartData data = new ColumnChartData(columns);

        // Customize the X-Axis
        Axis xAxis = new Axis().setAutoGenerated(false);
        xAxis.setValues(axisValueList);

        // Customize the Y-Axis
        // Calculate max int and step based on the max-left number
        int axisMax = maxNumber, axisStep = 1;
        // The axis range is picked by tier from the largest count: 7 gives 0 to 10 in steps of 1,
        // 15 gives 0 to 20 in steps of 4, 25 gives 0 to 30 in steps of 6, and 42 gives 0 to 42 in
        // steps of 10.
        if (maxNumber < 10) {
            axisMax = 10;
            axisStep = 1;
        } else if (maxNumber < 20) {
            axisMax = 20;
            axisStep = 4;
        } else if (maxNumber < 30) {
            axisMax = 30;
            axisStep = 6;
        } else {
            axisMax = maxNumber;
            axisStep = 10;
        }
        Axis yAxis = Axis.generateAxisFromRange(0, axisMax, axisStep).setHasLines(true);
        data.setAxisXBottom(xAxis);
        data.setAxisYLeft(yAxis);

        // Update the chart
        chartView.setColumnChartData(data);
        chartView.setZoomEnabled(false);    // Disable zooming

        // Tricks for displaying bars correctly
        Viewport vp = new Viewport(chartView.getMaximumViewport());
        vp.bottom = 0;
        vp.top = (int) (maxNumber * 1.2 + 2);
        chartView.setMaximumViewport(vp);
        chartView.setCurrentViewport(vp);
        chartView.setZoomEnabled(false);
    }

    public void loadExamPhases() {
        // The selected exam's id is captured when the request is built and must not be null here;
        // callbacks compare it with the exam selected at that time, so a reply for an exam the
        // user has since left is not drawn.
        final int examId = activity.getSelectedStudentExam().getExamId();
        ApiExamsClassExamPhaseRequest request = new ApiExamsClassExamPhaseRequest(NormalUtil.getCurrentClassId(), examId,
                new ResponseListener<ApiExamsClassExamPhaseResponse>() {
                    @Override
                    public void onResponse(ApiExamsClassExamPhaseResponse response) {
                        // A null response or an empty phase list leaves the previous chart and
                        // rows as they were.
                        if (response != null && response.getSchoolStudentExams() != null && response.getSchoolStudentExams().size() > 0 && activity.getSelectedStudentExam().getExamId() == examId) {
                            examLevels = new ArrayList<>(response.getSchoolStudentExams());
                            drawChart();
                            updateViews();
                        }
                    }

                    @Override
                    public void onCacheResponse(ApiExamsClassExamPhaseResponse response) {
                        // Cached data passes the same checks, so stored phases can appear before
                        // the network reply redraws them.
                        if (response != null && response.getSchoolStudentExams() != null && response.getSchoolStudentExams().size() > 0 && activity.getSelectedStudentExam().getExamId() == examId) {
                            examLevels = new ArrayList<>(response.getSchoolStudentExams());
                            drawChart();
                            updateViews();
                        }
                    }

                    @Override
                    public void onStart() {
                        loading = true;
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A server-supplied error text carried by CustomError is shown when it is
                        // non-empty; any other failure shows the generic internet error string.
                        if (error instanceof CustomError) {
                            CustomError customError = (CustomError) error;
                            if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null) {
                                if (!TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                                    Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        loading = false;
                        // If the selection changed while this request ran, onDataChanged skipped
                        // its reload because loading was set, so a request for the newly selected
                        // exam starts here.
                        if (activity.getSelectedStudentExam().getExamId() != examId) {
                            loadExamPhases();
                        }
                    }
                });
        // Caching is enabled so later loads of the same exam can get onCacheResponse before the
        // network answers.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static reference is cleared only while it still points at this fragment, so a newer
        // instance created by getInstance is not dropped.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onDataChanged() {
        // Ignored while a request is running; onFinish compares exam ids afterwards and catches
        // up.
        if (!loading) {
            loadExamPhases();
        }
    }
}
