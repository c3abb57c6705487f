/*
 * Searches the hall list page by page for the "content" extra using the "search_hall" action, and
 * shows the results in a list that supports pull-to-refresh and load-more. init wires the list
 * view to this activity's refresh and load callbacks before getData fetches the page held in page.
 * Items from each successful reply are added to arraylist, which the adapter keeps a reference to.
 * onLoad advances page, onReflash clears everything and starts over at 0, and a tapped row opens
 * Hall_Detail with the item's id.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.my.remote.adapter.Hall_Home_List_Adapter;
import com.my.remote.bean.HallHome_Class;
import com.my.remote.utils.ReFlashListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 搜索事务
 */
public class Searchjob extends Activity implements ReFlashListView.IReflashListener,
		ReFlashListView.ILoadListener {
	/**
	 * Search text read from the intent in onCreate and sent with every request.
	 */
	private String content;
	private ReFlashListView list;
	private TextView title;
	/**
	 * Items gathered since the last refresh; the adapter and the row-click handler share this
	 * list.
	 */
	private ArrayList<HallHome_Class> arraylist;
	private Hall_Home_List_Adapter list_adapter;
	/**
	 * Next page to fetch, sent as start_page; it is raised by onLoad, reset by onReflash and
	 * lowered again by a failure or a status 0 reply.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_result);
		content = getIntent().getStringExtra("content");
		init();
		// init comes first because getData uses list and arraylist.
		getData();
		initBack();
	}

	private void initBack() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getData() {
		HttpUtils http = new HttpUtils();
		// With expiry 0, a repeated request for the same page is not answered from the library's
		// cache.
		http.configDefaultHttpCacheExpiry(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "search_hall");
		params.addQueryStringParameter("content", content);
		params.addQueryStringParameter("start_page", page + "");
		http.send(HttpRequest.HttpMethod.GET, "http://img.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						page--; // the next load asks for this page again
						Toast.makeText(getApplicationContext(),
								arg1 + arg0.getMessage(), Toast.LENGTH_SHORT)
								.show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject json = new JSONObject(arg0.result);
							// Status 0 shows msg and steps page back, so a load that moved page
							// from 0 to 1 returns it to 0 and the next load asks for 1 again.
							// Status 1 carries the items, and any other status changes nothing.
							switch (json.getInt("status")) {
							case 0:
								page--;
								Toast.makeText(Searchjob.this, json.getString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray json_array = json.getJSONArray("list");
								Type type = new TypeToken<LinkedList<HallHome_Class>>() {
								}.getType();
								Gson gson = new Gson();
								LinkedList<HallHome_Class> tasks = gson
										.fromJson(json_array.toString(), type);
								for (int i = 0; i < tasks.size(); i++) {
									arraylist.add(tasks.get(i));
								}
								// Page 0, or a page that arrives before any adapter, binds a fresh
								// adapter to arraylist; later pages update the one already bound.
								if (page == 0 || list_adapter == null) {
									list_adapter = new Hall_Home_List_Adapter(
											arraylist, Searchjob.this);
									list.setAdapter(list_adapter);
								} else {
									list_adapter.onChangeData(arraylist);
								}
								break;
							}
						} catch (JSONException e) {
							// Bad JSON or missing keys are logged and shown as a fault; the list
							// stays unchanged.
							e.printStackTrace();
							Toast.makeText(Searchjob.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
						}
					}
				});

		// This listener is reinstalled on each getData call and replaces the previous one.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(Searchjob.this, Hall_Detail.class);
				// The position is lowered by one before the lookup, so row position 1 opens
				// arraylist element 0.
				intent.putExtra("id", arraylist.get(arg2 - 1).getId());
				startActivity(intent);
			}
		});
	}

	private void init() {
		arraylist = new ArrayList<HallHome_Class>();
		list = (ReFlashListView) findViewById(R.id.list);
		title = (TextView) findViewById(R.id.result_title);
		title.setText(R.string.search_job);
		list.setInterface(this);
		list.setLoadInterface(this);
	}

	@Override
	public void onLoad() {
		Handler handler = new Handler();
		// Fires 2000 ms after the gesture; loadComplete runs as soon as the request goes out,
		// before any reply.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				// Raised before the request; a failed page takes it back, so the next load asks again.
				page++;
				getData();
				list.loadComplete();
			}
		}, 2000);

	}

	@Override
	public void onReflash() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				// Starting from page 0 with an empty arraylist sends the reply into the page-0
				// branch, which binds a new adapter holding only the fresh items.
				page = 0;
				arraylist.clear();
				getData();
				list.reflashComplete();
			}
		}, 2000);
	}
}
