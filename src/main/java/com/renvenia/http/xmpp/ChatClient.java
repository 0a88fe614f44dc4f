/*
 * Declares the callback interfaces for login, login on another platform, incoming Smack Message
 * packets and room creation, and keeps a receive listener given at construction. The connection
 * methods are inert here: initialize has an empty body, checkConnection returns without effect on
 * both paths, and isConnected always returns false. Callers that branch on the connection state
 * therefore always take the not-connected path.
 */
package com.renvenia.http.xmpp;

import com.renvenia.application.MyApplication;
import net.pellato.android.duxue.entity.response.RoomCreateRoomResponse.Room;

import net.pellato.android.duxue.common.util.LogUtil;

import org.jivesoftware.smack.packet.Message;

public class ChatClient {
    private static String tag = ChatClient.class.getSimpleName();

    private IReceiveMessage receiveListener;

    /**
     * The listener is stored before initialize is called, so it is already set during
     * initialization.
     */
    public ChatClient(IReceiveMessage receiveListener) {
        LogUtil.error(tag, "ChatClient");
        this.receiveListener = receiveListener;
        initialize();
    }

    /**
     * 初始化，当前为空实现
     */
    public void initialize() {
    }

    /**
     * 检测用户连接状态，当前不做任何处理
     */
    public static void checkConnection() {
        if (MyApplication.countN < 2) {
            return;
        }
    }

    /**
     * 检查用户连接状态，当前始终返回false
     * @return 是否已连接
     */
    public static boolean isConnected() {
        return false;
    }

    // ------------------------------ Callbacks ------------------------------

    /**
     * 登录回调
     */
    public interface ILoginListener {

         void onLoginResult(boolean success);
    }

    /**
     * 在其他平台登录的回调
     */
    public interface ILoginAtOtherPlatformListener {
        void onOtherPlatformLogin(boolean success, String type);
    }

    /**
     * 消息接受回调
     */
    public interface IReceiveMessage {
        void onMessageReceived(Message message);
    }

    /**
     * 房间创建回调接口
     */
    public interface IRoomCreateListener {
        void onRoomCreated(boolean success, Room room);
    }
}
