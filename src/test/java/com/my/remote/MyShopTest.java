/*
 * Tests the shop owner's screens against in-process shops and services tables. It covers opening
 * and editing a shop, publishing a service, and viewing, changing and paging my services. Setup
 * rows go straight into Store, the screens are driven by clicks, and results are checked both in
 * the views and in the stored rows. shopForm fills and sends MyShop; choose retries a picker popup
 * until its list is long enough.
 */
package com.my.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.my.remote.server.Store;
import com.my.remote.utils.Config;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** My shop and my services. */
public class MyShopTest extends ServiceFixtures {
	@Test
	public void openMyShop() {
		Map<String, String> me = login("0");
		MyShop shop = shopForm("家政服务");
		assertTrue(await(shop::isFinishing));
		assertEquals("店铺开通成功", toast());
		// Opening a shop turns the user into type "1", both in the cache and in the user row that
		// login returned.
		assertEquals("1", Config.getCachedType(app()));
		assertEquals("1", me.get("type"));
		// Ticking grid position 0 stores range "1,", with a trailing comma, the same form the
		// inserted shops below use for "1,3,".
		assertEquals("1,", Store.first("shops", "phone", me.get("phone")).get("range"));
	}

	@Test
	public void myShopWithAnEmptyFieldIsRefused() {
		login("0");
		// An empty keyword is refused with a toast: the form stays open and no shop row is
		// written.
		MyShop shop = shopForm("");
		assertEquals("请填写完整信息", toast());
		assertFalse(shop.isFinishing());
		assertTrue(Store.table("shops").isEmpty());
	}

	@Test
	public void editMyShop() {
		Map<String, String> me = login("1");
		Store.insert("shops", "phone", me.get("phone"), "name", "旧店名", "keyword", "保洁", "content", "上门保洁", "range", "1,",
				"icon", "");
		// With user type "1" the my_shop entry is expected to open ChangeMyShop, while shopForm
		// expects MyShop after login("0").
		ChangeMyShop change = fromInfo(R.id.my_shop, ChangeMyShop.class);
		// Wait for the stored shop to load into the form before editing it.
		assertTrue(await(() -> text(change, R.id.shop_name).equals("旧店名")));
		((EditText) change.findViewById(R.id.shop_name)).setText("新店名");
		change.findViewById(R.id.up_shop).performClick();
		assertTrue(await(change::isFinishing));
		assertEquals("店铺修改成功", toast());
		assertEquals("新店名", Store.first("shops", "phone", me.get("phone")).get("name"));
	}

	@Test
	public void publishAService() {
		Map<String, String> me = login("1");
		// With range "1,3,", class picker position 1 is stored as class "3", as asserted below.
		Store.insert("shops", "phone", me.get("phone"), "name", "我的店", "keyword", "k", "content", "c", "range", "1,3,",
				"icon", "");
		Service_Rele rele = Robolectric.buildActivity(Service_Rele.class).setup().get();
		// Unit picker position 1 is stored as unit "2".
		choose(rele, R.id.show_class, 1);
		choose(rele, R.id.show_unit, 1);
		assertEquals("维修安装", text(rele, R.id.rele_class));
		((EditText) rele.findViewById(R.id.rele_title)).setText("空调清洗");
		((EditText) rele.findViewById(R.id.rele_money)).setText("50");
		((EditText) rele.findViewById(R.id.rele_time)).setText("2天");
		((EditText) rele.findViewById(R.id.rele_content)).setText("上门清洗");
		rele.findViewById(R.id.rele_send).performClick();
		assertTrue(await(rele::isFinishing));
		assertEquals("服务发布成功", toast());
		Map<String, String> s = Store.first("services", "phone", me.get("phone"));
		assertEquals("空调清洗", s.get("title"));
		assertEquals("3", s.get("classes"));
		assertEquals("2", s.get("unit"));
	}

