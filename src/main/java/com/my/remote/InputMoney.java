/*
 * Takes a top-up amount, pays it through PayMoney, and tells the server to credit it only after
 * the payment callback reports status "1". The amount text is read twice: once parsed to a double
 * for the payment, then again as the raw string in the input_money request. The field therefore
 * must not change between the two reads. When the server answers status 1, the screen returns
 * result code 1 to its caller and closes.
 */
package com.my.remote;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

public class InputMoney extends Activity {

	@ViewInject(R.id.diss)
	private Button diss;
	@ViewInject(R.id.sure)
	private Button sure;
	@ViewInject(R.id.money_number)
	private EditText number;
	/**
	 * Built in onCreate with the listener that is the only caller of inputMoney. Any status other
	 * than "1" does nothing.
	 */
	private PayMoney payMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_money);
		ViewUtils.inject(this);
		EdittextUtil.setPricePoint(number);
		payMoney=new PayMoney(InputMoney.this,new PayMoney.successLinter() {
			@Override
			public void success(String status,String orade_id) {
				if("1".equals(status)){
					inputMoney();
				}
			}
		});
	}

	/**
	 * Both buttons share this handler through the xUtils annotation. Unknown ids fall to default
	 * and are ignored.
	 */
	@OnClick({ R.id.sure, R.id.diss })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure:
			// Accepts only a non-empty value whose first character is not a dot. ".5" is rejected
			// with a toast, while "5." reaches parseDouble and pays 5.0.
			if(!TextUtils.isEmpty(number.getText().toString())&&!number.getText().toString().subSequence(0, 1).equals(".")){
				
				payMoney.pay("充值", Double.parseDouble(number.getText().toString()));
			}else{
				Toast.makeText(InputMoney.this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.diss:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void inputMoney(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "input_money");
		// The phone cached at login identifies the account. The money goes as typed, not rebuilt
		// from the parsed double.
		params.addQueryStringParameter("phone", Config.getCachedPhone(InputMoney.this));
		params.addQueryStringParameter("money", number.getText().toString());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://img.appserver.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(InputMoney.this, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					switch (obj.getInt("status")) {
					case 1:
						Toast.makeText(InputMoney.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
						// Result code 1 signals success to the launching screen, and it must be
						// set before finish() to be delivered.
						setResult(1);
						finish();
						break;

					case 0:
						Toast.makeText(InputMoney.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged, so the screen stays open with no message.
					e.printStackTrace();
				}
			}
		});
	}

}
