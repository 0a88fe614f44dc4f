/*
 * Requests a page of the home footprint timeline with a GET. Both the page number and the count
 * are path segments, and no params map is sent. The UTF-8 body is parsed with JsonUtil into a
 * FootprintsHomeTimeLineResponse. checkError then turns it into either an error or a success. A
 * success carries a cache entry from Volley's HttpHeaderParser.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.FootprintsHomeTimeLineResponse;

public class ApiFootprintsHomeTimelineRequest extends InterfaceRequest<FootprintsHomeTimeLineResponse> {

    private static final String simpleClassName = ApiFootprintsHomeTimelineRequest.class.getSimpleName();

    /**
     * page fills the first %s and count the second. For example, page 1 and count 20 give
     * api/footprints/home_timeline/1/20.json. Both are int, so swapped arguments compile but
     * request a different page.
     */
    public ApiFootprintsHomeTimelineRequest(int page, int count, ResponseListener<FootprintsHomeTimeLineResponse> listener) {
        super(Method.GET,
                "api/footprints/home_timeline/%s/%s.json", null, listener, new int[]{page, count});
    }

    @Override
    protected Response<FootprintsHomeTimeLineResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;
        FootprintsHomeTimeLineResponse convertResponse = null;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(simpleClassName, "parseNetworkResponse: jsonString: " + jsonString);
            // An empty string skips JsonUtil entirely. A null convertResponse is reported as a
            // ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<FootprintsHomeTimeLineResponse> jsonUtil = new JsonUtil<>();
                convertResponse = jsonUtil.parseObject(jsonString, FootprintsHomeTimeLineResponse.class.getName());
            }
            if (convertResponse != null) {
                // checkError is consulted only after a successful parse. A non-null CustomError
                // replaces the parsed timeline with an error result.
                CustomError customError = this.checkError(convertResponse);
                result = (customError != null) ? Response.error(customError) :
                        Response.success(convertResponse, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The logged text uses the platform default charset, because the UTF-8 decode just
            // failed.
            Log.w(simpleClassName, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
