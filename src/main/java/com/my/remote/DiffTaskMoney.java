/*
 * Builds a confirmation text from the intent's diff_money and tag extras without contacting the
 * server. Confirm returns result code 1 with an empty intent; cancel leaves the default cancelled
 * result.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class DiffTaskMoney extends Activity {

	@ViewInject(R.id.content)
	private TextView content;
	@ViewInject(R.id.pay_cancal)
	private Button cancal;
	@ViewInject(R.id.pay_sure)
	private Button sure;
	private String money;
	private String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diff_money);
		money = getIntent().getStringExtra("diff_money");
		tag = getIntent().getStringExtra("tag");
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		// Tag "1" asks to pay the difference, tag "2" shows a refund and tag "0" confirms a
		// content-only change; any other tag keeps the layout's own text.
		if("1".equals(tag)){
	content.setText("你修改了事务的悬赏（诚意金）的金额，需要支付差价金额为："+money+"元，请问是否确认修改？");
		}else if("2".equals(tag)){
			// Shows the absolute value, so a money value of "-12.5" is displayed as 12.5;
			// parseDouble throws NumberFormatException for null or non-numeric money.
			content.setText("你修改了事务的悬赏（诚意金）的金额，退还差价金额为："+Math.abs(Double.parseDouble(money))+"元，请问是否确认修改？");
		}else if ("0".equals(tag)) {
			content.setText("是否确认修改内容？");
		}
		
	}

	@OnClick({ R.id.pay_cancal, R.id.pay_sure })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_cancal:
			finish();
			break;
		case R.id.pay_sure:
			Intent intent = new Intent();
			setResult(1, intent);
			finish();
			break;
		}
	}
}
