/*
 * Binds the per-student results of one class exam to rows that show the student name, the student
 * number and the score. It reuses the history-row layout, so the view with the time id shows the
 * student number. Rows are recycled through a ViewHolder kept in each view's tag.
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

import java.util.List;

import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.entity.response.ApiExamsClassExamDetailResponse;

public class TeacherExamDetailListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The list is held by reference, not copied; the owner fills it and calls notifyDataSetChanged
     * to update the rows.
     */
    private List<ApiExamsClassExamDetailResponse.Student> studentList;

    public TeacherExamDetailListAdapter(List<ApiExamsClassExamDetailResponse.Student> studentList, Context context) {
        this.studentList = studentList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return studentList.size();
    }

    @Override
    public Object getItem(int position) {
        return studentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than the student.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // This is the same layout as the history list; only the meaning of its middle field
            // differs.
            convertView = inflater.inflate(R.layout.history_scores_list_item, parent, false);
            holder = new ViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.tv_exam_name);
            // The tv_exam_time view is reused to show the student number.
            holder.numberView = (TextView) convertView.findViewById(R.id.tv_exam_time);
            holder.scoreView = (TextView) convertView.findViewById(R.id.tv_exam_score);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ApiExamsClassExamDetailResponse.Student student = studentList.get(position);

        holder.nameView.setText(student.getStudentName());
        holder.numberView.setText(student.getStudentNumber());

        // Level type 1 shows the formatted numeric score; any other value shows the phase text.
        if (student.getLevelType() == 1) {
            holder.scoreView.setText(StringUtils.formatNumber(student.getExamScore()));
        } else {
            holder.scoreView.setText(student.getScorePhase());
        }

        // Non-empty exam info is appended in parentheses after the score already set, so phase "A"
        // with info "X" shows "A(X)".
        if(!TextUtils.isEmpty(student.getExamInfo())){
            holder.scoreView.setText(holder.scoreView.getText().toString() + "("+student.getExamInfo()+")");
        }

        return convertView;
    }

    /**
     * Holds a row's views so that recycled rows skip the lookups.
     */
    static final class ViewHolder {
        TextView nameView;
        TextView numberView;
        TextView scoreView;
    }

}
