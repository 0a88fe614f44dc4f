/*
 * Fetches one page of comments for a photo with a GET and parses it into an
 * ApiCommentsPhotoResponse. All three integers go into the path rather than into parameters, so
 * each page has its own URL. Parsing follows the shared sequence: UTF-8 decode, JSON parse and
 * checkError. It ends in success with a ForceCacheHttpHeaderParser cache entry, or in a ParseError
 * when nothing could be parsed.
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
import net.pellato.android.duxue.entity.response.ApiCommentsPhotoResponse;

public class ApiCommentsPhotoRequest extends InterfaceRequest<ApiCommentsPhotoResponse> {
    private static final String TAG = ApiCommentsPhotoRequest.class.getSimpleName();

    public ApiCommentsPhotoRequest(int id, int page, int page_size, ResponseListener<ApiCommentsPhotoResponse> responseL) {
        // id, page and page_size are given in the order of the three %s slots; filled in that
        // order, id 7, page 2 and page_size 20 give api/comments/photo/7/2/20.json.
        super(Request.Method.GET, "api/comments/photo/%s/%s/%s.json", null, responseL, id, page, page_size);
    }

    @Override
    protected Response<ApiCommentsPhotoResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ApiCommentsPhotoResponse obj = null;
            if (!TextUtils.isEmpty(jsonString)) {
                obj = new JsonUtil<ApiCommentsPhotoResponse>().parseObject(jsonString, ApiCommentsPhotoResponse.class.getName());
            }

            if (null != obj) {
                CustomError customError;
                if ((customError = checkError(obj)) != null) {
                    return Response.error(customError);
                } else {
                    return Response.success(obj, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException encodingException) {
            // This fallback log decodes the bytes with the platform default charset, since the
            // UTF-8 decoding is the one that failed.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(encodingException));
        }
    }
}
