package net.pellato.android.duxue.common.applib.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import de.greenrobot.event.EventBus;

import net.pellato.android.duxue.module.chat.event.ChatConnectionEvent;

/**
 * Sets up the EaseMob chat SDK and logs out of it. Only one helper exists; its constructor makes it
 * the instance getInstance() returns.
 */
public abstract class HXSDKHelper {

    private static HXSDKHelper me;

    protected Context appContext;

    public HXSDKHelper() {
        me = this;
    }

    public static HXSDKHelper getInstance() {
        return me;
    }

    public synchronized boolean init(Context context) {
        appContext = context;
        EMChat.getInstance().init(context);
        EMChatManager.getInstance().registerEventListener(new EMEventListener() {
            @Override
            public void onEvent(EMNotifierEvent event) {
                if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage
                        || event.getEvent() == EMNotifierEvent.Event.EventNewCMDMessage) {
                    onNewMessage((EMMessage) event.getData());
                }
            }
        });
        EMChatManager.getInstance().addConnectionListener(new EMConnectionListener() {
            @Override
            public void onConnected() {
                EventBus.getDefault().post(new ChatConnectionEvent(1));
            }

            @Override
            public void onDisconnected(int error) {
                EventBus.getDefault().post(new ChatConnectionEvent(error));
                if (error == EMError.CONNECTION_CONFLICT) {
                    onConnectionConflict();
                } else if (error == EMError.USER_REMOVED) {
                    onCurrentAccountRemoved();
                }
            }
        });
        return true;
    }

    /** A chat message arrived for the logged-in user. */
    protected abstract void onNewMessage(EMMessage message);

    /** The account logged in on another device. */
    protected abstract void onConnectionConflict();

    /** The account was removed on the server. */
    protected abstract void onCurrentAccountRemoved();

    /**
     * The chat user now logged in, or null.
     */
    public String getUsername() {
        return EMChatManager.getInstance().getCurrentUser();
    }

    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        EMChatManager.getInstance().logout(unbindDeviceToken, callback);
    }
}
