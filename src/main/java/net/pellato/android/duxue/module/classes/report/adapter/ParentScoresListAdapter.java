/*
 * Binds a list of one student's exam statistics to rows that show the curriculum, the exam name
 * with its date, a percentage line and a score line. Which values fill the last two lines depends
 * on the entry's level type. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package net.pellato.android.duxue.module.classes.report.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.util.List;

import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.entity.response.ApiExamsExamStatisticsResponse;

public class ParentScoresListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The adapter holds the caller's list by reference, so the caller changes rows by editing that
     * list and then calling notifyDataSetChanged.
     */
    private List<ApiExamsExamStatisticsResponse.StudentExam> examList;
    private Context context;

    public ParentScoresListAdapter(List<ApiExamsExamStatisticsResponse.StudentExam> examList, Context context) {
        this.examList = examList;
        this.context = context;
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
        // The position is used as the id, so ids change when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.scores_list_item, parent, false);
            holder = new ViewHolder();

            holder.curriculumView = (TextView) convertView.findViewById(R.id.tv_curriculum_name);
            holder.examDateView = (TextView) convertView.findViewById(R.id.tv_exam_name_date);
            holder.percentageView = (TextView) convertView.findViewById(R.id.tv_exam_percentage);
            holder.scoreView = (TextView) convertView.findViewById(R.id.tv_exam_score);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ApiExamsExamStatisticsResponse.StudentExam exam = examList.get(position);

        holder.curriculumView.setText(exam.getCurriculumName());

        StringBuffer examInfo = new StringBuffer();
        // Builds the name and the date into one line separated by a space; the date field is in
        // seconds and is scaled to milliseconds with long arithmetic.
        examInfo.append(exam.getExamName()).append(" ").append(TimeUtil.formatDateOnly(exam.getExamDate() * 1000L));
        holder.examDateView.setText(examInfo.toString());

        // Here the level type is a String compared against "1", so a null level type would throw
        // here.
        if (exam.getLevelType().equals("1")) {
            // For a numeric exam, score 85 with percentage P shows "85(P)".
            holder.percentageView.setText(StringUtils.formatNumber(exam.getExamScore()) + "(" + exam.getExamPercentage() + ")");

            // When exam info is present it replaces the percentage line completely. That line then
            // shows the raw score, without formatNumber, followed by the info in parentheses, and
            // the percentage is dropped.
            if (!TextUtils.isEmpty(exam.getExamInfo())) {
                holder.percentageView.setText(exam.getExamScore() + "(" + exam.getExamInfo() + ")");
            }

            // The score line shows the same formatted score as the percentage line.
            holder.scoreView.setText(StringUtils.formatNumber(exam.getExamScore()));
        } else {
            // For a non-numeric level type, the phase text takes the place of the score,
            // optionally followed by the exam info in parentheses.
            holder.percentageView.setText(exam.getScorePhase());

            if (!TextUtils.isEmpty(exam.getExamInfo())) {
                holder.percentageView.setText(exam.getScorePhase() + "(" + exam.getExamInfo() + ")");
            }

            // In this case the second line shows the average phase rather than the student's own.
            holder.scoreView.setText(exam.getAvgPhase());
        }

        return convertView;
    }

    static final class ViewHolder {
        TextView curriculumView;
        TextView examDateView;
        TextView percentageView;
        TextView scoreView;
    }

}
