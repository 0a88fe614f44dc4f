/*
 * Binds FootpointMessage items to rows of one inflated layout, showing the sender's name and
 * avatar, an optional target image, either the comment text or a like icon, and a formatted time.
 * The constructor keeps the caller's list by reference, so getCount, getItem and getView read it
 * directly and see changes the caller makes before notifying the adapter. getView reuses recycled
 * rows through a ViewHolder kept in the view tag. Each branch therefore sets or clears every view
 * it touches, so values from an earlier row do not show through.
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
 * 功能描述：收件箱消息列表显示适配器
 */
public class Message_List_Adapter extends BaseAdapter {




    Context context;
    protected int userId;

    private float density;
    LayoutInflater inflater;

    /**
     * 数据对象
     **/
    List<FootpointMessage> messages;

    /**
     * 列表样式
     */
    int type;

    /**
     * 学校id
     */
    protected int schoolId;
    private int pendingCount;

    public Message_List_Adapter(Context context, List<FootpointMessage> messages,
                                int type) {

        this.type = type;
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        this.messages = messages;
        // Both ids are read once from the shared Common instance here, so later changes there are
        // not seen by this adapter.
        this.schoolId = Common.getInstance().getSchoolId();
        this.userId = Common.getInstance().getCurrentUserId();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count is the list size at each call, so the list passed to the constructor must
        // not be null.
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the message when
        // the list is reordered.
        return position;
    }

    /**
     * Holds the child views found once per inflated row, so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {
        public ImageView userHead,image,zanIcon;
        public TextView userNameText;
        TextView timeText;
        TextView contentText;
        RelativeLayout itemRight;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView =   inflater.inflate(R.layout.item_channel_message_10, null);
            holder = new ViewHolder();
            holder.userHead = (ImageView) convertView.findViewById(R.id.userHead);
            holder.image =(ImageView) convertView.findViewById(R.id.image);
            holder.zanIcon =(ImageView) convertView.findViewById(R.id.zan);
            holder.userNameText = (TextView) convertView.findViewById(R.id.userName);
            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            holder.contentText = (TextView) convertView.findViewById(R.id.content);
            holder.itemRight = (RelativeLayout) convertView.findViewById(R.id.item_right);
            // Storing the holder as the tag lets the else branch recover it when this row view
            // comes back recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FootpointMessage footpointMessage = messages.get(position);


        // The target image is loaded only when a target exists and its image is non-empty.
        // Otherwise the image is cleared.
        if (footpointMessage.target != null && !footpointMessage.target.image.equals("")){
            String url = StringUtils.getImageUrl(footpointMessage.target.image);
            ImageUtil
                    .loadImage(context, holder.image, url,
                            0);
        } else {
            holder.image.setImageDrawable(null);
        }

        // Stays empty when there is no user, no avatar or no avatar url, and is still passed on
        // below with the default avatar drawable.
        String userHeadUrl = "";

        //用户姓名，头像
        if (footpointMessage.user != null) {
            if (footpointMessage.user.avatar != null && footpointMessage.user.avatar.url != null) {
                userHeadUrl = footpointMessage.user.avatar.url;
            }

            holder.userNameText.setText(footpointMessage.user.name);

        } else {
            holder.userNameText.setText("");
        }

        // Runs for every row, even one without a user, so a recycled row's avatar is replaced each
        // time.
        ImageUtil
                .loadImage(context, holder.userHead, userHeadUrl,
                        R.drawable.df_avatar);

        //行为类型，
        if("comment".equals(footpointMessage.action)){
            holder.contentText.setText(footpointMessage.content);
            holder.contentText.setVisibility(View.VISIBLE);
            holder.zanIcon.setVisibility(View.GONE);

        }else{
            holder.zanIcon.setImageResource(R.drawable.tubiao_zan);
            holder.zanIcon.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.GONE);
        }


            LogUtil.error("............................messageListTime", footpointMessage.time + "");
            //行为时间
            if(footpointMessage!=null&&footpointMessage.time!=null&&!"".equals(footpointMessage.time)){
                // time is a decimal string of seconds, scaled here to milliseconds, so "60"
                // becomes 60000; a non-numeric string makes Long.parseLong throw
                // NumberFormatException.
                holder.timeText.setText(TimeUtil.formatDateTimeMinutes(Long.parseLong(footpointMessage.time) * 1000));
            } else {
                holder.timeText.setText("");
            }



        return convertView;
    }



}
