/*
 * Lists, page by page, the AppraiseBean entries the server returns for action my_join, reusing the
 * my_job layout and its ReFlashListView. init registers this activity as the refresh and load
 * listener and creates arrayList before onCreate asks for page 0. getData sends an asynchronous
 * GET; the success callback appends decoded rows to arrayList and binds or notifies MyJoinAdapter.
 * page is shared by the callbacks and by the delayed load and refresh runnables.
 */
package com.my.remote;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.my.remote.adapter.MyJoinAdapter;
import com.my.remote.bean.AppraiseBean;
import com.my.remote.utils.Config;
import com.my.remote.utils.ReFlashListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function:参与任务
 */
public class MyJoin extends Activity implements ReFlashListView.IReflashListener, ReFlashListView.ILoadListener {
	private ReFlashListView job_list;
	private ArrayList<AppraiseBean> arrayList;
	private MyJoinAdapter adapter;
	/**
	 * start_page sent to the server: 0 on create and refresh, plus one per load, and minus one
	 * when a request fails or returns status 0.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_job);
		init();
		getData();

	}

	private void getData() {
		HttpUtils http = new HttpUtils();
		// Cached responses live 1000 ms, shorter than the 2000 ms wait before each reload.
		http.configDefaultHttpCacheExpiry(1000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "my_join");
		params.addQueryStringParameter("start_page", page + "");
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		http.send(HttpRequest.HttpMethod.GET, "http://img.app.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						page--; // the next load asks for this page again
						Toast.makeText(MyJoin.this, arg1 + arg0.getMessage(),Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jObject = new JSONObject(arg0.result);
							switch (jObject.getInt("status")) {
							case 0:
								// Status 0 carries a server message in msg and no list.
								page--;
								Toast.makeText(MyJoin.this, jObject.getString("msg"),Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray array = jObject.getJSONArray("list");
								Type type = new TypeToken<LinkedList<AppraiseBean>>() {}.getType();
								Gson gson = new Gson();
								LinkedList<AppraiseBean> list = gson.fromJson(array.toString(), type);
								for (int i = 0; i < list.size(); i++) {
									arrayList.add(list.get(i));
								}
								// Page 0 binds a new adapter to arrayList; other pages hand the
								// grown list to onDataChange.
								if (page == 0 || adapter == null) {
									adapter = new MyJoinAdapter(MyJoin.this, arrayList);
									job_list.setAdapter(adapter);
								} else {
									adapter.onDataChange(arrayList);
								}
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							// JSON errors and unknown status values both leave page where the load
							// put it.
							e.printStackTrace();
							Toast.makeText(MyJoin.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void init() {
		job_list = (ReFlashListView) findViewById(R.id.job_list);
		job_list.setInterface(this);
		job_list.setLoadInterface(this);
		arrayList = new ArrayList<AppraiseBean>();
	}

	@Override
	public void onLoad() {
		Handler handler = new Handler();
		// Fires after 2000 ms; loadComplete is called once the request is queued, before any reply
		// arrives.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page += 1;
				getData();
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
				// The list is cleared before the request, so the page-0 rows replace the old list
				// instead of extending it.
				arrayList.clear();
				getData();
				job_list.reflashComplete();
			}
		}, 2000);
	}
}
