/*
 * Sends a PUT to the relative_apply path for an id and a class id and parses the reply into a
 * ResultResponse. An empty or unparsable body becomes a ParseError. A body that checkError flags
 * becomes that CustomError. Otherwise the parsed body is returned with a cache entry from
 * ForceCacheHttpHeaderParser given 100L.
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
import net.pellato.android.duxue.entity.response.ResultResponse;

public class ApiBabyRelativeApplyRequest extends InterfaceRequest<ResultResponse> {

    private static final String TAG = ApiBabyRelativeApplyRequest.class.getSimpleName();

    public ApiBabyRelativeApplyRequest(int id, int classId, ResponseListener<ResultResponse> responseListener) {
        // id and classId fill the two %s slots in this order. The params are null, so everything
        // the server gets is in the path.
        super(Request.Method.PUT, "api/baby/relative_apply/%s/%s.json", null, responseListener, new int[]{id, classId});
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ResultResponse resultEntity = null;
            // TextUtils.isEmpty also covers a zero-length data array, which decodes to an empty
            // string and so never reaches the parser.
            if (!TextUtils.isEmpty(jsonString)) {
                resultEntity = new JsonUtil<ResultResponse>().parseObject(jsonString, ResultResponse.class.getName());
            }
            if (resultEntity != null) {
                // checkError runs only on a parsed body; a non-null result replaces the success
                // with that error.
                CustomError ce = checkError(resultEntity);
                if (null != ce) {
                    return Response.error(ce);
                }
                // This PUT builds its cache entry the same way as the parents GET, through
                // ForceCacheHttpHeaderParser with 100L, while the relative-name PUT uses
                // HttpHeaderParser.
                return Response.success(resultEntity, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The catch only fires if the UTF-8 charset is unavailable; the log then decodes with
            // the default charset.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }

}
