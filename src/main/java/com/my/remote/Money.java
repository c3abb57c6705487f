/*
 * Account balance screen: getMoney requests "money" for the cached phone and fills the available
 * balance and total income. One annotated handler serves four rows: top-up starts InputMoney for a
 * result, withdraw first calls haveBank, and the other two open the record and bank-card lists.
 * haveBank opens OutMoney with the balance as currently shown when a card is bound; otherwise it
 * shows a toast and opens card binding. A result code of 1 from any screen reloads the balance.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额
 *
 */
public class Money extends Activity {
	@ViewInject(R.id.money_id)
	private TextView money_id;
	@ViewInject(R.id.total_id)
	private TextView total_id;
	@ViewInject(R.id.input_money)
	private LinearLayout input_money;
	@ViewInject(R.id.out_money_id)
	private LinearLayout out_money_id;
	@ViewInject(R.id.record_id)
	private LinearLayout record_id;
	@ViewInject(R.id.bank_id)
	private LinearLayout bank_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.money);
		// Binds the annotated view fields and the @OnClick method, so it must run after
		// setContentView.
		ViewUtils.inject(this);
		
		getMoney();//获取收益
		initBack();
	}

	//  注解点击事件
	@OnClick({R.id.input_money,R.id.out_money_id,R.id.record_id,R.id.bank_id})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.input_money:
			//充值
			startActivityForResult(new Intent(this, InputMoney.class),
					100);
			break;
		case R.id.out_money_id:
			//提现
			
			//先调用借口判断有无绑定银行卡没绑定提示先绑定
			haveBank();
			break;
		case R.id.record_id:
			//记录
			startActivity(new Intent(getApplicationContext(),MoneyList.class));
			break;
		case R.id.bank_id:
			startActivity(new Intent(this, BankList.class));
				
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This switches on resultCode, not requestCode, so top-up (request 100) and withdraw
		// (request 1) both refresh when they return 1.
		switch (resultCode) {
		case 1:
			//充值已经成功刷新
			getMoney();
			break;

		default:
			break;
		}
	}

	/**
	 * 判断有无绑定银行卡
	 */
	private void haveBank() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "have_bank");
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		utils.send(HttpRequest.HttpMethod.GET, "http://api.remote.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(Money.this, arg1 + arg0.getMessage(), Toast.LENGTH_SHORT).show();
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					switch (jsonObject.getInt("status")) {
					case 0:
						Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						// count is compared as text: only "1" counts as bound, and any other value
						// leads to the binding prompt.
						if (jsonObject.getString("count").equals("1")) {//有绑定
							// This is the balance as displayed, whatever getMoney last set, or the
							// layout's text if that reply has not arrived.
							String money = money_id.getText().toString();
							startActivityForResult(new Intent(getApplicationContext(), OutMoney.class).putExtra("money", money), 1);
						} else {//提示绑定银行卡不然不能提现
							Toast.makeText(getApplicationContext(), "请先绑定银行卡在进行操作", Toast.LENGTH_SHORT).show();
							startActivity(new Intent(Money.this,Attestation_BankCard.class));
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	/**
	 * 获取账户余额
	 */
	private void getMoney() {
		HttpUtils utils = new HttpUtils();
		utils.configDefaultHttpCacheExpiry(1000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "money");
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		utils.send(HttpRequest.HttpMethod.GET, "http://api.remote.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(Money.this, arg1 + arg0.getMessage(), Toast.LENGTH_SHORT).show();
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					switch (jsonObject.getInt("status")) {
					case 0:
						Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						//可用余额赋值
						money_id.setText(jsonObject.getString("money"));
						//总收入
						total_id.setText(jsonObject.getString("total"));
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	private void initBack() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back closes the screen without returning a result.
				finish();
			}
		});
		
	}
}
