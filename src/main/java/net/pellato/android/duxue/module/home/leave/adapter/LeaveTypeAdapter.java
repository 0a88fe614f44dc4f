/*
 * Adapts a list of leave types to a ListView, one row per type with its name in a single text
 * view. The list is held by reference, so changes to it show once the adapter is refreshed.
 */
package net.pellato.android.duxue.module.home.leave.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.util.List;

import net.pellato.android.duxue.entity.response.StudentsShowLeaveTypeResponse;

/**
 * Leave types to choose from, one name per row.
 */
public class LeaveTypeAdapter extends BaseAdapter {

    private Context context;
    private List<StudentsShowLeaveTypeResponse.LeaveType> leaveTypes;

    public LeaveTypeAdapter(Context context, List<StudentsShowLeaveTypeResponse.LeaveType> leaveTypes) {
        this.context = context;
        this.leaveTypes = leaveTypes;
    }

    @Override
    public int getCount() {
        return leaveTypes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the LeaveType itself, so click handlers can cast the item back.
        return leaveTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameView;
        // A row is inflated only when none is recycled; its name view is kept in the tag so
        // recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_choose_leave_type, null);
            nameView = (TextView) convertView.findViewById(R.id.tv_leave);
            convertView.setTag(nameView);
        } else {
            nameView = (TextView) convertView.getTag();
        }
        nameView.setText(leaveTypes.get(position).getName());
        return convertView;
    }
}
