/*
 * Logs in through Loading against the in-process accounts server. A wrong password must surface
 * the server's message as a toast. The right one must cache phone, password, token and type, and
 * finish with result code 100.
 */
package com.my.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.my.remote.server.Accounts;
import com.my.remote.utils.Config;

import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoadingTest extends AppTest {
	@Test
	public void wrongPasswordShowsTheServersMsgAndTheRightOneLogsIn() {
		Accounts.user("13800000000", "123456", "1", "1001");
		// The list is taken before the activity exists and still must be non-empty at the end, so
		// it collects requests as they are sent.
		List<URI> sent = sent();
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
		((EditText) loading.findViewById(R.id.lphone)).setText("13800000000");
		EditText password = loading.findViewById(R.id.lpassword);
		password.setText("654321");
		loading.findViewById(R.id.load_id).performClick();
		// The reply arrives asynchronously, so await polls until the toast holds the server's
		// text.
		assertTrue(await(() -> "密码错误".equals(toast())));

		password.setText("123456");
		loading.findViewById(R.id.load_id).performClick();
		assertTrue(await(loading::isFinishing));
		assertEquals(100, shadowOf(loading).getResultCode());
		assertEquals("13800000000", Config.getCachedPhone(loading));
		assertEquals("123456", Config.getCachedPassword(loading));
		assertEquals("1", Config.getCachedToken(loading));
		assertEquals("1", Config.getCachedType(loading));
		// Requests went out, and none of their URIs contains the word password.
		assertFalse(sent.isEmpty() || sent.toString().contains("password"));
	}
}
