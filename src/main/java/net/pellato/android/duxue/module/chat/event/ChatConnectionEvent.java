package net.pellato.android.duxue.module.chat.event;

/**
 * Posted on EventBus when the chat connection changes. The chat screens show "connecting" for
 * states 0, 4 and 5 and a failure text for any other state while the client is not connected.
 */
public class ChatConnectionEvent {

    private int connectionState;

    public ChatConnectionEvent(int connectionState) {
        this.connectionState = connectionState;
    }

    public int getConnectionState() {
        return connectionState;
    }
}
