/*
 * Fills each row of a recent-chat list from a ChatMessage: a time label, a last-message preview
 * with a delivery icon and a highlighted mention notice, the peer or group avatar and name, an
 * optional class tag, and an unread badge. getView recycles rows through a ViewHolder kept in the
 * view tag, so every field one message sets is reset or overwritten for the next. The class list
 * is loaded lazily from Common on the first group row with a class id and cached on the adapter.
 * The unread count is queried from the ChatMessage table through the DatabaseHelper DAO on every
 * bind and written back onto the message.
 */
package net.pellato.android.duxue.module.chat.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.NotificationUtil;
import com.j256.ormlite.dao.Dao;

import de.hdodenhof.circleimageview.CircleImageView;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.SchoolClass;

/**
 * 最近聊天
 */
public class RecentChatListAdapter extends BaseAdapter {

    private static final String TAG = RecentChatListAdapter.class.getSimpleName();

    /**
     * Backing list, held by reference; getCount and getItem read it directly, so rows follow its
     * current order and size once the list is redrawn.
     */
    List<ChatMessage> messages;
    Context context;
    LayoutInflater inflater;

    /**
     * Cached class list, filled from Common on the first group row with a nonzero class id and
     * fetched again only while it is null or empty.
     */
    private List<SchoolClass> schoolClasses;

