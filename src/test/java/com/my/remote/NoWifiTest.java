/*
 * Checks the no-connection screen. One back press only toasts a prompt for a second press, and
 * tapping the screen logs in again from the cached account, finishes the screen and opens the home
 * tabs.
 */
package com.my.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.my.remote.utils.Config;

import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NoWifiTest extends AppTest {
	@Test
	public void backAsksForASecondPressAndATapLogsInAgain() {
		login("0");
		List<URI> sent = sent();
		NoWifi noWifi = Robolectric.buildActivity(NoWifi.class).setup().get();
		noWifi.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(noWifi.getString(R.string.click_onemore), toast());

		noWifi.findViewById(R.id.flash_view).performClick();
		assertTrue(await(noWifi::isFinishing));
		assertEquals(Home_PageTab.class.getName(), started().getComponent().getClassName());
		assertEquals("1", Config.getCachedToken(noWifi));
		// The new login must have sent requests, and no request URI may contain the text password.
		assertFalse(sent.isEmpty() || sent.toString().contains("password"));
	}
}
