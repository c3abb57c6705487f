/*
 * Hosts two tabs for one task id taken from the launching Intent. TAB1 runs MyApplyTaskDetail and
 * TAB2 runs Task_All_Draft, and both receive the same id extra. A RadioGroup switches tabs by tag,
 * and the back view finishes the activity.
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
 * 我的接单详情与草稿
 * 
 */
public class MyTaskDetailTab extends TabActivity {
	private TabHost host; // 选项卡
	private RadioGroup rg; // 选项卡选择
	private String id; // 编号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.task_detailtab);
		// Must be read before initTabHost, because each tab Intent copies the id when it is
		// created.
		id = getIntent().getStringExtra("id");
		initBack();
		initTabHost();
		rg = (RadioGroup) findViewById(R.id.task_rg);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.task_rb1:
					// These tags must match the ones given in initTabHost. A checked id with no
					// matching case leaves the current tab unchanged.
					host.setCurrentTabByTag("TAB1");
					break;
				case R.id.task_rb2:
					host.setCurrentTabByTag("TAB2");
					break;

				default:
					break;
				}
			}
		});
	}

	private void initTabHost() {
		host = getTabHost();
		host.addTab(TabAddView("TAB1", "A", new Intent(MyTaskDetailTab.this,
				MyApplyTaskDetail.class).putExtra("id", id)));
		host.addTab(TabAddView("TAB2", "B", new Intent(MyTaskDetailTab.this,
				Task_All_Draft.class).putExtra("id", id)));
	}

	private TabHost.TabSpec TabAddView(String tag, String label, Intent intent) {
		return host.newTabSpec(tag).setIndicator(label)
				.setContent(intent);
	}

	// 返回虚拟键
	private void initBack() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
