/*
 * Robolectric tests that drive the service screens against the server the tests start: the
 * region-filtered service list opened from the home tab, a service's detail with its login gate,
 * and paying for a service in BuyDeal. Each test seeds data through service() and login(), builds
 * the activities the app would start, and checks both the screens and the rows the server writes
 * to Store. Payment runs from BuyDeal through SelectPay, and the test hands SelectPay's result
 * code back to BuyDeal with receiveResult. The PayMoney test flag is turned back off after each
 * test because one test turns it on.
 */
package com.my.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.my.remote.server.Store;
import com.my.remote.utils.Config;
import com.my.remote.utils.PayMoney;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Browsing, looking at and buying services. */
public class AllServiceTest extends ServiceFixtures {
	@After
	public void unpaid() {
		PayMoney.setPaidForTest(false);
	}

	@Test
	public void browseTheServicesOfMyRegionAndOpenOne() {
		// Two services with region codes 1001 and 1101; with address id 10 cached, the list is
		// expected to hold only one of them, the first.
		service("13900000001", "1001", "日常保洁", "80");
		service("13900000002", "1101", "家电维修", "120");
		Config.cacheAddressId(app(), "10");
		Config.cacheAddress(app(), "江苏省");
		// The job entry on the home tab starts AllService_01. started() pops that intent so the
		// list screen is built from it, together with its extras.
		Robolectric.buildActivity(Home_PageTab.class).setup().get().findViewById(R.id.job).performClick();
		AllService_01 all = Robolectric.buildActivity(AllService_01.class, started()).setup().get();
		ListView list = all.findViewById(R.id.service_list);
		// The list fills from a server request, so the test polls until the adapter holds exactly
		// one row.
		assertTrue(await(() -> rows(list) != null && rows(list).getCount() == 1));
		assertEquals("江苏省", text(all, R.id.all_rb1));
		assertEquals("日常保洁", text(rows(list).getView(0, null, list), R.id.deal_title));
		// List position 1 opens the first service, one place past adapter row 0 read above.
		list.performItemClick(null, 1, 0);
		Intent detail = started();
		assertEquals(DealDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
		assertEquals("13900000001的店铺", detail.getStringExtra("server"));
	}

	@Test
	public void lookAtAServiceLogInAndBuy() {
		Map<String, String> s = service("13900000001", "1001", "日常保洁", "80");
		// Opens the detail directly, with the id and shop name the list would pass.
		DealDetail detail = Robolectric.buildActivity(DealDetail.class, new Intent(app(), DealDetail.class)
				.putExtra("id", s.get("id")).putExtra("server", "13900000001的店铺")).setup().get();
		assertTrue(await(() -> text(detail, R.id.deal_title).equals("日常保洁")));
		assertEquals("江苏省南京市", text(detail, R.id.deal_address));
		// With no cached login, the bid button leads to Loading. Once login("0") has cached the
		// credentials, the same click opens BuyDeal with the shop, title and price.
		detail.findViewById(R.id.want_bid).performClick();
		assertEquals(Loading.class.getName(), started().getComponent().getClassName());
		login("0");
		detail.findViewById(R.id.want_bid).performClick();
		Intent buy = started();
		assertEquals(BuyDeal.class.getName(), buy.getComponent().getClassName());
		assertEquals("13900000001的店铺", buy.getStringExtra("server"));
		assertEquals("日常保洁", buy.getStringExtra("name"));
		assertEquals("80", buy.getStringExtra("money"));
	}

	@Test
	public void buyAServiceFromTheBalance() {
		Map<String, String> s = service("13900000001", "1001", "日常保洁", "80"), me = login("0");
		// me is the same map the server reads and updates. Putting money and pay_psw here sets the
		// balance and the pay password, and the balance checked later is read back from it.
		me.put("money", "100");
		me.put("pay_psw", "123456");
		BuyDeal buy = buyDeal(s);
		pay(buy, R.id.pay_one);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Presses the keys 1 to 6 to match pay_psw 123456. After the sixth key, nothing else is
		// done before BuyDeal finishes.
		for (int key : new int[] { R.id.pay_keyboard_one, R.id.pay_keyboard_two, R.id.pay_keyboard_three,
				R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_six })
			dialog.findViewById(key).performClick();
		assertTrue(await(buy::isFinishing));
		assertEquals("购买成功，等待商家受理", toast());
		// 100 less the price of 80 leaves 20.
		assertEquals("20", me.get("money"));
		Map<String, String> order = Store.first("service_orders", "buyer", me.get("phone"));
		assertEquals("0", order.get("tag"));
		assertEquals("13900000001", order.get("seller"));
		// The order's content is the visit note that buyDeal typed into server_content.
		assertEquals("上门时间周六", order.get("content"));
	}

	@Test
	public void shortBalanceIsRefusedAndOnlinePaymentBuys() {
		Map<String, String> s = service("13900000001", "1001", "日常保洁", "80"), me = login("0");
		// A balance of 1 is below the price of 80, so the balance way (pay_one) is refused and no
		// order is written.
		me.put("money", "1");
		me.put("pay_psw", "123456");
		BuyDeal buy = buyDeal(s);
		pay(buy, R.id.pay_one);
		assertEquals("账户余额不足，请充值", toast());
		assertNull(Store.first("service_orders", "buyer", me.get("phone")));
		// With the flag on, the second way (pay_two) buys online. The order gets a pay_id starting
		// with PAY, and the balance stays at 1.
		PayMoney.setPaidForTest(true);
		pay(buy, R.id.pay_two);
		assertTrue(await(buy::isFinishing));
		assertEquals("购买成功，等待商家受理", toast());
		assertTrue(Store.first("service_orders", "buyer", me.get("phone")).get("pay_id").startsWith("PAY"));
		assertEquals("1", me.get("money"));
	}

	@Test
	public void theBalanceWayBeforeTheBalanceHasComeAsksToTryAgain() {
		Map<String, String> s = service("13900000001", "1001", "日常保洁", "80");
		login("0").put("money", "100");
		BuyDeal buy;
		synchronized (Store.class) { // the server is busy: the balance has not come yet
			buy = buyDeal(s);
			buy.findViewById(R.id.buy).performClick();
			// While the lock is held, BuyDeal's balance request gets no answer, so the balance
			// result (300) arrives before any balance is known.
			shadowOf(buy).receiveResult(shadowOf(buy).getNextStartedActivityForResult().intent, 300, null);
		}
		assertEquals("获取服务器数据故障，请重试", toast());
		// After the lock is released, the balance request completes and fills usable_money, which
		// is read by reflection.
		assertTrue(await(() -> ReflectionHelpers.getField(buy, "usable_money") != null));
	}

	private static BuyDeal buyDeal(Map<String, String> s) {
		// Builds BuyDeal as DealDetail would, with the service's id, title and price. The shop
		// extra is a fixed name here.
		BuyDeal buy = Robolectric.buildActivity(BuyDeal.class, new Intent(app(), BuyDeal.class).putExtra("id", s.get("id"))
				.putExtra("server", "店铺").putExtra("name", s.get("title")).putExtra("money", s.get("money"))).setup().get();
		((EditText) buy.findViewById(R.id.server_content)).setText("上门时间周六");
		return buy;
	}

	/** Buy, choose the way to pay in SelectPay and hand its result back to BuyDeal. */
	private static void pay(BuyDeal buy, int way) {
		buy.findViewById(R.id.buy).performClick();
		// This takes the intent that BuyDeal started for a result. SelectPay is built from that
		// same intent, so it sees BuyDeal's extras.
		Intent forPay = shadowOf(buy).getNextStartedActivityForResult().intent;
		SelectPay select = Robolectric.buildActivity(SelectPay.class, forPay).setup().get();
		select.findViewById(way).performClick();
		assertTrue(await(select::isFinishing));
		// The result code that SelectPay set for the chosen way goes to BuyDeal with the original
		// intent and no data, as the platform would deliver it.
		shadowOf(buy).receiveResult(forPay, shadowOf(select).getResultCode(), null);
	}
}
