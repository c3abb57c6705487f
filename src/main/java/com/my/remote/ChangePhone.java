/*
 * Replaces the cached user's phone number after checking an SMS code. Tapping the code button
 * calls getCode, which stores the server's code in code_number. It also starts a 60-second
 * countdown that a worker thread feeds to the UI-thread handler through the shared num field.
 * upData checks the typed code against code_number locally before posting the change. On success
 * it caches the new number and returns result 100 to the caller.
 */
package com.my.remote;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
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

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 更换手机号
 */
public class ChangePhone extends Activity {
	@ViewInject(R.id.cphone)
	private EditText cphone;
	@ViewInject(R.id.cget_code_id)
	private Button cget_code_id;
	@ViewInject(R.id.ccode_id)
	private EditText ccode_id;
	@ViewInject(R.id.upphone)
	private Button upphone;
	/**
	 * Seconds left before the code button is re-enabled. The countdown thread writes it and the
	 * handler reads it.
	 */
	private int num;
	/**
	 * The code returned by the last successful getcode call. It stays null until one arrives.
	 */
	private String code_number;
	/**
	 * Runs on the UI thread, so only this handler touches the button. It reads num at the moment
	 * it handles a message. That works because the thread sleeps one second after each send, so
	 * num still holds the value just shown, and the final 0 switches the label to resend.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			cget_code_id.setText(msg.obj.toString());
			if (num == 0) {
				cget_code_id.setText("重新发送");
				cget_code_id.setEnabled(true);
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_phone);
		ViewUtils.inject(this);
		initBack();
	}

	@OnClick({ R.id.cget_code_id, R.id.upphone })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.cget_code_id:
			if (TextUtils.isEmpty(cphone.getText().toString())) {
				Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
			} else {
				// The request is sent first and the button is then locked. From 60 down to 0 the
				// thread posts 61 labels, "60s后重发" through "0s后重发", and then stops with num at -1.
				getCode();
				num = 60;
				cget_code_id.setEnabled(false);
				new Thread() {
					public void run() {
						while (num >= 0) {
							try {
								Message msg = new Message();
								msg.obj = num + "s后重发";
								handler.sendMessage(msg);
								Thread.sleep(1000);
								num--;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					};
				}.start();
			}
			break;
		case R.id.upphone:
			upData();
			break;
		}
	}

	private void getCode() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "getcode");
		params.addQueryStringParameter("phone", cphone.getText().toString());
		utils.send(HttpRequest.HttpMethod.GET, "http://api.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ChangePhone.this, arg1+arg0.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject json = new JSONObject(response.result);
					if (json.getInt("status") == 1) {
						code_number = json.getString("value");
					}
					Toast.makeText(ChangePhone.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void upData() {
		if (TextUtils.isEmpty(cphone.getText().toString())
				|| TextUtils.isEmpty(ccode_id.getText().toString())) {
			Toast.makeText(ChangePhone.this, "请填写完整信息！", Toast.LENGTH_SHORT).show();
		} else if (!ccode_id.getText().toString().trim().equals(code_number)) {
			Toast.makeText(ChangePhone.this, "验证码不正确，请重输！", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils utils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "change_phone");
			// phone identifies the current account from the cache, while new_phone is the number
			// typed on this screen.
			params.addQueryStringParameter("phone", Config.getCachedPhone(this));
			params.addQueryStringParameter("new_phone", cphone.getText().toString());
			params.addQueryStringParameter("code", ccode_id.getText().toString().trim());
			utils.send(HttpRequest.HttpMethod.POST, "http://api.example:8000/api/AppHandler.ashx", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(ChangePhone.this, arg1+arg0.getMessage(), Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject json = new JSONObject(arg0.result);
								Toast.makeText(ChangePhone.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
								if (json.getInt("status") == 1) {
									// The cache is updated only after the server confirms, so
									// later requests use the new number. Result 100 tells the
									// caller that the change took effect.
									Config.cachePhone(ChangePhone.this, cphone.getText().toString());
									setResult(100);
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	private void initBack() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
