/*
 * Swipeable list adapter for class notification and activity messages. The MyBaseSwipeAdapter base
 * obtains rows from generateView, which inflates a layout and its ViewHold, and binds a position
 * in fillValues. fillValues decides whether the row may be swiped and picks the activity or notice
 * icon with its expired and read markers. It shows a date header only when a message's time
 * differs from the previous message's, and routes delete, undo and item clicks to deleteListener
 * with the row's position. The activity is cast to MyNotificationsActivity to read its tab index,
 * so building the adapter with any other activity fails at bind time.
 */
package net.pellato.android.duxue.module.notification.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.widget.MyBaseSwipeAdapter;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;
import net.pellato.android.duxue.module.notification.MyNotificationsActivity;

public class ClassNotificationsAdapter extends  MyBaseSwipeAdapter{
    private Activity activity;
    private List<ClassesShowClassMessageDetailResponse.MessageDetail> messages;
    /**
     * Fixed at construction; false hides the sender subtitle on every row.
     */
    private boolean showPeople = true;
    /**
     * Global switch checked in fillValues, so a change applies only to rows bound afterwards.
     */
    private boolean swipeEnabled = true;


    public ClassNotificationsAdapter(Activity activity,
                                     List<ClassesShowClassMessageDetailResponse.MessageDetail> messages, boolean showPeople) {
        this.activity = activity;
        this.messages = messages;
        inflater = LayoutInflater.from(activity);
        this.showPeople = showPeople;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    LayoutInflater inflater;
    /**
     * Replaces the whole list, then fires both observer callbacks, changed first and then
     * invalidated.
     */
    public void updateMessages(List<ClassesShowClassMessageDetailResponse.MessageDetail> messages){
        this.messages = messages;
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessageAt(position);
    }

    public ClassesShowClassMessageDetailResponse.MessageDetail getMessageAt(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it is not tied to a particular message.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Must match the SwipeLayout id that generateView looks up in the inflated item layout.
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // The ViewHold is stored in the tag, and fillValues reads it back unchecked, so every view
        // passed to fillValues must come from this method.
        View v = View.inflate(activity, R.layout.item_activity_categorylist3, null);
        ViewHold hold = new ViewHold();
        hold.dateLayout = (RelativeLayout) v.findViewById(R.id.rl_date);
        hold.dayText = (TextView) v.findViewById(R.id.tv_day);
        hold.monthText = (TextView) v.findViewById(R.id.tv_month);
        hold.titleText = (TextView) v.findViewById(R.id.tv_title);
        hold.subtitleText = (TextView) v.findViewById(R.id.tv_sub_title);
        hold.weekDayText = (TextView) v.findViewById(R.id.tv_week_day);
        hold.expiredText = (TextView) v.findViewById(R.id.tv_guoqi);
        hold.topDivider = v.findViewById(R.id.view_up);
        hold.unreadIcon = (ImageView) v.findViewById(R.id.iv_unread_icon);
        hold.activityIcon  = (ImageView)v.findViewById(R.id.iv_is_activity);

        hold.buttonsLayout = (LinearLayout) v.findViewById(R.id.ll_btns);
        hold.detailLayout = (LinearLayout) v.findViewById(R.id.ll_detail);
        hold.updateButton = (Button) v.findViewById(R.id.update);
        hold.deleteButton = (Button) v.findViewById(R.id.delete);
        hold.swipeLayout = (SwipeLayout) v.findViewById(R.id.swipe);

        v.setTag(hold);
        return v;
    }

    @Override
    public void fillValues(final int position, View view) {
        ViewHold hold = (ViewHold) view.getTag();

        ClassesShowClassMessageDetailResponse.MessageDetail message = messages.get(position);
        boolean isRead = message.isClickRead();
        // Throws ClassCastException if the adapter was given an activity of another type.
        MyNotificationsActivity act = ((MyNotificationsActivity)activity);

        // Swipe requires the global switch plus either ownership of the message or tab 1. For
        // example, another user's message on tab 0 cannot be swiped, but the same message on tab 1
        // can. Every branch sets the state explicitly, so a recycled row never keeps an old
        // setting.
        if(swipeEnabled) {
            if (message.getUid() == Common.getInstance().getCurrentUserId() || act.getTabIndex() == 1) {
                hold.swipeLayout.setSwipeEnabled(true);
            } else {
                hold.swipeLayout.setSwipeEnabled(false);
            }
        }else{
            hold.swipeLayout.setSwipeEnabled(false);
        }

        // An isActivity value of 1 means an activity row. It hides the read marker and shows the
        // expired label only when activityStatus is 1. Any other isActivity value is treated as a
        // notice.
        if(message.getIsActivity() == 1) {
            hold.activityIcon.setImageResource(R.drawable.ic_activity);
            hold.unreadIcon.setVisibility(View.INVISIBLE);
            if(message.getActivityStatus() == 1){
                hold.expiredText.setVisibility(View.VISIBLE);
            }else{
                hold.expiredText.setVisibility(View.INVISIBLE);
            }
        }else{
            hold.activityIcon.setImageResource(R.drawable.ic_notice);
            hold.expiredText.setVisibility(View.INVISIBLE);
            if (isRead) {// 已读
                hold.unreadIcon.setVisibility(View.VISIBLE);
                hold.unreadIcon.setImageResource(R.drawable.ic_class_notice_green_icon);
            } else {
                // Unread notices get the red marker on every tab except index 1.
                if(act.getTabIndex() == 1){
                    // 该tab下不显示未读标记
                    hold.unreadIcon.setVisibility(View.INVISIBLE);
                }else {
                    hold.unreadIcon.setVisibility(View.VISIBLE);
                    hold.unreadIcon.setImageResource(R.drawable.ic_class_notice_red_icon);
                }
            }
        }


        String title = "";
        String fromPeople = "";

        if (message.getTitle() != null)
            title = message.getTitle();

        if(position == 0){
            // 第一条显示日期
            hold.topDivider.setVisibility(View.VISIBLE);
            bindDate(hold,message);
        }else{
            // 其他条 与上一条时间相同则隐藏日期
            if(getMessageAt(position).isSameTime(getMessageAt(position - 1))){
                hold.topDivider.setVisibility(View.GONE);
                hold.weekDayText.setText("");
                hold.monthText.setText("");
                hold.dayText.setText("");
            }else{
                hold.topDivider.setVisibility(View.VISIBLE);
                bindDate(hold, message);
            }
        }

        // A null sender becomes an empty string, so the subtitle shows only its label prefix.
        if (message.getFromUser() != null)
            fromPeople = message.getFromUser();

        hold.titleText.setText(activity.getString(R.string.class_notification_is) + title);
        if(showPeople) {
            hold.subtitleText.setText( activity.getString(R.string.class_notification_people_is) + fromPeople);
        }else{
            hold.subtitleText.setVisibility(View.GONE);
        }



        // Each fill rebinds all three listeners with the position captured now, so a click reports
        // the row's position at its latest bind.
        hold.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDeleteClick(position);
            }
        });
        // The update button is routed to onUndoClick.
        hold.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onUndoClick(position);
            }
        });

        hold.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onItemClick(position);
            }
        });
    }

    /**
     * Fills the day, weekday and month labels from the message's dateline, read in seconds and
     * multiplied by 1000L into milliseconds. A dateline of 0 leaves day and month empty, which
     * hides the month label.
     */
    private void bindDate(ViewHold hold, ClassesShowClassMessageDetailResponse.MessageDetail message){
        String day = "";
        String month = "";
        if(message.getDateline() != 0){
            day = TimeUtil.getDayOfMonthLabel(message.getDateline() * 1000L);

            // "MM" always yields two digits. For March, "03" loses its leading zero to become "3",
            // and 3 - 1 picks index 2 of the months array.
            month = new SimpleDateFormat("MM").format(new Date(
                    message.getDateline() * 1000L));
            if (Integer.valueOf(month) < 10) {
                month = month.substring(1);
            }
            hold.weekDayText.setText(TimeUtil.getWeekdayAbbreviation(message.getDateline() * 1000L));
        }
        hold.dayText.setText(day);

        if(TextUtils.isEmpty(month)){
            hold.monthText.setVisibility(View.GONE);
        }else{
            hold.monthText.setVisibility(View.VISIBLE);
            // Assumes months_abbreviation holds at least 12 entries, with January at index 0.
            String months = activity.getResources().getStringArray(R.array.months_abbreviation)[Integer
                    .valueOf(month) - 1];
            hold.monthText.setText(months);
        }
    }


    static final class ViewHold {
        RelativeLayout dateLayout;
        TextView dayText;
        TextView monthText;
        TextView titleText;
        TextView subtitleText;
        TextView weekDayText;
        TextView expiredText;
        ImageView unreadIcon;
        ImageView activityIcon;
        View topDivider;

        LinearLayout buttonsLayout;
        LinearLayout detailLayout;
        Button updateButton;
        Button deleteButton;
        SwipeLayout swipeLayout;
    }
}
