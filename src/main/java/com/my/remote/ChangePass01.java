/*
 * Changes the account password. The commit click runs upData, which requires all three fields and
 * checks that both new entries match. It then posts the old and new passwords as body parameters,
 * with action change_pass01 and the cached phone in the query string. On status 1 the new password
 * is also stored locally through Config.cachePassword and the screen closes.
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
 * 修改密码
 */
public class ChangePass01 extends Activity {

	@ViewInject(R.id.old_psw)
	private EditText old_psw;
	@ViewInject(R.id.new_psw01)
	private EditText new_psw01;
	@ViewInject(R.id.new_psw02)
	private EditText new_psw02;
	@ViewInject(R.id.pass_commit)
	private Button pass_commit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_pass_01);
		ViewUtils.inject(this);
		initBack();
	}
	
	@OnClick(R.id.pass_commit)
	private void onClick(View v){
		upData();
	}
	private void upData(){
		if(!TextUtils.isEmpty(old_psw.getText().toString())
				&& !TextUtils.isEmpty(new_psw01.getText().toString())
				&& !TextUtils.isEmpty(new_psw02.getText().toString())){
			// Mismatched new entries are rejected here before any request; the old password is
			// checked only by the server.
			if(!new_psw01.getText().toString().equals(new_psw02.getText().toString())){
				Toast.makeText(this, "两次密码不相同，请重输！", Toast.LENGTH_SHORT).show();
			}else{
				HttpUtils utils = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("action", "change_pass01");
				params.addQueryStringParameter("phone", Config.getCachedPhone(this));
				// Passwords go in the POST body, while action and phone stay in the query string.
				params.addBodyParameter("old_psw", old_psw.getText().toString());
				params.addBodyParameter("new_psw", new_psw01.getText().toString());
				utils.send(HttpRequest.HttpMethod.POST, "http://api.example:8000/api/AppHandler.ashx", params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								Toast.makeText(ChangePass01.this, arg1+ arg0.getMessage(), Toast.LENGTH_SHORT).show();
							}
							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								JSONObject object;
								try {
									object = new JSONObject(arg0.result);
									switch (object.getInt("status")) {
										case 0 :
											Toast.makeText(getApplicationContext(),object.getString("msg"), Toast.LENGTH_SHORT).show();
											break;
										case 1 :
											Toast.makeText(getApplicationContext(),object.getString("msg"), Toast.LENGTH_SHORT).show();
											// Cached only after the server confirms with status 1,
											// so status 0 or any other reply leaves the cached
											// password untouched.
											Config.cachePassword(getApplicationContext(), new_psw01.getText().toString());
											finish();
											break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// An unparsable reply is logged and also reported with a
									// toast; no status branch runs and the screen stays open.
									Toast.makeText(ChangePass01.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
			
		}else{
			Toast.makeText(this, "请填写完整信息后提交", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void initBack() {
		// Back closes the screen without sending anything.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
