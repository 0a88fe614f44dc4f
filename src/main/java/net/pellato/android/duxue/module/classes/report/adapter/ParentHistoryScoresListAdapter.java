/*
 * Binds a list of one student's past exam results to rows that show each exam's name, its date and
 * its score. Each row reads one entry from the list passed to the constructor, and recycled rows
 * reuse their cached text views.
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
import net.pellato.android.duxue.entity.response.ApiExamsExamHistoryResponse;

public class ParentHistoryScoresListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The adapter keeps the caller's list reference, not a copy, so getCount and getView follow
     * any changes made to that list once notifyDataSetChanged is called.
     */
    private List<ApiExamsExamHistoryResponse.SchoolStudentExam> examList;

    public ParentHistoryScoresListAdapter(List<ApiExamsExamHistoryResponse.SchoolStudentExam> examList, Context context) {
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
        // The position doubles as the row id, so ids are not stable when the list is reordered or
        // changed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The layout is inflated and its views looked up only for a new row; a recycled row gets
        // its holder back from the tag instead.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.history_scores_list_item, parent, false);
            holder = new ViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.tv_exam_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_exam_time);
            holder.scoreView = (TextView) convertView.findViewById(R.id.tv_exam_score);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ApiExamsExamHistoryResponse.SchoolStudentExam exam = examList.get(position);

        holder.nameView.setText(exam.getExamName());
        // examDate is treated as seconds and converted to milliseconds; the long literal keeps the
        // product in long arithmetic, since 1,500,000,000 × 1000 is far beyond the int range.
        holder.timeView.setText(TimeUtil.formatDateOnly(exam.getExamDate() * 1000L));

        // Level type 1 shows the formatted numeric score; any other level type shows the phase
        // text instead.
        if (exam.getLevelType() == 1) {
            holder.scoreView.setText(StringUtils.formatNumber(exam.getExamScore()));
        } else {
            holder.scoreView.setText(exam.getScorePhase());
        }

        // Extra exam info is appended in parentheses to whichever score text was set above, so
        // score "85" with info "X" shows "85(X)".
        if (!TextUtils.isEmpty(exam.getExamInfo())) {
            holder.scoreView.setText(holder.scoreView.getText().toString() + "(" + exam.getExamInfo() + ")");
        }

        return convertView;
    }

    /**
     * Caches the three text views of a row so that findViewById runs only once per inflated row.
     */
    static final class ViewHolder {
        TextView nameView;
        TextView timeView;
        TextView scoreView;
    }

}
