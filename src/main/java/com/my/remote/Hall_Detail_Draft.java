/*
 * Lists the bids for one item, whose id arrives in the launching Intent. init creates the empty
 * list and finds the TestListView. getData then fetches the hall_draft action for that id and
 * parses the JSON list array with Gson into HallDraft_Classs objects. It appends them to the list
 * and attaches a new adapter over it, while server status 0 shows the server's message instead.
 */
package com.my.remote;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.my.remote.adapter.Hall_Detail_Draft_Adapter;
import com.my.remote.bean.HallDraft_Classs;
import com.my.remote.utils.TestListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评标列表（货源专线里面的）
 */
public class Hall_Detail_Draft extends Activity {
	/**
	 * Backing list shared with the adapter; created in init, which runs before getData so the
	 * callback has a list to append to.
	 */
	private ArrayList<HallDraft_Classs> arraylist;
	private Hall_Detail_Draft_Adapter adapter;
	private TestListView hall_action_draft_list;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hall_detail_draft);
		ViewUtils.inject(this);
		id=getIntent().getStringExtra("id");
		init();
		getData();
	}

	private void getData() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "hall_draft");
		params.addQueryStringParameter("id", id);
		utils.send(HttpRequest.HttpMethod.GET,"http://api.freight.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(),
								msg + error.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							JSONObject oj = new JSONObject(response.result);
							// Statuses other than 0 and 1 are ignored and leave the screen without
							// an adapter.
							switch (oj.getInt("status")) {
							case 0: // 获取失败
								// optString avoids a JSONException if msg is missing.
								Toast.makeText(Hall_Detail_Draft.this, oj.optString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1: // 获取数据成功
								// The array is turned back into text and parsed by Gson through an
								// anonymous TypeToken, which keeps the generic type so elements
								// become HallDraft_Classs objects. A missing list key throws and
								// is caught below.
								JSONArray js = oj.getJSONArray("list");
								// 1，解析LinkedList<HallDraft_Classs>
								Type listType = new TypeToken<LinkedList<HallDraft_Classs>>() {
								}.getType();

								// 2，实例化Gson
								Gson gson = new Gson();

								// 3，调用fromJson方法，将JSON转成List
								LinkedList<HallDraft_Classs> bids = gson
										.fromJson(js.toString(), listType);

								// 添加到列表
								for (int i = 0; i < bids.size(); i++) {
									// Each parsed bid is appended, in server order, to the same
									// list the adapter will show.
									arraylist.add(bids.get(i));
								}
								// 调用适配器
								adapter = new Hall_Detail_Draft_Adapter(
										arraylist,
										getApplicationContext());
								// The adapter is attached only after a status-1 reply. An empty
								// list array still sets an adapter, just with no rows.
								hall_action_draft_list.setAdapter(adapter);
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(Hall_Detail_Draft.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
						}

					}

				});

	}

	private void init() {
		arraylist = new ArrayList<HallDraft_Classs>();
		hall_action_draft_list = (TestListView) findViewById(R.id.hall_draft_list);

	}
}
