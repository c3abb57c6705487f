/*
 * Posts the avatar with action up_img and the phone number, with the image as Base64 JPEG text
 * from ImageTools. It then toasts either the failure or the msg field of the JSON reply. The
 * method returns at once, and the caller is never told the outcome.
 */
package com.my.remote.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's new avatar to the server as Base64 JPEG text (action up_img) and shows the
 * server's answer.
 */
public class UpLoadImg {

	public static void sendImage(String phone, Bitmap bitmap,
			final Context context) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "up_img");
		params.addQueryStringParameter("phone", phone);
		// The whole Base64 image is sent as a query-string parameter, not in the body.
		params.addQueryStringParameter("img", ImageTools.bitmapToString(bitmap));
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://img.apphost.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Shows the library's message followed directly by the exception's
						// message.
						Toast.makeText(context, msg + error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							Toast.makeText(context,
									new JSONObject(arg0.result).getString("msg"),
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							// A reply that is not JSON, or that has no msg field, shows no toast.
							e.printStackTrace();
						}
					}
				});
	}
}
