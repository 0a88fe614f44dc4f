/*
 * Fills list rows with today's leave records from UsersShowTodayLeavesResponse. It inflates
 * item_today_agree_leave_line only when no row is offered for reuse and caches the child views in
 * a ViewHolder tag. Each row shows the student's avatar, name, reason and a start–end time range.
 * It also shows a fixed done_agree label and a type section that appears only for a non-empty type
 * name.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;

import java.util.List;

import net.pellato.android.duxue.entity.response.UsersShowTodayLeavesResponse;

public class ShowTodayAgreeLeaveAdapter extends BaseAdapter {

    private static String logTag = ShowTodayAgreeLeaveAdapter.class.getSimpleName();
    Context context;
    Boolean enabled = false;
    /**
     * Held by reference; every position the list view requests is read straight from this list.
     */
    private List<UsersShowTodayLeavesResponse.Leaves> leaves;
    private LayoutInflater inflater;

    public ShowTodayAgreeLeaveAdapter(Context context, List<UsersShowTodayLeavesResponse.Leaves> leaves) {
        this.leaves = leaves;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return leaves.size();
    }

    @Override
    public Object getItem(int position) {
        return leaves.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // With no reusable row, inflate the layout and cache its seven views; otherwise read back
        // the holder set on the earlier inflation.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_today_agree_leave_line, null);

            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_head_portrait);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.reasonView = (TextView) convertView.findViewById(R.id.tv_reason);
            viewHolder.leaveTimeView = (TextView) convertView.findViewById(R.id.tv_leave_time);
            viewHolder.agreeStatusView = (TextView) convertView.findViewById(R.id.tv_noOrYes_agree);
            viewHolder.typeNameView = (TextView) convertView.findViewById(R.id.tv_type_name);
            viewHolder.typeLayout = (LinearLayout) convertView.findViewById(R.id.ly_type);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        UsersShowTodayLeavesResponse.Leaves leave = leaves.get(position);
        // The avatar is loaded only when the leave, its avatar and the small URL are all non-null.
        // Otherwise the light gray color is set directly, which also replaces a picture left
        // behind by a recycled row.
        if (null != leave && null != leave.getAvatar() && null != leave.getAvatar().getSmall()) {
            ImageUtil.loadImage(context, viewHolder.avatarView, leave.getAvatar().getSmall(), R.color.light_light_gray);
        } else {
            viewHolder.avatarView.setImageResource(R.color.light_light_gray);
        }
        viewHolder.nameView.setText(leave.getStudentName());
        viewHolder.reasonView.setText(leave.getReason());
        // Start and end are seconds. Each is scaled to milliseconds with a long multiply,
        // formatted by TimeUtil.formatGmt8MonthDayTime, and the two results are joined with a
        // hyphen into one range.
        viewHolder.leaveTimeView.setText(TimeUtil.formatGmt8MonthDayTime(leave.getStartTime() * 1000L) + "-" + TimeUtil.formatGmt8MonthDayTime(leave.getEndTime() * 1000L));
        // The same done_agree text goes on every row; it does not depend on any field of the
        // leave.
        viewHolder.agreeStatusView.setText(R.string.done_agree);
        // TextUtils.isEmpty is true for both null and empty, so either hides the section.
        // INVISIBLE keeps the space the section takes in the row, unlike GONE.
        if (!TextUtils.isEmpty(leave.getTypeName())) {
            viewHolder.typeLayout.setVisibility(View.VISIBLE);
            viewHolder.typeNameView.setText(leave.getTypeName());
        } else viewHolder.typeLayout.setVisibility(View.INVISIBLE);

        return convertView;
    }

    /**
     * Holds the avatar, the five text views and the type container of one row for reuse through
     * the tag.
     */
    public final class ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView reasonView;
        private TextView leaveTimeView;
        private TextView agreeStatusView;
        private TextView typeNameView;
        private LinearLayout typeLayout;

    }
}
