/*
 * Shows one subject's result for a student, taken from the "exam" intent extra, and a line chart
 * of that student's history in the subject. onCreate reads the extra, initViews fills the header,
 * and initData starts a cached history request. The cache callback and the network callback both
 * refill historyScores, reverse it and call drawChart. drawChart plots either numeric scores on a
 * 0–100 axis or graded levels as indexes into the level list. The top-bar right button opens
 * ParentHistoryScoresActivity with the current historyScores, which stays empty until a response
 * with both exams and levels arrives.
 */
package net.pellato.android.duxue.module.classes.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.TimeUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.request.ApiExamsExamHistoryRequest;
import net.pellato.android.duxue.entity.response.ApiExamsExamHistoryResponse;
import net.pellato.android.duxue.entity.response.ApiExamsExamStatisticsResponse;

/**
 * 单科成绩详细情况
 */
public class ParentScoreDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String tag = ParentScoreDetailActivity.class.getSimpleName();
    private LineChartView chartView;
    private Context context;
    private ApiExamsExamStatisticsResponse.StudentExam exam;
    private List<ApiExamsExamHistoryResponse.SchoolStudentExam> historyScores;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);

        setContentView(R.layout.activity_score_detail);
        this.context = this;
        // exam must be non-null, because initViews and requestHistory dereference it without a
        // check.
        exam = (ApiExamsExamStatisticsResponse.StudentExam) getIntent().getSerializableExtra("exam");
        initViews();
        initData();
    }

    private void initViews() {
        findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_top_bar_title)).setText(exam.getCurriculumName());
        chartView = (LineChartView) findViewById(R.id.chart);
        TextView percentage = (TextView) findViewById(R.id.tv_exam_percentage);
        TextView score = (TextView) findViewById(R.id.tv_exam_score);
        TextView curriculumName = (TextView) findViewById(R.id.tv_curriculum_name);
        TextView examNameAndDate = (TextView) findViewById(R.id.tv_exam_name_date);

        // Level type "1" shows the score with the percentage in parentheses. When exam info is
        // non-empty, a second setText replaces that with the raw score and the info. Any other
        // type shows phase text instead.
        if(exam.getLevelType().equals("1")){
            percentage.setText(StringUtils.formatNumber(exam.getExamScore())+"("+exam.getExamPercentage()+")");
            if(!TextUtils.isEmpty(exam.getExamInfo())) {
                percentage.setText(exam.getExamScore() + "(" + exam.getExamInfo() + ")");
            }
            // The second text view holds the average, as a formatted number or as a phase string
            // depending on the branch.
            score.setText(StringUtils.formatNumber(exam.getAvgScore()));
        }else{
            percentage.setText(exam.getScorePhase());
            if(!TextUtils.isEmpty(exam.getExamInfo())) {
                percentage.setText(exam.getScorePhase()+ "(" + exam.getExamInfo() + ")");
            }
            score.setText(exam.getAvgPhase());
        }

        curriculumName.setText(exam.getCurriculumName());
        // The exam date is in seconds and is scaled to milliseconds. The L suffix keeps the
        // product in long arithmetic.
        examNameAndDate.setText(new StringBuffer()
                .append(exam.getExamName())
                .append(" ")
                .append(TimeUtil.formatDateOnly(exam.getExamDate() * 1000L)));
    }

    private void initData(){
        // This one instance is kept for the activity's life: callbacks clear and refill it, and
        // onClick passes it to the history screen.
        historyScores = new ArrayList<>();
        requestHistory();
    }

    private void drawChart(List<ApiExamsExamHistoryResponse.SchoolStudentExam> scores,
                           List<ApiExamsExamHistoryResponse.SchoolExamLevel> exam_levels){
        // The level list is reversed in place before the empty check. Callers pass a fresh copy of
        // the response's levels, so each draw reverses that copy once and a cache draw followed by
        // a network draw gives the same order.
        Collections.reverse(exam_levels);

        if(scores == null || scores.size() == 0){
            return;
        }
        //Axis
        Axis yAxis = null;

        List<Line> lines = new ArrayList<>();
        List<PointValue> points = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        // top becomes the viewport's upper y bound: 100 for numeric scores, or the last level
        // index for graded levels.
        int top = 100;
        // The first exam's level type decides the mode for every point.
        if(scores.get(0).getLevelType()==1){
            yAxis = Axis.generateAxisFromRange(0.0F, 100.0F, 10.0F)
                    .setHasLines(true).setMaxLabelChars(4).setTextSize(10);
            for (int i = 0; i < scores.size(); i++) {
                // x is the list index, so exams are evenly spaced whatever their dates, and each
                // point is labelled with its formatted score.
                PointValue point = new PointValue(i, (float) scores.get(i).getExamScore());
                point.setLabel(StringUtils.formatNumber(scores.get(i).getExamScore()));
                points.add(point);

                AxisValue axisValue = new AxisValue(i);
                axisValue.setLabel(formatExamLabel(scores.get(i)));
                axisValues.add(axisValue);
            }
        }else if(scores.get(0).getLevelType() == 2){
            if(exam_levels != null && exam_levels.size() > 0){
                List<AxisValue> grade = new ArrayList<>();
                for (int i = 0; i < exam_levels.size(); i++) {
                    AxisValue axisValue = new AxisValue(i);
                    axisValue.setLabel(exam_levels.get(i).getLevelName());
                    grade.add(axisValue);
                }
                yAxis = new Axis(grade).setHasLines(true).setMaxLabelChars(4).setTextSize(10);
                top = exam_levels.size() - 1;
            }else{
                yAxis = new Axis().setHasLines(true).setMaxLabelChars(4).setTextSize(10).setAutoGenerated(true);
            }
            for (int i = 0; i < scores.size(); i++) {
                // plot each exam at the index of its matching level
                for (int j = 0; j < exam_levels.size(); j++){
                    // A point's y is the index of the first level whose score equals the exam's
                    // level score. An exam with no match gets no point but still gets its x-axis
                    // label, so the line skips that column.
                    if(exam_levels.get(j).getLevelScore()==(scores.get(i).getLevelScore())){
                        PointValue point = new PointValue(i, j);
                        point.setLabel(exam_levels.get(j).getLevelName());
                        points.add(point);
                        break;
                    }
                }

                AxisValue axisValue = new AxisValue(i);
                axisValue.setLabel(formatExamLabel(scores.get(i)));
                axisValues.add(axisValue);
            }
        }else{
            // Any level type other than 1 or 2 leaves the chart untouched.
            return;
        }

        Line line = new Line(points);
        line.setColor(ChartUtils.COLORS[0]);
        line.setHasLabels(true);
        lines.add(line);

        LineChartData data = new LineChartData(lines);

        data.setAxisYLeft(yAxis);
        data.setAxisXBottom(new Axis(axisValues).setHasLines(true).setLineColor(Color.LTGRAY).setMaxLabelChars(6).setTextSize(10));
        data.setBaseValue(Float.NEGATIVE_INFINITY);

        chartView.setZoomEnabled(true);
        chartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        chartView.setLineChartData(data);
        chartView.setZoomType(ZoomType.HORIZONTAL);

        // The maximum viewport spans x from 0 to the exam count and y from 0 to top, which bounds
        // horizontal zoom and scroll.
        Viewport port = new Viewport(chartView.getMaximumViewport());
        port.bottom = 0;
        port.top = top;
        port.left = 0;
        port.right = scores.size();

        Viewport vp = new Viewport(chartView.getCurrentViewport());
        vp.bottom = 0;
        vp.top = top;
        // The initial window shows all points when there are fewer than 4, and stops at size-1 for
        // 4 or 5. For 6 or more it shows the last five: 8 exams give left 3 and right 7, and
        // earlier ones are reached by scrolling.
        if(scores.size()<4){
            vp.left = 0;
            vp.right = scores.size();
        }else if(scores.size()<6){
            vp.left = 0;
            vp.right = scores.size()-1;
        }else{
            vp.left = scores.size()-5;
            vp.right = scores.size()-1;
        }

        chartView.setMaximumViewport(port);
        chartView.setCurrentViewport(vp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_top_bar_back:finish();break;
            case R.id.tv_top_bar_right:
                Intent intent = new Intent(context,ParentHistoryScoresActivity.class);
                // The list is sent in its reversed, chart order. ArrayList is Serializable, so the
                // cast holds for the instance built in initData.
                intent.putExtra("history_scores", (Serializable) historyScores);
                startActivity(intent);
                break;
        }
    }

    /**
     * 历史成绩
     */
    private void requestHistory(){
        // History is requested per curriculum of the shown exam and per student of the current
        // class.
        ApiExamsExamHistoryRequest request = new ApiExamsExamHistoryRequest(exam.getCurriculumId(),
                Common.getInstance().getCurrentClass().getStudentId(),
                new ResponseListener<ApiExamsExamHistoryResponse>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCacheResponse(ApiExamsExamHistoryResponse response) {
                        // Only a response with at least one exam and a non-null level list
                        // replaces the data. Otherwise the previous chart and list stay.
                        if(response != null && response.getSchoolStudentExams() != null && response.getSchoolStudentExams().size() > 0){
                            if(response.getSchoolExamLevels() != null) {
                                historyScores.clear();
                                historyScores.addAll(response.getSchoolStudentExams());
                                // Reversing puts the response's first exam at the right end of the
                                // chart.
                                Collections.reverse(historyScores);
                                drawChart(historyScores, new ArrayList<>(response.getSchoolExamLevels()));
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onResponse(ApiExamsExamHistoryResponse response) {
                        if(response != null && response.getSchoolStudentExams() != null && response.getSchoolStudentExams().size() > 0){
                            // Same handling as the cache path, so a network result redraws over a
                            // chart drawn from cache.
                            if(response.getSchoolExamLevels() != null){
                                historyScores.clear();
                                historyScores.addAll(response.getSchoolStudentExams());
                                Collections.reverse(historyScores);
                                drawChart(historyScores, new ArrayList<>(response.getSchoolExamLevels()));
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A CustomError carrying a non-empty server message shows that message.
                        // Every other failure shows the generic internet_error string.
                        if(error instanceof CustomError){
                            CustomError customError = (CustomError) error;
                            if(customError != null
                                    && customError.getResponse() != null
                                    && customError.getResponse().getError() != null
                                    && !TextUtils.isEmpty(customError.getResponse().getError().getError())){
                                Toast.makeText(MyApplication.getInstance(),
                                        customError.getResponse().getError().getError(),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }else{
                                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // Caching lets a stored copy reach onCacheResponse, which handles it the same way as a
        // fresh response.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request,tag);
    }

    /**
     * 格式化考试名称
     */
    private String formatExamLabel(ApiExamsExamHistoryResponse.SchoolStudentExam exam){
        // Builds a two-line x-axis label: the date as yyyy/MM/dd, then the exam name cut to five
        // characters. For example, "Midterm Exam" becomes "Midte".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        String name = exam.getExamName();
        if(name.length() > 5){
            name = name.substring(0,5);
        }
        return new StringBuffer().append(simpleDateFormat.format(new Date(exam.getExamDate() * 1000L)))
                .append("\n")
                .append(name).toString();
    }
}
