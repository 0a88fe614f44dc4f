/*
 * Requests a page of one user's footprints within a class with a GET. All four values are path
 * segments, and no params map is sent. The reply is decoded as UTF-8 and parsed with JsonUtil into
 * a FootprintsHomeTimeLineResponse, the same type the home timeline request uses. checkError then
 * picks success or error. A success is cached through ForceCacheHttpHeaderParser, called with
 * 100L.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.FootprintsHomeTimeLineResponse;

/**
 * 获取个人主页中的足迹分享
 */

public class ApiFootprintsUserTimelineRequest extends InterfaceRequest<FootprintsHomeTimeLineResponse> {

    private static final String simpleClassName = ApiFootprintsUserTimelineRequest.class.getSimpleName();

    /**
     * The parameter order is classId then uid, but the path puts uid first.
     */
    public ApiFootprintsUserTimelineRequest(int classId, int uid, int page, int page_size,
                                            ResponseListener<FootprintsHomeTimeLineResponse> listener) {
        // The array lists uid before classId, the reverse of the parameters, to match the
        // path segment order. For example, uid 7, class 2, page 1, size 20 gives
        // user_timeline/7/2/1/20.json.
        super(Method.GET,
                "api/footprints/user_timeline/%s/%s/%s/%s.json",
                null, listener, new int[]{uid,classId,page,page_size});
    }

    @Override
    protected Response<FootprintsHomeTimeLineResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;
        FootprintsHomeTimeLineResponse convertResponse = null;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(simpleClassName, "parseNetworkResponse: jsonString: " + jsonString);
            // An empty body is never handed to JsonUtil. convertResponse stays null and the result
            // is a ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<FootprintsHomeTimeLineResponse> jsonUtil = new JsonUtil<>();
                convertResponse = jsonUtil.parseObject(jsonString, FootprintsHomeTimeLineResponse.class.getName());
            }
            if (convertResponse != null) {
                // A non-null CustomError from checkError discards the parsed timeline and returns
                // an error result.
                CustomError customError = this.checkError(convertResponse);
                result = (customError != null) ? Response.error(customError) :
                        Response.success(convertResponse, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // Charset failure falls back to a log decoded with the platform default charset, and
            // the result is a ParseError.
            Log.w(simpleClassName, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;


    }
}
