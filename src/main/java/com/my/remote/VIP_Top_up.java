/*
 * Buys a VIP plan. A tap on one of four plan views records the plan's number and price and opens
 * SelectPay for a result. That result leads either to online payment through PayMoney or to a
 * balance payment confirmed through PayPswDialog. Both paths end in buyVip, which posts vip_pay
 * and closes the screen when the server returns status 1.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.my.remote.utils.Config;
import com.my.remote.utils.PayMoney;
import com.my.remote.utils.PayPswDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIP会员充值
 */
public class VIP_Top_up extends Activity {
	/**
	 * Set only by onClick and read later by onActivityResult and buyVip, so a plan must be tapped
	 * before a payment result arrives.
	 */
	private String vip, money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vip_top_up);
		ViewUtils.inject(this);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@OnClick({ R.id.vip_01, R.id.vip_02, R.id.vip_03, R.id.vip_04 })
	private void onClick(View v) {
		// The tag must hold the number and the price separated by a comma. For example, "3,98"
		// gives vip "3" and money "98". With no comma, plan[1] throws.
		String[] plan = v.getTag().toString().split(",");// 套餐编号,价格
		vip = plan[0];
		money = plan[1];
		startActivityForResult(new Intent(this, SelectPay.class), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked. Any resultCode other than 200 or 300, such as a cancelled
		// pick, does nothing.
		switch (resultCode) {
		case 200:// 在线支付
			new PayMoney(this, new PayMoney.successLinter() {

				@Override
				public void success(String result, String orade_id) {
					// Only a result of "1" buys the plan, and PayMoney's order id is sent as
					// pay_id.
					if (result.equals("1")) {
						buyVip(orade_id);
					}
				}
			}).pay("VIP会员", Double.parseDouble(money));
			break;
		case 300:// 余额支付
			new PayPswDialog(this, new PayPswDialog.DialogListenter() {

				@Override
				public void getCode(int code) {
					if (code == 1) {
						// A balance payment has no order id, so pay_id is sent empty.
						buyVip("");
					}
				}
			}).show();
			break;
		}
	}

	private void buyVip(String pay_id) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "vip_pay");
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		params.addQueryStringParameter("vip", vip);
		params.addQueryStringParameter("pay_id", pay_id);
		http.send(HttpRequest.HttpMethod.POST, "http://api.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(VIP_Top_up.this, arg1, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject json = new JSONObject(arg0.result);
							Toast.makeText(VIP_Top_up.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							// Any other status shows the message but keeps the screen open. A body
							// that is not JSON, or that lacks msg or status, only prints a stack
							// trace.
							if (json.getInt("status") == 1) {
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
