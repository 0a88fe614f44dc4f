/*
 * Sends read receipts for a set of message ids to one recipient as a single Easemob CMD message,
 * and tracks their acked_status in the local ChatMessage table. onRun drops ids already in the
 * static mSendingIdsSet, which every instance shares, so ids in flight are not sent twice. Before
 * sending, the remaining ids join the shared set and their rows are marked 1. The send callback
 * removes the ids again and marks them 3 on success, also posting an AckedStatusEvent, or 2 on
 * error. Jobs share the send_acked_message group, and a throw cancels rather than retries.
 */
package net.pellato.android.duxue.module.chat.job;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.orhanobut.logger.Logger;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.module.chat.event.AckedStatusEvent;

import org.json.JSONObject;

public class SendAckedMessageJob extends Job {

    private static final String TAG = SendAckedMessageJob.class.getSimpleName();

    // 发送的消息id
    private Set<String> mAckedMessageIds;

    private String mTo;

    /**
     * Ids handed to a send and not yet answered by its callback; wrapped with
     * Collections.synchronizedSet so each add, remove and contains call is synchronized.
     */
    private static Set<String> mSendingIdsSet = Collections.synchronizedSet(new HashSet<String>());

    public SendAckedMessageJob(String to, Set<String> ackedMessageId) {
        super(new Params(100).groupBy("send_acked_message")
                .addTags(String.valueOf(Common.getInstance().getCurrentUserId())).delayInMs(0L));
        this.mTo = to;
        // The caller's set is kept and edited in place: onRun removes already-sending ids from it.
        this.mAckedMessageIds = ackedMessageId;
        Logger.d("to: " + to + ", ackedMessageId： " + ackedMessageId, new Object[0]);
    }

    @Override
    public void onAdded() {
        LogUtil.error(TAG, "onAdded: " + getTags());
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.error(TAG, "onRun: " + getTags());
        // A blank recipient or a null or empty id set ends the job with nothing sent.
        if (TextUtils.isEmpty(mTo) || mAckedMessageIds == null || mAckedMessageIds.isEmpty())
            return;
        // remove 已经在发送队列中的id
        Iterator<String> iterator = mAckedMessageIds.iterator();
        // E.g. ids {a, b} with a already sending leaves {b}; if every id is in flight, nothing is
        // sent.
        while (iterator.hasNext()) {
            String id = iterator.next();
            if (mSendingIdsSet.contains(id))
                iterator.remove();
        }
        // 依然存在未在发送队列
        if (!mAckedMessageIds.isEmpty()) {
            sendMessage();
        }
    }

    @Override
    protected void onCancel() {
        LogUtil.error(TAG, "onCancel: " + getTags());
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable e, int i, int i1) {
        return RetryConstraint.CANCEL;
    }

    private void sendMessage() {
        try {
            Logger.d("mChatMessage.getTo(): " + mTo, new Object[0]);
            EMConversation conversation = EMChatManager.getInstance().getConversation(mTo);

            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
            JSONObject cmdObject = new JSONObject();

            // Ids are joined with commas and the trailing comma cut, so {a, b} becomes a,b, in the
            // set's iteration order.
            String ackedIds = "";
            for (Iterator<String> it = mAckedMessageIds.iterator(); it.hasNext();) {
                String s = it.next();
                ackedIds += s + ",";
            }

            if (ackedIds.endsWith(","))
                ackedIds = ackedIds.substring(0, ackedIds.length() - 1);

            cmdObject.put("type", "acked");
            cmdObject.put("messageId", ackedIds);

            CmdMessageBody body = new CmdMessageBody("已读回执");

            message.addBody(body);
            // The receipt travels as a JSON string in the body attribute, e.g. type acked and
            // messageId a,b; the CMD body carries only a fixed label.
            message.setAttribute("body", cmdObject.toString());
            message.setReceipt(mTo);
            conversation.addMessage(message);
            // 保存id到队列
            mSendingIdsSet.addAll(mAckedMessageIds);

            // Status 1 marks the rows as being sent before the network call, matching the event's
            // note that 1 means sending.
            updateStatus(1, mAckedMessageIds);
            EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
                @Override
                public void onSuccess() {
                    // Freeing the ids first lets a later job send them again; success sets status
                    // 3 and notifies listeners through EventBus, while an error sets status 2 with
                    // no event.
                    mSendingIdsSet.removeAll(mAckedMessageIds);
                    updateStatus(3, mAckedMessageIds);
                    EventBus.getDefault().post(new AckedStatusEvent(3, mAckedMessageIds));
                }

                @Override
                public void onError(int i, String s) {
                    mSendingIdsSet.removeAll(mAckedMessageIds);
                    updateStatus(2, mAckedMessageIds);
                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
        } catch (Exception e) {
            // Failures while building or sending are only logged and not rethrown, so the job's
            // no-retry rule is never reached from here.
            LogUtil.error(TAG, "sendMessage(): ", e);
        }
    }


    // 同时更新多条
    private void updateStatus(int status, Set<String> ids) {
        // Updates acked_status for every row of the current user whose id is in the set in one
        // UPDATE; SQL errors are printed and swallowed.
        LogUtil.error(TAG, "updateStatus: " + getTags() + ", status: " + status);
        try {
            UpdateBuilder<ChatMessage, ?> updateBuilder =
                    DatabaseHelper.getInstance().getDao(ChatMessage.class).updateBuilder();
            updateBuilder.where().eq("current_user_id", Common.getInstance().getCurrentUserId()).and().in("id", ids);
            updateBuilder.updateColumnValue("acked_status", status);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Set<String> getmSendingIdsSet() {
        return mSendingIdsSet;
    }

    public void setmSendingIdsSet(Set<String> mSendingIdsSet) {
        this.mSendingIdsSet = mSendingIdsSet;
    }
}
