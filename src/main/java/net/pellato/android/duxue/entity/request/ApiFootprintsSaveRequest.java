/*
 * Publishes a footprint with a POST to api/footprints/situations.json. Its ten form values are
 * assembled by RequestUtil.attachPostParams. The reply is decoded as UTF-8 and parsed with
 * JsonUtil into a FootprintsCreateFootprintResponse. checkError then turns it into either a
 * success or an error. A success carries a cache entry from ForceCacheHttpHeaderParser, called
 * with 100L.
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
import net.pellato.android.duxue.entity.response.FootprintsCreateFootprintResponse;

/**
 * 发布足迹的请求
 * */
public class ApiFootprintsSaveRequest extends InterfaceRequest<FootprintsCreateFootprintResponse> {

    private static final String simpleClassName = ApiFootprintsSaveRequest.class.getSimpleName();

    /**
     * Arguments are passed to RequestUtil.attachPostParams in this exact order. share and sync
     * are both int, and several neighbours are Strings, so a swap still compiles but sends wrong
     * values.
     */
    public ApiFootprintsSaveRequest(int classId, int scope, String detail,
                                    String attachJson, String uniqueTag, int attachNum,
                                    String comeFrom, int share, int sync, String studentIds,
                                    ResponseListener<FootprintsCreateFootprintResponse> listener) {
        // This path shares the situations prefix with ApiFootprintsSituationsRequest. That request
        // uses GET and adds an id segment, so the method and that segment are what set the two
        // apart. No int array is passed because this path has no %s.
        super(Request.Method.POST,
                "api/footprints/situations.json",
                RequestUtil.attachPostParams(classId, scope, detail, attachJson, uniqueTag,
                        attachNum, comeFrom, share, sync, studentIds), listener);
    }

    @Override
    protected Response<FootprintsCreateFootprintResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;
        FootprintsCreateFootprintResponse convertResponse = null;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(simpleClassName, "parseNetworkResponse: jsonString: " + jsonString);
            // An empty reply leaves convertResponse null and produces a ParseError instead of a
            // success.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<FootprintsCreateFootprintResponse> jsonUtil = new JsonUtil<>();
                convertResponse = jsonUtil.parseObject(jsonString, FootprintsCreateFootprintResponse.class.getName());
            }
            if (convertResponse != null) {
                // checkError runs only on a parsed object. A returned CustomError turns the reply
                // into Response.error.
                CustomError customError = this.checkError(convertResponse);
                result = (customError != null) ? Response.error(customError) :
                        Response.success(convertResponse, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The fallback log decodes with the platform default charset. The listener receives a
            // ParseError around the exception.
            Log.w(simpleClassName, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
