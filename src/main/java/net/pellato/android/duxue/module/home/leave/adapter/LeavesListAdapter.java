/*
 * Shows leave requests in a list and lets the user approve pending ones from their row. getView
 * fills each recycled row from a Leave with avatar, student name, reason, a start-end time range
 * and an optional type label. A leave with status 0 gets a clickable agree button only while
 * agreeEnabled is true; any other status shows the done_agree text with no click handler. Tapping
 * agree calls agreeLeave, which queues a Volley request, shows a progress dialog from start to
 * finish and, on a non-null response, removes that leave from the shared list and redraws.
 */
package net.pellato.android.duxue.module.home.leave.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;

import java.util.List;

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiLeavesLeaveRequest;
import net.pellato.android.duxue.entity.response.ClassesShowClassLeavesResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;

/**
 * 主要作用: 假条列表Adapter
 */
public class LeavesListAdapter extends BaseAdapter {

    private static String logTag = LeavesListAdapter.class.getSimpleName();
    private Context context;
    /**
     * Whether pending rows offer the agree button; changed through setAgreeEnabled.
     */
    private boolean agreeEnabled;
    /**
     * The caller's own list, edited in place when a leave is approved.
     */
    private List<ClassesShowClassLeavesResponse.Leave> leaves;

    public LeavesListAdapter(Context context, List<ClassesShowClassLeavesResponse.Leave> leaves, boolean agreeEnabled) {
        this.context = context;
        this.agreeEnabled = agreeEnabled;
        this.leaves = leaves;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so agree buttons appear or vanish at once.
     */
    public void setAgreeEnabled(boolean agreeEnabled) {
        this.agreeEnabled = agreeEnabled;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return leaves.size();
    }

    @Override
    public Object getItem(int position) {
        return leaves.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_today_leaves, null);
            holder.avatarView   = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nameView     = (TextView) convertView.findViewById(R.id.tv_name);
            holder.reasonView   = (TextView) convertView.findViewById(R.id.tv_reason);
            holder.leaveTimeView = (TextView) convertView.findViewById(R.id.tv_leave_time);
            holder.agreeView    = (TextView) convertView.findViewById(R.id.tv_agree);
            // The layout's original text colors are saved before any bind sets white, so rows
            // showing an approved leave can restore them after a pending row used the same view.
            holder.agreeTextColors = holder.agreeView.getTextColors();
            holder.typeNameView = (TextView) convertView.findViewById(R.id.tv_type_name);
            holder.typeLayout   = (LinearLayout) convertView.findViewById(R.id.ll_type);
            convertView.setTag(holder);
        } else {
            holder= (ViewHolder) convertView.getTag();
        }
        final ClassesShowClassLeavesResponse.Leave leave = leaves.get(position);
        //设置头像
        if (leave.getAvatar() != null && ! TextUtils.isEmpty(leave.getAvatar().getSmall())) {
            // The small avatar is loaded only when its URL is non-empty; otherwise the drawable is
            // cleared so a recycled row does not keep another student's photo.
            ImageUtil.loadImage(context, holder.avatarView, leave.getAvatar().getSmall(), 0);
        } else {
            holder.avatarView.setImageDrawable(null);
        }
        //设置username
        holder.nameView.setText(leave.getStudentName());
        //设置请假原因
        holder.reasonView.setText(leave.getReason());
        // Logs the raw start and end values before they are formatted.
        LogUtil.error("time","startTime" + leave.getStartTime() + "endTime " + leave.getEndTime());
        // Start and end times are in seconds; multiplying by 1000L gives a long in milliseconds,
        // so 1500000000 becomes 1500000000000 without int overflow.
        holder.leaveTimeView.setText( TimeUtil.formatGmt8MonthDayTime(leave.getStartTime() * 1000L)
                + "-" + TimeUtil.formatGmt8MonthDayTime(leave.getEndTime() * 1000L));

        // Reset to visible on every bind because a recycled row may have been hidden by the
        // pending-but-disabled branch.
        holder.agreeView.setVisibility(View.VISIBLE);
        if(leave.getStatus() == 0) {

            if(agreeEnabled) {
                // The background is the resource id of a theme attribute, so it follows the
                // current theme.
                holder.agreeView.setBackgroundResource(ThemeUtils.resolveThemeAttribute(context, R.attr.studentLeaveLVItemDateTextColor).resourceId);
                holder.agreeView.setText(R.string.agree);
                holder.agreeView.setTextColor(Color.WHITE);
                // A new listener is set on each bind, replacing the one left from whatever leave
                // the row showed before.
                holder.agreeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // leaveId is sent to the server and used to drop the row once it
                        // succeeds.
                        agreeLeave(leave.getLeaveId(), position);
                    }
                });
            } else {
                holder.agreeView.setVisibility(View.GONE);
            }
        } else {
            // setBackground exists from API 16 (JELLY_BEAN); older versions use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.agreeView.setBackground(null);
            } else {
                holder.agreeView.setBackgroundDrawable(null);
            }
            holder.agreeView.setText(R.string.done_agree);
            holder.agreeView.setTextColor(holder.agreeTextColors);
            // Clearing the listener stops a recycled row from approving a leave it no longer
            // shows.
            holder.agreeView.setOnClickListener(null);
        }
        //设置请假类型
        if (!TextUtils.isEmpty(leave.getTypeName())) {
            holder.typeLayout.setVisibility(View.VISIBLE);
            holder.typeNameView.setVisibility(View.VISIBLE);
            holder.typeNameView.setText(leave.getTypeName());
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so the row layout does not shift
            // between leaves.
            holder.typeNameView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Sends status 1 for the leave, then removes the leave with leaveId from the shared list on
     * success.
     */
    private void agreeLeave(final int leaveId, final int position) {
        // onStart casts context to Activity, so this adapter must be built with an Activity
        // context for approval to work.
        ApiLeavesLeaveRequest request = new ApiLeavesLeaveRequest(leaveId, 1, new ResponseListener<ResultResponse>() {
            @Override
            public void onStart() {
                ProgressDialog.getInstance().show((Activity)context, R.string.wait_for_submit, false);
            }

            @Override
            public void onCacheResponse(ResultResponse response) {

            }

            @Override
            public void onFinish() {
                // Dismisses the dialog opened in onStart.
                ProgressDialog.getInstance().dismiss();
            }

            @Override
            public void onResponse(ResultResponse response) {
                if(response != null) {
                    // Nothing is removed when the response is null. The leave is looked up by
                    // its id at response time.
                    for (int i = 0; i < leaves.size(); i++) {
                        // Matching by id instead of the captured position keeps removal correct if
                        // rows shifted while the request was pending: a leave bound at position 3
                        // is at index 2 after an earlier row goes, and the id test still finds it.
                        if (leaves.get(i).getLeaveId() == leaveId) {
                            leaves.remove(i);
                            // Only the first leave with that id is removed.
                            break;
                        }
                    }
                    notifyDataSetChanged();
                    Toast.makeText(context, R.string.operate_success, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                // A CustomError carrying a non-empty server message shows that message; every
                // other failure, including a CustomError without one, shows internet_error.
                if(e instanceof CustomError) {
                    CustomError error = (CustomError)e;
                    if(error != null && error.getResponse() != null && error.getResponse().getError() != null
                            && ! TextUtils.isEmpty(error.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), error.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }


        });
        // Volley caching is turned off for this request before it is queued under logTag.
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, logTag);
    }

    //标签类
    public final class ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView reasonView;
        private TextView leaveTimeView;
        private TextView agreeView;
        private ColorStateList agreeTextColors;
        private TextView typeNameView;
        private LinearLayout typeLayout;
    }
}
