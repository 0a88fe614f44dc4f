/*
 * Binds FootpointMessage entries to item_channel_message_10 rows showing the work's cover image,
 * the sender's avatar and name, the comment text or a like icon, and a month-day-time stamp. Data
 * is read straight from the message's public fields. There is a single layout, so a recycled view
 * is always reused with its ViewHolder tag.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.bean.data.FootpointMessage;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;

import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;

/**
 * 消息列表适配器
 */
public class MessageListAdapter extends BaseAdapter {
    int itemSize;

    Context context;
    List<FootpointMessage> messages;

    private int pendingCount;
    LayoutInflater inflater;

    protected int screenWidth;
    protected int screenHeight;
    private float density;


    public MessageListAdapter(Context context, List<FootpointMessage> messages, int itemSize) {
        this.itemSize = itemSize;
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        this.messages = messages;
        this.screenWidth = Common.getInstance().getScreenHeight();
        this.screenHeight = Common.getInstance().getScreenWidth();
        this.inflater = LayoutInflater.from(context);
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
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_channel_message_10, null);
            holder = new ViewHolder();
            holder.userHead = (ImageView) convertView.findViewById(R.id.userHead);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.zan = (ImageView) convertView.findViewById(R.id.zan);
            holder.userName = (TextView) convertView.findViewById(R.id.userName);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.itemRight = (RelativeLayout) convertView.findViewById(R.id.item_right);
            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();  //convertView作为状态保存
        }

        FootpointMessage message = messages.get(position);
      
        
        //显示作品图片
        if (message.cover!=null && !message.cover.photo.equals("")) {
            String headStrPath=StringUtils.getImageUrl(message.cover.photo);
            ImageUtil.loadImage(context, holder.image
                    , headStrPath, 0);
        } else {
            ImageUtil.loadImage(context, holder.image
                    , "", 0);
        }
        
        // Starts empty so that a missing user or avatar still calls loadImage with an empty path
        // and falls back to df_avatar.
        String headPath="";
        if (message.user!=null) {
            if (message.user.avatar!=null&& message.user.avatar.small != null) {
                headPath = message.user.avatar.small;
            }
            // Without a user the name is cleared, so a recycled row does not keep the old name.
            holder.userName.setText(message.user.screenName);
        } else {
            holder.userName.setText("");
        }
        ImageUtil.loadImage(context, holder.userHead
                , headPath, R.drawable.df_avatar);

        //评论   或   赞
        if ("comment".equals(message.type)) {
            // Only type "comment" shows the text; any other type, including null, hides the text
            // and shows the like icon.
            holder.content.setText(message.content);
            holder.content.setVisibility(View.VISIBLE);
            holder.zan.setVisibility(View.GONE);
        } else {
            holder.zan.setImageResource(R.drawable.tubiao_zan);
            holder.zan.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.GONE);
        }
        // Logs the raw dateline on every bind.
        LogUtil.error("............................messageListTime", "" + message.dateline);

        if (message!=null && !"".equals(message.dateline)) {
            // The dateline is a string of seconds, so "1500000000" is parsed and multiplied to
            // 1,500,000,000,000 ms before formatting.
            holder.time.setText(TimeUtil.formatGmt8MonthDayTime(Long.parseLong(message.dateline)*1000l));
        } else {
            holder.time.setText("");
        }

        return convertView;
    }


    /**
     * Keeps each row's views so rebinding a recycled row skips findViewById.
     */
    class ViewHolder {

        public ImageView image;  //大图片
        public ImageView userHead;  //头像
        public ImageView zan;  //赞
        public TextView userName;//用户名
        
        TextView time;     
        TextView content;   

        RelativeLayout itemRight;
    }


}
