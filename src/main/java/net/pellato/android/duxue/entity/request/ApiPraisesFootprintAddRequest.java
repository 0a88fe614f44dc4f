/*
 * Praises a footprint with a POST to api/praises/footprint.json. It parses the reply into a
 * PraisesCreateFootprintPraiseResponse rather than the generic ResultResponse used by the delete
 * request. RequestUtil.relateIdParams turns the footprint id into params. parseNetworkResponse
 * decodes the body as UTF-8, logs it at info level and parses it into the response type with
 * JsonUtil. checkError then turns a server-reported failure into a CustomError before Volley
 * delivers the result.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.PraisesCreateFootprintPraiseResponse;

/**
 * 点赞足迹
 */
public class ApiPraisesFootprintAddRequest extends InterfaceRequest<PraisesCreateFootprintPraiseResponse> {
    private static final String TAG = ApiPraisesFootprintAddRequest.class.getSimpleName();

    /**
     * Add and delete build their params differently: this request uses relateIdParams and the
     * delete request uses relateObjectParams, though both hit the same path.
     */
    public ApiPraisesFootprintAddRequest(int id,
                                    ResponseListener<PraisesCreateFootprintPraiseResponse> listener) {
        super(Request.Method.POST, "api/praises/footprint.json",
                RequestUtil.relateIdParams(id), listener);
    }

    @Override
    protected Response<PraisesCreateFootprintPraiseResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;

        try {
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            PraisesCreateFootprintPraiseResponse respond = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<PraisesCreateFootprintPraiseResponse> jsonUtil
                        = new JsonUtil<>();

                // JsonUtil is given the class name as a string, so the target type is chosen by
                // name.
                respond =
                        jsonUtil.parseObject(jsonString, PraisesCreateFootprintPraiseResponse.class.getName());
            }

            if (respond != null) {
                CustomError error = checkError(respond);

                if (error != null) {
                    result = Response.error(error);
                } else {
                    result = Response.success(respond, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                // Both an empty body and a body that JsonUtil could not turn into an object end
                // here.
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
