/*
 * Shows the user's bound bank cards and opens screens to add or delete one. selectBank fetches the
 * cards for the cached phone, appends them to arrayList and sets a new BankAdapter over it, and
 * the adapter reports row actions through lintener. Both child screens are started for a result,
 * and any return with result code 100 clears the list and fetches it again.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.my.remote.adapter.BankAdapter;
import com.my.remote.bean.Item;
import com.my.remote.utils.Config;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡列表
 */
public class BankList extends Activity {
	@ViewInject(R.id.bank_list)
	private ListView list;
	@ViewInject(R.id.add_bank)
	private Button add;
	private ArrayList<Item> arrayList;
	private BankAdapter adapter;
	/**
	 * Built before selectBank runs, so every adapter created on a load receives it.
	 */
	private BankAdapter.BankLintener lintener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bank_list);
		ViewUtils.inject(this);
		arrayList = new ArrayList<Item>();
		lintener = new BankAdapter.BankLintener() {
			@Override
			public void onLintener(int result, String id) {
				// Only result 1 opens the delete screen, passing that card's id; other values do
				// nothing.
				if (result == 1) {
					Intent intent = new Intent(BankList.this, DelBank.class);
					intent.putExtra("id", id);
					startActivityForResult(intent, 100);
				}
			}
		};
		selectBank();
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(BankList.this,
						Attestation_BankCard.class), 100);
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, so a return from either the delete or the add screen
		// triggers a reload; clearing first stops the refetched cards from being appended after
		// the old ones.
		if (resultCode == 100) {
			arrayList.clear();
			selectBank();
		}
	}

	private void selectBank() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configDefaultHttpCacheExpiry(1000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "select_bankYH");
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://img.appserver.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(BankList.this, R.string.get_data_fail,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							// Status 0 shows the server's msg and leaves the list as it was;
							// status 1 carries the cards.
							switch (jsonObject.getInt("status")) {
							case 0:
								Toast.makeText(BankList.this,
										jsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray jsonArray = jsonObject
										.getJSONArray("list");
								Type type = new TypeToken<LinkedList<Item>>() {
								}.getType();
								Gson gson = new Gson();
								LinkedList<Item> infos = gson.fromJson(
										jsonArray.toString(), type);
								for (int i = 0; i < infos.size(); i++) {
									arrayList.add(infos.get(i));
								}
								// A new adapter over the refilled list is set on each successful
								// load.
								adapter = new BankAdapter(BankList.this,
										arrayList, lintener);
								list.setAdapter(adapter);
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
