package net.pellato.android.duxue.module.chat.event;

import net.pellato.android.duxue.entity.bean.ChatMessage;

/**
 * Posted on EventBus when a chat message is added to a conversation or its send status changes.
 */
public class ChatMessageEvent {

    public enum TYPE {
        ADD, UPDATE
    }

    private TYPE type;

    private ChatMessage chatMessage;

    public ChatMessageEvent(TYPE type, ChatMessage chatMessage) {
        this.type = type;
        this.chatMessage = chatMessage;
    }

    public TYPE getType() {
        return type;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }
}
