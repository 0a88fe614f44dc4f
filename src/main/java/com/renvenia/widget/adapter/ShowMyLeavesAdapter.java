/*
 * Binds a list of UsersShowMyLeavesResponse.Leave records to list rows, using one inflated
 * item_show_my_leaves_line per recycled row. getView reuses the ViewHolder kept in the row's tag.
 * It then fills a date label, the reason, a status line and an optional type label from the leave
 * at that position. The date label reads today, yesterday or a month-and-day pair, depending on
 * which GMT+8 calendar day the leave's seconds timestamp falls on.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.pellato.android.duxue.entity.response.UsersShowMyLeavesResponse;

public class ShowMyLeavesAdapter extends BaseAdapter {

    private static final String logTag = ShowMyLeavesAdapter.class.getSimpleName();
    private Context context;
    /**
     * Held by reference; getCount, getItem and getView all index into it, so any position the list
     * view asks for must be below its size.
     */
    private List<UsersShowMyLeavesResponse.Leave> leaves;
    private LayoutInflater inflater;

    public ShowMyLeavesAdapter(Context context, List<UsersShowMyLeavesResponse.Leave> leaves) {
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
        // The position doubles as the id, so an id follows the slot rather than the leave if the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no row is available for reuse: inflate one and cache its child
        // views in a ViewHolder on the tag. Otherwise the holder stored on an earlier inflation is
        // read back, which avoids repeated findViewById calls.
        if (null == convertView) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_show_my_leaves_line, null);

            viewHolder.todayDateView = (TextView) convertView.findViewById(R.id.tv_today_date);
            viewHolder.monthDateView = (TextView) convertView.findViewById(R.id.tv_month_date);
            viewHolder.reasonView = (TextView) convertView.findViewById(R.id.tv_reason);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.typeNameView = (TextView) convertView.findViewById(R.id.tv_type_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        UsersShowMyLeavesResponse.Leave leave = leaves.get(position);
        // Dates are compared as calendar days in GMT+8
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        dayFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // getDateLine is in seconds; the long literal 1000L keeps the multiplication in long
        // arithmetic and yields milliseconds for Date.
        Date date = new Date(leave.getDateLine() * 1000L);
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.add(Calendar.DATE, 0);
        // Yesterday is the current instant minus one calendar day; both instants are later
        // formatted in GMT+8, so the match is on day strings, not on elapsed hours.
        Calendar yesterdayCalendar = Calendar.getInstance();
        yesterdayCalendar.add(Calendar.DATE, -1);
        // Equal yyyy-MM-dd strings mean the leave falls on the same GMT+8 day, whatever its hour.
        // The month view is hidden here because a recycled row may have shown it for an older
        // leave.
        if (String.valueOf(dayFormat.format(date)).equals(String.valueOf(dayFormat.format(todayCalendar.getTime())))) {
            viewHolder.monthDateView.setVisibility(View.GONE);
            viewHolder.todayDateView.setText(R.string.today);
        } else if (String.valueOf(dayFormat.format(date)).equals(String.valueOf(dayFormat.format(yesterdayCalendar.getTime())))) {
            viewHolder.monthDateView.setVisibility(View.GONE);
            viewHolder.todayDateView.setText(R.string.yesterday);
        } else {
            // Older leaves split the yyyy-MM-dd string on '-' into year, month and day. Index 1
            // plus R.string.month goes to the month view, and index 2 goes to the view the other
            // branches use for today or yesterday. For example, a string ending in -03-07 shows 03
            // with the suffix, and 07.
            viewHolder.monthDateView.setVisibility(View.VISIBLE);
            viewHolder.monthDateView.setText(dayFormat.format(date).split("-")[1] + context.getString(R.string.month));
            viewHolder.todayDateView.setText(dayFormat.format(date).split("-")[2]);
        }

        viewHolder.reasonView.setText(leave.getReason());
        String status;
        // Status 0 maps to R.string.now_no, and any other value maps to R.string.agree; the chosen
        // text is appended to R.string.teacher_answer.
        if (0 == leave.getStatus()) {
            status = context.getString(R.string.now_no);
        } else {
            status = context.getString(R.string.agree);
        }
        viewHolder.statusView.setText(context.getString(R.string.teacher_answer) + status);

        // Visibility is set in both branches so a reused row never keeps the type label of the
        // leave it showed before.
        if (null != leave.getTypeData()) {
            viewHolder.typeNameView.setVisibility(View.VISIBLE);
            viewHolder.typeNameView.setText(leave.getTypeData());
        } else {
            viewHolder.typeNameView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the five TextViews of one row; it is stored as the row's tag and read back when the
     * row is recycled.
     */
    public final class ViewHolder {
        private TextView todayDateView;
        private TextView monthDateView;
        private TextView reasonView;
        private TextView statusView;
        private TextView typeNameView;
    }
}
