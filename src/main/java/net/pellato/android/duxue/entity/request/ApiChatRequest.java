/*
 * Fetches one chat room by its uuid with a GET and turns the JSON reply into a
 * RoomShowRoomUuidResponse for the listener. parseNetworkResponse decodes the bytes as UTF-8,
 * parses them with JsonUtil and asks the inherited checkError whether the payload reports a server
 * error. On success the room's contact is stamped with type 3 and the user id captured when the
 * request was built. On error code 10035, clearDatabase runs first and the error is still
 * delivered.
 */
package net.pellato.android.duxue.entity.request;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.renvenia.application.MyApplication;
import com.renvenia.util.NormalUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.response.RoomShowRoomUuidResponse;

public class ApiChatRequest extends InterfaceRequest<RoomShowRoomUuidResponse> {

    private static final String TAG = ApiChatRequest.class.getSimpleName();

    private String roomUuid;
    /**
     * Read once, when the request object is built. clearDatabase reads the current user id again
     * at delete time instead of using this field.
     */
    private int currentUserId = Common.getInstance().getCurrentUserId();

    public ApiChatRequest(String roomUuid, ResponseListener<RoomShowRoomUuidResponse> listener) {
        // roomUuid is the trailing argument after the listener, matching the single %s in the
        // path. The null params mean no body is sent.
        super(Request.Method.GET, "api/chat/%s.json", null, listener, roomUuid);
        this.roomUuid = roomUuid;
    }

    @Override
    protected Response<RoomShowRoomUuidResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: "
                    + jsonString);
            RoomShowRoomUuidResponse clazzResponse = null;
            // An empty body skips parsing and leaves clazzResponse null, which ends in the
            // ParseError below.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<RoomShowRoomUuidResponse> jsonUtil = new JsonUtil<>();
                clazzResponse = jsonUtil.parseObject(jsonString,
                        RoomShowRoomUuidResponse.class.getName());
            }
            if (clazzResponse != null) {
                CustomError customError = checkError(clazzResponse);
                if (customError != null) {
                    Logger.d("customError != null");

                    // The payload's error object is null-checked before its code is read. Any
                    // other reported error goes straight to the listener without cleanup.
                    if(clazzResponse.getError() != null &&
                            clazzResponse.getError().getErrorCode() == 10035) {
                        Logger.d("clazzResponse.getError().getErrorCode(): " + clazzResponse.getError().getErrorCode());
                        // error 10035: drop the room's cached contact and messages
                        clearDatabase();
                    }
                    return Response.error(customError);
                } else {
                    // Only the success path stamps the contact, so the listener receives it
                    // already set to type 3 and tied to the captured user.
                    clazzResponse.getContact().setType(3);
                    clazzResponse.getContact().setCurrentUserId(currentUserId);
                    // The cache entry comes from the response headers through Volley's standard
                    // HttpHeaderParser.
                    return Response.success(clazzResponse,
                            HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                return Response.error(new ParseError(new Throwable(
                        "can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG,
                    "parseNetworkResponse UnsupportedEncodingException: "
                            + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Deletes, for the current user, the Contact rows whose room_uuid equals roomUuid and then the
     * ChatMessage rows whose unique_id equals it.
     */
    private void clearDatabase() {
        Logger.d("clearDatabase: uuid: " + roomUuid + ", userId: " + Common.getInstance().getCurrentUserId());
        Dao<Contact, Integer> contactDao = DatabaseHelper.getInstance().getDao(Contact.class);
        Dao<ChatMessage, Integer> chatMessageDao = DatabaseHelper.getInstance().getDao(ChatMessage.class);

        try {
            DeleteBuilder<Contact, Integer> contactDeleteBuilder = contactDao.deleteBuilder();
            contactDeleteBuilder.where().eq("current_user_id", Common.getInstance().getCurrentUserId()).and().eq("room_uuid", roomUuid);
            contactDeleteBuilder.delete();
            // Sent between the two deletes. If the contact delete throws, no broadcast goes out
            // and the messages are left in place.
            Intent intent = new Intent();
            intent.setAction("contacts_updated");
            MyApplication.getInstance().sendBroadcast(intent);

            DeleteBuilder<ChatMessage, Integer> chatMessageDeleteBuilder = chatMessageDao.deleteBuilder();
            chatMessageDeleteBuilder.where().eq("unique_id", roomUuid).and().eq("current_user_id", Common.getInstance().getCurrentUserId());
            Logger.d("delete: " + chatMessageDeleteBuilder.delete());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Called with -1 after the try block, so it runs whether or not the deletes succeeded.
        NormalUtil.updateWechatBadge(-1);
    }
}
