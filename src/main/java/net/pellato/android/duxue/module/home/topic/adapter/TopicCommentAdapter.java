/*
 * Binds topic comments to list rows showing the commenter's avatar, name, time, text, praise count
 * and praise icon. When a comment replies to another user, the text is prefixed with a reply
 * marker and the target's screen name, and the "@name" part is colored dark orange. Row views are
 * inflated once and then recycled through a ViewHolder kept as the tag. Taps on the praise icon
 * only report the row position to the listener given to the constructor. The adapter itself never
 * changes a comment's praise state or count, so any change must go through the list and a refresh.
 */
package net.pellato.android.duxue.module.home.topic.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import net.pellato.android.duxue.entity.response.ApiCommentsTopicShowListResponse;

public class TopicCommentAdapter extends BaseAdapter {

    private Context context;

    private List<ApiCommentsTopicShowListResponse.TopicComment> comments;

    private OnItemPraiseClickListener praiseListener;

    public TopicCommentAdapter(Context context, List<ApiCommentsTopicShowListResponse.TopicComment> comments,
                               OnItemPraiseClickListener praiseListener) {
        this.context = context;
        this.comments = comments;
        this.praiseListener = praiseListener;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public ApiCommentsTopicShowListResponse.TopicComment getComment(int position) {
        return comments.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null root means the layout's root layout parameters are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_topic_comment, null);
            viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_header);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.praiseCountView = (TextView) convertView.findViewById(R.id.tv_praise_num);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.detail = (TextView) convertView.findViewById(R.id.tv_detail);
            viewHolder.praiseIcon = (ImageView) convertView.findViewById(R.id.iv_praise);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ApiCommentsTopicShowListResponse.TopicComment comment = getComment(position);
        // The comment's user and that user's avatar must be non-null, or binding throws.
        ImageUtil.loadImage(context, viewHolder.avatar, comment.getUser().getAvatar().getSmall(), R.drawable.df_avatar);
        viewHolder.name.setText(comment.getUser().getScreenName());
        // The dateline is in seconds and is scaled to milliseconds in long arithmetic before
        // formatting.
        viewHolder.time.setText(TimeUtil.formatMonthDayTime(comment.getDateline() * 1000L));
        if (comment.getReplyUser() == null) {
            viewHolder.detail.setText(comment.getDetail());
        } else {
            viewHolder.detail.setText("回复@" + comment.getReplyUser().getScreenName() + "：" + comment.getDetail());
            // The text is read back as a plain string and wrapped so a color span can be applied
            // to part of it.
            SpannableStringBuilder style = new SpannableStringBuilder(viewHolder.detail.getText().toString());
            // The span starts after the two-character prefix and ends after the "@" and the name:
            // for the name "Ann" the text begins with the prefix then "@Ann", so the span covers
            // indices 2 to 6, exactly "@Ann".
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dark_orange)),
                    "回复".length(), "回复".length() + 1 + comment.getReplyUser().getScreenName().length(), Spannable
                            .SPAN_INCLUSIVE_INCLUSIVE);
            viewHolder.detail.setText(style);
        }
        // The praise count is converted to a string, since passing an int to setText would be read
        // as a resource id.
        viewHolder.praiseCountView.setText(String.valueOf(comment.getPraiseCount()));

        // Both icon states are set explicitly, so a recycled row never keeps the previous
        // comment's icon.
        if (comment.isIsPraise()) {
            viewHolder.praiseIcon.setImageResource(R.drawable.icon_like_comment_press);
        } else {
            viewHolder.praiseIcon.setImageResource(R.drawable.icon_like_comment);
        }

        // The listener is replaced on every bind so it reports this row's current position, and it
        // does nothing when no listener was given.
        viewHolder.praiseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (praiseListener != null) {
                    praiseListener.onPraiseClick(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Receives the adapter position of the comment whose praise icon was tapped.
     */
    public interface OnItemPraiseClickListener {
        void onPraiseClick(int position);
    }

    private class ViewHolder {

        CircleImageView avatar;
        TextView name;
        TextView praiseCountView;
        TextView time;
        TextView detail;
        ImageView praiseIcon;
    }

}
