package net.pellato.android.duxue.module.chat.entity;

import net.pellato.android.duxue.entity.bean.ChatMessage;

/**
 * One row of a chat list: the message and whether its send time is shown above it.
 */
public class ChatListItem {

    private ChatMessage chatMessage;

    private boolean showTime;

    public ChatListItem(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }
}
