/*
 * Edits the cached user's personal description. The field is prefilled from the "adescri" intent
 * extra, and a non-empty value is posted to the server's change_describe action. On status 1 the
 * screen returns result 100 and closes.
 */
package com.my.remote;

import android.app.Activity;
import android.os.Bundle;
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
 * 修改个人描述
 */
public class ChangeSay extends Activity{
	@ViewInject(R.id.decribe_id)
	private EditText decribe;
	@ViewInject(R.id.decr_commit)
	private Button commit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_my_say);
		ViewUtils.inject(this);
		// The caller passes the current description under "adescri". Without that extra the field
		// starts empty.
		decribe.setText(getIntent().getStringExtra("adescri"));
		initBack();
	}

	@OnClick(R.id.decr_commit)
	private void onClick(View v){
		upData();
	}
	private void upData(){
		// TextUtils.isEmpty only rejects zero-length text, so a description made of spaces is
		// still sent.
		if(TextUtils.isEmpty(decribe.getText().toString())){
			Toast.makeText(this, "请填写描述后提交", Toast.LENGTH_SHORT).show();
		}else{
			HttpUtils utils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "change_describe");
			params.addQueryStringParameter("phone", Config.getCachedPhone(this));
			params.addQueryStringParameter("describe", decribe.getText().toString());
			utils.send(HttpRequest.HttpMethod.POST, "http://api.example:8000/api/AppHandler.ashx", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(ChangeSay.this, arg1+ arg0.getMessage(), Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							JSONObject object;
							try {
								object = new JSONObject(arg0.result);
								// Status 0 only shows the server message. Status 1 also sets
								// result 100 and finishes, and any other status does nothing.
								switch (object.getInt("status")) {
									case 0 :
										Toast.makeText(getApplicationContext(),object.getString("msg"), Toast.LENGTH_SHORT).show();
										break;
									case 1 :
										Toast.makeText(getApplicationContext(),object.getString("msg"), Toast.LENGTH_SHORT).show();
										setResult(100);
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
	private void initBack() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
