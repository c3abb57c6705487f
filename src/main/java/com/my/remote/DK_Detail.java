/*
 * Hosts the detail screen of one item: a header filled from a GET request, and three tabs that are
 * each an Activity receiving the same id and loading their own part. onCreate injects the views,
 * reads the id, builds the tabs, wires the buttons and radio group, then sends the request. The
 * reply also stores tel, which the contact button later forwards.
 */
package com.my.remote;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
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

/*
 * 贷款详情界面
 */
public class DK_Detail extends TabActivity {
	private RadioGroup rg;
	private TabHost host;
	@ViewInject(R.id.dk_detail_img)
	private ImageView img;
	@ViewInject(R.id.dk_detail_title)
	private TextView title;
	@ViewInject(R.id.dk_detail_total)
	private TextView total;
	@ViewInject(R.id.dk_detail_num)
	private TextView number;
	@ViewInject(R.id.dk_detail_address)
	private TextView address;
	@ViewInject(R.id.dk_detail_good_er)
	private TextView good_er;

	// 联系他
	@ViewInject(R.id.relation_id)
	private Button relation_id;
	// 雇佣
	@ViewInject(R.id.relation_hire)
	private Button hire;

	/**
	 * id comes from the Intent and is passed to every tab and to HirePeople; tel stays null until
	 * the detail request succeeds.
	 */
	private String id, tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dk_detail);
		ViewUtils.inject(this);
		id = getIntent().getStringExtra("id");
		// Runs after id is read, since each tab Intent carries it; findinit follows injection
		// because it uses the injected buttons.
		inittabHost();
		findinit();
		getData();
	}

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "helper_detail");
		params.addQueryStringParameter("id", id);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://img.remote-app.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getApplicationContext(), arg1 + arg0.getMessage(), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject json = new JSONObject(arg0.result);
							switch (json.getInt("status")) {
							case 1:// 成功获取详情信息
								// The image is loaded only when the server returns a non-empty
								// path, which is appended to the site root; otherwise the layout's
								// image stays.
								if (!TextUtils.isEmpty(json.getString("img"))) {
									BitmapUtils bitmapUtils = new BitmapUtils(DK_Detail.this);
									bitmapUtils.display(img, "http://www.remote-app.example/" + json.getString("img"));
								}
								title.setText(json.getString("title"));
								total.setText(json.getString("total"));
								number.setText(json.getString("number"));
								address.setText(json.getString("address"));
								// Kept for the contact button rather than shown on screen.
								tel = json.getString("tel");
								good_er.setText(json.getString("good_er"));
								break;
							case 0:
								Toast.makeText(getApplicationContext(),
										json.getString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void inittabHost() {
		// Tabs are added as TAB2 (intro), TAB3 (integrity) and TAB1 (deals). TabHost shows the
		// first tab added, so the intro opens first, and the radio buttons switch tabs by tag
		// rather than by position.
		host = getTabHost();
		// 简介
		host.addTab(TabAddView(
				"TAB2",
				"B",
				new Intent(getApplicationContext(),DKDetail_Intro.class).putExtra("id", id)));
		// 信用
		host.addTab(TabAddView(
				"TAB3",
				"C",
				new Intent(getApplicationContext(),DKDetail_Integrity.class).putExtra("id", id)));
		// 成交
		host.addTab(TabAddView("TAB1", "A", new Intent(getApplicationContext(), DKDetail_Deal.class).putExtra("id", id)));
	}

	// 将 activity 加载到选项卡里面 - TAB展示标签管理
	private TabHost.TabSpec TabAddView(String tag, String title, Intent intent) {
		// The tag is what setCurrentTabByTag matches, the title is the indicator label, and the
		// Intent's activity becomes the tab content.
		return host.newTabSpec(tag)
				.setIndicator(title)
				.setContent(intent);
	}

	private void findinit() {
		// 联系他的信息
		relation_id.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the title currently shown and the stored tel; before the reply
						// arrives these are the layout's text and null.
						Intent intent = new Intent(DK_Detail.this, Relation.class);
						intent.putExtra("name", title.getText().toString());
						intent.putExtra("tel", tel);
						startActivity(intent);
					}
				});
		// 同意雇佣
		hire.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The cached token picks the path: "0" opens Loading for a result with
						// request code 100, "1" opens HirePeople with the title and id, and any
						// other value, null included, does nothing.
						if ("0".equals(Config.getCachedToken(DK_Detail.this))) {
							startActivityForResult(new Intent(DK_Detail.this,Loading.class), 100);
						} else if ("1".equals(Config.getCachedToken(DK_Detail.this))) {
							Intent intent = new Intent(DK_Detail.this, HirePeople.class);
							intent.putExtra("name", title.getText().toString());
							intent.putExtra("id", id);
							startActivity(intent);
						}
					}
				});
		rg = (RadioGroup) findViewById(R.id.select_title);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// select_01 maps to TAB1 (deals), select_02 to TAB2 (intro) and select_03
						// to TAB3 (integrity); other ids are ignored.
						switch (checkedId) {
						case R.id.select_01:
							host.setCurrentTabByTag("TAB1");
							break;
						case R.id.select_02:
							host.setCurrentTabByTag("TAB2");
							break;
						case R.id.select_03:
							host.setCurrentTabByTag("TAB3");
							break;
						}
					}
				});
		// 返回
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						DK_Detail.this.finish();
					}
				});
	}
}
