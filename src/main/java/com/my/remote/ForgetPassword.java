/*
 * Resets a password through an SMS code. The code button checks for a phone number, calls
 * forgetCode and starts a 60-second countdown on a background thread, which posts each remaining
 * second to handler to relabel the button. forgetCode stores the server's "value" in code_number.
 * registerData requires all four fields to be filled, both passwords to match and the typed code
 * to equal code_number. It then POSTs action forgetpsw and closes the screen on status 1.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends Activity {
	@ViewInject(R.id.fphone)
	private EditText fphone;
	@ViewInject(R.id.fget_code_id)
	private Button fget_code_id;
	@ViewInject(R.id.fcode)
	private EditText fcode;
	@ViewInject(R.id.fpassword_01)
	private EditText fpassword_01;
	@ViewInject(R.id.fpassword_02)
	private EditText fpassword_02;
	@ViewInject(R.id.forget_id)
	private Button forget_id;
	/**
	 * Seconds left in the countdown; the background thread decrements it and handler reads it to
	 * detect the end.
	 */
	private int num;
	private String code_number;
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch the button.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				fget_code_id.setText(msg.obj.toString());
				// The thread decrements only after sleeping one second, so the message carrying 0
				// is handled while num is still 0; that message swaps in the resend label and
				// re-enables the button.
				if (num == 0) {
					fget_code_id.setBackgroundResource(R.drawable.round_bule);
					fget_code_id.setText("重新发送");
					fget_code_id.setEnabled(true);

				}
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_password);
		ViewUtils.inject(this);
		initBack();
	}

	@OnClick({ R.id.fget_code_id, R.id.forget_id })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.fget_code_id:
			if (TextUtils.isEmpty(fphone.getText().toString())) {
				Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
			} else {
				// The countdown starts whether or not the code request succeeds, so the button
				// stays disabled for the full period even after a failure.
				forgetCode();
				num = 60;
				// Grey while disabled; handler restores the round_bule drawable when the countdown
				// ends.
				fget_code_id.setBackgroundColor(0xFFC0C0C0);
				fget_code_id.setEnabled(false);
				new Thread() {
					public void run() {
						// Posts one message per second for 60 down to 0, which is 61 messages, and
						// stops once num reaches -1.
						while (num >= 0) {
							try {
								Message msg = new Message();
								msg.what = 1;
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
		case R.id.forget_id:
			registerData();
			break;
		}
	}

	private void forgetCode() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "forgetcode");
		params.addQueryStringParameter("phone", fphone.getText().toString());
		utils.send(HttpRequest.HttpMethod.GET, "http://api.remote.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ForgetPassword.this, arg1+arg0.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject json = new JSONObject(response.result);
					switch (json.getInt("status")) {
					case 0:
						Toast.makeText(ForgetPassword.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						// code_number stays null until a status 1 reply arrives, so submitting
						// earlier fails the code check in registerData with the mismatch toast.
						code_number = json.getString("value");
						Toast.makeText(ForgetPassword.this,
								json.getString("msg"), Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}


    private void registerData() {
		if (!TextUtils.isEmpty(fphone.getText().toString())
				&& !TextUtils.isEmpty(fcode.getText().toString())
				&& !TextUtils.isEmpty(fpassword_01.getText().toString())
				&& !TextUtils.isEmpty(fpassword_02.getText().toString())) {
			// The passwords are compared untrimmed, while the code below is trimmed before it is
			// compared and sent.
			if (!fpassword_01.getText().toString()
					.equals(fpassword_02.getText().toString())) {
				Toast.makeText(ForgetPassword.this, "两次密码不相同，请重输！", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (!fcode.getText().toString().trim().equals(code_number)) {
					Toast.makeText(ForgetPassword.this, "验证码不正确，请重输！", Toast.LENGTH_SHORT).show();
				} else {
					HttpUtils utils = new HttpUtils();
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("action", "forgetpsw");
					params.addQueryStringParameter("phone", fphone.getText()
							.toString());
					params.addQueryStringParameter("code", fcode.getText().toString().trim());
					// Phone and code travel as query parameters, while the password goes in the
					// request body.
					params.addBodyParameter("password", fpassword_02
							.getText().toString());
					utils.send(HttpRequest.HttpMethod.POST, "http://api.remote.example:8000/api/AppHandler.ashx", params,
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									Toast.makeText(ForgetPassword.this, arg1+arg0.getMessage(), Toast.LENGTH_SHORT)
											.show();
								}

								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									try {
										JSONObject json = new JSONObject(arg0.result);
										switch (json.getInt("status")) {
										case 0:
											Toast.makeText(ForgetPassword.this, json.getString("msg"), Toast.LENGTH_SHORT)
											.show();
											break;
										case 1:
											Toast.makeText(ForgetPassword.this, json.getString("msg"), Toast.LENGTH_SHORT)
											.show();
									        	// Only a status 1 reply closes the screen; status 0
									        	// shows the server message and keeps the typed
									        	// values.
									        	finish();
											break;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}									
								}
							});

				}
			}
		} else {
			// Shown when any of the four fields is empty, before any password or code check.
			Toast.makeText(ForgetPassword.this, "请填写完整信息！", Toast.LENGTH_SHORT).show();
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
