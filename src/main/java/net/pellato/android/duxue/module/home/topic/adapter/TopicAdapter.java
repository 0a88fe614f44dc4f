/*
 * Binds a list of topics to list rows showing the author's avatar and name, the title, the detail
 * text, comment and read counts, and a formatted time. getView inflates a row once, caches its
 * seven views in a ViewHolder stored as the tag, and fills them from the topic at that position on
 * every call. The list reference from the constructor is read directly, so edits to it show after
 * a refresh.
 */
package net.pellato.android.duxue.module.home.topic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import net.pellato.android.duxue.entity.bean.AppTopic;

public class TopicAdapter extends BaseAdapter {

    private Context context;

    private List<AppTopic> topics;

    public TopicAdapter(Context context, List<AppTopic> topics) {
        this.context = context;
        this.topics = topics;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return getTopic(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public AppTopic getTopic(int position) {
        return topics.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null root drops the layout's root layout parameters, so the list
            // view supplies default ones.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_topic, null);
            viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_header);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.detail = (TextView) convertView.findViewById(R.id.tv_detail);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.commentCount = (TextView) convertView.findViewById(R.id.tv_comments_num);
            viewHolder.readCount = (TextView) convertView.findViewById(R.id.tv_read_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AppTopic topic = getTopic(position);
        // The topic's user and that user's avatar must be non-null, or this chained call throws
        // while binding the row.
        ImageUtil.loadImage(context, viewHolder.avatar, topic.getUser().getAvatar().getSmall(), R.drawable.df_avatar);
        viewHolder.name.setText(topic.getUser().getScreenName());
        viewHolder.title.setText(topic.getTitle());
        viewHolder.detail.setText(topic.getDetail());
        // Each count is shown followed by a fixed label, and the string concatenation turns the
        // number into text.
        viewHolder.commentCount.setText(topic.getCommentCount() + "人评论");
        viewHolder.readCount.setText(topic.getBrowseCount() + "人阅读");
        // The dateline is multiplied by 1000L to turn seconds into milliseconds in long
        // arithmetic, so a value such as 1,500,000,000 becomes 1,500,000,000,000 rather than
        // overflowing an int.
        viewHolder.time.setText(TimeUtil.formatMonthDayTime(topic.getDateline() * 1000L));

        return convertView;
    }

    private class ViewHolder {

        CircleImageView avatar;
        TextView name;
        TextView time;
        TextView detail;
        TextView title;
        TextView commentCount;
        TextView readCount;
    }

}
