/*
 * Shows the hire request screen. Its agreement text opens ApplyGreenment, and its back button
 * closes the screen.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/*
 * 雇佣请求
 */
public class DK_Hire extends Activity {
	@ViewInject(R.id.agreement_id)
	private TextView agreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dk_hire);
		// Binds the agreement field and the @OnClick handler below, so it must follow
		// setContentView.
		ViewUtils.inject(this);
		findinit();
	}

	/**
	 * Bound to agreement_id by ViewUtils.inject; the switch checks the id again before starting
	 * ApplyGreenment.
	 */
	@OnClick(R.id.agreement_id)
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.agreement_id:
			startActivity(new Intent(this, ApplyGreenment.class));
			break;
		}
	}

	// 点击事件
	private void findinit() {
		// 返回
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						DK_Hire.this.finish();
					}
				});
	}
}
