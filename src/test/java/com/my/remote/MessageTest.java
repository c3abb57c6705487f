/*
 * Drives Home_Message, Message_Obtain and the two delete dialogs against an in-process notices
 * table. inbox logs in, seeds notices from 13900000000 and waits until the list shows them. shown
 * reads the rendered rows, and pick opens the message_id popup, whose position 0 makes del visible
 * for ticking rows and whose position 1 starts DelAllMsg. Dialog results are handed back by hand
 * with receiveResult, after which the list must reload.
 */
package com.my.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.my.remote.server.Messages;
import com.my.remote.server.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Read my messages, delete the chosen ones, delete all. */
public class MessageTest extends AppTest {
	/** The texts of one view of every data row the list's adapter draws. */
	static List<String> shown(ListView list, int id) {
		List<String> l = new ArrayList<>();
		// The loop starts after the header rows and stops before the footers, so index 0 of the
		// result is the first data row. With no adapter yet the loop never runs and the result is
		// empty, which lets await keep polling.
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null
				&& i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		return l;
	}

	/** Opens the message_id popup and picks its entry at position. */
	static void pick(Activity a, int position) {
		a.findViewById(R.id.message_id).performClick();
		// The popup the click just opened is the application's latest; its entries are in
		// class_id.
		ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.class_id);
		items.performItemClick(null, position, position);
	}

	private Home_Message inbox(String... contents) {
		// login("0") returns the user's row, and its phone receives every seeded notice.
		String phone = login("0").get("phone");
		for (String c : contents)
			Messages.notify(phone, "13900000000", c);
		Home_Message a = Robolectric.buildActivity(Home_Message.class).setup().get();
		ListView list = a.findViewById(R.id.message_content);
		// Rows arrive asynchronously, so wait until every seeded content is shown before handing
		// the activity over.
		assertTrue(await(() -> shown(list, R.id.mes_con).size() == contents.length));
		return a;
	}

	@Test
	public void readMessageNewestFirstAndMarkedRead() {
		Home_Message a = inbox("有人竞标了你的任务", "你的竞标已被选中");
		ListView list = a.findViewById(R.id.message_content);
		// Notices seeded oldest first are shown newest first.
		assertEquals(Arrays.asList("你的竞标已被选中", "有人竞标了你的任务"), shown(list, R.id.mes_con));
		// Position 1 counts the list's header, so this opens the first data row, the newest
		// notice, as the detail text confirms.
		list.performItemClick(null, 1, 1);
		Intent open = started();
		assertEquals(Message_Obtain.class.getName(), open.getComponent().getClassName());
		Message_Obtain m = Robolectric.buildActivity(Message_Obtain.class, open).setup().get();
		TextView con = m.findViewById(R.id.detail_con);
		assertTrue(await(() -> con.getText().toString().equals("你的竞标已被选中")));
		assertEquals("13900000000", ((TextView) m.findViewById(R.id.detail_send)).getText().toString());
		// Opening the notice marks it read: its mes_sta in the store becomes "1".
		assertEquals("1", Store.first("notices", "id", open.getStringExtra("id")).get("mes_sta"));
	}

	@Test
	public void deleteChosenMessages() {
		Home_Message a = inbox("一", "二", "三");
		ListView list = a.findViewById(R.id.message_content);
		// With three seeded, the rows read 三, 二, 一; positions 1 and 3 skip the header and tick 三
		// and 一, leaving only 二.
		pick(a, 0);
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 3, 3);
		a.findViewById(R.id.del).performClick();
		Intent del = started();
		DelMsgDialog d = Robolectric.buildActivity(DelMsgDialog.class, del).setup().get();
		d.findViewById(R.id.del_sure).performClick();
		assertTrue(await(d::isFinishing));
		assertEquals("删除成功", toast());
		// Result code 1 from the dialog makes the list reload and hides del again.
		shadowOf(a).receiveResult(del, 1, null);
		assertTrue(await(() -> shown(list, R.id.mes_con).equals(Arrays.asList("二"))));
		assertEquals(View.GONE, a.findViewById(R.id.del).getVisibility());
	}

	@Test
	public void deleteWithNothingChosenIsRefused() {
		Home_Message a = inbox("一");
		pick(a, 0);
		a.findViewById(R.id.del).performClick();
		assertEquals("请至少选择一条消息", toast());
		// The refusal comes before any dialog is started.
		assertNull(started());
	}

	@Test
	public void tickToDeleteBeforeTheListArrives() {
		login("0");
		Activity[] a = new Activity[2];
		synchronized (Store.class) { // the server answers under this lock: both lists are still on their way
			pick(a[0] = Robolectric.buildActivity(Home_Message.class).setup().get(), 0);
			pick(a[1] = Robolectric.buildActivity(MessageDemo.class).setup().get(), 0);
		}
		// del shows in both Home_Message and MessageDemo even though neither list has arrived.
		for (Activity m : a)
			assertEquals(View.VISIBLE, m.findViewById(R.id.del).getVisibility());
		a[1].findViewById(R.id.cancal).performClick();
	}

	@Test
	public void deleteAllThenTheNewListOpensMessages() {
		Home_Message a = inbox("一", "二");
		// Position 1 of the popup starts DelAllMsg.
		pick(a, 1);
		Intent all = started();
		DelAllMsg d = Robolectric.buildActivity(DelAllMsg.class, all).setup().get();
		d.findViewById(R.id.del_sure).performClick();
		assertTrue(await(d::isFinishing));
		assertEquals("已全部删除", toast());
		assertTrue(Store.table("notices").isEmpty());
		// A notice arriving after the wipe must show on reload and still open from its row.
		Messages.notify("13800000000", "13900000000", "新消息");
		shadowOf(a).receiveResult(all, 1, null);
		ListView list = a.findViewById(R.id.message_content);
		assertTrue(await(() -> shown(list, R.id.mes_con).equals(Arrays.asList("新消息"))));
		list.performItemClick(null, 1, 1);
		assertEquals(Message_Obtain.class.getName(), started().getComponent().getClassName());
	}
}
