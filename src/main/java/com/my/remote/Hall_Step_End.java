/*
 * Shows the final summary of a transaction passed in as a JSON string, fills the text views and
 * cost list from it, and lets the user pay, complete, postpone or cancel. onCreate binds the
 * views, starts an asynchronous balance request with getMoney, fills the screen with setData and
 * wires the back image. The pay button opens SelectPay, and its result code picks online payment
 * (upSuccess) or balance payment (a password dialog and then upData). Every request goes to the
 * same endpoint, chosen by its "action" parameter, and reads a JSON reply whose "status" is 0
 * (show "msg") or 1 (success). The shared flag decides whether a successful cancellation also
 * calls exitTask.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.my.remote.adapter.PayDetailAdapter;
import com.my.remote.bean.PayDetailBean;
import com.my.remote.utils.Config;
import com.my.remote.utils.MyApplycation;
import com.my.remote.utils.PayMoney;
import com.my.remote.utils.PayPswDialog;
import com.my.remote.utils.TestListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hall_Step_End extends Activity {
	/**
	 * Bound by hand in findinit rather than through injection.
	 */
	private ImageView back_id;
	// 事务单号
	@ViewInject(R.id.number_id)
	private TextView id;
	// 接收的数据
	private String result;
	// 事务详情list
	@ViewInject(R.id.cost_list)
	private TestListView cost_list;
	/**
	 * Built once in setData over arrayList and set on cost_list.
	 */
	private PayDetailAdapter adapter;
	/**
	 * Holds the server's detail rows plus one fee row that setData appends at the end.
	 */
	private ArrayList<PayDetailBean> arrayList;
	// 事务标题
	@ViewInject(R.id.end_title)
	private TextView title;
	// 事务时间
	@ViewInject(R.id.time)
	private TextView time;
	// 事务金额
	@ViewInject(R.id.end_money)
	private TextView money;
	// 事务完成时间
	@ViewInject(R.id.end_time)
	private TextView end_time;
	// 事务所在地
	@ViewInject(R.id.end_address)
	private TextView address;
	@ViewInject(R.id.end_phone)
	private TextView phone;
	@ViewInject(R.id.pay_money)
	private Button pay_money;
	@ViewInject(R.id.give_up)
	private Button give_up;
	@ViewInject(R.id.later_time)
	private Button later_time;
	@ViewInject(R.id.complete)
	private Button complete;
	// 确认回退标识
	private boolean flag = true;
	// 获取可用余额
	private String usable_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hall_step_end);
		// Must be read before setData, which parses it.
		result = getIntent().getStringExtra("result");
		arrayList = new ArrayList<PayDetailBean>();
		// Injection has to come before setData and the request methods, which all read or write
		// the injected views.
		ViewUtils.inject(this);
		// Asynchronous, so the balance may still be unknown when the user first picks a payment
		// method.
		getMoney();
		setData();
		findinit();
	}

	/**
	 * The complete button is the only way forward when the amount is zero, because setData shows
	 * it only in that case.
	 */
	@OnClick({ R.id.give_up, R.id.later_time, R.id.pay_money, R.id.complete })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.give_up:
			flag = true;
			deleteData();
			break;
		case R.id.later_time:
			// 稍后发布单
			MyApplycation.getInstence().exitTask();
			finish();
			break;
		case R.id.pay_money:
			// 交钱
			startActivityForResult(new Intent(this, SelectPay.class), 1);
			break;
		case R.id.complete:
			// 金额为0
			upData();
			break;

		default:
			break;
		}
	}

	// 交钱界面选择
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 200 means online payment and 300 means balance payment; any other result code, including
		// a cancelled SelectPay, does nothing.
		switch (resultCode) {
		case 200:
			// 在线支付
			PayMoney pay = new PayMoney(this, new PayMoney.successLinter() {

				@Override
				public void success(String result, String orade_id) {
					// Only a result of "1" reports the payment to the server, passing the order id
					// it came with.
					if ("1".equals(result)) {
						upSuccess(orade_id);
					}
				}
			});
			// The amount is the money view text set by setData, for example "25.5" becomes 25.5.
			pay.pay("发布事务", Double.parseDouble(money.getText().toString()));
			break;

		case 300:
			// 余额支付
			if (usable_money == null) {
				Toast.makeText(this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			// With an amount of 30 and a balance of 20 this stops with a toast; an equal amount is
			// allowed through.
			if (Double.parseDouble(money.getText().toString()) > Double.parseDouble(usable_money)) {
				Toast.makeText(this, "账户余额不足，请充值", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only code 1 from the dialog goes on to upData; other codes are ignored.
			PayPswDialog dialog = new PayPswDialog(this, new PayPswDialog.DialogListenter() {

				@Override
				public void getCode(int code) {
					switch (code) {
					case 1:
						upData();
						break;
					}
				}
			});
			dialog.show();
			break;
		}

	}

	// 获取可用余额
	private void getMoney() {
		HttpUtils utils = new HttpUtils();
		// Cached GET replies expire after 1000 ms, so the balance is fetched again instead of
		// reused.
		utils.configDefaultHttpCacheExpiry(1000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "money");
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		utils.send(HttpMethod.GET, "http://server.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(Hall_Step_End.this, arg1 + arg0.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject object = new JSONObject(arg0.result);
					// Statuses other than 0 and 1 are ignored, and a malformed reply is only
					// logged.
					switch (object.getInt("status")) {
					case 0:
						Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						usable_money = object.getString("money");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 取消单
	private void deleteData() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Identifies the transaction by the number setData put in the id view.
		params.addQueryStringParameter("action", "dispay");
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		params.addQueryStringParameter("id", id.getText().toString());
		utils.send(HttpMethod.GET, "http://server.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(Hall_Step_End.this, arg1 + arg0.getMessage(), Toast.LENGTH_SHORT).show();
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
						// After a give-up the task is also exited; the back paths only finish this
						// screen.
						if (flag) {
							MyApplycation.getInstence().exitTask();
						}
						finish();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 支付成功网络请求
	private void upSuccess(String pay_id) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "paysuccess");
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		params.addQueryStringParameter("id", id.getText().toString());
		params.addQueryStringParameter("pay_id", pay_id);
		// The amount comes from the money view, as in upData.
		params.addQueryStringParameter("moeny", money.getText().toString());
		utils.send(HttpMethod.POST, "http://server.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(Hall_Step_End.this, arg1 + arg0.getMessage(), Toast.LENGTH_SHORT).show();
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
						Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
						// Result 100 tells the calling screen that payment went through before the
						// task is exited.
						setResult(100);
						MyApplycation.getInstence().exitTask();
						finish();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 确认提交发布事务
	private void upData() {
		// Used for a zero-amount completion and after the balance-payment dialog; on status 1 it
		// handles success the same way as upSuccess.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "pay_money");
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		params.addQueryStringParameter("id", id.getText().toString());
		params.addQueryStringParameter("money", money.getText().toString());
		utils.send(HttpMethod.GET, "http://server.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(Hall_Step_End.this, arg1 + arg0.getMessage(), Toast.LENGTH_SHORT).show();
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
						Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
						setResult(100);
						MyApplycation.getInstence().exitTask();
						finish();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void setData() {
		try {
			JSONObject object = new JSONObject(result);
			id.setText(object.getString("id"));
			title.setText(object.getString("title"));
			time.setText(object.getString("time"));
			money.setText(object.getString("money"));
			address.setText(object.getString("address"));
			end_time.setText(object.getString("end_time"));
			phone.setText(object.getString("phone"));
			// An amount of zero or less, for example "0", hides postpone and pay and shows only
			// complete.
			if (Double.parseDouble(money.getText().toString()) <= 0) {
				later_time.setVisibility(View.GONE);
				pay_money.setVisibility(View.GONE);
				complete.setVisibility(View.VISIBLE);
			}
			// Gson turns the "list" array into beans, which are then copied into arrayList.
			JSONArray array = object.getJSONArray("list");
			Type listType = new TypeToken<LinkedList<PayDetailBean>>() {
			}.getType();
			Gson gson = new Gson();
			LinkedList<PayDetailBean> details = gson.fromJson(array.toString(), listType);
			for (int i = 0; i < details.size(); i++) {
				arrayList.add(details.get(i));
			}
			// Type "2" appends the prepaid-deposit row and any other type appends the reward row;
			// both carry the "listmoney" amount.
			if (object.getString("type").equals("2")) {
				arrayList.add(new PayDetailBean("事务办理预付诚意金", "发布时需要预先支付，事务完成时多退少补", object.getString("listmoney")));
			} else {
				arrayList.add(new PayDetailBean("事务办理悬赏金", "事务悬赏金，发布时需支付托管", object.getString("listmoney")));
			}
			// Reached only if every earlier field parsed; a JSON error leaves the list without an
			// adapter, though fields set before the error stay filled.
			adapter = new PayDetailAdapter(this, arrayList);
			cost_list.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void findinit() {
		// Sends the cancel request with flag false and finishes at once without waiting for the
		// reply.
		back_id = (ImageView) findViewById(R.id.step_end_id);
		back_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flag = false;
				deleteData();
				finish();
			}
		});
	}

	// 物理返回键调用
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on the key-down of back; the event is still passed on to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			flag = false;
			deleteData();
			finish();
		}
		return super.dispatchKeyEvent(event);
	}
}
