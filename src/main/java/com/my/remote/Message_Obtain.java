/*
 * Shows one message's details: it reads the "id" extra, requests "msg_detail" for it, and on
 * status 1 fills the recipient, sender, time and content views from the reply, while status 0
 * shows the server's msg as a toast.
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

/**
 * 消息详情
 *
 */
public class Message_Obtain extends Activity {
	private String id;
	@ViewInject(R.id.detail_acc)
	private TextView acc;
	@ViewInject(R.id.detail_send)
	private TextView send;
	@ViewInject(R.id.detail_time)
	private TextView time;
	@ViewInject(R.id.detail_con)
	private TextView con;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_obtain);
		id = getIntent().getStringExtra("id");
		// Injection looks the annotated views up in the layout, so it must follow setContentView
		// and come before the callback writes to them.
		ViewUtils.inject(this);
		
		getData();
	}
	/**
	 * 获取消息详情
	 */
	private void getData() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "msg_detail");
		params.addQueryStringParameter("id", id);
		utils.send(HttpRequest.HttpMethod.GET, "http://api.remote.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Failure only shows the library's message, and the detail views keep their layout
				// text.
				Toast.makeText(Message_Obtain.this, arg1, Toast.LENGTH_SHORT).show();
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					switch (jsonObject.getInt("status")) {
					case 0:
						Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						acc.setText(jsonObject.getString("mes_acc"));
						send.setText(jsonObject.getString("mes_send"));
						time.setText(jsonObject.getString("mes_time"));
						con.setText(jsonObject.getString("mes_con"));
						break;
						
					}
					
				} catch (JSONException e) {
					// A malformed or incomplete reply is only logged; no toast appears, and any
					// fields already set keep their values.
					e.printStackTrace();
				}
			}
		});
		
	}
}
