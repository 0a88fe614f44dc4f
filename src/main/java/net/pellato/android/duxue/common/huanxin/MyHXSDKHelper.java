package net.pellato.android.duxue.common.huanxin;

import android.content.Intent;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.renvenia.ui.fragment.FragmentOnline;
import com.renvenia.util.MD5Util;

import java.util.Map;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.applib.controller.HXSDKHelper;
import net.pellato.android.duxue.common.domain.User;
import net.pellato.android.duxue.module.main.MainActivity;

/**
 * The app's chat helper: the chat user is the current user's id, the password the md5 of its uuid.
 */
public class MyHXSDKHelper extends HXSDKHelper {

    private Map<String, User> contactList;

    public void setContactList(Map<String, User> contactList) {
        this.contactList = contactList;
    }

    /**
     * Logs the current user in to chat, unless already logged in and must is false.
     */
    public void loginChat(boolean must, EMCallBack callBack) {
        if (!must && EMChat.getInstance().isLoggedIn()) {
            return;
        }
        if (Common.getInstance().getCurrentUser() == null || TextUtils.isEmpty(Common.getInstance().getCurrentUser().getUuid())) {
            return;
        }
        EMChatManager.getInstance().login(String.valueOf(Common.getInstance().getCurrentUserId()),
                MD5Util.md5(Common.getInstance().getCurrentUser().getUuid()), callBack);
    }

    @Override
    protected void onNewMessage(EMMessage message) {
        FragmentOnline.receiveMessage(appContext, message);
    }

    @Override
    protected void onConnectionConflict() {
        showMain("conflict");
    }

    @Override
    protected void onCurrentAccountRemoved() {
        showMain("account_removed");
    }

    /** MainActivity shows the dialog for the flag and logs out. */
    private void showMain(String flag) {
        Intent intent = new Intent(appContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(flag, true);
        appContext.startActivity(intent);
    }
}
