/*
 * Deletes a footprint with an HTTP DELETE to api/footprints/footprint/%s.json and reads the reply
 * into a generic ResultResponse. The body is decoded as UTF-8 and parsed with JsonUtil, and
 * checkError then chooses success or error. A success carries a cache entry from Volley's
 * HttpHeaderParser, built from the response headers.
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
import net.pellato.android.duxue.entity.response.ResultResponse;

public class ApiFootprintsFootprintDeleteRequest extends InterfaceRequest<ResultResponse> {

    private static final String simpleClassName = ApiFootprintsFootprintDeleteRequest.class.getSimpleName();

    /**
     * The id fills the single %s, so id 42 gives api/footprints/footprint/42.json. This path has
     * an extra footprint segment compared with the single-footprint GET. No params map is sent.
     */
    public ApiFootprintsFootprintDeleteRequest(int footprint_id, ResponseListener<ResultResponse> listener) {
        super(Method.DELETE,
                "api/footprints/footprint/%s.json", null, listener, new int[]{footprint_id});
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;
        ResultResponse convertResponse = null;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(simpleClassName, "parseNetworkResponse: jsonString: " + jsonString);
            // Without a body there is nothing to parse, so convertResponse stays null and a
            // ParseError follows.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ResultResponse> jsonUtil = new JsonUtil<>();
                convertResponse = jsonUtil.parseObject(jsonString, ResultResponse.class.getName());
            }
            if (convertResponse != null) {
                // Even a ResultResponse that parsed correctly becomes Response.error when
                // checkError returns a CustomError.
                CustomError customError = this.checkError(convertResponse);
                result = (customError != null) ? Response.error(customError) :
                        Response.success(convertResponse, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The default-charset decode here is only for the log line. The result is a ParseError
            // around the original exception.
            Log.w(simpleClassName, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
