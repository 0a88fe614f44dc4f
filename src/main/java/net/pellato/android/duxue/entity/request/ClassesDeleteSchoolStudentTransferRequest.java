/*
 * Builds a Volley DELETE request for a student's transfer record and turns the server's JSON reply
 * into a ResultResponse or an error. The constructor hands the method, base path, parameters and
 * student id to InterfaceRequest. Volley later calls parseNetworkResponse on a worker thread. That
 * method decodes the body, parses it, asks the inherited checkError whether the result carries a
 * server-side error, and wraps the outcome for the listener.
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
import net.pellato.android.duxue.entity.response.ResultResponse;

/**
 * 删除学生转学信息
 *
 */
public class ClassesDeleteSchoolStudentTransferRequest extends InterfaceRequest<ResultResponse>{
    private static final String TAG = ClassesDeleteSchoolStudentTransferRequest.class.getSimpleName();


    /**
     * studentId goes to the super constructor as a separate argument after the listener, not
     * inside the parameter map, which comes from RequestUtil.currentClassOnlyParams.
     */
    public ClassesDeleteSchoolStudentTransferRequest(
            int studentId,
            final ResponseListener<ResultResponse> listener) {
        super(Method.DELETE,
                "api/transfer/student_transfer/",
                RequestUtil.currentClassOnlyParams(),
                listener,
                studentId);
    }


    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ResultResponse> myResponse = null;
        try {
            // An empty body decodes to an empty string, which the next check treats as
            // unparseable.
            String jsonString = new String(response.data,
                    "UTF-8");
            LogUtil.debug(TAG,"parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse respond = null;
            //校验返回结果是否为空
            if (!TextUtils.isEmpty(jsonString)) {
                respond = (ResultResponse)new JsonUtil<>().parseObject(jsonString,ResultResponse.class.getName());
            }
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
            // Logs the body with the platform default charset so it is still visible when the
            // UTF-8 charset name is rejected, then fails the request with a ParseError.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: "
                    + new String(response.data));
            myResponse = Response
                    .error(new ParseError(e) );
        }

        // Every path that completes normally assigns myResponse: a success with cache headers, a
        // CustomError, or a ParseError.
        return myResponse;
    }
}
