/*
 * Lets the user rate a task whose id, title, money and icon path arrive as intent extras. A radio
 * group maps the chosen rating to a type code. The submit button sends the text, rating, task id
 * and cached phone number to the server, and the screen closes only when the server answers with
 * status 1.
 */
package com.my.remote;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.my.remote.utils.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAppraise extends Activity{

	@ViewInject(R.id.appraise_title) private TextView title;
	@ViewInject(R.id.appraise_money) private TextView money;
	@ViewInject(R.id.appraise_icon) private ImageView icon;
	@ViewInject(R.id.my_content) private EditText content;
	@ViewInject(R.id.appraise_id) private Button appraise;
	@ViewInject(R.id.type_group) private RadioGroup type;
	@ViewInject(R.id.good) private RadioButton good;
	@ViewInject(R.id.middle) private RadioButton middle;
	@ViewInject(R.id.no_good) private RadioButton no_good;
	
	private String id;
	/**
	 * Rating code sent as "type": good is "0", middle "1", no_good "2". It starts at "0", so
	 * submitting without touching the group sends the good code.
	 */
	private String type_id = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_appraise);
		id = getIntent().getStringExtra("id");
		ViewUtils.inject(this);
		title.setText(getIntent().getStringExtra("title"));
		money.setText(getIntent().getStringExtra("money"));
		// With no icon extra, the image view keeps whatever its layout gives it.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("icon"))){
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.display(icon, "http://www.site.example/" + getIntent().getStringExtra("icon"));
		}
		initBack();
		type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id leaves type_id unchanged.
				switch (checkedId) {
				case R.id.good:
					type_id = "0";
					break;
				case R.id.middle:
					type_id = "1";
					break;
				case R.id.no_good:
					type_id = "2";
					break;
				}
			}
		});
	}
	
	/**
	 * This toast appears as soon as the request is queued, before any reply; the server's msg
	 * toast follows later.
	 */
	@OnClick(R.id.appraise_id)
	private void onClick(View v){
		upData();
		Toast.makeText(this, "发表评价", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Every field, including the free-text content, goes in the query string even though the
	 * method is POST; empty content is sent as is.
	 */
	private void upData() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "my_aprise");
		params.addQueryStringParameter("phone",Config.getCachedPhone(this));
		params.addQueryStringParameter("id",id);
		params.addQueryStringParameter("content",content.getText().toString());
		params.addQueryStringParameter("type",type_id);
		utils.send(HttpRequest.HttpMethod.POST, "http://server.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(MyAppraise.this.getApplicationContext(), arg1+arg0.getMessage(), Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject object = new JSONObject(arg0.result);
					switch (object.getInt("status")) {
					case 0:
						Toast.makeText(MyAppraise.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
						break;
					// Only status 1 closes the screen; status 0 keeps it open with the server's
					// message, and JSON parse errors are only logged.
					case 1:
						Toast.makeText(MyAppraise.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
						MyAppraise.this.finish();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The back control closes the screen without sending anything.
	 */
	private void initBack() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyAppraise.this.finish();
			}
		});
	}
}
