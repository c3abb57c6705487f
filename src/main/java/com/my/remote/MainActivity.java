/*
 * Complaint screen: tapping the kanjian row shows the hidden input area and toggles the soft
 * keyboard, and the back view closes the activity.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 
 * 项目名称：Remote   
 * 类描述：投诉   
 */
public class MainActivity extends Activity {
	private LinearLayout kanjian;
	private LinearLayout input;
	private EditText put;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.complain);
		init();
		initBack();
	}
	private void init() {
		kanjian = (LinearLayout) findViewById(R.id.kanjian);
		input = (LinearLayout) findViewById(R.id.input);
		put = (EditText) findViewById(R.id.put);
		
		kanjian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				input.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// This toggles rather than shows, so a second tap hides the keyboard while the
				// input area stays visible.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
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
