/*
 * Tests the reset-password screen against the SMS codes the server stores. A wrong code is
 * refused, and the stored code then resets the password. A code sent to one phone cannot reset
 * another phone's password. The code is read back from Store's codes table.
 */
package com.my.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.my.remote.server.Accounts;
import com.my.remote.server.Store;

import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForgetPasswordTest extends AppTest {
	@Test
	public void resetsThePasswordWithTheSmsCodeAfterAWrongCode() {
		Accounts.user("13800000000", "123456", "0", "101");
		List<URI> sent = sent();
		ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class).setup().get();
		((EditText) forget.findViewById(R.id.fphone)).setText("13800000000");
		forget.findViewById(R.id.fget_code_id).performClick();
		// The toast confirms the send has finished, so the code row exists before it is read
		// below.
		assertTrue(await(() -> "验证码已发送".equals(toast())));
		EditText code = forget.findViewById(R.id.fcode);
		code.setText("000000");
		((EditText) forget.findViewById(R.id.fpassword_01)).setText("654321");
		((EditText) forget.findViewById(R.id.fpassword_02)).setText("654321");
		forget.findViewById(R.id.forget_id).performClick();
		// This refusal is checked at once, with no await, unlike the server's answers in this
		// file.
		assertEquals("验证码不正确，请重输！", toast());

		code.setText(Store.first("codes", "phone", "13800000000").get("code"));
		forget.findViewById(R.id.forget_id).performClick();
		assertTrue(await(() -> "密码已重置".equals(toast())));
		assertEquals("654321", Store.first("users", "phone", "13800000000").get("password"));
		assertTrue(forget.isFinishing());
		// None of the recorded request addresses contains "password", so the new password never
		// appears in a query string.
		assertFalse(sent.toString().contains("password"));
	}

	@Test
	public void theCodeSentToAnotherPhoneDoesNotReset() {
		Accounts.user("13800000000", "123456", "0", "101");
		Accounts.user("13800000001", "123456", "0", "101");
		ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class).setup().get();
		EditText phone = forget.findViewById(R.id.fphone);
		phone.setText("13800000000");
		forget.findViewById(R.id.fget_code_id).performClick();
		assertTrue(await(() -> "验证码已发送".equals(toast())));
		// The phone is changed after the code was sent to the first number. The server refuses
		// with a different message from the wrong-code one and leaves the second user's password
		// unchanged.
		phone.setText("13800000001");
		((EditText) forget.findViewById(R.id.fcode)).setText(Store.first("codes", "phone", "13800000000").get("code"));
		((EditText) forget.findViewById(R.id.fpassword_01)).setText("654321");
		((EditText) forget.findViewById(R.id.fpassword_02)).setText("654321");
		forget.findViewById(R.id.forget_id).performClick();
		assertTrue(await(() -> "验证码错误".equals(toast())));
		assertEquals("123456", Store.first("users", "phone", "13800000001").get("password"));
	}
}
