/*
 * Loads a page of footprints for one situation with a GET. The situation id goes into the path,
 * while the page and page size travel in a params map built by RequestUtil.pageCountParams. The
 * UTF-8 body is parsed with JsonUtil into an ApiFootprintsSituationsResponse and checked with
 * checkError. A success carries a cache entry from Volley's HttpHeaderParser.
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
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiFootprintsSituationsResponse;

/**
 * 返回某个情景下的足迹
 */
public class ApiFootprintsSituationsRequest extends InterfaceRequest<ApiFootprintsSituationsResponse> {

    private static final String simpleClassName = ApiFootprintsSituationsRequest.class.getSimpleName();

    /**
     * Only situation_id goes into the int array, so id 9 gives api/footprints/situations/9.json.
     * page and page_size go through RequestUtil.pageCountParams instead of the path, unlike the
     * timeline requests.
     */
    public ApiFootprintsSituationsRequest(int situation_id, int page, int page_size, ResponseListener<ApiFootprintsSituationsResponse> listener) {
        super(Method.GET,
                "api/footprints/situations/%s.json",
                RequestUtil.pageCountParams(page, page_size), listener, new int[]{situation_id});
    }

    @Override
    protected Response<ApiFootprintsSituationsResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;
        ApiFootprintsSituationsResponse convertResponse = null;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(simpleClassName, "parseNetworkResponse: jsonString: " + jsonString);
            // An empty body skips parsing, and the null convertResponse leads to a ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiFootprintsSituationsResponse> jsonUtil = new JsonUtil<>();
                convertResponse = jsonUtil.parseObject(jsonString, ApiFootprintsSituationsResponse.class.getName());
            }
            if (convertResponse != null) {
                // A parsed object still ends as Response.error whenever checkError returns a
                // CustomError.
                CustomError customError = this.checkError(convertResponse);
                result = (customError != null) ? Response.error(customError) :
                        Response.success(convertResponse, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The log uses the platform default charset for the bytes. The error result wraps the
            // original exception in a ParseError.
            Log.w(simpleClassName, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
