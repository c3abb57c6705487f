/*
 * Handles the first registration step. The user picks a province and then a city, chooses a user
 * type, enters a phone number, requests an SMS code, and sets a password. Selecting a province
 * loads the city list through a GetAddress listener, and selecting a city stores addr_id.
 * Requesting a code starts a 60-second countdown thread that posts button text to the handler,
 * while the server's returned code is kept in code_number. registerData checks every field
 * locally, including the code, then POSTs the registration. On success it caches the phone number
 * and closes the screen.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
import com.my.remote.bean.Item;
import com.my.remote.utils.Config;
import com.my.remote.utils.GetAddress;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第一步
 */
public class Register_One extends Activity {
	@ViewInject(R.id.sheng_id)
	private LinearLayout sheng_id;
	@ViewInject(R.id.shi_id)
	private LinearLayout shi_id;
	@ViewInject(R.id.sheng_text)
	private TextView sheng_text;
	@ViewInject(R.id.shi_text)
	private TextView shi_text;
	/**
	 * Province list loaded once in init and passed to the province popup.
	 */
	private ArrayList<Item> arrayList;
	/**
	 * Cities of the currently chosen province; it stays null until a province is picked.
	 */
	private ArrayList<Item> city;
	private GetAddress.proviceLinteren linteren;
	private GetAddress.cityLinteren cLinteren;
	@ViewInject(R.id.phone)
	private EditText phone;
	@ViewInject(R.id.code)
	private EditText code;
	@ViewInject(R.id.get_code_id)
	private Button get_code_id;
	@ViewInject(R.id.password_01)
	private EditText password_01;
	@ViewInject(R.id.password_02)
	private EditText password_02;
	@ViewInject(R.id.register)
	private Button register;
	@ViewInject(R.id.check)
	private CheckBox check;
	@ViewInject(R.id.agreement_id)
	private TextView agreement_id;
	@ViewInject(R.id.group)
	private RadioGroup group;
	/**
	 * Defaults to "0", matching the first radio button, so a user who never touches the group
	 * registers as type "0".
	 */
	private String user_type = "0";
	/**
	 * Id of the chosen city; it is empty until a city is picked and cleared whenever the province
	 * changes, which blocks registration.
	 */
	private String addr_id;
	/**
	 * The code value returned by the server; it stays null until a getCode request succeeds with
	 * status 1.
	 */
	private String code_number;
	/**
	 * Countdown seconds, written by the background thread and read by the handler on the main
	 * thread.
	 */
	private int num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		ViewUtils.inject(this);
		init();
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.button1:
					user_type = "0";
					break;
				case R.id.button2:
					user_type = "1";
					break;
				}
			}
		});
	}

	private void init() {
		addr_id = "";
		arrayList = GetAddress.getAddProvience(Register_One.this);
		linteren = new GetAddress.proviceLinteren() {

			@Override
			public void Lintener(String id) {
				// Reloads the city list for the newly chosen province, so the city popup always
				// shows that province's cities.
				city = GetAddress.getAddCity(Register_One.this, id);
			}
		};

		cLinteren = new GetAddress.cityLinteren() {

			@Override
			public void Lintener(String id) {
				addr_id = id;
			}
		};
	}

	@OnClick({ R.id.sheng_id, R.id.shi_id, R.id.register, R.id.agreement_id,
			R.id.get_code_id })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.sheng_id:
			GetAddress.showSheng(v, Register_One.this, sheng_id, sheng_text,
					arrayList, linteren, null);
			// Clears the previous city text and id, so a city from another province cannot be
			// submitted.
			shi_text.setText("");
			addr_id = "";
			break;
		case R.id.shi_id:
			// Requires a province first, because city is only loaded by the province listener.
			if (TextUtils.isEmpty(sheng_text.getText().toString())) {
				Toast.makeText(getApplicationContext(), "请选择省份",
						Toast.LENGTH_SHORT).show();
			} else {
				GetAddress.showCity(Register_One.this, shi_id, shi_text, city,
						cLinteren, null);
			}

			break;
		case R.id.agreement_id:
			startActivity(new Intent(getApplicationContext(), Agreement.class));
			break;
		case R.id.register:
			registerData();
			break;
		case R.id.get_code_id:
			if (TextUtils.isEmpty(phone.getText().toString())) {
				Toast.makeText(getApplicationContext(), "请输入手机号",
						Toast.LENGTH_SHORT).show();
			} else {
				// getCode does its own 11-digit check; the countdown below starts whenever the
				// field is non-empty.
				getCode();
				// Set to 60 before the thread starts, so the loop posts 61 messages, from "60s"
				// down to "0s", about one second apart.
				num = 60;
				// 倒计时期间按钮置灰
				get_code_id.setBackgroundColor(0xFFC0C0C0);
				get_code_id.setEnabled(false);
				new Thread() {

					@Override
					public void run() {

						while (num >= 0) {
							try {
								Message message = new Message();
								message.what = 1;
								// The message text holds num at the moment of sending, while num
								// itself keeps changing on the thread.
								message.obj = num + "s后重发";
								handler.sendMessage(message);
								Thread.sleep(1000);
								num--;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					}

				}.start();
			}
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				get_code_id.setText(msg.obj.toString());
				// Re-enabling depends on the shared num field rather than on the message, and it
				// restores the blue background and resend label once num reaches 0.
				if (num == 0) {
					get_code_id.setBackgroundResource(R.drawable.round_bule);
					get_code_id.setText("重新发送");
					get_code_id.setEnabled(true);
				}
				break;
			}
		};
	};

	private void getCode() {
		// The two length checks together accept only exactly 11 characters: for example, a
		// 10-digit number gets the wrong-number toast.
		if (!TextUtils.isEmpty(phone.getText().toString())
				&& phone.getText().toString().length() >= 11
				&& phone.getText().toString().length() <= 11) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "getcode");
			params.addQueryStringParameter("phone", phone.getText().toString());
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://app-server.example:8000/api/AppHandler.ashx", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String message) {
							Toast.makeText(Register_One.this,
									message + exception.getMessage(),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject json = new JSONObject(arg0.result);
								switch (json.getInt("status")) {
								case 0:
									Toast.makeText(Register_One.this,
											json.getString("msg"),
											Toast.LENGTH_SHORT).show();
									break;
								case 1:
									// Saved so that registerData can compare it with the code the
									// user types.
									code_number = json.getString("value");
									Toast.makeText(Register_One.this,
											json.getString("msg"),
											Toast.LENGTH_SHORT).show();
									break;
								case 2:
									Toast.makeText(Register_One.this,
											json.getString("msg"),
											Toast.LENGTH_SHORT).show();
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			Toast.makeText(this, "请输入正确手机号！", Toast.LENGTH_SHORT).show();
		}
	}

	private void registerData() {
		// Every field must be non-empty, a city must be chosen and the agreement box must be
		// ticked before anything else is checked.
		if (TextUtils.isEmpty(addr_id)
				|| TextUtils.isEmpty(user_type)
				|| TextUtils.isEmpty(phone.getText().toString())
				|| TextUtils.isEmpty(code.getText().toString())
				|| TextUtils.isEmpty(password_01.getText().toString())
				|| TextUtils.isEmpty(password_02.getText().toString())
				|| !check.isChecked()) {
			Toast.makeText(this, R.string.input_all_message, Toast.LENGTH_SHORT)
					.show();
		} else if (!password_01.getText().toString()
				.equals(password_02.getText().toString())) {
			Toast.makeText(this, R.string.password_no_same, Toast.LENGTH_SHORT)
					.show();
		} else if (!code.getText().toString().trim().equals(code_number)) {
			Toast.makeText(this, R.string.code_no_true, Toast.LENGTH_SHORT)
					.show();
		} else {
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "register");
			params.addQueryStringParameter("user", user_type);
			params.addQueryStringParameter("address", addr_id);
			params.addQueryStringParameter("phone", phone.getText().toString());
			params.addQueryStringParameter("code", code.getText().toString().trim());
			// The password goes in the POST body, while the other fields are sent as query
			// parameters.
			params.addBodyParameter("password", password_02.getText()
					.toString());
			http.send(HttpRequest.HttpMethod.POST,
					"http://app-server.example:8000/api/AppHandler.ashx", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0,
								String message) {
							Toast.makeText(
									Register_One.this,
									message + arg0.getMessage(),
									Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {

							try {
								JSONObject json = new JSONObject(arg0.result);
								switch (json.getInt("status")) {
								case 0:
									Toast.makeText(Register_One.this,
											json.getString("msg"),
											Toast.LENGTH_SHORT).show();
									break;
								case 1:
									Toast.makeText(Register_One.this,
											json.getString("msg"),
											Toast.LENGTH_SHORT).show();
									// The phone number is cached only when the server accepts the
									// registration, and then this step closes.
									Config.cachePhone(Register_One.this,
											phone.getText().toString());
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
}
