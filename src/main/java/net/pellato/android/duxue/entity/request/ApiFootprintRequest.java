/*
 * Loads a single footprint by id with a GET to api/footprints/%s.json and no params map. The reply
 * goes through the same steps as the other requests: decode as UTF-8, parse with JsonUtil into an
 * ApiFootprintResponse, then run checkError. A success is returned with a cache entry from
 * ForceCacheHttpHeaderParser, called with 100L.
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
import net.pellato.android.duxue.entity.response.ApiFootprintResponse;

public class ApiFootprintRequest extends InterfaceRequest<ApiFootprintResponse>{

    private static final String simpleClassName = ApiFootprintRequest.class.getSimpleName();

    /**
     * footprint_id is the only value in the int array and fills the single %s, so id 42 gives
     * api/footprints/42.json. null is passed for params, so the id travels only in the path.
     */
    public ApiFootprintRequest(int footprint_id, ResponseListener<ApiFootprintResponse> listener) {
        super(Method.GET,
                "api/footprints/%s.json", null, listener, new int[]{footprint_id});
    }

    @Override
    protected Response<ApiFootprintResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;
        ApiFootprintResponse convertResponse = null;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(simpleClassName, "parseNetworkResponse: jsonString: " + jsonString);
            // An empty body leaves convertResponse null, which turns into a ParseError below.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiFootprintResponse> jsonUtil = new JsonUtil<>();
                convertResponse = jsonUtil.parseObject(jsonString, ApiFootprintResponse.class.getName());
            }
            if (convertResponse != null) {
                // A CustomError from checkError wins over the parsed object, even when parsing
                // succeeded.
                CustomError customError = this.checkError(convertResponse);
                result = (customError != null) ? Response.error(customError) :
                        Response.success(convertResponse, ForceCacheHttpHeaderParser.parseCacheHeaders(response,100L));
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // Charset failure is mapped to a ParseError wrapping the exception, so the listener
            // sees the same error type as for unparseable data.
            Log.w(simpleClassName, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
