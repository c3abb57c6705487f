/*
 * Lists the user's messages page by page and supports deleting them. getData requests "msg_list"
 * for the cached phone and start_page, and it appends each message to mes_list together with a
 * false entry in booleans; the adapter receives both lists. A popup menu either enters
 * check-delete mode, which flips the static flag and swaps the cancel, delete, menu and back
 * views, or starts DelAllMsg. Delete joins the checked ids and starts DelMsgDialog. A result code
 * of 1 from either screen leaves delete mode, clears both lists and reloads from page 0. Refresh
 * and load-more follow the same paging as the fetch.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.my.remote.adapter.MessageAdapterDemo;
import com.my.remote.bean.HomeMes_bean;
import com.my.remote.bean.Item;
import com.my.remote.utils.Config;
import com.my.remote.utils.PullToRefreshView;
import com.my.remote.utils.ReFlashListView;
import com.my.remote.utils.ShowPopUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息
 *
 */
public class MessageDemo extends Activity
								implements ReFlashListView.IReflashListener, ReFlashListView.ILoadListener{
	private ReFlashListView message_content;//消息内容
	private int page = 0;
	@ViewInject(R.id.message_id)
	private LinearLayout message_id;
	@ViewInject(R.id.select_text)
	private TextView text;
	private String deleteid;
	@ViewInject(R.id.cancal)
	private LinearLayout cancal;//取消
	@ViewInject(R.id.del)
	private LinearLayout del;//删除
	private MessageAdapterDemo adapter;
	/**
	 * Delete-mode toggle. Because it is public and static, it is shared across instances and keeps
	 * its value after this activity finishes.
	 */
	public static boolean flag = false;
	@ViewInject(R.id.back)
	private LinearLayout back;
	private ArrayList<HomeMes_bean> mes_list;
	private ArrayList<Item> arrayList;
	private String id;
	private PullToRefreshView mess_refresh;
	/**
	 * Runs in step with mes_list, one entry per message at the same index; getId depends on this
	 * when reading the checks.
	 */
	private ArrayList<Boolean> booleans;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_message);
		ViewUtils.inject(this);
		findinit();
		getData();
		
	}
	
	

	/**
	 * 获取消息列表
	 */
	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		// An expiry of 0 keeps a repeated request for the same page from being answered out of the
		// HttpUtils cache.
		httpUtils.configDefaultHttpCacheExpiry(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "msg_list");
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		params.addQueryStringParameter("start_page", page + "");
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.remote.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				page--; // the next load asks for this page again
				Toast.makeText(MessageDemo.this, arg1, Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					switch (jsonObject.getInt("status")) {
					case 0:
						page--;
						Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						Type type = new TypeToken<LinkedList<HomeMes_bean>>(){}.getType();
						Gson gson = new Gson();
						LinkedList<HomeMes_bean> messages = gson.fromJson(jsonArray.toString(), type);
						for(int i = 0;i < messages.size();i++){
							mes_list.add(messages.get(i));
							// Added in the same loop, so booleans always grows to the same length
							// as mes_list.
							booleans.add(false);
						}
						// Page 0, as after a refresh or a delete reload, gets a new adapter; later
						// pages pass the grown lists to onChange.
						if (page == 0) {
							adapter = new MessageAdapterDemo(MessageDemo.this, mes_list, booleans);
							message_content.setAdapter(adapter);
							
						}else{
							adapter.onChange(mes_list, booleans);
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MessageDemo.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private void findinit() {
		mes_list = new ArrayList<HomeMes_bean>();
		booleans = new ArrayList<Boolean>();
		arrayList = new ArrayList<>();
		arrayList.add(new Item("1", "勾选删除"));
		arrayList.add(new Item("2", "全部删除"));
		message_content = (ReFlashListView) findViewById(R.id.message_content);
		message_content.setEnabled(false);
		message_content.setInterface(this);
		message_content.setLoadInterface(this);
		// An empty adapter is set at once, so delete-mode handlers can call notifyDataSetChanged
		// before the first response arrives.
		adapter = new MessageAdapterDemo(this, mes_list, booleans);
		message_content.setAdapter(adapter);
		
		message_id = (LinearLayout) findViewById(R.id.message_id);
		OnMes_List();
	}

	public void OnMes_List() {
		
		
		message_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowPopUtil.showPop(message_id, arrayList, MessageDemo.this, text, new ShowPopUtil.RadioButtonLintener() {
					
					@Override
					public void radiobuttonLintener(String id) {
						deleteid = id;
						// "1" and "2" are the ids of the two Items built in findinit.
						if (deleteid.equals("1")) {
							// Flipped rather than set, so choosing this entry twice in a row
							// switches delete mode back off.
							flag= !flag;
							adapter.notifyDataSetChanged();
							cancal.setVisibility(View.VISIBLE);
							message_id.setVisibility(View.GONE);
							del.setVisibility(View.VISIBLE);
							back.setVisibility(View.GONE);
							
						}else if (deleteid.equals("2")) {
							text.setText("删除");
							// Request code 200 is handled in onActivityResult.
							startActivityForResult(new Intent(MessageDemo.this, DelAllMsg.class), 200);
						}
					}
				});
			}
		});
		
		cancal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flag = !flag;
				adapter.notifyDataSetChanged();
				cancal.setVisibility(View.GONE);
				message_id.setVisibility(View.VISIBLE);
				del.setVisibility(View.GONE);
				back.setVisibility(View.VISIBLE);
				text.setText("删除");
			}
		});
		
		del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getId();
				if (TextUtils.isEmpty(id)) {
					Toast.makeText(MessageDemo.this, "请至少选择一条消息", Toast.LENGTH_SHORT).show();
				} else {
					// Request code 100 is handled in onActivityResult; id here is the comma-joined
					// list built by getId.
					startActivityForResult(new Intent(MessageDemo.this, DelMsgDialog.class).putExtra("id", id), 100);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			// Case 100 flips flag, which was turned on when entering check-delete mode; case 200
			// sets flag to false outright. Both then clear the lists and refetch from page 0.
			if (resultCode == 1) {
				flag = !flag;
				cancal.setVisibility(View.GONE);
				message_id.setVisibility(View.VISIBLE);
				del.setVisibility(View.GONE);
				back.setVisibility(View.VISIBLE);
				text.setText("删除");
				page = 0;
				mes_list.clear();
				booleans.clear();
				getData();
			}
			break;
		case 200:
			if (resultCode == 1) {
				flag = false;
				cancal.setVisibility(View.GONE);
				message_id.setVisibility(View.VISIBLE);
				del.setVisibility(View.GONE);
				back.setVisibility(View.VISIBLE);
				text.setText("删除");
				page = 0;
				mes_list.clear();
				booleans.clear();
				getData();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取选择的消息的id
	 */
	private void getId() {
		// Example: booleans [true, false, true] with ids "7", "8", "9" gives "7,9," with a
		// trailing comma; with nothing checked id stays "", which triggers the toast.
		id = "";
		for (int i = 0; i < booleans.size(); i++) {
			if (booleans.get(i) == true) {
				id += mes_list.get(i).getId() + ",";
			}
		}
		
	}

	@Override
	public void onLoad() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Steps to the next page before fetching; a failure steps it back so the next load
				// asks again.
				page++;
				getData();
				message_content.loadComplete();

			}
		}, 2000);

	}



	@Override
	public void onReflash() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Clearing both lists together keeps their indexes matched before the fresh page 0
				// arrives.
				page = 0;
				mes_list.clear();
				booleans.clear();
				getData();
				message_content.reflashComplete();

			}
		}, 2000);
		
	}


}
