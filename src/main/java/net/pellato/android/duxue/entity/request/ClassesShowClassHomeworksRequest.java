/*
 * Fetches a class's homeworks for a given publish time from the calendar endpoint with a Volley
 * GET, and converts the reply into a ClassesShowClassHomeworksResponse. parseNetworkResponse
 * follows the same decode, parse, checkError and wrap sequence as the other requests here, with no
 * merging into cached data.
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
import net.pellato.android.duxue.entity.response.ClassesShowClassHomeworksResponse;

public class ClassesShowClassHomeworksRequest extends InterfaceRequest<ClassesShowClassHomeworksResponse>{
    private static final String TAG = ClassesShowClassHomeworksRequest.class.getSimpleName();


    public ClassesShowClassHomeworksRequest(
            String classId,
            long publishTime,
            final ResponseListener<ClassesShowClassHomeworksResponse> listener) {
        // classId and publishTime go to RequestUtil.publicTimeParams; the long publishTime is
        // passed on without conversion here.
        super(Method.GET,
                "api/classes/calendar_homeworks.json",
                RequestUtil.publicTimeParams(classId,publishTime),
                listener);
    }

    @Override
    protected Response<ClassesShowClassHomeworksResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ClassesShowClassHomeworksResponse> myResponse = null;
        try {
            String jsonString = new String(response.data,
                    "UTF-8");
            LogUtil.debug(TAG,"parseNetworkResponse: jsonString: " + jsonString);
            ClassesShowClassHomeworksResponse respond = null;
            //校验返回结果是否为空
            if (!TextUtils.isEmpty(jsonString)) {
                respond = (ClassesShowClassHomeworksResponse)new JsonUtil<>().parseObject(jsonString,ClassesShowClassHomeworksResponse.class.getName());
            }
            // The null check must come first because checkError receives the parsed object.
            if(respond != null){  //如果Json解析结果不为空
                CustomError customError = checkError(respond); //判断是否有错误
                // Any non-null CustomError turns the whole reply into a Volley error, and the
                // parsed homeworks are dropped.
                if(customError != null){
                    //如有错误
                    myResponse = Response.error(customError);
                }else{
                    //如无错误
                    myResponse = Response.success(respond,
                            ForceCacheHttpHeaderParser.parseCacheHeaders(response,100));
                }
            }else{
                //如果Json解析结果为空
                myResponse = Response.error(
                        new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            // Logs with the default charset so the body is still visible, then fails the request
            // with a ParseError holding the exception.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: "
                    + new String(response.data));
            myResponse = Response
                    .error(new ParseError(e) );
        }

        // On normal completion Volley receives one of three outcomes: a success with a cache
        // entry, the server-side CustomError, or a ParseError.
        return myResponse;
    }
}
