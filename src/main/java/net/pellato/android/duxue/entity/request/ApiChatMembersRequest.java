/*
 * Fetches one chat room's member list with a GET carrying update-time params and parses the reply
 * into RoomRoomMembersResponse. When the reply signals an update time but no sync, the member data
 * in the previously cached JSON is reused, stamped with the fresh update_time and is_sync. The
 * patched JSON is returned and cached in place of the reply. getCacheKey adds the current user's
 * id to the key, so each user on the device gets a separate cache entry for the same room.
 */
package net.pellato.android.duxue.entity.request;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.RoomRoomMembersResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiChatMembersRequest extends InterfaceRequest<RoomRoomMembersResponse> {

	private static final String TAG = ApiChatMembersRequest.class.getSimpleName();

	public ApiChatMembersRequest(int roomId, ResponseListener<RoomRoomMembersResponse> responseListener) {
		super(Request.Method.GET, "api/chat/members/%s.json", RequestUtil.updateTimeParams(),
				responseListener, new int[]{roomId});
	}

	@Override
	protected Response<RoomRoomMembersResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, "UTF-8");
			// The whole body is logged through Logger, including in the cache-reuse case.
			Logger.i(jsonString);

			RoomRoomMembersResponse resultEntity = null;
			if (!TextUtils.isEmpty(jsonString)) {
				resultEntity = new JsonUtil<RoomRoomMembersResponse>().parseObject(jsonString, RoomRoomMembersResponse.class.getName());
			}
			if (resultEntity != null) {
				// checkError runs before the cache logic, so a server-reported failure is returned
				// even when cached data exists.
				CustomError ce = checkError(resultEntity);
				if (null != ce) {
					return Response.error(ce);
				}

				// Example: updateTime 5 with isSync 0 takes the cache branch; updateTime 0, or
				// isSync 1, falls through to the plain success below.
				if (resultEntity.getUpdateTime() > 0 && resultEntity.getIsSync() == 0) {
					// get cache json data
					JSONObject cachedJso = getCachedJson();
					// With no cached JSON the reply is used as it came, through the plain success
					// path.
					if (cachedJso != null) {
						try {
							Logger.i(cachedJso.toString());
							// Only these two fields are overwritten; every other key keeps its
							// cached value.
							cachedJso.put("update_time", resultEntity.getUpdateTime());
							cachedJso.put("is_sync", resultEntity.getIsSync());
							// The new NetworkResponse carries the patched bytes but the original
							// status, headers and timing, so the cache entry built from it stores
							// the patched body.
							NetworkResponse newRespond = new NetworkResponse(response.statusCode,
									cachedJso.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);
							// The returned object is parsed from the patched cached JSON, not from
							// the reply.
							RoomRoomMembersResponse cachedData = new JsonUtil<RoomRoomMembersResponse>().parseObject(cachedJso.toString(), RoomRoomMembersResponse.class.getName());
							return Response.success(cachedData, ForceCacheHttpHeaderParser.parseCacheHeaders(newRespond, 100L));
						} catch (JSONException eno) {
							Logger.e(eno, "parseNetworkResponse");
							return Response.success(resultEntity, ForceCacheHttpHeaderParser.parseCacheHeaders(
									new NetworkResponse(response.statusCode,
											cachedJso.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs), 100L));
						}
					}
				}

				// Plain success path: the reply itself is returned and cached through
				// ForceCacheHttpHeaderParser with 100L.
				return Response.success(resultEntity, ForceCacheHttpHeaderParser.parseCacheHeaders(response, 100L));
			} else {
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			// Also reached if the getBytes calls in the cache branch throw, since they sit inside
			// this try.
			Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			return Response.error(new ParseError(e));
		}
	}

	// keys the cached data by the current user
	@Override
	public String getCacheKey() {
		int uid = Common.getInstance().getCurrentUserId();

		// Uri.Builder appends the parameter with a ? or an &, depending on whether the parent key
		// already has a query. For uid 7 it adds cache_key_current_user_id=7.
		Uri.Builder sb = Uri.parse(super.getCacheKey()).buildUpon();
		sb.appendQueryParameter("cache_key_current_user_id", String.valueOf(uid));

		Logger.w("builder.toString(): %s", sb.toString());
		// The same string is logged above and returned, so the log shows the exact key in use.
		return sb.toString();
	}
}
