/*
 * Hosts two tabs whose contents are the MyJob and MyJoin activities, switched by a RadioGroup
 * rather than the tab indicators. initTabHost must run before the group's listener fires, since
 * the listener uses host.
 */
package com.my.remote;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

public class AppraiseTab extends TabActivity {

	private RadioGroup rg;
	private TabHost host;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appraise_tab);
		initBack();
		initTabHost();
		rg = (RadioGroup) findViewById(R.id.appraise_rg);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Each radio id maps to the tag given to its tab in initTabHost; any other id
				// leaves the current tab showing.
				switch (arg1) {
				case R.id.appraise_rb1:
					host.setCurrentTabByTag("TAB1");
					break;
				case R.id.appraise_rb2:
					host.setCurrentTabByTag("TAB2");
					break;
				}
			}
		});

	}

	private void initTabHost() {
		host = this.getTabHost();
		host.addTab(TabAddView("TAB1", "A", new Intent(this, MyJob.class)));
		host.addTab(TabAddView("TAB2", "B", new Intent(this, MyJoin.class)));
	}

	private TabHost.TabSpec TabAddView(String tag, String label, Intent intent) {
		// The tag is the key setCurrentTabByTag looks up; the label is only the indicator text.
		return host.newTabSpec(tag).setIndicator(label).setContent(intent);
	}

	/**
	 * 初始化返回键
	 */
	private void initBack() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
