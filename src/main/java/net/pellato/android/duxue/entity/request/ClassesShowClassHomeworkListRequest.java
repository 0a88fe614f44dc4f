/*
 * Loads one page of a class's homework list with a Volley GET and converts the JSON reply into a
 * ClassesShowClassHomeworkListResponse. The paging values pass straight into
 * RequestUtil.classPageParams. parseNetworkResponse then decodes, parses and checks the reply with
 * the inherited checkError. It hands Volley either a success carrying cache headers or an error.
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
import net.pellato.android.duxue.entity.response.ClassesShowClassHomeworkListResponse;

public class ClassesShowClassHomeworkListRequest extends InterfaceRequest<ClassesShowClassHomeworkListResponse>{
    private static final String TAG = ClassesShowClassHomeworkListRequest.class.getSimpleName();


    public ClassesShowClassHomeworkListRequest(
            String classId,
            int page,
            int pageSize,
            final ResponseListener<ClassesShowClassHomeworkListResponse> listener) {
        // page and pageSize are not range-checked here; zero or negative values are passed on as
        // given.
        super(
                Method.GET,
                "api/classes/class_homeworks.json",
                RequestUtil.classPageParams(classId, page, pageSize),
                listener);
    }

    @Override
    protected Response<ClassesShowClassHomeworkListResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ClassesShowClassHomeworkListResponse> myResponse = null;
        try {
            String jsonString = new String(response.data,
                    "UTF-8");
            LogUtil.debug(TAG,"parseNetworkResponse: jsonString: " + jsonString);
            ClassesShowClassHomeworkListResponse respond = null;
            //校验返回结果是否为空
            if (!TextUtils.isEmpty(jsonString)) {
                // Runs only for a non-empty body, so respond stays null for an empty reply. The
                // null branch below then reports it as a ParseError with the message can not
                // convert respond data.
                respond = (ClassesShowClassHomeworkListResponse)new JsonUtil<>().parseObject(jsonString,ClassesShowClassHomeworkListResponse.class.getName());
            }
            if(respond != null){  //如果Json解析结果不为空
                CustomError customError = checkError(respond); //判断是否有错误
                // On success, the cache entry comes from
                // ForceCacheHttpHeaderParser.parseCacheHeaders with the same 100 argument the
                // sibling requests pass, not from Volley's default header parsing.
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
            // An encoding failure also ends as a ParseError, wrapping the exception itself instead
            // of a message.
            myResponse = Response
                    .error(new ParseError(e) );
        }

        return myResponse;
    }
}
