/*
 * Creates a chat room with a POST whose body holds the user ids, class id, app id and room type,
 * and parses the reply into a RoomCreateRoomResponse. parseNetworkResponse decodes UTF-8 and
 * parses with JsonUtil. It returns a ParseError when the body is empty or unparseable, and the
 * CustomError from checkError when the server reports one. A successful reply is passed on
 * unchanged, with its cache entry from ForceCacheHttpHeaderParser and 100L.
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
import net.pellato.android.duxue.entity.response.RoomCreateRoomResponse;

public class ApiChatSaveRequest extends
        InterfaceRequest<RoomCreateRoomResponse> {

    private static final String TAG = ApiChatSaveRequest.class.getSimpleName();

    public ApiChatSaveRequest(String userIds, int classId, int appId,
                              int roomType, ResponseListener<RoomCreateRoomResponse> listener) {
        // All values go in the body built by RequestUtil.roomUidsParams. The path has no
        // placeholder, so no format argument follows the listener.
        super(Request.Method.POST, "api/chat/save.json", RequestUtil.roomUidsParams(
                userIds, classId, appId, roomType), listener);

    }

    @Override
    protected Response<RoomCreateRoomResponse> parseNetworkResponse(
            NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: "
                    + jsonString);
            RoomCreateRoomResponse clazzResponse = null;
            // An empty body is not parsed, so clazzResponse stays null and the request ends with
            // the "can not convert respond data." ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<RoomCreateRoomResponse> jsonUtil = new JsonUtil<>();
                clazzResponse = jsonUtil.parseObject(jsonString,
                        RoomCreateRoomResponse.class.getName());
            }
            if (clazzResponse != null) {
                // A non-null CustomError marks a server-reported failure inside a readable body.
                // That error is delivered instead of the parsed object.
                CustomError customError = checkError(clazzResponse);
                if (customError != null) {
                    return Response.error(customError);
                } else {
                    return Response.success(clazzResponse, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                return Response.error(new ParseError(new Throwable(
                        "can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // When decoding fails, the bytes are logged with the platform default charset and the
            // exception is wrapped in a ParseError.
            Log.w(TAG,
                    "parseNetworkResponse UnsupportedEncodingException: "
                            + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
