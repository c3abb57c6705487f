/*
 * Shows details of one record whose id arrives in the "id" extra: onCreate binds views and sends a
 * single GET with action "hire_detail", the id and the cached phone. On status 1 the reply fills
 * five text views, and on status 0 its "msg" is shown; the back view just finishes.
 */
package com.my.remote;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.my.remote.utils.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class HireDetail extends Activity {
	private String id;
	@ViewInject(R.id.hire_shop)
	private TextView shop;
	@ViewInject(R.id.hire_money)
	private TextView money;
	@ViewInject(R.id.hire_shoptel)
	private TextView tel;
	@ViewInject(R.id.hire_content)
	private TextView content;
	@ViewInject(R.id.hire_phone)
	private TextView phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hire_detail);
		// Read before getData, which sends it as the "id" parameter.
		id = getIntent().getStringExtra("id");
		// Must run before getData so the callback finds its views bound.
		ViewUtils.inject(this);
		getData();
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getData() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "hire_detail");
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		utils.send(HttpMethod.GET, "http://server.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Only the failure message string is shown, not the exception.
				Toast.makeText(HireDetail.this, arg1, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject object = new JSONObject(arg0.result);
					// Other statuses are ignored and a JSON error is only logged, so the views
					// stay empty in both cases.
					switch (object.getInt("status")) {
					case 0:
						Toast.makeText(HireDetail.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						shop.setText(object.getString("shop"));
						money.setText(object.getString("money"));
						tel.setText(object.getString("tel"));
						phone.setText(object.getString("phone"));
						content.setText(object.getString("content"));
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
