/*
 * Routes system and app broadcasts to chat upkeep. Boot completion and unlock start ChatService,
 * which runs a connection check. The check action calls that check directly, continuing the
 * five-minute alarm chain. The disconnect action only logs, and any other action does nothing.
 */
package net.pellato.android.duxue.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvenia.application.MyApplication;
import com.renvenia.ui.fragment.FragmentOnline;
import com.orhanobut.logger.Logger;

import net.pellato.android.duxue.common.util.LogUtil;

public class ChatServiceReceiver extends BroadcastReceiver {
    private static final String TAG = ChatServiceReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.error(TAG, "intent.getAction(): " + intent.getAction());
        switch (intent.getAction()) {
            case Intent.ACTION_BOOT_COMPLETED:
                context.startService(new Intent(context, ChatService.class));
                break;
            case "com.duxue123.android.child.action.DISCONNECT_CHAT":
                LogUtil.error(TAG, "监听到断开聊天服务器事件.....");
                break;
            case "com.duxue123.android.child.action.CHECK_CHAT_CONNECTION":
                Logger.d("监听到检查聊天连接事件.....", new Object[0]);
                ChatService.checkChatConnection();
                break;
            case Intent.ACTION_USER_PRESENT:
                LogUtil.error(TAG, "监听到屏幕解锁事件.....");
                context.startService(new Intent(context, ChatService.class));
                // Unlock also sets two static flags, on the application class and on the online
                // fragment, for other code to read.
                MyApplication.screenOn = true;
                FragmentOnline.enabled = true;
                break;
        }
    }
}
