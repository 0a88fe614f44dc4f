// Stand-in for com.easemob.chat.EMChat of the EaseMob chat SDK 2.x, which no registry serves: the entry of the
// in-process chat hub (see EMChatManager).
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat instance = new EMChat();

    private boolean debugMode;
    private boolean appInited;

    public static EMChat getInstance() {
        return instance;
    }

    /** Keeps the context the hub broadcasts with; with a user logged in but disconnected, connects again. */
    public void init(Context context) {
        EMChatManager.getInstance().init(context.getApplicationContext());
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /** Tells the SDK that the app is ready to receive messages. */
    public void setAppInited() {
        appInited = true;
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }
}
