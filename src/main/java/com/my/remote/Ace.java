/*
 * Confirmation screen for one item, whose id arrives in the "id" extra. Cancel just closes the
 * screen. Confirm sends an "ace" request with that id and the cached phone. On status 1 it shows
 * the server message, sets result code 1 and finishes so the caller can react; on status 0 it only
 * shows the message and keeps the screen open.
 */
package com.my.remote;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class Ace extends Activity {

	private String id;
	@ViewInject(R.id.ace_cancal)
	private Button cancal;
	@ViewInject(R.id.ace_sure)
	private Button sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_ace);
		// getStringExtra returns null when the caller sent no "id" extra.
		id = getIntent().getStringExtra("id");
		ViewUtils.inject(this);
	}

	@OnClick({ R.id.ace_cancal, R.id.ace_sure })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.ace_cancal:
			finish();
			break;
		case R.id.ace_sure:
			jobAce();
			break;
		}
	}

	private void jobAce() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "ace");
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://img.remote-api.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(Ace.this,
								arg1 + arg0.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject object = new JSONObject(arg0.result);
							// Statuses other than 0 and 1 are ignored silently, and the screen
							// stays open.
							switch (object.getInt("status")) {

							case 0:
								Toast.makeText(getApplicationContext(),
										object.getString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								Toast.makeText(getApplicationContext(),
										object.getString("msg"),
										Toast.LENGTH_SHORT).show();
								// Result code 1 must be set before finish so that it is delivered
								// to the starting activity's onActivityResult.
								setResult(1);
								finish();
								break;
							}

						} catch (JSONException e) {
							// A reply that is not valid JSON is only logged, and the screen stays
							// open.
							e.printStackTrace();
						}
					}
				});
	}
}
