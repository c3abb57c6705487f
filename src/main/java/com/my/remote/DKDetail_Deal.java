/*
 * Loads the deal list for the item whose id arrives in the launching Intent and shows it in a
 * TestListView. onCreate reads the id, then findinit sends one GET request. When the status is 1,
 * the callback parses the "list" array with Gson, copies each entry into deal_bean and only then
 * builds and attaches the adapter.
 */
package com.my.remote;

import android.app.Activity;
import android.os.Bundle;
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
import com.my.remote.adapter.DKDetail_Deal_Adapter;
import com.my.remote.bean.DKDetail_Deal_bean;
import com.my.remote.utils.TestListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 详情列表界面
 */
public class DKDetail_Deal extends Activity {
	private TestListView listView;
	private ArrayList<DKDetail_Deal_bean> deal_bean;
	private DKDetail_Deal_Adapter adapter;
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listview);
		// Must be read before findinit, which puts it into the request as the id parameter.
		id = getIntent().getStringExtra("id");
		
		findinit();
	}

	private void findinit() {
		deal_bean = new ArrayList<DKDetail_Deal_bean>();
		listView = (TestListView) findViewById(R.id.listview_id);
		HttpUtils httpUtils = new HttpUtils();
		// Sets the default cache lifetime of this client's GET responses to 1000 ms, so a repeat
		// request within a second can be answered from cache.
		httpUtils.configDefaultHttpCacheExpiry(1000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "helper_detail_list");
		params.addQueryStringParameter("id", id);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://img.remote-app.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(DKDetail_Deal.this, arg1 + arg0.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject json = new JSONObject(arg0.result);
					// Only status 1 is handled; any other status leaves the list without an
					// adapter and shows nothing.
					switch (json.getInt("status")) {
					case 1:
						JSONArray jsonlist = json.getJSONArray("list");
						// The anonymous TypeToken subclass keeps the generic element type, which
						// Gson needs in order to build DKDetail_Deal_bean objects rather than
						// generic maps.
						Type type = new TypeToken<LinkedList<DKDetail_Deal_bean>>() {
						}.getType();
						Gson gson = new Gson();
						LinkedList<DKDetail_Deal_bean> deals = gson.fromJson(jsonlist.toString(), type);
						for (int i = 0; i < deals.size(); i++) {
							deal_bean.add(deals.get(i));
						}
						// The adapter is created after the list is filled, so the view has no
						// adapter until a successful response arrives.
						adapter = new DKDetail_Deal_Adapter(DKDetail_Deal.this,deal_bean);
						listView.setAdapter(adapter);
						break;
					}
				} catch (JSONException e) {
					// Reached when the body is not JSON or lacks the status or list key; the user
					// then gets a retry toast.
					e.printStackTrace();
					Toast.makeText(DKDetail_Deal.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
		}
}
