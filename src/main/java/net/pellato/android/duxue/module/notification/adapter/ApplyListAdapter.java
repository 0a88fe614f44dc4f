/*
 * Shows one row per applicant from a list of ClassMessageUser entries, with avatar, name, phone,
 * registration time, registration number and remark. getView reuses rows through a ViewHolder kept
 * in the view's tag and binds the current user's fields. It then registers a one-shot pre-draw
 * listener that measures the remark and, when it wraps, collapses it to one line and shows an
 * arrow. The arrow's click listener toggles the remark between one line and unlimited lines and
 * swaps the arrow image to match.
 */
package net.pellato.android.duxue.module.notification.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;

import java.util.List;

import net.pellato.android.duxue.entity.response.ApiMessagesActivityUserListResponse;

public class ApplyListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Stored as given and read directly by getCount and getUserAt, so a null list fails on the
     * first getCount call.
     */
    private List<ApiMessagesActivityUserListResponse.ClassMessageUser> users;

    public ApplyListAdapter(Context context, List<ApiMessagesActivityUserListResponse.ClassMessageUser> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return getUserAt(position);
    }

    public ApiMessagesActivityUserListResponse.ClassMessageUser getUserAt(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id follows the slot rather than the user when the
        // list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_apply_list, null);

            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_header);
            holder.moreIcon = (ImageView) convertView.findViewById(R.id.iv_more);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.applyName = (TextView) convertView.findViewById(R.id.tv_baoming_name);
            holder.registerNum = (TextView) convertView.findViewById(R.id.tv_register_num);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.remark = (TextView) convertView.findViewById(R.id.tv_remark);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_all);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final alias of the holder, captured by the two anonymous listeners below.
        final ViewHolder boundHolder = holder;

        ApiMessagesActivityUserListResponse.ClassMessageUser cmUser = getUserAt(position);
        ImageUtil.loadImage(context, holder.avatar, cmUser.getAvatar(), 0);
        holder.name.setText(cmUser.getUname());
        holder.applyName.setText(cmUser.getUname());
        // The register date is multiplied by 1000L to get milliseconds. The product is a long, so
        // a value such as 1,500,000,000 becomes 1,500,000,000,000 without int overflow.
        holder.time.setText(TimeUtil.formatDateTimeSeconds(cmUser.getRegisterDate() * 1000L));
        holder.phone.setText(cmUser.getTelephone());
        // A recycled row may still be collapsed from a previous item. Resetting to unlimited lines
        // and the normal arrow first lets the pre-draw check measure the full remark. Without this
        // reset, getLineCount would report at most 1 and the arrow would stay hidden.
        holder.remark.setMaxLines(Integer.MAX_VALUE);
        holder.moreIcon.setImageResource(R.drawable.ic_arrow_icon_nor);
        holder.remark.setText(cmUser.getRemark());
        holder.registerNum.setText(String.valueOf(cmUser.getRegisterNum()));

        // Pre-draw runs after layout, so getLineCount reflects the remark text wrapped at its real
        // width.
        boundHolder.remark.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself before acting, so it runs once per bind. Otherwise
                // the setMaxLines call below would cause another layout and fire it again.
                boundHolder.remark.getViewTreeObserver().removeOnPreDrawListener(this);

                // Exactly one line hides the arrow. Any other count shows the arrow and collapses
                // the remark to one line.
                if (boundHolder.remark.getLineCount() == 1) {
                    boundHolder.moreIcon.setVisibility(View.GONE);
                } else {
                    boundHolder.moreIcon.setVisibility(View.VISIBLE);
                    boundHolder.remark.setMaxLines(1);
                }

                // Returning false cancels this drawing pass, so the next frame is drawn with the
                // collapsed remark and the arrow visibility already applied.
                return false;
            }
        });

        boundHolder.moreIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A max of 1 line means collapsed, so a click expands the remark with the pressed
                // arrow. Any other value collapses it back to one line with the normal arrow.
                if (boundHolder.remark.getMaxLines() == 1) {
                    boundHolder.moreIcon.setImageResource(R.drawable.ic_arrow_icon_press);
                    boundHolder.remark.setMaxLines(Integer.MAX_VALUE);
                } else {
                    boundHolder.moreIcon.setImageResource(R.drawable.ic_arrow_icon_nor);
                    boundHolder.remark.setMaxLines(1);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView phone;
        TextView applyName;
        TextView registerNum;
        TextView time;
        TextView remark;
        ImageView moreIcon;
        LinearLayout container;
    }
}
