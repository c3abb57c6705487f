/*
 * Shows two embedded activity tabs, MyApplyTask under TAB1 and MyJoinTask under TAB2. Checking a
 * radio button switches tabs by tag, and the back view finishes the screen.
 */
package com.my.remote;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

/**
 * 事务管理：我发布的事务与我参与的事务
 */
public class TaskManage extends TabActivity {

	private RadioGroup rg;
	private TabHost host;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.task_manage);
		initBack();
		// Tabs are added before the radio listener is attached, so every tag that listener
		// switches to already exists.
		initTabHost();
		rg = (RadioGroup) findViewById(R.id.task_rg);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.task_rb1:
					host.setCurrentTabByTag("TAB1");
					break;
				case R.id.task_rb2:
					host.setCurrentTabByTag("TAB2");
					break;
				}
			}
		});
	}

	private void initTabHost() {
		host = getTabHost();
		host.addTab(TabAddView("TAB1", "A", new Intent(this, MyApplyTask.class)));
		host.addTab(TabAddView("TAB2", "B", new Intent(this, MyJoinTask.class)));
	}

	/**
	 * Builds a tab spec whose content is an embedded activity started from the given intent.
	 */
	private TabHost.TabSpec TabAddView(String tag, String label, Intent intent) {
		return host.newTabSpec(tag).setIndicator(label).setContent(intent);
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
