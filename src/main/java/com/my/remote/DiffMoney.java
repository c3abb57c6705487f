/*
 * Fetches a price-difference notice from the server (action diff_money) for the intent's job_id
 * and id plus the cached phone. A status 1 reply shows the returned content and stores its money
 * and tag values. Confirm hands money and tag back as extras with result code 1. Cancel finishes
 * without setting a result.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class DiffMoney extends Activity {

	@ViewInject(R.id.content)
	private TextView content;
	@ViewInject(R.id.pay_cancal)
	private Button cancal;
	@ViewInject(R.id.pay_sure)
	private Button sure;
	private String job_id;
	private String id;
	/**
	 * Set only by a status 1 reply; if confirm is pressed before that reply arrives, the returned
	 * extras are null.
	 */
	private String money;
	private String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diff_money);
		job_id = getIntent().getStringExtra("job_id");
		id = getIntent().getStringExtra("id");
		// Injection follows setContentView and precedes getMess, so content is bound before the
		// reply can write to it.
		ViewUtils.inject(this);
		getMess();
	}

	private void getMess() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "diff_money");
		params.addQueryStringParameter("job_id", job_id);
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		utils.send(HttpRequest.HttpMethod.GET, "http://api.remote.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(getApplicationContext(), arg1+arg0.getMessage(), Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> res) {
				try {
					JSONObject json = new JSONObject(res.result);
					switch (json.getInt("status")) {
					case 0:
						// optString yields an empty string when "msg" is absent, so a status 0
						// reply without a message shows an empty toast instead of throwing.
						Toast.makeText(DiffMoney.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						// The keys are read in order with getString; if "tag" is missing, content
						// and money are already set but tag keeps its old value and the exception
						// is only logged.
						content.setText(json.getString("content"));
						money = json.getString("money");
						tag = json.getString("tag");		
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});		
	}

	@OnClick({ R.id.pay_cancal, R.id.pay_sure })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_cancal:
			finish();
			break;
		case R.id.pay_sure:
			Intent intent = new Intent();
			intent.putExtra("money", money);
			intent.putExtra("tag", tag);
			// The caller receives money and tag as extras together with result code 1.
			setResult(1, intent);
			finish();
			break;
		}
	}
}
