/*
 * Praises a photo or cancels the praise at api/praises/photo.json, depending on the HTTP method
 * the caller passes, and parses the reply into an ApiPraisesPhotoResponse. The constructor packs
 * the photo id with RequestUtil.relateIdParams and records in isAdd whether the method was POST.
 * parseNetworkResponse decodes the UTF-8 body, parses it with JsonUtil and checks it with
 * checkError. On success only, it stamps the parsed response with isAdd, so the delivered object
 * records which action was sent.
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
import net.pellato.android.duxue.entity.response.ApiPraisesPhotoResponse;

/**
 * 照片点赞或取消点赞。
 */
public class ApiPraisesPhotoRequest extends InterfaceRequest<ApiPraisesPhotoResponse> {
    private static final String TAG = ApiPraisesPhotoRequest.class.getSimpleName();

    /**
     * Unlike the topic praise requests, the id comes before the method here. Any method other than
     * POST, for example Request.Method.DELETE, sets isAdd to false.
     */
    public ApiPraisesPhotoRequest(int id, int method, ResponseListener<ApiPraisesPhotoResponse> listener) {
        super(method, "api/praises/photo.json",
                RequestUtil.relateIdParams(id), listener);

        if (method == Request.Method.POST) {
            isAdd = true;
        } else {
            isAdd = false;
        }
    }

    // POST 为点赞，其他方法为取消
    private boolean isAdd;

    @Override
    protected Response<ApiPraisesPhotoResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;

        try {
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ApiPraisesPhotoResponse respond = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiPraisesPhotoResponse> jsonUtil
                        = new JsonUtil<>();

                respond =
                        jsonUtil.parseObject(jsonString, ApiPraisesPhotoResponse.class.getName());
            }

            if (respond != null) {
                CustomError error = checkError(respond);

                if (error != null) {
                    result = Response.error(error);
                } else {
                    // The flag is set only on this path; error results carry no response object.
                    respond.setAdd(isAdd);

                    // The cache entry comes from ForceCacheHttpHeaderParser with 100L, not from
                    // Volley's HttpHeaderParser.
                    result = Response.success(respond, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
