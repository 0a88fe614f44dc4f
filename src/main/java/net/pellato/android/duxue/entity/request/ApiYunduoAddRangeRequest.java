/*
 * Posts a safe-area range to api/yunduo/addrange.json, passing imei, type, id, device type and
 * name through RequestUtil.rangeParams, and parses the reply into ApiYunduoAddRangeResponse. The
 * constructor uses the superclass overload with an extra boolean, here true. Parsing decodes
 * UTF-8, logs the body at info level and parses non-empty text with JsonUtil. The inherited
 * checkError then chooses between a Volley error and a success whose cache data comes from
 * ForceCacheHttpHeaderParser with the value 100.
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
import net.pellato.android.duxue.entity.response.ApiYunduoAddRangeResponse;

/**
 * 设置安全区域接口调用请求
 */
public class ApiYunduoAddRangeRequest extends InterfaceRequest<ApiYunduoAddRangeResponse> {
    private static final String logTag = ApiYunduoAddRangeRequest.class.getSimpleName();

    /**
     * 构造方法
     *
     * @param imei    imei号
     * @param device_type 设备类型
     * @param name 学生名称
     * @param listener 响应监听
     */
    public ApiYunduoAddRangeRequest(int imei, String type, int id, String device_type, String name,
                                    ResponseListener<ApiYunduoAddRangeResponse> listener) {
        // All five values are handed to RequestUtil.rangeParams in the constructor's order: imei,
        // type, id, device_type, name.
        super(Request.Method.POST, true, "api/yunduo/addrange.json", RequestUtil.rangeParams(imei, type, id, device_type, name), listener);
    }
    /**
     * 解析响应数据到ApiYunduoAddRangeResponse
     *
     * @param response 响应数据取回
     * @return 解析响应数据到ApiYunduoAddRangeResponse
     */
    @Override
    protected Response<ApiYunduoAddRangeResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ApiYunduoAddRangeResponse> baseErrorResponseResponse;
        try {
            // 通过UTF-8格式取得服务器返回信息JSON
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);

            // 解析JSON到ApiYunduoAddRangeResponse
            ApiYunduoAddRangeResponse parsed = null;
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiYunduoAddRangeResponse> jsonUtil = new JsonUtil<>();
                parsed = jsonUtil.parseObject(jsonString, ApiYunduoAddRangeResponse.class.getName());
            }

            // A null parse, from an empty body or from JsonUtil, becomes a ParseError; a
            // checkError result becomes the error as is.
            if (parsed != null) {
                // 检验解析数据合法性
                CustomError customError = checkError(parsed);
                // 解析数据非法
                if (customError != null) {
                    baseErrorResponseResponse = Response.error(customError);
                } else {
                    // Success passes the reply and the value 100 to ForceCacheHttpHeaderParser
                    // rather than to Volley's HttpHeaderParser.
                    baseErrorResponseResponse = Response.success(parsed, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100));
                }
            } else {
                baseErrorResponseResponse = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException encodingException) {
            // Decodes with the platform default charset only to put the failing bytes in the
            // warning.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            baseErrorResponseResponse = Response.error(new ParseError(encodingException));
        }
        return baseErrorResponseResponse;
    }
}
