// Stand-in for com.easemob.chat.EMChatOptions of the EaseMob chat SDK 2.x, which no registry serves. The in-process
// hub shows no notifications and sends no automatic acks, so the options are only kept.
package com.easemob.chat;

public class EMChatOptions {
    private boolean notifyBySoundAndVibrate = true;
    private boolean requireAck = true;
    private boolean requireDeliveryAck = true;
    private boolean showNotificationInBackground = true;
    private boolean useRoster = true;

    public void setNotifyBySoundAndVibrate(boolean value) {
        notifyBySoundAndVibrate = value;
    }

    public void setRequireAck(boolean value) {
        requireAck = value;
    }

    public void setRequireDeliveryAck(boolean value) {
        requireDeliveryAck = value;
    }

    public void setShowNotificationInBackgroud(boolean value) {
        showNotificationInBackground = value;
    }

    public void setUseRoster(boolean value) {
        useRoster = value;
    }
}
