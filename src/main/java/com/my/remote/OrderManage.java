/*
 * Order screen with three tabs: TAB1 runs BuyService, TAB2 runs SellService and TAB3 runs
 * MyService. The order RadioGroup switches between them through matching tags. The header's back
 * view finishes the activity, and its service_rele view opens Service_Rele.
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
 * 订单管理
 * 
 */
public class OrderManage extends TabActivity {
	private TabHost host; // 选项卡
	private RadioGroup rg; // 选项卡选择

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_manage);
		initBack();
		initTabHost();
		rg = (RadioGroup) findViewById(R.id.order_rg);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.order_rb1:
					// Each case's tag must match one given in initTabHost. A checked id with no
					// matching case leaves the current tab unchanged.
					host.setCurrentTabByTag("TAB1");
					break;
				case R.id.order_rb2:
					host.setCurrentTabByTag("TAB2");
					break;
				case R.id.order_rb3:
					host.setCurrentTabByTag("TAB3");
					break;

				default:
					break;
				}
			}
		});

	}

	/**
	 * The tabs are added in this order, so TAB1 is shown first when the screen opens.
	 */
	private void initTabHost() {
		host = getTabHost();
		host.addTab(TabAddView("TAB1", "A", new Intent(OrderManage.this,
				BuyService.class)));
		host.addTab(TabAddView("TAB2", "B", new Intent(OrderManage.this,
				SellService.class)));
		host.addTab(TabAddView("TAB3", "C", new Intent(OrderManage.this,
				MyService.class)));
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
		// Opens Service_Rele on top of this screen without finishing it, so back returns to the
		// order tabs.
		findViewById(R.id.service_rele).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(OrderManage.this,
								Service_Rele.class));
					}
				});
	}

}
