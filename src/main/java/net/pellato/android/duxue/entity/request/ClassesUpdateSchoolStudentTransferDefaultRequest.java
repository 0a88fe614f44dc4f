/*
 * Sends a Volley PUT that marks a student's transfer record as the default and reads the reply
 * into a ResultResponse. The constructor uses a different InterfaceRequest constructor from the
 * delete request, passing the student id as a string and null parameters. parseNetworkResponse
 * decodes the reply, parses it, checks it with the inherited checkError, and wraps the result.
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
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ResultResponse;

/**
 * 设为默认转学信息
 *
 */
public class ClassesUpdateSchoolStudentTransferDefaultRequest extends InterfaceRequest<ResultResponse>{
    private static final String TAG = ClassesUpdateSchoolStudentTransferDefaultRequest.class.getSimpleName();


    public ClassesUpdateSchoolStudentTransferDefaultRequest(
            int studentId,
            final ResponseListener<ResultResponse> listener) {
        // studentId is turned into a string with String.valueOf before it reaches the super
        // constructor. null takes the place of the parameter map that the other requests build
        // with RequestUtil.
        super(Method.PUT,
                "api/transfer/student_transfer/default/",
                String.valueOf(studentId),
                null,
                listener);
    }


    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ResultResponse> myResponse = null;
        try {
            String jsonString = new String(response.data,
                    "UTF-8");
            LogUtil.debug(TAG,"parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse respond = null;
            //校验返回结果是否为空
            if (!TextUtils.isEmpty(jsonString)) {
                respond = (ResultResponse)new JsonUtil<>().parseObject(jsonString,ResultResponse.class.getName());
            }
            // An empty body skips parsing, so respond is still null here and the request fails
            // with a ParseError rather than reporting success.
            if(respond != null){  //如果Json解析结果不为空
                CustomError customError = checkError(respond); //判断是否有错误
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
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: "
                    + new String(response.data));
            // Wrapping the exception in a ParseError sends it down Volley's error path like any
            // other unparseable reply.
            myResponse = Response
                    .error(new ParseError(e) );
        }

        return myResponse;
    }
}
