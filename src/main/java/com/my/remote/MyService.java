/*
 * Lists the current user's services in a list with pull-to-refresh and load-more. Each page is
 * fetched from the AppHandler endpoint with action my_server, the page number and the cached
 * phone. The page field is shared by every path: onLoad increments it before fetching, while
 * onReflash and a result code of 100 reset it to 0 and clear arrayList. Failed or status-0 fetches
 * decrement it. Parsed beans are appended to arrayList, which backs the adapter. Tapping a row
 * opens MyServerDetail, and the adapter's callback with flag 1 opens Service_Change for a result.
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
import com.my.remote.adapter.MyServiceAdapter;
import com.my.remote.bean.MyServiceBean;
import com.my.remote.utils.Config;
import com.my.remote.utils.ReFlashListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务-我的服务
 * 
 */
public class MyService extends Activity implements ReFlashListView.IReflashListener,
		ReFlashListView.ILoadListener {
	private ReFlashListView job_list; // 服务列表
	private MyServiceAdapter adapter; // 适配器
	private ArrayList<MyServiceBean> arrayList; // 数据列表
	/**
	 * Handed to every adapter that is built. Only flag 1 reacts, opening the edit screen for the
	 * given id.
	 */
	private MyServiceAdapter.backLintener lintener;
	/**
	 * Zero-based page index sent as start_page. It can drop to -1 when a page-0 fetch fails, and
	 * the next onLoad then asks for page 0 again.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_job);
		init();
		Data();

	}

	// 获取服务数据
	private void Data() {
		HttpUtils utils = new HttpUtils();
		utils.configDefaultHttpCacheExpiry(1000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "my_server");
		params.addQueryStringParameter("start_page", page + "");
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		utils.send(HttpRequest.HttpMethod.GET, "http://img.remote-app.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						page--; // the next load asks for this page again
						Toast.makeText(MyService.this,
								arg1 + arg0.getMessage(),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						try {
							JSONObject object = new JSONObject(arg0.result);
							int status = object.getInt("status");
							switch (status) {
							case 0:
								// Same rollback as on a network failure. For example, if the load
								// of page 2 gets status 0, page returns to 1 and the next onLoad
								// asks for 2 again.
								page--;
								Toast.makeText(MyService.this,
										object.getString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray array = object.getJSONArray("list");
								Type type = new TypeToken<LinkedList<MyServiceBean>>() {
								}.getType();
								Gson gson = new Gson();
								LinkedList<MyServiceBean> linkedList = gson
										.fromJson(array.toString(), type);
								// Appends rather than replaces, so arrayList holds every page
								// fetched since the last clear.
								for (int i = 0; i < linkedList.size(); i++) {
									arrayList.add(linkedList.get(i));
								}
								// Page 0 follows a clear, so a fresh adapter is built over the
								// emptied and refilled list. Later pages only notify the existing
								// adapter with the same list.
								if (page == 0 || adapter == null) {
									adapter = new MyServiceAdapter(
											MyService.this, arrayList, lintener);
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
							Toast.makeText(MyService.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
		// Registered again on every fetch, and each call replaces the previous listener.
		job_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyService.this,
						MyServerDetail.class);
				// Subtracts one from position, so tapping position 1 opens the bean at index 0.
				intent.putExtra("id", arrayList.get(position - 1).getId());
				startActivity(intent);
			}
		});
	}

	private void init() {
		job_list = (ReFlashListView) findViewById(R.id.job_list);
		job_list.setInterface(this);
		job_list.setLoadInterface(this);
		arrayList = new ArrayList<MyServiceBean>();
		lintener = new MyServiceAdapter.backLintener() {
			@Override
			public void onLintener(int flag, String id) {
				if (flag == 1) {
					Intent intent = new Intent(MyService.this,
							Service_Change.class);
					intent.putExtra("id", id);
					startActivityForResult(intent, 100);
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This switch tests resultCode, not requestCode, so a reload happens only when
		// Service_Change returns the result code 100.
		switch (resultCode) {
		case 100:
			page = 0;
			arrayList.clear();
			Data();
			break;
		default:
			break;
		}
	}

	// 上拉加载
	@Override
	public void onLoad() {
		Handler handler = new Handler();
		// The fetch starts 2000 ms later. loadComplete runs as soon as the request is sent, not
		// when its reply arrives.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				page++;
				Data();
				job_list.loadComplete();
			}
		}, 2000);

	}

	// 下拉刷新
	@Override
	public void onReflash() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Resetting page and clearing the list before the fetch makes the reply rebuild
				// the adapter from scratch.
				page = 0;
				arrayList.clear();
				Data();
				job_list.reflashComplete();
			}
		}, 2000);
	}

}
