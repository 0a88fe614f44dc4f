/*
 * Creates or edits an album and parses the reply into an ApiAlbumsSaveResponse. The four-argument
 * constructor sends a POST to a fixed save path with the class id. The constructor that takes an
 * update flag sends a PUT to the album's own path with class id 0 and records the flag.
 * parseNetworkResponse decodes, parses and runs checkError as the other requests do, then copies
 * the flag onto the response before returning success.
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
import net.pellato.android.duxue.entity.response.ApiAlbumsSaveResponse;

public class ApiAlbumsSaveRequest extends InterfaceRequest<ApiAlbumsSaveResponse> {
    private static final String logTag = ApiAlbumsSaveRequest.class.getSimpleName();
    /**
     * Set only by the PUT constructor. Under the POST constructor it keeps Java's default of
     * false, which parseNetworkResponse then copies into the response.
     */
    private boolean update;

    public ApiAlbumsSaveRequest(int albumId, String title, String summary, boolean update, ResponseListener<ApiAlbumsSaveResponse> responseListener) {
        // classTitleParams receives 0 for the class, since this constructor takes no class id. The
        // album is named by the path argument instead.
        super(Method.PUT, "api/albums/%s.json", RequestUtil.classTitleParams(0, title, summary), responseListener, albumId);
        this.update = update;
    }

    public ApiAlbumsSaveRequest(int classId, String title, String summary, ResponseListener<ApiAlbumsSaveResponse> responseListener) {
        // The class id given here goes into the parameter map, and the fixed path has no slot to
        // fill.
        super(Method.POST, "api/albums/save.json", RequestUtil.classTitleParams(classId, title, summary), responseListener);
    }

    @Override
    protected Response<ApiAlbumsSaveResponse> parseNetworkResponse(NetworkResponse networkResponse){
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            ApiAlbumsSaveResponse data = null;

            if (!TextUtils.isEmpty(jsonString))
                data = new JsonUtil<ApiAlbumsSaveResponse>()
                        .parseObject(jsonString, ApiAlbumsSaveResponse.class.getName());

            if (data == null)
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));

            CustomError customError = checkError(data);
            if (customError != null)
                return Response.error(customError);

            // The flag is copied only after parsing and checkError succeed, so error responses
            // never carry it, and a request built with the POST constructor reports false.
            data.setUpdate(update);
            return Response.success(data, ForceCacheHttpHeaderParser.parseCacheHeaders(networkResponse, 100L));
        } catch (UnsupportedEncodingException e) {
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            return Response.error(new ParseError(e));
        }
    }
}
