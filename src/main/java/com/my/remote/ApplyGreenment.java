/*
 * Shows the publishing agreement screen without a title bar, and the back view closes it with
 * finish().
 */
package com.my.remote;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 
 * 类名：ApplyGreenment
 * 
 * 用处：发布协议
 * 
 */
public class ApplyGreenment extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can only be requested before
		// the content view is installed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.apply_agreement);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
