/*
 * Lists notice messages by title and relative time. In edit mode each row shows a checkbox that is
 * checked when the message is in a selection list the caller owns. updateSelection switches the
 * mode, swaps that list and redraws, and getView only reads the list through contains.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.util.List;

import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse.MessageDetail;

/**
 * 通知管理列表适配器
 */
public class MessageManagementListAdapter extends BaseAdapter {

    private Context context;
    private List<MessageDetail> messages;

    /**
     * Starts false, so selected can stay null until the first updateSelection; it is read only
     * while editMode is true.
     */
    private boolean editMode = false;
    private List<MessageDetail> selected;

    public MessageManagementListAdapter(Context context, List<MessageDetail> messageDetails) {
        this.context = context;
        this.messages = messageDetails;
    }

    /**
     * Enabling edit mode requires a non-null list, since getView calls contains on it for every
     * row.
     */
    public void updateSelection(boolean editMode, List<MessageDetail> selected) {
        this.editMode = editMode;
        this.selected = selected;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the message's own id, so ids stay with messages even if positions shift.
        return messages.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (null == convertView) {

            // Inflating with the parent but attachToRoot false keeps the root's XML layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_meassge_manage_line, parent, false);

            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MessageDetail messageDetail = messages.get(position);
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Membership follows MessageDetail's equals, so an equal but different instance also
            // counts as selected.
            if (selected.contains(messageDetail)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.title.setText(messageDetail.getTitle());
        // The dateline is multiplied from seconds to milliseconds before relative formatting.
        holder.time.setText(TimeUtil.formatRelativeDateTime(messageDetail.getDateline() * 1000l));

        return convertView;
    }

    static final class ViewHolder {
        CheckBox checkBox;
        TextView title;
        TextView time;
    }
}
