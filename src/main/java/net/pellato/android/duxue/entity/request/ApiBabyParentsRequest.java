/*
 * Fetches the parent list of one baby with a GET and parses the JSON reply into
 * ApiBabyParentsResponse. The id reaches InterfaceRequest as a separate string after a path ending
 * in a slash, with null params. parseNetworkResponse decodes the body as UTF-8, parses it, asks
 * checkError about server-side failures, and on success builds its cache entry through
 * ForceCacheHttpHeaderParser.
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
import net.pellato.android.duxue.entity.response.ApiBabyParentsResponse;

public class ApiBabyParentsRequest extends InterfaceRequest<ApiBabyParentsResponse> {

    private static final String TAG = ApiBabyParentsRequest.class.getSimpleName();

	public ApiBabyParentsRequest(int babyId, ResponseListener<ApiBabyParentsResponse> responseListener) {
		// This is the InterfaceRequest constructor that takes the id as a String rather than an
		// int array; the path carries no %s slot.
		super(Request.Method.GET, "api/baby/parents/", String.valueOf(babyId), null, responseListener);
	}

    @Override
    protected Response<ApiBabyParentsResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ApiBabyParentsResponse resultEntity = null;
            // With an empty body no parse happens, resultEntity stays null and the reply ends as a
            // ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                resultEntity = new JsonUtil<ApiBabyParentsResponse>().parseObject(jsonString, ApiBabyParentsResponse.class.getName());
            }
            if (resultEntity != null) {
                CustomError ce = checkError(resultEntity);
                if (null != ce) {
                    return Response.error(ce);
                }
                // The cache entry comes from ForceCacheHttpHeaderParser with 100L passed here, not
                // only from the server's own headers as HttpHeaderParser would give.
                return Response.success(resultEntity, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // Logs the raw bytes decoded with the platform default charset, since UTF-8 decoding
            // just failed.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }

}
