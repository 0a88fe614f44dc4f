/*
 * Shows the class average for the exam selected in the hosting TeacherScoreDetailActivity,
 * together with a line chart of past averages. All data is read from that activity, and the
 * fragment keeps none of its own. refresh is the entry point: it runs only after onCreateView has
 * bound the views and the activity and both required values exist, and then calls showSummary and
 * drawChart. The chart uses a 0–100 numeric axis or an axis with one row per level, chosen from
 * the first history entry. onDataChanged does nothing, and a single static instance is handed out
 * and cleared in onDestroy.
 */
package net.pellato.android.duxue.module.classes.report.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.entity.response.ApiExamsClassExamAvgResponse;
import net.pellato.android.duxue.module.classes.report.TeacherScoreDetailActivity;

public class AvgScoreFragment extends Fragment implements TeacherScoreDetailActivity.OnDataChangedListener {
    /**
     * The instance is created eagerly; getInstance makes a new one only after onDestroy has
     * cleared this field.
     */
    private static AvgScoreFragment instance = new AvgScoreFragment();

    private TextView examNameView;
    private TextView percentageView;
    private TextView scoreView;
    private LineChartView chartView;

    private TeacherScoreDetailActivity activity;

    public static AvgScoreFragment getInstance() {
        if (instance == null) {
            instance = new AvgScoreFragment();
        }

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score_avg, null);

        examNameView = (TextView) view.findViewById(R.id.tv_exam_name);
        percentageView = (TextView) view.findViewById(R.id.tv_exam_percentage);
        scoreView = (TextView) view.findViewById(R.id.tv_exam_score);
        chartView = (LineChartView) view.findViewById(R.id.chart);

        // The host must be a TeacherScoreDetailActivity, or this cast throws; every later method
        // reads its data through this reference.
        activity = (TeacherScoreDetailActivity) getActivity();

