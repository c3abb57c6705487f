/*
 * Robolectric tests of the helper screens: the helper list filtered by region and industry, a
 * helper's detail tabs, phoning, hiring with the balance or online, and managing hire orders from
 * the hirer's and the helper's side. Shops, services and orders are seeded with the fixtures and
 * Store.insert. The live Store rows are read back to check balances, order tags and notices. Pay
 * passwords are typed through KEYS, and the PayMoney test flag is turned off after each test.
 */
package com.my.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.my.remote.server.Accounts;
import com.my.remote.server.Store;
import com.my.remote.utils.Config;
import com.my.remote.utils.PayMoney;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Helpers and their hire orders. */
public class HelpersTest extends ServiceFixtures {
	/**
	 * Key ids in digit order, so KEYS[c - '0'] is the key for character c; for example, '3' gives
	 * pay_keyboard_three.
	 */
	private static final int[] KEYS = { R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two,
			R.id.pay_keyboard_three, R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_six,
			R.id.pay_keyboard_seven, R.id.pay_keyboard_eight, R.id.pay_keyboard_nine };

	@After
	public void unpaid() {
		PayMoney.setPaidForTest(false);
	}

	@Test
	public void browseHelpersOfMyRegionAndIndustry() {
		Map<String, String> me = login("0"), s = service("13900000001", "1001", "日常保洁", "80");
		// Two orders for the first service, with tags 2 and 0. Its row is expected to show 2 in
		// helper_num and 1 in helper_good_re.
		order(s, me.get("phone"), "2");
		order(s, me.get("phone"), "0");
		// Two more shops, one in region 1002 with range 3 and one in 1101. With address id 10, the
		// list shows two helpers, and only one once the first industry class is picked.
		service("13900000002", "1002", "家电维修", "60");
		Store.first("shops", "phone", "13900000002").put("range", "3");
		service("13900000003", "1101", "搬家", "90");
		Config.cacheAddressId(app(), "10");
		Home_PageTab tab = Robolectric.buildActivity(Home_PageTab.class).setup().get();
		tab.findViewById(R.id.dike_id).performClick();
		Intent open = started();
		assertEquals(DK_Home.class.getName(), open.getComponent().getClassName());
		DK_Home home = Robolectric.buildActivity(DK_Home.class, open).setup().get();
		ListView list = home.findViewById(R.id.dk_list);
		// Here rows(list) gives the adapter itself, so the null check comes before getCount.
		assertTrue(await(() -> rows(list) != null && rows(list).getCount() == 2));
		home.findViewById(R.id.rb2).performClick();
		// rb2 opens a popup of classes, which loads before its first entry is clicked.
		ListView classes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.class_id);
		assertTrue(await(() -> classes.getAdapter().getCount() > 0));
		classes.performItemClick(null, 0, 0);
		assertTrue(await(() -> rows(list).getCount() == 1));
		View row = rows(list).getView(0, null, list);
		assertEquals("13900000001的店铺", text(row, R.id.helper_title));
		assertEquals("南京市", text(row, R.id.helper_address));
		assertEquals("2", text(row, R.id.helper_num));
		assertEquals("1", text(row, R.id.helper_good_re));
		// Position 1 opens the first helper, and the intent carries that helper's shop id.
		list.performItemClick(null, 1, 0);
		assertEquals(s.get("shop"), started().getStringExtra("id"));
	}

	@Test
	public void lookAtAHelper() {
		login("0");
		Map<String, String> s = service("13900000001", "1001", "日常保洁", "80");
		order(s, "13800000000", "2");
		// A verification row for the shop owner's phone with mrn_exa 1. The integrity tab then
		// marks the name and phone verified, but not the bank.
		Store.insert("autonyms", "phone", "13900000001", "name", "张三", "mrn_exa", "1");
		DK_Detail detail = detail(s.get("shop"));
		assertEquals("80", text(detail, R.id.dk_detail_total));
		Activity intro = detail.getCurrentActivity();
		assertTrue(await(() -> text(intro, R.id.server).equals("c")));
		detail.findViewById(R.id.select_03).performClick();
		Activity integrity = detail.getCurrentActivity();
		assertEquals(DKDetail_Integrity.class, integrity.getClass());
		assertTrue(await(() -> verified(integrity, R.id.dk_name)));
		assertTrue(verified(integrity, R.id.dk_phone));
		assertFalse(verified(integrity, R.id.dk_bank));
		detail.findViewById(R.id.select_01).performClick();
		// Back on the first tab, the deal list holds the shop's one service.
		ListView deals = detail.getCurrentActivity().findViewById(R.id.listview_id);
		assertTrue(await(() -> deals.getAdapter() != null && deals.getAdapter().getCount() == 1));
		assertEquals("日常保洁", text(deals.getAdapter().getView(0, null, deals), R.id.deal_title));
	}

	@Test
	public void aRecycledRowShowsNoOtherPicture() {
		Map<String, String> s = service("13900000001", "1001", "日常保洁", "80");
		service("13900000002", "1001", "家电维修", "60");
		// Only the second shop has an icon. recycled() waits for a row's real picture, then binds
		// that view to a row without one.
		Store.first("shops", "phone", "13900000002").put("icon", "news/1.png");
		Config.cacheAddressId(app(), "10");
		ListView helpers = Robolectric.buildActivity(DK_Home.class).setup().get().findViewById(R.id.dk_list);
		assertTrue(await(() -> rows(helpers) != null && rows(helpers).getCount() == 2));
		// The reused image view must fall back to app_70 and not keep the other row's picture.
		assertEquals(R.drawable.app_70, shadowOf(recycled(rows(helpers), helpers, R.id.img)).getCreatedFromResId());
		// A second service with an image. In the deal list, the reused view must then show no
		// drawable at all.
		Store.insert("services", "shop", s.get("shop"), "title", "家电维修", "img", "news/1.png", "tui", "0", "top", "0");
		ListView deals = Robolectric.buildActivity(DKDetail_Deal.class, new Intent(app(), DKDetail_Deal.class)
				.putExtra("id", s.get("shop"))).setup().get().findViewById(R.id.listview_id);
		assertTrue(await(() -> deals.getAdapter() != null && deals.getAdapter().getCount() == 2));
		assertNull(recycled(deals.getAdapter(), deals, R.id.deal_icon));
	}

	@Test
	public void phoneAHelper() {
		DK_Detail detail = detail(service("13900000001", "1001", "日常保洁", "80").get("shop"));
		detail.findViewById(R.id.relation_id).performClick();
		Relation relation = Robolectric.buildActivity(Relation.class, started()).setup().get();
		assertEquals("13900000001的店铺", text(relation, R.id.shop_name));
		// tel_id starts an ACTION_CALL to tel: followed by the shop owner's phone.
		relation.findViewById(R.id.tel_id).performClick();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
	}

	@Test
	public void hireAHelperFromTheBalanceOrOnline() {
		Map<String, String> me = login("0");
		// The balance is 50 and the pay password is 123456.
		me.put("money", "50");
		me.put("pay_psw", "123456");
		Map<String, String> s = service("13900000001", "1001", "日常保洁", "80");
		DK_Detail detail = detail(s.get("shop"));
		detail.findViewById(R.id.relation_hire).performClick();
		Intent hireIntent = started();
		HirePeople hire = hirePeople(hireIntent, "100");
		assertEquals("13900000001的店铺", text(hire, R.id.hire_name));
		hire.findViewById(R.id.hire_sure).performClick();
		Intent pay = started();
		assertEquals(SelectPay.class.getName(), pay.getComponent().getClassName());
		// 300 chooses the balance way. Asking for 100 with only 50 is refused, and the same result
		// is handed back again after lowering the amount to 30.
		shadowOf(hire).receiveResult(pay, 300, null);
		assertEquals("账户余额不足，请充值", toast());
		((EditText) hire.findViewById(R.id.hire_money)).setText("30");
		shadowOf(hire).receiveResult(pay, 300, null);
		Dialog d = ShadowDialog.getLatestDialog();
		// Presses the digits of 123456 through KEYS.
		for (char c : "123456".toCharArray())
			d.findViewById(KEYS[c - '0']).performClick();
		assertTrue(await(() -> "雇佣成功，等待帮手受理".equals(toast())));
		// 50 less 30 leaves 20. The order stores 30, and a notice goes to the helper's phone.
		assertEquals("20", me.get("money"));
		assertEquals("30", Store.first("hire_orders", "hirer", me.get("phone")).get("money"));
		assertEquals("13900000001", Store.table("notices").get(0).get("phone"));
		PayMoney.setPaidForTest(true);
		HirePeople online = hirePeople(hireIntent, "40");
		// With the flag on, result 200 pays online. A second order of 40 is stored and the balance
		// stays at 20.
		shadowOf(online).receiveResult(pay, 200, null);
		assertTrue(await(online::isFinishing));
		assertEquals("40", Store.table("hire_orders").get(1).get("money"));
		assertEquals("20", me.get("money"));
	}

	@Test
	public void anEmptyCommissionOrABalanceNotYetComeIsNotPaid() {
		login("0").put("money", "50");
		DK_Detail detail = detail(service("13900000001", "1001", "日常保洁", "80").get("shop"));
		detail.findViewById(R.id.relation_hire).performClick();
		Intent hireIntent = started();
		HirePeople hire;
		synchronized (Store.class) { // the server is busy: the balance has not come yet
			hire = Robolectric.buildActivity(HirePeople.class, hireIntent).setup().get();
			hire.findViewById(R.id.hire_sure).performClick();
			// An empty amount is refused before any payment screen starts.
			assertEquals("请输入正确的金额", toast());
			((EditText) hire.findViewById(R.id.hire_money)).setText("30");
			hire.findViewById(R.id.hire_sure).performClick();
			// While the lock is held, the balance request is unanswered, so the balance result
			// finds no balance yet.
			shadowOf(hire).receiveResult(started(), 300, null);
			assertEquals("获取服务器数据故障，请重试", toast());
		}
		assertTrue(await(() -> ReflectionHelpers.getField(hire, "usable_money") != null));
	}

	@Test
	public void endAHireOrderIPlaced() {
		Map<String, String> me = login("1"), s = service("13900000001", "1001", "日常保洁", "80");
		// A provider user ("1") who placed an accepted order (tag 1). Ending it sets tag 2, and
		// the helper's balance then reads 30, the order's money.
		Map<String, String> o = hireOrder(s, me.get("phone"), "1");
		Robolectric.buildActivity(Info.class).setup().get().findViewById(R.id.my_hire).performClick();
		Intent open = started();
		assertEquals(HireManage.class.getName(), open.getComponent().getClassName());
		HireManage manage = Robolectric.buildActivity(HireManage.class, open).setup().get();
		ListView list = manage.getCurrentActivity().findViewById(R.id.job_list);
		assertTrue(await(() -> rows(list) != null && rows(list).getCount() == 1));
		assertEquals("已受理", text(rows(list).getView(0, null, list), R.id.buy_flag));
		rows(list).getView(0, null, list).findViewById(R.id.buy_temp).performClick();
		assertTrue(await(() -> "订单已完成".equals(toast())));
		assertEquals("完成", text(rows(list).getView(0, null, list), R.id.buy_flag));
		assertEquals("2", o.get("tag"));
		assertEquals("30", Store.first("users", "phone", "13900000001").get("money"));
		// Position 1 opens that order's detail, which loads the shop name and content.
		list.performItemClick(null, 1, 0);
		HireDetail detail = Robolectric.buildActivity(HireDetail.class, started()).setup().get();
		assertTrue(await(() -> text(detail, R.id.hire_shop).equals("13900000001的店铺")));
		assertEquals("打扫房间", text(detail, R.id.hire_content));
	}

	@Test
	public void acceptAHireOrderIReceived() {
		Map<String, String> me = login("1"), s = service(me.get("phone"), "1001", "日常保洁", "80");
		Accounts.user("13900000009", "123456", "0", "1001");
		// An order from another user with tag 0. Accepting it sets tag 1 and leaves that hirer a
		// notice.
		Map<String, String> o = hireOrder(s, "13900000009", "0");
		HireManage manage = Robolectric.buildActivity(HireManage.class).setup().get();
		// hire_rb2 switches to the helper's side, which is hosted as a child activity.
		manage.findViewById(R.id.hire_rb2).performClick();
		Activity side = manage.getCurrentActivity();
		assertEquals(ServiceSide.class, side.getClass());
		ListView list = side.findViewById(R.id.job_list);
		assertTrue(await(() -> rows(list) != null && rows(list).getCount() == 1));
		assertEquals("未受理", text(rows(list).getView(0, null, list), R.id.sell_flag));
		rows(list).getView(0, null, list).findViewById(R.id.sell_temp_01).performClick();
		assertTrue(await(() -> "订单已受理".equals(toast())));
		assertEquals("已受理", text(rows(list).getView(0, null, list), R.id.sell_flag));
		assertEquals("1", o.get("tag"));
		assertEquals("13900000009", Store.table("notices").get(0).get("phone"));
		list.performItemClick(null, 1, 0);
		HireDetail detail = Robolectric.buildActivity(HireDetail.class, started()).setup().get();
		assertTrue(await(() -> text(detail, R.id.hire_phone).equals("13900000009")));
	}

	private static DK_Detail detail(String id) {
		DK_Detail d = Robolectric.buildActivity(DK_Detail.class, new Intent(app(), DK_Detail.class).putExtra("id", id))
				.setup().get();
		// Waits until the shop title has loaded, so callers start from a filled detail screen.
		assertTrue(await(() -> text(d, R.id.dk_detail_title).equals("13900000001的店铺")));
		return d;
	}

	private static HirePeople hirePeople(Intent intent, String money) {
		HirePeople h = Robolectric.buildActivity(HirePeople.class, intent).setup().get();
		// Waits for the balance before typing, so the pay result later checks a known balance.
		assertTrue(await(() -> ReflectionHelpers.getField(h, "usable_money") != null));
		((EditText) h.findViewById(R.id.hire_money)).setText(money);
		((EditText) h.findViewById(R.id.hire_content)).setText("打扫房间");
		return h;
	}

	private static Map<String, String> hireOrder(Map<String, String> s, String hirer, String tag) {
		// Writes the order straight into Store. helper is the service owner's phone, and tag sets
		// the order's state.
		return Store.insert("hire_orders", "shop", s.get("shop"), "hirer", hirer, "helper", s.get("phone"), "tel", hirer,
				"content", "打扫房间", "money", "30", "pay_id", "", "tag", tag, "time", "2026-01-01 10:00");
	}

	/** Row 0's view once its picture has shown, bound again to row 1, which has none: what its image view then shows. */
	private static Drawable recycled(ListAdapter rows, ListView list, int img) {
		View row = rows.getView(0, null, list);
		ImageView v = row.findViewById(img);
		// Row 0 must first show a picture other than the default app_70. Binding its view to row 1
		// then shows whether that picture stays.
		assertTrue(await(() -> v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() != R.drawable.app_70));
		rows.getView(1, row, list);
		return v.getDrawable();
	}

	private static boolean verified(Activity a, int id) {
		// A field counts as verified only when its background was made from attestation_img.
		Drawable b = a.findViewById(id).getBackground();
		return b != null && shadowOf(b).getCreatedFromResId() == R.drawable.attestation_img;
	}
}
