/*
 * Loads the chat room list with a GET to a fixed path and parses it into an ApiChatRoomsResponse.
 * After checkError finds no server error, both the class rooms and the school rooms lists are
 * normalized. A null list becomes an empty ArrayList, and each Contact is stamped with the current
 * user id and type 3, so listeners can walk either list without a null check. The success cache
 * entry is built by ForceCacheHttpHeaderParser with 100L rather than by the plain header parser.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.response.ApiChatRoomsResponse;

public class ApiChatRoomsRequest extends
        InterfaceRequest<ApiChatRoomsResponse> {

    private static final String TAG = ApiChatRoomsRequest.class.getSimpleName();

    public ApiChatRoomsRequest(ResponseListener<ApiChatRoomsResponse> listener) {
        // The path has no placeholder and the params are null, so only the listener is supplied.
        super(Request.Method.GET, "api/chat/rooms.json", null, listener);

    }

    @Override
    protected Response<ApiChatRoomsResponse> parseNetworkResponse(
            NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: "
                    + jsonString);
            ApiChatRoomsResponse clazzResponse = null;
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiChatRoomsResponse> jsonUtil = new JsonUtil<>();
                clazzResponse = jsonUtil.parseObject(jsonString,
                        ApiChatRoomsResponse.class.getName());
            }
            if (clazzResponse != null) {
                CustomError customError = checkError(clazzResponse);
                if (customError != null) {
                    return Response.error(customError);
                } else {

                    ApiChatRoomsResponse.RoomChat roomChat = clazzResponse.getRoomChat();
                    // Replacing a null list before the loop keeps the for-each from throwing. For
                    // example, a payload with only school rooms reaches the listener with an empty
                    // class rooms list instead of null.
                    if(roomChat.getClassRooms() == null) {
                        roomChat.setClassRooms(new ArrayList<Contact>());
                    }

                    for(Contact contact : roomChat.getClassRooms()) {
                        // The user id is read from Common at parse time for each contact, not
                        // captured when the request was built.
                        contact.setCurrentUserId(Common.getInstance().getCurrentUserId());
                        contact.setType(3);
                    }

                    if(roomChat.getSchoolRooms() == null) {
                        roomChat.setSchoolRooms(new ArrayList<Contact>());
                    }

                    for(Contact contact : roomChat.getSchoolRooms()) {
                        contact.setCurrentUserId(Common.getInstance().getCurrentUserId());
                        contact.setType(3);
                    }

                    return Response.success(clazzResponse, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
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
}
