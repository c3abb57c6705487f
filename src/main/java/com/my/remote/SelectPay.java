/*
 * Lets the user pick one of two payment options and reports the choice to the calling activity
 * through the result code. The second option returns 200 at once. The first asks the server
 * whether the cached phone number already has a payment password. When it does, the screen returns
 * 300; when it does not, the user is sent to ChangePayPsw.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.my.remote.utils.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择支付方式
 * 
 */
public class SelectPay extends Activity {

	@ViewInject(R.id.pay_one)
	private LinearLayout one;
	@ViewInject(R.id.pay_two)
	private LinearLayout two;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pay);
		ViewUtils.inject(this);
	}

	/**
	 * Both layouts share this one handler, and the switch ignores any other view id.
	 */
	@OnClick({ R.id.pay_one, R.id.pay_two })
	private void onClick(View vv) {
		switch (vv.getId()) {
		case R.id.pay_one:

			getData();

			break;
		case R.id.pay_two:

			// This option makes no network call, so the caller receives result code 200
			// immediately.
			setResult(200);
			finish();
			break;
		}
	}

	private void getData() {

		HttpUtils http = new HttpUtils();
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("action", "have_paypsw");
		rp.addQueryStringParameter("phone", Config.getCachedPhone(this));

		http.send(HttpRequest.HttpMethod.GET, "http://api.example:8000/api/AppHandler.ashx", rp,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getApplicationContext(),
								arg1 + arg0.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject json = new JSONObject(arg0.result);

							// Only statuses 1 and 2 do anything. Any other status leaves the
							// screen open and silent, and so does a body that is not JSON or has
							// no integer "status", apart from the logged stack trace.
							switch (json.getInt("status")) {
							case 1:// 有支付密码

								setResult(300);
								finish();
								break;

							case 2:
								// Unlike status 1, this branch does not call finish, so leaving
								// ChangePayPsw returns the user to this screen.
								startActivity(new Intent(SelectPay.this,
										ChangePayPsw.class));
								Toast.makeText(SelectPay.this,
										"为了您的账号安全，请设置支付密码",Toast.LENGTH_SHORT).show();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
