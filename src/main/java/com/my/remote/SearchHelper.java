/*
 * Shows a paged, pull-to-refresh list of search results for the text passed in the "content"
 * extra, fetched by GET requests whose action is "search_helper". onCreate reads the extra, and
 * init binds the list view and registers this activity as its refresh and load listener. getData
 * then asks for the page held in page and appends each response's items to arraylist, which the
 * adapter shares. onLoad raises page by one for the next request, and onReflash sets it back to 0
 * and empties the list. Tapping a row opens DK_Detail with that item's id.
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
import com.my.remote.adapter.DK_Home_Adapter;
import com.my.remote.bean.DKHome_Bean;
import com.my.remote.utils.ReFlashListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHelper extends Activity implements ReFlashListView.IReflashListener,
		ReFlashListView.ILoadListener {
	/**
	 * Search text from the starting intent, sent unchanged with every page request.
	 */
	private String content;
	private ReFlashListView list;
	private TextView title;
	/**
	 * Every item loaded since the last refresh, in arrival order; the adapter is built around this
	 * same list and the row-click handler indexes into it.
	 */
	private ArrayList<DKHome_Bean> arraylist;
	private DK_Home_Adapter list_adapter;
	/**
	 * Zero-based page number sent as start_page; only onLoad, onReflash and the two decrement
	 * paths in getData's callback change it.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_result);
		content = getIntent().getStringExtra("content");
		// init must run before getData, which uses list and arraylist.
		init();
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
		// A cache expiry of 0 keeps the library from answering a repeated GET for the same page
		// out of its cache.
		http.configDefaultHttpCacheExpiry(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "search_helper");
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
							// Status 0 shows the server's msg and undoes the page step: if onLoad
							// raised page from 1 to 2, it falls back to 1 and the next load asks
							// for 2 again. Status 1 carries the list, and any other status changes
							// nothing.
							switch (json.getInt("status")) {
							case 0:
								page--;
								Toast.makeText(SearchHelper.this, json.getString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray json_array = json.getJSONArray("list");
								Type type = new TypeToken<LinkedList<DKHome_Bean>>() {
								}.getType();
								Gson gson = new Gson();
								LinkedList<DKHome_Bean> helpers = gson.fromJson(
										json_array.toString(), type);
								for (int i = 0; i < helpers.size(); i++) {
									arraylist.add(helpers.get(i));
								}

								// Page 0, or a page that arrives before any adapter, builds a new
								// adapter around arraylist; later pages only tell the existing
								// adapter that the shared list grew.
								if (page == 0 || list_adapter == null) {
									list_adapter = new DK_Home_Adapter(
											SearchHelper.this, arraylist);
									list.setAdapter(list_adapter);
								} else {
									list_adapter.onChangeData(arraylist);
								}

								break;
							}
						} catch (JSONException e) {
							// A missing "status" or "list" key, or unparseable text, lands here,
							// is shown as a fault and leaves the list as it was.
							e.printStackTrace();
							Toast.makeText(SearchHelper.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
						}
					}
				});

		// The listener is set again on every getData call and replaces the previous one.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(SearchHelper.this, DK_Detail.class);
				// The clicked position is reduced by one before indexing, so row position 1 maps
				// to arraylist element 0.
				intent.putExtra("id", arraylist.get(arg2 - 1).getId());
				startActivity(intent);
			}
		});
	}

	private void init() {
		arraylist = new ArrayList<DKHome_Bean>();
		list = (ReFlashListView) findViewById(R.id.list);
		title = (TextView) findViewById(R.id.result_title);
		title.setText(R.string.search_help);
		list.setInterface(this);
		list.setLoadInterface(this);
	}

	@Override
	public void onLoad() {
		Handler handler = new Handler();
		// The new page is requested 2000 ms after the gesture; loadComplete runs right after the
		// request is sent, not when its response arrives.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				// The page is raised before the request is sent; a failure takes it back.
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

				// Resetting page and clearing arraylist before the request makes the response take
				// the page-0 branch, which binds a new adapter holding only the fresh items.
				page = 0;
				arraylist.clear();
				getData();
				list.reflashComplete();
			}
		}, 2000);
	}
}
