/*
 * Lets the cached user set or change a six-digit payment password through two calls to the same
 * server handler. On creation, havePsw asks the server whether a password already exists. The
 * answer decides which layout is inflated, and the views are injected only after that reply
 * arrives. The confirm button validates the new password locally and then posts it through setPsw.
 * When the screen shows a field for the old password, its value is sent too. The screen closes
 * only when the server reports status 1.
 */
package com.my.remote;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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

/**
 * 设置支付密码（已有支付密码时凭原密码修改）
 */
public class ChangePayPsw extends Activity {
	@ViewInject(R.id.old_psw)
	private EditText old_psw;
	@ViewInject(R.id.new_paypsw)
	private EditText new_paypsw;
	@ViewInject(R.id.set_paypsw)
	private EditText set_paypsw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// No content view is set here, so the injected EditText fields stay null until havePsw's
		// reply inflates a layout and runs ViewUtils.inject.
		havePsw();
	}

	/**
	 * Checks the entry locally before any network call. For example, "12345" or "12a456" fails the
	 * \d{6} test, while "123456" passes only if the confirmation field holds exactly the same
	 * text.
	 */
	@OnClick(R.id.sure_change)
	private void onClick(View v) {
		String psw = new_paypsw.getText().toString();
		if (!psw.matches("\\d{6}")) {
			Toast.makeText(this, "请输入6位数字支付密码", Toast.LENGTH_SHORT).show();
		} else if (!psw.equals(set_paypsw.getText().toString())) {
			Toast.makeText(this, "两次输入的支付密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			setPsw(psw);
		}
	}

	/**
	 * 有支付密码显示修改页面，没有显示设置页面
	 */
	private void havePsw() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "have_paypsw");
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		http.send(HttpRequest.HttpMethod.GET, "http://api.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ChangePayPsw.this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject json = new JSONObject(arg0.result);
							// A status of 1 means a password already exists, so the change layout
							// is used; any other status uses the set layout. Injection must follow
							// setContentView so the annotated fields bind to views of the chosen
							// layout.
							setContentView(json.getInt("status") == 1 ? R.layout.change_pay_psw : R.layout.set_pay_psw);
							ViewUtils.inject(ChangePayPsw.this);
							findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									finish();
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void setPsw(String psw) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "set_paypsw");
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		// old_psw is null when injection did not bind it, and in that case an empty old password
		// is sent.
		params.addBodyParameter("old_psw", old_psw == null ? "" : old_psw.getText().toString());
		params.addBodyParameter("psw", psw);
		http.send(HttpRequest.HttpMethod.POST, "http://api.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ChangePayPsw.this, arg1, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject json = new JSONObject(arg0.result);
							Toast.makeText(ChangePayPsw.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							// The server message is shown for every parsed reply, but only status
							// 1 closes the screen.
							if (json.getInt("status") == 1) {
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
