/*
 * Lets the user bind a bank card: on creation it fetches the list of banks for the picker and the
 * user's saved card, then posts the chosen bank id, name, card number and bank phone. The bank
 * list in arrayList feeds the ShowPopUtil popup, whose callback sets bank_id. Submission is
 * refused until bank_id and all three fields are non-empty. A reply with status 1 returns result
 * code 100, which BankList uses to reload its list.
 */
package com.my.remote;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.my.remote.bean.Item;
import com.my.remote.utils.Config;
import com.my.remote.utils.ShowPopUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡页面
 */
public class Attestation_BankCard extends Activity {
	@ViewInject(R.id.bank_name)
	private TextView name;
	@ViewInject(R.id.bank_num)
	private EditText number;
	@ViewInject(R.id.bank_phone)
	private EditText bank_phone;
	@ViewInject(R.id.bank_list_show)
	private LinearLayout bank_show;
	@ViewInject(R.id.submit_bank)
	private Button submit;
	private ArrayList<Item> arrayList;
	/**
	 * Empty until a bank is picked in the popup; the saved card loaded by setData does not set it,
	 * so a bank must be picked before every submit.
	 */
	private String bank_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attestation_bandcard);
		ViewUtils.inject(this);
		arrayList = new ArrayList<Item>();
		// Both requests run at the same time and fill separate state; if the popup is opened
		// before the bank list arrives, it shows whatever arrayList holds at that moment.
		getBankList();
		setData();
		findinit();
	}

	@OnClick({ R.id.bank_list_show, R.id.submit_bank })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.bank_list_show:
			// arrayList is passed as the same object each time, so banks that arrive later appear
			// the next time the popup opens.
			ShowPopUtil.showPop(bank_show, arrayList, this, name,
					new ShowPopUtil.RadioButtonLintener() {
						@Override
						public void radiobuttonLintener(String id) {
							bank_id = id;
						}
					});
			break;
		case R.id.submit_bank:
			upData();
			break;
		default:
			break;
		}
	}

	private void setData() {
		HttpUtils httpUtils = new HttpUtils();
		// Limits how long a cached GET reply for this request may be reused to 1000 ms.
		httpUtils.configDefaultHttpCacheExpiry(1000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "select_bank");
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://img.appserver.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getApplicationContext(), arg1,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							// Status 0 carries an error msg and status 1 carries the saved name
							// and card; any other value is ignored.
							switch (jsonObject.getInt("status")) {
							case 0:
								Toast.makeText(getApplicationContext(),
										jsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								name.setText(jsonObject.getString("name"));
								number.setText(jsonObject.getString("card"));
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void getBankList() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "get_bank");
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://img.appserver.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(Attestation_BankCard.this,
								R.string.get_data_fail, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							switch (jsonObject.getInt("status")) {
							case 0:
								Toast.makeText(Attestation_BankCard.this,
										jsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								// The list is decoded with Gson into Item objects and appended to
								// arrayList, not swapped in, so earlier entries stay.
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
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void upData() {
		// Any empty value stops here with a toast and sends nothing, for example a filled form
		// with no bank picked.
		if (TextUtils.isEmpty(bank_id)
				|| TextUtils.isEmpty(name.getText().toString())
				|| TextUtils.isEmpty(number.getText().toString())
				|| TextUtils.isEmpty(bank_phone.getText().toString())) {
			Toast.makeText(this, "请输入完整信息", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			// action, phone and bank id go in the query string, while the card details go in the
			// POST body.
			params.addQueryStringParameter("action", "dk_bank");
			params.addQueryStringParameter("phone", Config.getCachedPhone(this));
			params.addQueryStringParameter("id", bank_id);
			params.addBodyParameter("name", name.getText().toString());
			params.addBodyParameter("card", number.getText().toString());
			params.addBodyParameter("bank_phone", bank_phone.getText()
					.toString());
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://img.appserver.example:8000/api/AppHandler.ashx", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(getApplicationContext(), arg1,
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject jsonObject = new JSONObject(
										arg0.result);
								switch (jsonObject.getInt("status")) {
								case 0:
									Toast.makeText(getApplicationContext(),
											jsonObject.getString("msg"),
											Toast.LENGTH_SHORT).show();
									break;
								case 1:
									Toast.makeText(getApplicationContext(),
											jsonObject.getString("msg"),
											Toast.LENGTH_SHORT).show();
									// Result code 100 is what BankList checks to clear and reload
									// its list; status 0 keeps this screen open so the user can
									// correct the input.
									setResult(100);
									finish();
									break;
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

	private void findinit() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
