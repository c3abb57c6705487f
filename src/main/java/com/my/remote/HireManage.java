/*
 * Hosts two tabs, DemandSide under "TAB1" and ServiceSide under "TAB2", and switches between them
 * through a radio group rather than the tab indicators. initTabHost must run before any radio
 * change, because it is what assigns host; the back view finishes the activity.
 */
package com.my.remote;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

public class HireManage extends TabActivity {
	private TabHost host;
	private RadioGroup rg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hire_manage);
		initBack();
		initTabHost();
		rg = (RadioGroup) findViewById(R.id.hire_rg);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Maps the checked button to a tab tag; any other id leaves the current tab.
				switch (arg1) {
				case R.id.hire_rb1:
					host.setCurrentTabByTag("TAB1");
					break;
				case R.id.hire_rb2:
					host.setCurrentTabByTag("TAB2");
					break;
				}
			}
		});
	}

	private void initTabHost() {
		host = getTabHost();
		host.addTab(TabAddView("TAB1", "A", new Intent(this, DemandSide.class)));
		host.addTab(TabAddView("TAB2", "B", new Intent(this, ServiceSide.class)));
	}

	/**
	 * Builds a spec whose content is the given activity intent, so it needs host assigned first.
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
