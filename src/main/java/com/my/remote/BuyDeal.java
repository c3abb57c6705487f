/*
 * Shows a service being bought and charges for it, either through online payment or from the
 * account balance. onCreate fills the views from the launching Intent and, in parallel, fetches
 * the balance into usable_money. The buy button opens SelectPay, and the result code it sets picks
 * the route. Code 200 runs PayMoney and, when it reports "1", posts the order with the returned
 * payment id through payData. Code 300 checks the price against the cached balance, asks for the
 * payment password, then posts the order through upData. Both posts close the screen when the
 * server answers status 1.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.my.remote.utils.PayMoney;
import com.my.remote.utils.PayPswDialog;

import org.json.JSONException;
import org.json.JSONObject;

//购买服务
public class BuyDeal extends Activity{
	 /**
	  * These view fields are filled by ViewUtils.inject from their annotations and stay null until
	  * onCreate has called it.
	  */
	 @ViewInject(R.id.server_phone)
	 private TextView tel;
	 @ViewInject(R.id.server_content)
	 private TextView content;
	 @ViewInject(R.id.server_money)
	 private TextView money;
	 @ViewInject(R.id.buy)
	 private Button buy;
	 @ViewInject(R.id.back)
	 private LinearLayout back;
	 @ViewInject(R.id.server_name)
	 private TextView name;
	 @ViewInject(R.id.server_id)
	 private TextView server;
	 /**
	  * Service id taken from the launching Intent in setData and sent as the id parameter by both
	  * order requests.
	  */
	 private String id;
	 /**
	  * Balance kept as text from the money request; it stays null until that request answers
	  * status 1, and the balance route checks for null before parsing it.
	  */
	 private String usable_money;//余额
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and inject must come after it so
		// the annotated views exist.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_deal);
		ViewUtils.inject(this);
		// The balance request is asynchronous, so setData runs before it answers and usable_money
		// may still be null when the user picks a payment.
		getMoney();
		setData();
		
	}
	
	@OnClick({R.id.buy,R.id.back})
	private void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.buy://购买
			// Request code 1 is not checked on return; onActivityResult branches only on the
			// result code SelectPay sets.
			startActivityForResult(new Intent(this, SelectPay.class), 1);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code other than 200 or 300, such as a cancelled SelectPay, does nothing.
		switch (resultCode) {
		case 200://判断是否再线支付
				// The amount is parsed from the money view when payment starts, so it is whatever
				// setData put there; non-numeric text makes Double.parseDouble throw
				// NumberFormatException.
				PayMoney payMoney = new PayMoney(this, new PayMoney.successLinter() {
					
					@Override
					public void success(String result,String orade_id) {
						//支付成功后 返回支付id，进行更改订单方法的 访问
						if (result.equals("1")) {
							// Only a result of "1" places the order; any other result sends
							// nothing and leaves the screen open.
							payData(orade_id);
						}
					}
				});
				//在线支付方法
				payMoney.pay("购买服务", Double.parseDouble(money.getText().toString()));
			break;
		case 300://支付余额
			if (usable_money == null) {
				Toast.makeText(BuyDeal.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			// Both values are compared as doubles. A price of 30.5 against a balance of "20" is
			// larger, so the user is told to top up and nothing is sent. A price of 20 against a
			// balance of 20 passes.
			if (Double.parseDouble(money.getText().toString())>Double.parseDouble(usable_money)) {
				Toast.makeText(BuyDeal.this, "账户余额不足，请充值", Toast.LENGTH_SHORT).show();
				return;
			}
			PayPswDialog dialog = new PayPswDialog(this, new PayPswDialog.DialogListenter() {
										
										@Override
										public void getCode(int code) {
											// Only code 1 from the password dialog places the
											// order; any other code sends nothing.
											switch (code) {
											case 1://确认支付
												upData();
												break;

											default:
												break;
											}
										}
									});
			dialog.show();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Posts the order after an online payment, carrying the payment id as pay_id along with the
	 * same service, contact, content, phone and amount fields that upData sends.
	 */
	private void payData(String order_id)
	{
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "helper_order_pay");//参数  第一个参数是要传的参数名   第二个是值
		params.addQueryStringParameter("id", this.id);
		params.addQueryStringParameter("pay_id", order_id);
		params.addQueryStringParameter("tel", tel.getText().toString());//下单手机号
		params.addQueryStringParameter("content", content.getText().toString());//下单内容要求
		params.addQueryStringParameter("phone", Config.getCachedPhone(BuyDeal.this));
		// The key moeny is sent as written here, and upData uses the same key; the value is the
		// displayed price text.
		params.addQueryStringParameter("moeny", money.getText().toString());
		utils.send(HttpRequest.HttpMethod.POST, "http://img.app.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {//报错提示语
						Toast.makeText(BuyDeal.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {//接口返回的json
						try {
							JSONObject json = new JSONObject(responseInfo.result);//json数据  responseInfo.result 就是数据           接口返回json对象
							int status = json.getInt("status");//通过key 获得内容
							// Status 1 shows the server message and closes the screen; status 0
							// only shows the message. Other statuses, and JSON that fails to
							// parse, leave the screen as it is.
							switch (status) {//接口返回为0就 服务器出现问题  返回为1就成功
							case 0:
								Toast.makeText(BuyDeal.this.getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
								break;
							case 1:
								Toast.makeText(BuyDeal.this.getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();//提示语句
								BuyDeal.this.finish();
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
	 * 付款
	 */
	private void upData()
	{
		// Places the order paid from balance with the same fields as payData, but with action
		// helper_order and no pay_id.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "helper_order");//参数  第一个参数是要传的参数名   第二个是值
		params.addQueryStringParameter("id", this.id);
		params.addQueryStringParameter("tel", tel.getText().toString());//下单手机号
		params.addQueryStringParameter("content", content.getText().toString());//下单内容要求
		params.addQueryStringParameter("phone", Config.getCachedPhone(BuyDeal.this));
		params.addQueryStringParameter("moeny", money.getText().toString());
		utils.send(HttpRequest.HttpMethod.POST, "http://img.app.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {//报错提示语
						Toast.makeText(BuyDeal.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {//接口返回的json
						try {
							JSONObject json = new JSONObject(responseInfo.result);//json数据  responseInfo.result 就是数据           接口返回json对象
							int status = json.getInt("status");//通过key 获得内容
							switch (status) {//接口返回为0就 服务器出现问题  返回为1就成功
							case 0:
								Toast.makeText(BuyDeal.this.getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
								break;
							case 1:
								Toast.makeText(BuyDeal.this.getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();//提示语句
								BuyDeal.this.finish();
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
	 * 获取余额
	 */
	private void getMoney()
	{
		HttpUtils utils = new HttpUtils();
		// Limits reuse of a cached GET response to 1000 ms, so reopening the screen soon after
		// fetches a fresh balance.
		utils.configDefaultHttpCacheExpiry(1000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "money");//参数  第一个参数是要传的参数名   第二个是值
		params.addQueryStringParameter("phone", Config.getCachedPhone(BuyDeal.this));
		utils.send(HttpRequest.HttpMethod.GET, "http://img.app.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {//报错提示语
						Toast.makeText(BuyDeal.this, msg+error.getMessage(), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {//接口返回的json
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);//json数据  responseInfo.result 就是数据           接口返回json对象
							int status = jsonObject.getInt("status");//通过key 获得内容
							switch (status) {//接口返回为0就 服务器出现问题  返回为1就成功
							case 0:
								Toast.makeText(BuyDeal.this.getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
								break;
							case 1:
								// Kept as the raw string and parsed only when the balance route
								// compares it to the price.
								usable_money = jsonObject.getString("money");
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
	 * Copies the Intent extras into the views; each extra is read by key, and a missing one gives
	 * null.
	 */
	private void setData()
	{
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		name.setText(intent.getStringExtra("name"));
		server.setText(intent.getStringExtra("server"));
		money.setText(intent.getStringExtra("money"));
		// The contact phone defaults to the cached user phone; payData and upData send whatever
		// this view holds as tel.
		tel.setText(Config.getCachedPhone(BuyDeal.this));
	}
}
