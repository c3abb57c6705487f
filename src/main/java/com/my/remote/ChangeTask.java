/*
 * Edits a task that is still waiting for bids. getData loads the task by id and fills either the
 * bid panel (type "2") or the reward panel (type "1"). It also records the amount currently held
 * in old_money. On confirm, the difference between the new held amount and old_money goes to
 * DiffTaskMoney. Only when that screen returns result 1 does upData send the edited task. The type
 * and old_money fields connect these steps and must reflect the loaded task before confirm is
 * pressed.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改等待投标中的事务
 */
public class ChangeTask extends Activity {
	@ViewInject(R.id.zhaobiao)
	private RadioButton zhaobiao;
	@ViewInject(R.id.xuanshang)
	private RadioButton xuanshang;
	@ViewInject(R.id.zhaobiao_id)
	private LinearLayout zhaobiao_id;
	@ViewInject(R.id.xuanshang_id)
	private LinearLayout xuanshang_id;
	@ViewInject(R.id.budget_01)
	private EditText budget_01;
	@ViewInject(R.id.budget_02)
	private EditText budget_02;
	@ViewInject(R.id.gold)
	private EditText gold;
	@ViewInject(R.id.money)
	private EditText money;
	@ViewInject(R.id.task_describe)
	private EditText describe;
	/**
	 * Task id taken from the launching intent, used for both loading and saving.
	 */
	private String id;
	/**
	 * "2" selects the bid form and "1" the reward form. It defaults to bid until the loaded task
	 * says otherwise.
	 */
	private String type = "2";
	/**
	 * Amount held before editing: the reward money for type "1" or the bid-money for type "2". It
	 * stays null if loading failed, which amount() treats as zero.
	 */
	private String old_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_task);
		ViewUtils.inject(this);
		id = getIntent().getStringExtra("id");
		getData();
	}

	private void getData() {
		HttpUtils utils = new HttpUtils();
		// Keeps xUtils' cached GET response for one second only, so reopening the screen soon
		// after shows fresh task data.
		utils.configDefaultHttpCacheExpiry(1000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "halldetail_task");
		params.addQueryStringParameter("id", id);
		utils.send(HttpRequest.HttpMethod.GET, "http://server.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ChangeTask.this, arg1 + arg0.getMessage(), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject object = new JSONObject(arg0.result);
							switch (object.getInt("status")) {
							case 0:
								Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
								break;
							case 1:
								describe.setText(object.getString("describe"));
								if ("1".equals(object.getString("reward_type"))) {
									money.setText(object.getString("money"));
									old_money = object.getString("money");
									xuanshang.setChecked(true);
									setType("1");
								} else {
									// A bid budget arrives as a range, for example "100-500",
									// which becomes "100" and "500". Text without a dash fills
									// only the first field.
									String[] budget = object.getString("money").split("-");
									budget_01.setText(budget.length > 0 ? budget[0] : "");
									budget_02.setText(budget.length > 1 ? budget[1] : "");
									gold.setText(object.getString("bid-money"));
									old_money = object.getString("bid-money");
								}
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Stores the type and shows only the matching panel, keeping the visible form consistent with
	 * what upData will send.
	 */
	private void setType(String t) {
		type = t;
		zhaobiao_id.setVisibility("2".equals(t) ? View.VISIBLE : View.GONE);
		xuanshang_id.setVisibility("1".equals(t) ? View.VISIBLE : View.GONE);
	}

	@OnClick({ R.id.back, R.id.zhaobiao, R.id.xuanshang, R.id.sure_change })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.zhaobiao:
			setType("2");
			break;
		case R.id.xuanshang:
			setType("1");
			break;
		case R.id.sure_change:
			// The bid form needs both budget ends and the reward form needs the money. Gold is
			// optional, and an empty value counts as zero.
			if ("2".equals(type) ? TextUtils.isEmpty(budget_01.getText().toString())
					|| TextUtils.isEmpty(budget_02.getText().toString()) : TextUtils.isEmpty(money.getText().toString())) {
				Toast.makeText(this, "请完善信息之后，重试...", Toast.LENGTH_SHORT).show();
				break;
			}
			// 托管金额（悬赏金或诚意金）的差价
			BigDecimal diff = amount("2".equals(type) ? gold.getText().toString() : money.getText().toString())
					.subtract(amount(old_money));
			Intent intent = new Intent(this, DiffTaskMoney.class);
			intent.putExtra("diff_money", diff.toPlainString());
			intent.putExtra("tag", diff.signum() > 0 ? "1" : diff.signum() < 0 ? "2" : "0");
			startActivityForResult(intent, 1);
			break;
		}
	}

	/**
	 * Empty or null text counts as zero. Any other text is parsed as a decimal.
	 */
	private BigDecimal amount(String s) {
		return TextUtils.isEmpty(s) ? BigDecimal.ZERO : new BigDecimal(s);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 from DiffTaskMoney saves the task. The request code is not checked.
		if (resultCode == 1) {
			upData();
		}
	}

	private void upData() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "change_task");
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("phone", Config.getCachedPhone(this));
		params.addQueryStringParameter("type", type);
		// The budget is always sent as "first-second". For a reward task with untouched fields
		// this is just "-".
		params.addQueryStringParameter("budget", budget_01.getText().toString() + "-" + budget_02.getText().toString());
		// Gold is sent only for bid tasks. Money is sent for either type.
		params.addQueryStringParameter("gold", "2".equals(type) ? gold.getText().toString() : "");
		params.addQueryStringParameter("money", money.getText().toString());
		params.addQueryStringParameter("content", describe.getText().toString());
		utils.send(HttpRequest.HttpMethod.GET, "http://server.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ChangeTask.this, arg1 + arg0.getMessage(), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject object = new JSONObject(arg0.result);
							Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
							if (object.getInt("status") == 1) {
								// Result 1 tells the caller that the task changed.
								setResult(1);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
