/*
 * Shows the user's applied tasks in a pull-to-refresh list that pages through server results. The
 * page field is shared state: onReflash resets it to 0 and clears arrayList, onLoad increments it,
 * and Data requests that page. Data appends the parsed TaskBean records to arrayList and then
 * either creates the adapter or notifies it. The adapter's listener opens Hall_Step_End for a
 * result, and a returned result code of 100 triggers the same reset and reload. Tapping a row
 * opens MyTaskDetailTab with that task's id.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.my.remote.adapter.MyApplyTaskAdapter;
import com.my.remote.bean.TaskBean;
import com.my.remote.utils.Config;
import com.my.remote.utils.ReFlashListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplyTask extends Activity implements ReFlashListView.IReflashListener,
		ReFlashListView.ILoadListener {
	private ReFlashListView job_list;
	private MyApplyTaskAdapter adapter;
	private ArrayList<TaskBean> arrayList;
	private MyApplyTaskAdapter.MyTaskLintener lintener;
	/**
	 * Zero-based page index, sent as start_page. onLoad raises it before each request.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_job);
		init();
		Data();
	}

	private void Data() {
		HttpUtils util = new HttpUtils();
		// Limits how long xUtils may reuse a cached reply for an identical GET to 1000 ms, so
		// later refreshes reach the server.
		util.configDefaultHttpCacheExpiry(1000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "my_hall");
		params.addQueryStringParameter("start_page", page + "");
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		util.send(HttpRequest.HttpMethod.GET, "http://img.remote-app.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						page--; // the next load asks for this page again
						Toast.makeText(MyApplyTask.this, arg1 + arg0.getMessage(),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							switch (jsonObject.getInt("status")) {
							case 0:
								// Status 0 shows the server message and rolls the counter back. If
								// page 3 gets status 0, page returns to 2, and the next load asks
								// for 3 again.
								page--;
								Toast.makeText(MyApplyTask.this,
										jsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray jsonArray = jsonObject
										.getJSONArray("list");
								Type type = new TypeToken<LinkedList<TaskBean>>() {
								}.getType();
								Gson gson = new Gson();
								LinkedList<TaskBean> res = gson.fromJson(
										jsonArray.toString(), type);
								// Records are appended, so after pages 0 and 1 arrayList holds
								// both pages in order.
								for (int i = 0; i < res.size(); i++) {
									arrayList.add(res.get(i));
								}
								// The first page, or a missing adapter, gets a fresh adapter bound
								// to arrayList. Later pages pass that same list to onDataChange.
								if (page == 0 || adapter == null) {
									adapter = new MyApplyTaskAdapter(
											MyApplyTask.this, arrayList,lintener);
									job_list.setAdapter(adapter);
								} else {
									adapter.onDataChange(arrayList);
								}
								
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(MyApplyTask.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
		// The listener is attached again on every Data call. It reads arrayList at tap time, so it
		// sees records appended later.
		job_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// position is offset by one for the list header
				Intent intent = new Intent(getApplicationContext(),
						MyTaskDetailTab.class);
				intent.putExtra("id", arrayList.get(arg2 - 1).getId());
				startActivity(intent);

			}
		});
	}

	private void init() {
		job_list = (ReFlashListView) findViewById(R.id.job_list);
		// Registers this activity for both the pull-to-refresh and the load-more callbacks.
		job_list.setInterface(this);
		job_list.setLoadInterface(this);
		arrayList = new ArrayList<TaskBean>();
		// Created before any adapter exists, so every adapter built in Data receives this same
		// listener.
		lintener = new MyApplyTaskAdapter.MyTaskLintener() {

			@Override
			public void onLintener(String result) {
				Intent intent = new Intent(MyApplyTask.this,
						Hall_Step_End.class);
				intent.putExtra("result", result);
				startActivityForResult(intent, 100);
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Tests the result code, not the request code, so any child that returns 100 causes a full
		// reload from page 0.
		if (resultCode == 100) {
			page = 0;
			arrayList.clear();
			Data();
		}
	}

	@Override
	public void onLoad() {
		// The Handler posts to the looper of the thread calling onLoad, and the work runs after a
		// fixed 2000 ms delay.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				page++;
				Data();
				// loadComplete runs as soon as the request is sent, not when its reply arrives.
				job_list.loadComplete();
			}
		}, 2000);
	}

	@Override
	public void onReflash() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				page = 0;
				// Clearing before Data makes the reply to page 0 replace the list, and the page ==
				// 0 check then builds a new adapter.
				arrayList.clear();
				Data();
				job_list.reflashComplete();
			}
		}, 2000);
	}

}
