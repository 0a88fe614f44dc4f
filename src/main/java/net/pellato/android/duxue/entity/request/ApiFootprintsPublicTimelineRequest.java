/*
 * Fetches one page of a class's public footprint timeline with a GET. All three values are path
 * segments. The UTF-8 body is parsed with JsonUtil into a FootprintsPublicTimeLineResponse, and
 * the inherited checkError decides whether the listener gets the object or an error. Successful
 * results are cached with an entry from ForceCacheHttpHeaderParser, called with 100L, rather than
 * Volley's HttpHeaderParser.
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
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.FootprintsPublicTimeLineResponse;

/**
 * 获取公共的足迹分享
 */
public class ApiFootprintsPublicTimelineRequest extends InterfaceRequest<FootprintsPublicTimeLineResponse> {

    /**
     * Tag for the LogUtil and Log calls. getSimpleName keeps it in step if the class is renamed.
     */
    private static final String simpleClassName  = ApiFootprintsPublicTimelineRequest.class.getSimpleName();

    /**
     * classId, page and page_size all go into the path, so no params map is sent.
     */
    public ApiFootprintsPublicTimelineRequest(int classId,int page, int page_size,
                                              ResponseListener<FootprintsPublicTimeLineResponse> listener) {
        // The array order classId, page, page_size must match the three %s segments. For example,
        // 5, 1, 20 gives public_timeline/5/1/20.json.
        super(Request.Method.GET,
                "api/footprints/public_timeline/%s/%s/%s.json", null, listener, new int[]{classId,page, page_size});
    }

    @Override
    protected Response<FootprintsPublicTimeLineResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;
        FootprintsPublicTimeLineResponse convertResponse = null;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(simpleClassName, "parseNetworkResponse: jsonString: " + jsonString);
            // For an empty body convertResponse stays null, and the else branch reports a
            // ParseError with the message "can not convert respond data."
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<FootprintsPublicTimeLineResponse> jsonUtil = new JsonUtil<>();
                convertResponse = jsonUtil.parseObject(jsonString, FootprintsPublicTimeLineResponse.class.getName());
            }
            if (convertResponse != null) {
                // A CustomError from checkError takes precedence over a successfully parsed
                // timeline.
                CustomError customError = this.checkError(convertResponse);
                result = (customError != null) ? Response.error(customError) :
                        Response.success(convertResponse, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // Charset failure becomes a ParseError wrapping the exception. The body is logged
            // after decoding with the default charset.
            Log.w(simpleClassName, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
