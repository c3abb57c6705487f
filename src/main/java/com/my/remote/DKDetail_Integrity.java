/*
 * Shows four verification flags (name, bank, phone, email) for the id passed in the Intent.
 * onCreate sets the layout, injects the four annotated TextViews and then calls getData. The GET
 * callback of getData sets each view's background from the reply. Injection must come first,
 * because the callback writes to those fields.
 */
package com.my.remote;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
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

import org.json.JSONException;
import org.json.JSONObject;

public class DKDetail_Integrity extends Activity {
	@ViewInject(R.id.dk_name)
	private TextView name;
	@ViewInject(R.id.dk_bank)
	private TextView bank;
	@ViewInject(R.id.dk_phone)
	private TextView phone;
	@ViewInject(R.id.dk_email)
	private TextView email;
	/**
	 * Item id from the launching Intent, sent as the id query parameter.
	 */
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dkdetail_integrity);
		id=getIntent().getStringExtra("id");
		// Needs the layout set just above so the ViewInject ids resolve inside it.
		ViewUtils.inject(this);
		getData();
	}

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "helper_approve");
		params.addQueryStringParameter("id", id);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://img.remote-app.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
							public void onFailure(HttpException arg0, String arg1) {
								Toast.makeText(getApplicationContext(),
										arg1 + arg0.getMessage(), Toast.LENGTH_SHORT).show();
							}

					@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								try {
									JSONObject json = new JSONObject(arg0.result);
									// Status 1 sets the flags, status 0 toasts the server message,
									// and any other status is ignored.
									switch (json.getInt("status")) {
									case 1:
										// Only the exact string "1" selects attestation_img; any
										// other value, such as "0" or an empty string, selects
										// attestation_img01. The same rule repeats for bank, phone
										// and email.
										if (json.getString("name").equals("1")) {
											name.setBackgroundResource(R.drawable.attestation_img);
										} else {
											name.setBackgroundResource(R.drawable.attestation_img01);
										}
										if (json.getString("bank").equals("1")) {
											bank.setBackgroundResource(R.drawable.attestation_img);
										} else {
											bank.setBackgroundResource(R.drawable.attestation_img01);
										}
										if (json.getString("phone").equals("1")) {
											phone.setBackgroundResource(R.drawable.attestation_img);
										} else {
											phone.setBackgroundResource(R.drawable.attestation_img01);
										}
										if (json.getString("email").equals("1")) {
											email.setBackgroundResource(R.drawable.attestation_img);
										} else {
											email.setBackgroundResource(R.drawable.attestation_img01);
										}
										break;
									case 0:
										Toast.makeText(getApplicationContext(),
												json.getString("msg"),
												Toast.LENGTH_SHORT).show();
										break;
									}
								} catch (JSONException e) {
									// A missing key stops the update partway: flags set before it
									// keep their new background, later ones keep the layout's, and
									// only a stack trace is printed.
									e.printStackTrace();
								}
							}
						});
	}
}
