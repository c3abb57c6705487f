/*
 * A confirmation screen that deletes one record on the server, named by the "id" extra of the
 * launching intent. Cancel just closes the screen. Confirm POSTs action del_msg with that id. A
 * status 1 reply shows the server message, sets result code 1 and closes the screen. A status 0
 * reply only shows the message and leaves the screen open, a network failure shows a toast, and an
 * unparseable reply is only logged.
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

import org.json.JSONException;
import org.json.JSONObject;

public class DelMsgDialog extends Activity {

	private String id;
	@ViewInject(R.id.del_cancal)
	private Button cancal;
	@ViewInject(R.id.del_sure)
	private Button sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.del_msg_dialog);
		// Read once here; delData later sends whatever this holds, which is null if the caller
		// gave no "id" extra.
		id = getIntent().getStringExtra("id");
		// Must follow setContentView, because injection binds the @ViewInject fields and the
		// @OnClick handler to views of this layout.
		ViewUtils.inject(this);
		
	}


	@OnClick({R.id.del_cancal,R.id.del_sure})
	private void onClick(View view){
		switch (view.getId()) {
		case R.id.del_cancal:
			finish();
			break;
		case R.id.del_sure:
			delData();
			break;
		}
	}

	private void delData() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "del_msg");
		params.addQueryStringParameter("id", id);
		utils.send(HttpRequest.HttpMethod.POST, "http://api.remote.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(DelMsgDialog.this, "请检查网络后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				try {
					JSONObject json = new JSONObject(res.result);
					// Status values other than 0 and 1 match no case, so nothing visible happens
					// and the dialog stays open.
					switch (json.getInt("status")) {
					case 0:
						Toast.makeText(DelMsgDialog.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(DelMsgDialog.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
						// Result code 1 with no data tells the starting activity that the deletion
						// succeeded; closing any other way leaves the default cancelled result.
						setResult(1);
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
