package com.renvenia.widget.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse.MessageDetail;

/**
 * 班级消息列表
 * 
 *
 */
public class NotificationListAdapter extends BaseAdapter {

    private Context context;
    private List<MessageDetail> messages;
    LayoutInflater inflater;

    private boolean showFromUser=true; //设置是否显示发布者

    public NotificationListAdapter(Context context, List<MessageDetail> messages, boolean isNotification) {
        this.context = context;
        this.messages = messages;
        inflater = LayoutInflater.from(context);
        // When false, the publisher line is hidden.
        this.showFromUser = isNotification ;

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
    public View getView(int position, View convertView, ViewGroup parent) {

        final MessageDetail messageDetail = messages.get(position);
        final ViewHold holder;
        if (null == convertView) {

            convertView = inflater.inflate(R.layout.item_activity_categorylist1, null);

            holder = new ViewHold();
            holder.dateLayout =(RelativeLayout) convertView.findViewById(R.id.rl_date);
            holder.day = (TextView) convertView.findViewById(R.id.tv_day);
            holder.month = (TextView) convertView.findViewById(R.id.tv_month);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.tv_sub_title);
            holder.weekDay = (TextView) convertView.findViewById(R.id.tv_week_day);
            holder.unreadIcon = (ImageView )convertView.findViewById(R.id.iv_unread_icon);
            holder.activityIcon = (ImageView)convertView.findViewById(R.id.iv_is_activity);
            convertView.setTag(holder);

        } else {
            holder = (ViewHold) convertView.getTag();
        }

        //已读和未读处理
        boolean isRead = messageDetail.isRead();
        // The date background is an empty GradientDrawable set fresh on every bind.
        GradientDrawable gd = new GradientDrawable();
        if (isRead) {
            //已读
            holder.unreadIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.unreadIcon.setVisibility(View.VISIBLE);
        }

        // View.setBackground exists only from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            holder.dateLayout.setBackgroundDrawable(gd);
        } else {
            holder.dateLayout.setBackground(gd);
        }

        //标题
        String title = "";
        if (messageDetail.getTitle()!=null) {
            title=messageDetail.getTitle();
           
            
        } 
        
        //日期
        String day = "";
        String month = "";
        // A dateline of zero leaves day and month empty, and the month label is then hidden.
        if (messageDetail.getDateline() != 0) {
            day = TimeUtil.getDayOfMonthLabel(messageDetail.getDateline() * 1000l);
            // "MM" always gives two digits, so months below 10 lose the leading zero: "03" becomes
            // "3" and "11" stays "11".
            SimpleDateFormat sdf = new SimpleDateFormat("MM");
            String format = sdf.format(new Date(messageDetail.getDateline() * 1000l));
            if (Integer.valueOf(format)<10) {
                
                month = format.substring(1);
            }else
            {
                month = format;
            }
            
            // The weekday text is only set when a dateline exists.
            holder.weekDay.setText(TimeUtil.getWeekdayAbbreviation(messageDetail.getDateline() * 1000l));
        }
       
        //发布人
        String userName = "";
        // A null title or publisher is shown as an empty string after its label.
        if (messageDetail.getFromUser()!=null) {
            userName=messageDetail.getFromUser();
        } 
        
        holder.title.setText(context.getString(R.string.class_notification_is) + title);
        if (showFromUser) {
            holder.subTitle.setText(context.getString(R.string.class_notification_people_is) + userName);
        }else
        {
            holder.subTitle.setVisibility(View.GONE);
        }

        holder.day.setText(day);
        if (TextUtils.isEmpty(month)) {
            holder.month.setVisibility(View.GONE);
        }else
        {
            holder.month.setVisibility(View.VISIBLE);
            holder.month.setText(month+context.getString(R.string.month));
        }
        // The activity icon shows only when the activity flag equals 1.
        if (messageDetail.getIsActivity()==1) {
            holder.activityIcon.setVisibility(View.VISIBLE);
        }else
        {
            holder.activityIcon.setVisibility(View.GONE);
        }
        

        return convertView;
    }

    static final class ViewHold {
        /** 日期背景布局 */
        RelativeLayout dateLayout; 
        
        TextView day;
        TextView month;
        TextView title;
        TextView subTitle;
        TextView weekDay;
        
        /** 未读标记 */
        ImageView unreadIcon;
       
        /** 是否是活动 */
        ImageView activityIcon; 
    }
}
