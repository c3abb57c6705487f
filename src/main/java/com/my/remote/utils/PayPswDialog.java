/*
 * Shows a six-digit keypad dialog: digit keys append to psw and refresh six boxes, and the delete
 * key removes the last digit. The sixth digit sends the password and the cached phone to the
 * server with action check_paypsw. Status "1" closes the dialog and calls getCode(1); any other
 * status, or a network failure, clears the entry and shows a toast.
 */
package com.my.remote.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.my.remote.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入6位支付密码的对话框，服务器确认后回调 getCode(1)
 */
public class PayPswDialog {
	private static final int[] BOXES = { R.id.pay_box1, R.id.pay_box2, R.id.pay_box3, R.id.pay_box4,
			R.id.pay_box5, R.id.pay_box6 };
	/**
	 * Ordered so that index i is the key for digit i; show() relies on this when it binds each key
	 * to String.valueOf(i).
	 */
	private static final int[] KEYS = { R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two,
			R.id.pay_keyboard_three, R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_six,
			R.id.pay_keyboard_seven, R.id.pay_keyboard_eight, R.id.pay_keyboard_nine };
	private Activity activity;
	private DialogListenter listenter;
	private Dialog dialog;
	private View view;
	/**
	 * Holds at most six digits; reset by show() and by setPsw("") after a rejected or failed
	 * check.
	 */
	private String psw = "";

	public interface DialogListenter {
		void getCode(int code);
	}

	public PayPswDialog(Activity activity, DialogListenter listenter) {
		this.activity = activity;
		this.listenter = listenter;
	}

	public void show() {
		view = activity.getLayoutInflater().inflate(R.layout.input_pay_psw, null);
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// Cleared on every show so that a reopened dialog starts empty.
		psw = "";
		for (int i = 0; i < KEYS.length; i++) {
			final String digit = String.valueOf(i);
			view.findViewById(KEYS[i]).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Presses after six digits are ignored, so checkPsw runs once per full entry.
					if (psw.length() < 6) {
						setPsw(psw + digit);
						// For example, pressing 1, 2, 3, 4, 5, 6 sends "123456" as soon as the 6
						// is pressed.
						if (psw.length() == 6) {
							checkPsw();
						}
					}
				}
			});
		}
		view.findViewById(R.id.pay_keyboard_del).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (psw.length() > 0) {
					setPsw(psw.substring(0, psw.length() - 1));
				}
			}
		});
		dialog.show();
	}

	/**
	 * The only method that changes psw, which keeps the boxes in step: for "12", boxes 0 and 1
	 * show a dot and boxes 2 to 5 are empty.
	 */
	private void setPsw(String psw) {
		this.psw = psw;
		for (int i = 0; i < BOXES.length; i++) {
			((TextView) view.findViewById(BOXES[i])).setText(i < psw.length() ? "●" : "");
		}
	}

	private void checkPsw() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "check_paypsw");
		params.addQueryStringParameter("phone", Config.getCachedPhone(activity));
		// The phone goes in the query string, the password in the POST body.
		params.addBodyParameter("psw", psw);
		utils.send(HttpRequest.HttpMethod.POST, "http://api.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						setPsw("");
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							if ("1".equals(json.getString("status"))) {
								dialog.dismiss();
								listenter.getCode(1);
							} else {
								setPsw("");
								Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// On malformed JSON the dialog stays open with all six digits entered,
							// so only the delete key can clear them.
							e.printStackTrace();
						}
					}
				});
	}
}
