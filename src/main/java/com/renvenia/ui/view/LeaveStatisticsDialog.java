/*
 * Time range dialog that spans the screen width. Each of its six range labels passes the tapped
 * view to one shared listener, which tells them apart by view id. A tap does not dismiss the
 * dialog here.
 */
package com.renvenia.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.renvenia.russula.R;

/**
 * 请假统计的时间范围选择: 今天、昨天、本周、上周、本月、上月, 点击交给监听处理
 */
public class LeaveStatisticsDialog extends Dialog {

	public interface LeaveMyDialogListener {
		void onClick(View v);
	}

	public LeaveStatisticsDialog(Context context, int theme, final LeaveMyDialogListener listener) {
		super(context, theme);
		setContentView(R.layout.dlg_leave_statistics);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		};
		int[] ids = {R.id.tv_today, R.id.tv_yesterday, R.id.tv_week, R.id.tv_last_week, R.id.tv_month, R.id.tv_last_month};
		for (int id : ids) {
			findViewById(id).setOnClickListener(clickListener);
		}
	}
}
