/*
 * Lets the user withdraw money from an account balance to a chosen bank card. onCreate starts an
 * asynchronous request that loads the user's bank cards into arrayList. Picking a card from the
 * popup stores its id in card_id. Pressing send checks the amount locally and then shows the
 * payment password dialog. Only when that dialog reports code 1 does moneyCash send the withdrawal
 * request. On success, a confirmation dialog sets result code 1 for the caller and closes the
 * screen.
 */
package com.my.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.my.remote.bean.Item;
import com.my.remote.utils.Config;
import com.my.remote.utils.EdittextUtil;
import com.my.remote.utils.PayPswDialog;
import com.my.remote.utils.ShowPopUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutMoney extends Activity {
	@ViewInject(R.id.cash_money)
	private EditText money;
	@ViewInject(R.id.card_number)
	private TextView card_number;
	@ViewInject(R.id.send_cash)
	private Button send;
	/**
	 * Bank cards returned by the server, shared with the selection popup; it is filled
	 * asynchronously, so it stays empty until the request succeeds.
	 */
	private ArrayList<Item> arrayList;
	/**
	 * Id of the selected card, reported by the popup listener; while it is empty the send button
	 * only shows the incomplete-input toast.
	 */
	private String card_id = "";
	@ViewInject(R.id.money)
	private TextView money_total;
	@ViewInject(R.id.select_bank)
	private LinearLayout select_card;
	/**
	 * Created in onCreate; its listener is the only path that calls moneyCash.
	 */
	private PayPswDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.out_money);
		arrayList = new ArrayList<Item>();
		// Runs before view injection; its callback only touches arrayList, which already exists by
		// this point.
		selectBank();
		ViewUtils.inject(this);
		EdittextUtil.setPricePoint(money);
		// The balance comes from the "money" extra and is parsed as a number again when the amount
		// is validated.
		money_total.setText(getIntent().getStringExtra("money"));
		dialog = new PayPswDialog(this, new PayPswDialog.DialogListenter() {
			@Override
			public void getCode(int code) {
				// Any other code from the password dialog leaves the withdrawal unsent.
				if (1 == code) {
					moneyCash();
				}
			}
		});
		initBack();
	}

	@OnClick({ R.id.select_bank, R.id.send_cash })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_bank:
			// The popup writes the chosen card into card_number and returns its id through the
			// listener.
			ShowPopUtil.showPop(select_card, arrayList, this, card_number,
					new ShowPopUtil.RadioButtonLintener() {

						@Override
						public void radiobuttonLintener(String id) {
							card_id = id;
						}
					});
			break;
		case R.id.send_cash:
			if (TextUtils.isEmpty(card_id)
					|| TextUtils.isEmpty(money.getText().toString())) {
				Toast.makeText(OutMoney.this, "请输入完整信息", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Rejects amounts that start with a dot: for example ".5" fails here before any
				// numeric parsing.
				if (money.getText().toString().subSequence(0, 1).equals(".")) {
					Toast.makeText(OutMoney.this, "请输入正确金额",
							Toast.LENGTH_SHORT).show();
				} else {
					// Checks against the shown balance first: with a balance of "100", entering
					// "150" gives the insufficient-balance toast.
					if (Double.parseDouble(money.getText().toString()) > Double
							.parseDouble(money_total.getText().toString())) {
						Toast.makeText(OutMoney.this, "账户余额不足",
								Toast.LENGTH_SHORT).show();
					} else if (Double.parseDouble(money.getText().toString()) > 20000) {
						Toast.makeText(OutMoney.this, "提现超过最大数额",
								Toast.LENGTH_SHORT).show();
					} else {
						dialog.show();
					}
				}
			}
			break;
		}
	}

	private void selectBank() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "select_bankYH");
		params.addQueryStringParameter("phone",
				Config.getCachedPhone(OutMoney.this));
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://app-server.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(OutMoney.this, R.string.get_data_fail,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject json = new JSONObject(arg0.result);
							// Status 0 shows the server's message, status 1 carries the card list,
							// and any other status is silently ignored.
							switch (json.getInt("status")) {
							case 0:
								Toast.makeText(OutMoney.this,
										json.getString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray array = json.getJSONArray("list");
								Type type = new TypeToken<LinkedList<Item>>() {
								}.getType();
								Gson gson = new Gson();
								LinkedList<Item> list = gson.fromJson(
										array.toString(), type);
								// Appends to arrayList rather than replacing it, so each
								// successful response adds its cards to those already held.
								for (int i = 0; i < list.size(); i++) {
									arrayList.add(list.get(i));
								}
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(OutMoney.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	/**
	 * Sends the phone, the amount exactly as typed and the selected card id as query parameters.
	 */
	private void moneyCash() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "out_money");
		params.addQueryStringParameter("phone",
				Config.getCachedPhone(OutMoney.this));
		params.addQueryStringParameter("money",
				money.getText().toString());
		params.addQueryStringParameter("id", card_id);
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://app-server.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(OutMoney.this, R.string.get_data_fail,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject json = new JSONObject(arg0.result);
							switch (json.getInt("status")) {
							case 0:
								Toast.makeText(OutMoney.this,
										json.getString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								// The dialog's button is the only path that reports success back
								// to the caller.
								new AlertDialog.Builder(OutMoney.this)
										.setTitle("信息")
										.setMessage(
												"提现申请提交成功，等待  示例平台  汇款处理!")
										.setNegativeButton("确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Result code 1 tells the launching activity that
														// the withdrawal request was accepted before this
														// screen closes.
														setResult(1);
														finish();
													}
												}).create().show();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(OutMoney.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void initBack() {
		this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
