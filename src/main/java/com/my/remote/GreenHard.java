/*
 * An introduction screen with two actions: the release button opens Hall_Release, and the back
 * view closes this screen.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * 
 * 类名：GreenHard
 * 
 * 用处：小白
 * 
 */
public class GreenHard extends Activity {
	private Button release;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.greenhand);
		// initview must run before initjump, because release is null until findViewById assigns
		// it, and setting the click listener would then throw.
		initview();
		initBack();
		initjump();
	}
	private void initjump() {
		release.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GreenHard.this, Hall_Release.class);
				startActivity(intent);
			}
		});
	}
	private void initview() {
		release = (Button) findViewById(R.id.new_release);
	}
	private void initBack() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
