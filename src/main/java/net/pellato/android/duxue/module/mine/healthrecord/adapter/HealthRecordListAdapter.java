/*
 * Binds a list of health log entries to item_lv_health_log rows, each showing a formatted time and
 * the detail text. The adapter holds the caller's list by reference, so the owner's changes appear
 * after notifyDataSetChanged. Rows are recycled, and each row keeps its text views in a ViewHolder
 * stored as its tag.
 */
package net.pellato.android.duxue.module.mine.healthrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.util.List;

import net.pellato.android.duxue.entity.response.UsersShowStudentHealthRecordResponse.HealthCard.HealthLog;

/**
 * The health log entries of a student's health record: time and text of each.
 */
public class HealthRecordListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing list. It must be non-null, because getCount calls size on it.
     */
    private List<HealthLog> healthLogs;

    public HealthRecordListAdapter(Context context, List<HealthLog> healthLogs) {
        this.context = context;
        this.healthLogs = healthLogs;
    }

    @Override
    public int getCount() {
        return healthLogs.size();
    }

    @Override
    public Object getItem(int position) {
        return healthLogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its two views are looked up once. A recycled row gets them
        // back from its tag, so no findViewById runs on each bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_health_log, null);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The 1000L factor makes the conversion long arithmetic; for example, 1,000 seconds
        // becomes 1,000,000 milliseconds before formatting.
        HealthLog healthLog = healthLogs.get(position);
        // The dateline is in seconds.
        holder.timeView.setText(TimeUtil.formatShortDateTime(healthLog.getDateline() * 1000L));
        holder.contentView.setText(healthLog.getDetail());
        return convertView;
    }

    /**
     * Caches a row's two text views so getView can reuse them through the row's tag.
     */
    private class ViewHolder {
        TextView timeView;
        TextView contentView;
    }
}
