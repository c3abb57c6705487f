/*
 * Shows a paged, pull-to-refresh list of ServeBean entries fetched with the server's "demand"
 * action. The page counter is shared state: onReflash sets it to 0 and empties arrayList, onLoad
 * increments it, and Data sends it as start_page. Each successful reply is appended to arrayList.
 * The list is then either given a fresh adapter (first page, or no adapter yet) or passed to
 * onDataChange. Failures and status 0 step the counter back, and tapping a row opens HireDetail
 * with that entry's id.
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
import com.my.remote.adapter.DemandSlideAdapter;
import com.my.remote.bean.ServeBean;
import com.my.remote.utils.Config;
import com.my.remote.utils.ReFlashListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类名：DemandSide
 * 
 * 用处：需求侧
 * 
 */
public class DemandSide extends Activity implements ReFlashListView.IReflashListener,ReFlashListView.ILoadListener {

	private ReFlashListView job_list;
	private DemandSlideAdapter adapter;
	/**
	 * Holds every page loaded since the last refresh, and is the same list that backs the adapter.
	 */
	private ArrayList<ServeBean> arrayList;
	/**
	 * Zero-based page number sent as start_page; from a fresh start, two onLoad calls raise it to
	 * 2.
	 */
	private int page = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_job);
		init();
		Data();
	}

	private void Data() {
		HttpUtils utils = new HttpUtils();
		// Sets xUtils' default cache expiry for GET responses to 1000 ms, so an identical request
		// repeated within a second can be answered from cache.
		utils.configDefaultHttpCacheExpiry(1000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "demand");
		params.addQueryStringParameter("start_page", page+"");
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		utils.send(HttpRequest.HttpMethod.GET, "http://api.remote.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				page--; // the next load asks for this page again
				Toast.makeText(DemandSide.this, arg1+arg0.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject json = new JSONObject(response.result);
					switch (json.getInt("status")) {
					case 0:
						// Status 0 is handled like a network failure: the counter steps back and
						// the server message is shown.
						page--;
						Toast.makeText(DemandSide.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						JSONArray array = json.getJSONArray("list");
						Type type = new TypeToken<LinkedList<ServeBean>>() {}.getType();
						Gson gson = new Gson();
						// Example: page 0 returns 10 items, so arrayList holds 10 and a new
						// adapter is built; page 1 then returns 10 more, so arrayList holds 20 and
						// onDataChange receives it.
						LinkedList<ServeBean> jobList = gson.fromJson(array.toString(), type);
						for (int i = 0; i < jobList.size(); i++) {
							arrayList.add(jobList.get(i));
						}
						// The null check also covers the case where page 0 failed and a later page
						// is the first reply to succeed.
						if (page == 0 || adapter == null) {
							adapter = new DemandSlideAdapter(DemandSide.this, arrayList);
							job_list.setAdapter(adapter);
						} else {
							adapter.onDataChange(arrayList);
						}
						break;

					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(DemandSide.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Re-attached on every Data call; each call replaces the previous listener with an
		// identical one.
		job_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DemandSide.this,HireDetail.class);
				// List positions are one ahead of arrayList indexes, so the row at position 1 maps
				// to arrayList.get(0).
				intent.putExtra("id", arrayList.get(position-1).getId());
				startActivity(intent);
			}
		});
	}

	private void init() {
		job_list = (ReFlashListView) findViewById(R.id.job_list);
		// Registers this activity for both pull-to-refresh (onReflash) and load-more (onLoad)
		// callbacks.
		job_list.setInterface(this);
		job_list.setLoadInterface(this);
		arrayList = new ArrayList<ServeBean>();
	}
	@Override
	public void onLoad() {
		Handler handler = new Handler();
		// Waits 2000 ms before advancing the page and fetching.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				page++;
				Data();
				// Data only starts the asynchronous request, so this runs before the reply has
				// been applied.
				job_list.loadComplete();// 完成加载数据
			}
		}, 2000);
	}

	@Override
	public void onReflash() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Resetting the page and clearing the list before Data makes the reply take the
				// page-0 branch and build a new adapter from the emptied list.
				page = 0;
				arrayList.clear();
				Data();
				job_list.reflashComplete();
			}
		}, 2000);
	}
}
