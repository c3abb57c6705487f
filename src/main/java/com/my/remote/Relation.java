/*
 * Shows a contact name and phone number taken from the "name" and "tel" intent extras. The call
 * button places a call to the displayed number and closes the screen, while the exit button only
 * closes it.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Relation extends Activity {
	@ViewInject(R.id.shop_name)
	private TextView name;
	@ViewInject(R.id.shop_tel)
	private TextView tel;
	@ViewInject(R.id.exit_tel)
	private Button exit;
	@ViewInject(R.id.tel_id)
	private Button tel_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relation);
		ViewUtils.inject(this);
		name.setText(getIntent().getStringExtra("name"));
		tel.setText(getIntent().getStringExtra("tel"));
	}

	@OnClick({ R.id.exit_tel, R.id.tel_id })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit_tel:
			finish();
			break;
		case R.id.tel_id:
			// ACTION_CALL dials immediately rather than opening the dialer, which requires the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ tel.getText().toString()));
			startActivity(intent);
			finish();
			break;
		}

	}
}
