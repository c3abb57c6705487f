/*
 * Lets the user hire an agent, whose id and name arrive in the intent, by entering a commission, a
 * contact phone and a message, then paying for it. On create it fetches the account balance into
 * usable_money. The confirm button checks the amount and opens SelectPay, and the result code
 * SelectPay returns picks the route. Code 200 runs an online payment through PayMoney and then
 * posts a hire_pay request with the payment order id. Code 300 checks the balance, asks for the
 * pay password and then posts a hire request; either request closes the screen when the server
 * answers status 1.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.my.remote.utils.EdittextUtil;
import com.my.remote.utils.PayMoney;
import com.my.remote.utils.PayPswDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 雇佣经纪人页面
 * 
 */
public class HirePeople extends Activity {
	/**
	 * 控件声明
	 */
	@ViewInject(R.id.hire_name)
	private TextView name;// 经纪人名字
	@ViewInject(R.id.hire_money)
	private EditText money;// 经纪人佣金
	@ViewInject(R.id.hire_content)
	private EditText content;// 内容
	@ViewInject(R.id.back)
	private LinearLayout back;// 返回
	@ViewInject(R.id.hire_phone)
	private EditText phone;// 手机号
	/**
	 * Balance string from the money request; it stays null until that request returns status 1,
	 * and the balance route refuses to pay while it is null.
	 */
	private String usable_money;
	private String id;// 经济人ID
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hire_people);
		ViewUtils.inject(this);
		// Started at once so the balance can arrive while the user fills in the form; it runs
		// asynchronously and may still be pending when a payment route is chosen.
		getMoney();
		// The contact phone defaults to the cached account phone but stays editable; the account
		// phone is still sent separately as phone in both requests.
		phone.setText(Config.getCachedPhone(this));
		id=getIntent().getStringExtra("id");
		name.setText(getIntent().getStringExtra("name"));
		EdittextUtil.setPricePoint(money);
	}

	@OnClick({ R.id.back, R.id.hire_sure })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.hire_sure:
			// Rejects an empty amount or one beginning with a dot, e.g. ".5", before the amount
			// reaches the Double.parseDouble calls in onActivityResult.
			if (TextUtils.isEmpty(money.getText().toString()) || money.getText().toString().startsWith(".")) {
				Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
				break;
			}
			// The result code SelectPay sets, not this request code 1, decides the payment route
			// in onActivityResult.
			startActivityForResult(new Intent(this, SelectPay.class), 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any other result code, such as a picker closed without choosing, does nothing.
		switch (resultCode) {
		case 200:
			PayMoney payMoney = new PayMoney(this,new PayMoney.successLinter() {
				
				@Override
				public void success(String result, String orade_id) {
					// Only a result of "1" goes on; the payment order id is then sent to the
					// server as pay_id.
					if(result.equals("1")){
						payData(orade_id);
					}
				}
			});
			payMoney.pay("购买服务", Double.parseDouble(money.getText().toString()));
			break;
		case 300:
			if (usable_money == null) {
				Toast.makeText(this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			// Compared as doubles, e.g. an amount of 50 against a balance of "30.00" shows the
			// top-up message and no password dialog opens.
			if (Double.parseDouble(money.getText().toString()) > Double
					.parseDouble(usable_money)) {
				Toast.makeText(this, "账户余额不足，请充值", Toast.LENGTH_SHORT).show();
			} else {
				PayPswDialog dialog = new PayPswDialog(this,
						new PayPswDialog.DialogListenter() {
							@Override
							public void getCode(int code) {
								// Only code 1 from the password dialog sends the hire request;
								// other codes leave the screen as it is.
								switch (code) {
								case 1:
									upData();
									break;
								}
							}
						});
				dialog.show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 雇佣
	 * @param order_id 支付订单号
	 */
	private void payData(final String order_id){
		// Posts action hire_pay with the agent id, payment order id, contact phone, content,
		// account phone and amount. Status 1 shows the server message and closes the screen,
		// status 0 only shows it, and a reply that is not valid JSON is just logged.
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("action", "hire_pay");
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("pay_id", order_id);
		params.addQueryStringParameter("tel", phone.getText().toString());
		params.addQueryStringParameter("content", content.getText().toString());
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		params.addQueryStringParameter("moeny", money.getText().toString());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.remote.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			 Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj=new JSONObject(responseInfo.result);
					switch (obj.getInt("status")) {
					case 0:
						 Toast.makeText(getApplicationContext(), obj.getString("msg"),Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(getApplicationContext(), obj.getString("msg"),Toast.LENGTH_SHORT).show();
						finish();
						break;

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 雇佣经纪人
	 */
	private void upData() {
		// Balance variant of the hire request: action hire with no pay_id. Replies are handled as
		// in payData, but a transport failure shows the fixed server_error string instead of the
		// library message.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "hire");
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		params.addQueryStringParameter("tel", phone.getText().toString());
		params.addQueryStringParameter("money", money.getText().toString());
		params.addQueryStringParameter("content", content.getText().toString());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.remote.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(HirePeople.this, R.string.server_error,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							switch (obj.getInt("status")) {
							case 0:
								Toast.makeText(HirePeople.this,
										obj.getString("msg"), Toast.LENGTH_SHORT)
										.show();
								break;
							case 1:
								Toast.makeText(HirePeople.this,
										obj.getString("msg"), Toast.LENGTH_SHORT)
										.show();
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

	/**
	 * 获取用户余额
	 */
	private void getMoney() {
		HttpUtils httpUtils = new HttpUtils();
		// 过期时间
		httpUtils.configDefaultHttpCacheExpiry(1000 * 1);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "money");
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.remote.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(HirePeople.this,
								msg + error.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							switch (obj.getInt("status")) {
							case 0:
								Toast.makeText(getApplicationContext(),
										obj.getString("msg"), Toast.LENGTH_SHORT)
										.show();
								break;
							case 1:
								// Kept as the raw string and parsed only when a balance payment is
								// checked.
								usable_money = obj.getString("money");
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
