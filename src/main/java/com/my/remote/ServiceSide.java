/*
 * Lists services on offer page by page for the cached phone number, and opens HireDetail with the
 * id of a tapped row. ReFlashListView triggers the paging: a refresh resets page and arrayList,
 * and a load-more increments page. Each successful response appends its rows to arrayList. The
 * ServiceSlideAdapter is then either created or told about the change.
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
import com.my.remote.adapter.ServiceSlideAdapter;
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
 * 提供服务消息列表，服务
 * 
 */
public class ServiceSide extends Activity implements ReFlashListView.IReflashListener,
		ReFlashListView.ILoadListener {

	private ReFlashListView job_list;
	private ServiceSlideAdapter adapter;
	/**
	 * A single list that grows across pages and is cleared in place on refresh; the adapter
	 * displays this same object.
	 */
	private ArrayList<ServeBean> arrayList;
	/**
	 * A zero-based page index. It is decremented again on failure or status 0, so a retry
	 * re-requests the same page.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_job);
		init();
		// init comes first because Data needs both job_list and arrayList.
		Data();
	}

	private void Data() {
		HttpUtils http = new HttpUtils();
		http.configDefaultHttpCacheExpiry(1000);
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("action", "server");
		rp.addQueryStringParameter("start_page", page + "");
		rp.addQueryStringParameter("phone",
				Config.getCachedPhone(ServiceSide.this));

		http.send(HttpRequest.HttpMethod.GET, "http://api.example:8000/api/AppHandler.ashx", rp,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						page--; // the next load asks for this page again
						Toast.makeText(ServiceSide.this, arg1 + arg0.getMessage(),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonobj = new JSONObject(arg0.result);
							switch (jsonobj.getInt("status")) {
							case 0:
								// For example, a status 0 answer for page 3 sets page back to 2,
								// so the next load-more asks for page 3 again.
								page--;
								Toast.makeText(ServiceSide.this,
										jsonobj.getString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray list = jsonobj.getJSONArray("list");
								Type listType = new TypeToken<LinkedList<ServeBean>>() {
								}.getType();
								Gson gson = new Gson();
								// Gson turns the "list" array into ServeBean objects, which are
								// then added in order after the rows already held.
								LinkedList<ServeBean> orders = gson.fromJson(
										list.toString(), listType);
								for (int i = 0; i < orders.size(); i++) {
									arrayList.add(orders.get(i));
								}
								// Page 0, or having no adapter yet after earlier failures, creates
								// and attaches a fresh adapter. Otherwise the existing adapter is
								// passed the updated list.
								if (page == 0 || adapter == null) {
									adapter = new ServiceSlideAdapter(ServiceSide.this,
											arrayList);
									job_list.setAdapter(adapter);
								} else {
									adapter.onDataChange(arrayList);
								}
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ServiceSide.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
						}
					}
				});

		job_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent it = new Intent(ServiceSide.this, HireDetail.class);
				// The position is shifted down by one, so position 1 maps to arrayList index 0.
				it.putExtra("id", arrayList.get(arg2 - 1).getId());
				startActivity(it);
			}
		});

	}

	private void init() {
		job_list = (ReFlashListView) findViewById(R.id.job_list);
		job_list.setInterface(this);
		job_list.setLoadInterface(this);
		arrayList = new ArrayList<ServeBean>();
	}

	@Override
	public void onLoad() {

		Handler mHandler = new Handler();
		// Data is called only after the 2000 ms delay, and loadComplete is called right after the
		// request is sent rather than when it finishes.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				page++;
				Data();
				job_list.loadComplete();
			}
		}, 2000);
	}

	@Override
	public void onReflash() {
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// Resetting before Data makes the first response follow the new-adapter path over
				// an empty list.
				page = 0;
				arrayList.clear();
				Data();
				job_list.reflashComplete();
			}
		}, 2000);
	}
}
