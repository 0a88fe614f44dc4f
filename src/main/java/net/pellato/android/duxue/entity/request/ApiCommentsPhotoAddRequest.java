/*
 * Posts a comment on a photo and turns the server's reply into an ApiCommentsPhotoAddResponse. The
 * constructor sends a POST whose path carries photoId and whose form fields come from
 * RequestUtil.replyDetailParams. Volley later hands the raw bytes to parseNetworkResponse, which
 * decodes them as UTF-8, parses the JSON and asks the inherited checkError for a server-side
 * error. It then yields either a success with a cache entry or an error.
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
import net.pellato.android.duxue.entity.response.ApiCommentsPhotoAddResponse;

public class ApiCommentsPhotoAddRequest extends InterfaceRequest<ApiCommentsPhotoAddResponse> {
    private static final String TAG = ApiCommentsPhotoAddRequest.class.getSimpleName();

    public ApiCommentsPhotoAddRequest(int photoId, int foreignId, String content, ResponseListener<ApiCommentsPhotoAddResponse> responseL) {
        // photoId is passed after the listener, lining up with the single %s slot in the path;
        // foreignId and content travel as request parameters, not in the URL.
        super(Request.Method.POST, "api/comments/photo/%s.json", RequestUtil.replyDetailParams(foreignId, content), responseL, photoId);
    }

    @Override
    protected Response<ApiCommentsPhotoAddResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ApiCommentsPhotoAddResponse obj = null;
            // An empty or null body skips parsing and leaves obj null, so it ends in the
            // ParseError below rather than a crash.
            if (!TextUtils.isEmpty(jsonString)) {
                obj = new JsonUtil<ApiCommentsPhotoAddResponse>().parseObject(jsonString, ApiCommentsPhotoAddResponse.class.getName());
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
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(encodingException));
        }
    }
}
