package net.pellato.android.duxue.module.classes.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.util.List;

import net.pellato.android.duxue.entity.response.TeachersShowTeacherHomeworkResponse;

/**
 * @file ShowHomeworkAdapter
 * @brief 作业展示的adapt
 */
public class ShowHomeworkAdapter extends BaseAdapter {
    private Context context;

    private List<TeachersShowTeacherHomeworkResponse.Homework> homeworks;

    static final class ViewHolder {

        LinearLayout topLayout;
        TextView timeText, weekDayText, dateText;
        TextView titleText;
        ImageView attachMark;
        TextView contentText;
        TextView fromUserText;
        ImageView unreadIcon;
    }

    public ShowHomeworkAdapter(Context context,
                               List<TeachersShowTeacherHomeworkResponse.Homework> homeworks) {
        this.context = context;
        this.homeworks = homeworks;
    }


    @Override
    public int getCount() {
        return homeworks.size();
    }

    @Override
    public Object getItem(int position) {
        return homeworks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the list position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            // With a null parent, the layout_* attributes on the item layout's root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.show_homework_list_item, null);
            vh = new ViewHolder();
            vh.topLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_top);
            vh.timeText = (TextView) convertView.findViewById(R.id.tv_item_time);
            vh.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            vh.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            vh.weekDayText = (TextView) convertView.findViewById(R.id.tv_week_day);
            vh.attachMark = (ImageView) convertView.findViewById(R.id.tv_attach_mark);
            vh.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            vh.fromUserText = (TextView) convertView.findViewById(R.id.tv_from_user);
            vh.unreadIcon = (ImageView) convertView.findViewById(R.id.iv_unread_icon);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        TeachersShowTeacherHomeworkResponse.Homework homework = homeworks.get(position);
        // A day header shows only on the first row of each day. This assumes same-day homeworks
        // are adjacent, and the first row always shows one.
        boolean sameDayWithPrevious = false;
        if (position != 0) {
            TeachersShowTeacherHomeworkResponse.Homework previousHomework = homeworks.get(position - 1);
            // Start times are seconds; converted to milliseconds for TimeUtil.
            long thisDay = homework.getStartTime() * 1000L;
            long previousDay = previousHomework.getStartTime() * 1000L;
            sameDayWithPrevious = TimeUtil.isSameDay(thisDay, previousDay);
        }

        if (homework.isRead()) {
            // INVISIBLE keeps the icon's space so rows stay aligned. The attach mark below uses
            // GONE and collapses.
            vh.unreadIcon.setVisibility(View.INVISIBLE);
        } else {
            vh.unreadIcon.setVisibility(View.VISIBLE);
        }
        if (sameDayWithPrevious) {
            vh.topLayout.setVisibility(View.GONE);
        } else {
            vh.topLayout.setVisibility(View.VISIBLE);
        }

        // Every visibility is set both ways because recycled rows keep their earlier state.
        if (homework.isAttach()) {
            vh.attachMark.setVisibility(View.VISIBLE);
        } else {
            vh.attachMark.setVisibility(View.GONE);
        }

        String time = TimeUtil.formatDateOnly(homework.getStartTime() * 1000L);
        vh.timeText.setText(time);

        String weekDay = TimeUtil.getCurriculumColumnTitle(homework.getStartTime() * 1000L);
        vh.weekDayText.setText(weekDay);
        vh.dateText.setText(TimeUtil.getDayOfMonthLabel(homework.getStartTime() * 1000L));
        vh.titleText.setText(homework.getCurriculumName());
        vh.contentText.setText(homework.getDetail());
        // The label and publisher name are joined directly, so any separator must be in the string
        // resource.
        vh.fromUserText.setText(context.getResources().getString(R.string.release_teacher) + homework.getPublishUser());

        return convertView;
    }
}
