/*
 * Lists arrival and departure messages, one row per Message with the student's avatar, the range
 * name, a timestamp and an icon chosen by the message type. Rows are recycled through a ViewHolder
 * kept in the view tag, and each field is rebound on every getView call.
 */
package net.pellato.android.duxue.module.home.exercise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;

import java.util.List;

import net.pellato.android.duxue.entity.response.ApiYunduoMessagesResponse;

public class MessageAdapter extends BaseAdapter {
    private Context context;
    private List<ApiYunduoMessagesResponse.Message> messages;

    public MessageAdapter(Context context, List<ApiYunduoMessagesResponse.Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    public ApiYunduoMessagesResponse.Message getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates the layout and caches the child views only when no recycled row is offered;
        // otherwise the holder is read back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
            viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_type);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_header);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ApiYunduoMessagesResponse.Message message = getMessage(position);
        ImageUtil.loadImage(context, viewHolder.avatar, message.getStudentAvatar(), R.drawable.df_avatar);
        viewHolder.typeText.setText(message.getRangeName());
        // The dateline is in seconds. The 1000L turns it into milliseconds in long arithmetic
        // before it is formatted with seconds shown.
        viewHolder.timeText.setText(TimeUtil.formatDateTimeSeconds(1000L * message.getDateline()));
        // Type "0" shows the arrive icon and "1" the leave icon. Any other value hides the icon,
        // including null, because equals is called on the literal. Visibility is set in every
        // branch so a recycled row that had hidden its icon shows it again.
        if ("0".equals(message.getType())) {
            viewHolder.typeIcon.setVisibility(View.VISIBLE);
            viewHolder.typeIcon.setImageResource(R.drawable.icon_arrive_newshome);
        } else if ("1".equals(message.getType())) {
            viewHolder.typeIcon.setVisibility(View.VISIBLE);
            viewHolder.typeIcon.setImageResource(R.drawable.icon_leave_newshome);
        } else
            viewHolder.typeIcon.setVisibility(View.GONE);
        return convertView;
    }

    private class ViewHolder {
        ImageView typeIcon;
        ImageView avatar;
        TextView typeText;
        TextView timeText;
    }
}
