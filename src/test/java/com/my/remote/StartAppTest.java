/*
 * Launches StartApp and waits for it to finish, then checks that it opens Home_PageTab in two
 * cases. The first case has a cached login whose stored password was changed on the server side.
 * The second is a screen taller than the splash picture scaled to its width.
 */
package com.my.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.my.remote.server.Store;
import com.my.remote.utils.Config;

import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartAppTest extends AppTest {
	@Test
	public void afterTheSplashAStalePasswordLogsOutAndOpensTheMainScreen() {
		login("0");
		// Changing the Store row makes the cached login stale, while the app still holds the old
		// credentials.
		Store.first("users", "phone", "13800000000").put("password", "changed");
		List<URI> sent = sent();
		StartApp start = Robolectric.buildActivity(StartApp.class).setup().get();
		assertTrue(await(start::isFinishing));
		assertEquals(Home_PageTab.class.getName(), started().getComponent().getClassName());
		// After the stale login is logged out, the cached token is 0.
		assertEquals("0", Config.getCachedToken(start));
		// At least one request was made, and none carries the password in its URI.
		assertFalse(sent.isEmpty() || sent.toString().contains("password"));
	}

	/** The splash picture scaled to the width is shorter than this screen. */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w320dp-h800dp")
	public void aScreenTallerThanTheSplashPictureOpensTheMainScreen() {
		// The screen is 320dp wide and 800dp tall, as the qualifiers on this test set.
		StartApp start = Robolectric.buildActivity(StartApp.class).setup().get();
		assertTrue(await(start::isFinishing));
		assertEquals(Home_PageTab.class.getName(), started().getComponent().getClassName());
	}
}
