/*
 * Shows the signed-in user's profile and opens the screens that edit it. onCreate inflates the
 * layout and binds fields and click handlers through ViewUtils. getData then fetches the profile
 * for the cached phone and fills the four text views from the JSON reply. Edit screens are started
 * with request code 100. onActivityResult reloads the profile when a screen returns result code
 * 100, and opens Login when request 100 ends with result code 1.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.my.remote.utils.MyApplycation;

import org.json.JSONException;
import org.json.JSONObject;

public class Account extends Activity {

	@ViewInject(R.id.change_nick_id)
	private LinearLayout change_nick_id;
	@ViewInject(R.id.change_pass01_id)
	private LinearLayout change_pass01_id;
	@ViewInject(R.id.change_address_id)
	private LinearLayout change_address_id;
	@ViewInject(R.id.change_say_id)
	private LinearLayout change_say_id;
	@ViewInject(R.id.change_phone_id)
	private LinearLayout change_phone_id;
	@ViewInject(R.id.change_pass02_id)
	private LinearLayout change_pass02_id;
	@ViewInject(R.id.anick)
	private TextView anick;
	@ViewInject(R.id.aaddress)
	private TextView aaddress;
	@ViewInject(R.id.adescri)
	private TextView adescri;
	@ViewInject(R.id.aphone)
	private TextView aphone;
	@ViewInject(R.id.exit_id)
	private Button exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account);
		MyApplycation.getInstence().addActivity(this);
		// Injection runs after setContentView because it looks the annotated views up in the
		// inflated layout; getData and initBack rely on those fields being set by then.
		ViewUtils.inject(this);
		getData();
		initBack();
	}

	/**
	 * ViewUtils binds this private method to the seven view ids listed here, so a new row needs
	 * both its id in this list and a case below.
	 */
	@OnClick({ R.id.change_nick_id, R.id.change_pass01_id,
			R.id.change_address_id, R.id.change_say_id, R.id.change_phone_id,
			R.id.change_pass02_id, R.id.exit_id })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_nick_id:
			Intent intent01 = new Intent(getApplicationContext(),
					ChangeNick.class);
			// The current nickname is passed along so the edit screen can start from it; the
			// address and phone screens get no extra.
			intent01.putExtra("name", anick.getText().toString());
			startActivityForResult(intent01, 100);
			break;
		case R.id.change_pass01_id:
			// Both password screens use plain startActivity, so their return never reaches
			// onActivityResult and the profile is not reloaded after them.
			Intent intent02 = new Intent(getApplicationContext(),
					ChangePass01.class);
			startActivity(intent02);
			break;
		case R.id.change_address_id:
			Intent intent03 = new Intent(getApplicationContext(),
					ChangeAddress.class);
			startActivityForResult(intent03, 100);
			break;
		case R.id.change_say_id:
			Intent intent04 = new Intent(getApplicationContext(),
					ChangeSay.class);
			intent04.putExtra("adescri", adescri.getText().toString());
			startActivityForResult(intent04, 100);
			break;
		case R.id.change_phone_id:
			Intent intent05 = new Intent(getApplicationContext(),
					ChangePhone.class);
			startActivityForResult(intent05, 100);
			break;
		case R.id.change_pass02_id:
			Intent intent06 = new Intent(getApplicationContext(),
					ChangePayPsw.class);
			startActivity(intent06);
			break;
		case R.id.exit_id:
			Intent intent = new Intent(getApplicationContext(),
					ExitDialog.class);
			startActivityForResult(intent, 100);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any screen that finishes with result 100 triggers a reload, whatever request code it was
		// started with.
		if (resultCode == 100) {
			getData();
		}
		if (requestCode == 100 && resultCode == 1) {
			try {
				// The 100 ms pause runs on the main thread before Login is started.
				Thread.sleep(100);
				Intent intent = new Intent(Account.this,
						Login.class);
				startActivity(intent);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		// An expiry of 0 keeps the profile request from being answered out of the HttpUtils cache,
		// so a reload after an edit shows the new values.
		httpUtils.configDefaultHttpCacheExpiry(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "user_message");
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://img.remote-api.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(Account.this, arg1 + arg0.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
 
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject object = new JSONObject(arg0.result);
							// Status 0 carries an error text in msg and status 1 carries the
							// profile; any other status leaves the views as they were.
							switch (object.getInt("status")) {
							case 0:
								Toast.makeText(getApplicationContext(),
										object.getString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								anick.setText(object.getString("nick"));
								// An empty address is replaced by a fixed prompt asking the user
								// to set one.
								if (!TextUtils.isEmpty(object
										.getString("address"))) {
									aaddress.setText(object
											.getString("address"));
								} else {
									aaddress.setText("请设置所在地");
								}
								adescri.setText(object.getString("describe"));
								String phone = object.getString("phone");
								// mask the middle four digits
								phone = phone.substring(0, 3) + "****" + phone.substring(7);
								aphone.setText(phone);
								break;
							}
						} catch (JSONException e) {
							// A malformed reply is only logged, and the views keep their previous
							// text.
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * 初始化返回键
	 */
	private void initBack() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
