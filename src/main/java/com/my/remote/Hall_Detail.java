/*
 * Hosts two tabs for the item whose id arrives in the launching Intent. TAB1 embeds
 * Hall_Detail_Task and TAB2 embeds Hall_Detail_Draft, each started with the same id extra. A
 * RadioGroup switches between them by tag, and the back image closes the screen.
 */
package com.my.remote;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;

/**
 * 货源专线主界面
 */
public class Hall_Detail extends TabActivity {
	private TabHost host;
	private RadioGroup rg;
	private ImageView hall_detail_id;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hall_detail);
		// id must be read before initTabHost, since both tab Intents copy it when they are built.
		id=getIntent().getStringExtra("id");
		initback();
		initTabHost();
		rg = (RadioGroup) findViewById(R.id.mytask_selectid);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio ids map to tab tags; any other checked id leaves the current tab
				// unchanged.
				switch (checkedId) {
				case R.id.releaseselect_01:
					host.setCurrentTabByTag("TAB1");
					break;
				case R.id.joinselect_02:
					host.setCurrentTabByTag("TAB2");
					break;

				default:
					break;
				}

			}
		});
	}

	private void initback() {
		hall_detail_id = (ImageView) findViewById(R.id.hall_detail_id);
		hall_detail_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initTabHost() {
		host = this.getTabHost();
		Intent intent1 = new Intent(Hall_Detail.this, Hall_Detail_Task.class);
		intent1.putExtra("id", id);
		Intent intent2 = new Intent(Hall_Detail.this, Hall_Detail_Draft.class);
		intent2.putExtra("id", id);
		host.addTab(TabAddView("TAB1", "A", intent1));
		host.addTab(TabAddView("TAB2", "B", intent2));
	}

	private TabHost.TabSpec TabAddView(String tabid, String lable, Intent intent) {
		// The tag given here is what setCurrentTabByTag looks up, so it must match the strings
		// used in the radio listener.
		return host.newTabSpec(tabid).setIndicator(lable)
				.setContent(intent);
	}
}
