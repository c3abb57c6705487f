/*
 * Shows the details of one server entry. The id from the launching Intent is sent with action
 * get_server to the AppHandler endpoint. A status-1 JSON reply fills the injected text views, and
 * it also loads the image view when an image path is present. A status-0 reply shows the server's
 * msg as a toast, and any other status leaves the views unchanged.
 */
package com.my.remote;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的服务器-查看详情
 * 
 */
public class MyServerDetail extends Activity {
	private String id; // 编号
	@ViewInject(R.id.rele_title)
	private TextView title; // 标题
	@ViewInject(R.id.rele_img)
	private ImageView img; // 图片
	@ViewInject(R.id.rele_class)
	private TextView classes; // 类别
	@ViewInject(R.id.rele_money)
	private TextView money; // 价格
	@ViewInject(R.id.rele_unit)
	private TextView unit; // 单位
	@ViewInject(R.id.rele_time)
	private TextView time; // 时间
	@ViewInject(R.id.rele_content)
	private TextView content; // 详情

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_server_detail);
		// getServerDetail sends this field as a request parameter, so it must be read before the
		// call at the end of onCreate.
		id = getIntent().getStringExtra("id");
		// Fills the @ViewInject fields. It must run after setContentView, and before any response
		// can reach the views.
		ViewUtils.inject(this);
		initBack();
		getServerDetail();
	}

	// 获取详情数据
	private void getServerDetail() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("action", "get_server");
		params.put("id", id);
		client.get("http://img.remote-app.example:8000/api/AppHandler.ashx", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int status = response.getInt("status");
					switch (status) {
					case 0:
						Toast.makeText(MyServerDetail.this,
								response.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						break;
					case 1:
						title.setText(response.getString("title"));
						classes.setText(response.getString("classesname"));
						money.setText(response.getString("money"));
						unit.setText(response.getString("unitname"));
						time.setText(response.getString("time"));
						content.setText(response.getString("content"));
						// The img value is a path relative to the site root. An empty value skips
						// the download, so the image view keeps its layout default.
						if (!TextUtils.isEmpty(response.getString("img"))) {
							BitmapUtils bitmapUtils = new BitmapUtils(
									MyServerDetail.this);
							bitmapUtils.display(img, "http://www.remote-app.example/"
									+ response.getString("img"));
						}
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					// A missing key or a non-integer status ends parsing here. Views that were set
					// before the failing key stay filled, and no toast is shown.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(MyServerDetail.this, "获取服务器数据故障，请重试",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Forwards to the string overload, so a JSON error body and a plain failure show
				// the same toast.
				onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
			}
		});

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
