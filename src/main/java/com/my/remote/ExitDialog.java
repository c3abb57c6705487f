/*
 * An exit confirmation screen that passes itself to MyApplycation's addActivity on creation.
 * Confirm sets result code 1 before finishing. Cancel finishes without a result, so the caller
 * gets the cancelled result.
 */
package com.my.remote;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.my.remote.utils.MyApplycation;

/**
 * 
 * 类名：ExitDialog
 * 
 * 用处：退出弹框
 * 
 */
public class ExitDialog extends Activity {

	private Button exit_cancal;
	private Button exit_sure;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog);
		MyApplycation.getInstence().addActivity(this);
		// Must run before initLintener, because both button fields are null until findViewById
		// assigns them.
		init();
		initLintener();
	}

	private void initLintener() {
		exit_cancal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		exit_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setResult(1);
				finish();
			}
		});
	}

	private void init() {
		exit_cancal = (Button) findViewById(R.id.exit_cancal);
		exit_sure = (Button) findViewById(R.id.exit_sure);
	}

}
