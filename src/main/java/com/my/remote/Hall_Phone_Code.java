/*
 * Shows the hall_phone_code layout without a title bar; its only behavior is the hall_phone_id
 * image, which closes the screen when tapped.
 */
package com.my.remote;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class Hall_Phone_Code extends Activity {

	private ImageView hall_phone_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hall_phone_code);

		hall_phone_id = (ImageView) findViewById(R.id.hall_phone_id);
		hall_phone_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}
}
