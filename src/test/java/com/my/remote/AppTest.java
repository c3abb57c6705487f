package com.my.remote;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.my.remote.server.Accounts;
import com.my.remote.server.Server;
import com.my.remote.server.Store;
import com.my.remote.utils.Config;

import java.net.CookieHandler;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The base of the app's tests: the server stand-in, a fresh store per test, and the helpers they share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * The server starts once per class, and the store is emptied before each test.
	 */
	@BeforeClass
	public static void server() {
		Server.start();
	}

	@Before
	public void fresh() {
		// The store is reset here, so ids and balances start over for every test.
		Store.reset();
		// This drops any request recorder that sent() installed in an earlier test.
		CookieHandler.setDefault(null);
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A registered user of the given type ("0" ordinary, "1" provider), logged in as login leaves the cache. */
	protected static Map<String, String> login(String type) {
		// The same phone and password serve every login, so a test logs in only one user at a
		// time.
		Map<String, String> u = Accounts.user("13800000000", "123456", type, "1001");
		Config.cachePhone(app(), u.get("phone"));
		Config.cachePassword(app(), u.get("password"));
		// Token "1" is cached directly, without any login request.
		Config.cacheToken(app(), "1");
		Config.cacheType(app(), type);
		return u;
	}

	/** Runs the main looper (its clock too) until done holds or about 5 s have passed. */
	protected static boolean await(BooleanSupplier done) {
		// The limit is wall-clock time; the looper's own clock moves 50 ms on every turn.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			// Advancing the looper clock lets delayed posts run. The sleep gives HTTP threads real
			// time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return true;
	}

	/** The addresses, query strings included, of the requests sent from now on (the HTTP client asks for their cookies). */
	protected static List<URI> sent() {
		// The HTTP threads add to this list while the test thread reads it, hence a copy-on-write
		// list.
		List<URI> l = new CopyOnWriteArrayList<>();
		CookieHandler.setDefault(new CookieHandler() {
			public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
				l.add(uri);
				// No cookies are ever sent, and put stores nothing.
				return Map.of();
			}

			public void put(URI uri, Map<String, List<String>> headers) {
			}
		});
		return l;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next activity started, or null. */
	protected static Intent started() {
		// Each call consumes one queued start, so a second call answers the one after it.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
