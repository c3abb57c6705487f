/*
 * Shows a paged list of help entries fetched from the server with action "love_list", inside a
 * list that supports pull-to-refresh and load-more. The page field holds the page last asked for:
 * getData sends it as start_page, appends the parsed beans to arrayList, and then either builds a
 * new adapter or hands it the grown list. onLoad advances page before fetching, and onReflash
 * resets page to 0 and clears the list first. A failed request or a status 0 reply steps page back
 * by one. Tapping a row opens LoveDetail with that entry's id.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.my.remote.adapter.InformationAdapter;
import com.my.remote.bean.InformationBean;
import com.my.remote.utils.ReFlashListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: LoveHlep 
 * @Description: 爱心帮助 
 */
public class LoveHlep extends Activity implements
		ReFlashListView.IReflashListener, ReFlashListView.ILoadListener {
	private ArrayList<InformationBean> arrayList;
	private ReFlashListView mListView;
	/**
	 * Index of the last page requested: incremented by onLoad, reset to 0 by onReflash, and
	 * decremented on failure or status 0.
	 */
	private int page = 0;
	/**
	 * Null until the first successful response; after that it is reused for later pages.
	 */
	private InformationAdapter adapter;
	private LinearLayout back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.love_help);
		init();
		getData();
	}

	private void init() {
		mListView = (ReFlashListView) findViewById(R.id.love_id);
		// Registers this activity for both callbacks, so the list itself calls onReflash and
		// onLoad.
		mListView.setInterface(this);
		mListView.setLoadInterface(this);
		arrayList = new ArrayList<InformationBean>();

		back = (LinearLayout) findViewById(R.id.back_help);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(), LoveDetail.class);
				// position is offset by one for the list header
				intent.putExtra("id",arrayList.get(position - 1).getId());
				startActivity(intent);
			}
		});
	}

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "love_list");
		params.addQueryStringParameter("start_page", page + "");
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.remote.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						page--; // the next load asks for this page again
						Toast.makeText(getApplicationContext(), arg1
								+ arg0.getMessage(), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							// Status 0 carries a message to show, and status 1 carries the "list"
							// array; any other status matches no case, so page and the list are
							// left as they were.
							switch (jsonObject.getInt("status")) {
							case 0:
								page--;
								Toast.makeText(LoveHlep.this, jsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray jsonArray = jsonObject
										.getJSONArray("list");
								// The anonymous TypeToken subclass keeps the generic type, so Gson
								// builds InformationBean elements rather than plain maps.
								Type type = new TypeToken<LinkedList<InformationBean>>() {
								}.getType();
								Gson gson = new Gson();
								LinkedList<InformationBean> posts = gson
										.fromJson(jsonArray.toString(), type);
								for (int i = 0; i < posts.size(); i++) {
									arrayList.add(posts.get(i));
								}
								// After a refresh page is 0, so a fresh adapter replaces the old
								// one; for page 2, the existing adapter gets the same, now longer
								// arrayList.
								if (page == 0 || adapter == null) {
									adapter = new InformationAdapter(arrayList,
											LoveHlep.this);
									mListView.setAdapter(adapter);
								} else {
									adapter.onChangeData(arrayList);
								}

								break;
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(LoveHlep.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onLoad() {
		Handler handler = new Handler();
		// The work runs 2000 ms later on this thread; loadComplete is called as soon as the
		// request is sent, because send is asynchronous.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				page++;
				getData();
				mListView.loadComplete();

			}
		}, 2000);
	}

	@Override
	public void onReflash() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Resetting page first makes the response take the page == 0 branch and rebuild
				// the adapter.
				page = 0;
				arrayList.clear();
				getData();
				mListView.reflashComplete();

			}
		}, 2000);
	}
}
