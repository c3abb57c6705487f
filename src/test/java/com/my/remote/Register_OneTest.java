/*
 * Drives the Register_One screen through Robolectric against the Store-backed server. The pick
 * helper opens the province or city popup and clicks a row once the list has loaded. The fill
 * helper requests a code for a phone and copies it from the Store into the form. Together they
 * bring a form to just before the register click. Each test then checks one rule: a password
 * mismatch is caught before anything is sent, a code only works for the phone it was sent to, and
 * changing the province clears the chosen city.
 */
package com.my.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.my.remote.server.Store;
import com.my.remote.utils.Config;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class Register_OneTest extends AppTest {
	/** Picks the given row of the address popup that the click on anchor opens. */
	private static void pick(Register_One reg, int anchor, int row) {
		reg.findViewById(anchor).performClick();
		// The popup is taken as the application's latest popup window, so pick must run right
		// after the click that opened it.
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.class_id);
		// The adapter fills in later, so the test waits until the requested row exists before
		// clicking it.
		assertTrue(await(() -> list.getAdapter().getCount() > row));
		list.performItemClick(null, row, row);
	}

	/** Asks a code for phone and fills in the form with it, the password abc123 and the agreement ticked. */
	private static void fill(Register_One reg, String phone) {
		((EditText) reg.findViewById(R.id.phone)).setText(phone);
		reg.findViewById(R.id.get_code_id).performClick();
		// The code is read back from the Store's codes table only after the sent toast, so the
		// lookup finds the row for this phone.
		assertTrue(await(() -> "验证码已发送".equals(toast())));
		((EditText) reg.findViewById(R.id.code)).setText(Store.first("codes", "phone", phone).get("code"));
		((EditText) reg.findViewById(R.id.password_01)).setText("abc123");
		((EditText) reg.findViewById(R.id.password_02)).setText("abc123");
		((CheckBox) reg.findViewById(R.id.check)).setChecked(true);
	}

	@Test
	public void registersWithTheSmsCodeAfterAMismatchedPassword() {
		// The list is taken before the screen starts, so the last assertion covers every request
		// this test makes.
		List<URI> sent = sent();
		Register_One reg = Robolectric.buildActivity(Register_One.class).setup().get();
		// Row 0 of the province popup and then row 0 of its city popup; the next assertion pins
		// that city to 北京市.
		pick(reg, R.id.sheng_id, 0);
		pick(reg, R.id.shi_id, 0);
		assertEquals("北京市", ((TextView) reg.findViewById(R.id.shi_text)).getText().toString());
		((EditText) reg.findViewById(R.id.phone)).setText("13900000001");
		reg.findViewById(R.id.get_code_id).performClick();
		assertTrue(await(() -> "验证码已发送".equals(toast())));
		((EditText) reg.findViewById(R.id.code)).setText(Store.first("codes", "phone", "13900000001").get("code"));
		((EditText) reg.findViewById(R.id.password_01)).setText("abc123");
		EditText password2 = reg.findViewById(R.id.password_02);
		// abc124 differs from abc123 in the last character only, so the first register click must
		// stop at the password comparison.
		password2.setText("abc124");
		((CheckBox) reg.findViewById(R.id.check)).setChecked(true);
		reg.findViewById(R.id.register).performClick();
		// This toast is checked without await, so the mismatch is reported at once on the click
		// and no user is created.
		assertEquals(reg.getString(R.string.password_no_same), toast());

		// Only the second password is corrected; the code, the city and the ticked agreement from
		// the first attempt are reused.
		password2.setText("abc123");
		reg.findViewById(R.id.register).performClick();
		assertTrue(await(() -> "注册成功".equals(toast())));
		Map<String, String> user = Store.first("users", "phone", "13900000001");
		assertEquals("abc123", user.get("password"));
		// The stored address is 101 for the two row-0 picks made above.
		assertEquals("101", user.get("address"));
		assertEquals("0", user.get("type"));
		assertTrue(reg.isFinishing());
		assertEquals("13900000001", Config.getCachedPhone(reg));
		// No recorded request URI contains the word password.
		assertFalse(sent.toString().contains("password"));
	}

	@Test
	public void theCodeSentToAnotherPhoneDoesNotRegister() {
		Register_One reg = Robolectric.buildActivity(Register_One.class).setup().get();
		pick(reg, R.id.sheng_id, 0);
		pick(reg, R.id.shi_id, 0);
		fill(reg, "13900000001");
		((EditText) reg.findViewById(R.id.phone)).setText("13900000002");
		reg.findViewById(R.id.register).performClick();
		assertTrue(await(() -> "验证码错误".equals(toast())));
		// The failed attempt leaves no user row for the second phone.
		assertNull(Store.first("users", "phone", "13900000002"));
	}

	@Test
	public void anotherProvinceWantsItsCityPickedAgain() {
		Register_One reg = Robolectric.buildActivity(Register_One.class).setup().get();
		pick(reg, R.id.sheng_id, 0);
		pick(reg, R.id.shi_id, 0);
		// A province is picked again after a city was set, and the city is not picked again.
		pick(reg, R.id.sheng_id, 1);
		fill(reg, "13900000001");
		reg.findViewById(R.id.register).performClick();
		// The incomplete-form toast shows at once, so picking another province must have cleared
		// the earlier city.
		assertEquals(reg.getString(R.string.input_all_message), toast());
		assertNull(Store.first("users", "phone", "13900000001"));
	}
}
