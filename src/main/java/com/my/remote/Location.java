/*
 * Confirmation screen: confirm returns result code 1 and closes, while cancel closes with no
 * result set, so the caller sees the default canceled code.
 */
package com.my.remote;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Location extends Activity {

	@ViewInject(R.id.loc_cancal)
	private Button cancal;
	@ViewInject(R.id.loc_sure)
	private Button sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.location);
		ViewUtils.inject(this);
		
	}

	@OnClick({ R.id.loc_cancal, R.id.loc_sure})
	private void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.loc_cancal:
			finish();
			break;

		case R.id.loc_sure:
			
			setResult(1);
			finish();
			break;
			
		default:
			break;
		}
	}
	
}
