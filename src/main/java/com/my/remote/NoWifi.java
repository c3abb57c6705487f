/*
 * Shown while there is no network. Tapping the refresh image asks HasNet for connectivity. If
 * connected, it logs in again with the cached phone and password (action login) and opens
 * Home_PageTab. Otherwise it starts a new copy of itself and finishes. Pressing back twice within
 * two seconds exits the process.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.my.remote.utils.Config;
import com.my.remote.utils.HasNet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络视图
 * 
 */
public class NoWifi extends Activity {
	private ImageView flash_view;// 刷新按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_wifi_view);
		init();
	}

	private void init() {
		flash_view = (ImageView) findViewById(R.id.flash_view);
		flash_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (HasNet.isConnectingToInternet(NoWifi.this)) {
					getData();
				} else {
					// Replaces this screen with a fresh instance of itself instead of leaving it
					// shown.
					Intent intent = new Intent(NoWifi.this, NoWifi.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * Time of the last back press. Starting at 0 means the first press is always more than 2000 ms
	 * later, so it only shows the toast.
	 */
	long firstTime = 0;

	// 两秒内再按一次物理返回键退出应用
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				Toast.makeText(NoWifi.this,
						getResources().getString(R.string.click_onemore),
						Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
				// Consuming the event stops the first press from closing the activity.
				return true;
			} else {
				// Reached when the gap is 2000 ms or less. For example, presses at t and t+1500
				// end the process.
				System.exit(0);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	// 登录连接
	private void getData() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "login");
		params.addQueryStringParameter("phone", Config.getCachedPhone(NoWifi.this));
		params.addBodyParameter("password",
				Config.getCachedPassword(NoWifi.this));
		utils.send(HttpRequest.HttpMethod.POST, "http://img.remote-app.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(NoWifi.this, "当前网络过慢，请稍后重试...",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject object = new JSONObject(arg0.result);
							int status = object.getInt("status");
							switch (status) {
							case 0:
								// A status-0 reply still opens the home screen, but first stores
								// token "0" through Config. A status-1 reply opens it without
								// touching the token.
								startActivity(new Intent(getApplicationContext(),
										Home_PageTab.class));
								Config.cacheToken(NoWifi.this, "0");
								finish();
								break;
							case 1:
								startActivity(new Intent(getApplicationContext(),
										Home_PageTab.class));
								finish();
								break;

							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

				});

	}

}
