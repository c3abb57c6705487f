/*
 * Shows a paged list of information articles for one category, starting with category id 18.
 * `getData` requests page `page` of `info_id` and appends the Gson-parsed items to `arrayList`,
 * creating the adapter on page 0 and refreshing it afterwards. Pull-to-refresh resets `page` to 0
 * and load-more increments it, both after a 2 second delay; a failed request or a status 0 reply
 * steps `page` back by one. The categories are fetched once into `classList`; tapping the menu
 * shows them in a popup, and picking one switches `info_id`, marks the selection, sets the title
 * and reloads from page 0.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.my.remote.adapter.Info_Class_Adapter;
import com.my.remote.adapter.InformationAdapter;
import com.my.remote.bean.InformationBean;
import com.my.remote.bean.Information_class;
import com.my.remote.utils.ReFlashListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with `ReFlashListView` in `init` so that pull-down calls `onReflash` and scrolling to
 * the end calls `onLoad`.
 */
public class Information extends Activity implements ReFlashListView.IReflashListener, ReFlashListView.ILoadListener {
	private ReFlashListView mListView;
	/**
	 * Zero-based page index sent as "start_page"; only page 0 starts a new `arrayList`.
	 */
	private int page = 0;
	private ArrayList<InformationBean> arrayList;
	private InformationAdapter adapter;
	// 自定义弹出popup
	private LinearLayout menu;
	/**
	 * Filled by `addClass` and shared with every popup adapter; the selected state lives in the
	 * items' flags.
	 */
	private ArrayList<Information_class> classList;
	private Info_Class_Adapter classAdapter;
	/**
	 * Category id sent with each list request, kept as a string.
	 */
	private String info_id;
	private TextView title;

	// 当前选中的分类位置
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 没有标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.information);
		// `init` must come first, because `getData` and `addClass` use the list view, `menu` and
		// `classList` that it sets up.
		init();
		getData();
		addClass();
	}

	// 请求分类服务
	private void addClass() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "information_type");
		utils.send(HttpRequest.HttpMethod.POST, "http://img.apphost.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(),
								msg + error.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(arg0.result);
							switch (jsonObject.getInt("status")) {
							case 0:
								Toast.makeText(Information.this, jsonObject.optString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray jsonArray = jsonObject
										.getJSONArray("list");
								// Each category starts unselected; a missing "name" or "id"
								// throws, which ends the loop and keeps the items added so far.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsobj = jsonArray
											.getJSONObject(i);
									Information_class information_class = new Information_class(
											jsobj.getString("name"),
											jsobj.getString("id"), false);
									classList.add(information_class);
								}

								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

		// The listener is attached whether or not the request succeeds, so an early tap shows
		// whatever categories have arrived, possibly none.
		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showClass(v);
			}
		});

	}

	private void init() {
		info_id = 18 + "";
		title = (TextView) findViewById(R.id.title_text);
		mListView = (ReFlashListView) findViewById(R.id.information_list);
		mListView.setInterface(this);
		mListView.setLoadInterface(this);

		classList = new ArrayList<Information_class>();
		menu = (LinearLayout) findViewById(R.id.info_menu_id);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(),
						InformationDetail.class);
				// The clicked position is one ahead of the `arrayList` index, so position 1 opens
				// the first article.
				intent.putExtra("id", arrayList.get(position - 1).getId());
				startActivity(intent);
			}
		});
	}

	private void getData() {
		// Later pages append to the existing list instead.
		if (page == 0)
			arrayList = new ArrayList<InformationBean>();
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "information");
		params.addQueryStringParameter("id", info_id);
		params.addQueryStringParameter("start_page", page + "");
		utils.send(HttpRequest.HttpMethod.GET, "http://img.apphost.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						page--; // the next load asks for this page again
						Toast.makeText(getApplicationContext(),
								msg + error.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(arg0.result);
							switch (jsonObject.getInt("status")) {
							case 0:
								// Steps back like a failure: a load that moved `page` from 2 to 3
								// returns it to 2, so the next load asks for page 3 again.
								page--;
								Toast.makeText(Information.this, jsonObject.optString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray jsonArray = jsonObject
										.getJSONArray("list");

								Type type = new TypeToken<LinkedList<InformationBean>>() {
								}.getType();
								Gson gson = new Gson();
								LinkedList<InformationBean> articles = gson
										.fromJson(jsonArray.toString(), type);

								for (int j = 0; j < articles.size(); j++) {
									arrayList.add(articles.get(j));
								}
								// Page 0, or a first reply that arrives after paging, gets a fresh
								// adapter; later pages pass the same growing list to
								// `onChangeData`.
								if (page == 0 || adapter == null) {
									adapter = new InformationAdapter(arrayList,
											Information.this);
									mListView.setAdapter(adapter);
								} else {
									adapter.onChangeData(arrayList);
								}
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(Information.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
						}

					}
				});

	}

	@SuppressWarnings("deprecation")
	private void showClass(View v) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.class_service, null);
		final ListView class_id = (ListView) contentView
				.findViewById(R.id.class_id);

		LinearLayout linear_id = (LinearLayout) contentView
				.findViewById(R.id.linear_id);
		linear_id.setBackgroundColor(Color.TRANSPARENT);

		// A new adapter is built on each show over the shared `classList`, so it reflects the
		// current selection flags.
		final Info_Class_Adapter classAdapter = new Info_Class_Adapter(
				classList, getApplicationContext());
		class_id.setAdapter(classAdapter);

		// The width is the menu width plus 40 pixels. The background drawable and focus let a
		// touch outside the popup dismiss it.
		final PopupWindow pop = new PopupWindow(contentView,
				menu.getWidth() + 40, LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.showAsDropDown(menu);
		class_id.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				info_id = classList.get(position).getId();
				page = 0;
				// `flag` starts at 0, so the first pick clears item 0's flag, which was never set,
				// and then marks the new item.
				classList.get(flag).setFlag(false);
				classList.get(position).setFlag(true);
				flag = position;
				title.setText(classList.get(position).getName());
				classAdapter.onDataChange(classList);
				// With `page` reset to 0, `getData` replaces `arrayList` before loading the new
				// category.
				getData();
				pop.dismiss();
			}
		});
	}

	@Override
	public void onLoad() {
		Handler handler = new Handler();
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
				page = 0;
				arrayList.clear();
				getData();
				mListView.reflashComplete();
			}
		}, 2000);
	}

}
