/*
 * Seeds the Store with provider accounts, shops, services and service orders for the service shop
 * tests, and adds a few shared view helpers. service() returns the service row, and order() takes
 * that row to build an order against it. fromInfo builds a fresh Info screen, clicks one entry and
 * sets up the screen it started. rows() and the text helpers read list adapters and TextViews.
 */
package com.my.remote;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.my.remote.server.Accounts;
import com.my.remote.server.Store;

import java.util.Map;

import org.robolectric.Robolectric;

/** Providers, shops, services and service orders stored for the services shop tests. */
public abstract class ServiceFixtures extends AppTest {
	/** A provider in the city with its shop and one service of class 1, unit 1: the service row. */
	protected static Map<String, String> service(String phone, String city, String title, String money) {
		// An existing user is reused; otherwise an account is made with Accounts.user using
		// password 123456, type 1 and the given city.
		if (Store.first("users", "phone", phone) == null)
			Accounts.user(phone, "123456", "1", city);
		// A new shop is inserted on every call, so two calls for one phone give that phone two
		// shops.
		Map<String, String> shop = Store.insert("shops", "phone", phone, "name", phone + "的店铺", "keyword", "k", "content",
				"c", "range", "1,", "icon", "");
		return Store.insert("services", "shop", shop.get("id"), "phone", phone, "title", title, "classes", "1", "money", money,
				"unit", "1", "time", "1天", "content", "服务内容", "img", "", "tui", "0", "top", "0");
	}

	protected static Map<String, String> order(Map<String, String> s, String buyer, String tag) {
		// The seller and the price are copied from the service row, and the buyer's phone doubles
		// as the contact number.
		return Store.insert("service_orders", "service", s.get("id"), "buyer", buyer, "seller", s.get("phone"), "tel", buyer,
				"content", "上门时间周六", "money", s.get("money"), "pay_id", "", "tag", tag, "time", "2026-1-1 10:00");
	}

	/** The screen that Info's entry starts, set up. */
	protected static <T extends Activity> T fromInfo(int entry, Class<T> screen) {
		Robolectric.buildActivity(Info.class).setup().get().findViewById(entry).performClick();
		Intent next = started();
		// The started screen is asserted before it is built, so a wrong entry fails here and not
		// with a cast error.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	protected static ListAdapter rows(ListView list) {
		// Returns null before the list has an adapter, so callers can wait on it. Once set, the
		// adapter is unwrapped from its HeaderViewListAdapter.
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
