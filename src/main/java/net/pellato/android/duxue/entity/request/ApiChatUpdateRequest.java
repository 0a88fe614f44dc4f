/*
 * Updates an existing chat room's name and intro with a PUT and parses the reply into a
 * RoomUpdateRoomResponse. The room id selects the resource in the path, while the text fields
 * travel in the body from RequestUtil.roomParams. The reply is decoded as UTF-8, parsed with
 * JsonUtil and checked with checkError. It ends as a success with a cache entry from
 * ForceCacheHttpHeaderParser and 100L, or as a ParseError or CustomError.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.RoomUpdateRoomResponse;

public class ApiChatUpdateRequest extends
        InterfaceRequest<RoomUpdateRoomResponse> {

    private static final String TAG = ApiChatUpdateRequest.class.getSimpleName();

    public ApiChatUpdateRequest(int roomId, String roomName, String roomIntro,
                                ResponseListener<RoomUpdateRoomResponse> listener) {
        // The numeric roomId fills the %s in the path; roomName and roomIntro travel in the body.
        super(Request.Method.PUT, "api/chat/%s.json", RequestUtil.roomParams(
                roomName, roomIntro), listener, roomId);

    }

    @Override
    protected Response<RoomUpdateRoomResponse> parseNetworkResponse(
            NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: "
                    + jsonString);
            RoomUpdateRoomResponse clazzResponse = null;
            // An empty body leaves clazzResponse null, which leads to the ParseError branch
            // instead of a null success.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<RoomUpdateRoomResponse> jsonUtil = new JsonUtil<>();
                clazzResponse = jsonUtil.parseObject(jsonString,
                        RoomUpdateRoomResponse.class.getName());
            }
            if (clazzResponse != null) {
                // checkError returns null when the payload has no error. Any non-null result is
                // delivered as the failure.
                CustomError customError = checkError(clazzResponse);
                if (customError != null) {
                    return Response.error(customError);
                } else {
                    // The parsed object goes out as is; no fields are stamped on it, unlike the
                    // room list request.
                    return Response.success(clazzResponse, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                return Response.error(new ParseError(new Throwable(
                        "can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The raw bytes are logged with the default charset and the encoding exception becomes
            // a ParseError.
            Log.w(TAG,
                    "parseNetworkResponse UnsupportedEncodingException: "
                            + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
