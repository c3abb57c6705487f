/*
 * Lists search results for the "content" extra page by page, fetched with the "search_server"
 * action and shown through a pull-to-refresh list. onCreate sets up the views and listeners in
 * init and requests the first page in getData. Each successful page is appended to arraylist, the
 * list the adapter was built around, while page tracks the next page to ask for. onLoad moves page
 * forward, onReflash restarts from page 0 with an empty list, and a tapped row opens DealDetail
 * with the item's id and name.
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
import com.my.remote.adapter.DKDetail_Deal_Adapter;
import com.my.remote.bean.DKDetail_Deal_bean;
import com.my.remote.utils.ReFlashListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSever extends Activity implements ReFlashListView.IReflashListener,
		ReFlashListView.ILoadListener {
	/**
	 * Query text taken once from the intent and sent with each page request.
	 */
	private String content;
	private ReFlashListView list;
	private TextView title;
	/**
	 * All items received since the last refresh; the adapter and the click handler both read this
	 * one list.
	 */
	private ArrayList<DKDetail_Deal_bean> arraylist;
	private DKDetail_Deal_Adapter list_adapter;
	/**
	 * Page to request next as start_page; it goes up in onLoad, back to 0 in onReflash, and down
	 * again when a page fails or the server reports status 0.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_result);
		content = getIntent().getStringExtra("content");
		init();
		// getData needs list and arraylist, so init has to come first.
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
		// Expiry 0 stops the library's cache from answering a repeated request for the same page.
		http.configDefaultHttpCacheExpiry(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "search_server");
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
							// On status 0, the server's msg is shown and page steps back; for
							// example, page 3 after a load returns to 2, so the next load asks for
							// 3 again. Status 1 holds the items, and other statuses leave
							// everything unchanged.
							switch (json.getInt("status")) {
							case 0:
								page--;
								Toast.makeText(SearchSever.this, json.getString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray json_array = json.getJSONArray("list");
								Type type = new TypeToken<LinkedList<DKDetail_Deal_bean>>() {
								}.getType();
								Gson gson = new Gson();
								LinkedList<DKDetail_Deal_bean> services = gson
										.fromJson(json_array.toString(), type);
								for (int i = 0; i < services.size(); i++) {
									arraylist.add(services.get(i));
								}
								// On the first page, or while there is none, the adapter is created
								// around arraylist; later pages reuse it and signal the change.
								if (page == 0 || list_adapter == null) {
									list_adapter = new DKDetail_Deal_Adapter(
											SearchSever.this, arraylist);
									list.setAdapter(list_adapter);
								} else {
									list_adapter.onChangeData(arraylist);
								}
								break;
							}
						} catch (JSONException e) {
							// Malformed JSON or missing keys are logged and shown as a fault; the
							// shown list stays unchanged.
							e.printStackTrace();
							Toast.makeText(SearchSever.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
						}
					}
				});

		// Each getData call installs this listener anew, replacing the one set before.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(),
						DealDetail.class);
				// Both extras come from the item one below the clicked position, so position 1
				// reads arraylist element 0.
				intent.putExtra("id", arraylist.get(position - 1).getId());
				intent.putExtra("server", arraylist.get(position - 1).getName());
				startActivity(intent);
			}
		});
	}

	private void init() {
		arraylist = new ArrayList<DKDetail_Deal_bean>();
		list = (ReFlashListView) findViewById(R.id.list);
		title = (TextView) findViewById(R.id.result_title);
		title.setText(R.string.search_server);
		list.setInterface(this);
		list.setLoadInterface(this);
	}

	@Override
	public void onLoad() {
		Handler handler = new Handler();
		// Runs 2000 ms after the gesture; loadComplete is called as soon as the request is sent,
		// without waiting for the reply.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				// The page is raised without waiting for the response; a failed load takes it
				// back.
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

				// Page 0 and an empty arraylist before the request send the reply into the page-0
				// branch, so a new adapter shows only the fresh results.
				page = 0;
				arraylist.clear();
				getData();
				list.reflashComplete();
			}
		}, 2000);
	}

}
