package net.pellato.android.duxue.module.classes.report.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;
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
import net.pellato.android.duxue.entity.response.ApiExamsClassExamStatisticsResponse;

/**
 * Each row shows an exam header and a column chart with one column per score phase, whose height
 * is that phase's getScoreNumber().
 */
public class TeacherScoresListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ApiExamsClassExamStatisticsResponse.StudentExam> examList;

    public TeacherScoresListAdapter(List<ApiExamsClassExamStatisticsResponse.StudentExam> examList, Context context) {
        this.examList = examList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return examList.size();
    }

    @Override
    public Object getItem(int position) {
        return examList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.teacher_scores_list_item, parent, false);
            holder = new ViewHolder();

            holder.curriculumView = (TextView) convertView.findViewById(R.id.tv_curriculum_name);
            holder.examView = (TextView) convertView.findViewById(R.id.tv_exam_name_date);
            holder.chartView = (ColumnChartView) convertView.findViewById(R.id.chart);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ApiExamsClassExamStatisticsResponse.StudentExam exam = examList.get(position);

        holder.curriculumView.setText(exam.getCurriculumName());
        StringBuffer examInfo = new StringBuffer();
        examInfo.append(exam.getExamName()).append(" ").append(TimeUtil.formatDateOnly(exam.getExamDate() * 1000L));
        holder.examView.setText(examInfo.toString());

        // Chart data is rebuilt on every bind because a recycled row may still hold another exam's
        // chart.
        List<Column> columns = new ArrayList<>();
        List<ApiExamsClassExamStatisticsResponse.Phase> list = exam.getList();
        List<AxisValue> axisValues = new ArrayList<>();
        int maxScore = 0;

        for (int i = 0; i < list.size(); i++) {
            ApiExamsClassExamStatisticsResponse.Phase phase = list.get(i);
            Column column = new Column();
            List<SubcolumnValue> values = new ArrayList<>();
            SubcolumnValue value = new SubcolumnValue(phase.getScoreNumber()).setLabel("" + phase.getScoreNumber());
            // Only the first THEME_COLORS.length columns get a theme color; later columns are left
            // without setColor.
            if (i < Constant.THEME_COLORS.length) {
                value.setColor(Color.parseColor(Constant.THEME_COLORS[i]));
            }
            values.add(value);
            axisValues.add(new AxisValue(i).setLabel(phase.getScorePhase()));

            // maxScore starts at 0, so an empty phase list yields 0 and falls into the smallest
            // axis tier below.
            if (phase.getScoreNumber() > maxScore) {
                maxScore = phase.getScoreNumber();
            }

            column.setValues(values);
            column.a(true);
            columns.add(column);
        }

        ColumnChartData data = new ColumnChartData(columns);

        Axis xAxis = new Axis().a(false);
        xAxis.setValues(axisValues);

        int step;
        int max;
        // Axis tiers: maxScore 7 gives 0..10 by 1, 15 gives 0..20 by 4, 25 gives 0..30 by 6, and
        // 42 gives 0..42 by 10.
        if (maxScore < 10) {
            max = 10;
            step = 1;
        } else if (maxScore < 20) {
            max = 20;
            step = 4;
        } else if (maxScore < 30) {
            max = 30;
            step = 6;
        } else {
            max = maxScore;
            step = 10;
        }

        Axis yAxis = Axis.generateAxisFromRange(0.0f, max, step).b(true);

        data.a(xAxis);
        data.b(yAxis);

        holder.chartView.setColumnChartData(data);

        // The copy keeps the library's left and right bounds. The top leaves headroom: maxScore 15
        // gives (int)(15*1.2+2) = 20, and maxScore 0 gives 2.
        Viewport viewport = new Viewport(holder.chartView.getMaximumViewport());
        viewport.bottom = 0.0f;
        viewport.top = (int) (maxScore * 1.2 + 2);
        holder.chartView.setMaximumViewport(viewport);
        holder.chartView.setCurrentViewport(viewport);
        // Zoom is off so each row always shows the whole fixed viewport.
        holder.chartView.setZoomEnabled(false);

        return convertView;
    }

    static final class ViewHolder {
        TextView curriculumView;
        TextView examView;
        ColumnChartView chartView;
    }

}
