/*
 * Lets the user place a bid on the item whose id arrives in the launching Intent. onCreate injects
 * the annotated views, then getData asks the server for the amount shown in tv_money. The date row
 * opens a picker that writes the chosen end date into show_time. The submit button runs upData,
 * which sends the id, cached phone, price, date and message as GET query parameters. On a status-1
 * reply the screen returns result code 100 to its caller and closes.
 */
package com.my.remote;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.my.remote.utils.Config;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 竞价页面
 */
public class Hall_Bid extends Activity {
	/**
	 * Reset to today's date each time the picker opens, only to seed the dialog's starting
	 * selection.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	@ViewInject(R.id.bid_back)
	private ImageView back;
	@ViewInject(R.id.bid_date_end)
	private LinearLayout date_end;
	@ViewInject(R.id.bid_show_time)
	private TextView show_time;
	@ViewInject(R.id.edit_price)
	private EditText ed_price;
	@ViewInject(R.id.say_edit)
	private EditText say;
	@ViewInject(R.id.bid_submit)
	private Button submit;
	/**
	 * Item id from the Intent extra "id", reused by both server requests.
	 */
	private String id;
	@ViewInject(R.id.tv_money)
	private TextView tv_money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hall_bid);
		// Injection must follow setContentView so the ViewInject ids resolve against the hall_bid
		// layout and the OnClick method gets bound.
		ViewUtils.inject(this);
		id=getIntent().getStringExtra("id");
		getData();
	}
	
	private void getData() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "hall_money");
		params.addQueryStringParameter("id", id);
		utils.send(HttpRequest.HttpMethod.GET,"http://api.freight.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(Hall_Bid.this, msg+error.getMessage(),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {

				try {
					JSONObject oj = new JSONObject(response.result);
					// Only status 0 and 1 are handled: 0 shows the server's msg text, 1 fills
					// tv_money with the money field.
					switch (oj.getInt("status")) {
					case 0: // 获取失败
						Toast.makeText(getApplicationContext(),
								oj.getString("msg"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						tv_money.setText(oj.getString("money"));
						break;
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing key lands here and shows a generic retry
					// message.
					e.printStackTrace();
					Toast.makeText(Hall_Bid.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
				}

			
			}

		});
	}

	
	private void upData() {
		// Price, chosen date and message must all be non-empty, otherwise nothing is sent and a
		// toast asks the user to fill them in. The price text is sent as typed, with no numeric
		// check here.
		if(!TextUtils.isEmpty(ed_price.getText().toString())&&!TextUtils.isEmpty(show_time.getText().toString())
				&&!TextUtils.isEmpty(say.getText().toString())){
			HttpUtils utils=new HttpUtils();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "hall_bid");
			params.addQueryStringParameter("id", id);
			// The phone number is read from Config's cache at submit time.
			params.addQueryStringParameter("phone", Config.getCachedPhone(Hall_Bid.this));
			params.addQueryStringParameter("price", ed_price.getText().toString());
			params.addQueryStringParameter("time", show_time.getText().toString());
			params.addQueryStringParameter("content", say.getText().toString());
			utils.send(HttpRequest.HttpMethod.GET,"http://api.freight.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String> (){

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(Hall_Bid.this, msg+error.getMessage(),
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					try {
						JSONObject oj = new JSONObject(response.result);
						switch (oj.getInt("status")) {
						case 0: // 获取失败
							Toast.makeText(getApplicationContext(),
									oj.getString("msg"), Toast.LENGTH_SHORT).show();
							break;
						case 1:
							Toast.makeText(getApplicationContext(),
									oj.getString("msg"), Toast.LENGTH_SHORT).show();
							// Result code 100 tells the launching activity the bid went through;
							// it is set before finish so the caller receives it.
							setResult(100);
							finish();
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(Hall_Bid.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
					}
				}
				
			});
		}else{
			Toast.makeText(this, "请填写以上信息后提交",
					Toast.LENGTH_SHORT).show();
		}
	}
	@OnClick({ R.id.bid_back, R.id.bid_date_end, R.id.bid_submit })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.bid_back:
			finish();
			break;
		case R.id.bid_date_end:
			endTime();
			break;
		case R.id.bid_submit:
			upData();
			break;
		default:
			break;
		}
	}
	//结束时间
	private void endTime() {
		// The dialog opens on today's date each time, not on a date picked earlier.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dialog = new DatePickerDialog(
			    Hall_Bid.this,
			    new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, so a picker month of 0 is written as 1;
						// months and days get no zero padding.
						show_time.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
					}
			    },
			    mYear, mMonth, mDay);
		dialog.show();
	}
}
