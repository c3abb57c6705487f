/*
 * Confirmation screen for a phone call: it shows call_string in the diff_money layout, cancel
 * closes it, and confirm starts a call to a fixed number and then closes.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

//拨号提示页面
public class CallPhone extends Activity{
	 @ViewInject(R.id.pay_cancal)
	 private Button cancal;
	 @ViewInject(R.id.pay_sure)
	 private Button sure;
	 @ViewInject(R.id.content)
	 private TextView textView;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.diff_money);
		ViewUtils.inject(this);
		textView.setText(R.string.call_string);
	}
	
	
	@OnClick({R.id.pay_cancal,R.id.pay_sure})
	private void OnClick(View view)
	{
		switch (view.getId()) {
		case R.id.pay_cancal:
				finish();
			break;
		case R.id.pay_sure:
				 // ACTION_CALL dials without a further prompt and needs the CALL_PHONE permission;
				 // without it, startActivity throws SecurityException.
				 Intent intent2 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));  
		          startActivity(intent2);  
					this.finish();
			break;
		default:
			break;
		}
	}
	
}
