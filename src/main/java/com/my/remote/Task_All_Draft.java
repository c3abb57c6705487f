/*
 * Lists the bids on one of the user's tasks and lets the user pick a winner. getData loads the
 * bids for the task id. Tapping a bid whose flag is "2" records its position in temp and passes it
 * to the adapter. Confirming opens DiffMoney with the chosen bid, and only a result of 1 sends
 * choose_draft. After a successful choice the list reloads and temp resets to -1. temp must keep
 * pointing at the same bid between the tap and the DiffMoney result.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.my.remote.adapter.Task_All_Adapter;
import com.my.remote.bean.HallDraft_Classs2;
import com.my.remote.utils.Config;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我发布的事务的投标列表：选择中标者
 */
public class Task_All_Draft extends Activity {

	@ViewInject(R.id.hall_action_draft_list)
	private ListView list;
	private String id;
	private ArrayList<HallDraft_Classs2> arrayList;
	private Task_All_Adapter adapter;
	/**
	 * Index of the selected bid in arrayList. -1 means nothing is selected.
	 */
	private int temp = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.task_all_draft);
		ViewUtils.inject(this);
		id = getIntent().getStringExtra("id");
		arrayList = new ArrayList<HallDraft_Classs2>();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				// Only bids flagged "2" can be selected. Taps on other bids leave any earlier
				// selection in place.
				if ("2".equals(arrayList.get(position).getFlag())) {
					temp = position;
					adapter.onChange(position);
				}
			}
		});
		getData();
	}

	private void getData() {
		HttpUtils utils = new HttpUtils();
		utils.configDefaultHttpCacheExpiry(1000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "hall_draft");
		params.addQueryStringParameter("id", id);
		utils.send(HttpRequest.HttpMethod.GET, "http://server.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(Task_All_Draft.this, arg1 + arg0.getMessage(), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject object = new JSONObject(arg0.result);
							switch (object.getInt("status")) {
							case 0:
								Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
								break;
							case 1:
								Type type = new TypeToken<LinkedList<HallDraft_Classs2>>() {}.getType();
								LinkedList<HallDraft_Classs2> res = new Gson().fromJson(
										object.getJSONArray("list").toString(), type);
								// The same list object is refilled, and temp is reset because an
								// old position may point at a different bid after reloading.
								arrayList.clear();
								arrayList.addAll(res);
								temp = -1;
								adapter = new Task_All_Adapter(Task_All_Draft.this, arrayList);
								list.setAdapter(adapter);
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@OnClick(R.id.all_draftid)
	private void onClick(View v) {
		// Blocks confirmation until a selectable bid has been tapped.
		if (temp == -1) {
			Toast.makeText(this, "请选择中标者", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, DiffMoney.class);
		intent.putExtra("job_id", arrayList.get(temp).getId());
		intent.putExtra("id", id);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1) {
			// temp still holds the confirmed bid, because it changes only on a tap or a reload.
			choose(arrayList.get(temp).getId());
		}
	}

	private void choose(String job_id) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "choose_draft");
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("job_id", job_id);
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		utils.send(HttpRequest.HttpMethod.GET, "http://server.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(Task_All_Draft.this, arg1 + arg0.getMessage(), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject object = new JSONObject(arg0.result);
							Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
							if (object.getInt("status") == 1) {
								// Reloading shows the server's updated bid states and clears the
								// selection.
								getData();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