    public RecentChatListAdapter(Context context, List<ChatMessage> messages) {
        super();
        this.context = context;
        this.messages = messages;
        inflater = LayoutInflater.from(context);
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
        // The position doubles as the id, so an id follows the slot, not the message, when the
        // list order changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One row layout serves every position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Rows are inflated and their child views looked up once; the holder stored in the tag
            // lets recycled rows skip findViewById.
            convertView = inflater.inflate(R.layout.item_lv_recent_chat, null);
            holder = new ViewHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
            holder.msgCount = (TextView) convertView.findViewById(R.id.tv_msg_count);
            holder.username = (TextView) convertView.findViewById(R.id.tv_username);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.className = (TextView) convertView.findViewById(R.id.tv_class_name);
            holder.lastMessage = (TextView) convertView.findViewById(R.id.tv_last_msg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChatMessage message = messages.get(position);
        // Clear fields that only some messages set, so a recycled row does not keep the class tag,
        // preview or time of the message it showed before.
        holder.className.setVisibility(View.GONE);
        holder.lastMessage.setText("");
        holder.time.setText("");
        String tagTime = "";

        // 获取时间
        if (DateUtils.isToday(message.getRealTime().getTime())) { // 今天
            // Today's messages show HH:mm prefixed by the am or pm string, chosen by the first two
            // digits; e.g. 09:30 gives am+09:30 and 14:05 gives pm+14:05, keeping the 24-hour
            // digits.
            SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String hourMinute = hourMinuteFormat.format(message.getRealTime());
            if (Integer.valueOf(hourMinute.substring(0, 2)) < 12) {
                tagTime = context.getString(R.string.am) + hourMinute;
            } else {
                tagTime = context.getString(R.string.pm) + hourMinute;
            }
        } else if (DateUtils.isToday(message.getRealTime().getTime() + 86400000)) { // 昨天
            // Adding 86400000 ms (one day) to the timestamp and testing isToday picks out messages
            // from yesterday.
            tagTime = context.getResources().getString(R.string.yesterday);
        } else { // 指定日期
            Calendar cal = Calendar.getInstance();
            cal.setTime(message.getRealTime());

            if (context.getString(R.string.language).equals("zh")) {
            }
            // Older messages show month and day; Calendar.MONTH is zero-based, hence the +1, so
            // March 7 gives 3 + month string + 7 + day string.
            tagTime = (cal.get(Calendar.MONTH) + 1) + context.getResources().getString(R.string.month) + cal.get(Calendar.DATE)
                    + context.getResources().getString(R.string.day);
        }
        if (!TextUtils.isEmpty(tagTime))
            holder.time.setText(tagTime);
        // 获取最后一条消息
        String notificationBodyStr = NotificationUtil.getMessageBodyText(message);

        // 重设（因为使用holder）
        if (message.isFromMe()) {
            // For own messages, delivery status 0 shows the sending icon and 3 the failed icon;
            // any other status, and every incoming message, clears the left drawable a recycled
            // row might still carry.
            switch (message.getDeliveryStatus()) {
                case 0:
                    holder.lastMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_is_sending, 0, 0, 0);
                    break;
                case 3:
                    holder.lastMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_failed, 0, 0, 0);
                    break;
                default:
                    holder.lastMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
            }
        } else {
            holder.lastMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // 显示lastMessage
        if (!TextUtils.isEmpty(notificationBodyStr)) {
            // 群聊
            if (message.getType().toLowerCase().equals("groupchat") && !TextUtils.isEmpty(message.getBodyNickName())) {
                // Group messages with a sender nickname get a "nickname: text" preview; when the
                // message mentions the user, the mention string is appended first as a dark red
                // span, then the plain preview after it.
                if (message.isAtMe()) {
                    String aiteStr = context.getResources().getString(R.string.chat_someone_aite_me);
                    SpannableString ss = new SpannableString(aiteStr);
                    ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dark_red_text)), 0, ss.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.lastMessage.setText("");
                    holder.lastMessage.append(ss);
                    holder.lastMessage.append(message.getBodyNickName() + ": " + notificationBodyStr);
                } else {
                    holder.lastMessage.setText(message.getBodyNickName() + ": " + notificationBodyStr);
                }
            } else {
                // Other messages, and group messages without a nickname, show the body text alone;
                // an empty body leaves the preview cleared above.
                holder.lastMessage.setText(notificationBodyStr);
            }
        }

        // 单聊
        if (message.getType().toLowerCase().equals("chat")) {
            // One-to-one rows load the sender's profile image, falling back to the default avatar
            // when the url is empty, and show the sender nickname as the title.
            String avatorUrl = message.getBodyProfile();
            String username = message.getBodyNickName();
            if (!TextUtils.isEmpty(avatorUrl))
                ImageUtil.loadImage(context, holder.avatar, avatorUrl, R.drawable.df_avatar);
            else
                holder.avatar.setImageResource(R.drawable.df_avatar);
            holder.username.setText(username);
            // 群聊
        } else if (message.getType().toLowerCase().equals("groupchat")) {

            // Group rows with a class id look the class up by id in the cached list; a match puts
            // its name on a blue rounded tag and shows it, while no match leaves the tag hidden
            // from the reset above. Class groups and other groups get different group avatars.
            if (message.getBodyClassId() != 0) {
                if (schoolClasses == null || schoolClasses.isEmpty())
                    schoolClasses = Common.getInstance().getAllClasses().getAll();
                for (SchoolClass schoolClass : schoolClasses) {
                    if (schoolClass.getId() == message.getBodyClassId()) {
                        holder.className.setText(schoolClass.getClassName());
                        GradientDrawable tagBackground = new GradientDrawable();
                        tagBackground.setColor(context.getResources().getColor(R.color.chat_tag_blue));
                        tagBackground.setCornerRadius(10f);
                        holder.className.setBackground(tagBackground);
                        holder.className.setVisibility(View.VISIBLE);
                    }
                }
                holder.avatar.setImageResource(R.drawable.ic_avatar_group_child);
            } else {
                holder.avatar.setImageResource(R.drawable.ic_avatar_group_primary);
            }
            holder.username.setText(message.getGroupName());
        }
        // 设置未读消息数

        int count = 0;
        try {
            // Counts stored rows that share this message's unique_id, belong to the current user,
            // are incoming, and still have delivery status 0.
            count =
                    (int) getChatMessageDao().queryBuilder().where().eq("unique_id", message.getUniqueId()).and()
                            .eq("current_user_id", Common.getInstance().getCurrentUserId()).and().eq("from_me", false).and()
                            .eq("delivery_status", 0).countOf();

            // The count is also kept on the message; on SQLException count stays 0 and the badge
            // is hidden.
            message.setUnreadCount(count);

        } catch (SQLException e) {
        }
        if (count > 0) {

            holder.msgCount.setVisibility(View.VISIBLE);
            // Counts above 99 show as 99+, e.g. 120 gives 99+ while 42 gives 42.
            holder.msgCount.setText(message.getUnreadCount() <= 99 ? String.valueOf(message.getUnreadCount()) : "99+");

        } else {
            holder.msgCount.setVisibility(View.GONE);
            holder.msgCount.setText("");
        }
        return convertView;
    }

    /**
     * ChatMessage 的 Dao
     */
    private Dao<ChatMessage, Integer> getChatMessageDao() {
        return DatabaseHelper.getInstance().getDao(ChatMessage.class);
    }

    /**
     * Child views of one row, created once per inflated row and reused through the view tag.
     */
    class ViewHolder {
        CircleImageView avatar;
        TextView className;
        TextView username;
        TextView msgCount;
        TextView time;
        TextView lastMessage;
    }
}
