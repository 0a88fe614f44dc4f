package com.renvenia.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.stmt.SelectArg;
import com.renvenia.application.MyApplication;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.bean.SchoolClass;
import net.pellato.android.duxue.module.home.HomeFragment;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.main.RefreshHomeCondition;

import java.sql.SQLException;
import java.util.List;

import de.greenrobot.event.EventBus;

public class NormalUtil {

    public static boolean isLoggedIn() {
        return PreferencesUtil.getBoolean("isloginsuccess", false);
    }

    public static String getCurrentClassId() {
        return String.valueOf(Common.getInstance().getCurrentClassId());
    }

    public static List<SchoolClass> getAllClasses() {
        return Common.getInstance().getAllClasses() != null ? Common.getInstance().getAllClasses().getAll() : null;
    }

    /**
     * 通知会话列表刷新
     */
    public static void broadcastNewMessage(ChatMessage chatMessage) {
        MyApplication.getInstance().sendBroadcast(new Intent("new_message_received"));
    }

    /**
     * 取消给出的通知(为空或负数时不取消), 微信(聊天)页签显示当前用户的未读消息数
     */
    public static void updateWechatBadge(Integer notificationId) {
        if (notificationId != null && notificationId >= 0) {
            NotificationUtil.getNotificationManager().cancel(notificationId);
        }
        try {
            Common.getInstance().setTotalUnread((int) DatabaseHelper.getInstance().getDao(ChatMessage.class).queryBuilder().where()
                    .eq("current_user_id", new SelectArg(Common.getInstance().getCurrentUserId()))
                    .and().eq("from_me", false)
                    .and().eq("delivery_status", 0)
                    .and().eq("disable", false)
                    .countOf());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        final MainActivity main = MyApplication.mainActivity;
        if (main != null) {
            main.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showBadge(main.chatPoint, Common.getInstance().getTotalUnread());
                }
            });
        }
    }

    /**
     * 足迹(班级)未读: 当前用户在首页各项中的未读通知数
     */
    public static void updateFootprintBadge() {
        int count = 0;
        try {
            count = (int) DatabaseHelper.getInstance().getDao(Notification.class).queryBuilder().where()
                    .eq("current_user_id", new SelectArg(Common.getInstance().getCurrentUserId()))
                    .and().eq("read_status", false)
                    .and().in("type", HomeFragment.COUNTED_NOTIFICATION_TYPES)
                    .countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        final int total = count;
        final MainActivity main = MyApplication.mainActivity;
        if (main != null) {
            main.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showBadge(main.classPoint, total);
                }
            });
        }
    }

    public static void updateContactsBadge(final int count) {
        final MainActivity main = MyApplication.mainActivity;
        if (main != null) {
            main.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showBadge(main.contactsPoint, count);
                }
            });
        }
    }

    private static void showBadge(TextView point, int count) {
        if (point != null) {
            point.setText(count > 99 ? "99+" : String.valueOf(count));
            point.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public static void noOpOne() {
    }

    public static void noOpTwo() {
    }

    public static void resetState() {
        Common.getInstance().setTotalUnread(0);
    }

    /**
     * 更新主页信息
     */
    public static void refreshHomeData() {
        EventBus.getDefault().post(new RefreshHomeCondition());
    }

    public static boolean isAppOnForeground() {
        Context context = MyApplication.getInstance();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    public static void showToast(Context context, CharSequence text, int seconds) {
        Toast.makeText(context, text, seconds > 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId, int seconds) {
        showToast(context, context.getString(resId), seconds);
    }
}
