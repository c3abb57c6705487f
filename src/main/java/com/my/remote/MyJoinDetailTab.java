/*
 * Hosts two tabs for one accepted task, both opened from the same id, and lets a RadioGroup switch
 * between them. The id and tte_sh extras are read before initTabHost because the tab intents pass
 * them on.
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
 * 我接受任务的详情。因为有两个数功能，用这个Tab整合
 *
 */
public class MyJoinDetailTab extends TabActivity {
	private String id,tth_sh;
	private RadioGroup rg;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.task_detailtab);
		id=getIntent().getStringExtra("id");
		// The extra with key tte_sh is kept in the field tth_sh and passed on under the key
		// tte_sh.
		tth_sh=getIntent().getStringExtra("tte_sh");
		initBack();
		initTabHost();
		rg= (RadioGroup) findViewById(R.id.task_rg);
		// The listener uses host, so initTabHost must run first; the two buttons map to tags TAB1
		// and TAB2.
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
				default:
					break;
				}
			}
		});
			
	}
	private TabHost host;
	private void initTabHost() {
		host = getTabHost();
		host.addTab(TabAddView("TAB1", "A", new Intent(this,MyJoinTaskDetail.class).putExtra("id",id).putExtra("tte_sh", tth_sh)));
		// The second tab receives only the id.
		host.addTab(TabAddView("TAB2", "B", new Intent(this,Hall_Detail_Draft.class).putExtra("id",id)));
	}
	/** 添加窗体 */
	private TabHost.TabSpec TabAddView(String tag, String label, Intent intent) {
		return host.newTabSpec(tag).setIndicator(label).setContent(intent);
	}

	/**
	 * 返回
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
