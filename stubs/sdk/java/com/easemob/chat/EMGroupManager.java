// Stand-in for com.easemob.chat.EMGroupManager of the EaseMob chat SDK 2.x, which no registry serves. The
// in-process hub keeps group conversations in EMChatManager, so there is nothing to load.
package com.easemob.chat;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    public void loadAllGroups() {
    }
}
