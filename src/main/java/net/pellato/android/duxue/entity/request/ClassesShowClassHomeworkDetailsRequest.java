/*
 * Requests the details of one homework for a class with a Volley GET and turns the JSON reply into
 * a ClassesShowClassHomeworksDetailResponse. The constructor only builds the query.
 * parseNetworkResponse decodes the body as UTF-8, parses it with JsonUtil, and lets the inherited
 * checkError veto the result. It wraps the outcome as a success with cache headers from
 * ForceCacheHttpHeaderParser, or as a Volley error.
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
import net.pellato.android.duxue.entity.response.ClassesShowClassHomeworksDetailResponse;

public class ClassesShowClassHomeworkDetailsRequest extends InterfaceRequest<ClassesShowClassHomeworksDetailResponse>{
    private static final String TAG = ClassesShowClassHomeworkDetailsRequest.class.getSimpleName();


    /**
     * classId is passed as a String. Together with publishTime, homeworkId and curriculumId, it becomes the
     * query through RequestUtil.homeworkPublishTimeParams.
     */
    public ClassesShowClassHomeworkDetailsRequest(
            String classId,
            long publishTime,
            int homeworkId,
            String curriculumId,
            final ResponseListener<ClassesShowClassHomeworksDetailResponse> listener) {
        // No argument is checked here; a null classId or curriculumId reaches
        // RequestUtil.homeworkPublishTimeParams unchanged.
        super(Method.GET,
                "api/classes/class_homeworkdetail.json",
                RequestUtil.homeworkPublishTimeParams(classId,publishTime,homeworkId,curriculumId),
                listener);
    }

    @Override
    protected Response<ClassesShowClassHomeworksDetailResponse> parseNetworkResponse(NetworkResponse response) {
        // Starts as null but is assigned on every branch below, including the encoding failure.
        Response<ClassesShowClassHomeworksDetailResponse> myResponse = null;
        try {
            String jsonString = new String(response.data,
                    "UTF-8");
            LogUtil.debug(TAG,"parseNetworkResponse: jsonString: " + jsonString);
            ClassesShowClassHomeworksDetailResponse respond = null;
            //校验返回结果是否为空
            if (!TextUtils.isEmpty(jsonString)) {
                respond = (ClassesShowClassHomeworksDetailResponse)new JsonUtil<>().parseObject(jsonString,ClassesShowClassHomeworksDetailResponse.class.getName());
            }
            // A null result covers both an empty body and JsonUtil returning null, and both become
            // the same ParseError below.
            if(respond != null){  //如果Json解析结果不为空
                CustomError customError = checkError(respond); //判断是否有错误
                // A CustomError from checkError takes priority over the parsed data, so the
                // listener gets an error even though the JSON itself parsed.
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
            // The default-charset decode keeps the body visible in the log when the UTF-8 charset
            // name is rejected.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: "
                    + new String(response.data));
            myResponse = Response
                    .error(new ParseError(e) );
        }

        return myResponse;
    }
}
