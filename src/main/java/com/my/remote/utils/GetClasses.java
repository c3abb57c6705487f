/*
 * Fetches the category list from the remote handler with action mer_bus_cat and the cached phone
 * value. getClasses returns an empty list at once, and the request callback appends the parsed
 * items to it when the status is 1. Status 0 shows the server message instead. A malformed
 * response shows a fixed retry toast.
 */
package com.my.remote.utils;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.my.remote.bean.Item;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 获取分类列表
 * 
 */
public class GetClasses {

	/**
	 * 从网络获取分类
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<Item> getClasses(final Context context) {
		final ArrayList<Item> class2_list = new ArrayList<Item>();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "mer_bus_cat");
		// The phone value comes from Config.getCachedPhone and is sent as the phone query
		// parameter.
		params.addQueryStringParameter("phone", Config.getCachedPhone(context));
		httpUtils.send(HttpMethod.GET, "http://api.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Only the library message is shown here, without the exception text.
						Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();

					}

					public void onSuccess(ResponseInfo<String> info) {
						try {
							JSONObject obj = new JSONObject(info.result);
							// A missing "status" or "list" key throws JSONException, which is
							// printed and shown as a fault, leaving the list empty.
							int status = obj.getInt("status");
							switch (status) {
							case 0:
								Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray array = obj.getJSONArray("list");
								Type type = new TypeToken<LinkedList<Item>>() {
								}.getType();
								Gson gson = new Gson();
								// Gson turns the list array into Item objects, which are then
								// copied one by one into the captured list.
								LinkedList<Item> classes = gson.fromJson(
										array.toString(), type);
								for (int i = 0; i < classes.size(); i++) {
									class2_list.add(classes.get(i));
								}
								break;
							default:
								break;
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// The user sees a fixed retry message, while the stack trace goes only
							// to the log.
							Toast.makeText(context, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
						}
					}
				});

		// The list is empty at this point and fills only after a status 1 response is handled.
		return class2_list;
	}

}
