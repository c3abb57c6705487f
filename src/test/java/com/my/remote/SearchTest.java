/*
 * Checks SearchThing for each of its three search types against tasks, helper shops and services
 * written straight into the Store. Each row of kinds gives the type popup row, the query, the
 * result screen, the title view id, the expected first title, the detail screen and the id the
 * detail must receive. For every kind, a search screen is built, the type is picked, the query is
 * submitted, and the intent it starts is used to build the result screen. The first result row is
 * then clicked and its detail intent is checked. A final SearchThing must list the three past
 * searches and refuse an empty query.
 */
package com.my.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.my.remote.server.Store;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Search with its history. */
public class SearchTest extends ServiceFixtures {
	@Test
	public void searchTasksHelpersAndServicesKeepingTheHistory() {
		login("0");
		Map<String, String> task = Store.insert("tasks", "sta", "0", "title", "搬家具", "content", "周末搬家", "type", "1",
				"money", "50", "time", "2027-1-1", "address", "1001");
		// This second task does not match the query 搬家, so the task search expects exactly one
		// row.
		Store.insert("tasks", "sta", "0", "title", "修电脑", "content", "重装系统", "type", "1", "money", "30", "time",
				"2027-1-1", "address", "1001");
		Map<String, String> cleaning = service("13900000001", "1001", "日常保洁", "80");
		service("13900000002", "1001", "家电维修", "60");
		// The second provider's shop gets range 3 instead of the fixture's "1,", and the helper
		// search for 家政 expects only the first provider's shop.
		Store.first("shops", "phone", "13900000002").put("range", "3");
		Object[][] kinds = { { 0, "搬家", Searchjob.class, R.id.hall_title, "搬家具", Hall_Detail.class, task.get("id") },
				{ 1, "家政", SearchHelper.class, R.id.helper_title, "13900000001的店铺", DK_Detail.class, cleaning.get("shop") },
				{ 2, "保洁", SearchSever.class, R.id.deal_title, "日常保洁", DealDetail.class, cleaning.get("id") } };
		for (Object[] k : kinds) {
			SearchThing search = Robolectric.buildActivity(SearchThing.class).setup().get();
			search.findViewById(R.id.search_id).performClick();
			ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.class_id);
			// The item position picks the search type from the popup, and it must match the row
			// order of kinds.
			types.performItemClick(null, (Integer) k[0], 0);
			((EditText) search.findViewById(R.id.search_content)).setText((String) k[1]);
			search.findViewById(R.id.search).performClick();
			Intent open = started();
			assertEquals(((Class<?>) k[2]).getName(), open.getComponent().getClassName());
			Activity result = Robolectric.buildActivity(((Class<?>) k[2]).asSubclass(Activity.class), open).setup().get();
			ListView list = result.findViewById(R.id.list);
			// rows() stays null until the result list gets its adapter, so this waits for the
			// search answer.
			assertTrue(await(() -> rows(list) != null));
			assertEquals(1, rows(list).getCount());
			assertEquals(k[4], text(rows(list).getView(0, null, list), (Integer) k[3]));
			// Position 1 is clicked for the single result; the list's adapter is a
			// HeaderViewListAdapter, which rows() unwraps.
			list.performItemClick(null, 1, 0);
			Intent detail = started();
			assertEquals(((Class<?>) k[5]).getName(), detail.getComponent().getClassName());
			// Tasks and services pass their own id, while the helper kind passes the shop id taken
			// from the service row.
			assertEquals(k[6], detail.getStringExtra("id"));
		}
		SearchThing again = Robolectric.buildActivity(SearchThing.class).setup().get();
		ListView history = again.findViewById(R.id.db_list);
		// One history entry is kept for each of the three searches made above.
		assertEquals(3, history.getAdapter().getCount());
		again.findViewById(R.id.search).performClick();
		assertEquals("请输入搜索内容", toast());
		// An empty query starts no activity and only shows the toast.
		assertNull(started());
	}
}
