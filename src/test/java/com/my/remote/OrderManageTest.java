/*
 * Walks the order screens against service and order rows made by the ServiceFixtures helpers. It
 * covers the bought and sold lists hosted inside OrderManage, and the bought-service and hire
 * lists that an ordinary user reaches from Info. Row buttons move an order's tag, and the tests
 * check the label, the toast, the tag in the live order map and the seller's stored money. The
 * last test holds the Store lock so every list gets its pull-up before its first page is answered.
 */
package com.my.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.my.remote.server.Accounts;
import com.my.remote.server.Store;
import com.my.remote.utils.ReFlashListView;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Service orders bought and sold, and an ordinary user's lists. */
public class OrderManageTest extends ServiceFixtures {
	/**
	 * The buyer ends an accepted order. Tag 1 shows as accepted, the end button moves it to 2,
	 * shown as done, and the seller's stored money then reads the price, 80.
	 */
	@Test
	public void endAServiceOrderIBought() {
		Map<String, String> me = login("1"), s = service("13900000001", "1001", "日常保洁", "80");
		Map<String, String> o = order(s, me.get("phone"), "1");
		OrderManage manage = fromInfo(R.id.order_id, OrderManage.class);
		// OrderManage hosts its lists as child activities, and the bought list is the current one
		// when it opens.
		Activity bought = manage.getCurrentActivity();
		ListView list = bought.findViewById(R.id.job_list);
		assertTrue(await(() -> rows(list) != null && rows(list).getCount() == 1));
		assertEquals("已受理", text(rows(list).getView(0, null, list), R.id.buy_flag));
		rows(list).getView(0, null, list).findViewById(R.id.buy_temp).performClick();
		assertTrue(await(() -> "订单已完成".equals(toast())));
		assertEquals("完成", text(rows(list).getView(0, null, list), R.id.buy_flag));
		assertEquals("2", o.get("tag"));
		assertEquals("80", Store.first("users", "phone", "13900000001").get("money"));
		// Position 1 with id 0 opens the service behind the first row.
		list.performItemClick(null, 1, 0);
		ServiceDetail detail = Robolectric.buildActivity(ServiceDetail.class, started()).setup().get();
		assertTrue(await(() -> text(detail, R.id.ser_det_shop).equals("13900000001的店铺")));
		assertEquals("上门时间周六", text(detail, R.id.ser_det_content));
		manage.findViewById(R.id.service_rele).performClick();
		assertEquals(Service_Rele.class.getName(), started().getComponent().getClassName());
	}

	/**
	 * The seller accepts a new order: tag 0 shows as not accepted, and the accept button moves it
	 * to 1.
	 */
	@Test
	public void acceptAServiceOrderISold() {
		Map<String, String> me = login("1"), s = service(me.get("phone"), "1001", "日常保洁", "80");
		Accounts.user("13900000009", "123456", "0", "1001");
		Map<String, String> o = order(s, "13900000009", "0");
		OrderManage manage = Robolectric.buildActivity(OrderManage.class).setup().get();
		// The second radio button switches the hosted child to the sold list.
		manage.findViewById(R.id.order_rb2).performClick();
		Activity sold = manage.getCurrentActivity();
		assertEquals(SellService.class, sold.getClass());
		ListView list = sold.findViewById(R.id.job_list);
		assertTrue(await(() -> rows(list) != null && rows(list).getCount() == 1));
		assertEquals("未受理", text(rows(list).getView(0, null, list), R.id.sell_flag));
		rows(list).getView(0, null, list).findViewById(R.id.sell_temp_01).performClick();
		assertTrue(await(() -> "订单已受理".equals(toast())));
		assertEquals("已受理", text(rows(list).getView(0, null, list), R.id.sell_flag));
		assertEquals("1", o.get("tag"));
	}

	/**
	 * An ordinary user sees an order at tag 0 as waiting for the shop, and a hire at tag 1 under
	 * its shop's name. Ending the hire credits the hire's money, 200, to the helper.
	 */
	@Test
	public void anOrdinaryUserSeesTheServicesBoughtAndTheHires() {
		Map<String, String> me = login("0"), s = service("13900000001", "1001", "日常保洁", "80");
		order(s, me.get("phone"), "0");
		// The hire's shop and helper come from the service row, so the hire list can show the shop
		// name. The fields left empty are not checked.
		Store.insert("hire_orders", "shop", s.get("shop"), "hirer", me.get("phone"), "helper", s.get("phone"), "tel", "",
				"content", "", "money", "200", "pay_id", "", "tag", "1", "time", "");
		ListView list = personServer(R.id.order_id, "我购买的服务");
		View bought = rows(list).getView(0, null, list);
		assertEquals("日常保洁", text(bought, R.id.buy_name));
		assertEquals("等待商家受理", text(bought, R.id.buy_flag));
		ListView hires = personServer(R.id.my_hire, "我的雇佣");
		View hired = rows(hires).getView(0, null, hires);
		assertEquals("13900000001的店铺", text(hired, R.id.buy_name));
		assertEquals("已受理", text(hired, R.id.buy_flag));
		hired.findViewById(R.id.buy_temp).performClick();
		assertTrue(await(() -> "订单已完成".equals(toast())));
		assertEquals("完成", text(rows(hires).getView(0, null, hires), R.id.buy_flag));
		assertEquals("200", Store.first("users", "phone", "13900000001").get("money"));
	}

	@Test
	public void pullUpBeforeTheFirstPageArrives() {
		Map<String, String> me = login("1");
		order(service(me.get("phone"), "1001", "日常保洁", "80"), "13900000009", "0");
		Activity[] a = new Activity[6];
		synchronized (Store.class) { // the server answers only after the pulls
			a[0] = Robolectric.buildActivity(SellService.class).setup().get();
			a[1] = Robolectric.buildActivity(ServiceSide.class).setup().get();
			a[2] = Robolectric.buildActivity(DemandSide.class).setup().get();
			a[3] = Robolectric.buildActivity(MyApplyTask.class).setup().get();
			a[4] = Robolectric.buildActivity(AllService_01.class).setup().get();
			a[5] = Robolectric.buildActivity(MyPersonServer.class,
					new Intent(app(), MyPersonServer.class).putExtra("action", "buy_server")).setup().get();
			// Calls each screen's load listener directly, as a pull-up would, while the lock keeps
			// the first page unanswered.
			for (Activity s : a)
				((ReFlashListView.ILoadListener) s).onLoad();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		int[] n = { 1, 0, 0, 0, 1, 0 }; // the order I sold; my service in the hall; I bought none
		for (int i = 0; i < a.length; i++) {
			// AllService_01 keeps its rows in service_list, and every other screen here uses
			// job_list.
			ListView list = a[i].findViewById(i == 4 ? R.id.service_list : R.id.job_list);
			// Copies the count into an effectively final local so the lambda can read it.
			int count = n[i];
			assertTrue(await(() -> rows(list) != null && rows(list).getCount() == count));
		}
	}

	/** MyPersonServer from Info's entry: its title and its list of one row. */
	private static ListView personServer(int entry, String name) {
		MyPersonServer mine = fromInfo(entry, MyPersonServer.class);
		assertEquals(name, text(mine, R.id.title));
		ListView list = mine.findViewById(R.id.job_list);
		assertTrue(await(() -> rows(list) != null && rows(list).getCount() == 1));
		return list;
	}
}
