/*
 * Binds a device by POST to api/yunduo/bind.json, sending the device type and device QR text
 * through RequestUtil.devQrParams, and parses the reply into ApiYunduoBindResponse. Like
 * ApiYunduoAddRangeRequest, it uses the superclass constructor with the extra boolean set to true.
 * The parse path decodes UTF-8, logs the body at info level and parses non-empty text with
 * JsonUtil. The inherited checkError then picks between a Volley error and a success with cache
 * data from ForceCacheHttpHeaderParser.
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
import net.pellato.android.duxue.entity.response.ApiYunduoBindResponse;

/**
 * 绑定手表接口
 */
public class ApiYunduoBindRequest extends InterfaceRequest<ApiYunduoBindResponse> {
    private static final String logTag = ApiYunduoBindRequest.class.getSimpleName();

    /**
     * 构造方法
     *
     * @param type 设备类型
     * @param dev_qr 设备QRCode
     * @param listener 响应监听
     */
    public ApiYunduoBindRequest(int type, String dev_qr, ResponseListener<ApiYunduoBindResponse> listener) {
        // type is an int here and is passed with dev_qr to devQrParams in that order.
        super(Request.Method.POST, true, "api/yunduo/bind.json", RequestUtil.devQrParams(type, dev_qr), listener);
    }

    /**
     * 解析响应数据到ApiYunduoBindResponse
     *
     * @param response 响应数据取回
     * @return 解析响应数据到ApiYunduoBindResponse
     */
    @Override
    protected Response<ApiYunduoBindResponse> parseNetworkResponse(NetworkResponse response) {
        // Assigned once in each branch and returned at the end, so the method returns a success or
        // an error on every path.
        Response<ApiYunduoBindResponse> apiYunduoBindResponseResponse;
        try {
            // 通过UTF-8格式取得服务器返回信息JSON
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);

            // 解析JSON到ApiYunduoBindResponse
            ApiYunduoBindResponse parsed = null;
            // An empty body skips JsonUtil and leaves parsed null, which becomes a ParseError
            // below.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiYunduoBindResponse> jsonUtil = new JsonUtil<>();
                parsed = jsonUtil.parseObject(jsonString, ApiYunduoBindResponse.class.getName());
            }

            if (parsed != null) {
                // 检验解析数据合法性
                CustomError customError = checkError(parsed);

                // 解析数据非法
                if (customError != null) {
                    apiYunduoBindResponseResponse = Response.error(customError);
                } else {
                    // Passes the value 100 to ForceCacheHttpHeaderParser, as the add-range request
                    // does.
                    apiYunduoBindResponseResponse = Response.success(parsed, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100));
                }
            } else {
                apiYunduoBindResponseResponse = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException encodingException) {
            // Logs the undecoded bytes through the platform default charset because the UTF-8
            // conversion threw.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            apiYunduoBindResponseResponse = Response.error(new ParseError(encodingException));
        }

        return apiYunduoBindResponseResponse;
    }
}
