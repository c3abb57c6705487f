/*
 * Shows a paged, pull-to-refresh list of the user's items for the server action named by the
 * intent's "action" extra, under the title from its "name" extra. The page counter is shared by
 * every path: onLoad raises it and fetches the next page, and onReflash resets it to 0 and clears
 * the list. Data lowers it again when a request fails, so the same page is asked for next time.
 * Each page's items are appended to one list that backs the adapter.
 */
package com.my.remote;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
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
import com.my.remote.adapter.BuyServiceAdapter;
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

public class MyPersonServer extends Activity implements ReFlashListView.IReflashListener, ReFlashListView.ILoadListener{

	private ReFlashListView job_list;
	private BaseAdapter adapter;
	/**
	 * Page index sent as start_page, starting from 0.
	 */
	private int page = 0;
	/**
	 * The single backing list shared with the adapter. Later pages append to it rather than
	 * replacing it.
	 */
	private ArrayList<ServeBean> arrayList;
	private TextView title;
	private String action;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_server);
		init();
		title.setText(getIntent().getStringExtra("name"));
		action = getIntent().getStringExtra("action");
		initBack();
		// The first page is requested as soon as the screen opens.
		Data();
	}
	
	private void initBack() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Requests the current page for the chosen action, sending the cached phone. For example,
	 * after a load from page 0 to page 1 fails, page returns to 0, and the next onLoad asks for
	 * page 1 again.
	 */
	private void Data() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configDefaultHttpCacheExpiry(1000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", action);
		params.addQueryStringParameter("start_page", page+"");
		params.addQueryStringParameter("phone",Config.getCachedPhone(this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://img.tasks.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				page--; // the next load asks for this page again
				Toast.makeText(MyPersonServer.this, msg+error.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject object;
				try {
					object = new JSONObject(responseInfo.result);
					switch (object.getInt("status")) {
					case 0:
						// A status 0 reply is treated like a failure: the counter is rolled back
						// and the server's message is shown.
						page--;
						Toast.makeText(MyPersonServer.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						JSONArray array = object.getJSONArray("list");
						Type type = new TypeToken<LinkedList<ServeBean>>() {}.getType();
						Gson gson = new Gson();
						LinkedList<ServeBean> linkedList = gson.fromJson(array.toString(), type);
						for (int i = 0; i < linkedList.size(); i++) {
							arrayList.add(linkedList.get(i));
						}
						// On page 0, or when no adapter exists yet, a new adapter is built over
						// arrayList: DemandSlideAdapter for the "demand" action and
						// BuyServiceAdapter otherwise. Later pages only notify, because the
						// adapter already holds arrayList.
						if (page == 0 || adapter == null) {
							adapter = "demand".equals(action) ? new DemandSlideAdapter(MyPersonServer.this, arrayList) : new BuyServiceAdapter(MyPersonServer.this, arrayList);
							job_list.setAdapter(adapter);
						}
						else {
							adapter.notifyDataSetChanged();
						}
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyPersonServer.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void init() {
		job_list = (ReFlashListView) findViewById(R.id.job_list);
		job_list.setInterface(this);
		job_list.setLoadInterface(this);
		title = (TextView) findViewById(R.id.title);
		arrayList = new ArrayList<>();
	}

	@Override
	public void onLoad() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				page++;
				Data();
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
				arrayList.clear();
				Data();
				job_list.reflashComplete();
			}
		}, 2000);
	}
}
