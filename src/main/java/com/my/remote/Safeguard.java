/*
 * Shows a menu of account-verification entries that open identity verification, VIP top-up or
 * bank-card verification screens. findinit binds the rows and routes their clicks to onClick,
 * while the back view closes the screen.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.my.remote.utils.Config;

public class Safeguard extends Activity implements View.OnClickListener {
	private LinearLayout autonym;
	private LinearLayout bank_card;
	private LinearLayout vip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.safeguard);
		findinit();
	}

	private void findinit() {
		autonym = (LinearLayout) findViewById(R.id.autonym);
		vip = (LinearLayout) findViewById(R.id.vip);
		bank_card = (LinearLayout) findViewById(R.id.bank_card);
		// When the cached user type is "0", the VIP row is hidden, so its click case cannot be
		// reached for that type.
		if(Config.getCachedType(Safeguard.this).equals("0")){
			vip.setVisibility(View.GONE);
		}
		autonym.setOnClickListener(this);
		vip.setOnClickListener(this);
		bank_card.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();				
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each row id opens its own screen, and this menu stays on the back stack underneath it.
		switch (v.getId()) {

		case R.id.autonym:
			startActivity(new Intent(this, Attestation_Autonym.class));
			break;
		case R.id.vip:
			startActivity(new Intent(this, VIP_Top_up.class));
			break;
		case R.id.bank_card:
			startActivity(new Intent(this, Attestation_BankCard.class));
			break;
		}
	}
}
