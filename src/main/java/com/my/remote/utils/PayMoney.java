/*
 * Reports a payment result to the listener without contacting any payment service. The result is
 * "1" after setPaidForTest(true), otherwise "0". The order id is "PAY" plus the current time in
 * milliseconds.
 */
package com.my.remote.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 在线支付服务的替身（stand-in for the online payment service）：不连接任何支付平台，
 * 回答"未支付"；只有测试自己调用 setPaidForTest(true) 后才回答"已支付"("1")。
 */
public class PayMoney {
	/**
	 * Static, so it applies to every instance.
	 */
	private static boolean paid;
	private successLinter linter;

	public interface successLinter {
		void success(String result, String orade_id);
	}

	public PayMoney(Activity activity, successLinter linter) {
		this.linter = linter;
	}

	public static void setPaidForTest(boolean paidForTest) {
		paid = paidForTest;
	}

	public void pay(String subject, double amount) {
		final String result = paid ? "1" : "0";
		final String orderId = "PAY" + System.currentTimeMillis();
		// Posted to the main looper, so the callback runs on the UI thread after pay returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				linter.success(result, orderId);
			}
		});
	}
}
