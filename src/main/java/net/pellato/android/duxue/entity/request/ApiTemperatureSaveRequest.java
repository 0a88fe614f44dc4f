/*
 * Reports a temperature with a POST to api/temperature/save.json.
 * RequestUtil.temperatureReportParams packs a student id, the temperature text and an int report
 * time into the parameters. parseNetworkResponse decodes the reply as UTF-8, logs it at info level
 * and parses it into an ApiTemperatureSaveResponse. The inherited checkError can turn that object
 * into an error, and a success gets its cache entry from ForceCacheHttpHeaderParser.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ApiTemperatureSaveResponse;

/**
 * 教师上报体温
 */
public class ApiTemperatureSaveRequest extends InterfaceRequest<ApiTemperatureSaveResponse> {

    private final static String logTag = ApiTemperatureSaveRequest.class.getSimpleName();


    /**
     * @param temperature 体温值
     */
    public ApiTemperatureSaveRequest(int studentId, String temperature, int reportTime, ResponseListener<ApiTemperatureSaveResponse> responseListener) {
        // This is the only constructor in this package that passes an extra boolean true after the
        // method. The temperature string and the reportTime int are forwarded unchecked.
        super(Method.POST,  true, "api/temperature/save.json", RequestUtil.temperatureReportParams(studentId, temperature, reportTime), responseListener);
    }

    @Override
    protected Response<ApiTemperatureSaveResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            // The body is logged at info level, while the teacher requests above log at debug
            // level.
            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);

            ApiTemperatureSaveResponse response = null;
            // An empty body leaves response null, which leads to the ParseError branch.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ApiTemperatureSaveResponse> jsonUtil = new JsonUtil<>();
                response = jsonUtil.parseObject(jsonString, ApiTemperatureSaveResponse.class.getName());
            }
            if (response != null) {
                // A non-null CustomError from checkError is returned in place of the parsed
                // object.
                CustomError customError = checkError(response);
                if (customError != null) {
                    return Response.error(customError);
                }
                // The success carries a cache entry that ForceCacheHttpHeaderParser builds from
                // the reply and the value 100L, even though this is a POST.
                return Response.success(response, ForceCacheHttpHeaderParser.parseCacheHeaders(networkResponse, 100L));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The catch logs the bytes decoded with the default charset and returns the exception
            // as a ParseError.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            return Response.error(new ParseError(e));
        }
    }
}
