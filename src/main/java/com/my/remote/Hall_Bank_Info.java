/*
 * Shows the bank-information screen without a title bar. init wires its two controls after
 * setContentView, so the lookups find views in the hall_bank_info layout; the back image closes
 * the screen.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

/**
 * 输入银行信息（页面）
 */
public class Hall_Bank_Info extends Activity {
 private Button phone_sure;
 private ImageView hall_bank_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  requestWindowFeature(Window.FEATURE_NO_TITLE);	
		  setContentView(R.layout.hall_bank_info);
		  init();
	}
	private void init() {
		phone_sure = (Button) findViewById(R.id.phone_code);
		hall_bank_id = (ImageView) findViewById(R.id.hall_bank_id);
		//点击返回上一级页面
		hall_bank_id.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		  //点击验证码按钮 
		phone_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No finish() follows, so pressing back in Hall_Phone_Code returns to this screen.
				startActivity(new Intent(Hall_Bank_Info.this, Hall_Phone_Code.class));
			}
		});
		
	}
}
