/*
 * Login screen used for a result. The login button checks both fields, then POSTs action login
 * with the phone in the query string and the password in the body. On status 1 it caches phone,
 * password, token and type through Config and finishes with result code 100. The register and
 * forgot-password links open their own screens on top without closing this one. Failures show the
 * server message or the HTTP error, while a JSON error is only logged.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

public class Loading extends Activity {

	@ViewInject(R.id.load_id)
	private Button load_id;
	@ViewInject(R.id.register)
	private TextView register;
	@ViewInject(R.id.forget_psw)
	private TextView forget_psw;
	@ViewInject(R.id.lphone)
	private EditText lphone;
	@ViewInject(R.id.lpassword)
	private EditText lpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);
		ViewUtils.inject(this);
		initBack();
	}

	/**
	 * One handler for three views, bound by xUtils. Unknown ids fall to default.
	 */
	@OnClick({ R.id.load_id, R.id.register, R.id.forget_psw })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.load_id:
			getData();
			break;

		case R.id.forget_psw:

			Intent intent2 = new Intent(getApplicationContext(),
					ForgetPassword.class);
			startActivity(intent2);
			break;

		case R.id.register:

			Intent intent1 = new Intent(getApplicationContext(),
					Register_One.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	private void getData() {
		// An empty phone or password stops here, before any request is made, and shows the
		// name_not_null string.
		if (TextUtils.isEmpty(lphone.getText().toString())
				|| TextUtils.isEmpty(lpassword.getText().toString())) {
			Toast.makeText(this, R.string.name_not_null, Toast.LENGTH_SHORT)
					.show();
		} else {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "login");
			params.addQueryStringParameter("phone", lphone.getText().toString());
			// The password is a body parameter of the POST, while action and phone travel in the
			// URL query.
			params.addBodyParameter("password", lpassword.getText()
					.toString());
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://img.appserver.example:8000/api/AppHandler.ashx", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(Loading.this, msg + error.getMessage(),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							JSONObject obj;
							try {
								obj = new JSONObject(responseInfo.result);
								switch (obj.getInt("status")) {
								case 0:

									Toast.makeText(Loading.this,
											obj.getString("msg"),
											Toast.LENGTH_SHORT).show();
									break;

								case 1:
									// The phone cached here is the one the server returns, not the
									// text field. The password comes from the field, since the
									// reply carries none.
									Config.cachePhone(Loading.this,
											obj.getString("phone"));
									Config.cachePassword(Loading.this, lpassword
											.getText().toString());
									Config.cacheToken(Loading.this,
											obj.getString("token"));
									Config.cacheType(Loading.this,
											obj.getString("type"));
									// Result code 100 tells the caller the login succeeded. It
									// must be set before finish() for the caller to receive it.
									setResult(100);
									finish();
									break;

								default:
									break;
								}
							} catch (JSONException e) {
								// A missing key such as token or type aborts the caching midway.
								// Fields already cached stay written and the screen stays open.
								e.printStackTrace();
							}
						}
					});
		}
	}

	/*
	 * 监听器
	 */
	private void initBack() {
		// Finishing without setResult gives the caller the default canceled code.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
