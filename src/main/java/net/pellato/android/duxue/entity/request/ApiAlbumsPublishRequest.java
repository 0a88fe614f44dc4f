/*
 * Posts a new album entry with its description and attachments, and parses the reply into an
 * ApiAlbumsPublishResponse. Every input except the listener goes through
 * RequestUtil.albumPhotoParams to form the parameter map, and no path arguments are used.
 * parseNetworkResponse decodes UTF-8, parses with JsonUtil and lets checkError reject the result.
 * On success it builds the cache entry with Volley's HttpHeaderParser, not
 * ForceCacheHttpHeaderParser.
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
import net.pellato.android.duxue.entity.response.ApiAlbumsPublishResponse;

public class ApiAlbumsPublishRequest extends InterfaceRequest<ApiAlbumsPublishResponse> {
    private static final String logTag = ApiAlbumsPublishRequest.class.getSimpleName();

    /**
     * attachNum and attachJson are sent side by side without being compared, so any agreement
     * between the count and the JSON is left to the caller and the server.
     */
    public ApiAlbumsPublishRequest(int classId, int albumId, String detail, String uniqueTag, boolean share, int attachNum, String attachJson, ResponseListener<ApiAlbumsPublishResponse> responseListener) {
        // The parameter order here must match albumPhotoParams, since the signature mixes
        // several ints and Strings.
        super(Method.POST, "api/albums/publish.json", RequestUtil.albumPhotoParams(classId, albumId, detail, uniqueTag, share, attachNum, attachJson), responseListener);
    }

    @Override
    protected Response<ApiAlbumsPublishResponse> parseNetworkResponse(NetworkResponse networkResponse){
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            ApiAlbumsPublishResponse data = null;

            // An empty body skips parsing, and the null check below turns it into a ParseError.
            if (!TextUtils.isEmpty(jsonString))
                data = new JsonUtil<ApiAlbumsPublishResponse>().parseObject(jsonString, ApiAlbumsPublishResponse.class.getName());

            if (data == null)
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));

            // checkError sees only a parsed object. Its error, if any, is returned in place of
            // success.
            CustomError customError = checkError(data);
            if (customError != null)
                return Response.error(customError);

            // HttpHeaderParser builds the cache entry from the response's own headers, as the
            // sign-in request also does.
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            // The body is logged with the default charset because the UTF-8 decode has failed.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            return Response.error(new ParseError(e));
        }
    }
}
