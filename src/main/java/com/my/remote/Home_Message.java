/*
 * Shows the user's messages in a paged pull-to-refresh list and lets them open a message or delete
 * selected or all messages. getData fetches a page by start_page, appends it to mes_list and adds
 * a false entry to booleans for each message, so the two lists stay index-aligned and booleans
 * holds each row's checkbox state. The flag field switches the adapter between reading mode, where
 * a tap opens Message_Obtain and marks the message read, and selection mode, where a tap toggles
 * that row's checkbox. Deletion runs in DelMsgDialog or DelAllMsg, and a result code of 1 leaves
 * selection mode and reloads from page 0.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import com.my.remote.adapter.Home_Message_Adapter;
import com.my.remote.bean.HomeMes_bean;
import com.my.remote.bean.Item;
import com.my.remote.utils.Config;
import com.my.remote.utils.ReFlashListView;
import com.my.remote.utils.ShowPopUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息界面
 * 
 */
public class Home_Message extends Activity implements ReFlashListView.IReflashListener,
		ReFlashListView.ILoadListener {
	/**
	 * 控件声明
	 */
	@ViewInject(R.id.back)
	private LinearLayout back;// 返回
	@ViewInject(R.id.message_id)
	private LinearLayout message_id;// 删除布局
	@ViewInject(R.id.select_text)
	private TextView text;// 删除
	private ReFlashListView message_content;// 数据加载
	private Home_Message_Adapter adapter;// 多条目适配器
	/**
	 * Options for the delete popup; their ids "1" and "2" are matched in the popup listener.
	 */
	private ArrayList<Item> arrayList;
	private ArrayList<HomeMes_bean> mes_list;
	private ArrayList<Boolean> booleans;
	/**
	 * Zero-based page last requested. onLoad raises it, refresh and deletion reset it to 0, and a
	 * failed request lowers it again.
	 */
	private int page = 0;
	@ViewInject(R.id.cancal)
	private LinearLayout cancal;
	@ViewInject(R.id.del)
	private LinearLayout del;
	/**
	 * True while in selection mode; it is passed to the adapter each time it changes.
	 */
	private boolean flag = false;
	private String deleteid;// 删除方式
	/**
	 * Comma-separated ids of the checked messages, rebuilt by getId before each delete.
	 */
	private String id;// 删除选中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_message);
		ViewUtils.inject(this);
		findinit();
		getData();
	}

	/**
	 * 获取信息列表
	 */
	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		// 过期时间
		httpUtils.configDefaultHttpCacheExpiry(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "msg_list");
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		params.addQueryStringParameter("start_page", page + "");
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.remote.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						page--; // the next load asks for this page again
						Toast.makeText(Home_Message.this, msg,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							switch (obj.getInt("status")) {
							case 0:
								// A status-0 reply also rolls the page back, so the list does not
								// skip that page.
								page--;
								Toast.makeText(getApplicationContext(),
										obj.getString("msg"), Toast.LENGTH_SHORT)
										.show();
								break;
							case 1:
								JSONArray array = obj.getJSONArray("list");
								Type listType = new TypeToken<LinkedList<HomeMes_bean>>() {
								}.getType();
								Gson gson = new Gson();
								LinkedList<HomeMes_bean> messages = gson.fromJson(
										array.toString(), listType);
								for (int i = 0; i < messages.size(); i++) {
									mes_list.add(messages.get(i));
									booleans.add(false);
								}
								// Page 0 builds a fresh adapter over the lists; later pages only
								// hand the grown list to the existing adapter.
								if (page == 0) {
									adapter = new Home_Message_Adapter(
											Home_Message.this, mes_list,
											booleans, flag);
									message_content.setAdapter(adapter);
								} else {
									adapter.onChange(mes_list);
								}
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(Home_Message.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 控件初始化
	 */
	private void findinit() {
		mes_list = new ArrayList<HomeMes_bean>();
		booleans = new ArrayList<Boolean>();
		arrayList = new ArrayList<Item>();
		arrayList.add(new Item("1", "勾选删除"));
		arrayList.add(new Item("2", "全部删除"));
		message_content = (ReFlashListView) findViewById(R.id.message_content);
		message_content.setInterface(this);
		message_content.setLoadInterface(this);
		// An empty adapter is set at once so the list has one before the first page arrives.
		adapter = new Home_Message_Adapter(this, mes_list, booleans, flag);
		message_content.setAdapter(adapter);
		message_id = (LinearLayout) findViewById(R.id.message_id);
		OnMes_List();
	}

	/**
	 * 数据条目进行操作
	 */
	public void OnMes_List() {
		message_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowPopUtil.showPop(message_id, arrayList,
						Home_Message.this, text,
						new ShowPopUtil.RadioButtonLintener() {
							@Override
							public void radiobuttonLintener(String id) {
								deleteid = id;
								// Option "1" enters selection mode by flipping flag and swapping
								// back and the popup trigger for cancel and delete; option "2"
								// opens DelAllMsg with request code 200.
								if (deleteid.equals("1")) {
									flag = !flag;
									adapter.flagChange(flag);
									cancal.setVisibility(View.VISIBLE);
									message_id.setVisibility(View.GONE);
									del.setVisibility(View.VISIBLE);
									back.setVisibility(View.GONE);
								} else if (deleteid.equals("2")) {
									startActivityForResult(new Intent(
											Home_Message.this,
											DelAllMsg.class), 200);
								}
							}
						});
			}
		});
		cancal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves selection mode; checked states in booleans are kept, not cleared.
				flag = !flag;
				adapter.flagChange(flag);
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
				// getId leaves id empty when no row is checked, so at least one selection is
				// needed before DelMsgDialog opens with request code 100.
				if (TextUtils.isEmpty(Home_Message.this.id)) {
					Toast.makeText(Home_Message.this, "请至少选择一条消息",
							Toast.LENGTH_SHORT).show();
				} else {
					startActivityForResult(
							new Intent(Home_Message.this, DelMsgDialog.class)
									.putExtra("id", Home_Message.this.id), 100);
				}
			}
		});
		message_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (flag == true) {
					// Position minus one gives the index in mes_list and booleans, because the
					// list's item positions are one higher than those indexes.
					if (booleans.get(position - 1)) {
						booleans.set(position - 1, false);
						adapter.booleanChange(booleans);
					} else {
						booleans.set(position - 1, true);
						adapter.booleanChange(booleans);
					}

				} else {
					Intent intent = new Intent(getApplicationContext(),
							Message_Obtain.class);
					intent.putExtra("id", mes_list.get(position - 1).getId());
					// Marks the message read locally with "1" and refreshes the rows before
					// opening it.
					mes_list.get(position - 1).setMes_sta("1");
					adapter.onChange(mes_list);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			if (resultCode == 1) {
				// Flips flag back as the cancel handler does, whereas request 200 sets flag to
				// false outright because delete-all is offered from the popup in either mode.
				flag = !flag;
				adapter.flagChange(flag);
				cancal.setVisibility(View.GONE);
				message_id.setVisibility(View.VISIBLE);
				del.setVisibility(View.GONE);
				back.setVisibility(View.VISIBLE);
				text.setText("删除");
				// Clears both lists and restarts at page 0, so the adapter is rebuilt from fresh
				// server data.
				page = 0;
				mes_list.clear();
				booleans.clear();
				getData();
			}
			break;
		case 200:
			if (resultCode == 1) {
				flag = false;
				adapter.flagChange(flag);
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

	private void getId() {
		// Builds e.g. "5,9," when rows 0 and 2 are checked with ids 5 and 9; each id is followed
		// by a comma, including the last.
		id = "";
		for (int i = 0; i < booleans.size(); i++) {
			if (booleans.get(i)) {
				id += mes_list.get(i).getId() + ",";
			}
		}
	}

	@Override
	public void onLoad() {
		// 模仿延时
		Handler handler = new Handler();
		// After a 2000 ms delay it asks for the next page; loadComplete is called once the request
		// is sent, before its reply arrives.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				page++;
				getData();
				message_content.loadComplete();
			}
		}, 2000);
	}

	@Override
	public void onReflash() {
		// 模仿延时
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Refresh drops all loaded rows and selection states and reloads page 0 after the
				// same delay.
				page = 0;
				mes_list.clear();
				booleans.clear();
				getData();
				message_content.reflashComplete();
			}
		}, 2000);
	}
}
