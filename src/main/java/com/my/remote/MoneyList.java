/*
 * Shows a list of money records for the cached phone number. onCreate binds the ListView, sends
 * one GET request with action money_list, and wires the back button. The async callback parses the
 * JSON reply: on status 1 it turns the list array into MoneyBean objects that back a new
 * MoneyListAdapter, and on other outcomes it only shows a toast or does nothing.
 */
package com.my.remote;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.my.remote.adapter.MoneyListAdapter;
import com.my.remote.bean.MoneyBean;
import com.my.remote.utils.Config;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyList extends Activity {
	private ListView money_list_id;
	private MoneyListAdapter adapter;
	/**
	 * Replaced with a new empty list on every getData call, so a reply's records are never
	 * appended to older ones.
	 */
	private ArrayList<MoneyBean> arrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.money_list);
		// init must run first so that money_list_id is bound before any reply handler calls
		// setAdapter on it.
		init();
		getData();
		initBack();
	}

	private void getData() {
		arrayList = new ArrayList<MoneyBean>();
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "money_list");
		// The server picks the records by the phone number cached in Config.
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		util.send(HttpRequest.HttpMethod.GET, "http://img.remote-app.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The toast shows the library's error text followed directly by the
						// exception message, with no separator.
						Toast.makeText(MoneyList.this, arg1 + arg0.getMessage(),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							// Status 0 carries a server message in msg, and status 1 carries
							// records in list. Any other status is ignored. A missing status key
							// makes getInt throw JSONException, which lands in the catch below.
							switch (jsonObject.getInt("status")) {
							case 0:
								Toast.makeText(MoneyList.this,
										jsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray list = jsonObject
										.getJSONArray("list");
								// The anonymous TypeToken subclass keeps the generic element type,
								// so Gson builds MoneyBean objects instead of plain maps.
								Type type = new TypeToken<LinkedList<MoneyBean>>() {
								}.getType();
								Gson gson = new Gson();
								LinkedList<MoneyBean> res = gson.fromJson(
										list.toString(), type);
								// Records are copied one by one into the ArrayList handed to the
								// adapter. An empty list array yields an adapter with no rows.
								for (int i = 0; i < res.size(); i++) {
									arrayList.add(res.get(i));
								}
								adapter = new MoneyListAdapter(
										getApplicationContext(), arrayList);
								money_list_id.setAdapter(adapter);
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(MoneyList.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void initBack() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes this screen and returns to whatever activity started it.
				finish();
			}
		});
	}

	private void init() {
		money_list_id = (ListView) findViewById(R.id.money_list_id);
	}

}
