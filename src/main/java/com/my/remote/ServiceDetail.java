/*
 * Loads one service record by the id passed in the starting Intent and shows its fields in seven
 * text views. The request also carries the cached phone number. A status 1 answer fills the views,
 * and a status 0 answer shows the server's message instead.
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
import com.my.remote.utils.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 海上服务明细
 * 
 */
public class ServiceDetail extends Activity {

	@ViewInject(R.id.ser_det_name)
	private TextView name;// 姓名
	@ViewInject(R.id.ser_det_shop)
	private TextView shop;// 船名
	@ViewInject(R.id.ser_det_money)
	private TextView money;// 施工费
	@ViewInject(R.id.ser_det_time)
	private TextView time;// 施工时间
	@ViewInject(R.id.ser_det_shoptel)
	private TextView tel;// 海事电台
	@ViewInject(R.id.ser_det_phone)
	private TextView phone;// 联系电话
	@ViewInject(R.id.ser_det_content)
	private TextView content;// 施工内容

	/**
	 * Comes from the "id" extra, which SellService fills from the tapped row; it is null when the
	 * extra is absent.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_detail);
		id = getIntent().getStringExtra("id");
		// Injection happens before the request starts, so the fields are assigned by the time the
		// response writes to them.
		ViewUtils.inject(this);
		getData();
	}

	private void getData() {
		HttpUtils http = new HttpUtils();
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("action", "server_detail");
		rp.addQueryStringParameter("id", id);
		rp.addQueryStringParameter("phone",
				Config.getCachedPhone(ServiceDetail.this));
		http.send(HttpRequest.HttpMethod.GET, "http://api.example:8000/api/AppHandler.ashx", rp,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Shows only the message string passed to onFailure, without the
						// exception's own message.
						Toast.makeText(ServiceDetail.this, arg1, Toast.LENGTH_SHORT)
						.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject json = new JSONObject(arg0.result);
							// Any status other than 0 or 1 leaves every view unchanged.
							switch (json.getInt("status")) {
							case 0:
								Toast.makeText(ServiceDetail.this,
										json.getString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								// getString throws when a key is missing. The catch then logs the
								// error, leaving earlier views filled and later ones unchanged.
								name.setText(json.getString("name"));
								shop.setText(json.getString("shop"));
								money.setText(json.getString("money"));
								time.setText(json.getString("time"));
								tel.setText(json.getString("tel"));
								phone.setText(json.getString("phone"));
								content.setText(json.getString("content"));
								break;

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

}
