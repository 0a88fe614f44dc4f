/*
 * Reacts to screen on/off broadcasts by updating the screenOn and FragmentOnline.enabled flags. On
 * screen-off it schedules a DISCONNECT_CHAT broadcast three minutes later. On screen-on, if the
 * app is in the foreground, it cancels that alarm and logs back in to online talk.
 */
package com.renvenia.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.renvenia.application.MyApplication;
import com.renvenia.ui.fragment.FragmentOnline;
import com.renvenia.util.NormalUtil;

import net.pellato.android.duxue.common.util.LogUtil;

public class ScreenBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = ScreenBroadcastReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (intent.getAction()) {
		case Intent.ACTION_SCREEN_ON: // 屏幕打开
			LogUtil.error(TAG, "是否在本应用：" + NormalUtil.isAppOnForeground());
			LogUtil.error(TAG, "监听到屏幕打开事件.....");
			// 设置标示屏幕是否打开
			MyApplication.screenOn = true;
			FragmentOnline.enabled = true;
			/**
			 * 在本应用时取消断开连接的定时器并重新登录
			 */
			if (NormalUtil.isAppOnForeground()) {
				// 取消alarm定时器
				AlarmManager am =(AlarmManager)
						context.getSystemService(Context.ALARM_SERVICE);

				// Action, package and request code 0 match the screen-off PendingIntent, so
				// AlarmManager.cancel targets that alarm.
				Intent alarmIntent = new Intent("com.duxue123.android.child.action.DISCONNECT_CHAT").setPackage(context.getPackageName());

				PendingIntent sender = PendingIntent.getBroadcast(context, 0,
						alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

				if(sender != null) {
					Log.i(TAG, "cancel alarm");
					am.cancel(sender);
				} else {
					Log.i(TAG, "sender == null");
				}

				FragmentOnline.loginOnlineTalk();
			}
			break;

		case Intent.ACTION_SCREEN_OFF: // 屏幕关闭
			LogUtil.error(TAG, "监听到屏幕关闭事件.....");
			// 设置标示屏幕是否打开
			MyApplication.screenOn = false;
			FragmentOnline.enabled = false;
			/**
			 * 三分钟后发送断开聊天连接的广播
			 */
			AlarmManager am =(AlarmManager)
					context.getSystemService(Context.ALARM_SERVICE);

			// Any earlier pending intent for this action is replaced, so repeated screen-offs keep
			// only one alarm.
			Intent alarmIntent = new Intent("com.duxue123.android.child.action.DISCONNECT_CHAT").setPackage(context.getPackageName());

			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
					alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// 1000 * 60 * 3 = 180000 ms. ELAPSED_REALTIME does not wake the device, so if it is
			// asleep the broadcast arrives when it next wakes.
			am.set(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime() + 1000 * 60 * 3,
					pendingIntent);
			break;
		default:
			break;
		}
	}
}
