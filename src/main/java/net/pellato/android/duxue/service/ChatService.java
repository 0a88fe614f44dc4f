/*
 * Keeps the chat connection alive in the background. Starting the service registers a receiver for
 * screen off, screen on and user-present broadcasts, and each start runs checkChatConnection. When
 * both the app and the chat SDK report a login, that check re-initialises the SDK if it is
 * disconnected and replaces any pending check alarm with one five minutes ahead.
 * ChatServiceReceiver answers that alarm's broadcast by calling checkChatConnection again, so the
 * checks repeat until either login is gone.
 */
package net.pellato.android.duxue.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.renvenia.application.MyApplication;
import com.renvenia.broadcast.ScreenBroadcastReceiver;
import com.orhanobut.logger.Logger;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;

public class ChatService extends Service {
    private static final String TAG = ChatService.class.getSimpleName();
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it lives exactly as
     * long as the service.
     */
    ScreenBroadcastReceiver screenReceiver;


    @Override
    public void onCreate() {
        LogUtil.error(TAG, "ChatService: onCreate()");
        super.onCreate();
        registerScreenReceiver();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.error(TAG, "ChatService: onStartCommand()");
        checkChatConnection();
        // START_STICKY asks the system to recreate the service after it is killed, which runs the
        // connection check again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound, so there is no binder.
        return null;
    }
    public void registerScreenReceiver() {
        screenReceiver = new ScreenBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, intentFilter);
    }


    @Override
    public void onDestroy() {
        LogUtil.error(TAG, "ChatService: onDestroy()");
        super.onDestroy();
        // Unregisters the receiver from onCreate; without this the service's registration would
        // leak after it stops.
        unregisterReceiver(screenReceiver);
    }

    /**
     * Static so the alarm receiver can run the check without a service instance; it uses the
     * application context throughout.
     */
    public static void checkChatConnection() {
        Logger.d("Common.getInstance().isLoggedIn(): " + Common.getInstance().isLoggedIn() + ", EMChat.getInstance().isLoggedIn(): " + EMChat.getInstance().isLoggedIn(), new Object[0]);
        // If either login is missing, nothing is rescheduled, so the periodic checks stop.
        if (Common.getInstance().isLoggedIn() && EMChat.getInstance().isLoggedIn()) {
            Logger.d("EMChatManager.getInstance().isConnected(): " + EMChatManager.getInstance().isConnected(), new Object[0]);
            if (!EMChatManager.getInstance().isConnected()) {
                EMChat.getInstance().init(MyApplication.getInstance());
            }
            // 取消创建的Alarm
            AlarmManager alarmManager = (AlarmManager) MyApplication.getInstance().getSystemService(ALARM_SERVICE);
            Intent intent = new Intent("com.duxue123.android.child.action.CHECK_CHAT_CONNECTION").setPackage(MyApplication.getInstance().getPackageName());
            // Same action, package and request code 0 as the alarm set below, so cancelling this
            // matches the previously scheduled alarm.
            PendingIntent broadcast = PendingIntent.getBroadcast(MyApplication.getInstance(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (broadcast != null) {
                Log.i(TAG, "cancel alarm");
                alarmManager.cancel(broadcast);
            } else {
                Log.i(TAG, "sender == null");
            }

            // 添加重新创建的Alarm
            AlarmManager am = (AlarmManager) MyApplication.getInstance().getSystemService(ALARM_SERVICE);
            Intent i = new Intent("com.duxue123.android.child.action.CHECK_CHAT_CONNECTION").setPackage(MyApplication.getInstance().getPackageName());
            PendingIntent nextCheck = PendingIntent.getBroadcast(MyApplication.getInstance(), 0, i,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Every 5 minutes
            long triggerAtTime = SystemClock.elapsedRealtime() + 5 * 60 * 1000;
            // ELAPSED_REALTIME does not wake the device, so a check due during sleep runs once it
            // wakes.
            am.set(AlarmManager.ELAPSED_REALTIME, triggerAtTime, nextCheck);
        }
    }
}