	@Test
	public void viewAndChangeMyService() {
		Map<String, String> me = login("1");
		// The returned row is read again after the change, and its classes must still be "1".
		Map<String, String> s = service(me.get("phone"), "1001", "日常保洁", "80");
		MyService mine = Robolectric.buildActivity(MyService.class).setup().get();
		ListView list = mine.findViewById(R.id.job_list);
		assertTrue(await(() -> rows(list) != null && rows(list).getCount() == 1));
		// List positions count the header, so position 1 is the first service; rows() below
		// indexes the unwrapped adapter, where that same service is 0.
		list.performItemClick(null, 1, 0);
		MyServerDetail detail = Robolectric.buildActivity(MyServerDetail.class, started()).setup().get();
		assertTrue(await(() -> text(detail, R.id.rele_title).equals("日常保洁")));
		assertEquals("家政服务", text(detail, R.id.rele_class));
		assertEquals("次", text(detail, R.id.rele_unit));
		rows(list).getView(0, null, list).findViewById(R.id.my_temp).performClick();
		// my_temp starts Service_Change for a result, so its intent is read from the for-result
		// queue.
		Intent forChange = shadowOf(mine).getNextStartedActivityForResult().intent;
		Service_Change change = Robolectric.buildActivity(Service_Change.class, forChange).setup().get();
		assertTrue(await(() -> text(change, R.id.rele_title).equals("日常保洁")));
		((EditText) change.findViewById(R.id.rele_title)).setText("深度保洁");
		change.findViewById(R.id.rele_send).performClick();
		assertTrue(await(change::isFinishing));
		assertEquals("服务修改成功", toast());
		// Result code 100 is handed back by hand below, which makes MyService reload and show the
		// new title.
		assertEquals(100, shadowOf(change).getResultCode());
		assertEquals("1", s.get("classes"));
		shadowOf(mine).receiveResult(forChange, 100, null);
		assertTrue(await(() -> rows(list).getCount() == 1
				&& text(rows(list).getView(0, null, list), R.id.my_name).equals("深度保洁")));
	}

	@Test
	public void pullUpBeforeTheFirstPageArrivesThenChange() {
		Map<String, String> me = login("1");
		// With eleven services, the pull shows all 11, while the reload after a change shows 10,
		// as asserted below.
		for (int i = 0; i < 11; i++)
			service(me.get("phone"), "1001", "保洁" + i, "80");
		MyService mine;
		synchronized (Store.class) { // the server answers only after the pull
			mine = Robolectric.buildActivity(MyService.class).setup().get();
			// onLoad asks for the next page while the first is still held back by the lock;
			// idleFor runs main-looper work scheduled within the next two seconds, all before the
			// lock is released.
			mine.onLoad();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		ListView list = mine.findViewById(R.id.job_list);
		assertTrue(await(() -> rows(list) != null && rows(list).getCount() == 11));
		rows(list).getView(0, null, list).findViewById(R.id.my_temp).performClick();
		shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivityForResult().intent, 100, null);
		assertTrue(await(() -> rows(list).getCount() == 10)); // changed: the first page again
	}

	/** MyShop, from Info, with the name, the content, the given keyword and the first range ticked, sent. */
	private static MyShop shopForm(String keyword) {
		Config.cacheAddressId(app(), "1001");
		MyShop shop = fromInfo(R.id.my_shop, MyShop.class);
		GridView grid = shop.findViewById(R.id.shop_list);
		// Wait until the range grid has an adapter, so position 0 exists when it is ticked.
		assertTrue(await(() -> grid.getAdapter() != null));
		((EditText) shop.findViewById(R.id.shop_name)).setText("小王家政");
		((EditText) shop.findViewById(R.id.shop_keyword)).setText(keyword);
		((EditText) shop.findViewById(R.id.shop_content)).setText("上门保洁");
		grid.performItemClick(null, 0, 0);
		shop.findViewById(R.id.up_shop).performClick();
		return shop;
	}

	/** Opens the picker under the anchor until its list has loaded, and picks the item at pos. */
	private static void choose(Activity a, int anchor, int pos) {
		assertTrue(await(() -> {
			a.findViewById(anchor).performClick();
			PopupWindow pop = shadowOf((Application) app()).getLatestPopupWindow();
			ListView l = pop.getContentView().findViewById(R.id.class_id);
			// Each try reopens the popup; with too few items yet, the popup is dismissed and false
			// makes await try again. For example, pos 1 needs at least two items.
			if (l.getAdapter().getCount() > pos)
				return l.performItemClick(null, pos, 0);
			pop.dismiss();
			return false;
		}));
	}
}
