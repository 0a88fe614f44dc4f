/*
 * Backs a swipeable list of a teacher's homework. Row creation is split from binding: generateView
 * inflates a row and stores its views in a ViewHolder tag, and fillValues binds one Homework to a
 * row that may be recycled. updateSelection switches edit mode, swaps in the list of chosen
 * homeworks and refreshes every row so the checkboxes match. Delete-button and detail taps are
 * passed by position to deleteListener, a field inherited from MyBaseSwipeAdapter. The host turns
 * that position back into data through getHomework.
 */
package net.pellato.android.duxue.module.classes.homework.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.common.widget.MyBaseSwipeAdapter;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherClassesResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherHomeworkResponse;

/**
 * Swipeable list of a teacher's homework. Rows are built once in generateView and filled in
 * fillValues. In edit mode a checkbox shows whether the homework is in the selected list.
 */
public class HomeworkManagementListAdapter extends MyBaseSwipeAdapter {

    static final class ViewHolder {
        TextView title;
        TextView date;
        TextView content;
        TextView classes;

        CheckBox checkBox;
        Button deleteButton;
        LinearLayout detailLayout;
    }

    private Context context;
    private boolean editMode = false;
    /**
     * This list is read only in edit mode, through contains, so it relies on Homework equality. It
     * must be non-null whenever editMode is true, which updateSelection ensures by setting both
     * fields together.
     */
    private List<TeachersShowTeacherHomeworkResponse.Homework> selectedHomeworks;
    private List<TeachersShowTeacherHomeworkResponse.Homework> homeworks;

    public HomeworkManagementListAdapter(Context context, List<TeachersShowTeacherHomeworkResponse.Homework> homeworks) {
        this.context = context;
        this.homeworks = homeworks;

    }

    public void updateSelection(boolean editMode, List<TeachersShowTeacherHomeworkResponse.Homework> selectedHomeworks) {
        this.editMode = editMode;
        this.selectedHomeworks = selectedHomeworks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return homeworks.size();
    }

    @Override
    public Object getItem(int position) {
        return getHomework(position);
    }

    @Override
    public long getItemId(int position) {
        // Unlike the attachment adapters, the id comes from the homework itself, so it stays with
        // the item when its position changes.
        return homeworks.get(position).getId();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Tells the swipe base class which view inside the row layout acts as the swipe container.
        return R.id.swipe;
    }

    public TeachersShowTeacherHomeworkResponse.Homework getHomework(int position) {
        return homeworks.get(position);
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_lv_homework_management, parent,
                false);
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.title = (TextView) view.findViewById(R.id.tv_title);
        viewHolder.date = (TextView) view.findViewById(R.id.tv_date);
        viewHolder.content = (TextView) view.findViewById(R.id.tv_content);
        viewHolder.classes = (TextView) view.findViewById(R.id.tv_classes);
        viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        viewHolder.deleteButton = (Button) view.findViewById(R.id.delete);
        viewHolder.detailLayout = (LinearLayout) view.findViewById(R.id.ll_detail);
        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void fillValues(final int position, View view) {
        ViewHolder vh = (ViewHolder) view.getTag();
        TeachersShowTeacherHomeworkResponse.Homework homework = homeworks.get(position);
        // The checked state is set in both directions because a recycled row may still hold the
        // previous item's state.
        if (editMode) {
            vh.checkBox.setVisibility(View.VISIBLE);
            if (selectedHomeworks.contains(homework))
                vh.checkBox.setChecked(true);
            else
                vh.checkBox.setChecked(false);
        } else {
            vh.checkBox.setVisibility(View.GONE);
        }
        vh.title.setText(homework.getCurriculumName());

        // The attachment marker appears if either the server attachments or the local attachments
        // are non-empty. Otherwise the drawable is cleared, so a recycled row does not keep it.
        if (homework.getAttaches() != null && homework.getAttaches().size() > 0 ||
                homework.getLocalAttaches() != null && homework.getLocalAttaches().size() > 0) {
            vh.title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_has_attach,
                    0);
        } else {
            vh.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The start time is treated as seconds since the epoch; the long literal makes the
        // multiplication happen in long arithmetic.
        Date time = new Date(homework.getStartTime() * 1000L);
        String date = null;
        if (DateUtils.isToday(time.getTime())) {
            date = context.getResources().getString(R.string.today);
        } else if (DateUtils.isToday(time.getTime() + DateUtils.DAY_IN_MILLIS)) {
            date = context.getResources().getString(R.string.yesterday);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(time);
            date = TimeUtil.formatLocalizedDate(time);
        }

        vh.date.setText(date);
        vh.content.setText(homework.getSubDetail());
        if (homework.getClasses() != null && homework.getClasses().size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (TeachersShowTeacherClassesResponse.Clazz clz : homework.getClasses())
                sb.append(clz.getClassName()).append(", ");
            // Each class name is appended with ", ", then the last two characters are cut: "A, B,
            // " becomes "A, B".
            sb.delete(sb.length() - 2, sb.length());
            vh.classes.setText(sb.toString());
        } else {
            // The text is cleared rather than left alone so that a recycled row does not show
            // another homework's classes.
            vh.classes.setText("");
        }

        // Both listeners are replaced on every bind, so each one captures the position this row
        // now shows, not the position it was first built for.
        vh.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteListener.onDeleteClick(position);
            }
        });
        vh.detailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteListener.onItemClick(position);

            }
        });

    }

}
