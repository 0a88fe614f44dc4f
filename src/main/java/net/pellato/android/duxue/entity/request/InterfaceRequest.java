/*
 * Base class for the app's Volley requests. It builds the request URL, adds a JSON header of app
 * and device details plus the stored access token, and hands results to a ResponseListener on the
 * main thread. Parameters go into a sorted map: GET and DELETE requests append them to the URL,
 * and GET cache keys use the same parameters minus access_token and update_time. readCache loads
 * the stored body for that key, and getParams reuses its update_time for incremental fetches. When
 * the server reports an error code, deliverError either gets a new token and re-queues this same
 * object, or ends the session and opens a login or main screen.
 */
package net.pellato.android.duxue.entity.request;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;
import com.path.android.jobqueue.TagConstraint;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.applib.controller.HXSDKHelper;
import net.pellato.android.duxue.common.util.AesCrypt;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.OauthToken;
import net.pellato.android.duxue.entity.response.ApiUsersInitConfigResponse;
import net.pellato.android.duxue.entity.response.ApiUsersSignInResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.module.launch.LoginActivity;
import net.pellato.android.duxue.module.main.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InterfaceRequest<T> extends Request<T> {
    private static final String TAG = InterfaceRequest.class.getSimpleName();
    protected static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * JSON form of the last body that readCache parsed; getParams takes update_time from it.
     */
    private JSONObject cachedJson;
    /**
     * Typed result of the last successful readCache, which deliverCache hands to the listener.
     */
    private T cachedData;
    protected ResponseListener<T> listener;
    private Map<String, String> params;
    /**
     * URL last built by getUrl; used only for logging in deliverError and stays null until getUrl
     * runs.
     */
    private String mUrl;

    /**
     * Counts CustomError deliveries on this instance. Because the same object is re-queued after a
     * token refresh, the count carries across re-sends.
     */
    private int retryCount = 0;
    /**
     * Set as soon as readCache runs, even when nothing is found, so deliverCache does not read the
     * disk a second time.
     */
    private boolean cacheLoaded = false;
    /**
     * Chosen by constructor: true (the default) makes codes 21301 and 30001 end the session, false
     * makes them fetch a new token instead.
     */
    private boolean refreshable = true;//token失效时是否需要重新登录

    private boolean cacheEnabled = false;

    /**
     * The constructors differ only in how RequestUtil turns the arguments into a URL. Each passes
     * a null Volley error listener, because errors reach the listener through the overridden
     * deliverError.
     */
    public InterfaceRequest(int method, String url, String pathSegment, Map<String, String> params, ResponseListener<T> listener) {
        super(method, RequestUtil.buildFormattedUrl(url, pathSegment), null);
        this.params = params;
        this.listener = listener;
    }

    public InterfaceRequest(int method, String url, Map<String, String> params, ResponseListener<T> listener) {
        super(method, RequestUtil.buildUrl(url), null);
        this.params = params;
        this.listener = listener;
    }

    /**
     * Takes the URL as given, with no RequestUtil rewriting, and is always GET.
     */
    public InterfaceRequest(String fullUrl, Map<String, String> params, ResponseListener<T> listener) {
        super(Method.GET, fullUrl, null);
        this.params = params;
        this.listener = listener;
    }

    public InterfaceRequest(int method, String url, Map<String, String> params, ResponseListener<T> listener, boolean keepUrl) {
        super(method, RequestUtil.buildUrlForDomain(url, keepUrl), null);
        this.params = params;
        this.listener = listener;
    }

    public InterfaceRequest(int method, String url, Map<String, String> params, ResponseListener<T> listener, int... ids) {
        super(method, RequestUtil.buildIndexedUrl(url, ids), null);
        this.params = params;
        this.listener = listener;
    }

    public InterfaceRequest(int method, String url, Map<String, String> params, ResponseListener<T> listener, String... pathSegments) {
        super(method, RequestUtil.buildFormattedUrl(url, pathSegments), null);
        this.params = params;
        this.listener = listener;
    }

    /**
     * The only constructor that lets the caller set refreshable.
     */
    public InterfaceRequest(int method, String url, Map<String, String> params, boolean refreshable, ResponseListener<T> listener) {
        super(method, RequestUtil.buildUrl(url), null);
        this.params = params;
        this.refreshable = refreshable;
        this.listener = listener;
    }

    public InterfaceRequest(int method, boolean keepUrl, String url, Map<String, String> params, ResponseListener<T> listener, int... ids) {
        super(method, RequestUtil.buildYunduoUrl(url, keepUrl, ids), null);
        this.params = params;
        this.listener = listener;
    }

    /**
     * The listener always gets onFinish before onResponse, and always on the main thread. A null
     * response produces onFinish alone.
     */
    @Override
    protected void deliverResponse(final T response) {
        //统一切换到主线程回调
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Runs the callbacks on the main thread when delivery happens on another thread, so
            // listener code can touch views.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish();
                    if (response != null)
                        listener.onResponse(response);
                }
            });
        } else {
            listener.onFinish();
            if (response != null)
                listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // mUrl is null here if getUrl has not been called on this instance.
        Logger.d("mUrl: " + mUrl + ", mParams: " + params + ", error: " + error);
        if (error instanceof CustomError) {
            // At most three CustomErrors per instance go through the code switch. With retryCount
            // already 3, the listener gets a generic CustomError instead.
            if (retryCount < 3) {

                Logger.d("mRetryCount: " + retryCount);
                retryCount++;

                InterfaceResponse response = ((CustomError) error).getResponse();
                int errorCode = response.getError().getErrorCode();

                LogUtil.debug(TAG, "deliverError: getError().getErrorCode(): " + errorCode + ", getError(): " + response.getError().getError());
                switch (errorCode) {
                    // Codes 20000 and 21315 always try to get a new token, without fetching access
                    // config afterwards. The listener hears nothing until the re-sent request
                    // finishes.
                    case 20000:
                    case 21315:
                        Logger.d("case RESPONSE.VALUE.ERROR_CODE_TOKEN_EXPIRE");
                        //重新获取access token
                        refreshAccessToken(false);
                        break;
                    // With refreshable false, the token is fetched again and access config is
                    // requested after success.
                    case 21301:
                        Logger.d("case RESPONSE.VALUE.ERROR_CODE_ACCESS_TOKEN");
                        if (refreshable) {
                            //重新登录
                            redirectToLogin(false);
                        } else {
                            //重新获取access token
                            refreshAccessToken(true);
                        }
                        break;
                    // Code 21314 always ends the session and opens MainActivity with the conflict
                    // flag.
                    case 21314:
                        Logger.d("case RESPONSE.VALUE.ERROR_CODE_OTHER_LOGIN");
                        //帐号在另一台设备登录
                        redirectToLogin(true);
                        break;
                    case 30001:
                        Logger.d("case RESPONSE.VALUE.ERROR_CODE_NOT_LOGIN");
                        //重新登录
                        if (refreshable) {
                            redirectToLogin(false);
                        } else {
                            refreshAccessToken(false);
                        }
                        break;
                    // Any other code goes to the listener unchanged, with onFinish first, matching
                    // deliverResponse.
                    default:
                        Logger.d("default");
                        listener.onFinish();
                        listener.onErrorResponse(error);
                }
            } else {
                listener.onFinish();
                listener.onErrorResponse(new CustomError("重试次数过多"));
            }
        } else {
            // Errors that are not a CustomError (network, timeout, ParseError) skip the retry
            // logic.
            Logger.d("else");
            listener.onFinish();
            listener.onErrorResponse(error);
        }

    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        LogUtil.debug(TAG, "getParams()");
        // A TreeMap keeps keys in sorted order. The same parameters therefore always give the same
        // query string and cache key, whatever the order of the caller's map.
        Map<String, String> result = createSortedParams();
        if (!(params == null || params.isEmpty())) {
            result.putAll(params);
        }
        // A caller asks for incremental data by putting an update_time key. Its value is replaced
        // by the cached one, or by "1" when there is no cache, the cached JSON lacks the field, or
        // reading it fails.
        if (result.containsKey("update_time")) {
            //增量更新，从本地缓存取，
            if (readCache() != null && cachedJson != null && cachedJson.has("update_time")) {
                try {
                    result.put("update_time", cachedJson.getString("update_time"));
                } catch (JSONException e) {
                    Logger.e(e, "JSONException: ");
                    result.put("update_time", "1");
                }
            } else {
                result.put("update_time", "1");
            }
        }
        // Null or empty values are removed, so neither the URL nor the form body carries them.
        final Iterator<Map.Entry<String, String>> iterator = result.entrySet().iterator();
        while (iterator.hasNext()) {
            //删除空值的key，NullPointerException
            final Map.Entry<String, String> next = iterator.next();
            final String nextValue = next.getValue();
            if (TextUtils.isEmpty(nextValue)) {
                iterator.remove();
            }
        }

        LogUtil.debug(TAG, "getParams(): " + result.toString());
        return result;
    }

    private Map<String, String> createSortedParams() {
        //使用TreeMap排序，为了缓存
        return new TreeMap<>();
    }

    @Override
    public String getUrl() {
        LogUtil.debug(TAG, "getUrl()");
        //包含参数，用于GET和DELETE请求拼装请求URL
        if (getMethod() == Request.Method.GET || getMethod() == Request.Method.DELETE) {
            try {
                Map<String, String> map = getParams();
                Uri.Builder builder = Uri.parse(super.getUrl()).buildUpon();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        builder.appendQueryParameter(entry.getKey(), entry.getValue());
                    }
                }
                mUrl = builder.toString();
                LogUtil.debug(TAG, "getUrl(): builder.toString(): " + mUrl);
                return mUrl;
            } catch (AuthFailureError e) {
                LogUtil.error(TAG, "getUrl(): AuthFailureError: ", e);
            }
        }

        mUrl = super.getUrl();
        LogUtil.debug(TAG, "getUrl(): super.getUrl(): " + mUrl);
        return mUrl;
    }

    @Override
    public String getCacheKey() {
        //参数值是空的key以及access_token和update_time过滤掉
        LogUtil.debug(TAG, "getCacheKey()");
        // Only GET gets a key built from parameters. Leaving out access_token and update_time
        // means a new token or a newer update_time still hits the same entry. For example, base
        // URL U with {page=1, access_token=x} gives the key U?page=1.
        if (getMethod() == Request.Method.GET) {
            try {
                // Uses getParamsWithoutUpdateTime rather than getParams, because getParams calls
                // readCache, which itself calls getCacheKey.
                Map<String, String> params = getParamsWithoutUpdateTime();
                Uri.Builder builder = Uri.parse(super.getUrl()).buildUpon();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getValue()) && !entry.getKey().equals("access_token") && !entry.getKey().equals("update_time")) {
                        builder.appendQueryParameter(entry.getKey(), entry.getValue());
                    }
                }
                LogUtil.debug(TAG, "getCacheKey(): builder.toString()" + builder.toString());
                return builder.toString();
            } catch (AuthFailureError e) {
                //忽略，使用默认的缓存Key
            }
        }

        // Non-GET methods, or a failure while gathering parameters, fall back to Volley's default
        // key.
        return super.getCacheKey();
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // Volley's base Request returns an immutable empty map, so a fresh HashMap is needed
        // before adding entries.
        if (headers == null || headers.isEmpty()) {
            headers = new HashMap<>();
        }
        // The header JSON is rebuilt on each call, so it carries the config version most recently
        // set by applyAccessConfig.
        headers.put("Honggu-Duxue", buildHeaderJson().toString());
        // The token is read at send time, so a request re-queued after a refresh carries the new
        // token.
        headers.put("accessToken", Common.getInstance().getAccessToken());
        LogUtil.debug(TAG, "getHeaders(): " + headers.toString());
        return headers;
    }

    /**
     * Token失效后，根据refresh_token重新获取access_token，成功后重新请求原有请求
     */
    private void refreshAccessToken(final boolean requestConfig) {
        // Takes one of three paths. With a refresh token, it exchanges that token. Without one, a
        // non-refreshable request asks for a new token using the client id and secret. Otherwise
        // the session ends.
        if (Common.getInstance().getRefreshToken() != null) {
            ApiRefreshTokenRequest apiRefreshTokenRequest = new ApiRefreshTokenRequest(new ResponseListener<ApiUsersSignInResponse>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(ApiUsersSignInResponse result) {
                    onTokenRefreshed(result.getOauthToken(), requestConfig);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the stored access token is cleared and the error goes back
                    // through deliverError. There a CustomError counts toward the same three-try
                    // limit, and any other error goes straight to the listener.
                    Common.getInstance().clearAccessToken();
                    Logger.d("deliverError(error): " + error + ", Common.getInstance().clearAccessToken()");
                    deliverError(error);
                }

                @Override
                public void onCacheResponse(ApiUsersSignInResponse result) {

                }

                @Override
                public void onFinish() {

                }
            });
            // Token requests are kept out of the response cache.
            apiRefreshTokenRequest.setShouldCache(false);
            VolleyUtil.addRequest(apiRefreshTokenRequest, InterfaceRequest.class.getSimpleName());
        } else {
            if (!refreshable) {
                ApiAccessAuthorizeRequest apiAccessAuthorizeRequest = new ApiAccessAuthorizeRequest(AppConfig.getInstance().getClientId(), AppConfig.getInstance().getClientSecret(), null, null, new ResponseAdapter<ApiUsersSignInResponse>() {
                    @Override
                    public void onResponse(ApiUsersSignInResponse result) {
                        // A null result ends the flow here, with no callback to this request's
                        // listener.
                        if (result != null) {
                            onTokenRefreshed(result.getOauthToken(), requestConfig);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Here the failure goes straight to the listener, not back through
                        // deliverError.
                        listener.onFinish();
                        listener.onErrorResponse(error);
                    }
                });
                apiAccessAuthorizeRequest.setShouldCache(false);
                VolleyUtil.addRequest(apiAccessAuthorizeRequest, TAG);
            } else {
                redirectToLogin(false);
            }
        }

    }

    private void onTokenRefreshed(OauthToken oauthToken, boolean requestConfig) {
        Logger.d("doNextResponse");

        // Stored globally, so getHeaders of every later request sends the new token.
        Common.getInstance().setAccessToken(oauthToken);

        // Only callers that put access_token in their parameters get it replaced. The map is the
        // one passed to the constructor and is changed in place. This same request object is then
        // queued again, keeping its retryCount.
        if (params != null && params.containsKey("access_token")) {
            params.put("access_token", oauthToken.getOauthToken());
        }
        //重新发送原有请求
        VolleyUtil.addRequest(this, TAG);

        // Set only on the code 21301 path, where refreshable is false.
        if (requestConfig) {
            requestAccessConfig();//重新获取访问配置
        }
    }

    public CustomError checkError(InterfaceResponse response) {
        // A missing error object or code 0 means success. Any other code becomes a CustomError
        // that deliverError routes by code.
        if (response.getError() != null && response.getError().getErrorCode() != 0) {
            return new CustomError(response);
        }
        return null;
    }

    @Override
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    public T readCache() {
        Logger.w("getCacheInDisk");
        // Marked before any early return, so deliverCache will not retry the read even when the
        // cache is empty.
        cacheLoaded = true;

        // Uses the same key that Volley stored the GET response under.
        byte[] data = VolleyUtil.getCachedData(getCacheKey());
        if (data == null) {
            return null;
        }

        String jsonString;
        try {
            jsonString = new String(data, "UTF-8");
            if (TextUtils.isEmpty(jsonString)) {
                return null;
            }

            JSONObject cacheJSONObject;
            try {
                cacheJSONObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                Logger.e(e, "JSONException: ");
                cacheJSONObject = null;
            }
            if (cacheJSONObject == null) return null;
            // The target type comes from the subclass's generic superclass. This works only when
            // the concrete class extends InterfaceRequest with a concrete type argument, as the
            // subclasses here do.
            Class genType = (Class) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            JsonUtil<T> jsonUtil = new JsonUtil<>();
            T response = jsonUtil.parseObject(jsonString, genType.getName());
            // Both fields are updated only when the typed parse succeeds. A body that is valid
            // JSON but does not convert leaves the earlier values in place.
            if (response != null) {
                Logger.d("cacheJSONObject: " + cacheJSONObject);
                cachedJson = cacheJSONObject;
                //缓存
                cachedData = response;
                return response;
            }


        } catch (UnsupportedEncodingException e) {
            Logger.e(e, "UnsupportedEncodingException: ");
        }
        return null;
    }

    public void deliverCache() {
        LogUtil.debug(TAG, "getCache(): ");
        // If a read already happened (for example inside getParams), its result is reused. A miss
        // then delivers nothing.
        if (cacheLoaded) {
            if (cachedData != null) {
                listener.onCacheResponse(cachedData);
            }
        } else {
            if (readCache() != null) {
                listener.onCacheResponse(cachedData);
            }
        }
    }

    public ResponseListener getListener() {
        return listener;
    }

    /**
     * @return 返回不包含update_time参数的请求参数，用于缓存Key生成
     * @throws AuthFailureError
     */
    public Map<String, String> getParamsWithoutUpdateTime() throws AuthFailureError {
        LogUtil.debug(TAG, "getParamsWithoutUpdateTime()");
        // Unlike getParams, this keeps empty values and the caller's own update_time and never
        // reads the cache. getCacheKey filters out those entries itself.
        Map<String, String> result = createSortedParams();
        if (params != null && !params.isEmpty()) {
            result.putAll(params);
        }
        final Iterator<Map.Entry<String, String>> iterator = result.entrySet().iterator();
        while (iterator.hasNext()) {
            //NullPointerException
            final String nextValue = iterator.next().getValue();
            if (nextValue == null) {
                iterator.remove();
            }
        }
        LogUtil.debug(TAG, "getParamsWithoutUpdateTime(): " + result.toString());
        return result;
    }

    public JSONObject getCachedJson() {
        return cachedJson;
    }

    private void requestAccessConfig() {
        Logger.d("this instanceof ApiUsersConfigRequest: " + (this instanceof ApiUsersConfigRequest));
        // Stops when this request is itself the config request, so a token refresh during a config
        // fetch does not start another one.
        if (this instanceof ApiUsersConfigRequest) {
            return;
        }

        // The client id is sent encrypted with AesCrypt, and the device UUID is sent as is.
        String clientId = AesCrypt.encryptWithStoredKey("YOUR_AES_KEY", String.valueOf(AppConfig.getInstance().getClientId()));
        Logger.d("clientId: " + AppConfig.getInstance().getClientId() + ", deviceToken: " + Common.getInstance().getDeviceUuid());
        ApiUsersConfigRequest apiUsersConfigRequest = new ApiUsersConfigRequest(clientId, Common.getInstance().getDeviceUuid(), new ResponseAdapter<ApiUsersInitConfigResponse>() {
            @Override
            public void onResponse(ApiUsersInitConfigResponse result) {
                if (result != null) {
                    if (result.getAccessConfigString() != null) {
                        applyAccessConfig(result);
                    }
                }
            }

            // Failures are ignored, so the current access config stays in effect.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        apiUsersConfigRequest.setShouldCache(false);
        VolleyUtil.addRequest(apiUsersConfigRequest, TAG);
    }

    private void applyAccessConfig(ApiUsersInitConfigResponse result) {
        AppConfig.getInstance().setAccessConfig(result.getAccessConfig());
        // The whole response is saved under a key that ends with the client id, so each client id
        // keeps its own copy.
        CacheUtil.saveObject("access_config_new_" + AppConfig.getInstance().getClientId(), result);

        //设置基础URL
        String domain = result.getAccessConfig().getDomain();
        String baseUrl;
        // The domain is made to end with exactly one added slash: "d" gives "d/", and "d/" stays
        // unchanged. A null domain uses the fixed default URL.
        if (domain == null) {
            baseUrl = "http://www.edu-platform.example/";
        } else if (domain.endsWith("/")) {
            baseUrl = domain;
        } else {
            baseUrl = domain + "/";
        }
        AppConfig.getInstance().setBaseUrl(baseUrl);

        //设置配置版本号
        AppConfig.getInstance().setConfigVersion(result.getAccessConfig().getConfigVersion());

        //设置环信服务器
        if (result.getAccessConfig().getIm() != null) {
            // Both IM addresses are derived from the server name: a name s gives "@s" and
            // "@dxconference.s".
            AppConfig.getInstance().setImServerName("@" + result.getAccessConfig().getIm().getServerName());
            AppConfig.getInstance().setImConferenceServer("@dxconference." + result.getAccessConfig().getIm().getServerName());

        }

    }

    /**
     * Matches every request, so cancelAll with it clears the whole queue, not only requests with a
     * given tag.
     */
    private class Filter implements RequestQueue.RequestFilter {

        @Override
        public boolean apply(Request<?> request) {
            //取消所有请求
            return true;
        }
    }

    /**
     * Volley's Request constructor also calls setRetryPolicy, so this fixed policy applies from
     * creation as well as to any later call.
     */
    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        //固定超时30秒，重试1次，忽略传入的策略
        return super.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public static JsonObject buildHeaderJson() {
        // Static and public, so other code can build the same header. All values are read at call
        // time.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("package_name", Common.getInstance().getPackageName());//当前应用的包
        jsonObject.addProperty("version_code", Common.getInstance().getVersionCode());//客户端当前版本编码
        jsonObject.addProperty("version_name", Common.getInstance().getVersionName());//客户端当前版本名称
        jsonObject.addProperty("device_token", Common.getInstance().getDeviceUuid());//移动设备号
        jsonObject.addProperty("screen_height", Common.getInstance().getScreenHeight());
        jsonObject.addProperty("screen_width", Common.getInstance().getScreenWidth());
        jsonObject.addProperty("os_version", Common.getInstance().getOsVersion());//操作系统版本
        jsonObject.addProperty("config_version", AppConfig.getInstance().getConfigVersion());//Config版本号
        jsonObject.addProperty("lang", MyApplication.getInstance().getString(R.string.language));//语言
        jsonObject.addProperty("os", "android");//操作系统
        // come_from sends the raw data of a theme attribute, resolved against the application
        // context.
        jsonObject.addProperty("come_from", ThemeUtils.resolveThemeAttribute(MyApplication.getInstance(), R.attr.httpHeaderComeFrom).data);//主题
        return jsonObject;
    }

    /**
     * token过期后跳转登录界面
     *
     * @param conflict 为true时表示帐号在其他设备登录，跳转主界面并传入conflict
     */
    private void redirectToLogin(boolean conflict) {

        // Queued jobs for the current user and every network request are cancelled first. Only
        // then are the IM session and local data cleared.
        MyApplication.getInstance().getJobManager().cancelJobs(TagConstraint.ANY, String.valueOf(Common.getInstance().getCurrentUserId()));

        VolleyUtil.getRequestQueue().cancelAll(new Filter());

        HXSDKHelper.getInstance().logout(true, null);//登出环信
        Common.getInstance().logout(false);//清空数据

        Context context = MyApplication.getInstance();
        // Prefers the live main activity as context. Otherwise it uses the application context,
        // which needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (MyApplication.mainActivity != null && !MyApplication.mainActivity.isFinishing()) {
            context = MyApplication.mainActivity;
        }
        Intent intent;
        if (conflict) {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("conflict", true);
        } else {
            intent = new Intent(context, LoginActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP removes activities above an existing instance of the target, so back does not
        // return to screens from the old session.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

}
