/*
 * Checks that after a logout, logging in again caches the account and returns to Home_PageTab. The
 * logout shows as Home_PageTab finishing and the cached token reading "0".
 */
package com.my.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.my.remote.server.Accounts;
import com.my.remote.utils.Config;

import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {
	@Test
	public void logsInAgainAfterLoggingOutAndOpensTheMainScreen() {
		Accounts.user("13800000000", "123456", "1", "101");
		List<URI> sent = sent();
		// Home_PageTab is created first; once Login is set up it must be finishing and the token
		// must read "0".
		Home_PageTab home = Robolectric.buildActivity(Home_PageTab.class).setup().get();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		assertTrue(home.isFinishing());
		assertEquals("0", Config.getCachedToken(login));

		((EditText) login.findViewById(R.id.lphone)).setText("13800000000");
		((EditText) login.findViewById(R.id.lpassword)).setText("123456");
		login.findViewById(R.id.load_id).performClick();
		assertTrue(await(login::isFinishing));
		// A successful login finishes Login and starts Home_PageTab again.
		assertEquals(Home_PageTab.class.getName(), started().getComponent().getClassName());
		assertEquals("13800000000", Config.getCachedPhone(login));
		assertEquals("123456", Config.getCachedPassword(login));
		assertEquals("1", Config.getCachedToken(login));
		assertEquals("1", Config.getCachedType(login));
		// As in LoadingTest, requests were sent and no URI among them carries the word password.
		assertFalse(sent.isEmpty() || sent.toString().contains("password"));
	}
}