        return view;
    }

    public void showSummary() {
        //成绩概览
        StringBuffer stringBuffer = new StringBuffer();
        // The header combines the selected exam's name with its date, which is stored in seconds
        // and scaled to milliseconds.
        stringBuffer.append(activity.getSelectedStudentExam().getExamName()).append(" ").append(TimeUtil.formatDateOnly(activity.getSelectedStudentExam().getExamDate() * 1000L));
        examNameView.setText(stringBuffer.toString());

        // Level type 1 shows the numeric average score; otherwise the average level score is
        // turned into a level name.
        if (activity.getCurrentAvgScore().getLevelType() == 1) {
            percentageView.setText(activity.getCurrentAvgScore().getAvgPercentage());
            scoreView.setText(StringUtils.formatNumber(activity.getCurrentAvgScore().getExamScore()));
        } else {
            percentageView.setText(activity.getCurrentAvgScore().getAvgPercentage());
            String LevelName = "";
            if (activity.getSchoolExamLevels() != null) {
                // The loop does not break, so the last level with an equal score wins, and with no
                // match the score view is set to an empty string.
                for (ApiExamsClassExamAvgResponse.SchoolExamLevel level : activity.getSchoolExamLevels()) {
                    LevelName = activity.getCurrentAvgScore().getLevelScore() == level.getLevelScore() ? level.getLevelName() : LevelName;
                }
            }
            scoreView.setText(LevelName);
        }
    }

    private void drawChart() {
        List<ApiExamsClassExamAvgResponse.AvgScore> historyAvgScores = activity.getHistoryAvgScores();

        // With no history the chart is left as it was.
        if (historyAvgScores == null || historyAvgScores.size() == 0) {
            return;
        }

        List<Line> lines = new ArrayList<>();
        List<PointValue> values = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();

        Axis yAxis = null;
        // maxY is the top of both viewports. It stays 100 for numeric scores and for a level chart
        // that has no level list.
        int maxY = 100;

        // The whole chart takes its mode from the first entry's level type only.
        if (historyAvgScores.get(0).getLevelType() == 2) {

            ArrayList<ApiExamsClassExamAvgResponse.SchoolExamLevel> levels = activity.getSchoolExamLevels();

            if (levels != null && levels.size() > 0) {
                List<AxisValue> levelAxisValues = new ArrayList<>();
                // Each level's index becomes its y value, so levels are evenly spaced; with 4
                // levels the axis runs 0..3 and maxY becomes 3.
                for (int i = 0; i < levels.size(); i++) {
                    AxisValue v = new AxisValue(i);
                    v.setLabel(levels.get(i).getLevelName());
                    levelAxisValues.add(v);
                }

                yAxis = new Axis(levelAxisValues).setHasLines(true).setMaxLabelChars(4).setTextSize(10);
                maxY = levels.size() - 1;
            } else {
                yAxis = new Axis().setHasLines(true).setMaxLabelChars(4).setTextSize(10).setAutoGenerated(true);
            }


            for (int i = 0; i < historyAvgScores.size(); i++) {
                // An exam whose level score matches no level adds no point, but it still gets an
                // x-axis label, so the line skips that slot.
                for (int j = 0; levels != null && j < levels.size(); j++) {
                    if (levels.get(j).getLevelScore() == historyAvgScores.get(i).getLevelScore()) {
                        PointValue value = new PointValue(i, j);
                        value.setLabel(levels.get(j).getLevelName());
                        values.add(value);
                        break;
                    }
                }

                AxisValue v = new AxisValue(i);
                v.setLabel(formatExamLabel(historyAvgScores.get(i)));
                axisValues.add(v);
            }
        } else if (historyAvgScores.get(0).getLevelType() == 1) {
            // Numeric mode plots raw averages on a fixed axis from 0 to 100 with ticks every 10.
            yAxis = Axis.generateAxisFromRange(0f, 100f, 10f).setHasLines(true).setMaxLabelChars(4).setTextSize(10);

            // 将数据填入图表
            for (int i = 0; i < historyAvgScores.size(); i++) {
                PointValue value = new PointValue(i, (float) historyAvgScores.get(i).getAvgScore());
                value.setLabel(StringUtils.formatNumber(historyAvgScores.get(i).getAvgScore()));
                values.add(value);

                AxisValue v = new AxisValue(i);
                v.setLabel(formatExamLabel(historyAvgScores.get(i)));
                axisValues.add(v);
            }
        } else {
            // Any other level type draws nothing.
            return;
        }

        Line line = new Line(values);
        line.setColor(ChartUtils.COLORS[0]);
        line.setHasLabels(true);
        lines.add(line);

        LineChartData data = new LineChartData(lines);

        data.setAxisYLeft(yAxis);

        // The x labels are the two-line date/name strings built by formatExamLabel.
        Axis xAxis = new Axis(axisValues).setHasLines(true).setLineColor(Color.LTGRAY).setMaxLabelChars(6).setTextSize(10);

        data.setAxisXBottom(xAxis);

        data.setBaseValue(Float.NEGATIVE_INFINITY);

        chartView.setZoomEnabled(true);
        chartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        chartView.setLineChartData(data);
        // 设置缩放比例
        chartView.setMaxZoom(2.0f);
        chartView.setZoomType(ZoomType.HORIZONTAL);

        // 设置预览窗口
        Viewport viewport = new Viewport(chartView.getMaximumViewport());
        // The maximum viewport spans x from 0 to the exam count and y from 0 to maxY, which bounds
        // scrolling and zooming.
        viewport.bottom = 0.0f;
        viewport.top = maxY;
        viewport.left = 0;
        viewport.right = historyAvgScores.size();
        Viewport initViewport = new Viewport(chartView.getCurrentViewport());
        initViewport.bottom = 0.0f;
        initViewport.top = maxY;
        // This picks the first visible window. 3 exams show 0..3, 5 exams show 0..4, and 8 exams
        // show 3..7, which are the last five points.
        if (historyAvgScores.size() < 4) {
            // 如果小于4次考试，全部显示并靠左
            initViewport.left = 0;
            initViewport.right = historyAvgScores.size();
        } else if (historyAvgScores.size() < 6) {
            // 如果4次或5次考试，从左边开始显示
            initViewport.left = 0;
            initViewport.right = historyAvgScores.size() - 1;
        } else {
            // 如果6次及以上考试，显示最近5次
            initViewport.left = historyAvgScores.size() - 5;
            initViewport.right = historyAvgScores.size() - 1;
        }

        // The maximum viewport is set before the current one so that the initial window falls
        // inside the scrollable bounds.
        chartView.setMaximumViewport(viewport);
        chartView.setCurrentViewport(initViewport);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still points to this fragment, so destroying an old copy
        // does not drop a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onDataChanged() {
    }

    public void refresh() {
        // The summary needs both the selected exam and the current average; without either,
        // nothing is shown or drawn.
        if (activity.getSelectedStudentExam() == null || activity.getCurrentAvgScore() == null) {
            return;
        }
        showSummary();
        drawChart();
    }

    /**
     * Builds an x-axis label of the date as year/month/day, a line break, and the exam name cut to
     * its first 5 characters; a null name would throw here.
     */
    private String formatExamLabel(ApiExamsClassExamAvgResponse.AvgScore avgScore) {
        // A new formatter is made on each call, using the device's default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        String examName = avgScore.getExamName();

        if (examName.length() > 5) {
            examName = examName.substring(0, 5);
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append(df.format(new Date(avgScore.getExamDate() * 1000L))).append("\n").append(examName);

        return buffer.toString();
    }
}
