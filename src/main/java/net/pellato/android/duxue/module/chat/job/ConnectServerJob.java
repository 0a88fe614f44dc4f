/*
 * Queue job that checks whether the chat client needs a connection. onRun acts only while the user
 * is logged in and FragmentOnline.enabled is set. If ChatClient is connected and
 * MyApplication.chatLoggedIn is true, it does nothing. Otherwise it sets Common's chat server
 * status to CONNECTING and logs whether a cached access token exists. Any throwable from onRun
 * cancels the job instead of retrying it.
 */
package net.pellato.android.duxue.module.chat.job;

import android.text.TextUtils;

import com.renvenia.application.MyApplication;
import com.renvenia.http.xmpp.ChatClient;
import com.renvenia.ui.fragment.FragmentOnline;
import com.renvenia.util.NormalUtil;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;

/**
 * 连接 聊天服务器 Job
 */
public class ConnectServerJob extends Job {

    private static final String TAG = ConnectServerJob.class.getSimpleName();

    private int reconnectCount = 0;

    public ConnectServerJob() {
        // Priority 100 in the chat group, so chat jobs run one at a time in queue order, tagged
        // with the current user id, login and chat so they can be matched by tag.
        super(new Params(100).groupBy("chat").addTags(String.valueOf(Common.getInstance().getCurrentUserId()), "login", "chat"));
        LogUtil.error(TAG, "ConnectServerJob: ");
    }

    @Override
    public void onAdded() {
        LogUtil.error(TAG, "onAdded: ");
    }

    @Override
    public void onRun() throws Throwable {
        //开始登录聊天客户端
        if (NormalUtil.isLoggedIn()&&FragmentOnline.enabled) {
            // 建立连接
            if (ChatClient.isConnected() && (MyApplication.chatLoggedIn)) {
            } else {
                Common.getInstance().setChatServerStatus(Common.ChatServerStatus.CONNECTING);
                if (!TextUtils.isEmpty(Common.getInstance().getAccessToken())) {
                    LogUtil.error(TAG, "loginOnlineTalk(): 使用缓存的token");
                } else {
                    LogUtil.error(TAG, "loginOnlineTalk(): getAccessTokenAndConnectServer(): ");
                }
            }
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }

    // 设置聊天服务器连接状态
    private void setConnectStatus(Common.ChatServerStatus status) {
        switch (status) {
            case CONNECTING:
                if (!MyApplication.chatLoggedIn) {
                    Common.getInstance().setChatServerStatus(Common.ChatServerStatus.CONNECTING);
                }
                break;
            case CONNECTED:
                if (MyApplication.chatLoggedIn) {
                    Common.getInstance().setChatServerStatus(Common.ChatServerStatus.CONNECTED);
                }
                break;
            case DISCONNECTED:
                if (!MyApplication.chatLoggedIn) {
                    Common.getInstance().setChatServerStatus(Common.ChatServerStatus.DISCONNECTED);
                }
                break;
            default:
                break;
        }
    }

}
