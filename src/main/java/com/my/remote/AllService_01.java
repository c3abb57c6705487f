/*
 * Paged, filterable list of service records with pull-to-refresh and load-more. Three CheckBoxes
 * act as filter tabs for region, class and sort order. Each choice stores an id in city_id,
 * type_id or order_id, resets page to 0, clears arrayList and calls getData. getData sends all
 * three filters plus the page number and appends the returned records to arrayList. It builds a
 * new adapter for the first page and otherwise pushes the grown list to the existing one. onLoad
 * and onReflash, called by ReFlashListView, advance or reset page after a 2 s delay.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.my.remote.adapter.DKDetail_Deal_Adapter;
import com.my.remote.bean.DKDetail_Deal_bean;
import com.my.remote.bean.Item;
import com.my.remote.utils.Config;
import com.my.remote.utils.GetAddress;
import com.my.remote.utils.ReFlashListView;
import com.my.remote.utils.ShowPopUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllService_01 extends Activity implements ReFlashListView.IReflashListener,
		ReFlashListView.ILoadListener {

	@ViewInject(R.id.service_list)
	private ReFlashListView mListView;
	@ViewInject(R.id.hall_service_id)
	private ImageView back_img;
	@ViewInject(R.id.line_id)
	private LinearLayout line_id;
	@ViewInject(R.id.all_rb1)
	private CheckBox rb1;
	@ViewInject(R.id.all_rb2)
	private CheckBox rb2;
	@ViewInject(R.id.all_rb3)
	private CheckBox rb3;

	/**
	 * Shared by the adapter and the item-click handler, so clicked positions index straight into
	 * it; it only grows until a filter change or refresh clears it.
	 */
	private DKDetail_Deal_Adapter adapter;
	private ArrayList<DKDetail_Deal_bean> arrayList;

	/**
	 * Filter choices for the class tab, filled asynchronously by getClasses.
	 */
	private ArrayList<Item> spinner2_List;
	private ArrayList<Item> spinner3_List;

	private String city_id = "";
	private String type_id = "";
	private String order_id = "";
	/**
	 * Zero-based page index sent as start_page; it is decremented back when a load fails.
	 */
	private int page = 0;

	private ArrayList<Item> address_provice;
	private GetAddress.proviceLinteren linteren;
	private GetAddress.cityLinteren city_linteren;
	private ShowPopUtil.RadioButtonLintener radioLintener;
	private ArrayList<Item> address_city;

	/**
	 * The three filter tabs, passed to the popup helpers so they can reset the checked states
	 * together.
	 */
	private ArrayList<CheckBox> radioButtons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.all_servicr_01);
		ViewUtils.inject(this);
		
		// The region filter starts from the cached region, so the first load is already filtered
		// to it.
		city_id = Config.getCachedAddressId(this);
		rb1.setText(Config.getCachedAddress(this));
		
		// Order matters: init creates arrayList before getData's callback can append to it.
		// initClass builds the listeners and radioButtons, which the tab handlers set up in
		// findinit read only once a tab is checked.
		init();
		getData();
		findinit();
		initClass();
	}

	private void init() {
		arrayList = new ArrayList<DKDetail_Deal_bean>();
		mListView.setInterface(this);
		mListView.setLoadInterface(this);
	}

	private void initClass() {

		linteren = new GetAddress.proviceLinteren() {
			@Override
			public void Lintener(String id) {
				// "-1" is the entry prepended below for the whole country; city_id becomes empty,
				// so the request carries no region.
				if(id.equals("-1")){
					page = 0;
					city_id = "";
					arrayList.clear();
					getData();
					ShowPopUtil.cleanCheck(radioButtons);
				}else if (TextUtils.equals(id, "1")
						|| TextUtils.equals(id, "2")
						|| TextUtils.equals(id, "9") || TextUtils.equals(id, "22")) {
					page = 0;
					arrayList.clear();
					city_id = id;
					getData();
				} else {
					page = 0;
					arrayList.clear();
					city_id = id;
					getData();
					address_city = GetAddress.getAddCity2(AllService_01.this, id,
							line_id, rb1, address_city, city_linteren,radioButtons);
				}
			}
		};

		city_linteren = new GetAddress.cityLinteren() {
			@Override
			public void Lintener(String id) {
				page = 0;
				city_id = id;
				arrayList.clear();
				getData();
				ShowPopUtil.cleanCheck(radioButtons);
			}
		};

		address_provice = GetAddress.getAddProvience(this);
		// Index 0 is the whole-country choice handled by the "-1" branch above.
		address_provice.add(0, new Item("-1", "全国"));

		getClasses();

		spinner3_List = new ArrayList<Item>();
		spinner3_List.add(new Item("1", "完成周期"));
		spinner3_List.add(new Item("2", "交易金额"));

		radioButtons = new ArrayList<CheckBox>();
		radioButtons.add(rb1);
		radioButtons.add(rb2);
		radioButtons.add(rb3);
	}

	private void getClasses() {
		// The list object is replaced at once but filled only when the reply arrives, so opening
		// the class tab before then shows an empty or partial list.
		spinner2_List = new ArrayList<Item>();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "job_class");
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://img.remote-api.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getApplicationContext(), arg1,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject object = new JSONObject(arg0.result);
							switch (object.getInt("status")) {
							case 0:
								Toast.makeText(AllService_01.this, object.getString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray array = object.getJSONArray("list");
								Type type = new TypeToken<LinkedList<Item>>() {
								}.getType();
								Gson gson = new Gson();
								LinkedList<Item> items = gson.fromJson(
										array.toString(), type);
								// Appends into the same list object created above.
								for (int i = 0; i < items.size(); i++) {
									spinner2_List.add(items.get(i));
								}
								break;

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		// Responses are cached for 1000 ms, so an identical request repeated within that window
		// can be answered from the cache.
		httpUtils.configDefaultHttpCacheExpiry(1000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "helper_detail_list");
		params.addQueryStringParameter("city", city_id);
		params.addQueryStringParameter("type", type_id);
		params.addQueryStringParameter("order", order_id);
		params.addQueryStringParameter("start_page", page + "");
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://img.remote-api.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						page--; // the next load asks for this page again
						Toast.makeText(AllService_01.this,
								arg1 + arg0.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject object = new JSONObject(arg0.result);
							switch (object.getInt("status")) {
							case 0:
								// A status-0 reply also undoes the page advance, as the failure
								// path does.
								page--;
								Toast.makeText(AllService_01.this,
										object.getString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray array = object.getJSONArray("list");
								Type type = new TypeToken<LinkedList<DKDetail_Deal_bean>>() {
								}.getType();
								Gson gson = new Gson();
								LinkedList<DKDetail_Deal_bean> beans = gson
										.fromJson(array.toString(), type);
								for (int i = 0; i < beans.size(); i++) {
									arrayList.add(beans.get(i));
								}
								// page == 0 means a fresh list after a refresh or filter change,
								// so a new adapter is installed; later pages reuse the adapter
								// with the appended list.
								if (page == 0 || adapter == null) {
									adapter = new DKDetail_Deal_Adapter(
											AllService_01.this, arrayList);
									mListView.setAdapter(adapter);
								} else {
									adapter.onChangeData(arrayList);
								}
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// An unparsable reply shows an error toast but keeps page as advanced,
							// unlike the two failure paths.
							Toast.makeText(AllService_01.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
		// The click listener is set again on every getData call; each click reads the current
		// arrayList.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getApplicationContext(), DealDetail.class);
				// position is shifted by the list header
				intent.putExtra("id", arrayList.get(arg2 - 1).getId());
				intent.putExtra("server", arrayList.get(arg2 - 1).getName());
				startActivity(intent);
			}
		});
	}

	private void findinit() {
		rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only checking opens the popup; unchecking does nothing here.
				if (isChecked) {
					GetAddress.showSheng(buttonView, AllService_01.this,
							line_id, rb1, address_provice, linteren,radioButtons);
				}
			}
		});
		rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// A new callback is built on every check change and stored in the shared field;
				// the popup receives the one made for its own tab.
				radioLintener = new ShowPopUtil.RadioButtonLintener() {
					@Override
					public void radiobuttonLintener(String id) {
						page = 0;
						type_id = id;
						arrayList.clear();
						getData();
					}
				};
				if (isChecked) {
					ShowPopUtil.showA(rb2, line_id, spinner2_List,
							AllService_01.this,radioButtons, radioLintener);
				}
			}
		});
		rb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				radioLintener = new ShowPopUtil.RadioButtonLintener() {
					@Override
					public void radiobuttonLintener(String id) {
						page = 0;
						order_id = id;
						arrayList.clear();
						getData();
					}
				};
				if (isChecked) {
					ShowPopUtil.showA(rb3, line_id, spinner3_List,
							AllService_01.this,radioButtons, radioLintener);
				}
			}

		});
		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onLoad() {
		Handler handler = new Handler();
		// The page advance runs on the main thread after 2000 ms. loadComplete is called right
		// after the request is sent, before its reply arrives.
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
				// Example: after pages 0 to 2 have loaded, a refresh sets page back to 0 and
				// empties arrayList, so the reply installs a new adapter holding only page 0.
				page = 0;
				arrayList.clear();
				getData();
				mListView.reflashComplete();
			}
		}, 2000);
	}
}
